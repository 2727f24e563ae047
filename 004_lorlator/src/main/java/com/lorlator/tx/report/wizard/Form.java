/*
 * Serves one report wizard request by reading request parameters, loading or creating the wizard's
 * report data, building an error message, and installing the view that matches the requested page.
 * Every parameter name and page constant is produced by decodeString, which decodes entries from a
 * sixteen-slot table on first use and caches them. The static initializer fills that table when
 * the class is initialized, so it is ready before execute can make any decodeString call. The only
 * state shared between calls is the pair of static arrays. Execute depends on private
 * createReportContext to build the report context for two of the pages.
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
import com.lorlator.view.report.wizard.AttributeTypeMap;
import com.lorlator.view.report.wizard.ColumnView;
import com.lorlator.view.report.wizard.ContextView;
import com.lorlator.view.report.wizard.CriteriaView;
import com.lorlator.view.report.wizard.Entity;
import com.lorlator.view.report.wizard.FilterView;
import com.lorlator.view.report.wizard.GroupView;
import com.lorlator.view.report.wizard.OptionsView;
import com.lorlator.view.report.wizard.SortView;
import com.lorlator.view.report.wizard.SummaryView;

import java.sql.Connection;

/**
 * A transaction with no instance fields, so all per-request data lives in the TransactionContext
 * passed to execute.
 */
public final class Form implements Transaction
{
    @Override
    public final void execute(final TransactionContext transactionContext)
    {
        final Connection connection = transactionContext.getConnection();
        final ContextManager contextManager = transactionContext.getContextManager();
        // Fetched once from SetBase and tested after every view assignment below, where it decides
        // whether dispatch stops or goes on to the next comparison.
        final int[] flags = SetBase.getFlags();
        final UserSession userSession = transactionContext.getUserSession();
        // Each decodeString id selects one cached constant, and that constant is used as the
        // request parameter name, so the ids here must stay paired with their table entries.
        final String reportId = transactionContext.getStringParameter(decodeString(15946, 29358));
        final String page = transactionContext.getStringParameter(decodeString(15945, 22208));
        final String errorCode = transactionContext.getStringParameter(decodeString(15949, 26654));
        // The second argument, true, is the value used when the request gives no Y/N value for
        // this name; the result is passed to most of the views.
        final boolean ynParameter = transactionContext.getYnParameter(decodeString(15942, -22676), true);
        // Converts the raw error code from the request into a ReportWizardError; the null check
        // below relies on fromCode returning null for some codes.
        final ReportWizardError error = ReportWizardError.fromCode(errorCode);
        // A true boolean parameter makes the DAO start fresh through createNew; otherwise
        // loadOrCreate is used. Both take the same contextManager, connection, reportId and
        // session, so the choice affects only how existing report data is treated.
        final ReportWizardDAO reportWizardDAO = transactionContext.getBooleanParameter(decodeString(15939, -8685)) ? ReportWizardDAO.createNew(contextManager, connection, reportId, userSession) : ReportWizardDAO.loadOrCreate(contextManager, connection, reportId, userSession);
        // Must run before any view is built, because every view receives this DAO; it uses the
        // session's user id and locale.
        reportWizardDAO.loadDynamicAttributes(connection, contextManager, userSession.getUserId(), userSession.getLocale());
        // Views receive this empty string whenever no describe call replaces it.
        String errorMessage = "";
        if (error == null) {
            if (flags != null) {
                errorMessage = error.describe(transactionContext.getBundle(), reportWizardDAO, DatabaseType.forConnection(connection));
            }
        }
        else {
            // The message text is built from the localized bundle, the DAO state and the database
            // type of the current connection, so the wording can change with the database behind
            // the connection.
            errorMessage = error.describe(transactionContext.getBundle(), reportWizardDAO, DatabaseType.forConnection(connection));
        }
        // Only the page dispatch is inside the try; a PermissionDeniedException raised during DAO
        // creation, attribute loading or message building is not handled here.
        try {
            // The labeled block lets a matched branch leave with break dispatch, which skips the
            // later comparisons and the final throw. Each break runs only when flags is null;
            // otherwise control continues to the next comparison.
            dispatch: {
                // The comparison calls equals on the decoded constant rather than on page, so a
                // missing page parameter (null) simply matches nothing and ends at the throw.
                if (decodeString(15947, -17150).equals(page)) {
                    // The entity page view gets the DAO, the Y/N flag and the error message; most
                    // of the branches below pass the same three values.
                    transactionContext.setView(new Entity(reportWizardDAO, ynParameter, errorMessage));
                    if (flags == null) {
                        break dispatch;
                    }
                }
                if (decodeString(15938, 2049).equals(page)) {
                    // Same three arguments as the entity branch, for the summary page.
                    transactionContext.setView(new SummaryView(reportWizardDAO, ynParameter, errorMessage));
                    if (flags == null) {
                        break dispatch;
                    }
                }
                if (decodeString(15940, -10933).equals(page)) {
                    // Same three arguments again, for the options page.
                    transactionContext.setView(new OptionsView(reportWizardDAO, ynParameter, errorMessage));
                    if (flags == null) {
                        break dispatch;
                    }
                }
                if (decodeString(15944, 27230).equals(page)) {
                    // Same pattern for the filter page.
                    transactionContext.setView(new FilterView(reportWizardDAO, ynParameter, errorMessage));
                    if (flags == null) {
                        break dispatch;
                    }
                }
                if (decodeString(15941, -29354).equals(page)) {
                    // SortView takes a fourth constructor argument, which this branch always
                    // passes as null.
                    transactionContext.setView(new SortView(reportWizardDAO, ynParameter, errorMessage, null));
                    if (flags == null) {
                        break dispatch;
                    }
                }
                if (decodeString(15936, 24792).equals(page)) {
                    // Column page view, with the same three arguments as the other simple pages.
                    transactionContext.setView(new ColumnView(reportWizardDAO, ynParameter, errorMessage));
                    if (flags == null) {
                        break dispatch;
                    }
                }
                if (decodeString(15937, -22613).equals(page)) {
                    // Group page view, the last of the simple pages before the pages that need a
                    // report context.
                    transactionContext.setView(new GroupView(reportWizardDAO, ynParameter, errorMessage));
                    if (flags == null) {
                        break dispatch;
                    }
                }
                if (decodeString(15943, -29266).equals(page)) {
                    // The context is built before the settings check, so it is created even when
                    // the query below is not built.
                    final ReportContext reportContext = createReportContext(transactionContext, reportWizardDAO, reportId);
                    // The query is built only when the system report settings say reporting is
                    // enabled; buildQuery runs against the live connection with the session and
                    // this context.
                    if (transactionContext.getContextManager().getSystemConfig().getReportSettings().isEnabled()) {
                        // This CriteriaView gets the built query in place of the error message;
                        // the criteria page never receives errorMessage.
                        transactionContext.setView(new CriteriaView(reportWizardDAO, ynParameter, reportWizardDAO.buildQuery(contextManager, connection, userSession, reportContext)));
                        if (flags == null) {
                            break dispatch;
                        }
                    }
                    // Two-argument CriteriaView used when report settings are disabled, and also
                    // reached after the first CriteriaView when flags is not null, so in that case
                    // this one replaces it.
                    transactionContext.setView(new CriteriaView(reportWizardDAO, ynParameter));
                    if (flags == null) {
                        break dispatch;
                    }
                }
                if (decodeString(15950, -20239).equals(page)) {
                    // Same setup as the criteria branch: a report context carrying the DAO's
                    // report type, needed only by buildQuery.
                    final ReportContext reportContext2 = createReportContext(transactionContext, reportWizardDAO, reportId);
                    if (transactionContext.getContextManager().getSystemConfig().getReportSettings().isEnabled()) {
                        // AttributeTypeMap takes only the DAO and the query, with no Y/N flag or
                        // error message.
                        transactionContext.setView(new AttributeTypeMap(reportWizardDAO, reportWizardDAO.buildQuery(contextManager, connection, userSession, reportContext2)));
                        if (flags == null) {
                            break dispatch;
                        }
                    }
                    // Fallback with the DAO alone, for disabled report settings or when flags is
                    // not null.
                    transactionContext.setView(new AttributeTypeMap(reportWizardDAO));
                    if (flags == null) {
                        break dispatch;
                    }
                }
                if (decodeString(15948, 5613).equals(page)) {
                    // Builds the context inline with the same two steps createReportContext
                    // performs, keeping the concrete ReportContextImpl type for the ContextView
                    // constructor.
                    final ReportContextImpl reportContext3 = new ReportContextImpl(transactionContext, reportId);
                    reportContext3.setReportType(reportWizardDAO.getReportType());
                    transactionContext.setView(new ContextView(reportWizardDAO, ynParameter, errorMessage, reportContext3));
                    if (flags == null) {
                        break dispatch;
                    }
                }
                // Reached when no page constant matched (including a null page), or whenever flags
                // is not null, since then no break runs. This exception is not caught by the
                // handler below.
                throw new IllegalArgumentException(decodeString(15951, -18360));
            }
        }
        catch (final PermissionDeniedException ex) {
            // Any PermissionDeniedException from the view constructors or buildQuery replaces the
            // outcome with the shared access-denied view instead of propagating.
            transactionContext.setView(DataAccessTransaction.ACCESS_DENIED_VIEW);
        }
    }
    
    /**
     * Creates a fresh context for this request and report id, then copies the report type from the
     * DAO so query building sees the same type the wizard is editing.
     */
    private ReportContext createReportContext(final TransactionContext transactionContext, final ReportWizardDAO reportWizardDAO, final String reportId) {
        final ReportContextImpl reportContext = new ReportContextImpl(transactionContext, reportId);
        reportContext.setReportType(reportWizardDAO.getReportType());
        return reportContext;
    }
    
    /**
     * Cache filled one slot at a time by decodeString; a null slot means that entry has not been
     * decoded yet. It has the same sixteen slots as encodedStrings.
     */
    private static final String[] decodedStrings;
    /**
     * Encoded entries unpacked by the static initializer, indexed the same way as decodedStrings.
     */
    private static final String[] encodedStrings;
    
    // Decodes the string at the slot derived from id, caching the result
    private static String decodeString(final int id, final int key) {
        // XOR with 0x3E45 turns the id into a table index, for example 15946 (0x3E4A) gives 0x0F,
        // which is 15, and 15945 gives 12. The sixteen ids used in execute, 15936 through 15951,
        // map one-to-one onto indices 0 to 15. Any other id yields an index outside the sixteen
        // slots and throws ArrayIndexOutOfBoundsException.
        final int index = (id ^ 0x3E45) & 0xFFFF;
        // Decoding happens only on the first request for a slot; later calls return the cached
        // string directly.
        if (Form.decodedStrings[index] == null) {
            // Works on a copy of the encoded characters, so the encoded table is never modified;
            // the entry must be non-empty because its first character chooses the seed.
            final char[] charArray = Form.encodedStrings[index].toCharArray();
            int seed;
            // The low byte of the first encoded character selects one seed from a fixed table.
            // Values 0 to 254 have explicit cases and the default covers the single remaining
            // value, 255.
            switch (charArray[0] & 0xFF) {
                case 0: {
                    seed = 242;
                    break;
                }
                case 1: {
                    seed = 231;
                    break;
                }
                case 2: {
                    seed = 119;
                    break;
                }
                case 3: {
                    seed = 213;
                    break;
                }
                case 4: {
                    seed = 220;
                    break;
                }
                case 5: {
                    seed = 12;
                    break;
                }
                case 6: {
                    seed = 121;
                    break;
                }
                case 7: {
                    seed = 50;
                    break;
                }
                case 8: {
                    seed = 44;
                    break;
                }
                case 9: {
                    seed = 221;
                    break;
                }
                case 10: {
                    seed = 95;
                    break;
                }
                case 11: {
                    seed = 55;
                    break;
                }
                case 12: {
                    seed = 161;
                    break;
                }
                case 13: {
                    seed = 85;
                    break;
                }
                case 14: {
                    seed = 149;
                    break;
                }
                case 15: {
                    seed = 109;
                    break;
                }
                case 16: {
                    seed = 97;
                    break;
                }
                case 17: {
                    seed = 22;
                    break;
                }
                case 18: {
                    seed = 29;
                    break;
                }
                case 19: {
                    seed = 105;
                    break;
                }
                case 20: {
                    seed = 145;
                    break;
                }
                case 21: {
                    seed = 150;
                    break;
                }
                case 22: {
                    seed = 156;
                    break;
                }
                case 23: {
                    seed = 41;
                    break;
                }
                case 24: {
                    seed = 224;
                    break;
                }
                case 25: {
                    seed = 185;
                    break;
                }
                case 26: {
                    seed = 207;
                    break;
                }
                case 27: {
                    seed = 13;
                    break;
                }
                case 28: {
                    seed = 187;
                    break;
                }
                case 29: {
                    seed = 111;
                    break;
                }
                case 30: {
                    seed = 252;
                    break;
                }
                case 31: {
                    seed = 35;
                    break;
                }
                case 32: {
                    seed = 197;
                    break;
                }
                case 33: {
                    seed = 214;
                    break;
                }
                case 34: {
                    seed = 56;
                    break;
                }
                case 35: {
                    seed = 144;
                    break;
                }
                case 36: {
                    seed = 169;
                    break;
                }
                case 37: {
                    seed = 165;
                    break;
                }
                case 38: {
                    seed = 89;
                    break;
                }
                case 39: {
                    seed = 164;
                    break;
                }
                case 40: {
                    seed = 40;
                    break;
                }
                case 41: {
                    seed = 199;
                    break;
                }
                case 42: {
                    seed = 151;
                    break;
                }
                case 43: {
                    seed = 218;
                    break;
                }
                case 44: {
                    seed = 157;
                    break;
                }
                case 45: {
                    seed = 204;
                    break;
                }
                case 46: {
                    seed = 131;
                    break;
                }
                case 47: {
                    seed = 100;
                    break;
                }
                case 48: {
                    seed = 113;
                    break;
                }
                case 49: {
                    seed = 90;
                    break;
                }
                case 50: {
                    seed = 238;
                    break;
                }
                case 51: {
                    seed = 110;
                    break;
                }
                case 52: {
                    seed = 115;
                    break;
                }
                case 53: {
                    seed = 7;
                    break;
                }
                case 54: {
                    seed = 46;
                    break;
                }
                case 55: {
                    seed = 239;
                    break;
                }
                case 56: {
                    seed = 174;
                    break;
                }
                case 57: {
                    seed = 10;
                    break;
                }
                case 58: {
                    seed = 38;
                    break;
                }
                case 59: {
                    seed = 77;
                    break;
                }
                case 60: {
                    seed = 171;
                    break;
                }
                case 61: {
                    seed = 21;
                    break;
                }
                case 62: {
                    seed = 196;
                    break;
                }
                case 63: {
                    seed = 103;
                    break;
                }
                case 64: {
                    seed = 147;
                    break;
                }
                case 65: {
                    seed = 223;
                    break;
                }
                case 66: {
                    seed = 182;
                    break;
                }
                case 67: {
                    seed = 25;
                    break;
                }
                case 68: {
                    seed = 206;
                    break;
                }
                case 69: {
                    seed = 166;
                    break;
                }
                case 70: {
                    seed = 148;
                    break;
                }
                case 71: {
                    seed = 217;
                    break;
                }
                case 72: {
                    seed = 243;
                    break;
                }
                case 73: {
                    seed = 54;
                    break;
                }
                case 74: {
                    seed = 203;
                    break;
                }
                case 75: {
                    seed = 129;
                    break;
                }
                case 76: {
                    seed = 200;
                    break;
                }
                case 77: {
                    seed = 108;
                    break;
                }
                case 78: {
                    seed = 45;
                    break;
                }
                case 79: {
                    seed = 247;
                    break;
                }
                case 80: {
                    seed = 30;
                    break;
                }
                case 81: {
                    seed = 36;
                    break;
                }
                case 82: {
                    seed = 70;
                    break;
                }
                case 83: {
                    seed = 118;
                    break;
                }
                case 84: {
                    seed = 6;
                    break;
                }
                case 85: {
                    seed = 102;
                    break;
                }
                case 86: {
                    seed = 219;
                    break;
                }
                case 87: {
                    seed = 1;
                    break;
                }
                case 88: {
                    seed = 52;
                    break;
                }
                case 89: {
                    seed = 194;
                    break;
                }
                case 90: {
                    seed = 163;
                    break;
                }
                case 91: {
                    seed = 190;
                    break;
                }
                case 92: {
                    seed = 202;
                    break;
                }
                case 93: {
                    seed = 232;
                    break;
                }
                case 94: {
                    seed = 245;
                    break;
                }
                case 95: {
                    seed = 86;
                    break;
                }
                case 96: {
                    seed = 112;
                    break;
                }
                case 97: {
                    seed = 73;
                    break;
                }
                case 98: {
                    seed = 154;
                    break;
                }
                case 99: {
                    seed = 32;
                    break;
                }
                case 100: {
                    seed = 80;
                    break;
                }
                case 101: {
                    seed = 193;
                    break;
                }
                case 102: {
                    seed = 125;
                    break;
                }
                case 103: {
                    seed = 237;
                    break;
                }
                case 104: {
                    seed = 251;
                    break;
                }
                case 105: {
                    seed = 146;
                    break;
                }
                case 106: {
                    seed = 99;
                    break;
                }
                case 107: {
                    seed = 53;
                    break;
                }
                case 108: {
                    seed = 210;
                    break;
                }
                case 109: {
                    seed = 254;
                    break;
                }
                case 110: {
                    seed = 198;
                    break;
                }
                case 111: {
                    seed = 67;
                    break;
                }
                case 112: {
                    seed = 98;
                    break;
                }
                case 113: {
                    seed = 175;
                    break;
                }
                case 114: {
                    seed = 107;
                    break;
                }
                case 115: {
                    seed = 43;
                    break;
                }
                case 116: {
                    seed = 227;
                    break;
                }
                case 117: {
                    seed = 176;
                    break;
                }
                case 118: {
                    seed = 28;
                    break;
                }
                case 119: {
                    seed = 132;
                    break;
                }
                case 120: {
                    seed = 181;
                    break;
                }
                case 121: {
                    seed = 162;
                    break;
                }
                case 122: {
                    seed = 167;
                    break;
                }
                case 123: {
                    seed = 48;
                    break;
                }
                case 124: {
                    seed = 158;
                    break;
                }
                case 125: {
                    seed = 135;
                    break;
                }
                case 126: {
                    seed = 24;
                    break;
                }
                case 127: {
                    seed = 228;
                    break;
                }
                case 128: {
                    seed = 250;
                    break;
                }
                case 129: {
                    seed = 179;
                    break;
                }
                case 130: {
                    seed = 19;
                    break;
                }
                case 131: {
                    seed = 15;
                    break;
                }
                case 132: {
                    seed = 241;
                    break;
                }
                case 133: {
                    seed = 212;
                    break;
                }
                case 134: {
                    seed = 128;
                    break;
                }
                case 135: {
                    seed = 195;
                    break;
                }
                case 136: {
                    seed = 37;
                    break;
                }
                case 137: {
                    seed = 122;
                    break;
                }
                case 138: {
                    seed = 188;
                    break;
                }
                case 139: {
                    seed = 140;
                    break;
                }
                case 140: {
                    seed = 65;
                    break;
                }
                case 141: {
                    seed = 74;
                    break;
                }
                case 142: {
                    seed = 226;
                    break;
                }
                case 143: {
                    seed = 8;
                    break;
                }
                case 144: {
                    seed = 177;
                    break;
                }
                case 145: {
                    seed = 240;
                    break;
                }
                case 146: {
                    seed = 172;
                    break;
                }
                case 147: {
                    seed = 49;
                    break;
                }
                case 148: {
                    seed = 72;
                    break;
                }
                case 149: {
                    seed = 255;
                    break;
                }
                case 150: {
                    seed = 117;
                    break;
                }
                case 151: {
                    seed = 76;
                    break;
                }
                case 152: {
                    seed = 130;
                    break;
                }
                case 153: {
                    seed = 168;
                    break;
                }
                case 154: {
                    seed = 230;
                    break;
                }
                case 155: {
                    seed = 137;
                    break;
                }
                case 156: {
                    seed = 235;
                    break;
                }
                case 157: {
                    seed = 184;
                    break;
                }
                case 158: {
                    seed = 31;
                    break;
                }
                case 159: {
                    seed = 82;
                    break;
                }
                case 160: {
                    seed = 138;
                    break;
                }
                case 161: {
                    seed = 78;
                    break;
                }
                case 162: {
                    seed = 68;
                    break;
                }
                case 163: {
                    seed = 246;
                    break;
                }
                case 164: {
                    seed = 18;
                    break;
                }
                case 165: {
                    seed = 16;
                    break;
                }
                case 166: {
                    seed = 92;
                    break;
                }
                case 167: {
                    seed = 236;
                    break;
                }
                case 168: {
                    seed = 183;
                    break;
                }
                case 169: {
                    seed = 88;
                    break;
                }
                case 170: {
                    seed = 47;
                    break;
                }
                case 171: {
                    seed = 133;
                    break;
                }
                case 172: {
                    seed = 20;
                    break;
                }
                case 173: {
                    seed = 139;
                    break;
                }
                case 174: {
                    seed = 0;
                    break;
                }
                case 175: {
                    seed = 233;
                    break;
                }
                case 176: {
                    seed = 124;
                    break;
                }
                case 177: {
                    seed = 4;
                    break;
                }
                case 178: {
                    seed = 116;
                    break;
                }
                case 179: {
                    seed = 106;
                    break;
                }
                case 180: {
                    seed = 229;
                    break;
                }
                case 181: {
                    seed = 51;
                    break;
                }
                case 182: {
                    seed = 84;
                    break;
                }
                case 183: {
                    seed = 201;
                    break;
                }
                case 184: {
                    seed = 159;
                    break;
                }
                case 185: {
                    seed = 141;
                    break;
                }
                case 186: {
                    seed = 153;
                    break;
                }
                case 187: {
                    seed = 27;
                    break;
                }
                case 188: {
                    seed = 205;
                    break;
                }
                case 189: {
                    seed = 94;
                    break;
                }
                case 190: {
                    seed = 5;
                    break;
                }
                case 191: {
                    seed = 101;
                    break;
                }
                case 192: {
                    seed = 39;
                    break;
                }
                case 193: {
                    seed = 152;
                    break;
                }
                case 194: {
                    seed = 79;
                    break;
                }
                case 195: {
                    seed = 123;
                    break;
                }
                case 196: {
                    seed = 63;
                    break;
                }
                case 197: {
                    seed = 75;
                    break;
                }
                case 198: {
                    seed = 3;
                    break;
                }
                case 199: {
                    seed = 186;
                    break;
                }
                case 200: {
                    seed = 62;
                    break;
                }
                case 201: {
                    seed = 66;
                    break;
                }
                case 202: {
                    seed = 191;
                    break;
                }
                case 203: {
                    seed = 180;
                    break;
                }
                case 204: {
                    seed = 96;
                    break;
                }
                case 205: {
                    seed = 2;
                    break;
                }
                case 206: {
                    seed = 249;
                    break;
                }
                case 207: {
                    seed = 244;
                    break;
                }
                case 208: {
                    seed = 42;
                    break;
                }
                case 209: {
                    seed = 208;
                    break;
                }
                case 210: {
                    seed = 225;
                    break;
                }
                case 211: {
                    seed = 61;
                    break;
                }
                case 212: {
                    seed = 222;
                    break;
                }
                case 213: {
                    seed = 178;
                    break;
                }
                case 214: {
                    seed = 136;
                    break;
                }
                case 215: {
                    seed = 160;
                    break;
                }
                case 216: {
                    seed = 209;
                    break;
                }
                case 217: {
                    seed = 69;
                    break;
                }
                case 218: {
                    seed = 127;
                    break;
                }
                case 219: {
                    seed = 211;
                    break;
                }
                case 220: {
                    seed = 87;
                    break;
                }
                case 221: {
                    seed = 120;
                    break;
                }
                case 222: {
                    seed = 83;
                    break;
                }
                case 223: {
                    seed = 170;
                    break;
                }
                case 224: {
                    seed = 155;
                    break;
                }
                case 225: {
                    seed = 126;
                    break;
                }
                case 226: {
                    seed = 59;
                    break;
                }
                case 227: {
                    seed = 192;
                    break;
                }
                case 228: {
                    seed = 114;
                    break;
                }
                case 229: {
                    seed = 26;
                    break;
                }
                case 230: {
                    seed = 93;
                    break;
                }
                case 231: {
                    seed = 248;
                    break;
                }
                case 232: {
                    seed = 71;
                    break;
                }
                case 233: {
                    seed = 142;
                    break;
                }
                case 234: {
                    seed = 81;
                    break;
                }
                case 235: {
                    seed = 91;
                    break;
                }
                case 236: {
                    seed = 14;
                    break;
                }
                case 237: {
                    seed = 23;
                    break;
                }
                case 238: {
                    seed = 104;
                    break;
                }
                case 239: {
                    seed = 60;
                    break;
                }
                case 240: {
                    seed = 9;
                    break;
                }
                case 241: {
                    seed = 34;
                    break;
                }
                case 242: {
                    seed = 33;
                    break;
                }
                case 243: {
                    seed = 215;
                    break;
                }
                case 244: {
                    seed = 64;
                    break;
                }
                case 245: {
                    seed = 17;
                    break;
                }
                case 246: {
                    seed = 143;
                    break;
                }
                case 247: {
                    seed = 234;
                    break;
                }
                case 248: {
                    seed = 173;
                    break;
                }
                case 249: {
                    seed = 11;
                    break;
                }
                case 250: {
                    seed = 134;
                    break;
                }
                case 251: {
                    seed = 216;
                    break;
                }
                case 252: {
                    seed = 253;
                    break;
                }
                case 253: {
                    seed = 189;
                    break;
                }
                case 254: {
                    seed = 58;
                    break;
                }
                default: {
                    // Because the switch value is masked with 0xFF, this default can only be
                    // reached by a low byte of 255.
                    seed = 57;
                    break;
                }
            }
            // The key's low byte minus the seed, wrapped into 0 to 255. For example, key 29358
            // (0x72AE) has low byte 174; with seed 242 this gives 174 - 242 = -68, and adding 256
            // gives 188.
            int lowKey = (key & 0xFF) - seed;
            if (lowKey < 0) {
                lowKey += 256;
            }
            // The key's second byte minus the same seed, with the same wrap. Masking with 0xFFFF
            // first makes negative keys work: -22676 becomes 42860 (0xA76C), giving a high byte of
            // 167 and a low byte of 108.
            int highKey = ((key & 0xFFFF) >>> 8) - seed;
            if (highKey < 0) {
                highKey += 256;
            }
            // Characters at even positions are XORed with the low-byte key stream and those at odd
            // positions with the high-byte stream. Each stream changes independently after every
            // character it handles, so the output at any position depends on all earlier
            // characters of the same parity.
            for (int i = 0; i < charArray.length; ++i) {
                if (i % 2 == 0) {
                    charArray[i] ^= (char)lowKey;
                    // Rotates the 8-bit key right by 3 and mixes in the character just produced,
                    // then masks the result back to one byte. For example, 13 (00001101) rotates
                    // to 161 (10100001), and XOR with 65 then gives 224.
                    lowKey = (lowKey >>> 3 | lowKey << 5) ^ charArray[i];
                    lowKey &= 0xFF;
                }
                else {
                    // The same step as the even branch, applied to the odd positions with the
                    // high-byte key.
                    charArray[i] ^= (char)highKey;
                    highKey = (highKey >>> 3 | highKey << 5) ^ charArray[i];
                    highKey &= 0xFF;
                }
            }
            // The result is interned, so it is the same object as any equal string literal, and
            // then cached in its slot.
            Form.decodedStrings[index] = new String(charArray).intern();
        }
        return Form.decodedStrings[index];
    }
    
    // Unpacks the length-prefixed string table from two packed parts
    static {
        // Holds room for sixteen entries, so the packed data must split into at most sixteen
        // segments across both parts.
        final String[] strings = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first segment of each part has a fixed length of 18. Every later segment's length is
        // read from the single character just before it.
        char segmentLength = '\u0012';
        // Starting at -1 lets the pre-increment at the top of the loop land on 0 for the first
        // segment, and on the character after the length character for every later segment.
        int position = -1;
        // The key for the first part; the second part switches to 208 below.
        int key = 81;
        boolean lastPart = false;
        while (true) {
            ++position;
            // Takes segmentLength characters starting at position. For example, the first segment
            // covers characters 0 to 17, the length character for the next segment sits at 18, and
            // that next segment starts at 19.
            final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                final int mask;
                // The mask cycles through seven fixed values by the character's position within
                // its segment, starting over at 0 for each segment. For example, position 8 uses 8
                // % 7 = 1, which selects 26.
                switch (i % 7) {
                    case 0: {
                        mask = 223;
                        break;
                    }
                    case 1: {
                        mask = 26;
                        break;
                    }
                    case 2: {
                        mask = 218;
                        break;
                    }
                    case 3: {
                        mask = 101;
                        break;
                    }
                    case 4: {
                        mask = 157;
                        break;
                    }
                    case 5: {
                        mask = 250;
                        break;
                    }
                    default: {
                        mask = 72;
                        break;
                    }
                }
                // Each character is XORed with the part key combined with the cycling mask. For
                // example, key 81 with mask 223 XORs the character with 142, and key 208 with the
                // same mask XORs it with 15.
                chars[i] = (char)(chars[i] ^ (key ^ mask));
                ++i;
            } while (i < chars.length);
            // Entries are stored in the order they appear, first part then second, and that order
            // defines the indices decodeString computes.
            strings[count++] = new String(chars).intern();
            // Moves past the segment. If more characters remain, the character at the new position
            // is read as the next segment length, and the loop's increment then skips over it.
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // Ends the loop once the second part is used up; after the first part, the reset below
            // runs instead.
            if (lastPart) {
                break;
            }
            // Resets position, length and key for the second part, and sets lastPart so the next
            // exhaustion ends the loop.
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0012';
            position = -1;
            key = 208;
            lastPart = true;
        }
        // The encoded entries are published only after both parts are unpacked, so decodeString
        // never sees a partly filled table.
        encodedStrings = strings;
        // The cache starts with all sixteen slots null, so each entry is decoded on its first
        // lookup.
        decodedStrings = new String[16];
    }
}
