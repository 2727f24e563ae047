package com.lorlator.tx.test.manage;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.AccessRight;
import com.lorlator.appl.assessment.Assessment;
import com.lorlator.appl.assessment.PoolPermissions;
import com.lorlator.appl.language.Language;
import com.lorlator.appl.model.IndexLoader;
import com.lorlator.appl.model.ItemLookup;
import com.lorlator.appl.model.MetaData;
import com.lorlator.appl.model.PageType;
import com.lorlator.appl.model.Question;
import com.lorlator.appl.model.QuestionList;
import com.lorlator.appl.model.QuestionPoolPermissions;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermissionSet;
import com.lorlator.appl.structure.Hierarchy;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.access.AccessDao;
import com.lorlator.dao.metadata.PairLoader;
import com.lorlator.hierarchy.Clock;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.view.assessment.editor.ErrorView;
import com.lorlator.view.assessment.editor.QuestionListView;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class CreateQList implements Transaction {

  private static final Function<Question, String> questionIdFunction = new CourseUserMatcher();

  private final int resolveSelectedIndex(TransactionContext c, int[] questionPools, int viewPool, PermissionSet permissionSet) {
    Hierarchy hierarchy2 = c.getContextManager().getHierarchy();
    for (int i = 0; i < questionPools.length; i++) {
      questionPools[i] = -1;
    }
    if (viewPool == -1) {
      // -1 restores the pool path remembered in the user session
      for (int i = 1; i < 15; i++) {
        questionPools[i] = c.getUserSession().getPoolPath(c.getConnection()).getPoolId(i);
        if (questionPools[i] < 0) break;
        viewPool = i;
      }
    } else {
      if (viewPool < 1) {
        viewPool = 1;
      }
      for (int i = 1; i < questionPools.length; i++) {
        String string = QuestionPoolPermissions.parameterNames()[i];
        int get = i == 1 ? 0 : -1;
        questionPools[i] = c.getIntParameter(string, get);
      }
    }
    if (!ItemLookup.isAvailable(c.getConnection(), questionPools[1], hierarchy2) || 
        !QuestionPoolPermissions.canAccessWithPermissions(c, permissionSet, questionPools[1], 
                                                          true)) {
      List<Integer> questionAllList = ItemLookup.listPoolIds(-1, 
                                                               c.getConnection());
      QuestionPoolPermissions.retainAccessibleInPlace(c, questionAllList, 
                                                      permissionSet);
      if (questionAllList.isEmpty()) {
        questionPools[1] = -1;
        return viewPool;
      }
      questionPools[1] = (questionAllList.get(0));
      for (int i = 2; i <= 15; i++) {
        questionPools[i] = -1;
      }
    }
    return viewPool;
  }

  @Override
  public final void execute(TransactionContext context) throws SQLException {
    final Hierarchy hierarchy = context.getContextManager().getHierarchy();
    final Connection connection = context.getConnection();
    PermissionChecker checker = context.getUserSession().getPermissionChecker();
    context.getPermittedObjectPool().load(ObjectType.QUESTION, ObjectType.QUESTION_POOL);
    Map<MetaData, PermissionSet> permissionSetMap = checker.getPermissionMap(context.getPermittedObjectPool(), 
                                                                          ObjectType.QUESTION);
    checker.applyPermissionMap(ObjectType.QUESTION, 
                      permissionSetMap);
    PermissionSet permissionSet = context.getUserSession().getPermissionChecker().getPermissionSet(context.getPermittedObjectPool(), context.getConnection(), 
                                                                 ObjectType.QUESTION_POOL, true);
    List<Question> c_active = Lists.newArrayList();
    List<Question> c_retired = Lists.newArrayList();
    List<Question> c_approved = Lists.newArrayList();
    List<Question> c_dccf = Lists.newArrayList();
    List<Question> c_exam = Lists.newArrayList();
    List<Question> c_jcrs = Lists.newArrayList();
    List<Question> c_abp = Lists.newArrayList();
    List<Question> c_disabled = Lists.newArrayList();
    List<Question> c_ipe = Lists.newArrayList();
    List<Question> criteria = Lists.newArrayList();
    List<Integer> order = null;
    Map<String, Boolean> canEdit = null;
    context.getPageBuffer();
    String assessmentId = context.getStringParameter(decryptString(32721, 1439));
    int examFor = context.getIntParameter(decryptString(32722, -27541), 1);
    if (PoolPermissions.validateAssessmentAndPool(connection, context.getUserSession(), assessmentId, context)) {
      if (examFor < 0) {
        throw new IllegalStateException(decryptString(32723, -8531));
      }
      int[] questionPools = new int[16];
      int getPool = context.getIntParameter(decryptString(32727, -22343), 
                                                    -1);
      boolean useFilters = context.getBooleanParameter(decryptString(32726, 10622));
      int viewPool = resolveSelectedIndex(context, questionPools, getPool, 
                                                   permissionSet);
      context.getLayout().writeEditorHeader(context);
      QuestionList list_obj = new QuestionList(context.getConnection(), 
                                                          context.getUserSession(), questionPools, context.assignmentOrNull().getScope(), hierarchy);
      int poolId = questionPools[viewPool];
      if (questionPools[viewPool] == -2 || questionPools[viewPool] == -1) {
        poolId = questionPools[--viewPool];
      }
      int poolId_ = poolId;
      boolean poolManagable = QuestionPoolPermissions.canAccessWithPermissions(context, permissionSet, 
                                                                               questionPools[viewPool], false);
      Assessment assessment = Assessment.load(connection, assessmentId);
      if (useFilters) {
        List<Question> poolObjs = filterActiveQuestions(context, IndexLoader.loadQuestions(connection,poolId),
                                                        assessment.getEndDate(),checker);
        for (Question q : poolObjs) {
          switch (q.type.getCode()) {
            case 1:
              c_active.add(q);
              break;
            case 2:
              c_approved.add(q);
              break;
            case 3:
              c_exam.add(q);
              break;
            case 4:
              c_jcrs.add(q);
              break;
            case 5:
              c_abp.add(q);
              break;
            case 6:
              c_dccf.add(q);
              break;
            case 7:
              c_retired.add(q);
              break;
            case 8:
              c_disabled.add(q);
              break;
            case 10:
              c_ipe.add(q);
              break;
            case 11:
              criteria.add(q);
              break;
            default:
              break;
          }
        }
        canEdit = computeEditFlags(context.getConnection(), context.getContextManager().getInfo(), c_active, c_retired, c_approved);
        order = IndexLoader.loadOrder(context.getContextManager().getSettings(), connection, assessmentId, poolId_);
      }
      boolean canAddCriteria = canAccessPool(context, connection, context.getUserSession(), assessmentId) && hasExamCriteriaRight(context.getUserSession());
      context.setView(new QuestionListView(list_obj, questionPools, assessmentId, examFor, poolManagable, viewPool, useFilters, c_active, c_retired, c_approved, c_dccf, c_exam, c_jcrs, c_abp, c_disabled, c_ipe, criteria, order, assessment.getLanguageBundles(), assessment.getQuestions()[examFor - 1].getContent(), assessment.isGraded(), canEdit, canAddCriteria));
      return;
    }
    context.setView(new ErrorView(decryptString(32720, -4692)));
  }

  private boolean canAccessPool(TransactionContext context, Connection connection, UserSession userSession, String assessmentId) {
    return PoolPermissions.validateAssessmentAndPool(connection, userSession, assessmentId, context);
  }

  private boolean hasExamCriteriaRight(UserSession userSession) {
    return userSession.getAccessRights().hasRight(AccessRight.EXAM_CRITERIA_EDITOR);
  }

  private static final List<Question> filterActiveQuestions(TransactionContext context,
                                                            List<Question> questions,
                                                            Date endDate,
                                                            PermissionChecker checker) {
    Timestamp now = Clock.now();
    if (endDate != null && endDate.after(now)) now = new Timestamp(endDate.getTime());
    List<Question> validQuestions = new ArrayList<>();
    for (Question question : questions) {
      if (checker.hasPermission(question.id, ObjectType.QUESTION, 1)) {
        if (question.status == PageType.Q_ACTIVE || question.status == PageType.Q_APPROVED) {
          if (question.expiryDate == null || !question.expiryDate.before(now)) {
            for (int i = 0; i < question.labels.size(); i++) {
              String string = question.labels.get(i);
              question.labels.set(i, Language.translate(context.getContextManager(), context.getBundle(), string));
            }
            question.name  = (question.name);
            validQuestions.add(question);
          }
        }
      }
    }
    return validQuestions;
  }

  private final static Map<String, Boolean> computeEditFlags(Connection connection, Info info, List<Question> l_active, List<Question> l_approved, List<Question> l_exam) {
    Map<String, Boolean> ret = Maps.newHashMap();
    List<String> assignedIds = Lists.newArrayList();
    assignedIds.addAll(Lists.transform(l_active, questionIdFunction));
    assignedIds.addAll(Lists.transform(l_approved, questionIdFunction));
    assignedIds.addAll(Lists.transform(l_exam, questionIdFunction));
    PairLoader metaLoader = new PairLoader(connection);
    List<Pair<String, MetaData>> metas = metaLoader.load(assignedIds);
    for (Pair<String, MetaData> pair : metas) {
      if (pair.second.isReadOnly()) {
        ret.put(pair.first, false);
        continue;
      }
      boolean edit = AccessDao.hasAccess(connection, pair.second.getAccessKey(info));
      ret.put(pair.first, edit);
    }
    return ret;
  }

  // Builds the encoded string table read by decryptString.
  static {
    String[] s = new String[6];
    int index = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char chunkLength = '\u0002';
    int offset = -1;
    int key = 199;
    int mode = -1;
    while (true) {
      String chunk = encoded.substring(++offset, offset + chunkLength);
      char[] chars = chunk.toCharArray();
      int index3 = 0;
      do {
        chars[index3] ^= key ^ ((index3)%7==0?0xFF : (index3)%7==1?111 : (index3)%7==2?0x40 :
            ((index3)%7==3?0xED : (index3)%7==4?204 : (index3)%7==5?0xC7 :
                161));
        index3++;
      } while (index3 < chars.length);
      s[index++] = new String(chars).intern();
      if ((offset += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(offset);
        continue;
      }
      if (mode == 0) {
        break;
      }
      // the second block is decoded with its own key
      encoded = "";
      encodedLength = ""
          .length();
      chunkLength = '\u0004';
      offset = -1;
      key = 250;
      mode = 0;
    }
    stringTable = s;
    stringCache = new String[6];
  }

  private static final String[] stringTable;
  private static final String[] stringCache;

  // Decodes an entry of the string table, caching the result.
  private static String decryptString(int id, int key) {
    int slot = (id ^ 0x7fd2) & 0xFFFF;
    if (stringCache[slot] == null) {
      char[] chars = stringTable[slot].toCharArray();
      int p1 = 0x2e;

      switch (chars[0] & 0xFF) {
        case 0:
          p1 = 117;
          break;
        case 1:
          p1 = 252;
          break;
        case 2:
          p1 = 102;
          break;
        case 3:
          p1 = 27;
          break;
        case 4:
          p1 = 3;
          break;
        case 5:
          p1 = 167;
          break;
        case 6:
          p1 = 217;
          break;
        case 7:
          p1 = 231;
          break;
        case 8:
          p1 = 200;
          break;
        case 9:
          p1 = 160;
          break;
        case 10:
          p1 = 233;
          break;
        case 11:
          p1 = 40;
          break;
        case 12:
          p1 = 94;
          break;
        case 13:
          p1 = 5;
          break;
        case 14:
          p1 = 155;
          break;
        case 15:
          p1 = 140;
          break;
        case 16:
          p1 = 195;
          break;
        case 17:
          p1 = 73;
          break;
        case 18:
          p1 = 124;
          break;
        case 19:
          p1 = 206;
          break;
        case 20:
          p1 = 208;
          break;
        case 21:
          p1 = 23;
          break;
        case 22:
          p1 = 55;
          break;
        case 23:
          p1 = 120;
          break;
        case 24:
          p1 = 241;
          break;
        case 25:
          p1 = 244;
          break;
        case 26:
          p1 = 74;
          break;
        case 27:
          p1 = 239;
          break;
        case 28:
          p1 = 135;
          break;
        case 29:
          p1 = 85;
          break;
        case 30:
          p1 = 65;
          break;
        case 31:
          p1 = 236;
          break;
        case 32:
          p1 = 192;
          break;
        case 33:
          p1 = 240;
          break;
        case 34:
          p1 = 72;
          break;
        case 35:
          p1 = 7;
          break;
        case 36:
          p1 = 79;
          break;
        case 37:
          p1 = 181;
          break;
        case 38:
          p1 = 57;
          break;
        case 39:
          p1 = 20;
          break;
        case 40:
          p1 = 229;
          break;
        case 41:
          p1 = 45;
          break;
        case 42:
          p1 = 194;
          break;
        case 43:
          p1 = 112;
          break;
        case 44:
          p1 = 215;
          break;
        case 45:
          p1 = 97;
          break;
        case 46:
          p1 = 118;
          break;
        case 47:
          p1 = 237;
          break;
        case 48:
          p1 = 51;
          break;
        case 49:
          p1 = 69;
          break;
        case 50:
          p1 = 54;
          break;
        case 51:
          p1 = 250;
          break;
        case 52:
          p1 = 126;
          break;
        case 53:
          p1 = 26;
          break;
        case 54:
          p1 = 92;
          break;
        case 55:
          p1 = 18;
          break;
        case 56:
          p1 = 81;
          break;
        case 57:
          p1 = 100;
          break;
        case 58:
          p1 = 61;
          break;
        case 59:
          p1 = 64;
          break;
        case 60:
          p1 = 139;
          break;
        case 61:
          p1 = 77;
          break;
        case 62:
          p1 = 21;
          break;
        case 63:
          p1 = 173;
          break;
        case 64:
          p1 = 62;
          break;
        case 65:
          p1 = 125;
          break;
        case 66:
          p1 = 25;
          break;
        case 67:
          p1 = 84;
          break;
        case 68:
          p1 = 9;
          break;
        case 69:
          p1 = 245;
          break;
        case 70:
          p1 = 16;
          break;
        case 71:
          p1 = 91;
          break;
        case 72:
          p1 = 56;
          break;
        case 73:
          p1 = 254;
          break;
        case 74:
          p1 = 202;
          break;
        case 75:
          p1 = 216;
          break;
        case 76:
          p1 = 198;
          break;
        case 77:
          p1 = 188;
          break;
        case 78:
          p1 = 36;
          break;
        case 79:
          p1 = 15;
          break;
        case 80:
          p1 = 59;
          break;
        case 81:
          p1 = 2;
          break;
        case 82:
          p1 = 218;
          break;
        case 83:
          p1 = 185;
          break;
        case 84:
          p1 = 130;
          break;
        case 85:
          p1 = 30;
          break;
        case 86:
          p1 = 87;
          break;
        case 87:
          p1 = 122;
          break;
        case 88:
          p1 = 177;
          break;
        case 89:
          p1 = 31;
          break;
        case 90:
          p1 = 131;
          break;
        case 91:
          p1 = 88;
          break;
        case 92:
          p1 = 178;
          break;
        case 93:
          p1 = 53;
          break;
        case 94:
          p1 = 42;
          break;
        case 95:
          p1 = 191;
          break;
        case 96:
          p1 = 78;
          break;
        case 97:
          p1 = 163;
          break;
        case 98:
          p1 = 212;
          break;
        case 99:
          p1 = 71;
          break;
        case 100:
          p1 = 213;
          break;
        case 101:
          p1 = 179;
          break;
        case 102:
          p1 = 95;
          break;
        case 103:
          p1 = 228;
          break;
        case 104:
          p1 = 141;
          break;
        case 105:
          p1 = 127;
          break;
        case 106:
          p1 = 110;
          break;
        case 107:
          p1 = 136;
          break;
        case 108:
          p1 = 207;
          break;
        case 109:
          p1 = 253;
          break;
        case 110:
          p1 = 214;
          break;
        case 111:
          p1 = 93;
          break;
        case 112:
          p1 = 156;
          break;
        case 113:
          p1 = 19;
          break;
        case 114:
          p1 = 132;
          break;
        case 115:
          p1 = 154;
          break;
        case 116:
          p1 = 47;
          break;
        case 117:
          p1 = 12;
          break;
        case 118:
          p1 = 249;
          break;
        case 119:
          p1 = 106;
          break;
        case 120:
          p1 = 29;
          break;
        case 121:
          p1 = 182;
          break;
        case 122:
          p1 = 105;
          break;
        case 123:
          p1 = 166;
          break;
        case 124:
          p1 = 162;
          break;
        case 125:
          p1 = 115;
          break;
        case 126:
          p1 = 108;
          break;
        case 127:
          p1 = 205;
          break;
        case 128:
          p1 = 137;
          break;
        case 129:
          p1 = 121;
          break;
        case 130:
          p1 = 82;
          break;
        case 131:
          p1 = 83;
          break;
        case 132:
          p1 = 89;
          break;
        case 133:
          p1 = 225;
          break;
        case 134:
          p1 = 39;
          break;
        case 135:
          p1 = 4;
          break;
        case 136:
          p1 = 145;
          break;
        case 137:
          p1 = 133;
          break;
        case 138:
          p1 = 172;
          break;
        case 139:
          p1 = 104;
          break;
        case 140:
          p1 = 190;
          break;
        case 141:
          p1 = 70;
          break;
        case 142:
          p1 = 109;
          break;
        case 143:
          p1 = 210;
          break;
        case 144:
          p1 = 119;
          break;
        case 145:
          p1 = 170;
          break;
        case 146:
          p1 = 175;
          break;
        case 147:
          p1 = 242;
          break;
        case 148:
          p1 = 219;
          break;
        case 149:
          p1 = 159;
          break;
        case 150:
          p1 = 255;
          break;
        case 151:
          p1 = 6;
          break;
        case 152:
          p1 = 111;
          break;
        case 153:
          p1 = 230;
          break;
        case 154:
          p1 = 180;
          break;
        case 155:
          p1 = 10;
          break;
        case 156:
          p1 = 148;
          break;
        case 157:
          p1 = 183;
          break;
        case 158:
          p1 = 204;
          break;
        case 159:
          p1 = 146;
          break;
        case 160:
          p1 = 107;
          break;
        case 161:
          p1 = 8;
          break;
        case 162:
          p1 = 113;
          break;
        case 163:
          p1 = 116;
          break;
        case 164:
          p1 = 114;
          break;
        case 165:
          p1 = 33;
          break;
        case 166:
          p1 = 90;
          break;
        case 167:
          p1 = 157;
          break;
        case 168:
          p1 = 22;
          break;
        case 169:
          p1 = 138;
          break;
        case 170:
          p1 = 43;
          break;
        case 171:
          p1 = 248;
          break;
        case 172:
          p1 = 75;
          break;
        case 173:
          p1 = 50;
          break;
        case 174:
          p1 = 197;
          break;
        case 175:
          p1 = 251;
          break;
        case 176:
          p1 = 32;
          break;
        case 177:
          p1 = 223;
          break;
        case 178:
          p1 = 101;
          break;
        case 179:
          p1 = 63;
          break;
        case 180:
          p1 = 37;
          break;
        case 181:
          p1 = 80;
          break;
        case 182:
          p1 = 98;
          break;
        case 183:
          p1 = 14;
          break;
        case 184:
          p1 = 13;
          break;
        case 185:
          p1 = 142;
          break;
        case 186:
          p1 = 196;
          break;
        case 187:
          p1 = 176;
          break;
        case 188:
          p1 = 226;
          break;
        case 189:
          p1 = 34;
          break;
        case 190:
          p1 = 38;
          break;
        case 191:
          p1 = 165;
          break;
        case 192:
          p1 = 58;
          break;
        case 193:
          p1 = 99;
          break;
        case 194:
          p1 = 221;
          break;
        case 195:
          p1 = 227;
          break;
        case 196:
          p1 = 193;
          break;
        case 197:
          p1 = 189;
          break;
        case 198:
          p1 = 144;
          break;
        case 199:
          p1 = 48;
          break;
        case 200:
          p1 = 41;
          break;
        case 201:
          p1 = 220;
          break;
        case 202:
          p1 = 246;
          break;
        case 203:
          p1 = 35;
          break;
        case 204:
          p1 = 222;
          break;
        case 205:
          p1 = 134;
          break;
        case 206:
          p1 = 128;
          break;
        case 207:
          p1 = 152;
          break;
        case 208:
          p1 = 232;
          break;
        case 209:
          p1 = 0;
          break;
        case 210:
          p1 = 161;
          break;
        case 211:
          p1 = 199;
          break;
        case 212:
          p1 = 243;
          break;
        case 213:
          p1 = 169;
          break;
        case 214:
          p1 = 147;
          break;
        case 215:
          p1 = 24;
          break;
        case 216:
          p1 = 150;
          break;
        case 217:
          p1 = 153;
          break;
        case 218:
          p1 = 60;
          break;
        case 219:
          p1 = 1;
          break;
        case 220:
          p1 = 164;
          break;
        case 221:
          p1 = 209;
          break;
        case 222:
          p1 = 67;
          break;
        case 223:
          p1 = 238;
          break;
        case 224:
          p1 = 103;
          break;
        case 225:
          p1 = 168;
          break;
        case 226:
          p1 = 186;
          break;
        case 227:
          p1 = 143;
          break;
        case 228:
          p1 = 174;
          break;
        case 229:
          p1 = 224;
          break;
        case 230:
          p1 = 49;
          break;
        case 231:
          p1 = 234;
          break;
        case 232:
          p1 = 187;
          break;
        case 233:
          p1 = 203;
          break;
        case 234:
          p1 = 123;
          break;
        case 235:
          p1 = 158;
          break;
        case 236:
          p1 = 28;
          break;
        case 237:
          p1 = 96;
          break;
        case 238:
          p1 = 68;
          break;
        case 239:
          p1 = 149;
          break;
        case 240:
          p1 = 201;
          break;
        case 241:
          p1 = 211;
          break;
        case 242:
          p1 = 66;
          break;
        case 243:
          p1 = 247;
          break;
        case 244:
          p1 = 171;
          break;
        case 245:
          p1 = 151;
          break;
        case 246:
          p1 = 129;
          break;
        case 247:
          p1 = 86;
          break;
        case 248:
          p1 = 17;
          break;
        case 249:
          p1 = 52;
          break;
        case 250:
          p1 = 76;
          break;
        case 251:
          p1 = 184;
          break;
        case 252:
          p1 = 44;
          break;
        case 253:
          p1 = 235;
          break;
        case 254:
          p1 = 11;
          break;
        default:
          p1 = 0x2e;
      }

      int evenKey = (key & 0xFF) - p1;
      if (evenKey < 0) evenKey = evenKey + 0x100;
      int oddKey = ((key >> 8) & 0xFF) - p1;
      if (oddKey < 0) oddKey = oddKey + 0x100;
      int i = 0;
      while (i < chars.length) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = (((evenKey << 5) | (evenKey >>> 3)) ^ chars[i]) & 0xFF;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = (((oddKey << 5) | (oddKey >>> 3)) ^ chars[i]) & 0xFF;
        }
        i++;
      }
      stringCache[slot] = new String(chars).intern();
    }
    return stringCache[slot];
  }
}
