package com.app.groovemobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): brings up the stub servers, opens MainActivity as the launcher does,
 * prints the texts the first screen shows and draws it to target/start.png. Its name keeps it
 * out of the test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final AppHost host = AppHost.start();
		try {
			MainActivity activity = host.open(MainActivity.class, null).get();
			AppHost.waitFor(() -> host.media().client.connected);
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + activity.getTitle() + ": what the first screen shows ==");
			print(root);
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== drawn to " + png.getAbsolutePath() + " ==");
		} finally {
			host.stop();
		}
	}

	private static void print(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
