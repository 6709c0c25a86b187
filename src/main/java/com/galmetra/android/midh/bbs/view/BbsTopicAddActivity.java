/*
 * Lets the user compose and post a forum topic with a module, a title, text content and an
 * optional picture. onCreate wires the header (back handling, a module chooser popup, and a module
 * preselected from the intent's JSON extra), the submit button, a remaining-character counter and
 * a picture chooser. A gallery pick or camera shot comes back through onActivityResult and
 * getBitmap, which store picturePath and show a downsampled preview. Submit checks the fields,
 * then runs SubmitAsyncTask, which uploads a compressed copy of the picture if there is one and
 * then adds the topic; the activity finishes with result 200 after posting and 400 when left
 * without posting.
 */
package com.galmetra.android.midh.bbs.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.DiscussService;
import com.galmetra.android.midh.api.UploadService;
import com.galmetra.android.midh.bbs.utils.BitmapUtil;
import com.galmetra.android.midh.bbs.utils.FileUtils;
import com.galmetra.android.midh.bbs.utils.ImagePathUtils;
import com.galmetra.android.midh.bbs.utils.ImageUtils;
import com.galmetra.android.midh.model.Attachment;
import com.galmetra.android.midh.model.TopicModule;
import com.galmetra.android.midh.qa.util.ProgressDialogAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BbsTopicAddActivity extends Activity {

	ImageView uploadImg;
	private String topicTitle;
	/**
	 * Module id sent with the topic; while it is null or empty, submit stops at the first check
	 * with the choose-a-module toast.
	 */
	public String topicModuleId;
	private String topicContent;
	/**
	 * Filesystem path of the chosen picture, set in getBitmap and cleared by the delete choice;
	 * null or empty means no upload happens.
	 */
	private String picturePath;
	/**
	 * Request codes for startActivityForResult; getBitmap uses them to pick where the image URI
	 * comes from.
	 */
	private int PICTURE = 0;
	private int CAMERA = 1;
	BbsModulePopupWindow modulePopupWindow;
	public TextView topicModuleChange;
	/**
	 * Only feeds the counter text; the remaining count can go negative, e.g. 520 characters shows
	 * -20.
	 */
	private static final int MAX_QUESTION_CONTENT_LENGTH = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_topic_add);
		initComponent();
	}

	private void initComponent() {

		initHeader();

		initSubmitBtn();

		initContentEditText();

		initPicture();
	}

	private void initSubmitBtn() {
		Button submitBtn = (Button) findViewById(R.id.topic_submit);
		submitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            	 EditText titleEditText = (EditText) findViewById(R.id.topic_title);
            	 topicTitle = titleEditText.getText().toString();
            	 // Checks run in order (module, title, content) and only the first failure shows a
            	 // toast; content is read only once the title passes.
            	 if (TextUtils.isEmpty(topicModuleId)) {
            		 Toast.makeText(BbsTopicAddActivity.this, "请选择版块！", Toast.LENGTH_SHORT).show();
            	 } else if (TextUtils.isEmpty(topicTitle))
 			  	 {
            		 Toast.makeText(BbsTopicAddActivity.this, "话题标题不能为空！", Toast.LENGTH_SHORT).show();
 			  	 }
 			  	else
 			  	{
	            	 EditText contentEditText = (EditText) findViewById(R.id.topic_content);
	            	 topicContent = contentEditText.getText().toString();
	            	 if(TextUtils.isEmpty(topicContent))
	            	 {
	            		 Toast.makeText(BbsTopicAddActivity.this, "话题内容不能为空！", Toast.LENGTH_SHORT).show();
	            	 }
	            	 else {
	            		 // The array passed in is never read; doInBackground takes every input
	            		 // from the activity's fields.
	            		 new SubmitAsyncTask(BbsTopicAddActivity.this).execute(new String[2]);
	            	 }
            	}
            }
        });
	}



	/**
	 * Runs the upload and the post off the main thread and reports a single success or failure
	 * flag back on it.
	 */
	class SubmitAsyncTask extends ProgressDialogAsyncTask<String, Void, Boolean> {

		public SubmitAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String pictureUrl = "";
				if (picturePath != null && picturePath.length() > 0) {
					UploadService uploadService = ServiceFactory.getService(UploadService.class);
					// The compressed copy sits next to the original with a "temp" suffix, e.g.
					// /sdcard/a.jpg becomes /sdcard/a.jpgtemp, and is deleted once uploaded.
					String compressPath = picturePath+"temp";
					BitmapUtil.saveCompressImg(picturePath,compressPath);
					Attachment attachment = uploadService.upload(new File(compressPath));
					pictureUrl = attachment.getFileUrl();
					FileUtils.delete(compressPath);
				}

				DiscussService service = ServiceFactory.getService(DiscussService.class);
				// pictureUrl stays the empty string when no picture was chosen.
				service.addTopic(topicModuleId,topicContent,pictureUrl,topicTitle);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result)
			{
				Toast.makeText(BbsTopicAddActivity.this, "发帖成功",Toast.LENGTH_SHORT).show();
				 // 200 marks a successful post to the caller; unSuccessfinish uses 400 for the
				 // other exits.
				 setResult(200, null);
				 finish();
			}
			else
			{
				Toast.makeText(BbsTopicAddActivity.this, "发帖失败",Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initHeader() {
		modulePopupWindow = new BbsModulePopupWindow(BbsTopicAddActivity.this);
		modulePopupWindow.initPopupWindow();
		Button backButton = (Button) findViewById(R.id.back_btn);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(hasContent())
                {
                    showQuitDialog();
                }
                else {
                    unSuccessfinish();
                }
            }
        });


		topicModuleChange = (TextView) findViewById(R.id.topic_module_change);
		topicModuleChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modulePopupWindow.showPopupWindow();
			}
		});
		// 获取话题模块信息
		String topicJson = getIntent().getStringExtra("INTENT_KEY");
		// When parsing gives null, topicModuleId stays unset and the label prompts for a module,
		// so submit cannot pass until one is chosen.
		TopicModule topicModule = JSON.parseObject(topicJson, TopicModule.class);
		if (topicModule != null) {
			topicModuleId = topicModule.getModuleId();
			topicModuleChange.setText(topicModule.getModuleName());
		} else {
			topicModuleChange.setText("请选择版块");
		}

	}
	private void initContentEditText() {
		EditText contentEditText = (EditText) findViewById(R.id.topic_content);
		contentEditText.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Remaining count is the limit minus the current length, e.g. 500 - 120 gives
				// "还可输入380字".
				int leftLength = MAX_QUESTION_CONTENT_LENGTH - s.length();
				TextView wordCount = (TextView) findViewById(R.id.topic_remain_num);
				wordCount.setText("还可输入" + leftLength + "字");
			}
		});
	}



	private void initPicture() {

		modulePopupWindow.initPopupWindow();
		uploadImg = (ImageView) findViewById(R.id.upload_img);
		// The dialog offers three choices: gallery, camera, or removing the current picture.
		uploadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BbsTopicAddActivity.this);
				builder.setTitle("上传图片");
				builder.setMessage("请选择上传方式");
				builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");

						startActivityForResult(intent, PICTURE);
					}
				});
				builder.setNeutralButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes to the fixed temp file, which getBitmap reads back for
						// the CAMERA request code.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, getBbsTopicCameraTempImg());
						startActivityForResult(intent, CAMERA);
					}
				});
				builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Resets the preview and clears picturePath so the next submit uploads
						// nothing.
						uploadImg.setBackgroundResource(R.drawable.bbs_head_photo_default_normal);
						uploadImg.setImageBitmap(null);
						picturePath = null;
					}
				});
				// 让弹出框显示
				builder.show();
			}
		});
	}

	/**
	 * Builds midh/bbs/temp under external storage, creating the folders if needed; every capture
	 * reuses image.png, so a new photo overwrites the previous one.
	 */
	public static Uri getBbsTopicCameraTempImg() {
		String path = Environment.getExternalStorageDirectory() + "/midh" + "/bbs" + "/temp";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
		}
		String fileName = path + "/image.png";// 图片名字
		return Uri.fromFile(new File(fileName));
	}





	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or capture leaves the current picture and preview unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// A null bitmap means the pick or decode failed, and the old preview stays.
		final Bitmap bitmap = getBitmap(requestCode, data);

		if (bitmap != null) {
			// The preview is set on the main thread after a 500 ms delay.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					uploadImg.setImageBitmap(bitmap);
					uploadImg.setVisibility(View.VISIBLE);
				}
			}, 500);
		}
	}

	/**
	 * 获取照片地址
	 */
	private Bitmap getBitmap(int reqCode, Intent data) {
		Bitmap bitmap = null;
		InputStream is = null;

		try {
			Uri uri = null;
			// Camera results are read from the fixed output URI rather than from data; for any
			// other request code uri stays null and the call below fails into the catch.
			if (CAMERA == reqCode)
				uri = getBbsTopicCameraTempImg();
			else if (PICTURE == reqCode) {
				uri = data.getData();
			}

			// picturePath is updated before decoding, so a picture that fails to decode can still
			// be uploaded on submit.
			picturePath = ImagePathUtils.getPath(this, uri);

			ContentResolver resolver = getContentResolver();

			is = resolver.openInputStream(uri);

			BitmapFactory.Options opts = new BitmapFactory.Options();

			Pair<Integer,Integer> outSize = new Pair<Integer,Integer>(150,150);

			// ImageUtils derives the sample size from a 150 by 150 target so the preview is
			// decoded smaller than the source image.
			opts.inSampleSize = ImageUtils.getBitmapFactorySampleSize(this, uri, outSize);

			bitmap = BitmapFactory.decodeStream(is, null, opts);
		} catch (Exception e) {
			// Errors are only logged; the method then returns null and the preview is left
			// unchanged.
			Log.e(BbsTopicAddActivity.class.getName(), "erroe", e);
		} finally {
			// Closes the stream whether or not decoding succeeded; close errors are ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}
		}

		return bitmap;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key follows the same rule as the header back button: confirm when content exists,
		// otherwise finish with 400.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(hasContent())
            {
                showQuitDialog();
            }
            else {
                unSuccessfinish();
            }
            // handled here so the default back handling does not close the activity behind the dialog
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the content field counts, and whitespace alone counts as empty, e.g. a typed title with
	 * blank content exits without asking; it also overwrites topicContent.
	 */
	private boolean hasContent()
    {
        EditText contentEditText = (EditText) findViewById(R.id.topic_content);
        topicContent = contentEditText.getText().toString();
        return topicContent != null && !TextUtils.isEmpty(topicContent.trim());
    }


    /**
     * Cancel just closes the dialog and keeps editing; OK leaves without posting through
     * unSuccessfinish.
     */
    private void showQuitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("有内容尚未发布,确定退出?");
        builder.setTitle("提示");

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                unSuccessfinish();
            }
        });
        builder.show();
    }

    /**
     * Result 400 tells the caller the activity closed without a post.
     */
    public void unSuccessfinish(){
        setResult(400, null);
        finish();
    }
}
