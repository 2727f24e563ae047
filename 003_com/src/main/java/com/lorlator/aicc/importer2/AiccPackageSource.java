/*
 * A PackageSource for AICC archives that remembers include and ignore name lists, a lower-case
 * flag and a charset name, and applies them every time an archive is read. Both read and getInfo
 * build a fresh ImportedCourse through AiccImporter.loadPackage and load it with the named
 * charset, turning checked import, format and I/O failures into RuntimeException. The constructor
 * may also set the static key in AiccImporter, state shared by all instances and threads.
 */
package com.lorlator.aicc.importer2;

import com.lorlator.aicc.importer.FormatException;
import com.lorlator.aicc.core.parser.importer.ImportException;
import com.lorlator.aicc.importer.ImportedCourse;
import com.lorlator.appl.course.completion.Learner;
import com.lorlator.content.launch.ContentOrganizationManager;
import com.lorlator.content.launch.PackageSource;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.importer.contentpackage.SelectAiccPackageEncodingTx;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.source.ArchiveSource;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.List;

final class AiccPackageSource
   implements PackageSource
{

   final List      includedNames;


   final List      excludedNames;
   /**
    * Holds the lowerCase option and is passed unchanged to loadPackage.
    */
   final boolean strict;
   /**
    * Resolved by Charset.forName on each use, so an unknown or illegal name throws only when read,
    * getInfo or populateContext runs, not at construction.
    */
   final String charsetName;

   private static final String lookupKey;

   static
   {
      final char[] chars = "".toCharArray();
      int lookupShift = 39;
      // Decodes the key in place; the first character is always decoded.
      int lookupIndex = 0;
      do
      {
         chars[ lookupIndex ] = (char)( 
            chars[ lookupIndex ] ^
            ( lookupShift ^
              ( lookupIndex % 7 == 0 ? 170 :
                lookupIndex % 7 == 1 ? 136 :
                lookupIndex % 7 == 2 ? 67 :
                lookupIndex % 7 == 3 ? 171 :
                lookupIndex % 7 == 4 ? 107 :
                lookupIndex % 7 == 5 ? 110 :
                174 ) ) );
         lookupIndex++;
      }
      while( lookupIndex < chars.length );
      lookupKey = new String( chars ).intern();
   }

   /**
    * The lists are stored by reference as given, so later changes by the caller affect every
    * subsequent load.
    */
   AiccPackageSource( final List include, final List ignore, final boolean lowerCase, final String encoding )
   {
      includedNames = include;
      excludedNames = ignore;
      strict       = lowerCase;
      charsetName = encoding;
       // The key is set only when a view context is current, and because it is static, the most
       // recent qualifying constructor call wins.
       if (ViewContext.current() != null)
       {
           AiccImporter.setKey( lookupKey );
       }
   }


   @Override
   public final ContentOrganizationManager read( Learner learner, Timestamp startTime,  ArchiveSource zip, String view )
   {
      return newReader( zip ).exportAs( learner, startTime, view );
   }


   /**
    * Nothing is cached: each call re-reads the archive and reapplies the filters and charset.
    */
   private final ImportedCourse newReader( ArchiveSource zip )
   {
      try
      {
         return AiccImporter.loadPackage( zip, includedNames, excludedNames, strict ).load( Charset.forName( charsetName ) );
      }
      catch( ImportException e1 )
      {
         // Checked exceptions are wrapped because the PackageSource methods that call this declare
         // none.
         throw new RuntimeException(e1);
      }
      catch( FormatException e1 )
      {
         throw new RuntimeException(e1);
      }
      catch (IOException e)
      {
          throw new RuntimeException(e);
      }
   }

   @Override
   public final ChoiceItem getInfo( ArchiveSource zip )
   {
      return newReader( zip ).describe();
   }

   @Override
   public final void populateContext( TransactionContext context )
   {
      // Charset.toString yields the canonical name, so an alias such as "utf8" reaches the view as
      // "UTF-8".
      context.setView( SelectAiccPackageEncodingTx.createView( context, Charset.forName( charsetName ).toString() ) );
   }


   private static final long serialVersionUID = -7067072658631259839L;

}
