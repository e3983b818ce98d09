/*
 * Download-list entry: a copy of a MediaModal plus a DownloadState. The state starts as E_COMPLETE
 * when bDown is set and as E_PAUSE otherwise. After that, setDownState changes it without touching
 * bDown.
 */
package apps.qinqinxiong.com.qqxopera.modal;

import apps.qinqinxiong.com.qqxopera.download.DownloadState;

public class TaskModel extends MediaModal {
    public DownloadState downState;

    /**
     * Copies every field through the setters, so later changes to the source object's fields don't
     * reach this copy.
     */
    public TaskModel(MediaModal media){
        setNRid( media.getNRid());
        setStrName(media.getStrName());
        setStrPic(media.getStrPic());
        setStrRes(media.getStrRes());
        setStrAlbum( media.getStrAlbum());
        setNCid(media.getNCid());
        setNPlayCnt(media.getNPlayCnt());
        setNType( media.getNType());
        setStrUrl( media.getStrUrl());
        setStrTime(media.getStrTime());
        setBDown(media.getBDown());
        setLnDownTime(media.getLnDownTime());
        // bDown must be copied above before this check, since the starting state is derived from
        // it.
        if(getBDown()){
            this.downState = DownloadState.E_COMPLETE;
        }else{
            this.downState = DownloadState.E_PAUSE;
        }
    }

    public DownloadState getDownState() {
        return downState;
    }

    public void setDownState(DownloadState downState) {
        this.downState = downState;
    }
}
