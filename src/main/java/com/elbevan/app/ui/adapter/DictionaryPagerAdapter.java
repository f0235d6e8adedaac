/*
 * Builds one fragment per DictionaryTypeInfo, in list order, and serves them to a ViewPager
 * through FragmentPagerAdapter. Each type gets a news list, a knowledge picture list, or a web
 * page fragment. instantiateItem keeps the list pointing at the fragment instances the
 * FragmentManager actually uses, and destroy removes all of them in one step.
 */
package com.elbevan.app.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.elbevan.app.model.DictionaryTypeInfo;
import com.elbevan.app.ui.dictionary.DictionaryKnowledgeBigPictureListFragment;
import com.elbevan.app.ui.dictionary.DictionaryNewsListFragment;
import com.elbevan.app.ui.dictionary.DictionaryWebPageFragment;

import java.util.ArrayList;
import java.util.List;

public class DictionaryPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<DictionaryTypeInfo> mTypeList;

    public DictionaryPagerAdapter(FragmentManager fm, List<DictionaryTypeInfo> datas) {
        super(fm);
        mTypeList = datas;

        // Check order matters: a type flagged both news and knowledge becomes a news page, and one
        // with neither flag becomes a web page.
        for (DictionaryTypeInfo info: datas) {
            boolean isNews = info.isNews();
            boolean isKnowledge = info.isKnowledge();

            if (isNews) {
                mFragmentList.add(DictionaryNewsListFragment.newInstance(info));
            } else if (isKnowledge) {
                mFragmentList.add(DictionaryKnowledgeBigPictureListFragment.newInstance(info));
            } else {
                mFragmentList.add(DictionaryWebPageFragment.newInstance(info));
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    /**
     * The superclass may return a fragment already attached to the FragmentManager instead of the
     * one from getItem, so the live instance replaces the list entry and destroy later removes
     * that one.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentList.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Removes every tracked fragment in one transaction and runs it at once with
     * executePendingTransactions; with an empty list no transaction is started.
     */
    public void destroy(FragmentManager fm) {
        if (!mFragmentList.isEmpty()) {
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment fragment: mFragmentList) {
                transaction.remove(fragment);
            }
            transaction.commit();
            fm.executePendingTransactions();
        }
    }
}
