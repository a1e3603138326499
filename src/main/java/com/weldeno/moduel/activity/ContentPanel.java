/*
 * Shows one activity page at a time inside a LinearLayout supplied by the caller, and forwards
 * tab, reshow, gift-code and payment requests to the ActivityDialog host. Each show method clears
 * the container. It inflates its layout by resource name on first use, then reuses that cached
 * view and holder on later calls and binds the new data. The portrait flag from the constructor
 * picks the reward and card layouts, while image pages pick their URL from the display's current
 * size. The card last passed to showCard is kept so refreshCard can bind its rewards again.
 */
package com.weldeno.moduel.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.weldeno.util.ImageLoader;
import com.weldeno.util.UiUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class ContentPanel {

    private Context context;

    /**
     * Read only when the reward or card layout is first inflated; changing it later does not swap
     * a layout that is already cached.
     */
    public boolean portrait;
    ActivityDialog host;
    private LinearLayout container;

    private View textLayout;
    private TextContent textContent;

    private View imageLayout;
    private ImageContent imageContent;

    private View rewardLayout;
    private RechargeActivityView rewardContent;

    private View cardLayout;
    private ActBuyHolder cardContent;
    /**
     * Set by showCard and read by refreshCard; it stays null until a card page has been shown.
     */
    private CardActivity card;

    public ContentPanel(ActivityDialog host, LinearLayout container, boolean portrait) {
        this.host = host;
        this.container = container;
        this.portrait = portrait;
        context = container.getContext();
    }

    /**
     * Resolves the layout ID from its name at runtime and inflates without a parent, so the view
     * gets its layout params from addContent instead.
     */
    private View inflateLayout(String layout) {
        int layoutId = UiUtil.getLayoutRes(context, layout);
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    private void addContent(View v) {
        container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void clearContent() {
        this.container.removeAllViews();
    }

    public void selectPage(int index) {
        // 选择某一页内容
        host.selectTab(index);
    }

    public void refreshTabs() {
        // 通知弹框刷新选项卡
        host.refreshTabs();
    }

    public void reshowDialog() {
        host.showSafely();
    }

    /**
     * Does nothing before showCard has run, because both the card and its holder are needed; the
     * rewards are collected again from the stored card and bound, then the host's tabs are
     * refreshed.
     */
    public void refreshCard() {
        if (card != null && cardContent != null) {
            cardContent.bindRewards(this.card.collectRewards(true));
            refreshTabs();
        }
    }

    public void showTextContent(TextActivity data) {
        clearContent();
        if (textLayout == null) {
            textLayout = inflateLayout("ch_layout_act_text_content");
        }
        // The cached view was detached by clearContent above, so it can be added again without
        // already having a parent.
        addContent(textLayout);
        if (this.textContent == null) {
            textContent = TextContent.create(context, textLayout);
        }
        textContent.bindData(data);
    }
    
    public void showImageContent(ImageActivity data) {
        clearContent();
        if (imageLayout == null) {
            imageLayout = inflateLayout("ch_layout_act_img_content");
        }
        addContent(imageLayout);
        if (imageContent == null) {
            imageContent = ImageContent.create(context, imageLayout);
        }
        imageContent.bindLink(data.url);
        // The image variant is chosen from the live display size, not the portrait field, so it
        // follows the current rotation.
        loadImage(imageContent, this.isPortrait() ? data.portrait : data.landscape);
    }

    /**
     * Compares the default display's pixel size: 1080 wide by 1920 high returns true, and a square
     * display counts as landscape.
     */
    private boolean isPortrait() {
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int width, height;
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        return height > width;
    }

    private void loadImage(final ImageContent content, final String url) {
        // The image view's tag holds the URL it last finished loading, so asking for that same URL
        // again returns without reloading or showing the spinner.
        if (url.equals(content.image.getTag())) {
            return;
        }
        // Start of the load, compared in the completion callback to decide whether a late result
        // is still used.
        final long startTime = System.currentTimeMillis();
        content.progress.setVisibility(View.VISIBLE);
        ImageLoader.getLoader(context, 0).display(content.image, url, new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                    BitmapLoadFrom from) {
                // A result that arrives after more than 2000 ms while the host dialog is hidden is
                // dropped: the spinner stays, the bitmap is not set and the tag is not updated, so
                // the next show loads it again. A load finishing after 2500 ms with the dialog
                // closed is ignored; one finishing after 1500 ms is applied.
                if (System.currentTimeMillis() - startTime > 2000L && !host.isShowing()) {
                    return;
                }
                content.progress.setVisibility(View.GONE);
                content.image.setImageBitmap(bitmap);
                // 表明已经加载，下次不再去加载
                content.image.setTag(url);
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                // On failure only the spinner is hidden; the tag is left unchanged, so a later
                // call retries the same URL.
                content.progress.setVisibility(View.GONE);
            }
        });
    }

    public void showRewardContent(GiftActivity data) {
        clearContent();
        if (this.rewardLayout == null) {
            if (portrait) {
                this.rewardLayout = inflateLayout("ch_layout_act_reward_content");
            } else {
                this.rewardLayout = inflateLayout("ch_layout_act_reward_content_land");
            }
        }
        addContent(this.rewardLayout);
        if (this.rewardContent == null) {
            this.rewardContent = RechargeActivityView.create(this, this.context, this.rewardLayout);
        }
        this.rewardContent.bind(data);
    }

    public void showGiftCodeResult(String code, int chb, int chd, int by) {
        // 通知弹框显示领取结果
        this.host.showGiftCodeResult(code, chb, chd, by);
    }

    public void showCard(CardActivity card) {
        clearContent();
        // Stored before binding so refreshCard can later bind rewards again for this same card.
        this.card = card;
        if (cardLayout == null) {
            if (portrait) {
                cardLayout = inflateLayout("ch_layout_act_card_content");
            } else {
                cardLayout = inflateLayout("ch_layout_act_card_content_land");
            }
        }
        addContent(cardLayout);
        if (this.cardContent == null) {
            this.cardContent = ActBuyHolder.create(this, this.context, this.cardLayout);
        }
        this.cardContent.bind(card);
    }

    public void showPayPanel(PopupConfig data) {
        host.showPayPanel(data);
    }

}
