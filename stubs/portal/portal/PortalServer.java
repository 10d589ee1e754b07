/*
 * Stand-in for the school portal server, which can't be had: a small working replacement on
 * 127.0.0.1 over the JDK's HTTP server, its API worked out from the app's callers (RequestFactory,
 * the helpers in protocolImpl, the fragments). Accounts, tab folders and the version answer come
 * from portal.json beside it; tokens, renames, passwords and uploads live for the run.
 * Run alone: main takes the port.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
    public static final String API = "/mobile/api/mo";
    private static final String H5 = "/h5/";
    private static final String FILES = "/files/";
    private static final String UPLOAD_HEAD = "/upload/head";
    private static final String UPLOAD_FILE = "/upload/file";
    private static final String JSON = "application/json;charset=UTF-8";
    private static final String HTML = "text/html;charset=UTF-8";

    private final HttpServer mServer;
    private final String mBase;
    private final JSONObject mData;
    private final Map<String, JSONObject> mTokens = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger mFileCount = new AtomicInteger();

    public PortalServer(int port) throws IOException, JSONException {
        try (InputStream in = PortalServer.class.getResourceAsStream("portal.json")) {
            mData = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext(API + "/", this::api);
        mServer.createContext(UPLOAD_HEAD, ex -> upload(ex, "new_avatar"));
        mServer.createContext(UPLOAD_FILE, ex -> upload(ex, "file_path"));
        mServer.createContext(FILES, this::file);
        mServer.createContext(H5, this::page);
        mServer.start();
    }

    public static void main(String[] args) throws Exception {
        PortalServer portal = new PortalServer(Integer.parseInt(args[0]));
        System.out.println("portal at " + portal.apiUrl());
    }

    /** The address the app's dragonfly.server setting takes. */
    public String apiUrl() {
        return mBase + API;
    }

    /** The portal's live data: accounts, tabs and the version answer. */
    public JSONObject data() {
        return mData;
    }

    private synchronized void api(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring(API.length() + 1);
        JSONObject out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            JSONObject in = new JSONObject(body.length == 0 ? "{}"
                    : new String(body, StandardCharsets.UTF_8));
            switch (call) {
                case "LOGIN": out = login(in); break;
                case "USERINFO": out = userInfo(in); break;
                case "CHECK_VER": out = version(); break;
                case "CHG_USERINFO": out = changeUserInfo(in); break;
                case "CHG_PWD": out = changePassword(in); break;
                default:
                    send(ex, 404, HTML, "no such call");
                    return;
            }
        } catch (JSONException e) {
            send(ex, 400, HTML, "bad request");
            return;
        }
        send(ex, 200, JSON, out.toString());
    }

    private JSONObject login(JSONObject in) throws JSONException {
        JSONObject account = account(in.optString("user_name"));
        if (account == null || !account.getString("pwd").equals(in.optString("pwd"))) {
            return refuse("用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, account);
        return new JSONObject().put("status", 1).put("token", token)
                .put("func_base_url", mBase + H5).put("upload_base_url", mBase)
                .put("upload_file_url", UPLOAD_FILE).put("upload_head_url", UPLOAD_HEAD)
                .put("funcs", mData.getJSONArray("tabs"));
    }

    private JSONObject userInfo(JSONObject in) throws JSONException {
        JSONObject account = mTokens.get(in.optString("token"));
        if (account == null) {
            return refuse("登录已过期");
        }
        JSONObject out = new JSONObject().put("status", 1);
        for (String key : new String[] {"display_name", "phone_num", "title", "school_name",
                "class_name", "avatar"}) {
            out.put(key, account.getString(key));
        }
        return out;
    }

    private JSONObject version() throws JSONException {
        JSONObject version = mData.getJSONObject("version");
        return new JSONObject().put("version", version.getString("version"))
                .put("url", mBase + version.getString("url"));
    }

    private JSONObject changeUserInfo(JSONObject in) throws JSONException {
        JSONObject account = mTokens.get(in.optString("token"));
        if (account == null) {
            return refuse("登录已过期");
        }
        if (in.has("new_user_name")) {
            String name = in.getString("new_user_name");
            JSONObject other = account(name);
            if (name.isEmpty() || (other != null && other != account)) {
                return refuse("用户名不可用");
            }
            account.put("user_name", name);
            return new JSONObject().put("status", 1).put("new_user_name", name);
        }
        if (in.has("new_avatar")) {
            account.put("avatar", in.getString("new_avatar"));
            return new JSONObject().put("status", 1);
        }
        return refuse("没有要修改的内容");
    }

    private JSONObject changePassword(JSONObject in) throws JSONException {
        JSONObject account = mTokens.get(in.optString("token"));
        if (account == null) {
            return refuse("登录已过期");
        }
        if (!account.getString("pwd").equals(in.optString("cur_pwd"))) {
            return refuse("当前密码错误");
        }
        String newPwd = in.optString("new_pwd");
        if (newPwd.isEmpty() || !newPwd.equals(in.optString("new_pwd1"))) {
            return refuse("两次输入的新密码不一致");
        }
        account.put("pwd", newPwd);
        return new JSONObject().put("status", 1);
    }

    /** Multipart upload of the part named "avatar"; answers the stored path under key. */
    private synchronized void upload(HttpExchange ex, String key) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            JSONObject out;
            if (mTokens.get(query(ex).get("token")) == null) {
                out = refuse("登录已过期");
            } else {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
                // ISO-8859-1 keeps one char per byte, so indices in the text are indices in body.
                String text = new String(body, StandardCharsets.ISO_8859_1);
                String path = null;
                for (int start = text.indexOf(boundary); start >= 0 && path == null; ) {
                    int headerEnd = text.indexOf("\r\n\r\n", start);
                    int next = headerEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headerEnd);
                    if (next < 0) {
                        break;
                    }
                    String headers = text.substring(start, headerEnd);
                    if (headers.contains("name=\"avatar\"")) {
                        int at = headers.indexOf("filename=\"");
                        String name = at < 0 ? "upload"
                                : headers.substring(at + 10, headers.indexOf('"', at + 10));
                        path = FILES + mFileCount.incrementAndGet() + "-"
                                + name.replaceAll("[^A-Za-z0-9._-]", "_");
                        mFiles.put(path, Arrays.copyOfRange(body, headerEnd + 4, next));
                    }
                    start = next + 2;
                }
                out = path == null ? refuse("没有收到文件")
                        : new JSONObject().put("status", 1).put(key, path);
            }
            send(ex, 200, JSON, out.toString());
        } catch (JSONException e) {
            send(ex, 400, HTML, "bad request");
        }
    }

    /** The stored bytes of one upload, as the app fetches them back. */
    public byte[] storedFile(String path) {
        return mFiles.get(path);
    }

    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] bytes = mFiles.get(path);
        if (bytes == null) {
            send(ex, 404, HTML, "not found");
        } else {
            send(ex, 200, path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".jpg")
                    ? "image/jpeg" : "application/octet-stream", bytes);
        }
    }

    /** A tab page, or one of its detail pages, for the folder the path names. */
    private void page(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(H5.length()).split("/");
        String token = query(ex).get("token");
        JSONObject account = token == null ? null : mTokens.get(token);
        try {
            JSONArray tabs = mData.getJSONArray("tabs");
            JSONObject tab = null;
            for (int i = 0; i < tabs.length(); i++) {
                if (tabs.getJSONObject(i).getString("url").equals(path[0])) {
                    tab = tabs.getJSONObject(i);
                }
            }
            if (tab == null) {
                send(ex, 404, HTML, "not found");
            } else if (account == null) {
                send(ex, 403, HTML, "<html><body>登录已过期，请重新登录</body></html>");
            } else {
                String name = tab.getString("name");
                String home = mBase + H5 + tabs.getJSONObject(0).getString("url") + "?token=" + token;
                String item = path.length > 1 ? name + " " + path[1] : name;
                send(ex, 200, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + item + "</title><script>function calljs(s){var r=JSON.parse(s);"
                        + "document.getElementById('answer').textContent="
                        + "r.result=='1'?'已提交：'+r.file_path:'提交失败';}</script></head><body>"
                        + "<h1>" + item + "</h1><p>" + account.getString("display_name") + "，有 "
                        + tab.getInt("notify") + " 条新内容。</p><ul>"
                        + "<li><a href=\"" + mBase + H5 + path[0] + "/1?token=" + token + "\">"
                        + name + " 1</a></li>"
                        + "<li><a href=\"" + mBase + FILES + path[0] + ".pdf\">" + name + ".pdf</a></li>"
                        + "<li><a href=\"js-call://gallery?id=1&amp;type=photo&amp;cbOptions=answer\">"
                        + "拍照作答</a></li>"
                        + "<li><a href=\"js-call://gallery?id=1&amp;type=voice&amp;cbOptions=answer\">"
                        + "语音作答</a></li>"
                        + "<li><a href=\"" + home + "\">返回作业</a></li>"
                        + "</ul><p id=\"answer\"></p></body></html>");
            }
        } catch (JSONException e) {
            send(ex, 500, HTML, "bad data");
        }
    }

    private JSONObject account(String userName) throws JSONException {
        JSONArray accounts = mData.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("user_name").equals(userName)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("status", 0).put("msg", msg);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> result = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return result;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
