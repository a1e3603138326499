/*
 * Asks the server whether the account's identity is verified, using a signed request that carries
 * session parameters, and stores the flag locally when the answer is "1". The caller is told only
 * success or failure and never receives the data.
 */
package com.weldeno.moduel.auth;

import com.weldeno.storage.ConfigManager;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestBuilder;
import com.weldeno.callback.ResultCallback;

import java.util.Map;

public class IdentityVerifier {

    public static void queryIdentity(final ResultCallback<String> callback) {
        RequestBuilder request = new RequestBuilder();
        request.setPath("account/identityInfo");
        request.addSessionParams();
        request.enableSign();
        HttpClient.post(request, new ResultCallback<Map<String, String>>() {

            @Override
            public void onSuccess(Map<String, String> data) {
                // A null map counts as failure with code 0 and an empty message; any non-null map
                // counts as success, whether or not auth_identity is "1".
                if (data != null) {
                    String authIdentity = data.get("auth_identity");
                    // Only a "1" is stored; any other value leaves the stored flag as it was.
                    if ("1".equals(authIdentity)) {
                        ConfigManager.getInstance().setAuthIdentity("1");
                    }
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(0, "");
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }
}
