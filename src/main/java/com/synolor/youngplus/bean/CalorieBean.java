package com.synolor.youngplus.bean;

import java.util.List;

/**
 * A food entry. value is the kcal text; content the weight or portion text shown under the title.
 */
public class CalorieBean {
    private String id;
    private String title;
    private String content;
    private double weight;
    private String value;
    private String imagePath;
    private List<FoodSizeBean> foodSizes;
    // Packed colour of the row mark in the food record list, yp_pink.
    private int color = 0xFFE8467C;

    /**
     * A saved entry of a day: content is the weight, e.g. "150g", and imagePath the image URL
     * ("" for none).
     */
    public CalorieBean(String id, String title, String content, String value, String imagePath) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.value = value;
        this.imagePath = imagePath;
    }

    /**
     * A food on the scan screen: weight is in grams, imagePath the local photo file and foodSizes
     * its servings (null for a food typed in by hand).
     */
    public CalorieBean(String title, String content, double weight, String value, String imagePath, List<FoodSizeBean> foodSizes) {
        this.title = title;
        this.content = content;
        this.weight = weight;
        this.value = value;
        this.imagePath = imagePath;
        this.foodSizes = foodSizes;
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

    public void setContent(String content) {
        this.content = content;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getImagePath() {
        return imagePath;
    }

    public List<FoodSizeBean> getFoodSizes() {
        return foodSizes;
    }

    public int getColor() {
        return color;
    }

    /**
     * The kcal text, i.e. value.
     */
    public String getCalorie() {
        return value;
    }

    /**
     * The image URL, i.e. imagePath.
     */
    public String getImage() {
        return imagePath;
    }
}
