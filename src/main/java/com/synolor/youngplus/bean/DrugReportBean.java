package com.synolor.youngplus.bean;

/**
 * A report row (drug, test or COVID-19 report). viewer is the page URL, path the PDF URL and thumb
 * the icon URL.
 */
public class DrugReportBean {
    private String id;
    private String date;
    private String name;
    private String path;
    private String thumb;
    private String viewer;

    public DrugReportBean(String id, String date, String name, String path, String thumb, String viewer) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.path = path;
        this.thumb = thumb;
        this.viewer = viewer;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getThumb() {
        return thumb;
    }

    public String getViewer() {
        return viewer;
    }
}
