/*
 * Shows the real-name prompt in one of two forms. With mandatory set, the user chooses between
 * cancel and confirm buttons. Otherwise the buttons are hidden and a round progress bar counts up
 * for about two seconds before the web page opens on its own; a skip control opens it at once.
 * configure must be called before show, because show reads the mandatory flag and the source code
 * when it logs and wires the buttons.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weldeno.moduel.stats.AuthLogger;
import com.weldeno.moduel.web.ProxyWebActivity;
import com.weldeno.ui.widget.RoundProgressBar;
import com.weldeno.util.UiUtil;

public class AuthDialog {

    Activity activity;
    boolean mandatory;
    /**
     * Countdown step, starting at 0 and raised by one on each 20 ms tick of tryJumpToWeb.
     */
    int progress;
    int sourceCode;
    AlertDialog dialog;
    RoundProgressBar progressBar;

    public AuthDialog(Activity activity) {
        this.activity = activity;
    }

    public void configure(boolean mandatory, int sourceCode) {
        this.mandatory = mandatory;
        this.sourceCode = sourceCode;
    }

    public void show() {
        // The logged flag is the inverse of mandatory.
        AuthLogger.logShow(!mandatory, sourceCode);
        dialog = new AlertDialog.Builder(activity, UiUtil.getStyleRes(activity, "ch_base_style")).create();
        // The content view is set after show(), so it replaces the layout AlertDialog installs
        // when it is first shown.
        dialog.show();
        // Neither the back key nor a touch outside closes it; only the buttons or the countdown
        // do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(activity).inflate(
                UiUtil.getLayoutRes(activity, "ch_dialog_auth_tip"), null);
        dialog.setContentView(contentView);
        progressBar = (RoundProgressBar) contentView.findViewById(UiUtil.getIdRes(activity, "ch_dialog_auth_pgb"));
        TextView content = (TextView) contentView.findViewById(UiUtil.getIdRes(activity, "ch_dialog_auth_content"));
        View jump = contentView.findViewById(UiUtil.getIdRes(activity, "ch_dialog_auth_jump"));
        View cancel = contentView.findViewById(UiUtil.getIdRes(activity, "ch_dialog_auth_cancel"));
        View ok = contentView.findViewById(UiUtil.getIdRes(activity, "ch_dialog_auth_ok"));
        View btnLayout = contentView.findViewById(UiUtil.getIdRes(activity, "ch_dialog_auth_btn_layout"));

        // Cancelling reports a success with an empty mode to RealNameGate, so the pending
        // listener's onSuccess path runs but no identity flag is stored.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                AuthLogger.logCancel(sourceCode);
                RealNameGate.onAuthResult(true, "");
            }
        });
        // Confirm and skip both open the web page with the same arguments and dismiss the dialog;
        // neither reports anything to RealNameGate.
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProxyWebActivity.open(activity, !mandatory, sourceCode);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        jump.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProxyWebActivity.open(activity, !mandatory, sourceCode);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        if (mandatory) {
            content.setText("亲爱的青木小伙伴，请为您的游戏账号进行实名认证。按照文化部《网络游戏管理暂行办法》有关要求及您的个人权益保障，网络游戏用户需要使用有效实名认证，确保安全体验游戏！");
            jump.setVisibility(View.INVISIBLE);
            cancel.setVisibility(View.VISIBLE);
            ok.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            content.setText("亲爱的青木小伙伴，请为您的游戏账号进行实名认证。按照文化部《网络游戏管理暂行办法》有关要求及您的个人权益保障，网络游戏用户需要使用有效实名认证，确保安全体验游戏！");
            jump.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            btnLayout.setVisibility(View.GONE);
            tryJumpToWeb();
        }
    }

    /**
     * Reschedules itself every 20 ms, adding one to progress each time, until progress exceeds
     * 100. Starting from 0 that takes 101 ticks, roughly 2020 ms, before the web page opens and
     * the dialog is dismissed.
     */
    final void tryJumpToWeb() {
        if (progress > 100) {
            ProxyWebActivity.open(activity, !mandatory, sourceCode);
            dialog.dismiss();
        } else {
            progressBar.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Stops the chain once the dialog is gone, for example after skip was pressed,
                    // so the page is not opened a second time.
                    if (dialog != null && dialog.isShowing()) {
                        progressBar.setProgress(++progress);
                        tryJumpToWeb();
                    }
                }
            }, 20L);
        }
    }

}
