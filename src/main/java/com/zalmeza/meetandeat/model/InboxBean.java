/*
 * Holds one conversation's room, both participants' ids, names and pictures, and who started it,
 * all as strings fixed in the constructor. ActivityInbox compares sender_id and reciver_id with
 * the user's id to find the other person. It compares chat_start_by with that id to pick which of
 * the two names to show.
 */
package com.zalmeza.meetandeat.model;

/**
 * One conversation of the inbox, as api/inbox sends it.
 */
public class InboxBean {
    private final String room_id;
    private final String sender_id;
    private final String reciver_id;
    /**
     * The id of whoever opened the chat, paired with chat_start_name. received_name is the name of
     * the other side.
     */
    private final String chat_start_by;
    private final String chat_start_name;
    private final String received_name;
    private final String sender_picture;
    private final String receiver_picture;
    private final String receiver_is_social;
    private final String sender_is_social;

    /**
     * Ten positional Strings. ActivityInbox passes them in the order room_id through
     * sender_is_social, so reordering them here means changing that call too.
     */
    public InboxBean(String room_id, String sender_id, String reciver_id, String chat_start_by, String chat_start_name, String received_name, String sender_picture, String receiver_picture, String receiver_is_social, String sender_is_social) {
        this.room_id = room_id;
        this.sender_id = sender_id;
        this.reciver_id = reciver_id;
        this.chat_start_by = chat_start_by;
        this.chat_start_name = chat_start_name;
        this.received_name = received_name;
        this.sender_picture = sender_picture;
        this.receiver_picture = receiver_picture;
        this.receiver_is_social = receiver_is_social;
        this.sender_is_social = sender_is_social;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getReciver_id() {
        return reciver_id;
    }

    public String getChat_start_by() {
        return chat_start_by;
    }

    public String getChat_start_name() {
        return chat_start_name;
    }

    public String getReceived_name() {
        return received_name;
    }

    public String getSender_picture() {
        return sender_picture;
    }

    public String getReceiver_picture() {
        return receiver_picture;
    }

    public String getReceiver_is_social() {
        return receiver_is_social;
    }

    public String getSender_is_social() {
        return sender_is_social;
    }
}
