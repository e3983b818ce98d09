/*
 * Maps MediaModal objects to rows of the MEDIA_MODAL table and back for greenDAO. createTable and
 * dropTable manage the table. The two bindValues methods write an entity's twelve fields into the
 * numbered parameters of a write statement. The readEntity methods build a new entity or refresh
 * an existing one from a cursor row, starting at a given column offset. The column order in the
 * CREATE statement, the Properties ordinals, the bind indices and the cursor offsets must stay
 * identical, because every method addresses columns by position rather than by name.
 */
package apps.qinqinxiong.com.qqxopera.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import apps.qinqinxiong.com.qqxopera.modal.MediaModal;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MEDIA_MODAL".
*/
public class MediaModalDao extends AbstractDao<MediaModal, Long> {

    /**
     * createTable and dropTable repeat this name in their SQL, so a rename must change all three
     * places.
     */
    public static final String TABLENAME = "MEDIA_MODAL";

    /**
     * Properties of entity MediaModal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make nRid the primary key, stored in _id. Each ordinal is
         * the column's zero-based position in the row.
         */
        public final static Property NRid = new Property(0, long.class, "nRid", true, "_id");
        public final static Property StrName = new Property(1, String.class, "strName", false, "STR_NAME");
        public final static Property StrPic = new Property(2, String.class, "strPic", false, "STR_PIC");
        public final static Property StrRes = new Property(3, String.class, "strRes", false, "STR_RES");
        public final static Property StrAlbum = new Property(4, String.class, "strAlbum", false, "STR_ALBUM");
        /**
         * The primitive fields nCid, nPlayCnt, nType, bDown and lnDownTime map to NOT NULL columns
         * and are always bound. The five String fields may be NULL.
         */
        public final static Property NCid = new Property(5, int.class, "nCid", false, "N_CID");
        public final static Property NPlayCnt = new Property(6, int.class, "nPlayCnt", false, "N_PLAY_CNT");
        public final static Property NType = new Property(7, int.class, "nType", false, "N_TYPE");
        public final static Property StrUrl = new Property(8, String.class, "strUrl", false, "STR_URL");
        public final static Property StrTime = new Property(9, String.class, "strTime", false, "STR_TIME");
        /**
         * The boolean is stored in an INTEGER column as 1 or 0.
         */
        public final static Property BDown = new Property(10, boolean.class, "bDown", false, "B_DOWN");
        public final static Property LnDownTime = new Property(11, long.class, "lnDownTime", false, "LN_DOWN_TIME");
    }


    public MediaModalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already present; with
        // false it fails in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_MODAL\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: nRid
                "\"STR_NAME\" TEXT," + // 1: strName
                "\"STR_PIC\" TEXT," + // 2: strPic
                "\"STR_RES\" TEXT," + // 3: strRes
                "\"STR_ALBUM\" TEXT," + // 4: strAlbum
                "\"N_CID\" INTEGER NOT NULL ," + // 5: nCid
                "\"N_PLAY_CNT\" INTEGER NOT NULL ," + // 6: nPlayCnt
                "\"N_TYPE\" INTEGER NOT NULL ," + // 7: nType
                "\"STR_URL\" TEXT," + // 8: strUrl
                "\"STR_TIME\" TEXT," + // 9: strTime
                "\"B_DOWN\" INTEGER NOT NULL ," + // 10: bDown
                "\"LN_DOWN_TIME\" INTEGER NOT NULL );"); // 11: lnDownTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_MODAL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaModal entity) {
        // Clearing matters because a null string is skipped rather than bound. Without the clear,
        // a reused statement would keep the previous entity's text in that slot.
        stmt.clearBindings();
        // The bind index is the column position plus one, so _id is 1, STR_URL is 9 and
        // LN_DOWN_TIME is 12. The key is always bound, so the row is written with the entity's
        // nRid.
        stmt.bindLong(1, entity.getNRid());
 
        String strName = entity.getStrName();
        if (strName != null) {
            stmt.bindString(2, strName);
        }
 
        String strPic = entity.getStrPic();
        if (strPic != null) {
            stmt.bindString(3, strPic);
        }
 
        String strRes = entity.getStrRes();
        if (strRes != null) {
            stmt.bindString(4, strRes);
        }
 
        String strAlbum = entity.getStrAlbum();
        if (strAlbum != null) {
            stmt.bindString(5, strAlbum);
        }
        // The int fields are widened to long, since bindLong is the only integer binder used.
        stmt.bindLong(6, entity.getNCid());
        stmt.bindLong(7, entity.getNPlayCnt());
        stmt.bindLong(8, entity.getNType());
 
        String strUrl = entity.getStrUrl();
        if (strUrl != null) {
            stmt.bindString(9, strUrl);
        }
 
        String strTime = entity.getStrTime();
        if (strTime != null) {
            stmt.bindString(10, strTime);
        }
        // true is stored as 1 and false as 0; reading treats any nonzero value as true.
        stmt.bindLong(11, entity.getBDown() ? 1L: 0L);
        stmt.bindLong(12, entity.getLnDownTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaModal entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getNRid());
 
        String strName = entity.getStrName();
        if (strName != null) {
            stmt.bindString(2, strName);
        }
 
        String strPic = entity.getStrPic();
        if (strPic != null) {
            stmt.bindString(3, strPic);
        }
 
        String strRes = entity.getStrRes();
        if (strRes != null) {
            stmt.bindString(4, strRes);
        }
 
        String strAlbum = entity.getStrAlbum();
        if (strAlbum != null) {
            stmt.bindString(5, strAlbum);
        }
        stmt.bindLong(6, entity.getNCid());
        stmt.bindLong(7, entity.getNPlayCnt());
        stmt.bindLong(8, entity.getNType());
 
        String strUrl = entity.getStrUrl();
        if (strUrl != null) {
            stmt.bindString(9, strUrl);
        }
 
        String strTime = entity.getStrTime();
        if (strTime != null) {
            stmt.bindString(10, strTime);
        }
        stmt.bindLong(11, entity.getBDown() ? 1L: 0L);
        stmt.bindLong(12, entity.getLnDownTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of the entity's first column in the row; with offset 0 the key comes
        // from column 0.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaModal readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, and NULL text columns become null. bDown is read as a
        // short and compared to 0, so a stored 1 gives true and 0 gives false.
        MediaModal entity = new MediaModal(
            cursor.getLong(offset + 0), // nRid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // strName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // strPic
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // strRes
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // strAlbum
            cursor.getInt(offset + 5), // nCid
            cursor.getInt(offset + 6), // nPlayCnt
            cursor.getInt(offset + 7), // nType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // strUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // strTime
            cursor.getShort(offset + 10) != 0, // bDown
            cursor.getLong(offset + 11) // lnDownTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaModal entity, int offset) {
        // Refreshes every field of an existing entity in place, using the same offsets and NULL
        // handling as the constructing readEntity.
        entity.setNRid(cursor.getLong(offset + 0));
        entity.setStrName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStrPic(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStrRes(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStrAlbum(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNCid(cursor.getInt(offset + 5));
        entity.setNPlayCnt(cursor.getInt(offset + 6));
        entity.setNType(cursor.getInt(offset + 7));
        entity.setStrUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStrTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Uses the same conversion as the constructor path, where any nonzero value means true.
        entity.setBDown(cursor.getShort(offset + 10) != 0);
        entity.setLnDownTime(cursor.getLong(offset + 11));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MediaModal entity, long rowId) {
        // Since _id is an INTEGER PRIMARY KEY, the insert's row id is the key. It is written back
        // into nRid so the object matches its row.
        entity.setNRid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaModal entity) {
        // Returns null for a null entity. Otherwise the primitive nRid is boxed, so even an entity
        // that was never saved yields a number.
        return entity != null ? entity.getNRid() : null;
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(MediaModal entity) {
        // Every call throws, whatever the entity holds.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares that entities of this type may be updated after they are loaded.
        return true;
    }
    
}
