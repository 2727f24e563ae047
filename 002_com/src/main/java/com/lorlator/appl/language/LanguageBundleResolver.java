package com.lorlator.appl.language;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.lorlator.appl.CachedObject;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.LanguageBundleHolder;
import com.lorlator.appl.assessment.Category;
import com.lorlator.appl.assessment.launch.ExamArguments;
import com.lorlator.appl.catalog.access.AccessRules;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.manager.JobProfileLearner;
import com.lorlator.appl.manager.LanguageBundleVisitor;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.dao.content.TestContent;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Resolves which language bundle to use based on the user settings.
 */
public class LanguageBundleResolver {
	
	private LanguageBundleResolver() {
		throw new AssertionError();
	}

	/**
	 * Attempts to find a bundle by repeatedly removing the last segment
	 * of the language id. If no match can be found, any bundle is returned.
	 */
	static <T extends LocalizedItem<?>> T findByIdFallback(String getId, List<T> bundles) {
		Optional<T> value = Iterables.tryFind(bundles, LocalizedItem.languageFilter(getId));
		if (value.isPresent()) {
			return value.get();
		} else {
			int i = getId.lastIndexOf("");
			if (i >= 0) {
				return findByIdFallback(getId.substring(0, i), bundles);
			} else {
				return Iterables.find(bundles, LocalizedItem.VALID_FILTER);
			}
		}
	}
	
	/**
	 * @deprecated the connection and context arguments are not used.
	 */
	@Deprecated
	public static <T extends LocalizedItem<?>> T resolveBundle (
			User user, LanguageBundleHolder<T> bundles,
			Connection conn, ContextManager appContext) {
		return resolveBundleFor(user, bundles);
	}
	
	/**
	 * Picks the best bundle from an object's list of bundles.
	 * 
	 * @param 	user - the user who may have a valid language setting
	 * @param 	bundles - the list of bundles available
	 * 
	 * @return	a single bundle picked, based on the language setting
	 */
	public static <T extends LocalizedItem<?>> T resolveBundleFor (
			User user, LanguageBundleHolder<T> bundles ) {
		return pickBundle(user, bundles.getLanguageBundles());
	}
	
	/**
	 * Chooses a bundle based on a Locale. 
	 * 
	 * @param	locale - the Locale to get the bundle for
	 * @param	bundles - the list of available bundles
	 * 
	 * @return	a single best-match bundles from the list of bundles 
	 */
	public static <T extends LocalizedItem<?>> 	
		T resolveBundleForLocale (Locale locale, LanguageBundleHolder<T> bundles) { 
		return pickBundleForLocale(locale, bundles.getLanguageBundles());
	}
	
	/** 
	 * examines the language code of the locale, and attempts to find 
	 * a best-possible bundle.
	 * 
	 * @param locale
	 * @param bundles
	 * @return
	 */
	public static <T extends LocalizedItem<?>> T pickBundleForLocale(Locale locale, 
			List<T> bundles) {
		if (bundles.isEmpty())
			throw new NoSuchElementException(emptyListMessage);
		if (bundles.size() == 1) 
			return bundles.get(0);
		// special case: this should give us an exact match for a sub-language 
		SystemLanguage lang = CatalogQuery.lookup(locale);
		if (lang == null)
			// wider case, attempt match for the language alone
			lang = CatalogQuery.lookup(
					LocaleMessages.getMessages(locale).getLocale());
		if (lang == null) 
			// no language detected, return the first item anyway
			return Iterables.find(bundles, LocalizedItem.VALID_FILTER);
		return findByIdFallback(lang.getId(), bundles);
	}
	
	public static<T extends LocalizedItem<?>> T resolveBundleForLanguageId(
			Connection conn, ContextManager appContext,
			User user, LanguageBundleHolder<T> resource, 
			String languageId) {
		return pickBundleForLanguageId(conn, appContext, user, 
				resource.getLanguageBundles(), languageId);
	}
	
	public static<T extends LocalizedItem<?>> T pickBundleForLanguageId(
	Connection conn, ContextManager appContext,
	User user, List<T> bundles, String languageId) {
		if (bundles.size() == 1) 
			return bundles.get(0);
		return pickBundleMatching(user, bundles, resolveLanguageId(conn, appContext, user, languageId));
	}

	/**
	 * Picks the bundle whose label equals the given language id,
	 * otherwise picks based on the user's language.
	 * 
	 * @see 	#pickBundleForTranscript(Connection, ContextManager, User, LanguageBundleHolder, TranscriptEntry3)
	 * 
	 * @param user
	 * @param bundles
	 * @param languageId
	 * @return
	 */
	public static<T extends LocalizedItem<?>> T pickBundleMatching(
			User user, List<T> bundles, String languageId) {
		if (languageId != null) 
			for (T b : bundles)
				if (languageId.equals(b.getBundleId()))
					return b;
		// otherwise pick based on the user
		return pickBundle(user, bundles);
	}
	
	public static<T extends LocalizedItem<?>> T pickBundleForTranscript(
	Connection conn, ContextManager appContext,
	User user, LanguageBundleHolder<T> resource, TranscriptEntry3 entry) {
		return pickBundleForTranscript(conn, appContext, user, 
				resource.getLanguageBundles(), entry);
	}
	
	/**
	 * Return the language id of the course found in the user's course tree,
	 * or else of the transcript entry loaded for the given id.
	 * 
	 * @param 	conn the JDBC connection to the database
	 * @param 	appContext the current ContextManager
	 * @param 	user a user object, e.g. learner or caller
	 * @param 	sysLangId the id to look up
	 *
	 * @return	the resolved language id
	 * 
	 * @see 	#pickBundleForTranscript(Connection, ContextManager, User, LanguageBundleHolder, TranscriptEntry3)
	 */
	public static String resolveLanguageId (
			Connection conn, ContextManager appContext, 
			User user, String sysLangId ) {
		CourseCache tree = user.getCourseCache();
		if (tree != null) {
			CourseItem course = tree.findItem(conn, sysLangId);
			if (course != null) 
				return course.getContent().getDescription();
		}
		ApprovalDao dao = new ApprovalDao(conn);
		TranscriptEntry3 entry = dao.findTranscriptEntry(sysLangId);
		return resolveLanguageIdForTranscript(conn, appContext, entry);
	}
	
	/**
	 * Returns the language id of the course label of the transcript entry.
	 *  
	 * @param 	conn the JDBC connection to the database
	 * @param 	appContext the current ContextManager
	 * @param 	entry the transcript entry
	 * 
	 * @see 	#pickBundleForTranscript(Connection, ContextManager, User, LanguageBundleHolder, TranscriptEntry3)
	 */
	public static String resolveLanguageIdForTranscript (
			Connection conn, ContextManager appContext, TranscriptEntry3 entry) {
		return transcriptBundle(conn, appContext, entry).getDescription();
	}
	
	/**
	 * Loads the course label for a transcript entry.
	 * 
	 * @param conn a valid JDBC connection
	 * @param appContext	the current ContextManager
	 * @param entry the transcript entry used for lookup
	 * @return	the CourseLabel for this transcript
	 */
	public static LearningObjectContent transcriptBundle(Connection conn, ContextManager appContext,
			TranscriptEntry3 entry) {
		return appContext.getAccessContext().getCourseLookup().findCourse(conn, entry.getCourseId())
				.getLanguageBundle(entry.getItemInstanceId());
	}
	
	// //////////////////////////////////////
	// List<LocalizedItem> based methods
	// //////////////////////////////////////

	/**
	 * Picks a bundle matching the language of the transcript entry.
	 * 
	 * @param conn
	 * @param appContext
	 * @param user
	 * @param bundles
	 * @param entry
	 * @return
	 */
	public static<T extends LocalizedItem<?>> T pickBundleForTranscript( 
			Connection conn, ContextManager appContext, 
			User user, List<T> bundles, 
			TranscriptEntry3 entry) {
		if (bundles.size() == 1) 
			return bundles.get(0);
		
		return pickBundleMatching(user, bundles, 
				resolveLanguageIdForTranscript(conn, appContext, entry));
	}
	
	/**
	 * Builds the user's language id followed by its parent ids.
	 * 
	 * @param user the user whose language setting is consulted
	 * @return	an ordered list of language ids in decreasing order of 
	 * 			significance. 
	 */
	public static ImmutableList<String> languageIdChain(User user) {
		Optional<SystemLanguage> optional = findLanguage(user);
		if (!optional.isPresent())
			// no available language
			return ImmutableList.<String>of();
		ImmutableList.Builder<String> builder = ImmutableList.<String>builder();
		String ID = optional.get().getId();
		for (;;) {
			builder.add(ID);
			int i = ID.lastIndexOf("");
			if (i >= 0) {
				ID = ID.substring(0, i);
			} else {
				return builder.build();
			}
		}
	}
	
	/**
	 * Helper method which determines the user language.
	 * 
	 * @param user
	 * @return
	 */
	public static Optional<SystemLanguage> findLanguage(User user) {
		if (0 == user.getProfile().getLanguageMode())
			return Optional.absent();
		SystemLanguage lang = CatalogQuery.forId(user.getLanguageId());
		if (lang == null)
			return Optional.absent();
		return Optional.of(lang);
	}
	
	/**
	 * Returns the first bundle matching a language in the given order.
	 *  
	 * @param languageOrder the language ids in order of preference
	 * @param bundles a list of bundles to consider
	 * @return	the first bundle found for the earliest matching language
	 */
	public static <T extends LocalizedItem<?>> Optional<T> findFirstBundle(
			ImmutableList<String> languageOrder, 
			Collection<T> bundles) {
		for (String label : languageOrder) {
			T bundle = Iterables.find(bundles, LocalizedItem.languageFilter(label), null);
			if (bundle != null) 
				return Optional.of(bundle);
		}
		return Optional.absent();
	}
		
	
	
	public static Optional<ActionMetadata> findBundleInTable(String courseLabel, 
			ImmutableList<String> languageOrder, 
			ImmutableTable<String, String, ActionMetadata> table) {
		Map<String, ActionMetadata> language_map = table.row(courseLabel);
		if (language_map == null) 
			return Optional.absent();
		for (String language : languageOrder) {
			ActionMetadata entry = language_map.get(language);
			if (entry != null)
				return Optional.of(entry);
		}
		return Optional.absent();
	}

	/**
	 * 
	 * @param 	courseId the requested bundle id
	 * @param 	force whether the transcript entry is ignored
	 * @param 	item the course item to look up
	 * @param 	userId the user id
	 * @param 	exam the ExamDefinition
	 * @param 	bundleId the explicitly requested bundle id
	 * 
	 * @return	the course label and the selected exam bundle
	 */
	public static Pair<LearningObjectContent, TestContent> loadBundlePair(
			String courseId, boolean force,
			String item, String userId, 
			LanguageBundleHolder<TestContent> exam, Category article, 
			ExamArguments recorder,
			TranscriptEntry3 entry, 
			Connection conn, ContextManager context,
			String bundleId) {
		User user = User.load(context, conn, userId);
		TranscriptEntry3 uentry = entry; // alias
		
		if (!force 
				&& !Validate.isBlank(item) 
				&& user != null 
				&& uentry == null) {
			CourseCache tree = user.getCourseCache();
			if (tree != null) {
				CourseItem courseItem 
						= tree
						.findItem(conn, item);
				if (courseItem != null) 
					uentry = courseItem.getTranscriptEntry(conn);
			}
		}

		LearningObjectContent bundle;
		TestContent title;
		if (!force && uentry != null) {
			bundle = transcriptBundle(conn, context.getAppContext(), uentry);
			if (article.isAutoMatch()) 
				title = selectBundleFor(conn, context.getAppContext(), user, false, exam, uentry);
			else if (article.isSelectOnLaunch()) {
				if (Strings.isNullOrEmpty(courseId)) {
					title = selectBundleFor(conn, context.getAppContext(), user, false, exam, uentry);
				} else {
					title = selectBundle(user, courseId, exam, recorder);
				}
			} else {
				title = LocalizedItem.findByDescription(exam.getLanguageBundles(), article.getRestrictedBundleId());
			}
		} else {
			bundle = null;
			 if (!Validate.isBlank(bundleId)) {
				 title = pickBundleMatching(user, exam.getLanguageBundles(), bundleId); 
			} else if (article.isAutoMatch() || article.isSelectOnLaunch()) {
				if (user != null && exam != null) {
					title = selectBundle(user, courseId, exam, recorder);
				} else {
					title = null;
				}
			} else {
				title = LocalizedItem.findByDescription(exam.getLanguageBundles(), article.getRestrictedBundleId());
			} 
		}
		
		if (recorder != null) {
			recorder.setCourseBundle(bundle);
			recorder.setTestBundle(title);
			if (!Strings.isNullOrEmpty(courseId))
				recorder.setLanguageId(courseId);
		}
		
		return (new Pair<LearningObjectContent, TestContent>(bundle, title));
	}

	private static TestContent selectBundle(User user, 
			String courseId, LanguageBundleHolder<TestContent> exam,
			ExamArguments recorder) {
		if (Strings.isNullOrEmpty(courseId))
			return resolveBundleFor(user, exam);
		return LocalizedItem.findByDescription(exam.getLanguageBundles(), courseId);
	}

	/**
	 * 
	 * @param conn
	 * @param appContext
	 * @param user
	 * @param entry
	 * 
	 * @return	the primary bundle if forced, else the bundle for the transcript entry
	 */
	private static TestContent selectBundleFor(
			Connection conn, ContextManager appContext,
			User user, boolean force, 
			LanguageBundleHolder<TestContent> exam, TranscriptEntry3 entry) {
		if (force)
			return exam.getPrimaryBundle();
		return pickBundleForTranscript(conn, appContext, user, exam, entry);
	}
	
	
	public static void applyFilterList(User user, List<JobProfileLearner> filterList) {
		LanguageBundleVisitor visitor = new LanguageBundleVisitor(user);
		if (!Validate.isEmpty(filterList)) {
			for (JobProfileLearner filter : filterList) 
				filter.accept(visitor);
		}
	}

	public static void applyFilters(User user, JobProfileLearner... filters) {
		applyFilterList(user, Arrays.asList(filters));
	}

	public static <E extends LanguageBundleHolder<T>, T extends LocalizedItem<?>> IdentityHashMap<E, T> resolveBundles(
		User user, Collection<E> resources) {
		IdentityHashMap<E, T> table = Maps.newIdentityHashMap();
		for (E resource : resources) {
			table.put(resource, resolveBundleFor(user, resource));
		}
		return table;
	}
	
	@SuppressWarnings("unchecked")
	public static <E extends LanguageBundleHolder<T>, T extends LocalizedItem<?>>
		Map<String, T> resolveBundleMap(User user, 
				Collection<E> resources, 
				Map<String, String> exclude) {
		Map<String, T> table = Maps.newHashMap();
		Maps.newHashMap();
		for (E resource : resources) {
			CachedObject object = (CachedObject) resource;
			if (object.getSessions() != null 
					&& !object.getSessions().isEmpty()
					&& object.getOptions().isMultiCatalog()) {
				for (CatalogEntry filter : object.getSessions().values()) {
					if (exclude.containsKey(filter.getId()) 
							&& filter.isLanguageAutoSelected()) {
						table.put(AccessRules.buildKey(
								object.getId(), filter.getId()), 
								resolveBundleFor(user, resource));		
					} else if (exclude.containsKey(filter.getId())) {
						table.put(AccessRules.buildKey(
								object.getId(), filter.getId()), 
								(T) object.getLanguageBundle(filter.getFixedBundleId()));
					}
				}
			} else {
				table.put(object.getId(), 
					(T) object.getPrimaryBundle());
			}
		}
		return table;
	}
	
	
	public static<T extends LocalizedItem<?>> T pickBundle(User user, List<T> bundles) {
		if (bundles.isEmpty())
			throw new NoSuchElementException(emptyListMessage);
		if (bundles.size() == 1) 
			return bundles.get(0);
		else if (null != user
				&& null != user.getProfile()
				&& 0 != user.getProfile().getLanguageMode())
			return findByIdFallback(user.getLanguageId(), bundles);
		else 
			return Iterables.find(bundles, LocalizedItem.VALID_FILTER);
	}

	
	private static final String emptyListMessage = ""; 
	
	@SuppressWarnings("unused")
	private static final String EMPTY = "";

	/**
	 * The bundle of the user's language among the bundles (by language tag), else the first;
	 * null where there are none.
	 */
	public static <T extends com.lorlator.dao.binding.LocalizedEntity<?>> T resolve(User user, List<T> bundles) {
		if (bundles == null || bundles.isEmpty()) {
			return null;
		}
		if (user != null && user.getLanguageId() != null) {
			for (T bundle : bundles) {
				if (user.getLanguageId().equals(bundle.getLanguageTag())) {
					return bundle;
				}
			}
		}
		return bundles.get(0);
	}
}
