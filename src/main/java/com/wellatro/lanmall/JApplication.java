/*
 * Application class that sets up process-wide state when each process starts. Every process gets
 * screen-derived sizes. Only the main process also gets the map SDK, the chat SDK helper and the
 * image loader with two sets of display options. Other code reaches this state through static
 * members: load and loadHeader for images, getHttpRequestInstance for a shared HttpRequest, and an
 * activity stack that AppExit uses to finish every tracked activity. These helpers depend on
 * onCreate having run first.
 */
package com.wellatro.lanmall;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.wellatro.lanmall.http.HttpRequest;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class JApplication extends Application {
	/** The server's base address: the system property lanmall.server, or the production host. */
	public static final String SERVER = System.getProperty("lanmall.server", "http://203.0.113.10");
	/**
	 * Base path for image files and the single POST endpoint that DVolley.post uses, both built on
	 * SERVER.
	 */
	public static final String PHOTO_PAHT = SERVER + "/lazy_cat/images/";
	public static final String INTERFACE_URL = SERVER + "/lazy_cat/Interface.php";
	public static boolean isFirst = true;
	public static HttpRequest request;
	private static Stack<Activity> activityStack;
	private static JApplication instance;
	public static int vWidth, vHeight, fwidth, fheight;
	private static DisplayImageOptions options, optionsHeader;
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		int pid = android.os.Process.myPid();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		fwidth = wm.getDefaultDisplay().getWidth();
		fheight = wm.getDefaultDisplay().getHeight();
		// Scales a 640x960 design to cover the screen at the same 2:3 aspect ratio. For a
		// 1080x1920 screen, wRatio is 1.6875 and hRatio is 2.0, so ratio 2.0 gives vWidth 1280 and
		// vHeight 1920.
		float wRatio = (float) fwidth / 640f;
		float hRatio = (float) fheight / 960f;
		float ratio = Math.max(wRatio, hRatio);
		JApplication.vWidth = (int) Math.ceil(640f * ratio);
		JApplication.vHeight = (int) Math.ceil(960f * ratio);
		String processAppName = getAppName(pid);
		// onCreate runs in every process of the app, so SDK and loader setup only happens in the
		// process named after the package. The screen fields above are still set in every process.
		if (processAppName == null
				|| !processAppName.equalsIgnoreCase("com.wellatro.lanmall")) {
			Log.e("banana", "enter the service process!");
			return;
		}
		SDKInitializer.initialize(getApplicationContext());
		if (BuildConfig.DEBUG) {
			// 运行时设置debugger模式
			EMChat.getInstance().setDebugMode(true);
		}
		hxSDKHelper.onInit(instance);
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "imageloader/Cache");
		// Keeps decoded images in memory at no more than 640x640, loads on 3 threads, caches to
		// disk without limit, and allows a 5 s connect and 30 s read timeout per download.
		ImageLoaderConfiguration ImageLoaderconfig = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(640, 640)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)
				// 线程池内加载的数量
				.diskCache(new UnlimitedDiskCache(cacheDir))// 自定义缓存路径
				.memoryCacheSize(2048)
				.denyCacheImageMultipleSizesInMemory()
				.imageDownloader(
						new BaseImageDownloader(getApplicationContext(), 5 * 1000,
								30 * 1000)) // connectTimeout (5 s),
															// readTimeout (30
															// s)超时时间
				.build();
		// Must be initialised before any load or loadHeader call, since those use the shared
		// ImageLoader.
		ImageLoader.getInstance().init(ImageLoaderconfig);
		// Each displayer call replaces the previous one, so both option sets show images through
		// SimpleBitmapDisplayer without a fade.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100)).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(100))
				.displayer(new SimpleBitmapDisplayer()).build();
		// Same caching as options, plus a placeholder drawable shown while loading, for an empty
		// URI and on failure.
		optionsHeader = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.home_pop_icon_80_g)
				.showImageForEmptyUri(R.drawable.home_pop_icon_80_g)
				.showImageOnFail(R.drawable.home_pop_icon_80_g).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(100))
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(100))
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	public static void load(String imgUrl, ImageView imageView) {
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
	}

	public static void loadHeader(String imgUrl, ImageView imageView) {
		ImageLoader.getInstance().displayImage(imgUrl, imageView, optionsHeader);
	}

	public static void loadListener(String imgUrl, ImageView imageView,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options,
				listener);
	}

	/**
	 * Returns the name of the running process whose pid matches, or null if none matches.
	 * getApplicationInfo throws for process names that are not package names, so such processes
	 * are skipped and the method returns null for them.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				// skip processes whose application info cannot be read
			}
		}
		return processName;
	}

	public static JApplication getInstance() {
		return instance;
	}

	/**
	 * 获取当前登陆用户名
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * Created on first use with the application context; getInstance must already be set by
	 * onCreate.
	 */
	public static HttpRequest getHttpRequestInstance() {
		if (request == null) {
			request = new HttpRequest(getInstance().getApplicationContext());
		}
		return request;
	}

	/**
	 * add activity to the stack
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// The stack is created on first add. Activities are kept in the order they were added
		// until finishAllActivity clears them.
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * end all activity
	 */
	public void finishAllActivity() {
		// Finishes the tracked activities in the order they were added, then empties the stack.
		int size = activityStack.size();
		for (int i = 0; i < size; i++) {
			if (null != activityStack.get(i)) {
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * exit the application
	 */
	public void AppExit() {
		// Any exception from finishAllActivity is dropped, including the one thrown when no
		// activity was ever added and the stack is still null.
		try {
			finishAllActivity();
		} catch (Exception e) {
		}
	}
}
