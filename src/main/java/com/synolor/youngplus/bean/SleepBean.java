package com.synolor.youngplus.bean;

/**
 * A sleep entry: time is "HH:mm" and value the time slept as "H:MM".
 */
public class SleepBean {
    private String id;
    private String time;
    private String value;

    public SleepBean(String id, String time, String value) {
        this.id = id;
        this.time = time;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getValue() {
        return value;
    }
}
