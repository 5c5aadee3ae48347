// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (no network, no real ads).
package com.facebook.ads;

public interface Ad {
}
