/*
 * onCreate shows the spinner and, when a network is available, runs ProfileTask with a "profile"
 * request for AppState.user's id. The task parses the reply's "user" object in read. In
 * onPostExecute it hides the spinner and either fills the three text views or reports the server's
 * answer. Offline, only a toast appears and the fields stay empty.
 */
package com.evnolia.ringtone22;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.models.User;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ApiTask;
import com.evnolia.utils.AppState;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.json.JSONObject;

/**
 * The signed-in user's name, email and phone, as the server has them.
 */
public class ProfileActivity extends ToolbarActivity {

    CircularProgressBar progressBar;
    TextView nameText, emailText, phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setUpToolbar(R.id.toolbar_profile, R.string.account_profile);

        progressBar = findViewById(R.id.pb_profile);
        nameText = findViewById(R.id.tv_profile_name);
        emailText = findViewById(R.id.tv_profile_email);
        phoneText = findViewById(R.id.tv_profile_phone);

        // Without a network no request is made, so the spinner stays hidden and the fields keep
        // their layout defaults.
        if (helper.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            // Only the method name and the user's id are filled in; the other positions of
            // buildRequest are left empty or null.
            ProfileTask profileTask = new ProfileTask(helper.buildRequest("profile", 0, "", "", "", "", "", "", "", "", "", "", "",
                    "", "", AppState.user.getId(), "", null));
            profileTask.execute();
        } else {
            Toast.makeText(this, R.string.err_internet_not_conn, Toast.LENGTH_SHORT).show();
        }
    }

    class ProfileTask extends ApiTask {

        private User user;

        ProfileTask(okhttp3.Request request) {
            // The start hook does nothing, because the spinner was already shown before execute.
            super(request, () -> { });
        }

        @Override
        protected void read(JSONObject reply) {
            // A reply without a "user" object leaves user null, which the success branch below
            // checks.
            JSONObject object = reply.optJSONObject("user");
            if (object != null) {
                user = ApiHelper.toUser(object);
            }
        }

        @Override
        protected void onPostExecute(String status) {
            // The reply can arrive after the screen closed; its views and dialogs must not be
            // touched then.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // A status other than "1" counts as a failed request, before the server's code is
            // looked at.
            if (!status.equals("1")) {
                Toast.makeText(ProfileActivity.this, R.string.err_server, Toast.LENGTH_SHORT).show();
            } else if (code.equals("1") && user != null) {
                nameText.setText(user.getName());
                emailText.setText(user.getEmail());
                phoneText.setText(user.getPhone());
            } else if (code.equals("-2")) {
                helper.showMessageDialog(message);
            } else {
                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
            }
        }
    }
}
