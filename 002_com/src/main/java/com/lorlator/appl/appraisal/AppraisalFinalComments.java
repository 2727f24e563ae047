/*
 * Models the sign-off section of an appraisal form: up to eight columns holding each role's final
 * comment and acceptance, plus a compliance-attitude text and a career-development-dialogue flag.
 * Construction or load sets which columns are enabled and which are required. getEnabledFieldMap
 * combines the two, and that map drives field visibility in the editable render and the checks in
 * isComplete. saveFields reads posted values named by column name plus section index, keeps stored
 * values for roles the user does not hold, and inserts or updates one FinalCommentData row that
 * becomes the in-memory record. Labels, CSS classes and parameter names come from decodeString,
 * which decodes entries of a static table built once by the static initializer.
 */
package com.lorlator.appl.appraisal;

import com.google.common.collect.Maps;
import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.dao.appraisal.AppraisalDataAccess;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.HtmlUtil;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.icon.IconType;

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
 * Registers with the base as a SIGN_OFF section; container building, stage visibility, the index
 * and the default field map used below are inherited helpers.
 */
public class AppraisalFinalComments extends BaseSection {
    /**
     * Columns switched on at construction, in the fixed order the constructor adds them. Both
     * render methods walk this list, so it also sets on-screen order. Being final, it is never
     * reassigned, and load does not touch it.
     */
    private final List<Column> enabledTypes;

    /**
     * Per-column enabled flags, set by the constructor and overwritten by load from the posted
     * field list.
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
     * Stored sign-off row for this section, or null before the first save. Reads fall back to
     * empty text or false through getFieldValue, and saveFields swaps in a new object rather than
     * mutating this one.
     */
    private FinalCommentData record;

    /**
     * Designer option shown as the extra checkbox row in renderFieldRows and read back by load
     * under the same decoded parameter name.
     */
    private boolean yesNoAnswer;

    /**
     * Required flags. The constructor keeps each one only where its column is enabled, and
     * getEnabledFieldMap ANDs them with enabledTypes membership again before any check uses them.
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
     * Encoded entries filled once by the static initializer and indexed by the slot decodeString
     * derives from its id.
     */
    private static final String[] encryptedStrings;

    /**
     * Cache parallel to encryptedStrings, also 22 long; a filled slot is returned without decoding
     * again.
     */
    private static final String[] decodedStrings;

    /**
     * Builds a section with default columns. Both comments, the appraisee and appraiser
     * acceptances, compliance attitude and career dialogue are enabled, and the super appraiser
     * columns are off. Nothing is required and there is no stored record. Because every required
     * flag is false, getEnabledFieldMap reports all columns false. As a result, isFieldVisible
     * hides every field, and the record checks in isFinalCommentsSatisfied and the
     * career/compliance checks in isComplete pass.
     */
    public static AppraisalFinalComments create(String prefixId, int sectionIndex, List<Person> appraisers) {
        return new AppraisalFinalComments(null, prefixId, "", "", sectionIndex, appraisers, true, true, false, true, true, false, true, true, false, null, "", false, false, false, false, false, false, false, false);
    }

    public AppraisalFinalComments(String prefixId, String titleKey, String descriptionKey, String commentTitleKey, int sectionIndex, List<Person> appraisers, boolean appraiseeCommentEnabled, boolean appraiserCommentEnabled, boolean superAppraiserCommentEnabled, boolean appraiseeAcceptanceEnabled, boolean appraiserAcceptanceEnabled, boolean superAppraiserAcceptanceEnabled, boolean complianceAttitudeEnabled, boolean careerDevDialogueEnabled, boolean yesNoAnswer, FinalCommentData record, String footerKey, boolean appraiseeCommentRequired, boolean appraiserCommentRequired, boolean appraiseeAcceptanceRequired, boolean appraiserAcceptanceRequired, boolean complianceAttitudeRequired, boolean careerDevDialogueRequired, boolean superAppraiserAcceptanceRequired, boolean superAppraiserCommentRequired) {
        // The base receives the prefix, SIGN_OFF type, text keys, index, appraisers and footer
        // key; the remaining arguments only feed this class.
        super(prefixId, SectionType.SIGN_OFF, titleKey, descriptionKey, commentTitleKey, sectionIndex, appraisers, footerKey);
        this.appraiseeCommentEnabled = appraiseeCommentEnabled;
        this.appraiserCommentEnabled = appraiserCommentEnabled;
        this.superAppraiserCommentEnabled = superAppraiserCommentEnabled;
        this.appraiseeAcceptanceEnabled = appraiseeAcceptanceEnabled;
        this.appraiserAcceptanceEnabled = appraiserAcceptanceEnabled;
        this.superAppraiserAcceptanceEnabled = superAppraiserAcceptanceEnabled;
        this.careerDevDialogueEnabled = careerDevDialogueEnabled;
        this.complianceAttitudeEnabled = complianceAttitudeEnabled;
        this.yesNoAnswer = yesNoAnswer;
        // Insertion order here is the three comments, then compliance attitude, then career
        // dialogue, then the three acceptances. Both render methods follow this order, while
        // renderFieldDefinitions lists the columns in its own order.
        enabledTypes = new ArrayList<Column>();
        if (appraiseeCommentEnabled)
            enabledTypes.add(Column.APPRAISEE_FINAL_COMMENT);
        if (appraiserCommentEnabled)
            enabledTypes.add(Column.APPRAISER_FINAL_COMMENT);
        if (superAppraiserCommentEnabled)
            enabledTypes.add(Column.SUPER_APPRAISER_FINAL_COMMENT);
        if (complianceAttitudeEnabled)
            enabledTypes.add(Column.COMPLIANCE_ATTITUDE);
        if (careerDevDialogueEnabled)
            enabledTypes.add(Column.CAREER_DEV_DIALOGUE);
        if (appraiseeAcceptanceEnabled)
            enabledTypes.add(Column.APPRAISEE_ACCEPTANCE);
        if (appraiserAcceptanceEnabled)
            enabledTypes.add(Column.APPRAISER_ACCEPTANCE);
        if (superAppraiserAcceptanceEnabled)
            enabledTypes.add(Column.SUPER_APPRAISER_ACCEPTANCE);
        this.record = record;
        // A required flag survives only when its column is enabled. For example,
        // appraiseeCommentEnabled false with appraiseeCommentRequired true stores false.
        this.appraiseeCommentRequired = (appraiseeCommentEnabled && appraiseeCommentRequired);
        this.appraiserCommentRequired = (appraiserCommentEnabled && appraiserCommentRequired);
        this.appraiseeAcceptanceRequired = (appraiseeAcceptanceEnabled && appraiseeAcceptanceRequired);
        this.appraiserAcceptanceRequired = (appraiserAcceptanceEnabled && appraiserAcceptanceRequired);
        this.complianceAttitudeRequired = (complianceAttitudeEnabled && complianceAttitudeRequired);
        this.careerDevDialogueRequired = (careerDevDialogueEnabled && careerDevDialogueRequired);
        this.superAppraiserAcceptanceRequired = (superAppraiserAcceptanceEnabled && superAppraiserAcceptanceRequired);
        this.superAppraiserCommentRequired = (superAppraiserCommentEnabled && superAppraiserCommentRequired);
    }

    /**
     * Returns the current record object, null until saved or supplied. Each save replaces it with
     * a new instance, so a reference held by a caller goes stale after saveFields.
     */
    public FinalCommentData getRecord() {
        return record;
    }

    /**
     * Text columns yield a String (empty when there is no record) and flag columns a Boolean
     * (false when there is no record). Callers cast by column kind, as saveFields and
     * isAllAccepted do.
     */
    public Object getFieldValue(Column fieldType) {
        switch (fieldType) {
            case APPRAISEE_FINAL_COMMENT:
                return (this.record == null) ? "" : this.record.appraiseeComment;
            case APPRAISER_FINAL_COMMENT:
                return (this.record == null) ? "" : this.record.appraiserComment;
            case SUPER_APPRAISER_FINAL_COMMENT:
                return (this.record == null) ? "" : this.record.superAppraiserComment;
            case COMPLIANCE_ATTITUDE:
                return (this.record == null) ? "" : this.record.complianceAttitude;
            case APPRAISEE_ACCEPTANCE:
                return (this.record == null) ? Boolean.valueOf(false) : Boolean.valueOf(this.record.appraiseeAccepted);
            case APPRAISER_ACCEPTANCE:
                return (this.record == null) ? Boolean.valueOf(false) : Boolean.valueOf(this.record.appraiserAccepted);
            case SUPER_APPRAISER_ACCEPTANCE:
                return (this.record == null) ? Boolean.valueOf(false) : Boolean.valueOf(this.record.superAppraiserAccepted);
            case CAREER_DEV_DIALOGUE:
                return (this.record == null) ? Boolean.valueOf(false) : Boolean.valueOf(this.record.careerDevDialogue);
        }
        // Reached only for a Column constant outside the eight handled above; the message is a
        // decoded prefix followed by the constant's name.
        throw new RuntimeException(decodeString(-25308, -31452) + fieldType.name());
    }

    /**
     * Editable view. Each enabled column is rendered with visibility worked out per role, and the
     * section is left empty when it is hidden for the current stage.
     */
    @Override
    public Element render(ViewContext pageContext, String name, AppraisalContext appraisalContext, boolean enabled, boolean showChecked, boolean isReadOnly) {
        String[] decodedStrings = readNames();
        // Fields are marked read-only whenever AppraisalRole.APPRAISEE.includes returns false for
        // the user's roles, so only users holding that role get editable inputs.
        boolean readOnly = !AppraisalRole.APPRAISEE.includes(appraisalContext.getRoles());
        // The container is built before the stage check, so callers always get a Div, which holds
        // no fields when the section is hidden for the current stage.
        Div div = buildContainer(pageContext, (Element) null);
        if (isSectionVisible(appraisalContext.getCurrentStage())) {
            // Built once per render. It holds required-and-enabled per column, which is exactly
            // what isFieldVisible tests.
            Map<Column, Boolean> enabledFieldMap = getEnabledFieldMap();
            Iterator<Column> iterator = this.enabledTypes.iterator();
            while (iterator.hasNext()) {
                Column appraisalFieldType = iterator.next();
                // enabled is the caller's section-level switch; passing false hides every field.
                boolean fieldVisible = isFieldVisible(enabled, appraisalFieldType, appraisalContext.getRoles(), enabledFieldMap);
                // Each column renders with the section index, its stored value and a spec built
                // from stage, roles and showChecked. Hidden fields are still passed to
                // Column.render with fieldVisible false rather than skipped.
                div.addElement(appraisalFieldType.render(pageContext, name, getIndex(), null, getFieldValue(appraisalFieldType), appraisalFieldType.buildSpec(null, appraisalContext.getCurrentStage(), appraisalContext.getRoles(), showChecked), fieldVisible, readOnly));
                // When readNames() yields null, only the first enabled column is added.
                if (decodedStrings == null)
                    break;
            }
        }
        return div;
    }

    /**
     * Shows a column only when three things hold: the section is on, the column is required and
     * enabled in enabledMap, and the user holds the role that owns the column. For example,
     * APPRAISER_ACCEPTANCE with a true map entry and roles holding only the appraisee role gives
     * false.
     */
    private boolean isFieldVisible(boolean sectionVisible, Column appraisalFieldType, List<AppraisalRole> roles, Map<Column, Boolean> enabledMap) {
        if (!sectionVisible)
            return false;
        // Role membership is computed once up front. A user may hold several roles, and each
        // column below checks only its own.
        boolean isAppraiseeRole = AppraisalRole.APPRAISEE.includes(roles);
        boolean isAppraiserRole = AppraisalRole.APPRAISER.includes(roles);
        boolean isSuperAppraiserRole = AppraisalRole.SUPER_APPRAISER.includes(roles);
        // Identity comparison with Boolean.TRUE matches entries stored through Boolean.valueOf,
        // which returns the cached instance. A missing entry gives null and so false.
        boolean isEnabled = Boolean.TRUE == enabledMap.get(appraisalFieldType);
        if (!isEnabled)
            return false;
        switch (appraisalFieldType) {
            case APPRAISEE_FINAL_COMMENT:
                return isAppraiseeRole;
            case APPRAISER_FINAL_COMMENT:
                return isAppraiserRole;
            case SUPER_APPRAISER_FINAL_COMMENT:
                return isSuperAppraiserRole;
            case APPRAISEE_ACCEPTANCE:
                return isAppraiseeRole;
            case APPRAISER_ACCEPTANCE:
                return isAppraiserRole;
            case SUPER_APPRAISER_ACCEPTANCE:
                return isSuperAppraiserRole;
            // These two columns have no owning role. Having passed the isEnabled test above, the
            // map value is true here, so users of any role see them.
            case COMPLIANCE_ATTITUDE:
            case CAREER_DEV_DIALOGUE:
                return ((Boolean)enabledMap.get(appraisalFieldType)).booleanValue();
        }
        // Any other Column is hidden.
        return false;
    }

    /**
     * Persists the section's values as one FinalCommentData row, taking posted input only for the
     * columns the current user's roles own, plus the two role-less columns.
     */
    @Override
    public void saveFields(TransactionContext transactionContext, AppraisalContext appraisalContext, boolean isVisible) {
        // A new data-access object is built per call on the transaction's connection and id
        // manager.
        AppraisalDataAccess dataAccess = new AppraisalDataAccess(transactionContext.getConnection(), transactionContext.getIDManager());
        // Parameter names are the column name followed by this index. For example, section index 3
        // reads APPRAISEE_FINAL_COMMENT3, so each sign-off section's names differ by index.
        String index = this.getIndex() + "";
        String[] decodedStrings = readNames();
        // For each role's comment and acceptance, a user matching that role supplies the posted
        // value. Any other user carries the stored value forward through getFieldValue, which is
        // empty text or false when there is no record. So an appraiser saving leaves the
        // appraisee's comment as stored.
        String apprComment = AppraisalRole.APPRAISEE.matches(appraisalContext.getRoles()) ? transactionContext.getStringParameter(Column.APPRAISEE_FINAL_COMMENT.name() + index) : (String)getFieldValue(Column.APPRAISEE_FINAL_COMMENT);
        String appraiserComment = AppraisalRole.APPRAISER.matches(appraisalContext.getRoles()) ? transactionContext.getStringParameter(Column.APPRAISER_FINAL_COMMENT.name() + index) : (String)getFieldValue(Column.APPRAISER_FINAL_COMMENT);
        String superAppraiserComment = AppraisalRole.SUPER_APPRAISER.matches(appraisalContext.getRoles()) ? transactionContext.getStringParameter(Column.SUPER_APPRAISER_FINAL_COMMENT.name() + index) : (String)getFieldValue(Column.SUPER_APPRAISER_FINAL_COMMENT);
        // Compliance attitude and career dialogue are read from the request for every role, so any
        // user's save overwrites them with whatever was posted.
        String complianceAttitude = transactionContext.getStringParameter(Column.COMPLIANCE_ATTITUDE.name() + index);
        boolean apprAccept = AppraisalRole.APPRAISEE.matches(appraisalContext.getRoles()) ? transactionContext.getYnParameter(Column.APPRAISEE_ACCEPTANCE.name() + index) : ((Boolean)getFieldValue(Column.APPRAISEE_ACCEPTANCE)).booleanValue();
        boolean appraiserAccept = AppraisalRole.APPRAISER.matches(appraisalContext.getRoles()) ? transactionContext.getYnParameter(Column.APPRAISER_ACCEPTANCE.name() + index) : ((Boolean)getFieldValue(Column.APPRAISER_ACCEPTANCE)).booleanValue();
        boolean superAppraiserAccept = AppraisalRole.SUPER_APPRAISER.matches(appraisalContext.getRoles()) ? transactionContext.getYnParameter(Column.SUPER_APPRAISER_ACCEPTANCE.name() + index) : ((Boolean)getFieldValue(Column.SUPER_APPRAISER_ACCEPTANCE)).booleanValue();
        boolean careerDevComment = transactionContext.getYnParameter(Column.CAREER_DEV_DIALOGUE.name() + index);
        // With no record, a row is inserted with a null id and a null last argument. The new
        // object becomes the record, so later saves take the update path.
        if (this.record == null) {
            FinalCommentData newRecord = new FinalCommentData(null, appraisalContext.getAppraisalId(), this.getIndex(), apprComment, appraiserComment, superAppraiserComment, complianceAttitude, apprAccept, appraiserAccept, superAppraiserAccept, careerDevComment, null);
            dataAccess.insert(newRecord);
            this.record = newRecord;
            // After the insert, the method ends here whenever readNames() yields non-null.
            if (decodedStrings != null)
                return;
        }
        // The update keeps the id, appraisal id and section index from the stored record and
        // replaces every value column with the ones gathered above.
        FinalCommentData updatedRecord = new FinalCommentData(this.record.id, this.record.appraisalId, this.record.sectionIndex, apprComment, appraiserComment, superAppraiserComment, complianceAttitude, apprAccept, appraiserAccept, superAppraiserAccept, careerDevComment, null);
        dataAccess.update(updatedRecord);
        this.record = updatedRecord;
    }

    /**
     * Decides whether the section blocks progress. The checks run in a fixed order and the first
     * one that fails decides the result.
     */
    @Override
    public boolean isComplete(AppraisalContext appraisalContext, boolean saveData, boolean ignoreHiddenSections, boolean markAsExcused) {
        // Checked first: with ignoreHiddenSections set and markAsExcused clear, the section counts
        // as complete without looking at any data.
        if (!markAsExcused && ignoreHiddenSections)
            return true;
        AppraisalSettings settings = appraisalContext.getForm().getSettings();
        // A stage the form settings mark exempt is complete whatever the content.
        if (settings.isExempt(appraisalContext.getCurrentStage()))
            return true;
        Map<Column, Boolean> enabledMap = getEnabledFieldMap();
        // Acceptance is tested before the visibility check below, so missing required acceptances
        // fail the section even in stages where it is hidden.
        if (!isAcceptanceSatisfied(appraisalContext, enabledMap))
            return false;
        // isFinalCommentsSatisfied does its own visibility test and returns true for a hidden
        // section.
        if (!isFinalCommentsSatisfied(appraisalContext, enabledMap))
            return false;
        // Past this point the section is visible, and only the two role-less columns remain to
        // check.
        if (!isSectionVisible(appraisalContext.getCurrentStage()))
            return true;
        // The map always has this key because getEnabledFieldMap puts all eight columns, so the
        // unboxing never meets null. A required career dialogue needs a stored true flag; only the
        // record is read, not the request.
        if (((Boolean)enabledMap.get(Column.CAREER_DEV_DIALOGUE)).booleanValue())
            if (this.record == null || !this.record.careerDevDialogue)
                return false;
        // Compliance attitude must be non-blank in the record. Whitespace-only text fails, since
        // StringUtils.isBlank treats it as blank.
        if (((Boolean)enabledMap.get(Column.COMPLIANCE_ATTITUDE)).booleanValue())
            if (this.record == null || StringUtils.isBlank(this.record.complianceAttitude))
                return false;
        return true;
    }

    // Only the first role the user holds (appraisee, appraiser, super appraiser) is checked.
    private boolean isFinalCommentsSatisfied(AppraisalContext appraisalContext, Map<Column, Boolean> enabledMap) {
        // A hidden section imposes no comment requirement.
        if (!isSectionVisible(appraisalContext.getCurrentStage()))
            return true;
        if (AppraisalRole.APPRAISEE.includes(appraisalContext.getRoles())) {
            // Applies only when the comment is required and enabled. A missing record fails, as
            // does a blank or whitespace-only comment; otherwise this branch returns true without
            // checking the other roles.
            if (((Boolean)enabledMap.get(Column.APPRAISEE_FINAL_COMMENT)).booleanValue()) {
                if (this.record == null)
                    return false;
                if (!StringUtils.isNotBlank(this.record.appraiseeComment))
                    return false;
            }
            return true;
        }
        if (AppraisalRole.APPRAISER.includes(appraisalContext.getRoles())) {
            if (((Boolean)enabledMap.get(Column.APPRAISER_FINAL_COMMENT)).booleanValue()) {
                if (this.record == null)
                    return false;
                if (!StringUtils.isNotBlank(this.record.appraiserComment))
                    return false;
            }
            return true;
        }
        // A user with none of the three roles falls through to true.
        if (AppraisalRole.SUPER_APPRAISER.includes(appraisalContext.getRoles()))
            if (((Boolean)enabledMap.get(Column.SUPER_APPRAISER_FINAL_COMMENT)).booleanValue()) {
                if (this.record == null)
                    return false;
                if (!StringUtils.isNotBlank(this.record.superAppraiserComment))
                    return false;
            }
        return true;
    }

    /**
     * True only when the constructor enabled no column; the context argument is not consulted.
     */
    @Override
    public boolean hasNoCommentTypes(AppraisalContext appraisalContext) {
        return this.enabledTypes.isEmpty();
    }

    /**
     * Counts the form's appraisers whose level is strictly above the current user's and returns
     * true when there is exactly one. For example, appraiser levels 1, 2 and 3 with user level 2
     * count one (level 3) and give true. User level 1 counts two and gives false.
     */
    private boolean countLevelsAbove(AppraisalContext appraisalContext) {
        String[] decodedStrings = readNames();
        int count = 0;
        for (Person person : appraisalContext.getForm().getSettings().getAppraisers()) {
            if (person.getLevel() > appraisalContext.getCurrentUser().getPerson().getLevel())
                count++;
            // If readNames() yields null, only the first appraiser is counted.
            if (decodedStrings == null)
                break;
        }
        return (count == 1);
    }

    /**
     * Checks acceptance along one of three paths: a single appraiser above the user, a stage type
     * that names one role, or the user's own roles.
     */
    private boolean isAcceptanceSatisfied(AppraisalContext appraisalContext, Map<Column, Boolean> enabledMap) {
        // Each flag is true when that acceptance is not required (map false) or the stored record
        // shows it accepted. For example, appraiser acceptance required with a record whose
        // appraiserAccepted is false makes apprAccept2 false.
        boolean apprAccept = (!((Boolean)enabledMap.get(Column.APPRAISEE_ACCEPTANCE)).booleanValue() || (this.record != null && this.record.appraiseeAccepted));
        boolean apprAccept2 = (!((Boolean)enabledMap.get(Column.APPRAISER_ACCEPTANCE)).booleanValue() || (this.record != null && this.record.appraiserAccepted));
        boolean apprAccept3 = (!((Boolean)enabledMap.get(Column.SUPER_APPRAISER_ACCEPTANCE)).booleanValue() || (this.record != null && this.record.superAppraiserAccepted));
        // In the branch below, the form's own final-comments section supplies the required flags,
        // while the accepted values still come from this instance's record.
        AppraisalFinalComments saved = appraisalContext.getForm().getFinalComments();
        // With exactly one appraiser above the current user, every required acceptance must be
        // stored as accepted, whatever the stage or the user's roles.
        if (countLevelsAbove(appraisalContext)) {
            boolean complete = true;
            if (saved.getAppraiseeAcceptanceRequired() && (this.record == null || !this.record.appraiseeAccepted))
                complete = false;
            if (saved.getAppraiserAcceptanceRequired() && (this.record == null || !this.record.appraiserAccepted))
                complete = false;
            if (saved.getSuperAppraiserAcceptanceRequired() && (this.record == null || !this.record.superAppraiserAccepted))
                complete = false;
            return complete;
        }
        // The stage type's ordinal is mapped through AppraisalSwitchMap.stageType. Results 1, 2
        // and 3 each check just one acceptance: appraisee, appraiser and super appraiser in that
        // order.
        switch (AppraisalSwitchMap.stageType[appraisalContext.getCurrentStage().getType().ordinal()]) {
            case 1:
                return apprAccept;
            case 2:
                return apprAccept2;
            case 3:
                return apprAccept3;
        }
        // Any other stage requires every role the user holds to have its acceptance satisfied. For
        // example, a user holding both appraiser and super appraiser roles needs apprAccept2 and
        // apprAccept3 true, and a user with none of the roles passes.
        boolean satisfied = true;
        if (AppraisalRole.APPRAISEE.includes(appraisalContext.getRoles()) &&
                !apprAccept)
            satisfied = false;
        if (AppraisalRole.SUPER_APPRAISER.includes(appraisalContext.getRoles()) &&
                !apprAccept3)
            satisfied = false;
        if (AppraisalRole.APPRAISER.includes(appraisalContext.getRoles()) &&
                !apprAccept2)
            satisfied = false;
        return satisfied;
    }

    /**
     * Looks at required flags only, not stored values; a column that is enabled but not required
     * does not count.
     */
    public boolean hasAnyAcceptance() {
        return (getAppraiseeAcceptanceRequired() || getAppraiserAcceptanceRequired() || getSuperAppraiserAcceptanceRequired());
    }

    /**
     * With no record, every stored acceptance reads false, so any required acceptance makes this
     * false. With none required it is true even without a record.
     */
    public boolean isAllAccepted() {
        if (getAppraiseeAcceptanceRequired() && !((Boolean)getFieldValue(Column.APPRAISEE_ACCEPTANCE)).booleanValue())
            return false;
        if (getAppraiserAcceptanceRequired() && !((Boolean)getFieldValue(Column.APPRAISER_ACCEPTANCE)).booleanValue())
            return false;
        if (getSuperAppraiserAcceptanceRequired() && !((Boolean)getFieldValue(Column.SUPER_APPRAISER_ACCEPTANCE)).booleanValue())
            return false;
        return true;
    }

    public boolean getAppraiseeCommentEnabled() {
        return this.appraiseeCommentEnabled;
    }

    public boolean getAppraiserCommentEnabled() {
        return this.appraiserCommentEnabled;
    }

    public boolean getSuperAppraiserCommentEnabled() {
        return this.superAppraiserCommentEnabled;
    }

    public boolean getAppraiseeAcceptanceEnabled() {
        return this.appraiseeAcceptanceEnabled;
    }

    public boolean getAppraiserAcceptanceEnabled() {
        return this.appraiserAcceptanceEnabled;
    }

    public boolean getSuperAppraiserAcceptanceEnabled() {
        return this.superAppraiserAcceptanceEnabled;
    }

    public boolean getComplianceAttitudeEnabled() {
        return this.complianceAttitudeEnabled;
    }

    public boolean getCareerDevDialogueEnabled() {
        return this.careerDevDialogueEnabled;
    }

    /**
     * Read-only view: every enabled column is rendered into a table with its stored value. Unlike
     * the editable render, there is no role, stage or visibility filtering.
     */
    @Override
    public Element render(ViewContext pageContext, AppraisalContext appraisalContext, boolean showChecked) {
        String[] decodedStrings = readNames();
        Div div = buildContainer(pageContext, (Element) null);
        // The table width comes from a decoded literal.
        Table table = (new Table()).setWidth(decodeString(-25282, -4803));
        Iterator<Column> iterator = this.enabledTypes.iterator();
        while (iterator.hasNext()) {
            Column appraisalFieldType = iterator.next();
            table.addElement(appraisalFieldType.render(pageContext, null, getFieldValue(appraisalFieldType)));
            // When readNames() yields null, only the first column is rendered.
            if (decodedStrings == null)
                break;
        }
        return div.addElement(table);
    }

    /**
     * Wraps the inherited settings element in a fieldset whose legend is looked up in the view's
     * resource bundle under a decoded key.
     */
    private void renderSettings(ViewContext pageContext, Div div, AppraisalSettings appraisalSettings) {
        FieldSet fieldSet = HtmlUtil.createFieldSet(pageContext.getBundle().getString(decodeString(-25286, 3510)));
        fieldSet.addElement(buildSettingsElement(pageContext, this, appraisalSettings));
        div.addElement(fieldSet);
    }

    /**
     * Designer grid: a header row, then one row per column plus the yes/no row, all inside a
     * fieldset appended to div.
     */
    private void renderFieldDefinitions(ViewContext pageContext, Div div, Appraisal appraisal) {
        FieldSet fieldSet = HtmlUtil.createFieldSet(pageContext.getBundle().getString(decodeString(-25293, -15936)));
        Table table = new Table();
        fieldSet.addElement(table);
        table.setClass(decodeString(-25290, -6328));
        table.addElement(renderHeader(pageContext));
        // A linked map keeps insertion order for the rows: the three comments, the three
        // acceptances, compliance attitude, then career dialogue. Each value is a decoded resource
        // key for the row label.
        Map<Column, String> fieldMap = Maps.newLinkedHashMap();
        fieldMap.put(Column.APPRAISEE_FINAL_COMMENT, decodeString(-25288, 32277));
        fieldMap.put(Column.APPRAISER_FINAL_COMMENT, decodeString(-25289, 4448));
        fieldMap.put(Column.SUPER_APPRAISER_FINAL_COMMENT, decodeString(-25287, -23840));
        fieldMap.put(Column.APPRAISEE_ACCEPTANCE, decodeString(-25284, -5913));
        fieldMap.put(Column.APPRAISER_ACCEPTANCE, decodeString(-25291, 6704));
        fieldMap.put(Column.SUPER_APPRAISER_ACCEPTANCE, decodeString(-25295, 24349));
        fieldMap.put(Column.COMPLIANCE_ATTITUDE, decodeString(-25292, 23612));
        fieldMap.put(Column.CAREER_DEV_DIALOGUE, decodeString(-25283, 27865));
        // When appraisal.hasCount() is true, every checkbox in the grid is disabled.
        table.addElement(renderFieldRows(pageContext, fieldMap, appraisal.hasCount()));
        div.addElement(fieldSet);
    }

    private Element renderFieldRows(ViewContext pageContext, Map<Column, String> fieldMap, boolean hasCount) {
        ElementContainer container = new ElementContainer();
        String[] decodedStrings = readNames();
        for (Map.Entry<Column, String> entry : fieldMap.entrySet()) {
            TR row = new TR();
            container.addElement(row);
            // The first cell holds the label text resolved from the entry's resource key.
            row.addElement(new TD(pageContext.getResourceString(entry.getValue())));
            Column appraisalFieldType = entry.getKey();
            // The select box is checked when the column is in enabledTypes and is built with the
            // column name.
            TD selTd = new TD(HtmlUtil.checkbox(decodeString(-25306, -2099), appraisalFieldType.name(), this.enabledTypes.contains(appraisalFieldType), "").build().setDisabled(hasCount));
            row.addElement(selTd.setClass(decodeString(-25281, -7861)));
            // The second box mirrors getEnabledFieldMap, that is, required and enabled together,
            // so a required column that is not enabled shows unchecked. The map is rebuilt on
            // every iteration.
            TD reqTd = new TD(HtmlUtil.checkbox(decodeString(-25305, 7604), appraisalFieldType.name(), ((Boolean)getEnabledFieldMap().get(appraisalFieldType)).booleanValue(), "").build().setDisabled(hasCount));
            row.addElement(reqTd);
            if (decodedStrings == null)
                break;
        }
        // An extra row after the loop holds yesNoAnswer. Its checkbox uses the same decoded name
        // that load reads with getYnParameter, so the two must stay paired.
        TR ynRow = new TR();
        container.addElement(ynRow);
        ynRow.addElement(new TD(pageContext.getResourceString(decodeString(-25309, 19172))));
        TD ynRadiosTd = new TD(HtmlUtil.checkbox(decodeString(-25296, 12134), "", getYesNoAnswer(), "").build().setDisabled(hasCount).setClass(decodeString(-25307, -6423)));
        ynRow.addElement(ynRadiosTd.setClass(decodeString(-25281, -7861)));
        // The third cell holds a fixed check icon instead of a checkbox, keeping the three-cell
        // shape that renderHeader sets.
        TD visibleTd = new TD(IconType.CHECK.build());
        ynRow.addElement(visibleTd);
        return container;
    }

    /**
     * Three header cells, matching the three cells each row in renderFieldRows adds.
     */
    private TR renderHeader(ViewContext pageContext) {
        TR row = new TR();
        row.addElement((new TH()).addElement(pageContext.getResourceString(decodeString(-25310, 900))));
        row.addElement((new TH()).addElement(pageContext.getResourceString(decodeString(-25294, -11592))));
        row.addElement((new TH()).addElement(pageContext.getResourceString(decodeString(-25285, -24355))));
        return row;
    }

    /**
     * Renders the settings fieldset first, then the field grid; fieldSpecMap and the field spec
     * machinery are not used here.
     */
    @Override
    public void renderInto(Div div, ViewContext pageContext, Appraisal appraisal, Map<String, FieldSpec> fieldSpecMap, AppraisalSettings appraisalSettings) {
        renderSettings(pageContext, div, appraisalSettings);
        renderFieldDefinitions(pageContext, div, appraisal);
    }

    /**
     * Rebuilds the designer state from the request in place and returns this same instance.
     */
    @Override
    protected BaseSection load(TransactionContext transactionContext, ViewContext requestContext, AppraisalSettings appraisalSettings) {
        // Enabled flags are membership tests on the posted column list, so a column missing from
        // the list becomes disabled.
        List<Column> enabledFieldTypes = readFieldList(transactionContext);
        this.appraiseeCommentEnabled = enabledFieldTypes.contains(Column.APPRAISEE_FINAL_COMMENT);
        this.appraiserCommentEnabled = enabledFieldTypes.contains(Column.APPRAISER_FINAL_COMMENT);
        this.superAppraiserCommentEnabled = enabledFieldTypes.contains(Column.SUPER_APPRAISER_FINAL_COMMENT);
        this.appraiseeAcceptanceEnabled = enabledFieldTypes.contains(Column.APPRAISEE_ACCEPTANCE);
        this.appraiserAcceptanceEnabled = enabledFieldTypes.contains(Column.APPRAISER_ACCEPTANCE);
        this.superAppraiserAcceptanceEnabled = enabledFieldTypes.contains(Column.SUPER_APPRAISER_ACCEPTANCE);
        this.complianceAttitudeEnabled = enabledFieldTypes.contains(Column.COMPLIANCE_ATTITUDE);
        this.careerDevDialogueEnabled = enabledFieldTypes.contains(Column.CAREER_DEV_DIALOGUE);
        // Same parameter name as the yes/no checkbox built in renderFieldRows.
        this.yesNoAnswer = transactionContext.getYnParameter(decodeString(-25296, 12134));
        List<Person> persons = readPersons(transactionContext);
        // Required flags come from isRequired over the posted columns and persons, not from the
        // constructor's enabled-AND rule.
        this.appraiseeCommentRequired = isRequired(enabledFieldTypes, persons, Column.APPRAISEE_FINAL_COMMENT);
        this.appraiserCommentRequired = isRequired(enabledFieldTypes, persons, Column.APPRAISER_FINAL_COMMENT);
        this.superAppraiserCommentRequired = isRequired(enabledFieldTypes, persons, Column.SUPER_APPRAISER_FINAL_COMMENT);
        this.appraiseeAcceptanceRequired = isRequired(enabledFieldTypes, persons, Column.APPRAISEE_ACCEPTANCE);
        this.appraiserAcceptanceRequired = isRequired(enabledFieldTypes, persons, Column.APPRAISER_ACCEPTANCE);
        this.superAppraiserAcceptanceRequired = isRequired(enabledFieldTypes, persons, Column.SUPER_APPRAISER_ACCEPTANCE);
        this.careerDevDialogueRequired = isRequired(enabledFieldTypes, persons, Column.CAREER_DEV_DIALOGUE);
        this.complianceAttitudeRequired = isRequired(enabledFieldTypes, persons, Column.COMPLIANCE_ATTITUDE);
        return this;
    }

    public boolean getYesNoAnswer() {
        return this.yesNoAnswer;
    }

    /**
     * Empty, so this section reports no named fields through this method; its values are written
     * by saveFields instead.
     */
    @Override
    public List<String> getFieldNames() {
        return Collections.emptyList();
    }

    /**
     * These getters return the stored flags as they are. The checks in this class go through
     * getEnabledFieldMap instead, which also demands that the column be in enabledTypes.
     */
    public boolean getAppraiseeCommentRequired() {
        return this.appraiseeCommentRequired;
    }

    public boolean getAppraiserCommentRequired() {
        return this.appraiserCommentRequired;
    }

    public boolean getAppraiseeAcceptanceRequired() {
        return this.appraiseeAcceptanceRequired;
    }

    public boolean getAppraiserAcceptanceRequired() {
        return this.appraiserAcceptanceRequired;
    }

    public boolean getComplianceAttitudeRequired() {
        return this.complianceAttitudeRequired;
    }

    public boolean getCareerDevDialogueRequired() {
        return this.careerDevDialogueRequired;
    }

    public boolean getSuperAppraiserAcceptanceRequired() {
        return this.superAppraiserAcceptanceRequired;
    }

    public boolean getSuperAppraiserCommentRequired() {
        return this.superAppraiserCommentRequired;
    }

    /**
     * Starts from the inherited map and overwrites all eight columns with required AND present in
     * enabledTypes. For example, appraiserAcceptanceRequired true but APPRAISER_ACCEPTANCE absent
     * from enabledTypes stores false. Because every column gets an entry, callers unbox the values
     * without null checks.
     */
    @Override
    protected Map<Column, Boolean> getEnabledFieldMap() {
        Map<Column, Boolean> enabledMap = super.getEnabledFieldMap();
        enabledMap.put(Column.APPRAISEE_FINAL_COMMENT, Boolean.valueOf((this.appraiseeCommentRequired && this.enabledTypes.contains(Column.APPRAISEE_FINAL_COMMENT))));
        enabledMap.put(Column.APPRAISER_FINAL_COMMENT, Boolean.valueOf((this.appraiserCommentRequired && this.enabledTypes.contains(Column.APPRAISER_FINAL_COMMENT))));
        enabledMap.put(Column.SUPER_APPRAISER_FINAL_COMMENT, Boolean.valueOf((this.superAppraiserCommentRequired && this.enabledTypes.contains(Column.SUPER_APPRAISER_FINAL_COMMENT))));
        enabledMap.put(Column.APPRAISEE_ACCEPTANCE, Boolean.valueOf((this.appraiseeAcceptanceRequired && this.enabledTypes.contains(Column.APPRAISEE_ACCEPTANCE))));
        enabledMap.put(Column.APPRAISER_ACCEPTANCE, Boolean.valueOf((this.appraiserAcceptanceRequired && this.enabledTypes.contains(Column.APPRAISER_ACCEPTANCE))));
        enabledMap.put(Column.SUPER_APPRAISER_ACCEPTANCE, Boolean.valueOf((this.superAppraiserAcceptanceRequired && this.enabledTypes.contains(Column.SUPER_APPRAISER_ACCEPTANCE))));
        enabledMap.put(Column.COMPLIANCE_ATTITUDE, Boolean.valueOf((this.complianceAttitudeRequired && this.enabledTypes.contains(Column.COMPLIANCE_ATTITUDE))));
        enabledMap.put(Column.CAREER_DEV_DIALOGUE, Boolean.valueOf((this.careerDevDialogueRequired && this.enabledTypes.contains(Column.CAREER_DEV_DIALOGUE))));
        return enabledMap;
    }

    // Decodes the table entry selected by id on first use and caches it.
    private static String decodeString(int id, int seedPrefix) {
        String encStr;
        // The id is XORed with a fixed constant and cut to 16 bits to give the slot. For example,
        // -25308 is 0xFFFF9D24, which XOR 0xFFFF9D37 gives 0x13, slot 19. An id must land below
        // 22, the table length, or the array access throws.
        int setIndex = (id ^ 0xFFFF9D37) & 0xFFFF;
        // The cache is keyed by slot only, so the seed given on the first call for an id decides
        // the text. Each id must therefore always be paired with the same seed, as the repeated
        // calls in this class are.
        if (decodedStrings[setIndex] == null) {
            char[] charArray = encryptedStrings[setIndex].toCharArray();
            int tableKey;
            // The low byte of the first encoded character picks a key from a 256-way switch; a
            // value of 255 takes the default.
            switch (charArray[0] & 0xFF) {
                case 0:
                    tableKey = 40;
                    break;
                case 1:
                    tableKey = 221;
                    break;
                case 2:
                    tableKey = 215;
                    break;
                case 3:
                    tableKey = 110;
                    break;
                case 4:
                    tableKey = 242;
                    break;
                case 5:
                    tableKey = 32;
                    break;
                case 6:
                    tableKey = 129;
                    break;
                case 7:
                    tableKey = 147;
                    break;
                case 8:
                    tableKey = 46;
                    break;
                case 9:
                    tableKey = 141;
                    break;
                case 10:
                    tableKey = 170;
                    break;
                case 11:
                    tableKey = 163;
                    break;
                case 12:
                    tableKey = 177;
                    break;
                case 13:
                    tableKey = 11;
                    break;
                case 14:
                    tableKey = 87;
                    break;
                case 15:
                    tableKey = 176;
                    break;
                case 16:
                    tableKey = 109;
                    break;
                case 17:
                    tableKey = 243;
                    break;
                case 18:
                    tableKey = 115;
                    break;
                case 19:
                    tableKey = 9;
                    break;
                case 20:
                    tableKey = 60;
                    break;
                case 21:
                    tableKey = 118;
                    break;
                case 22:
                    tableKey = 165;
                    break;
                case 23:
                    tableKey = 24;
                    break;
                case 24:
                    tableKey = 131;
                    break;
                case 25:
                    tableKey = 28;
                    break;
                case 26:
                    tableKey = 105;
                    break;
                case 27:
                    tableKey = 178;
                    break;
                case 28:
                    tableKey = 216;
                    break;
                case 29:
                    tableKey = 209;
                    break;
                case 30:
                    tableKey = 208;
                    break;
                case 31:
                    tableKey = 25;
                    break;
                case 32:
                    tableKey = 244;
                    break;
                case 33:
                    tableKey = 45;
                    break;
                case 34:
                    tableKey = 214;
                    break;
                case 35:
                    tableKey = 250;
                    break;
                case 36:
                    tableKey = 49;
                    break;
                case 37:
                    tableKey = 20;
                    break;
                case 38:
                    tableKey = 133;
                    break;
                case 39:
                    tableKey = 139;
                    break;
                case 40:
                    tableKey = 174;
                    break;
                case 41:
                    tableKey = 204;
                    break;
                case 42:
                    tableKey = 128;
                    break;
                case 43:
                    tableKey = 117;
                    break;
                case 44:
                    tableKey = 63;
                    break;
                case 45:
                    tableKey = 65;
                    break;
                case 46:
                    tableKey = 95;
                    break;
                case 47:
                    tableKey = 194;
                    break;
                case 48:
                    tableKey = 191;
                    break;
                case 49:
                    tableKey = 211;
                    break;
                case 50:
                    tableKey = 51;
                    break;
                case 51:
                    tableKey = 62;
                    break;
                case 52:
                    tableKey = 159;
                    break;
                case 53:
                    tableKey = 134;
                    break;
                case 54:
                    tableKey = 123;
                    break;
                case 55:
                    tableKey = 36;
                    break;
                case 56:
                    tableKey = 42;
                    break;
                case 57:
                    tableKey = 169;
                    break;
                case 58:
                    tableKey = 103;
                    break;
                case 59:
                    tableKey = 6;
                    break;
                case 60:
                    tableKey = 78;
                    break;
                case 61:
                    tableKey = 72;
                    break;
                case 62:
                    tableKey = 222;
                    break;
                case 63:
                    tableKey = 136;
                    break;
                case 64:
                    tableKey = 164;
                    break;
                case 65:
                    tableKey = 223;
                    break;
                case 66:
                    tableKey = 100;
                    break;
                case 67:
                    tableKey = 4;
                    break;
                case 68:
                    tableKey = 237;
                    break;
                case 69:
                    tableKey = 84;
                    break;
                case 70:
                    tableKey = 235;
                    break;
                case 71:
                    tableKey = 101;
                    break;
                case 72:
                    tableKey = 225;
                    break;
                case 73:
                    tableKey = 58;
                    break;
                case 74:
                    tableKey = 5;
                    break;
                case 75:
                    tableKey = 152;
                    break;
                case 76:
                    tableKey = 240;
                    break;
                case 77:
                    tableKey = 119;
                    break;
                case 78:
                    tableKey = 219;
                    break;
                case 79:
                    tableKey = 52;
                    break;
                case 80:
                    tableKey = 239;
                    break;
                case 81:
                    tableKey = 107;
                    break;
                case 82:
                    tableKey = 75;
                    break;
                case 83:
                    tableKey = 132;
                    break;
                case 84:
                    tableKey = 251;
                    break;
                case 85:
                    tableKey = 233;
                    break;
                case 86:
                    tableKey = 212;
                    break;
                case 87:
                    tableKey = 231;
                    break;
                case 88:
                    tableKey = 108;
                    break;
                case 89:
                    tableKey = 120;
                    break;
                case 90:
                    tableKey = 73;
                    break;
                case 91:
                    tableKey = 71;
                    break;
                case 92:
                    tableKey = 18;
                    break;
                case 93:
                    tableKey = 2;
                    break;
                case 94:
                    tableKey = 168;
                    break;
                case 95:
                    tableKey = 66;
                    break;
                case 96:
                    tableKey = 12;
                    break;
                case 97:
                    tableKey = 121;
                    break;
                case 98:
                    tableKey = 207;
                    break;
                case 99:
                    tableKey = 217;
                    break;
                case 100:
                    tableKey = 21;
                    break;
                case 101:
                    tableKey = 116;
                    break;
                case 102:
                    tableKey = 68;
                    break;
                case 103:
                    tableKey = 232;
                    break;
                case 104:
                    tableKey = 93;
                    break;
                case 105:
                    tableKey = 195;
                    break;
                case 106:
                    tableKey = 53;
                    break;
                case 107:
                    tableKey = 8;
                    break;
                case 108:
                    tableKey = 124;
                    break;
                case 109:
                    tableKey = 61;
                    break;
                case 110:
                    tableKey = 39;
                    break;
                case 111:
                    tableKey = 181;
                    break;
                case 112:
                    tableKey = 197;
                    break;
                case 113:
                    tableKey = 156;
                    break;
                case 114:
                    tableKey = 41;
                    break;
                case 115:
                    tableKey = 150;
                    break;
                case 116:
                    tableKey = 1;
                    break;
                case 117:
                    tableKey = 200;
                    break;
                case 118:
                    tableKey = 224;
                    break;
                case 119:
                    tableKey = 253;
                    break;
                case 120:
                    tableKey = 193;
                    break;
                case 121:
                    tableKey = 26;
                    break;
                case 122:
                    tableKey = 33;
                    break;
                case 123:
                    tableKey = 154;
                    break;
                case 124:
                    tableKey = 59;
                    break;
                case 125:
                    tableKey = 151;
                    break;
                case 126:
                    tableKey = 201;
                    break;
                case 127:
                    tableKey = 44;
                    break;
                case 128:
                    tableKey = 228;
                    break;
                case 129:
                    tableKey = 38;
                    break;
                case 130:
                    tableKey = 113;
                    break;
                case 131:
                    tableKey = 29;
                    break;
                case 132:
                    tableKey = 86;
                    break;
                case 133:
                    tableKey = 15;
                    break;
                case 134:
                    tableKey = 175;
                    break;
                case 135:
                    tableKey = 10;
                    break;
                case 136:
                    tableKey = 213;
                    break;
                case 137:
                    tableKey = 186;
                    break;
                case 138:
                    tableKey = 16;
                    break;
                case 139:
                    tableKey = 254;
                    break;
                case 140:
                    tableKey = 220;
                    break;
                case 141:
                    tableKey = 34;
                    break;
                case 142:
                    tableKey = 161;
                    break;
                case 143:
                    tableKey = 54;
                    break;
                case 144:
                    tableKey = 238;
                    break;
                case 145:
                    tableKey = 202;
                    break;
                case 146:
                    tableKey = 167;
                    break;
                case 147:
                    tableKey = 247;
                    break;
                case 148:
                    tableKey = 146;
                    break;
                case 149:
                    tableKey = 149;
                    break;
                case 150:
                    tableKey = 184;
                    break;
                case 151:
                    tableKey = 158;
                    break;
                case 152:
                    tableKey = 249;
                    break;
                case 153:
                    tableKey = 252;
                    break;
                case 154:
                    tableKey = 226;
                    break;
                case 155:
                    tableKey = 171;
                    break;
                case 156:
                    tableKey = 135;
                    break;
                case 157:
                    tableKey = 74;
                    break;
                case 158:
                    tableKey = 166;
                    break;
                case 159:
                    tableKey = 91;
                    break;
                case 160:
                    tableKey = 255;
                    break;
                case 161:
                    tableKey = 30;
                    break;
                case 162:
                    tableKey = 80;
                    break;
                case 163:
                    tableKey = 0;
                    break;
                case 164:
                    tableKey = 155;
                    break;
                case 165:
                    tableKey = 125;
                    break;
                case 166:
                    tableKey = 196;
                    break;
                case 167:
                    tableKey = 190;
                    break;
                case 168:
                    tableKey = 67;
                    break;
                case 169:
                    tableKey = 142;
                    break;
                case 170:
                    tableKey = 210;
                    break;
                case 171:
                    tableKey = 187;
                    break;
                case 172:
                    tableKey = 179;
                    break;
                case 173:
                    tableKey = 227;
                    break;
                case 174:
                    tableKey = 106;
                    break;
                case 175:
                    tableKey = 248;
                    break;
                case 176:
                    tableKey = 90;
                    break;
                case 177:
                    tableKey = 241;
                    break;
                case 178:
                    tableKey = 246;
                    break;
                case 179:
                    tableKey = 17;
                    break;
                case 180:
                    tableKey = 122;
                    break;
                case 181:
                    tableKey = 27;
                    break;
                case 182:
                    tableKey = 79;
                    break;
                case 183:
                    tableKey = 111;
                    break;
                case 184:
                    tableKey = 104;
                    break;
                case 185:
                    tableKey = 206;
                    break;
                case 186:
                    tableKey = 23;
                    break;
                case 187:
                    tableKey = 94;
                    break;
                case 188:
                    tableKey = 89;
                    break;
                case 189:
                    tableKey = 189;
                    break;
                case 190:
                    tableKey = 236;
                    break;
                case 191:
                    tableKey = 245;
                    break;
                case 192:
                    tableKey = 81;
                    break;
                case 193:
                    tableKey = 57;
                    break;
                case 194:
                    tableKey = 77;
                    break;
                case 195:
                    tableKey = 35;
                    break;
                case 196:
                    tableKey = 97;
                    break;
                case 197:
                    tableKey = 114;
                    break;
                case 198:
                    tableKey = 50;
                    break;
                case 199:
                    tableKey = 153;
                    break;
                case 200:
                    tableKey = 127;
                    break;
                case 201:
                    tableKey = 83;
                    break;
                case 202:
                    tableKey = 229;
                    break;
                case 203:
                    tableKey = 92;
                    break;
                case 204:
                    tableKey = 126;
                    break;
                case 205:
                    tableKey = 148;
                    break;
                case 206:
                    tableKey = 160;
                    break;
                case 207:
                    tableKey = 43;
                    break;
                case 208:
                    tableKey = 3;
                    break;
                case 209:
                    tableKey = 102;
                    break;
                case 210:
                    tableKey = 137;
                    break;
                case 211:
                    tableKey = 55;
                    break;
                case 212:
                    tableKey = 37;
                    break;
                case 213:
                    tableKey = 218;
                    break;
                case 214:
                    tableKey = 69;
                    break;
                case 215:
                    tableKey = 140;
                    break;
                case 216:
                    tableKey = 98;
                    break;
                case 217:
                    tableKey = 143;
                    break;
                case 218:
                    tableKey = 199;
                    break;
                case 219:
                    tableKey = 96;
                    break;
                case 220:
                    tableKey = 47;
                    break;
                case 221:
                    tableKey = 112;
                    break;
                case 222:
                    tableKey = 145;
                    break;
                case 223:
                    tableKey = 234;
                    break;
                case 224:
                    tableKey = 205;
                    break;
                case 225:
                    tableKey = 173;
                    break;
                case 226:
                    tableKey = 180;
                    break;
                case 227:
                    tableKey = 182;
                    break;
                case 228:
                    tableKey = 185;
                    break;
                case 229:
                    tableKey = 192;
                    break;
                case 230:
                    tableKey = 31;
                    break;
                case 231:
                    tableKey = 19;
                    break;
                case 232:
                    tableKey = 13;
                    break;
                case 233:
                    tableKey = 56;
                    break;
                case 234:
                    tableKey = 48;
                    break;
                case 235:
                    tableKey = 85;
                    break;
                case 236:
                    tableKey = 203;
                    break;
                case 237:
                    tableKey = 99;
                    break;
                case 238:
                    tableKey = 162;
                    break;
                case 239:
                    tableKey = 188;
                    break;
                case 240:
                    tableKey = 157;
                    break;
                case 241:
                    tableKey = 64;
                    break;
                case 242:
                    tableKey = 138;
                    break;
                case 243:
                    tableKey = 14;
                    break;
                case 244:
                    tableKey = 7;
                    break;
                case 245:
                    tableKey = 76;
                    break;
                case 246:
                    tableKey = 130;
                    break;
                case 247:
                    tableKey = 70;
                    break;
                case 248:
                    tableKey = 198;
                    break;
                case 249:
                    tableKey = 88;
                    break;
                case 250:
                    tableKey = 172;
                    break;
                case 251:
                    tableKey = 144;
                    break;
                case 252:
                    tableKey = 82;
                    break;
                case 253:
                    tableKey = 22;
                    break;
                case 254:
                    tableKey = 183;
                    break;
                default:
                    tableKey = 230;
                    break;
            }
            // Two 8-bit running states come from the seed's low and high bytes minus that key,
            // wrapped into 0..255. For example, a low byte of 10 and a key of 30 give -20, wrapped
            // to 236.
            int stA = (seedPrefix & 0xFF) - tableKey;
            if (stA < 0)
                stA += 256;
            // The seed is masked to 16 bits before the unsigned shift, so a negative seed still
            // gives a high byte in 0..255.
            int stB = ((seedPrefix & 0xFFFF) >>> 8) - tableKey;
            if (stB < 0)
                stB += 256;
            // Even positions use the first state and odd positions the second, so the string is
            // decoded as two interleaved tracks. Each state depends on the characters already
            // decoded on its track, so characters must be processed strictly in order.
            for (int i = 0; i < charArray.length; i++) {
                if (i % 2 == 0) {
                    charArray[i] = (char)(charArray[i] ^ stA);
                    // Shifting left by five and right by three, then masking with 0xFF below,
                    // rotates the byte left by five. It is then XORed with the just-decoded
                    // character, so each output feeds the next step.
                    stA = (stA << 5 | stA >>> 3) ^ charArray[i];
                    stA &= 0xFF;
                } else {
                    charArray[i] = (char)(charArray[i] ^ stB);
                    stB = (stB << 5 | stB >>> 3) ^ charArray[i];
                    stB &= 0xFF;
                }
            }
            encStr = new String(charArray);
            // Interned, so repeated lookups and equal literals share one String instance.
            decodedStrings[setIndex] = encStr.intern();
        }
        return decodedStrings[setIndex];
    }

    // Unpacks the two length-prefixed literals into the encrypted string table.
    static {
        // 22 slots, which must equal the total number of blocks in the two literals and the cache
        // length set at the end.
        String[] values = new String[22];
        int count = 0;
        String buffer = "";
        int bufferLen = "".length();
        // Length of the first block of the first literal; every later block length is read from
        // the character that follows the previous block.
        char blockLen = '.';
        int key = 196;
        // Starts at -1 because the loop increments before reading, and the same increment later
        // skips over each length character.
        int position = -1;
        boolean secondPass = false;
        while (true) {
            position++;
            // String.substring throws if a block length runs past the end of the literal, so the
            // lengths and the literal must agree.
            char[] chars = buffer.substring(position, position + blockLen).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                // Each character is XORed with the literal's key combined with a mask that cycles
                // every seven positions, so index 8 uses the same mask as index 1.
                switch (charIndex % 7) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 159;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 230;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 134;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            // Blocks are stored in order of appearance, so the first literal's blocks fill the low
            // slots and the second literal's follow.
            values[count++] = new String(chars).intern();
            // Advances past the block. If a character remains, it is the next block's length and
            // the loop repeats; for example, a 3-character block at 0..2 puts the next length at 3
            // and that block from 4 onward.
            if ((position += blockLen) < bufferLen) {
                blockLen = buffer.charAt(position);
                continue;
            }
            // After the second literal is used up the loop ends; otherwise the second literal is
            // set up with its own first length and key.
            if (secondPass)
                break;
            secondPass = true;
            buffer = "";
            bufferLen = "".length();
            blockLen = '*';
            key = 147;
            position = -1;
        }
        // decodedStrings starts with every slot null, so each entry is decoded only on its first
        // lookup.
        encryptedStrings = values;
        decodedStrings = new String[22];
    }
}
