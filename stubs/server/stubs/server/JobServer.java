/*
 * Stands in for the app's server at jobapp.example/srxweb: the 24 POST endpoints of UrlBean (HTTPS),
 * the ad and version files, the web pages and the cover images (HTTP). It listens on 127.0.0.1 only; the
 * app reaches it through the JVM proxy settings: http.proxyHost/http.proxyPort, so plain requests arrive
 * with the absolute URI and are routed on its path, and https.proxyHost/https.proxyPort, a CONNECT tunnel
 * to the same handler behind TLS with the self-signed certificate of jobapp.example in
 * stubs/server/jobapp.p12 (a client trusts it through tls()). State is kept in memory and seeded from
 * stubs/server/seed.json (read relative to the working directory, the project folder).
 * SMS codes are not sent: they are printed as "SMS to <phone>: <code>" on System.out.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Each request enters handle, which first takes any one-shot fault set for its path (with
 * "/srxweb" cut off) and answers with that fault instead. Otherwise a body sent to /srxweb/u/ is
 * parsed as JSON and passed, under this object's monitor, to call, a switch with one handler per
 * endpoint. Each handler answers through ok() (state "1") or fail(); most failed session checks,
 * which match on uid plus token, give "-1". Other paths are served from the seed by file. Plain
 * HTTP reaches the HttpServer directly, while HTTPS comes through the tunnel socket: connect reads
 * the CONNECT head byte by byte, then pumps bytes both ways to the HttpsServer on another loopback
 * port. The synchronized accessors hand tests the live JSON records, not copies.
 */
public class JobServer implements HttpHandler {

    private static final File DIR = new File("stubs/server");
    private static final int PAGE_SIZE = 10;
    private static final int FUDOU_PER_YUAN = 10;

    private static final String MSG_SESSION = "登录已过期，请重新登录";
    private static final String MSG_PHONE = "请输入正确的手机号";
    private static final String MSG_CODE = "验证码错误";

    private static final char[] KEY_PASSWORD = "jobapp".toCharArray();

    private final HttpServer server;
    private HttpsServer tlsServer;
    private ServerSocket tunnel;
    private final Random random = new Random();

    private JSONObject seed;
    /** Users by phone. A user record holds uid, token, nickname, score, fuDou, question, ans, phone, password. */
    private final Map<String, JSONObject> users = new HashMap<>();
    /** Last SMS code sent to each phone. */
    private final Map<String, String> codes = new HashMap<>();
    /** Questions, oldest first. */
    private final List<JSONObject> questions = new ArrayList<>();
    /** Answers, oldest first. */
    private final List<JSONObject> answers = new ArrayList<>();
    /** Answer count per qid, also for course ids that have no question record. */
    private final Map<String, Integer> ansCounts = new HashMap<>();
    /** Likes as uid + "/" + aid. */
    private final Set<String> goods = new HashSet<>();
    /** Bills by aid. */
    private final Map<String, JSONObject> bills = new HashMap<>();
    /** One-shot answers a test sets by path (e.g. "/u/login"): {status, body}; status 0 drops the connection. */
    private final Map<String, Object[]> faults = new HashMap<>();
    private int nextUid;
    private int nextQid;
    private int nextAid;
    private int nextOrder;
    private long lastTimestamp;

    private JobServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 with the given port (0 = any free port), seeded. */
    public static JobServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        JobServer jobServer = new JobServer(http);
        jobServer.reset();
        http.createContext("/", jobServer);
        http.start();
        jobServer.tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        jobServer.tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        jobServer.tlsServer.createContext("/", jobServer);
        jobServer.tlsServer.start();
        jobServer.tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(jobServer::acceptTunnels);
        return jobServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port of the HTTPS proxy: each CONNECT, whatever host it names, is tunnelled to the TLS side. */
    public int tlsPort() {
        return tunnel.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** TLS with the key and certificate in stubs/server/jobapp.p12: the server's side, and a client that trusts it. */
    public static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(new File(DIR, "jobapp.p12"))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEY_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEY_PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot set up TLS", e);
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "JobServer tunnel");
        t.setDaemon(true);
        t.start();
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> connect(client));
            } catch (IOException ignored) {
            }
        }
    }

    /** Answers a CONNECT request, then copies bytes both ways between the client and the TLS side. */
    private void connect(Socket client) {
        try (Socket c = client; Socket side = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            daemon(() -> copy(in, side));
            copy(side.getInputStream(), c);
        } catch (IOException ignored) {
        }
    }

    /** Copies until the end of the stream, then ends the output of the socket. */
    private static void copy(InputStream in, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** Drops users, codes, questions, answers, likes and bills, and reloads the seed data. */
    public synchronized void reset() {
        try {
            seed = new JSONObject(new String(read(new FileInputStream(new File(DIR, "seed.json"))),
                    StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the seed data", e);
        }
        users.clear();
        codes.clear();
        questions.clear();
        answers.clear();
        ansCounts.clear();
        goods.clear();
        bills.clear();
        faults.clear();
        nextUid = 1001;
        nextQid = 1001;
        nextAid = 1;
        nextOrder = 1001;
        lastTimestamp = 0;
    }

    /** The live user record of a phone (a test may change fuDou in it), or null. */
    public synchronized JSONObject user(String phone) {
        return users.get(phone);
    }

    /** The live bill (aid, uid, type, fudou, needPay, desc, state "0" unpaid / "1" paid), or null. */
    public synchronized JSONObject bill(String aid) {
        return bills.get(aid);
    }

    /** The live ad or version setting ("ad", "version") served as ad.json / version.json; a test may change it. */
    public synchronized JSONObject setting(String name) throws JSONException {
        return seed.getJSONObject(name);
    }

    /**
     * Answers the next request to a path (e.g. "/u/login", "/ad.json") with this status and body instead of
     * serving it; status 0 closes the connection with no answer, as a network failure does.
     */
    public synchronized void fault(String path, int status, String body) {
        faults.put(path, new Object[] {status, body});
    }

    /** The last SMS code sent to a phone, or null. */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object[] fault;
        synchronized (this) {
            fault = faults.remove(path.substring(Math.min(path.length(), "/srxweb".length())));
        }
        if (fault != null) {
            if ((Integer) fault[0] == 0) {
                exchange.close();
            } else {
                send(exchange, (Integer) fault[0], "application/json; charset=utf-8", (String) fault[1]);
            }
            return;
        }
        try {
            if (path.startsWith("/srxweb/u/")) {
                String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
                JSONObject req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                JSONObject rsp;
                synchronized (this) {
                    rsp = call(path.substring("/srxweb".length()), req);
                }
                if (rsp == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "Not Found");
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", rsp.toString());
                }
            } else {
                file(exchange, path);
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain; charset=utf-8", "Bad Request");
        }
    }

    private JSONObject call(String path, JSONObject req) throws JSONException {
        switch (path) {
            case "/u/get/code":
                return sendCode(req.optString("phone"), false);
            case "/u/get/forgetcode":
                return sendCode(req.optString("phone"), true);
            case "/u/check/code":
                return checkCode(req);
            case "/u/set/reg":
                return register(req);
            case "/u/login":
                return login(req);
            case "/u/set/pwdbysms":
                return resetPassword(req);
            case "/u/onekey/registry":
                return fail("0", "一键登录暂不可用，请使用短信验证码登录");
            case "/u/get/userinfo":
                return userInfo(req);
            case "/u/zhuxiaosms":
                return zhuxiaoSms(req);
            case "/u/zhuxiao":
                return zhuxiao(req);
            case "/u/get/tuijian":
                return ok().put("result", new JSONObject().put("list", seed.getJSONArray("tuijian")));
            case "/u/view/tuijian":
                return viewTuijian(req);
            case "/u/v2/get/activitylist":
                return ok().put("result", new JSONObject().put("list", seed.getJSONArray("activities")));
            case "/u/get/joinactivity":
                return joinActivity(req);
            case "/u/list/question":
                return listQuestion(req);
            case "/u/get/question":
                return getQuestion(req);
            case "/u/list/questionans":
                return listQuestionAns(req);
            case "/u/set/question":
                return setQuestion(req);
            case "/u/set/ans":
                return setAns(req);
            case "/u/set/ansgood":
                return setAnsGood(req);
            case "/u/get/rechargeprice":
                return rechargePrice(req);
            case "/u/get/buyrecharge":
                return buyRecharge(req);
            case "/u/get/dashangbill":
                return dashangBill(req);
            case "/u/get/paycharge":
                return payCharge(req);
            default:
                return null;
        }
    }

    // ---- account

    private JSONObject sendCode(String phone, boolean forget) throws JSONException {
        if (!phone.matches("\\d{11}")) {
            return fail("0", MSG_PHONE);
        }
        if (forget && !users.containsKey(phone)) {
            return fail("0", "该手机号未注册");
        }
        newCode(phone);
        return ok().put("rspMsg", "验证码已发送");
    }

    private void newCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    /** A code stays valid until a new one is sent or set/reg, set/pwdbysms or zhuxiao uses it. */
    private boolean codeValid(String phone, String code) {
        return code.length() > 0 && code.equals(codes.get(phone));
    }

    /** SMS login, and step 1 of registration: an unknown phone becomes a new user. */
    private JSONObject checkCode(JSONObject req) throws JSONException {
        String phone = req.optString("phone");
        if (!phone.matches("\\d{11}")) {
            return fail("0", MSG_PHONE);
        }
        if (!codeValid(phone, req.optString("code"))) {
            return fail("0", MSG_CODE);
        }
        JSONObject user = users.get(phone);
        if (user == null) {
            user = newUser(phone);
        }
        return ok().put("result", new JSONObject().put("userinfo", record(user)).put("phone", phone));
    }

    /** Sets the password and any nickname sent for a new phone, or a user made by SMS login that has none yet. */
    private JSONObject register(JSONObject req) throws JSONException {
        String phone = req.optString("phone");
        if (!phone.matches("\\d{11}")) {
            return fail("0", MSG_PHONE);
        }
        if (!codeValid(phone, req.optString("code"))) {
            return fail("0", MSG_CODE);
        }
        String password = req.optString("password");
        if (password.isEmpty()) {
            return fail("0", "请设置密码");
        }
        JSONObject user = users.get(phone);
        if (user != null && user.optString("password").length() > 0) {
            return fail("0", "该手机号已注册，请直接登录");
        }
        if (user == null) {
            user = newUser(phone);
        }
        if (req.optString("nickname").length() > 0) {
            user.put("nickname", req.optString("nickname"));
        }
        user.put("password", password);
        codes.remove(phone);
        return ok().put("rspMsg", "注册成功");
    }

    private JSONObject login(JSONObject req) throws JSONException {
        JSONObject user = users.get(req.optString("phone"));
        String password = req.optString("password");
        if (user == null || password.isEmpty() || !password.equals(user.optString("password"))) {
            return fail("0", "手机号或密码错误");
        }
        return ok().put("result", record(user));
    }

    private JSONObject resetPassword(JSONObject req) throws JSONException {
        String phone = req.optString("phone");
        JSONObject user = users.get(phone);
        if (user == null) {
            return fail("0", "该手机号未注册");
        }
        if (!codeValid(phone, req.optString("code"))) {
            return fail("0", MSG_CODE);
        }
        String password = req.optString("password");
        if (password.isEmpty()) {
            return fail("0", "请设置密码");
        }
        user.put("password", password);
        codes.remove(phone);
        return ok().put("rspMsg", "密码已重置");
    }

    private JSONObject userInfo(JSONObject req) throws JSONException {
        JSONObject user = session(req);
        if (user == null) {
            return fail("-1", MSG_SESSION);
        }
        return ok().put("result", record(user));
    }

    /**
     * The code goes to the phone of the logged-in user. The app reads only states "1" and "0" here and
     * at zhuxiao, so an expired session is a "0" with its message.
     */
    private JSONObject zhuxiaoSms(JSONObject req) throws JSONException {
        JSONObject user = session(req);
        if (user == null) {
            return fail("0", MSG_SESSION);
        }
        String phone = user.getString("phone");
        newCode(phone);
        return ok().put("rspMsg", "验证码已发送至" + phone);
    }

    private JSONObject zhuxiao(JSONObject req) throws JSONException {
        JSONObject user = session(req);
        if (user == null) {
            return fail("0", MSG_SESSION);
        }
        String phone = user.getString("phone");
        if (!codeValid(phone, req.optString("sms"))) {
            return fail("0", MSG_CODE);
        }
        users.remove(phone);
        codes.remove(phone);
        return ok().put("rspMsg", "账号已注销");
    }

    private JSONObject newUser(String phone) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("uid", String.valueOf(nextUid++));
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        user.put("nickname", "用户" + phone.substring(phone.length() - 4));
        user.put("score", "0");
        user.put("fuDou", "0");
        user.put("question", "0");
        user.put("ans", "0");
        user.put("phone", phone);
        user.put("password", "");
        users.put(phone, user);
        return user;
    }

    /** The user as the client gets it: everything but the password. */
    private JSONObject record(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    /** The user whose uid and token are both in the request, or null. */
    private JSONObject session(JSONObject req) {
        String uid = req.optString("uid");
        String token = req.optString("token");
        for (JSONObject user : users.values()) {
            if (user.optString("uid").equals(uid) && user.optString("token").equals(token)) {
                return user;
            }
        }
        return null;
    }

    // ---- recommendations and activities

    private JSONObject viewTuijian(JSONObject req) throws JSONException {
        JSONObject item = find(seed.getJSONArray("tuijian"), req.optString("id"));
        if (item == null) {
            return fail("0", "内容不存在");
        }
        item.put("viewCount", String.valueOf(Integer.parseInt(item.getString("viewCount")) + 1));
        return ok();
    }

    private JSONObject joinActivity(JSONObject req) throws JSONException {
        JSONObject user = session(req);
        if (user == null) {
            return fail("-1", MSG_SESSION);
        }
        JSONObject activity = find(seed.getJSONArray("activities"), req.optString("id"));
        if (activity == null) {
            return fail("0", "活动不存在");
        }
        if (!"0".equals(activity.optString("state"))) {
            return fail("0", "活动已结束");
        }
        int fudou = Integer.parseInt(activity.optString("fudou", "0"));
        int balance = Integer.parseInt(user.getString("fuDou"));
        if (balance < fudou) {
            return fail("0", "福豆余额不足，请先充值");
        }
        user.put("fuDou", String.valueOf(balance - fudou));
        return ok().put("result", new JSONObject().put("orderId", "A" + nextOrder++));
    }

    private static JSONObject find(JSONArray list, String id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- questions and answers

    private JSONObject listQuestion(JSONObject req) throws JSONException {
        long before = Long.MAX_VALUE;
        String cursor = req.optString("timestamp");
        if (cursor.length() > 0) {
            try {
                before = Long.parseLong(cursor);
            } catch (NumberFormatException e) {
                return fail("0", "参数错误");
            }
        }
        JSONArray list = new JSONArray();
        for (int i = questions.size() - 1; i >= 0 && list.length() < PAGE_SIZE; i--) {
            JSONObject question = questions.get(i);
            if (Long.parseLong(question.getString("timestamp")) < before) {
                list.put(withAns(question));
            }
        }
        return ok().put("result", list);
    }

    /** A course id used as qid has no question record; it then answers {qid, ans}. */
    private JSONObject getQuestion(JSONObject req) throws JSONException {
        String qid = req.optString("qid");
        JSONObject item = new JSONObject().put("qid", qid);
        for (JSONObject question : questions) {
            if (question.getString("qid").equals(qid)) {
                item = question;
            }
        }
        return ok().put("result", new JSONArray().put(withAns(item)));
    }

    private JSONObject withAns(JSONObject question) throws JSONException {
        Integer count = ansCounts.get(question.getString("qid"));
        return new JSONObject(question.toString()).put("ans", String.valueOf(count == null ? 0 : count));
    }

    /** Newest first. */
    private JSONObject listQuestionAns(JSONObject req) throws JSONException {
        String qid = req.optString("qid");
        JSONArray list = new JSONArray();
        for (int i = answers.size() - 1; i >= 0; i--) {
            if (answers.get(i).getString("qid").equals(qid)) {
                list.put(answers.get(i));
            }
        }
        return ok().put("result", list);
    }

    private JSONObject setQuestion(JSONObject req) throws JSONException {
        JSONObject user = session(req);
        if (user == null) {
            return fail("-1", MSG_SESSION);
        }
        String title = req.optString("title").trim();
        if (title.isEmpty()) {
            return fail("0", "请输入问题标题");
        }
        JSONObject question = new JSONObject();
        question.put("qid", String.valueOf(nextQid++));
        question.put("uid", user.getString("uid"));
        question.put("title", title);
        question.put("content", req.optString("content").trim());
        question.put("createTime", now());
        question.put("state", "1");
        question.put("timestamp", String.valueOf(timestamp()));
        questions.add(question);
        increment(user, "question");
        return ok().put("rspMsg", "发表成功");
    }

    private JSONObject setAns(JSONObject req) throws JSONException {
        JSONObject user = session(req);
        if (user == null) {
            return fail("-1", MSG_SESSION);
        }
        String qid = req.optString("qid");
        String content = req.optString("content").trim();
        if (qid.isEmpty()) {
            return fail("0", "问题不存在");
        }
        if (content.isEmpty()) {
            return fail("0", "请输入回答内容");
        }
        JSONObject answer = new JSONObject();
        answer.put("aid", String.valueOf(nextAid++));
        answer.put("qid", qid);
        answer.put("uid", user.getString("uid"));
        answer.put("nickname", user.getString("nickname"));
        answer.put("createTime", now());
        answer.put("content", content);
        answer.put("good", "0");
        answers.add(answer);
        Integer count = ansCounts.get(qid);
        ansCounts.put(qid, count == null ? 1 : count + 1);
        increment(user, "ans");
        return ok().put("rspMsg", "发表成功");
    }

    private JSONObject setAnsGood(JSONObject req) throws JSONException {
        JSONObject user = session(req);
        if (user == null) {
            return fail("-1", MSG_SESSION);
        }
        String aid = req.optString("aid");
        for (JSONObject answer : answers) {
            if (answer.getString("aid").equals(aid)) {
                if (!goods.add(user.getString("uid") + "/" + aid)) {
                    return fail("0", "您已经赞过了");
                }
                increment(answer, "good");
                return ok();
            }
        }
        return fail("0", "回答不存在");
    }

    private static void increment(JSONObject json, String key) throws JSONException {
        json.put(key, String.valueOf(Integer.parseInt(json.optString(key, "0")) + 1));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Milliseconds, made unique so the list cursor never skips an item. */
    private long timestamp() {
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        return lastTimestamp;
    }

    // ---- recharge, tips and payment

    private JSONObject rechargePrice(JSONObject req) throws JSONException {
        if (session(req) == null) {
            return fail("-1", MSG_SESSION);
        }
        return ok().put("result", seed.getJSONArray("prices"));
    }

    /** With id: a price row. Without id: a custom amount of count yuan. */
    private JSONObject buyRecharge(JSONObject req) throws JSONException {
        JSONObject user = session(req);
        if (user == null) {
            return fail("-1", MSG_SESSION);
        }
        int count = count(req);
        if (count < 1 || count > 999) {
            return fail("0", "充值数量不正确");
        }
        String fudou;
        String needPay;
        if (req.optString("id").length() > 0) {
            JSONObject price = find(seed.getJSONArray("prices"), req.optString("id"));
            if (price == null) {
                return fail("0", "充值项目不存在");
            }
            fudou = price.getString("fudouCount");
            needPay = price.getString("price");
        } else {
            fudou = String.valueOf(count * FUDOU_PER_YUAN);
            needPay = String.valueOf(count);
        }
        return newBill("R", user, "recharge", fudou, needPay, "充值" + fudou + "福豆");
    }

    /** The client lets a tip start without login; the bill then has no uid. */
    private JSONObject dashangBill(JSONObject req) throws JSONException {
        int count = count(req);
        if (count < 1 || count > 999) {
            return fail("0", "打赏金额不正确");
        }
        return newBill("D", session(req), "dashang", "0", String.valueOf(count), "打赏" + count + "元");
    }

    private static int count(JSONObject req) {
        try {
            return Integer.parseInt(req.optString("count"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private JSONObject newBill(String prefix, JSONObject user, String type, String fudou, String needPay,
            String desc) throws JSONException {
        JSONObject bill = new JSONObject();
        bill.put("aid", prefix + nextOrder++);
        bill.put("uid", user == null ? "" : user.getString("uid"));
        bill.put("type", type);
        bill.put("fudou", fudou);
        bill.put("needPay", needPay);
        bill.put("desc", desc);
        bill.put("state", "0");
        bills.put(bill.getString("aid"), bill);
        return ok().put("aid", bill.getString("aid")).put("needPay", needPay).put("desc", desc);
    }

    /** chnl "1": a Ping++ style WeChat charge for the bill. Nothing here marks the bill paid. */
    private JSONObject payCharge(JSONObject req) throws JSONException {
        JSONObject bill = bills.get(req.optString("aid"));
        if (bill == null) {
            return fail("0", "订单不存在");
        }
        if (bill.getString("uid").length() > 0) {
            JSONObject user = session(req);
            if (user == null) {
                return fail("-1", MSG_SESSION);
            }
            if (!user.getString("uid").equals(bill.getString("uid"))) {
                return fail("0", "订单不存在");
            }
        }
        if ("1".equals(bill.getString("state"))) {
            return fail("0", "订单已支付");
        }
        if (!"1".equals(req.optString("chnl"))) {
            return fail("0", "不支持的支付方式");
        }
        JSONObject pay = seed.getJSONObject("wxpay");
        JSONObject wx = new JSONObject();
        wx.put("appId", pay.getString("appId"));
        wx.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        wx.put("packageValue", "Sign=WXPay");
        wx.put("partnerId", pay.getString("partnerId"));
        wx.put("prepayId", "wx" + System.currentTimeMillis() + bill.getString("aid"));
        wx.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        wx.put("sign", md5("appid=" + wx.getString("appId") + "&noncestr=" + wx.getString("nonceStr")
                + "&package=" + wx.getString("packageValue") + "&partnerid=" + wx.getString("partnerId")
                + "&prepayid=" + wx.getString("prepayId") + "&timestamp=" + wx.getString("timeStamp")
                + "&amount=" + bill.getString("needPay")));
        JSONObject charge = new JSONObject();
        charge.put("channel", "wx");
        charge.put("credential", new JSONObject().put("wx", wx));
        return ok().put("result", new JSONObject().put("type", "pingpp").put("charge", charge));
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("state", "1").put("rspMsg", "");
    }

    private static JSONObject fail(String state, String rspMsg) throws JSONException {
        return new JSONObject().put("state", state).put("rspMsg", rspMsg);
    }

    // ---- files

    private void file(HttpExchange exchange, String path) throws IOException, JSONException {
        String page = null;
        if ("/srxweb/ad.json".equals(path)) {
            send(exchange, 200, "application/json; charset=utf-8", seed.getJSONObject("ad").toString());
            return;
        } else if ("/srxweb/version.json".equals(path)) {
            send(exchange, 200, "application/json; charset=utf-8", seed.getJSONObject("version").toString());
            return;
        } else if (path.matches("/srxweb/img/\\w+\\.png") && new File(DIR, path.substring(8)).isFile()) {
            byte[] bytes = read(new FileInputStream(new File(DIR, path.substring(8))));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            return;
        } else if (path.matches("/srxweb/page/\\w+\\.html")) {
            JSONObject item = seed.getJSONObject("pages").optJSONObject(name(path, "/srxweb/page/"));
            if (item != null) {
                page = html(item.getString("title"), item.getString("text"));
            }
        } else if (path.matches("/srxweb/page/tuijian/\\w+\\.html")) {
            JSONObject item = find(seed.getJSONArray("tuijian"), name(path, "/srxweb/page/tuijian/"));
            if (item != null) {
                page = html(item.getString("title"), item.getString("desc"));
            }
        } else if (path.matches("/srxweb/page/activity/\\w+\\.html")) {
            JSONObject item = find(seed.getJSONArray("activities"), name(path, "/srxweb/page/activity/"));
            if (item != null) {
                page = html(item.getString("title"), "地点：" + item.getString("place") + "</p><p>"
                        + item.getString("detail"));
            }
        }
        if (page == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not Found");
        } else {
            send(exchange, 200, "text/html; charset=utf-8", page);
        }
    }

    /** "/srxweb/page/privacy.html" with prefix "/srxweb/page/" gives "privacy". */
    private static String name(String path, String prefix) {
        return path.substring(prefix.length(), path.length() - ".html".length());
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head>\n<body><h3>" + title + "</h3><p>" + text + "</p></body></html>\n";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
