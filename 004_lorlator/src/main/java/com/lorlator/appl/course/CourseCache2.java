package com.lorlator.appl.course;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.transcript.EntryMap;
import com.lorlator.appl.transcript.EntryMapBuilder;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches entry maps per transcript code, together with the lazily loaded transcripts and the memoized course list.
 */
public class CourseCache2
{
   /**
    * Entry maps built so far, keyed by transcript code.
    */
   private final Map<String, EntryMap> transcriptsByKey = new HashMap<>();
   private final Supplier<TranscriptIndex> transcriptSupplier;
   private TranscriptIndex transcripts;
   /**
    * Memoized, so the courses are only loaded once per cache.
    */
   private final Supplier<Collection<OrderDetail>> coursesSupplier;
   protected final Connection connection;

   private String userKey;

   /**
    * @param transcriptSupplier
    * @param courses
    * @param connection
    * @param userKey
    */
   public CourseCache2(Supplier<TranscriptIndex> transcriptSupplier, Supplier<Collection<OrderDetail>> courses, Connection connection, String userKey)
   {
      this.transcriptSupplier = transcriptSupplier;
      this.coursesSupplier = Suppliers.memoize(courses);
      this.connection = connection;
      this.userKey = userKey;
   }

   /**
    * @param entry
    * @param contextManager
    * @return the cached entry map, built on first request
    */
   public EntryMap getEntry(Transcript entry, ContextManager contextManager)
   {
      EntryMap cached = transcriptsByKey.get(entry.getCode());

      if (cached != null)
      {
         return cached;
      }

      EntryMap entryMap = new EntryMapBuilder(entry, getTranscripts(), coursesSupplier.get(), contextManager, connection, userKey).build();

      transcriptsByKey.put(entry.getCode(), entryMap);

      return entryMap;
   }

   /**
    * @param transcriptCode
    * @param contextManager
    * @return
    */
   public EntryMap getEntryByCode(String transcriptCode, ContextManager contextManager)
   {
      return getEntry(lookupTranscript(transcriptCode), contextManager);
   }

   public Transcript lookupTranscript(String transcriptCode)
   {
      return getTranscripts().getDetail(transcriptCode);
   }

   /**
    * Lazily loads the transcripts.
    * 
    * @return
    */
   public TranscriptIndex getTranscripts()
   {
      if (transcripts == null)
      {
         transcripts = transcriptSupplier.get();
      }
      return transcripts;
   }

   /**
    * @param context
    * @param connection
    * @param user
    * @return a cache that loads transcripts and courses for the given user
    */
   public static CourseCache2 create(ContextManager context, Connection connection, User user)
   {
      return new CourseCache2(new TranscriptSupplier(context, connection, user),
            new CourseListSupplier(context, connection, user),
            connection,
            user.getUserId());
   }

   /**
    * @param transcripts
    * @param courses
    * @param connection
    * @param userKey
    * @return a cache over already loaded transcripts and courses
    */
   public static CourseCache2 of(TranscriptIndex transcripts, Collection<OrderDetail> courses, Connection connection, String userKey)
   {
      return new CourseCache2(new ConstantTranscriptSupplier(transcripts), new CollectionSupplier(courses), connection, userKey);
   }

   /**
    * Drops all cached entries and transcripts.
    * 
    * @param entry
    *           not used
    */
   public void clear(Transcript entry)
   {
      transcriptsByKey.clear();
      transcripts = null;
   }

   public Collection<OrderDetail> getCourses()
   {
      return coursesSupplier.get();
   }

   public void setTranscripts(TranscriptIndex transcripts)
   {
      this.transcripts = transcripts;
   }
}
