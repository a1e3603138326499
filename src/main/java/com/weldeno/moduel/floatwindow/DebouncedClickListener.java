package com.weldeno.moduel.floatwindow;

import android.view.View;

import java.util.Calendar;

// Ignores clicks that follow the previous accepted one within a second.
public abstract class DebouncedClickListener implements View.OnClickListener {
	private long clickCooldownMs = 1000;

	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long now = Calendar.getInstance().getTimeInMillis();
		// The comparison is strict, so a click exactly 1000 ms later is dropped; the first click
		// always passes because lastClickTime starts at 0.
		if (now - this.lastClickTime > clickCooldownMs) {
			lastClickTime = now;
			onSingleClick(v);
		}
	}

	public abstract void onSingleClick(View v);
}
