// Stand-in for SmartShareActionProvider's history model (obfuscated fr.emsoft.smartshare.a_2, an
// ActivityChooserModel): one model per history file, holding the share intent.
package fr.emsoft.smartshare;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public final class a_2 {
    public static final HashMap<String, a_2> models = new HashMap<>();

    /** Lock for the fields below. */
    public final Object c = new Object();
    public Intent g;
    /** Set when the targets must be read again for a new intent. */
    public boolean l;
    public SmartShareActionProvider.b_2 m;

    /** The model of this history file. */
    public static a_2 d(Context context, String historyFileName) {
        synchronized (models) {
            a_2 model = models.get(historyFileName);
            if (model == null) {
                model = new a_2();
                models.put(historyFileName, model);
            }
            return model;
        }
    }

    /** Brings the model in line with its intent. */
    public void c() {
        l = false;
    }
}
