/*
 * Binds a list of SetBeen items to the rows of the settings list, each row showing a leading icon,
 * text and a trailing icon. Row views are recycled: a LayoutContent holder is stored in each
 * inflated view's tag, so child lookups happen once per view. The slip switch in every row is
 * given its images and then hidden. Only the row at position 1 gets styled text, which ties this
 * adapter to the order in which SetingActivity.add fills the list.
 */
package com.galmetra.android.midh.seting;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.widget.MySlipSwitch;

import java.util.ArrayList;

/**
 * 设置listview的adapter
 * 
 * @param context
 *            上下文
 * @param arrbeen
 *            设置每个item的组件
 */

public class SetAdapter extends BaseAdapter{

	private ArrayList<SetBeen> arrbeen;
	private Context context;
	
	public SetAdapter(ArrayList<SetBeen> arrbeen, Context context) {
		super();
		this.arrbeen = arrbeen;
		this.context = context;
	}

	@Override
	public int getCount() {
		return arrbeen.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrbeen.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids follow list order rather than item identity.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutContent layoutcontent = null;
		
		// Only a new row inflates the layout and looks up its children; a recycled row hands back
		// its holder from the tag.
		if (convertView == null){
			
			layoutcontent = new LayoutContent();
			convertView = LayoutInflater.from(context).inflate(R.layout.set_listitemlauout, null);
			layoutcontent.img01 = (ImageView)convertView.findViewById(R.id.set_listitem_imgid01);
			layoutcontent.text = (TextView)convertView.findViewById(R.id.set_listitem_textid);
			layoutcontent.img02 = (ImageView)convertView.findViewById(R.id.set_listitem_imgid02);
			layoutcontent.slipswitch_MSL = (MySlipSwitch)convertView.findViewById(R.id.set_myslipswitchid);
			
			convertView.setTag(layoutcontent);
		}
		else{
			
			layoutcontent = (LayoutContent)convertView.getTag();
		}

		// Position 1 is the version row, whose text starts with a five-character label and a
		// newline. For "检测新版本\n当前版本 x", the size span starts at index 5, the newline, and the grey
		// span at index 6, the first character of the version line. The text must be at least 6
		// characters long or setSpan throws.
		if(position == 1){
			
			layoutcontent.img01.setImageResource(arrbeen.get(position).getImgresouse01());
			SpannableString spanText = new SpannableString(arrbeen.get(position).getText());
			spanText.setSpan(new ForegroundColorSpan(Color.GRAY), 6, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spanText.setSpan(new RelativeSizeSpan(0.8f), 5, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			layoutcontent.text.setText(spanText);
			layoutcontent.img02.setImageResource(arrbeen.get(position).getImgresouse02());
			layoutcontent.slipswitch_MSL.setImageResource(R.drawable.bkg_switch, R.drawable.bkg_switch,
					R.drawable.btn_slip);
		}
		else{
			
			layoutcontent.img01.setImageResource(arrbeen.get(position).getImgresouse01());
			layoutcontent.text.setText(arrbeen.get(position).getText());
			layoutcontent.img02.setImageResource(arrbeen.get(position).getImgresouse02());
			layoutcontent.slipswitch_MSL.setImageResource(R.drawable.bkg_switch, R.drawable.bkg_switch,
					R.drawable.btn_slip);
		}
		// The switch is hidden in every row, whichever branch ran above.
		layoutcontent.slipswitch_MSL.setVisibility(View.GONE);
		
		return convertView;
	}
	
	/**
	 * View holder kept in each row view's tag, holding that row's four child views.
	 */
	class LayoutContent{
		
		ImageView img01 = null;
		TextView text = null;
		ImageView img02 = null;
		MySlipSwitch slipswitch_MSL = null;
	}

}
