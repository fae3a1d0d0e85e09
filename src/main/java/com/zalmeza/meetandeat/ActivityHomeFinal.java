/*
 * Shows the signed-in user's name, age, city and profile picture above a horizontal card list of
 * other users fetched from the user_filter endpoint, with a sliding panel for choosing an age
 * range, a distance range and a gender. onCreate loads the stored user and builds the views;
 * persons_Home sends the first page through ApiManager, whose reply reaches fetchDataCallback and
 * is shown by setAdapter. Later pages are fetched straight from the scroll listener with
 * AsyncHttpClient and appended through the adapter, and both paths share the offset and limit
 * fields. Saving the panel stores a FilterBeanForPreference under "person_filter" and reloads the
 * first page. Any user_filter reply can report the user as blocked, which clears stored data and
 * returns to login. onResume asks for the subscription state, whose reply is only logged.
 */
package com.zalmeza.meetandeat;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.zalmeza.meetandeat.adapter.HomeAdapter;
import com.zalmeza.meetandeat.api.ApiManager;
import com.zalmeza.meetandeat.model.FilterBeanForPreference;
import com.zalmeza.meetandeat.model.UserBean;
import com.zalmeza.meetandeat.model.UsersDataByFilter;
import com.zalmeza.meetandeat.util.DATA;
import com.zalmeza.meetandeat.util.GPSTracker;
import com.zalmeza.meetandeat.util.GloabalView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.view.jameson.library.CardScaleHelper;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks only for the save-filters button; all other views get anonymous listeners
 * set up in initComponents.
 */
public class ActivityHomeFinal extends BaseActivity implements View.OnClickListener {
    View bb_ProfilesView;
    CircleImageView ivProfile;
    String imgUrl = "";
    LinearLayout lay_noInternet;
    TextView txt_retry, txt_status;
    UserBean bean;
    GPSTracker gps;
    private RecyclerView mRecyclerView;
    ImageView iv_filter_ccreen;
    TextView txt_noData,txt_home_info,txt_home_name;
    ScrollView lay_filters;
    /**
     * Refreshed on every scroll event from linearLayoutManager: visible child count, adapter item
     * count and first visible position, used together to tell when the last card is on screen.
     */
    int currentItems, totalItems, scrolledOutItem;
    AVLoadingIndicatorView pb_pagination;
    LinearLayoutManager linearLayoutManager;
    HomeAdapter adapter;
    /**
     * Users from the latest first-page reply; setAdapter hands this list to a new HomeAdapter, and
     * persons_Home and fetchDataCallback replace it with a fresh list on a new load.
     */
    ArrayList<UsersDataByFilter> usersDataByFilter = new ArrayList<>();
    private CardScaleHelper mCardScaleHelper = null;

    RelativeLayout home_cardsView;

    Button btnSaveFilters;
    SlidingUpPanelLayout sliding_layout;
    FrameLayout mainPicLay;

    /**
     * Set from the stored filter by persons_Home and retryFilter; while it is null the scroll
     * paging falls back to the user's stored location and the default ranges.
     */
    FilterBeanForPreference filterBean;
    Animation fadeOut;
    Animation fadeIn;

    /**
     * Start as empty strings and are written only by the two range listeners in setFilters;
     * saveFilters stores whatever they hold at that moment.
     */
    String min_age = "", max_age = "", min_radius = "", max_radius = "";
    TextView txtMinKm, txt_ageRange;
    CrystalRangeSeekbar rsb_radius, rsb_age;
    Spinner spIntrestedGender;
    /**
     * Order matters: setFilters selects position 2, which is "Both", as the default gender.
     */
    ArrayList<String> list_gender = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testing_layout);

        // May be null when no user is stored; initComponents checks it before touching any view.
        bean = sharedPrefsHelper.getUser();
        //Getting current location for filters
        gps = new GPSTracker(activity);
        // Only prompts for location here; persons_Home, retryFilter and saveFilters check again
        // before they need it.
        if (!gps.canGetLocation()) {
            gps.enableLocationPopup();
        }

        // Must run after setContentView, since every findViewById in it reads the testing_layout
        // views.
        initComponents();
    }

    private void initComponents() {
        // The whole screen setup needs a stored user; without one the else branch sends the user
        // to login instead.
        if (bean != null) {
            sliding_layout = findViewById(R.id.sliding_layout_ActivityHomeFinal);
            pb_pagination = findViewById(R.id.pb_pagination);
            txt_home_name = findViewById(R.id.txt_home_name);
            txt_home_info = findViewById(R.id.txt_home_info);
            bb_ProfilesView = findViewById(R.id.bb_ProfilesView);
            txt_noData = findViewById(R.id.txt_noData);
            mRecyclerView = findViewById(R.id.recyclerView);
            mainPicLay = findViewById(R.id.mainPicLay);

            lay_noInternet = findViewById(R.id.lay_noInternet);
            txt_retry = findViewById(R.id.txt_retry);
            txt_status = findViewById(R.id.txt_status);

            ivProfile = findViewById(R.id.ivProfile);
            iv_filter_ccreen = findViewById(R.id.iv_filter_ccreen);
            home_cardsView=findViewById(R.id.home_cardsView);
            lay_filters=findViewById(R.id.lay_filters);
            spIntrestedGender=findViewById(R.id.spIntrestedGender);

            fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

            // Plain concatenation, so a missing first or last name is shown as the text "null".
            txt_home_name.setText(bean.getData().getFirstName()+" "+bean.getData().getLastName());
            txt_home_info.setText(bean.getData().getAge()+" | "+bean.getData().getCity());

            //Loading banner for screen
            new GloabalView(activity, bb_ProfilesView, GloabalView.SelectedTopBarView.HOME);
            // Tapping the main picture area opens the user's own profile.
            mainPicLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openActivity.open(ActivityMyProfile.class, true);

                }
            });


            // Paging: when the user scrolls right to the last card, the next page is requested
            // here and appended to the adapter, instead of going through fetchDataCallback.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Set on every scroll state change, including the return to idle; the fetch
                    // below clears it so one scroll gesture starts at most one request.
                    isScrolling = true;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    currentItems = linearLayoutManager.getChildCount();
                    totalItems = linearLayoutManager.getItemCount();
                    scrolledOutItem = linearLayoutManager.findFirstVisibleItemPosition();

                    // Example: 3 cards on screen, first visible at position 17, 20 items loaded
                    // gives 3 + 17 == 20, so a rightward scroll (dx > 0) asks for more.
                    if (isScrolling && (currentItems + scrolledOutItem == totalItems) && dx > 0) {
                        //data fetch

                        if (totalItems == usersDataByFilter.size()) {
                            // Cleared before the request goes out so further onScrolled calls for
                            // the same gesture don't send a second request for the same page.
                            isScrolling = false;
                            RequestParams params = new RequestParams();
                            pb_pagination.setVisibility(View.VISIBLE);
                            // Stored filter values are sent as they were saved; with no filter yet
                            // the else branch uses the user's own location and the defaults used
                            // by persons_Home.
                            if (filterBean != null) {
                                params.put("lat", "" + filterBean.getLat());
                                params.put("lng", "" + filterBean.getLng());
                                params.put("min_age", "" + filterBean.getMin_age());
                                params.put("max_age", "" + filterBean.getMax_age());
                                params.put("min_radius", "" + filterBean.getMin_radius());
                                params.put("max_radius", "" + filterBean.getMax_radius());
                                params.put("user_id", "" + filterBean.getUser_id());
                                // "Both" is sent as no gender parameter at all, so the server is
                                // not narrowed by gender.
                                if (!filterBean.getGender().equalsIgnoreCase("Both")) {
                                    params.put("gender", "" + filterBean.getGender());
                                }

                                // Offset moves forward one page before it is sent. Example with
                                // limit 20: first page at 0, first scroll fetch at 20, next at 40;
                                // onFailure steps it back by 20.
                                offset = offset + limit;
                                params.put("offset", "" + offset);
                                params.put("limit", "" + limit);
                            } else {
                                params.put("lat", "" + bean.getData().getLat());
                                params.put("lng", "" + bean.getData().getLng());
                                // Defaults are ages 18 to 30 and radius 0 to 50, matching the
                                // first-time values the range bars get in setFilters.
                                params.put("min_age", "18");
                                params.put("max_age", "30");
                                params.put("min_radius", "0");
                                params.put("max_radius", "50");
                                params.put("user_id", "" + bean.getData().getId());

                                offset = offset + limit;
                                params.put("offset", "" + offset);
                                params.put("limit", "" + limit);
                            }

                            AsyncHttpClient client = new AsyncHttpClient();
                            // Sends the FCM token stored under "FCM_TOKEN" (empty when none is
                            // saved), the platform, the default time zone ID and a device name
                            // built from the Build fields.
                            client.addHeader("devicetoken", sharedPrefsHelper.get("FCM_TOKEN", ""));
                            String deviceName = Build.DEVICE + "_" + Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.BRAND;
                            client.addHeader("platform", "android");
                            client.addHeader("Time_Zone", TimeZone.getDefault().getID());
                            client.addHeader("Device-Name", deviceName);
                            // Same endpoint and token query that persons_Home uses through
                            // ApiManager, but the reply is handled here, so fetchDataCallback is
                            // not involved in paging.
                            client.post(ApiManager.BASE_URL + "api/user_filter?token=" + bean.getToken(), params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    if (responseBody != null) {
                                        try {
                                            String content = new String(responseBody);

                                            JSONObject mainObject = new JSONObject(content);
                                            String state = mainObject.getString("status");
                                            // The value is discarded, but org.json getString
                                            // throws when the key is missing, so a reply without
                                            // asset_url falls into the catch below.
                                            mainObject.getString("asset_url");
                                            String isBlock = mainObject.getString("is_block");
                                            String isSubscribed = mainObject.getString("is_subscribed");
                                            // The subscription flag from every page reply is
                                            // copied onto the stored user and saved.
                                            bean.getData().setIs_subscribed(isSubscribed);
                                            sharedPrefsHelper.saveUser(bean);
                                            // Any is_block value other than "0" wipes stored data
                                            // and returns to login before the user list is read.
                                            if (!isBlock.equalsIgnoreCase("0")) {
                                                sharedPrefsHelper.clearAllData();
                                                openActivity.open(ActivityLogin.class, true);
                                                Toast.makeText(activity, "Please Login again", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            JSONArray dataArray = mainObject.getJSONArray("data");
                                            // A non-success status or an empty data array appends
                                            // nothing; the spinner is still hidden below and
                                            // offset keeps its advanced value.
                                            if (state.equalsIgnoreCase("success")) {

                                                if (dataArray.length() > 0) {
                                                    ArrayList<UsersDataByFilter> lst_usersDataByFilters = new ArrayList<>();
                                                    Log.i("mainObject", "offset: " + offset + "\tlimit: " + limit + "\n" + mainObject);
                                                    for (int i = 0; i < dataArray.length(); i++) {
                                                        JSONObject jsonObject = dataArray.getJSONObject(i);
                                                        String user_id = jsonObject.getString("id");
                                                        String username = jsonObject.getString("username");
                                                        String profile_status = jsonObject.getString("profile_status");
                                                        String email = jsonObject.getString("email");
                                                        String user_created = jsonObject.getString("user_created");
                                                        String full_name = jsonObject.getString("full_name");
                                                        String phone = jsonObject.getString("phone");
                                                        String city = jsonObject.getString("city");
                                                        String country = jsonObject.getString("country");
                                                        String gender = jsonObject.getString("gender");
                                                        String age = jsonObject.getString("age");
                                                        String is_online = jsonObject.getString("is_online");
                                                        String hobbies = jsonObject.getString("hobbies");

                                                        //Images related bean
                                                        List<String> pics = Arrays.asList((jsonObject.getString("pics").split(",")));
                                                        // pics, is_pro and is_social arrive as
                                                        // comma-separated strings and are split into lists
                                                        // for UsersDataByFilter.
                                                        List<String> is_pro = Arrays.asList((jsonObject.getString("is_pro").split(",")));
                                                        List<String> is_social = Arrays.asList((jsonObject.getString("is_social").split(",")));
                                                        String distance = jsonObject.getString("distance_in_km");

                                                        lst_usersDataByFilters.add(new UsersDataByFilter(
                                                                        user_id
                                                                        , username
                                                                        , profile_status
                                                                        , email
                                                                        , user_created
                                                                        , full_name
                                                                        , phone
                                                                        , city
                                                                        , country
                                                                        , gender
                                                                        , age, is_online, hobbies, pics, is_pro, is_social, distance)
                                                        );
                                                    }
                                                    // New users are handed to the adapter through
                                                    // addPersons, then the list is redrawn.
                                                    adapter.addPersons(lst_usersDataByFilters);
                                                    adapter.notifyDataSetChanged();

                                                }
                                            }

                                            pb_pagination.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            // Any JSON or parsing error hides the spinner and
                                            // shows the exception text in a toast; no offset
                                            // rollback happens here.
                                            e.printStackTrace();
                                            pb_pagination.setVisibility(View.GONE);
                                            Toast.makeText(ActivityHomeFinal.this, "Error" + e, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // The spinner goes and offset steps back, so the next scroll to
                                    // the end asks for this page again.
                                    Log.i("++--++", "\nonFailure= " + error);
                                    pb_pagination.setVisibility(View.GONE);
                                    offset = offset - limit;
                                }
                            });
                        }

                    }
                }

            });
            // Tapping the no-internet view reissues the filter request through retryFilter.
            lay_noInternet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryFilter();
                }
            });
            // A profile status of "0" leaves the status text as the layout has it.
            if (!bean.getData().getProfileStatus().equalsIgnoreCase("0"))
                txt_status.setText("" + bean.getData().getProfileStatus());

            //Setting Profile image

            if (bean != null) {
                // Each image flagged pro overwrites imgUrl, so the last pro image in the list
                // wins. Social images hold a full address; others get the asset URL prepended,
                // e.g. asset URL "A/" and pic "p.jpg" give "A/p.jpg".
                for (int i = 0; i < bean.getImagesData().size(); i++) {
                    if (bean.getImagesData().get(i).getIsSocial().equalsIgnoreCase("1") && bean.getImagesData().get(i).getIsPro().equalsIgnoreCase("1")) {
                        //Social PRO_PIC
                        //Social imgurl
                        imgUrl = bean.getImagesData().get(i).getProfilePics();
                    } else if (bean.getImagesData().get(i).getIsSocial().equalsIgnoreCase("0") && bean.getImagesData().get(i).getIsPro().equalsIgnoreCase("1")) {
                        //Normal PRO_PIC
                        //Non-Social imgurl
                        imgUrl = (bean.getAssetUrl() + bean.getImagesData().get(i).getProfilePics());

                    }
                }

                // The place_holder mipmap is passed as the placeholder image for the profile view.
                DATA.loadImageFromURL(imgUrl, ivProfile, R.mipmap.place_holder);
            } else {
                Toast.makeText(activity, "Something wents wrong", Toast.LENGTH_SHORT).show();
            }

            //setting adapter to recyclerview
            if (home_cardsView.getVisibility() == View.VISIBLE) {
                // The first page is requested only when the cards view starts out visible.
                persons_Home();
            }

            //Setting filter data to spinner etc...
            setFilters();
            // The filter panel starts hidden and without a shadow; it is shown only while the
            // sliding panel is expanded.
            lay_filters.setVisibility(View.GONE);
            sliding_layout.setShadowHeight(0);

            // Panel state changes are only logged; visibility of the filters is handled by the
            // touch and click listeners below.
            sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {
                }

                @Override
                public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    Log.i("-- HomeAdapter", "previousState \t" + previousState);
                    Log.i("-- HomeAdapter", "newState \t" + newState);
                }
            });
            // A finger lift on the expanded panel collapses it and hides the filters 300 ms later,
            // after the collapse has had time to play.
            this.sliding_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lay_filters.setVisibility(View.GONE);
                                }
                            }, 300);
                        }

                    }
                    // Returning true consumes every touch on the sliding layout, not just the ones
                    // that collapse it.
                    return true;
                }
            });

            // The filter icon toggles the panel: expanding shows the filters at once, collapsing
            // hides them after 250 ms.
            iv_filter_ccreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sliding_layout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        lay_filters.setVisibility(View.VISIBLE);
                    } else {
                        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lay_filters.setVisibility(View.GONE);
                            }
                        }, 250);
                    }

                }
            });
        } else {
            // Without a stored user the screen shows an error and moves to login.
            Toast.makeText(gps, "Opps Somthing wents wrong...", Toast.LENGTH_SHORT).show();
            openActivity.open(ActivityLogin.class, true);
        }
    }


    /**
     * Fills the gender spinner, sets the range bars from the saved filter or from defaults, and
     * wires the bars to the min/max fields that saveFilters reads.
     */
    private void setFilters() {

        list_gender = new ArrayList<>();
        list_gender.add("Male");
        list_gender.add("Female");
        list_gender.add("Both");

        ArrayAdapter<String> adapter_gender = new ArrayAdapter<>(activity, R.layout.my_spinner_item, list_gender);
        spIntrestedGender.setAdapter(adapter_gender);

        //Getting current location for filters
        gps = new GPSTracker(this);

        btnSaveFilters = findViewById(R.id.btnSaveFilters);
        btnSaveFilters.setOnClickListener(this);


        rsb_radius = findViewById(R.id.rsb_radius);
        txt_ageRange = findViewById(R.id.txt_ageRange);

        rsb_age = findViewById(R.id.rsb_age);
        //data fetching from current user or saved filters

        txtMinKm = findViewById(R.id.txtMinKm);

        // Saved values are parsed with Float.parseFloat, so a non-numeric stored string throws
        // NumberFormatException here.
        if (sharedPrefsHelper.has("person_filter")) {
            //if filter already saved and avaialble on preference


            FilterBeanForPreference filterBeanForPreference = sharedPrefsHelper.getFilter();
            // Gender is matched case-insensitively; if none matches, the spinner keeps its first
            // item.
            for (int i = 0; i < list_gender.size(); i++) {
                if (list_gender.get(i).equalsIgnoreCase(filterBeanForPreference.getGender())) {
                    spIntrestedGender.setSelection(i);
                    break;
                }
            }
            // apply() is needed after setting the start values for the bar to take them.
            rsb_age.setMinStartValue(Float.parseFloat(filterBeanForPreference.getMin_age()));
            rsb_age.setMaxStartValue(Float.parseFloat(filterBeanForPreference.getMax_age()));
            rsb_age.apply();

            rsb_radius.setMinStartValue(Float.parseFloat(filterBeanForPreference.getMin_radius()));
            rsb_radius.setMaxStartValue(Float.parseFloat(filterBeanForPreference.getMax_radius()));
            rsb_radius.apply();

        } else if (!sharedPrefsHelper.has("person_filter")) {
            //if user is coming here for 1st time
            //adding default filter values


            rsb_age.setMinStartValue(Float.parseFloat("18"));
            rsb_age.setMaxStartValue(Float.parseFloat("30"));
            rsb_age.apply();

            rsb_radius.setMinStartValue(Float.parseFloat("0"));
            rsb_radius.setMaxStartValue(Float.parseFloat("50"));
            rsb_radius.apply();

            // Position 2 in list_gender is "Both".
            spIntrestedGender.setSelection(2);

        }

        // Each change rewrites the label and the string fields, e.g. min 20 and max 35 give "20 -
        // 35 years", min_age "20" and max_age "35".
        rsb_age.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {

                txt_ageRange.setText(minValue + " - " + maxValue + " years");
                min_age = String.valueOf(minValue);
                max_age = String.valueOf(maxValue);
            }
        });
        rsb_radius.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {

                // Label reads Miles while the values go to the min_radius and max_radius fields.
                txtMinKm.setText(minValue + " - " + maxValue + " Miles");
                min_radius = String.valueOf(minValue);
                max_radius = String.valueOf(maxValue);

            }
        });
    }


    @Override
    public void onClick(View view) {
        // The save button stores the filters, closes the panel, hides the filters after 250 ms and
        // reloads the first page.
        if (view == btnSaveFilters) {
            saveFilters();
            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lay_filters.setVisibility(View.GONE);
                }
            }, 250);
            // Runs even when saveFilters could not save for lack of a location, in which case the
            // previously stored filter or the defaults are used.
            persons_Home();
        }

    }


    /**
     * Saves the current ranges and gender with the current GPS position; with no location
     * available it only prompts and stores nothing.
     */
    private void saveFilters() {
        gps = new GPSTracker(this);
        if (!gps.canGetLocation()) {
            gps.enableLocationPopup();
        } else {
            // Latitude and longitude come from a fresh GPSTracker and are stored as strings,
            // together with the range strings from the listeners.
            FilterBeanForPreference filterBeanForPreference = new FilterBeanForPreference(gps.getLatitude() + "",
                    gps.getLongitude() + "", min_age, max_age, min_radius, max_radius, bean.getData().getId(), spIntrestedGender.getSelectedItem().toString());
            sharedPrefsHelper.saveFilter(filterBeanForPreference);

            // Success is judged by whether the "person_filter" key exists afterwards, so an
            // earlier saved filter also counts.
            if (sharedPrefsHelper.has("person_filter"))
                Toast.makeText(activity, "Filters values saved", Toast.LENGTH_SHORT).show();
            else if (!sharedPrefsHelper.has("person_filter"))
                Toast.makeText(activity, "Something wents wrong while saving filter", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * limit is the page size. offset is the start of the last page requested by scrolling; a
     * request that fails steps it back.
     */
    int limit = 20, offset = 0;
    /**
     * isScrolling gates the scroll-triggered fetch; isPaginationCalled makes fetchDataCallback
     * append to the list and setAdapter only refresh the existing adapter.
     */
    boolean isScrolling = false, isPaginationCalled = false;

    /**
     * Starts a fresh first-page load, from the stored filter when there is one and from the
     * defaults otherwise; the reply reaches fetchDataCallback through apiCallBack.
     */
    public void persons_Home() {
        // Paging restarts from the first page, so the next scroll fetch asks for offset 20 with
        // the default limit.
        offset = 0;

        // A previous result is dropped and the adapter notified before the new request is sent.
        if (usersDataByFilter.size() > 0 && adapter != null) {
            usersDataByFilter = new ArrayList<>();
            adapter.notifyDataSetChanged();
        } else {
            Log.i("++--++", "Adapter " + adapter + "\t" + usersDataByFilter.size());
        }
        if (sharedPrefsHelper.has("person_filter")) {
            //if filter already saved and avaialble on preference
            filterBean = sharedPrefsHelper.getFilter();

            if (filterBean != null) {
                RequestParams params = new RequestParams();
                params.put("lat", "" + filterBean.getLat());
                params.put("lng", "" + filterBean.getLng());
                params.put("min_age", "" + filterBean.getMin_age());
                params.put("max_age", "" + filterBean.getMax_age());
                params.put("min_radius", "" + filterBean.getMin_radius());
                params.put("max_radius", "" + filterBean.getMax_radius());
                params.put("user_id", "" + filterBean.getUser_id());
                params.put("offset", "" + 0);
                params.put("limit", "" + limit);
                // "Both" leaves out the gender parameter, as in the scroll paging.
                if (!filterBean.getGender().equalsIgnoreCase("Both")) {
                    params.put("gender", "" + filterBean.getGender());
                }

                // The reply arrives in fetchDataCallback through apiCallBack.
                new ApiManager("api/user_filter?token=" + bean.getToken(), "post", params, apiCallBack, activity).loadURL();
            }

        } else {
            RequestParams params = new RequestParams();
            // Only prompts for location; the request still uses the location stored on the user
            // profile.
            if (!gps.canGetLocation()) {
                gps.enableLocationPopup();
            }
            params.put("lat", "" + bean.getData().getLat());
            params.put("lng", "" + bean.getData().getLng());
            params.put("min_age", "18");
            params.put("max_age", "30");
            params.put("min_radius", "0");
            params.put("max_radius", "50");
            params.put("user_id", "" + bean.getData().getId());
            params.put("offset", "" + 0);
            params.put("limit", "" + limit);

            new ApiManager("api/user_filter?token=" + bean.getToken(), "post", params, apiCallBack, activity).loadURL();
        }
    }

    @Override
    public void fetchDataCallback(String methodType, String url, String response) {
        super.fetchDataCallback(methodType, url, response);
        // Subscription check replies from onResume are only logged; every other reply is treated
        // as a user_filter result.
        if (url.equalsIgnoreCase("api/check_subscribtion?token=" + bean.getToken())) {
            Log.i("++--++", "CHECK_SUBSCRIPTION content\n" + response);

        } else {
            try {
                JSONObject mainObject = new JSONObject(response);
                String state = mainObject.getString("status");
                mainObject.getString("asset_url");
                String isBlock = mainObject.getString("is_block");
                String isSubscribed = mainObject.getString("is_subscribed");
                bean.getData().setIs_subscribed(isSubscribed);
                Log.i("++--++", "is_subscribed " + isSubscribed);
                sharedPrefsHelper.saveUser(bean);

                // Same block handling as in paging: any value other than "0" clears stored data
                // and returns to login.
                if (!isBlock.equalsIgnoreCase("0")) {
                    sharedPrefsHelper.clearAllData();
                    openActivity.open(ActivityLogin.class, true);
                    Toast.makeText(activity, "Please Login again", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONArray dataArray = mainObject.getJSONArray("data");
                // Only a success status with at least one user shows the list; otherwise the
                // branches below choose between hiding the paging spinner and the no-data text.
                if (state.equalsIgnoreCase("success") && dataArray.length() > 0) {
                    txt_noData.setVisibility(View.GONE);
                    lay_noInternet.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);

                    // A fresh load starts a new list; with isPaginationCalled set, users are
                    // appended to the current one.
                    if (!isPaginationCalled)
                        usersDataByFilter = new ArrayList<>();

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);
                        String user_id = jsonObject.getString("id");
                        String username = jsonObject.getString("username");
                        String profile_status = jsonObject.getString("profile_status");
                        String email = jsonObject.getString("email");
                        String user_created = jsonObject.getString("user_created");
                        String full_name = jsonObject.getString("full_name");
                        String phone = jsonObject.getString("phone");
                        String city = jsonObject.getString("city");
                        String country = jsonObject.getString("country");
                        String gender = jsonObject.getString("gender");
                        String age = jsonObject.getString("age");
                        String is_online = jsonObject.getString("is_online");
                        String hobbies = jsonObject.getString("hobbies");

                        //Images related bean
                        List<String> pics = Arrays.asList((jsonObject.getString("pics").split(",")));
                        List<String> is_pro = Arrays.asList((jsonObject.getString("is_pro").split(",")));
                        List<String> is_social = Arrays.asList((jsonObject.getString("is_social").split(",")));
                        String distance = jsonObject.getString("distance_in_km");

                        usersDataByFilter.add(new UsersDataByFilter(
                                        user_id
                                        , username
                                        , profile_status
                                        , email
                                        , user_created
                                        , full_name
                                        , phone
                                        , city
                                        , country
                                        , gender
                                        , age, is_online, hobbies, pics, is_pro, is_social, distance)
                        );
                    }
                    // setAdapter either refreshes the existing adapter or builds a new one around
                    // usersDataByFilter.
                    setAdapter();

                } else if (isPaginationCalled) {
                    // An empty page while paging only hides the spinner and keeps the users
                    // already shown.
                    pb_pagination.setVisibility(View.GONE);
                } else {
                    // An empty first page shows the no-data text in place of the list.
                    txt_noData.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    lay_noInternet.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A reply that can't be read shows the same view as one that never came.
                setNoInternetMessage();
            }
        }


    }

    /**
     * With isPaginationCalled set, only redraws the existing adapter and clears the flag;
     * otherwise builds a new adapter.
     */
    private void setAdapter() {
        if (isPaginationCalled) {
            adapter.notifyDataSetChanged();
            isPaginationCalled = false;
            pb_pagination.setVisibility(View.GONE);
        } else {
            // A new horizontal layout manager on each fresh load; the scroll listener reads its
            // counts, so it must be replaced together with the adapter.
            linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            adapter = new HomeAdapter(activity, usersDataByFilter, bean.getAssetUrl());
            mRecyclerView.setAdapter(adapter);
            // Setup the CardScaleHelper with mRecyclerView
            mCardScaleHelper = new CardScaleHelper();
            // The card scaling starts from the first card.
            mCardScaleHelper.setCurrentItemPos(0);
            mCardScaleHelper.attachToRecyclerView(mRecyclerView);


        }
    }

    /**
     * Shows the retry view and hides both the list and the no-data text; the tap on it calls
     * retryFilter.
     */
    public void setNoInternetMessage() {
        txt_noData.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        lay_noInternet.setVisibility(View.VISIBLE);

    }

    /**
     * Resends the first-page request after a failure; unlike persons_Home it sends no offset or
     * limit.
     */
    private void retryFilter() {
        if (sharedPrefsHelper.has("person_filter")) {
            //if filter already saved and avaialble on preference
            filterBean = sharedPrefsHelper.getFilter();

            if (filterBean != null) {
                RequestParams params = new RequestParams();
                params.put("lat", "" + filterBean.getLat());
                params.put("lng", "" + filterBean.getLng());
                params.put("min_age", "" + filterBean.getMin_age());
                params.put("max_age", "" + filterBean.getMax_age());
                params.put("min_radius", "" + filterBean.getMin_radius());
                params.put("max_radius", "" + filterBean.getMax_radius());
                params.put("user_id", "" + filterBean.getUser_id());
                if (!filterBean.getGender().equalsIgnoreCase("Both")) {
                    params.put("gender", "" + filterBean.getGender());
                }
                new ApiManager("api/user_filter?token=" + bean.getToken(), "post", params, apiCallBack, activity).loadURL();
            }
        }
        else {
            RequestParams params = new RequestParams();
            if (!gps.canGetLocation()) {
                gps.enableLocationPopup();
            }
            params.put("lat", "" + bean.getData().getLat());
            params.put("lng", "" + bean.getData().getLng());
            params.put("min_age", "18");
            params.put("max_age", "30");
            params.put("min_radius", "0");
            // Without a saved filter the upper radius comes from the value stored under
            // "FILTER_FROM_ADMIN", not from the default 50.
            params.put("max_radius", "" + sharedPrefsHelper.get("FILTER_FROM_ADMIN").toString());
            params.put("user_id", "" + bean.getData().getId());
            new ApiManager("api/user_filter?token=" + bean.getToken(), "post", params, apiCallBack, activity).loadURL();
        }
    }

    /**
     * Set by the first back press and cleared 2 seconds later; a second press within that window
     * leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // An open filter panel is closed by back first, with the filters hidden after 250 ms, and
        // the screen is not left.
        if (sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lay_filters.setVisibility(View.GONE);
                }
            }, 250);
            return;
        } else if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        // Example: back at 0 s shows the toast, back at 1.5 s exits, while back at 2.5 s only
        // shows the toast again because the flag was reset at 2 s.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);


    }

    /**
     * Each resume asks for the subscription state of the user; the reply only reaches the log in
     * fetchDataCallback.
     */
    @Override
    protected void onResume() {
        RequestParams params = new RequestParams();
        params.put("user_id", "" + bean.getData().getId());
        ApiManager apiManager = new ApiManager("api/check_subscribtion?token=" + bean.getToken(), "post", params, apiCallBack, activity);
        // The static ApiManager.shouldShowPD is set to false before loadURL for this request.
        ApiManager.shouldShowPD = false;
        apiManager.loadURL();

        super.onResume();
    }
}
