package app.billing;

import com.google.android.ads.nativetemplates.TemplateView;

/** Keeps the template view for native ad callbacks. */
public final class AdTemplateListener implements r5.b_2.c_2
{
    public final TemplateView templateView;

    /**
     * The view is stored as given and never replaced.
     */
    public AdTemplateListener(TemplateView templateView) {
        this.templateView = templateView;
    }

    @Override
    public final void a(r5.b_2 nativeAd) {
        templateView.setNativeAd(nativeAd);
    }
}
