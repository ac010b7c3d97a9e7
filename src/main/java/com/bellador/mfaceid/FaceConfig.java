/*
 * Constants for signing and requests; EFFECTIVE_DURATION, 30 * 60 = 1800, is the duration handed
 * to getMultipleSign.
 */
package com.bellador.mfaceid;

/**
 * 配置信息
 */
public class FaceConfig {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String BUCKET_NAME="test";



    public static final String SECRET_ID = "YOUR_SECRET_ID";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    public static final int EFFECTIVE_DURATION = 30 * 60;
}
