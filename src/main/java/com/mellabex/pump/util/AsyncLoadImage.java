/*
 * Loads images from URLs on a fixed pool of 20 threads and passes each result back through a
 * Handler, caching drawables by URL behind soft references that memory pressure can clear.
 * loadDrawable returns a cached image at once, or returns null and later calls the ImageCallback
 * with the downloaded drawable. The Handler binds to the thread that constructs this object, so
 * callbacks run on that thread.
 */
package com.mellabex.pump.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoadImage {

	/**
	 * 缓存Image
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private ExecutorService executorService = Executors.newFixedThreadPool(20); // 固定20个线程来执行任务
	private Handler mHandler = new Handler();

	/**
	 * 异步加载
	 * 
	 * @param imageUrl
	 *            下载路径
	 * @param imageCallback
	 *            下载完成后的回调
	 * @return 缓存中的图片，没有则返回null
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		// A key can map to a cleared reference; that case falls through and downloads again.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		}

		// Calls for the same URL made before the first download finishes each start their own
		// download; the last put wins.
		executorService.submit(new Runnable() {
			
			
			@Override
			public void run() {
				try {
					final Drawable drawable = getDrawableFormUrl(imageUrl);
					// Cached before the callback is posted, so loadDrawable called from the
					// callback already finds the image.
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					
					 mHandler.post(new Runnable() { 
	                     @Override 
	                     public void run() { 
	                          imageCallback.imageLoad(drawable,imageUrl);
	                      }
	                  });
				} catch (Exception e) {
					throw new RuntimeException();
				}
			}
		});
		return null;
	}

	/**
	 * Blocks until the stream is read; called from loadDrawable it runs on a pool thread, and
	 * try-with-resources closes the stream.
	 */
	public Drawable getDrawableFormUrl(String imageUrl) {
		try (InputStream in = new URL(imageUrl).openStream()) {
			return Drawable.createFromStream(in, "iamgeSync");
		} catch (Exception e) {
			throw new RuntimeException();
		}
	}

	public interface ImageCallback {
		public void imageLoad(Drawable drawable, String imageUrl);
	}

}
