package com.evriria.sdk.view.component;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView with JavaScript on, whose markup passes through processData before it loads.
 */
public class ASWebView extends WebView {

    public ASWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Returns the markup to load in place of the given one; unchanged here.
     */
    protected String processData(String data) {
        return data;
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        super.loadData(processData(data), mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, processData(data), mimeType, encoding, historyUrl);
    }
}
