package com.mellabex.pump;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on the Robolectric host (not part of the normal test run):
 * mvn test -Dtest=AppRunner -Dpump.server=http://localhost:PORT -Dseconds=10
 * boots the app from its manifest, launches the LAUNCHER activity, keeps the main looper turning
 * for the given seconds, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
	@Test
	public void run() throws Exception {
		View decor = Phone.launch().getWindow().getDecorView();
		// seconds defaults to 10. The main looper is idled for that long so replies and posted
		// work reach the screen.
		Phone.run(Long.getLong("seconds", 10) * 1000);
		// Sized from the laid-out decor view; NATIVE graphics mode is what makes the drawing
		// produce real pixels.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
