// Stand-in for the Tencent face-id SDK's CredentialProvider (not served): HMAC-SHA1 multi-use request signature.
package com.tencent.faceid.auth;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CredentialProvider {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String appId;
    private final String secretId;
    private final String secretKey;

    public CredentialProvider(String appId, String secretId, String secretKey) {
        this.appId = appId;
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    /**
     * 多次有效签名：Base64(HmacSHA1(secretKey, 原文) + 原文)，durationSec 秒后过期
     */
    public String getMultipleSign(String bucket, long durationSec) {
        long now = System.currentTimeMillis() / 1000;
        int random = new Random().nextInt(Integer.MAX_VALUE);
        String original = "a=" + appId + "&b=" + bucket + "&k=" + secretId + "&e=" + (now + durationSec)
                + "&t=" + now + "&r=" + random + "&f=";
        byte[] text = original.getBytes(UTF8);
        byte[] hmac;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(UTF8), "HmacSHA1"));
            hmac = mac.doFinal(text);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        byte[] sign = new byte[hmac.length + text.length];
        System.arraycopy(hmac, 0, sign, 0, hmac.length);
        System.arraycopy(text, 0, sign, hmac.length, text.length);
        return Base64.encodeToString(sign, Base64.NO_WRAP);
    }
}
