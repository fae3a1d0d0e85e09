/*
 * Tests the sign-in screen under Robolectric against the inherited test API server. The form
 * checks its fields before sending, a wrong password shows the server's message, and the Facebook
 * and Google buttons start those providers' screens. login(email, password, screen) signs in and
 * expects the given screen next, while open, type and text drive an activity's views. The Google
 * test plays the provider's screen by handing back an account saved on the device, then checks the
 * server for the registered user.
 */
package com.zalmeza.meetandeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.zalmeza.meetandeat.util.SharedPrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends BaseAppTest {

    @Test
    public void signInStoresTheUserAndFollowsVerificationCountryAndStatus() {
        login("ana@example.com", "secret1", ActivityHomeFinal.class);
        // Sign-in keeps the user and the server's token in SharedPrefsHelper.
        assertEquals("Ana", SharedPrefsHelper.getInstance().getUser().getData().getFirstName());
        assertEquals(server.users.get("1").token, SharedPrefsHelper.getInstance().getUser().getToken());
        // These three accounts are each expected to stop at a different screen before home; the
        // test depends on how the server's seeded users differ.
        login("elena@example.com", "secret5", ActivityEnterCode.class);
        login("david@example.com", "secret4", ActivityAddDetails.class);
        login("carla@example.com", "secret3", ActivityCompleteYourProfile.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndClearsThePassword() {
        ActivityLogin login = open(ActivityLogin.class);
        type(login, R.id.edt_user, "ana@example.com");
        type(login, R.id.edt_pass, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The toast comes only after the server answers, so the test waits for it; its text is the
        // server's message.
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(login, R.id.edt_pass));
        assertNull(SharedPrefsHelper.getInstance().getUser());
    }

    @Test
    public void theFormRefusesAnEmptyOrMalformedEmailAndAnEmptyPassword() {
        ActivityLogin login = open(ActivityLogin.class);
        // The checks run in order and stop at the first failure: empty user, then a malformed
        // address such as ana.example.com, then empty password. None of them starts another
        // screen.
        EditText user = login.findViewById(R.id.edt_user), pass = login.findViewById(R.id.edt_pass);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter Username", user.getError().toString());
        type(login, R.id.edt_user, "ana.example.com");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter valid email", user.getError().toString());
        type(login, R.id.edt_user, "ana@example.com");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter Password", pass.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void facebookStartsFacebooksLogin() {
        ActivityLogin login = open(ActivityLogin.class);
        login.findViewById(R.id.fb).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // After the click the button stays disabled while Facebook's screen is up.
        assertFalse(login.findViewById(R.id.fb).isEnabled());
    }

    @Test
    public void googleAccountIsRegisteredAndTheNextScreenOpens() throws Exception {
        ActivityLogin login = open(ActivityLogin.class);
        login.findViewById(R.id.google).performClick();
        // The intent is kept so the result can be sent back for it; clearing the started list
        // limits later checks to what follows.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(login).clearNextStartedActivities();

        // Google's sign-in screen keeps the account on the device and returns it.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-77\",\"email\":\"hana@example.com\",\"displayName\":\"Hana Kim\","
                + "\"photoUrl\":\"https://photos.example/hana.jpg\",\"expirationTime\":\"9999999999\",\"grantedScopes\":[\"email\"],\"obfuscatedIdentifier\":\"g-77\"}");
        // Saving the account in Google's storage makes it the device's last signed-in account,
        // which the Plus stub reads to answer for the current person.
        Storage.getInstance(login).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        // A new Google user is expected to go on to ActivityAddDetails; the server must then hold
        // a user made from the account, with its photo marked as social.
        waitForStart(login, ActivityAddDetails.class);
        apiserver.ApiServer.User hana = server.users.values().stream().filter(u -> u.email.equals("hana@example.com")).findFirst().get();
        assertEquals("Hana Kim", hana.first_name);
        assertEquals("g-77", hana.fb_id_google_id);
        assertEquals("https://photos.example/hana.jpg?sz=200", hana.images.get(0).pic);
        assertEquals("1", hana.images.get(0).is_social);
    }

    @Test
    public void theEyeShowsAndHidesThePassword() {
        ActivityLogin login = open(ActivityLogin.class);
        EditText pass = login.findViewById(R.id.edt_pass);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        tapEye(pass);
        assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        tapEye(pass);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /**
     * Sends only an ACTION_UP, 2 px in from the field's right and halfway down, so the field must
     * act on a lone UP in that spot.
     */
    private static void tapEye(EditText pass) {
        long now = SystemClock.uptimeMillis();
        pass.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pass.getRight() - 2, pass.getHeight() / 2f, 0));
    }

    @Test
    public void linksOpenTheirScreensAndBackTwiceExits() {
        ActivityLogin login = open(ActivityLogin.class);
        login.findViewById(R.id.frgt_pass).performClick();
        assertEquals(ActivityForgetPassword.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.btn_signup).performClick();
        assertEquals(ActivitySignup.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The first Back only warns with a toast; the second one finishes the screen.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
