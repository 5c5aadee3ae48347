/*
 * Settings screen built as a RecyclerView of mixed rows. Setting rows are toggles that carry a
 * preference key and its stored value, plain strings act as action rows, and one SpacerItem marks
 * where a native ad goes. The spacer is swapped for an AdItem when an ad loads, and swapped back
 * when the ad closes or when the screen stops while an ad is showing. Taps on string rows come
 * back through onSettingSelected, which matches the tapped text case-insensitively against string
 * resources and launches sharing, store pages, a feedback email, other screens or the password
 * dialog. The screen can also open straight into the password dialog.
 */
package com.app.aplication.locker;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.aplication.locker.adapter.SettingsAdapter;
import com.app.aplication.locker.adapter.MixedItemAdapter.AdItem;
import com.app.aplication.locker.adapter.MixedItemAdapter.AdStyle;
import com.app.aplication.locker.adapter.MixedItemAdapter.SpacerItem;
import com.app.aplication.locker.customComponents.ChangePasswordDialog;
import com.app.aplication.locker.helpers.LoadingOverlay;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.app.aplication.locker.model.Setting;
import com.cms.AdConfig;
import com.privacylockapp.applocker.hidefileszone.R;

import java.util.ArrayList;

public class SettingsLockActivity extends BaseActivity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    SettingsAdapter adapter;
    /**
     * Holds Setting, String, SpacerItem and AdItem objects in display order. The adapter is given
     * this list, and the ad swaps change it in place at the spacer's index.
     */
    ArrayList<Object> items = new ArrayList<>();

    /**
     * Set while the spacer is replaced by an ad row, so repeated onAdLoaded calls do not rebuild
     * the list; cleared again by restoreSettingsItems.
     */
    boolean nativeApplied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_settings);
        super.setupHeader();

        // setup list
        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);

        // Each Setting reads its current value, with a default used when the key was never stored:
        // alock and showPatt default to true, randomKey to false.
        items.add(new Setting("alock",getString(R.string.activate_locker), PrefsHelper.getInstance(this).getBoolean("alock", true)));
        items.add(getString(R.string.change_password));
        items.add(getString(R.string.change_recovery));
        items.add(getString(R.string.uninstall_protection));
        items.add(getString(R.string.intruder_selfie));
        /* Place Holder */
        items.add(new SpacerItem());

        items.add(new Setting("showPatt",getString(R.string.show_pattern_line), PrefsHelper.getInstance(this).getBoolean("showPatt", true)));
        items.add(new Setting("randomKey",getString(R.string.random_keyboard), PrefsHelper.getInstance(this).getBoolean("randomKey", false)));

        items.add(getString(R.string.share));
        items.add(getString(R.string.rate));
        items.add(getString(R.string.feedback));
        items.add(getString(R.string.more_apps));
        items.add(getString(R.string.privacyText));

        // The consent withdrawal row is listed only when AdConfig reports that consent is
        // required, so its branch in the listener can only be reached then.
        if(AdConfig.isConsentRequired())
            items.add(getString(R.string.ppWithdrawConsent));

        // Colors and CTA shape for the native ad row come from resources; the style is handed to
        // the adapter together with the list.
        AdStyle style = new AdStyle();

        // background color
        style.setBackgroundColor(ContextCompat.getColor(this,R.color.nativeBgdColor));

        //title color
        style.setTitleColor(ContextCompat.getColor(this,R.color.nativeTitleColor));

        // cta colors
        style.setCtaTextColor(ContextCompat.getColor(this,R.color.nativeCtaTextColor));
        style.setCtaBackgroundColor(ContextCompat.getColor(this,R.color.nativeCtaBgdColor));
        style.setCornerRounded(getResources().getBoolean(R.bool.nativeCtaRadius));
        style.setStrokeEnabled(getResources().getBoolean(R.bool.nativeCtaStroke));
        style.setStrokeColor(ContextCompat.getColor(this,R.color.nativeCtaStrokeColor));

        // Rows are told apart only by their display text, compared case-insensitively against the
        // same string resources that built the list, so both sides follow any change to a
        // resource.
        adapter = new SettingsAdapter(items, this, new SettingsAdapter.OnSettingSelectedListener() {
            @Override
            public void onSettingSelected(String item) {

                if(item.equalsIgnoreCase(getString(R.string.share))) {
                    try {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        String shareText = "\nCheck Out This App\n\n";
                        // The share text embeds a store link built from this app's package name.
                        shareText = shareText + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
                        i.putExtra(Intent.EXTRA_TEXT, shareText);
                        // The chooser is started for result with request code 250; on return,
                        // onActivityResult keeps the soft keyboard hidden.
                        startActivityForResult(Intent.createChooser(i, "choose one"), 250);
                    } catch (Exception e) {
                    }
                }else if(item.equalsIgnoreCase(getString(R.string.rate))){
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent rateApp = new Intent(Intent.ACTION_VIEW, uri);
                    // resolveActivity returns null when no installed app can open the market
                    // scheme, and in that case the tap does nothing.
                    if (rateApp.resolveActivity(getPackageManager()) != null) {
                        startActivity(rateApp);
                    }
                }else if(item.equalsIgnoreCase(getString(R.string.more_apps))){
                    // Searches the store for the publisher named in the moreAppsDeveloperName
                    // resource.
                    Uri uri = Uri.parse("market://search?q=pub:" + getString(R.string.moreAppsDeveloperName));
                    Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, uri);
                    if (moreAppsIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(moreAppsIntent);
                    }
                }else if(item.equalsIgnoreCase(getString(R.string.feedback))){
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    // The message/rfc822 type asks for apps that handle email messages.
                    intent.setType("message/rfc822");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedbackMail)});
                    // The subject is the feedback label followed directly by the app name, with no
                    // separator in between.
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feedback) + getString(R.string.app_name));
                    // The body is HTML: a red notice, a divider line, then the device name and the
                    // Android version from getAndroidVersion.
                    intent.putExtra(
                            android.content.Intent.EXTRA_TEXT,
                            Html.fromHtml("<font color='red'>" + getString(R.string.feedback_message_erase) + "</font>"
                                    + "<br>_______________________________________________________________<br>"
                                    + "<br>Device:<br>" + com.cms.ads.DeviceUtils.getDeviceName()
                                    + "<br>Android API:<br>" + getAndroidVersion()));
                    try {
                        startActivity(Intent.createChooser(intent,
                                getString(R.string.send_email_title)));
                    } catch (android.content.ActivityNotFoundException ex) {
                        // Shown when no app can handle the email chooser intent.
                        Toast.makeText(SettingsLockActivity.this,
                                getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
                    }
                }else if(item.equalsIgnoreCase(getString(R.string.change_recovery))){
                    Intent changeQues = new Intent(SettingsLockActivity.this, ChangeRecoveryQuestion.class);
                    startActivity(changeQues);
                }else if(item.equalsIgnoreCase(getString(R.string.change_password))){
                    // present password change dialog
                    ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(SettingsLockActivity.this);
                    changePasswordDialog.show();

                    // The dialog window is read after show(). It is stretched to match the parent
                    // and flagged full screen so the dialog covers the whole display.
                    if(changePasswordDialog.getWindow() != null){
                        changePasswordDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        changePasswordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }else if(item.equalsIgnoreCase(getString(R.string.uninstall_protection))) {
                    Intent sIntent = new Intent(SettingsLockActivity.this, UninstallProtectionActivity.class);
                    startActivity(sIntent);
                }else if(item.equalsIgnoreCase(getString(R.string.intruder_selfie))) {
                    Intent sIntent = new Intent(SettingsLockActivity.this, IntruderNewActivity.class);
                    startActivity(sIntent);
                }else if(item.equalsIgnoreCase(getString(R.string.privacyText))) {
                    String url = getString(R.string.privacyPoliceURL);
                    // An empty URL resource makes this row do nothing, and any parse or launch
                    // error is swallowed.
                    if (url.length() > 0) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        } catch (Exception e) {
                        }
                    }
                }else if(item.equalsIgnoreCase(getString(R.string.ppWithdrawConsent))){
                    LoadingOverlay.getInstance().showWithdrawDialog(SettingsLockActivity.this, SettingsLockActivity.this);
                }
            }
        }, style, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // check if opening intent contains reset password click
        Bundle extras = getIntent().getExtras();
        // Only the presence of the resetpassword key is checked, not its value; it opens the same
        // full-screen password dialog as the Change password row.
        if (extras != null && extras.containsKey("resetpassword")){
            // present password change dialog
            ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(SettingsLockActivity.this);
            changePasswordDialog.show();

            if(changePasswordDialog.getWindow() != null){
                changePasswordDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                changePasswordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onAdLoaded(String placement) {
        super.onAdLoaded(placement);
        // Ads are put into the list only when the nativeSettingsList resource flag is on, and only
        // once until restoreSettingsItems clears nativeApplied.
        if(getResources().getBoolean(R.bool.nativeSettingsList) && !nativeApplied){
            // set native
            nativeApplied = true;
            // Each SpacerItem is replaced at its own index, so the list size and the positions of
            // the other rows stay the same. With the single spacer added in onCreate, the ad
            // appears right after the intruder selfie row.
            for(int i=0; i < items.size(); i++){
                if(items.get(i) instanceof SpacerItem){
                    items.set(i, new AdItem());
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reverses the ad swap: each AdItem goes back to a SpacerItem, and nativeApplied is cleared so
     * the next onAdLoaded can place a fresh ad.
     */
    private void restoreSettingsItems(){

        // restore settings
        nativeApplied = false;

        for(int i=0; i < items.size(); i++){
            if(items.get(i) instanceof AdItem){
                items.set(i, new SpacerItem());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the screen stops without finishing while an ad is showing, the native row is
        // removed so that a later onAdLoaded inserts a new one.
        if(!isFinishing()){
            if(com.cms.AdConfig.isAdShowing()) {
                restoreSettingsItems();
            }
        }
    }

    @Override
    public void onAdClosed(String placement) {
        super.onAdClosed(placement);
        restoreSettingsItems();
    }

    String getAndroidVersion(){
        // For example, release "10" with API level 29 gives "10 (29)".
        return Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // Keeps the soft keyboard hidden on return from an activity started for result, such
            // as the share chooser; any failure here is ignored.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }catch(Exception e){}
    }
}
