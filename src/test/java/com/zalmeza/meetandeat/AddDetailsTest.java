/*
 * Robolectric tests of the add-details screen reached through user 4's login. The camera, the
 * gallery or DATA set directly supplies a picture, which goes out with the typed details. The stub
 * server's users and files show what arrived. ChoosePictureDialog runs here as an activity, and it
 * fills DATA's shared picture that the details screen then reads.
 */
package com.zalmeza.meetandeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import apiserver.ApiServer;

import com.zalmeza.meetandeat.util.ChoosePictureDialog;
import com.zalmeza.meetandeat.util.DATA;
import com.zalmeza.meetandeat.util.SharedPrefsHelper;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddDetailsTest extends BaseAppTest {

    /**
     * Signs in as user 4 and builds the details screen from the intent the login screen started,
     * so it gets the extras the app itself would pass.
     */
    static ActivityController<ActivityAddDetails> details() {
        return Robolectric.buildActivity(ActivityAddDetails.class, login("david@example.com", "secret4", ActivityAddDetails.class)).setup();
    }

    /**
     * Done shows the terms dialog, and the latest dialog's accept button is clicked at once, so
     * each call runs the checks and, when they pass, sends.
     */
    static void fill(Activity details, String name, String country, String city, String age, String phone) {
        type(details, R.id.edt_name, name);
        type(details, R.id.edt_Country, country);
        type(details, R.id.edt_city, city);
        type(details, R.id.edt_age, age);
        type(details, R.id.edt_phone, phone);
        details.findViewById(R.id.btnDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
    }

    @Test
    public void detailsAndACameraPictureAreSentAfterTheTermsAndCompleteProfileOpens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ActivityAddDetails> controller = details();
        ActivityAddDetails details = controller.get();
        // loadImageFromURL tags the view with the URL it was asked for, so this shows the screen
        // requested user 4's picture from the server.
        assertEquals(server.base() + "assets/user4.png", details.findViewById(R.id.profile_image).getTag());

        details.findViewById(R.id.profile_image).performClick();
        // The click starts the chooser, and the intent it started is used to build it as the app
        // would.
        ChoosePictureDialog choose = open(ChoosePictureDialog.class, waitForStart(details, ChoosePictureDialog.class));
        choose.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app returns its picture.
        shadowOf(choose).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Once the camera returns a picture, the chooser finishes itself.
        assertTrue(choose.isFinishing());
        shadowOf(choose).clearNextStartedActivities();
        // Pause and resume replay the return from the chooser, when the details screen reads the
        // picture kept in DATA.
        controller.pause().resume();

        fill(details, "Dave", "Spain", "Madrid", "22", "600999000");
        waitForStart(details, ActivityCompleteYourProfile.class);
        ApiServer.User david = server.users.get("4");
        // The joined string checks every stored field at once; gender Male and terms accepted 1
        // arrive although fill never types them.
        assertEquals("Dave Spain Madrid 22 600999000 Male 1", String.join(" ", david.first_name, david.country, david.city, david.age,
                david.phone, david.gender, david.is_terms_accepted));
        // The camera bitmap was uploaded: its stored name starts with upload and the server holds
        // non-empty bytes for it.
        assertTrue(david.images.get(0).pic.startsWith("upload"));
        assertTrue(server.files.get(david.images.get(0).pic).length > 0);
        assertEquals("Spain", SharedPrefsHelper.getInstance().getUser().getData().getCountry());
    }

    @Test
    public void aPictureIsSentTooWhenTheUserHasNoUploadedProfilePicture() throws Exception {
        // Marks user 4's first picture as not a profile picture, so the screen has to send the one
        // set in DATA.
        server.users.get("4").images.get(0).is_pro = "0";
        ActivityController<ActivityAddDetails> controller = details();
        // Sets the shared picture directly, without the chooser: a three-byte temporary file whose
        // bytes must reach the server unchanged.
        DATA.imagePath = Files.write(Files.createTempFile("picture", ".jpg"), new byte[]{1, 2, 3}).toString();
        DATA.isImageCaptured = true;
        controller.pause().resume();
        fill(controller.get(), "Dave", "Spain", "Madrid", "22", "600999000");
        waitForStart(controller.get(), ActivityCompleteYourProfile.class);
        ApiServer.Image picture = server.users.get("4").images.get(1);
        // The sent picture is stored second, as a profile picture (is_pro 1) and not a social one
        // (is_social 0).
        assertEquals("1 0", picture.is_pro + " " + picture.is_social);
        assertArrayEquals(new byte[]{1, 2, 3}, server.files.get(picture.pic));
    }

    @Test
    public void aMissingFieldAnUnknownCountryAndAnAgeUnder18AreRefused() {
        ActivityAddDetails details = details().get();
        // Each fill breaks one rule: an empty name gives a field error, an unknown country a toast
        // and a cleared field, and age 17 the age toast; after all three no screen has started.
        fill(details, "", "Spain", "Madrid", "22", "600999000");
        assertEquals("Name Required", ((android.widget.EditText) details.findViewById(R.id.edt_name)).getError().toString());
        fill(details, "Dave", "Atlantis", "Madrid", "22", "600999000");
        assertEquals("Please Enter Valid Country Name", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(details, R.id.edt_Country));
        fill(details, "Dave", "Spain", "Madrid", "17", "600999000");
        assertEquals("Sorry You are too young to use this app", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void aPictureChosenFromTheGalleryIsKept() throws Exception {
        // The chooser is opened on its own, with no details screen behind it.
        ChoosePictureDialog choose = open(ChoosePictureDialog.class);
        choose.findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery returns the picture's address.
        Uri picture = Uri.parse("content://media/external/images/1");
        // Bytes are registered for the returned address so the chooser can read them; the test
        // then finds the same bytes at the path it put in DATA.imagePath.
        shadowOf(choose.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(choose).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(DATA.isImageCaptured);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(DATA.imagePath)));
    }
}
