/*
 * Handles one request of a multi-step report wizard. It reads the report id, action, error code
 * and two flags from the request, creates or loads a ReportWizardDAO for that report, and prepares
 * the DAO for the session user. It then sets the single view chosen by the action, or throws for
 * an action it does not recognise. Parameter names and action values are not literals: they come
 * from decryptString, which lazily decodes and caches entries of a sixteen-slot table filled by
 * the static initializer. The preview and output actions also build a ReportContext and, when the
 * system report configuration enables data preview, query report data for the view.
 */
package com.lorlator.tx.report.wizard;

import com.lorlator.appl.permission.PermissionException;
import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.appl.report.wizard.ReportWizardError;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.db.DatabaseType;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportContextImpl;
import com.lorlator.transaction.DataAccessTransaction;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.report.wizard.FifthStepView;
import com.lorlator.view.report.wizard.FirstStepView;
import com.lorlator.view.report.wizard.FourthStepView;
import com.lorlator.view.report.wizard.OutputView;
import com.lorlator.view.report.wizard.PreviewView;
import com.lorlator.view.report.wizard.ReportContextView;
import com.lorlator.view.report.wizard.SecondStepView;
import com.lorlator.view.report.wizard.SeventhStepView;
import com.lorlator.view.report.wizard.SixthStepView;
import com.lorlator.view.report.wizard.ThirdStepView;

import java.sql.Connection;

public final class Form
  implements Transaction
{
  /**
   * Raw table entries filled by the static initializer and read only by decryptString, which picks
   * a slot from its first argument.
   */
  private static final String[] encodedStrings;
  /**
   * Parallel cache to encodedStrings, with the same sixteen slots; a slot stays null until
   * decryptString first decodes that entry.
   */
  private static final String[] decodedStrings;
  
  // Unpacks the length-prefixed, XOR-masked string table.
  static
  {
    // Results are appended in the order chunks are read, so the table slot of each entry is fixed
    // by its position in the packed data.
    String[] strings = new String[16];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    char chunkLength = '\u0014';
    // The position starts at -1 so that the increment at the top of the loop lands on the first
    // character of the first chunk, whose length is taken from chunkLength rather than read from
    // the data.
    int position = -1;
    int xorBase = 77;
    boolean secondBlob = false;
    while (true) {
      position++;
      // Takes exactly chunkLength characters after the current position; a length character that
      // points past the end of blob would make substring throw.
      char[] chars = blob.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int key;
        // The key cycles with period 7 over the index within the chunk, so the same character at
        // different offsets is masked differently.
        switch (index % 7) {
        case 0: key = 189; break;
        case 1: key = 43; break;
        case 2: key = 180; break;
        case 3: key = 211; break;
        case 4: key = 214; break;
        case 5: key = 127; break;
        default: key = 13; break;
        }
        // The mask is xorBase XOR the cyclic key; for example, at index 9 of the first pass the
        // key is 180, and 77 ^ 180 gives a mask of 249.
        chars[index] = (char) (chars[index] ^ (xorBase ^ key));
        index++;
      } while (index < chars.length);
      // Interning makes identical entries share one instance, which keeps the later equals checks
      // against request values cheap.
      strings[count++] = new String(chars).intern();
      // Skips past the decoded chunk to the character that holds the next chunk's length.
      position += chunkLength;
      if (position < blobLength) {
        chunkLength = blob.charAt(position);
        continue;
      }
      // The loop runs over two packed sources, each with its own starting length and XOR base, and
      // stops after the second source is exhausted.
      if (secondBlob) {
        break;
      }
      blob = "";
      blobLength = "".length();
      chunkLength = '\r';
      position = -1;
      xorBase = 109;
      secondBlob = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[16];
  }
  
  @Override
  public final void execute(TransactionContext context)
  {
    // Connection, context manager and session are fetched once and shared by DAO creation,
    // preparation and data queries below.
    Connection connection = context.getConnection();
    ContextManager appContext = context.getContextManager();
    UserSession userSession = context.getUserSession();
    
    String reportIdKey = decryptString(29084, -4748); String reportId = context.getStringParameter(reportIdKey);
    String actionKey = decryptString(29077, -17785); String action = context.getStringParameter(actionKey);
    String errorCodeKey = decryptString(29085, 20176); String errorCode = context.getStringParameter(errorCodeKey);
    // This flag is forwarded unchanged to every step view and to the preview view, but not to the
    // output view.
    String yesNoOptionKey = decryptString(29073, -32635); boolean yesNoOption = context.getYnParameter(yesNoOptionKey, true);
    ReportWizardError error = ReportWizardError.fromCode(errorCode);
    ViewContext[] viewContexts = SetBase.getViewContexts();
    String createNewKey = decryptString(29078, -5166);boolean createNew = context.getBooleanParameter(createNewKey);
    ReportWizardDAO dao;
    // The same reportId either starts a new wizard record or loads an existing one, depending on
    // the boolean parameter.
    if (createNew) {
      dao = ReportWizardDAO.create(appContext, connection, reportId, userSession);
    } else {
      dao = ReportWizardDAO.load(appContext, connection, reportId, userSession);
    }
    // Preparation runs before any view is built, so every branch below receives a DAO set up for
    // this user's id and language.
    dao.prepare(connection, appContext, userSession.getUserId(), userSession.getLanguage());
    // The message stays empty unless an error is resolved. It reaches only the step views and the
    // report-context view; the preview and output views never receive it.
    String errorMessage = "";
    if (error != null) {
      errorMessage = error.getMessage(context.getBundle(), dao, DatabaseType.fromConnection(connection));
    } else if (viewContexts == null) {
      errorMessage = error.getMessage(context.getBundle(), dao, DatabaseType.fromConnection(connection));
    }
    try
    {
      // Each check calls equals on the decoded constant, so a null action matches no branch and
      // falls through to the IllegalArgumentException. The first matching branch wins.
      String firstStepAction = decryptString(29082, 5920); if (firstStepAction.equals(action)) {
        // Every branch returns right after setting its view, so no later comparison can replace
        // it.
        context.setView(new FirstStepView(dao, yesNoOption, errorMessage)); return;
      }
      String secondStepAction = decryptString(29079, -28972); if (secondStepAction.equals(action)) {
        context.setView(new SecondStepView(dao, yesNoOption, errorMessage)); return;
      }
      String thirdStepAction = decryptString(29080, -8676); if (thirdStepAction.equals(action)) {
        context.setView(new ThirdStepView(dao, yesNoOption, errorMessage)); return;
      }
      String fourthStepAction = decryptString(29086, 30605); if (fourthStepAction.equals(action)) {
        context.setView(new FourthStepView(dao, yesNoOption, errorMessage)); return;
      }
      String fifthStepAction = decryptString(29083, -10880); if (fifthStepAction.equals(action)) {
        // The fifth step view takes a fourth constructor argument, which this transaction always
        // passes as null.
        context.setView(new FifthStepView(dao, yesNoOption, errorMessage, null)); return;
      }
      String sixthStepAction = decryptString(29076, 18037); if (sixthStepAction.equals(action)) {
        context.setView(new SixthStepView(dao, yesNoOption, errorMessage)); return;
      }
      String seventhStepAction = decryptString(29072, -27995); if (seventhStepAction.equals(action)) {
        context.setView(new SeventhStepView(dao, yesNoOption, errorMessage)); return;
      }
      String previewAction = decryptString(29081, 18965);
      ReportContext reportContext;
      // A report context is created only for the preview and output actions, which are the only
      // ones that may run a data query.
      if (previewAction.equals(action)) {
        reportContext = createReportContext(context, dao, reportId);
        // When data preview is disabled, the view is built from the DAO alone and getReportData is
        // not called, so no report query runs.
        if (context.getContextManager().getSystemConfig().getReportConfig().isDataPreviewEnabled()) {
          context.setView(new PreviewView(dao, yesNoOption, dao.getReportData(appContext, connection, userSession, reportContext))); return;
        } else {
          context.setView(new PreviewView(dao, yesNoOption)); return;
        }
      }
      String outputAction = decryptString(29074, -5497);
      if (outputAction.equals(action)) {
        // Mirrors the preview branch, but the output view receives neither the flag nor the error
        // message.
        reportContext = createReportContext(context, dao, reportId);
        if (context.getContextManager().getSystemConfig().getReportConfig().isDataPreviewEnabled()) {
          context.setView(new OutputView(dao, dao.getReportData(appContext, connection, userSession, reportContext))); return;
        } else {
          context.setView(new OutputView(dao)); return;
        }
      }
      String reportContextAction = decryptString(29087, 27511);
      if (reportContextAction.equals(action)) {
        // Built inline rather than through createReportContext because ReportContextView needs the
        // concrete ReportContextImpl, while the helper returns the interface type.
        ReportContextImpl reportContextImpl = new ReportContextImpl(context, reportId);
        reportContextImpl.setTitle(dao.getTitle());
        context.setView(new ReportContextView(dao, yesNoOption, errorMessage, reportContextImpl)); return;
      }
      // Reached for any unknown or missing action. It is not caught here, because the catch below
      // handles only PermissionException.
      throw new IllegalArgumentException(decryptString(29075, -16379));
    }
    catch (PermissionException permissionException)
    {
      // Covers permission failures raised while a view or its report data is being built inside
      // the try block. The shared access-denied view then replaces any view set by a branch.
      context.setView(DataAccessTransaction.ACCESS_DENIED_VIEW);
    }
  }
  
  /**
   * Creates a new context for each call, bound to the transaction context and report id, and
   * titled with the DAO's current title, so a title set in the wizard shows in the preview and
   * output.
   */
  private ReportContext createReportContext(TransactionContext context, ReportWizardDAO dao, String reportId)
  {
    ReportContextImpl reportContextImpl = new ReportContextImpl(context, reportId);
    reportContextImpl.setTitle(dao.getTitle());
    return reportContextImpl;
  }
  

  /**
   * Decodes XOR-obfuscated string identified by its numeric ID.
   */
  private static String decryptString(int nid, int additionalSalt) {
    // Maps the numeric id to a table slot. For example, 29084 ^ 0x7197 is 11. The ids used in this
    // class, 29072 to 29087, all map to slots 0 to 15, which matches the size of both arrays.
    int idx = (nid ^ 0x7197) & 0xFFFF;
    // The first call for a slot decodes and stores it. Later calls return the cached instance
    // without decoding again.
    if (decodedStrings[idx] == null) {
      char[] charArray = encodedStrings[idx].toCharArray();
      int tableKey;

      // The low byte of the entry's first character, read before that character is itself decoded,
      // selects tableKey. The switch maps each value from 0 to 254, with the default covering 255.
      switch (charArray[0] & 0xFF) {
        case 0: tableKey = 169; break;
        case 1: tableKey = 176; break;
        case 2: tableKey = 83; break;
        case 3: tableKey = 254; break;
        case 4: tableKey = 241; break;
        case 5: tableKey = 125; break;
        case 6: tableKey = 136; break;
        case 7: tableKey = 104; break;
        case 8: tableKey = 144; break;
        case 9: tableKey = 81; break;
        case 10: tableKey = 21; break;
        case 11: tableKey = 121; break;
        case 12: tableKey = 222; break;
        case 13: tableKey = 18; break;
        case 14: tableKey = 209; break;
        case 15: tableKey = 1; break;
        case 16: tableKey = 137; break;
        case 17: tableKey = 255; break;
        case 18: tableKey = 15; break;
        case 19: tableKey = 97; break;
        case 20: tableKey = 71; break;
        case 21: tableKey = 141; break;
        case 22: tableKey = 162; break;
        case 23: tableKey = 211; break;
        case 24: tableKey = 82; break;
        case 25: tableKey = 130; break;
        case 26: tableKey = 66; break;
        case 27: tableKey = 150; break;
        case 28: tableKey = 60; break;
        case 29: tableKey = 49; break;
        case 30: tableKey = 229; break;
        case 31: tableKey = 234; break;
        case 32: tableKey = 5; break;
        case 33: tableKey = 198; break;
        case 34: tableKey = 227; break;
        case 35: tableKey = 65; break;
        case 36: tableKey = 73; break;
        case 37: tableKey = 246; break;
        case 38: tableKey = 251; break;
        case 39: tableKey = 105; break;
        case 40: tableKey = 77; break;
        case 41: tableKey = 129; break;
        case 42: tableKey = 173; break;
        case 43: tableKey = 183; break;
        case 44: tableKey = 145; break;
        case 45: tableKey = 230; break;
        case 46: tableKey = 172; break;
        case 47: tableKey = 124; break;
        case 48: tableKey = 159; break;
        case 49: tableKey = 149; break;
        case 50: tableKey = 46; break;
        case 51: tableKey = 195; break;
        case 52: tableKey = 247; break;
        case 53: tableKey = 238; break;
        case 54: tableKey = 163; break;
        case 55: tableKey = 212; break;
        case 56: tableKey = 207; break;
        case 57: tableKey = 11; break;
        case 58: tableKey = 112; break;
        case 59: tableKey = 14; break;
        case 60: tableKey = 31; break;
        case 61: tableKey = 53; break;
        case 62: tableKey = 179; break;
        case 63: tableKey = 140; break;
        case 64: tableKey = 155; break;
        case 65: tableKey = 193; break;
        case 66: tableKey = 69; break;
        case 67: tableKey = 107; break;
        case 68: tableKey = 205; break;
        case 69: tableKey = 231; break;
        case 70: tableKey = 87; break;
        case 71: tableKey = 96; break;
        case 72: tableKey = 42; break;
        case 73: tableKey = 115; break;
        case 74: tableKey = 120; break;
        case 75: tableKey = 219; break;
        case 76: tableKey = 181; break;
        case 77: tableKey = 76; break;
        case 78: tableKey = 164; break;
        case 79: tableKey = 75; break;
        case 80: tableKey = 242; break;
        case 81: tableKey = 157; break;
        case 82: tableKey = 119; break;
        case 83: tableKey = 109; break;
        case 84: tableKey = 22; break;
        case 85: tableKey = 214; break;
        case 86: tableKey = 165; break;
        case 87: tableKey = 177; break;
        case 88: tableKey = 252; break;
        case 89: tableKey = 28; break;
        case 90: tableKey = 217; break;
        case 91: tableKey = 167; break;
        case 92: tableKey = 43; break;
        case 93: tableKey = 128; break;
        case 94: tableKey = 215; break;
        case 95: tableKey = 192; break;
        case 96: tableKey = 135; break;
        case 97: tableKey = 228; break;
        case 98: tableKey = 190; break;
        case 99: tableKey = 26; break;
        case 100: tableKey = 78; break;
        case 101: tableKey = 23; break;
        case 102: tableKey = 19; break;
        case 103: tableKey = 93; break;
        case 104: tableKey = 158; break;
        case 105: tableKey = 94; break;
        case 106: tableKey = 61; break;
        case 107: tableKey = 224; break;
        case 108: tableKey = 139; break;
        case 109: tableKey = 80; break;
        case 110: tableKey = 84; break;
        case 111: tableKey = 27; break;
        case 112: tableKey = 8; break;
        case 113: tableKey = 131; break;
        case 114: tableKey = 152; break;
        case 115: tableKey = 34; break;
        case 116: tableKey = 13; break;
        case 117: tableKey = 186; break;
        case 118: tableKey = 64; break;
        case 119: tableKey = 122; break;
        case 120: tableKey = 24; break;
        case 121: tableKey = 41; break;
        case 122: tableKey = 58; break;
        case 123: tableKey = 154; break;
        case 124: tableKey = 142; break;
        case 125: tableKey = 88; break;
        case 126: tableKey = 237; break;
        case 127: tableKey = 44; break;
        case 128: tableKey = 95; break;
        case 129: tableKey = 55; break;
        case 130: tableKey = 243; break;
        case 131: tableKey = 79; break;
        case 132: tableKey = 89; break;
        case 133: tableKey = 160; break;
        case 134: tableKey = 133; break;
        case 135: tableKey = 170; break;
        case 136: tableKey = 210; break;
        case 137: tableKey = 25; break;
        case 138: tableKey = 38; break;
        case 139: tableKey = 123; break;
        case 140: tableKey = 37; break;
        case 141: tableKey = 116; break;
        case 142: tableKey = 48; break;
        case 143: tableKey = 175; break;
        case 144: tableKey = 184; break;
        case 145: tableKey = 182; break;
        case 146: tableKey = 57; break;
        case 147: tableKey = 225; break;
        case 148: tableKey = 99; break;
        case 149: tableKey = 10; break;
        case 150: tableKey = 253; break;
        case 151: tableKey = 221; break;
        case 152: tableKey = 244; break;
        case 153: tableKey = 218; break;
        case 154: tableKey = 197; break;
        case 155: tableKey = 7; break;
        case 156: tableKey = 100; break;
        case 157: tableKey = 92; break;
        case 158: tableKey = 235; break;
        case 159: tableKey = 33; break;
        case 160: tableKey = 245; break;
        case 161: tableKey = 166; break;
        case 162: tableKey = 204; break;
        case 163: tableKey = 86; break;
        case 164: tableKey = 72; break;
        case 165: tableKey = 12; break;
        case 166: tableKey = 52; break;
        case 167: tableKey = 134; break;
        case 168: tableKey = 171; break;
        case 169: tableKey = 187; break;
        case 170: tableKey = 185; break;
        case 171: tableKey = 9; break;
        case 172: tableKey = 132; break;
        case 173: tableKey = 39; break;
        case 174: tableKey = 29; break;
        case 175: tableKey = 30; break;
        case 176: tableKey = 208; break;
        case 177: tableKey = 68; break;
        case 178: tableKey = 40; break;
        case 179: tableKey = 47; break;
        case 180: tableKey = 143; break;
        case 181: tableKey = 206; break;
        case 182: tableKey = 54; break;
        case 183: tableKey = 248; break;
        case 184: tableKey = 203; break;
        case 185: tableKey = 232; break;
        case 186: tableKey = 180; break;
        case 187: tableKey = 161; break;
        case 188: tableKey = 223; break;
        case 189: tableKey = 108; break;
        case 190: tableKey = 118; break;
        case 191: tableKey = 174; break;
        case 192: tableKey = 216; break;
        case 193: tableKey = 17; break;
        case 194: tableKey = 63; break;
        case 195: tableKey = 90; break;
        case 196: tableKey = 16; break;
        case 197: tableKey = 110; break;
        case 198: tableKey = 202; break;
        case 199: tableKey = 199; break;
        case 200: tableKey = 226; break;
        case 201: tableKey = 0; break;
        case 202: tableKey = 250; break;
        case 203: tableKey = 188; break;
        case 204: tableKey = 50; break;
        case 205: tableKey = 4; break;
        case 206: tableKey = 111; break;
        case 207: tableKey = 201; break;
        case 208: tableKey = 35; break;
        case 209: tableKey = 102; break;
        case 210: tableKey = 3; break;
        case 211: tableKey = 45; break;
        case 212: tableKey = 200; break;
        case 213: tableKey = 194; break;
        case 214: tableKey = 156; break;
        case 215: tableKey = 2; break;
        case 216: tableKey = 74; break;
        case 217: tableKey = 240; break;
        case 218: tableKey = 213; break;
        case 219: tableKey = 91; break;
        case 220: tableKey = 249; break;
        case 221: tableKey = 117; break;
        case 222: tableKey = 113; break;
        case 223: tableKey = 106; break;
        case 224: tableKey = 62; break;
        case 225: tableKey = 101; break;
        case 226: tableKey = 196; break;
        case 227: tableKey = 148; break;
        case 228: tableKey = 32; break;
        case 229: tableKey = 168; break;
        case 230: tableKey = 151; break;
        case 231: tableKey = 51; break;
        case 232: tableKey = 189; break;
        case 233: tableKey = 239; break;
        case 234: tableKey = 233; break;
        case 235: tableKey = 36; break;
        case 236: tableKey = 178; break;
        case 237: tableKey = 126; break;
        case 238: tableKey = 98; break;
        case 239: tableKey = 138; break;
        case 240: tableKey = 236; break;
        case 241: tableKey = 114; break;
        case 242: tableKey = 220; break;
        case 243: tableKey = 6; break;
        case 244: tableKey = 56; break;
        case 245: tableKey = 146; break;
        case 246: tableKey = 70; break;
        case 247: tableKey = 20; break;
        case 248: tableKey = 153; break;
        case 249: tableKey = 127; break;
        case 250: tableKey = 85; break;
        case 251: tableKey = 191; break;
        case 252: tableKey = 147; break;
        case 253: tableKey = 59; break;
        case 254: tableKey = 103; break;
        default: tableKey = 67; break;
      }

      // Subtraction is modulo 256. For example, a salt of -4748 has low byte 116, so with a
      // tableKey of 200 the result is 116 - 200 = -84, which wraps to 172.
      int lowKeyByte = (additionalSalt & 0xFF) - tableKey;
      if (lowKeyByte < 0) lowKeyByte += 256;

      // The salt is masked to 16 bits before shifting so that the sign of a negative salt cannot
      // leak in. For -4748 the high byte is 237.
      int highKeyByte = ((additionalSalt & 0xFFFF) >>> 8) - tableKey;
      if (highKeyByte < 0) highKeyByte += 256;

      // Characters at even positions use the low-byte key and those at odd positions use the
      // high-byte key, so the two halves form independent key chains.
      for (int pos = 0; pos < charArray.length; pos++) {
        if (pos % 2 == 0) {
          charArray[pos] ^= lowKeyByte;
          // The key is rotated right by 3 bits within a byte and then XORed with the character
          // just decoded. Each later even-position key therefore depends on every earlier
          // even-position plaintext character.
          lowKeyByte = ((lowKeyByte >>> 3 | lowKeyByte << 5) ^ charArray[pos]) & 0xFF;
        } else {
          charArray[pos] ^= highKeyByte;
          // Same rotation and feedback as the even chain, applied to the odd positions with their
          // own key.
          highKeyByte = ((highKeyByte >>> 3 | highKeyByte << 5) ^ charArray[pos]) & 0xFF;
        }
      }
      // The decoded text is interned before caching, so repeated lookups and equal strings
      // elsewhere share one instance.
      decodedStrings[idx] = new String(charArray).intern();
    }
    return decodedStrings[idx];
  }
}
