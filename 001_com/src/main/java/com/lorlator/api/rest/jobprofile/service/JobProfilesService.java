/*
 * Serves the job-profile REST endpoints for the user behind the request's assignment: it lists
 * profiles, shows one profile, and assigns or unassigns a profile. findJobProfiles turns its
 * parameters into a JobProfileQuery, resolves candidate ids from the assigned set, a search-index
 * query and a title lookup, then bulk-loads records, bundles, competency records and drill-down
 * data and builds one sorted DTO per id. getJobProfile2, assignJobProfile and unassignJobProfile
 * each check existence and permissions, may change the assignment, and then rebuild a single
 * profile through buildJobProfileDetails. Both paths end in buildDetails and buildJobProfile,
 * which compute the matching score, counts, controls and status. Message keys and exception texts
 * come from decryptString, which decodes entries of a static string table on first use and caches
 * them.
 */
package com.lorlator.api.rest.jobprofile.service;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.lorlator.format.NameFormatter;
import com.lorlator.api.rest.competency.service.CompetenciesService;
import com.lorlator.api.rest.competency.dto.CompetencyDetails;
import com.lorlator.api.rest.competency.dto.JobProfileCompetency;
import com.lorlator.api.rest.core.exception.ApiException;
import com.lorlator.api.rest.core.image.ImageUrls;
import com.lorlator.api.rest.course.dto.UserCoreInfo;
import com.lorlator.api.rest.jobprofile.dto.JobProfile;
import com.lorlator.api.rest.jobprofile.dto.JobProfileDetails;
import com.lorlator.api.rest.jobprofile.dto.JobProfiles;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.assignment.JobProfileAssignment;
import com.lorlator.appl.language.BundleResolver;
import com.lorlator.appl.language.JobProfileLanguageManager;
import com.lorlator.appl.manager.CompetencyDrillDown;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.JobProfileDrillDownData;
import com.lorlator.appl.manager.LearningPathJobUser;
import com.lorlator.appl.usersearch.AssignmentService;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.user.LearningObjectFilter;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.search.IndexQuery;
import com.lorlator.core.index.search.IndexResult;
import com.lorlator.core.index.search.IndexSearcher2;
import com.lorlator.dao.appl.drilldown.DrillDownLoader;
import com.lorlator.dao.competency.AssignmentDao;
import com.lorlator.dao.competency.CatalogDao;
import com.lorlator.dao.competency.CompetencyDao2;
import com.lorlator.dao.competency.JobProfileCompetencyRow;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.dao.order.JobProfileBundle;
import com.lorlator.hierarchy.Clock;
import com.lorlator.lookup.LookupFactory;
import com.lorlator.objects.ObjectType;
import com.lorlator.model.entity.CatalogInfo;
import com.lorlator.model.entity.CompetencyItem;
import com.lorlator.model.entity.CompetencyMatch;
import com.lorlator.model.entity.CompetencyRecord;
import com.lorlator.model.entity.JobProfileRecord;
import com.lorlator.servlet.BadRequestException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.comp.QueryCatalog;
import com.lorlator.tx.comp.autoassign.AutoAssignment;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring-managed service with no instance fields; the only state it keeps is the pair of static
 * string tables filled in once by the static initializer and read by decryptString.
 */
@Service
public class JobProfilesService {
    /**
     * Holds the encoded strings produced by the static initializer, one per slot; decryptString
     * maps its id argument to a slot here, so every id passed in must map to an index from 0 to 8.
     */
    private static final String[] STRING_DATA;
    /**
     * Same length as STRING_DATA and starts all null; decryptString fills a slot the first time it
     * decodes that entry and returns the cached value after that.
     */
    private static final String[] STRING_CACHE;

    // Decodes the class's string table
    static {
        // The table has room for 9 entries, so the chunks in both data blocks together must number
        // 9 or fewer, or the store into decoded fails with an ArrayIndexOutOfBoundsException;
        // count is the next free slot.
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // The first chunk's length is the char code of this literal; each later length is read
        // from the data as the char stored right after the previous chunk.
        char chunkLength = '+';
        // Starting at -1 lets the pre-increment at the top of the loop land on index 0 for the
        // first chunk.
        int position = -1;
        // Runs in two phases. Stage -1 walks the first data block with key 195 and restarts this
        // outer loop for each chunk. When that block is used up, the code switches to the second
        // block with its own first length and key 69, marks stage 0, and stays in the inner loop
        // until that block is used up too.
        outer:
        while (true) {
            int key = 195;
            position++;
            // Each block is laid out as chunk, length char, chunk, length char and so on; the
            // chunk always starts one past the previous length char.
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int index = 0;
                // The first character is decoded even for chunks of length one or less
                do {
                    // The mask cycles through seven constants by character position, so equal
                    // characters seven places apart share a mask while neighbouring ones do not.
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 188;
                            break;
                        case 1:
                            mask = 129;
                            break;
                        case 2:
                            mask = 183;
                            break;
                        case 3:
                            mask = 236;
                            break;
                        case 4:
                            mask = 132;
                            break;
                        case 5:
                            mask = 42;
                            break;
                        default:
                            mask = 150;
                            break;
                    }
                    // Each char is XORed with the phase key combined with the position mask, so
                    // the same chunk gives different results under the two phase keys.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < length);
                // Interning makes equal decoded strings share one instance in the string pool.
                String value = new String(chars).intern();
                // Stage 0 is the second block and ends the whole initializer when its data runs
                // out; the default branch handles the first block and, on running out, sets up the
                // second block instead of finishing.
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        // Moving past the chunk lands position on the length char; if that is
                        // still inside the data, its code becomes the next chunk's length.
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        // Both static finals are assigned only here, after the last chunk of the
                        // second block, which is the initializer's only exit.
                        STRING_DATA = decoded;
                        STRING_CACHE = new String[9];
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        // Switches the loop to the second data block; position goes back to -1 so
                        // the increment below starts that block at index 0.
                        data = "";
                        dataLength = ""
                                .length();
                        chunkLength = ')';
                        position = -1;
                        break;
                }
                // Second-phase key; the increment either steps past the length char just read or,
                // right after the switch, moves from -1 to the block's start.
                key = 69;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * Lists profiles for the current assignment, which must be present in the context. The flag
     * visible becomes the query's assigned value and skillsrelevant becomes available;
     * buildDetails uses these to decide whether to attach competency lists. The assigned-id set is
     * loaded once and shared by id resolution and by the per-profile controls.
     */
    @Transactional
    public JobProfiles findJobProfiles(TransactionContext context, String query, AssociationFilter associationFilter, String title, boolean visible, boolean skillsrelevant) {
        Connection connection = context.getConnection();
        UserAssignment assignment = context.assignment().get();

        JobProfileQuery jobProfileQuery = JobProfileQuery.builder()
                .searchTerm(query)
                .association(associationFilter)
                .title(title)
                .assigned(visible)
                .available(skillsrelevant)
                .assignment(assignment)
                .ids(loadAssignedIds(connection, assignment))
                .build();

        // The id set already reflects the association filter, the search term and the title;
        // buildProfileDtos only loads and shapes data for these ids.
        Set<String> ids = resolveJobProfileIds(context, connection, jobProfileQuery);

        List<JobProfiles.JobProfileDto> dtos = buildProfileDtos(context, jobProfileQuery, ids);

        return JobProfiles.builder()
                .data(dtos)
                .build();
    }

    /**
     * The association filter must not be null, because the switch below throws
     * NullPointerException on a null enum. UNASSOCIATED returns index hits, cut to title matches
     * when a title is given and stripped of assigned ids. ASSOCIATED returns assigned ids,
     * narrowed by the search term and the title. ALL returns both. Example: assigned {A,B}, index
     * hits {A,C,D}, title matches {A,C}. The hits cut to titles give {A,C}, and removing assigned
     * ids leaves {C}. If the restricted search returns {A}, then ALL yields {A,C}.
     */
    private Set<String> resolveJobProfileIds(TransactionContext context, Connection connection, JobProfileQuery query) {
        AssociationFilter associationFilter = query.getAssociation();
        String searchTerm = query.getSearchTerm();
        String title = query.getTitle();
        UserAssignment assignment = query.getAssignment();
        Set<String> assignedIds = query.getIds();

        IndexSearcher2 searcher = new IndexSearcher2(context.getContextManager());

        List<String> titleIds = loadIdsByTitle(connection, title);
        // Works on a copy because retainAll below would otherwise shrink the query's own assigned
        // set, which buildJobProfile later reads to decide the self-assign and unassign controls.
        Set<String> assignedMatches = new HashSet<>(assignedIds);
        Set<String> addableIds = new HashSet<>();

        // A given title with no matching profile ends the search at once with an empty result for
        // every filter value, skipping the index search.
        if (StringUtils.isNotBlank(title) && titleIds.isEmpty()) {
            // No title matches at all
            return addableIds;
        }

        if (associationFilter == AssociationFilter.UNASSOCIATED || associationFilter == AssociationFilter.ALL) {
            // Add not yet assigned IDs
            IndexQuery indexQuery = buildSearchQuery(context, searchTerm, connection, assignment);
            // Searches the catalogs chosen by buildSearchQuery; the result still contains assigned
            // profiles, which are removed just below.
            Set<String> foundIds = search(searcher, indexQuery);

            if (StringUtils.isNotBlank(title)) {
                foundIds.retainAll(titleIds);
            }

            // Leaves only profiles the user does not hold yet, so the unassociated part never
            // overlaps the assigned part.
            addableIds = foundIds.stream()
                    .filter(id -> isNotInSet(assignedIds, id))
                    .collect(Collectors.toSet());
        }

        if (associationFilter == AssociationFilter.ASSOCIATED || associationFilter == AssociationFilter.ALL) {
            // Reduce assigned IDs to ones we can see in the current context
            if (StringUtils.isNotBlank(searchTerm) && !assignedIds.isEmpty()) {
                IndexQuery indexQuery = buildSearchQuery(context, searchTerm, connection, assignment);

                // Reuses the catalog query but limits its hits to the assigned ids, so
                // assignedMatches ends up as the assigned profiles that match the term.
                indexQuery.setExactMatch(false);
                indexQuery.setIds(assignedIds);
                assignedMatches = search(searcher, indexQuery);
            }

            if (StringUtils.isNotBlank(title)) {
                assignedMatches.retainAll(titleIds);
            }
        }

        switch (associationFilter) {
            case UNASSOCIATED:
                return addableIds;
            case ASSOCIATED:
                return assignedMatches;
            default:
                break;
        }

        // Only ALL reaches here. Unassociated ids exclude every assigned id and assignedMatches
        // holds only assigned ids, so the union joins two disjoint sets.
        addableIds.addAll(assignedMatches);
        return addableIds;
    }

    /**
     * System administrators search across all catalogs; everyone else searches only the catalogs
     * loaded for their assignment id. Both branches then get the same filter, published, archived
     * and searchable settings, so the two queries differ only in catalog scope.
     */
    private IndexQuery buildSearchQuery(TransactionContext context, String searchTerm, Connection connection, UserAssignment assignment) {
        IndexQuery indexQuery;

        if (context.isSystemAdministrator()) {
            indexQuery = IndexQuery.createForAllCatalogs(searchTerm, false, null, null, assignment);
        } else {
            ContextManager contextManager = context.getContextManager();
            indexQuery = IndexQuery.create(searchTerm, false, null,
                    QueryCatalog.forCatalogs(contextManager.loadCatalogs(assignment.getAssignmentId(), connection)), null,
                    assignment);
        }

        indexQuery.setFilter(LearningObjectFilter.ALL.getValue());
        indexQuery.setPublished(false);
        indexQuery.setIncludeArchived(true);
        indexQuery.setSearchable(true);
        return indexQuery;
    }

    /**
     * Returns a fresh mutable HashSet; assignJobProfile and unassignJobProfile add to or remove
     * from it so the details they return show the new state without reading the database again.
     */
    public Set<String> loadAssignedIds(Connection connection, UserAssignment assignment) {
        return new HashSet<>(AssignmentDao.listAssignedIds(connection, assignment.getAssignmentId()));
    }

    /**
     * A blank title yields an empty list without touching the database, which resolveJobProfileIds
     * relies on when it treats an empty list as no title restriction.
     */
    public List<String> loadIdsByTitle(Connection connection, String title) {
        if (StringUtils.isBlank(title)) {
            return Collections.emptyList();
        }

        return JobProfileDao.queryNames(connection, title);
    }

    /**
     * Keeps only the ids of the hits; duplicates collapse into one set element.
     */
    public Set<String> search(IndexSearcher2 searcher, IndexQuery out) {
        Set<String> assignedResultIds = searcher.search(out).getIds()
                .stream()
                .map(IndexResult::getId)
                .collect(Collectors.toSet());
        return assignedResultIds;
    }

    /**
     * An empty id set returns at once, before any of the bulk loads. Otherwise it loads bundles,
     * the assignment's competency records, job profile records, drill-down data and assignment
     * rows once for all ids. Competency rows are the exception: they are still queried once per
     * profile inside the loop. The output is sorted by resolved title, because HashSet iteration
     * order is unspecified.
     */
    private List<JobProfiles.JobProfileDto> buildProfileDtos(TransactionContext context, JobProfileQuery query, Set<String> ids) {
        if (ids.isEmpty()) {
            return Collections.emptyList();
        }

        UserAssignment assignment = query.getAssignment();
        List<JobProfiles.JobProfileDto> dtos = new ArrayList<>();

        Connection connection = context.getConnection();
        ContextManager contextManager = context.getContextManager();

        // Load all data at once to reduce number of queries
        JobProfileLanguageManager languageManager = new JobProfileLanguageManager(context.getConnection(), context.getIDManager(),
                context.getPermittedObjectPool(), contextManager.getSystemLanguage(), contextManager.getLocale());
        // Guava Multimap.get returns an empty collection, never null, for ids without user
        // bundles, so the isEmpty check below needs no null check.
        Multimap<String, JobProfileBundle> bundlesById = languageManager.loadBundles(ids);
        Map<String, CompetencyRecord> records = AssignmentDao.loadCompetencyRecords(connection, assignment.getAssignmentId());
        List<JobProfileRecord> jobProfiles = JobProfileDao.loadAll(connection, ids);
        // Collectors.toMap throws IllegalStateException if two records share a job profile id.
        Map<String, JobProfileRecord> jobProfileMap = jobProfiles.stream().collect(Collectors.toMap(
                JobProfileRecord::getJobProfileId,
                Function.identity()));
        DrillDownLoader drillDownLoader = new DrillDownLoader(contextManager, connection, contextManager.getPermittedObjectPool(), true);
        // One assignment is passed in, so the loader's list holds one entry and get(0) takes it.
        LearningPathJobUser drillDownResult = drillDownLoader
                .load(ImmutableList.of(assignment), Clock.toTimestamp(contextManager.getCurrentDate()))
                .get(0);
        Map<String, JobProfileDrillDownData> jobProfileDrillDownMap = drillDownResult.getJobProfileMap();
        // Ids with no assignment row get null here; buildJobProfile then leaves assignment types
        // unset.
        Map<String, JobProfileAssignment> assignmentMap = new AssignmentDao(connection).loadAssignments(assignment.getAssignmentId(), ids);

        for (String id : ids) {
            JobProfileRecord record = jobProfileMap.get(id);

            if (record != null || AssociationFilter.getIndices() == null) {
                JobProfileBundle bundle = record.getPrimaryBundle();
                // The record's primary bundle is the default text; when the user has bundles for
                // the profile, BundleResolver picks one of them for the assignment instead.
                Collection<JobProfileBundle> userBundles = bundlesById.get(id);

                if (!userBundles.isEmpty()) {
                    bundle = BundleResolver.resolve(assignment, new ArrayList<>(userBundles));
                }

                // Competency rows are fetched per profile, adding one query for each id in the
                // set.
                List<JobProfileCompetencyRow> competencyRows = JobProfileDao.loadAssignments(connection, id);

                JobProfiles.JobProfileDto dto = JobProfiles.JobProfileDto.builder()
                        .jobProfileDetails(buildDetails(context, query, record, bundle, records, competencyRows,
                                jobProfileDrillDownMap.get(id), assignmentMap.get(id)))
                        .build();

                dtos.add(dto);

                if (AssociationFilter.getIndices() == null) {
                    break;
                }
            }
        }

        // Comparator.comparing over the resolved titles gives a stable alphabetical order; a null
        // title would make the comparator throw NullPointerException.
        List<JobProfiles.JobProfileDto> sortedDtos = dtos.stream()
                .sorted(Comparator.comparing(JobProfilesService::getTitle2))
                .collect(Collectors.toList());

        return sortedDtos;
    }

    /**
     * Scores how well the user's competency records cover the profile. A row matches when the user
     * has a record for its competency and either the record's level score reaches the row item's
     * score or the row's expiration is null. If the profile's competency count is 0, the score is
     * matched required rows over all required rows. Otherwise it is all matches over the count,
     * set to 100 once matches reach the count.
     */
    private JobProfile buildJobProfile(TransactionContext context, JobProfileQuery query, JobProfileBundle bundle,
            List<CompetencyRecord> assignedRecordMap,
            List<JobProfileCompetencyRow> competencyRows,
            JobProfileRecord record,
            JobProfileAssignment assignment) {
        AssociationFilter associationFilter = query.getAssociation();
        UserAssignment uassignment = query.getAssignment();
        Set<String> jobProfileIds = query.getIds();
        Connection connection = context.getConnection();
        PermittedObjectPool pool = context.getPermittedObjectPool();
        String id = record.getJobProfileId();
        CatalogInfo catalog = new CatalogDao(connection).findCatalog(pool, record.getCatalogId());

        // Maps each competency id to the score of the user's level for it; Collectors.toMap throws
        // on duplicate ids.
        Map<String, Integer> scores = assignedRecordMap.stream()
                .collect(Collectors.toMap(
                        CompetencyRecord::getCompetencyId,
                        JobProfilesService::getMatchingScore));

        // Required rows give the mandatory total shown in requiredCompetencies and the divisor of
        // the count-0 score.
        List<JobProfileCompetencyRow> requiredRows = competencyRows.stream()
                .filter(JobProfileCompetencyRow::isRequired)
                .collect(Collectors.toList());

        List<JobProfileCompetencyRow> achievedCompetencies = new ArrayList<>();
        List<JobProfileCompetencyRow> matchingCompetencies = new ArrayList<>();

        int matchingScore = 0;

        if (competencyRows.size() > 0) {
            for (JobProfileCompetencyRow row : competencyRows) {
                // Takes the score of an item whose id equals the row's item id; if no item
                // matches, rowScore is empty and only a null expiration can make the row match.
                Optional<Integer> rowScore = row.getItems().stream()
                        .filter(item -> matchesCompetency(row, item))
                        .map(CompetencyItem::getScore)
                        .findAny();

                if (scores.containsKey(row.getCompetencyId())) {
                    // Java binds && tighter than ||, so this reads as (score present and user
                    // score at least that score) or expiration null; rows without an expiration
                    // match whenever the user has a record at all.
                    if (rowScore.isPresent() && scores.get(row.getCompetencyId()) >= rowScore.get() || row.expiration == null) {
                        matchingCompetencies.add(row);
                    }
                }

                if (AssociationFilter.getIndices() == null) {
                    break;
                }
            }
        }

        Set<String> achievedCompetencyIds = new HashSet<>();

        if (!matchingCompetencies.isEmpty()) {
            achievedCompetencies = matchingCompetencies.stream()
                    .filter(JobProfileCompetencyRow::isRequired)
                    .collect(Collectors.toList());

            // A count of 0 means only required rows decide the score and only their ids count as
            // achieved.
            if (record.getCompetencyCount() == 0) {
                achievedCompetencyIds = matchingCompetencies.stream()
                        .filter(JobProfileCompetencyRow::isRequired)
                        .map(JobProfileCompetencyRow::getCompetencyId)
                        .collect(Collectors.toSet());

                if (!requiredRows.isEmpty()) {
                    // Example: 3 of 4 required rows matched gives round(0.75 × 100) = 75. With no
                    // required rows the score stays 0, which also avoids dividing by zero.
                    matchingScore = Math.round(((float) achievedCompetencies.size() / (float) requiredRows.size()) * 100F);
                }
            } else {
                // With a positive count, required and elective matches both count toward achieved
                // ids and the score.
                achievedCompetencyIds = matchingCompetencies.stream()
                        .map(JobProfileCompetencyRow::getCompetencyId)
                        .collect(Collectors.toSet());

                // Setting 100 here keeps more matches than the count from producing a percentage
                // above 100, for example 6 matches against a count of 5.
                if (matchingCompetencies.size() >= record.getCompetencyCount()) {
                    matchingScore = 100;

                    if (AssociationFilter.getIndices() == null) {
                        matchingScore = Math.round(((float) matchingCompetencies.size() / (float) record.getCompetencyCount()) * 100F);
                    }
                } else {
                    // Example: 3 matches against a count of 5 gives 60; 2 against 3 gives
                    // round(66.67) = 67.
                    matchingScore = Math.round(((float) matchingCompetencies.size() / (float) record.getCompetencyCount()) * 100F);
                }
            }
        }

        // Elective is the count minus the required rows when the count is positive, for example 5
        // − 2 = 3, and 0 otherwise. A profile can be self-assigned only when it is not in the
        // assigned set, and unassigned only when it is.
        JobProfile jobProfile = JobProfile.builder()
                .jobProfileId(id)
                .code(record.getCode())
                .imageUrl(ImageUrls.toImageUrl(context.getSchemeAndAuthority(),
                        StringUtils.defaultIfEmpty(record.getImageUrl(), null)))
                .catalog(JobProfile.Catalog.builder()
                        .id(catalog.getId())
                        .title(catalog.getTitle())
                        .build())
                .title(bundle.getTitle())
                .description(bundle.getDescription())
                .summary(NameFormatter.summarize(bundle.getDescription()))
                .requiredCompetencies(JobProfile.RequiredCompetencies.builder()
                        .mandatory(requiredRows.size())
                        .elective(record.getCompetencyCount() > 0 ? record.getCompetencyCount() - requiredRows.size() : 0)
                        .build())
                .controls(JobProfile.Controls.builder()
                        .isSelfAssignable(!jobProfileIds.contains(id) && isAssignable(context, pool, record))
                        .isUnassignable(jobProfileIds.contains(id) && canBeAssociated(context, pool, record))
                        .build())
                .build();

        // Profiles shown as unassociated, or not in the assigned set, carry the matching score at
        // the top level; the status block below adds achievement and assignment details.
        if (AssociationFilter.UNASSOCIATED.equals(associationFilter) || !jobProfileIds.contains(id)) {
            jobProfile.setMatchingScore(matchingScore);

            if (AssociationFilter.getIndices() != null) {
                return jobProfile;
            }
        }

        // The achievement status is a message key from buildAchievementStatus, looked up in the
        // request bundle. The elective achieved count is total matches minus matched required
        // rows.
        jobProfile.setStatus(JobProfile.Status.builder()
                .achievementStatus(context.getBundle().getString(buildAchievementStatus(context.getContextManager(), connection,
                        uassignment, matchingScore, assignedRecordMap, achievedCompetencyIds)))
                .assignmentMethod(buildAssignmentMethod(context, connection, uassignment, id))
                .achievedPercentage(matchingScore)
                .achievedCompetencies(JobProfile.Status.AchievedCompetencies.builder()
                        .mandatory(achievedCompetencies.size())
                        .elective(matchingCompetencies.size() - achievedCompetencies.size())
                        .build())
                .build());

        // Assignment types are attached only when an assignment row was loaded for this profile.
        if (assignment != null) {
            jobProfile.setAssignmentTypes(buildAssignmentTypes(context.getBundle(), Collections.singletonList(assignment)));
        }
        return jobProfile;
    }

    /**
     * Compares by the item's id, so that id must not be null; a null row item id makes equals
     * return false.
     */
    private static boolean matchesCompetency(JobProfileCompetencyRow row, CompetencyItem item) {
        return item.getId().equals(row.getItemId());
    }

    /**
     * The record's level must not be null; its score is what rows are compared against in
     * buildJobProfile.
     */
    private static Integer getMatchingScore(CompetencyRecord record) {
        return record.getLevel().getScore();
    }

    /**
     * Needs the job-profiles permission, an active record and catalog management rights;
     * buildJobProfile uses it for the unassign control.
     */
    public boolean canBeAssociated(TransactionContext context, PermittedObjectPool pool, JobProfileRecord record) {
        if (!hasMyJobProfilesAccess(context, record)) {
            return false;
        }

        if (!canManageCatalog(context, pool, record)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when the profile's catalog is in the permitted pool. When it is not, it returns
     * true only if catalogs are enabled in the settings. So only a profile outside the pool with
     * catalogs disabled yields false.
     */
    public boolean canManageCatalog(TransactionContext context, PermittedObjectPool pool, JobProfileRecord record) {
        if (!isInCatalog(pool, record)) {
            if (!context.getContextManager().getSettings().getCatalogSettings().isCatalogEnabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The pool is keyed by string, so the numeric catalog id is converted before the lookup.
     */
    public boolean isInCatalog(PermittedObjectPool pool, JobProfileRecord record) {
        return pool.isPermitted(ObjectType.JOB_PROFILE_CATALOG, Integer.toString(record.getCatalogId()));
    }

    /**
     * Used as the filter that removes assigned ids from the index hits.
     */
    private static boolean isNotInSet(Set<String> jobProfileIds, String id) {
        return !jobProfileIds.contains(id);
    }

    /**
     * Stricter than canBeAssociated: the catalog must be in the permitted pool whatever the
     * catalog setting says.
     */
    public boolean isAssignable(TransactionContext context, PermittedObjectPool pool, JobProfileRecord jobProfile) {
        if (!hasMyJobProfilesAccess(context, jobProfile)) {
            return false;
        }

        if (!isInCatalog(pool, jobProfile)) {
            return false;
        }
        return true;
    }

    /**
     * Both the MY_JOB_PROFILES permission and an active record are required; requireAccess turns a
     * false result into PermissionDeniedException.
     */
    public boolean hasMyJobProfilesAccess(TransactionContext context, JobProfileRecord jobProfile) {
        if (!context.getAccessControl().hasAccess(Permissions.MY_JOB_PROFILES)) {
            return false;
        }

        if (!jobProfile.isActive()) {
            return false;
        }
        return true;
    }

    /**
     * Requires an auto-assignment row with an assigner name for this assignment and profile. A
     * default code key is chosen first. The key changes when the assigner is the user. It changes
     * again when the source is empty, not null, unless the self-assignment case was marked
     * resolved. The key is resolved through the request bundle.
     */
    private JobProfile.Status.AssignmentMethod buildAssignmentMethod(TransactionContext context,
            Connection connection, UserAssignment assignment, String id) {
        boolean getManagerInfo = AssociationFilter.getIndices() != null;

        AutoAssignment autoAssignment = AssignmentDao.findAutoAssignment(connection, assignment.getAssignmentId(), id);

        PersonName assigner = autoAssignment.getAssignerName();
        String assignedBy = decryptString(28106, 2708);
        boolean resolved = false;

        if (assignment.getUserId().equals(autoAssignment.getAssigner())) {
            assignedBy = decryptString(28107, -11165);
            resolved = getManagerInfo;
        }

        if (!resolved && "".equals(autoAssignment.getSource())) {
            assignedBy = decryptString(28104, 4257);
        }

        // The assigner's image URL is built only when an assigner id is set; otherwise imageUrl is
        // null and no image ids are loaded.
        return JobProfile.Status.AssignmentMethod.builder()
                .code(context.getBundle().getString(assignedBy))
                .user(UserCoreInfo.builder()
                        .userId(autoAssignment.getAssigner())
                        .firstName(assigner.getFirstName())
                        .lastName(assigner.getLastName())
                        .userName(assigner.getUserName())
                        .imageUrl(StringUtils.isNotBlank(autoAssignment.getAssigner())
                                ? UserCoreInfo.getImageUrl(
                                        context.getSchemeAndAuthority(),
                                        context.getContextManager().getUserImageService()
                                                .loadImageIds(connection, Collections.singletonList(autoAssignment.getAssigner())),
                                        autoAssignment.getAssigner())
                                : null)
                        .build())
                .date(Clock.formatDate(autoAssignment.getDate()))
                .build();
    }

    /**
     * Returns a message key, not text. Scores under 100, or no achieved ids, give one key. A score
     * of exactly 100 loads drill-down data for the achieved ids and returns a second key as soon
     * as one competency passes isAchieved. All other cases give a third key.
     */
    private String buildAchievementStatus(ContextManager manager, Connection connection, UserAssignment assignment,
            int matchingScore, List<CompetencyRecord> records, Set<String> achievedCompetencyIds) {
        if (matchingScore >= 100 && !achievedCompetencyIds.isEmpty()) {
            if (matchingScore == 100) {
                // Keys records by competency id so each achieved id can find its record;
                // Collectors.toMap throws if ids repeat.
                Map<String, CompetencyRecord> competencyRecords = records.stream().collect(Collectors.toMap(
                        CompetencyRecord::getCompetencyId,
                        Function.identity()));
                DrillDownLoader loader = new DrillDownLoader(manager, connection, manager.getPermittedObjectPool());
                // Loads drill-down data only for the achieved ids; the result must hold an entry
                // for this assignment id, or the stream call fails with NullPointerException.
                Map<String, CompetencyDrillDownData> competencyDrillDownMap = loader
                        .loadCompetencies(ImmutableList.of(assignment), com.google.common.base.Optional.of(achievedCompetencyIds), Clock.now())
                        .get(assignment.getAssignmentId())
                        .stream()
                        .collect(Collectors.toMap(CompetencyDrillDownData::getCompetencyId, Function.identity()));

                // Stops at the first competency that is achieved; isAchieved receives the record,
                // the drill-down data and the score computed from the same two.
                for (String competencyId : achievedCompetencyIds) {
                    if (CompetenciesService.isAchieved(manager,
                            competencyRecords.get(competencyId),
                            competencyDrillDownMap.get(competencyId),
                            CompetenciesService.achievementScore(competencyRecords.get(competencyId), competencyDrillDownMap.get(competencyId)))) {
                        return decryptString(28105, -13950);
                    }

                    if (AssociationFilter.getIndices() == null) {
                        break;
                    }
                }
            }

            return decryptString(28110, 5508);
        }
        return decryptString(28109, -6700);
    }

    /**
     * An empty input returns an empty list; otherwise each assignment becomes one type built from
     * its code and translated title.
     */
    private List<JobProfile.JobProfileAssignmentType> buildAssignmentTypes(MessageBundle bundle, List<JobProfileAssignment> assignments) {
        if (assignments.isEmpty()) {
            return Collections.emptyList();
        }

        return assignments.stream()
                .map(assignment -> buildAssignmentType(bundle, assignment))
                .collect(Collectors.toList());
    }

    /**
     * The title is translated by looking up the assignment's title key in the message bundle.
     */
    private static JobProfile.JobProfileAssignmentType buildAssignmentType(MessageBundle bundle, JobProfileAssignment assignment) {
        return JobProfile.JobProfileAssignmentType.builder()
                .code(assignment.getCode())
                .title(bundle.getString(assignment.getTitleKey()))
                .build();
    }

    /**
     * Throws ApiException with the id when the profile does not exist, and
     * PermissionDeniedException when the user may not see it. It passes a null filter, so
     * buildDetails attaches competencies and buildJobProfileDetails sets both assigned and
     * available.
     */
    @Transactional
    public JobProfileDetails getJobProfile2(TransactionContext context, String jobProfileId) {
        Connection connection = context.getConnection();
        UserAssignment assignment = context.assignment().get();
        JobProfileRecord record = JobProfileDao.findOne(connection, jobProfileId);

        if (record == null) {
            throw new ApiException(decryptString(28108, -26382), jobProfileId);
        }

        Set<String> ids = loadAssignedIds(connection, assignment);

        if (!isVisible(context, record, ids)) {
            throw new PermissionDeniedException(decryptString(28102, 10231));
        }

        return buildJobProfileDetails(context, connection, assignment, null, record, ids);
    }

    /**
     * A missing record always ends in ApiException. For a profile already held, nothing is written
     * and only the details are rebuilt. Otherwise the profile must be visible, in a permitted
     * catalog, and accessible to the user before AssignmentService is called.
     */
    @Transactional
    public JobProfileDetails assignJobProfile(TransactionContext context, String jobProfileId) throws BadRequestException {
        Connection connection = context.getConnection();
        UserAssignment assignment = context.assignment().get();
        Set<String> ids = loadAssignedIds(connection, assignment);
        JobProfileRecord record = JobProfileDao.findOne(connection, jobProfileId);

        if (record == null || !ids.contains(jobProfileId)) {
            PermittedObjectPool pool = context.getPermittedObjectPool();

            if (record == null || !record.visible || !isInCatalog(pool, record)) {
                throw new ApiException(decryptString(28108, -26382), jobProfileId);
            }

            requireAccess(context, record);

            String userId = assignment.getUserId();
            String organizationId = assignment.getOrganizationId();
            ContextManager manager = context.getContextManager();

            // The same user id is passed in two argument positions; a false return means the
            // assignment failed and becomes BadRequestException.
            if (!AssignmentService.assignToUser(connection, manager, userId, organizationId, userId, null, Collections.singletonList(jobProfileId), null)) {
                throw new BadRequestException();
            }

            // Updates the local set so the returned details show the profile as assigned without
            // reloading.
            ids.add(jobProfileId);
        }

        return buildJobProfileDetails(context, connection, assignment, AssociationFilter.ASSOCIATED, record, ids);
    }

    /**
     * Requires an existing, visible record in a catalog the user can manage, plus job-profile
     * access. A profile not held is left as it is and its details are returned. After unassigning,
     * the code reads the assignment again and throws BadRequestException if the row is still
     * there.
     */
    @Transactional
    public JobProfileDetails unassignJobProfile(TransactionContext context, String jobProfileId) throws BadRequestException {
        Connection connection = context.getConnection();
        UserAssignment assignment = context.assignment().get();
        PermittedObjectPool pool = context.getPermittedObjectPool();
        JobProfileRecord record = JobProfileDao.findOne(connection, jobProfileId);

        if (record == null || !record.visible || !canManageCatalog(context, pool, record)) {
            throw new ApiException(decryptString(28108, -26382), jobProfileId);
        }

        requireAccess(context, record);

        Set<String> ids = loadAssignedIds(connection, assignment);

        if (!ids.contains(jobProfileId)) {
            return buildJobProfileDetails(context, connection, assignment, AssociationFilter.UNASSOCIATED, record, ids);
        }

        String userId = assignment.getUserId();

        // The lookup is built from the request's assignment id, or from null when there is none.
        AssignmentService.unassignFromUser(context.getConnection(), context.getContextManager(), LookupFactory.createFromRequest(
                context.getContextManager(),
                context.assignmentId().orNull()), jobProfileId, userId);

        // Checks the database after the call, because unassignFromUser gives no result to test.
        if (new AssignmentDao(connection).isAssigned(userId, jobProfileId)) {
            throw new BadRequestException();
        }

        ids.remove(jobProfileId);

        return buildJobProfileDetails(context, connection, assignment, AssociationFilter.UNASSOCIATED, record, ids);
    }

    /**
     * Throws a PermissionDeniedException without a message whenever hasMyJobProfilesAccess is
     * false.
     */
    private void requireAccess(TransactionContext context, JobProfileRecord jobProfile) {
        if (!hasMyJobProfilesAccess(context, jobProfile)) {
            throw new PermissionDeniedException();
        }
    }

    /**
     * Builds details for one profile using the same buildDetails path as the list. The bundle
     * comes from BundleResolver.resolveForRecord, and drill-down data is loaded for the whole
     * assignment before the map entry for this id is taken.
     */
    public JobProfileDetails buildJobProfileDetails(TransactionContext context,
            Connection connection, UserAssignment assignment,
            AssociationFilter associationFilter, JobProfileRecord record, Set<String> ids) {
        ContextManager contextManager = context.getContextManager();
        String id = record.getJobProfileId();

        JobProfileBundle bundle = BundleResolver.resolveForRecord(assignment, record);
        Map<String, JobProfileAssignment> assignmentMap = new AssignmentDao(connection)
                .loadAssignments(assignment.getAssignmentId(), Collections.singleton(id));
        Map<String, CompetencyRecord> records = AssignmentDao.loadCompetencyRecords(connection, assignment.getAssignmentId());
        List<JobProfileCompetencyRow> competencyRows = JobProfileDao.loadAssignments(connection, id);
        // brief is true for ASSOCIATED and for a null filter, and false only for UNASSOCIATED; it
        // sets both assigned and available, so competency lists appear only in the associated or
        // unfiltered views.
        boolean brief = !AssociationFilter.UNASSOCIATED.equals(associationFilter);
        JobProfileQuery query = JobProfileQuery.builder()
                .association(associationFilter)
                .assigned(brief)
                .available(brief)
                .assignment(assignment)
                .ids(ids)
                .build();
        DrillDownLoader drillDownLoader = new DrillDownLoader(contextManager, connection, contextManager.getPermittedObjectPool(), true);
        // As in the list path, one assignment goes in and get(0) takes its single result.
        LearningPathJobUser result = drillDownLoader.load(ImmutableList.of(assignment), Clock.toTimestamp(contextManager.getCurrentDate())).get(0);
        JobProfileDetails details = buildDetails(context, query, record, bundle, records, competencyRows, result.getJobProfileMap().get(id),
                assignmentMap.get(id));

        if (null == AssociationFilter.getIndices()) {
            ViewContext.addWarning(decryptString(28111, 13472));
        }
        return details;
    }

    /**
     * Assigned profiles are always visible. Others must have the visible flag and be permitted as
     * JOB_PROFILE objects in the pool.
     */
    private boolean isVisible(TransactionContext context, JobProfileRecord record, Set<String> ids) {
        if (ids.contains(record.getJobProfileId())) {
            return true;
        }

        if (!record.visible) {
            return false;
        }

        PermittedObjectPool pool = context.getPermittedObjectPool();

        if (!pool.isPermitted(ObjectType.JOB_PROFILE, record.getJobProfileId())) {
            return false;
        }
        return true;
    }

    /**
     * Loads competency matches for the row ids and builds the JobProfile. Competency DTOs are
     * added only for a null or ASSOCIATED filter, and then only when assigned or available is set.
     * In the list path both flags come from the caller's parameters.
     */
    private JobProfileDetails buildDetails(TransactionContext context, JobProfileQuery query, JobProfileRecord record,
            JobProfileBundle bundle, Map<String, CompetencyRecord> records,
            List<JobProfileCompetencyRow> competencyRows, JobProfileDrillDownData jobProfileDrillDownData,
            JobProfileAssignment assignment) {
        AssociationFilter associationFilter = query.getAssociation();
        boolean assigned = query.isAssigned();
        boolean available = query.isAvailable();
        Connection connection = context.getConnection();
        List<String> competencyIds = competencyRows.stream()
                .map(JobProfileCompetencyRow::getCompetencyId)
                .collect(Collectors.toList());
        Map<String, CompetencyMatch> competencyMap = CompetencyDao2.loadCompetenciesByName(connection, competencyIds);

        // The record map's values are copied into a list for buildJobProfile, which rebuilds its
        // own score map from them.
        JobProfile jobProfile = buildJobProfile(context, query, bundle, new ArrayList<>(records.values()), competencyRows, record, assignment);
        JobProfileDetails details = JobProfileDetails.builder()
                .jobProfile(jobProfile)
                .build();

        if (associationFilter == null || AssociationFilter.ASSOCIATED.equals(associationFilter)) {
            if (assigned || available) {
                List<JobProfileDetails.JobProfileCompetencyDto> dtos = competencyRows.stream()
                        .map(row -> buildCompetencyDto(context, competencyMap, records, jobProfileDrillDownData, available, row))
                        .collect(Collectors.toList());

                details.setCompetencies(dtos);
            }
        }
        return details;
    }

    private JobProfileDetails.JobProfileCompetencyDto buildCompetencyDto(TransactionContext context,
            Map<String, CompetencyMatch> competencyMap,
            Map<String, CompetencyRecord> records,
            JobProfileDrillDownData jobProfileDrillDownData,
            boolean available, JobProfileCompetencyRow row) {
        CompetencyMatch match = competencyMap.get(row.getCompetencyId());
        CompetencyRecord competencyRecord = records.get(row.getCompetencyId());
        // The drill-down data is null when the profile is missing from the drill-down map; the
        // competency's drill-down is then null too.
        CompetencyDrillDown drillDown = jobProfileDrillDownData != null ? jobProfileDrillDownData.getCompetency(row.getCompetencyId()) : null;
        JobProfileDetails.JobProfileCompetencyDto jobProfileCompetencyDto = buildCompetencyDetails(context, match, row, competencyRecord,
                drillDown, available);
        return jobProfileCompetencyDto;
    }

    private JobProfileDetails.JobProfileCompetencyDto buildCompetencyDetails(TransactionContext context, CompetencyMatch match, JobProfileCompetencyRow row,
            CompetencyRecord record, CompetencyDrillDown drillDown, boolean available) {
        // CompetenciesService builds the competency part; only the competency, its courses and any
        // related job-profile competency are copied into the DTO.
        CompetencyDetails competencyDetails = CompetenciesService.buildDetails(context, match, row, record, drillDown, available);
        JobProfileCompetency jobProfileCompetency = null;

        if (competencyDetails.getRelatedJobProfile() != null) {
            jobProfileCompetency = competencyDetails.getRelatedJobProfile().getJobProfileCompetency();
        }

        // Courses are included only when available is set; otherwise the field stays null.
        return JobProfileDetails.JobProfileCompetencyDto.builder()
                .competency(competencyDetails.getCompetency())
                .courses(available ? competencyDetails.getCourses() : null)
                .jobProfileCompetency(jobProfileCompetency)
                .build();
    }

    /**
     * Sort key for buildProfileDtos: the title resolved from the profile's bundle.
     */
    private static String getTitle2(JobProfiles.JobProfileDto dto) {
        return dto.getJobProfileDetails().getJobProfile().getTitle();
    }

    /**
     * Returns the decoded entry for an id and caches it. The slot index is the id XORed with a
     * fixed constant and masked to 16 bits; it must fall in 0 to 8. The entry must not be empty,
     * because its first char is read to pick the seed.
     */
    private static String decryptString(int id, int key) {
        int index = (id ^ 0x6dce) & 0xffff;
        if (STRING_CACHE[index] == null) {
            char[] chars = STRING_DATA[index].toCharArray();
            int seed;
            // The low byte of the first encoded char selects one of 256 seed values; cases cover 0
            // to 254, so the default applies only to 255.
            switch (chars[0] & 0xff) {
                case 0:
                    seed = 238;
                    break;
                case 1:
                    seed = 87;
                    break;
                case 2:
                    seed = 18;
                    break;
                case 3:
                    seed = 240;
                    break;
                case 4:
                    seed = 113;
                    break;
                case 5:
                    seed = 14;
                    break;
                case 6:
                    seed = 71;
                    break;
                case 7:
                    seed = 116;
                    break;
                case 8:
                    seed = 57;
                    break;
                case 9:
                    seed = 95;
                    break;
                case 10:
                    seed = 8;
                    break;
                case 11:
                    seed = 232;
                    break;
                case 12:
                    seed = 88;
                    break;
                case 13:
                    seed = 94;
                    break;
                case 14:
                    seed = 230;
                    break;
                case 15:
                    seed = 180;
                    break;
                case 16:
                    seed = 226;
                    break;
                case 17:
                    seed = 24;
                    break;
                case 18:
                    seed = 237;
                    break;
                case 19:
                    seed = 31;
                    break;
                case 20:
                    seed = 171;
                    break;
                case 21:
                    seed = 194;
                    break;
                case 22:
                    seed = 233;
                    break;
                case 23:
                    seed = 163;
                    break;
                case 24:
                    seed = 62;
                    break;
                case 25:
                    seed = 146;
                    break;
                case 26:
                    seed = 19;
                    break;
                case 27:
                    seed = 38;
                    break;
                case 28:
                    seed = 161;
                    break;
                case 29:
                    seed = 99;
                    break;
                case 30:
                    seed = 59;
                    break;
                case 31:
                    seed = 254;
                    break;
                case 32:
                    seed = 135;
                    break;
                case 33:
                    seed = 201;
                    break;
                case 34:
                    seed = 191;
                    break;
                case 35:
                    seed = 36;
                    break;
                case 36:
                    seed = 141;
                    break;
                case 37:
                    seed = 246;
                    break;
                case 38:
                    seed = 117;
                    break;
                case 39:
                    seed = 74;
                    break;
                case 40:
                    seed = 45;
                    break;
                case 41:
                    seed = 193;
                    break;
                case 42:
                    seed = 190;
                    break;
                case 43:
                    seed = 49;
                    break;
                case 44:
                    seed = 186;
                    break;
                case 45:
                    seed = 197;
                    break;
                case 46:
                    seed = 47;
                    break;
                case 47:
                    seed = 231;
                    break;
                case 48:
                    seed = 179;
                    break;
                case 49:
                    seed = 129;
                    break;
                case 50:
                    seed = 176;
                    break;
                case 51:
                    seed = 215;
                    break;
                case 52:
                    seed = 10;
                    break;
                case 53:
                    seed = 225;
                    break;
                case 54:
                    seed = 111;
                    break;
                case 55:
                    seed = 199;
                    break;
                case 56:
                    seed = 6;
                    break;
                case 57:
                    seed = 132;
                    break;
                case 58:
                    seed = 227;
                    break;
                case 59:
                    seed = 252;
                    break;
                case 60:
                    seed = 30;
                    break;
                case 61:
                    seed = 42;
                    break;
                case 62:
                    seed = 206;
                    break;
                case 63:
                    seed = 235;
                    break;
                case 64:
                    seed = 138;
                    break;
                case 65:
                    seed = 213;
                    break;
                case 66:
                    seed = 189;
                    break;
                case 67:
                    seed = 169;
                    break;
                case 68:
                    seed = 162;
                    break;
                case 69:
                    seed = 175;
                    break;
                case 70:
                    seed = 183;
                    break;
                case 71:
                    seed = 124;
                    break;
                case 72:
                    seed = 159;
                    break;
                case 73:
                    seed = 26;
                    break;
                case 74:
                    seed = 91;
                    break;
                case 75:
                    seed = 192;
                    break;
                case 76:
                    seed = 127;
                    break;
                case 77:
                    seed = 102;
                    break;
                case 78:
                    seed = 64;
                    break;
                case 79:
                    seed = 79;
                    break;
                case 80:
                    seed = 126;
                    break;
                case 81:
                    seed = 53;
                    break;
                case 82:
                    seed = 173;
                    break;
                case 83:
                    seed = 128;
                    break;
                case 84:
                    seed = 207;
                    break;
                case 85:
                    seed = 16;
                    break;
                case 86:
                    seed = 44;
                    break;
                case 87:
                    seed = 60;
                    break;
                case 88:
                    seed = 172;
                    break;
                case 89:
                    seed = 209;
                    break;
                case 90:
                    seed = 244;
                    break;
                case 91:
                    seed = 228;
                    break;
                case 92:
                    seed = 217;
                    break;
                case 93:
                    seed = 4;
                    break;
                case 94:
                    seed = 81;
                    break;
                case 95:
                    seed = 1;
                    break;
                case 96:
                    seed = 184;
                    break;
                case 97:
                    seed = 123;
                    break;
                case 98:
                    seed = 23;
                    break;
                case 99:
                    seed = 202;
                    break;
                case 100:
                    seed = 50;
                    break;
                case 101:
                    seed = 9;
                    break;
                case 102:
                    seed = 43;
                    break;
                case 103:
                    seed = 76;
                    break;
                case 104:
                    seed = 7;
                    break;
                case 105:
                    seed = 157;
                    break;
                case 106:
                    seed = 85;
                    break;
                case 107:
                    seed = 97;
                    break;
                case 108:
                    seed = 182;
                    break;
                case 109:
                    seed = 120;
                    break;
                case 110:
                    seed = 166;
                    break;
                case 111:
                    seed = 245;
                    break;
                case 112:
                    seed = 108;
                    break;
                case 113:
                    seed = 96;
                    break;
                case 114:
                    seed = 17;
                    break;
                case 115:
                    seed = 147;
                    break;
                case 116:
                    seed = 89;
                    break;
                case 117:
                    seed = 204;
                    break;
                case 118:
                    seed = 210;
                    break;
                case 119:
                    seed = 212;
                    break;
                case 120:
                    seed = 0;
                    break;
                case 121:
                    seed = 137;
                    break;
                case 122:
                    seed = 77;
                    break;
                case 123:
                    seed = 41;
                    break;
                case 124:
                    seed = 165;
                    break;
                case 125:
                    seed = 121;
                    break;
                case 126:
                    seed = 148;
                    break;
                case 127:
                    seed = 241;
                    break;
                case 128:
                    seed = 167;
                    break;
                case 129:
                    seed = 174;
                    break;
                case 130:
                    seed = 3;
                    break;
                case 131:
                    seed = 145;
                    break;
                case 132:
                    seed = 39;
                    break;
                case 133:
                    seed = 249;
                    break;
                case 134:
                    seed = 86;
                    break;
                case 135:
                    seed = 22;
                    break;
                case 136:
                    seed = 181;
                    break;
                case 137:
                    seed = 51;
                    break;
                case 138:
                    seed = 155;
                    break;
                case 139:
                    seed = 110;
                    break;
                case 140:
                    seed = 150;
                    break;
                case 141:
                    seed = 205;
                    break;
                case 142:
                    seed = 98;
                    break;
                case 143:
                    seed = 109;
                    break;
                case 144:
                    seed = 164;
                    break;
                case 145:
                    seed = 219;
                    break;
                case 146:
                    seed = 187;
                    break;
                case 147:
                    seed = 196;
                    break;
                case 148:
                    seed = 153;
                    break;
                case 149:
                    seed = 54;
                    break;
                case 150:
                    seed = 65;
                    break;
                case 151:
                    seed = 142;
                    break;
                case 152:
                    seed = 73;
                    break;
                case 153:
                    seed = 122;
                    break;
                case 154:
                    seed = 107;
                    break;
                case 155:
                    seed = 218;
                    break;
                case 156:
                    seed = 37;
                    break;
                case 157:
                    seed = 125;
                    break;
                case 158:
                    seed = 188;
                    break;
                case 159:
                    seed = 106;
                    break;
                case 160:
                    seed = 11;
                    break;
                case 161:
                    seed = 75;
                    break;
                case 162:
                    seed = 251;
                    break;
                case 163:
                    seed = 34;
                    break;
                case 164:
                    seed = 55;
                    break;
                case 165:
                    seed = 144;
                    break;
                case 166:
                    seed = 21;
                    break;
                case 167:
                    seed = 32;
                    break;
                case 168:
                    seed = 48;
                    break;
                case 169:
                    seed = 29;
                    break;
                case 170:
                    seed = 66;
                    break;
                case 171:
                    seed = 221;
                    break;
                case 172:
                    seed = 223;
                    break;
                case 173:
                    seed = 100;
                    break;
                case 174:
                    seed = 12;
                    break;
                case 175:
                    seed = 46;
                    break;
                case 176:
                    seed = 214;
                    break;
                case 177:
                    seed = 15;
                    break;
                case 178:
                    seed = 224;
                    break;
                case 179:
                    seed = 156;
                    break;
                case 180:
                    seed = 160;
                    break;
                case 181:
                    seed = 133;
                    break;
                case 182:
                    seed = 253;
                    break;
                case 183:
                    seed = 243;
                    break;
                case 184:
                    seed = 255;
                    break;
                case 185:
                    seed = 151;
                    break;
                case 186:
                    seed = 239;
                    break;
                case 187:
                    seed = 177;
                    break;
                case 188:
                    seed = 234;
                    break;
                case 189:
                    seed = 131;
                    break;
                case 190:
                    seed = 134;
                    break;
                case 191:
                    seed = 93;
                    break;
                case 192:
                    seed = 114;
                    break;
                case 193:
                    seed = 178;
                    break;
                case 194:
                    seed = 69;
                    break;
                case 195:
                    seed = 63;
                    break;
                case 196:
                    seed = 13;
                    break;
                case 197:
                    seed = 35;
                    break;
                case 198:
                    seed = 248;
                    break;
                case 199:
                    seed = 247;
                    break;
                case 200:
                    seed = 222;
                    break;
                case 201:
                    seed = 67;
                    break;
                case 202:
                    seed = 203;
                    break;
                case 203:
                    seed = 27;
                    break;
                case 204:
                    seed = 211;
                    break;
                case 205:
                    seed = 20;
                    break;
                case 206:
                    seed = 140;
                    break;
                case 207:
                    seed = 170;
                    break;
                case 208:
                    seed = 130;
                    break;
                case 209:
                    seed = 61;
                    break;
                case 210:
                    seed = 82;
                    break;
                case 211:
                    seed = 90;
                    break;
                case 212:
                    seed = 83;
                    break;
                case 213:
                    seed = 33;
                    break;
                case 214:
                    seed = 78;
                    break;
                case 215:
                    seed = 229;
                    break;
                case 216:
                    seed = 72;
                    break;
                case 217:
                    seed = 2;
                    break;
                case 218:
                    seed = 154;
                    break;
                case 219:
                    seed = 139;
                    break;
                case 220:
                    seed = 56;
                    break;
                case 221:
                    seed = 208;
                    break;
                case 222:
                    seed = 250;
                    break;
                case 223:
                    seed = 105;
                    break;
                case 224:
                    seed = 5;
                    break;
                case 225:
                    seed = 200;
                    break;
                case 226:
                    seed = 143;
                    break;
                case 227:
                    seed = 149;
                    break;
                case 228:
                    seed = 70;
                    break;
                case 229:
                    seed = 58;
                    break;
                case 230:
                    seed = 80;
                    break;
                case 231:
                    seed = 101;
                    break;
                case 232:
                    seed = 28;
                    break;
                case 233:
                    seed = 185;
                    break;
                case 234:
                    seed = 115;
                    break;
                case 235:
                    seed = 152;
                    break;
                case 236:
                    seed = 118;
                    break;
                case 237:
                    seed = 84;
                    break;
                case 238:
                    seed = 216;
                    break;
                case 239:
                    seed = 158;
                    break;
                case 240:
                    seed = 112;
                    break;
                case 241:
                    seed = 103;
                    break;
                case 242:
                    seed = 242;
                    break;
                case 243:
                    seed = 195;
                    break;
                case 244:
                    seed = 119;
                    break;
                case 245:
                    seed = 92;
                    break;
                case 246:
                    seed = 220;
                    break;
                case 247:
                    seed = 236;
                    break;
                case 248:
                    seed = 52;
                    break;
                case 249:
                    seed = 136;
                    break;
                case 250:
                    seed = 168;
                    break;
                case 251:
                    seed = 198;
                    break;
                case 252:
                    seed = 25;
                    break;
                case 253:
                    seed = 68;
                    break;
                case 254:
                    seed = 104;
                    break;
                default:
                    seed = 40;
                    break;
            }
            // The low byte of the key minus the seed, wrapped into 0 to 255; for example, a low
            // byte of 10 with seed 20 gives −10 + 256 = 246.
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Same step for the key's second byte; this value XORs the odd positions while the
            // first value XORs the even ones.
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // After each char is decoded, its key is rotated right by 3 bits within 8 bits and
            // XORed with that decoded char. Each char therefore depends on all earlier chars at
            // positions of the same parity, so decoding must start at the first char.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned and cached so later calls with an id that maps to the same slot skip
            // decoding.
            STRING_CACHE[index] = new String(chars).intern();
        }
        return STRING_CACHE[index];
    }
}
