package com.bellador.authentication;

import com.bellador.authentication.manager.SaveManager;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.StandIns;

/**
 * Tests' access to the stand-ins of stubs/: one server per sandbox, started before the app's
 * ApiConstant loads, with the settings that point the app at it. Call get() first in a test.
 */
public final class StandInServer {
    private static StandIns server;

    public static synchronized StandIns get() {
        if (server == null) {
            try {
                server = new StandIns();
                server.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // every sandbox (e.g. another GraphicsMode) has its own server; the settings are JVM-wide, so point them at it each time
        System.setProperty("api.base.url", server.getBaseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    private static JSONObject send(String method, String path, String json) throws Exception {
        okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(get().getBaseUrl() + path)
                .method(method, RequestBody.create(MediaType.parse("application/json"), json)).build()).execute();
        return new JSONObject(response.body().string());
    }

    /** A registered account, logged in as the app does it: phone and token saved. Returns the token. */
    public static String login(String phone, String password) throws Exception {
        send("POST", "/verificationCode", "{\"mobile_phone\":\"" + phone + "\",\"type\":\"1\"}");
        send("POST", "/register", "{\"mobile_phone\":\"" + phone + "\",\"password\":\"" + password
                + "\",\"code\":\"" + get().lastCode(phone) + "\"}");
        String token = send("PUT", "/login", "{\"mobile_phone\":\"" + phone + "\",\"password\":\"" + password + "\"}")
                .getJSONObject("data").getString("token");
        SaveManager.saveUserTel(phone);
        SaveManager.saveUserToken(token);
        return token;
    }
}
