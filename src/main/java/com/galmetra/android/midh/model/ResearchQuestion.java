package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 调查问卷的题目。Title and options are parsed as in ExamQuestion; the type is "1" single choice,
 * "0" multiple choice and "6" free text.
 */
@DatabaseTable(tableName = "research_question")
public class ResearchQuestion extends ExamQuestion {

	/**调查id*/
	@DatabaseField
	private String researchId;

	/**统计结果：各选项所占百分比，以逗号分隔，不存库*/
	private String optionPercent;

	public String getResearchId() {
		return researchId;
	}

	public void setResearchId(String researchId) {
		this.researchId = researchId;
	}

	public String getOptionPercent() {
		return optionPercent;
	}

	public void setOptionPercent(String optionPercent) {
		this.optionPercent = optionPercent;
	}
}
