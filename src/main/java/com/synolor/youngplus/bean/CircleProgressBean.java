package com.synolor.youngplus.bean;

/**
 * One segment of the sport ring: its share of the ring and its packed colour.
 */
public class CircleProgressBean {
    private float percent;
    private int color;

    /**
     * percent is a fraction of the whole ring, e.g. 0.25 is a quarter. It is NaN on a day with no
     * sport (0/0).
     */
    public CircleProgressBean(float percent, int color) {
        this.percent = percent;
        this.color = color;
    }

    public float getPercent() {
        return percent;
    }

    public int getColor() {
        return color;
    }
}
