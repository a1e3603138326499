package com.weldeno.moduel.login;

/**
 * 下拉列表删掉已保存账号后的回调
 */
public interface AccountRemoveListener {

    /**
     * @param username  删掉的账号
     * @param listEmpty 列表是否已空
     */
    void onResult(String username, boolean listEmpty);
}
