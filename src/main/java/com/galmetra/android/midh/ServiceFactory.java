/*
 * Keeps one shared implementation instance per service interface in a static map and hands it out
 * by interface class. The static initializer fills the map with twelve registrations the first
 * time the class is loaded, so every lookup after that sees the full set. The private constructor
 * keeps the class from being instantiated, and nothing outside this class can add or replace
 * entries.
 */
package com.galmetra.android.midh;

import com.galmetra.android.midh.api.AppVertionService;
import com.galmetra.android.midh.api.BadgeService;
import com.galmetra.android.midh.api.CourseService;
import com.galmetra.android.midh.api.DiscussService;
import com.galmetra.android.midh.api.ExamService;
import com.galmetra.android.midh.api.LoginService;
import com.galmetra.android.midh.api.NoticeService;
import com.galmetra.android.midh.api.QuestionService;
import com.galmetra.android.midh.api.ResearchService;
import com.galmetra.android.midh.api.StatisticsService;
import com.galmetra.android.midh.api.StudyRecordService;
import com.galmetra.android.midh.api.UploadService;
import com.galmetra.android.midh.impl.AppVersionServiceImpl;
import com.galmetra.android.midh.impl.BadgeServiceImpl;
import com.galmetra.android.midh.impl.CourseServiceImpl;
import com.galmetra.android.midh.impl.DiscussServiceImpl;
import com.galmetra.android.midh.impl.ExamServiceImpl;
import com.galmetra.android.midh.impl.LoginServiceImpl;
import com.galmetra.android.midh.impl.NoticeServiceImpl;
import com.galmetra.android.midh.impl.QuestionServiceImpl;
import com.galmetra.android.midh.impl.ResearchServiceImpl;
import com.galmetra.android.midh.impl.StatisticsServiceImpl;
import com.galmetra.android.midh.impl.StudyRecordServiceImpl;
import com.galmetra.android.midh.impl.UploadServiceImpl;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

	/**
	 * Keys are interface classes; values are the instances created once at class load and shared
	 * by all callers.
	 */
	private static Map<Class, Object> serviceMap;
	
	static {
		// Created before the register calls below, which write into it.
		serviceMap = new HashMap<Class, Object>();
		
		//注册服务
		//01-登录
		ServiceFactory.register(LoginService.class, new LoginServiceImpl());
		//02-通知
		ServiceFactory.register(NoticeService.class, new NoticeServiceImpl());
		//03-统计
		ServiceFactory.register(StatisticsService.class, new StatisticsServiceImpl());
		//04-课程
		ServiceFactory.register(CourseService.class, new CourseServiceImpl());
		//05-问卷调查
		ServiceFactory.register(QuestionService.class, new QuestionServiceImpl());
		//06-应用版本
		ServiceFactory.register(AppVertionService.class, new AppVersionServiceImpl());
		//07-学习记录
		ServiceFactory.register(StudyRecordService.class, new StudyRecordServiceImpl());
		//08-考试中心
		ServiceFactory.register(ExamService.class, new ExamServiceImpl());
		//09-调研问卷
		ServiceFactory.register(ResearchService.class, new ResearchServiceImpl());
		//10-讨论主题
		ServiceFactory.register(DiscussService.class, new DiscussServiceImpl());
		//11-上传
		ServiceFactory.register(UploadService.class, new UploadServiceImpl());
		//12-角标服务
		ServiceFactory.register(BadgeService.class, new BadgeServiceImpl());
	}
	
	private ServiceFactory(){}
	
	/**
	 * The Class<T>/T pairing means each stored value is an instance of its key type; registering
	 * an interface twice keeps only the later instance.
	 */
	private static <T> void register(Class<T> tClass, T tObject){
		serviceMap.put(tClass, tObject);
	}
	
	/**
	 * 根据接口获取实现类
	 */
	public static <T> T getService(Class<T> tClass){
		// The unchecked cast holds because register only stores a T under Class<T>; an interface
		// that was never registered returns null.
		return (T)serviceMap.get(tClass);
	}
	
}
