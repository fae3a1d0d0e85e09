package com.zalmeza.meetandeat.util;

import android.util.Base64;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Intent keys and values shared by the screens, and small conversions of the server's data.
 */
public class Constants {
    /** Intent key telling ActivityChat which screen opened it: FROM_HOME or FROM_Inbox. */
    public static final String FROM_COMING = "from_coming";
    public static final String FROM_HOME = "from_home";
    public static final String FROM_Inbox = "from_inbox";
    /** Intent key of the id of the person ActivityReport reports. */
    public static final String TO_BLOCK_PERSON = "to_block_person";

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Chat messages arrive base64-encoded. */
    public static String decodeBase64Str(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** The server's "yyyy-MM-dd HH:mm:ss" as the date and time shown under a message. */
    public static String dateAndTimeFromatter(String datetime) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(datetime);
            return new SimpleDateFormat("dd MMM, hh:mm a", Locale.US).format(date);
        } catch (Exception e) {
            return datetime;
        }
    }
}
