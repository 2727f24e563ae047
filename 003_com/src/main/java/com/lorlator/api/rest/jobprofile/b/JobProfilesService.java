/*
 * Serves the job-profile operations for the current user: searching profiles, reading one profile,
 * and assigning or unassigning one. A search builds a JobProfileRequest, resolves matching ids
 * through the job profile index and a catalog lookup, then turns each id into a DTO after loading
 * language bundles, appraisal items, drill-down data and assignments in bulk. buildDetails and
 * buildJobProfile are shared by the search path and the single-profile paths; they score the
 * user's appraised competency levels against the profile's required levels and add controls,
 * status and, in some modes, competency entries. Message keys and exception texts come from
 * decodeString, which reads tables filled by the static initializer, so that initializer must
 * finish before any lookup. Assign and unassign check permissions, change the assignment, then
 * rebuild details from a locally updated set of assigned ids.
 */
package com.lorlator.api.rest.jobprofile.b;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.lorlator.text.TextEscaper;
import com.lorlator.api.rest.competency.service.CompetenciesService;
import com.lorlator.api.rest.competency.dto.CompetencyDetails;
import com.lorlator.api.rest.core.exception.ApiException2;
import com.lorlator.api.rest.core.util.ImageUrlResolver;
import com.lorlator.api.rest.course.dto.UserCoreInfo;
import com.lorlator.api.rest.jobprofile.dto.JobProfile;
import com.lorlator.api.rest.jobprofile.dto.JobProfileDetails;
import com.lorlator.api.rest.jobprofile.dto.JobProfiles;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.filter2.FlagHelper;
import com.lorlator.appl.language.JobProfileLanguageManager;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.CompetencyDrillDownItem;
import com.lorlator.appl.manager.JobProfileDrillDownData;
import com.lorlator.appl.manager.JobProfileGroup;
import com.lorlator.appl.permission.PermissionException;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.reminder.JobProfileAssignment;
import com.lorlator.appl.user.PageSize2;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.field.CIndexResult;
import com.lorlator.core.index.field.JobProfileIndexer;
import com.lorlator.core.index.field.JobProfileSearchRequest;
import com.lorlator.dao.appl.loader.LoaderUtil;
import com.lorlator.dao.binding.JobProfile2;
import com.lorlator.dao.competency.CompetencyDao;
import com.lorlator.dao.competency.Column;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.dao.competency.RelationDao;
import com.lorlator.dao.competency.Searchable;
import com.lorlator.objects.ObjectType;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.reminder.mail.AppraisalItem;
import com.lorlator.reminder.mail.BundleDetails;
import com.lorlator.reminder.mail.JobProfileRecord;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.reminder.mail.StringUtil;
import com.lorlator.servlet.BadRequestException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.comp.AccessScope;
import com.lorlator.tx.comp.autoassign.AutoAssignRecord;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service with no instance fields, only the two static string tables, so one instance can
 * serve every call.
 */
@Service
public class JobProfilesService {
    // Strings are kept encoded and decoded on first use.
    private static final String[] ENCODED_STRINGS;
    /**
     * Lazy cache with the same indexing as ENCODED_STRINGS; a null slot means that entry has not
     * been decoded yet, and decodeString fills it on first request.
     */
    private static final String[] DECODED_STRINGS;

    static {
        // Splits packed text into up to nine parts in two blocks; the first part of a block has
        // its length set in code, and every later part is preceded by a single char whose numeric
        // value is that part's length.
        final String[] strings = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The char literal is used only for its numeric code, as the length of the first part of
        // the first block.
        int partLength = '-';
        int position = -1;
        // XOR key for the first block; the second block switches to its own key before it is read.
        int key = 156;
        boolean lastBlock = false;
        while (true) {
            // Advances past the length char read at the end of the previous part, or from -1 to 0
            // at the start of a block.
            position++;
            final char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                // The mask cycles through seven values by position within the part, so the same
                // char value at different positions is XORed differently.
                switch (index % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 167;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 222;
                        break;
                    case 4:
                        mask = 216;
                        break;
                    case 5:
                        mask = 86;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                // Each char is XORed with the block key combined with the position mask; applying
                // the same XOR again would give back the stored text.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // count keeps growing across both blocks, so strings from the second block land after
            // those of the first in the same nine-slot array.
            strings[count++] = new String(chars).intern();
            position += partLength;
            // While the block has text left, the char right after this part gives the next part's
            // length, and the loop's increment then steps over that length char.
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            // The second exhausted block ends the loop; the first one only switches blocks.
            if (lastBlock) {
                break;
            }
            // Resets position, first length and key for the second block, and sets lastBlock so
            // that block's end terminates the loop.
            packed = "";
            packedLength = packed.length();
            partLength = '1';
            position = -1;
            key = 26;
            lastBlock = true;
        }
        // The decoded cache starts with all slots null; decodeString fills them on demand.
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[9];
    }

    /**
     * Builds a request from the parameters and the user's assigned ids, resolves the matching ids,
     * then builds and wraps the DTOs; retireOffParam becomes includeCompetencies and annoyParam
     * becomes includeCourses.
     */
    @Transactional
    public JobProfiles searchJobProfiles(final TransactionContext txc, final String name, final AssociationMode am, final String catalogId, final boolean retireOffParam, final boolean annoyParam) {
        final Connection conn;
        final User user;
        final JobProfileRequest req;
        conn = txc.getConnection();
        user = txc.assignment().get();
        // Assigned ids are loaded once here and travel inside the request, so the id resolution
        // and the DTO building read the same set.
        req = JobProfileRequest.builder().keyword(name).mode(am).catalogId(catalogId).includeCompetencies(retireOffParam).includeCourses(annoyParam).user(user).assignedIds(this.findAssignedIds(conn, user)).build();
        return JobProfiles.builder().data(this.buildJobProfileDtos(txc, req, this.resolveJobProfileIds(txc, conn, req))).build();
    }

    /**
     * Returns the ids to show for the request's mode. Example for mode ALL: assigned {A,B}, index
     * hits {A,C,D}, catalog ids {A,B,C}; unassigned = {A,C} minus assigned = {C}; with a keyword,
     * the assigned search over {A,B} might give {A}, kept by the catalog filter; the result is
     * {C,A}.
     */
    private Set<String> resolveJobProfileIds(final TransactionContext txc, final Connection conn, final JobProfileRequest req) {
        final AssociationMode am;
        final String keyword;
        final String catalogId;
        final User user;
        final Set<String> assignedIds;
        final JobProfileIndexer idx;
        final List<String> byCatalog;
        Set<String> assignedMatches;
        Set<String> unassignedMatches;
        am = req.getMode();
        keyword = req.getKeyword();
        catalogId = req.getCatalogId();
        user = req.getUser();
        assignedIds = req.getAssignedIds();
        idx = new JobProfileIndexer(txc.getContextManager());
        // Empty list when no catalog id is given, so the catalog filters below only apply when a
        // catalog id is present.
        byCatalog = this.findIdsByName(conn, catalogId);
        // Starts as a copy of every assigned id, so ASSOCIATED mode without a keyword returns all
        // assigned profiles; the copy keeps the later retainAll from changing the request's set.
        assignedMatches = new HashSet<String>(assignedIds);
        unassignedMatches = new HashSet<String>();
        // A catalog id that matches no profiles gives an empty result in every mode, before any
        // index search runs.
        if (StringUtils.isNotBlank(catalogId) && byCatalog.isEmpty()) {
            return unassignedMatches;
        }
        if (am == AssociationMode.UNASSOCIATED || am == AssociationMode.ALL) {
            final Set<String> found;
            // Runs the general index search for the keyword within the user's access, then narrows
            // it to the catalog's ids when a catalog was named.
            found = this.collectIds(idx, this.createJobProfileQuery(txc, keyword, conn, user));
            if (StringUtils.isNotBlank(catalogId)) {
                found.retainAll(byCatalog);
            }
            // Removes profiles the user already holds, so the unassigned list and the assigned
            // list never overlap.
            unassignedMatches = found.stream().filter(id -> isNotInSet(assignedIds, id)).collect(java.util.stream.Collectors.toSet());
        }
        if (am == AssociationMode.ASSOCIATED || am == AssociationMode.ALL) {
            // The assigned ids are searched by keyword only when there is a keyword and at least
            // one assigned id; otherwise every assigned id stays a match.
            if (StringUtils.isNotBlank(keyword) && !assignedIds.isEmpty()) {
                final JobProfileSearchRequest assignedQuery;
                assignedQuery = this.createJobProfileQuery(txc, keyword, conn, user);
                // Same query as the general search, but with exclusion turned off and the id list
                // set to the assigned ids before searching.
                assignedQuery.setExcludeIds(false);
                assignedQuery.setIds(assignedIds);
                assignedMatches = this.collectIds(idx, assignedQuery);
            }
            // The catalog filter applies to the assigned matches whether or not the keyword search
            // ran.
            if (StringUtils.isNotBlank(catalogId)) assignedMatches.retainAll(byCatalog);
        }
        // UNASSOCIATED and ASSOCIATED return their own set; any other mode falls through to the
        // union below.
        switch (am) {
            case UNASSOCIATED:
                return unassignedMatches;
            case ASSOCIATED:
                return assignedMatches;
            default:
                break;
        }
        // Union for ALL; the two sets are disjoint because assigned ids were filtered out of the
        // unassigned matches.
        unassignedMatches.addAll(assignedMatches);
        return unassignedMatches;
    }

    /**
     * System administrators get a query over all profiles; anyone else gets one filtered by the
     * access scope loaded for their user key on this connection.
     */
    private JobProfileSearchRequest createJobProfileQuery(final TransactionContext txc, final String keyword, final Connection conn, final User user) {
        final JobProfileSearchRequest query;
        query = (txc.isSystemAdministrator() ? JobProfileSearchRequest.createAll(keyword, false, null, null, user) : JobProfileSearchRequest.createFiltered(keyword, false, null, AccessScope.from(txc.getContextManager().loadUserScope(user.getUserKey(), conn)), null, user));
        // Every page, unsorted, ids only and active profiles only: the caller only needs ids, and
        // the DTOs are sorted by title later.
        query.setPageSize(PageSize2.ALL.getValue());
        query.setSorted(false);
        query.setIdsOnly(true);
        query.setActiveOnly(true);
        return query;
    }

    /**
     * Returns a new mutable set on every call, which assign and unassign rely on when they add or
     * remove the changed id.
     */
    public Set<String> findAssignedIds(final Connection conn, final User user) {
        return new HashSet<String>(RelationDao.findAssignedJobProfileIds(conn, user.getUserKey()));
    }

    /**
     * A blank name returns an empty immutable list without a database query.
     */
    public List<String> findIdsByName(final Connection conn, final String name) {
        return StringUtils.isBlank(name) ? Collections.<String>emptyList() : JobProfileDao.queryProfileLabels(conn, name);
    }

    /**
     * Keeps only the id of each index hit; ids repeated in the results collapse into one.
     */
    public Set<String> collectIds(final JobProfileIndexer idx, final JobProfileSearchRequest query) {
        return idx.search(query).getResults().stream().map(CIndexResult::getId).collect(java.util.stream.Collectors.toSet());
    }

    /**
     * Turns matched ids into DTOs sorted by title. Data shared by all profiles (bundles, appraisal
     * items, drill-downs, assignments) is loaded once before the loop; only the column lookup runs
     * per profile.
     */
    private List<JobProfiles.JobProfileDto> buildJobProfileDtos(final TransactionContext txc, final JobProfileRequest req, final Set<String> matchedIds) {
        final boolean all;
        final User user;
        final List<JobProfiles.JobProfileDto> dtos;
        final Connection conn;
        final ContextManager ctx;
        final Multimap profileBundles;
        final Map<String, AppraisalItem> relationMap;
        final Map<String, JobProfileRecord> profileMap;
        final Map<String, JobProfileDrillDownData> drillDownMap;
        final Map<String, JobProfileAssignment> assignmentMap;
        // When this flag is set, ids with no loaded record are skipped and every id is processed;
        // when it is not set, the loop stops after the first DTO.
        all = AssociationMode.isEnabled();
        // An empty id set returns an empty immutable list before any loading.
        if (matchedIds.isEmpty()) {
            return Collections.<JobProfiles.JobProfileDto>emptyList();
        }
        user = req.getUser();
        dtos = new ArrayList<JobProfiles.JobProfileDto>();
        conn = txc.getConnection();
        ctx = txc.getContextManager();
        // Loads the language bundles of every matched profile in one call, grouped by profile id;
        // a profile may have several or none.
        profileBundles = new JobProfileLanguageManager(txc.getConnection(), txc.getIDManager(), txc.getPermittedObjectPool(), txc.getContextManager().getDefaultLanguage(), txc.getContextManager().getLanguageFallback()).loadBundles(matchedIds);
        // Appraisal items for the user, keyed by competency id and reused for every profile's
        // scoring and competency entries.
        relationMap = RelationDao.findAppraisalItems(conn, user.getUserKey());
        // Collectors.toMap throws if two records share an id.
        profileMap = JobProfileDao.findAllByNames(conn, matchedIds).stream().collect(java.util.stream.Collectors.toMap(JobProfileRecord::getId, java.util.function.Function.identity()));
        // Loads job profile groups for a one-element user list at the context's current time and
        // takes the single group's drill-down map, keyed by profile id.
        drillDownMap = new LoaderUtil(ctx, conn, ctx.getSettings(), true).loadJobProfileGroups(ImmutableList.of(user), com.lorlator.db.Clock.fromDate((Date) ctx.getCurrentTime())).get(0).getDrillDownMap();
        // Only assignments of this user for the matched ids are loaded; profiles without one get
        // null and no assignment types.
        assignmentMap = (new RelationDao(conn)).findAssignments(user.getUserKey(), matchedIds);
        for (final String pid : matchedIds) {
            final JobProfileRecord jobProfile;
            JobProfile2 bundle;
            Collection jbundles;
            List<Column> columns;
            JobProfileDetails details;
            jobProfile = profileMap.get(pid);
            if (jobProfile == null && all) {
                continue;
            }
            // The record's primary bundle is the default; when language bundles were loaded for
            // this id, LanguageBundleResolver picks one for the user instead.
            bundle = jobProfile.getPrimaryBundle();
            jbundles = profileBundles.get(pid);
            if (!jbundles.isEmpty()) {
                bundle = (JobProfile2) LanguageBundleResolver.selectBundle(user, new ArrayList(jbundles));
            }
            // Requirement columns for this profile, loaded once per profile and used both for
            // scoring and for the competency entries.
            columns = JobProfileDao.findByPerson(conn, pid);
            details = this.buildDetails(txc, req, jobProfile, bundle, relationMap, columns, drillDownMap.get(pid), assignmentMap.get(pid));
            dtos.add(JobProfiles.JobProfileDto.builder().jobProfileDetails(details).build());
            if (!all) {
                break;
            }
        }
        // Sorted by title after building, since the ids came from an unordered set;
        // Comparator.comparing requires every title to be non-null.
        return dtos.stream().sorted(java.util.Comparator.comparing(JobProfilesService::getTitle2)).collect(java.util.stream.Collectors.toList());
    }

    /**
     * Builds the profile DTO and its matching score. Each column counts as achieved by the rule in
     * the loop; the score is then either the share of mandatory columns achieved or the share of
     * the required count achieved, as percentages rounded to whole numbers.
     */
    private JobProfile buildJobProfile(final TransactionContext txc, final JobProfileRequest req, final JobProfile2 bundle, final List<AppraisalItem> list, final List<Column> columns, final JobProfileRecord jobProfile, final JobProfileAssignment assignment) {
        final AssociationMode am;
        final boolean all;
        final User user;
        final Set<String> assignedIds;
        final Connection conn;
        final PermittedObjectPool pool;
        final String jobProfileId;
        final StringUtil catalog;
        final Map<String, Integer> scoreMap;
        final List<Column> mandatory;
        final List<Column> achieved;
        final List<Column> mandoard;
        final Set<String> assigned;
        int matchingScore;
        JobProfile profile;
        JobProfile.JobProfileBuilder builder;
        am = req.getMode();
        all = AssociationMode.isEnabled();
        user = req.getUser();
        assignedIds = req.getAssignedIds();
        conn = txc.getConnection();
        pool = txc.getPermittedObjectPool();
        jobProfileId = jobProfile.getId();
        catalog = new Searchable(conn).findCatalog(pool, jobProfile.getCatalogId());
        // Maps competency id to the rank of the user's appraised level; Collectors.toMap throws if
        // the user has two appraisal items for one competency.
        scoreMap = list.stream().collect(java.util.stream.Collectors.toMap(AppraisalItem::getCompetencyId, JobProfilesService::getScore));
        // Mandatory columns are counted from all columns, achieved or not, and form the
        // denominator when the required count is 0.
        mandatory = columns.stream().filter(Column::isMandatory).collect(java.util.stream.Collectors.toList());
        achieved = new ArrayList<Column>();
        mandoard = new ArrayList<Column>();
        assigned = new HashSet<String>();
        matchingScore = 0;
        if (!columns.isEmpty()) {
            for (final Column column : columns) {
                final Optional<Integer> priority;
                // Finds the column's level entry whose id equals the required level id and takes
                // its priority as the rank to reach; with no such entry the priority is empty.
                priority = column.getLevels().stream().filter(level -> matchesCompetency(column, level)).map(MailMessage::getPriority).findAny();
                // Achieved when the required level is reached, or otherwise when the requirement carries no exemption.
                if (scoreMap.containsKey(column.getCompetencyId())
                        && (priority.isPresent() && scoreMap.get(column.getCompetencyId()).intValue() >= priority.get().intValue() || column.exemption == null)) {
                    achieved.add(column);
                }
                // When the flag is not set, only the first column is evaluated.
                if (!all) break;
            }
        }
        // With nothing achieved the score stays 0, and the assigned-competency set stays empty.
        if (!achieved.isEmpty()) {
            mandoard.addAll(achieved.stream().filter(Column::isMandatory).collect(java.util.stream.Collectors.toList()));
            // A required count of 0 scores mandatory columns only. Example: 4 mandatory, 3 of them
            // achieved gives round(3/4 × 100) = 75; no mandatory columns gives 0.
            if (jobProfile.getRequiredCount() == 0) {
                // In this branch only achieved mandatory competencies feed the achievement status
                // check; in the other branch all achieved competencies do.
                assigned.addAll(achieved.stream().filter(Column::isMandatory).map(Column::getCompetencyId).collect(java.util.stream.Collectors.toSet()));
                matchingScore = mandatory.isEmpty() ? 0 : Math.round(((float) mandoard.size() / mandatory.size()) * 100F);
            } else {
                assigned.addAll(achieved.stream().map(Column::getCompetencyId).collect(java.util.stream.Collectors.toSet()));
                if (achieved.size() >= jobProfile.getRequiredCount()) {
                    matchingScore = 100;
                    if (!all) matchingScore = Math.round(((float) achieved.size() / jobProfile.getRequiredCount()) * 100F);
                } else matchingScore = Math.round(((float) achieved.size() / jobProfile.getRequiredCount()) * 100F);
            }
        }
        // An empty image path becomes null before URL resolution; the summary is derived from the
        // bundle description, so title, description and summary all follow the chosen language.
        builder = JobProfile.builder().jobProfileId(jobProfileId).code(jobProfile.getCode()).imageUrl(ImageUrlResolver.resolve(txc.getSchemeAndAuthority(), (String) StringUtils.defaultIfEmpty(jobProfile.getImagePath(), null))).catalog(JobProfile.Catalog.builder().id(catalog.getId()).title(catalog.getTitle()).build()).title(bundle.getTitle()).description(bundle.getDescription()).summary(TextEscaper.summarize(bundle.getDescription()));
        // Elective count is the required count minus the mandatory count, or 0 when the required
        // count is 0 or less. Example: required 5, mandatory 2 gives 3 electives.
        builder.requiredCompetencies(JobProfile.RequiredCompetencies.builder().mandatory(mandatory.size()).elective(jobProfile.getRequiredCount() <= 0 ? 0 : jobProfile.getRequiredCount() - mandatory.size()).build());
        // Self-assign is offered only for unassigned profiles that pass isAccessible; unassign
        // only for assigned ones that pass canUnassign, so the two controls are never both true.
        profile = builder.controls(JobProfile.Controls.builder().isSelfAssignable(!assignedIds.contains(jobProfileId) && this.isAccessible(txc, pool, jobProfile)).isUnassignable(assignedIds.contains(jobProfileId) && this.canUnassign(txc, pool, jobProfile)).build()).build();
        // Unassigned profiles, or any profile in UNASSOCIATED mode, get the matching score; with
        // the flag set they return here with no status.
        if (AssociationMode.UNASSOCIATED.equals(am) || !assignedIds.contains(jobProfileId)) {
            profile.setMatchingScore(matchingScore);
            if (all) return profile;
        }
        // Status combines a bundle-resolved achievement key, the assignment method, the score as
        // percentage, and achieved counts split into mandatory and the remaining elective ones.
        profile.setStatus(JobProfile.Status.builder().achievementStatus(txc.getBundle().getString(this.buildAchievementStatus(txc.getContextManager(), conn, user, matchingScore, list, assigned))).assignmentMethod(this.buildAssignmentMethod(txc, conn, user, jobProfileId)).achievedPercentage(matchingScore).achievedCompetencies(JobProfile.Status.AchievedCompetencies.builder().mandatory(mandoard.size()).elective(achieved.size() - mandoard.size()).build()).build());
        // Assignment types are added only when an assignment record was passed in.
        if (assignment != null) profile.setAssignmentTypes(this.buildAssignmentTypes(txc.getBundle(), java.util.Collections.singletonList(assignment)));
        return profile;
    }

    /**
     * Requires both the self-assignment access check and permission on the profile's catalog.
     */
    public boolean isAccessible(final TransactionContext txc, final PermittedObjectPool pool, final JobProfileRecord jobProfile) {
        if (!this.hasJobProfileAccess(txc, jobProfile) || !this.isPermittedCatalogEntry(pool, jobProfile)) return false;
        return true;
    }

    /**
     * True only when the user holds MY_JOB_PROFILES and the profile is marked self-assignable.
     */
    public boolean hasJobProfileAccess(final TransactionContext txc, final JobProfileRecord jobProfile) {
        if (!txc.getAccessControl().hasPermission(Permission.MY_JOB_PROFILES) || !jobProfile.isSelfAssignable()) return false;
        return true;
    }

    /**
     * The numeric catalog id is turned into a string to check it against the permitted object
     * pool.
     */
    public boolean isPermittedCatalogEntry(final PermittedObjectPool pool, final JobProfileRecord jobProfile) {
        return pool.isPermitted(ObjectType.JOB_PROFILE_CATALOG, Integer.toString(jobProfile.getCatalogId()));
    }

    /**
     * Requires the self-assignment access check plus canManage.
     */
    public boolean canUnassign(final TransactionContext txc, final PermittedObjectPool pool, final JobProfileRecord jobProfile) {
        if (!this.hasJobProfileAccess(txc, jobProfile) || !this.canManage(txc, pool, jobProfile)) return false;
        return true;
    }

    /**
     * Catalog permission alone is enough, and the unassign-allowed setting also grants it when the
     * catalog is not permitted.
     */
    public boolean canManage(final TransactionContext txc, final PermittedObjectPool pool, final JobProfileRecord jobProfile) {
        return this.isPermittedCatalogEntry(pool, jobProfile) || txc.getContextManager().getConfiguration().getJobProfileSettings().isUnassignAllowed();
    }

    /**
     * Describes how the profile was assigned: picks one of three message keys, adds the assigner's
     * name and photo, and formats the assignment date from the stored assignment record.
     */
    private JobProfile.Status.AssignmentMethod buildAssignmentMethod(final TransactionContext txc, final Connection conn, final User user, final String jobProfileId) {
        final AutoAssignRecord auto;
        final UserName cName;
        final boolean all;
        final String personId;
        final boolean selfAssigned;
        final JobProfile.Status.AssignmentMethod.AssignmentMethodBuilder assignmentMethod;
        auto = RelationDao.findAssignmentRecord(conn, user.getUserKey(), jobProfileId);
        // Assigner name and id come from the same record, so the displayed user and the photo
        // lookup match.
        cName = auto.getAssignerName();
        all = AssociationMode.isEnabled();
        personId = auto.getAssignerId();
        String messageKey;
        // Default key when neither later condition applies.
        messageKey = decodeString(25590, -21239);
        selfAssigned = user.getUserId().equals(auto.getAssignerId());
        // The assigner id equal to the user's own id selects the self-assigned key.
        if (selfAssigned) messageKey = decodeString(25593, 32237);
        // Runs after the self check, so it overrides it. Example: self-assigned with the flag set
        // keeps the self key; a different assigner with an empty rule id gets this third key, as
        // does a self-assignment when the flag is not set.
        if ((!selfAssigned || !all) && "".equals(auto.getRuleId())) messageKey = decodeString(25595, -19669);
        assignmentMethod = JobProfile.Status.AssignmentMethod.builder().code(txc.getBundle().getString(messageKey));
        // The photo lookup runs only for a non-blank assigner id; otherwise the image URL is null
        // while the name fields are still copied.
        assignmentMethod.user(UserCoreInfo.builder().userId(personId).firstName(cName.getFirstName()).lastName(cName.getLastName()).userName(cName.getUserName()).imageUrl((StringUtils.isNotBlank(personId) ? UserCoreInfo.getImageUrl(txc.getSchemeAndAuthority(), txc.getContextManager().getUserPhotoService().findPhotos(conn, java.util.Collections.singletonList(personId)), personId) : null)).build());
        assignmentMethod.date(com.lorlator.db.Clock.format(auto.getAssignedDate()));
        return assignmentMethod.build();
    }

    /**
     * Returns one of three message keys. A score below 100, or no assigned competencies, gives the
     * key at the end; above 100 the middle key is returned without checks; exactly 100 first
     * checks each assigned competency and returns the first key when any is not achieved.
     */
    private String buildAchievementStatus(final ContextManager ctx, final Connection conn, final User user, final int matchingScore, final List<AppraisalItem> list, final Set<String> assignedCompetencies) {
        final boolean all;
        // Unlike the other methods this reads isDisabled; when it is set, only the first assigned
        // competency is checked.
        all = AssociationMode.isDisabled();
        if (matchingScore >= 100 && !assignedCompetencies.isEmpty()) {
            LoaderUtil loader;
            if (matchingScore == 100) {
                final Map<String, AppraisalItem> appraisalItemMap;
                final Map<String, CompetencyDrillDownData> drillDownMap;
                // Appraisal items keyed by competency id; Collectors.toMap throws on duplicate
                // competency ids.
                appraisalItemMap = list.stream().collect(java.util.stream.Collectors.toMap(AppraisalItem::getCompetencyId, java.util.function.Function.identity()));
                loader = new LoaderUtil(ctx, conn, ctx.getSettings());
                // Drill-downs are loaded only for the assigned competencies of this user at the
                // current time, then keyed by competency id.
                drillDownMap = loader.loadCompetencyDrillDowns(ImmutableList.of(user), com.google.common.base.Optional.of(assignedCompetencies), com.lorlator.db.Clock.now()).get(user.getUserKey()).stream().collect(java.util.stream.Collectors.toMap(CompetencyDrillDownData::getCompetencyId, java.util.function.Function.identity()));
                for (final String competencyId : assignedCompetencies) {
                    final AppraisalItem appraisalItem;
                    final CompetencyDrillDownData drillDownData;
                    appraisalItem = appraisalItemMap.get(competencyId);
                    drillDownData = drillDownMap.get(competencyId);
                    // Either lookup may be null for a competency; CompetenciesService decides from
                    // the item, the drill-down and the level it resolves from them.
                    if (CompetenciesService.isNotAchieved(ctx, appraisalItem, drillDownData, CompetenciesService.resolveLevel(appraisalItem, drillDownData))) return decodeString(25597, -2894);
                    if (all) break;
                }
            }
            return decodeString(25596, 2672);
        }
        return decodeString(25598, -2154);
    }

    /**
     * An empty list short-circuits to an immutable empty list; otherwise each assignment becomes a
     * type with its code and bundle-resolved title.
     */
    private List<JobProfile.JobProfileAssignmentType> buildAssignmentTypes(final MessageBundle bundle, final List<JobProfileAssignment> assignments) {
        if (assignments.isEmpty()) return Collections.emptyList();
        return assignments.stream().map((Function<? super JobProfileAssignment, ? extends JobProfile.JobProfileAssignmentType>) jobProfileAssignment -> buildAssignmentType(bundle, jobProfileAssignment)).collect(java.util.stream.Collectors.toList());
    }

    /**
     * Loads one profile for the current user; a missing profile throws ApiException2 with the id,
     * an inaccessible one throws PermissionException, otherwise details are built with a null
     * mode.
     */
    @Transactional
    public JobProfileDetails getJobProfile2(final TransactionContext txc, final String jobProfileId) {
        final Connection conn;
        final User user;
        final JobProfileRecord jobProfile;
        final Set<String> assignedIds;
        conn = txc.getConnection();
        user = txc.assignment().get();
        jobProfile = JobProfileDao.findFirst(conn, jobProfileId);
        if (jobProfile == null) throw new ApiException2(decodeString(25592, 12204), jobProfileId);
        assignedIds = this.findAssignedIds(conn, user);
        if (!this.hasAccess(txc, jobProfile, assignedIds)) throw new PermissionException(decodeString(25599, 26439));
        // A null mode counts as ASSOCIATED in buildDetails and enables both competencies and
        // courses, so this view always lists the competencies.
        return this.buildJobProfileDetails(txc, conn, user, null, jobProfile, assignedIds);
    }

    /**
     * Single-profile counterpart of the search loop: loads the same kinds of data limited to one
     * profile and builds details. Competencies and courses are included for every mode except
     * UNASSOCIATED.
     */
    public JobProfileDetails buildJobProfileDetails(final TransactionContext txc, final Connection conn, final User user, final AssociationMode am, final JobProfileRecord jobProfile, final Set<String> assignedIds) {
        final boolean all;
        final ContextManager ctx;
        final String jobProfileId;
        final JobProfile2 jobProfileLocale;
        final Map<String, JobProfileAssignment> assignmentMap;
        final Map<String, AppraisalItem> profileMap;
        final List<Column> columns;
        final boolean annoyOff;
        final boolean retireOff;
        final JobProfileRequest originalRequest;
        final JobProfileGroup group;
        final JobProfileDrillDownData pdData;
        final JobProfileDetails details;
        all = AssociationMode.isEnabled();
        ctx = txc.getContextManager();
        jobProfileId = jobProfile.getId();
        // Uses the primary bundle chosen for the user rather than loading every language bundle as
        // the search does.
        jobProfileLocale = LanguageBundleResolver.selectPrimaryBundle(user, jobProfile);
        assignmentMap = (new RelationDao(conn)).findAssignments(user.getUserKey(), java.util.Collections.singleton(jobProfileId));
        profileMap = RelationDao.findAppraisalItems(conn, user.getUserKey());
        columns = JobProfileDao.findByPerson(conn, jobProfileId);
        // Both include flags take the same value: false only for UNASSOCIATED, true for null,
        // ASSOCIATED and ALL.
        annoyOff = !AssociationMode.UNASSOCIATED.equals(am);
        retireOff = annoyOff;
        originalRequest = JobProfileRequest.builder().mode(am).includeCompetencies(annoyOff).includeCourses(retireOff).user(user).assignedIds(assignedIds).build();
        // Loads groups for the user at the context time and takes the first; this profile's
        // drill-down may be null, which buildCompetencyDtoFor accepts.
        group = new LoaderUtil(ctx, conn, ctx.getSettings(), true).loadJobProfileGroups(ImmutableList.of(user), com.lorlator.db.Clock.fromDate((Date) ctx.getCurrentTime())).get(0);
        pdData = group.getDrillDownMap().get(jobProfileId);
        details = this.buildDetails(txc, originalRequest, jobProfile, jobProfileLocale, profileMap, columns, pdData, assignmentMap.get(jobProfileId));
        // The trace is written only when the flag is not set.
        if (!all) ViewContext.trace(decodeString(25594, 16629));
        return details;
    }

    /**
     * Shared by search and single-profile paths. Competency bundle details for all columns are
     * fetched in one call, the profile DTO is built, and competency entries are added only for a
     * null or ASSOCIATED mode with at least one include flag.
     */
    private JobProfileDetails buildDetails(final TransactionContext txc, final JobProfileRequest originalRequest, final JobProfileRecord jobProfile, final JobProfile2 jobProfile2, final Map<String, AppraisalItem> profileMap, final List<Column> columns, final JobProfileDrillDownData pdData, final JobProfileAssignment assignment) {
        final AssociationMode am;
        final boolean includeCompetencies;
        final boolean includeCourses;
        final Map<String, BundleDetails> competencies;
        final JobProfileDetails details;
        am = originalRequest.getMode();
        includeCompetencies = originalRequest.isIncludeCompetencies();
        includeCourses = originalRequest.isIncludeCourses();
        competencies = CompetencyDao.findCompetencies(txc.getConnection(), columns.stream().map(Column::getCompetencyId).collect(java.util.stream.Collectors.toList()));
        // buildJobProfile gets the appraisal values as a new list, while the map itself is kept
        // for the per-competency lookups below.
        details = JobProfileDetails.builder().jobProfile(this.buildJobProfile(txc, originalRequest, jobProfile2, new ArrayList<AppraisalItem>(profileMap.values()), columns, jobProfile, assignment)).build();
        // In the search path with ALL or UNASSOCIATED this is skipped, so those results carry no
        // competency list.
        if ((am == null || AssociationMode.ASSOCIATED.equals(am)) && (includeCompetencies || includeCourses)) {
            details.setCompetencies(columns.stream().map(column -> buildCompetencyDtoFor(txc, competencies, profileMap, pdData, includeCourses, column)).collect(java.util.stream.Collectors.toList()));
        }
        return details;
    }

    /**
     * Wraps CompetenciesService output: the competency, its courses only when included, and the
     * related job-profile competency when present.
     */
    private JobProfileDetails.JobProfileCompetencyDto buildCompetencyDto(final TransactionContext txc, final BundleDetails bundleDetail, final Column column, final AppraisalItem appraisalItem, final CompetencyDrillDownItem pdItem, final boolean includeCourses) {
        final CompetencyDetails dto;
        final JobProfileDetails.JobProfileCompetencyDto.JobProfileCompetencyDtoBuilder builder;
        final List courses;
        dto = CompetenciesService.buildCompetencyDetails(txc, bundleDetail, column, appraisalItem, pdItem, includeCourses);
        builder = JobProfileDetails.JobProfileCompetencyDto.builder().competency(dto.getCompetency());
        courses = (includeCourses ? dto.getCourses() : null);
        // A missing related job profile gives a null job-profile competency rather than an
        // exception.
        builder.courses(courses).jobProfileCompetency(dto.getRelatedJobProfile() == null ? null : dto.getRelatedJobProfile().getJobProfileCompetency());
        return builder.build();
    }

    /**
     * An assigned profile is always visible, even if inactive or not permitted; otherwise it must
     * be active and permitted as a JOB_PROFILE object.
     */
    private boolean hasAccess(final TransactionContext txc, final JobProfileRecord jobProfile, final Set<String> assignedIds) {
        if (assignedIds.contains(jobProfile.getId())) return true;
        if (!jobProfile.active || !txc.getPermittedObjectPool().isPermitted(ObjectType.JOB_PROFILE, jobProfile.getId())) return false;
        return true;
    }

    /**
     * Assigns the profile to the current user. An already-assigned profile returns its details
     * unchanged; otherwise it must exist, be active and sit in a permitted catalog, and pass the
     * access check before FlagHelper assigns it.
     */
    @Transactional
    public JobProfileDetails assignJobProfile(final TransactionContext txc, final String jobProfileId) throws BadRequestException {
        final Connection conn;
        final User user;
        final Set<String> assignedIds;
        final JobProfileRecord jobProfile;
        conn = txc.getConnection();
        user = txc.assignment().get();
        assignedIds = this.findAssignedIds(conn, user);
        jobProfile = JobProfileDao.findFirst(conn, jobProfileId);
        // This early return runs before the catalog and access checks, so assigned profiles keep
        // returning details even after those permissions change.
        if (jobProfile != null && assignedIds.contains(jobProfileId)) {
            return this.buildJobProfileDetails(txc, conn, user, AssociationMode.ASSOCIATED, jobProfile, assignedIds);
        }
        final PermittedObjectPool pool;
        pool = txc.getPermittedObjectPool();
        // Missing, inactive and non-permitted-catalog profiles all raise the same not-found
        // exception with the id.
        if (jobProfile == null || !jobProfile.active || !this.isPermittedCatalogEntry(pool, jobProfile)) {
            throw new ApiException2(decodeString(25592, 12204), jobProfileId);
        }
        this.checkAccess(txc, jobProfile);
        final String creator;
        creator = user.getUserId();
        // A false result from the assignment helper becomes a BadRequestException, and the id is
        // not added to the local set.
        if (!FlagHelper.assignJobProfiles(conn, txc.getContextManager(), creator, user.getOrganizationId(), creator, null, java.util.Collections.singletonList(jobProfileId), null)) {
            throw new BadRequestException();
        }
        // The local set is updated instead of reloaded, so the returned details already show the
        // profile as assigned.
        assignedIds.add(jobProfileId);
        return this.buildJobProfileDetails(txc, conn, user, AssociationMode.ASSOCIATED, jobProfile, assignedIds);
    }

    /**
     * Removes the profile from the current user. Existence, activity, canManage and access are
     * checked first; a profile that is not assigned returns details unchanged; after unassigning,
     * the relation is read again and a remaining assignment raises BadRequestException.
     */
    @Transactional
    public JobProfileDetails unassignJobProfile(final TransactionContext txc, final String jobProfileId) throws BadRequestException {
        final Connection conn;
        final User user;
        final Set<String> assignedIds;
        final PermittedObjectPool pool;
        final JobProfileRecord jobProfile;
        conn = txc.getConnection();
        user = txc.assignment().get();
        pool = txc.getPermittedObjectPool();
        jobProfile = JobProfileDao.findFirst(conn, jobProfileId);
        // Uses canManage rather than the catalog check alone, so the unassign-allowed setting also
        // admits profiles from non-permitted catalogs.
        if (jobProfile == null || !jobProfile.active || !this.canManage(txc, pool, jobProfile)) {
            throw new ApiException2(decodeString(25592, 12204), jobProfileId);
        }
        this.checkAccess(txc, jobProfile);
        assignedIds = this.findAssignedIds(conn, user);
        if (!assignedIds.contains(jobProfileId)) return this.buildJobProfileDetails(txc, conn, user, AssociationMode.UNASSOCIATED, jobProfile, assignedIds);
        final String userId;
        userId = user.getUserId();
        // The data-access handler is built from the context manager and the transaction's
        // assignment id, or null when there is none.
        FlagHelper.unassignJobProfile(txc.getConnection(), txc.getContextManager(), DataAccessFactory.getHandler(txc.getContextManager(), txc.assignmentId().orNull()), jobProfileId, userId);
        // Reads the relation after the helper call; the helper's own result is not used, so this
        // read decides success.
        if (new RelationDao(conn).isAssigned(userId, jobProfileId)) throw new BadRequestException();
        // Updates the local set so the rebuilt details show the profile as no longer assigned.
        assignedIds.remove(jobProfileId);
        return this.buildJobProfileDetails(txc, conn, user, AssociationMode.UNASSOCIATED, jobProfile, assignedIds);
    }

    /**
     * Throws a PermissionException without a message when hasJobProfileAccess fails.
     */
    private void checkAccess(final TransactionContext txc, final JobProfileRecord jobProfile) {
        if (!this.hasJobProfileAccess(txc, jobProfile)) {
            throw new PermissionException();
        }
    }

    /**
     * Looks up bundle details and the appraisal item by the column's competency id; either may be
     * null, and the drill-down item is looked up only when drill-down data exists.
     */
    private JobProfileDetails.JobProfileCompetencyDto buildCompetencyDtoFor(final TransactionContext txc, final Map<String, BundleDetails> competencies, final Map<String, AppraisalItem> profileMap, final JobProfileDrillDownData pdData, final boolean includeCourses, final Column column) {
        final BundleDetails dto;
        final AppraisalItem profile;
        final CompetencyDrillDownItem pdItem;
        dto = competencies.get(column.getCompetencyId());
        profile = profileMap.get(column.getCompetencyId());
        pdItem = (pdData != null) ? pdData.getCompetency(column.getCompetencyId()) : null;
        return this.buildCompetencyDto(txc, dto, column, profile, pdItem, includeCourses);
    }

    /**
     * Copies the assignment code and resolves its title key through the message bundle.
     */
    private static JobProfile.JobProfileAssignmentType buildAssignmentType(final MessageBundle bundle, final JobProfileAssignment assignment) {
        return JobProfile.JobProfileAssignmentType.builder().code(assignment.getCode()).title(bundle.getString(assignment.getTitleKey())).build();
    }

    /**
     * A level matches when its id equals the column's required level id.
     */
    private static boolean matchesCompetency(final Column column, final MailMessage level) {
        return level.getLevelId().equals(column.getRequiredLevelId());
    }

    /**
     * The rank of the appraised level is the score compared against a required level's priority.
     */
    private static Integer getScore(final AppraisalItem a) {
        return a.getLevel().getRank();
    }

    /**
     * Sort key for the search results.
     */
    private static String getTitle2(final JobProfiles.JobProfileDto dto) {
        return dto.getJobProfileDetails().getJobProfile().getTitle();
    }

    /**
     * Negated membership test, used to drop already-assigned ids from the unassigned matches.
     */
    private static boolean isNotInSet(final Set<String> ids, final String id) {
        return !ids.contains(id);
    }

    /**
     * The id is mapped to a slot in the nine-entry tables, so any id mapping outside 0 to 8
     * throws. A slot is decoded once and cached, so later calls for that slot return the cached
     * text whatever seed they pass.
     */
    private static String decodeString(final int id, final int seed) {
        final int index = (id ^ 0x63fe) & 0xffff;
        if (DECODED_STRINGS[index] == null) {
            final char[] chars = ENCODED_STRINGS[index].toCharArray();
            final int offset;
            // The low byte of the first stored char picks an offset from a fixed 256-entry table;
            // the mask keeps the value within 0 to 255, so the default branch only serves 255.
            switch (chars[0] & 0xff) {
                case 0: offset = 84; break;
                case 1: offset = 128; break;
                case 2: offset = 204; break;
                case 3: offset = 102; break;
                case 4: offset = 185; break;
                case 5: offset = 90; break;
                case 6: offset = 138; break;
                case 7: offset = 195; break;
                case 8: offset = 165; break;
                case 9: offset = 14; break;
                case 10: offset = 35; break;
                case 11: offset = 179; break;
                case 12: offset = 55; break;
                case 13: offset = 168; break;
                case 14: offset = 190; break;
                case 15: offset = 129; break;
                case 16: offset = 146; break;
                case 17: offset = 166; break;
                case 18: offset = 38; break;
                case 19: offset = 212; break;
                case 20: offset = 160; break;
                case 21: offset = 18; break;
                case 22: offset = 237; break;
                case 23: offset = 219; break;
                case 24: offset = 24; break;
                case 25: offset = 177; break;
                case 26: offset = 4; break;
                case 27: offset = 181; break;
                case 28: offset = 247; break;
                case 29: offset = 155; break;
                case 30: offset = 29; break;
                case 31: offset = 101; break;
                case 32: offset = 209; break;
                case 33: offset = 67; break;
                case 34: offset = 19; break;
                case 35: offset = 42; break;
                case 36: offset = 251; break;
                case 37: offset = 116; break;
                case 38: offset = 243; break;
                case 39: offset = 154; break;
                case 40: offset = 169; break;
                case 41: offset = 17; break;
                case 42: offset = 136; break;
                case 43: offset = 13; break;
                case 44: offset = 133; break;
                case 45: offset = 244; break;
                case 46: offset = 74; break;
                case 47: offset = 170; break;
                case 48: offset = 211; break;
                case 49: offset = 87; break;
                case 50: offset = 218; break;
                case 51: offset = 164; break;
                case 52: offset = 34; break;
                case 53: offset = 88; break;
                case 54: offset = 196; break;
                case 55: offset = 9; break;
                case 56: offset = 151; break;
                case 57: offset = 82; break;
                case 58: offset = 230; break;
                case 59: offset = 43; break;
                case 60: offset = 91; break;
                case 61: offset = 66; break;
                case 62: offset = 61; break;
                case 63: offset = 214; break;
                case 64: offset = 2; break;
                case 65: offset = 5; break;
                case 66: offset = 184; break;
                case 67: offset = 131; break;
                case 68: offset = 140; break;
                case 69: offset = 98; break;
                case 70: offset = 246; break;
                case 71: offset = 105; break;
                case 72: offset = 193; break;
                case 73: offset = 253; break;
                case 74: offset = 252; break;
                case 75: offset = 71; break;
                case 76: offset = 3; break;
                case 77: offset = 63; break;
                case 78: offset = 217; break;
                case 79: offset = 92; break;
                case 80: offset = 223; break;
                case 81: offset = 31; break;
                case 82: offset = 73; break;
                case 83: offset = 10; break;
                case 84: offset = 7; break;
                case 85: offset = 26; break;
                case 86: offset = 86; break;
                case 87: offset = 69; break;
                case 88: offset = 83; break;
                case 89: offset = 52; break;
                case 90: offset = 143; break;
                case 91: offset = 236; break;
                case 92: offset = 234; break;
                case 93: offset = 255; break;
                case 94: offset = 1; break;
                case 95: offset = 232; break;
                case 96: offset = 124; break;
                case 97: offset = 27; break;
                case 98: offset = 40; break;
                case 99: offset = 142; break;
                case 100: offset = 59; break;
                case 101: offset = 45; break;
                case 102: offset = 77; break;
                case 103: offset = 233; break;
                case 104: offset = 123; break;
                case 105: offset = 167; break;
                case 106: offset = 180; break;
                case 107: offset = 141; break;
                case 108: offset = 6; break;
                case 109: offset = 104; break;
                case 110: offset = 22; break;
                case 111: offset = 44; break;
                case 112: offset = 192; break;
                case 113: offset = 79; break;
                case 114: offset = 215; break;
                case 115: offset = 49; break;
                case 116: offset = 187; break;
                case 117: offset = 188; break;
                case 118: offset = 202; break;
                case 119: offset = 57; break;
                case 120: offset = 126; break;
                case 121: offset = 127; break;
                case 122: offset = 85; break;
                case 123: offset = 114; break;
                case 124: offset = 21; break;
                case 125: offset = 96; break;
                case 126: offset = 226; break;
                case 127: offset = 108; break;
                case 128: offset = 113; break;
                case 129: offset = 171; break;
                case 130: offset = 58; break;
                case 131: offset = 28; break;
                case 132: offset = 239; break;
                case 133: offset = 162; break;
                case 134: offset = 120; break;
                case 135: offset = 30; break;
                case 136: offset = 70; break;
                case 137: offset = 176; break;
                case 138: offset = 46; break;
                case 139: offset = 100; break;
                case 140: offset = 210; break;
                case 141: offset = 89; break;
                case 142: offset = 107; break;
                case 143: offset = 72; break;
                case 144: offset = 208; break;
                case 145: offset = 47; break;
                case 146: offset = 8; break;
                case 147: offset = 197; break;
                case 148: offset = 97; break;
                case 149: offset = 242; break;
                case 150: offset = 157; break;
                case 151: offset = 15; break;
                case 152: offset = 145; break;
                case 153: offset = 158; break;
                case 154: offset = 227; break;
                case 155: offset = 191; break;
                case 156: offset = 144; break;
                case 157: offset = 78; break;
                case 158: offset = 134; break;
                case 159: offset = 216; break;
                case 160: offset = 139; break;
                case 161: offset = 229; break;
                case 162: offset = 205; break;
                case 163: offset = 178; break;
                case 164: offset = 220; break;
                case 165: offset = 163; break;
                case 166: offset = 149; break;
                case 167: offset = 194; break;
                case 168: offset = 156; break;
                case 169: offset = 248; break;
                case 170: offset = 222; break;
                case 171: offset = 241; break;
                case 172: offset = 221; break;
                case 173: offset = 75; break;
                case 174: offset = 48; break;
                case 175: offset = 37; break;
                case 176: offset = 12; break;
                case 177: offset = 238; break;
                case 178: offset = 183; break;
                case 179: offset = 153; break;
                case 180: offset = 76; break;
                case 181: offset = 64; break;
                case 182: offset = 119; break;
                case 183: offset = 125; break;
                case 184: offset = 240; break;
                case 185: offset = 225; break;
                case 186: offset = 32; break;
                case 187: offset = 117; break;
                case 188: offset = 199; break;
                case 189: offset = 150; break;
                case 190: offset = 20; break;
                case 191: offset = 132; break;
                case 192: offset = 94; break;
                case 193: offset = 249; break;
                case 194: offset = 207; break;
                case 195: offset = 56; break;
                case 196: offset = 172; break;
                case 197: offset = 95; break;
                case 198: offset = 0; break;
                case 199: offset = 33; break;
                case 200: offset = 106; break;
                case 201: offset = 41; break;
                case 202: offset = 122; break;
                case 203: offset = 80; break;
                case 204: offset = 161; break;
                case 205: offset = 130; break;
                case 206: offset = 235; break;
                case 207: offset = 109; break;
                case 208: offset = 200; break;
                case 209: offset = 231; break;
                case 210: offset = 228; break;
                case 211: offset = 99; break;
                case 212: offset = 186; break;
                case 213: offset = 224; break;
                case 214: offset = 103; break;
                case 215: offset = 174; break;
                case 216: offset = 121; break;
                case 217: offset = 118; break;
                case 218: offset = 213; break;
                case 219: offset = 254; break;
                case 220: offset = 60; break;
                case 221: offset = 182; break;
                case 222: offset = 245; break;
                case 223: offset = 25; break;
                case 224: offset = 54; break;
                case 225: offset = 152; break;
                case 226: offset = 137; break;
                case 227: offset = 68; break;
                case 228: offset = 201; break;
                case 229: offset = 148; break;
                case 230: offset = 39; break;
                case 231: offset = 198; break;
                case 232: offset = 81; break;
                case 233: offset = 203; break;
                case 234: offset = 36; break;
                case 235: offset = 189; break;
                case 236: offset = 11; break;
                case 237: offset = 23; break;
                case 238: offset = 173; break;
                case 239: offset = 206; break;
                case 240: offset = 147; break;
                case 241: offset = 135; break;
                case 242: offset = 50; break;
                case 243: offset = 53; break;
                case 244: offset = 51; break;
                case 245: offset = 175; break;
                case 246: offset = 65; break;
                case 247: offset = 111; break;
                case 248: offset = 93; break;
                case 249: offset = 62; break;
                case 250: offset = 115; break;
                case 251: offset = 250; break;
                case 252: offset = 110; break;
                case 253: offset = 159; break;
                case 254: offset = 112; break;
                default: offset = 16; break;
            }
            // Starting key for even positions: the seed's low byte minus the offset, wrapped into
            // 0 to 255. Example: low byte 20 and offset 50 gives 20 - 50 + 256 = 226.
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Starting key for odd positions comes the same way from the second byte of the seed.
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions are decoded with separate keys that each evolve only from
            // chars at their own parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // After each char, the key is rotated right by three bits within a byte and
                    // XORed with the decoded char, so every char depends on those before it and
                    // decoding must start at the first char.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The decoded text is interned and stored, so each slot is decoded at most once per
            // successful call.
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }
}
