/*
 * Lets the user pick cities from a grid filled by a server request, one at a time or several at
 * once depending on the "multi" argument. Results go back over EventBus as an EventModel whose
 * toClass comes from the "toClass" argument. In single mode the tapped ChooseItem is sent under
 * "model" and the activity closes at once. In multi mode taps toggle check marks, and the toolbar
 * confirm text sends comma-joined "ids" and "names". request fills the adapter, pre-checks items
 * whose ids appear in the "choose" argument and, when "all" is set, puts one extra item first.
 */
package com.pelmetor.app.dgw.fragment.address;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.CityAdapter;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 地址筛选
 */

public class AddressFilterFragment extends BaseFragment{

	
	private CityAdapter adapter;
	private String choose;
	/**
	 * Both stay false when no arguments are given, which means single mode without the extra item.
	 */
	private boolean multi,all;
	
	
	@Override
	public void initView(View view, LayoutInflater inflater) {
		if (getArguments()!=null) {
			multi = getArguments().getBoolean("multi");
			all = getArguments().getBoolean("all");
		}
		if (multi) {
			// choose is read only in multi mode, so pre-checking happens only there.
			choose = getArguments().getString("choose");
		}
		adapter = new CityAdapter(getContext());
		initLoadImg(null);
		getToolbar().setBackButton(R.mipmap.icon_back_white);
		getToolbar().setTitle("地址筛选");
		if (multi) {
			getToolbar().addRightText("确定", 0xffffffff, 14, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String ids = "";
					String names = "";
					// Scans every adapter item, including the extra one when "all" added it.
					for (int i = 0; i < adapter.getCount(); i++) {
						ChooseItem item = adapter.getItem(i);
						if (item.isCheck()) {
							ids += String.format("%s,", item.getId());
							names += String.format("%s,", item.getName());
						}
					}

					if (TextUtils.isEmpty(ids)) {
						Utils.showToast(getContext(), "请选择");
						return;
					}

					// Drops the trailing comma. For example, checked ids 3 and 7 build "3,7," and
					// become "3,7". The names are trimmed the same way.
					String idss = ids.substring(0, ids.length() - 1);

					String namess = names.substring(0, names.length() - 1);

					EventModel eventModel = new EventModel();
					eventModel.fromClass = AddressFilterFragment.class;
					try {
						// If the class cannot be resolved, the error is printed and the event is
						// still posted with toClass unset.
						eventModel.toClass = Class.forName(getArguments().getString("toClass"));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					eventModel.bundle = new Bundle();
					eventModel.bundle.putString("ids", idss);
					eventModel.bundle.putString("names", namess);
					EventBus.getDefault().post(eventModel);
					getActivity().finish();
				}
			});
		}
		TextView title = (TextView) view.findViewById(R.id.title);
		// The heading is fixed text, not taken from the response.
		title.setText("南通");
		GridView list = (GridView) view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				ChooseItem item = (ChooseItem) adapterView.getItemAtPosition(i);
				if (multi) {
					// Toggles the item in place and redraws the grid; nothing is sent until
					// confirm.
					item.setIsCheck(!item.isCheck());
					adapter.notifyDataSetChanged();
				} else {
					EventModel eventModel = new EventModel();
					eventModel.fromClass = AddressFilterFragment.class;
					try {
						eventModel.toClass = Class.forName(getArguments().getString("toClass"));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					eventModel.bundle = new Bundle();
					eventModel.bundle.putSerializable("model",item);
					EventBus.getDefault().post(eventModel);
					getActivity().finish();
				}
			}
		});
		request();
	}

	private void request() {
		showLoadImg();
		postRequest("https://www.app-host.example:8080/api/basic/citySwitch",Constant.makeParam(),new HttpCallBack<RespObj<ArrayList<ChooseItem>>>() {
			@Override
			public void onfail() {
				dismissLoadImg();
				Utils.showToast(getContext(), R.string.server_err);
			}

			@Override
			public void onSuccess(RespObj<ArrayList<ChooseItem>> obj) {
				dismissLoadImg();
				if (obj.code == 200) {
					for(ChooseItem item:obj.data){
						// Splits choose on commas and checks matching items. For example, choose
						// "3,7" checks the items whose ids are 3 and 7. This runs before the items
						// are added, so the check marks show on the first draw.
						if (!TextUtils.isEmpty(choose)&&Arrays.asList(choose.split(",")).contains(item.getId())) {
							item.setIsCheck(true);
						}
					}
					// The extra item is added before the server items so that it appears first in
					// the grid.
					if (all) {
						ChooseItem chooseItem = new ChooseItem();
						chooseItem.setName("全国");
						chooseItem.setId("");
						adapter.addItem(chooseItem);
					}
					adapter.addAll(obj.data);
					adapter.notifyDataSetChanged();
				} else {
					ViewTool.showDialogFailed(getContext(), obj.message,null);
				}
			}
		});

	}

	@Override
	public int layoutId() {
		return R.layout.address;
	}
}
