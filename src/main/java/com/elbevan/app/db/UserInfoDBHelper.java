package com.elbevan.app.db;

import com.elbevan.app.app.APP;
import com.elbevan.app.model.UserInfo;
import com.litesuits.orm.LiteOrm;

import java.util.List;

/**
 * The signed-in user, kept as the single row of its table. Open one, use it, then closeDB().
 */
public class UserInfoDBHelper {
    static final String DB_NAME = "elbevan.db";

    private final LiteOrm mLiteOrm;

    public UserInfoDBHelper() {
        mLiteOrm = LiteOrm.newSingleInstance(APP.getInstance(), DB_NAME);
    }

    /**
     * The stored user, or null when nobody is signed in.
     */
    public UserInfo quaery() {
        List<UserInfo> list = mLiteOrm.query(UserInfo.class);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The given user replaces whoever was stored.
     */
    public void save(UserInfo info) {
        mLiteOrm.deleteAll(UserInfo.class);
        mLiteOrm.save(info);
    }

    public void deleteAll() {
        mLiteOrm.deleteAll(UserInfo.class);
    }

    public void closeDB() {
        mLiteOrm.close();
    }
}
