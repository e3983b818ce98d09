/*
 * Holds six fixed Dolby stream-type codes, each pairing a video format with a Dolby audio tag, and
 * keeps a reference to its owning StreamSelector.
 */
package com.youku.playerservice.data;

import java.util.ArrayList;

class DolbyStreamCodes extends ArrayList<String> {
    final StreamSelector owner;

    DolbyStreamCodes(StreamSelector owner){
        this.owner = owner;
        this.add("mp4hd3v2sdr_dolby");
        this.add("mp5hd3v2vision_atmos");
        this.add("mp5hd3v2vision_dolby");
        this.add("mp5hd3v2hdr_dolby");
        this.add("mp5hd3v2hdr_atmos");
        this.add("mp4hd3v2sdr_atmos");
    }
}
