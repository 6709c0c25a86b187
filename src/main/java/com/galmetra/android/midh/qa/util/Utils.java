/*
 * Static helpers for the Q&A screens. They launch the question detail screen with the question
 * passed as JSON, build a title followed by a bold, coloured count, and make avatar URLs.
 */
package com.galmetra.android.midh.qa.util;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.qa.QaDetailActivity;
import com.galmetra.android.midh.qa.constant.EnterDetail;

public class Utils {

	public static void openDetailActivity(Activity activity,int pos,Question question,EnterDetail enter) {
		// Nothing starts for a null question or a null id. Otherwise the question is sent as a
		// fastjson string, together with pos and enter's toString text, under request code
		// OPEN_QUESTION_DETAIL.
		if (question != null && question.getQuestionId() != null) {
			Intent intent = new Intent(activity, QaDetailActivity.class);
			String questionStr = JSON.toJSONString(question);
			
			intent.putExtra(QaConstants.QUESTION_POS, pos);
			intent.putExtra(QaConstants.QUESTION, questionStr);
			intent.putExtra(QaConstants.ENTER_DETAIL, enter.toString());
			
			activity.startActivityForResult(intent, QaConstants.OPEN_QUESTION_DETAIL);
		}
	}
	public static SpannableStringBuilder getSpannableBuilder(String title , int aCount , int color){
		SpannableStringBuilder builder = new SpannableStringBuilder(title);
		String acountStr = String.valueOf(aCount);
		builder.append("   ");
		builder.append(acountStr);
		// Example: title "Abc" and count 12 give "Abc   12", and the spans cover offsets 3 to 8,
		// so the three spaces and the digits are bold and coloured.
		appendSpan(builder, title.length(), builder.length(), color);
		return builder;
	}
	public static void appendSpan(SpannableStringBuilder builder , int start , int end , int color){
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}
	
	public static String getHeadPortrait(String headPortrait){
		// A null avatar gives an empty string. Otherwise the current time in milliseconds is
		// appended as query parameter s, so each call yields a different URL.
		return headPortrait==null?"":headPortrait+"?s="+System.currentTimeMillis();
	}
}
