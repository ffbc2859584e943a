/*
 * Sets up Universal Image Loader and wraps common calls. initImageLoader installs one global
 * configuration whose default placeholder is banner_default. The two options methods build
 * per-call display options with a caller-chosen placeholder, with or without caching.
 * getCacheImagePic decodes an image straight from the loader's disk cache, so initImageLoader must
 * run before it.
 */
package com.drasato.pocket.manger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.drasato.pocket.R;
import com.drasato.pocket.utils.UIUtils;

import java.io.File;

/**
 * 图片缓存库ImageLoader的初始化与封装
 */
public class ImageLoaderManger {
	private static ImageLoaderManger manager;

	private ImageLoaderManger() {
	}

	public static ImageLoaderManger getInstance() {
		if (manager == null) {
			synchronized (ImageLoaderManger.class) {
				if (manager == null) {
					manager = new ImageLoaderManger();
				}
			}
		}
		return manager;
	}

	public void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.banner_default)
				.showImageOnFail(R.mipmap.banner_default)
				.showImageOnLoading(R.mipmap.banner_default).cacheInMemory(true)
				.cacheOnDisk(true).build();

		// Loader threads run at NORM_PRIORITY - 2 = 3, below normal. Only one decoded size per URI
		// is kept in memory. Disk files are named by the MD5 of the URI. LIFO order loads the most
		// recently queued request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				UIUtils.getContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config); // Do it on Application start
	}

	/**
	 * id is the drawable resource shown while loading, for an empty URI and on failure; results
	 * are cached in memory and on disk.
	 */
	public DisplayImageOptions getImageLoaderOptions(int id) {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(id)
				.showImageOnFail(id)
				.showImageOnLoading(id)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
	
	
	/**
	 * Builder defaults leave memory and disk caching off, so each display loads the image again.
	 */
	public DisplayImageOptions getImageLoaderOptionsNoCache(int id) {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(id)
				.showImageOnFail(id)
				.showImageOnLoading(id)
				.build();
	}
	
	public Bitmap getCacheImagePic(String url){
		Bitmap bitmap=null;
		
    	// Returns null when the URL is not in the disk cache; getPath then throws, and the catch
    	// makes the method return null.
    	File NewFile=ImageLoader.getInstance().getDiskCache().get(url);
		try {  
			String NewPath=NewFile.getPath();
			bitmap = null;
			// decodeFile returns null for a file it cannot decode, so a null result means the
			// image is missing or unreadable.
			bitmap = BitmapFactory.decodeFile(NewPath);
		 }catch (Exception e) {  
			e.printStackTrace();
			bitmap = null;
		 }
		return bitmap;
	}

}
