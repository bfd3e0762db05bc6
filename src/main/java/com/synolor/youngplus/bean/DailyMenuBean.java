/*
 * Keeps one menu row as three display strings, all set once in the constructor. Only getters are
 * offered, so a row cannot change after it is built.
 */
package com.synolor.youngplus.bean;

/**
 * A daily menu row: title, time and content.
 */
public class DailyMenuBean {
    private String title;
    private String time;
    private String content;

    public DailyMenuBean(String title, String time, String content) {
        this.title = title;
        this.time = time;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
