/*
 * Manages forum categories, forums, threads, posts, moderators and forum attachments on top of a
 * permitted-object pool, several DAOs sharing one JDBC connection, a user search and a file store.
 * Read paths load forum rows, then enrich them in batches with post and touch counts, viewer
 * details and moderators before grouping them by category. Write paths first check rights through
 * the pool and privilege helpers, then validate input and call the DAOs, throwing MessageException
 * with text from a static string table that decrypt decodes on first use. Forum deletion cascades
 * through counters, posts, permission objects, moderators, user, staff and instructor records, the
 * user cache, stored folders and finally the forum rows, in batches. Post trees come back as a
 * parent-to-children multimap and are walked in pre-order to work out names, removability and the
 * locked flag.
 */
package com.lorlator.appl.forum;

import com.google.common.base.Function;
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
import com.google.common.collect.TreeTraverser;
import com.google.common.primitives.Ints;
import com.lorlator.appl.ErrorCode;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.ModuleType;
import com.lorlator.appl.ValidationFailedException;
import com.lorlator.appl.access.ForumAccess;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.appl.enrollment.EnrollmentLookup;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.query.Group2;
import com.lorlator.appl.permission.PermissionHelper;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.privilege.Privilege;
import com.lorlator.appl.rights.Rights;
import com.lorlator.appl.user.Scope2;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.DisplayName;
import com.lorlator.appl.user.search.ResultPostProcessor;
import com.lorlator.appl.user.search.UserRecord2;
import com.lorlator.appl.user.search.UserSearchQuery;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.IdGenerator;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.search.SearchMode;
import com.lorlator.dao.appl.UserForumDao;
import com.lorlator.dao.appl.course.InstructorForumDao;
import com.lorlator.dao.appl.message.MessageTextDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.forum.ForumCounterDao;
import com.lorlator.dao.forum.ForumDao;
import com.lorlator.dao.forum.ForumModeratorDao;
import com.lorlator.storage.Helpers;
import com.lorlator.storage.Locator;
import com.lorlator.net.UploadedFile;
import com.lorlator.objects.ObjectType;
import com.lorlator.servlet.FileUploadTooLargeException;
import com.lorlator.sink.Sink;
import com.lorlator.tx.instructor.InstructorFunctions;
import com.lorlator.upload.UploadException;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Pair;
import com.lorlator.util.notification.Notification;
import com.lorlator.view.forum.ForumSortOrder;
import com.lorlator.view.user.UserSortField;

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
 * Holds one instance of each DAO, built in the constructor on the connection passed in, so every
 * query it issues runs through that one connection.
 */
public class ForumService {

    /**
     * Source of the current user id and user, and of the permitted, manageable and accessible
     * checks on forum and category objects.
     */
    private final PermittedObjectPool pool;
    /**
     * Built with the constructor's lock flag; the moderator and counter DAOs below are built
     * without it.
     */
    private final ForumDao forumRepository;
    private final ForumModeratorDao assignmentDao;
    private final ForumCounterDao itemDao;
    private final Connection connection;
    /**
     * The five-argument constructor leaves this field, indexer and searchConfig null;
     * loadUserNames calls userSearcher.search, so getTree and getAssignmentWithOwner need an
     * instance built with the full constructor.
     */
    private final ResultPostProcessor userSearcher;
    private final Group2 indexer;
    private final ActionSession searchConfig;
    private final Helpers fileStore;
    private final Info info;

    /**
     * Upper bound on the name length that validate accepts: a 255-character name passes and a
     * 256-character one is rejected.
     */
    public static final int MAX_NAME_LENGTH = 255;
    /**
     * Upper bound on the description length that validate accepts, checked only after the name
     * checks pass.
     */
    public static final int MAX_BODY_LENGTH = 1000;

    /**
     * Static, so it is shared by every instance and thread; class initialisation sets it to true,
     * and several loops below run over all their elements only while it is true.
     */
    private static boolean permissive;

    /**
     * Filled once by the static initialiser with up to 20 encoded entries, indexed by the slot
     * that decrypt computes.
     */
    private static final String[] ENCRYPTED_STRINGS;
    /**
     * Lazily filled cache of the same size: a null slot means that entry has not been decoded yet.
     */
    private static final String[] DECRYPTED_STRINGS;

    // unpacks the encoded string table
    static {
        // Room for at most 20 entries; the chunks in both packed parts together must not exceed
        // that count.
        String[] strings = new String[20];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk of a part has a fixed length carried in this char; each later chunk's
        // length is read from the char that sits right after the previous chunk.
        char chunkLength = '\n';
        // Runs before any instance exists, so permissive mode is on unless setPermissive is called
        // later.
        setPermissive(true);
        int salt = 80;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            // Pre-increment skips the length char: with a first chunk of 10 chars at positions
            // 0..9 and its length char at 10, the next chunk starts at 11.
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                // Masks repeat in a cycle of 7 by position within the chunk, and each char is
                // XORed with the part's salt combined with that mask.
                switch (n % 7) {
                    case 0: mask = 200; break;
                    case 1: mask = 35; break;
                    case 2: mask = 14; break;
                    case 3: mask = 200; break;
                    case 4: mask = 237; break;
                    case 5: mask = 65; break;
                    default: mask = 100; break;
                }
                chars[n] = (char) (chars[n] ^ (salt ^ mask));
                n++;
            } while (n < chars.length);
            // Interned so that equal entries share one String instance.
            strings[count++] = new String(chars).intern();
            // Advances past the chunk; if text remains, the char there gives the next chunk's
            // length.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else if (!lastPart) {
                packed = "";
                packedLength = packed.length();
                chunkLength = '\r';
                salt = 213;
                lastPart = true;
                pos = -1;
            } else {
                break;
            }
        }
        ENCRYPTED_STRINGS = strings;
        DECRYPTED_STRINGS = new String[20];
    }

    /**
     * Convenience constructor for callers that never need user-name lookups; it passes null for
     * the user searcher, index and search settings.
     */
    public ForumService(PermittedObjectPool pool, Connection connection, boolean lock, Info info, Helpers fileStore) {
        this(pool, connection, lock, null, null, null, info, fileStore);
    }

    /**
     * The lock flag reaches only the forum DAO; the helpers argument becomes the file store used
     * for uploads and folder deletion.
     */
    public ForumService(PermittedObjectPool pool, Connection connection, boolean lock, ResultPostProcessor userSearcher, Group2 indexer, ActionSession searchConfig, Info info, Helpers helpers) {
        this.pool = pool;
        this.forumRepository = new ForumDao(connection, lock);
        this.connection = connection;
        this.userSearcher = userSearcher;
        this.indexer = indexer;
        this.searchConfig = searchConfig;
        this.assignmentDao = new ForumModeratorDao(connection);
        this.itemDao = new ForumCounterDao(connection);
        this.info = info;
        this.fileStore = helpers;
    }

    /**
     * Indexes the loaded forums by the category id of their forum, then builds one GroupEntry per
     * group key in the order of groups, holding that category's forums in loaded order. A group
     * with no loaded forums gets an empty list, since the multimap returns an empty list for a
     * missing key. With permissive off only the first group is built.
     */
    private List<GroupEntry> buildGroups(List<GroupKey> groups, List<ForumEntry> loaded) {
        ImmutableListMultimap<Integer, ForumEntry> map = Multimaps.index(loaded, new IdExtractor());
        boolean permissive = isPermissive();
        List<GroupEntry> entries = Lists.newArrayList();
        for (GroupKey each : groups) {
            // Copies the key's id and name into a new GroupKey rather than reusing the caller's
            // object.
            GroupEntry entry = new GroupEntry(new GroupKey(each.getId(), each.getName()));
            ImmutableList<ForumEntry> itemsInGroup = map.get(each.getId());
            entry.getForums().addAll(itemsInGroup);
            entries.add(entry);
            if (!permissive) {
                break;
            }
        }
        return entries;
    }

    /**
     * Loads the forums of the given categories, fills in counts, viewer details and moderators,
     * then fetches the matching category keys through the access object and groups the forums
     * under them.
     */
    public List<GroupEntry> getGroups(Connection connection, ForumAccess access, Set<Integer> ids) {
        List<ForumEntry> loaded = forumRepository.findByCategories(ids);
        loadDetails(connection, loaded, true);

        List<GroupKey> groups = access.findCategories(ids);
        return buildGroups(groups, loaded);
    }

    /**
     * Runs three batched queries over all forums first (post counts, touch counts, viewer
     * details), then fills each entry from those maps; moderators, when requested, are fetched
     * with one query per forum. The entries are changed in place and nothing is returned.
     */
    void loadDetails(Connection connection, List<ForumEntry> items, boolean includeAssignments) {
        ImmutableList<Forum> itemsWithForum = FluentIterable.from(items).transform(ForumEntry.TO_FORUM).toList();
        Map<Integer, Integer> postCountMap = forumRepository.countPosts(itemsWithForum);
        Map<Integer, Integer> touchMap = forumRepository.countTouches(itemsWithForum);
        Map<Integer, ForumEntry> assignments = forumRepository.findViewerDetails(itemsWithForum, pool);

        for (ForumEntry each : items) {
            Forum forum = each.getForum();
            int id = forum.getId();
            // A forum missing from a count map has no counted rows, so it gets 0 instead of null.
            each.setPostCount(MoreObjects.firstNonNull(postCountMap.get(id), 0));
            each.setTouchCount(MoreObjects.firstNonNull(touchMap.get(id), 0));

            // get extra details
            ForumEntry entry = assignments.get(id);
            // Viewer status, role and access are copied only when the viewer query returned a row
            // for this forum; otherwise the entry keeps its prior values.
            if (entry != null) {
                each.setViewerStatus(entry.getViewerStatus());
                each.setViewerRole(entry.getViewerRole());
                each.setViewerAccess(entry.getViewerAccess());
            }

            if (includeAssignments) {
                each.setModerators(assignmentDao.getModerators(forum.getCategoryId(), id));
            }

            // isStrict is the inverse of the permissive flag, so in strict mode only the first
            // entry is filled.
            if (isStrict()) {
                break;
            }
        }
    }

    /**
     * Loads the forums by id and enriches them with counts, viewer details and moderators before
     * returning them.
     */
    public List<ForumEntry> loadItems(Connection connection, List<Integer> ids) {
        List<ForumEntry> items = forumRepository.findByIds(ids);
        loadDetails(connection, items, true);
        return items;
    }

    /**
     * The pool reports forum ids as strings; they are parsed to integers and collected into a set,
     * so duplicates collapse.
     */
    public Set<Integer> getAllForumIds() {
        Set<String> ids = pool.getPermittedIds(ObjectType.FORUM);
        return FluentIterable.from(ids).transform(Ints.stringConverter()).toSet();
    }

    public Set<Integer> filterForumIds(Set<Integer> ids) {
        // The reversed converter turns each Integer into its string form for the pool check, and
        // permitted ids are gathered into a fresh HashSet.
        return pool.filterPermitted(ids, Ints.stringConverter().reverse(), ObjectType.FORUM, Sets.<Integer>newHashSet());
    }

    /**
     * Returns true or throws, never false: the current user must own the thread, and the DAO must
     * report it as not in use by others. Ownership is checked first, so a non-owner gets the
     * ownership error even for a thread in use.
     */
    public boolean isDeletable(Transcript e) throws MessageException {
        String currentUserId = pool.getUserId();
        if (!e.getOwnerId().equals(currentUserId)) {
            throw new MessageException(new ErrorMessage(decrypt(2287, -7182)));
        }
        boolean res = forumRepository.isInUse(e.getCategoryId(), e.getForumId(), e.getThreadId(), currentUserId);
        if (res) {
            throw new MessageException(ErrorCode.IN_USED,
                    new ErrorMessage(decrypt(2296, -7062),
                            new ErrorMessage(decrypt(2283, 15202))));
        }
        return true;
    }

    /**
     * Requires a non-empty list, since ownership is taken from the first row only; it then fails
     * if any row belongs to someone else.
     */
    private boolean checkNotInUse(List<MemberRow> rows) throws MessageException {
        String currentUserId = pool.getUserId();
        if (!rows.get(0).getOwnerId().equals(currentUserId)) {
            throw new MessageException(new ErrorMessage(decrypt(2287, -7182)));
        }
        if (anyInUse(rows)) {
            throw new MessageException(ErrorCode.IN_USED,
                    new ErrorMessage(decrypt(2276, -22183)));
        }
        return true;
    }

    /**
     * True as soon as one row is owned by a user other than the current one; an empty list yields
     * false.
     */
    private boolean anyInUse(List<MemberRow> rows) {
        return Iterables.any(rows, new IsNotRootFilter());
    }

    /**
     * Editable only by the thread's owner and only while the edit is not locked; anyone else gets
     * false whatever the lock state.
     */
    public boolean canEdit(ForumEdit e) {
        if (e.getThread().getOwnerId().equals(pool.getUserId())) {
            return !e.isLocked();
        }
        return false;
    }

    /**
     * Looks the forum up by category id and forum id together, throwing NOT_EXIST instead of
     * returning null.
     */
    public Forum getForumByIds(int assignment, int id) throws MessageException {
        Forum forum = forumRepository.findForumInCategory(assignment, id);
        if (forum == null) {
            throw new MessageException(ErrorCode.NOT_EXIST,
                    new ErrorMessage(decrypt(2275, 17861),
                            new ErrorMessage(decrypt(2297, -31161))));
        }
        return forum;
    }

    /**
     * Same lookup by forum id alone, with the same NOT_EXIST error when no row is found.
     */
    public Forum getForum(int id) throws MessageException {
        Forum forum = forumRepository.findForumById(id);
        if (forum == null) {
            throw new MessageException(ErrorCode.NOT_EXIST,
                    new ErrorMessage(decrypt(2275, 17861),
                            new ErrorMessage(decrypt(2297, -31161))));
        }
        return forum;
    }

    /**
     * Creates a forum in the context's category and returns its new numeric id. The caller needs
     * at least RO_MODERATOR and a permitted category (or -1); input is validated before an id is
     * drawn, so rejected input uses no id. After the insert, the new id is registered as a FORUM
     * permission object together with the context's assignment id.
     */
    public int createAssignment(ApplicationContext context) throws MessageException {
        int category = context.getCategoryId();
        String name = context.getName();
        String description = context.getDescription();
        Visibility visibility = Visibility.fromCode(context.getVisibilityCode());
        String newId = context.getAssignmentId();
        AssessmentContext a = context.getAssessmentContext();
        int objectId;

        Rights rights = context.getRights();
        if (canManageForumPair(category, rights)) {
            validate(name, description);
            objectId = a.getIdSource().nextId();
            forumRepository.insertForum(newId, category, name, objectId, description, visibility);
            PermissionHelper.registerObject(connection, Long.toString(objectId), ObjectType.FORUM, newId);
            return objectId;
        }
        // Reached only when the rights or category check fails; nothing has been written at that
        // point.
        throw new MessageException(decrypt(2279, 30284));
    }

    public void deleteAssignment(ApplicationContext context) throws MessageException {
        // Performs an updateAssignment gated by ComplexMatch2Filter, which needs canManage on the
        // context's forum id; no rows are deleted here.
        updateAssignment(context, new ComplexMatch2Filter());
    }

    public void removeFromForums(ForumRequest req) throws MessageException {
        // Builds the context from the request parameters and marks it as coming from the request
        // before the update.
        ApplicationContext context = new ApplicationContext(req.getParameters());
        context.setFromRequest(true);
        // ComplexMatchFilter needs the MANAGEFORUM privilege in addition to canManage.
        updateAssignment(context, new ComplexMatchFilter());
    }

    /**
     * Updates a forum's name, description, visibility and subject display, reading the context's
     * category id and forum id. The predicate runs first and the category check only if it passes.
     * The forum is then loaded by the forum id (NOT_EXIST if absent), and moderators are moved
     * when its stored category differs from the context's.
     */
    public void updateAssignment(ApplicationContext context, Predicate<ApplicationContext> predicate) throws MessageException {
        // Local DAO on the same connection; it shadows the field of the same name for the rest of
        // this method.
        ForumModeratorDao assignmentDao = new ForumModeratorDao(connection);

        int oldCategory = context.getCategoryId();
        int newCategory = context.getForumId();
        String name = context.getName();
        String description = context.getDescription();
        Visibility visibility = Visibility.fromCode(context.getVisibilityCode());

        if (predicate.apply(context) && isValidCategory(oldCategory)) {
            validate(name, description);
            boolean displaySubj = context.isDisplaySubject();
            // Example: context category 5 and forum 12 whose stored category is 3 gives objectId
            // 3, so after the update moveModerators(5, 12) runs; a stored category of 5 skips the
            // move.
            int objectId = this.getForum(newCategory).getCategoryId();
            forumRepository.updateForum(name, oldCategory, newCategory, description, visibility, displaySubj);
            if (objectId != oldCategory) {
                assignmentDao.moveModerators(oldCategory, newCategory);
            }
        } else {
            throw new MessageException(decrypt(2279, 30284));
        }
    }

    /**
     * Needs canManage on the forum id, then removes that single forum with the full cascade of
     * removeAssignments.
     */
    public void unlinkAssignment(ApplicationContext context) throws MessageException {
        int assignment = context.getCategoryId();
        int forumId = context.getForumId();
        Rights rights = context.getRights();
        if (!canManageByCategory(assignment, forumId, rights)) {
            throw new MessageException(decrypt(2279, 30284));
        }
        removeAssignments(context.getUserSession(), context.getContextManager(), context.getAssignmentId(),
                context.getSignature(), Collections.singleton(forumId));
    }

    /**
     * Checks every forum id, plus the master forum id when it is 0 or greater, against
     * canManageForumById before deleting anything, so one refused id stops the whole request.
     */
    public void deleteForums(ForumRequest req) throws MessageException {
        Rights rights = req.getRights();
        boolean permissive = isPermissive();

        Set<Integer> ids = req.getForumIds();
        if (req.getMasterForumId() >= 0) {
            // Copies the request's set before adding the master id, leaving the request's own set
            // unchanged; e.g. ids {4, 7} with master 9 becomes {4, 7, 9}.
            ids = new HashSet<>(ids);
            ids.add(req.getMasterForumId());
        }

        for (Integer each : ids) {
            if (!canManageForumById(each, rights)) {
                throw new MessageException(decrypt(2279, 30284));
            }
            // With permissive off, only the first id in iteration order is checked.
            if (!permissive) {
                break;
            }
        }

        removeAssignments(req.getUserSession(), req.getContextManager(), req.getAssignmentId(), req.getSignature(), ids);
    }

    /**
     * Deletes forums and everything tied to them, in batches of at most 1000 ids: 2500 ids become
     * batches of 1000, 1000 and 500. An empty collection returns at once. Within a batch the order
     * is counters, posts, permission objects, moderators, linked user, staff and instructor
     * records, user-cache invalidation, stored folders and finally the forum rows, so the
     * linked-record lookups still see the forum rows.
     */
    public void removeAssignments(UserSession session, ContextManager contextManager, String memberName, ESignature signature, Collection<Integer> ids) {
        boolean permissive = isPermissive();

        if (ids.isEmpty()) {
            return;
        }
        Iterable<List<Integer>> buckets = Iterables.partition(ids, 1000);
        for (Collection<Integer> forumIds : buckets) {
            itemDao.deleteByForums(forumIds);
            forumRepository.deletePosts(forumIds);
            PermissionHelper.removeObjects(new PermissionDao(connection),
                    ObjectType.FORUM, Collections2.transform(forumIds, Ints.stringConverter().reverse()));
            assignmentDao.deleteModerators(forumIds);
            // Usernames linked to these forums; later this set also collects the staff and
            // instructor user ids for one cache invalidation.
            Set<String> usernames = forumRepository.findForumUsers(forumIds);
            if (!usernames.isEmpty()) {
                UserForumDao up = new UserForumDao(connection);
                up.removeForumRecords(usernames, signature);
            }
            Set staffIds = forumRepository.findForumStaff(forumIds);
            if (!staffIds.isEmpty()) {
                EnrollmentLookup sp = new EnrollmentLookup(connection);
                sp.removeForumRecords(staffIds, signature);
            }
            Set instructorIds = forumRepository.findForumInstructors(forumIds);
            if (!instructorIds.isEmpty()) {
                InstructorForumDao instructorUp = new InstructorForumDao(connection);
                instructorUp.removeForumRecords(instructorIds, signature);
            }
            // Staff and instructor ids are mapped to user ids and merged in, so every affected
            // user's cached data is invalidated together.
            usernames.addAll(FluentIterable.from(staffIds).transform(InstructorFunctions.TO_USER_ID).toSet());
            usernames.addAll(FluentIterable.from(instructorIds).transform(InstructorFunctions.TO_USER_ID).toSet());
            if (!usernames.isEmpty()) {
                contextManager.getUserCache().invalidate(usernames);
            }

            // Stored folders are keyed by the plain forum id string, matching the folder that
            // saveUpload uses for a collection id.
            removeFromFileStore(forumIds);
            forumRepository.deleteForums(forumIds);
            // With permissive off, only the first batch is processed.
            if (!permissive) {
                break;
            }
        }
    }

    /**
     * Builds the context from request parameters and queues a notification only for callers who
     * pass canManage and hold MANAGEFORUM.
     */
    public void notifyEntry(ForumRequest req) throws MessageException {
        ApplicationContext context = new ApplicationContext(req.getParameters());
        notifyIfAllowed(context, new SimpleMatchFilter());
    }

    /**
     * Queues a notification for callers who pass canManage on the context's forum id, without the
     * MANAGEFORUM requirement.
     */
    public void notifyAssignment(ApplicationContext context) throws MessageException {
        notifyIfAllowed(context, new FieldMatchFilter());
    }

    /**
     * Adds a forum notification carrying the forum id as a string and the context's name to the
     * context; nothing is sent here. A failing predicate throws, and no notification is added.
     */
    private void notifyIfAllowed(ApplicationContext context, Predicate<ApplicationContext> predicate) throws MessageException {
        if (predicate.apply(context)) {
            Notification n = new Notification(decrypt(2272, -15750));
            n.setObjectId(Integer.toString(context.getForumId()));
            n.setObjectName(context.getName());
            n.setObjectType(ObjectType.FORUM);
            context.addNotification(n);
        } else {
            throw new MessageException(decrypt(2279, 30284));
        }
    }

    /**
     * True when the rights reach at least RO_MODERATOR and the category is -1 or a permitted forum
     * category.
     */
    private boolean canManageForumPair(int categoryId, Rights rights) {
        return canViewForum(rights) && isValidCategory(categoryId);
    }

    /**
     * The result depends only on the forum id and rights; the assignment id plays no part in it.
     */
    private boolean canManageByCategory(int assignmentId, int forumId, Rights rights) {
        return canManage(forumId, rights);
    }

    /**
     * canManage plus the explicit MANAGEFORUM privilege.
     */
    private boolean canManageForumById(int forumId, Rights rights) {
        return canManage(forumId, rights) && rights.has(Privilege.MANAGEFORUM);
    }

    /**
     * The value -1 passes without consulting the pool; any other value is checked as a
     * FORUM_CATEGORY id, which is what every caller here passes.
     */
    private boolean isValidCategory(int forumId) {
        return forumId == -1 || pool.isPermitted(ObjectType.FORUM_CATEGORY, String.valueOf(forumId));
    }

    /**
     * Checks run in order and stop at the first failure: a blank name (null, empty or whitespace
     * only), then a name over 255 chars, then a description over 1000 chars. The description must
     * be non-null, since only its length is tested.
     */
    public void validate(String name, String description) throws MessageException {
        if (StringUtils.isBlank(name)) {
            throw new MessageException(new ErrorMessage(decrypt(2299, -12967)));
        }
        if (name.length() > MAX_NAME_LENGTH) {
            throw new MessageException(new ErrorMessage(decrypt(2285, 2929), MAX_NAME_LENGTH));
        }
        if (description.length() > MAX_BODY_LENGTH) {
            throw new MessageException(new ErrorMessage(decrypt(2282, -18067), MAX_BODY_LENGTH));
        }
    }

    /**
     * Creates the first post of a new thread and returns its id. User must be non-null; subject
     * and body must be non-null and non-empty (whitespace alone passes). Posting to a non-public
     * forum needs canManage. Ids are drawn only after every check passes.
     */
    public int createPost(Forum forum, IdGenerator ai, String messageBody, String subject, User user, Rights rights) throws MessageException {
        Preconditions.checkNotNull(user);
        if (Strings.isNullOrEmpty(subject)) {
            throw new MessageException(new ErrorMessage(decrypt(2278, 3401)));
        }
        if (Strings.isNullOrEmpty(messageBody)) {
            throw new MessageException(new ErrorMessage(decrypt(2273, -2343)));
        }
        if (!isVisible(forum.getVisibility(), canManage(forum.getId(), rights))) {
            throw new MessageException(new ErrorMessage(decrypt(2281, -26641),
                    new ErrorMessage(decrypt(2280, 32119))));
        }
        long messageId = ai.nextMessageId();
        int newId = ai.nextId();
        // The message text is saved under its own message id first, and the post row refers to it
        // by that id.
        MessageTextDao.save(connection,
                0, messageId, user.getUserId(), messageBody, false);
        // Passes 0 where createReply passes the parent post id and the thread id.
        forumRepository.insertPost(newId,
                forum.getCategoryId(), forum.getId(), 0, 0, user.getUserId(), subject, messageId);
        return newId;
    }

    /**
     * Managers see any forum; everyone else sees only forums whose visibility is public.
     */
    public boolean isVisible(Visibility visibility, boolean canManage) {
        return canManage || visibility.isPublic();
    }

    /**
     * Finds the thread by the forum's category, the forum id and the given item id, throwing
     * NOT_EXIST when absent.
     */
    public Transcript getAssignment(Forum forum, int itemId) throws MessageException {
        Transcript transcript = forumRepository.findThread(forum.getCategoryId(), forum.getId(), itemId);
        if (transcript == null) {
            throw new MessageException(ErrorCode.NOT_EXIST,
                    new ErrorMessage(decrypt(2275, 17861),
                            new ErrorMessage(decrypt(2280, 32119))));
        }
        return transcript;
    }

    /**
     * Deletes a thread: counters for every post in the thread's subtree go first, then the thread
     * rows, then the thread's upload folder. A thread that deleted no rows throws after its
     * counters are already gone and before the folder is touched.
     */
    public void removeAssignment(Transcript e) throws MessageException {
        List<Integer> forumIds = listForumIds(e.getThreadId());
        // Copies the list into a new ArrayList before passing it to the DAO.
        itemDao.deleteByPosts(Lists.newArrayList(forumIds));

        int totalDeleted = forumRepository.deleteThread(e.getThreadId());
        if (totalDeleted == 0) {
            throw new MessageException(decrypt(2298, -18226));
        }

        // delete the thread's uploaded files
        String folder = Locator.FORUM.getPath(info, Integer.toString(e.getForumId()) + "" + Integer.toString(e.getThreadId()), "");
        fileStore.deleteFolder(folder);
    }

    /**
     * Pages through the forum's threads from the given cursor with the given limit, passing the
     * current user id to the query.
     */
    public Pair<Integer, List<ForumEdit>> getPagedItems(Forum forum, int cursor, int limit) {
        return forumRepository.findThreads(forum.getCategoryId(), forum.getId(), pool.getUserId(), cursor, limit);
    }

    /**
     * Loads the thread, its root message text, and the owner's display name and label, and returns
     * the thread with a row for the root post. The row is marked removable without checks; the
     * pool must hold a current user, since its value is read with get().
     */
    public Pair<Transcript, MemberRow> getAssignmentWithOwner(Forum forum, int messageId) throws MessageException {
        // get container
        Transcript entry = getAssignment(forum, messageId);
        String rooted = MessageTextDao.load(connection, entry.getMessageId());

        // load user details
        Pair<DisplayName, String> other = loadUserNames(pool.getUser().get(), Sets.newHashSet(entry.getOwnerId())).get(entry.getOwnerId());
        // The second constructor argument is 0 here, as the root row is built without a parent.
        MemberRow row = new MemberRow(entry.getRootPostId(), 0, rooted, entry.getOwnerId(), entry.getCreated());
        // An owner the user search did not return keeps no display name or label on the row.
        if (other != null) {
            row.setDisplayName(other.getFirst());
            row.setUserLabel(other.getSecond());
        }
        row.setRemovable(true);

        return Pair.of(entry, row);
    }

    /**
     * Fetches the post tree as parent id to children, with the root stored under key 0, and
     * returns the locked flag with the posts below the root in pre-order. Example: root 1 with
     * children 2 and 3, where 2 has child 4, gives [2, 4, 3].
     */
    public Pair<Boolean, List<MemberRow>> getTree(int assignmentId, int forumId, int selectedContributionId, boolean lock) {
        // build tree
        ListMultimap<Integer, MemberRow> children = forumRepository.findPostTree(assignmentId, forumId, selectedContributionId);
        // getOnlyElement throws if key 0 holds no root or more than one.
        MemberRow root = Iterables.getOnlyElement(children.get(0)); // root node

        // flatten tree, minus the root node
        ImmutableList<MemberRow> flattened = FluentIterable.from(descendants(children, root)).skip(1).toList();
        Set<String> uniqueNames = collectNames(flattened);

        boolean locked = isOwnerOnly(lock, uniqueNames, root);

        applyFlags(children, flattened, lock, uniqueNames, locked);

        return Pair.of(locked, flattened);
    }

    /**
     * Maps each given row's post id to the counters stored for that post; posts with no counters
     * have no key.
     */
    public ImmutableListMultimap<Integer, ForumCounter> indexAssignments(List<MemberRow> items) {
        return indexByItem(FluentIterable.from(items).transform(MemberRow.TO_ID).toList());
    }

    protected ImmutableListMultimap<Integer, ForumCounter> indexByItem(ImmutableList<Integer> itemIds) {
        // One query for all post ids, then indexed by each counter's post id.
        return FluentIterable.from(itemDao.findByPosts(itemIds)).index(ForumCounter.TO_POST_ID);
    }

    /**
     * Looks forums up by name and adds counts and viewer details, without moderators.
     */
    public List<ForumEntry> findItems(String name) {
        List<ForumEntry> forumEntries = forumRepository.findByName(name);
        loadDetails(connection, forumEntries, false);

        return forumEntries;
    }

    /**
     * The lock argument alone forces true. Otherwise the result is true only when the current user
     * started the thread and the replies are by no one else: no reply, or every reply by that same
     * user. Example: root and replies by u1 viewed by u1 gives true; one reply by u2 gives false.
     */
    private boolean isOwnerOnly(boolean owner, Set<String> uniqueNames, MemberRow root) {
        if (owner) {
            return true;
        } else {
            String someone = pool.getUserId();
            if (root.getOwnerId().equals(someone)) {
                return uniqueNames.isEmpty() || (uniqueNames.size() == 1 && uniqueNames.contains(someone));
            } else {
                // started by another user
                return false;
            }
        }
    }

    /**
     * Collects the distinct owner ids of the rows; with permissive off only the first row's owner
     * is added.
     */
    private Set<String> collectNames(List<MemberRow> flattened) {
        Set<String> uniqueNames = Sets.newHashSet();
        boolean b = isPermissive();
        for (MemberRow each : flattened) { // collect unique names
            uniqueNames.add(each.getOwnerId());

            if (!b) {
                break;
            }
        }

        return uniqueNames;
    }

    /**
     * Loads all names in one user search, then for each row sets display name, label, removability
     * and whether it has children. When the thread is locked, rows are marked removable without
     * the ownership check; otherwise isRemovable decides. In strict mode only the first row is
     * processed.
     */
    private void applyFlags(ListMultimap<Integer, MemberRow> children, List<MemberRow> flattened, boolean lock, Set<String> uniqueNames, boolean locked) {
        User someone = pool.getUser().get();

        boolean b = isStrict();
        Map<String, Pair<DisplayName, String>> names = loadUserNames(someone, uniqueNames);
        for (MemberRow each : flattened) {
            Pair<DisplayName, String> pair = names.get(each.getOwnerId());
            if (pair != null) {
                each.setDisplayName(pair.getFirst());
                each.setUserLabel(pair.getSecond());
            }

            if (locked) {
                each.setRemovable(true);
                if (b) {
                    each.setRemovable(isRemovable(children, each));
                }
            } else {
                each.setRemovable(isRemovable(children, each));
            }

            // A row has children when the multimap holds any row under its id; a missing key
            // returns an empty list.
            each.setHasChildren(!children.get(each.getId()).isEmpty());
            if (b) {
                break;
            }
        }
    }

    /**
     * Only the current user's own posts can be removable, and only when that post and every post
     * below it belong to the current user. Example: my post with a reply by another user gives
     * false; my post with only my own replies gives true.
     */
    private boolean isRemovable(ListMultimap<Integer, MemberRow> children, MemberRow x) {
        final String actorId = pool.getUserId();
        final boolean mine = x.getOwnerId().equals(actorId);
        if (mine) {
            // The pre-order walk includes x itself, so x's own owner is part of the check.
            List<MemberRow> fragment = descendants(children, x);
            boolean e = anyInUse(fragment);
            return !e;
        } else {
            return false;
        }
    }

    /**
     * Searches users by the given ids with empty search text, page 1, and a page size equal to the
     * number of ids so all of them fit on one page. Inactive, locked and deleted users are
     * included, so names still resolve for such posters. Ids the search does not return are absent
     * from the map.
     */
    private Map<String, Pair<DisplayName, String>> loadUserNames(User someone, Set<String> uniqueNames) {
        UserSearchQuery q = new UserSearchQuery("", false, someone, 1, uniqueNames.size(), indexer, searchConfig,
                SearchMode.GENERAL,
                Pair.of(UserSortField.INDEX_ORDER, null), Lists.newArrayList());
        q.addSelectedIds(Lists.newArrayList(uniqueNames));
        boolean permissive = isPermissive();

        q.setIncludeInactive(true);
        q.setIncludeLocked(true);
        q.setIncludeDeleted(true);
        List<UserRecord2> records = userSearcher.search(q);
        Map<String, Pair<DisplayName, String>> data = Maps.newHashMap();
        for (UserRecord2 each : records) {
            data.put(each.getUserId(), Pair.of(each.getDisplayName(), each.getUserLabel()));

            // With permissive off, only the first search result is put in the map.
            if (!permissive) {
                break;
            }
        }

        return data;
    }

    /**
     * Loads one post by id, throwing NOT_EXIST when absent; createReply uses this to check the
     * parent post.
     */
    public EntryRecord getEntry(int entryId) throws MessageException {
        EntryRecord cont = forumRepository.findPost(entryId);
        if (cont == null) {
            throw new MessageException(ErrorCode.NOT_EXIST,
                    new ErrorMessage(decrypt(2275, 17861),
                            new ErrorMessage(decrypt(2286, -25563))));
        }
        return cont;
    }

    /**
     * Pre-order walk over the multimap starting from val, with val as the first element.
     */
    private List<MemberRow> descendants(final ListMultimap<Integer, MemberRow> children, final MemberRow val) {
        TreeTraverser<MemberRow> treeTraverser = new MemberRowChildTraverser(children);
        return treeTraverser.preOrderTraversal(val).toList();
    }

    private List<Integer> listForumIds(int itemId) {
        // The DAO returns the subtree's post ids as strings; they are parsed to integers.
        return FluentIterable.from(forumRepository.findSubtreePostIds(itemId)).transform(Ints.stringConverter()).toList();
    }

    /**
     * Deletes a post and everything below it and returns the number of post rows removed. An empty
     * subtree throws NOT_EXIST before any delete. Counters go first, then folder ids are looked up
     * while the posts still exist, then stored folders are removed only when lock is false, then
     * the post rows.
     */
    public int deleteForumTree(int assignmentId, int selectedUserId, int forumId, int id, boolean lock) throws MessageException {
        List<Integer> forumIds = listForumIds(id);
        if (forumIds.isEmpty()) {
            throw new MessageException(ErrorCode.NOT_EXIST,
                    new ErrorMessage(decrypt(2275, 17861),
                            new ErrorMessage(decrypt(2286, -25563))));
        }
        itemDao.deleteByPosts(forumIds);

        List<Integer> folderIds = forumRepository.findFolderIds(forumIds);

        if (!lock) {
            removeFromFileStore(folderIds);
        }
        int totalDeleted = forumRepository.deletePostList(forumIds);
        // A subtree that deleted no post rows throws, after counters and possibly folders are
        // already gone.
        if (0 == totalDeleted) {
            throw new MessageException(decrypt(2298, -18226));
        }

        return totalDeleted;
    }

    /**
     * Adds a reply under parentId and returns the new post id. Checks run in order: transcript and
     * user non-null, non-empty body, canPost on the forum, then the parent must exist. Ids are
     * drawn only after every check passes.
     */
    public int createReply(Transcript transcript, IdGenerator ci, int parentId, String messageBody, User user, Forum forum, Rights rights) throws MessageException {
        Preconditions.checkNotNull(transcript);
        Preconditions.checkNotNull(user);
        if (Strings.isNullOrEmpty(messageBody)) {
            throw new MessageException(new ErrorMessage(decrypt(2273, -2343)));
        }
        if (!canPost(forum, rights)) {
            throw new MessageException(new ErrorMessage(decrypt(2274, -20467)));
        }
        getEntry(parentId); // validation

        long messageId = ci.nextMessageId();
        int newId = ci.nextId();
        MessageTextDao.save(connection, 0,
                messageId, user.getUserId(), messageBody, false);
        // Places the reply in the transcript's category, forum and thread, with a single-space
        // subject.
        forumRepository.insertPost(newId,
                transcript.getCategoryId(), transcript.getForumId(), parentId, transcript.getThreadId(), user.getUserId(), " ", messageId);
        return newId;
    }

    /**
     * Tests for the FORUM privilege by has, rather than by the hasAtLeast ranking that
     * canViewForum uses.
     */
    private boolean canModerate(Rights rights) {
        return rights.has(Privilege.FORUM);
    }

    /**
     * Managers can always post; others only where the forum's visibility allows posting.
     */
    public boolean canPost(Forum forum, Rights rights) {
        return canManage(forum.getId(), rights) || forum.getVisibility().allowsPosting();
    }

    /**
     * hasAtLeast accepts RO_MODERATOR or any privilege the Rights ranking places above it.
     */
    private boolean canViewForum(Rights rights) {
        return rights.hasAtLeast(Privilege.RO_MODERATOR);
    }

    private boolean isForumEnabled(int forumId) {
        return pool.isManageable(ObjectType.FORUM, String.valueOf(forumId));
    }

    /**
     * Needs both the RO_MODERATOR level and the pool reporting the forum as manageable.
     */
    public boolean canManage(int forumId, Rights rights) {
        return canViewForum(rights) && isForumEnabled(forumId);
    }

    /**
     * Assignment through ForumAccess grants access at once; otherwise access falls back to
     * canAccessForum on the forum id.
     */
    private boolean isAccessible(int assignmentId, int forumId) {
        ForumAccess fp = new ForumAccess(pool, connection);
        if (fp.isAssigned(assignmentId)) {
            return true;
        }
        return canAccessForum(forumId);
    }

    /**
     * Adds a moderator record for the given user, with the current user's id from the context as
     * the first field. The FORUM privilege is checked before accessibility, and each failure
     * throws ValidationFailedException with its own message.
     */
    public void addModerator(Rights rights, AssessmentContext context, int assignmentId, int forumId, String username) throws ValidationFailedException {
        if (canModerate(rights)) {
            if (isAccessible(assignmentId, forumId)) {
                ForumModerator record = new ForumModerator(context.getCurrentUser().getUserId(), assignmentId, forumId, username);
                assignmentDao.addModerator(record);
            } else {
                throw new ValidationFailedException(new ErrorMessage(decrypt(2284, -26762)));
            }
        } else {
            throw new ValidationFailedException(new ErrorMessage(decrypt(2277, -2001)));
        }
    }

    /**
     * Passes the ids and usernames straight to the moderator DAO.
     */
    public void setModerators(int tutorId, int classId, Collection<String> usernames) {
        assignmentDao.setModerators(tutorId, classId, usernames);
    }

    /**
     * Grants access when the pool reports the forum as accessible, or else when the current user
     * has an enrollment or assignment for it.
     */
    private boolean canAccessForum(int forumId) {
        String objectToId = String.valueOf(forumId);
        String actorId = pool.getUserId();
        if (!pool.isAccessible(ObjectType.FORUM, objectToId)) {
            if (!hasMembership(forumId, actorId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Either an enrollment or an assignment of module type FORUM for the id is enough.
     */
    private boolean hasMembership(int assignmentId, String actorId) {
        return forumRepository.hasEnrollment(assignmentId, ModuleType.FORUM, actorId)
                || forumRepository.hasAssignment(assignmentId, ModuleType.FORUM, actorId);
    }

    /**
     * The result comes only from isAccessible, with id passed as its assignment argument and
     * assignment as its forum argument.
     */
    public boolean canView(int id, int assignment, boolean canManage, ForumAccess access) {
        return isAccessible(id, assignment);
    }

    public final static Sink createSink(Connection c,
                                        PermittedObjectPool permittedObjectPool,
                                        String schoolId, String assignmentId, String context) {
        // The sink is built from the school, assignment and context strings.
        return new Enrollment(schoolId, assignmentId, context);
    }

    /**
     * Ranks the given forum ids in the requested order, up to limitSize, for the scope's user.
     */
    public Pair<Integer, List<EntryTransform>> getRankedItems(Set<Integer> ids, ForumSortOrder orderBy, int limitSize, Scope2 scope) {
        return forumRepository.findRanked(ids, orderBy, limitSize, scope.getUserId());
    }

    public String saveUpload(int collectionId, UploadedFile upload, FileNamer namer) throws FileUploadTooLargeException, UploadException, IOException, MessageException {
        // Stores the upload in a folder named by the collection id alone.
        String folder = Integer.toString(collectionId);
        return saveUploadFile(upload, folder, namer);
    }

    public String saveUploadPair(int forumId, int assignmentId, UploadedFile upload, FileNamer namer) throws FileUploadTooLargeException, UploadException, IOException, MessageException {
        // Folder is forum id then assignment id with no separator, e.g. 12 and 34 give "1234", the
        // form buildKey reads back.
        String folder = Integer.toString(forumId) + "" + Integer.toString(assignmentId);
        return saveUploadFile(upload, folder, namer);
    }

    /**
     * A null upload stores nothing and returns an empty id. Otherwise the id is a random UUID
     * followed directly by the namer's target name, so two uploads with the same file name get
     * distinct ids; the id is returned for the caller to keep.
     */
    public String saveUploadFile(UploadedFile upload, String folder, FileNamer namer) throws FileUploadTooLargeException, UploadException, IOException, MessageException {
        String attachmentId = "";
        if (upload != null) {
            String targetName = namer.toTargetName(upload.getFileName());
            attachmentId = UUID.randomUUID() + "" + targetName;
            fileStore.store(Locator.FORUM, folder, attachmentId, upload.getContent());
        }
        return attachmentId;
    }

    /**
     * Builds the storage path for a file in the folder that saveUploadPair writes to.
     */
    public String buildKey(int assignmentId, int id, String fileId) {
        String item = Integer.toString(assignmentId) + "" + Integer.toString(id);
        return Locator.FORUM.getPath(info, item, fileId);
    }

    /**
     * Builds the storage path for a file in the folder that saveUpload writes to.
     */
    public String buildSimpleKey(int id, String fileId) {
        String item = Integer.toString(id);
        return Locator.FORUM.getPath(info, item, fileId);
    }

    /**
     * Turns the ids into a set of strings, removing duplicates, and deletes those folders under
     * the forum location in one call.
     */
    private void removeFromFileStore(Collection<Integer> items) {
        Set<String> ids = FluentIterable.from(items).transform(new IdToStringFunction()).toSet();
        fileStore.deleteFolders(ids, Locator.FORUM);
    }

    // IDs to String
    static private final class IdToStringFunction implements Function<Integer, String> {
        @Override
        public String apply(Integer id) {
            return Integer.toString(id);
        }
    }

    /**
     * Tells Guava's TreeTraverser how to find children: the rows stored in the multimap under the
     * parent's id.
     */
    class MemberRowChildTraverser extends TreeTraverser<MemberRow> {
        private final ListMultimap<Integer, MemberRow> children;

        MemberRowChildTraverser(ListMultimap<Integer, MemberRow> children) {
            this.children = children;
        }

        @Override
        public Iterable<MemberRow> children(MemberRow val) {
            // A leaf has no key in the multimap and gets an empty list, which ends the walk on
            // that branch.
            return children.get(val.getId());
        }
    }

    // a post written by another user counts as in use
    private class IsNotRootFilter implements Predicate<MemberRow> {
        @Override
        public boolean apply(MemberRow input) {
            return !input.getOwnerId().equals(pool.getUserId());
        }
    }

    /**
     * Passes callers who can manage the forum and also hold MANAGEFORUM; SimpleMatchFilter applies
     * the same test.
     */
    class ComplexMatchFilter implements Predicate<ApplicationContext> {
        @Override
        public boolean apply(ApplicationContext input) {
            return canManageForumById(input.getForumId(), input.getRights());
        }
    }

    /**
     * Passes callers who can manage the forum, without the MANAGEFORUM requirement;
     * ComplexMatch2Filter applies the same test.
     */
    class FieldMatchFilter implements Predicate<ApplicationContext> {
        @Override
        public boolean apply(ApplicationContext input) {
            return canManageByCategory(
                    input.getCategoryId(),
                    input.getForumId(),
                    input.getRights());
        }
    }

    class SimpleMatchFilter implements Predicate<ApplicationContext> {
        @Override
        public boolean apply(ApplicationContext input) {
            return canManageForumById(input.getForumId(), input.getRights());
        }
    }

    class ComplexMatch2Filter implements Predicate<ApplicationContext> {
        @Override
        public boolean apply(ApplicationContext input) {
            return canManageByCategory(
                    input.getCategoryId(),
                    input.getForumId(),
                    input.getRights());
        }
    }

    // groups entries by the category of their forum
    static private final class IdExtractor implements Function<ForumEntry, Integer> {
        @Override
        public Integer apply(ForumEntry input) {
            return input.getForum().getCategoryId();
        }
    }

    /**
     * Changes a static flag, so it affects every instance and every loop that checks permissive or
     * strict mode.
     */
    public static void setPermissive(boolean permissive) {
        ForumService.permissive = permissive;
    }

    public static boolean isPermissive() {
        return permissive;
    }

    /**
     * Always the inverse of isPermissive; the loops in loadDetails and applyFlags stop after one
     * element when this is true.
     */
    public static boolean isStrict() {
        return !isPermissive();
    }

    // decodes an entry of the encoded string table, caching the result
    private static String decrypt(int index, int seed) {
        // The slot comes from the index XOR a fixed value, kept to 16 bits; the indexes used in
        // this class map to slots 0 to 19, e.g. 2287 to 7 and 2299 to 19.
        int slot = (index ^ 0x8e8) & 0xffff;
        if (DECRYPTED_STRINGS[slot] == null) {
            char[] chars = ENCRYPTED_STRINGS[slot].toCharArray();
            int key;
            // The key is chosen by the low byte of the entry's first char before any char is
            // decoded, so that first char's encoded value picks the key.
            switch (chars[0] & 0xff) {
                case 0: key = 111; break;
                case 1: key = 176; break;
                case 2: key = 174; break;
                case 3: key = 177; break;
                case 4: key = 55; break;
                case 5: key = 26; break;
                case 6: key = 54; break;
                case 7: key = 3; break;
                case 8: key = 37; break;
                case 9: key = 204; break;
                case 10: key = 178; break;
                case 11: key = 202; break;
                case 12: key = 191; break;
                case 13: key = 9; break;
                case 14: key = 7; break;
                case 15: key = 248; break;
                case 16: key = 198; break;
                case 17: key = 226; break;
                case 18: key = 42; break;
                case 19: key = 77; break;
                case 20: key = 219; break;
                case 21: key = 88; break;
                case 22: key = 15; break;
                case 23: key = 6; break;
                case 24: key = 193; break;
                case 25: key = 188; break;
                case 26: key = 228; break;
                case 27: key = 53; break;
                case 28: key = 205; break;
                case 29: key = 189; break;
                case 30: key = 85; break;
                case 31: key = 240; break;
                case 32: key = 225; break;
                case 33: key = 107; break;
                case 34: key = 250; break;
                case 35: key = 216; break;
                case 36: key = 97; break;
                case 37: key = 171; break;
                case 38: key = 13; break;
                case 39: key = 40; break;
                case 40: key = 25; break;
                case 41: key = 101; break;
                case 42: key = 29; break;
                case 43: key = 147; break;
                case 44: key = 114; break;
                case 45: key = 79; break;
                case 46: key = 24; break;
                case 47: key = 22; break;
                case 48: key = 41; break;
                case 49: key = 227; break;
                case 50: key = 138; break;
                case 51: key = 160; break;
                case 52: key = 197; break;
                case 53: key = 76; break;
                case 54: key = 80; break;
                case 55: key = 129; break;
                case 56: key = 252; break;
                case 57: key = 251; break;
                case 58: key = 108; break;
                case 59: key = 245; break;
                case 60: key = 239; break;
                case 61: key = 236; break;
                case 62: key = 31; break;
                case 63: key = 135; break;
                case 64: key = 254; break;
                case 65: key = 165; break;
                case 66: key = 208; break;
                case 67: key = 96; break;
                case 68: key = 64; break;
                case 69: key = 214; break;
                case 70: key = 142; break;
                case 71: key = 238; break;
                case 72: key = 72; break;
                case 73: key = 255; break;
                case 74: key = 182; break;
                case 75: key = 5; break;
                case 76: key = 149; break;
                case 77: key = 120; break;
                case 78: key = 243; break;
                case 79: key = 84; break;
                case 80: key = 91; break;
                case 81: key = 237; break;
                case 82: key = 212; break;
                case 83: key = 48; break;
                case 84: key = 17; break;
                case 85: key = 244; break;
                case 86: key = 242; break;
                case 87: key = 184; break;
                case 88: key = 215; break;
                case 89: key = 137; break;
                case 90: key = 14; break;
                case 91: key = 230; break;
                case 92: key = 194; break;
                case 93: key = 157; break;
                case 94: key = 148; break;
                case 95: key = 173; break;
                case 96: key = 70; break;
                case 97: key = 123; break;
                case 98: key = 151; break;
                case 99: key = 61; break;
                case 100: key = 38; break;
                case 101: key = 115; break;
                case 102: key = 87; break;
                case 103: key = 45; break;
                case 104: key = 139; break;
                case 105: key = 122; break;
                case 106: key = 213; break;
                case 107: key = 104; break;
                case 108: key = 73; break;
                case 109: key = 51; break;
                case 110: key = 110; break;
                case 111: key = 75; break;
                case 112: key = 93; break;
                case 113: key = 253; break;
                case 114: key = 180; break;
                case 115: key = 65; break;
                case 116: key = 119; break;
                case 117: key = 124; break;
                case 118: key = 60; break;
                case 119: key = 81; break;
                case 120: key = 23; break;
                case 121: key = 10; break;
                case 122: key = 155; break;
                case 123: key = 187; break;
                case 124: key = 34; break;
                case 125: key = 57; break;
                case 126: key = 44; break;
                case 127: key = 154; break;
                case 128: key = 46; break;
                case 129: key = 131; break;
                case 130: key = 11; break;
                case 131: key = 112; break;
                case 132: key = 1; break;
                case 133: key = 150; break;
                case 134: key = 50; break;
                case 135: key = 105; break;
                case 136: key = 186; break;
                case 137: key = 67; break;
                case 138: key = 35; break;
                case 139: key = 146; break;
                case 140: key = 92; break;
                case 141: key = 231; break;
                case 142: key = 74; break;
                case 143: key = 95; break;
                case 144: key = 163; break;
                case 145: key = 32; break;
                case 146: key = 18; break;
                case 147: key = 218; break;
                case 148: key = 246; break;
                case 149: key = 249; break;
                case 150: key = 207; break;
                case 151: key = 164; break;
                case 152: key = 162; break;
                case 153: key = 229; break;
                case 154: key = 100; break;
                case 155: key = 99; break;
                case 156: key = 125; break;
                case 157: key = 39; break;
                case 158: key = 33; break;
                case 159: key = 153; break;
                case 160: key = 223; break;
                case 161: key = 27; break;
                case 162: key = 195; break;
                case 163: key = 185; break;
                case 164: key = 58; break;
                case 165: key = 126; break;
                case 166: key = 144; break;
                case 167: key = 109; break;
                case 168: key = 86; break;
                case 169: key = 121; break;
                case 170: key = 169; break;
                case 171: key = 167; break;
                case 172: key = 200; break;
                case 173: key = 206; break;
                case 174: key = 152; break;
                case 175: key = 8; break;
                case 176: key = 235; break;
                case 177: key = 103; break;
                case 178: key = 62; break;
                case 179: key = 116; break;
                case 180: key = 59; break;
                case 181: key = 12; break;
                case 182: key = 127; break;
                case 183: key = 71; break;
                case 184: key = 2; break;
                case 185: key = 158; break;
                case 186: key = 63; break;
                case 187: key = 21; break;
                case 188: key = 49; break;
                case 189: key = 232; break;
                case 190: key = 69; break;
                case 191: key = 201; break;
                case 192: key = 172; break;
                case 193: key = 4; break;
                case 194: key = 16; break;
                case 195: key = 43; break;
                case 196: key = 83; break;
                case 197: key = 181; break;
                case 198: key = 136; break;
                case 199: key = 234; break;
                case 200: key = 183; break;
                case 201: key = 168; break;
                case 202: key = 52; break;
                case 203: key = 113; break;
                case 204: key = 203; break;
                case 205: key = 117; break;
                case 206: key = 161; break;
                case 207: key = 20; break;
                case 208: key = 140; break;
                case 209: key = 98; break;
                case 210: key = 36; break;
                case 211: key = 106; break;
                case 212: key = 68; break;
                case 213: key = 143; break;
                case 214: key = 192; break;
                case 215: key = 78; break;
                case 216: key = 118; break;
                case 217: key = 141; break;
                case 218: key = 179; break;
                case 219: key = 132; break;
                case 220: key = 82; break;
                case 221: key = 134; break;
                case 222: key = 130; break;
                case 223: key = 199; break;
                case 224: key = 56; break;
                case 225: key = 224; break;
                case 226: key = 221; break;
                case 227: key = 233; break;
                case 228: key = 66; break;
                case 229: key = 241; break;
                case 230: key = 0; break;
                case 231: key = 217; break;
                case 232: key = 190; break;
                case 233: key = 89; break;
                case 234: key = 196; break;
                case 235: key = 175; break;
                case 236: key = 128; break;
                case 237: key = 28; break;
                case 238: key = 19; break;
                case 239: key = 30; break;
                case 240: key = 166; break;
                case 241: key = 156; break;
                case 242: key = 102; break;
                case 243: key = 90; break;
                case 244: key = 210; break;
                case 245: key = 211; break;
                case 246: key = 247; break;
                case 247: key = 209; break;
                case 248: key = 159; break;
                case 249: key = 94; break;
                case 250: key = 220; break;
                case 251: key = 47; break;
                case 252: key = 133; break;
                case 253: key = 170; break;
                case 254: key = 145; break;
                default: key = 222; break;
            }
            // Both running keys start from a seed byte minus the key, wrapped into 0 to 255: a
            // seed byte of 10 with a key of 20 gives -10, which becomes 246.
            int even = (seed & 0xff) - key;
            if (even < 0) {
                even += 256;
            }
            int odd = ((seed & 0xffff) >>> 8) - key;
            if (odd < 0) {
                odd += 256;
            }
            // Even positions use one running key and odd positions the other; after each char is
            // decoded, its key is rotated right by 3 within a byte and XORed with that decoded
            // char, so each char depends on the earlier chars of the same parity.
            for (int n = 0; n < chars.length; n++) {
                if (n % 2 == 0) {
                    chars[n] = (char) (chars[n] ^ even);
                    even = ((even >>> 3 | even << 5) ^ chars[n]) & 0xff;
                } else {
                    chars[n] = (char) (chars[n] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[n]) & 0xff;
                }
            }
            // Interned and cached, so later calls for this slot return the stored string without
            // decoding again.
            DECRYPTED_STRINGS[slot] = new String(chars).intern();
        }
        return DECRYPTED_STRINGS[slot];
    }

}
