/*
 * Provides the forum operations of the application: listing forums with reply statistics,
 * creating, editing, flagging and deleting posts, adding replies, building reply trees with author
 * names, and storing or locating attachment files. Persistence goes through ForumDao, ForumPostDao
 * and ForumThreadDao, all built over one JDBC Connection. Rights come from PermittedObjectPool and
 * AccessRights, and failures surface as MessageException with localized keys produced by
 * decodeString. Read paths load rows from a DAO and then enrich the PostView objects in place
 * through loadDetails. Deletes cascade through thread rows, topics, permission entries, posts,
 * linked course records, the course cache and attachment folders before the forum rows go. A
 * static int array is read by the loops, and when it is null each loop stops after its first
 * element.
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
import com.google.common.collect.TreeTraverser;
import com.google.common.primitives.Ints;
import com.lorlator.appl.BookingKind;
import com.lorlator.appl.ErrorCategory;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.MultiMessageException;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.category.ForumCategoryService;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.matching.Catalog;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.SearchContext;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.user.PageSize;
import com.lorlator.appl.user.UserData;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.appl.user.search.UserSearchQuery;
import com.lorlator.appl.user.search.UserSearchService;
import com.lorlator.cache.CacheStore;
import com.lorlator.cache.ContentType;
import com.lorlator.catalog.ProfileCatalog;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.RequestContext;
import com.lorlator.core.Sequence;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.fields.IndexFieldsBase;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.course.CourseDao2;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.text.LongTextDao;
import com.lorlator.dao.forum.ForumDao;
import com.lorlator.dao.forum.ForumPostDao;
import com.lorlator.dao.forum.ForumThreadDao;
import com.lorlator.net.UploadedFile;
import com.lorlator.objects.ObjectType;
import com.lorlator.servlet.FileUploadTooLargeException;
import com.lorlator.storage.StorageException;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.Pair;
import com.lorlator.util.action.PendingAction;
import com.lorlator.view.sort.SortOrder;
import com.lorlator.view.table.SortSpec;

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

public class ForumService {

   /**
    * Upper bound on subject characters checked by validateSubjectAndBody: a 255-character subject
    * passes and a 256-character one is rejected.
    */
   public static final int SUBJECT_MAX_LENGTH = 255;
   /**
    * Upper bound on body characters in validateSubjectAndBody, also reused as the batch size in
    * deletePostsById, so 2,500 ids are handled as pages of 1000, 1000 and 500.
    */
   public static final int BODY_MAX_LENGTH = 1000;

   // Loop guard read by the iterating methods; set during class initialisation.
   private static int[] state;
   // Encoded message keys, decoded lazily by decodeString.
   private static final String[] encodedStrings;
   /**
    * Runs in parallel with encodedStrings and has the same slot layout; a slot stays null until
    * decodeString first fills it, and from then on the same interned String is returned.
    */
   private static final String[] decodedStrings;

   static {
      // Fills the encoded table and publishes the shared state array before any instance exists.
      // Each chunk's length is read from the character just before it in the data. Each chunk is
      // transformed in place, interned and appended to the encoded array in order, with a running
      // count as the write position.
      String[] encoded = new String[20];
      int[] initialState = new int[4];
      int count = 0;
      // Publishing the array here means the loop guards in instance methods see a non-null value
      // unless setState later replaces it.
      setState(initialState);
      String data = "";
      int dataLength = ""
              .length();
      char chunkLength = ' ';
      int offset = -1;
      outer:
      while (true) {
         int seed = 12;
         offset++;
         String chunk = data.substring(offset, offset + chunkLength);
         int mode = -1;
         while (true) {
            int currentMode = mode;
            int modeCopy = mode;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            int limit = charCount;
            char[] buffer = chars;
            int key = seed;
            int finished;
            if (charCount <= 1) {
               finished = 0;
            } else {
               finished = 1;
            }
            while (true) {
               if (finished != 0) {
                  int limitCopy = limit;
                  char[] bufferCopy = buffer;
                  int keyCopy = key;
                  limit = limitCopy;
                  if (limitCopy <= index) {
                     String value = new String(buffer).intern();
                     int lastLimit = limit;
                     // The mode selects the ending. Mode 0 finishes initialisation once its data
                     // is used up, publishing encodedStrings and an equally sized decodedStrings.
                     // Any other mode moves on to a second data block with its own chunk length
                     // when the first is exhausted.
                     switch (currentMode) {
                        case 0:
                           encoded[count++] = value;
                           if ((offset += chunkLength) < dataLength) {
                              chunkLength = data.charAt(offset);
                              break;
                           }
                           encodedStrings = encoded;
                           decodedStrings = new String[20];
                           break outer;
                        default:
                           encoded[count++] = value;
                           if ((offset += chunkLength) < dataLength) {
                              chunkLength = data.charAt(offset);
                              continue outer;
                           }
                           data = "";
                           dataLength = ""
                                   .length();
                           chunkLength = '\n';
                           offset = -1;
                           break;
                     }
                     // The second block is read with a different seed and mode 0, so its
                     // exhaustion ends the static block through the labelled break.
                     seed = 74;
                     offset++;
                     chunk = data.substring(offset, offset + chunkLength);
                     mode = 0;
                     break;
                  }
                  finished = 0;
                  continue;
               }
               int xorKey = key;
               char[] source = buffer;
               int position = index;
               while (true) {
                  char[] target = source;
                  int targetIndex = position;
                  int keyValue = xorKey;
                  char current = source[position];
                  int mask;
                  // The per-position mask cycles with period 7 over character positions and is
                  // combined by XOR with the running key before being applied to the character.
                  switch (index % 7) {
                     case 0:
                        mask = 14;
                        break;
                     case 1:
                        mask = 76;
                        break;
                     case 2:
                        mask = 194;
                        break;
                     case 3:
                        mask = 90;
                        break;
                     case 4:
                        mask = 163;
                        break;
                     case 5:
                        mask = 66;
                        break;
                     default:
                        mask = 134;
                        break;
                  }
                  target[targetIndex] = (char) (current ^ (keyValue ^ mask));
                  index++;
                  // A non-zero key leaves the inner loop after one character, returning control to
                  // the check of index against limit.
                  if (key != 0) {
                     finished = 1;
                     break;
                  }
                  xorKey = key;
                  source = buffer;
                  position = key;
               }
            }
         }
      }
   }

   /**
    * Built in the constructor from the shared connection and the library flag; it serves most
    * reads and writes of forums, topics, replies and attachments.
    */
   private final ForumDao forumDao;
   private final PermittedObjectPool objectPool;
   /**
    * Null when the five-argument constructor is used. loadAuthorNames calls it, and loadPostTree
    * and getReplyWithAuthor go through loadAuthorNames, so those paths need the eight-argument
    * constructor.
    */
   private final UserSearchService userLookup;
   private final ForumPostDao postDao;
   private final ForumThreadDao threadDao;
   /**
    * The same connection is handed to every DAO and to the helpers created per call, such as
    * PermissionDao, CourseIdMapper and CourseDao2, so their statements all run on one JDBC
    * connection.
    */
   private final Connection connection;
   private final Catalog forumLookup;
   private final SearchContext searchContext;
   private final Info info;
   /**
    * Holds attachment files. Folder keys are built from forum, post or topic ids, and the same
    * construction is used by the save, URL and delete methods.
    */
   private final CacheStore fileStore;

   /**
    * Delegates with null user search, catalog and search context, which suits callers that never
    * resolve author names.
    */
   public ForumService(PermittedObjectPool objectPool, Connection connection, boolean library, Info info, CacheStore fileStore) {

      this(objectPool, connection, library, null, null, null, info, fileStore);
   }

   /**
    * Creates the three DAOs over the given connection; the library flag reaches only ForumDao.
    */
   public ForumService(PermittedObjectPool objectPool,
                       Connection connection,
                       boolean library,
                       UserSearchService userLookup,
                       Catalog forumLookup,
                       SearchContext searchContext,
                       Info info,
                       CacheStore fileStore) {


      this.objectPool = objectPool;
      forumDao = new ForumDao(connection, library);
      this.connection = connection;
      this.userLookup = userLookup;
      this.forumLookup = forumLookup;
      this.searchContext = searchContext;
      postDao = new ForumPostDao(this.connection);
      threadDao = new ForumThreadDao(this.connection);
      this.info = info;
      this.fileStore = fileStore;
   }

   /**
    * Groups posts by the key PostIdFunction extracts, then walks forums in order and attaches each
    * forum's group to a new ForumRef. A forum without posts gets an empty list, because
    * ImmutableListMultimap.get returns an empty list for an absent key, and posts whose key
    * matches no forum are dropped. Example: forums A(1) and B(2) with posts keyed 1, 1, 3 give A
    * two posts and B none.
    */
   private List<ForumWithPosts> buildEntries(List<ForumRef> forums, List<PostView> posts) {
      int[] loopGuard = getState();
      // Multimaps.index keeps the input order within each key and throws if the function yields
      // null.
      ImmutableListMultimap<Integer, PostView> index = Multimaps.index(posts, new PostIdFunction(this));
      List<ForumWithPosts> entries = Lists.newArrayList();
      for (ForumRef ref : forums) {
         // Only the id and name are carried into the new ForumRef, so the result holds none of the
         // caller's ForumRef instances.
         ForumWithPosts withPosts = new ForumWithPosts(new ForumRef(ref.getId(), ref.getName()));
         ImmutableList<PostView> list = index.get(ref.getId());
         withPosts.getPosts().addAll(list);
         entries.add(withPosts);
         if (loopGuard == null) {
            break;
         }
      }

      return entries;
   }

   /**
    * Loads forum rows for the ids, enriches them with counts and latest replies, then pairs them
    * with the categories that categoryService returns for the same ids.
    */
   public List<ForumWithPosts> listForumEntries(
           Connection connection, ForumCategoryService categoryService, Set<Integer> ids) {

      List<PostView> posts = forumDao.findForums(ids);
      loadDetails(connection, posts, true);
      return buildEntries(categoryService.findCategories(ids), posts);
   }

   /**
    * Runs three batched queries over all post ids, then fills each PostView in place. Counts
    * missing from a map default to 0 through firstNonNull, so a forum without replies shows 0
    * rather than null. Last-post fields are set only when findDetails has an entry. With
    * loadLatest true, one extra query per post fetches the latest reply, so the cost grows with
    * the list size. The connection argument is not read.
    */
   void loadDetails(Connection connection, List<PostView> posts, boolean loadLatest) {
      ImmutableList<Integer> ids = FluentIterable.from(posts).transform(PostView.ID_FUNCTION).toList();
      Map<Integer, Integer> replyCounts = forumDao.countReplies(ids);
      Map<Integer, Integer> repliesToStudent = forumDao.countRepliesToStudent(ids);
      Map<Integer, PostView> classMap = forumDao.findDetails(ids, objectPool);
      int[] loopGuard = getState();

      for (PostView post : posts) {
         PostRecord record = post.getPost();
         // Every map lookup below is keyed by the record's forum id.
         int id = record.getForumId();
         post.setReplyCount(MoreObjects.firstNonNull(replyCounts.get(id), 0));
         post.setRepliesToStudent(MoreObjects.firstNonNull(repliesToStudent.get(id), 0));
         PostView postWithDetails = classMap.get(id);
         if (postWithDetails != null) {
            post.setLastPostTime(postWithDetails.getLastPostTime());
            post.setLastPoster(postWithDetails.getLastPoster());
            post.setLastPostId(postWithDetails.getLastPostId());
         }
         // findPostsByName passes false to skip the per-post latest-reply query; the list paths
         // pass true.
         if (loadLatest) {
            post.setLatestReply(postDao.findLatestReply(record.getCategoryId(), id));
         }
         if (loopGuard == null) {
            break;
         }
      }
   }

   /**
    * Same enrichment as listForumEntries, but the caller chooses the posts by id and gets them
    * back without category grouping.
    */
   public List<PostView> findPosts(Connection connection, List<Integer> postIds) {
      List<PostView> posts = forumDao.findPosts(postIds);
      loadDetails(connection, posts, true);
      return posts;
   }

   /**
    * Turns the pool's string ids of FORUM objects into integers. Ints.stringConverter throws
    * NumberFormatException on a non-numeric id, and duplicates collapse in the resulting set.
    */
   public Set<Integer> getVisibleForumIds() {
      return FluentIterable.from(objectPool.getObjectIds(ObjectType.FORUM)).transform(Ints.stringConverter()).toSet();
   }

   /**
    * The reversed converter turns each Integer into the String form the pool stores, so the
    * permission filter compares like with like.
    */
   public Set<Integer> filterForumIds(Set<Integer> ids) {
      return objectPool.filterIds(ids, Ints.stringConverter().reverse(), ObjectType.FORUM, new HashSet());
   }

   /**
    * Returns true only when the current user wrote the reply and forumDao reports no replies from
    * others under it. Otherwise it throws, with ErrorCategory.IN_USED when others have replied and
    * a plain message when the user is not the author. It never returns false.
    */
   public boolean checkRemovable(Reply reply) throws MessageException {
      String userId = objectPool.getUserId();
      if (reply.getAuthorId().equals(userId)) {
         boolean hasReplies = forumDao.hasOtherReplies(reply.getCategoryId(), reply.getForumId(), reply.getTopicId(), userId);
         if (!hasReplies) {
            return true;
         } else {
            // The outer message key takes a nested LocalizedMessage as its argument, so the text
            // names the kind of object that is in use.
            throw new MessageException(ErrorCategory.IN_USED, new LocalizedMessage(decodeString(30087, 29121), new LocalizedMessage(decodeString(30108, -4622))));
         }
      }
      throw new MessageException(new LocalizedMessage(decodeString(30089, 14334)));
   }

   /**
    * The first node is taken as the topic root, and ownership is judged from that node's author
    * alone; an empty list throws IndexOutOfBoundsException. Returns true only when no node
    * satisfies ReplyPredicate, otherwise throws IN_USED, and never returns false.
    */
   private boolean checkAllRemovable(List<PostNode> nodes) throws MessageException {
      boolean ownTopic = nodes.get(0).getAuthorId().equals(objectPool.getUserId());
      if (ownTopic) {
         boolean anyMatches = anyMatches(nodes);
         if (!anyMatches) {
            return true;
         } else {
            throw new MessageException(ErrorCategory.IN_USED,
                    new LocalizedMessage(decodeString(30085, -15469)));
         }
      }
      throw new MessageException(new LocalizedMessage(decodeString(30089, 14334)));
   }

   /**
    * Iterables.any stops at the first node the predicate accepts.
    */
   private boolean anyMatches(List<PostNode> nodes) {
      return Iterables.any(nodes, new ReplyPredicate(this));
   }

   /**
    * The reply's author may modify it only while it has no replies; anyone else always gets false.
    */
   public boolean canModify(ItemPermission permission) {
      if (permission.getReply().getAuthorId().equals(objectPool.getUserId())) {
         return !permission.hasReplies();
      }
      return false;
   }

   /**
    * Turns a missing row into a NOT_EXIST MessageException, so callers never receive null.
    */
   public PostRecord getPost(int category, int id) throws MessageException {
      PostRecord post = forumDao.findForum(category, id);
      if (post == null) {
         throw new MessageException(ErrorCategory.NOT_EXIST, new LocalizedMessage(
                 decodeString(30081, 22028), new LocalizedMessage(decodeString(30092, -32104))));
      }
      return post;
   }

   /**
    * Same contract keyed by id alone; updatePost relies on it to read the stored category before
    * changing anything.
    */
   public PostRecord getPostById(int id) throws MessageException {
      PostRecord post = forumDao.findForumById(id);
      if (post == null) {
         throw new MessageException(ErrorCategory.NOT_EXIST, new LocalizedMessage(
                 decodeString(30081, 22028), new LocalizedMessage(decodeString(30092, -32104))));
      }
      return post;
   }

   /**
    * Rights are checked before the text is validated, so an unauthorised caller gets the
    * permission error even for invalid input. The id comes from the request's sequence and is used
    * both for the insert and for registering the creator as owner of the new FORUM object. The
    * owner registration takes the id in its string form.
    */
   public int createPost(PostRequest spec) throws MessageException {
      int category = spec.getCategoryId();
      String name = spec.getName();
      String content = spec.getDescription();
      ForumVisibility visibility = ForumVisibility.of(spec.getVisibilityCode());
      String userId = spec.getUserId();
      RequestContext context = spec.getRequestContext();
      AccessRights rights = spec.getAccessRights();
      // canPostIn needs RO_MODERATOR access plus a category that is either -1 or a FORUM_CATEGORY
      // known to the pool.
      if (!canPostIn(category, rights)) {
         throw new MessageException(decodeString(30084, 18824));
      }
      validateSubjectAndBody(name, content);
      // The id is taken before the insert so the same value links the row and the owner entry.
      int forumId = context.getSequence().getId();
      forumDao.insertForum(userId, category, name, forumId, content, visibility);
      PermissionChecker.registerOwner(connection, Long.toString(forumId), ObjectType.FORUM, userId);
      return forumId;
   }

   /**
    * PostPredicate decides whether the caller may edit; the checks and writes that follow are
    * shared with flagPost.
    */
   public void editPost(PostRequest spec) throws MessageException {
      updatePost(spec, new PostPredicate(this));
   }

   /**
    * Rebuilds a PostRequest from the form data and marks it moderated, then runs the shared update
    * path with PostEditPredicate; the moderated flag reaches updateForum as flagged.
    */
   public void flagPost(ThreadRequest request) throws MessageException {
      PostRequest spec = new PostRequest(request.getFormData());
      spec.setModerated(true);
      updatePost(spec, new PostEditPredicate(this));
   }

   /**
    * Steps in order: the permission predicate, text validation, loading the stored record
    * (NOT_EXIST if absent), updating the row, and finally moving the post only when its category
    * changed. Example: a post stored in category 3 and submitted with 5 is updated and then
    * moveToCategory(5, postId) runs; submitted with 3, no move happens.
    */
   public void updatePost(PostRequest spec, Predicate<PostRequest> predicate) throws MessageException {
      // A separate ForumPostDao over the same connection, used only for the category move.
      ForumPostDao categoryMover = new ForumPostDao(connection);
      int id = spec.getCategoryId();
      int postId = spec.getForumId();
      String name = spec.getName();
      String content = spec.getDescription();
      ForumVisibility visibility = ForumVisibility.of(spec.getVisibilityCode());
      if (!predicate.apply(spec)) {
         throw new MessageException(decodeString(30084, 18824));
      }
      validateSubjectAndBody(name, content);
      boolean flagged = spec.isModerated();
      // Read before updateForum, so oldCatId reflects the stored category and not the value in the
      // request.
      PostRecord post = getPostById(postId);
      int oldCatId = post.getCategoryId();
      forumDao.updateForum(name, id, postId, content, visibility, flagged);
      if (oldCatId != id) {
         categoryMover.moveToCategory(id, postId);
      }
   }

   /**
    * canAccessForum ignores the category and checks view rights on the post id. Deletion then goes
    * through deletePostsById with a one-element set.
    */
   public void deletePost(PostRequest spec) throws MessageException {
      int id = spec.getCategoryId();
      int postId = spec.getForumId();
      AccessRights rights = spec.getAccessRights();
      if (!canAccessForum(id, postId, rights)) {
         throw new MessageException(decodeString(30084, 18824));
      }
      deletePostsById(spec.getSession(), spec.getAppContext(), spec.getUserId(), spec.getESignature(),
              Collections.singleton(postId));
   }

   /**
    * Gathers the request's id set plus its single forum id when that is non-negative. The set is
    * copied first so the request's own set is not changed. Every id must pass canManageForum, and
    * the first failing id throws before anything is deleted.
    */
   public void deletePosts(ThreadRequest spec) throws MessageException {
      int[] loopGuard = getState();
      AccessRights rights = spec.getAccessRights();
      Set<Integer> forumIds = spec.getForumIds();
      // A negative single id means only the id set is used.
      if (spec.getForumId() >= 0) {
         forumIds = new HashSet<Integer>(forumIds);
         forumIds.add(spec.getForumId());
      }
      for (int id : forumIds) {
         if (!canManageForum(id, rights)) {
            throw new MessageException(decodeString(30084, 18824));
         }
         if (loopGuard == null) {
            break;
         }
      }
      deletePostsById(spec.getSession(), spec.getAppContext(), spec.getUserId(), spec.getESignature(), forumIds);
   }

   /**
    * Returns at once on empty input. Ids are processed in pages of BODY_MAX_LENGTH to bound each
    * batched statement. Within a page the order is thread rows, topics, permission entries and
    * posts, then linked course records, cache invalidation and attachment folders, and the forum
    * rows last. The three linked-id lookups therefore run while the forum rows still exist.
    */
   public void deletePostsById(
           UserSession session, ContextManager appContext,
           String userId,
           ESignature esignature,
           Collection<Integer> postIds) {

      int[] loopGuard = getState();
      if (postIds.isEmpty()) {
         return;
      }
      for (Collection<Integer> idsPage : Iterables.partition(postIds, BODY_MAX_LENGTH)) {
         threadDao.deleteByForumIds(idsPage);
         forumDao.deleteTopics(idsPage);
         // Permission entries are keyed by string ids, so each Integer is converted before the
         // FORUM objects are removed.
         PermissionChecker.removeObjects(new PermissionDao(connection), ObjectType.FORUM,
                 Collections2.transform(idsPage, Ints.stringConverter().reverse()));
         postDao.deleteByForumIds(idsPage);
         Set<Integer> librarySources = forumDao.findCourseIds(idsPage);
         if (!librarySources.isEmpty()) {
            CourseIdMapper mapper = new CourseIdMapper(connection);
            // Linked course records are deleted under the caller's electronic signature; a page
            // without linked ids skips creating the helper.
            mapper.delete(librarySources, esignature);
         }
         Set<Integer> diplomatySubIds = forumDao.findSessionIds(idsPage);
         if (!diplomatySubIds.isEmpty()) {
            ConnectionCourseSource source = new ConnectionCourseSource(connection);
            source.delete(diplomatySubIds, esignature);
         }
         Set<Integer> onlineIds = forumDao.findOnlineCourseIds(idsPage);
         if (!onlineIds.isEmpty()) {
            CourseDao2 onlineCourseDao = new CourseDao2(connection);
            onlineCourseDao.delete(onlineIds, esignature);
         }
         // Session and online course ids are mapped through EnrollmentKey.ID_FUNCTION and merged
         // into one set, so a single invalidate call covers all three kinds.
         librarySources.addAll(FluentIterable.from(diplomatySubIds).transform(EnrollmentKey.ID_FUNCTION).toSet());
         librarySources.addAll(FluentIterable.from(onlineIds).transform(EnrollmentKey.ID_FUNCTION).toSet());
         if (!librarySources.isEmpty()) {
            appContext.getCourseCache().invalidate(librarySources);
         }
         // Attachment folders are removed before deleteForums and are keyed the way
         // AttachmentIdFunction maps each post id.
         deleteAttachments(idsPage);
         forumDao.deleteForums(idsPage);
         if (loopGuard == null) {
            break;
         }
      }
   }

   /**
    * Does not delete anything: after PostDeletePredicate passes, it only attaches a pending action
    * to the request.
    */
   public void archivePost(PostRequest spec) throws MessageException {
      notifyPostReport(spec, new PostDeletePredicate(this));
   }

   /**
    * Same flow as archivePost but starts from the thread form data and uses PostReportPredicate.
    */
   public void reportPost(ThreadRequest request) throws MessageException {
      PostRequest spec = new PostRequest(request.getFormData());
      notifyPostReport(spec, new PostReportPredicate(this));
   }

   /**
    * Builds a PendingAction carrying the forum id as a string, the request's name and type FORUM,
    * and stores it on the request. Nothing is written to the database here; the action takes
    * effect only where the request's pending action is later read.
    */
   private void notifyPostReport(PostRequest spec, Predicate<PostRequest> predicate) throws MessageException {
      if (!predicate.apply(spec)) {
         throw new MessageException(decodeString(30084, 18824));
      }
      PendingAction action = new PendingAction(decodeString(30083, 5928));
      action.setObjectId(Integer.toString(spec.getForumId()));
      action.setObjectName(spec.getName());
      action.setObjectType(ObjectType.FORUM);
      spec.setPendingAction(action);
   }

   private boolean canPostIn(int category, AccessRights rights) {
      return isReadOnlyModerator(rights) && forumCategoryExists(category);
   }

   /**
    * The forum id is not consulted; the result depends only on view rights for the post id.
    */
   private boolean canAccessForum(int forumId, int postId, AccessRights rights) {
      return canView(postId, rights);
   }

   /**
    * Managing needs both view rights on the forum and the MANAGEFORUM permission.
    */
   private boolean canManageForum(int forumId, AccessRights rights) {
      return canView(forumId, rights) && rights.hasPermission(Permission.MANAGEFORUM);
   }

   /**
    * -1 is accepted without consulting the pool; any other value must be a FORUM_CATEGORY the pool
    * contains.
    */
   private boolean forumCategoryExists(int category) {
      return category == -1
              || objectPool.contains(ObjectType.FORUM_CATEGORY, String.valueOf(category));
   }

   /**
    * The subject must be non-blank, so whitespace only fails, and at most SUBJECT_MAX_LENGTH
    * characters. The body may be empty but must not exceed BODY_MAX_LENGTH. Example: subject "  "
    * fails the first check, a 255-character subject passes, and a 1001-character body fails. The
    * limit is passed as the message argument so the text can show it.
    */
   public void validateSubjectAndBody(String subject, String body) throws MessageException {
      if (StringUtils.isBlank(subject)) {
         throw new MessageException(new LocalizedMessage(decodeString(30082, -18971)));
      }

      if (subject.length() > SUBJECT_MAX_LENGTH) {
         throw new MessageException(new LocalizedMessage(
                 decodeString(30080, -29804), SUBJECT_MAX_LENGTH));
      }


      if (body.length() > BODY_MAX_LENGTH) {
         throw new MessageException(new LocalizedMessage(
                 decodeString(30091, -24001), BODY_MAX_LENGTH));
      }
   }

   /**
    * Rejects a null userInfo with NullPointerException, a null or empty subject or body with
    * MessageException, and a post that is neither public nor viewable by the caller. The body is
    * saved through LongTextDao under the sequence's content id, then the post row is inserted
    * pointing at that text with parent and topic 0. Returns the sequence id.
    */
   public int addPost(PostRecord post, Sequence id, String body, String subject,
                      UserData userInfo, AccessRights rights) throws MessageException {
      Preconditions.checkNotNull(userInfo);
      if (Strings.isNullOrEmpty(subject)) {
         throw new MessageException(new LocalizedMessage(decodeString(30110, -6261)));
      }
      if (Strings.isNullOrEmpty(body)) {
         throw new MessageException(new LocalizedMessage(decodeString(30111, 2959)));
      }
      if (!isVisibleTo(post.getVisibility(), canView(post.getForumId(), rights))) {
         throw new MessageException(new LocalizedMessage(decodeString(30088, -7763),
                 new LocalizedMessage(decodeString(30109, 9834))));
      }

      long bookId = id.getContentId();
      int postId = id.getId();
      // The text is stored first so the row inserted next refers to content that already exists.
      LongTextDao.save(connection, 0, bookId,
              userInfo.getUserId(), body, false);
      forumDao.insertPost(postId, post.getCategoryId(),
              post.getForumId(), 0, 0, userInfo.getUserId(), subject, bookId);

      return postId;
   }

   /**
    * Either the caller's view right or public visibility is enough.
    */
   public boolean isVisibleTo(ForumVisibility visibility, boolean ownPost) {
      return ownPost || visibility.isPublic();
   }

   /**
    * Looks the reply up within the post's category and forum and turns a missing row into
    * NOT_EXIST.
    */
   public Reply getReply(PostRecord post, int replyId) throws MessageException {
      Reply reply = forumDao.findReply(post.getCategoryId(), post.getForumId(), replyId);
      if (reply == null) {
         throw new MessageException(ErrorCategory.NOT_EXIST,
                 new LocalizedMessage(decodeString(30081, 22028),
                         new LocalizedMessage(decodeString(30109, 9834))));
      }
      return reply;
   }

   /**
    * Collects the topic's descendant ids and deletes their thread rows, then deletes the topic and
    * throws if no row was removed. The attachment folder is deleted only after that check passes,
    * and its key is built from the forum and topic ids the same way saveAttachmentFor builds one
    * from forum and post ids.
    */
   public void deleteReply(Reply replyData) throws MessageException {
      List<Integer> postIds = listPostIds(replyData.getTopicId());
      // Copied into a mutable list before being handed to the DAO.
      threadDao.deleteByPostIds(Lists.newArrayList(postIds));
      if (0 == forumDao.deleteTopic(replyData.getTopicId())) {
         throw new MessageException(decodeString(30094, 30631));
      }
      String disk = ContentType.FORUM.resolve(info, Integer.toString(replyData.getForumId()) +
              "" + Integer.toString(replyData.getTopicId()), "");
      fileStore.deleteFolder(disk);
   }

   /**
    * The page offset and size go straight to findTopics along with the current user id; both the
    * count and the list come from the DAO unchanged.
    */
   public Pair<Integer, List<ItemPermission>> listReplies(PostRecord post, int offset, int pageSize) {
      return forumDao.findTopics(post.getCategoryId(), post.getForumId(), objectPool.getUserId(), offset, pageSize);
   }

   /**
    * Loads the reply (NOT_EXIST if missing), its long text and its author's display data through a
    * one-element name lookup, and wraps them in a PostNode with parent 0. The author fields stay
    * unset when the search returns no record. The node is always marked removable here without an
    * ownership check.
    */
   public Pair<Reply, PostNode> getReplyWithAuthor(PostRecord post, int replyId) throws MessageException {
      Reply replyData = getReply(post, replyId);
      String content = LongTextDao.load(connection, replyData.getContentId());
      UserData userInfo = (UserData) objectPool.getCurrentUser().get();
      Map<String, Pair<UserName, String>> authorNames = loadAuthorNames(userInfo,
              Sets.newHashSet(new String[] { replyData.getAuthorId() }));
      Pair<UserName, String> author = authorNames.get(replyData.getAuthorId());
      PostNode node = new PostNode(replyData.getPostId(), 0,
              content, replyData.getAuthorId(), replyData.getPostedDate());
      if (author != null) {
         node.setAuthorName(author.getFirst());
         node.setAuthorDetail(author.getSecond());
      }
      node.setRemovable(true);
      return Pair.of(replyData, node);
   }

   /**
    * findPostTree returns nodes keyed by parent id with the root under key 0, and getOnlyElement
    * throws unless exactly one root exists. Pre-order flattening with the root skipped gives the
    * replies in thread order. Example: root R with children A, which has child C, and B yields [A,
    * C, B]. Returns the ownership flag with the enriched replies.
    */
   public Pair<Boolean, List<PostNode>> loadPostTree(int category,
                                                     int id,
                                                     int postId,
                                                     boolean canManageForum) {

      ListMultimap<Integer, PostNode> allPosts = forumDao.findPostTree(category, id, postId);
      PostNode root = Iterables.getOnlyElement(allPosts.get(0));
      List<PostNode> replies = FluentIterable.from(flattenTree(allPosts, root)).skip(1).toList();
      Set<String> authors = collectUserIds(replies);
      // The ownership check needs the author set, so it runs between collecting authors and
      // filling them in.
      boolean isOwner = isOwnedOrUnrestricted(canManageForum, authors, root);
      fillAuthors(allPosts, replies, canManageForum, authors, isOwner);
      return Pair.of(isOwner, replies);
   }

   /**
    * Gathers the nodes' ids, fetches their attachments and groups them by each attachment's post
    * id; nodes without attachments have no key.
    */
   public ImmutableListMultimap<Integer, AttachmentInfo> indexByParent(List<PostNode> postNodes) {
      ImmutableList<Integer> postIds = FluentIterable.from(postNodes)
              .transform(PostNode.ID_FUNCTION)
              .toList();
      return indexAttachments(postIds);
   }

   protected ImmutableListMultimap<Integer, AttachmentInfo> indexAttachments(ImmutableList<Integer> postIds) {
      return FluentIterable.from(threadDao.findByPostIds(postIds))
              .index(AttachmentInfo.POST_ID_FUNCTION);
   }

   /**
    * Uses loadLatest false, so name searches skip the per-post latest-reply query.
    */
   public List<PostView> findPostsByName(String name) {
      List<PostView> posts = forumDao.findForumsByName(name);
      loadDetails(connection, posts, false);
      return posts;
   }

   /**
    * Managers always pass. Otherwise the user must have written the root and no one else may have
    * replied. Example: user u with reply authors {u} or {} passes, while {u, v} fails.
    */
   private boolean isOwnedOrUnrestricted(boolean canManageForum, Set<String> authors, PostNode root) {
      if (canManageForum) {
         return true;
      }
      String userId = objectPool.getUserId();
      if (root.getAuthorId().equals(userId)) {
         return authors.isEmpty() || authors.size() == 1 && authors.contains(userId);
      }
      return false;
   }

   /**
    * Duplicate authors collapse, so the later name lookup asks for each user once.
    */
   private Set<String> collectUserIds(List<PostNode> replies) {
      int[] loopGuard = getState();
      Set<String> authors = new HashSet<String>();
      for (PostNode reply : replies) {
         authors.add(reply.getAuthorId());
         if (loopGuard == null) {
            break;
         }
      }
      return authors;
   }

   /**
    * Makes one batched name lookup, then for each reply sets the author fields when found, the
    * removable flag and whether it has children. In a thread the user owns, every reply is
    * removable; otherwise canRemoveNode decides per reply. canOverride is not read.
    */
   private void fillAuthors(ListMultimap<Integer, PostNode> allPosts,
                            List<PostNode> replies,
                            boolean canOverride, Set<String> authors,
                            boolean owned) {

      UserData userInfo = (UserData) objectPool.getCurrentUser().get();
      Map<String, Pair<UserName, String>> authorNames = loadAuthorNames(userInfo, authors);
      int[] loopGuard = getState();
      for (PostNode reply : replies) {
         Pair<UserName, String> author = authorNames.get(reply.getAuthorId());
         if (author != null) {
            reply.setAuthorName(author.getFirst());
            reply.setAuthorDetail(author.getSecond());
         }
         if (owned) {
            reply.setRemovable(true);
            if (loopGuard == null) {
               // Reached only when the shared state is null, in which case the per-node rule
               // replaces the blanket removable flag.
               reply.setRemovable(canRemoveNode(allPosts, reply));
            }
         } else {
            boolean canRemove = canRemoveNode(allPosts, reply);
            reply.setRemovable(canRemove);
         }
         // A reply has replies when some node lists its id as parent in the multimap.
         reply.setHasReplies(!allPosts.get(reply.getId()).isEmpty());
         if (loopGuard == null) {
            break;
         }
      }
   }

   /**
    * Only the reply's author may remove it, and only when nothing in its subtree, the reply itself
    * included, satisfies ReplyPredicate; pre-order flattening puts the reply first.
    */
   private boolean canRemoveNode(ListMultimap<Integer, PostNode> allPosts,
                                 PostNode reply) {
      if (reply.getAuthorId().equals(objectPool.getUserId())) {
         List<PostNode> nodes = flattenTree(allPosts, reply);
         return !anyMatches(nodes);
      }
      return false;
   }

   /**
    * Builds a user search limited to the given author ids, with the page size set to their count
    * so one page holds every match. Inactive, locked and deleted users are included so past
    * authors still get names. Ids the search does not return are absent from the map, and callers
    * then leave the name unset.
    */
   private Map<String, Pair<UserName, String>> loadAuthorNames(UserData userInfo, Set<String> authors) {
      UserSearchQuery query = new UserSearchQuery("",
              false, userInfo, 1,
              authors.size(), forumLookup, searchContext,
              IndexFieldsBase.GENERAL, Pair.of(SortOrder.INDEX_ORDER, null),
              Lists.newArrayList());
      query.setIncludedFields(Lists.newArrayList(authors));
      query.setIncludeInactive(true);
      int[] loopGuard = getState();
      query.setIncludeLocked(true);
      query.setIncludeDeleted(true);

      List<UserRecord> userInfos = userLookup.search(query);
      Map<String, Pair<UserName, String>> result = Maps.newHashMap();
      for (UserRecord userData : userInfos) {
         result.put(userData.getUserId(), Pair.of(userData.getName(), userData.getDetail()));
         if (loopGuard == null) {
            break;
         }
      }
      return result;
   }

   /**
    * Turns a missing attachment row into NOT_EXIST; addReply also calls it to check that the
    * parent id exists.
    */
   public Attachment getAttachment(int id) throws MessageException {
      Attachment file = forumDao.findAttachment(id);
      if (file == null) {
         throw new MessageException(ErrorCategory.NOT_EXIST,
                 new LocalizedMessage(decodeString(30081, 22028),
                         new LocalizedMessage(decodeString(30090, 10885))));
      }
      return file;
   }

   /**
    * PostTreeTraverser takes children from the multimap, and preOrderTraversal yields the given
    * node first and then each subtree depth-first.
    */
   private List<PostNode> flattenTree(ListMultimap<Integer, PostNode> allPosts, PostNode root) {
      TreeTraverser<PostNode> traverser = new PostTreeTraverser(this, allPosts);
      return traverser.preOrderTraversal(root).toList();
   }

   /**
    * Descendant ids come back as strings and are parsed; a non-numeric id throws
    * NumberFormatException.
    */
   private List<Integer> listPostIds(int id) {
      return FluentIterable.from(forumDao.findDescendantIds(id))
              .transform(Ints.stringConverter())
              .toList();
   }

   /**
    * Works only from the topic's descendants; category, id and postId are not read. Throws
    * NOT_EXIST when there are none. In order it deletes thread rows, finds the posts with
    * attachments, optionally removes their folders, and deletes the posts, throwing if no row was
    * removed. Returns the number of deleted posts.
    */
   public int removeThreadPosts(int category,
                                int id,
                                int postId,
                                int topicId,
                                boolean keepAttachments) throws MessageException {

      List<Integer> postIds = listPostIds(topicId);
      if (postIds.isEmpty()) {
         throw new MessageException(ErrorCategory.NOT_EXIST,
                 new LocalizedMessage(decodeString(30081, 22028),
                         new LocalizedMessage(decodeString(30090, 10885))));
      }
      threadDao.deleteByPostIds(postIds);
      // Attachment-bearing posts are found before deletePosts removes the rows, so the folder keys
      // are still known.
      List<Integer> deletedIds = forumDao.findPostsWithAttachments(postIds);
      if (!keepAttachments) {
         deleteAttachments(deletedIds);
      }
      int removed = forumDao.deletePosts(postIds);
      if (0 == removed) {
         throw new MessageException(decodeString(30094, 30631));
      }
      return removed;
   }

   /**
    * Checks that reply and userInfo are non-null, that the body is non-empty, the reply right, and
    * that the parent id exists through getAttachment, in that order. It then saves the text and
    * inserts a row under the given parent and the reply's topic, returning the sequence id.
    */
   public int addReply(Reply reply, Sequence id, int postId,
                       String body, UserData userInfo, PostRecord post, AccessRights rights)
           throws MessageException {

      Preconditions.checkNotNull(reply);
      Preconditions.checkNotNull(userInfo);
      if (Strings.isNullOrEmpty(body)) {
         throw new MessageException(new LocalizedMessage(decodeString(30111, 2959)));
      }
      if (!canReply(post, rights)) {
         throw new MessageException(new LocalizedMessage(decodeString(30095, -16994)));
      }
      getAttachment(postId);

      long bookId = id.getContentId();
      int assignmentId = id.getId();
      LongTextDao.save(connection, 0, bookId,
              userInfo.getUserId(), body, false);
      forumDao.insertPost(assignmentId, reply.getCategoryId(),
              reply.getForumId(), postId, reply.getTopicId(), userInfo.getUserId(), " ", bookId);

      return assignmentId;
   }

   private boolean canPost(AccessRights rights) {
      return rights.hasPermission(Permission.FORUM);
   }

   /**
    * Either view rights on the forum or a visibility that leaves replies open is enough.
    */
   public boolean canReply(PostRecord post, AccessRights rights) {
      return canView(post.getForumId(), rights) || post.getVisibility().isReplyOpen();
   }

   /**
    * Uses hasAccess rather than hasPermission, unlike canPost and canManageForum.
    */
   private boolean isReadOnlyModerator(AccessRights rights) {
      return rights.hasAccess(Permission.RO_MODERATOR);
   }

   /**
    * The argument is checked as a FORUM object id against the pool's modify rights.
    */
   private boolean hasForumAccess(int category) {
      return objectPool.canModify(ObjectType.FORUM, String.valueOf(category));
   }

   /**
    * Needs both RO_MODERATOR access and modify rights on the FORUM object; canPostIn,
    * canAccessForum, canManageForum, addPost and canReply all build on this.
    */
   public boolean canView(int category, AccessRights rights) {
      return isReadOnlyModerator(rights) && hasForumAccess(category);
   }

   /**
    * Creates a ForumCategoryService on each call; the first id is checked as a category and the
    * second through isAccessible.
    */
   private boolean canReadPost(int onlineCourseId, int onlineCoursePk) {
      return new ForumCategoryService(objectPool, connection)
              .isAccessible(onlineCourseId) || isAccessible(onlineCoursePk);
   }

   /**
    * Throws MultiMessageException when the caller lacks the FORUM permission or read rights on the
    * category or the course key; otherwise it stores a ForumRequest for the current user.
    */
   public void submitRequest(AccessRights rights,
                             RequestContext context,
                             int category,
                             int onlineCourseId,
                             String text) throws MultiMessageException {

      if (!canPost(rights)) {
         throw new MultiMessageException(new LocalizedMessage(decodeString(30086, 5511)));
      }
      if (!canReadPost(category, onlineCourseId)) {
         throw new MultiMessageException(new LocalizedMessage(decodeString(30093, -9487)));
      }
      ForumRequest fr = new ForumRequest(context.getUser().getUserId(), category, onlineCourseId, text);
      postDao.insertRequest(fr);
   }

   /**
    * Passes the forum id, post id and names to the DAO unchanged.
    */
   public void setAttachmentNames(int forumId, int postId, Collection<String> usedNames) {
      postDao.saveAttachmentNames(forumId, postId, usedNames);
   }

   /**
    * View rights on the FORUM object, or an instructor or participant booking for this user, grant
    * access.
    */
   private boolean isAccessible(int onlineCoursePk) {
      String forumId = String.valueOf(onlineCoursePk);
      return objectPool.canView(ObjectType.FORUM, forumId)
              || hasForumRole(onlineCoursePk, objectPool.getUserId());
   }

   private boolean hasForumRole(int onlineCoursePk, String userId) {
      return forumDao.isInstructor(onlineCoursePk, BookingKind.FORUM, userId)
              || forumDao.isParticipant(onlineCoursePk, BookingKind.FORUM, userId);
   }

   /**
    * Only category and onlineCoursePk affect the result; listOwnPosts and categoryService are not
    * read.
    */
   public boolean isAllowed(int category,
                            int onlineCoursePk,
                            boolean listOwnPosts,
                            ForumCategoryService categoryService) {

      return canReadPost(category, onlineCoursePk);
   }

   /**
    * The connection is not used; note the argument order that ForumHandler takes: language,
    * context0, pool, context1.
    */
   public static final ProfileCatalog createHandler(Connection connection,
                                                    PermittedObjectPool objectPool,
                                                    String language, String context0, String context1) {

      return new ForumHandler(language, context0, objectPool, context1);
   }

   /**
    * The page size is unwrapped from PageSize; sorting and offset go to the DAO unchanged.
    */
   public Pair<Integer, List<ForumSummary>> listForumPosts(
           Set<Integer> ids, SortSpec order, int offset, PageSize pageSize) {

      return forumDao.findForumSummaries(ids, order, offset, pageSize.getValue());
   }

   /**
    * Files saved here sit in a folder keyed by the id alone, the key getAttachmentUrlById
    * resolves.
    */
   public String saveAttachment(int assignmentId, UploadedFile attachment,
                                FileExtensionResolver handler)
           throws FileUploadTooLargeException, StorageException,
           IOException, MessageException {

      return saveUpload(attachment, Integer.toString(assignmentId), handler);
   }

   /**
    * The folder key joins forum and post ids in the same way as getAttachmentUrl and deleteReply,
    * so stored files stay reachable by both.
    */
   public String saveAttachmentFor(int forumId,
                                   int postId,
                                   UploadedFile attachment,
                                   FileExtensionResolver handler)
           throws FileUploadTooLargeException, StorageException,
           IOException, MessageException {

      return saveUpload(attachment,
              Integer.toString(forumId) + "" + Integer.toString(postId),
              handler);
   }

   /**
    * A null attachment stores nothing and returns the initial value of forumFileId. Otherwise the
    * file gets a random UUID name plus the extension from the handler, so two uploads with the
    * same original name never overwrite each other. The generated name is returned for later URL
    * resolution.
    */
   public String saveUpload(UploadedFile attachment,
                            String folder,
                            FileExtensionResolver handler)
           throws FileUploadTooLargeException, StorageException,
           IOException, MessageException {

      String forumFileId = "";
      if (attachment != null) {
         String suffix = handler.extensionOf(attachment.getFileName());
         String fileName = UUID.randomUUID() + "" + suffix;
         fileStore.store(ContentType.FORUM, folder, fileName,
                 attachment.getContent());
         forumFileId = fileName;
      }
      return forumFileId;
   }

   /**
    * Resolves against the same folder key saveAttachmentFor writes to.
    */
   public String getAttachmentUrl(int forumId, int postId, String attachmentId) {
      return ContentType.FORUM.resolve(info, Integer.toString(forumId) + "" +
              Integer.toString(postId), attachmentId);
   }

   public String getAttachmentUrlById(int attachmentId, String fileName) {
      return ContentType.FORUM.resolve(info, Integer.toString(attachmentId), fileName);
   }

   /**
    * Maps post ids to folder keys through AttachmentIdFunction, removes duplicates in a set and
    * issues one deleteFolders call for all of them.
    */
   private void deleteAttachments(Collection<Integer> postIds) {
      fileStore.deleteFolders(FluentIterable.from(postIds).transform(new AttachmentIdFunction(this))
              .toSet(), ContentType.FORUM);
   }

   /**
    * Package-level static accessors like this one let the helper predicates and functions reach
    * private members of a given instance.
    */
   static PermittedObjectPool getObjectPool(ForumService service) {
      return service.objectPool;
   }

   static boolean canAccessForumOf(ForumService service, int forumId, int postId, AccessRights rights) {
      return service.canAccessForum(forumId, postId, rights);
   }

   static boolean canManageForumOf(ForumService service, int forumId, AccessRights rights) {
      return service.canManageForum(forumId, rights);
   }

   static Info getInfo(ForumService service) {
      return service.info;
   }

   /**
    * Replacing the array with null makes every loop guarded by getState stop after its first
    * element.
    */
   public static void setState(int[] newState) {
      ForumService.state = newState;
   }

   public static int[] getState() {
      return state;
   }

   /**
    * Maps the id to a slot through XOR with a constant and decodes that slot once, caching the
    * interned result for later calls. A base key is picked from a table by the low byte of the
    * first encoded character. Two running keys come from the seed's low and high bytes, each
    * reduced by the base key modulo 256, and are applied to even and odd positions.
    */
   private static String decodeString(int id, int seed) {
      int slot = (id ^ 0x758f) & 0xffff;
      if (decodedStrings[slot] == null) {
         char[] chars = encodedStrings[slot].toCharArray();
         int key;
         switch (chars[0] & 0xff) {
            case 0:
               key = 30;
               break;
            case 1:
               key = 148;
               break;
            case 2:
               key = 169;
               break;
            case 3:
               key = 95;
               break;
            case 4:
               key = 131;
               break;
            case 5:
               key = 26;
               break;
            case 6:
               key = 29;
               break;
            case 7:
               key = 112;
               break;
            case 8:
               key = 173;
               break;
            case 9:
               key = 180;
               break;
            case 10:
               key = 141;
               break;
            case 11:
               key = 193;
               break;
            case 12:
               key = 0;
               break;
            case 13:
               key = 161;
               break;
            case 14:
               key = 40;
               break;
            case 15:
               key = 187;
               break;
            case 16:
               key = 101;
               break;
            case 17:
               key = 22;
               break;
            case 18:
               key = 20;
               break;
            case 19:
               key = 67;
               break;
            case 20:
               key = 122;
               break;
            case 21:
               key = 142;
               break;
            case 22:
               key = 118;
               break;
            case 23:
               key = 238;
               break;
            case 24:
               key = 242;
               break;
            case 25:
               key = 143;
               break;
            case 26:
               key = 194;
               break;
            case 27:
               key = 152;
               break;
            case 28:
               key = 7;
               break;
            case 29:
               key = 215;
               break;
            case 30:
               key = 121;
               break;
            case 31:
               key = 205;
               break;
            case 32:
               key = 110;
               break;
            case 33:
               key = 130;
               break;
            case 34:
               key = 71;
               break;
            case 35:
               key = 191;
               break;
            case 36:
               key = 200;
               break;
            case 37:
               key = 92;
               break;
            case 38:
               key = 237;
               break;
            case 39:
               key = 19;
               break;
            case 40:
               key = 86;
               break;
            case 41:
               key = 255;
               break;
            case 42:
               key = 209;
               break;
            case 43:
               key = 172;
               break;
            case 44:
               key = 43;
               break;
            case 45:
               key = 85;
               break;
            case 46:
               key = 226;
               break;
            case 47:
               key = 170;
               break;
            case 48:
               key = 120;
               break;
            case 49:
               key = 64;
               break;
            case 50:
               key = 79;
               break;
            case 51:
               key = 207;
               break;
            case 52:
               key = 128;
               break;
            case 53:
               key = 105;
               break;
            case 54:
               key = 184;
               break;
            case 55:
               key = 33;
               break;
            case 56:
               key = 14;
               break;
            case 57:
               key = 35;
               break;
            case 58:
               key = 37;
               break;
            case 59:
               key = 166;
               break;
            case 60:
               key = 239;
               break;
            case 61:
               key = 156;
               break;
            case 62:
               key = 49;
               break;
            case 63:
               key = 44;
               break;
            case 64:
               key = 1;
               break;
            case 65:
               key = 222;
               break;
            case 66:
               key = 45;
               break;
            case 67:
               key = 208;
               break;
            case 68:
               key = 157;
               break;
            case 69:
               key = 5;
               break;
            case 70:
               key = 254;
               break;
            case 71:
               key = 190;
               break;
            case 72:
               key = 36;
               break;
            case 73:
               key = 221;
               break;
            case 74:
               key = 61;
               break;
            case 75:
               key = 76;
               break;
            case 76:
               key = 192;
               break;
            case 77:
               key = 168;
               break;
            case 78:
               key = 41;
               break;
            case 79:
               key = 252;
               break;
            case 80:
               key = 163;
               break;
            case 81:
               key = 94;
               break;
            case 82:
               key = 48;
               break;
            case 83:
               key = 149;
               break;
            case 84:
               key = 116;
               break;
            case 85:
               key = 82;
               break;
            case 86:
               key = 153;
               break;
            case 87:
               key = 99;
               break;
            case 88:
               key = 9;
               break;
            case 89:
               key = 216;
               break;
            case 90:
               key = 96;
               break;
            case 91:
               key = 111;
               break;
            case 92:
               key = 175;
               break;
            case 93:
               key = 6;
               break;
            case 94:
               key = 182;
               break;
            case 95:
               key = 65;
               break;
            case 96:
               key = 123;
               break;
            case 97:
               key = 18;
               break;
            case 98:
               key = 73;
               break;
            case 99:
               key = 243;
               break;
            case 100:
               key = 220;
               break;
            case 101:
               key = 50;
               break;
            case 102:
               key = 80;
               break;
            case 103:
               key = 219;
               break;
            case 104:
               key = 165;
               break;
            case 105:
               key = 179;
               break;
            case 106:
               key = 93;
               break;
            case 107:
               key = 213;
               break;
            case 108:
               key = 197;
               break;
            case 109:
               key = 104;
               break;
            case 110:
               key = 139;
               break;
            case 111:
               key = 4;
               break;
            case 112:
               key = 81;
               break;
            case 113:
               key = 98;
               break;
            case 114:
               key = 11;
               break;
            case 115:
               key = 55;
               break;
            case 116:
               key = 58;
               break;
            case 117:
               key = 230;
               break;
            case 118:
               key = 66;
               break;
            case 119:
               key = 39;
               break;
            case 120:
               key = 188;
               break;
            case 121:
               key = 225;
               break;
            case 122:
               key = 245;
               break;
            case 123:
               key = 102;
               break;
            case 124:
               key = 147;
               break;
            case 125:
               key = 146;
               break;
            case 126:
               key = 134;
               break;
            case 127:
               key = 155;
               break;
            case 128:
               key = 227;
               break;
            case 129:
               key = 203;
               break;
            case 130:
               key = 133;
               break;
            case 131:
               key = 195;
               break;
            case 132:
               key = 47;
               break;
            case 133:
               key = 90;
               break;
            case 134:
               key = 201;
               break;
            case 135:
               key = 174;
               break;
            case 136:
               key = 202;
               break;
            case 137:
               key = 233;
               break;
            case 138:
               key = 125;
               break;
            case 139:
               key = 218;
               break;
            case 140:
               key = 68;
               break;
            case 141:
               key = 51;
               break;
            case 142:
               key = 126;
               break;
            case 143:
               key = 140;
               break;
            case 144:
               key = 167;
               break;
            case 145:
               key = 8;
               break;
            case 146:
               key = 178;
               break;
            case 147:
               key = 109;
               break;
            case 148:
               key = 115;
               break;
            case 149:
               key = 211;
               break;
            case 150:
               key = 235;
               break;
            case 151:
               key = 108;
               break;
            case 152:
               key = 154;
               break;
            case 153:
               key = 229;
               break;
            case 154:
               key = 32;
               break;
            case 155:
               key = 56;
               break;
            case 156:
               key = 158;
               break;
            case 157:
               key = 204;
               break;
            case 158:
               key = 23;
               break;
            case 159:
               key = 199;
               break;
            case 160:
               key = 249;
               break;
            case 161:
               key = 34;
               break;
            case 162:
               key = 164;
               break;
            case 163:
               key = 224;
               break;
            case 164:
               key = 214;
               break;
            case 165:
               key = 186;
               break;
            case 166:
               key = 196;
               break;
            case 167:
               key = 53;
               break;
            case 168:
               key = 27;
               break;
            case 169:
               key = 247;
               break;
            case 170:
               key = 70;
               break;
            case 171:
               key = 84;
               break;
            case 172:
               key = 119;
               break;
            case 173:
               key = 171;
               break;
            case 174:
               key = 228;
               break;
            case 175:
               key = 10;
               break;
            case 176:
               key = 210;
               break;
            case 177:
               key = 28;
               break;
            case 178:
               key = 177;
               break;
            case 179:
               key = 52;
               break;
            case 180:
               key = 72;
               break;
            case 181:
               key = 150;
               break;
            case 182:
               key = 74;
               break;
            case 183:
               key = 151;
               break;
            case 184:
               key = 135;
               break;
            case 185:
               key = 97;
               break;
            case 186:
               key = 223;
               break;
            case 187:
               key = 46;
               break;
            case 188:
               key = 16;
               break;
            case 189:
               key = 106;
               break;
            case 190:
               key = 241;
               break;
            case 191:
               key = 24;
               break;
            case 192:
               key = 77;
               break;
            case 193:
               key = 124;
               break;
            case 194:
               key = 145;
               break;
            case 195:
               key = 13;
               break;
            case 196:
               key = 234;
               break;
            case 197:
               key = 231;
               break;
            case 198:
               key = 75;
               break;
            case 199:
               key = 253;
               break;
            case 200:
               key = 63;
               break;
            case 201:
               key = 127;
               break;
            case 202:
               key = 78;
               break;
            case 203:
               key = 236;
               break;
            case 204:
               key = 212;
               break;
            case 205:
               key = 42;
               break;
            case 206:
               key = 198;
               break;
            case 207:
               key = 138;
               break;
            case 208:
               key = 21;
               break;
            case 209:
               key = 206;
               break;
            case 210:
               key = 87;
               break;
            case 211:
               key = 132;
               break;
            case 212:
               key = 100;
               break;
            case 213:
               key = 144;
               break;
            case 214:
               key = 117;
               break;
            case 215:
               key = 3;
               break;
            case 216:
               key = 162;
               break;
            case 217:
               key = 185;
               break;
            case 218:
               key = 62;
               break;
            case 219:
               key = 181;
               break;
            case 220:
               key = 160;
               break;
            case 221:
               key = 246;
               break;
            case 222:
               key = 232;
               break;
            case 223:
               key = 15;
               break;
            case 224:
               key = 31;
               break;
            case 225:
               key = 217;
               break;
            case 226:
               key = 88;
               break;
            case 227:
               key = 114;
               break;
            case 228:
               key = 69;
               break;
            case 229:
               key = 12;
               break;
            case 230:
               key = 54;
               break;
            case 231:
               key = 91;
               break;
            case 232:
               key = 176;
               break;
            case 233:
               key = 83;
               break;
            case 234:
               key = 189;
               break;
            case 235:
               key = 137;
               break;
            case 236:
               key = 38;
               break;
            case 237:
               key = 136;
               break;
            case 238:
               key = 57;
               break;
            case 239:
               key = 183;
               break;
            case 240:
               key = 248;
               break;
            case 241:
               key = 250;
               break;
            case 242:
               key = 2;
               break;
            case 243:
               key = 25;
               break;
            case 244:
               key = 89;
               break;
            case 245:
               key = 251;
               break;
            case 246:
               key = 59;
               break;
            case 247:
               key = 107;
               break;
            case 248:
               key = 244;
               break;
            case 249:
               key = 103;
               break;
            case 250:
               key = 113;
               break;
            case 251:
               key = 60;
               break;
            case 252:
               key = 129;
               break;
            case 253:
               key = 17;
               break;
            case 254:
               key = 240;
               break;
            default:
               key = 159;
               break;
         }
         int keyValue = key;
         // Subtracting the base key and adding 256 when negative keeps the key in 0..255; for
         // example a low byte of 10 with base key 30 gives 236.
         int evenKey = (seed & 0xff) - keyValue;
         if (evenKey < 0) {
            evenKey += 256;
         }
         int oddKey = ((seed & 0xffff) >>> 8) - keyValue;
         if (oddKey < 0) {
            oddKey += 256;
         }
         for (int pos = 0; pos < chars.length; pos++) {
            int parity = pos % 2;
            int charIndex = pos;
            char current = chars[charIndex];
            if (parity == 0) {
               chars[charIndex] = (char) (current ^ evenKey);
               // After each use the key is rotated right by 3 within a byte, so 1 becomes 32, and
               // XORed with the character just decoded, which chains each position to the one
               // before it at the same parity.
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
            } else {
               chars[charIndex] = (char) (current ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
            }
         }
         // Storing the interned string means every later call for this slot skips decoding and
         // returns the same instance.
         decodedStrings[slot] = new String(chars).intern();
      }
      return decodedStrings[slot];
   }
}
