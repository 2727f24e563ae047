/*
 * Wraps one ReviewRow together with a participant id, a comment flag and an EffectCallback for
 * display in the appraisal summary. Name, alias, code and label are read from the row's fields.
 * The three ratings come from the row's getValue under a ColumnKey and are cast to String.
 * setComment and setNote write through to that same row object, so every holder of the row sees
 * the change.
 */
package com.lorlator.appl.appraisal;

import com.google.common.base.Function;
import com.lorlator.util.Validate;
import com.lorlator.view.callback.EffectCallback;

/**
 * Row data of one participant in the appraisal summary.
 */
public class ParticipantRow {

	/**
	 * Only the reference is final; setComment and setNote still change the ReviewRow it points to.
	 */
	private final ReviewRow displayName;
	/** 評価者ID */
	private final String participantId;
	/** 評価者コメントが空であるか */
	private final boolean commentEmpty;
	/** デリゲーションエフェクトコールバック */
	private final EffectCallback callback;

	public ParticipantRow(ReviewRow displayName, String participantId, String participantComment, final EffectCallback effectCallback) {
		this.displayName = displayName;
		this.participantId = participantId;
		this.commentEmpty = Validate.isBlank(participantComment) ? false : participantComment.equals("");
		this.callback = effectCallback;
	}

	public String getDisplayName() {
		return displayName.displayName;
	}

	public String getAlias() {
		return displayName.alias;
	}

	public String getAppraiseeRating() {
		// The cast assumes the row stores a String under each of these rating keys; any other type
		// throws ClassCastException.
		return (String) displayName.getValue(ColumnKey.APPRAISEE_RATING);
	}

	public String getAppraiserRating() {
		return (String) displayName.getValue(ColumnKey.APPRAISER_RATING);
	}

	public String getAgreedRating() {
		return (String) displayName.getValue(ColumnKey.AGREED_RATING);
	}

	public String getCode() {
		return displayName.code;
	}

	public String getLabel() {
		return displayName.label;
	}

	public void setComment(String comment) {
		displayName.setComment(comment);
	}

	public void setNote(String note) {
		displayName.setNote(note);
	}

	/**
	 * Returns the shared row itself, so edits made through it show up in this object's getters.
	 */
	public ReviewRow getRow() {
		return this.displayName;
	}

	public String getParticipantId() {
		return participantId;
	}

	public boolean isCommentEmpty() {
		return commentEmpty;
	}

	public EffectCallback getCallback() {
		return callback;
	}

	/**
	 * Returns a new function instance on each call.
	 */
	public static Function<ParticipantRow, String> nameExtractor() {
		return new NameExtractor();
	}

	/**
	 * Package-level static accessors that give code in this package the callback and the row.
	 */
	static EffectCallback callbackOf(ParticipantRow self) {
		return self.callback;
	}
	static ReviewRow rowOf(ParticipantRow self) {
		return self.displayName;
	}

}
