/*
 * Keeps one SQLite row per interpretation case, keyed by keyOf, holding the case as JSON with its
 * chosen text id and rating summary. store is the only writer, used by saveEntries,
 * saveInterpretation and synchronize. setFilter reads a row back into a filter object, and
 * synchronize rereads every row and refreshes it from the web service. Each method opens its own
 * database through a new DbHelper and closes it before returning, so no connection lives between
 * calls.
 */
package app.names;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.filter.AppPreferences;
import app.zodiac.api.ApiClient;
import app.zodiac.api.Interpretation;
import app.zodiac.api.NullResponseException;
import app.zodiac.api.Quote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Local copy of the interpretations fetched from the web service, one row per case
 * (mode, type, planet1, planet2), with the id of the text the user prefers.
 */
public final class InterpretationCache {
    public final Context context;

    public InterpretationCache(Context context) {
        this.context = context;
    }

    public final class DbHelper extends android.database.sqlite.SQLiteOpenHelper {
        public DbHelper() {
            super(InterpretationCache.this.context, "interpretations.db", null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // intp_key UNIQUE lets store's CONFLICT_REPLACE overwrite a case instead of adding a
            // second row. The text_Id default of 0 is the no-chosen-text value read back by
            // setFilter.
            db.execSQL("CREATE TABLE interpretations (_id INTEGER PRIMARY KEY, intp_key TEXT UNIQUE, intp_Id INTEGER, text_Id INTEGER DEFAULT 0, text_nb INTEGER DEFAULT 0, rating INTEGER DEFAULT 0, max_rating INTEGER DEFAULT 0, json TEXT);");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static String keyOf(Interpretation intp) {
        // Fields are joined by "|", with a null planet2 written as empty: mode M, type T, planet1
        // P and no planet2 give "M|T|P|".
        return intp.mode + "|" + intp.type + "|" + intp.planet1 + "|" + (intp.planet2 == null ? "" : intp.planet2);
    }

    /**
     * Row of the case of intp, with the column text_Id (0 when no text was chosen).
     */
    public static Cursor querySelection(SQLiteDatabase db, Interpretation intp) {
        return db.query("interpretations", new String[]{"text_Id"}, "intp_key = ?", new String[]{keyOf(intp)}, null, null, null);
    }

    /**
     * Fills intpId and entries of filter from the cache: the chosen text, else the best rated
     * text in the interpretation language preference; entries stays empty when there is none.
     */
    public void setFilter(Interpretation filter) {
        String language = AppPreferences.getInstance(context).getStringSetting("SyncIntpLanguage");
        // A missing or empty preference leaves the filter's own language in place.
        if (language != null && !language.isEmpty())
            filter.language = language;
        SQLiteDatabase db = new DbHelper().getReadableDatabase();
        Cursor c = db.query("interpretations", new String[]{"intp_Id", "text_Id", "json"}, "intp_key = ?", new String[]{keyOf(filter)}, null, null, null);
        if (c.moveToFirst()) {
            // intpId is set as soon as a row exists, even if its JSON fails to parse below; with
            // no row the filter is left as it was.
            filter.intpId = c.getInt(0);
            try {
                Interpretation cached = new Interpretation(new JSONObject(c.getString(2)));
                cached.language = filter.language;
                // text_Id 0 means no chosen text, and a chosen id missing from the cached entries
                // also falls back to bestEntry. At most one quote is added.
                Quote quote = c.getInt(1) != 0 ? cached.findEntry(c.getInt(1)) : null;
                if (quote == null)
                    quote = cached.bestEntry();
                if (quote != null)
                    filter.entries.add(quote);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        c.close();
        db.close();
    }

    /** Stores the interpretations as the server gave them, keeping each chosen text. */
    public void saveEntries(ArrayList<Interpretation> intps) {
        for (Interpretation intp : intps)
            store(intp, -1);
    }

    /** Stores intp and records textId as its chosen text. */
    public void saveInterpretation(Interpretation intp, int textId) {
        store(intp, textId);
    }

    public void store(Interpretation intp, int textId) {
        SQLiteDatabase db = new DbHelper().getWritableDatabase();
        // A negative textId keeps the chosen text already in the row, or 0 for a new case, so a
        // refresh through saveEntries never drops the user's choice.
        if (textId < 0) {
            Cursor c = querySelection(db, intp);
            textId = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
        }
        int maxRating = 0;
        // Ratings 3, 7 and 5 with textId on the 5 store text_nb 3, rating 5 and max_rating 7. No
        // entries, or an unknown textId, give rating 0.
        for (Quote q : intp.entries)
            maxRating = Math.max(maxRating, q.rating);
        Quote chosen = intp.findEntry(textId);
        ContentValues values = new ContentValues();
        values.put("intp_key", keyOf(intp));
        values.put("intp_Id", intp.intpId);
        values.put("text_Id", textId);
        values.put("text_nb", intp.entries.size());
        values.put("rating", chosen == null ? 0 : chosen.rating);
        values.put("max_rating", maxRating);
        JSONObject json = intp.toJson();
        try {
            // toJson leaves out a null planet2, which the parsing constructor requires.
            if (!json.has("planet2"))
                json.put("planet2", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        values.put("json", json.toString());
        // REPLACE on the unique key deletes the old row and inserts a new one, so every column is
        // rewritten and _id may change.
        db.insertWithOnConflict("interpretations", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Fetches every cached case again from the web service. With override, the cached cases are
     * first posted, so the local texts and ratings replace the server's.
     */
    public void synchronize(boolean override) {
        ArrayList<Interpretation> cached = new ArrayList<>();
        // All rows are read and the database closed before any network call, because store opens
        // its own connection for each refreshed case.
        SQLiteDatabase db = new DbHelper().getReadableDatabase();
        Cursor c = db.query("interpretations", new String[]{"json"}, null, null, null, null, null);
        while (c.moveToNext()) {
            try {
                cached.add(new Interpretation(new JSONObject(c.getString(0))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        c.close();
        db.close();
        for (Interpretation intp : cached) {
            try {
                // Cases without entries are never posted, though the fetch below still runs for
                // them.
                if (override && !intp.entries.isEmpty()) {
                    ApiClient.method = "POST";
                    ApiClient.request("/intp", new JSONObject().put("interpretations", new JSONArray().put(intp.toJson())).toString());
                }
                Interpretation fetched = ApiClient.submitInterpretation(intp);
                // Stored only when the call returns a different object, keeping the row's chosen
                // text. A failure is logged and the loop goes on with the next case.
                if (fetched != intp)
                    store(fetched, -1);
            } catch (JSONException | NullResponseException e) {
                e.printStackTrace();
            }
        }
    }
}
