package com.evnolia.ringtone22;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.evnolia.utils.ApiHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The settings screen: the dark theme switch, kept in the preference ApiHelper.isDarkMode() reads.
 */
public class SettingActivity extends AppCompatActivity {

    Toolbar toolbar;
    SwitchCompat darkModeSwitch;
    ApiHelper helper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        helper = new ApiHelper(this);
        helper.setStatusColor(getWindow());

        toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.account_settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        darkModeSwitch = findViewById(R.id.switch_dark_mode);
        // Set before the listener is attached, so showing the stored value writes nothing.
        darkModeSwitch.setChecked(helper.isDarkMode());
        darkModeSwitch.setOnCheckedChangeListener((button, checked) ->
                getSharedPreferences(ApiHelper.PREFS, MODE_PRIVATE).edit().putBoolean(ApiHelper.DARK_MODE, checked).apply());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
