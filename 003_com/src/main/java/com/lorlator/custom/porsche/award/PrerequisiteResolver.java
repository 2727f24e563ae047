package com.lorlator.custom.porsche.award;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptEntry2;
import com.lorlator.tree.ItemGroup;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.LearningItem2;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.error.ApiException2;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Resolves the certification levels around a learner's current level.
 */
public final class PrerequisiteResolver extends CertificationConstants
{
  /**
   * Constructor 
   * @param connection database connection
   * @param layoutConfig layout configuration providing the course key
   */
  public PrerequisiteResolver(final Connection connection, final ContextSettings layoutConfig)
  {
    super(connection, courseKeyOf(layoutConfig));
  }

  /**
   * Returns the course key of layout configuration. 
   * @param layoutConfig Layout configuration.
   * @return course key of layout configuration.
   */
  public static final String courseKeyOf(ContextSettings layoutConfig)
  {
    return layoutConfig.getPrerequisiteSettings().getCourseKey();
  }

  /**
   * Returns the closest level below the current code that has a non-certification item
   * with a transcript for the given mentor course.
   * 
   * @param context application context
   * @param menthorCourses ordered level codes
   * @param menthorCourse course whose transcripts are looked up
   * @param currentCode level code to start from
   * @return the matching level code, or <code>null</code>
   */
  public final String findPrecedingCourse( final ContextManager context, final List<String> menthorCourses, final String menthorCourse, 
      final String currentCode )
  {
    String course = null;

    //--------------------------------------------------------------------------
    final Map<String, Transcript> transcriptMap = Maps.newHashMap();
    
    // Lookup failures are swallowed so the search goes on with whatever transcripts were
    // collected; a failed lookup can therefore yield null instead of an error.
    try {
      final TranscriptDao dao = new TranscriptDao( connection, context.getUser() );
      final Map<?, Transcript> transcripts = dao.getTranscripts( menthorCourse );
      
      for (Transcript transcript : transcripts.values()) {
        // Keyed by program code, so a later transcript with the same code replaces an earlier one.
        transcriptMap.put( transcript.getProgramCode(), transcript );
      }
    }
    catch (ApiException2 ex) {
      // Lookup of transcript failed. 
      // Continue with the transcripts collected so far. 
    }
    //--------------------------------------------------------------------------


    //--------------------------------------------------------------------------
    final Multimap<String, LearningItem2> mapping = getLevelItems();
    //--------------------------------------------------------------------------
    
    final int startIndex = menthorCourses.indexOf( currentCode );
    // The current code is not among the levels, so there is nothing below it to search and null is
    // returned.
    if (startIndex == -1) {
      return course;
    }
    
    // Pre-decrement starts at the level just below the current one and stops after index 0, so the
    // current level itself is never checked. Example: startIndex 3 visits 2, 1, 0.
    for( int index=startIndex; --index>=0; ) {

      final String possibleCourse = menthorCourses.get(index);
      final Collection<LearningItem2> items = mapping.get( possibleCourse );
      
      for (LearningItem2 item : items) {
        boolean reject = false;
        try {
          reject = 
              matchesMode( item.getLearningId(), CertificationMode.CERT_OR_RECERT );
        }
        catch (ApiException2 ex) {
          throw rethrow( ex );
        }

        // Certification and recertification items never count as a preceding course; only ordinary
        // items qualify.
        if (reject) {
          continue;
        }

        //--------------------------------------------------------------------------
        final Transcript transcript = transcriptMap.get( item.getLearningId() );
        //--------------------------------------------------------------------------

        try {
          // The first item with a transcript decides the level; the outer loop then stops at the
          // highest such level below the current one.
          if (transcript != null) {
            course = possibleCourse;
            break;
          }
        }
        catch (ApiException2 ex) {
          throw rethrow( ex );
        }
      }

      // Leaves the level loop as soon as a match is found, so the closest lower level wins.
      if (course != null) {
        break;
      }
    }
    
    return course;
  }
  
  
  /**
   * Maps each level code between the previous and the next certification level to the
   * transcript groups of its learning items.
   * 
   * @param transcriptEntries List of transcript.
   * @param menthorTranscriptEntry entry holding the current assignment and start date
   * @return level code to item groups
   */
  public final Multimap<String, ItemGroup<TranscriptEntry2>> mapCertificationsToCourses( 
      final List<ItemGroup<TranscriptEntry2>> transcriptEntries, final TranscriptEntry menthorTranscriptEntry ) {

    final List<ItemGroup<TranscriptEntry2>> transcripts = transcriptEntries;
    final Multimap<String, ItemGroup<TranscriptEntry2>> courseSkipped = LinkedListMultimap.create(); 
    
    // Without a mentor entry there is no assignment to measure from, so the mapping stays empty.
    if (menthorTranscriptEntry == null) {
      return courseSkipped;
    }

    //--------------------------------------------------------------------------
    final List<String> menthorCourses = getLevelCodes();
    final Multimap<String, LearningItem2> mapping = getLevelItems();
    //--------------------------------------------------------------------------
    
    final String previousCode = findPreviousCertCourse( menthorTranscriptEntry.getAssignment() );
    final String currentCode = findNextCertCourse( menthorTranscriptEntry.getAssignment() );
    
    //--------------------------------------------------------------------------
    final int startIndex = menthorCourses.indexOf( previousCode );
    // Either index may be -1 when a code is not among the levels; the loop below relies on both
    // being found.
    final int endIndex = menthorCourses.indexOf( currentCode );
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    final int newenrollLevelIndex;
    try {
      // A missing assignment counts as level index 0, so every higher level goes through the
      // start-date check.
      newenrollLevelIndex = menthorTranscriptEntry.getAssignment() == null 
          ? 0 : menthorCourses.indexOf( menthorTranscriptEntry.getAssignment().getSubject() );
    } 
    catch (ApiException2 ex) {
      throw rethrow( ex );
    }
    //--------------------------------------------------------------------------
    
    final Multimap<String, String> learningItemToCodes = LinkedHashMultimap.create();
    // Walks from the previous certification level up to the next one inclusive; Math.max keeps at
    // least the start level when the end lies below it.
    for(int index=startIndex; index<=Math.max(startIndex, endIndex); ++index) {
        
      final String code = menthorCourses.get( index );
      final Collection<LearningItem2> items = mapping.get( code );
      
      for (LearningItem2 item : items) {
        // Linked multimap: one learning item may belong to several levels, codes are kept in level
        // order and duplicates are dropped.
        learningItemToCodes.get( item.getLearningId() ).add( code );
      }
    }

    for (ItemGroup<TranscriptEntry2> transcript : transcripts) {

      if( !learningItemToCodes.containsKey(transcript.item.getLearningId()) ) {
        continue;
      }

      for (String itemCode : learningItemToCodes.get(transcript.item.getLearningId())) {

        // levels above the enrolled one are skipped when assigned before the start date,
        // unless the enrollment state is recertifiable
        int itemLevelIndex = menthorCourses.indexOf( itemCode );
        // Only levels above the enrolled one are checked against the start date.
        if( itemLevelIndex > newenrollLevelIndex ) {
          // An open-ended assignment period gives a null time, which Clock.compare is told to
          // handle.
          Timestamp assignmentTime = (Timestamp) transcript.item.getAssignmentPeriod().end.orNull();
          int comparison = 0;
          try {
            comparison = Clock.compare( assignmentTime, menthorTranscriptEntry.getStartDate(), false );
          }
          catch (ApiException2 ex ) {
            throw rethrow( ex );
          }
          // Assigned before the mentor start date and not recertifiable, so this level does not
          // receive the entry.
          if( comparison < 0 && !CourseStatus.isRecertifiable( transcript.item.enrollmentState ) ) {
            continue;
          }
        }
        
        boolean any = false;
        try {
          any= matchesMode( transcript.item.getLearningId(), CertificationMode.CERT_OR_RECERT );
        }
        catch (ApiException2 ex) {
          throw rethrow( ex );
        }
        
        // A certification entry is added whole; otherwise only its children are added under the
        // level code.
        if( any ) {
          courseSkipped.get(itemCode).add(transcript);
        }
        else {
          courseSkipped.get(itemCode).addAll(transcript.children);
        }
      }
    }
    
    return courseSkipped;
  } 
  
  
  /**
   * Searches downwards from the assignment's level for the level following the closest
   * certification level.
   * 
   * @param assignment current assignment, may be <code>null</code>
   * @return the level code found, else the first level, or <code>null</code> if there are no levels
   */
  public final String findPreviousCertCourse(MailMessage assignment) {

    //--------------------------------------------------------------------------
    final List<String> session = getLevelCodes();
    final Multimap<String, LearningItem2> mapping = getLevelItems();
    //--------------------------------------------------------------------------
    
    boolean pass = true;
    String next = null;
    String previous = null;

    // Without an assignment the first level serves as both bounds; an empty level list gives null.
    if( assignment == null ) {
      if( session.isEmpty() ) {
        return null;
      }
      return session.get(0); // default from and to  
    }
    
    final int startIndex = session.indexOf( assignment.getSubject() );
    // Searches downwards from the assignment level; if the subject is not among the levels the
    // index is -1 and the loop never runs.
    for(int index = startIndex; index>=0; ) {
        
      final String code = session.get( index );
      final Collection<LearningItem2> items = mapping.get( code );
      
      for( LearningItem2 item : items ) {
        try {
          if (matchesMode( item.getLearningId(), CertificationMode.CERT_OR_RECERT )) {
            if( index == startIndex ) {
              // At the start level the following level is taken, but only when it is not the last
              // one; example: with 5 levels, index 3 gives null because 4 is not below 4.
              next = index+1 < session.size()-1 ? session.get( index+1 ) : null;
            }
            else {
              // Below the start level, the level just above the certification level (visited in
              // the previous round) becomes the result.
              next = previous;
            }
            
            if( Validate.isBlank(next) == false ) {
              // Stops the search only once a non-blank level was found; a blank result lets the
              // downward walk go on.
              pass = false;
            }
            break;
          }
        }
        catch (ApiException2 ex) {
          throw rethrow( ex );
        }
      }
      
      if( pass == false ) {
        break;
      }
      
      previous = code;
      --index;
    }
    
    if( Validate.isBlank(next) == false ) {
      return next;
    }

    // No certification level found below: fall back to the first level.
    if( session.isEmpty() == false ) {
      return session.get(0);
    }
    
    return null;
  }
  

  
  /**
   * Searches upwards from the assignment's level for the next certification level.
   * 
   * @param assignment current assignment, may be <code>null</code>
   * @return the level code found, else the last level, or <code>null</code> if there are no levels
   */
  public final String findNextCertCourse(MailMessage assignment) {

    //--------------------------------------------------------------------------
    final List<String> session = getLevelCodes();
    final Multimap<String, LearningItem2> mapping = getLevelItems();
    //--------------------------------------------------------------------------
    
    boolean isRegistered = true;
    String next = null;

    // Same default as the downward search: the first level, or null when there are no levels.
    if( assignment == null ) {
      if( session.isEmpty() ) {
        return null;
      }
      return session.get(0); // default from and to  
    }
    
    final int startIndex = session.indexOf( assignment.getSubject() );
    
    // Searches upwards; a certification item at the start level itself is skipped over, the first
    // one above it is the result.
    for(int index=startIndex; index>=0 && index<session.size();) {
        
      final String code = session.get( index );
      final Collection<LearningItem2> items = mapping.get( code );
      
      for( LearningItem2 item : items ) {
        try {
          if (matchesMode( item.getLearningId(), CertificationMode.CERT_OR_RECERT )) {
            if( index == startIndex ) {
              isRegistered = true;
            }
            else {
              isRegistered = false;
              next = code;
            }
            break;
          }
        }
        catch (ApiException2 ex) {
          throw rethrow( ex );
        }
      }
      
      if( isRegistered == false ) {
        break;
      }
      
      ++index;
    }
    
    if( Validate.isBlank(next) == false ) {
      return next;
    }

    // No certification level found above: fall back to the last level.
    if( session.isEmpty() == false ) {
      return session.get(session.size()-1);
    }
    
    return null;
  }
  
  
  /**
   * Retrieve corresponded itemGroup by the given code from list of itemGroups. 
   * 
   * @param groups
   * @param code
   * @return Retrieved itemGroup. Could be null.
   */
  public final ItemGroup<TranscriptEntry2> findByCode( final List<ItemGroup<TranscriptEntry2>> groups, 
      final String code ) {
    ItemGroup<TranscriptEntry2> group = null;
    
    for (ItemGroup<TranscriptEntry2> itemE : groups) {
      try {
        // Compares the item code with equals on the item side, so a null code argument never
        // matches; the first match wins.
        if( itemE.item.getCode().equals(code) ) {
          group = itemE;
          break;
        }
      }
      catch (ApiException2 ex) {
        throw rethrow( ex );
      }
    }

    return group;
  }  

  /**
   * Returns the exception unchanged so callers can write "throw rethrow(ex)" inside loops.
   */
  private static ApiException2 rethrow( final ApiException2 ex ) {
    return ex;
  }
}
