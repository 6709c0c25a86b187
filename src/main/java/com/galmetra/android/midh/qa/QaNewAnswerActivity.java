/*
 * Lets the user write an answer to one question and post it. The question id arrives as an Intent
 * extra. Submit checks the text and the id, then a ProgressDialogAsyncTask calls
 * QuestionService.answer off the main thread. On success the new Answer goes back to the caller as
 * JSON under ExtraStringKey.ANSWER with RESULT_OK and the screen closes; on failure it stays open
 * with the text intact. The on-screen back button and the hardware back key both ask for
 * confirmation only when the text holds non-blank content.
 */
package com.galmetra.android.midh.qa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.QuestionService;
import com.galmetra.android.midh.model.Answer;
import com.galmetra.android.midh.qa.constant.ExtraStringKey;
import com.galmetra.android.midh.qa.util.ProgressDialogAsyncTask;

/**
 * 新增回答
 */
public class QaNewAnswerActivity extends Activity{
	
	/**
	 * Used only by the remaining-characters counter, which shows this value minus the current text
	 * length.
	 */
	private final static int MAX_QUESTION_CONTENT_LENGTH = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_new_answer);
		initComponent();
	}

	private void initComponent() {
	    initBackBtn();
	    initSubmitBtn();	    
	    initContentEditText();
    }

	/**
	 * 获得提交问题的ID
	 */
    private String getQuestionId(){
	    // Read afresh on each submit; returns null when the caller passed no QUESTION_ID extra,
	    // and the submit handler treats that as a failure.
	    Intent intent = getIntent();
	    return intent.getStringExtra(ExtraStringKey.QUESTION_ID);
	    
    }

    private void initSubmitBtn() {
        Button submit = (Button) findViewById(R.id.btn_qa_new_answer_submit);
		 
        submit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			    
				EditText content = (EditText) findViewById(R.id.qa_question_et_content);
				String contentStr = content.getText().toString();
				
				// Rejects only zero-length text; no trimming is done before the text is posted.
				if (TextUtils.isEmpty(contentStr)) {
					Toast.makeText(QaNewAnswerActivity.this, "回答内容为空", Toast.LENGTH_SHORT).show();
				} else {
				    
				    String questionId = getQuestionId();		
				    if(TextUtils.isEmpty(questionId)){
				        Toast.makeText(QaNewAnswerActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				    }else{
				        // Order matters: doInBackground reads params[0] as the question id and
				        // params[1] as the answer text.
				        String[] params = {questionId,contentStr};
				        new submitAsyncTask(QaNewAnswerActivity.this).execute(params);
				    }			 
				   
				}
			}
		});
    }
    
    private void initBackBtn(){
        Button backBtn = (Button) findViewById(R.id.btn_qa_new_answer_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Blank or whitespace-only text closes the screen at once; any other text asks
			    // first, so typed text is never dropped without a prompt.
			    if (hasContent()) {
                    showQuitDialog();
                } else {
                    finish();
                }			 
			}
		});
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK 
        && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (hasContent()) {
                showQuitDialog();
            } else {
                finish();
            }
            //返回键已处理，不再交给系统关闭页面
            return true;
        }   
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * True only when the field holds at least one non-whitespace character; for example "  " gives
     * false and " a" gives true.
     */
    private boolean hasContent(){
        EditText content = (EditText) findViewById(R.id.qa_question_et_content);
        Editable contentEa = content.getText();
        if(null != contentEa){
            return !TextUtils.isEmpty(contentEa.toString().trim());   
        }
        return false;
    }
    
    /**
     * Cancel only dismisses the dialog and keeps the user editing; OK dismisses it and finishes
     * the activity, discarding the text without posting it.
     */
    private void showQuitDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("有内容尚未发布,确定退出?");
        builder.setTitle("提示");
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.show();
    }
    
    private void initContentEditText(){
        EditText content = (EditText) findViewById(R.id.qa_question_et_content);
        content.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // For example, 120 typed characters show 380. The counter keeps its layout text
                // until the first edit.
                int leftLength = MAX_QUESTION_CONTENT_LENGTH - s.length();
                TextView wordCount = (TextView) findViewById(R.id.qa_question_tv_word_count);
                wordCount.setText(String.valueOf(leftLength));
               
            }
        });
    }
	    
	//添加回答，调用QuestionService的answer接口
	class submitAsyncTask extends ProgressDialogAsyncTask<String, Void, Answer> {

		public submitAsyncTask(Activity activity) {
            super(activity);            
        }

		@Override
		protected Answer doInBackground(String... params) {
			// Stays null if no service instance is available or if the call throws; onPostExecute
			// reads null as failure.
			Answer ret = null;
			
			//得到QuestionService的实例				
			QuestionService questionService = ServiceFactory.getService(QuestionService.class);
			if (questionService != null) {				
				try {							    					
					ret = questionService.answer(params[0],params[1]);									
				} catch (Exception e) {
					e.printStackTrace();					
				}
				
			} 
			
			return ret;
			
		}
		
		@Override
		protected void onPostExecute(Answer result) {
			super.onPostExecute(result);
			if (null !=result) {
				Toast.makeText(QaNewAnswerActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				// The Answer is serialized with fastjson so the caller can rebuild it from the
				// string extra.
				String resultJson = JSON.toJSONString(result);
				Intent intent = new Intent();
				intent.putExtra(ExtraStringKey.ANSWER, resultJson);
				// The result is set before finish so the calling activity receives it in
				// onActivityResult.
				setResult(Activity.RESULT_OK, intent);
				finish();				
			} else {
				Toast.makeText(QaNewAnswerActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
			}			
		}
		
		
	}
	
	
}
