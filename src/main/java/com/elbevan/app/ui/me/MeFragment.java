package com.elbevan.app.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.event.JPushEvent;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.TabInfo;
import com.elbevan.app.model.UnreadMessageInfo;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.TabAdatper;
import com.elbevan.app.ui.community.PersonalHomePageActivity;
import com.elbevan.app.ui.dictionary.DictionaryCollectionListActivity;
import com.elbevan.app.ui.me.commission.MyPromissionCommissionActivity;
import com.elbevan.app.ui.me.commission.StorePromissionComissionActivity;
import com.elbevan.app.ui.sport.CorporateFormationActivity;
import com.elbevan.app.ui.sport.SportTestActivity;
import com.elbevan.app.ui.venue.ExperienceCardActivity;
import com.elbevan.app.ui.venue.SportCollectBaseListActivity;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 用途：我的Fragment
 */
public class MeFragment extends BaseFragment {

    private static final int REQUEST_CODE_USER_DETAIL = 101;

    private CircleImageView ivAvatar;
    private TextView tvName;

    /** 卡包、余额、消息 */
    private List<TabInfo> mMeTabList;
    private TabAdatper mMeTabAdapter;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        mMeTabList = TabInfo.createMeTab();
        mMeTabAdapter = new TabAdatper(mActivity, mMeTabList);
        mMeTabAdapter.setListClick(mTabClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ivAvatar = mFragmentView.findViewById(R.id.iv_avatar);
        tvName = mFragmentView.findViewById(R.id.tv_name);

        setTabList(R.id.rv_me_tab, mMeTabAdapter);
        // Which users own a store, arrange private training or earn commission is not known here,
        // so every entry is shown; the screens themselves say when there is nothing to show.
        setTabList(R.id.rv_second_tab, new TabAdatper(mActivity, TabInfo.createMeSecondTab(true, true, true)));
        setTabList(R.id.rv_last_tab, new TabAdatper(mActivity, TabInfo.createLastTab()));

        int[] ids = {R.id.ll_user, R.id.tv_home_page, R.id.tv_bonus, R.id.tv_gift, R.id.tv_collection,
                R.id.tv_shop, R.id.tv_trainer, R.id.tv_store_commission};
        for (int id : ids) {
            mFragmentView.findViewById(id).setOnClickListener(mClick);
        }
    }

    private void setTabList(int viewId, TabAdatper adapter) {
        RecyclerView rv = mFragmentView.findViewById(viewId);
        rv.setLayoutManager(new GridLayoutManager(mActivity, 4));
        rv.setNestedScrollingEnabled(false);
        rv.setFocusable(false);
        adapter.setListClick(mTabClick);
        rv.setAdapter(adapter);
    }

    private View.OnClickListener mClick = (view) -> {
        switch (view.getId()) {
            case R.id.ll_user:
                UserInfoActivity.show(mActivity);
                break;
            case R.id.tv_home_page:
                PersonalHomePageActivity.show(mActivity, this, REQUEST_CODE_USER_DETAIL, getUserId());
                break;
            case R.id.tv_bonus:
                MyBonusActivity.show(mActivity);
                break;
            case R.id.tv_gift:
                GiftActivity.show(mActivity);
                break;
            case R.id.tv_collection:
                DictionaryCollectionListActivity.show(mActivity);
                break;
            case R.id.tv_shop:
                ShopActivity.show(mActivity);
                break;
            case R.id.tv_trainer:
                TrainerActivity.show(mActivity);
                break;
            case R.id.tv_store_commission:
                StorePromissionComissionActivity.show(mActivity);
                break;
            default:
                break;
        }
    };

    /** 模块点击事件，按名称区分（第二组模块会按条件过滤） */
    private IOnListClickListener mTabClick = new OnListClickListener() {
        @Override
        public void onItemClick(Object o) {
            switch (((TabInfo) o).getName()) {
                case "我的卡包":
                    MyCardListActivity.show(mActivity);
                    break;
                case "余额":
                    BalanceDetailActivity.show(mActivity);
                    break;
                case "消息":
                    MyMessageActivity.show(mActivity);
                    break;
                case "设置":
                    SettingsActivity.show(mActivity);
                    break;
                case "体验卡":
                    ExperienceCardActivity.show(mActivity);
                    break;
                case "我的店铺":
                    MyStoreActivity.show(mActivity);
                    break;
                case "私教安排":
                    CoachArrangeActivity.show(mActivity);
                    break;
                case "人脸设置":
                    UserFaceListActivity.show(mActivity, false);
                    break;
                case "推广提成":
                    MyPromissionCommissionActivity.show(mActivity);
                    break;
                case "运动数据":
                    SportDataActivity.show(mActivity);
                    break;
                case "运动学院":
                    SportCollectBaseListActivity.show(mActivity);
                    break;
                case "运动评测":
                    SportTestActivity.show(mActivity);
                    break;
                case "企业团建":
                    CorporateFormationActivity.show(mActivity);
                    break;
                case "注册加盟":
                    RegisterAndJoinActivity.show(mActivity);
                    break;
                case "反馈":
                    FeedbackActivity.show(mActivity);
                    break;
                default:
                    ToastMaster.show("功能模块开发中...");
                    break;
            }
        }
    };

    private void refresh() {
        showUserInfo(getLocalUserInfo());
        getCurrentUserInfo();
        getUnreadMessage();
    }

    private void showUserInfo(UserInfo info) {
        if (info == null) {
            return;
        }
        tvName.setText(info.getAutoName());
        ImageLoaderFactory.getLoader().loadImageCenterCrop(mActivity, ivAvatar, info.getAvatar(),
                R.drawable.img_placeholder, R.drawable.img_placeholder);
    }

    /** 获取当前用户信息，保存到本地 */
    private void getCurrentUserInfo() {
        ServiceClient.getService().getCurrentUserInfo(getAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserInfo> result) {
                        UserInfo info = result.getResult();
                        UserInfo localUserInfo = getLocalUserInfo();
                        if (info == null || localUserInfo == null) {
                            return;
                        }
                        localUserInfo.setAvatar(info.getAvatar());
                        localUserInfo.setNickName(info.getNickName());
                        localUserInfo.setMobile(info.getMobile());
                        updateLocalUserInfo(localUserInfo);
                        showUserInfo(localUserInfo);
                    }
                });
    }

    /** 获取未读消息数（全部类型） */
    private void getUnreadMessage() {
        ServiceClient.getService().getUnreadMessage(getAccessToken(), getUserId(), "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UnreadMessageInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UnreadMessageInfo> result) {
                        UnreadMessageInfo info = result.getResult();
                        int count = info == null ? 0 : info.getSystemUnread() + info.getCourseUnread();
                        for (TabInfo tab : mMeTabList) {
                            if ("消息".equals(tab.getName())) {
                                tab.setUnRead(count);
                            }
                        }
                        mMeTabAdapter.notifyDataSetChanged();
                    }
                });
    }

    /** 收到推送后刷新未读数 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JPushEvent event) {
        getUnreadMessage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tabs are hidden and shown rather than replaced, so a hidden fragment waits for
        // onHiddenChanged.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
