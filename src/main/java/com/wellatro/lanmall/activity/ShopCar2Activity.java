/*
 * Builds a shopping cart screen from the product ids stored by Utils.getShopCar: loaddata posts
 * them to the shop_cart API, groups the returned products by shop id, and addData and addGoods
 * inflate one row per shop with one nested row per product. Two parallel structures are kept in
 * step by index: shop_good_list holds the product checkboxes and the static shop_good_product
 * holds the ShopProduct objects, so group i item j is the same product in both. Every checkbox and
 * count change writes isChecked or count into shop_good_product and then calls allPrice, which
 * totals the checked items. Deleting rebuilds both structures and the views from the stored cart.
 */
package com.wellatro.lanmall.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.DVolley;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.result.ShopAllProduct;
import com.wellatro.lanmall.result.ShopProduct;
import com.wellatro.lanmall.result.ShopProductResult;
import com.wellatro.lanmall.util.MyToast;
import com.wellatro.lanmall.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCar2Activity extends ActivityBase {

	@ViewInject(R.id.shop_car_all_box)
	private CheckBox allBox;
	@ViewInject(R.id.shop_car_price)
	private TextView shop_car_price;
	@ViewInject(R.id.shop_car_buy)
	private TextView shop_car_buy;

	LayoutInflater inflater1;
	@ViewInject(R.id.shop_car2_lin)
	private LinearLayout lin;

	/**
	 * goodsBox is replaced with a fresh list for each shop in addGoods and then appended to
	 * shop_good_list; allShopBox holds one shop checkbox per group, in the same order as
	 * shop_good_list.
	 */
	private List<CheckBox> goodsBox,allShopBox;
	/**
	 * Each entry is a one-key map from a product id to its product, appended in display order and
	 * reset on deletion.
	 */
	private List<Map<String, ShopProduct>> selectPro;
	/**
	 * After a load this first holds the sum of all returned prices, then allPrice replaces it with
	 * the sum over checked items; setPrice and the select-all handler read it.
	 */
	private double finalPrice = 0;
	private ProgressDialog dialog;
	
	List<List<CheckBox>> shop_good_list;
	/**
	 * Outer index is the shop group and inner index the product within it, matching
	 * shop_good_list; being public static, any class can reach it, and it is replaced with a new
	 * list on each initView and each deletion.
	 */
	public static List<List<ShopProduct>> shop_good_product;

	/**
	 * Ticks select-all only when the price parses to exactly finalPrice, so a partial total clears
	 * it; a non-numeric string makes Double.parseDouble throw.
	 */
	public void setPrice(String price) {
		this.price = price;
		shop_car_price.setText(this.price);
		if (finalPrice != Double.parseDouble(price)) {
			allBox.setChecked(false);
		}else{
			allBox.setChecked(true);
		}
	}

	private String price = "0";

	@Override
	public void initView() {
		setContentView(R.layout.activity_shop_car2);
		ViewUtils.inject(this);
		// The progress dialog stays up until loaddata's response or error arrives, or is dismissed
		// at once when the stored cart is empty.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载");
		dialog.show();

		TitleView().setTitle("购物车").isBack(true).setRight("删除");
		TitleView().getImagebutton_title_right_layout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the ids of checked products with "|"; flag marks the first one so no
				// leading separator is written, e.g. checked ids 7 and 9 give "7|9".
				String ids = "";
				boolean flag = true;
				for (int i = 0; i < shop_good_product.size(); i++) {
					for (int j = 0; j < shop_good_product.get(i).size(); j++) {
						if(shop_good_product.get(i).get(j).isChecked){
							String id = shop_good_product.get(i).get(j).id;
							if(flag){
								ids = id;
							}else{
								ids = ids+"|"+id;
							}
							flag = false;
						}
					}
				}
				
				LogUtils.d("删除的ids="+ids);
				// With nothing checked ids stays empty and no confirmation is shown.
				if(!"".equals(ids)){
					toShowdialog(ids);
				}
			}

		});
		
		
		inflater1 = LayoutInflater.from(this);
		// These collections start empty and are filled by addData and addGoods in load order, so
		// they must exist before loaddata's response arrives.
		selectPro = new ArrayList<Map<String, ShopProduct>>();
		allShopBox = new ArrayList<CheckBox>();
		shop_good_list = new ArrayList<List<CheckBox>>();
		shop_good_product = new ArrayList<List<ShopProduct>>();

		String cars = Utils.getShopCar(getActivity());
		// An empty stored cart skips the request and leaves the list with no rows.
		if(!cars.equals("")){
			loaddata(cars);
		}else{
			dialog.dismiss();
		}

		allBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allBox.isChecked()) {
					// Checking select-all shows finalPrice, ticks every shop and product box and
					// marks every product checked, then allPrice recomputes the total from price
					// and count.
					shop_car_price.setText(finalPrice + "");
					for (CheckBox c : allShopBox) {
						c.setChecked(true);
					}
					for (int i = 0; i < shop_good_list.size(); i++) {
						for (CheckBox gb : shop_good_list.get(i)) {
							gb.setChecked(true);
						}
					}
					for (int i = 0; i < shop_good_product.size(); i++) {
						for (int j = 0; j < shop_good_product.get(i).size(); j++) {
							shop_good_product.get(i).get(j).isChecked = true;
						}
					}
					allPrice();
				} else {
					// Unchecking clears every box and flag and shows 0 without calling allPrice,
					// so finalPrice keeps the last total.
					shop_car_price.setText("0");
					for (CheckBox c : allShopBox) {
						c.setChecked(false);
					}
					for (int i = 0; i < shop_good_list.size(); i++) {
						for (CheckBox gb : shop_good_list.get(i)) {
							gb.setChecked(false);
						}
					}
					for (int i = 0; i < shop_good_product.size(); i++) {
						for (int j = 0; j < shop_good_product.get(i).size(); j++) {
							shop_good_product.get(i).get(j).isChecked = false;
						}
					}
				}
			}
		});
		
		shop_car_buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Compares the displayed text literally with "0", so it depends on the exact
				// string written by allPrice or the select-all handler.
				if(shop_car_price.getText().toString().equals("0")){
					MyToast.showToast(getActivity(), "请选择要购买的宝贝");
				}else{
					startActivity(SureOrderCarActivity.class);
				}
			}
		});
	}

	/**
	 * Asks for confirmation before removing the given "|"-joined ids; this local dialog is
	 * separate from the progress dialog field.
	 */
	protected void toShowdialog(final String ids) {
		View view = getLayoutInflater().inflate(R.layout.dialog_cancel, null);
		final Dialog dialog = new Dialog(this, R.style.tramsparamentwindow);

		TextView content = (TextView) view.findViewById(R.id.dialog_alert_content);
		content.setText("确定要从购物车移除吗？");
		view.findViewById(R.id.dialog_out_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		view.findViewById(R.id.dialog_out_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除选择的商品
				dialog.dismiss();
				
				// All per-screen collections are replaced before reloading, so the group indexes
				// captured by the new listeners restart from 0.
				shop_good_product = new ArrayList<List<ShopProduct>>();
				selectPro = new ArrayList<Map<String, ShopProduct>>();
				allShopBox = new ArrayList<CheckBox>();
				shop_good_list = new ArrayList<List<CheckBox>>();
				// The ids are removed from the stored cart and the old rows cleared before
				// loaddata adds rows for what remains.
				Utils.removeFromShopCar(getActivity(), ids);
				lin.removeAllViews();
				String  cars = Utils.getShopCar(getActivity());
				LogUtils.d("请求的ids="+cars);
				if(!cars.equals("")){
					loaddata(cars);
				}
				// Select-all is ticked after deletion; when the stored cart is now empty the price
				// is forced to 0.
				allBox.setChecked(true);
				String mids = Utils.getShopCar(getActivity());
				if(mids .equals("")){
					shop_car_price.setText("0");
				}
			}
		});
	
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setWindowAnimations(R.style.main_munu_animation);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Posts api=shop_cart with the "|"-joined ids; status 0 rebuilds the rows, while any other
	 * status or a network error only dismisses the progress dialog.
	 */
	private void loaddata(String mids) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("api", "shop_cart");
		map.put("ids", mids);

		DVolley.post(this, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ShopProductResult formatResult = request.formatResult(response, ShopProductResult.class);
				if (formatResult.getS() == 0) {
					ArrayList<ShopProduct> shopList = formatResult.data;
					ArrayList<String> mids = new ArrayList<String>();
					// Shop ids keep the order in which they first appear; an empty data list shows an
					// empty cart.
					if (!shopList.isEmpty()) {
						mids.add(shopList.get(0).mid);
					}
					// Records each new mid in first-seen order and adds every product's price
					// string to price with Utils.add.
					for (ShopProduct shopProduct : shopList) {
						if (!mids.contains(shopProduct.mid)) {
							mids.add(shopProduct.mid);
						}
						price = Utils.add(price, shopProduct.price);
					}
					// finalPrice holds the sum of all returned prices only until allPrice runs at
					// the end of this handler.
					finalPrice = Double.parseDouble(price);
					shop_car_price.setText(price);

					ShopAllProduct p = null;
					// Groups products per shop: for mids [A, B] and products with mids A, B, A,
					// group 0 holds the first and third products and group 1 the second; p takes
					// its shop fields from the last match, which shares the group's mid.
					for (int i = 0; i < mids.size(); i++) {
						ArrayList<ShopProduct> product = new ArrayList<ShopProduct>();
						for (ShopProduct shopProduct : shopList) {
							if (mids.get(i).equals(shopProduct.mid)) {
								p = new ShopAllProduct();
								p.mid = shopProduct.mid;
								p.shop_name = shopProduct.shop_name;
								p.s_header = shopProduct.s_header;
								product.add(shopProduct);
								p.product = product;
							}
						}
						// The loop index i becomes the group index the listeners use, matching the
						// position addGoods appends at.
						addData(p, i);
					}
					// The shown total is then recomputed over products whose isChecked is set.
					allPrice();
					dialog.dismiss();
					return;
				}
				dialog.dismiss();
				return;
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Inflates one shop row with its name, header image and product rows, and wires the shop
	 * checkbox for group i.
	 */
	protected void addData(ShopAllProduct entityCommodity, final int i) {

		View convertView = inflater1.inflate(R.layout.item_shop_car, null);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.shop_car_img);
		final LinearLayout goodsLin = (LinearLayout) convertView.findViewById(R.id.shop_car_goods_lin);
		TextView textView_title = (TextView) convertView.findViewById(R.id.shop_car_shopname);
		final CheckBox box = (CheckBox) convertView.findViewById(R.id.shop_car_box);

		String imgUrl = JApplication.PHOTO_PAHT + entityCommodity.s_header;
		// The header image is loaded only when s_header is non-empty.
		if (!entityCommodity.s_header.equals("")) {
			JApplication.load(imgUrl, imageView);
		}

		// addGoods runs before the box joins allShopBox, both for index i, so shop_good_list,
		// shop_good_product and allShopBox stay aligned.
		addGoods(entityCommodity.product, goodsLin, box, i);

		textView_title.setText(entityCommodity.shop_name);

		box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.d("box状态=" + box.isChecked());
				// Checking a shop box checks all its product boxes and flags, then ticks
				// select-all only if every shop box is checked; unchecking clears the group and
				// select-all.
				if (box.isChecked()) {
					for (int j = 0; j < shop_good_list.get(i).size(); j++) {
						shop_good_list.get(i).get(j).setChecked(true);
						shop_good_product.get(i).get(j).isChecked = true;
					}
					boolean isAll = true;
					for (CheckBox c : allShopBox) {
						if (!c.isChecked()) {
							isAll = false;
						}

					}
					allBox.setChecked(isAll);
				} else {
					for (int j = 0; j < shop_good_list.get(i).size(); j++) {
						shop_good_list.get(i).get(j).setChecked(false);
						shop_good_product.get(i).get(j).isChecked = false;
					}
					allBox.setChecked(false);
				}
				allPrice();
			}
		});

		allShopBox.add(box);
		lin.addView(convertView);
	}

	/**
	 * Adds one row per product of group i into goodsLin; po captures the product's position j
	 * inside the group for the listeners.
	 */
	private void addGoods(final ArrayList<ShopProduct> product, final LinearLayout goodsLin, final CheckBox box,
			final int i) {
		goodsBox = new ArrayList<CheckBox>();
		for (int j = 0; j < product.size(); j++) {
			final int po = j;
			
			final ShopProduct entityCommodity = product.get(j);
			Map<String, ShopProduct> map = new HashMap<String, ShopProduct>();
			map.put(entityCommodity.id, entityCommodity);
			selectPro.add(map);

			View convertView = inflater1.inflate(R.layout.item_shop_car_listview, null);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.shop_car_lv_img);
			final TextView countTv = (TextView) convertView.findViewById(R.id.shop_car_lv_count);
			TextView textView_price = (TextView) convertView.findViewById(R.id.shop_car_lv_price);
			TextView textView_title = (TextView) convertView.findViewById(R.id.shop_car_lv_name);
			ImageView miuns = (ImageView) convertView.findViewById(R.id.shop_car_lv_miuns);
			ImageView add = (ImageView) convertView.findViewById(R.id.shop_car_lv_add);
			final CheckBox goodsBoxbtn = (CheckBox) convertView.findViewById(R.id.shop_car_lv_box);

			// 减少
			miuns.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Minus acts only from a count of 2 upward, so the shown count never drops
					// below 1; e.g. "3" becomes "2" and the product's count is set to 2.
					if (Integer.parseInt(countTv.getText().toString()) >= 2) {
						countTv.setText(Integer.parseInt(countTv.getText().toString()) - 1 + "");
						shop_good_product.get(i).get(po).count = Integer.parseInt(countTv.getText().toString());
						allPrice();
					}
				}
			});
			// 增加
			add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plus has no upper bound; the new text is parsed back into the product's
					// count.
					countTv.setText(Integer.parseInt(countTv.getText().toString()) + 1 + "");
					shop_good_product.get(i).get(po).count = Integer.parseInt(countTv.getText().toString());
					allPrice();
				}
			});

			String imgUrl = JApplication.PHOTO_PAHT + entityCommodity.img;
			if (!entityCommodity.img.equals("")) {
				JApplication.load(imgUrl, imageView);
			}

			textView_title.setText(entityCommodity.name);
			textView_price.setText(entityCommodity.price);

			goodsBox.add(goodsBoxbtn);
			goodsLin.addView(convertView);
			goodsBoxbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checking a product ticks the shop box only if every product box in this
					// group is now checked; unchecking always clears the shop box.
					if (goodsBoxbtn.isChecked()) {
						boolean isAll = true;
						for (CheckBox gb : shop_good_list.get(i)) {
							if (!gb.isChecked()) {
								isAll = false;
							}
						}
						box.setChecked(isAll);
						shop_good_product.get(i).get(po).isChecked = true;
					} else {
						box.setChecked(false);
						shop_good_product.get(i).get(po).isChecked = false;
					}
					
					// Select-all is then ticked only when every shop box is checked, and the total
					// is recomputed.
					boolean isAll = true;
					for (CheckBox c : allShopBox) {
						if (!c.isChecked()) {
							isAll = false;
						}
					}
					allBox.setChecked(isAll);
					allPrice();
				}
			});
		}
		// Appended after the group's rows are built; since loaddata calls addData in group order
		// from 0 on emptied lists, these land at index i.
		shop_good_list.add(goodsBox);
		shop_good_product.add(product);

	}

	/**
	 * Total is the sum of price × count over checked items. For example, price "12.5" with count 2
	 * adds 25.
	 */
	private void allPrice() {
		// Each checked item's price × count is added with Utils.add on string values; finalPrice
		// keeps the same total as a double for setPrice and the select-all handler.
		String pri = "0";
		for (int i = 0; i < shop_good_product.size(); i++) {
			for (int j = 0; j < shop_good_product.get(i).size(); j++) {
				if(shop_good_product.get(i).get(j).isChecked){
					pri = Utils.add(pri, Double.parseDouble(shop_good_product.get(i).get(j).price) * shop_good_product.get(i).get(j).count + "");
				}
			}
		}
		finalPrice = Double.parseDouble(pri);
		shop_car_price.setText(pri);
	}
}
