/*
 * Drives the home screen through Robolectric against the test API server held in the inherited
 * server field. Tests seed or edit that server's users, sign in through login, open
 * ActivityHomeFinal, and then check its views, the stored preferences, toasts and started
 * activities. The static helpers home, cards and card reach the loaded list of person cards by
 * waiting until the adapter holds the expected count. locateAt feeds a GPS fix through
 * Robolectric's location shadow, and drag and settle play a finger and the device's frames. Some
 * tests point ApiManager.BASE_URL elsewhere to cut the server off, then point it back before the
 * next request.
 */
package com.zalmeza.meetandeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.ApiServer;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zalmeza.meetandeat.adapter.HomeAdapter;
import com.zalmeza.meetandeat.api.ApiManager;
import com.zalmeza.meetandeat.model.FilterBeanForPreference;
import com.zalmeza.meetandeat.util.Constants;
import com.zalmeza.meetandeat.util.SharedPrefsHelper;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends BaseAppTest {

    /**
     * Signs in as the given user, naming ActivityHomeFinal as the screen the sign-in should reach,
     * and opens that screen with what login returns.
     */
    static ActivityHomeFinal home(String email, String password) {
        return open(ActivityHomeFinal.class, login(email, password, ActivityHomeFinal.class));
    }

    /**
     * Waits until the adapter is set, holds exactly count items and has at least one laid-out
     * child. Any other count keeps it waiting, so callers pass the size the server's answer gives,
     * such as 4 for the seeded users or 20 for a first page.
     */
    static RecyclerView cards(ActivityHomeFinal home, int count) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    /**
     * Looks only at children attached to the list right now and matches the whole name text, so a
     * card scrolled out of view gives null even while the adapter still holds its person.
     */
    static View card(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (((TextView) card.findViewById(R.id.txt_pName)).getText().toString().equals(name)) {
                return card;
            }
        }
        return null;
    }

    /** The device's location, as the location service reports it. */
    static void locateAt(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        // Granting the permission here lets a test call this after the screen opened, to play the
        // user allowing location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix goes through the shadow as a GPS reading, so code asking the location service
        // gets these coordinates.
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void nearbyUsersLoadAsCardsWithTheUsersProfile() {
        // An empty status on user 4 gives the list a card with no status line, which the rebinding
        // below expects at position 1.
        server.users.get("4").profile_status = "";
        ActivityHomeFinal home = home("ana@example.com", "secret1");
        RecyclerView list = cards(home, 4);
        assertEquals("Ana Lopez", text(home, R.id.txt_home_name));
        assertEquals("25 | Madrid", text(home, R.id.txt_home_info));
        assertEquals("Always up for tapas", text(home, R.id.txt_status));
        View bruno = card(list, "Bruno Diaz");
        assertEquals("28 years | Madrid, Spain | 1 Photo", ((TextView) bruno.findViewById(R.id.txt_basicInfo)).getText().toString());
        // Pictures arrive after the list, so the test waits for each drawable to become a
        // BitmapDrawable rather than checking it at once.
        waitFor(() -> ((ImageView) bruno.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        waitFor(() -> ((ImageView) home.findViewById(R.id.ivProfile)).getDrawable() instanceof BitmapDrawable);

        // A card of someone with no status hides the line, keeping its space; the same card
        // reused for someone with a status shows it again.
        HomeAdapter adapter = (HomeAdapter) list.getAdapter();
        // A fresh holder bound first to position 1 and then to 0 plays a recycled row without any
        // scrolling.
        HomeAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.INVISIBLE, holder.txt_status.getVisibility());
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.txt_status.getVisibility());
        assertEquals("Coffee first", holder.txt_status.getText().toString());
    }

    @Test
    public void noDataShowsWhenNobodyMatchesTheSavedFilter() {
        login("ana@example.com", "secret1", ActivityHomeFinal.class);
        // The filter is stored after sign-in and before the screen opens, so the first search uses
        // it; the test expects no user to fit ages 30 to 35 with gender Male.
        SharedPrefsHelper.getInstance().saveFilter(new FilterBeanForPreference("40.4168", "-3.7038", "30", "35", "0", "50", "1", "Male"));
        ActivityHomeFinal home = open(ActivityHomeFinal.class);
        waitFor(() -> shown(home, R.id.txt_noData));
        assertFalse(shown(home, R.id.recyclerView));
    }

    @Test
    public void scrollingToTheLastCardLoadsTheNextPage() throws Exception {
        // With the 4 users the list already shows, these 22 make 26 matches at one spot: a first
        // page of 20 and a second of 6, the counts waited for below.
        for (int i = 0; i < 22; i++) {
            ApiServer.User user = new ApiServer.User();
            user.id = "p" + i;
            user.email = user.id + "@example.com";
            user.first_name = "Pat" + i;
            user.gender = "Male";
            user.age = "26";
            user.lat = "40.41";
            user.lng = "-3.70";
            server.users.put(user.id, user);
        }
        // The position is set before the screen opens, so its first search starts from here.
        locateAt(40.4168, -3.7038);
        ActivityHomeFinal home = home("ana@example.com", "secret1");
        RecyclerView list = cards(home, 20);

        // The next page never arrives: the spinner goes, and scrolling back asks for it again.
        ServerSocket silent = new ServerSocket(0);
        ApiManager.BASE_URL = "http://localhost:" + silent.getLocalPort() + "/admin/";
        list.smoothScrollToPosition(19);
        waitFor(() -> shown(home, R.id.pb_pagination));
        silent.close();
        waitFor(() -> !shown(home, R.id.pb_pagination));
        ApiManager.BASE_URL = server.base();
        list.scrollToPosition(0);
        // Waiting until Pat15's card is detached proves the list really moved back up, so the next
        // scroll to 19 reaches the last card anew and asks for the page again.
        waitFor(() -> card(list, "Pat15") == null);
        list.smoothScrollToPosition(19);
        // 26 is the first page of 20 plus the 6 the second page brings.
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        list.smoothScrollToPosition(25);
        // Pat21, the last added user, can only appear once the second page is shown.
        waitFor(() -> card(list, "Pat21") != null);

        // Saving the filter reloads the first page; the next page follows it again.
        home.findViewById(R.id.btnSaveFilters).performClick();
        // cards waits for exactly 20, so the 26 items from before must be replaced, not kept.
        RecyclerView reloaded = cards(home, 20);
        reloaded.smoothScrollToPosition(19);
        waitFor(() -> reloaded.getAdapter().getItemCount() == 26);
    }

    /**
     * Maps each value to x as the seekbar stub's toX does: the thumb radius r is a quarter of the
     * height and the track runs from r to width - r. On a 400 by 40 px bar, 25 on the 18 to 80
     * scale lands at 10 + 7/62 × 380 ≈ 52.9. DOWN at from picks the nearer thumb, then MOVE and UP
     * at to carry it there.
     */
    static void drag(CrystalRangeSeekbar bar, int from, int to, float min, float max) {
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            float r = bar.getHeight() / 4f;
            float x = r + (step[1] - min) / (max - min) * (bar.getWidth() - 2 * r);
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], x, bar.getHeight() / 2f, 0));
        }
    }

    /** Runs the panel's slide as the device's frames would. */
    static void settle(SlidingUpPanelLayout panel) {
        // Fifty steps of 20 ms give the slide one second of looper time, and computeScroll after
        // each step moves the panel's animation on as a drawn frame would.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            panel.computeScroll();
        }
    }

    @Test
    public void theFilterPanelSavesGenderAgeAndRadiusAndReloads() {
        locateAt(40.4168, -3.7038);
        ActivityHomeFinal home = home("ana@example.com", "secret1");
        cards(home, 4);
        SlidingUpPanelLayout panel = home.findViewById(R.id.sliding_layout_ActivityHomeFinal);
        // The filter icon toggles the panel; the panel is collapsed here, so this click opens it.
        home.findViewById(R.id.iv_filter_ccreen).performClick();
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertTrue(shown(home, R.id.lay_filters));

        ((Spinner) home.findViewById(R.id.spIntrestedGender)).setSelection(0);
        // The age drag starts on the lower thumb at 18 and the radius drag on the upper thumb at
        // 50, as the labels that follow show: 25 - 30 and 0 - 5.
        drag(home.findViewById(R.id.rsb_age), 18, 25, 18, 80);
        drag(home.findViewById(R.id.rsb_radius), 50, 5, 0, 500);
        assertEquals("25 - 30 years", text(home, R.id.txt_ageRange));
        assertEquals("0 - 5 Miles", text(home, R.id.txtMinKm));
        home.findViewById(R.id.btnSaveFilters).performClick();
        settle(panel);

        FilterBeanForPreference filter = SharedPrefsHelper.getInstance().getFilter();
        // Joining the fields lets one assertion show them all; the latitude is the one locateAt
        // gave.
        assertEquals("Male 25 30 0 5 40.4168", filter.getGender() + " " + filter.getMin_age() + " " + filter.getMax_age() + " "
                + filter.getMin_radius() + " " + filter.getMax_radius() + " " + filter.getLat());
        // Only one person fits Male, ages 25 to 30 and 5 miles, and it must be Bruno.
        RecyclerView list = cards(home, 1);
        waitFor(() -> card(list, "Bruno Diaz") != null);

        // Back with the panel open only closes it.
        home.findViewById(R.id.iv_filter_ccreen).performClick();
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        home.onBackPressed();
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        // With the panel closed, the first Back only warns with a toast and the second one
        // finishes.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutTheLocationPermissionHomeAsksForItAndOnceGrantedTheFilterSaves() {
        login("ana@example.com", "secret1", ActivityHomeFinal.class);
        // Denying before the screen opens makes its start ask for the permission, which the next
        // assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityHomeFinal home = open(ActivityHomeFinal.class);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Without the permission, saving writes nothing under person_filter.
        home.findViewById(R.id.btnSaveFilters).performClick();
        assertFalse(SharedPrefsHelper.getInstance().has("person_filter"));

        // The user grants it; location is on.
        locateAt(40.4168, -3.7038);
        home.findViewById(R.id.btnSaveFilters).performClick();
        assertEquals("40.4168", SharedPrefsHelper.getInstance().getFilter().getLat());
    }

    @Test
    public void withTheServerDownTheNoConnectionViewShowsAndTappingItRetries() {
        login("ana@example.com", "secret1", ActivityHomeFinal.class);
        SharedPrefsHelper.getInstance().saveFilter(new FilterBeanForPreference("40.4168", "-3.7038", "18", "30", "0", "50", "1", "Both"));
        String up = ApiManager.BASE_URL;
        // Nothing listens on port 1, so the request fails at connect; the working address is kept
        // in up to put back.
        ApiManager.BASE_URL = "http://localhost:1/admin/";
        ActivityHomeFinal home = open(ActivityHomeFinal.class);
        waitFor(() -> shown(home, R.id.lay_noInternet));
        assertFalse(shown(home, R.id.recyclerView));

        ApiManager.BASE_URL = up;
        // With the address restored, tapping the no-connection view requests the list again.
        home.findViewById(R.id.lay_noInternet).performClick();
        cards(home, 4);
        assertTrue(shown(home, R.id.recyclerView));
        assertFalse(shown(home, R.id.lay_noInternet));
    }

    @Test
    public void aUserBlockedByTheAdminIsLoggedOut() {
        // The test relies on the server's data for felix: his sign-in still reaches home, and home
        // then clears the stored user and returns to login.
        ActivityHomeFinal home = home("felix@example.com", "secret6");
        waitForStart(home, ActivityLogin.class);
        assertNull(SharedPrefsHelper.getInstance().getUser());
        assertEquals("Please Login again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardOpensTheProfileDialogAndItsMessageButtonOpensTheChat() {
        // A second picture for Bruno (user 2) gives the dialog somewhere to step to. At the first
        // picture only next shows; on the last, next hides and back shows.
        ApiServer.Image second = new ApiServer.Image();
        second.id = "900";
        second.pic = "user1.png";
        second.is_pro = "0";
        second.is_social = "0";
        server.users.get("2").images.add(second);
        ActivityHomeFinal home = home("ana@example.com", "secret1");
        View bruno = card(cards(home, 4), "Bruno Diaz");
        bruno.findViewById(R.id.viewimage).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bruno Diaz", ((TextView) dialog.findViewById(R.id.txt_pNamePV)).getText().toString());
        assertEquals("Coffee first", ((TextView) dialog.findViewById(R.id.txt_statusPV)).getText().toString());
        assertEquals(2, ((android.view.ViewGroup) dialog.findViewById(R.id.flowBusiness)).getChildCount());
        assertEquals(View.GONE, dialog.findViewById(R.id.backPV).getVisibility());
        dialog.findViewById(R.id.nxtPV).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.backPV).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.nxtPV).getVisibility());

        dialog.findViewById(R.id.imgMsgPV).performClick();
        // Messaging from the dialog passes FROM_HOME and leaves the home screen running, while the
        // card's message icon below also finishes it.
        assertEquals(Constants.FROM_HOME, waitForStart(home, ActivityChat.class).getStringExtra(Constants.FROM_COMING));
        assertEquals("2", HomeAdapter.personBean.getId());
        assertFalse(home.isFinishing());

        bruno.findViewById(R.id.iv_msg).performClick();
        waitForStart(home, ActivityChat.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theOwnPictureOpensMyProfileAndTheBarsTabsOpenTheirScreens() {
        ActivityHomeFinal home = home("ana@example.com", "secret1");
        cards(home, 4);
        // Home is the selected tab already, so tapping it starts nothing.
        assertTrue(home.findViewById(R.id.tab_home).isSelected());
        home.findViewById(R.id.tab_home).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.mainPicLay).performClick();
        waitForStart(home, ActivityMyProfile.class);
        home.findViewById(R.id.tab_inbox).performClick();
        waitForStart(home, ActivityInbox.class);
        home.findViewById(R.id.tab_profile).performClick();
        waitForStart(home, ActivityMyProfile.class);
    }
}
