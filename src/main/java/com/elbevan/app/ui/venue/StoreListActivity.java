/*
 * Lists stores for a chosen city and region, sorted by distance from the user. Startup runs as a
 * chain: initView starts a location fix. On success the coordinates go to the adapter and
 * getCityList loads the cities, picks the one holding the fix and calls setLocationInfo, which
 * calls getStoreList. On failure a fixed fallback city is loaded directly. mLocationList, cityId,
 * regionId and the static typeId hold the current selection, which the city picker and the tab
 * filter reuse for later reloads. Each request shows a progress indicator, and its success or
 * error path hides it.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.listener.MyBannerListener;
import com.elbevan.app.model.BannerInfo;
import com.elbevan.app.model.LocationInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.model.TabInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.StoreListAdapter;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.PrefUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.popupwindow.SelectLocationPopupWindow;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class StoreListActivity extends BaseActivity
{
	/**
	 * Static, so one filter value is shared by every instance and survives relaunching the screen.
	 * A filter chosen earlier still applies on the next visit, unless 全部门店 clears it.
	 */
	public static String typeId = "";
	
	/**
	 * Area code from the location fix. It stays empty when the fix fails. getCityList and
	 * setLocationInfo compare it against city and region ids.
	 */
	private String mLocationId = "";

	/**
	 * Only the first non-empty city load inserts the "全部" entries and auto-selects a city. Every
	 * later successful load opens the picker instead.
	 */
	private boolean mIsFirstLoad = true;
	
	/**
	 * These stay 0.0 until a location fix succeeds or fails. The distance sort uses them.
	 */
	private double mLongitude = 0.0f;
	private double mLatitude  = 0.0f;
	
	private TextView     tvCity;
	private TextView     tvTheme;
	private RecyclerView rvStoreList;
	private LinearLayout llEmpty;
	
	private StoreListAdapter mStoreAdapter;
	private List<StoreInfo> mStoreList;
	
	private List<LocationInfo> mLocationList;
	private List<BannerInfo> mBannerList;
	
	private SelectLocationPopupWindow mLocationPopupWindow;
	
	private LocationHelper mLocationHelper;
	
	@Override
	protected void initData()
	{
		super.initData();
		mBannerList   = new ArrayList<>();
		mLocationList = new ArrayList<>();
		mStoreList    = new ArrayList<>();
		// mStoreList is handed to the adapter and afterwards only cleared and refilled, never
		// reassigned, so notifyDataSetChanged is how the list refreshes.
		mStoreAdapter = new StoreListAdapter( this, mStoreList );
		mStoreAdapter.setListClick(mStoreClick);
		
		mLocationHelper = new LocationHelper(this).setOnLocationListener(mLocation);
	}
	
	@Override
	protected void initView( Bundle savedInstanceState )
	{
		super.initView(savedInstanceState);
		
		initStatusBar(true);
		initToolbar();
		
		tvCity       = findViewById( R.id.tv_city );
		tvTheme      = findViewById( R.id.tv_theme );
		rvStoreList = findViewById(R.id.rv_store_list);
		llEmpty     = findViewById(R.id.ll_empty);
		
		tvCity.setOnClickListener(mClick);
		tvTheme.setOnClickListener(mClick);
		
		rvStoreList.setLayoutManager(new LinearLayoutManager(this));
		rvStoreList.setAdapter(mStoreAdapter);
		// Runs before any data has loaded, so the empty view shows until the first store list
		// arrives.
		checkEmpty();
		
		getLocation();
	}
	
	@Override
	protected void onDestroy()
	{
		// Both location callbacks already stop the helper. This call covers leaving the screen
		// before either callback fires.
		mLocationHelper.stopLocation();
		super.onDestroy();
	}
	
	private void initToolbar()
	{
		ImageView ivBack  = findViewById(R.id.iv_toolbar_back);
		TextView  tvTitle = findViewById(R.id.tv_toolbar_title);
		
		ivBack.setOnClickListener(mClick);
		tvTitle.setText("场馆");
	}
	
	public static void show( Activity activity )
	{
		Intent intent = new Intent();
		intent.setClass( activity, StoreListActivity.class );
		activity.startActivity(intent);
	}
	
	private void checkEmpty()
	{
		if ( mStoreList.size() == 0 )
		{
			llEmpty.setVisibility(View.VISIBLE);
			rvStoreList.setVisibility(View.GONE);
		}
		else
		{
			llEmpty.setVisibility(View.GONE);
			rvStoreList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The last selected city and region. Both start null and are reused by mTabClick, so a filter
	 * change reloads the same place.
	 */
	String cityId;
	String regionId;
	/**
	 * position indexes the city's children. From getCityList it is 0, which after the "全部"
	 * insertion is the id "-1", so the whole city is loaded. A negative position for a city other
	 * than the located one takes mLocationId as the region.
	 */
	private void setLocationInfo( LocationInfo info, int position )
	{
		cityId = info.getId();
		String cityName = info.getName();
		List<LocationInfo> regionList = info.getChildren();
		
		tvCity.setText( cityName );
		
		if ( position < 0 && !cityId.equalsIgnoreCase(mLocationId) )
		{
			// 选中的子位置为-1，则选中的是当前定位所在地区
			regionId = mLocationId;
		}
		else
		if ( regionList != null && !regionList.isEmpty() )
		{
			// If position is past the end, or the city has no children, regionId keeps whatever
			// value it held before.
			if ( position < regionList.size() )
			{
				regionId = regionList.get(position).getId();
			}
		}
		
		getStoreList( cityId, regionId, typeId );
	}
	
	private IOnListClickListener mStoreClick = new OnListClickListener()
	{
		@Override
		public void onItemClick( int position )
		{
			// position indexes mStoreList directly, which holds the distance-sorted order the
			// adapter displays.
			String id = mStoreList.get(position).getId();
			StoreDetailActivity.show(StoreListActivity.this, id);
		}
	};
	
	/**
	 * Loads an image only when the banner item is a BannerInfo; for any other item type the
	 * ImageView is left untouched.
	 */
	private ImageLoader mImageLoader = new ImageLoader()
	{
		@Override
		public void displayImage( Context context, Object path, ImageView imageView )
		{
			if ( path instanceof BannerInfo )
			{
				BannerInfo banner = (BannerInfo) path;
				String     picUrl = banner.getPicture();
				ImageLoaderFactory.getLoader().loadImage(context, imageView, picUrl);
			}
		}
	};
	
	private MyBannerListener mBannerClick = new MyBannerListener()
	{
		@Override
		protected BannerInfo getBannerInfo( int position )
		{
			// Indexes mBannerList by the banner position, so the two must stay in the same order.
			return mBannerList.get(position);
		}
		
		@Override
		protected Activity getActivity()
		{
			return StoreListActivity.this;
		}
	};
	
	
	private void showLocationPopupWindow()
	{
		// Created once. Its callback reads mLocationList at click time, so a list refreshed later
		// is still used.
		if ( mLocationPopupWindow == null )
		{
			mLocationPopupWindow = new SelectLocationPopupWindow(this);
			mLocationPopupWindow.setLocationSelected((group, child) ->
			{
				// Ignores a group index that no longer exists in the current list.
				if (group < mLocationList.size())
				{
					LocationInfo locationInfo = mLocationList.get(group);
					setLocationInfo(locationInfo, child);
				}
			});
		}
			
		// Data is passed on every show, so the picker reflects the latest city list.
		mLocationPopupWindow.setData(mLocationList);
		// Showing a popup over a finishing or destroyed activity would fail, so it is skipped
		// then.
		if (!isFinishing() && !isDestroyed())
		{
			mLocationPopupWindow.showAtLocation(rvStoreList, Gravity.BOTTOM, 0, 0);
		}
	}
	
	private View.OnClickListener mClick = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			switch ( v.getId() )
			{
				case R.id.iv_toolbar_back :
					onBackPressed();
					break;
				case R.id.tv_city :
					// An empty list means no city load has succeeded yet. mIsFirstLoad is then
					// still true, so this fetch auto-selects a city instead of opening the picker.
					if (mLocationList.isEmpty()) {
						getCityList();
					} else {
						showLocationPopupWindow();
					}
					
					break;
				case R.id.tv_theme :
					// 功能模块开发中...
					ToastMaster.show("功能模块开发中...");
					break;
			}
		}
	};
	
	private IOnListClickListener mTabClick = new OnListClickListener()
	{
		@Override
		public void onItemClick( Object data )
		{
			if ( data instanceof TabInfo )
			{
				// 点击的是需要筛选
				TabInfo tab = (TabInfo) data;
				String  filterType = tab.getName();
				
				// 根据运动类型筛选
				typeId = "";
				
				switch ( filterType )
				{
					case "篮球"  : typeId = "20"; break;
					case "足球"  : typeId = "30"; break;
					case "羽毛球" : typeId = "40"; break;
					case "台球"  : typeId = "50"; break;
					case "游泳"  : typeId = "60"; break;
					case "网球"  : typeId = "70"; break;
					case "乒乓球" : typeId = "80"; break;
					case "棒球"  : typeId = "90"; break;
					case "健身"  : typeId = "10"; break;
					case "保龄球" : typeId = "100"; break;
					case "溜冰"  : typeId = "110"; break;
					case "其他"  : typeId = ""; break;
					
					// Unlisted names show the in-development toast but still fall through to the
					// reload with an empty filter.
					default :
						ToastMaster.show("功能模块开发中...");
						break;
				}
				
				// typeId is static, so this filter is still in force the next time the screen
				// opens.
				getStoreList( cityId, regionId, typeId );
			}
		}
	};
	
	private void getLocation()
	{
		showProgress("定位中...");
		mLocationHelper.startLocation();
	}
	
	private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener()
	{
		@Override
		public void onSuccess(AMapLocation aMapLocation)
		{
			// Stopped on the first fix, so the listener fires at most once per start.
			mLocationHelper.stopLocation();
			
			String code = aMapLocation.getAdCode();
			String city = aMapLocation.getCity();
			double longitude = aMapLocation.getLongitude();
			double latitude = aMapLocation.getLatitude();
			
			// The fix is also persisted through PrefUtils, beyond this screen's fields.
			PrefUtils.setLongitude(longitude);
			PrefUtils.setLatitude(latitude);
			
			mLongitude = longitude;
			mLatitude = latitude;
			mLocationId = code;
			
			tvCity.setText(city);
			
			// The adapter gets the same coordinates that getStoreList uses for sorting.
			mStoreAdapter.setCoordinate( mLongitude, mLatitude );
			
			// 加载城市信息
			getCityList();
		}

		@Override
		public void onError()
		{
			mLocationHelper.stopLocation();
			tvCity.setText("佛山市");
			// On failure a fixed fallback city is used, with the same ids as the not-found branch
			// in getCityList. mLongitude and mLatitude take the fallback coordinates.
			mLongitude = 113.24927;
			mLatitude = 23.033766;
			mStoreAdapter.setCoordinate(mLongitude, mLatitude);
			getStoreList( "440600", "440605", typeId );
		}
	};
	
	private void getCityList()
	{
		showProgress("加载中...");
		ServiceClient.getService().getCityList( "440000","1" )
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new MyObserver<ServiceResult<List<LocationInfo>>>()
			{
				@Override
				public void onSuccess( ServiceResult<List<LocationInfo>> data )
				{
					List<LocationInfo> cityList = data.getResult();
					
					LocationInfo location = null;
					
					// Cleared before the null check, so an empty response leaves the list empty
					// and the next city tap fetches again.
					mLocationList.clear();
					
					if ( cityList != null && !cityList.isEmpty() )
					{
						mLocationList.addAll( cityList );
						
						if (mIsFirstLoad)
						{
							mIsFirstLoad = false;
							
							for ( LocationInfo city : cityList )
							{
								List<LocationInfo> regionList = city.getChildren();
								if ( regionList != null )
								{
									// 子目录插入 -1，“全部”
									LocationInfo allRegion = new LocationInfo();
									allRegion.setId("-1");
									allRegion.setName("全部");
									
									// Placed at index 0, so setLocationInfo(location, 0) selects
									// the whole city. Its id "-1" becomes an empty area in
									// getStoreList.
									regionList.add(0, allRegion);
									city.setChildren(regionList);
									
									for (LocationInfo region : regionList)
									{
										if (region.getId().equalsIgnoreCase(mLocationId) )
										{
											location = city;
											// This break leaves only the region loop. The outer
											// loop keeps going, so when several cities match, the
											// last one wins.
											break;
										}
									}
								}
								
								// The city itself is also matched, for when the area code equals a
								// city id rather than a region id.
								if ( city.getId().equalsIgnoreCase(mLocationId) )
								{
									location = city;
								}
							}
							
							if ( location != null )
							{
								setLocationInfo( location, 0 );
							}
							else
							{
								tvCity.setText("佛山市");
								// 未找到城市信息,使用默认城市显示
								getStoreList("440600","440605",typeId);
							}
						}
						else
						{
							// 显示城市选择弹窗
							showLocationPopupWindow();
						}
					}
					else
					{
						// onError shows the message and hides progress; hideProgress below then
						// runs a second time.
						onError("暂无城市数据");
					}
					hideProgress();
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
	
	private void getStoreList( String cityId, String areaId, String tags )
	{
		showProgress("加载中...");
		
		// "-1" is the "全部" sentinel and is sent as an empty area id.
		if ( areaId.equalsIgnoreCase("-1") )
			areaId = "";
		
		ServiceClient.getService().getStoreList2( cityId, areaId, tags )
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new MyObserver<ServiceResult<List<StoreInfo>>>()
		{
			@Override
			public void onSuccess( ServiceResult<List<StoreInfo>> data )
			{
				List<StoreInfo> storeList = data.getResult();
				
				mStoreList.clear();
				
				if ( storeList != null && !storeList.isEmpty())
				{
					mStoreList.addAll(storeList);
					
					// Insertion sort by ascending distance from mLongitude/mLatitude. For example,
					// distances 5,2,8,1 become 2,5,8,1, then stay unchanged at i=2, then 1 moves
					// past 8, 5 and 2 to give 1,2,5,8. The strict comparison keeps stores at equal
					// distance in the order the server sent them.
					for ( int i = 1 ; i < mStoreList.size() ; ++i )
					{
						StoreInfo storeInfo = mStoreList.get(i);
						for ( int j = i - 1 ; j >= 0 ; --j )
						{
							if ( mStoreList.get(j).getAreaDistance( mLongitude, mLatitude )
								> storeInfo.getAreaDistance( mLongitude, mLatitude ) )
							{
								//向后移动
								mStoreList.set( j + 1, mStoreList.get(j) );
								//插入在前面
								mStoreList.set( j, storeInfo );
							}
						}
					}
					
				}
				
				mStoreAdapter.notifyDataSetChanged();
				checkEmpty();
				// An empty result takes the error path, so the user sees the no-store toast while
				// checkEmpty has already shown the empty view.
				if ( mStoreList.isEmpty() )
				{
					onError("当前地区暂无门店");
				}
				else
				{
					hideProgress();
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
		return R.layout.activity_store_list;
	}
}
