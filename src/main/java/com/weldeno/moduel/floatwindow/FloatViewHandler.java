package com.weldeno.moduel.floatwindow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the main looper. Message 0 dims the icon, 1 shows the flag-dependent icon, and 2
 * advances the snap animation.
 */
class FloatViewHandler extends Handler {
	final FloatView owner;

	FloatViewHandler(FloatView owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// A touch or a cancel since the timer task posted this still keeps the icon bright.
			if (this.owner.touching || this.owner.hideBlocked) {
				break;
			}
			this.owner.iconRefreshPending = false;
			this.owner.setImageResource(this.owner.darkRes);
			// Dimming replaces the idle timer with the 600 ms recheck timer.
			this.owner.cancelAutoHideTimer();
			this.owner.startRecheckTimer();
			break;
		case 1:
			this.owner.cancelRecheckTimer();
			this.owner.rechecked = true;
			this.owner.iconRefreshPending = true;
			this.owner.updateIconImage();
			break;
		case 2:
			// One step of the slide-to-edge animation.
			this.owner.iconRefreshPending = false;
			// After the last frame animStep is animSteps + 1, so one extra tick re-enables clicks
			// before the loop stops.
			if (this.owner.animStep == this.owner.animSteps + 1) {
				this.owner.clickEnabled = true;
			}
			// Steps scale with distance over screen width. Example: animStepFactor 12, distance 540,
			// width 1080 gives 12 steps of 16 ms each.
			this.owner.animSteps = ((int) (this.owner.animStepFactor * 2 * Math
					.abs(this.owner.animDistance) / this.owner.screenWidth));
			if (this.owner.animStep > this.owner.animSteps) {
				break;
			}
			// Step 0 is at targetX and the final step is at targetX - animDistance, which is the
			// snap destination.
			this.owner.layoutParams.x = ((int) (this.owner.targetX - this.owner.animStep
					* this.owner.animDistance / this.owner.animSteps));
			this.owner.windowManager.updateViewLayout(this.owner,
					this.owner.layoutParams);
			this.owner.animStep += 1;
			this.owner.handler.postDelayed(new FloatViewAnimationStep(this),
					16L);
		}
	}
}
