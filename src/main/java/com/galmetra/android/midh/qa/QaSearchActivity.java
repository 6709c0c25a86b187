/*
 * Shows questions whose title matches a keyword, with past keywords offered as suggestions.
 * initDatas must run first, because the later init steps and search use the input manager, history
 * DAO, keywords and empty view it sets up. Init then runs one search with the SEARCH_KEYWORDS
 * extra. Each search writes the keyword into the shared question, loads one page through
 * QaOnlineCtrl on a ProgressDialogAsyncTask, fills the adapter and saves the keyword to history.
 * Tapping a result opens its detail, and an answer count sent back from there is written into that
 * row.
 */
package com.galmetra.android.midh.qa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.impl.SearchHistoryDAOImpl;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.qa.constant.EnterDetail;
import com.galmetra.android.midh.qa.ctrl.QaOnlineCtrl;
import com.galmetra.android.midh.qa.ctrl.SearchResultAdapter;
import com.galmetra.android.midh.qa.util.ProgressDialogAsyncTask;
import com.galmetra.android.midh.qa.util.QaConstants;
import com.galmetra.android.midh.qa.util.Utils;
import com.galmetra.android.midh.utils.OpenPage;

import java.util.List;

/**
 * 搜索页
 */
public class QaSearchActivity extends Activity {

    InputMethodManager imm;
    AutoCompleteTextView keywordsView;
    /**
     * Created with no data and refilled by each search result.
     */
    SearchResultAdapter resultAdapter;
    ListView searchResultList;
    /**
     * Supplies the suggestion list once at start and stores each searched keyword afterwards.
     */
    SearchHistoryDAOImpl recordDao;
    
    TextView emptyView;
    
    //搜索kw
    String keywords;
    /**
     * Reused by every search as the query; only its title is set in this class.
     */
    Question question;
    /**
     * Paging settings passed to each load; auto paging is turned off in initDatas.
     */
    OpenPage<Question> page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_search);
		init();
    }
    /**
     * 初始化数据，初始化调用接口方法
     */
    private void init() {
    	
    	initDatas();
    	
    	initBackBtn();
    	
    	initSearchView();
    	
    	initResultList();
    	
    	// Runs even when no SEARCH_KEYWORDS extra was given, so the keyword may be null here.
    	search(keywords);
    }
    
    private void initDatas(){
    	question = new Question();
    	page = new OpenPage<Question>();
    	page.setAutoPaging(false);
    	imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	keywords = getIntent().getStringExtra("SEARCH_KEYWORDS");
    	recordDao = new SearchHistoryDAOImpl(this);
    	emptyView = (TextView)findViewById(R.id.emptyView);
    }
    
    private void initBackBtn() {
        Button backBtn = (Button)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard tied to the search field's window before closing.
                imm.hideSoftInputFromWindow(keywordsView.getWindowToken(), 0);
                QaSearchActivity.this.finish();
            }
            
        });
    }
    
    private void initSearchView() {
        keywordsView = (AutoCompleteTextView)findViewById(R.id.keywords);
        keywordsView.setText(keywords);
        
        //初始化搜索记录
        List<String> recordList = recordDao.queryAllKeyWords();
        // When queryAllKeyWords returns null (no history yet), no history adapter is attached.
        if(null != recordList){
            // The suggestions are a snapshot taken at start; keywords saved by later searches are
            // not added to this adapter.
            String[] records = new String[recordList.size()];
            recordList.toArray(records);
            ArrayAdapter<String> recordAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,records);
            keywordsView.setAdapter(recordAdapter);
        }

            keywordsView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action runs a query. Blank or whitespace-only
                    // input is ignored, but the action is still consumed by returning true.
                    if(actionId == EditorInfo.IME_ACTION_SEARCH){
                        keywords = keywordsView.getText().toString();
                        if(null != keywords && !keywords.trim().equals("")){
                            search(keywords);
                            //收起软键盘
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        return true;
                    }
                    return false;
                }

            });

            ImageView deleteBtn = (ImageView) findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears the field only; the current results stay until the next search.
                    keywordsView.setText("");
                }

            });
    }
    /**
     * 搜索结果
     */
    private void initResultList(){
    	searchResultList = (ListView)findViewById(R.id.resultList);
    	resultAdapter = new SearchResultAdapter(this,null);
    	searchResultList.setAdapter(resultAdapter);
    	
    	searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    
				Question question = (Question)parent.getItemAtPosition(position);	
				// The row position is passed along with the question; onActivityResult later uses
				// QUESTION_POS to find the row to update.
				Utils.openDetailActivity(QaSearchActivity.this, position, question, EnterDetail.SEARCH);
			}
    	});
    }
    /**
     * 搜索
     * @param text 搜索内容
     */
    private void search(final String text) {
    	// Sets the query on the shared question before the task starts, because the background
    	// step reads this object.
    	question.setTitle(text);
    	
    	new ProgressDialogAsyncTask<Object, Object, List<Question>>(this) {

			@Override
			protected List<Question> doInBackground(Object... params) {
				OpenPage<Question> searchPage = QaOnlineCtrl.loadQuestion(question,null,page);
				    						    
			    // A null page yields null rows, which onPostExecute treats like an empty list.
			    return (null != searchPage)?searchPage.getRows():null;
			}

			@Override
			protected void onPostExecute(List<Question> result) {
				super.onPostExecute(result);
				
				// An empty result also empties the list and shows the empty view.
				resultAdapter.updateDatas(result);
				if (null != result && result.size()!=0) {
					emptyView.setVisibility(View.GONE);
			    }else{
			        emptyView.setVisibility(View.VISIBLE);
			    }
				//调用DAO的保存
				recordDao.save(text);
			}
		}.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Both extras default to 0, so a reply that lacks them sets the first row's count to 0.
        if(requestCode == QaConstants.OPEN_QUESTION_DETAIL && resultCode==Activity.RESULT_OK && data!=null) {

        	//第几个问题
            int questionPos = data.getIntExtra("QUESTION_POS", 0);
            //这个问题答案数目
            int answerCount = data.getIntExtra("ANSWER_COUNT", 0);
            resultAdapter.updateAnswerCount(questionPos, answerCount);
        }
    }
}
