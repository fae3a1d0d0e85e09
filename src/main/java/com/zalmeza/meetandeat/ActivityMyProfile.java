/*
 * Own-profile screen that sets up the bottom bar with the PROFILE tab selected and opens
 * ActivityMoreOptions from its more-options button.
 */
package com.zalmeza.meetandeat;

import android.os.Bundle;
import android.view.View;

import com.zalmeza.meetandeat.util.GloabalView;

/**
 * The user's own profile tab, with the way to more options.
 */
public class ActivityMyProfile extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // The inbox screen passes null here instead of a selected tab value.
        new GloabalView(activity, findViewById(R.id.bb_MyProfile), GloabalView.SelectedTopBarView.PROFILE);
        findViewById(R.id.btn_moreOptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity.open(ActivityMoreOptions.class, false);
            }
        });
    }
}
