/*
 * Shows a one-to-one chat between the signed-in user and another person, reached from either the
 * home list or the inbox as told by the FROM_COMING extra. loadChat fills the header from static
 * beans held by HomeAdapter or ActivityInbox and requests the message history. fetchDataCallback
 * tells responses apart by URL: it parses the history into list, applies the daily send and read
 * limits, marks unread incoming messages as read, and only then binds ChatAdapter. A successful
 * send requests the history again, and a REFRESH_CHAT_ACTION broadcast calls loadChat while the
 * activity is started.
 */
package com.zalmeza.meetandeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmeza.meetandeat.adapter.ChatAdapter;
import com.zalmeza.meetandeat.adapter.HomeAdapter;
import com.zalmeza.meetandeat.api.ApiManager;
import com.zalmeza.meetandeat.model.ChatBean;
import com.zalmeza.meetandeat.model.UserBean;
import com.zalmeza.meetandeat.util.Constants;
import com.zalmeza.meetandeat.util.DATA;
import com.zalmeza.meetandeat.util.SharedPrefsHelper;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityChat extends BaseActivity {
    CircleImageView proPic;
    TextView personName;

    ImageView ivBack;
    EditText edt_msg;
    Button btn_report;

    ListView lst_Chats;

    ImageView send;
    RelativeLayout lay_send;
    String from_coming;
    TextView strtNewMsg, txt_send;
    ArrayList<ChatBean> list;
    /**
     * Set from the room field of each parsed message, so it holds the last message's room; a send
     * from the inbox path reloads the history with it.
     */
    String roomId = "";
    String otherId = "";
    UserBean bean;
    BroadcastReceiver refreshChatReciever;

    public static final String REFRESH_CHAT_ACTION = "meet_and_eat_refresh_chat";
    /**
     * Intent for ActivityReport; its TO_BLOCK_PERSON extra is filled in while the history is
     * parsed.
     */
    Intent intentToBloack;
    public TextView txt_limit;
    /**
     * Server's "daysleft" value; above zero it lifts the send and read limits, and it is passed on
     * to ChatAdapter.
     */
    public int daysleft_count;

    @Override
    protected void onStart() {
        // Registered here and unregistered in onStop, so refresh broadcasts reload the chat only
        // between these two callbacks; the receiver itself is built in onCreate, which runs first.
        registerReceiver(refreshChatReciever, new IntentFilter(REFRESH_CHAT_ACTION));
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(refreshChatReciever);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initComponent();
        intentToBloack = new Intent(ActivityChat.this, ActivityReport.class);

        // Built after initComponent has run, so loadChat finds from_coming and the header views
        // already set.
        refreshChatReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Clears ApiManager.shouldShowPD before the request, as the send, mark-read and
                // reload calls also do.
                ApiManager.shouldShowPD = false;
                loadChat();
            }
        };
    }

    private void initComponent() {
        // Decides which static bean, HomeAdapter.personBean or ActivityInbox.inboxBean, supplies
        // the other person everywhere below.
        from_coming = getIntent().getStringExtra(Constants.FROM_COMING);
        strtNewMsg = findViewById(R.id.strtNewMsg);
        bean = sharedPrefsHelper.getUser();
        ivBack = findViewById(R.id.ivBack_chat);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow opens ActivityInbox through openActivity; onBackPressed reuses
                // this click.
                openActivity.open(ActivityInbox.class, true);
            }
        });
        proPic = findViewById(R.id.proPic_chat);
        personName = findViewById(R.id.txt_PersonName_chat);
        txt_limit = findViewById(R.id.txt_limit);
        // Runs after personName, proPic and txt_limit are found because loadChat writes to them.
        loadChat();
        txt_send = findViewById(R.id.txt_send);
        lay_send = findViewById(R.id.lay_send);

        btn_report = findViewById(R.id.btn_report);
        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the report screen with whatever TO_BLOCK_PERSON id the last history parse
                // stored; the button is disabled while the history is empty.
                activity.startActivity(intentToBloack);
            }
        });

        edt_msg = findViewById(R.id.edt_msg);
        lst_Chats = findViewById(R.id.lst_Msgssss);
        send = findViewById(R.id.sendBtn);


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is ignored; the text is not trimmed, so a message of spaces
                // is still sent.
                if (!edt_msg.getText().toString().isEmpty()) {
                    RequestParams params = new RequestParams();
                    params.put("start_from", "" + bean.getData().getId());

                    if (from_coming.equalsIgnoreCase(Constants.FROM_Inbox)) {
                        // From the inbox, no receiver is added when otherPersonId equals the
                        // user's own id.
                        if (!ActivityInbox.otherPersonId.equalsIgnoreCase(bean.getData().getId())) {
                            params.put("receiver", "" + ActivityInbox.otherPersonId);
                        }
                    } else if (from_coming.equalsIgnoreCase(Constants.FROM_HOME)) {
                        params.put("receiver", "" + HomeAdapter.personBean.getId());
                    }

                    params.put("msg", "" + edt_msg.getText().toString());

                    // The response comes back to fetchDataCallback, which matches it by this exact
                    // path plus token.
                    ApiManager manager = new ApiManager("api/send_message?token=" + bean.getToken(), "post", params, apiCallBack, activity);
                    ApiManager.shouldShowPD = false;
                    manager.loadURL();
                    // The field is cleared as soon as the request is issued, whether or not the
                    // send later succeeds.
                    edt_msg.setText("");
                }
            }
        });


    }


    /**
     * Sets the other person's name and photo, stores their id and requests the history: by the two
     * user ids from home, or by room id from the inbox. Any exception, such as a null from_coming
     * or bean, finishes the activity.
     */
    public void loadChat() {
        try {

            if (from_coming.equalsIgnoreCase(Constants.FROM_HOME)) {

                String name = HomeAdapter.personBean.getFull_name().replace(".", " ");
                personName.setText("" + name);

                String url = "";

                // Takes the first picture whose is_pro flag is "1". A social picture is used as
                // stored, any other is prefixed with the asset URL. Example: is_pro ["0","1"],
                // is_social ["0","0"], pics [a,b] give assetUrl + b. With no "1" flag, url stays
                // empty.
                for (int i = 0; i < HomeAdapter.personBean.getPics().size(); i++) {
                    if (HomeAdapter.personBean.getIs_pro().get(i).equalsIgnoreCase("1")) {
                        if (HomeAdapter.personBean.getIs_social().get(i).equalsIgnoreCase("1")) {
                            url = "" + HomeAdapter.personBean.getPics().get(i);
                        } else {
                            url = bean.getAssetUrl() + HomeAdapter.personBean.getPics().get(i);
                        }
                        break;
                    }
                }

                DATA.loadImageFromURL(url, proPic, R.drawable.place_holder);

                otherId = HomeAdapter.personBean.getId();
                // Stores the other person's id under OTHER_PERSON_ID_FOR_SERVICE_CALL for code
                // that reads that key.
                sharedPrefsHelper.save("OTHER_PERSON_ID_FOR_SERVICE_CALL", "" + HomeAdapter.personBean.getId());

                RequestParams params = new RequestParams();
                params.put("reciver_id", HomeAdapter.personBean.getId());
                params.put("user_id", bean.getData().getId());

                new ApiManager("api/messages_sender_reciver_ids?token=" + bean.getToken(), "post", params, apiCallBack, activity).loadURL();

            } else if (from_coming.equalsIgnoreCase(Constants.FROM_Inbox)) {
                // If the user started the chat, the other person is the receiver; otherwise, in
                // the branch below, it is the chat starter. The photo takes the same
                // social-or-asset-URL choice as the home path.
                if (ActivityInbox.inboxBean.getChat_start_by().equalsIgnoreCase(bean.getData().getId())) {
                    String name = ActivityInbox.inboxBean.getReceived_name().replace(".", " ");
                    personName.setText("" + name);
                    DATA.loadImageFromURL(ActivityInbox.inboxBean.getReceiver_is_social().equalsIgnoreCase("1") ? ActivityInbox.inboxBean.getReceiver_picture() : bean.getAssetUrl() + ActivityInbox.inboxBean.getReceiver_picture(), proPic, R.drawable.place_holder);

                } else if (!ActivityInbox.inboxBean.getChat_start_by().equalsIgnoreCase(bean.getData().getId())) {
                    String name = ActivityInbox.inboxBean.getChat_start_name().replace(".", " ");
                    personName.setText("" + name);
                    DATA.loadImageFromURL(ActivityInbox.inboxBean.getSender_is_social().equalsIgnoreCase("1") ? ActivityInbox.inboxBean.getSender_picture() : bean.getAssetUrl() + ActivityInbox.inboxBean.getSender_picture(), proPic, R.drawable.place_holder);
                }
                // With an empty room id no history request is sent, so the list is left as it was.
                if (ActivityInbox.inboxBean != null && !ActivityInbox.inboxBean.getRoom_id().equalsIgnoreCase("")) {
                    RequestParams params = new RequestParams();
                    params.put("user_id", "" + bean.getData().getId());
                    params.put("room_id", "" + ActivityInbox.inboxBean.getRoom_id());
                    // Saves whichever of sender and receiver is not the user.
                    if (ActivityInbox.inboxBean.getSender_id().equalsIgnoreCase(bean.getData().getId())) {
                        sharedPrefsHelper.save("OTHER_PERSON_ID_FOR_SERVICE_CALL", "" + ActivityInbox.inboxBean.getReciver_id());
                    } else {
                        sharedPrefsHelper.save("OTHER_PERSON_ID_FOR_SERVICE_CALL", "" + ActivityInbox.inboxBean.getSender_id());
                    }
                    Log.i("++--++", "" + sharedPrefsHelper.get("OTHER_PERSON_ID_FOR_SERVICE_CALL"));
                    new ApiManager("api/messages?token=" + bean.getToken(), "post", params, apiCallBack, activity).loadURL();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    /**
     * Only ever shows txt_limit; nothing in this class hides it again.
     */
    public void setLimitMsg() {

        if (txt_limit.getVisibility() == View.GONE) {
            txt_limit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fetchDataCallback(String methodType, String url, String response) {
        super.fetchDataCallback(methodType, url, response);
        Log.i("++--++", "Response from Server" + "\n" + response);
        if (url.equalsIgnoreCase("api/message_is_read" + "?token=" + bean.getToken())) {
            try {
                JSONObject object = new JSONObject(response);
                String success = object.getString("success");
                // The adapter is bound only on this exact success text; list is the one the
                // history branch built, with is_read already set to "1" locally.
                if (success.equalsIgnoreCase("message reads")) {
                    lst_Chats.setAdapter(new ChatAdapter(activity, list, daysleft_count));
                    btn_report.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.equalsIgnoreCase("api/messages" + "?token=" + bean.getToken()) || url.equalsIgnoreCase("api/messages_sender_reciver_ids" + "?token=" + bean.getToken())) {
            try {
                JSONObject mainObj = new JSONObject(response);
                String status = mainObj.getString("status");
                if (status.equalsIgnoreCase("success")) {


                    // A missing or non-numeric count makes parseInt or getString throw. The catch
                    // below then skips this whole response, leaving the view unchanged.
                    int today_read = Integer.parseInt(mainObj.optString("today_read"));
                     int today_send = Integer.parseInt(mainObj.getString("today_send"));
                     daysleft_count= Integer.parseInt(mainObj.getString("daysleft"));
                    sharedPrefsHelper.save("daysLeft",daysleft_count);

                    // Sending is locked only when today_send is exactly 3, the user is
                    // unsubscribed and daysleft is 0 or less. Example: 3, "0", 0 hides the input
                    // and shows txt_send; 2, "0", 0 shows the input.
                    if (today_send == 3 && sharedPrefsHelper.getUser().getData().getIs_subscribed().equalsIgnoreCase("0") && daysleft_count<=0) {

                        txt_send.setVisibility(View.VISIBLE);
                        lay_send.setBackgroundResource(R.color.grey);
                        edt_msg.setVisibility(View.INVISIBLE);
                        send.setVisibility(View.INVISIBLE);

                        // With the send locked and no reads left, the limit notice is shown at
                        // once.
                        if (today_read == 0) {
                            setLimitMsg();
                        }
                    } else {
                        txt_send.setVisibility(View.GONE);
                        lay_send.setBackgroundResource(R.color.white_color);
                        edt_msg.setVisibility(View.VISIBLE);
                        send.setVisibility(View.VISIBLE);

                    }
                    // A fresh list on every history response, so a refresh replaces the messages
                    // rather than adding to them.
                    list = new ArrayList<>();
                    JSONObject data = mainObj.getJSONObject("messages");
                    // The value is discarded, but a missing key still throws and aborts the parse.
                    data.getString("current_server_time");
                    JSONArray chats = data.getJSONArray("chats");
                    for (int i = 0; i < chats.length(); i++) {
                        JSONObject chat = chats.getJSONObject(i);
                        String id = chat.getString("id");
                        String sender_id = chat.getString("sender_id");
                        String reciver_id = chat.getString("reciver_id");
                        String is_read = chat.getString("is_read");
                        String room = roomId = chat.getString("room");
                        // Message text arrives Base64-encoded and is decoded through Constants;
                        // the datetime is reformatted the same way.
                        String message = Constants.decodeBase64Str(chat.getString("message"));
                        String datetime = Constants.dateAndTimeFromatter(chat.getString("datetime"));
                        String sender_name = chat.getString("sender_name");
                        list.add(new ChatBean(id, sender_id, reciver_id, is_read, room, message, datetime, sender_name));

                        // The report target is the other party of each message, so the last
                        // message processed decides it. A message both sent and received by the
                        // user leaves it unchanged.
                        if (!sender_id.equalsIgnoreCase(bean.getData().getId())) {
                            intentToBloack.putExtra(Constants.TO_BLOCK_PERSON, sender_id);
                        } else {
                            if (!reciver_id.equalsIgnoreCase(bean.getData().getId())) {
                                intentToBloack.putExtra(Constants.TO_BLOCK_PERSON, reciver_id);
                            }
                        }
                    }

                    // An empty history shows the start-a-conversation text and disables reporting,
                    // as there is no id to report.
                    if (list.size() == 0) {
                        lst_Chats.setVisibility(View.GONE);
                        strtNewMsg.setVisibility(View.VISIBLE);
                        btn_report.setEnabled(false);
                    } else if (list.size() > 0) {
                        lst_Chats.setVisibility(View.VISIBLE);
                        strtNewMsg.setVisibility(View.GONE);
                        String messagesID = "";
                        // Users without subscription or remaining days may only read today_read unread messages
                        for (int i = 0; i < list.size(); i++) {
                            // Subscribed users or users with days left mark every unread incoming
                            // message. Others mark only the first today_read of them in list
                            // order. Example: today_read 2 with three unread incoming marks the
                            // first two, and the third keeps "0".
                            if (sharedPrefsHelper.getUser().getData().getIs_subscribed().equalsIgnoreCase("1") || daysleft_count>0) {
                                if (list.get(i).getReciver_id().equalsIgnoreCase(SharedPrefsHelper.getInstance().getUser().getData().getId())) {
                                    if (list.get(i).getIs_read().equalsIgnoreCase("0")) {
                                        // Builds ",id1,id2"; the substring below drops the leading
                                        // comma before the ids are posted.
                                        messagesID = messagesID + "," + list.get(i).getId();
                                        list.get(i).setIs_read("1");
                                    }
                                }
                            } else {
                                if (today_read > 0 && list.get(i).getReciver_id().equalsIgnoreCase(SharedPrefsHelper.getInstance().getUser().getData().getId())) {
                                    if (list.get(i).getIs_read().equalsIgnoreCase("0")) {
                                        messagesID = messagesID + "," + list.get(i).getId();
                                        list.get(i).setIs_read("1");
                                        today_read--;
                                        // Shows the limit notice as soon as any of the limited
                                        // reads is used.
                                        setLimitMsg();
                                    }
                                }
                            }

                        }


                        // When ids were marked, binding the list waits for the mark-read response;
                        // otherwise it happens here at once.
                        if (!messagesID.equalsIgnoreCase("")) {
                            messagesID = messagesID.substring(1);
                            Log.i("MessagesIDs", "" + messagesID);
                            RequestParams params = new RequestParams();
                            params.put("msgs_ids", "" + messagesID);

                            ApiManager manager = new ApiManager("api/message_is_read?token=" + bean.getToken(), "post", params, apiCallBack, activity);
                            ApiManager.shouldShowPD = false;
                            manager.loadURL();
                        } else {
                            lst_Chats.setAdapter(new ChatAdapter(activity, list, daysleft_count));
                            btn_report.setEnabled(true);
                        }


                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (url.equalsIgnoreCase("api/send_message" + "?token=" + bean.getToken())) {

            // After a send from the inbox, the history is reloaded by roomId, which holds the room
            // of the last parsed message. Any failure text from the server is shown as a toast.
            if (from_coming.equalsIgnoreCase(Constants.FROM_Inbox)) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String msg = object.getString("msg");
                    if (status.equalsIgnoreCase("success")) {
                        RequestParams params = new RequestParams();
                        params.put("user_id", "" + bean.getData().getId());
                        params.put("room_id", "" + roomId);
                        ApiManager manager = new ApiManager("api/messages?token=" + bean.getToken(), "post", params, apiCallBack, activity);
                        ApiManager.shouldShowPD = false;
                        manager.loadURL();
                    } else {
                        Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // After a send from home, the history is reloaded by the two user ids, because no room
            // id is known on this path.
            if (from_coming.equalsIgnoreCase(Constants.FROM_HOME)) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String msg = object.getString("msg");
                    if (status.equalsIgnoreCase("success")) {
                        RequestParams params = new RequestParams();
                        params.put("user_id", "" + bean.getData().getId());
                        params.put("reciver_id", "" + HomeAdapter.personBean.getId());

                        new ApiManager("api/messages_sender_reciver_ids?token=" + bean.getToken(), "post", params, apiCallBack, activity).loadURL();

                    } else {
                        Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the inbox through the back arrow's listener before the default back handling runs.
        ivBack.performClick();
        super.onBackPressed();
    }
}
