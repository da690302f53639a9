package com.jalneren.diabeteslog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The about screen (drawer position 6, and the About activity): name, version and whether the
 * licence key app is installed, with a button to its store page.
 */
public class About_Fragment extends Fragment {

    /**
     * Request code for the store page. The result itself is never inspected; returning from the
     * store is only a cue to check the key again.
     */
    static final int PURCHASE_LICENSE = 1;

    View view;
    TextView txtVersion;
    TextView txtLicense;
    Button btnLicense;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.about, container, false);

        txtVersion = (TextView) view.findViewById(R.id.txtAboutVersion);
        txtLicense = (TextView) view.findViewById(R.id.txtAboutLicense);
        btnLicense = (Button) view.findViewById(R.id.btnAboutLicense);

        // If the package lookup fails, the version text keeps whatever the layout holds.
        try {
            // Flag 0 asks for no extra package data, since only versionName is read.
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            txtVersion.setText(getResources().getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
        }

        btnLicense.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The market: scheme needs the Play Store app. If starting it fails, the https
                // store page is opened in a browser instead.
                try {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalneren.diabeteslogkey"));
                    startActivityForResult(goToMarket, PURCHASE_LICENSE);
                } catch (Exception ex) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalneren.diabeteslogkey"));
                    startActivityForResult(goToMarket, PURCHASE_LICENSE);
                }
            }
        });

        // The key is checked each time the view is built, so coming back to this screen shows its
        // current state.
        showLicense();

        return view;
    }

    /**
     * Reached in the About activity. MainMenu does not pass results on to its fragments and calls
     * purchaseLicense itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        purchaseLicense(requestCode, resultCode, data);
    }

    /**
     * Checks for the key again on return from the store, whatever the result.
     */
    public void purchaseLicense(int requestCode, int resultCode, Intent data) {
        showLicense();
    }

    /**
     * Needs txtLicense, which is only set in onCreateView; calling this earlier meets a null
     * field.
     */
    private void showLicense() {
        txtLicense.setText(Utilities.isKeyInstalled(getActivity()) ?
                R.string.about_license_installed : R.string.about_license_missing);
    }
}
