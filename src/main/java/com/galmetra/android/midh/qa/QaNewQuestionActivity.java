/*
 * Lets the user write a new question, pick a category and post it. The category can arrive preset
 * through the TYPE and CATEGORYNAME extras, or the user can choose it in QaCategoryActivity, whose
 * JSON reply updates the label text and resultType. Submit sends the content, the label text as
 * the category name, and resultType to a ProgressDialogAsyncTask that calls QuestionService.ask. A
 * posted Question goes back to the caller as JSON under ExtraStringKey.QUESTION with RESULT_OK;
 * otherwise the screen stays open. Back handling asks before discarding non-blank text.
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
import com.galmetra.android.midh.model.CategoryStatistics;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.qa.constant.ExtraStringKey;
import com.galmetra.android.midh.qa.constant.QaCategoryType;
import com.galmetra.android.midh.qa.util.ProgressDialogAsyncTask;
import com.galmetra.android.midh.qa.util.QaConstants;

/**
 * 提问
 */
public class QaNewQuestionActivity extends Activity{
	/**
	 * Used only by the remaining-characters counter, which shows this value minus the current text
	 * length.
	 */
	private final static int MAX_QUESTION_CONTENT_LENGTH = 500;
	/**
	 * Set in initSubmitBtn and kept as a field.
	 */
	Button submitBtn;
	//记录从既定的几个分类进入
	String type = QaCategoryType.ALL.name();
	
	//记录新增问题的分类
	String resultType ="PRODUCT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_new_question);
		initComponent();
	}

	private void initComponent() {
	    initBackBtn();	    
	    initSubmitBtn();
	    initContentEditText();
	    initCategoryBtn();
	    
    }
	
	private void initCategoryBtn() {
	    TextView categoryBtn = (TextView) findViewById(R.id.tv_qa_new_question_category);
	    
	    //从既定的几个分类进入，显示传入的分类名
	    Intent presIntent = getIntent();
	    // Replaces the ALL default with the caller's TYPE extra, which is null when none was
	    // passed. The same value is forwarded to the category picker on every click.
	    type = presIntent.getStringExtra("TYPE");
        String category = presIntent.getStringExtra("CATEGORYNAME");
        // Without a passed name the label keeps its layout text. Submit compares that text with
        // qa_select_category to detect that no category was chosen. A study name is asked as STUDY.
        if(!TextUtils.isEmpty(category)){                
            categoryBtn.setText(category);
            if(QaCategoryType.STUDY.name().equals(type)) resultType = type;
        }
	    
        categoryBtn.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The boolean flag and the current type are handed to the picker; its reply
                // arrives in onActivityResult under request code OPEN_CATEGORY.
                intent.putExtra("QaNewQuestionActivity", true);
                intent.putExtra("TYPE", type);
                intent.setClass(QaNewQuestionActivity.this, QaCategoryActivity.class);
                startActivityForResult(intent, QaConstants.OPEN_CATEGORY);
            }
        });
        
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a confirmed pick from the category picker is handled; cancelled or other results
	    // leave the label and resultType unchanged.
	    if(requestCode == QaConstants.OPEN_CATEGORY && resultCode==Activity.RESULT_OK){
	    	//用CatagoryStatics类接收QaCategoryActivity的返回值
	        String statistics = data.getStringExtra("CATEGORYSTATISTICS");	       
	        // The picker sends a CategoryStatistics as a JSON string under CATEGORYSTATISTICS. Its
	        // name becomes the label and its type becomes resultType.
	        CategoryStatistics categoryStatistics = JSON.parseObject(statistics, CategoryStatistics.class);            
            TextView categoryBtn = (TextView) findViewById(R.id.tv_qa_new_question_category);
            categoryBtn.setText(categoryStatistics.getCategoryName());
            //提问的分类赋值给resultType
            resultType = categoryStatistics.getType();
	    }
	    super.onActivityResult(requestCode, resultCode, data);	    
	}
	
    private void initSubmitBtn() {
        
		submitBtn = (Button) findViewById(R.id.btn_qa_new_question_submit);
		 
		submitBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			    
				EditText content = (EditText) findViewById(R.id.qa_question_et_content);
				// Read untrimmed, so leading and trailing spaces are posted as typed.
				String contentStr = content.getText().toString();
				
				// Uses the trimmed check, so whitespace-only text is refused here, just as it is
				// for the quit dialog.
				if (!hasContent()) {
					Toast.makeText(QaNewQuestionActivity.this, "提问内容为空", Toast.LENGTH_SHORT).show();
				} else {
				    String[] params = new String[3];
					params[0] = contentStr;
					//问题分类的名称
					TextView categoryBtn = (TextView) findViewById(R.id.tv_qa_new_question_category);					
					String categoryName = categoryBtn.getText().toString();
					// A label that still shows the layout prompt means no category was picked or
					// passed in; the match ignores case.
					String selectCategoryTip = getResources().getString(R.string.qa_select_category);
					if(selectCategoryTip.equalsIgnoreCase(categoryName)) {
                        Toast.makeText(QaNewQuestionActivity.this, "请选择类别", Toast.LENGTH_SHORT).show();
					}
					else {
	                    // The label text itself is sent as the category name, so it must hold the
	                    // picked or passed-in name. Positions matter: doInBackground reads index 0
	                    // as the title, 1 as the category name and 2 as the type.
	                    params[1] = categoryName;
	                    params[2] = resultType;
	                    new submitAsyncTask(QaNewQuestionActivity.this).execute(params);
					}					
				}
			}
		});
		
    }
	

    
    private void initBackBtn(){
        Button backBtn = (Button) findViewById(R.id.btn_qa_new_question_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text closes the screen at once; any other text asks
                // first.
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
            // Same rule as the back button, so both exits behave alike; for example, text of only
            // spaces closes without a prompt.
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
     * false.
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
     * Cancel only dismisses the dialog; OK dismisses it and finishes the activity, discarding the
     * unposted text.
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
                // For example, 42 typed characters show 458. The counter keeps its layout text
                // until the first edit.
                int leftLength = MAX_QUESTION_CONTENT_LENGTH - s.length();
                TextView wordCount = (TextView) findViewById(R.id.qa_question_tv_word_count);
                wordCount.setText(String.valueOf(leftLength));
               
            }
        });
    }
	//AsyncTask添加问题
	class submitAsyncTask extends ProgressDialogAsyncTask<String, Void, Question> {

		public submitAsyncTask(Activity activity) {
            super(activity);            
        }

		@Override
		protected Question doInBackground(String... params) {
			
			//得到QuestionService的实例
			QuestionService questionService = ServiceFactory.getService(QuestionService.class);
			// The content goes into the title field. The type is passed to ask separately and is
			// not set on the Question.
			Question question = new Question();
			question.setTitle(params[0]);
			question.setCategoryName(params[1]);
			// Stays null unless ask returns a value; a missing service and a thrown exception both
			// end in the failure toast.
			Question ret = null;
			if(questionService != null) {
				try {				    
					ret = questionService.ask(question, params[2]);
				} catch (Exception e) {
					e.printStackTrace();					
				}
			}
			
			return ret;
			
		}
		
		@Override
		protected void onPostExecute(Question result) {
			super.onPostExecute(result);
			if (null != result) {
				Toast.makeText(QaNewQuestionActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				// The Question is serialized with fastjson, and the result is set before finish so
				// the caller receives it in onActivityResult.
				String resultJson = JSON.toJSONString(result);
				Intent intent = new Intent();
				intent.putExtra(ExtraStringKey.QUESTION, resultJson);
				setResult(Activity.RESULT_OK, intent);
				finish();				
			} else {
				Toast.makeText(QaNewQuestionActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
			}			
		}	
	}
}
