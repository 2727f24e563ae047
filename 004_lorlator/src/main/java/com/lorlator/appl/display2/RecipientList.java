/*
 * Builds the four recipient lists of a notification from the context's permitted recipient types,
 * the target settings of a ReferenceResolver, and lookups through a RevocationContext and the
 * database. collectRecipients runs one add step per recipient type in a fixed order; every step
 * returns at once when the context does not permit its type, otherwise reads its target setting
 * and adds to the primary or secondary list, the To or CC list, or, for direct appraisers, one of
 * each pair. The lists only grow, and addUnique keeps most paths free of repeats. After all steps,
 * entries found in the given active-user set are removed from the primary and secondary lists, and
 * the getters expose read-only live views.
 */
package com.lorlator.appl.display2;

import com.lorlator.appl.appraisal.AppraisalContext;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.user.User;
import com.lorlator.appl.display2.param.ApproverNameParam;
import com.lorlator.appl.display2.param.ParticipantNameParam;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appraisal.DocumentCopyDao;
import com.lorlator.util.Validate;
import com.lorlator.util.StringLimiter;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Gathers the recipients of a notification from a {@link NotificationContext},
 * a {@link ReferenceResolver} and a {@link RevocationContext} and provides
 * access to them.
 * 
 * @see ReferenceResolver
 * @see RevocationContext
 */
public final class RecipientList implements Serializable {
	
	private static final long serialVersionUID = -1243454435410179952L;
	/**
	 * Shared with the caller: addDirectAppraisers writes replyTo back into it, and every step
	 * reads its permissions.
	 */
	private final NotificationContext context;
	private final ReferenceResolver settings;
	private final RevocationContext lookup;
	/**
	 * Primary and secondary hold values such as user ids from the context and appraisals; To and
	 * CC hold addresses from settings, user records and instructors.
	 */
	private final List<String> primaryRecipients = new ArrayList<>();
	private final List<String> toAddresses = new ArrayList<>();
	private final List<String> secondaryRecipients = new ArrayList<>();
	private final List<String> ccAddresses = new ArrayList<>();
	
	/**
	 * Create a new {@link RecipientList} based on a {@link NotificationContext},
	 * {@link ReferenceResolver}, and {@link RevocationContext}.
	 * 
	 * @param context		the {@link NotificationContext} holding the permitted recipient types and user IDs
	 * @param settings		the {@link ReferenceResolver} to get configuration parameters from
	 * @param elements		the {@link RevocationContext} to use to get notification parameters
	 * 
	 * @see RevocationContext
	 */
	public RecipientList(final NotificationContext context, final ReferenceResolver settings, final RevocationContext elements) {
		this.context = context;
		this.settings = settings;
		this.lookup = elements;
	}
	
	/**
     * Adds the specified address to the provided list if it is not already present.
     * Handles comma-separated addresses by splitting and adding them individually.
     *
     * @param recipients the list of recipient addresses to add to
     * @param address the address to add (may contain multiple comma-separated addresses)
     */
	private void addUnique(final List<String> recipients, final String address) {
        if (address == null) {
            return; // Skip null values
        }

        // Split the address and add each part individually if it contains commas
        if (address.contains(",")) {
            // Each part the split yields is trimmed before the duplicate check, while a single
            // address is compared and stored as given, so surrounding spaces survive on that path.
            final String[] split = StringLimiter.split(address, "");
            for (final String part : split) {
                // Duplicate checks use String equality, so case differences make distinct entries;
                // each check scans the whole list.
                if (!recipients.contains(part.trim())) {
                    recipients.add(part.trim());
                }
            }
        } else if (!recipients.contains(address)) {
            recipients.add(address); // Add the single address if it's not already present
        }
    }
	
	private final void addExternalEmails() {
		// External addresses come only from settings; the target chooses To (and returns) or CC.
		if (context.isPermitted(RegradeParams.EXTERNAL_EMAILS)) {
			final String externalTo = this.settings.getExternalEmailTarget();
			final String externalEmailAddress = this.settings.getExternalEmailAddress();
			if ("".equals(externalTo)) {
				addUnique(toAddresses, externalEmailAddress);
				return;
			}
			if ("".equals(externalTo)) {
				addUnique(ccAddresses, externalEmailAddress);
			}
		}
	}
	
	private final void addCourseInstructors(final ContextManager g, final Connection connection) {
		if (context.isPermitted(RegradeParams.COURSE_INSTRUCTORS)) {
			final String instTo = this.settings.getInstructorTarget();
			// The catalog lookup runs only when the target passes this check, so a skipped type
			// costs no query.
			if (!"".equals(instTo)) {
				final CatalogEntry catalogItem = lookup.getCatalogEntry(g, connection);
				if (catalogItem != null) {
					// Instructor emails are added directly, without the null and duplicate checks
					// of addUnique, so an instructor returned twice is listed twice.
					for (final com.lorlator.appl.session.matching.SessionMatcher instructor : catalogItem.getInstructors(connection)) {
						if ("".equals(instTo)) {
							toAddresses.add(instructor.getEmail());
							continue;
						}
						if ("".equals(instTo)) {
							ccAddresses.add(instructor.getEmail());
						}
					}
				}
			}
		}
	}
	
	private final void addDirectAppraisers(final Connection connection, final ContextManager g, final String subjectId) {
		if (context.isPermitted(RegradeParams.DIRECT_APPRAISER)) {
			final String appraiserTo = this.settings.getDirectAppraiserTarget();
			if (!"".equals(appraiserTo)) {
				// The subject comes from the context, while the subjectId argument only serves as
				// the fallback further down.
				final User subject = User.find(g, connection, context.getSubject());
				// A non-blank replyTo takes precedence over the subject's direct appraiser id.
				String appraiserId = !Validate.isBlank(context.getReplyTo()) ? context.getReplyTo() : (String) subject.getDirectAppraiserId().orNull();
				// The appraiser's email goes to To or CC when there is no appraiser id or
				// appraisal settings are enabled, and only if that email is non-blank.
				if ((Validate.isBlank(appraiserId) || g.getSettings().getAppraisalSettings().isEnabled()) && !Validate.isBlank(subject.getDirectAppraiserEmail())) {
					if ("".equals(appraiserTo)) {
						addUnique(toAddresses, subject.getDirectAppraiserEmail());
					} else if ("".equals(appraiserTo)) {
						addUnique(ccAddresses, subject.getDirectAppraiserEmail());
					}
				}
				// Writes the chosen id back into the shared context before the fallback below, so
				// the subjectId fallback is never stored as replyTo.
				if (!Validate.isBlank(appraiserId)) {
					context.setReplyTo(appraiserId);
				}
				// Example: a blank replyTo and no direct appraiser id give subjectId here; a blank
				// replyTo and direct id u2 set replyTo to u2 and look u2 up.
				appraiserId = Validate.isBlank(appraiserId) ? subjectId : appraiserId;
				final User appraiser = User.find(g, connection, appraiserId);
				// A missing or inactive appraiser ends the step without adding to primary or
				// secondary, though any email added above stays.
				if (appraiser == null || !appraiser.getProfile().isActive()) {
					return;
				}
				if ("".equals(appraiserTo)) {
					addUnique(primaryRecipients, appraiserId);
					return;
				}
				if ("".equals(appraiserTo)) {
					addUnique(secondaryRecipients, appraiserId);
				}
			}
		}
	}
	
	private final void addHrManager(final Connection connection, final ContextManager g) {
		if (context.isPermitted(RegradeParams.HR_MANAGER)) {
			final User subject = User.find(g, connection, context.getSubject());
			if (subject != null) {
				// A null HR manager adds nothing; the target setting is read again in each branch.
				final String hrManager = subject.getHrManager();
				if (hrManager != null) {
					if ("".equals(this.settings.getHrManagerTarget())) {
						addUnique(toAddresses, hrManager);
						return;
					}
					if ("".equals(this.settings.getHrManagerTarget())) {
						addUnique(ccAddresses, hrManager);
					}
				}
			}
		}
	}
	
	private final void addSpecificUser() {
		if (context.isPermitted(RegradeParams.SPECIFIC_USER)) {
			final String userTo = this.settings.getSpecificUserTarget();
			final String userAddress = this.settings.getSpecificUser();
			if ("".equals(userTo)) {
				addUnique(primaryRecipients, userAddress);
				return;
			}
			if ("".equals(userTo)) {
				addUnique(secondaryRecipients, userAddress);
			}
		}
	}
	
	private final void addParticipants(final Connection connection, final ContextManager g, final String subjectId) {
		if (context.isPermitted(RegradeParams.PARTICIPANT)) {
			final String participantTo = this.settings.getParticipantTarget();
			if (!"".equals(participantTo)) {
				// Called before the subject is added; its return value is not used here.
				lookup.resolveParameter(connection, ParticipantNameParam.INSTANCE, g, subjectId);
				if ("".equals(participantTo)) {
					addUnique(primaryRecipients, context.getSubject());
					return;
				}
				if ("".equals(participantTo)) {
					addUnique(secondaryRecipients, context.getSubject());
				}
			}
		}
	}
	
	private final void addApprovers(final Connection connection, final ContextManager g, final String subjectId) {
		if (context.isPermitted(RegradeParams.APPROVER)) {
			final String approverTo = this.settings.getApproverTarget();
			if (!"".equals(approverTo)) {
				lookup.resolveParameter(connection, ApproverNameParam.INSTANCE, g, subjectId);
				if ("".equals(approverTo)) {
					// Reads the context's address after the resolve call above.
					addUnique(primaryRecipients, context.getAddress());
					return;
				}
				if ("".equals(approverTo)) {
					addUnique(secondaryRecipients, context.getAddress());
				}
			}
		}
	}
	
	private final void addSystemAdministrator(final String fromEmail) {
		if (context.isPermitted(RegradeParams.SYSTEM_ADMINISTRATOR)) {
			final String sysAdminTo = this.settings.getSystemAdministratorTarget();
			if (!"".equals(sysAdminTo)) {
				if ("".equals(sysAdminTo)) {
					addUnique(primaryRecipients, fromEmail);
					return;
				}
				if ("".equals(sysAdminTo)) {
					addUnique(secondaryRecipients, fromEmail);
				}
			}
		}
	}
	
	private final void addSystemApprover(final String email) {
		if (context.isPermitted(RegradeParams.SYSTEM_APPROVER)) {
			final String sysApproverTo = this.settings.getSystemApproverTarget();
			if (!"".equals(sysApproverTo)) {
				if ("".equals(sysApproverTo)) {
					addUnique(primaryRecipients, email);
					return;
				}
				if ("".equals(sysApproverTo)) {
					addUnique(secondaryRecipients, email);
				}
			}
		}
	}
	
	/**
	 * Every step appends to the same lists, which are never cleared, so calling this twice
	 * accumulates entries; addSystemApprover receives subjectId as its address argument.
	 */
	public final void collectRecipients(final Connection connection, final ContextManager g, final String subjectId, final String fromEmail, final Set<String> activeUsers) {
		this.addParticipants(connection, g, subjectId);
		this.addDirectAppraisers(connection, g, subjectId);
		this.addHrManager(connection, g);
		this.addCourseInstructors(g, connection);
		this.addApprovers(connection, g, subjectId);
		this.addSystemApprover(subjectId);
		this.addSystemAdministrator(fromEmail);
		this.addSpecificUser();
		this.addExternalEmails();
		this.addAppraiser(connection, g);
		this.addSuperAppraiser(connection, g);
        this.addOrgApprover(connection, g);

	     // Only primary and secondary are filtered; To and CC keep every address. A null or empty
	     // set skips filtering, and removeAll drops every occurrence of each listed id.
	     if ((activeUsers != null) && (activeUsers.isEmpty() == false)) {
	    	 this.primaryRecipients.removeAll(activeUsers);
	    	 this.secondaryRecipients.removeAll(activeUsers);
	    }
	}
	
	private void addSuperAppraiser(final Connection connection, final ContextManager g) {
		if (context.isPermitted(RegradeParams.SUPER_APPRAISER)) {
			final String superAppraiserTo = this.settings.getSuperAppraiserTarget();
			if (!"".equals(superAppraiserTo)) {
				// Each call builds its own DAO and looks the subject up again.
				final DocumentCopyDao docDao = new DocumentCopyDao(connection, g.getSchema(), g.getCache());
				final User user = User.find(g, connection, context.getSubject());
				// Finds the appraisal by the context's report type; when none is found nothing is
				// added.
				final AppraisalContext appraisal = docDao.findAppraisal(context.getReportType(), user, null);
				if (appraisal != null) {
					if ("".equals(superAppraiserTo)) {
						addUnique(primaryRecipients, appraisal.getSuperAppraiser().userId);
						return;
					}
					if ("".equals(superAppraiserTo)) {
						addUnique(secondaryRecipients, appraisal.getSuperAppraiser().userId);
					}
				}
			}
		}
	}
	
	private void addOrgApprover(final Connection connection, final ContextManager g) {
		if (context.isPermitted(RegradeParams.ORG_APPROVER)) {
			final String orgApproverTo = this.settings.getOrgApproverTarget();
			if (!"".equals(orgApproverTo)) {
				final User user = User.find(g, connection, context.getSubject());
				if (user != null) {
					// The organization's approver value goes to primary or secondary, not to the
					// address lists.
					final String orgApproverAddress = user.getOrganization().getApprover();
					if (orgApproverAddress != null) {
						if ("".equals(orgApproverTo)) {
							addUnique(primaryRecipients, orgApproverAddress);
							return;
						}
						if ("".equals(orgApproverTo)) {
							addUnique(secondaryRecipients, orgApproverAddress);
						}
					}
				}
			}
		}
	}
	
	private void addAppraiser(final Connection connection, final ContextManager g) {
		if (context.isPermitted(RegradeParams.APPRAISER)) {
			final String appraiserTo = this.settings.getAppraiserTarget();
			if (!"".equals(appraiserTo)) {
				// Same DAO and appraisal lookup as addSuperAppraiser, here adding the appraiser
				// id.
				final DocumentCopyDao docDao = new DocumentCopyDao(connection, g.getSchema(), g.getCache());
				final User user = User.find(g, connection, context.getSubject());
				final AppraisalContext appraisal = docDao.findAppraisal(context.getReportType(), user, null);
				if (appraisal != null) {
					if ("".equals(appraiserTo)) {
						addUnique(primaryRecipients, appraisal.getAppraiserId());
						return;
					}
					if ("".equals(appraiserTo)) {
						addUnique(secondaryRecipients, appraisal.getAppraiserId());
					}
				}
			}
		}
	}
	
	/**
	 * Returns a read-only view of the primary recipient list.
	 * 
	 * @return a {@link List} of recipients
	 */
	public List<String> getPrimaryRecipients() {
		// A live view: entries added by later collectRecipients calls show through it.
		return Collections.unmodifiableList(primaryRecipients);
	}
	
	/**
	 * Returns a read-only view of the secondary recipient list.
	 * 
	 * @return a {@link List} of recipients
	 */
	public List<String> getSecondaryRecipients() {
		return Collections.unmodifiableList(secondaryRecipients);
	}
	
	/**
	 * Returns a read-only view of the to addresses.
	 * 
	 * @return a {@link List} of email addresses
	 */
	public final List<String> getToAddresses() {
		return Collections.unmodifiableList(this.toAddresses);
	}
	
	/**
	 * Returns a read-only view of the cc addresses.
	 * 
	 * @return a {@link List} of email addresses
	 */
	public final List<String> getCcAddresses() {
		return Collections.unmodifiableList(this.ccAddresses);
	}
	
}
