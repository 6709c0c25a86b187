package com.galmetra.android.midh.model;

import com.galmetra.android.midh.Constants;

/**应用版本*/
public class AppVersion {

	/**版本号，如1.2.3*/
	private String version;

	/**新版本下载地址*/
	private String updateUrl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * A path relative to the server gets Constants.HOST in front.
	 */
	public String getUpdateUrl() {
		return Constants.getAppVersionUrl(updateUrl);
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
