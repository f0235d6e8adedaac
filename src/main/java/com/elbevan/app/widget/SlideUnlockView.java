/*
 * Draws a rounded track with centered tip text and a draggable slider image at its left end;
 * dragging moves the slider horizontally, and releasing it within 10 pixels of the right end calls
 * OnSlideListener.unLock. onMeasure derives the travel distance, onLayout places the slider at
 * mSlideX, and the down, move and up handlers share mLastX, where -1 means the gesture did not
 * start on the slider. Every release and every cancel snaps the slider back to the start.
 */
package com.elbevan.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevan.app.R;

public class SlideUnlockView extends RelativeLayout
{
    private ImageView mSlider;
    private TextView tvTips;
    /**
     * Left edge of the slider in pixels relative to this view, kept between 0 and mSlideDistance.
     */
    private float mSlideX;
    private float mLastX = -1;
    private float mSlideDistance;
    private float mSliderWidth;
    private float mRootWidth;
    private float mRootHeight;
    private OnSlideListener mListener;


    public SlideUnlockView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SlideUnlockView(Context context)
    {
        this(context, null);
    }

    public SlideUnlockView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    private void init(Context context)
    {
        initTipsView(context);
        initSlider(context);

        setBackgroundResource(R.drawable.shape_bg_gray_rectangle_radius72);
    }

    private void initTipsView(Context context)
    {
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tvTips = new TextView(context);
        tvTips.setLayoutParams(params);
        tvTips.setText("滑动解锁");
        tvTips.setTextSize(20);
        tvTips.setTextColor(Color.parseColor("#E05A5A"));
        tvTips.setGravity(Gravity.CENTER);
        addView(tvTips);
    }

    private void initSlider(Context context)
    {
        // Converts 104 dp to pixels with a rounding offset; at density 3 this is 312.5, which
        // becomes 312 when cast for the layout params.
        mSliderWidth = context.getResources().getDisplayMetrics().density * 104 + 0.5f;
        LayoutParams params = new LayoutParams((int) mSliderWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        mSlider = new ImageView(context);
        mSlider.setLayoutParams(params);
        mSlider.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mSlider.setImageResource(R.drawable.ic_arrow_r_double_white_16);
        mSlider.setBackgroundResource(R.drawable.shape_bg_red_rectangle_radius72);
        addView(mSlider);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec sizes rather than the measured size; the travel is the width minus the
        // slider, e.g. 1080 - 312.5 = 767.5.
        mRootWidth = MeasureSpec.getSize(widthMeasureSpec);
        mRootHeight = MeasureSpec.getSize(heightMeasureSpec);
        mSlideDistance = mRootWidth - mSliderWidth;
        // Left padding of two thirds of the slider width moves the centered text right, away from
        // the slider resting at the left.
        float textPaddingLeft = mSliderWidth *2 / 3;
        tvTips.setPadding((int) textPaddingLeft, 0, 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Places the slider by hand after the RelativeLayout pass, overriding its position there,
        // so changing mSlideX and calling requestLayout is what moves it.
        mSlider.layout((int) mSlideX, 0,
                (int) (mSlideX + mSliderWidth), (int) mRootHeight);
    }

    private void downEvent(float point)
    {
        // Only a press landing on the slider's current horizontal span starts a drag.
        if (pointXInSlider(point))
        {
            mLastX = point;
        } else
        {
            mLastX = -1;
        }
    }

    private void moveEvent(float point)
    {
        if (mLastX == -1)
        {
            return;
        }
        // Moves by the change since the last event, then clamps; with mSlideX 700, an offset of
        // 100 and a distance of 767.5, the result is clamped to 767.5.
        float offset = point - mLastX;
        mSlideX = mSlideX + offset;
        if(mSlideX<0){
            mSlideX = 0;
        }else if(mSlideX>mSlideDistance){
            mSlideX = mSlideDistance;
        }
        Log.d("moveEvent-point",String.valueOf(point));
        Log.d("moveEvent-offset",String.valueOf(offset));
        requestLayout();
        // Stores the raw finger position, so moving past the end and then back moves the slider
        // back immediately.
        mLastX = point;
    }
    // Notifies the listener when the slider was released near the end, then snaps it back
    private void upEvent()
    {
        if (mLastX == -1)
        {
            return;
        }
        // With a distance of 767.5, any mSlideX of 757.5 or more counts as a completed slide.
        if(mSlideX>=mSlideDistance -10){
            if(mListener!=null){
                mListener.unLock();
            }
        }
        // Resets even after unlocking, so the slider always returns to the start on release.
        mSlideX = 0;
        requestLayout();
    }

    private boolean pointXInSlider(float x)
    {
        return x >= mSlideX && x <= mSlideX + mSliderWidth;
    }

    public void setOnSlideListener(OnSlideListener listener){
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The action is not masked, so multi-touch pointer actions match no case and are ignored.
        int action = event.getAction();
        float x = event.getX();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                downEvent(x);
                break;
            case MotionEvent.ACTION_MOVE:
                moveEvent(x);
                break;
            case MotionEvent.ACTION_UP:
                upEvent();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture returns the slider to the start without notifying the
                // listener.
                mLastX = -1;
                mSlideX = 0;
                requestLayout();
                break;
        }

        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    public interface OnSlideListener{
        void unLock();
    }
}
