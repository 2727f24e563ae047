/*
 * Holds one course section as a cached database record, and loads, validates, writes and deletes
 * it over a JDBC connection that the caller passes in. Fields are filled by setters or by the
 * package-level store methods. The static finders return single sections, lists and counts. After
 * each load or write, resolveNames turns the stored ids into display names, so the ids must be in
 * place before it runs. SQL texts, log and error messages and translation keys come from an
 * encoded string table, which the static initializer must build before decryptString can look
 * entries up and cache them.
 */
package com.lorlator.appl.catalog.policy;

import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.A.jdbc.IntValue;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.A.jdbc.TimestampParameter;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.graph.Counters;
import com.lorlator.db.StatementParams;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.SqlParameter;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.cache2.SqlCachedObject;
import com.lorlator.appl.catalog.CatalogCache;
import com.lorlator.appl.display2.ReferenceResolver;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.config.app.AppSettings;
import com.lorlator.session.user.UserContext;
import com.lorlator.error.AppException;
import com.lorlator.core.DataException;
import com.lorlator.util.Validate;
import com.lorlator.util.LocaleUtil;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Overrides the primaryKey, sqlSave, sqlDelete and removeFromCache hooks of SqlCachedObject. The
 * signature object that sqlSave and sqlDelete read is not declared here, so it comes from that
 * superclass.
 */
public final class Section extends SqlCachedObject
  {
    private static final long serialVersionUID = -6368741924413315984L;
    
    /**
     * Static final, so each of these is assigned exactly once, in the static initializer, after
     * encs and strs exist.
     */
    private static final String DECODED_5628;
    private static final String DECODED_5610;
    private static final String DECODED_5608;
    private static final String DECODED_5614;
    
    /**
     * Values for displayMode, which resolveDisplayName switches on; any value outside 0 to 6 makes
     * that method throw IllegalArgumentException.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
    public static final int MODE_FOURTH = 4;
    public static final int MODE_FIFTH = 5;
    public static final int MODE_SIXTH = 6;
    
    /**
     * Starting values that the constructor assigns to location, room, notes and displayName until
     * a setter or row mapper replaces them.
     */
    public static final String EMPTY_VALUE = "";
    public static final String EMPTY_TEXT = "";
    public static final String EMPTY_NAME = "";
    
    /**
     * Stored as given; getLocation and getRoom turn a null into an empty string through
     * StringUtils.defaultString.
     */
    private String location;
    private String room;
    /**
     * Compared with status by isWithinLimit before every sqlSave and update.
     */
    private int enrollmentLimit;
    /**
     * Starts at 5 in the constructor and must pass isWithinLimit against enrollmentLimit, or
     * sqlSave and update refuse to write.
     */
    private int status;
    
    private String notes;
    
    /**
     * Record key: returned by primaryKey, used as the cache key in removeFromCache, and the only
     * field that equals compares.
     */
    private String sectionId;
    private String courseId;
    /**
     * The id setters turn blank input into null and the getters turn null back into an empty
     * string, so callers never get null while the statements bind null for blank ids.
     */
    private String instructorId;
    private String secondaryInstructorId;
    private String buildingId;
    private String buildingName;
    private boolean active;
    private String teacherId;
    private String teacherName;
    private String adviserId;
    private String adviserName;
    private int sectionNumber;
    
    /**
     * Id of the user whose formatted name resolveNames stores in displayName and personName;
     * MODE_SECOND returns this id itself.
     */
    private String userId;
    private int displayMode;
    private String displayName;
    private UserName personName;
    
    /**
     * open makes describe append a second translated text; locked and hidden are only stored and
     * written.
     */
    private boolean open;
    private boolean locked;
    private boolean hidden;
    
    /**
     * May be null. When it is, resolveNames uses a default NameFormat and sqlDelete skips its
     * cache cleanup; attachSession can supply it later.
     */
    private ContextManager dbSession;
    
    /**
     * User context passed to ReferenceResolver whenever an id is turned into a name.
     */
    private UserContext lookup;
    
    /**
     * Set only in the constructor and transient, so it is null when the section was built without
     * a session or has been deserialized.
     */
    private transient CatalogCache cache;
    
    /**
     * Accepts a null dbSession: the superclass then gets a null access context and cache stays
     * null. courseId, the other ids and the numeric fields stay null or zero until they are set or
     * loaded.
     */
    public Section( ContextManager dbSession, String sectionId, UserContext lookup )
      {
        super( dbSession == null ? null : dbSession.getAccessContext() );
        this.cache = dbSession == null ? null : dbSession.getCatalogCache();
        
        this.location = EMPTY_VALUE;
        this.room = EMPTY_VALUE;
        this.status = 5;
        this.notes = EMPTY_TEXT;
        this.active = false;
        this.displayMode = MODE_NONE;
        this.displayName = EMPTY_NAME;
        this.open = false;
        this.locked = false;
        this.hidden = false;

        this.sectionId = sectionId;
        this.dbSession = dbSession;
        this.lookup = lookup;
      }
    
    /**
     * Fills only the parts that are missing and keeps an existing session or lookup. dbSession
     * must not be null while lookup is still null, because its user context is read. cache is not
     * touched, so a section built without a session still has no cache afterwards.
     */
    public void attachSession( ContextManager dbSession )
      {
        if( this.dbSession == null )
          {
            this.dbSession = dbSession;
          }
        if( this.lookup == null )
          {
            this.lookup = dbSession.getUserContext();
          }
      }
    
    public final String getSectionId()
      {
        return this.sectionId;
      }
    
    /**
     * Gives the superclass the section id as the record key.
     */
    @Override
    protected final String primaryKey()
      {
        return this.sectionId;
      }
    
    public final void setSectionId(String sectionId)
      {
        this.sectionId = sectionId;
      }
    
    public final String getCourseId()
      {
        return this.courseId;
      }
    
    public final void setCourseId(String courseId)
      {
        this.courseId = courseId;
      }
    
    public final String getLocation()
      {
        return StringUtils.defaultString(this.location);
      }
    
    public final void setLocation(String location)
      {
        this.location = location;
      }
    
    public final String getRoom()
      {
        return StringUtils.defaultString(this.room);
      }
    
    public final void setRoom(String room)
      {
        this.room = room;
      }
    
    public final int getEnrollmentLimit()
      {
        return this.enrollmentLimit;
      }
    
    public final void setEnrollmentLimit(int enrollmentLimit)
      {
        this.enrollmentLimit = enrollmentLimit;
      }
    
    public final String getInstructorId()
      {
        return StringUtils.defaultString(this.instructorId);
      }
    
    public final String getSecondaryInstructorId()
      {
        return StringUtils.defaultString(this.secondaryInstructorId);
      }
    
    /**
     * StringUtils.defaultIfBlank stores null for null, empty or whitespace-only input, so
     * setInstructorId of three spaces leaves getInstructorId returning an empty string.
     */
    public void setInstructorId(String instructorId)
      {
        this.instructorId = StringUtils.defaultIfBlank(instructorId, null);
      }
    
    public void setSecondaryInstructorId(String secondaryInstructorId)
      {
        this.secondaryInstructorId = StringUtils.defaultIfBlank(secondaryInstructorId, null);
      }
    
    public final int getStatus()
      {
        return this.status;
      }
    
    public final String getAdviserId()
      {
        return StringUtils.defaultString(this.adviserId);
      }
    
    public final String getAdviserName()
      {
        return StringUtils.defaultString(this.adviserName);
      }
    
    public void setAdviserId(String adviserId) {
      this.adviserId = StringUtils.defaultIfBlank(adviserId, null);
    }

    public void setAdviserName(String adviserName) {
      this.adviserName = StringUtils.defaultIfBlank(adviserName, null);
    }

    public final void setStatus(int status) {
      this.status = status;
    }

    public final String getNotes() {
      return this.notes;
    }

    public final void setNotes(String notes) {
      this.notes = (notes == null ? "" : notes.equals("") ? "" : "");
    }

    public final int getSectionNumber() {
      return this.sectionNumber;
    }

    public final void setSectionNumber(int sectionNumber) {
      this.sectionNumber = sectionNumber;
    }

    public final String getBuildingId()
    {
      return StringUtils.defaultString(this.buildingId);
    }

    public final String getBuildingName() {
      return StringUtils.defaultString(this.buildingName);
    }

    public void setBuildingId(String buildingId) {
      this.buildingId = StringUtils.defaultIfBlank(buildingId, null);
    }

    public void setBuildingName(String buildingName) {
      this.buildingName = StringUtils.defaultIfBlank(buildingName, null);
    }

    public final String getTeacherId() {
      return StringUtils.defaultString(this.teacherId);
    }

    public final String getTeacherName() {
      return StringUtils.defaultString(this.teacherName);
    }

    public void setTeacherId(String teacherId) {
      this.teacherId = StringUtils.defaultIfBlank(teacherId, null);
    }

    public void setTeacherName(String teacherName) {
      this.teacherName = StringUtils.defaultIfBlank(teacherName, null);
    }

    public final boolean isActive()
    {
      return this.active;
    }

    public final void setActive(boolean active) {
      this.active = active;
    }

    /**
     * Passes when status is 0 or when status exceeds enrollmentLimit. For example, status 5 with
     * limit 3 passes, status 2 with limit 3 fails, and status 0 passes for any limit. It is static
     * so it can be checked without an instance.
     */
    public static final boolean isWithinLimit(int status, int enrollmentLimit)
    {
      return (status == 0) || (status > enrollmentLimit);
    }

    /**
     * Reports not unique at once for a negative section number, with no query. Otherwise it runs
     * an EXISTS query bound to course id, section number and this section's id, and returns true
     * only when that query finds nothing.
     */
    public final boolean isUnique(Connection connection)
    {
      if (this.sectionNumber < 0) {
        return false;
      }
      return !QueryRunner.query(Section.decryptString(5623, 21422), connection, Section.decryptString(5619, 21800), ConnectionSource.EXISTS, new StringParameter(this.courseId), new IntValue(this.sectionNumber), new StringParameter(this.sectionId)).booleanValue();
    }

    /**
     * Turns stored ids into names: the user through User.load, and building, instructor, teacher
     * and adviser through ReferenceResolver. Each resolver lookup has its own try block. A failed
     * id is logged with the course id and cleared to null while the other lookups still run. Ids
     * that Validate.isBlank reports as blank are skipped, and their name fields keep their earlier
     * values.
     */
    public final void resolveNames(Connection connection)
    {
      NameFormat nf;
      // Without a session, a NameFormat is built with fixed flags; with one, the session's
      // configured format is used.
      if (this.dbSession == null)
        nf = new NameFormat(true, false);
      else {
        nf = this.dbSession.getNameFormat();
      }
      if (!Validate.isBlank(this.userId)) {
        User u = User.load(this.dbSession, connection, this.userId);
        // When no user is found, displayName and personName keep whatever they held before.
        if (u != null) {
          this.displayName = nf.formatNameAndPid(u.getName());
          this.personName = u.getName();
        }
      }

      try
      {
        if (!Validate.isBlank(this.buildingId)) {
          this.buildingName = ReferenceResolver.resolve(this.dbSession, connection, this.buildingId, this.lookup).getName();
        }
      } catch (AppException e) {
        // The message joins a fixed text, the course id, a second fixed text and the id that
        // failed to resolve.
        LoggerFactory.getLogger().error(Section.decryptString(5615, -8386) + this.courseId + Section.decryptString(5602, -20080) + this.buildingId);
        // Clearing the id means the next sqlSave or update binds null for it instead of the id
        // that failed.
        this.buildingId = null;
      }

      try
      {
        if (!Validate.isBlank(this.instructorId))
          this.secondaryInstructorId = ReferenceResolver.resolve(this.dbSession, connection, this.instructorId, this.lookup).getName();
      }
      catch (AppException e)
      {
        LoggerFactory.getLogger().error(Section.decryptString(5615, -8386) + this.courseId + Section.decryptString(5602, -20080) + this.instructorId);
        this.instructorId = null;
      }

      try
      {
        if (!Validate.isBlank(this.teacherId)) {
          this.teacherName = ReferenceResolver.resolve(this.dbSession, connection, this.teacherId, this.lookup).getName();
        }
      } catch (AppException e) {
        LoggerFactory.getLogger().error(Section.decryptString(5615, -8386) + this.courseId + Section.decryptString(5602, -20080) + this.teacherId);
        this.teacherId = null;
      }

      try
      {
        if (!Validate.isBlank(this.adviserId))
          this.adviserName = ReferenceResolver.resolve(this.dbSession, connection, this.adviserId, this.lookup).getName();
      }
      catch (AppException e)
      {
        LoggerFactory.getLogger().error(Section.decryptString(5615, -8386) + this.courseId + Section.decryptString(5602, -20080) + this.adviserId);
        this.adviserId = null;
      }
    }
    
    /**
     * Refuses to write, with IllegalArgumentException, when isWithinLimit or isUnique fails. It
     * refuses with DataException when ReferenceResolver.exists does not confirm the building id.
     * Otherwise it binds section id first, then the section's fields, then four values from the
     * signature argument, and executes. Unlike sqlSave, it does not check the affected row count.
     * SQLException is wrapped in RuntimeException.
     */
    public final void update(Connection connection, SignatureContext signature)
        throws DataException
      {
        if (!isWithinLimit(this.status, this.enrollmentLimit)) {
          throw new IllegalArgumentException( Section.decryptString(5611, 27132) );
        }
        
        if (!isUnique(connection)) {
          throw new IllegalArgumentException( Section.decryptString(5600, 30862) );
        }
        
        if (ReferenceResolver.exists(connection, this.buildingId)) {
            try
            {
              PreparedStatement update =
                  connection.prepareStatement( Section.decryptString(5626, -12024) )
                ;
              try
                {
                  // JDBC placeholders are numbered from 1, and the order of these set calls must
                  // match the placeholders in the SQL text; moving or adding a field means
                  // changing both together.
                  int i = 1;
                  
                  update.setString( i++, this.sectionId );
                  update.setString( i++, this.courseId );
                  update.setString( i++, this.location );
                  update.setString( i++, this.room );
                  update.setInt( i++, this.enrollmentLimit );
                  update.setString( i++, this.instructorId );
                  update.setInt( i++, this.status );
                  update.setString( i++, this.notes );
                  update.setInt( i++, this.sectionNumber );
                  update.setString( i++, this.buildingId );
                  // Boolean columns are bound through StatementParams.setBoolean rather than
                  // through the statement's own setter.
                  StatementParams.setBoolean(update, i++, this.active );
                  update.setString( i++, this.teacherId );
                  update.setString( i++, this.userId );
                  update.setInt( i++, this.displayMode );
                  StatementParams.setBoolean(update, i++, this.open );
                  StatementParams.setBoolean(update, i++, this.locked );
                  StatementParams.setBoolean(update, i++, this.hidden );
                  update.setString( i++, this.adviserId );
                  update.setString( i++, signature.getLastUpdatedByUid() );
                  update.setTimestamp( i++, signature.getLastUpdatedDate() );
                  update.setString( i++, signature.getUpdateMeaning() );
                  update.setString( i++, signature.getUpdaterLegalName() );
                  
                  update.executeUpdate();
                  
                  // Names are refreshed only after executeUpdate returns, so a failed write leaves
                  // them as they were.
                  resolveNames( connection );
                }
              finally
                {
                  // Closed in finally so the statement is released even when binding or executing
                  // throws.
                  update.close();
                }
            }
          catch(SQLException sx)
            {
              throw new RuntimeException( sx );
            }
          }
        else
          {
            // The message is the building id followed by a fixed text.
            throw new DataException( this.buildingId + Section.decryptString(5631, -23084) );
          }
      }
    
    /**
     * Counts one single load, then runs the query by sectionId with an Entity mapper built around
     * this instance, and only then resolves names. sectionId must therefore be set first, and
     * resolveNames sees the ids just loaded.
     */
    public final void load(Connection connection)
      {
        Counters.SECTIONS.singleLoads.incrementAndGet();
        
        QueryRunner.query(
            Section.decryptString(5568, -3202)
            , connection
            , Section.decryptString(5609, 13701)
            , new Entity(this)
            , new StringParameter(this.sectionId)
          );
        resolveNames( connection );
      }
    
    /**
     * Lists the sections of one course through a SessionMatcher mapper built from session, lookup
     * and connection. It counts one list load and adds the number of rows returned to listedRows.
     * The raw List from queryList is returned as List of Section without a type check.
     */
    public static final List<Section> findAll(ContextManager session, Connection connection, String courseId, UserContext lookup)
      {
        Counters.SECTIONS.listLoads.incrementAndGet();
        
        List results =
          QueryRunner.queryList(
              Section.decryptString(5624, -370)
              , connection
              , Section.decryptString(5603, -28573)
              , new SessionMatcher( session, lookup, connection )
              , new StringParameter( courseId )
            )
          ; Counters.SECTIONS.listedRows.addAndGet( results.size() );
          
          return results;
      }
    
    /**
     * Runs the same two checks as update but without the building check. It binds courseId first
     * and sectionId last, and takes the four signature values from the inherited signature. The
     * sectionId argument is not read; the field is bound instead.
     */
    @Override
    protected final void sqlSave(Connection connection, String sectionId)
      {
        if (!isWithinLimit(this.status, this.enrollmentLimit)) {
          throw new IllegalArgumentException( Section.decryptString(5611, 27132) );
        }
        
        if (!isUnique(connection)) {
          throw new IllegalArgumentException( Section.decryptString(5600, 30862) );
        }
        try
          {
            PreparedStatement update =
                connection.prepareStatement( Section.decryptString(5625,5287) )
              ;
              try
              {
                int i = 1;
                
                update.setString( i++, this.courseId );
                update.setString( i++, this.location );
                update.setString( i++, this.room );
                update.setInt( i++, this.enrollmentLimit );
                update.setString( i++, this.instructorId );
                update.setInt( i++, this.status );
                update.setString( i++, this.notes );
                update.setInt( i++, this.sectionNumber );
                update.setString( i++, this.buildingId );
                update.setString( i++, this.active ? "" : "" );
                update.setString( i++, this.teacherId );
                update.setString( i++, this.userId );
                update.setInt( i++, this.displayMode );
                StatementParams.setBoolean(update, i++, this.open );
                StatementParams.setBoolean(update, i++, this.locked );
                StatementParams.setBoolean(update, i++, this.hidden );
                update.setString( i++, this.adviserId );
                update.setString( i++, this.signature.getLastUpdatedByUid() );
                update.setTimestamp( i++, this.signature.getLastUpdatedDate() );
                update.setString( i++, this.signature.getUpdateMeaning() );
                update.setString( i++, this.signature.getUpdaterLegalName() );
                
                // The section id is bound after the signature values, as the final placeholder of
                // this statement.
                update.setString( i++, this.sectionId );
                
                // executeUpdate reporting fewer than one affected row becomes an AppException, so
                // a write that changed nothing does not pass silently.
                if( update.executeUpdate() < 1 )
                  {
                    throw new AppException();
                  }
                
                resolveNames( connection );
              }
            finally
              {
                update.close();
              }
          }
        catch( SQLException sx )
          {
            throw new RuntimeException( sx );
          }
      }
    
    /**
     * Loads the section first when courseId is null, because the link removal and the second
     * statement need courseId and sectionNumber. It then removes links, deletes by section id, and
     * runs a second statement keyed by course id and section number with the signature values.
     * With a session, it last drops each section that EnrollmentPolicy.listCounters returns from
     * the cache.
     */
    @Override
    protected final void sqlDelete(Connection connection)
        throws AppException
          , DataException
      {
        if( this.courseId == null )
          {
            load( connection );
          }
        
        PolicyLink.deleteLinks( connection, this.courseId );
        
        int updates =
          QueryRunner.update( Section.decryptString(5601,13402), connection
            , Section.decryptString(5621,25864), new StringParameter( this.sectionId )
          )
        ;
        // Stops before the second statement and the cache cleanup when the delete affected no row.
        if( updates < 1 )
          {
            throw new AppException();
          }
        
        QueryRunner.update( Section.decryptString(5604,29550), connection
            , Section.decryptString(5628,23475)
            , new StringParameter( this.signature.getLastUpdatedByUid() )
            , new TimestampParameter( this.signature.getLastUpdatedDate() )
            , new StringParameter( this.signature.getUpdateMeaning() )
            , new StringParameter( this.signature.getUpdaterLegalName() )
            
            , new StringParameter( this.courseId )
            , new IntValue( this.sectionNumber )
          )
        ;
        // Without a session there is no EnrollmentPolicy lookup and no cache cleanup.
        if( this.dbSession != null )
          {
            for( Section section : new EnrollmentPolicy(
                  this.courseId
                , this.dbSession.getUserContext()
                )
                .listCounters( this.dbSession, connection, this.dbSession.getUserContext() )
              )
              {
                section.removeFromCache();
              }
          }
      }
    
    /**
     * Static variant that removes links and runs a single statement by id. It has no limit or
     * uniqueness check, no signature values, no row-count check and no cache access.
     */
    public static final void deleteById(Connection connection, String sectionId)
        throws DataException
      {
        PolicyLink.deleteLinks( connection, sectionId );
        
        QueryRunner.update( Section.decryptString(5616,-31431), connection, Section.decryptString(5574,2735), new StringParameter( sectionId ) );
      }
    
    /**
     * With a session, the catalog cache answers, so an existing instance may come back without a
     * query. Without a session, a new section with null session and null lookup is built and
     * loaded directly, and it is never cached.
     */
    public static final Section findById(ContextManager session, Connection connection, String sectionId)
        throws AppException
      {
        if( session != null )
          {
            return session.getCatalogCache().getSection( connection, sectionId );
          }
        else
          {
            Section section = new Section( session, sectionId, null )
              ;
            section.load( connection );
            
            return section;
          }
      }
    
    /**
     * Looks up one section by course id and section number through an AttributeTypeMap mapper and
     * counts it as a single load. resolveNames is not called here, so the name fields hold
     * whatever the mapper sets.
     */
    public static final Section findByNumber(Connection connection, String courseId, int sectionNumber, UserContext lookup)
      {
        Counters.SECTIONS.singleLoads.incrementAndGet();
        return QueryRunner.query(
            Section.decryptString(5617,-8060), connection, Section.decryptString(5572,20692), new AttributeTypeMap( lookup, connection )
            , new StringParameter( courseId )
            , new IntValue( sectionNumber )
        );
      }
    
    /**
     * Binds the course id as the only parameter of an integer scalar query. The result is passed
     * through LocaleUtil.defaultIfNull with 0 as the default before unboxing.
     */
    public static final int countByCourse(Connection connection, String courseId)
      {
        SqlParameter[] parameters = { new StringParameter( courseId ) };
        
        Integer count = QueryRunner.queryScalar(
            Section.decryptString(5573,-14637), connection, Section.decryptString(5630,30809), ParamType.INTEGER, parameters
        )
        ;
        return LocaleUtil.defaultIfNull( count, Integer.valueOf(0) ).intValue();
      }
    
    /**
     * Same pattern as countByCourse, with the instructor id as the only parameter.
     */
    public static final int countByInstructor(Connection connection, String instructorId)
      {
        SqlParameter[] parameters = { new StringParameter( instructorId ) };
        
        Integer count = QueryRunner.queryScalar(
            Section.decryptString(5605,-30568), connection, Section.decryptString(5618,-30188), ParamType.INTEGER, parameters
        );
        return LocaleUtil.defaultIfNull( count, Integer.valueOf(0) ).intValue();
      }
    
    public final void setUserId(String userId)
      {
        this.userId = userId;
      }
    
    public final String getUserId()
      {
        return this.userId;
      }
    
    public final void setDisplayMode(int displayMode)
      {
        this.displayMode = displayMode;
      }
    
    public final int getDisplayMode()
      {
        return this.displayMode;
      }
    
    public final void setDisplayName(String displayName)
      {
        this.displayName = displayName;
      }
    
    public final String getDisplayName()
      {
        return this.displayName;
      }
    
    public final UserName getPersonName()
      {
        return this.personName;
      }
    
    public final void setOpen(boolean dropAllowed)
      {
        this.open = dropAllowed;
      }
    
    public final boolean isOpen()
      {
        return this.open;
      }
    
    public final void setLocked(boolean locked)
      {
        this.locked = locked;
      }
    
    public final boolean isLocked()
      {
        return this.locked;
      }
    
    public final void setHidden(boolean hidden)
      {
        this.hidden = hidden;
      }
    
    public final boolean isHidden()
      {
        return this.hidden;
      }
    
    /**
     * Two sections are equal when their section ids match, whatever their other fields hold; a
     * null argument gives false.
     */
    @Override
    public final boolean equals(Object o)
      {
        if( o == null )
          {
            return false;
          }
        else
          {
            return ((Section)o).getSectionId().equals( this.sectionId );
          }
      }
    
    /**
     * Builds a label from a translated prefix, a space, the section number, a fixed text and the
     * HTML-escaped location; open sections also get a fixed text and a second translated text.
     * Only the location is escaped, so for number 3 and location A&B the label holds 3 and
     * A&amp;B. ResourceBundle.getString throws MissingResourceException when a key is absent.
     */
    public final String describe(ResourceBundle translator)
      {
        if( isOpen() )
          {
            return
                translator.getString( Section.decryptString(5627,31032) ) + " " + this.sectionNumber
                  + Section.decryptString(5612,-27482)
                  + StringEscapeUtils.escapeHtml4( getLocation() )
                  + Section.decryptString(5629,-4004)
                  + translator.getString( Section.decryptString(5620,10419) )
                  + Section.EMPTY_TEXT
              ;
          }
        else
          {
            return
                translator.getString( Section.decryptString(5627,31032) )
                  + " "
                  + this.sectionNumber
                  + Section.decryptString(5612,-27482)
                  + StringEscapeUtils.escapeHtml4( getLocation() )
                ;
          }
      }
    
    /**
     * Chooses a label according to displayMode. It falls back to the owner's display name from the
     * course wrapper whenever the chosen source is blank or cannot be loaded. Both the user and
     * the owner are fetched before the switch, so every mode pays for those two lookups.
     */
    public final String resolveDisplayName(Connection connection, AppSettings config, CourseModule2 courseWrapper )
      {
        User user = courseWrapper.getUser( connection );
        
        String displayName =
            ( courseWrapper.getOwner( connection ) ).getDisplayName()
          ;
        switch( getDisplayMode() )
          {
            case Section.MODE_NONE:
              {
                return displayName;
              }
            // Returns the user's alias when Validate.isBlank says it is not blank. Otherwise it
            // returns the secondary name when that is not blank, and otherwise the owner's display
            // name.
            case Section.MODE_FIRST:
              {
                String alias = user.getAlias().orNull();
                if(
                    ! Validate.isBlank( alias )
                  )
                  {
                    if( alias != null )
                      {
                        return alias;
                      }
                    if(
                        config.getOptions()
                          . isSecondaryNameEnabled()
                      )
                      {
                        if (StringUtils.isNotEmpty(user.getSecondaryName()))
                          {
                            LoggerFactory.getLogger().info(
                                Section.decryptString(5606, -15784) + user.getId() + Section.decryptString(5607, 9410) + alias + Section.decryptString(5613, -1440)
                              );
                            return user.getSecondaryName();
                          }
                      }
                    LoggerFactory.getLogger().info(
                        Section.decryptString(5606, -15784) + user.getId() + Section.decryptString(5607, 9410) + alias
                      );
                    return displayName;
                  }
                if(
                    ! Validate.isBlank( user.getSecondaryName() )
                  )
                  {
                    return user.getSecondaryName();
                  }
                else
                  {
                    return displayName;
                  }
              }
            // Returns the stored userId itself, not a formatted name, unless it is blank.
            case Section.MODE_SECOND:
              {
                if(
                    Validate.isBlank( this.userId )
                  )
                  {
                    return displayName;
                  }
                else
                  {
                    return this.userId;
                  }
              }
            // Both modes read an assessment item from the wrapper's catalog item. MODE_THIRD takes
            // its display text and MODE_FOURTH its alternate display text. When the wrapper's mode
            // equals Module.ROOT, the item is cast to CourseCatalog, otherwise to Course, and the
            // cast throws ClassCastException for any other type.
            case Section.MODE_THIRD:
            case Section.MODE_FOURTH:
              {
                CatalogItem item = courseWrapper.getCatalogItem( connection );
                
                String label;
                if( Module.ROOT.equals( courseWrapper.getMode() ) )
                  {
                    // The found item is stored in the wrapper first and then read back through
                    // getAssessmentItem with the connection.
                    courseWrapper.setAssessmentItem( ((CourseCatalog)item).findAssessmentItem(
                        courseWrapper.getItemId()
                      ) );
                      
                      AssessmentItem assessment = courseWrapper.getAssessmentItem( connection );
                      
                      if( getDisplayMode() == Section.MODE_THIRD )
                        {
                          label = assessment.getDisplayText();
                        }
                      else
                        {
                          label = assessment.getAlternateDisplayText();
                        }
                  }
                else
                  {
                    // In this branch the found item is used directly and also stored in the
                    // wrapper for later callers.
                    AssessmentItem assessment = ((Course)item).findAssessmentItem( courseWrapper.getItemId() )
                      ; courseWrapper.setAssessmentItem( assessment );
                      
                      if( getDisplayMode() == Section.MODE_THIRD )
                        {
                          label = assessment.getDisplayText();
                        }
                      else
                        {
                          label = assessment.getAlternateDisplayText();
                        }
                  }
                // A blank label from either text falls back to the owner's display name.
                if(
                    Validate.isBlank( label )
                  )
                  {
                    label = displayName;
                  }
                return label;
              }
            case Section.MODE_FIFTH:
              {
                // An address is returned only when it is not blank and also passes
                // Validate.isEmail; anything else falls back.
                if (!Validate.isBlank(user.getEmail())) {
                  if (Validate.isEmail(user.getEmail())) {
                    return user.getEmail();
                  }
                }
                return displayName;
              }
            // When organization display is enabled, the organization comes from the course wrapper
            // and its display name is used. Otherwise it comes from the user and its plain name is
            // used. An empty label, or an AppException while loading, falls back to the owner's
            // display name.
            case Section.MODE_SIXTH:
              {
                try
                  {
                    String label;
                    if( config.getOptions().isOrganizationDisplayEnabled() )
                      {
                        label = Organization2.load( this.dbSession, connection, courseWrapper.getOrganizationId() ).getDisplayName();
                      }
                    else
                      {
                        label = Organization2.load( this.dbSession, connection, user.getOrganizationId() ).getName();
                      }
                    return StringUtils.defaultIfEmpty( label, displayName );
                  }
                catch (AppException e)
                  {
                    return displayName;
                  }
              }
            // Any mode outside the seven constants ends here; the message carries the mode value.
            default:
              {
                throw new IllegalArgumentException
                  (
                    Section.decryptString(5575, -13764) + getDisplayMode()
                  );
              }
          }
      }
    
    /**
     * Does nothing when cache is null, that is, for sections built without a session and for
     * deserialized ones.
     */
    @Override
    public void removeFromCache()
      {
        if( this.cache != null )
          {
            this.cache.removeSection( this.sectionId );
          }
      }
    
    public void setPersonName(UserName personName)
      {
        this.personName = personName;
      }

    // Field setters used by the row mappers of this package.
    static String storeCourseId(Section section, String courseId)
      {
        // Each store method writes straight into its field, skips any conversion a setter applies,
        // and returns the value so a mapper can use it in an expression.
        section.courseId = courseId;
        return courseId;
      }

    static String storeLocation(Section section, String location)
      {
        section.location = location;
        return location;
      }

    static String storeRoom(Section section, String room)
      {
        section.room = room;
        return room;
      }

    static int storeEnrollmentLimit(Section section, int enrollmentLimit)
      {
        section.enrollmentLimit = enrollmentLimit;
        return enrollmentLimit;
      }

    static String storeInstructorId(Section section, String instructorId)
      {
        // Unlike setInstructorId, a blank value is stored as given, not turned into null.
        section.instructorId = instructorId;
        return instructorId;
      }

    static int storeStatus(Section section, int status)
      {
        section.status = status;
        return status;
      }

    static String storeNotes(Section section, String notes)
      {
        section.notes = notes;
        return notes;
      }

    static int storeSectionNumber(Section section, int sectionNumber)
      {
        section.sectionNumber = sectionNumber;
        return sectionNumber;
      }

    static String storeBuildingId(Section section, String buildingId)
      {
        // Unlike setBuildingId, a blank value is kept as given.
        section.buildingId = buildingId;
        return buildingId;
      }

    static boolean storeActive(Section section, boolean active)
      {
        section.active = active;
        return active;
      }

    static String storeTeacherId(Section section, String teacherId)
      {
        // Unlike setTeacherId, a blank value is kept as given.
        section.teacherId = teacherId;
        return teacherId;
      }

    static String storeUserId(Section section, String userId)
      {
        section.userId = userId;
        return userId;
      }

    static int storeDisplayMode(Section section, int displayMode)
      {
        section.displayMode = displayMode;
        return displayMode;
      }

    static boolean storeOpen(Section section, boolean open)
      {
        section.open = open;
        return open;
      }

    static boolean storeLocked(Section section, boolean locked)
      {
        section.locked = locked;
        return locked;
      }

    static boolean storeHidden(Section section, boolean hidden)
      {
        section.hidden = hidden;
        return hidden;
      }

    static String storeAdviserId(Section section, String adviserId)
      {
        // Unlike setAdviserId, a blank value is kept as given.
        section.adviserId = adviserId;
        return adviserId;
      }






// Decodes and caches the encoded string table entry selected by the given id and key.
private static String decryptString(int w, int k) {
	// The id is XORed with 0x15E4 and cut to 16 bits to find the table slot; id 5628 gives slot 24
	// and id 5600 gives slot 4. The tables have 37 slots, so an id mapping outside 0 to 36 throws
	// ArrayIndexOutOfBoundsException.
	int l = (w ^ 0x15E4) & 0xFFFF;
	// Each slot is decoded at most once. Later calls with the same id return the cached string, so
	// the key passed on those calls is never used.
	if(strs[l] != null)
		return strs[l];
	// Works on a copy of the encoded characters, so encs keeps the encoded form while strs
	// receives the result.
	char[] c = encs[l].toCharArray();
	int i = 0;
	// The low byte of the first encoded character selects a base value b from a fixed 256-entry
	// table; the loop below still decodes that first character like every other.
	switch(c[0] & 0xFF) {
	case 0x00:i = 0x53;break;
	case 0x01:i = 0x55;break;
	case 0x02:i = 0xBB;break;
	case 0x03:i = 0xA8;break;
	case 0x04:i = 0x62;break;
	case 0x05:i = 0xF6;break;
	case 0x06:i = 0x84;break;
	case 0x07:i = 0xB6;break;
	case 0x08:i = 0x74;break;
	case 0x09:i = 0xF7;break;
	case 0x0A:i = 0x56;break;
	case 0x0B:i = 0x73;break;
	case 0x0C:i = 0xD7;break;
	case 0x0D:i = 0xC5;break;
	case 0x0E:i = 0x1E;break;
	case 0x0F:i = 0x21;break;
	case 0x10:i = 0x1D;break;
	case 0x11:i = 0x9F;break;
	case 0x12:i = 0xC6;break;
	case 0x13:i = 0xD1;break;
	case 0x14:i = 0x98;break;
	case 0x15:i = 0x8E;break;
	case 0x16:i = 0x2D;break;
	case 0x17:i = 0x6C;break;
	case 0x18:i = 0xB4;break;
	case 0x19:i = 0x81;break;
	case 0x1A:i = 0xDB;break;
	case 0x1B:i = 0x87;break;
	case 0x1C:i = 0x9C;break;
	case 0x1D:i = 0xAB;break;
	case 0x1E:i = 0xCD;break;
	case 0x1F:i = 0x5D;break;
	case 0x20:i = 0xA4;break;
	case 0x21:i = 0x48;break;
	case 0x22:i = 0x8B;break;
	case 0x23:i = 0x28;break;
	case 0x24:i = 0x23;break;
	case 0x25:i = 0x38;break;
	case 0x26:i = 0xEC;break;
	case 0x27:i = 0xEE;break;
	case 0x28:i = 0xC4;break;
	case 0x29:i = 0x12;break;
	case 0x2A:i = 0x63;break;
	case 0x2B:i = 0xCB;break;
	case 0x2C:i = 0x4B;break;
	case 0x2D:i = 0x52;break;
	case 0x2E:i = 0xD6;break;
	case 0x2F:i = 0x66;break;
	case 0x30:i = 0x17;break;
	case 0x31:i = 0xE6;break;
	case 0x32:i = 0x65;break;
	case 0x33:i = 0xCE;break;
	case 0x34:i = 0xD2;break;
	case 0x35:i = 0xA9;break;
	case 0x36:i = 0xF0;break;
	case 0x37:i = 0x60;break;
	case 0x38:i = 0x15;break;
	case 0x39:i = 0x0F;break;
	case 0x3A:i = 0x3E;break;
	case 0x3B:i = 0x33;break;
	case 0x3C:i = 0xC2;break;
	case 0x3D:i = 0xF4;break;
	case 0x3E:i = 0xFD;break;
	case 0x3F:i = 0x31;break;
	case 0x40:i = 0x7B;break;
	case 0x41:i = 0x24;break;
	case 0x42:i = 0x5F;break;
	case 0x43:i = 0x92;break;
	case 0x44:i = 0xA0;break;
	case 0x45:i = 0x5A;break;
	case 0x46:i = 0x86;break;
	case 0x47:i = 0xD4;break;
	case 0x48:i = 0x5B;break;
	case 0x49:i = 0xA7;break;
	case 0x4A:i = 0xA6;break;
	case 0x4B:i = 0x7A;break;
	case 0x4C:i = 0x34;break;
	case 0x4D:i = 0x76;break;
	case 0x4E:i = 0x71;break;
	case 0x4F:i = 0xE9;break;
	case 0x50:i = 0xE2;break;
	case 0x51:i = 0xB1;break;
	case 0x52:i = 0xFA;break;
	case 0x53:i = 0xF5;break;
	case 0x54:i = 0x47;break;
	case 0x55:i = 0x39;break;
	case 0x56:i = 0x0C;break;
	case 0x57:i = 0xBA;break;
	case 0x58:i = 0x19;break;
	case 0x59:i = 0x22;break;
	case 0x5A:i = 0x2C;break;
	case 0x5B:i = 0x95;break;
	case 0x5C:i = 0xB5;break;
	case 0x5D:i = 0x3A;break;
	case 0x5E:i = 0x4C;break;
	case 0x5F:i = 0x51;break;
	case 0x60:i = 0x6D;break;
	case 0x61:i = 0x6E;break;
	case 0x62:i = 0x1A;break;
	case 0x63:i = 0x01;break;
	case 0x64:i = 0x4F;break;
	case 0x65:i = 0x83;break;
	case 0x66:i = 0xB0;break;
	case 0x67:i = 0xEB;break;
	case 0x68:i = 0x0A;break;
	case 0x69:i = 0x13;break;
	case 0x6A:i = 0x2A;break;
	case 0x6B:i = 0x5C;break;
	case 0x6C:i = 0x85;break;
	case 0x6D:i = 0xEA;break;
	case 0x6E:i = 0xDF;break;
	case 0x6F:i = 0x8A;break;
	case 0x70:i = 0x1C;break;
	case 0x71:i = 0x46;break;
	case 0x72:i = 0xF3;break;
	case 0x73:i = 0x57;break;
	case 0x74:i = 0x97;break;
	case 0x75:i = 0x54;break;
	case 0x76:i = 0xBD;break;
	case 0x77:i = 0x09;break;
	case 0x78:i = 0xD8;break;
	case 0x79:i = 0x4D;break;
	case 0x7A:i = 0x1F;break;
	case 0x7B:i = 0x20;break;
	case 0x7C:i = 0xB9;break;
	case 0x7D:i = 0x67;break;
	case 0x7E:i = 0xE1;break;
	case 0x7F:i = 0xDA;break;
	case 0x80:i = 0x9B;break;
	case 0x81:i = 0x03;break;
	case 0x82:i = 0x32;break;
	case 0x83:i = 0xAD;break;
	case 0x84:i = 0xAE;break;
	case 0x85:i = 0x42;break;
	case 0x86:i = 0xA3;break;
	case 0x87:i = 0x94;break;
	case 0x88:i = 0xD9;break;
	case 0x89:i = 0x08;break;
	case 0x8A:i = 0x1B;break;
	case 0x8B:i = 0xCA;break;
	case 0x8C:i = 0x68;break;
	case 0x8D:i = 0x18;break;
	case 0x8E:i = 0x91;break;
	case 0x8F:i = 0x06;break;
	case 0x90:i = 0x16;break;
	case 0x91:i = 0x2B;break;
	case 0x92:i = 0xF9;break;
	case 0x93:i = 0x49;break;
	case 0x94:i = 0x82;break;
	case 0x95:i = 0x9E;break;
	case 0x96:i = 0xC3;break;
	case 0x97:i = 0xEF;break;
	case 0x98:i = 0xD5;break;
	case 0x99:i = 0x50;break;
	case 0x9A:i = 0x7F;break;
	case 0x9B:i = 0xB3;break;
	case 0x9C:i = 0x10;break;
	case 0x9D:i = 0x79;break;
	case 0x9E:i = 0xE8;break;
	case 0x9F:i = 0x72;break;
	case 0xA0:i = 0xBE;break;
	case 0xA1:i = 0x8F;break;
	case 0xA2:i = 0xAC;break;
	case 0xA3:i = 0x44;break;
	case 0xA4:i = 0xB7;break;
	case 0xA5:i = 0x00;break;
	case 0xA6:i = 0xB2;break;
	case 0xA7:i = 0xC8;break;
	case 0xA8:i = 0x5E;break;
	case 0xA9:i = 0x36;break;
	case 0xAA:i = 0x27;break;
	case 0xAB:i = 0x0D;break;
	case 0xAC:i = 0x90;break;
	case 0xAD:i = 0xBC;break;
	case 0xAE:i = 0x9D;break;
	case 0xAF:i = 0x2F;break;
	case 0xB0:i = 0xDC;break;
	case 0xB1:i = 0xFF;break;
	case 0xB2:i = 0x59;break;
	case 0xB3:i = 0x41;break;
	case 0xB4:i = 0xC7;break;
	case 0xB5:i = 0xCC;break;
	case 0xB6:i = 0x25;break;
	case 0xB7:i = 0x2E;break;
	case 0xB8:i = 0x43;break;
	case 0xB9:i = 0x45;break;
	case 0xBA:i = 0x3F;break;
	case 0xBB:i = 0xE5;break;
	case 0xBC:i = 0x78;break;
	case 0xBD:i = 0x7D;break;
	case 0xBE:i = 0x3D;break;
	case 0xBF:i = 0x61;break;
	case 0xC0:i = 0x11;break;
	case 0xC1:i = 0x9A;break;
	case 0xC2:i = 0x8C;break;
	case 0xC3:i = 0x88;break;
	case 0xC4:i = 0xE4;break;
	case 0xC5:i = 0xCF;break;
	case 0xC6:i = 0xC9;break;
	case 0xC7:i = 0xA2;break;
	case 0xC8:i = 0xAF;break;
	case 0xC9:i = 0x30;break;
	case 0xCA:i = 0x75;break;
	case 0xCB:i = 0x4A;break;
	case 0xCC:i = 0x70;break;
	case 0xCD:i = 0xBF;break;
	case 0xCE:i = 0x7E;break;
	case 0xCF:i = 0xDE;break;
	case 0xD0:i = 0x8D;break;
	case 0xD1:i = 0x35;break;
	case 0xD2:i = 0xB8;break;
	case 0xD3:i = 0x89;break;
	case 0xD4:i = 0x6F;break;
	case 0xD5:i = 0x58;break;
	case 0xD6:i = 0x6A;break;
	case 0xD7:i = 0xFB;break;
	case 0xD8:i = 0x69;break;
	case 0xD9:i = 0xA5;break;
	case 0xDA:i = 0x0E;break;
	case 0xDB:i = 0xFC;break;
	case 0xDC:i = 0xE3;break;
	case 0xDD:i = 0x99;break;
	case 0xDE:i = 0xC0;break;
	case 0xDF:i = 0xF8;break;
	case 0xE0:i = 0xD0;break;
	case 0xE1:i = 0xF1;break;
	case 0xE2:i = 0xED;break;
	case 0xE3:i = 0xC1;break;
	case 0xE4:i = 0x80;break;
	case 0xE5:i = 0xF2;break;
	case 0xE6:i = 0x26;break;
	case 0xE7:i = 0x37;break;
	case 0xE8:i = 0xD3;break;
	case 0xE9:i = 0x02;break;
	case 0xEA:i = 0xA1;break;
	case 0xEB:i = 0x07;break;
	case 0xEC:i = 0x3B;break;
	case 0xED:i = 0xAA;break;
	case 0xEE:i = 0x64;break;
	case 0xEF:i = 0xE7;break;
	case 0xF0:i = 0x04;break;
	case 0xF1:i = 0xFE;break;
	case 0xF2:i = 0x14;break;
	case 0xF3:i = 0x6B;break;
	case 0xF4:i = 0x0B;break;
	case 0xF5:i = 0x29;break;
	case 0xF6:i = 0x4E;break;
	case 0xF7:i = 0x3C;break;
	case 0xF8:i = 0x40;break;
	case 0xF9:i = 0x7C;break;
	case 0xFA:i = 0x93;break;
	case 0xFB:i = 0xE0;break;
	case 0xFC:i = 0xDD;break;
	case 0xFD:i = 0x96;break;
	case 0xFE:i = 0x05;break;
	default:i = 0x77;break;
	}
	int b = i;
	// The key's low byte minus b, wrapped into 0 to 255, seeds the mask for even positions; a low
	// byte of 10 with b of 30 gives 10 minus 30 plus 256, which is 236.
	int m = (k & 0xFF) - b;
	if(m < 0)
		m += 256;
	// Bits 8 to 15 of the key, minus b and wrapped the same way, seed the mask for odd positions.
	int n = ((k & 0xFFFF) >>> 8) - b;
	if(n < 0)
		n += 256;
	// Even and odd positions keep separate masks. After each character is XORed, its mask is
	// rotated left by five bits within a byte and XORed with the decoded character. Every output
	// therefore depends on all earlier characters of the same parity, and the string must be
	// decoded from the start.
	for(i = 0; i < c.length; i++)
		if(i % 2 == 0) {
			c[i] = (char)(c[i] ^ m);
			m = ((m << 5 | m >>> 3) ^ c[i]) & 0xFF;
		} else {
			c[i] = (char)(c[i] ^ n);
			n = ((n << 5 | n >>> 3) ^ c[i]) & 0xFF;
		}
	// The result is interned and stored, so repeated lookups return the same String instance.
	strs[l] = (new String(c)).intern();
	return strs[l];
}


/**
 * encs holds the entries still encoded; strs holds the decoded ones, which decryptString fills on
 * demand. Both have 37 slots.
 */
private static final String encs[];
private static final String strs[];

// Unpacks the encoded string table from its two packed sources, chunk by chunk.
static {
	String[] decoded = new String[37];
	int count = 0;
	// packed, chunkLength, pos and key describe the source currently being read; the loop swaps in
	// the second source's values after the first is used up.
	String packed = "";
	int packedLength = packed.length();
	// The first chunk's length comes from this starting value; each later length is the character
	// that follows the previous chunk.
	char chunkLength = ' ';
	int pos = -1;
	int key = 226;
	boolean secondPart = false;
	while(true) {
		pos++;
		// pos is moved past the length character before each chunk is cut, which is why it starts
		// at minus one.
		char[] c = packed.substring(pos, pos + chunkLength).toCharArray();
		int i = 0;
		do {
			int mask;
			// Each character is XORed with the current key XORed with one of seven masks, chosen
			// by the character's position in the chunk modulo 7.
			switch(i % 7) {
			case 0:mask = 154;break;
			case 1:mask = 5;break;
			case 2:mask = 21;break;
			case 3:mask = 109;break;
			case 4:mask = 2;break;
			case 5:mask = 206;break;
			default:mask = 124;break;
			}
			c[i] = (char)(c[i] ^ (key ^ mask));
			i++;
		} while(i < c.length);
		// Chunks fill decoded in the order they are read, so the order of the sources fixes which
		// slot each string occupies.
		decoded[count++] = (new String(c)).intern();
		// When characters remain, the next one gives the length of the next chunk.
		if((pos += chunkLength) < packedLength) {
			chunkLength = packed.charAt(pos);
			continue;
		}
		// After the first source ends, the loop restarts on the second with a new starting length
		// and key; after the second it stops.
		if(secondPart)
			break;
		packed = "";
		packedLength = packed.length();
		chunkLength = '#';
		pos = -1;
		key = 248;
		secondPart = true;
	}
	// encs must be assigned before the DECODED fields below call decryptString, which reads it.
	encs = decoded;
	strs = new String[37];
	// These calls fill their slots in strs, so a later decryptString call with the same id, such
	// as 5628 in sqlDelete, returns the cached string.
	DECODED_5610 = decryptString(5610, 15592);
	DECODED_5614 = decryptString(5614, -27735);
	DECODED_5628 = decryptString(5628, 23475);
	DECODED_5608 = decryptString(5608, 31865);
}

}
