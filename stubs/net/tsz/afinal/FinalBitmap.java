/*
 * Small working replacement for afinal's FinalBitmap (net.tsz.afinal), which no registry here
 * serves. Only what the app calls: create(Context) and display(View, url). The image is read from
 * the URL on a worker thread and set on the view on the main thread. No caching.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler main = new Handler(Looper.getMainLooper());
	// Last url asked for each view (main thread only), so a recycled list row shows its latest image.
	private final Map<View, String> wanted = new WeakHashMap<View, String>();
	private Context ctx;

	private FinalBitmap(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Each call gives a new instance with its own url map; afinal's create hands back one shared
	 * instance.
	 */
	public static FinalBitmap create(Context ctx) {
		return new FinalBitmap(ctx);
	}

	/** An ImageView gets the image as its bitmap, any other view as its background. */
	public void display(final View view, final String url) {
		wanted.put(view, url);
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bm;
				try {
					InputStream in = new URL(url).openStream();
					try { bm = BitmapFactory.decodeStream(in); } finally { in.close(); }
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if(bm == null) return;
				main.post(new Runnable() {
					public void run() {
						if(!url.equals(wanted.get(view))) return;
						if(view instanceof ImageView){
							((ImageView) view).setImageBitmap(bm);
						}else{
							view.setBackgroundDrawable(new BitmapDrawable(ctx.getResources(), bm));
						}
					}
				});
			}
		});
	}
}
