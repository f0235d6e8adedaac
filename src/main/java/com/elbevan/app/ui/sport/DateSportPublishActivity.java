/*
 * A form screen that creates a new sport date or edits one passed in through the intent. One
 * DateSportDetailInfo, mDetail, is the shared state: the pickers, popups, choose views, the day
 * grid and the city event all write into it, and configDetail and refreshDayAdapter read it back
 * into the views. On start the form is filled, then the age ranges and after them the distance
 * ranges are loaded from the server for the filter popups. A cover image is either taken
 * compressed from the picture selector or compressed with Luban, then uploaded as multipart, and
 * the returned URL becomes the banner. Publishing checks the fields in a fixed order, copies the
 * text inputs into mDetail, serializes it with Gson, and calls save when there is no id or update
 * when there is one.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.google.gson.GsonBuilder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshCityEvent;
import com.elbevan.app.event.RefreshSportDetailtEvent;
import com.elbevan.app.event.RefreshSportHomeEvent;
import com.elbevan.app.model.DateSportDetailInfo;
import com.elbevan.app.model.DateSportInfo;
import com.elbevan.app.model.DatetimeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportAgeLimitInfo;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.model.UploadInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.SportdayListAdapter;
import com.elbevan.app.utils.DataCleanManager;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.FileUtils;
import com.elbevan.app.utils.GlideEngine;
import com.elbevan.app.utils.ImageUtils;
import com.elbevan.app.utils.MoneyValueFilter;
import com.elbevan.app.utils.NumberFormatUtil;
import com.elbevan.app.utils.SDCardUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerGridItemDecoration;
import com.elbevan.app.widget.SexTypeChooseView;
import com.elbevan.app.widget.SportTypeChooseView;
import com.elbevan.app.widget.dialog.TipsAlertDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.popupwindow.LoopSelectPopupWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 发布约运动
 */
public class DateSportPublishActivity extends BaseActivity {
    /**
     * Intent extra key: show() stores the parcelable detail under it and initData reads it back
     * with getParcelableExtra.
     */
    private static final String KEY_SPORT_DETAIL = "KEY_SPORT_DETAIL";
    /**
     * onActivityResult compresses an image only when the result has this request code and
     * RESULT_OK.
     */
    private static final int REQUEST_BANNER=100;

    private ConstraintLayout mRootView;
    private LinearLayout llStartDate;
    private EditText etStartDate;
    private LinearLayout llTime;
    private EditText etTime;
    private ImageView ivBanner;
    private SportTypeChooseView mStvSport;
    private LinearLayout llCity;
    private EditText etCity;
    private EditText etAddress;
    private TextView tvTipPrice;
    private EditText etPrice;
    private EditText etDes;
    private EditText etAttation;
    private SexTypeChooseView mStcvSex;
    private LinearLayout llAge;
    private EditText etAge;
    private LinearLayout llKm;
    private EditText etKm;
    private ImageView ivFilter;
    private TextView tvPublish;
    private RecyclerView rvDayList;
    private View viewAge;
    private View viewKm;
    private View viewFliter;

    /**
     * mDayList holds the days drawn in the grid and mDayIndexs holds the positions in it that are
     * selected. The adapter gets these same two list objects, so refreshDayAdapter clears and
     * refills them in place rather than assigning new lists.
     */
    private SportdayListAdapter mDateListAdapter;
    private List<DatetimeInfo> mDayList;
    private List<Integer> mDayIndexs;
    /**
     * Each popup is built the first time it opens, using the limit list loaded at that moment.
     * Later opens reuse the same window and its labels.
     */
    private LoopSelectPopupWindow mAgeLimitPopupWindow;
    private List<SportAgeLimitInfo> mAgeLimitInfos;
    private LoopSelectPopupWindow mKmLimitPopupWindow;
    private List<SportAgeLimitInfo> mKmLimitInfos;

    /**
     * Set to "-1" in initData, so any real id from a city event counts as a change. It is also
     * passed to ChooseCityActivity as the current selection.
     */
    private String mChooseCityId;//选择城市后更新

    /**
     * Null after initData when the screen was opened for a new entry. configDetail replaces null
     * with a fresh object, so the click handlers and callbacks can dereference it without checks.
     */
    private DateSportDetailInfo mDetail;
    /**
     * Image waiting to be uploaded. Compression or doUpload sets it, and both outcomes of the
     * upload clear it.
     */
    private File mUploadFile;//上传的文件
    /**
     * External cache directory that Luban writes into. onDestroy deletes its contents.
     */
    private String mTempPath;

    /**
     * One listener serves every clickable view. It returns early when FastClick.isFastClick()
     * reports a rapid repeat, so a double tap does not run the same action twice.
     */
    private View.OnClickListener mClick = (view) -> {
        if (FastClick.isFastClick()) return;

        switch (view.getId()) {
            case R.id.iv_toolbar_back://返回
                onBackPressed();
                break;
            case R.id.iv_banner://上传封面
                doSelectPicture();
                break;
            case R.id.ll_city://城市
            case R.id.et_city:
                // Current city name and chosen id go to the city screen. The answer does not come
                // back as an activity result but as a RefreshCityEvent handled in onEvent.
                ChooseCityActivity.show(this, mDetail.getCity(), mChooseCityId, true);
                break;

            case R.id.ll_start_date:
            case R.id.et_start_date:
                //选择日期
                showStartDatePicerkView();
                break;
            case R.id.ll_age://年龄
            case R.id.et_age:
                showAgeLimitPopupWindow();
                break;

            case R.id.ll_km://距离
            case R.id.et_km:
                showKmLimitPopupWindow();
                break;

            case R.id.iv_filter://是否过滤
                // The flag is flipped in mDetail first and the rows are redrawn from it, so the
                // model and the visible filter section stay in step.
                mDetail.setFilter(!mDetail.isFilter());
                setFilter(mDetail.isFilter());
                break;
            case R.id.ll_time:
            case R.id.et_time://时间
                showStartTimePicerkView();
                break;

            case R.id.tv_publish://发布
                checkPublishDateSport();
                break;
        }

    };

    /**
     * Pass null to create a new entry, or an existing detail to edit it. The title, button label
     * and publish branch all depend on which one is passed.
     */
    public static void show(Activity context, DateSportDetailInfo detail) {
        Intent intent = new Intent();
        intent.setClass(context, DateSportPublishActivity.class);
        intent.putExtra(KEY_SPORT_DETAIL, detail);
        context.startActivity(intent);
    }


    /**
     * Runs on the main thread, so it can set view text directly. Nothing happens when the id is
     * empty or equals the current one, ignoring case. For example, a first pick with id "12"
     * differs from the initial "-1", so both etCity and mDetail's city are updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCityEvent event) {
        String cityName = event.getCityName();
        String cityID = event.getCityID();
        if (!TextUtils.isEmpty(cityID) && !cityID.equalsIgnoreCase(mChooseCityId)) {
            //更换了城市
            mChooseCityId = cityID;
            etCity.setText(cityName);
            mDetail.setCity(cityName);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_date_sport_publish;
    }

    @Override
    protected void initData() {
        super.initData();
        // Sentinel start value, so that the first real city id is always treated as new.
        mChooseCityId = "-1";
        // Empty rather than null, so the size checks in the popup methods work before the server
        // answers.
        mAgeLimitInfos = new ArrayList<>();
        mKmLimitInfos = new ArrayList<>();

        // Null when no detail was put in the intent; configDetail handles that case.
        mDetail = getIntent().getParcelableExtra(KEY_SPORT_DETAIL);
        // The directory is created up front so Luban has somewhere to write the compressed file.
        mTempPath=SDCardUtils.getExternalCacheDir(this);
        FileUtils.createdirectory(mTempPath);

        // Registered here and unregistered in onDestroy, so that RefreshCityEvent reaches onEvent.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops the bus from delivering city events to this finished activity. After
        // that, the temporary image files are deleted.
        EventBus.getDefault().unregister(this);
        //清空缓存
        File file=new File(mTempPath);
        if(file.exists()){
            DataCleanManager.deleteAllFiles(file);
        }
    }

    @Override
    protected void initView(Bundle state) {
        super.initView(state);
        mRootView = findViewById(R.id.rootView);
        ivBanner = findViewById(R.id.iv_banner);

        llStartDate = findViewById(R.id.ll_start_date);
        etStartDate = findViewById(R.id.et_start_date);
        rvDayList = findViewById(R.id.rv_day_list);
        llTime = findViewById(R.id.ll_time);
        etTime = findViewById(R.id.et_time);
        mStvSport = findViewById(R.id.stv_sport);
        llCity = findViewById(R.id.ll_city);
        etCity = findViewById(R.id.et_city);
        etAddress = findViewById(R.id.et_address);
        tvTipPrice = findViewById(R.id.tv_tip_price);
        etPrice = findViewById(R.id.et_price);
        etDes = findViewById(R.id.et_des);
        etAttation = findViewById(R.id.et_attation);
        mStcvSex = findViewById(R.id.stcv_sex);
        llAge = findViewById(R.id.ll_age);
        etAge = findViewById(R.id.et_age);
        llKm = findViewById(R.id.ll_km);
        etKm = findViewById(R.id.et_km);
        ivFilter = findViewById(R.id.iv_filter);
        viewFliter = findViewById(R.id.view_fliter);
        viewAge = findViewById(R.id.view_age);
        viewKm = findViewById(R.id.view_km);
        tvPublish = findViewById(R.id.tv_publish);

        // Price input goes through MoneyValueFilter. checkPublishDateSport later parses this text
        // with Float.valueOf.
        etPrice.setFilters(new InputFilter[]{new MoneyValueFilter()});

        ivBanner.setOnClickListener(mClick);
        llCity.setOnClickListener(mClick);
        etCity.setOnClickListener(mClick);

        llStartDate.setOnClickListener(mClick);
        etStartDate.setOnClickListener(mClick);

        ivFilter.setOnClickListener(mClick);

        llKm.setOnClickListener(mClick);
        etKm.setOnClickListener(mClick);

        etAge.setOnClickListener(mClick);
        llAge.setOnClickListener(mClick);

        llTime.setOnClickListener(mClick);
        etTime.setOnClickListener(mClick);
        tvPublish.setOnClickListener(mClick);

        // Order matters here. initToolbar tests mDetail before configDetail may replace null, so
        // its test still tells create from edit. initDayRecyleView must run before configDetail
        // because refreshDayAdapter fills its lists and notifies its adapter.
        initStatusBar(true);
        initToolbar();
        initDayRecyleView();

        // By this point mDetail is non-null, which getAgeLimit needs, since it returns early on
        // null.
        configDetail();
        //初始化年龄限制
        getAgeLimit(true);
    }

    /**
     * 初始化头部
     */
    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        // A null detail means create mode, which gets the publish title and button label.
        // Otherwise the edit title and save label are shown.
        if (mDetail == null) {
            tvTitle.setText("发布约运动");
            tvPublish.setText("发布");
        } else {
            tvTitle.setText("编辑约运动");
            tvPublish.setText("保存");
        }
    }

    /**
     * 可约日期列表
     */
    private void initDayRecyleView() {
        mDayList = new ArrayList<>();
        mDayIndexs = new ArrayList<>();

        mDateListAdapter = new SportdayListAdapter(this, mDayList, mDayIndexs);
        // The adapter reports the chosen days as date strings, and they replace the repeat list in
        // mDetail directly.
        mDateListAdapter.setmListener(new SportdayListAdapter.Listener() {
            @Override
            public void chooseDates(List<String> dates) {
                //更新
                mDetail.setRepeatDay(dates);
            }
        });
        // Seven cells per row. Nested scrolling is off and focus is disabled so the grid scrolls
        // with the rest of the page.
        rvDayList.setLayoutManager(new GridLayoutManager(this, 7));
        rvDayList.setNestedScrollingEnabled(false);
        rvDayList.setHasFixedSize(true);
        rvDayList.setFocusable(false);

        rvDayList.addItemDecoration(new DividerGridItemDecoration().size(5, 0));
        rvDayList.setAdapter(mDateListAdapter);
    }

    /**
     * 初始化详情
     */
    private void configDetail() {
        // New entry: the start date is today's date from getEnDate, the repeat list holds only
        // that date, and filtering is off.
        if (mDetail == null) {
            mDetail = new DateSportDetailInfo();

            String curDate = DateTimeUtils.getEnDate();
            mDetail.setStartDate(curDate);
            mDetail.setRepeatDay(Arrays.asList(curDate));
            mDetail.setFilter(false);
        } else {
            //配置内容
            ImageLoaderFactory.getLoader().loadImage(this, ivBanner, mDetail.getBanner());
            // Edit mode fills the views from the stored values. Time, age and distance use the
            // same "min ~ max" text the pickers and popups write, so an edit shows what a fresh
            // selection would show.
            etTime.setText(mDetail.getStartTime() + " ~ " + mDetail.getEndTime());
            etCity.setText(mDetail.getCity());
            etAddress.setText(mDetail.getStartAddress());
            // The stored float price is shown through NumberFormatUtil.zeroFormat with 0 as its
            // second argument.
            etPrice.setText(NumberFormatUtil.zeroFormat(String.valueOf(mDetail.getPrice()), 0));
            etDes.setText(mDetail.getDescription());
            etAttation.setText(mDetail.getAttentionDescription());

            etAge.setText(mDetail.getFilterMinAge() + " ~ " + mDetail.getFilterMaxAge() + "岁");
            etKm.setText(mDetail.getFilterMinKm() + " ~ " + mDetail.getFilterMaxKm() + "公里");
        }

        // Html.fromHtml turns the entity into its currency character inside the deposit label.
        tvTipPrice.setText("预约定金（" + Html.fromHtml("&yen") + "）");
        // Each sport type choice is stored in mDetail. When the name lookup returns a non-empty
        // name, the description hint is tailored to that sport.
        mStvSport.setmListener(sportType -> {
            mDetail.setSportType(sportType);
            String name = SportTypeBean.getSportTypeName(sportType);
            if (!TextUtils.isEmpty(name)) {
                etDes.setHint("请介绍一下您能提供的" + name + "服务");
            }
        });

        // Preselects the stored sport type and sex filter in the choose views.
        mStvSport.defaultSportType(mDetail.getSportType());
        mStcvSex.setmListener(sex -> mDetail.setFilterSex(sex));
        mStcvSex.defaultSportType(mDetail.getFilterSex());

        //根据开始日期获取日期表
        refreshDayAdapter();

        // Shows or hides the filter rows to match the stored flag.
        setFilter(mDetail.isFilter());
    }

    /**
     * 更新日期表
     */
    private void refreshDayAdapter() {
        // Parses the stored start date and builds the day list from it with DatetimeInfo.create.
        // Every position whose getEnDate appears in the repeat list is marked as selected. For
        // example, if the repeat dates sit at positions 0 and 3 of the new list, mDayIndexs
        // becomes [0, 3]. Repeat dates outside the generated range get no index.
        Date startDate = DateTimeUtils.StringToDateIgnoreTime(mDetail.getStartDate());
        List<String> repeatlist = mDetail.getRepeatDay();
        List<DatetimeInfo> dayList = DatetimeInfo.create(DateTimeUtils.getEnLongDateTime(startDate));
        // Both lists are refilled before the single notify, so the adapter never sees days and
        // selections out of sync.
        mDayList.clear();
        mDayList.addAll(dayList);
        mDayIndexs.clear();
        int index = 0;
        for (DatetimeInfo temp : dayList) {
            if (repeatlist.contains(temp.getEnDate())) {
                mDayIndexs.add(index);
            }
            index++;
        }
        mDateListAdapter.notifyDataSetChanged();
        // The start date field shows the date without the year, via getCnNotYearDate.
        etStartDate.setText(DateTimeUtils.getCnNotYearDate(startDate));
    }


    /**
     * 设置过滤
     */
    private void setFilter(boolean isFliter) {
        // The sex chooser, the age and distance rows and their three dividers are shown or hidden
        // together. The switch icon reflects the same flag.
        if (isFliter) {
            llAge.setVisibility(View.VISIBLE);
            llKm.setVisibility(View.VISIBLE);
            mStcvSex.setVisibility(View.VISIBLE);
            viewFliter.setVisibility(View.VISIBLE);
            viewAge.setVisibility(View.VISIBLE);
            viewKm.setVisibility(View.VISIBLE);
        } else {
            llAge.setVisibility(View.GONE);
            llKm.setVisibility(View.GONE);
            mStcvSex.setVisibility(View.GONE);
            viewFliter.setVisibility(View.GONE);
            viewAge.setVisibility(View.GONE);
            viewKm.setVisibility(View.GONE);
        }

        ivFilter.setImageResource(isFliter ? R.drawable.btn_open : R.drawable.btn_close);
    }


    /**
     * 选择图片
     */
    private void doSelectPicture() {
        // Opens the gallery for a single image with compression on. The first result's compress
        // path is uploaded directly, without going through the Luban step.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                    .isSingleDirectReturn(true)
                    .selectionMode(PictureConfig.SINGLE)
                    .isCompress(true)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {

                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // 结果回调
                            if(result!=null && result.size()>0){
                               // getCompressPath is used because isCompress(true) was requested.
                               // Only the first item is read, since selection is limited to one.
                               File uploadFile=new File(result.get(0).getCompressPath());
                               doUpload(uploadFile);
                            }
                        }

                        @Override
                        public void onCancel() {
                            // 取消
                        }
                    });
    }

    /**
     * 选择图片后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK is handled. A missing intent or Uri ends in the
        // failure toast, while a cancelled result shows nothing.
        if(Activity.RESULT_OK==resultCode && REQUEST_BANNER==requestCode){
            if(data!=null){
                Uri mUri=data.getData();
                if(mUri!=null){
                    // Resolves the content Uri to a file path, which Luban then compresses.
                    String path= ImageUtils.getContentImage(this,mUri);
                    doCompressPicture(path);
                    return;
                }
            }
            ToastMaster.show("图片获取失败");
        }
    }


    /**
     * 压缩单张图片
     */
    private void doCompressPicture(String path) {
        // Luban writes into mTempPath. ignoreBy(100) leaves files under 100 KB uncompressed, and
        // either way onSuccess receives a file to upload.
        Luban.with(this)
                .load(path)
                .setTargetDir(mTempPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("正在处理图片...");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file is previewed locally first. doUpload(null) then
                        // uploads the mUploadFile set on the line above.
                        mUploadFile = file;
                        ImageLoaderFactory.getLoader().loadImage(DateSportPublishActivity.this, ivBanner, mUploadFile);
                        hideProgress();
                        //开始上传
                        doUpload(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the file means a later doUpload(null) cannot pick up a stale
                        // image.
                        mUploadFile = null;
                        ToastMaster.show("图片处理失败");
                        hideProgress();
                    }
                }).launch();
    }

    /**
     * 上传压缩后的图片
     */
    private void doUpload(File file) {
        // A non-null argument replaces mUploadFile. With null, the file already stored is used, so
        // a caller passing null must have set mUploadFile or getName will throw.
        showProgress("正在上传图片...");
        if(file!=null){
            mUploadFile=file;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String name=mUploadFile.getName();
        try {
            // The file name is URL-encoded for the multipart header. UTF-8 is a charset every Java
            // runtime must support, so the raw name is kept only if encoding somehow fails.
            name = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sends the image as a form part named "file", with the encoded file name and the
        // multipart/form-data media type.
        builder.addFormDataPart("file", name, RequestBody.create(MediaType.parse("multipart/form-data"), mUploadFile));
        String accessToken=getAccessToken();
        ServiceClient.getService().doUpload(accessToken, builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> data) {
                        // Clears the pending file, then shows the server URL in place of the local
                        // preview.
                        mUploadFile=null;
                        hideProgress();
                        UploadInfo uploadInfo=data.getResult();
                        if(uploadInfo!=null){
                            String url=uploadInfo.getUrl();
                            mDetail.setBanner(url);
                            ImageLoaderFactory.getLoader().loadImage(DateSportPublishActivity.this,ivBanner,url);
                        }else{
                            // A missing result is sent through onError, so the same toast and
                            // preview restore run as for a failed request.
                            onError("UploadInfo is null");
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        mUploadFile=null;
                        ToastMaster.show(errorMsg);
                        hideProgress();
                        // The local preview from compression may show an image that was never
                        // uploaded. The view goes back to the previous banner URL, or to the add
                        // placeholder when there is none.
                        String banner=mDetail.getBanner();
                        if(TextUtils.isEmpty(banner)){
                            ImageLoaderFactory.getLoader().loadImage(DateSportPublishActivity.this, ivBanner, Integer.valueOf(R.drawable.ic_add_gray_24));
                        }else{
                            ImageLoaderFactory.getLoader().loadImage(DateSportPublishActivity.this, ivBanner, banner);
                        }
                    }
                });
    }


    /**
     * 获取年龄限制
     */
    private void getAgeLimit(boolean isShowProgress) {
        // Starts a chain: success stores the age list and calls getKmLimit(false). That way one
        // progress dialog covers both requests and is hidden in getKmLimit's callbacks. An error
        // here hides it and skips the distance request.
        hideKeyboard();

        if (mDetail == null) return;

        if (isShowProgress) showProgress("加载中...");
        ServiceClient.getService().getAgeLimit(getAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SportAgeLimitInfo>>>() {

                    @Override
                    public void onSuccess(ServiceResult<List<SportAgeLimitInfo>> data) {
                        mAgeLimitInfos = data.getResult();
                        getKmLimit(false);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        hideProgress();
                        ToastMaster.show(errorMsg);
                    }
                });
    }

    /**
     * 获取距离限制
     */
    private void getKmLimit(boolean isShowProgress) {
        hideKeyboard();

        if (mDetail == null) return;

        if (isShowProgress) showProgress("加载中...");
        ServiceClient.getService().getKmLimit(getAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SportAgeLimitInfo>>>() {

                    @Override
                    public void onSuccess(ServiceResult<List<SportAgeLimitInfo>> data) {
                        // Closes the progress dialog opened by getAgeLimit.
                        hideProgress();
                        mKmLimitInfos = data.getResult();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        hideProgress();
                        ToastMaster.show(errorMsg);
                    }
                });
    }


    /**
     * 显示年龄限制列表
     */
    private void showAgeLimitPopupWindow() {
        hideKeyboard();

        // Before the server answers, or after a failed request, the list is empty, and only a
        // toast is shown.
        if (mAgeLimitInfos.size() == 0) {
            ToastMaster.show("没有数据");
            return;
        }

        if (mAgeLimitPopupWindow == null) {
            mAgeLimitPopupWindow = new LoopSelectPopupWindow(this);
            List<String> tips = new ArrayList<>();
            for (SportAgeLimitInfo temp : mAgeLimitInfos) {
                // Label built from each range: for example, min 18 and max 30 gives "18 ~ 30岁",
                // the same form configDetail uses.
                tips.add(temp.getMinValue() + " ~ " + temp.getMaxValue() + "岁");
            }
            mAgeLimitPopupWindow.setData(tips);
            // Labels were built in list order, so the selected index maps straight back to the
            // matching range object.
            mAgeLimitPopupWindow.setItemSelected((index, item) -> {
                etAge.setText(item);
                SportAgeLimitInfo selected = mAgeLimitInfos.get(index);
                mDetail.setFilterMinAge(selected.getMinValue());
                mDetail.setFilterMaxAge(selected.getMaxValue());
            });
        }

        // Showing a popup on an activity that is finishing or destroyed can throw a bad window
        // token error, so the popup is only shown while the activity is alive.
        if (!isFinishing() && !isDestroyed()) {
            mAgeLimitPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * 显示距离限制列表
     */
    private void showKmLimitPopupWindow() {
        hideKeyboard();

        // Same flow as the age popup, over the distance ranges, with "公里" as the unit.
        if (mKmLimitInfos.size() == 0) {
            ToastMaster.show("没有数据");
            return;
        }

        if (mKmLimitPopupWindow == null) {
            mKmLimitPopupWindow = new LoopSelectPopupWindow(this);
            List<String> tips = new ArrayList<>();
            for (SportAgeLimitInfo temp : mKmLimitInfos) {
                tips.add(temp.getMinValue() + " ~ " + temp.getMaxValue() + "公里");
            }
            mKmLimitPopupWindow.setData(tips);
            // The index maps back into mKmLimitInfos, and the chosen range's min and max become
            // the distance filter.
            mKmLimitPopupWindow.setItemSelected((index, item) -> {
                etKm.setText(item);
                SportAgeLimitInfo selected = mKmLimitInfos.get(index);
                mDetail.setFilterMinKm(selected.getMinValue());
                mDetail.setFilterMaxKm(selected.getMaxValue());
            });
        }

        if (!isFinishing() && !isDestroyed()) {
            mKmLimitPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 开始日期弹框
     */
    private void showStartDatePicerkView() {
        hideKeyboard();

        // The selection defaults to now and is replaced by the stored start date when there is
        // one. Below, it is set back to now when that date is earlier, because the picker range
        // starts at the current time.
        String startDate=mDetail.getStartDate();

        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate0 = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        if(!TextUtils.isEmpty(startDate)){
            selectedDate.setTime(DateTimeUtils.StringToDateIgnoreTime(startDate));
        }
        //开始日期
        if(startDate0.getTime().after(selectedDate.getTime())){
            //如果开始日期早于当前日期
            selectedDate=startDate0;
        }

        //设置终止日期为，开始日期加一个月
        int year=startDate0.get(Calendar.YEAR);
        // The range ends one month after now, on the same day and at the same time. For December
        // (month 11), it rolls to January of the next year, e.g. 15 Dec gives 15 Jan. Calendar is
        // lenient, so a day missing in the next month rolls forward: 31 Jan sets February 31,
        // which becomes early March.
        int month=startDate0.get(Calendar.MONTH);
        int day=startDate0.get(Calendar.DATE);
        int hh=startDate0.get(Calendar.HOUR_OF_DAY);
        int mm=startDate0.get(Calendar.MINUTE);
        int ss=startDate0.get(Calendar.SECOND);

        // The year wheel is shown only when the range crosses into the next year. Otherwise only
        // month and day are pickable.
        boolean addYear=false;
        int nextMonth;
        if(month==11){
            //12月
            addYear=true;
            nextMonth=0;
            year+=1;
        }else{
            nextMonth=month+1;
        }
        // Upper bound handed to setRangDate together with startDate0.
        endDate.set(year,nextMonth,day,hh,mm,ss);
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, (Date date, View v) -> {//选中事件回调
            // A new start date resets the repeat days to just that date, and the grid is rebuilt
            // around it.
            String dates=DateTimeUtils.getEnDate(date);
            //重置为只有一天
            mDetail.setStartDate(dates);
            mDetail.setRepeatDay(Arrays.asList(dates));
            refreshDayAdapter();
        })
                .setType(new boolean[]{addYear, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(14)//滚轮文字大小
                .setSubCalSize(14)//按钮文字大小
                .setTitleSize(16)//标题文字大小
                .setTitleText("开始日期")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(0xFF3175D6)//确定按钮文字颜色
                .setCancelColor(0xFF3175D6)//取消按钮文字颜色
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setDividerColor(0xFFD3D3D3)
                .setBgColor(0xFFF5F5F5)
                .setDate(selectedDate)//默认选中日期
                .setRangDate(startDate0, endDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        // The picker is built anew on each open, so it always starts from the current mDetail
        // values.
        pvTime.show();
    }


    /**
     * 开始时间弹框
     */
    private void showStartTimePicerkView() {
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, (Date date, View v) -> {//选中事件回调
            // The start time is formatted with getEnShortTime and passed on to the end picker.
            // Nothing is stored until the end time passes the check there.
            String dates=DateTimeUtils.getEnShortTime(date);
            //选择结束时间
            showEndTimePicerkView(dates);
        })
                .setType(new boolean[]{false, false, false, true, true, false})
                .setCancelText("取消")//取消按钮文字
                .setDividerType(WheelView.DividerType.WRAP)
                .setSubmitText("下一步")//确认按钮文字
                .setContentTextSize(14)//滚轮文字大小
                .setSubCalSize(14)//按钮文字大小
                .setTitleSize(16)//标题文字大小
                .setTitleText("开始时间")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(0xFF3175D6)//确定按钮文字颜色
                .setCancelColor(0xFF3175D6)//取消按钮文字颜色
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setDividerColor(0xFFD3D3D3)
                .setBgColor(0xFFF5F5F5)
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        // Only the hour and minute wheels are shown, and they scroll cyclically.
        pvTime.show();
    }


    /**
     * 结束时间弹框
     */
    private void showEndTimePicerkView(String startTime) {
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, (Date date, View v) -> {//选中事件回调
            // Uses the same formatter as the start time, so the two strings can be compared
            // directly.
            String endTime=DateTimeUtils.getEnShortTime(date);
            // The comparison is on strings. For zero-padded "HH:mm" text it matches clock order:
            // "18:00" against a start of "09:30" gives a value below 0 and is accepted, while an
            // earlier end is rejected. Equal times pass.
            if(startTime.compareTo(endTime)>0){
                showErrorTip("结束时间不能大于开始时间");
            }else{
                // Only on success are both the text field and the two mDetail times updated
                // together.
                etTime.setText(startTime+" ~ "+endTime);
                mDetail.setStartTime(startTime);
                mDetail.setEndTime(endTime);
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false})
                .setCancelText("取消")//取消按钮文字
                .setDividerType(WheelView.DividerType.WRAP)
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(14)//滚轮文字大小
                .setSubCalSize(14)//按钮文字大小
                .setTitleSize(16)//标题文字大小
                .setTitleText("结束时间")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(0xFF3175D6)//确定按钮文字颜色
                .setCancelColor(0xFF3175D6)//取消按钮文字颜色
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setDividerColor(0xFFD3D3D3)
                .setBgColor(0xFFF5F5F5)
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        pvTime.show();
    }


    /**
     * 显示错误提示
     */
    private void showErrorTip(String msg) {
        // Simple dialog whose single button only closes it.
        TipsAlertDialog dialog = new TipsAlertDialog(this);
        dialog.setMessage(msg);
        dialog.setCancelButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 检查信息发布约运动
     */
    public void checkPublishDateSport() {
        // Banner, dates, times and sport type come from mDetail, where pickers and callbacks
        // stored them. City, address, price and texts are read from the edit fields.
        String banner=mDetail.getBanner();
        String startDate=mDetail.getStartDate();
        List<String> repeatDate=mDetail.getRepeatDay();
        String startTime=mDetail.getStartTime();
        String endTime=mDetail.getEndTime();
        String sportType=mDetail.getSportType();
        String city=etCity.getText().toString();
        String address=etAddress.getText().toString();
        String price=etPrice.getText().toString();
        String desc=etDes.getText().toString();
        String attention=etAttation.getText().toString();

        boolean isFliter=mDetail.isFilter();

        mDetail.getFilterMinAge();
        mDetail.getFilterMaxAge();
        mDetail.getFilterMinKm();
        mDetail.getFilterMaxKm();
        // Checks run in a fixed order and stop at the first failure with a toast, so the user sees
        // one missing field at a time.
        if(TextUtils.isEmpty(banner)){
            ToastMaster.show("请上传封面图");
            return;
        }
        if(TextUtils.isEmpty(startDate)){
            ToastMaster.show("请选择开始日期");
            return;
        }
        if(repeatDate.size()<=0){
            ToastMaster.show("请选择可约日期");
            return;

        }

        if(TextUtils.isEmpty(startTime)||TextUtils.isEmpty(endTime)){
            ToastMaster.show("请选择可约段");
            return;
        }
        if(TextUtils.isEmpty(startTime)||TextUtils.isEmpty(endTime)){
            ToastMaster.show("请选择可约段");
            return;
        }

        if(TextUtils.isEmpty(sportType)){
            ToastMaster.show("请选择运动类型");
            return;
        }
        if(TextUtils.isEmpty(city)){
            ToastMaster.show("请选择集合区域");
            return;
        }
        if(TextUtils.isEmpty(address)){
            ToastMaster.show("请填写集合地点详细地址");
            return;
        }
        if(TextUtils.isEmpty(price)){
            ToastMaster.show("请填写预约定金");
            return;
        }

        if(TextUtils.isEmpty(desc)){
            ToastMaster.show("请填写活动介绍");
            return;
        }
        if(TextUtils.isEmpty(attention)){
            ToastMaster.show("请填写注意事项");
            return;
        }

        // With filtering off, every filter field is set to an empty string, so stored ranges or
        // sex are not sent.
        if(!isFliter){
            //清空过滤条件
            mDetail.setFilterSex("");
            mDetail.setFilterMinAge("");
            mDetail.setFilterMaxAge("");
            mDetail.setFilterMinKm("");
            mDetail.setFilterMaxKm("");
        }

        //已经做了必填校验，在此无需校验
        mDetail.setCity(city);
        mDetail.setStartAddress(address);
        // The price string has passed MoneyValueFilter and the empty check before it is parsed to
        // a float.
        mDetail.setPrice(Float.valueOf(price));
        mDetail.setDescription(desc);
        mDetail.setAttentionDescription(attention);

        // No id means a new entry to save; otherwise the existing one is updated.
        if(TextUtils.isEmpty(mDetail.getId())){
            //发布运动
            mDetail.setOriginatorUser(null);
            String json=toJson(mDetail);
            publishDateSport(json);
        }else{
            //更新活动
            mDetail.setOriginatorUser(null);
            String json=toJson(mDetail);
            updateDateSport(json);
        }
    }

    /**
     * 序列化
     */
    public String toJson(DateSportInfo info){
        // A null argument gives an empty string. Otherwise Gson serializes the object with default
        // settings.
        String json="";
        if(info!=null){
            GsonBuilder gson=new GsonBuilder();
            json = gson.create().toJson(info);
        }
        return json;
    }

    /**
     * 发布运动
     */
    public void publishDateSport(String json) {
        // On success a home refresh event is posted and the screen closes. On failure the error is
        // shown and the form stays open for another try.
        showProgress("正在提交...");
        ServiceClient.getService().saveDateSport(getAccessToken(), json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<Object>>() {

                    @Override
                    public void onSuccess(ServiceResult<Object> data) {
                        hideProgress();
                        //刷新首页
                        EventBus.getDefault().post(new RefreshSportHomeEvent("",""));
                        finish();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        hideProgress();
                        ToastMaster.show(errorMsg);
                    }
                });
    }


    /**
     * 更新运动
     */
    public void updateDateSport(String json) {
        // Same request shape as publishing, sent to the update endpoint.
        showProgress("正在更新...");
        ServiceClient.getService().updateDateSport(getAccessToken(), json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<Object>>() {

                    @Override
                    public void onSuccess(ServiceResult<Object> data) {
                        // Posts a detail refresh for the screen showing this entry and a home
                        // refresh, then closes this screen.
                        hideProgress();

                        //刷新详情
                        EventBus.getDefault().post(new RefreshSportDetailtEvent());
                        //刷新首页
                        EventBus.getDefault().post(new RefreshSportHomeEvent("",""));
                        finish();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        hideProgress();
                        ToastMaster.show(errorMsg);
                    }
                });
    }


}
