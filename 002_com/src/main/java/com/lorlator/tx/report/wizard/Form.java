/*
 * Handles one request of a report wizard. It reads the report id, page name, error code, an option
 * flag and a new-report flag from the transaction context. It then creates or loads a
 * ReportWizardDAO for that report, initializes it for the session user and language, and formats
 * an error message. Next it compares the page name against a fixed set of strings and installs the
 * matching wizard view. Parameter names and page names come from decodeString, which decodes one
 * entry of the static table built in the class initializer and caches it. A
 * PermissionDeniedException raised while a view is being built ends with the access-denied view.
 */
package com.lorlator.tx.report.wizard;

import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.appl.report.wizard.ReportWizardError;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.db.CriteriaBuilder;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportContextImpl;
import com.lorlator.transaction.DataAccessTransaction;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.report.wizard.ColumnsView;
import com.lorlator.view.report.wizard.CriteriaView;
import com.lorlator.view.report.wizard.ExportView;
import com.lorlator.view.report.wizard.FiltersView;
import com.lorlator.view.report.wizard.FormatView;
import com.lorlator.view.report.wizard.NavigationMode;
import com.lorlator.view.report.wizard.PostAction;
import com.lorlator.view.report.wizard.SortView;
import com.lorlator.view.report.wizard.TaskSource;
import com.lorlator.view.report.wizard.TablesView;

import java.sql.Connection;

/**
 * Apart from the two static string tables the class holds no fields, so execute keeps no state
 * between calls on one instance.
 */
public final class Form implements Transaction {
   // Encrypted string table and the cache of its decoded entries
   private static final String[] encodedStrings;
   /**
    * Has the same length as encodedStrings. A null slot means that entry has not been decoded yet,
    * and decodeString fills the slot on first use.
    */
   private static final String[] decodedStrings;

   static {
      // Holds up to 16 chunks, and count is the next free slot. A seventeenth chunk would throw
      // ArrayIndexOutOfBoundsException.
      String[] strings = new String[16];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // The first chunk has this fixed length. Each later length is read from the character just
      // before its chunk in packed.
      int chunkLength = 19;
      // Starts at -1 so that the pre-increment in the substring call below makes the first chunk
      // begin at index 0.
      int position = -1;
      readGroup:
      while (true) {
         // Chunks of the first packed string are processed with key 228. After the switch-over
         // near the bottom, chunks of the second string use key 8.
         int key = 228;
         // Java evaluates ++position before position + chunkLength. So the substring starts one
         // past the length character and spans exactly chunkLength characters.
         String chunk = packed.substring(++position, position + chunkLength);
         // The value -1 routes to the default branch below, which handles the first packed string.
         // The value 0 routes to case 0, which handles the second string.
         int pass = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
               int mask;
               // The mask repeats every seven characters, so index 7 reuses the mask of index 0
               // and index 8 reuses that of index 1.
               switch (index % 7) {
                  case 0:
                     mask = 100;
                     break;
                  case 1:
                     mask = 19;
                     break;
                  case 2:
                     mask = 136;
                     break;
                  case 3:
                     mask = 38;
                     break;
                  case 4:
                     mask = 85;
                     break;
                  case 5:
                     mask = 171;
                     break;
                  default:
                     mask = 246;
                     break;
               }
               // Each character is XORed with key ^ mask. For the first character under key 228
               // that is 228 ^ 100 = 128.
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
            } while (index < chars.length);

            // Interning makes equal decoded values share one String instance.
            String value = new String(chars).intern();
            // Both branches store the value and step past the chunk. They differ in what happens
            // next and where the loops go once their string runs out.
            switch (pass) {
               case 0:
                  strings[count++] = value;
                  // Case 0 handles the second string. If characters remain, the character at the
                  // new position becomes the next length, and the break falls through to the
                  // bottom of the inner loop with key 8.
                  if ((position += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(position);
                     break;
                  }
                  // Reached only when the second string is exhausted. Both static finals are
                  // assigned here, the cache as an empty array of 16, and then both loops are
                  // left.
                  encodedStrings = strings;
                  decodedStrings = new String[16];
                  break readGroup;
               default:
                  strings[count++] = value;
                  // Default case, for the first string. When characters remain, continue readGroup
                  // restarts the outer loop, which resets key to 228 and pass to -1.
                  if ((position += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(position);
                     continue readGroup;
                  }
                  // The first string is exhausted, so the loop switches to the second string. The
                  // first chunk there has a fixed length of 18, and position goes back to -1 for
                  // the same pre-increment reason as before.
                  packed = "";
                  packedLength = packed.length();
                  chunkLength = 18;
                  position = -1;
                  break;
            }
            // Reached both after the switch-over and after each continuing chunk of the second
            // string. Setting pass to 0 keeps every later chunk in case 0.
            key = 8;
            chunk = packed.substring(++position, position + chunkLength);
            pass = 0;
         }
      }
   }

   @Override
   public final void execute(TransactionContext context) {
      Connection connection = context.getConnection();
      ContextManager contextManager = context.getContextManager();
      UserSession userSession = context.getUserSession();
      String reportId = context.getStringParameter(decodeString(-18324, 19839));
      // At each matched page below, controlFlag decides whether execute returns right after
      // setting the view or keeps comparing.
      int controlFlag = SetBase.getControlFlag();
      String page = context.getStringParameter(decodeString(-18325, 19597));
      String errorCode = context.getStringParameter(decodeString(-18326, 10022));
      boolean optionEnabled = context.getYnParameter(decodeString(-18331, -14220), true);
      // fromCode turns the raw code into a ReportWizardError. A null result is treated as no error
      // by the check below.
      ReportWizardError error = ReportWizardError.fromCode(errorCode);
      // newReport chooses between creating a fresh DAO and loading an existing one for reportId.
      boolean newReport = context.getBooleanParameter(decodeString(-18334, 27774));

      ReportWizardDAO dao;
      // Both create and load receive the same context manager, connection, report id and session.
      if (newReport) {
         dao = ReportWizardDAO.create(contextManager, connection, reportId, userSession);
      } else {
         dao = ReportWizardDAO.load(contextManager, connection, reportId, userSession);
      }

      // Runs before the error message and the views are built, so both see a DAO initialized with
      // the session's user id and language.
      dao.initialize(connection, contextManager, userSession.getUserId(), userSession.getLanguage());
      // The message goes to most views. It is formatted from the error using the request's bundle,
      // the DAO and a new CriteriaBuilder on the same connection.
      String errorMessage;
      if (error == null) {
         // With no error the message starts out empty.
         errorMessage = "";
         if (controlFlag == 0) {
            errorMessage = error.formatMessage(context.getBundle(), dao, CriteriaBuilder.create(connection));
         }
      } else {
         errorMessage = error.formatMessage(context.getBundle(), dao, CriteriaBuilder.create(connection));
      }

      // Only the calls inside this try are covered. DAO creation, initialize and error formatting
      // run before it, so exceptions from them pass straight out of execute.
      try {
         try {
            // Each page test calls equals on the decoded constant, so a null page matches none of
            // them. A matching branch returns only when controlFlag is nonzero. With a zero flag
            // the later comparisons still run.
            if (decodeString(-18327, 32566).equals(page)) {
               context.setView(new PostAction(dao, optionEnabled, errorMessage));
               if (controlFlag != 0) {
                  return;
               }
            }

            if (decodeString(-18336, -3100).equals(page)) {
               context.setView(new ColumnsView(dao, optionEnabled, errorMessage));
               if (controlFlag != 0) {
                  return;
               }
            }

            if (decodeString(-18329, -22920).equals(page)) {
               context.setView(new CriteriaView(dao, optionEnabled, errorMessage));
               if (controlFlag != 0) {
                  return;
               }
            }

            if (decodeString(-18321, 16837).equals(page)) {
               context.setView(new SortView(dao, optionEnabled, errorMessage));
               if (controlFlag != 0) {
                  return;
               }
            }

            if (decodeString(-18323, 11661).equals(page)) {
               // TablesView takes a fourth argument, which this branch passes as null.
               context.setView(new TablesView(dao, optionEnabled, errorMessage, null));
               if (controlFlag != 0) {
                  return;
               }
            }

            if (decodeString(-18333, -3882).equals(page)) {
               context.setView(new FormatView(dao, optionEnabled, errorMessage));
               if (controlFlag != 0) {
                  return;
               }
            }

            if (decodeString(-18322, -27098).equals(page)) {
               context.setView(new FiltersView(dao, optionEnabled, errorMessage));
               if (controlFlag != 0) {
                  return;
               }
            }

            // The task source branch builds a report context owned by the DAO's owner. That
            // context is used only if the report configuration is enabled.
            if (decodeString(-18330, -17882).equals(page)) {
               ReportContext taskContext = this.createReportContext(context, dao, reportId);
               // When reporting is enabled, options are fetched with the new context and given to
               // the view. When controlFlag is zero, setView is then called again with a view
               // built without options.
               if (context.getContextManager().getConfig().getReportConfig().isEnabled()) {
                  context.setView(new TaskSource(dao, optionEnabled, dao.fetchOptions(contextManager, connection, userSession, taskContext)));
                  if (controlFlag == 0) {
                     context.setView(new TaskSource(dao, optionEnabled));
                  }
               } else {
                  // With reporting disabled, no options are fetched and the view gets only the DAO
                  // and the flag.
                  context.setView(new TaskSource(dao, optionEnabled));
               }

               if (controlFlag != 0) {
                  return;
               }
            }

            // The navigation branch follows the same enabled-config pattern as the task source
            // branch. Its view takes neither optionEnabled nor errorMessage.
            if (decodeString(-18328, -27868).equals(page)) {
               ReportContext navigationContext = this.createReportContext(context, dao, reportId);
               if (context.getContextManager().getConfig().getReportConfig().isEnabled()) {
                  context.setView(new NavigationMode(dao, dao.fetchOptions(contextManager, connection, userSession, navigationContext)));
                  if (controlFlag == 0) {
                     context.setView(new NavigationMode(dao));
                  }
               } else {
                  context.setView(new NavigationMode(dao));
               }

               if (controlFlag != 0) {
                  return;
               }
            }

            // Builds the report context inline, the same way createReportContext does, and holds
            // it as ReportContextImpl for ExportView.
            if (decodeString(-18335, 5144).equals(page)) {
               ReportContextImpl exportContext = new ReportContextImpl(context, reportId);
               exportContext.setOwner(dao.getOwner());
               context.setView(new ExportView(dao, optionEnabled, errorMessage, exportContext));
               if (controlFlag != 0) {
                  return;
               }
            }

            // Reached whenever no branch returned. That includes a page that matches none of the
            // constants, and a matched page when controlFlag is zero.
            throw new IllegalArgumentException(decodeString(-18332, -21049));
         } catch (PermissionDeniedException e) {
            // passThrough returns the same exception object, so this rethrow hands it unchanged to
            // the outer catch.
            throw passThrough(e);
         }
      } catch (PermissionDeniedException e) {
         // Any PermissionDeniedException raised by a view constructor or by fetchOptions ends
         // here. It is not propagated; the shared access-denied view is set instead.
         context.setView(DataAccessTransaction.ACCESS_DENIED_VIEW);
      }
   }

   /**
    * Used by the task source and navigation branches. It creates a context for reportId from the
    * request context and sets its owner to the DAO's owner before options are fetched with it.
    */
   private ReportContext createReportContext(TransactionContext context, ReportWizardDAO dao, String reportId) {
      ReportContextImpl reportContext = new ReportContextImpl(context, reportId);
      reportContext.setOwner(dao.getOwner());
      return reportContext;
   }

   /**
    * Returns its argument unchanged, which lets the caller write throw passThrough(e).
    */
   private static PermissionDeniedException passThrough(PermissionDeniedException exception) {
      return exception;
   }

   // Decodes an entry of the encrypted string table once and caches it
   private static String decodeString(int id, int seed) {
      // XORing with -18329 and keeping the low 16 bits gives the table slot. For id -18324 that is
      // 18328 ^ 18323 = 11, and id -18329 maps to slot 0. Slots 16 and above would be out of
      // bounds.
      int index = (id ^ -18329) & 0xffff;
      // Decoding happens only once per slot. Later calls return the cached interned string, and
      // the seed passed on those calls is ignored.
      if (decodedStrings[index] == null) {
         char[] chars = encodedStrings[index].toCharArray();
         int key;
         // The low byte of the entry's first character selects one of 256 key bytes. The first
         // character is then decoded along with the rest.
         switch (chars[0] & 255) {
            case 0:
               key = 243;
               break;
            case 1:
               key = 28;
               break;
            case 2:
               key = 165;
               break;
            case 3:
               key = 49;
               break;
            case 4:
               key = 251;
               break;
            case 5:
               key = 106;
               break;
            case 6:
               key = 194;
               break;
            case 7:
               key = 140;
               break;
            case 8:
               key = 16;
               break;
            case 9:
               key = 153;
               break;
            case 10:
               key = 80;
               break;
            case 11:
               key = 38;
               break;
            case 12:
               key = 141;
               break;
            case 13:
               key = 93;
               break;
            case 14:
               key = 25;
               break;
            case 15:
               key = 152;
               break;
            case 16:
               key = 139;
               break;
            case 17:
               key = 74;
               break;
            case 18:
               key = 174;
               break;
            case 19:
               key = 26;
               break;
            case 20:
               key = 68;
               break;
            case 21:
               key = 191;
               break;
            case 22:
               key = 122;
               break;
            case 23:
               key = 60;
               break;
            case 24:
               key = 44;
               break;
            case 25:
               key = 33;
               break;
            case 26:
               key = 216;
               break;
            case 27:
               key = 82;
               break;
            case 28:
               key = 103;
               break;
            case 29:
               key = 79;
               break;
            case 30:
               key = 91;
               break;
            case 31:
               key = 18;
               break;
            case 32:
               key = 220;
               break;
            case 33:
               key = 159;
               break;
            case 34:
               key = 172;
               break;
            case 35:
               key = 5;
               break;
            case 36:
               key = 173;
               break;
            case 37:
               key = 32;
               break;
            case 38:
               key = 15;
               break;
            case 39:
               key = 248;
               break;
            case 40:
               key = 117;
               break;
            case 41:
               key = 113;
               break;
            case 42:
               key = 86;
               break;
            case 43:
               key = 133;
               break;
            case 44:
               key = 104;
               break;
            case 45:
               key = 235;
               break;
            case 46:
               key = 201;
               break;
            case 47:
               key = 36;
               break;
            case 48:
               key = 189;
               break;
            case 49:
               key = 27;
               break;
            case 50:
               key = 31;
               break;
            case 51:
               key = 34;
               break;
            case 52:
               key = 65;
               break;
            case 53:
               key = 195;
               break;
            case 54:
               key = 217;
               break;
            case 55:
               key = 7;
               break;
            case 56:
               key = 233;
               break;
            case 57:
               key = 55;
               break;
            case 58:
               key = 155;
               break;
            case 59:
               key = 81;
               break;
            case 60:
               key = 182;
               break;
            case 61:
               key = 119;
               break;
            case 62:
               key = 100;
               break;
            case 63:
               key = 171;
               break;
            case 64:
               key = 35;
               break;
            case 65:
               key = 167;
               break;
            case 66:
               key = 218;
               break;
            case 67:
               key = 45;
               break;
            case 68:
               key = 114;
               break;
            case 69:
               key = 149;
               break;
            case 70:
               key = 101;
               break;
            case 71:
               key = 21;
               break;
            case 72:
               key = 255;
               break;
            case 73:
               key = 1;
               break;
            case 74:
               key = 116;
               break;
            case 75:
               key = 11;
               break;
            case 76:
               key = 206;
               break;
            case 77:
               key = 46;
               break;
            case 78:
               key = 247;
               break;
            case 79:
               key = 138;
               break;
            case 80:
               key = 210;
               break;
            case 81:
               key = 151;
               break;
            case 82:
               key = 8;
               break;
            case 83:
               key = 53;
               break;
            case 84:
               key = 9;
               break;
            case 85:
               key = 126;
               break;
            case 86:
               key = 42;
               break;
            case 87:
               key = 209;
               break;
            case 88:
               key = 14;
               break;
            case 89:
               key = 20;
               break;
            case 90:
               key = 67;
               break;
            case 91:
               key = 177;
               break;
            case 92:
               key = 232;
               break;
            case 93:
               key = 147;
               break;
            case 94:
               key = 160;
               break;
            case 95:
               key = 132;
               break;
            case 96:
               key = 59;
               break;
            case 97:
               key = 221;
               break;
            case 98:
               key = 48;
               break;
            case 99:
               key = 207;
               break;
            case 100:
               key = 136;
               break;
            case 101:
               key = 162;
               break;
            case 102:
               key = 178;
               break;
            case 103:
               key = 229;
               break;
            case 104:
               key = 123;
               break;
            case 105:
               key = 40;
               break;
            case 106:
               key = 166;
               break;
            case 107:
               key = 127;
               break;
            case 108:
               key = 124;
               break;
            case 109:
               key = 73;
               break;
            case 110:
               key = 69;
               break;
            case 111:
               key = 97;
               break;
            case 112:
               key = 98;
               break;
            case 113:
               key = 121;
               break;
            case 114:
               key = 238;
               break;
            case 115:
               key = 92;
               break;
            case 116:
               key = 148;
               break;
            case 117:
               key = 64;
               break;
            case 118:
               key = 240;
               break;
            case 119:
               key = 223;
               break;
            case 120:
               key = 83;
               break;
            case 121:
               key = 131;
               break;
            case 122:
               key = 213;
               break;
            case 123:
               key = 241;
               break;
            case 124:
               key = 230;
               break;
            case 125:
               key = 17;
               break;
            case 126:
               key = 249;
               break;
            case 127:
               key = 118;
               break;
            case 128:
               key = 85;
               break;
            case 129:
               key = 134;
               break;
            case 130:
               key = 95;
               break;
            case 131:
               key = 227;
               break;
            case 132:
               key = 246;
               break;
            case 133:
               key = 222;
               break;
            case 134:
               key = 198;
               break;
            case 135:
               key = 156;
               break;
            case 136:
               key = 94;
               break;
            case 137:
               key = 204;
               break;
            case 138:
               key = 99;
               break;
            case 139:
               key = 4;
               break;
            case 140:
               key = 78;
               break;
            case 141:
               key = 161;
               break;
            case 142:
               key = 142;
               break;
            case 143:
               key = 43;
               break;
            case 144:
               key = 77;
               break;
            case 145:
               key = 212;
               break;
            case 146:
               key = 170;
               break;
            case 147:
               key = 231;
               break;
            case 148:
               key = 234;
               break;
            case 149:
               key = 184;
               break;
            case 150:
               key = 22;
               break;
            case 151:
               key = 52;
               break;
            case 152:
               key = 226;
               break;
            case 153:
               key = 208;
               break;
            case 154:
               key = 214;
               break;
            case 155:
               key = 115;
               break;
            case 156:
               key = 39;
               break;
            case 157:
               key = 10;
               break;
            case 158:
               key = 192;
               break;
            case 159:
               key = 181;
               break;
            case 160:
               key = 211;
               break;
            case 161:
               key = 135;
               break;
            case 162:
               key = 61;
               break;
            case 163:
               key = 203;
               break;
            case 164:
               key = 228;
               break;
            case 165:
               key = 13;
               break;
            case 166:
               key = 129;
               break;
            case 167:
               key = 76;
               break;
            case 168:
               key = 70;
               break;
            case 169:
               key = 88;
               break;
            case 170:
               key = 111;
               break;
            case 171:
               key = 197;
               break;
            case 172:
               key = 176;
               break;
            case 173:
               key = 250;
               break;
            case 174:
               key = 130;
               break;
            case 175:
               key = 244;
               break;
            case 176:
               key = 190;
               break;
            case 177:
               key = 120;
               break;
            case 178:
               key = 57;
               break;
            case 179:
               key = 47;
               break;
            case 180:
               key = 90;
               break;
            case 181:
               key = 183;
               break;
            case 182:
               key = 145;
               break;
            case 183:
               key = 180;
               break;
            case 184:
               key = 0;
               break;
            case 185:
               key = 146;
               break;
            case 186:
               key = 144;
               break;
            case 187:
               key = 108;
               break;
            case 188:
               key = 236;
               break;
            case 189:
               key = 158;
               break;
            case 190:
               key = 72;
               break;
            case 191:
               key = 102;
               break;
            case 192:
               key = 215;
               break;
            case 193:
               key = 110;
               break;
            case 194:
               key = 12;
               break;
            case 195:
               key = 19;
               break;
            case 196:
               key = 219;
               break;
            case 197:
               key = 128;
               break;
            case 198:
               key = 193;
               break;
            case 199:
               key = 157;
               break;
            case 200:
               key = 75;
               break;
            case 201:
               key = 179;
               break;
            case 202:
               key = 137;
               break;
            case 203:
               key = 29;
               break;
            case 204:
               key = 187;
               break;
            case 205:
               key = 87;
               break;
            case 206:
               key = 202;
               break;
            case 207:
               key = 225;
               break;
            case 208:
               key = 41;
               break;
            case 209:
               key = 30;
               break;
            case 210:
               key = 24;
               break;
            case 211:
               key = 112;
               break;
            case 212:
               key = 205;
               break;
            case 213:
               key = 66;
               break;
            case 214:
               key = 154;
               break;
            case 215:
               key = 253;
               break;
            case 216:
               key = 2;
               break;
            case 217:
               key = 150;
               break;
            case 218:
               key = 109;
               break;
            case 219:
               key = 254;
               break;
            case 220:
               key = 185;
               break;
            case 221:
               key = 58;
               break;
            case 222:
               key = 252;
               break;
            case 223:
               key = 237;
               break;
            case 224:
               key = 163;
               break;
            case 225:
               key = 242;
               break;
            case 226:
               key = 169;
               break;
            case 227:
               key = 239;
               break;
            case 228:
               key = 84;
               break;
            case 229:
               key = 196;
               break;
            case 230:
               key = 50;
               break;
            case 231:
               key = 199;
               break;
            case 232:
               key = 107;
               break;
            case 233:
               key = 37;
               break;
            case 234:
               key = 175;
               break;
            case 235:
               key = 51;
               break;
            case 236:
               key = 125;
               break;
            case 237:
               key = 164;
               break;
            case 238:
               key = 89;
               break;
            case 239:
               key = 105;
               break;
            case 240:
               key = 71;
               break;
            case 241:
               key = 56;
               break;
            case 242:
               key = 3;
               break;
            case 243:
               key = 143;
               break;
            case 244:
               key = 188;
               break;
            case 245:
               key = 186;
               break;
            case 246:
               key = 6;
               break;
            case 247:
               key = 63;
               break;
            case 248:
               key = 96;
               break;
            case 249:
               key = 168;
               break;
            case 250:
               key = 224;
               break;
            case 251:
               key = 54;
               break;
            case 252:
               key = 23;
               break;
            case 253:
               key = 62;
               break;
            case 254:
               key = 200;
               break;
            default:
               key = 245;
               break;
         }

         // The even-position key is the seed's low byte minus the table key, wrapped into 0 to
         // 255. For seed 19839 (0x4D7F) and key 28 this gives 127 - 28 = 99. With key 200 it gives
         // 127 - 200 + 256 = 183.
         int evenKey = (seed & 255) - key;
         if (evenKey < 0) {
            evenKey += 256;
         }
         // The odd-position key uses the seed's second byte the same way. For seed 19839 that byte
         // is 77, so with key 28 it is 49. For a negative seed such as -14220, masking with 0xffff
         // first gives 0xC874, so the byte is 200.
         int oddKey = ((seed & 0xffff) >>> 8) - key;
         if (oddKey < 0) {
            oddKey += 256;
         }

         // Even and odd positions each keep their own rolling key, so the two streams never affect
         // each other.
         for (int i = 0; i < chars.length; i++) {
            if (i % 2 == 0) {
               chars[i] = (char) (chars[i] ^ evenKey);
               // (k >>> 3 | k << 5) & 255 rotates the 8-bit key right by three. The result is then
               // XORed with the character just decoded, so each next key depends on the decoded
               // output. For k = 99 the rotation gives 108.
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 255;
            } else {
               chars[i] = (char) (chars[i] ^ oddKey);
               // Same update for odd positions, rotating the odd key and mixing in the decoded
               // character.
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 255;
            }
         }

         // Interned, so the cached value can be compared by reference as well as with equals.
         decodedStrings[index] = new String(chars).intern();
      }

      return decodedStrings[index];
   }
}
