/*
 * Holds the signed-in user's profile as 34 strings, including numbers and flags, so callers parse
 * age, lat or lng themselves. Every field is set once by the positional constructor. Only
 * is_subscribed can be replaced later, through setIs_subscribed. Being Serializable lets it sit
 * inside UserBean, which is also Serializable.
 */
package com.zalmeza.meetandeat.model;

import java.io.Serializable;

/**
 * The signed-in user's profile, as api/login, api/register and api/update_user_pro send it.
 */
public class Data implements Serializable {
    private final String id;
    private final String ip_address;
    private final String username;
    private final String salt;
    private final String email;
    private final String activation_code;
    private final String forgotten_password_code;
    private final String token_exp;
    private final String forgot_password_token;
    private final String created_on;
    private final String last_login;
    /**
     * active, is_online, is_block and is_terms_accepted are flags kept as text like every other
     * field, so they are compared as strings, not as booleans.
     */
    private final String active;
    private final String first_name;
    private final String last_name;
    private final String company;
    private final String phone;
    private final String fb_id_google_id;
    private final String time_zone;
    private final String platform;
    private final String city;
    private final String country;
    private final String gender;
    private final String device_token;
    private final String age;
    private final String lat;
    private final String lng;
    private final String user_created;
    private final String user_type;
    private final String is_online;
    private final String hobbies;
    private final String profile_status;
    /**
     * This is the only non-final field.
     */
    private String is_subscribed;
    private final String is_block;
    private final String is_terms_accepted;

    /**
     * All 34 parameters are Strings in field order. Two swapped arguments still compile and
     * silently land in the wrong fields, so keep the caller's order in step when a field is added
     * or moved.
     */
    public Data(String id, String ip_address, String username, String salt, String email, String activation_code, String forgotten_password_code, String token_exp, String forgot_password_token, String created_on, String last_login, String active, String first_name, String last_name, String company, String phone, String fb_id_google_id, String time_zone, String platform, String city, String country, String gender, String device_token, String age, String lat, String lng, String user_created, String user_type, String is_online, String hobbies, String profile_status, String is_subscribed, String is_block, String is_terms_accepted) {
        this.id = id;
        this.ip_address = ip_address;
        this.username = username;
        this.salt = salt;
        this.email = email;
        this.activation_code = activation_code;
        this.forgotten_password_code = forgotten_password_code;
        this.token_exp = token_exp;
        this.forgot_password_token = forgot_password_token;
        this.created_on = created_on;
        this.last_login = last_login;
        this.active = active;
        this.first_name = first_name;
        this.last_name = last_name;
        this.company = company;
        this.phone = phone;
        this.fb_id_google_id = fb_id_google_id;
        this.time_zone = time_zone;
        this.platform = platform;
        this.city = city;
        this.country = country;
        this.gender = gender;
        this.device_token = device_token;
        this.age = age;
        this.lat = lat;
        this.lng = lng;
        this.user_created = user_created;
        this.user_type = user_type;
        this.is_online = is_online;
        this.hobbies = hobbies;
        this.profile_status = profile_status;
        this.is_subscribed = is_subscribed;
        this.is_block = is_block;
        this.is_terms_accepted = is_terms_accepted;
    }

    /**
     * Screens compare this id with chat sender and starter ids using equalsIgnoreCase, and send it
     * as user_id in requests.
     */
    public String getId() {
        return id;
    }

    /**
     * The first and last names come back separately; this class does not join them.
     */
    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getGender() {
        return gender;
    }

    /**
     * The coordinates stay as text, and nothing here checks that they hold numbers.
     */
    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getProfileStatus() {
        return profile_status;
    }

    public String getIs_subscribed() {
        return is_subscribed;
    }

    /**
     * Changes the flag on this instance only; the other 33 fields keep the values they were built
     * with.
     */
    public void setIs_subscribed(String is_subscribed) {
        this.is_subscribed = is_subscribed;
    }
}
