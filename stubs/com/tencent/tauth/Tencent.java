/*
 * Stand-in for QQ sign-in (Tencent's open SDK; a sign-in service, not rebuilt): only the members
 * this project calls. login() asks the QQ app for authorization with startActivityForResult;
 * onActivityResultData turns the result Intent that comes back into the listener's answer: the
 * openid and access_token extras of an OK result complete, a cancelled result cancels, anything
 * else is an error. No account is made up here.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The request code of the login authorization. */
    public static final int REQUEST_LOGIN = 11101;
    /** The action the QQ app answers for authorization. */
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
        }
        return 0;
    }

    public void logout(Context context) {
    }

    /** Returns false for results of other requests, which it leaves alone. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String openId = data == null ? null : data.getStringExtra("openid");
        String accessToken = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK || openId == null || accessToken == null) {
            listener.onError(new UiError(resultCode, "authorization failed", null));
            return true;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("openid", openId);
            response.put("access_token", accessToken);
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return true;
    }
}
