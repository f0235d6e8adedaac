/*
 * Lets the user choose which dictionary types are shown and in what order, using two lists: shown
 * items, which can be reordered by dragging, and hidden items. Tapping an item in either list
 * moves it to the other list. Each tap and each finished drag calls doChange, which writes the
 * sort value and show flag of every item to the database on an IO thread. When that write
 * completes, getTypeList reloads both lists from the database and recounts mFixedCount, which the
 * drag callback uses to lock the leading rows of the shown list. finish returns RESULT_OK to the
 * caller only after at least one save was started.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.db.DictionaryTypeDBHelper;
import com.elbevan.app.model.DictionaryTypeInfo;
import com.elbevan.app.model.DictionaryTypeList;
import com.elbevan.app.ui.adapter.DictionaryTypeSelectAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DictionaryTypeSortActivity extends BaseActivity {

    /**
     * Created in initData and closed in onDestroy; doChange and getTypeList use it on IO threads.
     */
    private DictionaryTypeDBHelper mDBHelper;
    /**
     * Set by doChange and never cleared; finish reads it to decide whether to report RESULT_OK.
     */
    private boolean mIsChange = false;
    /**
     * Backing list bound to mSelectedAdapter; reloads clear and refill it in place so the adapter
     * keeps the same list instance.
     */
    private List<DictionaryTypeInfo> mSelectedList;
    private DictionaryTypeSelectAdapter mSelectedAdapter;
    /**
     * Backing list bound to mUnselectedAdapter and refilled in place in the same way as
     * mSelectedList.
     */
    private List<DictionaryTypeInfo> mUnselectedList;
    private DictionaryTypeSelectAdapter mUnselectedAdapter;
    /**
     * Number of shown items whose isFixed is true, reset and recounted after each successful
     * reload; the drag callback neither drags nor drops on positions 0 to mFixedCount-1.
     */
    private int mFixedCount;

    //region 启动type sort activity
    public static void show(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, DictionaryTypeSortActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
    //endregion

    //region life cycle
    @Override
    protected int getContentView() {
        return R.layout.activity_dictionary_type_sort;
    }

    /**
     * Each adapter is bound to its own list instance here, and the tap listeners are attached;
     * only the hidden-items adapter is put in add mode.
     */
    @Override
    protected void initData() {
        super.initData();
        mDBHelper = new DictionaryTypeDBHelper();
        mSelectedList = new ArrayList<>();
        mSelectedAdapter = new DictionaryTypeSelectAdapter(this, mSelectedList);
        mSelectedAdapter.setListClick(mSelectedClick);
        mUnselectedList = new ArrayList<>();
        mUnselectedAdapter = new DictionaryTypeSelectAdapter(this, mUnselectedList);
        mUnselectedAdapter.setAddMode(true);
        mUnselectedAdapter.setListClick(mUnselectedClick);
    }

    private RecyclerView rvSelectedList;
    private RecyclerView rvUnselectedList;

    /**
     * The ItemTouchHelper is attached only to the shown list, so only shown items can be dragged;
     * getTypeList then starts the first load.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        rvSelectedList = findViewById(R.id.rv_selected_list);
        rvUnselectedList = findViewById(R.id.rv_unselected_list);
        rvSelectedList.setLayoutManager(new LinearLayoutManager(this));
        rvSelectedList.setNestedScrollingEnabled(false);
        rvSelectedList.setHasFixedSize(true);
        rvSelectedList.setFocusable(false);
        rvSelectedList.setAdapter(mSelectedAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mItemTouch);
        itemTouchHelper.attachToRecyclerView(rvSelectedList);
        rvUnselectedList.setLayoutManager(new LinearLayoutManager(this));
        rvUnselectedList.setNestedScrollingEnabled(false);
        rvUnselectedList.setHasFixedSize(true);
        rvUnselectedList.setFocusable(false);
        rvUnselectedList.setAdapter(mUnselectedAdapter);
        getTypeList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBHelper.closeDB();
    }

    /**
     * setResult has to run before super.finish for the caller to receive it; with no change the
     * caller gets the default result.
     */
    @Override
    public void finish() {
        if (mIsChange) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
    //endregion

    //region view and listener
    private View.OnClickListener mClick = v -> {
        int id = v.getId();
        if (id == R.id.iv_toolbar_back) {
            onBackPressed();
        }
    };

    /**
     * Tapping a shown item appends it to the hidden list and saves; the adapters are refreshed by
     * the reload that runs after the save.
     */
    private IOnListClickListener mSelectedClick = new OnListClickListener() {

        @Override
        public void onTagClick(int clickType, int position) {
            DictionaryTypeInfo typeInfo = mSelectedList.get(position);
            mSelectedList.remove(typeInfo);
            mUnselectedList.add(typeInfo);
            doChange();
        }
    };

    /**
     * Tapping a hidden item appends it to the shown list, so the save gives it a sort value equal
     * to its new last index.
     */
    private IOnListClickListener mUnselectedClick = new OnListClickListener() {

        @Override
        public void onTagClick(int clickType, int position) {
            DictionaryTypeInfo typeInfo = mUnselectedList.get(position);
            mSelectedList.add(typeInfo);
            mUnselectedList.remove(typeInfo);
            doChange();
        }
    };

    /**
     * Allows vertical dragging only; swipe directions are always 0, so onSwiped is never
     * triggered.
     */
    private ItemTouchHelper.Callback mItemTouch = new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            int adapterPosition = viewHolder.getAdapterPosition();
            // Example: with mFixedCount 2 and five shown items, rows 2 to 4 can be dragged and
            // rows 0 and 1 get no flags; a position of -1 also gets no flags.
            if (adapterPosition >= mFixedCount && adapterPosition < mSelectedList.size()) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            } else {
                return makeMovementFlags(0, 0);
            }
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            int size = mSelectedList.size();
            // Refusing a target below mFixedCount stops a dragged item from passing above the
            // locked rows; returning false leaves the order unchanged.
            if (toPosition >= mFixedCount) {
                mSelectedAdapter.moveItem(fromPosition, toPosition);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }

        // Runs once when the drag gesture ends, so one save happens per drag instead of one for
        // every onMove step.
        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            doChange();
        }
    };
    //endregion

    //region private method
    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("标签筛选");
    }

    /**
     * Example: shown [A fixed, B, C] are saved with sort -1, 1, 2 and show "1"; every hidden item
     * is saved with sort 1000 and show "0". Indexes are not compacted, so B keeps index 1 even
     * though A is fixed.
     */
    private void doChange() {
        // The flag is set before the write starts, so finish reports a change even if it is called
        // while the save is still running.
        mIsChange = true;
        showProgress("保存中...");
        Observable.create((ObservableEmitter<String> emitter) -> {
            for (int i = 0; i < mSelectedList.size(); i++) {
                DictionaryTypeInfo typeInfo = mSelectedList.get(i);
                typeInfo.setSort(typeInfo.isFixed() ? -1 : i);
                typeInfo.setIsShow("1");
            }
            mDBHelper.saveAllWithoutAction(mSelectedList);
            for (DictionaryTypeInfo unselectedInfo : mUnselectedList) {
                unselectedInfo.setSort(1000);
                unselectedInfo.setIsShow("0");
            }
            mDBHelper.saveAllWithoutAction(mUnselectedList);
            // The emitted value is empty and ignored; onComplete triggers the reload so the screen
            // shows the saved state and mFixedCount matches it.
            emitter.onNext("");
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        getTypeList();
                    }
                });
    }

    /**
     * Both queries run on an IO thread and are bundled into one DictionaryTypeList, and the lists
     * are updated on the main thread. This method is called both on first load and after every
     * save.
     */
    private void getTypeList() {
        showProgress("加载中...");
        Observable.create((ObservableEmitter<DictionaryTypeList> emitter) -> {
            List<DictionaryTypeInfo> selectedList = mDBHelper.quaryShow();
            List<DictionaryTypeInfo> notSelectedList = mDBHelper.quaryNotShow();
            DictionaryTypeList typeList = new DictionaryTypeList();
            typeList.setSelectedList(selectedList);
            typeList.setUnSelectedList(notSelectedList);
            emitter.onNext(typeList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DictionaryTypeList>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DictionaryTypeList typeList) {
                        List<DictionaryTypeInfo> selectedList = typeList.getSelectedList();
                        List<DictionaryTypeInfo> unSelectedList = typeList.getUnSelectedList();
                        mSelectedList.clear();
                        // A null or empty query result leaves the matching list empty instead of
                        // failing.
                        if (selectedList != null && !selectedList.isEmpty()) {
                            mSelectedList.addAll(selectedList);
                        }
                        mSelectedAdapter.notifyDataSetChanged();
                        mUnselectedList.clear();
                        if (unSelectedList != null && !unSelectedList.isEmpty()) {
                            mUnselectedList.addAll(unSelectedList);
                        }
                        mUnselectedAdapter.notifyDataSetChanged();
                        // The recount runs after mSelectedList is refilled, so the drag limits
                        // match the rows that were just loaded.
                        mFixedCount = 0;
                        for (DictionaryTypeInfo typeInfo : mSelectedList) {
                            if (typeInfo.isFixed()) {
                                mFixedCount++;
                            }
                        }
                        // This also hides the saving progress shown by doChange, because every
                        // completed save ends with this reload.
                        hideProgress();
                    }

                    // A failure in either query lands here; the exception message is shown, or a
                    // fixed text if the message is empty, and the progress is hidden.
                    @Override
                    public void onError(Throwable e) {
                        String errorMsg = e.getMessage();
                        ToastMaster.show(TextUtils.isEmpty(errorMsg) ? "加载分类失败" : errorMsg);
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    //endregion
}
