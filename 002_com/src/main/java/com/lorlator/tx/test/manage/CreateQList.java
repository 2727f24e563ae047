/*
 * Builds the question list shown in an exam editor. execute checks access to the exam and works
 * out which question pool is selected at each nesting level. When the request asks for question
 * selection, it sorts the pool's visible questions into lists by status, computes an availability
 * map for each question and passes everything to QuestionListView. resolveIndex fills the shared
 * poolIds array from the user's saved pool settings or from request parameters, and falls back to
 * the first accessible pool when the level-1 pool fails its checks. filterVisibleQuestions keeps
 * permitted, active or approved, unexpired questions and localizes their texts in place;
 * buildPermissionMap then marks each key as allowed only when the question is not retired and its
 * content exists.
 */
package com.lorlator.tx.test.manage;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.advert.LookupRecord;
import com.lorlator.appl.advert.QuestionLister;
import com.lorlator.appl.advert.QuestionPermissionHelper;
import com.lorlator.appl.advert.QuestionPoolDao;
import com.lorlator.appl.advert.QuestionRecord;
import com.lorlator.appl.advert.QuestionSelector;
import com.lorlator.appl.advert.QuestionTypes;
import com.lorlator.appl.assessment.AccessChecker;
import com.lorlator.appl.assessment.ExamDefinition;
import com.lorlator.appl.client.ClientContext;
import com.lorlator.appl.language.Localizer;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PoolPermissions;
import com.lorlator.appl.privilege.Privilege;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.content.ContentDao;
import com.lorlator.dao.question.PairQueryDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.time.TimeUtil;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.view.assessment.editor.NoPermissionViewImpl;
import com.lorlator.view.assessment.editor.QuestionListView;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The class keeps no instance state; all data for a request lives in locals that are passed to the
 * helpers, and the only fields are static.
 */
public final class CreateQList implements Transaction {

    // Extracts the keys for lookup
    private static final Function<LookupRecord, String> keyFunction = new ExtractNameFunction();

    /**
     * Every normal return leaves a view on ctx: the question list when AccessChecker allows the
     * exam, otherwise a no-permission view. The period is 1-based because its label is read from
     * getPeriods()[period-1], so the default of 1 selects the first period's label.
     */
    @Override
    public final void execute(TransactionContext ctx) throws SQLException {
        final ClientContext cl = ctx.getContextManager().getClientContext();
        final String debug = Guard.debugFlag();
        final Connection connection = ctx.getConnection();
        PermissionManager permissionManager = ctx.getUserSession().getPermissionManager();
        // Question and question-pool objects must be loaded into the permitted object pool before
        // the permission manager reads that pool on the next lines.
        ctx.getPermittedObjectPool().
            load(ObjectType.QUESTION, ObjectType.QUESTION_POOL);
        Map allowedTestMap = permissionManager.getPermittedObjects(
            ctx.getPermittedObjectPool(), ObjectType.QUESTION);
        // Storing the permitted questions on the manager matters later, because
        // filterVisibleQuestions checks each question through this same manager with
        // hasPermission.
        permissionManager.setPermittedObjects(ObjectType.QUESTION, allowedTestMap);
        // Pool permissions are computed once and shared by resolveIndex and the hasAccessToAny
        // check on the selected pool.
        PoolPermissions poolPermissionMaps = ctx.getUserSession().getPermissionManager().
            getPoolPermissions(ctx.getPermittedObjectPool(), ctx.getConnection(), ObjectType.QUESTION_POOL, true);

        // Declares question lists
        List<LookupRecord> approvedQs = Lists.newArrayList();
        // These lists stay empty unless question selection is visible, yet the view always
        // receives all of them.
        List<LookupRecord> activeQs = Lists.newArrayList();
        List<LookupRecord> flagQs = Lists.newArrayList();
        List<LookupRecord> oldQs = Lists.newArrayList();
        List<LookupRecord> pendingQs = Lists.newArrayList();
        List<LookupRecord> pendingMappingQs = Lists.newArrayList();
        List<LookupRecord> deactivatedQs = Lists.newArrayList();
        List<LookupRecord> registeredQs = Lists.newArrayList();
        List<LookupRecord> historyQs = Lists.newArrayList();
        List<LookupRecord> trashCanQs = Lists.newArrayList();
        // adHocQs and permissionMap stay null unless the selection branch runs, so the view gets
        // null for both when selection is hidden.
        List adHocQs = null;
        Map<String,Boolean> permissionMap = null;
        ctx.getPageBuffer();
        // The same exam id drives the access check, the exam definition load and the listing of
        // the exam's own questions.
        final String examId = ctx.getStringParameter(decode(-19401,3274));
        // Falls back to 1 when the parameter is absent.
        final int period = ctx.getIntParameter(decode(-19404,19348), 1);
        // Checks access to the exam
        if (AccessChecker.check(connection, ctx.getUserSession(), examId, ctx)) {
            // A negative period is rejected before any pool work or output happens.
            if (period < 0) {
                throw new IllegalStateException(decode(-19405,-16140));
            }
            // Holds one pool id per nesting level, with index 1 as the top level and -1 for an
            // empty level. resolveIndex fills it in place, and QuestionSelector and the view
            // receive this same array. Slot 0 is set to -1 and never filled.
            int[] poolIds = new int[16];

            // Retrieves the current pool being displayed
            final int inputQpool = ctx.getIntParameter(decode(-19403,31837), -1);
            // Decides whether the per-status lists, the permission map and the ad hoc list are
            // computed at all.
            final boolean visibleQuestionSelection =
                    ctx.getBooleanParameter(decode(-19406,30402));
            // Resolves the available pool
            int selectedPoolIndex = resolveIndex(ctx, poolIds, inputQpool, poolPermissionMaps);
            // Writes the editor header into the layout before the view is chosen.
            ctx.getLayout().writeEditorHeader(ctx);
            // Builds the question selector
            QuestionSelector selector = new QuestionSelector(ctx.getConnection(), ctx.getUserSession(), poolIds,
                    ctx.assignmentOrNull().getScope(), cl);

            // Steps back one level when the selected level holds no pool
            if (poolIds[selectedPoolIndex] == -2 || poolIds[selectedPoolIndex] == -1) {
                // Steps back one level only. For example, if resolveIndex returns 3 and poolIds[3]
                // is -1, the index becomes 2; a marker of -2 is handled the same way.
                selectedPoolIndex--;
            }
            // Holds the pool id at the selected level, not the level number; listForPool and
            // listForExam both receive it.
            int qPoolIndex = poolIds[selectedPoolIndex];
            // The result is passed to the view as the management flag. resolveIndex makes the same
            // call with true as the last argument for the level-1 pool.
            boolean management = QuestionPermissionHelper.hasAccessToAny(ctx, poolPermissionMaps,
                    poolIds[selectedPoolIndex], false);
            // The definition supplies the deadline used for filtering, plus the language bundles,
            // periods and flags the view shows.
            final ExamDefinition examDefinition = ExamDefinition.load(connection, examId);

            // Displays filtered entries if requested
            if (visibleQuestionSelection) {
                // Lists the whole selected pool, then keeps only what this user may see; the texts
                // of the kept records are localized in place.
                final List<LookupRecord> visibleQuestions = filterVisibleQuestions(ctx,
                        QuestionLister.listForPool(connection, qPoolIndex),
                        examDefinition.getDeadline(), permissionManager);

                // When Guard.debugFlag() returns null, every case breaks after a single add, so
                // each record lands in exactly one list chosen by its type code. For example, a
                // code of 3 goes only to pendingQs, while code 9 and any unlisted code are
                // dropped. With a non-null flag, a record falls through into every later list and
                // the loop ends after the first record.
                for (final LookupRecord questionRecord : visibleQuestions) {
                    switch (questionRecord.type.getCode()) {
                        case 1:
                            approvedQs.add(questionRecord);
                            if (debug == null) {
                                break;
                            }
                        case 2:
                            flagQs.add(questionRecord);
                            if (debug == null) {
                                break;
                            }
                        case 3:
                            pendingQs.add(questionRecord);
                            if (debug == null) {
                                break;
                            }
                        case 4:
                            pendingMappingQs.add(questionRecord);
                            if (debug == null) {
                                break;
                            }
                        case 5:
                            deactivatedQs.add(questionRecord);
                            if (debug == null) {
                                break;
                            }
                        case 6:
                            oldQs.add(questionRecord);
                            if (debug == null) {
                                break;
                            }
                        case 7:
                            activeQs.add(questionRecord);
                            if (debug == null) {
                                break;
                            }
                        case 8:
                            registeredQs.add(questionRecord);
                            if (debug == null) {
                                break;
                            }
                        case 10:
                            historyQs.add(questionRecord);
                            if (debug == null) {
                                break;
                            }
                        case 11:
                            trashCanQs.add(questionRecord);
                            break;
                        default:
                            break;
                    }
                    if (debug != null) {
                        break;
                    }
                }
                // Only approved, active and flagged questions get entries, keyed by what
                // keyFunction extracts from each record.
                permissionMap = buildPermissionMap(
                    ctx.getConnection(), ctx.getContextManager().getInfo(), approvedQs, activeQs, flagQs);
                // Ad hoc questions are listed by exam and pool, independently of the filtered
                // lists above.
                adHocQs = QuestionLister.listForExam(
                    ctx.getContextManager().getSystemConfig(), connection, examId, qPoolIndex);
            }
            // Editing needs both exam access, checked again through hasAccess, and the exam
            // criteria editor privilege.
            boolean isEditable = hasAccess(ctx, connection, ctx.getUserSession(), examId) &&
                    canEditExamCriteria(ctx.getUserSession());
            // The period label is taken from the 1-based period index, so a period above the
            // number of defined periods fails at this array access.
            ctx.setView(new QuestionListView(
                    selector, poolIds, examId, period, management,
                    selectedPoolIndex, visibleQuestionSelection,
                    approvedQs, activeQs, flagQs, oldQs, pendingQs,
                    pendingMappingQs, deactivatedQs, registeredQs, historyQs, trashCanQs,
                    adHocQs, examDefinition.getLanguageBundles(),
                    examDefinition.getPeriods()[period-1].getLabel(),
                    examDefinition.getFlags(), permissionMap, isEditable));
        }
        else {
            // Reached only when AccessChecker denies the exam; no pool lookup or header output
            // happens on this path.
            ctx.setView(new NoPermissionViewImpl(decode(-19402,23938)));
        }
    }

    /**
     * Holds the six encoded entries built by the static initializer; decode picks one by a key
     * derived from its id argument.
     */
    private static final String[] encodedStrings;
    /**
     * Runs parallel to encodedStrings: a null slot means the entry has not yet been decoded, and
     * later calls return the cached, interned string.
     */
    private static final String[] decodedCache;

    /**
     * Returns the decoded entry selected by id, decoding it on first use. The inline argument only
     * sets the two starting keys, so the same id must always come with the same inline value for
     * the cached result to match.
     */
    private static final String decode(int id, int inline) {
        // Only the low 16 bits of id XOR 0xffffb436 are used, and the result must fall within the
        // six table slots or the array access throws.
        final int key = (id ^ 0xffffb436) & 0xffff;
        if (decodedCache[key] == null) {
            char[] toDecode = encodedStrings[key].toCharArray();
            int seed;
            // The low byte of the entry's first character picks a seed from a fixed 256-way
            // mapping, and both starting keys are derived from that seed.
            switch (toDecode[0] & 0xFF) {
                case 0: seed = 182; break; case 1: seed = 242; break; case 2: seed = 218; break; case 3: seed = 60; break;
                case 4: seed = 18; break; case 5: seed = 116; break; case 6: seed = 148; break; case 7: seed = 130; break;
                case 8: seed = 123; break; case 9: seed = 105; break; case 10: seed = 205; break; case 11: seed = 230; break;
                case 12: seed = 225; break; case 13: seed = 0; break; case 14: seed = 234; break; case 15: seed = 87; break;
                case 16: seed = 191; break; case 17: seed = 185; break; case 18: seed = 39; break; case 19: seed = 32; break;
                case 20: seed = 42; break; case 21: seed = 63; break; case 22: seed = 158; break; case 23: seed = 113; break;
                case 24: seed = 154; break; case 25: seed = 142; break; case 26: seed = 80; break; case 27: seed = 1; break;
                case 28: seed = 118; break; case 29: seed = 28; break; case 30: seed = 164; break; case 31: seed = 200; break;
                case 32: seed = 244; break; case 33: seed = 247; break; case 34: seed = 103; break; case 35: seed = 90; break;
                case 36: seed = 250; break; case 37: seed = 109; break; case 38: seed = 13; break; case 39: seed = 174; break;
                case 40: seed = 4; break; case 41: seed = 6; break; case 42: seed = 26; break; case 43: seed = 81; break;
                case 44: seed = 17; break; case 45: seed = 71; break; case 46: seed = 114; break; case 47: seed = 152; break;
                case 48: seed = 89; break; case 49: seed = 192; break; case 50: seed = 9; break; case 51: seed = 167; break;
                case 52: seed = 133; break; case 53: seed = 211; break; case 54: seed = 157; break; case 55: seed = 41; break;
                case 56: seed = 253; break; case 57: seed = 245; break; case 58: seed = 68; break; case 59: seed = 203; break;
                case 60: seed = 189; break; case 61: seed = 95; break; case 62: seed = 79; break; case 63: seed = 122; break;
                case 64: seed = 188; break; case 65: seed = 84; break; case 66: seed = 179; break; case 67: seed = 239; break;
                case 68: seed = 25; break; case 69: seed = 33; break; case 70: seed = 27; break; case 71: seed = 215; break;
                case 72: seed = 190; break; case 73: seed = 193; break; case 74: seed = 34; break; case 75: seed = 146; break;
                case 76: seed = 115; break; case 77: seed = 7; break; case 78: seed = 16; break; case 79: seed = 57; break;
                case 80: seed = 72; break; case 81: seed = 55; break; case 82: seed = 111; break; case 83: seed = 217; break;
                case 84: seed = 181; break; case 85: seed = 199; break; case 86: seed = 220; break; case 87: seed = 208; break;
                case 88: seed = 97; break; case 89: seed = 131; break; case 90: seed = 8; break; case 91: seed = 46; break;
                case 92: seed = 197; break; case 93: seed = 224; break; case 94: seed = 227; break; case 95: seed = 194; break;
                case 96: seed = 248; break; case 97: seed = 162; break; case 98: seed = 29; break; case 99: seed = 48; break;
                case 100: seed = 187; break; case 101: seed = 106; break; case 102: seed = 137; break; case 103: seed = 120; break;
                case 104: seed = 73; break; case 105: seed = 65; break; case 106: seed = 100; break; case 107: seed = 196; break;
                case 108: seed = 221; break; case 109: seed = 75; break; case 110: seed = 132; break; case 111: seed = 47; break;
                case 112: seed = 82; break; case 113: seed = 134; break; case 114: seed = 186; break; case 115: seed = 67; break;
                case 116: seed = 184; break; case 117: seed = 110; break; case 118: seed = 108; break; case 119: seed = 124; break;
                case 120: seed = 93; break; case 121: seed = 129; break; case 122: seed = 119; break; case 123: seed = 64; break;
                case 124: seed = 138; break; case 125: seed = 76; break; case 126: seed = 38; break; case 127: seed = 121; break;
                case 128: seed = 49; break; case 129: seed = 231; break; case 130: seed = 165; break; case 131: seed = 61; break;
                case 132: seed = 151; break; case 133: seed = 126; break; case 134: seed = 56; break; case 135: seed = 139; break;
                case 136: seed = 254; break; case 137: seed = 206; break; case 138: seed = 243; break; case 139: seed = 74; break;
                case 140: seed = 40; break; case 141: seed = 36; break; case 142: seed = 168; break; case 143: seed = 222; break;
                case 144: seed = 241; break; case 145: seed = 86; break; case 146: seed = 66; break; case 147: seed = 99; break;
                case 148: seed = 2; break; case 149: seed = 145; break; case 150: seed = 198; break; case 151: seed = 166; break;
                case 152: seed = 125; break; case 153: seed = 70; break; case 154: seed = 23; break; case 155: seed = 178; break;
                case 156: seed = 117; break; case 157: seed = 78; break; case 158: seed = 249; break; case 159: seed = 238; break;
                case 160: seed = 169; break; case 161: seed = 240; break; case 162: seed = 209; break; case 163: seed = 51; break;
                case 164: seed = 251; break; case 165: seed = 156; break; case 166: seed = 112; break; case 167: seed = 141; break;
                case 168: seed = 98; break; case 169: seed = 163; break; case 170: seed = 35; break; case 171: seed = 173; break;
                case 172: seed = 107; break; case 173: seed = 170; break; case 174: seed = 232; break; case 175: seed = 127; break;
                case 176: seed = 136; break; case 177: seed = 43; break; case 178: seed = 45; break; case 179: seed = 101; break;
                case 180: seed = 176; break; case 181: seed = 3; break; case 182: seed = 183; break; case 183: seed = 171; break;
                case 184: seed = 235; break; case 185: seed = 53; break; case 186: seed = 104; break; case 187: seed = 212; break;
                case 188: seed = 202; break; case 189: seed = 140; break; case 190: seed = 5; break; case 191: seed = 201; break;
                case 192: seed = 14; break; case 193: seed = 30; break; case 194: seed = 44; break; case 195: seed = 153; break;
                case 196: seed = 229; break; case 197: seed = 52; break; case 198: seed = 135; break; case 199: seed = 19; break;
                case 200: seed = 143; break; case 201: seed = 210; break; case 202: seed = 83; break; case 203: seed = 149; break;
                case 204: seed = 161; break; case 205: seed = 10; break; case 206: seed = 150; break; case 207: seed = 177; break;
                case 208: seed = 12; break; case 209: seed = 77; break; case 210: seed = 246; break; case 211: seed = 31; break;
                case 212: seed = 236; break; case 213: seed = 37; break; case 214: seed = 85; break; case 215: seed = 214; break;
                case 216: seed = 58; break; case 217: seed = 102; break; case 218: seed = 204; break; case 219: seed = 54; break;
                case 220: seed = 180; break; case 221: seed = 195; break; case 222: seed = 255; break; case 223: seed = 59; break;
                case 224: seed = 223; break; case 225: seed = 228; break; case 226: seed = 213; break; case 227: seed = 92; break;
                case 228: seed = 128; break; case 229: seed = 219; break; case 230: seed = 24; break; case 231: seed = 94; break;
                case 232: seed = 91; break; case 233: seed = 159; break; case 234: seed = 147; break; case 235: seed = 96; break;
                case 236: seed = 15; break; case 237: seed = 155; break; case 238: seed = 226; break; case 239: seed = 20; break;
                case 240: seed = 88; break; case 241: seed = 172; break; case 242: seed = 69; break; case 243: seed = 50; break;
                case 244: seed = 144; break; case 245: seed = 175; break; case 246: seed = 11; break; case 247: seed = 237; break;
                case 248: seed = 207; break; case 249: seed = 62; break; case 250: seed = 22; break; case 251: seed = 216; break;
                case 252: seed = 252; break; case 253: seed = 233; break; case 254: seed = 21; break;
                default: seed = 160; break;
            }
            // The even-position key is the low byte of inline minus the seed, wrapped into 0 to
            // 255. For example, a low byte of 10 with a seed of 20 gives -10, which becomes 246.
            int w = (inline & 0xff) - seed;
            if (w < 0) {
                w += 256;
            }
            // The odd-position key is derived the same way from the second byte of inline.
            int nh = ((inline & 0xffff) >>> 8) - seed;
            if (nh < 0) {
                nh += 256;
            }

            // Even positions use w and odd positions use nh. After each character is XORed, its
            // key is rotated right by 3 within 8 bits and mixed with the decoded character, so
            // each output depends on all earlier characters of the same parity. Position 0 is
            // decoded too, even though its raw value chose the seed.
            for (int i = 0; i < toDecode.length; i++) {
                if (i%2==0) {
                    toDecode[i] = (char) (toDecode[i] ^ w);
                    w = ((w >>> 3 | w << 5) ^ toDecode[i]) & 0xFF;
                } else {
                    toDecode[i] = (char) (toDecode[i] ^ nh);
                    nh = ((nh >>> 3 | nh << 5) ^ toDecode[i]) & 0xFF;
                }
            }

            // Interning makes equal decoded strings share one instance across calls.
            decodedCache[key] = new String(toDecode).
                    intern();
        }

        return decodedCache[key];
    }
    static {
        // Produces exactly six entries. The first block is read in chunks, each preceded by a
        // length character, and once it is used up a second block with its own seed and first
        // chunk length supplies the rest.
        String[] strings = new String[6];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // The first chunk length is the numeric value of the char '6', which is 54.
        int chunkLength = '6';
        // Starts at -1 because each pass increments position before reading, which steps over the
        // length character that precedes every chunk after the first.
        int position = -1;
        int seed = 97;
        boolean lastBlob = false;

        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // Each character is XORed with the block seed XOR one of seven fixed masks, chosen
                // by its position modulo 7.
                switch (i % 7) {
                    case 0: mask = 69; break;
                    case 1: mask = 23; break;
                    case 2: mask = 95; break;
                    case 3: mask = 172; break;
                    case 4: mask = 35; break;
                    case 5: mask = 25; break;
                    default: mask = 51; break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ mask));
                i++;
            } while (i < chars.length);
            // The count must not exceed six, the size of strings, or this store throws.
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // The character right after a chunk gives the next chunk's length; the increment at
            // the top of the loop then skips past it.
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            // The loop ends only after the second block has been used up.
            if (lastBlob) {
                break;
            }
            // The remaining entries come from a second block with its own seed
            blob = "";
            blobLength = blob.length();
            chunkLength = 4;
            position = -1;
            seed = 79;
            lastBlob = true;
        }
        encodedStrings = strings;
        // The cache starts with every slot null, so each entry is decoded lazily on its first
        // decode call.
        decodedCache = new String[6];
    }

    /**
     * Fills the pool of each level and resolves the selected level.
     *
     * @param ctx transaction context
     * @param poolIds pool id of each level
     * @param qpool1 requested level, -1 if none
     * @param qpool question pool permissions
     * @return selected level
     * @throws java.sql.SQLException listing fails
     */
    private final int resolveIndex(final TransactionContext ctx, final int[] poolIds, final int qpool1,
                                   final PoolPermissions qpool) throws SQLException {
        // Starts from the requested level; -1 means no level was requested, and the value is
        // replaced below.
        int selectedPoolIndex = qpool1;
        List<Integer> userQuestionIds = null;
        final ClientContext cl = ctx.getContextManager().getClientContext();
        final String debug = Guard.debugFlag();
        // Every level is reset to -1 first, so levels that are neither saved nor read stay marked
        // as empty.
        for (int i = 0; i < poolIds.length; i = i + 1) {
            poolIds[i] = -1;
            if (debug != null) {
                break;
            }
        }
        // Without a requested level, takes the pools saved for the user
        if (qpool1 == -1) {
            try {
                // Reads levels 1 to 14 from the saved settings and stops at the first negative id.
                // The selected level becomes the deepest level with a non-negative id. For
                // example, saved ids 7, 12, -1 give poolIds[1]=7, poolIds[2]=12, poolIds[3]=-1 and
                // a selected level of 2.
                for (int i = 1; i < 15; i++) {
                    poolIds[i] = ctx.getUserSession().getPoolSettings(ctx.getConnection()).getPoolId(i);
                    if (poolIds[i] < 0 && debug==null) {
                        break;
                    }
                    selectedPoolIndex=i;
                    if (debug!=null)
                        break;
                }
            } catch(IllegalStateException ise){throw passThrough(ise);}
        }
        // Otherwise reads the pool of each level from the request
        if (qpool1 != -1 || debug != null) {
            // A requested level below 1, such as 0, is raised to 1; any other requested value
            // stands.
            try{if (qpool1<1)
                selectedPoolIndex = 1;}catch(IllegalStateException ise){throw passThrough(ise);}
            // Reads levels 1 to 15 from request keys given by parameterKeys(). Level 1 defaults to
            // 0 and deeper levels to -1, so a missing deeper parameter marks that level empty.
            for (int i = 1; i < poolIds.length; i = i + 1) {
                int v1;
                String key;
                int dflt;
                try {
                    v1 = i;
                    key = QuestionPermissionHelper.parameterKeys()[i];
                    dflt = (i == 1) ? 0 : -1;
                } catch(IllegalStateException ise){throw passThrough(ise);}
                poolIds[v1] = ctx.getIntParameter(key, dflt);
                if (debug != null) {
                    break;
                }
            }
        }
        // If the user doesn't have access to the currently hit pool, reset to something which is available
        if (!QuestionPoolDao.isPoolAccessible(ctx.getConnection(),
                poolIds[1], cl) ||
                !QuestionPermissionHelper.hasAccessToAny(
                    ctx, qpool, poolIds[1], true)) {
            // Lists all pools and keeps the accessible ones
            userQuestionIds = QuestionPoolDao.listPools(-1,
                ctx.getConnection());
            // Runs when the level-1 pool fails either the pool accessibility check or the pool
            // permission check. The list from listPools is narrowed in place by retainAccessible.
            try {
            QuestionPermissionHelper.
                retainAccessible(ctx, userQuestionIds, qpool);
            }catch(IllegalStateException ise){throw passThrough(ise);}
            // With no accessible pool, level 1 is marked empty and the selected level is returned
            // unchanged, leaving the deeper levels as they were read.
            if (userQuestionIds.isEmpty()) {
                poolIds[1] = -1;
                if (debug == null)
                    return selectedPoolIndex;
            }

            // Falls back to the first accessible pool
            poolIds[1] = userQuestionIds.get(0);

            // Clears the deeper levels
            for (int i = 1 + 1; i<=15; i = i + 1) {
                // Resets levels 2 to 15 so that no deeper pool from the previous level-1 pool
                // survives the switch; the selected level itself is left as it was.
                poolIds[i] = -1;
                if (debug!=null) {
                    break;
                }
            }
        }
        // The returned level may point at an empty slot, which execute handles by stepping back
        // one level.
        return selectedPoolIndex;
    }

    /**
     * Returns its argument unchanged, so throw passThrough(e) rethrows the same exception with its
     * original stack trace.
     */
    private static <E extends Exception> E passThrough(E e) {
        return e;
    }

    /**
     * Tests for access to the exam.
     *
     * @param ctx transaction context
     * @param connection database connection
     * @param userSession user session
     * @param assignmentId exam id
     * @return whether access is granted
     */
    private boolean hasAccess(final TransactionContext ctx, final Connection connection, final UserSession userSession,
                              final String assignmentId) {
        // Runs the same check that gates execute, so isEditable repeats that gate for the same
        // exam.
        return AccessChecker.check(connection, userSession, assignmentId, ctx);
    }

    private boolean canEditExamCriteria(final UserSession userSession) {
        // The exam criteria editor privilege is the second condition isEditable needs.
        return userSession.getPrivileges().
                has(Privilege.EXAM_CRITERIA_EDITOR);
    }

    /**
     * Filters visible questions.
     *
     * @param ctx transaction context
     * @param fullQuestionList questions of the pool
     * @param dueDate exam deadline
     * @param userPermissions permissions of the user
     * @return visible questions
     * @throws java.sql.SQLException lookup fails
     */
    private static final List<LookupRecord> filterVisibleQuestions(final TransactionContext ctx,
            final List<LookupRecord> fullQuestionList, Date dueDate, final PermissionManager userPermissions)
            throws SQLException {
        final String debug = Guard.debugFlag();
        // The cutoff is the later of now and the exam deadline, and a null deadline leaves it at
        // now. For example, with a deadline a week ahead, a question expiring in three days is
        // dropped.
        Timestamp deadline = TimeUtil.now();
        if (dueDate!=null && dueDate.after(deadline))
            deadline = new Timestamp(dueDate.getTime());
        final List<LookupRecord> rv = new ArrayList<LookupRecord>();
        for (final LookupRecord lookupRecord : fullQuestionList) {
            // Questions are skipped unless the manager grants permission level 1 on them; the
            // manager holds the permitted questions stored in execute.
            if(!userPermissions.hasPermission(lookupRecord.id, ObjectType.QUESTION, 1)){continue;}
            // Only active or approved questions pass, whatever their type code.
            if (lookupRecord.status != QuestionTypes.Q_ACTIVE &&
              lookupRecord.status != QuestionTypes.Q_APPROVED)
                continue;
            // A null expiry date never excludes a question.
            if (lookupRecord.expiryDate != null && lookupRecord.expiryDate.before(deadline) && debug == null) {
                continue;
            }
            // Replaces each text of the record with its localized form, so the caller's records
            // are changed in place rather than copied.
            for (int y = 0; y < lookupRecord.texts.size(); y++) {
                final String text = lookupRecord.texts.get(y);
                lookupRecord.texts.set(y, Localizer.localize(ctx.getContextManager(),
                    ctx.getBundle(),
                text));
                if (debug != null) {
                    break;
                }
            }
            lookupRecord.name = lookupRecord.name;
            // The result keeps the input order of the pool listing.
            rv.add(lookupRecord);

            if (debug != null) {
                break;
            }
        }
        return rv;
    }

    private static final Map<String, Boolean> buildPermissionMap(Connection connection, final Info info, final List<LookupRecord> l1,
                                                                 final List<LookupRecord> l2, final List<LookupRecord> l3)
            throws SQLException {
        // Keyed by the first element of each returned pair, with true or false showing whether the
        // question's content is available.
        final Map allowances = Maps.newHashMap();
        final String debug = Guard.debugFlag();
        List<String> qIds = Lists.newArrayList();
        // Keys from the three lists are joined in order, approved then active then flagged, and
        // looked up in a single findByKeys call.
        qIds.addAll(Lists.transform(l1, keyFunction));
        qIds.addAll(Lists.transform(l2, keyFunction));
        qIds.addAll(Lists.transform(l3, keyFunction));
        for (Object entry : new PairQueryDao(connection).findByKeys(qIds)) {
            Pair records = (Pair) entry;
            // Retired questions are marked false and, with no debug flag set, skip the content
            // lookup.
            if (((QuestionRecord) records.second).isRetired()) {
                allowances.put(records.first, false);
                if (debug == null) {
                    continue;
                }
            }
            // A question counts as allowed only when content exists at the location it reports for
            // this Info.
            final boolean allowed = ContentDao.exists(connection, ((QuestionRecord) records.second).
                    getLocation(info));
            // If the same key comes back twice, the later pair's value replaces the earlier one;
            // keys that findByKeys does not return get no entry.
            allowances.put(records.first, allowed);

            if (debug != null) {
                break;
            }
        }
        return allowances;
    }
}
