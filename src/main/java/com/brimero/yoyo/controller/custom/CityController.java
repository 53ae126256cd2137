/*
 * Fetches province and city lists through the inherited mCoreEngine and hands them to a
 * SimpleCallback. Before that, each entry is tagged with an index letter taken from the pinyin of
 * its name and sorted with SortComparator. getProvinces and getCitysByProvince share getSortInfos,
 * which builds fresh SortEntity copies rather than changing the parsed ones. A refused reply or a
 * Volley error gives the callback null. getInfoByName filters an already sorted list by name
 * substring or pinyin prefix, and a single instance comes from getInstance.
 */
package com.brimero.yoyo.controller.custom;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.sort.CharacterParser;
import com.brimero.yoyo.controller.utils.sort.SortComparator;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.SortEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class CityController extends BaseController {
	private static CityController controller;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static CityController getInstance() {
		if (controller == null) {
			controller = new CityController();
		}
		return controller;
	}

	/** 获取省份列表 **/
	public void getProvinces(final SimpleCallback callback) {
		mCoreEngine.getProvinces(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					if (isSuccess(response.toString())) {
						Type type = new TypeToken<List<SortEntity>>() {
						}.getType();
						List<SortEntity> list = JsonUtils.jsonToList(getJsonData(response.toString()), type);
						// 排序
						List<SortEntity> retList = getSortInfos(list);
						onCallback(callback, retList);
					} else {
						// Unlike CircleController, a reply that isSuccess rejects gives null here
						// rather than a ResultEntity.
						onCallback(callback, null);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onCallback(callback, null);
			}
		});
	}

	/** 获取某一省的城市列表 **/
	public void getCitysByProvince(int provinceID, final SimpleCallback callback) {
		mCoreEngine.getCities(provinceID, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					if (isSuccess(response.toString())) {
						Type type = new TypeToken<List<SortEntity>>() {
						}.getType();
						List<SortEntity> list = JsonUtils.jsonToList(getJsonData(response.toString()), type);
						// 排序
						List<SortEntity> retList = getSortInfos(list);
						onCallback(callback, retList);
					} else {
						onCallback(callback, null);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onCallback(callback, null);
			}
		});
	}

	/**
	 * 按拼音首字母设置分类字母，并按a-z排序
	 */
	private List<SortEntity> getSortInfos(List<SortEntity> list) {
		CharacterParser characterParser = new CharacterParser();
		// 最汉字转换成拼音的类
		characterParser = CharacterParser.getInstance();
		// 根据a-z进行排序源数据
		SortComparator sortCompatator = new SortComparator();

		List<SortEntity> retList = new ArrayList<SortEntity>();

		for (int i = 0; i < list.size(); i++) {
			SortEntity model = list.get(i);
			// 汉字转换成拼音
			SortEntity sortModel = new SortEntity();
			String name = model.area;
			sortModel.area = name;
			sortModel.code = model.code;
			String pinyin = characterParser.getSelling(name);
			// Only the first pinyin character decides the group: if getSelling returns "beijing",
			// sortString is "B". Each area and its pinyin must be non-empty, or substring(0, 1)
			// throws.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 多音字"重"按C归类
			if (name.substring(0, 1).equals("重")) {// 重庆
				sortString = "C";
			}
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {

				sortModel.m_sort_letters = sortString.toUpperCase();

			} else {
				// Anything that is not a single letter A–Z, for instance pinyin beginning with a
				// digit, is grouped under "#".
				sortModel.m_sort_letters = "#";
			}
			retList.add(sortModel);
		}
		// 根据a-z进行排序
		Collections.sort(retList, sortCompatator);

		return retList;
	}

	public List<SortEntity> getInfoByName(String filterStr, List<SortEntity> list) {

		CharacterParser characterParser = new CharacterParser();
		// 最汉字转换成拼音的类
		characterParser = CharacterParser.getInstance();
		// 根据a-z进行排序源数据
		SortComparator sortCompatator = new SortComparator();

		List<SortEntity> filterDateList = new ArrayList<SortEntity>();
		// An empty filter returns the caller's own list, which the sort below then reorders in
		// place; a non-empty filter sorts a new list and leaves the input order alone.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = list;
		} else {
			filterDateList.clear();
			for (SortEntity sortModel : list) {
				String name = sortModel.area;
				// An entry matches if filterStr occurs anywhere in the name or begins its pinyin.
				// The pinyin test is case-sensitive, so "bei" matches the pinyin "beijing" but
				// "Bei" does not.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, sortCompatator);

		return filterDateList;
	}

}
