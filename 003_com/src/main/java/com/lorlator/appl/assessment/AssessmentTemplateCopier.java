/*
 * Copies an assessment template: it builds a new ReviewRequest from the source's settings,
 * per-role reviewer slots and notice texts, saves it, then attaches the source's participant ids
 * and grants the owner access to the new subject. Participants are read from the source before
 * anything is written. The new subject is read from newDef only after the save, so the order of
 * steps in copy matters. The id of the last finished copy is kept for getLastCopiedId.
 */
package com.lorlator.appl.assessment;

import com.google.common.collect.Lists;
import com.lorlator.appl.TemplateCopier;
import com.lorlator.appl.appraisal.model.AppraisalParticipant;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.assessment.AssessmentTemplateDao;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.List;

public class AssessmentTemplateCopier implements TemplateCopier<ReviewRequest> {
	
	private final Connection connection;
	private final String ownerId;
	private final RequestContext actingUser;
	private AssessmentTemplateDao templateDao;
	/**
	 * Set only at the very end of copy, so it stays null until a copy completes and keeps the
	 * previous id if a later copy throws.
	 */
	private String lastCopiedId = null;
	


	public AssessmentTemplateCopier(Connection connection, String ownerId, RequestContext actingUser) {
		super();
		this.connection = connection;
		this.ownerId = ownerId;
		this.actingUser = actingUser;
		this.templateDao = new AssessmentTemplateDao(connection);
	}



	@Override
	public ReviewRequest copy(ReviewRequest definition) {
		// Read from the source subject before the save, so the new template gets the source's
		// participant list.
		List<AppraisalParticipant> participants = templateDao.findParticipants(definition.getSubject());
		ReviewRequest newDef = new ReviewRequest();
		newDef.setIntro(definition.getIntro());
		newDef.setClosing(definition.getClosing());
		newDef.setSignature(definition.getSignature());
		newDef.setStartDate(definition.getStartDate());
		newDef.setEndDate(definition.getEndDate());
		newDef.setVisible(definition.isVisible());
		newDef.setAnonymous(definition.isAnonymous());
		newDef.setRemindersEnabled(definition.isRemindersEnabled());
		newDef.setRequireComment(definition.isRequireComment());
		newDef.setAllowDelegate(definition.isAllowDelegate());
		newDef.setLockedAfterDue(definition.isLockedAfterDue());
		newDef.setSendDigest(definition.isSendDigest());
		newDef.setAllowSelfReview(definition.isAllowSelfReview());
		newDef.setArchived(definition.isArchived());
		// Writes into the slot objects newDef already holds for each role, so getSlot must return
		// a non-null setting for every RecipientRole.
		for(RecipientRole r: RecipientRole.values()) {
			copyRating(newDef.getSlot(r), definition.getSlot(r));
		}
		newDef.setHideScores(definition.isHideScores());
		newDef.setNotifyReviewee(definition.isNotifyReviewee());
		newDef.setClosed(definition.isClosed());
		for(ReminderType r: ReminderType.values()) {
			newDef.setNoticeText(r, definition.getNoticeText(r));
		}
		newDef.setSchedule(definition.getSchedule());
		// Must run before saveParticipants and grantOwnerAccess, because both use
		// newDef.getSubject() as it stands after this save.
		templateDao.save(actingUser, newDef, true);
		// Lists.transform gives a lazy view, so each participant id is read through
		// ParticipantIdFunction only while saveParticipants iterates.
		templateDao.saveParticipants(newDef.getSubject(), Lists.transform(participants, new ParticipantIdFunction(this)));
		PermissionChecker.grantOwnerAccess(connection, newDef.getSubject(), ObjectType.COMPETENCY_ASSESSMENT_TEMPLATE, ownerId);
		lastCopiedId = newDef.getSubject();
		return newDef;
	}
	
	/**
	 * Copies deadline type, days, due date, count and weight into the existing target in place;
	 * nothing else on the slot changes.
	 */
	private void copyRating(ReviewerSetting target, ReviewerSetting source) {
		target.setDeadlineType(source.getDeadlineType());
		target.setDays(source.getDays());
		target.setDueDate(source.getDueDate());
		target.setCount(source.getCount());
		target.setWeight(source.getWeight());	
	}


	@Override
	public String getLastCopiedId() {
		return lastCopiedId;
	}



	

	private static final String cloneKey = decode("");

	// Reverses the XOR masking of the stored constant
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0: mask = 25; break;
			case 1: mask = 217; break;
			case 2: mask = 76; break;
			case 3: mask = 109; break;
			case 4: mask = 240; break;
			case 5: mask = 75; break;
			default: mask = 220; break;
			}
			chars[index] = (char) (chars[index] ^ (8 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
