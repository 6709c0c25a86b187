package com.galmetra.android.midh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (mvn -q test -Dtest=StartApp; surefire runs it only when named):
 * starts the app at its launcher activity under Robolectric, against the server stand-in on a
 * loopback port, and prints what the first screen shows.
 */
public class StartApp extends ServerTestBase {

	@Test
	public void start() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Started " + first.getClass().getSimpleName() + " against the server stand-in at "
				+ Constants.HOST + Constants.CTX + " (users zhangsan/123456, lisi/654321). The first screen shows:");
		print(first.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println("  [" + field.getHint() + ": " + field.getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String kind = view.isClickable() ? "button " : "";
			System.out.println("  " + kind + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
