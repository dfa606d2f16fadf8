/*
 * Data holder for a system card message that fastjson fills from JSON. It holds the sender,
 * recipient lists, a header icon and title, a styled title and subtitle, a free-text section, a
 * key/value table and a list of links. Text carries the styling (color, bold, size, align) shared
 * by the titles, table cells and links, and Link adds a url and a primary flag to it. Keep
 * preserves class and member names for that mapping, and every class here is Serializable.
 */
package com.netease.nim.demo.session.extension;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class SysCardMessageBean implements Serializable {
    private String fromSystemNumber;
    /**
     * Collections start empty, so their getters return empty lists rather than null unless the
     * JSON or a setter supplies null.
     */
    private ArrayList<String> toDomains = new ArrayList();
    private ArrayList<String> toDisplayNumbers = new ArrayList();
    private String cardId;
    private String headIcon; //头像
    private String headTitle; //头标题
    /**
     * Exposed only as getTitle/setTitle, and subText as getSubTitle/setSubTitle. Accessor-based
     * mapping therefore uses the names title and subTitle, not text and subText. Both start as
     * empty Text objects, so getTitle is non-null by default.
     */
    private Text text = new Text(); //标题文本
    private Text subText = new Text(); //副标题文本
    private String contentSection;
    private ArrayList<Table> contentTable = new ArrayList();
    private ArrayList<Link> links = new ArrayList();

    /**
     * Inherits Text's protected fields, which its toString prints directly. The JSON for a link
     * carries the Text style keys plus url and primary.
     */
    @Keep
    public static class Link extends Text {
        private String url;
        private boolean primary;

        /**
         * Named getPrimary rather than isPrimary, but bean mapping still sees it as the property
         * primary.
         */
        public boolean getPrimary() {
            return primary;
        }


        public String getUrl() {
            return url;
        }
        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString(){
            return "Link{" +
                    "text='" + text + '\'' +
                    ", color='" + color + '\'' +
                    ", bold=" + bold +
                    ", size=" + size +
                    ", align='" + align + '\'' +
                    ", url='" + url + '\'' +
                    ", primary=" + primary +
                    '}';

        }
    }

    @Keep
    public static class Table implements Serializable {
        /**
         * Key and value start as null, unlike the outer bean's Text fields, so readers of a row
         * must handle a missing side.
         */
        private Text key;
        private Text value;

        public Text getKey() {
            return key;
        }

        public Text getValue() {
            return value;
        }

        public void setKey(Text key) {
            this.key = key;
        }

        public void setValue(Text value) {
            this.value = value;
        }

        @Override
        public String toString(){
            return "Table{" +
                    "key=" + key +
                    ", value=" + value +
                    '}';
        }
    }

    @Keep
    public static class Text implements Serializable {
        /**
         * Protected so Link can reach them. When the JSON leaves them out, bold defaults to false
         * and size to 0.
         */
        protected String text;
        protected String color;
        protected boolean bold;
        protected float size;
        protected String align;

        public String getAlign() {
            return align;
        }

        public String getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }

        public String getText() {
            return text;
        }

        public boolean isBold() {
            return bold;
        }

        public void setAlign(String align) {
            this.align = align;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setSize(float size) {
            this.size = size;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String toString(){
            return "Text{" +
                    "text='" + text + '\'' +
                    ", color='" + color + '\'' +
                    ", bold=" + bold +
                    ", size='" + size + '\'' +
                    ", align='" + align + '\'' +
                    '}';
        }
    }

    @Override
    public String toString(){
        return "SysCardMessageBean{" +
                "fromSystemNumber='" + fromSystemNumber + '\'' +
                ", toDomains=" + toDomains +
                ", toDisplayNumbers=" + toDisplayNumbers +
                ", cardId='" + cardId + '\'' +
                ", headIcon='" + headIcon + '\'' +
                ", headTitle='" + headTitle + '\'' +
                ", text=" + text +
                ", subText=" + subText +
                ", contentSection='" + contentSection + '\'' +
                ", contentTable=" + contentTable +
                ", links=" + links +
                '}';
    }

    public String getCardId() {
        return cardId;
    }

    public String getContentSection() {
        return contentSection;
    }

    public ArrayList<Table> getContentTable() {
        return contentTable;
    }

    public String getFromSystemNumber() {
        return fromSystemNumber;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    /**
     * Returns subText, and setSubTitle writes it, so these two accessors are the only way the
     * subtitle is mapped.
     */
    public Text getSubTitle() {
        return subText;
    }

    /**
     * Returns the text field, which SysCardAttachment reads for its preview.
     */
    public Text getTitle() {
        return text;
    }

    public ArrayList<String> getToDisplayNumbers() {
        return toDisplayNumbers;
    }

    public ArrayList<String> getToDomains() {
        return toDomains;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setContentSection(String contentSection) {
        this.contentSection = contentSection;
    }

    /**
     * Setters store what they are given, so passing null replaces the empty default list.
     */
    public void setContentTable(ArrayList<Table> contentTable) {
        this.contentTable = contentTable;
    }

    public void setFromSystemNumber(String fromSystemNumber) {
        this.fromSystemNumber = fromSystemNumber;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    public void setSubTitle(Text subTitle) {
        this.subText = subTitle;
    }

    public void setTitle(Text title) {
        this.text = title;
    }

    public void setToDisplayNumbers(ArrayList<String> toDisplayNumbers) {
        this.toDisplayNumbers = toDisplayNumbers;
    }

    public void setToDomains(ArrayList<String> toDomains) {
        this.toDomains = toDomains;
    }
}
