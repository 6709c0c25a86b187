/*
 * Lets the user write a reply to one topic, optionally with one picture from the gallery or
 * camera, and send it in the background. The topic arrives as JSON in the starting intent and
 * fills the header. Picking a picture runs through onActivityResult and getBitmap, which show a
 * small preview and record the file path in picturePath. On submit, the typed text is stored in
 * topicContent and SubmitAsyncTask reads both fields: it uploads a compressed copy of the picture,
 * then posts the reply. The activity finishes with result 200 after a reply is sent and 400 when
 * the user leaves without sending.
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
import com.galmetra.android.midh.model.Topic;
import com.galmetra.android.midh.qa.util.ProgressDialogAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BbsTopicAnswerActivity extends Activity {
	/**
	 * Drives only the remaining-characters label; for example, 480 typed characters show 20
	 * remaining.
	 */
	private static final int MAX_QUESTION_CONTENT_LENGTH = 500;
	/** 保存返回的拍照的或者是图库的界面标识 **/
	private int PICTURE = 0;
	/**
	 * Request codes for startActivityForResult. getBitmap picks the image source by comparing
	 * against them, so PICTURE and CAMERA must stay distinct.
	 */
	private int CAMERA = 1;

	/**
	 * Parsed in initHeader; its id is what SubmitAsyncTask replies to.
	 */
	Topic topic;
	/**
	 * Set in the submit click handler just before the task starts, so the background thread posts
	 * exactly the text that passed the empty check.
	 */
	private String topicContent;
	/**
	 * Local file path of the chosen picture, filled by getBitmap and cleared by the delete button;
	 * SubmitAsyncTask uploads only when this is non-null and non-empty.
	 */
	private String picturePath;
	ImageView uploadImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_topic_answer);
		initComponent();
	}

	private void initComponent() {
		initHeader();
		initPicture();
		initBackBtn();
		initSubmitBtn();
		initContentEditText();
	}

	private void initHeader() {
		// The caller puts the topic under this key as JSON; BbsTopicDetailActivity does so when
		// opening this screen.
		String topicJson = getIntent().getStringExtra("INTENT_KEY");
		topic = JSON.parseObject(topicJson, Topic.class);
		TextView topicTitle = (TextView) findViewById(R.id.topic_title);
		topicTitle.setText(topic.getContent());
	}

	private void initSubmitBtn() {
		Button submitBtn = (Button) findViewById(R.id.topic_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText contentEditText = (EditText) findViewById(R.id.topic_content);
				topicContent = contentEditText.getText().toString();
				// Only zero length is rejected here, so text made only of spaces is still
				// submitted, while hasContent trims before it checks.
				if(TextUtils.isEmpty(topicContent)) {
					Toast.makeText(BbsTopicAnswerActivity.this, "回答内容为空", Toast.LENGTH_SHORT).show();
				} else {
					new SubmitAsyncTask(BbsTopicAnswerActivity.this).execute();
				}
			}
		});
	}

	private void initBackBtn() {
		Button backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasContent()) {
					showQuitDialog();
				} else {
					unSuccessfinish();
				}
			}
		});
	}

	private void initContentEditText() {
		EditText contentEditText = (EditText) findViewById(R.id.topic_content);
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,	int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit from the full current length, not from the change
				// size.
				int leftLength = MAX_QUESTION_CONTENT_LENGTH - s.length();
				TextView wordCount = (TextView) findViewById(R.id.topic_remain_num);
				wordCount.setText("还可输入" + leftLength + "字");
			}
		});
	}

	private void initPicture() {
		uploadImg = (ImageView) findViewById(R.id.upload_img);
		uploadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BbsTopicAnswerActivity.this);
				builder.setTitle("上传图片");
				builder.setMessage("请选择上传方式");
				builder.setPositiveButton("相册",new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 打开本地相册
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						// The PICTURE request code tells getBitmap to read the picked image's URI
						// from the result intent.
						startActivityForResult(intent, PICTURE);
					}
				});
				builder.setNeutralButton("拍照",new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 调用系统的拍照功能
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full photo to a fixed temporary file; getBitmap
						// later rebuilds the same URI instead of using the result intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, getBbsTopicCameraTempImg());
						startActivityForResult(intent, CAMERA);
					}
				});
				builder.setNegativeButton("删除",new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						uploadImg.setBackgroundResource(R.drawable.bbs_head_photo_default_normal);
						uploadImg.setImageBitmap(null);
						// With the path cleared, submitting sends the reply with an empty picture
						// value and no upload.
						picturePath = null;
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * Builds the same path on every call, so the URI handed to the camera and the one read back in
	 * getBitmap match; each new photo overwrites image.png.
	 */
	public static Uri getBbsTopicCameraTempImg() {
		String path = Environment.getExternalStorageDirectory() + "/midh/bbs/temp";
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		String filePath = path + "/image.png";
		return Uri.fromFile(new File(filePath));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result code other than a cancel goes on to load an image.
		if (resultCode != RESULT_CANCELED) {
			// Besides returning the preview, getBitmap stores picturePath, which is what submit
			// later uploads.
			final Bitmap bitmap = getBitmap(requestCode, data);
			if (bitmap != null) {
				// onActivityResult runs on the main thread, so this Handler posts back to it; the
				// preview appears about 500 ms later.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						uploadImg.setImageBitmap(bitmap);
						uploadImg.setVisibility(View.VISIBLE);
					}
				}, 500);
			}
		}
	}

	/**
	 * 获取图片
	 */
	private Bitmap getBitmap(int requestCode, Intent data) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			// 取得选择图片的返回图片路径
			Uri uri = null;
			// The request code picks the source: camera results are read from the temporary file,
			// gallery results from the returned URI.
			if (CAMERA == requestCode) {
				uri = getBbsTopicCameraTempImg();
			} else if (PICTURE == requestCode) {
				uri = data.getData();
			}
			picturePath = ImagePathUtils.getPath(this, uri);

			ContentResolver cr = getContentResolver();
			inputStream = cr.openInputStream(uri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The 150 by 150 target goes to ImageUtils, which chooses inSampleSize; a value of 4
			// would decode at a quarter of the width and height, keeping the preview small.
			Pair<Integer, Integer> bitmapSize = new Pair<Integer, Integer>(150, 150);
			options.inSampleSize = ImageUtils.getBitmapFactorySampleSize(this, uri, bitmapSize);
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		} catch (Exception e) {
			Log.e(BbsTopicAddActivity.class.getName(),"erroe", e);
		} finally {
			// The stream is closed on both the success and the failure path; an error while
			// closing is ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event is handled, so the back action behaves like the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (hasContent()) {
				showQuitDialog();
			} else {
				unSuccessfinish();
			}
			// Returning true stops the default back handling, which would otherwise close the
			// screen without the unsaved-text check.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean hasContent() {
		EditText contentEditText = (EditText) findViewById(R.id.topic_content);
		Editable content = contentEditText.getText();
		// Trimming makes text made only of spaces count as empty, so leaving with such text asks
		// no question.
		return content != null && !TextUtils.isEmpty(content.toString().trim());
	}

	private void showQuitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("有内容尚未发布,确定退出?");
		builder.setTitle("提示");
		builder.setNegativeButton(getResources().getString(R.string.cancel),new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getResources().getString(R.string.ok),new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						unSuccessfinish();
					}
				});
		builder.show();
	}

	public void unSuccessfinish() {
		// 400 marks that no reply was sent; BbsTopicDetailActivity reacts only to 200.
		setResult(400, null);
		finish();
	}
	class SubmitAsyncTask extends ProgressDialogAsyncTask<String, Void, Boolean> {
		public SubmitAsyncTask(Activity context) {
			super(context);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Starts true and becomes false on any exception from compression, upload or reply.
			Boolean replied = true;
			try {
				String picture = "";
				if (picturePath != null && picturePath.length() > 0) {
					UploadService uploadService = ServiceFactory.getService(UploadService.class);
					// The compressed copy sits beside the original with a suffix, for example
					// /sdcard/a.jpg becomes /sdcard/a.jpgtemp, and it is deleted after the upload.
					String compressPath = picturePath + "temp";
					BitmapUtil.saveCompressImg(picturePath, compressPath);
					Attachment attachment = uploadService.upload(new File(compressPath));
					// Stays "" when no picture is chosen, and the reply is sent with that empty
					// value.
					picture = attachment.getFileUrl();
					FileUtils.delete(compressPath);
				}
				DiscussService service = ServiceFactory.getService(DiscussService.class);
				service.reply(topic.getTopicId(), topicContent, picture);
			} catch (Exception e) {
				replied = false;
				Log.e(BbsTopicAnswerActivity.class.getName(), "回复帖子失败！", e);
				e.printStackTrace();
			}
			return replied;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// 200 makes BbsTopicDetailActivity raise its reply count and reload the list.
			if (result != null && result) {
				Toast.makeText(BbsTopicAnswerActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
				setResult(200, null);
				finish();
			} else {
				Toast.makeText(BbsTopicAnswerActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
