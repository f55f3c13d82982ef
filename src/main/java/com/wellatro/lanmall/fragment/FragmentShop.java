/*
 * Shows a two-column, pageable product grid that can be filtered by city and by sort order, with
 * two drop-down popups that change those filters. A pick in either popup, or a new located city
 * passed to setCity, updates cityStr or ordStr and starts a pull-down refresh. onPullDownToRefresh
 * and onPullUpToRefresh move the adapter's page and call loadData, which posts the filters and the
 * activity's coordinates and passes the reply to the adapter. initView must run before setCity or
 * either popup, because they use its injected views and the grid. The city list is fetched from
 * the server on every open, while the sort list is fixed.
 */
package com.wellatro.lanmall.fragment;

import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.activity.MainActivity;
import com.wellatro.lanmall.activity.ProductDetailsActivity;
import com.wellatro.lanmall.activity.SearchActivity;
import com.wellatro.lanmall.adapter.AdapterCityShop;
import com.wellatro.lanmall.adapter.AdapterProduct;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshGridView;
import com.wellatro.lanmall.result.ProductResult;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentShop extends FragmentBase implements PullToRefreshBase.OnRefreshListener<GridView> {
    @ViewInject(R.id.pulltorefresh_product)
    private PullToRefreshGridView pullToRefreshGridView;
    private GridView gridView;
    private AdapterProduct adapterProduct;

    private MainActivity act;

    @ViewInject(R.id.linearlayout_page_shop_category)
    private LinearLayout city;
    @ViewInject(R.id.linearlayout_page_shop_synthesize)
    private LinearLayout synthesize;
    @ViewInject(R.id.shop_city_tv)
    private TextView shop_city_tv;
    @ViewInject(R.id.shop_sort_tv)
    private TextView shop_sort_tv;
    /**
     * Rebuilt by whichever popup opened last; the open popup's click listener reads the picked
     * label back from it by position.
     */
    private ArrayList<String> options;
    private ListView cityList;
    private ListView sortList;
    /**
     * Position picked in the city popup, or -1 while none has been picked; any other value makes
     * setCity ignore located cities. showCityPop also sets it before any click when cityStr
     * matches a listed city.
     */
    private int cityIndex = -1;
    /**
     * Sort position, kept across openings so the list reopens with the last choice marked; it
     * starts at 0, the first option, which matches the initial empty ordStr.
     */
    private int sortPo;
    private AdapterCityShop adapter;
    /**
     * City sent to the server; empty means no city filter, both when location gave none and after
     * the all-cities entry is picked.
     */
    private String cityStr;
    /**
     * Sort code sent as ord; showSortPop keeps it in step with sortPo.
     */
    private String ordStr = "";//综合排序 1-距离最近 2-销量优先 3-好评优先

    @Override
    public void initView() {
        setContentView(R.layout.f_shop);
        // Views are injected from the inflated layout here, before any annotated field is used
        // below.
        ViewUtils.inject(this, contentView);
        act=(MainActivity)getActivity();
        // An empty location city leaves the layout's default label, and the request then goes out
        // with an empty city.
        cityStr=act.getCity();
        if (!cityStr.equals("")) shop_city_tv.setText(cityStr);
        pullToRefreshGridView.setPullLoadEnabled(true);
        pullToRefreshGridView.setOnRefreshListener(this);
        pullToRefreshGridView.setPullRefreshEnabled(true);
        // The settings below apply to the inner GridView, not to the pull-to-refresh wrapper.
        gridView = pullToRefreshGridView.getRefreshableView();
        gridView.setBackgroundResource(android.R.color.transparent);
        gridView.setCacheColorHint(android.R.color.transparent);
        gridView.setPadding(Utils.dip2px(getActivity(), 5), 0, Utils.dip2px(getActivity(), 5), 0);
        adapterProduct = new AdapterProduct(act);
        gridView.setSelector(android.R.color.transparent);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setAdapter(adapterProduct);
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(20);
        // The adapter is given the full screen width to size its cells from.
        adapterProduct.setItemWidth(getScreenWidth());
        // Starts the first load through this fragment's refresh listener, which was registered
        // above.
        pullToRefreshGridView.doPullRefreshing(true, 0);
        city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCityPop();
			}
		});
        synthesize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSortPop();
			}

		});

    // TYPE_NULL turns off text entry, so tapping the title opens SearchActivity instead of
    // bringing up a keyboard.
    act.TitleView().getAutotextview_title().setInputType(InputType.TYPE_NULL);
    act.TitleView().getAutotextview_title().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
          startActivity(SearchActivity.class);
      }
    });
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped product's id is passed, under the key "id".
                startActivity(ProductDetailsActivity.class, new JBundle()
                        .putString("id", adapterProduct.getItem(position).id).get());
            }
        });
}

    /**
     * Builds a fresh drop-down of four sort labels with sortPo marked. A pick maps positions 0 to
     * 3 to ord "", "1", "2" and "3" and then reloads; for example, the third row (position 2) sets
     * ordStr to "2" and shows its label in the bar.
     */
    protected void showSortPop() {
    	    	View cityPop=LayoutInflater.from(act).inflate(R.layout.pop_shop_listview,null);
    	    	sortList = (ListView)cityPop.findViewById(R.id.pop_shop_lv);
    	    	
    	    	options = new ArrayList<String>();
    	    	options.add("综合筛选");
    	    	options.add("离我最近");
    	    	options.add("销量优先");
    	    	options.add("好评优先");
    	    	
    	    	adapter = new AdapterCityShop(act, options);
    	    	sortList.setAdapter(adapter);
    	    	adapter.setPo(sortPo);
    	    	adapter.notifyDataSetChanged();
    	    	// Full width, content height and focusable; it is anchored under the city bar, the
    	    	// same place the city popup drops from.
    	    	final PopupWindow popupWindow = new PopupWindow(cityPop,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
    	    	// Setting a background together with outside-touchable lets a tap outside close
    	    	// the popup.
    	    	popupWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
    	    	popupWindow.setOutsideTouchable(true);
    	    	popupWindow.showAsDropDown(city);
    	    	sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    	// Both the adapter mark and sortPo are updated, so the open list and the
                    	// next opening agree.
                    	adapter.setPo(position); 
                    	sortPo=position;
                    	if(position==0) {
                    		ordStr="";
                    	}else if(position==1) {
                    		ordStr="1";
                    	}else if(position==2) {
                    		ordStr="2";
                    	}else if(position==3) {
                    		ordStr="3";
                    	}
                    	shop_sort_tv.setText(options.get(position));
                    	adapter.notifyDataSetChanged();
                    	popupWindow.dismiss();
                    	// Reloads with the new ordStr through onPullDownToRefresh, which calls the
                    	// adapter's pullDown before loading.
                    	pullToRefreshGridView.doPullRefreshing(true, 0);
                    }
                });
		}

	/**
	 * The phone's city, once located: shown and loaded unless a city was picked in the popup.
	 */
	public void setCity(String c) {
		// A repeated call with the current city does nothing, so the same list is not reloaded.
		if (cityIndex != -1 || c.equals(cityStr)) return;
		cityStr = c;
		shop_city_tv.setText(c);
		pullToRefreshGridView.doPullRefreshing(true, 0);
	}

	/**
	 * Fetches the city list on every call and builds the popup inside the reply, so nothing
	 * appears on a failed request or a non-zero s. Row 0 is the all-cities entry and the server's
	 * cities follow in array order, so server entry i sits at position i+1.
	 */
	protected void showCityPop() {
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("api", "all_city");
    	DVolley.post(act, map, new Response.Listener<String>() {
    	    @Override
    	    public void onResponse(String response) {
    	        try {
            		JSONObject jsonObject=new JSONObject(response);
            		if(jsonObject.getInt("s")==0){
            			View cityPop=LayoutInflater.from(act).inflate(R.layout.pop_shop_listview,null);
            	    	cityList=(ListView)cityPop.findViewById(R.id.pop_shop_lv);
            	    	JSONArray jsonArray=jsonObject.getJSONArray("data");
            	    	options = new ArrayList<String>();
            	    	
            	    	options.add("全部城市");
            	    	for(int i=0;i<jsonArray.length();i++){
            	    		String city=jsonArray.getJSONObject(i).getString("city");
            	    		options.add(city);
            	    	}
            	    	// The last match wins. With no match, cityIndex keeps its earlier value;
            	    	// for example, after all cities was picked it stays 0, because the empty
            	    	// cityStr matches no row.
            	    	for(int j=0;j<options.size();j++) {
	            			if(cityStr.equals(options.get(j))) {
	            				cityIndex=j;
	            			}
            			}
                    	adapter = new AdapterCityShop(act, options);
                    	cityList.setAdapter(adapter);
                    	adapter.setPo(cityIndex);
                    	adapter.notifyDataSetChanged();
                    	final PopupWindow popupWindow = new PopupWindow(cityPop,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
                    	popupWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                    	popupWindow.setOutsideTouchable(true);
                    	// Here city is the LinearLayout field again; the String of that name
                    	// existed only inside the loop.
                    	popupWindow.showAsDropDown(city);
                    	cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            	adapter.setPo(position); 
                            	cityIndex=position;
                            	cityStr=options.get(position);
                            	shop_city_tv.setText(cityStr);
                            	// The label keeps the all-cities text while cityStr becomes empty,
                            	// and loadData sends that as no city filter.
                            	if(cityStr.equals("全部城市")){
                            		cityStr="";
                            	}
                            	adapter.notifyDataSetChanged();
                            	popupWindow.dismiss();
                            	pullToRefreshGridView.doPullRefreshing(true, 0);
                            }
                        });
                    	
            		}
    	          
    	       } catch (JSONException e) {
    	            // Malformed JSON is only logged, and no popup is shown.
    	            e.printStackTrace();
    	       }
    	    }
    	}, new Response.ErrorListener() {
    	    @Override 
    	    public void onErrorResponse(VolleyError error) { 
   	    }
    	});
	}

	/**
	 * Requests the adapter's current page with the active city and sort order, plus the activity's
	 * position. The refresh indicators are closed on every reply and on a network error; a non-zero
	 * s also undoes a page advance, as a network error does.
	 */
	private void loadData() {
        Map<String, String> map = new HashMap<String, String>();
        // The page values come from the adapter, which onPullDownToRefresh and onPullUpToRefresh
        // move before they call this method.
        map.put("pageIndex", adapterProduct.getPageIndex());
        map.put("displayNumber", adapterProduct.getDisplayNumber());
        map.put("api", "filtrate_commodity");
        map.put("city",cityStr);
        map.put("ord", ordStr);//综合排序 1-距离最近 2-销量优先 3-好评优先
        map.put("longitude", ""+act.getLongitude());
        map.put("latitude", ""+act.getLatitude());
        DVolley.post(getActivity(), map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ProductResult result = act.request.formatResult(response, ProductResult.class);
                if (result.getS() == 0) {
                    adapterProduct.setObjs(result.data);
                    adapterProduct.setTotal(result.total);
                } else {
                    adapterProduct.pullUpFail();
                }
                // Both indicators are closed because either pull direction may have started this
                // request.
                pullToRefreshGridView.onPullUpRefreshComplete();
                pullToRefreshGridView.onPullDownRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                adapterProduct.pullUpFail();
                pullToRefreshGridView.onPullUpRefreshComplete();
                pullToRefreshGridView.onPullDownRefreshComplete();
            }
        });
    }
    /**
     * Sends the same request with the same reply handling as loadData, but city and ord come from
     * the arguments instead of cityStr and ordStr, which stay untouched.
     */
    private void  loadDataD(String city,String ord) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageIndex", adapterProduct.getPageIndex());
        map.put("displayNumber", adapterProduct.getDisplayNumber());
        map.put("api", "filtrate_commodity");
        map.put("city",city);
        map.put("ord", ord);//综合排序 1-距离最近 2-销量优先 3-好评优先

        map.put("longitude", ""+act.getLongitude());
        map.put("latitude", ""+act.getLatitude());
        DVolley.post(getActivity(), map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ProductResult result = act.request.formatResult(response, ProductResult.class);
                if (result.getS() == 0) {
                    adapterProduct.setObjs(result.data);
                    adapterProduct.setTotal(result.total);
                } else {
                    adapterProduct.pullUpFail();
                }
                pullToRefreshGridView.onPullUpRefreshComplete();
                pullToRefreshGridView.onPullDownRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                adapterProduct.pullUpFail();
                pullToRefreshGridView.onPullUpRefreshComplete();
                pullToRefreshGridView.onPullDownRefreshComplete();
            }
        });
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // pullDown runs first, so the page values that loadData reads reflect the refresh.
        adapterProduct.pullDown();
        loadData();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // When pullUp returns false there is no further page and no request runs, so the pull-up
        // indicator is closed here instead.
        if (adapterProduct.pullUp()) {
            loadData();
        } else {
            showToast("已经是最后一页了");
            pullToRefreshGridView.onPullUpRefreshComplete();
        }
    }
    
}
