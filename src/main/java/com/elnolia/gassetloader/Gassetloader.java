/*
 * Bridges a B4A app and an Android WebView. Initialize stores the BA host and a lowercased event
 * name, then enhanceWebView enables JavaScript, builds a WebViewAssetLoader that serves /assets/
 * from app assets and /public/ from the files directory, and installs its clients. Page JavaScript
 * reaches app subs through an object registered under the event name, and page-finished,
 * URL-override and HTTP-auth callbacks are raised as subs prefixed with that name. Initialize must
 * run first because enhanceWebView reads context, ba and eventName, and ba and eventName are
 * static, so they are shared by every instance.
 */
package com.elnolia.gassetloader;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebViewAssetLoader;

import anywheresoftware.b4a.BA;

@BA.Version(0.02f)
@BA.Author("example_dev")
@BA.ShortName("gal")


public class Gassetloader {
    public boolean isInitialized = false;
    @BA.Hide
    public static BA ba;
    @BA.Hide
    public Context context;
    @BA.Hide
    public static String eventName = "";
    WebViewAssetLoader assetLoader;
    WebView wv;

    /**
     * An empty name leaves isInitialized false, but ba and context are still stored.
     */
    public void Initialize(BA ba1, String ev) {
        ba = ba1;
        context = ba.context;
        eventName = ev.toLowerCase();
        if (eventName.length() == 0) {
            BA.Log("event name missing");
        } else {
            isInitialized = true;
        }
    }

    public final void enhanceWebView(final WebView wv) {
        this.wv = wv; // share this into the class scope
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);

        assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(context))
                .addPathHandler("/public/", new WebViewAssetLoader.InternalStoragePathHandler(context, context.getFilesDir()))
                .build();
        if (assetLoader == null) {
            BA.Log("no asset loader");
        } else {
            BA.Log("assetloader ok");
            // registers the js interface under the event name
            wv.addJavascriptInterface(new Object() {
                // Starts at 0 and grows by one per async call, so each call from this bridge gets
                // its own id.
                private int mTaskId = 0;

                @JavascriptInterface
                public String CallSub(String subName, boolean async, String value) {
                    // Lowercasing lets JavaScript call a sub in any case, for example "MySub"
                    // finds mysub.
                    String sub = subName.toLowerCase();
                    String result = "";
                    if (ba.subExists(sub)) {
                        Object[] params = new Object[]{value};
                        if (async) {
                            // mTaskId identifies each async call
                            result = (String) ba.raiseEventFromDifferentThread(this, this, mTaskId++, sub, false, params);
                        } else {
                            result = (String) ba.raiseEvent(this, sub, params);
                        }
                    } else {
                        // A missing sub gives JavaScript this message as its return value instead
                        // of an error.
                        result = "JS Interface failed: no " + subName + " in app.";
                    }
                    return result;
                }
            }, eventName);



            wv.setWebViewClient(new WebViewClient() {
               // this intercepts requests so asset or internal storage paths can be served to them.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Unmatched URLs get null from the loader, so the WebView loads them normally.
                    return assetLoader.shouldInterceptRequest(request.getUrl());
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    // Raised only when the app defines the sub, which keeps the event optional.
                    if (ba.subExists(eventName + "_pagefinished")) {
                        ba.raiseEvent(this, eventName + "_pagefinished", url);
                    }
                }
                // this intercepts only page requests and not asset or file requests
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    BA.Log("in shouldoverride...");
                    Boolean res = false;
                    if (ba.subExists(eventName + "_overrideurl")) {
                        // Boolean.TRUE.equals turns a null or non-Boolean result into false, so
                        // only an explicit True from the sub cancels the load.
                        res = Boolean.TRUE.equals(ba.raiseEvent(this, eventName + "_overrideurl", request.getUrl().toString()));
                    }
                    if (res) {
                        BA.Log("returning: " + res);
                        return  res;
                    } else {
                        BA.Log("got: " + res + " from b4a.  will load: " + request.getUrl().toString());
                        return false;
                    }
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    String[] result = null;
                    if (ba.subExists(eventName + "_userandpasswordrequired")) {
                         result = (String[]) ba.raiseEvent(this, eventName + "_userandpasswordrequired", host, realm);
                    }
                    // If the sub is missing or returns null, authentication is cancelled.
                    // Otherwise element 0 is sent as the user and element 1 as the password.
                    if (result == null) {
                        handler.cancel();
                    } else {
                        handler.proceed(result[0], result[1]);
                    }
                }

           });




            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Returning true marks the message as handled after it is copied to the B4A
                    // log.
                    BA.Log(consoleMessage.message());
                    return true;
                }
            });



        }
    }

    public void allowFileScheme(WebView wv, boolean allow) {
        WebSettings ws = wv.getSettings();
        // This acts on the WebView passed in, which may differ from the one given to
        // enhanceWebView, and the log line reads the setting back.
        ws.setAllowFileAccess(allow);
        BA.Log("File Access using file:// now: " + ws.getAllowFileAccess());
    }

    public void executeJavascript(WebView wv, String code) {
        // The null callback drops the script's result, so nothing is returned to the app.
        wv.evaluateJavascript(code, null);
    }



}
