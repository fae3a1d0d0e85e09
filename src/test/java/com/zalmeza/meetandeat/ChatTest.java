/*
 * Tests of the chat screen as Ana (user 1) with Bruno (user 2) and David: a conversation opens
 * from a home card or from the inbox, and messages, read flags, deletions and reports are checked
 * against the stub server's lists. Messages from the other side are put on the server by send,
 * which calls the server's API directly, so the screen has something to load when it opens.
 */
package com.zalmeza.meetandeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.zalmeza.meetandeat.util.Constants;
import com.zalmeza.meetandeat.util.SharedPrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends BaseAppTest {

    /** Another user sends a message through the server, as their own app would. */
    void send(String from, String password, String to, String text) {
        ApiServer.User sender = server.users.get(from);
        // A sender without a token logs in through the server first, which gives the token
        // send_message needs, so the password must match that stub user.
        if (sender.token.isEmpty()) {
            server.call("api/login", map("email", sender.email, "password", password));
        }
        assertEquals("success", server.call("api/send_message", map("token", sender.token, "start_from", from, "receiver", to, "msg", text)).get("status"));
    }

    /**
     * Takes key, value, key, value in turn; an odd number of arguments fails on the last index.
     */
    static Map<String, Object> map(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Ana opens the chat from the card of the person with that name. */
    ActivityChat chatFromCard(String name) {
        // Signs Ana in, waits for four cards on home, and clicks the message icon on the card with
        // that name.
        ActivityHomeFinal home = HomeTest.home("ana@example.com", "secret1");
        HomeTest.card(HomeTest.cards(home, 4), name).findViewById(R.id.iv_msg).performClick();
        return open(ActivityChat.class, waitForStart(home, ActivityChat.class));
    }

    static ListView messages(ActivityChat chat, int count) {
        ListView list = chat.findViewById(R.id.lst_Msgssss);
        // Messages arrive from the server after the screen opens, so this waits until the adapter
        // holds exactly count rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static View row(ListView list, int i) {
        // Builds a fresh row view from the adapter rather than reading one on screen, so any row
        // can be inspected.
        return list.getAdapter().getView(i, null, list);
    }

    static String row(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    @Test
    public void fromACardTheConversationLoadsAndUnreadMessagesAreMarkedRead() {
        send("2", "secret2", "1", "Hola Ana");
        ActivityChat chat = chatFromCard("Bruno Diaz");
        assertEquals("Bruno Diaz", text(chat, R.id.txt_PersonName_chat));
        ListView list = messages(chat, 1);
        assertEquals("Hola Ana", row(list, 0, R.id.txt_white_chat));
        // Opening the conversation marks Bruno's message read on the server.
        assertEquals("1", server.messages.get(0).is_read);
        assertFalse(shown(chat, R.id.strtNewMsg));
        chat.onBackPressed();
        // Back from a chat opened from a card leads to the inbox.
        waitForStart(chat, ActivityInbox.class);
    }

    @Test
    public void anEmptyConversationInvitesAFirstMessage() {
        ActivityChat chat = chatFromCard("David Gil");
        waitFor(() -> shown(chat, R.id.strtNewMsg));
        // With no messages, report stays disabled.
        assertFalse(chat.findViewById(R.id.btn_report).isEnabled());
    }

    @Test
    public void fromTheInboxTheConversationLoadsByRoom() {
        login("ana@example.com", "secret1", ActivityHomeFinal.class);
        ActivityInbox empty = open(ActivityInbox.class);
        // Before any message, the inbox shows its empty text.
        waitFor(() -> shown(empty, R.id.txt_noChats));

        ApiServer.Image brunoPicture = server.users.get("2").images.get(0);
        // Bruno's picture becomes a social one with an outside URL, and the chat header's tag
        // below must carry that URL unchanged.
        brunoPicture.is_social = "1";
        brunoPicture.pic = "https://photos.example/bruno.jpg";
        send("2", "secret2", "1", "Hola Ana");
        ActivityInbox inbox = open(ActivityInbox.class);
        ListView chats = inbox.findViewById(R.id.lst_inbox);
        waitFor(() -> chats.getAdapter() != null && chats.getChildCount() == 1);
        assertEquals("Bruno Diaz", ((TextView) chats.getChildAt(0)).getText().toString());
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        Intent opened = waitForStart(inbox, ActivityChat.class);
        // The intent marks the inbox as the origin, the inbox keeps the other person's id in a
        // static field, and the chat stores that id in preferences.
        assertEquals(Constants.FROM_Inbox, opened.getStringExtra(Constants.FROM_COMING));
        assertEquals("2", ActivityInbox.otherPersonId);

        ActivityChat chat = open(ActivityChat.class, opened);
        assertEquals("Hola Ana", row(messages(chat, 1), 0, R.id.txt_white_chat));
        assertEquals("Bruno Diaz", text(chat, R.id.txt_PersonName_chat));
        assertEquals("https://photos.example/bruno.jpg", chat.findViewById(R.id.proPic_chat).getTag());
        assertEquals("2", SharedPrefsHelper.getInstance().get("OTHER_PERSON_ID_FOR_SERVICE_CALL"));
    }

    @Test
    public void aSentMessageIsStoredAndShown() {
        ActivityChat chat = chatFromCard("Bruno Diaz");
        type(chat, R.id.edt_msg, "Dinner tonight?");
        chat.findViewById(R.id.sendBtn).performClick();
        assertEquals("Dinner tonight?", row(messages(chat, 1), 0, R.id.txt_purple_chat));
        ApiServer.Message sent = server.messages.get(0);
        // Sender, receiver and text of the stored message match Ana, Bruno and what she typed.
        assertEquals("1 2 Dinner tonight?", sent.sender + " " + sent.receiver + " " + sent.text);
    }

    @Test
    public void withoutSubscriptionSendingLocksAfterThreeAndUnreadBeyondTheAllowanceStayHidden() {
        // Only Bruno is made subscribed here; Ana sends 3 and Bruno 5, so the chat loads 8 rows.
        server.users.get("2").is_subscribed = "1";
        for (int i = 0; i < 3; i++) {
            send("1", "secret1", "2", "Ana " + i);
        }
        for (int i = 0; i < 5; i++) {
            send("2", "secret2", "1", "Bruno " + i);
        }
        ActivityChat chat = chatFromCard("Bruno Diaz");
        messages(chat, 8);
        // Only 3 of Bruno's 5 messages get marked read, and Ana's input gives way to the send and
        // limit texts.
        waitFor(() -> server.messages.stream().filter(m -> m.is_read.equals("1")).count() == 3);
        assertTrue(shown(chat, R.id.txt_send));
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.edt_msg).getVisibility());
        assertTrue(shown(chat, R.id.txt_limit));
        ListView list = chat.findViewById(R.id.lst_Msgssss);
        // Row 7 hides its white bubble while row 5 still shows it.
        assertEquals(View.GONE, row(list, 7).findViewById(R.id.lay_white).getVisibility());
        assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.lay_white).getVisibility());
    }

    @Test
    public void longPressOnOwnMessagesDeletesThemEvenWhenTheSecondGoesBeforeTheFirstReply() {
        send("1", "secret1", "2", "Oops");
        send("1", "secret1", "2", "Oops again");
        send("2", "secret2", "1", "Fine");
        ActivityChat chat = chatFromCard("Bruno Diaz");
        ListView list = messages(chat, 3);
        // The first two rows are Ana's; each long press asks for confirmation, and the positive
        // button deletes. The second delete goes out before the first one's reply.
        for (int i = 0; i < 2; i++) {
            row(list, i).findViewById(R.id.lay_purple).performLongClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Both deletes take effect: only Bruno's reply is left, on the server and in the list.
        waitFor(() -> server.messages.size() == 1 && list.getAdapter().getCount() == 1);
        assertEquals("Fine", row(list, 0, R.id.txt_white_chat));
    }

    @Test
    public void reportOpensForTheOtherPersonAndLeavesThemOutOfTheHomeList() {
        send("2", "secret2", "1", "Hola Ana");
        ActivityChat chat = chatFromCard("Bruno Diaz");
        messages(chat, 1);
        chat.findViewById(R.id.btn_report).performClick();
        Intent report = waitForStart(chat, ActivityReport.class);
        // The report screen is given Bruno's id as the person to block.
        assertEquals("2", report.getStringExtra(Constants.TO_BLOCK_PERSON));
        ActivityReport screen = open(ActivityReport.class, report);
        type(screen, R.id.edt_reason, "Rude");
        screen.findViewById(R.id.btn_sendReport).performClick();
        waitFor(screen::isFinishing);
        // The server records a report as reporter>reported.
        assertTrue(server.reports.contains("1>2"));
        ActivityHomeFinal home = open(ActivityHomeFinal.class);
        // Home then loads three cards, David's among them and Bruno's not.
        HomeTest.cards(home, 3);
        waitFor(() -> HomeTest.card(home.findViewById(R.id.recyclerView), "David Gil") != null);
        assertEquals(null, HomeTest.card(home.findViewById(R.id.recyclerView), "Bruno Diaz"));
    }

    @Test
    public void theRefreshBroadcastReloadsTheOpenConversation() {
        send("2", "secret2", "1", "Hola Ana");
        ActivityChat chat = chatFromCard("Bruno Diaz");
        messages(chat, 1);
        send("2", "secret2", "1", "Are you there?");
        // The refresh action reloads the open chat, which then shows both of Bruno's messages.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ActivityChat.REFRESH_CHAT_ACTION));
        assertEquals("Are you there?", row(messages(chat, 2), 1, R.id.txt_white_chat));
    }
}
