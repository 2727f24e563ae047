/*
 * Models the sign-off section of an appraisal. It covers final comments from the appraisee,
 * appraiser and super appraiser, an acceptance from each of them, a compliance and attitude text,
 * and a career development dialogue check. The constructor turns its flags into an ordered list of
 * enabled fields and narrows every "required" flag to fields that are enabled. getFieldVisibility
 * merges the two into a per-field map, which rendering, editing rights and completion checks all
 * consult. load reads the request per role and saves an AppraisalRecord through the DAO, keeping
 * it in record for getFieldValue, isCompleted and allAccepted. readSettings and render serve the
 * template settings screen, and decodeString supplies the texts used as resource keys, CSS classes
 * and parameter names.
 */
package com.lorlator.appl.appraisal;

import com.google.common.collect.Maps;
import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.dao.appraisal.AppraisalRecordDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.icon.ButtonIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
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
 * Sign-off form of section type SIGN_OFF. Its per-field state lives in boolean flags plus the
 * enabledItems list built once in the constructor.
 */
public class AppraisalCommentForm extends AbstractForm {

	/**
	 * Fields enabled on this form, in display order.
	 */
	private final List<RatingField> enabledItems;

	/**
	 * Whether appraisee final comment can be filled.
	 */
	private boolean appraiseeFinalComment;

	/**
	 * Whether appraiser final comment can be filled.
	 */
	private boolean appraiserFinalComment;

	/**
	 * Whether super appraiser final comment can be filled.
	 */
	private boolean superAppraiserFinalComment;

	/**
	 * Whether appraisee acceptance can be filled.
	 */
	private boolean appraiseeAcceptance;

	/**
	 * Whether appraiser acceptance can be filled.
	 */
	private boolean appraiserAcceptance;

	/**
	 * Whether super appraiser acceptance can be filled.
	 */
	private boolean superAppraiserAcceptance;

	/**
	 * Compliance and attitude.
	 */
	private boolean complianceAttitude;

	/**
	 * Career development dialogue
	 */
	private boolean careerDevDialogue;

	/**
	 * Saved answers of this section; stays null until load inserts one, and while null
	 * getFieldValue answers with empty text or false.
	 */
	private AppraisalRecord record;

	/**
	 * State of the confirmation checkbox.
	 */
	private boolean confirmed;

	/**
	 * Whether appraisee is required to fill final comment.
	 */
	private boolean appraiseeCommentRequired;

	/**
	 * Whether appraiser is required to fill final comment.
	 */
	private boolean appraiserCommentRequired;

	/**
	 * Whether appraisee is required to accept final comment.
	 */
	private boolean appraiseeAcceptanceRequired;

	/**
	 * Whether appraiser is required to accept final comment.
	 */
	private boolean appraiserAcceptanceRequired;

	/**
	 * Whether compliance attitude is required.
	 */
	private boolean complianceRequired;

	/**
	 * Whether career dev dialogue is required.
	 */
	private boolean careerDevRequired;

	/**
	 * Whether super appraiser is required to accept final comment.
	 */
	private boolean superAppraiserAcceptanceRequired;

	/**
	 * Whether super appraiser is required to fill final comment.
	 */
	private boolean superAppraiserCommentRequired;

	/**
	 * Table of 22 encoded entries filled by the static initializer; decodeString maps each call's
	 * id to one slot of it.
	 */
	private static final String[] ENCODED_STRINGS;

	/**
	 * Lazily filled cache of the same size as ENCODED_STRINGS, where a null slot means that entry
	 * has not been decoded yet.
	 */
	private static final String[] DECODED_STRINGS;

	// Unpacks the encoded string table used by decodeString.
	static {
		// Each decoded entry lands in the next free slot, so the number of segments read must not
		// exceed the 22 slots.
		String[] strings = new String[22];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first segment's length comes from this initial char; every later length is read from
		// the packed text itself, as a char taken as an int.
		char segmentLength = '$';
		// Starts at -1 because the loop increments offset before reading, which also skips the
		// length char that precedes every later segment.
		int offset = -1;
		int key = 77;
		boolean secondPart = false;
		// Reads the packed text as length-prefixed segments, each becoming one table entry, and
		// switches once to a second packed text before stopping.
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven positions; for example a char at position 9 uses
				// case 9 % 7 = 2.
				switch (index % 7) {
				case 0:
					mask = 152;
					break;
				case 1:
					mask = 29;
					break;
				case 2:
					mask = 236;
					break;
				case 3:
					mask = 84;
					break;
				case 4:
					mask = 1;
					break;
				case 5:
					mask = 213;
					break;
				default:
					mask = 166;
					break;
				}
				// Each char is XORed with the segment key combined with the positional mask;
				// applying the same XOR again would restore the input.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal decoded entries share one String instance.
			strings[count++] = new String(chars).intern();
			// After this step offset points at the length char of the next segment, or past the
			// end when the text is used up.
			offset += segmentLength;
			if (offset < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			// The second text is the last one, so finishing it ends the loop.
			if (secondPart) {
				break;
			}
			// Switches to the second packed text with its own first length and key; offset goes
			// back to -1 for the same pre-increment reason as above.
			packed = "";
			packedLength = packed.length();
			segmentLength = '\f';
			offset = -1;
			key = 10;
			secondPart = true;
		}
		ENCODED_STRINGS = strings;
		// Created empty; decodeString fills each slot on first use.
		DECODED_STRINGS = new String[22];
	}

	/**
	 * The enabled flags decide which fields exist on the form, and the required flags apply only
	 * where the matching enabled flag is set.
	 */
	public AppraisalCommentForm(String id, String caption, String title,
			String description, int index,
			List<Participant> participants, boolean appraiseeFinalComment,
			boolean appraiserFinalComment, boolean superAppraiserFinalComment,
			boolean appraiseeAcceptance, boolean appraiserAcceptance,
			boolean superAppraiserAcceptance,
			boolean complianceAttitude, boolean careerDevDialogue,
			boolean confirmed, AppraisalRecord record, String a_statusMessage,
			boolean appraiseeCommentRequired,
			boolean appraiserCommentRequired,
			boolean appraiseeAcceptanceRequired,
			boolean appraiserAcceptanceRequired,
			boolean complianceRequired,
			boolean careerDevRequired,
			boolean superAppraiserAcceptanceRequired, 
			boolean superAppraiserCommentRequired) {
		// The section type is always SIGN_OFF, whatever the caller passes.
		super(id, SectionType.SIGN_OFF, caption, title, description, index,
				participants, a_statusMessage);
	
		this.appraiseeFinalComment = appraiseeFinalComment;
		this.appraiserFinalComment = appraiserFinalComment;
		this.superAppraiserFinalComment = superAppraiserFinalComment;
		this.appraiseeAcceptance = appraiseeAcceptance;
		this.appraiserAcceptance = appraiserAcceptance;
		this.superAppraiserAcceptance = superAppraiserAcceptance;
		this.careerDevDialogue = careerDevDialogue;
		this.complianceAttitude = complianceAttitude;
		this.confirmed = confirmed;

		// The list order (comments, then compliance and career development, then acceptances) is
		// the order used by renderItems and renderTable.
		this.enabledItems = new ArrayList<RatingField>();
		if (appraiseeFinalComment) {
			enabledItems.add(RatingField.APPRAISEE_FINAL_COMMENT);
		}
		if (appraiserFinalComment) {
			enabledItems.add(RatingField.APPRAISER_FINAL_COMMENT);
		}
		if (superAppraiserFinalComment) {
			enabledItems.add(RatingField.SUPER_APPRAISER_FINAL_COMMENT);
		}
		if (complianceAttitude) {
			enabledItems.add(RatingField.COMPLIANCE_ATTITUDE);
		}
		if (careerDevDialogue) {
			enabledItems.add(RatingField.CAREER_DEV_DIALOGUE);
		}
		if (appraiseeAcceptance) {
			enabledItems.add(RatingField.APPRAISEE_ACCEPTANCE);
		}
		if (appraiserAcceptance) {
			enabledItems.add(RatingField.APPRAISER_ACCEPTANCE);
		}
		if (superAppraiserAcceptance) {
			enabledItems.add(RatingField.SUPER_APPRAISER_ACCEPTANCE);
		}
		this.record = record;
		// ANDing with the enabled flag means a field that is not on the form is never counted as
		// required, even if the caller asks for it.
		this.appraiseeCommentRequired = appraiseeFinalComment
				&& appraiseeCommentRequired;
		this.appraiserCommentRequired = appraiserFinalComment
				&& appraiserCommentRequired;
		this.appraiseeAcceptanceRequired = appraiseeAcceptance
				&& appraiseeAcceptanceRequired;
		this.appraiserAcceptanceRequired = appraiserAcceptance
				&& appraiserAcceptanceRequired;
		this.complianceRequired = complianceAttitude && complianceRequired;
		this.careerDevRequired = careerDevDialogue && careerDevRequired;
		this.superAppraiserAcceptanceRequired = superAppraiserAcceptance
				&& superAppraiserAcceptanceRequired;
		this.superAppraiserCommentRequired = superAppraiserFinalComment
				&& superAppraiserCommentRequired;
	}

	/**
	 * Builds a fresh form with no id, no record and nothing required or confirmed. Appraisee and
	 * appraiser comments and acceptances, compliance and career development are enabled; both
	 * super appraiser fields are off.
	 */
	public static AppraisalCommentForm create(String caption, int index,
			List<Participant> participants) {
		return new AppraisalCommentForm(null, caption, "", "", index,
				participants, true, true, false,  
				true, true, false, 
				true, true, false, null, "",
				false, false, false, false, false, false, false,false);
	}
	
	/**
	 * Null until load has stored the section's answers.
	 */
	public AppraisalRecord getRecord() {
		return this.record;
	}

	/**
	 * Find value of field.
	 * 
	 * @param key
	 *            Key of field.
	 * @return Value of the field.
	 */
	public Object getFieldValue(RatingField key) {
		// Comment and compliance fields return a String, while acceptances and career development
		// return a Boolean; load and allAccepted cast to exactly these types, so each key's type
		// must stay fixed.
		switch (key) {
		case APPRAISEE_FINAL_COMMENT:
			return record == null ? "" : record.appraiseeComment;
		case APPRAISER_FINAL_COMMENT:
			return record == null ? "" : record.appraiserComment;
		case SUPER_APPRAISER_FINAL_COMMENT:
			return record == null ? "" : record.superAppraiserComment;
		case COMPLIANCE_ATTITUDE:
			return record == null ? "" : record.complianceAttitude;
		case APPRAISEE_ACCEPTANCE:
			return record == null ? false : record.appraiseeAccepted;
		case APPRAISER_ACCEPTANCE:
			return record == null ? false : record.appraiserAccepted;
		case SUPER_APPRAISER_ACCEPTANCE:
			return record == null ? false : record.superAppraiserAccepted;
		case CAREER_DEV_DIALOGUE:
			return record == null ? false : record.careerDevDialogue;
		}
		// Only reached for a key not handled above; the message ends with the key's name.
		throw new RuntimeException(decodeString(12130, -18093) + key.name());
	}
	
	/**
	 * Renders an input for each enabled field.
	 * 
	 * @return Container with the rendered fields.
	 */
	@Override
	public Element renderItems(ViewContext pageContext, String url,
			AppraisalContext context, boolean _enabled, boolean extended, boolean primary) {
		// With the single-iteration switch on, the do-while below stops after the first enabled
		// field.
		boolean singleIteration = AbstractForm.isSingleIteration();
		// Passed to every editor as its last argument.
		boolean notAppraisee = !AppraisalRole.APPRAISEE.isIn(context.getRoles());
		Div div1 = createContainer(pageContext, (Element) null);
		// Editors are rendered only when this check on the participant context returns true;
		// otherwise an empty container comes back.
		if (hasNoItems(context.getParticipantContext())) {
			// Built once and reused for every field in the loop.
			Map<RatingField, Boolean> visibility = getFieldVisibility();
			Iterator<RatingField> iterator = enabledItems.iterator();
			do {
				if (!iterator.hasNext()) {
					return div1;
				}
				RatingField key1 = iterator.next();
				// The editor is editable only if the form is enabled, the field is visible, and
				// the current roles may edit that field (see canShowItem).
				boolean _enabled1 = canShowItem(_enabled, key1, context.getRoles(),
						visibility);
				// Each field's input id is derived from the participant context, the roles and the
				// extended flag, so the id the browser sends back depends on the same inputs.
				div1.addElement(key1.renderEditor(pageContext, url, getSectionId(), null,
						getFieldValue(key1),
						key1.getInputId(null, context.getParticipantContext(), context.getRoles(), extended),
						_enabled1, notAppraisee));
			} while (!singleIteration);
		}
		return div1;
	}

	/**
	 * The map parameter shadows the enabledItems field: here it is the visibility map, not the
	 * list. The identity test against Boolean.TRUE holds because autoboxing uses the cached
	 * Boolean.TRUE, and a key missing from the map gives null and so false.
	 */
	private boolean canShowItem(boolean _enabled, RatingField key,
			List<AppraisalRole> roles, Map<RatingField, Boolean> enabledItems) {
		if (!_enabled)
			return false;
		boolean editable_1 = AppraisalRole.APPRAISEE.isIn(roles);
		boolean editable_2 = AppraisalRole.APPRAISER.isIn(roles);
		boolean editable_super = AppraisalRole.SUPER_APPRAISER.isIn(roles);
		if (Boolean.TRUE != enabledItems.get(key))
			return false;
		
		// Each comment and acceptance is editable only by the role it belongs to; for example an
		// appraiser sees the appraisee's comment disabled. Compliance and career development are
		// open to every role once visible.
		switch (key) {
		case APPRAISEE_FINAL_COMMENT:
			return editable_1;
		case APPRAISER_FINAL_COMMENT:
			return editable_2;
		case SUPER_APPRAISER_FINAL_COMMENT:
			return editable_super;
		case COMPLIANCE_ATTITUDE:
		case CAREER_DEV_DIALOGUE:
			return enabledItems.get(key).booleanValue();
		case APPRAISEE_ACCEPTANCE:
			return editable_1;
		case APPRAISER_ACCEPTANCE:
			return editable_2;
		case SUPER_APPRAISER_ACCEPTANCE:
			return editable_super;
		default:
			return false;
			
		}
	}

	/**
	 * Saves the section from the current request. A party's own comment and acceptance are read
	 * from the request only when the user holds that role; anything else keeps its stored value,
	 * or empty/false while record is null.
	 */
	@Override
	public void load(TransactionContext ctx, AppraisalContext context,
			boolean _modifiable) {
		// The DAO is built from the same connection and ID manager as the surrounding transaction.
		AppraisalRecordDao dao = new AppraisalRecordDao(ctx.getConnection(),
				ctx.getIDManager());

		// Request parameter names are the field name followed by the section id; for section 7 the
		// appraisee comment is read from "APPRAISEE_FINAL_COMMENT7".
		String num = getSectionId() + "";
		String appraisee_comment = AppraisalRole.APPRAISEE.isIn(context.getRoles()) ? ctx.getStringParameter(RatingField.APPRAISEE_FINAL_COMMENT.name() + num) : (String)getFieldValue(RatingField.APPRAISEE_FINAL_COMMENT);
		String appraiser_comment = AppraisalRole.APPRAISER.isIn(context.getRoles()) ? ctx.getStringParameter(RatingField.APPRAISER_FINAL_COMMENT.name() + num) : (String)getFieldValue(RatingField.APPRAISER_FINAL_COMMENT);
		String superAppraiser_comment = AppraisalRole.SUPER_APPRAISER.isIn(context.getRoles()) ? ctx.getStringParameter(RatingField.SUPER_APPRAISER_FINAL_COMMENT.name() + num) : (String)getFieldValue(RatingField.SUPER_APPRAISER_FINAL_COMMENT);
		// Compliance and career development are read from the request for every role, so a user
		// whose request lacks them overwrites the stored values with whatever the context returns
		// for an absent parameter.
		String compliance_attitude = ctx.getStringParameter(RatingField.COMPLIANCE_ATTITUDE.name() + num);
		
		boolean fullIteration = AbstractForm.isFullIteration();
		boolean appraisee_check = AppraisalRole.APPRAISEE.isIn(context.getRoles()) ? ctx.getYnParameter(RatingField.APPRAISEE_ACCEPTANCE.name() + num) : (Boolean)getFieldValue(RatingField.APPRAISEE_ACCEPTANCE);
		boolean appraiser_check = AppraisalRole.APPRAISER.isIn(context.getRoles()) ? ctx.getYnParameter(RatingField.APPRAISER_ACCEPTANCE.name() + num) : (Boolean)getFieldValue(RatingField.APPRAISER_ACCEPTANCE);
		boolean superAppraiser_check = AppraisalRole.SUPER_APPRAISER.isIn(context.getRoles()) ? ctx.getYnParameter(RatingField.SUPER_APPRAISER_ACCEPTANCE.name() + num) : (Boolean)getFieldValue(RatingField.SUPER_APPRAISER_ACCEPTANCE);
		boolean career_dev_dialogue = ctx.getYnParameter(RatingField.CAREER_DEV_DIALOGUE.name() + num);

		// First save: inserts a record with no id. With full iteration on, the method stops here;
		// otherwise it falls through and also runs the update below using the fields of the
		// just-stored record.
		if (record == null) {
			AppraisalRecord rec = new AppraisalRecord(null, context.getAppraisalId(),
					getSectionId(), appraisee_comment, appraiser_comment,
					superAppraiser_comment, compliance_attitude, appraisee_check, appraiser_check,	superAppraiser_check, career_dev_dialogue, null);
			dao.insert(rec);
			record = rec;
			if(fullIteration)
				return;
			}
		// Each save builds a new AppraisalRecord rather than changing the old one, then replaces
		// record with it.
		AppraisalRecord rec = new AppraisalRecord(record.id,
				record.appraisalId, record.sectionId, appraisee_comment, appraiser_comment,
				superAppraiser_comment, compliance_attitude, appraisee_check, appraiser_check,	superAppraiser_check, career_dev_dialogue, null);
		dao.update(rec);
		record = rec;
	}

	/**
	 * Checks whether the required acceptances, comments and checks of this
	 * form are filled.
	 * 
	 * @param context
	 *            Appraisal context.
	 * @return TRUE if item is satisfied. FALSE otherwise.
	 */
	@Override
	public boolean isCompleted(AppraisalContext context, boolean completedNow, boolean completed,
			boolean bypass) {
		// An already completed section counts as done unless bypass asks for a recheck.
		if (!bypass && completed) {
			return true;
		}
		// The last participant in the chain is never held up by this section.
		AppraisalChain chain = context.getTemplate().getChain();
		if (chain.isLast(context.getParticipantContext()))
			return true;
		
		// Every key read from this map below is one of the eight that getFieldVisibility always
		// puts, so unboxing the result cannot hit a null.
		Map<RatingField, Boolean> _enabled = getFieldVisibility();

		// Acceptances are checked before comments, and either one failing ends the check.
		if(!checkAcceptances(context, _enabled))
			return false;

		if(!checkCommentsFilled(context, _enabled))
			return false;
		
		
		// When this check on the participant context returns false, compliance and career
		// development are not examined.
		if(!hasNoItems(context.getParticipantContext())) {
			return true;
		}
		//Career Dev
		if(_enabled.get(RatingField.CAREER_DEV_DIALOGUE)) {
			if(record ==  null)
				return false;
			if(!record.careerDevDialogue)
				return false;
		}
		//Compliance
		if(_enabled.get(RatingField.COMPLIANCE_ATTITUDE)) {
			if(record ==  null || StringUtils.isBlank(record.complianceAttitude))
				return false;
		}
		
		return true;
	}

	/**
	 * Returns on the first role found in the order appraisee, appraiser, super appraiser. For
	 * example, a user with both appraiser and super appraiser roles whose appraiser comment is
	 * filled passes without the super appraiser comment being checked.
	 */
	private boolean checkCommentsFilled(AppraisalContext context, Map<RatingField, Boolean> _enabled) {
		// If there are items, return true and then check only acceptances
		if(!hasNoItems(context.getParticipantContext()))
			return true;
		if(AppraisalRole.APPRAISEE.isIn(context.getRoles())) {
			if(_enabled.get(RatingField.APPRAISEE_FINAL_COMMENT)) {
				if(record == null)
					return false;
				else {
					if(StringUtils.isNotBlank(record.appraiseeComment))
						return true;
					else
						return false;
						
				}
			}
			else
				return true;
		}
		if(AppraisalRole.APPRAISER.isIn(context.getRoles())) {
			if(_enabled.get(RatingField.APPRAISER_FINAL_COMMENT)) {
				if(record == null)
					return false;
				else {
					if(StringUtils.isNotBlank(record.appraiserComment))
						return true;
					else
						return false;
						
				}
			}
			else
				return true;
		}
		if(AppraisalRole.SUPER_APPRAISER.isIn(context.getRoles())) {
			if(_enabled.get(RatingField.SUPER_APPRAISER_FINAL_COMMENT)) {
				if(record == null)
					return false;
				else {
					if(StringUtils.isNotBlank(record.superAppraiserComment))
						return true;
					else
						return false;
						
				}
			}
			else
				return true;
		}
		return true;
	}

	/**
	 * Each party's acceptance counts as given when it is not visible (not required), or when the
	 * record exists and the party has accepted.
	 */
	private boolean checkAcceptances(AppraisalContext context, Map<RatingField, Boolean> _enabled) {
		
		//Acceptances
		boolean apprEApp = true;
		if(_enabled.get(RatingField.APPRAISEE_ACCEPTANCE)) {
			if(record == null)
				apprEApp = false;
			else {
				if(record.appraiseeAccepted)
					apprEApp = true;
				else
					apprEApp = false;
			}
		}	
		boolean apprApp = true;
		if(_enabled.get(RatingField.APPRAISER_ACCEPTANCE)) {
			if(record == null)
				apprApp = false;
			else {
				if(record.appraiserAccepted)
					apprApp = true;
				else
					apprApp = false;
			}
		}	
		boolean superAppApp = true;
		if(_enabled.get(RatingField.SUPER_APPRAISER_ACCEPTANCE)) {
			if(record == null)
				superAppApp = false;
			else {
				if(record.superAppraiserAccepted)
					superAppApp = true;
				else
					superAppApp = false;
			}
		}

		// Used only in the one-later-participant case below; its required flags are read against
		// this form's record.
		AppraisalCommentForm commentForm = context.getTemplate().getCommentForm();

		// When more than one participant follows (or none), the current participant type decides
		// which single acceptance counts: appraisee for APPRAISEE, appraiser for HUMAN_RESOURCES,
		// super appraiser for EMAIL_USER.
		if (!isOnlyLaterItem(context)) {
			switch (context.getParticipantContext().getParticipantType()) {
			case APPRAISEE:
				return apprEApp;
			case HUMAN_RESOURCES:
				return apprApp;
			case EMAIL_USER:
				return superAppApp;
			default:
				break;
			}

			// For other participant types, every role the user holds must have its own acceptance;
			// a user with no such role passes.
			boolean isCompleted = true;
			if (AppraisalRole.APPRAISEE.isIn(context.getRoles()) && !apprEApp) {
				isCompleted = false;
			}
			if (AppraisalRole.SUPER_APPRAISER.isIn(context.getRoles()) && !superAppApp) {
				isCompleted = false;
			}
			if (AppraisalRole.APPRAISER.isIn(context.getRoles()) && !apprApp) {
				isCompleted = false;
			}
			return isCompleted;
		}

		// Only one participant follows: every required acceptance must be given
		boolean allGiven = true;
		if (commentForm.isAppraiseeAcceptanceRequired()
				&& (record == null || !record.appraiseeAccepted)) {
			allGiven = false;
		}
		if (commentForm.isAppraiserAcceptanceRequired()
				&& (record == null || !record.appraiserAccepted)) {
			allGiven = false;
		}
		if (commentForm.isSuperAppraiserAcceptanceRequired()
				&& (record == null || !record.superAppraiserAccepted)) {
			allGiven = false;
		}
		return allGiven;
	}
	
	/**
	 * True only when no field is enabled; the context argument plays no part.
	 */
	@Override
	public boolean hasNoItems(AppraisalContext context) {
		return enabledItems.isEmpty();
	}

	/**
	 * Counts chain participants ordered after the current step's participant and is true only for
	 * exactly one. For example, orders 1, 2, 3 with current 2 give a count of 1. Without full
	 * iteration only the first listed participant is examined, so the same case gives 0.
	 */
	private boolean isOnlyLaterItem(AppraisalContext context) {
		boolean fullIteration = AbstractForm.isFullIteration();
		int count = 0;
		for (Participant p2 : context.getTemplate().getChain().getParticipants()) {
			if (p2.getOrder() > context.getCurrentStep().getParticipant().getOrder())
				count++;
			if (!fullIteration)
				break;
		}

		return count == 1;
	}

	/**
	 * @return Whether every required acceptance has been given.
	 */
	public boolean allAccepted() {
		// Every required acceptance must be given; with no saved record getFieldValue yields
		// false, so any required acceptance makes this false. It is true when none are required.
		if (isAppraiseeAcceptanceRequired()) {
			if (!(Boolean)getFieldValue(RatingField.APPRAISEE_ACCEPTANCE)) {
				return false;
			}
		}
		if (isAppraiserAcceptanceRequired()) {
			if (!(Boolean)getFieldValue(RatingField.APPRAISER_ACCEPTANCE)) {
				return false;
			}
		}
		if (isSuperAppraiserAcceptanceRequired()) {
			if (!(Boolean)getFieldValue(RatingField.SUPER_APPRAISER_ACCEPTANCE)) {
				return false;
			}
		}
		return true;
	}

	//Whether any acceptance is required on this form
	public boolean hasAnyAcceptance() {
		
		// The required flags already include the enabled check, so a disabled acceptance never
		// counts here.
		if (isAppraiseeAcceptanceRequired()) {
			return true;
		}
		if (isAppraiserAcceptanceRequired()) {
			return true;
		}
		if (isSuperAppraiserAcceptanceRequired()) {
			return true;
		}
		return false;
	}
	/**
	 * These flags come from the constructor or from readSettings. readSettings does not rebuild
	 * enabledItems, which rendering and visibility read instead.
	 */
	public boolean isAppraiseeFinalComment() {
		return appraiseeFinalComment;
	}

	public boolean isAppraiserFinalComment() {
		return appraiserFinalComment;
	}

	public boolean isSuperAppraiserFinalComment() {
		return superAppraiserFinalComment;
	}

	public boolean isAppraiseeAcceptance() {
		return appraiseeAcceptance;
	}

	public boolean isAppraiserAcceptance() {
		return appraiserAcceptance;
	}

	public boolean isSuperAppraiserAcceptance() {
		return superAppraiserAcceptance;
	}

	public boolean isComplianceAttitude() {
		return complianceAttitude;
	}

	public boolean isCareerDevDialogue() {
		return careerDevDialogue;
	}

	@Override
	public Element renderTable(ViewContext pageContext,AppraisalContext context, boolean detailed) {

		// context and detailed play no part in this read-only rendering.
		Div div = createContainer(pageContext, (Element) null);

		boolean singleIteration = AbstractForm.isSingleIteration();
		Table table = new Table()
				.setWidth(decodeString(12131, -17626));
		// One view element per enabled field, in enabledItems order; with single iteration only
		// the first field is shown.
		for (RatingField key : enabledItems) {
			Object value = getFieldValue(key);
			Element child1 = key.renderView(pageContext, null, value);
			table.addElement(child1);
			if (singleIteration) {
				break;
			}
		}

		return div.addElement(table);
	}

	/**
	 * Renders the signature block of the form.
	 */
	private void renderSignature(ViewContext pageContext, Div div, AppraisalChain chain) {
		// Wraps the signature table, built for this form and the given chain, in a fieldset titled
		// from the resource bundle.
		FieldSet fs = FormFields.fieldSet(
				pageContext.getBundle().getString(decodeString(12138, -8989)));
		fs.addElement(renderSignatureTable(pageContext, this, chain));
		div.addElement(fs);
	}

	/**
	 * Renders the settings table with one row per field and a confirmation
	 * row.
	 */
	private void renderComments(ViewContext ctx, Div div, FormData fd) {

		FieldSet fs = FormFields.fieldSet(
				ctx.getBundle().getString(decodeString(12129, 7239)));

		Table t1 = new Table();
		fs.addElement(t1);
		t1.setClass(decodeString(12142, -12752));
		t1.addElement(renderHeader(ctx));

		// A LinkedHashMap keeps insertion order, so settings rows follow the order of the puts
		// below rather than the enabledItems order. Each value is a resource key for the row
		// label.
		Map<RatingField, String> rows = Maps.newLinkedHashMap();
		rows.put(RatingField.APPRAISEE_FINAL_COMMENT, decodeString(12147, 15748));
		rows.put(RatingField.APPRAISER_FINAL_COMMENT, decodeString(12144, -14858));
		rows.put(RatingField.SUPER_APPRAISER_FINAL_COMMENT, decodeString(12140, 28029));
		rows.put(RatingField.APPRAISEE_ACCEPTANCE, decodeString(12135, 12027));
		rows.put(RatingField.APPRAISER_ACCEPTANCE, decodeString(12148, -9386));
		rows.put(RatingField.SUPER_APPRAISER_ACCEPTANCE, decodeString(12139, -24321));
		rows.put(RatingField.COMPLIANCE_ATTITUDE, decodeString(12145, 4909));
		rows.put(RatingField.CAREER_DEV_DIALOGUE, decodeString(12141, -13204));
		// A locked form data makes every checkbox in the rows read-only.
		t1.addElement(renderRows(ctx, rows, fd.isLocked()));
		div.addElement(fs);
	}

	/**
	 * Each field row holds a label, an "enabled" checkbox ticked when the field is in
	 * enabledItems, and a second checkbox ticked from the visibility map (required and enabled).
	 * The confirmation row is always appended after the field rows.
	 */
	private Element renderRows(ViewContext pageContext,
			Map<RatingField, String> rows, boolean disabled) {
		boolean singleIteration = AbstractForm.isSingleIteration();
		ElementContainer cont = new ElementContainer();
		for (Map.Entry<RatingField, String> entry : rows.entrySet()) {
			TR tr1 = new TR();
			cont.addElement(tr1);

			tr1.addElement(new TD().addElement(pageContext
					.getResourceString(entry.getValue())));
			RatingField key = entry.getKey();
			// The checkbox carries the field's enum name as its value, so enum names are what a
			// submitted form yields.
			tr1.addElement(new TD()
					.addElement(
							FormFields
									.checkbox(decodeString(12146, -11125), key.name(),
											enabledItems.contains(key), "")
									.build()
									.setDisabled(disabled))
					.setClass(decodeString(12136, -25446)));

			// Rebuilds the visibility map for every row; the tick reflects required AND enabled,
			// not the raw required flag.
			tr1.addElement(new TD()
					.addElement(
							FormFields
									.checkbox(decodeString(12137, -7302),
											key.name(), getFieldVisibility().get(key), "")
									.build()
									.setDisabled(disabled)));

			// With single iteration only the first field row is rendered, but the confirmation row
			// below is still added.
			if (singleIteration) {
				break;
			}
		}
		TR tr1 = new TR();
		cont.addElement(tr1);

		tr1.addElement(new TD().addElement(pageContext
				.getResourceString(decodeString(12143, -5059))));
		// This checkbox is rendered under the same name that readSettings reads into confirmed.
		tr1.addElement(new TD()
				.addElement(
						FormFields
								.checkbox(decodeString(12134, 4645), "",
										isConfirmed(), "")
								.build().setDisabled(disabled)
								.setClass(decodeString(12128, 19673)))
				.setClass(decodeString(12136, -25446)));

		tr1.addElement(new TD().addElement(ButtonIcon.CHECK.toElement()));
		return cont;
	}

	/**
	 * Three header cells, one per column that renderRows fills: label, enabled checkbox, required
	 * checkbox.
	 */
	private TR renderHeader(ViewContext pageContext) {
		TR tr1 = new TR();
		tr1.addElement(
				new TH(pageContext.getResourceString(decodeString(12132, 992))));
		tr1.addElement(
				new TH(pageContext.getResourceString(decodeString(12149, -25240))));
		tr1.addElement(
				new TH(pageContext.getResourceString(decodeString(12133, 16104))));
		return tr1;
	}

	@Override
	public void render(Div div, ViewContext pageContext, FormData fd,
			Map<String, FieldValue> values, AppraisalChain chain) {
		// The signature block comes before the settings table in the output.
		renderSignature(pageContext, div, chain);
		renderComments(pageContext, div, fd);
	}


	/**
	 * Updates this form in place from the submitted settings and returns it. The enabled flags
	 * come from the selected fields, and each required flag is passed through isRequired together
	 * with the enabled list.
	 */
	@Override
	protected AbstractForm readSettings(TransactionContext ctx, RequestParams params,
			AppraisalChain chain) {

		List<RatingField> enabledFields = getSelectedFields(ctx);
		appraiseeFinalComment = enabledFields.contains(RatingField.APPRAISEE_FINAL_COMMENT);
		appraiserFinalComment = enabledFields.contains(RatingField.APPRAISER_FINAL_COMMENT);
		superAppraiserFinalComment = enabledFields.contains(RatingField.SUPER_APPRAISER_FINAL_COMMENT);
		appraiseeAcceptance = enabledFields.contains(RatingField.APPRAISEE_ACCEPTANCE);
		appraiserAcceptance = enabledFields.contains(RatingField.APPRAISER_ACCEPTANCE);
		superAppraiserAcceptance = enabledFields.contains(RatingField.SUPER_APPRAISER_ACCEPTANCE);
		complianceAttitude = enabledFields.contains(RatingField.COMPLIANCE_ATTITUDE);
		careerDevDialogue = enabledFields.contains(RatingField.CAREER_DEV_DIALOGUE);
		
		// Confirm completion
		confirmed = ctx.getYnParameter(decodeString(12134, 4645));
		
		List<RatingField> requiredItems = getRequiredFields(ctx);
		
		appraiseeCommentRequired = isRequired(enabledFields, requiredItems, RatingField.APPRAISEE_FINAL_COMMENT);
		appraiserCommentRequired = isRequired(enabledFields, requiredItems, RatingField.APPRAISER_FINAL_COMMENT);
		superAppraiserCommentRequired = isRequired(enabledFields, requiredItems, RatingField.SUPER_APPRAISER_FINAL_COMMENT);
		appraiseeAcceptanceRequired = isRequired(enabledFields, requiredItems, RatingField.APPRAISEE_ACCEPTANCE);
		appraiserAcceptanceRequired = isRequired(enabledFields, requiredItems, RatingField.APPRAISER_ACCEPTANCE);
		superAppraiserAcceptanceRequired = isRequired(enabledFields, requiredItems, RatingField.SUPER_APPRAISER_ACCEPTANCE);
		careerDevRequired = isRequired(enabledFields, requiredItems, RatingField.CAREER_DEV_DIALOGUE);
		complianceRequired = isRequired(enabledFields, requiredItems, RatingField.COMPLIANCE_ATTITUDE);

		return this;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	@Override
	public List<String> getMessages() {
		// Always an empty, unmodifiable list; this form reports no messages.
		return Collections.emptyList();
	}

	public boolean isAppraiseeCommentRequired() {
		return appraiseeCommentRequired;
	}

	public boolean isAppraiserCommentRequired() {
		return appraiserCommentRequired;
	}

	public boolean isAppraiseeAcceptanceRequired() {
		return appraiseeAcceptanceRequired;
	}

	public boolean isAppraiserAcceptanceRequired() {
		return appraiserAcceptanceRequired;
	}

	public boolean isComplianceRequired() {
		return complianceRequired;
	}

	public boolean isCareerDevRequired() {
		return careerDevRequired;
	}

	public boolean isSuperAppraiserAcceptanceRequired() {
		return superAppraiserAcceptanceRequired;
	}

	public boolean isSuperAppraiserCommentRequired() {
		return superAppraiserCommentRequired;
	}

	/**
	 * Get visible fields.
	 * 
	 * @return Map of field to whether it is required and enabled.
	 * @see #getFieldValue(RatingField)
	 */
	@Override
	protected Map<RatingField, Boolean> getFieldVisibility() {
		// Starts from the parent's map and then always puts all eight fields of this form. Each
		// value is true only when the field is required and in enabledItems; for example a
		// required appraisee comment that is not enabled maps to false. The same map decides both
		// what canShowItem lets through and what isCompleted demands.
		Map<RatingField, Boolean> visibility = super.getFieldVisibility();
		
		visibility.put(RatingField.APPRAISEE_FINAL_COMMENT, (appraiseeCommentRequired && enabledItems
		.contains(RatingField.APPRAISEE_FINAL_COMMENT)) ? true : false);
		visibility.put(RatingField.APPRAISER_FINAL_COMMENT, (appraiserCommentRequired && enabledItems
				.contains(RatingField.APPRAISER_FINAL_COMMENT)) ? true : false);
		visibility.put(RatingField.SUPER_APPRAISER_FINAL_COMMENT, (superAppraiserCommentRequired && enabledItems
				.contains(RatingField.SUPER_APPRAISER_FINAL_COMMENT)) ? true : false);
		visibility.put(RatingField.APPRAISEE_ACCEPTANCE, (appraiseeAcceptanceRequired && enabledItems
				.contains(RatingField.APPRAISEE_ACCEPTANCE)) ? true : false);
		visibility.put(RatingField.APPRAISER_ACCEPTANCE, (appraiserAcceptanceRequired && enabledItems
				.contains(RatingField.APPRAISER_ACCEPTANCE)) ? true : false);
		visibility.put(RatingField.SUPER_APPRAISER_ACCEPTANCE, (superAppraiserAcceptanceRequired && enabledItems
				.contains(RatingField.SUPER_APPRAISER_ACCEPTANCE)) ? true : false);
		visibility.put(RatingField.COMPLIANCE_ATTITUDE, (complianceRequired && enabledItems
				.contains(RatingField.COMPLIANCE_ATTITUDE)) ? true : false);
		visibility.put(RatingField.CAREER_DEV_DIALOGUE, (careerDevRequired && enabledItems
				.contains(RatingField.CAREER_DEV_DIALOGUE)) ? true : false);
	
		return visibility;
	}

	// Decodes and caches an entry of the encoded string table.
	private static String decodeString(int id, int seed) {
		// The id is XORed with a fixed value to pick the slot; for example 12128 maps to slot 1
		// and 12129 to slot 0. An id whose slot falls outside 0..21 would throw.
		int index = (id ^ 0x2f61) & 0xffff;
		// Decodes only on first use, then serves the cached, interned result.
		if (DECODED_STRINGS[index] == null) {
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			int mask;
			// The mask is chosen from the low byte of the first encoded char.
			switch (chars[0] & 0xff) {
			case 0: mask = 101; break;
			case 1: mask = 231; break;
			case 2: mask = 243; break;
			case 3: mask = 185; break;
			case 4: mask = 212; break;
			case 5: mask = 238; break;
			case 6: mask = 232; break;
			case 7: mask = 107; break;
			case 8: mask = 250; break;
			case 9: mask = 36; break;
			case 10: mask = 82; break;
			case 11: mask = 201; break;
			case 12: mask = 58; break;
			case 13: mask = 216; break;
			case 14: mask = 198; break;
			case 15: mask = 220; break;
			case 16: mask = 242; break;
			case 17: mask = 67; break;
			case 18: mask = 32; break;
			case 19: mask = 152; break;
			case 20: mask = 166; break;
			case 21: mask = 135; break;
			case 22: mask = 112; break;
			case 23: mask = 103; break;
			case 24: mask = 203; break;
			case 25: mask = 205; break;
			case 26: mask = 137; break;
			case 27: mask = 175; break;
			case 28: mask = 68; break;
			case 29: mask = 14; break;
			case 30: mask = 77; break;
			case 31: mask = 17; break;
			case 32: mask = 157; break;
			case 33: mask = 87; break;
			case 34: mask = 47; break;
			case 35: mask = 210; break;
			case 36: mask = 27; break;
			case 37: mask = 115; break;
			case 38: mask = 204; break;
			case 39: mask = 187; break;
			case 40: mask = 52; break;
			case 41: mask = 129; break;
			case 42: mask = 217; break;
			case 43: mask = 209; break;
			case 44: mask = 60; break;
			case 45: mask = 191; break;
			case 46: mask = 48; break;
			case 47: mask = 214; break;
			case 48: mask = 96; break;
			case 49: mask = 84; break;
			case 50: mask = 46; break;
			case 51: mask = 235; break;
			case 52: mask = 86; break;
			case 53: mask = 54; break;
			case 54: mask = 69; break;
			case 55: mask = 234; break;
			case 56: mask = 78; break;
			case 57: mask = 237; break;
			case 58: mask = 160; break;
			case 59: mask = 249; break;
			case 60: mask = 64; break;
			case 61: mask = 97; break;
			case 62: mask = 132; break;
			case 63: mask = 128; break;
			case 64: mask = 3; break;
			case 65: mask = 45; break;
			case 66: mask = 90; break;
			case 67: mask = 98; break;
			case 68: mask = 49; break;
			case 69: mask = 33; break;
			case 70: mask = 57; break;
			case 71: mask = 116; break;
			case 72: mask = 31; break;
			case 73: mask = 176; break;
			case 74: mask = 34; break;
			case 75: mask = 167; break;
			case 76: mask = 186; break;
			case 77: mask = 154; break;
			case 78: mask = 9; break;
			case 79: mask = 178; break;
			case 80: mask = 165; break;
			case 81: mask = 177; break;
			case 82: mask = 141; break;
			case 83: mask = 26; break;
			case 84: mask = 171; break;
			case 85: mask = 151; break;
			case 86: mask = 124; break;
			case 87: mask = 119; break;
			case 88: mask = 95; break;
			case 89: mask = 218; break;
			case 90: mask = 170; break;
			case 91: mask = 55; break;
			case 92: mask = 183; break;
			case 93: mask = 7; break;
			case 94: mask = 182; break;
			case 95: mask = 109; break;
			case 96: mask = 245; break;
			case 97: mask = 136; break;
			case 98: mask = 188; break;
			case 99: mask = 158; break;
			case 100: mask = 247; break;
			case 101: mask = 4; break;
			case 102: mask = 38; break;
			case 103: mask = 29; break;
			case 104: mask = 70; break;
			case 105: mask = 83; break;
			case 106: mask = 202; break;
			case 107: mask = 246; break;
			case 108: mask = 59; break;
			case 109: mask = 120; break;
			case 110: mask = 93; break;
			case 111: mask = 139; break;
			case 112: mask = 30; break;
			case 113: mask = 12; break;
			case 114: mask = 94; break;
			case 115: mask = 223; break;
			case 116: mask = 169; break;
			case 117: mask = 244; break;
			case 118: mask = 18; break;
			case 119: mask = 130; break;
			case 120: mask = 21; break;
			case 121: mask = 56; break;
			case 122: mask = 164; break;
			case 123: mask = 219; break;
			case 124: mask = 230; break;
			case 125: mask = 104; break;
			case 126: mask = 146; break;
			case 127: mask = 6; break;
			case 128: mask = 20; break;
			case 129: mask = 123; break;
			case 130: mask = 161; break;
			case 131: mask = 126; break;
			case 132: mask = 53; break;
			case 133: mask = 99; break;
			case 134: mask = 89; break;
			case 135: mask = 233; break;
			case 136: mask = 125; break;
			case 137: mask = 149; break;
			case 138: mask = 80; break;
			case 139: mask = 196; break;
			case 140: mask = 255; break;
			case 141: mask = 239; break;
			case 142: mask = 162; break;
			case 143: mask = 211; break;
			case 144: mask = 207; break;
			case 145: mask = 39; break;
			case 146: mask = 228; break;
			case 147: mask = 91; break;
			case 148: mask = 0; break;
			case 149: mask = 102; break;
			case 150: mask = 43; break;
			case 151: mask = 248; break;
			case 152: mask = 122; break;
			case 153: mask = 16; break;
			case 154: mask = 159; break;
			case 155: mask = 113; break;
			case 156: mask = 225; break;
			case 157: mask = 190; break;
			case 158: mask = 42; break;
			case 159: mask = 61; break;
			case 160: mask = 106; break;
			case 161: mask = 206; break;
			case 162: mask = 51; break;
			case 163: mask = 11; break;
			case 164: mask = 71; break;
			case 165: mask = 105; break;
			case 166: mask = 174; break;
			case 167: mask = 37; break;
			case 168: mask = 117; break;
			case 169: mask = 224; break;
			case 170: mask = 133; break;
			case 171: mask = 131; break;
			case 172: mask = 192; break;
			case 173: mask = 111; break;
			case 174: mask = 180; break;
			case 175: mask = 172; break;
			case 176: mask = 100; break;
			case 177: mask = 173; break;
			case 178: mask = 251; break;
			case 179: mask = 254; break;
			case 180: mask = 13; break;
			case 181: mask = 226; break;
			case 182: mask = 221; break;
			case 183: mask = 208; break;
			case 184: mask = 144; break;
			case 185: mask = 79; break;
			case 186: mask = 222; break;
			case 187: mask = 62; break;
			case 188: mask = 253; break;
			case 189: mask = 40; break;
			case 190: mask = 213; break;
			case 191: mask = 75; break;
			case 192: mask = 199; break;
			case 193: mask = 72; break;
			case 194: mask = 22; break;
			case 195: mask = 155; break;
			case 196: mask = 41; break;
			case 197: mask = 63; break;
			case 198: mask = 85; break;
			case 199: mask = 65; break;
			case 200: mask = 74; break;
			case 201: mask = 66; break;
			case 202: mask = 236; break;
			case 203: mask = 163; break;
			case 204: mask = 19; break;
			case 205: mask = 15; break;
			case 206: mask = 5; break;
			case 207: mask = 148; break;
			case 208: mask = 227; break;
			case 209: mask = 168; break;
			case 210: mask = 92; break;
			case 211: mask = 181; break;
			case 212: mask = 184; break;
			case 213: mask = 229; break;
			case 214: mask = 50; break;
			case 215: mask = 73; break;
			case 216: mask = 1; break;
			case 217: mask = 179; break;
			case 218: mask = 28; break;
			case 219: mask = 76; break;
			case 220: mask = 195; break;
			case 221: mask = 189; break;
			case 222: mask = 2; break;
			case 223: mask = 197; break;
			case 224: mask = 200; break;
			case 225: mask = 147; break;
			case 226: mask = 81; break;
			case 227: mask = 142; break;
			case 228: mask = 10; break;
			case 229: mask = 193; break;
			case 230: mask = 138; break;
			case 231: mask = 8; break;
			case 232: mask = 88; break;
			case 233: mask = 241; break;
			case 234: mask = 23; break;
			case 235: mask = 118; break;
			case 236: mask = 134; break;
			case 237: mask = 44; break;
			case 238: mask = 143; break;
			case 239: mask = 215; break;
			case 240: mask = 35; break;
			case 241: mask = 145; break;
			case 242: mask = 110; break;
			case 243: mask = 25; break;
			case 244: mask = 150; break;
			case 245: mask = 140; break;
			case 246: mask = 194; break;
			case 247: mask = 156; break;
			case 248: mask = 121; break;
			case 249: mask = 114; break;
			case 250: mask = 153; break;
			case 251: mask = 127; break;
			case 252: mask = 24; break;
			case 253: mask = 252; break;
			case 254: mask = 240; break;
			default: mask = 108; break;
			}
			// The even-position key is the seed's low byte minus the mask and the odd key is its
			// second byte minus the mask, each wrapped into 0..255. For seed 4645 (0x1225) the
			// bytes are 37 and 18 before subtracting.
			int evenKey = (seed & 0xff) - mask;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - mask;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions each run their own key stream, so a char's result depends on
			// every earlier char of the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// Rotates the 8-bit key right by three (0x01 becomes 0x20) and mixes in the
					// char just decoded, giving the next key for that parity.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Cached so later calls with the same id skip the work.
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}
}
