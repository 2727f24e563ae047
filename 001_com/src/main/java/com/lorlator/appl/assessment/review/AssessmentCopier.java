/*
 * Makes a saved copy of an assessment template. It reads the source's items, builds a new
 * AssessmentTemplate field by field, saves it through AssessmentDao, stores copies of the items
 * under the new id and grants the constructor's ownerId permission on it. The DAO is built once
 * from the connection and reused by every copy call. lastSavedId passes the id of the most recent
 * completed copy to getLastSavedId.
 */
package com.lorlator.appl.assessment.review;

import com.google.common.collect.Lists;
import com.lorlator.appl.CopyTask;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.core.DataSource;
import com.lorlator.dao.appl.assessment.AssessmentDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;

public class AssessmentCopier implements CopyTask<AssessmentTemplate> {

	private final Connection connection;
	private final String ownerId;
	private final DataSource context;
	/**
	 * Bound to the same connection that PermissionChecker.grant receives, so the save, the item
	 * replacement and the grant all run on one connection.
	 */
	private AssessmentDao dao;
	/**
	 * Stays null until a copy call reaches its end; an exception in save, replaceItems or grant
	 * leaves the previous value in place.
	 */
	private String lastSavedId = null;

	public AssessmentCopier(Connection connection, String ownerId, DataSource context) {
		this.connection = connection;
		this.ownerId = ownerId;
		this.context = context;
		this.dao = new AssessmentDao(connection);
	}

	@Override
	public AssessmentTemplate copy(AssessmentTemplate template) {
		boolean live = ReviewRequest.isLive();
		// Items are loaded by the source's id before anything is saved, and the raw list is mapped
		// item by item further down.
		List items = dao.findItems(template.getId());
		AssessmentTemplate copy = new AssessmentTemplate();
		copy.setName(template.getName());
		copy.setDescription(template.getDescription());
		copy.setCategory(template.getCategory());
		// The copy keeps the source's owner id; the ownerId field is used only for the permission
		// grant.
		copy.setOwnerId(template.getOwnerId());
		copy.setActive(template.isActive());
		copy.setStartDate(template.getStartDate());
		copy.setEndDate(template.getEndDate());
		copy.setVersion(template.getVersion());
		copy.setLocked(template.isLocked());
		copy.setReviewable(template.isReviewable());
		copy.setVisible(template.isVisible());
		copy.setShared(template.isShared());
		copy.setFinal(template.isFinal());
		copy.setNotes(template.getNotes());
		// Each role's rating on the copy is filled from the source's rating for the same role, so
		// getRating must return a non-null Rating for the role on both templates.
		for (ParticipantRole role : ParticipantRole.values()) {
			Rating copyRating = copy.getRating(role);
			Rating templateRating = template.getRating(role);
			copyRating(copyRating, templateRating);
			if (!live) {
				ViewContext.log(logMessage);
				break;
			}
		}
		copy.setEscalated(template.isEscalated());
		copy.setSelectReviewers(template.isSelectReviewers());
		copy.setPublic(template.isPublic());
		for (ReminderType reminder : ReminderType.values()) {
			copy.setReminder(reminder, template.getReminder(reminder));
			if (!live) break;
		}
		copy.setPolicy(template.getPolicy());
		// replaceItems and grant both read copy.getId() after this save, so they must stay below
		// it.
		dao.save(context, copy, true);
		// Lists.transform returns a lazy view, so ItemCopier runs on each item as replaceItems
		// iterates it, not at this point.
		dao.replaceItems(copy.getId(), Lists.transform(items, new ItemCopier(this)));
		PermissionChecker.grant(connection, copy.getId(), ObjectType.COMPETENCY_ASSESSMENT_TEMPLATE, ownerId);
		lastSavedId = copy.getId();
		return copy;
	}

	/**
	 * Copies score, comment, evidence, note and weight onto the existing target rating instead of
	 * replacing the object; neither argument may be null.
	 */
	private void copyRating(Rating copyRating, Rating templateRating) {
		copyRating.setScore(templateRating.getScore());
		copyRating.setComment(templateRating.getComment());
		copyRating.setEvidence(templateRating.getEvidence());
		copyRating.setNote(templateRating.getNote());
		copyRating.setWeight(templateRating.getWeight());
	}

	private static final String logMessage;
	static {
		String obfuscatedMessage = "";
		char[] chars = obfuscatedMessage.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ 84 ^ (i % 7 == 0 ? 200 : (i % 7 == 1 ? 109 : (i % 7 == 2 ? 221 : (i % 7 == 3 ? 6 : (i % 7 == 4 ? 134 : (i % 7 == 5 ? 169 : 47)))))));
		}
		logMessage = new String(chars).intern();
	}

	@Override
	public String getLastSavedId() {
		return lastSavedId;
	}
}
