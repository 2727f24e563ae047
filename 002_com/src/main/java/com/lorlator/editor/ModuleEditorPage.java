/*
 * Serves the editor page for a learning module: it reads form values from the request, validates
 * them, copies them onto a LearningObject and its ContentRevision, and renders the module's launch
 * and download options as HTML. Catalog items are resolved through findCatalogItem, which tries
 * the session bundle cache, then the page's module cache, then Enrollment.load. processActions
 * applies the one GoalKind that matches the request's action parameter, and applyParameters
 * compares each posted value with the revision, writes it in and reports whether anything
 * differed. Edit checks go through the language service built in the constructor, either
 * module-wide or per section as chosen by isContentPresent. The parameter names and message keys
 * used directly in this class come from decode, which unpacks and caches strings from a table
 * built in the static initializer.
 */
package com.lorlator.editor;

import com.google.common.collect.Lists;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.cache.BundleCache;
import com.lorlator.appl.catalog.HandlerExportMessage;
import com.lorlator.appl.catalog.HandlerPermissionMessage;
import com.lorlator.appl.catalog.key.KeyBuilder;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.language.LearningObjectLanguageService;
import com.lorlator.core.ContextManager;
import com.lorlator.core.export.ExportTypeRegistry;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.dao.appl.course.LessonAttemptDao;
import com.lorlator.dao.binding.ContentRevision;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.binding.LearningObjectField;
import com.lorlator.export.ExportHandler;
import com.lorlator.export.ExportHandlerFactory;
import com.lorlator.export.ExportRecord;
import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;
import com.lorlator.modulecatalog.BaseModulePage;
import com.lorlator.modulecatalog.ViewMode;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.AuthorizationRecord;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.FormFields;
import com.lorlator.util.Messages;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.course.DownloadOptionRenderer;
import com.lorlator.view.editor.EditorAction;
import com.lorlator.view.editor.EditorView;
import com.lorlator.view.module.ModuleEditorView;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

/**
 * Binds the generic module page to LearningObject entities and the LearningObjectLanguageService,
 * so the inherited page flow calls back into createEntity, findEntity, buildFieldList, createView
 * and processActions declared here.
 */
public class ModuleEditorPage extends BaseModulePage<LearningObject, LearningObjectLanguageService> {

    /**
     * Request parameter names, each assigned exactly once in the static initializer. Some match
     * calls used below: parameterNameSubtitle, parameterNameIntroduction, parameterNameSection and
     * parameterNameEnabled are decoded with the same index and salt as getSubtitleParameter,
     * getIntroParameter, getTypeParameter and isEnabled.
     */
    public static final String parameterNameSection;
    public static final String parameterNameType;
    public static final String parameterNameHeading;
    public static final String parameterNameDescription;
    public static final String parameterNameVisible;
    public static final String parameterNameEnd;
    public static final String parameterNameOrder;
    public static final String parameterNameSubtitle;
    public static final String parameterNameIntroduction;
    public static final String parameterNameLimit;
    public static final String parameterNameLabel;
    public static final String parameterNameEnabled;
    public static final String parameterNameTitle;

    /**
     * Created once per page in the constructor and returned by getLanguageService. All isEditable
     * and listBundles checks on this page use this one instance, so it shares the page's
     * connection and session.
     */
    private final LearningObjectLanguageService languageService;

    /**
     * Raw strings unpacked by the static initializer, one per slot; decode maps an index argument
     * to a slot in this array.
     */
    private static final String[] ENCODED;
    /**
     * Lazy cache of decoded strings, the same size as ENCODED and indexed by the same slot; a null
     * entry means that slot has not been decoded yet.
     */
    private static final String[] DECODED;

    static {
        // Unpacks the encoded string table used by decode(int, int)
        String[] strings = new String[65];
        // Next free slot in strings; each unpacked chunk fills one slot, so the packed data must
        // hold no more than 65 chunks.
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // The first chunk of each pass has a fixed length of 16; every later length is read from
        // the character that directly follows the previous chunk.
        int chunkLength = 16;
        int index = -1;
        // Per-pass key: 25 for the first pass and 187 for the second. It is combined with a
        // position-based mask, so equal characters in different positions unpack differently.
        int key = 25;
        boolean lastBlob = false;
        while (true) {
            index++;
            // index starts at -1 and is incremented before use, so the first chunk starts at 0;
            // after each chunk index points at the length character, and the increment here steps
            // past it to the next chunk's first character.
            char[] chars = blob.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk, so position 7
                // reuses the mask of position 0. Each character is XORed with key ^ mask, which
                // reverses itself when applied again.
                switch (position % 7) {
                    case 0:
                        mask = 158;
                        break;
                    case 1:
                        mask = 234;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 151;
                        break;
                    case 4:
                        mask = 148;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            // Interning lets equal unpacked strings share one instance.
            strings[count++] = new String(chars).intern();
            index += chunkLength;
            // When characters remain in the current packed string, the character at index becomes
            // the next chunk length and the loop continues. Otherwise the first pass switches to
            // the second packed string and key, and the second pass ends the loop.
            if (index < blobLength) {
                chunkLength = blob.charAt(index);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = 16;
            index = -1;
            key = 187;
            lastBlob = true;
        }
        // ENCODED and DECODED must be assigned before the decode calls below, because decode reads
        // both arrays; moving any constant assignment above these lines would fail with a
        // NullPointerException.
        ENCODED = strings;
        DECODED = new String[65];
        parameterNameEnabled = decode(22889, 14809);
        parameterNameDescription = decode(22853, -30771);
        parameterNameLabel = decode(22911, 6477);
        parameterNameTitle = decode(22900, 18506);
        parameterNameType = decode(22854, -31088);
        parameterNameSubtitle = decode(22797, -2618);
        parameterNameHeading = decode(22851, 10913);
        parameterNameEnd = decode(22902, 10275);
        parameterNameIntroduction = decode(22895, 20277);
        parameterNameLimit = decode(22868, 15348);
        parameterNameOrder = decode(22879, -633);
        parameterNameVisible = decode(22901, 18992);
        parameterNameSection = decode(22867, -359);
    }

    /**
     * Creates a new ModuleEditor page.
     *
     * @param context the context to set for this page
     */
    public ModuleEditorPage(TransactionContext context) {
        // super must run first so that getSettings and the inherited request state exist when the
        // language service is built from the context's connection, id manager, access context,
        // user session and search settings.
        super(context);
        languageService = new LearningObjectLanguageService(context.getConnection(), context.getIDManager(), context.getContextManager()
            .getAccessContext(), context.getUserSession(), context.getContextManager().getSearchSettings(), getSettings());
    }

    @Override
    public LearningObjectLanguageService getLanguageService() {
        return languageService;
    }

    @Override
    public Permissions.AccessRight getModuleType() {
        return Permissions.AccessRight.MODULE_EDITOR;
    }

    @Override
    public LearningObject createEntity() throws MessageException {
        // The id parameter selects exactly one of two lookup forms: a numeric value fills myId and
        // leaves key null, and anything else fills key and leaves myId null. Example: "42" gives
        // myId 42; "intro" gives key "intro"; a value too large for an int fails to parse and
        // becomes a key.
        Integer myId = null;
        String key = null;

        if (isNotNumeric(getIdParam())) {
            key = getIdParam();
        } else {
            myId = Integer.parseInt(getIdParam());
        }

        // The new object takes the module id, the chosen key or numeric id and the current version
        // marker, and its title comes from the name parameter through getName.
        LearningObject mod = new LearningObject(null, getModuleId(), key, false, myId, getVersionMarker());
        mod.setTitle(getName());
        Enrollment course = findCatalogItem(getModuleId());
        // Only for a ROOT catalog item is the new object added to every one of the item's course
        // items; for other types it is returned without being attached anywhere.
        if (course.getType() == Module.ROOT) {
            for (CourseItem view : course.getItems().values()) {
                view.addLearningObjects(Collections.singletonList(mod));
            }
        }

        return mod;
    }

    @Override
    public LearningObject findEntity() {
        // Looks up the existing object by the root id within the catalog item for the current
        // module id, so both the module id and root id parameters must be set.
        return findCatalogItem(getModuleId()).getLearningObject(getRootId());
    }

    @Override
    public Attribute2[] buildFieldList(LearningObject module) {
        /*
         * Copy content values into a format that can be evaluated on page displays.
         */
        return new Attribute2[] { idAttribute,
            new Attribute2(decode(22876, 5835), JsonValue.string(module.getTitle())),
            new Attribute2(decode(22873, -6059), JsonValue.string(module.getDescription())),
            new Attribute2(decode(22903, -19440), JsonValue.string(module.getDurationNotes())),
            new Attribute2(decode(22852, -7532), JsonValue.string(module.getSupportContact())),
            new Attribute2(decode(22891, -24363), toParameterList(module.getAudiences())),
            new Attribute2(decode(22896, -15986), toParameterList(module.getObjectives())),
            new Attribute2(decode(22858, 22356), toParameters(module.getSessionTitles())),
            new Attribute2(decode(22884, 5158), toParameters(module.getSessionDescriptions())),
            new Attribute2(decode(22893, -19276), JsonValue.valueOf(module.isEnabled())) };

    }

    @Override
    public EditorView<LearningObject, LearningObjectLanguageService, ModuleEditorPage>
        createView(LearningObject module) {
        // The catalog item is resolved again here rather than passed in, and canEdit decides
        // whether the view is editable.
        Enrollment catItem = findCatalogItem(getModuleId());

        return new ModuleEditorView(module, catItem, getCurrentAction(), canEdit(module), this);
    }

    @Override
    public boolean processActions(LearningObject module) throws MessageException {
        // Runs at most one action: the first GoalKind equal to the current action. When no action
        // parameter resolves, nothing runs, run stays false, and only the signature below is
        // updated.
        GoalKind[] actions = GoalKind.values();
        boolean run = false;
        for (GoalKind action : actions) {
            if (getCurrentAction() != null && getCurrentAction().equals(action)) {
                // prepare runs before apply only when the enabled flag is not posted as set; when
                // it is set, apply runs without preparation.
                if (!isEnabled()) {
                    action.prepare(this);
                }
                if (action.apply(this, module)) {
                    run = true;
                }
                // Stops after the first match even when apply returns false, so later GoalKind
                // values are never tried.
                break;
            }
        }

        // The version marker is stamped on the module whether or not an action ran, so a save
        // after processActions always carries the current marker.
        module.setSignature(getVersionMarker());
        return run;
    }

    @Override
    public void setDescription(String value) {
        // Stores the description in the bundle store under the module id rather than on an entity,
        // so later reads through the bundle cache see it.
        getBundleCache().getBundleStore().putDescription(getModuleId(), value);
    }

    @Override
    public void invokeCurrentAction() throws MessageException {
        // getCurrentAction is dereferenced without a null check, so this must only be called once
        // the action parameter has resolved to a GoalKind; otherwise a NullPointerException is
        // thrown.
        getCurrentAction().execute(this);
    }

    /**
     * @throws LocalizedException
     */
    @Override
    public void invokeAction() throws MessageException {
        // Runs only the prepare step of the current action, without execute or apply; it has the
        // same precondition of a resolved action as invokeCurrentAction.
        getCurrentAction().prepare(this);
    }

    /**
     * Builds and returns a string base name if there is no overall module content, returns null if overall contect is present
     *
     * @return Returns the string
     */
    public String getBaseName() {
        // Module-level editing has no section, so null is returned and callers such as canEdit and
        // the section checks pass null on to the language service and key builder.
        if (isContentPresent()) {
            return null;
        }

        String typeParam = getTypeParameter();
        // Keeps the text before the first delimiter match. Example: with no match the whole
        // parameter is returned, and when the section parameter is absent getTypeParameter
        // supplies the module id instead.
        return typeParam.split(decode(22865, 11655))[0];
    }

    /**
     * @throws LocalizedException
     */
    public void validateTitle() throws MessageException {
        // Three checks run in order, and the first failure throws: a missing title when the
        // catalog item requires one, a title longer than the configured maximum from getMaxLength,
        // then, whether required or not, any title longer than the TITLE field's database length.
        Enrollment catItem = findCatalogItem(getModuleId());
        String sectionName = getBaseName();

        if (catItem.isTitleRequired()) {
            if (Validate.isNull(getTitleParameter(sectionName))) {
                throw new MessageException(decode(22859, 5108));
            } else if (getTitleParameter(sectionName).length() > getMaxLength()) {
                // The message pattern comes from the page's resource bundle and has the configured
                // maximum length inserted as its argument.
                throw new MessageException(MessageFormat.format(getResources().getBundle().getString(decode(22885, 31387)),
                    getMaxLength()));
            }
        }

        Integer max = LearningObjectField.TITLE.getMaxLength();

        // getTitleParameter re-reads the request each time, so the same section name must be
        // passed to both calls; the field length applies even when the catalog item does not
        // require a title.
        if (!Validate.isNull(getTitleParameter(sectionName)) && getTitleParameter(sectionName).length() > max) {
            throw new MessageException(decode(22849, -19793));
        }

    }

    /**
     * Checks catalog access to the module as a whole.
     *
     * @throws LocalizedException
     */
    public void checkModuleCatalogAccess() throws MessageException {
        // Passing null as the section asks the key builder about the module as a whole; the
        // section variant below passes getBaseName instead.
        if (!KeyBuilder.isValid(getSettings(), getModuleId(), null)) {
            throw new MessageException(decode(22869, -29109));
        }
    }

    /**
     * Checks catalog access to the current section of the module.
     *
     * @throws LocalizedException
     */
    public void checkSectionCatalogAccess() throws MessageException {
        if (!KeyBuilder.isValid(getSettings(), getModuleId(), getBaseName())) {
            throw new MessageException(decode(22908, -13490));
        }
    }

    /**
     * Checks that the current module may be edited as a whole.
     *
     * @throws LocalizedException
     */
    public void checkModuleEditPermission() throws MessageException {
        // Loads the entity through findEntity on each call and asks the language service with no
        // section, so the check covers the whole module.
        if (!getLanguageService().isEditable(findEntity(), null)) {
            throw new MessageException(decode(22886, 29393));
        }
    }

    /**
     * Checks that the current section of the module may be edited.
     *
     * @throws LocalizedException
     */
    public void checkSectionEditPermission() throws MessageException {
        // Same check as checkModuleEditPermission but scoped to the section from getBaseName,
        // which is null in module-level mode.
        if (!getLanguageService().isEditable(findEntity(), getBaseName())) {
            throw new MessageException(decode(22909, -20960));
        }
    }

    /**
     * @throws LocalizedException
     */
    public void validateFields() throws MessageException {
        // Base fields are validated first; then the subtitle is checked against the CODE length,
        // the introduction against the DISPLAY_NAME length, and each option against the
        // PREREQUISITE_ID length. The first field that is too long throws, so later fields are not
        // checked.
        validateBaseFields();

        Integer max = LearningObjectField.CODE.getMaxLength();

        if (!Validate.isNull(getSubtitleParameter())
            && getSubtitleParameter().length() > max) {
            throw new MessageException(decode(22857, 25333));
        }

        max = LearningObjectField.DISPLAY_NAME.getMaxLength();

        if (!Validate.isNull(getIntroParameter()) && getIntroParameter().length() > max) {
            // Uses the same message key as the last title check in validateTitle.
            throw new MessageException(decode(22849, -19793));
        }

        max = LearningObjectField.PREREQUISITE_ID.getMaxLength();
        // Null and empty entries are accepted as far as Validate.isNull allows; only non-null
        // values are measured against the limit.
        for (String v : getOptionValues()) {
            if (!Validate.isNull(v) && v.length() > max) {
                throw new MessageException(decode(22848, -723));
            }
        }
    }

    /**
     *
     * @throws LocalizedException
     */
    public void validateSessionValues() throws MessageException {
        // Each secondary value must fit the OBJECTIVE_ID field length; the first one that is too
        // long throws, and null values are skipped.
        Integer max = LearningObjectField.OBJECTIVE_ID.getMaxLength();
        for (String v : getSecondaryValues()) {
            if (!Validate.isNull(v) && v.length() > max) {
                throw new MessageException(decode(22860, 15927));
            }
        }
    }

    /**
     * @return Returns the DisplayMode
     */
    public ViewMode getDisplayMode() {
        String mode = request.getStringParameter(decode(22881, 8285));
        // A missing or blank mode falls back to VIEW. Any other value must match a ViewMode
        // constant name exactly, or Enum.valueOf throws IllegalArgumentException.
        if (Validate.isBlank(mode)) {
            mode = ViewMode.VIEW.name();
        }

        return ViewMode.valueOf(mode);
    }

    /**
     * Returns the Title Parameter.
     *
     * @param sectionName String of Base name
     * @return Returns the string representtation of the Parameter
     */
    public String getTitleParameter(String sectionName) {
        // The parameter name is a fixed prefix followed by the section name, so each section posts
        // its own title field. When sectionName is null, Java string concatenation appends the
        // text null to the prefix.
        return request.getStringParameter(decode(22872, -24644) + sectionName);
    }

    /**
     * Returns the Description Parameter.
     *
     * @param sectionName String of name of section or empty string for overall content
     * @return Returns the string representation of the parameter
     */
    public String getDescriptionParameter(String sectionName) {
        // Built the same way as getTitleParameter: a fixed prefix followed by the section name.
        return request.getStringParameter(decode(22882, 6221) + sectionName);
    }

    /**
     * Returns the name of the module.
     *
     * @return Returns the string representtation of the Parameter
     */
    @Override
    public String getName() {
        // Feeds createEntity, which uses this value as the new object's title.
        return request.getStringParameter(decode(22888, 18314));
    }

    /**
     * Returns the Label Parameter.
     *
     * @return Returns the string representtation of the Parameter
     */
    public String getLabelParameter() {
        return request.getStringParameter(decode(22871, -1371));
    }

    /**
     * Returns the Subtitle Parameter.
     *
     * @return Returns the string representtation of the Parameter
     */
    public String getSubtitleParameter() {
        // Reads the same parameter name held in parameterNameSubtitle; validateFields limits its
        // length to the CODE field.
        return request.getStringParameter(decode(22797, -2618));
    }

    /**
     * Returns the Introduction Parameter.
     *
     * @return Returns the string representtation of the Parameter
     */
    public String getIntroParameter() {
        // Reads the same parameter name held in parameterNameIntroduction; validateFields limits
        // its length to the DISPLAY_NAME field.
        return request.getStringParameter(decode(22895, 20277));
    }

    /**
     * Returns the options for multiple choice lists. These typically map to the answer for a question.
     *
     * @return Returns a list of values
     */
    public List<String> getOptionValues() {
        // Wraps the multi-valued parameter in a new mutable list, so callers may change the result
        // without touching the request's values.
        return Lists.newArrayList(request.getUtf8ParameterValues(decode(22907, -8197)));
    }

    /**
     * Returns the secondary values for multiple choice lists and similar rows that need 2 values for each entry.
     *
     * @return Returns a list of values
     */
    public List<String> getSecondaryValues() {
        // Read in the same way as getOptionValues, but from the parameter checked by
        // validateSessionValues.
        return Lists.newArrayList(request.getUtf8ParameterValues(decode(22897, -5171)));
    }

    /**
     * Gets list of values (from secondary or options keys) and gets rid of blanks if present.
     *
     * @param list sublist to be filtered
     * @return Returns a filtered list of values
     */
    public List<String> filterValues(List<String> list) {
        // The filter is a ValueTransformer bound to this page, so it can use page state while it
        // decides which entries to keep.
        return CollectionUtil.filter(list, new ValueTransformer(this));
    }

    @Override
    public int getMaxLength() {
        // The limit comes from the page's title settings, not from a field definition;
        // validateTitle also uses it in its error message.
        return getPageContext().getConfiguration().getTitleSettings().getMaxLength();
    }

    @Override
    public AuthorizationRecord getPermissionSet() {
        // Builds the permission set from the current request each time it is called.
        return AuthorizationRecord.fromRequest(request);
    }

    /**
     * Returns the ID of the module being edited.
     *
     * @return Returns the string representtation of the Parameter
     */
    public String getModuleId() {
        // Most lookups on this page use this value: catalog item resolution, entity creation, key
        // checks and the bundle store.
        return request.getStringParameter(decode(22887, 443));
    }

    /**
     * Attempts to find a corresponding CatalogItem first in the registry, then in the application.
     *
     * @param customId the ID that represents the CatalogItem.
     * @return Returns a CatalogItem
     */
    public Enrollment findCatalogItem(String customId) {
        // Looks first in the session's bundle store, scoped by contextId, and only on a miss falls
        // back to loadCatalogItem, which tries the page's module cache and then Enrollment.load.
        Enrollment item = null;
        if (sessionCache != null) {
            item = sessionCache.getBundleStore().find(contextId, customId);
        }

        if (item == null) {
            item = loadCatalogItem(customId);
        }

        return item;
    }

    /**
     * Retrieves the CatalogItem from the application.
     *
     * @param customId the ID that represents the CatalogItem.
     * @return Returns a CatalogItem
     */
    public Enrollment loadCatalogItem(String customId) {
        Enrollment item = null;

        // The page-level module cache may be absent, in which case loading goes straight to
        // Enrollment.load.
        BundleCache appContext = getPageContext().getModuleCache();
        if (item == null && appContext != null) {
            item = appContext.getBundle(contextId, customId);
        }

        if (item == null) {
            item = Enrollment.load(contextId, customId);
        }

        return item;
    }

    /**
     * @return Returns a new CourseHelper
     */
    public CourseAttemptDao createCourseHelper() {
        // Returns a new DAO on every call, bound to the current session context.
        return new CourseAttemptDao(getSessionContext());
    }

    /**
     * Makes sure parameters that do not allow negative numbers are handled properly.
     *
     * @throws LocalizedException
     */
    public void validatePositiveParameters() throws MessageException {
        // These are the same two parameters that applyParameters reads as window width and height,
        // so this is meant to run before applying them.
        validatePositiveInteger(decode(22890, 17614));
        validatePositiveInteger(decode(22870, -15024));
    }

    /**
     * Makes sure the parameters passed are positive integers.
     *
     * @param parameterName the parameter to be evaluated
     * @throws LocalizedException
     */
    private void validatePositiveInteger(String parameterName) throws MessageException {
        String stringParam = request.getStringParameter(parameterName);

        // A blank or missing value is allowed and skipped, which leaves applyParameters to fall
        // back to the revision's current value.
        if (!StringUtils.isNotBlank(stringParam)) {
            return;
        } else if (!NumberUtils.isNumber(stringParam)) {
            throw new MessageException(decode(22910, 15510));
        } else if (Integer.parseInt(stringParam) <= 0) {
            throw new MessageException(decode(22862, 17404));
        }
    }

    /**
     * Calculates the changes made to a feature, and updates the source properties with the changes if applicable.
     *
     * @param source the course object contents
     * @param commitChanges whether changes should be reflected in the source data
     * @return True if the parameters have changed
     * @throws LocalizedException
     */
    public boolean applyParameters(ContentRevision source, boolean commitChanges) throws MessageException {
        // Only composite catalog items carry export settings; for any other item nothing is read
        // and false is returned.
        Enrollment courseToBeCopied = findCatalogItem(getModuleId());
        if (!(courseToBeCopied instanceof CompositeEnrollment)) {
            return false;
        }

        boolean changed = false;
        CompositeEnrollment courseToCopy = (CompositeEnrollment) courseToBeCopied;

        // The type, width and height fall back to the revision's current values, so a field
        // missing from the form counts as unchanged. The yes/no flags have no such default.
        boolean hidden = request.getYnParameter(decode(22883, 7882));
        boolean selectable = request.getYnParameter(decode(22894, 16317));
        String type = request.getStringParameter(decode(22899, -27594), source.getExportRecord().title);
        int end = request.getIntParameter(decode(22890, 17614), source.getWindowWidth());
        int start = request.getIntParameter(decode(22870, -15024), source.getWindowHeight());
        boolean enabled = request.getYnParameter(decode(22856, 24999));

        // Each field is compared and then written; changed collects every difference through |=.
        // These writes happen whatever commitChanges is, which only gates the handler switch and
        // the course-level download flag.
        changed |= (source.getHasWindow().booleanValue() != hidden);
        source.setHasWindow(Boolean.valueOf(hidden));

        changed |= (source.getAutoOpen().booleanValue() != selectable);
        source.setAutoOpen(Boolean.valueOf(selectable));

        // ExportRecord is replaced with a copy that changes only the title, since the title is set
        // through the constructor here and not mutated in place.
        if (!StringUtils.equals(type, source.getExportRecord().title)) {
            ExportRecord featureInfo = source.getExportRecord();
            ExportRecord replacementInfo = new ExportRecord(type, featureInfo.author, featureInfo.published, featureInfo.hidden, featureInfo.format, featureInfo.locked, featureInfo.path, featureInfo.owner, featureInfo.pageCount, featureInfo.version);
            source.setExportRecord(replacementInfo);
            changed = true;
        }

        changed |= (source.getWindowWidth() != end);
        source.setWindowWidth(end);

        changed |= (source.getWindowHeight() != start);
        source.setWindowHeight(start);

        // The current handler number comes from the posted form and defaults to the record's
        // version; the requested number defaults to the current one, so without both parameters no
        // change is seen. renderModuleHtml writes the hidden field read here.
        int currentFeature = request.getIntParameter(decode(22874, 20377), source.getExportRecord().version.intValue());
        ExportTypeRegistry nav = CompositeEnrollment.getExportTypes(courseToCopy.getType());
        int requestedFeature = request.getIntParameter(decode(22864, 14477), currentFeature);
        // The factory for the current handler decides, through isStandard and isOptional, whether
        // switching to another handler is allowed.
        final ExportHandlerFactory newLauncher = nav.getFactory(currentFeature);

        changed |= (currentFeature != requestedFeature);

        ExportHandler newFeature;
        boolean hasScore;

        ContextManager context = request.getContextManager();
        // A handler switch happens only when committing, the current launcher is standard or
        // optional, a different handler was requested, and the course type is not Module.LAST. Any
        // other case keeps the current handler and compares its settings.
        if (commitChanges && (newLauncher.isStandard() || newLauncher.isOptional())
            && requestedFeature != currentFeature && courseToCopy.getType() != Module.LAST) {
            final ExportHandlerFactory current = nav.getFactory(requestedFeature);

            // Feature 14 may be chosen even when its launcher is not selectable
            if (!current.isStandard() && requestedFeature != 14) {
                // Thrown as an unchecked IllegalArgumentException rather than a MessageException,
                // so callers that only handle MessageException do not catch it.
                throw new IllegalArgumentException(decode(22850, 8909));
            }

            // The handler is looked up for the current user and must pass a permission check
            // against the request's connection and permitted object pool before the record version
            // is changed; on failure the record keeps its old version.
            newFeature = current.lookupHandler(context.getCurrentUser().getId());
            if (newFeature.hasPermission(request.getConnection(), request.getPermittedObjectPool())) {
                source.getExportRecord().version = Integer.valueOf(requestedFeature);
            } else {
                throw new MessageException(new HandlerExportMessage().format(getCourseIdParam()));
            }

            // In the switch branch the download option follows the newly requested factory; in the
            // other branch it follows the current one.
            hasScore = current.supportsDownload();
        } else {
            // A revision loaded without a handler gets one built from its recorded version first,
            // so that differs has an old handler to compare against.
            if (source.getExportHandler() == null) {
                source.setExportHandler(CompositeEnrollment.getExportFactory(source.getExportRecord().version.intValue(), courseToBeCopied.getType())
                    .createHandler(getSessionContext(), getModuleId(), source.getExportRecord()));
            }

            // The record version is set to the posted current number, so a version that changed
            // only in the form is still written.
            source.getExportRecord().version = Integer.valueOf(currentFeature);
            newFeature = newLauncher.createHandlerFor(request, courseToCopy.getId());
            ExportHandler oldFeature = source.getExportHandler();
            // Settings changes inside the same handler are found by rendering both handlers and
            // comparing the output text, not by comparing fields.
            changed |= differs(courseToCopy, oldFeature, newFeature);

            hasScore = newLauncher.supportsDownload();
        }

        // The download flag is compared and stored on the revision whenever the chosen factory
        // supports download; the course itself is updated only when committing.
        if (hasScore) {
            changed |= source.getDownload(getSessionContext()).booleanValue() != enabled;
            source.setDownload(enabled);
            if (commitChanges) {
                courseToCopy.setDownloadable(enabled);
            }
        }

        // Final gate: the chosen handler must allow export for this request and course, or a
        // MessageException is thrown. The revision fields written above stay changed in that case.
        if (newFeature.canExport(request, courseToCopy)) {
            source.setExportHandler(newFeature);
        } else {
            throw new MessageException(new HandlerPermissionMessage().format(getCourseIdParam()));
        }

        return changed;
    }

    private boolean differs(CompositeEnrollment course, ExportHandler firstHandler, ExportHandler otherHandler) {
        StringBuilder firstParameters = new StringBuilder();
        // Both handlers render with the same title string into separate buffers, so only
        // differences in their own output count. Example: identical settings give equal text and
        // false; any differing value gives true.
        firstHandler.appendContentWithTitle(request, course, firstParameters, decode(22905, -10404));
        StringBuilder otherParameters = new StringBuilder();
        otherHandler.appendContentWithTitle(request, course, otherParameters, decode(22905, -10404));
        return !StringUtils.equals(firstParameters.toString(), otherParameters.toString());
    }

    /**
     * @param courseId
     * @return Returns a lesson helper
     */
    public LessonAttemptDao createLessonHelper(String courseId) {
        return new LessonAttemptDao(getSessionContext());
    }

    /**
     * @return Returns the section parameter
     */
    public String getTypeParameter() {
        // Falls back to the module id when the section parameter is absent, so getBaseName then
        // works on the module id.
        return request.getStringParameter(decode(22867, -359), getModuleId());
    }

    /**
     * Determines whether module-level content is edited instead of a section.
     *
     * @return True if module-level content is created.
     */
    public boolean isContentPresent() {
        // Uses the same parameter and module-id default as getTypeParameter.
        return !request.getStringParameter(decode(22867, -359), getModuleId()).contains(""); //$NON-NLS-1$
    }

    /**
     * Builds and returns the view items available for the Navitem.
     *
     * @param type the type of launcher assigned used to determine the required parameters
     * @return Returns a list of view Items
     */
    public List<EditorAction> getViewItems(Module type) {
        // The available actions depend on the module type, the module-level or section mode, the
        // loaded entity and the current section name.
        return EditorAction.listFor(type, isContentPresent(), findEntity(), getLanguageService(), getBaseName());
    }

    /**
     * @return Returns the Current Action based off of the intended action
     */
    public GoalKind getCurrentAction() {
        // Resolves the action from its request parameter, using the content mode and this page,
        // and is called again on each use rather than cached; processActions and the invoke
        // methods all go through it.
        return GoalKind.fromParameter(request.getStringParameter(decode(22906, 2031)), isContentPresent(), this);
    }

    /**
     * Renders the html for the module information.
     *
     * @param module the content to be potentially edited
     * @param pageContext view information for the current request
     * @param item the course information for the edits
     * @return Returns the rendered HTML
     */
    public String renderModuleHtml(LearningObject module, ViewContext pageContext, Enrollment item) {

        StringBuilder buf = new StringBuilder();
        // Writes the current handler version into the hidden field that applyParameters reads as
        // the current handler, so the next post compares against the version rendered here.
        buf.append(FormFields.hiddenInput(decode(22874, 20377), module.getPrerequisites().getExportRecord().version.intValue()));
        buf.append(decode(22877, -23642));

        // The cast requires a composite catalog item; any other Enrollment fails here with a
        // ClassCastException.
        CompositeEnrollment catItem = (CompositeEnrollment) item;
        ExportHandlerFactory rt = CompositeEnrollment.getExportFactory(module.getPrerequisites().getExportRecord().version.intValue(), catItem.getType());

        ContextManager context = pageContext.getContextManager();

        // A revision loaded without a handler gets one built from its recorded version before
        // anything renders it below.
        if (module.getPrerequisites().getExportHandler() == null) {
            module.getPrerequisites().setExportHandler(createFeature(getSessionContext(), module.getPrerequisites().getExportRecord(), getModuleId(), item.getType()));
        }

        // Launch options and the type heading appear for standard factories, and for optional ones
        // only when the system configuration has a content server.
        if (rt.isStandard() || (rt.isOptional() && context.getSystemConfig().getContentServer().isPresent())) {
            String type = request.getStringParameter(decode(22892, 7216));
            CompositeEnrollment.getExportTypes(item.getType())
                .appendLaunchOptions(buf, pageContext.getLocale(), context, module.getPrerequisites(),
                    request.assignment().orNull(), catItem.getType(), type);

            buf.append(createHeadingRow(formatHeading(item, pageContext.getLocale())));
            buf.append(decode(22863, -10588));
        }

        // The handler's own content is always appended, whether or not the launch options above
        // were shown.
        module.getPrerequisites().getExportHandler().appendContentWithTitle(request, catItem, buf, decode(22905, -10404));

        // The download section appears only when the factory supports download; the checkbox state
        // comes from the revision's stored flag for this context.
        if (rt.supportsDownload()) {
            Boolean isVisible = module.getPrerequisites().getDownload(contextId);

            final DownloadOptionRenderer cActivity = new DownloadOptionRenderer(catItem,
                request.getContextManager().getTextFormatter(), pageContext.getBundle(), request.getContextManager().getSystemSettings());

            buf.append(createHeadingRow(pageContext.getResourceString(decode(22898, -17633))));

            Element block = cActivity.render(isVisible.booleanValue());

            // The rendered block spans both table columns, matching the heading rows built by
            // createHeadingRow.
            buf.append(new TR(new TD(block).setColSpan(2)));
        }
        buf.append(decode(22875, 13910));
        return buf.toString();
    }

    /**
     * Returns the cached language bundle of the course, or the course's own bundle if none is cached.
     *
     * @param course the Course info
     * @param name the key of the language bundle
     * @return Returns the language bundle
     */
    public LearningObject getModuleFromCache(Enrollment course, String name) {
        // Looks in the bundle store under the course id and name first, then falls back to the
        // course's own learning object by that name.
        LearningObject currentModule = getBundleCache().getBundleStore().getLanguageBundles(course.getId()).get(name);
        if (currentModule == null) {
            currentModule = course.getLearningObject(name);
        }
        return currentModule;
    }

    private String formatHeading(Enrollment module, Locale locale) {
        ResourceBundle bundle = Messages.getBundle(locale);
        // The cast requires a composite item; the type's name fills the first argument of the
        // localized pattern through MessageFormat.
        String typeName = ((CompositeEnrollment) module).getType().getName();
        String formatPattern = bundle.getString(decode(22904, 28215));
        return MessageFormat.format(formatPattern, typeName);
    }

    /**
     * @param message the message
     * @return Returns a new formatted HTML Table row
     */
    private TR createHeadingRow(String message) {
        // Spans both columns so the heading lines up with the two-column rows from the launch
        // options and the download block.
        return new TR(new TD(message).setColSpan(2).setClass(decode(22880, 15514)));
    }

    /**
     * Converts a map of parameters to a JSON structure.
     *
     * @param parameters the map of Key-Value-Pairs.
     * @return Returns a new JSON object with key-value pairs represented as entries.
     */
    public JsonValue toParameters(Map<String, String> parameters) {
        // Entries come out in the map's iteration order, and each value is stored as a JSON
        // string.
        List<Attribute2> entries = Lists.newArrayList();

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            entries.add(new Attribute2(entry.getKey(), JsonValue.string(entry.getValue())));
        }

        return JsonValue.objectFrom(entries);
    }

    /**
     * Converts a list of parameters to a JSON structure.
     *
     * @param parameters the list of Values.
     * @return Returns a new JSON object with values represented as entries.
     */
    private JsonValue toParameterList(List<String> parameters) {
        // Guava's Lists.transform returns a lazy view, so each value is converted by
        // ValueTransformerFactory only when the array builder reads it.
        return JsonValue.arrayFrom(Lists.transform(parameters, new ValueTransformerFactory(this)));
    }

    private boolean isNotNumeric(String requestedSearch) {
        // Integer.parseInt throws NumberFormatException for null, empty, non-digit or out-of-range
        // text, and all of these count as not numeric. Example: "12" and "-4" are numeric, while
        // "4.0" and "3000000000" are not.
        try {
            Integer.parseInt(requestedSearch);
        } catch (NumberFormatException e) {
            return true;
        }

        return false;
    }

    /**
     * @return True if the module is enabled
     */
    public boolean isEnabled() {
        // Reads the same parameter name held in parameterNameEnabled; processActions uses it to
        // decide whether an action's prepare step runs.
        return request.getYnParameter(decode(22889, 14809));
    }

    /**
     * @param connection
     * @param properties
     * @param id
     * @param type
     * @return THe FeatureResult for the properites and navitem
     */
    public ExportHandler createFeature(Connection connection, ExportRecord properties, String id, Module type) {
        // The factory is chosen by the record's version number and the module type; the new
        // handler gets the connection, the module id and the record.
        return CompositeEnrollment.getExportFactory(properties.version.intValue(), type).createHandler(connection, id, properties);
    }

    @Override
    public void setLanguageBundle(LearningObject module) {
        // Only when the bundle store has no object for this bundle id and code is the module added
        // to the course found in the session cache; an existing entry is left as it is, and
        // nothing happens when the course is not found.
        LearningObject currentModule = getBundleCache().getBundleStore().getLanguageBundles(module.getBundleId()).get(module.getCode());
        if (currentModule == null) {
            Enrollment course = sessionCache.getBundleStore().find(contextId, module.getBundleId());
            if (course != null) {
                course.addLearningObject(module.getCode(), module);
            }
        }

    }

    @Override
    public boolean canEdit(LearningObject module) {
        // Module-level editing needs the MODULE_EDITOR right and module-wide editability; section
        // editing needs MODULE_SESSION_EDITOR and editability of the section from getBaseName. A
        // failure in either step returns false.
        if (isContentPresent()) {
            if (!permissions.hasPermission(Permissions.AccessRight.MODULE_EDITOR)) {
                return false;
            } else if (!getLanguageService().isEditable(module, null)) {
                return false;
            }
        } else {
            if (!permissions.hasPermission(Permissions.AccessRight.MODULE_SESSION_EDITOR)) {
                return false;
            } else if (!getLanguageService().isEditable(module, getBaseName())) {
                return false;
            }
        }

        return true;
    }

    public List<CourseItem> getChildren(LearningObject module) {
        // Lists the module's child items through the language service.
        return getLanguageService().listBundles(module);
    }

    private static String decode(int index, int salt) {
        // The index is XORed with a constant to give the slot. Example: 22889 is 0x5969, and
        // 0x5969 ^ 0x594d is 0x24, so slot 36. A result outside 0 to 64 throws
        // ArrayIndexOutOfBoundsException.
        int slot = (index ^ 0x594d) & 0xffff;
        // Decoding happens once per slot; later calls return the cached string and ignore the
        // salt. Each index used in this class is always paired with the same salt.
        if (DECODED[slot] == null) {
            char[] chars = ENCODED[slot].toCharArray();
            int offset;
            // The low byte of the first stored character picks a starting offset from this table;
            // every byte value from 0 to 255 has an entry, with 255 handled by the default.
            switch (chars[0] & 0xff) {
                case 0: offset = 223; break;
                case 1: offset = 75; break;
                case 2: offset = 142; break;
                case 3: offset = 50; break;
                case 4: offset = 6; break;
                case 5: offset = 26; break;
                case 6: offset = 228; break;
                case 7: offset = 233; break;
                case 8: offset = 98; break;
                case 9: offset = 245; break;
                case 10: offset = 145; break;
                case 11: offset = 156; break;
                case 12: offset = 79; break;
                case 13: offset = 167; break;
                case 14: offset = 37; break;
                case 15: offset = 164; break;
                case 16: offset = 36; break;
                case 17: offset = 205; break;
                case 18: offset = 80; break;
                case 19: offset = 126; break;
                case 20: offset = 66; break;
                case 21: offset = 179; break;
                case 22: offset = 189; break;
                case 23: offset = 193; break;
                case 24: offset = 206; break;
                case 25: offset = 48; break;
                case 26: offset = 211; break;
                case 27: offset = 88; break;
                case 28: offset = 249; break;
                case 29: offset = 199; break;
                case 30: offset = 132; break;
                case 31: offset = 20; break;
                case 32: offset = 40; break;
                case 33: offset = 61; break;
                case 34: offset = 110; break;
                case 35: offset = 108; break;
                case 36: offset = 229; break;
                case 37: offset = 97; break;
                case 38: offset = 230; break;
                case 39: offset = 5; break;
                case 40: offset = 54; break;
                case 41: offset = 82; break;
                case 42: offset = 2; break;
                case 43: offset = 237; break;
                case 44: offset = 72; break;
                case 45: offset = 173; break;
                case 46: offset = 52; break;
                case 47: offset = 143; break;
                case 48: offset = 73; break;
                case 49: offset = 185; break;
                case 50: offset = 23; break;
                case 51: offset = 181; break;
                case 52: offset = 13; break;
                case 53: offset = 253; break;
                case 54: offset = 113; break;
                case 55: offset = 28; break;
                case 56: offset = 67; break;
                case 57: offset = 196; break;
                case 58: offset = 217; break;
                case 59: offset = 3; break;
                case 60: offset = 215; break;
                case 61: offset = 208; break;
                case 62: offset = 178; break;
                case 63: offset = 234; break;
                case 64: offset = 27; break;
                case 65: offset = 247; break;
                case 66: offset = 157; break;
                case 67: offset = 137; break;
                case 68: offset = 49; break;
                case 69: offset = 177; break;
                case 70: offset = 135; break;
                case 71: offset = 128; break;
                case 72: offset = 107; break;
                case 73: offset = 29; break;
                case 74: offset = 114; break;
                case 75: offset = 16; break;
                case 76: offset = 176; break;
                case 77: offset = 123; break;
                case 78: offset = 59; break;
                case 79: offset = 103; break;
                case 80: offset = 133; break;
                case 81: offset = 17; break;
                case 82: offset = 15; break;
                case 83: offset = 240; break;
                case 84: offset = 42; break;
                case 85: offset = 212; break;
                case 86: offset = 78; break;
                case 87: offset = 63; break;
                case 88: offset = 8; break;
                case 89: offset = 125; break;
                case 90: offset = 99; break;
                case 91: offset = 122; break;
                case 92: offset = 115; break;
                case 93: offset = 161; break;
                case 94: offset = 93; break;
                case 95: offset = 221; break;
                case 96: offset = 190; break;
                case 97: offset = 162; break;
                case 98: offset = 202; break;
                case 99: offset = 214; break;
                case 100: offset = 147; break;
                case 101: offset = 100; break;
                case 102: offset = 149; break;
                case 103: offset = 30; break;
                case 104: offset = 121; break;
                case 105: offset = 148; break;
                case 106: offset = 34; break;
                case 107: offset = 134; break;
                case 108: offset = 139; break;
                case 109: offset = 11; break;
                case 110: offset = 120; break;
                case 111: offset = 9; break;
                case 112: offset = 102; break;
                case 113: offset = 74; break;
                case 114: offset = 170; break;
                case 115: offset = 119; break;
                case 116: offset = 207; break;
                case 117: offset = 38; break;
                case 118: offset = 45; break;
                case 119: offset = 4; break;
                case 120: offset = 83; break;
                case 121: offset = 55; break;
                case 122: offset = 141; break;
                case 123: offset = 243; break;
                case 124: offset = 174; break;
                case 125: offset = 195; break;
                case 126: offset = 106; break;
                case 127: offset = 226; break;
                case 128: offset = 96; break;
                case 129: offset = 112; break;
                case 130: offset = 51; break;
                case 131: offset = 44; break;
                case 132: offset = 254; break;
                case 133: offset = 186; break;
                case 134: offset = 184; break;
                case 135: offset = 154; break;
                case 136: offset = 10; break;
                case 137: offset = 246; break;
                case 138: offset = 116; break;
                case 139: offset = 18; break;
                case 140: offset = 68; break;
                case 141: offset = 210; break;
                case 142: offset = 169; break;
                case 143: offset = 187; break;
                case 144: offset = 183; break;
                case 145: offset = 241; break;
                case 146: offset = 213; break;
                case 147: offset = 129; break;
                case 148: offset = 188; break;
                case 149: offset = 225; break;
                case 150: offset = 1; break;
                case 151: offset = 14; break;
                case 152: offset = 33; break;
                case 153: offset = 105; break;
                case 154: offset = 244; break;
                case 155: offset = 95; break;
                case 156: offset = 220; break;
                case 157: offset = 252; break;
                case 158: offset = 224; break;
                case 159: offset = 109; break;
                case 160: offset = 94; break;
                case 161: offset = 104; break;
                case 162: offset = 235; break;
                case 163: offset = 117; break;
                case 164: offset = 160; break;
                case 165: offset = 255; break;
                case 166: offset = 0; break;
                case 167: offset = 46; break;
                case 168: offset = 65; break;
                case 169: offset = 180; break;
                case 170: offset = 158; break;
                case 171: offset = 222; break;
                case 172: offset = 168; break;
                case 173: offset = 138; break;
                case 174: offset = 31; break;
                case 175: offset = 155; break;
                case 176: offset = 227; break;
                case 177: offset = 152; break;
                case 178: offset = 200; break;
                case 179: offset = 21; break;
                case 180: offset = 62; break;
                case 181: offset = 53; break;
                case 182: offset = 191; break;
                case 183: offset = 146; break;
                case 184: offset = 242; break;
                case 185: offset = 91; break;
                case 186: offset = 248; break;
                case 187: offset = 127; break;
                case 188: offset = 81; break;
                case 189: offset = 87; break;
                case 190: offset = 251; break;
                case 191: offset = 90; break;
                case 192: offset = 204; break;
                case 193: offset = 85; break;
                case 194: offset = 77; break;
                case 195: offset = 32; break;
                case 196: offset = 216; break;
                case 197: offset = 69; break;
                case 198: offset = 171; break;
                case 199: offset = 163; break;
                case 200: offset = 41; break;
                case 201: offset = 198; break;
                case 202: offset = 84; break;
                case 203: offset = 124; break;
                case 204: offset = 201; break;
                case 205: offset = 218; break;
                case 206: offset = 130; break;
                case 207: offset = 232; break;
                case 208: offset = 57; break;
                case 209: offset = 194; break;
                case 210: offset = 25; break;
                case 211: offset = 118; break;
                case 212: offset = 7; break;
                case 213: offset = 239; break;
                case 214: offset = 153; break;
                case 215: offset = 92; break;
                case 216: offset = 192; break;
                case 217: offset = 70; break;
                case 218: offset = 86; break;
                case 219: offset = 197; break;
                case 220: offset = 159; break;
                case 221: offset = 165; break;
                case 222: offset = 140; break;
                case 223: offset = 111; break;
                case 224: offset = 219; break;
                case 225: offset = 39; break;
                case 226: offset = 150; break;
                case 227: offset = 209; break;
                case 228: offset = 136; break;
                case 229: offset = 89; break;
                case 230: offset = 43; break;
                case 231: offset = 172; break;
                case 232: offset = 58; break;
                case 233: offset = 35; break;
                case 234: offset = 182; break;
                case 235: offset = 250; break;
                case 236: offset = 60; break;
                case 237: offset = 47; break;
                case 238: offset = 175; break;
                case 239: offset = 24; break;
                case 240: offset = 56; break;
                case 241: offset = 19; break;
                case 242: offset = 236; break;
                case 243: offset = 203; break;
                case 244: offset = 64; break;
                case 245: offset = 231; break;
                case 246: offset = 144; break;
                case 247: offset = 71; break;
                case 248: offset = 151; break;
                case 249: offset = 166; break;
                case 250: offset = 101; break;
                case 251: offset = 131; break;
                case 252: offset = 22; break;
                case 253: offset = 12; break;
                case 254: offset = 76; break;
                default: offset = 238; break;
            }
            // Two running keys come from the salt's low and high bytes, each minus the offset and
            // wrapped into 0 to 255. Example: salt -359 masks to 0xFE99, giving low byte 153 and
            // high byte 254 before the offset is subtracted.
            int even = (salt & 0xff) - offset;
            if (even < 0) {
                even += 256;
            }
            int odd = ((salt & 0xffff) >>> 8) - offset;
            if (odd < 0) {
                odd += 256;
            }
            // Even positions use one key and odd positions the other. After each character is
            // XORed, its key is rotated right by three bits within a byte and mixed with the
            // decoded character, so each output depends on all earlier characters in the same
            // half. Example: a key of 1 rotates to 32.
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ even);
                    even = ((even >>> 3 | even << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[position]) & 0xff;
                }
            }
            // Interned and cached under the slot, so later calls for the same index return this
            // exact instance.
            DECODED[slot] = new String(chars).intern();
        }
        return DECODED[slot];
    }

}
