// Stand-in for the app's server (the api/* requests of the launchers, the account screens and the VIP
// screen), which does not exist here. A plain HTTP server on 127.0.0.1 at the port of the app's
// server_url setting (res/values/stubs_net.xml). The config and the three VIP prices come from the
// data file com/dalravik/converter/server/server-data.json (src/main/resources); accounts are kept in
// memory while it runs. Answers are the JSON that ApiModel, AdConfigModel and VipConfigModel read:
// code 200 for success, 1 for an account that exists already, 0 with a message for other refusals.
package com.dalravik.converter.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class AppServer {

    /** The port of server_url in res/values/stubs_net.xml: keep the two equal. */
    public static final int PORT = 18917;
    /**
     * System property holding the running server's stop action, so that a copy of this class in
     * another class loader (another Robolectric sandbox) can stop it before taking the port.
     */
    private static final String RUNNING = "dalravik.appserver.stop";

    private static AppServer instance;

    private final HttpServer http;
    private final JsonObject data;
    /** username → user as answered (without password) */
    private final Map<String, JsonObject> users = new HashMap<>();
    /** username → password as the app sends it (already encrypted by the app) */
    private final Map<String, String> passwords = new HashMap<>();

    private AppServer() throws IOException, InterruptedException {
        try (InputStream in = AppServer.class.getResourceAsStream("server-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = bind();
        http.createContext("/api/", this::handle);
        http.start();
    }

    /** Starts the server, or returns the one already running; a started server has no accounts yet. */
    public static synchronized AppServer start() {
        if (instance == null) {
            Object other = System.getProperties().get(RUNNING);
            if (other instanceof Runnable) ((Runnable) other).run();
            try {
                instance = new AppServer();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("app server cannot start on port " + PORT, e);
            }
            System.getProperties().put(RUNNING, (Runnable) AppServer::stop);
        }
        return instance;
    }

    /** Stops the server: requests then fail as with a server that is down. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance = null;
            System.getProperties().remove(RUNNING);
        }
    }

    /** Binds the port, waiting a while if another process still holds it. */
    private static HttpServer bind() throws IOException, InterruptedException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT);
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(address, 0);
            } catch (BindException e) {
                if (attempt >= 60) throw e;
                Thread.sleep(500);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange);
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonObject answer;
        synchronized (this) {
            answer = answer(path, form);
        }
        byte[] body = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Map<String, String> form) {
        String username = form.get("username");
        JsonObject user = username == null ? null : users.get(username);
        switch (path) {
            case "queryConfigByKey": {
                JsonObject config = data.getAsJsonObject("configs").getAsJsonObject(String.valueOf(form.get("key")));
                if (config == null) return result(0, "配置不存在", null);
                JsonObject answer = result(200, "success", config.get("obj"));
                answer.add("closeAd", config.get("closeAd"));
                answer.add("vacation", config.get("vacation"));
                return answer;
            }
            case "queryVipPriceByKey":
                return result(200, "success", data.getAsJsonArray("vipPrices"));
            case "doRegister": {
                if (username == null || username.isEmpty()) return result(0, "账号不能为空", null);
                if (user != null) return result(1, "账号已存在", null);
                user = new JsonObject();
                user.addProperty("appid", form.get("appid"));
                user.addProperty("username", username);
                user.addProperty("loginType", form.get("loginType"));
                user.addProperty("nickName", form.containsKey("nickName") ? form.get("nickName") : username);
                user.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                user.addProperty("isVip", 0);
                users.put(username, user);
                passwords.put(username, form.get("pwd"));
                return result(200, "注册成功", user);
            }
            case "dologin":
                if (user == null) return result(0, "账号不存在", null);
                if (!passwords.get(username).equals(form.get("pwd"))) return result(0, "密码错误", null);
                return result(200, "登录成功", user);
            case "updatePsw":
                if (user == null) return result(0, "账号不存在", null);
                if (!passwords.get(username).equals(form.get("oldPsw"))) return result(0, "原密码错误", null);
                passwords.put(username, form.get("newPsw"));
                return result(200, "密码修改成功", user);
            case "delAccount":
                if (user == null || !passwords.get(username).equals(form.get("password"))) {
                    return result(0, "账号或密码错误", null);
                }
                users.remove(username);
                passwords.remove(username);
                return result(200, "注销成功", null);
            case "updateVip":
                if (user == null || !passwords.get(username).equals(form.get("psw"))) {
                    return result(0, "账号或密码错误", null);
                }
                user.addProperty("isVip", 1);
                user.addProperty("vipType", form.get("vipType"));
                user.addProperty("orderNo", form.get("orderNo"));
                return result(200, "会员开通成功", user);
            default:
                return null;
        }
    }

    private static JsonObject result(int code, String msg, JsonElement obj) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        if (obj != null) result.add("obj", obj.deepCopy());
        return result;
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
