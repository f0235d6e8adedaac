/*
 * Searches a venue's certificate records by name and/or ID card number and shows the certificates
 * found in an image banner. A tap on the search button validates the input fields and queries the
 * service with the store id from the arguments. The result is kept in info: if it lists more than
 * one user, a dialog lets one be picked and the search is repeated for that user id; otherwise the
 * certificates fill the banner and the auth panel. The info and mCertInfos fields carry the last
 * result across view rebuilds, and a store-change event clears them.
 */
package com.elbevan.app.ui.venue;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.event.RefreshStoreEvent;
import com.elbevan.app.model.CertInfo;
import com.elbevan.app.model.CertListInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.base.BigImageActivity;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.utils.idcard.RegexUtil;
import com.elbevan.app.widget.dialog.CertUserListDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SportCollegeAuthSearchFragment extends BaseFragment {

    /**
     * Created in initView and used again in onDestroy, so onDestroy expects initView to have run.
     */
    private Banner mBanner;
    private TextView tvSearch;
    private EditText etName;
    private EditText etCardNo;
    private LinearLayout llAuth;

    private TextView tvAuthNumber;

    private static final String KEY_STORE_ID = "KEY_STORE_ID";
    private String mStoreId;
    /**
     * Backing list for the banner; banner positions, the page listener and the click listener all
     * index into it.
     */
    private ArrayList<CertInfo> mCertInfos = new ArrayList<>();
    /**
     * Last search result; null means nothing to show, and configCertData and showUserListDialog
     * both return early then.
     */
    private CertListInfo info;
    /**
     * Set in initData so that the next initView clears old results instead of rebuilding the
     * banner from info.
     */
    private boolean mIsAutoRefresh = false;

    public static SportCollegeAuthSearchFragment newInstance(String storeId) {
        SportCollegeAuthSearchFragment fragment = new SportCollegeAuthSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_STORE_ID, storeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshStoreEvent event){
        // Reacts only to a non-empty store id that differs from mStoreId, ignoring case; it clears
        // the inputs and results but starts no new search.
        if (!TextUtils.isEmpty(event.getStoreID()) && !event.getStoreID().equalsIgnoreCase(mStoreId)) {
            initCerMessage(true);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        mIsAutoRefresh = true;
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        if (args != null) {
            mStoreId = args.getString(KEY_STORE_ID);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_college_auth_search;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Autoplay is already off, but the banner is stopped here as part of teardown.
        mBanner.stopAutoPlay();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        etCardNo = mFragmentView.findViewById(R.id.et_card_no);
        etName = mFragmentView.findViewById(R.id.et_name);
        tvSearch = mFragmentView.findViewById(R.id.tv_search);
        llAuth = mFragmentView.findViewById(R.id.ll_auth);
        tvAuthNumber = mFragmentView.findViewById(R.id.tv_auth_number);
        mBanner = mFragmentView.findViewById(R.id.banner);
        mBanner.setBannerStyle(1);
        mBanner.setImageLoader(mImageLoader);
        mBanner.isAutoPlay(false);
        mBanner.setOnBannerListener(mBannerClick);
        mBanner.setOnPageChangeListener(mPageChange);
        mBanner.setFocusable(false);
        tvSearch.setOnClickListener(mClick);

        // With the flag set, the view starts empty; a later initView with the flag cleared redraws
        // the last kept result from info.
        if (mIsAutoRefresh) {
            mIsAutoRefresh = false;
            initCerMessage(true);
        } else {
            configCertData();
        }
    }

    private final ImageLoader mImageLoader = new ImageLoader() {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The banner is given CertInfo objects, not URLs, so each item shows its first
            // certificate picture; an item with no picture loads nothing.
            if (path instanceof CertInfo) {
                CertInfo info = (CertInfo) path;
                if (info.getCertificatePictures().size() > 0) {
                    String imgStr = info.getCertificatePictures().get(0);
                    ImageLoaderFactory.getLoader().loadImageFitCenter(context,imageView,imgStr);
                }
            }
        }
    };

    private final OnBannerListener mBannerClick = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            // Collects only first pictures from certificates that have one, then opens the
            // full-screen viewer at the tapped banner position.
            ArrayList<String> mImgList = new ArrayList<>();
            for (CertInfo info : mCertInfos) {
                if (info.getCertificatePictures().size() > 0) {
                    mImgList.add(info.getCertificatePictures().get(0));
                }
            }
            BigImageActivity.show(mActivity,mImgList,position);
        }
    };

    private final ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the shown certificate code in step with the visible page.
            CertInfo info = mCertInfos.get(position);
            tvAuthNumber.setText(info.getCertificateCode());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // FastClick drops rapid repeat taps, so only one search starts per burst.
            if (FastClick.isFastClick()) return;
            hideKeyboard();
            int viewId = v.getId();
            if (viewId == R.id.tv_search) {
                // An empty user id makes search read and validate the name and card fields.
                search(true,"");
            }
        }
    };

    private void initCerMessage(boolean isClear) {
        // Passing false keeps what the user typed, as onError does after a failed query.
        if (isClear) {
            etCardNo.setText("");
            etName.setText("");
        }
        mCertInfos.clear();
        info = null;
        showOrHiddleAuthView(false);
    }

    private void showOrHiddleAuthView(boolean isShow) {
        if (isShow) {
            llAuth.setVisibility(View.VISIBLE);
        } else {
            llAuth.setVisibility(View.GONE);
        }
    }

    private void configCertData() {
        // Reads the field into a local before the null check; with zero certificates the panel
        // stays hidden and the banner is left as it was.
        CertListInfo info = this.info;
        if (info == null) return;
        if (info.getCertificates().size() > 0) {
            showOrHiddleAuthView(true);
            mCertInfos.clear();
            mCertInfos.addAll(info.getCertificates());
            mBanner.setImages(mCertInfos).start();
        } else {
            showOrHiddleAuthView(false);
        }
    }

    private void showUserListDialog() {
        CertListInfo info = this.info;
        if (info == null) return;
        CertUserListDialog dialog = new CertUserListDialog(mActivity);
        // Picking a user runs a search by user id alone, which skips field validation and sends an
        // empty name and card number.
        dialog.setmListener(userId -> search(true,userId));
        dialog.show();
        // The user list is passed in after show() is called.
        dialog.configData(info.getUserList());
    }

    private void search(boolean isShowProgress, String userId) {
        // Without a store id nothing is sent and no message is shown.
        if (TextUtils.isEmpty(mStoreId)) return;
        String userName = "";
        String userCardNo = "";

        if (TextUtils.isEmpty(userId)) {
            userName = etName.getText().toString();
            userCardNo = etCardNo.getText().toString();
            // At least one of name or card number is needed; if a card number is given, it must
            // also pass RegexUtil.isRealIDCard.
            if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userCardNo)) {
                ToastMaster.show("身份证或姓名不能同时为空");
                return;
            }

            if (!TextUtils.isEmpty(userCardNo)) {
                if (!RegexUtil.isRealIDCard(userCardNo)) {
                    ToastMaster.show("身份证号码有误，请重新输入");
                    return;
                }
            }
        }

        if (isShowProgress) {
            showProgress("正在查询...");
        }
        String token = getAccessToken();
        ServiceClient.getService().searchCertificate(token,mStoreId,userId,userName,userCardNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<CertListInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<CertListInfo> t) {
                        hideProgress();
                        CertListInfo infos = t.getResult();
                        // The result is stored before branching, so showUserListDialog and
                        // configCertData both read it from the field.
                        SportCollegeAuthSearchFragment.this.info = infos;
                        //当人数大于1 显示选择人的框
                        if (infos.getUserList().size() > 1) {
                            showUserListDialog();
                        } else {
                            configCertData();
                        }
                    }
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        hideProgress();
                        // Clears the old result and hides the panel but leaves the input fields so
                        // the user can retry.
                        initCerMessage(false);
                        ToastMaster.show(msg);
                    }
                });
    }
}
