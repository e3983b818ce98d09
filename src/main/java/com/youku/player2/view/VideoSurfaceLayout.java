/*
 * Frame layout that hosts the player's rendering view. createPlayer builds a NativePlayer from the
 * config and creates a SurfaceView, TextureView or CacheTextureView according to the config's
 * render type. It hands that view to the player, adds it full size and centered on a black
 * background, and attaches a layout-change listener bound to this layout and the player.
 * getVideoView returns the view from the latest call.
 */
package com.youku.player2.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.youku.playerservice.NativeConfig;
import com.youku.playerservice.NativePlayer;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.widget.CacheTextureView;

public class VideoSurfaceLayout extends FrameLayout {

    int surfaceMode;

    public VideoSurfaceLayout(Context context) {
        super(context);
    }

    int index;

    private View videoView;
    
    private int renderType;

    public NativeConfig createPlayer(PlayerConfig config, Context context) {
        NativeConfig player = new NativePlayer(context,config);
        
        renderType = config.getRenderType();
        
            // Render type 1 picks TextureView and 2 picks CacheTextureView. Type 0 and every other
            // value go to default and use SurfaceView, so videoView is always set before addView.
            switch (renderType) {
                // 使用surfaceview来播放视频
                case 0:
                default:
                    SurfaceView surfaceView = new SurfaceView(getContext());
                    player.setSurfaceView(surfaceView);
                    videoView = surfaceView;
                    break;
                // 使用TextureView来播放视频
                case 1:
                    TextureView textureView = new TextureView(getContext());
                    player.setTextureView(textureView);
                    videoView = textureView;
                    break;
                    
                case 2:
                    CacheTextureView cacheTextureView = new CacheTextureView(getContext());
                    player.setTextureView(cacheTextureView);
                    videoView = cacheTextureView;
                    break;
            }
        
        // Each call adds another child, and videoView then points at the newest one.
        addView(videoView,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,Gravity.CENTER));
        setBackgroundColor(Color.BLACK);
        videoView.addOnLayoutChangeListener(new VideoLayoutChangeListener(this,player));
        configure(config, context);
        return player;
    }

    private void configure(PlayerConfig config, Context context) {
    }

    public View getVideoView() {
        return videoView;
    }
    
}
