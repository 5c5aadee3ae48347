// Stand-in for Facebook Audience Network's com.facebook.ads.AdView: a plain banner layout that loads offline.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (placementId != null && placementId.length() > 0) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(AdView.this);
                }
            });
            // Reports the load at once on this thread with no request; Audience Network answers
            // asynchronously.
            listener.onAdLoaded(this);
        } else {
            // 1001: no fill
            listener.onError(this, new AdError(1001));
        }
    }
}
