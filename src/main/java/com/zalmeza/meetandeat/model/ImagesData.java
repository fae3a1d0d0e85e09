package com.zalmeza.meetandeat.model;

import java.io.Serializable;

/**
 * One picture of the signed-in user: is_pro "1" marks the profile picture, is_social "1" a full URL from a social sign-in.
 */
public class ImagesData implements Serializable {
    private final String id;
    private final String profile_pics;
    private final String is_pro;
    private final String is_social;
    private final String user_id;

    public ImagesData(String id, String profile_pics, String is_pro, String is_social, String user_id) {
        this.id = id;
        this.profile_pics = profile_pics;
        this.is_pro = is_pro;
        this.is_social = is_social;
        this.user_id = user_id;
    }

    public String getId() {
        return id;
    }

    public String getProfilePics() {
        return profile_pics;
    }

    public String getIsPro() {
        return is_pro;
    }

    public String getIsSocial() {
        return is_social;
    }
}
