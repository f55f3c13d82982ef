/*
 * Collects a delivery contact (name, phone, area and street), prefilled from the "contactinfo"
 * store, and returns it to the caller. Nothing is returned until all four fields are non-empty
 * after trimming.
 */
package com.wellatro.lanmall.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.util.MyDataUtils;
import com.wellatro.lanmall.util.MyToast;

/**
 * 收货地址：返回name、phone、address、street
 */
public class AddAddressActivity extends ActivityBase {

	@ViewInject(R.id.edittext_compile_address_name)
	private EditText name;
	@ViewInject(R.id.edittext_compile_address_phone)
	private EditText phone;
	@ViewInject(R.id.add_address_area_et)
	private EditText area;
	@ViewInject(R.id.edittext_compile_address_street)
	private EditText street;

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_address);
		ViewUtils.inject(this);
		// 用下单页缓存的联系人预填
		name.setText((String) MyDataUtils.getData(this, "contactinfo", "contactname", String.class));
		phone.setText((String) MyDataUtils.getData(this, "contactinfo", "contactphone", String.class));
		// The area field is read from "contactaddress" but goes back under the "address" extra.
		area.setText((String) MyDataUtils.getData(this, "contactinfo", "contactaddress", String.class));
		street.setText((String) MyDataUtils.getData(this, "contactinfo", "contactstreet", String.class));
		// The title bar's right-hand 保存 button is the only thing here that calls save().
		TitleView().isBack(true).setTitle("收货地址").setRight("保存")
				.getImagebutton_title_right_layout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						save();
					}
				});
	}

	private void save() {
		// Each field is trimmed, so input made only of spaces counts as empty and is rejected.
		String n = name.getText().toString().trim(), p = phone.getText().toString().trim(),
				a = area.getText().toString().trim(), s = street.getText().toString().trim();
		// Fields are checked in screen order, and only the first empty one is reported per tap.
		if (n.equals("")) {
			MyToast.showToast(getActivity(), "请输入收货人姓名");
		} else if (p.equals("")) {
			MyToast.showToast(getActivity(), "请输入手机号码");
		} else if (a.equals("")) {
			MyToast.showToast(getActivity(), "请输入所在地区");
		} else if (s.equals("")) {
			MyToast.showToast(getActivity(), "请输入详细地址");
		} else {
			Intent intent = new Intent();
			intent.putExtra("name", n);
			intent.putExtra("phone", p);
			intent.putExtra("address", a);
			intent.putExtra("street", s);
			// The caller gets RESULT_OK with the trimmed values under the keys "name", "phone",
			// "address" and "street".
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
