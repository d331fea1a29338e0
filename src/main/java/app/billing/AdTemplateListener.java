/*
 * Passes each loaded native ad straight to the template view given at construction.
 */
package app.billing;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;

/** Keeps the template view for native ad callbacks. */
public final class AdTemplateListener implements NativeAd.OnNativeAdLoadedListener
{
    public final TemplateView templateView;

    public AdTemplateListener(TemplateView templateView) {
        this.templateView = templateView;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        // Each newly loaded ad replaces whatever ad the template showed before.
        templateView.setNativeAd(nativeAd);
    }
}
