/*
 * Registers test content as one translatable kind, reachable through INSTANCE and
 * LanguageCatalog.QUATERNARY_CATALOG. The static block finishes the name before the single
 * instance is made, and the private constructor blocks any other instance. The overrides tie
 * ObjectType.TEST to a LanguageLoader for entries, a TestXliffHandler for XLIFF exchange and the
 * rules from TestKeys.
 */
package com.lorlator.appl.language.translation;

import com.lorlator.appl.config.AppConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.language.LanguageLoader;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContentContext;
import com.lorlator.core.UserSession;
import com.lorlator.dao.binders.LocalizedTitle;
import com.lorlator.dao.binders.TestKeys;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.system.language.xliff.TestXliffHandler;
import com.lorlator.tx.system.language.xliff.XliffHandler;

import java.sql.Connection;

final class TestLanguage extends LanguageCatalog<LocalizedTitle, LanguageLoader> {

   public static final LanguageCatalog<LocalizedTitle, LanguageLoader> INSTANCE;
   private static final String catalogName;
   static {
      // XOR-decodes the encoded literal
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int bt;
         // The XOR key is chosen by the character index modulo seven and then mixed with the fixed
         // constant.
         switch (index % 7) {
         case 0:
            bt = 70;
            break;
         case 1:
            bt = 159;
            break;
         case 2:
            bt = 76;
            break;
         case 3:
            bt = 8;
            break;
         case 4:
            bt = 37;
            break;
         case 5:
            bt = 96;
            break;
         default:
            bt = 63;
         }
         chars[index] = (char) (chars[index] ^ (76 ^ bt));
      }
      catalogName = new String(chars).intern();
      // Created after catalogName is assigned, because the constructor passes that name to the
      // superclass.
      INSTANCE = new TestLanguage();
   }

   private TestLanguage() {
      super(catalogName, ObjectType.TEST);
   }

   @Override
   public LanguageLoader createAccessor(Connection connection, ContentContext ccontext, ContextManager context, UserSession session, AppConfig config, PermittedObjectPool objectPool) {
      // The loader gets only the connection, content context and object pool. The context manager,
      // session and config are not used.
      return new LanguageLoader(connection, ccontext, objectPool);
   }

   @Override
   public XliffHandler createHandler(TransactionContext context) {
      return new TestXliffHandler(context);
   }

   @Override
   protected Rule[] getRules() {
      return TestKeys.rules();
   }

}
