/*
 * Two listener instances work together. The banner's own listener holds the saved default
 * placement, and a listener made for an expanded url view keeps a reference to it, so closing that
 * view restores the banner. saveDefault records parent, index, params and size only while the
 * state is DEFAULT, and closeResizedBanner puts them back. Geometry answers are in pixels, while
 * resize reads dp and sizeChange reports dp, both converted with the view's density. Most methods
 * dereference adView, so setAdView has to come first.
 */
package com.evriria.sdk.controller.listener;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.asaerserv.mraid.MraidEvent;
import com.evriria.sdk.adapter.asaerserv.mraid.MraidState;
import com.evriria.sdk.controller.command.LaunchBrowserCommand;
import com.evriria.sdk.utils.EvriRiaLog;
import com.evriria.sdk.view.component.ASMraidWebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the mraid calls of a banner, an inline ad placed in the host's layout. Resize moves and
 * sizes the banner in place; expand fills the Activity's content, with the banner itself or, given
 * a url, with a second view that loads it; close goes back to the default state, or from there
 * hides the banner. The bridge calls from the web view's thread, so view changes are posted to the
 * UI thread.
 */
public class MraidBannerJavascriptInterfaceListener implements MraidJavascriptInterfaceListener {
    private static final String LOG_TAG = MraidBannerJavascriptInterfaceListener.class.getName();
    private static final String MRAID_VERSION = "2.0";

    /**
     * Passed to the event locator with every event; the listener of an expanded url view gets the
     * same id, so its events reach the same host.
     */
    private final String controllerId;
    /** For the view of an expansion with a url: the banner's listener, which closes it. */
    private final MraidBannerJavascriptInterfaceListener bannerListener;
    /**
     * Main-looper handler: posted view changes run after the bridge call has returned, not during
     * it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ASMraidWebView adView;
    /**
     * Read when expand runs; when true, no native close Button is added and the ad has to close
     * itself.
     */
    private boolean useCustomClose = false;
    /**
     * Set only while a url expansion is showing; closeResizedBanner removes it and clears the
     * field.
     */
    private ASMraidWebView expandedView;
    private Button closeButton;

    // where the banner stood in the default state
    private ViewGroup defaultParent;
    /**
     * Position among defaultParent's children, so the banner goes back into the same slot rather
     * than at the end.
     */
    private int defaultIndex;
    private ViewGroup.LayoutParams defaultParams;
    /**
     * Kept apart from defaultParams because resize writes into that same LayoutParams object.
     */
    private int defaultWidth;
    private int defaultHeight;

    public MraidBannerJavascriptInterfaceListener(String controllerId) {
        this(controllerId, null);
    }

    /**
     * Only expand builds a listener with a bannerListener, for the second view it creates.
     */
    private MraidBannerJavascriptInterfaceListener(String controllerId, MraidBannerJavascriptInterfaceListener bannerListener) {
        this.controllerId = controllerId;
        this.bannerListener = bannerListener;
    }

    @Override
    public void setAdView(ASMraidWebView adView) {
        this.adView = adView;
    }

    @Override
    public void fireMraidEvent(EvriRiaEvent event) {
        EvriRiaEventListenerLocator.fireEvent(controllerId, event);
    }

    /**
     * Fires sizeChange with the view's size in dp, once the UI thread has laid it out.
     */
    @Override
    public void onSizeChange() {
        // Posted so width and height are read on the UI thread after pending layout; for example,
        // 480 by 75 px at density 1.5 is sent as 320, 50.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                adView.fireEvent(MraidEvent.SIZE_CHANGE, new Object[] {toDp(adView.getWidth()), toDp(adView.getHeight())});
            }
        });
    }

    @Override
    public String getState() {
        // The name of the view's current MraidState, for example resized after a resize has run.
        return adView.getMraidState().getName();
    }

    @Override
    public String getVersion() {
        return MRAID_VERSION;
    }

    @Override
    public String getPlacementType() {
        // Also inline for the listener of an expanded url view.
        return "inline";
    }

    @Override
    public Rect getScreenSize() {
        // The whole display in pixels with its origin at 0,0, independent of where the view sits.
        DisplayMetrics metrics = adView.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public Rect getMaxSize() {
        // The root view's laid-out size, which stays 0 by 0 until layout has run.
        View root = adView.getRootView();
        return new Rect(0, 0, root.getWidth(), root.getHeight());
    }

    @Override
    public Rect getCurrentPosition() {
        int[] location = new int[2];
        // Screen coordinates of the top-left corner; right and bottom add the view's current width
        // and height.
        adView.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + adView.getWidth(), location[1] + adView.getHeight());
    }

    /**
     * Opens the calendar's insert screen for an event with the MRAID fields description, summary,
     * location, start and end (W3C dates such as 2011-03-24T09:00-08:00).
     */
    @Override
    public void createCalendarEvent(String calendarEvent) {
        try {
            JSONObject event = new JSONObject(calendarEvent);
            // The MRAID description becomes the title and the summary becomes the description;
            // optString turns a missing field into an empty string.
            Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, event.optString("description"))
                    .putExtra(CalendarContract.Events.DESCRIPTION, event.optString("summary"))
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Start and end are optional and are only added when present.
            if (event.has("start")) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parseDate(event.getString("start")));
            }
            if (event.has("end")) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parseDate(event.getString("end")));
            }
            // FLAG_ACTIVITY_NEW_TASK, set above, lets a non-Activity context start this intent.
            adView.getContext().startActivity(intent);
        } catch (JSONException | ParseException e) {
            // A malformed JSON string or date only logs, and no intent is started.
            EvriRiaLog.w(LOG_TAG, "Could not create calendar event " + calendarEvent, e);
        }
    }

    private static long parseDate(String date) throws ParseException {
        // Index 16 falls right after the minutes in yyyy-MM-ddTHH:mm, so a colon there means
        // seconds follow; any shorter string or other character gets the minutes-only pattern.
        String pattern = date.length() > 16 && date.charAt(16) == ':' ? "yyyy-MM-dd'T'HH:mm:ssXXX" : "yyyy-MM-dd'T'HH:mmXXX";
        // XXX reads offsets such as -08:00 or Z, so the result is epoch milliseconds in the
        // string's own offset; Locale.US keeps parsing independent of the device locale.
        return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
    }

    /**
     * Saves the picture to the device's pictures, where the view supports it (storage may be
     * written).
     */
    @Override
    public void storePicture(String url) {
        Context context = adView.getContext();
        // Checks the calling process as well as this app; without the grant the call only logs and
        // returns.
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            EvriRiaLog.w(LOG_TAG, "storePicture is not supported: storage may not be written");
            return;
        }
        Uri uri = Uri.parse(url);
        // The file is named after the url's last path segment inside the public Pictures
        // directory, and a notification shows when it completes.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    @Override
    public void close() {
        // Posted so the state is read and changed on the UI thread; in LOADING or HIDDEN nothing
        // happens.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MraidState state = adView.getMraidState();
                if (state == MraidState.EXPANDED || state == MraidState.RESIZED) {
                    closeResizedBanner();
                } else if (state == MraidState.DEFAULT) {
                    // From DEFAULT, close hides the view and leaves it in its parent.
                    adView.setVisibility(View.GONE);
                    adView.updateMraidState(MraidState.HIDDEN);
                }
            }
        });
    }

    /**
     * Takes the size and offset, in dp, of the ad's resize properties.
     */
    @Override
    public void resize(String resizeProperties) {
        // Parsed on the bridge thread before anything is posted, so a bad string logs and leaves
        // the view untouched; width and height are required, and missing offsets count as 0 dp.
        final int width, height, offsetX, offsetY;
        try {
            JSONObject properties = new JSONObject(resizeProperties);
            // dp to pixels, for example 300 dp at density 2 becomes 600 px.
            width = toPixels(properties.getInt("width"));
            height = toPixels(properties.getInt("height"));
            offsetX = toPixels(properties.optInt("offsetX"));
            offsetY = toPixels(properties.optInt("offsetY"));
        } catch (JSONException e) {
            EvriRiaLog.w(LOG_TAG, "Could not resize to " + resizeProperties, e);
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Has to run before the params change: while the state is still DEFAULT it records
                // the original size and place.
                saveDefault();
                // This is the object saveDefault stored as defaultParams, so its width and height
                // are overwritten here.
                ViewGroup.LayoutParams params = adView.getLayoutParams();
                params.width = width;
                params.height = height;
                adView.setLayoutParams(params);
                // Offsets are applied as translation, so the parent's layout and the siblings stay
                // where they are.
                adView.setTranslationX(offsetX);
                adView.setTranslationY(offsetY);
                adView.updateMraidState(MraidState.RESIZED);
            }
        });
    }

    /**
     * Fills the screen: with the banner itself, or with a second view that loads the url.
     */
    @Override
    public void expand(String expandProperties, final String url) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Saves the default placement before the banner may be moved into the content
                // view.
                saveDefault();
                // The view's context has to be an Activity; its android.R.id.content group
                // receives the expansion.
                ViewGroup content = (ViewGroup) ((Activity) adView.getContext()).findViewById(android.R.id.content);
                // No url, an empty one or the script's undefined string all mean that the banner
                // itself expands.
                if (url == null || url.isEmpty() || "undefined".equals(url)) {
                    // Detached first because a view can have only one parent, and addView throws
                    // IllegalStateException otherwise.
                    removeFromParent(adView);
                    content.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    // The second view gets its own listener pointing back to this one, so its
                    // close restores this banner.
                    expandedView = new ASMraidWebView(adView.getContext(), new MraidBannerJavascriptInterfaceListener(controllerId, MraidBannerJavascriptInterfaceListener.this));
                    expandedView.setIsExpandedBannerWithUrl();
                    content.addView(expandedView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    expandedView.loadUrl(url);
                }
                if (!useCustomClose) {
                    closeButton = new Button(adView.getContext());
                    closeButton.setText("Close");
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeResizedBanner();
                        }
                    });
                    // Added after the ad view, so the Button is drawn above it, in the top end
                    // corner.
                    content.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                }
                // The state changes only once everything is in place; saveDefault above still saw
                // the earlier state.
                adView.updateMraidState(MraidState.EXPANDED);
            }
        });
    }

    @Override
    public void open(String url) {
        new LaunchBrowserCommand(adView.getContext(), url).execute();
    }

    @Override
    public void useCustomClose(boolean useCustomClose) {
        // Only stored; it affects the next expand, not a Button that is already showing.
        this.useCustomClose = useCustomClose;
    }

    @Override
    public void playVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adView.getContext().startActivity(intent);
    }

    @Override
    public void setOrientationProperties(String orientationProperties) {
        try {
            // A parse error only logs; otherwise the parsed object goes to the view.
            adView.setOrientationProperties(new JSONObject(orientationProperties));
        } catch (JSONException e) {
            EvriRiaLog.w(LOG_TAG, "Could not set orientation properties " + orientationProperties, e);
        }
    }

    /**
     * Takes the banner back from expanded or resized to where and how it stood in the default
     * state, removing the close control and any expanded url view.
     */
    public void closeResizedBanner() {
        // The listener of an expanded url view hands the close to the banner's listener, which
        // owns the saved placement and the added views.
        if (bannerListener != null) {
            bannerListener.closeResizedBanner();
            return;
        }
        // removeFromParent tolerates null, so this also works after a plain resize with no Button
        // and no second view.
        removeFromParent(closeButton);
        closeButton = null;
        removeFromParent(expandedView);
        expandedView = null;
        // Moves the banner back only if it left its parent, which happens when the banner itself
        // expands; it is reinserted at defaultIndex with the original params object.
        if (defaultParent != null && adView.getParent() != defaultParent) {
            removeFromParent(adView);
            defaultParent.addView(adView, defaultIndex, defaultParams);
        }
        if (defaultParams != null) {
            // Restores the recorded size into the shared params and reapplies them so the view
            // lays out again.
            defaultParams.width = defaultWidth;
            defaultParams.height = defaultHeight;
            adView.setLayoutParams(defaultParams);
        }
        // Clears the offsets that resize applied.
        adView.setTranslationX(0);
        adView.setTranslationY(0);
        adView.updateMraidState(MraidState.DEFAULT);
    }

    private void saveDefault() {
        // Only DEFAULT is recorded, so a second resize, or an expand after a resize, keeps the
        // first placement rather than the resized one.
        if (adView.getMraidState() == MraidState.DEFAULT) {
            defaultParent = (ViewGroup) adView.getParent();
            // An unattached banner records a null parent and index 0, and close then leaves it
            // unattached.
            defaultIndex = defaultParent == null ? 0 : defaultParent.indexOfChild(adView);
            defaultParams = adView.getLayoutParams();
            defaultWidth = defaultParams.width;
            defaultHeight = defaultParams.height;
        }
    }

    private static void removeFromParent(View view) {
        // Null views and views whose parent is not a ViewGroup are left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Rounds dp times density, for example 250 dp at density 1.5 is 375 px.
     */
    private int toPixels(int dp) {
        return Math.round(dp * adView.getResources().getDisplayMetrics().density);
    }

    /**
     * The rounded inverse of toPixels: at density 3, 1 px becomes 0 dp.
     */
    private int toDp(int pixels) {
        return Math.round(pixels / adView.getResources().getDisplayMetrics().density);
    }
}
