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
import com.lorlator.view.editor.ModuleContentEditorView;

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
 * Editor for the language bundles of a module.
 * Extends {@link BaseModulePage}.
 */
public class ModuleEditor extends 
      BaseModulePage<LearningObject, LearningObjectLanguageService> {

   private static final String[] STRING_TABLE;

   private static final String[] STRING_CACHE;

   // Unpacks the encoded string table that decode(int, int) reads from
   static {
      String[] strings = new String[66];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char segmentLength = '\u0007';
      int offset = -1;
      int mask = 118;
      boolean lastBlock = false;
      while ( true ) {
         offset++;
         char[] chars = packed.substring( offset, offset + segmentLength ).toCharArray();
         int index = 0;
         do {
            int key;
            switch ( index % 7 ) {
               case 0:
                  key = 17;
                  break;
               case 1:
                  key = 191;
                  break;
               case 2:
                  key = 169;
                  break;
               case 3:
                  key = 20;
                  break;
               case 4:
                  key = 218;
                  break;
               case 5:
                  key = 233;
                  break;
               default:
                  key = 41;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (mask ^ key));
            index++;
         } while ( index < chars.length );
         strings[count++] = new String( chars ).intern();
         if ( (offset += segmentLength) < packedLength ) {
            segmentLength = packed.charAt( offset );
            continue;
         }
         if ( lastBlock ) {
            break;
         }
         packed = "";
         packedLength = packed.length();
         segmentLength = '\u0007';
         offset = -1;
         mask = 56;
         lastBlock = true;
      }
      STRING_TABLE = strings;
      STRING_CACHE = new String[66];
   }

   public static final String TITLE_PARAM = decode( 21799, 22339 );

   public static final String KIND_PARAM = decode( 21774, -17834 );

   public static final String ACTION_PARAM = decode( 21776, -27898 );

   public static final String TARGET_PARAM = decode( 21763, 2311 );

   public static final String SOURCE_PARAM = decode( 21813, 5822 );

   public static final String FORMAT_PARAM = decode( 21812, 24015 );

   public static final String DEFAULT_TITLE_PARAM = decode( 21816, -3057 );

   public static final String ORDER_PARAM = decode( 21779, -20933 );

   public static final String STATUS_PARAM = decode( 21767, 28700 );

   public static final String COUNT_PARAM = decode( 21772, 7601 );

   public static final String LANGUAGE_VALUES_PARAM = decode( 21791, 6090 );

   public static final String PREVIEW_PARAM = decode( 21787, -29055 );

   public static final String SCOPE_PARAM = decode( 21820, -14557 );

   private final LearningObjectLanguageService languageService;

   /**
    * Create a module editor page for the specified page context.
    */
   public ModuleEditor(TransactionContext context) {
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
      Enrollment bundle = getCourse(bundleID);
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
      return getCourse(getModuleId()).getLearningObject((getRootId()));
   }

   @Override
   public Attribute2[] buildFieldList(LearningObject entity) {
      return new Attribute2[]{idAttribute,
      new Attribute2(decode( 21808, -7399 ), JsonValue.string(entity.getTitle())),
      new Attribute2(decode( 21823, -18077 ), JsonValue.string(entity.getDescription())),
      new Attribute2(decode( 21814, -2983 ), JsonValue.string(entity.getDurationNotes())),
      new Attribute2(decode( 21783, 28863 ), JsonValue.string(entity.getSupportContact())),
      new Attribute2(decode( 21796, 18524 ), buildValueList(entity.getAudiences())),
      new Attribute2(decode( 21800, -31813 ), buildValueList(entity.getObjectives())),
      new Attribute2(decode( 21765, -26921 ), buildMap(entity.getSessionTitles())),
      new Attribute2(decode( 21798, 26174 ), buildMap(entity.getSessionDescriptions())),
      new Attribute2(decode( 21794, -24349 ), JsonValue.valueOf(entity.isEnabled()))};
   }

   @Override
   public EditorView<LearningObject, LearningObjectLanguageService, ModuleEditor> createView(LearningObject entity) {
      return new ModuleContentEditorView(entity, getCourse(getModuleId()), getEditorKind(), canEdit(entity), this);
   }

   /**
    * Process the current action for this page.
    */
   @Override
   public boolean processActions(LearningObject entity)
   throws MessageException {
      boolean changed = false;
      ScoreRecord[] actions = ScoreRecord.values();
      int count = actions.length;
      for (int index = 0; index < count; ++index) {
         ScoreRecord action = actions[index];
         if ((getEditorKind() == null) ||
         (!getEditorKind().equals(action))) continue;
         if (isPreviewEnabled() != true) {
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
      getEditorKind().execute(this);
   }

   /**
    * Invokes the correct action for the current action of this page.
    */
   @Override
   public void invokeAction()
   throws MessageException {
      getEditorKind().prepare(this);
   }

   /**
    * Get the course id parameter from the action parameter, if available.
    *
    * @return Either the course id parameter, or null if none is available.
    */
   public String getTitle() {
      return (isTitleBlank()) ? (null) : (getRawTitle().split(decode( 21786, -19252 ))[0]);
   }

   /**
    * Validate the title of this module to be sure it's not empty or too long.
    */
   public void validateTitle()
   throws MessageException {
      Enrollment bundle = getCourse(getModuleId());
      String courseId = getTitle();
      if (bundle.isTitleRequired() == true) {
         if ((Validate.isNull(getLocalizedTitle(courseId)) == true)) {
            throw (new MessageException(decode( 21790, 24567 )));
         }
         if ((getLocalizedTitle(courseId).length() > getMaxLength()) == true) {
            throw (new MessageException(MessageFormat.format(getResources().getBundle().getString(decode( 21797, -5346 )), new Object[]{Integer.valueOf(getMaxLength())})));
         }
      }
      Integer maxLength = LearningObjectField.TITLE.getMaxLength();
      if (Validate.isNull(getLocalizedTitle(courseId)) == true) return;
      if ((getLocalizedTitle(courseId).length() > maxLength.intValue()) != true) return;
      throw (new MessageException(decode( 21807, 27285 )));
   }

   /**
    * Validate module ID field.
    */
   public void checkCatalogAssigned()
   throws MessageException {
      boolean valid = KeyBuilder.isValid(getSettings(), getModuleId(), null) == true;
      if (valid != true) throw (new MessageException(decode( 21792, -7282 )));
   }

   /**
    * Validate module ID field with courseID.
    */
   public void checkCatalogAssignedTitle()
   throws MessageException {
      boolean valid = KeyBuilder.isValid(getSettings(), getModuleId(), getTitle()) == true;
      if (valid != true) throw (new MessageException(decode( 21778, -27922 )));
   }

   /**
    * Validate to check if the user has permission to edit.
    */
   public void checkCatalogPermission()
   throws MessageException {
      if (getLanguageService().isEditable(findEntity(), null) != true) throw (new MessageException(decode( 21822, -31010 )));
   }

   /**
    * Validate to check if the user has permission to edit under given courseId.
    */
   public void checkCatalogPermissionTitle()
   throws MessageException {
      if (getLanguageService().isEditable(findEntity(), getTitle()) != true) throw (new MessageException(decode( 21760, 26323 )));
   }

   /**
    * Validate all the fields for this page.
    */
   public void validateFields()
   throws MessageException {
      validateBaseFields();
      Integer codeMaxLength = LearningObjectField.CODE.getMaxLength();
      if ((Validate.isNull(getDescription()) != true) && ((getDescription().length() > codeMaxLength.intValue()) == true)) throw (new MessageException(decode( 21826, 19504 )));
      Integer displayNameMaxLength = LearningObjectField.DISPLAY_NAME.getMaxLength();
      if ((Validate.isNull(getSubtitle()) != true) && ((getSubtitle().length() > displayNameMaxLength.intValue()) == true)) throw (new MessageException(decode( 21807, 27285 )));
      Integer prerequisiteMaxLength = LearningObjectField.PREREQUISITE_ID.getMaxLength();
      Iterator iterator = getLanguageValues().iterator();
      while (true) {
         if (iterator.hasNext() != true) return;
         String prerequisiteId = (String)iterator.next();
         if ((Validate.isNull(prerequisiteId) != true) && ((prerequisiteId.length() > prerequisiteMaxLength.intValue()) == true)) throw (new MessageException(decode( 21806, 15853 )));
      }
   }

   /**
    * Validate all the fields of the objective list for this page.
    */
   public void validateSections()
   throws MessageException {
      Integer objectiveMaxLength = LearningObjectField.OBJECTIVE_ID.getMaxLength();
      Iterator iterator = getLanguageValueList().iterator();
      while (true) {
         if (iterator.hasNext() != true) return;
         String objectiveID = (String)iterator.next();
         if ((Validate.isNull(objectiveID) != true) && ((objectiveID.length() > objectiveMaxLength.intValue()) == true)) throw (new MessageException(decode( 21768, 21276 )));
      }
   }

   /**
    * Get the current view mode of the page.
    */
   public ViewMode getViewMode() {
      String mode = request.getStringParameter(decode( 21785, -11008 ));
      if (Validate.isBlank(mode) == true) {
         mode = ViewMode.VIEW.name();
      }
      return ViewMode.valueOf(mode);
   }

   /**
    * Get a parameter value with the given base name.
    */
   public String getLocalizedTitle(String name) {
      return request.getStringParameter(decode( 21818, 21603 ) + name);
   }

   /**
    * Get a parameter value with the given base name.
    */
   public String getLocalizedDescription(String name) {
      return request.getStringParameter(decode( 21801, -30411 ) + name);
   }

   /**
    * Get the name parameter for the page.
    */
   @Override
   public String getName() {
      return request.getStringParameter(decode( 21780, 7717 ));
   }

   /**
    * Get the description parameter for the page.
    */
   public String getDefaultTitle() {
      return request.getStringParameter(DEFAULT_TITLE_PARAM);
   }

   /**
    * Get the code parameter for the page.
    */
   public String getDescription() {
      return request.getStringParameter(decode( 21804, -29080 ));
   }

   /**
    * Get the display name parameter for the page.
    */
   public String getSubtitle() {
      return request.getStringParameter(decode( 21795, 18918 ));
   }

   /**
    * Get the list of prerequisite IDs for the page.
    */
   public List<String> getLanguageValues() {
      return Lists.newArrayList(request.getUtf8ParameterValues(decode( 21805, -14439 )));
   }

   /**
    * Get the list of objective IDs for the page.
    */
   public List<String> getLanguageValueList() {
      return Lists.newArrayList(request.getUtf8ParameterValues(decode( 21791, 6090 )));
   }

   /**
    * Filter an input list and return the result.
    */
   public List<String> filterValues(List<String> list) {
      return CollectionUtil.filter(list, new ValueFilter(this));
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
      return request.getStringParameter(decode( 21809, -28270 ));
   }

   /**
    * Get the bundle for this module, looking in the session cache first, before
    * looking it up.
    */
   public Enrollment getCourse(String assignmentId) {
      Enrollment bundle = null;
      if (sessionCache != null) {
         bundle = sessionCache.getBundleStore().find(contextId, assignmentId);
      }
      if (bundle == null) bundle = loadCourse(assignmentId);
      return bundle;
   }

   /**
    * Looks up a module in the cache and if not found it will load it.
    */
   public Enrollment loadCourse(String assignmentId) {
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
   public CourseAttemptDao newCourseAccess() {
      return new CourseAttemptDao(getSessionContext());
   }

   /**
    * Raise an exception if one of the numeric parameters is invalid.
    */
   public void validateParameters()
   throws MessageException {
      validatePositiveInteger(decode( 21781, -12560 ));
      validatePositiveInteger(decode( 21821, 19121 ));
   }

   /**
    * Raise an exception if the given parameter key is not a positive integer.
    */
   private void validatePositiveInteger(String parameterKey)
   throws MessageException {
      String value = request.getStringParameter(parameterKey);
      if (StringUtils.isNotBlank(value) == true) {
         if (NumberUtils.isNumber(value) != true) {
            throw (new MessageException(decode( 21769, 3772 )));
         }
         if (Integer.parseInt(value) <= 0) throw (new MessageException(decode( 21789, -25769 )));
      }
   }

   /**
    * Update the module and current export record details based on
    * request parameters.
    */
   public boolean applySettings(ContentRevision module, boolean isMove)
   throws MessageException {
      boolean changed = false;
      Enrollment enrollment = getCourse(getModuleId());
      if ((enrollment instanceof CompositeEnrollment) != true) return false;
      CompositeEnrollment bundle = (CompositeEnrollment)enrollment;
      boolean hasWindow = request.getYnParameter(decode( 21810, -8318 ));
      boolean autoOpen = request.getYnParameter(decode( 21775, 13959 ));
      String startPage = request.getStringParameter(decode( 21773, -19079 ), module.getExportRecord().title);
      int windowWidth = request.getIntParameter(decode( 21781, -12560 ), module.getWindowWidth());
      int windowHeight = request.getIntParameter(decode( 21821, 19121 ), module.getWindowHeight());
      boolean download = request.getYnParameter(decode( 21803, 30210 ));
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
      int newExportType = request.getIntParameter(decode( 21817, 7813 ), module.getExportRecord().version.intValue());
      ExportTypeRegistry oldFactory = CompositeEnrollment.getExportTypes(bundle.getType());
      ExportHandler oldHandler = null;
      int initialExportType = request.getIntParameter(decode( 21819, 30794 ), newExportType);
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
            throw (new IllegalArgumentException(decode( 21815, 30126 )));
         }
      }
      else {
         if (module.getExportHandler() == null) {
            module.setExportHandler(CompositeEnrollment.getExportFactory(module.getExportRecord().version.intValue(), enrollment.getType()).createHandler(getSessionContext(), getModuleId(), module.getExportRecord()));
         }
         module.getExportRecord().version = initialExportType;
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
      oldContent.appendContentWithTitle(request, bundle, oldBuffer, decode( 21788, 13499 ));
      StringBuilder newBuffer = new StringBuilder();
      newContent.appendContentWithTitle(request, bundle, newBuffer, decode( 21788, 13499 ));
      return StringUtils.equals(oldBuffer.toString(), newBuffer.toString()) == false;
   }

   /**
    * Create the lesson query implementation for the editor page.
    */
   public LessonAttemptDao newLessonAccess(String courseAttemptId) {
      return new LessonAttemptDao(getSessionContext());
   }

   /**
    * Get the assignment ID split parameter from the request.
    */
   public String getRawTitle() {
      return request.getStringParameter(TITLE_PARAM, getModuleId());
   }

   /**
    * Returns true if this session has a valid parameter value assignment.
    */
   public boolean isTitleBlank() {
      return (request.getStringParameter(TITLE_PARAM, getModuleId()).contains("") == false);
   }

   /**
    * Gets the action list.
    */
   public List<EditorAction> buildRow(Module moduleType) {
      return EditorAction.listFor(moduleType, isTitleBlank(), findEntity(), getLanguageService(), getTitle());
   }

   /**
    * Get the current activated action.
    */
   public ScoreRecord getEditorKind() {
      return ScoreRecord.fromParameter(request.getStringParameter(KIND_PARAM), isTitleBlank(), this);
   }

   /**
    * Build the HTML content of the content settings for the given entity.
    */
   public String renderSettings(LearningObject entity, ViewContext view, Enrollment bundle) {
      StringBuilder buffer = new StringBuilder();
      buffer.append(FormFields.hiddenInput(decode( 21817, 7813 ), entity.getPrerequisites().getExportRecord().version.intValue()));
      buffer.append(decode( 21827, -29386 ));
      CompositeEnrollment composite = (CompositeEnrollment)bundle;
      ExportHandlerFactory bundleType = CompositeEnrollment.getExportFactory(entity.getPrerequisites().getExportRecord().version.intValue(), composite.getType());
      ContextManager contextManager = view.getContextManager();
      if (entity.getPrerequisites().getExportHandler() == null) {
         entity.getPrerequisites().setExportHandler(getLanguageOf(getSessionContext(), entity.getPrerequisites().getExportRecord(), getModuleId(), bundle.getType()));
      }
      if (bundleType.isStandard() == true || bundleType.isOptional() == true && contextManager.getSystemConfig().getContentServer().isPresent()) {
         String objectList = request.getStringParameter(decode( 21766, 12088 ));
         ExportTypeRegistry renderMode = CompositeEnrollment.getExportTypes(bundle.getType());
         renderMode.appendLaunchOptions(buffer, view.getLocale(), contextManager, entity.getPrerequisites(), request.assignment().orNull(), composite.getType(), objectList);
         buffer.append(titleCell(getLanguageLabel(bundle, view.getLocale())));
         buffer.append(decode( 21770, -23242 ));
      }
      entity.getPrerequisites().getExportHandler().appendContentWithTitle(request, composite, buffer, decode( 21788, 13499 ));
      if (bundleType.supportsDownload() == true) {
         Boolean bundled = entity.getPrerequisites().getDownload(contextId);
         DownloadOptionRenderer exportWriter = new DownloadOptionRenderer(composite, request.getContextManager().getTextFormatter(), view.getBundle(), request.getContextManager().getSystemSettings());
         buffer.append(titleCell(view.getResourceString(decode( 21761, 13245 ))));
         Element element = exportWriter.render(bundled.booleanValue());
         buffer.append(new TR(new TD(element).setColSpan(2)));
      }
      buffer.append(decode( 21802, -22456 ));
      return buffer.toString();
   }

   /**
    * Get the module associated with this identifier, looking in the current
    * context, then in the language revision cache.
    */
   public LearningObject getContent(Enrollment bundle, String rootId) {
      LearningObject module = (LearningObject)getBundleCache().getBundleStore().getLanguageBundles(bundle.getId()).get(rootId);
      if (module == null) module = bundle.getLearningObject((rootId));
      return module;
   }

   /**
    * Format the bundle message for the given locale.
    */
   private String getLanguageLabel(Enrollment enrollment, Locale locale) {
      ResourceBundle bundle = Messages.getBundle(locale);
      String subModuleText = ((CompositeEnrollment)enrollment).getType().getName();
      Object[] formatArgs = {subModuleText};
      return MessageFormat.format(bundle.getString(decode( 21782, 22317 )), formatArgs);
   }

   /**
    * Create an HTML Table row with the given HTML content text.
    */
   private TR titleCell(String text) {
      return new TR(new TD(text).setColSpan(2).setClass(decode( 21793, 2067 )));
   }

   /*
    * Builds a json document out of the key value entries in the given map.
    */
   public JsonValue buildMap(Map<String, String> map) {
      List<Attribute2> fields = Lists.newArrayList();
      for (Map.Entry sessionTitleEntry : map.entrySet()) {
         fields.add(new Attribute2((String)sessionTitleEntry.getKey(), JsonValue.string((CharSequence)sessionTitleEntry.getValue())));
      }
      return JsonValue.objectFrom(fields);
   }

   /**
    * Builds a json document out of the given array of prerequisites/objectives.
    */
   private JsonValue buildValueList(List<String> values) {
      return JsonValue.arrayFrom(Lists.transform(values, new NameFormatter(this)));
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
   public boolean isPreviewEnabled() {
      return request.getYnParameter(decode( 21787, -29055 ));
   }

   /**
    * Create a handler from the given connection, export record and assignment.
    */
   public ExportHandler getLanguageOf(Connection conn, ExportRecord record, String assignmentId, Module type) {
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
      if (isTitleBlank() == true) {
         if ((permissions.hasPermission(Permissions.AccessRight.MODULE_EDITOR) != true) ||
         (getLanguageService().isEditable(entity, null) != true)) return false;
         return true;
      }
      if ((permissions.hasPermission(Permissions.AccessRight.MODULE_SESSION_EDITOR) != true) ||
      (getLanguageService().isEditable(entity, getTitle()) != true)) return false;
      return true;
   }

   /**
    * List all related actions for the learning object.
    */
   public List<CourseItem> getCatalogEntries(LearningObject entity) {
      return getLanguageService().listBundles(entity);
   }

   private static String decode( int id, int seed ) {
      int index = (id ^ 0x5503) & 0xffff;
      if ( STRING_CACHE[index] == null ) {
         char[] chars = STRING_TABLE[index].toCharArray();
         int shift;
         switch ( chars[0] & 0xff ) {
            case 0: shift = 247; break;
            case 1: shift = 30; break;
            case 2: shift = 149; break;
            case 3: shift = 232; break;
            case 4: shift = 48; break;
            case 5: shift = 69; break;
            case 6: shift = 93; break;
            case 7: shift = 172; break;
            case 8: shift = 142; break;
            case 9: shift = 162; break;
            case 10: shift = 91; break;
            case 11: shift = 192; break;
            case 12: shift = 81; break;
            case 13: shift = 106; break;
            case 14: shift = 227; break;
            case 15: shift = 28; break;
            case 16: shift = 14; break;
            case 17: shift = 225; break;
            case 18: shift = 171; break;
            case 19: shift = 182; break;
            case 20: shift = 173; break;
            case 21: shift = 84; break;
            case 22: shift = 74; break;
            case 23: shift = 7; break;
            case 24: shift = 18; break;
            case 25: shift = 121; break;
            case 26: shift = 185; break;
            case 27: shift = 203; break;
            case 28: shift = 49; break;
            case 29: shift = 63; break;
            case 30: shift = 204; break;
            case 31: shift = 164; break;
            case 32: shift = 127; break;
            case 33: shift = 206; break;
            case 34: shift = 60; break;
            case 35: shift = 39; break;
            case 36: shift = 219; break;
            case 37: shift = 200; break;
            case 38: shift = 114; break;
            case 39: shift = 16; break;
            case 40: shift = 122; break;
            case 41: shift = 135; break;
            case 42: shift = 42; break;
            case 43: shift = 101; break;
            case 44: shift = 150; break;
            case 45: shift = 37; break;
            case 46: shift = 138; break;
            case 47: shift = 75; break;
            case 48: shift = 153; break;
            case 49: shift = 226; break;
            case 50: shift = 134; break;
            case 51: shift = 0; break;
            case 52: shift = 109; break;
            case 53: shift = 59; break;
            case 54: shift = 250; break;
            case 55: shift = 1; break;
            case 56: shift = 186; break;
            case 57: shift = 154; break;
            case 58: shift = 107; break;
            case 59: shift = 41; break;
            case 60: shift = 234; break;
            case 61: shift = 3; break;
            case 62: shift = 4; break;
            case 63: shift = 216; break;
            case 64: shift = 223; break;
            case 65: shift = 6; break;
            case 66: shift = 115; break;
            case 67: shift = 193; break;
            case 68: shift = 27; break;
            case 69: shift = 158; break;
            case 70: shift = 56; break;
            case 71: shift = 161; break;
            case 72: shift = 222; break;
            case 73: shift = 212; break;
            case 74: shift = 131; break;
            case 75: shift = 35; break;
            case 76: shift = 188; break;
            case 77: shift = 187; break;
            case 78: shift = 168; break;
            case 79: shift = 236; break;
            case 80: shift = 239; break;
            case 81: shift = 220; break;
            case 82: shift = 183; break;
            case 83: shift = 36; break;
            case 84: shift = 61; break;
            case 85: shift = 237; break;
            case 86: shift = 207; break;
            case 87: shift = 165; break;
            case 88: shift = 254; break;
            case 89: shift = 31; break;
            case 90: shift = 26; break;
            case 91: shift = 184; break;
            case 92: shift = 11; break;
            case 93: shift = 38; break;
            case 94: shift = 148; break;
            case 95: shift = 181; break;
            case 96: shift = 102; break;
            case 97: shift = 235; break;
            case 98: shift = 210; break;
            case 99: shift = 113; break;
            case 100: shift = 85; break;
            case 101: shift = 124; break;
            case 102: shift = 240; break;
            case 103: shift = 196; break;
            case 104: shift = 143; break;
            case 105: shift = 157; break;
            case 106: shift = 245; break;
            case 107: shift = 129; break;
            case 108: shift = 176; break;
            case 109: shift = 78; break;
            case 110: shift = 197; break;
            case 111: shift = 97; break;
            case 112: shift = 73; break;
            case 113: shift = 82; break;
            case 114: shift = 217; break;
            case 115: shift = 146; break;
            case 116: shift = 34; break;
            case 117: shift = 96; break;
            case 118: shift = 2; break;
            case 119: shift = 8; break;
            case 120: shift = 120; break;
            case 121: shift = 231; break;
            case 122: shift = 112; break;
            case 123: shift = 145; break;
            case 124: shift = 55; break;
            case 125: shift = 125; break;
            case 126: shift = 94; break;
            case 127: shift = 86; break;
            case 128: shift = 128; break;
            case 129: shift = 178; break;
            case 130: shift = 242; break;
            case 131: shift = 104; break;
            case 132: shift = 83; break;
            case 133: shift = 156; break;
            case 134: shift = 111; break;
            case 135: shift = 174; break;
            case 136: shift = 211; break;
            case 137: shift = 76; break;
            case 138: shift = 252; break;
            case 139: shift = 70; break;
            case 140: shift = 43; break;
            case 141: shift = 90; break;
            case 142: shift = 194; break;
            case 143: shift = 123; break;
            case 144: shift = 189; break;
            case 145: shift = 40; break;
            case 146: shift = 201; break;
            case 147: shift = 44; break;
            case 148: shift = 166; break;
            case 149: shift = 238; break;
            case 150: shift = 130; break;
            case 151: shift = 195; break;
            case 152: shift = 21; break;
            case 153: shift = 233; break;
            case 154: shift = 136; break;
            case 155: shift = 249; break;
            case 156: shift = 170; break;
            case 157: shift = 66; break;
            case 158: shift = 167; break;
            case 159: shift = 88; break;
            case 160: shift = 68; break;
            case 161: shift = 108; break;
            case 162: shift = 198; break;
            case 163: shift = 159; break;
            case 164: shift = 98; break;
            case 165: shift = 163; break;
            case 166: shift = 87; break;
            case 167: shift = 180; break;
            case 168: shift = 25; break;
            case 169: shift = 17; break;
            case 170: shift = 137; break;
            case 171: shift = 244; break;
            case 172: shift = 46; break;
            case 173: shift = 144; break;
            case 174: shift = 255; break;
            case 175: shift = 152; break;
            case 176: shift = 229; break;
            case 177: shift = 118; break;
            case 178: shift = 47; break;
            case 179: shift = 117; break;
            case 180: shift = 71; break;
            case 181: shift = 191; break;
            case 182: shift = 24; break;
            case 183: shift = 12; break;
            case 184: shift = 22; break;
            case 185: shift = 80; break;
            case 186: shift = 9; break;
            case 187: shift = 19; break;
            case 188: shift = 67; break;
            case 189: shift = 54; break;
            case 190: shift = 10; break;
            case 191: shift = 52; break;
            case 192: shift = 175; break;
            case 193: shift = 92; break;
            case 194: shift = 246; break;
            case 195: shift = 53; break;
            case 196: shift = 13; break;
            case 197: shift = 33; break;
            case 198: shift = 190; break;
            case 199: shift = 29; break;
            case 200: shift = 15; break;
            case 201: shift = 65; break;
            case 202: shift = 132; break;
            case 203: shift = 116; break;
            case 204: shift = 89; break;
            case 205: shift = 248; break;
            case 206: shift = 199; break;
            case 207: shift = 147; break;
            case 208: shift = 79; break;
            case 209: shift = 77; break;
            case 210: shift = 119; break;
            case 211: shift = 253; break;
            case 212: shift = 179; break;
            case 213: shift = 151; break;
            case 214: shift = 5; break;
            case 215: shift = 64; break;
            case 216: shift = 209; break;
            case 217: shift = 213; break;
            case 218: shift = 105; break;
            case 219: shift = 103; break;
            case 220: shift = 202; break;
            case 221: shift = 62; break;
            case 222: shift = 100; break;
            case 223: shift = 221; break;
            case 224: shift = 214; break;
            case 225: shift = 140; break;
            case 226: shift = 228; break;
            case 227: shift = 51; break;
            case 228: shift = 205; break;
            case 229: shift = 126; break;
            case 230: shift = 251; break;
            case 231: shift = 230; break;
            case 232: shift = 208; break;
            case 233: shift = 177; break;
            case 234: shift = 58; break;
            case 235: shift = 95; break;
            case 236: shift = 45; break;
            case 237: shift = 110; break;
            case 238: shift = 243; break;
            case 239: shift = 169; break;
            case 240: shift = 99; break;
            case 241: shift = 72; break;
            case 242: shift = 50; break;
            case 243: shift = 20; break;
            case 244: shift = 160; break;
            case 245: shift = 218; break;
            case 246: shift = 155; break;
            case 247: shift = 141; break;
            case 248: shift = 57; break;
            case 249: shift = 139; break;
            case 250: shift = 133; break;
            case 251: shift = 224; break;
            case 252: shift = 32; break;
            case 253: shift = 23; break;
            case 254: shift = 241; break;
            default: shift = 215; break;
         }
         int evenKey = (seed & 0xff) - shift;
         if ( evenKey < 0 ) {
            evenKey += 256;
         }
         int oddKey = ((seed & 0xffff) >>> 8) - shift;
         if ( oddKey < 0 ) {
            oddKey += 256;
         }
         for ( int j = 0; j < chars.length; j++ ) {
            if ( j % 2 == 0 ) {
               chars[j] = (char) (chars[j] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
            }
            else {
               chars[j] = (char) (chars[j] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
            }
         }
         STRING_CACHE[index] = new String( chars ).intern();
      }
      return STRING_CACHE[index];
   }
}
