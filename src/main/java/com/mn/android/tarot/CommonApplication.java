/*
 * Application subclass that keeps a public list of activities and, once created, stores itself in
 * a private static field.
 */
package com.mn.android.tarot;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class CommonApplication extends Application
{
	public List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	private static CommonApplication instance;
}
