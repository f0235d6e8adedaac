/*
 * Shows a list of image URLs full screen in a swipeable pager, with an "n/total" counter, and
 * saves the current image to the shared Pictures folder. The caller passes the list and start
 * index through the intent in show. initData reads them and builds the adapter, and initView
 * attaches that adapter, so initView relies on initData having run first. Page scroll callbacks
 * keep mCurrentPosition in step with the pager, and the download button uses it to pick the URL.
 * Saving downloads the image through Glide on an IO thread, copies the cached file on the main
 * thread and asks the media scanner to index the copy.
 */
package com.elbevan.app.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.ui.adapter.BigImageViewPagerAdapter;
import com.elbevan.app.utils.SystemUtils;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BigImageActivity extends BaseActivity {

    // 图片列表
    private List<String> mList;

    // 当前图片位置
    private int mCurrentPosition;

    private static final String KEY_IMAGE_LIST = "key_image_list";
    private static final String KEY_CURRENT_IMAGE_POSITION = "key_current_image_position";

    private ViewPager vpBigImage; // 图片展示ViewPager
    private BigImageViewPagerAdapter mAdapter; // 图片展示ViewPager适配器

    private TextView tvIndicate; // 当前图片页面指示器

    /**
     * Number of images, taken once in initData and used as the denominator of the counter, so with
     * 5 images on index 2 it reads 3/5.
     */
    private int size;

    private ImageView ivDownloadImage;

    /**
     * Entry point for callers; position is the zero-based index shown first, and an absent extra
     * falls back to 0 in initData.
     */
    public static void show(Activity activity, ArrayList<String> list, int position) {
        Intent intent = new Intent();
        intent.setClass(activity, BigImageActivity.class);
        intent.putStringArrayListExtra(KEY_IMAGE_LIST, list);
        intent.putExtra(KEY_CURRENT_IMAGE_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_big_image;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pager listener and disposes any save still in flight, so its main-thread
        // callbacks do not run after the activity is gone.
        vpBigImage.removeOnPageChangeListener(mPageChange);
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    protected void initData() {
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mList = getIntent().getStringArrayListExtra(KEY_IMAGE_LIST);
        mCurrentPosition = getIntent().getIntExtra(KEY_CURRENT_IMAGE_POSITION, 0);

        // A null or empty list closes the screen at once, before size and mAdapter are set.
        if (mList == null || mList.isEmpty()) {
            ToastMaster.show("当前图片列表为空！");
            finish();
            return;
        }

        size = mList.size();
        // Tapping an image goes back, which closes the viewer.
        mAdapter = new BigImageViewPagerAdapter(mList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        vpBigImage = findViewById(R.id.vp_big_image);
        tvIndicate = findViewById(R.id.tv_indicate);
        ivDownloadImage = findViewById(R.id.iv_download_image);

        // Keeps up to three pages on each side of the current one alive, so nearby images need not
        // reload when swiping back.
        vpBigImage.setOffscreenPageLimit(3);
        vpBigImage.setAdapter(mAdapter);
        // Passing false jumps straight to the starting page instead of animating through the pages
        // before it.
        vpBigImage.setCurrentItem(mCurrentPosition, false);
        vpBigImage.addOnPageChangeListener(mPageChange);

        // The counter is one-based: index 0 of 4 images shows 1/4.
        tvIndicate.setText(String.format("%d/%d", mCurrentPosition + 1, size));
        ivDownloadImage.setOnClickListener(mClick);
    }

    private ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the leftmost page visible during a drag, so the counter and the index
            // used by savePicture update continuously, not only when a page settles.
            mCurrentPosition = position;
            tvIndicate.setText(String.format("%d/%d", mCurrentPosition + 1, size));
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_download_image) {
                savePicture();
            }
        }
    };

    /**
     * Subscription of the latest save, set in onSubscribe and disposed in onDestroy; a second tap
     * replaces the reference with the newer one.
     */
    private Disposable disposable;

    private void savePicture() {
        // Uses the URL of the page the counter shows at the moment of the tap.
        String url = mList.get(mCurrentPosition);
        if (TextUtils.isEmpty(url)) {
            ToastMaster.show("图片保存失败");
            return;
        }

        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                // Blocks until Glide has the file in its cache, which is why the source subscribes
                // on the IO scheduler; a failed download throws and reaches onError.
                File file = Glide.with(BigImageActivity.this)
                        .download(url)
                        .submit()
                        .get();
                if (file != null && file.exists()) {
                    emitter.onNext(file);
                } else {
                    emitter.onError(new Exception("图片保存失败"));
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(File file) {
                        // The target is Pictures/<app name>/, or Pictures itself when the app name
                        // is null, because childDir is then empty.
                        File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
                        StringBuilder fileNameBuilder = new StringBuilder();
                        String appName = SystemUtils.getAppName(BigImageActivity.this);
                        if (appName != null) {
                            fileNameBuilder.append(appName).append(File.separator);
                        }
                        String childDir = fileNameBuilder.toString();
                        File savePath = new File(pictureFolder, childDir);
                        if (!savePath.exists()) {
                            savePath.mkdirs();
                        }
                        // The name is the current time in milliseconds plus .jpg, so saves made in
                        // different milliseconds never overwrite each other.
                        String name = System.currentTimeMillis() + ".jpg";
                        // Appending the separator meets copyFile's rule that the folder string
                        // ends with one.
                        if (copyFile(file, savePath.getPath() + File.separator, name) == null) {
                            ToastMaster.show("图片保存失败");
                            return;
                        }
                        // Scanning the new path makes the copy show up in gallery apps; no scan
                        // callback is needed.
                        MediaScannerConnection.scanFile(BigImageActivity.this, new String[]{savePath.getPath() + File.separator + name}, null, null);

                        ToastMaster.show("图片已保存到手机");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows the exception text, which is the save-failed message when Glide
                        // returned no file, or whatever Glide threw.
                        ToastMaster.show(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * toFileFolder must end with a separator, because the target path is built by plain
     * concatenation. Returns null when the source is missing or the copy fails; otherwise returns
     * the target File.
     */
    private File copyFile(File file, String toFileFolder, String newName) {

        if (!file.exists()) {
            return null;
        }
        File newFolder = new File(toFileFolder);
        if (!newFolder.exists()) {
            newFolder.mkdirs();
        }
        File newFile = new File(toFileFolder + newName);

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(newFile);
            int len = 0;
            // Copies in 1024-byte chunks; read returns -1 at end of stream, and only len bytes of
            // the last chunk are written.
            byte[] bytes = new byte[1024];
            while ((len = fis.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
            fos.flush();
            fos.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes both streams again on every path, covering an exception that skipped the
            // closes in the try block.
            closeQuietly(fis);
            closeQuietly(fos);
        }
        return newFile;
    }

    /**
     * Closes a stream if present, logging instead of throwing any close failure, so cleanup in
     * finally cannot replace the method's return value.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
