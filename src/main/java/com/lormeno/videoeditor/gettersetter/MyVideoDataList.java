package com.lormeno.videoeditor.gettersetter;

/**
 * One file listed on the My Video screen.
 */
public class MyVideoDataList {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
