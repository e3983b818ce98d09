/*
 * Maps CollectionModel objects to rows of the COLLECTION_MODEL table and back, on top of
 * greenDAO's AbstractDao. createTable and dropTable manage the table itself. The bindValues
 * methods copy an entity's fields into the numbered parameters of a write statement, and the
 * readEntity methods build or refresh an entity from a cursor row. One column order is shared by
 * the CREATE statement, the Properties ordinals, the bind indices and the cursor offsets, so a new
 * column must take the same position in all four.
 */
package apps.qinqinxiong.com.qqxopera.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import apps.qinqinxiong.com.qqxopera.modal.CollectionModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COLLECTION_MODEL".
*/
public class CollectionModelDao extends AbstractDao<CollectionModel, Long> {

    /**
     * The SQL in createTable and dropTable spells this name out again, so renaming the table means
     * changing all three places.
     */
    public static final String TABLENAME = "COLLECTION_MODEL";

    /**
     * Properties of entity CollectionModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark nCid as the primary key, stored in the _id column. Each
         * ordinal is the column's zero-based position, which readEntity adds to its cursor offset.
         */
        public final static Property NCid = new Property(0, long.class, "nCid", true, "_id");
        public final static Property StrName = new Property(1, String.class, "strName", false, "STR_NAME");
        public final static Property StrPic = new Property(2, String.class, "strPic", false, "STR_PIC");
        public final static Property StrDesc = new Property(3, String.class, "strDesc", false, "STR_DESC");
        /**
         * nType and nCnt are primitive ints, so their columns are NOT NULL and are always bound,
         * while the three String columns may hold NULL.
         */
        public final static Property NType = new Property(4, int.class, "nType", false, "N_TYPE");
        public final static Property NCnt = new Property(5, int.class, "nCnt", false, "N_CNT");
    }


    public CollectionModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already present; with
        // false it fails in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTION_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: nCid
                "\"STR_NAME\" TEXT," + // 1: strName
                "\"STR_PIC\" TEXT," + // 2: strPic
                "\"STR_DESC\" TEXT," + // 3: strDesc
                "\"N_TYPE\" INTEGER NOT NULL ," + // 4: nType
                "\"N_CNT\" INTEGER NOT NULL );"); // 5: nCnt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTION_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectionModel entity) {
        // A statement may be reused for several entities. Clearing first means a null string that
        // is left unbound is stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // Bind indices are one-based, so index 1 is _id and index 6 is N_CNT. The key is always
        // bound, so the row is written with the entity's own nCid.
        stmt.bindLong(1, entity.getNCid());
 
        String strName = entity.getStrName();
        if (strName != null) {
            stmt.bindString(2, strName);
        }
 
        String strPic = entity.getStrPic();
        if (strPic != null) {
            stmt.bindString(3, strPic);
        }
 
        String strDesc = entity.getStrDesc();
        if (strDesc != null) {
            stmt.bindString(4, strDesc);
        }
        stmt.bindLong(5, entity.getNType());
        stmt.bindLong(6, entity.getNCnt());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectionModel entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getNCid());
 
        String strName = entity.getStrName();
        if (strName != null) {
            stmt.bindString(2, strName);
        }
 
        String strPic = entity.getStrPic();
        if (strPic != null) {
            stmt.bindString(3, strPic);
        }
 
        String strDesc = entity.getStrDesc();
        if (strDesc != null) {
            stmt.bindString(4, strDesc);
        }
        stmt.bindLong(5, entity.getNType());
        stmt.bindLong(6, entity.getNCnt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the row; for example, with offset 3
        // the key is read from column 3.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CollectionModel readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns in table order. A NULL text column becomes null,
        // while the int columns are read directly.
        CollectionModel entity = new CollectionModel(
            cursor.getLong(offset + 0), // nCid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // strName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // strPic
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // strDesc
            cursor.getInt(offset + 4), // nType
            cursor.getInt(offset + 5) // nCnt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CollectionModel entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets as the
        // constructing readEntity.
        entity.setNCid(cursor.getLong(offset + 0));
        entity.setStrName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStrPic(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStrDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNType(cursor.getInt(offset + 4));
        entity.setNCnt(cursor.getInt(offset + 5));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CollectionModel entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the row id returned by the insert is the key. It
        // is copied back into nCid so the object matches its row.
        entity.setNCid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CollectionModel entity) {
        // Returns null for a null entity. Otherwise the primitive nCid is boxed, so an entity that
        // was never saved still reports a value, such as 0.
        return entity != null ? entity.getNCid() : null;
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(CollectionModel entity) {
        // Every call throws, whatever the entity holds.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares that entities of this type may be updated after they are loaded.
        return true;
    }
    
}
