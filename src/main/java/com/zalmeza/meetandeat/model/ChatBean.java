/*
 * Holds one message's ids, read flag, room, text, time and sender name as strings set in the
 * constructor. Only is_read can change afterwards, through setIs_read.
 */
package com.zalmeza.meetandeat.model;

/**
 * One chat message, its text decoded and its time formatted.
 */
public class ChatBean {
    private final String id;
    private final String sender_id;
    private final String reciver_id;
    /**
     * This is the one non-final field, so a message can be marked read in place.
     */
    private String is_read;
    private final String room;
    private final String message;
    private final String datetime;
    private final String sender_name;

    public ChatBean(String id, String sender_id, String reciver_id, String is_read, String room, String message, String datetime, String sender_name) {
        this.id = id;
        this.sender_id = sender_id;
        this.reciver_id = reciver_id;
        this.is_read = is_read;
        this.room = room;
        this.message = message;
        this.datetime = datetime;
        this.sender_name = sender_name;
    }

    public String getId() {
        return id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getReciver_id() {
        return reciver_id;
    }

    public String getIs_read() {
        return is_read;
    }

    /**
     * Returned exactly as stored; this class does no decoding or date formatting.
     */
    public String getMessage() {
        return message;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }
}
