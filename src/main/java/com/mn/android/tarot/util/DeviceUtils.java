/*
 * Static helpers that report whether external storage is mounted and give the screen's density
 * scale factor, for example 3.0 on an xxhdpi screen.
 */
package com.mn.android.tarot.util;

import android.content.Context;
import android.os.Environment;

public class DeviceUtils
{
	/**
	 * 判断SD卡是否已装载
	 * 
	 * @return boolean
	 */
	public static boolean isExternalStorageMounted()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 屏幕密度
	 * 
	 * @param context
	 * @return float
	 */
	public static float getScreenDensity(Context context)
	{
		return context.getApplicationContext().getResources().getDisplayMetrics().density;
	}
}
