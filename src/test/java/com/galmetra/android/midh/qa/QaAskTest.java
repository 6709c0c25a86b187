/*
 * Robolectric tests of asking questions in the Q&A tile. They cover the category screen that
 * filters the newest and hottest lists, the new-question form, how a question's PRODUCT or STUDY
 * type follows from the chosen category or from where the question was asked, and the form's
 * checks. Each test opens the tile with openQa, moves between activities with follow and back, and
 * reads the lists through rows and title. The local categories helper waits for the category
 * counts to load, and pick clicks a row and returns its statistics.
 */
package com.galmetra.android.midh.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.galmetra.android.midh.Constants;
import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.learndata.LearnDetailActivity;
import com.galmetra.android.midh.model.CategoryStatistics;
import com.galmetra.android.midh.model.Question;

public class QaAskTest extends QaTestBase {

	/** The category screen, once its counts have loaded. */
	private static ListView categories(ActivityController<QaCategoryActivity> c) throws Exception {
		// The adapter is only set once the category counts have loaded, so waiting on it makes
		// later getView and getItemAtPosition calls safe to run.
		final ListView list = (ListView) c.get().findViewById(R.id.lv_category);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static CategoryStatistics pick(ListView list, int pos) {
		// The row is clicked first, which may finish the screen, and its CategoryStatistics item
		// is read afterwards.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return (CategoryStatistics) list.getItemAtPosition(pos);
	}

	@Test
	public void aCategoryOrATypeFiltersBothLists() throws Exception {
		ActivityController<FirstPageActivity> fc = openQa(null);
		FirstPageActivity qa = fc.get();
		qa.itemQa.category.performClick();
		ActivityController<QaCategoryActivity> cc = follow(fc, QaCategoryActivity.class);
		ListView list = categories(cc);
		assertEquals(4, list.getCount()); // two product, then two study categories
		// Row 2 is the first study category, which has one question.
		assertEquals("1个问题", text(list.getAdapter().getView(2, null, list), R.id.tv_qa_category_item_count));
		assertEquals("销售技能", pick(list, 2).getCategoryName());
		back(cc, fc);
		// A study category is shown with the 学习资料- prefix before its name.
		assertEquals("学习资料-销售技能", qa.itemQa.category.getText().toString());
		waitLoaded(qa.itemQa.viewList.get(0).adapter);
		// The newest list is now filtered to the one question in that category, and the hottest
		// list follows the same filter.
		assertEquals(1, rows(qa, 0).size());
		assertEquals("初次拜访客户时应该注意什么？", title(rows(qa, 0), 0));
		click(qa, R.id.hottestLayout);
		waitLoaded(qa.itemQa.viewList.get(1).adapter);
		assertEquals(1, rows(qa, 1).size());

		qa.itemQa.category.performClick();
		cc = follow(fc, QaCategoryActivity.class);
		categories(cc);
		// Clicking the product parent row filters by the whole PRODUCT type, labelled 产品资料, rather
		// than by one category.
		click(cc.get(), R.id.rl_product_parent); // the whole product type
		back(cc, fc);
		assertEquals("产品资料", qa.itemQa.category.getText().toString());
		waitLoaded(qa.itemQa.viewList.get(1).adapter);
		List<Question> hottest = rows(qa, 1);
		assertEquals("心脑通胶囊的服用周期是多久？", title(hottest, 0));
		for (Question q : hottest) {
			// Every hottest row must belong to the product type.
			assertEquals("PRODUCT", q.getType());
		}
	}

	@Test
	public void anAskedQuestionHeadsTheNewestList() throws Exception {
		ActivityController<FirstPageActivity> fc = openQa(null);
		FirstPageActivity qa = fc.get();
		click(qa, R.id.quiz);
		ActivityController<QaNewQuestionActivity> nc = follow(fc, QaNewQuestionActivity.class);
		QaNewQuestionActivity ask = nc.get();
		click(ask, R.id.tv_qa_new_question_category);
		ActivityController<QaCategoryActivity> cc = follow(nc, QaCategoryActivity.class);
		ListView list = categories(cc);
		click(cc.get(), R.id.rl_product_parent); // picking for a question takes a category, not a type
		// When the screen is picking a category for a question, the type row is refused and the
		// screen stays open.
		assertFalse(cc.get().isFinishing());
		// Row 1 is the second product category, 消化系列.
		pick(list, 1);
		back(cc, nc);
		assertEquals("消化系列", text(ask.getWindow().getDecorView(), R.id.tv_qa_new_question_category));
		((EditText) ask.findViewById(R.id.qa_question_et_content)).setText("胃药饭前还是饭后吃？");
		// The ten-character question leaves 490 on the counter, so it counts down from 500.
		assertEquals("490", text(ask.getWindow().getDecorView(), R.id.qa_question_tv_word_count));
		click(ask, R.id.btn_qa_new_question_submit);
		back(nc, fc);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// After posting, the new question heads the newest list, and the first tab stays selected.
		Question head = rows(qa, 0).get(0);
		assertEquals("胃药饭前还是饭后吃？", head.getTitle());
		assertEquals("张三", head.getCreateUser().getNickName());
		assertEquals(0, qa.itemQa.tab.getCurrentItem());
	}

	@Test
	public void askedAfterAStudyCategoryFilterItGoesAsStudy() throws Exception {
		ActivityController<FirstPageActivity> fc = openQa(null);
		FirstPageActivity qa = fc.get();
		qa.itemQa.category.performClick();
		ActivityController<QaCategoryActivity> cc = follow(fc, QaCategoryActivity.class);
		assertEquals("法规政策", pick(categories(cc), 3).getCategoryName()); // a study category no other test counts
		back(cc, fc);
		waitLoaded(qa.itemQa.viewList.get(0).adapter);

		click(qa, R.id.quiz);
		ActivityController<QaNewQuestionActivity> nc = follow(fc, QaNewQuestionActivity.class);
		((EditText) nc.get().findViewById(R.id.qa_question_et_content)).setText("处方药可以做网络推广吗？");
		click(nc.get(), R.id.btn_qa_new_question_submit);
		back(nc, fc);
		// With no category picked on the form, the question takes the type of the study category
		// the lists were filtered by.
		assertEquals("STUDY", rows(qa, 0).get(0).getType());
	}

	@Test
	public void askedFromAStudyMaterialItGoesAsStudy() throws Exception {
		// The extras a study material's detail page is opened with; its ask button passes the
		// material on to the Q&A tile.
		Intent course = new Intent().putExtra("fileName", "201.zip").putExtra("name", "销售沟通技巧").putExtra("courseId", "s201");
		LearnDetailActivity learn = Robolectric.buildActivity(LearnDetailActivity.class, course).setup().get();
		click(learn, R.id.ask);
		ActivityController<FirstPageActivity> fc = openQa(shadowOf(learn).getNextStartedActivity());
		FirstPageActivity qa = fc.get();
		// The tile opens filtered to that material as a study category, with no questions yet.
		assertEquals("学习资料-销售沟通技巧", qa.itemQa.category.getText().toString());
		assertTrue(rows(qa, 0).isEmpty());

		click(qa, R.id.quiz);
		ActivityController<QaNewQuestionActivity> nc = follow(fc, QaNewQuestionActivity.class);
		((EditText) nc.get().findViewById(R.id.qa_question_et_content)).setText("如何开场白？");
		click(nc.get(), R.id.btn_qa_new_question_submit);
		back(nc, fc);
		assertEquals("如何开场白？", title(rows(qa, 0), 0));

		qa.itemQa.category.performClick();
		ListView list = categories(follow(fc, QaCategoryActivity.class));
		// The material with the new question is listed last, after the study categories, with type
		// STUDY and a count of 1.
		CategoryStatistics last = (CategoryStatistics) list.getItemAtPosition(list.getCount() - 1);
		assertEquals("销售沟通技巧", last.getCategoryName()); // counted among the study categories
		assertEquals("STUDY", last.getType());
		assertEquals(1, last.getQuestionCount());
	}

	@Test
	public void askingNeedsTextAndACategoryAndStaysOpenWhenRefused() throws Exception {
		ActivityController<FirstPageActivity> fc = openQa(null);
		click(fc.get(), R.id.quiz);
		final QaNewQuestionActivity ask = follow(fc, QaNewQuestionActivity.class).get();
		EditText content = (EditText) ask.findViewById(R.id.qa_question_et_content);
		content.setText("  ");
		// Content of spaces only counts as empty.
		click(ask, R.id.btn_qa_new_question_submit);
		assertEquals("提问内容为空", ShadowToast.getTextOfLatestToast());
		content.setText("没有分类的问题");
		click(ask, R.id.btn_qa_new_question_submit);
		assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());

		// An expired session makes the server refuse the post. The label is set directly so the
		// form passes its own checks and sends the request.
		Constants.SESSION_ID = "expired";
		((android.widget.TextView) ask.findViewById(R.id.tv_qa_new_question_category)).setText("消化系列");
		click(ask, R.id.btn_qa_new_question_submit);
		// The refusal arrives asynchronously as a toast, and the form stays open so the text is
		// not lost.
		waitFor(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ask.isFinishing());
	}
}
