/*
 * General-purpose alert whose title, three content areas, two button pairs and two decorative
 * views are each made visible only when a setter fills them. Views are bound in onCreate, so
 * setters belong after show(). Before that, the button setters quietly do nothing, while the text
 * and view setters dereference their views directly. Back presses and outside touches cannot close
 * it, so a visible button is the way out. A button's default listener dismisses the dialog; a
 * caller's listener must dismiss it itself.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.elbevan.app.R;
import com.elbevan.app.utils.DisplayUtils;

public class RemindDialog extends AlertDialog {

    private TextView tvTitle, tvContent1, tvContent2, tvContent3, tvConfirm, tvCancel,tvConfirm2, tvCancel2;

    private NestedScrollView nsvContent2;

    private View viewOne, viewTwo;


    /**
     * Kept so the setters can resolve colors and drawables after construction.
     */
    private Context mContext;


    public RemindDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
        mContext = context;
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.height = -2;
                lp.width = -1;
                lp.gravity = Gravity.CENTER;            //居中
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remind);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent1 = (TextView) findViewById(R.id.tv_content1);
        viewOne = findViewById(R.id.view_one);
        nsvContent2 = (NestedScrollView) findViewById(R.id.nsv_content2);
        tvContent2 = (TextView) findViewById(R.id.tv_content2);
        tvContent3 = (TextView) findViewById(R.id.tv_content3);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        viewTwo = findViewById(R.id.view_two);
        tvConfirm2 = (TextView) findViewById(R.id.tv_confirm2);
        tvCancel2 = (TextView) findViewById(R.id.tv_cancel2);

        // With both turned off, only a button whose listener calls dismiss can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setTitleText(String title, int gravity, int color) {
        // Uses a default text size of 16; setTextSize with a plain number treats it as sp.
        setTitleText(title, gravity, color, 16);
    }

    public void setTitleText(String title, int gravity, int color, int size) {
        tvTitle.setText(title);
        tvTitle.setGravity(gravity);
        tvTitle.setTextColor(color);
        tvTitle.setTextSize(size);
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setContentText1(String content, int gravity) {
        // Resolves the black color resource and delegates to the three-argument String overload,
        // which applies the layout defaults.
        setContentText1(content, gravity, ContextCompat.getColor(mContext, R.color.black));
    }

    public void setContentText1(SpannableString content, int gravity) {
        // Same defaults as the String path: size 16, spacing 10, margins left 20, top 20, right
        // 20, bottom 0.
        setContentText1(content, gravity, ContextCompat.getColor(mContext, R.color.black), 16, 10, 20, 20, 20, 0);
    }

    public void setContentText1(String content, int gravity, int color) {
        setContentText1(content, gravity, color, 16, 10, 20, 20, 20, 0);
    }

    /**
     * Margins and line spacing are given in dp and passed through DisplayUtils.dip2px. The spacing
     * value is added between lines with a multiplier of 1, so spacing 10 adds the converted value
     * of 10 dp. The cast requires the view's parent to supply MarginLayoutParams.
     */
    public void setContentText1(String content, int gravity, int color, int size, int spacing, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvContent1.getLayoutParams();
        params.setMargins(DisplayUtils.dip2px(left), DisplayUtils.dip2px(top), DisplayUtils.dip2px(right), DisplayUtils.dip2px(bottom));
        tvContent1.setLayoutParams(params);
        tvContent1.setText(content);
        tvContent1.setGravity(gravity);
        tvContent1.setTextColor(color);
        tvContent1.setTextSize(size);
        tvContent1.setLineSpacing(DisplayUtils.dip2px(spacing), 1);
        tvContent1.setVisibility(View.VISIBLE);
    }

    public void setContentText1(SpannableString content, int gravity, int color, int size, int spacing, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvContent1.getLayoutParams();
        params.setMargins(DisplayUtils.dip2px(left), DisplayUtils.dip2px(top), DisplayUtils.dip2px(right), DisplayUtils.dip2px(bottom));
        tvContent1.setLayoutParams(params);
        // LinkMovementMethod lets ClickableSpans in the text respond to taps; the String overload
        // does not set it, so spans there would not be clickable.
        tvContent1.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent1.setText(content);
        tvContent1.setGravity(gravity);
        tvContent1.setTextColor(color);
        tvContent1.setTextSize(size);
        tvContent1.setLineSpacing(DisplayUtils.dip2px(spacing), 1);
        tvContent1.setVisibility(View.VISIBLE);
    }

    public void setContentText2(String content, int gravity) {
        tvContent2.setText(content);
        tvContent2.setGravity(gravity);
        // Reveals the scroll container rather than the text view itself, so long text scrolls
        // inside it.
        nsvContent2.setVisibility(View.VISIBLE);
    }

    public void setConfirmButton(String title) {
        if (tvConfirm != null) {
            tvConfirm.setText(title);
            // The default action only closes the dialog.
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tvConfirm.setVisibility(View.VISIBLE);
        }
    }

    public void setConfirmButton(String title, View.OnClickListener listener) {
        if (tvConfirm != null) {
            tvConfirm.setText(title);
            // The caller's listener replaces the default dismiss, so the dialog stays open unless
            // the listener closes it.
            tvConfirm.setOnClickListener(listener);
            tvConfirm.setVisibility(View.VISIBLE);
        }
    }

    public void setCancelButton(String title) {
        if (tvCancel != null) {
            tvCancel.setText(title);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tvCancel.setVisibility(View.VISIBLE);
        }
    }

    public void setCancelButton(String title, View.OnClickListener listener) {
        if (tvCancel != null) {
            tvCancel.setText(title);
            tvCancel.setOnClickListener(listener);
            tvCancel.setVisibility(View.VISIBLE);
        }
    }

    public void setCancelButton(String title, int color, View.OnClickListener listener) {
        if (tvCancel != null) {
            tvCancel.setText(title);
            // The color argument is passed to getDrawable, so it must be a drawable resource id,
            // which becomes the button background.
            tvCancel.setBackground(ContextCompat.getDrawable(mContext, color));
            tvCancel.setOnClickListener(listener);
            tvCancel.setVisibility(View.VISIBLE);
        }
    }

    public void setConfirmButton2(String title) {
        if (tvConfirm2 != null) {
            tvConfirm2.setText(title);
            tvConfirm2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tvConfirm2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows exactly one of the two views: true shows viewOne and hides viewTwo, and false does the
     * reverse.
     */
    public void setFilterView(boolean isFilters) {
        viewOne.setVisibility(isFilters ? View.VISIBLE : View.GONE);
        viewTwo.setVisibility(isFilters ? View.GONE : View.VISIBLE);
    }

    public void setFilterViewGone() {
        viewOne.setVisibility(View.GONE);
        viewTwo.setVisibility(View.GONE);
    }

    public void setCancelButton2(String title) {
        // Uses a default text size of 16 sp.
        setCancelButton2(title, 16);
    }

    public void setCancelButton2(String title, int size) {
        if (tvCancel2 != null) {
            tvCancel2.setText(title);
            tvCancel2.setTextSize(size);
            tvCancel2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tvCancel2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a drawable resource id for the background and forces the view visible, whatever
     * setFilterView did earlier.
     */
    public void setViewOne(int drawable) {
        viewOne.setBackgroundResource(drawable);
        viewOne.setVisibility(View.VISIBLE);
    }

    public void setViewTwo(int drawable) {
        viewTwo.setBackgroundResource(drawable);
        viewTwo.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike setContentText1, this applies no margins or line spacing.
     */
    public void setContentText3(String content, int gravity, int color, int size) {
        tvContent3.setText(content);
        tvContent3.setGravity(gravity);
        tvContent3.setTextColor(color);
        tvContent3.setTextSize(size);
        tvContent3.setVisibility(View.VISIBLE);
    }
}
