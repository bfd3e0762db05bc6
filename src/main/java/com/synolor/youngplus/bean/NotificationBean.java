/*
 * Holds one notification for display together with the answers it offers. The constructor sets
 * every field once. Only status can change later, through setStatus, so a row can record the
 * chosen answer without being rebuilt.
 */
package com.synolor.youngplus.bean;

import java.util.List;

/**
 * A notification with its answer (status, 0 when none) and the answers it offers.
 */
public class NotificationBean {
    private String id;
    private String title;
    private String content;
    private int status;
    private String time;
    /**
     * The reference is stored as passed, so later changes the caller makes to this list show
     * through getOptionBeanList.
     */
    private List<NotificationOptionBean> optionBeanList;

    public NotificationBean(String id, String title, String content, int status, String time, List<NotificationOptionBean> optionBeanList) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.status = status;
        this.time = time;
        this.optionBeanList = optionBeanList;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public List<NotificationOptionBean> getOptionBeanList() {
        return optionBeanList;
    }
}
