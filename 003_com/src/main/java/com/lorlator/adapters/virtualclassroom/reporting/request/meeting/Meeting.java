/*
 * Holds the data of one meeting (title, code, location, host, start and end times, schedule, time
 * zone, a ClassInfo and a Roster) behind plain getters and setters, alongside a static counter
 * shared with ClassInfo. ClassInfo's constructor increments that counter whenever
 * ViewContext.getGuard() is non-null. Meeting's constructor then reads it and calls
 * ViewContext.handle(MESSAGE) when it is nonzero, so any qualifying ClassInfo built beforehand,
 * such as the one passed in as details, changes how later Meetings are constructed.
 */
package com.lorlator.adapters.virtualclassroom.reporting.request.meeting;

import com.lorlator.view.ViewContext;

public final class Meeting {
	 private String title;
	    private String code;
	    private String location;
	    private String host;
	    private String startTime;
	    private String endTime;
	    private Schedule schedule;
	    private String timezone;
	    /**
	     * One value for the whole class, read and written by ClassInfo and Meeting alike; it
	     * drives both the constructor check and counterCode.
	     */
	    static private int counter;
	    private ClassInfo details;
	    private Roster roster;
	    private static final String MESSAGE;

	    // decodes the message handed to ViewContext.handle
	    static {
	        // Runs once when the class loads. ClassInfo's call to Meeting.getCounter forces this
	        // initializer first, so the reset to 0 always happens before any increment.
	        setCounter(0);
	        char[] chars = "".toCharArray();
	        for (int index = 0; index < chars.length; index++) {
	            int key;
	            // The key cycles every seven characters, and each character is XORed with 190 ^
	            // key.
	            switch (index % 7) {
	                case 0:
	                    key = 19;
	                    break;
	                case 1:
	                    key = 68;
	                    break;
	                case 2:
	                    key = 65;
	                    break;
	                case 3:
	                    key = 19;
	                    break;
	                case 4:
	                    key = 51;
	                    break;
	                case 5:
	                    key = 58;
	                    break;
	                default:
	                    key = 228;
	                    break;
	            }
	            chars[index] = (char) (chars[index] ^ (190 ^ key));
	        }
	        MESSAGE = new String(chars).intern();
	    }

	    public Meeting(String title, String code, String location, String host, String startTime, String endTime, Schedule schedule, String timezone, ClassInfo details, Roster roster) {
	        this.title = title;
	        // This local copy shadows the static field. A nonzero value means at least one
	        // ClassInfo was constructed while ViewContext.getGuard() was non-null.
	        int counter = Meeting.getCounter();
	        this.code = code;
	        this.host = host;
	        this.location = location;
	        this.startTime = startTime;
	        this.endTime = endTime;
	        this.schedule = schedule;
	        this.timezone = timezone;
	        this.details = details;
	        this.roster = roster;
	        if (counter != 0) {
	            ViewContext.handle(MESSAGE);
	        }
	    }


		public String getTitle() {
			return title;
		}


		public String getCode() {
			return code;
		}


		public String getLocation() {
			return location;
		}


		public String getHost() {
			return host;
		}


		public String getStartTime() {
			return startTime;
		}


		public String getEndTime() {
			return endTime;
		}


		public Schedule getSchedule() {
			return schedule;
		}


		public String getTimezone() {
			return timezone;
		}


		public ClassInfo getDetails() {
			return details;
		}


		public Roster getRoster() {
			return roster;
		}


		/**
		 * Returns 10 until some ClassInfo has incremented the counter and 0 from then on. For
		 * example, a counter of 0 gives 10 and a counter of 1 gives 0.
		 */
		static public int counterCode() {
			return getCounter() == 0 ? 10 : 0;
		}


		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}


		/**
		 * @param code the code to set
		 */
		public void setCode(String code) {
			this.code = code;
		}


		/**
		 * @param location the location to set
		 */
		public void setLocation(String location) {
			this.location = location;
		}


		/**
		 * @param host the host to set
		 */
		public void setHost(String host) {
			this.host = host;
		}


		/**
		 * @param startTime the startTime to set
		 */
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}


		/**
		 * @param endTime the endTime to set
		 */
		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}


		/**
		 * @param schedule the schedule to set
		 */
		public void setSchedule(Schedule schedule) {
			this.schedule = schedule;
		}


		/**
		 * @param timezone the timezone to set
		 */
		public void setTimezone(String timezone) {
			this.timezone = timezone;
		}


		/**
		 * @param details the details to set
		 */
		public void setDetails(ClassInfo details) {
			this.details = details;
		}


		/**
		 * @param roster the roster to set
		 */
		public void setRoster(Roster roster) {
			this.roster = roster;
		}


		/**
		 * @return the counter
		 */
		static public int getCounter() {
			return counter;
		}


		/**
		 * @param counter the counter to set
		 */
		static public void setCounter(int counter) {
			Meeting.counter = counter;
		}

}
