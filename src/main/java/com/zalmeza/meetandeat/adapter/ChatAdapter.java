/*
 * Feeds a ListView of chat messages from a list the caller owns. Each row is drawn either as a
 * purple bubble, for a message the logged-in user sent, or as a white bubble, for one they
 * received. The user read from SharedPrefsHelper in the constructor supplies the id that picks the
 * bubble side and the token for delete requests. A long press on a sent bubble asks for
 * confirmation, posts api/delete_message through ApiManager, and routes the reply into
 * fetchDataCallback, which uses the position field to drop the row. Unread received messages are
 * hidden from unsubscribed users once daysLeft is no longer positive.
 */
package com.zalmeza.meetandeat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmeza.meetandeat.ActivityChat;
import com.zalmeza.meetandeat.R;
import com.zalmeza.meetandeat.api.ApiCallBack;
import com.zalmeza.meetandeat.api.ApiManager;
import com.zalmeza.meetandeat.model.ChatBean;
import com.zalmeza.meetandeat.model.UserBean;
import com.zalmeza.meetandeat.util.SharedPrefsHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatAdapter extends ArrayAdapter<ChatBean>implements ApiCallBack {
    Activity activity;
    ArrayList<ChatBean> list;
    UserBean bean;
    /**
     * Index of the row that fetchDataCallback drops on success. Each delete request's own callback
     * sets it to where its message stands when the reply arrives.
     */
    int position;
    static class ViewHolder {
        LinearLayout lay_purple;
        CardView lay_white;
        TextView txt_purple_chat,txt_purple_time,txt_white_chat,txt_white_time;
    }
    /**
     * Any value above zero shows received messages in full even without a subscription, so 0 or a
     * negative count turns on the unread-hiding rule in getView.
     */
    int daysLeft = 0;

    /**
     * The caller's list is kept by reference instead of being handed to ArrayAdapter, so getCount
     * and getView see every change the caller or the delete callback makes to it. The user is read
     * only once here, so a later change of login does not reach the id checks or the delete token.
     */
    public ChatAdapter(Activity activity, ArrayList<ChatBean> list,int daysLeft) {
        super(activity, R.layout.chat_cell);
        this.activity = activity;
        this.list = list;
        this.daysLeft = daysLeft;
        bean = SharedPrefsHelper.getInstance().getUser();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A newly inflated cell keeps its ViewHolder as the plain tag, which the else branch reads
        // back, so recycled views skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.chat_cell, null);
            holder = new ViewHolder();
            holder.lay_purple = convertView.findViewById(R.id.lay_purple);
            holder.lay_white = convertView.findViewById(R.id.lay_white);
            holder.txt_white_chat = convertView.findViewById(R.id.txt_white_chat);
            holder.txt_white_time = convertView.findViewById(R.id.txt_white_time);
            holder.txt_purple_chat = convertView.findViewById(R.id.txt_purple_chat);
            holder.txt_purple_time = convertView.findViewById(R.id.txt_purple_time);
            convertView.setTag(holder);
            convertView.setTag(R.id.lay_purple, holder.lay_purple);
            convertView.setTag(R.id.lay_white, holder.lay_white);
            convertView.setTag(R.id.txt_white_chat, holder.txt_white_chat);
            convertView.setTag(R.id.txt_white_time, holder.txt_white_time);
            convertView.setTag(R.id.txt_purple_chat, holder.txt_purple_chat);
            convertView.setTag(R.id.txt_purple_time, holder.txt_purple_time);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The side is chosen by comparing the logged-in id, ignoring case, with the receiver id
        // first and the sender id second, so a message addressed to oneself shows as received.
        if(bean.getData().getId().equalsIgnoreCase(list.get(position).getReciver_id())) {
            holder.lay_purple.setVisibility(View.GONE);
            holder.lay_white.setVisibility(View.VISIBLE);
            // Subscription is read fresh from SharedPrefsHelper on each bind, unlike the id held
            // in bean. The checks run in order: subscribed "1" shows the text, then any positive
            // daysLeft, then, for a "0" user, only messages already marked read.
            if(SharedPrefsHelper.getInstance().getUser().getData().getIs_subscribed().equalsIgnoreCase("1")){
                holder.txt_white_chat.setText(list.get(position).getMessage());
            }else {
                if (daysLeft > 0) {
                    holder.txt_white_chat.setText(list.get(position).getMessage());
                } else {
                    if (SharedPrefsHelper.getInstance().getUser().getData().getIs_subscribed().equalsIgnoreCase("0")) {
                        if (list.get(position).getIs_read().equalsIgnoreCase("1")) {
                            holder.txt_white_chat.setText(list.get(position).getMessage());
                        } else {
                            // Unread messages stay hidden for users without a subscription
                            holder.lay_white.setVisibility(View.GONE);
                            // The host is told about the limit only when it is an ActivityChat,
                            // and this can happen once for each hidden row on every bind.
                            if (activity instanceof ActivityChat) {
                                ((ActivityChat) activity).setLimitMsg();
                            }
                        }
                    }
                }
            }
            holder.txt_white_time.setText(list.get(position).getDatetime());
        }else if(bean.getData().getId().equalsIgnoreCase(list.get(position).getSender_id())){
            holder.lay_purple.setVisibility(View.VISIBLE);
            holder.lay_white.setVisibility(View.GONE);
            holder.txt_purple_chat.setText(list.get(position).getMessage());
            holder.txt_purple_time.setText(list.get(position).getDatetime());
        }

        // The listener is set again on every bind, so a recycled purple bubble acts on the
        // position it was last bound to; white bubbles get no delete action.
        holder.lay_purple.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Confirm")
                        .setMessage("Are you sure ? Do you want to delete Message ?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestParams params = new RequestParams();
                                params.put("message_id", ""+list.get(position).getId());
                                // This request's own reply drops this message, wherever it then stands.
                                final ChatBean message = list.get(position);
                                // The token comes from the user read in the constructor, and
                                // ApiManager hands the reply to the anonymous callback below.
                                new ApiManager("api/delete_message?token=" + bean.getToken(), "post", params, new ApiCallBack() {
                                    @Override
                                    public void fetchDataCallback(String methodType, String url, String response) {
                                        // If the message is no longer in the list, indexOf gives
                                        // -1 and the remove in fetchDataCallback throws; its catch
                                        // block prints the error, so no toast is shown.
                                        ChatAdapter.this.position = list.indexOf(message);
                                        ChatAdapter.this.fetchDataCallback(methodType, url, response);
                                    }
                                }, activity).loadURL();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show();
                return false;
            }
        });

        return convertView;
    }

    @Override
    public void fetchDataCallback(String methodType, String url, String response) {
        try {
            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            String msg = json.getString("msg");

            if(status.equalsIgnoreCase("success")){
                list.remove(position);
                notifyDataSetChanged();
                Toast.makeText(activity, ""+msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, ""+msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Runs on every path, including after a parse failure, so the list is redrawn.
        notifyDataSetChanged();

    }
}
