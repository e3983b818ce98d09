/*
 * LitePal-persisted record pairing a unique, indexed downDate string with an integer count nTimes.
 */
package apps.qinqinxiong.com.qqxopera.modal;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class DownRecord extends LitePalSupport {
    @Column(index = true, unique = true)
    public String downDate;
    @Column
    public int nTimes;
}
