package com.wellarex.job;

import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.bean.UserBean;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.web.HttpService;

import org.json.JSONObject;

import stubs.host.Phone;

/**
 * Test shortcut for tests where being logged in is only a precondition: the server makes the user by
 * SMS login, and the record it answers is saved the way the app saves it.
 */
final class LoggedIn {

    static void as(String phone) throws Exception {
        HttpService.requestValid(UrlBean.getRegGetCode(), "POST", new JSONObject().put("phone", phone));
        JSONObject check = new JSONObject().put("phone", phone).put("code", Phone.server().code(phone));
        JSONObject ret = new JSONObject(HttpService.requestValid(UrlBean.getRegCheckCode(), "POST", check).getString("ret"));
        UserBiz.saveUserInfo(new UserBean(ret.getJSONObject("result").getJSONObject("userinfo")));
    }
}
