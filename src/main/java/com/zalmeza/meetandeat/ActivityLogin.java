/*
 * Signs a user in by email and password, by Facebook or by Google, and each path posts its form to
 * the server through ApiManager with the shared apiCallBack. Email login goes to "api/login",
 * while both social paths go to "api/register". fetchDataCallback branches on those same URL
 * strings: it parses the reply into a UserBean, stores it through SharedPrefsHelper and picks the
 * next screen. Facebook and Google results come back through onActivityResult, which is told apart
 * by request code. The social paths also send a location read from GPSTracker.
 */
package com.zalmeza.meetandeat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalmeza.meetandeat.api.ApiManager;
import com.zalmeza.meetandeat.model.Data;
import com.zalmeza.meetandeat.model.ImagesData;
import com.zalmeza.meetandeat.model.UserBean;
import com.zalmeza.meetandeat.util.Constants;
import com.zalmeza.meetandeat.util.GPSTracker;
import com.zalmeza.meetandeat.util.SharedPrefsHelper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the Facebook, Google, forgot-password and sign-up views; the
 * login button gets its own listener in initComponents. The connection-failed listener is required
 * by the enableAutoManage call in loginWithGoogle.
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * fb is disabled when a Facebook login starts and enabled again in onActivityResult.
     */
    Button fb, google, btn_login, btn_signup;
    TextView frgt_pass;
    /**
     * Built on the first Google sign-in and reused after that; handleSignInResult also reads it
     * for the Plus people lookup.
     */
    GoogleApiClient mGoogleApiClient;
    EditText edt_pass, edt_user;
    /**
     * Created in initComponents; the Facebook path replaces it when it still needs coordinates.
     */
    GPSTracker gps;
    Bundle bundle;
    /**
     * Receives every non-Google activity result from onActivityResult; fbLogin registers its login
     * callback on it.
     */
    CallbackManager callbackManager;
    /**
     * Request code for the Google sign-in intent; onActivityResult sends any other code to
     * callbackManager.
     */
    private static final int RC_SIGN_IN_GOOGLE = 7;
    /**
     * Flipped each time the eye icon on the password field is tapped.
     */
    private boolean passwordShown = false;
    /**
     * Filled only by the Facebook path; zero means not read yet. The Google path uses its own
     * locals instead.
     */
    double latitude = 0,longitude = 0;
    String email="";
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the layout is inflated and before CallbackManager
        // and AppEventsLogger are used below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        callbackManager = CallbackManager.Factory.create();
        AppEventsLogger.activateApp(getApplication());

        // initComponents runs first, so it may already have stored a token under FCM_TOKEN.
        initComponents();

        // getToken can return null before a token exists. Only a non-null value other than the
        // text "null" is saved, and it overwrites whatever initComponents stored.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.i("++--++", "Firebase token==> \t"+refreshedToken);

        if (refreshedToken != null) {
            try {
                if (!refreshedToken.equalsIgnoreCase("null")) {
                    sharedPrefsHelper.save("FCM_TOKEN", refreshedToken);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Facebook Hash key code
        printHashKey(getApplicationContext());
    }



    /**
     * For each signing signature of this app, the signature bytes are hashed with the "SHA"
     * MessageDigest. The digest is Base64 encoded with DEFAULT flags, which add a trailing
     * newline, and the result is logged. Any failure is logged and swallowed, so onCreate always
     * goes on.
     */
    public void printHashKey(Context pContext) {
        try {
            // GET_SIGNATURES is needed for info.signatures to be filled in.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i("fbkey", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("fbkey", "printHashKey()", e);
        } catch (Exception e) {
            Log.e("fbkey", "printHashKey()", e);
        }
    }


    /**
     * Binds the views and wires the listeners. The login button validates input and posts to
     * "api/login"; the reply is handled in fetchDataCallback, which checks for that URL.
     */
    public void initComponents() {

        // Saves the token only when no FCM_TOKEN entry exists yet; onCreate may overwrite it right
        // after this.
        if (!sharedPrefsHelper.has("FCM_TOKEN")) {
            sharedPrefsHelper.save("FCM_TOKEN", FirebaseInstanceId.getInstance().getToken());
        }

        // Location is checked at startup so that coordinates may already be available when a
        // social sign-up sends lat and lng.
        gps = new GPSTracker(activity);
        if (!gps.canGetLocation()) {
            gps.enableLocationPopup();
        }


        btn_signup = findViewById(R.id.btn_signup);
        frgt_pass = findViewById(R.id.frgt_pass);

        fb = findViewById(R.id.fb);
        google = findViewById(R.id.google);

        btn_login = findViewById(R.id.btn_login);
        edt_pass = findViewById(R.id.edt_pass);
        edt_user = findViewById(R.id.edt_user);

        // These four views share this activity's onClick, which tells them apart by identity.
        frgt_pass.setOnClickListener(this);

        fb.setOnClickListener(this);
        google.setOnClickListener(this);
        btn_signup.setOnClickListener(this);

        // Makes the right-hand drawable of the password field toggle whether the password is
        // shown.
        showPassword(edt_pass);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The network check comes before validation, so an offline user sees only the
                // network message and no field errors.
                if (!checkInternetConnection.isConnectedToInternet()) {
                    customSnakeBar.showToast("No network found. Please check your internet connection and try again");
                    return;
                }

                // This local email hides the field of the same name.
                String email = edt_user.getText().toString();
                String pass = edt_pass.getText().toString();

                // Checks stop at the first failure, so only one error shows at a time. For
                // example, "abc" with an empty password gets only "Enter valid email".
                if (email.isEmpty()) {
                    edt_user.setError("Enter Username");
                } else if (!Constants.isValidEmail(email)) {
                    edt_user.setError("Enter valid email");
                } else if (pass.isEmpty()) {
                    edt_pass.setError("Enter Password");
                } else {
                    RequestParams params = new RequestParams();
                    params.put("email", "" + email);
                    params.put("password", "" + pass);

                    // The request is asynchronous; its result comes back through apiCallBack.
                    new ApiManager("api/login", "post", params, apiCallBack, activity).loadURL();

                }
            }
        });


    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {          // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        // Only code 7 is treated as Google sign-in. Every other result goes to the Facebook
        // callbackManager, and the fb button is enabled again whatever the outcome.
        if (requestCode == RC_SIGN_IN_GOOGLE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {


            callbackManager.onActivityResult(requestCode, resultCode, data);
            fb.setEnabled(true);
        }
    }



    @Override
    public void onClick(View view) {
        if (view == fb) {
            if (!checkInternetConnection.isConnectedToInternet()) {
                customSnakeBar.showToast("No network found. Please check your internet connection and try again");
                return;
            }

            // The button is disabled after the login starts, so a second tap cannot start another
            // Facebook flow before onActivityResult enables it again.
            fbLogin();
            fb.setEnabled(false);
        } else if (view == google) {

            if (!checkInternetConnection.isConnectedToInternet()) {
                customSnakeBar.showToast("No network found. Please check your internet connection and try again");
                return;
            }


            // No button is disabled on this path; the Google client is built once and then reused.
            loginWithGoogle();
        } else if (view == frgt_pass) {
            openActivity.open(ActivityForgetPassword.class, false);

        } else if (view == btn_signup) {
            openActivity.open(ActivitySignup.class, false);
        }



    }

    @Override
    public void fetchDataCallback(String methodType, String url, String response) {
        // The base class handles the response first; this override then parses it for both
        // "api/login" and "api/register".
        super.fetchDataCallback(methodType, url, response);
        Log.i("++--++", "fetchDataCallback response\n" + response);

        try {
            // Every key read below with getString, getJSONObject or getJSONArray is required. A
            // missing key throws, which skips the save and the navigation and shows the generic
            // toast in the catch.
            JSONObject jsonObject = new JSONObject(response);


            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("msg");

            // The status match ignores case, so "Success" is accepted too. Any other status shows
            // the server's msg.
            if (status.equalsIgnoreCase("success")) {
                String filter_radius_fromAdmin = jsonObject.getString("filter_radius");
                // Stored before the user object, so it is saved even if a later key is missing.
                sharedPrefsHelper.save("FILTER_FROM_ADMIN",filter_radius_fromAdmin);

                JSONObject dataObj = jsonObject.getJSONObject("data");
                String id = dataObj.getString("id");
                String ip_address = dataObj.getString("ip_address");
                String username = dataObj.getString("username");
                String salt = dataObj.getString("salt");
                String emailData = dataObj.getString("email");
                String activation_code = dataObj.getString("activation_code");
                String forgotten_password_code = dataObj.getString("forgotten_password_code");
                String token_exp = dataObj.getString("token_exp");
                String forgot_password_token = dataObj.getString("forgot_password_token");
                String created_on = dataObj.getString("created_on");
                String last_login = dataObj.getString("last_login");
                String active = dataObj.getString("active");
                String first_name = dataObj.getString("first_name");
                // Dots in the last name become spaces, for example "Van.Dyke" becomes "Van Dyke".
                String last_name = dataObj.getString("last_name").replace(".", " ");
                String company = dataObj.getString("company");
                String phone = dataObj.getString("phone");
                String fb_id_google_id = dataObj.getString("fb_id_google_id");
                String time_zone = dataObj.getString("time_zone");
                String platform = dataObj.getString("platform");
                String city = dataObj.getString("city");
                String country = dataObj.getString("country");
                String gender = dataObj.getString("gender");
                String device_token = dataObj.getString("device_token");
                String age = dataObj.getString("age");
                String lat = dataObj.getString("lat");
                String lng = dataObj.getString("lng");
                String user_created = dataObj.getString("user_created");
                String user_type = dataObj.getString("user_type");
                String is_online = dataObj.getString("is_online");
                String hobbies = dataObj.getString("hobbies");
                String profileStatus = dataObj.getString("profile_status");
                String is_subscribed = dataObj.getString("is_subscribed");
                String is_block = dataObj.getString("is_block");
                String is_terms_accepted = dataObj.getString("is_terms_accepted");


                // Arguments are positional, so their order must match the Data constructor's
                // parameter order.
                Data data = new Data(id, ip_address, username, salt, emailData, activation_code, forgotten_password_code, token_exp,
                        forgot_password_token, created_on, last_login, active, first_name, last_name, company, phone,
                        fb_id_google_id, time_zone, platform, city, country, gender, device_token, age, lat, lng, user_created,
                        user_type, is_online, hobbies, profileStatus,is_subscribed,is_block,is_terms_accepted);

                String accessToken = jsonObject.getString("token");

                // getJSONObject throws when "package" is missing or is not an object, so a reply
                // without it ends in the catch block.
                JSONObject packageJson = jsonObject.getJSONObject("package");
                com.zalmeza.meetandeat.model.Package packageBean = null;
                if (packageJson != null) {
                    String pack_id = packageJson.getString("id");
                    String package_name = packageJson.getString("package_name");
                    String msg_limit = packageJson.getString("msg_limit");
                    String duration = packageJson.getString("duration");
                    String amount = packageJson.getString("amount");
                    packageBean = new com.zalmeza.meetandeat.model.Package(pack_id, package_name, msg_limit, duration, amount);
                }

                // for login verified code
                String is_verified = "";
                // is_verified is read only for login replies; register replies leave it as an
                // empty string inside the UserBean.
                if (url.equals("api/login")) {
                    is_verified = jsonObject.getString("is_verified");
                }


                ArrayList<ImagesData> images = new ArrayList<>();
                // An empty images_data array gives an empty list; each entry must have all five
                // keys.
                JSONArray imagesData = jsonObject.getJSONArray("images_data");

                for (int j = 0; j < imagesData.length(); j++) {
                    JSONObject images_data = imagesData.getJSONObject(j);
                    String id_data = images_data.getString("id");
                    String profile_pics = images_data.getString("profile_pics");

                    String is_pro = images_data.getString("is_pro");
                    String is_social = images_data.getString("is_social");
                    String user_id_data = images_data.getString("user_id");
                    ImagesData imageData = new ImagesData(id_data, profile_pics, is_pro, is_social, user_id_data);
                    images.add(imageData);

                }

                String assetsUrl = jsonObject.getString("asset_url");
                // asset_url is saved under its own key as well as inside the UserBean.
                SharedPrefsHelper.getInstance().save("asset_url", assetsUrl);
                String currencyCode = jsonObject.getString("currency_code");

                UserBean user = new UserBean(data, accessToken, packageBean, is_verified, images, assetsUrl, currencyCode);

                // The user is saved before navigation, so the next screen can read it from
                // SharedPrefsHelper.
                SharedPrefsHelper.getInstance().saveUser(user);

                Log.i("++--++", "has\t" + sharedPrefsHelper.has("user_object"));

                // Login routing: any is_verified other than "1" goes to code entry. For a verified
                // user, an empty country goes to ActivityAddDetails, then an empty profile_status
                // goes to ActivityCompleteYourProfile, and otherwise the user goes home. For
                // example, "1" with country "IN" and an empty status opens
                // ActivityCompleteYourProfile.
                if (url.equals("api/login")) {

                    if (!is_verified.equals("1")) {
                        openActivity.open(ActivityEnterCode.class, true);
                        return;
                    } else {

                        if (country.equalsIgnoreCase("")) {
                            openActivity.open(ActivityAddDetails.class, true);
                            return;
                        } else if (profileStatus.equalsIgnoreCase("")) {
                            openActivity.open(ActivityCompleteYourProfile.class, true);
                            return;
                        }else {
                            openActivity.open(ActivityHomeFinal.class, true);
                            return;
                        }

                    }
                } else if (url.equalsIgnoreCase("api/register")) {
                    if (user.getData().getCountry().equalsIgnoreCase("")) {
                        openActivity.open(ActivityAddDetails.class, true);
                        return;
                    } else {
                        openActivity.open(ActivityHomeFinal.class, true);
                        return;
                    }
                }


            } else {
                // On a failed status the password is cleared, so the user has to type it again.
                Toast.makeText(activity, "" + msg, Toast.LENGTH_LONG).show();
                edt_pass.setText("");
            }

        } catch (Exception e) {
            // Parse errors are printed and reported only through a generic toast.
            e.printStackTrace();
            Toast.makeText(activity, "Something wents wrong", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Registers the login callback and then starts the login with the public_profile and email
     * read permissions. The result comes back through onActivityResult into callbackManager, which
     * calls onSuccess, onCancel or onError. On success a Graph "me" request fetches the profile,
     * and its completion posts the data to "api/register".
     */
    public void fbLogin() {

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        System.out.println("GraphRequest --->: " + loginResult.toString());
                        // The request runs asynchronously, so onCompleted runs later than the rest
                        // of onSuccess.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {

                                        Log.i("GraphRequest --->", "--->" + response.toString());
                                        System.out.println("GraphRequest --->  " + object.toString() + "\n" + "-- graph " + response.toString());
                                        try {
                                            // email, name and id are required. If one is missing,
                                            // the JSONException is only printed and no register
                                            // request is sent.
                                            String fb_email = object.getString("email");
                                            String fb_name = object.getString("name");
                                            String fb_id = object.getString("id");
                                            String fb_profilePic = "";


                                            // The picture is optional; without it, profile_pic is
                                            // sent as an empty string.
                                            if (object.has("picture")) {
                                                JSONObject picture_obj = object.getJSONObject("picture");
                                                JSONObject data_obj = picture_obj.getJSONObject("data");
                                                fb_profilePic = data_obj.getString("url");
                                                System.out.println("image url: " + fb_profilePic);
                                                Log.i("image url", "http://graph.facebook.com/" + fb_id + "/picture?style=small");
                                            }

                                            RequestParams params = new RequestParams();
                                            params.put("email", fb_email);



                                            // Coordinates are read only when either one is still
                                            // zero. Once both are nonzero they stay in the fields
                                            // and are reused by later Facebook logins.
                                            if (latitude == 0 || longitude == 0) {
                                                gps = new GPSTracker(activity);
                                                if (gps.canGetLocation()) {

                                                    latitude = gps.getLatitude();
                                                    longitude = gps.getLongitude();
                                                    gps.stopUsingGPS();
                                                }
                                            }

                                            // Sent as text, so a device with no location sends
                                            // "0.0" for both.
                                            params.put("lng", "" + longitude);
                                            params.put("lat", "" + latitude);

                                            params.put("is_social", true);
                                            // The full Facebook name goes into first_name, and
                                            // last_name is sent empty.
                                            params.put("first_name", fb_name);
                                            params.put("last_name", "");
                                            params.put("gender", "");
                                            params.put("fb_id_google_id", "" + fb_id);
                                            params.put("profile_pic", fb_profilePic);

                                            Log.i("++--++", "fb image url\n "+"http:// graph.facebook.com/{" + fb_id + "}/picture?width=150&height=150");


                                            new ApiManager("api/register", "post", params, apiCallBack, activity).loadURL();
                                            // The Facebook SDK session is logged out right after
                                            // the server request is queued; the server reply still
                                            // reaches fetchDataCallback.
                                            LoginManager.getInstance().logOut();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                        Bundle parameters = new Bundle();
                        // The fields parameter limits the Graph reply to these fields and asks for
                        // the large picture variant.
                        parameters.putString("fields", "id,name,email,gender,picture.type(large)");
                        request.setParameters(parameters);
                        request.executeAsync();


                    }

                    @Override
                    public void onCancel() {
                        // No server request is made on cancel or error; onActivityResult still
                        // enables the fb button again.
                        Toast.makeText(activity, "Login Cancel", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });


        // This must run after registerCallback above so that the result has a callback to reach.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));

    }



    /**
     * Uses the compound-drawable array, where index 2 is the right drawable. The listener returns
     * true only for a tap released on the icon, so that tap is consumed. Other touches return
     * false and reach the EditText as usual.
     */
    private void showPassword(final EditText et_password) {

        et_password.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // A touch counts as on the icon when its raw X is at least the field's right
                    // edge minus the icon width.
                    if (event.getRawX() >= (et_password.getRight() - et_password.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
                            .width())) {
                        if (passwordShown) {
                            passwordShown = false;
                            // The hide branch restores the text-password input type and then sets
                            // the typeface back to sans-serif after the input-type change.
                            et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            et_password.setTypeface(Typeface.SANS_SERIF);
                            et_password.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.password_login, 0, R.mipmap.viewpassword_login, 0);


                        } else {
                            passwordShown = true;
                            et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            et_password.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.password_login, 0, R.mipmap.viewpassword_login, 0);

                        }

                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds sign-in options that request the email and creates the client on the first call.
     * enableAutoManage ties the client's connection to this activity and sends failures to
     * onConnectionFailed. The Plus API is added because handleSignInResult reads the current
     * person from it. The sign-in intent is started with request code 7.
     */
    public void loginWithGoogle() {


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addApi(Plus.API)
                    .build();
        } else {
            Log.i("++--++", "mGoogleApiClient is null +" + mGoogleApiClient);
        }
        // The intent is built from the stored client, so the reused client is what
        // handleSignInResult later queries.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN_GOOGLE);


    }

    /**
     * Required by enableAutoManage; it takes no action, so a failed connection shows nothing here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * On success the method reads the account email, then takes the name, photo, gender and id
     * from the Plus person. It adds a location and posts everything to "api/register". An
     * exception anywhere in this chain is only printed, so no request is sent and nothing is
     * shown.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.i("++--++", "\nhandleSignInResult:" + result.isSuccess());
        Log.i("++--++", "\nhandleSignInResult:" + result.getStatus());

        try {
            if (result.isSuccess()) {

                System.out.println("--sign in result " + result.getSignInAccount().getEmail() +" ; "+result.getSignInAccount().getId()+" account: "+result.getSignInAccount().toString());
                GoogleSignInAccount account = result.getSignInAccount();
                System.out.println("--sign in information " + account.getEmail());
                String personId = account.getId();
                String userEmail = account.getEmail();
                String photoUrl = account.getPhotoUrl().toString();
                String personName = account.getDisplayName();

                Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                String currentPerson = person.getDisplayName();
                String personPhoto = person.getImage().getUrl();
                // The photo URL is cut just after "sz=" and "200" is added. For example,
                // ".../photo.jpg?sz=50" becomes ".../photo.jpg?sz=200".
                String fifeHeight = "sz=";
                String imageSize = "200";
                String Final_image_url = personPhoto.substring(0, personPhoto.indexOf(fifeHeight) + fifeHeight.length()) + imageSize;

                int pPerson_gender = person.getGender();
                String personIDUser = person.getId();
                String gender;
                // Gender code 0 maps to "Male", 1 maps to "Female", and any other value maps to
                // "Other".
                if (pPerson_gender == 0) {
                    gender = "Male";
                } else if (pPerson_gender == 1) {
                    gender = "Female";
                } else {
                    gender = "Other";
                }

                Log.i("++--++", "===>> Google Response /n" + person.getUrl() + "\n\n\n\n" +

                        "google \n" + Html.fromHtml("<u>Person Name:</u> " + currentPerson + "<br/>" + "<u>User ID:</u>" + personIDUser +
                        "<br/>" + "<u>Gender:</u> " + gender + "<br/>" + "<u>Profile Link:</u> " + gender));

                RequestParams params = new RequestParams();
                params.put("is_social", "true");
                params.put("first_name", "" + currentPerson);
                params.put("last_name", "");
                params.put("gender", "" + gender);
                // The id sent is the Plus person's id, not the sign-in account id read above.
                params.put("fb_id_google_id", "" + personIDUser);
                params.put("profile_pic",""+ Final_image_url);
                params.put("email", "" + userEmail);

                // These start at zero and stay zero when gps cannot get a location, so "0.0" is
                // sent.
                double googleLatitude = 0;
                double googleLongitude = 0;
                if (gps.canGetLocation()) {
                    googleLatitude = gps.getLatitude();
                    googleLongitude = gps.getLongitude();
                    gps.stopUsingGPS();
                }
                params.put("lng", "" + googleLongitude);
                params.put("lat", "" + googleLatitude);

                new ApiManager("api/register", "post", params, apiCallBack, activity).loadURL();
            } else {
                // An unsuccessful result only shows a toast; no request is sent.
                customSnakeBar.showToast("Failed to signin from Google");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the first falls through to the default back handling.
        // After that time the posted Runnable clears the flag, and the next press only shows the
        // toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;

        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
