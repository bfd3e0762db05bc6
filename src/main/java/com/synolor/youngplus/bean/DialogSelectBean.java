package com.synolor.youngplus.bean;

/**
 * A coloured option row of a select dialog. It shows either a plain title or a notification option.
 */
public class DialogSelectBean {
    private int color;
    private String title;
    private NotificationOptionBean optionBean;

    /**
     * color is a colour resource id, e.g. R.color.yp_pink. The option bean stays null.
     */
    public DialogSelectBean(int color, String title) {
        this.color = color;
        this.title = title;
    }

    /**
     * color is a colour resource id. The row shows the option's text.
     */
    public DialogSelectBean(int color, NotificationOptionBean optionBean) {
        this.color = color;
        this.optionBean = optionBean;
    }

    public int getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public NotificationOptionBean getOptionBean() {
        return optionBean;
    }
}
