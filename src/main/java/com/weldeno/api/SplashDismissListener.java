package com.weldeno.api;

/**
 * 启动页关闭回调。
 */
public interface SplashDismissListener {

    /**
     * @param needUpdateGame 是否有游戏更新
     */
    void dismiss(boolean needUpdateGame);
}
