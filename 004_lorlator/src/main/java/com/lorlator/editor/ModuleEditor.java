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
 * Extends {@link AbstractEditor}.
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
    * Constructs the ModuleEditor, initializing it with the given transaction context.
    *
    * @param context  the transaction context
    */
   public ModuleEditor( TransactionContext context ) {
      super( context );
      languageService = new LearningObjectLanguageService( context.getConnection(), context.getIDManager(), context.getContextManager().getAccessContext(), context.getUserSession(), context.getContextManager().getSearchSettings(), getSettings() );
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

      Integer modeCode = null;
      String name = null;

      if ( isNotNumeric( getIdParam() ) ) {
         name = getIdParam();
      }
      else {
         modeCode = Integer.parseInt( getIdParam() );
      }

      LearningObject content = new LearningObject( null, getModuleId(), name, false, modeCode, getVersionMarker() );

      content.setTitle( getName() );

      Enrollment course = getCourse( getModuleId() );

      if ( Module.ROOT.equals( course.getType() ) ) {
         for ( final CourseItem enrollment : course.getItems().values() ) {
            enrollment.addLearningObjects( Collections.singletonList( content ) );
         }
      }

      return content;
   }


   @Override
   public LearningObject findEntity() {
      Enrollment course = getCourse( getModuleId() );
      return course.getLearningObject( getRootId() );
   }


   @Override
   public Attribute2[] buildFieldList( LearningObject content ) {

      return new Attribute2[] { idAttribute, new Attribute2( decode( 21808, -7399 ), JsonValue.string( content.getTitle() ) ), new Attribute2( decode( 21823, -18077 ), JsonValue.string( content.getDescription() ) ), new Attribute2( decode( 21814, -2983 ), JsonValue.string( content.getDurationNotes() ) ), new Attribute2( decode( 21783, 28863 ), JsonValue.string( content.getSupportContact() ) ), new Attribute2( decode( 21796, 18524 ), buildValueList( content.getAudiences() ) ), new Attribute2( decode( 21800, -31813 ), buildValueList( content.getObjectives() ) ), new Attribute2( decode( 21765, -26921 ), buildMap( content.getSessionTitles() ) ), new Attribute2( decode( 21798, 26174 ), buildMap( content.getSessionDescriptions() ) ), new Attribute2( decode( 21794, -24349 ), JsonValue.valueOf( content.isEnabled() ) ) };
   }


   @Override
   public EditorView<LearningObject, LearningObjectLanguageService, ModuleEditor> createView( LearningObject content ) {
      Enrollment course = getCourse( getModuleId() );
      return new ModuleContentEditorView( content, course, getEditorKind(), canEdit( content ), this );
   }


   @Override
   public boolean processActions( LearningObject content ) throws MessageException {

      boolean permission = false;

      for ( final ScoreRecord type : ScoreRecord.values() ) {
         if ( getEditorKind() != null && getEditorKind().equals( type ) ) {
            if ( !isPreviewEnabled() ) {
               type.prepare( this );
            }

            if ( type.apply( this, content ) ) {
               permission = true;
            }
            break;
         }
      }
      content.setSignature( getVersionMarker() );
      return permission;
   }


   @Override
   public void setDescription( String title ) {
      getBundleCache().getBundleStore().putDescription( getModuleId(), title );
   }


   @Override
   public void invokeCurrentAction() throws MessageException {
      getEditorKind().execute( this );
   }


   @Override
   public void invokeAction() throws MessageException {
      getEditorKind().prepare( this );
   }


   public String getTitle() {
      if ( isTitleBlank() ) {
         return null;
      }
      else {
         return getRawTitle().split( decode( 21786, -19252 ) )[0];
      }
   }


   public void validateTitle() throws MessageException {
      Enrollment course = getCourse( getModuleId() );
      String localizedTitleParam = getTitle();

      if ( course.isTitleRequired() ) {
         if ( !Validate.isNull( getLocalizedTitle( localizedTitleParam ) ) ) {
            int maxLen = getMaxLength();
            if ( getLocalizedTitle( localizedTitleParam ).length() > maxLen ) {

               ResourceBundle resources = getResources().getBundle();

               throw new MessageException( MessageFormat.format( resources.getString( decode( 21790, 24567 ) ), maxLen ) );
            }
         }
         else {
            throw new MessageException( decode( 21797, -5346 ) );
         }
      }

      Integer maxLen = LearningObjectField.TITLE.getMaxLength();
      if ( Validate.isNull( getLocalizedTitle( localizedTitleParam ) ) ) {
         return;
      }
      if ( getLocalizedTitle( localizedTitleParam ).length() <= maxLen ) {
         return;
      }
      else {
         throw new MessageException( decode( 21807, 27285 ) );
      }

   }


   public void checkCatalogAssigned() throws MessageException {
      if ( KeyBuilder.isValid( getSettings(), getModuleId(), null ) ) {
         return;
      }
      throw new MessageException( decode( 21792, -7282 ) );
   }


   public void checkCatalogAssignedTitle() throws MessageException {
      if ( KeyBuilder.isValid( getSettings(), getModuleId(), getTitle() ) ) {
         return;
      }
      throw new MessageException( decode( 21778, -27922 ) );
   }


   public void checkCatalogPermission() throws MessageException {
      if ( getLanguageService().isEditable( findEntity(), null ) ) {
         return;
      }
      throw new MessageException( decode( 21822, -31010 ) );
   }


   public void checkCatalogPermissionTitle() throws MessageException {
      LearningObjectLanguageService accessLanguage = getLanguageService();
      if ( accessLanguage.isEditable( findEntity(), getTitle() ) ) {
         return;
      }
      throw new MessageException( decode( 21760, 26323 ) );

   }


   public void validateFields() throws MessageException {

      validateBaseFields();
      Integer descMaxLen = LearningObjectField.DESCRIPTION.getMaxLength();
      if ( !Validate.isNull( getDescription() ) && getDescription().length() > descMaxLen ) {
         throw new MessageException( decode( 21826, 19504 ) );
      }

      Integer subMaxLen = LearningObjectField.DISPLAY_NAME.getMaxLength();

      if ( !Validate.isNull( getSubtitle() ) && getSubtitle().length() > subMaxLen ) {
         throw new MessageException( decode( 21807, 27285 ) );
      }

      Integer fieldMaxLen = LearningObjectField.PREREQUISITE_ID.getMaxLength();

      Iterator i = getLanguageValues().iterator();

      while ( i.hasNext() ) {
         String language = (String) i.next();
         if ( !Validate.isNull( language ) && language.length() > fieldMaxLen ) {
            throw new MessageException( decode( 21806, 15853 ) );
         }
      }

   }


   /**
    * Checks the length of every submitted value of the language value list.
    * @throws MessageException if a value is too long
    *
    */

   public void validateSections() throws MessageException {

      Iterator i = getLanguageValueList().iterator();
      Integer fieldMaxLen = LearningObjectField.OBJECTIVE_ID.getMaxLength();

      while ( i.hasNext() ) {
         String language = (String) i.next();
         if ( !Validate.isNull( language ) && language.length() > fieldMaxLen ) {
            throw new MessageException( decode( 21768, 21276 ) );
         }
      }

   }


   public ViewMode getViewMode() {
      String s = request.getStringParameter( decode( 21785, -11008 ) );

      if ( Validate.isBlank( s ) ) {
         s = ViewMode.VIEW.name();
      }

      return ViewMode.valueOf( s );
   }


   public String getLocalizedTitle( String titleKey ) {
      return request.getStringParameter( decode( 21818, 21603 ) + titleKey );
   }


   public String getLocalizedDescription( String title ) {
      return request.getStringParameter( decode( 21801, -30411 ) + title );
   }


   @Override
   public String getName() {
      return request.getStringParameter( decode( 21780, 7717 ) );
   }


   public String getDefaultTitle() {
      return request.getStringParameter( DEFAULT_TITLE_PARAM );
   }


   public String getDescription() {
      return request.getStringParameter( decode( 21804, -29080 ) );
   }


   public String getSubtitle() {
      return request.getStringParameter( decode( 21795, 18918 ) );
   }


   public List<String> getLanguageValues() {
      return Lists.newArrayList( request.getUtf8ParameterValues( decode( 21805, -14439 ) ) );
   }


   public List<String> getLanguageValueList() {
      return Lists.newArrayList( request.getUtf8ParameterValues( decode( 21791, 6090 ) ) );
   }


   public List<String> filterValues( List<String> nameList ) {
      return CollectionUtil.filter( nameList, new ValueFilter( this ) );
   }


   @Override
   public int getMaxLength() {
      return getPageContext().getConfiguration().getTitleSettings().getMaxLength();
   }


   @Override
   public AuthorizationRecord getPermissionSet() {
      return AuthorizationRecord.fromRequest( request );
   }


   public String getModuleId() {
      return request.getStringParameter( decode( 21809, -28270 ) );
   }


   public Enrollment getCourse( String courseId ) {
      Enrollment course = null;

      if ( sessionCache != null ) {
         course = sessionCache.getBundleStore().find( contextId, courseId );
      }

      if ( course == null ) {
         course = loadCourse( courseId );
      }

      return course;
   }


   public Enrollment loadCourse( String courseId ) {
      Enrollment course = null;
      BundleCache accessContext = getPageContext().getModuleCache();
      if ( course == null && accessContext != null ) {
         course = accessContext.getBundle( contextId, courseId );
      }

      if ( course == null ) {
         course = Enrollment.load( contextId, courseId );
      }

      return course;
   }


   public CourseAttemptDao newCourseAccess() {
      return new CourseAttemptDao( getSessionContext() );
   }


   public void validateParameters() throws MessageException {
      validatePositiveInteger( decode( 21781, -12560 ) );
      validatePositiveInteger( decode( 21821, 19121 ) );
   }


   private void validatePositiveInteger( String parameterName ) throws MessageException {
      String parameter = request.getStringParameter( parameterName );
      if ( StringUtils.isNotBlank( parameter ) ) {
         if ( NumberUtils.isNumber( parameter ) ) {
            int value;
            try {
               value = Integer.parseInt( parameter );
            }
            catch ( NumberFormatException e ) {
               throw new MessageException( decode( 21769, 3772 ) );
            }
            if ( value <= 0 ) {
               throw new MessageException( decode( 21789, -25769 ) );
            }
         }
         else {
            throw new MessageException( decode( 21769, 3772 ) );
         }
      }
   }


   public boolean applySettings( ContentRevision langRecord, boolean updateStatus ) throws MessageException {
      Enrollment course = getCourse( getModuleId() );

      if ( !(course instanceof CompositeEnrollment) ) {
         return false;
      }

      boolean changed = false;
      CompositeEnrollment entry = (CompositeEnrollment) course;
      boolean reviewEnabled = request.getYnParameter( decode( 21810, -8318 ) );
      boolean published = request.getYnParameter( decode( 21775, 13959 ) );

      String accessCode = request.getStringParameter( decode( 21773, -19079 ), langRecord.getExportRecord().title );

      int attemptLimit = request.getIntParameter( decode( 21781, -12560 ), langRecord.getWindowWidth() );

      int availabilityLimit = request.getIntParameter( decode( 21821, 19121 ), langRecord.getWindowHeight() );
      boolean quizPublished = request.getYnParameter( decode( 21803, 30210 ) );

      changed |= (langRecord.getHasWindow().booleanValue() != reviewEnabled);
      langRecord.setHasWindow( Boolean.valueOf( reviewEnabled ) );
      changed |= (langRecord.getAutoOpen().booleanValue() != published);
      langRecord.setAutoOpen( Boolean.valueOf( published ) );

      if ( !StringUtils.equals( accessCode, langRecord.getExportRecord().title ) ) {
         ExportRecord table = langRecord.getExportRecord();
         langRecord.setExportRecord( new ExportRecord( accessCode, table.author, table.published, table.hidden, table.format, table.locked, table.path, table.owner, table.pageCount, table.version ) );
         changed = true;
      }

      changed |= (langRecord.getWindowWidth() != attemptLimit);
      langRecord.setWindowWidth( attemptLimit );

      changed |= (langRecord.getWindowHeight() != availabilityLimit);
      langRecord.setWindowHeight( availabilityLimit );

      int typeCode = request.getIntParameter( decode( 21817, 7813 ), langRecord.getExportRecord().version.intValue() );

      ExportTypeRegistry handler = CompositeEnrollment.getExportTypes( entry.getType() );

      int requestedTypeCode = request.getIntParameter( decode( 21819, 30794 ), typeCode );
      ExportHandlerFactory rule = handler.getFactory( typeCode );

      changed |= (typeCode != requestedTypeCode);

      ContextManager policy = request.getContextManager();

      ExportHandler currentResult;
      boolean primary;

      // A changed access type is only taken over directly when the status is updated
      if ( updateStatus && (rule.isStandard() || rule.isOptional()) && requestedTypeCode != typeCode && !Module.LAST.equals( entry.getType() ) ) {
         ExportHandlerFactory lessonRule = handler.getFactory( requestedTypeCode );

         if ( !lessonRule.isStandard() && requestedTypeCode != 14 && requestedTypeCode != 15 ) {
            throw new IllegalArgumentException( decode( 21815, 30126 ) );
         }

         currentResult = lessonRule.lookupHandler( policy.getCurrentUser().getId() );

         if ( !currentResult.hasPermission( request.getConnection(), request.getPermittedObjectPool() ) ) {
            throw new MessageException( new HandlerPermissionMessage().format( getCourseIdParam() ) );
         }

         langRecord.getExportRecord().version = requestedTypeCode;
         primary = lessonRule.supportsDownload();
      }
      else {
         if ( langRecord.getExportHandler() == null ) {
            langRecord.setExportHandler( CompositeEnrollment.getExportFactory( langRecord.getExportRecord().version.intValue(), course.getType() ).createHandler( getSessionContext(), getModuleId(), langRecord.getExportRecord() ) );
         }

         langRecord.getExportRecord().version = typeCode;
         currentResult = rule.createHandlerFor( request, entry.getId() );

         changed |= hasChanged( entry, langRecord.getExportHandler(), currentResult );
         primary = rule.supportsDownload();
      }

      if ( primary ) {
         changed |= (langRecord.getDownload( getSessionContext() ).booleanValue() != quizPublished);
         langRecord.setDownload( Boolean.valueOf( quizPublished ) );

         if ( updateStatus ) {
            entry.setDownloadable( quizPublished );
         }
      }

      if ( currentResult.canExport( request, entry ) ) {
         langRecord.setExportHandler( currentResult );
         return changed;
      }
      else {
         throw new MessageException( new HandlerExportMessage().format( getCourseIdParam() ) );
      }
   }


   private boolean hasChanged( CompositeEnrollment entry, ExportHandler aceResult, ExportHandler aceResult2 ) {
      StringBuilder aceResultText = new StringBuilder();
      aceResult.appendContentWithTitle( request, entry, aceResultText, decode( 21788, 13499 ) );

      StringBuilder aceResult2Text = new StringBuilder();
      aceResult2.appendContentWithTitle( request, entry, aceResult2Text, decode( 21788, 13499 ) );
      return !StringUtils.equals( aceResultText.toString(), aceResult2Text.toString() );
   }


   public LessonAttemptDao newLessonAccess( String lessonId ) {
      return new LessonAttemptDao( getSessionContext() );
   }


   public String getRawTitle() {
      return request.getStringParameter( TITLE_PARAM, getModuleId() );
   }


   public boolean isTitleBlank() {
      return !request.getStringParameter( TITLE_PARAM, getModuleId() ).contains( "" );
   }


   public List<EditorAction> buildRow( Module mode ) {
      return EditorAction.listFor( mode, isTitleBlank(), findEntity(), getLanguageService(), getTitle() );
   }


   public ScoreRecord getEditorKind() {
      return ScoreRecord.fromParameter( request.getStringParameter( KIND_PARAM ), isTitleBlank(), this );
   }


   public String renderSettings( LearningObject content, ViewContext page, Enrollment course ) {
      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append( FormFields.hiddenInput( decode( 21817, 7813 ), content.getPrerequisites().getExportRecord().version.intValue() ) );

      stringBuilder.append( decode( 21827, -29386 ) );

      CompositeEnrollment entry = (CompositeEnrollment) course;
      ExportHandlerFactory rule = CompositeEnrollment.getExportFactory( content.getPrerequisites().getExportRecord().version.intValue(), entry.getType() );
      ContextManager bundleLoader = page.getContextManager();

      if ( content.getPrerequisites().getExportHandler() == null ) {
         content.getPrerequisites().setExportHandler( getLanguageOf( getSessionContext(), content.getPrerequisites().getExportRecord(), getModuleId(), course.getType() ) );
      }

      if ( rule.isStandard() || (rule.isOptional() && bundleLoader.getSystemConfig().getContentServer().isPresent()) ) {
         String selection = request.getStringParameter( decode( 21766, 12088 ) );
         CompositeEnrollment.getExportTypes( course.getType() ).appendLaunchOptions( stringBuilder, page.getLocale(), bundleLoader, content.getPrerequisites(), request.assignment().orNull(), entry.getType(), selection );

         stringBuilder.append( titleCell( getLanguageLabel( course, page.getLocale() ) ) );

         stringBuilder.append( decode( 21770, -23242 ) );
      }

      content.getPrerequisites().getExportHandler().appendContentWithTitle( request, entry, stringBuilder, decode( 21788, 13499 ) );

      if ( rule.supportsDownload() ) {
         Boolean prime = content.getPrerequisites().getDownload( contextId );

         DownloadOptionRenderer n = new DownloadOptionRenderer( entry, request.getContextManager().getTextFormatter(), page.getBundle(), request.getContextManager().getSystemSettings() );

         stringBuilder.append( titleCell( page.getResourceString( decode( 21761, 13245 ) ) ) );

         Element element = n.render( prime.booleanValue() );

         stringBuilder.append( new TR( new TD( element ).setColSpan( 2 ) ) );
      }

      stringBuilder.append( decode( 21802, -22456 ) );

      return stringBuilder.toString();
   }


   public LearningObject getContent( Enrollment entry, String current ) {
      Map<String,LearningObject> bundles = getBundleCache().getBundleStore().getLanguageBundles( entry.getId() );
      LearningObject content = bundles.get( current );

      if ( content == null ) {
         content = entry.getLearningObject( current );
      }

      return content;
   }


   private String getLanguageLabel( Enrollment course, Locale currentLocale ) {
      ResourceBundle jspResources = Messages.getBundle( currentLocale );
      String languageLabel = ((CompositeEnrollment) course).getType().getName();
      return MessageFormat.format( jspResources.getString( decode( 21782, 22317 ) ), languageLabel );
   }


   private TR titleCell( String titleText ) {
      return new TR( new TD( titleText ).setColSpan( 2 ).setClass( decode( 21793, 2067 ) ) );
   }


   public JsonValue buildMap( Map<String,String> values ) {
      List<Attribute2> nodes = Lists.newArrayList();
      for ( final Map.Entry<String,String> mapEntry : values.entrySet() ) {
         nodes.add( new Attribute2( mapEntry.getKey(), JsonValue.string( mapEntry.getValue() ) ) );
      }

      return JsonValue.objectFrom( nodes );
   }


   private JsonValue buildValueList( List<String> values ) {
      return JsonValue.arrayFrom( Lists.transform( values, new NameFormatter( this ) ) );
   }


   private boolean isNotNumeric( String value ) {
      try {
         Integer.parseInt( value );
         return false;
      }
      catch ( NumberFormatException e ) {
         return true;
      }

   }


   public boolean isPreviewEnabled() {
      return request.getYnParameter( decode( 21787, -29055 ) );
   }


   public ExportHandler getLanguageOf( Connection connection, ExportRecord settings, String moduleId, Module mode ) {
      ExportHandlerFactory lessonKind = CompositeEnrollment.getExportFactory( settings.version.intValue(), mode );
      return lessonKind.createHandler( connection, moduleId, settings );
   }


   @Override
   public void setLanguageBundle( LearningObject content ) {
      Map<String,LearningObject> bundles = getBundleCache().getBundleStore().getLanguageBundles( content.getBundleId() );

      if ( bundles.get( content.getCode() ) == null ) {
         Enrollment entry = sessionCache.getBundleStore().find( contextId, content.getBundleId() );

         if ( entry != null ) {
            entry.addLearningObject( content.getCode(), content );
         }
      }
   }


   @Override
   public boolean canEdit( LearningObject content ) {

      if ( !isTitleBlank() ) {

         if ( !permissions.hasPermission( Permissions.AccessRight.MODULE_SESSION_EDITOR ) ) {
            return false;
         }

         boolean canAccess = getLanguageService().isEditable( content, getTitle() );

         if ( !canAccess ) {
            return false;
         }
         else {
            return true;
         }
      }
      else if ( permissions.hasPermission( Permissions.AccessRight.MODULE_EDITOR ) ) {
         LearningObjectLanguageService languageService = getLanguageService();

         return languageService.isEditable( content, null );
      }
      else {
         return false;
      }
   }


   public List<CourseItem> getCatalogEntries( LearningObject content ) {
      return getLanguageService().listBundles( content );
   }


   // Decodes and caches an entry of the string table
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
