// Stand-in for the GDT ads SDK (Tencent ads): the content-feed loader. It delivers no ad: the
// listener hears onNoContentAD on the main thread.
package com.qq.e.ads.contentad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class ContentAD {
    private static final int NO_AD = 5004; // the SDK's "no ad to show" code

    public interface ContentADListener {
        void onContentADLoaded(List<ContentAdData> list);

        void onNoContentAD(int errorCode);

        void onContentADStatusChanged(ContentAdData data);

        void onContentADError(ContentAdData data, int errorCode);

        void onADVideoLoaded(ContentAdData data);
    }

    private final ContentADListener listener;

    public ContentAD(Context context, String appId, String posId, ContentADListener listener) {
        this.listener = listener;
    }

    public void loadAD(int page, int channel, boolean isManualOperation) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onNoContentAD(NO_AD);
            }
        });
    }
}
