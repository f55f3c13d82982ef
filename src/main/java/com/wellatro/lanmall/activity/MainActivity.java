/*
 * Hosts the shop, dynamic and mine fragments under a bottom bar; showTab swaps between them and
 * reshapes the shared title bar for each tab. It also tracks the device location. Once a location
 * permission is held, startLocation seeds from a cached fix and subscribes to updates, and every
 * fix goes through setLocation. setLocation stores the coordinates in static fields and
 * reverse-geocodes them on a background thread, handing the city to the shop fragment on the UI
 * thread. Updates are unsubscribed in onDestroy.
 */
package com.wellatro.lanmall.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.fragment.FragmentDynamic;
import com.wellatro.lanmall.fragment.FragmentMine;
import com.wellatro.lanmall.fragment.FragmentShop;

import java.util.List;
import java.util.Locale;

/**
 * 主页：商城、动态、我的三个底部标签，并提供定位（经纬度、城市、地址）
 */
public class MainActivity extends ActivityBase {

	/**
	 * These are static so other screens can read the last fix without a reference to this
	 * activity; both stay 0.0 until a first location arrives.
	 */
	public static double latitude, longitude;
	/**
	 * Written by the geocoding thread and read from the UI thread, hence volatile; each stays ""
	 * until a lookup fills it.
	 */
	private volatile String city = "", addrStr = "";
	private LocationManager locationManager;
	private Geocoder geocoder;
	private Fragment[] fragments = new Fragment[3];
	private ImageView[] imgs = new ImageView[3];
	private TextView[] tvs = new TextView[3];
	/**
	 * Unselected and selected icons, indexed like fragments: 0 shop, 1 dynamic, 2 mine.
	 */
	private static final int[] ICONS = { R.drawable.home_shop, R.drawable.home_dynamic, R.drawable.home_mine };
	private static final int[] ICONS_S = { R.drawable.home_shop_s, R.drawable.home_dynamic_s, R.drawable.home_mine_s };
	/**
	 * Starts at -1 so the first showTab(0) is not skipped as a repeat.
	 */
	private int index = -1;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@OnClick({ R.id.iv_menu_0, R.id.iv_menu_1, R.id.iv_menu_2 })
	public void menu(View v) {
		// Any id other than menu 0 or menu 1 selects tab 2.
		showTab(v.getId() == R.id.iv_menu_0 ? 0 : v.getId() == R.id.iv_menu_1 ? 1 : 2);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		JApplication.getInstance().addActivity(this);
		setFinish(true);
		int[] img = { R.id.iv_menu_0_img, R.id.iv_menu_1_img, R.id.iv_menu_2_img };
		int[] tv = { R.id.iv_menu_0_tv, R.id.iv_menu_1_tv, R.id.iv_menu_2_tv };
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < 3; i++) {
			imgs[i] = (ImageView) findViewById(img[i]);
			tvs[i] = (TextView) findViewById(tv[i]);
			// 重建时复用已恢复的fragment
			fragments[i] = fm.findFragmentByTag("tab" + i);
			if (fragments[i] == null) {
				fragments[i] = i == 0 ? new FragmentShop() : i == 1 ? new FragmentDynamic() : new FragmentMine();
				// The tags "tab0" to "tab2" are what findFragmentByTag looks up after recreation,
				// so they must match.
				ft.add(R.id.show_layout, fragments[i], "tab" + i);
			}
		}
		// This is committed before showTab(0), whose own transaction then hides tabs 1 and 2. All
		// three fragments stay attached and are only shown or hidden.
		ft.commit();
		showTab(0);

		// Either permission is enough to start. Otherwise both are requested under code 1, and any
		// grant starts location in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			startLocation();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
		}
	}

	/**
	 * 切换标签：显示对应fragment，并把标题栏设成该标签需要的样子
	 */
	private void showTab(int i) {
		// Tapping the current tab does nothing, leaving fragments and title bar as they are.
		if (i == index) return;
		index = i;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int j = 0; j < 3; j++) {
			if (j == i) ft.show(fragments[j]);
			else ft.hide(fragments[j]);
			imgs[j].setImageResource(j == i ? ICONS_S[j] : ICONS[j]);
			tvs[j].setTextColor(getResources().getColor(j == i ? R.color.colorff3f77 : R.color.color545454));
		}
		ft.commit();
		// 搜索框只在商城，单选组和右边按钮只在动态
		TitleView().isSearch(i == 0).isDynamicTab(i == 1).setTitle(i == 2 ? "我的" : "");
		// On the dynamic tab the right button follows the radio group: the first option checked
		// shows the camera button, any other shows the add-date button.
		if (i == 1) {
			RadioGroup rg = TitleView().getRg();
			if (rg.getCheckedRadioButtonId() == rg.getChildAt(0).getId()) TitleView().isCamera(true);
			else TitleView().isAddDate(true);
		} else {
			// The other tabs hide whichever right button the dynamic tab showed.
			TitleView().getImagebutton_title_right_layout().setVisibility(View.GONE);
		}
	}

	private void startLocation() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		geocoder = new Geocoder(this, Locale.getDefault());
		try {
			List<String> enabled = locationManager.getProviders(true);
			String provider = null;
			// Network is tried before GPS. provider keeps the first enabled one for updates, while
			// the loop stops at the first provider that has a cached fix. Example: both are
			// enabled, network has no cached fix and GPS has one; GPS seeds the location, and
			// updates still come from network.
			for (String p : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (!enabled.contains(p)) continue;
				if (provider == null) provider = p;
				Location last = locationManager.getLastKnownLocation(p);
				if (last != null) {
					setLocation(last);
					break;
				}
			}
			// Updates arrive at most every 60 s and after 100 m of movement. Nothing is requested
			// when neither provider is enabled.
			if (provider != null) locationManager.requestLocationUpdates(provider, 60000, 100, locationListener);
		} catch (SecurityException e) {
			// 只授予了粗略定位时，GPS可能不可用
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any single grant, fine or coarse, starts location, and the request code is not checked.
		for (int r : grantResults) {
			if (r == PackageManager.PERMISSION_GRANTED) {
				startLocation();
				return;
			}
		}
	}

	/**
	 * 记下经纬度，在后台线程用Geocoder查城市和地址
	 */
	private void setLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// Copied into locals for the worker thread, because a later fix overwrites the statics.
		final double la = latitude, lo = longitude;
		new Thread() {
			@Override
			public void run() {
				try {
					// Geocoder lookups block, so each fix gets its own thread.
					List<Address> list = geocoder.getFromLocation(la, lo, 1);
					if (list != null && !list.isEmpty()) {
						Address a = list.get(0);
						// A null locality keeps the previous city. The shop fragment is updated
						// through runOnUiThread because views must not be touched from this
						// thread.
						if (a.getLocality() != null) {
							city = a.getLocality();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((FragmentShop) fragments[0]).setCity(city);
								}
							});
						}
						// addrStr is set apart from the city and is not pushed to any view;
						// callers read it through getAddrStr.
						if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) addrStr = a.getAddressLine(0);
					}
				} catch (Exception e) {
					// Any lookup failure is only logged; city and addrStr keep their previous
					// values.
					e.printStackTrace();
				}
			}
		}.start();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationManager stays null when location never started, for example when no permission
		// was granted.
		if (locationManager != null) locationManager.removeUpdates(locationListener);
	}
}
