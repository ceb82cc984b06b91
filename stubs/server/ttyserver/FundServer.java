/**
 * Stand-in server for the app (not part of the app): the fund-sale gateway (/ttysale/gateway,
 * every ttysale.* method the app sends), the fund data API (/fund/...), and the side services
 * (app update check, stock index, ad check and image, usage tracking, feedback), on the paths of
 * the app's NetworkManager. It keeps accounts, SMS codes, cards, balances, holdings, orders and
 * account records in memory and reads fund data from funds.json beside it. It sends no SMS: the
 * code is printed on the console and kept for tests (lastSmsCode).
 *
 * Run: java stubs/server/ttyserver/FundServer.java [port] [data file]   (from the project root;
 * defaults 8080 and stubs/server/funds.json). Tests: FundServer.start(port) ... stop().
 */
package ttyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import javax.imageio.ImageIO;

public class FundServer {

    // 与 app 的 NetworkManager 相同的机构号和密钥
    static final String MERCUSTID = "6000060000";
    static final String ELSESORT = "ttysale_sign_key";
    static final String LOGINSORT = "ttysale_login_salt";
    static final String TRADESORT = "ttysale_trade_salt";

    /** checkvalue keys, as the app's callers compute them (see the table in sign checks below) */
    static final String[] FUND_KEYS = {"VALIDATE_KEY_PLACEHOLDER"};
    static final String[] NETVALUE_KEYS = {"selrelia"};
    static final String[] COMMEND_KEYS = {"CHECKVALUE_SALT", "SALT_PLACEHOLDER"};
    static final String POSTBE_KEY = "YOUR_CHECK_VALUE_KEY";
    static final String FEEDBACK_KEY = "selrelia";

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final long SMS_VALID_MS = 10 * 60 * 1000L;
    static final long VERIFIED_VALID_MS = 30 * 60 * 1000L;
    static final int NAV_PAGE_SIZE = 20;

    /** Sign parameter order after the envelope (version, method, order_date, order_id, agent_id, sign_method). */
    static final Map<String, String[]> SIGN_ORDER = new LinkedHashMap<String, String[]>();

    static {
        String[][] t = {
                {"ttysale.account.login", "id_type", "id_number", "login_type", "login_password"},
                {"ttysale.account.trust.register.without.card", "user_name", "id_type", "id_number", "login_password", "user_mobile"},
                // three callers: (user_mobile, login_type), (id_type, id_number, user_name), (id_type, id_number)
                {"ttysale.query.user.info.get", "id_type", "id_number", "user_name", "user_mobile", "login_type"},
                {"ttysale.addon.smscode.send", "mobile"},
                {"ttysale.addon.smscode.check", "mobile", "sms_code"},
                {"ttysale.account.loginpassword.reset", "user_id", "new_login_password"},
                {"ttysale.account.tradepassword.reset", "user_id", "new_trade_password"},
                {"ttysale.account.trust.card.bind", "user_id", "trade_password", "card_no", "bank_id", "bank_province_id", "bank_area_id", "bank_mobile"},
                {"ttysale.query.bank.list"},
                {"ttysale.query.user.profile.get", "user_id"},
                {"ttysale.account.user.profile.update", "user_id", "address", "vocation", "sex", "marriage_status", "birthday", "education", "annual_income", "company_name"},
                {"ttysale.account.risk.question.get"},
                {"ttysale.account.risk.answer.push", "id_type", "id_number", "paper_code", "answer_text"},
                {"ttysale.query.user.balance.get", "user_id"},
                {"ttysale.query.user.fund.assets.get", "user_id"},
                {"ttysale.query.user.trade.list", "user_id", "begin_date", "end_date"},
                {"ttysale.query.user.account.list", "user_id", "begin_date", "end_date"},
                {"ttysale.query.fund.list", "fund_code"},
                {"ttysale.query.sale.parameter.get", "fund_code", "quick_pay", "auto_cash"},
                {"ttysale.trade.trust.buy", "user_id", "amount", "fund_code", "risk_check", "auto_save", "trade_password"},
                {"ttysale.trade.trust.sale", "user_id", "amount", "fund_code", "block_redemption", "auto_cash", "quick_pay", "trade_password"},
                {"ttysale.trade.trust.withdrawal", "user_id", "amount", "trade_password"},
        };
        for (String[] row : t) {
            String[] rest = new String[row.length - 1];
            System.arraycopy(row, 1, rest, 0, rest.length);
            SIGN_ORDER.put(row[0], rest);
        }
    }

    /**
     * Methods whose callers sign with http.MD5Hash.getMD5ofStr(..., true): the MD5 of the GBK bytes
     * (their sign text may hold Chinese: name, address, company). All others sign UTF-8 bytes.
     */
    static final Set<String> GBK_SIGN = new HashSet<String>(Arrays.asList(
            "ttysale.query.user.info.get", "ttysale.account.trust.register.without.card",
            "ttysale.account.user.profile.update"));

    /** A failed request: return_code and return_message. */
    static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ------------------------------------------------------------------ state

    static class Fund {
        Map<String, Object> data;
        String code, alias, name, type, state;
        boolean money;
        String[] dates;
        double[] nav, accm, factor, gain, yield;

        String s(String key) {
            Object v = data.get(key);
            return v == null ? "" : v.toString();
        }

        int last() {
            return dates.length - 1;
        }

        boolean buyable() {
            return "0".equals(state) || "1".equals(state);
        }

        boolean redeemable() {
            return !"4".equals(state) && !"6".equals(state) && !"9".equals(state);
        }

        BigDecimal navNow() {
            return new BigDecimal(f4(nav[last()]));
        }
    }

    static class Card {
        String cardNo, bankId, bankName, provinceId, areaId, mobile;
    }

    static class Holding {
        BigDecimal shares = BigDecimal.ZERO;
        BigDecimal cost = BigDecimal.ZERO;
    }

    static class Account {
        String userId, idNumber, name, mobile, loginPwd, tradePwd, riskLevel = "";
        Map<String, String> profile = new LinkedHashMap<String, String>();
        Card card;
        BigDecimal balance = BigDecimal.ZERO;
        Map<String, Holding> holdings = new LinkedHashMap<String, Holding>();
        List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
        List<Map<String, String>> records = new ArrayList<Map<String, String>>();
    }

    static class Sms {
        String code;
        long sentAt;
    }

    private HttpServer http;
    private final Map<String, Fund> funds = new LinkedHashMap<String, Fund>();
    private final Map<String, Map<String, Object>> banks = new LinkedHashMap<String, Map<String, Object>>();
    private Map<String, Object> riskPaper;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Sms> pendingSms = new HashMap<String, Sms>();
    private final Map<String, String> lastSms = new HashMap<String, String>();
    private final Map<String, Long> verifiedMobiles = new HashMap<String, Long>();
    private final List<String> postbeEvents = new ArrayList<String>();
    private final List<Map<String, String>> postbeData = new ArrayList<Map<String, String>>();
    private final List<Integer> postbeBatches = new ArrayList<Integer>();
    private int postbeDown;
    private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
    private String latestVersion, minVersion, updateTip;
    private Map<String, Object> adv;
    private long advStart;
    private final List<Map<String, Object>> indexes = new ArrayList<Map<String, Object>>();
    private final double[] indexValues = new double[2];
    private final Random random = new Random(1);
    private final Random smsRandom = new Random();
    private long nextUserNo = 1;

    // ------------------------------------------------------------------ start / stop / test API

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = args.length > 1 ? args[1] : null;
        FundServer s = start(port, data);
        System.out.println("FundServer listening on http://127.0.0.1:" + port + " (" + s.funds.size() + " funds)");
    }

    /** Starts on 127.0.0.1:port with the data file stubs/server/funds.json (or system property tty.server.data). */
    public static FundServer start(int port) throws IOException {
        return start(port, null);
    }

    public static FundServer start(int port, String dataFile) throws IOException {
        if (dataFile == null) {
            dataFile = System.getProperty("tty.server.data", "stubs/server/funds.json");
        }
        FundServer s = new FundServer();
        s.load(new String(Files.readAllBytes(new File(dataFile).toPath()), UTF8));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.route();
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code "sent" to this mobile, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** Number of tracking events received (single GETs and batched ones). */
    public synchronized int postbeCount() {
        return postbeEvents.size();
    }

    /** function_id of each tracking event received, in order. */
    public synchronized List<String> postbeEvents() {
        return new ArrayList<String>(postbeEvents);
    }

    /** Each tracking event received with its fields (a batched one: the fields of its JSON). */
    public synchronized List<Map<String, String>> postbeData() {
        return new ArrayList<Map<String, String>>(postbeData);
    }

    /** Number of events in each batched (data_array) tracking request, in order. */
    public synchronized List<Integer> postbeBatches() {
        return new ArrayList<Integer>(postbeBatches);
    }

    /** The next n tracking requests are answered with HTTP 503, as by a server briefly down. */
    public synchronized void failPostbe(int n) {
        postbeDown = n;
    }

    /** Feedback messages received, each the request's parameters. */
    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<Map<String, String>>(feedbacks);
    }

    /** Update check settings: newest version, oldest version that need not update (older: forced), tip. */
    public synchronized void setLatestVersion(String latest, String min, String tip) {
        latestVersion = latest;
        minVersion = min;
        updateTip = tip;
    }

    /** user_id of the account with this ID number, or null. */
    public synchronized String userId(String idNumber) {
        Account a = byIdNumber(idNumber);
        return a == null ? null : a.userId;
    }

    /** Cash balance ("0.00") of an account. */
    public synchronized String balance(String userId) {
        Account a = accounts.get(userId);
        return a == null ? null : f2(a.balance);
    }

    /** Shares held ("0.00") of one fund. */
    public synchronized String shares(String userId, String fundCode) {
        Account a = accounts.get(userId);
        Holding h = a == null ? null : a.holdings.get(fundCode);
        return h == null ? "0.00" : f2(h.shares);
    }

    /** Risk level ("" or "01".."05") of an account. */
    public synchronized String riskLevel(String userId) {
        Account a = accounts.get(userId);
        return a == null ? null : a.riskLevel;
    }

    /**
     * Opens an account as register + card bind would (plain passwords, hashed as the app does);
     * bankId ("01".."16", see query.bank.list) and cardNo null leave it without a card. Returns user_id.
     */
    public synchronized String openAccount(String idNumber, String name, String mobile, String loginPassword,
                                           String tradePassword, String bankId, String cardNo) {
        if (byIdNumber(idNumber) != null || byMobile(mobile) != null) {
            throw new IllegalStateException("already registered: " + idNumber + " / " + mobile);
        }
        Account a = newAccount(idNumber.toUpperCase(), name, mobile, md5(LOGINSORT + loginPassword));
        if (bankId != null && cardNo != null) {
            Card c = new Card();
            c.cardNo = cardNo;
            c.bankId = bankId;
            c.bankName = String.valueOf(banks.get(bankId).get("bank_name"));
            c.provinceId = "310000";
            c.areaId = "310100";
            c.mobile = mobile;
            a.card = c;
            a.tradePwd = md5(TRADESORT + tradePassword);
        }
        return a.userId;
    }

    /** Fund key rows whose key date is after sinceDate (yyyyMMdd), CSV as in assets/fundkey.csv. */
    public synchronized String fundKeyCsv(String sinceDate) {
        StringBuilder sb = new StringBuilder("fund_code,fund_alias,fund_name,fund_type,com_code,com_alias,sale_state\n");
        for (Fund f : funds.values()) {
            if (f.s("key_date").compareTo(sinceDate) > 0) {
                sb.append(f.code).append(',').append(f.alias).append(',').append(f.name).append(',')
                        .append(f.type).append(',').append(f.s("com_code")).append(',').append(f.s("com_alias"))
                        .append(',').append(f.state).append('\n');
            }
        }
        return sb.toString();
    }

    /** Every fund's value row on the last trade date on or before asOfDate, CSV as in assets/fundvalue.csv. */
    public synchronized String fundValueCsv(String asOfDate) {
        StringBuilder sb = new StringBuilder("fund_code,date,net_worth,date_rose,one_of_ten_thousand_income,"
                + "week_rose,month_rose,quater_rose,year_rose,this_year_rose,half_year_rose\n");
        for (Fund f : funds.values()) {
            int i = indexOnOrBefore(f, asOfDate);
            if (i < 0) {
                continue;
            }
            LocalDate d = date(f.dates[i]);
            String[] row = {
                    f.code, f.dates[i], f4(f.nav[i]),
                    f.money ? f4(f.gain[i] / 100) : f2(rise(f, i)),
                    f.money ? f4(f.gain[i]) : "0",
                    f.money ? f3(f.yield[i]) : f2(periodReturn(f, i, d.minusDays(7))),
                    f2(periodReturn(f, i, d.minusMonths(1))),
                    f2(periodReturn(f, i, d.minusMonths(3))),
                    f2(periodReturn(f, i, d.minusYears(1))),
                    f2(periodReturn(f, i, LocalDate.of(d.getYear() - 1, 12, 31))),
                    f2(periodReturn(f, i, d.minusMonths(6))),
            };
            sb.append(String.join(",", row)).append('\n');
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ data file

    @SuppressWarnings("unchecked")
    private void load(String text) {
        Map<String, Object> root = (Map<String, Object>) Json.parse(text);
        List<Object> dates = (List<Object>) root.get("trade_dates");
        String[] ds = new String[dates.size()];
        for (int i = 0; i < ds.length; i++) {
            ds[i] = dates.get(i).toString();
        }
        for (Object o : (List<Object>) root.get("funds")) {
            Fund f = new Fund();
            f.data = (Map<String, Object>) o;
            f.code = f.s("fund_code");
            f.alias = f.s("fund_alias");
            f.name = f.s("fund_name");
            f.type = f.s("fund_type");
            f.state = f.s("sale_state");
            f.money = "货币型".equals(f.type);
            f.dates = ds;
            int n = ds.length;
            f.nav = new double[n];
            f.accm = new double[n];
            f.factor = new double[n];
            if (f.money) {
                // 货币基金: 净值恒为1, 每日万份收益, 七日年化 = 近7个交易日万份收益均值折年
                List<Object> g = (List<Object>) f.data.get("gains");
                f.gain = new double[n];
                f.yield = new double[n];
                double sum = 0;
                for (int i = 0; i < n; i++) {
                    f.gain[i] = ((Number) g.get(i)).doubleValue();
                    sum += f.gain[i];
                    if (i >= 7) {
                        sum -= f.gain[i - 7];
                    }
                    f.yield[i] = sum / Math.min(i + 1, 7) * 365 / 10000 * 100;
                    f.nav[i] = 1;
                    f.accm[i] = 1;
                    f.factor[i] = i == 0 ? 1 : f.factor[i - 1] * (1 + f.gain[i] / 10000);
                }
            } else {
                // 净值 = 前一日净值 x (1+日涨幅), 除息日再减去每份分红; 累计净值加回分红
                List<Object> r = (List<Object>) f.data.get("rises");
                Map<String, Double> divs = new HashMap<String, Double>();
                for (Object d : (List<Object>) f.data.get("dividends")) {
                    Map<String, Object> dm = (Map<String, Object>) d;
                    divs.put(dm.get("ex_date").toString(), Double.valueOf(dm.get("dividend").toString()));
                }
                for (int i = 0; i < n; i++) {
                    double rise = ((Number) r.get(i)).doubleValue();
                    if (i == 0) {
                        f.nav[0] = Double.parseDouble(f.s("start_nav"));
                        f.accm[0] = Double.parseDouble(f.s("start_accm"));
                        f.factor[0] = 1;
                    } else {
                        double div = divs.containsKey(ds[i]) ? divs.get(ds[i]) : 0;
                        double before = round(f.nav[i - 1] * (1 + rise / 100), 4);
                        f.nav[i] = round(before - div, 4);
                        f.accm[i] = round(f.accm[i - 1] + (before - f.nav[i - 1]), 4);
                        f.factor[i] = f.factor[i - 1] * (1 + rise / 100);
                    }
                }
            }
            funds.put(f.code, f);
        }
        for (Object o : (List<Object>) root.get("banks")) {
            Map<String, Object> b = (Map<String, Object>) o;
            banks.put(b.get("bank_id").toString(), b);
        }
        riskPaper = (Map<String, Object>) root.get("risk_paper");
        Map<String, Object> app = (Map<String, Object>) root.get("app");
        latestVersion = app.get("latest_version").toString();
        minVersion = app.get("min_version").toString();
        updateTip = app.get("tip").toString();
        adv = (Map<String, Object>) root.get("adv");
        advStart = System.currentTimeMillis() / 1000 - 24 * 3600;
        for (Object o : (List<Object>) root.get("stock_index")) {
            indexes.add((Map<String, Object>) o);
        }
        for (int i = 0; i < indexValues.length; i++) {
            indexValues[i] = Double.parseDouble(indexes.get(i).get("pre_close").toString());
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void route() {
        http.createContext("/ttysale/gateway", new JsonHandler() {
            Object handle(HttpExchange ex, Map<String, String> p) throws Fail {
                return gateway(p);
            }
        });
        http.createContext("/fund/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                fundData(ex);
            }
        });
        http.createContext("/app/update", new JsonHandler() {
            Object handle(HttpExchange ex, Map<String, String> p) {
                return appUpdate(p, base(ex));
            }
        });
        http.createContext("/app/download", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 200, "text/plain; charset=UTF-8", ("最新版本 " + latestVersion + " 的安装包\n").getBytes(UTF8));
            }
        });
        http.createContext("/stock/index", new JsonHandler() {
            Object handle(HttpExchange ex, Map<String, String> p) {
                return stockIndex();
            }
        });
        http.createContext("/adv/check", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // loopj 的 BinaryHttpResponseHandler 只接受 octet-stream/jpeg/png/gif
                byte[] body = Json.write(advCheck(params(ex), base(ex))).getBytes(UTF8);
                send(ex, 200, "application/octet-stream", body);
            }
        });
        http.createContext("/adv/image", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 200, "image/png", advImage());
            }
        });
        http.createContext("/adv/page", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + adv.get("adv_name") + "</title></head>"
                        + "<body><h3>" + adv.get("adv_name") + "</h3><p>活动时间: 即日起 " + adv.get("days")
                        + " 天内</p></body></html>";
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes(UTF8));
            }
        });
        http.createContext("/postbe", new JsonHandler() {
            public void handle(HttpExchange ex) throws IOException {
                synchronized (FundServer.this) {
                    if (postbeDown > 0) {
                        postbeDown--;
                        send(ex, 503, "text/plain; charset=UTF-8", "unavailable".getBytes(UTF8));
                        return;
                    }
                }
                super.handle(ex);
            }

            Object handle(HttpExchange ex, Map<String, String> p) throws Fail {
                return postbe(p);
            }
        });
        http.createContext("/feedback", new JsonHandler() {
            Object handle(HttpExchange ex, Map<String, String> p) throws Fail {
                return feedback(p);
            }
        });
    }

    /** A handler answering JSON; a Fail becomes return_code/return_message. */
    abstract class JsonHandler implements HttpHandler {
        abstract Object handle(HttpExchange ex, Map<String, String> p) throws Fail;

        public void handle(HttpExchange ex) throws IOException {
            Object reply;
            try {
                Map<String, String> p = params(ex);
                synchronized (FundServer.this) {
                    reply = handle(ex, p);
                }
            } catch (Fail f) {
                reply = fail(f);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = fail(new Fail("9999", "系统错误: " + e));
            }
            send(ex, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(UTF8));
        }
    }

    static Map<String, Object> fail(Fail f) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("return_code", f.code);
        r.put("return_message", f.getMessage());
        return r;
    }

    static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("return_code", "0");
        r.put("return_message", "成功");
        return r;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    /** Query string and body (form, or a JSON object) of a request, UTF-8. */
    @SuppressWarnings("unchecked")
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        String body = new String(buf.toByteArray(), UTF8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.parse(body)).entrySet()) {
                p.put(e.getKey(), e.getValue() == null ? "" : e.getValue().toString());
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // ------------------------------------------------------------------ sale gateway

    private Object gateway(Map<String, String> p) throws Fail {
        String method = v(p, "method");
        String[] order = SIGN_ORDER.get(method);
        if (order == null) {
            throw new Fail("1003", "不支持的接口: " + method);
        }
        if (!MERCUSTID.equals(p.get("agent_id"))) {
            throw new Fail("1002", "代销机构号错误");
        }
        StringBuilder src = new StringBuilder();
        for (String k : new String[]{"version", "method", "order_date", "order_id", "agent_id", "sign_method"}) {
            src.append(v(p, k));
        }
        for (String k : order) {
            src.append(v(p, k));
        }
        src.append(ELSESORT);
        Charset cs = GBK_SIGN.contains(method) ? Charset.forName("GBK") : UTF8;
        if (!md5(src.toString(), cs).equalsIgnoreCase(v(p, "sign"))) {
            throw new Fail("1001", "签名错误");
        }
        String m = method.substring("ttysale.".length());
        if (m.equals("account.login")) return login(p);
        if (m.equals("account.trust.register.without.card")) return register(p);
        if (m.equals("query.user.info.get")) return userInfo(p);
        if (m.equals("addon.smscode.send")) return smsSend(p);
        if (m.equals("addon.smscode.check")) return smsCheck(p);
        if (m.equals("account.loginpassword.reset")) return resetPassword(p, false);
        if (m.equals("account.tradepassword.reset")) return resetPassword(p, true);
        if (m.equals("account.trust.card.bind")) return bindCard(p);
        if (m.equals("query.bank.list")) return bankList();
        if (m.equals("query.user.profile.get")) return profileGet(p);
        if (m.equals("account.user.profile.update")) return profileUpdate(p);
        if (m.equals("account.risk.question.get")) return riskQuestions();
        if (m.equals("account.risk.answer.push")) return riskAnswers(p);
        if (m.equals("query.user.balance.get")) return balanceGet(p);
        if (m.equals("query.user.fund.assets.get")) return fundAssets(p);
        if (m.equals("query.user.trade.list")) return listBetween(p, true);
        if (m.equals("query.user.account.list")) return listBetween(p, false);
        if (m.equals("query.fund.list")) return fundList(p);
        if (m.equals("query.sale.parameter.get")) return saleParameter(p);
        if (m.equals("trade.trust.buy")) return buy(p);
        if (m.equals("trade.trust.sale")) return sale(p);
        return withdraw(p);
    }

    private Object login(Map<String, String> p) throws Fail {
        Account a = byIdNumber(v(p, "id_number"));
        if (a == null) {
            throw new Fail("2001", "该证件号码尚未开户");
        }
        if (!v(p, "login_password").equals(a.loginPwd)) {
            throw new Fail("2003", "登录密码错误");
        }
        Map<String, Object> r = ok();
        r.put("user_id", a.userId);
        r.put("user_name", a.name);
        r.put("id_number", a.idNumber);
        Map<String, Object> level = new LinkedHashMap<String, Object>();
        level.put("user_mobile", a.mobile);
        level.put("card_no", a.card == null ? "" : a.card.cardNo);
        level.put("bank_name", a.card == null ? "" : a.card.bankName);
        level.put("risk_level", a.riskLevel);
        r.put("level_result_lists", Collections.singletonList(level));
        return r;
    }

    private Object register(Map<String, String> p) throws Fail {
        String id = checkIdNumber(v(p, "id_number"));
        String name = v(p, "user_name").trim();
        String mobile = checkMobile(v(p, "user_mobile"));
        if (name.isEmpty()) {
            throw new Fail("2007", "请填写姓名");
        }
        if (v(p, "login_password").isEmpty()) {
            throw new Fail("2007", "请设置登录密码");
        }
        if (byIdNumber(id) != null) {
            throw new Fail("2002", "该证件号码已开户");
        }
        if (byMobile(mobile) != null) {
            throw new Fail("2002", "该手机号已注册");
        }
        requireVerified(mobile);
        Account a = newAccount(id, name, mobile, v(p, "login_password"));
        Map<String, Object> r = ok();
        r.put("id_number", a.idNumber);
        r.put("user_id", a.userId);
        r.put("user_mobile", a.mobile);
        r.put("user_name", a.name);
        r.put("card_no", "");
        r.put("bank_name", "");
        r.put("risk_level", a.riskLevel);
        return r;
    }

    private Object userInfo(Map<String, String> p) throws Fail {
        Account a;
        if (!v(p, "id_number").isEmpty()) {
            a = byIdNumber(v(p, "id_number"));
        } else {
            a = byMobile(checkMobile(v(p, "user_mobile")));
        }
        // 开户前的检查 (按手机号 login_type=02, 或带姓名) 对未开户者答 register_stat=I; 其他查询要求已开户
        boolean openCheck = "02".equals(p.get("login_type")) || p.containsKey("user_name");
        Map<String, Object> r = ok();
        if (a == null) {
            if (!openCheck) {
                throw new Fail("2001", "该用户不存在");
            }
            r.put("register_stat", "I");
            return r;
        }
        r.put("register_stat", "S");
        r.put("user_id", a.userId);
        r.put("user_name", a.name);
        r.put("user_mobile", a.mobile);
        r.put("id_number", a.idNumber);
        return r;
    }

    private Object smsSend(Map<String, String> p) throws Fail {
        String mobile = checkMobile(v(p, "mobile"));
        Sms s = new Sms();
        s.code = String.format("%06d", smsRandom.nextInt(1000000));
        s.sentAt = System.currentTimeMillis();
        pendingSms.put(mobile, s);
        lastSms.put(mobile, s.code);
        System.out.println("[SMS] " + mobile + " 验证码 " + s.code);
        return ok();
    }

    private Object smsCheck(Map<String, String> p) throws Fail {
        String mobile = v(p, "mobile");
        Sms s = pendingSms.get(mobile);
        if (s == null) {
            throw new Fail("2005", "请先获取短信验证码");
        }
        if (System.currentTimeMillis() - s.sentAt > SMS_VALID_MS) {
            pendingSms.remove(mobile);
            throw new Fail("2005", "短信验证码已过期，请重新获取");
        }
        if (!s.code.equals(v(p, "sms_code"))) {
            throw new Fail("2005", "短信验证码错误");
        }
        pendingSms.remove(mobile);
        verifiedMobiles.put(mobile, System.currentTimeMillis());
        return ok();
    }

    private Object resetPassword(Map<String, String> p, boolean trade) throws Fail {
        Account a = account(p);
        String pwd = v(p, trade ? "new_trade_password" : "new_login_password");
        if (pwd.isEmpty()) {
            throw new Fail("2007", "请设置新密码");
        }
        requireVerified(a.mobile);
        if (trade) {
            a.tradePwd = pwd;
        } else {
            a.loginPwd = pwd;
        }
        return ok();
    }

    private Object bindCard(Map<String, String> p) throws Fail {
        Account a = account(p);
        if (a.card != null) {
            throw new Fail("3007", "该账户已绑定银行卡");
        }
        Map<String, Object> bank = banks.get(v(p, "bank_id"));
        if (bank == null) {
            throw new Fail("2007", "不支持的银行");
        }
        String cardNo = v(p, "card_no");
        if (!cardNo.matches("\\d{12,19}")) {
            throw new Fail("2007", "银行卡号格式错误");
        }
        if (v(p, "bank_province_id").isEmpty() || v(p, "bank_area_id").isEmpty()) {
            throw new Fail("2007", "请选择开户地区");
        }
        if (v(p, "trade_password").isEmpty()) {
            throw new Fail("2007", "请设置交易密码");
        }
        String mobile = checkMobile(v(p, "bank_mobile"));
        if (!mobile.equals(a.mobile)) {
            requireVerified(mobile);
        }
        Card c = new Card();
        c.cardNo = cardNo;
        c.bankId = v(p, "bank_id");
        c.bankName = bank.get("bank_name").toString();
        c.provinceId = v(p, "bank_province_id");
        c.areaId = v(p, "bank_area_id");
        c.mobile = mobile;
        a.card = c;
        a.tradePwd = v(p, "trade_password");
        Map<String, Object> r = ok();
        r.put("card_no", cardNo);
        r.put("bank_id", c.bankId);
        r.put("bank_name", c.bankName);
        return r;
    }

    private Object bankList() {
        Map<String, Object> r = ok();
        r.put("result_list", new ArrayList<Object>(banks.values()));
        return r;
    }

    private Object profileGet(Map<String, String> p) throws Fail {
        Account a = account(p);
        Map<String, Object> r = ok();
        r.put("profile_list", Collections.singletonList(new LinkedHashMap<String, String>(a.profile)));
        return r;
    }

    private Object profileUpdate(Map<String, String> p) throws Fail {
        Account a = account(p);
        String birthday = v(p, "birthday");
        if (!birthday.isEmpty() && !birthday.matches("\\d{8}")) {
            throw new Fail("2007", "出生日期格式错误");
        }
        for (String k : a.profile.keySet()) {
            if (p.containsKey(k)) {
                a.profile.put(k, p.get(k));
            }
        }
        return ok();
    }

    @SuppressWarnings("unchecked")
    private Object riskQuestions() {
        List<Object> rows = new ArrayList<Object>();
        for (Object q : (List<Object>) riskPaper.get("questions")) {
            Map<String, Object> qm = (Map<String, Object>) q;
            for (Object an : (List<Object>) qm.get("answers")) {
                Map<String, Object> am = (Map<String, Object>) an;
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("question_code", qm.get("question_code"));
                row.put("question_content", qm.get("question_content"));
                row.put("mutiple_choice", qm.get("mutiple_choice"));
                row.put("answer_code", am.get("answer_code"));
                row.put("answer_content", am.get("answer_content"));
                rows.add(row);
            }
        }
        Map<String, Object> r = ok();
        r.put("paper_code", riskPaper.get("paper_code"));
        r.put("result_list", rows);
        return r;
    }

    @SuppressWarnings("unchecked")
    private Object riskAnswers(Map<String, String> p) throws Fail {
        Account a = byIdNumber(v(p, "id_number"));
        if (a == null) {
            throw new Fail("2001", "该用户不存在");
        }
        if (!String.valueOf(riskPaper.get("paper_code")).equals(v(p, "paper_code"))) {
            throw new Fail("2007", "问卷编号错误");
        }
        // 答案为各题所选选项字母, 按题号顺序 (分隔符不论)
        String letters = v(p, "answer_text").replaceAll("[^A-Za-z]", "").toUpperCase();
        List<Object> questions = (List<Object>) riskPaper.get("questions");
        if (letters.length() != questions.size()) {
            throw new Fail("2007", "请回答全部 " + questions.size() + " 道题");
        }
        int score = 0;
        for (int i = 0; i < questions.size(); i++) {
            String choice = letters.substring(i, i + 1);
            boolean found = false;
            for (Object an : (List<Object>) ((Map<String, Object>) questions.get(i)).get("answers")) {
                Map<String, Object> am = (Map<String, Object>) an;
                if (choice.equals(am.get("answer_code"))) {
                    score += Integer.parseInt(am.get("score").toString());
                    found = true;
                }
            }
            if (!found) {
                throw new Fail("2007", "第" + (i + 1) + "题答案无效");
            }
        }
        String level = "";
        for (Object l : (List<Object>) riskPaper.get("levels")) {
            Map<String, Object> lm = (Map<String, Object>) l;
            if (score <= Integer.parseInt(lm.get("max_score").toString())) {
                level = lm.get("risk_level").toString();
                break;
            }
        }
        a.riskLevel = level;
        Map<String, Object> r = ok();
        r.put("risk_level", level);
        r.put("risk_score", String.valueOf(score));
        return r;
    }

    private Object balanceGet(Map<String, String> p) throws Fail {
        Account a = account(p);
        Map<String, Object> r = ok();
        r.put("available_balance", f2(a.balance));
        return r;
    }

    private Object fundAssets(Map<String, String> p) throws Fail {
        Account a = account(p);
        BigDecimal total = a.balance;
        List<Object> rows = new ArrayList<Object>();
        for (Map.Entry<String, Holding> e : a.holdings.entrySet()) {
            Fund f = funds.get(e.getKey());
            Holding h = e.getValue();
            BigDecimal market = h.shares.multiply(f.navNow()).setScale(2, RoundingMode.HALF_UP);
            total = total.add(market);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("fund_name", f.alias);
            row.put("fund_code", f.code);
            row.put("net_value", f4(f.nav[f.last()]));
            row.put("total_share", f2(h.shares));
            row.put("available_share", f2(h.shares));
            row.put("market_value", f2(market));
            row.put("accumulated_income", f2(market.subtract(h.cost)));
            row.put("unpaid_income", "0.00");
            row.put("last_date", f.dates[f.last()]);
            rows.add(row);
        }
        Map<String, Object> r = ok();
        r.put("total_assets", f2(total));
        r.put("result_list", rows);
        return r;
    }

    private Object listBetween(Map<String, String> p, boolean trades) throws Fail {
        Account a = account(p);
        String begin = v(p, "begin_date");
        String end = v(p, "end_date");
        if (!begin.matches("\\d{8}") || !end.matches("\\d{8}")) {
            throw new Fail("2007", "查询日期格式错误");
        }
        List<Map<String, String>> all = trades ? a.orders : a.records;
        String dateKey = trades ? "order_date" : "account_date";
        List<Object> rows = new ArrayList<Object>();
        for (int i = all.size() - 1; i >= 0; i--) {
            String d = all.get(i).get(dateKey);
            if (d.compareTo(begin) >= 0 && d.compareTo(end) <= 0) {
                rows.add(all.get(i));
            }
        }
        Map<String, Object> r = ok();
        r.put("result_list", rows);
        return r;
    }

    private Object fundList(Map<String, String> p) throws Fail {
        List<Object> rows = new ArrayList<Object>();
        String code = v(p, "fund_code");
        for (Fund f : funds.values()) {
            if (code.isEmpty() || code.equals(f.code)) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("fund_code", f.code);
                row.put("fund_name", f.alias);
                row.put("fund_type", f.s("risk")); // 风险等级 0 低 .. 4 高
                row.put("first_buy_min", f.s("first_buy_min"));
                row.put("fund_status", f.state);
                row.put("nav", f4(f.nav[f.last()]));
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            throw new Fail("3001", "基金不存在: " + code);
        }
        Map<String, Object> r = ok();
        r.put("result_list", rows);
        return r;
    }

    private Object saleParameter(Map<String, String> p) throws Fail {
        Fund f = fund(p);
        if (f.s("quick_pay_rate").isEmpty()) {
            throw new Fail("3009", "该基金不支持快速到账");
        }
        Map<String, Object> r = ok();
        r.put("fund_code", f.code);
        r.put("quick_pay_rate", f.s("quick_pay_rate"));
        return r;
    }

    @SuppressWarnings("unchecked")
    private Object buy(Map<String, String> p) throws Fail {
        Account a = account(p);
        checkTradePassword(a, p);
        Fund f = fund(p);
        if (!f.buyable()) {
            throw new Fail("3002", "该基金暂停申购");
        }
        BigDecimal amount = money(v(p, "amount"));
        Holding h = a.holdings.get(f.code);
        BigDecimal min = new BigDecimal(f.s("first_buy_min"));
        if (h == null && amount.compareTo(min) < 0) {
            throw new Fail("3003", "首次购买金额不能低于" + f2(min) + "元");
        }
        // 先用现金余额, 不足部分从绑定银行卡扣款
        BigDecimal fromBalance = a.balance.min(amount);
        BigDecimal fromCard = amount.subtract(fromBalance);
        if (fromCard.signum() > 0) {
            if (a.card == null) {
                throw new Fail("3006", "现金余额不足，且未绑定银行卡");
            }
            Map<String, Object> bank = banks.get(a.card.bankId);
            BigDecimal perTrans = new BigDecimal(bank.get("limit_per_trans").toString());
            if (fromCard.compareTo(perTrans) > 0) {
                throw new Fail("3008", "超过" + a.card.bankName + "单笔支付限额" + f2(perTrans) + "元");
            }
            BigDecimal today = BigDecimal.ZERO;
            for (Map<String, String> rec : a.records) {
                if ("1002".equals(rec.get("account_type")) && today().equals(rec.get("account_date"))) {
                    today = today.add(new BigDecimal(rec.get("amount")));
                }
            }
            BigDecimal perDay = new BigDecimal(bank.get("limit_per_day").toString());
            if (today.add(fromCard).compareTo(perDay) > 0) {
                throw new Fail("3008", "超过" + a.card.bankName + "单日支付限额" + f2(perDay) + "元");
            }
        }
        // 申购费: 按金额所在档位的费率 (外扣法) 或每笔固定费用, 乘以折扣
        BigDecimal fee = BigDecimal.ZERO;
        String disc = f.s("fix_discount").isEmpty() ? "1" : f.s("fix_discount");
        for (Object o : (List<Object>) f.data.get("fees")) {
            Map<String, Object> t = (Map<String, Object>) o;
            BigDecimal down = new BigDecimal(t.get("down_amt").toString());
            BigDecimal up = new BigDecimal(t.get("up_amt").toString());
            if (amount.compareTo(down) > 0 && (up.signum() == 0 || amount.compareTo(up) <= 0)) {
                if ("1".equals(t.get("fee_policy"))) {
                    fee = new BigDecimal(t.get("fix_fee").toString()).multiply(new BigDecimal(disc));
                } else {
                    BigDecimal rate = new BigDecimal(t.get("fee_rate").toString()).multiply(new BigDecimal(disc));
                    fee = amount.subtract(amount.divide(BigDecimal.ONE.add(rate), 10, RoundingMode.HALF_UP));
                }
            }
        }
        fee = fee.setScale(2, RoundingMode.HALF_UP);
        BigDecimal shares = amount.subtract(fee).divide(f.navNow(), 2, RoundingMode.DOWN);
        if (shares.signum() <= 0) {
            throw new Fail("3003", "购买金额不足以支付申购费");
        }
        String orderId = v(p, "order_id");
        // 银行卡扣款先充值入现金账户 (1002), 再由账户付款 (2002)
        if (fromCard.signum() > 0) {
            a.balance = a.balance.add(fromCard);
            record(a, "1002", fromCard, orderId);
        }
        a.balance = a.balance.subtract(amount);
        record(a, "2002", amount, orderId);
        if (h == null) {
            h = new Holding();
            a.holdings.put(f.code, h);
        }
        h.shares = h.shares.add(shares);
        h.cost = h.cost.add(amount);
        Map<String, String> o = order(a, f, "022", orderId);
        o.put("amount", f2(amount));
        o.put("confirm_share", f2(shares));
        o.put("fee", f2(fee));
        o.put("risk_check", v(p, "risk_check"));
        o.put("auto_save", v(p, "auto_save"));
        Map<String, Object> r = ok();
        r.put("order_id", orderId);
        r.put("fund_code", f.code);
        r.put("amount", f2(amount));
        r.put("balance_pay", f2(fromBalance));
        r.put("card_pay", f2(fromCard));
        r.put("fee", f2(fee));
        r.put("confirm_share", f2(shares));
        return r;
    }

    private Object sale(Map<String, String> p) throws Fail {
        Account a = account(p);
        checkTradePassword(a, p);
        Fund f = fund(p);
        if (!f.redeemable()) {
            throw new Fail("3002", "该基金暂停赎回");
        }
        BigDecimal shares = money(v(p, "amount"));
        Holding h = a.holdings.get(f.code);
        if (h == null || shares.compareTo(h.shares) > 0) {
            throw new Fail("3005", "卖出份额超过可用份额" + (h == null ? "0.00" : f2(h.shares)) + "份");
        }
        boolean quick = "Y".equals(p.get("quick_pay"));
        if (quick && f.s("quick_pay_rate").isEmpty()) {
            throw new Fail("3009", "该基金不支持快速到账");
        }
        boolean toCard = "Y".equals(p.get("auto_cash"));
        if (toCard && a.card == null) {
            throw new Fail("3006", "未绑定银行卡");
        }
        BigDecimal proceeds = shares.multiply(f.navNow()).setScale(2, RoundingMode.HALF_UP);
        BigDecimal charge = quick ? proceeds.multiply(new BigDecimal(f.s("quick_pay_rate")))
                .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
        BigDecimal net = proceeds.subtract(charge);
        String orderId = v(p, "order_id");
        h.cost = h.cost.subtract(h.cost.multiply(shares).divide(h.shares, 2, RoundingMode.HALF_UP));
        h.shares = h.shares.subtract(shares);
        if (h.shares.signum() == 0) {
            a.holdings.remove(f.code);
        }
        // 卖出款进现金账户; auto_cash=Y 时随即取现到银行卡
        a.balance = a.balance.add(net);
        record(a, "1001", net, orderId);
        if (toCard) {
            a.balance = a.balance.subtract(net);
            record(a, "2001", net, orderId);
        }
        Map<String, String> o = order(a, f, "024", orderId);
        o.put("share", f2(shares));
        o.put("confirm_amount", f2(net));
        o.put("confirm_share", f2(shares));
        o.put("quick_pay", quick ? "Y" : "N");
        o.put("quick_pay_charge", quick ? f2(charge) : "");
        o.put("block_redemption", v(p, "block_redemption"));
        o.put("auto_cash", toCard ? "Y" : "N");
        Map<String, Object> r = ok();
        r.put("order_id", orderId);
        r.put("fund_code", f.code);
        r.put("confirm_amount", f2(net));
        return r;
    }

    private Object withdraw(Map<String, String> p) throws Fail {
        Account a = account(p);
        if (a.card == null) {
            throw new Fail("3006", "未绑定银行卡");
        }
        checkTradePassword(a, p);
        BigDecimal amount = money(v(p, "amount"));
        if (amount.compareTo(a.balance) > 0) {
            throw new Fail("3004", "取现金额超过可用余额" + f2(a.balance) + "元");
        }
        a.balance = a.balance.subtract(amount);
        record(a, "2001", amount, v(p, "order_id"));
        Map<String, Object> r = ok();
        r.put("amount", f2(amount));
        r.put("available_balance", f2(a.balance));
        return r;
    }

    // --- gateway helpers

    private Account newAccount(String id, String name, String mobile, String loginPwdHash) {
        Account a = new Account();
        a.userId = MERCUSTID + String.format("%06d", nextUserNo++);
        a.idNumber = id;
        a.name = name;
        a.mobile = mobile;
        a.loginPwd = loginPwdHash;
        // 个人资料: 性别和生日取自身份证号
        a.profile.put("address", "");
        a.profile.put("vocation", "");
        a.profile.put("sex", id.length() == 18 && Character.isDigit(id.charAt(16))
                ? ((id.charAt(16) - '0') % 2 == 1 ? "1" : "2") : "");
        a.profile.put("marriage_status", "");
        a.profile.put("birthday", id.length() == 18 ? id.substring(6, 14) : "");
        a.profile.put("education", "");
        a.profile.put("annual_income", "");
        a.profile.put("company_name", "");
        accounts.put(a.userId, a);
        return a;
    }

    private Account byIdNumber(String id) {
        for (Account a : accounts.values()) {
            if (a.idNumber.equalsIgnoreCase(id.trim())) {
                return a;
            }
        }
        return null;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account account(Map<String, String> p) throws Fail {
        Account a = accounts.get(v(p, "user_id"));
        if (a == null) {
            throw new Fail("2001", "该用户不存在");
        }
        return a;
    }

    private Fund fund(Map<String, String> p) throws Fail {
        Fund f = funds.get(v(p, "fund_code"));
        if (f == null) {
            throw new Fail("3001", "基金不存在: " + v(p, "fund_code"));
        }
        return f;
    }

    private void checkTradePassword(Account a, Map<String, String> p) throws Fail {
        if (a.tradePwd == null) {
            throw new Fail("3006", "请先绑定银行卡并设置交易密码");
        }
        if (!a.tradePwd.equals(v(p, "trade_password"))) {
            throw new Fail("2004", "交易密码错误");
        }
    }

    private void requireVerified(String mobile) throws Fail {
        Long t = verifiedMobiles.get(mobile);
        if (t == null || System.currentTimeMillis() - t > VERIFIED_VALID_MS) {
            throw new Fail("2006", "手机号" + mobile + "未通过短信验证");
        }
    }

    static String checkIdNumber(String id) throws Fail {
        id = id.trim().toUpperCase();
        if (!id.matches("\\d{17}[\\dX]")) {
            throw new Fail("2007", "请输入18位身份证号码");
        }
        return id;
    }

    static String checkMobile(String mobile) throws Fail {
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("2007", "请输入11位手机号码");
        }
        return mobile;
    }

    static BigDecimal money(String s) throws Fail {
        BigDecimal b;
        try {
            b = new BigDecimal(s.replace(",", "").trim());
        } catch (NumberFormatException e) {
            throw new Fail("2007", "金额格式错误: " + s);
        }
        if (b.signum() <= 0) {
            throw new Fail("2007", "金额须大于0");
        }
        return b.setScale(2, RoundingMode.HALF_UP);
    }

    private void record(Account a, String type, BigDecimal amount, String orderId) {
        Map<String, String> rec = new LinkedHashMap<String, String>();
        rec.put("account_date", today());
        rec.put("account_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        rec.put("account_type", type);
        rec.put("amount", f2(amount));
        rec.put("balance", f2(a.balance));
        rec.put("order_id", orderId);
        a.records.add(rec);
    }

    /** A fund order, confirmed at once at the fund's latest NAV. */
    private Map<String, String> order(Account a, Fund f, String tradeType, String orderId) {
        Map<String, String> o = new LinkedHashMap<String, String>();
        o.put("order_id", orderId);
        o.put("order_date", today());
        o.put("fund_code", f.code);
        o.put("fund_name", f.alias);
        o.put("trade_type", tradeType);
        o.put("apply_status", "A");
        o.put("amount", "");
        o.put("share", "");
        o.put("confirm_amount", "");
        o.put("confirm_share", "");
        o.put("confirm_status", "S");
        o.put("confirm_nav", f4(f.nav[f.last()]));
        o.put("quick_pay", "");
        o.put("quick_pay_charge", "");
        a.orders.add(o);
        return o;
    }


    // ------------------------------------------------------------------ fund data

    private void fundData(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/fund/".length());
        Map<String, String> p = params(ex);
        if (name.equals("keyfile") || name.equals("valuefile")) {
            String date = v(p, "date");
            String csv;
            synchronized (this) {
                if (name.equals("keyfile")) {
                    csv = fundKeyCsv(date);
                } else {
                    Fund any = funds.values().iterator().next();
                    String lastDate = any.dates[any.last()];
                    // 有比 date 新的净值时给出所有基金最新一日的完整快照, 否则只有表头
                    csv = lastDate.compareTo(date) > 0 ? fundValueCsv(lastDate) : fundValueCsv("0").trim() + "\n";
                }
            }
            send(ex, 200, "text/csv; charset=UTF-8", csv.getBytes(UTF8));
            return;
        }
        Object reply;
        try {
            synchronized (this) {
                reply = fundReply(name, p);
            }
        } catch (Fail f) {
            reply = fail(f);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail(new Fail("9999", "系统错误: " + e));
        }
        send(ex, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(UTF8));
    }

    @SuppressWarnings("unchecked")
    private Object fundReply(String name, Map<String, String> p) throws Fail {
        String ts = v(p, "timestamp");
        if (name.equals("commend")) {
            checkValue(p, ts, COMMEND_KEYS);
            List<Object> list = new ArrayList<Object>();
            for (Fund f : funds.values()) {
                if (Boolean.TRUE.equals(f.data.get("commend"))) {
                    int i = f.last();
                    LocalDate d = date(f.dates[i]);
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("fund_code", f.code);
                    row.put("fund_alias", f.alias);
                    row.put("fund_type", f.type);
                    row.put("date", f.dates[i]);
                    row.put("nav", f4(f.nav[i]));
                    row.put("ht_TotalReturn3Month", f2(periodReturn(f, i, d.minusMonths(3))));
                    row.put("ht_TotalReturn6Month", f2(periodReturn(f, i, d.minusMonths(6))));
                    row.put("yield", f.money ? f3(f.yield[i]) : "0.000");
                    row.put("gain", f.money ? f4(f.gain[i]) : "0.0000");
                    list.add(row);
                }
            }
            Map<String, Object> r = ok();
            r.put("fundlist", list);
            return r;
        }
        if (!Arrays.asList("detail", "kline", "netvalue", "rate", "discount", "dividend", "asset").contains(name)) {
            throw new Fail("1003", "不支持的接口: /fund/" + name);
        }
        Fund f = funds.get(v(p, "fund_code"));
        checkValue(p, v(p, "fund_code") + ts, name.equals("netvalue") ? NETVALUE_KEYS : FUND_KEYS);
        if (f == null) {
            throw new Fail("3001", "基金不存在: " + v(p, "fund_code"));
        }
        int last = f.last();
        Map<String, Object> r = ok();
        r.put("fund_code", f.code);
        if (name.equals("detail")) {
            LocalDate d = date(f.dates[last]);
            r.put("fund_name", f.name);
            r.put("fund_alias", f.alias);
            r.put("fund_type", f.type);
            r.put("issue_volume", f.s("issue_volume"));
            r.put("found_date", f.s("found_date"));
            r.put("priority", f.buyable() ? "95" : f.state);
            r.put("date", f.dates[last]);
            r.put("nav", f4(f.nav[last]));
            r.put("accm_nav", f4(f.accm[last]));
            r.put("day_price", f.money ? f4(f.gain[last] / 100) : f2(rise(f, last)));
            r.put("yield", f.money ? f3(f.yield[last]) : "");
            r.put("gain", f.money ? f4(f.gain[last]) : "");
            r.put("ht_TotalReturn1Month", f2(periodReturn(f, last, d.minusMonths(1))));
            r.put("ht_TotalReturn3Month", f2(periodReturn(f, last, d.minusMonths(3))));
            r.put("ht_TotalReturn6Month", f2(periodReturn(f, last, d.minusMonths(6))));
            r.put("ht_TotalReturn1Year", f2(periodReturn(f, last, d.minusYears(1))));
            r.put("fundmanager", f.data.get("managers"));
            List<Object> stops = new ArrayList<Object>();
            if ("4".equals(f.state) || "5".equals(f.state) || "9".equals(f.state)) {
                stops.add(Collections.singletonMap("stop_type", "暂停申购"));
            }
            if ("4".equals(f.state) || "6".equals(f.state) || "9".equals(f.state)) {
                stops.add(Collections.singletonMap("stop_type", "暂停赎回"));
            }
            r.put("fund_stop", stops);
        } else if (name.equals("kline")) {
            List<Object> pts = new ArrayList<Object>();
            for (int i = 0; i <= last; i++) {
                Map<String, Object> pt = new LinkedHashMap<String, Object>();
                pt.put("date", f.dates[i]);
                pt.put("nav", f4(f.nav[i]));
                pt.put("accm_nav", f4(f.accm[i]));
                if (f.money) {
                    pt.put("gain", f4(f.gain[i]));
                    pt.put("yield", f3(f.yield[i]));
                }
                pts.add(pt);
            }
            r.put("fundnav", pts);
        } else if (name.equals("netvalue")) {
            int page = 1;
            try {
                page = Math.max(1, Integer.parseInt(v(p, "page")));
            } catch (NumberFormatException e) {
                // 缺省第1页
            }
            List<Object> pts = new ArrayList<Object>();
            int from = last - (page - 1) * NAV_PAGE_SIZE;
            for (int i = from; i > from - NAV_PAGE_SIZE && i >= 0; i--) {
                Map<String, Object> pt = new LinkedHashMap<String, Object>();
                pt.put("date", f.dates[i]);
                if (f.money) {
                    pt.put("gain", f4(f.gain[i]));
                    pt.put("yield", f3(f.yield[i]));
                } else {
                    pt.put("nav", f4(f.nav[i]));
                    pt.put("accm_nav", f4(f.accm[i]));
                    pt.put("day_price", f2(rise(f, i)));
                }
                pts.add(pt);
            }
            r.put("page", String.valueOf(page));
            r.put("total_page", String.valueOf((last + NAV_PAGE_SIZE) / NAV_PAGE_SIZE));
            r.put("fundnav", pts);
        } else if (name.equals("rate")) {
            List<Object> rows = new ArrayList<Object>();
            for (Object o : (List<Object>) f.data.get("fees")) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("busi_code", "22");
                row.putAll((Map<String, Object>) o);
                rows.add(row);
            }
            r.put("fundrate", rows);
        } else if (name.equals("discount")) {
            List<Object> rows = new ArrayList<Object>();
            if (!f.s("fix_discount").isEmpty()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("busi_code", "22");
                row.put("down_amt", "0");
                row.put("up_amt", "0");
                row.put("discount_policy", "1");
                row.put("fix_discount", f.s("fix_discount"));
                row.put("value_type", "0");
                row.put("rate_value", f.s("fix_discount"));
                rows.add(row);
            }
            r.put("funddiscount", rows);
        } else if (name.equals("dividend")) {
            List<Object> rows = new ArrayList<Object>((List<Object>) f.data.get("dividends"));
            Collections.reverse(rows);
            r.put("funddividend", rows);
        } else if (name.equals("asset")) {
            Map<String, Object> mix = (Map<String, Object>) f.data.get("asset_mix");
            double total = Double.parseDouble(f.s("issue_volume")) * 1e8 * f.nav[last];
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (String k : new String[]{"stk", "bond", "cash", "other", "opt"}) {
                double ratio = Double.parseDouble(mix.get(k + "_ratio").toString());
                row.put(k + "_value", f2(total * ratio / 100));
                row.put(k + "_ratio", f2(ratio));
            }
            row.put("report_date", f.dates[last]);
            r.put("fundnav", Collections.singletonList(row));
        }
        return r;
    }

    private void checkValue(Map<String, String> p, String src, String[] keys) throws Fail {
        String given = v(p, "checkvalue");
        for (String k : keys) {
            if (md5(src + k).equalsIgnoreCase(given)) {
                return;
            }
        }
        throw new Fail("1001", "checkvalue 校验失败");
    }

    static int indexOnOrBefore(Fund f, String date) {
        int i = f.last();
        while (i >= 0 && f.dates[i].compareTo(date) > 0) {
            i--;
        }
        return i;
    }

    /** Daily change in percent. */
    static double rise(Fund f, int i) {
        return i == 0 ? 0 : (f.factor[i] / f.factor[i - 1] - 1) * 100;
    }

    /** Return in percent from the last trade date on or before since to index i. */
    static double periodReturn(Fund f, int i, LocalDate since) {
        int j = indexOnOrBefore(f, since.format(YMD));
        if (j < 0) {
            j = 0;
        }
        return (f.factor[i] / f.factor[j] - 1) * 100;
    }

    // ------------------------------------------------------------------ side services

    private Object appUpdate(Map<String, String> p, String base) {
        String version = v(p, "app_version");
        Map<String, Object> r = ok();
        boolean need = compareVersion(version, latestVersion) < 0;
        r.put("is_need_update", need ? "1" : "0");
        r.put("force_update", need && compareVersion(version, minVersion) < 0 ? "1" : "0");
        r.put("latest_version", latestVersion);
        r.put("string", need ? updateTip : "");
        r.put("update_url", base + "/app/download");
        return r;
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? parseIntOr0(x[i]) : 0;
            int yi = i < y.length ? parseIntOr0(y[i]) : 0;
            if (xi != yi) {
                return xi < yi ? -1 : 1;
            }
        }
        return 0;
    }

    static int parseIntOr0(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Shanghai and Shenzhen index values, moving a little on each call. */
    private Object stockIndex() {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < indexValues.length; i++) {
            indexValues[i] = indexValues[i] * (1 + random.nextGaussian() * 0.0008);
            double pre = Double.parseDouble(indexes.get(i).get("pre_close").toString());
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("index_code", indexes.get(i).get("index_code"));
            row.put("index_name", indexes.get(i).get("index_name"));
            row.put("index_value", f2(indexValues[i]));
            row.put("index_rate", f2((indexValues[i] / pre - 1) * 100) + "%");
            list.add(row);
        }
        Map<String, Object> r = ok();
        r.put("index", list);
        return r;
    }

    private synchronized Object advCheck(Map<String, String> p, String base) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        if (!"adv".equals(p.get("act"))) {
            r.put("respCode", "001");
            r.put("respDesc", "act 参数错误");
            return r;
        }
        String id = adv.get("img_id").toString();
        Map<String, Object> ad = new LinkedHashMap<String, Object>();
        ad.put("imgId", id);
        ad.put("advName", adv.get("adv_name"));
        ad.put("imgUrl", base + "/adv/image?img_id=" + id);
        ad.put("clickUrl", base + "/adv/page?img_id=" + id);
        ad.put("time_start", String.valueOf(advStart));
        ad.put("time_end", String.valueOf(advStart + Long.parseLong(adv.get("days").toString()) * 24 * 3600));
        r.put("respCode", "000");
        r.put("respDesc", "成功");
        r.put("advList", Collections.singletonList(ad));
        return r;
    }

    /** The ad banner: a plain two-colour placeholder PNG. */
    static byte[] advImage() throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(720, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF9, 0x64, 0x2C));
        g.fillRect(0, 0, 720, 240);
        g.setColor(new Color(0xFF, 0xE0, 0xCC));
        g.fillRect(0, 180, 720, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private Object postbe(Map<String, String> p) throws Fail {
        Map<String, Object> r = ok();
        if ("get_uid".equals(p.get("act"))) {
            r.put("uid", "tty" + md5("uid" + v(p, "mac_id")).substring(0, 16));
            return r;
        }
        if (p.containsKey("data_array")) {
            // 批量: JSON 数组, 每个元素是一条事件的 JSON 文本
            int n = 0;
            for (Object o : (List<Object>) Json.parse(p.get("data_array"))) {
                Object ev = o instanceof String ? Json.parse((String) o) : o;
                Object id = ((Map<String, Object>) ev).get("function_id");
                postbeEvents.add(id == null ? "" : id.toString());
                Map<String, String> fields = new LinkedHashMap<String, String>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) ev).entrySet()) {
                    fields.put(e.getKey(), String.valueOf(e.getValue()));
                }
                postbeData.add(fields);
                n++;
            }
            postbeBatches.add(n);
            r.put("count", String.valueOf(n));
            return r;
        }
        String src = v(p, "app_client") + v(p, "app_platform") + v(p, "app_version") + v(p, "function_id")
                + v(p, "datetime") + v(p, "uid") + POSTBE_KEY;
        if (!md5(src).equalsIgnoreCase(v(p, "checkvalue"))) {
            throw new Fail("1001", "checkvalue 校验失败");
        }
        postbeEvents.add(v(p, "function_id"));
        postbeData.add(new LinkedHashMap<String, String>(p));
        r.put("count", "1");
        return r;
    }

    private Object feedback(Map<String, String> p) throws Fail {
        String src = v(p, "app_client") + v(p, "app_platform") + v(p, "app_version") + v(p, "comment")
                + v(p, "contact") + v(p, "custid") + v(p, "datetime") + v(p, "mer_id") + v(p, "model")
                + v(p, "user_no") + FEEDBACK_KEY;
        String given = v(p, "checkvalue");
        // 反馈页先按 UTF-8 算, 失败时按 GBK 算
        if (!md5(src).equalsIgnoreCase(given) && !md5(src, Charset.forName("GBK")).equalsIgnoreCase(given)) {
            throw new Fail("1001", "checkvalue 校验失败");
        }
        if (v(p, "comment").trim().isEmpty()) {
            throw new Fail("2007", "反馈内容为空");
        }
        feedbacks.add(new LinkedHashMap<String, String>(p));
        System.out.println("[feedback] " + v(p, "contact") + ": " + v(p, "comment"));
        return ok();
    }

    // ------------------------------------------------------------------ small helpers

    static String v(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null ? "" : s;
    }

    static String today() {
        return LocalDate.now().format(YMD);
    }

    static LocalDate date(String yyyymmdd) {
        return LocalDate.parse(yyyymmdd, YMD);
    }

    static double round(double d, int scale) {
        return new BigDecimal(d).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    static String f2(double d) {
        return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String f2(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String f3(double d) {
        return new BigDecimal(d).setScale(3, RoundingMode.HALF_UP).toPlainString();
    }

    static String f4(double d) {
        return new BigDecimal(d).setScale(4, RoundingMode.HALF_UP).toPlainString();
    }

    static String md5(String s) {
        return md5(s, UTF8);
    }

    static String md5(String s, Charset cs) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(cs));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Minimal JSON: parse to Map/List/String/Double/Boolean/null, write from the same. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != j.s.length()) {
                throw new IllegalArgumentException("JSON: extra text at " + j.i);
            }
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<Object>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return l;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            if (start == i) {
                throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + i);
            }
            return Double.valueOf(s.substring(start, i));
        }

        private void expect(char c) {
            if (s.charAt(i) != c) {
                throw new IllegalArgumentException("JSON: expected '" + c + "' at " + i);
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u':
                            sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                            break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        @SuppressWarnings("unchecked")
        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(Object o, StringBuilder sb) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    quote(e.getKey(), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object e : (List<Object>) o) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(e, sb);
                }
                sb.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                quote(o.toString(), sb);
            }
        }

        private static void quote(String s, StringBuilder sb) {
            sb.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c == '\n') {
                    sb.append("\\n");
                } else if (c == '\r') {
                    sb.append("\\r");
                } else if (c == '\t') {
                    sb.append("\\t");
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
