package com.elbevan.app.db;

import com.elbevan.app.app.APP;
import com.elbevan.app.model.DictionaryTypeInfo;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dictionary channels with the user's choice of shown channels and their order (sort).
 */
public class DictionaryTypeDBHelper {

    private final LiteOrm mLiteOrm;

    public DictionaryTypeDBHelper() {
        mLiteOrm = LiteOrm.newSingleInstance(APP.getInstance(), UserInfoDBHelper.DB_NAME);
    }

    /**
     * Shown channels, in the user's order (fixed ones first, as they hold sort -1).
     */
    public List<DictionaryTypeInfo> quaryShow() {
        return quary("1");
    }

    public List<DictionaryTypeInfo> quaryNotShow() {
        return quary("0");
    }

    private List<DictionaryTypeInfo> quary(String isShow) {
        return mLiteOrm.query(new QueryBuilder<>(DictionaryTypeInfo.class)
                .where("isShow=?", isShow)
                .appendOrderAscBy("sort"));
    }

    /**
     * Stores the server's channel list: deleted channels leave the table, channels already stored
     * keep the user's choice (isShow, sort), new ones are shown, and the child types are kept as
     * JSON.
     */
    public void saveAll(List<DictionaryTypeInfo> list) {
        Map<String, DictionaryTypeInfo> stored = new HashMap<>();
        for (DictionaryTypeInfo info : mLiteOrm.query(DictionaryTypeInfo.class)) {
            stored.put(info.getId(), info);
        }
        List<DictionaryTypeInfo> saveList = new ArrayList<>();
        for (DictionaryTypeInfo info : list) {
            if (info.hadDelete()) {
                mLiteOrm.delete(info);
                continue;
            }
            DictionaryTypeInfo old = stored.get(info.getId());
            if (old != null) {
                info.setIsShow(old.getIsShow());
                info.setSort(old.getSort());
            } else if (info.getIsShow() == null) {
                info.setIsShow("1");
            }
            info.childTypeToJson();
            saveList.add(info);
        }
        mLiteOrm.save(saveList);
    }

    /**
     * Stores the channels as they are (the user's new order).
     */
    public void saveAllWithoutAction(List<DictionaryTypeInfo> list) {
        mLiteOrm.save(list);
    }

    public void closeDB() {
        mLiteOrm.close();
    }
}
