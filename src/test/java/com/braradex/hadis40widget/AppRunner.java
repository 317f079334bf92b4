/*
 * Runs NamesList through its full startup under Robolectric with native graphics, so drawing
 * produces real pixels. It then lets the main looper run any work posted during startup, prints
 * the text of every visible TextView by walking the view tree depth first, and draws the decor
 * view into a bitmap saved as PNG.
 */
package com.braradex.hadis40widget;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's start command. Opens the launcher screen NamesList under Robolectric,
 * prints what it shows and saves a screenshot as target/NamesList.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
	@Test
	public void run() throws Exception {
		NamesList activity = Robolectric.buildActivity(NamesList.class).setup().get();
		// Runs the tasks posted to the main looper during setup, so the printed text and the
		// screenshot include their effects.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("NamesList shows:");
		print(root);
		// Uses the size the decor view got during setup's layout.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/NamesList.png");
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view) {
		// Checks only the view's own visibility. A VISIBLE TextView inside a hidden parent is
		// still printed.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
