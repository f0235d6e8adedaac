/*
 * Turns a text into a ZXing QR encoding and draws it as a Bitmap. The Builder stores the text and
 * target size, and createQrCodeBitmap encodes with those settings and paints each module black or
 * white.
 */
package com.elbevan.app.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a text as a black-on-white QR code: new QrCodeHelper.Builder().text(t).size(w, h).bulid().
 */
public class QrCodeHelper {
    private final String mText;
    /**
     * Width and height stay 0 if size() is never called; the result's size then comes from the
     * matrix alone.
     */
    private final int mWidth;
    private final int mHeight;

    private QrCodeHelper(Builder builder) {
        mText = builder.text;
        mWidth = builder.width;
        mHeight = builder.height;
    }

    /**
     * At least the asked size (a code needs a few more pixels than a tiny size gives); null for an
     * empty text.
     */
    public Bitmap createQrCodeBitmap() {
        if (TextUtils.isEmpty(mText)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets Chinese and other non-ASCII text be encoded; a margin of 1 keeps a one-module
        // white border.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // A text that cannot be encoded, such as one too long for any QR version, is logged
            // and gives null.
            matrix = new QRCodeWriter().encode(mText, BarcodeFormat.QR_CODE, mWidth, mHeight, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The matrix may be larger than asked, so the bitmap takes its size from the matrix, not
        // from mWidth and mHeight.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: point (x, y) sits at y * width + x, so (3, 2) in a
                // 100-wide code is index 203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static class Builder {
        private String text;
        private int width;
        private int height;

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public QrCodeHelper bulid() {
            return new QrCodeHelper(this);
        }
    }
}
