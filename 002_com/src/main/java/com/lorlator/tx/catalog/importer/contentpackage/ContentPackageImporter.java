package com.lorlator.tx.catalog.importer.contentpackage;

import com.google.common.collect.Iterables;
import com.lorlator.aicc.config.AiccConfigReader;
import com.lorlator.appl.catalog.navigation.NavigationMode;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.course.CourseOffering;
import com.lorlator.appl.course.importer.CourseImportUtils;
import com.lorlator.appl.course.model.CourseLoader;
import com.lorlator.appl.course.model.CourseModel;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.packaging.manifest.ManifestDocument;
import com.lorlator.appl.packaging.manifest.ManifestZipReader;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.tincan.manifest.TinCanDocument;
import com.lorlator.appl.tincan.zip.TincanLogger;
import com.lorlator.appl.user.User;
import com.lorlator.content.importable.ContentPackageImportable;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.course.CourseHelper;
import com.lorlator.dao.bundle.PrimaryBundleInfo;
import com.lorlator.errors.ErrorListException;
import com.lorlator.ims.content.validation.ContentPackageValidator;
import com.lorlator.ims.content.validation.EmptyPackageException;
import com.lorlator.ims.content.validation.InvalidContentException;
import com.lorlator.ims.content.validation.PackageTypeException;
import com.lorlator.ims.content.validation.ValidationErrorsException;
import com.lorlator.io.InvalidPackageContentException;
import com.lorlator.io.Resource2;
import com.lorlator.mekp.common.messages.ContentPackageMessage;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UploadedFile;
import com.lorlator.net.UrlBuilder;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.importer.ImporterSupport;
import com.lorlator.tx.catalog.importer.batch.BatchImportSession;
import com.lorlator.tx.system.ImportErrorView;
import com.lorlator.txserver.TransactionContextImpl;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.ListHelper;
import com.lorlator.util.ParamParser;
import com.lorlator.util.SessionPreferences;
import com.lorlator.util.TitleArgs;
import com.lorlator.util.archive.ExtractResult;
import com.lorlator.util.archive.StringResolver;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.source.ArchiveSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

public final class ContentPackageImporter
{
   // encoded string table, filled by the static block and decoded on demand by decodeString
   private static final String[] ENCODED_STRINGS;
   private static final String[] DECODED_STRINGS;

   static
   {
      final String[] strings = new String[30];
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      int chunkLength = '\b';
      int position = -1;
      int key = 228;
      boolean lastBlob = false;

      while( true )
      {
         position++;
         final char[] chars = blob.substring( position, position + chunkLength ).toCharArray();
         int index = 0;
         do
         {
            int mask;
            switch( index % 7 )
            {
               case 0:
                  mask = 99;
                  break;
               case 1:
                  mask = 56;
                  break;
               case 2:
                  mask = 232;
                  break;
               case 3:
                  mask = 204;
                  break;
               case 4:
                  mask = 136;
                  break;
               case 5:
                  mask = 186;
                  break;
               default:
                  mask = 15;
                  break;
            }
            chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
            index++;
         }
         while( index < chars.length );

         strings[count++] = new String( chars ).intern();
         position += chunkLength;

         if( position < blobLength )
         {
            // the next chunk length is stored in front of the chunk
            chunkLength = blob.charAt( position );
         }
         else if( lastBlob )
         {
            break;
         }
         else
         {
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            key = 35;
            lastBlob = true;
         }
      }

      ENCODED_STRINGS = strings;
      DECODED_STRINGS = new String[30];
   }

   private ContentPackageImporter()
   {
      throw new AssertionError();
   }

   @SneakyThrows
   public static final void importContentPackage( final TransactionContext tc, final UploadedFile file, final boolean confirm,
            final NavigationMode navigationMode, final String envType, final boolean professionalEnabled )
   {
      try
      {
         LoggerFactory.getLogger().debug( decodeString( -7780, -24828 ) + file.getName() + "" );
         TinCanDocument tinCanManifestDocument = parseTinCanDocument( tc, file, confirm, navigationMode, envType );
         CourseModel rsrc;
         if( tinCanManifestDocument == null )
         {
            // no TinCan manifest, validate the file as a plain content package
            ContentPackageValidator.validate( file.getFile(),
                     tc.getContextManager().getSettings().getImportExtensions().getValues(),
                     tc.getContextManager().getSettings().getNoImportExtensions().getValues(),
                     tc.getAccessControl().hasRole( Permission.RO_OWASP_OVERRIDE ) );

            rsrc = new ContentPackageImportable( file, ContentPackageValidator.MANIFEST_FILE_NAME );
         }
         else
         {
            rsrc = toManifestResource( tc, tinCanManifestDocument, "", file, navigationMode );
         }

         ImporterSupport.importCourse( tc, rsrc );

         final String id = rsrc.defaultTitleAndId().id;
         navigationMode.select( tc, id );
      }
      catch( ValidationErrorsException e )
      {
         LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7787, -10419 ), e );
         tc.setView( new ImportErrorView( confirm,
                  Iterables.transform( e.errors, new ValidationErrorFormatter() ),
                  navigationMode ) );
      }
      catch( InvalidContentException e )
      {
         LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7787, -10419 ), e );

         final String validationStr = decodeString( -7795, -18181 );
         String importDetail = e.detail;

         ErrorMessage importError = new ErrorMessage( validationStr, importDetail );

         if( e.getCause() != null )
         {
            importError = new ErrorMessage( decodeString( -7781, -32246 ),
                     e.detail,
                     tc.getBundle().getString( e.getCause().getMessage() ) );
         }

        tc.setView( new ImportErrorView( confirm, importError, navigationMode ) );
      }
      catch( PackageTypeException e )
      {
         if( e.packageType.equals( decodeString( -7797, -10317 ) ) )
         {
            final CourseModel rsrc;
            try
            {
               rsrc = importZipContentPackage( tc, file, confirm, navigationMode, envType, professionalEnabled );
            }
            catch( ErrorListException e1 )
            {
               tc.setView( e1.toView( tc.getLocale(), professionalEnabled ) );
               return;
            }

            if( rsrc != null )
            {
               ImporterSupport.importCourse( tc, rsrc );
            }

            return;
         }

         LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7787, -10419 ), e );

         final String errStr = decodeString( -7796, -30579 );
         String importDetail = e.packageType;

         final ErrorMessage importError = new ErrorMessage( errStr, importDetail );
         tc.setView( new ImportErrorView( confirm, importError, navigationMode ) );
      }
      catch( InvalidPackageContentException e )
      {
         showImportErrors( tc, confirm, e.entries, navigationMode );
      }
      catch( ErrorListException e )
      {
         tc.setView( e.toView( tc.getLocale(), professionalEnabled ) );
      }
      catch( RuntimeException e )
      {
         LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7787, -10419 ), e );

         final String errStr = decodeString( -7807, -29911 );
         final ErrorMessage importError = new ErrorMessage( errStr );
         tc.setView( new ImportErrorView( confirm, importError, navigationMode ) );
      }
   }

   public static final void importContentPackageMessage( final ContextManager cmgr,
                                                         final Connection conn,
                                                         final SessionPreferences sessionPreferences,
                                                         final SignatureContext signatureContext,
                                                         final String userName,
                                                         final ContentPackageMessage importMessage,
                                                         final boolean professionalEnabled ) throws Exception
   {
      final Resource2 contentPackage = importMessage.getAttachment( 0 );

      try
      {
         ContentPackageValidator.validate( contentPackage.getFile(),
                  cmgr.getSettings().getImportExtensions().getValues(),
                  cmgr.getSettings().getNoImportExtensions().getValues(),
                  cmgr.getAccessControlFactory().forUser( User.find( cmgr,
                           conn,
                           userName ) ).hasRole( Permission.RO_OWASP_OVERRIDE ) );

         // valid content pkg
         final CourseModel rsrc = new ContentPackageImportable( contentPackage, ContentPackageValidator.MANIFEST_FILE_NAME );
         importFromMessageWithResource( cmgr,
                  conn,
                  sessionPreferences,
                  signatureContext,
                  userName,
                  importMessage,
                  rsrc );
      }
      catch( PackageTypeException e )
      {
         if( e.packageType.equals( decodeString( -7797, -10317 ) ) )
         {
            // aicc pkg
            importAiccPackage( cmgr,
                     conn,
                     sessionPreferences,
                     signatureContext,
                     userName,
                     importMessage );
         }
         else
         {
            LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7787, -10419 ), e );
            // throw original exception
            throw e;
         }
      }
   }

   @SneakyThrows
   private static final void importFromMessageWithResource( final ContextManager cmgr,
                                                            final Connection conn,
                                                            final SessionPreferences sessionPreferences,
                                                            final SignatureContext signatureContext,
                                                            final String userName,
                                                            final ContentPackageMessage importMessage,
                                                            final CourseModel rsrc ) throws CourseImportException
   {
      final String courseName = importMessage.getCourseName();
      final CourseOffering courseOffering = importMessage.getCourseOffering();
      final String courseID = courseOffering.getCourseId();
      final int bundleVersionID = courseOffering.getBundleVersionId();
      final String userID = importMessage.getUserId();
      final String fileName = importMessage.getFileName();

      final PrimaryBundleInfo primaryBundle = cmgr.getDaoFactory()
               .getCourseDao()
               .findCourse( conn, courseID )
               .getPrimaryBundle();
      final CourseLoader loader = new CourseLoader( cmgr,
               conn,
               sessionPreferences,
               cmgr.getCourseSettings(),
               userName,
               new TitleArgs( courseName, courseID ),
               false,
               userID,
               Collections.emptyList(),
               Collections.emptySet(),
               null,
               null,
               cmgr.getImportOptions(),
               signatureContext,
               courseOffering.getConfiguration(),
               primaryBundle,
               null );
      loader.bundleVersionId = bundleVersionID;

      final CourseOffering repoCourseOffering = new CourseHelper( conn ).findOffering( courseID,
               bundleVersionID,
               primaryBundle.getId() );

      if( repoCourseOffering == null )
      {
         throw new CourseImportException( decodeString( -7799, 6186 ) + courseID + decodeString( -7789, 25845 )
                  + bundleVersionID + "" );
      }

      rsrc.load( loader, fileName, courseOffering );
   }

   private static final void showImportErrors( final TransactionContext tc,
                                               final boolean confirm,
                                               final Iterable<String> errors,
                                               final NavigationMode navigationMode )
   {
         tc.setView( new ImportErrorView( confirm,
                  ListHelper.prepend(
                           new ErrorMessage( decodeString( -7808, -20451 ) ),
                           Iterables.transform( errors,
                                    new ModuleErrorFormatter() ) ),
                  navigationMode ) );

   }

   @SneakyThrows
   private static final CourseModel importZipContentPackage( final TransactionContext tc,
                                                             final UploadedFile file,
                                                             final boolean confirm,
                                                             final NavigationMode navigationMode,
                                                             final String envType,
                                                             final boolean professionalEnabled )
   {
      CourseModel rsrc = new ContentPackageImportable( file, ContentPackageValidator.MANIFEST_FILE_NAME );

      final ExtractResult er = new ExtractResult();

      try
      {
         final ArchiveSource as = StringResolver.openArchive( file.getFile() );
         final ZipFile zipFile = new ZipFile( file.getFile() );

         try
         {
            final Map<?, ?> v = CourseImportUtils.scan( as,
                     tc.getContextManager().getSettings().getImportExtensions().getValues(),
                     tc.getContextManager().getSettings().getNoImportExtensions().getValues(),
                     tc.getAccessControl().hasRole( Permission.RO_OWASP_OVERRIDE ) );

            if( v.isEmpty() )
            {
               final List<UploadedFile> zippedPkgsToImport = new ArrayList<UploadedFile>();

               final SortedMap errorListtoReport = new TreeMap();
               final File eif = File.createTempFile( decodeString( -7791, 22869 ), decodeString( -7778, -21991 ) );
               final ZipOutputStream zos = new ZipOutputStream( new FileOutputStream( eif ) );

               boolean importedAsManifest = false;

               for( final ZipEntry ze : StringResolver.entries( zipFile ) )
               {
                  // a manifest entry makes the archive a manifest package
                  if( ze.getName().equals( decodeString( -7783, 2037 ) ) )
                  {
                     importedAsManifest = true;
                  }

                  if( ParamParser.endsWith( ze.getName(), decodeString( -7778, -21991 ) ) )
                  {

                     final File contentZip = File.createTempFile( decodeString( -7791, 22869 ),
                              decodeString( -7778, -21991 ) );
                     TransactionContextImpl.addTempFileToSession( tc.getRequest().getSession(), contentZip );

                     final InputStream in = zipFile.getInputStream( ze );
                     try
                     {
                        final FileOutputStream fos = new FileOutputStream( contentZip );
                        try
                        {
                           IOUtils.copy( in, fos );

                        }
                        finally
                        {
                           fos.close();
                        }
                     }
                     finally
                     {
                        in.close();
                     }

                     LoggerFactory.getLogger().debug( decodeString( -7784, 22159 ) + ze.getName() + "" );

                     // valid nested packages are kept for a batch import, the others are merged into one archive
                     final boolean isValidContentPackage = isValidContentPackage( contentZip,
                              tc.getContextManager().getSettings().getImportExtensions().getValues(),
                              tc.getContextManager().getSettings().getNoImportExtensions().getValues(),
                              tc.getAccessControl().hasRole( Permission.RO_OWASP_OVERRIDE ) );

                     if( isValidContentPackage == true )
                     {
                        zippedPkgsToImport.add( new UploadedFile( ze.getName(), contentZip ) );
                        continue;
                     }

                     try
                     {

                        final Map<?, ?> validationResult = CourseImportUtils.scan( StringResolver.openArchive( contentZip ),
                                 tc.getContextManager().getSettings().getImportExtensions().getValues(),
                                 tc.getContextManager().getSettings().getNoImportExtensions().getValues(),
                                 tc.getAccessControl().hasRole( Permission.RO_OWASP_OVERRIDE ) );

                        errorListtoReport.putAll( validationResult );

                        copyZipEntries( zos, contentZip );
                     }
                     catch( ErrorListException e )
                     {
                        er.getErrors().addAll( e.getResult().getErrors() );
                     }
                     finally
                     {
                        contentZip.delete();
                     }
                  }
               }
               StringResolver.throwIfErrors( er );
               zos.close();

               if( !errorListtoReport.isEmpty() )
               {
                  BatchImportSession.store( tc, new UploadedFile( file.getName(), eif ) );

                  final UrlBuilder url = new UrlBuilder( decodeString( -7798, -18232 ),
                           new NameValuePair( decodeString( -7793, 17158 ), Charset.defaultCharset().name() ),
                           new NameValuePair( decodeString( -7802, 22011 ), navigationMode.getCode() ),
                             new NameValuePair(decodeString( -7800, 22674 ), envType));

                  tc.getResponse().sendRedirect( url.toString() );
               }
               else
               {
                  eif.delete();

                  if( importedAsManifest )
                  {
                     rsrc = importManifestPackage( tc, zipFile, file, confirm, navigationMode );
                  }
                  else if( zippedPkgsToImport.isEmpty() )
                  {
                     rsrc = importTinCanManifestPackage( tc, zipFile, file, confirm, navigationMode );
                  }
                  else
                  {
                     BatchImportSession.store( tc, file );
                     final BatchImportRequest invoker = new BatchImportRequest( zippedPkgsToImport );
                     BatchImportSession.store( tc, invoker );
                     final UrlBuilder url = new UrlBuilder( decodeString( -7805, 29039 ),
                                 new NameValuePair( decodeString( -7802, 22011 ), navigationMode.getCode() ) );
                     tc.getResponse().sendRedirect( url.toString() );
                  }
               }
            }
            else
            {
               BatchImportSession.store( tc, file );
               final UrlBuilder url = new UrlBuilder( decodeString( -7798, -18232 ),
                        new NameValuePair( decodeString( -7793, 17158 ), Charset.defaultCharset().name() ),
                        new NameValuePair( decodeString( -7802, 22011 ), navigationMode.getCode() ),
                        new NameValuePair( decodeString( -7800, 22674 ), envType ),
                        new NameValuePair( decodeString( -7806, -21308 ),
                                 tc.getStringParameter( decodeString( -7806, -21308 ) ) ) );
               tc.getResponse().sendRedirect( url.toString() );
            }
         }
         finally
         {
            if( zipFile != null )
            {
               zipFile.close();
            }

            if( as != null )
            {
               as.close();
            }
         }
      }
      catch( final IOException e )
      {
         LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7794, 24705 ), e );
         final List<String> details = Collections.emptyList();
         showImportErrors( tc, confirm, details, navigationMode );
      }

      return rsrc;
   }

   private static CourseModel importTinCanManifestPackage( final TransactionContext tc,
                                                           final ZipFile zipFile,
                                                           final UploadedFile file,
                                                           final boolean confirm,
                                                           final NavigationMode navigationMode ) throws IOException
   {
      CourseModel rsrc = null;
      try
      {
         final TincanLogger tinCanZipLogger = new TincanLogger( zipFile );

         if( tinCanZipLogger.hasManifest() )
         {
            LoggerFactory.getLogger().debug( decodeString( -7792, -11907 ) + file.getName() );
            TinCanDocument xmlDocument = null;

            xmlDocument = TinCanDocument.parse( tinCanZipLogger
               .getManifestStream() );

            final String ltiProvider = tinCanZipLogger.getManifestPath();
            rsrc = toManifestResource( tc,
               xmlDocument,
               ltiProvider,
               file,
               navigationMode );
         }
         else
         {
            tc.setView( new ImportErrorView( confirm,
                  new ErrorMessage( decodeString( -7790, 25392 ) ), navigationMode ) );
         }
      }
      catch( SAXException e )
      {
         LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7787, -10419 ) );
         final String validationStr = decodeString( -7801, -21156 );
         final String errTypeStr = decodeString( -7804, 30110 );
         final ErrorMessage errStr = new ErrorMessage( validationStr, errTypeStr );
         tc.setView( new ImportErrorView( confirm, errStr, navigationMode ) );
      }
      catch( final InvalidContentException e )
      {
         LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7787, -10419 ) );

         final String errStr = decodeString( -7801, -21156 );
         String importDetail = e.detail;

         ErrorMessage importError = new ErrorMessage( errStr, importDetail );

         if( e.getCause() != null )
         {
            importError = new ErrorMessage( decodeString( -7782, -31695 ),
               e.detail,
               tc.getBundle().getString( e.getCause().getMessage() ) );
         }

        tc.setView( new ImportErrorView( confirm, importError, navigationMode ) );
      }
      catch( final PackageTypeException e )
      {
         LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7787, -10419 ) );
         final String errStr = decodeString( -7790, 25392 );
         final ErrorMessage importError = new ErrorMessage( errStr );
         tc.setView( new ImportErrorView( confirm, importError, navigationMode ) );
      }
      return rsrc;
   }

   private static CourseModel importManifestPackage( final TransactionContext tc,
                                                     final ZipFile zipFile,
                                                     final UploadedFile file,
                                                     final boolean confirm,
                                                     final NavigationMode navigationMode ) throws IOException
   {
      CourseModel rsrc = null;

      try
      {
         final ManifestZipReader tinCanZipLogger = new ManifestZipReader( zipFile );

         if( tinCanZipLogger.hasManifest() )
         {
            LoggerFactory.getLogger().debug( decodeString( -7779, 32128 ) + file.getName() );
            ManifestDocument xmlDocument = null;

            xmlDocument = ManifestDocument.parse( tinCanZipLogger.getManifestStream() );

            final String ltiProvider = tinCanZipLogger.getManifestPath();
            rsrc = toManifestResource( tc,
               xmlDocument,
               ltiProvider,
               file,
               navigationMode );
         }
         else
         {
            tc.setView( new ImportErrorView( confirm,
                  new ErrorMessage( decodeString( -7790, 25392 ) ), navigationMode ) );
         }
      }
      catch( SAXException e )
      {
         LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7787, -10419 ) );
         final String validationStr = decodeString( -7801, -21156 );
         final String errTypeStr = decodeString( -7783, 2037 );
         final ErrorMessage errStr = new ErrorMessage( validationStr, errTypeStr );
         tc.setView( new ImportErrorView( confirm, errStr, navigationMode ) );
      }
      catch( final InvalidContentException e )
      {
         LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7787, -10419 ) );

         final String errStr = decodeString( -7801, -21156 );
         String importDetail = e.detail;

         ErrorMessage importError = new ErrorMessage( errStr, importDetail );

         if( e.getCause() != null )
         {
            importError = new ErrorMessage( decodeString( -7782, -31695 ),
               e.detail,
               tc.getBundle().getString( e.getCause().getMessage() ) );
         }

        tc.setView( new ImportErrorView( confirm, importError, navigationMode ) );
      }
      catch( final PackageTypeException e )
      {
         LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7787, -10419 ) );
         final String errStr = decodeString( -7790, 25392 );
         final ErrorMessage importError = new ErrorMessage( errStr );
         tc.setView( new ImportErrorView( confirm, importError, navigationMode ) );
      }
      return rsrc;
   }

   private static TinCanDocument parseTinCanDocument( final TransactionContext tc,
                                                      final UploadedFile file,
                                                      final boolean confirm,
                                                      final NavigationMode navigationMode,
                                                      final String ltiprovider ) throws InvalidContentException
   {
      TinCanDocument rv = null;
      try
      {
         final FileInputStream fins = new FileInputStream( file.getFile() );
         rv = TinCanDocument.parse( fins );
      }
      catch( final InvalidContentException e )
      {
         throw new InvalidContentException( decodeString( -7804, 30110 ), e.getCause() );
      }
      catch( SAXException e )
      {
         // no valid TinCan manifest document in package, ignore exception
      }
      catch( IOException e )
      {
         throw new RuntimeException( e );
      }
      return rv;
   }

   private static CourseModel toManifestResource( final TransactionContext tc,
                                                  final TinCanDocument manifestDocument,
                                                  final String ltiprovider,
                                                  final UploadedFile xmlFile,
                                                  final NavigationMode navigationMode )
   {
      Resource rv =
               new Resource( manifestDocument.getLaunchUrl(), RunTimeEnvironment.XAPI, null, NavItem.CONTENT.toString() );
      rv.setId( manifestDocument.getId() );
      rv.setTitle( manifestDocument.getTitle() );
      rv.setDescription( manifestDocument.getDescription() );
      rv.setParentTxCode( decodeString( -7777, 31968 ) );
      rv.setSourceFile( xmlFile );
      rv.setTincanActivityId( manifestDocument.getActivityId() );
      rv.setTincanPath( ltiprovider );

      final CourseModel rsrc = rv.asImportable( tc.getAbsoluteBaseUrl(),
               tc.getConnection() );
      final String courseId = rsrc.defaultTitleAndId().id;
      navigationMode.select( tc, courseId );
      return rsrc;
   }

   private static CourseModel toManifestResource( final TransactionContext tc,
                                                  final ManifestDocument manifestDocument,
                                                  final String ltiprovider,
                                                  final UploadedFile xmlFile,
                                                  final NavigationMode navigationMode )
   {
      Resource rv =
               new Resource( manifestDocument.getLaunchUrl(), RunTimeEnvironment.XAPI, null, NavItem.CONTENT.toString() );
      rv.setId( manifestDocument.getId() );
      rv.setTitle( manifestDocument.getTitle() );
      rv.setDescription( manifestDocument.getDescription() );
      rv.setParentTxCode( decodeString( -7777, 31968 ) );
      rv.setSourceFile( xmlFile );
      rv.setTincanActivityId( manifestDocument.getActivityId() );
      rv.setTincanPath( ltiprovider );

      final CourseModel rsrc = rv.asImportable( tc.getAbsoluteBaseUrl(),
               tc.getConnection() );
      final String courseId = rsrc.defaultTitleAndId().id;
      navigationMode.select( tc, courseId );
      return rsrc;
   }

   @SneakyThrows
   private static final void importAiccPackage( final ContextManager cmgr,
                                                final Connection conn,
                                                final SessionPreferences sessionPreferences,
                                                final SignatureContext signatureContext,
                                                final String userName,
                                                final ContentPackageMessage importMessage )
            throws IOException, EmptyPackageException, CourseImportException
   {
      final Resource2 contentPackage = importMessage.getAttachment( 0 );
      try
      {
         final ArchiveSource as = StringResolver.openArchive( contentPackage.getFile() );
         try
         {
            final Map<?, ?> v =
                     CourseImportUtils.scan( as,
                              cmgr.getSettings().getImportExtensions().getValues(),
                              cmgr.getSettings().getNoImportExtensions().getValues(),
                              cmgr.getAccessControlFactory().forUser( User.find( cmgr,
                                       conn,
                                       userName ) ).hasRole( Permission.RO_OWASP_OVERRIDE ) );

            if( v.isEmpty() )
            {
               // nothing importable was found in the package
               throw new EmptyPackageException( decodeString( -7803, 31621 ) );
            }

            final String aiccCfg = ( importMessage.getFileName() != null ) ? importMessage.getFileName()
                     : decodeString( -7788, 24900 );

            final CourseModel rsrc =
                     new ContentPackageImportable( contentPackage,
                              aiccCfg,
                              AiccConfigReader.read( aiccCfg,
                                       cmgr.getSettings().getImportExtensions().getValues(),
                                       cmgr.getSettings().getNoImportExtensions().getValues(),
                                       cmgr.getAccessControlFactory().forUser( User.find( cmgr,
                                                conn,
                                                userName ) ).hasRole( Permission.RO_OWASP_OVERRIDE ) ) );
            importFromMessageWithResource( cmgr,
                     conn,
                     sessionPreferences,
                     signatureContext,
                     userName,
                     importMessage,
                     rsrc );
         }
         finally
         {
            if( as != null )
            {
               as.close();
            }
         }
      }
      catch( final IOException e )
      {
         LoggerFactory.getLogger().log( LogLevel.INFO, decodeString( -7794, 24705 ), e );
         throw e;
      }
   }

   private static final boolean isValidContentPackage( final File zipFile,
                                                       final List<String> extensions,
                                                       final List<String> noImportExtensions,
                                                       boolean ro_owasp_override )
   {
      try
      {
         ContentPackageValidator.validate( zipFile,
                  extensions,
                  noImportExtensions,
                  ro_owasp_override );

         return true;
      }
      catch( InvalidPackageContentException e )
      {
         return false;
      }
      catch( InvalidContentException e )
      {
         return false;
      }
      catch( PackageTypeException e )
      {
         return false;
      }
      catch( ValidationErrorsException e )
      {
         return false;
      }
      catch( ErrorListException e )
      {
         // Invalid content package
         return false;
      }
   }

   private static void copyZipEntries( final ZipOutputStream zos, final File zip ) throws IOException
   {
      final ZipFile zf = new ZipFile( zip );
      final byte[] buf = new byte[1024 / 2]; // 512

      try
      {
         for( final ZipEntry ze : StringResolver.entries( zf ) )
         {
            zos.putNextEntry( new ZipEntry( ze.getName() ) );

            final InputStream in = zf.getInputStream( ze );
            while( 0 < in.available() )
            {
               zos.write( buf, 0, in.read( buf ) );
            }
            in.close();
            zos.closeEntry();
         }
      }
      finally
      {
         zf.close();
      }
   }

   // decodes an entry of the string table once and caches the result
   private static String decodeString( int id, int seed )
   {
      final int index = ( id ^ 0xffffe188 ) & 0xffff;
      if( DECODED_STRINGS[index] == null )
      {
         final char[] chars = ENCODED_STRINGS[index].toCharArray();
         int mask;
         switch( chars[0] & 0xff )
         {
            case 0: mask = 161; break;
            case 1: mask = 194; break;
            case 2: mask = 10; break;
            case 3: mask = 235; break;
            case 4: mask = 185; break;
            case 5: mask = 234; break;
            case 6: mask = 44; break;
            case 7: mask = 175; break;
            case 8: mask = 186; break;
            case 9: mask = 169; break;
            case 10: mask = 109; break;
            case 11: mask = 130; break;
            case 12: mask = 203; break;
            case 13: mask = 207; break;
            case 14: mask = 23; break;
            case 15: mask = 146; break;
            case 16: mask = 158; break;
            case 17: mask = 152; break;
            case 18: mask = 57; break;
            case 19: mask = 157; break;
            case 20: mask = 228; break;
            case 21: mask = 29; break;
            case 22: mask = 45; break;
            case 23: mask = 148; break;
            case 24: mask = 22; break;
            case 25: mask = 253; break;
            case 26: mask = 238; break;
            case 27: mask = 139; break;
            case 28: mask = 147; break;
            case 29: mask = 100; break;
            case 30: mask = 56; break;
            case 31: mask = 255; break;
            case 32: mask = 75; break;
            case 33: mask = 68; break;
            case 34: mask = 142; break;
            case 35: mask = 155; break;
            case 36: mask = 216; break;
            case 37: mask = 31; break;
            case 38: mask = 224; break;
            case 39: mask = 72; break;
            case 40: mask = 27; break;
            case 41: mask = 30; break;
            case 42: mask = 199; break;
            case 43: mask = 71; break;
            case 44: mask = 231; break;
            case 45: mask = 74; break;
            case 46: mask = 246; break;
            case 47: mask = 21; break;
            case 48: mask = 134; break;
            case 49: mask = 233; break;
            case 50: mask = 180; break;
            case 51: mask = 187; break;
            case 52: mask = 7; break;
            case 53: mask = 36; break;
            case 54: mask = 116; break;
            case 55: mask = 119; break;
            case 56: mask = 131; break;
            case 57: mask = 222; break;
            case 58: mask = 164; break;
            case 59: mask = 63; break;
            case 60: mask = 173; break;
            case 61: mask = 19; break;
            case 62: mask = 38; break;
            case 63: mask = 102; break;
            case 64: mask = 174; break;
            case 65: mask = 48; break;
            case 66: mask = 85; break;
            case 67: mask = 227; break;
            case 68: mask = 218; break;
            case 69: mask = 177; break;
            case 70: mask = 240; break;
            case 71: mask = 193; break;
            case 72: mask = 210; break;
            case 73: mask = 197; break;
            case 74: mask = 17; break;
            case 75: mask = 247; break;
            case 76: mask = 198; break;
            case 77: mask = 105; break;
            case 78: mask = 52; break;
            case 79: mask = 251; break;
            case 80: mask = 97; break;
            case 81: mask = 239; break;
            case 82: mask = 201; break;
            case 83: mask = 65; break;
            case 84: mask = 66; break;
            case 85: mask = 184; break;
            case 86: mask = 254; break;
            case 87: mask = 76; break;
            case 88: mask = 135; break;
            case 89: mask = 214; break;
            case 90: mask = 204; break;
            case 91: mask = 54; break;
            case 92: mask = 144; break;
            case 93: mask = 112; break;
            case 94: mask = 208; break;
            case 95: mask = 70; break;
            case 96: mask = 87; break;
            case 97: mask = 77; break;
            case 98: mask = 189; break;
            case 99: mask = 67; break;
            case 100: mask = 32; break;
            case 101: mask = 115; break;
            case 102: mask = 141; break;
            case 103: mask = 226; break;
            case 104: mask = 120; break;
            case 105: mask = 41; break;
            case 106: mask = 190; break;
            case 107: mask = 188; break;
            case 108: mask = 64; break;
            case 109: mask = 6; break;
            case 110: mask = 241; break;
            case 111: mask = 8; break;
            case 112: mask = 103; break;
            case 113: mask = 37; break;
            case 114: mask = 245; break;
            case 115: mask = 133; break;
            case 116: mask = 225; break;
            case 117: mask = 26; break;
            case 118: mask = 125; break;
            case 119: mask = 61; break;
            case 120: mask = 219; break;
            case 121: mask = 110; break;
            case 122: mask = 182; break;
            case 123: mask = 58; break;
            case 124: mask = 18; break;
            case 125: mask = 0; break;
            case 126: mask = 172; break;
            case 127: mask = 221; break;
            case 128: mask = 121; break;
            case 129: mask = 212; break;
            case 130: mask = 154; break;
            case 131: mask = 205; break;
            case 132: mask = 151; break;
            case 133: mask = 159; break;
            case 134: mask = 81; break;
            case 135: mask = 122; break;
            case 136: mask = 168; break;
            case 137: mask = 88; break;
            case 138: mask = 82; break;
            case 139: mask = 12; break;
            case 140: mask = 140; break;
            case 141: mask = 118; break;
            case 142: mask = 92; break;
            case 143: mask = 53; break;
            case 144: mask = 153; break;
            case 145: mask = 15; break;
            case 146: mask = 250; break;
            case 147: mask = 163; break;
            case 148: mask = 14; break;
            case 149: mask = 69; break;
            case 150: mask = 95; break;
            case 151: mask = 138; break;
            case 152: mask = 128; break;
            case 153: mask = 126; break;
            case 154: mask = 137; break;
            case 155: mask = 43; break;
            case 156: mask = 114; break;
            case 157: mask = 3; break;
            case 158: mask = 123; break;
            case 159: mask = 51; break;
            case 160: mask = 47; break;
            case 161: mask = 20; break;
            case 162: mask = 93; break;
            case 163: mask = 248; break;
            case 164: mask = 244; break;
            case 165: mask = 129; break;
            case 166: mask = 145; break;
            case 167: mask = 94; break;
            case 168: mask = 156; break;
            case 169: mask = 9; break;
            case 170: mask = 167; break;
            case 171: mask = 170; break;
            case 172: mask = 91; break;
            case 173: mask = 202; break;
            case 174: mask = 39; break;
            case 175: mask = 237; break;
            case 176: mask = 4; break;
            case 177: mask = 84; break;
            case 178: mask = 50; break;
            case 179: mask = 252; break;
            case 180: mask = 11; break;
            case 181: mask = 223; break;
            case 182: mask = 104; break;
            case 183: mask = 79; break;
            case 184: mask = 99; break;
            case 185: mask = 25; break;
            case 186: mask = 90; break;
            case 187: mask = 236; break;
            case 188: mask = 89; break;
            case 189: mask = 213; break;
            case 190: mask = 46; break;
            case 191: mask = 215; break;
            case 192: mask = 132; break;
            case 193: mask = 113; break;
            case 194: mask = 183; break;
            case 195: mask = 249; break;
            case 196: mask = 111; break;
            case 197: mask = 232; break;
            case 198: mask = 165; break;
            case 199: mask = 55; break;
            case 200: mask = 217; break;
            case 201: mask = 40; break;
            case 202: mask = 124; break;
            case 203: mask = 117; break;
            case 204: mask = 34; break;
            case 205: mask = 195; break;
            case 206: mask = 196; break;
            case 207: mask = 178; break;
            case 208: mask = 200; break;
            case 209: mask = 78; break;
            case 210: mask = 149; break;
            case 211: mask = 42; break;
            case 212: mask = 192; break;
            case 213: mask = 160; break;
            case 214: mask = 16; break;
            case 215: mask = 242; break;
            case 216: mask = 211; break;
            case 217: mask = 229; break;
            case 218: mask = 83; break;
            case 219: mask = 171; break;
            case 220: mask = 181; break;
            case 221: mask = 166; break;
            case 222: mask = 150; break;
            case 223: mask = 13; break;
            case 224: mask = 191; break;
            case 225: mask = 243; break;
            case 226: mask = 80; break;
            case 227: mask = 143; break;
            case 228: mask = 107; break;
            case 229: mask = 49; break;
            case 230: mask = 96; break;
            case 231: mask = 179; break;
            case 232: mask = 209; break;
            case 233: mask = 1; break;
            case 234: mask = 206; break;
            case 235: mask = 35; break;
            case 236: mask = 98; break;
            case 237: mask = 127; break;
            case 238: mask = 136; break;
            case 239: mask = 106; break;
            case 240: mask = 59; break;
            case 241: mask = 60; break;
            case 242: mask = 176; break;
            case 243: mask = 86; break;
            case 244: mask = 5; break;
            case 245: mask = 108; break;
            case 246: mask = 73; break;
            case 247: mask = 162; break;
            case 248: mask = 2; break;
            case 249: mask = 62; break;
            case 250: mask = 220; break;
            case 251: mask = 230; break;
            case 252: mask = 33; break;
            case 253: mask = 24; break;
            case 254: mask = 101; break;
            default: mask = 28; break;
         }

         int evenKey = ( seed & 0xff ) - mask;
         if( evenKey < 0 )
         {
            evenKey += 256;
         }
         int oddKey = ( ( seed & 0xffff ) >>> 8 ) - mask;
         if( oddKey < 0 )
         {
            oddKey += 256;
         }

         for( int i = 0; i < chars.length; i++ )
         {
            if( i % 2 == 0 )
            {
               chars[i] = (char) ( chars[i] ^ evenKey );
               evenKey = ( ( evenKey >>> 3 | evenKey << 5 ) ^ chars[i] ) & 0xff;
            }
            else
            {
               chars[i] = (char) ( chars[i] ^ oddKey );
               oddKey = ( ( oddKey >>> 3 | oddKey << 5 ) ^ chars[i] ) & 0xff;
            }
         }
         DECODED_STRINGS[index] = new String( chars ).intern();
      }
      return DECODED_STRINGS[index];
   }
}
