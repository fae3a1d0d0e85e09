/*
 * Holds one listed user's details as strings plus three picture lists, all fixed in the
 * constructor. Index i of pics, is_pro and is_social describes one picture: with pics
 * ["a.jpg","b.jpg"] and is_pro ["0","1"], b.jpg pairs with is_pro "1". The lists are stored and
 * returned as the same objects, so a change made through a getter shows in this bean.
 */
package com.zalmeza.meetandeat.model;

import java.util.List;

/**
 * One user of the home list, as api/user_filter sends it; pics, is_pro and is_social run parallel.
 */
public class UsersDataByFilter {
    private final String user_id;
    private final String username;
    private final String profile_status;
    private final String email;
    private final String user_created;
    private final String full_name;
    private final String phone;
    private final String city;
    private final String country;
    private final String gender;
    private final String age;
    private final String is_online;
    private final String hobbies;
    private final List<String> pics;
    private final List<String> is_pro;
    private final List<String> is_social;
    private final String distance;

    /**
     * Seventeen positional parameters. The three lists must have the same length for index pairing
     * to hold, and nothing here checks that.
     */
    public UsersDataByFilter(String user_id, String username, String profile_status, String email, String user_created, String full_name, String phone, String city, String country, String gender, String age, String is_online, String hobbies, List<String> pics, List<String> is_pro, List<String> is_social, String distance) {
        this.user_id = user_id;
        this.username = username;
        this.profile_status = profile_status;
        this.email = email;
        this.user_created = user_created;
        this.full_name = full_name;
        this.phone = phone;
        this.city = city;
        this.country = country;
        this.gender = gender;
        this.age = age;
        this.is_online = is_online;
        this.hobbies = hobbies;
        this.pics = pics;
        this.is_pro = is_pro;
        this.is_social = is_social;
        this.distance = distance;
    }

    /**
     * Returns user_id; the class has no separate id field.
     */
    public String getId() {
        return user_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getAge() {
        return age;
    }

    public String getIs_online() {
        return is_online;
    }

    public String getHobbies() {
        return hobbies;
    }

    public String getProfile_status() {
        return profile_status;
    }

    /**
     * pics alone does not say which picture is which. Read is_pro and is_social at the same index.
     */
    public List<String> getPics() {
        return pics;
    }

    public List<String> getIs_pro() {
        return is_pro;
    }

    public List<String> getIs_social() {
        return is_social;
    }
}
