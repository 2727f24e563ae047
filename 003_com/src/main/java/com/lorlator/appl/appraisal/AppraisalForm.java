/*
 * Models the sign-off section of an appraisal, covering role-specific final comments, per-role
 * acceptances, a compliance-attitude comment and a career-development-dialogue flag, plus the
 * stored answers for one user. The constructor decides which of the eight columns are enabled and
 * which are active, and getItemStates merges both into one map that render, canSubmit and the
 * check helpers all read. getItemValue reads the AppraisalRecord, and saveRecord replaces that
 * record after an insert or update, so later validation sees the saved answers. The renderForm
 * path draws the configuration table of enabled and active checkboxes. loadState reads those
 * choices back from the request.
 */
package com.lorlator.appl.appraisal;

import com.google.common.collect.Maps;
import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.dao.entries.AppraisalDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.widget.ComponentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Sign-off entry whose enabled and active flags live as separate booleans. The enabledItems list,
 * filled once in the constructor, drives the order of rendered items.
 */
public class AppraisalForm extends FacilityEntry
{
	/**
	 * Enabled columns in a fixed order: final comments (appraisee, appraiser, super appraiser),
	 * then compliance attitude, career dialogue, and the three acceptances. render and
	 * renderSummary follow this order, and getItemStates uses it as a membership test.
	 */
	private final List<Column> enabledItems;
	/**
	 * Enabled flag for the appraisee final comment. It is set by the constructor and loadState,
	 * and read back through isAppraiseeFinal.
	 */
	private boolean appraiseeFinal;
	private boolean appraiserFinal;
	private boolean superAppraiserFinal;
	private boolean appraiseeAccept;
	private boolean appraiserAccept;
	private boolean superAppraiserAccept;
	private boolean complianceAttitude;
	private boolean careerDevDialogue;
	/**
	 * Current stored answers for this form, or null before the first save. Every reader in this
	 * class treats null as empty text or false.
	 */
	private AppraisalRecord record;
	/**
	 * Set from a request checkbox in loadState and shown in the last configuration row; the rest
	 * of this class doesn't read it.
	 */
	private boolean peerEvalEnabled;
	/**
	 * Active flags. The constructor ANDs each one with its enabled flag, so a column that isn't
	 * enabled starts inactive.
	 */
	private boolean appraiseeFinalActive;
	private boolean appraiserFinalActive;
	private boolean appraiseeAcceptActive;
	private boolean appraiserAcceptActive;
	private boolean complianceActive;
	private boolean careerDevActive;
	private boolean superAppraiserAcceptActive;
	private boolean superAppraiserFinalActive;
	/**
	 * Raw table entries indexed by decodeString, which turns entries into text lazily.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache of decoded entries, same length as encodedStrings; a null slot means that entry hasn't
	 * been decoded yet.
	 */
	private static final String[] decodedStrings;
	
	// Unpacks the encoded string table; each entry is decoded on first use by decodeString.
	static
	{
		// Twenty-two slots, matching the decodedStrings cache built at the end of this block.
		final String[] strings = new String[22];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The char literal gives a length of 46 for the first segment. Each later length is read
		// from the character that follows the previous segment.
		int segmentLength = '.';
		int position = -1;
		// Base key for the first pass; the second pass switches it after the first packed string
		// is used up.
		int key = 178;
		boolean secondPart = false;
		while (true)
		{
			position++;
			final String segment = packed.substring(position, position + segmentLength);
			final char[] chars = segment.toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask cycles through seven values by character position, and each character
				// is XORed with key XOR mask.
				switch (index % 7)
				{
					case 0:
						mask = 192;
						break;
					case 1:
						mask = 131;
						break;
					case 2:
						mask = 214;
						break;
					case 3:
						mask = 64;
						break;
					case 4:
						mask = 163;
						break;
					case 5:
						mask = 9;
						break;
					default:
						mask = 235;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			// Interning lets identical entries share one String instance.
			strings[count++] = new String(chars).intern();
			// Moves past the segment. If more data remains, the next character gives the next
			// segment's length, and position is advanced again at the top of the loop.
			if ((position += segmentLength) < packedLength)
			{
				segmentLength = packed.charAt(position);
				continue;
			}
			// Two passes run over two packed strings: after the first is used up, the state is
			// reset with a new length and key, and the second pass ends the loop.
			if (secondPart)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = '5';
			position = -1;
			key = 154;
			secondPart = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[22];
	}
	
	/**
	 * Builds a blank form with no id, empty header, footer and unique name, and no record. Six
	 * columns are enabled, leaving out the super-appraiser final comment and acceptance. All
	 * active flags are false, so getItemStates reports every column as inactive until loadState
	 * sets them.
	 */
	public static AppraisalForm create(final String facilityName, final int period, final List<Participant> participants)
	{
		return new AppraisalForm(null, facilityName, "", "", period, participants, true, true, false, true, true, false, true, true, false, null, "", false, false, false, false, false, false, false, false);
	}
	
	public AppraisalForm(final String id, final String facilityName, final String headerComment, final String footerComment, final int period, final List<Participant> participants, final boolean appraiseeFinal, final boolean appraiserFinal, final boolean superAppraiserFinal, final boolean appraiseeAccept, final boolean appraiserAccept, final boolean superAppraiserAccept, final boolean complianceAttitude, final boolean careerDevDialogue, final boolean peerEvalEnabled, final AppraisalRecord record, final String uniqueName, final boolean appraiseeFinalActive, final boolean appraiserFinalActive, final boolean appraiseeAcceptActive, final boolean appraiserAcceptActive, final boolean complianceActive, final boolean careerDevActive, final boolean superAppraiserAcceptActive, final boolean superAppraiserFinalActive)
	{
		// The section type is always SIGN_OFF, whatever the caller passes.
		super(id, SectionType.SIGN_OFF, facilityName, headerComment, footerComment, period, participants, uniqueName);
		this.appraiseeFinal = appraiseeFinal;
		this.appraiserFinal = appraiserFinal;
		this.superAppraiserFinal = superAppraiserFinal;
		this.appraiseeAccept = appraiseeAccept;
		this.appraiserAccept = appraiserAccept;
		this.superAppraiserAccept = superAppraiserAccept;
		this.careerDevDialogue = careerDevDialogue;
		this.complianceAttitude = complianceAttitude;
		this.peerEvalEnabled = peerEvalEnabled;
		// The insertion order below becomes the display order. Moving an if block changes the
		// order of items in render and renderSummary.
		this.enabledItems = new ArrayList<Column>();
		if (appraiseeFinal)
		{
			this.enabledItems.add(Column.APPRAISEE_FINAL_COMMENT);
		}
		if (appraiserFinal)
		{
			this.enabledItems.add(Column.APPRAISER_FINAL_COMMENT);
		}
		if (superAppraiserFinal)
		{
			this.enabledItems.add(Column.SUPER_APPRAISER_FINAL_COMMENT);
		}
		if (complianceAttitude)
		{
			this.enabledItems.add(Column.COMPLIANCE_ATTITUDE);
		}
		if (careerDevDialogue)
		{
			this.enabledItems.add(Column.CAREER_DEV_DIALOGUE);
		}
		if (appraiseeAccept)
		{
			this.enabledItems.add(Column.APPRAISEE_ACCEPTANCE);
		}
		if (appraiserAccept)
		{
			this.enabledItems.add(Column.APPRAISER_ACCEPTANCE);
		}
		if (superAppraiserAccept)
		{
			this.enabledItems.add(Column.SUPER_APPRAISER_ACCEPTANCE);
		}
		this.record = record;
		// An active flag only survives if its column is enabled. For example,
		// appraiseeAccept=false with appraiseeAcceptActive=true leaves appraiseeAcceptActive
		// false.
		this.appraiseeFinalActive = (appraiseeFinal && appraiseeFinalActive);
		this.appraiserFinalActive = (appraiserFinal && appraiserFinalActive);
		this.appraiseeAcceptActive = (appraiseeAccept && appraiseeAcceptActive);
		this.appraiserAcceptActive = (appraiserAccept && appraiserAcceptActive);
		this.complianceActive = (complianceAttitude && complianceActive);
		this.careerDevActive = (careerDevDialogue && careerDevActive);
		this.superAppraiserAcceptActive = (superAppraiserAccept && superAppraiserAcceptActive);
		this.superAppraiserFinalActive = (superAppraiserFinal && superAppraiserFinalActive);
	}
	
	public AppraisalRecord getRecord()
	{
		return this.record;
	}
	
	/**
	 * Returns text for the comment columns and a Boolean for the acceptance and dialogue columns.
	 * Callers cast the result, so the cast must match the column kind or a ClassCastException
	 * follows. With no record, text columns yield "" and Boolean columns yield false.
	 */
	public Object getItemValue(final Column column)
	{
		switch (column)
		{
			case APPRAISEE_FINAL_COMMENT:
			{
				return (this.record == null) ? "" : this.record.d;
			}
			case APPRAISER_FINAL_COMMENT:
			{
				return (this.record == null) ? "" : this.record.e;
			}
			case SUPER_APPRAISER_FINAL_COMMENT:
			{
				return (this.record == null) ? "" : this.record.f;
			}
			case COMPLIANCE_ATTITUDE:
			{
				return (this.record == null) ? "" : this.record.g;
			}
			case APPRAISEE_ACCEPTANCE:
			{
				return (this.record == null) ? Boolean.valueOf(false) : Boolean.valueOf(this.record.h);
			}
			case APPRAISER_ACCEPTANCE:
			{
				return (this.record == null) ? Boolean.valueOf(false) : Boolean.valueOf(this.record.i);
			}
			case SUPER_APPRAISER_ACCEPTANCE:
			{
				return (this.record == null) ? Boolean.valueOf(false) : Boolean.valueOf(this.record.j);
			}
			case CAREER_DEV_DIALOGUE:
			{
				return (this.record == null) ? Boolean.valueOf(false) : Boolean.valueOf(this.record.k);
			}
			// All eight columns are handled above, so this branch only runs for a Column constant
			// added later. The error message ends with the column name.
			default:
			{
				throw new RuntimeException(AppraisalForm.decodeString(-17812, -4470) + column.name());
			}
		}
	}
	
	/**
	 * Renders the fill-in view of each enabled item for the current participant. The division is
	 * returned empty when the section isn't visible to that participant.
	 */
	@Override
	public Element render(final ViewContext viewContext, final String editKey, final AppraisalContext2 context, final boolean showChecks, final boolean anonymize, final boolean printable)
	{
		final String checkboxKey = FacilityEntry.getCheckboxKey();
		// Only users holding the appraisee role get editable items; anyone else, appraisers
		// included, gets every item read-only here.
		final boolean isReadOnly = !AppraisalRole.APPRAISEE.matches(context.getRoles());
		final Div container = this.createDiv(viewContext, null);
		if (this.isVisibleTo(context.getParticipant()))
		{
			// The state map is built once before the loop so every item is judged against the same
			// snapshot.
			final Map<Column, Boolean> states = this.getItemStates();
			for (final Column column : this.enabledItems)
			{
				// Decides whether this item is marked as checked for the viewer; see isItemVisible
				// for the role rules.
				final boolean isChecked = this.isItemVisible(showChecks, column, context.getRoles(), states);
				// The current stored value comes from getItemValue. The second value is built by
				// the column for this participant and roles, with anonymize passed through.
				final Element item = column.render(viewContext, editKey, this.getId(), null, this.getItemValue(column), column.buildValue(null, context.getParticipant(), context.getRoles(), anonymize), isChecked, isReadOnly);
				container.addElement(item);
				if (checkboxKey == null)
				{
					break;
				}
			}
		}
		return container;
	}
	
	/**
	 * Returns true only when checks are requested, the column's state is exactly Boolean.TRUE, and
	 * the viewer holds the role that owns the column. Example: an appraiser viewing
	 * APPRAISEE_ACCEPTANCE with state true gets false, while the same appraiser on
	 * APPRAISER_ACCEPTANCE gets true.
	 */
	private boolean isItemVisible(final boolean showChecks, final Column column, final List<AppraisalRole> roles, final Map<Column, Boolean> states)
	{
		if (!showChecks)
		{
			return false;
		}
		final boolean appraisee = AppraisalRole.APPRAISEE.matches(roles);
		final boolean appraiser = AppraisalRole.APPRAISER.matches(roles);
		final boolean superAppraiser = AppraisalRole.SUPER_APPRAISER.matches(roles);
		// The identity comparison with Boolean.TRUE also treats a missing key (null) as not set,
		// with no unboxing error.
		if (Boolean.TRUE != states.get(column))
		{
			return false;
		}
		switch (column)
		{
			case APPRAISEE_FINAL_COMMENT:
			{
				return appraisee;
			}
			case APPRAISER_FINAL_COMMENT:
			{
				return appraiser;
			}
			case SUPER_APPRAISER_FINAL_COMMENT:
			{
				return superAppraiser;
			}
			// These two columns have no owning role. The earlier check already required the state
			// to be TRUE, so this branch returns true for any viewer.
			case COMPLIANCE_ATTITUDE:
			case CAREER_DEV_DIALOGUE:
			{
				return states.get(column);
			}
			case APPRAISEE_ACCEPTANCE:
			{
				return appraisee;
			}
			case APPRAISER_ACCEPTANCE:
			{
				return appraiser;
			}
			case SUPER_APPRAISER_ACCEPTANCE:
			{
				return superAppraiser;
			}
			default:
			{
				return false;
			}
		}
	}
	
	/**
	 * Reads the submitted answers for this section and persists them as one record for the current
	 * user. It inserts when no record exists, otherwise it updates, and it keeps this.record
	 * pointing at what was written.
	 */
	@Override
	public void saveRecord(final TransactionContext context, final AppraisalContext2 appraisalContext, final boolean isAbsent)
	{
		// A DAO is created per call on the transaction's connection, so the write joins the
		// caller's transaction.
		final AppraisalDao dao = new AppraisalDao(context.getConnection(), context.getIDManager());
		final String test = FacilityEntry.getCheckboxKey();
		// The form id is appended to every parameter name so several sign-off sections on one page
		// don't collide. For example, id 42 gives the name APPRAISER_FINAL_COMMENT42.
		final String idStr = "" + this.getId();
		// Each role-owned field is taken from the request only when the user holds that role;
		// otherwise the stored value is carried over. A user therefore can't overwrite another
		// role's comment or acceptance through this save.
		final String apRecord = AppraisalRole.APPRAISEE.matches(appraisalContext.getRoles()) ? context.getStringParameter(Column.APPRAISEE_FINAL_COMMENT.name() + idStr) : (String)this.getItemValue(Column.APPRAISEE_FINAL_COMMENT);
		final String appRecord = AppraisalRole.APPRAISER.matches(appraisalContext.getRoles()) ? context.getStringParameter(Column.APPRAISER_FINAL_COMMENT.name() + idStr) : (String)this.getItemValue(Column.APPRAISER_FINAL_COMMENT);
		final String scapre = AppraisalRole.SUPER_APPRAISER.matches(appraisalContext.getRoles()) ? context.getStringParameter(Column.SUPER_APPRAISER_FINAL_COMMENT.name() + idStr) : (String)this.getItemValue(Column.SUPER_APPRAISER_FINAL_COMMENT);
		// Compliance attitude and career dialogue aren't tied to a role and are always read from
		// the request, so whoever saves replaces them.
		final String ca = context.getStringParameter(Column.COMPLIANCE_ATTITUDE.name() + idStr);
		final boolean appraiseeAccept = AppraisalRole.APPRAISEE.matches(appraisalContext.getRoles()) ? context.getYnParameter(Column.APPRAISEE_ACCEPTANCE.name() + idStr) : (boolean)this.getItemValue(Column.APPRAISEE_ACCEPTANCE);
		final boolean appraiserAccept = AppraisalRole.APPRAISER.matches(appraisalContext.getRoles()) ? context.getYnParameter(Column.APPRAISER_ACCEPTANCE.name() + idStr) : (boolean)this.getItemValue(Column.APPRAISER_ACCEPTANCE);
		final boolean superAppraiserAcceptance = AppraisalRole.SUPER_APPRAISER.matches(appraisalContext.getRoles()) ? context.getYnParameter(Column.SUPER_APPRAISER_ACCEPTANCE.name() + idStr) : (boolean)this.getItemValue(Column.SUPER_APPRAISER_ACCEPTANCE);
		final boolean careerDevDialogue = context.getYnParameter(Column.CAREER_DEV_DIALOGUE.name() + idStr);
		if (this.record == null)
		{
			// A new record is keyed to the current user and this form's id; its first and last
			// constructor arguments are passed as null.
			final AppraisalRecord newRecord = new AppraisalRecord(null, appraisalContext.getUserId(), this.getId(), apRecord, appRecord, scapre, ca, appraiseeAccept, appraiserAccept, superAppraiserAcceptance, careerDevDialogue, null);
			dao.insert(newRecord);
			this.record = newRecord;
			if (test != null)
			{
				return;
			}
		}
		// The rebuilt record keeps the first three fields of the stored one and replaces the rest
		// with the values gathered above.
		final AppraisalRecord newRecord = new AppraisalRecord(this.record.a, this.record.b, this.record.c, apRecord, appRecord, scapre, ca, appraiseeAccept, appraiserAccept, superAppraiserAcceptance, careerDevDialogue, null);
		dao.update(newRecord);
		// Keeping the in-memory record in sync lets canSubmit and getItemValue see the saved
		// answers without reloading.
		this.record = newRecord;
	}
	
	/**
	 * Decides whether the current participant may submit. It passes read-only non-admin views and
	 * the last approver in the chain. Otherwise it requires the needed acceptances, the viewer's
	 * own final comment, and any active career-dialogue flag and compliance comment.
	 */
	@Override
	public boolean canSubmit(final AppraisalContext2 appraisalContext, final boolean createChecks, final boolean readOnly, final boolean isAdmin)
	{
		// A read-only view submits nothing, so non-admins pass straight through; an admin in
		// read-only mode still goes through the checks.
		if (!isAdmin && readOnly)
		{
			return true;
		}
		final ApproverChain chain = appraisalContext.getPeriod().getChain();
		// The last approver in the current period's chain is never held back by this section's
		// fields.
		if (chain.isLast(appraisalContext.getParticipant()))
		{
			return true;
		}
		// The checks below unbox states.get directly. That relies on getItemStates always putting
		// all eight sign-off columns.
		final Map<Column, Boolean> states = this.getItemStates();
		if (!this.checkAcceptancesComplete(appraisalContext, states))
		{
			return false;
		}
		if (!this.checkCommentsComplete(appraisalContext, states))
		{
			return false;
		}
		if (this.isVisibleTo(appraisalContext.getParticipant()))
		{
			// An active career-dialogue item must be confirmed in the stored record; a missing
			// record counts as not confirmed.
			if (states.get(Column.CAREER_DEV_DIALOGUE) && (this.record == null || !this.record.k))
			{
				return false;
			}
			// An active compliance item needs non-blank stored text; whitespace-only text fails
			// the same way as a missing record.
			if (states.get(Column.COMPLIANCE_ATTITUDE) && (this.record == null || StringUtils.isBlank(this.record.g)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the viewer's own final comment is required, tested in the order appraisee, appraiser,
	 * super appraiser, and only the first matching role is checked. A user holding both appraisee
	 * and appraiser roles is checked only for the appraisee comment.
	 */
	private boolean checkCommentsComplete(final AppraisalContext2 appraisalContext, final Map<Column, Boolean> states)
	{
		if (this.isVisibleTo(appraisalContext.getParticipant()))
		{
			if (AppraisalRole.APPRAISEE.matches(appraisalContext.getRoles()))
			{
				if (states.get(Column.APPRAISEE_FINAL_COMMENT))
				{
					if (this.record == null)
					{
						return false;
					}
					// isNotBlank rejects null, empty and whitespace-only text, so a comment of
					// spaces counts as missing.
					if (!StringUtils.isNotBlank(this.record.d))
					{
						return false;
					}
				}
			}
			else
			{
				if (AppraisalRole.APPRAISER.matches(appraisalContext.getRoles()))
				{
					if (states.get(Column.APPRAISER_FINAL_COMMENT))
					{
						if (this.record == null)
						{
							return false;
						}
						if (!StringUtils.isNotBlank(this.record.e))
						{
							return false;
						}
					}
				}
				else if (AppraisalRole.SUPER_APPRAISER.matches(appraisalContext.getRoles()))
				{
					if (states.get(Column.SUPER_APPRAISER_FINAL_COMMENT))
					{
						if (this.record == null)
						{
							return false;
						}
						if (!StringUtils.isNotBlank(this.record.f))
						{
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Works out which acceptances must already be stored before submission. Each per-role result
	 * is false only when that acceptance is active but not set in the record.
	 */
	private boolean checkAcceptancesComplete(final AppraisalContext2 appraisalContext, final Map<Column, Boolean> states)
	{
		boolean appraiseeAcceptOk = true;
		if (states.get(Column.APPRAISEE_ACCEPTANCE) && (this.record == null || !this.record.h))
		{
			appraiseeAcceptOk = false;
		}
		boolean appraiserAcceptOk = true;
		if (states.get(Column.APPRAISER_ACCEPTANCE) && (this.record == null || !this.record.i))
		{
			appraiserAcceptOk = false;
		}
		boolean superAppraiserAcceptOk = true;
		if (states.get(Column.SUPER_APPRAISER_ACCEPTANCE) && (this.record == null || !this.record.j))
		{
			superAppraiserAcceptOk = false;
		}
		// Uses the form held by the period, not this instance, for the active-acceptance flags in
		// the single-step case below.
		final AppraisalForm form = appraisalContext.getPeriod().getForm();
		// When exactly one approver is left after the previous period's position, every acceptance
		// that is active on the period's form must be set, whatever the viewer's role.
		if (this.isSinglePeriodAfter(appraisalContext))
		{
			boolean ok = true;
			if (form.isAppraiseeAcceptActive() && (this.record == null || !this.record.h))
			{
				ok = false;
			}
			if (form.isAppraiserAcceptActive() && (this.record == null || !this.record.i))
			{
				ok = false;
			}
			if (form.isSuperAppraiserAcceptActive() && (this.record == null || !this.record.j))
			{
				ok = false;
			}
			return ok;
		}
		// Otherwise the participant's own chain role selects which acceptance must be present.
		switch (appraisalContext.getParticipant().getRole())
		{
			case APPRAISEE:
			{
				return appraiseeAcceptOk;
			}
			case APPRAISER:
			{
				return appraiserAcceptOk;
			}
			case SUPER_APPRAISER:
			{
				return superAppraiserAcceptOk;
			}
			// For any other participant role, each held role in the context's role list adds its
			// own acceptance requirement. For example, a user holding both appraisee and appraiser
			// roles needs both acceptances.
			default:
			{
				boolean ok = true;
				if (AppraisalRole.APPRAISEE.matches(appraisalContext.getRoles()) && !appraiseeAcceptOk)
				{
					ok = false;
				}
				if (AppraisalRole.SUPER_APPRAISER.matches(appraisalContext.getRoles()) && !superAppraiserAcceptOk)
				{
					ok = false;
				}
				if (AppraisalRole.APPRAISER.matches(appraisalContext.getRoles()) && !appraiserAcceptOk)
				{
					ok = false;
				}
				return ok;
			}
		}
	}
	
	/**
	 * Reports whether no column was enabled at construction; the context isn't used.
	 */
	@Override
	public boolean hasNoItems(final AppraisalContext2 context)
	{
		return this.enabledItems.isEmpty();
	}
	
	/**
	 * Counts the approvers in the current period's chain whose order is greater than the previous
	 * period's chain index. The result is true only when that count is exactly one; for example,
	 * orders 1, 2, 3 against index 2 leave only order 3.
	 */
	private boolean isSinglePeriodAfter(final AppraisalContext2 appraisalContext)
	{
		int count = 0;
		final String checkboxKey = FacilityEntry.getCheckboxKey();
		for (final Participant approver : appraisalContext.getPeriod().getChain().getApprovers())
		{
			if (approver.getOrder() > appraisalContext.getPreviousPeriod().getChain().getIndex())
			{
				++count;
			}
			if (checkboxKey == null)
			{
				break;
			}
		}
		return count == 1;
	}
	
	/**
	 * True when every active acceptance is set in the record. Inactive acceptances are ignored, so
	 * a form with no active acceptance counts as fully accepted, and with no record every active
	 * acceptance counts as missing.
	 */
	public boolean isFullyAccepted()
	{
		if (this.isAppraiseeAcceptActive() && !(boolean)this.getItemValue(Column.APPRAISEE_ACCEPTANCE))
		{
			return false;
		}
		if (this.isAppraiserAcceptActive() && !(boolean)this.getItemValue(Column.APPRAISER_ACCEPTANCE))
		{
			return false;
		}
		if (this.isSuperAppraiserAcceptActive() && !(boolean)this.getItemValue(Column.SUPER_APPRAISER_ACCEPTANCE))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Looks only at which acceptances are active, not at the stored answers, so this can be true
	 * before anyone has accepted.
	 */
	public boolean isAcceptedByAny()
	{
		return this.isAppraiseeAcceptActive() || this.isAppraiserAcceptActive() || this.isSuperAppraiserAcceptActive();
	}
	
	public boolean isAppraiseeFinal()
	{
		return this.appraiseeFinal;
	}
	
	public boolean isAppraiserFinal()
	{
		return this.appraiserFinal;
	}
	
	public boolean isSuperAppraiserFinal()
	{
		return this.superAppraiserFinal;
	}
	
	public boolean isAppraiseeAccept()
	{
		return this.appraiseeAccept;
	}
	
	public boolean isAppraiserAccept()
	{
		return this.appraiserAccept;
	}
	
	public boolean isSuperAppraiserAccept()
	{
		return this.superAppraiserAccept;
	}
	
	public boolean isComplianceAttitude()
	{
		return this.complianceAttitude;
	}
	
	public boolean isCareerDevDialogue()
	{
		return this.careerDevDialogue;
	}
	
	/**
	 * Read-only summary listing each enabled column with its stored value as table rows. Nothing
	 * depends on role or visibility here, and showWarnings isn't used.
	 */
	@Override
	public Element renderSummary(final ViewContext viewContext, final AppraisalContext2 context, final boolean showWarnings)
	{
		final String checkboxKey = FacilityEntry.getCheckboxKey();
		final Div container = this.createDiv(viewContext, null);
		final Table table = new Table().setWidth(AppraisalForm.decodeString(-17818, 27547));
		for (final Column column : this.enabledItems)
		{
			table.addElement(column.render(viewContext, null, this.getItemValue(column)));
			if (checkboxKey == null)
			{
				break;
			}
		}
		return container.addElement(table);
	}
	
	/**
	 * Wraps the approver listing for the given chain in a titled field set. The title is a bundle
	 * key taken from the string table.
	 */
	private void renderSignature(final ViewContext viewContext, final Div container, final ApproverChain chain)
	{
		final FieldSet fieldSet = FormFields.fieldSet(viewContext.getBundle().getString(AppraisalForm.decodeString(-17805, 9977)));
		fieldSet.addElement(FacilityEntry.renderApprovers(viewContext, this, chain));
		container.addElement(fieldSet);
	}
	
	/**
	 * Builds the configuration table: a header row, then one row per sign-off column with enabled
	 * and active checkboxes. The checkboxes are disabled when the policy disables editing.
	 */
	private void renderComments(final ViewContext viewContext, final Div container, final ActionPolicy policy)
	{
		final FieldSet fieldSet = FormFields.fieldSet(viewContext.getBundle().getString(AppraisalForm.decodeString(-17809, -26172)));
		final Table table = new Table();
		fieldSet.addElement(table);
		table.setClass(AppraisalForm.decodeString(-17814, 7124));
		table.addElement(this.renderHeaderRow(viewContext));
		// A LinkedHashMap keeps rows in insertion order. All eight columns are listed whether
		// enabled or not, so an administrator can switch any of them on.
		final Map<Column, String> labelKeys = Maps.newLinkedHashMap();
		labelKeys.put(Column.APPRAISEE_FINAL_COMMENT, AppraisalForm.decodeString(-17806, -4060));
		labelKeys.put(Column.APPRAISER_FINAL_COMMENT, AppraisalForm.decodeString(-17824, 12544));
		labelKeys.put(Column.SUPER_APPRAISER_FINAL_COMMENT, AppraisalForm.decodeString(-17803, 21808));
		labelKeys.put(Column.APPRAISEE_ACCEPTANCE, AppraisalForm.decodeString(-17808, -24475));
		labelKeys.put(Column.APPRAISER_ACCEPTANCE, AppraisalForm.decodeString(-17816, -2168));
		labelKeys.put(Column.SUPER_APPRAISER_ACCEPTANCE, AppraisalForm.decodeString(-17804, 9744));
		labelKeys.put(Column.COMPLIANCE_ATTITUDE, AppraisalForm.decodeString(-17810, 9829));
		labelKeys.put(Column.CAREER_DEV_DIALOGUE, AppraisalForm.decodeString(-17823, 27339));
		table.addElement(this.renderCommentRows(viewContext, labelKeys, policy.isDisabled()));
		container.addElement(fieldSet);
	}
	
	/**
	 * For each column this adds a label cell, an enabled checkbox checked from enabledItems, and
	 * an active checkbox checked from getItemStates. Both checkboxes use the column name as their
	 * value, and a trailing row holds the peer-evaluation checkbox.
	 */
	private Element renderCommentRows(final ViewContext viewContext, final Map<Column, String> labelKeys, final boolean disabled)
	{
		final String checkboxKey = FacilityEntry.getCheckboxKey();
		final ElementContainer rows = new ElementContainer();
		for (final Map.Entry<Column, String> entry : labelKeys.entrySet())
		{
			final TR row = new TR();
			rows.addElement(row);
			row.addElement(new TD().addElement(viewContext.getResourceString((String)entry.getValue())));
			final Column column = entry.getKey();
			row.addElement(new TD().addElement(FormFields.checkbox(AppraisalForm.decodeString(-17817, -14764), 
					column.name(), this.enabledItems.contains(column), "").build().setDisabled(disabled)).setClass(AppraisalForm.decodeString(-17821, 10722)));
			// getItemStates is rebuilt for each row; the unboxing cast is safe because the map
			// always holds every sign-off column.
			row.addElement(new TD().addElement(FormFields.checkbox(AppraisalForm.decodeString(-17815, 8471),
					column.name(), (boolean)this.getItemStates().get(column), "")
					.build().setDisabled(disabled)));
			if (checkboxKey == null)
			{
				break;
			}
		}
		final TR row = new TR();
		rows.addElement(row);
		row.addElement(new TD().addElement(viewContext.getResourceString(AppraisalForm.decodeString(-17819, 13491))));
		// The checkbox name comes from the same string-table entry that loadState reads with
		// getYnParameter. Both calls must keep using the same entry, or the setting won't
		// round-trip.
		row.addElement(new TD().addElement(FormFields.checkbox(AppraisalForm.decodeString(-17807, -28625), "", this.isPeerEvalEnabled(), "").build().setDisabled(disabled)
				.setClass(AppraisalForm.decodeString(-17811, -25963))).setClass(AppraisalForm.decodeString(-17821, 10722)));
		row.addElement(new TD().addElement(ComponentType.CHECK.build()));
		return rows;
	}
	
	/**
	 * Three header cells, one per column of the rows built by renderCommentRows.
	 */
	private TR renderHeaderRow(final ViewContext viewContext)
	{
		final TR row = new TR();
		row.addElement(new TH(viewContext.getResourceString(AppraisalForm.decodeString(-17822, 16225))));
		row.addElement(new TH(viewContext.getResourceString(AppraisalForm.decodeString(-17813, -27348))));
		row.addElement(new TH(viewContext.getResourceString(AppraisalForm.decodeString(-17820, -6432))));
		return row;
	}
	
	/**
	 * Draws the approver field set first and then the configuration table. The values map isn't
	 * used by this section.
	 */
	@Override
	public void renderForm(final Div container, final ViewContext viewContext, final ActionPolicy policy, final Map<String, FieldValue> values, final ApproverChain chain)
	{
		this.renderSignature(viewContext, container, chain);
		this.renderComments(viewContext, container, policy);
	}
	
	/**
	 * Restores the configuration from the current request. Enabled flags come from membership in
	 * the column list read by readColumns. Active flags come from resolveFlag, which combines that
	 * list with the one from readStoredColumns.
	 */
	@Override
	protected FacilityEntry loadState(final TransactionContext context, final ActionTarget target, final ApproverChain chain)
	{
		final List<Column> columns = this.readColumns(context);
		this.appraiseeFinal = columns.contains(Column.APPRAISEE_FINAL_COMMENT);
		this.appraiserFinal = columns.contains(Column.APPRAISER_FINAL_COMMENT);
		this.superAppraiserFinal = columns.contains(Column.SUPER_APPRAISER_FINAL_COMMENT);
		this.appraiseeAccept = columns.contains(Column.APPRAISEE_ACCEPTANCE);
		this.appraiserAccept = columns.contains(Column.APPRAISER_ACCEPTANCE);
		this.superAppraiserAccept = columns.contains(Column.SUPER_APPRAISER_ACCEPTANCE);
		this.complianceAttitude = columns.contains(Column.COMPLIANCE_ATTITUDE);
		this.careerDevDialogue = columns.contains(Column.CAREER_DEV_DIALOGUE);
		// Reads the same parameter name that renderCommentRows gives the peer-evaluation checkbox.
		this.peerEvalEnabled = context.getYnParameter(AppraisalForm.decodeString(-17807, -28625));
		final List<Column> allColumns = this.readStoredColumns(context);
		this.appraiseeFinalActive = this.resolveFlag(columns, allColumns, Column.APPRAISEE_FINAL_COMMENT);
		this.appraiserFinalActive = this.resolveFlag(columns, allColumns, Column.APPRAISER_FINAL_COMMENT);
		this.superAppraiserFinalActive = this.resolveFlag(columns, allColumns, Column.SUPER_APPRAISER_FINAL_COMMENT);
		this.appraiseeAcceptActive = this.resolveFlag(columns, allColumns, Column.APPRAISEE_ACCEPTANCE);
		this.appraiserAcceptActive = this.resolveFlag(columns, allColumns, Column.APPRAISER_ACCEPTANCE);
		this.superAppraiserAcceptActive = this.resolveFlag(columns, allColumns, Column.SUPER_APPRAISER_ACCEPTANCE);
		this.careerDevActive = this.resolveFlag(columns, allColumns, Column.CAREER_DEV_DIALOGUE);
		this.complianceActive = this.resolveFlag(columns, allColumns, Column.COMPLIANCE_ATTITUDE);
		return this;
	}
	
	public boolean isPeerEvalEnabled()
	{
		return this.peerEvalEnabled;
	}
	
	/**
	 * This section never produces messages; the shared empty list is immutable.
	 */
	@Override
	public List<String> getMessages()
	{
		return Collections.emptyList();
	}
	
	public boolean isAppraiseeFinalActive()
	{
		return this.appraiseeFinalActive;
	}
	
	public boolean isAppraiserFinalActive()
	{
		return this.appraiserFinalActive;
	}
	
	public boolean isAppraiseeAcceptActive()
	{
		return this.appraiseeAcceptActive;
	}
	
	public boolean isAppraiserAcceptActive()
	{
		return this.appraiserAcceptActive;
	}
	
	public boolean isComplianceActive()
	{
		return this.complianceActive;
	}
	
	public boolean isCareerDevActive()
	{
		return this.careerDevActive;
	}
	
	public boolean isSuperAppraiserAcceptActive()
	{
		return this.superAppraiserAcceptActive;
	}
	
	public boolean isSuperAppraiserFinalActive()
	{
		return this.superAppraiserFinalActive;
	}
	
	/**
	 * Adds the eight sign-off columns to the superclass map. Each value is true only if the
	 * column's active flag is set and the column is in enabledItems. For example,
	 * careerDevActive=true with CAREER_DEV_DIALOGUE not enabled yields false.
	 */
	@Override
	protected Map<Column, Boolean> getItemStates()
	{
		final Map<Column, Boolean> states = super.getItemStates();
		states.put(Column.APPRAISEE_FINAL_COMMENT, this.appraiseeFinalActive && this.enabledItems.contains(Column.APPRAISEE_FINAL_COMMENT));
		states.put(Column.APPRAISER_FINAL_COMMENT, this.appraiserFinalActive && this.enabledItems.contains(Column.APPRAISER_FINAL_COMMENT));
		states.put(Column.SUPER_APPRAISER_FINAL_COMMENT, this.superAppraiserFinalActive && this.enabledItems.contains(Column.SUPER_APPRAISER_FINAL_COMMENT));
		states.put(Column.APPRAISEE_ACCEPTANCE, this.appraiseeAcceptActive && this.enabledItems.contains(Column.APPRAISEE_ACCEPTANCE));
		states.put(Column.APPRAISER_ACCEPTANCE, this.appraiserAcceptActive && this.enabledItems.contains(Column.APPRAISER_ACCEPTANCE));
		states.put(Column.SUPER_APPRAISER_ACCEPTANCE, this.superAppraiserAcceptActive && this.enabledItems.contains(Column.SUPER_APPRAISER_ACCEPTANCE));
		states.put(Column.COMPLIANCE_ATTITUDE, this.complianceActive && this.enabledItems.contains(Column.COMPLIANCE_ATTITUDE));
		states.put(Column.CAREER_DEV_DIALOGUE, this.careerDevActive && this.enabledItems.contains(Column.CAREER_DEV_DIALOGUE));
		return states;
	}
	
	/**
	 * Returns string-table entry number id, decoding it on first request and caching the result;
	 * seedKey feeds the two running XOR keys.
	 */
	private static String decodeString(final int id, final int seedKey)
	{
		// Maps the caller's id into a slot of the 22-entry tables; only the low 16 bits of the XOR
		// result are kept.
		final int index = (id ^ 0xffffba60) & 0xffff;
		if (decodedStrings[index] == null)
		{
			final char[] chars = encodedStrings[index].toCharArray();
			int seed;
			// The low byte of the entry's first character selects a seed from a fixed 256-way
			// table. The seed is then subtracted from both halves of seedKey.
			switch (chars[0] & 0xff)
			{
				case 0: seed = 175; break;
				case 1: seed = 27; break;
				case 2: seed = 54; break;
				case 3: seed = 152; break;
				case 4: seed = 110; break;
				case 5: seed = 103; break;
				case 6: seed = 73; break;
				case 7: seed = 208; break;
				case 8: seed = 144; break;
				case 9: seed = 9; break;
				case 10: seed = 108; break;
				case 11: seed = 203; break;
				case 12: seed = 223; break;
				case 13: seed = 0; break;
				case 14: seed = 249; break;
				case 15: seed = 69; break;
				case 16: seed = 153; break;
				case 17: seed = 205; break;
				case 18: seed = 156; break;
				case 19: seed = 211; break;
				case 20: seed = 141; break;
				case 21: seed = 32; break;
				case 22: seed = 159; break;
				case 23: seed = 112; break;
				case 24: seed = 51; break;
				case 25: seed = 213; break;
				case 26: seed = 111; break;
				case 27: seed = 61; break;
				case 28: seed = 60; break;
				case 29: seed = 68; break;
				case 30: seed = 80; break;
				case 31: seed = 129; break;
				case 32: seed = 70; break;
				case 33: seed = 59; break;
				case 34: seed = 180; break;
				case 35: seed = 145; break;
				case 36: seed = 127; break;
				case 37: seed = 28; break;
				case 38: seed = 47; break;
				case 39: seed = 130; break;
				case 40: seed = 147; break;
				case 41: seed = 113; break;
				case 42: seed = 88; break;
				case 43: seed = 18; break;
				case 44: seed = 169; break;
				case 45: seed = 6; break;
				case 46: seed = 176; break;
				case 47: seed = 84; break;
				case 48: seed = 126; break;
				case 49: seed = 215; break;
				case 50: seed = 90; break;
				case 51: seed = 195; break;
				case 52: seed = 118; break;
				case 53: seed = 52; break;
				case 54: seed = 134; break;
				case 55: seed = 15; break;
				case 56: seed = 62; break;
				case 57: seed = 229; break;
				case 58: seed = 77; break;
				case 59: seed = 109; break;
				case 60: seed = 198; break;
				case 61: seed = 86; break;
				case 62: seed = 214; break;
				case 63: seed = 4; break;
				case 64: seed = 199; break;
				case 65: seed = 251; break;
				case 66: seed = 244; break;
				case 67: seed = 150; break;
				case 68: seed = 154; break;
				case 69: seed = 160; break;
				case 70: seed = 183; break;
				case 71: seed = 241; break;
				case 72: seed = 185; break;
				case 73: seed = 168; break;
				case 74: seed = 171; break;
				case 75: seed = 250; break;
				case 76: seed = 25; break;
				case 77: seed = 170; break;
				case 78: seed = 63; break;
				case 79: seed = 125; break;
				case 80: seed = 121; break;
				case 81: seed = 149; break;
				case 82: seed = 240; break;
				case 83: seed = 182; break;
				case 84: seed = 89; break;
				case 85: seed = 87; break;
				case 86: seed = 146; break;
				case 87: seed = 93; break;
				case 88: seed = 105; break;
				case 89: seed = 193; break;
				case 90: seed = 221; break;
				case 91: seed = 186; break;
				case 92: seed = 66; break;
				case 93: seed = 94; break;
				case 94: seed = 210; break;
				case 95: seed = 138; break;
				case 96: seed = 217; break;
				case 97: seed = 155; break;
				case 98: seed = 79; break;
				case 99: seed = 13; break;
				case 100: seed = 40; break;
				case 101: seed = 117; break;
				case 102: seed = 91; break;
				case 103: seed = 173; break;
				case 104: seed = 41; break;
				case 105: seed = 239; break;
				case 106: seed = 35; break;
				case 107: seed = 191; break;
				case 108: seed = 14; break;
				case 109: seed = 30; break;
				case 110: seed = 19; break;
				case 111: seed = 11; break;
				case 112: seed = 161; break;
				case 113: seed = 33; break;
				case 114: seed = 246; break;
				case 115: seed = 116; break;
				case 116: seed = 235; break;
				case 117: seed = 181; break;
				case 118: seed = 178; break;
				case 119: seed = 76; break;
				case 120: seed = 78; break;
				case 121: seed = 162; break;
				case 122: seed = 82; break;
				case 123: seed = 29; break;
				case 124: seed = 1; break;
				case 125: seed = 206; break;
				case 126: seed = 189; break;
				case 127: seed = 192; break;
				case 128: seed = 234; break;
				case 129: seed = 5; break;
				case 130: seed = 232; break;
				case 131: seed = 237; break;
				case 132: seed = 143; break;
				case 133: seed = 74; break;
				case 134: seed = 163; break;
				case 135: seed = 56; break;
				case 136: seed = 75; break;
				case 137: seed = 42; break;
				case 138: seed = 36; break;
				case 139: seed = 254; break;
				case 140: seed = 166; break;
				case 141: seed = 38; break;
				case 142: seed = 16; break;
				case 143: seed = 98; break;
				case 144: seed = 207; break;
				case 145: seed = 132; break;
				case 146: seed = 167; break;
				case 147: seed = 233; break;
				case 148: seed = 53; break;
				case 149: seed = 165; break;
				case 150: seed = 57; break;
				case 151: seed = 20; break;
				case 152: seed = 67; break;
				case 153: seed = 83; break;
				case 154: seed = 151; break;
				case 155: seed = 7; break;
				case 156: seed = 135; break;
				case 157: seed = 24; break;
				case 158: seed = 26; break;
				case 159: seed = 216; break;
				case 160: seed = 188; break;
				case 161: seed = 2; break;
				case 162: seed = 177; break;
				case 163: seed = 50; break;
				case 164: seed = 245; break;
				case 165: seed = 44; break;
				case 166: seed = 8; break;
				case 167: seed = 209; break;
				case 168: seed = 106; break;
				case 169: seed = 140; break;
				case 170: seed = 227; break;
				case 171: seed = 65; break;
				case 172: seed = 92; break;
				case 173: seed = 48; break;
				case 174: seed = 64; break;
				case 175: seed = 31; break;
				case 176: seed = 37; break;
				case 177: seed = 122; break;
				case 178: seed = 72; break;
				case 179: seed = 23; break;
				case 180: seed = 10; break;
				case 181: seed = 96; break;
				case 182: seed = 43; break;
				case 183: seed = 197; break;
				case 184: seed = 131; break;
				case 185: seed = 157; break;
				case 186: seed = 124; break;
				case 187: seed = 243; break;
				case 188: seed = 39; break;
				case 189: seed = 95; break;
				case 190: seed = 219; break;
				case 191: seed = 81; break;
				case 192: seed = 247; break;
				case 193: seed = 46; break;
				case 194: seed = 194; break;
				case 195: seed = 200; break;
				case 196: seed = 236; break;
				case 197: seed = 100; break;
				case 198: seed = 3; break;
				case 199: seed = 187; break;
				case 200: seed = 253; break;
				case 201: seed = 242; break;
				case 202: seed = 224; break;
				case 203: seed = 45; break;
				case 204: seed = 148; break;
				case 205: seed = 230; break;
				case 206: seed = 218; break;
				case 207: seed = 142; break;
				case 208: seed = 123; break;
				case 209: seed = 34; break;
				case 210: seed = 128; break;
				case 211: seed = 184; break;
				case 212: seed = 255; break;
				case 213: seed = 104; break;
				case 214: seed = 158; break;
				case 215: seed = 226; break;
				case 216: seed = 228; break;
				case 217: seed = 179; break;
				case 218: seed = 99; break;
				case 219: seed = 55; break;
				case 220: seed = 115; break;
				case 221: seed = 133; break;
				case 222: seed = 139; break;
				case 223: seed = 21; break;
				case 224: seed = 17; break;
				case 225: seed = 12; break;
				case 226: seed = 137; break;
				case 227: seed = 252; break;
				case 228: seed = 164; break;
				case 229: seed = 225; break;
				case 230: seed = 190; break;
				case 231: seed = 248; break;
				case 232: seed = 102; break;
				case 233: seed = 238; break;
				case 234: seed = 201; break;
				case 235: seed = 58; break;
				case 236: seed = 196; break;
				case 237: seed = 136; break;
				case 238: seed = 97; break;
				case 239: seed = 202; break;
				case 240: seed = 212; break;
				case 241: seed = 71; break;
				case 242: seed = 49; break;
				case 243: seed = 120; break;
				case 244: seed = 101; break;
				case 245: seed = 85; break;
				case 246: seed = 107; break;
				case 247: seed = 174; break;
				case 248: seed = 119; break;
				case 249: seed = 114; break;
				case 250: seed = 222; break;
				case 251: seed = 172; break;
				case 252: seed = 231; break;
				case 253: seed = 22; break;
				case 254: seed = 204; break;
				default: seed = 220; break;
			}
			// Subtraction is kept within 0..255 by adding 256 once. For example, a low byte of 10
			// with seed 20 gives -10, which becomes 246.
			int evenKey = (seedKey & 0xff) - seed;
			if (evenKey < 0)
			{
				evenKey += 256;
			}
			// The second key comes from bits 8 to 15 of seedKey.
			int oddKey = ((seedKey & 0xffff) >>> 8) - seed;
			if (oddKey < 0)
			{
				oddKey += 256;
			}
			// Even and odd positions each use their own key. After each character, that key is
			// rotated right by three bits within a byte and XORed with the character just
			// produced, so each output depends on every earlier one at the same parity.
			for (int position = 0; position < chars.length; position++)
			{
				if (position % 2 == 0)
				{
					chars[position] = (char)(chars[position] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
				}
				else
				{
					chars[position] = (char)(chars[position] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
				}
			}
			// The decoded text is interned and cached, so later calls for the same id skip the
			// work.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
