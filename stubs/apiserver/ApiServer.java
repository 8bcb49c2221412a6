// Stands in for the app's own API server (NetHelper's host and the avatar upload): a local HTTP replacement.
package apiserver;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The app's API server, standing in on the loopback interface. Every API call is a form POST checked as
 * NetHelper makes it (auth/time headers, the sign param) and answered with
 * {"resultCode":"0000","resultMsg":…,"object":…,"totalCount":…}; "1001" = bad sign, "1002" = bad auth,
 * "9998" = unreadable params, "9999" = refused. GET serves uploaded photos (/upload/), placeholder images
 * (/img/) and the module pages (/page/). State lives in memory ({@link Store}), seeded from apiserver/seed.json.
 */
public class ApiServer {
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";        // NetHelper.secretKey: auth = MD5(key + time)
    private static final String SIGN_PASSWORD = "YOUR_SIGN_PASSWORD";  // NetHelper.getParams: sign key
    private static final String UPLOAD_KEY = "API_KEY_PLACEHOLDER";    // AccountActivity.getHeaders: upload auth key
    private static final String UPLOAD_PATH = "/user/updateUserPhoto.srv";

    /** Params the app URL-encodes itself, per path: Volley's form encoding wraps them once more. */
    private static final Map<String, Set<String>> ENCODED = Map.ofEntries(
            Map.entry("/city/getEndCityByStartCityName.srv", Set.of("startCityName")),
            Map.entry("/schedule/scheduleList.srv", Set.of("startCityName", "endCityName")),
            Map.entry("/station/blurStation.srv", Set.of("searchName")),
            Map.entry("/station/addComment.srv", Set.of("content")),
            Map.entry("/user/openApiLogin.srv", Set.of("downloadSource", "photo")),
            Map.entry("/user/login.srv", Set.of("downloadSource")),
            Map.entry("/user/mergePassenger.srv", Set.of("passengerName")),
            Map.entry("/user/updateUser.srv", Set.of("realName", "address")),
            Map.entry("/order/confirmOrder.srv", Set.of("realName")),
            Map.entry("/user/addFeedback.srv", Set.of("content")),
            Map.entry("/bus/newScheduleList.srv", Set.of("startCityName", "endCityName")),
            Map.entry("/bus/newConfirmBusOrder.srv", Set.of("startPlace", "endPlace", "userName")),
            Map.entry("/bus/endCityList.srv", Set.of("startCityName")),
            Map.entry("/bus/calculateBusRentPrice.srv", Set.of("startCity", "startPlace", "endCity", "arrivalPlace", "startLongLat", "endLongLat")),
            Map.entry("/bus/confirmRentBusOrder.srv", Set.of("userName", "startCity", "startPlace", "endCity", "arrivalPlace", "startLongLat", "endLongLat")));

    private final ObjectMapper json = new ObjectMapper().enable(JsonParser.Feature.ALLOW_COMMENTS);
    private final Map<String, Function<Map<String, String>, Map<String, Object>>> routes = new HashMap<>();
    private final Map<String, String> failures = new HashMap<>();
    private final int port;
    private HttpServer http;
    private Store store;

    /** A server on a free port. */
    public ApiServer() {
        this(0);
    }

    public ApiServer(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(loadSeed(), getBaseUrl());
        addRoutes(store);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        http.stop(0);
    }

    /** "http://<loopback>:<port>", without a trailing slash. */
    public String getBaseUrl() {
        InetAddress host = http.getAddress().getAddress();
        return "http://" + (host instanceof Inet6Address ? "[" + host.getHostAddress() + "]" : host.getHostAddress()) + ":" + getPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The last verification code (or new password) "texted" to this mobile; null if none. */
    public synchronized String lastSmsCode(String mobile) {
        return store.lastSms(mobile);
    }

    /** Marks an unpaid order paid, as the payment provider's notice would; false if it is not waiting for payment. */
    public synchronized boolean markPaid(String orderNo) {
        return store.markPaid(orderNo);
    }

    /** The live record of this order, or null: a test edits it as time would (an earlier trip date, say). */
    public synchronized Map<String, Object> order(String orderNo) {
        return store.orderRecord(orderNo);
    }

    /** The live seed record under this key, such as "version": a test edits it to change what the server answers. */
    public synchronized Object seed(String key) {
        return store.seed.get(key);
    }

    /**
     * The next request to this path answers this failure code, as a server fault would; for tests. A
     * three-digit code is answered as that HTTP status instead (401: the login has expired; 500).
     */
    public synchronized void failNext(String path, String resultCode) {
        failures.put(path, resultCode);
    }

    /** Feedback received so far, oldest first. */
    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(store.feedback);
    }

    /** The sign NetHelper adds to these params: MD5 of the sorted "key=value&" pairs plus the sign key, upper case. */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        new TreeMap<>(params).forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        return Store.md5(text + SIGN_PASSWORD).toUpperCase();
    }

    /** Runs the server alone: optional argument = port. */
    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("API server stand-in at " + server.getBaseUrl());
    }

    private Map<String, Object> loadSeed() throws IOException {
        try (InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("apiserver/seed.json")) {
            if (in == null) throw new IOException("apiserver/seed.json is not on the classpath");
            String text = new String(in.readAllBytes(), UTF_8).replace("{base}", getBaseUrl());
            return json.readValue(text, new TypeReference<Map<String, Object>>() {
            });
        }
    }

    private void addRoutes(Store s) {
        for (String[] fixed : new String[][]{{"/version/versionCache.srv", "version"}, {"/sys/modules.srv", "modules"},
                {"/pay/clientPayType.srv", "payments"}, {"/bus/refundAbout.srv", "refundAbout"}, {"/sys/latestNews.srv", "news"},
                {"/bus/getNoticeInfo.srv", "noticeInfo"}, {"/bus/getAgreeInfo.srv", "agreeInfo"}, {"/bus/getAheadHour.srv", "rentInfo"}})
            routes.put(fixed[0], p -> Store.ok(s.seed.get(fixed[1])));
        routes.put("/sys/activeAdvert.srv", p -> Store.ok(((Map<?, ?>) s.seed.get("adverts")).get(p.get("module"))));
        routes.put("/sys/share.srv", p -> {
            Map<?, ?> shares = (Map<?, ?>) s.seed.get("shares");
            return Store.ok(shares.containsKey(p.get("type")) ? shares.get(p.get("type")) : shares.get("1"));
        });
        routes.put("/city/allStartCityList.srv", s::startCities);
        routes.put("/city/getEndCityByStartCityName.srv", s::endCities);
        routes.put("/city/getCitys.srv", s::mapCities);
        routes.put("/bus/startCityList.srv", s::lineStartCities);
        routes.put("/bus/endCityList.srv", s::lineEndCities);
        routes.put("/schedule/scheduleList.srv", s::scheduleList);
        routes.put("/schedule/remainTicket.srv", s::remainTicket);
        routes.put("/bus/newScheduleList.srv", s::busScheduleList);
        routes.put("/bus/newRemainTicket.srv", s::busRemainTicket);
        routes.put("/station/blurStation.srv", s::blurStation);
        routes.put("/station/stationComment.srv", s::stationComments);
        routes.put("/station/addComment.srv", s::addComment);
        routes.put("/user/login.srv", s::login);
        routes.put("/user/openApiLogin.srv", s::openLogin);
        routes.put("/user/registerCode.srv", s::registerCode);
        routes.put("/user/register.srv", s::register);
        routes.put("/user/forgetPassword.srv", s::forgetPassword);
        routes.put("/user/changePassword.srv", s::changePassword);
        routes.put("/user/updateUser.srv", s::updateUser);
        routes.put("/user/passengerList.srv", s::passengerList);
        routes.put("/user/mergePassenger.srv", s::mergePassenger);
        routes.put("/user/deletePassenger.srv", s::deletePassenger);
        routes.put("/user/addFeedback.srv", s::addFeedback);
        routes.put("/user/myCoupon.srv", s::myCoupons);
        routes.put("/help/helpType.srv", s::helpTypes);
        routes.put("/help/commonHelp.srv", s::commonHelp);
        routes.put("/help/ask.srv", s::ask);
        routes.put("/help/myAsk.srv", s::myAsk);
        routes.put("/order/confirmOrder.srv", s::confirmOrder);
        routes.put("/order/orderStatus.srv", s::orderDetail);
        routes.put("/order/releaseOrder.srv", s::cancelOrder);
        routes.put("/bus/newConfirmBusOrder.srv", s::confirmBusOrder);
        routes.put("/bus/orderDetail.srv", s::busOrderDetail);
        routes.put("/bus/releaseOrder.srv", s::cancelOrder);
        routes.put("/bus/userOrderList.srv", s::userBusOrders);
        routes.put("/bus/refundOrder.srv", s::refundOrder);
        routes.put("/user/myOrderList.srv", s::myOrders);
        routes.put("/user/deleteMyOrder.srv", s::deleteOrder);
        routes.put("/pay/toNoPay.srv", s::toNoPay);
        routes.put("/pay/alipay.srv", s::alipay);
        routes.put("/pay/unionMessage.srv", s::unionPay);
        routes.put("/pay/mobileQPayId.srv", s::qPay);
        routes.put("/pay/wxPrepayId.srv", s::wxPay);
        routes.put("/bus/getAllBusType.srv", s::busTypes);
        routes.put("/bus/calculateBusRentPrice.srv", s::rentPrice);
        routes.put("/bus/confirmRentBusOrder.srv", s::confirmRent);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Function<Map<String, String>, Map<String, Object>> route = routes.get(path);
            String status;
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
            } else if (!"POST".equals(ex.getRequestMethod()) || route == null && !UPLOAD_PATH.equals(path)) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            } else if ((status = httpFailure(path)) != null) {
                ex.getRequestBody().readAllBytes();
                send(ex, Integer.parseInt(status), "text/plain", "server error".getBytes(UTF_8));
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                Map<String, Object> reply;
                synchronized (this) {
                    reply = route == null ? upload(ex.getRequestHeaders(), body) : call(path, route, ex.getRequestHeaders(), new String(body, UTF_8));
                }
                send(ex, 200, "application/json;charset=UTF-8", json.writeValueAsBytes(reply));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "server error".getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Takes the failure set for this path if it is an HTTP status (three digits), which the web server answers itself. */
    private synchronized String httpFailure(String path) {
        String failure = failures.get(path);
        return failure != null && failure.length() == 3 ? failures.remove(path) : null;
    }

    private Map<String, Object> call(String path, Function<Map<String, String>, Map<String, Object>> route, Headers headers, String body) {
        String failure = failures.remove(path);
        if (failure != null) return Store.reply(failure, "服务器繁忙，请稍后再试", null, 0);
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        if (!authorised(headers, SECRET_KEY)) return Store.reply("1002", "非法请求", null, 0);
        String sign = p.remove("sign");
        if (sign == null || !sign.equalsIgnoreCase(sign(p))) return Store.reply("1001", "签名错误", null, 0);
        for (String key : ENCODED.getOrDefault(path, Set.of())) p.computeIfPresent(key, (k, v) -> URLDecoder.decode(v, UTF_8));
        try {
            return route.apply(p);
        } catch (RuntimeException e) {
            System.out.println("ApiServer: " + path + " " + p + ": " + e);
            return Store.reply("9998", "请求参数有误", null, 0);
        }
    }

    private static boolean authorised(Headers headers, String key) {
        String time = headers.getFirst("time"), auth = headers.getFirst("auth");
        return time != null && auth != null && auth.equalsIgnoreCase(Store.md5(key + time));
    }

    /** The avatar upload: a multipart body of userId and imgFile, authorised with the upload key, not signed. */
    private Map<String, Object> upload(Headers headers, byte[] body) {
        if (!authorised(headers, UPLOAD_KEY)) return Store.reply("1002", "非法请求", null, 0);
        String type = String.valueOf(headers.getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!boundary.find()) return Store.fail("请求格式有误");
        Map<String, byte[]> parts = new HashMap<>();
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && name.find() && name.start() < head)
                parts.put(name.group(1), part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1));
        }
        return store.updatePhoto(parts.containsKey("userId") ? new String(parts.get("userId"), UTF_8) : null, parts.get("imgFile"));
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] photo;
        synchronized (this) {
            photo = path.startsWith("/upload/") ? store.uploads.get(name) : null;
        }
        Object page = path.startsWith("/page/") ? ((Map<?, ?>) store.seed.get("pages")).get(name) : null;
        if (photo != null) {
            send(ex, 200, "image/jpeg", photo);
        } else if (page != null) {
            send(ex, 200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"></head><body><p>" + page + "</p></body></html>").getBytes(UTF_8));
        } else if (path.startsWith("/img/") && !name.isEmpty()) {
            send(ex, 200, "image/png", placeholder(name));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    /** A plain image of one colour per name, standing in for the seed's pictures. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) for (int y = 0; y < 120; y++) image.setRGB(x, y, 0x808080 | name.hashCode() & 0x7f7f7f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
