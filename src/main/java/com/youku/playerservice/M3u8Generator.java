/*
 * Turns a stream selector into playlist text. Source type 1 builds from the current bit stream's
 * segments and total duration, type 2 returns the selector's own URL unchanged, and type 3 builds
 * from the selector's segment list and duration; any other type yields null. buildPlaylist writes
 * the header, one EXTINF line and one URL line per segment, and an end-list tag, then logs the
 * result.
 */
package com.youku.playerservice;

import android.text.TextUtils;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.data.Segment;
import com.youku.playerservice.data.StreamSelector;

import java.util.List;

public class M3u8Generator  implements PlayerSettings{

	@Override
	public String toPlaylist(StreamSelector streamSelector) {
		String resultM3u8Url = null;
		int fromType = streamSelector.getSourceType();
		switch (fromType) {
		case 1: {
			resultM3u8Url = buildPlaylist(streamSelector, streamSelector
					.getCurrentBitStream().getSegments(), streamSelector
					.getCurrentBitStream().getTotalDuration());
		}
			break;
		case 2: {
			resultM3u8Url = streamSelector.getUrl();
		}
			break;
		case 3: {
			resultM3u8Url = buildPlaylist(streamSelector,
					streamSelector.getSegmentList(),
					streamSelector.getDuration());
		}
			break;
		}

		return resultM3u8Url;
	}

	public static String buildPlaylist(StreamSelector streamSelector,
			List<Segment> segments, long totalDur) {
		StringBuffer m3u8Buffer = new StringBuffer();
		m3u8Buffer.append("#PLSEXTM3U\n"); // head
		m3u8Buffer.append("#EXT-X-TARGETDURATION:"); // total time
		m3u8Buffer.append(totalDur);
		m3u8Buffer.append("\n#EXT-X-VERSION:2\n#EXT-X-DISCONTINUITY\n");
		// A null or empty segment list still yields a playlist with only the header and end tag.
		for (int i = 0; segments != null && i < segments.size(); ++i) {
			Segment segment = segments.get(i);
			m3u8Buffer.append("#EXTINF:");
			m3u8Buffer.append(segment.getDuration());// 切片时长
			String segmentUrl;
			if (streamSelector.isRtmp()) {
				segmentUrl = segment.getRtmpUrl()
						+ "&yk_demand_type=rtmpe&fileSize="
						+ segment.getFileSize();
			} else {
				segmentUrl = segment.getUrl();
			}
			// Only the first segment carries the start offset and quality. A head duration above
			// 1000 wins, so 5000 gives " START_TIME 5000 HD q"; otherwise the head length is used
			// when ads are enabled and a DVD head exists.
			if (i == 0) {
				long startTime = streamSelector.getHeadDuration();
				if (startTime > 1000) {
					m3u8Buffer.append(" START_TIME ");
					m3u8Buffer.append(streamSelector.getHeadDuration());
				} else if (streamSelector.isAdEnabled()
						&& streamSelector.hasDvdHead()
						&& streamSelector.getHeadLength() > 0) {
					m3u8Buffer.append(" START_TIME ");
					m3u8Buffer.append(streamSelector.getHeadLength());
				}
				m3u8Buffer.append(" HD ");
				m3u8Buffer.append(streamSelector.getQualityIndex());
			}

			m3u8Buffer.append("\n");
			m3u8Buffer.append(segmentUrl);
			String backupURLs = streamSelector.buildBackupUrls(segment
					.getBackupUrls());
			// Backup URLs go on the same line after a semicolon, and isEmpty skips both null and
			// empty.
			if (!TextUtils.isEmpty(backupURLs)) {
				m3u8Buffer.append(";");
				m3u8Buffer.append(backupURLs);
			}
			m3u8Buffer.append("\n");
		}
		m3u8Buffer.append("#EXT-X-ENDLIST\n");
		PlayerLog.debug("DefaultDataSourceProcessor",
				"构建m3u8列表stream type:" + streamSelector.getQualityIndex()
						+ " vid:" + streamSelector.getEncodeId());
		PlayerLog.debug("DefaultDataSourceProcessor", m3u8Buffer.toString());
		return m3u8Buffer.toString();
	}
}
