package com.worldweatheronline.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the World Weather Online web API (the one WorldWeatherServiceImpl asks): a small
 * HTTP server on 127.0.0.1 that answers GET {@value #WEATHER_PATH}?key=..&q=lat,lon&num_of_days=n
 * &format=json&tp=24 from a data file of a few cities' current weather and day forecasts
 * (stubs/weather-data.json), for the city nearest the point asked, with one forecast day a day
 * from today for as many days as asked and held. A request without a key or with an unreadable
 * q is refused with a non-200 status and a {"data":{"error":[{"msg":..}]}} body. Every answer's
 * weatherIconUrl links to {@value #ICON_PATH}, which serves the placeholder icon
 * (stubs/weather-icon.png). Only the JDK is used, so it runs as a single source file:
 * {@code java stubs/com/worldweatheronline/stub/WeatherStubServer.java PORT [DATA_FILE ICON_FILE]}.
 */
public class WeatherStubServer {

    public static final String WEATHER_PATH = "/premium/v1/weather.ashx";
    public static final String ICON_PATH = "/icon.png";

    /** The keys of a day entry that stand at the day's level; the others go in its hourly entry. */
    private static final List<String> DAY_KEYS = Arrays.asList("maxtempC", "maxtempF", "mintempC", "mintempF");

    private final HttpServer server;
    private final List<Map<String, Object>> cities;
    private final byte[] icon;

    /** Reads the data and icon files and binds 127.0.0.1:port (0: any free port); start() serves. */
    @SuppressWarnings("unchecked")
    public WeatherStubServer(int port, File dataFile, File iconFile) throws IOException {
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        cities = (List<Map<String, Object>>) ((Map<String, Object>) new JsonReader(json).read()).get("cities");
        icon = Files.readAllBytes(iconFile.toPath());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app as the system property weather.api.url. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + WEATHER_PATH;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (ICON_PATH.equals(path)) {
            send(exchange, 200, "image/png", icon);
        } else if (WEATHER_PATH.equals(path)) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String iconUrl = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + ICON_PATH;
            Map<String, String> query = query(exchange.getRequestURI());
            int status = 200;
            String body;
            try {
                String key = query.get("key");
                if (key == null || key.trim().isEmpty()) {
                    status = 403;
                    throw new IllegalArgumentException("No API key was given.");
                }
                String[] point = String.valueOf(query.get("q")).split(",");
                if (point.length != 2) {
                    throw new IllegalArgumentException("q must be latitude,longitude.");
                }
                String days = query.get("num_of_days");
                body = answer(Double.parseDouble(point[0].trim()), Double.parseDouble(point[1].trim()),
                        days == null ? Integer.MAX_VALUE : Integer.parseInt(days), iconUrl);
            } catch (IllegalArgumentException e) {
                status = status == 200 ? 400 : status;
                body = "{\"data\":{\"error\":[{\"msg\":" + quote(e.getMessage()) + "}]}}";
            }
            send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The API's answer for the city nearest to the point, with at most the given number of days. */
    @SuppressWarnings("unchecked")
    private String answer(double latitude, double longitude, int numOfDays, String iconUrl) {
        Map<String, Object> nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Map<String, Object> city : cities) {
            double distance = distance(latitude, longitude, (Double) city.get("latitude"), (Double) city.get("longitude"));
            if (distance < nearestDistance) {
                nearest = city;
                nearestDistance = distance;
            }
        }
        StringBuilder out = new StringBuilder("{\"data\":{\"current_condition\":[{\"observation_time\":")
                .append(quote(new SimpleDateFormat("hh:mm a", Locale.US).format(new Date())));
        appendFields(out, (Map<String, Object>) nearest.get("current"), null, iconUrl).append("}],\"weather\":[");
        List<Map<String, Object>> days = (List<Map<String, Object>>) nearest.get("days");
        Calendar date = Calendar.getInstance();
        for (int i = 0; i < Math.min(numOfDays, days.size()); i++) {
            out.append(i > 0 ? "," : "").append("{\"date\":")
                    .append(quote(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime())));
            appendFields(out, days.get(i), true, null).append(",\"hourly\":[{\"time\":\"0\"");
            appendFields(out, days.get(i), false, iconUrl).append("}]}");
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out.append("]}}").toString();
    }

    /**
     * Appends the entries as ,"name":"value" (the API gives numbers as strings): all of them, or
     * only the day-level ones (dayLevel true) or only the others (false); then the icon link if given.
     */
    private StringBuilder appendFields(StringBuilder out, Map<String, Object> fields, Boolean dayLevel, String iconUrl) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (dayLevel == null || dayLevel == DAY_KEYS.contains(field.getKey())) {
                Object value = field.getValue();
                String text = value instanceof Double && (Double) value == Math.rint((Double) value)
                        ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
                out.append(",").append(quote(field.getKey())).append(":").append(quote(text));
            }
        }
        if (iconUrl != null) {
            out.append(",\"weatherIconUrl\":[{\"value\":").append(quote(iconUrl)).append("}]");
        }
        return out;
    }

    /** Great-circle distance in radians. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads a JSON text into Map (objects, in order), List, String, Double, Boolean and null. */
    private static class JsonReader {
        private final String text;
        private int pos;

        JsonReader(String text) {
            this.text = text;
        }

        Object read() {
            skipSpace();
            char c = text.charAt(pos);
            if (c == '{' || c == '[') {
                boolean object = c == '{';
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                List<Object> list = new ArrayList<Object>();
                pos++;
                skipSpace();
                boolean more = text.charAt(pos) != (object ? '}' : ']');
                while (more) {
                    if (object) {
                        String key = (String) read();
                        skipSpace();
                        expect(':');
                        map.put(key, read());
                    } else {
                        list.add(read());
                    }
                    skipSpace();
                    more = text.charAt(pos) == ',';
                    pos += more ? 1 : 0;
                }
                expect(object ? '}' : ']');
                return object ? map : list;
            }
            if (c == '"') {
                StringBuilder s = new StringBuilder();
                for (pos++; text.charAt(pos) != '"'; pos++) {
                    if (text.charAt(pos) == '\\') {
                        char e = text.charAt(++pos);
                        s.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'u'
                                ? (char) Integer.parseInt(text.substring(pos + 1, (pos += 4) + 1), 16) : e);
                    } else {
                        s.append(text.charAt(pos));
                    }
                }
                pos++;
                return s.toString();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            return Double.valueOf(text.substring(start, pos));
        }

        private void skipSpace() {
            while (Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private void expect(char c) {
            if (text.charAt(pos++) != c) {
                throw new IllegalArgumentException("Expected " + c + " at " + (pos - 1));
            }
        }
    }

    /** Arguments: port, then optionally the data file and the icon file (default: in stubs/). */
    public static void main(String[] args) throws IOException {
        WeatherStubServer server = new WeatherStubServer(Integer.parseInt(args[0]),
                new File(args.length > 1 ? args[1] : "stubs/weather-data.json"),
                new File(args.length > 2 ? args[2] : "stubs/weather-icon.png"));
        server.start();
        System.out.println("Weather stand-in serving " + server.getBaseUrl());
    }
}
