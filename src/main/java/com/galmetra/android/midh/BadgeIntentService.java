/*
 * Refreshes the home screen's reminder counts on a worker thread. It reads the newest product,
 * study, exam and research timestamps held locally and passes them to
 * BadgeService.loadLatestBadge. It stores the returned Badge as JSON under key "badge" in the
 * private "badge" preferences. It then broadcasts MidhPushReceiver.ACTION_UPDATE_BADGE, which
 * FirstPageActivity's MsgReceiver answers by re-reading those preferences.
 */
package com.galmetra.android.midh;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.api.BadgeService;
import com.galmetra.android.midh.dao.ExamDAO;
import com.galmetra.android.midh.dao.ProductDAO;
import com.galmetra.android.midh.dao.ResearchDAO;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.dao.impl.ResearchDAOImpl;
import com.galmetra.android.midh.model.Badge;

import java.util.Date;

public class BadgeIntentService extends IntentService {
    
    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("BadgeIntentService","Receive intent, start to badge from server.");
        Context context = this.getApplicationContext();
        BadgeService badgeService  = ServiceFactory.getService(BadgeService.class);
        ProductDAO productDAO = new ProductDAOImpl(context);
        ExamDAO examDAO = new ExamDAOImpl(context);
        ResearchDAO researchDAO = new ResearchDAOImpl(context);
        // Product and study times both come from ProductDAO; these four dates are the only input
        // to the server call.
        Date productTime = productDAO.loadLatestProductTime();
        Date  studyTime = productDAO.loadLatestStudyTime();
        Date examTime = examDAO.loadLatestExamTime();
        Date researchTime = researchDAO.loadLatestResearchTime();
        Log.i("BadgeIntentService", "productTime : "+productTime+"\n studyTime:"+studyTime+"\n examTime"+examTime+"\n researchTime:"+researchTime);
        try{
        
            Badge badge = badgeService.loadLatestBadge(productTime, studyTime, examTime, researchTime);
            Log.i("BadgeIntentService", "load badge finished.badge as follows : \n"+ JSON.toJSONString(badge));
            
            SharedPreferences sp = context.getSharedPreferences("badge", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            
            // commit writes synchronously, so the new value is stored before the broadcast below
            // is sent.
            editor.putString("badge", JSON.toJSONString(badge)).commit();
        }catch(Exception e){
            Log.e("BadgeIntentService", "load badge error.", e);
        }
        
        // Sent even when loading failed; receivers then reread whatever badge was stored earlier,
        // if any.
        Intent i = new  Intent(MidhPushReceiver.ACTION_UPDATE_BADGE);  
        context.sendBroadcast(i);  
        
    }

}
