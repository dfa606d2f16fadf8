/*
 * A replayed signal that also carries a document id and a page number. The constructor leaves
 * these as null and 0 until the setters fill them.
 */
package com.zenberix.sae.signal;

public class DocSignal extends Signal {
    private String docId;
    private int page;

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocId() {
        return docId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public DocSignal(String content, int time, String type) {
        super(content, time, type);
    }
}
