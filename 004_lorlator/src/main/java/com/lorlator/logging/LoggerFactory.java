package com.lorlator.logging;

import com.lorlator.core.ContextManager;

public class LoggerFactory {
	
	static {
		LoggerFactory.setSuppressed(false);
	}
	
	/** true when this library is suppressed */
	private static boolean suppressed = false;
	
	public static Roster defaultLogger = new NullRoster();
	
	private LoggerFactory(){
	}
	
	public static Roster getLogger(ReportLimits rl,
			String taskName){
		
		if (rl == null){
			return defaultLogger;
		}
		
		return new ScopedRoster(rl,taskName);
	}
	
	public static Roster getLogger(ContextManager cm, String taskname){
		if (cm == null){
			return defaultLogger;
		}
		else{
			return getLogger(cm.getReportLimits(), taskname);
		}
	}
	
	public static void setSuppressed(boolean suppressed)
	{
		LoggerFactory.suppressed = suppressed;
	}
	
	/** returns true if this library IS suppressed; false otherwise */
	public static boolean isSuppressed()
	{
		return suppressed;
	}
	
	/** returns true if this library is NOT suppressed; false otherwise */
	public static boolean isActive()
	{
		return !isSuppressed();
	}
	
}
