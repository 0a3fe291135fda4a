/*
 * Turns a NetAccess callback into a yes or no, passing the text of any failure to T.showMessage.
 */
package com.talvonex.hry.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.talvonex.hry.utils.T;

/**
 * The backend answers {"success":"1","msg":...,"data":...}; any other success value is a failure
 * whose msg is shown.
 */
public class NetResult {

    public static boolean isSuccess(Context context, boolean isSuccess, String result, VolleyError error) {
        if (!isSuccess || error != null || result == null) {
            T.showMessage(context, "网络请求失败");
            return false;
        }
        JSONObject object = JSON.parseObject(result);
        // A missing success field gives null and counts as a failure; for example,
        // {"success":"0","msg":"x"} passes "x" on and returns false.
        if (!"1".equals(object.getString("success"))) {
            T.showMessage(context, object.getString("msg"));
            return false;
        }
        return true;
    }
}
