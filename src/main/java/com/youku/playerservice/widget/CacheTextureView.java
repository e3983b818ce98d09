/*
 * TextureView that, when attached to a window, swaps in a SurfaceTexture stored by the caller
 * whenever it differs from the current one, on API 16 and later.
 */
package com.youku.playerservice.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.TextureView;

public class CacheTextureView extends TextureView{

	private SurfaceTexture cacheSurfaceTexture;
	
	
	public CacheTextureView(Context context) {
		super(context);
	}
	
	public void setCacheSurfaceTexture(SurfaceTexture st){
		cacheSurfaceTexture = st;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		SurfaceTexture curTexture = getSurfaceTexture();
		// With nothing cached and no texture yet, both are null and nothing changes.
		if(curTexture != cacheSurfaceTexture){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				setSurfaceTexture(cacheSurfaceTexture);
			}
		}
	
	}

}
