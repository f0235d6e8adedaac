/*
 * Shows a QR code that is generated on the device from a QrCodeInfo, together with a caption built
 * from that info's name and type. newInstance stores the info in the fragment arguments, initData
 * reads it back, and initView draws a 500 by 500 bitmap and sets the caption.
 */
package com.elbevan.app.ui.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.model.QrCodeInfo;
import com.elbevan.app.utils.QrCodeHelper;

/**
 * 二维码信息
 */
public class QrCodeFragment extends BaseFragment {
    private static final String KEY_QR_CODE_INFO = "key_qr_code_info";

    private ImageView ivQrCode;//二维码
    private TextView tvName;//所属名称

    private QrCodeInfo mQrCodeInfo;

    /**
     * Placing the info in the arguments bundle lets the framework hand it back when the fragment
     * is recreated, where a constructor parameter would be lost.
     */
    public static QrCodeFragment newInstance(QrCodeInfo qrCodeInfo) {
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_QR_CODE_INFO, qrCodeInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // mQrCodeInfo stays null when there are no arguments, and initView reads it without a
            // check, so the fragment has to be created through newInstance.
            mQrCodeInfo = bundle.getParcelable(KEY_QR_CODE_INFO);
        }
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ivQrCode = mFragmentView.findViewById(R.id.iv_qr_code);
        tvName = mFragmentView.findViewById(R.id.tv_name);

        // Types 0, 1 and 2 add a label line above the name; with type 2 and name "A" the caption
        // reads the private-coaching label, a newline, then "A". Any other type shows the name
        // alone.
        int type = mQrCodeInfo.getType();
        String text = mQrCodeInfo.getText();//二维码内容
        String name = mQrCodeInfo.getName();//所属名称
        //type用来显示不同的名称规则
        if (type == 0) {//团课
            name = "团课\n" + name;
        } else if (type == 1) {//训练营
            name = "训练营\n" + name;
        } else if (type == 2) {//私教
            name = "私教\n" + name;
        }
        //显示二维码
        QrCodeHelper qrCodeHelper = new QrCodeHelper.Builder()
                .text(text)
                .size(500, 500)
                .bulid();
        // The bitmap is built here from the info's text before the caption is set, so the view
        // shows whatever this builder produces.
        Bitmap bitmap = qrCodeHelper.createQrCodeBitmap();
        ivQrCode.setImageBitmap(bitmap);
        //显示所属名称
        tvName.setText(name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_qr_cdoe;
    }
}
