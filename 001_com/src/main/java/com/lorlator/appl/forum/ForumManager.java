/*
 * Applies forum rules for the current user: permission checks against the PermittedObjectPool and
 * AccessRights, input validation, and calls into ForumDao, CategoryDao and PostDao, which all
 * share one JDBC connection. Read paths load forum items, posts and reply trees, then add counts,
 * last-post data, subscribers and author names and photos. Write paths check access first, then
 * validate, then write; deleting forums cascades in batches through posts, topics, permissions,
 * category rows, linked courses, sessions, members, the course cache and file folders. Uploads and
 * file URLs share one folder-naming scheme. Error texts come from decodeString, which reads a
 * table the static initializer builds once.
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
import com.lorlator.appl.AccessDeniedException;
import com.lorlator.appl.ErrorCategory;
import com.lorlator.appl.FeatureType;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.filter.AccessFilter;
import com.lorlator.appl.index.SearchIndex;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.AccessRight;
import com.lorlator.appl.filter.AccessResolver;
import com.lorlator.appl.rights.AccessRights;
import com.lorlator.appl.navigation.CourseSessionRepository;
import com.lorlator.appl.user.LearningObjectFilter;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.appl.user.search.UserNameLoader;
import com.lorlator.appl.user.search.UserQuery;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CourseRuntime;
import com.lorlator.core.DataSource;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.attribute.AttributeType;
import com.lorlator.dao.appl.CourseDao;
import com.lorlator.dao.appl.attachment.AttachmentStore;
import com.lorlator.dao.appl.course.CourseMemberDao;
import com.lorlator.dao.appl.record.ItemRecordDao;
import com.lorlator.dao.forum.CategoryDao;
import com.lorlator.dao.forum.ForumDao;
import com.lorlator.dao.forum.PostDao;
import com.lorlator.net.UploadedFile;
import com.lorlator.objects.ObjectType;
import com.lorlator.servlet.FileUploadTooLargeException;
import com.lorlator.source.ObjectSource;
import com.lorlator.storage.PathResolver;
import com.lorlator.storage.Util;
import com.lorlator.tx.instructor.TermCourseKey;
import com.lorlator.upload.UploadException;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Pair;
import com.lorlator.util.link.PermissionLink;
import com.lorlator.view.search.SearchOptions;
import com.lorlator.view.sort.SortOrder;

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

public class ForumManager
{
    /**
     * Supplies the current user's id and the FORUM and FORUM_CATEGORY permission checks that every
     * access method here relies on.
     */
    private final PermittedObjectPool objectPool;
    /**
     * Built by the constructor from the connection and the outer-join flag; it serves most queries
     * and writes in this class.
     */
    private final ForumDao forumDao;
    private final CategoryDao categoryDao;
    private final PostDao postDao;
    /**
     * This field, roleService and userService are set only by the eight-argument constructor, and
     * only loadUserNames reads them.
     */
    private final AccessResolver groupService;
    private final SearchIndex roleService;
    private final Util fileStore;
    private final Info info;
    private final UserNameLoader userService;
    private final Connection connection;
    /**
     * validateForumText checks the literal 255, which matches this value.
     */
    public static final int MAX_NAME_LENGTH = 255;
    /**
     * validateForumText checks the literal 1000, which matches this value.
     */
    public static final int MAX_DESCRIPTION_LENGTH = 1000;

    // key offsets for the string decoder, selected by the first character of an encoded string
    private static final int[] STRING_KEYS = {
      1, 114, 187, 93, 71, 20, 50, 41, 225, 82,
      77, 5, 4, 217, 253, 244, 236, 130, 96, 28,
      210, 249, 78, 46, 56, 190, 177, 176, 34, 219,
      207, 105, 160, 21, 81, 213, 224, 6, 27, 129,
      241, 212, 100, 211, 232, 166, 29, 145, 7, 169,
      49, 131, 40, 24, 239, 188, 64, 221, 2, 43,
      79, 120, 205, 84, 142, 59, 110, 157, 87, 53,
      182, 109, 124, 15, 184, 136, 138, 247, 80, 99,
      234, 154, 83, 134, 223, 246, 125, 151, 191, 248,
      69, 180, 156, 137, 42, 128, 193, 155, 194, 215,
      233, 98, 202, 181, 74, 91, 86, 48, 44, 200,
      66, 250, 231, 121, 94, 95, 178, 118, 238, 144,
      146, 230, 55, 252, 242, 88, 243, 173, 206, 141,
      229, 139, 65, 132, 31, 199, 168, 143, 92, 174,
      226, 183, 189, 251, 149, 33, 62, 23, 14, 222,
      254, 198, 72, 186, 209, 35, 57, 152, 159, 25,
      47, 127, 227, 13, 172, 17, 22, 85, 228, 123,
      165, 0, 240, 119, 45, 140, 197, 203, 73, 148,
      179, 170, 122, 63, 39, 135, 113, 26, 11, 54,
      106, 103, 58, 255, 245, 163, 30, 164, 237, 89,
      18, 16, 51, 97, 115, 37, 185, 161, 133, 116,
      38, 167, 52, 108, 112, 208, 214, 196, 153, 235,
      171, 201, 12, 111, 8, 36, 104, 216, 162, 218,
      126, 9, 158, 101, 107, 192, 61, 175, 60, 150,
      32, 102, 3, 70, 75, 19, 90, 195, 147, 68,
      220, 10, 117, 76, 204, 67
    };
    /**
     * Filled once by the static initializer with 20 masked entries; decodeString reads an entry by
     * slot.
     */
    private static final String[] ENCODED_STRINGS;
    /**
     * Holds each slot's decoded text once decodeString has produced it, so later calls for that
     * slot skip the unmasking.
     */
    private static final String[] STRING_CACHE;

    /**
     * Runs two unpack passes into one 20-entry array; the second pass starts at the count returned
     * by the first, so its entries follow directly after the first pass's entries.
     */
    static
    {
      String[] unpacked = new String[20];
      int count = unpackStrings("", 45, 109, unpacked, 0);
      unpackStrings("", 10, 18, unpacked, count);
      ENCODED_STRINGS = unpacked;
      STRING_CACHE = new String[20];
    }

    // splits a packed table into length-prefixed segments and removes the first masking layer
    private static int unpackStrings(String data, int firstLength, int key, String[] target, int count)
    {
      // Each character is XORed with the call's key and this seven-value mask, cycling by
      // position, so positions 0 and 7 use the same mask value.
      int[] mask = { 122, 208, 207, 169, 190, 26, 122 };
      int length = firstLength;
      int start = 0;
      while (true) {
        // The first segment's length comes from the caller; each later segment's length is the
        // single character stored just before it.
        char[] chars = data.substring(start, start + length).toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
          chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
        }
        // The call keeps writing into target from the index it was given; the return value is the
        // next free index, which the caller passes to the next call.
        target[count++] = new String(chars).intern();
        start += length;
        if (start >= data.length()) {
          return count;
        }
        // Reads the prefix character as the next segment length and steps past it before cutting
        // the next segment.
        length = data.charAt(start);
        start++;
      }
    }

    public ForumManager(PermittedObjectPool objectPool, Connection conn, boolean outterjoin, Info info, Util fileStore)
    {
      // Leaves the user, group and role services null, so callers that need author names must use
      // the eight-argument constructor.
      this(objectPool, conn, outterjoin, null, null, null, info, fileStore);
    }

    public ForumManager(PermittedObjectPool objectPool, Connection conn, boolean outterjoin, UserNameLoader userService, AccessResolver groupService, SearchIndex roleService, Info info, Util fileStore)
    {
      this.objectPool = objectPool;
      // The two-argument DAOs below reuse the same connection, so all their writes share whatever
      // transaction the caller controls on it.
      this.forumDao = new ForumDao(conn, outterjoin);
      this.connection = conn;
      this.userService = userService;
      this.groupService = groupService;
      this.roleService = roleService;
      this.categoryDao = new CategoryDao(this.connection);
      this.postDao = new PostDao(this.connection);
      this.info = info;
      this.fileStore = fileStore;
    }

    /**
     * Groups items by their topic's category id and returns one ItemGroup per key, in key order.
     * Items keep their list order inside a group; a key with no items gets an empty group, and
     * items whose category matches no key are left out. Example: items a, b, c in categories 3, 5,
     * 3 with keys [5, 3, 7] give groups 5:[b], 3:[a, c], 7:[].
     */
    private List<ItemGroup> buildItemList(List<ItemKey> keys, List<Organization2> items)
    {
      ImmutableListMultimap itemIdMap = Multimaps.index(items, new Function<Organization2, Integer>(){
    	  public Integer apply(Organization2 item) {
	          return item.getTopic().getCategoryId();
	        }
      });
      List groupedItems = Lists.newArrayList();

      for (ItemKey key : keys) {
        // Each group gets a new ItemKey with the same id and name rather than the caller's
        // instance.
        ItemGroup itemGroup = new ItemGroup(new ItemKey(key.getId(), key.getName()));
        ImmutableList groupItems = itemIdMap.get(key.getId());
        itemGroup.getItems().addAll(groupItems);
        groupedItems.add(itemGroup);
      }
      return groupedItems;
    }

    /**
     * Loads the items of the given forums, fills in their counts, last-post data and subscribers,
     * then groups them by the category keys the access filter returns for the same forum ids.
     */
    public List<ItemGroup> listItems(Connection conn, AccessFilter accessFilter, Set<Integer> forumIds)
    {
      List itemList = this.forumDao.findItemsByForumIds(forumIds);

      loadItemDetails(conn, itemList, true);

      return buildItemList(accessFilter.getCategoryKeys(forumIds), itemList);
    }

    /**
     * Makes three bulk queries keyed by topic id (post counts, media post counts, last-post views)
     * and then updates each item in place. When withCategory is true, it also runs one subscriber
     * query per item.
     */
    void loadItemDetails(Connection conn, List<Organization2> items, boolean withCategory)
    {
      ImmutableList topicIds = FluentIterable.from(items).transform(Organization2.TOPIC_ID).toList();

      Map topicPostCount = this.forumDao.countPosts(topicIds);

      Map mediaPostCount = this.forumDao.countMediaPosts(topicIds);

      Map organizationMap = this.forumDao.findItemViews(topicIds, objectPool);

      for (Organization2 item : items) {
        Topic organization = item.getTopic();
        int topicId = organization.getId();
        // A topic with no entry in the count map gets 0 instead of null; the media count below
        // works the same way.
        item.setPostCount(((Integer)MoreObjects.firstNonNull(topicPostCount.get(Integer.valueOf(topicId)), Integer.valueOf(0))).intValue());

        item.setMediaPostCount(((Integer)MoreObjects.firstNonNull(mediaPostCount.get(Integer.valueOf(topicId)), Integer.valueOf(0))).intValue());

        Organization2 view = (Organization2)organizationMap.get(topicId);

        // Without a view row, last-post time, poster and access info keep whatever values the item
        // already had.
        if (view != null) {
          item.setLastPostTime(view.getLastPostTime());
          item.setLastPoster(view.getLastPoster());
          item.setAccessInfo(view.getAccessInfo());
        }

        if (withCategory)
          item.setSubscribers(this.categoryDao.findSubscribers(organization.getCategoryId(), topicId));
      }
    }

    /**
     * Same enrichment as listItems, including subscribers, but returns the flat list in the order
     * findItemsByIds gives it.
     */
    public List<Organization2> loadItems(Connection conn, List<Integer> topicIds)
    {
      List items = this.forumDao.findItemsByIds(topicIds);
      loadItemDetails(conn, items, true);
      return items;
    }

    public Set<Integer> getForumIds()
    {
      // Converts the pool's permitted FORUM ids from strings to Integers; a non-numeric id makes
      // Ints.stringConverter throw NumberFormatException, and duplicates collapse in the set.
      return FluentIterable.from(this.objectPool.getPermittedIds(ObjectType.FORUM)).transform(Ints.stringConverter()).toSet();
    }

    public Set<Integer> getForumIdsFor(Set<Integer> forumIds)
    {
      // The reverse converter turns each Integer into the string form the pool keys its
      // permissions by.
      return this.objectPool.filterPermitted(forumIds, Ints.stringConverter().reverse(), ObjectType.FORUM, new HashSet());
    }

    /**
     * Only checks whether the current user may delete the post and deletes nothing itself. The
     * post must be the user's own, and hasReplies must report no replies; otherwise a
     * LocalizedException is thrown, with category IN_USED for the replies case. It returns true
     * when both checks pass.
     */
    public boolean deleteTopic(final Post post)
      throws LocalizedException
    {
      String userId = this.objectPool.getUserId();
      if (!post.getUserId().equals(userId)) {
        throw new LocalizedException(new ErrorMessage(decodeString(25608, -6171)));
      }
      final boolean hasReply = this.forumDao.hasReplies(post.getCategoryId(), post.getForumId(), post.getThreadId(), userId);

      if (hasReply) {
        throw new LocalizedException(ErrorCategory.IN_USED, new ErrorMessage(decodeString(25613, -13792), new ErrorMessage(decodeString(25619, 25316))));
      }

      return true;
    }
    /**
     * Requires the first entry to be authored by the current user, and no entry at all to be
     * authored by anyone else; an empty list fails on get(0). moveTopic calls this before deleting
     * replies, unless keepAttachment is set.
     */
    private boolean checkUsersRemovable(final List<commentOptions> users) throws LocalizedException {
      String id = this.objectPool.getUserId();
      boolean canUpdate = ((commentOptions)users.get(0)).getUserId().equals(id);
      if (!canUpdate) {
        throw new LocalizedException(new ErrorMessage(decodeString(25608, -6171)));
      }
      if (hasUsers(users)) {
        throw new LocalizedException(ErrorCategory.IN_USED, new ErrorMessage(decodeString(25605, -12212)));
      }
      return true;
    }

    /**
     * True when at least one entry has an author other than the current user; an empty list gives
     * false. Example: authors [me, me] gives false, and [me, x] gives true.
     */
    private boolean hasUsers(List<commentOptions> users)
    {
      return Iterables.any(users, new Predicate<commentOptions>(){
        public boolean apply(commentOptions input) {
          return !input.getUserId().equals(objectPool.getUserId());
        }
      });
    }

    /**
     * A post is editable only by its author and only while it has no reply; either failing
     * condition gives false without throwing.
     */
    public boolean canEditPost(final PostSummary postView)
    {
      String id = this.objectPool.getUserId();

      boolean canUpdate = postView.getPost().getUserId().equals(id);

      if (!canUpdate) {
        return false;
      }

      return !postView.isReplied();
    }

    /**
     * Never returns null: a missing topic becomes a LocalizedException with category NOT_EXIST.
     */
    public Topic getForumById(int forumId, int topicId)
      throws LocalizedException
    {
      Topic topic = this.forumDao.findTopic(forumId, topicId);

      if (topic == null) {
        throw new LocalizedException(ErrorCategory.NOT_EXIST, new ErrorMessage(decodeString(25606, -13339), new ErrorMessage(decodeString(25610, -25236))));
      }

      return topic;
    }

    /**
     * Same not-found rule as getForumById, but looks the topic up by its id alone.
     */
    public Topic getForum(int topicId)
      throws LocalizedException
    {
      Topic topic = this.forumDao.findTopicById(topicId);

      if (topic == null) {
        throw new LocalizedException(ErrorCategory.NOT_EXIST, new ErrorMessage(decodeString(25606, -13339), new ErrorMessage(decodeString(25610, -25236))));
      }

      return topic;
    }

    /**
     * Creates a forum and returns its new id. The caller needs the RO_MODERATOR role and read
     * permission on the target category. The name and description are validated before anything is
     * written. The id comes from the data source's sequence before the insert, and after the
     * insert the new forum takes its permissions from the object named by the draft's owner key.
     */
    public int createForum(BundleDao draft)
      throws LocalizedException
    {
      int oc = draft.getCategoryId();
      String name = draft.getName();
      String desc = draft.getDescription();
      Visibility status = Visibility.fromCode(draft.getStatus());
      // Despite its name, this variable holds the draft's owner key; it is used as the insert's
      // first argument and as the object permissions are inherited from.
      String categoryId = draft.getOwnerKey();
      DataSource source = draft.getDataSource();
      AccessRights ur = draft.getAccessRights();

      if (!canManageForum(oc, ur)) {
        throw new LocalizedException(decodeString(25602, 19155));
      }

      validateForumText(name, desc);

      int domId = source.getIdSequence().next();

      this.forumDao.insertForum(categoryId, oc, name, domId, desc, status);

      // Runs after insertForum, so the forum row exists when its permissions are created.
      PermissionChecker.inheritPermissions(this.connection, Long.toString(domId), ObjectType.FORUM, categoryId);

      return domId;
    }

    /**
     * Updates the forum named by the draft, allowing it only when canModerateIn passes for the
     * draft's forum and rights.
     */
    public void updateForum(BundleDao topic)
      throws LocalizedException
    {
      updateForumWith(topic, new Predicate<BundleDao>() {
        public boolean apply(BundleDao input) {
          return canModerateIn(input.getCategoryId(), input.getForumId(), input.getAccessRights());
        }
      });
    }

    /**
     * Hides a forum instead of deleting it: it copies the forum into a draft, sets hidden, and
     * sends it through the same checked update path as updateForum.
     */
    public void removeForum(Forum forum)
      throws LocalizedException
    {
      BundleDao topic = new BundleDao(forum.toDraft());
      topic.setHidden(true);
      updateForumWith(topic, new Predicate<BundleDao>() {
        public boolean apply(BundleDao input) {
          return canModerateIn(input.getCategoryId(), input.getForumId(), input.getAccessRights());
        }
      });
    }

    /**
     * The access predicate runs before validation, so a caller without access gets the access
     * error even when the input is also invalid.
     */
    public void updateForumWith(BundleDao draft, Predicate<BundleDao> access)
      throws LocalizedException
    {
      // Uses a new CategoryDao on the same connection rather than the field for the move below.
      CategoryDao categoryDao = new CategoryDao(this.connection);

      int oc = draft.getCategoryId();
      int topicId = draft.getForumId();
      String name = draft.getName();
      String description = draft.getDescription();
      Visibility status = Visibility.fromCode(draft.getStatus());

      if (!access.apply(draft)) {
        throw new LocalizedException(decodeString(25602, 19155));
      }

      validateForumText(name, description);

      boolean hidden = draft.isHidden();

      // Reads the stored category before updating so the move can be detected; a missing forum
      // throws NOT_EXIST here, before any write.
      int oldOc = getForum(topicId).getCategoryId();

      this.forumDao.updateForum(name, oc, topicId, description, status, hidden);
      // moveForum runs only when the category actually changed; an unchanged category costs only
      // the forum update.
      if (oldOc != oc)
        categoryDao.moveForum(oc, topicId);
    }

    /**
     * Deletes one forum after the canModerateIn check, through the same cascade purgeForums uses
     * for many.
     */
    public void deleteForum(BundleDao draft)
      throws LocalizedException
    {
      int oc = draft.getCategoryId();
      int topicId = draft.getForumId();
      AccessRights ur = draft.getAccessRights();
      if (!canModerateIn(oc, topicId, ur)) {
        throw new LocalizedException(decodeString(25602, 19155));
      }

      purgeForums(draft.getUserSession(), draft.getContextManager(), draft.getOwnerKey(), draft.getSignatureHelper(), Collections.singleton(Integer.valueOf(topicId)));
    }

    /**
     * Every forum id must pass hasManageAccess before any deletion starts; the first failure
     * throws and nothing is purged.
     */
    public void deleteForums(Forum forum)
      throws LocalizedException
    {
      AccessRights ur = forum.getAccessRights();
      Set<Integer> topicIds = forum.getForumIds();
      // A negative forum id means "none" here. Example: ids {4, 7} with forum id 9 give {4, 7, 9};
      // with -1 they stay {4, 7}.
      if (forum.getForumId() >= 0) {
        // Adds to a new copy, so the set returned by getForumIds is left unchanged.
        topicIds = new HashSet<Integer>(topicIds);
        topicIds.add(Integer.valueOf(forum.getForumId()));
      }
      for (Integer topicId : topicIds) {
        if (!hasManageAccess(topicId.intValue(), ur)) {
          throw new LocalizedException(decodeString(25602, 19155));
        }
      }
      purgeForums(forum.getUserSession(), forum.getContextManager(), forum.getOwnerKey(), forum.getSignatureHelper(), topicIds);
    }

    /**
     * Deletes forums and everything linked to them. An empty collection returns at once. Within
     * each batch, dependent rows, permissions, links and files go before the forum rows
     * themselves.
     */
    public void purgeForums(UserSession pi, ContextManager director, String categoryId, ESignatureHelper damage, Collection<Integer> topicIds)
    {
    	if (topicIds.isEmpty()) {
    		return;
    	}
    	// Works in batches of at most 1000 ids; 2500 ids run as 1000, 1000 and 500, each batch
    	// completing its whole cascade before the next starts.
    	for (Collection ids : Iterables.partition(topicIds, 1000)) {
    		this.postDao.deleteByForums(ids);

    		this.forumDao.deleteForumTopics(ids);

    		// Permission rows are keyed by string ids, so the batch is converted from Integer to
    		// String here.
    		PermissionChecker.removePermissions(new ItemRecordDao(this.connection), ObjectType.FORUM, Collections2.transform(ids, Ints.stringConverter().reverse()));

    		this.categoryDao.deleteByForums(ids);

    		// Each kind of link (course, session, member) is removed only when the batch has some,
    		// and the signature helper is passed to each unlink.
    		Set rights = this.forumDao.findLinkedCourses(ids);
    		if (!rights.isEmpty()) {
    			new CourseDao(this.connection).unlink(rights, damage);
    		}

    		Set updatedCourses = this.forumDao.findLinkedSessions(ids);
    		if (!updatedCourses.isEmpty()) {
    			new CourseSessionRepository(this.connection).unlink(updatedCourses, damage);
    		}

    		Set courseMembers = this.forumDao.findLinkedMembers(ids);
    		if (!courseMembers.isEmpty()) {
    			new CourseMemberDao(this.connection).unlink(courseMembers, damage);
    		}

    		// Adds the course ids behind the unlinked sessions and members to the directly linked
    		// courses, so one cache invalidation per batch covers all three.
    		rights.addAll(FluentIterable.from(updatedCourses).transform(TermCourseKey.COURSE_ID).toSet());

    		rights.addAll(FluentIterable.from(courseMembers).transform(TermCourseKey.COURSE_ID).toSet());

    		if (!rights.isEmpty()) {
    			director.getCourseCache().invalidate(rights);
    		}

    		// File folders are removed while the forum rows still exist; the forum rows are
    		// deleted last.
    		removeFiles(ids);
    		this.forumDao.deleteForums(ids);
    	}
    }

    /**
     * Requires hasManageAccess, then attaches a PermissionLink for this forum to the draft; no
     * database write happens here.
     */
    public void lockForum(BundleDao topic)
      throws LocalizedException
    {
      applyForumAction(topic, new Predicate<BundleDao>() {
        public boolean apply(BundleDao input) {
          return hasManageAccess(input.getForumId(), input.getAccessRights());
        }
      });
    }

    /**
     * Copies the forum into a draft and attaches the same link as lockForum, after the same
     * hasManageAccess check.
     */
    public void unlockForum(Forum forum)
      throws LocalizedException
    {
      BundleDao topic = new BundleDao(forum.toDraft());
      applyForumAction(topic, new Predicate<BundleDao>() {
        public boolean apply(BundleDao input) {
          return hasManageAccess(input.getForumId(), input.getAccessRights());
        }
      });
    }

    /**
     * Throws unless the predicate accepts the draft; otherwise sets a FORUM PermissionLink with
     * the forum's id as a string and its name on the draft, for the caller to use.
     */
    private void applyForumAction(BundleDao draft, Predicate<BundleDao> predicate) throws LocalizedException
    {
      if (!predicate.apply(draft)) {
        throw new LocalizedException(decodeString(25602, 19155));
      }
      PermissionLink link = new PermissionLink(decodeString(25609, 23426));
      link.setObjectId(Integer.toString(draft.getForumId()));
      link.setObjectName(draft.getName());
      link.setObjectType(ObjectType.FORUM);

      draft.setPermissionLink(link);
    }

    /**
     * Creating a forum needs the RO_MODERATOR role and read permission on the target category.
     */
    private boolean canManageForum(int oc, AccessRights ur)
    {
      return (isRoModerator(ur)) && (canReadForum(oc));
    }

    /**
     * Delegates to canModerate with the forum id and rights only; the category argument does not
     * affect the result.
     */
    private boolean canModerateIn(int oc, int topicId, AccessRights ur)
    {
      return canModerate(topicId, ur);
    }

    /**
     * Managing needs the moderator checks in canModerate plus the MANAGEFORUM right.
     */
    private boolean hasManageAccess(int topicId, AccessRights ur)
    {
      return (canModerate(topicId, ur)) && (ur.hasRight(AccessRight.MANAGEFORUM));
    }

    private boolean canReadForum(int oc)
    {
      // A category id of -1 needs no category permission; any other id must be permitted as a
      // FORUM_CATEGORY in the pool.
      return (oc == -1) || (this.objectPool.isPermitted(ObjectType.FORUM_CATEGORY, String.valueOf(oc)));
    }

    public void validateForumText(String name, String description)
      throws LocalizedException
    {
      // isBlank rejects null, empty and whitespace-only names; the length checks below pass their
      // limit as a message argument.
      if (StringUtils.isBlank(name)) {
        throw new LocalizedException(new ErrorMessage(decodeString(25616, 13692)));
      }

      // A name of exactly 255 characters is accepted; 256 is rejected.
      if (name.length() > 255) {
        throw new LocalizedException(new ErrorMessage(decodeString(25604, 32177), Integer.valueOf(255)));
      }

      if (description.length() > 1000)
        throw new LocalizedException(new ErrorMessage(decodeString(25614, -20907), Integer.valueOf(1000)));
    }

    /**
     * Starts a new top-level post and returns the id taken from the course runtime. Content and
     * subject must be non-empty; whitespace alone passes. The forum's visibility must allow
     * posting unless the caller moderates the forum. A null assignment throws NullPointerException
     * before any other check.
     */
    public int createTopic(Topic forum, CourseRuntime courseRuntime, String subject, String content, UserAssignment assignment, AccessRights ur)
      throws LocalizedException
    {
      Preconditions.checkNotNull(assignment);

      if (Strings.isNullOrEmpty(content)) {
        throw new LocalizedException(new ErrorMessage(decodeString(25615, 26506)));
      }

      if (Strings.isNullOrEmpty(subject)) {
        throw new LocalizedException(new ErrorMessage(decodeString(25618, -7299)));
      }

      if (!isVisible(forum.getVisibility(), canModerate(forum.getId(), ur))) {
        throw new LocalizedException(new ErrorMessage(decodeString(25601, -4596), new ErrorMessage(decodeString(25617, -9969))));
      }

      long bodyKey = courseRuntime.getBodyKey();

      int topicId = courseRuntime.getId();
      // The subject is stored in the attachment store under the runtime's body key; the post row
      // below carries that same key.
      AttachmentStore.save(this.connection, 0, bodyKey, assignment.getUserId(), subject, false);

      // Parent id 0 and thread id 0 mark this post as the start of a new thread.
      this.forumDao.insertPost(topicId, forum.getCategoryId(), forum.getId(), 0, 0, assignment.getUserId(), content, bodyKey);

      return topicId;
    }

    /**
     * A moderator may post whatever the forum's status; other users only when the status allows
     * posts.
     */
    public boolean isVisible(Visibility status, boolean moderator)
    {
      return moderator || status.isPostAllowed();
    }

    /**
     * Looks the post up within the topic's category and forum; a missing post becomes a NOT_EXIST
     * LocalizedException.
     */
    public Post getPost(Topic topic, int postId)
      throws LocalizedException
    {
      Post post = this.forumDao.findPost(topic.getCategoryId(), topic.getId(), postId);

      if (post == null) {
        throw new LocalizedException(ErrorCategory.NOT_EXIST, new ErrorMessage(decodeString(25606, -13339), new ErrorMessage(decodeString(25617, -9969))));
      }

      return post;
    }

    /**
     * Removes subscriptions for every post under the thread, then the post, then the thread's
     * upload folder.
     */
    public void deletePost(Post post)
      throws LocalizedException
    {
      List replyIds = listIdsFor(post.getThreadId());

      this.postDao.deleteSubscriptions(Lists.newArrayList(replyIds));

      // A delete that affects zero rows is reported as an error, after the subscriptions have
      // already been removed.
      if (0 == this.forumDao.deletePost(post.getThreadId())) {
        throw new LocalizedException(decodeString(25607, 12624));
      }

      // The folder name joins forum id and thread id with no separator, matching getFileUrl and
      // uploadFileWithKey; forum 12 with thread 3 gives "123".
      this.fileStore.deleteFolder(PathResolver.FORUM.resolve(this.info, Integer.toString(post.getForumId()) + "" + Integer.toString(post.getThreadId()), ""));
    }

    /**
     * Passes the current user's id along with the paging values; the pair's integer and list come
     * straight from the DAO.
     */
    public Pair<Integer, List<PostSummary>> listPosts(Topic topic, int iStartingRow, int iRowCount)
    {
      return this.forumDao.listPosts(topic.getCategoryId(), topic.getId(), this.objectPool.getUserId(), iStartingRow, iRowCount);
    }

    /**
     * Returns the post together with a display object whose body is loaded from the attachment
     * store by the post's body key. The author's name and photo are added when the user search
     * finds them, and the display object is always marked deletable.
     */
    public Pair<Post, commentOptions> getPostDetails(Topic topic, int postId)
      throws LocalizedException
    {
      Post post = getPost(topic, postId);
      String body = AttachmentStore.load(this.connection, post.getBodyKey());

      UserAssignment assignment = (UserAssignment)this.objectPool.getUser().get();
      Pair<PersonName, String> userName = loadUserNames(assignment, Sets.newHashSet(new String[] { post
        .getUserId() })).get(post.getUserId());
      commentOptions folder = new commentOptions(post.getTitle(), 0, body, post.getUserId(), post.getCreatedDate());

      if (userName != null) {
        folder.setAuthorName((PersonName)userName.getFirst());
        folder.setAuthorPhoto((String)userName.getSecond());
      }

      folder.setDeletable(true);
      return Pair.of(post, folder);
    }

    /**
     * Builds the reply list shown under a post. findReplyTree returns children grouped by parent
     * id, with the single root under key 0. Replies are flattened depth-first, their authors
     * collected, the root-level visibility computed, and each reply given author data, a deletable
     * flag and a has-replies flag. The returned Boolean is that visibility.
     */
    public Pair<Boolean, List<commentOptions>> getCommentTree(int topicId, int forumId, int replyKey, boolean moderator)
    {
      ListMultimap groupedPosts = this.forumDao.findReplyTree(topicId, forumId, replyKey);

      // getOnlyElement throws when key 0 holds no root or more than one.
      commentOptions topPost = (commentOptions)Iterables.getOnlyElement(groupedPosts.get(Integer.valueOf(0)));

      // The traversal yields the root first, so skip(1) leaves only replies. Example: root R with
      // children A (which has child C) and B gives R, A, C, B, and the returned list is A, C, B.
      List posts = FluentIterable.from(collectDescendants(groupedPosts, topPost)).skip(1).toList();

      Set postContributors = collectUserIds(posts);

      boolean isVisible = isVisibleToCurrentUser(moderator, postContributors, topPost);

      populateComments(groupedPosts, posts, moderator, postContributors, isVisible);

      return Pair.of(Boolean.valueOf(isVisible), posts);
    }

    /**
     * Gets the ids of the given replies and groups their subscriptions by reply id; replies
     * without subscriptions have no key in the result.
     */
    public ImmutableListMultimap<Integer, Subscription> subscriptionsFor(List<commentOptions> replies)
    {
      return subscriptionsByIds(FluentIterable.from(replies).transform(commentOptions.ID).toList());
    }

    protected ImmutableListMultimap<Integer, Subscription> subscriptionsByIds(ImmutableList<Integer> replyIds)
    {
      return FluentIterable.from(this.postDao.findSubscriptions(replyIds)).index(Subscription.REPLY_ID);
    }

    /**
     * Same enrichment as loadItems, but without the per-item subscriber query.
     */
    public List<Organization2> getOrganizationsFor(String filterText)
    {
      List items = this.forumDao.findItemsByFilter(filterText);
      loadItemDetails(this.connection, items, false);
      return items;
    }

    /**
     * Moderators always get true. Other users get true only when they authored the root and every
     * reply is theirs, or there are no replies. Example: contributors {me} give true, {me, x} give
     * false, and a root by someone else gives false.
     */
    private boolean isVisibleToCurrentUser(boolean moderator, Set<String> postContributors, commentOptions topPost)
    {
      if (moderator) {
        return true;
      }
      String currentUserId = this.objectPool.getUserId();

      if (topPost.getUserId().equals(currentUserId)) {
        return (postContributors.isEmpty()) || ((postContributors.size() == 1) && (postContributors.contains(currentUserId)));
      }

      return false;
    }

    /**
     * Returns the distinct authors of the replies, which sizes and fills the single name lookup in
     * populateComments.
     */
    private Set<String> collectUserIds(List<commentOptions> posts)
    {
      Set postContributors = new HashSet();
      for (commentOptions post : posts)
        postContributors.add(post.getUserId());
      return postContributors;
    }

    /**
     * Looks up author names for all reply authors in one query, then sets author data and flags on
     * each reply in place.
     */
    private void populateComments(ListMultimap<Integer, commentOptions> groupedPosts, List<commentOptions> posts, boolean moderator, Set<String> postContributors, boolean isVisible)
    {
      UserAssignment assignment = (UserAssignment)this.objectPool.getUser().get();
      Map<String, Pair<PersonName, String>> userNames = loadUserNames(assignment, postContributors);

      for (commentOptions post : posts) {
        Pair<PersonName, String> userName = userNames.get(post.getUserId());
        if (userName != null) {
          post.setAuthorName((PersonName)userName.getFirst());
          post.setAuthorPhoto((String)userName.getSecond());
        }

        // When the whole thread is visible to the user as owner or moderator, every reply is
        // deletable; otherwise each reply is checked on its own.
        if (isVisible)
          post.setDeletable(true);
        else {
          post.setDeletable(canDeleteComment(groupedPosts, post));
        }
        // A reply has replies when the grouping holds any child under its id.
        post.setHasReplies(!groupedPosts.get(Integer.valueOf(post.getId())).isEmpty());
      }
    }

    /**
     * Only the reply's author may delete it, and only when nobody else wrote in its subtree; the
     * subtree includes the reply itself, which is the author's own.
     */
    private boolean canDeleteComment(ListMultimap<Integer, commentOptions> groupedPosts, commentOptions post) {
      String currentUserId = this.objectPool.getUserId();

      boolean isPosterDeletingComment = post.getUserId().equals(currentUserId);

      if (isPosterDeletingComment) {
        List<commentOptions> descendants = collectDescendants(groupedPosts, post);

        return !hasUsers(descendants);
      }

      return false;
    }

    /**
     * Returns a map from user id to name and photo URL. The page size equals the number of ids, so
     * one page covers them all. Inactive users are included so departed authors still get names.
     * Ids the search does not return are absent from the map, and callers check for null.
     */
    private Map<String, Pair<PersonName, String>> loadUserNames(UserAssignment assignment, Set<String> userIds)
    {
      UserQuery query = new UserQuery("", false, assignment, 1, userIds.size(), this.groupService, this.roleService, AttributeType.GENERAL, Pair.of(SortOrder.INDEX_ORDER, null), Lists.newArrayList());

      query.setUserIds(Lists.newArrayList(userIds));
      query.setIncludeNames(true);
      query.setIncludePhotos(true);
      query.setIncludeInactive(true);
      List users = this.userService.findUsers(query);

      Map result = Maps.newHashMap();
      for (UserRecord user : (List<UserRecord>) users) {
        result.put(user.getUserId(), Pair.of(user.getName(), user.getPhotoUrl()));
      }
      return result;
    }

    /**
     * A missing thread becomes a NOT_EXIST LocalizedException instead of null; replyToTopic calls
     * this only for that check.
     */
    public ForumThread getThread(int replyKey)
      throws LocalizedException
    {
      ForumThread thread = this.forumDao.findThread(replyKey);

      if (thread == null) {
        throw new LocalizedException(ErrorCategory.NOT_EXIST, new ErrorMessage(decodeString(25606, -13339), new ErrorMessage(decodeString(25612, 28343))));
      }

      return thread;
    }

    /**
     * Returns the top post followed by all its descendants in pre-order; a post with no entry in
     * the grouping has no children, which ends that branch.
     */
    private List<commentOptions> collectDescendants(final ListMultimap<Integer, commentOptions> groupedPosts, commentOptions top)
    {
      TreeTraverser<commentOptions> traverser = new TreeTraverser<commentOptions>() {
    	  public Iterable<commentOptions> children(commentOptions root) { return groupedPosts.get(root.getId()); }
      };
      return traverser.preOrderTraversal(top).toList();
    }

    /**
     * The DAO returns descendant ids as strings; each is parsed to an int and order is kept.
     */
    private List<Integer> listIdsFor(int topicId)
    {
      return FluentIterable.from(this.forumDao.findDescendantIds(topicId)).transform(Ints.stringConverter()).toList();
    }

    /**
     * Deletes the replies under nId and returns how many were deleted. An empty descendant list
     * becomes NOT_EXIST. Subscriptions go first. Unless keepAttachment is set, checkUsersRemovable
     * must pass. Zero deleted rows becomes an error.
     */
    public int moveTopic(int topicId, int forumId, int postId, int nId, boolean keepAttachment)
      throws LocalizedException
    {
      List oldIds = listIdsFor(nId);
      if (oldIds.isEmpty()) {
        throw new LocalizedException(ErrorCategory.NOT_EXIST, new ErrorMessage(decodeString(25606, -13339), new ErrorMessage(decodeString(25612, 28343))));
      }
      this.postDao.deleteSubscriptions(oldIds);

      List attchMents = this.forumDao.findRepliesByIds(oldIds);

      if (!keepAttachment) {
        checkUsersRemovable(attchMents);
      }

      int attachmentCount = this.forumDao.deleteReplies(oldIds);

      if (0 == attachmentCount) {
        throw new LocalizedException(decodeString(25607, 12624));
      }

      return attachmentCount;
    }

    /**
     * Adds a reply under postId in the parent's category, forum and thread, and returns the id
     * from the course runtime. Content must be non-empty, and the caller must moderate the forum
     * or its visibility must allow replies. The thread must exist. Null parent or assignment
     * throws NullPointerException first.
     */
    public int replyToTopic(Post parent, CourseRuntime courseRuntime, int postId, String content, UserAssignment assignment, Topic topic, AccessRights ur)
      throws LocalizedException
    {
      Preconditions.checkNotNull(parent);
      Preconditions.checkNotNull(assignment);

      if (Strings.isNullOrEmpty(content)) {
        throw new LocalizedException(new ErrorMessage(decodeString(25618, -7299)));
      }

      if (!canReadTopic(topic, ur)) {
        throw new LocalizedException(new ErrorMessage(decodeString(25611, -1438)));
      }

      getThread(postId);
      long bodyKey = courseRuntime.getBodyKey();

      int topicId = courseRuntime.getId();
      // The reply text goes to the attachment store under the body key; the post row gets a single
      // space as its content plus that key.
      AttachmentStore.save(this.connection, 0, bodyKey, assignment.getUserId(), content, false);

      this.forumDao.insertPost(topicId, parent.getCategoryId(), parent.getForumId(), postId, parent.getThreadId(), assignment.getUserId(), " ", bodyKey);

      return topicId;
    }

    /**
     * Subscribing needs the FORUM right on the caller's access rights.
     */
    private boolean canPostToForum(AccessRights ur)
    {
      return ur.hasRight(AccessRight.FORUM);
    }

    /**
     * Moderators may always reply; others only when the topic's visibility allows replies.
     */
    public boolean canReadTopic(Topic topic, AccessRights ur)
    {
      return (canModerate(topic.getId(), ur)) || (topic.getVisibility().isReplyAllowed());
    }

    private boolean isRoModerator(AccessRights ur)
    {
      return ur.hasRole(AccessRight.RO_MODERATOR);
    }

    private boolean hasForumAccess(int topicId)
    {
      return this.objectPool.canModify(ObjectType.FORUM, String.valueOf(topicId));
    }

    /**
     * Moderating needs both the RO_MODERATOR role and modify permission on that forum in the pool.
     */
    public boolean canModerate(int topicId, AccessRights ur)
    {
      return (isRoModerator(ur)) && (hasForumAccess(topicId));
    }

    /**
     * True when the access filter grants the first id, or when isUserAllowed passes for the
     * second.
     */
    private boolean isForumAccessible(int topicId, int oc)
    {
      return new AccessFilter(this.objectPool, this.connection).canAccess(topicId) || isUserAllowed(oc);
    }

    /**
     * Checks the FORUM right, then accessibility, and throws AccessDeniedException with a
     * different message for each failure. Then it stores a subscription that records the acting
     * user from the data source and the subscribed user id.
     */
    public void addSubscription(AccessRights ur, DataSource source, int oc, int topicId, String userId)
      throws AccessDeniedException
    {
      if (!canPostToForum(ur)) {
        throw new AccessDeniedException(new ErrorMessage(decodeString(25603, 2094)));
      }

      if (!isForumAccessible(oc, topicId)) {
        throw new AccessDeniedException(new ErrorMessage(decodeString(25600, -7991)));
      }

      OrganizationView fi = new OrganizationView(source.getUser().getId(), oc, topicId, userId);

      this.categoryDao.addSubscription(fi);
    }

    /**
     * Passes the ids straight to the DAO for the given category and forum, with no access check
     * here.
     */
    public void updateSubscriptions(int oc, int topicId, Collection<String> replyId)
    {
      this.categoryDao.updateSubscriptions(oc, topicId, replyId);
    }

    /**
     * Allowed when the pool grants FORUM access for the id, or when the user holds a forum role
     * directly or through a group.
     */
    private boolean isUserAllowed(int oc)
    {
      String id = String.valueOf(oc);

      if ((!this.objectPool.hasAccess(ObjectType.FORUM, id)) && 
        (!hasForumRole(oc, this.objectPool.getUserId())))
      {
        return false;
      }

      return true;
    }

    private boolean hasForumRole(int oc, String user)
    {
      // The group lookup runs only when the direct user-role lookup finds nothing.
      return (this.forumDao.hasUserRole(oc, FeatureType.FORUM, user)) || 
        (this.forumDao.hasGroupRole(oc, FeatureType.FORUM, user));
    }

    /**
     * Only forumId and categoryId affect the result; the moderator flag and filter are not
     * consulted.
     */
    public boolean checkAccess(int forumId, int categoryId, boolean moderator, AccessFilter filter)
    {
      return isForumAccessible(forumId, categoryId);
    }

    /**
     * Builds a ForumSource from the two names, the pool and the forum type; the connection
     * argument does not affect it.
     */
    public static final ObjectSource createForumSource(Connection conn, PermittedObjectPool objectPool, String name, String nameX, String forumType) {
      return new ForumSource(name, nameX, objectPool, forumType);
    }

    /**
     * Takes the user id from the learning-object filter, and the DAO returns the pair of integer
     * and topic summaries.
     */
    public Pair<Integer, List<TopicSummary>> searchTopics(Set<Integer> categoriesId, SearchOptions targetBlocks, int maxCount, LearningObjectFilter accessFilter)
    {
      return this.forumDao.searchTopics(categoriesId, targetBlocks, maxCount, accessFilter.getUserId());
    }

    /**
     * Stores the upload in a folder named by the attachment id alone, the same name
     * getFileUrlByName resolves.
     */
    public String uploadFile(int attachmentId, UploadedFile file, UploadNamer nameGenerator)
      throws FileUploadTooLargeException, UploadException, IOException, LocalizedException
    {
      return storeUpload(file, Integer.toString(attachmentId), nameGenerator);
    }

    /**
     * The folder name joins key and version with no separator; key 42 with version 3 gives "423".
     */
    public String uploadFileWithKey(int key, int version, UploadedFile file, UploadNamer nameGenerator)
      throws FileUploadTooLargeException, UploadException, IOException, LocalizedException
    {
      return storeUpload(file, Integer.toString(key) + "" + Integer.toString(version), nameGenerator);
    }

    /**
     * Returns an empty name and stores nothing when file is null. Otherwise it cleans the uploaded
     * name and prefixes a random UUID, so two uploads of "report.pdf" to one folder get different
     * stored names. It returns the stored name for the URL methods.
     */
    public String storeUpload(UploadedFile file, String uploadPath, UploadNamer nameGenerator) throws FileUploadTooLargeException, UploadException, IOException, LocalizedException {
      String fileName = "";
      if (file != null) {
        String cleanFile = nameGenerator.cleanName(file.getFileName());

        fileName = UUID.randomUUID() + "" + cleanFile;

        this.fileStore.save(PathResolver.FORUM, uploadPath, fileName, file.getContent());
      }
      return fileName;
    }

    /**
     * Uses the same forum-plus-thread folder name that deletePost removes.
     */
    public String getFileUrl(int forumId, int threadId, String fileName)
    {
      return PathResolver.FORUM.resolve(this.info, Integer.toString(forumId) + "" + Integer.toString(threadId), fileName);
    }

    public String getFileUrlByName(int uid, String fileName) {
      return PathResolver.FORUM.resolve(this.info, Integer.toString(uid), fileName);
    }

    /**
     * Builds one folder name per forum id and deletes them in one call; duplicate ids collapse in
     * the set.
     */
    private void removeFiles(Collection<Integer> idList) {
      this.fileStore.deleteFolders(FluentIterable.from(idList).transform(new Function<Integer, String>(){
    	  public String apply(Integer id) {
	          return Integer.toString(id) + "";
          }
      }).toSet(), PathResolver.FORUM);
    }

    // looks up a string from the encoded table and unmasks it with a rolling key derived from the seed
    private static String decodeString(int index, int seed)
    {
      // Maps the caller's index to one of the 20 slots shared by ENCODED_STRINGS and STRING_CACHE.
      int slot = (index ^ 0x6403) & 0xffff;
      if (STRING_CACHE[slot] == null) {
        char[] chars = ENCODED_STRINGS[slot].toCharArray();
        // The first character's low byte picks an offset from STRING_KEYS; that offset is
        // subtracted from both starting keys.
        int offset = STRING_KEYS[chars[0] & 0xff];
        // The seed's low byte starts the key for even positions; a negative difference wraps into
        // 0..255, so a low byte of 10 with offset 50 gives -40 + 256 = 216.
        int evenKey = (seed & 0xff) - offset;
        if (evenKey < 0) {
          evenKey += 256;
        }
        // The seed's second byte starts the key for odd positions, with the same wrap into 0..255.
        int oddKey = ((seed & 0xffff) >>> 8) - offset;
        if (oddKey < 0) {
          oddKey += 256;
        }
        for (int pos = 0; pos < chars.length; pos++) {
          if (pos % 2 == 0) {
            chars[pos] = (char) (chars[pos] ^ evenKey);
            // After each character, the key is rotated right by three within eight bits and XORed
            // with the decoded character; key 1 rotates to 32 before that XOR.
            evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
          } else {
            chars[pos] = (char) (chars[pos] ^ oddKey);
            oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
          }
        }
        // Interning and caching mean later calls for the slot return the same String without
        // decoding again.
        STRING_CACHE[slot] = new String(chars).intern();
      }
      return STRING_CACHE[slot];
    }
}
