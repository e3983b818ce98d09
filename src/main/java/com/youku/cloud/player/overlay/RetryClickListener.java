/*
 * Sends a click on the attached view to the onRetry method of the owning TopViewLayer's host.
 */
package com.youku.cloud.player.overlay;

import android.view.View;

class RetryClickListener implements View.OnClickListener{

	final TopViewLayer owner;

	RetryClickListener(TopViewLayer owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.host.onRetry();
	}
}
