/*
 * Shows the quotes of one interpretation as ViewPager pages below a child select fragment, whose
 * choice CommitRunnable copies in before it starts a fetch. FetchInterpretationTask loads the
 * interpretation from the server, caches it, picks the preferred text from the local cache, and
 * may open a help dialog. GoogleTranslateTask appends a translated quote and marks the pages
 * unsaved. UploadInterpretationTask strips empty quotes, posts the rest and then fetches again.
 * All of them work on the shared interpretation, textId, saved flag and pager on the main thread,
 * and each call to notifyDataSetChanged rebuilds every page.
 */
package app.interpretation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnedor.astrotab.R;

import app.billing.AccountSyncManager;
import app.filter.AppPreferences;
import app.names.InterpretationCache;
import app.zodiac.api.ApiClient;
import app.zodiac.api.Interpretation;
import app.zodiac.api.NullResponseException;
import app.zodiac.api.Quote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class InterpretationFragment extends Fragment {

    /**
     * Text id 0 means a quote not yet stored; the help dialog compares the first entry's id with
     * it to detect a blank interpretation.
     */
    public static final int NO_TEXT_ID = 0;
    /**
     * Created only in onCreateView, so tasks that finish earlier check it for null before
     * notifying.
     */
    public InterpretationPagerAdapter pagerAdapter;
    public InterpretationCache intpCache;
    public final String TAG = InterpretationFragment.class.getSimpleName();
    /**
     * Replaced by each successful fetch; the adapter, the tasks and selectText all read whichever
     * object is current.
     */
    public Interpretation interpretation;
    /**
     * False while the pages hold changes that are not stored yet.
     */
    public boolean saved = true;
    /**
     * Language code from the SyncIntpLanguage preference; it is the target of translations, the
     * filter when only one language is shown, and the language of new quotes.
     */
    public String language;
    /**
     * Id of the preferred text, set by a fetch or by selectText and handed to every page as
     * selectedText and to the help dialog as text_id.
     */
    public int textId;
    /**
     * Chooses between all entries and only entries in the chosen language; the adapter's count and
     * titles must use the same choice.
     */
    public boolean showAllInterpretations = true;

    public ViewPager pager;
    public Button storeButton;

    /**
     * a task to post the interpretation to the server,
     * then fetch it again
     */
    public final class UploadInterpretationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Quotes with empty text are removed from the interpretation's own entries list, not from
         * a copy, before anything is posted: on the main thread, which the pager reads it on, and
         * the pager is told.
         */
        @Override
        public void onPreExecute() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                CollectionUtils.removeMatching(interpretation.entries, new EmptyTextPredicate());
            } else {
                // a simple loop to replace removeIf, as removeIf only supported on Android N
                Iterator<Quote> iterator = interpretation.entries.iterator();
                while (iterator.hasNext()) {
                    Quote e = iterator.next();
                    if (e.text.isEmpty()) {
                        iterator.remove();
                    }
                }
            }
            if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public Void doInBackground(Void... params) {
            // With no entries left after the cleanup nothing is posted, yet onPostExecute still
            // marks the pages saved and fetches again.
            if (!interpretation.entries.isEmpty()) {
                ArrayList<Interpretation> intpArray = new ArrayList<Interpretation>();
                intpArray.add(interpretation);
                try {
                    // send the interpretation request
                    ApiClient.method = "POST";
                    JSONArray array = new JSONArray();
                    for (Interpretation i : intpArray) {
                        array.put(i.toJson());
                    }
                    // The body has the form {"interpretations": [ ... ]} with this single
                    // interpretation as its only element.
                    JSONObject body = new JSONObject();
                    body.put("interpretations", array);
                    ApiClient.request("/intp", body.toString());
                } catch (JSONException e) {
                    // A JSON failure is only printed; onPostExecute still runs as if the post had
                    // succeeded.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // The server copy now holds the edits, so the store button is disabled and a fresh
            // fetch replaces the local object.
            saved = true;
            storeButton.setEnabled(false);
            new FetchInterpretationTask().execute();
        }
    }

    /**
     * Parameters are the target language code followed by one or more source texts, and the result
     * is the first translation.
     */
    public final class GoogleTranslateTask extends AsyncTask<String, Void, String> {
        public static final int NO_ID = 0;

        @Override
        public String doInBackground(String... texts) {
            String targetLanguage = texts[0];
            // execute("de", "Hello") gives targetLanguage "de" and sourceTexts ["Hello"].
            List<String> sourceTexts = new ArrayList<>(Arrays.asList(texts).subList(1, texts.length));
            String translation;
            try {
                com.google.api.services.translate.Translate.Builder translationBuilder = new com.google.api.services.translate.Translate.Builder(
                        new com.google.api.client.http.javanet.NetHttpTransport(), com.google.api.client.json.gson.GsonFactory.getDefaultInstance(), request -> {
                });
                // The root URL can be redirected through the astrotab.translate.url system
                // property; without it the library default is used.
                com.google.api.services.translate.Translate translate = translationBuilder.setRootUrl(System.getProperty("astrotab.translate.url", com.google.api.services.translate.Translate.DEFAULT_ROOT_URL)).build();
                com.google.api.services.translate.Translate.Translations request = translate.translations();
                com.google.api.services.translate.Translate.Translations.List builder = request.list(sourceTexts, targetLanguage);

                // The API key is fetched from the app's own server on every translation.
                String translationKey = ApiClient.fetchTranslationKey();
                builder.setKey(translationKey);
                com.google.api.services.translate.model.TranslationsListResponse response = builder.execute();
                // Html.fromHtml also decodes entities, so "&amp;" becomes "&".
                String[] translations = new String[response.getTranslations().size()];
                for (int i = 0; i < response.getTranslations().size(); i++) {
                    translations[i] = ((com.google.api.services.translate.model.TranslationsResource) response.getTranslations().get(i)).getTranslatedText();
                    // clear the html tags
                    translations[i] = Html.fromHtml(translations[i]).toString();
                }
                Log.i("googleTranslateTask", "google translation success!");
                // Only the first source text's translation is kept, even when more texts were
                // sent.
                translation = translations[0];
            } catch (Exception e) {
                Log.e("googleTranslateTask", "google translation failed! return original text", e);
                // On any failure the untranslated first text is returned, so onPostExecute still
                // adds a quote.
                translation = sourceTexts.get(0);
            }
            return translation;
        }

        @Override
        public void onPostExecute(String translation) {
            // The result becomes a new quote in the fragment's language, authored by the signed-in
            // account, with no text id yet, so it counts as unsaved until uploaded.
            Quote translatedQuote = new Quote();
            translatedQuote.language = language;
            translatedQuote.author = AccountSyncManager.accountName;
            translatedQuote.text = translation;
            interpretation.entries.add(translatedQuote);
            saved = false;
            storeButton.setEnabled(true);
            if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
            // Jumps to the new quote by its index in the full entries list.
            pager.setCurrentItem(interpretation.entries.indexOf(translatedQuote), true);
        }
    }

    /**
     * Sends the current interpretation key to the server and receives the full interpretation, or
     * null when the server returns nothing.
     */
    public final class FetchInterpretationTask extends AsyncTask<Void, Void, Interpretation> {

        @Override
        public Interpretation doInBackground(Void... params) {
            Interpretation intp = null;
            try {
                // A null response is swallowed, and the resulting null makes the help dialog show
                // its error message.
                intp = ApiClient.submitInterpretation(interpretation);
            } catch (NullResponseException e) {
                // do nothing
            }
            return intp;
        }

        @Override
        public void onPostExecute(Interpretation fetchedIntp) {
            if (fetchedIntp != null) {
                interpretation = fetchedIntp;
                ArrayList<Interpretation> fetchedList = new ArrayList<>();
                fetchedList.add(fetchedIntp);
                // The fetched interpretation is written to the local cache first so that the
                // selection query below can find its texts.
                intpCache.saveEntries(fetchedList);
                Log.i(TAG, "got intp case from server : " + interpretation);
                // fine, we know the interpretation. Select the best quote
                interpretation.language = language;
                SQLiteDatabase readableDatabase = intpCache.new DbHelper().getReadableDatabase();
                Cursor cursor = InterpretationCache.querySelection(readableDatabase, interpretation);
                // With no cached selection the id falls back to 0, the same value as NO_TEXT_ID.
                int bestTextId = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("text_Id")) : 0;
                cursor.close();
                readableDatabase.close();
                Quote entry = interpretation.findEntry(bestTextId);
                // If the chosen text exists its id becomes textId; otherwise textId keeps its old
                // value.
                if (entry != null) {
                    textId = entry.textId;
                } else if (interpretation.entries.isEmpty()) {
                    // An empty interpretation gets one blank quote in the fragment's language, so
                    // the pager has a page to write in.
                    Quote newQuote = new Quote();
                    newQuote.language = language;
                    newQuote.author = AccountSyncManager.accountName;
                    interpretation.entries.add(newQuote);
                }
                if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
            }
            // Runs even when the fetch failed, so a null result leads to the error dialog.
            try {
                InterpretationHelpDialog dialog = new InterpretationHelpDialog();
                Bundle args = new Bundle();
                args.putString("language", language);
                args.putInt("text_id", textId);
                dialog.setArguments(args);
                // The interpretation is not saved in the dialog's arguments, so a recreated dialog
                // has none.
                dialog.interpretation = fetchedIntp;
                if (dialog.shouldShowDialog()) {
                    dialog.show(getChildFragmentManager(), "dialog");
                }
            } catch (IllegalStateException e) {
                Log.w(TAG, "Unable to display help fragment", e);
            }
        }
    }

    /**
     * Each page is an InterpretationTextFragment that gets its position and the preferred text id
     * in its arguments.
     */
    public final class InterpretationPagerAdapter extends FragmentStatePagerAdapter {

        public InterpretationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Read when the page is built; since every page is recreated on each notify, a later
            // change to textId reaches all pages.
            int selectedId = textId;
            Fragment fragment = new InterpretationTextFragment();
            Bundle args = new Bundle();
            args.putInt("index", position);
            args.putInt("selectedText", selectedId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // An interpretation that has not been fetched yet gives zero pages.
            if (interpretation != null) {
                if (showAllInterpretations) {
                    return interpretation.entries.size();
                } else {
                    return interpretation.entriesByLanguage(language).size();
                }
            } else return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            final String language;
            final int textId;
            // Must follow the same entry list as getCount, or the positions would index the wrong
            // quote.
            if (showAllInterpretations) {
                language = interpretation.entries.get(position).language;
                textId = interpretation.entries.get(position).textId;
            } else {
                language = interpretation.entriesByLanguage(InterpretationFragment.this.language).get(position).language;
                textId = interpretation.entriesByLanguage(InterpretationFragment.this.language).get(position).textId;
            }
            // Searches the installed locales for the entry's language code to get a readable name;
            // "fr" gives French in the device language, and an unknown code is shown as it is.
            for (Locale locale : Locale.getAvailableLocales()) {
                if (locale.getLanguage().equals(language)) {
                    return getString(R.string.text_title, textId, locale.getDisplayLanguage());
                }
            }
            return getString(R.string.text_title, textId, language);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object created = super.instantiateItem(container, position);
            destroyItem(container, position, created);
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged drop and rebuild all pages,
            // which is how edits and a new textId become visible.
            return POSITION_NONE;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cache and both settings are ready before onCreateView builds the adapter that reads
        // them.
        intpCache = new InterpretationCache(getContext());
        language = AppPreferences.getInstance(getContext()).getStringSetting("SyncIntpLanguage");
        showAllInterpretations = AppPreferences.getInstance(getContext()).getBooleanSetting("ShowAllIntp");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // start the create view
        View view = inflater.inflate(R.layout.interpretation_view, container, false);

        // findViewById and setup the view pager
        pager = (ViewPager) view.findViewById(R.id.viewPager);
        storeButton = (Button) view.findViewById(R.id.StoreButton);

        //creating our adapter of type InterpretationSelectFragment() and add it
        Fragment interpretationSelectFragment = new InterpretationSelectFragment();
        // The child select fragment gets the same arguments as this fragment.
        interpretationSelectFragment.setArguments(getArguments());

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.selectFragmentStub, interpretationSelectFragment);
        transaction.commit();

        //initialize adapter
        pagerAdapter = new InterpretationPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        //initialize the store button event
        storeButton.setOnClickListener(new RefreshClickListener(this));

        //initialize the refresh button event
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new ActionClickListener2(0, this));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, 0, 100, getString(R.string.intp_show_all));
        menu.add(Menu.NONE, 1, 101, getString(R.string.intp_show_lang));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 switches to language-only, id 0 back to all; the type items of the select fragment
        // leave it. The choice is persisted so it is restored on the next creation.
        showAllInterpretations = item.getItemId() == 0 || (item.getItemId() != 1 && showAllInterpretations);
        AppPreferences.getInstance(getContext())
                .setBooleanSetting("ShowAllIntp", showAllInterpretations);
        pagerAdapter.notifyDataSetChanged();
        // Returning false lets the rest of the menu handling still see the item.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the item that switches to the other mode is visible.
        menu.findItem(0).setVisible(!showAllInterpretations);
        menu.findItem(1).setVisible(showAllInterpretations);
    }

    /**
     * Makes textId the preferred text by giving it a rating one above the highest among quotes in
     * the same language, saves that choice locally, uploads it, and redraws the pages.
     */
    public void selectText(int textId) {
        Quote bestEntry = interpretation.findEntry(textId);
        // add a rating to all entries of the same language
        int bestRating = 0;
        for (Quote entry : interpretation.entries) {
            if (entry.language.equals(bestEntry.language)) {
                bestRating = Math.max(bestRating, entry.rating);
            }
        }
        // Same-language ratings 2, 5 and -1 give 5 + 1 = 6; because the maximum starts at 0,
        // all-negative ratings give 1.
        bestRating += 1;
        // update the selected entry
        bestEntry.rating = Math.max(bestRating, 0);
        this.textId = textId;
        // Stored in the local cache first, so a later fetch can pick this text through
        // querySelection.
        intpCache.saveInterpretation(interpretation, textId);
        // upload our new favorite text to web service
        new UploadInterpretationTask().execute();
        // refresh the layout of the pager for the visual effect changes
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
    }
}
