package com.mn.android.tarot.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtils
{

	/**
	 * 根据Key值获取Boolean值
	 * 
	 * @param context
	 * @param key
	 * @return true 已设置
	 */
	public static boolean getBooleanPref(Context context, String key)
	{
		// Unset keys read as false, so a flag is true only after setBooleanPref.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	/**
	 * 把Key值是false的改为True值
	 * 
	 * @param context
	 * @param key
	 * @return void
	 */
	public static void setBooleanPref(Context context, String key)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// This only ever writes true; nothing here clears a flag again.
		editor.putBoolean(key, true);
		// commit() writes synchronously and blocks the caller until the value is stored.
		editor.commit();
	}
	
	/**
	 * 保存notice数值
	 * @param context
	 * @param value
	 */
	public static void setNoticeValue(Context context,int value)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("notice", value);
		editor.commit();
	}
	
	/**
	 * 取notice数值
	 * @param context
	 * @return
	 */
	public static int getNoticeValue(Context context)
	{
		// Returns 0 when nothing was saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("notice", 0);
	}
}
