// Stand-in for the number-auth SDK's token result, which is not served by the registry. fromJson
// reads "code" and "token" from the JSON text the stand-in PhoneNumberAuthHelper reports ("" when
// a key is absent).
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {

    private String code;
    private String token;

    public static TokenRet fromJson(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        TokenRet ret = new TokenRet();
        ret.code = jo.optString("code");
        ret.token = jo.optString("token");
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
