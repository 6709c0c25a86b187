/*
 * Asks the server for app version details by handing the "/updateApp" path to the inherited getUrl
 * and postForObject helpers, with no parameters, and returns the reply as an AppVersion.
 */
package com.galmetra.android.midh.impl;

import com.galmetra.android.midh.AbstractService;
import com.galmetra.android.midh.api.AppVertionService;
import com.galmetra.android.midh.model.AppVersion;

public class AppVersionServiceImpl extends AbstractService implements AppVertionService{

	@Override
	public AppVersion updateAppversion() {
		return postForObject(AppVersion.class, this.getUrl("/updateApp"), null);
	}

}
