/*
 * Shows a drop-down list of forum modules for the add-topic screen. Choosing a module that has no
 * child modules writes its name into the activity's topicModuleChange view and its id into
 * topicModuleId, then closes the popup. initPopupWindow must be called before showPopupWindow,
 * which uses the popup and its inflated view. Each show attaches a new adapter and click listener
 * to the list.
 */
package com.galmetra.android.midh.bbs.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.bbs.ctrl.BbsModulePopupAdapter;
import com.galmetra.android.midh.model.TopicModule;

public class BbsModulePopupWindow {
	private PopupWindow modulePopup;
	private View moduleSelectView;
	BbsTopicAddActivity topicAddActivity = null;
	
	public BbsModulePopupWindow(BbsTopicAddActivity topicAddActivity){
		this.topicAddActivity = topicAddActivity;
	}
	
	public void initPopupWindow(){
		moduleSelectView = ((LayoutInflater)topicAddActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bbs_module_select_list , null);
		// The width starts as wrap content and is replaced on each show by the screen width minus
		// 100 px.
		modulePopup = new PopupWindow(moduleSelectView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable, together with setOutsideTouchable, lets a touch outside the
		// popup dismiss it.
		modulePopup.setBackgroundDrawable(topicAddActivity.getResources().getDrawable(R.drawable.popup_window_down_bg)); 
		modulePopup.setOutsideTouchable(true);
		modulePopup.setAnimationStyle(android.R.style.Animation_Dialog);
		modulePopup.update();
		modulePopup.setTouchable(true);
		modulePopup.setFocusable(true);
	}
	
	public void showPopupWindow(){
		ListView listView = (ListView)moduleSelectView.findViewById(R.id.course_type_list);
		BbsModulePopupAdapter adapter = new BbsModulePopupAdapter();
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TopicModule topicModule = (TopicModule)parent.getItemAtPosition(position);
				// Modules with a child list cannot be chosen, so tapping a parent leaves the popup
				// open.
				if(topicModule.getChildModules()==null){
					topicAddActivity.topicModuleChange.setText(topicModule.getModuleName());
					topicAddActivity.topicModuleId = topicModule.getModuleId();
					modulePopup.dismiss();
				}
			}
		});
		// Because of the isShowing guard, the same window is not shown twice, but the adapter and
		// listener above are still replaced on every call.
		if (!modulePopup.isShowing()) {
			// 以下拉方式显示popupwindow
		    int screenWidth = topicAddActivity.getWindowManager().getDefaultDisplay().getWidth();
			// For example, a 720 px wide screen gives a popup 620 px wide, placed 80 px down from
			// the top.
			modulePopup.setWidth(screenWidth - 100);
			modulePopup.showAtLocation(moduleSelectView, Gravity.TOP, 0, 80);
			
		}
	}
}
