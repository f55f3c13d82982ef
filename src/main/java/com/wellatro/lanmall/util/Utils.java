package com.wellatro.lanmall.util;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {
	/**
	 * The cart: product ids joined with "|", kept in this preferences file under this key.
	 */
	private static final String SHOP_CAR_FILE = "shopcar";
	private static final String SHOP_CAR_KEY = "ids";

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Unix seconds as text, e.g. "1432031750", shown as "2015-05-19 18:35". Text that is not a
	 * number is returned as it is.
	 */
	public static String getDate(String unixSeconds) {
		try {
			long millis = Long.parseLong(unixSeconds.trim()) * 1000L;
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
		} catch (RuntimeException e) {
			return unixSeconds == null ? "" : unixSeconds;
		}
	}

	/** a + b in yuan, to the cent as the server counts: "119.69999999999999" + "15.5" gives "135.2". */
	public static String add(String a, String b) {
		return new BigDecimal(a.trim()).add(new BigDecimal(b.trim())).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	public static String subtract(String a, String b) {
		return new BigDecimal(a.trim()).subtract(new BigDecimal(b.trim())).toPlainString();
	}

	/**
	 * A coupon's end date "yyyy-MM-dd" as the last millisecond of that day, so that the callers'
	 * "not expired" check (end >= now) keeps the coupon valid during its whole last day. An
	 * unreadable date gives 0, i.e. expired.
	 */
	public static long dateToMillisond(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date.trim()));
			c.add(Calendar.DAY_OF_MONTH, 1);
			return c.getTimeInMillis() - 1;
		} catch (ParseException | RuntimeException e) {
			return 0;
		}
	}

	public static long getMillisond() {
		return System.currentTimeMillis();
	}

	/**
	 * Keeps the first and last quarter (at most 4 characters each) of an ID or bank number and
	 * masks the rest with '*'.
	 */
	public static String midStar(String s) {
		if (s == null) {
			return "";
		}
		int keep = Math.min(4, s.length() / 4);
		StringBuilder sb = new StringBuilder(s.substring(0, keep));
		for (int i = keep; i < s.length() - keep; i++) {
			sb.append('*');
		}
		return sb.append(s.substring(s.length() - keep)).toString();
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExtPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getPackagePath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * The cart's product ids joined with "|", e.g. "35|33|32"; "" when the cart is empty.
	 */
	public static String getShopCar(Context context) {
		return (String) MyDataUtils.getData(context, SHOP_CAR_FILE, SHOP_CAR_KEY, String.class);
	}

	/**
	 * Adds a product id to the end of the cart unless it is already there.
	 */
	public static void addToShopCar(Context context, String id) {
		List<String> ids = shopCarIds(context);
		if (!ids.contains(id)) {
			ids.add(id);
			saveShopCar(context, ids);
		}
	}

	/**
	 * Removes the ids given as "a|b" from the cart.
	 */
	public static void removeFromShopCar(Context context, String ids) {
		List<String> car = shopCarIds(context);
		car.removeAll(Arrays.asList(ids.split("\\|")));
		saveShopCar(context, car);
	}

	private static List<String> shopCarIds(Context context) {
		List<String> ids = new ArrayList<String>();
		for (String id : getShopCar(context).split("\\|")) {
			if (!id.equals("")) {
				ids.add(id);
			}
		}
		return ids;
	}

	private static void saveShopCar(Context context, List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) {
				sb.append("|");
			}
			sb.append(id);
		}
		Map<String, Object> m = new HashMap<String, Object>();
		m.put(SHOP_CAR_KEY, sb.toString());
		MyDataUtils.putData(context, SHOP_CAR_FILE, m);
	}

	/**
	 * Gives a ListView inside a ScrollView the height of all its rows, so it shows them all.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Copies in to out until in ends; the caller closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
