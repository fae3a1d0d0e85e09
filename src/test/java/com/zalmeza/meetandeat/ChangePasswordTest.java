/*
 * Tests of the change-password screen, reached as Ana by logging in and going through her profile
 * and more options, each screen built from the intent the previous one started. The stub server's
 * user 1 shows whether the password really changed, while toasts and field errors show why a
 * submission was refused.
 */
package com.zalmeza.meetandeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends BaseAppTest {

    static ActivityChangePaasword changePassword() {
        login("ana@example.com", "secret1", ActivityHomeFinal.class);
        ActivityMyProfile profile = open(ActivityMyProfile.class);
        profile.findViewById(R.id.btn_moreOptions).performClick();
        ActivityMoreOptions options = open(ActivityMoreOptions.class, waitForStart(profile, ActivityMoreOptions.class));
        options.findViewById(R.id.btn_changePassword).performClick();
        return open(ActivityChangePaasword.class, waitForStart(options, ActivityChangePaasword.class));
    }

    /**
     * Fills all three fields and presses Done; passing an empty string leaves that field blank for
     * the checks.
     */
    static void submit(ActivityChangePaasword screen, String current, String fresh, String again) {
        type(screen, R.id.edt_crntPass, current);
        type(screen, R.id.edt_newPass, fresh);
        type(screen, R.id.edt_verPass, again);
        screen.findViewById(R.id.btn_Done).performClick();
    }

    @Test
    public void thePasswordChangesOnTheServerAndMoreOptionsOpens() {
        ActivityChangePaasword screen = changePassword();
        // Resets the toast history so the count of one below covers only this change.
        ShadowToast.reset();
        submit(screen, "secret1", "newpass1", "newpass1");
        waitForStart(screen, ActivityMoreOptions.class);
        assertEquals("newpass1", server.users.get("1").password);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsAMismatchAndAWrongCurrentPasswordAreRefused() {
        ActivityChangePaasword screen = changePassword();
        // The refusals come in field order: a blank current, new and repeated password, then a
        // mismatch, each read at once.
        submit(screen, "", "newpass1", "newpass1");
        assertEquals("Please Enter Current Password", ShadowToast.getTextOfLatestToast());
        submit(screen, "secret1", "", "newpass1");
        assertEquals("Please Enter New Password", ShadowToast.getTextOfLatestToast());
        submit(screen, "secret1", "newpass1", "");
        assertEquals("Please Enter Your Password Again", ShadowToast.getTextOfLatestToast());
        submit(screen, "secret1", "newpass1", "newpass2");
        assertEquals("Password Didn`t match", ((EditText) screen.findViewById(R.id.edt_verPass)).getError().toString());
        submit(screen, "wrong", "newpass1", "newpass1");
        // A wrong current password is refused by the server, so its toast is waited for rather
        // than read at once.
        waitFor(() -> "Current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // After all five refusals the password is unchanged and no screen has opened.
        assertEquals("secret1", server.users.get("1").password);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
