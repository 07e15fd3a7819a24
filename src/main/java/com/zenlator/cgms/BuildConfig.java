package com.zenlator.cgms;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zenlator.cgms";
    public static final String BUILD_TYPE = "pre";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 113;
    public static final String VERSION_NAME = "1.0.12";
    public static final String BASE_URL = "https://backend.example/backend/aidex/";
    public static final String UPDATE_URL = "https://backend.example/backend/vcs/version/getAppConfig?project=aidex&appId=cn&os=android";
    public static final String UPLOAD_LOG = "https://backend.example/backend/vcs/log/uploadLog/";
}
