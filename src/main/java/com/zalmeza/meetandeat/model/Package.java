/*
 * Holds one subscription package's id, name, message limit, duration and amount as strings fixed
 * at construction. It is Serializable because UserBean, also Serializable, holds one in a field.
 */
package com.zalmeza.meetandeat.model;

import java.io.Serializable;

/**
 * The subscription package the server offers the user.
 */
public class Package implements Serializable {
    private final String id;
    private final String package_name;
    private final String msg_limit;
    private final String duration;
    private final String amount;

    public Package(String id, String package_name, String msg_limit, String duration, String amount) {
        this.id = id;
        this.package_name = package_name;
        this.msg_limit = msg_limit;
        this.duration = duration;
        this.amount = amount;
    }
}
