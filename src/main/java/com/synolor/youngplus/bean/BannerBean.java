package com.synolor.youngplus.bean;

/**
 * One home banner: the image URL from data.homeBanner[].
 */
public class BannerBean {
    private String img;

    public BannerBean(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
