/*
 * Wraps a StreamSelector and answers player queries about the current video: show metadata fields,
 * whether the current bit stream has a usable URL, and the m3u8 URL of the stream that best
 * matches a requested quality in the current audio language. On construction it copies the DVD
 * audio languages and sorts the DVD points into three lists by their ctype. The show-field, source
 * and m3u8 lookups read the selector again on every call. The point and language lists are filled
 * once by the constructor and are not refreshed afterwards.
 */
package com.youku.player2.data;

import android.text.TextUtils;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.data.DolbySupport;
import com.youku.playerservice.data.SegmentInfo;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.data.StreamType;
import com.youku.upsplayer.module.AudioLang;
import com.youku.upsplayer.module.Dvd;
import com.youku.upsplayer.module.Point;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.VideoInfo;

import java.util.ArrayList;

@Deprecated
public class VideoUrlInfo {

    /**
     * These four lists are filled only by parseDvd during construction; they are appended to and
     * never cleared.
     */
    private ArrayList<AudioLang> audioLangs = new ArrayList<AudioLang>();
    private ArrayList<Point> otherPoints = new ArrayList<Point>();
    private ArrayList<Point> standardPoints = new ArrayList<Point>();
    private ArrayList<Point> cutPoints = new ArrayList<Point>();
    private String languageCode = "";

    /**
     * Final and read on every query, so a VideoUrlInfo sees later changes to the selector's
     * current bit stream and language.
     */
    private final StreamSelector playerData;

    private int quality;

    /**
     * Builds an empty selector and skips parsing, so every point and language list stays empty.
     */
    @Deprecated
    public VideoUrlInfo() {
        playerData = new StreamSelector();
    }

    /**
     * The selector must be non-null. DVD data is parsed only if video info is already present, so
     * info attached to the selector later never reaches the lists.
     */
    public VideoUrlInfo(StreamSelector playerData) {
        this.playerData = playerData;
        if (playerData.getVideoInfo() != null) {
            parseVideoInfo(getPlayerData().getVideoInfo());
        }
    }

    public StreamSelector getPlayerData() {
        return playerData;
    }

    private synchronized void parseVideoInfo(VideoInfo videoInfo) {
        Dvd dvd = videoInfo.getDvd();
        parseDvd(dvd);
    }

    /**
     * Points are copied field by field into new Point objects. A ctype of "standard" or
     * "contentad" goes to standardPoints, "cut" goes to cutPoints, and any other non-empty type
     * goes to otherPoints. Points with a null or empty ctype are dropped, and a null dvd or null
     * arrays add nothing.
     */
    private void parseDvd(Dvd dvd) {
        if (dvd != null) {
            AudioLang[] audiolangs = dvd.audiolang;
            if (audiolangs != null) {
                for (int index = 0; index < audiolangs.length; index++) {
                    audioLangs.add(audiolangs[index]);
                }
            }
            Point[] points = dvd.point;
            if (points != null) {
                for (int index = 0; index < points.length; index++) {
                    Point point = new Point();
                    point.start = points[index].start;
                    point.ctype = points[index].ctype;
                    point.title = points[index].title;
                    point.desc = points[index].desc;
                    // An empty al is not copied, so the new Point keeps whatever al it was created
                    // with.
                    if (!TextUtils.isEmpty(points[index].al)) {
                        point.al = points[index].al;
                    }
                    point.cut_vid = points[index].cut_vid;

                    if (!TextUtils.isEmpty(point.ctype)) {
                        if (point.ctype.equals("standard") || point.ctype.equals("contentad")) {
                            standardPoints.add(point);
                        } else if (point.ctype.equals("cut")) {
                            cutPoints.add(point);
                        } else {
                            otherPoints.add(point);
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns null when the video info or its show is absent; getLicenseNum does the same.
     */
    public String getYoukuRegisterNum() {
        if (playerData.getVideoInfo() != null && playerData.getVideoInfo().getShow() != null) {
            return playerData.getVideoInfo().getShow().youku_register_num;
        }
        return null;
    }

    public String getLicenseNum() {
        if (playerData.getVideoInfo() != null && playerData.getVideoInfo().getShow() != null) {
            return playerData.getVideoInfo().getShow().license_num;
        }
        return null;
    }

    public boolean hasSource() {
        if (playerData.getCurrentBitStream() != null) {
            String url = playerData.getCurrentBitStream().getUrl();
            // The literal "none" counts as no source, just like a null URL or a missing current
            // bit stream.
            return url != null && !url.equals("none");
        }

        return false;
    }

    public boolean isExclusive() {
        if (playerData.getVideoInfo() != null && playerData.getVideoInfo().getShow() != null) {
            return playerData.getVideoInfo().getShow().exclusive;
        }
        return false;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Returns "" when there are no streams, or when no stream with known segment info matches the
     * current language. An exact quality match returns at once.
     */
    public String getM3u8Url(int iQuality) {

        if (playerData.getVideoInfo() == null
                || playerData.getVideoInfo().getStream() == null
                || playerData.getVideoInfo().getStream().length == 0) {
            return "";
        }

        Stream destStream = null;
        int bestDiff = StreamSelector.maxDiff;

        String currentLanguageCode = playerData.getCurrentLanguage();
        PlayerLog.debug("YoukuVideoInfo", "quality:" + iQuality);
        PlayerLog.debug("YoukuVideoInfo", "getCurrentLanguageCode:" + playerData.getCurrentLanguage());
        for (Stream stream : playerData.getVideoInfo().getStream()) {
            // Streams whose type has no segment info are skipped entirely, even for closeness
            // ranking.
            SegmentInfo segmentInfo = DolbySupport.findSegment(stream.stream_type);
            if (segmentInfo == null){
                continue;
            }
            if (stream.audio_lang.equalsIgnoreCase(currentLanguageCode)) {
                int quality = segmentInfo.quality;
                if (quality == iQuality) {
                    return stream.m3u8_url;
                } else {
                    // otherwise keep the stream whose level is closest to the requested one
                    int diff = Math.abs(StreamType.fromCode(quality).level - StreamType.fromCode(iQuality).level);
                    // The strict comparison keeps the first of equally close streams. For example,
                    // with a requested level of 3 and candidates at levels 1 then 4, the diffs are
                    // 2 then 1, so the level-4 stream wins. A diff must also be below
                    // StreamSelector.maxDiff to count.
                    if (diff < bestDiff) {
                        bestDiff = diff;
                        destStream = stream;
                    }
                }
            }
        }
        return destStream != null ? destStream.m3u8_url : "";

    }

    public int getQuality() {
        return quality;
    }
}
