/*
 * Pager adapter that builds one QrCodeFragment per QrCodeInfo in the constructor and serves those
 * prebuilt fragments by position.
 */
package com.elbevan.app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elbevan.app.model.QrCodeInfo;
import com.elbevan.app.ui.me.QrCodeFragment;

import java.util.ArrayList;
import java.util.List;

public class QrCodeFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<QrCodeInfo> mQrCodeList;
    private ArrayList<Fragment> mFragments;

    public QrCodeFragmentPagerAdapter(@NonNull FragmentManager fm, List<QrCodeInfo> qrCodeList) {
        super(fm);
        mQrCodeList = qrCodeList;
        mFragments = new ArrayList<>();
        // Fragments are created once in list order; later changes to the list are not reflected in
        // the count or the pages.
        for (QrCodeInfo item : mQrCodeList) {
            mFragments.add(QrCodeFragment.newInstance(item));
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
