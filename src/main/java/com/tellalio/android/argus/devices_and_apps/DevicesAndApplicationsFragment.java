/*
 * Shows the devices-and-apps list. Tapping the Google Fit row opens the Google Fit screen, passing
 * "devices" as the screen it came from. The row's status text is set in onResume rather than
 * onCreateView, so a connection changed on that screen shows once the user returns.
 */
package com.tellalio.android.argus.devices_and_apps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.googlefit.GoogleFitIntegrationActivity;
import com.tellalio.android.instantheartrate.IhrPreferencesManager;

/**
 * The devices and apps the app works with: the Google Fit row, with its state, opens the Google
 * Fit screen.
 */
public class DevicesAndApplicationsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices_and_applications, container, false);
        view.findViewById(R.id.devices_google_fit).setOnClickListener(v -> GoogleFitIntegrationActivity.start(getActivity(), "devices"));
        return view;
    }

    @Override
    public void onResume() {
        // Reads the Google Fit flag from a new IhrPreferencesManager on every resume; getView() is
        // non-null here because onCreateView always returns the inflated view.
        super.onResume();
        ((TextView) getView().findViewById(R.id.devices_google_fit_status)).setText(new IhrPreferencesManager()
                .isGoogleFitIntegrationEnabled() ? R.string.google_fit_connected : R.string.google_fit_disconnected);
    }
}
