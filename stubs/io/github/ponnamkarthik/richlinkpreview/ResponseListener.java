// Stand-in for RichLinkPreview (not served): minimal working link preview (page title and og: tags), written from this app's callers.
package io.github.ponnamkarthik.richlinkpreview;

public interface ResponseListener {
    void onData(MetaData metaData);

    void onError(Exception e);
}
