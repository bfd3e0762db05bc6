package com.synolor.youngplus.bean;

/**
 * An answer a notification offers: the label shown and the response value sent, an integer string.
 */
public class NotificationOptionBean {
    private String text;
    private String value;

    public NotificationOptionBean(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
