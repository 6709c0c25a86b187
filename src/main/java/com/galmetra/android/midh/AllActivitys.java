package com.galmetra.android.midh;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that Util.closeAllActivities finishes on quitting. Each adds itself in onCreate
 * (FirstPageActivity, MainActivity, the password screens and the product and study detail and
 * search screens); only FirstPageActivity removes itself, in onDestroy.
 */
public class AllActivitys {
	public static List<Activity> allActivityList = new ArrayList<Activity>();
}
