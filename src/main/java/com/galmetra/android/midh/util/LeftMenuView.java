/*
 * Builds the left menu once per instance. The constructor inflates it, fills in the user's name
 * and avatar, and wires each of eight rows to openApp with its 1-based module number. openApp
 * closes the menu at once, stores the module in the static FirstPageActivity.appIndex and starts
 * FirstPageActivity, which reads it. setCurrentTab highlights the matching row.
 */
package com.galmetra.android.midh.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.UserCache;
import com.galmetra.android.midh.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The left menu (layout leftmenu): the signed-in user, then one row per module, numbered as
 * FirstPageActivity.appIndex. A row opens its module the way the other switches do: it sets
 * appIndex and starts FirstPageActivity.
 */
public class LeftMenuView {

	/**
	 * Row order fixes the module numbers: the first id is module 1 and the eighth is module 8.
	 */
	private static final int[] ROW_IDS = { R.id.leftmenu_item01Layout,
			R.id.leftmenu_item02Layout, R.id.leftmenu_item03Layout,
			R.id.leftmenu_item04Layout, R.id.leftmenu_item05Layout,
			R.id.leftmenu_item06Layout, R.id.leftmenu_item07Layout,
			R.id.leftmenu_item08Layout };

	private Context context;
	private MyMoveView moveView;
	private View view;
	private View[] rows = new View[ROW_IDS.length];

	public LeftMenuView(Context context, MyMoveView moveView) {
		this.context = context;
		this.moveView = moveView;
		view = LayoutInflater.from(context).inflate(R.layout.leftmenu, null);
		showUser();
		for (int i = 0; i < ROW_IDS.length; i++) {
			rows[i] = view.findViewById(ROW_IDS[i]);
			// Copied into a final local so each listener keeps its own number, not the loop
			// counter.
			final int appIndex = i + 1;
			rows[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openApp(appIndex);
				}
			});
		}
	}

	private void showUser() {
		User user = UserCache.getCurrentUser();
		if (user == null) {
			// With no cached user an empty User is used, so the menu still builds.
			user = new User();
		}
		// The nickname is shown unless it is null or empty.
		String name = TextUtils.isEmpty(user.getNickName()) ? user.getUserName() : user.getNickName();
		((TextView) view.findViewById(R.id.left_usernameid)).setText(name);
		// The same default picture shows while loading, for an empty URI and on failure. Loaded
		// images are cached in memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_img)
				.showImageForEmptyUri(R.drawable.user_img)
				.showImageOnFail(R.drawable.user_img).cacheInMemory().build();
		ImageLoader.getInstance().displayImage(user.getAvatar(),
				(ImageView) view.findViewById(R.id.left_userphotoid), options);
	}

	private void openApp(int appIndex) {
		moveView.moveToMain(false);
		FirstPageActivity.appIndex = appIndex;
		Intent intent = new Intent();
		intent.setClass(context, FirstPageActivity.class);
		context.startActivity(intent);
	}

	/** Marks the row of the module shown now. */
	public void setCurrentTab(int appIndex) {
		for (int i = 0; i < rows.length; i++) {
			// Resource 0 removes the background, so only one row is marked. An index outside 1 to
			// 8 marks none.
			rows[i].setBackgroundResource(i + 1 == appIndex ? R.drawable.tabbg : 0);
		}
	}

	public View getView() {
		return view;
	}

}
