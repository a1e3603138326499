package com.weldeno.moduel.h5;

import com.weldeno.callback.ResultCallback;

class WebCallback implements ResultCallback<String> {

    final BaseWebBridge owner;

    WebCallback(BaseWebBridge bridge) {
        owner = bridge;
    }

    @Override
    public void onFailure(int errorCode, String errorInfo) {
        String errJson = owner.getErrorJson(errorInfo);
        owner.sendResult(errJson);
    }

    @Override
    public void onSuccess(String result) {
        owner.sendResult(result);
    }
}
