/*
 * Stand-in for the app's backend server at 203.0.113.10 (http://203.0.113.10:8080/flyingOrder/...
 * and the images under http://203.0.113.10/upload/), which can't be had here. A small HTTP server on
 * 127.0.0.1, state in memory, reached by the app through the JVM proxy settings
 * http.proxyHost=127.0.0.1 / http.proxyPort=port(): requests arrive with absolute URIs and are
 * served by path. Orders start from orders.tsv beside this class; the shipping company's side
 * (posting an order, paying a finished grab) is this class's own Java calls.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String API = "/flyingOrder", UPLOAD = "/upload/";

    static class Driver {
        int id;
        String phone, password, name, idCard, wechat, carNumber, carPhotoUrl, coordinate;
    }

    static class Order {
        int id, totalCount, missedCount;
        String company, companyPhone, pickUp, getDown, containerType, demand, reservationImage;
        double price;
        LocalDateTime created, end;
    }

    /** A driver's grab of one container of an order (the app's "order detail"). */
    static class Grab {
        int id, driverId, status = 1; // 1 正常, 2 取消, 3 完成
        Order order;
        String carNumber, driverPhone, driverName, receiptUrl;
        double cost;
        boolean paid;
        LocalDateTime created, payDate;
    }

    /** A request the rules refuse: answered as {"error":true,"message":...}. */
    static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refused(String message) { this(200, message); }

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Grab> grabs = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int buildCode = 1, updateType = 0, fileCount;
    private String versionUrl = "http://203.0.113.10/upload/app.apk";

    private Backend(HttpServer server) {
        this.server = server;
    }

    /** Starts the stand-in on 127.0.0.1:port (0: any free port) with the orders of orders.tsv. */
    public static Backend start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        Backend backend = new Backend(server);
        backend.loadOrders();
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The company's side: posts a new order and returns its id. */
    public synchronized int postOrder(String companyShortName, String companyPhone, String pickUpAddress,
                                      String getDownAddress, String containerType, int containerCount, double price,
                                      String demand, String reservationImage, int endHours) {
        if (containerCount <= 0 || endHours <= 0) throw new IllegalArgumentException("count and hours must be > 0");
        Order o = new Order();
        o.id = orders.size() + 1;
        o.company = companyShortName;
        o.companyPhone = companyPhone;
        o.pickUp = pickUpAddress;
        o.getDown = getDownAddress;
        o.containerType = containerType;
        o.totalCount = o.missedCount = containerCount;
        o.price = price;
        o.demand = demand;
        o.reservationImage = reservationImage;
        o.created = LocalDateTime.now().withNano(0);
        o.end = o.created.plusHours(endHours);
        if (reservationImage != null && !files.containsKey(reservationImage)) {
            try (InputStream in = Backend.class.getResourceAsStream(reservationImage)) {
                if (in != null) files.put(reservationImage, in.readAllBytes());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        orders.add(o);
        return o.id;
    }

    /** The company's side: pays a finished grab (status 3, not yet paid). */
    public synchronized void pay(int orderDetailId) {
        Grab g = grabs.stream().filter(x -> x.id == orderDetailId).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no grab " + orderDetailId));
        if (g.status != 3 || g.paid) throw new IllegalStateException("grab " + orderDetailId + " is not an unpaid finished one");
        g.paid = true;
        g.payDate = LocalDateTime.now().withNano(0);
    }

    public synchronized void setVersion(int buildCode, int updateType, String url) {
        this.buildCode = buildCode;
        this.updateType = updateType;
        this.versionUrl = url;
    }

    /** "longitude,latitude" last stored for the driver, or null. */
    public synchronized String coordinate(int driverId) {
        Driver d = drivers.stream().filter(x -> x.id == driverId).findFirst().orElse(null);
        return d == null ? null : d.coordinate;
    }

    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("[backend] listening on 127.0.0.1:" + backend.port());
    }

    private void loadOrders() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("orders.tsv")) {
            if (in == null) throw new IOException("orders.tsv not on the class path");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            reader.readLine(); // header
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isBlank()) continue;
                String[] f = line.split("\t", -1);
                postOrder(f[0], f[1], f[2], f[3], f[4], Integer.parseInt(f[5].trim()), Double.parseDouble(f[6].trim()),
                        f[7], f[8], Integer.parseInt(f[9].trim()));
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith(UPLOAD)) {
                serveFile(ex, path.substring(UPLOAD.length()));
                return;
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            int status = 200;
            try {
                Object data;
                synchronized (this) {
                    data = api(path, params(ex, body));
                }
                reply.put("error", false);
                reply.put("message", "成功");
                reply.put("data", data);
            } catch (Refused r) {
                status = r.status;
                reply.put("error", true);
                reply.put("message", r.getMessage());
            }
            send(ex, status, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            String json = JSON.toJSONString(Map.of("error", true, "message", "服务器内部错误"));
            send(ex, 500, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(name);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? "image/jpeg" : lower.endsWith(".gif") ? "image/gif" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Form fields of the request (query, urlencoded or multipart); a multipart file part is kept under "@file". */
    private Map<String, Object> params(HttpExchange ex, byte[] body) {
        Map<String, Object> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), p);
        } else {
            decodeForm(new String(body, StandardCharsets.ISO_8859_1), p);
        }
        return p;
    }

    private static void decodeForm(String form, Map<String, Object> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> p) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2; // past the CRLF after the boundary
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) return;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + blank.length, next);
            Matcher name = NAME.matcher(headers), filename = FILENAME.matcher(headers);
            if (name.find()) {
                boolean hasFilename = filename.find();
                if (hasFilename || name.group(1).equals("file")) {
                    if (content.length > 0) p.put("@file", content);
                    p.put("@filename", hasFilename ? filename.group(1) : "");
                } else {
                    p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + delim.length;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Stores an uploaded file under a new unique name and returns that name (or null without a file). */
    private String store(Map<String, Object> p, String prefix) {
        byte[] bytes = (byte[]) p.get("@file");
        if (bytes == null) return null;
        String ext = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' ? ".png"
                : bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? ".jpg"
                : bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' ? ".gif" : "";
        String original = String.valueOf(p.get("@filename"));
        if (ext.isEmpty() && original.matches(".*\\.[A-Za-z0-9]{1,5}")) ext = original.substring(original.lastIndexOf('.')).toLowerCase();
        String name = prefix + "_" + System.currentTimeMillis() + "_" + (++fileCount) + ext;
        files.put(name, bytes);
        return name;
    }

    // ---- the paths under /flyingOrder ----

    private Object api(String path, Map<String, Object> p) {
        switch (path.startsWith(API) ? path.substring(API.length()) : path) {
            case "/verifycode/app/get": {
                String phone = required(p, "phone", "请输入手机号");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("[backend] verify code for " + phone + ": " + code);
                return null;
            }
            case "/driverinfo/app/register": {
                String phone = required(p, "phone", "请输入手机号");
                String code = codes.get(phone);
                if (code == null || !code.equals(p.get("verifyCode"))) throw new Refused("验证码错误");
                if (drivers.stream().anyMatch(d -> d.phone.equals(phone))) throw new Refused("该手机号已注册");
                Driver d = new Driver();
                d.id = drivers.size() + 1;
                d.phone = phone;
                d.password = code;
                d.name = str(p, "name");
                d.idCard = str(p, "idCard");
                d.wechat = str(p, "wechat");
                d.carNumber = str(p, "carNumber");
                d.carPhotoUrl = store(p, "car");
                drivers.add(d);
                return driverJson(d);
            }
            case "/driverinfo/app/login": {
                String phone = str(p, "phone");
                Driver d = drivers.stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
                if (d == null || !d.password.equals(p.get("password"))) throw new Refused("手机号或密码错误");
                return driverJson(d);
            }
            case "/driverinfo/app/mod": {
                Driver d = driver(p.get("id"));
                if (p.containsKey("idCard")) d.idCard = str(p, "idCard");
                if (p.containsKey("carNumber")) d.carNumber = str(p, "carNumber");
                String photo = store(p, "car");
                if (photo != null) d.carPhotoUrl = photo;
                return driverJson(d);
            }
            case "/driverinfo/app/modpw": {
                Driver d = driver(p.get("id"));
                if (!d.password.equals(p.get("oldPassword"))) throw new Refused("原密码错误");
                d.password = required(p, "newPassword", "请输入新密码");
                return null;
            }
            case "/driverinfo/app/modcoordinate": {
                Driver d = driver(p.get("id"));
                d.coordinate = required(p, "longitude", "缺少经度") + "," + required(p, "latitude", "缺少纬度");
                return null;
            }
            case "/driverinfo/app/getincome": {
                Driver d = driver(p.get("id"));
                List<Grab> paid = grabsOf(d.id, g -> g.paid);
                return paid.isEmpty() ? null : paid.stream().mapToDouble(g -> g.cost).sum();
            }
            case "/appversion/app/getversion": {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("buildCode", buildCode);
                v.put("updateType", updateType);
                v.put("url", versionUrl);
                return List.of(v);
            }
            case "/orderinfo/app/getlist": {
                List<Object> rows = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).missedCount > 0) rows.add(orderJson(orders.get(i)));
                return page(rows, p);
            }
            case "/orderinfo/app/getmyorder": {
                List<Object> rows = new ArrayList<>();
                for (Grab g : grabsOf(driver(p.get("driverId")).id, g -> true)) rows.add(grabJson(g));
                return page(rows, p);
            }
            case "/orderinfo/app/getpaid": {
                List<Grab> paid = grabsOf(driver(p.get("driverId")).id, g -> g.paid);
                paid.sort(Comparator.comparing((Grab g) -> g.payDate).thenComparing(g -> g.id).reversed());
                List<Object> rows = new ArrayList<>();
                for (Grab g : paid) rows.add(grabJson(g));
                return page(rows, p);
            }
            case "/orderinfodetail/app/add": {
                Driver d = driver(p.get("driverId"));
                Order o = orders.stream().filter(x -> String.valueOf(x.id).equals(p.get("orderInfoId"))).findFirst()
                        .orElseThrow(() -> new Refused("订单不存在"));
                if (o.missedCount <= 0) throw new Refused("该订单已被抢完");
                if (!grabsOf(d.id, g -> g.status == 1).isEmpty()) throw new Refused("您还有未完成的订单，完成后才能抢单");
                Grab g = new Grab();
                g.id = grabs.size() + 1;
                g.order = o;
                g.driverId = d.id;
                g.carNumber = p.containsKey("carNumber") ? str(p, "carNumber") : d.carNumber;
                g.driverPhone = p.containsKey("driverPhone") ? str(p, "driverPhone") : d.phone;
                g.driverName = p.containsKey("driverName") ? str(p, "driverName") : d.name;
                g.cost = o.price;
                g.created = LocalDateTime.now().withNano(0);
                o.missedCount--;
                grabs.add(g);
                return g.id;
            }
            case "/orderinfodetail/app/getcount": {
                int id = driver(p.get("driverId")).id;
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("totalCount", grabsOf(id, g -> g.status != 2).size());
                c.put("finishCount", grabsOf(id, g -> g.status == 3).size());
                c.put("unfinishCount", grabsOf(id, g -> g.status == 1).size());
                return c;
            }
            case "/orderinfodetail/app/cancel": {
                Grab g = grab(p.get("id"));
                if (g.status != 1) throw new Refused("该订单不能取消");
                g.status = 2;
                g.order.missedCount++;
                return null;
            }
            case "/orderinfodetail/app/upload": {
                Grab g = grab(p.get("id"));
                if (g.status == 2 || g.paid) throw new Refused("该订单不能上传小票");
                String name = store(p, "receipt");
                if (name == null) throw new Refused("请选择小票图片");
                g.receiptUrl = name;
                g.status = 3;
                return name;
            }
            default:
                throw new Refused(404, "接口不存在");
        }
    }

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : v.toString();
    }

    private static String required(Map<String, Object> p, String key, String message) {
        String v = str(p, key).trim();
        if (v.isEmpty()) throw new Refused(message);
        return v;
    }

    private Driver driver(Object id) {
        return drivers.stream().filter(d -> String.valueOf(d.id).equals(id)).findFirst()
                .orElseThrow(() -> new Refused("司机不存在"));
    }

    private Grab grab(Object id) {
        return grabs.stream().filter(g -> String.valueOf(g.id).equals(id)).findFirst()
                .orElseThrow(() -> new Refused("订单不存在"));
    }

    /** The driver's grabs that match, newest first. */
    private List<Grab> grabsOf(int driverId, Predicate<Grab> filter) {
        List<Grab> list = new ArrayList<>();
        for (int i = grabs.size() - 1; i >= 0; i--) {
            Grab g = grabs.get(i);
            if (g.driverId == driverId && filter.test(g)) list.add(g);
        }
        return list;
    }

    private static Map<String, Object> page(List<Object> all, Map<String, Object> p) {
        int page = Math.max(1, number(p.get("page"), 1)), rows = Math.max(1, number(p.get("rows"), 10));
        int from = Math.min(all.size(), (page - 1) * rows), to = Math.min(all.size(), from + rows);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", all.size());
        result.put("rows", new ArrayList<>(all.subList(from, to)));
        return result;
    }

    private static int number(Object value, int fallback) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> driverJson(Driver d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id);
        m.put("name", d.name);
        m.put("phone", d.phone);
        m.put("idCard", d.idCard);
        m.put("wechat", d.wechat);
        m.put("carNumber", d.carNumber);
        m.put("carPhotoUrl", d.carPhotoUrl);
        return m;
    }

    private static Map<String, Object> orderJson(Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("pickUpAddressName", o.pickUp);
        m.put("getDownAddressName", o.getDown);
        m.put("containerTypeName", o.containerType);
        m.put("totalCount", o.totalCount);
        m.put("missedCount", o.missedCount);
        m.put("receivedCount", o.totalCount - o.missedCount);
        m.put("price", o.price);
        m.put("status", o.missedCount > 0 ? "抢单中" : "已抢完");
        m.put("demand", o.demand);
        m.put("reservationListUrl", o.reservationImage);
        m.put("createDateStr", DATE.format(o.created));
        m.put("endDateStr", DATE.format(o.end));
        m.put("companyShortName", o.company);
        m.put("companyPhone", o.companyPhone);
        return m;
    }

    private static Map<String, Object> grabJson(Grab g) {
        Map<String, Object> m = orderJson(g.order);
        m.put("driverId", String.valueOf(g.driverId));
        m.put("orderDetailId", g.id);
        m.put("orderDetailStatus", g.status);
        m.put("orderDetailCreateDateStr", DATE.format(g.created));
        m.put("receiptUrl", g.receiptUrl);
        m.put("orderDetailDeliveryCost", g.cost);
        m.put("payDateStr", g.payDate == null ? null : DATE.format(g.payDate));
        m.put("payStatusName", g.paid ? "已支付" : g.status == 2 ? null : "未支付");
        return m;
    }
}
