package com.synolor.youngplus.bean;

/**
 * A calendar sport row: one intensity with its time text and its share of the day's sport.
 */
public class CSportBean {
    private String title;
    private int color;
    private String text;
    private float progress;

    /**
     * color is a packed colour, not a resource id. progress is the share of the day's total, from
     * 0 to 1.
     */
    public CSportBean(String title, int color, String text, float progress) {
        this.title = title;
        this.color = color;
        this.text = text;
        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public float getProgress() {
        return progress;
    }
}
