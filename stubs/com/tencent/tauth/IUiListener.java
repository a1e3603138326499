/* Stand-in for QQ sign-in (see Tencent): the listener of an authorization. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
