/*
 * Robolectric tests for the WebView ad bridge and the object pools. The bridge test first
 * initialises the SDK with logging on, so the bridge's messages reach ShadowLog, where logged
 * counts them. It then plays the page's side itself, answering each JavaScript evaluation through
 * the callback that ShadowWebView keeps for the latest call. The pool test checks that each Item's
 * ReleaseStateTracker flips on every release and acquire.
 */
package com.app.aplication.locker;

import android.app.Application;
import android.support.v4.util.Pools;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.app.cache.pool.FactoryPools;
import com.app.cache.pool.ReleaseStateTracker;
import com.cydaren.sdk.web.core.AdWebBridge;
import com.cydaren.sdk.web.core.BridgeFactory;
import com.cydaren.sdk.web.core.SdkConfig;
import com.cydaren.sdk.web.core.SdkInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two library packages: the WebView ad bridge with its initializer, and the object pools.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {

    @Test
    public void bridgeConnectsFindsTheAdAndGivesUpOnAPageWithoutIt() {
        // loggingEnabled must be true before init, or the messages that logged counts under the
        // "JavaScriptBridge" tag are never written; init also has to precede createBridge.
        SdkConfig config = new SdkConfig();
        config.loggingEnabled = true;
        SdkInitializer.getInstance().init(config, (Application) RuntimeEnvironment.getApplication());

        WebView page = new WebView(RuntimeEnvironment.getApplication());
        ShadowWebView shadow = shadowOf(page);
        AdWebBridge bridge = BridgeFactory.create().createBridge(page);
        bridge.onStart();
        // idle(0) runs the work onStart posted, so an evaluation has been made and
        // getLastEvaluatedJavascriptCallback is not null.
        AppTestBase.idle(0);
        // The same callback is answered four times, because the shadow keeps only the latest
        // evaluation's callback.
        ValueCallback<String> answer = shadow.getLastEvaluatedJavascriptCallback();
        answer.onReceiveValue("false");
        answer.onReceiveValue("false");
        answer.onReceiveValue("true");
        answer.onReceiveValue("true");
        // Two "false" answers and then two "true" answers give exactly one line for each message,
        // so the repeated "true" adds no second log line.
        assertEquals(1, logged("Bridge connection established"));
        assertEquals(1, logged("Javascript has found ad"));
        bridge.onStop();

        WebView blank = new WebView(RuntimeEnvironment.getApplication());
        BridgeFactory.create().createBridge(blank).onStart();
        // i runs from 0 to 150 inclusive, so there are 151 rounds; each idles 200 ms so the next
        // evaluation is posted, then answers it with null.
        for (int i = 0; i <= 150; i++) {
            AppTestBase.idle(200);
            shadowOf(blank).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        }
        assertEquals(1, logged("Giving up on finding ad"));
        // After giving up, another second of idling leaves the same callback object in place,
        // which shows that no new evaluation was started.
        ValueCallback<String> last = shadowOf(blank).getLastEvaluatedJavascriptCallback();
        AppTestBase.idle(1000);
        assertSame(last, shadowOf(blank).getLastEvaluatedJavascriptCallback());
    }

    @Test
    public void poolMarksItemsReleasedAndInUse() {
        // Capacity 2 with Item::new as the factory, so acquire on an empty pool builds a fresh
        // Item.
        Pools.Pool<Item> pool = FactoryPools.createSimplePool(2, Item::new);
        Item first = pool.acquire();
        assertFalse(first.tracker.isReleased());
        assertTrue(pool.release(first));
        assertTrue(first.tracker.isReleased());
        // The released item is handed back by the next acquire, and its tracker reads as in use
        // again.
        assertSame(first, pool.acquire());
        assertFalse(first.tracker.isReleased());
        // The pool is empty now, so this acquire builds a new object.
        assertNotSame(first, pool.acquire());
    }

    /**
     * Counts the log entries under the bridge's tag whose text ends with the message, so any
     * prefix the bridge puts before the text does not matter.
     */
    private static int logged(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JavaScriptBridge")) {
            if (item.msg.endsWith(message)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The smallest Poolable there is: the test reads its tracker field directly to see what the
     * pool did to it.
     */
    static class Item implements FactoryPools.Poolable {
        final ReleaseStateTracker tracker = new ReleaseStateTracker();

        @Override
        public ReleaseStateTracker getReleaseStateTracker() {
            return tracker;
        }
    }
}
