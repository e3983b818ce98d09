/*
 * Switches playback to another bit stream that has the same encoding, through the player's stream
 * selector.
 */
package com.youku.player2.plugin.changequality;

import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.api.IPlayerService;
import com.youku.playerservice.NativeConfig;
import com.youku.playerservice.Task;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class SmoothQualityService implements IPlayerService {

    private NativeConfig playerCore;
    private PlayerContext playerContext;
    private List<Task<Integer>> listeners = new ArrayList<>();

    public SmoothQualityService(PlayerContext playerContext) {
        this.playerContext = playerContext;
        playerCore = playerContext.getNativeConfig();
    }

    // Switches to the stream of the requested quality that has the current stream's encoding.
    public int selectQuality(int quality) {
        // Returns early when the requested quality already equals the selector's quality index.
        // Every path returns the requested quality, whether or not a stream was switched.
        if (playerCore.getStreamSelector().getQualityIndex() == quality) {
            return quality;
        }

        List<BitStream> bitStreamList;
        BitStream bitStream;

        bitStreamList = playerCore.getStreamSelector().getBitStreamList();
        bitStream = playerCore.getStreamSelector().getCurrentBitStream();
        if (bitStream == null) {
            return quality;
        }

        // Takes the first non-null stream that has the requested quality and whose encode id
        // equals the current stream's. For example, if the current stream has encode id X and the
        // list holds quality 0 under ids Y and then X, the second entry is chosen. If none
        // matches, the selection is left unchanged.
        if (!ListUtils.isEmpty(bitStreamList)) {
            for (BitStream item : bitStreamList) {
                if (item != null && item.getQuality() == quality) {
                    if (item.getEncodeId().equals(bitStream.getEncodeId())) {
                        playerCore.getStreamSelector().setCurrentBitStream(item);
                        StreamSelector streamSelector = playerCore.getStreamSelector();
                        streamSelector.setHeadOffset(streamSelector.getHeadDuration());
                        break;
                    }
                }
            }
        }

        return quality;
    }
}
