/*
 * Shows a screen whose layout holds a DevicesAndApplicationsFragment. It sets up the toolbar with
 * a title, a tinted back arrow, the primary background color and the default status bar color.
 * Activity results are passed on to that fragment before the base class handles them.
 */
package com.tellalio.android.argus.devices_and_apps;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;

public class DevicesAndApplicationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_and_applications);
        TextView toolbarTitleView = findViewById(R.id.toolbar_text_view_title);
        Toolbar toolbar = findViewById(R.id.toolbar_main);

        // The title goes into the layout's own TextView rather than through the action bar title.
        toolbarTitleView.setText(R.string.activity_title_devices_and_applications);
        setSupportActionBar(toolbar);
        int color = ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color);
        Drawable backDrawable = new TintDrawableHelper(this).getControlDrawable(
                color,
                color,
                null,
                R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationIcon(backDrawable);
        // A tap on the navigation icon takes the same path as the system back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The fragment is looked up by its layout id each time a result arrives, so no reference
        // to it is kept in a field. The lookup gives null when no fragment holds that id, and the
        // null check covers that case.
        DevicesAndApplicationsFragment devicesAndApplicationsFragment =
                (DevicesAndApplicationsFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_devices_and_application);
        if(devicesAndApplicationsFragment != null)
        {
            devicesAndApplicationsFragment.onActivityResult(requestCode, resultCode, data);
        }
        // The base class runs after the fragment has already seen the result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
