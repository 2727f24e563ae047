package com.lorlator.appl.notification;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.appraisal.AppraisalContext2;
import com.lorlator.appl.course.instructor.AppEntry;
import com.lorlator.appl.notification.attribute.ParticipantName;
import com.lorlator.appl.notification.attribute.RecipientFullName;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.entries.AppraisalLookup;
import com.lorlator.util.ParamParser;
import com.lorlator.util.Validate;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * {@code RecipientResolver} is the component responsible for the preselection of recipients based on the
 * current context and the role specifications from the {@code RecipientData}.
 */
final public class RecipientResolver
	implements Serializable
{
	private static final long serialVersionUID = -1243454435410179952L;

	private final WorkflowSettings settings;

	private final RecipientData criteria;

	private final RecipientFinder finder;

	private final List<String> primaryNames = new ArrayList<String>();

	private final List<String> primaryEmails = new ArrayList<String>();

	private final List<String> secondaryNames = new ArrayList<String>();

	private final List<String> secondaryEmails = new ArrayList<String>();

	/**
	 * Creates a new instance.
	 * @param settings recipient settings
	 * @param setup setup options for recipient resolving
	 * @param finder finder for the current entity
	 */
	public RecipientResolver(WorkflowSettings settings, RecipientData setup, RecipientFinder finder) {
		this.settings = settings;
		this.criteria = setup;
		this.finder = finder;
	}

	/**
	 * Splits the given {@code recipients} string into elements using {@code ,} as delimiter and adds each trimmed
	 * element which is not yet contained to the {@code list}.
	 */
	private void addEntries(List<String> list, String recipients) {
		if(recipients == null) {
			return;
		}
		if(recipients.contains(",")) {
			for(String element: ParamParser.split(recipients, ",")) {
				if(!list.contains(element.trim())) {
					list.add(element.trim());
				}
			}
			return;
		}
		if(!list.contains(recipients)) {
			list.add(recipients);
		}
	}

	/**
	 * Adds the configured external e-mail address(es) to the respective recipient list if configured.
	 */
	final private void addExternalEmails() {
		if(settings.isAllowedType(RecipientRole.EXTERNAL_EMAILS)) {
			if("".equals(criteria.getExternalEmailsType())) {
				addEntries(primaryEmails, criteria.getExternalEmails());
			}
			else if("".equals(criteria.getExternalEmailsType())) {
				addEntries(secondaryEmails, criteria.getExternalEmails());
			}
		}
	}

	/**
	 * Resolves course instructors in the current context and adds them as selected recipients if configured.
	 */
	final private void addCourseInstructors(ContextManager ctx, Connection conn) {
		if(settings.isAllowedType(RecipientRole.COURSE_INSTRUCTORS) && !"".equals(criteria.getCourseInstructorsType())) {
			CourseItem item = finder.findCourse(ctx, conn);
			if(item != null) {
				for(AppEntry i: item.getInstructors(conn)) {
					if("".equals(criteria.getCourseInstructorsType())) {
						primaryEmails.add(i.getEmail());
					}
					else if("".equals(criteria.getCourseInstructorsType())) {
						secondaryEmails.add(i.getEmail());
					}
				}
			}
		}
	}

	/**
	 * Resolves the direct appraiser for the current context and adds him as selected recipient if configured.
	 */
	final private void addDirectAppraiser(Connection conn, ContextManager ctx, String defaultName) {
		if(settings.isAllowedType(RecipientRole.DIRECT_APPRAISER) && !"".equals(criteria.getDirectAppraiserType())) {
			User user = User.find(ctx, conn, settings.getUserId());
			String appraiser = !Validate.isBlank(settings.getAlias()) ? settings.getAlias() : (String) user.getDirectAppraiser().orNull();
			if((Validate.isBlank(appraiser) || ctx.getSettings().getAppraisalSettings().isAppraiserEmailEnabled())
					&& !Validate.isBlank(user.getAppraiserEmail())) {
				if("".equals(criteria.getDirectAppraiserType())) {
					addEntries(primaryEmails, user.getAppraiserEmail());
				}
				else if("".equals(criteria.getDirectAppraiserType())) {
					addEntries(secondaryEmails, user.getAppraiserEmail());
				}
			}
			if(!Validate.isBlank(appraiser)) {
				settings.setAlias(appraiser);
			}
			appraiser = Validate.isBlank(appraiser) ? defaultName : appraiser;
			User ar = User.find(ctx, conn, appraiser);
			if(ar != null && ar.getProfile().isActive()) {
				if("".equals(criteria.getDirectAppraiserType())) {
					addEntries(primaryNames, appraiser);
				}
				else if("".equals(criteria.getDirectAppraiserType())) {
					addEntries(secondaryNames, appraiser);
				}
			}
		}
	}

	/**
	 * Resolves the HR manager for the current context and adds him as selected recipient if configured.
	 */
	final private void addHrManager(Connection conn, ContextManager ctx) {
		if(settings.isAllowedType(RecipientRole.HR_MANAGER)) {
			User user = User.find(ctx, conn, settings.getUserId());
			if(user != null) {
				String email = user.getHrManagerEmail();
				if(email != null) {
					if("".equals(criteria.getHrManagerType())) {
						addEntries(primaryEmails, email);
					}
					else if("".equals(criteria.getHrManagerType())) {
						addEntries(secondaryEmails, email);
					}
				}
			}
		}
	}

	/**
	 * Resolves the given user name(s) and adds them to the respective recipient list if configured.
	 */
	final private void addSpecificUsers() {
		if(settings.isAllowedType(RecipientRole.SPECIFIC_USER)) {
			if("".equals(criteria.getSpecificUserType())) {
				addEntries(primaryNames, criteria.getSpecificUsers());
			}
			else if("".equals(criteria.getSpecificUserType())) {
				addEntries(secondaryNames, criteria.getSpecificUsers());
			}
		}
	}

	/**
	 * Lets the finder resolve the participant name for the current context and adds the user of the settings
	 * to the recipient list if configured.
	 */
	final private void addParticipants(Connection conn, ContextManager ctx, String defaultName) {
		if(settings.isAllowedType(RecipientRole.PARTICIPANT) && !"".equals(criteria.getParticipantType())) {
			finder.resolveName(conn, ParticipantName.OPTION, ctx, defaultName);
			if("".equals(criteria.getParticipantType())) {
				addEntries(primaryNames, settings.getUserId());
			}
			else if("".equals(criteria.getParticipantType())) {
				addEntries(secondaryNames, settings.getUserId());
			}
		}
	}

	/**
	 * Lets the finder resolve the approver name for the current context and adds the approver of the settings
	 * to the recipient list if configured.
	 */
	final private void addApprovers(Connection conn, ContextManager ctx, String defaultName) {
		if(settings.isAllowedType(RecipientRole.APPROVER) && !"".equals(criteria.getApproverType())) {
			finder.resolveName(conn, RecipientFullName.OPTION, ctx, defaultName);
			if("".equals(criteria.getApproverType())) {
				addEntries(primaryNames, settings.getMiddleName());
			}
			else if("".equals(criteria.getApproverType())) {
				addEntries(secondaryNames, settings.getMiddleName());
			}
		}
	}

	/**
	 * Resolves the administrator for the current context and adds him as selected recipient if configured.
	 */
	final private void addSystemAdministrators(String admin) {
		if(settings.isAllowedType(RecipientRole.SYSTEM_ADMINISTRATOR) && !"".equals(criteria.getSystemAdministratorType())) {
			if("".equals(criteria.getSystemAdministratorType())) {
				addEntries(primaryNames, admin);
			}
			else if("".equals(criteria.getSystemAdministratorType())) {
				addEntries(secondaryNames, admin);
			}
		}
	}

	/**
	 * Adds the given system approver as selected recipient if configured.
	 */
	final private void addSystemApprovers(String admin) {
		if(settings.isAllowedType(RecipientRole.SYSTEM_APPROVER) && !"".equals(criteria.getSystemApproverType())) {
			if("".equals(criteria.getSystemApproverType())) {
				addEntries(primaryNames, admin);
			}
			else if("".equals(criteria.getSystemApproverType())) {
				addEntries(secondaryNames, admin);
			}
		}
	}

	/**
	 * Collects all recipients for the current context. The several involved user list names are set in the local fields.
	 * @param conn transient data source connection
	 * @param ctx current application context
	 * @param defaultName fallback user name, also used as system approver
	 * @param systemAdministrator name of the systems administrator to notify if configured
	 * @param excludes optional set of recipients to remove from the final list in any of the recipient groups holding the
	 * respective user names
	 */
	public final void collectRecipients(Connection conn, ContextManager ctx, String defaultName, String systemAdministrator, Set<String> excludes) {
		addParticipants(conn, ctx, defaultName);
		addDirectAppraiser(conn, ctx, defaultName);
		addHrManager(conn, ctx);
		addCourseInstructors(ctx, conn);
		addApprovers(conn, ctx, defaultName);
		addSystemApprovers(defaultName);
		addSystemAdministrators(systemAdministrator);
		addSpecificUsers();
		addExternalEmails();
		addAppraisers(conn, ctx);
		addSuperAppraisers(conn, ctx);
		addOrgApprovers(conn, ctx);
		if(excludes != null && !excludes.isEmpty()) {
			primaryNames.removeAll(excludes);
			secondaryNames.removeAll(excludes);
		}
	}

	/**
	 * Resolves the super appraiser for the current context and adds him as selected recipient if configured.
	 * The context appraisal get from appraisal lookup to get correct super appraiser.
	 */
	private void addSuperAppraisers(Connection conn, ContextManager ctx) {
		if(settings.isAllowedType(RecipientRole.SUPER_APPRAISER) && !"".equals(criteria.getSuperAppraiserType())) {
			AppraisalLookup appLookup = new AppraisalLookup(conn, ctx.getSiteId(), ctx.getLanguage());
			User appraisee = User.find(ctx, conn, settings.getUserId());
			AppraisalContext2 app = appLookup.findAppraisal(settings.getFax(), appraisee, null);
			if(app != null) {
				if("".equals(criteria.getSuperAppraiserType())) {
					addEntries(primaryNames, app.getSuperAppraiser().userId);
				}
				else if("".equals(criteria.getSuperAppraiserType())) {
					addEntries(secondaryNames, app.getSuperAppraiser().userId);
				}
			}
		}
	}

	/**
	 * Resolves the organisation approver for the current context and adds him as selected recipient if configured.
	 */
	private void addOrgApprovers(Connection conn, ContextManager ctx) {
		if(settings.isAllowedType(RecipientRole.ORG_APPROVER) && !"".equals(criteria.getOrgApproverType())) {
			User appraisee = User.find(ctx, conn, settings.getUserId());
			if(appraisee != null) {
				String approver = appraisee.getOrganization().getApproverId();
				if(approver != null) {
					if("".equals(criteria.getOrgApproverType())) {
						addEntries(primaryNames, approver);
					}
					else if("".equals(criteria.getOrgApproverType())) {
						addEntries(secondaryNames, approver);
					}
				}
			}
		}
	}

	/**
	 * Resolves the appraiser for the current context and adds him as selected recipient if configured.
	 */
	private void addAppraisers(Connection conn, ContextManager ctx) {
		if(settings.isAllowedType(RecipientRole.APPRAISER) && !"".equals(criteria.getAppraiserType())) {
			AppraisalLookup appLookup = new AppraisalLookup(conn, ctx.getSiteId(), ctx.getLanguage());
			User appraisee = User.find(ctx, conn, settings.getUserId());
			AppraisalContext2 app = appLookup.findAppraisal(settings.getFax(), appraisee, null);
			if(app != null) {
				if("".equals(criteria.getAppraiserType())) {
					addEntries(primaryNames, app.getAppraiserId());
				}
				else if("".equals(criteria.getAppraiserType())) {
					addEntries(secondaryNames, app.getAppraiserId());
				}
			}
		}
	}

	/**
	 * @return the primaryNames live list containing the first group of recipients
	 */
	public List<String> getPrimaryNames() {
		return Collections.unmodifiableList(primaryNames);
	}

	/**
	 * @return the secondaryNames live list containing the second group of recipients
	 */
	public List<String> getSecondaryNames() {
		return Collections.unmodifiableList(secondaryNames);
	}

	/**
	 * @return the primaryEmails live list containing the first group of e-mail address recipients
	 */
	final public List<String> getPrimaryEmails() {
		return Collections.unmodifiableList(primaryEmails);
	}

	/**
	 * @return the secondaryEmails live list containing the second group of e-mail address recipients
	 */
	final public List<String> getSecondaryEmails() {
		return Collections.unmodifiableList(secondaryEmails);
	}

}
