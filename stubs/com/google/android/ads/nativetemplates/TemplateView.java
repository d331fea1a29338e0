// Stand-in for Google's native ad template view (com.google.android.ads.nativetemplates.TemplateView):
// an empty frame; no native ad reaches it here.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty in this stub; Google's template fills its views from the ad's assets.
     */
    public void setNativeAd(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
    }
}
