/*
 * Drives Android runtime permission requests for one set of permissions picked through Builder.
 * requestPermissions asks only for those not yet granted, and the answer comes back through
 * requestPermissionsResult. That method either reports success or shows a dialog leading to the
 * app's system settings page, and the return from that page is rechecked in activityResult. The
 * listener gets allPermissionGranted once everything is held, or cancelToSettings when the user
 * declines the dialog or returns from settings still missing a permission.
 */
package com.elbevan.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。用 Builder 选好权限后调用 requestPermissions；Activity 的 onRequestPermissionsResult
 * 和 onActivityResult 分别转给 requestPermissionsResult 和 activityResult。有权限被拒时提示去系统设置开启
 */
public class PermissionsHelper {

    /**
     * These codes tie results back to this helper, and activityResult ignores any code but
     * REQUEST_CODE_SETTINGS, so they must not clash with codes the Activity uses elsewhere.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 10010;
    private static final int REQUEST_CODE_SETTINGS = 10011;

    /**
     * Permission names in the order they were added, without duplicates.
     */
    private final List<String> mPermissions;
    private final OnPermissionsResult mPermissionsResult;

    private PermissionsHelper(Builder builder) {
        mPermissions = builder.mPermissions;
        mPermissionsResult = builder.mPermissionsResult;
    }

    /**
     * 本应用 FileProvider（authority 为 包名 + ".fileprovider"）给出的文件 Uri，供相机等外部应用读写
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 申请还未授予的权限；全部已授予时直接回调 allPermissionGranted
     */
    public void requestPermissions(Activity activity) {
        List<String> denied = getDeniedPermissions(activity);
        if (denied.isEmpty()) {
            onAllGranted();
        } else {
            // Only the missing permissions go into the system request, under
            // REQUEST_CODE_PERMISSIONS.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * The request code is not checked here, so the Activity must forward only results for
     * REQUEST_CODE_PERMISSIONS. Results [0, 0] give success; [0, -1] open the settings dialog.
     */
    public void requestPermissionsResult(Activity activity, int[] grantResults) {
        // An interrupted request gives no results, so an empty array is checked against the
        // permissions actually held.
        boolean granted = grantResults.length > 0 || getDeniedPermissions(activity).isEmpty();
        for (int result : grantResults) {
            // &= lets a single denial turn the whole answer false.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onAllGranted();
        } else {
            showSettingsDialog(activity);
        }
    }

    /**
     * 从系统设置页返回后重新检查
     */
    public void activityResult(Activity activity, int requestCode) {
        if (requestCode != REQUEST_CODE_SETTINGS) {
            return;
        }
        // Rechecks the actual permission state, since the settings page reports nothing about what
        // was changed.
        if (getDeniedPermissions(activity).isEmpty()) {
            onAllGranted();
        } else if (mPermissionsResult != null) {
            mPermissionsResult.cancelToSettings();
        }
    }

    /**
     * Checks each chosen permission against the context and keeps those not granted, in the order
     * added; an empty list means all are held.
     */
    private List<String> getDeniedPermissions(Context context) {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void onAllGranted() {
        if (mPermissionsResult != null) {
            mPermissionsResult.allPermissionGranted();
        }
    }

    private void showSettingsDialog(final Activity activity) {
        // Back presses and outside taps cannot dismiss the dialog, so one of its two buttons
        // always decides the outcome.
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("部分权限未开启，会影响应用的正常使用，请到设置中开启")
                .setCancelable(false)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    // Starting the settings page for a result brings the return to activityResult
                    // under REQUEST_CODE_SETTINGS.
                    activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (mPermissionsResult != null) {
                        mPermissionsResult.cancelToSettings();
                    }
                })
                .show();
    }

    public interface OnPermissionsResult {
        /** 所有权限都已授予 */
        void allPermissionGranted();

        /** 有权限被拒，且用户没有去设置中开启 */
        void cancelToSettings();
    }

    /**
     * Each call adds one permission. Permissions that the running Android version does not grant
     * this way are left out: storage ones from Android 13 on, background location outside Android
     * 10 (from Android 11 it may not be asked together with the foreground ones).
     */
    public static class Builder {

        private final List<String> mPermissions = new ArrayList<>();
        private OnPermissionsResult mPermissionsResult;

        private Builder add(String permission) {
            // Adding the same permission twice keeps a single entry.
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
            return this;
        }

        public Builder readExternalStorage() {
            // TIRAMISU is Android 13.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    ? add(Manifest.permission.READ_EXTERNAL_STORAGE) : this;
        }

        public Builder writeExternalStorage() {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    ? add(Manifest.permission.WRITE_EXTERNAL_STORAGE) : this;
        }

        public Builder readContacts() {
            return add(Manifest.permission.READ_CONTACTS);
        }

        public Builder camera() {
            return add(Manifest.permission.CAMERA);
        }

        public Builder accessCoarseLocation() {
            return add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        public Builder accessFineLocation() {
            return add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        public Builder accessBackGroundLOcation() {
            // Q is Android 10.
            return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
                    ? add(Manifest.permission.ACCESS_BACKGROUND_LOCATION) : this;
        }

        public Builder setPermissionsResult(OnPermissionsResult permissionsResult) {
            mPermissionsResult = permissionsResult;
            return this;
        }

        /**
         * A builder with no permissions gives a helper whose request succeeds at once.
         */
        public PermissionsHelper bulid() {
            return new PermissionsHelper(this);
        }
    }
}
