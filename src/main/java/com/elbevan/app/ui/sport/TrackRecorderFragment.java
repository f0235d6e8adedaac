/*
 * Shows the pre-start screen for one sport type: a static map preview, last and total distance for
 * that type, and buttons for warm-up videos, the equipment mall and starting a recording. The type
 * arrives as a parcelable argument and is read in initData. It then drives the layout choice, the
 * warm-up label and the server request. The reply from sportTraceGet overwrites the type's
 * distance fields, which updateDistance copies into the two text views. Starting a recording
 * requires location services; without them a dialog offers to open the system location settings.
 */
package com.elbevan.app.ui.sport;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportTraceInfo;
import com.elbevan.app.model.TrackTypeInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.LocationUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.DefaultAlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * <p>轨迹记录界面</p>
 */
public class TrackRecorderFragment extends BaseFragment {
    /**
     * Needs every lifecycle callback forwarded to it, from onCreate in initView through onResume,
     * onPause and onSaveInstanceState to onDestroy.
     */
    private MapView mMapView;
    private TextView tvDistance;
    private TextView tvTotalDistance;
    private TextView tvWarmUp;
    private TextView tvEquipment;
    private TextView tvStart;
    /**
     * Null when the fragment has no arguments; the layout then falls back to running, and the
     * warm-up label, distance text and server request are skipped.
     */
    private TrackTypeInfo mTypeInfo;
    private static final String KEY_TYPE = "key_type";

    /**
     * Stores the type in the arguments bundle rather than a field, so the framework restores it
     * when the fragment is recreated and initData can read it again.
     */
    public static TrackRecorderFragment newInstance(TrackTypeInfo typeInfo) {
        TrackRecorderFragment fragment = new TrackRecorderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_TYPE, typeInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // Reads mTypeInfo, so the walking and cycling layouts are only chosen if initData has
        // already run. WALKING and CYCLING pick their own layouts; any other tag, or a null type,
        // gets the running layout.
        if (mTypeInfo != null) {
            String typeTag = mTypeInfo.getTypeTag();
            if ("WALKING".equals(typeTag)) {
                return R.layout.fragment_walk_track_recorder;

            } else if ("CYCLING".equals(typeTag)) {
                return R.layout.fragment_ride_track_recorder;
            }
        }
        return R.layout.fragment_run_track_recorder;
    }


    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mTypeInfo = bundle.getParcelable(KEY_TYPE);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mMapView = mFragmentView.findViewById(R.id.mapView);
        tvDistance = mFragmentView.findViewById(R.id.tv_distance);
        tvTotalDistance = mFragmentView.findViewById(R.id.tv_total_distance);
        tvWarmUp = mFragmentView.findViewById(R.id.tv_warm_up);
        tvEquipment = mFragmentView.findViewById(R.id.tv_equipment);
        tvStart = mFragmentView.findViewById(R.id.tv_start);

        // The map view gets its onCreate with the saved state before getMap. Gestures and controls
        // are then turned off so the map acts as a fixed preview.
        mMapView.onCreate(savedInstanceState);
        AMap aMap = mMapView.getMap();
        if (aMap != null) {
            aMap.setMyLocationEnabled(false);
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setCompassEnabled(false);
            uiSettings.setScaleControlsEnabled(false);
        }

        tvWarmUp.setOnClickListener(mClick);
        tvEquipment.setOnClickListener(mClick);
        tvStart.setOnClickListener(mClick);

        if (mTypeInfo != null) {
            String typeTag = mTypeInfo.getTypeTag();
            String text;
            // Only RUNNING and WALKING are matched here; every other tag, including CYCLING, gets
            // the cycling label.
            if ("RUNNING".equals(typeTag)) {
                text = "跑前热身";
            } else if ("WALKING".equals(typeTag)) {
                text = "走前热身";
            } else {
                text = "骑前热身";
            }
            tvWarmUp.setText(text);
            // Shows the distances already held in the type until the server reply replaces them.
            updateDistance();
        }

        // false skips the progress dialog for this automatic load; hideProgress in the callbacks
        // still runs.
        getSportTrace(false);
        updateLocation();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    private final View.OnClickListener mClick = v -> {
        int id = v.getId();
        if (id == R.id.tv_warm_up) {
            SportVideoListActivity.show(mActivity, mTypeInfo.getTypeTag());

        } else if (id == R.id.tv_equipment) {
            EquipmentMallActivity.show(mActivity);

        } else if (id == R.id.tv_start) {
            // Location services are checked on every tap, so after the user enables them in
            // settings, a further tap proceeds.
            if (LocationUtils.isLocationServiceEnable(mActivity)) {
                String typeTag = mTypeInfo.getTypeTag();
                TrackRecorderCountDownActivity.show(mActivity, typeTag);
                // Finishing means back from the countdown does not return to this screen (not the
                // main screen, which hosts the tab's pages).
                if (mActivity instanceof TrackRecorderActivity) {
                    mActivity.finish();
                }
            } else {
                showLocationTipDialog();
            }
        }
    };

    /**
     * The distance field is shown as is. The total is wrapped in a sentence: for example, typeName
     * 跑步 and total 12.5 give "累计跑步 12.5 公里".
     */
    private void updateDistance() {
        if (mTypeInfo != null) {
            String typeName = mTypeInfo.getTypeName();
            String distance = mTypeInfo.getDistance();
            String totalDistance = "累计" + typeName + " " + mTypeInfo.getTotalDistance() + " 公里";

            tvDistance.setText(distance);
            tvTotalDistance.setText(totalDistance);
        }
    }

    /**
     * Fetches this type's figures from the server on an IO thread and delivers the result on the
     * main thread, so the callbacks can update views directly.
     */
    private void getSportTrace(boolean manualRefresh) {
        if (mTypeInfo == null) {
            return;
        }

        if (manualRefresh) {
            showProgress("加载中...");
        }

        String accessToken = getAccessToken();
        ServiceClient.getService()
                .sportTraceGet(accessToken, mTypeInfo.getTypeTag())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<SportTraceInfo>>() {

                    @Override
                    public void onSuccess(ServiceResult<SportTraceInfo> result) {
                        hideProgress();
                        SportTraceInfo traceInfo = result.getResult();
                        // Re-checks mTypeInfo because the reply arrives asynchronously. The
                        // last-month figure becomes the displayed distance and the overall km
                        // becomes the total.
                        if (mTypeInfo != null) {
                            mTypeInfo.setDistance(traceInfo.getLastMonthKm());
                            mTypeInfo.setTotalDistance(traceInfo.getKm());
                            updateDistance();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // The progress dialog is hidden on failure too, and the server message is
                        // shown as a toast.
                        super.onError(message);
                        hideProgress();
                        ToastMaster.show(message);
                    }
                });
    }

    /**
     * Returns early while mMapView is still null, that is before initView. It only moves the
     * camera when the host is TrackRecorderActivity, taking that activity's stored coordinates at
     * zoom 13.
     */
    public void updateLocation() {
        if (mMapView == null) {
            return;
        }

        if (mActivity instanceof TrackRecorderActivity) {
            TrackRecorderActivity activity = (TrackRecorderActivity) mActivity;
            double longitude = activity.mLongitude;
            double latitude = activity.mLatitude;
            AMap aMap = mMapView.getMap();
            if (aMap != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude, true), 13f);
                aMap.moveCamera(cameraUpdate);
            }
        }

    }

    private void showLocationTipDialog() {
        DefaultAlertDialog dialog = new DefaultAlertDialog(mActivity);
        dialog.setTitle("GPS定位不可用");
        dialog.setMessage("请先开启GPS定位服务");
        dialog.setCancelButton("取消");
        dialog.setConfirmButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm opens the system location source settings screen, started for a result
                // with request code 0.
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(i, 0);
            }
        });
        dialog.showDialog();
    }


}
