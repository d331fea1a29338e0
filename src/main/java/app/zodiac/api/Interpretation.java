package app.zodiac.api;

import le.a_2;
import le.b_2;
import le.c_2;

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
     * Defaults are set before parsing so that, if a b_2 is thrown partway, every field not yet
     * read keeps its default. Texts already added stay in entries. language is never read from the
     * input, so it stays "en".
     */
    public Interpretation(c_2 jObj)
    {
        intpId = 0;
        mode = "skymap";
        type = "";
        force = 0;
        language = "en";

        try
        {
            intpId = jObj.d("intp_id");
            mode = jObj.h("mode");
            type = jObj.h("type");
            planet1 = jObj.h("planet1");
            planet2 = jObj.h("planet2");
            force = jObj.d("force");

            a_2 entryArray = jObj.e("texts");

            for(int i = 0; i < entryArray.g(); i++)
                entries.add(new Quote(entryArray.d(i)));
        }
        catch(b_2 e)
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
     * If a b_2 is thrown, the object is returned with only the keys written so far. language is
     * not written.
     */
    public c_2 toJson()
    {
        c_2 jObj = new c_2();

        try
        {
            jObj.s("intp_id", intpId);
            jObj.u("mode", mode);
            jObj.u("type", type);
            jObj.u("planet1", planet1);
            jObj.u("planet2", planet2);
            jObj.s("force", force);

            a_2 texts = new a_2();

            for(Quote entry : entries)
                texts.l(entry.toJson());

            jObj.u("texts", texts);
        }
        catch(b_2 e)
        {
            e.printStackTrace();
        }

        return jObj;
    }
}
