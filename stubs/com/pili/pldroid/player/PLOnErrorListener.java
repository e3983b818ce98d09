// Stand-in for the pldroid player listener com.pili.pldroid.player.PLOnErrorListener (not served by
// any registry): told of an error; PLMediaPlayer passes -2 when the source cannot be opened, -3 on a
// read or network failure and -1 otherwise.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
