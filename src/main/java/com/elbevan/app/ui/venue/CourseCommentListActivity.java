/*
 * Lists user comments for one course, using the course id from the launching intent and a flag
 * that picks between two service endpoints. initData reads the extras and creates the list and
 * adapter, then initView sets up the toolbar and list and requests the comments once. The response
 * replaces the list contents on the main thread, and a progress indicator stays up for the length
 * of the request.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.CommentInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CourseCommentListAdapter;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CourseCommentListActivity extends BaseActivity {

    /**
     * Number of comments asked for per request. Since mPage is never changed here, only the first
     * 50 comments are shown.
     */
    private static final int PAGE_SIZE = 50;
    private static final String KEY_COURSE_ID = "key_course_id";
    private static final String KEY_COMMENT_TYPE = "key_comment_type";

    private CourseCommentListAdapter mCommentAdapter;
    private List<CommentInfo> mCommentList;
    private RecyclerView rvCommentList;

    private int mPage = 1;
    private String mCourseId;
    private boolean mIsCollege;

    /**
     * Launch entry point; isCollege chooses which endpoint getCommentList calls.
     */
    public static void show(Activity activity, String id, boolean isCollege) {
        Intent intent = new Intent();
        intent.setClass(activity, CourseCommentListActivity.class);
        intent.putExtra(KEY_COURSE_ID, id);
        intent.putExtra(KEY_COMMENT_TYPE, isCollege);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_course_comment_list;
    }

    @Override
    protected void initData() {
        super.initData();
        mCourseId = getIntent().getStringExtra(KEY_COURSE_ID);
        // Without the extra the flag is false, so the plain course endpoint is used; a missing
        // course id is passed on as null.
        mIsCollege = getIntent().getBooleanExtra(KEY_COMMENT_TYPE, false);
        mCommentList = new ArrayList<>();
        // The adapter holds this same list, so the later clear and addAll, followed by a notify,
        // change what it shows.
        mCommentAdapter = new CourseCommentListAdapter(this, mCommentList);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        rvCommentList = (RecyclerView) findViewById(R.id.rv_comment_list);
        rvCommentList.setLayoutManager(new LinearLayoutManager(this));
        rvCommentList.setNestedScrollingEnabled(false);
        rvCommentList.setHasFixedSize(true);
        rvCommentList.setFocusable(false);
        // The first decoration draws a divider inset on the left and skips it after the last item;
        // a second decoration of size 16 is added on top.
        rvCommentList.addItemDecoration(
                new DividerLinearItemDecoration()
                        .paddingLeft(64)
                        .color(Color.parseColor("#EBEBEB"))
                        .igonreLast());
        rvCommentList.addItemDecoration(
                new DividerLinearItemDecoration().size(16));
        rvCommentList.setAdapter(mCommentAdapter);

        // Called only after the adapter is attached, so the result has a list to land in.
        getCommentList();
    }

    private void initToolbar() {
        ImageView back = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        back.setOnClickListener(mClick);
        title.setText("用户评价");
    }

    private final View.OnClickListener mClick = view -> {
        switch (view.getId()){
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
        }
    };

    private void getCommentList() {
        showProgress("加载中...");
        // Both endpoints take the token, course id, page and page size as strings; only the
        // service method differs.
        Observable<ServiceResult<List<CommentInfo>>> observable =
                mIsCollege ?
                ServiceClient.getService().getCollegeCourseCommentList(getAccessToken(), mCourseId, String.valueOf(mPage), String.valueOf(PAGE_SIZE))
                :
                ServiceClient.getService().getCourseCommentList(getAccessToken(), mCourseId, String.valueOf(mPage), String.valueOf(PAGE_SIZE));
        // Network work runs on the io scheduler and the callbacks run on the main thread, where
        // the list and adapter may be touched.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CommentInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<CommentInfo>> result) {
                        List<CommentInfo> dataList = result.getResult();
                        // Replaces rather than appends. A null or empty result leaves the list
                        // empty, so a course with no comments shows an empty list.
                        mCommentList.clear();
                        if (dataList != null && !dataList.isEmpty()) {
                            mCommentList.addAll(dataList);
                        }
                        mCommentAdapter.notifyDataSetChanged();
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // On error the previous contents stay and the message is shown.
                        // hideProgress in both callbacks closes the indicator opened at the start.
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }
}
