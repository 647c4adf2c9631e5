package com.pelmetor.app.dgw.tools;

import com.pelmetor.app.dgw.MyApp;

import java.util.HashMap;
import java.util.Map;

public class Constant {

    /**
     * A new request parameter map, holding the logged-in user's id as "uid" when there is one.
     */
    public static Map<String, String> makeParam() {
        Map<String, String> param = new HashMap<>();
        if (MyApp.getInstance().isLogin())
            param.put("uid", MyApp.getInstance().getAccount().getId());
        return param;
    }
}
