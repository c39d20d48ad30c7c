/*
 * Starts an ACTION_VIEW intent for the url from the stored context, and the system picks the app
 * that handles it.
 */
package com.evriria.sdk.controller.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a url in the browser.
 */
public class LaunchBrowserCommand {
    private final Context context;
    private final String url;

    public LaunchBrowserCommand(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void execute() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Lets a non-Activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
