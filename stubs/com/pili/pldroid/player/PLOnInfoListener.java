// Stand-in for the pldroid player listener com.pili.pldroid.player.PLOnInfoListener
// (not served by any registry): told of player info such as buffering start and end.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
