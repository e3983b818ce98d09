/*
 * Turns JSON objects into CollectionModel and MediaModal, copying only keys that are present, so
 * missing keys leave fields at null or zero. A JSONException from a present key with the wrong
 * type is caught. The partly filled object is then returned, keeping the fields set before the bad
 * key and defaults after it.
 */
package apps.qinqinxiong.com.qqxopera.modal;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelJsonParser {

    public static CollectionModel parseCollection(JSONObject jsonObject) {
        CollectionModel collectionModel = new CollectionModel();
        try {
            if (jsonObject.has("id")) {
                // Read as an int and widened into the long id.
                collectionModel.setNCid(jsonObject.getInt("id"));
            }

            if (jsonObject.has("name")) {
                collectionModel.setStrName(jsonObject.getString("name"));
            }
            if (jsonObject.has("desc")) {
                collectionModel.setStrDesc(jsonObject.getString("desc"));
            }
            if (jsonObject.has("pic")) {
                collectionModel.setStrPic(jsonObject.getString("pic"));
            }
            if (jsonObject.has("type")) {
                collectionModel.setNType(jsonObject.getInt("type"));
            }
            if (jsonObject.has("cnt")) {
                collectionModel.setNCnt(jsonObject.getInt("cnt"));
            }
        } catch (JSONException er) {
        }
        return collectionModel;
    }

    /**
     * Keys id, name, res, album, cId, time, playcnt, type, url and pic map to their matching
     * fields. lnDownTime is left at 0 for addToDownload to stamp.
     */
    public static MediaModal parseMedia(JSONObject jsonObject){
        MediaModal mediaModal = new MediaModal();
        try {
            if (jsonObject.has("id")) {
                mediaModal.setNRid(jsonObject.getInt("id"));
            }
            if (jsonObject.has("name")) {
                mediaModal.setStrName(jsonObject.getString("name"));
            }
            if (jsonObject.has("res")) {
                mediaModal.setStrRes(jsonObject.getString("res"));
            }
            if (jsonObject.has("album")) {
                mediaModal.setStrAlbum(jsonObject.getString("album"));
            }
            // This key is spelled cId with a capital I, unlike the plain id used for the record
            // itself.
            if (jsonObject.has("cId")) {
                mediaModal.setNCid(jsonObject.getInt("cId"));
            }
            if (jsonObject.has("time")) {
                mediaModal.setStrTime(jsonObject.getString("time"));
            }
            if (jsonObject.has("playcnt")) {
                mediaModal.setNPlayCnt(jsonObject.getInt("playcnt"));
            }
            if (jsonObject.has("type")) {
                mediaModal.setNType(jsonObject.getInt("type"));
            }
            if(jsonObject.has("url")){
                mediaModal.setStrUrl(jsonObject.getString("url"));
            }
            if(jsonObject.has("pic")){
                mediaModal.setStrPic(jsonObject.getString("pic"));
            }
            // Runs even when no key is present. It is skipped when an earlier key throws, but the
            // field already defaults to false in that case.
            mediaModal.setBDown(false);
        } catch (JSONException er) {
        }
        return mediaModal;
    }
}
