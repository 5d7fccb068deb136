/*
 * Stand-in for the FlyBuy server (not reachable here): a small HTTP server on 127.0.0.1 that
 * serves what FlyBuyApi asks, from the data it is given. The port is the system property
 * flybuy.server.port (0, the default, takes a free one).
 *
 *   GET  app/config                          the app config, 404 before one is given
 *   GET  notify/campaigns                    campaigns, their interest areas, min sync interval
 *   GET  notify/sites?latitude&longitude&radius
 *                                            the sites within radius meters, nearest first
 *   POST notify/events                       {appInstanceId, events}: accepted (201), or refused
 *                                            whole (409) when it repeats an event id accepted
 *                                            before
 */
package flybuy.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlyBuyServer implements AutoCloseable {
    private static final double EARTH_RADIUS_METERS = 6_371_008.8;

    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final List<JsonObject> campaigns = new ArrayList<>();
    private final List<JsonObject> interestAreas = new ArrayList<>();
    private final List<JsonObject> sites = new ArrayList<>();
    private final List<JsonObject> acceptedEvents = new ArrayList<>();
    private JsonObject appConfig;
    private long minSyncIntervalSeconds;
    private int failureStatus;

    public FlyBuyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("flybuy.server.port", 0)), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL that FlyBuyApi's flybuy.api.url setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void setAppConfig(String json) {
        appConfig = JsonParser.parseString(json).getAsJsonObject();
    }

    public synchronized void addCampaign(String json) {
        campaigns.add(JsonParser.parseString(json).getAsJsonObject());
    }

    public synchronized void addInterestArea(int id, int beaconMajor) {
        JsonObject area = new JsonObject();
        area.addProperty("id", id);
        area.addProperty("beaconMajor", beaconMajor);
        interestAreas.add(area);
    }

    public synchronized void setMinSyncIntervalSeconds(long seconds) {
        minSyncIntervalSeconds = seconds;
    }

    public synchronized void addSite(int id, double latitude, double longitude, List<Integer> campaignIds, Integer beaconMinor) {
        JsonObject site = new JsonObject();
        site.addProperty("id", id);
        site.addProperty("latitude", String.valueOf(latitude));
        site.addProperty("longitude", String.valueOf(longitude));
        site.add("campaignIds", new Gson().toJsonTree(campaignIds));
        site.addProperty("beaconMinor", beaconMinor);
        sites.add(site);
    }

    /** From now on every request is answered with this HTTP status (0: served normally again). */
    public synchronized void failWith(int status) {
        failureStatus = status;
    }

    /** The paths asked, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The events accepted so far, each with the appInstanceId it came with. */
    public synchronized List<JsonObject> acceptedEvents() {
        return new ArrayList<>(acceptedEvents);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        String answer;
        synchronized (this) {
            requests.add(path);
            if (failureStatus != 0) {
                status = failureStatus;
                answer = "{\"error\":\"failure\"}";
            } else if (path.endsWith("/app/config") && appConfig != null) {
                status = 200;
                answer = appConfig.toString();
            } else if (path.endsWith("/notify/campaigns")) {
                status = 200;
                answer = campaignsResponse().toString();
            } else if (path.endsWith("/notify/sites")) {
                status = 200;
                answer = sitesResponse(query(exchange.getRequestURI().getRawQuery())).toString();
            } else if (path.endsWith("/notify/events") && "POST".equals(exchange.getRequestMethod())) {
                status = acceptEvents(JsonParser.parseString(body).getAsJsonObject()) ? 201 : 409;
                answer = "";
            } else {
                status = 404;
                answer = "{\"error\":\"not found\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject campaignsResponse() {
        JsonObject response = new JsonObject();
        JsonArray data = new JsonArray();
        campaigns.forEach(data::add);
        JsonArray areas = new JsonArray();
        interestAreas.forEach(areas::add);
        JsonObject included = new JsonObject();
        included.add("interestAreas", areas);
        response.add("data", data);
        response.add("included", included);
        response.addProperty("minSyncIntervalSeconds", minSyncIntervalSeconds);
        return response;
    }

    private JsonObject sitesResponse(Map<String, String> query) {
        double latitude = Double.parseDouble(query.get("latitude"));
        double longitude = Double.parseDouble(query.get("longitude"));
        double radius = Double.parseDouble(query.get("radius"));
        List<JsonObject> nearby = new ArrayList<>();
        for (JsonObject site : sites) {
            double distance = distanceMeters(latitude, longitude,
                    site.get("latitude").getAsDouble(), site.get("longitude").getAsDouble());
            if (distance <= radius) {
                JsonObject found = site.deepCopy();
                found.addProperty("distanceMeters", String.format(java.util.Locale.ROOT, "%.1f", distance));
                nearby.add(found);
            }
        }
        nearby.sort(Comparator.comparingDouble(site -> site.get("distanceMeters").getAsDouble()));
        JsonArray data = new JsonArray();
        nearby.forEach(data::add);
        JsonObject response = new JsonObject();
        response.add("data", data);
        return response;
    }

    private boolean acceptEvents(JsonObject upload) {
        JsonArray events = upload.getAsJsonArray("events");
        for (JsonElement event : events) {
            for (JsonObject accepted : acceptedEvents) {
                if (accepted.get("id").equals(event.getAsJsonObject().get("id"))) {
                    return false;
                }
            }
        }
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject().deepCopy();
            event.add("appInstanceId", upload.get("appInstanceId"));
            acceptedEvents.add(event);
        }
        return true;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? java.net.URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static double distanceMeters(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
                * Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
