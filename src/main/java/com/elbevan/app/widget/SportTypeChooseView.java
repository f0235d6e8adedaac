/*
 * Offers a single choice among three sport types, each shown as a TextView from the inflated
 * layout, and reports the chosen type constant to a listener. One shared click listener serves all
 * three views: it maps the clicked view's id to a type, calls select() to restyle all three, and
 * then notifies the listener. defaultSportType() preselects a type by clicking the matching view
 * programmatically, so it goes through the same path. The listener therefore has to be set before
 * defaultSportType() if it is to hear about the preselected type.
 */
package com.elbevan.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.model.SportTypeBean;

/**
 * Three mutually exclusive sport types (running, walking, cycling): the chosen one is marked
 * selected and white, the other two turn grey, and the listener gets the type constant.
 */
public class SportTypeChooseView extends LinearLayout {
    private TextView tvRunning;
    private TextView tvWalking;
    private TextView tvCycling;
    private Context mContext;

    /**
     * May stay null: clicks still update the selection, but nobody is told.
     */
    private Listener mListener;

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public SportTypeChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Inflating with this as the root puts the three views inside this layout, so initView()
        // has to run after this line or findViewById would return null.
        LayoutInflater.from(context).inflate(R.layout.view_sport_type, this);
        initView();
    }

    private void initView() {
        tvRunning = findViewById(R.id.tv_running);
        tvWalking = findViewById(R.id.tv_walking);
        tvCycling = findViewById(R.id.tv_cycling);

        tvRunning.setOnClickListener(mClick);
        tvWalking.setOnClickListener(mClick);
        tvCycling.setOnClickListener(mClick);
    }

    /**
     * Restyles all three views on every call, so after any click exactly one of them is selected
     * and white.
     */
    private void select(TextView chosen) {
        TextView[] all = {tvRunning, tvWalking, tvCycling};
        for (TextView tv : all) {
            tv.setSelected(tv == chosen);
            tv.setTextColor(mContext.getResources().getColor(tv == chosen ? R.color.white : R.color.gray_ff939599));
        }
    }

    /**
     * The field initialiser runs before the constructor body, so mClick already exists when
     * initView() attaches it.
     */
    private OnClickListener mClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String mSportType;
            switch (v.getId()) {
                case R.id.tv_walking:
                    mSportType = SportTypeBean.TYPE_WALKING;
                    break;
                case R.id.tv_cycling:
                    mSportType = SportTypeBean.TYPE_CYCLING;
                    break;
                // The default branch makes any other id count as running, but mClick is attached
                // only to these three views.
                case R.id.tv_running:
                default:
                    mSportType = SportTypeBean.TYPE_RUNNING;
                    break;
            }
            select((TextView) v);
            if (mListener != null) {
                mListener.chooseSportType(mSportType);
            }
        }
    };

    /**
     * Selects the given type and notifies the listener; an empty or unknown type leaves nothing
     * selected, so the form still asks for one.
     */
    public void defaultSportType(String sportType) {
        if (TextUtils.isEmpty(sportType)) {
            return;
        }
        // The match ignores letter case, so a value that differs from a constant only in case
        // still selects that view.
        if (SportTypeBean.TYPE_RUNNING.equalsIgnoreCase(sportType)) {
            tvRunning.callOnClick();
        } else if (SportTypeBean.TYPE_WALKING.equalsIgnoreCase(sportType)) {
            tvWalking.callOnClick();
        } else if (SportTypeBean.TYPE_CYCLING.equalsIgnoreCase(sportType)) {
            tvCycling.callOnClick();
        }
    }

    public interface Listener {
        void chooseSportType(String sportType);
    }
}
