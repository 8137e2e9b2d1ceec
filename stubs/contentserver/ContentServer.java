/*
 * Stand-in for the publisher's content server (https://content.publisher.example/), which can't
 * be had here: a small HTTP server on the JDK's com.sun.net.httpserver that does the real work
 * from a data file of records and a folder of issue zips and covers.
 *
 *   GET  /sync?modified_since=<ms>  the records modified after that time (all for 0), or a KO
 *                                   response for an unknown X-Application-Key header
 *   POST /devices                   records a device's push token registration
 *   GET  /files/<name>              serves an issue zip or a cover from the files folder
 *
 * Record urls in the data file that are relative ("files/...") are served as absolute urls of
 * this server. Run on its own:
 *   java -cp <classes and gson> contentserver.ContentServer <port> <data.json> <files dir> <key>
 */
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {

    private static final String[] COLLECTIONS = {"titles", "subscriptions", "publications"};
    private static final String[] ELEMENTS = {"application_configuration", "device"};
    private static final String[] URL_FIELDS = {"cover_image_url", "download_url"};

    private final File dataFile;
    private final File filesDir;
    private final String applicationKey;
    private final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public ContentServer(File dataFile, File filesDir, String applicationKey) {
        this.dataFile = dataFile;
        this.filesDir = filesDir;
        this.applicationKey = applicationKey;
    }

    /** Starts on 127.0.0.1 at that port (0 picks a free one). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sync", this::handleSync);
        server.createContext("/devices", this::handleRegistration);
        server.createContext("/files/", this::handleFile);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The device registrations received so far, each with its form fields. */
    public List<Map<String, String>> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    private void handleSync(HttpExchange exchange) throws IOException {
        JsonObject response = new JsonObject();
        if (!applicationKey.equals(exchange.getRequestHeaders().getFirst("X-Application-Key"))) {
            response.addProperty("response", "KO");
            response.addProperty("error", "Unknown application key");
            respond(exchange, 200, response.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String since = parseForm(exchange.getRequestURI().getRawQuery()).get("modified_since");
        long modifiedSince = since == null ? 0 : Long.parseLong(since);
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        response.addProperty("response", "OK");
        for (String collection : COLLECTIONS) {
            JsonArray changed = new JsonArray();
            if (data.has(collection)) {
                for (JsonElement record : data.getAsJsonArray(collection)) {
                    if (isModifiedAfter(record.getAsJsonObject(), modifiedSince)) {
                        changed.add(withAbsoluteUrls(record.getAsJsonObject()));
                    }
                }
            }
            response.add(collection, changed);
        }
        for (String element : ELEMENTS) {
            if (data.has(element) && isModifiedAfter(data.getAsJsonObject(element), modifiedSince)) {
                response.add(element, data.getAsJsonObject(element));
            }
        }
        respond(exchange, 200, response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handleRegistration(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        Map<String, String> registration = parseForm(body.toString(StandardCharsets.UTF_8));
        boolean valid = "POST".equals(exchange.getRequestMethod()) && registration.get("push_token") != null;
        if (valid) {
            registrations.add(registration);
        }
        respond(exchange, valid ? 200 : 400, ("{\"response\":\"" + (valid ? "OK" : "KO") + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(filesDir, name);
        if (name.contains("..") || !file.isFile()) {
            respond(exchange, 404, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        respond(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static boolean isModifiedAfter(JsonObject record, long modifiedSince) {
        return record.has("modified") && record.get("modified").getAsLong() > modifiedSince;
    }

    private JsonObject withAbsoluteUrls(JsonObject record) {
        JsonObject copy = record.deepCopy();
        for (String field : URL_FIELDS) {
            if (copy.has(field) && !copy.get(field).getAsString().startsWith("http")) {
                copy.addProperty(field, getBaseUrl() + copy.get(field).getAsString());
            }
        }
        return copy;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null) {
            return values;
        }
        for (String pair : form.split("&")) {
            int separator = pair.indexOf('=');
            if (separator > 0) {
                values.put(URLDecoder.decode(pair.substring(0, separator), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ContentServer contentServer = new ContentServer(new File(args[1]), new File(args[2]), args[3]);
        contentServer.start(Integer.parseInt(args[0]));
        System.out.println("Content server at " + contentServer.getBaseUrl());
    }
}
