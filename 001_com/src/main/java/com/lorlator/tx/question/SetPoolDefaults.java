package com.lorlator.tx.question;

import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.model.ItemLookup;
import com.lorlator.appl.model.ListItem;
import com.lorlator.appl.model.PoolEntry;
import com.lorlator.appl.model.QuestionPoolPermissions;
import com.lorlator.appl.model.ResourceLink;
import com.lorlator.appl.Support;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.BundleField;
import com.lorlator.appl.cache.ItemCache;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.catalog.access.CatalogPermissionChecker;
import com.lorlator.appl.assessment.records.AssessmentRecords;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CourseRuntime;
import com.lorlator.core.UserSessionInfo;
import com.lorlator.core.enrollment.EnrollmentPeriod;
import com.lorlator.core.notify.items.ItemNotification;
import com.lorlator.custom.huthwaite.PoolCode;
import com.lorlator.objects.ObjectType;
import com.lorlator.content.Content;
import com.lorlator.content.Bucket;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.dao.appl.permission.ItemRecordDao;
import com.lorlator.dao.permission.template.TemplateSetupDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class SetPoolDefaults implements Transaction
{
   private static final String[] stringTable;
   private static final String[] stringCache;

   // Decodes an entry of the string table once and caches the result
   private static String decodeString(int index, int key) {
      index &= 0xffff;
      index = (index ^ 0x34e5) & 0xffff;
      if (SetPoolDefaults.stringCache[index] == null)
      {
         char[] sChars = SetPoolDefaults.stringTable[index].toCharArray();
         int keyByte;
         switch ((sChars[0] & 0xff))
         {
            case 0:  keyByte =  19; break;
            case 1:  keyByte =  137; break;
            case 2:  keyByte =  140; break;
            case 3:  keyByte =  163; break;
            case 4:  keyByte =  22; break;
            case 5:  keyByte =  97; break;
            case 6:  keyByte =  80; break;
            case 7:  keyByte =  77; break;
            case 8:  keyByte =  196; break;
            case 9:  keyByte =  159; break;
            case 10:  keyByte =  111; break;
            case 11:  keyByte =  244; break;
            case 12:  keyByte =  120; break;
            case 13:  keyByte =  54; break;
            case 14:  keyByte =  135; break;
            case 15:  keyByte =  57; break;
            case 16:  keyByte =  247; break;
            case 17:  keyByte =  185; break;
            case 18:  keyByte =  37; break;
            case 19:  keyByte =  216; break;
            case 20:  keyByte =  9; break;
            case 21:  keyByte =  112; break;
            case 22:  keyByte =  133; break;
            case 23:  keyByte =  143; break;
            case 24:  keyByte =  162; break;
            case 25:  keyByte =  249; break;
            case 26:  keyByte =  177; break;
            case 27:  keyByte =  173; break;
            case 28:  keyByte =  79; break;
            case 29:  keyByte =  68; break;
            case 30:  keyByte =  134; break;
            case 31:  keyByte =  187; break;
            case 32:  keyByte =  186; break;
            case 33:  keyByte =  67; break;
            case 34:  keyByte =  252; break;
            case 35:  keyByte =  121; break;
            case 36:  keyByte =  199; break;
            case 37:  keyByte =  243; break;
            case 38:  keyByte =  115; break;
            case 39:  keyByte =  167; break;
            case 40:  keyByte =  73; break;
            case 41:  keyByte =  153; break;
            case 42:  keyByte =  230; break;
            case 43:  keyByte =  88; break;
            case 44:  keyByte =  58; break;
            case 45:  keyByte =  148; break;
            case 46:  keyByte =  20; break;
            case 47:  keyByte =  203; break;
            case 48:  keyByte =  150; break;
            case 49:  keyByte =  206; break;
            case 50:  keyByte =  164; break;
            case 51:  keyByte =  84; break;
            case 52:  keyByte =  29; break;
            case 53:  keyByte =  74; break;
            case 54:  keyByte =  202; break;
            case 55:  keyByte =  102; break;
            case 56:  keyByte =  241; break;
            case 57:  keyByte =  194; break;
            case 58:  keyByte =  170; break;
            case 59:  keyByte =  76; break;
            case 60:  keyByte =  246; break;
            case 61:  keyByte =  205; break;
            case 62:  keyByte =  101; break;
            case 63:  keyByte =  30; break;
            case 64:  keyByte =  26; break;
            case 65:  keyByte =  231; break;
            case 66:  keyByte =  155; break;
            case 67:  keyByte =  142; break;
            case 68:  keyByte =  6; break;
            case 69:  keyByte =  235; break;
            case 70:  keyByte =  105; break;
            case 71:  keyByte =  254; break;
            case 72:  keyByte =  108; break;
            case 73:  keyByte =  214; break;
            case 74:  keyByte =  25; break;
            case 75:  keyByte =  89; break;
            case 76:  keyByte =  124; break;
            case 77:  keyByte =  165; break;
            case 78:  keyByte =  176; break;
            case 79:  keyByte =  220; break;
            case 80:  keyByte =  152; break;
            case 81:  keyByte =  2; break;
            case 82:  keyByte =  49; break;
            case 83:  keyByte =  131; break;
            case 84:  keyByte =  201; break;
            case 85:  keyByte =  114; break;
            case 86:  keyByte =  151; break;
            case 87:  keyByte =  144; break;
            case 88:  keyByte =  233; break;
            case 89:  keyByte =  188; break;
            case 90:  keyByte =  1; break;
            case 91:  keyByte =  65; break;
            case 92:  keyByte =  212; break;
            case 93:  keyByte =  21; break;
            case 94:  keyByte =  51; break;
            case 95:  keyByte =  180; break;
            case 96:  keyByte =  72; break;
            case 97:  keyByte =  242; break;
            case 98:  keyByte =  171; break;
            case 99:  keyByte =  125; break;
            case 100:  keyByte =  237; break;
            case 101:  keyByte =  10; break;
            case 102:  keyByte =  234; break;
            case 103:  keyByte =  166; break;
            case 104:  keyByte =  154; break;
            case 105:  keyByte =  44; break;
            case 106:  keyByte =  46; break;
            case 107:  keyByte =  172; break;
            case 108:  keyByte =  24; break;
            case 109:  keyByte =  122; break;
            case 110:  keyByte =  71; break;
            case 111:  keyByte =  226; break;
            case 112:  keyByte =  90; break;
            case 113:  keyByte =  227; break;
            case 114:  keyByte =  253; break;
            case 115:  keyByte =  14; break;
            case 116:  keyByte =  98; break;
            case 117:  keyByte =  31; break;
            case 118:  keyByte =  218; break;
            case 119:  keyByte =  123; break;
            case 120:  keyByte =  211; break;
            case 121:  keyByte =  18; break;
            case 122:  keyByte =  36; break;
            case 123:  keyByte =  104; break;
            case 124:  keyByte =  168; break;
            case 125:  keyByte =  240; break;
            case 126:  keyByte =  119; break;
            case 127:  keyByte =  178; break;
            case 128:  keyByte =  161; break;
            case 129:  keyByte =  209; break;
            case 130:  keyByte =  193; break;
            case 131:  keyByte =  66; break;
            case 132:  keyByte =  81; break;
            case 133:  keyByte =  156; break;
            case 134:  keyByte =  132; break;
            case 135:  keyByte =  50; break;
            case 136:  keyByte =  113; break;
            case 137:  keyByte =  219; break;
            case 138:  keyByte =  198; break;
            case 139:  keyByte =  213; break;
            case 140:  keyByte =  64; break;
            case 141:  keyByte =  27; break;
            case 142:  keyByte =  38; break;
            case 143:  keyByte =  0; break;
            case 144:  keyByte =  129; break;
            case 145:  keyByte =  52; break;
            case 146:  keyByte =  47; break;
            case 147:  keyByte =  189; break;
            case 148:  keyByte =  146; break;
            case 149:  keyByte =  128; break;
            case 150:  keyByte =  116; break;
            case 151:  keyByte =  139; break;
            case 152:  keyByte =  100; break;
            case 153:  keyByte =  55; break;
            case 154:  keyByte =  149; break;
            case 155:  keyByte =  251; break;
            case 156:  keyByte =  248; break;
            case 157:  keyByte =  45; break;
            case 158:  keyByte =  83; break;
            case 159:  keyByte =  62; break;
            case 160:  keyByte =  141; break;
            case 161:  keyByte =  35; break;
            case 162:  keyByte =  86; break;
            case 163:  keyByte =  3; break;
            case 164:  keyByte =  174; break;
            case 165:  keyByte =  175; break;
            case 166:  keyByte =  192; break;
            case 167:  keyByte =  169; break;
            case 168:  keyByte =  190; break;
            case 169:  keyByte =  182; break;
            case 170:  keyByte =  43; break;
            case 171:  keyByte =  255; break;
            case 172:  keyByte =  157; break;
            case 173:  keyByte =  130; break;
            case 174:  keyByte =  107; break;
            case 175:  keyByte =  238; break;
            case 176:  keyByte =  103; break;
            case 177:  keyByte =  69; break;
            case 178:  keyByte =  127; break;
            case 179:  keyByte =  63; break;
            case 180:  keyByte =  40; break;
            case 181:  keyByte =  197; break;
            case 182:  keyByte =  183; break;
            case 183:  keyByte =  181; break;
            case 184:  keyByte =  204; break;
            case 185:  keyByte =  210; break;
            case 186:  keyByte =  12; break;
            case 187:  keyByte =  34; break;
            case 188:  keyByte =  82; break;
            case 189:  keyByte =  228; break;
            case 190:  keyByte =  41; break;
            case 191:  keyByte =  245; break;
            case 192:  keyByte =  48; break;
            case 193:  keyByte =  23; break;
            case 194:  keyByte =  93; break;
            case 195:  keyByte =  61; break;
            case 196:  keyByte =  85; break;
            case 197:  keyByte =  94; break;
            case 198:  keyByte =  4; break;
            case 199:  keyByte =  126; break;
            case 200:  keyByte =  59; break;
            case 201:  keyByte =  158; break;
            case 202:  keyByte =  195; break;
            case 203:  keyByte =  33; break;
            case 204:  keyByte =  160; break;
            case 205:  keyByte =  118; break;
            case 206:  keyByte =  60; break;
            case 207:  keyByte =  92; break;
            case 208:  keyByte =  145; break;
            case 209:  keyByte =  224; break;
            case 210:  keyByte =  179; break;
            case 211:  keyByte =  106; break;
            case 212:  keyByte =  5; break;
            case 213:  keyByte =  42; break;
            case 214:  keyByte =  8; break;
            case 215:  keyByte =  221; break;
            case 216:  keyByte =  110; break;
            case 217:  keyByte =  236; break;
            case 218:  keyByte =  138; break;
            case 219:  keyByte =  232; break;
            case 220:  keyByte =  208; break;
            case 221:  keyByte =  99; break;
            case 222:  keyByte =  95; break;
            case 223:  keyByte =  13; break;
            case 224:  keyByte =  16; break;
            case 225:  keyByte =  39; break;
            case 226:  keyByte =  250; break;
            case 227:  keyByte =  109; break;
            case 228:  keyByte =  215; break;
            case 229:  keyByte =  87; break;
            case 230:  keyByte =  229; break;
            case 231:  keyByte =  7; break;
            case 232:  keyByte =  53; break;
            case 233:  keyByte =  200; break;
            case 234:  keyByte =  117; break;
            case 235:  keyByte =  136; break;
            case 236:  keyByte =  239; break;
            case 237:  keyByte =  15; break;
            case 238:  keyByte =  217; break;
            case 239:  keyByte =  32; break;
            case 240:  keyByte =  147; break;
            case 241:  keyByte =  191; break;
            case 242:  keyByte =  56; break;
            case 243:  keyByte =  225; break;
            case 244:  keyByte =  28; break;
            case 245:  keyByte =  17; break;
            case 246:  keyByte =  91; break;
            case 247:  keyByte =  207; break;
            case 248:  keyByte =  70; break;
            case 249:  keyByte =  184; break;
            case 250:  keyByte =  96; break;
            case 251:  keyByte =  78; break;
            case 252:  keyByte =  222; break;
            case 253:  keyByte =  223; break;
            case 254:  keyByte =  11; break;
            default:   keyByte =  75; break;
         } // switch
         int sKey;
         sKey = (key & 0x000000ff) - keyByte;
         if (sKey < 0)
         {
            sKey += 256;
         }
         int nKey = ((key & 0x0000ffff) >>> 8) - keyByte;
         if (nKey < 0)
         {
            nKey += 256;
         }

         for (int nPos = 0; nPos < sChars.length; nPos++)
         {
            if (nPos % 2 == 0)
            {
               sChars[nPos] = (char)(sChars[nPos] ^ sKey);
               sKey = (((sKey >>> 3) | (sKey << 5)) ^ sChars[nPos]) & 0xff;
            }
            else
            {
               sChars[nPos] = (char)(sChars[nPos] ^ nKey);
               nKey = (((nKey >>> 3) | (nKey << 5)) ^ sChars[nPos]) & 0xff;
            }
         }
         SetPoolDefaults.stringCache[index] = new String(sChars).intern();
      }
      return SetPoolDefaults.stringCache[index];
   }

   // Builds the string table from two encoded blobs of length-prefixed chunks
   static
   {
      String[] table = new String[27];
      int stringTableIndex = 0;
      String s = "";
      int length = "".length();
      char chunkLength = '\f';
      int end = -1;
      int key = 159;
      boolean lastBlob = false;
      while (true)
      {
         end++;
         char[] sChars = s.substring(end, end + chunkLength).toCharArray();

         int n = 0;
         do
         {
            char newChar = (char)(sChars[n] ^ key);
            if (0 == (n % 7))
            {
               newChar = (char)(newChar ^ 0x0000000000000069);
            }
            else if (1 == (n % 7))
            {
               newChar = (char)(newChar ^ 0x0000000000000095);
            }
            else if (2 == (n % 7))
            {
               newChar = (char)(newChar ^ 0x0000000000000043);
            }
            else if (3 == (n % 7))
            {
               newChar = (char)(newChar ^ 0x00000000000000C0);
            }
            else if (4 == (n % 7))
            {
               newChar = (char)(newChar ^ 0x0000000000000008);
            }
            else if (5 == (n % 7))
            {
               newChar = (char)(newChar ^ 0x000000000000004E);
            }
            else
            {
               newChar = (char)(newChar ^ 0x0000000000000090);
            }
            sChars[n] = newChar;
            n++;
         }
         while (n < sChars.length);

         table[stringTableIndex++] = new String(sChars).intern();
         if ((end += chunkLength) < length)
         {
            chunkLength = s.charAt(end);
            continue;
         }
         if (lastBlob)
         {
            break;
         }
         s = "";
         length = "".length();
         chunkLength = '\u0006';
         end = -1;
         key = 207;
         lastBlob = true;
      }
      stringTable = table;
      stringCache = new String[27];
   }

   static final int maxPrefixLength = 50;
   static final int maxNameLength = 150;

    public SetPoolDefaults()
    {
    }

    @Override
    public void execute(final TransactionContext c) throws SQLException
    {
        final int questionPoolId = c.getIntParameter(decodeString(13564, 29216));

        boolean allowed = c.getUserSession().getPermissions().hasPermission(c.getConnection(),
                PermissionChecker.resourceKey(ObjectType.QUESTION_POOL, questionPoolId),
                ObjectType.QUESTION_POOL,
                2);

        if (!allowed)
        {
            throw new PermissionDeniedException((String) c.getUserSession().getUserId().orNull(),
                    ObjectType.QUESTION_POOL.getTypeCode(),
                    Integer.toString(questionPoolId));
        }

        final int type = c.getIntParameter(decodeString(13546, 9208));

        final String name = c.getStringParameter(decodeString(13542, -7154));
        final String prefix = StringUtils.defaultIfBlank(c.getStringParameter(decodeString(13540, -17161)), "");
        final float markupDollar = c.getFloatParameter(decodeString(13558, 7552), 1);
        final float markupPercent = c.getFloatParameter(decodeString(13556, 6248), 0);
        final int forwardTo = c.getIntParameter(decodeString(13567, -19331), 999999);
        final boolean allowRetireTest = c.getYnParameter(decodeString(13536, 3045));
        final String code = c.getStringParameter(decodeString(13541, -29493));

        Set<String> recipients = parseRecipients(c);
        final String timeLimit = c.getStringParameter(decodeString(13555, -29421), EnrollmentPeriod.DAILY.getCode());

        final Connection connection = c.getConnection();

        ItemCache r = c.getContextManager().getItemCache();

        ListItem ltiCatalog = (r == null ? ItemLookup.loadPool(c.getConnection(), questionPoolId) : r.getPool(connection, questionPoolId));

        Map<Pair<String, String>, String> validAssignments = Maps.newHashMap();


        List<Pair<String, String>> assignedBundleFields = this.parsePairs(c);

        List<Pair<String, String>> lraData = Lists.newArrayList();

        for (final Pair<String, String> field : assignedBundleFields)
        {
            String fieldName = field.first;

            String courseId = ItemLookup.findLinkedId(connection,
                                                          questionPoolId,
                                                          field.second,
                                                          fieldName);

            if (courseId == null)
            {
                lraData.add(field);
            }
            else
            {
                validAssignments.put(field, courseId);
            }
        }
        final CourseRuntime courseRuntime = c.getContextManager().getRuntimeServices().getCourseRuntime();

        List<ResourceLink> lras = Lists.newArrayList();

        for (Pair<String, String> field : assignedBundleFields)
        {
            String attachmentPointId;

            if (validAssignments.containsKey(field))
            {
                attachmentPointId = validAssignments.get(field);
            }
            else
            {
                attachmentPointId = courseRuntime.nextId();
            }

            lras.add(new ResourceLink(attachmentPointId,
                                                    questionPoolId,
                                                    field.second,
                                                    field.first));
        }

        boolean hasSuggestResources = false;

        List<ResourceLink> currentLras = Lists.newArrayList(ltiCatalog.getLinks());
        Set<String> currentCourseIds = Sets.newHashSet();

        if (currentLras.removeAll(lras) || (lras.size() == 0 && currentLras.size() > 0))
        {
            for (final ResourceLink lra : currentLras)
            {
                currentCourseIds.add(lra.getCourseId());

                if (AssessmentRecords.countByCourse(connection, lra.getCourseId()) > 0)
                {
                    hasSuggestResources = true;
                }
            }
        }

        Content content = buildInvalidAssignmentMessage(c, lraData);

        if (content != null) {
            c.setContent(Content.forTemplate(Support.EMPTY,
                                                          new Bucket(decodeString(13565, -17216), content)).render());
            return;
        }

        int[] assessments = QuestionPoolPermissions.getAssessmentIds(c);

        int assessmentId = assessments[type - 1];

        boolean codeChanged = !code.equalsIgnoreCase(name) && EditQuestionPool.codeExists(c.getConnection(),
                                                                                                 name,
                                                                                                 assessmentId);


        boolean containsAll = c.getContextManager().getPermittedObjects((String) c.getUserSession().getUserId().orNull(),
                                                      c.getConnection())
                                                             .getIds(ObjectType.VISIBLE_USER).containsAll(recipients);

        boolean nameLengthOk = (name.length() <= maxNameLength);
        boolean prefixLengthOk = (prefix.length() <= maxPrefixLength);

        Restriction errCode;

        if (hasSuggestResources)
        {
            errCode = Restriction.EDIT_QUESTION_POOL_FAILED_POLICY_ENABLED;
        }
        else
        {
            if (c.getContextManager().getConfiguration().getFeatures().isStructuredCodeEnabled())
            {
                PoolCode data = PoolCode.parse(name);

                if (!containsAll)
                {
                    errCode = Restriction.EDIT_QUESTION_POOL_FAILED_INVALID_RECIPIENT;
                }
                else if (!nameLengthOk)
                {
                    errCode = Restriction.QUESTION_POOL_FAILED_NAME_TOO_LONG;
                }
                else if (!prefixLengthOk)
                {
                    errCode = Restriction.EDIT_QUESTION_POOL_FAILED_PREFIX_TOO_LONG;
                }
                else if (!Validate.isBlank(data.getCode()) && !codeChanged)
                {
                    ltiCatalog.setName(name);
                    errCode = Restriction.EDIT_QUESTION_POOL_SUCCESSFUL;
                }
                else if (Validate.isBlank(data.getCode()))
                {
                    errCode = Restriction.EDIT_QUESTION_POOL_FAILED_BLANK_CODE;
                }
                else if (codeChanged)
                {
                    errCode = Restriction.ADD_QUESTION_POOL_FAILED_DUPLICATE_CODE;
                }
                else
                {
                    errCode = Restriction.EDIT_QUESTION_POOL_FAILED_INVALID_CHAR;
                }
            }
            else
            {
                if (!containsAll)
                {
                    errCode = Restriction.EDIT_QUESTION_POOL_FAILED_INVALID_RECIPIENT;
                }
                else if (!nameLengthOk)
                {
                    errCode = Restriction.QUESTION_POOL_FAILED_NAME_TOO_LONG;
                }
                else if (!prefixLengthOk)
                {
                    errCode = Restriction.EDIT_QUESTION_POOL_FAILED_PREFIX_TOO_LONG;
                }
                else if (!Validate.isBlank(name) && !name.contains("") && !codeChanged)
                {
                    ltiCatalog.setName(name);
                    errCode = Restriction.EDIT_QUESTION_POOL_SUCCESSFUL;
                }
                else if (Validate.isBlank(name))
                {
                    errCode = Restriction.EDIT_QUESTION_POOL_FAILED_BLANK_CODE;
                }
                else if (codeChanged)
                {
                    errCode = Restriction.ADD_QUESTION_POOL_FAILED_DUPLICATE_CODE;
                }
                else
                {
                    errCode = Restriction.EDIT_QUESTION_POOL_FAILED_INVALID_CHAR;
                }
            }
        }

        String suffix = "";

        if (errCode != Restriction.UNKNOWN)
        {
            suffix = decodeString(13559, -16583) + errCode.ordinal();
        }

        try
        {
            if (errCode == Restriction.EDIT_QUESTION_POOL_SUCCESSFUL)
            {
                ltiCatalog.setPrefix(prefix);
                ltiCatalog.setMarkupPercent(markupPercent);
                ltiCatalog.setForwardTo(forwardTo);
                ltiCatalog.setMarkupDollar(markupDollar);
                ltiCatalog.setTimeLimit(EnrollmentPeriod.fromCode(timeLimit));

                if (type == 1 &&
                    c.getContextManager().getModules().getAssessmentSettings().isRetireTestEnabled())
                {
                    ltiCatalog.setAllowRetireTest(allowRetireTest);

                }

                ltiCatalog.setLinks(lras);

                List<PoolEntry> poolEntries = Lists.newArrayList();
                for (final String recipient : recipients)
                {
                    PoolEntry entry = new PoolEntry();

                    entry.setPoolId(questionPoolId);
                    entry.setRecipient(recipient);

                    poolEntries.add(entry);
                }

                ItemLookup.saveRecipients(connection,
                                         c.getContextManager().getRuntimeServices(),
                                         questionPoolId,
                                         poolEntries);


                List resources = AssessmentRecords.loadAll(connection,
                                                                                    ItemLookup.findLinkedIds(connection, questionPoolId));


                new ItemLookup(connection).save(r, ltiCatalog);

                resources = Lists.newArrayList(Iterables.filter(resources,
                                                                                                   new ExcludeIdsFilter(this, currentCourseIds)));

                AssessmentRecords.saveAll(connection, resources);

                if (c.getContextManager().getConfiguration().getFeatures().isTemplatePermissionsEnabled())
                {
                    grantQuestionPoolPermissions(c, connection, ltiCatalog.getId());
                }

                if (type == 1)
                {
                    UserSessionInfo.clearCache();
                    UserSessionInfo.reload((c.getConnection()));
                }
            }

            StringBuilder permissions = new StringBuilder();

            int i = 1;

            while (i <= 15 && (assessments[i] != -1))
            {
                permissions.append("" + EditQuestionPool.getTypeParamNames()[i] + "" + assessments[i]);
                i++;
            }

            String url = c.getBaseUrl() + decodeString(13548, 308) + EditQuestionPool.TRANSACTION_NAME + decodeString(13557, -27188) + type +
                         permissions.toString() + suffix;
            c.setContent(Content.forTemplate(Support.REDIRECT,
                                                          new Bucket(decodeString(13543, -16893), Content.fromText(url))).render());

        }
        catch (SQLException e)
        {
            throw rethrow(e);
        }
    }

    private List<Pair<String, String>> parsePairs(TransactionContext c)
    {
        List<Pair<String, String>> result = Lists.newArrayList();

        String paramValue = c.getStringParameter(decodeString(13554, 14721));

        for (final String s : Splitter.on("").splitToList(paramValue))
        {
            String[] minvalidResources = StringUtils.split(s, "");

            if (minvalidResources.length == 2)

            {
                String bundleFieldName = minvalidResources[0];
                String courseId = minvalidResources[1];

                result.add(new Pair<String, String>(bundleFieldName, courseId));
            }
        }

        return result;
    }

    private Content buildInvalidAssignmentMessage(TransactionContext c,
                                                             List<Pair<String, String>> lras)
    {
        ResourceBundle bundle = c.getBundle();
        final ContextManager app = c.getContextManager();
        final Connection connection = c.getConnection();
        final PermittedObjectPool userPool = app.getPermittedObjects((String) c.assignmentId().get(), connection);

        List<ItemNotification> invalidResources = Lists.newArrayList();

        for (final Pair<String, String> lra : lras)
        {
            String itemContextId = lra.first;
            String locator = lra.second;

            if (!CatalogPermissionChecker.canAccess(userPool,
                                                                         locator, itemContextId))
            {
                CatalogItem catalogItem = c.getContextManager().getItemCache().getItem(
                        c.getConnection(), locator);
                BundleField bundleField = (BundleField) catalogItem.getBundleFields().get(itemContextId);

                invalidResources.add(new ItemNotification(locator,
                                                                        itemContextId,
                                                                        bundleField.getLabel(),
                                                                        catalogItem.getTitle(),
                                                                        bundleField.getDescription(),
                                                                        catalogItem.getVersion(),
                                                                        catalogItem.getItemCode()));
            }
        }

        Content result = null;

        if (!Validate.isEmpty(invalidResources))
        {
            final TitleAndIdFormat courseTitleAndVersion = c.getTitleAndIdFormat();
            result = Content.fromText(bundle.getString(decodeString(13545, -18806)) +
                                                          decodeString(13538, -3177) +
                                                          StringUtils.join(FluentIterable.from(invalidResources).transform(
                                                                  new CourseUserMatcher(this,
                                                                                                                           courseTitleAndVersion)),
                                                                           decodeString(13553, -2805)));
        }
        return result;
    }

    private Set<String> parseRecipients(TransactionContext c) throws PermissionDeniedException
    {
        final String param = c.getStringParameter(decodeString(13544, -29808));

        Set<String> result;

        if (Validate.isBlank(param))
        {
            result = new HashSet<String>();
        }
        else
        {
            result = new HashSet<String>(Arrays.asList(StringUtils.removeStart(param, "").split("")));
        }
        return result;
    }


    private void grantQuestionPoolPermissions(TransactionContext c,
                                                     Connection connection,
                                                     int questionPoolId)
    {
        final String target = c.getStringParameter(decodeString(13551, 17861));
        final boolean rwd = c.getBooleanParameter(decodeString(13552, -22089));
        final boolean rwtd = c.getBooleanParameter(decodeString(13537, 29519));
        final boolean owd = c.getBooleanParameter(decodeString(13549, -25123));
        final boolean includeChildPoolsEditPermission = c.getBooleanParameter(decodeString(13539, -20950));

        try
        {
            boolean shouldGrantPermissions = new TemplateSetupDao(connection).exists(target);

            if (!shouldGrantPermissions)
            {
                return;
            }
        }
        catch (Exception e)
        {
            throw rethrow(e);
        }

        final ItemRecordDao upmRec = new ItemRecordDao(connection);

        List<Integer> questionPoolIds = Lists.newArrayList();

        try
        {
            if (includeChildPoolsEditPermission)
            {
                questionPoolIds.addAll(ItemLookup.findChildPoolIds(connection, questionPoolId));
            }
            else
            {
                questionPoolIds.add(questionPoolId);
            }
        }
        catch (Exception e)
        {
            throw rethrow(e);
        }

        for (final Integer rt : questionPoolIds)
        {
            try
            {
                String poolResource = PermissionChecker.resourceKeyForType(ObjectType.QUESTION_POOL.getTypeCode(),
                                                                                          rt);
                try
                {
                    if (owd)
                    {
                        upmRec.resetPermissions(ObjectType.QUESTION_POOL, Lists.newArrayList(new String[]{ poolResource} ));
                    }
                }
                catch (Exception e)
                {
                    throw rethrow(e);
                }
                try
                {
                    if (rwd)
                    {
                        upmRec.grant(target,
                                                              poolResource,
                                                              ObjectType.PERMISSION_TEMPLATE_SETUP,
                                                              ObjectType.QUESTION_POOL,
                                                              1);
                    }
                }
                catch (Exception e)
                {
                    throw rethrow(e);
                }
                try
                {
                    if (rwtd)
                    {
                        upmRec.grant(target,
                                                              poolResource,
                                                              ObjectType.PERMISSION_TEMPLATE_SETUP,
                                                              ObjectType.QUESTION_POOL,
                                                              2);
                    }
                }
                catch (Exception e)
                {
                    throw rethrow(e);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // Rethrows the given exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

   public static final String resultPage =  decodeString(13550, -27341) ;
   public static final String resultKey =  decodeString(13547, 30750) ;
}
