/*
 * Shared helpers for two-decimal formatting of amount strings, for saving and reading the login
 * (username, password, token) in the private preferences file "UserInfo", and for a route query.
 * The route query posts the start and end points, refills a list the caller owns and refreshes
 * that list's adapter. sendSharedPreferences writes the same keys that getUserInfo reads, so the
 * two must change together. The route call is asynchronous: the list and the adapter change only
 * when the xUtils callback runs.
 */
package dorbedor.myapplication.services;

import dorbedor.myapplication.Bean.Route;
import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.Countes.URLS;
import dorbedor.myapplication.adapter.RouteListAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 公共请求和工具：金额格式、登录信息(SharedPreferences "UserInfo")、线路查询
 */
public class RequestMesh {

    /**
     * 金额、积分保留两位小数
     */
    public String getDoubles(String number) {
        // null or "" gives "0.00"; any other text that is not a number, including spaces only,
        // makes BigDecimal throw NumberFormatException.
        if (TextUtils.isEmpty(number)) {
            return "0.00";
        }
        // Rounds HALF_UP to two places, e.g. "12.345" becomes "12.35", "12.344" becomes "12.34"
        // and "88" becomes "88.00".
        return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 保存登录信息
     */
    public void sendSharedPreferences(Context context, UserInfo userInfo) {
        SharedPreferences preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // The token goes under "Token" with a capital T; commit writes synchronously, so a
        // getUserInfo call right after sees the new values.
        preferences.edit()
                .putString("username", userInfo.username)
                .putString("password", userInfo.password)
                .putString("Token", userInfo.token)
                .commit();
    }

    /**
     * 读取登录信息，未登录时 token 为空串
     */
    public UserInfo getUserInfo(Context context) {
        // Missing keys default to "", so a logged-out user yields empty strings rather than nulls,
        // and callers can send the token without a null check.
        SharedPreferences preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        UserInfo userInfo = new UserInfo();
        userInfo.username = preferences.getString("username", "");
        userInfo.password = preferences.getString("password", "");
        userInfo.token = preferences.getString("Token", "");
        return userInfo;
    }

    /**
     * 查询两地之间的线路，填入 routes 并刷新列表
     */
    public void getRouteList(final RouteListAdapter adapter, String start, String end, final List<Route> routes) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("Base", start);
        params.addBodyParameter("Destination", end);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, URLS.POST + URLS.WAYLINE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                JsonObject answer = gson.fromJson(responseInfo.result, JsonObject.class);
                // The list is cleared before the status check, so a refused answer or one without
                // info leaves it empty, and the adapter is refreshed in either case.
                routes.clear();
                if ("succeed".equals(answer.get("status").getAsString()) && answer.has("info")) {
                    JsonArray info = answer.getAsJsonArray("info");
                    for (int i = 0; i < info.size(); i++) {
                        // Each JSON entry is mapped to a Route by Gson, matching field names.
                        routes.add(gson.fromJson(info.get(i), Route.class));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the list and the adapter stay as they were.
                Log.e("onFailure", msg);
            }
        });
    }
}
