/*
 * Saves a question pool's settings from a request. It first requires level 2 rights on the pool.
 * It then reads the new code, prefix, weight, threshold, question count, frequency, recipients and
 * question/test pairs, reuses the entry code of pairs the pool already holds and draws new codes
 * for the rest. It finds which current entries would be dropped and whether any of them has
 * assignments, and refuses pairs the catalog does not permit with an error reply. A chain of
 * checks then picks a status, and only the successful status writes the pool, its members,
 * obsolete items and optional template permissions before replying with a URL back to the edit
 * page. Parameter names and reply keys come from decodeString, backed by string tables the static
 * block builds.
 */
package com.lorlator.tx.question;

import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.attributes.PolicyEntry;
import com.lorlator.appl.attributes.PoolMember;
import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.attributes.QuestionPoolHelper;
import com.lorlator.appl.attributes.RotationPolicy;
import com.lorlator.appl.ControlFlags;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.quiz.ItemStore;
import com.lorlator.appl.cache.PoolCache;
import com.lorlator.appl.catalog.access.CatalogAccessChecker;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.core.ContextManager;
import com.lorlator.core.PoolRegistry;
import com.lorlator.exam.question.Scope;
import com.lorlator.core.Sequence;
import com.lorlator.core.notify.RangeBounds;
import com.lorlator.schedule.Frequency;
import com.lorlator.format.TitleFormat;
import com.lorlator.custom.huthwaite.HuthwaiteCode;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.pool.existence.PoolExistenceDao;
import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.test.manage.ParticipantRow;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Instances hold no fields of their own, so each execute call works only from its
 * TransactionContext and the static string tables.
 */
public final class SetPoolDefaults implements Transaction {
  
  /**
   * Both are assigned at the end of the static block, after encodedStrings and decodedStrings
   * exist, because decodeString reads those arrays.
   */
  public static final String TRANSACTION_NAME;
  public static final String TRANSACTION_TITLE;
  
  @Override
  public final void execute(TransactionContext tx) throws SQLException
  { 
    // Without page contexts, loops stop after their first pass and the status checks do not stop at the first match.
    boolean optimized = EditQuestionPool.pageContexts() == null;
    
    ContextManager cm = tx.getContextManager();
    Connection con = tx.getConnection();
    
    // The pool id is read before any other parameter because the permission check below needs it.
    int poolId = tx.getIntParameter(decodeString(-21728, 13722));
    
    // Level 2 is the same level updatePermissions grants as write, checked against the pool's own
    // permission key.
    boolean haveRights = tx.getUserSession().getPermissionResolver().hasPermission(con,
      PermissionChecker.keyFor(ObjectType.QUESTION_POOL, poolId), ObjectType.QUESTION_POOL, 2);
    
    if (!haveRights)
    {
      // Throwing here stops the transaction before anything else is read or written, so no reply
      // content is set.
      throw new PermissionDeniedException(tx.getUserSession().getUserId(), ObjectType.QUESTION_POOL.getCode(), Integer.toString(poolId));
    }
    
    int parameterId = tx.getIntParameter(decodeString(-21706, 32362));
    String newCode = tx.getStringParameter(decodeString(-21700, -17818));
    // A missing or blank prefix becomes the empty string, so the length check and setLabel below
    // never receive null.
    String newPrefix = StringUtils.defaultIfBlank(tx.getStringParameter(decodeString(-21711, 1316)), "");
    
    // The second arguments, 1.0, 0.0 and 999999, are passed as the fallback weight, threshold and
    // question count.
    float newWeight = tx.getFloatParameter(decodeString(-21699, 6518), 1.0f);
    float newThreshold = tx.getFloatParameter(decodeString(-21717, 19857), 0.0f);
    int newQuestions = tx.getIntParameter(decodeString(-21705, 386), 999999);
    
    boolean manualImport = tx.getYnParameter(decodeString(-21698, 21926));
    // oldCode must be present, since equalsIgnoreCase is called on it in the duplicate check.
    String oldCode = tx.getStringParameter(decodeString(-21712, -21303));
    
    Set<String> newRecipientIds = parseRecipientSet(tx);
    
    // The frequency stays a raw string until the commit block converts it with
    // Frequency.fromValue.
    String freq = tx.getStringParameter(decodeString(-21724, -17508), Frequency.DAILY.getValue());
    
    // Maps a pair to the entry code it already has in this pool, so the second loop can keep that
    // code instead of drawing a new one.
    Map<Pair<String, String>, String> pairToId = Maps.newHashMap();

    PoolCache cache = cm.getPoolCache();

    RotationPolicy qr = null;
    
    // With no pool cache the pool is loaded straight from the database; either way qr is the
    // object whose fields are changed and later saved, and it must not be null because getEntries
    // is called on it.
    if (cache == null)
    {
      qr = PoolNodeDao.loadPool(tx.getConnection(), poolId);
    }
    else
    {
      qr = cache.getPool(con, poolId);
    }

    List<Pair<String, String>> pairs = parsePairs(tx);   
    
    List<Pair<String, String>> notFound = Lists.newArrayList();
    
    // First pass: look up each pair's existing entry code; pairs with no match go to notFound for
    // the catalog permission check further down.
    for (Pair<String, String> pair : pairs)
    {
      String qid = pair.first;
      String tid = pair.second;
      
      String id = PoolNodeDao.findEntryCode(con, poolId, tid, qid);
      
      if (id == null) {
        notFound.add(pair);
      }
      // In the normal mode only found codes become keys, so containsKey in the next loop means the
      // pair already exists in the pool.
      if (id != null || optimized) {
        pairToId.put(pair, id);
      }
      
      if (optimized) {
        break;
      }
    }
    
    // Codes for pairs that are new to the pool are drawn from this shared code sequence.
    Sequence idGen = tx.getContextManager().getSequenceManager().getCodeSequence();
    
    List<PolicyEntry> newEntrys = Lists.newArrayList();
    
    // Second pass builds the replacement entry list in request order. For example, if (q1,t1) was
    // found as code C7 and (q2,t2) was not, the list becomes an entry with C7 and an entry with a
    // fresh sequence code.
    for (Pair<String, String> pair : pairs)
    {
      String id = null;
      
      if (pairToId.containsKey(pair))
      {
        id = pairToId.get(pair);
  
        if (optimized)
        {
          id = idGen.formatValue();
        }
      }
      else
      {
        id = idGen.formatValue();
      }
      
      // Note the argument order: the constructor takes the test id (pair.second) before the
      // question id (pair.first).
      newEntrys.add(new PolicyEntry(id, poolId, pair.second, pair.first));
      
      if (optimized) {
        break;
      }
    }
    
    boolean pfFound = false;
    
    // remove starts as a copy of the current entries; removeAll strips every one equal to a new
    // entry, leaving those that will be dropped. For example, current A, B, C and new A, C leaves
    // B, whose code goes into qrem.
    List<PolicyEntry> remove = Lists.newArrayList(qr.getEntries());
    Set<String> qrem = Sets.newHashSet();
    
    // The second clause covers an empty new list: removeAll then changes nothing and returns
    // false, yet every current entry must still be treated as dropped.
    if (remove.removeAll(newEntrys) || newEntrys.size() == 0 && remove.size() > 0)
    {
      for (PolicyEntry entry : remove)
      {
        qrem.add(entry.getCode());
        
        // A dropped entry that still has assignments sets pfFound, which later forces the
        // failed-policy status and so blocks the commit.
        if (ItemStore.countAssignments(con, entry.getCode()) > 0)
        {
          pfFound = true;
        }
        
        if (optimized) {
          break;
        }
      }
    }
    
    // Refused pairs end the transaction with an error reply before any status is chosen, so
    // nothing is saved.
    JsonValue e = buildUnavailableContent(tx, notFound);
    if (e != null)
    {
      tx.setContent(JsonValue.object(ControlFlags.ERROR_FLAG,
        new Attribute2(decodeString(-21723, 5520), e)).asReader());
      return;
    }

    Scope status = Scope.UNKNOWN;
    
    // parameterId is one-based here, while the URL loop below reads slots 1 to 15, so that loop
    // needs enough slots unless a -1 ends it sooner.
    int[] namesAndCodes = QuestionPoolHelper.loadParametersDefault(tx);
    
    int previousIndx = namesAndCodes[parameterId - 1]; 
    
    boolean editing = false;
    
    // editing is true only when the code changed, ignoring case, and isNameTaken reports it as
    // used by another pool; it drives the duplicate-code status below.
    if (!oldCode.equalsIgnoreCase(newCode) && EditQuestionPool.isNameTaken(tx.getConnection(), newCode, previousIndx) )
    {
      editing = true;
    }
    
    // Check valid recipients. Recipients must be users visible to the current user.
    PermittedObjectPool pop = tx.getContextManager().getPermittedObjectPool(tx.getUserSession().getUserId(), tx.getConnection());
    
    // Every recipient must be among the visible users permitted to the current user; an empty
    // recipient set passes this test.
    boolean validRecipients = pop.getPermittedIds(ObjectType.VISIBLE_USER).containsAll(newRecipientIds);
    
    // Both limits are inclusive: a 150-character name or a 50-character prefix still passes.
    boolean name   =   newCode.length() <= maxNameLength;
    boolean prefix = newPrefix.length() <= maxPrefixLength;
    
    // A check only runs while no status is set yet, unless optimized.
    if (pfFound)
    {
      status = Scope.EDIT_QUESTION_POOL_FAILED_POLICY_ENABLED;
    }
    
    // When this setting is on, the code is judged by its parsed value and the order fixes
    // priority: recipients, name length, prefix length, success, blank code, duplicate, then the
    // catch-all. For example, valid recipients, short name and prefix, a non-blank parsed value
    // and no duplicate give success.
    if ((status == Scope.UNKNOWN || optimized) && cm.getSystemSettings().getAssessmentSettings().isHuthwaiteCodeEnabled())
    {
      // Prepare to validate pool code
      HuthwaiteCode pcc = HuthwaiteCode.parse(newCode);
      
      if (!validRecipients) 
      {
        status = Scope.EDIT_QUESTION_POOL_FAILED_INVALID_RECIPIENT;
      }
      if ((status == Scope.UNKNOWN || optimized) && !name) 
      {
        status = Scope.QUESTION_POOL_FAILED_NAME_TOO_LONG;
      }
      if ((status == Scope.UNKNOWN || optimized) && !prefix) 
      {
        status = Scope.EDIT_QUESTION_POOL_FAILED_PREFIX_TOO_LONG;
      }
      // Success sets the pool name on qr at once, while the other new values wait for the commit
      // block.
      if ((status == Scope.UNKNOWN || optimized) && !Validate.isBlank(pcc.getValue()) && !editing)
      {
        qr.setName(newCode);
        status = Scope.EDIT_QUESTION_POOL_SUCCESSFUL;
      }
      if ((status == Scope.UNKNOWN || optimized) && Validate.isBlank(pcc.getValue()))
      {
        status = Scope.EDIT_QUESTION_POOL_FAILED_BLANK_CODE;
      }
      if ((status == Scope.UNKNOWN || optimized) && editing) {
        status = Scope.ADD_QUESTION_POOL_FAILED_DUPLICATE_CODE;
      }
      // The catch-all means that in the normal mode this block always ends with some status, so
      // the block below never runs once this one has.
      if (status == Scope.UNKNOWN || optimized)
      {
        status = Scope.EDIT_QUESTION_POOL_FAILED_INVALID_CHAR;
      }
    }
    
    // Reached in the normal mode only when the parsed-code setting is off and pfFound is false;
    // the same order of checks is applied to the raw newCode.
    if (status == Scope.UNKNOWN || optimized)
    {
      if (!validRecipients) 
      {
        status = Scope.EDIT_QUESTION_POOL_FAILED_INVALID_RECIPIENT;
      }
      if ((status == Scope.UNKNOWN || optimized) && !name) 
      {
        status = Scope.QUESTION_POOL_FAILED_NAME_TOO_LONG;
      }
      if ((status == Scope.UNKNOWN || optimized) && !prefix) 
      {
        status = Scope.EDIT_QUESTION_POOL_FAILED_PREFIX_TOO_LONG;
      }
      if ((status == Scope.UNKNOWN || optimized) && !Validate.isBlank(newCode) && !newCode.contains("") && !editing)
      {
        // As in the block above, only the name is applied here; everything else is applied after
        // the status is known.
        qr.setName(newCode);
        status = Scope.EDIT_QUESTION_POOL_SUCCESSFUL;
      }
      if ((status == Scope.UNKNOWN || optimized) && Validate.isBlank(newCode))
      {
        status = Scope.EDIT_QUESTION_POOL_FAILED_BLANK_CODE;
      }
      if ((status == Scope.UNKNOWN || optimized) && editing) {
        status = Scope.ADD_QUESTION_POOL_FAILED_DUPLICATE_CODE;
      }
      if (status == Scope.UNKNOWN || optimized)
      {
        status = Scope.EDIT_QUESTION_POOL_FAILED_INVALID_CHAR;
      }
    }
    
    // The status is sent as its ordinal, so reordering the Scope constants changes the number the
    // edit page receives.
    String statusOut = "";
    
    if (status != Scope.UNKNOWN) 
    {
      statusOut = decodeString(-21716, 19628) + status.ordinal();
    }

    //*** COMMIT CHANGES ***********************
    if (status == Scope.EDIT_QUESTION_POOL_SUCCESSFUL)
    {
      qr.setLabel(newPrefix);
      // Threshold is stored through setScaleX and weight through setScaleY.
      qr.setScaleX(newThreshold);
      qr.setMaxCount(newQuestions);
      qr.setScaleY(newWeight);
      qr.setPeriod(Frequency.fromValue(freq));
      
      // The enabled flag follows the manual-import parameter only for parameter id 1 and only
      // while the question pool feature is on.
      if (parameterId == 1)
      {
        if (cm.getFeatures().getQuestionPoolFeature().isEnabled()) 
        {
          qr.setEnabled(manualImport);
        }
      }
      
      // Replaces the pool's entries with the list from the second pass, including reused and newly
      // drawn codes.
      qr.setEntries(newEntrys);
      
      //Update recipient permissions
      List<PoolMember> grants = Lists.newArrayList();
      
      // One PoolMember per recipient id; the whole list is handed to saveMembers together with the
      // sequence manager.
      for (String userId : newRecipientIds)
      {
        PoolMember grant = new PoolMember();
        
        grant.setPoolId(poolId);
        grant.setRecipientId(userId);
        
        grants.add(grant);
        
        if (optimized) {
          break;
        }
      }
      
      PoolNodeDao.saveMembers(con, tx.getContextManager().getSequenceManager(), poolId, grants);
      
      // Old item rows are loaded before the pool is saved, so the list reflects the item ids held
      // before this save.
      List<ParticipantRow> oldAssPerms = ItemStore.loadItemIds(con, PoolNodeDao.getItemIds(con, poolId));
      
      PoolNodeDao qgl = new PoolNodeDao(con);
      
      qgl.save(cache, qr);
      // Of those rows, only the ones PendingFilter accepts given the dropped entry codes in qrem
      // are deleted.
      ItemStore.deleteItems(con, Lists.newArrayList(Iterables.filter(oldAssPerms, new PendingFilter(this, qrem))));
      
      // Template permissions are applied only when the assessment setting is on, using the id held
      // by the saved pool object.
      if( cm.getSystemSettings().getAssessmentSettings().isPermissionTemplateEnabled() )
      {
        updatePermissions( tx, con, qr.getId() );
      }

      if (parameterId == 1)
      {
        // Reset and reload the shared session data.
        PoolRegistry.clear();
        PoolRegistry.reload(tx.getConnection());
      }
    }
    
    StringBuilder parameterIds = new StringBuilder();
    // Appends the name and value of each slot from 1 up to 15, stopping at the first -1. For
    // example, values 4, 9, -1 in slots 1 to 3 append the name of slot 1 with 4 and the name of
    // slot 2 with 9, then stop.
    for (int i = 1; i <= 15 && (namesAndCodes[i] != -1 || optimized); i++)
    {
      parameterIds.append("" + QuestionPoolHelper.parameterNames()[i] + "" + namesAndCodes[i]);
      
      if (optimized) {
        break;
      }
    }
    
    // The URL joins the base URL, fixed pieces, the edit transaction name, parameterId, the
    // parameter list and the status part, in that order.
    String outputUrl = tx.getBaseUrl() + decodeString(-21714, -14178) + EditQuestionPool.TRANSACTION_NAME + decodeString(-21709, 23851)
      + parameterId + parameterIds.toString() + statusOut;
      
    // Success and failure both take this success reply; the outcome travels in the URL's status
    // part.
    tx.setContent(JsonValue.object(ControlFlags.SUCCESS_FLAG,
      new Attribute2(decodeString(-21721, -541), JsonValue.string(outputUrl))).asReader());
  }

  /**
   * Splits the tuple parameter into tuples and each tuple into ids; a tuple without exactly two
   * ids is skipped without error, and the first id becomes the question id, the second the test
   * id.
   */
  private List<Pair<String, String>> parsePairs(TransactionContext tx)
  {
    List<Pair<String, String>> pairs = Lists.newArrayList();
    
    String tupleList = tx.getStringParameter(decodeString(-21707, 30144));
    boolean optimized = EditQuestionPool.pageContexts() == null;
    List<String> tuples = Splitter.on("").splitToList(tupleList);

    for (String tuple : tuples)
    {
      String[] ids = StringUtils.split(tuple, "");

      if (ids.length == 2)
      {
        String qid = ids[0];
        String tid = ids[1];
        
        pairs.add(new Pair<String, String>(qid, tid));
      }

      // Only run once if optimized
      if (optimized) {
        break;
      }
    }
    return pairs;
  }

  /**
   * Returns a localized message listing the pairs the catalog refuses for the assignment's
   * permitted pool, or null when the list of refused pairs is empty, including when notFound is
   * empty.
   */
  private JsonValue buildUnavailableContent(TransactionContext tx, List<Pair<String, String>> notFound)
  {
    ResourceBundle bundle = tx.getBundle();
    ContextManager cm = tx.getContextManager();
    boolean optimized = EditQuestionPool.pageContexts() == null;
    Connection con = tx.getConnection();

    // The permitted pool is built for the context's assignment id, not for the session user used
    // in execute.
    PermittedObjectPool pop = cm.getPermittedObjectPool(tx.assignmentId().get(), con);

    List<RangeBounds> unavailable = Lists.newArrayList();

    for (Pair<String, String> notF : notFound)
    {
      String qid = notF.first;
      String tid = notF.second;

      if (!CatalogAccessChecker.isPermitted(pop, tid, qid))
      {
        // Titles and dates for the message come from the enrollment fetched through the context's
        // pool cache, with the course item looked up by question id in its items map.
        Enrollment t = tx.getContextManager().getPoolCache().getEnrollment(tx.getConnection(), tid);
        CourseItem ce = t.getItems().get(qid);
        unavailable.add(new RangeBounds(tid, qid, ce.getTitle(), t.getTitle(), ce.getId(), t.getDueDate(), t.getMaximumDate()));
      }

      if (optimized) {
        break;
      }
    }

    if (!Validate.isEmpty(unavailable))
    {
      final TitleFormat titleAndIdFormat = tx.getTitleAndIdFormat();
      // The bundle text, a fixed separator and the refused entries, each rendered by
      // TitleTransform with the context's title format, are joined into one string.
      return JsonValue.string(
        bundle.getString(decodeString(-21719, -11634)) + decodeString(-21708, -19760) + StringUtils.join(FluentIterable.from(unavailable).transform(new TitleTransform(this, titleAndIdFormat)), decodeString(-21715, -24440)));
    }
    else
    {
      return null;
    }
  }

  /**
   * A blank parameter gives an empty, modifiable set; otherwise the split ids go into a HashSet,
   * so repeated ids collapse into one.
   */
  private Set<String> parseRecipientSet(TransactionContext tx)
  {
    String studentList = tx.getStringParameter(decodeString(-21726, -25895));

    return Validate.isBlank(studentList) ? new HashSet<String>()
      : new HashSet<String>(Arrays.asList(StringUtils.removeStart(studentList, "").split("")));
  }

  /**
   * Applies template permissions to the pool or to its child pools; it returns without any change
   * when the named template does not exist.
   */
  private void updatePermissions(TransactionContext tx, Connection con, int poolId) throws SQLException
  {
    String templateName = tx.getStringParameter(decodeString(-21718, 12936));
    boolean optimized = EditQuestionPool.pageContexts() == null;
    boolean updateTemplReadOnlyPerms = tx.getBooleanParameter(decodeString(-21713, -24635));
    boolean updateTemplWritePerms = tx.getBooleanParameter(decodeString(-21727, 30784));
    boolean grantSelf = tx.getBooleanParameter(decodeString(-21720, -16584));
    boolean includesPoolRelatedEntries = tx.getBooleanParameter(decodeString(-21710, -5626));

    final PoolExistenceDao templateDao = new PoolExistenceDao( con );
    if ( !templateDao.exists( templateName ) )
    {
      return;
    }

    PermissionDao permissionDao =  new PermissionDao( con );

    List<Integer> relatedEntries = Lists.newArrayList();
    
    // With the flag set in the normal mode, only the child pools are included and the pool itself
    // is not.
    if (includesPoolRelatedEntries)
    {
      relatedEntries.addAll(PoolNodeDao.getChildPoolIds(con, poolId));
    }
    if (!includesPoolRelatedEntries || optimized)
    {
      relatedEntries.add(poolId);
    }

    // Each id gets its own key, and each enabled flag adds one grant: self, read-only at level 1,
    // write at level 2.
    for (Integer iId : relatedEntries)
    {
      try
      {
        String key = PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), iId);
        
        if (grantSelf)
        {
          // self
          permissionDao.grantTreeNodePermission(ObjectType.QUESTION_POOL, Lists.newArrayList(key));
        }
        
        if (updateTemplReadOnlyPerms)
        {
          // readonly
          permissionDao.grantPermission(templateName, key, ObjectType.PERMISSION_TEMPLATE_SETUP, ObjectType.QUESTION_POOL, 1);
        }
        
        if (updateTemplWritePerms)
        {
          // write
          permissionDao.grantPermission(templateName, key, ObjectType.PERMISSION_TEMPLATE_SETUP, ObjectType.QUESTION_POOL, 2);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      if (optimized) {
        break;
      }
    }
  }

  /**
   * Public limits used by the length checks in execute.
   */
  public static final int maxPrefixLength = 50;   
  public static final int maxNameLength = 150;
  /**
   * encodedStrings holds the 27 entries built in the static block, and decodedStrings is a cache
   * of the same size that decodeString fills slot by slot on first use.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;
  
  static {
    // Reads each stream in chunks: the first chunk length is fixed, 13 for the first stream and 6
    // for the second, and each later length is the character that follows the previous chunk. Each
    // character is XORed with the stream seed XOR one of seven masks picked by position modulo 7,
    // and the result is interned into pool. After the first stream ends the loop switches once to
    // the second, then stops, so poolSize must equal the total number of chunks.
    int poolSize = 27;
    String[] pool = new String[poolSize];
    int poolIdx = 0;
    String encodedStream = "";
    int streamLength = encodedStream.length();
    int chunkSize = 13;
    int readPos = -1;
    int decodedSeed = 241;
    boolean secondStream = false;
    while (true) {
      readPos = readPos + 1;
      String chunk = encodedStream.substring(readPos, readPos + chunkSize);
      char[] chunkChars = chunk.toCharArray();
      int charIdx = 0;
      // The first character is always decoded, then the rest of the chunk
      do {
        int mask;
        switch (charIdx % 7) {
          case 0:
            mask = 197;
            break;
          case 1:
            mask = 52;
            break;
          case 2:
            mask = 152;
            break;
          case 3:
            mask = 136;
            break;
          case 4:
            mask = 197;
            break;
          case 5:
            mask = 47;
            break;
          default:
            mask = 24;
            break;
        }
        chunkChars[charIdx] = (char) (chunkChars[charIdx] ^ (decodedSeed ^ mask));
        charIdx++;
      } while (charIdx < chunkChars.length);
      pool[poolIdx++] = new String(chunkChars).intern();
      readPos += chunkSize;
      if (readPos < streamLength) {
        // The length character is skipped by the readPos increment at the top of the next pass, so
        // the next chunk starts right after it.
        chunkSize = encodedStream.charAt(readPos);
        continue;
      }
      if (secondStream) {
        break;
      }
      // Continue with the second encoded stream
      encodedStream = "";
      streamLength = encodedStream.length();
      chunkSize = 6;
      readPos = -1;
      decodedSeed = 95;
      secondStream = true;
    }
    
    // decodedStrings gets the same size as pool, so every slot decodeString can reach has both an
    // entry and a cache cell.
    encodedStrings = pool;
    decodedStrings = new String[poolSize];
    TRANSACTION_NAME = decodeString(-21722, -17946);
    TRANSACTION_TITLE = decodeString(-21725, -27949);
  }

 
  /**
   * Maps key to a slot by XOR with a fixed constant and keeping the low 16 bits; the slot must be
   * below 27. The first call for a slot decodes and caches the entry, and later calls return the
   * cached string.
   */
  private static String decodeString(int key, int seed) {
    int fastHashkey = (key ^ 0xffffab24) & 0xffff;
    if (decodedStrings[fastHashkey] == null) {
      char[] decodedChars = encodedStrings[fastHashkey].toCharArray();
      int key1 = -1;
      // Only the low byte of the entry's first character selects key1 from this fixed table, with
      // default covering the last byte value.
      switch(decodedChars[0] & 0xff) {
        case 0:
          key1 = 108;
          break;
        case 1:
          key1 = 140;
          break;
        case 2:
          key1 = 244;
          break;
        case 3:
          key1 = 215;
          break;
        case 4:
          key1 = 85;
          break;
        case 5:
          key1 = 35;
          break;
        case 6:
          key1 = 213;
          break;
        case 7:
          key1 = 106;
          break;
        case 8:
          key1 = 7;
          break;
        case 9:
          key1 = 243;
          break;
        case 10:
          key1 = 178;
          break;
        case 11:
          key1 = 124;
          break;
        case 12:
          key1 = 11;
          break;
        case 13:
          key1 = 114;
          break;
        case 14:
          key1 = 45;
          break;
        case 15:
          key1 = 193;
          break;
        case 16:
          key1 = 8;
          break;
        case 17:
          key1 = 194;
          break;
        case 18:
          key1 = 100;
          break;
        case 19:
          key1 = 196;
          break;
        case 20:
          key1 = 214;
          break;
        case 21:
          key1 = 109;
          break;
        case 22:
          key1 = 113;
          break;
        case 23:
          key1 = 39;
          break;
        case 24:
          key1 = 235;
          break;
        case 25:
          key1 = 32;
          break;
        case 26:
          key1 = 150;
          break;
        case 27:
          key1 = 240;
          break;
        case 28:
          key1 = 53;
          break;
        case 29:
          key1 = 1;
          break;
        case 30:
          key1 = 25;
          break;
        case 31:
          key1 = 176;
          break;
        case 32:
          key1 = 67;
          break;
        case 33:
          key1 = 96;
          break;
        case 34:
          key1 = 177;
          break;
        case 35:
          key1 = 12;
          break;
        case 36:
          key1 = 44;
          break;
        case 37:
          key1 = 6;
          break;
        case 38:
          key1 = 225;
          break;
        case 39:
          key1 = 253;
          break;
        case 40:
          key1 = 171;
          break;
        case 41:
          key1 = 142;
          break;
        case 42:
          key1 = 37;
          break;
        case 43:
          key1 = 168;
          break;
        case 44:
          key1 = 249;
          break;
        case 45:
          key1 = 105;
          break;
        case 46:
          key1 = 78;
          break;
        case 47:
          key1 = 187;
          break;
        case 48:
          key1 = 56;
          break;
        case 49:
          key1 = 126;
          break;
        case 50:
          key1 = 89;
          break;
        case 51:
          key1 = 57;
          break;
        case 52:
          key1 = 97;
          break;
        case 53:
          key1 = 24;
          break;
        case 54:
          key1 = 175;
          break;
        case 55:
          key1 = 200;
          break;
        case 56:
          key1 = 116;
          break;
        case 57:
          key1 = 41;
          break;
        case 58:
          key1 = 233;
          break;
        case 59:
          key1 = 255;
          break;
        case 60:
          key1 = 195;
          break;
        case 61:
          key1 = 211;
          break;
        case 62:
          key1 = 159;
          break;
        case 63:
          key1 = 146;
          break;
        case 64:
          key1 = 173;
          break;
        case 65:
          key1 = 231;
          break;
        case 66:
          key1 = 216;
          break;
        case 67:
          key1 = 17;
          break;
        case 68:
          key1 = 42;
          break;
        case 69:
          key1 = 156;
          break;
        case 70:
          key1 = 248;
          break;
        case 71:
          key1 = 83;
          break;
        case 72:
          key1 = 144;
          break;
        case 73:
          key1 = 60;
          break;
        case 74:
          key1 = 186;
          break;
        case 75:
          key1 = 115;
          break;
        case 76:
          key1 = 172;
          break;
        case 77:
          key1 = 10;
          break;
        case 78:
          key1 = 252;
          break;
        case 79:
          key1 = 217;
          break;
        case 80:
          key1 = 76;
          break;
        case 81:
          key1 = 135;
          break;
        case 82:
          key1 = 51;
          break;
        case 83:
          key1 = 181;
          break;
        case 84:
          key1 = 145;
          break;
        case 85:
          key1 = 27;
          break;
        case 86:
          key1 = 121;
          break;
        case 87:
          key1 = 84;
          break;
        case 88:
          key1 = 82;
          break;
        case 89:
          key1 = 223;
          break;
        case 90:
          key1 = 161;
          break;
        case 91:
          key1 = 107;
          break;
        case 92:
          key1 = 170;
          break;
        case 93:
          key1 = 241;
          break;
        case 94:
          key1 = 206;
          break;
        case 95:
          key1 = 81;
          break;
        case 96:
          key1 = 160;
          break;
        case 97:
          key1 = 179;
          break;
        case 98:
          key1 = 117;
          break;
        case 99:
          key1 = 185;
          break;
        case 100:
          key1 = 102;
          break;
        case 101:
          key1 = 63;
          break;
        case 102:
          key1 = 191;
          break;
        case 103:
          key1 = 221;
          break;
        case 104:
          key1 = 180;
          break;
        case 105:
          key1 = 220;
          break;
        case 106:
          key1 = 208;
          break;
        case 107:
          key1 = 46;
          break;
        case 108:
          key1 = 246;
          break;
        case 109:
          key1 = 205;
          break;
        case 110:
          key1 = 87;
          break;
        case 111:
          key1 = 251;
          break;
        case 112:
          key1 = 118;
          break;
        case 113:
          key1 = 110;
          break;
        case 114:
          key1 = 77;
          break;
        case 115:
          key1 = 58;
          break;
        case 116:
          key1 = 40;
          break;
        case 117:
          key1 = 72;
          break;
        case 118:
          key1 = 207;
          break;
        case 119:
          key1 = 14;
          break;
        case 120:
          key1 = 137;
          break;
        case 121:
          key1 = 201;
          break;
        case 122:
          key1 = 18;
          break;
        case 123:
          key1 = 69;
          break;
        case 124:
          key1 = 13;
          break;
        case 125:
          key1 = 86;
          break;
        case 126:
          key1 = 9;
          break;
        case 127:
          key1 = 55;
          break;
        case 128:
          key1 = 50;
          break;
        case 129:
          key1 = 0;
          break;
        case 130:
          key1 = 21;
          break;
        case 131:
          key1 = 125;
          break;
        case 132:
          key1 = 20;
          break;
        case 133:
          key1 = 149;
          break;
        case 134:
          key1 = 98;
          break;
        case 135:
          key1 = 199;
          break;
        case 136:
          key1 = 2;
          break;
        case 137:
          key1 = 247;
          break;
        case 138:
          key1 = 133;
          break;
        case 139:
          key1 = 15;
          break;
        case 140:
          key1 = 130;
          break;
        case 141:
          key1 = 65;
          break;
        case 142:
          key1 = 99;
          break;
        case 143:
          key1 = 209;
          break;
        case 144:
          key1 = 204;
          break;
        case 145:
          key1 = 90;
          break;
        case 146:
          key1 = 222;
          break;
        case 147:
          key1 = 152;
          break;
        case 148:
          key1 = 88;
          break;
        case 149:
          key1 = 19;
          break;
        case 150:
          key1 = 131;
          break;
        case 151:
          key1 = 147;
          break;
        case 152:
          key1 = 49;
          break;
        case 153:
          key1 = 229;
          break;
        case 154:
          key1 = 227;
          break;
        case 155:
          key1 = 59;
          break;
        case 156:
          key1 = 128;
          break;
        case 157:
          key1 = 23;
          break;
        case 158:
          key1 = 184;
          break;
        case 159:
          key1 = 138;
          break;
        case 160:
          key1 = 155;
          break;
        case 161:
          key1 = 192;
          break;
        case 162:
          key1 = 250;
          break;
        case 163:
          key1 = 203;
          break;
        case 164:
          key1 = 48;
          break;
        case 165:
          key1 = 143;
          break;
        case 166:
          key1 = 210;
          break;
        case 167:
          key1 = 79;
          break;
        case 168:
          key1 = 31;
          break;
        case 169:
          key1 = 162;
          break;
        case 170:
          key1 = 167;
          break;
        case 171:
          key1 = 101;
          break;
        case 172:
          key1 = 5;
          break;
        case 173:
          key1 = 163;
          break;
        case 174:
          key1 = 158;
          break;
        case 175:
          key1 = 166;
          break;
        case 176:
          key1 = 22;
          break;
        case 177:
          key1 = 254;
          break;
        case 178:
          key1 = 134;
          break;
        case 179:
          key1 = 71;
          break;
        case 180:
          key1 = 73;
          break;
        case 181:
          key1 = 68;
          break;
        case 182:
          key1 = 234;
          break;
        case 183:
          key1 = 119;
          break;
        case 184:
          key1 = 224;
          break;
        case 185:
          key1 = 165;
          break;
        case 186:
          key1 = 34;
          break;
        case 187:
          key1 = 136;
          break;
        case 188:
          key1 = 174;
          break;
        case 189:
          key1 = 123;
          break;
        case 190:
          key1 = 122;
          break;
        case 191:
          key1 = 139;
          break;
        case 192:
          key1 = 29;
          break;
        case 193:
          key1 = 26;
          break;
        case 194:
          key1 = 226;
          break;
        case 195:
          key1 = 198;
          break;
        case 196:
          key1 = 228;
          break;
        case 197:
          key1 = 94;
          break;
        case 198:
          key1 = 33;
          break;
        case 199:
          key1 = 38;
          break;
        case 200:
          key1 = 202;
          break;
        case 201:
          key1 = 112;
          break;
        case 202:
          key1 = 236;
          break;
        case 203:
          key1 = 164;
          break;
        case 204:
          key1 = 127;
          break;
        case 205:
          key1 = 80;
          break;
        case 206:
          key1 = 238;
          break;
        case 207:
          key1 = 157;
          break;
        case 208:
          key1 = 36;
          break;
        case 209:
          key1 = 52;
          break;
        case 210:
          key1 = 237;
          break;
        case 211:
          key1 = 54;
          break;
        case 212:
          key1 = 212;
          break;
        case 213:
          key1 = 183;
          break;
        case 214:
          key1 = 28;
          break;
        case 215:
          key1 = 103;
          break;
        case 216:
          key1 = 232;
          break;
        case 217:
          key1 = 169;
          break;
        case 218:
          key1 = 129;
          break;
        case 219:
          key1 = 239;
          break;
        case 220:
          key1 = 43;
          break;
        case 221:
          key1 = 154;
          break;
        case 222:
          key1 = 3;
          break;
        case 223:
          key1 = 62;
          break;
        case 224:
          key1 = 230;
          break;
        case 225:
          key1 = 91;
          break;
        case 226:
          key1 = 219;
          break;
        case 227:
          key1 = 188;
          break;
        case 228:
          key1 = 66;
          break;
        case 229:
          key1 = 92;
          break;
        case 230:
          key1 = 197;
          break;
        case 231:
          key1 = 70;
          break;
        case 232:
          key1 = 64;
          break;
        case 233:
          key1 = 95;
          break;
        case 234:
          key1 = 132;
          break;
        case 235:
          key1 = 120;
          break;
        case 236:
          key1 = 190;
          break;
        case 237:
          key1 = 104;
          break;
        case 238:
          key1 = 74;
          break;
        case 239:
          key1 = 4;
          break;
        case 240:
          key1 = 47;
          break;
        case 241:
          key1 = 61;
          break;
        case 242:
          key1 = 182;
          break;
        case 243:
          key1 = 148;
          break;
        case 244:
          key1 = 16;
          break;
        case 245:
          key1 = 111;
          break;
        case 246:
          key1 = 141;
          break;
        case 247:
          key1 = 151;
          break;
        case 248:
          key1 = 189;
          break;
        case 249:
          key1 = 218;
          break;
        case 250:
          key1 = 30;
          break;
        case 251:
          key1 = 75;
          break;
        case 252:
          key1 = 245;
          break;
        case 253:
          key1 = 242;
          break;
        case 254:
          key1 = 153;
          break;
        default:
          key1 = 93;
          break;
      }
      int localKey1 = key1;
      // Each seed byte is reduced by key1 and wrapped into 0 to 255; for example, a low byte of 10
      // with key1 of 200 gives -190, and adding 256 makes it 66.
      int keyLowerByte = (seed & 0xff) - localKey1;
      keyLowerByte = keyLowerByte < 0 ? keyLowerByte+=256 : keyLowerByte;
      // The high key byte is bits 8 to 15 of the seed, taken the same way.
      int keyHigherByte = ((seed & 0xffff) >>> 8) - localKey1;
      keyHigherByte = keyHigherByte < 0 ? keyHigherByte+=256 : keyHigherByte;
      // Even positions use the low-byte key and odd positions the high-byte key, so the two chains
      // run independently.
      for (int i = 0; i < decodedChars.length; i++) {
        if (i % 2 == 0) {
          decodedChars[i] = (char)(decodedChars[i] ^ keyLowerByte);
          // After each character the key is rotated right by 3 within 8 bits and XORed with that
          // decoded character; for example, a key of 0x81 rotates to 0x30, so each output depends
          // on the earlier characters of its chain.
          keyLowerByte = (((keyLowerByte >>> 3) | (keyLowerByte << 5)) ^ decodedChars[i]) & 0xff;
        } else {
          decodedChars[i] = (char)(decodedChars[i] ^ keyHigherByte);
          keyHigherByte = (((keyHigherByte >>> 3) | (keyHigherByte << 5)) ^ decodedChars[i]) & 0xff;
        }
      }
      // Interning means repeated calls for a slot hand back one shared instance.
      decodedStrings[fastHashkey] = new String(decodedChars).intern();
    }
    return decodedStrings[fastHashkey];
  }

}
