/*
 * Collects the rest of a signed-in user's profile and posts it to the server. onCreate reads the
 * cached UserBean into bean, then initComponents binds the views and loadValues fills them: the
 * picture from the user's image records, a locked name for social accounts, a sorted country list
 * and the gender choices. sendData checks the fields in screen order, stops at the first failure,
 * and posts the rest with the token in the query string. A newly picked picture reaches pro_pic
 * through the shared DATA fields read in onResume. fetchDataCallback writes the returned user into
 * the cache and moves on to ActivityCompleteYourProfile.
 */
package com.zalmeza.meetandeat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalmeza.meetandeat.api.ApiManager;
import com.zalmeza.meetandeat.model.Data;
import com.zalmeza.meetandeat.model.ImagesData;
import com.zalmeza.meetandeat.model.UserBean;
import com.zalmeza.meetandeat.util.ChoosePictureDialog;
import com.zalmeza.meetandeat.util.DATA;
import com.zalmeza.meetandeat.util.SharedPrefsHelper;
import com.zalmeza.meetandeat.util.TermsAndConditionsDialog;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityAddDetails extends BaseActivity {

    Spinner spGender;            //For Gender
    AutoCompleteTextView edt_Country;        //For Country
    CircleImageView profile_image;  // For profile Image
    EditText edt_name, edt_city, edt_age;   // For city age etc
    Button btnDone;

    /**
     * Both lists are built in loadValues. sendData uses countriesList to validate the typed
     * country, and the spinner only ever offers the items in list_gender.
     */
    ArrayList<String> countriesList, list_gender;

    /**
     * These keep the last submitted values so the log line in sendData can print them.
     */
    String country = "", city = "", phone = "";

    int age;

    /**
     * Stays null until onResume picks up a captured image, and only then are a file and a pic_id
     * added to the request.
     */
    File pro_pic = null;

    /**
     * Stays empty when no image record is a profile picture, and the image load is then skipped,
     * leaving the layout's image.
     */
    private String imgUrl = "";

    UserBean bean;

    String name = "", genderVar = "";

    String TAG = "++--++";

    ScrollView addDetailsScrol;

    EditText edt_phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_details);
        // bean may be null. In that case loadValues fills nothing and sendData shows the
        // login-again toast instead of posting.
        bean = sharedPrefsHelper.getUser();

        //Initializing Components
        initComponents();


    }

    private void initComponents() {
        spGender = findViewById(R.id.spGender);
        edt_Country = findViewById(R.id.edt_Country);
        profile_image = findViewById(R.id.profile_image);
        edt_name = findViewById(R.id.edt_name);
        edt_city = findViewById(R.id.edt_city);
        edt_age = findViewById(R.id.edt_age);
        btnDone = findViewById(R.id.btnDone);
        edt_phone = findViewById(R.id.edt_phone);

        addDetailsScrol = findViewById(R.id.addDetailsScrol);
        addDetailsScrol.setVerticalScrollBarEnabled(false);


        //Setting Values
        loadValues();

        //Click Event
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Done starts no request here; it only shows the terms dialog.
                new TermsAndConditionsDialog(ActivityAddDetails.this).show();

            }
        });
    }

    private void loadValues() {
        if (bean != null) {


            //Displaying User Profile Image
            for (int i = 0; i < bean.getImagesData().size(); i++) {

                // Every record is checked and a later match overwrites imgUrl, so the last profile
                // record wins. A social record's path is used as it is. A non-social one is
                // appended to the asset URL, so an asset base ending in a slash plus "p.jpg" gives
                // the base followed by "p.jpg".
                if (bean.getImagesData().get(i).getIsSocial().equalsIgnoreCase("1") && bean.getImagesData().get(i).getIsPro().equalsIgnoreCase("1")) {
                    imgUrl = bean.getImagesData().get(i).getProfilePics();
                    Log.i(TAG, "==>> imgUrl" + imgUrl);
                } else if (bean.getImagesData().get(i).getIsSocial().equalsIgnoreCase("0") && bean.getImagesData().get(i).getIsPro().equalsIgnoreCase("1")) {
                    imgUrl = bean.getAssetUrl() + bean.getImagesData().get(i).getProfilePics();
                    Log.i(TAG, "==>> imgUrl" + imgUrl);
                }
            }
            if (!imgUrl.equalsIgnoreCase("")) {
                DATA.loadImageFromURL(imgUrl, profile_image, R.mipmap.place_holder);
            }


            //Displaying User Name
            for (int i = 0; i < bean.getImagesData().size(); i++) {

                // Any social image record means the name came from the social login, so the first
                // name is filled in and the field is locked. The first such record ends the loop.
                if (bean.getImagesData().get(i).getIsSocial().equalsIgnoreCase("1")) {
                    edt_name.setText("" + bean.getData().getFirstName());
                    edt_name.setEnabled(false);
                    break;
                }
            }


            //Setting Country data into Auto complete text view
            Locale[] locales = Locale.getAvailableLocales();
            countriesList = new ArrayList<String>();
            for (Locale country : locales) {
                String countryName = country.getDisplayCountry();
                // Language-only locales have an empty display country and are skipped. Several
                // locales share one country, so the contains check keeps one entry per name.
                if (countryName.length() > 0) {
                    if (!countriesList.contains(countryName)) {
                        countriesList.add(countryName);
                    }
                }
            }
            // Sorting ignores case, so names sort the same whatever their capitals.
            Collections.sort(countriesList, String.CASE_INSENSITIVE_ORDER);
            ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(activity, R.layout.my_spinner_item, countriesList);
            edt_Country.setAdapter(countryAdapter);


            //Setting Gender into spinner
            list_gender = new ArrayList<>();
            // An empty stored gender offers both choices. A known gender becomes the only item and
            // the spinner is locked, so sendData always sends the stored value back.
            if (bean.getData().getGender().equalsIgnoreCase("")) {
                list_gender.add("Male");
                list_gender.add("Female");
            } else {
                list_gender.add(bean.getData().getGender());
                spGender.setEnabled(false);
            }

            ArrayAdapter<String> gender_adapter = new ArrayAdapter<String>(activity, R.layout.my_spinner_item, list_gender);
            spGender.setAdapter(gender_adapter);


            //Change Picture from Gallery or Camera
            profile_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unless all three permissions are held, this tap only requests them and opens
                    // no picker; the user must tap again after granting.
                    if (isStoragePermissionGranted()) {
                        ActivityAddDetails.this.openActivity.open(ChoosePictureDialog.class, false);
                    }
                }
            });

        }

    }

    public void sendData() {


        if (bean != null) {

            // Each check that fails sets its error or shows a toast and returns, so nothing is
            // posted until every field passes. The gender needs no check because its adapter
            // always holds at least one item.
            RequestParams params = new RequestParams();

            params.put("user_id", "" + bean.getData().getId());
            genderVar = spGender.getSelectedItem().toString();
            params.put("gender", "" + genderVar);

            if (edt_name.getText().toString().trim().isEmpty()) {
                edt_name.setError("Name Required");
                return;
            } else {
                // The emptiness check trims, but the name is sent with any surrounding spaces
                // kept; city is handled the same way, while phone is trimmed.
                name = edt_name.getText().toString();
                params.put("first_name", "" + name);
            }

            if (edt_Country.getText().toString().trim().isEmpty()) {
                edt_Country.setError("Country Required");
                return;
            } else {
                country = edt_Country.getText().toString();
                // Matched against the locale list in any case, and sent as the list spells it. An
                // unknown name is rejected and the field is cleared.
                for (String name : countriesList) {
                    if (name.equalsIgnoreCase(country)) country = name;
                }
                if (countriesList.contains(country)) {
                    params.put("country", "" + country);
                } else {
                    edt_Country.setText("");
                    Toast.makeText(activity, "Please Enter Valid Country Name", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (edt_city.getText().toString().trim().isEmpty()) {
                edt_city.setError("City Required");
                return;
            } else {
                city = edt_city.getText().toString();
                params.put("city", "" + city);
            }

            if (edt_age.getText().toString().trim().isEmpty()) {
                edt_age.setError("Age Required");
                return;
            } else {

                age = Integer.parseInt(edt_age.getText().toString().trim());
                // 17 is refused with a toast and 18 is sent as "18".
                if (age < 18) {
                    Toast.makeText(activity, "Sorry You are too young to use this app", Toast.LENGTH_SHORT).show();
                    return;
                } else if (age >= 18) {
                    params.put("age", "" + age);
                }
            }


            if (edt_phone.getText().toString().trim().isEmpty()) {
                edt_phone.setError("Phone Number Required");
                return;
            } else {
                phone = edt_phone.getText().toString().trim();
                params.put("phone", "" + phone);
            }

            //Profile Image

            if (pro_pic != null) {

                for (int i = 0; i < bean.getImagesData().size(); i++) {

                    // If several non-social profile records exist, the id of the last one is the
                    // pic_id sent.
                    if (bean.getImagesData().get(i).getIsSocial().equalsIgnoreCase("0") && bean.getImagesData().get(i).getIsPro().equalsIgnoreCase("1")) {

                        params.put("pic_id", "" + bean.getImagesData().get(i).getId());

                    }
                }

                // Sent with or without a pic_id to replace. If the file no longer exists, put
                // throws and the request still goes out, without the file.
                try {
                    params.put("propic", pro_pic);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }


            // Terms acceptance is sent as "1" on every submission.
            params.put("is_terms_accepted","1");

            Log.i(TAG, "name=> " + name + "\nGender=> " + genderVar + "\nCitye=> " + city + "\nAGE=> " + age + "country=> " + country + "Phone=> " + phone);
            // The session token travels in the URL query, while the fields go in the post body.
            new ApiManager("api/update_user_pro?token=" + bean.getToken(), "post", params, apiCallBack, activity).loadURL();
        } else {
            Toast.makeText(activity, "Something wents wrong you need to login again", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.i("++-->>", "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                // All three permissions are requested together with request code 1, and false is
                // returned at once, before the user answers.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    @Override
    protected void onResume() {

        //Check if image is Pick up from Gallery or Taken by Camera
        if (DATA.isImageCaptured) {
            // The shared flag is cleared before use, so a later resume does not apply the same
            // capture twice. The one path serves as the upload File and as the preview Uri.
            DATA.isImageCaptured = false;
            pro_pic = new File(DATA.imagePath);
            Uri uri = Uri.parse(DATA.imagePath);
            profile_image.setImageURI(uri);
        }
        super.onResume();
    }

    @Override
    public void fetchDataCallback(String methodType, String url, String response) {
        super.fetchDataCallback(methodType, url, response);
        // The response body carries salt and password reset tokens, so it is not logged
        Log.i(TAG, "====>>> ActivityAddDetails Response received");

        try {


            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("msg");

            // Any status other than success shows the server's msg and leaves the user on this
            // screen.
            if (status.equalsIgnoreCase("success")) {
                String profile_pic = jsonObject.getString("profile_pic");

                // The returned picture path is stored under "profile_pic" apart from the cached
                // user.
                sharedPrefsHelper.save("profile_pic",profile_pic);
                // getString throws on any missing key, which ends the handler in the catch without
                // navigating.
                JSONObject dataObj = jsonObject.getJSONObject("data");

                //Setting Json into Model Array

                String
                id = dataObj.getString("id"),
                ip_address = dataObj.getString("ip_address"),
                username = dataObj.getString("username"),
                salt = dataObj.getString("salt"),
                email = dataObj.getString("email"),
                activation_code = dataObj.getString("activation_code"),
                forgotten_password_code = dataObj.getString("forgotten_password_code"),
                token_exp = dataObj.getString("token_exp"),
                forgot_password_token = dataObj.getString("forgot_password_token"),
                created_on = dataObj.getString("created_on"),
                last_login = dataObj.getString("last_login"),
                active = dataObj.getString("active"),
                first_name = dataObj.getString("first_name"),
                last_name = dataObj.getString("last_name"),
                company = dataObj.getString("company"),
                phone = dataObj.getString("phone"),
                fb_id_google_id = dataObj.getString("fb_id_google_id"),
                time_zone = dataObj.getString("time_zone"),
                platform = dataObj.getString("platform"),
                city = dataObj.getString("city"),
                country = dataObj.getString("country"),
                gender = dataObj.getString("gender"),
                device_token = dataObj.getString("device_token"),
                age = dataObj.getString("age"),
                lat = dataObj.getString("lat"),
                lng = dataObj.getString("lng"),
                user_created = dataObj.getString("user_created"),
                user_type = dataObj.getString("user_type"),
                is_online = dataObj.getString("is_online"),
                hobbies = dataObj.getString("hobbies"),
                profile_status = dataObj.getString("profile_status"),
                is_subscribed = dataObj.getString("is_subscribed"),
                is_block = dataObj.getString("is_block"),
                is_terms_accepted = dataObj.getString("is_terms_accepted");

                Data data = new Data(
                        id, ip_address, username, salt, email, activation_code, forgotten_password_code, token_exp, forgot_password_token, created_on,
                        last_login, active, first_name, last_name, company, phone, fb_id_google_id, time_zone, platform, city, country, gender, device_token,
                        age, lat, lng, user_created, user_type, is_online, hobbies, profile_status, is_subscribed, is_block, is_terms_accepted);

                //Setting Json to Array List
                ArrayList<ImagesData> imagesData = new ArrayList<>();

                String id1, profile_pics, is_pro, is_social, user_id1;
                // The returned images_data replaces the cached image list completely rather than
                // being merged into it.
                JSONArray jsonArray = jsonObject.getJSONArray("images_data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject imageObj = jsonArray.getJSONObject(i);
                    id1 = imageObj.getString("id");
                    profile_pics = imageObj.getString("profile_pics");
                    is_pro = imageObj.getString("is_pro");
                    is_social = imageObj.getString("is_social");
                    user_id1 = imageObj.getString("user_id");

                    imagesData.add(
                            new ImagesData(id1, profile_pics, is_pro, is_social, user_id1)
                    );
                }

                //Save User Data in Cache
                UserBean userBean = SharedPrefsHelper.getInstance().getUser();

                userBean.setData(data);
                userBean.setImagesData(imagesData);

                // The cache is saved before navigating, so the next screen reads the updated
                // profile.
                SharedPrefsHelper.getInstance().saveUser(userBean);
                openActivity.open(ActivityCompleteYourProfile.class, true);

            } else {
                Toast.makeText(activity, "" + msg, Toast.LENGTH_LONG).show();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reached on malformed JSON or any missing key, and the user stays on the form.
            Toast.makeText(activity, "Something wents wrong", Toast.LENGTH_SHORT).show();
        }
    }

}
