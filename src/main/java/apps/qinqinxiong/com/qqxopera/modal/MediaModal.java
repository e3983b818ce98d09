/*
 * Serializable record of one audio or video item. It serves both as parsed JSON data and as the
 * stored download row that MediaManager queries through greenDAO properties such as NRid, NType,
 * NCid and LnDownTime. MediaManager treats nType 1 as audio and any other value as video.
 * TaskModel copies every field through these setters.
 */
package apps.qinqinxiong.com.qqxopera.modal;

import java.io.Serializable;

public class MediaModal implements Serializable {
    private static final long serialVersionUID = -6545845431100776483L;

    /**
     * Also names the downloaded audio file: "<nRid>" and its URL's extension in the download directory.
     */
    public long nRid;
    public String strName;
    public String strRes;
    public String strAlbum;
    /**
     * An int here, while CollectionModel.nCid is a long; listByTypeAndCid matches it against a
     * long argument.
     */
    public int nCid;
    public String strPic;
    public int nPlayCnt;
    /**
     * 1 means audio. MediaManager groups every other value as video and sends it to the video
     * download engine.
     */
    public int nType;
    /**
     * For audio, the first of .mp3 or .m4a found in it picks the saved file's extension, with .aac
     * as the fallback. For video it is the value handed to the download engine's deleteDownLoad.
     */
    public String strUrl;
    public String strTime;
    /**
     * ModelJsonParser sets this false, addToDownload resets it to false for video, and TaskModel
     * maps true to E_COMPLETE.
     */
    public boolean bDown;
    /**
     * Milliseconds since the epoch when addToDownload last stored the record; the download lists
     * sort on it in ascending order.
     */
    public long lnDownTime;

    /**
     * Argument order puts strPic before strRes, unlike the field order.
     */
    public MediaModal(long nRid, String strName, String strPic, String strRes,
                      String strAlbum, int nCid, int nPlayCnt, int nType, String strUrl,
                      String strTime, boolean bDown, long lnDownTime) {
        this.nRid = nRid;
        this.strName = strName;
        this.strPic = strPic;
        this.strRes = strRes;
        this.strAlbum = strAlbum;
        this.nCid = nCid;
        this.nPlayCnt = nPlayCnt;
        this.nType = nType;
        this.strUrl = strUrl;
        this.strTime = strTime;
        this.bDown = bDown;
        this.lnDownTime = lnDownTime;
    }

    public MediaModal() {
    }

    public long getNRid() {
        return nRid;
    }

    public void setNRid(long nRid) {
        this.nRid = nRid;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrPic() {
        return strPic;
    }

    public void setStrPic(String strPic) {
        this.strPic = strPic;
    }


    public String getStrRes() {
        return strRes;
    }

    public void setStrRes(String strRes) {
        this.strRes = strRes;
    }

    public String getStrAlbum() {
        return strAlbum;
    }

    public void setStrAlbum(String strAlbum) {
        this.strAlbum = strAlbum;
    }

    public int getNCid() {
        return nCid;
    }

    public void setNCid(int nCid) {
        this.nCid = nCid;
    }

    public int getNPlayCnt() {
        return nPlayCnt;
    }

    public void setNPlayCnt(int nPlayCnt) {
        this.nPlayCnt = nPlayCnt;
    }

    public int getNType() {
        return nType;
    }

    public void setNType(int nType) {
        this.nType = nType;
    }

    public String getStrUrl() {
        return strUrl;
    }

    public void setStrUrl(String strUrl) {
        this.strUrl = strUrl;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public boolean getBDown() {
        return this.bDown;
    }

    public void setBDown(boolean bDown) {
        this.bDown = bDown;
    }

    public long getLnDownTime() {
        return this.lnDownTime;
    }

    public void setLnDownTime(long lnDownTime) {
        this.lnDownTime = lnDownTime;
    }
}
