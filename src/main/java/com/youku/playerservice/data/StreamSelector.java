/*
 * Turns one video's playback metadata into a choice of stream and the settings that go with it. A
 * constructor taking a MediaSource sets the source type: 2 for a direct URL, 3 for a list of
 * segments, and 1 otherwise, which means the data will come from a VideoInfo response.
 * buildFromData then reads that response in a fixed order: controller, video, subtitles, bit
 * streams, DVD head and tail, pay info and show. After that it picks the audio language and calls
 * selectBitStream, whose result becomes the current bit stream. Later queries such as getDrmKey,
 * getVrType and checkCdnAvailability all read that current bit stream.
 */
package com.youku.playerservice.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.youku.logging.core.PlayerLog;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.data.request.UpsUrlBuilder;
import com.youku.playerservice.util.DeviceUtils;
import com.youku.playerservice.util.EncryptUtils;
import com.youku.playerservice.util.ListUtils;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.upsplayer.module.AfterVideoInfo;
import com.youku.upsplayer.module.Controller;
import com.youku.upsplayer.module.Dvd;
import com.youku.upsplayer.module.Fee;
import com.youku.upsplayer.module.Pay;
import com.youku.upsplayer.module.Segs;
import com.youku.upsplayer.module.Show;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.SubCategories;
import com.youku.upsplayer.module.SyncState;
import com.youku.upsplayer.module.Trial;
import com.youku.upsplayer.module.User;
import com.youku.upsplayer.module.Video;
import com.youku.upsplayer.module.VideoInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class holds mutable state for one playback. Of its methods, only buildFromData is
 * synchronized; every other setter and getter reads or writes the same fields without a lock.
 */
public class StreamSelector {
    private static final String TAG = LogTag.TAG_PLAYER;
    /**
     * Shared StreamType constants. Their first arguments (5, 2, 1, 0, 4, 99) are the same numbers
     * that the methods below compare against bit stream formats; for example, buildBitStreams
     * treats 99 as the Dolby format and hasHd3BitStream looks for 4.
     */
    static StreamType tierOne = new StreamType(5, 1);
    static StreamType tierTwo = new StreamType(2, 2);
    static StreamType tierThree = new StreamType(1, 4);
    static StreamType tierFour = new StreamType(0, 8);
    static StreamType tierFive = new StreamType(4, 16);
    static StreamType tierDolby = new StreamType(99, 32);
    /**
     * The MediaSource given to the constructor. setSettings can replace it, but that does not copy
     * its values into the fields again.
     */
    private MediaSource settings;

    private String encodeId;
    private String title;
    /**
     * 1 means the fields are filled from a VideoInfo by buildFromData, 2 means playback from the
     * url field, and 3 means playback from the segments list. Only the constructors set it.
     */
    private int sourceType;

    private boolean adEnabled = false;

    @Deprecated
    private int headOffset = 0;

    /**
     * Starts as the head offset or head length passed to a constructor, and only setHeadDuration
     * changes it later. It is separate from headLength, which comes from the DVD head value.
     */
    private int headDurationMs = 0;

    private boolean rtmpMode = false;

    private boolean longVideo = false;

    private boolean phoneStream;

    /**
     * -1 means no quality was requested. selectBitStream treats both -1 and 3 as "derive the mode
     * from the controller and the device".
     */
    private int requestedQuality = -1;

    private String audioCodec = "";

    // quality index
    private int qualityIndex = -1;

    /**
     * isDefaultQuality compares this public field with qualityIndex. While both are still -1,
     * before any stream is chosen, that comparison is true, which also affects isDrmFallback and
     * getDrmKey.
     */
    public int defaultQuality = -1;

    /**
     * Filled only by buildBitStreams, which adds to it without clearing it. H.265 streams come
     * first, then each normal stream whose format no H.265 stream already covers.
     */
    private List<BitStream> bitStreams = new ArrayList<BitStream>();

    private boolean hasPanorama = false;

    private boolean forceHttps = false;

    private boolean autoStream = false;

    private String categoryLetterId;
    private String subcategoryId;
    /**
     * Set by buildFromData and setCurrentBitStream. Language, DRM key lookup, VR type, format code
     * and the CDN check all read it.
     */
    private BitStream currentBitStream;
    protected VideoInfo videoInfo;

    // stream mode - 视频码流类型
    private int streamMode;
    /**
     * Parsed from the DVD head text in applyDvdHeadTail. It stays 0 when there is no head value.
     */
    private int headLength;
    private String cdnToken;
    private String requestTag;
    private boolean regionBound;
    private String regionName;
    private String cdnIp = "";
    private boolean payRequired;
    private boolean copyrightDrm;
    private boolean chinaDrm;
    //会员拖尾信息结构
    private PayInfo payInfo;

    protected int stage;
    protected String sourceKey;
    private String playSource;
    protected boolean forceDownload;
    private String showTitle;
    private String showThumbUrl;
    private String showVthumbBig;
    private int durationMs;
    /**
     * First copied from the settings in the constructor. applyShowInfo later overwrites it with
     * the show's stage.
     */
    private int stageCode = 0;
    private List<String> showKinds;
    private String copyright;
    private boolean exclusive = false;
    /**
     * Holds the last value computed by getPlayMode. It starts at 0, and nothing in this class
     * resets it.
     */
    private int playModeValue = 0;
    private String showId;
    private String streamLabel;
    private boolean vrFlag;
    private String nativePath;
    private String importPath;
    protected String url;
    protected List<Segment> segments;
    protected long baseFileId;
    /**
     * The name of the last stream whose segment info has format 99. If several such streams exist,
     * the later one in the response wins.
     */
    private String dolbyStreamType;
    // key is format + language, eg. "1zh-Hant"
    private Map<String, String> drmKeys = new HashMap<String, String>();
    // for china drm
    private Map<String, Integer> drmSkipCounts = new HashMap<String, Integer>();
    /**
     * A key set from outside. getDrmKey returns it, instead of the per-stream keys, for URL
     * playback or DRM fallback.
     */
    private String drmKey = null;
    public int startPosition = 0;
    public int retryCount = 0;
    // class level 使用的模式
    private int classLevel = 1;
    public boolean showHint = false;
    private String streamTag;
    /**
     * Defaults to 7. The MediaSource constructor replaces it with the settings' maxLevel.
     */
    private int maxLevel = 7;
    private String networkType;
    private String videoIdStr;
    private int tailLength;
    /**
     * isDrmFallback only reports true when this flag is set and the quality is also the default
     * one.
     */
    private boolean drmFallbackEnabled;
    private boolean cacheMode;
    private Bundle extras = new Bundle();
    /**
     * The starting distance for nearest-level matching in selectBitStream; a stream whose level
     * distance is larger is never picked by nearness. The field is public and static, so changing
     * it affects every instance.
     */
    public static int maxDiff = 100;
    private UpsUrlBuilder requestConfig;

    /**
     * hasLanguageStream checks this list: a stream type name found here counts as a Dolby stream.
     */
    private List<String> dolbyStreamTypes = new DolbyStreamCodes(this);
    public SyncState syncState = new SyncState();
    /**
     * -1 means checkCdnAvailability has not run yet. After it runs, this holds its 0 or 1 result,
     * so the check runs only once per instance.
     */
    private int cachedCdnResult = -1;


    /**
     * Default source type 1: the fields are expected to be filled later by buildFromData.
     */
    public StreamSelector() {
        sourceType = 1;
    }

    /**
     * URL playback. The url field is set, so getDrmKey returns the externally set drmKey.
     */
    @Deprecated
    public StreamSelector(String url) {
        this.url = url;
        sourceType = 2;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Segment playback. The given length is used as both head offset and head duration; the
     * DVD-derived headLength is not touched.
     */
    @Deprecated
    public StreamSelector(List<Segment> segments, long baseFileId, int headLength) {
        this.segments = segments;
        this.baseFileId = baseFileId;
        sourceType = 3;

        this.headOffset = headLength;
        this.headDurationMs = headLength;
    }


    public MediaSource getSettings() {
        return settings;
    }

    public StreamSelector setSettings(MediaSource settings) {
        this.settings = settings;
        return this;
    }

    /**
     * Copies the request settings. The requested quality seeds both requestedQuality and
     * qualityIndex. In URL mode a URL takes precedence over segments, and URL mode with neither a
     * URL nor segments falls back to source type 1.
     */
    public StreamSelector(MediaSource settings) {
        this.settings = settings;

        this.encodeId = settings.encodeId;
        this.requestedQuality = settings.getQuality();
        this.qualityIndex = settings.getQuality();

        this.headOffset = settings.getHeadOffset();
        this.headDurationMs = settings.getHeadOffset();

        this.maxLevel = settings.maxLevel;

        this.setStageCode(settings.getStageCode());
        this.setStreamLabel(settings.getStreamLabel());
        this.setShowId(settings.getShowId());
        this.setAdEnabled(settings.isAdEnabled());
        this.setPlaySource(settings.getPlaySource());
        this.setRegionBound(settings.isRegionBound());
        this.setAudioCodec(settings.getAudioCodec());

        this.setRequestConfig(settings.getRequestConfig());

        if (settings.isUrlMode() && settings.getUrl() != null) {
            sourceType = 2;
            url = settings.getUrl();
        } else if (settings.isUrlMode() && settings.getSegments() != null) {
            sourceType = 3;
            segments = settings.getSegments();
            baseFileId = settings.getBaseFileId();
            this.headOffset = settings.getHeadLength();
            this.headDurationMs = settings.getHeadLength();
        } else {
            sourceType = 1;
        }

    }

    public int getPlayMode() {
        if (isRtmp()) {
            playModeValue = 1;
        } else if (isCopyrightDrm()) {
            playModeValue = 2;
        } else if (isChinaDrm()) {
            playModeValue = 3;
        }
        return playModeValue;
    }

    public String getDolbyStreamType() {
        return dolbyStreamType;
    }


    public StreamSelector setStreamLabel(String streamLabel) {
        this.streamLabel = streamLabel;
        return this;
    }

    public void setCdnIp(String cdnIp) {
        this.cdnIp = cdnIp;
    }

    public String getCdnIp() {
        return cdnIp;
    }

    public void setEncodeId(final String encodeId) {
        this.encodeId = encodeId;
    }

    public void setPayRequired(boolean payRequired) {
        this.payRequired = payRequired;
    }


    public boolean isPayRequired() {
        return payRequired;
    }

    public void setCopyrightDrm(boolean copyrightDrm) {
        this.copyrightDrm = copyrightDrm;
    }

    public boolean isCopyrightDrm() {
        return copyrightDrm;
    }

    public void setChinaDrm(boolean chinaDrm) {
        this.chinaDrm = chinaDrm;
    }

    public boolean isChinaDrm() {
        return chinaDrm;
    }

    public int getHeadLength() {
        return headLength;
    }


    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    public String getPlaySource() {
        return playSource;
    }


    public String getShowId() {
        return showId;
    }

    /**
     * The order of calls matters. applyVideoInfo must run first because it sets rtmpMode and
     * encodeId, and applySubtitles must run before buildBitStreams because both rtmpMode and the
     * import path decide which H.265 streams are kept. resolveAudioLang needs the DVD data in
     * videoInfo, and qualityIndex only changes when a stream is found.
     */
    public synchronized void buildFromData(Context context, VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        applyController(videoInfo.getController());
        applyVideoInfo(videoInfo.getVideo());
        applySubtitles(videoInfo);
        buildBitStreams();
        applyDvdHeadTail(videoInfo.getDvd());
        buildPayInfo(videoInfo.getPay(), videoInfo.getFee(), videoInfo.getShow(), videoInfo.getUser(),
                videoInfo.getTrial());
        applyShowInfo(videoInfo.getShow());
        String langCode = resolveAudioLang(videoInfo);
        BitStream bitStream = selectBitStream(context, requestedQuality, langCode);
        currentBitStream = bitStream;
        if (bitStream != null) {
            qualityIndex = bitStream.getFormat();
        }
    }

    /**
     * Only ever switches phoneStream on, when is_phone_stream is "1"; it never switches it off. A
     * null controller leaves both fields as they were.
     */
    @Deprecated
    private void applyController(Controller controller) {

        if (controller != null) {
            if ("1".equals(controller.is_phone_stream)) {
                phoneStream = true;
            }

            this.streamMode = controller.stream_mode;
        }
    }

    /**
     * With one subtitle, it becomes the import path. With two or more, only the first two are
     * read: if the second has language "chs", it becomes the import path and the first becomes the
     * native path; otherwise the first is imported and the second is native.
     */
    private void applySubtitles(VideoInfo videoInfo) {
        if (videoInfo.getSubtitles() != null && videoInfo.getSubtitles().length > 0) {

            if (videoInfo.getSubtitles().length == 1) {
                setImportPath(videoInfo.getSubtitles()[0].url);
            }
            if (videoInfo.getSubtitles().length > 1) {
                setImportPath(videoInfo.getSubtitles()[0].url);
                if ("chs".equals(videoInfo.getSubtitles()[1].subtitle_lang)) {
                    setImportPath(videoInfo.getSubtitles()[1].url);
                    setNativePath(videoInfo.getSubtitles()[0].url);
                } else {
                    setNativePath(videoInfo.getSubtitles()[1].url);
                }
            }
        }
    }

    /**
     * Returns an empty string rather than null when there is no video info or no video.
     */
    public String getCtype() {
        if (getVideoInfo() != null && getVideoInfo().getVideo() != null) {
            return getVideoInfo().getVideo().ctype;
        } else {
            return "";
        }
    }

    /**
     * Reads the language of the current bit stream and reports whether any stream type listed for
     * that language appears in dolbyStreamTypes.
     */
    public boolean hasLanguageStream() {
        if (videoInfo != null && videoInfo.getVideo() != null) {
            String language = getCurrentLanguage();
            List<String> streams = videoInfo.getVideo().getStreamByLanguage(language);

            if (streams != null) {
                for (String streamType : streams) {
                    if (streamType != null && dolbyStreamTypes.contains(streamType)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Looks only at the first show kind and compares it with one fixed label. Each reference along
     * the way is null-checked, so missing data gives false.
     */
    public boolean isInteractive() {
        return videoInfo != null && videoInfo.getShow() != null && videoInfo.getShow().showkind != null &&
                videoInfo.getShow().showkind.length > 0 &&
                videoInfo.getShow().showkind[0] != null && videoInfo.getShow().showkind[0].equals("剧情互动");
    }


    /**
     * Reads the videoInfo field, not a parameter, so that field must already be set; buildFromData
     * sets it first. An empty language or missing DVD audio list gives false.
     */
    private boolean isAudioLangAvailable(String lang) {
        if (TextUtils.isEmpty(lang) || videoInfo.getDvd() == null || videoInfo.getDvd().audiolang == null) return false;

        for (int i = 0; i < videoInfo.getDvd().audiolang.length; i++) {
            if (lang.equals(videoInfo.getDvd().audiolang[i].langcode)) {
                return true;
            }
        }

        return false;
    }

    // prefer the set audio language; otherwise take the language of the audio track whose vid is this video
    private String resolveAudioLang(VideoInfo videoInfo) {
        if (isAudioLangAvailable(audioCodec)) {
            return audioCodec;
        }

        if (videoInfo.getDvd() != null && videoInfo.getDvd().audiolang != null) {

            for (int i = 0; i < videoInfo.getDvd().audiolang.length; i++) {
                if (videoInfo.getDvd().audiolang[i].vid.equals(encodeId)) {
                    return videoInfo.getDvd().audiolang[i].langcode;
                }
            }
        } else {
            return null;
        }

        return null;

    }

    /**
     * Null when no stream has been chosen yet.
     */
    public String getCurrentLanguage() {
        return getCurrentBitStream() != null ? getCurrentBitStream().getLangCode() : null;
    }


    public void setQualityIndex(int qualityIndex) {

        this.qualityIndex = qualityIndex;
    }


    /**
     * Plain equality. For example, qualityIndex 2 with defaultQuality 2 is true, and both still at
     * -1 is also true.
     */
    public boolean isDefaultQuality() {
        return this.qualityIndex == this.defaultQuality;
    }


    /**
     * A null show leaves every field unchanged. Show kinds are only replaced when the array is
     * non-empty. The show's encodeid overrides any show id taken from the settings, and stageCode
     * follows show.stage.
     */
    private void applyShowInfo(Show show) {
        if (show == null) {
            return;
        }

        String[] showkind = show.showkind;
        if (showkind != null && showkind.length > 0) {
            this.showKinds = new ArrayList<String>(Arrays.asList(show.showkind));
        }
        this.showTitle = show.title;
        this.showThumbUrl = show.show_thumburl;
        this.showVthumbBig = show.show_vthumburl_big_jpg;
        this.stage = show.stage;
        this.stageCode = this.stage;
        this.exclusive = show.exclusive;  //独占视频
        this.copyright = show.copyright;
        this.showId = show.encodeid;
    }

    public String getShowThumbUrl() {
        return showThumbUrl;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }


    public String getRegion() {
        return regionName;
    }

    public int getQualityIndex() {
        return qualityIndex;
    }

    /**
     * Creates a new PayInfo on every call, so values from an earlier call are discarded. Each
     * source object is optional. Trial details are only filled when look_ten_type is 2, and their
     * numeric text goes through parseIntSafe.
     */
    private void buildPayInfo(Pay pay, Fee fee, Show show, User user, Trial trial) {
        payInfo = new PayInfo();
        if (pay != null) {
            payInfo.play = pay.can_play;
            payInfo.oriprice = String.valueOf(pay.price);
            payInfo.duration = String.valueOf(pay.duration);
        }
        if (fee != null) {
            if (fee.paid_type != null) {
                payInfo.payType = new ArrayList<String>(Arrays.asList(fee.paid_type));
            }
        }
        if (show != null) {
            payInfo.showid = show.encodeid;
            payInfo.showname = show.title;
            payInfo.paid = show.video_pay;
        }
        if (user != null) {
            payInfo.vip = String.valueOf(user.vip);
        }

        // trial
        if (trial != null) {
            // only parse list trial in payInfo
            if (trial.look_ten_type == 2) {
                payInfo.trail = new TrailInfo();
                payInfo.trail.type = trial.type;
                payInfo.trail.time = parseIntSafe(trial.time);
                payInfo.trail.episodes = parseIntSafe(trial.episodes);
                payInfo.trail.trialStr = trial.trial_str;
            }
        }
    }

    /**
     * Any text that does not parse gives 0 instead of an exception. For example, "12" gives 12,
     * while "", "abc" and "99999999999" (out of int range) all give 0.
     */
    private int parseIntSafe(String str) {
        if (TextUtils.isEmpty(str)) return 0;
        int ret = 0;
        try {
            ret = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public void setCdnToken(String cdnToken) {
        this.cdnToken = cdnToken;
    }


    public int getHeadDuration() {
        return headDurationMs;
    }

    public int getDuration() {
        return durationMs;
    }

    /**
     * Overwrites encodeId and title with the server's values. The cast applies to video.seconds
     * before the multiplication, so any fractional seconds are dropped first: 90.7 would give
     * 90000. RTMP and VR flags are only ever turned on here, never off.
     */
    private void applyVideoInfo(Video video) {
        if (video != null) {
            this.title = video.title;
            this.videoIdStr = String.valueOf(video.id);
            this.encodeId = video.encodeid;
            this.categoryLetterId = video.category_letter_id;
            SubCategories[] subCate = video.subcategories;
            if (subCate != null && subCate.length > 0 && subCate[0] != null) {
                this.subcategoryId = subCate[0].id;
            }

            durationMs = (int) video.seconds * 1000;
            if (!TextUtils.isEmpty(video.transfer_mode) && "rtmp".equals(video.transfer_mode)) {

                this.rtmpMode = true;
            }


            String[] types = video.type;
            if (types != null) {
                for (String type : types) {
                    if ("panorama".equals(type)) {
                        this.vrFlag = true;
                        break;
                    }
                }
            }

        }
    }

    /**
     * A null argument is ignored. Otherwise qualityIndex follows the new stream's format, so
     * isDefaultQuality is judged against it.
     */
    public void setCurrentBitStream(BitStream bitStream) {
        if (bitStream != null) {
            currentBitStream = bitStream;
            PlayerLog.debug(TAG, "currentBitStream: isH265=" + currentBitStream.isH265());
            qualityIndex = currentBitStream.getFormat();
        }

    }

    private boolean dvdHead;
    private boolean dvdTail;

    /**
     * Integer.valueOf throws NumberFormatException on non-numeric head or tail text. That
     * exception is not caught here and leaves buildFromData.
     */
    private void applyDvdHeadTail(Dvd dvd) {
        if (dvd != null) {
            if (!TextUtils.isEmpty(dvd.head)) {
                dvdHead = true;
                headLength = Integer.valueOf(dvd.head);
            }

            if (!TextUtils.isEmpty(dvd.tail)) {
                dvdTail = true;
                tailLength = Integer.valueOf(dvd.tail);
            }
        }
    }

    public boolean hasDvdHead() {
        return dvdHead;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getEncodeId() {
        return encodeId;
    }


    public void setHeadDuration(int headDurationMs) {
        this.headDurationMs = headDurationMs;
    }

    public boolean isRtmp() {
        return rtmpMode;
    }


    public boolean isPhoneStream() {
        return phoneStream;
    }

    /**
     * Joins the non-empty backup URLs. The backup counter only advances for entries that are
     * appended: ["a", "", "c"] gives "a&backup=1;c&backup=2", and null or empty input gives an
     * empty string.
     */
    public String buildBackupUrls(String[] backups) {
        StringBuffer buff = new StringBuffer();
        if (backups != null && backups.length > 0) {
            int index = 0, backupNumber = 1;
            for (; index < backups.length; ) {
                final String backup = backups[index];
                if (TextUtils.isEmpty(backup) == false) {
                    buff.append(backup);
                    buff.append("&backup=" + (backupNumber++));
                    if (index != backups.length - 1) {
                        buff.append(";");
                    }
                }
                index++;
            }
        }
        return buff.toString();
    }


    /**
     * Maps the controller's stream_mode to a format as follows: 1 to 2, 2 to 1, 3 to 0, 4 to 4 (or
     * 0 without HD3 support), 5 to 5, and anything else or no controller to 2. It then steps down
     * by device tier. For example, with a tier of 450, mode 0 fails 648 and becomes 1, fails 486
     * and becomes 2.
     */
    private int computeStreamMode(Context context) {
        int mode;
        if (videoInfo != null && videoInfo.getController() != null) {
            switch (videoInfo.getController().stream_mode) {
                case 1:
                    mode = 2;
                    break;
                case 2:
                    mode = 1;
                    break;
                case 3:
                    mode = 0;
                    break;
                case 4:
                    mode = MediaPlayerProxy.isHD3Supported() ? 4 : 0;
                    break;
                case 5:
                    mode = 5;
                    break;
                default:
                    mode = 2;
                    break;
            }
        } else {
            mode = 2;
        }
        if (mode == 0 && !MediaPlayerProxy.isHD2Supported()) mode = 1;

        int cap = DeviceUtils.getDeviceTier(context);
        if (mode == 0 && bitrateForMode(0) > cap) mode = 1;
        if (mode == 1 && bitrateForMode(1) > cap) mode = 2;

        return mode;
    }

    /**
     * Fixed values that computeStreamMode compares with the device tier. Every mode other than 4,
     * 0 and 1 shares the last value.
     */
    private static int bitrateForMode(int mode) {
        switch (mode) {
            case 4:
                return 972;
            case 0:
                return 648;
            case 1:
                return 486;
            default:
                return 432;
        }
    }

    /**
     * An exact format match wins and sets the distance to 0, so after it only streams at the same
     * level can replace it. Among streams of the same format, the higher rank wins. Example:
     * request 1 with formats 2 and 0 at equal distance; the later one in the list is kept, because
     * the test is less-than-or-equal.
     */
    public BitStream selectBitStream(Context context, int qualityType, String langCode) {
        if (bitStreams == null || bitStreams.size() == 0) {
            PlayerLog.error(TAG, "getBitStreamByQuality null, qualityType:" + qualityType + " langCode:" + langCode);
            com.youku.playerservice.util.PlayerLog.log("BitStreamList is null：" + encodeId);
            return null;
        }

        if (qualityType == -1 || qualityType == 3) {
            qualityType = computeStreamMode(context);
        }

        BitStream retBitStream = null;
        int nearestLevel = maxDiff;

        for (BitStream bitStream : bitStreams) {
            // A request for format 9 takes the first format 9 stream, whatever its language, and
            // stops searching.
            if (qualityType == 9 && bitStream.getFormat() == qualityType) {
                retBitStream = bitStream;
                break;
            }

            if (langCode != null && !langCode.equals(bitStream.getLangCode())) {
                continue;
            }

            // Format 9 streams are only reachable through the explicit request above, never
            // through nearest-level matching.
            if (bitStream.getFormat() == 9) continue;

            // exact format match
            if (bitStream.getFormat() == qualityType) {
                if (retBitStream == null
                        || retBitStream.getFormat() != bitStream.getFormat()
                        || bitStream.getRank() > retBitStream.getRank()) {
                    retBitStream = bitStream;
                }
                nearestLevel = 0;
                continue;
            }

            // otherwise take the stream whose level is nearest to the requested one
            int level = Math.abs(StreamType.fromCode(bitStream.getFormat()).level - StreamType.fromCode(qualityType).level);
            if (level <= nearestLevel) {

                if (retBitStream == null
                        || retBitStream.getFormat() != bitStream.getFormat()
                        || bitStream.getRank() > retBitStream.getRank()) {
                    retBitStream = bitStream;
                }
                nearestLevel = level;

            }

        }

        if (retBitStream == null) {
            PlayerLog.error(TAG, "can not find bitStream!");
            com.youku.playerservice.util.PlayerLog.log("can not find bitStream vid:" + encodeId + " qualityType:" + qualityType + " langCode:" + langCode);
        }

        PlayerLog.debug(TAG, "retBitStream: isH265=" + (retBitStream != null ? retBitStream.isH265() : false));
        return retBitStream;
    }


    public BitStream getCurrentBitStream() {
        return this.currentBitStream;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect selection.
     */
    public List<BitStream> getBitStreamList() {

        return bitStreams;
    }

    /**
     * Audio streams look up their segment info by media type, and other streams by stream type;
     * streams with no known segment info are dropped. Within a stream, segments without a CDN or
     * RTMP URL are skipped, and DRM keys are recorded for every kept stream, including H.265
     * streams that are filtered out later.
     */
    private void buildBitStreams() {
        if (videoInfo != null && videoInfo.getStream() != null && videoInfo.getStream().length > 0) {
            Stream[] streams = videoInfo.getStream();
            List<BitStream> normalBitStreams = new ArrayList<BitStream>();
            List<BitStream> h265BitStreams = new ArrayList<BitStream>();

            for (Stream stream : streams) {
                if (stream == null || stream.segs == null) {
                    continue;
                }
                SegmentInfo segInfo;

                if (stream.media_type != null && "audio".equals(stream.media_type)) {
                    segInfo = DolbySupport.getSegmentInfo(stream.media_type);
                } else {
                    segInfo = DolbySupport.getSegmentInfo(stream.stream_type);
                }

                if (segInfo != null) {
                    PlayerLog.debug(TAG, "add seqment " + segInfo.name + " format=" + segInfo.format + " h265=" + segInfo.h265);
                    com.youku.playerservice.util.PlayerLog.log("ups parse seg ：" + segInfo.name + " format=" + segInfo.format + " h265=" + segInfo.h265);

                    if (99 == segInfo.format) {
                        dolbyStreamType = segInfo.name;
                        PlayerLog.debug(TAG, "dolbyStreamType:" + dolbyStreamType);
                    }

                    BitStream bs = new BitStream(stream.logo, segInfo.url, segInfo.format, stream.stream_type,
                            stream.media_type, segInfo.h265,
                            Math.max(stream.milliseconds_audio, stream.milliseconds_video),
                            stream.size);

                    bs.setWidth(stream.width);
                    bs.setHeight(stream.height);
                    bs.setM3u8Url(stream.m3u8_url);
                    bs.setAudioLang(stream.audio_lang);
                    bs.setSubtitleLang(stream.subtitle_lang);

                    List<Segment> segmentList = new ArrayList<Segment>();
                    for (Segs segs : stream.segs) {
                        if (segs != null
                                && (segs.cdn_url != null || segs.rtmp_url != null)) {
                            Segment segment = new Segment(segs.fileid,
                                    segs.size,
                                    segs.total_milliseconds_video,
                                    segs.total_milliseconds_audio,
                                    segs.cdn_url, segs.rtmp_url, segs.ad);
                            // 设置CDN的backup地址
                            segment.setCdnBackup(segs.cdn_backup);
                            segmentList.add(segment);
                        }
                    }
                    bs.setSegments(segmentList);

                    handleDrm(stream, segInfo.format);

                    if (bs.isH265()) {
                        // H.265 streams are kept only outside RTMP, only when no subtitle is
                        // imported, and never for format 2. Because of this, rtmpMode and
                        // importPath must already be set.
                        if (!isRtmp() && getImportPath() == null && bs.getFormat() != 2) {
                            h265BitStreams.add(bs);
                        }
                    } else {
                        normalBitStreams.add(bs);
                    }
                }
            }

            if (!ListUtils.isEmpty(h265BitStreams)) {
                bitStreams.addAll(h265BitStreams);
            }

            // 如果h265 stream已经有相同格式的流，则不再添加normal bitStream
            if (!ListUtils.isEmpty(normalBitStreams)) {
                for (BitStream tmpBitStream : normalBitStreams) {
                    boolean exists = false;
                    if (!ListUtils.isEmpty(h265BitStreams)) {
                        for (BitStream bitStream : h265BitStreams) {
                            if (tmpBitStream.getFormat() == bitStream.getFormat()) {
                                exists = true;
                                break;
                            }
                        }
                    }

                    if (exists == false) {
                        bitStreams.add(tmpBitStream);
                    }
                }
            }
        }
    }

    private void handleDrm(Stream stream, int format) {
        if (stream.stream_ext != null) {
            if ("copyrightDRM".equals(stream.drm_type)) {
                PlayerLog.debug(EncryptUtils.TAG, "是自研drm视频");
                setCopyrightDrm(true);
                if (!TextUtils.isEmpty(stream.encryptR_server)
                        && !TextUtils.isEmpty(stream.stream_ext.copyright_key)) {
                    String tmpDrmKey = EncryptUtils.getR1Key();
                    PlayerLog.debug(EncryptUtils.TAG, "copyright drm key received");
                    tmpDrmKey = tmpDrmKey + "," + stream.encryptR_server + "," + stream.stream_ext.copyright_key;
                    int tempQuality = normalizeQuality(format);
                    PlayerLog.debug(EncryptUtils.TAG, "tempQuality:" + tempQuality);
                    String drmKeyLabel = String.valueOf(tempQuality);
                    if (!TextUtils.isEmpty(stream.audio_lang)) {
                        drmKeyLabel += stream.audio_lang;
                    }
                    drmKeys.put(drmKeyLabel, tmpDrmKey);
                }
            } else if ("chinaDRM".equals(stream.drm_type)) {
                PlayerLog.debug(EncryptUtils.TAG, "是商业drm视频");
                setChinaDrm(true);
                String key = stream.stream_ext.chinaDrmExtInf;
                int tempQuality = normalizeQuality(format);
                PlayerLog.debug(EncryptUtils.TAG, "tempQuality:" + tempQuality);
                String drmKeyLabel = String.valueOf(tempQuality);
                if (!TextUtils.isEmpty(stream.audio_lang)) {
                    drmKeyLabel += stream.audio_lang;
                }
                drmKeys.put(drmKeyLabel, "drm_key_irdeto:" + key);
                // The skip count is stored under the same label as the key, so the two can be
                // found together.
                drmSkipCounts.put(drmKeyLabel, stream.stream_ext.skipCnt);
            }
        }
    }

    /**
     * The condition reads as url != null || (isDrmFallback() && isDefaultQuality()), because &&
     * binds tighter than ||. Otherwise the key is looked up by the current stream's format and
     * language, for example "1zh-Hant".
     */
    public String getDrmKey() {
        // Playback by url or from cache needs the drm key to be set from outside
        if (url != null || isDrmFallback() && isDefaultQuality()) {
            PlayerLog.debug(TAG, "缓存和Url直接播放需要外部设置DRMkey");
            return drmKey;
        } else {
            if (currentBitStream != null) {
                return drmKeys.get(String.valueOf(currentBitStream.getFormat()) + currentBitStream.getLangCode());
            } else if (url != null) return drmKey;
            else return null;
        }
    }

    public void setDrmKey(String drmKey) {
        this.drmKey = drmKey;
    }

    /**
     * Returns its input unchanged, so DRM labels use the raw format number.
     */
    private int normalizeQuality(int quality) {
        return quality;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVrPanorama(boolean vr) {
        this.vrFlag = vr;
    }


    public boolean isPanorama() {
        return vrFlag;

    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public void setDuration(int durationMs) {
        this.durationMs = durationMs;
    }

    public boolean isRegionBound() {
        return regionBound;
    }

    public void setRegionBound(boolean regionBound) {
        this.regionBound = regionBound;
    }

    public int getRequestedQuality() {
        return requestedQuality;
    }

    public StreamSelector setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
        return this;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setStreamTag(String streamTag) {
        this.streamTag = streamTag;
    }

    public String getStreamTag() {
        return streamTag;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public boolean isCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(boolean cacheMode) {
        this.cacheMode = cacheMode;
    }

    public Trial getTrial() {
        if (videoInfo != null) {
            return videoInfo.getTrial();
        }
        return null;
    }

    /**
     * Returns 0 unless the video is a panorama. The VR type from the video is ignored when payment
     * is required. Rank 1 maps to factor 2 and rank 2 to factor 1, so rank 1 with vrType "3" gives
     * 23; any type other than "1" to "5" gives 0.
     */
    public int getVrType() {
        PlayerLog.debug(TAG, "getVRType: enter");
        if (!isPanorama()) {
            PlayerLog.debug(TAG, "getVRType: return after isPanorama");
            return 0;
        }
        String vrType;
        if (!isPayRequired() && videoInfo != null && videoInfo.getVideo() != null
                && !TextUtils.isEmpty(videoInfo.getVideo().vrType)) {
            vrType = videoInfo.getVideo().vrType;
            PlayerLog.debug(TAG, "getVRType ----> videoInfo :" + vrType);
        } else {
            PlayerLog.debug(TAG, "getVRType ----> is null");
            vrType = "";
        }
        int rankFactor;
        if (currentBitStream != null) {
            switch (currentBitStream.getRank()) {
                case 0:
                    rankFactor = 0;
                    break;
                case 1:
                    rankFactor = 2;
                    break;
                case 2:
                    rankFactor = 1;
                    break;
                default:
                    rankFactor = 0;
                    break;
            }
        } else {
            rankFactor = 0;
        }
        if (!TextUtils.isEmpty(vrType)) {
            if (vrType.equals("1")) {
                return rankFactor * 10 + 1;
            }
            if (vrType.equals("2")) {
                return rankFactor * 10 + 2;
            }
            if (vrType.equals("3")) {
                return rankFactor * 10 + 3;
            }
            if (vrType.equals("4")) {
                return rankFactor * 10 + 4;
            }
            if (vrType.equals("5")) {
                return rankFactor * 10 + 5;
            }
        }
        return 0;
    }

    /**
     * Ranks 0, 1 and 2 map to 101, 103 and 102. Any other rank, or no current stream, gives 1.
     */
    public int getVideoFormatCode() {
        if (currentBitStream != null) {
            switch (currentBitStream.getRank()) {
                case 0:
                    return 101;
                case 1:
                    return 103;
                case 2:
                    return 102;
                default:
                    break;
            }
        }
        return 1;
    }

    /**
     * Checks stream type names for the current language, not the built bit streams, so it can be
     * true even when no such BitStream was kept.
     */
    public boolean hasHd3StreamType() {
        if (videoInfo != null && videoInfo.getVideo() != null) {
            String language = getCurrentLanguage();
            List<String> streams = videoInfo.getVideo().getStreamByLanguage(language);

            if (streams != null) {
                for (String streamType : streams) {
                    if (streamType != null && (streamType.equals("mp4hd3") || streamType.equals("mp5hd3"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks at format 4 in the built list, in any language.
     */
    public boolean hasHd3BitStream() {
        if (!ListUtils.isEmpty(getBitStreamList())) {
            for (BitStream bitStream : getBitStreamList()) {
                if (bitStream.getFormat() == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /**
     * Falls back to "net" when no network type was set.
     */
    public String getNetworkType() {
        if (networkType == null) {
            return "net";
        }
        return networkType;
    }

    /**
     * Returns an empty string when there is no UPS section.
     */
    public String getPsid() {
        if (videoInfo != null && videoInfo.getUps() != null) {
            return videoInfo.getUps().psid;
        }
        return "";
    }

    /**
     * Needs both the flag and the default quality.
     */
    public boolean isDrmFallback() {
        return drmFallbackEnabled && isDefaultQuality();
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    public boolean isDrm() {
        return isCopyrightDrm() || isChinaDrm();
    }

    public boolean hasFormat(int format) {
        if (!ListUtils.isEmpty(getBitStreamList())) {
            for (BitStream bitStream : getBitStreamList()) {
                if (bitStream.getFormat() == format) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 1 if some segment has backups. A primary URL that starts with fallbackCdnPrefix only
     * counts when its first backup is non-empty and is not itself on that prefix. Without a
     * current stream it returns 0 but caches nothing; every other outcome, including an exception,
     * is cached.
     */
    public int checkCdnAvailability() {
        if (getCurrentBitStream() == null) return 0;
        if (this.cachedCdnResult != -1) return cachedCdnResult;

        try {
            String cdnUrl;
            String[] backupUrls;
            List<Segment> segmentList = getCurrentBitStream().getSegments();
            final String fallbackCdnPrefix = "http://backup.cdn.example";
            for (Segment segment : segmentList) {

                if (isRtmp()) {
                    cdnUrl = segment.getRtmpUrl();
                } else {
                    cdnUrl = segment.getCdnUrl();
                }

                if (segment != null && !TextUtils.isEmpty(cdnUrl)) {
                    backupUrls = segment.getCdnBackup();

                    if (cdnUrl.startsWith(fallbackCdnPrefix)) { // 兜底cdn被踢，进而播放备份url
                        if (backupUrls != null && backupUrls.length > 0 && !TextUtils.isEmpty(backupUrls[0])) {
                            if (backupUrls[0].startsWith(fallbackCdnPrefix)) continue;
                            this.cachedCdnResult = 1;
                            return cachedCdnResult;
                        }
                    } else {
                        if (backupUrls != null && backupUrls.length > 0) {
                            this.cachedCdnResult = 1;
                            return cachedCdnResult;
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.cachedCdnResult = 0;
        return 0;
    }

    public boolean hasAfterVideo() {
        return getAfterVideoInfo() != null;
    }

    public AfterVideoInfo getAfterVideoInfo() {
        if (videoInfo != null) {
            return videoInfo.getAfterVideoStream();
        }
        return null;
    }

    /**
     * Clears the after-video stream on the shared VideoInfo object itself, so anything else
     * holding the same VideoInfo also loses it.
     */
    public void clearAfterVideo() {
        if (videoInfo != null && videoInfo.getAfterVideoStream() != null) {
            videoInfo.setAfterVideoStream(null);
        }
    }

    /**
     * Only filled in segment mode (source type 3).
     */
    public List<Segment> getSegments() {
        return segments;
    }

    public long getBaseFileId() {
        return baseFileId;
    }

    public UpsUrlBuilder getRequestConfig() {
        return requestConfig;
    }

    public void setRequestConfig(UpsUrlBuilder requestConfig) {
        this.requestConfig = requestConfig;
    }

    public boolean isLongVideo() {
        return longVideo;
    }

    public void setLongVideo(boolean longVideo) {
        this.longVideo = longVideo;
    }

    public int getClassLevel() {
        return classLevel;
    }

    public void setClassLevel(int classLevel) {
        this.classLevel = classLevel;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    /**
     * Only applySubtitles calls it.
     */
    private void setImportPath(String importPath) {
        this.importPath = importPath;
    }

    private void setNativePath(String nativePath) {
        this.nativePath = nativePath;
    }


    /**
     * A non-null value also keeps H.265 streams out of buildBitStreams.
     */
    public String getImportPath() {
        return importPath;
    }

    public String getNativePath() {
        return nativePath;
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
    }

    public boolean isShowHint() {
        return this.showHint;
    }

    public int getMaxLevel() {
        return maxLevel;
    }


    public int getStageCode() {
        return stageCode;
    }

    /**
     * buildFromData later replaces this value when the response has a show.
     */
    public void setStageCode(int stageCode) {
        this.stageCode = stageCode;
    }

    /**
     * Writes headOffset only. headDurationMs, which getHeadDuration returns, stays unchanged.
     */
    @Deprecated
    public void setHeadOffset(int headOffset) {
        this.headOffset = headOffset;
    }
}
