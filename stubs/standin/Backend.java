// Stand-in for the app's own backend (ApiConstant's endpoints): accounts, SMS codes, tokens, verification state, entities, organisations.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class Backend {

    private static final String RELOGIN = "登录已失效，请重新登录";
    private static final String APK_NAME = "Auth.apk";
    // 路径 -> 方法
    private static final Map<String, String> METHODS = new HashMap<String, String>();

    static {
        METHODS.put("/verificationCode", "POST");
        METHODS.put("/register", "POST");
        METHODS.put("/login", "PUT");
        METHODS.put("/pwd/reset", "PUT");
        METHODS.put("/info", "GET");
        METHODS.put("/version", "GET");
        METHODS.put("/person/info", "POST");
        METHODS.put("/piv-entity-list", "POST");
        METHODS.put("/piv-upload-video", "POST");
        METHODS.put("/cpiv-org-list", "POST");
        METHODS.put("/cpiv-upload-video", "POST");
        METHODS.put("/download/" + APK_NAME, "GET");
    }

    private final StandIns owner;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    // 手机号 -> 未使用的验证码
    private final Map<String, String> codes = new HashMap<String, String>();
    // token -> 手机号
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final JsonArray entities;
    private final JsonArray orgs;
    private final JsonArray versions;

    Backend(StandIns owner, File dataDir) throws IOException {
        this.owner = owner;
        // 每个服务对象各读一份，测试之间互不影响
        entities = load(new File(dataDir, "entities.json")).getAsJsonArray();
        orgs = load(new File(dataDir, "orgs.json")).getAsJsonArray();
        versions = load(new File(dataDir, "version.json")).getAsJsonArray();
    }

    String lastCode(String phone) {
        return codes.get(phone);
    }

    void publishVersion(int code, int forcedUpdate, String name, String describe) {
        JsonObject v = new JsonObject();
        v.addProperty("code", code);
        v.addProperty("forcedUpdate", forcedUpdate);
        v.addProperty("name", name);
        v.addProperty("describe", describe);
        versions.add(v);
    }

    boolean serves(String path) {
        return METHODS.containsKey(path);
    }

    StandIns.Reply handle(String method, String path, String query, Headers headers, byte[] body) {
        String need = METHODS.get(path);
        if (need == null) {
            return new StandIns.Reply(404, null, new byte[0]);
        }
        if (!need.equals(method)) {
            return new StandIns.Reply(405, null, new byte[0]);
        }
        if ("/info".equals(path)) {
            return info(query(query, "token"));
        }
        if ("/version".equals(path)) {
            return version();
        }
        if (path.startsWith("/download/")) {
            return download();
        }
        String type = headers.getFirst("Content-Type");
        if ("/person/info".equals(path) && type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Multipart form = Multipart.parse(type, body);
            return form == null ? fail("请求数据格式错误") : personForm(form);
        }
        JsonObject req = parse(new String(body, StandIns.UTF8));
        if (req == null) {
            return fail("请求数据格式错误");
        }
        if ("/verificationCode".equals(path)) {
            return sendCode(str(req, "mobile_phone"), str(req, "type"));
        } else if ("/register".equals(path)) {
            return register(str(req, "mobile_phone"), str(req, "password"), str(req, "code"));
        } else if ("/login".equals(path)) {
            return login(str(req, "mobile_phone"), str(req, "password"));
        } else if ("/pwd/reset".equals(path)) {
            return resetPassword(str(req, "mobile_phone"), str(req, "password"), str(req, "code"));
        } else if ("/person/info".equals(path)) {
            return personInfo(req);
        } else if ("/piv-entity-list".equals(path)) {
            // 列表接口失败时 data 也是数组，应用按列表解析
            return tokens.containsKey(str(req, "token")) ? ok(entities) : envelope(0, RELOGIN, new JsonArray());
        } else if ("/cpiv-org-list".equals(path)) {
            return tokens.containsKey(str(req, "token")) ? ok(orgs) : envelope(0, RELOGIN, new JsonArray());
        } else if ("/piv-upload-video".equals(path)) {
            return pivUpload(req);
        }
        return cpivUpload(req);
    }

    private StandIns.Reply sendCode(String phone, String type) {
        if (!phone.matches("1\\d{10}")) {
            return fail("手机号格式不正确");
        }
        // type 1 注册，type 2 找回密码
        if ("1".equals(type)) {
            if (accounts.containsKey(phone)) {
                return fail("该手机号已注册");
            }
        } else if ("2".equals(type)) {
            if (!accounts.containsKey(phone)) {
                return fail("该手机号未注册");
            }
        } else {
            return fail("验证码类型错误");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        // 短信替身：验证码打印到控制台
        System.out.println("[SMS] " + phone + " code " + code);
        return ok(new JsonObject());
    }

    private StandIns.Reply register(String phone, String password, String code) {
        if (accounts.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        if (password.isEmpty()) {
            return fail("密码不能为空");
        }
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return fail("验证码错误");
        }
        codes.remove(phone);
        accounts.put(phone, new Account(password));
        return ok(new JsonObject());
    }

    private StandIns.Reply login(String phone, String password) {
        Account account = accounts.get(phone);
        if (account == null) {
            return fail("该手机号未注册");
        }
        if (!account.password.equals(password)) {
            return fail("密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return ok(data);
    }

    private StandIns.Reply resetPassword(String phone, String password, String code) {
        Account account = accounts.get(phone);
        if (account == null) {
            return fail("该手机号未注册");
        }
        if (password.isEmpty()) {
            return fail("密码不能为空");
        }
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return fail("验证码错误");
        }
        codes.remove(phone);
        account.password = password;
        return ok(new JsonObject());
    }

    private StandIns.Reply info(String token) {
        Account account = account(token);
        if (account == null) {
            return fail(RELOGIN);
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_auth", account.isAuth);
        data.addProperty("real_name", account.realName);
        data.addProperty("id_card", account.idCard);
        return ok(data);
    }

    private StandIns.Reply version() {
        JsonObject newest = null;
        for (JsonElement e : versions) {
            if (newest == null || e.getAsJsonObject().get("code").getAsInt() > newest.get("code").getAsInt()) {
                newest = e.getAsJsonObject();
            }
        }
        if (newest == null) {
            return fail("暂无版本信息");
        }
        JsonObject data = newest.deepCopy();
        data.addProperty("url", owner.getBaseUrl() + "/download/" + APK_NAME);
        return ok(data);
    }

    /** The "package" behind the version url: a small file that is not an installable APK. */
    private StandIns.Reply download() {
        String text = "Auth stand-in download; not an installable package\n";
        return new StandIns.Reply(200, "application/vnd.android.package-archive", text.getBytes(StandIns.UTF8));
    }

    /** JSON path: card photos and video were uploaded to OSS first, their keys come as path1..3. */
    private StandIns.Reply personInfo(JsonObject req) {
        Account account = account(str(req, "token"));
        if (account == null) {
            return fail(RELOGIN);
        }
        String[] paths = {"path1", "path2", "path3"};
        String[] names = {"身份证正面照片", "身份证背面照片", "认证视频"};
        for (int i = 0; i < paths.length; i++) {
            if (!owner.hasObject(str(req, paths[i]))) {
                return fail(names[i] + "未上传");
            }
        }
        String auth = str(req, "auth");
        if (!"1".equals(auth) && !"3".equals(auth)) {
            return fail("认证状态错误");
        }
        return setIdentity(account, parse(str(req, "info1")), auth);
    }

    /** Multipart path of FileUploadUtils: the files come in the form itself. */
    private StandIns.Reply personForm(Multipart form) {
        Account account = account(form.value("token"));
        if (account == null) {
            return fail(RELOGIN);
        }
        if (!form.hasFile("file1") || !form.hasFile("file2")) {
            return fail("身份证照片未上传");
        }
        if ("2".equals(form.value("type")) && !form.hasFile("vedio")) {
            return fail("认证视频未上传");
        }
        // 带有通过的活体结果时为已认证，否则为认证中
        JsonObject live = parse(form.value("info3"));
        boolean passed = live != null && "0".equals(str(live, "liveStatus")) && "0".equals(str(live, "compareStatus"));
        return setIdentity(account, parse(form.value("info1")), passed ? "1" : "3");
    }

    private StandIns.Reply setIdentity(Account account, JsonObject front, String auth) {
        if (front == null || str(front, "name").isEmpty() || str(front, "id").isEmpty()) {
            return fail("身份证信息不完整");
        }
        account.isAuth = auth;
        account.realName = str(front, "name");
        account.idCard = str(front, "id");
        return ok(new JsonObject());
    }

    private StandIns.Reply pivUpload(JsonObject req) {
        if (!tokens.containsKey(str(req, "token"))) {
            return fail(RELOGIN);
        }
        JsonObject entity = null;
        for (JsonElement e : entities) {
            if (str(e.getAsJsonObject(), "entityId").equals(str(req, "entityId"))) {
                entity = e.getAsJsonObject();
            }
        }
        if (entity == null) {
            return fail("认证主体不存在");
        }
        if (!owner.hasObject(str(req, "videoPath"))) {
            return fail("认证视频未上传");
        }
        if (!owner.hasObject(str(req, "signPath"))) {
            return fail("签名未上传");
        }
        entity.addProperty("status", "pass");
        entity.addProperty("statusShow", "已通过");
        return ok(new JsonObject());
    }

    private StandIns.Reply cpivUpload(JsonObject req) {
        if (!tokens.containsKey(str(req, "token"))) {
            return fail(RELOGIN);
        }
        if (!hasOrg(orgs, str(req, "orgCode"))) {
            return fail("机构不存在");
        }
        if (!owner.hasObject(str(req, "videoPath"))) {
            return fail("认证视频未上传");
        }
        return ok(new JsonObject());
    }

    /** Looks for the code at any level of the organisation tree. */
    private static boolean hasOrg(JsonArray list, String code) {
        for (JsonElement e : list) {
            JsonObject org = e.getAsJsonObject();
            if (str(org, "code").equals(code)) {
                return true;
            }
            if (org.has("orgList") && org.get("orgList").isJsonArray() && hasOrg(org.getAsJsonArray("orgList"), code)) {
                return true;
            }
        }
        return false;
    }

    private Account account(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null ? null : accounts.get(phone);
    }

    private static StandIns.Reply ok(JsonElement data) {
        return envelope(1, "成功", data);
    }

    private static StandIns.Reply fail(String msg) {
        return envelope(0, msg, new JsonObject());
    }

    private static StandIns.Reply envelope(int status, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", data);
        return StandIns.Reply.json(o);
    }

    /** The object in this text, or null if it is not a JSON object. */
    private static JsonObject parse(String text) {
        try {
            JsonElement e = text == null ? null : new JsonParser().parse(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        try {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && name.equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private static JsonElement load(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new JsonParser().parse(new String(StandIns.readAll(in), StandIns.UTF8));
        } finally {
            in.close();
        }
    }

    private static class Account {
        String password;
        // "0" 未认证，"1" 已认证，"3" 认证中
        String isAuth = "0";
        String realName = "";
        String idCard = "";

        Account(String password) {
            this.password = password;
        }
    }
}
