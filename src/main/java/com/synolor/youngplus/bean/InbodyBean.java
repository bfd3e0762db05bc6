package com.synolor.youngplus.bean;

/**
 * An Inbody report row. path is the full image URL and thumb the icon URL.
 */
public class InbodyBean {
    private String id;
    private String date;
    private String path;
    private String thumb;

    public InbodyBean(String id, String date, String path, String thumb) {
        this.id = id;
        this.date = date;
        this.path = path;
        this.thumb = thumb;
    }

    public String getDate() {
        return date;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * The full image, i.e. path.
     */
    public String getImage() {
        return path;
    }
}
