/*
 * Sends a report about one person when the button is pressed, and closes once the server accepts
 * it. The click builds the request from the stored user, the intent's id and the typed reason.
 * fetchDataCallback shows the server's msg and finishes only on a "success" status, so the form
 * stays open for another try otherwise.
 */
package com.zalmeza.meetandeat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalmeza.meetandeat.api.ApiManager;
import com.zalmeza.meetandeat.model.UserBean;
import com.zalmeza.meetandeat.util.Constants;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Reports the person whose id comes under Constants.TO_BLOCK_PERSON, with a reason.
 */
public class ActivityReport extends BaseActivity {
    EditText edt_reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        edt_reason = findViewById(R.id.edt_reason);
        findViewById(R.id.btn_sendReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read at click time, so the latest stored token is used.
                UserBean bean = sharedPrefsHelper.getUser();
                RequestParams params = new RequestParams();
                params.put("user_id", "" + bean.getData().getId());
                // The "" + prefix turns a missing extra into the text "null" rather than a null
                // parameter.
                params.put("reported_user_id", "" + getIntent().getStringExtra(Constants.TO_BLOCK_PERSON));
                params.put("reason", "" + edt_reason.getText().toString());
                new ApiManager("api/report_user?token=" + bean.getToken(), "post", params, apiCallBack, activity).loadURL();
            }
        });
    }

    @Override
    public void fetchDataCallback(String methodType, String url, String response) {
        super.fetchDataCallback(methodType, url, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            Toast.makeText(activity, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            // The status is compared ignoring case. A reply that does not parse is only logged,
            // with no toast.
            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
