/*
 * View holder that fills a text activity page: the factory finds the title, time and body views by
 * name, and bindData shows the title only when it is present and renders the description as HTML.
 */
package com.weldeno.moduel.activity;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

class TextContent extends BaseHolder {
    
    private TextView title;
    private TextView time;
    private TextView text;

    public static TextContent create(Context context, View contentLayout) {
        TextContent content = new TextContent();
        content.view = contentLayout;
        content.context = context;
        content.title = content.findView("ch_act_text_content_title");
        content.time = content.findView("ch_act_text_content_title_time");
        content.text = content.findView("ch_act_text_content_text");
        return content;
    }

    public void bindData(TextActivity ta) {
        // An empty or null title hides the title view instead of leaving a blank line.
        if (!TextUtils.isEmpty(ta.title)) {
            title.setText(ta.title);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(ta.effectTime)) {
            time.setText(ta.effectTime);
            time.setVisibility(View.GONE);
        } else {
            time.setVisibility(View.GONE);
        }
        // Four consecutive &nbsp; entities become two full-width spaces before the HTML is parsed,
        // which gives paragraph indents a width of two characters.
        String html = ta.desc.replace("&nbsp;&nbsp;&nbsp;&nbsp;", "　　");
        text.setText(Html.fromHtml(html));
    }
}
