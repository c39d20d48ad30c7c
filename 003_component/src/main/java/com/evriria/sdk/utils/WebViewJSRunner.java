/*
 * Evaluates script in a WebView from any thread and ignores the result.
 */
package com.evriria.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Runs a script in a web view, on the UI thread.
 */
public class WebViewJSRunner {
    public static void runIt(final WebView view, final String js) {
        // WebView calls belong on the UI thread; from another thread the script is posted and runs
        // after runIt returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.evaluateJavascript(js, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(js, null);
                }
            });
        }
    }
}
