package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ctrip.foundation.util.EncodeUtil;

/**
 * Replacement for the SOA HTTP gateway (m.app.example/restapi/soa2) and its package CDN, for tests
 * and the start on loopback. It serves the services the app posts to: client id creation
 * (12538/createclientid.json), device profile upload (12538/uploadDeviceProfile.json), AB test
 * data (16647/getABTestData.json), mobile configs (12378/GetAppConfig.json), the offline package
 * list (15766/json/getPackage), package downloads (zips it builds from the folders it is given)
 * and the package status report (11600/monitorDownload.json), the SOTP server address list
 * (12378/getserveripv2.json) and reverse geocoding (12378/reverseGeocode.json: the nearest city of
 * its city table); the member services logout by ticket and real-name check (10209/..., through
 * signIn) and the slide captcha (restapi/infosec/captcha/..., through captcha), stand-ins described
 * in their own classes. Every answer is computed from its
 * tables and the request. handle(...) takes an HTTP request from another in-process server (the
 * SOTP tunnel). Run alone: {@code java replacement.SoaServer [port]}.
 */
public class SoaServer {

    /** An HTTP answer: status, headers and body. */
    public static class Answer {
        public int status;
        public Map<String, String> headers = new HashMap<>();
        public byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.headers.put("Content-Type", contentType);
            this.body = body;
        }
    }

    /** An offline package: a product's folder, zipped on each request. */
    public static class Pkg {
        public String type;
        public int priority;
        public File folder;

        public Pkg(String type, int priority, File folder) {
            this.type = type;
            this.priority = priority;
            this.folder = folder;
        }
    }

    /** The next client id serial of each app; an app not listed starts at 10000000000. */
    public final Map<String, Long> clientIdSerials = new ConcurrentHashMap<>();
    /** Created client ids, with the device id each was made for. */
    public final Map<String, String> clientIds = new ConcurrentHashMap<>();
    /** Uploaded device profiles by client id. */
    public final Map<String, JSONObject> deviceProfiles = new ConcurrentHashMap<>();
    /** AB experiments by expCode; "updateTime" orders them against the client's lastUpdateTime. */
    public final Map<String, JSONObject> experiments = new ConcurrentHashMap<>();
    /** Mobile configs: app id, then category, then content. */
    public final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();
    /** Offline packages by product name. */
    public final Map<String, Pkg> packages = new ConcurrentHashMap<>();
    /** Decoded package status reports. */
    public final List<JSONObject> packageReports = new CopyOnWriteArrayList<>();
    /** SOTP server addresses by business unit, each {ip, ipType: "global" or another}. */
    public final Map<String, List<JSONObject>> serverIps = new ConcurrentHashMap<>();
    /** Paths (after restapi/soa2/) whose service is down: answered with 500. */
    public final List<String> down = new CopyOnWriteArrayList<>();
    /** Paths (after restapi/soa2/) the gateway refuses, with the status it answers, such as 431. */
    public final Map<String, Integer> refusals = new ConcurrentHashMap<>();
    /** The geocode table: cities with latitude, longitude, cityID, cityName, province, country, district. */
    public final List<JSONObject> cities = new CopyOnWriteArrayList<>();
    /** Answer delay in ms per path (after restapi/soa2/). */
    public final Map<String, Long> delays = new ConcurrentHashMap<>();
    /** The sign-in stand-in behind the 10209 paths; register it with the SOTP server too. */
    public final SignInService signIn = new SignInService();
    /** The captcha stand-in behind restapi/infosec/captcha/. */
    public final CaptchaService captcha = new CaptchaService();

    private final HttpServer server;

    public SoaServer(int port) throws IOException {
        server = httpServer(port, this::serve);
    }

    /** An HTTP server on the loopback port (0 picks a free one) that hands every path to the handler. */
    static HttpServer httpServer(int port, com.sun.net.httpserver.HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the soa.base.url property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/restapi/soa2/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey(), e.getValue().get(0));
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = readAll(in);
        }
        Answer answer = handle(exchange.getRequestMethod(), exchange.getRequestURI().toString(), headers, body);
        for (Map.Entry<String, String> e : answer.headers.entrySet()) {
            exchange.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /** Answers one HTTP request; path is the request path, with or without its query. */
    public Answer handle(String method, String path, Map<String, String> headers, byte[] body) {
        path = path.replaceFirst("^https?://[^/]+", "").replaceFirst("\\?.*$", "");
        try {
            if (path.startsWith("/package/") && path.endsWith(".zip")) {
                Pkg pkg = packages.get(path.substring(9, path.length() - 4));
                return pkg == null ? text(404, "no such package") : new Answer(200, "application/zip", zip(pkg.folder));
            }
            int at = path.indexOf("/restapi/soa2/");
            if (at < 0 && !path.startsWith("/restapi/infosec/")) {
                return text(404, "not a SOA path");
            }
            String service = at < 0 ? path.substring(9) : path.substring(at + 14);
            Long delay = delays.get(service);
            if (delay != null) {
                Thread.sleep(delay);
            }
            if (down.contains(service)) {
                return text(500, "service down");
            }
            if (refusals.containsKey(service)) {
                return text(refusals.get(service), "refused");
            }
            JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            JSONObject response;
            switch (service) {
                case "12538/createclientid.json": response = createClientId(request); break;
                case "12538/uploadDeviceProfile.json": response = uploadDeviceProfile(request); break;
                case "16647/getABTestData.json": response = abTestData(request); break;
                case "12378/GetAppConfig.json": response = appConfig(request); break;
                case "15766/json/getPackage": response = packageList(request, headers.get("Host")); break;
                case "11600/monitorDownload.json": response = monitorDownload(request); break;
                case "12378/getserveripv2.json": response = serverIpList(request); break;
                case "10209/logoutbyticket.json": response = signIn.logout(request); break;
                case "10209/checkUserRealName.json": response = signIn.checkRealName(request); break;
                case "infosec/captcha/risk_inspect_app": response = captcha.riskInspect(request); break;
                case "infosec/captcha/verify_slider_app": response = captcha.verifySlider(request); break;
                case "infosec/captcha/refresh_text_app": response = captcha.refreshText(request); break;
                case "infosec/captcha/verify_text_app": response = captcha.verifyText(request); break;
                case "12378/reverseGeocode.json": response = reverseGeocode(request); break;
                default: return text(404, "no such service");
            }
            JSONObject status = new JSONObject();
            status.put("Ack", "Success");
            status.put("Timestamp", String.valueOf(System.currentTimeMillis()));
            response.put("ResponseStatus", status);
            return new Answer(200, "application/json;charset=utf-8", response.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return text(500, String.valueOf(e));
        }
    }

    private JSONObject reverseGeocode(JSONObject request) {
        double lat = request.getDoubleValue("latitude"), lng = request.getDoubleValue("longitude");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JSONObject city : cities) {
            double dLat = Math.toRadians(city.getDoubleValue("latitude") - lat);
            double dLng = Math.toRadians(city.getDoubleValue("longitude") - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(city.getDoubleValue("latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
            if (h < best) {
                best = h;
                nearest = city;
            }
        }
        JSONObject response = new JSONObject();
        if (nearest == null) {
            return response;
        }
        if (request.getBooleanValue("needGeoAddress")) {
            JSONObject address = new JSONObject();
            address.put("country", nearest.getString("country"));
            address.put("province", nearest.getString("province"));
            address.put("city", nearest.getString("cityName"));
            address.put("district", nearest.getString("district"));
            address.put("formattedAddress", nearest.getString("country") + nearest.getString("province")
                    + nearest.getString("cityName") + nearest.getString("district"));
            response.put("geoAddress", address);
        }
        if (request.getBooleanValue("needCtripCity")) {
            JSONObject city = new JSONObject();
            city.put("lbsType", 2);
            city.put("country", nearest.getString("country"));
            city.put("province", nearest.getString("province"));
            city.put("districtID", nearest.getString("cityID"));
            city.put("districtName", nearest.getString("district"));
            JSONObject id = new JSONObject();
            id.put("cityID", nearest.getString("cityID"));
            id.put("cityName", nearest.getString("cityName"));
            city.put("cityIDList", new JSONArray(java.util.Collections.<Object>singletonList(id)));
            response.put("ctripCity", city);
        }
        return response;
    }

    private JSONObject createClientId(JSONObject request) {
        String appId = request.getString("appId");
        long serial;
        synchronized (clientIdSerials) {
            serial = clientIdSerials.containsKey(appId) ? clientIdSerials.get(appId) : 10000000000L;
            clientIdSerials.put(appId, serial + 1);
        }
        // Platform digit, the app id in eight digits, then an eleven-digit serial: 20 digits.
        String id = String.format("%s%08d%011d", request.getString("platformCode"), Long.parseLong(appId), serial);
        clientIds.put(id, String.valueOf(request.getString("deviceId")));
        JSONObject response = new JSONObject();
        response.put("clientId", id);
        return response;
    }

    /** The address table; overseaFlag 2 for a client that says it is abroad, else 1. */
    private JSONObject serverIpList(JSONObject request) {
        JSONArray units = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> e : serverIps.entrySet()) {
            JSONObject unit = new JSONObject();
            unit.put("buName", e.getKey());
            unit.put("valideIPList", e.getValue());
            units.add(unit);
        }
        JSONObject response = new JSONObject();
        response.put("buIPInfoList", units);
        response.put("overseaFlag", request.getBooleanValue("isOversea") ? 2 : 1);
        return response;
    }

    private JSONObject uploadDeviceProfile(JSONObject request) {
        deviceProfiles.put(request.getString("clientId"), request);
        JSONObject response = new JSONObject();
        response.put("resultCode", request.getString("appId") == null ? 0 : 1);
        return response;
    }

    private JSONObject abTestData(JSONObject request) {
        long since = request.getString("lastUpdateTime") == null || request.getString("lastUpdateTime").isEmpty()
                ? -1 : Long.parseLong(request.getString("lastUpdateTime"));
        JSONArray asked = request.getJSONArray("supplementList");
        long latest = Math.max(since, 0);
        StringBuilder result = new StringBuilder("[");
        for (JSONObject exp : experiments.values()) {
            long updated = exp.getLongValue("updateTime");
            if (updated > since || (asked != null && asked.contains(exp.getString("expCode")))) {
                JSONObject item = new JSONObject(new HashMap<>(exp));
                item.remove("updateTime");
                // The service writes booleans the Python way.
                result.append(result.length() > 1 ? "," : "")
                        .append(item.toJSONString().replace(":true", ":True").replace(":false", ":False"));
                latest = Math.max(latest, updated);
            }
        }
        JSONObject response = new JSONObject();
        response.put("lastUpdateTime", String.valueOf(latest));
        response.put("result", result.append("]").toString());
        return response;
    }

    private JSONObject appConfig(JSONObject request) {
        Map<String, String> table = configs.get(request.getString("appId"));
        JSONArray list = new JSONArray();
        if (table != null) {
            for (Map.Entry<String, String> e : table.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("configCategory", e.getKey());
                item.put("configContent", e.getValue());
                list.add(item);
            }
        }
        JSONObject response = new JSONObject();
        response.put("resultCode", table == null ? 0 : 1);
        response.put("configList", list);
        return response;
    }

    private JSONObject packageList(JSONObject request, String host) throws Exception {
        Map<String, String> installed = new HashMap<>();
        JSONArray have = request.getJSONArray("installedPackages");
        for (int i = 0; have != null && i < have.size(); i++) {
            installed.put(have.getJSONObject(i).getString("productCode"), have.getJSONObject(i).getString("pkgId"));
        }
        String product = request.getString("productCode");
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Pkg> e : packages.entrySet()) {
            if (product != null && !product.equals(e.getKey())) {
                continue;
            }
            String md5 = md5(zip(e.getValue().folder));
            if (md5.equals(installed.get(e.getKey()))) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("pkgName", e.getKey());
            item.put("pkgId", md5);
            item.put("pkgType", e.getValue().type);
            item.put("pkgURL", "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/package/" + e.getKey() + ".zip");
            item.put("signature", md5);
            item.put("pkgSize", String.valueOf(zip(e.getValue().folder).length));
            item.put("priority", String.valueOf(e.getValue().priority));
            list.add(item);
        }
        JSONObject response = new JSONObject();
        response.put("pkgList", list);
        return response;
    }

    private JSONObject monitorDownload(JSONObject request) {
        byte[] plain = EncodeUtil.Decode(Base64.getDecoder().decode(request.getString("body")));
        JSONArray reports = JSON.parseArray(new String(plain, StandardCharsets.UTF_8));
        for (int i = 0; i < reports.size(); i++) {
            packageReports.add(reports.getJSONObject(i));
        }
        return new JSONObject();
    }

    /** The folder's files, sorted, with fixed times, so an unchanged folder gives the same bytes. */
    static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            addFiles(out, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addFiles(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(out, file, prefix + file.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(prefix + file.getName());
                entry.setTime(0);
                out.putNextEntry(entry);
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
    }

    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static Answer text(int status, String message) {
        return new Answer(status, "text/plain", message.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        SoaServer server = new SoaServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SOA server on " + server.baseUrl());
    }
}
