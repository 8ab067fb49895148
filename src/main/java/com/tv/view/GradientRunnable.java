/*
 * Holds one dialog reference and, each time it runs, passes that dialog's bufferContent to
 * TextViewStyler.applyGradient; it keeps no other state.
 */
package com.tv.view;

/**
 * Posted task that reapplies the gradient style to owner.bufferContent.
 */
class GradientRunnable implements Runnable {

	final SettingListDialog owner;

	GradientRunnable(SettingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		TextViewStyler.applyGradient(owner.bufferContent);
	}
}
