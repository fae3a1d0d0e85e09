/*
 * Account options screen whose change-password button opens ActivityChangePaasword through the
 * shared openActivity helper. It passes true, where ActivityMyProfile's call to the same helper
 * passes false.
 */
package com.zalmeza.meetandeat;

import android.os.Bundle;
import android.view.View;

/**
 * Account options; ActivityChangePaasword returns here.
 */
public class ActivityMoreOptions extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_options);
        findViewById(R.id.btn_changePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity.open(ActivityChangePaasword.class, true);
            }
        });
    }
}
