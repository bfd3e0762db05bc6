package com.synolor.youngplus.bean;

/**
 * A service or product tile. detail is the id of its product detail page.
 */
public class ServicesBean {
    private int type;
    private int id;
    private String title;
    private String img;
    private int detail;

    public ServicesBean(int type, int id, String title, String img, int detail) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.img = img;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getDetailID() {
        return detail;
    }
}
