/*
 * Builds one DAO per entity for a single session, each with its own copy of the master's config.
 * The constructor clones each registered config and initialises the clone's identity scope with
 * the given type, so that scope belongs to this session alone. It then registers each DAO under
 * its entity class.
 */
package apps.qinqinxiong.com.qqxopera.database;

import apps.qinqinxiong.com.qqxopera.modal.CollectionModel;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig collectionModelDaoConfig;
    private final DaoConfig mediaModalDaoConfig;

    private final CollectionModelDao collectionModelDao;
    private final MediaModalDao mediaModalDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Depends on DaoMaster having registered this class. Cloning leaves the master's shared
        // config unchanged.
        collectionModelDaoConfig = daoConfigMap.get(CollectionModelDao.class).clone();
        collectionModelDaoConfig.initIdentityScope(type);

        mediaModalDaoConfig = daoConfigMap.get(MediaModalDao.class).clone();
        mediaModalDaoConfig.initIdentityScope(type);

        collectionModelDao = new CollectionModelDao(collectionModelDaoConfig, this);
        mediaModalDao = new MediaModalDao(mediaModalDaoConfig, this);

        registerDao(CollectionModel.class, collectionModelDao);
        registerDao(MediaModal.class, mediaModalDao);
    }
    
    /**
     * Only the media DAO has a getter; the collection DAO is reachable only through its
     * registration above.
     */
    public MediaModalDao getMediaModalDao() {
        return mediaModalDao;
    }

}
