package com.lorlator.custom.porsche.award;

import com.google.common.base.Function;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.enrollment.SessionRequirement;
import com.lorlator.appl.transcript.TranscriptEntry2;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.tree.ItemGroup;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.cert.query.RequirementQuery;
import com.lorlator.dao.appl.catalog.LearningDao;
import com.lorlator.dao.appl.rows.UserPropertyDao;
import com.lorlator.dao.competency.LearningItem2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.layout.access.AccessMode;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.util.Validate;

import io.jsonwebtoken.lang.Collections;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Finds certifications of a learner and the items available for certification.
 */
public class CertificationFinder extends CertificationConstants 
{
  /**
   * Constructor 
   * @param connection database connection
   * @param layoutConfig layout configuration providing the course key
   */
  public CertificationFinder(Connection connection, ContextSettings layoutConfig)
  {
    super(connection, courseKeyOf(layoutConfig));
  }

  /**
   * Returns the course key of layout configuration. 
   * @param layoutConfig Layout configuration.
   * @return course key of layout configuration.
   */
  public static String courseKeyOf(ContextSettings layoutConfig)
  {
    return layoutConfig.getCertificationSettings().getCourseKey();
  }

  
  /**
   * Only the first id returned by the certificate query is used; an empty result gives an empty
   * Optional.
   */
  public static Optional<Integer> findFirstCertificateId(final Connection connection)
  {
    final UserPropertyDao dao = new UserPropertyDao( connection );
    final List<Integer> certIds = dao.findIds( RequirementQuery.certificateCondition() );
    
    // Stream findFirst would throw on a null element; mapping through orElse(null) and ofNullable
    // turns that case into empty.
    return Optional.ofNullable( certIds.stream().findFirst().orElse(null) );
  }
  
  
  /**
   * Retrieve the latest certification for the given mode, falling back to the
   * date ordered search.
   * 
   * @param transcriptEntries
   * @param mode 
   * @return the retrieved LearningItem(in the format of ItemGroup<TranscriptEntry2>), or empty
   */
  public Optional<ItemGroup<TranscriptEntry2>> findCertification( final List<ItemGroup<TranscriptEntry2>> transcriptEntries, 
      final CertificationMode mode ) {
    
    Optional<ItemGroup<TranscriptEntry2>> result = null;
    
    //-------------------------------------------------------
    // invoke with given mode
    //-------------------------------------------------------
    result = findLatestCertification( transcriptEntries, mode );
    if( result.isPresent() ) {
      return result;
    }
    
    
    //-------------------------------------------------------
    // In case no result
    //-------------------------------------------------------
    result = findCertificationWithFallback( transcriptEntries, mode, false );
    
    return result;
  }

  
  /**
   * Retrieve latest transcriptEntry, ordered by open time. 
   * 
   * @param transcriptEntries
   * @param mode
   * @return the retrieved LearningItem(in the format of ItemGroup<TranscriptEntry2>), or empty
   */
  public Optional<ItemGroup<TranscriptEntry2>> findLatestCertification( final List<ItemGroup<TranscriptEntry2>> transcriptEntries, 
      final CertificationMode mode ) {
    //-------------------------------------------------------
    // Followings are variables to be initialized
    //-------------------------------------------------------
    final Function<CourseStatus, Boolean> func = ( CourseStatus status ) -> { return isRecertifiable( status ); };
    final Comparator<ItemGroup<TranscriptEntry2>> comparator = ( final ItemGroup<TranscriptEntry2> ent1,
        final ItemGroup<TranscriptEntry2> ent2 ) -> { return compareByOrdinal( ent1, ent2 ); };
    
    return findCertificationSorted( transcriptEntries, mode, comparator, func, false );
  }

  
  /**
   * Retrieve transcriptEntry ordered by its first available date.
   * 
   * @param transcriptEntries
   * @param mode 
   * @param strict only the latest entry is checked
   * @return the retrieved LearningItem(in the format of ItemGroup<TranscriptEntry2>), or empty
   */
  public Optional<ItemGroup<TranscriptEntry2>> findCertificationWithFallback( final List<ItemGroup<TranscriptEntry2>> transcriptEntries, 
      final CertificationMode mode, final boolean strict ) {

    //-------------------------------------------------------
    // Followings are variables to be initialized
    //-------------------------------------------------------
    final Function<CourseStatus, Boolean> func = ( CourseStatus status ) -> { return evaluateCourseFlag( status ); };
    final Comparator<ItemGroup<TranscriptEntry2>> comparator = ( final ItemGroup<TranscriptEntry2> ent1,
        final ItemGroup<TranscriptEntry2> ent2 ) -> { return compareByDate( ent1, ent2 ); };
    
    return findCertificationSorted( transcriptEntries, mode, comparator, func, strict );
  }

  
  /**
   * Filters by status, sorts latest first and returns the first entry matching the mode; with
   * strict set only the latest entry is tried.
   */
  final Optional<ItemGroup<TranscriptEntry2>> findCertificationSorted( final List<ItemGroup<TranscriptEntry2>> transcriptEntries, 
      final CertificationMode mode, final Comparator<ItemGroup<TranscriptEntry2>> comparator, 
      final Function<CourseStatus, Boolean> certBreadthFunc, final boolean strict ) {

    //-------------------------------------------------------
    // Candidate transcripts retrieved.
    //-------------------------------------------------------
    final List<ItemGroup<TranscriptEntry2>> filteredTranscripts =
        transcriptEntries.stream().filter( 
            x -> filterCertCandidate( certBreadthFunc, x ) ).collect( Collectors.toList() );
    //-------------------------------------------------------
    
    if( Collections.isEmpty( filteredTranscripts ) ) {
      return Optional.empty(); /*-- EARLY RETURN --*/
    }

    
    //---------------------------------------------------------
    // Sorted transcripts.
    // [ items ] | Latest is presently listed at index zero.
    //---------------------------------------------------------
    final List<ItemGroup<TranscriptEntry2>> sortedTranscripts =
        sortDescending( filteredTranscripts, comparator );
    //---------------------------------------------------------


    for( ItemGroup<TranscriptEntry2> transcriptEntry : sortedTranscripts ) {  
      //---------------------------------------
      // In case the item is validated
      //---------------------------------------
      if( matchesMode(transcriptEntry.item.getLearningId(), mode) ) {
        return Optional.of(transcriptEntry); /*-- EARLY RETURN --*/  
      }
      
      //---------------------------------------
      // In case the first item is not validated
      //---------------------------------------
      if( strict ) {
        return Optional.empty(); /*-- EARLY RETURN --*/  
      }
    }
    
    return Optional.empty();
  }
  
  
  /**
   * Checks whether the latest certification item of the mentor course belongs to a level
   * other than the one assigned to the award.
   * 
   * @param context
   * @param code award code
   * @param mentorCourse
   * @return
   */
  public final boolean isCertificationDue(ContextManager context, final String code, final String mentorCourse) 
  {
    //-------------------------------------------------------
    final LearningDao learningDao = new LearningDao( connection );

    final String learningId = 
        learningDao.findLearningId( lastCourseKey(), mentorCourse, true );
    
    // No learning id for the mentor course means nothing is due.
    if( Validate.isBlank(learningId) ) {
      return false;
    }
    
    // Only relevant when the mentor course resolves to the latest certification item.
    if( learningId.equals(latestCertItem4()) == false ) {
      return false;
    }
    //-------------------------------------------------------
    
    
    //-------------------------------------------------------
    final AwardEntry award = 
        new RequirementQuery( connection, context ).findAward( code );
    if ( award == null ) {
      return false;
    }
    
    if ( award.getLevel() == null ) {
      return false;
    }
    //-------------------------------------------------------
    
    final Collection<LearningItem2> items = getLearningItems();
    
    for (LearningItem2 item : items) {
      if( item.getLearningId().equals(learningId) ) {
        final Optional<MailMessage> firstItem = 
            getAssignments().stream().filter( MailMessage.priorityPredicate(award.getLevel().getId()) ).findAny();
        // Due when the item's level differs from the subject of an assignment matching the award
        // level; findAny means any matching assignment may be chosen.
        if( firstItem.isPresent() && item.getLevelCode().equals( firstItem.get().getSubject() ) == false ) {
          return true;
        }
      }
    }
    
    return false;
  }
  
  
  /**
   * Collects available certification items per enrollment.
   * 
   * @param context
   * @param code
   * @param mentorCourse
   * @param learner
   * @param mode
   * @param allowedRecurrent also consider the prompting item itself when nothing else is available
   * @return
   */
  public final Map<Enrollment, Collection<CourseItem>> collectCertificationsByLevel(ContextManager context, 
      String code, String mentorCourse, User learner, CertificationMode mode, boolean allowedRecurrent ) {
    
    //-------------------------------------------------------
    final LinkedListMultimap<Enrollment, CourseItem> mapping =
        LinkedListMultimap.create();
    // enrollment -> items
    //-------------------------------------------------------
    
    final LearningDao learningDao = 
        new LearningDao( connection );

    // Nothing is collected unless the code is certifiable for the mode; the item is only examined
    // when it is a course session.
    if( isCertifiable(learningDao, code, mode) ) {
      final CourseItem item = CourseItem.create( mentorCourse, /*---*/
          context.getUser().getEnrollments().get( connection, code ) ); 
      
      if( item instanceof CourseSession ) {
        
        final CourseSession session = (CourseSession) item;
        
        for (SessionRequirement requirement : session.getRequirements()) {
          final Enrollment eWrapper = 
              context.getUser().getEnrollments().get( connection, requirement.getEnrollmentId() );
          
          final CourseItem reqItem = CourseItem.create( 
              requirement.getItemId(), eWrapper );
          
          // A prompting requirement is replaced by the available items of its course; only when
          // none exist and allowedRecurrent is set is the requirement itself considered.
          if ( reqItem.getStatus().equals(EnrollmentStatus.PROMPT_USER) ) {
            
            final List<CourseItem> items = /*------*/
                collectAvailableItems( this.connection, context, reqItem.getCourseId(), learner );
            
            if (items.isEmpty() == false) {
              mapping.putAll( eWrapper, items );
            }
            else if ( allowedRecurrent ) {
              if( isItemAvailable( context, reqItem, learner ) ) {
                mapping.put( eWrapper, reqItem );
              }
            }

            // Prompting requirements are fully handled above and must not also go through the
            // plain availability check.
            continue;  
          }
          
          if ( isItemAvailable( context, reqItem, learner ) ) {
            mapping.put( eWrapper, reqItem );
          }
        }
      }
    }

    // Enrollments keep their insertion order; enrollments without items are absent.
    return mapping.asMap();
  }
  
  
  /**
   * Collects available certification items.
   * 
   * @param connection
   * @param context
   * @param name
   * @param learner
   * @return
   */
  public final List<CourseItem> collectAvailableItems(Connection connection, 
      ContextManager context, String name, User learner ) 
  {
    // a collection of items, where registration can be made
    List<CourseItem> coll = Lists.newArrayList();

    for (CourseItem item : context.getCatalog().getEnrollment( connection, name ).getItems().values()) {
      // Prompting items are left out; only items that can be registered directly are collected.
      if (item.getStatus().equals(EnrollmentStatus.PROMPT_USER)) {
        continue;
      }
      
      if( isItemAvailable( context, item, learner ) ) {
        coll.add(item);
      }
    }
    
    return coll;
  }
  
  
  ///-----------------------------------------------------------------------------------------
  /// Checking whether the ILTCR(enrollment) could be registered 
  ///-----------------------------------------------------------------------------------------
  /**
   * @param context
   * @param item     ILTCR or CR
   * @param learner
   * @return
   */
  final boolean isItemAvailable( ContextManager context, CourseItem item, 
      User learner ) {
    final Timestamp now = context.getCurrentTime();

    // Order matters: registration status, then eligibility, then the deadline.
    if( item.getStatus().allowsRegistration() == false ) {
      return false;
    }
    
    if (isEligible(item, learner, 
        context.getSettings().getAccessMode(), now) == false) {
      return false;
    }
    
    // the registration deadline does not apply to prompting items
    if( item.getStatus().equals(EnrollmentStatus.PROMPT_USER) == false ) {
        
      // Registration closes once now is strictly after the end; an open-ended period never closes.
      if( item.getRegistrationPeriod().end.isPresent() &&
          now.after((Timestamp) item.getRegistrationPeriod().end.get()) ) {
        return false;
      }
    }

    return true;
  }
  
  
  /**
   * Search for certifiable courses.
   * 
   * @param context
   * @param courseKey
   * @param mentorCourse
   * @param learner
   * @param mode
   * 
   * @return the first available item of a single enrollment, or <code>null</code>
   */
  public final CourseItem findSingleCertification( ContextManager context, String courseKey, String mentorCourse,
      User learner, CertificationMode mode) {
    
    final Map<Enrollment, Collection<CourseItem>> certifiableItems = collectCertificationsByLevel( context, courseKey, 
          mentorCourse, learner, mode, true);

    if( certifiableItems.isEmpty() ) {
      return null;
    }
    
    // More than one enrollment is ambiguous, so no single item is returned.
    if( certifiableItems.keySet().size() > 1 ) {
      return null;
    }
    
    Collection<CourseItem> selected = certifiableItems.values().iterator().next();
    
    /*----------------------------------------------------------------*/
    if( selected.isEmpty() ) {
      return null;
    }
    /*----------------------------------------------------------------*/

    return selected.iterator().next();  // return first available item
  }
  
  /**
   * Finds an item online available for user.
   * @param enrollment Enrollment item.
   * @param learner
   * @param mode
   * @param now
   * @return an item online available for User.
   */
  public CourseItem findAvailableItem( final Enrollment enrollment, final User learner, 
      final AccessMode mode, final Timestamp now ) {
    
    final Collection<CourseItem> items = enrollment.getItems().values();
    
    for (CourseItem item : items) {
      // Returns the first registrable and eligible item in the enrollment's iteration order, or
      // null.
      if( item.getStatus().allowsRegistration() ) {
        if (isEligible( item, learner, mode, now ) ) {
          return item;  
        }
      }
    }
    
    return null;
  }
  
  
  //------------------------------------------------------------------------------------------
  private static boolean filterCertCandidate( Function<CourseStatus, Boolean> func, final ItemGroup<TranscriptEntry2> candidate ) {
    return func.apply( candidate.item.getCourseStatus() );
  }
  
  private static Boolean evaluateCourseFlag( final CourseStatus status ) {
    return CourseStatus.isCertified( status );
  }

  private static int compareByDate( ItemGroup<TranscriptEntry2> ent1, ItemGroup<TranscriptEntry2> ent2 ) {

    // Uses the first non-null of certified, start and end date.
    final Timestamp date1 = TranscriptEntry3.firstNonNullDate( ent1.item.getCertifiedDate(), 
        ent1.item.getStartDate(), ent1.item.getEndDate() );
    final Timestamp date2 = TranscriptEntry3.firstNonNullDate( ent2.item.getCertifiedDate(), 
        ent2.item.getStartDate(), ent2.item.getEndDate() );
    
    return Clock.compare( date1, date2, false );
  }
  
  private static Boolean isRecertifiable( final CourseStatus status ) 
  {
    return CourseStatus.isRecertifiable( status );
  }

  private static int compareByOrdinal( ItemGroup<TranscriptEntry2> ent1, ItemGroup<TranscriptEntry2> ent2 ) {
    return Clock.compare( ent1.item.openTime, ent2.item.openTime, false );
  }
  
  <T> List<T> sortDescending( Iterable<T> iterable, Comparator<T> comparator ) {
    // Reversed ordering puts the latest first; the copy is immutable and the input is left as it
    // is.
    return Ordering.from(comparator).reverse().immutableSortedCopy( iterable );
  }
}
