// Stand-in for SmartRefreshLayout 1.x (not served): a layout holding the list that fires refresh/load-more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view (the list) between a header and a footer line. Pulling down while the
 * content is at its top refreshes, pulling up while it is at its end loads more; autoRefresh()
 * starts a refresh from code. A refresh or load stays running until finishRefresh/finishLoadMore;
 * no more data blocks load-more until setNoMoreData(false).
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static final int DRAG_NONE = 0;
    private static final int DRAG_REFRESH = 1;
    private static final int DRAG_LOAD = 2;

    private ClassicsHeader mHeader;
    private ClassicsFooter mFooter;
    private View mContent;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnableAutoLoadMore = true;
    private boolean mDisableContentWhenRefresh = false;
    private boolean mDisableContentWhenLoading = false;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    private boolean mNoMoreData = false;

    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mDownY;
    private int mDrag = DRAG_NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = Math.round(64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                mHeader = (ClassicsHeader) child;
            } else if (child instanceof ClassicsFooter) {
                mFooter = (ClassicsFooter) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        if (mContent != null) {
            mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            if (mContent instanceof RecyclerView) {
                ((RecyclerView) mContent).addOnScrollListener(mAutoLoadMore);
            }
        }
        setRefreshHeader(mHeader != null ? mHeader : new ClassicsHeader(getContext()));
        setRefreshFooter(mFooter != null ? mFooter : new ClassicsFooter(getContext()));
    }

    public void setRefreshHeader(ClassicsHeader header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        header.setVisibility(mRefreshing ? VISIBLE : GONE);
        header.setText(ClassicsHeader.REFRESHING);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        if (mFooter != null) {
            removeView(mFooter);
        }
        mFooter = footer;
        footer.setVisibility(mLoading ? VISIBLE : GONE);
        footer.setText(ClassicsFooter.LOADING);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    /** When on, reaching the end of a RecyclerView content loads more without a pull. */
    public void setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
    }

    public void setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
    }

    public void setDisableContentWhenLoading(boolean disable) {
        mDisableContentWhenLoading = disable;
    }

    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
    }

    /** Starts a refresh as if the user had pulled; ignored while disabled or busy. */
    public void autoRefresh() {
        if (!mEnableRefresh || mRefreshing || mLoading) {
            return;
        }
        showHeader(ClassicsHeader.REFRESHING);
        mRefreshing = true;
        post(() -> {
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        });
    }

    @Override
    public void finishRefresh() {
        mRefreshing = false;
        hideHeader();
    }

    /**
     * The success flag is ignored here. In SmartRefreshLayout it chooses a success or failure
     * message that the header shows before it closes.
     */
    public void finishRefresh(boolean success) {
        finishRefresh();
    }

    @Override
    public void finishLoadMore() {
        mLoading = false;
        hideFooter();
    }

    public void finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        finishLoadMore();
    }

    private boolean canRefresh() {
        return mEnableRefresh && mRefreshListener != null && !mRefreshing && !mLoading;
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && mLoadMoreListener != null && !mRefreshing && !mLoading;
    }

    private void startRefresh() {
        mRefreshing = true;
        showHeader(ClassicsHeader.REFRESHING);
        mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (!canLoadMore() || mNoMoreData) {
            return;
        }
        mLoading = true;
        showFooter(ClassicsFooter.LOADING);
        mLoadMoreListener.onLoadMore(this);
    }

    private void showHeader(String text) {
        if (mHeader != null) {
            mHeader.setText(text);
            mHeader.setVisibility(VISIBLE);
        }
    }

    private void hideHeader() {
        if (mHeader != null) {
            mHeader.setVisibility(GONE);
        }
    }

    private void showFooter(String text) {
        if (mFooter != null) {
            mFooter.setText(text);
            mFooter.setVisibility(VISIBLE);
        }
    }

    private void hideFooter() {
        if (mFooter != null) {
            mFooter.setVisibility(GONE);
        }
    }

    private boolean contentCanScroll(int direction) {
        return mContent != null && mContent.canScrollVertically(direction);
    }

    /** Decides from a vertical move of dy whether a pull starts. */
    private int dragFor(float dy) {
        if (dy > mTouchSlop && canRefresh() && !contentCanScroll(-1)) {
            return DRAG_REFRESH;
        }
        if (dy < -mTouchSlop && canLoadMore() && !contentCanScroll(1)) {
            return DRAG_LOAD;
        }
        return DRAG_NONE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((mRefreshing && mDisableContentWhenRefresh) || (mLoading && mDisableContentWhenLoading)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                mDrag = dragFor(ev.getY() - mDownY);
                return mDrag != DRAG_NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == DRAG_NONE) {
                    mDrag = dragFor(dy);
                }
                if (mDrag == DRAG_REFRESH) {
                    // This layout only shows or hides the header and footer as whole text lines
                    // and never moves the content. SmartRefreshLayout instead slides the header or
                    // footer in with the finger and shifts the content by the pull distance.
                    showHeader(dy >= mTriggerDistance ? ClassicsHeader.RELEASE : ClassicsHeader.PULLING);
                } else if (mDrag == DRAG_LOAD) {
                    showFooter(mNoMoreData ? ClassicsFooter.NOTHING
                            : (-dy >= mTriggerDistance ? ClassicsFooter.RELEASE : ClassicsFooter.PULLING));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mDrag == DRAG_REFRESH) {
                    if (up && dy >= mTriggerDistance) {
                        startRefresh();
                    } else {
                        hideHeader();
                    }
                } else if (mDrag == DRAG_LOAD) {
                    hideFooter();
                    if (up && -dy >= mTriggerDistance) {
                        startLoadMore();
                    }
                }
                mDrag = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }

    private final RecyclerView.OnScrollListener mAutoLoadMore = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (mEnableAutoLoadMore && dy > 0 && !recyclerView.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };
}
