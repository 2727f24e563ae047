/*
 * Builds and caches one participant's tree of course items from their transcript, then answers
 * lookups, enrollment and signature requests against it. On first use, load reads the transcript
 * index for recordId, picks which entries to include from their status, pin scope and the policy's
 * linked flag, and turns them into Course objects wrapped in ItemWrapper. It then drops retired
 * container sessions, writes the merged data back through several DAOs, sorts the items and
 * reorders them parent-before-children. Finally it computes the visible list. Most public
 * accessors call load first, so state is built once per instance until load succeeds. Enrolled
 * items are cached separately in itemsByKey, and a TREE cache event is published after each load
 * and reset.
 */
package com.lorlator.appl.course;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.lorlator.aicc.data.item.update.AiccItemUpdater;
import com.lorlator.appl.CourseFinder;
import com.lorlator.appl.CourseScope;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.access.ItemAccess;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.ConnectionProvider;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.cache.CacheEvent;
import com.lorlator.appl.cache.Cached;
import com.lorlator.appl.catalog.summary.CatalogSummary;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.curriculum.ModuleLink;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.learningpath.TaskSource;
import com.lorlator.appl.mapping.model.ObjectMapping;
import com.lorlator.appl.transcript.TreeIndex;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.user.User;
import com.lorlator.audit.AuditLogger;
import com.lorlator.lookup.LogCategory;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.audit.rules.CustomChecks;
import com.lorlator.dao.appl.BookingDao;
import com.lorlator.dao.appl.course.CourseAssociationDao;
import com.lorlator.dao.appl.course.CourseHelper;
import com.lorlator.dao.appl.course.CourseItemDao;
import com.lorlator.dao.appl.course.CourseLinkDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.label.LabelRowMappers;
import com.lorlator.dao.binders.LearningObjectType;
import com.lorlator.dao.label.LearningObjectWriter;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.exception.AccessException;
import com.lorlator.tree.TreeNode;
import com.lorlator.database.StringParam;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Elements;
import com.lorlator.util.logging.LoggerFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CourseItemTree implements Serializable
{
	//	variables
	private static final float					MISSING_SCORE			= -999f;

	private static final long					serialVersionUID		= 1L;
	/**
	 * Null until load runs; rebuildTree replaces it with the same wrappers in
	 * parent-before-children order.
	 */
	private List<ItemWrapper>					entries					= null;
	/**
	 * Fallback list searched only after the loaded items by findItemIn, lookupItemByCode and
	 * lookupItemByCodes.
	 */
	private final List<Course>				pendingItems	= new ArrayList<Course>();
	/**
	 * Cache of enrolled items keyed by courseCode + sectionCode concatenated, e.g. "C1" and "S2"
	 * give "C1S2"; a hit in enrollWith skips every database call.
	 */
	private final Map<String, Course>	itemsByKey		= new HashMap<String, Course>();
	/**
	 * Derived from entries by rebuildVisible; it stays null when entries is null or empty, so
	 * readers such as getItemList can return null.
	 */
	private @Cached List<Course>					visibleItems			= null;
	/**
	 * Milliseconds from System.currentTimeMillis at the end of a successful load, 0 before.
	 */
	private long												loadedAt				= 0;
	/**
	 * Supplies isLinkedAllowed for item selection and isFlat for sorting, visibility copying and
	 * the AICC save step.
	 */
	private @Cached CourseInfo								policy;
	private @Cached Supplier<TaskSource>		learningPathSupplier	= null;
	private CatalogSummary							catalogSummary;
	private final String								recordId;
	@Cached
	private ContextManager													appContext;
	private final String								courseId;
	/**
	 * Set only at the very end of load, so a load that throws part-way is retried on the next
	 * call.
	 */
	private boolean											loaded					= false;
	/**
	 * Kept after load because updateItemStatusFor reads linked records from it while items are
	 * being built.
	 */
	private TranscriptIndex									transcript;
	/**
	 * Loaded during load and lazily by getMappings; reset clears it so the next getMappings
	 * reloads it.
	 */
	private Map<String, List<ObjectMapping>>	mappingsByKey;
	private List<ModuleLink>									linkedPaths;
	/**
	 * Immutable snapshot of the selected transcript entries keyed by entry key; exposed through
	 * getLoadedItemMap only once loaded is true.
	 */
	private ImmutableMap<String, Transcript>	loadedItemMap;
	private static final String[]					encodedStrings;
	private static final String[]					decodedStrings;

	static
	{
		String[] strings = new String[8];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = '\u03cd';
		int offset = -1;
		int key = 202;
		boolean secondBlock = false;

		while (true)
		{
			offset++;
			char[] chunk = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0: mask = 71; break;
					case 1: mask = 208; break;
					case 2: mask = 188; break;
					case 3: mask = 219; break;
					case 4: mask = 19; break;
					case 5: mask = 110; break;
					default: mask = 107; break;
				}
				chunk[index] = (char) (chunk[index] ^ (key ^ mask));
				index++;
			}
			while (index < chunk.length);
			strings[count++] = new String(chunk).intern();

			offset += chunkLength;
			if (offset < dataLength)
			{
				chunkLength = data.charAt(offset);
				continue;
			}

			if (secondBlock)
				break;

			//	continue with the second block of data
			secondBlock = true;
			data = "";
			dataLength = "".length();
			chunkLength = ',';
			offset = -1;
			key = 196;
		}

		encodedStrings = strings;
		decodedStrings = new String[8];
	}


	/**
	 * Only stores its arguments; nothing is read from the database until the first accessor
	 * triggers load.
	 */
	public CourseItemTree(ContextManager applicationContext, String participantID, String courseID, CourseInfo courseInfo)
	{
		//	initialize participant path
		appContext = applicationContext;
		recordId = participantID;
		courseId = courseID;

		//	initialize the policy
		policy = courseInfo;
	}


	/**
	 * Returns 0 while the tree has never finished loading.
	 */
	public final long getLoadedAt()
	{
		return loadedAt;
	}


	public final String getCourseId()
	{
		return courseId;
	}


	/**
	 * Runs its steps only once per instance. The order matters. this.transcript must be assigned
	 * before buildItemList, because updateItemStatusFor reads it. loadedItemMap must be built
	 * before the items that depend on it. refreshVisibility runs while loaded is still false, so
	 * getLoadedItemMap yields null there and isAvailable falls back to each item's own transcript
	 * entry.
	 */
	private void load(Connection apptConnection)
	{
		if (!loaded)
		{
			EntryQuery query = new EntryQuery(appContext, apptConnection);
			// First read of the index; refreshTranscript may replace it with a second read.
			transcript = query.loadIndex(recordId);


			transcript = refreshTranscript(apptConnection, query, transcript);
			Map<String, Transcript> selectedItemMap = Maps.newHashMap();
			Set<String> availableItems = Sets.newHashSet();
			Set<String> hiddenItems = Sets.newHashSet();

			//	load the available and hidden items from the participant path
			collectItems(selectedItemMap, availableItems, hiddenItems, transcript);
			// Copied into an immutable map so later readers cannot change the selection; the
			// mutable map is discarded.
			loadedItemMap = ImmutableMap.copyOf(selectedItemMap);




			// Bundles are resolved from the selected entries only, keyed by bundle code for
			// buildItems to attach.
			final Map<String, LearningObject> intlBundles = loadLanguageBundles(apptConnection, loadedItemMap.values());
			entries = buildItemList(apptConnection, loadedItemMap, availableItems, hiddenItems, intlBundles, transcript);
			// Loaded here as well as lazily in getMappings, so a loaded tree normally has mappings
			// without a further query.
			mappingsByKey = ObjectMapping.loadAll(apptConnection, courseId);

			//	rebuild the categories and tree
			rebuildTree(apptConnection);

			//	ensure visibility is properly set on the items
			refreshVisibility();

			//	mark loaded
			loadedAt = System.currentTimeMillis();
			loaded = true;
			// Publishing after loaded is set lets cache listeners receive a fully built tree.
			appContext.services().publish(courseId, CacheEvent.TREE, this);
		}
	}


	/**
	 * Checks every SHARED entry that has no shared key. The |= keeps looping, so needsRefresh is
	 * called for each such entry even after one returns true. The index is then reloaded at most
	 * once. If none needs a refresh, the given index is returned unchanged.
	 */
	private TranscriptIndex refreshTranscript(Connection apptConnection, EntryQuery query, TranscriptIndex transcript)
	{
		boolean refresh = false;
		TranscriptDao dao = new TranscriptDao(apptConnection, appContext.services());
		for (TranscriptRecord transcriptRecord : transcript.getAllRecords())
		{
			final Transcript entry = transcriptRecord.getEntry();
			if (entry != null
					&& entry.getStatus() == CourseStatus.SHARED
					&& StringUtils.isBlank(entry.getSharedKey()))
			{
				// Needs-refresh is judged in the application context's time zone.
				boolean isRefreshNeeded = dao.needsRefresh(entry.getKey(), appContext.getTimeZone());
				refresh |= isRefreshNeeded;
			}
		}

		if (refresh)
		{
			transcript = query.loadIndex(recordId);
		}

		return transcript;
	}


	/**
	 * The linked flag is decided once per top-level node, from that node's enrolled status and the
	 * policy, and the same flag is used for all of its descendants. After the walk, every key that
	 * the include checks marked available is put back into selectedItemMap from the index. This
	 * also adds shared targets that were never reached as included tree nodes.
	 */
	private void collectItems(Map<String, Transcript> selectedItemMap,
			Set<String> availableItems, Set<String> hiddenItems, TranscriptIndex transcript)
	{
		//	collect all items in a set
		final TreeIndex<Transcript> hierarchy = transcript.getDetailList();
		for (TreeNode<Transcript> node : hierarchy.getItems())
		{
			//	determine if we are going to allow activities coming from links
			boolean includeLinked = false;
			if (policy.isLinkedAllowed() && CourseStatus.isEnrolled(node.value.getStatus()))
			{
				includeLinked = true;
			}

			//	navigate the tree of items and mark the items that should be included
			collectNode(selectedItemMap, availableItems, hiddenItems, hierarchy, node, transcript, includeLinked);
		}

		//	preserve standalone shared items
		for (final String key : availableItems)
		{
			selectedItemMap.put(key, transcript.getDetail(key));
		}
	}


	/**
	 * Depth-first walk; children are always visited even when their parent is excluded, so an
	 * included child can appear under an excluded parent. When the linked flag is on, each
	 * included entry is also recorded as hidden.
	 */
	private void collectNode(Map<String, Transcript> selectedItemMap, Set<String> availableItems,
			Set<String> hiddenItems, TreeIndex<Transcript> hierarchy, TreeNode<Transcript> node,
			TranscriptIndex transcript, boolean includeLinked)
	{
		Transcript entry = node.value;
		if (shouldInclude(entry, transcript, includeLinked, availableItems))
		{
			if (includeLinked)
				hiddenItems.add(entry.getKey());

			selectedItemMap.put(entry.getKey(), entry);
		}

		for (TreeNode<Transcript> child : node.children)
		{
			collectNode(selectedItemMap, availableItems, hiddenItems, hierarchy, child, transcript, includeLinked);
		}
	}


	/**
	 * For a SHARED entry with a shared key, the referenced entry stands in for the checks, and a
	 * missing reference excludes the item. A SHARED entry with a blank key keeps itself as the
	 * reference. Container kinds go to includeLinked and all other kinds to includeUnlocked.
	 */
	private boolean shouldInclude(Transcript item, TranscriptIndex transcript, boolean includeLinked, Set<String> availableItems)
	{
		//	check, is the item declared shared and has a shared key?
		Transcript entryItem = item;
		if (item.getStatus() == CourseStatus.SHARED)
		{
			//	if this transcript has a reference to a shared key then lookup the item from the transcript
			if (StringUtils.isNotBlank(item.getSharedKey()))
				entryItem = transcript.getDetail(item.getSharedKey());

			//	shared that doesn't exists in the transcript shouldn't be shown
			if (entryItem == null)
				return false;
		}

		//	fetch the logic from the respective requirements
		return item.getKind() == Module.CONTAINER ?
				includeLinked(entryItem, item, includeLinked, availableItems) :
				includeUnlocked(entryItem, item, includeLinked, availableItems);
	}


	/**
	 * A pinned item is always included. Only when its shared counterpart is unpinned and linking
	 * is allowed are both keys marked available. An unpinned item is included only when linking is
	 * allowed, and then its key and its shared counterpart's key, if any, are marked available.
	 * Example: unpinned item X with pinned shared item S and the flag on gives true and marks {S,
	 * X}.
	 */
	private boolean includeLinked(Transcript sharedItem, Transcript item, boolean includeLinked, Set<String> availableItems)
	{

		//	is the item pinned?
		if (item.getScope().isPinned())
		{
			//	check linked shared items to see if they're pinned as well
			if (sharedItem != null && sharedItem.getScope().isPinned() == false)
			{
				//	include them when linked items can be included
				if (includeLinked)
				{
					availableItems.add(sharedItem.getKey());
					availableItems.add(item.getKey());
				}
			}
		}
		else
		{
			if (includeLinked == false)
				return false;

			if (sharedItem != null)
				availableItems.add(sharedItem.getKey());

			availableItems.add(item.getKey());
		}

		return true;
	}


	/**
	 * The checks run in a fixed order and the first match wins: missing reference false, enrolled
	 * true, placeholder false, pinned true. After those, linked inclusion marks both keys
	 * available and returns true, and anything else is false. Reordering them would, for example,
	 * let a pinned placeholder through.
	 */
	private boolean includeUnlocked(Transcript sharedItem, Transcript item, boolean includeLinked, Set<String> availableItems)
	{
		if (sharedItem == null)
			return false;

		if (CourseStatus.isEnrolled(sharedItem.getStatus()))
			return true;

		if (CourseStatus.isPlaceholder(sharedItem.getStatus()))
			return false;

		//	is the item pinned?
		if (sharedItem.getScope().isPinned())
			return true;

		//	are we including linked items?
		if (includeLinked)
		{
			availableItems.add(sharedItem.getKey());
			availableItems.add(item.getKey());
		}
		else
		{
			return false;
		}

		return true;
	}


	/**
	 * Bundles come from two sources. For entries whose course code the services know, the matching
	 * bundle is taken from that course's own language bundles. Entries with an unknown course code
	 * queue their language code for one batch database lookup. If the course is known but has no
	 * bundle with a matching code, nothing is queued and that entry gets no bundle. Without a
	 * context or services, every language code goes to the database.
	 */
	private Map<String, LearningObject> loadLanguageBundles(Connection apptConnection, Collection<Transcript> transcripts)
	{
		Map<String, LearningObject> bundles = Maps.newHashMap();
		Set<String> intlsToLookup = Sets.newHashSet();

		Map<String, Enrollment> intlCourses = null;
		if (appContext != null && appContext.services() != null)
		{
			// One batch lookup for all distinct course codes instead of one call per entry.
			Set<String> courseCodes = transcripts.stream().map(CourseItemTree::codeOf).collect(Collectors.toSet());
			intlCourses = appContext.services().lookupByCodes(courseCodes);
		}
		else
		{
			intlCourses = ImmutableMap.of();
		}


		for (Transcript transcript : transcripts)
		{
			//	lookup the course by course code
			String courseCode = transcript.getCourseCode();
			String languageCode = transcript.getLanguageBundleId();
			if (intlCourses.containsKey(courseCode))
			{
				//	check the language bundles for a match
				for (LearningObject bundle : intlCourses.get(courseCode).getLanguageBundles())
				{
					//	if we have a match then mark it and break
					if (bundle.getCode().equals(transcript.getLanguageBundleId()))
					{
						bundles.put(bundle.getCode(), bundle);
						break;
					}
				}
			}
			else
			{
				intlsToLookup.add(languageCode);
			}
		}


		//	if we didn't find all of the bundles in the course record then lookup the rest in the db
		if (!intlsToLookup.isEmpty())
		{
			// Created with only the connection; the five other arguments are passed as null.
			LanguageBundleService bundleMgr = new LanguageBundleService(apptConnection, null, null, null, null, null);
			List<LearningObject> foundBundles = bundleMgr.loadBundles(intlsToLookup);
			for (LearningObject bundle : foundBundles)
			{
				bundles.put(bundle.getCode(), bundle);
			}
		}

		return bundles;
	}


	/**
	 * As called from buildItemList, availableItems holds the keys from ItemAccess.resolveAccess.
	 * hiddenItems holds the keys the include checks marked available, and lockedItems holds the
	 * keys they marked hidden. An item is enabled when its key is in the first set, or when it is
	 * SHARED and its shared key is in that set. The list follows the map's iteration order and is
	 * sorted later.
	 */
	private List<ItemWrapper> buildItems(Map<String, Transcript> items, Set<String> availableItems,
			Set<String> hiddenItems, Set<String> lockedItems, Map<String, LearningObject> intlBundles)
	{
		final List<ItemWrapper> entryList = Lists.newArrayList();
		for (Transcript transcript : items.values())
		{
			final String itemCode = transcript.getKey();
			boolean isEnabled = false;

			//	if this is an available item then it's enabled
			if (availableItems.contains(itemCode))
				isEnabled = true;
			else if (transcript.getStatus() == CourseStatus.SHARED && availableItems.contains(transcript.getSharedKey()))
				isEnabled = true;

			//	create the course item from the transcript entry
			Course newItem = new Course();
			newItem.setCode(itemCode);
			newItem.setKind(transcript.getKind());
			newItem.setCourseCode(transcript.getCourseCode());
			newItem.setSection(transcript.getSectionId());
			newItem.setStatus(transcript.getStatus());
			newItem.setLevel(transcript.getLevel());
			newItem.setOrder(transcript.getDisplayOrder());
			newItem.setTitle(transcript.getTitle());
			newItem.setDuration(transcript.getDuration());
			newItem.setDescription(transcript.getDescription());
			newItem.setSharedKey(transcript.getSharedKey());
			// An empty linked key falls back to the item's own code, so isLinked-style comparisons
			// see the item as linking to itself.
			newItem.setLinkedKey(StringUtils.defaultIfEmpty(transcript.getLinkedKey(), itemCode));
			newItem.setGroupName(transcript.getGroupKey());
			newItem.setScore(transcript.getScore());
			newItem.setAttempts(transcript.getAttempts());
			newItem.setDueDays(transcript.getDueDays());
			newItem.setEnabled(isEnabled);
			newItem.setRequired(transcript.isRequired());
			newItem.setTranscriptEntry(transcript);
			newItem.setStartTime(transcript.getStartDate());
			newItem.setLanguageCode(transcript.getLanguageBundleId());
			newItem.setDisplayTitle(transcript.getTitle());
			newItem.setLocked(lockedItems.contains(itemCode));
			newItem.setHidden(hiddenItems.contains(itemCode));
			newItem.setLanguageBundle(intlBundles.get(transcript.getLanguageBundleId()));
			newItem.setMandatory(transcript.isMandatory());

			//	apply any required item status changes
			updateItemStatusFor(transcript, newItem);

			//	add the new item to the list of returned items
			ItemWrapper newEntry = new ItemWrapper(newItem, isEnabled, null);
			entryList.add(newEntry);
		}

		return entryList;
	}


	/**
	 * Applies only to entries whose linked key is set and differs from their own key. For those,
	 * it reads the first transcript record of the linked key and its section list. Otherwise, and
	 * when no section matches, position stays 0 and flagged stays null. A record without an
	 * equivalency is logged and treated the same way. A found section supplies its enabled flag
	 * and rank.
	 */
	private void updateItemStatusFor(Transcript transcript, Course newItem)
	{
		int sortOrder = 0;
		Boolean selected = null;
		if (transcript.getLinkedKey() != null && !transcript.getKey().equals(transcript.getLinkedKey()))
		{
			//	grab the linked record from the transcript
			TranscriptRecord rec = this.transcript.getFirstRecord(transcript.getLinkedKey());

			//	without a course reference we can't do anything
			if (rec.getEquivalency() == null)
			{
				LoggerFactory.getLogger().error(
						String.format(decode(7836, 7646),
								transcript.getKey(),
								transcript.getLinkedKey()));
			}
			else	//	we have a valid course reference
			{
				//	find the item in the list of sections
				CourseSection section = rec.getEquivalency().getEntries().get(transcript.getCourseCode(), transcript.getSectionId());
				if (section != null)
				{
					selected = section.isEnabled();
					sortOrder = section.getRank();
				}
			}
		}
		newItem.setPosition(sortOrder);
		newItem.setFlagged(selected);
	}


	/**
	 * Only container items are checked. A course the services know is excluded when its session
	 * for the item's section is RETIRED. Containers the services do not know are grouped by course
	 * code and handed to CourseAssociationDao together with the exclusion set. The returned list
	 * keeps the input order minus the excluded keys.
	 */
	private List<ItemWrapper> removeRetired(List<ItemWrapper> items, Connection connection)
	{
		//	build the exclusion set
		final Set<String> exclusions = Sets.newHashSet();
		Multimap<String, Course> toUpdate = HashMultimap.create();

		for (ItemWrapper item : items)
		{
			Course course = ItemWrapper.getItem(item);
			String courseCode = course.getCode();
			String sectionCode = course.getSectionCode();

			if (course.getKind() == Module.CONTAINER)
			{
				//	lookup the course
				if (appContext != null
						&& appContext.services() != null
						&& appContext.services().containsCourse(courseCode))
				{
					CourseContainer match = (CourseContainer) appContext.services().getCourseOrNull(courseCode);

					//	exclude any retired sessions
					Optional<CourseSession> session = Optional.fromNullable(match.findSession(sectionCode));
					if (session.isPresent() && session.get().getStatus() == com.lorlator.appl.allocation.EnrollmentStatus.RETIRED)
						exclusions.add(course.getKey());
				}
				else
				{
					toUpdate.put(courseCode, course);
				}
			}
		}

		if (!toUpdate.isEmpty())
			new CourseAssociationDao(connection).updateSessions(toUpdate, exclusions);

		//	filter the final list of items based on the exclusions
		List<ItemWrapper> filtered = Lists.newArrayList();
		for (ItemWrapper item : items)
		{
			if (!exclusions.contains(ItemWrapper.getItem(item).getKey()))
				filtered.add(item);
		}

		return filtered;
	}


	/**
	 * In flat mode the method returns before any AICC work. Otherwise, items with a non-empty
	 * group name are grouped by that name and passed to AiccItemUpdater in a single call, and no
	 * call is made when there are none.
	 */
	private void saveAiccEntries(List<ItemWrapper> items, Connection apptConnection)
	{
		//	in flat mode only the positions are refreshed
		if (policy.isFlat())
		{
			for (ItemWrapper wrapper : items)
			{
				final Course item = ItemWrapper.getItem(wrapper);
				item.setPosition(item.getPosition());
			}
			return;
		}

		//	---------------------
		//	handle the aicc items
		//	---------------------
		Multimap<String, Course> aiccItems = HashMultimap.create();
		for (ItemWrapper wrapper : items)
		{
			final Course item = ItemWrapper.getItem(wrapper);
			String groupName = item.getGroupName();

			//	filter out the non-aicc items
			if (!StringUtils.isEmpty(groupName))
				aiccItems.put(groupName, item);
		}

		if (!aiccItems.isEmpty())
		{
			AiccItemUpdater aiccUpdater = new AiccItemUpdater();
			aiccUpdater.update(aiccItems, apptConnection);
		}
	}


	/**
	 * Items whose kind reports isSelfContained are grouped by path key and saved by CourseHelper
	 * in one call; nothing is written when none qualify.
	 */
	private void saveCourseRecords(List<ItemWrapper> finalItems, Connection apptConnection)
	{
		//	------------------------
		//	handle the course items
		//	------------------------
		Multimap<String, Course> toUpdate = HashMultimap.create();
		for (ItemWrapper wrapper : finalItems)
		{
			final Course item = ItemWrapper.getItem(wrapper);
			String courseCode = item.getPathKey();

			if (item.getKind().isSelfContained())
				toUpdate.put(courseCode, item);
		}

		if (!toUpdate.isEmpty())
		{
			CourseHelper updater = new CourseHelper(apptConnection);
			updater.save(toUpdate);
		}
	}


	/**
	 * Splits the items in two. Those whose code the services return are enriched in memory by the
	 * apply helpers. The rest are queued for the database by activity, by path key, and either by
	 * section code for non-containers or by code plus section for containers. Each DAO is then
	 * called only when its group is non-empty, in the fixed order booking, course item, category,
	 * section, link, association.
	 */
	private void persistChanges(List<ItemWrapper> finalItems, Connection apptConnection)
	{
		//	------------------------
		//	handle the course items
		//	------------------------
		Multimap<String, Course> toUpdate = HashMultimap.create();
		Multimap<String, Course> categoryByPath = HashMultimap.create();

		Multimap<String, Course> sectionByGroup = HashMultimap.create();
		Multimap<String, Course> linksByPath = HashMultimap.create();
		Multimap<EnrollmentKey, Course> sectionByCodeAndGroup = HashMultimap.create();


		Map<String, Enrollment> courses = null;
		if (appContext != null && appContext.services() != null)
		{
			// Looked up by item code, the same key that containsKey tests below.
			Set<String> courseCodes = finalItems.stream().map(CourseItemTree::codeOf).collect(Collectors.toSet());
			courses = appContext.services().lookupByCodes(courseCodes);
		}
		else
		{
			courses = ImmutableMap.of();
		}

		for (ItemWrapper wrapper : finalItems)
		{
			final Course item = ItemWrapper.getItem(wrapper);
			final String activityID = item.getCode();
			final String courseCode = item.getPathKey();
			final String sectionCode = item.getSectionCode();

			//	update the item from the fetched course if available
			if (courses.containsKey(activityID))
			{
				final Enrollment courseInfo = courses.get(activityID);
				applyBundleInfo(item, courseInfo);
				applyLanguageName(item, courseInfo);
				applyCourseInfo(item, courseInfo);
				applySectionInfo(item, courseInfo);
				applyLearningInfo(item, courseInfo);
				applyHandlerInfo(item, courseInfo);
			}
			else
			{
				toUpdate.put(activityID, item);
				categoryByPath.put(courseCode, item);

				if (item.getKind() != Module.CONTAINER)
				{
					sectionByGroup.put(sectionCode, item);
				}
				else
				{
					//	when it's a linked entry - put it into the link multimaps
					linksByPath.put(activityID, item);
					sectionByCodeAndGroup.put(new EnrollmentKey(activityID, sectionCode), item);
				}
			}
		}

		//	update activities
		if (!toUpdate.isEmpty())
		{
			BookingDao linkedDao = new BookingDao(apptConnection);
			linkedDao.update(toUpdate);

			CourseItemDao courseItemDao = new CourseItemDao(apptConnection);
			courseItemDao.update(toUpdate);
		}

		//	update category
		if (!categoryByPath.isEmpty())
		{
			LearningObjectWriter updater = new LearningObjectWriter(apptConnection, LearningObjectType.COURSE);
			updater.update(categoryByPath);
		}

		//	update sections
		if (!sectionByGroup.isEmpty())
		{
			ConnectionProvider pathMgr = new ConnectionProvider(apptConnection);
			pathMgr.saveAll(sectionByGroup);
		}

		//	update linked items
		if (!linksByPath.isEmpty())
		{
			final CourseLinkDao linksDao = new CourseLinkDao(apptConnection);
			linksDao.update(linksByPath);
		}

		//	update the linked sections
		if (!sectionByCodeAndGroup.isEmpty())
		{
			final CourseAssociationDao linksDao = new CourseAssociationDao(apptConnection);
			linksDao.update(sectionByCodeAndGroup);
		}
	}


	/**
	 * Takes the title of the first language bundle whose code equals the item's path key; the
	 * language name is left unchanged when none matches.
	 */
	private void applyLanguageName(Course item, Enrollment courseInfo)
	{
		for (LearningObject bundle : courseInfo.getLanguageBundles())
		{
			if (bundle.getCode().equals(item.getPathKey()))
			{
				item.setLanguageName(bundle.getTitle());
				break;
			}
		}
	}


	/**
	 * Builds a CourseScope from the enrollment's scope id and name and copies it with the catalog,
	 * path key, code, section and state codes onto the item.
	 */
	public static void applyBundleInfo(Course item, Enrollment courseInfo)
	{
		final CourseScope instField = new CourseScope(courseInfo.getScopeId(), courseInfo.getScopeName());
		item.setScopeInfo(courseInfo.getCatalogId(), instField, courseInfo.getPathKey(), courseInfo.getCode(), courseInfo.getSectionCode(), courseInfo.getStateCode());
	}


	/**
	 * Only composite enrollments carry location, term, seat counts and room; other enrollments
	 * leave the item unchanged.
	 */
	private void applyCourseInfo(Course item, Enrollment courseInfo)
	{
		if (courseInfo instanceof CompositeEnrollment)
		{
			CompositeEnrollment record = (CompositeEnrollment)courseInfo;
			item.setRecordInfo(record.getLocation(), record.getTerm(), record.getMaxSeats(), record.getAvailableSeats(), record.getRoom());
		}
	}


	private void applyHandlerInfo(Course item, Enrollment courseInfo)
	{
		if (courseInfo instanceof CourseContainer)
		{
			CourseContainer path = (CourseContainer)courseInfo;
			item.setHandlerInfo(path.getHandlerKey(), path.getHandlerTitle(), path.getHandlerState());
		}
	}


	/**
	 * Looks up the composite enrollment's session for the item's section code. When found, it
	 * copies the session's user id, start–end window, remaining seats and full flag onto the item.
	 * With no matching session the item is left as is.
	 */
	public static void applySectionInfo(Course item, Enrollment courseInfo)
	{
		if (courseInfo instanceof CompositeEnrollment)
		{
			CompositeEnrollment record = (CompositeEnrollment)courseInfo;
			CourseSession charge = record.findSession(item.getSectionCode());
			if (charge != null)
			{
				ScheduleWindow window = new ScheduleWindow(charge.getStartTime(), charge.getEndTime());
				item.setScheduleInfo(charge.getUserId(), window, charge.getRemainingSeats(), charge.isFull());
			}
		}
	}


	/**
	 * For course containers, a matching session sets the user id and full flag with an empty
	 * window and zero seats; non-containers and unmatched sections are left untouched.
	 */
	public static void applyLearningInfo(Course item, Enrollment courseInfo)
	{
		if (courseInfo instanceof CourseContainer)
		{
			CourseContainer path = (CourseContainer)courseInfo;
			CourseSession child = path.findSession(item.getSectionCode());

			if (child != null)
			{
				final ScheduleWindow window = new ScheduleWindow(null, null);
				final int seats = 0;
				item.setScheduleInfo(child.getUserId(), window, seats, child.isFull());
			}
		}
	}


	/**
	 * A null or empty selection returns a new empty list with no access check and no writes.
	 * Otherwise the order is fixed: resolve access, build items, drop retired ones, persist, save
	 * records, save AICC, sort, then prepare the pinned, enabled-filtered items. Sorting fixes the
	 * relative order of top-level items, because rebuildTree later keeps entries in list order for
	 * roots.
	 */
	public final List<ItemWrapper> buildItemList(Connection apptConnection, Map<String, Transcript> items,
		Set<String> available, Set<String> hidden, Map<String, LearningObject> intlBundles, TranscriptIndex transcript)
	{
		//	check the query item count
		if (items == null || items.size() == 0)
			return Lists.newArrayList();

		final Set<String> accessibleItems = ItemAccess.resolveAccess(appContext, apptConnection, courseId, transcript);
		final List<ItemWrapper> entries = buildItems(items, accessibleItems, available, hidden, intlBundles);

		//	update the entries w/our back end info.
		final List<ItemWrapper> finalItems = removeRetired(entries, apptConnection);
		persistChanges(finalItems, apptConnection);
		saveCourseRecords(finalItems, apptConnection);
		saveAiccEntries(finalItems, apptConnection);

		//	sort the items
		Collections.sort(finalItems, createComparator(policy.isFlat()));

		// Passes a copy of the selection explicitly because getLoadedItemMap still returns null
		// during load.
		Course.prepareAll(filterItems(finalItems, ItemScope.PINNED_ONLY, ImmutableMap.copyOf(items), false));

		//	return all items
		return finalItems;
	}


	/**
	 * A true flag, which callers pass as policy.isFlat(), picks PinnedFirstComparator; protected
	 * so a subclass can supply another ordering.
	 */
	protected Comparator<ItemWrapper> createComparator(boolean isSorted)
	{
		return isSorted ? new PinnedFirstComparator(this) : new DefaultComparator(this);
	}


	//==========================================
	//	ACCESSORS
	//==========================================

	public final List<Course> getItems(Connection apptConnection, boolean refresh)
	{
		// The refresh argument is passed as ownerRights: true means all entries, false means only
		// those passing VisibleItemFilter. Disabled items are allowed through the filter.
		return fetchItems(apptConnection, refresh, ItemScope.PINNED_ONLY, true);
	}


	public final List<Course> getVisibleItems(Connection apptConnection, boolean refresh)
	{
		// Same as getItems except that disabled items are filtered out.
		return fetchItems(apptConnection, refresh, ItemScope.PINNED_ONLY, false);
	}


	/**
	 * Loads first, then filters entries, or only those accepted by VisibleItemFilter when
	 * ownerRights is false. The loaded item map is passed so shared items can be checked against
	 * their target entry's scope.
	 */
	private final List<Course> fetchItems(Connection apptConnection, boolean ownerRights,
		Set<ItemScope> scopes, boolean includeDisabled)
	{
		//	ensure we're loaded
		load(apptConnection);

		if (ownerRights)
		{
			return filterItems(entries, scopes, getLoadedItemMap(), includeDisabled);
		}
		else	//	otherwise only the visible entries are considered
		{
			List<ItemWrapper> visibleItems = CollectionUtil.filter(entries, new VisibleItemFilter(this));
			return filterItems(visibleItems, scopes, getLoadedItemMap(), includeDisabled);
		}
	}


	/**
	 * FluentIterable.toList copies eagerly into an immutable list, so later changes to entries do
	 * not show in the result.
	 */
	private List<Course> filterItems(List<ItemWrapper> entryList, Set<ItemScope> scopes, final ImmutableMap<String, Transcript> tempMap, boolean includeAll)
	{
		return FluentIterable
			.from(entryList)
			.filter(new ItemFilterPredicate(this, includeAll, tempMap, scopes))
			.transform(new ItemToCourse(this))
			.toList();
	}


	/**
	 * With includeAll false this always answers false; otherwise linked items pass and others need
	 * isSelected.
	 */
	private boolean isEnabledFor(ItemWrapper entry, boolean includeAll)
	{
		//	if we're excluding disabled items then don't return it
		if (includeAll == false)
			return false;

		//	linked items are always included
		final Course targetItem = ItemWrapper.getItem(entry);
		if (targetItem.isLinked())
			return true;

		//	otherwise the item must be selected
		return ItemWrapper.getItem(entry).isSelected();
	}


	/**
	 * A SHARED item whose target is in tempMap is judged by the target's scope. An item without
	 * any transcript entry counts as available. Otherwise the entry's scope must be in scopes. A
	 * null tempMap, as during load, means every item is judged by its own entry.
	 */
	private boolean isAvailable(final ItemWrapper entry, final ImmutableMap<String, Transcript> tempMap, Set<ItemScope> scopes)
	{
		//	get the transcript entry for the item - if the item is not shared then use it
		Transcript entryItem = ItemWrapper.getItem(entry).transcriptEntry;

		if (CourseStatus.SHARED == ItemWrapper.getItem(entry).getStatus() && tempMap != null &&
			tempMap.containsKey(ItemWrapper.getItem(entry).getSharedKey()))
		{
			//	if this item is shared then use the entry of the shared item
			entryItem = tempMap.get(ItemWrapper.getItem(entry).getSharedKey());
		}

		//	check the scope of the entry
		boolean isAvailable = true;
		if (entryItem != null)
		{
			isAvailable = scopes.contains(entryItem.getScope());
		}

		return isAvailable;
	}


	//==========================================
	//	LOOKUP
	//==========================================

	public Course findItem(Connection apptConnection, String courseCode, @Deprecated ResourceBundle bundle)
	{
		// The bundle argument is ignored.
		return findItemByCode(apptConnection, courseCode);
	}


	public Course findItemByCode(Connection apptConnection, String courseCode)
	{
		return findItemIn(apptConnection, courseCode, ItemScope.PINNED_ONLY);
	}


	/**
	 * A null code returns null without loading. Otherwise it loads, searches every item including
	 * disabled ones by ownerKey in the given scopes, and falls back to pendingItems. The first
	 * match in list order wins.
	 */
	public Course findItemIn(Connection apptConnection, String courseCode, Set<ItemScope> scopes)
	{
		//	check matching course activities first then the pending ones
		if (courseCode != null)
		{
			List<Course> items = fetchItems(apptConnection, true, scopes, true);
			for (Course matchingAct : items)
			{
				if (courseCode.equals(matchingAct.ownerKey))
					return matchingAct;
			}

			//	locate matching entries from the list of pending items
			for (Course matchingAct : pendingItems)
			{
				if (courseCode.equals(matchingAct.ownerKey))
					return matchingAct;
			}
		}

		return null;
	}


	public Course lookupItem(Connection apptConnection, String courseCode, @Deprecated ResourceBundle bundle)
	{
		return lookupItemByCode(apptConnection, courseCode);
	}


	/**
	 * Matches by upi through matchByKey, first among the enabled items of the whole tree and then
	 * among pendingItems.
	 */
	public Course lookupItemByCode(Connection apptConnection, String courseCode)
	{
		//	check matching course activities first then the pending ones
		List<Course> visibleItemList = getVisibleItems(apptConnection, true);
		Course myActivity = matchByKey(courseCode, visibleItemList);

		if (myActivity != null)
			return myActivity;

		//	locate matching entries from the list of pending items
		myActivity = matchByKey(courseCode, pendingItems);
		if (myActivity != null)
			return myActivity;

		return null;
	}


	public final Course lookupItemByCodes(Connection apptConnection, String sectionCode,
			String courseCode, String personalCode, @Deprecated ResourceBundle bundle)
	{
		//	check matching course activities first then the pending ones
		List<Course> visibleItemList = getVisibleItems(apptConnection, true);
		// The caller's sectionCode is compared with each item's upi, courseCode with linkedPath
		// and personalCode with the parent key or section code, as matchItem's parameters show.
		Course myActivity = matchItem(sectionCode, courseCode, personalCode, visibleItemList);

		if (myActivity != null)
			return myActivity;

		//	locate matching entries from the list of pending items
		myActivity = matchItem(sectionCode, courseCode, personalCode, pendingItems);
		if (myActivity != null)
			return myActivity;

		return null;
	}


	/**
	 * A blank upi returns null. Among items with equal upi, a null activityClass only matches an
	 * item with no linked path, no parent and a null otherData. An activityClass equal to the
	 * item's linked path needs otherData equal to the parent key. Any other activityClass matches
	 * when the item's section code equals otherData. The first match in list order wins.
	 */
	private final static Course matchItem(String upi, String activityClass,
			String otherData, List<Course> coursePathList)
	{
		if (StringUtils.isBlank(upi))
			return null;

		for (Course element : coursePathList)
		{
			if (!upi.equals(element.upi))
				continue;

			if (activityClass == null)
			{
				if (element.linkedPath == null && otherData == null
						&& element.getParentKey() == null)
				{
					return element;
				}
			}
			else if (activityClass.equals(element.linkedPath))
			{
				if (otherData != null && otherData.equals(element.getParentKey()))
				{
					return element;
				}
			}
			else if (element.getSectionCode() != null
					&& element.getSectionCode().equals(otherData))
			{
				return element;
			}
		}

		return null;
	}


	/**
	 * Among items with equal upi, an unlinked item matches only without a parent. A linked item
	 * matches only with a parent and when it is open or not SHARED. A linked item without a parent
	 * never matches.
	 */
	private final Course matchByKey(String activityID, List<Course> coursePathList)
	{
		if (activityID == null)
			return null;

		for (Course element : coursePathList)
		{
			if (!activityID.equals(element.upi))
				continue;

			if (element.linkedPath == null)
			{
				//	an activity without a parent is a match
				if (element.getParentKey() == null)
					return element;
			}
			else if (element.getParentKey() != null)
			{
				//	we if we have an open entry then return it - we have a match
				if (element.isOpen())
					return element;

				//	if this parent is not a shared parent, then return it
				if (element.getStatus().equals(CourseStatus.SHARED) == false)
					return element;
			}
		}

		return null;
	}


	/**
	 * Flat policy stores the filtered list as is; non-flat policy stores a copy made through
	 * CollectionUtil.copyOf.
	 */
	public final void refreshVisibility()
	{
		final boolean showDisabledItems = !policy.isFlat();
		rebuildVisible(showDisabledItems);
	}


	/**
	 * Clears visibleItems first so that an empty or unloaded tree leaves it null rather than
	 * stale. The flag only chooses whether to copy; computeVisible always filters with includeAll
	 * false.
	 */
	private final void rebuildVisible(final boolean includeDisabled)
	{
		visibleItems = null;

		//	if we've never loaded our items then return
		if (entries == null || entries.isEmpty())
			return;

		//	rebuild the visible items set
		visibleItems = includeDisabled ? CollectionUtil.copyOf(computeVisible()) : computeVisible();
	}


	/**
	 * Uses getLoadedItemMap, which is null until loaded is set, so shared items are only checked
	 * against their target's scope after loading completes.
	 */
	private final List<Course> computeVisible()
	{
		return filterItems(entries, ItemScope.PINNED_ONLY, getLoadedItemMap(), false);
	}


	/**
	 * Roots are items with no group id, or whose group id is not the code of any loaded item. Such
	 * orphans are promoted to the top level instead of being dropped. Each root is followed by its
	 * descendants, found under the Optional of the current item's ownerKey in the
	 * ParentKeyFunction index. Example: A with no group, B grouped under A, and C grouped under a
	 * missing code give A, B, C when B is indexed under A.
	 */
	private final void rebuildTree(Connection apptConnection)
	{
		//	if we have no items then return
		if (entries == null)
			return;

		//	build a multimap of parent categories
		final ImmutableListMultimap<Optional<String>, ItemWrapper> index = Multimaps
			.index(entries, new ParentKeyFunction(this));
		final ImmutableListMultimap<String, ItemWrapper> codeMap = Multimaps
			.index(entries, CourseItemTree::codeOf);

		//	add each top level item followed by its nested children
		final List<ItemWrapper> newItems = new ArrayList<ItemWrapper>();
		for (ItemWrapper entry : entries)
		{
			if ((!ItemWrapper.getItem(entry).getGroupId().isPresent() || !codeMap.containsKey(ItemWrapper.getItem(entry).getGroupId().get())))
				addWithChildren(newItems, entry, index);
		}

		//	set the entry list to be the newly built item list
		entries = newItems;
	}


	/**
	 * Pre-order depth-first copy: the parent is added before its children, and siblings are taken
	 * in ConditionCombinator's sorted order.
	 */
	private static void addWithChildren(final List<ItemWrapper> newItems, ItemWrapper curItem,
		ImmutableListMultimap<Optional<String>, ItemWrapper> index)
	{
		//	add the current item to the list
		newItems.add(curItem);

		//	loop through each of the children in sorted order
		final Collection<ItemWrapper> children = new ConditionCombinator().immutableSortedCopy(index.get(Optional.of(ItemWrapper.getItem(curItem).ownerKey)));
		for (ItemWrapper entry : children)
		{
			addWithChildren(newItems, entry, index);
		}
	}


	//==========================================
	//	RETRIEVE SORTED TREE
	//==========================================

	public final List<Course> getItemsForBundle(Connection apptConnection,
		@Deprecated ResourceBundle bundle)
	{
		// The bundle argument is ignored.
		return getItemList(apptConnection);
	}


	/**
	 * Returns the stored visible list itself, which is null when the loaded tree has no entries.
	 */
	public final List<Course> getItemList(Connection apptConnection)
	{
		load(apptConnection);
		return visibleItems;
	}


	//==========================================
	//	ENROLLMENT
	//==========================================

	public final Course enroll(ContextManager applicationContext, Connection apptConnection,
			User user, String courseCode, String sectionCode,
			Module itemKind, AuditLogger auditor)
	{
		// The empty key tells enrollWith to find or create the transcript key itself.
		String loggingKey = "";

		return enrollWith(applicationContext, apptConnection, user, courseCode, sectionCode, itemKind, auditor, loggingKey);
	}


	/**
	 * Checks the itemsByKey cache first. When loggingKey is empty, it looks up an
	 * ADMINISTRATIVE_ENTRY transcript key, and when none exists it creates a record through
	 * resolveKey. A non-empty loggingKey is used as given. A found item is cached, and a missing
	 * one raises AccessException naming the course and section codes.
	 */
	public final Course enrollWith(ContextManager applicationContext, Connection apptConnection,
		User user, String courseCode, String sectionCode,
		Module itemKind, AuditLogger auditor, String loggingKey)
	{
		//  check the activity map for a result
		final String mapKey = courseCode + sectionCode;
		Course itemHaving = itemsByKey.get(mapKey);

		if (itemHaving != null)
			return itemHaving;

		//  lookup the activity ID from the transcript - if none exists then create one
		if(loggingKey.equals("")) {
			loggingKey = new TranscriptDao(apptConnection, applicationContext.services())
				.findKey(user.getUserId(), courseCode, sectionCode, itemKind, CourseStatus.ADMINISTRATIVE_ENTRY.ordinal());
			if (loggingKey == null)
				loggingKey = resolveKey(applicationContext, apptConnection, user, courseCode, sectionCode, itemKind, auditor);
		}

		itemHaving = queryItem(apptConnection, courseCode, sectionCode, itemKind, loggingKey);

		//	cache the item
		if (itemHaving != null)
		{
			itemsByKey.put(mapKey, itemHaving);
		}
		else
		{
			throw new AccessException(decode(7838, -646) + courseCode + decode(7833, -16095) + sectionCode);
		}


		//  return the item we created/found
		return itemHaving;
	}


	/**
	 * Turns auto-commit off when it is on. It then loads the course, requires its type to equal
	 * itemKind (or throws IllegalArgumentException), builds the record entry and saves it. Commit
	 * and rollback act on the whole connection, so any earlier uncommitted work on it shares the
	 * outcome. Returns the new record id, or null when the save is rejected. SQLExceptions are
	 * rethrown unchecked.
	 */
	public final String resolveKey(ContextManager applicationContext, Connection apptConnection,
			User user, String courseCode, String sectionCode,
			Module itemKind, AuditLogger auditor)
	{
		try
		{
			//	ensure we're not in auto-commit mode
			if (apptConnection.getAutoCommit())
				apptConnection.setAutoCommit(false);

			Enrollment enrollingPath = applicationContext.services().findCourseById(apptConnection, courseCode);

			if (enrollingPath.getType() != itemKind)
				throw new IllegalArgumentException();

			//	create the necessary components for the course record
			CourseRecordEntry courseRecord = new CourseRecordEntry(user, enrollingPath,
				sectionCode, enrollingPath.createRecord(user, sectionCode, apptConnection),
				applicationContext.getUserContext(), user.getUserId());

			//	save the record
			boolean validRecord = applicationContext.getAssignmentWriter().save(apptConnection, courseRecord);

			//	if the save passes then commit and return the id
			if (validRecord)
			{
				apptConnection.commit();
				return courseRecord.getRecordId();
			}
			else
			{
				apptConnection.rollback();
				return null;
			}
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}


	/**
	 * Resolves the locked keys first so the row mapper can mark locked items. Non-container kinds
	 * query with course, section and loggingKey and map through CourseItemLookup. Containers use
	 * the shared query with course, section and this tree's courseId and map through
	 * AllItemLookup.
	 */
	public final Course queryItem(Connection apptConnection, String courseCode,
			String sectionCode, Module itemKind, String loggingKey)
	{
		//  fetch the lock set so we can indicate which items have been locked
		final Set<String> lockedItems = ItemAccess.resolveAccess(appContext, apptConnection, courseId);

		//  lookup the item from our transcript
		if (itemKind != Module.CONTAINER)
		{
			return new BooleanQuery2(null, itemQuery(), new StringParam(courseCode),
				new StringParam(sectionCode), new StringParam(loggingKey))
				.fetchValue(decode(7839, 20206), apptConnection,
					new CourseItemLookup(this, lockedItems, loggingKey, itemKind, courseCode, sectionCode));
		}

		return new BooleanQuery2(null, sharedQuery(), new StringParam(courseCode),
			new StringParam(sectionCode), new StringParam(courseId))
			.fetchValue(decode(7837, 18912), apptConnection,
				new AllItemLookup(this, lockedItems, loggingKey, itemKind, courseCode, sectionCode));
	}


	private final static String itemQuery()
	{
		StringBuilder query = new StringBuilder();
		query.append(decode(7834, 25379));
		return query.toString();
	}


	private final static String sharedQuery()
	{
		return decode(7835, 8889);
	}



	public final boolean isLoaded()
	{
		return loaded;
	}


	@Override
	public final String toString()
	{
		return decode(7832, -9155) + courseId + "";
	}



	// Marks the item as reloaded and rebuilds the visible items.
	public final void updateItemStatus(Course objItem)
	{
		if (objItem == null)
			return;

		objItem.setLoadedAt(Clock.now());
		rebuildVisible(true);
	}


	//	interface methods
	public final List<Course> refreshProgress(Connection apptConnection,
		CourseFinder pathman,
		@Deprecated ResourceBundle uiTexts, boolean refresh)
	{
		//	ensure we're loaded
		load(apptConnection);

		if (entries != null && !entries.isEmpty())
		{
			for (Course item : visibleItems)
			{
				//	set the info for the item's launchable course
				item.setCourseInfo(pathman.find(apptConnection, item.upi));

				//	refresh the progress of the item
				if (refresh)
					item.load(apptConnection);
			}
		}

		//	sort the final list as necessary
		return new ItemSorter(this)
			.sortedCopy(computeVisible());
	}


	/**
	 * A null visible list yields an immutable empty list; uiTexts is not used.
	 */
	public final List<Course> filterVisible(ResourceBundle uiTexts, boolean isVisible,
			Connection apptConnection, boolean showFTFSectionDetails, boolean isStudent)
	{
		List<Course> items = getItemList(apptConnection);
		if (items == null)
			return Collections.emptyList();

		//	return a filtered collection based on the given flags
		return CollectionUtil.filter(items,
			new VisibilityFilter(this, isStudent, isVisible, showFTFSectionDetails, apptConnection));
	}


	/**
	 * 	Loads the tree if it has not been loaded yet.
	 */
	public final boolean hasItems(Connection apptConnection, @Deprecated ResourceBundle uiTexts)
	{
		//	ensure the participant has loaded
		load(apptConnection);

		//	if we have no entries then we have no items - otherwise return true
		return entries == null ? false : !entries.isEmpty();
	}


	/**
	 * getFloat returns 0 for SQL NULL, so wasNull must be checked to tell a real 0 from no value.
	 * Example: NULL gives null, -999 gives null, 12.5 gives 12.5.
	 */
	private static final Float readScore(ResultSet itemResults, int idx) throws SQLException
	{
		final float fScore = itemResults.getFloat(idx);

		//	set the score to null if it's empty
		if (itemResults.wasNull() || fScore == MISSING_SCORE)
			return null;

		return fScore;
	}


	//==========================================
	//	SHARED ITEMS AND SIGNATURES
	//==========================================

	public static final Course findSharedItem(Connection apptConnection,
			CourseItemTree myTree, @Deprecated ResourceBundle uiTexts,
			String activityTitle)
	{
		if (myTree == null)
			return null;

		//	iterate through our activity list and find all elements by title
		Iterable<Course> matchingItems = Iterables.filter(myTree.getVisibleItems(apptConnection, true), new MatchingNameFilter(activityTitle));

		//	mark the pending status for any item set with a shared key
		for (Course matchingAct : matchingItems)
		{
			if (matchingAct.getStatus() == CourseStatus.SHARED)
			{
				final Course sharedItem = myTree.findItemByCode(apptConnection, matchingAct.getSharedKey());
				if (sharedItem != null)
					sharedItem.setPending(true);
			}
		}

		Iterable<Course> remainingItems = Iterables.filter(matchingItems, new NonNullFilter());

		if (Iterables.isEmpty(remainingItems))
			return null;

		//	return the first item from the iterator
		return Elements.first(remainingItems);
	}


	/**
	 * Returns the first enabled visible item that needs a session selection and whose upi equals
	 * gcCode, or null.
	 */
	public Course findActiveItem(Connection apptConnection, @Deprecated ResourceBundle uiTexts,
			String gcCode)
	{
		//	find a course that needs a session selection and matches the code
		List<Course> visibleItems = getVisibleItems(apptConnection, true);
		for (Course targetItem : visibleItems)
		{
			if (CourseStatus.SELECT_SESSION_NEEDED == targetItem.getStatus())
			{
				if (targetItem.upi.equals(gcCode))
					return targetItem;
			}
		}

		return null;
	}


	/**
	 * Collects the keys to sign from the enabled items and signs them in one DAO call. It then
	 * clears linkedPaths, so getLinkedPaths returns null until they are set again. Nothing is
	 * signed and the paths are kept when no keys are found.
	 */
	public void recordSignature(ContextManager context, Connection apptConnection,
			AuditLogger auditor, String activityID, SignatureContext signature,
			TranscriptOptions recoResults)
	{
		//	locate child entries in the transcript
		List<Course> visibleItems = getVisibleItems(apptConnection, true);
		List<String> activitiesToSign = collectSignedKeys(apptConnection,
			auditor, activityID, signature, visibleItems);

		if (activitiesToSign.size() > 0)
		{
			TranscriptDao transcriptMgr = new TranscriptDao(apptConnection,
				context.services());

			transcriptMgr.signAll(activitiesToSign, context.getUserContext(), signature,
				context.getTimeZone(), recoResults);

			//	clear the linked path list so it can be reloaded
			setLinkedPaths(null);
		}
	}


	/**
	 * An item qualifies when its shared key equals activityID, or when it is the activity itself
	 * and links to a different, non-blank key. Each qualifying linked item still NOT_STARTED is
	 * set IN_PROCESS in memory, its key is added, it is audited, and the search recurses from it.
	 * Example: for "A", an item shared with "A" that links to "C" adds "C" and continues from C.
	 */
	private List<String> collectSignedKeys(Connection apptConnection,
			AuditLogger auditor, String activityID, SignatureContext signature,
			List<Course> activitiesToSign)
	{
		//	process the list of item records
		List<String> signedItems = new ArrayList<String>();
		for (Course curItem : activitiesToSign)
		{
			String sharedKey = curItem.getSharedKey();

			//	handle items shared with the activity and items that link away from it
			if ((StringUtils.isNotBlank(sharedKey) && sharedKey.equals(activityID))
					|| (curItem.ownerKey.equals(activityID)
						&& StringUtils.isNotBlank(curItem.getLinkedKey())
						&& !activityID.equals(curItem.getLinkedKey())))
			{
				//	locate the linked activity and process
				Course linkedItem = findItemByCode(apptConnection, curItem.getLinkedKey());
				if (linkedItem != null && linkedItem.getStatus() == CourseStatus.NOT_STARTED)
				{
					//	update the status of the linked item
					linkedItem.setStatus(CourseStatus.IN_PROCESS);

					//	add the linked key to the items
					signedItems.add(curItem.getLinkedKey());

					//	audit the change
					auditor.record(apptConnection, LogCategory.TRANSCRIPT, linkedItem.ownerKey);

					//	if auditing subscriptions then audit the activity
					if (CustomChecks.isAllowed(apptConnection, auditor.getLog(), null))
						auditor.record(apptConnection, LogCategory.SUBSCRIPTION, linkedItem.ownerKey);

					//	recurse and add the resulting entries
					List<String> toSignAdditions = collectSignedKeys(apptConnection, auditor, linkedItem.ownerKey, signature, activitiesToSign);
					signedItems.addAll(toSignAdditions);
				}
			}
		}

		return signedItems;
	}


	/**
	 * Loads the mappings on first use or after reset and then answers from the cached map.
	 */
	public List<ObjectMapping> getMappings(Connection connection, String objectKey)
	{
		if (mappingsByKey == null)
		{
			mappingsByKey = ObjectMapping.loadAll(connection, courseId);
		}

		return mappingsByKey.get(objectKey);
	}


	/**
	 * Only the mappings are dropped; the loaded items stay, and listeners still get a TREE event
	 * with this tree.
	 */
	public void reset()
	{
		mappingsByKey = null;
		appContext.services().publish(courseId, CacheEvent.TREE, this);
	}


	/**
	 * <p>When the tree is loaded, it also gathers a Map of all the items that were loaded as part of
	 * the tree load, for future operations to reduce repeated loading from the database.</p>
	 *
	 * @return the cached map of loaded items, or null if the tree is not yet
	 * 			 loaded.
	 */
	private ImmutableMap<String, Transcript> getLoadedItemMap()
	{
		return loaded ? loadedItemMap : null;
	}


	/**
	 * Answers from the loaded map when the key is there; otherwise, including before load, it
	 * queries the database for that one key.
	 */
	public Optional<Transcript> findTranscriptItem(Connection apptConnection, String ptpatActReg)
	{
		Map<String, Transcript> cached = getLoadedItemMap();
		if (cached != null)
		{
			Transcript cfItem = cached.get(ptpatActReg);
			if (cfItem != null)
				return Optional.of(cfItem);
		}

		TranscriptDao dao = new TranscriptDao(apptConnection);
		return dao.findOptional(ptpatActReg);

	}


	/**
	 * Despite the parameter name, the values are matched against loadedItemMap keys, which are
	 * transcript entry keys. Non-set input is sorted and de-duplicated in a TreeSet. Before load,
	 * everything is read from the database; after load, cached entries are used and only the rest
	 * is queried. An empty input returns an empty map without touching the database.
	 */
	public ImmutableMap<String, Transcript> getItemsByCodes(Connection connection, Collection<String> courseCodes)
	{
		if (courseCodes.isEmpty())
			return ImmutableMap.of();

		//	Ensure we have a sorted set of codes that we want to load
		Collection<String> searchCodes = (courseCodes instanceof Set) ? courseCodes : new TreeSet<>(courseCodes);

		String[] toLoad = null;
		ImmutableMap.Builder<String, Transcript> builder = ImmutableMap.builder();

		ImmutableMap<String, Transcript> cached = getLoadedItemMap();
		if (cached == null)
		{
			toLoad = searchCodes.toArray(new String[searchCodes.size()]);
		}
		else
		{
			builder.putAll(Maps.filterKeys(cached, Predicates.in(searchCodes)));
			// Only keys missing from the cache are fetched, so the builder never sees a key twice;
			// ImmutableMap.Builder rejects duplicate keys when built.
			toLoad = FluentIterable.from(searchCodes).filter(Predicates.not(Predicates.in(cached.keySet()))).toArray(String.class);
		}

		if (toLoad.length > 0)
		{
			TranscriptDao dao = new TranscriptDao(connection);
			List<Transcript> fetched = dao.findAll(toLoad);
			for (Transcript entry : fetched)
			{
				builder.put(entry.getKey(), entry);
			}
		}

		return builder.build();
	}


	/**
	 * Before load, all keys go to the database. After load, a cached entry is used only when it
	 * has no shared key or its shared target is also cached; the target is then added too.
	 * Otherwise the key stays in the remaining set and is read from the database. Example: keys
	 * {A, B}, with A cached and its target S cached, gives A and S from the cache and B from the
	 * database.
	 */
	public ImmutableMap<String, Transcript> getItemsByKeys(Connection connection, Collection<String> keys)
	{
		if (keys.isEmpty())
			return ImmutableMap.of();

		ImmutableMap<String, Transcript> cached = getLoadedItemMap();

		if (cached == null)
		{
			TranscriptDao dao = new TranscriptDao(connection);
			return dao.findByKeys(keys);
		}

		Set<String> remainingKeys = new TreeSet<>(keys);
		Map<String, Transcript> linkedMap = new HashMap<>();

		Map<String, Transcript> filtered = Maps.filterKeys(cached, Predicates.in(remainingKeys));
		for (Transcript entry : filtered.values())
		{
			//	if we find an entry and it has a shared key
			String sharedKey = entry.getSharedKey();
			if (null != sharedKey)
			{
				Transcript shared = cached.get(sharedKey);

				//	without the cached shared entry the entry is loaded from the db
				if (null == shared)
					continue;

				linkedMap.put(shared.getKey(), shared);
			}

			//	map the entry we found then stop searching for it
			linkedMap.put(entry.getKey(), entry);
			remainingKeys.remove(entry.getKey());
		}


		TranscriptDao dao = new TranscriptDao(connection);
		// Called even when every key was found in the cache; database rows replace cached ones
		// with the same key.
		linkedMap.putAll(dao.findByKeys(remainingKeys));
		return ImmutableMap.copyOf(linkedMap);
	}


	public List<ModuleLink> getLinkedPaths()
	{
		return linkedPaths;
	}



	public void setLinkedPaths(List<ModuleLink> linkedPaths)
	{
		this.linkedPaths = linkedPaths;
	}


	/**
	 * Delegates to the COURSE_LABEL row mapper for the current row.
	 */
	private LearningObject mapLanguageBundle(ResultSet bundlePath) throws SQLException
	{
		return LabelRowMappers.COURSE_LABEL.mapRow(bundlePath);
	}


	/**
	 * Wraps the path in a constant supplier so getLearningPath returns this same instance every
	 * time.
	 */
	public void setLearningPath(TaskSource newPath)
	{
		learningPathSupplier = Suppliers.ofInstance(newPath);
	}


	public void setLearningPathSupplier(Supplier<TaskSource> supplier)
	{
		learningPathSupplier = supplier;
	}


	/**
	 * Same as setLearningPath, and also publishes a LEARNING_PATH event for the course with the
	 * new path.
	 */
	public void setLearningPathAndNotify(TaskSource newPath, ContextManager context)
	{
		learningPathSupplier = Suppliers.ofInstance(newPath);
		context.services().publish(courseId, CacheEvent.LEARNING_PATH, newPath);
	}


	/**
	 * Returns null when no supplier is set; otherwise calls the supplier on every request.
	 */
	public TaskSource getLearningPath()
	{
		if (learningPathSupplier == null)
			return null;

		return learningPathSupplier.get();
	}


	/**
	 * Built on the first call from that call's arguments and reused afterwards, so later context
	 * or connection arguments are ignored.
	 */
	public CatalogSummary getCatalogSummary(ContextManager appContext, Connection apptConnection)
	{
		if (catalogSummary == null)
		{
			catalogSummary = new CatalogSummary(appContext, apptConnection, courseId);
		}

		return catalogSummary;
	}



	public CourseInfo getPolicy()
	{
		return policy;
	}


	public void setAppContext(ContextManager appContext)
	{
		this.appContext = appContext;
	}


	public ContextManager getAppContext()
	{
		return this.appContext;
	}


	/**
	 * Affects later selection, sorting and visibility only; an already loaded tree is not rebuilt.
	 */
	public void setPolicy(CourseInfo policyInfo)
	{
		policy = policyInfo;
	}

	/**
	 * Returns the stored visible list without loading, so it is null before load.
	 */
	public List<Course> getVisibleList() {
		return this.visibleItems;
	}

	public void setVisibleItems(List<Course> items) {
		visibleItems = items;
	}

	public List<ItemWrapper> getEntries() {
		return entries;
	}

	/**
	 * Indexes wrappers by their item code, as used for the rebuildTree root check and the services
	 * lookup in persistChanges.
	 */
	private static String codeOf(ItemWrapper wrapper)
	{
		return ItemWrapper.getItem(wrapper).getCode();
	}

	/**
	 * Entries map to their course code, the key loadLanguageBundles looks courses up by.
	 */
	private static String codeOf(Transcript entry)
	{
		return entry.getCourseCode();
	}


	//	accessors for the helper classes of this package

	static boolean isEnabledFor(CourseItemTree tree, ItemWrapper entry, boolean includeAll)
	{
		return tree.isEnabledFor(entry, includeAll);
	}

	static boolean isAvailable(CourseItemTree tree, ItemWrapper entry, ImmutableMap<String, Transcript> tempMap, Set<ItemScope> scopes)
	{
		return tree.isAvailable(entry, tempMap, scopes);
	}

	static Float scoreFrom(ResultSet itemResults, int idx) throws SQLException
	{
		return readScore(itemResults, idx);
	}

	static LearningObject mapLanguageBundle(CourseItemTree tree, ResultSet bundlePath) throws SQLException
	{
		return tree.mapLanguageBundle(bundlePath);
	}


	/**
	 * Each slot is computed once and cached in decodedStrings, so later calls return the same
	 * interned String. The seed supplies two byte keys that alternate over even and odd characters
	 * and roll forward with each output character.
	 */
	private static String decode(int id, int seed)
	{
		int index = (id ^ 0x1e9b) & 0xffff;
		if (decodedStrings[index] == null)
		{
			char[] chars = encodedStrings[index].toCharArray();
			int shift;
			switch (chars[0] & 0xff)
			{
				case 0: shift = 166; break;
				case 1: shift = 139; break;
				case 2: shift = 198; break;
				case 3: shift = 58; break;
				case 4: shift = 137; break;
				case 5: shift = 56; break;
				case 6: shift = 110; break;
				case 7: shift = 150; break;
				case 8: shift = 10; break;
				case 9: shift = 30; break;
				case 10: shift = 113; break;
				case 11: shift = 246; break;
				case 12: shift = 214; break;
				case 13: shift = 49; break;
				case 14: shift = 254; break;
				case 15: shift = 102; break;
				case 16: shift = 45; break;
				case 17: shift = 174; break;
				case 18: shift = 101; break;
				case 19: shift = 141; break;
				case 20: shift = 224; break;
				case 21: shift = 183; break;
				case 22: shift = 219; break;
				case 23: shift = 87; break;
				case 24: shift = 218; break;
				case 25: shift = 27; break;
				case 26: shift = 4; break;
				case 27: shift = 81; break;
				case 28: shift = 73; break;
				case 29: shift = 6; break;
				case 30: shift = 181; break;
				case 31: shift = 78; break;
				case 32: shift = 18; break;
				case 33: shift = 91; break;
				case 34: shift = 43; break;
				case 35: shift = 247; break;
				case 36: shift = 54; break;
				case 37: shift = 115; break;
				case 38: shift = 8; break;
				case 39: shift = 89; break;
				case 40: shift = 92; break;
				case 41: shift = 118; break;
				case 42: shift = 98; break;
				case 43: shift = 82; break;
				case 44: shift = 235; break;
				case 45: shift = 154; break;
				case 46: shift = 14; break;
				case 47: shift = 205; break;
				case 48: shift = 107; break;
				case 49: shift = 171; break;
				case 50: shift = 0; break;
				case 51: shift = 244; break;
				case 52: shift = 147; break;
				case 53: shift = 180; break;
				case 54: shift = 74; break;
				case 55: shift = 59; break;
				case 56: shift = 20; break;
				case 57: shift = 60; break;
				case 58: shift = 223; break;
				case 59: shift = 42; break;
				case 60: shift = 33; break;
				case 61: shift = 227; break;
				case 62: shift = 12; break;
				case 63: shift = 250; break;
				case 64: shift = 15; break;
				case 65: shift = 153; break;
				case 66: shift = 123; break;
				case 67: shift = 226; break;
				case 68: shift = 138; break;
				case 69: shift = 178; break;
				case 70: shift = 231; break;
				case 71: shift = 193; break;
				case 72: shift = 229; break;
				case 73: shift = 145; break;
				case 74: shift = 84; break;
				case 75: shift = 228; break;
				case 76: shift = 253; break;
				case 77: shift = 11; break;
				case 78: shift = 129; break;
				case 79: shift = 7; break;
				case 80: shift = 117; break;
				case 81: shift = 165; break;
				case 82: shift = 68; break;
				case 83: shift = 211; break;
				case 84: shift = 204; break;
				case 85: shift = 130; break;
				case 86: shift = 182; break;
				case 87: shift = 195; break;
				case 88: shift = 39; break;
				case 89: shift = 208; break;
				case 90: shift = 216; break;
				case 91: shift = 132; break;
				case 92: shift = 188; break;
				case 93: shift = 122; break;
				case 94: shift = 212; break;
				case 95: shift = 70; break;
				case 96: shift = 243; break;
				case 97: shift = 151; break;
				case 98: shift = 121; break;
				case 99: shift = 97; break;
				case 100: shift = 167; break;
				case 101: shift = 29; break;
				case 102: shift = 176; break;
				case 103: shift = 116; break;
				case 104: shift = 48; break;
				case 105: shift = 111; break;
				case 106: shift = 201; break;
				case 107: shift = 149; break;
				case 108: shift = 86; break;
				case 109: shift = 114; break;
				case 110: shift = 124; break;
				case 111: shift = 105; break;
				case 112: shift = 236; break;
				case 113: shift = 35; break;
				case 114: shift = 241; break;
				case 115: shift = 126; break;
				case 116: shift = 237; break;
				case 117: shift = 233; break;
				case 118: shift = 142; break;
				case 119: shift = 170; break;
				case 120: shift = 96; break;
				case 121: shift = 9; break;
				case 122: shift = 159; break;
				case 123: shift = 160; break;
				case 124: shift = 191; break;
				case 125: shift = 172; break;
				case 126: shift = 187; break;
				case 127: shift = 202; break;
				case 128: shift = 177; break;
				case 129: shift = 75; break;
				case 130: shift = 240; break;
				case 131: shift = 28; break;
				case 132: shift = 71; break;
				case 133: shift = 144; break;
				case 134: shift = 103; break;
				case 135: shift = 19; break;
				case 136: shift = 152; break;
				case 137: shift = 245; break;
				case 138: shift = 119; break;
				case 139: shift = 37; break;
				case 140: shift = 186; break;
				case 141: shift = 215; break;
				case 142: shift = 100; break;
				case 143: shift = 13; break;
				case 144: shift = 25; break;
				case 145: shift = 232; break;
				case 146: shift = 234; break;
				case 147: shift = 67; break;
				case 148: shift = 23; break;
				case 149: shift = 213; break;
				case 150: shift = 252; break;
				case 151: shift = 248; break;
				case 152: shift = 162; break;
				case 153: shift = 93; break;
				case 154: shift = 5; break;
				case 155: shift = 251; break;
				case 156: shift = 168; break;
				case 157: shift = 184; break;
				case 158: shift = 36; break;
				case 159: shift = 173; break;
				case 160: shift = 63; break;
				case 161: shift = 158; break;
				case 162: shift = 40; break;
				case 163: shift = 57; break;
				case 164: shift = 44; break;
				case 165: shift = 185; break;
				case 166: shift = 255; break;
				case 167: shift = 196; break;
				case 168: shift = 76; break;
				case 169: shift = 50; break;
				case 170: shift = 200; break;
				case 171: shift = 249; break;
				case 172: shift = 94; break;
				case 173: shift = 189; break;
				case 174: shift = 134; break;
				case 175: shift = 194; break;
				case 176: shift = 83; break;
				case 177: shift = 175; break;
				case 178: shift = 197; break;
				case 179: shift = 225; break;
				case 180: shift = 230; break;
				case 181: shift = 203; break;
				case 182: shift = 164; break;
				case 183: shift = 131; break;
				case 184: shift = 52; break;
				case 185: shift = 62; break;
				case 186: shift = 22; break;
				case 187: shift = 66; break;
				case 188: shift = 108; break;
				case 189: shift = 34; break;
				case 190: shift = 79; break;
				case 191: shift = 112; break;
				case 192: shift = 179; break;
				case 193: shift = 1; break;
				case 194: shift = 64; break;
				case 195: shift = 163; break;
				case 196: shift = 95; break;
				case 197: shift = 85; break;
				case 198: shift = 238; break;
				case 199: shift = 90; break;
				case 200: shift = 16; break;
				case 201: shift = 209; break;
				case 202: shift = 157; break;
				case 203: shift = 242; break;
				case 204: shift = 169; break;
				case 205: shift = 77; break;
				case 206: shift = 127; break;
				case 207: shift = 156; break;
				case 208: shift = 222; break;
				case 209: shift = 109; break;
				case 210: shift = 148; break;
				case 211: shift = 143; break;
				case 212: shift = 140; break;
				case 213: shift = 155; break;
				case 214: shift = 72; break;
				case 215: shift = 190; break;
				case 216: shift = 61; break;
				case 217: shift = 38; break;
				case 218: shift = 46; break;
				case 219: shift = 17; break;
				case 220: shift = 133; break;
				case 221: shift = 53; break;
				case 222: shift = 192; break;
				case 223: shift = 206; break;
				case 224: shift = 80; break;
				case 225: shift = 135; break;
				case 226: shift = 88; break;
				case 227: shift = 55; break;
				case 228: shift = 51; break;
				case 229: shift = 41; break;
				case 230: shift = 104; break;
				case 231: shift = 128; break;
				case 232: shift = 69; break;
				case 233: shift = 199; break;
				case 234: shift = 24; break;
				case 235: shift = 207; break;
				case 236: shift = 125; break;
				case 237: shift = 3; break;
				case 238: shift = 217; break;
				case 239: shift = 239; break;
				case 240: shift = 221; break;
				case 241: shift = 31; break;
				case 242: shift = 65; break;
				case 243: shift = 2; break;
				case 244: shift = 136; break;
				case 245: shift = 32; break;
				case 246: shift = 47; break;
				case 247: shift = 210; break;
				case 248: shift = 21; break;
				case 249: shift = 161; break;
				case 250: shift = 26; break;
				case 251: shift = 220; break;
				case 252: shift = 106; break;
				case 253: shift = 99; break;
				case 254: shift = 120; break;
				default: shift = 146; break;
			}

			// Both keys are wrapped into 0–255; for example, a seed low byte of 16 with a shift of
			// 20 gives -4, which becomes 252.
			int lowKey = (seed & 0xff) - shift;
			if (lowKey < 0)
				lowKey += 256;

			int highKey = ((seed & 0xffff) >>> 8) - shift;
			if (highKey < 0)
				highKey += 256;

			for (int i = 0; i < chars.length; i++)
			{
				if (i % 2 == 0)
				{
					chars[i] = (char) (chars[i] ^ lowKey);
					lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[i]) & 0xff;
				}
				else
				{
					chars[i] = (char) (chars[i] ^ highKey);
					highKey = ((highKey >>> 3 | highKey << 5) ^ chars[i]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}


}
