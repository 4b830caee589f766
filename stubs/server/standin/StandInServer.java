// Stand-in for the app's server: JSON messages, picture upload and files, and a billing stand-in for the web payment pages; state in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StandInServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final BigDecimal ZERO = BigDecimal.ZERO, HUNDRED = new BigDecimal(100);
    static final String[] REPAY = {"", "按月付息，到期还本", "一次性还本付息", "等额本息"};
    static final Map<String, String> RECORD = Map.ofEntries(Map.entry("100", "充值"), Map.entry("103", "充值"),
            Map.entry("1100", "提现"), Map.entry("1350", "投资冻结"), Map.entry("300", "借款成功"), Map.entry("1200", "偿还本息"),
            Map.entry("1500", "借款手续费"), Map.entry("220", "回收本金"), Map.entry("230", "回收利息"), Map.entry("600", "债权转让"),
            Map.entry("1400", "债权转让手续费"), Map.entry("650", "流标"), Map.entry("800", "红包返现"));
    static final Set<String> LISTED = Set.of("220", "230", "1350", "300", "1200", "1550", "1500", "103", "100", "1100");
    static final String[] WAY = {"返现红包", "加息券", "体验金"};
    static StandInServer instance;

    public static class User {
        public String userid, loginname, password, tradePassword, phonenumber, email = "", isrealname = "0", realname = "",
                idcardnumber = "", cardno = "", bankcode = "", bankname = "", accountbankname = "", bankid = "", roles = "1",
                isnewinvestor = "1", payaccountstat = "未注册", invitecode, invitedBy, regdate, idpica, idpicb;
        public BigDecimal balance = ZERO, frozen = ZERO;
        public int points;
        public final Map<String, String> work = new LinkedHashMap<>();
        public final Set<String> unions = new HashSet<>();
    }

    static class Loan {
        String id, borrowid, borrower, type, classify, title, use, repaytype, unit, status, producttype, opentime = "", endtime = "",
                description = "";
        int terms, begin, step, hours;
        long end;
        BigDecimal amount, rate, limit, fee = ZERO;
        JsonArray entpics = new JsonArray();
        List<Phase> phases = new ArrayList<>();
    }

    static class Phase {
        int no;
        String date;
        BigDecimal principal, interest;
        boolean paid;
        BigDecimal total() { return principal.add(interest); }
    }

    static class Inv {
        String id, loanid, user, name, date, state = "1";
        BigDecimal amount, got = ZERO;
        Red red;
        List<Phase> plan = new ArrayList<>();
    }

    static class Debt {
        String id, seller, buyer, tradeTime = "", state = "1";
        Inv inv;
        BigDecimal price, fee;
    }

    static class Rec {
        String user, type, title, time;
        long at;
        BigDecimal amount;
    }

    static class Red {
        String id, user, name, way, requirement, userange, recv, start, endd, state = "20";
        long until;
        BigDecimal amount, min;
    }

    static class Order {
        String id, kind, user, state = "unpaid", message = "";
        Map<String, String> q;
        boolean shown;
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    final HttpServer http;
    final String base, app, upload, web;
    final JsonObject data;
    final SecureRandom rnd = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>();
    final List<String[]> outbox = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Loan> loans = new LinkedHashMap<>();
    final Map<String, Map<String, String>> borrowers = new HashMap<>();
    final List<Inv> invs = new ArrayList<>();
    final Map<String, Debt> debts = new LinkedHashMap<>();
    final List<Rec> records = new ArrayList<>();
    final List<Red> reds = new ArrayList<>();
    final List<String[]> mats = new ArrayList<>(); // id, user, type, picture name
    final Map<String, Order> orders = new LinkedHashMap<>(), pages = new HashMap<>();
    int seq;

    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server listening at " + instance.base + instance.app);
        Thread.currentThread().join();
    }

    StandInServer() throws Exception {
        Properties p = new Properties();
        try (InputStream in = StandInServer.class.getResourceAsStream("/settings.properties")) {
            p.load(in);
        }
        URI u = URI.create(p.getProperty("urlHost"));
        base = u.getScheme() + "://" + u.getHost() + ":" + u.getPort();
        app = u.getPath();
        upload = URI.create(p.getProperty("uploadUrl")).getPath();
        web = URI.create(p.getProperty("websiteUrl")).getPath();
        data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).getAsJsonObject();
        reset();
        http = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        http.createContext(app, this::onMessage);
        http.createContext(upload, this::onUpload);
        http.createContext("/files/", this::onFile);
        http.createContext(web + "/", this::onWeb);
        http.start();
    }

    // ---------------------------------------------------------------- API for tests

    /** Back to the starting data: no users, empty outbox, the data file's loans, debts and goods. */
    public synchronized void reset() {
        for (Collection<?> c : List.of(users.values(), sessions.values(), codes.values(), outbox, files.values(), loans.values(),
                borrowers.values(), invs, debts.values(), records, reds, mats, orders.values(), pages.values())) c.clear();
        seq = 1000;
        for (JsonElement e : data.getAsJsonArray("borrowers")) {
            Map<String, String> m = strings(e.getAsJsonObject());
            borrowers.put(m.get("id"), m);
        }
        JsonObject def = data.getAsJsonObject("loanDefaults");
        for (JsonElement e : data.getAsJsonArray("loans")) {
            JsonObject o = e.getAsJsonObject();
            Loan l = new Loan();
            l.id = str(o, "id");
            l.type = str(o, "type");
            l.classify = str(o, "loanclassify");
            l.title = str(o, "title");
            l.borrowid = str(o, "borrowid");
            l.amount = num(o, "amount");
            l.rate = num(o, "rate");
            l.terms = o.get("terms").getAsInt();
            l.unit = str(o, "unit");
            l.repaytype = str(o, "repaytype");
            l.use = str(o, "use");
            l.begin = o.get("beginamount").getAsInt();
            l.step = o.get("increaseamount").getAsInt();
            l.limit = num(o, "limitmoney");
            l.hours = o.has("hours") ? o.get("hours").getAsInt() : def.get("hours").getAsInt();
            l.description = str(o, "description");
            if (o.has("entpics")) l.entpics = o.getAsJsonArray("entpics");
            loans.put(l.id, l);
            publish(l);
            for (JsonElement b : o.getAsJsonArray("bids")) {
                Inv v = newInv(l, null, num(b.getAsJsonArray().get(1)));
                v.name = b.getAsJsonArray().get(0).getAsString();
            }
            if (o.has("full")) release(l);
        }
        for (JsonElement e : data.getAsJsonArray("debts")) {
            JsonObject o = e.getAsJsonObject();
            Debt d = new Debt();
            d.id = str(o, "id");
            d.inv = invs.stream().filter(v -> v.loanid.equals(str(o, "loanid"))).skip(o.get("bid").getAsInt()).findFirst().get();
            d.seller = d.inv.name;
            d.price = num(o, "soldprice");
            d.fee = num(o, "fee");
            debts.put(d.id, d);
        }
    }

    /** The last code "sent" by SMS or mail to that phone number or address, or null. */
    public synchronized String lastCode(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i)[0].equals(to)) return outbox.get(i)[1];
        return null;
    }

    public synchronized List<String> pendingPayments() {
        return orders.values().stream().filter(o -> o.state.equals("unpaid")).map(o -> o.id).collect(Collectors.toList());
    }

    /** A test's own call: the billing service reports the order paid, and its money moves. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.state.equals("unpaid")) return;
        try {
            o.message = execute(o);
            o.state = "paid";
        } catch (Fail f) {
            o.message = f.getMessage();
            o.state = "failed";
        }
    }

    public synchronized User user(String loginname) {
        return users.get(loginname);
    }

    public synchronized User createUser(String loginname, String password, String phone) {
        return newUser(loginname, password, phone, null, null, null);
    }

    /** The back office's approval of a borrow application: the loan opens for bids. */
    public synchronized void publishLoan(String loanid) {
        Loan l = loans.get(loanid);
        if (l != null && l.status.equals("审核中")) publish(l);
    }

    // ---------------------------------------------------------------- HTTP

    void onMessage(HttpExchange x) {
        String id = x.getRequestURI().getPath().substring(app.length());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("messageId", id);
        try {
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject q = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            r.put("sessionId", str(q, "sessionId"));
            r.put("statusCode", 0);
            r.put("statusMessage", "操作成功");
            try {
                r.putAll(call(id, q));
            } catch (Fail f) {
                r.put("statusCode", f.code);
                r.put("statusMessage", f.getMessage());
            }
        } catch (RuntimeException | java.io.IOException e) {
            e.printStackTrace();
            r.put("statusCode", -1);
            r.put("statusMessage", "请求数据有误");
        }
        send(x, 200, "application/json;charset=UTF-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    void onUpload(HttpExchange x) throws java.io.IOException {
        byte[] body = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        byte[] file = body;
        int b = type.indexOf("boundary=");
        if (b >= 0) file = filePart(body, ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1));
        String reply = "\"上传失败\"";
        if (file != null && file.length > 0) {
            synchronized (this) {
                String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq) + ".png";
                files.put(name, file);
                reply = "\"" + name + "\"";
            }
        }
        send(x, 200, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** The content of the first part that carries a file name (or else the first part) of a multipart body. */
    static byte[] filePart(byte[] body, byte[] boundary) {
        String s = new String(body, StandardCharsets.ISO_8859_1), bd = new String(boundary, StandardCharsets.ISO_8859_1);
        String first = null;
        for (String part : s.split(java.util.regex.Pattern.quote(bd))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, h).contains("filename=")) return content.getBytes(StandardCharsets.ISO_8859_1);
            if (first == null) first = content;
        }
        return first == null ? null : first.getBytes(StandardCharsets.ISO_8859_1);
    }

    void onFile(HttpExchange x) throws java.io.IOException {
        String path = x.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
        byte[] b;
        synchronized (this) {
            b = files.get(name);
        }
        JsonObject pics = data.getAsJsonObject("pictures");
        if (b == null && pics.has(name)) {
            BufferedImage img = new BufferedImage(140, 140, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(pics.get(name).getAsString()));
            g.fillRect(0, 0, 140, 140);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
        }
        if (b == null) send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(x, 200, "image/png", b);
    }

    /** The billing stand-in: each page is one payment order, unpaid until a test calls markPaid. */
    void onWeb(HttpExchange x) {
        String path = x.getRequestURI().getPath(), raw = x.getRequestURI().getRawQuery(), key = path + "?" + raw;
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String kind = path.substring(path.lastIndexOf('/') + 1), status, msg, text;
        Order o;
        synchronized (this) {
            o = pages.get(key);
            if (o == null || o.shown) {
                o = new Order();
                o.id = "P" + (++seq);
                o.kind = kind.equals("start-recharge") ? "topup" : kind;
                o.q = q;
                o.user = sessions.get(q.getOrDefault("sessionId", ""));
                if (o.user == null) {
                    o.state = "failed";
                    o.message = "登录已失效，请重新登录";
                } else orders.put(o.id, o);
                pages.put(key, o);
            }
            if (!o.state.equals("unpaid")) o.shown = true;
            status = o.state.equals("paid") ? "1" : "0";
            msg = o.state.equals("unpaid") ? "未支付" : o.message;
            text = o.state.equals("unpaid") ? "未支付" : o.state.equals("paid") ? "已支付" : "支付失败";
        }
        String amt = q.getOrDefault("amount", q.getOrDefault("transAmt", ""));
        String html = "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body><p>订单号：" + o.id + "</p>"
                + (amt.isEmpty() ? "" : "<p>金额：" + amt + "元</p>") + "<p>状态：" + text + "</p><p>" + msg + "</p>"
                + "<a href=\"p2p:done?status=" + status + "&message=" + URLEncoder.encode(msg, StandardCharsets.UTF_8)
                + "\">返回</a></body></html>";
        send(x, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] b) {
        try (x) {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, b.length);
            x.getResponseBody().write(b);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    String execute(Order o) {
        User u = users.get(o.user);
        Map<String, String> q = o.q;
        switch (o.kind) {
            case "topup": {
                BigDecimal a = money(q.getOrDefault("amount", q.get("transAmt")));
                if (a.signum() <= 0) throw fail("金额有误");
                u.balance = u.balance.add(a);
                rec(u, data.get("payaccountname").getAsString().matches(".*(汇付|环讯).*") ? "100" : "103", null, a);
                return "充值成功";
            }
            case "tranfernow":
                buyDebt(u, q.get("loanInvestorId"));
                return "认购成功";
            default:
                throw fail("未知的支付类型");
        }
    }

    // ---------------------------------------------------------------- messages

    synchronized Map<String, Object> call(String id, JsonObject q) {
        tick();
        Map<String, Object> r = new LinkedHashMap<>();
        String sid = str(q, "sessionId");
        switch (id) {
            case "getVfcodeForRegister": {
                String ph = phone(q);
                if (byPhone(ph) != null) throw new Fail(1, "该手机号已注册过");
                sendCode(ph);
                return r;
            }
            case "checkRegister":
                if (users.containsKey(str(q, "nickname"))) throw new Fail(1, "用户名已存在");
                return r;
            case "register": {
                String ph = phone(q);
                if (users.containsKey(str(q, "loginname"))) throw fail("用户名已存在");
                if (byPhone(ph) != null) throw fail("该手机号已注册过");
                if (!blank(str(q, "tokentype")) && blank(str(q, "unionid"))) throw fail("第三方账号信息缺失");
                validName(str(q, "loginname"));
                password(str(q, "password"));
                checkCode(ph, str(q, "vfcode"));
                newUser(str(q, "loginname"), str(q, "password"), ph, str(q, "unionid"), str(q, "tokentype"), str(q, "invitecode"));
                return r;
            }
            case "login": {
                String name = str(q, "loginname"), union = str(q, "tokentype") + ":" + str(q, "unionid");
                User u;
                if (blank(name)) {
                    u = users.values().stream().filter(v -> v.unions.contains(union)).findFirst().orElse(null);
                    if (u == null) throw fail("该账号尚未绑定用户");
                } else {
                    u = users.get(name);
                    if (u == null || !u.password.equals(str(q, "password"))) throw fail("用户名或密码错误");
                    if (!blank(str(q, "unionid"))) bind(u, union);
                }
                String s = new java.math.BigInteger(128, rnd).toString(16);
                sessions.put(s, u.loginname);
                r.put("sessionId", s);
                return r;
            }
            case "getMyAccount":
                return account(me(sid));
            case "getBalamount":
                r.put("balamount", String.format(Locale.ROOT, "%,.2f", me(sid).balance));
                return r;
            case "changePassword": {
                User u = me(sid);
                if (!u.password.equals(str(q, "origpassword"))) throw fail("原密码错误");
                u.password = password(str(q, "newpassword"));
                sessions.values().removeIf(u.loginname::equals);
                return r;
            }
            case "changePayPassword": {
                User u = me(sid);
                if (!u.tradePassword.equals(str(q, "origpassword"))) throw fail("原交易密码错误");
                u.tradePassword = password(str(q, "newpassword"));
                return r;
            }
            case "getVcodeForPayPass": {
                User u = me(sid);
                if (blank(u.phonenumber)) throw fail("请先绑定手机号");
                sendCode(u.phonenumber);
                return r;
            }
            case "forgetPayPassword": {
                User u = me(sid);
                password(str(q, "newpaypass"));
                checkCode(u.phonenumber, str(q, "verifycode"));
                u.tradePassword = str(q, "newpaypass");
                return r;
            }
            case "getVfcodeForResetPassword":
                if (byPhone(str(q, "phonenumber")) == null) throw fail("该手机号未注册");
                sendCode(str(q, "phonenumber"));
                return r;
            case "resetPassword": {
                User u = byPhone(str(q, "phonenumber"));
                if (u == null) throw fail("该手机号未注册");
                password(str(q, "password"));
                checkCode(u.phonenumber, str(q, "vfcode"));
                u.password = str(q, "password");
                sessions.values().removeIf(u.loginname::equals);
                return r;
            }
            case "getVfcodeForBindingPhone": {
                me(sid);
                String ph = phone(q);
                if (byPhone(ph) != null) throw fail("该手机号已被绑定");
                sendCode(ph);
                return r;
            }
            case "bindingPhone": {
                User u = me(sid);
                String ph = phone(q);
                if (byPhone(ph) != null && byPhone(ph) != u) throw fail("该手机号已被绑定");
                checkCode(ph, str(q, "vfcode"));
                u.phonenumber = ph;
                return r;
            }
            case "getEmailBoundVilidCode": {
                me(sid);
                String m = str(q, "email");
                if (m == null || !m.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("邮箱格式不正确");
                if (users.values().stream().anyMatch(v -> m.equals(v.email))) throw fail("该邮箱已被绑定");
                sendCode(m);
                return r;
            }
            case "boundEmailByCode": {
                User u = me(sid);
                checkCode(str(q, "email"), str(q, "verifycode"));
                u.email = str(q, "email");
                return r;
            }
            case "checkRealNameForGZT": {
                User u = me(sid);
                String card = str(q, "idcardno"), name = str(q, "realname");
                if (blank(name)) throw fail("请输入真实姓名");
                if (!idOk(card)) throw fail("身份证号码有误");
                if (users.values().stream().anyMatch(v -> v != u && card.equalsIgnoreCase(v.idcardnumber)))
                    throw fail("该身份证已被认证");
                u.realname = name.trim();
                u.idcardnumber = card.toUpperCase();
                u.isrealname = "1";
                return r;
            }
            case "submitRealname": {
                User u = me(sid);
                if (!files.containsKey(str(q, "idpica")) || !files.containsKey(str(q, "idpicb"))) throw fail("请上传身份证照片");
                u.idpica = str(q, "idpica");
                u.idpicb = str(q, "idpicb");
                u.isrealname = "2";
                return r;
            }
            case "bindingBankcard": {
                User u = me(sid);
                String card = str(q, "bankcardno") == null ? "" : str(q, "bankcardno").trim();
                if (blank(str(q, "bankcode")) || str(q, "bankcode").equals("0000")) throw fail("请选择开户银行");
                if (blank(str(q, "accountbankname"))) throw fail("请输入开户支行");
                if (!card.matches("\\d{12,19}")) throw fail("银行卡号有误");
                u.cardno = card;
                u.bankcode = str(q, "bankcode");
                u.bankname = str(q, "bankname");
                u.accountbankname = str(q, "accountbankname");
                return r;
            }
            case "getVcodeForGetCash": {
                User u = byPhone(str(q, "phonenumber"));
                if (u == null) throw fail("该手机号未注册");
                sendCode(u.phonenumber);
                return r;
            }
            case "withdrawcash": {
                User u = me(sid);
                if (blank(u.cardno)) throw fail("请先绑定银行卡");
                if (!u.tradePassword.equals(str(q, "paypassword"))) throw fail("交易密码错误");
                BigDecimal a = money(str(q, "amount"));
                if (a.compareTo(u.balance) > 0) throw fail("可用余额不足");
                checkCode(u.phonenumber, str(q, "vcode"));
                withdraw(u, a);
                return r;
            }
            case "getLoanUseList":
                return list(r, "loanUseList", rows(data.getAsJsonArray("loanUses"), o -> true), q);
            case "searchProductList":
                return list(r, "productList", rows(data.getAsJsonArray("products"), o -> str(o, "type").equals(str(q, "type"))), q);
            case "searchInvestList": {
                boolean home = "0".equals(str(q, "isindex"));
                List<Loan> ls = loans.values().stream().filter(l -> home ? l.status.equals("投标中") : !l.status.equals("审核中"))
                        .collect(Collectors.toList());
                Function<Loan, BigDecimal> key = switch (String.valueOf(str(q, "searchname"))) {
                    case "20" -> l -> l.amount;
                    case "30" -> l -> BigDecimal.valueOf(l.unit.equals("天") ? l.terms : l.terms * 30L);
                    case "40" -> l -> l.rate;
                    case "50" -> this::progress;
                    default -> l -> new BigDecimal(l.id);
                };
                ls.sort(Comparator.comparing(key));
                if ("1".equals(str(q, "searchtype"))) Collections.reverse(ls);
                return list(r, "investList", ls.stream().map(this::loanMap).collect(Collectors.toList()), q);
            }
            case "searchLoanDetail":
                return loanMap(loan(str(q, "loanid")));
            case "getBorrower": {
                String bid = str(q, "borrowid");
                if (borrowers.containsKey(bid)) r.putAll(borrowers.get(bid));
                else {
                    User u = users.values().stream().filter(v -> v.userid.equals(bid)).findFirst().orElseThrow(() -> fail("借款人不存在"));
                    r.put("id", u.userid);
                    for (String k : List.of("gender", "age", "education", "maritalstatus", "childstatus", "hometown", "nowcity",
                            "monthlyincome", "housestatus", "monthlyhouseloan", "carstatus", "monthlycarloan")) r.put(k, "");
                    r.put("corpcity", u.work.getOrDefault("corpcity", ""));
                    for (int i = 0; i < 5; i++) {
                        String t = "" + i;
                        r.put("bcdef".charAt(i) + "material", mats.stream().anyMatch(m -> m[1].equals(u.loginname) && m[2].equals(t)) ? "已上传" : "未上传");
                    }
                }
                return r;
            }
            case "getLoanForENT": {
                List<Map<String, Object>> pics = new ArrayList<>();
                for (JsonElement e : loan(str(q, "loanid")).entpics)
                    pics.add(m("picname", e.getAsJsonArray().get(0).getAsString(), "entpic", fileUrl(e.getAsJsonArray().get(1).getAsString())));
                return list(r, "entpicList", pics, q);
            }
            case "searchLoanInvestorList": {
                Loan l = loan(str(q, "loanid"));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Inv v : invs) if (v.loanid.equals(l.id)) rows.add(0, m("investor", v.name, "createtime", v.date, "amount", f(v.amount)));
                return list(r, "investorList", rows, q);
            }
            case "checkCanInvest":
                checkInvest(me(sid), openLoan(str(q, "loanid")), money(str(q, "investamount")));
                return r;
            case "searchInvestRedMoneyList": {
                User u = me(sid);
                BigDecimal a = blank(str(q, "amount")) ? ZERO : money(str(q, "amount"));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Red d : reds)
                    if (d.user.equals(u.loginname) && d.state.equals("20") && d.min.compareTo(a) <= 0)
                        rows.add(m("id", d.id, "userange", d.userange, "amount", f(d.amount), "way", d.way));
                return list(r, "investRedMoneyList", rows, q);
            }
            case "submitInvest": {
                User u = me(sid);
                if (!u.tradePassword.equals(str(q, "paypassword"))) throw fail("交易密码错误");
                invest(u, str(q, "loanid"), money(str(q, "investamount")), str(q, "redmoneyid"));
                return r;
            }
            case "searchDebtList": {
                List<Debt> ds = debts.values().stream().filter(d -> d.state.equals("1")).collect(Collectors.toList());
                Function<Debt, BigDecimal> key = switch (String.valueOf(str(q, "searchname"))) {
                    case "20" -> d -> unpaid(d.inv);
                    case "30" -> d -> BigDecimal.valueOf(left(d.inv));
                    case "40" -> d -> loans.get(d.inv.loanid).rate;
                    default -> d -> new BigDecimal(d.id);
                };
                ds.sort(Comparator.comparing(key));
                if ("0".equals(str(q, "searchtype"))) Collections.reverse(ds); // debts ask the other way round from loans
                return list(r, "debtList", ds.stream().map(this::debtMap).collect(Collectors.toList()), q);
            }
            case "searchMyDebtList": {
                User u = me(sid);
                String t = String.valueOf(str(q, "searchtype"));
                List<Map<String, Object>> rows = new ArrayList<>();
                if (t.equals("0")) {
                    for (Inv v : invs)
                        if (u.loginname.equals(v.user) && v.state.equals("2") && debts.values().stream().noneMatch(d -> d.inv == v && d.state.equals("1")))
                            rows.add(m("debtid", v.id, "loanid", v.loanid, "title", loans.get(v.loanid).title, "principalinterest", f(unpaid(v)),
                                    "lefttermcount", "" + left(v)));
                } else for (Debt d : debts.values())
                    if (t.equals("1") ? d.state.equals("1") && u.loginname.equals(d.seller)
                            : t.equals("20") ? u.loginname.equals(d.buyer) : d.state.equals("2") && u.loginname.equals(d.seller)) rows.add(debtMap(d));
                return list(r, "debtList", rows, q);
            }
            case "searchMyInvestList": {
                User u = me(sid);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Inv v : invs)
                    if (u.loginname.equals(v.user) && v.state.equals(str(q, "searchtype"))) {
                        Phase n = v.plan.stream().filter(p -> !p.paid).findFirst().orElse(null);
                        rows.add(0, m("loanid", v.loanid, "title", loans.get(v.loanid).title, "investamount", f(v.amount), "investdate", v.date,
                                "nextrepaydate", n == null ? "" : n.date, "nextamount", n == null ? "0.00" : f(n.total()), "netincome", f(v.got)));
                    }
                return list(r, "investList", rows, q);
            }
            case "searchMoneyRecordList": {
                User u = me(sid);
                String t = String.valueOf(str(q, "recordtype"));
                int days = new int[]{7, 30, 60, 90}[Math.max(0, Math.min(3, intOf(q, "timetype")))];
                long from = System.currentTimeMillis() - days * 86400000L;
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Rec c : records)
                    if (c.user.equals(u.loginname) && c.at >= from
                            && (t.equals("0") || t.equals(c.type) || t.equals("-1") && !LISTED.contains(c.type)))
                        rows.add(0, m("recordtype", c.type, "recordtypename", RECORD.getOrDefault(c.type, "其他"), "createtime", c.time,
                                "loantitle", c.title == null ? RECORD.getOrDefault(c.type, "其他") : c.title, "amount", f(c.amount)));
                return list(r, "moneyRecordList", rows, q);
            }
            case "getRedMoneyList": {
                User u = me(sid);
                boolean now = "20".equals(str(q, "redtype"));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Red d : reds)
                    if (d.user.equals(u.loginname) && d.state.equals("20") == now)
                        rows.add(0, m("id", d.id, "name", d.name, "amount", f(d.amount), "recievedate", d.recv, "startdate", d.start,
                                "enddate", d.endd, "requirement", d.requirement, "way", WAY[Integer.parseInt(d.way)], "userange", d.userange));
                return list(r, "redMoneyList", rows, q);
            }
            case "getInviteCode": {
                User u = me(sid);
                r.put("code", base + web + "/invite?code=" + u.invitecode);
                r.put("desc", data.get("inviteText").getAsString());
                return r;
            }
            case "getInviteFriendList": {
                User u = me(sid);
                BigDecimal each = num(data, "inviteReward");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (User v : users.values())
                    if (u.loginname.equals(v.invitedBy)) rows.add(m("nickname", v.loginname, "redmoneyamount", f(each), "inviteeregdate", v.regdate));
                r.put("invitenum", "" + rows.size());
                r.put("invitemoney", f(each.multiply(BigDecimal.valueOf(rows.size()))));
                return list(r, "inviteFriendList", rows, q);
            }
            case "getScoreGoodsList": {
                List<Map<String, Object>> rows = rows(data.getAsJsonArray("goods"), o -> true);
                for (Map<String, Object> g : rows) g.put("picpath", fileUrl((String) g.remove("picture")));
                return list(r, "scoreGoodsList", rows, q);
            }
            case "scoreExchange": {
                User u = me(sid);
                Map<String, Object> g = rows(data.getAsJsonArray("goods"), o -> str(o, "id").equals(str(q, "id"))).stream().findFirst()
                        .orElseThrow(() -> fail("商品不存在"));
                int p = Integer.parseInt((String) g.get("points"));
                if (u.points < p) throw fail("积分不足");
                u.points -= p;
                r.put("statusMessage", "兑换成功");
                return r;
            }
            case "getPersonData": {
                User u = me(sid);
                String work = u.work.isEmpty() ? "0" : "1";
                r.putAll(m("ishaveperinfo", u.isrealname.equals("1") ? "1" : "0", "ishaveworkinfo", work, "ishavemoneyinfo", work,
                        "ishaveconectinfo", work, "isuploadinfo", mats.stream().anyMatch(m -> m[1].equals(u.loginname)) ? "1" : "0"));
                return r;
            }
            case "getWorkInfo":
                r.putAll(me(sid).work);
                return r;
            case "submitWorkInfo": {
                User u = me(sid);
                if (blank(str(q, "corpname")) || blank(str(q, "corpprovice")) || !String.valueOf(str(q, "corpkind")).matches("[1-5]")
                        || !String.valueOf(str(q, "title")).matches("[1-3]")) throw fail("请填写完整的工作信息");
                for (String k : List.of("corpname", "corpkind", "corpprovice", "corpcity", "corpcounty", "corpaddress", "corptel", "department",
                        "title", "officejoindate")) u.work.put(k, str(q, k) == null ? "" : str(q, k));
                return r;
            }
            case "getLoanCreditMateria":
            case "searchInputBorrowInfo": {
                User u = me(sid);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (String[] m : mats)
                    if (m[1].equals(u.loginname) && (id.equals("searchInputBorrowInfo") || m[2].equals(str(q, "type"))))
                        rows.add(m("id", m[0], "type", m[2], "url", fileUrl(m[3]), "picname", m[3], "pictype", m[2]));
                return list(r, id.equals("searchInputBorrowInfo") ? "picList" : "loanCreditMateriaList", rows, q);
            }
            case "submitUploadPic": {
                User u = me(sid);
                JsonArray a = q.has("picList") ? q.getAsJsonArray("picList") : new JsonArray();
                for (JsonElement e : a) {
                    String name = str(e.getAsJsonObject(), "picname"), type = str(e.getAsJsonObject(), "pictype");
                    if (!files.containsKey(name)) throw fail("图片不存在");
                    if (type == null || !type.matches("[0-4]")) throw fail("资料类型有误");
                }
                for (JsonElement e : a)
                    mats.add(new String[]{"" + (++seq), u.loginname, str(e.getAsJsonObject(), "pictype"), str(e.getAsJsonObject(), "picname")});
                return r;
            }
            case "deleteLoanCreditMateria": {
                User u = me(sid);
                if (!mats.removeIf(m -> m[0].equals(str(q, "id")) && m[1].equals(u.loginname))) throw fail("资料不存在");
                return r;
            }
            case "submitBorrow": {
                User u = me(sid);
                JsonObject p = data.getAsJsonArray("products").asList().stream().map(JsonElement::getAsJsonObject)
                        .filter(o -> str(o, "id").equals(str(q, "producttype")) && str(o, "type").equals("0")).findFirst()
                        .orElseThrow(() -> fail("借款产品不存在"));
                BigDecimal a = money(str(q, "amount")), rate = money(str(q, "annualinterestrate"));
                int terms = money(str(q, "termcount")).intValue();
                String title = String.valueOf(str(q, "title")), desc = String.valueOf(str(q, "description"));
                if (a.compareTo(num(p, "amountlimitb")) < 0 || a.compareTo(num(p, "amountlimite")) > 0) throw fail("借款金额超出范围");
                if (terms < num(p, "borrowtermb").intValue() || terms > num(p, "borrowterme").intValue()) throw fail("借款期限超出范围");
                if (rate.compareTo(num(p, "interestrateb")) < 0 || rate.compareTo(num(p, "interestratee")) > 0) throw fail("借款利率超出范围");
                if (rows(data.getAsJsonArray("loanUses"), o -> str(o, "id").equals(str(q, "borrowtype")) && str(o, "valstring").equals("1")).isEmpty())
                    throw fail("请选择借款用途");
                if (title.length() < 4 || title.length() > 20 || desc.length() < 10 || desc.length() > 200) throw fail("借款标题或描述有误");
                JsonObject def = data.getAsJsonObject("loanDefaults");
                Loan l = new Loan();
                l.id = "" + (++seq);
                l.borrower = u.loginname;
                l.borrowid = u.userid;
                l.type = "1";
                l.classify = "0";
                l.status = "审核中";
                l.title = title;
                l.description = desc;
                l.use = str(q, "borrowtype");
                l.producttype = str(p, "id");
                l.repaytype = str(p, "repaytype");
                l.unit = "1".equals(str(q, "termunit")) ? "天" : "月";
                l.terms = terms;
                l.amount = a.setScale(2, RoundingMode.HALF_UP);
                l.rate = rate.setScale(2, RoundingMode.HALF_UP);
                l.limit = l.amount;
                l.begin = def.get("beginamount").getAsInt();
                l.step = def.get("increaseamount").getAsInt();
                l.hours = def.get("hours").getAsInt();
                loans.put(l.id, l);
                return r;
            }
            case "searchMyLoanList": {
                User u = me(sid);
                String st = Map.of("1", "还款中", "2", "投标中", "3", "审核中", "4", "已还清").getOrDefault(String.valueOf(str(q, "searchtype")), "");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Loan l : loans.values())
                    if (u.loginname.equals(l.borrower) && l.status.equals(st)) {
                        Phase n = l.phases.stream().filter(p -> !p.paid).findFirst().orElse(null);
                        rows.add(0, m("loanid", l.id, "title", l.title, "nextrepaydate", n == null ? "" : n.date, "plannedtermamount",
                                n == null ? "0.00" : f(n.total()), "progress", progress(l).toPlainString(), "intrest", f(l.rate), "amount", f(l.amount)));
                    }
                return list(r, "loanList", rows, q);
            }
            case "searchLoanphaseList": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Phase p : loan(str(q, "loanid")).phases)
                    rows.add(m("phasenumber", "" + p.no, "plannedtermamount", f(p.total()), "repaydate", p.date, "stattext", p.paid ? "已还" : "未还"));
                return list(r, "phaseList", rows, q);
            }
            case "repay":
                repay(me(sid), str(q, "loanid"), str(q, "phasenumber"));
                return r;
            default:
                throw fail("未知的请求");
        }
    }

    Map<String, Object> account(User u) {
        BigDecimal principal = ZERO, interest = ZERO, earn = ZERO, invested = ZERO, repay = ZERO, borrowed = ZERO, actual = ZERO,
                redInterest = ZERO;
        for (Inv v : invs)
            if (u.loginname.equals(v.user)) {
                invested = invested.add(v.amount);
                earn = earn.add(v.got);
                for (Phase p : v.plan)
                    if (!p.paid) {
                        principal = principal.add(p.principal);
                        interest = interest.add(p.interest);
                        // an interest coupon adds its rate on top of the loan's
                        if (v.red != null && v.red.way.equals("1"))
                            redInterest = redInterest.add(p.interest.multiply(v.red.amount).divide(loans.get(v.loanid).rate, 2, RoundingMode.HALF_UP));
                    }
            }
        for (Loan l : loans.values())
            if (u.loginname.equals(l.borrower)) {
                borrowed = borrowed.add(l.amount);
                if (!l.phases.isEmpty()) actual = actual.add(l.amount.subtract(l.fee));
                for (Phase p : l.phases) if (!p.paid) repay = repay.add(p.total());
            }
        BigDecimal need = principal.add(interest);
        return m("userid", u.userid, "loginname", u.loginname, "roles", u.roles, "balamount", f(u.balance), "frozenamount", f(u.frozen),
                "principal", f(principal), "interest", f(interest), "totalneed", f(need), "totalmoney", f(u.balance.add(u.frozen).add(need)),
                "totalearn", f(earn), "tocollectredmoneyinterest", f(redInterest), "investamount", f(invested), "borrowamount", f(borrowed),
                "actualloanamount", f(actual), "repayamount", f(repay), "email", u.email, "phonenumber", u.phonenumber,
                "isrealname", u.isrealname, "authstat", u.isrealname, "realname", u.realname, "idcardnumber", u.idcardnumber,
                "cardno", u.cardno, "bankname", u.bankname, "accountbankname", u.accountbankname, "bankid", u.bankid,
                "payaccountstat", u.payaccountstat, "payaccountname", data.get("payaccountname").getAsString(),
                "websitename", data.get("websitename").getAsString(), "isnewinvestor", u.isnewinvestor, "points", "" + u.points);
    }

    // ---------------------------------------------------------------- users, codes, sessions

    User newUser(String name, String pwd, String phone, String unionid, String tokentype, String invitecode) {
        validName(name);
        if (users.containsKey(name)) throw fail("用户名已存在");
        User u = new User();
        u.userid = "" + (++seq);
        u.loginname = name;
        u.password = u.tradePassword = password(pwd);
        u.phonenumber = phone;
        u.regdate = now("yyyy-MM-dd HH:mm:ss");
        u.invitecode = Long.toString(1000000L + rnd.nextInt(9000000), 36).toUpperCase();
        if (!blank(unionid)) bind(u, tokentype + ":" + unionid);
        users.put(name, u);
        for (JsonElement e : data.getAsJsonArray("newUserRedMoney")) giveRed(u, e.getAsJsonObject());
        User inviter = blank(invitecode) ? null : users.values().stream().filter(v -> invitecode.equalsIgnoreCase(v.invitecode)).findFirst().orElse(null);
        if (inviter != null && inviter != u) {
            u.invitedBy = inviter.loginname;
            JsonObject o = new JsonObject();
            o.addProperty("name", "邀请奖励");
            o.addProperty("amount", data.get("inviteReward").getAsString());
            o.addProperty("way", "0");
            o.addProperty("requirement", "单笔投资满100元可用");
            o.addProperty("min", "100");
            o.addProperty("userange", "邀请好友注册奖励");
            o.addProperty("days", 30);
            giveRed(inviter, o);
        }
        return u;
    }

    void bind(User u, String union) {
        if (users.values().stream().anyMatch(v -> v != u && v.unions.contains(union))) throw fail("该账号已绑定其他用户");
        u.unions.add(union);
    }

    void giveRed(User u, JsonObject o) {
        Red d = new Red();
        d.id = "" + (++seq);
        d.user = u.loginname;
        d.name = str(o, "name");
        d.amount = num(o, "amount");
        d.way = str(o, "way");
        d.requirement = str(o, "requirement");
        d.userange = str(o, "userange");
        d.min = num(o, "min");
        long t = System.currentTimeMillis();
        d.until = t + o.get("days").getAsInt() * 86400000L;
        d.recv = d.start = fmt(t, "yyyy-MM-dd HH:mm:ss");
        d.endd = fmt(d.until, "yyyy-MM-dd HH:mm:ss");
        reds.add(d);
    }

    User me(String sid) {
        if (blank(sid)) throw fail("请先登录");
        String name = sessions.get(sid);
        if (name == null) throw new Fail(-2, "登录已失效，请重新登录");
        return users.get(name);
    }

    User byPhone(String ph) {
        return ph == null ? null : users.values().stream().filter(u -> ph.equals(u.phonenumber)).findFirst().orElse(null);
    }

    void sendCode(String to) {
        String c = String.format("%06d", rnd.nextInt(1000000));
        codes.put(to, c);
        outbox.add(new String[]{to, c});
        System.out.println("[stand-in] code for " + to + ": " + c);
    }

    void checkCode(String to, String code) {
        if (to == null || code == null || !code.trim().equals(codes.get(to))) throw fail("验证码错误");
        codes.remove(to);
    }

    static String phone(JsonObject q) {
        String ph = str(q, "phonenumber");
        if (ph == null || !ph.trim().matches("1\\d{10}")) throw fail("手机号码格式不正确");
        return ph.trim();
    }

    static void validName(String name) {
        if (name == null || !name.matches("[\\u4e00-\\u9fa5A-Za-z][\\u4e00-\\u9fa5A-Za-z0-9]{3,17}")) throw fail("用户名格式不正确");
    }

    static String password(String p) {
        if (p == null || !p.matches("\\S{6,16}")) throw fail("密码须为6-16位字符");
        return p;
    }

    static boolean idOk(String s) {
        if (s == null || !s.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int t = 0;
        for (int i = 0; i < 17; i++) t += (s.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(t % 11) == Character.toUpperCase(s.charAt(17));
    }

    // ---------------------------------------------------------------- loans and money

    /** Loans whose bidding time ran out fail (流标), and unused red money past its end expires. */
    void tick() {
        long t = System.currentTimeMillis();
        for (Red d : reds) if (d.state.equals("20") && d.until < t) d.state = "40";
        for (Loan l : loans.values())
            if (l.status.equals("投标中") && l.end < t) {
                l.status = "已流标";
                for (Inv v : invs)
                    if (v.loanid.equals(l.id) && v.user != null) {
                        User u = users.get(v.user);
                        u.frozen = u.frozen.subtract(v.amount);
                        u.balance = u.balance.add(v.amount);
                        rec(u, "650", l.title, v.amount);
                        v.state = "4";
                    }
            }
    }

    void publish(Loan l) {
        long t = System.currentTimeMillis();
        l.status = "投标中";
        l.opentime = fmt(t, "yyyy-MM-dd HH:mm:ss");
        l.end = t + l.hours * 3600000L;
        l.endtime = fmt(l.end, "yyyy-MM-dd HH:mm:ss");
    }

    Loan loan(String id) {
        Loan l = id == null ? null : loans.get(id.replaceAll("\\.0+$", ""));
        if (l == null) throw fail("借款不存在");
        return l;
    }

    Loan openLoan(String id) {
        Loan l = loan(id);
        if (!l.status.equals("投标中")) throw fail("该借款已停止投标");
        return l;
    }

    BigDecimal invested(Loan l) {
        return invs.stream().filter(v -> v.loanid.equals(l.id)).map(v -> v.amount).reduce(ZERO, BigDecimal::add);
    }

    BigDecimal progress(Loan l) {
        return invested(l).multiply(HUNDRED).divide(l.amount, 2, RoundingMode.DOWN);
    }

    Map<String, Object> loanMap(Loan l) {
        BigDecimal left = l.status.equals("投标中") ? l.amount.subtract(invested(l)) : ZERO;
        return m("loanid", l.id, "borrowid", l.borrowid, "type", l.type, "loanclassify", l.classify, "title", l.title,
                "interest", f(l.rate), "term", l.terms + (l.unit.equals("天") ? "天" : "个月"), "amount", f(l.amount) + "元",
                "subjectamount", f(left) + "元", "progress", progress(l).toPlainString(), "status", l.status, "opentime", l.opentime,
                "endtime", l.endtime, "repaytype", REPAY[Integer.parseInt(l.repaytype)], "use", l.use, "beginamount", "" + l.begin,
                "increaseamount", "" + l.step, "limitmoney", f(l.limit), "description", l.description);
    }

    Map<String, Object> debtMap(Debt d) {
        Loan l = loans.get(d.inv.loanid);
        return m("debtid", d.id, "loanid", l.id, "type", l.type, "title", l.title, "annualinterestrate", f(l.rate),
                "lefttermcount", "" + left(d.inv), "soldprice", f(d.price) + "元", "tobetotalcollection", f(unpaid(d.inv)),
                "principalinterest", f(unpaid(d.inv)), "fee", f(d.fee), "tradeTime", d.tradeTime);
    }

    static BigDecimal unpaid(Inv v) {
        return v.plan.stream().filter(p -> !p.paid).map(Phase::total).reduce(ZERO, BigDecimal::add);
    }

    static int left(Inv v) {
        return (int) v.plan.stream().filter(p -> !p.paid).count();
    }

    void checkInvest(User u, Loan l, BigDecimal a) {
        if (u.userid.equals(l.borrowid)) throw fail("不能投自己发布的标");
        if (l.classify.equals("1") && !u.isnewinvestor.equals("1")) throw fail("新手标仅限新手投资");
        BigDecimal left = l.amount.subtract(invested(l));
        if (a.signum() <= 0) throw fail("请输入投资金额");
        if (a.compareTo(left) > 0) throw fail("投资金额不能大于可投金额");
        if (a.compareTo(left) != 0) {
            if (a.compareTo(BigDecimal.valueOf(l.begin)) < 0) throw fail("投资金额不能小于起投金额");
            if (a.subtract(BigDecimal.valueOf(l.begin)).remainder(BigDecimal.valueOf(l.step)).signum() != 0) throw fail("投资金额不符合递增规则");
        }
        BigDecimal mine = invs.stream().filter(v -> v.loanid.equals(l.id) && u.loginname.equals(v.user)).map(v -> v.amount).reduce(ZERO, BigDecimal::add);
        if (mine.add(a).compareTo(l.limit) > 0) throw fail("超过该标投资限额");
    }

    void invest(User u, String loanid, BigDecimal a, String redid) {
        Loan l = openLoan(loanid);
        checkInvest(u, l, a);
        if (a.compareTo(u.balance) > 0) throw fail("可用余额不足");
        Red red = null;
        if (!blank(redid)) {
            red = reds.stream().filter(d -> d.id.equals(redid) && d.user.equals(u.loginname) && d.state.equals("20")).findFirst()
                    .orElseThrow(() -> fail("红包不可用"));
            if (l.classify.equals("1")) throw fail("新手标不能使用红包");
            if (a.compareTo(red.min) < 0) throw fail("投资金额未达红包使用条件");
        }
        u.balance = u.balance.subtract(a);
        u.frozen = u.frozen.add(a);
        rec(u, "1350", l.title, a);
        newInv(l, u, a).red = red;
        u.isnewinvestor = "0";
        u.points += a.divide(HUNDRED, 0, RoundingMode.DOWN).intValue() * data.get("pointsPerHundred").getAsInt();
        if (red != null) {
            red.state = "30";
            if (red.way.equals("0")) {
                u.balance = u.balance.add(red.amount);
                rec(u, "800", l.title, red.amount);
            }
        }
        if (invested(l).compareTo(l.amount) == 0) release(l);
    }

    Inv newInv(Loan l, User u, BigDecimal a) {
        Inv v = new Inv();
        v.id = "" + (++seq);
        v.loanid = l.id;
        v.user = u == null ? null : u.loginname;
        v.name = v.user;
        v.amount = a.setScale(2, RoundingMode.HALF_UP);
        v.date = now("yyyy-MM-dd HH:mm:ss");
        invs.add(v);
        return v;
    }

    /** A fully subscribed loan: the frozen money goes to the borrower and repayment plans start. */
    void release(Loan l) {
        long t = System.currentTimeMillis();
        l.status = "还款中";
        l.phases = schedule(l.amount, l, t);
        for (Inv v : invs)
            if (v.loanid.equals(l.id)) {
                v.plan = schedule(v.amount, l, t);
                v.state = "2";
                if (v.user != null) {
                    User u = users.get(v.user);
                    u.frozen = u.frozen.subtract(v.amount);
                }
            }
        User b = l.borrower == null ? null : users.get(l.borrower);
        if (b != null) {
            l.fee = l.amount.multiply(num(data, "feeRate")).setScale(2, RoundingMode.HALF_UP);
            b.balance = b.balance.add(l.amount).subtract(l.fee);
            rec(b, "300", l.title, l.amount);
            rec(b, "1500", l.title, l.fee);
        }
    }

    static List<Phase> schedule(BigDecimal p, Loan l, long start) {
        List<Phase> out = new ArrayList<>();
        BigDecimal m = l.rate.divide(new BigDecimal(1200), 12, RoundingMode.HALF_UP);
        if (l.unit.equals("天")) {
            out.add(phase(1, due(start, l, l.terms), p, p.multiply(l.rate).multiply(BigDecimal.valueOf(l.terms)).divide(new BigDecimal(36500), 2, RoundingMode.HALF_UP)));
        } else if (l.repaytype.equals("2")) {
            out.add(phase(1, due(start, l, l.terms), p, p.multiply(m).multiply(BigDecimal.valueOf(l.terms)).setScale(2, RoundingMode.HALF_UP)));
        } else {
            double r = m.doubleValue(), n = l.terms;
            BigDecimal pay = BigDecimal.valueOf(p.doubleValue() * r * Math.pow(1 + r, n) / (Math.pow(1 + r, n) - 1)), rest = p;
            for (int k = 1; k <= l.terms; k++) {
                BigDecimal i = rest.multiply(m).setScale(2, RoundingMode.HALF_UP);
                BigDecimal pr = k == l.terms ? rest : l.repaytype.equals("3") ? pay.subtract(i).setScale(2, RoundingMode.HALF_UP) : ZERO;
                out.add(phase(k, due(start, l, k), pr, l.repaytype.equals("3") ? i : p.multiply(m).setScale(2, RoundingMode.HALF_UP)));
                rest = rest.subtract(pr);
            }
        }
        return out;
    }

    static Phase phase(int no, String date, BigDecimal principal, BigDecimal interest) {
        Phase p = new Phase();
        p.no = no;
        p.date = date;
        p.principal = principal.setScale(2, RoundingMode.HALF_UP);
        p.interest = interest.setScale(2, RoundingMode.HALF_UP);
        return p;
    }

    static String due(long start, Loan l, int k) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        c.add(l.unit.equals("天") ? Calendar.DAY_OF_MONTH : Calendar.MONTH, l.unit.equals("天") ? l.terms : k);
        return fmt(c.getTimeInMillis(), "yyyy-MM-dd");
    }

    void repay(User u, String loanid, String phaseno) {
        Loan l = loan(loanid);
        if (!u.loginname.equals(l.borrower)) throw fail("不是您的借款");
        Phase p = l.phases.stream().filter(x -> !x.paid).findFirst().orElseThrow(() -> fail("该借款已还清"));
        if (!String.valueOf(p.no).equals(phaseno)) throw fail("请按期数顺序还款");
        if (p.total().compareTo(u.balance) > 0) throw fail("可用余额不足");
        u.balance = u.balance.subtract(p.total());
        rec(u, "1200", l.title, p.total());
        p.paid = true;
        boolean done = l.phases.stream().allMatch(x -> x.paid);
        if (done) l.status = "已还清";
        for (Inv v : invs)
            if (v.loanid.equals(l.id))
                for (Phase s : v.plan)
                    if (s.no == p.no && !s.paid) {
                        s.paid = true;
                        v.got = v.got.add(s.interest);
                        if (done) v.state = "3";
                        User w = v.user == null ? null : users.get(v.user);
                        if (w == null) continue;
                        w.balance = w.balance.add(s.total());
                        rec(w, "220", l.title, s.principal);
                        rec(w, "230", l.title, s.interest);
                    }
    }

    void buyDebt(User u, String debtid) {
        Debt d = debtid == null ? null : debts.get(debtid);
        if (d == null || !d.state.equals("1")) throw fail("该债权已转让");
        if (u.loginname.equals(d.inv.user)) throw fail("不能购买自己的债权");
        if (d.price.compareTo(u.balance) > 0) throw fail("可用余额不足");
        String title = loans.get(d.inv.loanid).title;
        u.balance = u.balance.subtract(d.price);
        rec(u, "600", title, d.price);
        User s = d.inv.user == null ? null : users.get(d.inv.user);
        if (s != null) {
            s.balance = s.balance.add(d.price).subtract(d.fee);
            rec(s, "600", title, d.price);
            rec(s, "1400", title, d.fee);
        }
        d.inv.user = d.inv.name = d.buyer = u.loginname;
        d.state = "2";
        d.tradeTime = now("yyyy-MM-dd HH:mm:ss");
    }

    void withdraw(User u, BigDecimal a) {
        if (a.signum() <= 0 || a.compareTo(u.balance) > 0) throw fail("可用余额不足");
        u.balance = u.balance.subtract(a);
        rec(u, "1100", null, a);
    }

    void rec(User u, String type, String title, BigDecimal amount) {
        Rec c = new Rec();
        c.user = u.loginname;
        c.type = type;
        c.title = title;
        c.amount = amount;
        c.at = System.currentTimeMillis();
        c.time = fmt(c.at, "yyyy-MM-dd HH:mm:ss");
        records.add(c);
    }

    // ---------------------------------------------------------------- helpers

    static Fail fail(String msg) {
        return new Fail(-1, msg);
    }

    /** A list reply: the page of rows under the list flag and totalrows; an empty page is sent as []. */
    static Map<String, Object> list(Map<String, Object> r, String flag, List<Map<String, Object>> rows, JsonObject q) {
        int no = Math.max(1, intOf(q, "pageno")), size = intOf(q, "pagesize");
        if (size <= 0) size = Math.max(1, rows.size());
        int from = Math.min(rows.size(), (no - 1) * size);
        r.put("totalrows", rows.size());
        r.put(flag, new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
        return r;
    }

    static List<Map<String, Object>> rows(JsonArray a, Predicate<JsonObject> keep) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : a) if (keep.test(e.getAsJsonObject())) out.add(new LinkedHashMap<>(strings(e.getAsJsonObject())));
        return out;
    }

    static Map<String, String> strings(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : o.keySet()) m.put(k, o.get(k).getAsString());
        return m;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        return m;
    }

    String fileUrl(String name) {
        return base + "/files/140px/" + name;
    }

    /** A field sent either as a JSON string or as a number, as text; null when absent. */
    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static int intOf(JsonObject o, String k) {
        try {
            return new BigDecimal(str(o, k)).intValue();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static BigDecimal num(JsonObject o, String k) {
        return num(o.get(k));
    }

    static BigDecimal num(JsonElement e) {
        return new BigDecimal(e.getAsString());
    }

    static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            throw fail("金额格式不正确");
        }
    }

    static String f(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String now(String pattern) {
        return fmt(System.currentTimeMillis(), pattern);
    }

    static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }
}
