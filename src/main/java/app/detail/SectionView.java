/*
 * Base class of the detail-page sections. create picks the subclass from the runtime type of the
 * object shown, and each subclass builds its content in setSectionType and fills it in refresh.
 * The pages call setSecondary before setSectionType, because HouseSectionView refreshes inside
 * setSectionType and reads the flag there. hasChanges reports settings edits to the owning page.
 */
package app.detail;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.data.ZodiacSign;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;

import java.io.Serializable;

public abstract class SectionView extends FrameLayout {

    public FragmentActivity activity;
    public boolean secondary;

    public SectionView(Context context) {
        super(context);
    }

    /**
     * Returns null for null or any other type, so callers must pass an aspect, a house, a sign or
     * a planet.
     */
    public static SectionView create(final Context context, final Serializable info) {
        SectionView view = null;
        if (info instanceof Aspect) {
            view = new AspectDetailSection(context, (Aspect) info);
        } else if (info instanceof House) {
            view = new HouseSectionView(context, (House) info);
        } else if (info instanceof ZodiacSign) {
            view = new SignDetailSection(context, (ZodiacSign) info);
        } else if (info instanceof Planet) {
            view = new PlanetDetailSection(context, (Planet) info);
        }
        return view;
    }

    public void setActivity(final FragmentActivity activity) {
        this.activity = activity;
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    public abstract void release();
    public abstract boolean hasChanges();
    public abstract void refresh();

    public abstract void setSectionType(int type);
}
