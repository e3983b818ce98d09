/*
 * Turns a StreamSelector's bit streams into a sorted list of QualityItem entries, keeping only
 * streams that share the current bit stream's stream name. Each kept stream's type code picks the
 * item's third value. Codes 0 and 4 appear only when the player reports HD2 or HD3 support. The
 * result is never null: a null selector or an empty bit stream list gives an empty list.
 */
package com.youku.player2.util;

import com.youku.player2.data.QualityItem;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.util.ListUtils;
import com.youku.playerservice.util.QualityNames;
import com.youku.uplayer.MediaPlayerProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QualityListBuilder {

    public static List<QualityItem> getQualityItems(StreamSelector streamSelector) {
        List<QualityItem> list = new ArrayList<QualityItem>();

        if (streamSelector == null || ListUtils.isEmpty(streamSelector.getBitStreamList())) {
            return list;
        }

        for (BitStream bitStream : streamSelector.getBitStreamList()) {
            // Streams with a different stream name are skipped, so the list offers only variants
            // of the current stream.
            if (!bitStream.getStreamName().equals(streamSelector.getCurrentBitStream().getStreamName())) {
                continue;
            }
            // type code 9 is never offered in the quality list
            if (bitStream.getTypeCode() == 9) {
                continue;
            }
            String name = QualityNames.toDisplayName(bitStream.getTypeCode());
            switch (bitStream.getTypeCode()) {
                case 0:
                    if (MediaPlayerProxy.isHD2Supported()) {
                        list.add(new QualityItem(name, bitStream.getTypeCode(), 2));
                    }
                    break;
                case 1:
                    list.add(new QualityItem(name, bitStream.getTypeCode(), 3));
                    break;
                case 2:
                    list.add(new QualityItem(name, bitStream.getTypeCode(), 4));
                    break;
                case 4:
                    if (MediaPlayerProxy.isHD3Supported()) {
                        list.add(new QualityItem(name, bitStream.getTypeCode(), 1));
                    }
                    break;
                case 5:
                    list.add(new QualityItem(name, bitStream.getTypeCode(), 5));
                    break;
                // Type codes other than 0, 1, 2, 4 and 5 produce no item.
                default:
                    break;
            }
        }

        if (!ListUtils.isEmpty(list)) {
            // The order comes from QualityItem's natural ordering.
            Collections.sort(list);
        }

        return list;
    }
}
