// Stand-in for the pldroid player listener com.pili.pldroid.player.PLOnPreparedListener
// (not served by any registry): told when the source is prepared, with the time the preparation took in ms.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
