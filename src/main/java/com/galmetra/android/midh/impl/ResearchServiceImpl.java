/*
 * Loads survey questions and statistics, synchronises the client's research list and submits
 * answers, all through one questionnaire endpoint. Lists are serialised to JSON as single string
 * parameters. syncResearch passes the server's map of research lists through postForSyncResult to
 * build a SyncResult.
 */
package com.galmetra.android.midh.impl;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.AbstractService;
import com.galmetra.android.midh.api.ResearchService;
import com.galmetra.android.midh.model.Research;
import com.galmetra.android.midh.model.ResearchQuestion;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.model.UserResearchDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class ResearchServiceImpl extends AbstractService implements ResearchService{

	@Override
	public List<ResearchQuestion> loadResearchQuestions(String researchId) {
		String action = "/mobileCommonQuestionary.do?method=loadResearchQuestions";
		Map<String, String> params = new HashMap<String, String>();
		// researchId is sent as raw text and the reply is mapped to a ResearchQuestion list.
		params.put("researchId", researchId);
		return postForList(ResearchQuestion.class, getUrl(action), params);
	}



	@Override
	public SyncResult<Research> syncResearch(List<Research> clientResearch) {
		String action = "/mobileCommonQuestionary.do?method=syncResearch";
		// clientResearch is serialised as given. There is no substitution of an empty list for
		// null here.
		String param = JSON.toJSONString(clientResearch);
		Map<String, String> params = new HashMap<String, String>();
		params.put("clientResearch", param);
		return postForSyncResult(getUrl(action),params);
	}

	/**
	 * Copies only the "addList", "updateList" and "deleteList" entries into the result. Absent
	 * keys keep defaults, and a null or empty map returns an empty SyncResult.
	 */
	private SyncResult<Research> postForSyncResult(String url,
			Map<String, String> params) {
		Map<String, List<Research>> result = postForResearchListMap(url, params);
		SyncResult<Research> syncResult = new SyncResult<Research>();
		if(MapUtils.isNotEmpty(result)) {
			if(result.containsKey("addList")) {
				syncResult.setAddList(result.get("addList"));
			}
			if(result.containsKey("updateList")) {
				syncResult.setUpdateList(result.get("updateList"));
			}
			if(result.containsKey("deleteList")) {
				syncResult.setDeleteList(result.get("deleteList"));
			}
		}
		return syncResult;
	}



	@Override
    public void submitResearch(List<UserResearchDetail> userResearchDetails) {
        String action = "/mobileCommonQuestionary.do?method=submitResearch";
        // The request is sent whatever the list holds, with no empty check before posting.
        String param = JSON.toJSONString(userResearchDetails);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userResearchDetails", param);
        post(getUrl(action), params);
    }



    @Override
    public Research loadResearchStatistics(String researchId) {
        String action = "/mobileCommonQuestionary.do?method=loadResearchStatistics";
        Map<String, String> params = new HashMap<String, String>();
        params.put("researchId", researchId);
        // The reply is mapped to a Research object for the given id.
        return postForObject(Research.class, getUrl(action), params);
    }
	
}
