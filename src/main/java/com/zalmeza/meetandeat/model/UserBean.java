/*
 * Groups the profile Data, session token, package, verified flag, pictures, asset URL and currency
 * code. Screens add the token to request URLs as ?token=. setData and setImagesData replace the
 * profile or the picture list in place while the token stays the same. Serializing it needs Data,
 * Package and ImagesData to be Serializable, and they are.
 */
package com.zalmeza.meetandeat.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in user with the session token, kept under "user_object".
 */
public class UserBean implements Serializable {
    private Data data;
    private final String token;
    private final Package packageBean;
    private final String is_verified;
    private ArrayList<ImagesData> images;
    private final String asset_url;
    private final String currency_code;

    public UserBean(Data data, String token, Package packageBean, String is_verified, ArrayList<ImagesData> images, String asset_url, String currency_code) {
        this.data = data;
        this.token = token;
        this.packageBean = packageBean;
        this.is_verified = is_verified;
        this.images = images;
        this.asset_url = asset_url;
        this.currency_code = currency_code;
    }

    public Data getData() {
        return data;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the list itself, so changes a caller makes to it show here.
     */
    public ArrayList<ImagesData> getImagesData() {
        return images;
    }

    public String getAssetUrl() {
        return asset_url;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setImagesData(ArrayList<ImagesData> images) {
        this.images = images;
    }
}
