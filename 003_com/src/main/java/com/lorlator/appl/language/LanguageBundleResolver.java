package com.lorlator.appl.language;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.lorlator.appl.BundledEntity;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.key.KeyBuilder;
import com.lorlator.appl.cache.Cache;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.manager.BundleLocalizingVisitor;
import com.lorlator.appl.manager.JobProfileGroup;
import com.lorlator.appl.manager.LearnerContext;
import com.lorlator.appl.quiz.BundleSelectionPolicy;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.quiz.listener.BundleListener;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.dao.binding.Test2;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.util.Messages;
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
 * Shared language bundle selection logic for entities with multiple language bundles,
 * chosen by user, locale or transcript.
 */
public class LanguageBundleResolver {

    private static final String EMPTY_LIST_MESSAGE = "";

    private LanguageBundleResolver() {
        throw new AssertionError();
    }

    /** Find the best matching localized entity for a language id, shortening the id until one matches. */
    static <T extends LocalizedEntity<?>> T findBestMatch(String language, List<T> available) {
        while (true) {
            Optional<T> result = Iterables.tryFind(available, LocalizedEntity.languageTagFilter(language));
            if (result.isPresent())
                return result.get();
            int sepIndex = language.lastIndexOf("");
            if (sepIndex >= 0) {
                language = language.substring(0, sepIndex);
            } else {
                return Iterables.find(available, LocalizedEntity.SAME_LOCALE_FILTER);
            }
        }
    }

    /**
     * Select the best language bundle for a user.
     * The connection and cache are ignored.
     */
    @Deprecated
    public static <T extends LocalizedEntity<?>> T selectBundleLegacy(
            User user, BundledEntity<T> entity, Connection conn, Cache cache) {
        return selectBundle(user, entity);
    }

    /**
     * Select the best language bundle from a BundledEntity for the given user.
     */
    public static <T extends LocalizedEntity<?>> T selectBundle(User user, BundledEntity<T> entity) {
        return selectBundleForUser(user, entity.getLanguageBundles());
    }
    
    public static <T extends LocalizedEntity<?>> T selectBundleForLocale(Locale locale, BundledEntity<T> entity) {
        return selectBundleForLocaleList(locale, entity.getLanguageBundles());
    }

    /** Select the best language bundle from a list for the given locale. */
    public static <T extends LocalizedEntity<?>> T selectBundleForLocaleList(Locale locale, List<T> bundles) {
        if (bundles.isEmpty())
            throw new NoSuchElementException(EMPTY_LIST_MESSAGE);
        if (bundles.size() == 1)
            return bundles.get(0);

        // Convert locale -> SystemLanguage for tag-based matching
        SystemLanguage sl = LanguageRegistry.forLocale(locale);
        if (sl == null) {
            Messages msgs = Messages.getBundle(locale);
            sl = LanguageRegistry.forId(msgs.getLanguageId());
        }
        if (sl == null) {
            return Iterables.find(bundles, LocalizedEntity.SAME_LOCALE_FILTER);
        }
        return findBestMatch(sl.getId(), bundles);
    }

    /** Map each bundled entity to the best-matching bundle for a single user. */
    public static <E extends BundledEntity<T>, T extends LocalizedEntity<?>> IdentityHashMap<E, T>
            mapBundlesToUsers(User user, Collection<E> entities) {
        IdentityHashMap<E, T> result = Maps.newIdentityHashMap();
        for (E entity : entities) {
            result.put(entity, selectBundle(user, entity));
        }
        return result;
    }

    /**
     * Build a map of selected bundles: per course item (keyed by enrollment and item id) when the
     * enrollment has items with item bundles enabled, otherwise the primary bundle keyed by enrollment id.
     */
    public static <E extends BundledEntity<T>, T extends LocalizedEntity<?>>
            Map<String, T> buildBundleMap(User user, Collection<E> enrollments, Map<String, String> courseInstances) {
        Map<String, T> bundleMap = Maps.newHashMap();

        // select a bundle for the main course and each course_instance item
        for (BundledEntity e : enrollments) {
            Enrollment enrollment = (Enrollment) e;
            boolean useDefaultBundle = true;

            if (enrollment.getCourseItems() != null && !enrollment.getCourseItems().isEmpty()
                    && enrollment.getSettings().isItemBundlingEnabled()) {
                useDefaultBundle = false;

                for (CourseItem ci : enrollment.getCourseItems().values()) {
                    if (courseInstances.containsKey(ci.getId())) {
                        if (ci.isAutoBundle()) {
                            // select the user's bundle for this course_instance
                            bundleMap.put(KeyBuilder.build(enrollment.getId(), ci.getId()),
                                            (T) selectBundle(user, (BundledEntity) enrollment));
                        } else {
                            // use the bundle assigned to this course_instance
                            bundleMap.put(KeyBuilder.build(enrollment.getId(), ci.getId()),
                                            (T) enrollment.getBundleById(ci.getBundleId()));
                        }
                    }
                }
            }
            if (useDefaultBundle) {
                bundleMap.put(enrollment.getId(), (T) enrollment.getPrimaryBundle());
            }
        }
        return bundleMap;
    }

    /** Select the best language bundle from a list for the given user. */
    public static <T extends LocalizedEntity<?>> T selectBundleForUser(User user, List<T> bundles) {
        if (bundles.isEmpty())
            throw new NoSuchElementException(EMPTY_LIST_MESSAGE);
        if (bundles.size() == 1)
            return bundles.get(0);
        // If user has a valid language, use it directly
        if (null != user && null != user.getLanguageSetting() && 0 != user.getLanguageSetting().getMode()) {
            return findBestMatch(user.getLanguageId(), bundles);
        }
        return Iterables.find(bundles, LocalizedEntity.SAME_LOCALE_FILTER);
    }

    /** Select the best language bundle for a transcript/course. */
    public static <T extends LocalizedEntity<?>> T selectBundleForTranscript(Connection conn,
                                                                             Cache cache, User user, BundledEntity<T> entity, Transcript transcript) {
        return pickBundleForTranscript(conn, cache, user, entity.getLanguageBundles(), transcript);
    }

    /** Select the best language bundle for a course key. May hit
     * transcript cache
     *
     * @param conn Open DB connection
     * @param cache Available cache for getting transcript and bundles.
     * @param user Current user
     * @param entity BundledEntity to be rendered
     * @param id course key
     * @return a bundle of the bundled entity
     */
    public static <T extends LocalizedEntity<?>> T selectBundleForId(Connection conn,
                                                                     Cache cache, User user, BundledEntity<T> entity, String id) {
        return pickBundleForId(conn, cache, user, entity.getLanguageBundles(), id);
    }
    
    /**
     * Pick the bundle whose language matches the one recorded for the course key,
     * falling back to the user's language.
     */
    public static <T extends LocalizedEntity<?>> T pickBundleForId(Connection conn,
            Cache cache, User user, List<T> bundles, String courseKey) {
        if (bundles.size() == 1)
            return bundles.get(0);
        String langId = resolveLanguageId(conn, cache, user, courseKey);
        return pickBundleById(user, bundles, langId);
    }

    /** Pick the bundle matching a language id, with fallback to the
     * user's language.
     *
     * @param user - Current user logged into system.
     * @param bundles - List of language bundles.
     * @param langId - Language identifier.
     * @return The bundle to use.
     */
    public static <T extends LocalizedEntity<?>> T pickBundleById(User user, List<T> bundles, String langId) {
        if (null != langId) {
            for (T b : bundles) {
                if (langId.equals(b.getLocaleTag())) {
                    return b;
                }
            }
        }
        return selectBundleForUser(user, bundles);
    }

    /**
     * Pick the bundle whose language matches the one recorded for the transcript,
     * falling back to the user's language.
     */
    public static <T extends LocalizedEntity<?>> T pickBundleForTranscript(Connection conn,
            Cache cache, User user, List<T> bundles, Transcript transcript) {
        if (bundles.size() == 1)
            return bundles.get(0);
        String langId = resolveTranscriptLanguageId(conn, cache, transcript);
        return pickBundleById(user, bundles, langId);
    }

    public static String resolveLanguageId(Connection conn, Cache cache, User user, String courseKey) {
        CourseTranscriptCache tCache = user.getTranscriptCache();
        Course2 entry = null;
        if (tCache != null) {
            entry = tCache.getEntryByKey(conn, courseKey);
            if (entry != null)
                return entry.getLearningObject().getLanguageId();
        }
        // Look up in database
        TranscriptDao dao = new TranscriptDao(conn);
        Transcript transcript = dao.findByKey(courseKey);
        return resolveTranscriptLanguageId(conn, cache, transcript);
    }

    public static String resolveTranscriptLanguageId(Connection conn, Cache cache, Transcript t) {
        return transcriptBundle(conn,cache,t).getLanguageId();
    }

    public static LearningObject transcriptBundle(Connection conn, Cache cache,
                                                  Transcript t) {
        return cache.getLearningObjectCache().get(conn, t.getCourseId())
                        .getLanguageBundle(t.getLanguageBundleId());
    }

    /**
     * Returns the user's language chain for locale bundle fallback lookups,
     * from the full language id down to its shortest prefix.
     * If user has no applicable language, returns empty list.
     *
     * @param user the current user
     * @return ordered language chain, or empty if no language
     */
    public static ImmutableList<String> languageFallbackChain(User user) {
        Optional<SystemLanguage> lang = findUserLanguage(user);
        if (!lang.isPresent()) {
            return ImmutableList.of();
        }
        ImmutableList.Builder<String> chain = ImmutableList.builder();
        String tag = lang.get().getId();
        while (true) {
            chain.add(tag);
            int sep = tag.lastIndexOf("");
            if (sep >= 0) {
                tag = tag.substring(0, sep);
            } else {
                break;
            }
        }
        return chain.build();
    }

    /**
     * Resolves the user's language if they have a valid language setting.
     * @param user - user's information.
     * @return Absent if user's language is not applicable, otherwise user's language.
     */
    public static Optional<SystemLanguage> findUserLanguage(User user) {
        if (0 == user.getLanguageSetting().getMode())
            return Optional.absent();
        SystemLanguage lang = LanguageRegistry.forId(user.getLanguageId());
        if (null == lang)
            return Optional.absent();
        return Optional.of(lang);
    }

    /**
     * Walks an ordered language fallback chain and returns the first matching bundle.
     *
     * @param fallbackChain ordered language identifiers.
     * @param bundles collection of localized entities to search.
     * @param <T> the localized entity type.
     * @return the first bundle matching an entry of the chain, or absent if none matches.
     */
    public static <T extends LocalizedEntity<?>> Optional<T> firstMatchingBundle(ImmutableList<String> fallbackChain, Collection<T> bundles) {
        for (String tag : fallbackChain) {
            T match = Iterables.find(bundles,
                                     LocalizedEntity.languageTagFilter(tag), null);
            if (match != null) {
                return Optional.of(match);
            }
        }
        return Optional.absent();
    }

    /**
     * Walks an ordered language fallback chain over one row of a table and returns the first entry found.
     *
     * @param scildId row key.
     * @param fallbackChain ordered language identifiers.
     * @param dao table of entries by row key and language.
     * @return the first entry found for the chain, or absent if the row is missing or nothing matches.
     */
    public static Optional<LanguageDescriptor> lookupByFallback(String scildId, ImmutableList<String> fallbackChain, ImmutableTable<String, String, LanguageDescriptor> dao) {
        ImmutableMap<String, LanguageDescriptor> row = dao.row(scildId);
        if (null==row) {
            return Optional.absent();
        }
        for (String chainLang : fallbackChain) {
            LanguageDescriptor descriptor = row.get(chainLang);
            if (null!=descriptor) {
                return Optional.of(descriptor);
            }
        }
        return Optional.absent();
    }

    /**
     * Determines which language bundle will be used for runtime,
     * as well as its lesson plan (if any), and notifies listeners.
     *
     * @param selectedLang chosen language or null.
     * @param suppressLessonPlanResolution if lesson plans should not be considered.
     * @param courseKey key for course.
     * @param userId id of user.
     * @param exam exam content variant.
     * @param selectionPolicy policy.
     * @param bundleListener status event listener.
     * @param previousTranscript previous transcript.
     * @param conn DB connection.
     * @param appContext app context.
     * @param courseLoadIdHint preferred language id used when no transcript applies.
     * @return lesson plan and bundle.
     */
    public static Pair<LearningObject, Test2> resolveBundlePair(final String selectedLang, final boolean suppressLessonPlanResolution, final String courseKey,
                                                                final String userId, final Exam exam, final BundleSelectionPolicy selectionPolicy, final BundleListener bundleListener, Transcript previousTranscript,
                                                                final Connection conn, final ContextManager appContext, final String courseLoadIdHint) {
        final User user = User.load(appContext, conn, userId);

        if (!suppressLessonPlanResolution && !Validate.isBlank(courseKey) && null != user && null == previousTranscript) {
            CourseTranscriptCache courseTranscriptCache = user.getTranscriptCache();
            Course2 enrollment = courseTranscriptCache != null ? courseTranscriptCache.getEntryByKey(conn, courseKey) : null;
            if (enrollment != null) {
                previousTranscript = enrollment.getTranscript(conn);
            }
        }

        LearningObject lessonPlan = null;
        final Test2 bundle;

        if (!suppressLessonPlanResolution && previousTranscript != null) {
            lessonPlan = transcriptBundle(conn, appContext.getCache(), previousTranscript);

            if (selectionPolicy.isAutoMatch()) {
                bundle = primaryOrTranscriptBundle(conn, appContext.getCache(), user, false, exam, previousTranscript);
            } else if (selectionPolicy.isSelectOnLaunch()) {
                if (Strings.isNullOrEmpty(selectedLang)) {
                    bundle = primaryOrTranscriptBundle(conn, appContext.getCache(), user, false, exam, previousTranscript);
                } else {
                    bundle = resolveBundleByName(user, selectedLang, exam, bundleListener);
                }
            } else {
                bundle = exam.findBundle(selectionPolicy.getRestrictedBundleId());
            }
        } else if (!Validate.isBlank(courseLoadIdHint)) {
            bundle = pickBundleById(user, exam.getLanguageBundles(), courseLoadIdHint);
        } else if (selectionPolicy.isAutoMatch() || selectionPolicy.isSelectOnLaunch()) {
            if (null != user && null != exam) {
                bundle = resolveBundleByName(user, selectedLang, exam, bundleListener);
            } else {
                bundle = null;
            }
        } else {
            bundle = exam.findBundle(selectionPolicy.getRestrictedBundleId());
        }

        if (null != bundleListener) {
            bundleListener.setLearningObject(lessonPlan);
            bundleListener.setBundle(bundle);
            if (!Strings.isNullOrEmpty(selectedLang)) {
                bundleListener.setLanguage(selectedLang);
            }
        }

        return new Pair<>(lessonPlan, bundle);
    }

    private static Test2 resolveBundleByName(final User user,
                                             final String languageName,
                                             final Exam exam,
                                             final BundleListener listener) {
        if (Strings.isNullOrEmpty(languageName)) {
            return selectBundle(user, exam);
        }
        return exam.findBundle(languageName);
    }
    private static Test2 primaryOrTranscriptBundle(final Connection conn, final Cache cache, final User user, final boolean suppressLessonPlan, final Exam exam, final Transcript previousTranscript) {
        return suppressLessonPlan ? exam.getPrimaryBundle() : selectBundleForTranscript(conn, cache, user, exam, previousTranscript);
    }
    public static void applyCustomizers(User user, List<JobProfileGroup> customizers) {
        final BundleLocalizingVisitor visitor = new BundleLocalizingVisitor(user);
        if (!Validate.isEmpty(customizers)) {
            for (final LearnerContext customizer : customizers) {
                customizer.accept(visitor);
            }
        }
    }

    public static void applyCustomizerArray(User user, JobProfileGroup... customizers) {
        applyCustomizers(user, Arrays.asList(customizers));
    }
}
