/*
 * Backs a list of downloaded items in which each row has a toggle button, and deletes the chosen
 * items on demand. A row's tag string drives its button background: "0" means unselected and any
 * other value means selected. Three parallel lists hold the chosen positions, course ids and file
 * names, and they grow and shrink together with the selectedCount shown on the delete button. The
 * select-all button alternates between choosing every item and clearing the choice. Pressing
 * delete removes the chosen rows from arr, clears each course's download record through
 * ProductDAOImpl and broadcasts the matching storage paths.
 */
package com.galmetra.android.midh.learndata;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class DownLoadedDeleteAdapter  extends BaseAdapter{

	/**
	 * Items shown by the adapter. The delete handler removes entries from this same list object,
	 * so the caller's list shrinks too.
	 */
	private ArrayList<DownLoadedBeen> arr;
	
	private Context context;
	
	private Button delete_number,allselect;
	
	/**
	 * Number of chosen rows, shown as 删除(n). It becomes arr.size() on select-all and 0 on clear or
	 * delete.
	 */
	private int selectedCount=0;

	/**
	 * Index i of arr_posion (a row index held as a string), arr_coserid and file_name all describe
	 * the same chosen item.
	 */
	private ArrayList<String>  arr_posion,arr_coserid;
	
	private ProductDAOImpl productDAO;
	
	private TextView downed_text;
	
	/**
	 * Starts at 1 and is raised on every select-all press: an even value means select all and an
	 * odd one means clear. From 1, the first press gives 2 (select) and the second gives 3
	 * (clear); delete resets it to 1.
	 */
	private int allSelectToggle=1;
	
	private FinalBitmap fb;
	
	private ArrayList<String> file_name;
	
	private DisplayImageOptions options;

	private ImageLoader imageLoader;
	
	
	
	public DownLoadedDeleteAdapter(Context context,ArrayList<DownLoadedBeen> arr,Button allselect,Button delete_number,ProductDAOImpl productDAO,TextView downed_text,FinalBitmap fb,DisplayImageOptions options,ImageLoader imageLoader) {

		this.context=context;
		this.arr=arr;
		this.allselect=allselect;
		this.delete_number=delete_number;
	
		arr_posion=new ArrayList<String>();
		arr_coserid=new ArrayList<String>();
		file_name=new ArrayList<String>();
		this.productDAO=productDAO;
		
		this.downed_text=downed_text;
		
		this.fb=fb;
		this.options=options;
		this.imageLoader=imageLoader;

	}
	
	
	@Override 
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converview, ViewGroup arg2) {
		final ViewHoder viewhoder;
		// Reuses the recycled row's holder from its tag, inflating and caching child views only
		// for a new row.
		if(converview==null){
			viewhoder = new ViewHoder();
			converview = LayoutInflater.from(context).inflate(R.layout.learningdata_donwload_donwed_itemlayout, null);
			
			viewhoder.img=(ImageView)converview.findViewById(R.id.learningdata_downloadeditem_imgid);
			viewhoder.title=(TextView)converview.findViewById(R.id.learningdata_downloadeditem_titleid);
			
			viewhoder.content=(TextView)converview.findViewById(R.id.learningdata_downloadeditem_contentid);
			viewhoder.download_prograss=(TextView)converview.findViewById(R.id.learningdata_downloadeditem_downprograssid);
			
			viewhoder.button=(Button)converview.findViewById(R.id.learningdata_downloadingitem_buttonid);	
			viewhoder.pb=(ProgressBar)converview.findViewById(R.id.learningdata_downloadeditem_progressbarid);	
					
			converview.setTag(viewhoder);
			
		}else{
			viewhoder=(ViewHoder)converview.getTag();
		}

		// A recycled row keeps the previous item's background, so the background is set every time
		// from this item's tag.
		if(arr.get(position).getTag().equals("0")){
			viewhoder.button.setBackgroundResource(R.drawable.downlodedelete_butttonbg_checkbox_noselect);
		}else{
			viewhoder.button.setBackgroundResource(R.drawable.downlodedelete_butttonbg_checkbox_select);
		}
		
		viewhoder.title.setText(arr.get(position).getTitle());


		final ViewHoder hoder=viewhoder;
		
		// Loads the thumbnail with the caller's options and plays the fade-in only after a
		// successful load.
		imageLoader.displayImage(arr.get(position).getImg_url(), viewhoder.img, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Animation anim = AnimationUtils.loadAnimation(context,  
			                    R.anim.fade_in);  
			            hoder.img.setAnimation(anim);  
			            anim.start();  
				};
		});
		
		// INVISIBLE hides the text but keeps its space in the row layout.
		viewhoder.content.setVisibility(View.INVISIBLE);
		
		// Selecting appends this row's position, course id and file name and raises the count.
		// Deselecting lowers the count and removes the first equal value from each list, because
		// remove with an object argument matches by equality.
		viewhoder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(arr.get(position).getTag().equals("0")){
					
					arr_posion.add(String.valueOf(position));
					arr_coserid.add(arr.get(position).getCourse_id());
					file_name.add(arr.get(position).getFile_name());
					
					hoder.button.setBackgroundResource(R.drawable.downlodedelete_butttonbg_checkbox_select);
					 arr.get(position).setTag("1");
					 
					 selectedCount+=1;
					 
					delete_number.setText("删除("+selectedCount+")");
				}else{
					hoder.button.setBackgroundResource(R.drawable.downlodedelete_butttonbg_checkbox_noselect);
					arr.get(position).setTag("0");
					selectedCount-=1;
					delete_number.setText("删除("+selectedCount+")");
					arr_posion.remove(String.valueOf(position));
					arr_coserid.remove(arr.get(position).getCourse_id());
					file_name.remove(arr.get(position).getFile_name());
					
				}
			

			
				 
			}
		});
		
	// Set again on every getView call; the handler reads only adapter fields, so the last one set
	// acts like any other. Each press empties the three lists first, then refills them with every
	// index or leaves them empty.
	allselect.setOnClickListener(new 	View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				arr_posion.clear();
				arr_coserid.clear();
				file_name.clear();
				allSelectToggle+=1;
				if(allSelectToggle%2==0){
				
					for(DownLoadedBeen been:arr){
						been.setTag("1");
					}
					// Redraws every row so each button picks up its new tag.
					notifyDataSetChanged();

					delete_number.setText("删除("+arr.size()+")");
					selectedCount=arr.size();
					
					for(int i=0;i<arr.size();i++){
						
						arr_posion.add(String.valueOf(i));
						arr_coserid.add(arr.get(i).getCourse_id());
						file_name.add(arr.get(i).getFile_name());
						
					}
				}else{
					for(DownLoadedBeen been:arr){
						
						been.setTag("0");
					}
					notifyDataSetChanged();

					delete_number.setText("删除");
					selectedCount=0;
		
					for(int i=0;i<arr.size();i++){
						arr_posion.remove(String.valueOf(i));
						arr_coserid.remove(arr.get(i).getCourse_id());
						file_name.remove(arr.get(i).getFile_name());
					}
				}
				
				
			}
		});
		
	
delete_number.setOnClickListener(new 	View.OnClickListener() {
	
	@Override
	public void onClick(View arg0) {
		
		if(arr_posion.size()>0){

			// Positions are parsed back from strings and sorted ascending.
			int[] positions=new int[arr_posion.size()];
			ArrayList<Integer> arr_delete_position;
			for (int i = 0; i <arr_posion.size(); i++) {
				positions[i]=Integer.parseInt(arr_posion.get(i));
			}
			
			arr_delete_position=BubbleSort(positions);
			// Removes from the highest position down, so one removal never shifts a lower index
			// still waiting to be removed. For rows 1, 3 and 5 it removes 5, then 3, then 1.
			for (int i = 0; i < arr_delete_position.size(); i++) {
				
				arr.remove(arr.get(arr_delete_position.get(arr_delete_position.size()-1-i)));
			}

			ArrayList<String> paths=new ArrayList<String>();
			
			// The three lists are read by the same index, so they must have equal length here.
			for (int i = 0; i < arr_posion.size(); i++) {

			productDAO.clearDownload(arr_coserid.get(i));
			// Each path is the item's file name under the midh folder of external storage.
			String path=Environment.getExternalStorageDirectory()+"/midh/"+file_name.get(i);
			
			paths.add(path);
			}
			
			Intent intent=new Intent();
		      intent.putStringArrayListExtra("key_doucumentname", paths);
			intent.setAction("android.intent.action.EDIT");
			context.sendBroadcast(intent);

			notifyDataSetChanged();

			// Once the broadcast is sent, the counter, the select-all toggle and all three
			// selection lists are reset.
			downed_text.setText("已下载("+arr.size()+")");
			delete_number.setText("删除");
			selectedCount=0;
			allSelectToggle=1;
			arr_posion.clear();
			arr_coserid.clear();
			file_name.clear();
		
		}
		
	}
});
		return converview;
	}
	
	/**
	 * Sorts values ascending in place, so the caller's array changes too, and returns the result
	 * boxed in a new list. Pass i moves the largest remaining value to index length-1-i: [5,1,3]
	 * becomes [1,3,5] after the first pass. An empty array gives an empty list.
	 */
	public ArrayList<Integer> BubbleSort(int[] values)
	{
		
		ArrayList<Integer> arr_int=new ArrayList<Integer>();
	    // 第一层循环
	    for (int i = 0; i < values.length; i++)
	    {
	        // 如果values数组的元素值大于values数组的下一个元素值，交换它们
	        for (int j = 0; j < values.length - i - 1; j++)
	        {
	            if (values[j] > values[j + 1])
	            {
	                int temp = values[j];
	                values[j] = values[j + 1];
	                values[j + 1] = temp;
	            }
	        }
	    }
	    
	    for (int i = 0; i < values.length; i++)
	    {
	    	arr_int.add(values[i]);
	    }
		return arr_int;
	}
	
	
	
	/**
	 * A directory must be empty before it can be removed, so its contents are deleted depth-first
	 * before the directory itself. A path that does not exist is left alone.
	 */
	public void deleteFile(File file){
		 if(file.exists()){
		    if(file.isFile()){
		     file.delete();
		    }else if(file.isDirectory()){
		     File files[] = file.listFiles();
		     for(int i = 0; i < files.length; i++){
		      this.deleteFile(files[i]);
		     }
		    }
		    file.delete();
		  }
		 }
	
	
	
/**
 * Reads a row's image URL from arr by the index given to execute, then shows it in the given view
 * through FinalBitmap in onPostExecute, which runs on the main thread.
 */
private final class AsycTaskImg extends
	AsyncTask<Integer, Integer, String> {
private ImageView img;

public AsycTaskImg(ImageView img) {

	this.img = img;

}

// 运行在子线程的方法

@Override

protected String doInBackground(
		Integer... params) {
	// 获取图片url

	String url = arr.get(
			params[0]).getImg_url();
	
	return url;
}

// 运行在主线程的方法

@Override

protected void onPostExecute(String result) {
	
	if (result != null) {
		if (img != null) {
						fb.display(img, result);
		}
	}
}
}

	/**
	 * Child views of one row, stored as the row's tag so findViewById runs only once per inflated
	 * row.
	 */
	class ViewHoder {
		ImageView img;
		TextView title,content,download_prograss;
		Button button;
		ProgressBar pb;
	}
}
