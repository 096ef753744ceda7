package com.zenretec.newwys.verupdate;

/** The update file android.json: the newest version and where its apk is. */
public class VersionResponse {
    private String ver;
    private String url;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
