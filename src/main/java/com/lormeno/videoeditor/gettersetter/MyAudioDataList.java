package com.lormeno.videoeditor.gettersetter;

/**
 * One file listed on the My Audio screen.
 */
public class MyAudioDataList {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
