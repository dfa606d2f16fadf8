// Stand-in for RichLinkPreview (not served): minimal working link preview (page title and og: tags), written from this app's callers.
package io.github.ponnamkarthik.richlinkpreview;

public class MetaData {
    private String url = "";
    private String title = "";
    private String description = "";
    private String imageurl = "";
    private String sitename = "";

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getImageurl() { return imageurl; }
    public void setImageurl(String imageurl) { this.imageurl = imageurl; }
    public String getSitename() { return sitename; }
    public void setSitename(String sitename) { this.sitename = sitename; }
}
