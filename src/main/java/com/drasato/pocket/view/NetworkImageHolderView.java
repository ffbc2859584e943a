package com.drasato.pocket.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.drasato.pocket.model.BannerBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One banner page: shows the banner's image (BannerBean.getContent()) with the image loader. A
 * content path without a scheme is on the image host, as for the other home images.
 */
public class NetworkImageHolderView implements Holder<BannerBean> {

    /**
     * Prepended as is, so a content path must begin with "/".
     */
    private static final String IMAGE_HOST = "http://cdn.example/new_www";

    private final DisplayImageOptions options;
    private ImageView imageView;

    public NetworkImageHolderView(DisplayImageOptions options) {
        this.options = options;
    }

    @Override
    public View createView(Context context) {
        // UpdateUI draws into this view, so createView must run before it.
        imageView = new ImageView(context);
        // FIT_XY stretches to the banner's size regardless of the image's aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerBean data) {
        String url = data.getContent();
        // "http" covers "https" too; a null content goes to the loader unchanged.
        if (url != null && !url.startsWith("http")) {
            url = IMAGE_HOST + url;
        }
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
