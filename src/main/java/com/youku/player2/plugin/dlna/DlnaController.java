package com.youku.player2.plugin.dlna;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.kubus.Event;
import com.youku.multiscreen.Client;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.RequestHelper;
import com.youku.oneplayer.core.R;
import com.youku.player2.data.VideoUrlInfo;
import com.youku.playerservice.MediaSource;
import com.youku.playerservice.NativeConfig;
import com.youku.playerservice.data.BitStreamInfo;
import com.youku.playerservice.data.StreamSelector;
import com.youku.playerservice.util.BitStreamUtil;
import com.youku.playerservice.util.DefinitionUtil;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.StreamExt;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.uielem.nowbar.Nowbar;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic;

import java.util.ArrayList;
import java.util.List;

public class DlnaController
{

    private String tag()
    {
        return LogEx.tag(this);
    }

    private Context context;
    /**
     * Holds the player's native config; the quality index of its StreamSelector is what
     * changeDefinition, resolveDefinition and checkChangeDlnaModel write.
     */
    NativeConfig nativeConfig;
    private Activity activity;

    private AppDlg dlg;


    /**
     * Both callbacks are built with this controller so they can call back into it; projListener is
     * the one registered in the constructor and unregistered in release.
     */
    PlayCallback playCallback = new ProjectionPlayCallback(this);
    DlnaPublic.IDlnaProjListener projListener = new ProjectionListener(this);
    private PlayerContext playerContext;
    private DlnaPanelListener panelListener;

    /**
     * True only for the duration of the registerListener call in the constructor.
     */
    private boolean registering = false;
    /**
     * Supplies the from_nowbar extra read by isFromNowbar; while it is unset, checkChangeDlnaModel
     * does nothing.
     */
    private Intent intent;

    /**
     * Name of the definition chosen for projection; it starts empty, and resolveDefinition prefers
     * it only once StrUtil.isValidStr accepts it.
     */
    private String lastDefinition = "";

    /**
     * Set true only around the startProjectionDevice calls in playNewVideo; while true, the
     * non-mp4 path starts at position 0 instead of the head duration.
     */
    private boolean restarting = false;


    /**
     * 存临时变量，做换集处理
     */
    private Client savedClient = null;

    public DlnaController(PlayerContext playerContext, DlnaPanelListener dlnaPanelListener) {
        LogEx.i("DlnaOpreater", "youku_player_0402");
        this.context = playerContext.getContext();
        nativeConfig = playerContext.getNativeConfig();
        this.playerContext = playerContext;
        activity = playerContext.getActivity();
        this.panelListener = dlnaPanelListener;

        registering = true;
        DlnaApiBu.api().proj().registerListener(projListener);
        registering = false;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void release()
    {
        // Unregisters before the references are cleared, so listener events arriving after release
        // do not reach this controller through projListener.
        DlnaApiBu.api().proj().unregisterListenerIf(projListener);

        activity = null;
        playerContext = null;
        LogEx.e("DlnaOpreater", "release:");
    }

    /**
     * Does nothing while projection is idle; otherwise it records the definition name, restarts
     * projection on the device of the current request, and then moves the native selector to the
     * same quality.
     */
    public void changeDefinition(int quality)
    {
        if (DlnaApiBu.api().proj().stat() == DlnaPublic.DlnaProjStat.IDLE)
            return;

        lastDefinition = DefinitionUtil.qualityToDefinition(quality);

        Client client = DlnaApiBu.api().proj().req().mDev;
        if (client != null)
            startProjectionDevice(client);

        applyNativeDefinition(quality);
    }

    private void applyNativeDefinition(int quality)
    {
        if (nativeConfig != null && nativeConfig.getStreamSelector() != null) {
            nativeConfig.getStreamSelector().setQualityIndex(quality);
        }
    }

    /**
     * Maps the selector's quality index to a definition name and returns its position in the list.
     * For example, with the list ["flvhd","mp4hd"] and a quality that maps to "mp4hd", it returns
     * 1; it returns -1 for null or empty input or no match.
     */
    private int indexOfCurrentDefinition(List<String> definitionList, StreamSelector streamSelector, boolean isPreParse, boolean isNowBar) {
        if ((definitionList == null) || (streamSelector == null) || (definitionList.size() == 0) )
            return -1;

        int qualityIndex =  streamSelector.getQualityIndex();
        String defStr = DefinitionUtil.qualityToDefinition(qualityIndex);

        for (int i = 0; i < definitionList.size(); i++) {
            if(definitionList.get(i).equals(defStr))
                return i;
        }

        return -1;
    }

    /**
     * Falls back to the localized auto label when the video offers no definition list or the
     * selector's quality is not in it.
     */
    private String getDefinitionName() {
        String currentDefinition = context.getString(R.string.dlna_definition_auto);
        StreamSelector streamSelector = playerContext.getNativeConfig().getStreamSelector();
        List<String> definitonList = DefinitionUtil.getDefinitionList(getVideoUrlInfo().getPlayerData());
        if (definitonList != null) {
            int currentIndex = indexOfCurrentDefinition(definitonList, streamSelector, true, false);
            if ( (currentIndex >= 0) && (currentIndex < definitonList.size() ) )
                currentDefinition = definitonList.get(currentIndex);
            else
                LogEx.i("", " definitonList currentIndex error");
        }

        return currentDefinition;
    }



    private boolean isFromNowbar() {
        // Reads the from_nowbar extra and treats a missing intent or missing extras as false.
        return ( (intent!= null) && (intent.getExtras() != null) )?intent.getExtras().getBoolean("from_nowbar", false) : false;
    }

    final void startProjection(String vid, int startPos, boolean mp4, Client client, PlayCallback callback)
    {
        MediaSource mediaSource;
        // The mp4 request also carries source key "tp"; both variants force download.
        if (mp4) {
            mediaSource = new MediaSource().setEncodeId(vid)
                    .setForceDownload(true).setSourceKey("tp");
        } else {
            mediaSource = new MediaSource().setEncodeId(vid)
                    .setForceDownload(true);
        }

        VideoUrlInfo videoUrlInfo = getVideoUrlInfo();
        // DRM-fallback videos are titled with the language code, others with the current language
        // of the player data.
        if(videoUrlInfo.getPlayerData().isDrmFallback())
            mediaSource.setTitle(videoUrlInfo.getLanguageCode());
        else
            mediaSource.setTitle(videoUrlInfo.getPlayerData().getCurrentLanguage());

        VideoInfoRequester requester
                = new VideoInfoRequester(context, playerContext.getPlayerConfig(), null);
        // The result arrives asynchronously in VideoUrlCallback, which carries the start position,
        // the mp4 flag, the target client and the play callback.
        requester.requestVideoInfo(mediaSource, new VideoUrlCallback(this,callback, startPos,mp4, client));
    }

    /**
     * Fixed table: 4 gives "mp4hd3", 0 gives "mp4hd2", 2 gives "flvhd", 5 gives "3gphd", and any
     * other index, including 1, gives "mp4hd".
     */
    public String definitionOf(int streamIndex)
    {
        String defStr = "mp4hd";

        if (streamIndex == 4) {
            defStr = "mp4hd3";
        } else if (streamIndex == 0) {
            defStr = "mp4hd2";
        } else if (streamIndex == 2) {
            defStr = "flvhd";
        } else if (streamIndex == 5) {
            defStr = "3gphd";
        }

        return defStr;
    }

    /**
     * Checks stream types in the order 4, 0, 1 and returns the first one present; it returns 2
     * without checking when none of those exist.
     */
    final int currentDefinitionIndex()
    {
        int index;
        if (nativeConfig.getStreamSelector().hasBitStreamOfType(4)) {
            index = 4;
        } else if (nativeConfig.getStreamSelector().hasBitStreamOfType(0)) {
            index = 0;
        } else if (nativeConfig.getStreamSelector().hasBitStreamOfType(1)) {
            index = 1;
        } else {
            index = 2;
        }
        return index;
    }

    /**
     * Returns early if the client, nativeConfig, its selector, playerContext or the video info is
     * null.
     */
    public void startProjectionDevice(Client client)
    {
        if (client == null || nativeConfig == null || nativeConfig.getStreamSelector() == null || playerContext == null) {
            LogEx.e("DlnaOpreater", "client ,mediaPlayerDelegat  ,videoUrlInfo is null");
            return;
        }

        VideoUrlInfo videoUrlInfo = getVideoUrlInfo();
        if (videoUrlInfo == null)
            return;

        if (videoUrlInfo != null && videoUrlInfo.getPlayerData().isCopyrightDrm() && context != null) {
            dlg = new AppDlg();
            dlg.setCaller(activity);
            dlg.prepare();
            dlg.dlgView().setTitle(context.getString(R.string.dlna_drm_title))
                    .setMsg(R.string.dlna_drm_content).btns().reset().setBtn(DlgDef.DlgBtnId.POSITIVE, context.getString(R.string.dlna_ok), null);
            dlg.showAsPopup();
            panelListener.onStopPlay();
            return;
        }

        // The branding layer decides per client whether it needs mp4; that path always starts at
        // the head duration, whatever the value of restarting.
        if(DlnaApiBu.api().branding().shouldUseMp4(client))
        {
            LogEx.i("DlnaOpreater", "get mp4 videourl info");
            startProjection(videoUrlInfo.getPlayerData().getEncodeId(), videoUrlInfo.getPlayerData().getHeadDuration(), true,  client, playCallback);
        }
        else
        {
            // A restart, such as switching episodes on the same device, starts from 0; a fresh
            // projection skips to the head duration.
            int startPos = 0;
            if(!restarting) {
                startPos = videoUrlInfo.getPlayerData().getHeadDuration();
                LogEx.i("DlnaOpreater", "startPos" + startPos);
            }
            LogEx.i("", "startProjectionDevice use ups request");
            startProjection(videoUrlInfo.getPlayerData().getEncodeId(), startPos,false,  client, playCallback);
        }

    }

    /**
     * Returns the quality of the first bit stream whose definition equals the given name, or -1
     * when none match.
     */
    public static int findStreamIndex(StreamSelector streamSelector, String definition) {
        for (BitStreamInfo bitStreamInfo : BitStreamUtil.getBitStreamList(streamSelector)) {
            if (bitStreamInfo.getDefinition().equals(definition))
                return bitStreamInfo.getQuality();
        }

        return -1;
    }

    /**
     * Keeps lastDefinition if the new video offers it. For example, with lastDefinition "mp4hd2"
     * present in the list, it returns "mp4hd2" and moves the selector to that stream's quality.
     * Otherwise lastDefinition is overwritten with the selector's current name, which is then
     * returned.
     */
    final String resolveDefinition(VideoUrlInfo videoUrlInfo) {
        String currentDefinition;
        currentDefinition = getDefinitionName();

        LogEx.i("", " getCurrentDefinition:" + currentDefinition + " mLastDefinition:" + lastDefinition);
        if (StrUtil.isValidStr(lastDefinition) ) {
            List<String> definitonList = DefinitionUtil.getDefinitionList(videoUrlInfo.getPlayerData());
            if ( (definitonList != null) && (definitonList.contains(lastDefinition)))
            {
                currentDefinition = lastDefinition;
                int streamIndex = findStreamIndex(videoUrlInfo.getPlayerData(), currentDefinition);
                if ( (nativeConfig != null) && (nativeConfig.getStreamSelector() != null) )
                    nativeConfig.getStreamSelector().setQualityIndex(streamIndex);
            } else {
                lastDefinition = currentDefinition;
            }
        } else {
            lastDefinition = currentDefinition;
        }

        return currentDefinition;
    }

    final VideoUrlInfo getVideoUrlInfo()
    {
        // Asks the player for its current video through a kubus request; the cast assumes the
        // responder returns a VideoUrlInfo.
        return (VideoUrlInfo) RequestHelper.request(playerContext, new Event("kubus://player/request/getyouku_video_info"));
    }

    /**
     * Returns the CDN URL of the first segment of a chosen mp4 stream, or "" when there is no
     * video info, no streams, or no stream qualifies.
     */
    public String getMp4Url(VideoUrlInfo videoUrlInfo, String lang, String type) {

        Stream[] streams = null;
        String url = "";
        if ( (videoUrlInfo.getPlayerData().getVideoInfo() != null)
                      && ( (streams = videoUrlInfo.getPlayerData().getVideoInfo().getStream() ) != null)
                      && (streams.length != 0)) {
            // A null language is replaced by "default" before matching.
            if (lang == null) {
                lang = "default";
            }

            ArrayList<Stream> streamList = new ArrayList<Stream>();
            for (Stream stream : streams) {
                // Only streams with an extension, a valid type and a non-zero one_seg_flag are
                // candidates, and then only those whose type is "mp4" in any case.
                if ( (stream.stream_ext != null) && (StrUtil.isValidStr(stream.stream_ext.type))
                        && (stream.stream_ext.one_seg_flag != 0)) {

                    if (stream.stream_ext.type.toLowerCase().equals("mp4")) {
                        streamList.add(stream);
                    }
                }
            }

            if (streamList.size() == 0) {
                return "";
            }

            // The first candidate is the fallback when no stream matches both the language and the
            // stream type.
            Stream selected = streamList.get(0);
            for (Stream stream : streamList) {
                //this loop selects mp4stream with same audio_lang and stream_type
                if (StrUtil.isValidStr(stream.audio_lang) && StrUtil.isValidStr(stream.stream_type)) {
                    if (stream.audio_lang.toLowerCase().equals(lang) && stream.stream_type.toLowerCase().equals(type)) {
                        selected = stream;
                        break;
                    }
                }
            }
            url = selected.segs[0].cdn_url;
        }
        return url;
    }


    /**
     * Outside DLNA mode, this only syncs the player with a projection already running; in DLNA
     * mode it resets the native config and projects the new video.
     */
    public void processNewVideo()
    {
        LogEx.e("", "cdw0108 processNewVideo");
        if(!ModeManager.isDlna(playerContext))
        {
            LogEx.e("", "cdw0108 checkChangeDlnaModel");
            checkChangeDlnaModel(getVideoUrlInfo());
        }
        else
        {
            LogEx.d("", "cdw0108 playNewViewo");
            nativeConfig.reset();
            playNewVideo(getVideoUrlInfo());
        }
    }

    /**
     * Does nothing if projection is active and already plays this encode id. Otherwise a saved
     * client takes precedence, then the device of the current request; if projection is still idle
     * after that, the panel is told to stop.
     */
    private void playNewVideo(VideoUrlInfo videoUrlInfo) {
        LogEx.i(tag(), "cdw0108 playNewVideo enter");
        if ((DlnaApiBu.api().proj().stat() != DlnaPublic.DlnaProjStat.IDLE) && (videoUrlInfo != null) &&
                (videoUrlInfo.getPlayerData().getEncodeId().equals(DlnaApiBu.api().proj().req().mVid))) {
            LogEx.i(tag(), "cdw0108 playNewVideo on same");
            return;
        } else {
            //if we were playing new video, then we get last device to start different video, even though
            //current projx stat was IDLE
            if (savedClient != null) {
                Client client = savedClient;
                // Cleared before use, so a saved client starts a projection only once.
                savedClient = null;
                restarting = true;
                LogEx.i(tag(), "startprojection  by save last device ");
                startProjectionDevice(client);
                restarting = false;
                return;
            }
            if (DlnaApiBu.api().proj().stat() != DlnaPublic.DlnaProjStat.IDLE) {
                Client client = DlnaApiBu.api().proj().req().mDev;
                restarting = true;
                startProjectionDevice(client);
                restarting = false;
                LogEx.i(tag(), "startprojection  by dlanapi get last dev:");
            }
            // The state is read again after the restart attempt, so a restart that left projection
            // idle still stops the panel.
            if (DlnaApiBu.api().proj().stat() == DlnaPublic.DlnaProjStat.IDLE) {
                panelListener.onStopPlay();
            }
        }
        return;
    }

    /**
     * Acts only for intents from the nowbar that carry a valid encode id while projection is
     * active. A matching video reports onSameVideo and hides the nowbar; in either case, the
     * native selector is moved to the quality of the projected definition.
     */
    public void checkChangeDlnaModel(VideoUrlInfo videoUrlInfo) {

        if (!isFromNowbar()) {
            LogEx.d("DlnaOpreater", "checkChangeDlnaModel not from nowbar ,not need to change projection mode");
            return;
        }

        if (videoUrlInfo == null || !StrUtil.isValidStr(videoUrlInfo.getPlayerData().getEncodeId())) {
            LogEx.d("DlnaOpreater", "checkChangeDlnaModel invalid params");
            return;
        }

        if ( (DlnaApiBu.api().proj().stat() != DlnaPublic.DlnaProjStat.IDLE) ){
            String encodeId = DlnaApiBu.api().proj().req().mVid;
          if(StrUtil.isValidStr(encodeId) && encodeId.equals(videoUrlInfo.getPlayerData().getEncodeId())){
            panelListener.onSameVideo();
            if(playerContext != null && Nowbar.getInst().haveNowbar(playerContext.getActivity()))
                Nowbar.getInst().setForceHide(playerContext.getActivity(), true);
          }

            // from nowbar, switch to current dlna video stream definition
          String definition = DlnaApiBu.api().proj().req().mDefinition;
          // If the projected definition is not among this video's streams, the index is -1 and
          // that value is still passed on.
          int qualityIndex = findStreamIndex(videoUrlInfo.getPlayerData(), definition);
          applyNativeDefinition(qualityIndex);
        }
    }

    public void seek(int sec)
    {
        // Seeking is ignored while idle; play and pause below are forwarded without this check.
        if ((DlnaApiBu.api().proj().stat() == DlnaPublic.DlnaProjStat.IDLE)) {
            return;
        }

        DlnaApiBu.api().proj().seek(sec);
    }

    public void play()
    {
        DlnaApiBu.api().proj().play();
    }

    public void pause()
    {
        DlnaApiBu.api().proj().pause();
    }
}
