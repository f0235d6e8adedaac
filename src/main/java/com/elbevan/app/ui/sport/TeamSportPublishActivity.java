/*
 * Builds the screen that creates a new team sport activity or edits an existing one, depending on
 * whether a detail object arrives in the launching intent. mDetail is the shared model: the time
 * pickers, the city event, the sport chooser and the image uploads all write into it.
 * publishTeamSport reads image URLs, times, deadline and sport type from mDetail, takes the
 * remaining fields from the EditTexts, and chooses save or update by whether mDetail has an id.
 * Each picked image goes through pick, then compression into mTempPath, then upload, and only the
 * returned URL is stored. The activity start must be chosen before the deadline picker will open.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshCityEvent;
import com.elbevan.app.event.RefreshSportDetailtEvent;
import com.elbevan.app.event.RefreshSportHomeEvent;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.model.TeamSportDetailInfo;
import com.elbevan.app.model.UploadInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.DataCleanManager;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.FileUtils;
import com.elbevan.app.utils.ImageUtils;
import com.elbevan.app.utils.MoneyValueFilter;
import com.elbevan.app.utils.NumberFormatUtil;
import com.elbevan.app.utils.SDCardUtils;
import com.elbevan.app.utils.SportTimeUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.SportTypeChooseView;
import com.elbevan.app.widget.dialog.TipsAlertDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.imageloader.ImageLoaderWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 社团活动发布
 */
public class TeamSportPublishActivity extends BaseActivity {

    /**
     * Intent extra key for the Parcelable detail; when it is absent, mDetail stays null until
     * configDetail creates an empty one, which means create mode.
     */
    private static final String KEY_SPORT_DETAIL = "KEY_SPORT_DETAIL";

    /**
     * Request code for the banner pick; the same code is passed on through compression and upload
     * to decide which image slot the result belongs to.
     */
    private static final int REQUEST_BANNER = 100;

    /**
     * Request code for the route plan picture; anything that is not REQUEST_BANNER is treated as
     * this slot in the compress and upload callbacks.
     */
    private static final int REQUEST_PLAC_PIC = 200;

    /**
     * Compressed file waiting to be uploaded, set in the Luban success callback and cleared after
     * upload success, upload error or compression error; both image slots share it.
     */
    private File mUploadFile;

    /**
     * Committed activity start; it is null until the end picker confirms or an edited detail
     * supplies one, and while null the deadline picker refuses to open; it also seeds the start
     * picker's default and caps the deadline range.
     */
    private Calendar mPlanStartDate;

    /**
     * The model being built or edited; it is the only place holding uploaded image URLs, start/end
     * times, deadline and sport type, and it is never null after configDetail.
     */
    private TeamSportDetailInfo mDetail;

    /**
     * External cache directory used as Luban's output directory; its files are deleted in
     * onDestroy.
     */
    private String mTempPath;

    /**
     * ID of the currently chosen city, "-1" until a city event arrives; it is passed to the city
     * chooser and used to skip events that repeat the same city.
     */
    private String mChooseCityId;

    /**
     * Opens the screen; a null detail starts create mode, while a non-null one has its fields
     * pre-filled and the toolbar switched to edit wording.
     */
    public static void show(Activity activity, TeamSportDetailInfo detail) {
        Intent i = new Intent();
        i.setClass(activity, TeamSportPublishActivity.class);
        i.putExtra(KEY_SPORT_DETAIL, detail);
        activity.startActivity(i);
    }

    /**
     * Applies a city choice on the main thread: an empty city ID is ignored, the same ID (compared
     * case-insensitively) is ignored, and otherwise the ID is remembered while the name goes to
     * both the text field and mDetail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCityEvent event) {
        String cityName = event.getCityName();
        String city = event.getCityID();
        if (!TextUtils.isEmpty(city)) {
            if (city.equalsIgnoreCase(mChooseCityId)) {
                return;
            }
            mChooseCityId = city;
            etCity.setText(cityName);
            mDetail.setCity(cityName);
        }
    }

    /**
     * Reads the optional detail, prepares the temp directory and registers for the city event
     * before the views are filled.
     */
    @Override
    protected void initData() {
        super.initData();
        mChooseCityId = "-1";
        mDetail = getIntent().getParcelableExtra(KEY_SPORT_DETAIL);
        mTempPath = SDCardUtils.getExternalCacheDir(this);
        FileUtils.createdirectory(mTempPath);
        // Paired with the unregister call in onDestroy, so city events stop once the screen is
        // gone.
        EventBus.getDefault().register(this);
    }

    /**
     * Besides unregistering, this wipes the temp directory, which holds every compressed image
     * produced on this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        File file = new File(mTempPath);
        if (file.exists()) {
            DataCleanManager.deleteAllFiles(file);
        }
    }

    private ImageView ivBanner;

    private EditText etTitle;

    /**
     * Display-only text for the activity window; the real start/end strings live in mDetail, but
     * publish and the deadline picker also compare this text with SportTimeUtils.errStr().
     */
    private EditText etPlanTime;

    /**
     * Shows the deadline in short "MM月dd日 HH:mm" form; the full value sent to the server is
     * mDetail's JointStartEndTime.
     */
    private EditText etLastTime;

    private EditText etMaxnum;

    /**
     * Its text, not mDetail's city, is what publish sends as the city.
     */
    private EditText etCity;

    private EditText etAddress;

    private EditText etTotalKm;

    private EditText etPrice;

    private EditText etFreeBack;

    private ImageView ivPlanPic;

    private EditText etDes;

    private EditText etAttation;

    private TextView tvPublish;

    private SportTypeChooseView mStvSport;

    private LinearLayout llCity;

    private LinearLayout llLastTime;

    private LinearLayout llPlanTime;

    /**
     * Binds views, installs input filters and the single shared click listener, then sets the
     * toolbar before configDetail, because configDetail fills the views bound here.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        ivBanner = findViewById(R.id.iv_banner);
        etTitle = findViewById(R.id.et_title);
        llPlanTime = findViewById(R.id.ll_plan_time);
        llLastTime = findViewById(R.id.ll_last_time);
        etPlanTime = findViewById(R.id.et_plan_time);
        etLastTime = findViewById(R.id.et_last_time);
        mStvSport = findViewById(R.id.stv_sport);
        etMaxnum = findViewById(R.id.et_maxnum);
        llCity = findViewById(R.id.ll_city);
        etCity = findViewById(R.id.et_city);
        etAddress = findViewById(R.id.et_address);
        etTotalKm = findViewById(R.id.et_total_km);
        etPrice = findViewById(R.id.et_price);
        etFreeBack = findViewById(R.id.et_free_back);
        ivPlanPic = findViewById(R.id.iv_plan_pic);
        etDes = findViewById(R.id.et_des);
        etAttation = findViewById(R.id.et_attation);
        tvPublish = findViewById(R.id.tv_publish);

        // Price and refund go through MoneyValueFilter; the other numeric fields have no filter
        // here.
        etPrice.setFilters(new InputFilter[]{new MoneyValueFilter()});
        etFreeBack.setFilters(new InputFilter[]{new MoneyValueFilter()});

        tvPublish.setOnClickListener(mClick);
        ivBanner.setOnClickListener(mClick);
        ivPlanPic.setOnClickListener(mClick);
        // Both each EditText and its enclosing row open the same picker, so a tap anywhere on the
        // row works.
        etPlanTime.setOnClickListener(mClick);
        etLastTime.setOnClickListener(mClick);
        llLastTime.setOnClickListener(mClick);
        llPlanTime.setOnClickListener(mClick);
        llCity.setOnClickListener(mClick);
        etCity.setOnClickListener(mClick);
        initToolbar();
        configDetail();
    }

    /**
     * Create-or-edit wording depends on mDetail being null, so this must run before configDetail
     * replaces a null mDetail, otherwise every screen would show edit wording.
     */
    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        if (mDetail == null) {
            tvTitle.setText("发布运动团");
            tvPublish.setText("发布");
        } else {
            tvTitle.setText("编辑运动团");
            tvPublish.setText("保存");
        }
    }

    /**
     * In edit mode, pre-fills every field from mDetail and rebuilds mPlanStartDate from the stored
     * start time, so the deadline picker works without picking the window again; in create mode it
     * only creates an empty model.
     */
    private void configDetail() {
        if (mDetail == null) {
            mDetail = new TeamSportDetailInfo();
        } else {
            ImageLoaderFactory.getLoader().loadImage(this, ivBanner, mDetail.getBanner());
            etTitle.setText(mDetail.getTitle());
            etPlanTime.setText(SportTimeUtils.getTimeStrUseChine(mDetail
                    .getActivityStartTime(), mDetail.getActivityEndTime()));
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(DateTimeUtils.StringToDate(mDetail
                    .getActivityStartTime()));
            mPlanStartDate = startCalendar;
            // The deadline is stored as a full timestamp but shown in the shorter month-day-time
            // form, matching what the deadline picker writes.
            String date = DateTimeUtils.formatDate(DateTimeUtils
                    .StringToDate(mDetail.getJointStartEndTime()), "MM月dd日 HH:mm");
            etLastTime.setText(date);
            etMaxnum.setText(String.valueOf(mDetail.getMaxNum()));
            etCity.setText(mDetail.getCity());
            etAddress.setText(mDetail.getStartAddress());
            // Numbers are converted to strings and passed through NumberFormatUtil.zeroFormat with
            // 0 before display; price and refund get the same treatment below.
            etTotalKm.setText(NumberFormatUtil.zeroFormat(String.valueOf(mDetail
                    .getTotalKm()), 0));
            etPrice.setText(NumberFormatUtil.zeroFormat(String.valueOf(mDetail
                    .getPrice()), 0));
            etFreeBack.setText(NumberFormatUtil.zeroFormat(String.valueOf(mDetail
                    .getFreeBack()), 0));
            ImageLoaderFactory.getLoader().loadImage(this, ivPlanPic, mDetail
                    .getActivityPlanPicture());
            etDes.setText(mDetail.getDescription());
            etAttation.setText(mDetail.getAttentionDescription());
        }
        // The listener is registered in both modes: it writes the chosen type into mDetail and,
        // when the type has a known name, changes the mileage hint; an empty name leaves the old
        // hint.
        mStvSport.setmListener(sportType -> {
            mDetail.setSportType(sportType);
            String sportName = SportTypeBean.getSportTypeName(sportType);
            if (!TextUtils.isEmpty(sportName)) {
                etTotalKm.setHint("请填写活动的" + sportName + "里程");
            }
        });
        // Preselects the sport type held in mDetail, which is empty in create mode.
        mStvSport.defaultSportType(mDetail.getSportType());
    }

    /**
     * Opens a gallery picker for images; the request code comes back in onActivityResult, and if
     * no app can handle the pick a toast is shown instead.
     */
    private void doSelectPicture(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        } else {
            ToastMaster.show("该系统没有选图工具");
        }
    }

    /**
     * Handles only successful results for the two image codes, so cancelled picks and other codes
     * do nothing; an OK result with no data or no Uri shows the failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && (REQUEST_BANNER == requestCode || REQUEST_PLAC_PIC == requestCode)) {
            if (data != null) {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    // Turns the content Uri into a file path, because Luban loads from a path.
                    String path = ImageUtils.getContentImage(this, imageUri);
                    doCompressPicture(path, requestCode);
                    return;
                }
            }
            ToastMaster.show("图片获取失败");
        }
    }

    /**
     * Compresses the picked image into mTempPath; Luban's ignoreBy(100) leaves files under 100 KB
     * uncompressed. On success the preview and upload are routed by requestCode.
     */
    private void doCompressPicture(String path, int requestCode) {
        Luban.with(this).load(path)
                .setTargetDir(mTempPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("正在处理图片...");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The preview shows the local file right away, but mDetail keeps its old
                        // URL until the upload succeeds.
                        mUploadFile = file;
                        if (REQUEST_BANNER == requestCode) {
                            ImageLoaderFactory.getLoader().loadImage(TeamSportPublishActivity.this, ivBanner, mUploadFile);
                            hideProgress();
                            doUpload(REQUEST_BANNER);
                        } else {
                            ImageLoaderFactory.getLoader().loadImage(TeamSportPublishActivity.this, ivPlanPic, mUploadFile);
                            hideProgress();
                            doUpload(REQUEST_PLAC_PIC);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure leaves both the preview and mDetail unchanged.
                        mUploadFile = null;
                        ToastMaster.show("图片处理失败");
                        hideProgress();
                    }
                }).launch();
    }

    /**
     * Sends mUploadFile as a single multipart "file" part with a UTF-8 URL-encoded file name, off
     * the main thread, and stores the returned URL in the slot chosen by requestCode.
     */
    private void doUpload(int requestCode) {
        showProgress("正在上传图片...");
        String fileName = mUploadFile.getName();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        try {
            // If encoding were to fail, the raw file name would be sent unchanged.
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), mUploadFile);
        builder.addFormDataPart("file", fileName, requestBody);
        String token = getAccessToken();
        ServiceClient.getService().doUpload(token, builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> serviceResult) {
                        mUploadFile = null;
                        hideProgress();
                        // A missing result is routed into onError, so the preview is reverted just
                        // as it is for a network failure.
                        UploadInfo info = serviceResult.getResult();
                        if (info != null) {
                            String imgUrl = info.getUrl();
                            if (REQUEST_BANNER == requestCode) {
                                mDetail.setBanner(imgUrl);
                            } else {
                                mDetail.setActivityPlanPicture(imgUrl);
                            }
                        } else {
                            onError("UploadInfo is null");
                        }
                    }

                    // Because the preview already shows the local file, a failure puts back the
                    // last uploaded URL or the add icon. For example, if a banner was uploaded
                    // earlier and a replacement fails, the earlier banner is shown again and
                    // mDetail still holds its URL.
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        mUploadFile = null;
                        ToastMaster.show(msg);
                        hideProgress();
                        if (REQUEST_BANNER == requestCode) {
                            String url = mDetail.getBanner();
                            if (TextUtils.isEmpty(url)) {
                                ImageLoaderFactory.getLoader().loadImage(TeamSportPublishActivity.this, ivBanner, R.drawable.ic_add_gray_24);
                            } else {
                                ImageLoaderFactory.getLoader().loadImage(TeamSportPublishActivity.this, ivBanner, url);
                            }
                        } else {
                            String url = mDetail.getActivityPlanPicture();
                            if (TextUtils.isEmpty(url)) {
                                ImageLoaderFactory.getLoader().loadImage(TeamSportPublishActivity.this, ivPlanPic, R.drawable.ic_add_gray_24);
                            } else {
                                ImageLoaderFactory.getLoader().loadImage(TeamSportPublishActivity.this, ivPlanPic, url);
                            }
                        }
                    }
                });
    }

    /**
     * Gathers all values, then checks them in a fixed order; the first empty one shows its toast
     * and stops, so the user sees one message at a time. Only emptiness is checked here, with no
     * numeric or range checks.
     */
    private void publishTeamSport(boolean showProgress) {
        String banner = mDetail.getBanner();
        String title = etTitle.getText().toString();
        String planTime = etPlanTime.getText().toString();
        String lastTime = mDetail.getJointStartEndTime();
        String sportType = mDetail.getSportType();
        String maxnum = etMaxnum.getText().toString();
        String city = etCity.getText().toString();
        String address = etAddress.getText().toString();
        String totalKm = etTotalKm.getText().toString();
        String price = etPrice.getText().toString();
        String freeBack = etFreeBack.getText().toString();
        String planPic = mDetail.getActivityPlanPicture();
        String des = etDes.getText().toString();
        String attation = etAttation.getText().toString();
        if (TextUtils.isEmpty(banner)) {
            ToastMaster.show("请上传封面图");
            return;
        }
        if (TextUtils.isEmpty(title)) {
            ToastMaster.show("请输入活动名称");
            return;
        }
        // The window is rejected if either timestamp is missing, or if the display text equals
        // SportTimeUtils' error string.
        if (TextUtils.isEmpty(mDetail.getActivityStartTime())
                || TextUtils.isEmpty(mDetail.getActivityEndTime())
                || planTime.equalsIgnoreCase(SportTimeUtils.errStr())) {
            ToastMaster.show("请配置活动时间段");
            return;
        }
        if (TextUtils.isEmpty(lastTime)) {
            ToastMaster.show("请配置报名截止时间");
            return;
        }
        if (TextUtils.isEmpty(sportType)) {
            ToastMaster.show("请选择运动类型");
            return;
        }
        if (TextUtils.isEmpty(maxnum)) {
            ToastMaster.show("请填写可参与人数");
            return;
        }
        if (TextUtils.isEmpty(city)) {
            ToastMaster.show("请选择集合区域");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ToastMaster.show("请填写集合地点详细地址");
            return;
        }
        if (TextUtils.isEmpty(totalKm)) {
            ToastMaster.show("请填写活动的跑步里程");
            return;
        }
        if (TextUtils.isEmpty(price)) {
            ToastMaster.show("请填写活动价格");
            return;
        }
        if (TextUtils.isEmpty(freeBack)) {
            ToastMaster.show("请填写活动退还金额");
            return;
        }
        if (TextUtils.isEmpty(planPic)) {
            ToastMaster.show("请上传路线规划图");
            return;
        }
        if (TextUtils.isEmpty(des)) {
            ToastMaster.show("请填写活动介绍");
            return;
        }
        if (TextUtils.isEmpty(attation)) {
            ToastMaster.show("请填写注意事项");
            return;
        }
        // The flag only controls the progress dialog, whose wording follows create or update mode;
        // the shown caller always passes true.
        if (showProgress) {
            if (TextUtils.isEmpty(mDetail.getId())) {
                showProgress("正在发布...");
            } else {
                showProgress("正在更新...");
            }
        }
        // No id means a new activity is saved; otherwise the update call also carries the id and
        // the local user id.
        if (TextUtils.isEmpty(mDetail.getId())) {
            ServiceClient.getService().saveTeamSport(getAccessToken(),
                    banner,
                    title,
                    mDetail.getActivityStartTime(),
                    mDetail.getActivityEndTime(),
                    lastTime,
                    sportType,
                    maxnum,
                    city,
                    address,
                    totalKm,
                    price,
                    freeBack,
                    planPic,
                    des,
                    attation)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult<Object>>() {
                        @Override
                        public void onSuccess(ServiceResult<Object> serviceResult) {
                            hideProgress();
                            // On success, posts a home refresh with empty arguments before
                            // closing; the update branch also posts a detail refresh.
                            EventBus.getDefault().post(new RefreshSportHomeEvent("", ""));
                            finish();
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            hideProgress();
                            ToastMaster.show(msg);
                        }
                    });
        } else {
            ServiceClient.getService().updateTeamSport(getAccessToken(),
                    mDetail.getId(),
                    banner,
                    title,
                    mDetail.getActivityStartTime(),
                    mDetail.getActivityEndTime(),
                    lastTime,
                    sportType,
                    maxnum,
                    city,
                    address,
                    totalKm,
                    price,
                    freeBack,
                    planPic,
                    des,
                    attation,
                    getLocalUserId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult<Object>>() {
                        @Override
                        public void onSuccess(ServiceResult<Object> serviceResult) {
                            hideProgress();
                            EventBus.getDefault().post(new RefreshSportHomeEvent("", ""));
                            EventBus.getDefault().post(new RefreshSportDetailtEvent());
                            finish();
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            hideProgress();
                            ToastMaster.show(msg);
                        }
                    });
        }
    }

    /**
     * A click for which FastClick.isFastClick() returns true is dropped; every other click is
     * routed by view id to the back, publish, image, time or city action.
     */
    private View.OnClickListener mClick = v -> {
        if (FastClick.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_publish:
                publishTeamSport(true);
                break;
            case R.id.iv_banner:
                doSelectPicture(REQUEST_BANNER);
                break;
            case R.id.iv_plan_pic:
                doSelectPicture(REQUEST_PLAC_PIC);
                break;
            case R.id.et_plan_time:
            case R.id.ll_plan_time:
                showPlanStartTimePicerkView();
                break;
            case R.id.et_last_time:
            case R.id.ll_last_time:
                showLastTimePicerkView();
                break;
            case R.id.et_city:
            case R.id.ll_city:
                // The chooser receives the current city name and ID; onEvent is where a
                // RefreshCityEvent applies a changed city.
                ChooseCityActivity.show(TeamSportPublishActivity.this, mDetail.getCity(), mChooseCityId, true);
                break;
        }
    };

    /**
     * Layout resource that BaseActivity inflates for this screen.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_team_sport_publish;
    }

    /**
     * 选择活动开始时间
     */
    private void showPlanStartTimePicerkView() {
        // First step of the window selection: the range runs from now to the same time one month
        // later, and the default is the committed start or now, whichever is later.
        hideKeyboard();
        Calendar today = Calendar.getInstance();//系统当前时间
        Calendar endDate = Calendar.getInstance();
        // selectedDate may be the mPlanStartDate object itself, so the picker is handed that
        // instance as its default.
        Calendar selectedDate = mPlanStartDate == null ? Calendar.getInstance() : mPlanStartDate;
        if (today.getTime().after(selectedDate.getTime())) {
            selectedDate = today;
        }
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        int hour = today.get(Calendar.HOUR_OF_DAY);
        int minute = today.get(Calendar.MINUTE);
        int second = today.get(Calendar.SECOND);
        boolean showMonth = false;
        // Month index 11 rolls to index 0 of the next year, and the year column is shown because
        // the range then spans two years; otherwise index m becomes m+1 and the year column stays
        // hidden. Calendar is lenient, so a day the next month lacks rolls forward: index 0, day
        // 31 becomes index 1, day 31, which normalises into March.
        if (11 == month) { // 如果是12月，年加1，月份置为1月
            year = year + 1;
            month = 0;
            showMonth = true;
        } else { //否则月份加1
            month = month + 1;
        }
        endDate.set(year, month, day, hour, minute, second);//允许选择的最晚时间
        // Confirming stores nothing; it only opens the end picker with the chosen start, so
        // cancelling that second picker keeps the previous window.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar planStart = Calendar.getInstance();
                planStart.setTime(date);
                showPlanEndTimePicerkView(planStart);
            }
        })
                .setType(new boolean[]{showMonth, true, true, true, true, false})//显示的列
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("下一步")//确认按钮文字
                .setContentTextSize(14)//滚轮文字大小
                .setSubCalSize(14)//设置选中文字的大小
                .setTitleSize(16)//标题文字大小
                .setTitleText("活动开始时间")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(0xFF3175D6)//确定按钮文字颜色
                .setCancelColor(0xFF3175D6)//取消按钮文字颜色
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setDividerColor(0xFFD3D3D3)//分割线颜色
                .setBgColor(0xFFF5F5F5)//滚轮背景颜色
                .setDate(selectedDate)//默认选中时间
                .setRangDate(today, endDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        pvTime.show();
    }

    /**
     * 配置结束时间，Calendar对象表示
     */
    private void showPlanEndTimePicerkView(Calendar peStartDate) {
        // Second step: the end may fall between the chosen start and the same time one month
        // later, using the same December rollover and year-column rule as the start picker.
        int year = peStartDate.get(Calendar.YEAR);
        int month = peStartDate.get(Calendar.MONTH);
        int day = peStartDate.get(Calendar.DAY_OF_MONTH);
        int hour = peStartDate.get(Calendar.HOUR_OF_DAY);
        int minute = peStartDate.get(Calendar.MINUTE);
        int second = peStartDate.get(Calendar.SECOND);
        boolean showMonth = false;
        if (11 == month) { // 如果是12月，年加1，月份置为1月
            year = year + 1;
            month = 0;
            showMonth = true;
        } else { //否则月份加1
            month = month + 1;
        }
        Calendar endDate = Calendar.getInstance();
        endDate.set(year, month, day, hour, minute, second);//允许用户查看的结束时间
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Only here is the start committed, together with the end, so mPlanStartDate,
                // mDetail's times and the display text always change as one set.
                mPlanStartDate = peStartDate;
                String start = DateTimeUtils.formatDate(peStartDate.getTime(), "yyyy-MM-dd HH:mm:ss");
                String end = DateTimeUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss");
                mDetail.setActivityStartTime(start);
                mDetail.setActivityEndTime(end);
                etPlanTime.setText(SportTimeUtils.getTimeStrUseChine(start, end));
            }
        })
                .setType(new boolean[]{showMonth, true, true, true, true, false})//显示的列
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(14)//滚轮文字大小
                .setSubCalSize(14)//设置选中文字的大小
                .setTitleSize(16)//标题文字大小
                .setTitleText("活动结束时间")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(0xFF3175D6)//确定按钮文字颜色
                .setCancelColor(0xFF3175D6)//取消按钮文字颜色
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setDividerColor(0xFFD3D3D3)//分割线颜色
                .setBgColor(0xFFF5F5F5)//滚轮背景颜色
                .setDate(peStartDate)//默认选中时间
                .setRangDate(peStartDate, endDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        pvTime.show();
    }

    /**
     * 报名截止时间
     */
    private void showLastTimePicerkView() {
        // A deadline needs a committed start that is still in the future and a display text that
        // is not the error string; each failure shows a dialog instead of the picker.
        if (mPlanStartDate == null) {
            showErrorTip("请先选择活动时间段");
            return;
        }
        Calendar today = Calendar.getInstance();
        // The upper bound is the mPlanStartDate instance itself; the picker reads it without
        // changing it.
        Calendar maxDate = mPlanStartDate;
        if (today.getTime().after(mPlanStartDate.getTime())) {
            showErrorTip("活动时间段设置错误，请重新设置");
            return;
        }
        if (SportTimeUtils.errStr().equalsIgnoreCase(etPlanTime.getText().toString())) {
            showErrorTip("活动时间段设置错误，请重新设置");
            return;
        }
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A date later than the start is refused again on confirm, even though the range
                // already ends at the start.
                if (date.after(mPlanStartDate.getTime())) {
                    showErrorTip("截止时间不能晚于活动开始时间");
                    return;
                }
                // The full timestamp goes to mDetail for publishing, and the short form is only
                // for display.
                String fullTime = DateTimeUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss");
                String showTime = DateTimeUtils.formatDate(date, "MM月dd日 HH:mm");
                mDetail.setJointStartEndTime(fullTime);
                etLastTime.setText(showTime);
            }
        })
                .setType(new boolean[]{false, true, true, true, true, false})//显示的列
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(14)//滚轮文字大小
                .setSubCalSize(14)//设置选中文字的大小
                .setTitleSize(16)//标题文字大小
                .setTitleText("报名截止时间")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(0xFF3175D6)//确定按钮文字颜色
                .setCancelColor(0xFF3175D6)//取消按钮文字颜色
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setDividerColor(0xFFD3D3D3)//分割线颜色
                .setBgColor(0xFFF5F5F5)//滚轮背景颜色
                .setDate(today)//默认选中时间
                .setRangDate(today, maxDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        pvTime.show();
    }

    /**
     * Shows a modal dialog whose single "知道了" button dismisses it; the time-picker checks use it,
     * while the other errors on this screen use toasts.
     */
    private void showErrorTip(String content) {
        final TipsAlertDialog dialog = new TipsAlertDialog(this);
        dialog.setMessage(content);
        dialog.setCancelButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
