/*
 * Pages through the image addresses passed in, building each page's ImageView only when the
 * ViewPager asks for it and loading it with Universal Image Loader. The adapter counts pages from
 * urls, returns each ImageView as its page key and removes it when the pager lets it go. All pages
 * share one set of display options.
 */
package com.drasato.pocket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drasato.pocket.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows an article's images (extra "urls") one per page, starting at extra "index". Tapping an
 * image closes the screen.
 */
public class ImagePreviewActivity extends Activity {

    private ArrayList<String> urls;

    /**
     * The banner default image is shown while loading, on failure and for an empty address; loaded
     * images are cached in memory and on disk.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.banner_default)
            .showImageOnFail(R.mipmap.banner_default)
            .showImageForEmptyUri(R.mipmap.banner_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        urls = getIntent().getStringArrayListExtra("urls");
        ViewPager pager = (ViewPager) findViewById(R.id.image_preview_pager);
        pager.setAdapter(new PreviewAdapter());
        // Without an "index" extra the first page is shown.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a key matches only
            // its own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ImageLoader.getInstance().displayImage(urls.get(position), imageView, options);
            // The image view fills the whole page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view when the pager drops it, matching the add in
            // instantiateItem.
            container.removeView((View) object);
        }
    }
}
