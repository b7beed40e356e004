/*
 * Holds one video's title and url, plus a mutable flag the list adapter reads to highlight the
 * current video.
 */
package com.si.goodmorningvideostatus;

public class VideoModel {

    private String title;
    private String url;
    /**
     * False until set.
     */
    private boolean iscurrentclick;

    public VideoModel(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isIscurrentclick() {
        return iscurrentclick;
    }

    public void setIscurrentclick(boolean iscurrentclick) {
        this.iscurrentclick = iscurrentclick;
    }
}
