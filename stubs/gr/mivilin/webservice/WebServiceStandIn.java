/*
 * Stand-in for the suite's web service (online mode, "offlineOnlineMode" 1): a small HTTP server
 * on the loopback address that answers what InteractingWithDatabaseManager posts through
 * databasecommunication.DatabaseFunctions.executeHttpRequest (ExecuteQuery, ExecuteTransaction)
 * and PingService's GET (Ping), by running the SQL on an in-memory SQLite copy of the sync
 * stand-in's data. Answers are the result envelope as JSON text.
 */
package gr.mivilin.webservice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.sync.SyncStandIn;

/**
 * The web service on 127.0.0.1. Functions, under the root of {@link #url()}:
 * <ul>
 * <li>POST ExecuteQuery (form: query, username, password, companyid, args = the JSON array of the values bound to its ? marks, when any): the query's rows in data;</li>
 * <li>POST ExecuteTransaction (form: commands = [{"sql", "args"}], username, password, companyid):
 * the commands run in one transaction;</li>
 * <li>GET Ping: the envelope with success true.</li>
 * </ul>
 * The SQL runs as sent (no SQL Server dialect is translated). An SQL error comes back with
 * HTTP 200 as the envelope's success false and the error's text.
 */
public class WebServiceStandIn {

    private final HttpServer server;
    private final SQLiteDatabase db;

    private WebServiceStandIn(HttpServer server, SQLiteDatabase db) {
        this.server = server;
        this.db = db;
    }

    /** Seeds a new in-memory copy of the stand-in data and serves it on 127.0.0.1:port (0 = any free port). */
    public static WebServiceStandIn start(int port) throws IOException {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        SyncStandIn.seed(db);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WebServiceStandIn service = new WebServiceStandIn(server, db);
        server.createContext("/", service::handle);
        server.start();
        return service;
    }

    /** The sync URL of the service, "http://127.0.0.1:PORT/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The service's database, e.g. to make a query fail. */
    public SQLiteDatabase database() {
        return db;
    }

    /** Stops the server and closes its database. */
    public void stop() {
        server.stop(0);
        db.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (path.equals("/Ping") && method.equals("GET")) {
                answer(exchange, 200, envelope(true, "", null));
            } else if (path.equals("/ExecuteQuery") && method.equals("POST")) {
                Map<String, String> form = form(exchange);
                answer(exchange, 200, executeQuery(form.get("query"), form.get("args")));
            } else if (path.equals("/ExecuteTransaction") && method.equals("POST")) {
                answer(exchange, 200, executeTransaction(form(exchange).get("commands")));
            } else {
                answer(exchange, 404, "no function " + method + " " + path);
            }
        } catch (JSONException e) {
            answer(exchange, 400, e.getMessage());
        }
    }

    private String executeQuery(String sql, String args) throws JSONException {
        String[] values = null;
        if (args != null) {
            JSONArray array = new JSONArray(args);
            values = new String[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.getString(i);
            }
        }
        try (Cursor cursor = db.rawQuery(sql, values)) {
            return envelope(true, "", InteractingWithDatabaseManager.cursorToRows(cursor));
        } catch (RuntimeException e) {
            return envelope(false, e.getMessage(), null);
        }
    }

    private String executeTransaction(String commands) throws JSONException {
        JSONArray statements = new JSONArray(commands);
        db.beginTransaction();
        try {
            for (int i = 0; i < statements.length(); i++) {
                JSONObject statement = statements.getJSONObject(i);
                JSONArray args = statement.getJSONArray("args");
                Object[] values = new Object[args.length()];
                for (int j = 0; j < values.length; j++) {
                    values[j] = args.isNull(j) ? null : args.get(j);
                }
                db.execSQL(statement.getString("sql"), values);
            }
            db.setTransactionSuccessful();
            return envelope(true, "", null);
        } catch (RuntimeException e) {
            return envelope(false, e.getMessage(), null);
        } finally {
            db.endTransaction();
        }
    }

    private static String envelope(boolean success, String description, JSONArray data) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("success", success);
        response.put("description", description == null ? "" : description);
        if (data != null) {
            response.put("data", data);
        }
        return new JSONArray().put(response).toString();
    }

    /** The form-encoded body as name to value. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return fields;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (status == 200 ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
