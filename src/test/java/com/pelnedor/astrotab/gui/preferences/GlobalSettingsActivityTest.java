package com.pelnedor.astrotab.gui.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.AstroMode;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsActivityTest {

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    PreferenceFragmentCompat open(GlobalSettingsActivity a, int header) {
        a.headerList.performItemClick(a.headerList.getChildAt(header), header, header);
        idle();
        return (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(com.pelnedor.astrotab.R.id.settings_container);
    }

    static double sun() {
        return ZodiaCompute.ComputeBuilder.getBuilder(false).primaryResult.getPlanets().findPlanetById(0).getLongitude();
    }

    @Test
    public void computeSettingsChangeTheChartAndPremiumOnesStayRestrictedUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        AstroMode.init(app);
        AstroMode.instance.setMode(0);
        GlobalSettingsActivity a = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        PreferenceFragmentCompat compute = open(a, 1);
        assertFalse(compute.findPreference("house_system").isEnabled());
        assertFalse(compute.findPreference("SiderealActivation").isEnabled());

        CheckBoxPreference sidereal = (CheckBoxPreference) compute.findPreference("EphemerisMode");
        sidereal.performClick();
        assertTrue(sidereal.isChecked());
        ZodiaComputeService service = Robolectric.buildService(ZodiaComputeService.class).create().startCommand(0, 1).get();
        double fagan = sun();
        ListPreference ayanamsha = (ListPreference) compute.findPreference("ayanamsha");
        assertTrue(ayanamsha.isEnabled());
        if (ayanamsha.callChangeListener("LAHIRI")) ayanamsha.setValue("LAHIRI");
        assertEquals(ayanamsha.getEntries()[ayanamsha.findIndexOfValue("LAHIRI")], ayanamsha.getSummary());
        // the compute service is started anew
        service.onDestroy();
        Robolectric.buildService(ZodiaComputeService.class).create().startCommand(0, 1);
        // Lahiri's ayanamsha is about 0.88 degree smaller than Fagan-Bradley's
        assertEquals(0.88, sun() - fagan, 0.05);
    }
}
