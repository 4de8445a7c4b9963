// Stand-in for the analytics SDK: events are only logged.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    public static void init(Context context, String appId, String channel) {
        Log.i("TCAgent", "init " + appId + " " + channel);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("TCAgent", eventId + ": " + label);
    }
}
