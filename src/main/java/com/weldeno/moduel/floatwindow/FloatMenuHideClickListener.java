package com.weldeno.moduel.floatwindow;

import android.view.View;

/**
 * Forwards hide-entry taps to the menu listener, if one is set.
 */
class FloatMenuHideClickListener implements View.OnClickListener {
	final FloatMenuDialog owner;

	FloatMenuHideClickListener(FloatMenuDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.listener != null) {
			this.owner.listener.onHideClick();
		}
	}
}
