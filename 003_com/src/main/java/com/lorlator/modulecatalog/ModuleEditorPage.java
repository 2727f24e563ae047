package com.lorlator.modulecatalog;

import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.cache.BundleCache;
import com.lorlator.appl.catalog.HandlerExportMessage;
import com.lorlator.appl.catalog.HandlerPermissionMessage;
import com.lorlator.appl.catalog.key.KeyBuilder;
import com.lorlator.appl.CourseItem;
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
import com.lorlator.view.editor.ModuleEditorView;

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

/**
 * Holds and processes the display of the module editor page.
 */
public class ModuleEditorPage
extends BaseModulePage<LearningObject, LearningObjectLanguageService> {
	// Keys resolved from the encrypted string table.
	public static final String EDITOR_KEY_4;
	public static final String ACTION_PARAMETER;
	public static final String EDITOR_KEY_0;
	public static final String NAME_PARAMETER;
	public static final String EDITOR_KEY_37;
	public static final String EDITOR_KEY_47;
	public static final String EDITOR_KEY_29;
	public static final String EDITOR_KEY_36;
	public static final String EDITOR_KEY_2;
	public static final String EDITOR_KEY_13;
	public static final String EDITOR_KEY_1;
	public static final String ADVANCED_MODE_PARAMETER;
	public static final String EDITOR_KEY_22;
	private final LearningObjectLanguageService languageService;
	private static final String[] encryptedStrings;
	private static final String[] decodedStrings;

	// Builds the encrypted string table used by decodeString.
	static {
		String[] decrypted = new String[66];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 101;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 223;
						break;
					case 1:
						mask = 173;
						break;
					case 2:
						mask = 250;
						break;
					case 3:
						mask = 129;
						break;
					case 4:
						mask = 192;
						break;
					case 5:
						mask = 115;
						break;
					default:
						mask = 209;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decrypted[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = ""
					.length();
			chunkLength = '#';
			position = -1;
			key = 41;
			secondPart = true;
		}
		encryptedStrings = decrypted;
		decodedStrings = new String[66];
		EDITOR_KEY_13 = decodeString(-18081, 30888);
		EDITOR_KEY_2 = decodeString(-18096, 6298);
		EDITOR_KEY_0 = decodeString(-18094, 24026);
		ACTION_PARAMETER = decodeString(-18101, 12379);
		EDITOR_KEY_4 = decodeString(-18090, -14932);
		EDITOR_KEY_22 = decodeString(-18108, 25386);
		ADVANCED_MODE_PARAMETER = decodeString(-18157, 20708);
		NAME_PARAMETER = decodeString(-18103, -30042);
		EDITOR_KEY_29 = decodeString(-18097, 17812);
		EDITOR_KEY_36 = decodeString(-18058, 14372);
		EDITOR_KEY_47 = decodeString(-18051, -29351);
		EDITOR_KEY_1 = decodeString(-18093, -16566);
		EDITOR_KEY_37 = decodeString(-18057, -24121);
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
		String bundleID = getAssignmentId();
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
		Enrollment bundle = findBundle(bundleID);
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
		return findBundle(getAssignmentId()).getLearningObject((getRootId()));
	}

	@Override
	public Attribute2[] buildFieldList(LearningObject entity) {
		return new Attribute2[]{idAttribute,
		new Attribute2(decodeString(-18055, 19161), JsonValue.string(entity.getTitle())),
		new Attribute2(decodeString(-18063, 18472), JsonValue.string(entity.getDescription())),
		new Attribute2(decodeString(-18083, -27247), JsonValue.string(entity.getDurationNotes())),
		new Attribute2(decodeString(-18098, -20858), JsonValue.string(entity.getSupportContact())),
		new Attribute2(decodeString(-18079, 13816), buildParameterArray(entity.getAudiences())),
		new Attribute2(decodeString(-18084, 25089), buildParameterArray(entity.getObjectives())),
		new Attribute2(decodeString(-18099, -13164), buildAttributes(entity.getSessionTitles())),
		new Attribute2(decodeString(-18074, -7417), buildAttributes(entity.getSessionDescriptions())),
		new Attribute2(decodeString(-18069, -31536), JsonValue.valueOf(entity.isEnabled()))};
	}

	@Override
	public EditorView<LearningObject, LearningObjectLanguageService, ModuleEditorPage> createView(LearningObject entity) {
		return new ModuleEditorView(entity, findBundle(getAssignmentId()), getCurrentAction(), canEdit(entity), this);
	}

	/**
	 * Process the current action for this page.
	 */
	@Override
	public boolean processActions(LearningObject entity)
	throws MessageException {
		boolean changed = false;
		Record[] actions = Record.values();
		int count = actions.length;
		for (int index = 0; index < count; ++index) {
			Record action = actions[index];
			if ((getCurrentAction() == null) ||
			(!getCurrentAction().equals(action))) continue;
			if (isAdvancedMode() != true) {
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
		getBundleCache().getBundleStore().putDescription(getAssignmentId(), description);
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
	public String getCourseId() {
		return (isSessionActive()) ? (null) : (getSplitParameter().split(decodeString(-18064, 6910))[0]);
	}

	/**
	 * Validate the title of this module to be sure it's not empty or too long.
	 */
	public void validateTitle()
	throws MessageException {
		Enrollment bundle = findBundle(getAssignmentId());
		String courseId = getCourseId();
		if (bundle.isTitleRequired() == true) {
			if ((Validate.isNull(getParameterValue(courseId)) == true)) {
				throw (new MessageException(decodeString(-18073, 5485)));
			}
			if ((getParameterValue(courseId).length() > getMaxLength()) == true) {
				throw (new MessageException(MessageFormat.format(getResources().getBundle().getString(decodeString(-18080, -20606)), new Object[]{Integer.valueOf(getMaxLength())})));
			}
		}
		Integer maxLength = LearningObjectField.TITLE.getMaxLength();
		if (Validate.isNull(getParameterValue(courseId)) == true) return;
		if ((getParameterValue(courseId).length() > maxLength.intValue()) != true) return;
		throw (new MessageException(decodeString(-18054, -12512)));
	}

	/**
	 * Validate module ID field.
	 */
	public void validateModuleId()
	throws MessageException {
		boolean valid = KeyBuilder.isValid(getSettings(), getAssignmentId(), null) == true;
		if (valid != true) throw (new MessageException(decodeString(-18112, -29387)));
	}

	/**
	 * Validate module ID field with courseID.
	 */
	public void validateModuleIdWithCourse()
	throws MessageException {
		boolean valid = KeyBuilder.isValid(getSettings(), getAssignmentId(), getCourseId()) == true;
		if (valid != true) throw (new MessageException(decodeString(-18071, 31756)));
	}

	/**
	 * Validate to check if the user has permission to edit.
	 */
	public void checkPermission()
	throws MessageException {
		if (getLanguageService().isEditable(findEntity(), null) != true) throw (new MessageException(decodeString(-18062, 21118)));
	}

	/**
	 * Validate to check if the user has permission to edit under given courseId.
	 */
	public void checkPermissionWithCourse()
	throws MessageException {
		if (getLanguageService().isEditable(findEntity(), getCourseId()) != true) throw (new MessageException(decodeString(-18086, -2795)));
	}

	/**
	 * Validate all the fields for this page.
	 */
	public void validateFields()
	throws MessageException {
		validateBaseFields();
		Integer codeMaxLength = LearningObjectField.CODE.getMaxLength();
		if ((Validate.isNull(getCode()) != true) && ((getCode().length() > codeMaxLength.intValue()) == true)) throw (new MessageException(decodeString(-18070, 7127)));
		Integer displayNameMaxLength = LearningObjectField.DISPLAY_NAME.getMaxLength();
		if ((Validate.isNull(getDisplayName()) != true) && ((getDisplayName().length() > displayNameMaxLength.intValue()) == true)) throw (new MessageException(decodeString(-18054, -12512)));
		Integer prerequisiteMaxLength = LearningObjectField.PREREQUISITE_ID.getMaxLength();
		Iterator iterator = getPrerequisiteIds().iterator();
		while (true) {
			if (iterator.hasNext() != true) return;
			String prerequisiteId = (String)iterator.next();
			if ((Validate.isNull(prerequisiteId) != true) && ((prerequisiteId.length() > prerequisiteMaxLength.intValue()) == true)) throw (new MessageException(decodeString(-18087, 30849)));
		}
	}

	/**
	 * Validate all the fields of the objective list for this page.
	 */
	public void validateList()
	throws MessageException {
		Integer objectiveMaxLength = LearningObjectField.OBJECTIVE_ID.getMaxLength();
		Iterator iterator = getObjectiveIds().iterator();
		while (true) {
			if (iterator.hasNext() != true) return;
			String objectiveID = (String)iterator.next();
			if ((Validate.isNull(objectiveID) != true) && ((objectiveID.length() > objectiveMaxLength.intValue()) == true)) throw (new MessageException(decodeString(-18091, -21850)));
		}
	}

	/**
	 * Get the current view mode of the page.
	 */
	public ViewMode getViewMode() {
		String mode = request.getStringParameter(decodeString(-18065, 9252));
		if (Validate.isBlank(mode) == true) {
			mode = ViewMode.VIEW.name();
		}
		return ViewMode.valueOf(mode);
	}

	/**
	 * Get a parameter value with the given base name.
	 */
	public String getParameterValue(String name) {
		return request.getStringParameter(decodeString(-18066, -10948) + name);
	}

	/**
	 * Get a parameter value with the given base name.
	 */
	public String getOptionValue(String name) {
		return request.getStringParameter(decodeString(-18050, 18498) + name);
	}

	/**
	 * Get the name parameter for the page.
	 */
	@Override
	public String getName() {
		return request.getStringParameter(decodeString(-18103, -30042));
	}

	/**
	 * Get the description parameter for the page.
	 */
	public String getDescription() {
		return request.getStringParameter(decodeString(-18061, 18589));
	}

	/**
	 * Get the code parameter for the page.
	 */
	public String getCode() {
		return request.getStringParameter(decodeString(-18076, -7035));
	}

	/**
	 * Get the display name parameter for the page.
	 */
	public String getDisplayName() {
		return request.getStringParameter(decodeString(-18092, -24741));
	}

	/**
	 * Get the list of prerequisite IDs for the page.
	 */
	public List<String> getPrerequisiteIds() {
		return Lists.newArrayList(request.getUtf8ParameterValues(decodeString(-18106, 23012)));
	}

	/**
	 * Get the list of objective IDs for the page.
	 */
	public List<String> getObjectiveIds() {
		return Lists.newArrayList(request.getUtf8ParameterValues(decodeString(-18111, -25466)));
	}

	/**
	 * Filter an input list and return the result.
	 */
	public List<String> filterList(List<String> list) {
		return CollectionUtil.filter(list, new NonBlankFilter(this));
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
	public String getAssignmentId() {
		return request.getStringParameter(decodeString(-18109, -22331));
	}

	/**
	 * Get the bundle for this module, looking in the session cache first, before
	 * looking it up.
	 */
	public Enrollment findBundle(String assignmentId) {
		Enrollment bundle = null;
		if (sessionCache != null) {
			bundle = sessionCache.getBundleStore().find(contextId, assignmentId);
		}
		if (bundle == null) bundle = lookupBundle(assignmentId);
		return bundle;
	}

	/**
	 * Looks up a module in the cache and if not found it will load it.
	 */
	public Enrollment lookupBundle(String assignmentId) {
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
	public CourseAttemptDao createCourseQuery() {
		return new CourseAttemptDao(getSessionContext());
	}

	/**
	 * Raise an exception if one of the numeric parameters is invalid.
	 */
	public void validateNumericParameters()
	throws MessageException {
		validatePositiveInteger(decodeString(-18072, -24327));
		validatePositiveInteger(decodeString(-18056, -24620));
	}

	/**
	 * Raise an exception if the given parameter key is not a positive integer.
	 */
	private void validatePositiveInteger(String parameterKey)
	throws MessageException {
		String value = request.getStringParameter(parameterKey);
		if (StringUtils.isNotBlank(value) == true) {
			if (NumberUtils.isNumber(value) != true) {
				throw (new MessageException(decodeString(-18158, -7258)));
			}
			if (Integer.parseInt(value) <= 0) throw (new MessageException(decodeString(-18089, -15381)));
		}
	}

	/**
	 * Update the module and current export record details based on
	 * request parameters.
	 */
	public boolean updateFromParameters(ContentRevision module, boolean isMove)
	throws MessageException {
		boolean changed = false;
		Enrollment enrollment = findBundle(getAssignmentId());
		if ((enrollment instanceof CompositeEnrollment) != true) return false;
		CompositeEnrollment bundle = (CompositeEnrollment)enrollment;
		boolean hasWindow = request.getYnParameter(decodeString(-18095, 13727));
		boolean autoOpen = request.getYnParameter(decodeString(-18049, -15037));
		String startPage = request.getStringParameter(decodeString(-18104, 842), module.getExportRecord().title);
		int windowWidth = request.getIntParameter(decodeString(-18072, -24327), module.getWindowWidth());
		int windowHeight = request.getIntParameter(decodeString(-18056, -24620), module.getWindowHeight());
		boolean download = request.getYnParameter(decodeString(-18053, -27296));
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
		int newExportType = request.getIntParameter(decodeString(-18067, 11424), module.getExportRecord().version.intValue());
		ExportTypeRegistry oldFactory = CompositeEnrollment.getExportTypes(bundle.getType());
		ExportHandler oldHandler = null;
		int initialExportType = request.getIntParameter(decodeString(-18077, 13210), newExportType);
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
				throw (new IllegalArgumentException(decodeString(-18085, 16810)));
			}
		}
		else {
			if (module.getExportHandler() == null) {
				module.setExportHandler(CompositeEnrollment.getExportFactory(module.getExportRecord().version.intValue(), enrollment.getType()).createHandler(getSessionContext(), getAssignmentId(), module.getExportRecord()));
			}
			module.getExportRecord().version = newExportType;
			oldHandler = newFactory.createHandlerFor(request, bundle.getId());
			changed |= hasChanged(bundle, module.getExportHandler(), oldHandler);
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
	private boolean hasChanged(CompositeEnrollment bundle, ExportHandler oldContent, ExportHandler newContent) {
		StringBuilder oldBuffer = new StringBuilder();
		oldContent.appendContentWithTitle(request, bundle, oldBuffer, decodeString(-18060, 6740));
		StringBuilder newBuffer = new StringBuilder();
		newContent.appendContentWithTitle(request, bundle, newBuffer, decodeString(-18060, 6740));
		return StringUtils.equals(oldBuffer.toString(), newBuffer.toString()) == false;
	}

	/**
	 * Create the lesson query implementation for the editor page.
	 */
	public LessonAttemptDao createLessonQuery(String courseAttemptId) {
		return new LessonAttemptDao(getSessionContext());
	}

	/**
	 * Get the assignment ID split parameter from the request.
	 */
	public String getSplitParameter() {
		return request.getStringParameter(decodeString(-18088, -16394), getAssignmentId());
	}

	/**
	 * Returns true if this session has a valid parameter value assignment.
	 */
	public boolean isSessionActive() {
		return (request.getStringParameter(decodeString(-18088, -16394), getAssignmentId()).contains("") == false);
	}

	/**
	 * Gets the action list.
	 */
	public List<EditorAction> getActions(Module moduleType) {
		return EditorAction.listFor(moduleType, isSessionActive(), findEntity(), getLanguageService(), getCourseId());
	}

	/**
	 * Get the current activated action.
	 */
	public Record getCurrentAction() {
		return Record.fromParameter(request.getStringParameter(decodeString(-18101, 12379)), isSessionActive(), this);
	}

	/**
	 * Build the HTML content of the content settings for the given entity.
	 */
	public String buildHtmlContent(LearningObject entity, ViewContext view, Enrollment bundle) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(FormFields.hiddenInput(decodeString(-18067, 11424), entity.getPrerequisites().getExportRecord().version.intValue()));
		buffer.append(decodeString(-18078, -28702));
		CompositeEnrollment composite = (CompositeEnrollment)bundle;
		ExportHandlerFactory bundleType = CompositeEnrollment.getExportFactory(entity.getPrerequisites().getExportRecord().version.intValue(), composite.getType());
		ContextManager contextManager = view.getContextManager();
		if (entity.getPrerequisites().getExportHandler() == null) {
			entity.getPrerequisites().setExportHandler(createHandler(getSessionContext(), entity.getPrerequisites().getExportRecord(), getAssignmentId(), bundle.getType()));
		}
		if (bundleType.isStandard() == true || bundleType.isOptional() == true && contextManager.getSystemConfig().getContentServer().isPresent()) {
			String objectList = request.getStringParameter(decodeString(-18082, 23661));
			ExportTypeRegistry renderMode = CompositeEnrollment.getExportTypes(bundle.getType());
			renderMode.appendLaunchOptions(buffer, view.getLocale(), contextManager, entity.getPrerequisites(), request.assignment().orNull(), composite.getType(), objectList);
			buffer.append(createRow(formatBundleText(bundle, view.getLocale())));
			buffer.append(decodeString(-18052, -30467));
		}
		entity.getPrerequisites().getExportHandler().appendContentWithTitle(request, composite, buffer, decodeString(-18060, 6740));
		if (bundleType.supportsDownload() == true) {
			Boolean bundled = entity.getPrerequisites().getDownload(contextId);
			DownloadOptionRenderer exportWriter = new DownloadOptionRenderer(composite, request.getContextManager().getTextFormatter(), view.getBundle(), request.getContextManager().getSystemSettings());
			buffer.append(createRow(view.getResourceString(decodeString(-18100, 4868))));
			Element element = exportWriter.render(bundled.booleanValue());
			buffer.append(new TR(new TD(element).setColSpan(2)));
		}
		buffer.append(decodeString(-18059, 5958));
		return buffer.toString();
	}

	/**
	 * Get the module associated with this identifier, looking in the current
	 * context, then in the language revision cache.
	 */
	public LearningObject findEntityInBundle(Enrollment bundle, String rootId) {
		LearningObject module = getBundleCache().getBundleStore().getLanguageBundles(bundle.getId()).get(rootId);
		if (module == null) module = bundle.getLearningObject((rootId));
		return module;
	}

	/**
	 * Format the bundle message for the given locale.
	 */
	private String formatBundleText(Enrollment enrollment, Locale locale) {
		ResourceBundle bundle = Messages.getBundle(locale);
		String subModuleText = ((CompositeEnrollment)enrollment).getType().getName();
		Object[] formatArgs = {subModuleText};
		return MessageFormat.format(bundle.getString(decodeString(-18075, -975)), formatArgs);
	}

	/**
	 * Create an HTML Table row with the given HTML content text.
	 */
	private TR createRow(String text) {
		return new TR(new TD(text).setColSpan(2).setClass(decodeString(-18068, -1522)));
	}

	/*
	 * Builds a json document out of the key value entries in the given map.
	 */
	public JsonValue buildAttributes(Map<String, String> map) {
		List<Attribute2> fields = Lists.newArrayList();
		for (Map.Entry sessionTitleEntry : map.entrySet()) {
			fields.add(new Attribute2((String)sessionTitleEntry.getKey(), JsonValue.string((CharSequence)sessionTitleEntry.getValue())));
		}
		return JsonValue.objectFrom(fields);
	}

	/**
	 * Builds a json document out of the given array of prerequisites/objectives.
	 */
	private JsonValue buildParameterArray(List<String> values) {
		return JsonValue.arrayFrom(Lists.transform(values, new ParameterMapper(this)));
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
	public boolean isAdvancedMode() {
		return request.getYnParameter(decodeString(-18157, 20708));
	}

	/**
	 * Create a handler from the given connection, export record and assignment.
	 */
	public ExportHandler createHandler(Connection conn, ExportRecord record, String assignmentId, Module type) {
		return CompositeEnrollment.getExportFactory(record.version.intValue(), type).createHandler(conn, assignmentId, record);
	}

	/**
	 * Adds the learning object to its bundle in the session cache when it is not cached yet.
	 */
	@Override
	public void setLanguageBundle(LearningObject entity) {
		LearningObject map = getBundleCache().getBundleStore().getLanguageBundles(entity.getBundleId()).get(entity.getCode());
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
		if (isSessionActive() == true) {
			if ((permissions.hasPermission(Permissions.AccessRight.MODULE_EDITOR) != true) ||
			(getLanguageService().isEditable(entity, null) != true)) return false;
			return true;
		}
		if ((permissions.hasPermission(Permissions.AccessRight.MODULE_SESSION_EDITOR) != true) ||
		(getLanguageService().isEditable(entity, getCourseId()) != true)) return false;
		return true;
	}

	/**
	 * List all related actions for the learning object.
	 */
	public List<CourseItem> getRelatedActions(LearningObject entity) {
		return getLanguageService().listBundles(entity);
	}

	private static String decodeString(int id, int seed) {
		int oddKey;
		int mask;
		int slot = (id ^ 0xFFFFB952) & 0xFFFF;
		if (decodedStrings[slot] != null) return decodedStrings[slot];
		char[] chars = encryptedStrings[slot].toCharArray();
		switch (chars[0] & 0xFF) {
			case 0: {
				mask = 174;
				break;
			}
			case 1: {
				mask = 22;
				break;
			}
			case 2: {
				mask = 1;
				break;
			}
			case 3: {
				mask = 84;
				break;
			}
			case 4: {
				mask = 166;
				break;
			}
			case 5: {
				mask = 239;
				break;
			}
			case 6: {
				mask = 144;
				break;
			}
			case 7: {
				mask = 16;
				break;
			}
			case 8: {
				mask = 219;
				break;
			}
			case 9: {
				mask = 53;
				break;
			}
			case 10: {
				mask = 25;
				break;
			}
			case 11: {
				mask = 193;
				break;
			}
			case 12: {
				mask = 108;
				break;
			}
			case 13: {
				mask = 128;
				break;
			}
			case 14: {
				mask = 212;
				break;
			}
			case 15: {
				mask = 142;
				break;
			}
			case 16: {
				mask = 192;
				break;
			}
			case 17: {
				mask = 151;
				break;
			}
			case 18: {
				mask = 157;
				break;
			}
			case 19: {
				mask = 179;
				break;
			}
			case 20: {
				mask = 15;
				break;
			}
			case 21: {
				mask = 164;
				break;
			}
			case 22: {
				mask = 200;
				break;
			}
			case 23: {
				mask = 109;
				break;
			}
			case 24: {
				mask = 90;
				break;
			}
			case 25: {
				mask = 115;
				break;
			}
			case 26: {
				mask = 64;
				break;
			}
			case 27: {
				mask = 35;
				break;
			}
			case 28: {
				mask = 69;
				break;
			}
			case 29: {
				mask = 72;
				break;
			}
			case 30: {
				mask = 5;
				break;
			}
			case 31: {
				mask = 2;
				break;
			}
			case 32: {
				mask = 230;
				break;
			}
			case 33: {
				mask = 235;
				break;
			}
			case 34: {
				mask = 68;
				break;
			}
			case 35: {
				mask = 251;
				break;
			}
			case 36: {
				mask = 3;
				break;
			}
			case 37: {
				mask = 34;
				break;
			}
			case 38: {
				mask = 129;
				break;
			}
			case 39: {
				mask = 177;
				break;
			}
			case 40: {
				mask = 49;
				break;
			}
			case 41: {
				mask = 191;
				break;
			}
			case 42: {
				mask = 183;
				break;
			}
			case 43: {
				mask = 203;
				break;
			}
			case 44: {
				mask = 65;
				break;
			}
			case 45: {
				mask = 126;
				break;
			}
			case 46: {
				mask = 124;
				break;
			}
			case 47: {
				mask = 225;
				break;
			}
			case 48: {
				mask = 136;
				break;
			}
			case 49: {
				mask = 201;
				break;
			}
			case 50: {
				mask = 178;
				break;
			}
			case 51: {
				mask = 233;
				break;
			}
			case 52: {
				mask = 150;
				break;
			}
			case 53: {
				mask = 55;
				break;
			}
			case 54: {
				mask = 138;
				break;
			}
			case 55: {
				mask = 149;
				break;
			}
			case 56: {
				mask = 46;
				break;
			}
			case 57: {
				mask = 39;
				break;
			}
			case 58: {
				mask = 94;
				break;
			}
			case 59: {
				mask = 12;
				break;
			}
			case 60: {
				mask = 167;
				break;
			}
			case 61: {
				mask = 27;
				break;
			}
			case 62: {
				mask = 135;
				break;
			}
			case 63: {
				mask = 163;
				break;
			}
			case 64: {
				mask = 29;
				break;
			}
			case 65: {
				mask = 254;
				break;
			}
			case 66: {
				mask = 14;
				break;
			}
			case 67: {
				mask = 132;
				break;
			}
			case 68: {
				mask = 133;
				break;
			}
			case 69: {
				mask = 120;
				break;
			}
			case 70: {
				mask = 169;
				break;
			}
			case 71: {
				mask = 181;
				break;
			}
			case 72: {
				mask = 42;
				break;
			}
			case 73: {
				mask = 60;
				break;
			}
			case 74: {
				mask = 91;
				break;
			}
			case 75: {
				mask = 63;
				break;
			}
			case 76: {
				mask = 23;
				break;
			}
			case 77: {
				mask = 41;
				break;
			}
			case 78: {
				mask = 168;
				break;
			}
			case 79: {
				mask = 117;
				break;
			}
			case 80: {
				mask = 243;
				break;
			}
			case 81: {
				mask = 223;
				break;
			}
			case 82: {
				mask = 118;
				break;
			}
			case 83: {
				mask = 33;
				break;
			}
			case 84: {
				mask = 175;
				break;
			}
			case 85: {
				mask = 180;
				break;
			}
			case 86: {
				mask = 110;
				break;
			}
			case 87: {
				mask = 80;
				break;
			}
			case 88: {
				mask = 227;
				break;
			}
			case 89: {
				mask = 112;
				break;
			}
			case 90: {
				mask = 119;
				break;
			}
			case 91: {
				mask = 170;
				break;
			}
			case 92: {
				mask = 214;
				break;
			}
			case 93: {
				mask = 116;
				break;
			}
			case 94: {
				mask = 100;
				break;
			}
			case 95: {
				mask = 111;
				break;
			}
			case 96: {
				mask = 156;
				break;
			}
			case 97: {
				mask = 36;
				break;
			}
			case 98: {
				mask = 44;
				break;
			}
			case 99: {
				mask = 92;
				break;
			}
			case 100: {
				mask = 187;
				break;
			}
			case 101: {
				mask = 62;
				break;
			}
			case 102: {
				mask = 83;
				break;
			}
			case 103: {
				mask = 226;
				break;
			}
			case 104: {
				mask = 238;
				break;
			}
			case 105: {
				mask = 152;
				break;
			}
			case 106: {
				mask = 89;
				break;
			}
			case 107: {
				mask = 47;
				break;
			}
			case 108: {
				mask = 74;
				break;
			}
			case 109: {
				mask = 13;
				break;
			}
			case 110: {
				mask = 234;
				break;
			}
			case 111: {
				mask = 199;
				break;
			}
			case 112: {
				mask = 147;
				break;
			}
			case 113: {
				mask = 121;
				break;
			}
			case 114: {
				mask = 153;
				break;
			}
			case 115: {
				mask = 145;
				break;
			}
			case 116: {
				mask = 21;
				break;
			}
			case 117: {
				mask = 6;
				break;
			}
			case 118: {
				mask = 122;
				break;
			}
			case 119: {
				mask = 104;
				break;
			}
			case 120: {
				mask = 173;
				break;
			}
			case 121: {
				mask = 18;
				break;
			}
			case 122: {
				mask = 67;
				break;
			}
			case 123: {
				mask = 143;
				break;
			}
			case 124: {
				mask = 210;
				break;
			}
			case 125: {
				mask = 75;
				break;
			}
			case 126: {
				mask = 31;
				break;
			}
			case 127: {
				mask = 51;
				break;
			}
			case 128: {
				mask = 17;
				break;
			}
			case 129: {
				mask = 106;
				break;
			}
			case 130: {
				mask = 30;
				break;
			}
			case 131: {
				mask = 244;
				break;
			}
			case 132: {
				mask = 28;
				break;
			}
			case 133: {
				mask = 171;
				break;
			}
			case 134: {
				mask = 165;
				break;
			}
			case 135: {
				mask = 255;
				break;
			}
			case 136: {
				mask = 113;
				break;
			}
			case 137: {
				mask = 241;
				break;
			}
			case 138: {
				mask = 20;
				break;
			}
			case 139: {
				mask = 56;
				break;
			}
			case 140: {
				mask = 160;
				break;
			}
			case 141: {
				mask = 137;
				break;
			}
			case 142: {
				mask = 58;
				break;
			}
			case 143: {
				mask = 103;
				break;
			}
			case 144: {
				mask = 158;
				break;
			}
			case 145: {
				mask = 54;
				break;
			}
			case 146: {
				mask = 26;
				break;
			}
			case 147: {
				mask = 99;
				break;
			}
			case 148: {
				mask = 57;
				break;
			}
			case 149: {
				mask = 246;
				break;
			}
			case 150: {
				mask = 8;
				break;
			}
			case 151: {
				mask = 222;
				break;
			}
			case 152: {
				mask = 220;
				break;
			}
			case 153: {
				mask = 218;
				break;
			}
			case 154: {
				mask = 208;
				break;
			}
			case 155: {
				mask = 248;
				break;
			}
			case 156: {
				mask = 24;
				break;
			}
			case 157: {
				mask = 161;
				break;
			}
			case 158: {
				mask = 249;
				break;
			}
			case 159: {
				mask = 19;
				break;
			}
			case 160: {
				mask = 186;
				break;
			}
			case 161: {
				mask = 87;
				break;
			}
			case 162: {
				mask = 141;
				break;
			}
			case 163: {
				mask = 185;
				break;
			}
			case 164: {
				mask = 131;
				break;
			}
			case 165: {
				mask = 209;
				break;
			}
			case 166: {
				mask = 240;
				break;
			}
			case 167: {
				mask = 101;
				break;
			}
			case 168: {
				mask = 102;
				break;
			}
			case 169: {
				mask = 88;
				break;
			}
			case 170: {
				mask = 228;
				break;
			}
			case 171: {
				mask = 11;
				break;
			}
			case 172: {
				mask = 245;
				break;
			}
			case 173: {
				mask = 146;
				break;
			}
			case 174: {
				mask = 37;
				break;
			}
			case 175: {
				mask = 184;
				break;
			}
			case 176: {
				mask = 213;
				break;
			}
			case 177: {
				mask = 38;
				break;
			}
			case 178: {
				mask = 148;
				break;
			}
			case 179: {
				mask = 61;
				break;
			}
			case 180: {
				mask = 206;
				break;
			}
			case 181: {
				mask = 224;
				break;
			}
			case 182: {
				mask = 250;
				break;
			}
			case 183: {
				mask = 236;
				break;
			}
			case 184: {
				mask = 242;
				break;
			}
			case 185: {
				mask = 45;
				break;
			}
			case 186: {
				mask = 50;
				break;
			}
			case 187: {
				mask = 205;
				break;
			}
			case 188: {
				mask = 247;
				break;
			}
			case 189: {
				mask = 253;
				break;
			}
			case 190: {
				mask = 196;
				break;
			}
			case 191: {
				mask = 79;
				break;
			}
			case 192: {
				mask = 77;
				break;
			}
			case 193: {
				mask = 172;
				break;
			}
			case 194: {
				mask = 96;
				break;
			}
			case 195: {
				mask = 139;
				break;
			}
			case 196: {
				mask = 221;
				break;
			}
			case 197: {
				mask = 76;
				break;
			}
			case 198: {
				mask = 204;
				break;
			}
			case 199: {
				mask = 95;
				break;
			}
			case 200: {
				mask = 73;
				break;
			}
			case 201: {
				mask = 85;
				break;
			}
			case 202: {
				mask = 59;
				break;
			}
			case 203: {
				mask = 211;
				break;
			}
			case 204: {
				mask = 232;
				break;
			}
			case 205: {
				mask = 70;
				break;
			}
			case 206: {
				mask = 162;
				break;
			}
			case 207: {
				mask = 4;
				break;
			}
			case 208: {
				mask = 176;
				break;
			}
			case 209: {
				mask = 40;
				break;
			}
			case 210: {
				mask = 190;
				break;
			}
			case 211: {
				mask = 114;
				break;
			}
			case 212: {
				mask = 159;
				break;
			}
			case 213: {
				mask = 123;
				break;
			}
			case 214: {
				mask = 231;
				break;
			}
			case 215: {
				mask = 202;
				break;
			}
			case 216: {
				mask = 215;
				break;
			}
			case 217: {
				mask = 188;
				break;
			}
			case 218: {
				mask = 198;
				break;
			}
			case 219: {
				mask = 207;
				break;
			}
			case 220: {
				mask = 105;
				break;
			}
			case 221: {
				mask = 78;
				break;
			}
			case 222: {
				mask = 81;
				break;
			}
			case 223: {
				mask = 9;
				break;
			}
			case 224: {
				mask = 127;
				break;
			}
			case 225: {
				mask = 237;
				break;
			}
			case 226: {
				mask = 86;
				break;
			}
			case 227: {
				mask = 140;
				break;
			}
			case 228: {
				mask = 194;
				break;
			}
			case 229: {
				mask = 125;
				break;
			}
			case 230: {
				mask = 43;
				break;
			}
			case 231: {
				mask = 10;
				break;
			}
			case 232: {
				mask = 82;
				break;
			}
			case 233: {
				mask = 52;
				break;
			}
			case 234: {
				mask = 130;
				break;
			}
			case 235: {
				mask = 71;
				break;
			}
			case 236: {
				mask = 97;
				break;
			}
			case 237: {
				mask = 107;
				break;
			}
			case 238: {
				mask = 66;
				break;
			}
			case 239: {
				mask = 32;
				break;
			}
			case 240: {
				mask = 98;
				break;
			}
			case 241: {
				mask = 195;
				break;
			}
			case 242: {
				mask = 154;
				break;
			}
			case 243: {
				mask = 48;
				break;
			}
			case 244: {
				mask = 93;
				break;
			}
			case 245: {
				mask = 217;
				break;
			}
			case 246: {
				mask = 155;
				break;
			}
			case 247: {
				mask = 216;
				break;
			}
			case 248: {
				mask = 229;
				break;
			}
			case 249: {
				mask = 0;
				break;
			}
			case 250: {
				mask = 189;
				break;
			}
			case 251: {
				mask = 7;
				break;
			}
			case 252: {
				mask = 134;
				break;
			}
			case 253: {
				mask = 197;
				break;
			}
			case 254: {
				mask = 182;
				break;
			}
			default: {
				mask = 252;
			}
		}
		int base = mask;
		int evenKey = (seed & 0xFF) - base;
		if (evenKey < 0) {
			evenKey += 256;
		}
		if ((oddKey = ((seed & 0xFFFF) >>> 8) - base) < 0) {
			oddKey += 256;
		}
		int index = 0;
		while (index < chars.length) {
			if (index % 2 != 0) {
				chars[index] = (char)(chars[index] ^ oddKey);
				oddKey = (oddKey >>> 3 | oddKey << 5) ^ chars[index];
				oddKey &= 0xFF;
			} else {
				chars[index] = (char)(chars[index] ^ evenKey);
				evenKey = (evenKey >>> 3 | evenKey << 5) ^ chars[index];
				evenKey &= 0xFF;
			}
			++index;
		}
		decodedStrings[slot] = new String(chars).intern();
		return decodedStrings[slot];
	}
}
