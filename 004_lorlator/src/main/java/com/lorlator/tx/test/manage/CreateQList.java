/*
 * Builds the question-editor page for one exam item. It loads question and pool permissions,
 * checks access to the exam named by a request parameter, and resolves a path of up to fifteen
 * pool levels into questionIds through resolveQuestionIndex. When the all-pools flag is set,
 * execute loads the current pool's questions and keeps only permitted, active or approved and
 * unexpired ones via filterActiveQuestions. It sorts them by type code into separate lists and
 * asks buildEditableMap which questions in three of those lists may be edited. Parameter names and
 * messages come from decrypt, which reads a table the static initializer unpacks when the class
 * loads.
 */
package com.lorlator.tx.test.manage;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.graph.Clock;
import com.lorlator.appl.ad.LayoutSpec;
import com.lorlator.appl.ad.Question;
import com.lorlator.appl.ad.AssignmentItemModel;
import com.lorlator.appl.ad.QuestionGroupLoader;
import com.lorlator.appl.ad.QuestionLoader;
import com.lorlator.appl.ad.QuestionPoolUtil;
import com.lorlator.appl.ad.FilterOption;
import com.lorlator.appl.assessment.AccessChecker;
import com.lorlator.appl.assessment.Exam;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermissionSet;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.assignment.AssignmentFlags;
import com.lorlator.dao.layout.PairLoader;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.view.assessment.editor.ErrorView;
import com.lorlator.view.assessment.editor.ItemEditorView;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Has no instance fields, so each execute call works only on its locals and the context; the only
 * shared state is the static string tables and the key function.
 */
public final class CreateQList implements Transaction {

    /**
     * Permissions are loaded before the access check and the pool resolution use them. A failed
     * access check sets an ErrorView and returns before any pool or question data is read.
     */
    @Override
    public final void execute(TransactionContext txc) throws SQLException {

        Exam exam;
        // Both stay null unless allPools is set, and ItemEditorView then receives null for them.
        List poolIds = null;
        Map<String, Boolean> editableMap = null;
        int tempQId;
        int page;
        boolean showAll;
        // There is one list per handled type code. All of them stay empty unless allPools is set.
        List<Question> includeMcqs = Lists.newArrayList();
        List<Question> includeTfqs = Lists.newArrayList();
        List<Question> includePvqs = Lists.newArrayList();
        List<Question> includeLnqs = Lists.newArrayList();
        List<Question> includeUmcqs = Lists.newArrayList();
        List<Question> includeSurveys = Lists.newArrayList();
        List<Question> includeCustoms = Lists.newArrayList();
        List<Question> includeInfos = Lists.newArrayList();
        List<Question> includeHtmlTexts = Lists.newArrayList();
        List<Question> remainingMcqs = Lists.newArrayList();

        AccessContext accessContext = txc.getContextManager().getAccessContext();
        Connection conn = txc.getConnection();

        UserSession userSession = txc.getUserSession();
        PermissionManager permMan = txc.getUserSession().getPermissionManager();
        
        // Registers both object types with the permitted pool, then stores the loaded question
        // permissions on the manager. filterActiveQuestions later queries this same manager
        // through hasPermission, so this must run before that filter.
        txc.getPermittedObjectPool().addTypes(ObjectType.QUESTION, ObjectType.QUESTION_POOL);
        Map m = permMan.loadPermissions(txc.getPermittedObjectPool(), ObjectType.QUESTION);
        permMan.setPermissions(ObjectType.QUESTION, m);
        // Pool-level permission set that resolveQuestionIndex and the showAll check both use to
        // decide which pools are reachable.
        PermissionSet ps = txc.getUserSession().getPermissionManager().getPermissionSet(txc.getPermittedObjectPool(), txc.getConnection(), ObjectType.QUESTION_POOL, true);

        txc.getPageBuffer();
        // Exam key, passed unchanged to both access checks, Exam.load, the pool list loader and
        // the view.
        String encryptedParams = txc.getStringParameter(decrypt(-438, 27842));
        // One-based position of the item in the exam, defaulting to 1; it later selects
        // exam.getQuestions()[tempId - 1], so 1 means the first item.
        int tempId = txc.getIntParameter(decrypt(-434, -24808), 1);
        if (!AccessChecker.canAccess(conn, txc.getUserSession(), encryptedParams, txc)) {
            txc.setView(new ErrorView(decrypt(-440, -3583)));
            return;
        }
        // A negative position ends the transaction with an exception instead of an error view.
        if (tempId < 0) {
            throw new IllegalStateException(decrypt(-437, 31945));
        }

        // Slots 1 to 15 hold the pool id chosen at each nesting level, with -1 meaning unset;
        // resolveQuestionIndex only ever sets slot 0 to -1.
        int[] questionIds = new int[16];
        // Deepest level requested; the default -1 makes resolveQuestionIndex take the path stored
        // in the session pool selection instead of request parameters.
        int tempQIdIndex = txc.getIntParameter(decrypt(-433, -2416), -1);
        boolean allPools = txc.getBooleanParameter(decrypt(-439, 16795));

        // questionIds[1] is questionPoolId
        tempQId = this.resolveQuestionIndex(txc, questionIds, tempQIdIndex, ps);
        
        txc.getLayout().writeEditorHeader(txc);

        // Built from the path as resolveQuestionIndex left it, before the one-level step-back
        // below.
        AssignmentItemModel validator = new AssignmentItemModel(txc.getConnection(), userSession
                , questionIds, txc.assignmentOrNull().getAssignmentId(), accessContext);


        // If the chosen level holds no pool (-1 or -2), step back one level. Example: with 12, 34,
        // -1 at levels 1 to 3 and tempQId 3, tempQId becomes 2 and page becomes 34. Only one step
        // is taken.
        if ((questionIds[tempQId] == -2) || (questionIds[tempQId] == -1)) {
            tempQId = tempQId - 1; 
        }
        page = questionIds[tempQId]; // current pool id
        // showAll depends only on the pool permission set for this pool, not on allPools.
        showAll = QuestionPoolUtil.hasAccessibleEntry(txc, ps, questionIds[tempQId], false);
        exam = Exam.load(conn, encryptedParams);
        // The type lists, the editable map and the pool list are filled only in this branch.
        if (allPools) {
            List<Question> thisQuestionList = QuestionLoader.loadByPool(conn, page);
            // Filtering runs before sorting, so only permitted, active or approved and unexpired
            // questions reach the type lists; the exam end date can move the expiry cutoff later.
            thisQuestionList = CreateQList.filterActiveQuestions(txc, thisQuestionList, exam.getEndDate(), permMan);
            for (Question question : thisQuestionList ) {
                // Each question goes into exactly one list by type code. Code 9 and any code
                // outside 1 to 11 has no case, so those questions are dropped.
                switch (question.type.getCode()) {
                    case 1: {
                        includeMcqs.add(question);
                        break;
                    }
                    case 2: {
                        includePvqs.add(question);
                        break;
                    }
                    case 3: {
                        includeUmcqs.add(question);
                        break;
                    }
                    case 4: {
                        includeSurveys.add(question);
                        break;
                    }
                    case 5: {
                        includeCustoms.add(question);
                        break;
                    }
                    case 6: {
                        includeLnqs.add(question);
                        break;
                    }
                    case 7: {
                        includeTfqs.add(question);
                        break;
                    }
                    case 8: {
                        includeInfos.add(question);
                        break;
                    }
                    case 10: {
                        includeHtmlTexts.add(question);
                        break;
                    }
                    case 11: {
                        remainingMcqs.add(question);
                        break;
                    }
                }
            }
            // The third list passed is includePvqs, which holds code 2, so the map covers codes 1,
            // 7 and 2.
            editableMap = CreateQList.buildEditableMap(txc.getConnection(), txc.getContextManager().getInfo(), includeMcqs, includeTfqs, includePvqs);
            poolIds = QuestionLoader.loadPoolList(txc.getContextManager().getSettings(), conn, encryptedParams, page);
        }

        // Viewing question criteria needs both exam access and the EXAM_CRITERIA_EDITOR menu
        // permission.
        boolean isViewQuestionCriteriaEligible = hasAccess(txc, conn, txc.getUserSession(), encryptedParams)
        		&& hasCriteriaEditorPermission(txc.getUserSession());

        // The items handed over are those of the exam item at position tempId, counted from 1.
        txc.setView(new ItemEditorView(validator, questionIds, encryptedParams, tempId, showAll
                , tempQId, allPools, includeMcqs, includeTfqs, includePvqs, includeLnqs, includeUmcqs, includeSurveys
                , includeCustoms, includeInfos, includeHtmlTexts, remainingMcqs, poolIds
                , exam.getLanguageBundles(), exam.getQuestions()[tempId - 1].getItems(), exam.isPublished()
                , editableMap, isViewQuestionCriteriaEligible));
    }
    
    /**
     * Same check as the early return in execute, wrapped so it can be combined with the menu
     * permission.
     */
    private boolean hasAccess(TransactionContext txc, Connection conn, UserSession userSession, String encEid) {
        return AccessChecker.canAccess(conn, userSession, encEid, txc);
    }
    
    private boolean hasCriteriaEditorPermission(UserSession userSession) {
        return userSession.getMenuPermissions().has(MenuPermission.EXAM_CRITERIA_EDITOR);
    }


    /**
     * Returns a new list of the kept questions in source order and leaves the source list itself
     * unchanged. However, each kept Question has its tags replaced in place by localized text. The
     * expiry cutoff is the later of now and the course end date.
     */
    private static final List<Question> filterActiveQuestions(TransactionContext txc, List<Question> source,
            Date courseEndDate, PermissionManager permMan) {
        List<Question> filtered = new ArrayList<Question>();
        Timestamp now = Clock.now();
        // Example: if now is Monday and the end date is Friday, a question expiring Wednesday is
        // dropped. If the end date had already passed, that question would be kept. A null end
        // date keeps now as the cutoff.
        if (courseEndDate != null && courseEndDate.after(now)) {
            now = new Timestamp(courseEndDate.getTime());
        }

        for (Question question : source) {
            // Questions lacking permission level 1 are skipped before any other test.
            if (permMan.hasPermission(question.id, ObjectType.QUESTION, 1)) {
                // Only Q_ACTIVE and Q_APPROVED pass; any other status is dropped even when
                // permission is granted.
                if (question.status != FilterOption.Q_ACTIVE && question.status != FilterOption.Q_APPROVED) continue;
                // A null expiry never expires. An expiry equal to the cutoff is kept, because
                // before is strict.
                if (question.expiryDate != null && question.expiryDate.before(now)) continue;
                int i=0;
                // Tags are overwritten index by index in the question's own list, so the localized
                // values remain on the Question object after this call.
                while (i < question.tags.size()) {
                    String languageTag = question.tags.get(i);
                    question.tags.set(i, LanguageResolver.localize(txc.getContextManager(), txc.getBundle(), languageTag));
                    ++i;
                }
                question.text = question.text;
                filtered.add(question);
            }
        }
        return filtered;
    }

    /**
     * Maps each question key to whether its layout may be edited. A locked spec always maps to
     * false; otherwise AssignmentFlags decides on the spec resolved with info. Questions with no
     * loaded pair get no entry, so looking them up returns null, and a key loaded twice keeps its
     * last value.
     */
    private static final Map<String, Boolean> buildEditableMap(Connection conn, Info info, 
            List<Question> mcqList, List<Question> tfqList, List<Question> umcqList) {
        Map<String, Boolean> editableMap = Maps.newHashMap();
        List<String> questionIdList = Lists.newArrayList();
        // Lists.transform yields a view; addAll copies the keys into questionIdList.
        questionIdList.addAll(Lists.transform(mcqList,  toKeyFunction));
        questionIdList.addAll(Lists.transform(tfqList,  toKeyFunction));
        questionIdList.addAll(Lists.transform(umcqList,  toKeyFunction));
        // A single load covers all keys; the loop walks the returned pairs, not the input lists.
        List<Pair<String, LayoutSpec>> uai = new PairLoader(conn).load(questionIdList);
        for (Pair<String, LayoutSpec> assignment : uai) {
            if (!assignment.second.isLocked()) {
                editableMap.put(assignment.first, 
                    AssignmentFlags.isEditable(conn, assignment.second.resolve(info)));
            } else {
                // Locked specs are reported as not editable without consulting AssignmentFlags.
                editableMap.put(assignment.first, false);
            }
        }
        return editableMap;
    }

    /**
     * Six stored entries filled once by the static initializer; decrypt reads them by slot.
     */
    private static final String[] encryptedStrings;
    /**
     * Decoded strings cache with the same six slots. Each slot starts null and is filled on first
     * use by decrypt.
     */
    private static final String[] decryptedStrings;
    /**
     * Turns a Question into the string key used for PairLoader and editableMap.
     */
    private static final Function<Question, String> toKeyFunction;

    /**
     * Fills questionIds with the pool path and returns the deepest level index. With tempQId -1
     * the path comes from the session's stored selection, otherwise from request parameters. If
     * the top-level pool does not exist or is not allowed, level 1 falls back to the first
     * permitted root pool. The returned index is never adjusted by that fallback.
     */
    private final int resolveQuestionIndex(TransactionContext txc, int[] questionIds, int tempQId, PermissionSet ps) {
        AccessContext accessContext = txc.getContextManager().getAccessContext();
        // Every slot is reset first, so levels not read below stay -1.
        for (int i=0; i < questionIds.length; ++i) {
            questionIds[i] = -1;
        }
        if (tempQId == -1) {
            // take the stored pools up to the first unset one
            for (int i=1; i < 15; ++i) {
                // Example: stored ids 12, 34 and then -1 give questionIds[1]=12, [2]=34, [3]=-1,
                // and tempQId ends at 2. If the first stored id is negative, tempQId stays -1.
                questionIds[i] = txc.getUserSession().getPoolSelection(txc.getConnection()).getPoolId(i);
                if (questionIds[i] < 0) {
                    break;
                }
                tempQId = i;
            }
        } else {
            // Requested levels below 1 are raised to 1.
            if (tempQId < 1) {
                tempQId = 1;
            }
            for (int i=1; i < questionIds.length; ++i) {
                String parameterName = QuestionPoolUtil.sessionParameterNames()[i];
                // A missing parameter defaults to 0 at level 1 and to -1 at deeper levels.
                int defaultValue = i == 1 ? 0 : -1;
                questionIds[i] = txc.getIntParameter(parameterName, defaultValue);
            }
        }
        // The path is kept as read only when the top-level pool exists and the pool permission set
        // allows it.
        if (QuestionGroupLoader.exists(txc.getConnection(), questionIds[1], accessContext)
                && QuestionPoolUtil.hasAccessibleEntry(txc, ps, questionIds[1], true)) {
            return tempQId;
        }
        // Fallback: load the pools under -1 and drop those the permission set disallows; the
        // emptiness check then reads that same list.
        List<Integer> pools = QuestionGroupLoader.loadPoolIds(-1, txc.getConnection());
        QuestionPoolUtil.filterPoolList(txc, pools, ps);
        // With no permitted pool, level 1 becomes -1 and deeper levels keep what was read above.
        if (pools.isEmpty()) {
            questionIds[1] = -1;
            return tempQId;
        }
        // Take the first permitted pool and clear levels 2 to 15, since the deeper levels read
        // earlier sat under a different top pool.
        questionIds[1] = (Integer)pools.get(0);
        int i = 2;
        while (i <= 15) {
            questionIds[i] = -1;
            ++i;
        }
        return tempQId;
    }

    /**
     * Returns the string for id, decoding it on first use and caching it. The id selects a table
     * slot, and seed supplies the two starting key bytes; a base picked from the first stored char
     * is subtracted from both.
     */
    private static String decrypt(int id, int seed) {
        // Example: -438 is 0xFFFFFE4A; XOR with 0xFFFFFE4B gives 1, so slot 1. The six ids used in
        // execute map to slots 0 to 5, once each.
        int index = (id ^ 0xfffffe4b) & 0xffff;
        if (decryptedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            int base;
            // Base comes from the low byte of the first stored char. Each value from 0 to 254 has
            // its own entry, and 255 takes the default.
            switch (chars[0] & 0xff) {
                case 0: base = 202; break;
                case 1: base = 243; break;
                case 2: base = 162; break;
                case 3: base = 63; break;
                case 4: base = 16; break;
                case 5: base = 59; break;
                case 6: base = 213; break;
                case 7: base = 7; break;
                case 8: base = 91; break;
                case 9: base = 201; break;
                case 10: base = 70; break;
                case 11: base = 198; break;
                case 12: base = 187; break;
                case 13: base = 23; break;
                case 14: base = 154; break;
                case 15: base = 99; break;
                case 16: base = 67; break;
                case 17: base = 9; break;
                case 18: base = 226; break;
                case 19: base = 211; break;
                case 20: base = 41; break;
                case 21: base = 252; break;
                case 22: base = 83; break;
                case 23: base = 224; break;
                case 24: base = 169; break;
                case 25: base = 174; break;
                case 26: base = 80; break;
                case 27: base = 190; break;
                case 28: base = 61; break;
                case 29: base = 52; break;
                case 30: base = 128; break;
                case 31: base = 161; break;
                case 32: base = 178; break;
                case 33: base = 164; break;
                case 34: base = 228; break;
                case 35: base = 249; break;
                case 36: base = 64; break;
                case 37: base = 29; break;
                case 38: base = 4; break;
                case 39: base = 33; break;
                case 40: base = 192; break;
                case 41: base = 42; break;
                case 42: base = 119; break;
                case 43: base = 188; break;
                case 44: base = 221; break;
                case 45: base = 114; break;
                case 46: base = 6; break;
                case 47: base = 47; break;
                case 48: base = 11; break;
                case 49: base = 30; break;
                case 50: base = 81; break;
                case 51: base = 247; break;
                case 52: base = 27; break;
                case 53: base = 24; break;
                case 54: base = 220; break;
                case 55: base = 214; break;
                case 56: base = 205; break;
                case 57: base = 95; break;
                case 58: base = 102; break;
                case 59: base = 176; break;
                case 60: base = 212; break;
                case 61: base = 127; break;
                case 62: base = 58; break;
                case 63: base = 8; break;
                case 64: base = 54; break;
                case 65: base = 137; break;
                case 66: base = 132; break;
                case 67: base = 157; break;
                case 68: base = 17; break;
                case 69: base = 186; break;
                case 70: base = 158; break;
                case 71: base = 131; break;
                case 72: base = 199; break;
                case 73: base = 195; break;
                case 74: base = 218; break;
                case 75: base = 46; break;
                case 76: base = 182; break;
                case 77: base = 68; break;
                case 78: base = 193; break;
                case 79: base = 37; break;
                case 80: base = 12; break;
                case 81: base = 51; break;
                case 82: base = 231; break;
                case 83: base = 109; break;
                case 84: base = 204; break;
                case 85: base = 92; break;
                case 86: base = 144; break;
                case 87: base = 146; break;
                case 88: base = 94; break;
                case 89: base = 229; break;
                case 90: base = 166; break;
                case 91: base = 125; break;
                case 92: base = 207; break;
                case 93: base = 107; break;
                case 94: base = 98; break;
                case 95: base = 234; break;
                case 96: base = 86; break;
                case 97: base = 139; break;
                case 98: base = 156; break;
                case 99: base = 82; break;
                case 100: base = 240; break;
                case 101: base = 222; break;
                case 102: base = 35; break;
                case 103: base = 184; break;
                case 104: base = 223; break;
                case 105: base = 219; break;
                case 106: base = 89; break;
                case 107: base = 181; break;
                case 108: base = 53; break;
                case 109: base = 255; break;
                case 110: base = 239; break;
                case 111: base = 96; break;
                case 112: base = 189; break;
                case 113: base = 242; break;
                case 114: base = 55; break;
                case 115: base = 171; break;
                case 116: base = 206; break;
                case 117: base = 236; break;
                case 118: base = 69; break;
                case 119: base = 56; break;
                case 120: base = 253; break;
                case 121: base = 103; break;
                case 122: base = 185; break;
                case 123: base = 129; break;
                case 124: base = 135; break;
                case 125: base = 21; break;
                case 126: base = 170; break;
                case 127: base = 13; break;
                case 128: base = 38; break;
                case 129: base = 20; break;
                case 130: base = 248; break;
                case 131: base = 172; break;
                case 132: base = 108; break;
                case 133: base = 194; break;
                case 134: base = 115; break;
                case 135: base = 106; break;
                case 136: base = 10; break;
                case 137: base = 2; break;
                case 138: base = 225; break;
                case 139: base = 217; break;
                case 140: base = 43; break;
                case 141: base = 31; break;
                case 142: base = 152; break;
                case 143: base = 216; break;
                case 144: base = 180; break;
                case 145: base = 251; break;
                case 146: base = 246; break;
                case 147: base = 138; break;
                case 148: base = 134; break;
                case 149: base = 49; break;
                case 150: base = 163; break;
                case 151: base = 44; break;
                case 152: base = 15; break;
                case 153: base = 177; break;
                case 154: base = 150; break;
                case 155: base = 97; break;
                case 156: base = 71; break;
                case 157: base = 76; break;
                case 158: base = 87; break;
                case 159: base = 111; break;
                case 160: base = 112; break;
                case 161: base = 101; break;
                case 162: base = 113; break;
                case 163: base = 210; break;
                case 164: base = 90; break;
                case 165: base = 85; break;
                case 166: base = 145; break;
                case 167: base = 208; break;
                case 168: base = 116; break;
                case 169: base = 197; break;
                case 170: base = 168; break;
                case 171: base = 88; break;
                case 172: base = 165; break;
                case 173: base = 151; break;
                case 174: base = 136; break;
                case 175: base = 167; break;
                case 176: base = 173; break;
                case 177: base = 25; break;
                case 178: base = 118; break;
                case 179: base = 26; break;
                case 180: base = 179; break;
                case 181: base = 237; break;
                case 182: base = 143; break;
                case 183: base = 105; break;
                case 184: base = 227; break;
                case 185: base = 191; break;
                case 186: base = 235; break;
                case 187: base = 100; break;
                case 188: base = 77; break;
                case 189: base = 147; break;
                case 190: base = 126; break;
                case 191: base = 153; break;
                case 192: base = 215; break;
                case 193: base = 79; break;
                case 194: base = 130; break;
                case 195: base = 245; break;
                case 196: base = 22; break;
                case 197: base = 14; break;
                case 198: base = 62; break;
                case 199: base = 110; break;
                case 200: base = 73; break;
                case 201: base = 3; break;
                case 202: base = 40; break;
                case 203: base = 72; break;
                case 204: base = 175; break;
                case 205: base = 122; break;
                case 206: base = 60; break;
                case 207: base = 74; break;
                case 208: base = 117; break;
                case 209: base = 133; break;
                case 210: base = 48; break;
                case 211: base = 57; break;
                case 212: base = 39; break;
                case 213: base = 203; break;
                case 214: base = 18; break;
                case 215: base = 66; break;
                case 216: base = 93; break;
                case 217: base = 123; break;
                case 218: base = 32; break;
                case 219: base = 65; break;
                case 220: base = 45; break;
                case 221: base = 148; break;
                case 222: base = 141; break;
                case 223: base = 1; break;
                case 224: base = 120; break;
                case 225: base = 140; break;
                case 226: base = 159; break;
                case 227: base = 34; break;
                case 228: base = 230; break;
                case 229: base = 5; break;
                case 230: base = 209; break;
                case 231: base = 244; break;
                case 232: base = 104; break;
                case 233: base = 200; break;
                case 234: base = 160; break;
                case 235: base = 196; break;
                case 236: base = 250; break;
                case 237: base = 241; break;
                case 238: base = 183; break;
                case 239: base = 19; break;
                case 240: base = 36; break;
                case 241: base = 124; break;
                case 242: base = 28; break;
                case 243: base = 232; break;
                case 244: base = 121; break;
                case 245: base = 233; break;
                case 246: base = 238; break;
                case 247: base = 75; break;
                case 248: base = 155; break;
                case 249: base = 0; break;
                case 250: base = 149; break;
                case 251: base = 84; break;
                case 252: base = 50; break;
                case 253: base = 254; break;
                case 254: base = 142; break;
                default: base = 78; break;
            }
            // Low byte of seed minus base, wrapped into 0 to 255. Example: 27842 is 0x6CC2 with
            // low byte 194, so a base of 200 would give 250.
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Second byte of seed minus base, wrapped the same way; for 27842 that byte is 108.
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // even and odd positions use separate rolling keys
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // Next key: the 8-bit key rotated right by 3, XORed with the char just
                    // decoded. Each key thus depends on every earlier decoded char of the same
                    // parity, so decoding must run left to right.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned and cached, so later calls return the same instance without decoding again.
            decryptedStrings[index] = new String(chars).intern();
        }
        return decryptedStrings[index];
    }

    static {
        // unpack the string table: length-prefixed parts from two packed blocks, each with its own key
        String[] strings = new String[6];
        // Count of parts unpacked so far, which is also the next free slot in strings.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first part, as char code 46; later lengths are read from the packed text
        // itself.
        int partLength = '.';
        int key = 100;
        boolean lastBlock = false;
        // Starts at -1 because the loop increments pos before reading. After each part, that
        // increment steps over the length char.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the part and is combined
                // with the block key before the XOR.
                switch (i % 7) {
                    case 0: mask = 25; break;
                    case 1: mask = 93; break;
                    case 2: mask = 185; break;
                    case 3: mask = 125; break;
                    case 4: mask = 96; break;
                    case 5: mask = 231; break;
                    default: mask = 216; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            // Moves pos to the char just after this part. While the block continues, that char is
            // the next part's length.
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // Stop after the second block. After the first block, switch to the second with its
            // own first length (char code 10) and key 224, restarting pos at -1.
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\n';
            pos = -1;
            key = 224;
        }
        // Assigned only after unpacking, since each static final field can be set once.
        // decryptedStrings starts all null, and decrypt tests for null to decide when to decode.
        encryptedStrings = strings;
        decryptedStrings = new String[6];
        toKeyFunction = new QuestionKeyFunction();
    }
    
}
