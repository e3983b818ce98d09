package com.youku.cloud.player.overlay;

import android.view.View;

/**
 * Attached to the ad root view. A tap opens the current ad's link through openCurrentAd.
 */
class AdInfoClickListener implements View.OnClickListener{

	final AdPreRollView owner;

	AdInfoClickListener(AdPreRollView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.openCurrentAd();
	}
}
