package com.synolor.youngplus.bean;

/**
 * A sport entry: time is "HH:mm", value the duration "H:MM" and type the intensity ("low",
 * "medium" or "high").
 */
public class SportBean {
    private String id;
    private String time;
    private String value;
    private String type;

    public SportBean(String id, String time, String value, String type) {
        this.id = id;
        this.time = time;
        this.value = value;
        this.type = type;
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

    public String getType() {
        return type;
    }
}
