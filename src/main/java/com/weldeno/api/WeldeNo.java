package com.weldeno.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weldeno.moduel.account.ExitDialog;
import com.weldeno.moduel.account.SessionManager;
import com.weldeno.moduel.activity.ActivityHelper;
import com.weldeno.moduel.activity.ToggleConfig;
import com.weldeno.moduel.stats.AuthLogger;
import com.weldeno.moduel.floatwindow.FloatManager;
import com.weldeno.moduel.init.SplashLoader;
import com.weldeno.moduel.init.SwitchAccountTask;
import com.weldeno.moduel.login.LoginLauncher;
import com.weldeno.moduel.login.QqLoginManager;
import com.weldeno.moduel.pay.PayDialog;
import com.weldeno.moduel.pay.PayInfo;
import com.weldeno.moduel.pay.PayResultDispatcher;
import com.weldeno.moduel.pay.UnionPay;
import com.weldeno.moduel.pay.WeChatAltPayLauncher;
import com.weldeno.moduel.role.PayChannelConfig;
import com.weldeno.moduel.role.RoleReporter;
import com.weldeno.moduel.window.WindowHelper;
import com.weldeno.storage.ConfigManager;
import com.weldeno.ui.widget.ToastUtil;
import com.weldeno.util.NetworkUtil;

/**
 * WeldeNo -- SDK 集成入口。
 *
 * <ul>
 * <li>{@link #onlinePay} 网游支付</li>
 * <li>{@link #login} 游戏中登录</li>
 * <li>{@link #handleCHPayStatus} 第三方支付结果回传</li>
 * <li>{@link #orientationChanged} 屏幕方向变更通知</li>
 * <li>{@link #updateLevel} 角色等级更新</li>
 * <li>{@link #enterGame} 进入游戏上报</li>
 * <li>{@link #handleBackAction} 退出游戏</li>
 * </ul>
 */
public class WeldeNo {

    private WeldeNo() {
        throw new WeldeNoException();
    }

    /** 屏幕方向：竖屏 */
    public static final int PORTRAIT = 1;
    /** 屏幕方向：横屏 */
    public static final int LANDSCAPE = 2;

    /**
     * SDK 初始化。网络不可用时先弹出提示，然后继续初始化。
     *
     * @param ctx               启动 Activity，不能为 null
     * @param screenOrientation 屏幕方向，{@link #PORTRAIT} 或 {@link #LANDSCAPE}
     * @param listener          启动页消失时的回调
     * @param cb                更新游戏的回调
     */
    public static void init(Activity ctx, int screenOrientation,
                            SplashDismissListener listener, UpdateGameCallBack cb) {
        if (ctx == null) {
            throw new WeldeNoException("Argument 'activity' in Methed 'WeldeNo.init' can't be null !!!");
        }
        if (!NetworkUtil.isConnected(ctx)) {
            ToastUtil.show(ctx, "请检查当前的网络");
        }
        SplashLoader.start(ctx, screenOrientation, listener, cb);
    }


    /**
     * 游戏中切换账号。
     *
     * <p>先执行 {@link SessionManager#clearSession()}。</p>
     *
     * @param ctx      游戏 Activity
     * @param callback 切换账号回调
     */
    public static void switchAccount(Activity ctx, SwitchAccountCallBack callback) {
        SessionManager.clearSession();
        SwitchAccountTask.start(ctx, callback);
    }

    /**
     * 游戏中登录。
     *
     * @param ctx        游戏主 Activity
     * @param callBack   登录回调
     * @param autoLogin  传给登录流程的标志
     * @param showToggle 是否显示切换按钮
     */
    public static void login(Activity ctx, LoginCallBack callBack,
                             boolean autoLogin, boolean showToggle) {
        ConfigManager.ensureInitialized(ctx);
        ToggleConfig.setEnabled(showToggle);
        LoginLauncher.launch(ctx, callBack, autoLogin);
    }

    /**
     * 游戏中登录（showToggle 为 true）。
     */
    public static void login(Activity ctx, LoginCallBack callBack, boolean autoLogin) {
        login(ctx, callBack, autoLogin, true);
    }


    /**
     * 处理游戏退出。
     *
     * @param ctx      主 Activity
     * @param callBack 退出回调
     */
    public static void handleBackAction(Activity ctx, final ExitCallBack callBack) {
        ConfigManager.ensureInitialized(ctx);
        ExitDialog exit = new ExitDialog(ctx, new ExitDialog.ExitCallBack() {
            @Override
            public void onExitResult(int result) {
                ExitCallBack.ExitResult status;
                if (result == 1) {
                    status = ExitCallBack.ExitResult.CONFIRMED;
                } else if (result == 2) {
                    status = ExitCallBack.ExitResult.CANCELLED;
                } else {
                    return;
                }
                callBack.SDKExit(status);
            }
        });
        exit.show();
    }


    /**
     * 调起网游支付。横屏时以横屏方式显示支付窗口。
     *
     * @param ctx         游戏主 Activity
     * @param orderNo     订单号
     * @param price       订单金额
     * @param quantity    数量
     * @param productName 商品名称
     * @param remark      备注
     * @param callBack    支付结果回调
     */
    public static void onlinePay(Activity ctx, String orderNo, float price, int quantity,
                                 String productName, String remark, PayCallBack callBack) {
        ConfigManager.ensureInitialized(ctx);
        AuthLogger.onPayStart();
        PayResultDispatcher.setPayMode(0);
        PayResultDispatcher.setCallBack(callBack);

        PayInfo payInfo = new PayInfo();
        payInfo.orderNo = orderNo;
        payInfo.price = price;
        payInfo.quantity = quantity;
        payInfo.productName = productName;
        payInfo.remark = remark;

        int orientation = ctx.getResources().getConfiguration().orientation;
        PayDialog payDialog = new PayDialog(ctx, payInfo);
        payDialog.setLandscape(orientation == Configuration.ORIENTATION_LANDSCAPE);
        payDialog.show();
    }


    /**
     * 进入游戏后保存并上报当前角色数据。
     *
     * @param serverId   服务器 ID
     * @param serverName 服务器名称
     * @param roleId     角色 ID
     * @param roleName   角色名称
     * @param roleLevel  角色等级
     * @param callBack   上报结果回调
     */
    public static void enterGame(String serverId, String serverName, String roleId,
                                 String roleName, int roleLevel, EnterGameCallBack callBack) {
        PayChannelConfig roleInfo = ConfigManager.getInstance().getRoleInfo();
        if (roleInfo == null) {
            roleInfo = new PayChannelConfig();
        }
        roleInfo.serverId = serverId;
        roleInfo.serverName = serverName;
        roleInfo.roleId = roleId;
        roleInfo.roleName = roleName;
        roleInfo.roleLevel = String.valueOf(roleLevel);
        ConfigManager.getInstance().setRoleInfo(roleInfo);
        RoleReporter.reportEnterGame(new EnterGameResultCallBack(callBack));
    }


    /**
     * 更新角色名称和等级并上报。
     *
     * @param roleName   角色名称
     * @param roleLevel  角色等级
     * @param callBack   上报结果回调
     */
    public static void updateLevel(String roleName, int roleLevel, UpdateRoleCallBack callBack) {
        PayChannelConfig roleInfo = ConfigManager.getInstance().getRoleInfo();
        if (roleInfo == null) {
            roleInfo = new PayChannelConfig();
        }
        roleInfo.roleName = roleName;
        roleInfo.roleLevel = String.valueOf(roleLevel);

        ConfigManager.getInstance().setRoleInfo(roleInfo);
        RoleReporter.reportLevelUpdate(new UpdateLevelResultCallBack(callBack));
    }

    /**
     * 处理第三方返回结果（onActivityResult 中调用）。
     */
    public static void handleCHPayStatus(Activity ctx, Intent intent, int requestCode, int resultCode) {
        ConfigManager.ensureInitialized(ctx);
        QqLoginManager.getInstance().handleResult(ctx, requestCode, resultCode, intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                WeChatAltPayLauncher.handleResult(ctx, bundle);
                UnionPay.getInstance().handleResult(ctx, bundle);
            }
        }
    }


    /**
     * 屏幕方向变更后调用，通知 SDK 调整窗口。
     */
    public static void orientationChanged(Activity ctx) {
        ConfigManager.ensureInitialized(ctx);
        WindowHelper.onOrientationChanged();
        if (FloatManager.isShowing()) FloatManager.onScreenRotated(ctx);
    }

    /**
     * 弹出活动窗口。
     *
     * @param ctx 游戏主 Activity
     */
    public static void showActDialog(Activity ctx) {
        ConfigManager.ensureInitialized(ctx);
        ActivityHelper.fetchAndShow(ctx);
    }

    public static int getAppId() {
        return ConfigManager.getInstance().getAppId();
    }

    public static String getAppKey() {
        return ConfigManager.getInstance().getAppKey();
    }
}
