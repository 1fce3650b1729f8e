/*
 * Starts the stub server and MainActivity, waits for start-up, then draws the activity's window
 * into a bitmap and saves it as a PNG. The path comes from system property start.png and defaults
 * to target/start.png. GraphicsMode NATIVE makes Robolectric really render, so the image holds
 * drawn pixels.
 */
package com.gartezo.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gartezo.android.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stub server and MainActivity, and saves the screen to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubHost.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final File file = main.getFileStreamPath("first_login");
		// Only existence is checked here, so the screenshot may be taken while first_login is
		// still empty.
		StubHost.waitFor(() -> file.exists());
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File out = new File(System.getProperty("start.png", "target/start.png"));
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screen saved to " + out.getAbsolutePath());
	}
}
