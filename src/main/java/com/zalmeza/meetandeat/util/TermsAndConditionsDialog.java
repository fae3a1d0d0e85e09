/*
 * Keeps the details screen it was built with, so the accept button can call back into that screen.
 */
package com.zalmeza.meetandeat.util;

import android.app.Dialog;
import android.view.View;

import com.zalmeza.meetandeat.ActivityAddDetails;
import com.zalmeza.meetandeat.R;

/**
 * The terms, shown before the details are sent: Accept sends them, Cancel only closes.
 */
public class TermsAndConditionsDialog extends Dialog {

    public TermsAndConditionsDialog(final ActivityAddDetails activity) {
        super(activity);
        setContentView(R.layout.dialog_terms);
        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before sendData runs, so it is already gone whatever
                // sendData does next.
                dismiss();
                activity.sendData();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
