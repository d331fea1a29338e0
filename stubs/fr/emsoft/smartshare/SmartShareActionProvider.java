// Stand-in for SmartShareActionProvider (fr.emsoft.smartshare), an unpublished fork of the
// support library's ShareActionProvider, which is not served. Choosing the menu item opens the
// system chooser with the intent its history model a_2 holds.
package fr.emsoft.smartshare;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.view.ActionProvider;

public class SmartShareActionProvider extends ActionProvider {
    /** OnShareTargetSelectedListener. */
    public interface a_2 {
        default boolean a(SmartShareActionProvider source, Intent intent) { return false; }
    }

    /** Chooser policy: tells the listener f which target was chosen. */
    public final class b_2 {
        public boolean a(fr.emsoft.smartshare.a_2 model, Intent intent) {
            return f != null && f.a(SmartShareActionProvider.this, intent);
        }
    }

    public final Context c;
    /** Share history file name. */
    public final String e = "share_history.xml";
    public a_2 f;
    public b_2 g_3;

    public SmartShareActionProvider(Context context) {
        super(context);
        c = context;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean onPerformDefaultAction() {
        fr.emsoft.smartshare.a_2 model = fr.emsoft.smartshare.a_2.d(c, e);
        if (model.g == null) return false;
        if (model.m != null) model.m.a(model, model.g);
        Intent chooser = Intent.createChooser(model.g, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(chooser);
        return true;
    }
}
