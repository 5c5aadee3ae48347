/*
 * Lets the user switch intruder protection on or off. The state is stored as the "intruderS"
 * preference and is kept on only while the CAMERA permission is granted. Turning the switch on
 * without the permission requests it with code 102 and flips the switch back off.
 * onRequestPermissionsResult turns protection on when the permission is granted. On denial it
 * offers either a new request or the app's settings screen. onActivityResult checks the permission
 * again on return from settings. A native ad can be placed into the root layout on demand.
 */
package com.app.aplication.locker.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.aplication.locker.customComponents.NativeAdPlacer;
import com.app.aplication.locker.helpers.FontManager;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.privacylockapp.applocker.hidefileszone.R;

public class IntruderSetupFragment extends Fragment {

    TextView titleText;
    TextView messageText;
    SwitchCompat protectionSwitch;
    ConstraintLayout rootLayout;
    NativeAdPlacer adPlacer;
    /**
     * Set on the first showAd call and never cleared.
     */
    boolean adShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_intruder_setup, container, false);

        rootLayout = rootView.findViewById(R.id.constraintMasterC);
        titleText = rootView.findViewById(R.id.startProtectionT);
        messageText = rootView.findViewById(R.id.uninstalInfoT);

        titleText.setTypeface(FontManager.getInstance(getActivity()).getLightTypeface());
        messageText.setTypeface(FontManager.getInstance(getActivity()).getLightTypeface());

        if (getActivity() != null) {
            titleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.uninstallProtectionTitle));
            messageText.setTextColor(ContextCompat.getColor(getActivity(), R.color.uninstallProtectionMessage));
        }

        protectionSwitch = rootView.findViewById(R.id.enableS);

        protectionSwitch.setTrackDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.switch_track_selector, null));
        // setChecked calls in enableProtection and disableProtection also fire this listener when
        // the checked state changes. The listener then repeats the thumb and preference writes.
        protectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    if (getContext() != null) {
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // A fragment's requestPermissions delivers its result to this
                            // fragment's onRequestPermissionsResult.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 102);
                            // Unchecks the switch while the request is pending. This fires the
                            // listener's off branch and stores false.
                            disableProtection();
                        } else {
                            protectionSwitch.setThumbResource(R.drawable.switch_tumb_active);
                            PrefsHelper.getInstance(getActivity()).putBoolean("intruderS", true);
                        }
                    }
                } else {
                    protectionSwitch.setThumbResource(R.drawable.switch_tumb_inactive);
                    PrefsHelper.getInstance(getActivity()).putBoolean("intruderS", false);
                }
            }
        });

        // A missing preference counts as off.
        boolean enabled = PrefsHelper.getInstance(getActivity()).getBoolean("intruderS", false);

        // A stored true is reset to false here if the camera permission has since been revoked.
        if (enabled && getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            enableProtection();
        else
            disableProtection();

        return rootView;
    }

    private void enableProtection() {

        protectionSwitch.setChecked(true);
        protectionSwitch.setThumbResource(R.drawable.switch_tumb_active);
        PrefsHelper.getInstance(getActivity()).putBoolean("intruderS", true);
    }

    private void disableProtection() {

        protectionSwitch.setChecked(false);
        protectionSwitch.setThumbResource(R.drawable.switch_tumb_inactive);
        PrefsHelper.getInstance(getActivity()).putBoolean("intruderS", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result, as from an interrupted request, leaves the switch off. Only index 0 is
        // read because only CAMERA was requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableProtection();
            }
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                disableProtection();
                // After a denial, the rationale check returns false once the user has chosen not
                // to be asked again. That case falls to the settings dialog, since a new request
                // would not prompt.
                if (getActivity() != null && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_camera));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Re-requests with the same code, so the answer comes back to this
                            // method.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 102);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), null);
                    builder.show();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_camera_settings));
                    builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            // Reuses code 102 so that onActivityResult can recognise the return
                            // from settings. Only the permission state is checked there, not the
                            // result code.
                            startActivityForResult(intent, 102);
                        }
                    });

                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the app settings screen: enable protection if the camera was granted there
        if (requestCode == 102) {
            if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // If the permission is still missing, the switch stays off from the earlier
                // denial.
                enableProtection();
            }
        }
    }

    /**
     * The ad is built once and shown only on the first call. adShown is never reset, so
     * later calls do nothing, even after hideAd.
     */
    public void showAd() {

        if (!adShown) {
            adShown = true;
            if (adPlacer == null)
                adPlacer = new NativeAdPlacer(rootLayout);
            adPlacer.showAd(getActivity());
        }
    }

    public void hideAd() {
        // Does nothing if showAd has never created the ad placer.
        if (adPlacer != null)
            adPlacer.hideAd();
    }
}
