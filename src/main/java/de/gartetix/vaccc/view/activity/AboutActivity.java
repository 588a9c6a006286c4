/*
 * Shows the app name and version in one padded TextView, built in code instead of from a layout.
 */
package de.gartetix.vaccc.view.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import de.gartetix.vaccc.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String version;
        try {
            // Flags 0 request only the basic package info, which already holds versionName.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the screen shows the unknown string instead of a
            // version.
            version = getString(R.string.unknown);
        }

        TextView about = new TextView(this);
        // setPadding takes pixels, so this margin varies with screen density.
        about.setPadding(48, 48, 48, 48);
        // about_text is formatted with the app name as its first argument and the version as its
        // second.
        about.setText(getString(R.string.about_text, getString(R.string.app_name), version));
        setContentView(about);
    }
}
