/*
 * Converts server JSON into the module's data objects and back. decodeSmsThemeRaw turns the "data"
 * array of a list response into WallpaperInfo items, while getWallpaperThemeInfo and dataToJsonStr
 * parse and serialize theme colors. Failures are logged and reported through the return value
 * rather than thrown.
 */
package com.common.wallpaper.module.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallDataDecoder {

	/**
	 * Returns false without touching output when an argument is null or there is no "data" array;
	 * otherwise output is cleared first, and the result is true only if every element decoded.
	 */
	public static boolean decodeSmsThemeRaw(ArrayList<WallpaperInfo> output, JSONObject raw) {
		boolean ret = false;
		if (null == output || null == raw) {
			return ret;
		}
		JSONArray list = null;
		try {
			list = raw.getJSONArray("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == list) {
			return ret;
		}
		
		output.clear();
		ret = true;
		JSONObject jsonObject = null;
		
		// The index runs from 1 to length and reads element index - 1; for a 3-element array sum
		// is 4, so elements 0, 1 and 2 are read.
		int sum = list.length() + 1;
		
		
		for (int index = 1; index < sum; index++) {
			try {
				jsonObject = list.getJSONObject(index - 1);
				if (null != jsonObject) {
					WallpaperInfo originalThemeInfo = new WallpaperInfo();
					originalThemeInfo.setmTitle(jsonObject.getString("title"));
					originalThemeInfo.setmPackage(jsonObject.getString("package"));
					originalThemeInfo.setmDesc(jsonObject.getString("desc"));
					originalThemeInfo.setmRank(jsonObject.getString("rank"));
					originalThemeInfo.setmSmallpreview(jsonObject.getString("smallpreview"));
					output.add(originalThemeInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An element missing any of the five keys is left out, but the remaining elements
				// are still decoded.
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Returns null for empty input, unparseable JSON or any missing color key; "type" is not read,
	 * so mType keeps its empty default.
	 */
	public static WallpaperThemeInfo getWallpaperThemeInfo(final String themedata){
		WallpaperThemeInfo themeInfo = null;
		if(TextUtils.isEmpty(themedata)){
			return themeInfo;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(themedata);
			themeInfo = new WallpaperThemeInfo();
			// Each color gets a leading # unless it already contains one, so "ff0000" becomes
			// "#ff0000" and "#ff0000" is kept as is.
			themeInfo.setmActionBarIconColor(
					jsonObject.getString("action_bar_icon_color").contains("#") ?
							jsonObject.getString("action_bar_icon_color") :
						"#" + jsonObject.getString("action_bar_icon_color"));
			themeInfo.setmActionBarTextColor(
					jsonObject.getString("action_bar_text_color").contains("#") ? 
							jsonObject.getString("action_bar_text_color") :
						"#" + jsonObject.getString("action_bar_text_color"));
			themeInfo.setmListDrvider(
					jsonObject.getString("list_drvider").contains("#") ?
							jsonObject.getString("list_drvider") :
						"#" + jsonObject.getString("list_drvider"));
			themeInfo.setmPressedBk(
					jsonObject.getString("pressed_bk").contains("#") ?
							jsonObject.getString("pressed_bk") :
						"#" +jsonObject.getString("pressed_bk"));
			themeInfo.setmSubTextColor(
					jsonObject.getString("sub_text_color").contains("#") ?
							jsonObject.getString("sub_text_color") :
						"#" +jsonObject.getString("sub_text_color"));
			themeInfo.setmTextColor(
					jsonObject.getString("text_color").contains("#") ?
							jsonObject.getString("text_color") :
						"#" + jsonObject.getString("text_color"));
			themeInfo.setmTitleTextColor(
					jsonObject.getString("title_text_color").contains("#") ?
							jsonObject.getString("title_text_color") :
						"#" + jsonObject.getString("title_text_color"));
		} catch (JSONException e) {
			e.printStackTrace();
			themeInfo = null;
		}
		
		return themeInfo;
	}
			
	
	/**
	 * Writes the seven colors under the keys getWallpaperThemeInfo reads, plus "type"; returns an
	 * empty string if building the object fails.
	 */
	public static String dataToJsonStr(WallpaperThemeInfo data){
		String jsonStr = "";
		
		JSONObject object = new JSONObject();
		try {
			
			object.put("action_bar_icon_color", data.getmActionBarIconColor());
			object.put("action_bar_text_color", data.getmActionBarTextColor());
			object.put("list_drvider", data.getmListDrvider());
			object.put("pressed_bk", data.getmPressedBk());
			object.put("sub_text_color", data.getmSubTextColor());
			object.put("text_color", data.getmTextColor());
			object.put("title_text_color", data.getmTitleTextColor());
			object.put("type", data.getmType());
			jsonStr = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return jsonStr;
	}
}
