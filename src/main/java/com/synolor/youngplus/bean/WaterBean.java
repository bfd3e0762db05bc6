package com.synolor.youngplus.bean;

/**
 * A water entry: time is "HH:mm" and ml the amount drunk, e.g. "200".
 */
public class WaterBean {
    private String id;
    private String time;
    private String ml;

    public WaterBean(String id, String time, String ml) {
        this.id = id;
        this.time = time;
        this.ml = ml;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getMl() {
        return ml;
    }
}
