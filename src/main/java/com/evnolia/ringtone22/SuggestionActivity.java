package com.evnolia.ringtone22;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evnolia.utils.ApiTask;
import com.evnolia.utils.AppState;

import org.json.JSONObject;

/**
 * Sends the user's text to the server as a suggestion. Subclasses send the same form as another
 * call by overriding method(), itemId() and titleRes() (see ReportActivity).
 */
public class SuggestionActivity extends ToolbarActivity {

    EditText messageText;
    Button sendButton;

    /** The server call the form is sent as. */
    protected String method() {
        return "suggestion";
    }

    /** The item_id field of the call, "" when it is about no item. */
    protected String itemId() {
        return "";
    }

    /** The toolbar title. */
    protected int titleRes() {
        return R.string.account_suggestion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        setUpToolbar(R.id.toolbar_suggestion, titleRes());

        messageText = findViewById(R.id.et_message);
        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(view -> send());
    }

    private void send() {
        String text = messageText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.account_err_empty_message, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!helper.isNetworkAvailable()) {
            Toast.makeText(this, R.string.err_internet_not_conn, Toast.LENGTH_SHORT).show();
            return;
        }
        // One send at a time; the button comes back when the reply did not close the screen.
        sendButton.setEnabled(false);
        SendTask sendTask = new SendTask(helper.buildRequest(method(), 0, "", itemId(), "", "", "", "", "", "", "", "", text,
                "", "", AppState.user.getId(), "", null));
        sendTask.execute();
    }

    class SendTask extends ApiTask {

        SendTask(okhttp3.Request request) {
            super(request, () -> { });
        }

        @Override
        protected void read(JSONObject reply) {
        }

        @Override
        protected void onPostExecute(String status) {
            // The screen was closed while the call ran: nothing left to show the reply on.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            sendButton.setEnabled(true);
            if (!status.equals("1")) {
                Toast.makeText(SuggestionActivity.this, R.string.err_server, Toast.LENGTH_SHORT).show();
            } else if (code.equals("1")) {
                Toast.makeText(SuggestionActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            } else if (code.equals("-2")) {
                helper.showMessageDialog(message);
            } else {
                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
            }
        }
    }
}
