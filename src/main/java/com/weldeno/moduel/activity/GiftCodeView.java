/*
 * Drives an overlay that reports a claimed gift code and up to three reward amounts. The
 * constructor wires the click handlers and looks up every child view by resource name once. show
 * then fills and reveals the rows. hide only sets the root to GONE; the overlay, the close button
 * and the copy button all reach it.
 */
package com.weldeno.moduel.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.ui.widget.ToastUtil;
import com.weldeno.util.UiUtil;

public class GiftCodeView {

    View root;
    private View codeLayout;
    private TextView codeText;
    /**
     * Last code passed to show; the copy button copies this value.
     */
    String code;

    private View chbLayout;
    private TextView chbText;
    private View chdLayout;
    private TextView chdText;
    private View byLayout;
    private TextView byText;

    public GiftCodeView(View gcv) {
        this.root = gcv;
        initViews();
    }

    private void initViews() {
        // Taps on the overlay that no child consumes dismiss it, the same as the close button.
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });
        findView("ch_layout_act_gift_code_close").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });
        findView("ch_layout_act_gift_code_btn").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 将礼包码拷贝到剪切板
                ClipboardManager cm = (ClipboardManager)
                        root.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the stored code as plain text, then hides the overlay and shows a toast
                // confirming the copy.
                ClipData cd = ClipData.newPlainText("Label", code);
                cm.setPrimaryClip(cd);
                // 隐藏面板
                hide();
                ToastUtil.show(root.getContext(), "已复制到粘贴板");
            }
        });
        
        // 奖励码
        this.codeLayout = findView("ch_layout_act_gift_code_layout");
        this.codeText = findView("ch_layout_act_gift_code_tv");
        this.chbLayout = findView("ch_layout_act_gift_code_chb_ly");
        this.chbText = findView("ch_layout_act_gift_code_chb");
        this.chdLayout = findView("ch_layout_act_gift_code_chd_ly");
        this.chdText = findView("ch_layout_act_gift_code_chd");
        this.byLayout = findView("ch_layout_act_gift_code_by_ly");
        this.byText = findView("ch_layout_act_gift_code_by");
    }

    public void hide() {
        this.root.setVisibility(View.GONE);
    }

    public void show(String code, int chb, int chd, int by) {
        this.root.setVisibility(View.VISIBLE);
        
        // 初始化领取结果展示内容
        this.code = code;
        // An empty or null code hides the code row entirely.
        if (TextUtils.isEmpty(code)) {
            this.codeLayout.setVisibility(View.GONE);
        } else {
            this.codeLayout.setVisibility(View.VISIBLE);
            this.codeText.setText("" + this.code);
        }
        // Each amount row shows only for a positive value: chb = 5 shows "+5", while 0 or a
        // negative value hides the row; chd and by below follow the same rule.
        if (chb > 0) {
            this.chbLayout.setVisibility(View.VISIBLE);
            this.chbText.setText("+" + chb);
        } else {
            this.chbLayout.setVisibility(View.GONE);
        }
        if (chd > 0) {
            this.chdLayout.setVisibility(View.VISIBLE);
            this.chdText.setText("+" + chd);
        } else {
            this.chdLayout.setVisibility(View.GONE);
        }
        if (by > 0) {
            this.byLayout.setVisibility(View.VISIBLE);
            this.byText.setText("+" + by);
        } else {
            this.byLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Resolves the ID from its name at runtime and casts to whatever type the caller assigns; a
     * mismatched view type fails with ClassCastException at that assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(String id) {
        int idRes = UiUtil.getIdRes(root.getContext(), id);
        return (T) root.findViewById(idRes);
    }
}
