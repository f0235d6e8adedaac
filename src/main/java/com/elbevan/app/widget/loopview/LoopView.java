/*
 * Keeps one scroll value, totalScrollY, that drawing, touch and the timed tasks all read and
 * write: a positive value moves later items into the middle row, and rawIndex rounds it to the
 * nearest item. Touch drags it directly, then hands off to a fling or a smooth scroll that runs on
 * one shared background thread in 10 ms steps. The fling task steps the value under the view's
 * lock and posts to the main-thread handler, which redraws or, once the fling stops, starts the
 * snap. Without loop mode the value is clamped so that neither end scrolls past the middle row.
 */
package com.elbevan.app.widget.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Wheel of text items: the item in the middle row is the selection. It scrolls by drag, fling or
 * tap, always comes to rest on an item, and then tells its OnItemSelectedListener the index.
 * totalScrollY is the scroll in pixels from the item set by setInitPosition; the smooth-scroll and
 * fling tasks step it off the main thread and ask handler to redraw (1000), snap (2000) or report
 * the resting item (3000).
 */
public class LoopView extends View {
    static final int MSG_INVALIDATE = 1000;
    static final int MSG_SNAP = 2000;
    static final int MSG_SELECTED = 3000;

    /**
     * This is the period of the scroll tasks, and also the time slice FlingTask uses to turn
     * velocity into pixels.
     */
    private static final long STEP_MS = 10;
    /**
     * One executor is shared by every LoopView, so their tasks run in turn on one thread.
     */
    private static ScheduledExecutorService sExecutor;

    /**
     * Bound to the main looper, so the background tasks can have the view redrawn and snapped on
     * the UI thread, where View calls belong.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SNAP:
                    // snapOffset is read here, after the fling has stopped, so the snap starts
                    // from where the fling left off.
                    smoothScroll(snapOffset());
                    break;
                case MSG_SELECTED:
                    invalidate();
                    notifySelected();
                    break;
                default:
                    break;
            }
        }
    };

    int totalScrollY = 0;

    /**
     * volatile because both the UI thread and the background task read and clear it.
     */
    private volatile ScheduledFuture<?> mFuture;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mItems = new ArrayList<>();
    private OnItemSelectedListener mListener;
    private int mVisibleCount = 7;
    private boolean mLoop = true;
    private int mInitPosition = 0;
    /**
     * Row height in pixels, kept at least 1 because rawIndex and onDraw divide by it.
     */
    private int mItemHeight;

    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private boolean mDragged;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xFFD5D5D5);
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density / 2));
        setTextSize(16);
    }

    /** Text size in sp; each row is twice the text height. */
    public void setTextSize(int size) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Example: an ascent of -15 and a descent of 4 give rows of 38 px.
        mItemHeight = Math.max(1, Math.round((fm.descent - fm.ascent) * 2));
        requestLayout();
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        // An odd count keeps the selected row in the middle.
        mVisibleCount = count % 2 == 0 ? count + 1 : Math.max(count, 1);
        requestLayout();
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setNotLoop() {
        mLoop = false;
    }

    /** Index shown in the middle; takes effect now and on the next setItems. */
    public synchronized void setInitPosition(int position) {
        mInitPosition = Math.max(position, 0);
        // Any running scroll is stopped first, so it cannot move the wheel off the new position.
        cancelFuture();
        totalScrollY = 0;
        invalidate();
    }

    /** Shows items from the position set by setInitPosition; the listener is not called. */
    public synchronized void setItems(List<String> items) {
        cancelFuture();
        mItems = items != null ? items : new ArrayList<String>();
        if (mInitPosition >= mItems.size()) {
            // An out-of-range position falls back to the last item, or to 0 for an empty list.
            mInitPosition = Math.max(mItems.size() - 1, 0);
        }
        totalScrollY = 0;
        invalidate();
    }

    void cancelFuture() {
        // Read once into a local, because another thread may clear the field between the check and
        // the cancel.
        ScheduledFuture<?> future = mFuture;
        if (future != null && !future.isCancelled()) {
            // Cancelling with interrupt sets the running task's interrupt flag, which FlingTask
            // checks before each step.
            future.cancel(true);
        }
        mFuture = null;
    }

    private static synchronized ScheduledExecutorService executor() {
        if (sExecutor == null) {
            // Made on the first scroll and never shut down; as a daemon, its thread does not hold
            // the process open.
            sExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "LoopView");
                thread.setDaemon(true);
                return thread;
            });
        }
        return sExecutor;
    }

    private synchronized void smoothScroll(int offset) {
        cancelFuture();
        // Replaces any running task; SmoothScrollTimerTask gets the whole pixel distance and runs
        // every 10 ms starting now.
        mFuture = executor().scheduleAtFixedRate(new SmoothScrollTimerTask(this, offset), 0, STEP_MS,
                TimeUnit.MILLISECONDS);
    }

    private synchronized void fling(float velocityY) {
        cancelFuture();
        mFuture = executor().scheduleAtFixedRate(new FlingTask(velocityY), 0, STEP_MS, TimeUnit.MILLISECONDS);
    }

    /** Index of the item nearest the middle row, before wrapping or clamping. */
    private int rawIndex() {
        // Example: with mItemHeight 40, mInitPosition 2 and totalScrollY 55, this gives 2 +
        // round(1.375) = 3.
        return mInitPosition + Math.round((float) totalScrollY / mItemHeight);
    }

    private int wrap(int index) {
        int size = mItems.size();
        if (size == 0) {
            return 0;
        }
        // A looping wheel wraps, so index -1 of 5 items becomes 4; a non-looping one clamps -1 to
        // 0 and 7 to 4.
        return mLoop ? floorMod(index, size) : Math.max(0, Math.min(index, size - 1));
    }

    private static int floorMod(int value, int divisor) {
        int mod = value % divisor;
        // Java's % keeps the dividend's sign: -1 % 5 is -1, which is lifted to 4.
        return mod < 0 ? mod + divisor : mod;
    }

    private int minScroll() {
        return -mInitPosition * mItemHeight;
    }

    private int maxScroll() {
        // With 5 items, rows of 40 and position 2, the scroll runs from -80 (item 0 in the middle)
        // to 80 (item 4). An empty list gives the same limit as minScroll, which pins the scroll.
        return (Math.max(mItems.size(), 1) - 1 - mInitPosition) * mItemHeight;
    }

    private int clampScroll(int scroll) {
        if (mLoop) {
            return scroll;
        }
        return Math.max(minScroll(), Math.min(scroll, maxScroll()));
    }

    /** Distance that brings the nearest item to rest in the middle row. */
    private int snapOffset() {
        // Example from rawIndex: a scroll of 55 snaps to (3 - 2) * 40 = 40, so the offset is -15.
        // Without loop, a target past an end is clamped to that end.
        int target = clampScroll((rawIndex() - mInitPosition) * mItemHeight);
        return target - totalScrollY;
    }

    private void notifySelected() {
        if (mItems.isEmpty()) {
            return;
        }
        if (mListener != null) {
            // The index is wrapped or clamped first, so a looping wheel scrolled to raw index 6 of
            // 5 items reports 1.
            mListener.onItemSelected(wrap(rawIndex()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : mItems) {
            textWidth = Math.max(textWidth, mPaint.measureText(item == null ? "" : item));
        }
        // One extra row height of width leaves room beside the widest item.
        int wantWidth = Math.round(textWidth) + mItemHeight + getPaddingLeft() + getPaddingRight();
        int wantHeight = mItemHeight * mVisibleCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float half = mItemHeight / 2f;
        // Two lines border the middle row, half a row above and half a row below the centre.
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, mLinePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, mLinePaint);
        if (mItems.isEmpty()) {
            return;
        }
        int scroll = totalScrollY;
        // Splits the scroll into whole rows and a pixel remainder, using floor division for
        // negative scrolls. Example: a scroll of -10 with rows of 40 gives remainder 30 and base
        // mInitPosition - 1, drawn 30 px above the centre, while mInitPosition sits 10 px below
        // the centre as the selected row.
        int remainder = floorMod(scroll, mItemHeight);
        int base = mInitPosition + (scroll - remainder) / mItemHeight;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Because ascent is negative, this moves the baseline down by half the text height, which
        // centres the text on its row.
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        // One row beyond the visible half on each side fills the edges while a row is partly
        // scrolled out.
        int rows = mVisibleCount / 2 + 1;
        for (int i = -rows; i <= rows; i++) {
            int index = base + i;
            // Non-looping wheels leave blank rows past the ends instead of repeating items.
            if (!mLoop && (index < 0 || index >= mItems.size())) {
                continue;
            }
            String text = mItems.get(wrap(index));
            float rowCenter = centerY + i * mItemHeight - remainder;
            // Rows whose centre lies less than half a row from the middle get the dark colour.
            boolean selected = Math.abs(rowCenter - centerY) < half;
            mPaint.setColor(selected ? 0xFF313131 : 0xFFAFAFAF);
            canvas.drawText(text == null ? "" : text, centerX, rowCenter + baselineShift, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            // Obtained at the start of each gesture and recycled at its end.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops any fling or snap, so the finger takes the wheel where it is.
                cancelFuture();
                mDownY = event.getY();
                mLastY = mDownY;
                mDragged = false;
                // Keeps a scrolling parent from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Movements within the touch slop still count as a tap.
                if (!mDragged && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragged = true;
                }
                if (mDragged) {
                    // Moving the finger up raises the scroll and brings later items to the middle;
                    // the non-looping range is kept while dragging.
                    totalScrollY = clampScroll(totalScrollY + Math.round(mLastY - y));
                    mLastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second, the unit FlingTask works in.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityY = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (mDragged && Math.abs(velocityY) > mMinFlingVelocity) {
                    // Only a drag faster than the system minimum flings; slower drags and
                    // cancelled gestures snap instead.
                    fling(velocityY);
                } else if (!mDragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap moves the tapped row to the middle.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    // Example: a tap 85 px below the centre with rows of 40 rounds to 2 rows, so
                    // the item two below the current one is scrolled to the middle.
                    int target = clampScroll((rawIndex() - mInitPosition + rows) * mItemHeight);
                    smoothScroll(target - totalScrollY);
                } else {
                    smoothScroll(snapOffset());
                }
                break;
            default:
                break;
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the shared thread from stepping a view that is no longer attached.
        cancelFuture();
        super.onDetachedFromWindow();
    }

    /** Decelerating scroll after a fling; stops at the ends of a non-looping wheel, then snaps. */
    private final class FlingTask implements Runnable {
        private float velocity;

        FlingTask(float velocityY) {
            velocity = velocityY;
        }

        @Override
        public void run() {
            // This is the same lock that setItems, setInitPosition, smoothScroll and fling hold,
            // so a step never interleaves with them.
            synchronized (LoopView.this) {
                // The flag is set by cancel(true) in cancelFuture; once set, this run does nothing
                // more.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                // Example: 3000 px/s over 10 ms moves 30 px. A downward fling has positive
                // velocity and lowers the scroll.
                int step = Math.round(velocity * STEP_MS / 1000f);
                int next = clampScroll(totalScrollY - step);
                // The fling stops below 100 px/s, or when the clamp cut the step short at an end.
                boolean stopped = Math.abs(velocity) < 100 || next != totalScrollY - step;
                totalScrollY = next;
                // This is the decay per 10 ms step: from 3000 px/s the speed drops below 100 after
                // about 55 steps.
                velocity *= 0.94f;
                if (stopped) {
                    // Cancelled before the snap is requested, so this task does not step again
                    // while the snap takes over.
                    cancelFuture();
                    handler.sendEmptyMessage(MSG_SNAP);
                } else {
                    handler.sendEmptyMessage(MSG_INVALIDATE);
                }
            }
        }
    }
}
