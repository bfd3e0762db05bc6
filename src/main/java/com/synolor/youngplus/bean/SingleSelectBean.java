package com.synolor.youngplus.bean;

/**
 * A row of a single-choice list, e.g. a country_code entry (title) and its area code (content).
 */
public class SingleSelectBean {
    private String title;
    private String content;
    private int imageRes;

    public SingleSelectBean(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * A drawable id, or 0 for no image, which no caller sets.
     */
    public int getImageRes() {
        return imageRes;
    }
}
