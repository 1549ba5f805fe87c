package com.evnolia.ringtone22;

import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;

import com.evnolia.utils.ApiHelper;

/**
 * The settings screen: the dark theme switch, kept in the preference ApiHelper.isDarkMode() reads.
 */
public class SettingActivity extends ToolbarActivity {

    SwitchCompat darkModeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setUpToolbar(R.id.toolbar_setting, R.string.account_settings);

        darkModeSwitch = findViewById(R.id.switch_dark_mode);
        // Set before the listener is attached, so showing the stored value writes nothing.
        darkModeSwitch.setChecked(helper.isDarkMode());
        darkModeSwitch.setOnCheckedChangeListener((button, checked) ->
                getSharedPreferences(ApiHelper.PREFS, MODE_PRIVATE).edit().putBoolean(ApiHelper.DARK_MODE, checked).apply());
    }
}
