/*
 * Robolectric tests that build a fresh Main for each test instance and take the WebViewClient the
 * loader installed, then drive that client directly. They cover serving assets and private files
 * through a fake request, JavaScript interface calls reaching subs, page and console events
 * logging, and the auth and override answers once the event target is switched to this test
 * object.
 */
package com.elnolia.gassetloader.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.*;

import com.elnolia.gassetloader.Gassetloader;

import java.lang.reflect.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import anywheresoftware.b4a.BA;

@RunWith(RobolectricTestRunner.class)
public class GassetloaderTest {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    WebView wv = main.wv;
    WebViewClient client = shadowOf(wv).getWebViewClient();
    String got = "";

    /**
     * Receives events only after nullAndAuthAnswers re-initializes with this object. An empty
     * realm returns null, which the test expects to cancel the handler. Otherwise host and realm
     * come back as user and password, so ("ann", "pw") proceeds with "annpw".
     */
    public String[] gal_userandpasswordrequired(String host, String realm) {
        return realm.isEmpty() ? null : new String[]{host, realm};
    }

    /**
     * A null answer here is expected to make shouldOverrideUrlLoading return false.
     */
    public Boolean gal_overrideurl(String url) {
        return null;
    }

    /**
     * BA.Log writes through android.util.Log, which ShadowLog captures, and the match must be
     * exact.
     */
    boolean logged(String msg) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals(msg));
    }

    WebResourceRequest get(String url) {
        // Every method of the proxy returns the parsed Uri, so it only suits callers that read the
        // request URL.
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
    }

    String served(String path) throws Exception {
        WebResourceResponse r = client.shouldInterceptRequest(wv, get(Main.APP + path));
        // Gives null when no handler answered. Otherwise it gives the mime type and body joined by
        // a space, for example "text/plain saved".
        return r == null ? null : r.getMimeType() + " " + new String(r.getData().readAllBytes());
    }

    @Test
    public void initializeAndWebViewSettings() {
        assertTrue(main.gal.isInitialized && wv.getSettings().getJavaScriptEnabled() && logged("assetloader ok"));
        main.gal.allowFileScheme(wv, false);
        main.gal.executeJavascript(wv, "go()");
        assertTrue(logged("File Access using file:// now: false"));
        assertEquals("go()", shadowOf(wv).getLastEvaluatedJavascript());
        Gassetloader gal = new Gassetloader();
        // An empty event name must leave the loader uninitialized and log the reason.
        gal.Initialize(Gassetloader.ba, "");
        assertFalse(gal.isInitialized);
        assertTrue(logged("event name missing"));
    }

    @Test
    public void servesAssetsAndFiles() throws Exception {
        assertTrue(served("assets/index.html").startsWith("text/html <button"));
        // A missing asset must give no response rather than an empty one.
        assertNull(served("assets/none.html"));
        // A file written to app-private storage is expected to be served under the public/ path.
        main.openFileOutput("a.txt", Main.MODE_PRIVATE).write("saved".getBytes());
        assertEquals("text/plain saved", served("public/a.txt"));
    }

    @Test
    public void javascriptCallsSub() throws Exception {
        Object js = shadowOf(wv).getJavascriptInterface("gal");
        // Takes index 0, so this relies on the interface object declaring exactly one method.
        Method callSub = js.getClass().getDeclaredMethods()[0];
        callSub.setAccessible(true);
        assertEquals("Hello, Ann", callSub.invoke(js, "Greet", false, "Ann"));
        assertEquals("JS Interface failed: no none in app.", callSub.invoke(js, "none", false, ""));
        // Passing true defers the event to the main looper, so the log line appears only after the
        // looper is idled.
        callSub.invoke(js, "gal_pagefinished", true, "a");
        assertFalse(logged("page finished: a"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("page finished: a"));
    }

    @Test
    public void pageEvents() {
        client.onPageFinished(wv, Main.APP);
        shadowOf(wv).getWebChromeClient().onConsoleMessage(new ConsoleMessage("hi", "", 1, null));
        assertTrue(logged("page finished: " + Main.APP) && logged("hi"));
        assertTrue(client.shouldOverrideUrlLoading(wv, get("http://x/")));
    }

    @Test
    public void nullAndAuthAnswers() {
        // Switches the event target to this test object, so its gal_ methods now answer instead of
        // Main's.
        main.gal.Initialize(new BA(main, this), "GAL");
        HttpAuthHandler handler = new HttpAuthHandler() {
            public void proceed(String user, String password) {
                got += user + password;
            }

            public void cancel() {
                got += "cancel ";
            }
        };
        client.onReceivedHttpAuthRequest(wv, handler, "host", "");
        client.onReceivedHttpAuthRequest(wv, handler, "ann", "pw");
        assertEquals("cancel annpw", got);
        assertFalse(client.shouldOverrideUrlLoading(wv, get("x")));
    }
}
