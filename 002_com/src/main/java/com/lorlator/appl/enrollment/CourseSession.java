package com.lorlator.appl.enrollment;

import com.google.common.base.Objects;
import com.google.common.base.Throwables;
import com.lorlator.appl.ChargeRuleChecker;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.ItemSetException;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.PurgeTarget;
import com.lorlator.appl.ReenrollPolicy;
import com.lorlator.appl.advert.QuestionPoolDao;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.allocation.WaitlistOption;
import com.lorlator.appl.assessment.attributes.DynamicAttributeMapper;
import com.lorlator.appl.catalog.CatalogCleaner;
import com.lorlator.appl.catalog.access.CatalogAccessChecker;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.EntryRecord;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.LanguageBundleManager;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.reminder.ReminderService;
import com.lorlator.appl.stats.StatValue;
import com.lorlator.appl.transcript.TranscriptRole;
import com.lorlator.audit.AuditLogger;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.PublishContext;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.dao.appl.TranscriptDao;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.catalog.CatalogLinkDao;
import com.lorlator.dao.appl.catalog.items.CatalogItemCleaner;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.course.CourseDataCleaner;
import com.lorlator.dao.appl.course.CourseFolderDao;
import com.lorlator.dao.appl.course.CourseItemDao2;
import com.lorlator.dao.appl.course.LessonHelper;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.waitlist.WaitlistDao;
import com.lorlator.dao.appl.waitlist.WaitlistRecordDao;
import com.lorlator.dao.binders.CourseLabel;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.format.TitleFormat;
import com.lorlator.objects.ObjectType;
import com.lorlator.resource.ResourceCleaner;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.DateRange;
import com.lorlator.util.EKPDate;
import com.lorlator.util.TitleArgs;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Course session holding dates, location and lesson items.
 */
public class CourseSession extends CourseFilter implements Cloneable
{
    private static final long serialVersionUID = 1L;
    public final static String EMPTY_PREFIX = "";
    public final static String EMPTY_SUFFIX = "";
    public final static String EMPTY_SEPARATOR = "";
    public final static String EMPTY_DEFAULT = "";
    public final static Comparator<CourseSession> ORDERING = new ItemOrdering();
    
   
    private final List<CourseItem> items = new ArrayList<>();
    private String cachedTitle = null;
    private Timestamp startDate = null;
    private Timestamp endDate = null;
    private int position = 0;
    private boolean autoEnroll = false;
    private boolean available = true;          // default to TRUE
    private float passingScore = 0;
    private float weight = 0;
    private boolean published;
    private boolean active = false;
    private String description;
    private float price;
    private boolean mandatory = false;
    private boolean restricted = false;   
    private boolean reserved = false;
    private boolean cancelled = false;
    private ReenrollPolicy action = ReenrollPolicy.DO_NOTHING;
    private boolean overridden = false;
    private String location;
    private Timestamp expiry;
    private String notes;
    private boolean useModuleSetting = true;
    
    

    public CourseSession(String id, String parentId, PromptMode setup) {
        super(parentId, id, id, setup);
        this.published = false; 
        this.setAction(ItemMatcher.DEFAULT_ACTION);
        this.setLocation(EMPTY_DEFAULT);
    }

    
    /**
     * Matches course item by item ID.
     * 
     * @param itemId the lesson item ID.
     * @return the requested item; or null if not found.
     */
    public CourseItem findItem(String itemId) {
        for (final CourseItem item : items) {
            if (itemId.equals(item.getItemId()))
                return item;
        }
        
        return null;
    }
    
    /**
     * Adds a lesson item.
     * 
     * @param item the new lesson item.
     */
    public final void addItem(CourseItem item) {
        modified = true;
        items.add(item);
    }
    
    /**
     * Adds lesson items.
     * 
     * @param itemList the list of items to add.
     */
    public void addItems(List<CourseItem> itemList) {
        this.modified = true;
        this.items.addAll(itemList);
    }

    /**
     * Removes a lesson.
     * 
     * @param itemId the lesson ID.
     * @return TRUE if the item is removed; FALSE if not.
     */
    public final boolean removeItem(String itemId) {
        modified = true;
        return items.remove(findItem(itemId));
    }
    
    @Override
    public List<CourseItem> getItems() {
        return this.items;
    }
    
    /**
     * Clears all items.
     */
    public final void clearItems() {
        modified = true;
        this.items.clear();
    }
    
    public final boolean getActive()
    {
        return active;
    }
    
    public final void setActive(boolean value)
    {
        active = value;
    }

    public final boolean getAvailable() {
        return available;
    }
    
    public final void setAvailable(boolean value) {
        this.available = value;
    }

    /**
     * @return the position
     */
    public final int getPosition() {
        return position;
    }

    /**
     * @param position the position to set
     */
    public final void setPosition(int position) {
        this.position = position;
    }

    /**
     * @param autoEnroll the autoEnroll to set
     */
    public final void setAutoEnroll(boolean autoEnroll) {
        this.autoEnroll = autoEnroll;
    }
    
    /**
     * @return the autoEnroll
     */
    public final boolean getAutoEnroll() {
        return autoEnroll;
    }

    /**
     * Gets whether or not the session has a waitlist for all learners
     */
    public final boolean isWaitlistForAll() {
        return getWaitlistOption() == WaitlistOption.WAITLIST_ALL_LEARNERS;        
    }
    
    @Override
    protected final void saveContent(Connection dbConnection, 
                                ContentContext contentContext,
                                SignatureContext authorCtx,
                                String courseId,
                                ContextManager contextManager) {

        ESignatureHelper.validate(authorCtx, getAuthorId());

        CourseDao.saveSession(dbConnection, this);

        saveAttributes(dbConnection,
                  contentContext);

        saveTranslations(contextManager,
                dbConnection,
                contentContext,
                null,
                false);
        
        if(getLanguageContent() != null) {
            populateBundles(getLanguageContent().getLanguageBundles());

            final LanguageBundleManager manager = 
                new LanguageBundleManager(dbConnection,
                                            contentContext,
                                            null,
                                            null,
                                            null,
                                            null);

            for(final CourseLabel label : getLanguageContent().getLanguageBundles()) {
                try {
                    manager.saveBundle(label, false);
                }
                catch(final LocalizedException le) {
                    Throwables.propagate(le);
                }
            }
            
            if(courseId != null)
                PermissionManager.copyPermissions(dbConnection,
                                          CatalogAccessChecker.buildObjectId(getCourseId(), getSessionId()),
                                          ObjectType.LO_SESSION,
                                          courseId);
        } 
    }

    public final static void purgeSessionData(PurgeTarget purgeTarget,
                                              Connection dbConnection,
                                              ReminderService reminderService,
                                              String sessionId,
                                              String parentId,
                                              AuditLogger auditLogger,
                                              ContextManager contextManager) {
      
        purgeTarget.prepare();
        purgeTarget.reset();
   

        CatalogCleaner.removeEntries(dbConnection, sessionId, parentId);
        
        Course.purgeData(dbConnection, sessionId, parentId);

        Course.deleteItemLinks(dbConnection, sessionId, parentId);

        new TranscriptDao(dbConnection).deleteRecords(sessionId, parentId);   
            
        CourseDataCleaner.purge(dbConnection, 
                sessionId, 
                parentId);

        reminderService.removeReminders(dbConnection, sessionId, parentId);

        ItemMatcher.purgeItems(purgeTarget,
                dbConnection,
                sessionId,
                parentId,
                null,
                auditLogger);

        new CourseFolderDao(dbConnection, contextManager).delete(sessionId, parentId, (String) null);
        
        new CatalogItemCleaner(dbConnection).delete(sessionId, parentId);

        CourseDao.deleteSession(dbConnection, sessionId, parentId);
        
        ResourceCleaner.clean(dbConnection, sessionId, parentId);

        new CatalogDao(dbConnection).delete(sessionId, parentId);

        new LessonHelper(dbConnection).delete(sessionId, parentId);

        new CatalogLinkDao(dbConnection).delete(sessionId, parentId);

        final List<Integer> poolIdList =
            QuestionPoolDao.findPoolIds(dbConnection,
                    sessionId,
                    parentId);

        DynamicAttributeMapper.deleteMappings(dbConnection,
                sessionId,
                parentId);
        
        QuestionPoolDao.deletePools(dbConnection,
                sessionId,
                parentId);

        new WaitlistDao(dbConnection).delete(sessionId, parentId);

        new WaitlistRecordDao(dbConnection).delete(sessionId, parentId);

        /*
         * De-index all questions relative to the pools.
         */
        if(reminderService.getSearchContext() != null) {
            for(final int poolId : poolIdList) {
                reminderService.getSearchContext().indexes.getQuestionIndex().removeQuestions(poolId);
            }

            // unregister this object from the search index
            reminderService.getSearchContext().indexes.getObjectIndex().unregister(IndexCategory.LO_SESSION, 
                                                   CatalogAccessChecker.buildObjectId(sessionId, parentId));
        }
        
        PermissionManager.deletePermissions(new PermissionDao(dbConnection),
                                  CatalogAccessChecker.buildObjectId(sessionId, parentId), 
                                  ObjectType.LO_SESSION);
 
        
        PermissionManager.deletePermissions(new PermissionDao(dbConnection), CatalogAccessChecker.buildObjectId(sessionId, parentId),
        		ObjectType.LEARNING_OBJECT);
        
        new LanguageBundleManager(dbConnection, null, null, null, null, null).deleteBundles(sessionId, parentId);
 
    }
    
  
    
    @Override
    public void accept(ChargeRuleChecker checker) throws ItemSetException {
        checker.check(this);
    }

    private EnumSet<ChangeKind> diffItems(List<CourseItem> oldItems) {
        final EnumSet<ChangeKind> diff = EnumSet.noneOf(ChangeKind.class);
        if(oldItems != null) {
            Map<CourseItem, CourseItem> oldItemMap = 
                    new HashMap<>(oldItems.size());
            for(final CourseItem item : oldItems) {
                oldItemMap.put(item, item);
            }
            
            if(oldItemMap.size() > this.getItems().size()) {
                diff.add(ChangeKind.DELETED);
            }
            
            for(final CourseItem item : this.getItems()) {
                if(item.isDeleted()) { // deleted?
                    diff.add(ChangeKind.DELETED);
                    continue;
                }

                final CourseItem oldItem = oldItemMap.get(item);
                if(oldItem == null) {
                    diff.add(ChangeKind.ADDED);
                    if(item.isMandatory()) {
                        diff.add(ChangeKind.ADDED_AND_MANDATORY);
                    }
                }
                else { // old and new items have the same ID
                    if(!oldItem.isMandatory() && item.isMandatory()) {
                        diff.add(ChangeKind.UPDATE_OF_MANDATORY);
                    }
                    if(item.differsFrom(oldItem)) {
                        diff.add(ChangeKind.OTHERS);
                    }
                }
            }
        }
        
        return diff;
    }

    @Override
    public final CourseFilter saveChanges(ContextManager manager,
                                    AppSettings authorSettings,
                                    final ActionOutcome outcome,
                                    Connection dbConnection,
                                    ContentContext context,
                                    String userId,
                                    CourseFilter variableContent,
                                    TranscriptRole transcriptRole)
                                    {
      try {
        applyItems(manager,
                       authorSettings,
                       outcome,
                       dbConnection,
                       context,
                       userId,
                       variableContent);

        CourseDao.updateSession(dbConnection, this, variableContent);

        if(getLanguageContent() != null) {
            if(variableContent == null ||
                !Objects.equal(variableContent.getTitle(), getTitle()) ||
                !Objects.equal(variableContent.getSummary(), getSummary())) {
                final List<CourseLabel> labels = 
                    Collections.singletonList(getLanguageContent().getPrimaryBundle());
                populateBundles(labels);
                updateBundles(labels);
                try {
                    new LanguageBundleManager(dbConnection,
                            context,
                            null,
                            null,
                            null,
                            null).saveBundle(getLanguageContent().getPrimaryBundle(), false);
                }
                catch(LocalizedException le) {
                    Throwables.propagate(le);
                }
               
            }
            else {
               return variableContent;
            }
        }
        
        return variableContent;
      }
      catch(Exception e) {
        throw new RuntimeException(e);
      }
    }


    public final void applyItems(ContextManager contextManager, AppSettings authorSettings,
            final ActionOutcome outcome, Connection dbConnection, ContentContext context, 
            String userId, final CourseFilter learnerCourse)  {
        try {
            updateContent(contextManager, dbConnection);

            syncItems(contextManager, dbConnection, userId, learnerCourse);
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public void syncItems(ContextManager moduleHelper, Connection dbConnection, 
                                String userId, CourseFilter oldContent) {
        List<CourseItem> oldItems;

        if(oldContent == null) {
            oldItems = CourseItemDao2.findItems(dbConnection, getCourseId(), getSessionId());
        }
        else {
            oldItems = oldContent.getItems();
        }
        
        EnumSet<ChangeKind> change = diffItems(oldItems);

        if(change.isEmpty())
            return;
        
        saveItemLinks(dbConnection);

        if(change.contains(ChangeKind.ADDED_AND_MANDATORY) || 
            change.contains(ChangeKind.UPDATE_OF_MANDATORY)) {
        	// update course session enrollments for the mandatory item changes
        	CourseDao.updateEnrollments(dbConnection, getCourseId(), getSessionId());
        } 
    }
    
  
    
    private void saveItemLinks(Connection dbConnection) {
        Course.deleteItemLinks(dbConnection,
                    getCourseId(),
                            getSessionId());

        persistItems(dbConnection);
    }

    private void persistItems(Connection dbConnection) {
        CourseItemDao2 dao = new CourseItemDao2(dbConnection);
            dao.saveItems(getCourseId(),
                    getSessionId(),
                    items,
                    getAuthorId());
    }
    
    public final void loadItems(Connection dbConnection) {
        items.addAll(CourseItemDao2.findItems(dbConnection, getCourseId(), getSessionId()));
    }

    /**
     * @return the startDate
     */
    public final Timestamp getStartDate() {
        return startDate;
    }

    /**
     * @param startDate the startDate to set
     */
    public final void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }
    
    @Override
    public final DateRange<Timestamp> getDateRange() {
        return new DateRange<Timestamp>(startDate,
                                                          endDate);
    }
    
    @Override
    public final String getNotes() {
        return notes;
    }
    
    public final void setNotes(String notes) {
        this.notes = notes;
    }
    
    @Override
    public final String formatTitle(CalendarFactory dateUtil,
                                                Locale locale,
                                                TitleFormat titleFormat,
                                                CourseLabel labels) {
        final String courseName = 
        	labels == null ? notes : labels.getName();
          
        return titleFormat.format(new TitleArgs(courseName,
                                                                   getReference(),
                                                                   getCourseId()));
    }
    
    @Override
    public final NavItem getNavItem() {
        return NavItem.HOME;
    }

    public final void addNewItem(Connection dbc, String prompt) {
        CourseItem item = new CourseItem();
        item.setPrompt(prompt);
        item.initialize(dbc);
        addItem(item);
    }

    public float getPassingScore() {
        return passingScore;
    }

    /**
     * @param passingScore the passingScore to set
     */
    public final void setPassingScore(float passingScore) {
        if (passingScore <= 0)
            passingScore = 0;
        this.passingScore = passingScore;
    }

    public final float getWeight() {
        return weight;
    }

    public final void setWeight(float weight) {
        if (weight <= 0)
            weight = 0;
        this.weight = weight;
    }
    
    @Override
    public final void processOutcome(Connection dbc,
                          ActionOutcome outcome) {
        outcome.getHandler().execute(dbc, 
                              outcome, 
                              true,
                              null,
                              Collections.emptySet());
    }
	/**
	 * @return the endDate
	 */
	public final Timestamp getEndDate() {
		return endDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public final void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	

	@Override
    protected void copyContent(ContextManager moduleHelper,
    							 PublishContext context,
                                 CourseFilter filteredCourse,
                                 String authorId,
                                 long currentTime,
                								 boolean publish,
                								 boolean optimizeForCache) {
      CourseSession targetSession = (CourseSession) filteredCourse;
      targetSession.setWeight(getBaseWeight());
      targetSession.setStartDate(getBaseStartDate());
      targetSession.setPassingScore(getBasePassingScore());
      targetSession.endDate = endDate;
      targetSession.active = active;
      targetSession.autoEnroll = autoEnroll;
      targetSession.position = position;
      targetSession.passingScore = passingScore;
      targetSession.published = published;
      targetSession.weight = weight;
      targetSession.startDate = startDate;
      targetSession.available = available;
      targetSession.setWaitlistOption(getWaitlistOption());
      targetSession.cachedTitle = getTitle();
      targetSession.setOverridden(overridden);
    }

    @Override
    protected final void copyItems(ContextManager moduleHelper,
    							PublishContext context,
                                CourseFilter filteredSession,
                                boolean autoCommit) {
        CourseSession existingSession = (CourseSession) filteredSession;

        /* 
         * Updating all items.
         */
        existingSession.clearItems();

        for(CourseItem item : this.getItems()) {
            item.setCourseId(existingSession.getCourseId());
            item.setSessionId(existingSession.getSessionId());
            existingSession.addItem(item);
        }
        existingSession.action = this.getAction();
        existingSession.setAvailable(context.available);
    }

    @Override
	public String getTitle() {
		if (StringUtils.isBlank(cachedTitle))
		    cachedTitle = getSessionId();
		
		return cachedTitle;
	}
	@Override
	public boolean setTitle(String content) {
	    cachedTitle = content;
	    
	    return true;
	}

    /**
     * Calculates whether or not the session is passed; null if an item
     * score cannot be computed.
     */
    public Boolean calculateScore(ContextManager ctx, Connection dbc) {
        float score = 0f;
        for(CourseItem item : items) {
            if(item.getItemType() != null) {
	            if(!item.getItemType().equals(lookupString(29699, 22766))) {
                    if(!item.isMandatory()) {
                        if(getPublished()) {
                            score += item.getScore();
                        }
                        else {
                            Course course = ctx.findCourse(dbc, item.getItemId());
                            if(course == null)
                                continue;
                            try {
                                score += CourseItem.computeScore(course, item.getItemType());
                            }
                            catch(IllegalArgumentException e) {
                                return null;
                            }
                        }
                    }
                } 
            }
        }
        
        return score >= passingScore ||
                BoolStrings.nearlyEqual(score, passingScore, 0.0001);
    }
    
	public final boolean getUseModuleSetting() {
		if (getChargeType() == ChargeType.USE_MODULE_SETTING)
			return true;
		
		return useModuleSetting;
	}
	public final void setUseModuleSetting(boolean useModuleSetting) {
		this.useModuleSetting = useModuleSetting;
	}
	
	@Override
    public String toString() {
        return getCourseId() + EMPTY_SEPARATOR + getSessionId() + EMPTY_SUFFIX;
    }

	/**
	 * Formats the title in the given locale showing only up to
	 * minutes in the date and time.
	 * 
	 * @param bundle the resource bundle
	 * @return the formatted title.
	 */
    public final String getDisplayTitle(ResourceBundle bundle, TimeZone gmtOffset) {     	
    	return formatTitleWithDates(bundle, gmtOffset,
    			StringUtils.isBlank(cachedTitle) ? "" : cachedTitle, 
    					getStartDate(), getEndDate(), getNavItem(), getTimeZone());
    }
    
	/**
	 * Formats the title in the given locale showing only up to
	 * minutes in the date and time and also appends the parent
	 * title.
	 */    
    public final String getFullDisplayTitle(ResourceBundle bundle, TimeZone gmtOffset) {
    	return formatTitleWithDates(bundle, gmtOffset, 
    			new StringBuilder().append((StringUtils.isBlank(cachedTitle)) ? getCourseTitle() : cachedTitle)
    			.append(lookupString(29698, -21389)).append(getCourseTitle()).append(EMPTY_SUFFIX).toString(), 
    					getStartDate(), getEndDate(), getNavItem(), getTimeZone());
	}
    
	/**
	 * Formats the title of the given session showing only up to
	 * minutes in the date and time and also appends the parent
	 * title.
	 * 
	 * @param bundle the resource bundle
	 * @return the formatted title.
	 */        
    public static String formatSessionTitle(ResourceBundle bundle, 
    		TimeZone gmtOffset, 
    		CourseSession session) {     	
    	String title = session.getTitle();
    	String parentTitle = session.getCourseTitle();
    	return formatTitleWithDates(bundle, gmtOffset, 
    			new StringBuilder().append((StringUtils.isBlank(title)) ? parentTitle : title)
    			.append(lookupString(29698, -21389)).append(parentTitle).append(EMPTY_SUFFIX).toString(),
				session.getStartDate(), session.getEndDate(), 
				session.getNavItem(), session.getTimeZone());
    }
    
    private static String formatTitleWithDates(ResourceBundle bundle, TimeZone gmtOffset,
    		String currentTitle, Timestamp startDate, Timestamp endDate,
    		NavItem navItem, TimeZone mtaOffset) {
    	StringBuilder builder = new StringBuilder();
    	builder.append(currentTitle + lookupString(29697, -7488));

    	String dateString;
    	if (EKPDate.isNull(startDate)) {
    		dateString = bundle.getString(lookupString(29696, 970));
    	}
    	else {
        	dateString = EKPDate.showNormalizedDateRange(
        			new DateRange<Timestamp>(startDate, endDate), 
            		bundle.getLocale(),
            		navItem, mtaOffset, gmtOffset);    	
    	}
       
    	builder.append(dateString);

    	return builder.toString();
    }

	/**
	 * @return the published
	 */
	public boolean getPublished() {
		return published;
	}

	/**
	 * @param published the published to set
	 */
	public void setPublished(boolean published) {
		this.published = published;
	}

	@Override
	public boolean hasTrackedItems() {
		for (final CourseItem item: getItems()) {
			if (item.isTracked())
				return true;
		}
		
		return false;
	}
	
	public boolean hasMandatoryItems() {
		for (final CourseItem item: items) {
			if (item.isMandatory())
				return true;
		}
		
		return false;
	}

  public boolean getMandatory() {
    return mandatory;
  }

  public void setMandatory(boolean mandatory) {
    this.mandatory = mandatory;
  }
  
	public boolean getRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public boolean requiresPrompt(PromptMode sessionSetup, String[] courseParams) {
		if (PromptMode.PROMPT_USER != sessionSetup) {
			return false;
		}

		if (courseParams != null && courseParams.length > 0) {
			return true;
		}

		// No course items: nothing to prompt for.
		if (getItems() == null || getItems().isEmpty())
			return false;

		return true;
	}
	
	public boolean isEmptyWithoutPrompt() {
		if (PromptMode.PROMPT_USER == getPromptMode()) {
			return false;
		}

		if (getItems() == null || getItems().isEmpty())
			return true;

		return false;
	}
	
	@Override
    public final DateRange<Timestamp> getDisplayDateRange() {
        return getBaseDateRange();
    }

	public ReenrollPolicy getAction() {
		return action;
	}

	public void setAction(ReenrollPolicy action) {
		this.action = action;
	}

    @Override
    public String getObjectId() {
        return CatalogAccessChecker.buildObjectId(getCourseId(), getSessionId());
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.LO_SESSION;
    }

	public boolean getReserved() {
		return reserved;
	}

	public void setReserved(boolean reserved) {
		this.reserved = reserved;
	}

	public boolean getCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean getOverridden() {
		return overridden;
	}

	public void setOverridden(boolean overridden) {
		this.overridden = overridden;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = (location == null) ? "" : location;
	}

    public Timestamp getExpiry() {
        return expiry;
    }

    public void setExpiry(Timestamp expiry) {
        this.expiry = expiry;
    }
    
    @Override
    protected void updateTranscripts(TranscriptDao2 transcriptDao, CourseFilter oldContent) {
        CourseSession oldSession = (CourseSession) oldContent;
        
        if(oldSession == null ||
            !Objects.equal(getStartDate(),
                           oldSession.getStartDate()) ||
            !Objects.equal(getEndDate(),
                           oldSession.getEndDate())) {
        	transcriptDao.updateSchedule(getCourseId(), getSessionId(), 
        			TranscriptRole.CATALOG_EDITOR, getAuthorId());

        }

        super.updateTranscripts(transcriptDao, oldContent);
    }
    

    @Override
    protected Map<String, StatValue> computeStats(ContextManager moduleHelper, 
    									Connection dbc, 
                                        Collection<EntryRecord> entries) {
        return Collections.emptyMap();
    }
    
  private static int state;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;
  static {
    String[] encodedGroups = new String[4];
    int encodedGroupsLength = 0;
    String source = "";
    int sourceLength = "".length();
    char groupSize = '\u0002';
    setState(0);
    int groupKey = 221;
    boolean lastSource = false;
    int index = -1;
    while (true) {
      index++;
      String group = source.substring(index, index + groupSize);
      char[] chars = group.toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0: mask = 166; break;
          case 1: mask = 219; break;
          case 2: mask = 134; break;
          case 3: mask = 79; break;
          case 4: mask = 195; break;
          case 5: mask = 26; break;
          default: mask = 40; break;
        }
        chars[i] = (char) (chars[i] ^ (groupKey ^ mask));
        i++;
      } while (i < chars.length);
      encodedGroups[encodedGroupsLength++] = new String(chars).intern();
      if ((index += groupSize) < sourceLength) {
        groupSize = source.charAt(index);
        continue;
      }
      if (lastSource) {
        break;
      }
      // switch to the second source, decoded with another key
      source = "";
      sourceLength = "".length();
      groupSize = '\u0003';
      index = -1;
      groupKey = 78;
      lastSource = true;
    }
    encodedStrings = encodedGroups;
    decodedStrings = new String[4];
  }
  public static void setState(int stateNum) {
  state = stateNum;
  }
  public static int getState() {
  return state;
  }
  public static int getStateCode() {
  return getState()==0?89:0;

  }

  /**
   * Obtain the string value corresponding to the given key code.
   * @param c1 first key code
   * @param c2 second key code
   * @return a string corresponding to the given codes
   */
    private static String lookupString(int c1, int c2) {
        int key = (c1 ^ 0x7401) & 0xFFFF;
    if (decodedStrings[key]==null) {
    char deobfChars[] = encodedStrings[key].toCharArray();
    int key2=-1;
    int key1 = -1;
    switch(deobfChars[0] & 0xFF) {
    case 0: key1=(177);break;
    case 1: key1=(214);break;
    case 2: key1=(43);break;
    case 3: key1=(74);break;
    case 4: key1=(250);break;
    case 5: key1=(26);break;
    case 6: key1=(17);break;
    case 7: key1=(25);break;
    case 8: key1=(243);break;
    case 9: key1=(164);break;
    case 10: key1=(38);break;
    case 11: key1=(86);break;
    case 12: key1=(185);break;
    case 13: key1=(159);break;
    case 14: key1=(117);break;
    case 15: key1=(41);break;
    case 16: key1=(29);break;
    case 17: key1=(208);break;
    case 18: key1=(181);break;
    case 19: key1=(141);break;
    case 20: key1=(126);break;
    case 21: key1=(76);break;
    case 22: key1=(3);break;
    case 23: key1=(51);break;
    case 24: key1=(175);break;
    case 25: key1=(222);break;
    case 26: key1=(166);break;
    case 27: key1=(20);break;
    case 28: key1=(10);break;
    case 29: key1=(196);break;
    case 30: key1=(179);break;
    case 31: key1=(87);break;
    case 32: key1=(8);break;
    case 33: key1=(183);break;
    case 34: key1=(68);break;
    case 35: key1=(91);break;
    case 36: key1=(193);break;
    case 37: key1=(251);break;
    case 38: key1=(205);break;
    case 39: key1=(95);break;
    case 40: key1=(127);break;
    case 41: key1=(18);break;
    case 42: key1=(78);break;
    case 43: key1=(199);break;
    case 44: key1=(132);break;
    case 45: key1=(225);break;
    case 46: key1=(40);break;
    case 47: key1=(75);break;
    case 48: key1=(146);break;
    case 49: key1=(99);break;
    case 50: key1=(176);break;
    case 51: key1=(171);break;
    case 52: key1=(103);break;
    case 53: key1=(236);break;
    case 54: key1=(252);break;
    case 55: key1=(131);break;
    case 56: key1=(16);break;
    case 57: key1=(54);break;
    case 58: key1=(143);break;
    case 59: key1=(213);break;
    case 60: key1=(83);break;
    case 61: key1=(45);break;
    case 62: key1=(230);break;
    case 63: key1=(21);break;
    case 64: key1=(49);break;
    case 65: key1=(111);break;
    case 66: key1=(118);break;
    case 67: key1=(92);break;
    case 68: key1=(4);break;
    case 69: key1=(234);break;
    case 70: key1=(116);break;
    case 71: key1=(229);break;
    case 72: key1=(192);break;
    case 73: key1=(249);break;
    case 74: key1=(129);break;
    case 75: key1=(55);break;
    case 76: key1=(66);break;
    case 77: key1=(94);break;
    case 78: key1=(184);break;
    case 79: key1=(147);break;
    case 80: key1=(11);break;
    case 81: key1=(97);break;
    case 82: key1=(145);break;
    case 83: key1=(155);break;
    case 84: key1=(107);break;
    case 85: key1=(135);break;
    case 86: key1=(186);break;
    case 87: key1=(154);break;
    case 88: key1=(167);break;
    case 89: key1=(63);break;
    case 90: key1=(168);break;
    case 91: key1=(7);break;
    case 92: key1=(223);break;
    case 93: key1=(47);break;
    case 94: key1=(100);break;
    case 95: key1=(202);break;
    case 96: key1=(121);break;
    case 97: key1=(194);break;
    case 98: key1=(22);break;
    case 99: key1=(239);break;
    case 100: key1=(79);break;
    case 101: key1=(101);break;
    case 102: key1=(138);break;
    case 103: key1=(104);break;
    case 104: key1=(24);break;
    case 105: key1=(23);break;
    case 106: key1=(71);break;
    case 107: key1=(93);break;
    case 108: key1=(108);break;
    case 109: key1=(215);break;
    case 110: key1=(115);break;
    case 111: key1=(224);break;
    case 112: key1=(85);break;
    case 113: key1=(9);break;
    case 114: key1=(219);break;
    case 115: key1=(197);break;
    case 116: key1=(64);break;
    case 117: key1=(61);break;
    case 118: key1=(133);break;
    case 119: key1=(39);break;
    case 120: key1=(237);break;
    case 121: key1=(12);break;
    case 122: key1=(218);break;
    case 123: key1=(119);break;
    case 124: key1=(189);break;
    case 125: key1=(122);break;
    case 126: key1=(240);break;
    case 127: key1=(102);break;
    case 128: key1=(227);break;
    case 129: key1=(105);break;
    case 130: key1=(144);break;
    case 131: key1=(226);break;
    case 132: key1=(203);break;
    case 133: key1=(156);break;
    case 134: key1=(152);break;
    case 135: key1=(204);break;
    case 136: key1=(247);break;
    case 137: key1=(65);break;
    case 138: key1=(165);break;
    case 139: key1=(106);break;
    case 140: key1=(228);break;
    case 141: key1=(134);break;
    case 142: key1=(163);break;
    case 143: key1=(231);break;
    case 144: key1=(195);break;
    case 145: key1=(161);break;
    case 146: key1=(209);break;
    case 147: key1=(112);break;
    case 148: key1=(34);break;
    case 149: key1=(89);break;
    case 150: key1=(221);break;
    case 151: key1=(124);break;
    case 152: key1=(60);break;
    case 153: key1=(158);break;
    case 154: key1=(2);break;
    case 155: key1=(33);break;
    case 156: key1=(27);break;
    case 157: key1=(238);break;
    case 158: key1=(52);break;
    case 159: key1=(150);break;
    case 160: key1=(13);break;
    case 161: key1=(1);break;
    case 162: key1=(128);break;
    case 163: key1=(123);break;
    case 164: key1=(198);break;
    case 165: key1=(36);break;
    case 166: key1=(67);break;
    case 167: key1=(5);break;
    case 168: key1=(153);break;
    case 169: key1=(242);break;
    case 170: key1=(190);break;
    case 171: key1=(31);break;
    case 172: key1=(206);break;
    case 173: key1=(137);break;
    case 174: key1=(58);break;
    case 175: key1=(188);break;
    case 176: key1=(253);break;
    case 177: key1=(211);break;
    case 178: key1=(50);break;
    case 179: key1=(46);break;
    case 180: key1=(15);break;
    case 181: key1=(98);break;
    case 182: key1=(157);break;
    case 183: key1=(37);break;
    case 184: key1=(114);break;
    case 185: key1=(73);break;
    case 186: key1=(162);break;
    case 187: key1=(120);break;
    case 188: key1=(151);break;
    case 189: key1=(62);break;
    case 190: key1=(72);break;
    case 191: key1=(48);break;
    case 192: key1=(81);break;
    case 193: key1=(82);break;
    case 194: key1=(191);break;
    case 195: key1=(140);break;
    case 196: key1=(70);break;
    case 197: key1=(113);break;
    case 198: key1=(148);break;
    case 199: key1=(210);break;
    case 200: key1=(149);break;
    case 201: key1=(233);break;
    case 202: key1=(28);break;
    case 203: key1=(254);break;
    case 204: key1=(0);break;
    case 205: key1=(125);break;
    case 206: key1=(216);break;
    case 207: key1=(244);break;
    case 208: key1=(57);break;
    case 209: key1=(56);break;
    case 210: key1=(44);break;
    case 211: key1=(232);break;
    case 212: key1=(235);break;
    case 213: key1=(246);break;
    case 214: key1=(19);break;
    case 215: key1=(6);break;
    case 216: key1=(35);break;
    case 217: key1=(187);break;
    case 218: key1=(84);break;
    case 219: key1=(53);break;
    case 220: key1=(77);break;
    case 221: key1=(248);break;
    case 222: key1=(88);break;
    case 223: key1=(109);break;
    case 224: key1=(180);break;
    case 225: key1=(217);break;
    case 226: key1=(174);break;
    case 227: key1=(14);break;
    case 228: key1=(30);break;
    case 229: key1=(59);break;
    case 230: key1=(182);break;
    case 231: key1=(178);break;
    case 232: key1=(42);break;
    case 233: key1=(255);break;
    case 234: key1=(80);break;
    case 235: key1=(220);break;
    case 236: key1=(170);break;
    case 237: key1=(173);break;
    case 238: key1=(172);break;
    case 239: key1=(212);break;
    case 240: key1=(32);break;
    case 241: key1=(69);break;
    case 242: key1=(241);break;
    case 243: key1=(90);break;
    case 244: key1=(169);break;
    case 245: key1=(200);break;
    case 246: key1=(160);break;
    case 247: key1=(139);break;
    case 248: key1=(130);break;
    case 249: key1=(142);break;
    case 250: key1=(110);break;
    case 251: key1=(96);break;
    case 252: key1=(136);break;
    case 253: key1=(201);break;
    case 254: key1=(245);break;
    default: key1=(207);
    }
    int tableKey = key1;
    key1 = ( ( ( c2 + (0x00)) & 0x000000FF) - tableKey) & 0X000000FF;
    key2 = ( ( ( ( ( c2 + (0x00)) & 0x0000FFFF) >>>8) - tableKey) & 0X000000FF) ;

    for (int i=0;i<deobfChars.length;i++) {
    if (i%2==0) {
    deobfChars[i] ^= key1;
    key1 = ( ( (key1 >>> 3) |  (key1<<5) ) ^  deobfChars[i] ) & 0XFF;
    } else {
    deobfChars[i] ^= key2;
    key2 = ( ( (key2 >>> 3) |  (key2<<5) ) ^  deobfChars[i] ) & 0XFF;
    }
    }
    decodedStrings[key] = (new String(deobfChars)).intern();
    }
    return decodedStrings[key];
    }
}
