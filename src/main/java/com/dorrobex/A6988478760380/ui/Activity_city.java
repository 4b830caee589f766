/*
 * Walks the region tree one level at a time in a single list. Picking an item with children shows
 * those children; picking a county or a childless item ends the walk and returns the chosen codes
 * and joined names. levels keeps the array shown at each depth and chosen keeps the item picked
 * there, so the back button can step up without reloading.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrobex.A6988478760380.model.Model_proviceCityConfig;
import com.equwei.quweilicai.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择省市县：依次选省、市、县，返回结果码 3，带 address（名称）和 pcc（编码）
 */
public class Activity_city extends Activity_base {
	ListView lv_city;
	/** 当前显示的一级：0 省，1 市，2 县 */
	int level = 0;
	/**
	 * The index is the depth. After stepping back, higher entries may still hold earlier picks,
	 * but returnResult reads only indexes 0 to level.
	 */
	JSONArray[] levels = new JSONArray[3];
	JSONObject[] chosen = new JSONObject[3];
	HashMap<String, String> map;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_city);
		setTitleText("选择省市县");
		map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		initView();
		initListener();
		levels[0] = Model_proviceCityConfig.getRegions();
		showLevel(0);
	}

	@Override
	protected void initView() {
		lv_city = (ListView) findViewById(R.id.lv_city);
	}

	@Override
	protected void initListener() {
		//返回上一级，在省一级时关闭
		setTitleBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (level > 0) {
					showLevel(level - 1);
				} else {
					finish();
				}
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chosen[level] = levels[level].optJSONObject(position);
				JSONArray children = chosen[level].optJSONArray("children");
				// The walk stops at depth 2 even if a county has children, and stops early on a
				// childless province or city, so the result can hold one, two or three codes.
				if (level < 2 && children != null && children.length() > 0) {
					levels[level + 1] = children;
					showLevel(level + 1);
				} else {
					returnResult();
				}
			}
		});
	}

	/** 显示一级列表，并选中传入的 map 中该级的编码 */
	private void showLevel(int newLevel) {
		level = newLevel;
		// The keys the caller's map must use for its current code at each depth.
		String key = new String[]{"provice", "city", "country"}[level];
		ArrayList<String> names = new ArrayList<String>();
		int checked = -1;
		for (int i = 0; i < levels[level].length(); i++) {
			JSONObject item = levels[level].optJSONObject(i);
			names.add(item.optString("name"));
			// If several items share the code, the last one is checked; with no map or no match,
			// nothing is checked.
			if (map != null && item.optString("code").equals(map.get(key))) {
				checked = i;
			}
		}
		lv_city.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_city.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		if (checked >= 0) {
			lv_city.setItemChecked(checked, true);
		}
	}

	private void returnResult() {
		ArrayList<String> pcc = new ArrayList<String>();
		StringBuilder address = new StringBuilder();
		for (int i = 0; i <= level; i++) {
			pcc.add(chosen[i].optString("code"));
			String name = chosen[i].optString("name");
			//直辖市的市名与省名相同，只显示一次
			if (i != 1 || !name.equals(chosen[0].optString("name"))) {
				address.append(name);
			}
		}
		Intent intent = new Intent();
		intent.putExtra("address", address.toString());
		intent.putStringArrayListExtra("pcc", pcc);
		// Returns result code 3 with the extras address (a String) and pcc (a string list).
		// Backing out from the province level finishes without setting a result here.
		setResult(3, intent);
		finish();
	}
}
