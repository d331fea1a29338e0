package app.zodiac.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds one interpretation and its candidate texts; entries are only appended, never removed here.
 */
public final class Interpretation
{
    public int intpId;

    public final ArrayList<Quote> entries = new ArrayList<>();

    public String mode;
    public String type;
    public String planet1;
    public String planet2;

    public int force;
    public String language;

    public Interpretation()
    {
        intpId = 0;
        mode = "skymap";
        type = "";
        force = 0;
        language = "en";
    }

    /**
     * Defaults are set before parsing so that, if a JSONException is thrown partway, every field not yet
     * read keeps its default. Texts already added stay in entries. language is never read from the
     * input, so it stays "en".
     */
    public Interpretation(JSONObject jObj)
    {
        intpId = 0;
        mode = "skymap";
        type = "";
        force = 0;
        language = "en";

        try
        {
            intpId = jObj.getInt("intp_id");
            mode = jObj.getString("mode");
            type = jObj.getString("type");
            planet1 = jObj.getString("planet1");
            planet2 = jObj.getString("planet2");
            force = jObj.getInt("force");

            JSONArray entryArray = jObj.getJSONArray("texts");

            for(int i = 0; i < entryArray.length(); i++)
                entries.add(new Quote(entryArray.getJSONObject(i)));
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Works on a fresh filtered list, so sorting never reorders the entries field. Returns the
     * highest-rated text in the current language, or null when none match.
     */
    public Quote bestEntry()
    {
        ArrayList<Quote> entries = entriesByLanguage(language);

        if(entries.isEmpty())
            return null;

        Collections.sort(entries, new InterpretationRatingComparator());
        return entries.get(0);
    }

    /**
     * Returns the first match when text ids repeat, and null when none match.
     */
    public Quote findEntry(int textId)
    {
        for(Quote entry : entries)
            if (entry.textId == textId)
                return entry;

        return null;
    }

    public ArrayList<Quote> entriesByLanguage(String language)
    {
        ArrayList<Quote> sortedQuotes = new ArrayList<>();

        for(Quote q : entries)
            if (q.language.equals(language))
                sortedQuotes.add(q);

        return sortedQuotes;
    }

    /**
     * If a JSONException is thrown, the object is returned with only the keys written so far. language is
     * not written.
     */
    public JSONObject toJson()
    {
        JSONObject jObj = new JSONObject();

        try
        {
            jObj.put("intp_id", intpId);
            jObj.put("mode", mode);
            jObj.put("type", type);
            jObj.put("planet1", planet1);
            jObj.put("planet2", planet2);
            jObj.put("force", force);

            JSONArray texts = new JSONArray();

            for(Quote entry : entries)
                texts.put(entry.toJson());

            jObj.put("texts", texts);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return jObj;
    }
}
