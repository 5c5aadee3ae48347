/*
 * Asks whether a newly installed app should be locked, using the package name passed in the
 * "packageName" extra. Tapping yes adds that package to AppListManager's locked list and then
 * closes the task; tapping no only closes it. Banner ads reported by the CMSActivity base are
 * placed into the banner container as soon as one is ready.
 */
package com.app.aplication.locker;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.aplication.locker.helpers.AppListManager;
import com.app.aplication.locker.helpers.FontManager;
import com.cms.AdConfig;
import com.cms.CMSActivity;
import com.privacylockapp.applocker.hidefileszone.R;

import me.grantland.widget.AutofitTextView;

public class NewAppInstallActivity extends CMSActivity {

    AutofitTextView titleText;
    AutofitTextView messageText;
    ImageView yesButton;
    ImageView noButton;
    String packageName;
    RelativeLayout bannerLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_app_install);

        // Extras may be absent; packageName then stays null and is passed as null to
        // addLockedPackage if the user taps yes.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packageName = extras.getString("packageName");
        }

        bannerLayout = findViewById(R.id.bannerR);

        titleText = findViewById(R.id.titleT);
        messageText = findViewById(R.id.messageT);

        titleText.setTypeface(FontManager.getInstance(this).getLightTypeface());
        messageText.setTypeface(FontManager.getInstance(this).getLightTypeface());

        titleText.setTextColor(ContextCompat.getColor(this,
                R.color.dialogTitle));
        messageText.setTextColor(ContextCompat.getColor(this,
                R.color.dialogMessage));

        yesButton = findViewById(R.id.yesButtonI);
        noButton = findViewById(R.id.noButtonI);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity ends this activity and the activities beneath it in the same task
                // that share its affinity, not only this dialog.
                finishAffinity();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package is saved before the task is closed, so the choice is recorded even
                // though the screen disappears right after.
                AppListManager.getInstance(NewAppInstallActivity.this).addLockedPackage(NewAppInstallActivity.this,
                        packageName);
                finishAffinity();
            }
        });
    }

    @Override
    public void onBannerReady(String placement) {
        super.onBannerReady(placement);
        // AdConfig may return no view for the placement; the container is then left as the layout
        // set it.
        ViewGroup bannerView = AdConfig.getBannerView(this, placement);
        if(bannerView != null) {
            if (bannerLayout != null) {
                // Clearing first keeps repeated ready callbacks from stacking several banners in
                // the same container.
                bannerLayout.removeAllViews();
                bannerLayout.setVisibility(View.VISIBLE);
                bannerLayout.addView(bannerView);
            }
        }
    }

    @Override
    public void onAdLoaded(String placement) {
        super.onAdLoaded(placement);
    }

    @Override
    public void onAdsInitialized() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onAdFailed(String placement) {
        super.onAdFailed(placement);
    }
}
