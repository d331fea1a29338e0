/*
 * Wraps one raw reply body and reads fields out of it as JSON, parsing the string again on each
 * call. Every getter throws NullResponseException when the body is null. getToken and getJson
 * check the error code first and return null unless it is 0. A reply with error 0 and an object
 * under json yields that inner object, while one with error 2 yields null. Parse failures are
 * logged and give null, or 1 for the error code.
 */
package app.zodiac.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class ApiResponse
{
    public static final Logger LOG = Logger.getLogger("com.pelnedor.api.response");

    public String body;

    public ApiResponse(String body)
    {
        if(body != null)
            this.body = body;
    }

    public int getErrorCode() throws NullResponseException
    {
        if(body == null)
            throw new NullResponseException();

        // Defaults to 1 so a body that is not JSON or lacks an integer error field counts as
        // failure.
        int errorCode = 1;

        try
        {
            JSONObject jObj = new JSONObject(body);
            errorCode = jObj.getInt("error");
        }
        catch(JSONException e)
        {
            LOG.log(Level.SEVERE, "unable to parse error", e);
        }

        return errorCode;
    }

    public String getMessage() throws NullResponseException
    {
        if(body == null)
            throw new NullResponseException();

        String message = null;

        try
        {
            JSONObject jObj = new JSONObject(body);
            message = jObj.getString("message");
        }
        catch(JSONException e)
        {
            LOG.log(Level.SEVERE, "unable to parse message", e);
        }

        return message;
    }

    public String getToken() throws NullResponseException
    {
        int error = getErrorCode();

        if(error != 0)
            return null;

        if(body == null)
            throw new NullResponseException();

        String token = null;

        try
        {
            JSONObject jObj = new JSONObject(body);
            token = jObj.getString("token");
        }
        catch(JSONException e)
        {
            LOG.log(Level.SEVERE, "unable to parse token", e);
        }

        return token;
    }

    public JSONObject getJson() throws NullResponseException
    {
        int error = getErrorCode();

        if(error != 0)
            return null;

        if(body == null)
            throw new NullResponseException();

        JSONObject jsonObject = null;

        try
        {
            JSONObject jObj = new JSONObject(body);
            jsonObject = jObj.getJSONObject("json");
        }
        catch(JSONException e)
        {
            LOG.log(Level.SEVERE, "unable to parse json", e);
        }

        return jsonObject;
    }
}
