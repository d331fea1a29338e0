// Stands in for the program's web service (astro-service, reached by app.zodiac.api.ApiClient) and for
// the Google Translate v2 path the Translate client calls: a small HTTP server on a free port of
// 127.0.0.1 doing the endpoints the client calls on an in-memory store. /subscription always answers
// unpaid (subscription 0); a purchase token sent to it is only recorded.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves every request through one handler that, while holding the server's lock, logs the call,
 * maps the Authorization header to a user through the tokens that login issued, and routes on
 * method and path once the /api prefix is removed. The translate-key, token, registration and
 * interpretation routes need no session, and any other /api route answers 401 without one. Tokens,
 * interpretation cases and texts all take their ids from the one counter nextId. A JSONException
 * gives 400 and any other runtime exception 500, each wrapped in the error/message envelope.
 */
public final class ApiServer {
    public final HttpServer http;
    /** user id (account e-mail) -> creation date; token -> user id; user id -> purchase token. */
    public final Map<String, String> users = new LinkedHashMap<>(), tokens = new HashMap<>(), purchaseTokens = new HashMap<>();
    /** user id -> name -> name object as posted. */
    public final Map<String, LinkedHashMap<String, JSONObject>> names = new HashMap<>();
    /** Interpretation cases, each with every key the client reads and its "texts". */
    public final List<JSONObject> intps = new ArrayList<>();
    public final String translationKey = "stand-in-translate-key";
    /** Paths of the requests served, as "METHOD /path", for tests to read back. */
    public final List<String> calls = new ArrayList<>();
    private int nextId = 1;

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server and points the program at it (astrotab.api.url, astrotab.translate.url). */
    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        System.setProperty("astrotab.api.url", server.url());
        System.setProperty("astrotab.translate.url", server.root());
        return server;
    }

    /** Base URL of the web service, as ApiClient appends paths to it. */
    public String url() {
        return root() + "api";
    }

    /** Root URL, as the Translate client takes it. */
    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Map<String, List<String>> query = query(ex.getRequestURI().getRawQuery());
        String body = read(ex.getRequestBody());
        int status = 200;
        String reply;
        try {
            synchronized (this) {
                calls.add(method + " " + path);
                String user = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
                if (path.startsWith("/language/translate/v2")) {
                    if (!translationKey.equals(first(query, "key"))) {
                        status = 403;
                        reply = "{\"error\":{\"code\":403,\"message\":\"API key not valid\"}}";
                    } else
                        reply = translate(query);
                } else if (!path.startsWith("/api/")) {
                    status = 404;
                    reply = envelope(1, "unknown path");
                } else {
                    path = path.substring(4);
                    if (method.equals("GET") && path.equals("/keys/translate"))
                        reply = new JSONObject().put("error", 0).put("key", translationKey).toString();
                    else if (method.equals("GET") && path.equals("/token"))
                        reply = login(first(query, "user"));
                    else if (method.equals("POST") && path.equals("/user"))
                        reply = register(ex.getRequestHeaders().getFirst("access-token"));
                    else if (method.equals("PUT") && path.equals("/intp"))
                        reply = intpReply(body, false);
                    else if (method.equals("POST") && path.equals("/intp"))
                        reply = intpReply(body, true);
                    else if (user == null) {
                        status = 401;
                        reply = envelope(1, "not authorized");
                    } else if (method.equals("DELETE") && path.equals("/user"))
                        reply = deleteUser(user);
                    else if (method.equals("GET") && path.equals("/subscription"))
                        reply = subscription(user);
                    else if (method.equals("POST") && path.equals("/subscription")) {
                        purchaseTokens.put(user, ex.getRequestHeaders().getFirst("purchase-token"));
                        reply = envelope(0, "purchase token recorded");
                    } else if (method.equals("GET") && path.equals("/names"))
                        reply = names(user, "true".equals(first(query, "include_shared")));
                    else if (method.equals("POST") && path.equals("/names"))
                        reply = postNames(user, new JSONObject(body).getJSONArray("names"));
                    else if (method.equals("DELETE") && path.startsWith("/names/")) {
                        LinkedHashMap<String, JSONObject> own = names.get(user);
                        String name = URLDecoder.decode(path.substring(7), "UTF-8");
                        reply = own != null && own.remove(name) != null ? envelope(0, "name deleted") : envelope(1, "unknown name");
                    } else {
                        status = 404;
                        reply = envelope(1, "unknown path");
                    }
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = e instanceof JSONException ? 400 : 500;
            reply = envelope(1, "bad request: " + e.getMessage());
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String envelope(int error, String message) {
        try {
            return new JSONObject().put("error", error).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String login(String user) throws JSONException {
        if (user == null || !users.containsKey(user))
            return envelope(1, "unknown user");
        String token = "token-" + nextId++;
        tokens.put(token, user);
        return new JSONObject().put("error", 0).put("token", token).toString();
    }

    /** The account is read from the ID token's payload ("email"); a token that is no JWT names it. */
    private String register(String accessToken) throws JSONException {
        if (accessToken == null || accessToken.isEmpty())
            return envelope(1, "no access token");
        String user = accessToken;
        String[] parts = accessToken.split("\\.");
        if (parts.length == 3) {
            try {
                user = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getString("email");
            } catch (IllegalArgumentException | JSONException e) {
                return envelope(1, "invalid access token");
            }
        }
        if (!users.containsKey(user))
            users.put(user, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return login(user);
    }

    private String deleteUser(String user) {
        users.remove(user);
        names.remove(user);
        purchaseTokens.remove(user);
        tokens.values().removeIf(user::equals);
        return envelope(0, "user deleted");
    }

    private String subscription(String user) throws JSONException {
        JSONObject info = new JSONObject().put("creation_date", users.get(user)).put("subscription", 0)
                .put("purchase_token", purchaseTokens.containsKey(user) ? purchaseTokens.get(user) : "");
        return new JSONObject().put("error", 0).put("json", new JSONObject().put("user", info)).toString();
    }

    private String names(String user, boolean includeShared) throws JSONException {
        LinkedHashMap<String, JSONObject> all = new LinkedHashMap<>();
        if (includeShared)
            for (Map.Entry<String, LinkedHashMap<String, JSONObject>> e : names.entrySet())
                if (!e.getKey().equals(user))
                    for (JSONObject n : e.getValue().values())
                        if (n.optBoolean("shared"))
                            all.put(n.getString("name"), n);
        if (names.containsKey(user))
            all.putAll(names.get(user));
        return new JSONObject().put("error", 0).put("json", new JSONObject().put("names", new JSONArray(all.values()))).toString();
    }

    private String postNames(String user, JSONArray posted) throws JSONException {
        LinkedHashMap<String, JSONObject> own = names.computeIfAbsent(user, k -> new LinkedHashMap<>());
        for (int i = 0; i < posted.length(); i++)
            own.put(posted.getJSONObject(i).getString("name"), posted.getJSONObject(i));
        return envelope(0, posted.length() + " names stored");
    }

    /** The case of that key, made (without texts) when the server has none yet. */
    public JSONObject intp(String mode, String type, String planet1, String planet2) throws JSONException {
        String p2 = planet2 == null || planet2.equals("null") ? "" : planet2;
        for (JSONObject c : intps)
            if (c.getString("mode").equals(mode) && c.getString("type").equals(type) && c.getString("planet1").equals(planet1) && c.getString("planet2").equals(p2))
                return c;
        JSONObject c = new JSONObject().put("intp_id", nextId++).put("mode", mode).put("type", type).put("planet1", planet1)
                .put("planet2", p2).put("force", 0).put("texts", new JSONArray());
        intps.add(c);
        return c;
    }

    /** Adds text to the case (a new id when its text_id is 0 or unknown) or updates the text of that id. */
    public JSONObject putText(JSONObject intp, JSONObject text) throws JSONException {
        for (String key : new String[]{"language", "author", "text", "source", "rating"})
            text.get(key);
        JSONArray texts = intp.getJSONArray("texts");
        for (int i = 0; i < texts.length(); i++)
            if (texts.getJSONObject(i).getInt("text_id") == text.getInt("text_id")) {
                texts.put(i, text);
                return text;
            }
        texts.put(text.put("text_id", nextId++));
        return text;
    }

    private String intpReply(String body, boolean store) throws JSONException {
        JSONArray asked = new JSONObject(body).getJSONArray("interpretations"), reply = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject a = asked.getJSONObject(i);
            JSONObject c = intp(a.getString("mode"), a.getString("type"), a.getString("planet1"), a.optString("planet2", ""));
            if (store) {
                JSONArray texts = a.getJSONArray("texts");
                for (int t = 0; t < texts.length(); t++)
                    if (!texts.getJSONObject(t).getString("text").isEmpty())
                        putText(c, texts.getJSONObject(t));
            }
            reply.put(c);
        }
        return new JSONObject().put("error", 0).put("json", new JSONObject().put("interpretations", reply)).toString();
    }

    /** Plain stand-in translation: each text comes back marked with the target language. */
    private static String translate(Map<String, List<String>> query) throws JSONException {
        JSONArray out = new JSONArray();
        String target = first(query, "target");
        // Unlike Google Translate v2, which returns each q translated into the target language,
        // this returns the text unchanged behind a "[target] " tag, one entry per q in order, and
        // never reads a source parameter; with no q the translations array is empty.
        for (String q : query.getOrDefault("q", new ArrayList<>()))
            out.put(new JSONObject().put("translatedText", "[" + target + "] " + q));
        return new JSONObject().put("data", new JSONObject().put("translations", out)).toString();
    }

    private static Map<String, List<String>> query(String raw) throws IOException {
        Map<String, List<String>> map = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return map;
    }

    private static String first(Map<String, List<String>> query, String key) {
        return query.containsKey(key) ? query.get(key).get(0) : null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; )
            buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }
}
