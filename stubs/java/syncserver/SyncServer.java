/*
 * Stand-in for the ad SDK's sync server (com.belnebex core/Sync, core/SyncTask): a small replacement,
 * written from what SyncTask sends and Sync reads, on 127.0.0.1 with the JDK's HTTP server.
 *
 * Request: query apiver, cliver, action, appId, reqTs, reqId, reqSeq, sid; form POST body appSecret,
 * appBundleId, appVersion, platform, oslvl, osver, devmod, connection, uiid, usid, ucid, gaid, evque and
 * the action's own params. Apps file (re-read on each sync): {"<appId>": {"secret": "...", then what to
 * hand out: "cfgdata": {...}, "queue:ini|bnr|int|rwv": [...], "silent": {...}, "fixev:*", "doAction",
 * optionally "status"}}.
 * action=sync: unknown app or wrong appSecret -> status error + errorMessage; else status success with the
 * app's entry (minus secret), cfgdata carrying "sid" (kept per session) and "user.usid.set" (one server
 * user id per uiid). action=log.iap / log.exc: recorded, printed, answered success. Anything else: error.
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class SyncServer {
    private static final List<String> FIXED = Arrays.asList("apiver", "cliver", "action", "appId", "reqTs",
            "reqId", "reqSeq", "sid", "appSecret", "appBundleId", "appVersion", "platform",
            "oslvl", "osver", "devmod", "connection", "uiid", "usid", "ucid", "gaid", "evque");

    private final Path appsFile;
    private final HttpServer http;
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, String> serverUserIds = new HashMap<>();
    /** Every request received (query and body fields together), in order. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    /** The log.iap / log.exc requests received, in order. */
    public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());

    /** Binds 127.0.0.1:port (0 = ephemeral); call start(). */
    public SyncServer(Path appsFile, int port) throws IOException {
        this.appsFile = appsFile;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public SyncServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The URL to give the SDK. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/pub";
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            Map<String, String> req = parse(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                req.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            requests.add(req);
            answer = answer(req).toString();
        } catch (Exception e) {
            answer = "{\"status\":\"error\",\"errorMessage\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(Map<String, String> req) throws Exception {
        String action = String.valueOf(req.get("action"));
        if (action.equals("log.iap") || action.equals("log.exc")) {
            logs.add(req);
            StringBuilder line = new StringBuilder("sync-server: " + action + " appId=" + req.get("appId"));
            for (Map.Entry<String, String> e : req.entrySet()) {
                if (!FIXED.contains(e.getKey())) line.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
            System.out.println(line.append(" evque=").append(req.get("evque")));
            return new JSONObject().put("status", "success");
        }
        if (!action.equals("sync")) return error("unknown action " + action);

        JSONObject apps = new JSONObject(new String(Files.readAllBytes(appsFile), StandardCharsets.UTF_8));
        JSONObject app = apps.optJSONObject(String.valueOf(req.get("appId")));
        if (app == null) return error("unknown app");
        if (!app.optString("secret").equals(req.get("appSecret"))) return error("wrong appSecret");

        JSONObject out = new JSONObject().put("status", "success");
        for (Iterator<String> keys = app.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("secret")) out.put(key, app.get(key));
        }
        JSONObject cfgdata = app.optJSONObject("cfgdata");
        cfgdata = (cfgdata == null) ? new JSONObject() : new JSONObject(cfgdata.toString());
        synchronized (this) {
            String sid = req.get("sid");
            if (sid == null || !sessions.contains(sid)) {
                sid = "sid-" + (sessions.size() + 1);
                sessions.add(sid);
            }
            cfgdata.put("sid", sid);
            String uiid = String.valueOf(req.get("uiid"));
            if (!serverUserIds.containsKey(uiid)) serverUserIds.put(uiid, "usid-" + (serverUserIds.size() + 1));
            cfgdata.put("user.usid.set", serverUserIds.get(uiid));
        }
        return out.put("cfgdata", cfgdata);
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("status", "error").put("errorMessage", message);
    }

    private static Map<String, String> parse(String form) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
