/*
 * Holds one serving option for a food: a unit name, a weight and a per-calorie figure, all
 * settable. Both formatted outputs multiply weight by 1000 before showing it as grams, so a weight
 * of 0.15 appears as 150 g.
 */
package com.synolor.youngplus.bean;

import com.synolor.youngplus.lau.LauUtil;

public class FoodSizeBean {
    private String unit;
    private double weight;
    private double perCalorie;

    public FoodSizeBean(String unit, double weight, double perCalorie) {
        this.unit = unit;
        this.weight = weight;
        this.perCalorie = perCalorie;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Same ×1000 scaling as the label, but not rounded.
     */
    public double getFormatWeight() {
        return weight*1000;
    }


    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getPerCalorie() {
        return perCalorie;
    }

    public void setPerCalorie(double perCalorie) {
        this.perCalorie = perCalorie;
    }

    /**
     * Unit, then the scaled weight with a g suffix in brackets, with 2 passed to
     * LauUtil.formatDouble for the scaled value.
     */
    public String getFormatLabel(){
        return unit+"("+ LauUtil.formatDouble(weight*1000,2)+"g)";
    }
}
