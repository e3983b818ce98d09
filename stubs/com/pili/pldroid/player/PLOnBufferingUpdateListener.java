// Stand-in for the pldroid player listener com.pili.pldroid.player.PLOnBufferingUpdateListener
// (not served by any registry): told how much of a stream is buffered, in percent.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
