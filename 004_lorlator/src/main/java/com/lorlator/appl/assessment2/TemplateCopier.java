/*
 * Copies an assessment template. It builds a new ReviewConfig from the source's texts, dates,
 * flags, per-role entries and reminder labels. It saves that copy, stores the source's item codes
 * under the copy's title, and grants the requesting user permission on the copy. The item list is
 * read from the source before anything is saved. Title, items, permission and copiedId are all
 * taken from the copy after save, so save must run first. The role and reminder loops obey the
 * shared AssessmentRecord guard.
 */
package com.lorlator.appl.assessment2;

import com.google.common.collect.Lists;
import com.lorlator.appl.Copyable;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.appl.assessment.TemplateDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;

public class TemplateCopier implements Copyable<ReviewConfig> {
	private final Connection connection;
	private final String userId;
	private final AssessmentContext context;
	private TemplateDao templateDao;
	/**
	 * Stays null until a copy call reaches its end, and then holds the title of the latest copy.
	 */
	private String copiedId = null;
	private static final String messagePrefix = "".intern();

	public TemplateCopier(Connection conn, String userId, AssessmentContext context) {
		connection = conn;
		this.userId = userId;
		this.context = context;
		templateDao = new TemplateDao(conn);
	}

	@Override
	public ReviewConfig copy(ReviewConfig config) {
		// Raw list, assumed to hold AssessmentItem objects because it is mapped with
		// TemplateItemCodeFunction below.
		List items = templateDao.getItems(config.getTitle());
		ReviewConfig copy = new ReviewConfig();
		copy.setSubject(config.getSubject());
		copy.setBody(config.getBody());
		copy.setFooter(config.getFooter());
		copy.setStartDate(config.getStartDate());
		copy.setEndDate(config.getEndDate());
		ViewContext[] guardItems = AssessmentRecord.getGuardItems();
		copy.setAllowSelfReview(config.isAllowSelfReview());
		copy.setRequireComment(config.isRequireComment());
		copy.setNotifyReviewee(config.isNotifyReviewee());
		copy.setLocked(config.isLocked());
		copy.setAnonymous(config.isAnonymous());
		copy.setReminderEnabled(config.isReminderEnabled());
		copy.setClosed(config.isClosed());
		copy.setRatingEnabled(config.isRatingEnabled());
		copy.setArchived(config.isArchived());
		ReviewerRole[] roles = ReviewerRole.values();
		int length = roles.length;
		int index = 0;

		// Copies each ReviewerRole's entry into the fresh copy's entry for that role. With the
		// guard set, only the first role is copied and ViewContext.setMessage is called before
		// stopping.
		while(index < length) {
			ReviewerRole reviewerRole = roles[index];
			copyFields(copy.getEntry(reviewerRole), config.getEntry(reviewerRole));
			++index;
			if (guardItems != null) {
				ViewContext.setMessage(messagePrefix);
				break;
			}
		}

		copy.setFinalized(config.isFinalized());
		copy.setReviewersSelected(config.isReviewersSelected());
		copy.setRated(config.isRated());
		ReminderKind[] kinds = ReminderKind.values();
		length = kinds.length;
		index = 0;

		// With the guard set, only the first ReminderKind's label is copied.
		while(index < length) {
			ReminderKind reminderKind = kinds[index];
			copy.setReminderLabel(reminderKind, config.getReminderLabel(reminderKind));
			++index;
			if (guardItems != null) {
				break;
			}
		}

		copy.setFrequency(config.getFrequency());
		templateDao.save(context, copy, true);
		// Lists.transform gives a lazy view, so item codes are computed as saveItems iterates it.
		templateDao.saveItems(copy.getTitle(), Lists.transform(items, new TemplateItemCodeFunction(this)));
		PermissionChecker.grant(connection, copy.getTitle(), ObjectType.COMPETENCY_ASSESSMENT_TEMPLATE, userId);
		copiedId = copy.getTitle();
		return copy;
	}

	/**
	 * Copies label, weight, minimum reviewers, instructions and the required flag; dest must
	 * already exist, as getEntry on the new copy must return a non-null entry.
	 */
	private void copyFields(RoleEntry dest, RoleEntry src) {
		dest.setLabel(src.getLabel());
		dest.setWeight(src.getWeight());
		dest.setMinReviewers(src.getMinReviewers());
		dest.setInstructions(src.getInstructions());
		dest.setRequired(src.isRequired());
	}

	@Override
	public String getCopiedId() {
		return copiedId;
	}
}
