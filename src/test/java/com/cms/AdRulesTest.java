package com.cms;

import android.app.Activity;

import com.cms.ads2.AdController;
import com.cms.ads3.UrlNativeAd;
import com.cms.ads4.AdNetworkAdapter;
import com.cms.ads5.AdConfigParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.ParserAdapter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Test
    public void weightedRandomPicksEveryLoadedProvider() {
        AdController action = new AdController();
        action.init(null, 2);
        action.setMode(0);
        for (int weight = 1; weight <= 2; weight++) {
            AdNetworkAdapter provider = new AdNetworkAdapter();
            provider.setPriority(weight);
            provider.setSlotLoaded(2, true);
            action.addProvider("p" + weight, provider);
        }
        Set<AdNetworkAdapter> picked = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            picked.add(action.selectProvider());
        }
        assertEquals(2, picked.size());
    }

    /**
     * Versions compare by number, part by part: on Android 15, 9 is older and 15.0.1 newer.
     */
    @Config(sdk = 35)
    @Test
    public void houseAdsOutsideTheDevicesOsRangeAreDropped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdConfigParser parser = new AdConfigParser(activity);
        ParserAdapter sax = new ParserAdapter(SAXParserFactory.newInstance().newSAXParser().getParser());
        sax.setContentHandler(parser);
        sax.parse(new InputSource(new StringReader("<ads><crossPromotion>"
                + "<ad id=\"a\" minOs=\"9\"/><ad id=\"b\" maxOs=\"9\"/><ad id=\"c\" minOs=\"15.0.1\"/>"
                + "<ad id=\"d\" minOs=\"4.4\" maxOs=\"15.0\"/></crossPromotion></ads>")));
        List<String> kept = new ArrayList<>();
        for (UrlNativeAd ad : parser.getCrossPromoAds()) {
            kept.add(ad.getAdId());
        }
        assertEquals(Arrays.asList("a", "d"), kept);
    }
}
