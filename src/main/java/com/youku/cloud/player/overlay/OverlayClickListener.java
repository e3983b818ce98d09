/*
 * Forwards every click on the attached view to the owning ClickableLayer's handleClick.
 */
package com.youku.cloud.player.overlay;

import android.view.View;

class OverlayClickListener implements View.OnClickListener {

	final ClickableLayer owner;

	OverlayClickListener(ClickableLayer owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.handleClick();
	}
}
