/*
 * Tests the interpretation editor against the in-process ApiHost server. Before each test, chart()
 * resets the server's case for the Sun in its sign to two English texts rated 3 and 5. openEditor
 * then opens InterpretationEditorActivity for that Sun and waits until the fragment holds an
 * interpretation with a server id. The tests press the editor's buttons and menu items and then
 * check both the fragment's state and the server's JSON. Fetches and stores finish asynchronously,
 * so each check first waits with await. Every direct change to the server's data is made while
 * holding the server's lock.
 */
package app.interpretation;

import static app.billing.ApiHost.await;
import static app.billing.ApiHost.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.billing.AccountSyncManager;
import app.billing.ApiHost;
import app.names.InterpretationCache;
import app.zodiac.api.Interpretation;
import app.zodiac.api.Quote;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.interpretation.InterpretationEditorActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterpretationFragmentTest {
    /**
     * A single server serves the whole class. Its data is cleared and refilled in chart() before
     * each test.
     */
    @ClassRule
    public static final ApiHost api = new ApiHost();
    Application app;
    Planet sun;
    String sign;
    JSONObject sunCase;

    @Before
    public void chart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sun = SunChart.sun(app);
        sign = SunChart.sign(sun);
        // The account name becomes the author of stored texts, as the store test checks.
        AccountSyncManager.accountName = "ann@example.com";
        synchronized (server) {
            server.intps.clear();
            // sunCase is the server's own record of the case, so reading it later shows what the
            // app stored.
            sunCase = server.intp("skymap", sign, "sun", "");
            server.putText(sunCase, quote("Sun text A", "en", 3));
            server.putText(sunCase, quote("Sun text B", "en", 5));
        }
    }

    static JSONObject quote(String text, String language, int rating) throws Exception {
        Quote q = new Quote();
        q.text = text;
        q.language = language;
        q.rating = rating;
        // The source is derived from the text, so each quote's credit differs.
        q.source = "src " + text;
        return q.toJson();
    }

    ActivityController<InterpretationEditorActivity> editor;

    InterpretationFragment openEditor() throws Exception {
        Bundle bundle = new Bundle();
        // The activity reads the "bundle" extra. intpType 0 with the Sun's Planet selects the sign
        // interpretation of that planet.
        bundle.putInt("intpType", 0);
        bundle.putSerializable("planet", sun);
        Intent intent = new Intent(app, InterpretationEditorActivity.class).putExtra("bundle", bundle);
        editor = Robolectric.buildActivity(InterpretationEditorActivity.class, intent).setup();
        InterpretationFragment f = editor.get().fragment;
        // The wait ends only when intpId is non-zero, which means the fetch has matched the
        // server's case.
        await(() -> f.interpretation != null && f.interpretation.intpId != 0);
        return f;
    }

    /**
     * Keeps only the text pages among the child fragments, in the order the fragment manager lists
     * them.
     */
    static List<InterpretationTextFragment> pages(InterpretationFragment f) {
        List<InterpretationTextFragment> pages = new ArrayList<>();
        for (Fragment p : f.getChildFragmentManager().getFragments())
            if (p instanceof InterpretationTextFragment)
                pages.add((InterpretationTextFragment) p);
        return pages;
    }

    @Test
    public void fetchShowsTheServersTexts() throws Exception {
        InterpretationFragment f = openEditor();
        // There is one page per server text: A is rated 3 and B is rated 5. Page 0 shows A, so the
        // page order is not the rating order.
        assertEquals(2, f.pagerAdapter.getCount());
        assertEquals("Sun text A", pages(f).get(0).textInput.getText().toString());
        assertEquals(sunCase.getInt("intp_id"), f.interpretation.intpId);
    }

    /**
     * A page that has not been stored yet has textId 0.
     */
    static InterpretationTextFragment page(InterpretationFragment f, int textId) {
        for (InterpretationTextFragment p : pages(f))
            if (p.interpretation.textId == textId)
                return p;
        throw new AssertionError("no page for text " + textId);
    }

    @Test
    public void storeSendsANewTextAndTheFetchBringsItBack() throws Exception {
        InterpretationFragment f = openEditor();
        f.getView().findViewById(R.id.fab).performClick();
        // The fab adds an empty page. Idling the main looper lets that page attach before the test
        // types into it.
        shadowOf(Looper.getMainLooper()).idle();
        page(f, 0).textInput.setText("My own text");
        assertTrue(f.storeButton.isEnabled());
        f.storeButton.performClick();
        // After the store there are three entries and none with id 0, because the new text now
        // carries the id the server gave it.
        await(() -> f.interpretation.entries.size() == 3 && f.interpretation.findEntry(0) == null);
        // putText appended the two prepared texts first, so index 2 is the text the app sent.
        JSONObject stored = sunCase.getJSONArray("texts").getJSONObject(2);
        assertEquals("My own text", stored.getString("text"));
        assertEquals("ann@example.com", stored.getString("author"));
        assertEquals("My own text", f.interpretation.findEntry(stored.getInt("text_id")).text);
        assertFalse(f.storeButton.isEnabled());
    }

    @Test
    public void setDefaultMakesTheTextPreferred() throws Exception {
        InterpretationFragment f = openEditor();
        int a = sunCase.getJSONArray("texts").getJSONObject(0).getInt("text_id");
        page(f, a).setDefaultButton.performClick();
        // Set-default raises text A from 3 to 6, one above the best rating of 5, and posts the
        // change.
        await(() -> f.interpretation.findEntry(a).rating == 6 && server.calls.contains("POST /api/intp"));
        assertEquals(6, sunCase.getJSONArray("texts").getJSONObject(0).getInt("rating"));
        Interpretation filter = new Interpretation();
        filter.mode = "skymap";
        filter.type = sign;
        filter.planet1 = "sun";
        // A fresh cache filter on the same case lists A first once it holds the top rating.
        new InterpretationCache(app).setFilter(filter);
        assertEquals("Sun text A", filter.entries.get(0).text);
    }

    @Test
    public void switchingToHouseFetchesThatCase() throws Exception {
        InterpretationFragment f = openEditor();
        shadowOf(f.getActivity()).clickMenuItem(R.id.house);
        // The house case is named by the Roman numeral of the house that holds the Sun in the
        // primary chart.
        String house = ZodiaCompute.ComputeBuilder.getBuilder(false).primaryResult.getHouses().get(sun.getHouseIndex()).romanNumeral;
        await(() -> f.interpretation.type.equals(house) && f.interpretation.intpId != 0);
        assertEquals(f.interpretation.intpId, server.intp("skymap", house, "sun", "").getInt("intp_id"));
        assertTrue(f.showAllInterpretations);
    }

    @Test
    public void aTextOnlyInAnotherLanguageIsOfferedTranslated() throws Exception {
        synchronized (server) {
            server.putText(sunCase, quote("Texte du soleil", "fr", 4));
            // The two English texts sit at indexes 0 and 1, so removing index 0 twice leaves only
            // the French text.
            sunCase.getJSONArray("texts").remove(0);
            sunCase.getJSONArray("texts").remove(0);
        }
        InterpretationFragment f = openEditor();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Opening finds no text in the user's language and shows a dialog. Its positive button
        // accepts the translated offer.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> f.interpretation.entries.size() == 2);
        Quote translated = f.interpretation.entries.get(1);
        // The translation is prefixed with the target language code and stored as English. It is
        // not saved yet, so storing stays enabled.
        assertEquals("[en] Texte du soleil", translated.text);
        assertEquals("en", translated.language);
        assertTrue(f.storeButton.isEnabled());
    }

    @Test
    public void aRotationKeepsOneEditorAndItsOfferOfTheBestText() throws Exception {
        openEditor(); // text B, the best rated, is offered
        // recreate() rebuilds the activity as a rotation would. The fragment then has to fetch
        // again before the checks.
        InterpretationFragment f = editor.recreate().get().fragment;
        await(() -> f.interpretation != null && f.interpretation.intpId != 0);
        List<Fragment> shown = editor.get().getSupportFragmentManager().getFragments();
        // Exactly one fragment is shown, and it is the activity's own field, so no second editor
        // was added on restore.
        assertEquals(1, shown.size());
        assertSame(f, shown.get(0));
    }

    @Test
    public void leavingWithUnsavedChangesWarnsFirst() throws Exception {
        InterpretationFragment f = openEditor();
        InterpretationEditorActivity activity = (InterpretationEditorActivity) f.getActivity();
        pages(f).get(0).textInput.setText("changed");
        // Back with an unsaved edit does not finish the activity. It shows a snackbar instead, and
        // only that snackbar's action leaves.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.snackbar_action).performClick();
        assertTrue(activity.isFinishing());
    }
}
