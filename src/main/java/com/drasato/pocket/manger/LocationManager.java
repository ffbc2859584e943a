/*
 * Gets a single device location fix through the Baidu location client and passes the outcome to
 * registered observers. initUserLocation builds and starts a client whose listener stops it on the
 * first callback. On a GPS, network or offline fix, the listener builds a StuLocationInfo and
 * hands it to UserInfoManager.setStuAddress, which stores it and calls notifyLcationFinished back
 * here. Any other fix type shows a toast and calls notifyLcationFaild. notifyCityInfoChanged is
 * called from UserInfoManager when a city is selected, and all observers live on the one lazily
 * created instance.
 */
package com.drasato.pocket.manger;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.growingio.android.sdk.agent.VdsAgent;
import com.drasato.pocket.R;
import com.drasato.pocket.model.StuLocationInfo;
import com.drasato.pocket.utils.Trace;
import com.drasato.pocket.utils.UIUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class LocationManager {
	/**
	 * Observers in registration order; every notify method calls them in this order,
	 * synchronously, on the caller's thread.
	 */
	private List<LoactionStatObserver> mObservers = new LinkedList<LoactionStatObserver>();
	private static LocationManager manager;
	private LocationManager() {
	}

	/**
	 * Double-checked lazy creation: the unlocked check skips the lock once the instance exists,
	 * and the check inside the lock stops two racing threads from each creating one.
	 */
	public static LocationManager getInstance() {
		if (manager == null) {
			synchronized (LocationManager.class) {
				if (manager == null) {
					manager = new LocationManager();
				}
			}
		}
		return manager;
	}

	/**
	 * Null is rejected up front, so the notify loops never meet a null entry; adding an observer
	 * already in the list, by equals, does nothing.
	 */
	public void addObserver(LoactionStatObserver observer) {
		if (observer == null) {
			throw new NullPointerException("observer == null");
		}
		synchronized (this) {
			if (!mObservers.contains(observer)){
				mObservers.add(observer);
			}
		}
	}

	public synchronized void deleteObserver(LoactionStatObserver observer) {
		mObservers.remove(observer);
	}
	
	/**
	 * Passes no data, so observers read the new city through UserInfoManager.getSelectedCityInfo,
	 * which setSelectedCityInfo writes before calling here.
	 */
	public void notifyCityInfoChanged() {
		ListIterator<LoactionStatObserver> iterator = mObservers
				.listIterator();
		while (iterator.hasNext()) {
			LoactionStatObserver observer = iterator.next();
			observer.onCityInfoChanged();
		}
	}

	public void notifyLcationFinished() {
		ListIterator<LoactionStatObserver> iterator = mObservers
				.listIterator();
		while (iterator.hasNext()) {
			LoactionStatObserver observer = iterator.next();
			observer.onLcationFinished();
		}
	}

	public void notifyLcationFaild() {
		ListIterator<LoactionStatObserver> iterator = mObservers
				.listIterator();
		while (iterator.hasNext()) {
			LoactionStatObserver observer = iterator.next();
			observer.onLocationFaild();
		}
	}

	/**
	 * Callbacks for the three events broadcast here: a selected city change, a stored location fix
	 * and a failed fix.
	 */
	public static interface LoactionStatObserver {
		public void onCityInfoChanged();
		public void onLcationFinished();
		public void onLocationFaild();
	}



	/**
	 * Set by initUserLocation before start; the listener reads it to stop the client.
	 */
	LocationClient mLocationClient;

	/**
	 * Starts one location request; because the listener stops the client on its first callback,
	 * each new fix needs another call.
	 */
	public void initUserLocation() {
		mLocationClient = new LocationClient(UIUtils.getContext());
		MyLocationListener listener = new MyLocationListener();
		mLocationClient.registerLocationListener(listener);
		initLocation(mLocationClient);
		mLocationClient.start();
	}


	private void initLocation(LocationClient locationClient) {
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);//可选，是否需要地址信息，默认为不需要，即参数为false
		// 如果开发者需要获得当前点的地址信息，此处必须为true

		option.setOpenGps(false);
		// GPS is left off while address details are requested, and this option set replaces the
		// client's options.
		locationClient.setLocOption(option);
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Forwards the callback to the GrowingIO agent before any handling.
			VdsAgent.onReceiveLocation(this, location);
			// Stopping on the first callback makes this a one-shot request, whatever the fix type
			// turns out to be.
			mLocationClient.stop();
			// Only these three fix types count as success; every other type takes the failure
			// branch.
			int locationType = location.getLocType();
			if (locationType == BDLocation.TypeGpsLocation
					|| locationType == BDLocation.TypeNetWorkLocation
					|| locationType == BDLocation.TypeOffLineLocation) {
				// A missing address or city counts as empty text.
				String location_info = location.getAddrStr() == null ? "" : location.getAddrStr();
				String city = location.getCity() == null ? "" : location.getCity();
				// The street address is whatever follows the city name in the full address, e.g.
				// address "XProvinceXCityYRoad" with city "XCity" gives "YRoad"; an address
				// without the city name is kept whole.
				int cityIndex = location_info.indexOf(city);
				StuLocationInfo addressInfo = new StuLocationInfo();
				addressInfo.address = cityIndex < 0 ? location_info : location_info.substring(cityIndex+city.length());
				// Drops a trailing 市, so "A市" is stored as "A"; the street address above was
				// already cut using the full name.
				if (city.endsWith("市")){
					city = city.substring(0,city.length()-1);
					Trace.e("cityName-----------"+city);
				}
				addressInfo.cityName = city;
				addressInfo.longitude = String.valueOf(location.getLongitude());
				addressInfo.latitude= String.valueOf(location.getLatitude());
				// Storing the fix is what notifies observers of success, through UserInfoManager,
				// rather than a direct call here.
				UserInfoManager.getInstance().setStuAddress(addressInfo);
			} else {
				UIUtils.showToast(R.string.location_fail);
				// The toast comes first, then observers are told on the callback's thread.
				notifyLcationFaild();
			}
		}

		@Override
		public void onConnectHotSpotMessage(String message, int state) {
		}
	}


}
