/*
 * Hosts a WebView wired to a Gassetloader, which calls this activity's public gal_ methods as
 * event handlers and loads the start page from the app-assets host.
 */
package com.elnolia.gassetloader.example;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.elnolia.gassetloader.Gassetloader;

import anywheresoftware.b4a.BA;

public class Main extends Activity {
    static final String APP = "https://appassets.androidplatform.net/";
    WebView wv;
    Gassetloader gal = new Gassetloader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wv = new WebView(this);
        setContentView(wv);
        // The BA uses this activity both as the context and as the object whose public methods
        // receive events. The name "gal" gives the handler prefix, as in gal_pagefinished.
        gal.Initialize(new BA(this, this), "gal");
        gal.enhanceWebView(wv);
        wv.loadUrl(APP + "assets/index.html");
    }

    public void gal_pagefinished(String url) {
        BA.Log("page finished: " + url);
    }

    public boolean gal_overrideurl(String url) {
        return !url.startsWith(APP);
    }

    public String greet(String name) {
        return "Hello, " + name;
    }
}
