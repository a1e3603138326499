/*
 * Decides whether a real-name check runs and what follows it, based on an auth mode string from
 * ConfigManager. When checks are disabled or the mode is empty or "0", the passed action runs at
 * once. Modes "1" and "3" show the auto-redirect dialog, and modes "2" and "4" show the button
 * dialog. The outcome comes back through onAuthResult, which answers the single pending listener
 * held in a static field and then clears it. After a check, showAuthTip may follow with a
 * phone-binding check and the activity popup.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.storage.ConfigManager;
import com.weldeno.util.DeviceUtils;
import com.weldeno.moduel.activity.ActivityHelper;
import com.weldeno.moduel.dialog.PhoneBoundTask;
import com.weldeno.callback.ResultCallback;

public class RealNameGate {

    /**
     * Holds at most one pending listener: each showAuthDialog replaces any earlier one, and
     * onAuthResult clears it after one use, so a second result is dropped.
     */
    private static ResultCallback<String> callback;

    /**
     * 实名制认证，默认会弹提示
     *
     * @param onPassed
     *            认证通过
     *
     * @param source
     *            认证来源
     */
    public static void checkRealName(final Activity activity, final Runnable onPassed, final int source) {
        String authMode = ConfigManager.getInstance().getPrimaryAuthMode();
        checkRealNameImpl(activity, onPassed, null, source, authMode, true);
    }

    /**
     * 实名制认证
     *
     * @param onPassed
     *            认证通过
     * @param onFailed
     *            认证失败
     * @param source
     *            认证来源
     */
    public static void checkRealNameWithFallback(final Activity activity, final Runnable onPassed,
            final Runnable onFailed, final int source) {
        String authMode = ConfigManager.getInstance().getPrimaryAuthMode();
        checkRealNameImpl(activity, onPassed, onFailed, source, authMode, true);
    }

    /**
     * 使用默认认证模式，不需要弹提示框
     */
    public static void checkRealNameDefault(final Activity activity, final Runnable onPassed) {
        String authMode = ConfigManager.getInstance().getDefaultAuthMode();
        // Uses the default mode instead of the primary one, a fixed source of 6, and no follow-up
        // tip.
        checkRealNameImpl(activity, onPassed, null, 6, authMode, false);
    }

    public static void checkRealNameImpl(final Activity activity, final Runnable onPassed, final Runnable onFailed,
            final int source, final String authMode, final boolean showTip) {
        if (ConfigManager.getInstance().isAuthDisabled() || TextUtils.isEmpty(authMode)
                || "0".equals(authMode)) {
            if (onPassed != null) {
                onPassed.run();
            }
            if (showTip) {
                showAuthTip(activity);
            }
            return;
        }

        // For modes "2" and "4" with a tip, onPassed runs before the dialog opens and is not run
        // again when the result arrives; without a tip it waits for the result.
        if ("2".equals(authMode) || "4".equals(authMode)) {
            if (showTip && onPassed != null) {
                onPassed.run();
            }
        }
        ResultCallback<String> listener = new ResultCallback<String>() {

            @Override
            public void onSuccess(String data) {
                // In modes "2" and "4", success and failure are handled alike: either the tip is
                // shown or onPassed runs.
                if ("2".equals(authMode) || "4".equals(authMode)) {
                    if (showTip) {
                        showAuthTip(activity);
                    } else {
                        if (onPassed != null) {
                            onPassed.run();
                        }
                    }
                } else if ("1".equals(authMode) || "3".equals(authMode)) {
                    if (onPassed != null) {
                        onPassed.run();
                    }
                    if (showTip) {
                        showAuthTip(activity);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if ("2".equals(authMode) || "4".equals(authMode)) {
                    if (showTip) {
                        showAuthTip(activity);
                    } else {
                        if (onPassed != null) {
                            onPassed.run();
                        }
                    }
                } else if ("1".equals(authMode) || "3".equals(authMode)) {
                    if (onFailed != null) {
                        onFailed.run();
                    }
                }
            }
        };

        showAuthDialog(activity, listener, source, authMode);
    }

    private static void showAuthDialog(final Activity activity, final ResultCallback<String> listener, int source,
            String authMode) {
        callback = listener;

        if ("1".equals(authMode) || "3".equals(authMode)) {
            AuthDialog dialog = new AuthDialog(activity);
            dialog.configure(false/* mandatory = false */, source);
            dialog.show();
        } else if ("2".equals(authMode) || "4".equals(authMode)) {
            AuthDialog dialog = new AuthDialog(activity);
            dialog.configure(true/* mandatory = true */, source);
            dialog.show();
        } else {
            // A mode outside "1" to "4" is answered with success at once; the listener's branches
            // match only those four modes, so in that case no action runs.
            onAuthResult(true, "");
        }
    }

    /**
     * authMode is used only to store the identity flag when it is "1"; AuthDialog's cancel passes
     * an empty string, so a cancel never stores it.
     */
    public static void onAuthResult(boolean success, String authMode) {
        if (callback != null) {
            if (success) {
                if ("1".equals(authMode)) {
                    ConfigManager.getInstance().setAuthIdentity("1");
                }
                callback.onSuccess(null);
            } else {
                callback.onFailure(0, null);
            }
        }
        callback = null;
    }

    /**
     * Uses the default mode: "1" and "2" always need a check, "3" and "4" need one only when the
     * device flag is non-zero, and any other value, or disabled checks, need none.
     */
    public static boolean needsAuth(Activity activity) {
        boolean needsAuth = false;
        // 判断是否需要实名认证
        if (!ConfigManager.getInstance().isAuthDisabled()) {

            String authMode = ConfigManager.getInstance().getDefaultAuthMode();

            if ("4".equals(authMode) || "3".equals(authMode)) {
                needsAuth = DeviceUtils.getDeviceFlag(activity) != 0;
            } else {
                needsAuth = "1".equals(authMode) || "2".equals(authMode);
            }
        }
        return needsAuth;
    }

    /**
     * Skipped when the activity is finishing. The activity check runs after a 100 ms pause on a
     * background thread, then posts back to the UI thread after checking again that the activity
     * is not finishing.
     */
    static void showAuthTip(final Activity activity) {
        if (!activity.isFinishing()) {
            PhoneBoundTask.startCheck(activity);

            new Thread(new Runnable() {

                @Override
                public void run() {

                    // An interrupt only cuts the pause short; the check still runs.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ActivityHelper.checkAndShow(activity);
                            }
                        });
                    }
                }
            }).start();
        }
    }

}
