/*
 * Exercises the web-service client against the ApiHost server. Interpretation and Quote are
 * written with toJson and read back through their JSONObject constructors. bestEntry picks one
 * entry by language and rating. Error replies come back in three ways: an ApiResponse with no
 * token or JSON, a false result, or a thrown NullResponseException. ApiClient.method is static
 * state that the test sets before calling request.
 */
package app.zodiac.api;

import static app.billing.ApiHost.server;
import static org.junit.Assert.*;

import app.billing.ApiHost;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @ClassRule
    public static final ApiHost api = new ApiHost();

    /**
     * Fills only the fields that bestEntry compares, plus a text made from the id; the round-trip
     * test sets the other fields itself.
     */
    static Quote quote(int id, String language, int rating) {
        Quote q = new Quote();
        q.textId = id;
        q.language = language;
        q.rating = rating;
        q.text = "text " + id;
        return q;
    }

    @Test
    public void interpretationAndQuoteSurviveAJsonRoundTrip() throws Exception {
        Interpretation intp = new Interpretation();
        intp.intpId = 4;
        intp.mode = "natal";
        intp.type = "ari";
        intp.planet1 = "sun";
        intp.planet2 = "";
        intp.force = 2;
        Quote q = quote(9, "fr", 3);
        q.author = "ann";
        q.source = "book";
        q.category = 2;
        q.positivity = -1;
        intp.entries.add(q);
        // Comparing the re-serialized strings checks every field at once, including the quote
        // nested in entries.
        Interpretation back = new Interpretation(new JSONObject(intp.toJson().toString()));
        assertEquals(intp.toJson().toString(), back.toJson().toString());
        // category and positivity are optional on read
        JSONObject bare = q.toJson();
        bare.remove("category");
        bare.remove("positivity");
        // A missing category reads as 0, while the other fields still load from the same object.
        assertEquals(0, new Quote(bare).category);
        assertEquals("book", new Quote(bare).source);
    }

    @Test
    public void bestTextIsTheHighestRatedInTheLanguage() {
        Interpretation intp = new Interpretation();
        intp.entries.add(quote(1, "en", 2));
        intp.entries.add(quote(2, "fr", 9));
        intp.entries.add(quote(3, "en", 5));
        intp.language = "en";
        // In en, entry 1 (rating 2) and entry 3 (rating 5) compete and the higher rating wins; fr
        // has only entry 2; de matches nothing, so the result is null.
        assertEquals(3, intp.bestEntry().textId);
        intp.language = "fr";
        assertEquals(2, intp.bestEntry().textId);
        intp.language = "de";
        assertNull(intp.bestEntry());
        // bestEntry must not reorder the list: the first entry added is still first.
        assertEquals(1, intp.entries.get(0).textId);
    }

    @Test
    public void errorRepliesReachTheCallerAsNullOrUnchanged() throws Exception {
        ApiClient.method = "GET";
        // request takes a path with its query string and a null second argument; this reply
        // carries code 1 and a message but neither a token nor JSON.
        ApiResponse unknown = new ApiResponse(ApiClient.request("/token?user=nobody", null));
        assertEquals(1, unknown.getErrorCode());
        assertNull(unknown.getToken());
        assertNull(unknown.getJson());
        assertEquals("unknown user", unknown.getMessage());
        // without a signed-in token the user's data is refused (401): no body at all
        assertFalse(ApiClient.postNames(new JSONObject().put("names", new org.json.JSONArray())));
        // a request the server cannot read (no planet1) is answered 400
        Interpretation bad = new Interpretation();
        try {
            ApiClient.submitInterpretation(bad);
            fail();
        } catch (NullResponseException expected) {
        }
        // A working call after the errors: the fetched key must equal the one the server holds.
        assertEquals(server.translationKey, ApiClient.fetchTranslationKey());
    }
}
