/*
 * Copies an appraisal page into a new page owned by the current user. A new header record is saved
 * first, and its id then becomes the destination for a fixed series of section copies. Each
 * section copy reads one kind of row for the source page, narrowed by the record's detail id, its
 * resolved key, stage code and cycle id, and inserts matching rows tied to the new id. The work
 * runs either on a transaction context's connection through copyPage, or through a transaction
 * runner via copyPageIn, whose PageCopyTask calls back into copyRelations through copyPageVia.
 * Many copied rows keep their content but have result or state fields set to null or false.
 */
package com.lorlator.appl.copy;

import com.lorlator.appl.appraisal.AppraisalContext;
import com.lorlator.appl.appraisal.AppraisalRecord;
import com.lorlator.appl.appraisal.AppraisalRow;
import com.lorlator.appl.appraisal.BaseSection;
import com.lorlator.appl.appraisal.Detail;
import com.lorlator.appl.appraisal.Entry;
import com.lorlator.appl.appraisal.ExtraRecord;
import com.lorlator.appl.appraisal.FutureObjectives;
import com.lorlator.appl.appraisal.GoalResultsSection;
import com.lorlator.appl.appraisal.GoalRecord;
import com.lorlator.appl.appraisal.GoalRow;
import com.lorlator.appl.appraisal.GroupSection;
import com.lorlator.appl.appraisal.LinkRecord;
import com.lorlator.appl.appraisal.Objective;
import com.lorlator.appl.appraisal.PastAchievementsSection;
import com.lorlator.appl.appraisal.PastCompetencySection;
import com.lorlator.appl.appraisal.RatingGroup;
import com.lorlator.appl.appraisal.ReferenceSection;
import com.lorlator.appl.appraisal.SuccessionPlanningSection;
import com.lorlator.appl.appraisal.SuccessionResponse;
import com.lorlator.appl.appraisal.TargetPair;
import com.lorlator.appl.appraisal.TrainingSection;
import com.lorlator.appl.goal.GoalItem;
import com.lorlator.appl.user.User;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.item.PostAction;
import com.lorlator.dao.appraisal.DetailDao;
import com.lorlator.dao.appraisal.EntryDao;
import com.lorlator.dao.appraisal.EntryWriter;
import com.lorlator.dao.appraisal.FieldDao;
import com.lorlator.dao.appraisal.GoalDao;
import com.lorlator.dao.appraisal.ItemDao;
import com.lorlator.dao.appraisal.KeyResolver;
import com.lorlator.dao.appraisal.LinkDao;
import com.lorlator.dao.appraisal.MediaDao;
import com.lorlator.dao.appraisal.ObjectiveDao;
import com.lorlator.dao.appraisal.OptionDao;
import com.lorlator.dao.appraisal.RatingDao;
import com.lorlator.dao.appraisal.ResponseDao;
import com.lorlator.dao.appraisal.ContextLoader;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

public class PageCopier {

    /**
     * Id of the user the copy is made for; it is written as both copiedBy and ownerId of the new
     * header.
     */
    private final String userId;
    
    public PageCopier(String userId) {
        this.userId = userId;
    }
    
    /**
     * Runs the copy on the connection the transaction context already holds, using its id manager
     * as the content context, and returns the new page id.
     */
    public String copyPage(TransactionContext ctx, AppraisalContext appraisal) {
        return copyRelations(ctx.getConnection(), appraisal, ctx.getIDManager(), ctx.getContextManager(), ctx.getAccessManager());
    }
    
    /**
     * Hands the copy to the manager's transaction runner as a task, passing the external
     * connection when one is given and an empty Optional otherwise. If the runner throws
     * ExecutionException, the stack trace is printed and null is returned, so callers must treat
     * null as meaning no copy was made.
     */
    public String copyPageIn(AppraisalContext appraisal, ContentContext ctx, ContextManager mgr, AccessChecker acc, Connection external) { 
        String id = null;
        try
        {
            id = mgr.getTransactionRunner().run(new PageCopyTask(this, appraisal, ctx, mgr, acc), Optional.ofNullable(external));
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }
        
        return id;
    }
    
    /**
     * The header must be saved first because every later step uses newid as its destination page.
     */
    private String copyRelations(Connection conn, AppraisalContext appraisal, ContentContext ctx, ContextManager mgr, AccessChecker acc) {
    	// make a copy of the header and page...
        String newid = copyPageRecord(conn, ctx, mgr, acc, appraisal);

        // copy all the same data
        copyAttachments(conn, ctx, appraisal.getPageId(), newid, appraisal.getRecord());
        copyFields(conn, ctx, appraisal.getPageId(), newid, appraisal.getRecord());
        copyItems(conn, ctx, appraisal.getPageId(), newid, appraisal.getRecord());
        copyRefs(conn, ctx, appraisal.getPageId(), newid, appraisal.getRecord());
        copyMedia(conn, ctx, appraisal.getPageId(), newid, appraisal.getRecord());
        copyBlocks(conn, ctx, appraisal.getPageId(), newid, appraisal.getRecord());
        copyFiles(conn, ctx, appraisal.getPageId(), newid, appraisal.getRecord());
        copyOptions(conn, ctx, appraisal.getPageId(), newid, appraisal.getRecord());
        // Tags are copied by page id alone, without the detail, stage and cycle filter the other
        // steps apply.
        copyTags(conn, ctx, appraisal.getPageId(), newid);
        copyStatus(conn, ctx, appraisal.getPageId(), newid, appraisal.getRecord());
        
        return newid;
      
    }

    /**
     * Static bridge that lets PageCopyTask, in the same package, reach the private copyRelations
     * with the connection the runner supplies.
     */
    static String copyPageVia(PageCopier copier, Connection conn, AppraisalContext appraisal, ContentContext ctx, ContextManager mgr, AccessChecker acc) {
        return copier.copyRelations(conn, appraisal, ctx, mgr, acc);
    }
    	
    /*
     * copy the page record, owned and stamped by the current user
     */
    private String copyPageRecord(Connection conn, ContentContext ctx, ContextManager mgr, AccessChecker acc, AppraisalContext appraisal) {
    	// The appraiser and appraisee are looked up so the loader can build the page context for
    	// this pair.
    	User author = User.findById(mgr, conn, appraisal.getAppraiserId());
    	User user = User.findById(mgr, conn, appraisal.getAppraiseeId());
        ContextLoader loader = new ContextLoader(conn, ctx, acc);
        // The source page is loaded, its header is changed in memory and then saved; the id that
        // save returns is what copyRelations uses as the destination.
        AppraisalContext page = loader.load(appraisal.getPageId(), author, user);
        // The copy takes its stage from the record passed in, not from the stage on the loaded
        // header.
        page.getHeader().stageId = appraisal.getRecord().getStage().getId();
        // One timestamp serves as both copiedDate and modifiedDate, so the two are equal on the
        // new page.
        Timestamp now = EKPDate.now();
        // Clearing lockedBy makes the new page start unlocked even when the source page was
        // locked.
        page.getHeader().lockedBy = null;
        page.getHeader().copiedBy = userId;
    	page.getHeader().copiedDate = now;
    	page.getHeader().modifiedDate = now;
    	page.getHeader().ownerId = userId;
        return loader.save(page);
    }
    
    /**
     * Field rows and option rows go through the same generic copy, each with its own DAO.
     */
    private void copyAttachments(Connection conn, ContentContext ctx, String src, String dest, AppraisalRecord record) {
        copyRecords(conn, ctx, new FieldDao(conn, ctx), src, dest, record);
        copyRecords(conn, ctx, new OptionDao(conn, ctx), src, dest, record);
    }

    /**
     * Reads the source sections through the given DAO and, for each section that has options,
     * inserts every source and target pair against the destination page. A section with a null or
     * empty option list adds nothing; for example, two sections holding 3 and 0 pairs produce 3
     * inserts.
     */
    private <T extends GoalItem> void copyRecords(Connection conn, ContentContext ctx, ItemDao<T, ? extends PostAction<T>> dao, String src, String dest, AppraisalRecord record) {
        KeyResolver keyResolver = new KeyResolver(conn, ctx);
        
        // The lookup is narrowed by the detail id, the key that KeyResolver gives for that id, the
        // stage code and the cycle id, the same filter the other section copies use.
        List<?> sections = dao.findBy(src, record.getDetail().id, keyResolver.resolveKey(record.getDetail().id), record.getStage().getCode(), record.getCycle().getId());
        for (Object s : sections)
        {
            GroupSection section = (GroupSection)s;
            List<TargetPair> options = section.getOptions();
            if (options == null || options.size() == 0) continue;
            
            for(TargetPair op : options)
            {
            	dao.insertOption(dest, op.getSource(), op.getTarget());
            }
        }
    }

    
    /*
     * copy the field values
     */
    private static void copyFields(Connection conn, ContentContext ctx, String src, String dest, AppraisalRecord record) {
        GoalDao dao = new GoalDao(conn, ctx);
        KeyResolver keyResolver = new KeyResolver(conn, ctx);
        List<?> sections = dao.findBy(src, record.getDetail().id, keyResolver.resolveKey(record.getDetail().id), record.getStage().getCode(), record.getCycle().getId());
        for (Object s : sections) {
            GoalResultsSection section = (GoalResultsSection)s;
            List<GoalRow> rows = section.getGoalRows();
            
            // A section with no goal rows is skipped, so it gets no rows on the new page.
            if (rows == null || rows.size() == 0) continue;
            
            for(GoalRow row : rows)
            {
            	GoalRecord r = row.getRecord();
                
            	// the copy starts without the source's results
            	GoalRecord clone = new GoalRecord(
            			r.id,
            			r.goalId,
            			null,
            			null,
            			null,
                        false,
            			r.ownerId,
            			r.ownerName
            	);
            	
            	// Each clone is inserted under the key of the section it came from, so rows land
            	// in the matching section of the new page.
            	dao.insertRecord(dest, section.getKey(), clone);
            }
        }
    }

    /*
     * copy ratings - update to the new record values
     */
    private void copyItems(Connection conn, ContentContext ctx, String src, String dest, AppraisalRecord record) {
        RatingDao dao = new RatingDao(conn, ctx);
        KeyResolver keyResolver = new KeyResolver(conn, ctx);
        
        List<?> sources = dao.findBy(src, record.getDetail().id, keyResolver.resolveKey(record.getDetail().id), record.getStage().getCode(), record.getCycle().getId());
        
        // With no source ratings there is nothing to copy, and both the second lookup and the
        // update loop are skipped.
        if (sources == null || sources.size() == 0) return;
        
        // first copy everything...
        dao.copyAll(dest, sources);

        // now load them into the respective groups
        List<?> sections = dao.findBy(dest, record.getDetail().id, keyResolver.resolveKey(record.getDetail().id), record.getStage().getCode(), record.getCycle().getId());
        // The re-read against dest returns the freshly copied rows with their own record ids,
        // grouped by the same keys as the sources.
        if (sections == null || sections.size() == 0) return;
        
        for(Object s : sections)
        {
        	RatingGroup section = (RatingGroup)s;
        	// Groups are matched by key, so each copied group is paired with the source group it
        	// was copied from.
        	RatingGroup sourceGroup = findGroup(sources,section.getKey());
        	Map<String,GoalRecord> sourceRows = sourceGroup.getRatings();
        	Map<String,GoalRecord> rows = section.getRatings();
        	// Each copied rating is reset: its flag is set false, three values are cleared, and
        	// owner id and name are taken from the source row with the same key. For example, a
        	// copied group with keys a and b issues two updates, each reading its owner from the
        	// source row of the same key.
        	for(String key : rows.keySet())
        	{
        		GoalRecord source = sourceRows.get(key);
        		GoalRecord toUpdate = rows.get(key);
        		
        		dao.update(toUpdate.getRecordId(), false, null, null, null, source.ownerId, source.ownerName);
        	}
        }
    }
    

    /**
     * Linear search that returns the first source section whose key equals itemGroupKey, or null
     * when none matches. The key is compared with itemGroupKey on the left, so it must not be
     * null.
     */
    private RatingGroup findGroup(List<?> sources, String itemGroupKey) {
    	for(Object o : sources)
    	{
    		BaseSection section = (BaseSection)o;
    		if (itemGroupKey.equals(section.getKey())) return (RatingGroup)section;
    	}
		return null;
	}

    /*
     * clone the tags of the source page
     */
    private void copyTags(Connection conn, ContentContext ctx, String src, String dest) {
        DetailDao dao = new DetailDao(conn, ctx);
        // Tags come back grouped by key; the grouping is only walked, and each tag is inserted on
        // its own.
        Map<String, List<Detail>> map = dao.findByKey(src);
        
        for(String key : map.keySet())
        {
        	List<Detail> list = map.get(key);
        	if (list == null || list.size() == 0) continue;
        	
        	for(Detail d : list)
        	{
        		// Each tag keeps its id, tag fields, creator, dates and sort order; only the page
        		// id changes to dest.
        		dao.insert(new Detail(
        				d.id,
        				dest,
        				d.tagId,
        				d.tagName,
        				d.tagType,
        				d.createdBy,
        				d.createdDate,
        				d.modifiedBy,
	        			d.modifiedDate,
	        			d.sortOrder
		        ));
        	}
        }
    }
    
    /**
     * Copies competency rows section by section, collecting each section's rows and writing them
     * with a single insertAll call.
     */
    private void copyBlocks(Connection conn, ContentContext ctx, String src, String dest, AppraisalRecord record) {
        EntryDao dao = new EntryDao(conn, ctx);
        KeyResolver keyResolver = new KeyResolver(conn, ctx);
        
        List<?> sections = dao.findBy(src, record.getDetail().id, keyResolver.resolveKey(record.getDetail().id), record.getStage().getCode(), record.getCycle().getId());
        for (Object s : sections) {
            PastCompetencySection section = (PastCompetencySection)s;
            List<AppraisalRow> list = section.getRows();
            
            List<AppraisalRow> newList = new ArrayList<AppraisalRow>();
            if (list == null || list.size() == 0) continue;
            
            for (AppraisalRow row : list)
            {
            	// The six values between competencyId and rating are cleared, while rating,
            	// comment, weight, score, status and owner carry over.
            	newList.add(new AppraisalRow(
            			row.id, 
            			dest, 
            			row.sectionId, 
            			row.competencyId,
            			null,
            			null,
            			null,
            			null,
            			null,
            			null,
            			row.rating, 
            			row.comment,
            			row.weight, 
            			row.score, 
            			row.status, 
            			row.ownerId, 
            			row.ownerName
            	));
            }	

            if (newList == null || newList.size() == 0) continue;

            dao.insertAll(newList);
        }
    }
    
    private void copyRefs(Connection conn, ContentContext ctx, String src, String dest, AppraisalRecord record) {
        LinkDao dao = new LinkDao(conn, ctx);
        KeyResolver keyResolver = new KeyResolver(conn, ctx);
        
        List<?> sections = dao.findBy(src, record.getDetail().id, keyResolver.resolveKey(record.getDetail().id), record.getStage().getCode(), record.getCycle().getId());
        
        // With no reference sections, no links are written.
        if (sections == null || sections.size() == 0) return;
        
        for(Object s : sections)
        {
        	ReferenceSection section = (ReferenceSection)s;
        	if (section.getLink() != null)
        	{
        		// Each section that has a link gets a new link record with a null id, carrying the
        		// section key and the link's target to the destination page.
        		dao.insert(new LinkRecord(null, dest, section.getKey(), section.getLink().targetId));
        	}
        }
    }
    
    /**
     * Copies every future objective unchanged except for its page id, which becomes dest; sections
     * without objectives are skipped.
     */
    private void copyOptions(Connection conn, ContentContext ctx, String src, String dest, AppraisalRecord record) {
        ObjectiveDao dao = new ObjectiveDao(conn, ctx);
        KeyResolver keyResolver = new KeyResolver(conn, ctx);
        
        List<?> sections = dao.findBy(src, record.getDetail().id, keyResolver.resolveKey(record.getDetail().id), record.getStage().getCode(), record.getCycle().getId());
        for (Object s : sections) {
            FutureObjectives section = (FutureObjectives)s;
            List<Objective> list = section.getObjectives();
            if (list == null || list.size() == 0) continue;

            for(Objective o : list)
            {
            	// clone the objective onto the new page
            	dao.insert(new Objective(
	            		o.id, 
	            		dest,
	            		o.title, 
	            		o.description,
	            		o.measure, 
	            		o.targetDate, 
	            		o.status,
	            		o.weight, 
	            		o.sortOrder
	            ));
            }	
        }
    }

    private void copyMedia(Connection conn, ContentContext ctx, String src, String dest, AppraisalRecord record) {
    	EntryWriter dao = new EntryWriter(conn, ctx);
        KeyResolver keyResolver = new KeyResolver(conn, ctx);
        
        List<?> sections = dao.findBy(src, record.getDetail().id, keyResolver.resolveKey(record.getDetail().id), record.getStage().getCode(), record.getCycle().getId());
        for (Object s : sections) {
            PastAchievementsSection section = (PastAchievementsSection)s;
            List<Entry> list = section.getEntries();
            if (list == null || list.size() == 0) continue;
     
            for(Entry e : list)
            {
            	// Entries keep their type, title, description, created date, url, file name and
            	// size, and sharedWith. The three values after the file size are cleared and both
            	// boolean flags are set false.
            	dao.insert(new Entry(
	            		e.id,
	            		dest,
	            		e.typeId,
	            		e.title,
	            		e.description,
	            		e.getCreatedDate(),
	            		e.url,
	            		e.getFileName(),
	            		e.getFileSize(),
	            		null,
	            		null,
	            		null,
	            		false,
	            		e.sharedWith,
	            		false
            	));
            }	
        }
    }
    
    /**
     * Each training section holds at most one extra record; a section without one is skipped, and
     * the rest are copied with only the page id changed.
     */
    private void copyFiles(Connection conn, ContentContext ctx, String src, String dest, AppraisalRecord record) {
        MediaDao dao = new MediaDao(conn, ctx);
        KeyResolver keyResolver = new KeyResolver(conn, ctx);
        List<?> sections = dao.findBy(src, record.getDetail().id, keyResolver.resolveKey(record.getDetail().id), record.getStage().getCode(), record.getCycle().getId());
        for (Object s : sections) {
            TrainingSection section = (TrainingSection)s;
            ExtraRecord e = section.getExtraRecord();
            
            if (e == null) continue;

            dao.insert(new ExtraRecord(
            	e.id, 
            	dest,
            	e.courseId, 
            	e.title, 
            	e.status, 
            	e.completionDate
            ));
        }
    }

    /**
     * Copies the single succession response of each section, when one exists, as its question id
     * and answer under the new page id.
     */
    private void copyStatus(Connection conn, ContentContext ctx, String src, String dest, AppraisalRecord record) {
        ResponseDao dao = new ResponseDao(conn, ctx);
        KeyResolver keyResolver = new KeyResolver(conn, ctx);
        List<?> sections = dao.findBy(src, record.getDetail().id, keyResolver.resolveKey(record.getDetail().id), record.getStage().getCode(), record.getCycle().getId());
        for (Object s : sections) {
            SuccessionPlanningSection section = (SuccessionPlanningSection) s;
            SuccessionResponse e = section.getResponse();
            if (e == null) continue;
            dao.insert (new SuccessionResponse(dest, e.getQuestionId(), e.getAnswer()));
        }
    }
    
}
