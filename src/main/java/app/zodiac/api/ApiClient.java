/*
 * Calls a remote HTTP service and turns its JSON replies into simple results. request builds each
 * call from the static method and authorization fields, so each public method sets method first
 * and request uses whatever those fields hold at that moment. The base address comes from the
 * astrotab.api.url system property, with a built-in default, and each path is appended to it.
 * request returns the body only for 200, 201 or 202, and null for any other code or an
 * IOException. The higher methods wrap that string in ApiResponse, whose error code decides
 * success.
 */
package app.zodiac.api;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ApiClient
{
    public static final Logger LOG = Logger.getLogger("com.pelnedor.api.webservice");

    /**
     * When non-null, sent as the Authorization header on every request.
     */
    public static String authorization;
    /**
     * HTTP verb read by request; only POST and PUT can send a body.
     */
    public static String method;

    public static String fetchTranslationKey()
    {
        ApiClient.method = "GET";
        String url = "/keys/translate";
        String key = null;

        // A null body from request makes getErrorCode throw NullResponseException, caught below,
        // so the method returns null.
        ApiResponse res = new ApiResponse(request(url, null));

        try
        {
            // Any nonzero code, including 1 when the body has no readable error field, leaves key
            // null.
            if(res.getErrorCode() == 0)
            {
                if(res.body == null)
                    throw new NullResponseException();

                try
                {
                    key = new JSONObject(res.body).getString("key");
                }
                catch(JSONException e)
                {
                    ApiResponse.LOG.log(Level.SEVERE, "unable to parse key", e);
                }
            }
        }
        catch(NullResponseException ex)
        {
            LOG.severe("server response is null");
        }

        return key;
    }

    /**
     * Sends the interpretation wrapped as an interpretations array of one, and returns the first
     * interpretation from the reply's json object.
     */
    public static Interpretation submitInterpretation(Interpretation intp) throws NullResponseException
    {
        ApiClient.method = "PUT";

        String url = "/intp";

        try
        {
            JSONArray intpArray = new JSONArray();
            intpArray.put(intp.toJson());

            JSONObject data = new JSONObject();
            data.put("interpretations", intpArray);

            ApiResponse res = new ApiResponse(request(url, data.toString()));

            JSONObject json = res.getJson();
            // With a nonzero error code getJson returns null, this line throws
            // NullPointerException, and the catch leaves the argument to be returned unchanged.
            intp = new Interpretation(json.getJSONArray("interpretations").getJSONObject(0));
        }
        catch(NullPointerException | JSONException e)
        {
            LOG.severe("unable to parse response from server (" + e.getMessage() + ")");
        }
        catch(NullResponseException ex)
        {
            LOG.severe("server response is null");
            // Unlike the parsing failures above, a missing reply reaches the caller.
            throw ex;
        }

        return intp;
    }

    public static boolean postNames(JSONObject names)
    {
        ApiClient.method = "POST";
        ApiResponse res = new ApiResponse(request("/names", names.toString()));

        try
        {
            // A body without a readable error field yields 1 and so false; a null body goes to the
            // catch and also yields false.
            return res.getErrorCode() == 0;
        }
        catch(NullResponseException ex)
        {
            return false;
        }
    }

    /**
     * Header pairs are applied after User-Agent and Authorization, so a pair with either name
     * replaces it; each value must be a String, since it is cast.
     */
    public static String request(String url, String data, android.util.Pair<String, ?>... header)
    {
        String result = null;

        try
        {
            URL obj = new URL(System.getProperty("astrotab.api.url", "https://astro-service.example/api") + url);
            // Firebase Performance Monitoring wraps the connection so this call is recorded, and
            // the result is still used as an HttpURLConnection.
            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
            con.setRequestMethod(method);

            con.setConnectTimeout(10 * 1000); // 10 seconds
            con.setReadTimeout(120 * 1000); // 2 minutes

            con.setRequestProperty("User-Agent", "Mozilla/5.0");

            if(authorization != null)
                con.setRequestProperty("Authorization", authorization);

            for(android.util.Pair<String, ?> h : header)
                con.setRequestProperty(h.first, (String) h.second);

            // GET never sends a body, and POST or PUT with null data sends none either.
            if(method.equals("POST") || method.equals("PUT"))
            {
                if(data != null)
                {
                    con.setDoOutput(true);
                    OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
                    out.write(data);
                    out.flush();
                    out.close();
                }
            }

            int responseCode = con.getResponseCode();

            // With the level at SEVERE, this logger drops the info and warning lines below.
            LOG.setLevel(Level.SEVERE);
            LOG.info("Sending '" + method + "' request to URL : " + url);

            if(data != null)
                LOG.info("With payload : " + data);

            switch(responseCode)
            {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_ACCEPTED:
                    LOG.info("Response Code : " + responseCode);
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    // readLine strips line terminators, so a multi-line body is joined without
                    // them.
                    while((inputLine = in.readLine()) != null)
                        response.append(inputLine);

                    in.close();
                    result = response.toString();
                    break;

                // Other status codes leave result null and the body is not read.
                default:
                    LOG.warning("Response Code : " + responseCode);
                    break;
            }

            con.disconnect();
            LOG.info("result : " + result);
        }
        catch(IOException e)
        {
            // Any IOException, including a connect or read timeout, leaves result null.
            LOG.severe("unable to connect to " + System.getProperty("astrotab.api.url", "https://astro-service.example/api"));
        }

        return result;
    }
}
