package com.elbevan.app.db;

import com.elbevan.app.app.APP;
import com.elbevan.app.model.TrackRecorderInfo;
import com.litesuits.orm.LiteOrm;

import java.util.List;

/**
 * The points of the track being recorded, one row per location fix.
 */
public class TrackRecorderDBHelper {

    private final LiteOrm mLiteOrm;

    public TrackRecorderDBHelper() {
        mLiteOrm = LiteOrm.newSingleInstance(APP.getInstance(), UserInfoDBHelper.DB_NAME);
    }

    public void save(TrackRecorderInfo info) {
        mLiteOrm.save(info);
    }

    /**
     * All points in the order they were recorded.
     */
    public List<TrackRecorderInfo> queryAll() {
        return mLiteOrm.query(TrackRecorderInfo.class);
    }

    public void deleteAll() {
        mLiteOrm.deleteAll(TrackRecorderInfo.class);
    }

    public void closeDB() {
        mLiteOrm.close();
    }
}
