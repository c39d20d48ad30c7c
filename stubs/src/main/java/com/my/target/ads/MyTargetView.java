// Stand-in for the myTarget SDK, not its code. load reports onLoad for a slot id above 0 and
// onNoAd otherwise; start, resume, pause and destroy change the view's state, and destroy takes
// the view out of its parent. Callbacks and view changes come on the main thread.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public class MyTargetView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MyTargetViewListener listener;
    private int slotId;
    private String state = "created";

    public MyTargetView(Context context) {
        super(context);
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void init(int slotId, Map<String, String> customParams, boolean trackLocation) {
        this.slotId = slotId;
    }

    public void load() {
        mainHandler.post(() -> {
            if (slotId > 0) {
                listener.onLoad(this);
            } else {
                listener.onNoAd("no ad for slot " + slotId, this);
            }
        });
    }

    public void start() {
        state = "started";
    }

    public void resume() {
        state = "started";
    }

    public void pause() {
        state = "paused";
    }

    public void destroy() {
        state = "destroyed";
        mainHandler.post(() -> {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        });
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }
}
