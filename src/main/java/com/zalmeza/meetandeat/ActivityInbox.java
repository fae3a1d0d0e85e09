/*
 * Loads the signed-in user's conversations with one api/inbox request and lists each one under the
 * other person's name. The reply refills the chats list in the same order as the adapter's names,
 * so a tapped position picks the matching conversation. Tapping stores that conversation and the
 * other person's id in the static fields, opens ActivityChat marked as coming from the inbox, and
 * closes this screen. The user is read from stored values once, in onCreate. It is used both for
 * the request and to tell which side of each chat is the user.
 */
package com.zalmeza.meetandeat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeza.meetandeat.api.ApiManager;
import com.zalmeza.meetandeat.model.InboxBean;
import com.zalmeza.meetandeat.model.UserBean;
import com.zalmeza.meetandeat.util.Constants;
import com.zalmeza.meetandeat.util.GloabalView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's conversations. Tapping one hands it to ActivityChat through inboxBean and
 * otherPersonId.
 */
public class ActivityInbox extends BaseActivity {
    public static InboxBean inboxBean;
    public static String otherPersonId = "";

    ListView lst_inbox;
    TextView txt_noChats;
    UserBean bean;
    /**
     * Filled only by fetchDataCallback and read by position in onItemClick. It is cleared before
     * each fill, so a position never points at a conversation from an older reply.
     */
    final ArrayList<InboxBean> chats = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        bean = sharedPrefsHelper.getUser();
        new GloabalView(activity, findViewById(R.id.bb_Inbox), null);
        lst_inbox = findViewById(R.id.lst_inbox);
        txt_noChats = findViewById(R.id.txt_noChats);
        lst_inbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                inboxBean = chats.get(position);
                // The other person is whichever of sender and receiver is not the user, matched
                // ignoring case: with sender "7", receiver "12" and user "7", otherPersonId
                // becomes "12".
                otherPersonId = inboxBean.getSender_id().equalsIgnoreCase(bean.getData().getId()) ? inboxBean.getReciver_id() : inboxBean.getSender_id();
                Intent intent = new Intent(activity, ActivityChat.class);
                intent.putExtra(Constants.FROM_COMING, Constants.FROM_Inbox);
                startActivity(intent);
                // Finishing here removes the inbox from the back stack, so Back from the chat does
                // not return to it.
                finish();
            }
        });

        RequestParams params = new RequestParams();
        // The token goes in the query string, while user_id goes in the POST body.
        params.put("user_id", "" + bean.getData().getId());
        new ApiManager("api/inbox?token=" + bean.getToken(), "post", params, apiCallBack, activity).loadURL();
    }

    @Override
    public void fetchDataCallback(String methodType, String url, String response) {
        super.fetchDataCallback(methodType, url, response);
        try {
            JSONArray data = new JSONObject(response).getJSONArray("data");
            ArrayList<String> names = new ArrayList<>();
            chats.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject chat = data.getJSONObject(i);
                InboxBean inbox = new InboxBean(chat.getString("room_id"), chat.getString("sender_id"), chat.getString("reciver_id"),
                        chat.getString("chat_start_by"), chat.getString("chat_start_name"), chat.getString("received_name"),
                        chat.getString("sender_picture"), chat.getString("receiver_picture"),
                        chat.getString("receiver_is_social"), chat.getString("sender_is_social"));
                chats.add(inbox);
                // The shown name belongs to the side that is not the user, chosen by
                // chat_start_by: if the user started the chat, the receiver's name shows;
                // otherwise the starter's name shows. Dots become spaces, so "first.last" shows as
                // "first last".
                names.add((inbox.getChat_start_by().equalsIgnoreCase(bean.getData().getId()) ? inbox.getReceived_name() : inbox.getChat_start_name()).replace(".", " "));
            }
            lst_inbox.setAdapter(new ArrayAdapter<>(activity, R.layout.my_spinner_item, names));
            // An empty data array still sets an empty adapter and shows the no-chats text.
            txt_noChats.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
