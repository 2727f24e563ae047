package com.lorlator.api.enrollment.units;

/**
 * An enrollment of a user in a unit: the transcript record and the activity (course) it is for.
 */
public class EnrollmentRecord {

	/** The course a unit enrollment is for: its id and code. */
	public static class Activity {
		public final String id;
		public final String code;

		public Activity(String id, String code) {
			this.id = id;
			this.code = code;
		}
	}

	public final String transcriptId;
	public final Activity activity;

	/**
	 * Both fields are set once here. A null activity is accepted.
	 */
	public EnrollmentRecord(String transcriptId, Activity activity) {
		this.transcriptId = transcriptId;
		this.activity = activity;
	}
}
