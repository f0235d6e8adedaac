/*
 * Shows one store's details, fetched by the id passed to show(), and offers driving directions in
 * an external map app. show() puts the id in the Intent, initData reads it back, and initView
 * binds the views and then calls getStoreDetail, so the id is set before the request goes out. On
 * success the response is kept in mStoreInfo, which the three map launchers read; the navigation
 * text gets its click listener only at that point. Each launcher checks that its map package is
 * installed and that the built Intent resolves, and otherwise shows an install toast.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.AppManager;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.MapSelectDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class StoreIntroductionActivity extends BaseActivity
{
	/**
	 * Extra key written by show() and read back by initData; both sides must use this same
	 * constant.
	 */
	private static final String KEY_STORE_ID = "key_store_id";
	
	private String mStoreId;
	
	private ImageView ivCover;
	private ImageView ivMap;
	
	private TextView tvName;
	private TextView tvAddress;
	private TextView tvDatetime;
	private TextView tvNavigation;
	private TextView tvFacility;
	private TextView tvIntroduction;
	
	private StoreInfo mStoreInfo;
	
	/**
	 * Only the store id is passed; everything else on the screen comes from the detail request.
	 */
	public static void show( Activity activity, String storeId )
	{
		Intent intent = new Intent();
		intent.setClass(activity, StoreIntroductionActivity.class);
		intent.putExtra(KEY_STORE_ID, storeId);
		activity.startActivity(intent);
	}
	
	@Override
	protected void initData()
	{
		super.initData();
		// getStringExtra returns null when the extra is absent, so a launch that bypasses show()
		// sends a null id to the request.
		mStoreId = getIntent().getStringExtra(KEY_STORE_ID);
	}
	
	@Override
	protected void initView( Bundle savedInstanceState )
	{
		super.initView(savedInstanceState);
		
		initStatusBar(false);
		initToolbar();
		
		ivCover      = findViewById(R.id.iv_cover);
		tvName       = findViewById(R.id.tv_name);
		tvNavigation = findViewById(R.id.tv_navigation);
		tvAddress    = findViewById(R.id.tv_address);
		tvDatetime   = findViewById(R.id.tv_datetime);
		tvFacility   = findViewById(R.id.tv_facility);
		ivMap        = findViewById(R.id.iv_map);
		tvIntroduction = findViewById(R.id.tv_introduction);
		
		// Called last so every view field is bound before the asynchronous result fills them in.
		getStoreDetail();
	}
	
	private void initToolbar()
	{
		ImageView ivBack = findViewById(R.id.iv_toolbar_back);
		ivBack.setOnClickListener(mClick);
		
		setStatusBarMargin(ivBack);
	}
	
	/**
	 * Shared by the back button and the navigation text. The navigation case can only fire after a
	 * successful load, because its listener is attached in onSuccess.
	 */
	private final View.OnClickListener mClick = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			switch ( v.getId() )
			{
				case R.id.iv_toolbar_back :
					onBackPressed();
					break;
				
				case R.id.tv_navigation :
					// 路径规划
					showMapDialog();
					break;
			}
		}
	};
	
	private void showMapDialog ()
	{
		// Final so the anonymous listener below can dismiss the same dialog instance.
		final MapSelectDialog dialog = new MapSelectDialog(this);
		dialog.setClick(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				switch (v.getId())
				{
					case R.id.tv_ali_map :
						// 高德地图 amapuri://route/plan/?sid=BGVIS1&sname=&slon=&slat=&did=BGVIS2&dname=&dlon=&dlat=&dev=0&t=0 起终点名称: dname，纬度dlat，经度 dlon
						toAliMap();
						break;
					
					case R.id.tv_bd_map :
						// 百度地图 baidumap://map/direction?destination=name:广州塔|latlng:23.105761,113.324972&coord_type=gcj02&mode=driving&src=com.elbevan.app
						toBdMap();
						break;
					
					case R.id.tv_google_map :
						// 谷歌地图
						toGoogleMap();
						break;
				}
				// Any click delivered to this listener closes the dialog, whether or not its id
				// matched one of the map entries.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Reads mStoreInfo without a null check; this relies on the navigation listener being attached
	 * only after the store has loaded.
	 */
	private void toAliMap()
	{
		boolean isInstall = AppManager.checkApkExist(this, "com.autonavi.minimap");
		if ( isInstall )
		{
			String parameters = "amapuri://route/plan/?sid=BGVIS1&sname=&slon=&slat=&did=BGVIS2&dname=%s&dlon=%s&dlat=%s&dev=0&t=0";
			// The arguments go in name, longitude, latitude order to fill dname, dlon and dlat.
			// For example, lng 113.2 and lat 23.0 give dlon=113.2&dlat=23.0.
			parameters = String.format(parameters, mStoreInfo.getName(), String.valueOf(mStoreInfo.getLng()), String.valueOf(mStoreInfo.getLat()));
			
			Uri uri = Uri.parse(parameters);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setPackage("com.autonavi.minimap");
			intent.setData(uri);
			// An installed package may still have no activity for this URI. resolveActivity guards
			// startActivity against ActivityNotFoundException and falls back to the same toast as
			// the not-installed case.
			if ( intent.resolveActivity( getPackageManager() ) != null )
			{
				startActivity(intent);
			}
			else
			{
				ToastMaster.show("请安装最新版高德地图");
			}
		}
		else
		{
			ToastMaster.show("请安装最新版高德地图");
		}
	}
	
	private void toBdMap()
	{
		boolean isInstall = AppManager.checkApkExist(this, "com.baidu.BaiduMap");
		if ( isInstall )
		{
			String name = mStoreInfo.getName();
			
			String parameter = "baidumap://map/direction?destination=name:%s|latlng:%s,%s&coord_type=gcj02&mode=driving&src=com.elbevan.app";
			// Unlike the Amap URI, latlng here takes latitude first. For example, lat 23.0 and lng
			// 113.2 give latlng:23.0,113.2.
			parameter = String.format(parameter, name, String.valueOf(mStoreInfo.getLat()), String.valueOf(mStoreInfo.getLng()));
			
			Uri uri = Uri.parse(parameter);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setPackage("com.baidu.BaiduMap");
			intent.setData(uri);
			if ( intent.resolveActivity( getPackageManager() ) != null )
			{
				startActivity(intent);
			}
			else
			{
				ToastMaster.show("请安装最新版百度地图");
			}
		}
		else
		{
			ToastMaster.show("请安装最新版百度地图");
		}
	}
	
	private void toGoogleMap()
	{
		boolean isInstall = AppManager.checkApkExist(this, "com.google.android.apps.maps");
		if ( isInstall )
		{
			String parameter = "google.navigation:q=%s,%s&mode=d";
			// The navigation query is also latitude first, then longitude, giving q=23.0,113.2 for
			// the example above.
			parameter = String.format(parameter, String.valueOf(mStoreInfo.getLat()), String.valueOf(mStoreInfo.getLng()));
			
			Uri uri = Uri.parse(parameter);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setPackage("com.google.android.apps.maps");
			intent.setData(uri);
			if ( intent.resolveActivity( getPackageManager() ) != null )
			{
				startActivity(intent);
			}
			else
			{
				ToastMaster.show("请安装最新版谷歌地图");
			}
		}
		else
		{
			ToastMaster.show("请安装最新版谷歌地图");
		}
	}
	
	private void getStoreDetail()
	{
		showProgress("加载中...");
		String token = getAccessToken();
		ServiceClient.getService().getStoreDetail(token, mStoreId)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe( new MyObserver<ServiceResult<StoreInfo>>()
			{
				@Override
				public void onSuccess( ServiceResult<StoreInfo> data )
				{
					StoreInfo storeInfo = data.getResult();
					if ( storeInfo != null )
					{
						// Kept only when non-null, so the map launchers never see an empty field
						// once navigation is enabled.
						mStoreInfo = storeInfo;
						
						String cover       = mStoreInfo.getIcon();
						String storeName   = mStoreInfo.getName();
						String address     = mStoreInfo.getAddress();
						double lng = mStoreInfo.getLng();
						double lat = mStoreInfo.getLat();
						// 高德静态地图
						String mapUrl = String.format("http://restapi.amap.com/v3/staticmap?location=%s,%s&zoom=16&size=477*300&scale=1&markers=mid,0xFF4F4F,:%s,%s&key=YOUR_AMAP_KEY",
														lng, lat, lng, lat);
						String introduction= mStoreInfo.getDescription();
						String facility    = mStoreInfo.getShopDevice();
						String datetime    = mStoreInfo.getDatetimeText();
						
						ImageLoaderFactory.getLoader().loadImage(StoreIntroductionActivity.this, ivCover, cover);
						ImageLoaderFactory.getLoader().loadImage(StoreIntroductionActivity.this, ivMap, mapUrl);
						
						tvName.setText(storeName);
						tvAddress.setText(address);
						tvIntroduction.setText(introduction);
						tvFacility.setText(facility);
						tvDatetime.setText(datetime);
						
						// Enabling navigation here, after mStoreInfo is set, keeps the launchers
						// from running before data exists.
						tvNavigation.setOnClickListener(mClick);
						
						hideProgress();
					}
					else
					{
						// Routes through the overridden onError below, which shows the toast and
						// hides the progress indicator.
						onError("StoreInfo is null");
					}
				}
				
				@Override
				public void onError( String msg )
				{
					super.onError(msg);
					ToastMaster.show(msg);
					hideProgress();
				}
			});
	}
	
	
	@Override
	protected int getContentView()
	{
		return R.layout.activity_store_introduction;
	}
}
