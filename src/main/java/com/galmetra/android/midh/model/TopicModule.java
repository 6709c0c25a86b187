/*
 * Builds the tree of discussion modules. Each module has an id, name and description, and
 * childModules nests further TopicModule objects, so a group holds modules and could in turn hold
 * groups.
 */
package com.galmetra.android.midh.model;

import java.util.List;

/**讨论版块*/
public class TopicModule {

	private String moduleId;

	/**版块名称*/
	private String moduleName;

	/**版块说明*/
	private String description;

	/**子版块；不为null时表示一个分组*/
	private List<TopicModule> childModules;

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Null marks a plain module. A non-null list, even an empty one, marks a group.
	 */
	public List<TopicModule> getChildModules() {
		return childModules;
	}

	public void setChildModules(List<TopicModule> childModules) {
		this.childModules = childModules;
	}
}
