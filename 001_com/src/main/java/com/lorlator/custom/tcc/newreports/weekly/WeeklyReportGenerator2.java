/*
 * Produces a weekly report that, for each item, writes an overall average and one percentage per
 * week column: first for the item as a whole, then broken down by organizations at hierarchy
 * levels 2, 3 and 4. generate is the entry point. It reads the year, week, organization and filter
 * options from the request and collects organization ids by level from the selection, their
 * descendants and their ancestors. It then writes the header through the OutputFormatter, followed
 * by one row per item and organization that has data. Each row's week cells come from one of four
 * fill methods; each fill method prepares the SQL from a matching build method and binds week,
 * year, item or organization and the filter set twice. Query text, resource keys and column names
 * are read through decode from a static string table, and most loops and several branches change
 * when ItemCodeFunction holds no value.
 */
package com.lorlator.custom.tcc.newreports.weekly;

import com.mockobjects.servlet.MockHttpServletRequest;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.permission.constants.PermissionConstants;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RoleRegistry;
import com.lorlator.core.UserSession;
import com.lorlator.custom.tcc.data.ReportQueries;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.SchedulerContext;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import com.lorlator.view.ViewContext;

/**
 * Each generate call overwrites the option fields below, so an instance holds the state of one run
 * at a time, and two concurrent runs on the same instance would share it. The formatter is fixed
 * at construction and receives every header, criteria and row call.
 */
public class WeeklyReportGenerator2 implements ReportGenerator {
    private final OutputFormatter outputFormatter;
    /**
     * Item attribute 4, paired with its permission constant, turns the item id into the first cell
     * of every row. Its display values are loaded in generate only when attribute settings are
     * enabled.
     */
    private final UserAttr userAttr = new UserAttr(4, PermissionConstants.USER_ATTRIBUTE_4);
    /**
     * Organization ids chosen in the report options. A null or empty selection makes generate fall
     * back to the user's own organizations.
     */
    private Set<String> selectedKeys;
    /**
     * Organization ids whose levels, descendants and ancestors generate resolves; the set is
     * rebuilt on every call.
     */
    private Set<String> expandedKeys;
    private final int weekCount = 13;
    /**
     * Captured once when the instance is built and passed to every computeAverage call, so all
     * rows of one run, and later runs on the same instance, use the same moment.
     */
    private final Timestamp timestamp = EKPDate.now();
    /**
     * Year of the first week column, parsed from the request in generate; the current year is used
     * when the request gives none.
     */
    private int year = 0;
    /**
     * Week of the first week column, parsed from the request in generate.
     */
    private int week = 0;
    /**
     * Filter values that every query expands into IN clauses and binds through Utility.bindValues.
     * The builders and fill methods read this field, so generate must set it before any of them
     * runs.
     */
    private Set<String> filters;
    /**
     * Item ids, with one block of rows per id; generate replaces a missing or empty set with all
     * ids from ReportQueries.getItemIds.
     */
    private Set<String> rowKeys;
    /**
     * Table of 57 masked entries, filled once by the static block and read only by decode.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings; decode fills each slot on first request and returns it
     * from then on.
     */
    private static final String[] decodedStrings;

    // Unmasks the two packed string blocks into the encoded string table.
    static {
        // One slot per entry. If the two blocks together held more than 57 parts, the store at
        // strings[count++] would throw ArrayIndexOutOfBoundsException.
        String[] strings = new String[57];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first part of the first block. Every later part's length is read from the
        // block itself, from the char just in front of that part.
        char partLength = '\u0012';
        // Starts at -1 because each pass increments it before reading, which skips the length char
        // in front of every part; the first part therefore starts at offset 0.
        int position = -1;
        // Per-block key. Each char is XORed with key ^ mask, where the mask comes from the 7-step
        // cycle below.
        int key = 174;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask depends only on the char's index within its part and repeats every 7
                // chars, so indices 0 and 7 share a mask. For example, with key 174 at index 0 the
                // char is XORed with 174 ^ 154 = 52.
                switch (index % 7) {
                    case 0:
                        mask = 154;
                        break;
                    case 1:
                        mask = 244;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 192;
                        break;
                    case 4:
                        mask = 232;
                        break;
                    case 5:
                        mask = 244;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned, so equal entries share one String instance.
            strings[count++] = new String(chars).intern();
            position += partLength;
            // More data remains in this block. The char at position is the next part's length, and
            // the next pass skips over it.
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            // The second block has ended, so the table is complete and the loop exits.
            if (lastBlock) {
                break;
            }
            // Switches to the second block with its own first-part length and key. Position goes
            // back to -1 for the same reason as at the start.
            encoded = "";
            encodedLength = "".length();
            partLength = '\u001d';
            position = -1;
            key = 163;
            lastBlock = true;
        }
        encodedStrings = strings;
        // Left empty here; decode fills a slot the first time that entry is requested.
        decodedStrings = new String[57];
    }

    /**
     * The formatter is stored without a null check, so a null formatter fails with
     * NullPointerException at the first writeHeader call in generate.
     */
    public WeeklyReportGenerator2(OutputFormatter outputFormatter) {
        this.outputFormatter = outputFormatter;
    }

    @Override
    public void generate(ReportContext ctx) throws SQLException, ReportWizardException {
        ResourceBundle resources = ctx.getResourceBundle();
        // Read once at the start. A null value makes most loops below stop after their first
        // element and changes several branches, as noted where each applies.
        String itemCode = ItemCodeFunction.getValue();

        Connection c = ctx.getConnection();
        HttpServletRequest req = ctx.getRequest();
        // This calendar bounds the week columns: no column may start after it, unless itemCode is
        // null.
        Calendar lastSunday = ctx.getCalendar().get();
        ContextManager contextManager = ctx.getContextManager();
        // Monday-first weeks with at least four days in week one give ISO-8601 week numbering,
        // which the week and year columns rely on.
        lastSunday.setFirstDayOfWeek(Calendar.MONDAY);
        lastSunday.setMinimalDaysInFirstWeek(4);
        int currentYear = lastSunday.get(Calendar.YEAR);
        // The result is discarded. The call makes the calendar compute its fields under the new
        // week rules before it is cloned below.
        lastSunday.get(Calendar.WEEK_OF_YEAR);
        List<String> headers = new ArrayList();
        // Row 0 holds week numbers and row 1 the matching years, one column per week header, so
        // there are at most 13 columns.
        int[][] weekAndYear = new int[2][13];
        List<Organization2> l1orgs = new ArrayList();
        List<Organization2> l2orgs = new ArrayList();
        List<Organization2> l3orgs = new ArrayList();
        Set l1keys = new HashSet();
        Set l2keys = new HashSet();
        Set l3keys = new HashSet();
        Set l4keys = new HashSet();
        int requestRecordId = 0;
        int staffRequestId = 0;

        // The attribute's display values are loaded only when attribute settings are enabled.
        if (ctx.getContextManager().getSettings().getAttributeSettings().isEnabled()) {
            this.userAttr.setupDisplayValue(ctx.getContextManager(), c);
        }

        // The selection comes from the report options, while filters and item ids come straight
        // from request parameters.
        this.selectedKeys = ReportOptionsKey.ORGANIZATIONS.getValues(ctx);
        this.filters = Utility.getRequestValues(ReportOptionsKey.FILTERS.toString(), req);
        this.rowKeys = Utility.getRequestValues(com.lorlator.newreports.reportOptionsKey.UserAttr.ITEMS.toString(), req);
        // The current year is used only when the request value is the very same String instance as
        // the "" literal, because == compares references. Any other text goes to Integer.valueOf,
        // which throws NumberFormatException if it is not a number.
        String yearFromReport = Utility.getRequestValue(ReportOptionsKey.YEAR.toString(), req) == "" ? currentYear + "" : Utility.getRequestValue(ReportOptionsKey.YEAR.toString(), req);
        this.year = Integer.valueOf(yearFromReport).intValue();
        // Both branches yield the request value or "", so the week always comes from the request.
        // Integer.valueOf throws NumberFormatException on any text that is not a number, ""
        // included.
        String weekFromReport = Utility.getRequestValue(ReportOptionsKey.WEEK.toString(), req) == "" ? "" : Utility.getRequestValue(ReportOptionsKey.WEEK.toString(), req);
        this.week = Integer.valueOf(weekFromReport).intValue();
        // When the request brings no filters, they are derived from a user session.
        if (this.filters == null || this.filters.isEmpty()) {
            // For scheduled runs and mock requests, a session is built from the stored assignment
            // of ctx.getUserId(). It uses the access rights resolved from the user's role plus
            // secondary roles and the context manager's time zone.
            if (ctx instanceof SchedulerContext || req instanceof MockHttpServletRequest) {
                RoleRegistry registry = contextManager.getRoleRegistry();
                Set activeGroups = ctx.getUser().getSecondaryRoles();
                AccessRights rights = registry.resolveRole(ctx.getUser().getRole(), activeGroups);
                UserSession session = new UserSession(UserAssignment.load(contextManager, c, ctx.getUserId()), rights, true, contextManager.getTimeZone());
                this.filters = ReportQueries.getFilters(c, session);
                // With itemCode null, the filters from the built session are replaced by those of
                // the request's session.
                if (itemCode == null) {
                    this.filters = ReportQueries.getFilters(c, contextManager.getUserSession(req));
                }
            } else {
                this.filters = ReportQueries.getFilters(c, contextManager.getUserSession(req));
            }
        }

        this.expandedKeys = new HashSet();
        // This default branch runs when nothing is selected or the selection contains a fixed
        // marker value from the string table. It takes the user's own organization plus the ids
        // ReportQueries.getOrganizationIds returns for the user id.
        if (this.selectedKeys == null || this.selectedKeys.isEmpty() || this.selectedKeys.contains(decode(-29260, -15222))) {
            this.expandedKeys.add(ctx.getUser().getOrganizationId());
            Set keyOrgs = ReportQueries.getOrganizationIds(ctx.getUserId(), c);
            if (keyOrgs != null && !keyOrgs.isEmpty()) {
                this.expandedKeys.addAll(keyOrgs);
            }
            // With itemCode null, the selection itself is added as well.
            if (itemCode == null) {
                this.expandedKeys.addAll(this.selectedKeys);
            }
        } else {
            this.expandedKeys.addAll(this.selectedKeys);
        }

        // Sort the selected organizations into their levels.
        for (String key : this.expandedKeys) {
            // Each id is loaded and its level read up to four times; levels outside 1 to 4 are
            // ignored. Organizations at levels 1 to 3 also go into lists whose descendants are
            // collected next.
            Organization2 organization = Organization2.load(contextManager, c, key);
            if (organization.getLevel(contextManager, c) == 1) {
                l1keys.add(organization.getId());
                l1orgs.add(organization);
            }
            if (organization.getLevel(contextManager, c) == 2) {
                l2keys.add(organization.getId());
                l2orgs.add(organization);
            }
            if (organization.getLevel(contextManager, c) == 3) {
                l3keys.add(organization.getId());
                l3orgs.add(organization);
            }
            if (organization.getLevel(contextManager, c) == 4) {
                l4keys.add(organization.getId());
            }
            // With itemCode null, only the first id the HashSet yields is sorted, and HashSet
            // iteration order is unspecified.
            if (itemCode == null) {
                break;
            }
        }

        // Each list is replaced by the descendants of its organizations. The loops below add those
        // at levels 2 to 4 to the key sets, so rows reach organizations beneath the selection as
        // far as getDescendants returns them.
        l1orgs = Organization2.getDescendants(l1orgs, contextManager, c);
        l2orgs = Organization2.getDescendants(l2orgs, contextManager, c);
        l3orgs = Organization2.getDescendants(l3orgs, contextManager, c);
        for (Organization2 organization : l1orgs) {
            if (organization.getLevel(contextManager, c) == 2) {
                l2keys.add(organization.getId());
            }
            if (organization.getLevel(contextManager, c) == 3) {
                l3keys.add(organization.getId());
            }
            if (organization.getLevel(contextManager, c) == 4) {
                l4keys.add(organization.getId());
            }
            // With itemCode null, each of these three loops stops after its first descendant.
            if (itemCode == null) {
                break;
            }
        }
        for (Organization2 organization : l2orgs) {
            if (organization.getLevel(contextManager, c) == 3) {
                l3keys.add(organization.getId());
            }
            if (organization.getLevel(contextManager, c) == 4) {
                l4keys.add(organization.getId());
            }
            if (itemCode == null) {
                break;
            }
        }
        for (Organization2 organization : l3orgs) {
            if (organization.getLevel(contextManager, c) == 4) {
                l4keys.add(organization.getId());
            }
            if (itemCode == null) {
                break;
            }
        }

        // Add the ancestors of deeper organizations so that their rows get a parent row.
        for (String assignment : this.expandedKeys) {
            // A selected level-4 organization adds its level-3 and level-2 ancestors, and a
            // level-3 one adds its level-2 ancestor. This lets the row loops, which nest level 4
            // under 3 under 2, reach them; level-1 and level-2 selections add nothing here.
            Organization2 o1 = Organization2.load(contextManager, c, assignment);
            Organization2 parent2 = null;
            Organization2 parent3 = null;
            if (o1.getLevel(contextManager, c) == 3) {
                parent2 = o1.getAncestor(contextManager, c, 2);
            }
            if (o1.getLevel(contextManager, c) == 4) {
                parent3 = o1.getAncestor(contextManager, c, 3);
                parent2 = o1.getAncestor(contextManager, c, 2);
            }
            if (parent2 != null && !l2keys.contains(parent2.getId())) {
                l2keys.add(parent2.getId());
            }
            if (parent3 != null && !l3keys.contains(parent3.getId())) {
                l3keys.add(parent3.getId());
            }
            if (itemCode == null) {
                break;
            }
        }

        // Five fixed leading headers, matching the five leading cells of every row: the item
        // attribute, three organization names and the overall value.
        headers.add(resources.getString(decode(-29269, -12089)));
        headers.add(resources.getString(decode(-29279, -28882)));
        headers.add(resources.getString(decode(-29311, 11619)));
        headers.add(resources.getString(decode(-29264, -11802)));
        headers.add(resources.getString(decode(-29281, 19158)));
        // Start of the first week column: a copy of the reference calendar moved to the requested
        // week and year, keeping its day of week.
        Calendar currentDay = (Calendar) lastSunday.clone();
        currentDay.set(Calendar.WEEK_OF_YEAR, this.week);
        currentDay.set(Calendar.YEAR, this.year);

        int i = 0;
        // Builds up to 13 columns four weeks apart, stopping before a column that would start
        // after the reference date. For example, with requested week 40 and the reference in week
        // 50 of the same year, weeks 40, 44 and 48 are recorded, week 52 is after the reference,
        // and i ends at 3.
        while (i < 13 && (!currentDay.after(lastSunday) || itemCode == null)) {
            weekAndYear[0][i] = currentDay.get(Calendar.WEEK_OF_YEAR);
            weekAndYear[1][i] = currentDay.get(Calendar.YEAR);
            currentDay.add(Calendar.WEEK_OF_YEAR, 4);
            // A step that lands in week 3 is moved on to week 4.
            if (currentDay.get(Calendar.WEEK_OF_YEAR) == 3) {
                currentDay.set(Calendar.WEEK_OF_YEAR, 4);
            }
            // i ends as the number of filled columns, and every later loop over weeks is bounded
            // by it.
            i++;
            if (itemCode == null) {
                break;
            }
        }

        // Headers run from the newest column (k = i - 1) back to the oldest, and the fill methods
        // walk j the same way, so cells line up with headers. Each header is the resource for a
        // fixed prefix plus the week number, then a separator and the year; a missing resource
        // makes getString throw MissingResourceException.
        for (int k = i - 1; k >= 0; --k) {
            headers.add(resources.getString(decode(-29288, -19949) + weekAndYear[0][k]) + decode(-29283, -2893) + weekAndYear[1][k] + "");
            if (itemCode == null) {
                break;
            }
        }

        // h.length, which is five plus the number of week columns, sizes every row array.
        String[] h = headers.toArray(new String[headers.size()]);

        // The header must come first. The criteria block is written only when a context manager is
        // present, and startBody must follow both before any row is written.
        this.outputFormatter.writeHeader(resources.getString(decode(-29312, 2698)), resources.getString(decode(-29308, -14610)), h);
        if (ctx.getContextManager() != null) {
            this.outputFormatter.writeCriteria(ctx.getParameterSummary(decode(-29291, 29697)));
        }

        this.outputFormatter.startBody();
        Object db2CellValue = null;
        Object root = null;
        int rowIndex = 0;
        // A missing or empty item selection means every item id from ReportQueries.getItemIds.
        if (this.rowKeys == null || this.rowKeys.isEmpty()) {
            this.rowKeys = ReportQueries.getItemIds(c);
        }

        for (String itemIDX : this.rowKeys) {
            // One array per item, reused by the item row and every organization row under it. Each
            // row rewrites positions 0 to 4 and its week cells before calling writeRow.
            CellValue[] firstCellValue = new CellValue[h.length];
            // Overall data for the item decides whether an average is computed. Weekly data alone
            // still produces a row, with the marker text in place of the average.
            boolean wks = ReportQueries.hasData(itemIDX, (String) null, (String) null, 0, this.filters, c);
            if (wks || ReportQueries.hasWeeklyData(itemIDX, null, null, 0, weekAndYear, i, this.filters, c)) {
                // When itemCode is set, an item for which ReportQueries.hasResultsIn finds nothing
                // among the level-4 keys is skipped entirely. Because continue moves to the next
                // item, this skips its organization rows too.
                if (!ReportQueries.hasResultsIn(itemIDX, null, l4keys, 4, this.filters, c) && itemCode != null) {
                    continue;
                }
                int total = 0;
                Double average = 0.0;
                // total is the next free cell index: column 0 holds the item value, 1 to 3 the
                // organization names (blank at this level), and 4 the rounded average or marker.
                firstCellValue[total++] = this.userAttr.db2CellValue(itemIDX, resources.getLocale(), ctx.getTimeZone());
                firstCellValue[total++] = CellFactory.createCell("");
                firstCellValue[total++] = CellFactory.createCell("");
                firstCellValue[total++] = CellFactory.createCell("");
                if (wks) {
                    // The condition flags grow with the level, in step with the organization ids
                    // passed. Only the first flag is set here; the third is added for level 2, the
                    // fourth for level 3 and the fifth for level 4. The result is rounded to a
                    // whole number, so 72.5 becomes 73.
                    Double itemAverage = ReportQueries.computeAverage(c, average,
                            ReportQueries.buildCondition(true, false, false, false, false, this.filters, c),
                            itemIDX, null, null, null, null, this.filters, this.timestamp);
                    firstCellValue[total++] = CellFactory.createCell((int) Math.round(itemAverage.doubleValue()) + "");
                    // With itemCode null, the marker text is added after the average as well.
                    if (itemCode == null) {
                        firstCellValue[total++] = CellFactory.createCell(decode(-29273, 3661));
                    }
                } else {
                    firstCellValue[total++] = CellFactory.createCell(decode(-29273, 3661));
                }

                // Week cells start at index total, directly after the leading cells.
                this.fillKeyCells(c, weekAndYear, i, total, itemIDX, firstCellValue);
                this.outputFormatter.writeRow(firstCellValue);
            }

            // Level-2 rows: one per key in l2keys that has data for the item, with its name in
            // column 1. computeAverage receives that id in its first organization slot.
            for (String l1Keys : (Set<String>) l2keys) {
                Organization2 l2org = Organization2.load(contextManager, c, l1Keys);
                boolean wks1 = ReportQueries.hasData(itemIDX, null, l1Keys, 2, this.filters, c);
                if (wks1 || ReportQueries.hasWeeklyData(itemIDX, null, l1Keys, 2, weekAndYear, i, this.filters, c)) {
                    int total = 0;
                    Double average = 0.0;
                    firstCellValue[total++] = this.userAttr.db2CellValue(itemIDX, resources.getLocale(), ctx.getTimeZone());
                    firstCellValue[total++] = CellFactory.createCell(l2org.getName());
                    firstCellValue[total++] = CellFactory.createCell("");
                    firstCellValue[total++] = CellFactory.createCell("");
                    if (wks1) {
                        Double l2Average = ReportQueries.computeAverage(c, average,
                                ReportQueries.buildCondition(true, false, true, false, false, this.filters, c),
                                itemIDX, null, l1Keys, null, null, this.filters, this.timestamp);
                        firstCellValue[total++] = CellFactory.createCell((int) Math.round(l2Average.doubleValue()) + "");
                        if (itemCode == null) {
                            firstCellValue[total++] = CellFactory.createCell(decode(-29273, 3661));
                        }
                    } else {
                        firstCellValue[total++] = CellFactory.createCell(decode(-29273, 3661));
                    }

                    this.fillSubKeyCellsThird(c, weekAndYear, i, total, itemIDX, firstCellValue, l1Keys);
                    this.outputFormatter.writeRow(firstCellValue);
                }

                // Level-3 rows under the current level-2 organization, kept only where the parent
                // id equals it. Every level-3 key is loaded for every level-2 key, so the work
                // grows with the product of the key set sizes.
                for (String l2Keys : (Set<String>) l3keys) {
                    Organization2 l2org1 = Organization2.load(contextManager, c, l2Keys);
                    if (l2org1.getParentId().equals(l1Keys)) {
                        boolean nnKeyQueryGroupBy = ReportQueries.hasData(itemIDX, null, l2Keys, 3, this.filters, c);
                        if (nnKeyQueryGroupBy || ReportQueries.hasWeeklyData(itemIDX, null, l2Keys, 3, weekAndYear, i, this.filters, c)) {
                            int total = 0;
                            Double l3Average = 0.0;
                            firstCellValue[total++] = this.userAttr.db2CellValue(itemIDX, resources.getLocale(), ctx.getTimeZone());
                            // Column 1 repeats the level-2 name and column 2 holds the level-3
                            // name.
                            firstCellValue[total++] = CellFactory.createCell(l2org.getName());
                            firstCellValue[total++] = CellFactory.createCell(l2org1.getName());
                            firstCellValue[total++] = CellFactory.createCell("");
                            if (nnKeyQueryGroupBy) {
                                Double l3Result = ReportQueries.computeAverage(c, l3Average,
                                        ReportQueries.buildCondition(true, false, true, true, false, this.filters, c),
                                        itemIDX, null, l1Keys, l2Keys, null, this.filters, this.timestamp);
                                firstCellValue[total++] = CellFactory.createCell((int) Math.round(l3Result.doubleValue()) + "");
                                if (itemCode == null) {
                                    firstCellValue[total++] = CellFactory.createCell(decode(-29273, 3661));
                                }
                            } else {
                                firstCellValue[total++] = CellFactory.createCell(decode(-29273, 3661));
                            }

                            this.fillSubKeyCellsAlt(c, weekAndYear, i, total, itemIDX, firstCellValue, l2Keys);
                            this.outputFormatter.writeRow(firstCellValue);
                        }
                    }

                    // Level-4 keys are scanned for each level-3 key, even one whose parent did not
                    // match. A row is kept only where both parent links match.
                    for (String l3Keys : (Set<String>) l4keys) {
                        Organization2 l3org1 = Organization2.load(contextManager, c, l3Keys);
                        if (l3org1.getParentId().equals(l2Keys) && l2org1.getParentId().equals(l1Keys)) {
                            boolean groupByKey = ReportQueries.hasData(itemIDX, null, l3Keys, 4, this.filters, c);
                            boolean nongroupByKey = ReportQueries.hasWeeklyData(itemIDX, null, l3Keys, 4, weekAndYear, i, this.filters, c);
                            // When itemCode is set, a level-4 organization with only weekly data
                            // gets no row, unlike the levels above.
                            if (!groupByKey && nongroupByKey && itemCode != null) {
                                continue;
                            }

                            if (groupByKey || nongroupByKey) {
                                int total = 0;
                                Double l4Average = 0.0;
                                firstCellValue[total++] = this.userAttr.db2CellValue(itemIDX, resources.getLocale(), ctx.getTimeZone());
                                firstCellValue[total++] = CellFactory.createCell(l2org.getName());
                                firstCellValue[total++] = CellFactory.createCell(l2org1.getName());
                                firstCellValue[total++] = CellFactory.createCell(l3org1.getName());
                                if (groupByKey) {
                                    // All three organization ids are passed, in level order,
                                    // together with the widest condition.
                                    Double l4Result = ReportQueries.computeAverage(c, l4Average,
                                            ReportQueries.buildCondition(true, false, true, true, true, this.filters, c),
                                            itemIDX, null, l1Keys, l2Keys, l3Keys, this.filters, this.timestamp);
                                    firstCellValue[total++] = CellFactory.createCell((int) Math.round(l4Result.doubleValue()) + "");
                                    if (itemCode == null) {
                                        firstCellValue[total++] = CellFactory.createCell(decode(-29273, 3661));
                                    }
                                } else {
                                    firstCellValue[total++] = CellFactory.createCell(decode(-29273, 3661));
                                }

                                // fillSubKeyCells binds only the level-4 id, not the item id.
                                this.fillSubKeyCells(c, weekAndYear, i, total, itemIDX, firstCellValue, l3Keys);
                                this.outputFormatter.writeRow(firstCellValue);
                            }
                        }
                        // With itemCode null, each nesting level stops after its first key and the
                        // item loop after its first item.
                        if (itemCode == null) {
                            break;
                        }
                    }
                    if (itemCode == null) {
                        break;
                    }
                }
                if (itemCode == null) {
                    break;
                }
            }
            if (itemCode == null) {
                break;
            }
        }

        this.outputFormatter.finish();
        // When a current view context exists, a fixed value from the string table is stored in
        // ItemCodeFunction; generate and every fill method read it at their start.
        if (ViewContext.getCurrent() != null) {
            ItemCodeFunction.setValue(decode(-29274, -12803));
        }
    }

    /**
     * Writes one cell per week column for a level-2 row, starting at total, and returns the index
     * after the last cell; callers ignore that value. For each column it prepares buildSimpleQuery
     * anew and binds week, year, item id, organization id and the filter values, then the same
     * again for the query's second half.
     */
    private final int fillSubKeyCellsThird(Connection c, int[][] weekAndYear, int i, int total, String itemIDX, CellValue[] firstCellValue, String l1Keys) throws SQLException {
        String itemCode = ItemCodeFunction.getValue();

        // j runs from i - 1 down to 0, matching the header order.
        for (int j = i - 1; j >= 0; --j) {
            Double thirdLevelAverage = new Double(0.0D);
            Double max = new Double(0.0D);
            Double win = new Double(0.0D);

            // try-with-resources closes the statement and result set even when a bind or read
            // throws.
            try (PreparedStatement psStaffRequest = c.prepareStatement(this.buildSimpleQuery(c))) {
                int t = 1;
                psStaffRequest.setInt(t++, weekAndYear[0][j]);
                psStaffRequest.setInt(t++, weekAndYear[1][j]);
                psStaffRequest.setString(t++, itemIDX);
                psStaffRequest.setString(t++, l1Keys);
                // bindValues returns the next free parameter index and the second half continues
                // from it, so the placeholders in the built query must appear in exactly this
                // order.
                t = Utility.bindValues(t, psStaffRequest, this.filters, true);
                psStaffRequest.setInt(t++, weekAndYear[0][j]);
                psStaffRequest.setInt(t++, weekAndYear[1][j]);
                psStaffRequest.setString(t++, itemIDX);
                psStaffRequest.setString(t++, l1Keys);
                t = Utility.bindValues(t, psStaffRequest, this.filters, true);

                try (ResultSet rs = psStaffRequest.executeQuery()) {
                    // Only the first result row is read. Without one, the cell keeps 0.
                    if (rs.next()) {
                        Double dividend = new Double(rs.getDouble(decode(-29258, -1157)));
                        Double divisor = new Double(rs.getDouble(decode(-29272, 29089)));
                        // A zero divisor gives 0 instead of dividing, unless itemCode is null.
                        if (divisor == 0.0D) {
                            thirdLevelAverage = 0.0D;
                            if (itemCode == null) {
                                thirdLevelAverage = dividend / divisor;
                            }
                        } else {
                            thirdLevelAverage = dividend / divisor;
                        }

                        // Converts the ratio to a percentage. Dividend 3 and divisor 8 give 0.375,
                        // then 37.5, which the cell rounds to 38.
                        thirdLevelAverage = thirdLevelAverage * 100.0D;
                    }
                }
            }

            firstCellValue[total++] = CellFactory.createCell((int) Math.round(thirdLevelAverage.doubleValue()) + "");
            if (itemCode == null) {
                break;
            }
        }

        return total;
    }

    /**
     * Same scheme as fillSubKeyCellsThird, for level-3 rows, using buildTotalsQuery. Its last
     * parameter receives the level-3 id.
     */
    private final int fillSubKeyCellsAlt(Connection c, int[][] weekAndYear, int i, int total, String itemIDX, CellValue[] firstCellValue, String l3Keys) throws SQLException {
        String itemCode = ItemCodeFunction.getValue();

        for (int j = i - 1; j >= 0; --j) {
            Double fourthLevelAverage = new Double(0.0D);
            Double max = new Double(0.0D);
            Double win = new Double(0.0D);
            // Prepared outside the try and closed in finally. Closing a JDBC Statement also closes
            // its open ResultSet, which this method does not close itself.
            PreparedStatement psStaffRequest = c.prepareStatement(this.buildTotalsQuery(c));

            try {
                int t = 1;
                psStaffRequest.setInt(t++, weekAndYear[0][j]);
                psStaffRequest.setInt(t++, weekAndYear[1][j]);
                psStaffRequest.setString(t++, itemIDX);
                psStaffRequest.setString(t++, l3Keys);
                t = Utility.bindValues(t, psStaffRequest, this.filters, true);
                psStaffRequest.setInt(t++, weekAndYear[0][j]);
                psStaffRequest.setInt(t++, weekAndYear[1][j]);
                psStaffRequest.setString(t++, itemIDX);
                psStaffRequest.setString(t++, l3Keys);
                t = Utility.bindValues(t, psStaffRequest, this.filters, true);
                ResultSet rs = psStaffRequest.executeQuery();

                if (rs.next()) {
                    Double dividend = new Double(rs.getDouble(decode(-29258, -1157)));
                    Double divisor = new Double(rs.getDouble(decode(-29272, 29089)));
                    if (divisor == 0.0D) {
                        fourthLevelAverage = 0.0D;
                        if (itemCode == null) {
                            fourthLevelAverage = dividend / divisor;
                        }
                    } else {
                        fourthLevelAverage = dividend / divisor;
                    }

                    fourthLevelAverage = fourthLevelAverage * 100.0D;
                }
            } finally {
                psStaffRequest.close();
            }

            // Cells go from total upward in the same newest-first order as the headers.
            firstCellValue[total++] = CellFactory.createCell((int) Math.round(fourthLevelAverage.doubleValue()) + "");
            if (itemCode == null) {
                break;
            }
        }

        return total;
    }

    /**
     * Same scheme for level-4 rows, using buildDetailQuery. It binds week, year and the level-4
     * id, then the filters, twice over.
     */
    private final int fillSubKeyCells(Connection c, int[][] weekAndYear, int i, int total, String itemIDX, CellValue[] firstCellValue, String l4keys) throws SQLException {
        String itemCode = ItemCodeFunction.getValue();

        for (int j = i - 1; j >= 0; --j) {
            Double fourthLevelAverage = new Double(0.0D);
            Double max = new Double(0.0D);
            Double win = new Double(0.0D);

            try (PreparedStatement psStaffRequest = c.prepareStatement(this.buildDetailQuery(c))) {
                int t = 1;
                psStaffRequest.setInt(t++, weekAndYear[0][j]);
                psStaffRequest.setInt(t++, weekAndYear[1][j]);
                psStaffRequest.setString(t++, l4keys);
                t = Utility.bindValues(t, psStaffRequest, this.filters, true);
                psStaffRequest.setInt(t++, weekAndYear[0][j]);
                psStaffRequest.setInt(t++, weekAndYear[1][j]);
                psStaffRequest.setString(t++, l4keys);
                t = Utility.bindValues(t, psStaffRequest, this.filters, true);

                try (ResultSet rs = psStaffRequest.executeQuery()) {
                    if (rs.next()) {
                        Double dividend = new Double(rs.getDouble(decode(-29258, -1157)));
                        Double divisor = new Double(rs.getDouble(decode(-29272, 29089)));
                        if (divisor == 0.0D) {
                            fourthLevelAverage = 0.0D;
                            if (itemCode == null) {
                                fourthLevelAverage = dividend / divisor;
                            }
                        } else {
                            fourthLevelAverage = dividend / divisor;
                        }

                        fourthLevelAverage = fourthLevelAverage * 100.0D;
                    }
                }
            }

            // The rounded percentage lands after the five leading cells, one per week column.
            firstCellValue[total++] = CellFactory.createCell((int) Math.round(fourthLevelAverage.doubleValue()) + "");
            if (itemCode == null) {
                break;
            }
        }

        return total;
    }

    /**
     * Same scheme for the item row, using buildSummaryQuery. It binds week, year and item id, then
     * the filters, twice, with no organization id.
     */
    private final int fillKeyCells(Connection c, int[][] weekAndYear, int i, int total, String itemIDX, CellValue[] firstCellValue) throws SQLException {
        String itemCode = ItemCodeFunction.getValue();

        for (int j = i - 1; j >= 0; --j) {
            Double average = new Double(0.0D);
            Double max = new Double(0.0D);
            Double win = new Double(0.0D);
            // A new statement is prepared for every week column and closed in finally.
            PreparedStatement psStaffRequest = c.prepareStatement(this.buildSummaryQuery(c));

            try {
                int t = 1;
                psStaffRequest.setInt(t++, weekAndYear[0][j]);
                psStaffRequest.setInt(t++, weekAndYear[1][j]);
                psStaffRequest.setString(t++, itemIDX);
                t = Utility.bindValues(t, psStaffRequest, this.filters, true);
                psStaffRequest.setInt(t++, weekAndYear[0][j]);
                psStaffRequest.setInt(t++, weekAndYear[1][j]);
                psStaffRequest.setString(t++, itemIDX);
                t = Utility.bindValues(t, psStaffRequest, this.filters, true);
                ResultSet rs = psStaffRequest.executeQuery();

                if (rs.next()) {
                    Double dividend = new Double(rs.getDouble(decode(-29258, -1157)));
                    Double divisor = new Double(rs.getDouble(decode(-29272, 29089)));
                    if (divisor == 0.0D) {
                        average = 0.0D;
                        if (itemCode == null) {
                            average = dividend / divisor;
                        }
                    } else {
                        average = dividend / divisor;
                    }

                    average = average * 100.0D;
                }
            } finally {
                psStaffRequest.close();
            }

            firstCellValue[total++] = CellFactory.createCell((int) Math.round(average.doubleValue()) + "");
            if (itemCode == null) {
                break;
            }
        }

        return total;
    }

    /**
     * Builds the query used by fillKeyCells: two halves over the same two tables, each ending in
     * an IN clause over the filter values, then a closing fragment. The text is rebuilt on each
     * call. Its placeholders must follow the order fillKeyCells binds them: week, year, item id,
     * then the filters.
     */
    private final String buildSummaryQuery(Connection c) {
        StringBuilder sql = new StringBuilder();
        // DatabaseType.forConnection picks the table qualification for the connection's database
        // type, once per table.
        String firstTable = DatabaseType.forConnection(c).qualifyTable(decode(-29277, 10546), decode(-29289, 29840));
        String secondTable = DatabaseType.forConnection(c).qualifyTable(decode(-29306, 2237), decode(-29293, 12452));
        sql.append(decode(-29263, 1871));
        sql.append(decode(-29285, 16223) + firstTable + decode(-29292, 19851));
        sql.append(decode(-29270, -7015));
        sql.append(decode(-29266, -1370));
        sql.append(decode(-29287, 23673));
        sql.append(decode(-29276, 20070));
        sql.append(decode(-29290, 19614));
        sql.append(decode(-29259, -26785));
        sql.append(decode(-29251, -26714));
        sql.append(decode(-29261, 20466));
        sql.append(decode(-29305, 10569));
        // The number of filter placeholders follows this.filters, so the query must be built after
        // generate sets the filters and bound with the same set.
        Utility.appendInClause(sql, decode(-29296, 27579), this.filters);
        sql.append(decode(-29304, -8577));
        sql.append(decode(-29262, 1200) + secondTable + decode(-29307, 26527));
        sql.append(decode(-29282, 5131));
        sql.append(decode(-29309, -32453));
        sql.append(decode(-29257, 31577));
        sql.append(decode(-29267, 1098));
        sql.append(decode(-29280, 15001));
        sql.append(decode(-29298, 22027));
        sql.append(decode(-29302, 185));
        sql.append(decode(-29297, -28720));
        sql.append(decode(-29303, 4525));
        // The second half gets its own IN clause over the same filters, which is why each fill
        // method binds the filter values twice.
        Utility.appendInClause(sql, decode(-29295, 8397), this.filters);
        sql.append(decode(-29278, -18893));
        return sql.toString();
    }

    /**
     * Used by fillSubKeyCells. It shares its leading and trailing fragments with the other
     * builders but uses different conditions, and its placeholders follow that method's order:
     * week, year, organization id, filters.
     */
    private final String buildDetailQuery(Connection c) {
        StringBuilder sql = new StringBuilder();
        String firstTable = DatabaseType.forConnection(c).qualifyTable(decode(-29277, 10546), decode(-29289, 29840));
        String secondTable = DatabaseType.forConnection(c).qualifyTable(decode(-29306, 2237), decode(-29293, 12452));
        sql.append(decode(-29263, 1871));
        sql.append(decode(-29285, 16223) + firstTable + decode(-29292, 19851));
        sql.append(decode(-29270, -7015));
        sql.append(decode(-29266, -1370));
        sql.append(decode(-29287, 23673));
        sql.append(decode(-29276, 20070));
        sql.append(decode(-29290, 19614));
        sql.append(decode(-29299, -14691));
        Utility.appendInClause(sql, decode(-29296, 27579), this.filters);
        sql.append(decode(-29304, -8577));
        sql.append(decode(-29262, 1200) + secondTable + decode(-29307, 26527));
        sql.append(decode(-29282, 5131));
        sql.append(decode(-29309, -32453));
        sql.append(decode(-29257, 31577));
        sql.append(decode(-29268, 12524));
        sql.append(decode(-29271, 10584));
        sql.append(decode(-29284, -10071));
        Utility.appendInClause(sql, decode(-29295, 8397), this.filters);
        sql.append(decode(-29278, -18893));
        return sql.toString();
    }

    /**
     * Used by fillSubKeyCellsAlt. Its placeholders follow the order week, year, item id,
     * organization id, filters in each half.
     */
    private final String buildTotalsQuery(Connection c) {
        StringBuilder sql = new StringBuilder();
        String firstTable = DatabaseType.forConnection(c).qualifyTable(decode(-29277, 10546), decode(-29289, 29840));
        String secondTable = DatabaseType.forConnection(c).qualifyTable(decode(-29306, 2237), decode(-29293, 12452));
        sql.append(decode(-29263, 1871));
        sql.append(decode(-29285, 16223) + firstTable + decode(-29292, 19851));
        sql.append(decode(-29270, -7015));
        sql.append(decode(-29266, -1370));
        sql.append(decode(-29287, 23673));
        sql.append(decode(-29276, 20070));
        sql.append(decode(-29290, 19614));
        sql.append(decode(-29259, -26785));
        sql.append(decode(-29294, -9211));
        sql.append(decode(-29305, 10569));
        Utility.appendInClause(sql, decode(-29296, 27579), this.filters);
        sql.append(decode(-29304, -8577));
        sql.append(decode(-29262, 1200) + secondTable + decode(-29307, 26527));
        sql.append(decode(-29282, 5131));
        sql.append(decode(-29309, -32453));
        sql.append(decode(-29257, 31577));
        sql.append(decode(-29268, 12524));
        sql.append(decode(-29271, 10584));
        sql.append(decode(-29275, -10685));
        sql.append(decode(-29286, -13792));
        sql.append(decode(-29310, -12130));
        Utility.appendInClause(sql, decode(-29295, 8397), this.filters);
        sql.append(decode(-29278, -18893));
        return sql.toString();
    }

    /**
     * Used by fillSubKeyCellsThird. It has the same placeholder order as buildTotalsQuery and
     * differs only in its condition fragments.
     */
    private final String buildSimpleQuery(Connection c) {
        StringBuilder sql = new StringBuilder();
        String firstTable = DatabaseType.forConnection(c).qualifyTable(decode(-29277, 10546), decode(-29289, 29840));
        String secondTable = DatabaseType.forConnection(c).qualifyTable(decode(-29306, 2237), decode(-29293, 12452));
        sql.append(decode(-29263, 1871));
        sql.append(decode(-29285, 16223) + firstTable + decode(-29292, 19851));
        sql.append(decode(-29270, -7015));
        sql.append(decode(-29266, -1370));
        sql.append(decode(-29287, 23673));
        sql.append(decode(-29276, 20070));
        sql.append(decode(-29290, 19614));
        sql.append(decode(-29259, -26785));
        sql.append(decode(-29301, -5368));
        sql.append(decode(-29261, 20466));
        sql.append(decode(-29305, 10569));
        Utility.appendInClause(sql, decode(-29296, 27579), this.filters);
        sql.append(decode(-29304, -8577));
        sql.append(decode(-29262, 1200) + secondTable + decode(-29307, 26527));
        sql.append(decode(-29282, 5131));
        sql.append(decode(-29309, -32453));
        sql.append(decode(-29257, 31577));
        sql.append(decode(-29268, 12524));
        sql.append(decode(-29271, 10584));
        sql.append(decode(-29275, -10685));
        sql.append(decode(-29265, -7303));
        sql.append(decode(-29300, -20513));
        sql.append(decode(-29310, -12130));
        Utility.appendInClause(sql, decode(-29295, 8397), this.filters);
        sql.append(decode(-29278, -18893));
        return sql.toString();
    }

    // Decodes an entry of the string table on first use and caches it.
    private static String decode(int id, int seed) {
        // XOR with 0xffff8d85 keeps the low 16 bits as the table slot. For example, -29260 is
        // 0xffff8db4, which gives 0x31, slot 49.
        int index = (id ^ 0xffff8d85) & 0xffff;
        // The cache is keyed by slot only, so the seed matters only on the first call for a slot.
        // Later calls return the cached string whatever seed they pass.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int key;
            // The low byte of the entry's first char selects a key from a fixed 256-way table.
            // Because of the & 0xff, the default branch covers only the value 255.
            switch (chars[0] & 0xff) {
                case 0: key = 117; break;
                case 1: key = 24; break;
                case 2: key = 106; break;
                case 3: key = 227; break;
                case 4: key = 143; break;
                case 5: key = 71; break;
                case 6: key = 153; break;
                case 7: key = 63; break;
                case 8: key = 28; break;
                case 9: key = 90; break;
                case 10: key = 237; break;
                case 11: key = 78; break;
                case 12: key = 30; break;
                case 13: key = 113; break;
                case 14: key = 247; break;
                case 15: key = 55; break;
                case 16: key = 159; break;
                case 17: key = 236; break;
                case 18: key = 61; break;
                case 19: key = 185; break;
                case 20: key = 56; break;
                case 21: key = 34; break;
                case 22: key = 104; break;
                case 23: key = 164; break;
                case 24: key = 67; break;
                case 25: key = 86; break;
                case 26: key = 200; break;
                case 27: key = 202; break;
                case 28: key = 52; break;
                case 29: key = 29; break;
                case 30: key = 252; break;
                case 31: key = 31; break;
                case 32: key = 38; break;
                case 33: key = 224; break;
                case 34: key = 157; break;
                case 35: key = 132; break;
                case 36: key = 183; break;
                case 37: key = 105; break;
                case 38: key = 160; break;
                case 39: key = 125; break;
                case 40: key = 156; break;
                case 41: key = 233; break;
                case 42: key = 32; break;
                case 43: key = 138; break;
                case 44: key = 140; break;
                case 45: key = 87; break;
                case 46: key = 163; break;
                case 47: key = 70; break;
                case 48: key = 136; break;
                case 49: key = 230; break;
                case 50: key = 255; break;
                case 51: key = 37; break;
                case 52: key = 53; break;
                case 53: key = 234; break;
                case 54: key = 73; break;
                case 55: key = 103; break;
                case 56: key = 48; break;
                case 57: key = 40; break;
                case 58: key = 241; break;
                case 59: key = 112; break;
                case 60: key = 80; break;
                case 61: key = 109; break;
                case 62: key = 3; break;
                case 63: key = 11; break;
                case 64: key = 14; break;
                case 65: key = 170; break;
                case 66: key = 50; break;
                case 67: key = 44; break;
                case 68: key = 77; break;
                case 69: key = 69; break;
                case 70: key = 91; break;
                case 71: key = 171; break;
                case 72: key = 100; break;
                case 73: key = 205; break;
                case 74: key = 102; break;
                case 75: key = 64; break;
                case 76: key = 216; break;
                case 77: key = 176; break;
                case 78: key = 39; break;
                case 79: key = 240; break;
                case 80: key = 165; break;
                case 81: key = 174; break;
                case 82: key = 131; break;
                case 83: key = 83; break;
                case 84: key = 115; break;
                case 85: key = 35; break;
                case 86: key = 167; break;
                case 87: key = 194; break;
                case 88: key = 198; break;
                case 89: key = 212; break;
                case 90: key = 128; break;
                case 91: key = 154; break;
                case 92: key = 188; break;
                case 93: key = 118; break;
                case 94: key = 59; break;
                case 95: key = 221; break;
                case 96: key = 182; break;
                case 97: key = 197; break;
                case 98: key = 33; break;
                case 99: key = 65; break;
                case 100: key = 184; break;
                case 101: key = 201; break;
                case 102: key = 225; break;
                case 103: key = 229; break;
                case 104: key = 186; break;
                case 105: key = 148; break;
                case 106: key = 92; break;
                case 107: key = 22; break;
                case 108: key = 17; break;
                case 109: key = 150; break;
                case 110: key = 49; break;
                case 111: key = 228; break;
                case 112: key = 195; break;
                case 113: key = 209; break;
                case 114: key = 189; break;
                case 115: key = 76; break;
                case 116: key = 208; break;
                case 117: key = 250; break;
                case 118: key = 173; break;
                case 119: key = 133; break;
                case 120: key = 191; break;
                case 121: key = 108; break;
                case 122: key = 178; break;
                case 123: key = 232; break;
                case 124: key = 51; break;
                case 125: key = 36; break;
                case 126: key = 46; break;
                case 127: key = 254; break;
                case 128: key = 95; break;
                case 129: key = 68; break;
                case 130: key = 126; break;
                case 131: key = 245; break;
                case 132: key = 187; break;
                case 133: key = 147; break;
                case 134: key = 58; break;
                case 135: key = 123; break;
                case 136: key = 2; break;
                case 137: key = 146; break;
                case 138: key = 152; break;
                case 139: key = 26; break;
                case 140: key = 181; break;
                case 141: key = 0; break;
                case 142: key = 204; break;
                case 143: key = 5; break;
                case 144: key = 243; break;
                case 145: key = 244; break;
                case 146: key = 220; break;
                case 147: key = 43; break;
                case 148: key = 206; break;
                case 149: key = 27; break;
                case 150: key = 47; break;
                case 151: key = 162; break;
                case 152: key = 219; break;
                case 153: key = 97; break;
                case 154: key = 151; break;
                case 155: key = 79; break;
                case 156: key = 249; break;
                case 157: key = 6; break;
                case 158: key = 139; break;
                case 159: key = 110; break;
                case 160: key = 124; break;
                case 161: key = 137; break;
                case 162: key = 116; break;
                case 163: key = 239; break;
                case 164: key = 72; break;
                case 165: key = 246; break;
                case 166: key = 13; break;
                case 167: key = 18; break;
                case 168: key = 19; break;
                case 169: key = 127; break;
                case 170: key = 101; break;
                case 171: key = 82; break;
                case 172: key = 215; break;
                case 173: key = 203; break;
                case 174: key = 94; break;
                case 175: key = 81; break;
                case 176: key = 135; break;
                case 177: key = 134; break;
                case 178: key = 42; break;
                case 179: key = 99; break;
                case 180: key = 45; break;
                case 181: key = 85; break;
                case 182: key = 4; break;
                case 183: key = 15; break;
                case 184: key = 158; break;
                case 185: key = 23; break;
                case 186: key = 25; break;
                case 187: key = 235; break;
                case 188: key = 213; break;
                case 189: key = 214; break;
                case 190: key = 175; break;
                case 191: key = 114; break;
                case 192: key = 21; break;
                case 193: key = 193; break;
                case 194: key = 7; break;
                case 195: key = 177; break;
                case 196: key = 119; break;
                case 197: key = 190; break;
                case 198: key = 192; break;
                case 199: key = 96; break;
                case 200: key = 8; break;
                case 201: key = 169; break;
                case 202: key = 54; break;
                case 203: key = 172; break;
                case 204: key = 144; break;
                case 205: key = 62; break;
                case 206: key = 41; break;
                case 207: key = 20; break;
                case 208: key = 155; break;
                case 209: key = 238; break;
                case 210: key = 253; break;
                case 211: key = 166; break;
                case 212: key = 217; break;
                case 213: key = 168; break;
                case 214: key = 248; break;
                case 215: key = 16; break;
                case 216: key = 242; break;
                case 217: key = 211; break;
                case 218: key = 74; break;
                case 219: key = 107; break;
                case 220: key = 161; break;
                case 221: key = 199; break;
                case 222: key = 196; break;
                case 223: key = 122; break;
                case 224: key = 251; break;
                case 225: key = 210; break;
                case 226: key = 111; break;
                case 227: key = 218; break;
                case 228: key = 84; break;
                case 229: key = 88; break;
                case 230: key = 130; break;
                case 231: key = 226; break;
                case 232: key = 12; break;
                case 233: key = 1; break;
                case 234: key = 145; break;
                case 235: key = 142; break;
                case 236: key = 60; break;
                case 237: key = 66; break;
                case 238: key = 222; break;
                case 239: key = 89; break;
                case 240: key = 121; break;
                case 241: key = 231; break;
                case 242: key = 120; break;
                case 243: key = 207; break;
                case 244: key = 149; break;
                case 245: key = 180; break;
                case 246: key = 141; break;
                case 247: key = 98; break;
                case 248: key = 223; break;
                case 249: key = 9; break;
                case 250: key = 10; break;
                case 251: key = 129; break;
                case 252: key = 75; break;
                case 253: key = 93; break;
                case 254: key = 179; break;
                default: key = 57; break;
            }
            // Both seed bytes are reduced by the key modulo 256. Seed 3661 is 0x0e4d, so with key
            // 100 the low byte 77 becomes 233 and the high byte 14 becomes 170.
            int low = (seed & 0xff) - key;
            if (low < 0) {
                low += 256;
            }
            int high = ((seed & 0xffff) >>> 8) - key;
            if (high < 0) {
                high += 256;
            }
            // Even positions use the low key and odd positions the high key. After each char, the
            // key is rotated right by three bits within a byte and XORed with the char just
            // produced, so every char depends on all earlier chars of the same parity.
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[position]) & 0xff;
                }
            }
            // Interned and stored, so the work is done once per slot.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
	/**
	 * Replaces the static array shared by every instance. The reference is stored as given,
	 * without copy or synchronization, so later changes to the array show through
	 * getSharedOptions.
	 */
	public static void setSharedOptions(ViewContext[] options)
	{
		sharedOptions = options;
	}

	/**
	 * Returns the same array reference last passed to setSharedOptions, or null before any call.
	 */
	public static ViewContext[] getSharedOptions()
	{
		return sharedOptions;
	}

	/**
	 * Static, so there is one value per loaded class rather than one per report.
	 */
	private static ViewContext[] sharedOptions;
}
