/*
 * Shows a horizontal strip of message types and, below it, one MessageListFragment per type in the
 * fl_fragment container, switching between them by hiding and showing. initData builds the type
 * list, its adapter and an empty fragment list. initView wires the clicks and calls setFragment,
 * which rebuilds one fragment per type and shows the first. A tab click stores its position in
 * mTypeIndex and shows the matching fragment. The clear button sends that type's id to the service
 * and, on success, refreshes the visible fragment.
 */
package com.elbevan.app.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.MessageTypeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.MessageTypeListAdapter;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity {

    private List<MessageTypeInfo> mTypeList;
    private MessageTypeListAdapter mTypeAdapter;

    /**
     * Filled by setFragment in the same order as mTypeList, so a tab position is also an index
     * into this list.
     */
    private List<Fragment> mFragmentList;
    private Fragment mFragment;

    /**
     * Position of the last clicked tab. It stays 0 until a click, which matches the
     * showFragment(0) in setFragment, and it picks which type clearMessage clears.
     */
    private int mTypeIndex;

    private ImageView ivBack;
    private RecyclerView rvTypeList;
    private Button clearBtn;

    public static void show(Context context){
        Intent intent = new Intent();
        intent.setClass(context, MyMessageActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private final View.OnClickListener mClick = view->{
        int id = view.getId();
        switch (id){
            case R.id.iv_toolbar_back:{
                onBackPressed();
                break;
            }
            case R.id.clearBtn:{
                clearMessage();
                break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_my_message;
    }

    @Override
    protected void initData() {
        super.initData();
        mTypeList = MessageTypeInfo.createList();
        mTypeAdapter = new MessageTypeListAdapter(this, mTypeList);
        mTypeAdapter.setListClick(mTypeClick);
        mFragmentList = new ArrayList<>();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        ivBack = findViewById(R.id.iv_toolbar_back);
        rvTypeList = findViewById(R.id.rv_type_list);
        clearBtn = findViewById(R.id.clearBtn);

        ivBack.setOnClickListener(mClick);
        clearBtn.setOnClickListener(mClick);

        rvTypeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTypeList.setAdapter(mTypeAdapter);

        setFragment();
    }

    /**
     * Clears out any fragments from an earlier build, creates a fresh fragment for each type and
     * shows the first one.
     */
    private void setFragment(){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment:
                mFragmentList) {
            transaction.remove(fragment);
        }
        // Also drops fragments in fl_fragment that the list does not hold, such as ones the
        // FragmentManager restored after the activity was recreated, so old and new lists do not
        // stack in the container.
        for (Fragment fragment:
                manager.getFragments()) {
            if (fragment.getId() == R.id.fl_fragment && !mFragmentList.contains(fragment)) {
                transaction.remove(fragment);
            }
        }
        // commitAllowingStateLoss does not throw when state was already saved; the removal may
        // then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        mFragmentList.clear();

        // One fragment per type, in order. For example, the tab at position 2 maps to
        // mFragmentList.get(2).
        for (MessageTypeInfo info:
                mTypeList) {
            String value = info.getId();
            Fragment fragment = MessageListFragment.newInstance(value);
            mFragmentList.add(fragment);
        }
        showFragment(0);
    }

    /**
     * Hides the current fragment and makes the one at index current and visible, all in one
     * transaction.
     */
    private void showFragment(int index){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (mFragment!=null){
            transaction.hide(mFragment);
        }
        // If index is past the end, the current fragment is hidden, mFragment keeps pointing at
        // it, and nothing new is shown.
        if (index<mFragmentList.size()) {
            mFragment = mFragmentList.get(index);
            // Fragments are added lazily on first show and are afterwards only hidden and shown,
            // so each stays added once created.
            if (!mFragment.isAdded()){
                transaction.add(R.id.fl_fragment, mFragment);
            }
            transaction.show(mFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void clearMessage(){
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        // Uses the type of the last clicked tab; the request carries that type's id rather than
        // its position.
        String type = mTypeList.get(mTypeIndex).getId();
        Observable<? extends ServiceResult> observable = ServiceClient.getService().clearMessage(accessToken, userId, type);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                // mFragment is the fragment for mTypeIndex, because a tab click sets both
                // together, so the list that was cleared is the one refreshed.
                ToastMaster.show("清空成功");
                ((MessageListFragment)mFragment).refresh();
                hideProgress();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastMaster.show(error);
                hideProgress();
            }
        });
    }

    private final IOnListClickListener mTypeClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            mTypeIndex = position;
            showFragment(position);
        }
    };

    public MessageTypeListAdapter getmTypeAdapter() {
        return mTypeAdapter;
    }

    public List<MessageTypeInfo> getmTypeList() {
        return mTypeList;
    }
}
