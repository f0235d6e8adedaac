// Stand-in for android-pdf-viewer's PDFView (not served): reads a PDF from assets or a stream and shows its pages, drawn with PdfRenderer.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * fromAsset(name) or fromStream(stream), then load(): the document is read and its pages drawn
 * at the view's width on a background thread, then shown one under the other in a scroll view.
 */
public class PDFView extends FrameLayout {
    private static final String TAG = "PDFView";

    private final LinearLayout mPages;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scrollView = new ScrollView(context);
        mPages = new LinearLayout(context);
        mPages.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mPages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(() -> getContext().getAssets().open(assetName));
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(() -> stream);
    }

    interface Source {
        InputStream open() throws IOException;
    }

    public class Configurator {
        private final Source mSource;

        Configurator(Source source) {
            mSource = source;
        }

        public void load() {
            mPages.removeAllViews();
            final int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            new Thread(() -> render(mSource, width), TAG).start();
        }
    }

    private void render(Source source, int width) {
        File file = null;
        try {
            // PdfRenderer needs a seekable file, so the document is copied into the cache first.
            file = File.createTempFile("pdf", ".pdf", getContext().getCacheDir());
            try (InputStream in = source.open(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        mMain.post(() -> addPage(bitmap));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot show pdf", e);
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    private void addPage(Bitmap bitmap) {
        ImageView page = new ImageView(getContext());
        page.setAdjustViewBounds(true);
        page.setImageBitmap(bitmap);
        mPages.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
