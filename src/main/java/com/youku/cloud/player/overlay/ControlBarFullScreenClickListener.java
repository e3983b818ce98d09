/*
 * Reads owner.host at click time rather than at construction, so a host set or replaced later
 * still receives the tap.
 */
package com.youku.cloud.player.overlay;

import android.view.View;

/**
 * Forwards full-screen taps to the owning view's host. It is attached only while the button is
 * visible.
 */
class ControlBarFullScreenClickListener implements View.OnClickListener {

	final PlayerReadyView owner;

	ControlBarFullScreenClickListener(PlayerReadyView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.host.onFullScreenClick();
	}
}
