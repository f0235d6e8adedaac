/*
 * Lists the current user's face records fetched with listMyFace, with one action per row. A failed
 * record opens FaceDetailActivity for re-upload; otherwise normal mode asks to confirm a delete,
 * and select mode posts a SelectUserFaceEvent and closes. The mode comes from the FOR_SELECT_KEY
 * boolean extra, read in initData and copied into the adapter when initView creates it. A delete
 * chains deleteFace into listMyFace, so the list is redrawn from the server's reply. An
 * AddUserFaceEvent on the EventBus, registered in initData and unregistered in onDestroy, triggers
 * a full reload.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.AddUserFaceEvent;
import com.elbevan.app.event.SelectUserFaceEvent;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserFace;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.me.face.FaceDetailActivity;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.TipsAlertDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 获取用户图像列表
 */
public class UserFaceListActivity extends BaseActivity {
    /**
     * Intent extra key for the boolean that switches the screen into select mode.
     */
    public static final String FOR_SELECT_KEY="FOR_SELECT_KEY";

    /**
     * Stays false unless the starting intent carries true under FOR_SELECT_KEY.
     */
    private boolean isForSelect=false;

    public static void show(Activity activity,boolean isForSelect)
    {
        Intent intent = new Intent();
        intent.setClass(activity, UserFaceListActivity.class);
        intent.putExtra(FOR_SELECT_KEY,isForSelect);
        activity.startActivity(intent);
    }

    private RecyclerView rvList;
    private TextView tvAction;
    private ListAdapter listAdapter;

    private TipsAlertDialog mTipsDialog;
    // Face the reused tips dialog currently asks about
    private UserFace mPendingDeleteFace;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddUserFaceEvent event) {
        getRemoteData();
    }


    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        isForSelect=getIntent().getBooleanExtra(FOR_SELECT_KEY,false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        rvList=findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets its own copy of the mode flag at construction, so the two must agree
        // before this line runs.
        listAdapter=new ListAdapter(this,isForSelect);
        listAdapter.setmListClick(onItemSelect);
        rvList.setAdapter(listAdapter);
        // This button opens FaceDetailActivity with a null face rather than an existing record.
        tvAction=findViewById(R.id.tv_do_withdraw);
        tvAction.setOnClickListener(mClick);
         getRemoteData();


    }

    /**
     * Fetches the list on an IO thread and, on the main thread, replaces the adapter's rows with
     * the result. On error, the old rows stay and the message is toasted.
     */
    private  void getRemoteData()
    {
        String token = getAccessToken();
        showProgress("加载中");
        ServiceClient.getService().listMyFace(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<UserFace>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<UserFace>> serviceResult) {
                        List<UserFace> resultList = serviceResult.getResult();
                        listAdapter.resetData(resultList);
                        listAdapter.notifyDataSetChanged();
                        hideProgress();
                    }
                    @Override
                    public void onError(String errorMessage) { super.onError(errorMessage);
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });
    }


    private void initToolbar() {
         ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("用户信息");
    }


    /**
     * The dialog is built once and reused. Its listener reads mPendingDeleteFace when clicked
     * instead of capturing userFace, so it always acts on the face passed most recently. Both
     * buttons dismiss it, and only confirm deletes.
     */
    private void showTipsDialog(final UserFace userFace) {
        mPendingDeleteFace = userFace;
        if (mTipsDialog == null) {
            mTipsDialog = new TipsAlertDialog(this);
            View.OnClickListener click = (view) -> {
                if (view.getId() == R.id.tv_confirm) {
                    deleteUserFace(mPendingDeleteFace);
                }
                mTipsDialog.dismiss();
            };

            mTipsDialog.setTitle("提示");
            mTipsDialog.setMessage("是否要删除该用户信息");
            mTipsDialog.setConfirmButton("确定", click);
            mTipsDialog.setCancelButton("取消", click);
            mTipsDialog.setCanceledOnTouchOutside(true);
        }

        mTipsDialog.show();
    }

    /**
     * concatMap waits for the delete call to emit, ignores its result and then requests the fresh
     * list with the same token. Both calls run on the IO thread, and the list is handled on the
     * main thread. If the delete fails, the list request is never made and only the error toast
     * appears.
     */
    private void deleteUserFace(UserFace userFace) {
        showProgress("提交中");
        final String token = getAccessToken();
        ServiceClient.getService().deleteFace(token, userFace.getId())
                .concatMap(new Function<ServiceResult, ObservableSource<ServiceResult<List<UserFace>>>>() {
                    @Override
                    public ObservableSource<ServiceResult<List<UserFace>>> apply(ServiceResult serviceResult) throws Exception {
                        return ServiceClient.getService().listMyFace(token);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<UserFace>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<UserFace>> serviceResult) {
                        List<UserFace> resultList = serviceResult.getResult();
                        listAdapter.resetData(resultList);
                        listAdapter.notifyDataSetChanged();
                        hideProgress();
                    }
                    @Override
                    public void onError(String errorMessage) { super.onError(errorMessage);
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });
    }

    private View.OnClickListener mClick=(View v) -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_do_withdraw:
                // Passing null opens the detail screen without an existing face.
                FaceDetailActivity.show(this,null);
                break;
        }
    };

    private IOnListClickListener onItemSelect=new OnListClickListener()
    {
        @Override
        public void onTagClick(int index, View view, int position) {
            // The position comes from the action view's tag. getItem returns null when the list
            // has shrunk below it, and the click is then ignored.
            UserFace userFace = listAdapter.getItem(position);
            if (userFace==null){
                return;
            }

            // A failed record always opens the detail screen for re-upload, in either mode. Other
            // records are deleted after confirmation in normal mode, or selected in select mode.
            if ("failed".equals(userFace.getStatus())){
                FaceDetailActivity.show(UserFaceListActivity.this,userFace);
            }else {
                if (!isForSelect){
                    showTipsDialog(userFace);
                }else {
                    // Posts the chosen face to any EventBus subscriber, then closes this screen.
                    EventBus.getDefault().post(new SelectUserFaceEvent(userFace));
                    finish();
                }


            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_user_face_list;
    }


    /**
     * Owns its own list of faces and a copy of the select-mode flag. Each row's action view
     * carries its position as a tag for the shared click listener.
     */
    class ListAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private  IOnListClickListener mListClick;
        ArrayList<UserFace> data = new ArrayList<>();
        private boolean isForSelect=false;

        public ListAdapter(Context context, boolean isForSelect) {
            this.mContext = context;
            this.isForSelect=isForSelect;
        }
        /**
         * Returns null when the index is at or past the end of the list.
         */
        public  UserFace getItem(int index)
        {
            if (data.size()>index){
                return data.get(index);
            }
            return null;
        }
        public void setmListClick(IOnListClickListener mListClick)
        {
            this.mListClick=mListClick;
        }
        /**
         * Appends to the current rows without clearing them, unlike resetData.
         */
        public void updateData(List<UserFace> broadCastInfos) {
            data.addAll(broadCastInfos);
        }

        public void resetData(List<UserFace> broadCastInfos) {
            data.clear();
            data.addAll(broadCastInfos);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_face, parent, false);
            return new BaseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Skips binding for a position past the end of the data.
            if (position >= data.size()) {
                return;
            }
            final UserFace item = data.get(position);

            BaseViewHolder vh = (BaseViewHolder) holder;
            ImageLoaderFactory.getLoader().loadImage(mContext,vh.cvFace,item.getFace());
            vh.tvName.setText(item.getUsername());
            vh.tvMobile.setText(item.getMobile());
            // Resulting action label: a failed record shows 重新上传 in both modes, another record
            // shows 选择 in select mode, and 删除 otherwise. The view ends up visible in every case.
            if (isForSelect){
                vh.tvAction.setText("选择");
                vh.tvAction.setVisibility(View.VISIBLE);
            }else{
                vh.tvAction.setVisibility(View.INVISIBLE);
            }
            if ("failed".equals(item.getStatus())){
                vh.tvAction.setText("重新上传");
                vh.tvAction.setVisibility(View.VISIBLE);
            }else{
                if (!isForSelect){
                    vh.tvAction.setText("删除");
                    vh.tvAction.setVisibility(View.VISIBLE);
                }

            }

            // Stores the binding position so the shared listener can tell which row was clicked.
            vh.tvAction.setTag(position);
            vh.tvAction.setOnClickListener(mItemClick);
        }
        /**
         * One listener serves all rows. It passes a fixed index of 0 and the tagged position on to
         * the activity's list listener, if one is set.
         */
        private View.OnClickListener mItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListClick) {
                    mListClick.onTagClick(0, v, (int) v.getTag());
                }
            }
        };

        @Override
        public int getItemCount() {
            return data.size();
        }

        private class BaseViewHolder extends RecyclerView.ViewHolder {
            protected CircleImageView cvFace;
            protected TextView tvName;
            protected TextView tvMobile;
            protected TextView tvAction;
            private BaseViewHolder(View itemView) {
                super(itemView);
                cvFace=itemView.findViewById(R.id.cv_face);
                tvName=itemView.findViewById(R.id.tv_name);
                tvMobile=itemView.findViewById(R.id.tv_mobile);
                tvAction=itemView.findViewById(R.id.tv_action);
            }

        }


    }
}
