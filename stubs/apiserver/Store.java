// Stands in for the app's own API server: its in-memory state (seeded from seed.json) and one method per path.
package apiserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * What the server knows: users, passengers, coupons, orders, seats sold per schedule, comments,
 * questions, feedback and uploaded photos. Schedules are made from the seed's ticket routes ("T" codes)
 * and bus lines ("L" codes) for whatever date is asked. Every method taking the request params answers
 * one path with a reply map {resultCode, resultMsg, object, totalCount}.
 */
@SuppressWarnings("unchecked")
class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP_IN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]");
    private static final DateTimeFormatter CODE_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter CODE_TIME = DateTimeFormatter.ofPattern("HHmm");
    /** An unpaid order is closed (and its seats freed) this long after it was made. */
    private static final int PAY_SECONDS = 15 * 60;
    private static final Map<Integer, String> STATUS_TEXT = Map.of(1, "待支付", 3, "支付成功", 4, "已取消", 5, "超时关闭", 11, "退款成功");

    final Map<String, Object> seed;
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    private final String baseUrl;
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final List<Map<String, Object>> passengers = new ArrayList<>();
    private final List<Map<String, Object>> coupons = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final List<Map<String, Object>> questions = new ArrayList<>();
    private final Map<String, Integer> sold = new HashMap<>();      // schedule code -> seats taken
    private final Map<String, String> codes = new HashMap<>();      // mobile -> verification code waiting for use
    private final Map<String, String> tokens = new HashMap<>();     // mobile -> register token the code was asked with
    private final Map<String, String> sms = new HashMap<>();        // mobile -> last code or password texted
    private final ObjectMapper json = new ObjectMapper();
    private final Random random = new Random();
    private long nextId = 10001;

    Store(Map<String, Object> seed, String baseUrl) {
        this.seed = seed;
        this.baseUrl = baseUrl;
        for (Map<String, Object> u : list("users")) {
            Map<String, Object> user = newUser(str(u, "mobilePhone"), str(u, "password"));
            for (String key : List.of("realName", "certificateNo", "address")) user.put(key, u.getOrDefault(key, ""));
            for (Map<String, Object> p : (List<Map<String, Object>>) u.get("passengers"))
                addPassenger(str(user, "userId"), str(p, "passengerName"), str(p, "certificateNo"), str(p, "mobilePhone"));
        }
        for (Map<String, Object> s : list("stations")) {
            s.put("totalEvaluationCount", 0);
            s.put("totalEvaluationStarNum", 0.0);
        }
        for (Map<String, Object> q : list("questions"))
            questions.add(rec("id", questions.size() + 1, "userId", str(userByMobile(str(q, "mobilePhone")), "userId"), "typeId", q.get("typeId"),
                    "question", q.get("question"), "description", q.get("description"), "answer", q.get("answer"), "status", q.get("status"),
                    "createTime", q.get("createTime")));
        for (Map<String, Object> c : list("comments"))
            comment(station(str(c, "stationId")), userByMobile(str(c, "mobilePhone")), (int) num(c, "starNum"), str(c, "content"), str(c, "regDate"));
    }

    // ---- replies and small helpers

    static Map<String, Object> reply(String code, String msg, Object object, int total) {
        return rec("resultCode", code, "resultMsg", msg, "object", object, "totalCount", total);
    }

    static Map<String, Object> ok(Object object) {
        return reply("0000", "操作成功", object, object instanceof List ? ((List<?>) object).size() : 0);
    }

    static Map<String, Object> fail(String msg) {
        return reply("9999", msg, null, 0);
    }

    private static Map<String, Object> ok(Object object, String msg) {
        Map<String, Object> r = ok(object);
        r.put("resultMsg", msg);
        return r;
    }

    /** One page of a list: pageNum counts from 1; totalCount is the whole list's size. */
    private static Map<String, Object> page(List<?> all, Map<String, String> p) {
        int size = Math.max(1, intOf(p.get("pageSize"), 10)), from = (Math.max(1, intOf(p.get("pageNum"), 1)) - 1) * size;
        Map<String, Object> r = ok(new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
        r.put("totalCount", all.size());
        return r;
    }

    static Map<String, Object> rec(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    List<Map<String, Object>> list(String seedKey) {
        return (List<Map<String, Object>>) seed.get(seedKey);
    }

    private Map<String, Object> map(String seedKey) {
        return (Map<String, Object>) seed.get(seedKey);
    }

    private static String str(Map<String, ?> m, String key) {
        Object v = m.get(key);
        return v == null ? null : v.toString();
    }

    private static double num(Map<String, ?> m, String key) {
        Object v = m.get(key);
        return v == null || v.toString().isEmpty() ? 0 : Double.parseDouble(v.toString());
    }

    private static int intOf(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String money(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** City names compare without a trailing "市" (the app sends both forms). */
    private static boolean sameCity(String a, String b) {
        return a != null && b != null && a.trim().replaceAll("市$", "").equals(b.trim().replaceAll("市$", ""));
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private Map<String, Object> find(List<Map<String, Object>> in, String key, Object value) {
        for (Map<String, Object> m : in) if (value != null && value.toString().equals(str(m, key))) return m;
        return null;
    }

    // ---- cities

    private Map<String, Object> city(String name) {
        for (Map<String, Object> c : list("cities")) if (sameCity(name, str(c, "name"))) return c;
        return rec("name", name);
    }

    private static String initial(String pinyin) {
        return pinyin == null || pinyin.isEmpty() ? "" : pinyin.substring(0, 1).toUpperCase();
    }

    private Map<String, Object> startCity(String name) {
        for (Map<String, Object> c : list("startCities")) if (sameCity(name, str(c, "name"))) return c;
        return Map.of();
    }

    Map<String, Object> startCities(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : list("startCities")) {
            Map<String, Object> c = city(str(s, "name"));
            Map<String, Object> r = rec("startCityId", c.get("id"), "provinceName", c.get("province"), "pinyin", c.get("pinyin"),
                    "simplepy", c.get("simplepy"), "shoupin", initial(str(c, "pinyin")), "orderby", out.size() + 1);
            r.putAll(s);
            out.add(r);
        }
        return ok(out);
    }

    /** End cities of a ticket start city: the destinations of its routes. */
    Map<String, Object> endCities(Map<String, String> p) {
        String from = p.get("startCityName");
        Set<String> names = new LinkedHashSet<>();
        for (Map<String, Object> r : list("routes")) if (sameCity(from, str(r, "from"))) names.add(str(r, "to"));
        List<Object> out = new ArrayList<>();
        for (String name : names) {
            Map<String, Object> c = city(name);
            out.add(rec("endCityId", c.get("id"), "name", name, "pinyin", c.get("pinyin"), "simplepy", c.get("simplepy"),
                    "shoupin", initial(str(c, "pinyin")), "orderby", out.size() + 1, "startCityId", city(from).get("id")));
        }
        return ok(out);
    }

    /** Start cities of the bus lines of one scheduleType (1 tour, 2 city line, 3 airport, 4 HK/Macao). */
    Map<String, Object> lineStartCities(Map<String, String> p) {
        String type = p.get("scheduleType");
        Set<String> names = new LinkedHashSet<>();
        for (Map<String, Object> l : list("lines")) if (str(l, "type").equals(type)) names.add(str(l, "from"));
        List<Object> out = new ArrayList<>();
        for (String name : names) {
            Map<String, Object> c = city(name);
            out.add(rec("province", c.get("province"), "provinceFullPinYin", c.get("provincePinyin"),
                    "provinceSimplePinYin", c.get("provinceSimplepy"), "provinceShouPin", initial(str(c, "provincePinyin")),
                    "startCityName", name, "startCityFullPinYin", c.get("pinyin"), "startCitySimplePinYin", c.get("simplepy"),
                    "scheduleType", intOf(type, 0)));
        }
        return ok(out);
    }

    Map<String, Object> lineEndCities(Map<String, String> p) {
        String from = p.get("startCityName"), type = p.getOrDefault("scheduleType", "2");
        Set<String> names = new LinkedHashSet<>();
        for (Map<String, Object> l : list("lines"))
            if (str(l, "type").equals(type) && sameCity(from, str(l, "from"))) names.add(str(l, "to"));
        List<Object> out = new ArrayList<>();
        for (String name : names) {
            Map<String, Object> c = city(name);
            out.add(rec("startCityName", from, "endCityName", name, "endCityFullPinYin", c.get("pinyin"),
                    "endCitySimplePinYin", c.get("simplepy"), "shoupin", initial(str(c, "pinyin")), "scheduleType", intOf(type, 2)));
        }
        return ok(out);
    }

    /** levelType 1: provinces; otherwise cities. */
    Map<String, Object> mapCities(Map<String, String> p) {
        Set<String> provinces = new LinkedHashSet<>();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list("cities")) {
            if (!"1".equals(p.get("levelType"))) out.add(rec("id", c.get("id"), "name", c.get("name"), "province", c.get("province")));
            else if (provinces.add(str(c, "province"))) out.add(rec("id", provinces.size(), "name", c.get("province")));
        }
        return ok(out);
    }

    // ---- schedules

    private int leave(String code, int seats) {
        return seats - sold.getOrDefault(code, 0);
    }

    private static String code(char kind, Object id, LocalDate day, String time) {
        return kind + id.toString() + "_" + day.format(CODE_DAY) + "_" + LocalTime.parse(time).format(CODE_TIME);
    }

    private Map<String, Object> ticketSchedule(Map<String, Object> r, LocalDate day, String time) {
        String code = code('T', r.get("id"), day, time);
        int seats = (int) num(r, "seats");
        return rec("scheduleId", code, "scheduleCode", code, "startDate", day.format(DAY), "startTime", time,
                "startCityName", r.get("from"), "endCityName", r.get("to"), "startStationName", r.get("startStation"),
                "endStationName", r.get("endStation"), "routeName", r.get("from") + "-" + r.get("to"),
                "fullPrice", money(num(r, "fullPrice")), "halfPrice", money(num(r, "halfPrice")), "distance", str(r, "distance"),
                "vehicleTypeName", r.get("vehicle"), "totalSeats", String.valueOf(seats), "leaveSeats", String.valueOf(leave(code, seats)),
                "interfaceId", "1", "scheduleType", 0, "isSupportChildTicket", r.get("child"), "isSupportHalfTicket", r.get("half"),
                "isSupportRefundTikcet", 1);
    }

    private Map<String, Object> busSchedule(Map<String, Object> l, LocalDate day, String time) {
        String code = code('L', l.get("id"), day, time);
        int seats = (int) num(l, "seats");
        List<Object> via = new ArrayList<>(), labels = new ArrayList<>();
        for (Map<String, Object> v : (List<Map<String, Object>>) l.get("via"))
            via.add(rec("name", v.get("name"), "latitude", str(v, "lat"), "longitude", str(v, "lng"),
                    "startTime", LocalTime.parse(time).plusMinutes((long) num(v, "min")).format(TIME), "type", v.get("type"), "viaType", v.get("viaType")));
        for (Object label : (List<Object>) l.get("labels")) labels.add(rec("label", label));
        return rec("scheduleCode", code, "scheduleId", l.get("id"), "scheduleType", str(l, "type"), "startCity", l.get("from"),
                "endCity", l.get("to"), "startDate", day.format(DAY), "startTime", time, "price", money(num(l, "price")),
                "count", seats, "leaveSeat", leave(code, seats), "orderCount", seats - leave(code, seats), "distance", l.get("distance"),
                "vehicleType", l.get("vehicle"), "plateNumber", l.get("plate"), "driver", l.get("driver"), "mobilePhone", l.get("driverTel"),
                "customerId", l.get("customerId"), "isBack", l.get("isBack"), "remark", l.get("remark"), "status", 1,
                "busLabelList", labels, "viaStationList", via);
    }

    /** A city-line bus as a row of the ticket list: interfaceId "64" sends the app down the bus path. */
    private static Map<String, Object> asTicket(Map<String, Object> b) {
        List<Map<String, Object>> via = (List<Map<String, Object>>) b.get("viaStationList");
        return rec("scheduleId", b.get("scheduleCode"), "scheduleCode", b.get("scheduleCode"), "startDate", b.get("startDate"),
                "startTime", b.get("startTime"), "startCityName", b.get("startCity"), "endCityName", b.get("endCity"),
                "startStationName", via.get(0).get("name"), "endStationName", via.get(via.size() - 1).get("name"),
                "fullPrice", b.get("price"), "halfPrice", b.get("price"), "distance", str(b, "distance"),
                "vehicleTypeName", b.get("vehicleType"), "totalSeats", str(b, "count"), "leaveSeats", str(b, "leaveSeat"),
                "interfaceId", "64", "scheduleType", 2, "isSupportChildTicket", 0, "isSupportHalfTicket", 0);
    }

    /** The schedule a code names ("T<route>_<yyyyMMdd>_<HHmm>" or "L<line>_…"), or null. */
    private Map<String, Object> schedule(String code, char kind) {
        String[] part = code == null || code.length() < 2 || code.charAt(0) != kind ? new String[0] : code.substring(1).split("_");
        if (part.length != 3) return null;
        LocalDate day = LocalDate.parse(part[1], CODE_DAY);
        String time = LocalTime.parse(part[2], CODE_TIME).format(TIME);
        Map<String, Object> r = find(list(kind == 'T' ? "routes" : "lines"), "id", part[0]);
        if (r == null || !((List<?>) r.get("times")).contains(time)) return null;
        return kind == 'T' ? ticketSchedule(r, day, time) : busSchedule(r, day, time);
    }

    private static boolean departed(Map<String, Object> schedule, String time) {
        return LocalDateTime.of(LocalDate.parse(str(schedule, "startDate")), LocalTime.parse(time)).isBefore(LocalDateTime.now());
    }

    /** Last stop where riders board: a bus has left once that time has passed. */
    private static String lastBoarding(Map<String, Object> bus) {
        String last = str(bus, "startTime");
        for (Map<String, Object> v : (List<Map<String, Object>>) bus.get("viaStationList"))
            if ("0".equals(v.get("type")) && str(v, "startTime").compareTo(last) > 0) last = str(v, "startTime");
        return last;
    }

    /**
     * Ticket schedules of one day (today up to the start city's preDate days ahead). Today's schedules whose
     * time has passed stay in the list with their real date and time: the app marks those "已发车" itself.
     */
    Map<String, Object> scheduleList(Map<String, String> p) {
        LocalDate day = LocalDate.parse(p.get("startDate"), DAY), today = LocalDate.now();
        String from = p.get("startCityName"), to = p.get("endCityName");
        List<Map<String, Object>> out = new ArrayList<>();
        if (!day.isBefore(today) && day.isBefore(today.plusDays((long) num(startCity(from), "preDate")))) {
            for (Map<String, Object> r : list("routes"))
                if (sameCity(from, str(r, "from")) && sameCity(to, str(r, "to")))
                    for (Object t : (List<?>) r.get("times")) out.add(ticketSchedule(r, day, t.toString()));
            for (Map<String, Object> l : list("lines"))
                if ("2".equals(str(l, "type")) && sameCity(from, str(l, "from")) && sameCity(to, str(l, "to")))
                    for (Object t : (List<?>) l.get("times")) out.add(asTicket(busSchedule(l, day, t.toString())));
        }
        out.sort(Comparator.comparing(s -> str(s, "startTime")));
        Map<String, Object> r = ok(out);
        r.put("scheduleStatus", 0);
        return r;
    }

    Map<String, Object> remainTicket(Map<String, String> p) {
        Map<String, Object> s = schedule(p.get("scheduleId"), 'T');
        if (s == null) return fail("班次不存在");
        return departed(s, str(s, "startTime")) ? fail("该班次已发车") : ok(s);
    }

    /** Bus-line schedules of one day and scheduleType; orderCol 0/1 time up/down, 2/3 price up/down. */
    Map<String, Object> busScheduleList(Map<String, String> p) {
        LocalDate day = p.containsKey("startDate") ? LocalDate.parse(p.get("startDate"), DAY) : LocalDate.now();
        String from = p.get("startCityName"), to = p.get("endCityName");
        List<Map<String, Object>> out = new ArrayList<>();
        if (!day.isBefore(LocalDate.now()))
            for (Map<String, Object> l : list("lines"))
                if (str(l, "type").equals(p.get("scheduleType")) && (from == null || sameCity(from, str(l, "from")))
                        && (to == null || sameCity(to, str(l, "to"))))
                    for (Object t : (List<?>) l.get("times")) out.add(busSchedule(l, day, t.toString()));
        Comparator<Map<String, Object>> byTime = Comparator.comparing(s -> str(s, "startTime"));
        Comparator<Map<String, Object>> byPrice = Comparator.comparingDouble(s -> num(s, "price"));
        int col = intOf(p.get("orderCol"), 0);
        out.sort(col == 1 ? byTime.reversed() : col == 2 ? byPrice : col == 3 ? byPrice.reversed() : byTime);
        return page(out, p);
    }

    Map<String, Object> busRemainTicket(Map<String, String> p) {
        Map<String, Object> s = schedule(p.get("scheduleCode"), 'L');
        if (s == null) return fail("班次不存在");
        return departed(s, lastBoarding(s)) ? fail("该班次已发车") : ok(s);
    }

    // ---- stations and comments

    private Map<String, Object> station(String id) {
        return find(list("stations"), "stationId", id);
    }

    Map<String, Object> blurStation(Map<String, String> p) {
        String key = p.getOrDefault("searchName", "").trim();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : list("stations"))
            if (!key.isEmpty() && (str(s, "name").contains(key) || str(s, "address").contains(key) || sameCity(key, str(s, "cityName"))))
                out.add(s);
        return ok(out);
    }

    Map<String, Object> stationComments(Map<String, String> p) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> c : comments) if (str(c, "evalObjectId").equals(p.get("evalObjectId"))) all.add(0, c);
        return page(all, p);
    }

    Map<String, Object> addComment(Map<String, String> p) {
        Map<String, Object> station = station(p.get("evalObjectId")), user = user(p.get("userId"));
        int star = intOf(p.get("starNum"), 0);
        if (station == null) return fail("车站不存在");
        if (user == null) return fail("请先登录");
        if (star < 1 || star > 5) return fail("请为车站评分");
        comment(station, user, star, p.getOrDefault("content", ""), now());
        return ok(null, "评价成功");
    }

    /** Stores a comment and updates the station's count and average stars. */
    private void comment(Map<String, Object> station, Map<String, Object> user, int star, String content, String date) {
        comments.add(rec("evalId", comments.size() + 1, "evalObjectId", str(station, "stationId"), "evalType", 0,
                "userId", Long.parseLong(str(user, "userId")), "userName", user.get("userName"), "starNum", star,
                "content", content, "regDate", date));
        int count = 0, sum = 0;
        for (Map<String, Object> c : comments)
            if (str(c, "evalObjectId").equals(str(station, "stationId"))) { count++; sum += (int) num(c, "starNum"); }
        station.put("totalEvaluationCount", count);
        station.put("totalEvaluationStarNum", Math.round(sum * 10.0 / count) / 10.0);
    }

    // ---- users, codes and passwords

    private Map<String, Object> newUser(String mobile, String password) {
        Map<String, Object> u = rec("userId", id(), "userName", mobile, "mobilePhone", mobile, "password", password,
                "accToken", "", "photo", "", "realName", "", "certificateNo", "", "address", "", "type", 0,
                "registerTime", now(), "rentState", false);
        users.add(u);
        for (Map<String, Object> c : list("coupons")) {
            Map<String, Object> mine = new LinkedHashMap<>(c);
            mine.put("couponCode", c.get("couponCode") + "-" + u.get("userId"));
            mine.put("userId", u.get("userId"));
            coupons.add(mine);
        }
        return u;
    }

    private Map<String, Object> user(String userId) {
        return find(users, "userId", userId);
    }

    private Map<String, Object> userByMobile(String mobile) {
        return mobile == null || mobile.isEmpty() ? null : find(users, "mobilePhone", mobile);
    }

    /** UserInfo as the app keeps it: realName and address URL-encoded, no password. */
    private static Map<String, Object> view(Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>(u);
        v.remove("password");
        v.remove("openId");
        v.put("realName", URLEncoder.encode(str(u, "realName"), StandardCharsets.UTF_8));
        v.put("address", URLEncoder.encode(str(u, "address"), StandardCharsets.UTF_8));
        return v;
    }

    private static Map<String, Object> signIn(Map<String, Object> u, String msg) {
        u.put("accToken", UUID.randomUUID().toString().replace("-", ""));
        return ok(view(u), msg);
    }

    /**
     * No text message is sent here: the code or password is only printed to standard output and
     * kept in sms for lastSms, although the replies built on it tell the user the code or password
     * was texted to them.
     */
    private void text(String mobile, String code) {
        sms.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
    }

    private String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        text(mobile, code);
        return "验证码已发送，请注意查收";
    }

    String lastSms(String mobile) {
        return sms.get(mobile);
    }

    Map<String, Object> login(Map<String, String> p) {
        Map<String, Object> u = userByMobile(p.get("mobilePhone"));
        if (u == null || u.get("password") == null || !str(u, "password").equalsIgnoreCase(p.get("password")))
            return fail("手机号或密码错误");
        return signIn(u, "登录成功");
    }

    /** QQ/WeChat sign-in: the first visit of an openId makes its account. */
    Map<String, Object> openLogin(Map<String, String> p) {
        String openId = p.get("openId");
        if (openId == null || openId.isEmpty()) return fail("授权信息有误");
        for (Map<String, Object> u : users)
            if (openId.equals(u.get("openId")) && str(u, "type").equals(p.get("type"))) return signIn(u, "登录成功");
        Map<String, Object> u = newUser("", null);
        u.put("openId", openId);
        u.put("type", intOf(p.get("type"), 0));
        u.put("userName", p.getOrDefault("nickName", "用户" + u.get("userId")));
        u.put("photo", p.getOrDefault("photo", ""));
        return signIn(u, "登录成功");
    }

    Map<String, Object> registerCode(Map<String, String> p) {
        String mobile = p.getOrDefault("mobilePhone", "");
        if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
        if (userByMobile(mobile) != null) return fail("该手机号已注册");
        tokens.put(mobile, p.get("token"));
        return ok(null, sendCode(mobile));
    }

    Map<String, Object> register(Map<String, String> p) {
        String mobile = p.getOrDefault("mobilePhone", "");
        if (userByMobile(mobile) != null) return fail("该手机号已注册");
        if (codes.get(mobile) == null || !codes.get(mobile).equals(p.get("validateCode")) || !Objects.equals(tokens.get(mobile), p.get("token")))
            return fail("验证码错误");
        if (p.getOrDefault("password", "").isEmpty()) return fail("请输入密码");
        codes.remove(mobile);
        return signIn(newUser(mobile, p.get("password")), "注册成功");
    }

    /** Without a code: texts one. With the right code: texts a new password and sets it. */
    Map<String, Object> forgetPassword(Map<String, String> p) {
        String mobile = p.get("mobilePhone");
        Map<String, Object> u = userByMobile(mobile);
        if (u == null) return fail("该手机号未注册");
        if (!p.containsKey("code")) return ok(null, sendCode(mobile));
        if (!p.get("code").equals(codes.get(mobile))) return fail("验证码错误");
        codes.remove(mobile);
        String password = String.format("%06d", random.nextInt(1_000_000));
        u.put("password", md5(password));
        text(mobile, password);
        return ok(null, "新密码已通过短信发送到" + mobile + "，请登录后及时修改");
    }

    Map<String, Object> changePassword(Map<String, String> p) {
        Map<String, Object> u = user(p.get("userId"));
        if (u == null) return fail("用户不存在");
        if (!p.getOrDefault("oldPassword", "").equalsIgnoreCase(str(u, "password"))) return fail("原密码错误");
        u.put("password", p.get("newPassword"));
        u.put("accToken", "");
        return ok(null, "密码修改成功，请重新登录");
    }

    Map<String, Object> updateUser(Map<String, String> p) {
        Map<String, Object> u = user(p.get("userId"));
        if (u == null) return fail("用户不存在");
        for (String key : List.of("userName", "certificateNo", "realName", "address")) if (p.containsKey(key)) u.put(key, p.get(key));
        return ok(view(u), "修改成功");
    }

    Map<String, Object> updatePhoto(String userId, byte[] image) {
        Map<String, Object> u = user(userId);
        if (u == null) return fail("用户不存在");
        if (image == null || image.length == 0) return fail("请选择头像图片");
        String name = userId + "-" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, image);
        u.put("photo", baseUrl + "/upload/" + name);
        return ok(view(u), "头像上传成功");
    }

    // ---- passengers

    private Map<String, Object> addPassenger(String userId, String name, String certificateNo, String mobile) {
        Map<String, Object> q = rec("passengerId", id(), "userId", userId, "passengerName", name, "certificateNo", certificateNo,
                "certificateType", "01", "mobilePhone", mobile == null ? "" : mobile, "userType", 0, "instancenum", 0);
        passengers.add(q);
        return q;
    }

    private List<Map<String, Object>> passengersOf(String userId) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> q : passengers) if (q.get("userId").equals(userId)) mine.add(q);
        return mine;
    }

    Map<String, Object> passengerList(Map<String, String> p) {
        return page(passengersOf(p.get("userId")), p);
    }

    /** With passengerId: edits that passenger; without: adds one (one per certificate number). */
    Map<String, Object> mergePassenger(Map<String, String> p) {
        String userId = p.get("userId"), name = p.getOrDefault("passengerName", "").trim(), cert = p.getOrDefault("certificateNo", "").trim();
        if (user(userId) == null) return fail("用户不存在");
        if (name.isEmpty() || cert.isEmpty()) return fail("请填写乘客姓名和证件号码");
        Map<String, Object> q = find(passengersOf(userId), "passengerId", p.get("passengerId")), same = find(passengersOf(userId), "certificateNo", cert);
        if (p.containsKey("passengerId") && q == null) return fail("乘客不存在");
        if (same != null && same != q) return fail("该证件号码的乘客已存在");
        if (q == null) return ok(addPassenger(userId, name, cert, p.get("mobilePhone")), "添加成功");
        q.put("passengerName", name);
        q.put("certificateNo", cert);
        q.put("mobilePhone", p.getOrDefault("mobilePhone", ""));
        return ok(q, "修改成功");
    }

    Map<String, Object> deletePassenger(Map<String, String> p) {
        Map<String, Object> q = find(passengersOf(p.get("userId")), "passengerId", p.get("passengerId"));
        if (q == null) return fail("乘客不存在");
        passengers.remove(q);
        return ok(null, "删除成功");
    }

    // ---- help, questions, feedback

    /** isSpecial 0 lists every type (the ask screen); 1/2 only that kind. */
    Map<String, Object> helpTypes(Map<String, String> p) {
        String special = p.getOrDefault("isSpecial", "0");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : list("helpTypes")) if ("0".equals(special) || special.equals(str(t, "isSpecial"))) out.add(t);
        return ok(out);
    }

    Map<String, Object> commonHelp(Map<String, String> p) {
        Map<String, Object> type = find(list("helpTypes"), "id", p.get("typeId"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> q : list("commonQuestions"))
            if (type != null && str(q, "typeId").equals(p.get("typeId")) && out.size() < intOf(p.get("queryNum"), 5)) {
                Map<String, Object> r = new LinkedHashMap<>(q);
                r.put("name", type.get("name"));
                r.put("isSpecial", type.get("isSpecial"));
                out.add(r);
            }
        return ok(out);
    }

    Map<String, Object> ask(Map<String, String> p) {
        String question = p.getOrDefault("question", "").trim();
        if (user(p.get("userId")) == null) return fail("请先登录");
        if (question.isEmpty()) return fail("请填写问题");
        questions.add(rec("id", questions.size() + 1, "userId", p.get("userId"), "typeId", p.get("typeId"), "question", question,
                "description", p.getOrDefault("desc", ""), "answer", "", "status", 1, "createTime", now()));
        return ok(null, "提问成功，我们会尽快回复您");
    }

    /** A user's questions, newest first; status lists the wanted states as digits ("2" answered, "310" the rest). */
    Map<String, Object> myAsk(Map<String, String> p) {
        String status = p.getOrDefault("status", "");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> q : questions)
            if (q.get("userId").equals(p.get("userId")) && (status.isEmpty() || status.contains(str(q, "status")))) mine.add(0, q);
        return page(mine, p);
    }

    Map<String, Object> addFeedback(Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) return fail("请填写反馈内容");
        long id = feedback.size() + 1;
        feedback.add(rec("id", id, "mobilePhone", p.get("mobilePhone"), "qq", p.get("qq"), "userName", p.get("userName"),
                "content", content, "createTime", now()));
        return ok(id, "感谢您的反馈");
    }

    // ---- coupons

    /** Without filters all of a user's coupons; with them the unused ones fitting this order. */
    Map<String, Object> myCoupons(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : coupons)
            if (c.get("userId").equals(p.get("userId")) && (!p.containsKey("totalPrice") || usable(c, p.get("couponType"), num(p, "totalPrice"))
                    && str(c, "status").equals(p.get("status")) && str(c, "usePlatform").equalsIgnoreCase(p.get("source"))))
                out.add(c);
        return ok(out);
    }

    private static boolean usable(Map<String, Object> c, String couponType, double total) {
        String today = LocalDate.now().format(DAY);
        return "1".equals(str(c, "status")) && str(c, "couponType").equals(couponType) && num(c, "limitUsePrice") <= total
                && today.compareTo(str(c, "useStartTime")) >= 0 && today.compareTo(str(c, "useEndTime")) <= 0;
    }

    /** Marks the coupon used and answers its value, or -1 when it cannot go with this order. */
    private double useCoupon(Map<String, Object> user, String code, int couponType, double total) {
        Map<String, Object> c = find(coupons, "couponCode", code);
        if (c == null || !c.get("userId").equals(user.get("userId")) || !usable(c, String.valueOf(couponType), total)) return -1;
        c.put("status", 2);
        return Math.min(num(c, "price"), total);
    }

    // ---- orders

    private Map<String, Object> order(String key, String value) {
        Map<String, Object> o = find(orders, key, value);
        if (o != null && (int) o.get("status") == 1 && payLeft(o) == 0) close(o, 5, true);
        return o;
    }

    Map<String, Object> orderRecord(String orderNo) {
        return find(orders, "orderNo", orderNo);
    }

    private static long payLeft(Map<String, Object> o) {
        if ((int) o.get("status") != 1) return 0;
        long gone = Duration.between(LocalDateTime.parse(str(o, "makeDate"), STAMP), LocalDateTime.now()).getSeconds();
        return Math.max(0, PAY_SECONDS - gone);
    }

    /** The order as the app reads it (OrderInfo, OrderEntity, BusOrder), with its seconds left to pay. */
    private static Map<String, Object> show(Map<String, Object> o) {
        Map<String, Object> v = new LinkedHashMap<>(o);
        v.put("payLeaveTime", payLeft(o));
        return v;
    }

    private static void setStatus(Map<String, Object> o, int status) {
        o.put("status", status);
        o.put("reason", STATUS_TEXT.get(status));
        o.put("remark", STATUS_TEXT.get(status));
    }

    /** Ends an order: its seats go back on sale, and its coupon too unless refunded. */
    private void close(Map<String, Object> o, int status, boolean couponBack) {
        if (!str(o, "scheduleCode").isEmpty()) sold.merge(str(o, "scheduleCode"), -((int) num(o, "count") + (int) num(o, "halfCount")), Integer::sum);
        Map<String, Object> c = find(coupons, "couponCode", o.get("userCouponCode"));
        if (couponBack && c != null) c.put("status", 1);
        setStatus(o, status);
    }

    private Map<String, Object> newOrder(Map<String, Object> user, String orderType, String scheduleType, double total, double off,
                                         String couponCode, Object... fields) {
        String id = id();
        Map<String, Object> o = rec("orderId", id, "orderNo", LocalDate.now().format(CODE_DAY) + id, "orderType", orderType,
                "scheduleType", scheduleType, "userId", Integer.parseInt(str(user, "userId")), "makeDate", now(),
                "totalFee", money(total), "allmoney", money(total), "userCouponMoney", money(off), "userCouponCode", couponCode == null ? "" : couponCode,
                "shouldPayMoney", money(total - off), "totalPrice", money(total - off), "barCode", "", "ticketCode", "", "scheduleCode", "");
        o.putAll(rec(fields));
        setStatus(o, 1);
        orders.add(0, o);
        return o;
    }

    /** A bus-station ticket order; passengerInfo holds one "name,mobile,cert,fee,insured;" record per seat. */
    Map<String, Object> confirmOrder(Map<String, String> p) {
        Map<String, Object> user = user(p.get("userId")), s = schedule(p.get("scheduleId"), 'T');
        if (user == null) return fail("请先登录");
        if (s == null) return fail("班次不存在");
        if (departed(s, str(s, "startTime"))) return fail("该班次已发车");
        int full = intOf(p.get("count"), 0), half = intOf(p.get("halfCount"), 0), insured = 0, records = 0;
        for (String record : p.getOrDefault("passengerInfo", "").split(";")) {
            String[] field = record.split(",");
            if (record.isEmpty()) continue;
            records++;
            insured += field.length > 4 ? intOf(field[4], 0) : 0;
        }
        if (full < 0 || half < 0 || full + half == 0 || records != full + half) return fail("乘客信息有误");
        if (full + half > Integer.parseInt(str(s, "leaveSeats"))) return fail("余票不足");
        Map<String, Object> city = startCity(str(s, "startCityName"));
        double contract = num(city, "baoXianFee") * insured;
        double total = num(s, "fullPrice") * full + num(s, "halfPrice") * half + contract + num(city, "serviceFee") * insured;
        double off = p.containsKey("couponCode") ? useCoupon(user, p.get("couponCode"), 1, total) : 0;
        if (off < 0) return fail("优惠券不可用");
        sold.merge(str(s, "scheduleCode"), full + half, Integer::sum);
        Map<String, Object> o = newOrder(user, "0", "0", total, off, p.get("couponCode"), "scheduleCode", s.get("scheduleCode"),
                "scheduleId", s.get("scheduleId"), "startCityName", s.get("startCityName"), "endCityName", s.get("endCityName"),
                "startStationName", s.get("startStationName"), "endStationName", s.get("endStationName"), "startDate", s.get("startDate"),
                "startTime", s.get("startTime"), "vehicleTypeName", s.get("vehicleTypeName"), "price", s.get("fullPrice"),
                "halfPrice", s.get("halfPrice"), "count", full, "halfCount", half, "childCount", intOf(p.get("childCount"), 0),
                "contractCount", insured, "totalContract", (int) contract, "passengerInfo", p.get("passengerInfo"),
                "mobilePhone", p.get("mobilePhone"), "userName", p.getOrDefault("realName", str(user, "userName")),
                "certificateNo", p.get("certificateNo"), "text", "请在15分钟内完成支付，逾期订单将自动取消。");
        return ok(show(o), "下单成功");
    }

    /** A bus-line order: count seats from the chosen boarding stop (startTime) to the drop-off. */
    Map<String, Object> confirmBusOrder(Map<String, String> p) {
        Map<String, Object> user = user(p.get("userId")), s = schedule(p.get("scheduleCode"), 'L');
        int count = intOf(p.get("count"), 0);
        if (user == null) return fail("请先登录");
        if (s == null) return fail("班次不存在");
        String time = p.getOrDefault("startTime", str(s, "startTime"));
        if (departed(s, time)) return fail("该班次已发车");
        if (count < 1) return fail("请选择乘车人数");
        if (count > (int) s.get("leaveSeat")) return fail("余票不足");
        double total = num(s, "price") * count;
        String coupon = p.getOrDefault("couponCode", "");
        double off = coupon.isEmpty() ? 0 : useCoupon(user, coupon, intOf(str(s, "scheduleType"), 0) + 1, total);
        if (off < 0) return fail("优惠券不可用");
        sold.merge(str(s, "scheduleCode"), count, Integer::sum);
        Map<String, Object> o = newOrder(user, "1", str(s, "scheduleType"), total, off, coupon, "scheduleCode", s.get("scheduleCode"),
                "startCity", s.get("startCity"), "endCity", s.get("endCity"), "startCityName", s.get("startCity"), "endCityName", s.get("endCity"),
                "startStationName", p.get("startPlace"), "endStationName", p.get("endPlace"), "startDate", s.get("startDate"),
                "startTime", time, "count", count, "price", s.get("price"), "userName", p.get("userName"), "mobilePhone", p.get("mobilePhone"),
                "plateNumber", s.get("plateNumber"), "driver", s.get("driver"), "driverMobilePhone", s.get("mobilePhone"),
                "backStatus", 0, "isChecked", "0", "rentBus", "");
        return ok(show(o), "下单成功");
    }

    Map<String, Object> orderDetail(Map<String, String> p) {
        Map<String, Object> o = order("orderId", p.get("orderId"));
        return o == null ? fail("订单不存在") : ok(show(o));
    }

    Map<String, Object> busOrderDetail(Map<String, String> p) {
        Map<String, Object> o = order("orderNo", p.get("orderNo"));
        return o == null ? fail("订单不存在") : ok(show(o));
    }

    private Map<String, Object> ordersOf(Map<String, String> p, Predicate<Map<String, Object>> kind, String fromKey, String toKey) {
        String from = p.getOrDefault(fromKey, ""), to = p.getOrDefault(toKey, "9999");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : new ArrayList<>(orders)) {
            String made = str(o, "makeDate").substring(0, 10);
            if (str(o, "userId").equals(p.get("userId")) && kind.test(o) && made.compareTo(from) >= 0 && made.compareTo(to) <= 0)
                out.add(show(order("orderNo", str(o, "orderNo"))));
        }
        return page(out, p);
    }

    /** Ticket and bus-line orders made between startMakeDate and endMakeDate (charter orders have their own list). */
    Map<String, Object> myOrders(Map<String, String> p) {
        return ordersOf(p, o -> !"9".equals(o.get("scheduleType")), "startMakeDate", "endMakeDate");
    }

    Map<String, Object> userBusOrders(Map<String, String> p) {
        return ordersOf(p, o -> "1".equals(o.get("orderType")) && str(o, "scheduleType").equals(p.get("scheduleType")), "startDate", "endDate");
    }

    Map<String, Object> cancelOrder(Map<String, String> p) {
        Map<String, Object> o = order("orderNo", p.get("orderNo"));
        if (o == null) return fail("订单不存在");
        if ((int) o.get("status") != 1) return fail("订单状态已变更，无法取消");
        close(o, 4, true);
        return ok(show(o), "订单已取消");
    }

    Map<String, Object> deleteOrder(Map<String, String> p) {
        Map<String, Object> o = order("orderNo", p.get("orderNo"));
        if (o == null || !str(o, "userId").equals(p.get("userId"))) return fail("订单不存在");
        if ((int) o.get("status") == 1) return fail("请先取消待支付的订单");
        orders.remove(o);
        return ok(null, "删除成功");
    }

    /** Refund fee per refundAbout: firstLevel % from beforeStart hours ahead, secondLevel % from afterStart, else thirdLevel %. */
    Map<String, Object> refundOrder(Map<String, String> p) {
        Map<String, Object> o = order("orderNo", p.get("orderNo")), rule = map("refundAbout");
        if (o == null || !str(o, "userId").equals(p.get("userId"))) return fail("订单不存在");
        if ((int) o.get("status") != 3) return fail("该订单不能退票");
        LocalDateTime start = LocalDateTime.of(LocalDate.parse(str(o, "startDate")), LocalTime.parse(str(o, "startTime")));
        double hours = Duration.between(LocalDateTime.now(), start).toMinutes() / 60.0, before = num(rule, "beforeStart");
        double level = before > 0 && hours >= before ? num(rule, "firstLevel")
                : hours >= num(rule, "afterStart") ? num(rule, "secondLevel") : num(rule, "thirdLevel");
        double paid = num(o, "shouldPayMoney"), fee = Math.round(paid * level) / 100.0;
        close(o, 11, false);
        o.putAll(rec("backStatus", 0, "refundFee", money(fee), "refundMoney", money(paid - fee),
                "refundReason", p.get("refundReason"), "refundDesc", p.getOrDefault("refundDesc", "")));
        return ok(rec("orderNo", o.get("orderNo"), "refundFee", money(fee), "refundMoney", money(paid - fee), "status", 11),
                "退票成功，退款" + money(paid - fee) + "元");
    }

    // ---- paying

    /** As the payment provider's notice would: an unpaid order becomes paid and gets its ticket codes. */
    boolean markPaid(String orderNo) {
        Map<String, Object> o = order("orderNo", orderNo);
        if (o == null || (int) o.get("status") != 1) return false;
        setStatus(o, 3);
        o.put("ticketCode", String.format("%08d", Math.floorMod(md5(orderNo).hashCode(), 100_000_000)));
        o.put("barCode", orderNo);
        if ("1".equals(o.get("orderType"))) o.put("backStatus", 2);
        return true;
    }

    Map<String, Object> toNoPay(Map<String, String> p) {
        Map<String, Object> o = order("orderNo", p.get("orderNo"));
        if (o == null || (int) o.get("status") != 1) return fail("订单状态已变更");
        if (num(o, "shouldPayMoney") > 0) return fail("该订单需支付" + o.get("shouldPayMoney") + "元");
        markPaid(str(o, "orderNo"));
        return ok(show(o), "支付成功");
    }

    /** The unpaid order a payment request names, or null (then nothing is due). */
    private Map<String, Object> due(Map<String, String> p) {
        Map<String, Object> o = order("orderNo", p.get("orderNo"));
        return o != null && (int) o.get("status") == 1 && num(o, "shouldPayMoney") > 0 ? o : null;
    }

    private static String subject(Map<String, Object> o) {
        return o.get("startCityName") + "-" + o.get("endCityName") + " " + o.get("startDate") + " " + o.get("startTime");
    }

    Map<String, Object> alipay(Map<String, String> p) {
        Map<String, Object> o = due(p);
        if (o == null) return fail("订单无需支付或已失效");
        // The order string carries only out_trade_no, subject and total_fee and has no sign or
        // sign_type. The Alipay mobile SDK needs a signed order string, so it would not accept
        // this one.
        return ok("out_trade_no=\"" + o.get("orderNo") + "\"&subject=\"" + subject(o) + "\"&total_fee=\"" + o.get("shouldPayMoney") + "\"");
    }

    /** UnionPay: the trade number (tn) goes back in resultMsg. */
    Map<String, Object> unionPay(Map<String, String> p) {
        Map<String, Object> o = due(p);
        if (o == null) return fail("订单无需支付或已失效");
        return ok(null, p.getOrDefault("orderTime", "") + o.get("orderNo"));
    }

    Map<String, Object> qPay(Map<String, String> p) {
        Map<String, Object> o = due(p);
        if (o == null) return fail("订单无需支付或已失效");
        return ok(rec("tokenId", md5("QPay" + o.get("orderNo") + o.get("shouldPayMoney"))));
    }

    Map<String, Object> wxPay(Map<String, String> p) {
        Map<String, Object> o = due(p);
        if (o == null) return fail("订单无需支付或已失效");
        // The prepayid, noncestr and sign are all made locally from MD5 of the order, and appid
        // and partnerid are fixed. WeChat Pay issues prepay ids through its unified-order API. Its
        // app sign is the uppercase MD5 of the sorted key=value pairs joined by "&" with the
        // merchant key appended, not of a TreeMap's toString, so the WeChat SDK would reject these
        // values.
        Map<String, Object> args = rec("appid", "wx_app_id", "partnerid", "1900000109", "prepayid", "wx" + md5("prepay" + o.get("orderNo")).substring(0, 28),
                "noncestr", md5(o.get("orderNo") + now()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
        args.put("sign", md5(new TreeMap<>(args).toString()).toUpperCase());
        return ok(args);
    }

    // ---- charter buses

    private Map<String, Object> busType(String code) {
        return find(list("busTypes"), "code", code);
    }

    /** Bus types seating personCount, smallest (the recommended one) first. */
    Map<String, Object> busTypes(Map<String, String> p) {
        List<Map<String, Object>> fit = new ArrayList<>();
        for (Map<String, Object> t : list("busTypes")) if (num(t, "seatCount") >= intOf(p.get("personCount"), 1)) fit.add(t);
        if (fit.isEmpty()) return fail("乘车人数超出可选车型");
        return ok(rec("recommended", fit.get(0).get("code"), "allType", fit));
    }

    /** basePrice + perKm x road km (straight line x 1.3 from the "lng,lat" pairs, else 30 km in town / 150 km between cities); x2 when isBack is 2. */
    private static double rentCost(Map<String, String> p, Map<String, Object> type) {
        double km = "2".equals(p.get("isBack")) ? 2 : 1;
        String[] a = p.getOrDefault("startLongLat", "").split(","), b = p.getOrDefault("endLongLat", "").split(",");
        if (a.length == 2 && b.length == 2) {
            double lat1 = Math.toRadians(Double.parseDouble(a[1])), lat2 = Math.toRadians(Double.parseDouble(b[1]));
            double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(b[0]) - Double.parseDouble(a[0]));
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            km *= 6371 * 2 * Math.asin(Math.sqrt(h)) * 1.3;
        } else {
            km *= sameCity(p.get("startCity"), p.get("endCity")) ? 30 : 150;
        }
        return Math.round(num(type, "basePrice") + num(type, "perKm") * km);
    }

    Map<String, Object> rentPrice(Map<String, String> p) {
        Map<String, Object> type = busType(p.get("rentBusInfo"));
        if (type == null) return fail("请选择车型");
        return ok(rec("busType", type.get("name"), "price", money(rentCost(p, type))));
    }

    /** A charter order (scheduleType 9): booked at least rentInfo.beforeHour hours ahead, for a bus seating everyone. */
    Map<String, Object> confirmRent(Map<String, String> p) {
        Map<String, Object> user = user(p.get("userId")), type = busType(p.get("rentBusInfo")), info = map("rentInfo");
        int people = intOf(p.get("personCount"), 0);
        if (user == null) return fail("请先登录");
        if (type == null) return fail("请选择车型");
        if (people < 1 || people > num(type, "seatCount")) return fail("乘车人数与车型不符");
        LocalDateTime start = LocalDateTime.parse(p.get("startTime"), STAMP_IN);
        if (start.isBefore(LocalDateTime.now().plusHours((long) num(info, "beforeHour"))))
            return fail("请至少提前" + str(info, "beforeHour") + "小时预订包车");
        LocalDateTime back = "2".equals(p.get("isBack")) ? LocalDateTime.parse(p.get("arrivalTime"), STAMP_IN) : null;
        if (back != null && !back.isAfter(start)) return fail("返程时间应晚于出发时间");
        double total = rentCost(p, type);
        String coupon = p.getOrDefault("couponCode", "");
        double off = coupon.isEmpty() ? 0 : useCoupon(user, coupon, 9, total);
        if (off < 0) return fail("优惠券不可用");
        String rentBus;
        try {
            rentBus = json.writeValueAsString(rec("busType", type.get("name"), "endDate", back == null ? "" : back.format(DAY),
                    "endTime", back == null ? "" : back.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                    "invoiceInfo", "1".equals(p.get("invoice")) ? rec("title", p.get("invoiceTitle"), "recipients", p.get("recipients"), "address", p.get("address")) : null));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> o = newOrder(user, "1", "9", total, off, coupon, "startCity", p.get("startCity"), "endCity", p.get("endCity"),
                "startCityName", p.get("startCity"), "endCityName", p.get("endCity"), "startStationName", p.get("startPlace"),
                "endStationName", p.get("arrivalPlace"), "startDate", start.format(DAY), "startTime", start.format(TIME), "count", people,
                "userName", p.get("userName"), "mobilePhone", p.get("mobilePhone"), "isBack", p.get("isBack"), "busTypeCode", type.get("code"),
                "backStatus", 0, "isChecked", "0", "rentBus", rentBus);
        return ok(show(o), "下单成功");
    }
}
