package com.evnolia.ringtone22;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnolia.utils.ApiHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/** A screen of its own: the app's font and status colour, and a toolbar whose back arrow closes it. */
public abstract class ToolbarActivity extends AppCompatActivity {

    Toolbar toolbar;
    ApiHelper helper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /** After setContentView: the toolbar of this id, with this title and the back arrow. */
    void setUpToolbar(int toolbarId, int titleRes) {
        helper = new ApiHelper(this);
        helper.setStatusColor(getWindow());
        toolbar = findViewById(toolbarId);
        toolbar.setTitle(getString(titleRes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
