package com.elbevan.app.ui.adapter;

import android.view.View;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Every implementer must provide all five methods, even those a given adapter never calls.
 */
public interface IOnListClickListener {
    // 第一个可点击子项
    int ITEM_TAG0 = 0;
    // 第二个可点击子项
    int ITEM_TAG1 = 1;

    /**
     * The tag values must stay distinct, since onTagClick callers tell the clicked child apart by
     * them alone.
     */
    int ITEM_TAG2 = 2;

    int ITEM_TAG3 = 3;

    /**
     * 对于List中的每一个Item，如果不同位置有多个可以点击的地方，那么就用到了OnTagClick。对于每一个地方的点击事件，我们用int来表示，在ItemView.class中分别定义每一个点击事件的ID，
     * 接口一样，方便调用子项点击事件时使用就可以了
     */
    @IntDef({ITEM_TAG0, ITEM_TAG1, ITEM_TAG2, ITEM_TAG3})
    @Retention(RetentionPolicy.SOURCE)
    @interface ItemView {
    }

    /**
     * 位置为Item的单点击事件（所有的Item点击有叫点击事件）
     *
     * @param position 位置
     */
    void onItemClick(int position);

    /**
     * This overload passes an object in place of a position.
     */
    void onItemClick(Object o);

    /**
     * 点击子项的多点击事件
     *
     * @param itemView 点击子项,[自定义类型ItemView定义规则，接口通用]
     * @param position 位置
     */
    void onTagClick(@ItemView int itemView, int position);

    /**
     * 点击子项的多点击事件
     *
     * @param position 位置
     * @param itemView 点击的子项
     * @param value    保存数据使用
     */
    void onTagClick(int position, View itemView, @ItemView int value);

    /**
     * 点击子项的多点击事件(返回的是Object类型的值)，省去了onTagClick的第三个参数的设置定义的麻烦
     *
     * @param itemView 点击子项位置
     * @param value    保存数据使用
     */
    void onTagClick(@ItemView int itemView, Object value);
}
