/*
 * Carries one recommendation as five strings and flattens them into a Parcel, so it can travel in
 * a Bundle. A Parcel holds values by position, not by name. writeToParcel and the Parcel
 * constructor must therefore handle the fields in the same order. Android rebuilds the object
 * through CREATOR.
 */
package com.synolor.youngplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A health recommendation. Parcelable, because the detail screen gets it through its arguments.
 */
public class RecommendationBean implements Parcelable {
    private String id;
    private String title;
    private String recommendation;
    private String supplement;
    private String date;

    public RecommendationBean(String id, String title, String recommendation, String supplement, String date) {
        this.id = id;
        this.title = title;
        this.recommendation = recommendation;
        this.supplement = supplement;
        this.date = date;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected RecommendationBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        recommendation = in.readString();
        supplement = in.readString();
        date = in.readString();
    }

    /**
     * Must be public, static and named CREATOR, since Parcelable readers look it up by that name.
     * newArray serves reads of typed arrays.
     */
    public static final Creator<RecommendationBean> CREATOR = new Creator<RecommendationBean>() {
        @Override
        public RecommendationBean createFromParcel(Parcel in) {
            return new RecommendationBean(in);
        }

        @Override
        public RecommendationBean[] newArray(int size) {
            return new RecommendationBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so any of these fields may be null
        // and still round-trip.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(recommendation);
        dest.writeString(supplement);
        dest.writeString(date);
    }

    public String getTitle() {
        return title;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public String getSupplement() {
        return supplement;
    }

    public String getDate() {
        return date;
    }
}
