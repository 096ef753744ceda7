// Stand-in for the Baidu location SDK, as a device without a position fix: once started, each
// start() and requestLocation() reports to the listeners on the main thread: null (no location),
// or the position the system property ksb.location gives as "lat,lng" (optionally followed by
// ",province,city,address").
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
    }

    /** 0 when a report is on its way, 1 when the client is not started (as the SDK answers). */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        report();
        return 0;
    }

    private void report() {
        handler.post(new Runnable() {
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = fromSetting(System.getProperty("ksb.location"));
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    private static BDLocation fromSetting(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        String[] p = value.split(",", 5);
        if (p.length < 2) {
            return null;
        }
        return new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()),
                p.length > 2 ? p[2] : null, p.length > 3 ? p[3] : null, p.length > 4 ? p[4] : null);
    }
}
