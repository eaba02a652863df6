package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Replacement for the bus server (m.shuttle.example/restapi/soa2/15843/json and
 * manager.shuttle.example/admin/special), for tests and the start on loopback. It works on its
 * own store, filled from a seed file (stubs/server/bus-seed.json): drivers with passwords,
 * companies, schedules with stops, fares, orders with tickets, lines. Login checks the password
 * and issues a token; the manager pages and the home summary answer code 1001 to an unknown
 * token; ending a trip before the terminal is reached answers code 2 unless forced; checking a
 * ticket marks it checked; QR codes are drawn with zxing. The sign is not checked (the app's
 * salts are placeholders). Parameters come as a GET query, a POST form or a JSON body. Point the
 * app at it with the system properties bus.base.url, bus.manager.url and bus.pages.url set to
 * {@link #baseUrl()}. Run alone: {@code java replacement.BusServer [port] [seed]}.
 */
public class BusServer {

    public static final String MAIN = "/restapi/soa2/15843/json/";
    public static final String MANAGER = "/admin/special/";

    public final JSONArray companies;
    public final JSONArray drivers;
    public final JSONArray schedules;
    public final JSONArray fares;
    public final JSONArray orders;
    public final JSONArray lines;
    /** Issued tokens and the driver each belongs to. */
    public final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    /** Password reset codes sent by SMS, by login id. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Uploaded positions, in order of arrival. */
    public final List<JSONObject> locations = new CopyOnWriteArrayList<>();
    /** Every path asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The day the home summary and the charts count. */
    public volatile String today = LocalDate.now().toString();

    private final HttpServer server;

    public BusServer(int port, File seed) throws IOException {
        JSONObject store = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        companies = store.getJSONArray("companies");
        drivers = store.getJSONArray("drivers");
        schedules = store.getJSONArray("schedules");
        fares = store.getJSONArray("fares");
        orders = store.getJSONArray("orders");
        lines = store.getJSONArray("lines");
        server = SoaServer.httpServer(port, this::serve);
    }

    /** Starts on the seed file beside this server's source, from the project root. */
    public BusServer(int port) throws IOException {
        this(port, new File("stubs/server/bus-seed.json"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json;charset=utf-8";
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            Map<String, String> p = params(exchange);
            Object answer = path.startsWith(MAIN) ? main(path.substring(MAIN.length()), p)
                    : path.startsWith(MANAGER) ? manager(path.substring(MANAGER.length()), p) : null;
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "image/png";
            } else if (answer == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object main(String name, Map<String, String> p) throws Exception {
        switch (name) {
            case "driverLogin": {
                JSONObject driver = find(drivers, "loginId", p.get("loginId"));
                if (driver == null || !driver.getString("password").equals(p.get("loginPwd"))) {
                    return answer(0, "用户名或密码错误", null);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, driver);
                JSONObject company = find(companies, "id", driver.getString("companyId"));
                JSONObject data = new JSONObject();
                data.put("token", token);
                data.put("userId", driver.get("userId"));
                data.put("companyId", driver.get("companyId"));
                data.put("mobile", driver.get("loginId"));
                data.put("currentCompanyName", company.get("name"));
                JSONObject idName = new JSONObject();
                idName.put("id", company.get("id"));
                idName.put("name", company.get("name"));
                data.put("companyIdAndNames", new JSONArray(java.util.Collections.<Object>singletonList(idName)));
                data.put("roleModules", driver.get("roleModules"));
                JSONObject result = answer(1, "", data);
                result.put("userId", driver.get("userId"));
                return result;
            }
            case "findPwdSendSms": {
                if (find(drivers, "loginId", p.get("loginId")) == null) {
                    return answer(0, "手机号未注册", null);
                }
                smsCodes.put(p.get("loginId"), String.format("%06d", new Random().nextInt(1000000)));
                return answer(1, "验证码已发送", null);
            }
            case "changePwd": {
                JSONObject driver = find(drivers, "loginId", p.get("loginId"));
                String code = smsCodes.get(p.get("loginId"));
                if (driver == null || code == null || !code.equals(p.get("verifyCode"))) {
                    return answer(0, "验证码错误", null);
                }
                smsCodes.remove(p.get("loginId"));
                driver.put("password", p.get("password"));
                return answer(1, "密码已修改", null);
            }
            case "scheduleList": {
                JSONArray list = new JSONArray();
                for (JSONObject s : each(schedules)) {
                    if (isCrew(s, p.get("userId")) && s.getString("sendDate").equals(p.get("date"))
                            && ("1".equals(p.get("taskType")) ? s.getIntValue("statusCode") == 2 : true)) {
                        list.add(s);
                    }
                }
                return answer(1, "", list);
            }
            case "scheduleDates": {
                List<String> dates = new ArrayList<>();
                for (JSONObject s : each(schedules)) {
                    if (isCrew(s, p.get("userId")) && !dates.contains(s.getString("sendDate"))) {
                        dates.add(s.getString("sendDate"));
                    }
                }
                return answer(1, "", dates);
            }
            case "scheduleDetail":
                return schedule(p) == null ? answer(0, "调度单不存在", null) : answer(1, "", schedule(p));
            case "scheduleProcessChange": {
                JSONObject s = schedule(p);
                if (s == null) {
                    return answer(0, "调度单不存在", null);
                }
                if ("0".equals(p.get("action"))) {
                    if (s.getIntValue("statusCode") != 0) {
                        return answer(0, "行程已开始", null);
                    }
                    setStatus(s, 1, "进行中");
                    return answer(1, "行程已开始", null);
                }
                if (s.getIntValue("statusCode") != 1) {
                    return answer(0, "行程未开始", null);
                }
                JSONArray stops = s.getJSONArray("stationList");
                boolean atTerminal = stops.isEmpty() || stops.getJSONObject(stops.size() - 1).getString("realArriveTime") != null;
                if (!atTerminal && !"1".equals(p.get("force"))) {
                    return answer(2, "还没有到达终点", null);
                }
                setStatus(s, 2, "已完成");
                s.put("completedTime", p.getOrDefault("completedTime", java.time.LocalDateTime.now().toString()));
                return answer(1, "行程已结束", null);
            }
            case "scheduleStationArriveChange": {
                JSONObject s = schedule(p);
                JSONObject stop = s == null ? null : find(s.getJSONArray("stationList"), "stationId", p.get("stationId"));
                if (stop == null) {
                    return answer(0, "站点不存在", null);
                }
                stop.put("realArriveTime", p.get("arriveDateTime"));
                stop.put("reportType", Integer.parseInt(p.get("reportType")));
                return answer(1, "", null);
            }
            case "uploadLocation": {
                locations.add(new JSONObject(new HashMap<String, Object>(p)));
                return answer(1, "", null);
            }
            case "setDeviceId":
            case "setToken": {
                JSONObject driver = find(drivers, "userId", p.get("userId"));
                if (driver == null) {
                    return answer(0, "用户不存在", null);
                }
                driver.put(name.equals("setToken") ? "pushToken" : "deviceId", p.get(name.equals("setToken") ? "token" : "deviceId"));
                return answer(1, "", null);
            }
            case "driverLoginOut": {
                tokens.values().removeIf(d -> d.getString("userId").equals(p.get("userId")));
                return answer(1, "", null);
            }
            case "checkTicket": {
                for (JSONObject order : each(orders)) {
                    JSONObject ticket = order.getString("scheduleId").equals(p.get("scheduleId"))
                            ? find(order.getJSONArray("tickets"), "checkNo", p.get("checkNo")) : null;
                    if (ticket == null) {
                        continue;
                    }
                    if (ticket.getIntValue("checkStatusCode") == 2) {
                        return answer(0, "该票已检票", null);
                    }
                    ticket.put("checkStatusCode", 2);
                    JSONObject data = new JSONObject();
                    data.put("fromStationName", stationName(order, "fromStationId"));
                    data.put("passengerName", ticket.get("passengerName"));
                    data.put("identityName", ticket.get("identityName"));
                    data.put("identityNo", ticket.get("identityNo"));
                    return answer(1, "检票成功", data);
                }
                return answer(0, "无效的车票", null);
            }
            case "passengerList":
                return answer(1, "", passengers(p, false));
            case "passagerListUpDown":
                return answer(1, "", passengers(p, true));
            case "companyConfig": {
                JSONObject company = find(companies, "id", p.get("companyId"));
                JSONObject data = new JSONObject();
                data.put("contactPhone", company == null ? null : company.get("contactPhone"));
                return answer(company == null ? 0 : 1, "", data);
            }
            case "underSaleSchedule": {
                JSONObject s = schedule(p);
                if (s == null) {
                    return answer(0, "调度单不存在", null);
                }
                JSONObject data = new JSONObject();
                for (String key : new String[]{"liveCount", "seatCount", "sendDate", "sendTime"}) {
                    data.put(key, s.get(key));
                }
                JSONArray properties = new JSONArray();
                for (JSONObject fare : each(fares)) {
                    if (fare.getString("scheduleId").equals(p.get("scheduleId"))) {
                        JSONObject item = new JSONObject(new HashMap<String, Object>(fare));
                        item.put("toStationName", stationName(fare, "toStationId"));
                        item.put("qrCode", Base64.getEncoder().encodeToString(qr("busPay:" + s.get("scheduleId") + ":"
                                + fare.get("fromStationId") + ":" + fare.get("toStationId"))));
                        properties.add(item);
                    }
                }
                data.put("stationProperties", properties);
                return answer(1, "", data);
            }
            case "updateScheduleLiveCount": {
                JSONObject s = schedule(p);
                int count = Integer.parseInt(p.get("liveCount"));
                if (s == null || count < 0 || count > s.getIntValue("seatCount")) {
                    return answer(0, "余座数不正确", null);
                }
                s.put("liveCount", count);
                return answer(1, "余座已更新", null);
            }
            case "scheduleLiveCount": {
                JSONObject s = schedule(p);
                return s == null ? answer(0, "调度单不存在", null) : answer(1, "", s.get("liveCount"));
            }
            case "orderList": {
                JSONArray list = new JSONArray();
                for (JSONObject order : each(orders)) {
                    JSONObject s = find(schedules, "scheduleId", order.getString("scheduleId"));
                    boolean mine = "1".equals(p.get("type")) ? isCrew(s, p.get("userId"))
                            : s.getString("companyId").equals(p.get("companyId"));
                    if (mine && order.getString("orderTime").startsWith(String.valueOf(p.get("date")))) {
                        JSONObject item = new JSONObject();
                        for (String key : new String[]{"payStatusDesc", "orderTime", "realPaymentFee", "contactName"}) {
                            item.put(key, order.get(key));
                        }
                        item.put("sendDate", s.get("sendDate"));
                        item.put("sendTime", s.get("sendTime"));
                        item.put("fromStation", stationName(order, "fromStationId"));
                        item.put("toStation", stationName(order, "toStationId"));
                        list.add(item);
                    }
                }
                return answer(1, "", list);
            }
            case "homePageDetail": {
                JSONObject driver = tokens.get(String.valueOf(p.get("token")));
                if (driver == null) {
                    return answer(1001, "登录已失效", null);
                }
                double amount = 0;
                int orderCount = 0;
                int ticketCount = 0;
                for (JSONObject order : todaysOrders(driver)) {
                    amount += order.getDoubleValue("realPaymentFee");
                    orderCount++;
                    ticketCount += order.getJSONArray("tickets").size();
                }
                JSONObject data = new JSONObject();
                data.put("saleAmount", amount);
                data.put("orderCount", orderCount);
                data.put("ticketCount", ticketCount);
                return answer(1, "", data);
            }
            case "chartDetail": {
                JSONObject driver = tokens.get(String.valueOf(p.get("token")));
                if (driver == null) {
                    return answer(1001, "登录已失效", null);
                }
                List<JSONObject> today = todaysOrders(driver);
                JSONArray charts = new JSONArray();
                charts.add(chart("今日不同渠道票量", today, false));
                charts.add(chart("今日不同渠道实收", today, true));
                return answer(1, "", charts);
            }
            default:
                return null;
        }
    }

    private Object manager(String name, Map<String, String> p) throws Exception {
        String token = p.containsKey("token") ? p.get("token") : p.get("enterprise_admin_token");
        JSONObject driver = token == null ? null : tokens.get(token);
        if (!name.equals("list") && !name.equals("qrcodeInfo") && !name.equals("qrcode")) {
            return null;
        }
        if (driver == null) {
            return name.equals("qrcode") ? null : answer(1001, "登录已失效", null);
        }
        if (name.equals("list")) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject line : each(lines)) {
                if (line.getString("companyId").equals(driver.getString("companyId"))
                        && line.getString("lineName").contains(p.getOrDefault("lineName", ""))) {
                    found.add(line);
                }
            }
            int size = Integer.parseInt(p.getOrDefault("pageSize", "20"));
            int from = Math.min(found.size(), (Integer.parseInt(p.getOrDefault("pageIndex", "1")) - 1) * size);
            JSONObject result = answer(1, "", new JSONArray(new ArrayList<Object>(found.subList(from, Math.min(found.size(), from + size)))));
            result.put("count", found.size());
            return result;
        }
        JSONObject line = find(lines, "id", p.get("lineId"));
        if (line == null || !line.getString("companyId").equals(driver.getString("companyId"))) {
            return name.equals("qrcode") ? null : answer(0, "线路不存在", null);
        }
        String shortUrl = baseUrl() + "/l/" + line.getString("lineNumber");
        if (name.equals("qrcode")) {
            return qr(shortUrl);
        }
        JSONObject data = new JSONObject();
        data.put("fromStation", line.get("fromStation"));
        data.put("toStation", line.get("toStation"));
        data.put("lineNumber", line.get("lineNumber"));
        data.put("qrCodeUrl", baseUrl() + MANAGER + "qrcode?lineId=" + line.get("id"));
        data.put("shortUrl", shortUrl);
        return answer(1, "", data);
    }

    private JSONObject passengers(Map<String, String> p, boolean upDown) {
        JSONObject s = schedule(p);
        JSONObject data = new JSONObject();
        JSONArray stations = new JSONArray();
        int passengers = 0;
        int checked = 0;
        for (JSONObject stop : each(s == null ? new JSONArray() : s.getJSONArray("stationList"))) {
            JSONArray orderList = new JSONArray();
            int count = 0;
            for (JSONObject order : each(orders)) {
                boolean boarding = !upDown || stop.getIntValue("upDown") == 0;
                String at = boarding ? "fromStationId" : "toStationId";
                if (order.getString("scheduleId").equals(s.getString("scheduleId")) && order.getString(at).equals(stop.getString("stationId"))) {
                    JSONObject item = new JSONObject();
                    item.put("ticketCount", order.getJSONArray("tickets").size());
                    item.put("contactPhone", order.get("contactPhone"));
                    item.put("toStationName", stationName(order, "toStationId"));
                    JSONArray tickets = new JSONArray();
                    for (JSONObject ticket : each(order.getJSONArray("tickets"))) {
                        JSONObject t = new JSONObject(new HashMap<String, Object>(ticket));
                        t.remove("checkNo");
                        t.put("checkStatus", ticket.getIntValue("checkStatusCode") == 2 ? "已检票" : "未检票");
                        tickets.add(t);
                        checked += boarding && ticket.getIntValue("checkStatusCode") == 2 ? 1 : 0;
                    }
                    item.put("ticketList", tickets);
                    orderList.add(item);
                    count += tickets.size();
                    passengers += boarding ? tickets.size() : 0;
                }
            }
            if (upDown || count > 0) {
                JSONObject station = new JSONObject();
                station.put("stationName", stop.get("stationName"));
                station.put("fromStationName", stop.get("stationName"));
                station.put("stationPassageCount", count);
                station.put("orderList", orderList);
                stations.add(station);
            }
        }
        data.put("passengerCount", passengers);
        data.put("checkedCount", checked);
        data.put("stationList", stations);
        return data;
    }

    private JSONObject chart(String desc, List<JSONObject> today, boolean fee) {
        Map<String, float[]> byChannel = new java.util.LinkedHashMap<>();
        for (JSONObject order : today) {
            float[] hours = byChannel.computeIfAbsent(order.getString("channel"), k -> new float[24]);
            hours[Integer.parseInt(order.getString("orderTime").substring(11, 13))] +=
                    fee ? order.getFloatValue("realPaymentFee") : order.getJSONArray("tickets").size();
        }
        JSONArray chart = new JSONArray();
        for (Map.Entry<String, float[]> channel : byChannel.entrySet()) {
            JSONArray points = new JSONArray();
            for (int hour = 0; hour < 24; hour++) {
                JSONObject point = new JSONObject();
                point.put("time", hour);
                point.put("count", channel.getValue()[hour]);
                points.add(point);
            }
            JSONObject line = new JSONObject();
            line.put("channelName", channel.getKey());
            line.put("channel", points);
            chart.add(line);
        }
        JSONObject item = new JSONObject();
        item.put("chartDesc", desc);
        item.put("chart", chart);
        return item;
    }

    private List<JSONObject> todaysOrders(JSONObject driver) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : each(orders)) {
            JSONObject s = find(schedules, "scheduleId", order.getString("scheduleId"));
            if (s.getString("companyId").equals(driver.getString("companyId")) && order.getString("orderTime").startsWith(today)) {
                list.add(order);
            }
        }
        return list;
    }

    private JSONObject schedule(Map<String, String> p) {
        return find(schedules, "scheduleId", p.get("scheduleId"));
    }

    private static void setStatus(JSONObject schedule, int code, String desc) {
        schedule.put("statusCode", code);
        schedule.put("statusDesc", desc);
    }

    private static boolean isCrew(JSONObject schedule, String userId) {
        return schedule.getString("driverId").equals(userId) || schedule.getString("checkerId").equals(userId);
    }

    private String stationName(JSONObject item, String key) {
        for (JSONObject s : each(schedules)) {
            JSONObject stop = find(s.getJSONArray("stationList"), "stationId", item.getString(key));
            if (stop != null) {
                return stop.getString("stationName");
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (JSONObject item : each(array)) {
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static List<JSONObject> each(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject answer(int code, String msg, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    /** A QR code of the text as a PNG. */
    static byte[] qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The query, a POST form or a JSON body, as one map of strings. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = SoaServer.readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, Object> entry : JSON.parseObject(text).entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } else {
            parseForm(text, params);
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.startsWith("enterprise_admin_token=") && !params.containsKey("token")
                && !params.containsKey("enterprise_admin_token")) {
            params.put("token", cookie.substring("enterprise_admin_token=".length()));
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        BusServer server = args.length > 1 ? new BusServer(Integer.parseInt(args[0]), new File(args[1]))
                : new BusServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("bus server at " + server.baseUrl());
    }
}
