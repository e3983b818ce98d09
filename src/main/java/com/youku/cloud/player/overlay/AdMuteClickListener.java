/*
 * Flips ad sound on each tap, using the volume button's selected state as the sound-on flag and
 * updating the host and button together.
 */
package com.youku.cloud.player.overlay;

import android.view.View;

class AdMuteClickListener implements View.OnClickListener{

	final AdPreRollView owner;

	AdMuteClickListener(AdPreRollView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		boolean soundOn = owner.audioVolumeButton.isSelected();
		owner.host.setAdSoundOn(!soundOn);
		owner.audioVolumeButton.setSelected(!soundOn);
	}
}
