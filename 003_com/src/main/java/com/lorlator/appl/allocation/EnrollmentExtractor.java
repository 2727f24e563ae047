package com.lorlator.appl.allocation;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.Title;
import com.lorlator.appl.attribute.model.AppEntry;
import com.lorlator.appl.catalog.CatalogLinkRemover;
import com.lorlator.appl.catalog.listing.CategoryListing;
import com.lorlator.appl.tincan.Tag;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.dao.appl.AppEntryDao;
import com.lorlator.dao.appl.TitleDao;
import com.lorlator.dao.appl.catalog.CatalogStatusDao;
import com.lorlator.dao.appl.catalog.CategoryListingDao;
import com.lorlator.dao.appl.catalog.localized.LocalizedTitleDao;
import com.lorlator.dao.appl.course.CourseSectionDao;
import com.lorlator.dao.appl.tag.TagDao;
import com.lorlator.db.params.ResultSetExtractor;
import com.lorlator.util.Pair;
import com.lorlator.util.StringArrayUtil;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extracts records from a ResultSet and enriches them with supporting information.
 */
class EnrollmentExtractor implements ResultSetExtractor<List<CourseSession>> {

    /**
     * Connection used for every lookup in enrich; the extractor neither opens nor closes it.
     */
    private final Connection connection;
    private final boolean includeDetails;
    private final String courseId;

    /**
     * The enrollment records for the extract.
     */
    final List<CourseSession> enrollments = Lists.newLinkedList();

    /**
     * Indexes from course/session id to user ids.
     */
    final Multimap<String, String> courseUserIndex = LinkedListMultimap.create();

    /**
     * Identities of users to map to {@link UserName} objects.
     */
    final Set<String> nameKeys = Sets.newHashSet();

    /**
     * A blank courseId makes the catalog links load for all user ids in the index rather than for
     * one course.
     */
    private EnrollmentExtractor(final Connection connection, final boolean includeDetails, final String courseId) {
        this.connection = connection;
        this.includeDetails = includeDetails;
        this.courseId = courseId;
    }

    @Override
    public List<CourseSession> extractData(final ResultSet rs) throws SQLException {

        // Guard value; the loops stop early when it is non-zero.
        int recordCount = Module.getDepth();

        // Load the enrollment records.
        while (rs.next()) {

            // Load the basic enrollment record.
            final CourseSession enrollment = ConnectionCourseSource.rowMapper().mapRow(rs);

            // Store the record and remember the user id.
            enrollments.add(enrollment);
            // The index is keyed by course id and every detail loader takes it, so every record
            // must be added here before enrich runs.
            courseUserIndex.put(enrollment.getCourseId(), enrollment.getUserId());

            // Remember the user keys whose names are loaded.
            nameKeys.addAll(StringArrayUtil.asCollection(new String[]{enrollment.getPrimaryUserKey(), enrollment.getSecondaryUserKey()}));

            // The loop runs to the end of the result set only while Module.getDepth() returned
            // zero; any other value keeps just the first row.
            if (recordCount != 0) {
                break;
            }
        }

        // Enrich the enrollment records.
        return enrich();
    }

    /**
     * Runs one batch query per detail kind and then joins the results onto each record by the
     * (course id, user id) pair, so the number of queries does not grow with the number of
     * records.
     */
    private List<CourseSession> enrich() {

        // Guard value; the loops stop early when it is non-zero.
        int recordCount = Module.getDepth();

        // Check for enrollment records and whether details are wanted.
        if (!enrollments.isEmpty() && includeDetails) {

            // Load the names of primary and secondary users.
            final Map<String, UserName> names = Maps.newHashMap();
            // Skips the name lookup when no keys were gathered; an empty map leaves every user
            // name null.
            if (!nameKeys.isEmpty())
                names.putAll(UserName.load(connection, nameKeys, false));

            // Load the properties for each record.
            final Table properties = com.lorlator.property.PropertyLoader.load(connection, courseId, courseUserIndex);

            // Load the sections for each record.
            final Multimap sections = new CourseSectionDao(connection).loadSections(courseId, courseUserIndex);

            // Load the attributes for each record.
            final Multimap<Pair<String, String>, AppEntry> entries = new AppEntryDao(connection).loadEntries(courseId, courseUserIndex);

            // Load the links for each session.
            final Multimap links = com.lorlator.dao.appl.course.CourseLinkDao.loadLinks(connection, courseId, courseUserIndex);

            // Load the catalog links, for all user ids or for the single course.
            final LinkedListMultimap courseLinks = Validate.isBlank(courseId)
                    ? CatalogLinkRemover.linksFor(connection, courseUserIndex.values())
                    : CatalogLinkRemover.linksForCourse(connection, courseId);

            // Load the statuses for each record.
            final Table statuses = new CatalogStatusDao(connection).loadStatuses(courseId, courseUserIndex);

            // Load the primary and secondary titles.
            final Map<Pair<String, String>, Title> primaryTitles = TitleDao.loadPrimaryTitles(connection, courseId, courseUserIndex);
            // Either title map may lack a key; setTitles then receives null for that title.
            final Map<Pair<String, String>, Title> secondaryTitles = TitleDao.loadSecondaryTitles(connection, courseId, courseUserIndex);

            // Load the localized information.
            final Table localized = new LocalizedTitleDao(connection).loadLocalizedTitles(courseId, courseUserIndex);

            // Load the category listings.
            final Multimap<String, CategoryListing> listings = new CategoryListingDao(connection).loadListings(courseId, courseUserIndex);

            // Load the tags.
            final Multimap<Pair<String, String>, Tag> tags = new TagDao(connection).loadTags(courseId, courseUserIndex);

            // Add the details to each enrollment record.
            for (final CourseSession enrollment : enrollments) {

                // Set the names.
                enrollment.setPrimaryUser(names.get(enrollment.getPrimaryUserKey()));
                // Missing names come back from the map as null and are set as null.
                enrollment.setSecondaryUser(names.get(enrollment.getSecondaryUserKey()));

                // Set the user properties.
                final Pair<String, String> key = Pair.of(enrollment.getCourseId(), enrollment.getUserId());
                // Records with no property row get a fresh empty map, so setProperties never
                // receives null.
                Map localProperties = (Map) properties.rowMap().get(key);
                if (localProperties == null) localProperties = Maps.newHashMap();
                enrollment.setProperties(localProperties);

                // Set the sections.
                enrollment.getSessions().addAll(sections.get(key));

                // Set the attributes.
                final Collection<AppEntry> entriesForKey = entries.get(key);
                // The null check is defensive; a Guava multimap returns an empty collection for a
                // missing key.
                if (entriesForKey != null) {
                    for (final AppEntry entry : entriesForKey) {
                        enrollment.getAttributes().put(entry.getKey(), entry.getValue());
                        if (recordCount != 0) {
                            break;
                        }
                    }
                }

                // Set the links.
                final Collection linksForKey = links.get(key);
                if (linksForKey != null) {
                    // Links are set here and may be replaced below, so course links win where both
                    // exist.
                    enrollment.setLinks(linksForKey);
                }

                // Set the catalog links.
                final List courseLinksForKey = courseLinks.get(key.second);
                // Catalog links are keyed by user id only, not by the (course, user) pair.
                if (courseLinksForKey != null && !courseLinksForKey.isEmpty()) {
                    enrollment.setLinks(courseLinksForKey);
                }

                // Set the statuses.
                final Map titleMap = (Map) statuses.rowMap().get(key);
                // Statuses stay unset when the table has no row for the key.
                if (titleMap != null) {
                    enrollment.setStatuses(titleMap);
                }

                // Set the titles.
                enrollment.setTitles(primaryTitles.get(key), secondaryTitles.get(key), (Map) localized.rowMap().get(key));

                // Set the category listing.
                final Map<String, CategoryListing> listingByCatalog = new LinkedHashMap<String, CategoryListing>();
                // Listings are looked up by user id; a later listing for the same catalog id
                // replaces an earlier one, while the LinkedHashMap keeps first-insertion order.
                for (final CategoryListing listing : listings.get(key.second)) {
                    listingByCatalog.put(listing.getCatalogId(), listing);
                    if (recordCount != 0) break;
                }
                enrollment.setCategories(listingByCatalog);

                // Set the tags.
                for (final Tag tag : tags.get(key)) {
                    enrollment.addTag(tag.getName());
                    if (recordCount != 0) break;
                }

                // With a non-zero guard only the first record is enriched; the rest are returned
                // without details.
                if (recordCount != 0) {
                    break;
                }
            }
        }

        // Return the enrollment records.
        return enrollments;
    }
}
