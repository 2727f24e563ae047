package com.lorlator.adapters.virtualclassroom.assessment.model.tracking;

import com.lorlator.adapters.virtualclassroom.assessment.TimeUtils;
import com.lorlator.aicc.runtime.data.element.AiccItemUpdater;
import com.lorlator.aicc.runtime.data.element.ConditionEvaluator;
import com.lorlator.aicc.runtime.types.DurationFormatter;
import com.lorlator.aicc.runtime.types.LessonStatus;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.rules.engine.model.RuleTiming;
import com.lorlator.view.ViewContext;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 *	Manages AICC course session data including tracking information, 
 *	interactions, timers, and status updates.
 */
public class AiccSession {

	// Basic session metadata
	private String remarks = null;
	private String learnerId;
	private Timestamp lastAccess;
	private String title;
	private final String sessionKey;

	// Course identification and completion status
	private boolean finished = false;
	private String courseId;
	private CourseStatus state = CourseStatus.NOT_STARTED;

	// Results and scoring
	private String score;
	private String rawScore;

	// Tracking data collections
	private final List<RuleTiming> trackingData = new ArrayList<RuleTiming>();
	private final List<ConditionEvaluator> interactions = new ArrayList<ConditionEvaluator>();

	// Status tracking
	private LessonStatus lessonStatus;
	private static boolean initialized;

	// Timer components
	private DurationFormatter totalTime;
	private int elapsedSeconds;

	static {
		if (!isInitialized()) {
			setInitialized(true);
		}
	}

	/**
	 *	Creates new AiccSession
	 *	@param learnerId learner identifier
	 *	@param elapsedSeconds elapsed time in seconds
	 *	@param totalTime total course duration
	 *	@param rawScore raw score value
	 *	@param score adjusted score
	 *	@param lessonStatus lesson status
	 *	@param lastAccess last access timestamp
	 *	@param courseId course identifier
	 *	@param remarks session remarks
	 *	@param sessionKey unique session key
	 *	@param state initial course state
	 */
	public AiccSession(String learnerId, int elapsedSeconds, DurationFormatter totalTime, String rawScore,
			String score, LessonStatus lessonStatus, Timestamp lastAccess, String courseId, String remarks,
			String sessionKey, CourseStatus state) {
		boolean wasInitialized = isInitialized();
		this.learnerId = learnerId;
		this.elapsedSeconds = elapsedSeconds;
		this.totalTime = totalTime;
		this.rawScore = rawScore;
		this.score = score;
		this.lessonStatus = lessonStatus;
		this.courseId = courseId;
		this.lastAccess = lastAccess;
		this.sessionKey = sessionKey;
		this.remarks = remarks;
		this.state = state;
		if (!wasInitialized) {
			ViewContext.setFlags(new String[2]);
		}
	}

	/**
	 *	Adds elapsed time to the session
	 *	Only updates if lastAccess is null or before current time
	 *	@param minutes minutes to add
	 *	@param currentTime current timestamp
	 */
	public void addElapsedTime(int minutes, Timestamp currentTime) {
		if (null == this.lastAccess || this.lastAccess.before(currentTime)) {
			DurationFormatter addedTime = DurationFormatter.fromSeconds(minutes * 60);
			this.totalTime = this.totalTime.add(addedTime);
			this.elapsedSeconds += minutes * 60;
			this.lastAccess = TimeUtils.latest(this.lastAccess, currentTime);
			this.lessonStatus = LessonStatus.COMPLETED;
			this.remarks = "";
		}
	}

	/**
	 *	Records a result score
	 *	@param result the score to record
	 */
	public void recordResult(BigInteger result) {
		boolean notInitialized = isNotInitialized();

		if (null == this.score) {
			this.score = result.toString();
			if (notInitialized) {
				this.score = AiccItemUpdater.combine(this.score, result.toString());
			}
		} else {
			this.score = AiccItemUpdater.combine(this.score, result.toString());
		}

		this.rawScore = result.toString();
	}

	/**
	 *	Updates the lesson status unless already passed
	 *	@param newStatus the new status to set
	 */
	public void updateStatus(LessonStatus newStatus) {
		if (this.lessonStatus != LessonStatus.PASSED) {
			this.lessonStatus = newStatus;
		}
	}

	/**
	 *	Gets elapsed seconds
	 *	@return seconds elapsed
	 */
	public int getElapsedSeconds() {
		return this.elapsedSeconds;
	}

	/**
	 *	Gets current lesson status
	 *	@return the lesson status
	 */
	public LessonStatus getLessonStatus() {
		return this.lessonStatus;
	}

	/**
	 *	Gets remarks
	 *	@return session remarks
	 */
	public String getRemarks() {
		return this.remarks;
	}

	/**
	 *	Gets learner ID
	 *	@return learner identifier
	 */
	public String getLearnerId() {
		return this.learnerId;
	}

	/**
	 *	Gets total time
	 *	@return total course duration
	 */
	public DurationFormatter getTotalTime() {
		return this.totalTime;
	}

	/**
	 *	Gets course ID
	 *	@return course identifier
	 */
	public String getCourseId() {
		return this.courseId;
	}

	/**
	 *	Gets interaction evaluators
	 *	@return list of interaction evaluators
	 */
	public List<ConditionEvaluator> getInteractions() {
		return this.interactions;
	}

	/**
	 *	Gets course title
	 *	@return course title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 *	Gets adjusted score
	 *	@return score value
	 */
	public String getScore() {
		return this.score;
	}

	/**
	 *	Gets last access time
	 *	@return last access timestamp
	 */
	public Timestamp getLastAccess() {
		return this.lastAccess;
	}

	/**
	 *	Gets session key
	 *	@return session key
	 */
	public final String getSessionKey() {
		return this.sessionKey;
	}

	/**
	 *	Gets current state
	 *	@return course status
	 */
	public final CourseStatus getState() {
		return this.state;
	}

	/**
	 *	Checks if session is finished
	 *	@return true if finished
	 */
	public boolean isFinished() {
		return this.finished;
	}

	/**
	 *	Gets raw score
	 *	@return raw score value
	 */
	public String getRawScore() {
		return this.rawScore;
	}

	/**
	 *	Gets tracking data
	 *	@return tracking data list
	 */
	public List<RuleTiming> getTrackingData() {
		return this.trackingData;
	}

	/**
	 *	Sets course title
	 *	@param title course title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 *	Sets finished flag
	 *	@param finished completion status
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 *	Sets initialization flag
	 *	@param initialized initialization status
	 */
	public static void setInitialized(boolean initialized) {
		AiccSession.initialized = initialized;
	}

	/**
	 *	Checks if the initialization flag is set
	 *	@return true if initialized
	 */
	public static boolean isInitialized() {
		return AiccSession.initialized;
	}

	/**
	 *	Checks if the initialization flag is not set
	 *	@return true if not initialized
	 */
	public static boolean isNotInitialized() {
		return !isInitialized();
	}
}
