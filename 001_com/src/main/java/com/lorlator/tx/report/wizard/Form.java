/*
 * Serves one step of the report wizard: execute reads the report id, stage, error code and flags
 * from the transaction context, gets a ReportWizardDAO that is either newly created or loaded from
 * the cache, loads its per-user attributes, and then sets the view that matches the stage
 * parameter. Parameter names, stage names and the final error message are not literals.
 * decodeString produces them from a 16-slot table that the static initializer fills, and caches
 * each result on first use. Stage branches that need a report context build one owned by the DAO's
 * owner, either through createReportContext or inline. Permission failures raised during the stage
 * dispatch become the access-denied view, while those raised while obtaining the DAO propagate out
 * of execute.
 */
package com.lorlator.tx.report.wizard;

import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.appl.report.wizard.ReportWizardError;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportContextImpl;
import com.lorlator.transaction.DataAccessTransaction;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.report.wizard.CohortLimit;
import com.lorlator.view.report.wizard.CombinedLimit;
import com.lorlator.view.report.wizard.ProgressCache;

import java.sql.Connection;

/**
 * Has no instance fields; the only state is the two static string arrays, so a single instance
 * carries nothing from one request to the next.
 */
public final class Form implements Transaction {
   /**
    * Reads all request parameters and the DAO before comparing stages. Each stage branch sets a
    * view and returns only when the SetBase flag is true; with the flag false, control continues
    * through the later comparisons.
    */
   @Override
   public final void execute(TransactionContext context) {
      // These three context objects are shared by DAO loading, attribute loading and query
      // building below.
      Connection connection = context.getConnection();
      ContextManager contextManager = context.getContextManager();
      UserSession userSession = context.getUserSession();
      // Each parameter name comes from decodeString. The first argument picks a table slot, for
      // example -30467 is 0xFFFF88FD, and XOR with 0xFFFF88FE leaves 3. The second argument
      // supplies the key bytes.
      String reportId = context.getStringParameter(decodeString(-30467,16470));
      // stage chooses the branch. Every comparison below calls equals on the decoded constant, so
      // a null stage matches no branch and raises no NullPointerException there.
      String stage = context.getStringParameter(decodeString(-30469,2846));
      // The raw code is turned into a ReportWizardError by fromCode below; the result is used only
      // to build errorKey.
      String errorCode = context.getStringParameter(decodeString(-30471,25277));
      // Read once per call; this flag decides whether a matching branch returns and which of the
      // two preview views stays set.
      boolean demoTime = SetBase.isEnabled();
      // The outline flag is passed to every stage view except ProgressCache.
      boolean isOutline = context.getYnParameter(decodeString(-30477,-12630),true);
      ReportWizardError error = ReportWizardError.fromCode(errorCode);
      // Selects between ReportWizardDAO.create and ReportWizardDAO.loadCached, which take the same
      // four arguments.
      boolean newInstance = context.getBooleanParameter(decodeString(-30479,6121));

      ReportWizardDAO reportWizardDAO;
      try {
         // Both factory calls can throw PermissionDeniedException; the catch that follows handles
         // only this statement.
         reportWizardDAO = newInstance?ReportWizardDAO.create(contextManager,connection,reportId,userSession):ReportWizardDAO.loadCached(contextManager,connection,reportId,userSession);
      } catch(PermissionDeniedException e) {
         // This catch lies outside the dispatch try, so the unchanged exception leaves execute
         // instead of producing the access-denied view. execute declares no throws clause, so
         // PermissionDeniedException must be unchecked for this to compile.
         throw wrapException(e);
      }

      // Runs before any view is built, so every stage view receives a DAO whose dynamic attributes
      // are already loaded for this user id and locale.
      reportWizardDAO.loadDynamicAttributes(connection,contextManager,userSession.getUserId(),userSession.getLocale());
      // errorKey is the text handed to the stage views. When demoTime is true and no error was
      // found it is the empty string. Every other case calls error.describe with the resource
      // bundle, the DAO and the database type detected from the connection.
      String errorKey = error==null?(demoTime!=true?error.describe(context.getBundle(),reportWizardDAO,DatabaseType.detect(connection)):""):error.describe(context.getBundle(),reportWizardDAO,DatabaseType.detect(connection));

      try {
         // The first stage comparison; CombinedLimit gets the DAO, the outline flag and errorKey.
         if(decodeString(-30478,20924).equals(stage)) {
            context.setView(new CombinedLimit(reportWizardDAO,isOutline,errorKey));
            // Returns only when demoTime is true; with it false, execution goes on to compare
            // stage against the remaining constants.
            if(demoTime) {
               return;
            }
         }

         // The stage views in this and the following branches take the same three arguments as
         // CombinedLimit.
         if(decodeString(-30466,-3575).equals(stage)) {
            context.setView(new com.lorlator.view.report.wizard.SecondStageView(reportWizardDAO,isOutline,errorKey));
            if(demoTime) {
               return;
            }
         }

         if(decodeString(-30470,-20829).equals(stage)) {
            context.setView(new com.lorlator.view.report.wizard.ThirdStageView(reportWizardDAO,isOutline,errorKey));
            if(demoTime) {
               return;
            }
         }

         if(decodeString(-30472,-16694).equals(stage)) {
            context.setView(new com.lorlator.view.report.wizard.FourthStageView(reportWizardDAO,isOutline,errorKey));
            if(demoTime) {
               return;
            }
         }

         if(decodeString(-30480,9424).equals(stage)) {
            // FifthStageView is the only stage view here given a fourth argument, passed as null.
            context.setView(new com.lorlator.view.report.wizard.FifthStageView(reportWizardDAO,isOutline,errorKey,null));
            if(demoTime) {
               return;
            }
         }

         if(decodeString(-30475,-24915).equals(stage)) {
            context.setView(new com.lorlator.view.report.wizard.SixthStageView(reportWizardDAO,isOutline,errorKey));
            if(demoTime) {
               return;
            }
         }

         if(decodeString(-30465,19974).equals(stage)) {
            context.setView(new com.lorlator.view.report.wizard.SeventhStageView(reportWizardDAO,isOutline,errorKey));
            if(demoTime) {
               return;
            }
         }

         // This stage builds a report context before the preview check, so createReportContext
         // runs even when preview is disabled.
         if(decodeString(-30473,22831).equals(stage)) {
            ReportContext reportContext = this.createReportContext(context,reportWizardDAO,reportId);

            try {
               // Reads the preview switch from the configuration through the context manager;
               // buildQuery runs only when it is on.
               if(context.getContextManager().getConfiguration().getReportSettings().isPreviewEnabled()) {
                  // With preview on, a view carrying the built query is set first. When demoTime
                  // is false it is then replaced by a view without the query, though buildQuery
                  // has already run.
                  context.setView(new CohortLimit(reportWizardDAO,isOutline,reportWizardDAO.buildQuery(contextManager,connection,userSession,reportContext)));
                  if(!demoTime) {
                     context.setView(new CohortLimit(reportWizardDAO,isOutline));
                  }
               } else {
                  // With preview off, no query is built and the view gets only the DAO and the
                  // outline flag.
                  context.setView(new CohortLimit(reportWizardDAO,isOutline));
               }

               if(demoTime) {
                  return;
               }
            } catch(PermissionDeniedException e) {
               // The same exception object is rethrown. Because this block sits inside the
               // dispatch try, it reaches the outer catch and becomes the access-denied view.
               throw wrapException(e);
            }
         }

         // Follows the same preview pattern as the previous stage, but ProgressCache receives
         // neither the outline flag nor errorKey.
         if(decodeString(-30476,-8758).equals(stage)) {
            ReportContext reportContext = this.createReportContext(context,reportWizardDAO,reportId);

            try {
               if(context.getContextManager().getConfiguration().getReportSettings().isPreviewEnabled()) {
                  context.setView(new ProgressCache(reportWizardDAO,reportWizardDAO.buildQuery(contextManager,connection,userSession,reportContext)));
                  if(!demoTime) {
                     context.setView(new ProgressCache(reportWizardDAO));
                  }
               } else {
                  context.setView(new ProgressCache(reportWizardDAO));
               }

               if(demoTime) {
                  return;
               }
            } catch(PermissionDeniedException e) {
               throw wrapException(e);
            }
         }

         if(decodeString(-30474,-13553).equals(stage)) {
            // Builds the context inline with the same two steps as createReportContext, but with
            // setOwner inside the try. The local keeps the ReportContextImpl type.
            ReportContextImpl reportContext = new ReportContextImpl(context,reportId);

            try {
               reportContext.setOwner(reportWizardDAO.getOwner());
               // TenthStageView is the only stage view here that receives the report context.
               context.setView(new com.lorlator.view.report.wizard.TenthStageView(reportWizardDAO,isOutline,errorKey,reportContext));
               if(demoTime) {
                  return;
               }
            } catch(PermissionDeniedException e) {
               throw wrapException(e);
            }
         }

         // Reached whenever no branch has returned. The message comes from decodeString, and this
         // exception is not caught by the catch below.
         throw new IllegalArgumentException(decodeString(-30468,-17601));
      } catch(PermissionDeniedException e) {
         // A permission failure in any branch replaces whatever view that branch may already have
         // set with the shared access-denied view.
         context.setView(DataAccessTransaction.ACCESS_DENIED_VIEW);
      }
   }

   /**
    * Builds a context for the given report id and sets its owner from the DAO, so queries and
    * views built from it act for that owner. Any exception from getOwner propagates to the caller.
    */
   private ReportContext createReportContext(TransactionContext context,ReportWizardDAO reportWizardDAO,String reportId) {
      ReportContextImpl reportContext = new ReportContextImpl(context,reportId);
      reportContext.setOwner(reportWizardDAO.getOwner());
      return reportContext;
   }

   /**
    * Returns its argument unchanged. Every call site throws the result, so the original exception
    * object and its stack trace propagate.
    */
   private static PermissionDeniedException wrapException(PermissionDeniedException e) {
      return e;
   }

   /**
    * Set once by the static initializer; sixteen slots, each addressed by the index that
    * decodeString derives from its first argument.
    */
   private static final String[] encodedStrings;

   /**
    * A cache parallel to encodedStrings; a slot stays null until decodeString first decodes it.
    */
   private static final String[] decodedStrings;

   // Decodes the constant selected by magic1 with the key bytes in magic2 and caches it.
   private static String decodeString(int magic1, int magic2) {
      // The XOR with 0xFFFF88FE and the 16-bit mask turn the first argument into a slot. The
      // arguments used in execute, -30465 through -30480, map to the distinct slots 0 to 15; for
      // example, -30480 gives 14 and -30466 gives 0.
      int idx = (magic1 ^ 0xffff88fe) & 0xffff;

      // Decoding normally happens once per slot. Two callers that both see null would each compute
      // the same interned value and store it, so the result does not change.
      if (decodedStrings[idx] == null) {
         // toCharArray returns a fresh array, so decoding in place leaves encodedStrings untouched
         // for later calls.
         char[] src = encodedStrings[idx].toCharArray();
         int key = 0;

         // The low byte of the first encoded char picks the base key from a table that has an
         // entry for each of the 256 byte values, with 255 sharing the default case. An empty
         // encoded string would fail on src[0].
         switch (src[0] & 0xFF) {
            case 0:
               key = 3;
               break;
            case 1:
               key = 237;
               break;
            case 2:
               key = 93;
               break;
            case 3:
               key = 94;
               break;
            case 4:
               key = 105;
               break;
            case 5:
               key = 39;
               break;
            case 6:
               key = 57;
               break;
            case 7:
               key = 219;
               break;
            case 8:
               key = 133;
               break;
            case 9:
               key = 194;
               break;
            case 10:
               key = 74;
               break;
            case 11:
               key = 251;
               break;
            case 12:
               key = 156;
               break;
            case 13:
               key = 30;
               break;
            case 14:
               key = 169;
               break;
            case 15:
               key = 175;
               break;
            case 16:
               key = 228;
               break;
            case 17:
               key = 32;
               break;
            case 18:
               key = 48;
               break;
            case 19:
               key = 248;
               break;
            case 20:
               key = 233;
               break;
            case 21:
               key = 23;
               break;
            case 22:
               key = 43;
               break;
            case 23:
               key = 231;
               break;
            case 24:
               key = 16;
               break;
            case 25:
               key = 135;
               break;
            case 26:
               key = 62;
               break;
            case 27:
               key = 117;
               break;
            case 28:
               key = 145;
               break;
            case 29:
               key = 151;
               break;
            case 30:
               key = 245;
               break;
            case 31:
               key = 143;
               break;
            case 32:
               key = 199;
               break;
            case 33:
               key = 1;
               break;
            case 34:
               key = 118;
               break;
            case 35:
               key = 51;
               break;
            case 36:
               key = 160;
               break;
            case 37:
               key = 56;
               break;
            case 38:
               key = 90;
               break;
            case 39:
               key = 255;
               break;
            case 40:
               key = 128;
               break;
            case 41:
               key = 186;
               break;
            case 42:
               key = 136;
               break;
            case 43:
               key = 13;
               break;
            case 44:
               key = 22;
               break;
            case 45:
               key = 41;
               break;
            case 46:
               key = 197;
               break;
            case 47:
               key = 144;
               break;
            case 48:
               key = 85;
               break;
            case 49:
               key = 212;
               break;
            case 50:
               key = 166;
               break;
            case 51:
               key = 46;
               break;
            case 52:
               key = 78;
               break;
            case 53:
               key = 127;
               break;
            case 54:
               key = 2;
               break;
            case 55:
               key = 134;
               break;
            case 56:
               key = 11;
               break;
            case 57:
               key = 254;
               break;
            case 58:
               key = 9;
               break;
            case 59:
               key = 187;
               break;
            case 60:
               key = 149;
               break;
            case 61:
               key = 183;
               break;
            case 62:
               key = 83;
               break;
            case 63:
               key = 241;
               break;
            case 64:
               key = 69;
               break;
            case 65:
               key = 49;
               break;
            case 66:
               key = 110;
               break;
            case 67:
               key = 225;
               break;
            case 68:
               key = 203;
               break;
            case 69:
               key = 148;
               break;
            case 70:
               key = 242;
               break;
            case 71:
               key = 108;
               break;
            case 72:
               key = 119;
               break;
            case 73:
               key = 21;
               break;
            case 74:
               key = 164;
               break;
            case 75:
               key = 172;
               break;
            case 76:
               key = 67;
               break;
            case 77:
               key = 201;
               break;
            case 78:
               key = 111;
               break;
            case 79:
               key = 137;
               break;
            case 80:
               key = 40;
               break;
            case 81:
               key = 86;
               break;
            case 82:
               key = 120;
               break;
            case 83:
               key = 139;
               break;
            case 84:
               key = 64;
               break;
            case 85:
               key = 44;
               break;
            case 86:
               key = 20;
               break;
            case 87:
               key = 95;
               break;
            case 88:
               key = 82;
               break;
            case 89:
               key = 239;
               break;
            case 90:
               key = 238;
               break;
            case 91:
               key = 202;
               break;
            case 92:
               key = 215;
               break;
            case 93:
               key = 174;
               break;
            case 94:
               key = 81;
               break;
            case 95:
               key = 34;
               break;
            case 96:
               key = 103;
               break;
            case 97:
               key = 72;
               break;
            case 98:
               key = 240;
               break;
            case 99:
               key = 113;
               break;
            case 100:
               key = 250;
               break;
            case 101:
               key = 89;
               break;
            case 102:
               key = 12;
               break;
            case 103:
               key = 157;
               break;
            case 104:
               key = 27;
               break;
            case 105:
               key = 171;
               break;
            case 106:
               key = 189;
               break;
            case 107:
               key = 106;
               break;
            case 108:
               key = 207;
               break;
            case 109:
               key = 213;
               break;
            case 110:
               key = 0;
               break;
            case 111:
               key = 150;
               break;
            case 112:
               key = 31;
               break;
            case 113:
               key = 200;
               break;
            case 114:
               key = 167;
               break;
            case 115:
               key = 147;
               break;
            case 116:
               key = 244;
               break;
            case 117:
               key = 221;
               break;
            case 118:
               key = 218;
               break;
            case 119:
               key = 246;
               break;
            case 120:
               key = 181;
               break;
            case 121:
               key = 159;
               break;
            case 122:
               key = 222;
               break;
            case 123:
               key = 65;
               break;
            case 124:
               key = 249;
               break;
            case 125:
               key = 168;
               break;
            case 126:
               key = 146;
               break;
            case 127:
               key = 210;
               break;
            case 128:
               key = 102;
               break;
            case 129:
               key = 47;
               break;
            case 130:
               key = 142;
               break;
            case 131:
               key = 10;
               break;
            case 132:
               key = 182;
               break;
            case 133:
               key = 8;
               break;
            case 134:
               key = 217;
               break;
            case 135:
               key = 130;
               break;
            case 136:
               key = 140;
               break;
            case 137:
               key = 75;
               break;
            case 138:
               key = 4;
               break;
            case 139:
               key = 179;
               break;
            case 140:
               key = 91;
               break;
            case 141:
               key = 80;
               break;
            case 142:
               key = 88;
               break;
            case 143:
               key = 33;
               break;
            case 144:
               key = 178;
               break;
            case 145:
               key = 185;
               break;
            case 146:
               key = 165;
               break;
            case 147:
               key = 170;
               break;
            case 148:
               key = 247;
               break;
            case 149:
               key = 180;
               break;
            case 150:
               key = 116;
               break;
            case 151:
               key = 5;
               break;
            case 152:
               key = 198;
               break;
            case 153:
               key = 211;
               break;
            case 154:
               key = 52;
               break;
            case 155:
               key = 92;
               break;
            case 156:
               key = 29;
               break;
            case 157:
               key = 126;
               break;
            case 158:
               key = 163;
               break;
            case 159:
               key = 193;
               break;
            case 160:
               key = 232;
               break;
            case 161:
               key = 73;
               break;
            case 162:
               key = 236;
               break;
            case 163:
               key = 70;
               break;
            case 164:
               key = 176;
               break;
            case 165:
               key = 26;
               break;
            case 166:
               key = 229;
               break;
            case 167:
               key = 223;
               break;
            case 168:
               key = 129;
               break;
            case 169:
               key = 71;
               break;
            case 170:
               key = 216;
               break;
            case 171:
               key = 209;
               break;
            case 172:
               key = 100;
               break;
            case 173:
               key = 124;
               break;
            case 174:
               key = 87;
               break;
            case 175:
               key = 131;
               break;
            case 176:
               key = 18;
               break;
            case 177:
               key = 63;
               break;
            case 178:
               key = 59;
               break;
            case 179:
               key = 188;
               break;
            case 180:
               key = 79;
               break;
            case 181:
               key = 76;
               break;
            case 182:
               key = 191;
               break;
            case 183:
               key = 162;
               break;
            case 184:
               key = 99;
               break;
            case 185:
               key = 234;
               break;
            case 186:
               key = 123;
               break;
            case 187:
               key = 112;
               break;
            case 188:
               key = 24;
               break;
            case 189:
               key = 15;
               break;
            case 190:
               key = 138;
               break;
            case 191:
               key = 36;
               break;
            case 192:
               key = 53;
               break;
            case 193:
               key = 184;
               break;
            case 194:
               key = 121;
               break;
            case 195:
               key = 252;
               break;
            case 196:
               key = 68;
               break;
            case 197:
               key = 141;
               break;
            case 198:
               key = 28;
               break;
            case 199:
               key = 55;
               break;
            case 200:
               key = 38;
               break;
            case 201:
               key = 35;
               break;
            case 202:
               key = 58;
               break;
            case 203:
               key = 122;
               break;
            case 204:
               key = 196;
               break;
            case 205:
               key = 224;
               break;
            case 206:
               key = 97;
               break;
            case 207:
               key = 6;
               break;
            case 208:
               key = 204;
               break;
            case 209:
               key = 104;
               break;
            case 210:
               key = 161;
               break;
            case 211:
               key = 195;
               break;
            case 212:
               key = 214;
               break;
            case 213:
               key = 192;
               break;
            case 214:
               key = 66;
               break;
            case 215:
               key = 98;
               break;
            case 216:
               key = 7;
               break;
            case 217:
               key = 84;
               break;
            case 218:
               key = 101;
               break;
            case 219:
               key = 115;
               break;
            case 220:
               key = 37;
               break;
            case 221:
               key = 45;
               break;
            case 222:
               key = 96;
               break;
            case 223:
               key = 227;
               break;
            case 224:
               key = 54;
               break;
            case 225:
               key = 17;
               break;
            case 226:
               key = 155;
               break;
            case 227:
               key = 42;
               break;
            case 228:
               key = 230;
               break;
            case 229:
               key = 173;
               break;
            case 230:
               key = 153;
               break;
            case 231:
               key = 61;
               break;
            case 232:
               key = 235;
               break;
            case 233:
               key = 125;
               break;
            case 234:
               key = 114;
               break;
            case 235:
               key = 226;
               break;
            case 236:
               key = 60;
               break;
            case 237:
               key = 220;
               break;
            case 238:
               key = 154;
               break;
            case 239:
               key = 19;
               break;
            case 240:
               key = 77;
               break;
            case 241:
               key = 109;
               break;
            case 242:
               key = 132;
               break;
            case 243:
               key = 14;
               break;
            case 244:
               key = 50;
               break;
            case 245:
               key = 243;
               break;
            case 246:
               key = 253;
               break;
            case 247:
               key = 177;
               break;
            case 248:
               key = 25;
               break;
            case 249:
               key = 190;
               break;
            case 250:
               key = 205;
               break;
            case 251:
               key = 107;
               break;
            case 252:
               key = 208;
               break;
            case 253:
               key = 158;
               break;
            case 254:
               key = 152;
               break;
            case 255:
            default:
               key = 206;
         }

         int k1 = key;
         // The first chain key is the low byte of magic2 minus the base key. For magic2 = -12630,
         // which is 0xFFFFCEAA, the low byte is 170.
         int k2 = (magic2 & 0xFF) - k1;

         // Wraps the difference back into 0..255. For example, a low byte of 86 with a base key of
         // 100 gives -14, which becomes 242.
         if (k2 < 0) {
            k2 += 256;
         }

         // The 0xFFFF mask comes before the shift, so the sign bits of a negative magic2 are
         // dropped. For -12630, 0xCEAA shifted right by 8 gives 206 as the second byte.
         int k3 = ((magic2 & 0xFFFF) >>> 8) - k1;
         if (k3 < 0) {
            k3 += 256;
         }

         // Even positions, including the first char, use the k2 chain and odd positions use the k3
         // chain, so the two chains advance independently.
         for (int i = 0; i < src.length; i++) {
            int index = i % 2;

            if (index == 0) {
               src[i] = (char) (src[i] ^ k2);
               // After the XOR, the key is rotated right by 3 within 8 bits and mixed with the
               // decoded char, then masked back to one byte. For example, k2 = 1 rotates to 32 (1
               // >>> 3 is 0, and 1 << 5 is 32) before the XOR with the char.
               k2 = ((k2 >>> 3 | k2 << 5) ^ src[i]) & 0xFF;
            } else {
               src[i] = (char) (src[i] ^ k3);
               k3 = ((k3 >>> 3 | k3 << 5) ^ src[i]) & 0xFF;
            }
         }

         // Interning makes equal decoded constants share one String instance.
         decodedStrings[idx] = new String(src).intern();
      }

      // Every call for a slot after the first returns the cached string without decoding again.
      return decodedStrings[idx];
   }

   // Unpacks the length-prefixed constant blocks; the first block uses seed 87, the second seed 28.
   static {
      // Sized to match decodedStrings; both blocks together must yield at most sixteen chunks, or
      // the store into strings fails.
      String[] strings = new String[16];
      int count = 0;
      String str = "";
      int strLength = str.length();
      // This is only the length of the first chunk; every later length is read from the char that
      // follows the previous chunk.
      int size = 20;
      // Starting at -1 makes the pre-increment in substring begin at 0, so the first chunk covers
      // [0, 20). index then moves to 20, the char there gives the next size, and the next
      // pre-increment skips it, so the following chunk begins at 21.
      int index = -1;
      int seed = 87;
      boolean secondBlock = false;

      while (true) {
         // Arguments are evaluated left to right, so index + size already uses the incremented
         // index.
         char[] data = str.substring(++index, index + size).toCharArray();
         int i = 0;

         do {
            int mask;
            // The mask repeats every seven positions, for example, position 7 reuses the mask of
            // position 0. Each char is XORed with seed ^ mask, so the two blocks differ only
            // through their seed.
            switch (i % 7) {
               case 0:
                  mask = 160;
                  break;
               case 1:
                  mask = 111;
                  break;
               case 2:
                  mask = 174;
                  break;
               case 3:
                  mask = 129;
                  break;
               case 4:
                  mask = 173;
                  break;
               case 5:
                  mask = 8;
                  break;
               default:
                  mask = 6;
                  break;
            }

            data[i] = (char) (data[i] ^ (seed ^ mask));
            i++;
         } while (i < data.length);

         // Chunks fill strings in order, first block before second, and that order defines the
         // slot numbers decodeString uses.
         strings[count++] = new String(data).intern();

         // If chars remain after the chunk, the char at the new index holds the next chunk length;
         // otherwise the current block is finished.
         if ((index += size) < strLength) {
            size = str.charAt(index);
            continue;
         }

         // Stops after the second block is exhausted, so exactly two blocks are read.
         if (secondBlock) {
            break;
         }

         // Resets index to -1 and strLength for the new block, so the next chunk again starts at
         // position 0 with the first length of 18.
         secondBlock = true;
         str = "";
         strLength = str.length();
         size = 18;
         index = -1;
         seed = 28;
      }

      // Publishes the filled table; decodedStrings starts as sixteen nulls, which decodeString
      // treats as not yet decoded.
      encodedStrings = strings;
      decodedStrings = new String[16];
   }

}
