/*
 * Robolectric test that starts the app through start(), prints the action bar title and the text
 * of each visible text view under the content frame, then draws the window's decor view into a
 * bitmap and writes it as a PNG under target.
 */
package com.ralvavia.vehicules;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Démarre l'application comme Android (l'application du manifeste puis l'activité du lanceur),
 * affiche le titre et les textes de l'écran et écrit une capture dans target/start.png.
 * Lancement : mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public final void startApp() throws Exception {
		start();
		System.out.println("Titre : " + activity.getActionBar().getTitle());
		View root = activity.getWindow().getDecorView();
		printTexts(activity.findViewById(R.id.content_frame));

		// The bitmap takes the decor view's laid-out size, so start() must have measured the
		// window first; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Capture : " + png.getAbsolutePath());
	}

	private static void printTexts(View v) {
		// A view that is INVISIBLE or GONE is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// An empty text prints the hint in brackets instead, so an empty field still shows
			// which field it is; a missing hint prints as "[null]".
			System.out.println(tv.getClass().getSimpleName() + " : " + (tv.getText().length() != 0 ? tv.getText() : "[" + tv.getHint() + "]"));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
