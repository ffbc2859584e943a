package com.drasato.xdfpaysdk;

/**
 * Configuration of the pay module, set by the hosting page before a payment starts, and the
 * result codes of its requests. The pay-info request is a POST to BASEURL + getPayInfo; its JSON
 * reply {State, Data, Error} is a success when State equals ResponseStatus.S_CODE_SUCCESS.code.
 */
public class Contants {
    /** Base address of the pay-info service. */
    public static String BASEURL = "";
    /** Action appended to BASEURL, e.g. "GetToken". */
    public static String getPayInfo = "";
    public static String accessToken;
    public static String appId;
    /** Which app hosts the module; "zsxdf" takes the whole Data as the pay token. */
    public static String appWho = "";
    /** WeChat app id taken from the last WeChat pay info. */
    public static String APP_ID;

    /** Parts of the request digest value handed to HttpRequestFactory. */
    public static String ENC_UN = "xdfpay";
    public static String ENC_PW = "sdk";
    public static String ENC_KEY = "1.2.1";

    public static void initUrlConfigable(String baseUrl, String action) {
        BASEURL = baseUrl;
        getPayInfo = action;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static void setAppWho(String who) {
        appWho = who;
    }

    public enum ResponseStatus {
        S_CODE_SUCCESS("1"),
        STATUSCODE_SOCKET_TIME_OUT("-1"),
        STATUSCODE_NON_NORMAL_ERROR("-2"),
        STATUSCODE_UNKNOWN_ERROR("-3"),
        STATUSCODE_IO_EXC_ERROR("-4"),
        STATUSCODE_NO_DATA("-5"),
        STATUSCODE_LOCAL_PARSE_JSON_ERROR("-6");

        public final String code;

        ResponseStatus(String code) {
            this.code = code;
        }
    }
}
