/*
 * Base activity for the app's screens: each onCreate stores the running subclass's simple name and
 * a new Handler in static fields shared by all instances, and back(View) finishes the screen.
 */
package com.veltebex.vphone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

	public static String className; //本Activity的类名
	public static Handler mainHandler; //主线程的Handler

	public void back(View view) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		className = BaseActivity.this.getClass().getSimpleName();
		mainHandler = new Handler();
	}
}
