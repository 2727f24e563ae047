/*
 * Copies an appraisal into a new one. createCopy first inserts a new header and returns its id.
 * Each later step then reads forms of the source id from its own DAO and inserts their contents
 * under the new id. Every findForms call filters by the copy options' period code, the sequence
 * number NumberSequencer derives from that code, the template version and the scope code; marks
 * are the only part read without a filter. Each loop reads the shared CopyInfo guard. At its
 * class-load value of 93, every loop copies every item. After CopyInfo.setGuard(0), each loop
 * stops after its first item, and copyDetails stops once the forms are copied.
 */
package com.lorlator.appl.copy;

import com.lorlator.appl.goal.AppraisalBase;
import com.lorlator.appl.appraisal.AbstractForm;
import com.lorlator.appl.appraisal.AppraisalContext;
import com.lorlator.appl.appraisal.AppraisalRecord2;
import com.lorlator.appl.appraisal.ChildRecord;
import com.lorlator.appl.appraisal.CopyOptions;
import com.lorlator.appl.appraisal.DetailRecord;
import com.lorlator.appl.appraisal.Document2;
import com.lorlator.appl.appraisal.FlagEntry;
import com.lorlator.appl.appraisal.ItemEntry;
import com.lorlator.appl.appraisal.LinkEntry;
import com.lorlator.appl.appraisal.MarkEntry;
import com.lorlator.appl.appraisal.NamedRecord;
import com.lorlator.appl.appraisal.NoteEntry;
import com.lorlator.appl.appraisal.NoteRecord;
import com.lorlator.appl.appraisal.ObjectiveSection;
import com.lorlator.appl.appraisal.PastAchievements;
import com.lorlator.appl.appraisal.PastCompetency;
import com.lorlator.appl.appraisal.RatingRow;
import com.lorlator.appl.appraisal.ReferenceEntry;
import com.lorlator.appl.appraisal.ResultRecord;
import com.lorlator.appl.appraisal.SectionRecord;
import com.lorlator.appl.appraisal.SuccessionPlanPage;
import com.lorlator.appl.user.User;
import com.lorlator.core.AccessManager;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.entity.DaoEntity;
import com.lorlator.dao.appraisal.AchievementDao;
import com.lorlator.dao.appraisal.DocumentCopyDao;
import com.lorlator.dao.appraisal.GenericDao;
import com.lorlator.dao.appraisal.ItemDao;
import com.lorlator.dao.appraisal.LineDao;
import com.lorlator.dao.appraisal.LinkDao;
import com.lorlator.dao.appraisal.LinkDaoAlt;
import com.lorlator.dao.appraisal.ListDao;
import com.lorlator.dao.appraisal.MarkDao;
import com.lorlator.dao.appraisal.NoteDao;
import com.lorlator.dao.appraisal.NumberSequencer;
import com.lorlator.dao.appraisal.RowDao;
import com.lorlator.dao.appraisal.SubDao;
import com.lorlator.dao.appraisal.SubDaoAlt;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

public class DocumentCopier
{

    /**
     * Written as both createdBy and modifiedBy on the new header; fixed for the copier's lifetime.
     */
    private final String userId;

    public DocumentCopier(String userId)
    {
        this.userId = userId;
    }

    public String copy(TransactionContext tc, AppraisalContext appraisal)
    {
        // Runs the whole copy directly on the transaction's connection, without the transaction
        // runner. The transaction's ID manager is passed in the assessment-context position.
        return copyAll(tc.getConnection(), appraisal, tc.getIDManager(), tc.getContextManager(), tc.getAccessManager());
    }

    public String copyInTransaction(AppraisalContext appraisal, AssessmentContext assessmentContext, ContextManager context, AccessManager accessManager, Connection connection)
    {
        String newId = null;
        try
        {
            // Hands a CopyTask to the context's transaction runner, with an empty Optional when
            // connection is null. If the runner throws ExecutionException, the stack trace is
            // printed and null is returned instead of an id.
            newId = context.getTransactionRunner().run(new CopyTask(this, appraisal, assessmentContext, context, accessManager), Optional.ofNullable(connection));
        }
        catch(ExecutionException e)
        {
            e.printStackTrace();
        }
        return newId;
    }

    private String copyAll(Connection conn, AppraisalContext appraisal, AssessmentContext assessmentContext, ContextManager context, AccessManager accessManager)
    {
        // Must run first, because every following step writes rows under the id it returns. The
        // later steps do not depend on one another's output.
        String newId = createCopy(conn, assessmentContext, context, accessManager, appraisal);
        copyRecords(conn, assessmentContext, appraisal.getId(), newId, appraisal.getCopyOptions());
        copyLines(conn, assessmentContext, appraisal.getId(), newId, appraisal.getCopyOptions());
        copyDetails(conn, assessmentContext, appraisal.getId(), newId, appraisal.getCopyOptions());
        copyLinks(conn, assessmentContext, appraisal.getId(), newId, appraisal.getCopyOptions());
        copyAttributes(conn, assessmentContext, appraisal.getId(), newId, appraisal.getCopyOptions());
        copyRows(conn, assessmentContext, appraisal.getId(), newId, appraisal.getCopyOptions());
        copyNotes(conn, assessmentContext, appraisal.getId(), newId, appraisal.getCopyOptions());
        copyFlags(conn, assessmentContext, appraisal.getId(), newId, appraisal.getCopyOptions());
        // Takes no CopyOptions, so marks of every class are copied regardless of period, template
        // or scope.
        copyMarks(conn, assessmentContext, appraisal.getId(), newId);
        copyTexts(conn, assessmentContext, appraisal.getId(), newId, appraisal.getCopyOptions());
        return newId;
    }

    private String createCopy(Connection conn, AssessmentContext assessmentContext, ContextManager context, AccessManager accessManager, AppraisalContext appraisal)
    {
        User appraiser = User.load(context, conn, appraisal.getAppraiserId());
        User assessor = User.load(context, conn, appraisal.getAssessorId());
        DocumentCopyDao appraisalDAO = new DocumentCopyDao(conn, assessmentContext, accessManager);
        // The DAO builds the new header from the source id together with the loaded appraiser and
        // assessor. The lines below then override the template, completion and audit fields before
        // the insert.
        AppraisalContext newAppraisal = appraisalDAO.prepareCopy(appraisal.getId(), appraiser, assessor);
        newAppraisal.getHeader().templateId = appraisal.getCopyOptions().getTemplate().getId();
        // One timestamp is taken once so that createdOn and modifiedOn are identical on the new
        // header.
        Timestamp now = EKPDate.now();
        newAppraisal.getHeader().completedOn = null;
        newAppraisal.getHeader().createdBy = userId;
        newAppraisal.getHeader().createdOn = now;
        newAppraisal.getHeader().modifiedOn = now;
        newAppraisal.getHeader().modifiedBy = userId;
        String newId = appraisalDAO.insert(newAppraisal);
        return newId;
    }

    /**
     * Runs the same generic copy twice, first through SubDaoAlt and then through SubDao. Records
     * found by both DAOs therefore end up under the new id.
     */
    private void copyRecords(Connection conn, AssessmentContext assessmentContext, String old, String newId, CopyOptions copyOptions)
    {
        GenericDao subDao = new SubDaoAlt(conn, assessmentContext);
        copyWith(conn, assessmentContext, subDao, old, newId, copyOptions);
        subDao = new SubDao(conn, assessmentContext);
        copyWith(conn, assessmentContext, subDao, old, newId, copyOptions);
    }

    private <T extends AppraisalBase, D extends DaoEntity<T>> void copyWith(Connection conn, AssessmentContext assessmentContext, GenericDao<T, D> subDao, String old, String newId, CopyOptions copyOptions)
    {
		// Equals 0 at the default guard, so no break is taken. It equals 36 after setGuard(0),
		// which stops the copy after the first form and the first child.
		int guard = CopyInfo.getLockCode();
        NumberSequencer sequencer = new NumberSequencer(conn, assessmentContext);
        // The sequence number is derived from the period code and passed to findForms alongside
        // that code.
        int type = sequencer.toSequence(copyOptions.getPeriod().code);

        for(AbstractForm item : subDao.findForms(old, copyOptions.getPeriod().code, type, copyOptions.getTemplate().getVersion(), copyOptions.getScope().getCode()))
        {
            // Every form must be a ResultRecord and every child a ChildRecord, or the casts throw
            // ClassCastException. Only each child's code and value are inserted under newId.
            ResultRecord subRecord = (ResultRecord)item;
            List items = subRecord.getChildren();
            if(items != null && items.size() > 0)
            {
                for(Iterator children = items.iterator(); children.hasNext();)
                {
                    ChildRecord appraisalItem = (ChildRecord)children.next();
                    subDao.insertItem(newId, appraisalItem.getCode(), appraisalItem.getValue());
					if(guard != 0) break;
                }

            }
			if(guard != 0) break;
        }

    }

    private static void copyLines(Connection conn, AssessmentContext assessmentContext, String old, String newId, CopyOptions copyOptions)
    {
        LineDao lineDao = new LineDao(conn, assessmentContext);
        NumberSequencer sequencer = new NumberSequencer(conn, assessmentContext);
        int type = sequencer.toSequence(copyOptions.getPeriod().code);
        // Holds CopyInfo's lock code: 0 with the default guard, so every row of every form is
        // copied.
        final int guard;
		guard = CopyInfo.getLockCode();
        for(Iterator forms = lineDao.findForms(old, copyOptions.getPeriod().code, type, copyOptions.getTemplate().getVersion(), copyOptions.getScope().getCode()).iterator(); forms.hasNext();)
        {
            Object item = forms.next();
            DetailRecord r = (DetailRecord)item;
            List items = r.getRatingRows();
            if(items != null && items.size() > 0)
            {
                for(Iterator rows = items.iterator(); rows.hasNext();)
                {
                    RatingRow row = (RatingRow)rows.next();
                    ItemEntry itemEntry = row.getItemEntry();
                    // Builds a fresh entry that keeps only the item id, form id, weight and
                    // target. It passes null for three values and false for one, then inserts the
                    // entry under the source form's category id.
                    itemEntry = new ItemEntry(itemEntry.itemId, itemEntry.formId, null, null, null, false, itemEntry.weight, itemEntry.target);
                    lineDao.insertEntry(newId, r.getCategoryId(), itemEntry);
					if(guard != 0) break;
                }

            }
			if(guard != 0) break;
        }

    }

    private void copyDetails(Connection conn, AssessmentContext assessmentContext, String old, String newId, CopyOptions copyOptions)
    {
        ListDao listDao = new ListDao(conn, assessmentContext);
		// Holds CopyInfo's lock code. A nonzero value ends the method right after copyForms, so
		// the copied entries never receive the weight and target update below.
		int guard = CopyInfo.getLockCode();
        NumberSequencer sequencer = new NumberSequencer(conn, assessmentContext);
        int type = sequencer.toSequence(copyOptions.getPeriod().code);
        List categories = listDao.findForms(old, copyOptions.getPeriod().code, type, copyOptions.getTemplate().getVersion(), copyOptions.getScope().getCode());
        if(categories != null && categories.size() > 0)
        {
            // copyForms writes the source forms under newId. The new forms are then read back to
            // get their own entry ids, which the updates below need.
            listDao.copyForms(newId, categories);
            if(guard != 0) return;
            // Recomputes the sequence number from the same period code instead of reusing type.
            List newItems = listDao.findForms(newId, copyOptions.getPeriod().code, sequencer.toSequence(copyOptions.getPeriod().code), copyOptions.getTemplate().getVersion(), copyOptions.getScope().getCode());
            if(newItems != null && newItems.size() > 0)
            {
                for(Iterator forms = newItems.iterator(); forms.hasNext();)
                {
                    AbstractForm item = (AbstractForm)forms.next();
                    NamedRecord dest = (NamedRecord)item;
                    // A copied form is expected to have a source form with the same category id.
                    // If none exists, src is null and src.getEntries() throws.
                    NamedRecord src = findMatching(categories, dest.getCategoryId());
                    // Despite the names, targetItems holds the source form's entries and
                    // sourceItems the copied form's. Keys are taken from the copied form, and each
                    // is looked up in both maps.
                    Map targetItems = src.getEntries();
                    Map sourceItems = dest.getEntries();
                    // Carry values of the original entries over to the copied ones
                    for(Iterator keys = sourceItems.keySet().iterator(); keys.hasNext();)
                    {
                        String key = (String)keys.next();
                        ItemEntry itemEntry = (ItemEntry)targetItems.get(key);
                        ItemEntry currEntry = (ItemEntry)sourceItems.get(key);
                        // Only weight and target come from the source entry; the other arguments
                        // are passed as false and null. A key missing from the source map leaves
                        // itemEntry null, and reading its weight then throws.
                        listDao.updateEntry(currEntry.getEntryId(), false, null, null, null, itemEntry.weight, itemEntry.target);
						if(guard != 0) break;
                    }
					if(guard != 0) break;
                }

            }
        }
    }

    /**
     * Returns the first form whose category id equals category, or null when none matches.
     * category must be non-null because equals is called on it. With the guard at 0 the search
     * ends after checking the first form.
     */
    private NamedRecord findMatching(List<AbstractForm> items, String category)
    {
		int guard = CopyInfo.getGuard();
        for(Iterator forms = items.iterator(); forms.hasNext();)
        {
            AbstractForm item = (AbstractForm)forms.next();
            if(category.equals(item.getCategoryId()))
            {
                return (NamedRecord)item;
            }
			if(guard == 0) break;
        }

        return null;
    }

    private void copyMarks(Connection conn, AssessmentContext assessmentContext, String old, String newId)
    {
        MarkDao markDao = new MarkDao(conn, assessmentContext);
		int guard = CopyInfo.getLockCode();
        Map classes = markDao.findByClass(old);
        for(Iterator iClasses = classes.keySet().iterator(); iClasses.hasNext();)
        {
            String classCode = (String)iClasses.next();
            List marks = (List)classes.get(classCode);
            if(marks != null && marks.size() > 0)
            {
                for(Iterator markIterator = marks.iterator(); markIterator.hasNext();)
                {
                    MarkEntry mark = (MarkEntry)markIterator.next();
                    // Keeps every field of the original mark, including its id and audit fields,
                    // and sets only the second argument to newId.
                    MarkEntry newMark = new MarkEntry(mark.id, newId, mark.classCode, mark.itemId, mark.mark, mark.comment, mark.createdBy, mark.createdOn, mark.modifiedBy, mark.modifiedOn);
                    markDao.insert(newMark);
					if(guard != 0) break;
                }

            }
            if(guard != 0) break;
        }

    }

    /**
     * Gathers all rows of one form into a list and writes them with one insertAll call per form.
     * No null check guards records, so a null list from findForms throws.
     */
    private void copyRows(Connection conn, AssessmentContext assessmentContext, String old, String newId, CopyOptions copyOptions)
    {
        RowDao rowDao = new RowDao(conn, assessmentContext);
        NumberSequencer sequencer = new NumberSequencer(conn, assessmentContext);
        int type = sequencer.toSequence(copyOptions.getPeriod().code);
        List records = rowDao.findForms(old, copyOptions.getPeriod().code, type, copyOptions.getTemplate().getVersion(), copyOptions.getScope().getCode());
        Iterator forms;
		// Uses the raw guard, so the breaks below fire only when it is 0. At the default of 93,
		// every row and every form is copied.
		int guard = CopyInfo.getGuard();
        for(forms = records.iterator(); forms.hasNext();)
        {
            AbstractForm p = (AbstractForm)forms.next();
            PastCompetency r = (PastCompetency)p;
            List items = r.getRows();
            List newItems = new ArrayList();
            if(items != null && items.size() > 0)
            {
                for(Iterator rows = items.iterator(); rows.hasNext();)
                {
                    Document2 oriItem = (Document2)rows.next();
                    // Passes null for the six values between itemId and title; everything else,
                    // including the id and creation fields, comes from the original row.
                    newItems.add(new Document2(oriItem.id, newId, oriItem.categoryId, oriItem.itemId, null, null, null, null, null, null, oriItem.title, oriItem.description, oriItem.weight, oriItem.target, oriItem.sortOrder, oriItem.createdBy, oriItem.createdOn));
					if(guard == 0) break;
                }

                // newItems is created just above and is never null, so only its size decides
                // whether insertAll runs.
                if(newItems != null && newItems.size() > 0)
                    rowDao.insertAll(newItems);
            }
			if(guard == 0) break;
        }

    }

    private void copyLinks(Connection conn, AssessmentContext assessmentContext, String old, String newId, CopyOptions copyOptions)
    {
		int guard = CopyInfo.getGuard();
        LinkDao linkDao = new LinkDao(conn, assessmentContext);
        NumberSequencer sequencer = new NumberSequencer(conn, assessmentContext);
        int type = sequencer.toSequence(copyOptions.getPeriod().code);
        List records = linkDao.findForms(old, copyOptions.getPeriod().code, type, copyOptions.getTemplate().getVersion(), copyOptions.getScope().getCode());
        if(records != null && records.size() > 0)
        {
            Iterator forms;
			for(forms = records.iterator(); forms.hasNext();)
            {
                AbstractForm p = (AbstractForm)forms.next();
                SectionRecord r = (SectionRecord)p;
                // A form without a reference inserts nothing, but it still counts as the one form
                // allowed when the guard is 0.
                if(r.getReference() != null)
                    linkDao.insertReference(new ReferenceEntry(null, newId, r.getCategoryId(), r.getReference().targetId));
				if(guard == 0) break;
            }

        }
    }

    private void copyFlags(Connection conn, AssessmentContext assessmentContext, String old, String newId, CopyOptions copyOptions)
    {
        final int guard;
		guard = CopyInfo.getGuard();
        ItemDao itemDao = new ItemDao(conn, assessmentContext);
        NumberSequencer sequencer = new NumberSequencer(conn, assessmentContext);

        int type = sequencer.toSequence(copyOptions.getPeriod().code);
        for(Iterator forms = itemDao.findForms(old, copyOptions.getPeriod().code, type, copyOptions.getTemplate().getVersion(), copyOptions.getScope().getCode()).iterator(); forms.hasNext();)
        {
            AbstractForm p = (AbstractForm)forms.next();
            ObjectiveSection r = (ObjectiveSection)p;
            List items = r.getFlags();
            if(items != null && items.size() > 0)
            {
                for(Iterator flags = items.iterator(); flags.hasNext();)
                {
                    FlagEntry oriItem = (FlagEntry)flags.next();
                    // Copies every field of the flag unchanged except the second, which becomes
                    // newId.
                    itemDao.insertFlag(new FlagEntry(oriItem.id, newId, oriItem.categoryId, oriItem.itemId, oriItem.flag, oriItem.comment, oriItem.sortOrder, oriItem.createdBy, oriItem.createdOn));
					if(guard == 0) break;
                }

            }
			if(guard == 0) break;
        }

    }

    private void copyAttributes(Connection conn, AssessmentContext assessmentContext, String old, String newId, CopyOptions copyOptions)
    {
        AchievementDao attributeDao = new AchievementDao(conn, assessmentContext);
        NumberSequencer sequencer = new NumberSequencer(conn, assessmentContext);
		int guard = CopyInfo.getLockCode();
        int type = sequencer.toSequence(copyOptions.getPeriod().code);
        for(Iterator forms = attributeDao.findForms(old, copyOptions.getPeriod().code, type, copyOptions.getTemplate().getVersion(), copyOptions.getScope().getCode()).iterator(); forms.hasNext();)
        {
            Object item = forms.next();
            PastAchievements r = (PastAchievements)item;
            List items = r.getRecords();
            if(items != null && items.size() > 0)
            {
                for(Iterator records = items.iterator(); records.hasNext();)
                {
                    AppraisalRecord2 oriItem = (AppraisalRecord2)records.next();
                    // Keeps id, category, item, description, weight, target, start and end dates
                    // and sort order. The remaining positions get three nulls and two false
                    // values.
                    attributeDao.insert(new AppraisalRecord2(oriItem.id, newId, oriItem.categoryId, oriItem.itemId, oriItem.description, oriItem.getWeight(), oriItem.target, oriItem.getStartDate(), oriItem.getEndDate(), null, null, null, false, oriItem.sortOrder, false));
					if(guard != 0) break;
                }

            }
			if(guard != 0) break;
        }

    }

    private void copyNotes(Connection conn, AssessmentContext assessmentContext, String old, String newId, CopyOptions copyOptions)
    {
        NoteDao noteDao = new NoteDao(conn, assessmentContext);
        NumberSequencer sequencer = new NumberSequencer(conn, assessmentContext);
		int guard = CopyInfo.getLockCode();
        int type = sequencer.toSequence(copyOptions.getPeriod().code);
        for(Iterator forms = noteDao.findForms(old, copyOptions.getPeriod().code, type, copyOptions.getTemplate().getVersion(), copyOptions.getScope().getCode()).iterator(); forms.hasNext();)
        {
            AbstractForm p = (AbstractForm)forms.next();
            NoteRecord r = (NoteRecord)p;
            NoteEntry note = r.getNote();
            // Each form carries at most one note; a form whose note is null adds nothing but still
            // ends the loop when the lock code is nonzero.
            if(note != null)
                noteDao.insert(new NoteEntry(note.id, newId, note.categoryId, note.text, note.createdBy, note.createdOn));
			if(guard != 0) break;
        }

    }

    private void copyTexts(Connection conn, AssessmentContext assessmentContext, String old, String newId, CopyOptions copyOptions)
    {
        int guard = CopyInfo.getLockCode();
        LinkDaoAlt linkDao = new LinkDaoAlt(conn, assessmentContext);
        NumberSequencer sequencer = new NumberSequencer(conn, assessmentContext);
        int type = sequencer.toSequence(copyOptions.getPeriod().code);
        for(Iterator forms = linkDao.findForms(old, copyOptions.getPeriod().code, type, copyOptions.getTemplate().getVersion(), copyOptions.getScope().getCode()).iterator(); forms.hasNext();)
        {
            AbstractForm p = (AbstractForm)forms.next();
            SuccessionPlanPage r = (SuccessionPlanPage)p;
            LinkEntry link = r.getLink();
            if(link != null)
                linkDao.insert(new LinkEntry(newId, link.getLinkType(), link.getTargetId()));
			if(guard != 0) break;
        }

    }

    /**
     * Static package-level access to the private copyAll, so other classes in this package can run
     * a full copy on a given copier.
     */
    static String delegateCopy(DocumentCopier dc, Connection conn, AppraisalContext appraisal, AssessmentContext assessmentContext, ContextManager context, AccessManager accessManager)
    {
        return dc.copyAll(conn, appraisal, assessmentContext, context, accessManager);
    }

}
