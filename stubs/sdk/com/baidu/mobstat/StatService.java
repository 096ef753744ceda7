// Stand-in for Baidu Mobstat (usage statistics): records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    private StatService() {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
