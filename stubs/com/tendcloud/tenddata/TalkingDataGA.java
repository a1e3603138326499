/*
 * Stand-in for the TalkingData game analytics SDK (an outside service, not rebuilt): only the
 * members this project calls. Nothing is sent anywhere; each call is logged and kept as one line
 * such as "onBegin missionId=m1", so a run can read what analytics was told.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {

    private static final List<String> EVENTS = new ArrayList<>();

    public static void init(Context context, String appId, String channelId) {
        record("init appId=" + appId + " channel=" + channelId);
    }

    public static void onResume(Activity activity) {
        record("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        record("onPause " + activity.getClass().getSimpleName());
    }

    public static void onEvent(String eventId, Map<String, Object> data) {
        record("onEvent eventId=" + eventId + " data=" + data);
    }

    static void record(String event) {
        Log.i("TalkingData", event);
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    /** Every call recorded so far, oldest first. */
    public static List<String> recorded() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
