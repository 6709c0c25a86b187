/*
 * ORMLite entity for one exam question, keeping the question stem and its options as raw HTML
 * strings. getTitle and getOptions parse that HTML with Jsoup and return plain text. As a side
 * effect they record image sources in titleImgList and optionsImgMap. Those image collections are
 * not persisted and stay empty until one of the two methods has run. getLocalType maps the stored
 * numeric type code onto the three TYPE_ constants.
 */
package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**试题*/
@DatabaseTable(tableName = "exam_question")
public class ExamQuestion implements Serializable {

	/** 题型:单选题 */
	public final static String TYPE_SINGLE_CHOICE = "SINGLE_CHOICE";

	/** 题型:多选题 */
	public final static String TYPE_MULTI_CHOICE = "MULTI_CHOICE";

	/** 题型:填空题 */
	public final static String TYPE_FILL_BLANK = "FILL_BLANK";

	/**
	 * Primary key; with id = true it must be set before the row is created.
	 */
	@DatabaseField(id = true)
	private String id;

	/**
	 * Raw type code as stored; use getLocalType for the mapped constant.
	 */
	@DatabaseField
	private String type;

	/**试题描述*/
	@DatabaseField(columnName = "title")
	private String titleContent;
	
	/**
	 * 题目中的图片
	 */
	private List<String> titleImgList = new ArrayList<String>(0);

	/**选项*/
	@DatabaseField
	private String optionContent;
	
	/**
	 * 各选项中的图片
	 */
	private Map<Integer, List<String>> optionsImgMap = new HashMap<Integer, List<String>>(0);

	@DatabaseField
	private String answer;

	@DatabaseField
	private int index;

	@DatabaseField
	private String questionId;

	@DatabaseField
	private String examId;

	@DatabaseField
	private int score;

	public String getTitleContent() {
		return titleContent;
	}
	
	/**
	 * 获取清洗过html标签后的题干
	 * @return 题干
	 */
	public String getTitle(){
		// Each call fills titleImgList afresh with every img and image-input src. It then removes
		// those elements and strips all remaining tags to plain text.
		titleImgList.clear();
		Document document = Jsoup.parse(titleContent);
		Elements imgs = document.select("img");
		Elements inputImgs = document.select("input[type=image]");
		imgs.addAll(inputImgs);
		Iterator<Element> iterator = imgs.iterator();
		while(iterator.hasNext()){
			Element next = iterator.next();
			titleImgList.add(next.attr("src"));
		}
		imgs.remove();
		return Jsoup.clean(document.toString(), Whitelist.none());
	}

	public void setTitleContent(String titleContent) {
		this.titleContent = titleContent;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}


	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getOptionContent() {
		return optionContent;
	}

	public void setOptionContent(String optionContent) {
		this.optionContent = optionContent;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	/**
	 * 获取选项列表
	 * @return
	 */
	public List<String> getOptions(){
		// A new list is built on every call; only optionsImgMap keeps state between calls.
		List<String> options = new ArrayList<String>();
		if(StringUtils.isNotEmpty(optionContent)){
			// Splits on the literal "$#*" delimiter. Trace: "A$#*B<img src=x>" gives options
			// ["A","B"] and map {0:[], 1:["x"]}. An empty or null optionContent returns an empty
			// list and leaves the map untouched.
			String[] optionArray = optionContent.split("\\$#\\*");
			for(int i=0;i<optionArray.length;i++){
				String option = optionArray[i];
				Document document = Jsoup.parse(option);
				Elements imgs = document.select("img");
				Elements inputImgs = document.select("input[type=image]");
				List<String> imgList = new ArrayList<String>();
				imgs.addAll(inputImgs);
				Iterator<Element> iterator = imgs.iterator();
				while(iterator.hasNext()){
					Element next = iterator.next();
					imgList.add(next.attr("src"));
				}
				// Keyed by option position and overwritten on each call. The map is never cleared,
				// so entries for positions beyond the current option count remain from earlier
				// content.
				optionsImgMap.put(i, imgList);
				imgs.remove();
				options.add(Jsoup.clean(document.toString(), Whitelist.none()));
			}
		}
		return options;
	}
	
	public String getLocalType(){
		// "1" and "3" both map to single choice and "2" to multiple choice; any other code,
		// including null, falls through to fill-in-the-blank.
		if("1".equals(type)||"3".equals(type)){
			return TYPE_SINGLE_CHOICE;
		}else if("2".equals(type)){
			return TYPE_MULTI_CHOICE;
		}else{
			return TYPE_FILL_BLANK;
		}
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Returns the live list that getTitle clears and refills.
	 */
	public List<String> getTitleImgList() {
		return titleImgList;
	}

	public void setTitleImgList(List<String> titleImgList) {
		this.titleImgList = titleImgList;
	}

	/**
	 * Returns the live map that getOptions fills.
	 */
	public Map<Integer, List<String>> getOptionsImgMap() {
		return optionsImgMap;
	}

	public void setOptionsImgMap(Map<Integer, List<String>> optionsImgMap) {
		this.optionsImgMap = optionsImgMap;
	}

	 
}
