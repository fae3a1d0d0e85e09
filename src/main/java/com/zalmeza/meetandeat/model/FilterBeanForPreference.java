/*
 * Holds one saved filter: a position, an age range, a radius range, the owning user's id and a
 * gender, all as strings set once in the constructor. It only stores and returns them. The ranges
 * are not checked or ordered here, so a min above its max comes back unchanged.
 */
package com.zalmeza.meetandeat.model;

import java.io.Serializable;

/**
 * The home screen's saved filter, kept under "person_filter".
 */
public class FilterBeanForPreference implements Serializable {
    private final String lat;
    private final String lng;
    private final String min_age;
    private final String max_age;
    private final String min_radius;
    private final String max_radius;
    private final String user_id;
    private final String gender;

    /**
     * These are positional Strings, with min before max for both age and radius.
     */
    public FilterBeanForPreference(String lat, String lng, String min_age, String max_age, String min_radius, String max_radius, String user_id, String gender) {
        this.lat = lat;
        this.lng = lng;
        this.min_age = min_age;
        this.max_age = max_age;
        this.min_radius = min_radius;
        this.max_radius = max_radius;
        this.user_id = user_id;
        this.gender = gender;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getMin_age() {
        return min_age;
    }

    public String getMax_age() {
        return max_age;
    }

    public String getMin_radius() {
        return min_radius;
    }

    public String getMax_radius() {
        return max_radius;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getGender() {
        return gender;
    }
}
