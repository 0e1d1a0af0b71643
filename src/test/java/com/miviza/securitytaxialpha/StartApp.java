package com.miviza.securitytaxialpha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): the host launches the launcher activity against the server replacement,
 * runs its looper, prints the texts on the screen and writes a picture of it. Kept out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		// Whatever the manifest names as launcher is started, loaded by class name.
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		settle();
		View close = activity.findViewById(R.id.img_close_sponsor);
		if (close != null && close.isShown()) {
			System.out.println("[start] sponsor splash shown; the user closes it");
			click(close);
		}
		System.out.println("[start] " + activity.getLocalClassName() + " shows:");
		print(activity.getWindow().getDecorView());
		View screen = activity.getWindow().getDecorView();
		// Real pixels need the native graphics mode set on the class.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Relative to the working directory; a missing target folder makes the stream throw.
		File file = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[start] picture of the screen: " + file.getAbsolutePath());
	}

	/** Prints the texts that show: visible views, and views kept on screen by a finished animation. */
	private static void print(View view) {
		boolean shows = view.getVisibility() == View.VISIBLE
				|| (view.getVisibility() == View.INVISIBLE && view.getAnimation() != null && view.getAnimation().getFillAfter());
		// Hidden or gone views end the walk, together with their children.
		if (!shows) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[start]   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
