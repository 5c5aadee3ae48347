// Stand-in for AdMob's com.google.android.gms.ads.formats.NativeAd, kept only as the holder of NativeAd.Image.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
