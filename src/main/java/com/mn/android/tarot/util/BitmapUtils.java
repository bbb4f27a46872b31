/*
 * Returns a drawable resource's {width, height} in pixels, as decoded for the current device
 * density.
 */
package com.mn.android.tarot.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils
{
	/**
	 * 根据资源ID返回其尺寸
	 * @param context
	 * @param id
	 * @return
	 */
	public static int[] getBitmapSize(Context context, int id){
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), id, bmpFactoryOptions);
		bmpFactoryOptions.inJustDecodeBounds = false;
		// The first, bounds-only pass returns no bitmap. This second pass decodes the full pixels
		// and measures them, then recycles the bitmap so that only the two numbers are kept.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id, bmpFactoryOptions);
		
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
		return new int[]{width,height};
	}
	

}
