// Stand-in for the Facebook event logger: events are only logged.
package com.facebook.appevents;

import android.util.Log;

public class AppEventsLogger {
    public void logEvent(String eventName, double valueToSum) {
        Log.i("AppEventsLogger", eventName + " " + valueToSum);
    }
}
