/*
 * Given resolved video info, a start position, an mp4 flag and a device, picks a definition and
 * stream index, chooses an mp4 or m3u8 URL, and starts a DLNA projection through DlnaApiBu. It
 * relies on DlnaController for definition lookup, stream selection state and URLs, and on DRM
 * fallback for restarting the projection as non-mp4.
 */
package com.youku.player2.plugin.dlna;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.multiscreen.Client;
import com.youku.player2.data.VideoUrlInfo;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic;

/**
 * Turns resolved video info into a DLNA projection request.
 */
class ProjectionPlayCallback implements PlayCallback {

    final DlnaController controller;

    ProjectionPlayCallback(DlnaController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onUrlReady(VideoUrlInfo videoUrlInfo, int startPos, boolean mp4, Client device) {
        // Nothing is projected without video info and a device.
        if (videoUrlInfo == null || device == null) {
            return;
        }

        // This definition string is used both to find the stream index and as the definition sent
        // in the request.
        String currentDefinition = controller.resolveDefinition(videoUrlInfo);

        int streamIndex = DlnaController.findStreamIndex(videoUrlInfo.getPlayerData(), currentDefinition);
        // -1 keeps the selector's current quality, and 99 is replaced by currentDefinitionIndex.
        if (streamIndex == -1) {
            streamIndex = controller.nativeConfig.getStreamSelector().getQualityIndex();
        } else if (streamIndex == 99) {
            streamIndex = controller.currentDefinitionIndex();
        }

        String url;
        if (mp4) {
            // definitionOf maps the final index back to a definition for the mp4 lookup; the null
            // argument is passed through as is.
            url = controller.getMp4Url(videoUrlInfo, null, controller.definitionOf(streamIndex));
            if (!StrUtil.isValidStr(url)) {
                // If there is no mp4 URL and the selector reports DRM fallback, the request is
                // retried as non-mp4 from the head duration.
                if ((controller.nativeConfig != null) && (controller.nativeConfig.getStreamSelector() != null) &&
                        (controller.nativeConfig.getStreamSelector().isDrmFallback())) {
                    // The retry passes controller.playCallback with mp4 false, so its result
                    // arrives there instead of continuing here.
                    controller.startProjection(videoUrlInfo.getPlayerData().getEncodeId(),
                            videoUrlInfo.getPlayerData().getHeadDuration(),
                            false, device, controller.playCallback);
                    // Returns here, so no projection request is built from this call.
                    return;
                }

                //if not drm fallback video and ups failed, then get m3u8 url
                if ((controller.nativeConfig != null) && (controller.nativeConfig.getStreamSelector() != null)) {
                    LogEx.i("DlnaOpreater", "ups get mp4 fail use m3u8");
                    // Reads the m3u8 URL from the player's current video info, not the passed one.
                    url = controller.getVideoUrlInfo().getM3u8Url(streamIndex);
                }
            }
        } else {
            url = videoUrlInfo.getM3u8Url(streamIndex);
        }

        if (StrUtil.isValidStr(url) && url.startsWith("http://")) {
            // Duration and vid come from the passed info's player data, even when the URL came
            // from the controller's current info.
            int timelen = videoUrlInfo.getPlayerData().getDuration();
            String vid = videoUrlInfo.getPlayerData().getEncodeId();
            DlnaPublic.DlnaProjReq projReq = new DlnaPublic.DlnaProjReqBuilder().
                    setClient(device).setUrl(url).setTitle(videoUrlInfo.getPlayerData().getTitle()).
                    setProjMode(DlnaPublic.DlnaProjMode.NORMAL_2).setVid(vid).setDuration(timelen).
                    setStartPos(startPos).setDefinition(currentDefinition).build();


            DlnaApiBu.api().proj().start(projReq);
        } else {
            LogEx.e("DlnaOpreater", "invalid proj url");
        }
    }
}
