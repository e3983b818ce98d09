/*
 * Serializable value object for one collection, filled by ModelJsonParser.parseCollection from the
 * JSON keys id, name, desc, pic, type and cnt. Its public fields can be read directly or through
 * the getters and setters.
 */
package apps.qinqinxiong.com.qqxopera.modal;

import java.io.Serializable;

public class CollectionModel implements Serializable {
    /**
     * Fixed so that serialized instances still deserialize after compatible changes to the class.
     */
    private static final long serialVersionUID = -292659212755556966L;

    public long nCid;
    public String strName;
    public String strDesc;
    public String strPic;
    public int nType;
    public int nCnt;

    /**
     * Arguments go in the order id, name, picture, description, type, count. Picture comes before
     * description, unlike the field order, so swapping the two strings still compiles.
     */
    public CollectionModel(long nCid, String strName, String strPic, String strDesc, int nType, int nCnt) {
        this.nCid = nCid;
        this.strName = strName;
        this.strPic = strPic;
        this.strDesc = strDesc;
        this.nType = nType;
        this.nCnt = nCnt;
    }

    /**
     * Used by the JSON parser, which leaves any field whose key is absent at null or zero.
     */
    public CollectionModel() {
    }

    public long getNCid() {
        return nCid;
    }

    public void setNCid(long nCid) {
        this.nCid = nCid;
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

    public String getStrDesc() {
        return strDesc;
    }

    public void setStrDesc(String strDesc) {
        this.strDesc = strDesc;
    }

    public int getNType() {
        return nType;
    }

    public void setNType(int nType) {
        this.nType = nType;
    }

    public int getNCnt() {
        return nCnt;
    }

    public void setNCnt(int nCnt) {
        this.nCnt = nCnt;
    }

}
