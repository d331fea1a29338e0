/*
 * Holds one interpretation text with its author, source, language and integer scores, and converts
 * it to and from JSON under the same keys. Interpretation builds its entries from a texts array
 * with the JSON constructor and writes them back with toJson. rating drives the descending order
 * of both comparators.
 */
package app.zodiac.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class Quote 
{
	public int textId;
	public String language;
	public String author;
	public String text;
	public String source;
	public int category;
	public int positivity;
	/**
	 * Compared as a difference by the comparators: ratings 3 and 7 give 7 minus 3, so the 7 sorts
	 * first.
	 */
	public int rating;

	public Quote()
    {
    	textId = 0;
    	language = "en";
		author = "";
	    text = "";
	    source = "";
	    category = 0;
	    positivity = 0;
	    rating = 0;
    }
    
    /**
     * text_id, language, author, text, source and rating are required, and a JSONException from any of them
     * propagates. category and positivity are optional and stay 0 when missing or unreadable.
     */
    public Quote(JSONObject jObj) throws JSONException 
    {
	   textId      = jObj.getInt("text_id");
       language    = jObj.getString("language");
       author      = jObj.getString("author");
       text        = jObj.getString("text");
       source      = jObj.getString("source");

       try
	   {
	       category    = jObj.getInt("category");	    	   
	   }
	   catch(JSONException e) {}

	   try
	   {
	       positivity  = jObj.getInt("positivity");	    	   
	   }
	   catch(JSONException e) {}

	   rating      = jObj.getInt("rating");
    }

    /**
     * Always writes category and positivity, so a quote parsed without them gains both keys with
     * value 0.
     */
    public JSONObject toJson() throws JSONException 
    {
        JSONObject jObj = new JSONObject();

        jObj.put("text_id", textId);
        jObj.put("language", language);
        jObj.put("author", author);
        jObj.put("text", text);
        jObj.put("source", source);
        jObj.put("category", category);
        jObj.put("positivity", positivity);
        jObj.put("rating", rating);
        
        return jObj;
    }
}
