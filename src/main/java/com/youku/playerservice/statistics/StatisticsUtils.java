/*
 * Static helpers for the statistics code: numeric parsing that reports failures, a player-state
 * check, stream and decoding name mapping, and debug logging of parameter and measurement maps.
 */
package com.youku.playerservice.statistics;

import android.text.TextUtils;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.statistics.vpm.VpmStatistics;

import java.util.Map;

public class StatisticsUtils {

    /**
     * Any parse failure, including null or non-numeric text, is reported to VpmStatistics with the
     * raw value and yields 0.0, so callers cannot tell a failure from a real zero.
     */
    public static double parseDoubleSafe(String value) {
        try {
            return Double.valueOf(value);
        } catch (Exception e) {
            VpmStatistics.commitFail("vpm", "commitPlayErrInfoStatistics", "02", value);
          return 0.0;
        }
      }
    
    /**
     * State 3 is treated as stopped; a null source throws.
     */
    public static boolean isPlayerStopped(MediaSource mediaSource) {
        return mediaSource.getState() == 3;
    }
    
	/**
	 * Maps a stream code to a display name; code 99 takes the name from settings through
	 * extractAfterMarker and may return null, and unknown codes give "-1".
	 */
	public static String getDefinitionName(int stream, String settings) {
		switch (stream) {
		case 99:
			return extractAfterMarker(settings);
		case 5:
			return "省流";
		case 2:
			return "标清";
		case 1:
			return "高清";
		case 0:
			return "超清";
		case 4:
			return "1080P";
		default:
			return "-1";
		}
	}

	private static String extractAfterMarker(String value) {
		if (!TextUtils.isEmpty(value)) {
			// Returns the text between the first and second "hd3v2", e.g. "xhd3v2720P" gives
			// "720P". Null or empty input, or no text after the marker, gives null.
			String[] split = value.split("hd3v2");
			if (split.length > 1) {
				return split[1];
			}
		}
		return null;
	}
	
	/**
	 * Returns the enum ordinal as text: HARDWARE in preview mode and SOFTWARE otherwise, including
	 * for a null selector, so the result depends on DecodingType's declaration order.
	 */
	public static String getDecodingTypeName(StreamSelector streamSelector) {
		DecodingType newType = ( streamSelector != null && streamSelector.isPreviewMode() )  ? DecodingType.HARDWARE : DecodingType.SOFTWARE;
		return newType.ordinal() + "";
	}
    
    /**
     * 统计日志打印
     * @param TAG
     * @param logTitle
     * @param commitParams
     * @param commitDatas
     * @return boolean
     */
    public static boolean logStatistics(String TAG, String logTitle, Map<String, String> commitParams, Map<String, Double> commitDatas) {
        // Returns false and logs nothing if the tag or either map is null; the title is not
        // checked, so a null title prints as "null".
        if (TAG == null) {
            return false;
        }
        
        if (commitParams == null) {
            return false;
        }
        
        if (commitDatas == null) {
            return false;
        }
        
        String logPrint = new StringBuffer()
            .append(" \n")
            .append("#################################开始 " + logTitle + " #####################################")
            .append("\n")
            .append(StatisticsUtils.mapToString(commitParams))
            .append(StatisticsUtils.mapToString(commitDatas))
            .append("##################################结束 " + logTitle + " ####################################")
            .append(" \n")
            .toString();
        PlayerLog.debug(TAG, logPrint);
        return true;
    }
    
    /**
     * Writes one key=value line per entry in the map's iteration order, skipping null keys; null
     * values print as "null".
     */
    public static <T> String mapToString(Map<String, T> map) {
        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            String key = entry.getKey();
            T value = entry.getValue();
            if (key != null) {
                buffer.append(key)
                    .append("=")
                    .append(value)
                    .append("\n");
            }
        }
        return buffer.toString();
    }
}
