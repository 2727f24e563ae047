/*
 * Holds the sign-off part of an appraisal: which comment, acceptance, compliance and
 * career-development items are enabled and required, and the single stored record of their values.
 * The constructor or loadFromContext sets the enabled and required flags, and computeStates turns
 * them into a per-item map that renderRows, isValid and the configuration table all read. save
 * takes posted values for the viewer's own roles, keeps recorded values for other roles, inserts
 * or updates the record through SignOffDao, and replaces the in-memory record so later validation
 * sees what was saved. Fixed texts such as resource keys, CSS classes and input names come from
 * decode, which unpacks a static table built at class load and caches each string after its first
 * use.
 */
package com.lorlator.appl.appraisal;

import com.google.common.collect.Maps;
import com.lorlator.appl.appraisal.role.Role;
import com.lorlator.dao.appraisal.SignOffDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.HtmlUtil;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.icon.IconType;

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
 * A section which offers  Sign Off forms, and possibly a Career Dev Dialogue check, and optionally displays
 * the recorded values.
 */
public class SignOffSection
        extends AppraisalComponent {


    /**
     * Enabled sign-off items in the order the constructor adds them: the three final comments,
     * compliance attitude, career development dialogue, then the three acceptances. renderRows and
     * renderTable follow this order, and computeStates and the configuration checkboxes test
     * membership in it.
     */
    private final List<ColumnKey> signOffTypes;
    /**
     * Enabled flags mirror membership in signOffTypes when set by the constructor; loadFromContext
     * resets them from the posted list of sign-off types.
     */
    private boolean appraiseeCommentEnabled;
    private boolean appraiserCommentEnabled;
    private boolean superAppraiserCommentEnabled;
    private boolean appraiseeAcceptanceEnabled;
    private boolean appraiserAcceptanceEnabled;
    private boolean superAppraiserAcceptanceEnabled;
    private boolean complianceAttitudeEnabled;
    private boolean careerDevDialogueEnabled;
    /**
     * Recorded values for this section, or null before the first save; getFieldValue falls back to
     * empty text or false while it is null, and save replaces it with the record it wrote.
     */
    private SignOffRecord record;
    /**
     * Whether the career development plan box is ticked in the configuration table; it is stored
     * as given and is not tied to careerDevDialogueEnabled.
     */
    private boolean careerDevSelected;
    /**
     * Required flags; the constructor clears each one whose item is disabled, so a required flag
     * set there implies the matching item is enabled.
     */
    private boolean appraiseeCommentRequired;
    private boolean appraiserCommentRequired;
    private boolean appraiseeAcceptanceRequired;
    private boolean appraiserAcceptanceRequired;
    private boolean complianceAttitudeRequired;
    private boolean careerDevDialogueRequired;
    private boolean superAppraiserAcceptanceRequired;
    private boolean superAppraiserCommentRequired;
    /**
     * Packed string parts filled by the static block, one per slot that decode can address.
     */
    private static final String[] ENCODED_STRINGS;
    /**
     * Lazily filled cache parallel to ENCODED_STRINGS; a null slot means decode has not yet
     * produced that string.
     */
    private static final String[] DECODED_STRINGS;

    static {
        // Builds the 22-entry encoded table by walking the data in parts, each part's length
        // coming from the character before it, and running a second data run with its own key and
        // length once the first is used up.
        String[] strings = new String[22];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // A char used as a number, so its code value, not the digit it shows, is the length of the
        // first part.
        char partLength = '5';
        int offset = -1;
        // Per-run key combined with the seven-step mask; the second run switches it, so the same
        // characters decode differently in each run.
        int key = 9;
        boolean lastPart = false;
        while (true) {
            offset++;
            // offset was advanced one past the length character, so this reads exactly partLength
            // characters after it; for instance a part of length 5 read from offset 0 ends with
            // offset at 5, the length there is read, and the next pass starts at 6.
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            // every character is masked with the part key and a repeating seven step pattern
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 209;
                        break;
                    case 1:
                        mask = 232;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 212;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 232;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                // XOR with key ^ mask is its own inverse, so applying the same key and position
                // pattern again would restore the stored characters.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            // Parts are stored in reading order across both runs, so a part's slot number is its
            // position in that combined sequence; interning lets equal strings share one instance.
            strings[count++] = new String(chars).intern();
            // After the part, offset points at the next length character; while it is still inside
            // the data, that character sets the next part's length.
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            // The loop ends only after the second run is exhausted; the first exhaustion switches
            // runs instead.
            if (lastPart) {
                break;
            }
            // Resets to the second run: new data, a new first length, offset -1 so the next
            // increment starts at 0, and a different key.
            lastPart = true;
            data = "";
            dataLength = data.length();
            partLength = '0';
            offset = -1;
            key = 62;
        }
        // ENCODED_STRINGS is only read by decode, which indexes it by slot.
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[22];
    }

    
    /**
     * Creates a new sign off section with the default options.
     */
    public static SignOffSection create(String sectionId, int budgetPct, List<ObjectiveDefinition> objectiveDefs) {
        // Default layout: appraisee and appraiser comments and acceptances plus compliance
        // attitude and career dialogue are enabled, super-appraiser items are off, nothing is
        // required, the plan box is unticked, and no record exists yet.
        return new SignOffSection(null, sectionId, "", "", budgetPct,
                objectiveDefs, true, true, false, true, true, false, true, true, false, null, "", false, false, false, false, false, false, false, false);
    }

    
    /**
     * Constructs a SignOffSection.
     * <br>
     * This constructs a section from the Sign Off section data in the database.
     *
     * @param sectionId                The section ID.
     * @param sectionTitle             The section title.
     * @param sectionDescription       The section description.
     * @param sectionHelp              The section help text.
     * @param sectionBudgetPct         The section budget percent.
     * @param objectiveDefs            The objective definitions of this section.
     * @param enableAppraiseeComment   When <code>true</code>, enable the 'Appraisee Comment' for this section.
     * @param enableAppraiserComment   When <code>true</code>, enable the 'Appraiser Comment' for this section.
     * @param enableSuperAppraiserComment   When <code>true</code>, enable the 'Super Appraiser Comment' for this section.
     * @param enableAppraiseeAck       When <code>true</code>, enable the 'Appraisee Acceptance' for this section.
     * @param enableAppraiserAck       When <code>true</code>, enable the 'Appraiser Acceptance' for this section.
     * @param enableSuperAppraiserAck  When <code>true</code>, enable the 'Super Appraiser Acceptance' for this section.
     * @param enableComplianceAttitude When <code>true</code>, enable the 'Compliance and attitude' for this section.
     * @param enableCareerDevDialogue  When <code>true</code>, enable the 'Career Development' for this section.
     * @param careerDevSelected        Whether the career development plan is selected for this section.
     * @param signOffRecord            The recorded sign off values, or <code>null</code>.
     * @param note                                  A configuration note.
     * @param requireAppraiseeComment               When <code>true</code>, the 'Appraisee Comment' form is required.
     * @param requireAppraiserComment               When <code>true</code>, the 'Appraiser Comment' form is
     *                                              required.
     * @param requireAppraiseeAcceptance            When <code>true</code>, the 'Appraisee Acceptance' form is
     *                                              required.
     * @param requireAppraiserAcceptance            When <code>true</code>, the 'Appraiser Acceptance' form is
     *                                              required.
     * @param requireComplianceAttitude             When <code>true</code>, the 'Compliance and attitude' form is
     *                                              required.
     * @param requireCareerDevDialogue              When <code>true</code>, the 'Career Development' form is
     *                                              required.
     * @param requireSuperAppraiserAcceptance       When <code>true</code>, the 'Super Appraiser Acceptance' form is
     *                                              required.
     * @param requireSuperAppraiserComment          When <code>true</code>, the 'Super Appraiser Comment' form is
     *                                              required.
     */
    public SignOffSection(String sectionId, String sectionTitle,
                          String sectionDescription, String sectionHelp, int sectionBudgetPct,
                          List<ObjectiveDefinition> objectiveDefs, boolean enableAppraiseeComment,
                          boolean enableAppraiserComment, boolean enableSuperAppraiserComment, boolean enableAppraiseeAck,
                          boolean enableAppraiserAck, boolean enableSuperAppraiserAck, boolean enableComplianceAttitude,
                          boolean enableCareerDevDialogue, boolean careerDevSelected, SignOffRecord signOffRecord,
                          String note, boolean requireAppraiseeComment,
                          boolean requireAppraiserComment, boolean requireAppraiseeAcceptance,
                          boolean requireAppraiserAcceptance, boolean requireComplianceAttitude,
                          boolean requireCareerDevDialogue, boolean requireSuperAppraiserAcceptance,
                          boolean requireSuperAppraiserComment) {
        // The section type is fixed to SIGN_OFF whatever the caller passes; the remaining
        // arguments go to the shared component state.
        super(sectionId, SectionType.SIGN_OFF, sectionTitle, sectionDescription,
                sectionHelp, sectionBudgetPct, objectiveDefs, note);
        this.appraiseeCommentEnabled = enableAppraiseeComment;
        this.appraiserCommentEnabled = enableAppraiserComment;
        this.superAppraiserCommentEnabled = enableSuperAppraiserComment;
        this.appraiseeAcceptanceEnabled = enableAppraiseeAck;
        this.appraiserAcceptanceEnabled = enableAppraiserAck;
        this.superAppraiserAcceptanceEnabled = enableSuperAppraiserAck;
        this.careerDevDialogueEnabled = enableCareerDevDialogue;
        this.complianceAttitudeEnabled = enableComplianceAttitude;
        this.careerDevSelected = careerDevSelected;


        // The add order here sets display order for renderRows and renderTable; moving a block
        // changes where that item appears on the form.
        signOffTypes = new ArrayList();
        if (enableAppraiseeComment) {
            this.signOffTypes.add(ColumnKey.APPRAISEE_FINAL_COMMENT);
        }
        if (enableAppraiserComment) {
            this.signOffTypes.add(ColumnKey.APPRAISER_FINAL_COMMENT);
        }
        if (enableSuperAppraiserComment) {
            this.signOffTypes.add(ColumnKey.SUPER_APPRAISER_FINAL_COMMENT);
        }
        if (enableComplianceAttitude) {
            this.signOffTypes.add(ColumnKey.COMPLIANCE_ATTITUDE);
        }
        if (enableCareerDevDialogue) {
            this.signOffTypes.add(ColumnKey.CAREER_DEV_DIALOGUE);
        }
        if (enableAppraiseeAck) {
            this.signOffTypes.add(ColumnKey.APPRAISEE_ACCEPTANCE);
        }
        if (enableAppraiserAck) {
            this.signOffTypes.add(ColumnKey.APPRAISER_ACCEPTANCE);
        }
        if (enableSuperAppraiserAck) {
            this.signOffTypes.add(ColumnKey.SUPER_APPRAISER_ACCEPTANCE);
        }
        // The record is kept as given; save later swaps it for the record it writes.
        record = signOffRecord;

        // Forcing required to false for disabled items keeps computeStates and the required
        // getters consistent; for example enableAppraiserAck false with requireAppraiserAcceptance
        // true leaves appraiserAcceptanceRequired false, so allAcceptancesGiven ignores it.
        appraiseeCommentRequired = enableAppraiseeComment ? requireAppraiseeComment : false;
        appraiserCommentRequired = enableAppraiserComment ? requireAppraiserComment : false;
        appraiseeAcceptanceRequired = enableAppraiseeAck ? requireAppraiseeAcceptance : false;
        appraiserAcceptanceRequired = enableAppraiserAck ? requireAppraiserAcceptance : false;
        complianceAttitudeRequired = enableComplianceAttitude ? requireComplianceAttitude : false;
        careerDevDialogueRequired = enableCareerDevDialogue ? requireCareerDevDialogue : false;
        superAppraiserAcceptanceRequired = enableSuperAppraiserAck ? requireSuperAppraiserAcceptance : false;
        superAppraiserCommentRequired = enableSuperAppraiserComment ? requireSuperAppraiserComment : false;
    
    }


    
    /**
     * Gets the sign off record that corresponds to this SignOffSection.
     *
     * @return The sign off record that corresponds to this SignOffSection.
     */
    public SignOffRecord getRecord() {
            
        // Returns the held reference, which is null until a record is supplied or save runs.
        return record;
    }


    /**
     * Gets the value of the specified sign off component.
     *
     * @param key The column of the sign off component.
     *
     * @return Value of the specified sign off component, or an empty string or <code>false</code> if no value
     * has been recorded.
     */
    public Object getFieldValue(ColumnKey key) {
            
        // Comment and compliance keys yield the recorded text, while acceptance and career
        // dialogue keys yield a Boolean; save and allAcceptancesGiven cast the result by key, so a
        // key's value type must stay as shown here.
        switch (key) {
            case APPRAISEE_FINAL_COMMENT:
                return (this.record == null) ? "" : this.record.appraiseeComment;
            case APPRAISER_FINAL_COMMENT:
                return (this.record == null) ? "" : this.record.appraiserComment;
            case SUPER_APPRAISER_FINAL_COMMENT:
                return (this.record == null) ? "" : this.record.superAppraiserComment;
            case COMPLIANCE_ATTITUDE:
                return (this.record == null) ? "" : this.record.complianceAttitude;
            case APPRAISEE_ACCEPTANCE:
                return (this.record == null) ? false : this.record.appraiseeAccepted;
            case APPRAISER_ACCEPTANCE:
                return (this.record == null) ? false : this.record.appraiserAccepted;
            case SUPER_APPRAISER_ACCEPTANCE:
                return (this.record == null) ? false : this.record.superAppraiserAccepted;
            case CAREER_DEV_DIALOGUE:
                return (this.record == null) ? false : this.record.careerDevDialogue;
            default:
                // Any other column key is not a sign-off item and fails with a message built from
                // a decoded prefix and the key's name.
                throw new RuntimeException(decode(-19650, -20697) + key.name());
        }
    }



    @Override
    public Element renderRows(final ViewContext pageContext, String titleKey, final AppraisalContext ctx, final boolean editable, final boolean showFutureData, boolean showExports) {
            // True when the viewer lacks the appraisee role; it is handed to each form row so that
            // ColumnKey can treat the appraisee's fields differently for other viewers.
            final boolean secureAppraisee = !Role.APPRAISEE.isIn(ctx.getRoles());

            // The section container is created even when no rows are added, so callers always
            // receive a Div.
            Div div = createSectionDiv(pageContext, (Element) null);

            // Rows are added only when hasNoSignOffs returns true for the form context; otherwise
            // the empty Div is returned.
            if  (hasNoSignOffs(ctx.getFormContext())) {

                // Computed once and shared by every row's visibility check in the loop.
                final Map<ColumnKey, Boolean> displayStates = this.computeStates();

                for (ColumnKey signOffType : signOffTypes) {
                    // enabled decides whether this viewer may edit the row; the row itself is
                    // rendered for every item in signOffTypes.
                    final boolean enabled = isVisible(editable, signOffType, ctx.getRoles(), displayStates);
                    // Each row gets the current recorded value and the access ColumnKey resolves
                    // from the form context, roles and showFutureData; the section id lets the row
                    // build the same parameter name that save reads back.
                    div.addElement(signOffType.renderFormRow(pageContext,  titleKey, getSectionId(), null, getFieldValue(signOffType) , signOffType.resolveAccess(null, ctx.getFormContext(), ctx.getRoles(), showFutureData), enabled, secureAppraisee));
                }

            }
    
        return div;
    }


    /**
     * Decides whether the viewer may edit one sign-off item: only on an editable form, only for
     * items computeStates marks as required and enabled, and only for the role that owns the item.
     * For example an appraiser sees APPRAISER_ACCEPTANCE enabled when it is required, but
     * APPRAISEE_ACCEPTANCE stays disabled for them.
     */
    private boolean isVisible(final boolean editable, final ColumnKey signOffType, final List<Role> ctx, final Map<ColumnKey, Boolean> displayStates) {
        final boolean currentForm;
        boolean ro;


        // A read-only form disables every item before any role or state is examined.
        if  (!editable) {
            return false;
        }
        // Role flags are read from the role list passed in as ctx; a viewer holding several roles
        // can edit each of those roles' items.
        currentForm = Role.APPRAISEE.isIn(ctx);
        boolean ro1 = Role.APPRAISER.isIn(ctx);
        ro = Role.SUPER_APPRAISER.isIn(ctx);

        // Identity comparison with Boolean.TRUE works because computeStates stores autoboxed
        // values, which are the canonical Boolean constants; a missing key or false both end here
        // with false.
        if  (Boolean.TRUE != displayStates.get(signOffType)) {
            return false;
        }
        
        switch (signOffType) {
            case APPRAISEE_ACCEPTANCE:
                return currentForm;
            case APPRAISER_ACCEPTANCE:
                return ro1;
            case SUPER_APPRAISER_ACCEPTANCE:
                return ro;
            // Compliance and career dialogue have no owning role, so any viewer may edit them once
            // the state check above has passed; the returned value is true at this point.
            case CAREER_DEV_DIALOGUE:
            case COMPLIANCE_ATTITUDE:
                return displayStates.get(signOffType).booleanValue();
            case APPRAISEE_FINAL_COMMENT:
                return currentForm;
            case APPRAISER_FINAL_COMMENT:
                return ro1;
            case SUPER_APPRAISER_FINAL_COMMENT:
                return ro;
            default:
                return false;
        }
    }

    @Override
    public void save(final TransactionContext transactionContext, final AppraisalContext appraisalContext, final boolean primAppraiser) {

        // A new DAO per call, bound to the transaction's connection and ID manager, so the insert
        // or update below takes part in the caller's transaction.
        final SignOffDao signOffDAO = new SignOffDao(
                transactionContext.getConnection(), transactionContext.getIDManager());

        // Request parameter names are the ColumnKey name followed by the section id, matching the
        // rows renderRows builds; with section id 7 the appraiser's comment is read from
        // APPRAISER_FINAL_COMMENT7.
        final String suffix = "" + getSectionId();

        // Each role-owned value comes from the request only when the viewer holds that role;
        // otherwise the recorded value is kept, or empty text when there is no record, so one
        // participant's save does not overwrite another's entry.
        final String appraiseeComment = Role.APPRAISEE.isIn(appraisalContext.getRoles()) ? transactionContext.getStringParameter(ColumnKey.APPRAISEE_FINAL_COMMENT.name()  + suffix) : (String) getFieldValue(ColumnKey.APPRAISEE_FINAL_COMMENT);
        final String appraiserComment = Role.APPRAISER.isIn(appraisalContext.getRoles()) ? transactionContext.getStringParameter(ColumnKey.APPRAISER_FINAL_COMMENT.name()  + suffix) : (String) getFieldValue(ColumnKey.APPRAISER_FINAL_COMMENT);
        final String superAppraiserComment = Role.SUPER_APPRAISER.isIn(appraisalContext.getRoles()) ? transactionContext.getStringParameter(ColumnKey.SUPER_APPRAISER_FINAL_COMMENT.name()  + suffix) : (String) getFieldValue(ColumnKey.SUPER_APPRAISER_FINAL_COMMENT);
        // Compliance attitude and career dialogue have no owning role and are always taken from
        // the request, replacing whatever was recorded.
        final String complianceAttitude = transactionContext.getStringParameter(ColumnKey.COMPLIANCE_ATTITUDE.name()  + suffix);
        // Acceptances follow the same role rule as comments; the cast unboxes the Boolean that
        // getFieldValue returns for acceptance keys.
        final boolean appraiseeAck = Role.APPRAISEE.isIn(appraisalContext.getRoles()) ? transactionContext.getYnParameter(ColumnKey.APPRAISEE_ACCEPTANCE.name()  + suffix) : (Boolean) getFieldValue(ColumnKey.APPRAISEE_ACCEPTANCE);
        final boolean appraiserAck = Role.APPRAISER.isIn(appraisalContext.getRoles()) ? transactionContext.getYnParameter(ColumnKey.APPRAISER_ACCEPTANCE.name()  + suffix) : (Boolean) getFieldValue(ColumnKey.APPRAISER_ACCEPTANCE);
        final boolean superAppraiserAck = Role.SUPER_APPRAISER.isIn(appraisalContext.getRoles()) ? transactionContext.getYnParameter(ColumnKey.SUPER_APPRAISER_ACCEPTANCE.name()  + suffix) : (Boolean) getFieldValue(ColumnKey.SUPER_APPRAISER_ACCEPTANCE);
        final boolean careerDevDialogue = transactionContext.getYnParameter(ColumnKey.CAREER_DEV_DIALOGUE.name()  + suffix);

        // A missing record means this section has never been saved, so a new row is inserted;
        // otherwise the existing row is updated in place.
        if  (this.record == null) {
            final SignOffRecord signOff =
                new SignOffRecord(null, appraisalContext.getAppraisalId(), this.getSectionId(),
                    appraiseeComment, appraiserComment, superAppraiserComment, complianceAttitude, appraiseeAck, appraiserAck, superAppraiserAck,  careerDevDialogue, null);


            // The new record carries a null id and takes the appraisal id from the context and the
            // section id from this section.
            signOffDAO.insert(signOff);

            // Keeping the written record makes getFieldValue, isValid and allAcceptancesGiven see
            // the saved values without reloading.
            this.record = signOff;
        }   else {


            // The update reuses the stored id, appraisal id and section id, so only the value
            // fields change.
            final SignOffRecord signOff =
                new SignOffRecord(this.record.id, this.record.appraisalId, this.record.sectionId,
                    appraiseeComment, appraiserComment, superAppraiserComment, complianceAttitude, appraiseeAck, appraiserAck, superAppraiserAck, careerDevDialogue, null);
            signOffDAO.update(signOff);


            this.record = signOff;
        }
        
    }


    @Override
    public boolean isValid(final AppraisalContext appraisalContext, final boolean isEvalFormMainReviewer, final boolean showExports, boolean readonly) {

        // An editable form with exports shown passes without any checks.
        if  (!readonly && showExports) {
            return true;
        }
         ParticipantChain participantChain = appraisalContext.getTemplate().getParticipantChain();



        // The last participant in the chain is not held to any sign-off checks.
        if  (participantChain.isLast(appraisalContext.getFormContext())) {
            return true;
        }

        // computeStates always fills all eight keys, so the unboxing of its values here and in the
        // helper checks never meets a missing entry.
        final Map<ColumnKey, Boolean> displayStates = this.computeStates();

        // Acceptances are checked before comments; the first failing check decides the result.
        if (!checkAcceptances(appraisalContext, displayStates)) {
            return false;
        }


        if (!checkRequiredComments(appraisalContext, displayStates)) {
            return false;
        }

        // Career dialogue and compliance are only enforced when hasNoSignOffs returns true for the
        // form context.
        if  (hasNoSignOffs(appraisalContext.getFormContext())) {
            // A required career dialogue needs a stored record with the dialogue flag set; a
            // missing record fails.
            if  (displayStates.get(ColumnKey.CAREER_DEV_DIALOGUE)) {
                if ((this.record != null) && this.record.careerDevDialogue) {

                }
                else {
                    return false;
                }
            }
            // A required compliance attitude needs a stored record whose text is not null, empty
            // or whitespace.
            if (displayStates.get(ColumnKey.COMPLIANCE_ATTITUDE)) {
                if ((this.record != null) &&
                        !StringUtils.isBlank(this.record.complianceAttitude)) {
                }  else {
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * Checks only the final comment owned by the viewer's first matching role, tested in the order
     * appraisee, appraiser, super appraiser. A viewer holding both appraisee and appraiser roles
     * is checked only as appraisee, and a role whose comment is not required passes.
     */
    private boolean checkRequiredComments(AppraisalContext appraisalContext, Map<ColumnKey, Boolean> displayStates) {
        if (hasNoSignOffs(appraisalContext.getFormContext())) {
            // The else-if chain means at most one role's comment is examined per call.
            if (Role.APPRAISEE.isIn(appraisalContext.getRoles())) {
                if (displayStates.get(ColumnKey.APPRAISEE_FINAL_COMMENT)) {

                    if (this.record != null) {
                        // isNotBlank rejects null, empty and whitespace-only text, so a comment of
                        // three spaces fails.
                        if (!StringUtils.isNotBlank(this.record.appraiseeComment)) {
                            return false;
                        }
                    }   else {
                        return false;
                    }
                    return true;
                }

            }
            else if (Role.APPRAISER.isIn(appraisalContext.getRoles())) {

                if (displayStates.get(ColumnKey.APPRAISER_FINAL_COMMENT)) {

                    if (this.record != null) {
                        if (!StringUtils.isNotBlank(this.record.appraiserComment)) {
                            return false;
                        }
                    }   else {
                        return false;
                    }
                    return true;
                }
            }
            else if (Role.SUPER_APPRAISER.isIn(appraisalContext.getRoles())) {

                if (displayStates.get(ColumnKey.SUPER_APPRAISER_FINAL_COMMENT)) {

                    if (this.record != null) {
                        if (!StringUtils.isNotBlank(this.record.superAppraiserComment)) {
                            return false;
                        }
                    }   else {
                        return false;
                    }
                    return true;
                }
            }
        }

        // Reached when no role matched, the matching role's comment is not required, or
        // hasNoSignOffs returned false.
        return true;
    }

     /**
      * First works out, for each of the three acceptances, whether it is satisfied: true when not
      * required, else the recorded flag, or false without a record. It then judges them by one of
      * three rules: the template's required acceptances when exactly one later participant exists,
      * the submitted status when it names a role, or otherwise every role the viewer holds.
      */
     private boolean checkAcceptances(AppraisalContext appraisalContext, Map<ColumnKey, Boolean> displayStates) {
        final boolean wasEverAckd;
        final boolean wasAppraiserAckd;
        final boolean wasAppraiseeAckd;

        // An acceptance that is not both required and enabled counts as given, so it cannot block
        // validation.
        if (displayStates.get(ColumnKey.APPRAISEE_ACCEPTANCE)) {
            if (this.record == null) {
                wasAppraiseeAckd = false;
            }else {
                wasAppraiseeAckd = this.record.appraiseeAccepted;
            }
        }else {
            wasAppraiseeAckd = true;
        }

        if (displayStates.get(ColumnKey.APPRAISER_ACCEPTANCE)) {
            if (this.record == null) {
                wasAppraiserAckd = false;
            }else {
                wasAppraiserAckd = this.record.appraiserAccepted;
            }
        }else {
            wasAppraiserAckd = true;
        }

        // wasEverAckd holds the super appraiser's acceptance state.
        if (displayStates.get(ColumnKey.SUPER_APPRAISER_ACCEPTANCE)) {
            if (this.record == null) {
                wasEverAckd = false;
            }else {
                wasEverAckd = this.record.superAppraiserAccepted;
            }
        }else {
            wasEverAckd = true;
        }

        // The flags checked in the single-later-participant case come from the template's sign-off
        // section, while the recorded values come from this section's record.
        final SignOffSection signOff = appraisalContext.getTemplate().getSignOffSection();

        // With exactly one later participant, the acceptances required by the template's sign off section decide.
        if (hasSingleLaterSignOff(appraisalContext)) {
            boolean good = true;
            // Each required acceptance must be recorded as given; with no record any required
            // acceptance fails. For example appraisee and appraiser both required with only the
            // appraiser accepted gives false.
            if(!signOff.isAppraiseeAcceptanceRequired() || (this.record != null &&  this.record.appraiseeAccepted)) {
            } else {
                good = false;
            }

            if(!signOff.isAppraiserAcceptanceRequired() || (this.record != null &&  this.record.appraiserAccepted)) {
            } else {
                good = false;
            }
            if(!signOff.isSuperAppraiserAcceptanceRequired() || (this.record != null &&  this.record.superAppraiserAccepted)) {
            } else {
                good = false;
            }
            return good;
        }

        // A submitted status checks only the acceptance of the role that submitted; other statuses
        // fall through to the role checks below.
        switch (appraisalContext.getFormContext().getStatus()) {
            case APPRAISEE_SUBMITTED:
                return wasAppraiseeAckd;
            case APPRAISER_SUBMITTED:
                return wasAppraiserAckd;
            case SUPER_APPRAISER_SUBMITTED:
                return wasEverAckd;
        }
        // Every role the viewer holds must have its acceptance satisfied; a viewer with no
        // sign-off role passes.
        boolean good = true;
        if (Role.APPRAISEE.isIn(appraisalContext.getRoles()) && !wasAppraiseeAckd) {
            good = false;
        }
        if (Role.SUPER_APPRAISER.isIn(appraisalContext.getRoles()) && !wasEverAckd) {
            good = false;
        }
        if (Role.APPRAISER.isIn(appraisalContext.getRoles()) && !wasAppraiserAckd) {
            good = false;
        }
        return good;
    }

    /**
     * Returns true when no sign-off type is enabled; the argument is not consulted.
     */
    @Override
    public boolean hasNoSignOffs(AppraisalContext appraisalContext) {
            return this.signOffTypes.isEmpty();
    }


    /**
     * Counts template participants whose level is above the current participant's; for levels 1, 2
     * and 3 a participant at level 2 has one later participant and gets true, while one at level 1
     * has two and gets false.
     */
    private boolean hasSingleLaterSignOff(AppraisalContext appraisalContext) {
        int futureReviews = 0;
        for (ObjectiveDefinition participant : appraisalContext.getTemplate().getParticipantChain().getParticipants()) {
            // Only strictly higher levels count, so participants sharing the current level are
            // ignored.
            if (participant.getLevel() > appraisalContext.getParticipant().getDefinition().getLevel()) {
                futureReviews++;
            }
        }

        return futureReviews == 1;
    }


    /**
     * Gets whether all required acceptances have been given.
     *
     * @return <code>true</code> if every required acceptance is recorded as having been completed.
     */
    public boolean allAcceptancesGiven() {
        // Uses the required flags, not the enabled list; with no record getFieldValue returns
        // false, so any required acceptance makes this false.
        if (isAppraiseeAcceptanceRequired() && (! (Boolean) getFieldValue(ColumnKey.APPRAISEE_ACCEPTANCE))) {
            return false;
        }

        if (isAppraiserAcceptanceRequired() && (! (Boolean) getFieldValue(ColumnKey.APPRAISER_ACCEPTANCE))) {
            return false;
        }

        if (isSuperAppraiserAcceptanceRequired() && (! (Boolean) getFieldValue(ColumnKey.SUPER_APPRAISER_ACCEPTANCE))) {
            return false;
        }

        return true;
    }


    /**
     * Counts only acceptances marked required; an acceptance that is enabled but optional does not
     * make this true.
     */
    public boolean hasAnyAcceptance() {
        if (isAppraiseeAcceptanceRequired() || isAppraiserAcceptanceRequired() ||
                isSuperAppraiserAcceptanceRequired()) {
            return true;
        }

        return false;
    }


    /**
     * Gets whether the 'Appraisee comment' is enabled for this section.
     *
     * @return <code>true</code> if the 'Appraisee comment' is enabled for this section.
     */
    public boolean isAppraiseeCommentEnabled() {
        // These enabled getters return the flags set by the constructor or by loadFromContext,
        // whichever ran last.
        return this.appraiseeCommentEnabled;
    }


    /**
     * Gets whether the 'Appraiser comment' is enabled for this section.
     *
     * @return <code>true</code> if the 'Appraiser comment' is enabled for this section.
     */
    public boolean isAppraiserCommentEnabled() {
        return this.appraiserCommentEnabled;
    }


    /**
     * Gets whether the 'Super Appraiser comment' is enabled for this section.
     *
     * @return <code>true</code> if the 'Super Appraiser comment' is enabled for this section.
     */
    public boolean isSuperAppraiserCommentEnabled() {
        return this.superAppraiserCommentEnabled;
    }



    /**
     * Gets whether the 'Appraisee acceptance' is enabled for this section.
     *
     * @return <code>true</code> if the 'Appraisee acceptance' is enabled for this section.
     */
    public boolean isAppraiseeAcceptanceEnabled() {
        return this.appraiseeAcceptanceEnabled;
    }


    /**
     * Gets whether the 'Appraiser acceptance' is enabled for this section.
     *
     * @return <code>true</code> if the 'Appraiser acceptance' is enabled for this section.
     */
    public boolean isAppraiserAcceptanceEnabled() {
        return this.appraiserAcceptanceEnabled;
    }


    /**
     * Gets whether the 'SuperAppraiser acceptance' is enabled for this section.
     *
     * @return <code>true</code> if the 'SuperAppraiser acceptance' is enabled for this section.
     */
    public boolean isSuperAppraiserAcceptanceEnabled() {
        return this.superAppraiserAcceptanceEnabled;
    }

    /**
     * Gets whether the 'Compliance attitude' is enabled for this section.
     *
     * @return <code>true</code> if the 'Compliance attitude' is enabled for this section.
     */
    public boolean isComplianceAttitudeEnabled() {
        return this.complianceAttitudeEnabled;
    }


    /**
     * Gets whether the 'Career Dev Dialogue' is enabled for this section.
     *
     * @return <code>true</code> if the 'Career Dev Dialogue' is enabled for this section.
     */
    public boolean isCareerDevDialogueEnabled() {
        return this.careerDevDialogueEnabled;
    }

    /**
     * Renders the recorded sign off values of this section as a table.
     *
     * @param pageContext        The page context.
     * @param appraisalContext   The appraisal context.
     * @param isRemarkAdded      Not used by this section.
     *
     * @return The element representing this rendered component.
     */
    @Override
    public Element renderTable(final ViewContext pageContext, final AppraisalContext appraisalContext, final boolean isRemarkAdded) {
        
        // Read-only view: one display row per enabled sign-off type in signOffTypes order, each
        // showing the recorded value or its empty or false default.
        Div div = createSectionDiv(pageContext, (Element) null);

        Table table = new Table();
        // The width and the other fixed texts passed to decode are resolved once per slot and then
        // served from the cache.
        table.setWidth(decode(-19653, 4314));

        for (ColumnKey signOffType : this.signOffTypes) {
            table.addElement(signOffType.renderDisplayRow(pageContext, null,
                                getFieldValue(signOffType)));
        }

        div.addElement(table);
        

        
            return div;
    }


    /**
     * Adds a fieldset whose title is a resource bundle string and whose content is the participant
     * listing built by renderParticipants for this section.
     */
    private void addSignOffSection(ViewContext pageContext, Div div,
            ParticipantChain participantChain) {

        final FieldSet section = HtmlUtil.createFieldSet(
                pageContext.getBundle().getString(decode(-19675, 23126)));
        section.addElement(renderParticipants(pageContext, this, participantChain));
        div.addElement(section);
    }

    /**
     * Builds the configuration table listing every sign-off item, whether or not it is enabled,
     * with a header row followed by the item rows.
     */
    private void addSignOffTable(ViewContext pageContext, Div div, ObjectiveForm2 form) {

        final FieldSet section = HtmlUtil.createFieldSet(
                pageContext.getBundle().getString(decode(-19655, -13003)));
        final Table signOffsTable = new Table();
        section.addElement(signOffsTable);
        signOffsTable.setClass(decode(-19678, 228));
        signOffsTable.addElement(buildHeaderRow(pageContext));

        // A LinkedHashMap keeps insertion order, so the rows appear as comments, acceptances,
        // compliance, career dialogue; this differs from the signOffTypes order used on the
        // appraisal form.
        final Map<ColumnKey,String> columns = Maps.newLinkedHashMap();
        columns.put(ColumnKey.APPRAISEE_FINAL_COMMENT, decode(-19673, 10889));
        columns.put(ColumnKey.APPRAISER_FINAL_COMMENT, decode(-19668, -6461));
        columns.put(ColumnKey.SUPER_APPRAISER_FINAL_COMMENT, decode(-19674, -12123));
        columns.put(ColumnKey.APPRAISEE_ACCEPTANCE, decode(-19670, 23485));
        columns.put(ColumnKey.APPRAISER_ACCEPTANCE, decode(-19649, -24809));
        columns.put(ColumnKey.SUPER_APPRAISER_ACCEPTANCE, decode(-19669, -19774));
        columns.put(ColumnKey.COMPLIANCE_ATTITUDE, decode(-19671, -27072));
        columns.put(ColumnKey.CAREER_DEV_DIALOGUE, decode(-19666, 438));

        // The checkboxes are disabled when the form is read-only.
        signOffsTable.addElement(buildSignOffRows(pageContext, columns, form.isReadOnly()));

        div.addElement(section);
    }

    /**
     * For each item, adds a label row with two checkboxes: the first is ticked when the item is
     * enabled, the second when computeStates marks it required and enabled. Each checkbox's value
     * is the ColumnKey name, and all enabled boxes share one input name and all required boxes
     * another, so a submit posts the list of ticked keys under each name.
     */
    private Element buildSignOffRows(ViewContext pageContext, Map<ColumnKey,String> columns, boolean readonly) {

        ElementContainer ec = new ElementContainer();
        for (Map.Entry<ColumnKey, String> columnEntry : columns.entrySet()) {
            final TR row = new TR();
            ec.addElement(row);
            row.addElement(new TD().addElement(pageContext.getResourceString(columnEntry.getValue())));
            ColumnKey key = columnEntry.getKey();
            // Membership in signOffTypes decides the enabled tick, so the table reflects the list
            // built at construction.
            row.addElement(new TD().addElement(HtmlUtil.createCheckbox(decode(-19667, 26342),key.name(),signOffTypes.contains(key),"").getInput().setDisabled(readonly)).setClass(decode(-19676, -16071)));
            // computeStates is recomputed for every row; its value is the combined
            // required-and-enabled state, not the raw required flag.
            row.addElement(new TD().addElement(HtmlUtil.createCheckbox(decode(-19654, 17592),key.name(),computeStates().get(key),"").getInput().setDisabled(readonly)));
        }

        // A closing row carries the career development plan checkbox and a check icon instead of a
        // required box.
        final TR row = new TR();
        ec.addElement(row);
        row.addElement(new TD().addElement(pageContext.getResourceString(decode(-19672, 29197))));
        // The input name comes from the same decode call that loadFromContext uses to read
        // careerDevSelected, so the two must change together.
        row.addElement(new TD().addElement(HtmlUtil.createCheckbox(decode(-19679, 16195),"",isCareerDevSelected(),"").getInput().setDisabled(readonly).setClass(decode(-19680, 17051))).setClass(decode(-19676, -16071)));
        row.addElement(new TD().addElement(IconType.CHECK.render()));

        return ec;
    }

    /**
     * Three header cells, labelled from resource strings, head the label, enabled and required
     * columns.
     */
    private TR buildHeaderRow(ViewContext pageContext) {

        TR headerRow = new TR();
        headerRow.addElement(new TH(pageContext.getResourceString(decode(-19677, 6005))));
        headerRow.addElement(new TH(pageContext.getResourceString(decode(-19656, 32014))));
        headerRow.addElement(new TH(pageContext.getResourceString(decode(-19665, 26322))));
        return headerRow;
    }

    /**
     * Participant listing first, then the configuration table; the order sets their layout within
     * the parent Div.
     */
    @Override
    public void renderSection(Div parent, ViewContext pageContext, ObjectiveForm2 form, Map<String,Appraisal> appraisals, ParticipantChain participantChain) {
        addSignOffSection(pageContext, parent, participantChain);
        addSignOffTable(pageContext, parent,form);
    }

    /**
     * Rebuilds the configuration from a submitted request and returns this same instance rather
     * than a new one.
     */
    @Override
    protected AppraisalComponent loadFromContext(TransactionContext transactionContext,ComponentContext componentContext,ParticipantChain participantChain) {
       // The enabled flags come from the posted list of sign-off types; an item absent from that
       // list is switched off.
       List<ColumnKey> signOffTypes = getSignOffTypes(transactionContext);
        this.appraiseeCommentEnabled = signOffTypes.contains(ColumnKey.APPRAISEE_FINAL_COMMENT);
        this.appraiserCommentEnabled = signOffTypes.contains(ColumnKey.APPRAISER_FINAL_COMMENT);
        this.superAppraiserCommentEnabled = signOffTypes.contains(ColumnKey.SUPER_APPRAISER_FINAL_COMMENT);
        this.appraiseeAcceptanceEnabled = signOffTypes.contains(ColumnKey.APPRAISEE_ACCEPTANCE);
        this.appraiserAcceptanceEnabled = signOffTypes.contains(ColumnKey.APPRAISER_ACCEPTANCE);
        this.superAppraiserAcceptanceEnabled = signOffTypes.contains(ColumnKey.SUPER_APPRAISER_ACCEPTANCE);
        this.complianceAttitudeEnabled = signOffTypes.contains(ColumnKey.COMPLIANCE_ATTITUDE);
        this.careerDevDialogueEnabled = signOffTypes.contains(ColumnKey.CAREER_DEV_DIALOGUE);
        // Reads the plan checkbox posted by buildSignOffRows under the same decoded name.
        this.careerDevSelected = transactionContext.getYnParameter(decode(-19679, 16195));

        // isRequired receives both the posted enabled list and the posted required list for each
        // item.
        List<ColumnKey> requirements = getSignOffRequirements(transactionContext);
        this.appraiseeCommentRequired = isRequired(signOffTypes, requirements, ColumnKey.APPRAISEE_FINAL_COMMENT);
        this.appraiserCommentRequired = isRequired(signOffTypes, requirements, ColumnKey.APPRAISER_FINAL_COMMENT);
        this.superAppraiserCommentRequired = isRequired(signOffTypes, requirements, ColumnKey.SUPER_APPRAISER_FINAL_COMMENT);
        this.appraiseeAcceptanceRequired = isRequired(signOffTypes, requirements, ColumnKey.APPRAISEE_ACCEPTANCE);
        this.appraiserAcceptanceRequired = isRequired(signOffTypes, requirements, ColumnKey.APPRAISER_ACCEPTANCE);
        this.superAppraiserAcceptanceRequired = isRequired(signOffTypes, requirements, ColumnKey.SUPER_APPRAISER_ACCEPTANCE);
        this.careerDevDialogueRequired = isRequired(signOffTypes, requirements, ColumnKey.CAREER_DEV_DIALOGUE);
        this.complianceAttitudeRequired = isRequired(signOffTypes, requirements, ColumnKey.COMPLIANCE_ATTITUDE);
        // The instance is changed in place, so the caller gets back the updated section.
        return this;
    }

    /**
     * Reports the plan flag given to the constructor or read by loadFromContext.
     */
    public boolean isCareerDevSelected() {
        return this.careerDevSelected;
    }

    /**
     * This section never reports warnings; the empty list returned is immutable.
     */
    @Override
    public List<String> getWarnings() {
        return Collections.emptyList();
    }


    
    /**
     * These required getters return the stored flags; for flags set by the constructor, required
     * implies enabled.
     */
    public boolean isAppraiseeCommentRequired() {
        return this.appraiseeCommentRequired;
    }

    
    public boolean isAppraiserCommentRequired() {
        return this.appraiserCommentRequired;
    }



    public boolean isAppraiseeAcceptanceRequired() {
        return this.appraiseeAcceptanceRequired;
    }

    public boolean isAppraiserAcceptanceRequired() {
        return this.appraiserAcceptanceRequired;
    }

    public boolean isComplianceAttitudeRequired() {
        return this.complianceAttitudeRequired;
    }


    public boolean isCareerDevDialogueRequired() {
        return this.careerDevDialogueRequired;
    }

    public boolean isSuperAppraiserAcceptanceRequired() {
        return this.superAppraiserAcceptanceRequired;
    }

    public boolean isSuperAppraiserCommentRequired() {
        return this.superAppraiserCommentRequired;
    }

    
    /**
     * Extends the superclass map with all eight sign-off keys, each true only when the item is
     * both required and present in signOffTypes. Because every key is always set, isValid and the
     * check helpers can unbox the values without null checks; the superclass map must accept put
     * for this to work.
     */
    @Override
    protected Map<ColumnKey, Boolean> computeStates() {
        final Map<ColumnKey, Boolean> states = super.computeStates();
        
        // Combining the required flag with list membership keeps an item that is required but not
        // enabled from being enforced or offered for editing.
        states.put(ColumnKey.APPRAISEE_FINAL_COMMENT, 
                this.appraiseeCommentRequired && this.signOffTypes.contains(
                ColumnKey.APPRAISEE_FINAL_COMMENT));
        states.put(ColumnKey.APPRAISER_FINAL_COMMENT, 
                this.appraiserCommentRequired && this.signOffTypes.contains(
                ColumnKey.APPRAISER_FINAL_COMMENT));
        states.put(ColumnKey.SUPER_APPRAISER_FINAL_COMMENT, 
                this.superAppraiserCommentRequired && this.signOffTypes.contains(
                ColumnKey.SUPER_APPRAISER_FINAL_COMMENT));
        states.put(ColumnKey.APPRAISEE_ACCEPTANCE, 
                this.appraiseeAcceptanceRequired && this.signOffTypes.contains(
                ColumnKey.APPRAISEE_ACCEPTANCE));
        states.put(ColumnKey.APPRAISER_ACCEPTANCE, 
                this.appraiserAcceptanceRequired && this.signOffTypes.contains(
                ColumnKey.APPRAISER_ACCEPTANCE));
        states.put(ColumnKey.SUPER_APPRAISER_ACCEPTANCE, 
                this.superAppraiserAcceptanceRequired && this.signOffTypes.contains(
                ColumnKey.SUPER_APPRAISER_ACCEPTANCE));
        states.put(ColumnKey.COMPLIANCE_ATTITUDE, 
                this.complianceAttitudeRequired && this.signOffTypes.contains(
                ColumnKey.COMPLIANCE_ATTITUDE));
        states.put(ColumnKey.CAREER_DEV_DIALOGUE, 
                this.careerDevDialogueRequired && this.signOffTypes.contains(
                ColumnKey.CAREER_DEV_DIALOGUE));
        
        // Superclass entries stay in the returned map alongside the eight sign-off keys.
        return states;
    }

    /**
     * Returns the fixed text for a slot, unpacking it from ENCODED_STRINGS on the first request
     * and caching it; the seed supplies the two starting keys.
     */
    private static String decode(int index, int seed) {
        // The index is mapped to a slot by XOR and a 16-bit mask; for example -19650 is
        // 0xFFFFB33E, which XOR 0xFFFFB32B gives 0x15, slot 21, and -19680 gives slot 11.
        int slot = (index ^ 0xffffb32b) & 0xffff;
        // Only the first call for a slot does the unpacking; later calls return the cached string.
        if (DECODED_STRINGS[slot] == null) {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            int shift;
            // the first character selects the shift that is taken from both seed bytes
            switch (chars[0] & 0xff) {
                case 0: shift = 79; break;
                case 1: shift = 101; break;
                case 2: shift = 68; break;
                case 3: shift = 2; break;
                case 4: shift = 64; break;
                case 5: shift = 232; break;
                case 6: shift = 112; break;
                case 7: shift = 164; break;
                case 8: shift = 140; break;
                case 9: shift = 31; break;
                case 10: shift = 161; break;
                case 11: shift = 76; break;
                case 12: shift = 16; break;
                case 13: shift = 75; break;
                case 14: shift = 74; break;
                case 15: shift = 66; break;
                case 16: shift = 4; break;
                case 17: shift = 249; break;
                case 18: shift = 126; break;
                case 19: shift = 136; break;
                case 20: shift = 105; break;
                case 21: shift = 109; break;
                case 22: shift = 155; break;
                case 23: shift = 223; break;
                case 24: shift = 151; break;
                case 25: shift = 96; break;
                case 26: shift = 11; break;
                case 27: shift = 83; break;
                case 28: shift = 46; break;
                case 29: shift = 221; break;
                case 30: shift = 206; break;
                case 31: shift = 147; break;
                case 32: shift = 97; break;
                case 33: shift = 117; break;
                case 34: shift = 185; break;
                case 35: shift = 1; break;
                case 36: shift = 194; break;
                case 37: shift = 211; break;
                case 38: shift = 246; break;
                case 39: shift = 85; break;
                case 40: shift = 59; break;
                case 41: shift = 27; break;
                case 42: shift = 156; break;
                case 43: shift = 6; break;
                case 44: shift = 146; break;
                case 45: shift = 106; break;
                case 46: shift = 38; break;
                case 47: shift = 189; break;
                case 48: shift = 225; break;
                case 49: shift = 29; break;
                case 50: shift = 195; break;
                case 51: shift = 229; break;
                case 52: shift = 186; break;
                case 53: shift = 58; break;
                case 54: shift = 228; break;
                case 55: shift = 159; break;
                case 56: shift = 253; break;
                case 57: shift = 77; break;
                case 58: shift = 191; break;
                case 59: shift = 15; break;
                case 60: shift = 92; break;
                case 61: shift = 154; break;
                case 62: shift = 138; break;
                case 63: shift = 177; break;
                case 64: shift = 193; break;
                case 65: shift = 19; break;
                case 66: shift = 202; break;
                case 67: shift = 167; break;
                case 68: shift = 182; break;
                case 69: shift = 50; break;
                case 70: shift = 114; break;
                case 71: shift = 170; break;
                case 72: shift = 213; break;
                case 73: shift = 243; break;
                case 74: shift = 244; break;
                case 75: shift = 247; break;
                case 76: shift = 10; break;
                case 77: shift = 218; break;
                case 78: shift = 227; break;
                case 79: shift = 173; break;
                case 80: shift = 55; break;
                case 81: shift = 124; break;
                case 82: shift = 67; break;
                case 83: shift = 60; break;
                case 84: shift = 245; break;
                case 85: shift = 201; break;
                case 86: shift = 231; break;
                case 87: shift = 89; break;
                case 88: shift = 95; break;
                case 89: shift = 187; break;
                case 90: shift = 236; break;
                case 91: shift = 33; break;
                case 92: shift = 9; break;
                case 93: shift = 226; break;
                case 94: shift = 102; break;
                case 95: shift = 230; break;
                case 96: shift = 198; break;
                case 97: shift = 20; break;
                case 98: shift = 150; break;
                case 99: shift = 54; break;
                case 100: shift = 8; break;
                case 101: shift = 113; break;
                case 102: shift = 163; break;
                case 103: shift = 188; break;
                case 104: shift = 23; break;
                case 105: shift = 242; break;
                case 106: shift = 51; break;
                case 107: shift = 53; break;
                case 108: shift = 145; break;
                case 109: shift = 217; break;
                case 110: shift = 104; break;
                case 111: shift = 18; break;
                case 112: shift = 65; break;
                case 113: shift = 180; break;
                case 114: shift = 3; break;
                case 115: shift = 37; break;
                case 116: shift = 224; break;
                case 117: shift = 199; break;
                case 118: shift = 148; break;
                case 119: shift = 149; break;
                case 120: shift = 25; break;
                case 121: shift = 111; break;
                case 122: shift = 70; break;
                case 123: shift = 171; break;
                case 124: shift = 166; break;
                case 125: shift = 142; break;
                case 126: shift = 120; break;
                case 127: shift = 88; break;
                case 128: shift = 116; break;
                case 129: shift = 82; break;
                case 130: shift = 119; break;
                case 131: shift = 158; break;
                case 132: shift = 239; break;
                case 133: shift = 184; break;
                case 134: shift = 128; break;
                case 135: shift = 86; break;
                case 136: shift = 52; break;
                case 137: shift = 234; break;
                case 138: shift = 73; break;
                case 139: shift = 5; break;
                case 140: shift = 192; break;
                case 141: shift = 100; break;
                case 142: shift = 118; break;
                case 143: shift = 87; break;
                case 144: shift = 90; break;
                case 145: shift = 22; break;
                case 146: shift = 99; break;
                case 147: shift = 0; break;
                case 148: shift = 205; break;
                case 149: shift = 212; break;
                case 150: shift = 220; break;
                case 151: shift = 61; break;
                case 152: shift = 130; break;
                case 153: shift = 34; break;
                case 154: shift = 178; break;
                case 155: shift = 210; break;
                case 156: shift = 179; break;
                case 157: shift = 49; break;
                case 158: shift = 24; break;
                case 159: shift = 235; break;
                case 160: shift = 251; break;
                case 161: shift = 131; break;
                case 162: shift = 35; break;
                case 163: shift = 110; break;
                case 164: shift = 216; break;
                case 165: shift = 169; break;
                case 166: shift = 129; break;
                case 167: shift = 44; break;
                case 168: shift = 237; break;
                case 169: shift = 71; break;
                case 170: shift = 81; break;
                case 171: shift = 127; break;
                case 172: shift = 115; break;
                case 173: shift = 32; break;
                case 174: shift = 17; break;
                case 175: shift = 121; break;
                case 176: shift = 72; break;
                case 177: shift = 134; break;
                case 178: shift = 28; break;
                case 179: shift = 181; break;
                case 180: shift = 40; break;
                case 181: shift = 152; break;
                case 182: shift = 255; break;
                case 183: shift = 57; break;
                case 184: shift = 47; break;
                case 185: shift = 175; break;
                case 186: shift = 209; break;
                case 187: shift = 103; break;
                case 188: shift = 250; break;
                case 189: shift = 36; break;
                case 190: shift = 196; break;
                case 191: shift = 162; break;
                case 192: shift = 98; break;
                case 193: shift = 254; break;
                case 194: shift = 26; break;
                case 195: shift = 39; break;
                case 196: shift = 42; break;
                case 197: shift = 248; break;
                case 198: shift = 144; break;
                case 199: shift = 197; break;
                case 200: shift = 43; break;
                case 201: shift = 200; break;
                case 202: shift = 91; break;
                case 203: shift = 219; break;
                case 204: shift = 143; break;
                case 205: shift = 141; break;
                case 206: shift = 108; break;
                case 207: shift = 133; break;
                case 208: shift = 21; break;
                case 209: shift = 78; break;
                case 210: shift = 172; break;
                case 211: shift = 69; break;
                case 212: shift = 125; break;
                case 213: shift = 84; break;
                case 214: shift = 160; break;
                case 215: shift = 190; break;
                case 216: shift = 252; break;
                case 217: shift = 12; break;
                case 218: shift = 165; break;
                case 219: shift = 123; break;
                case 220: shift = 93; break;
                case 221: shift = 214; break;
                case 222: shift = 153; break;
                case 223: shift = 14; break;
                case 224: shift = 56; break;
                case 225: shift = 208; break;
                case 226: shift = 233; break;
                case 227: shift = 204; break;
                case 228: shift = 80; break;
                case 229: shift = 137; break;
                case 230: shift = 63; break;
                case 231: shift = 222; break;
                case 232: shift = 122; break;
                case 233: shift = 107; break;
                case 234: shift = 157; break;
                case 235: shift = 30; break;
                case 236: shift = 135; break;
                case 237: shift = 7; break;
                case 238: shift = 13; break;
                case 239: shift = 168; break;
                case 240: shift = 207; break;
                case 241: shift = 94; break;
                case 242: shift = 139; break;
                case 243: shift = 240; break;
                case 244: shift = 41; break;
                case 245: shift = 174; break;
                case 246: shift = 238; break;
                case 247: shift = 48; break;
                case 248: shift = 203; break;
                case 249: shift = 241; break;
                case 250: shift = 132; break;
                case 251: shift = 176; break;
                case 252: shift = 183; break;
                case 253: shift = 45; break;
                case 254: shift = 215; break;
                // The & 0xff above keeps the selector in 0 to 255, so this default covers only
                // 255.
                default: shift = 62; break;
            }
            // The low seed byte minus the shift, wrapped into 0 to 255; with seed 4314 (0x10DA)
            // and a shift of 79 this is 218 - 79 = 139.
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The second seed byte minus the same shift; masking with 0xffff first makes negative
            // seeds work, and seed 4314 with shift 79 gives 16 - 79 = -63, wrapped to 193.
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // even and odd positions use separate keys, each rolled with the decoded character
            for (int pos = 0; pos < chars.length; pos++) {
                char c = chars[pos];
                if (pos % 2 == 0) {
                    chars[pos] = (char) (c ^ evenKey);
                    // Each key is rotated right by three within eight bits and mixed with the
                    // character just produced, so every output character changes the key for the
                    // next one in the same parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // The cached string is interned, so repeated decodes of one slot yield the same
            // instance.
            DECODED_STRINGS[slot] = new String(chars).intern();
        }
        // Later calls for this slot skip all the work above and return this entry.
        return DECODED_STRINGS[slot];
    }
}
