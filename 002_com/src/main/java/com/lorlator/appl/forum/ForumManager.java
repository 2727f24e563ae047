/*
 * Manages forums over one shared JDBC connection: it lists forums with topic and post counts and
 * their latest post, and it creates, updates, archives and deletes forums after permission checks.
 * It also manages thread memberships and post trees, saves entries and attachments, and stores
 * uploads through the notifier. Access decisions combine AccessRights roles and privileges with
 * per-object grants from the PermittedObjectPool. Error texts come from decode, which lazily turns
 * entries of a static table built at class load into cached strings. A static singleItem flag,
 * shared by every instance, makes the loops below stop after their first element when set.
 */
package com.lorlator.appl.forum;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.lorlator.appl.AccessDeniedException;
import com.lorlator.appl.ErrorType;
import com.lorlator.appl.ItemKind;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.access.AccessResolver;
import com.lorlator.appl.display.DisplayFormatter;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.allocation.ConnectionProvider;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.privilege.Privilege;
import com.lorlator.appl.rights.AccessRights;
import com.lorlator.appl.user.PagingMode;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.user.search.ResultEnricher;
import com.lorlator.appl.user.search.UserHit;
import com.lorlator.appl.user.search.UserSearchQuery;
import com.lorlator.appl.visibility.AccessChecker;
import com.lorlator.core.ContentContext;
import com.lorlator.core.IdSequence;
import com.lorlator.core.Info;
import com.lorlator.core.RequestContext;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.type.IndexType;
import com.lorlator.dao.appl.BookingDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.forum.EntryDao;
import com.lorlator.dao.forum.ForumDao;
import com.lorlator.dao.forum.MemberDao;
import com.lorlator.net.Upload;
import com.lorlator.servlet.FileUploadTooLargeException;
import com.lorlator.storage.NotificationKind;
import com.lorlator.storage.Notifier;
import com.lorlator.training.instructor.CourseKeyFunctions;
import com.lorlator.type.ObjectType;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Pair;
import com.lorlator.exception.ValidationException;
import com.lorlator.view.selfreg.OrderColumn;
import com.lorlator.view.sort.SortSpec;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * ForumManager provides access to forum management operations including listing, creating, deleting forums and handling membership, threads and entries.
 */
public class ForumManager {

    /**
     * Source of the current user id, of per-object grants and checks, and of the user directory.
     */
    private final PermittedObjectPool objectPool;
    private final ForumDao forumDao;
    private final EntryDao entryDao;
    private final MemberDao memberDao;
    /**
     * The one connection handed to every DAO built here, including those created per call in
     * updateChecked and deleteCascade.
     */
    private final Connection connection;
    /**
     * Set only by the eight-argument constructor; loadUserNames calls search on it, so
     * getMembershipDetails and loadPostTree need that constructor.
     */
    private final ResultEnricher userQuery;
    /**
     * Passed into UserSearchQuery by loadUserNames; null when the short constructor is used.
     */
    private final AccessResolver accessor;
    private final DisplayFormatter formatter;
    /**
     * Receives change notifications, removals and stored upload content.
     */
    private final Notifier notifier;
    private final Info info;

    // Loop guard flag: when set, the loops below stop after their first element
    private static boolean singleItem;

    /**
     * Seven mask values cycled by character index modulo 7 while the static initializer unmasks
     * each segment.
     */
    private static final int[] SEGMENT_MASKS = {40, 206, 122, 214, 99, 110, 139};

    /**
     * 256 entries, indexed by the low byte of a table string's first char; decode subtracts the
     * chosen entry from both halves of its key.
     */
    private static final int[] DECODE_OFFSETS = {
            245, 57, 233, 216, 181, 220, 118, 74, 11, 0,
            23, 105, 211, 191, 76, 133, 183, 224, 131, 192,
            178, 48, 195, 61, 65, 4, 55, 213, 175, 122,
            226, 1, 144, 242, 138, 5, 246, 198, 54, 40,
            125, 169, 166, 44, 132, 232, 79, 157, 90, 197,
            150, 107, 244, 228, 136, 253, 73, 38, 16, 98,
            171, 227, 45, 255, 111, 173, 21, 101, 19, 36,
            162, 185, 102, 204, 49, 52, 135, 161, 77, 116,
            84, 20, 94, 124, 127, 248, 93, 88, 47, 177,
            115, 42, 13, 230, 71, 231, 241, 218, 170, 207,
            176, 68, 120, 164, 174, 151, 39, 251, 95, 254,
            85, 41, 190, 188, 32, 147, 141, 163, 81, 72,
            142, 239, 243, 247, 160, 154, 2, 33, 10, 91,
            43, 82, 46, 235, 117, 112, 24, 63, 134, 60,
            237, 155, 64, 156, 206, 78, 205, 186, 159, 143,
            12, 194, 17, 67, 172, 113, 86, 89, 148, 119,
            217, 35, 109, 208, 129, 149, 15, 92, 152, 214,
            97, 212, 249, 209, 7, 22, 6, 83, 29, 225,
            121, 196, 182, 199, 238, 187, 56, 34, 50, 66,
            123, 234, 70, 51, 75, 145, 180, 103, 168, 139,
            179, 229, 104, 62, 30, 167, 96, 100, 240, 137,
            153, 99, 58, 200, 25, 28, 189, 236, 69, 114,
            158, 202, 27, 37, 80, 31, 250, 110, 14, 221,
            26, 9, 146, 3, 108, 126, 59, 140, 201, 203,
            210, 222, 87, 18, 8, 130, 193, 252, 106, 184,
            53, 165, 219, 128, 215, 223
    };

    /**
     * Filled once by the static initializer, at most 20 entries; decode indexes it directly.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of decoded texts, the same length as encodedStrings; an entry stays null until decode
     * first asks for it.
     */
    private static final String[] decodedStrings;

    static {
        // The table has room for 20 segments; the parsing below assumes no more than that.
        String[] strings = new String[20];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '1';
        // Resets the shared flag at class load, so loops process all elements until someone calls
        // setSingleItem(true).
        setSingleItem(false);
        int salt = 74;
        boolean lastBlock = false;
        int pos = -1;
        // Each pass reads one segment whose length is segmentLength, then reads the char right
        // after it as the next segment's length; the first segment of each block takes its length
        // from the initial segmentLength value.
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            // every segment is unmasked char by char, the first char always
            do {
                // Each char is XORed with the block's salt combined with SEGMENT_MASKS[index % 7];
                // for example, index 8 uses the mask at position 1.
                chars[index] = (char) (chars[index] ^ (salt ^ SEGMENT_MASKS[index % 7]));
                index++;
            } while (index < chars.length);
            // Interned, so equal texts share one instance.
            strings[count++] = new String(chars).intern();
            pos += segmentLength;
            // More data remains: the length char has been read, and pos++ at the top of the loop
            // steps past it to the next segment.
            if (pos < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            // The second block has been consumed, so the table is complete.
            if (lastBlock) {
                break;
            }
            // Switches to the second block, which uses salt 85 and its own initial segment length,
            // and is marked as the last.
            data = "";
            dataLength = "".length();
            segmentLength = '\u001f';
            pos = -1;
            salt = 85;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[20];
    }

    /**
     * Creates a new ForumManager instance
     */
    public ForumManager(PermittedObjectPool objectPool, Connection connection, boolean tolerant,
                        Info info, Notifier notifier) {
        // Leaves userQuery, accessor and formatter null, so no method that searches users can be
        // used on an instance built this way.
        super();
        this.objectPool = objectPool;
        this.forumDao = new ForumDao(connection, tolerant);
        this.connection = connection;
        this.userQuery = null;
        this.accessor = null;
        this.formatter = null;
        // Entry and member DAOs share the caller's connection; no connection is opened here.
        this.entryDao = new EntryDao(this.connection);
        this.memberDao = new MemberDao(this.connection);
        this.info = info;
        this.notifier = notifier;
    }

    /**
     * Creates a new ForumManager instance
     */
    public ForumManager(PermittedObjectPool objectPool, Connection connection, boolean tolerant,
                        ResultEnricher userQuery, AccessResolver accessor,
                        DisplayFormatter formatter, Info info, Notifier notifier) {

        super();
        this.objectPool = objectPool;
        this.forumDao = new ForumDao(connection, tolerant);
        this.connection = connection;
        this.userQuery = userQuery;
        this.accessor = accessor;
        this.formatter = formatter;
        this.entryDao = new EntryDao(this.connection);
        this.memberDao = new MemberDao(this.connection);
        this.info = info;
        this.notifier = notifier;
    }

    /**
     * Maximum allowed length for forum title
     */
    public final static int MAX_TITLE_LENGTH = 255;

    /**
     * Maximum allowed length for forum description
     */
    public final static int MAX_DESCRIPTION_LENGTH = 1000;

    /**
     * Indexes the listings by the string that ForumKeyFunction derives. It then builds one
     * ForumGroup per key, in the order of keys, holding every listing indexed under key.getId(). A
     * key with no listing gets a group with an empty forum list, because an ImmutableListMultimap
     * returns an empty list for missing keys. Each group gets a new ForumKey copied from the given
     * one.
     */
    private List<ForumGroup> mergeByKey(List<ForumKey> keys,
                                        final List<ForumListing> listings) {
        ImmutableListMultimap<String, ForumListing> byId = Multimaps.index(listings,
                new ForumKeyFunction(this));

        boolean single = isSingleItem();
        List<ForumGroup> list = Lists.newArrayList();
        for (ForumKey key : keys) {
            ForumGroup result = new ForumGroup(new ForumKey(
                    key.getId(), key.getName()));

            List<ForumListing> entries = byId.get(key.getId());
            result.getForums().addAll(entries);
            list.add(result);
            if (single) {
                break;
            }
        }

        return list;
    }

    /**
     * Lists all forums that can be accessed by the current user and matcher
     */
    public List<ForumGroup> listAccessible(Connection connection,
                                           AccessChecker matcher, Set<Integer> allIds) {

        // Listings for all ids are loaded and filled first; the matcher then only decides which
        // group keys appear and in what order.
        final List<ForumListing> forums = forumDao.findByIds(allIds);
        populateDetails(connection, forums, true);

        return mergeByKey(matcher.visibleIds(allIds), forums);

    }

    /**
     * fills post table details
     */
    void populateDetails(Connection connection, List<ForumListing> forums, boolean retrieveSubscription) {

        // Topic counts, post counts and latest posts are fetched once for the whole list; each
        // listing then reads its own values from the maps by forum id.
        boolean single = isSingleItem();
        ImmutableList<Forum> ids = FluentIterable.from(forums).transform(ForumListing.forumFunction).toList();
        Map<Integer, Integer> topicCounts = forumDao.countTopics(ids);
        Map<Integer, Integer> postCounts = forumDao.countPosts(ids);
        Map<Integer, ForumListing> latestManager = forumDao.findLatest(ids, objectPool);
        for (ForumListing forum : forums) {
            Forum df = forum.getForum();
            int id = df.getId();

            // A forum absent from the count maps, for example one with no topics yet, gets 0
            // instead of null.
            forum.setTopicCount(MoreObjects.firstNonNull(topicCounts.get(id), 0));
            forum.setPostCount(MoreObjects.firstNonNull(postCounts.get(id), 0));
            ForumListing post = latestManager.get(id);
            // Without a latest post, the last-post fields keep whatever values the listing already
            // had.
            if (post != null) {
                forum.setLastPostId(post.getLastPostId());
                forum.setLastPostDate(post.getLastPostDate());
                forum.setLastPostUser(post.getLastPostUser());
            }

            // This is the only per-forum DAO call in the loop; listByName passes false to skip it.
            if (retrieveSubscription) {
                // Check if we subscribe to this forum
                boolean uInSub = entryDao.findSubscribed(df.getCategoryId(), id);
                forum.setSubscribed(uInSub);
            }

            if (single) {
                break;
            }
        }
    }

    /**
     * Loads the forums with the given ids
     */
    public List<ForumListing> loadByIds(Connection connection, List<Integer> allIds) {

        final List<ForumListing> forums = forumDao.findByIdList(allIds);
        populateDetails(connection, forums, true);

        return forums;
    }

    /**
     * Lists all forum ids
     */
    public Set<Integer> listForumIds() {

        // Pool ids are strings; Ints.stringConverter parses each one, throwing
        // NumberFormatException on a non-numeric id, and toSet drops duplicates.
        return FluentIterable.from(objectPool.listIds(ObjectType.FORUM))
                .transform(Ints.stringConverter()).toSet();
    }

    /**
     * Asks the pool to collect the given ids for the FORUM type into a new HashSet, handing it the
     * Integer-to-String converter for the lookup.
     */
    public Set<Integer> filterIds(Set<Integer> allIds) {

        return objectPool.collectIds(allIds, Ints.stringConverter().reverse(),
                ObjectType.FORUM, new HashSet<Integer>());
    }

    /**
     * Only the membership's owner may delete it, and any other user gets an exception. The method
     * never returns false: it returns true when the DAO reports false, and a true result throws
     * IN_USED.
     */
    public boolean deleteMembership(Membership membership) throws LocalizedException {

        String userId = objectPool.currentUserId();
        if (!membership.getOwnerId().equals(userId)) {
            throw new LocalizedException(new ErrorMessage(decode(-9181, 14490)));
        }
        boolean noUsedTopics = forumDao.isMembershipUsed(membership.getCategoryId(),
                membership.getForumId(), membership.getThreadId(), userId);
        if (!noUsedTopics) {
            return true;
        }

        throw new LocalizedException(ErrorType.IN_USED,
                new ErrorMessage(decode(-9154, -23837), new ErrorMessage(decode(-9182, 26780))));
    }

    /**
     * The first row must belong to the current user, so an empty list fails in get(0) with
     * IndexOutOfBoundsException. It returns true only when no row matches OwnerPredicate;
     * otherwise it throws IN_USED.
     */
    private boolean checkMembersRemovable(List<MemberRow> members) throws LocalizedException {

        MemberRow root = members.get(0);
        if (!root.getUserId().equals(objectPool.currentUserId())) {
            throw new LocalizedException(new ErrorMessage(decode(-9181, 14490)));
        }
        if (!hasAnyMatch(members)) {
            return true;
        }
        throw new LocalizedException(ErrorType.IN_USED, new ErrorMessage(decode(-9175, -7423)));
    }

    private boolean hasAnyMatch(List<MemberRow> members) {
        return Iterables.any(members, new OwnerPredicate(this));
    }

    /**
     * Only the thread's owner can edit, and even then a deleted row is never editable.
     */
    public boolean isEditable(PostRow rec) {

        if (rec.getThread().getOwnerId().equals(objectPool.currentUserId())) {
            return !rec.isDeleted();
        }
        return false;
    }

    /**
     * Turns a missing forum into a NOT_EXIST exception, so callers never get null back.
     */
    public Forum requireByIds(int forumId, int catId) throws LocalizedException {

        Forum Forum = forumDao.findForum(forumId, catId);
        if (Forum != null) {
            return Forum;
        }
        throw new LocalizedException(ErrorType.NOT_EXIST,
                new ErrorMessage(decode(-9156, -26291), new ErrorMessage(decode(-9171, 11186))));
    }

    /**
     * Same contract as requireByIds, but looks the forum up by its id alone.
     */
    public Forum requireById(int forumId) throws LocalizedException {

        Forum Forum = forumDao.findForumById(forumId);
        if (Forum != null) {
            return Forum;
        }
        throw new LocalizedException(ErrorType.NOT_EXIST,
                new ErrorMessage(decode(-9156, -26291), new ErrorMessage(decode(-9171, 11186))));
    }

    /**
     * Creates a new Forum
     */
    public int create(ContextManager aForum) throws LocalizedException {

        // The value read by getCategoryId is used as the category both for the access check and
        // for the insert.
        int threadId = aForum.getCategoryId();
        String title = aForum.getTitle();
        String body = aForum.getDescription();
        ForumType type = ForumType
                .fromCode(aForum.getTypeCode());
        String owner = aForum.getUserId();
        ContentContext previous = aForum.getContentContext();
        AccessRights viewer = aForum.getAccessRights();
        // Requires the RO_MODERATOR role and a category that is either -1 or permitted in the
        // pool.
        if (!hasForumAccess(threadId, viewer)) {
            throw new LocalizedException(decode(-9170, -21867));
        }

        validateTitleAndBody(title, body);

        // The id is drawn only after validation passes, so a rejected title or body consumes no
        // sequence value.
        int addId = previous.getSequence().nextInt();
        forumDao.insertForum(owner, threadId, title, addId, body,
                type);

        // Grants the owner a FORUM permission on the new id, stored as a string, on the same
        // connection.
        PermissionManager
                .grant(connection, Long.toString(addId), ObjectType.FORUM, owner);
        return addId;

    }

    /**
     * Updates a forum
     */
    public void updateOwn(ContextManager aForum) throws LocalizedException {
        // UpdateOwnPredicate decides whether the caller may update this forum.
        updateChecked(aForum, new UpdateOwnPredicate(this));
    }

    /**
     * Updates the forum details
     */
    public void updateFromRequest(ForumRequest request) throws LocalizedException {

        // The request parameters become a ContextManager marked administrative before
        // UpdateAllPredicate checks it.
        ContextManager aForum = new ContextManager(request.getParameters());
        aForum.setAdministrative(true);
        updateChecked(aForum, new UpdateAllPredicate(this));
    }

    public void updateChecked(ContextManager aForum,
                              Predicate<ContextManager> checker) throws LocalizedException {

        // This local DAO on the same connection shadows the entryDao field for the rest of the
        // method.
        EntryDao entryDao = new EntryDao(connection);
        // id holds the target category and catId the forum id, matching the argument order of
        // updateForum and moveForum below.
        int id = aForum.getCategoryId();
        int catId = aForum.getForumId();
        String title = aForum.getTitle();
        String body = aForum.getDescription();
        ForumType type = ForumType
                .fromCode(aForum.getTypeCode());
        if (!checker.apply(aForum)) {
            throw new LocalizedException(decode(-9170, -21867));
        }

        validateTitleAndBody(title, body);
        boolean l = aForum.isLocked();
        // The old category is read before the update, because afterwards it would equal the new
        // one; a missing forum throws NOT_EXIST here, before anything is written.
        int oldCatId = requireById(catId).getCategoryId();
        forumDao.updateForum(title, id, catId, body, type, l);
        // Entries move only when the category changed; for example, forum 7 moving from category 3
        // to 5 gives moveForum(5, 7).
        if (oldCatId != id) {
            entryDao.moveForum(id, catId);
        }
    }

    /**
     * Deletes a forum
     */
    public void deleteEntry(ContextManager aRequest) throws LocalizedException {

        int forumId = aRequest.getCategoryId();
        int entryId = aRequest.getForumId();
        AccessRights viewer = aRequest.getAccessRights();
        // Access is decided by canModerate on entryId, the value read from getForumId.
        if (!canAccessThread(forumId, entryId, viewer)) {
            throw new LocalizedException(decode(-9170, -21867));
        }
        // Delegates to the batch delete with a single-element set.
        deleteCascade(aRequest.getUserSession(), aRequest.getRequestContext(),
                aRequest.getUserId(), aRequest.getESignatureHelper(),
                Collections.singleton(entryId));
    }

    /**
     * Deletes the selected forums
     */
    public void deleteEntries(ForumRequest request) throws LocalizedException {

        // Every selected id is checked before deleteCascade runs, so one failing id throws before
        // anything is deleted.
        AccessRights rights = request.getAccessRights();
        boolean single = isSingleItem();
        Set<Integer> allIds = request.getSelectedIds();
        // A non-negative single selection is added to a copy, so the request's own set is never
        // modified.
        if (request.getSelectedId() >= 0) {
            allIds = new HashSet<Integer>(allIds);
            allIds.add(request.getSelectedId());
        }
        for (Integer threadId : allIds) {
            if (!canManageForum((int) threadId, rights)) {
                throw new LocalizedException(decode(-9170, -21867));
            }

            if (single) {
                break;
            }
        }

        deleteCascade(request.getUserSession(), request.getRequestContext(),
                request.getUserId(), request.getESignatureHelper(),
                allIds);

    }

    /**
     * Deletes the given forums and the data that depends on them
     */
    public void deleteCascade(UserSession pool, RequestContext lookup,
                              String userId, ESignatureHelper esignHelper,
                              Collection<Integer> threadIds) {
        // Empty input returns at once, before any DAO call.
        boolean single = isSingleItem();
        if (threadIds.isEmpty()) {
            return;
        }

        // Works in batches of up to 1000 ids; for example, 2500 ids run as 1000, 1000 and 500.
        // Each batch completes every step below before the next batch starts.
        for (Collection<Integer> allIds : Iterables.partition(
                threadIds, 1000)) {

            memberDao.deleteByIds(allIds);

            forumDao.deleteForums(allIds);

            // Permission rows are keyed by string ids, so each Integer goes through the reverse
            // converter.
            PermissionManager.revoke(new PermissionDao(connection),
                    ObjectType.FORUM, Collections2.transform(allIds,
                            Ints.stringConverter().reverse()));

            entryDao.deleteByIds(allIds);

            // The set returned here is later extended with member and course keys, so it must be
            // mutable.
            Set<String> ownerIds = forumDao.findOwners(allIds);
            if (!ownerIds.isEmpty()) {
                new BookingDao(connection).deleteAll(ownerIds,
                        esignHelper);
            }

            Set<Integer> ids = forumDao.findMemberIds(allIds);
            if (!ids.isEmpty()) {
                new ConnectionProvider(connection)
                        .deleteAll(ids, esignHelper);
            }

            Set<Integer> courseIds = forumDao.findCourseIds(allIds);
            if (!courseIds.isEmpty()) {
                new CourseDao(connection).deleteAll(courseIds,
                        esignHelper);
            }

            // Member and course ids become keys through CourseKeyFunctions.keyFunction, so one
            // personalization removal covers owners, members and courses.
            ownerIds.addAll(FluentIterable.from(ids).transform(CourseKeyFunctions.keyFunction).toSet());
            ownerIds.addAll(FluentIterable.from(courseIds).transform(CourseKeyFunctions.keyFunction).toSet());

            if (!ownerIds.isEmpty()) {
                lookup.getPersonalization().remove(ownerIds);
            }

            notifyRemoved(allIds);

            // Relations are removed last in each batch, after the lookups above have read them.
            forumDao.removeRelations(allIds);

            if (single) {
                break;
            }
        }

    }

    /**
     * Attaches the forum record to the request after the permission check
     */
    public void archiveEntry(ContextManager aRequest) throws LocalizedException {
        // DeletePredicate gates the record; nothing is deleted here.
        updateOwnOrArchive(aRequest, new DeletePredicate(this));
    }

    /**
     * Attaches the forum record to the request after the permission check
     */
    public void archiveFromRequest(ForumRequest aForum) throws LocalizedException {
        // Unlike archiveEntry, this builds the context from request parameters and checks it with
        // DeleteAllPredicate.
        updateOwnOrArchive(new ContextManager(aForum.getParameters()),
                new DeleteAllPredicate(this));
    }

    /**
     * After the checker passes, it attaches an ObjectRecord for the forum, typed FORUM and keyed
     * by the forum id as a string, to the context for later steps. A failed check throws before
     * any record exists.
     */
    private void updateOwnOrArchive(ContextManager aForum,
                                    Predicate<ContextManager> checker)
            throws LocalizedException {
        if (!checker.apply(aForum)) {
            throw new LocalizedException(decode(-9170, -21867));
        }

        final com.lorlator.util.record.ObjectRecord builder = new com.lorlator.util.record.ObjectRecord(
                decode(-9184, 18961));
        builder.setId(Integer.toString(aForum.getForumId()));
        builder.setTitle(aForum.getTitle());
        builder.setObjectType(ObjectType.FORUM);
        aForum.setRecord(builder);
    }

    private boolean hasForumAccess(int catId, AccessRights accessRights) {

        // Needs both the RO_MODERATOR role and a usable category.
        return isReadOnlyModerator(accessRights) && isValidCategory(catId);
    }

    private boolean canAccessThread(int forumId, int entryId,
                                    AccessRights accessRights) {

        // Only entryId reaches the moderation check.
        return canModerate(entryId, accessRights);

    }

    private boolean canManageForum(int forumId, AccessRights accessRights) {

        // Moderation alone is not enough; the MANAGEFORUM privilege is also required.
        return canModerate(forumId, accessRights)
                && accessRights
                .hasPermission(Privilege.MANAGEFORUM);
    }

    private boolean isValidCategory(int catId) {
        // -1 is accepted without asking the pool; any other id must be permitted as a
        // FORUM_CATEGORY.
        return (catId == -1)
                || objectPool.isPermitted(ObjectType.FORUM_CATEGORY,
                String.valueOf(catId));
    }

    /**
     * Validates forum title and body characters
     */
    public void validateTitleAndBody(String title, String body)
            throws LocalizedException {
        // A null, empty or whitespace-only title is rejected.
        if (StringUtils.isBlank(title)) {
            throw new LocalizedException(new ErrorMessage(decode(-9153, 11518)));
        }
        // Exactly 255 characters pass; 256 fail, and the limit is passed to the message.
        if (title.length() > MAX_TITLE_LENGTH) {
            throw new LocalizedException(new ErrorMessage(decode(-9172, -21574), MAX_TITLE_LENGTH));
        }

        // body is dereferenced without a null check, so callers must pass a non-null description.
        if (body.length() > MAX_DESCRIPTION_LENGTH) {
            throw new LocalizedException(new ErrorMessage(decode(-9179, -26336), MAX_DESCRIPTION_LENGTH));
        }
    }

    /**
     * Creates a topic in the forum
     */
    public int createThread(Forum f, IdSequence sequence, String title, String body, User currentUser, AccessRights rights) throws LocalizedException {

        // A null user fails fast with NullPointerException before any check.
        Preconditions.checkNotNull(currentUser);
        // Body is checked before title, so when both are empty the body message is reported.
        if (Strings.isNullOrEmpty(body)) {
            throw new LocalizedException(new ErrorMessage(decode(-9180, 26746)));
        }

        if (Strings.isNullOrEmpty(title)) {
            throw new LocalizedException(new ErrorMessage(decode(-9177, 6604)));
        }

        // Moderators of the forum may always post a thread; others only when the forum type is
        // open.
        if (!canViewAll(f.getType(),
                canModerate(f.getId(), rights))) {
            throw new LocalizedException(new ErrorMessage(decode(-9173, -32596),
                    new ErrorMessage(decode(-9155, -26796))));
        }

        // Two sequence values are drawn: the long one links the audit record of the title, and the
        // int one becomes the new post id.
        long contextId = sequence.nextValue();

        int forumId = sequence.nextInt();

        com.lorlator.dao.appl.text.AuditLog.record(connection, 0, contextId, currentUser.getUserId(),
                title, false);
        // The two zeros mark the post as having no parent entry or thread, unlike createReply.
        forumDao.insertPost(forumId, f.getCategoryId(), f.getId(), 0, 0,
                currentUser.getUserId(), body, contextId);

        return forumId;
    }

    public boolean canViewAll(ForumType type, boolean l) {
        // Either flag suffices: true when l is set or the forum type is open.
        return l || type.isOpen();
    }

    public Membership getMembership(Forum f, int pos) throws LocalizedException {

        // Looks up by category, forum and pos; a miss throws NOT_EXIST.
        Membership entry = forumDao.findMembership(f.getCategoryId(),
                f.getId(), pos);
        if (entry != null) {
            return entry;
        }
        throw new LocalizedException(ErrorType.NOT_EXIST,
                new ErrorMessage(decode(-9156, -26291), new ErrorMessage(decode(-9155, -26796))));
    }

    public void removeMembership(Membership m) throws LocalizedException {

        // Member rows for the thread's topics are deleted before the thread itself.
        List<Integer> topicIds = listTopicIds(m.getThreadId());
        memberDao.deleteByTopicIds(Lists.newArrayList(topicIds));
        // A zero row count throws, but the member deletion above has already run by then.
        if (0 == forumDao.deleteThread(m.getThreadId())) {
            throw new LocalizedException(decode(-9174, -10121));
        }

        // The key joins forum and thread ids as strings; for example, forum 12 and thread 3 give
        // "123".
        notifier.send(NotificationKind.FORUM.buildKey(this.info,
                Integer.toString(m.getForumId()) + Integer.toString(m.getThreadId()), ""));
    }

    public Pair<Integer, List<PostRow>> listPage(Forum f,
                                                 int entryId, int pos) {
        String currentUserId = objectPool.currentUserId();
        // The current user id is passed along, and the DAO's pair is returned unchanged.
        Pair<Integer, List<PostRow>> page = forumDao.pageMembers(f.getCategoryId(),
                f.getId(), currentUserId, entryId, pos);
        return page;
    }

    public Pair<Membership, MemberRow> getMembershipDetails(
            Forum forum, int entryId) throws LocalizedException {

        Membership membership = getMembership(forum, entryId);
        // Resolves the text name stored for the membership's content id through the audit log.
        String path = com.lorlator.dao.appl.text.AuditLog
                .lookupName(connection,
                        membership.getContentId());
        // A one-element set means loadUserNames searches for the owner only.
        User director = objectPool.userDirectory().get();
        Map<String, Pair<UserName, String>> users = loadUserNames(
                director,
                Sets.newHashSet(membership.getOwnerId()));
        MemberRow row = new MemberRow(
                membership.getPostId(), 0, path,
                membership.getOwnerId(),
                membership.getPostDate());

        // If the search did not return the owner, the row keeps no name or display name.
        Pair<UserName, String> forunfName = users
                .get(membership.getOwnerId());
        if (forunfName != null) {
            row.setName(forunfName.getFirst());
            row.setDisplayName(forunfName.getSecond());
        }
        // This single-row view is always marked removable.
        row.setRemovable(true);
        return Pair.of(membership, row);
    }

    public Pair<Boolean, List<MemberRow>> loadPostTree(int forumId,
                                                       int entryId, final int entryTypeId, boolean interceptor) {
        // The tree maps each parent id to its child rows.
        ListMultimap<Integer, MemberRow> tree = forumDao.findMemberTree(
                forumId, entryId, entryTypeId);
        // Exactly one row must sit under key 0 as the root; getOnlyElement throws when there are
        // none or several.
        MemberRow root = Iterables.getOnlyElement(tree.get(0));
        List<MemberRow> flattened = flattenTree(tree, root);

        // The pre-order list starts with the root, so skip(1) leaves only the rows below it.
        ImmutableList<MemberRow> details = FluentIterable.from(flattened)
                .skip(1).toList();

        Set<String> ownerNames = collectNames(details);
        // The removable flag is computed once for the whole tree and also returned as the pair's
        // first value.
        boolean removable = canRemoveOwner(interceptor, ownerNames, root);
        fillDetails(tree, details, interceptor, ownerNames, removable);
        return Pair.of(removable, details);
    }

    public ImmutableListMultimap<Integer, MemberGroup> groupByIds(List<MemberRow> topicIds) {
        // Maps each row to its id and groups the member groups for those ids by
        // MemberGroup.groupKey.
        return indexByIds(FluentIterable.from(topicIds).transform(MemberRow.idFunction).toList());
    }

    protected ImmutableListMultimap<Integer, MemberGroup> indexByIds(ImmutableList<Integer> topicIds) {
        return FluentIterable.from(memberDao.groupByIds(topicIds)).index(MemberGroup.groupKey);
    }

    public List<ForumListing> listByName(String w) {

        List<ForumListing> forums = forumDao.findByName(w);
        // Passes false, so no subscription lookup is made per forum.
        populateDetails(connection, forums, false);
        return forums;
    }

    private boolean canRemoveOwner(boolean all, Set<String> ownerNames,
                                   MemberRow root) {
        // Passing true makes everything removable without checking owners.
        if (all) {
            return true;
        }
        String current = objectPool.currentUserId();
        if (root.getUserId().equals(current)) {
            // Parsed as empty OR (size 1 AND contains current). Example: with current user u,
            // owners {u} give true and {u, v} give false.
            return ownerNames.isEmpty()
                    || (ownerNames.size() == 1)
                    && ownerNames.contains(current);
        }
        return false;
    }

    /**
     * Gathers the distinct user ids of the given rows into a HashSet.
     */
    private Set<String> collectNames(List<MemberRow> details) {
        Set<String> ownerNames = new HashSet<String>();
        boolean single = isSingleItem();

        for (MemberRow instanceRow : details) {
            ownerNames.add(instanceRow.getUserId());
            if (single) {
                break;
            }
        }
        return ownerNames;
    }

    private void fillDetails(ListMultimap<Integer, MemberRow> allChildrens,
                             List<MemberRow> details, boolean all,
                             Set<String> ownerNames, boolean removable) {
        // Names are loaded once for all owners before the loop, not per row.
        User director = objectPool.userDirectory().get();
        boolean single = isSingleItem();
        Map<String, Pair<UserName, String>> users = loadUserNames(
                director, ownerNames);
        for (MemberRow memberRow : details) {
            Pair<UserName, String> forunfName = users
                    .get(memberRow.getUserId());
            if (forunfName != null) {
                memberRow.setName(forunfName.getFirst());
                memberRow.setDisplayName(forunfName.getSecond());
            }

            // When the tree as a whole is removable, each row is marked removable outright;
            // otherwise each row is decided by isDeletable over its own subtree.
            if (removable) {
                memberRow.setRemovable(true);
                if (single) {
                    memberRow.setRemovable(isDeletable(allChildrens,
                            memberRow));
                }
            } else {
                memberRow.setRemovable(isDeletable(allChildrens,
                        memberRow));
            }
            // ListMultimap.get returns an empty list for an id without children, so no null check
            // is needed.
            memberRow.setHasChildren(!allChildrens.get(
                    memberRow.getId()).isEmpty());
            if (single) {
                break;
            }
        }
    }

    private boolean isDeletable(ListMultimap<Integer, MemberRow> tree,
                                MemberRow instanceRow) {
        // Only the current user's own row can be deletable, and only when no row in its subtree,
        // the row itself included, matches OwnerPredicate.
        if (instanceRow.getUserId().equals(objectPool.currentUserId())) {
            return !hasAnyMatch(flattenTree(tree, instanceRow));
        }
        return false;
    }

    private Map<String, Pair<UserName, String>> loadUserNames(
            User director, Set<String> ownerNames) {
        // Page 1 with a page size equal to the number of owners, so every requested user fits on
        // one page.
        final UserSearchQuery query = new UserSearchQuery("", false, director,
                1, ownerNames.size(), accessor,
                formatter, IndexType.GENERAL,
                Pair.of(OrderColumn.INDEX_ORDER,
                        null), Lists.newArrayList());
        query.addSelectedIds(Lists.newArrayList(ownerNames));
        // Inactive and deleted users are included, so names still resolve for owners who are no
        // longer active.
        query.setIncludeInactive(true);
        boolean single = isSingleItem();
        query.setIncludeInactive(true);
        query.setIncludeDeleted(true);

        List<UserHit> list = userQuery.search(query);

        Map<String, Pair<UserName, String>> users = Maps.newHashMap();
        for (UserHit hit : list) {
            // Results are keyed by login name, so callers look names up by the owner ids they
            // passed in.
            users.put(hit.getLoginName(),
                    Pair.of(hit.getName(), hit.getDisplayName()));
            if (single) {
                break;
            }
        }
        return users;
    }

    public Category requireCategory(int catId) throws LocalizedException {

        // A missing category throws NOT_EXIST instead of returning null.
        Category oc = forumDao.findCategory(catId);
        if (oc != null) {
            return oc;
        }
        throw new LocalizedException(ErrorType.NOT_EXIST,
                new ErrorMessage(decode(-9156, -26291), new ErrorMessage(decode(-9169, -20524))));
    }

    private List<MemberRow> flattenTree(
            final ListMultimap<Integer, MemberRow> tree,
            MemberRow usersStartingAtId) {
        // The traversal starts with the given row itself; loadPostTree relies on this when it
        // drops the first element.
        return new MemberTraverser(this, tree).preOrderTraversal(
                usersStartingAtId).toList();
    }

    private List<Integer> listTopicIds(int userId) {

        // The DAO returns ids as strings; each one is parsed to an int.
        List<String> userMembershipIds = forumDao.findTopicIds(userId);

        return FluentIterable.from(userMembershipIds)
                .transform(Ints.stringConverter())
                .toList();
    }

    public int removeByParent(final int catId, int entryId, int pos, int sessionId,
                              boolean flags) throws LocalizedException {

        // Only sessionId selects the topics; an empty result throws NOT_EXIST before anything is
        // deleted.
        List<Integer> topicIds = listTopicIds(sessionId);
        if (topicIds.isEmpty()) {
            throw new LocalizedException(ErrorType.NOT_EXIST,
                    new ErrorMessage(decode(-9156, -26291), new ErrorMessage(decode(-9169, -20524))));
        }
        // Member rows are deleted before the related rows are loaded and checked.
        memberDao.deleteByTopicIds(topicIds);

        List<MemberRow> relations = forumDao
                .findRelated(topicIds);
        // When flags is true, the owner and in-use checks are skipped.
        if (!flags) {
            checkMembersRemovable(relations);
        }

        // A zero result from the DAO throws; otherwise that result is returned.
        int forumId = forumDao.deleteByIds(topicIds);
        if (0 == forumId) {
            throw new LocalizedException(decode(-9174, -10121));
        }
        return forumId;
    }

    public int createReply(Membership membership, IdSequence sequence, int entryId, String body, User currentUser, Forum destination, AccessRights rights) throws LocalizedException {
        // Both arguments are checked with Preconditions, so null fails with NullPointerException.
        Preconditions.checkNotNull(membership);
        Preconditions.checkNotNull(currentUser);
        // Uses the same message key as the empty-title check in createThread.
        if (Strings.isNullOrEmpty(body)) {
            throw new LocalizedException(new ErrorMessage(decode(-9177, 6604)));
        }

        // Moderators can always reply; others only when the forum type allows posting.
        if (!canPost(destination, rights)) {
            throw new LocalizedException(new ErrorMessage(decode(-9178, -8304)));
        }

        // entryId must resolve through requireCategory, otherwise NOT_EXIST is thrown before any
        // id is drawn.
        requireCategory(entryId);

        long bodyId = sequence.nextValue();

        int parentId = sequence.nextInt();

        // The reply text goes to the audit log under bodyId; the post row below stores a single
        // space as body and links the text through bodyId.
        com.lorlator.dao.appl.text.AuditLog.record(connection, 0, bodyId, currentUser.getUserId(),
                body, false);
        forumDao.insertPost(parentId, membership.getCategoryId(),
                membership.getForumId(), entryId, membership.getThreadId(),
                currentUser.getUserId(), " ", bodyId);
        return parentId;
    }

    private boolean canRead(AccessRights rights) {
        // Reading needs the FORUM privilege.
        return rights.hasPermission(Privilege.FORUM);
    }

    public boolean canPost(Forum forum, AccessRights rights) {
        boolean canPost = canModerate(forum.getId(), rights);
        return canPost || forum.getType().isPostingAllowed();
    }

    private boolean isReadOnlyModerator(AccessRights rights) {
        return (rights.hasRole(Privilege.RO_MODERATOR));
    }

    private boolean hasForumPermission(int threadId) {
        return objectPool.isGranted(
                ObjectType.FORUM, String.valueOf(threadId));
    }

    public boolean canModerate(int threadId, AccessRights rights) {
        // Needs both the RO_MODERATOR role and an object grant for this forum id.
        return isReadOnlyModerator(rights)
                && hasForumPermission(threadId);
    }

    /**
     * Checks if the current user can respond to specified thread
     */
    private boolean canRespond(int forumId, int fId) {
        // Allowed when the AccessChecker says the forum is viewable, or when fId is accessible or
        // flagged for the current user.
        return new AccessChecker(this.objectPool, this.connection).canView(forumId) || isAllowed(fId);
    }

    /**
     * Saves entry if the current use can access the forum
     */
    public void saveEntry(AccessRights rights,
                          ContentContext currentContext, int forumId, int messageId,
                          String message) throws AccessDeniedException {

        // The privilege check comes first, so a user without FORUM access gets that message even
        // when the forum itself is reachable.
        if (!canRead(rights)) {
            throw new AccessDeniedException(new ErrorMessage(decode(-9176, 1684)));
        }

        if (!canRespond(forumId, messageId)) {
            throw new AccessDeniedException(new ErrorMessage(decode(-9183, 25051)));
        }

        // The record carries the context user's id with the forum, message and text.
        EntryRecord entryRecord = new EntryRecord(currentContext
                .getUser().getId(), forumId, messageId, message);
        entryDao.save(entryRecord);

    }

    /**
     * Passes the file paths to the entry DAO under the forum and entry ids.
     */
    public void saveAttachments(int forumId, int entryId,
                                Collection<String> filePath) {
        entryDao.saveAttachments(forumId, entryId,
                filePath);

    }

    private boolean isAllowed(int forumId) {
        String forumIdAsString = String.valueOf(forumId);

        // Either pool access or a flag relation between the forum and the current user grants
        // access.
        boolean permitted = objectPool.canAccess(
                ObjectType.FORUM, forumIdAsString);
        if (permitted || hasFlag(forumId,
                objectPool.currentUserId())) {
            return true;
        }
        return false;
    }

    private boolean hasFlag(int forumId, String userId) {
        // Checks the FORUM item kind with both isFlagged and isFlaggedBy; either one suffices.
        return forumDao.isFlagged(forumId, ItemKind.FORUM, userId)
                || forumDao.isFlaggedBy(forumId, ItemKind.FORUM, userId);
    }

    public boolean canDisplay(int forumId, int row, boolean currentTime,
                              AccessChecker validator) {

        // Delegates to canRespond with forumId and row.
        return canRespond(forumId, row);

    }

    public static final com.lorlator.config.Condition createHandler(Connection connection, PermittedObjectPool pool,
                                                                    String predicate, String subjectKey, String bundleName) {
        // Builds a TopicCondition from the predicate, subject key, pool and bundle name.
        return new TopicCondition(predicate, subjectKey, pool, bundleName);
    }

    public Pair<Integer, List<ForumSummary>> listSorted(Set<Integer> threadIds, SortSpec sort,
                                                        int count, PagingMode configurator) {

        // The page size comes from the paging mode, alongside the ids, sort and count.
        return forumDao.findSorted(threadIds, sort, count,
                configurator.getPageSize());
    }

    public String uploadFile(int forumId, Upload upload,
                             FileNameStrategy strategy)
            throws FileUploadTooLargeException, ValidationException,
            IOException, LocalizedException {

        // Uploads for a forum are stored under the forum id alone as context.
        return storeUpload(upload, Integer.toString(forumId), strategy);
    }

    public String uploadFileWithId(int forumId, int fileId, Upload upload,
                                   FileNameStrategy strategy)
            throws FileUploadTooLargeException, ValidationException,
            IOException, LocalizedException {

        // The context joins both ids as strings; for example, forum 4 and file 17 give "417".
        String contextId = Integer.toString(forumId) + Integer.toString(fileId);
        return storeUpload(upload, contextId, strategy);
    }

    /**
     * Stores the upload under a random file name and returns that name, or an empty string without upload
     */
    public String storeUpload(Upload upload, String contextId,
                              FileNameStrategy strategy)
            throws FileUploadTooLargeException, ValidationException,
            IOException, LocalizedException {
        String fileName = "";

        // Without an upload nothing is stored and an empty name is returned.
        if (upload != null) {
            String filename = strategy.getSuffix(upload
                    .getFileName());
            // A random UUID plus the suffix from the strategy gives a fresh stored name each time,
            // even for repeated uploads of the same file.
            fileName = UUID.randomUUID() + filename;
            notifier.store(
                    NotificationKind.FORUM, contextId,
                    fileName, upload.getContent());
        }

        return fileName;
    }

    public String buildKeyFor(int f, int m, String path) {

        // Builds the key from the joined forum and entry ids and the path, the same format
        // removeMembership uses.
        return NotificationKind.FORUM.buildKey(this.info,
                Integer.toString(f) + Integer.toString(m),
                path);
    }

    public String buildKey(int forumId, String path) {
        return NotificationKind.FORUM.buildKey(this.info,
                Integer.toString(forumId), path);
    }

    private void notifyRemoved(Collection<Integer> threadId) {
        // Each id is mapped through ForumIdFunction and the results are collected into a set, so
        // duplicates are removed once.
        this.notifier.remove(FluentIterable.from(threadId)
                        .transform(new ForumIdFunction(this)).toSet(),
                NotificationKind.FORUM);
    }

    /**
     * Package-level static accessors expose private fields and checks of a given manager to code
     * in the same package.
     */
    static PermittedObjectPool getObjectPool(ForumManager manager) {
        return manager.objectPool;
    }

    static boolean checkThreadAccess(ForumManager manager, int forumId, int entryId, AccessRights rights) {
        return manager.canAccessThread(forumId, entryId, rights);
    }

    static boolean checkManageForum(ForumManager manager, int forumId, AccessRights rights) {
        return manager.canManageForum(forumId, rights);
    }

    static Info getInfo(ForumManager manager) {
        return manager.info;
    }

    /**
     * Static state: the flag affects every instance at once.
     */
    public static void setSingleItem(boolean singleItem) {
        ForumManager.singleItem = singleItem;
    }

    public static boolean isSingleItem() {
        return singleItem;
    }

    /**
     * The negation of isSingleItem.
     */
    public static boolean isAllItems() {
        if (!isSingleItem()) {
            return true;
        }
        return false;
    }

    /**
     * Maps an id to one of the twenty table slots, decodes that slot once, and returns the cached,
     * interned text on later calls. The slot is (id XOR 0xffffdc2e) masked to 16 bits; for
     * example, -9181 is 0xffffdc23, which gives slot 13. Every id used in this class lands in 0 to
     * 19.
     */
    private static String decode(int id, int seed) {
        int index = (id ^ 0xffffdc2e) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The first char's low byte selects the offset, and that char is then decoded like the
            // others.
            int offset = DECODE_OFFSETS[chars[0] & 0xff];
            // evenKey is the seed's low byte minus the offset, wrapped into 0 to 255. For seed
            // 14490 (0x389A) the low byte is 154 and the second byte 56, before the offset is
            // subtracted.
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even positions use evenKey and odd positions oddKey. After each char, its key is
            // rotated right by 3 bits within a byte and XORed with the char just decoded, so every
            // output char depends on the ones before it in the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
