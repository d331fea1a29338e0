/*
 * Searches the stored names for charts that meet every search criterion. It builds one chart per
 * name with a shared builder and hands that chart and the name's gender to each Criterion. Names
 * that all criteria accept go into the static SearchController.defaultRange. The controller's
 * progress dialog advances once per name, and the run ends with SearchController.finishSearch().
 */
package androidx.activity;

import android.util.Log;

import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import app.billing.AstroMode;
import app.data.NameEntry;
import app.data.NameList;
import app.filter.ChartRepository;
import app.filter.Criterion;
import app.filter.SearchController;

/**
 * A runnable of the app that the build placed in this package. Case 1 is the name list search of
 * SearchEditFragment, the counterpart of SearchTask: the chart of every stored name is computed,
 * and the names whose chart meets every criterion go into defaultRange.
 */
public final class g_2 implements Runnable {

    public final int id;
    public final Object owner;

    public g_2(int id, Object owner) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only id 1 does anything; any other id returns at once and leaves defaultRange and the
        // dialog untouched.
        if (id != 1) {
            return;
        }
        SearchController controller = (SearchController) owner;
        controller.mode = 0;
        // Cleared first so no name from an earlier search remains; the list is static and shared
        // with SearchController.
        SearchController.defaultRange.clear();
        // In a dual chart mode the names are tried as the secondary chart, against the primary
        // chart computed once.
        ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(controller.settings.isDualChartMode());
        builder.reset();
        controller.collectPlanets(builder);
        if (controller.settings.isDualChartMode()) {
            ZodiaCompute.ComputeBuilder primaryBuilder = ZodiaCompute.ComputeBuilder.getBuilder(false);
            primaryBuilder.reset();
            controller.collectPlanets(primaryBuilder);
            primaryBuilder.clearFlags(5);
            primaryBuilder.notifyListeners = false;
            primaryBuilder.getResult();
        }
        NameList names = ChartRepository.getInstance(controller.session.context).getDatabase();
        // Max equals the name count and progress is set after each name, so it reaches max exactly
        // when the loop ends. With no names the dialog is simply dismissed, and finishSearch still
        // runs.
        controller.progressDialog.setMax(names.size());
        int done = 0;
        for (NameEntry name : names) {
            builder.applyName(name);
            builder.clearFlags(5);
            builder.notifyListeners = false;
            ZodiaCompute.ComputeResult chart = builder.computeSingleChart();
            // The criteria are ANDed, and the first false stops the inner loop. With no criteria
            // every name is kept. With three criteria where the second fails, the third never gets
            // this chart.
            boolean allTrue = true;
            for (Criterion r : SearchController.criteria) {
                r.chart = chart;
                // Gender codes as in the search criteria: 1 man, 0 woman.
                r.genderValue = name.female ? 0 : 1;
                AstroMode.init(controller.session.context);
                r.astroMode = AstroMode.instance;
                if (!r.matches()) {
                    allTrue = false;
                    break;
                }
            }
            if (allTrue) {
                Log.d(SearchController.TAG, "name found " + name.getName());
                SearchController.defaultRange.add(name);
            }
            controller.progressDialog.setProgress(++done);
        }
        controller.progressDialog.dismiss();
        SearchController.finishSearch();
    }
}
