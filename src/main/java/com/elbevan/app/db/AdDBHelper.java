package com.elbevan.app.db;

import com.elbevan.app.app.APP;
import com.elbevan.app.model.BannerInfo;
import com.litesuits.orm.LiteOrm;

import java.util.List;

/**
 * The cached start ads, in the order the server sent them.
 */
public class AdDBHelper {

    private final LiteOrm mLiteOrm;

    public AdDBHelper() {
        mLiteOrm = LiteOrm.newSingleInstance(APP.getInstance(), UserInfoDBHelper.DB_NAME);
    }

    public List<BannerInfo> queryAll() {
        return mLiteOrm.query(BannerInfo.class);
    }

    public void saveAll(List<BannerInfo> list) {
        mLiteOrm.save(list);
    }

    /**
     * Rewrites the stored rows by id, keeping their order.
     */
    public void updateAll(List<BannerInfo> list) {
        mLiteOrm.update(list);
    }

    public void deleteAll() {
        mLiteOrm.deleteAll(BannerInfo.class);
    }

    public void closeDB() {
        mLiteOrm.close();
    }
}
