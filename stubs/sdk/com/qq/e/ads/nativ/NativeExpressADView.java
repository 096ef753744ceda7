// Stand-in for the GDT ads SDK (Tencent ads): the view of an express ad. The stand-in never
// delivers one, so nothing creates it but the listener types.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
        removeAllViews();
    }
}
