package app.zodiac.api;

import le.b_2;
import le.c_2;

public final class Quote 
{
	public int textId;
	public String language;
	public String author;
	public String text;
	public String source;
	public int category;
	public int positivity;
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
     * text_id, language, author, text, source and rating are required, and a b_2 from any of them
     * propagates. category and positivity are optional and stay 0 when missing or unreadable.
     */
    public Quote(c_2 jObj) throws b_2 
    {
	   textId      = jObj.d("text_id");
       language    = jObj.h("language");
       author      = jObj.h("author");
       text        = jObj.h("text");
       source      = jObj.h("source");

       try
	   {
	       category    = jObj.d("category");	    	   
	   }
	   catch(b_2 e) {}

	   try
	   {
	       positivity  = jObj.d("positivity");	    	   
	   }
	   catch(b_2 e) {}

	   rating      = jObj.d("rating");
    }

    /**
     * Writes all eight fields under the same keys the parsing constructor reads, so output can be
     * parsed back.
     */
    public c_2 toJson() throws b_2 
    {
        c_2 jObj = new c_2();

        jObj.s("text_id", textId);
        jObj.u("language", language);
        jObj.u("author", author);
        jObj.u("text", text);
        jObj.u("source", source);
        jObj.s("category", category);
        jObj.s("positivity", positivity);
        jObj.s("rating", rating);
        
        return jObj;
    }
}
