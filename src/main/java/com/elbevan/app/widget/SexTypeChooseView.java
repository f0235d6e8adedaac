/*
 * Inflates a three-option layout and, after each click, marks one option selected with white text
 * while the other two get gray text, then reports that option's value string to an optional
 * Listener. All three TextViews share one click handler, and defaultSportType reuses it through
 * callOnClick, so a choice set in code gets the same styling and the same notification as a user
 * tap. The views are looked up in the constructor right after inflation, so defaultSportType only
 * works once construction has finished.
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

public class SexTypeChooseView extends LinearLayout {
    /**
     * These constants are both the values handed to Listener.chooseSexType and the keys
     * defaultSportType matches its argument against.
     */
    private static final String SEX_MAN = "man";
    private static final String SEX_WOMAN = "woman";
    private static final String SEX_UNKOWN = "";
    private TextView tvUnkown;
    private TextView tvMan;
    private TextView tvWoman;
    private Context mContext;

    /**
     * Optional; when null, clicks still restyle the options but nobody is notified.
     */
    private Listener mListener;

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }




    /**
     * Inflation has to run before initView, because findViewById only finds the option views once
     * inflate has added them as children of this layout.
     */
    public SexTypeChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_sport_sex,this);
        initData();
        initView();
    }

    private void initView() {
        tvUnkown = findViewById(R.id.tv_unkown);
        tvMan = findViewById(R.id.tv_man);
        tvWoman = findViewById(R.id.tv_woman);

        tvUnkown.setOnClickListener(mClick);
        tvMan.setOnClickListener(mClick);
        tvWoman.setOnClickListener(mClick);
    }

    private void initData() {

    }

    private OnClickListener mClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts at SEX_UNKOWN, so the tv_unkown branch, which assigns nothing, still reports
            // that value.
            String mSexType = SEX_UNKOWN;
            // Each branch sets both the selected state and the text color of all three options, so
            // no earlier choice's styling survives.
            switch (v.getId()){
                case R.id.tv_unkown:
                    tvUnkown.setSelected(true);
                    tvMan.setSelected(false);
                    tvWoman.setSelected(false);
                    tvUnkown.setTextColor(mContext.getResources().getColor(R.color.white));
                    tvMan.setTextColor(mContext.getResources().getColor(R.color.gray_ff939599));
                    tvWoman.setTextColor(mContext.getResources().getColor(R.color.gray_ff939599));
                    break;
                case R.id.tv_man:
                    tvUnkown.setSelected(false);
                    tvMan.setSelected(true);
                    tvWoman.setSelected(false);
                    tvUnkown.setTextColor(mContext.getResources().getColor(R.color.gray_ff939599));
                    tvMan.setTextColor(mContext.getResources().getColor(R.color.white));
                    tvWoman.setTextColor(mContext.getResources().getColor(R.color.gray_ff939599));
                    mSexType = SEX_MAN;
                    break;
                case R.id.tv_woman:
                    tvUnkown.setSelected(false);
                    tvMan.setSelected(false);
                    tvWoman.setSelected(true);
                    tvUnkown.setTextColor(mContext.getResources().getColor(R.color.gray_ff939599));
                    tvMan.setTextColor(mContext.getResources().getColor(R.color.gray_ff939599));
                    tvWoman.setTextColor(mContext.getResources().getColor(R.color.white));
                    mSexType = SEX_WOMAN;
                    break;
            }
            // Fires on every click, including a repeated click on the option that is already
            // selected.
            if(mListener!=null){
                mListener.chooseSexType(mSexType);
            }
        }
    };

    /**
     * Null or empty input selects tvUnkown; a string matching no constant changes nothing and
     * notifies nobody. For example, "man" runs tvMan's click, which restyles the options and
     * reports "man" to the listener.
     */
    public void defaultSportType(String sexType){
        if(TextUtils.isEmpty(sexType)){
            tvUnkown.callOnClick();
            return;
        }
        switch (sexType){
            case SEX_MAN:
                tvMan.callOnClick();
                break;
            case SEX_WOMAN:
                tvWoman.callOnClick();
                break;
            case SEX_UNKOWN:
                tvUnkown.callOnClick();
                break;
            default:
                break;
        }
    }

    public interface Listener{
        void chooseSexType(String sexType);
    }
}
