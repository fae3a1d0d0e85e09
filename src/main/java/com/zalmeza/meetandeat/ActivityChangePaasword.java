/*
 * Lets a signed-in user change their password. The three fields are checked in order, and once the
 * new password matches its confirmation, the current and new passwords are posted with the cached
 * user's id and token. fetchDataCallback shows the server's message and returns to
 * ActivityMoreOptions on success; the back arrow and the system back key lead there too.
 */
package com.zalmeza.meetandeat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmeza.meetandeat.api.ApiManager;
import com.zalmeza.meetandeat.model.UserBean;
import com.zalmeza.meetandeat.util.GloabalView;
import com.zalmeza.meetandeat.util.SharedPrefsHelper;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ActivityChangePaasword extends BaseActivity {

    EditText edt_crntPass, edt_newPass, edt_verPass;

    Button btn_Done;

    View bottom_bar_ActivityChangePaasword;

    TextView txt_Heading;

    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_paasword);

        //Initializing Components
        initComponent();
    }

    private void initComponent() {
        edt_crntPass = findViewById(R.id.edt_crntPass);
        edt_newPass = findViewById(R.id.edt_newPass);
        edt_verPass = findViewById(R.id.edt_verPass);
        btn_Done = findViewById(R.id.btn_Done);
        bottom_bar_ActivityChangePaasword= findViewById(R.id.bottom_bar_ActivityChangePaasword);
        // Attaches the shared bar view with the profile entry marked as selected.
        new GloabalView(activity, bottom_bar_ActivityChangePaasword, GloabalView.SelectedTopBarView.PROFILE);

        txt_Heading = findViewById(R.id.txt_Heading);
        txt_Heading.setText("Change Password");

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityChangePaasword.this.openActivity.open(ActivityMoreOptions.class,true);
            }
        });

        btn_Done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks nest in field order, so only the first problem is reported, both as
                // an error on that field and as a toast.
                if (!edt_crntPass.getText().toString().isEmpty()) {
                    if (!edt_newPass.getText().toString().isEmpty()) {
                        if (!edt_verPass.getText().toString().isEmpty()) {
                            // The comparison is exact, with nothing trimmed: case and spaces
                            // count, so "abc" and "abc " do not match.
                            if (edt_newPass.getText().toString().equals(edt_verPass.getText().toString())) {

                                // The user is read from the cache at click time, so the id and
                                // token match the current session.
                                UserBean userBean = SharedPrefsHelper.getInstance().getUser();
                                RequestParams requestParams = new RequestParams();
                                requestParams.put("password",""+edt_crntPass.getText().toString());
                                requestParams.put("new_password",""+edt_newPass.getText().toString());
                                requestParams.put("user_id",""+userBean.getData().getId());

                                // The token goes in the query string, while both passwords and the
                                // user id go in the post body.
                                new ApiManager("api/reset_password?token="+userBean.getToken(),"post",requestParams,apiCallBack,activity).loadURL();
                            } else {
                                edt_verPass.setError("Password Didn`t match");
                                Toast.makeText(ActivityChangePaasword.this, "Password Didn`t Match", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            edt_verPass.setError("Please Enter Your Password Again");
                            Toast.makeText(ActivityChangePaasword.this, "Please Enter Your Password Again", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        edt_newPass.setError("Please Enter New Password");
                        Toast.makeText(ActivityChangePaasword.this, "Please Enter New Password", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    edt_crntPass.setError("Please Enter Current Password");
                    Toast.makeText(ActivityChangePaasword.this, "Please Enter Current Password", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void fetchDataCallback(String methodType, String url, String response) {
        super.fetchDataCallback(methodType, url, response);
        Log.i("++--++","ActivityChangePaasword Response ==>\n"+response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("msg");

            // On success the toast shows and the screen returns to ActivityMoreOptions; the return
            // keeps the second toast from showing.
            if(status.equalsIgnoreCase("success")){
                Toast.makeText(activity, ""+msg, Toast.LENGTH_SHORT).show();
                openActivity.open(ActivityMoreOptions.class,true);
                return;
            }

            // Any other status shows the server's msg and leaves the fields as entered, so the
            // user can retry.
            Toast.makeText(activity, ""+msg, Toast.LENGTH_SHORT).show();
        }catch (Exception ex){
            // Reached on malformed JSON or a missing status or msg key.
            Toast.makeText(activity, "Something wents wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The arrow's click handler opens ActivityMoreOptions first, and the default back handling
        // then runs as well.
        ivBack.performClick();
        super.onBackPressed();
    }
}
