package com.lorlator.appl.language;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.lorlator.appl.LanguageBundleHolder;
import com.lorlator.appl.CachedObject;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.assessment.Category;
import com.lorlator.appl.assessment.launch.ExamArguments;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.catalog.access.AccessRules;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.manager.JobProfileDrillDownData;
import com.lorlator.appl.manager.JobProfileLearner;
import com.lorlator.appl.manager.LanguageBundleVisitor;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.dao.content.TestContent;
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
 * Utility class which can be used to select e.g. a test bundle based on the
 * preferred language of a user.
 */
public class BundleSelector
{
    private BundleSelector()
    {
        throw new AssertionError();
    }

    /**
     * Returns the bundle that most matches the provided language id.
     * <ol>
     *     <li>search for an exact match with the provided langId</li>
     *     <li>remove the last segment of the language id</li>
     *     <li>try step #1 again</li>
     *     <em>
     *         Above steps repeat until the language id cannot be shortened any further.
     *     </em>
     *     <li>if no match is found based on the language id, just try and find any valid bundle.</li>
     * </ol>
     * 
     * @param langId the language id to search for.
     * @param bundleList the list of candidate bundles.
     * @return the bundle that best matches the provided language id.
     * @throws NoSuchElementException if no suitable bundle can be found.
     */
    static <T extends LocalizedItem<?>> T findBestMatch( String langId, List<T> bundleList )
    {
        while ( true )
        {
            Optional<T> found = Iterables.tryFind( bundleList, LocalizedItem.languageFilter( langId ) );
            if ( found.isPresent() )
            {
                return found.get();
            }
            int idx1 = langId.lastIndexOf( "" );
            if ( idx1 < 0 )
            {
                return Iterables.find( bundleList, LocalizedItem.VALID_FILTER );
            }
            langId = langId.substring( 0, idx1 );
        }
    }
    
    @Deprecated
    public static <T extends LocalizedItem<?>>
    T selectBundle( User thisUser, LanguageBundleHolder<T> bundleContext, Connection conn, AccessContext cache )
    {
        return selectBundle(thisUser, bundleContext);
    }
    
    public static <T extends LocalizedItem<?>>
    T selectBundle( User thisUser, LanguageBundleHolder<T> bundleContext )
    {
        return selectBundle( thisUser, bundleContext.getLanguageBundles() );
    }
    
    public static <T extends LocalizedItem<?>>
    T selectBundle( Locale locale, LanguageBundleHolder<T> bundleContext )
    {
        return selectBundle( locale, bundleContext.getLanguageBundles() );
    }
    
    public static <T extends LocalizedItem<?>>
    T selectBundle( Locale locale, List<T> bundles )
    {
        if ( bundles.isEmpty() )
        {
            throw new NoSuchElementException( EMPTY_LIST_MESSAGE );
        }

        if ( bundles.size() == 1 )
        {
            return bundles.get( 0 );
        }
        
        SystemLanguage lang = CatalogQuery.lookup( locale );

        if ( lang == null )
        {
            lang = CatalogQuery.lookup( LocaleMessages.getMessages( locale ).getLocale() );
        }

        if ( lang == null)
        {
            return Iterables.find( bundles, LocalizedItem.VALID_FILTER );
        }

        return BundleSelector.<T>findBestMatch( lang.getId(), bundles );
    }
    
    public static <E extends LanguageBundleHolder<T>,
       T extends LocalizedItem<?>>
    IdentityHashMap<E, T> selectBundles( User user, Collection<E> bundles )
    {
        IdentityHashMap<E, T> output = Maps.newIdentityHashMap();

        for ( E bundle : bundles )
        {
            output.put( bundle, selectBundle( user, bundle ) );
        }

        return output;
    }

   /*
    * Selects a bundle for each course. Courses with catalog-specific entries
    * are indexed by a key built from the course id and the catalog id;
    * all other courses are indexed by their course id.
    */

    public static <E extends LanguageBundleHolder<T>,
       T extends LocalizedItem<?>>
    Map<String, T> selectBundleMap( User user, Collection<E> bundles, Map<String, String> catalogIdsToTranscriptIds)
    {
        Map<String, T> output = Maps.newHashMap();

        for ( E bundle : bundles )
        {
            CachedObject course = (CachedObject) bundle;
            if ( course.getSessions() != null && !course.getSessions().isEmpty()
                    && course.getOptions().isMultiCatalog() )
            {
                for ( CatalogEntry entry : course.getSessions().values() )
                {
                   /* 
                    * Only entries whose catalog id was requested are added, either with
                    * the user's preferred bundle or with the entry's fixed bundle.
                    */
                   if( !catalogIdsToTranscriptIds.containsKey( entry.getId() ) )
                      continue;
                       
                       if( entry.isLanguageAutoSelected() )
                           output.put( AccessRules.buildKey( course.getId(), entry.getId() ), 
                                       selectBundle( user, bundle ) );
                       else
                           output.put( AccessRules.buildKey( course.getId(), entry.getId() ), 
                                   (T) course.getLanguageBundle( entry.getFixedBundleId() ) );
                }
            }
            else
            {
                output.put( course.getId(), bundle.getPrimaryBundle() );
            }
        }

        return output;
    }
    
    public static <T extends LocalizedItem<?>>
    T selectBundle( User thisUser, List<T> bundles )
    {
        if ( bundles.isEmpty() )
        {
            throw new NoSuchElementException( EMPTY_LIST_MESSAGE );
        }
        
        if ( bundles.size() == 1 )
        {
            return bundles.get( 0 );
        }
        else if ( null != thisUser && null != thisUser.getProfile() && 0 != thisUser.getProfile().getLanguageMode() )
        {
            return selectBundle( thisUser.getPreferredLocale(), bundles );
        }
        else
        {
            // Fall back to finding the first valid bundle, whatever it
            // is
            return Iterables.find( bundles, LocalizedItem.VALID_FILTER );
        }
    }
    
    public static <T extends LocalizedItem<?>>
    T selectBundle( Connection conn, AccessContext cache, User thisUser, LanguageBundleHolder<T> bundleContext, TranscriptEntry3 entry )
    {
        return selectBundle( conn, cache, thisUser, bundleContext.getLanguageBundles(), entry );
    }
    
    
    public static <T extends LocalizedItem<?>>
    T selectBundle( Connection connection, AccessContext accessContext, User learner, LanguageBundleHolder<T> bundleContext, String courseId )
    {
        return selectBundle( connection, accessContext, learner, bundleContext.getLanguageBundles(), courseId );
    }
    
    public static String resolveLanguageId( Connection conn, AccessContext cache, User user, String courseId )
    {
        // First try the learner's course cache
        CourseCache incompleteTranscriptExt = user.getCourseCache();
        
        if ( incompleteTranscriptExt != null )
        {
            CourseItem item = incompleteTranscriptExt.findItem( conn, courseId );
            if ( item != null )
            {
                return item.getContent().getDescription();
            }
        }
        
        // Fall back to the transcript entry for the course
        return resolveLanguageId( conn, cache, new ApprovalDao( conn ).findTranscriptEntry( courseId ) );
    }
    
    public static <T extends LocalizedItem<?>>
    T selectBundle( Connection conn, AccessContext cache, User thisUser, List<T> bundles, String courseId )
    {
        if ( bundles.size() == 1 )
        {
            return bundles.get( 0 );
        }
        return selectBundle( thisUser, bundles, resolveLanguageId( conn, cache, thisUser, courseId ) );
    }
    
    /**
     * Returns the bundle with the requested bundle id, falling back to the user's preferred bundle.
     */
    public static <T extends LocalizedItem<?>>
    T selectBundle( User thisUser, List<T> bundles, String requestedBundleId )
    {
        if ( requestedBundleId != null )
        {
            for ( T bundle : bundles )
            {
                if ( requestedBundleId.equals( bundle.getBundleId() ) )
                {
                    return bundle;
                }
            }
        }
        
        return selectBundle( thisUser, bundles );
    }
    
    public static <T extends LocalizedItem<?>>
    T selectBundle( Connection conn, AccessContext cache, User thisUser, List<T> bundles, TranscriptEntry3 entry )
    {
        if ( bundles.size() == 1 )
        {
            return bundles.get( 0 );
        }
        return selectBundle( thisUser, bundles, resolveLanguageId( conn, cache, entry ) );
    }
    
    public static String resolveLanguageId( Connection conn, AccessContext cache, TranscriptEntry3 entry )
    {
        return lookupLanguageRecord( conn, cache, entry ).getDescription();
    }

    public static LearningObjectContent lookupLanguageRecord( Connection conn, AccessContext cache, TranscriptEntry3 entry )
    {
        CachedObject c = cache.getCourseLookup().findCourse( conn, entry.getCourseId() );
        
        return c.getLanguageBundle( entry.getItemInstanceId() );
    }

    /**
     * Generate a list of language IDs, starting with the user's {@link User#getPreferredLocale() preferred language}
     * and continuing on for each possible fallback (Tuscany => Italian). The returned descriptors
     * should be considered non-normalized (in other words, specific language only, no logicals).
     * @param user the user
     * @return possibly empty but never-null list of additional languages to search.
     */
    public static ImmutableList<String> languageFallbackChain( User user )
    {
        Optional<SystemLanguage> maybeLang = getSessionLanguage( user );
        if ( !maybeLang.isPresent() )
        {
            return ImmutableList.of();
        }
        ImmutableList.Builder<String> b = ImmutableList.builder();
        // always have the full descriptor of their preferred language.
        String pref = maybeLang.get().getId();
        b.add( pref );
        // now start trying to add less specific types.
        int idx;
        do
        {
            idx = pref.lastIndexOf( "" );
            if ( idx >= 0 )
            {
            	pref = pref.substring( 0, idx );
                b.add( pref );
            }
        } while ( idx >= 0 );
        
        return b.build();
    }
    
    /**
     * Get access to the user's language.
     * @param user the user
     * @return an {@link Optional} variable, possibly not-present if the user has selected automatic, or their
     *         selected language is somehow invalid.
     */
    public static Optional<SystemLanguage> getSessionLanguage(User user)
    {
        // can't use if automatic is set.
        if ( 0 == user.getProfile().getLanguageMode() )
        {
            return Optional.absent();
        }
        SystemLanguage lang = CatalogQuery.lookup( user.getPreferredLocale() );
        if ( lang == null )
        {
            return Optional.absent();
        }
        return Optional.of( lang );
    }
    
    /**
     * Search for the first valid, matching content item based on a collection of languages.
     * @param searchPath the collection to search through. This should be non-normalized (no logicals). The list is
     *          traversed in the exact order provided.
     * @param content the collection of content to search through. This is the list that will be filtered. The search
     *            order is not dependent on this collection. It is based only on the order of the strings in
     *            <code>searchPath</code>.
     * @return the content item, or an absent {@link Optional} if unsuccessful.
     */
    public static <T extends LocalizedItem<?>> Optional<T>
    findFirstMatch( ImmutableList<String> searchPath, Collection<T> content )
    {
        for ( String langId : searchPath )
        {
            T item = Iterables.find( content, LocalizedItem.languageFilter( langId ), null );
            if ( item != null )
            {
                return Optional.of( item );
            }
        }
        return Optional.absent();
    }
    
    /**
     * Search the row of the given key for the first override matching a language of the search path.
     * @param key the row key of the table
     * @param searchPath the language ids, searched in the order provided
     * @param overrides the overrides, indexed by row key and language id
     * @return the first matching override, or an absent {@link Optional} if unsuccessful.
     */
    public static Optional<ActionMetadata>
    findFirstOverride( String key, ImmutableList<String> searchPath,
            ImmutableTable<String, String, ActionMetadata> overrides )
    {
        ImmutableMap<String, ActionMetadata> row = overrides.row( key );
        if ( row == null )
        {
            return Optional.absent();
        }
        for ( String langId : searchPath )
        {
            ActionMetadata override = row.get( langId );
            if ( override != null )
            {
                return Optional.of( override );
            }
        }
        return Optional.absent();
    }
    
    private static final String EMPTY_LIST_MESSAGE = "";

    /**
     * Applies a language bundle visitor for the given user to each entry of the list.
     */
    public static void acceptAll( User user, List<JobProfileLearner> filteredContent )
    {
        LanguageBundleVisitor visitor = new LanguageBundleVisitor( user );
        
        if ( Validate.isEmpty( filteredContent ) )
        {
            return;
        }
        
        for ( JobProfileLearner displayCtx : filteredContent )
        {
            displayCtx.accept( visitor );
        }
    }

    public static void acceptAll( User user, JobProfileLearner... results )
    {
        acceptAll( user, Arrays.asList( results ) );
    }
    
    public static void acceptDrillDown( User user, List<JobProfileDrillDownData> drillDownData )
    {
        LanguageBundleVisitor visitor = new LanguageBundleVisitor( user );
    
        for ( JobProfileDrillDownData ddd : drillDownData )
        {
            ddd.accept( visitor );
        }
    }

    
    /**
     * Resolves the course content and the test bundle to use for an exam.
     * 
     * @return a pair of the course content (possibly <code>null</code>) and the selected test bundle
     * 
     * @throws NoSuchElementException
     */
    public static Pair<LearningObjectContent, TestContent>
    resolveBundlePair( 
            String ctxLangId,                /* context language */
            boolean ctxLangBundleOnly,       /* whether to use ctx language directly */
            String  catalogId,
            String userId,
            LanguageBundleHolder<TestContent> exam, 
            Category category, 
            ExamArguments exArgs, 
            TranscriptEntry3 exCurrent,
            Connection conn,
            ContextManager contextManager,
            String requestedBundle
            )
    {
        /* record of the course content shown */
        LearningObjectContent course = null;
        /* the test bundle instance selected */
        TestContent testVariant = null;
        
        /* if a language id is not provided and an appropriate transcript entry is available, 
           determine the course language from the course content language thread. */
        TranscriptEntry3 current = exCurrent;
        User learner = User.load( contextManager, conn, userId );
        if ( !ctxLangBundleOnly && !Validate.isBlank( catalogId ) && learner != null &&
             current == null )
        {
            CourseCache incompleteLearnerTranscript = learner.getCourseCache();
            if ( incompleteLearnerTranscript != null )
            {
                CourseItem courseRec = incompleteLearnerTranscript.findItem( conn, catalogId );
                if ( courseRec != null )
                    current = courseRec.getTranscriptEntry( conn );
            }		
        }
        /* some items have an attached course */
        if ( !ctxLangBundleOnly && current != null )
        {
            course = lookupLanguageRecord( conn, contextManager.getAccessContext(), current );
            
            if ( category.isAutoMatch() )
            {
                testVariant = selectDefaultBundle( conn, contextManager.getAccessContext(), learner, false, exam, current );
            }
            else if ( category.isSelectOnLaunch() && Strings.isNullOrEmpty( ctxLangId ) )
            {
                testVariant = selectDefaultBundle( conn, contextManager.getAccessContext(), learner, false, exam, current );
            }
            else if ( category.isSelectOnLaunch() && !Strings.isNullOrEmpty( ctxLangId ) )
            {
                testVariant = pickBundle( learner, ctxLangId, exam, exArgs );
            }
            else
            {
                // restricted to a single bundle
                testVariant = LocalizedItem.findByDescription( exam.getLanguageBundles(), category.getRestrictedBundleId() );
            }
        }
        else if ( !Validate.isBlank( requestedBundle ) )
        {
            /* explicitly requested bundle */
            testVariant = selectBundle( learner, exam.getLanguageBundles(), requestedBundle );
        }
        else if ( category.isAutoMatch() || category.isSelectOnLaunch() )
        {
            // Autodetect language
            if ( learner != null && exam != null )
            {
                testVariant = pickBundle( learner, ctxLangId, exam, exArgs );
            }
        }
        /* fixed to one bundle for all and everyone */
        else
        {
            testVariant = LocalizedItem.findByDescription( exam.getLanguageBundles(), category.getRestrictedBundleId() );
        }
        
        if ( exArgs != null )
        {
            exArgs.setCourseBundle( course );
            exArgs.setTestBundle( testVariant );
            
            // Save selected option for this exam
            if ( !Strings.isNullOrEmpty( ctxLangId ) )
            {
                exArgs.setLanguageId( ctxLangId );
            }
        }

        //return a pair containing course and exam bundles
        return new Pair<LearningObjectContent, TestContent>( course, testVariant );
    }

    private static TestContent pickBundle( User learner, String ctxLangId, LanguageBundleHolder<TestContent> exam,
            ExamArguments exArgs )
    {
        if ( Strings.isNullOrEmpty( ctxLangId ) )
        {
            // pick up default bundle because no language was chosen,
            // default bundle decided by Exam
            return selectBundle( learner, exam );
        }
        else
        {
            return LocalizedItem.findByDescription( exam.getLanguageBundles(), ctxLangId );
        }
    }

    private static TestContent selectDefaultBundle( Connection conn, AccessContext cache,
            User user, boolean ctxBundleOnly, LanguageBundleHolder<TestContent> exam, TranscriptEntry3 current )
    {
        if ( ctxBundleOnly )
        {
            return exam.getPrimaryBundle();
        }
        return selectBundle( conn, cache, user, exam, current );
    }
}
