/*
 * Holds one function tab's icon id, folder, display name and notification count, and builds it
 * from a JSON object.
 */
package com.android.dragonfly.meta;

import com.android.dragonfly.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Func {
	public String IconId;
	public String FuncFolder;
	public String FuncName;
	public int NotifyCount;
	
	public Func(String IconId, String FuncFolder, String FuncName, int NotifyCount) {
		this.IconId = IconId;
		this.FuncFolder = FuncFolder;
		this.FuncName = FuncName;
		this.NotifyCount = NotifyCount;
		
	}
	
	/**
	 * Reads the keys icon, url, name and notify, putting the url value into FuncFolder. A missing
	 * or mistyped key is logged and null is returned, so callers must check for null.
	 */
	public static Func parseFunc(JSONObject jo) {
		Func func = null;
        try {
            String iconId = jo.getString("icon");
            String Url = jo.getString("url");
            String FuncName = jo.getString("name");
            int notify = jo.getInt("notify");
            func = new Func(iconId, Url, FuncName, notify);
        } catch (JSONException e) {
            LogUtils.e("Func parse error");
        }
        return func;
    }
}
