package com.galmetra.android.midh;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every FirstPageActivity instance adds itself to this list in onCreate and removes itself in
 * onDestroy.
 */
public class AllActivitys {
	public static List<Activity> allActivityList = new ArrayList<Activity>();
}
