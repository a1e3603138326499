/*
 * View holder for an image page: the factory fills the shared view and context fields and finds
 * the image and progress bar by resource name, and bindLink makes a tap on the image open a URL in
 * ProxyWebActivity.
 */
package com.weldeno.moduel.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.weldeno.moduel.web.ProxyWebActivity;

class ImageContent extends BaseHolder {
    
    ImageView image;
    ProgressBar progress;

    public static ImageContent create(Context context, View contentLayout) {
        ImageContent content = new ImageContent();
        content.view = contentLayout;
        content.context = context;
        content.image = content.findView("ch_act_img_content_img");
        content.progress = content.findView("ch_act_img_content_progress");
        return content;
    }

    public void bindLink(final String url) {
        // Each call replaces the previous listener, so only the latest URL is opened.
        image.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ProxyWebActivity.start(v.getContext(), url);
            }
        });
    }
  
}
