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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

public class ModuleEditorPage extends BaseModulePage<LearningObject, LearningObjectLanguageService> {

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

    private final LearningObjectLanguageService languageService;

    private static final String[] ENCODED;
    private static final String[] DECODED;

    static {
        // Unpacks the encoded string table used by decode(int, int)
        String[] strings = new String[65];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = 16;
        int index = -1;
        int key = 25;
        boolean lastBlob = false;
        while (true) {
            index++;
            char[] chars = blob.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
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
            strings[count++] = new String(chars).intern();
            index += chunkLength;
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
     * Create a module editor page for the specified page context.
     */
    public ModuleEditorPage(TransactionContext context) {
        super(context);
        this.languageService = new LearningObjectLanguageService(context.getConnection(),
                                                                context.getIDManager(),
                                                                context.getContextManager().getAccessContext(),
                                                                context.getUserSession(),
                                                                context.getContextManager().getSearchSettings(),
                                                                getSettings());
    }

    /**
     * Get the language service for the page.
     */
    @Override
    public LearningObjectLanguageService getLanguageService() {
        return languageService;
    }

    /**
     * Get the module type that this page uses.
     */
    @Override
    public Permissions.AccessRight getModuleType() {
        return Permissions.AccessRight.MODULE_EDITOR;
    }

    @Override
    public LearningObject createEntity()
    throws MessageException {
        String bundleID = getModuleId();
        String learningObjectId = null;
        Integer revisionNumber = null;
        if (isNotNumeric(getIdParam())) {
            learningObjectId = getIdParam();
        }
        else {
            revisionNumber = Integer.parseInt(getIdParam());
        }
        LearningObject result = new LearningObject(null, bundleID, learningObjectId, false, revisionNumber, getVersionMarker());
        result.setTitle(getName());
        Enrollment bundle = findCatalogItem(bundleID);
        if (bundle.getType() == Module.ROOT) {
            for (CourseItem module : bundle.getItems().values()) {
                module.addLearningObjects(Collections.singletonList(result));
            }
        }
        return result;
    }

    /**
     * Find and return the module associated with the given page context.
     */
    @Override
    public LearningObject findEntity() {
        return findCatalogItem(getModuleId()).getLearningObject((getRootId()));
    }

    @Override
    public Attribute2[] buildFieldList(LearningObject entity) {
        return new Attribute2[]{idAttribute,
        new Attribute2(decode(22876, 5835), JsonValue.string(entity.getTitle())),
        new Attribute2(decode(22873, -6059), JsonValue.string(entity.getDescription())),
        new Attribute2(decode(22903, -19440), JsonValue.string(entity.getDurationNotes())),
        new Attribute2(decode(22852, -7532), JsonValue.string(entity.getSupportContact())),
        new Attribute2(decode(22891, -24363), toParameterList(entity.getAudiences())),
        new Attribute2(decode(22896, -15986), toParameterList(entity.getObjectives())),
        new Attribute2(decode(22858, 22356), toParameters(entity.getSessionTitles())),
        new Attribute2(decode(22884, 5158), toParameters(entity.getSessionDescriptions())),
        new Attribute2(decode(22893, -19276), JsonValue.valueOf(entity.isEnabled()))};
    }

    @Override
    public EditorView<LearningObject, LearningObjectLanguageService, ModuleEditorPage> createView(LearningObject entity) {
        return new ModuleEditorView(entity, findCatalogItem(getModuleId()), getCurrentAction(), canEdit(entity), this);
    }

    /**
     * Process the current action for this page.
     */
    @Override
    public boolean processActions(LearningObject entity)
    throws MessageException {
        boolean changed = false;
        GoalKind[] actions = GoalKind.values();
        int count = actions.length;
        for (int index = 0; index < count; ++index) {
            GoalKind action = actions[index];
            if ((getCurrentAction() == null) ||
            (!getCurrentAction().equals(action))) continue;
            if (isEnabled() != true) {
                action.prepare(this);
            }
            if ((action.apply(this, entity) == true)) {
                changed = true;
            }
            break;
        }
        entity.setSignature(getVersionMarker());
        return changed;
    }

    /**
     * Sets the description for the current module.
     */
    @Override
    public void setDescription(String description) {
        getBundleCache().getBundleStore().putDescription(getModuleId(), description);
    }

    /**
     * Invokes the correct action for the current action of this page.
     */
    @Override
    public void invokeCurrentAction()
    throws MessageException {
        getCurrentAction().execute(this);
    }

    /**
     * Invokes the correct action for the current action of this page.
     */
    @Override
    public void invokeAction()
    throws MessageException {
        getCurrentAction().prepare(this);
    }

    /**
     * Get the course id parameter from the action parameter, if available.
     *
     * @return Either the course id parameter, or null if none is available.
     */
    public String getBaseName() {
        return (isContentPresent()) ? (null) : (getTypeParameter().split(decode(22865, 11655))[0]);
    }

    /**
     * Validate the title of this module to be sure it's not empty or too long.
     */
    public void validateTitle()
    throws MessageException {
        Enrollment bundle = findCatalogItem(getModuleId());
        String courseId = getBaseName();
        if (bundle.isTitleRequired() == true) {
            if ((Validate.isNull(getTitleParameter(courseId)) == true)) {
                throw (new MessageException(decode(22859, 5108)));
            }
            if ((getTitleParameter(courseId).length() > getMaxLength()) == true) {
                throw (new MessageException(MessageFormat.format(getResources().getBundle().getString(decode(22885, 31387)), new Object[]{Integer.valueOf(getMaxLength())})));
            }
        }
        Integer maxLength = LearningObjectField.TITLE.getMaxLength();
        if (Validate.isNull(getTitleParameter(courseId)) == true) return;
        if ((getTitleParameter(courseId).length() > maxLength.intValue()) != true) return;
        throw (new MessageException(decode(22849, -19793)));
    }

    /**
     * Validate module ID field.
     */
    public void checkModuleCatalogAccess()
    throws MessageException {
        boolean valid = KeyBuilder.isValid(getSettings(), getModuleId(), null) == true;
        if (valid != true) throw (new MessageException(decode(22869, -29109)));
    }

    /**
     * Validate module ID field with courseID.
     */
    public void checkSectionCatalogAccess()
    throws MessageException {
        boolean valid = KeyBuilder.isValid(getSettings(), getModuleId(), getBaseName()) == true;
        if (valid != true) throw (new MessageException(decode(22908, -13490)));
    }

    /**
     * Validate to check if the user has permission to edit.
     */
    public void checkModuleEditPermission()
    throws MessageException {
        if (getLanguageService().isEditable(findEntity(), null) != true) throw (new MessageException(decode(22886, 29393)));
    }

    /**
     * Validate to check if the user has permission to edit under given courseId.
     */
    public void checkSectionEditPermission()
    throws MessageException {
        if (getLanguageService().isEditable(findEntity(), getBaseName()) != true) throw (new MessageException(decode(22909, -20960)));
    }

    /**
     * Validate all the fields for this page.
     */
    public void validateFields()
    throws MessageException {
        validateBaseFields();
        Integer codeMaxLength = LearningObjectField.CODE.getMaxLength();
        if ((Validate.isNull(getSubtitleParameter()) != true) && ((getSubtitleParameter().length() > codeMaxLength.intValue()) == true)) throw (new MessageException(decode(22857, 25333)));
        Integer displayNameMaxLength = LearningObjectField.DISPLAY_NAME.getMaxLength();
        if ((Validate.isNull(getIntroParameter()) != true) && ((getIntroParameter().length() > displayNameMaxLength.intValue()) == true)) throw (new MessageException(decode(22849, -19793)));
        Integer prerequisiteMaxLength = LearningObjectField.PREREQUISITE_ID.getMaxLength();
        Iterator iterator = getOptionValues().iterator();
        while (true) {
            if (iterator.hasNext() != true) return;
            String prerequisiteId = (String)iterator.next();
            if ((Validate.isNull(prerequisiteId) != true) && ((prerequisiteId.length() > prerequisiteMaxLength.intValue()) == true)) throw (new MessageException(decode(22848, -723)));
        }
    }

    /**
     * Validate all the fields of the objective list for this page.
     */
    public void validateSessionValues()
    throws MessageException {
        Integer objectiveMaxLength = LearningObjectField.OBJECTIVE_ID.getMaxLength();
        Iterator iterator = getSecondaryValues().iterator();
        while (true) {
            if (iterator.hasNext() != true) return;
            String objectiveID = (String)iterator.next();
            if ((Validate.isNull(objectiveID) != true) && ((objectiveID.length() > objectiveMaxLength.intValue()) == true)) throw (new MessageException(decode(22860, 15927)));
        }
    }

    /**
     * Get the current view mode of the page.
     */
    public ViewMode getDisplayMode() {
        String mode = request.getStringParameter(decode(22881, 8285));
        if (Validate.isBlank(mode) == true) {
            mode = ViewMode.VIEW.name();
        }
        return ViewMode.valueOf(mode);
    }

    /**
     * Get a parameter value with the given base name.
     */
    public String getTitleParameter(String name) {
        return request.getStringParameter(decode(22872, -24644) + name);
    }

    /**
     * Get a parameter value with the given base name.
     */
    public String getDescriptionParameter(String name) {
        return request.getStringParameter(decode(22882, 6221) + name);
    }

    /**
     * Get the name parameter for the page.
     */
    @Override
    public String getName() {
        return request.getStringParameter(decode(22888, 18314));
    }

    /**
     * Get the description parameter for the page.
     */
    public String getLabelParameter() {
        return request.getStringParameter(decode(22871, -1371));
    }

    /**
     * Get the code parameter for the page.
     */
    public String getSubtitleParameter() {
        return request.getStringParameter(decode(22797, -2618));
    }

    /**
     * Get the display name parameter for the page.
     */
    public String getIntroParameter() {
        return request.getStringParameter(decode(22895, 20277));
    }

    /**
     * Get the list of prerequisite IDs for the page.
     */
    public List<String> getOptionValues() {
        return Lists.newArrayList(request.getUtf8ParameterValues(decode(22907, -8197)));
    }

    /**
     * Get the list of objective IDs for the page.
     */
    public List<String> getSecondaryValues() {
        return Lists.newArrayList(request.getUtf8ParameterValues(decode(22897, -5171)));
    }

    /**
     * Filter an input list and return the result.
     */
    public List<String> filterValues(List<String> list) {
        return CollectionUtil.filter(list, new ValueTransformer(this));
    }

    /**
     * Get the maximum length of the module's displayable string.
     */
    @Override
    public int getMaxLength() {
        return getPageContext().getConfiguration().getTitleSettings().getMaxLength();
    }

    /**
     * Get the user's current permissions set from the request.
     */
    @Override
    public AuthorizationRecord getPermissionSet() {
        return AuthorizationRecord.fromRequest(request);
    }

    /**
     * Get the assignment ID parameter for the page.
     */
    public String getModuleId() {
        return request.getStringParameter(decode(22887, 443));
    }

    /**
     * Get the bundle for this module, looking in the session cache first, before
     * looking it up.
     */
    public Enrollment findCatalogItem(String assignmentId) {
        Enrollment bundle = null;
        if (sessionCache != null) {
            bundle = sessionCache.getBundleStore().find(contextId, assignmentId);
        }
        if (bundle == null) bundle = loadCatalogItem(assignmentId);
        return bundle;
    }

    /**
     * Looks up a module in the cache and if not found it will load it.
     */
    public Enrollment loadCatalogItem(String assignmentId) {
        Enrollment bundle = null;
        BundleCache cache = getPageContext().getModuleCache();
        if ((bundle == null) &&
        (cache != null)) {
            bundle = cache.getBundle(contextId, assignmentId);
        }
        if (bundle == null) bundle = Enrollment.load(contextId, assignmentId);
        return bundle;
    }

    /**
     * Create the course query implementation for the editor page.
     */
    public CourseAttemptDao createCourseHelper() {
        return new CourseAttemptDao(getSessionContext());
    }

    /**
     * Raise an exception if one of the numeric parameters is invalid.
     */
    public void validatePositiveParameters()
    throws MessageException {
        validatePositiveInteger(decode(22890, 17614));
        validatePositiveInteger(decode(22870, -15024));
    }

    /**
     * Raise an exception if the given parameter key is not a positive integer.
     */
    private void validatePositiveInteger(String parameterKey)
    throws MessageException {
        String value = request.getStringParameter(parameterKey);
        if (StringUtils.isNotBlank(value) == true) {
            if (NumberUtils.isNumber(value) != true) {
                throw (new MessageException(decode(22910, 15510)));
            }
            if (Integer.parseInt(value) <= 0) throw (new MessageException(decode(22862, 17404)));
        }
    }

    /**
     * Update the module and current export record details based on
     * request parameters.
     */
    public boolean applyParameters(ContentRevision module, boolean isMove)
    throws MessageException {
        boolean changed = false;
        Enrollment enrollment = findCatalogItem(getModuleId());
        if ((enrollment instanceof CompositeEnrollment) != true) return false;
        CompositeEnrollment bundle = (CompositeEnrollment)enrollment;
        boolean hasWindow = request.getYnParameter(decode(22883, 7882));
        boolean autoOpen = request.getYnParameter(decode(22894, 16317));
        String startPage = request.getStringParameter(decode(22899, -27594), module.getExportRecord().title);
        int windowWidth = request.getIntParameter(decode(22890, 17614), module.getWindowWidth());
        int windowHeight = request.getIntParameter(decode(22870, -15024), module.getWindowHeight());
        boolean download = request.getYnParameter(decode(22856, 24999));
        changed |= module.getHasWindow().booleanValue() != hasWindow;
        module.setHasWindow(Boolean.valueOf(hasWindow));
        changed |= module.getAutoOpen().booleanValue() != autoOpen;
        module.setAutoOpen(Boolean.valueOf(autoOpen));
        if (StringUtils.equals(startPage, module.getExportRecord().title) == false) {
            ExportRecord record = module.getExportRecord();
            module.setExportRecord(new ExportRecord(startPage, record.author, record.published, record.hidden, record.format, record.locked, record.path, record.owner, record.pageCount, record.version));
            changed = true;
        }
        changed |= module.getWindowWidth() != windowWidth;
        module.setWindowWidth(windowWidth);
        changed |= module.getWindowHeight() != windowHeight;
        module.setWindowHeight(windowHeight);
        int newExportType = request.getIntParameter(decode(22874, 20377), module.getExportRecord().version.intValue());
        ExportTypeRegistry oldFactory = CompositeEnrollment.getExportTypes(bundle.getType());
        ExportHandler oldHandler = null;
        int initialExportType = request.getIntParameter(decode(22864, 14477), newExportType);
        ExportHandlerFactory newFactory = oldFactory.getFactory(newExportType);
        changed |= newExportType != initialExportType;
        boolean oldDefault;
        ContextManager contextManager = request.getContextManager();
        if ((isMove == true) && ((newFactory.isStandard() == true) || (newFactory.isOptional() == true)) && (initialExportType != newExportType) &&
        (bundle.getType() != Module.LAST)) {

            ExportHandlerFactory initialFactory = oldFactory.getFactory(initialExportType);
            if ((initialFactory.isStandard() == true) || (initialExportType == 14)) {
                ExportHandler initialHandler = initialFactory.lookupHandler(contextManager.getCurrentUser().getId());
                if (initialHandler.hasPermission(request.getConnection(), request.getPermittedObjectPool()) != true) throw (new MessageException((new HandlerPermissionMessage()).format(getCourseIdParam())));
                module.getExportRecord().version = initialExportType;
                oldHandler = initialHandler;
                oldDefault = initialFactory.supportsDownload();
            }
            else {
                throw (new IllegalArgumentException(decode(22850, 8909)));
            }
        }
        else {
            if (module.getExportHandler() == null) {
                module.setExportHandler(CompositeEnrollment.getExportFactory(module.getExportRecord().version.intValue(), enrollment.getType()).createHandler(getSessionContext(), getModuleId(), module.getExportRecord()));
            }
            module.getExportRecord().version = initialExportType;
            oldHandler = newFactory.createHandlerFor(request, bundle.getId());
            changed |= differs(bundle, module.getExportHandler(), oldHandler);
            oldDefault = newFactory.supportsDownload();
        }
        if (oldDefault == true) {
            changed |= module.getDownload(getSessionContext()).booleanValue() != download;
            module.setDownload(download);
            if (isMove == true) {
                bundle.setDownloadable(download);
            }
        }
        if (oldHandler.canExport(request, bundle) == true) {
            module.setExportHandler(oldHandler);
            return changed;
        }
        throw (new MessageException((new HandlerExportMessage()).format(getCourseIdParam())));
    }

    /**
     * Return whether the content of the two handlers differs.
     */
    private boolean differs(CompositeEnrollment bundle, ExportHandler oldContent, ExportHandler newContent) {
        StringBuilder oldBuffer = new StringBuilder();
        oldContent.appendContentWithTitle(request, bundle, oldBuffer, decode(22905, -10404));
        StringBuilder newBuffer = new StringBuilder();
        newContent.appendContentWithTitle(request, bundle, newBuffer, decode(22905, -10404));
        return StringUtils.equals(oldBuffer.toString(), newBuffer.toString()) == false;
    }

    /**
     * Create the lesson query implementation for the editor page.
     */
    public LessonAttemptDao createLessonHelper(String courseAttemptId) {
        return new LessonAttemptDao(getSessionContext());
    }

    /**
     * Get the assignment ID split parameter from the request.
     */
    public String getTypeParameter() {
        return request.getStringParameter(decode(22867, -359), getModuleId());
    }

    /**
     * Returns true if this session has a valid parameter value assignment.
     */
    public boolean isContentPresent() {
        return (request.getStringParameter(decode(22867, -359), getModuleId()).contains("") == false);
    }

    /**
     * Gets the action list.
     */
    public List<EditorAction> getViewItems(Module moduleType) {
        return EditorAction.listFor(moduleType, isContentPresent(), findEntity(), getLanguageService(), getBaseName());
    }

    /**
     * Get the current activated action.
     */
    public GoalKind getCurrentAction() {
        return GoalKind.fromParameter(request.getStringParameter(decode(22906, 2031)), isContentPresent(), this);
    }

    /**
     * Build the HTML content of the content settings for the given entity.
     */
    public String renderModuleHtml(LearningObject entity, ViewContext view, Enrollment bundle) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(FormFields.hiddenInput(decode(22874, 20377), entity.getPrerequisites().getExportRecord().version.intValue()));
        buffer.append(decode(22877, -23642));
        CompositeEnrollment composite = (CompositeEnrollment)bundle;
        ExportHandlerFactory bundleType = CompositeEnrollment.getExportFactory(entity.getPrerequisites().getExportRecord().version.intValue(), composite.getType());
        ContextManager contextManager = view.getContextManager();
        if (entity.getPrerequisites().getExportHandler() == null) {
            entity.getPrerequisites().setExportHandler(createFeature(getSessionContext(), entity.getPrerequisites().getExportRecord(), getModuleId(), bundle.getType()));
        }
        if (bundleType.isStandard() == true || bundleType.isOptional() == true && contextManager.getSystemConfig().getContentServer().isPresent()) {
            String objectList = request.getStringParameter(decode(22892, 7216));
            ExportTypeRegistry renderMode = CompositeEnrollment.getExportTypes(bundle.getType());
            renderMode.appendLaunchOptions(buffer, view.getLocale(), contextManager, entity.getPrerequisites(), request.assignment().orNull(), composite.getType(), objectList);
            buffer.append(createHeadingRow(formatHeading(bundle, view.getLocale())));
            buffer.append(decode(22863, -10588));
        }
        entity.getPrerequisites().getExportHandler().appendContentWithTitle(request, composite, buffer, decode(22905, -10404));
        if (bundleType.supportsDownload() == true) {
            Boolean bundled = entity.getPrerequisites().getDownload(contextId);
            DownloadOptionRenderer exportWriter = new DownloadOptionRenderer(composite, request.getContextManager().getTextFormatter(), view.getBundle(), request.getContextManager().getSystemSettings());
            buffer.append(createHeadingRow(view.getResourceString(decode(22898, -17633))));
            Element element = exportWriter.render(bundled.booleanValue());
            buffer.append(new TR(new TD(element).setColSpan(2)));
        }
        buffer.append(decode(22875, 13910));
        return buffer.toString();
    }

    /**
     * Get the module associated with this identifier, looking in the current
     * context, then in the language revision cache.
     */
    public LearningObject getModuleFromCache(Enrollment bundle, String rootId) {
        LearningObject module = (LearningObject)getBundleCache().getBundleStore().getLanguageBundles(bundle.getId()).get(rootId);
        if (module == null) module = bundle.getLearningObject((rootId));
        return module;
    }

    /**
     * Format the bundle message for the given locale.
     */
    private String formatHeading(Enrollment enrollment, Locale locale) {
        ResourceBundle bundle = Messages.getBundle(locale);
        String subModuleText = ((CompositeEnrollment)enrollment).getType().getName();
        Object[] formatArgs = {subModuleText};
        return MessageFormat.format(bundle.getString(decode(22904, 28215)), formatArgs);
    }

    /**
     * Create an HTML Table row with the given HTML content text.
     */
    private TR createHeadingRow(String text) {
        return new TR(new TD(text).setColSpan(2).setClass(decode(22880, 15514)));
    }

    /*
     * Builds a json document out of the key value entries in the given map.
     */
    public JsonValue toParameters(Map<String, String> map) {
        List<Attribute2> fields = Lists.newArrayList();
        for (Map.Entry sessionTitleEntry : map.entrySet()) {
            fields.add(new Attribute2((String)sessionTitleEntry.getKey(), JsonValue.string((CharSequence)sessionTitleEntry.getValue())));
        }
        return JsonValue.objectFrom(fields);
    }

    /**
     * Builds a json document out of the given array of prerequisites/objectives.
     */
    private JsonValue toParameterList(List<String> values) {
        return JsonValue.arrayFrom(Lists.transform(values, new ValueTransformerFactory(this)));
    }

    private boolean isNotNumeric(String idParameter) {
        try {
            Integer.parseInt(idParameter);
            return false;
        }
        catch (NumberFormatException ignored) {
        }
        return true;
    }

    /**
     * Check if advanced editing is enabled.
     */
    public boolean isEnabled() {
        return request.getYnParameter(decode(22889, 14809));
    }

    /**
     * Create a handler from the given connection, export record and assignment.
     */
    public ExportHandler createFeature(Connection conn, ExportRecord record, String assignmentId, Module type) {
        return CompositeEnrollment.getExportFactory(record.version.intValue(), type).createHandler(conn, assignmentId, record);
    }

    /**
     * Adds the learning object to its bundle in the session cache when it is not cached yet.
     */
    @Override
    public void setLanguageBundle(LearningObject entity) {
        LearningObject map = (LearningObject)getBundleCache().getBundleStore().getLanguageBundles(entity.getBundleId()).get(entity.getCode());
        if (map == null) {
            Enrollment bundle = sessionCache.getBundleStore().find(contextId, entity.getBundleId());
            if (bundle != null) {
                bundle.addLearningObject(entity.getCode(), entity);
            }
        }
    }

    /**
     * Check if we can edit the given module.
     */
    @Override
    public boolean canEdit(LearningObject entity) {
        if (isContentPresent() == true) {
            if ((permissions.hasPermission(Permissions.AccessRight.MODULE_EDITOR) != true) ||
            (getLanguageService().isEditable(entity, null) != true)) return false;
            return true;
        }
        if ((permissions.hasPermission(Permissions.AccessRight.MODULE_SESSION_EDITOR) != true) ||
        (getLanguageService().isEditable(entity, getBaseName()) != true)) return false;
        return true;
    }

    /**
     * List all related actions for the learning object.
     */
    public List<CourseItem> getChildren(LearningObject entity) {
        return getLanguageService().listBundles(entity);
    }

    private static String decode(int index, int salt) {
        int slot = (index ^ 0x594d) & 0xffff;
        if (DECODED[slot] == null) {
            char[] chars = ENCODED[slot].toCharArray();
            int offset;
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
            int even = (salt & 0xff) - offset;
            if (even < 0) {
                even += 256;
            }
            int odd = ((salt & 0xffff) >>> 8) - offset;
            if (odd < 0) {
                odd += 256;
            }
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ even);
                    even = ((even >>> 3 | even << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[position]) & 0xff;
                }
            }
            DECODED[slot] = new String(chars).intern();
        }
        return DECODED[slot];
    }

}
