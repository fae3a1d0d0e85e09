/*
 * Keeps no state of its own: each tab's click listener captures the activity and the target screen
 * class, so the bar works as long as it has the three tab ids.
 */
package com.zalmeza.meetandeat.util;

import android.app.Activity;
import android.view.View;

import com.zalmeza.meetandeat.ActivityHomeFinal;
import com.zalmeza.meetandeat.ActivityInbox;
import com.zalmeza.meetandeat.ActivityMyProfile;
import com.zalmeza.meetandeat.R;

/**
 * Drives the tab bar included in a screen: marks the selected tab, and each tab opens its
 * screen in place of this one.
 */
public class GloabalView {
    public enum SelectedTopBarView {HOME, PROFILE}

    public GloabalView(final Activity activity, View bar, SelectedTopBarView selected) {
        int[] tabs = {R.id.tab_home, R.id.tab_inbox, R.id.tab_profile};
        final Class<?>[] screens = {ActivityHomeFinal.class, ActivityInbox.class, ActivityMyProfile.class};
        // The tabs and screens arrays are parallel, so index i of each belongs to the same tab and
        // both must change together.
        for (int i = 0; i < tabs.length; i++) {
            final Class<?> screen = screens[i];
            View tab = bar.findViewById(tabs[i]);
            // HOME marks index 0 and PROFILE index 2; the inbox tab at index 1 is never marked,
            // and a null selection marks no tab.
            tab.setSelected((selected == SelectedTopBarView.HOME && i == 0) || (selected == SelectedTopBarView.PROFILE && i == 2));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the tab of the screen already shown does nothing, so that screen
                    // is not restarted; any other tab starts its screen and finishes this one.
                    if (!screen.isInstance(activity)) {
                        new OpenActivity(activity).open(screen, true);
                    }
                }
            });
        }
    }
}
