/*
 * Lists download entries with a per-row selection button and deletes the chosen ones. Each entry's
 * tag string marks it selected ("1") or not ("0"). Three parallel lists collect the selected
 * positions, course ids and file names as rows are toggled or select-all is pressed. getView also
 * rebinds the shared select-all and delete buttons, which read and reset the same lists along with
 * selectedCount and selectAllToggle. Delete removes the chosen entries from the backing list,
 * clears each course's download record through the DAO, and refreshes the counts on the delete
 * button and the downloading label.
 */
package com.galmetra.android.midh.learndata;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.galmetra.android.midh.dao.ProductDAO;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class DownLoadingDeleteAdapter extends BaseAdapter {

	private Context                   context;
	private ArrayList<DownLoadingBeen>arr;
	/**
	 * Number of selected rows, shown on the delete button as "删除(n)"; it goes back to 0 after
	 * delete or deselect-all.
	 */
	private int                       selectedCount=0;
	/**
	 * Parity decides what select-all does, and the value is incremented before each check.
	 * Starting from 1, the first press gives 2 (even, select all) and the next gives 3 (odd,
	 * deselect all). Delete resets it to 1.
	 */
	private int 			          selectAllToggle = 1;
	private Button                    allselect;
	private Button                    delete_number;
	/**
	 * Positions are stored as strings, so remove(String.valueOf(position)) drops the matching
	 * entry by value rather than by index.
	 */
	private ArrayList<String>         arr_posion;
	private ArrayList<String>         arr_coserid;
	private ArrayList<String>         file_name;
	private TextView                  downing_text;
	private ProductDAO				  productDAO;
	private FinalBitmap               fb;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	
	public DownLoadingDeleteAdapter(Context context, ArrayList<DownLoadingBeen> arr, Button allselect,
			Button delete_number,ProductDAO productDAO,TextView downing_text,FinalBitmap fb,DisplayImageOptions options,ImageLoader imageLoader) {
		super();
		this.context = context;
		this.arr = arr;
		this.allselect = allselect;
		this.delete_number = delete_number;
		arr_posion =new ArrayList<String>();
		arr_coserid =new ArrayList<String>();
		file_name=new ArrayList<String>();
		this.productDAO = productDAO;
		this.downing_text = downing_text;
		this.fb = fb;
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
	public View getView(final int position, View converview, ViewGroup parent) {

		final ViewHoder hoder;
		// The holder is built once per inflated row and kept in the view's tag for reuse.
		if (converview == null) {
			hoder = new ViewHoder();
			converview = LayoutInflater.from(context).inflate(
					R.layout.learningdata_donwload_donwingdelete_itemlayout,
					null);
			hoder.img = (ImageView) converview
					.findViewById(R.id.learningdata_downloadingitem_imgid);
			hoder.title = (TextView) converview
					.findViewById(R.id.learningdata_downloadingitem_titleid);
			hoder.content = (TextView) converview
					.findViewById(R.id.learningdata_downloadingitem_contentid);
			hoder.download_prograss = (TextView) converview.findViewById(R.id.learningdata_downloadingitem_downprograssid);
			hoder.button = (Button) converview
					.findViewById(R.id.learningdata_downloadingitem_buttonid);
			hoder.pb = (ProgressBar) converview.findViewById(R.id.learningdata_downloadingitem_progressbarid);
			converview.setTag(hoder);
		} else {
			hoder = (ViewHoder) converview.getTag();
		}
		// The background follows the bound entry's stored tag, so a recycled view shows the state
		// of its current entry, not the one it showed before.
		if (arr.get(position).getTag().equals("0")) {
			hoder.button.setBackgroundResource(R.drawable.downlodedelete_butttonbg_checkbox_noselect);
		} else {
			hoder.button.setBackgroundResource(R.drawable.downlodedelete_butttonbg_checkbox_select);
		}
		imageLoader.displayImage(arr.get(position).getImg_url(),hoder.img,options,new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Animation anim=AnimationUtils.loadAnimation(context,R.anim.fade_in);
				hoder.img.setAnimation(anim);
				anim.start();
			}
			
		});
		
		hoder.title.setText(arr.get(position).getTitle());
		// If the rate has a fraction, the cast drops it; for example 45.7 shows as 45 on the bar
		// and as "45%".
		hoder.pb.setProgress((int)arr.get(position).getDownloading_rate());
		hoder.download_prograss.setText(String.valueOf((int)arr.get(position).getDownloading_rate())+"%");
		// The listener captures this bind's position and holder. Each toggle updates the entry's
		// tag, the counter and all three lists together, so delete sees the same selection the
		// buttons show.
		hoder.button.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(arr.get(position).getTag().equals("0")){
							arr_posion.add(String.valueOf(position));
							arr_coserid.add(arr.get(position).getCourse_id());
							file_name.add(arr.get(position).getFile_name());
							hoder.button.setBackgroundResource(R.drawable.downlodedelete_butttonbg_checkbox_select);
							arr.get(position).setTag("1");
							selectedCount=selectedCount+1;
							delete_number.setText("删除("+selectedCount+")");
						}else{
							hoder.button.setBackgroundResource(R.drawable.downlodedelete_butttonbg_checkbox_noselect);
							arr.get(position).setTag("0");
							selectedCount=selectedCount-1;
							delete_number.setText("删除("+selectedCount+")");
							// Removal is by value: it takes out the first matching position
							// string, course id and file name.
							arr_posion.remove(String.valueOf(position));
							arr_coserid.remove(arr.get(position).getCourse_id());
							file_name.remove(arr.get(position).getFile_name());
						}

					}
				});
		
		
		// Both shared buttons get a new listener on every getView call. Each one replaces the
		// previous listener, and all of them act on the same adapter fields.
		allselect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The lists are emptied first, so select-all rebuilds them from scratch without
				// keeping entries from earlier row toggles.
				arr_posion.clear();
				arr_coserid.clear();
				file_name.clear();
				selectAllToggle++;
				if (selectAllToggle%2 == 0) {
					// 全选
					for (DownLoadingBeen been : arr) {
						been.setTag("1");
					}
					notifyDataSetChanged();
					delete_number.setText("删除("+arr.size()+")");
					selectedCount = arr.size();
					for (int i = 0; i < arr.size(); i++) {
						arr_posion.add(String.valueOf(i));
						arr_coserid.add(arr.get(i).getCourse_id());
						file_name.add(arr.get(i).getFile_name());
					}
				}
				else {
					//全不选
					for (DownLoadingBeen been : arr) {
						been.setTag("0");
					}
					notifyDataSetChanged();
					delete_number.setText("删除");
					selectedCount = 0;
					for (int i = 0; i < arr.size(); i++) {
						arr_posion.remove(String.valueOf(i));
						arr_coserid.remove(arr.get(i).getCourse_id());
						file_name.remove(arr.get(i).getFile_name());
					}
						
				}
				
			}
		});
		
		delete_number.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<Integer> arr_int;
				// Delete does nothing while no position is recorded.
				if(arr_posion.size()>0){
					int [] positions=new int [arr_posion.size()];
					for(int i=0;i<arr_posion.size();i++){
						positions[i]=Integer.parseInt(arr_posion.get(i));
					}
					// Positions are sorted ascending and then removed from the largest down. For
					// selected positions 3, 0 and 2, removals run at 3, 2 and 0, so each index
					// still points at its intended entry when it is used.
					arr_int =BubbleSort(positions);
					// 从后往前删除，避免位置错乱
					for(int i=0;i<arr_int.size();i++){
						arr.remove(arr.get(arr_int.get(arr_int.size()-1-i)));
					}
					
					// Course ids are added and removed in step with positions, so the list holds
					// one id per recorded position.
					for(int i=0;i<arr_posion.size();i++){
						productDAO.clearDownload(arr_coserid.get(i));
					}
					notifyDataSetChanged();
					downing_text.setText("下载中("+arr.size()+")");
					delete_number.setText("删除");
					selectedCount=0;
					// Resetting the toggle means the next select-all press selects everything
					// again.
					selectAllToggle=1;
					arr_posion.clear();
					arr_coserid.clear();
					file_name.clear();
				}
			}
		});
		
		
		return converview;
	}
	
	/**
	 * Reads an entry's image URL off the UI thread by position and passes it to FinalBitmap for
	 * display. It skips the display when the URL or the target view is null.
	 */
	private final class AsycTaskImg  extends AsyncTask<Integer, Integer, String>{
		private ImageView img;
		
		public AsycTaskImg (ImageView img){
			this.img=img;
		}

		@Override
		protected String doInBackground(Integer... params) {
			return arr.get(params[0]).getImg_url();
		}

		@Override
		protected void onPostExecute(String result) {
			if(result != null && this.img != null){
				fb.display(this.img, result);
			}
		}
	}
	
	/**
	 * Sorts the given array in place, ascending, by swapping neighbours; each pass moves the
	 * largest remaining value to the end. It then copies the result into a boxed list, so the
	 * caller's array is reordered too.
	 */
	public ArrayList<Integer> BubbleSort(int [] arr) {  
        ArrayList<Integer> arr_int=new ArrayList<Integer>();
		for (int i = 0; i < arr.length; i++) //总共要走几趟  
        {  
            for (int j = 0; j < arr.length - i -1; j++)  
            {  
                if (arr[j] > arr[j + 1])  
                {  
                    int iTemp = arr[j];  
                    arr[j] = arr[j + 1];  
                    arr[j + 1] = iTemp;  
                }  
            }  
              
        }  
	for(int i=0;i<arr.length;i++){
	     arr_int.add(arr[i]);
	}
        return arr_int;
  
    } 
	
	/**
	 * Deletes depth-first, removing a directory's contents before the directory itself, since a
	 * non-empty directory cannot be deleted. A path that does not exist is left alone.
	 */
	public void deleteFile(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                    deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                }
            }
            file.delete(); // 删除文件夹
        } 
    }
	
	/**
	 * Holds a row's view references, cached in the row's tag so later binds skip findViewById.
	 */
	class ViewHoder {
		ImageView img;
		TextView title;
		TextView content;
		TextView download_prograss;
		Button button;
		ProgressBar pb;
	}

}
