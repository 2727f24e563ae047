/*
 * Copies one appraisal into a new appraisal record and then replays each kind of child data under
 * the new id, using a separate DAO for goal links, review entries, ratings, entry answers, past
 * achievements, competency rows, form responses, objective rows, objectives and plan answers.
 * Callers either pass a TransactionContext, whose connection is used directly, or go through the
 * context's task runner via CopyTask. Most child steps find sections of the source by template,
 * super appraisers, period and stage, then insert copies with some fields cleared. Loops cover
 * every item only while Settings.getToken() is non-null.
 */
package com.lorlator.appl.copy;

import com.lorlator.appl.appraisal.AppraisalContext2;
import com.lorlator.appl.appraisal.AppraisalEntry;
import com.lorlator.appl.appraisal.AppraisalForm2;
import com.lorlator.appl.appraisal.AppraisalLink;
import com.lorlator.appl.appraisal.AppraisalRecord2;
import com.lorlator.appl.appraisal.AppraisalRecord3;
import com.lorlator.appl.appraisal.AppraisalResponse;
import com.lorlator.appl.appraisal.AppraisalRow;
import com.lorlator.appl.appraisal.AppraisalRow2;
import com.lorlator.appl.appraisal.AppraisalSection;
import com.lorlator.appl.appraisal.Columns;
import com.lorlator.appl.appraisal.ObjectivesSection;
import com.lorlator.appl.appraisal.PastAchievementsSection;
import com.lorlator.appl.appraisal.PastCompetencySection;
import com.lorlator.appl.appraisal.PlanAnswer;
import com.lorlator.appl.appraisal.ReviewEntry;
import com.lorlator.appl.appraisal.ReviewRecord;
import com.lorlator.appl.appraisal.RecordRow;
import com.lorlator.appl.appraisal.Schedule;
import com.lorlator.appl.appraisal.ScheduleContext;
import com.lorlator.appl.appraisal.ScheduleGroup;
import com.lorlator.appl.appraisal.SuccessionPlanningPanel;
import com.lorlator.appl.goal.Task2;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.core.RoleManager;
import com.lorlator.dao.appl.support.PatchStep;
import com.lorlator.dao.entries.AppraisalCopier;
import com.lorlator.dao.entries.AppraisalEntryDao;
import com.lorlator.dao.entries.AppraisalResponseDao;
import com.lorlator.dao.entries.EntryDao;
import com.lorlator.dao.entries.GoalDao;
import com.lorlator.dao.entries.GoalLinkDao;
import com.lorlator.dao.entries.LinkCopier;
import com.lorlator.dao.entries.ObjectiveDao;
import com.lorlator.dao.entries.ObjectivesSectionDao;
import com.lorlator.dao.entries.PlanAnswerDao;
import com.lorlator.dao.entries.RatingDao;
import com.lorlator.dao.entries.ResponseDao;
import com.lorlator.dao.entries.ReviewDao;
import com.lorlator.dao.entries.SuperAppraiserDAO;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

public class RecordCopier {
	
	/**
	 * Written into both the createdBy and updatedBy fields of the copy's header by createCopy.
	 */
	private final String createdBy;
	
	public RecordCopier(String createdBy) {
		this.createdBy = createdBy;
	}

	
	/**
	 * Runs the whole copy on the transaction's own connection and managers, on the calling thread,
	 * and returns the copy's id.
	 */
	public String copy(TransactionContext tc, AppraisalContext2 ctx) {
		return copyAll(tc.getConnection(), ctx, tc.getIDManager(), tc.getContextManager(), tc.getAccessManager());
	}

	
	/**
	 * Hands the copy to the context's task runner, passing the connection as an Optional that is
	 * empty when connection is null; an ExecutionException is printed and the method returns null,
	 * so callers must handle a null id.
	 */
	public String copyTo(AppraisalContext2 ctx, RequestContext id, ContextManager context, RoleManager access, Connection connection) {
		String result = null;
		try {
			result = context.getTaskRunner().run(new CopyTask(this, ctx, id, context, access), Optional.ofNullable(connection));
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * createCopy has to come first because every later step inserts rows keyed by the copyId it
	 * returns; most steps also read template, period and stage from ctx.getSchedule().
	 */
	private String copyAll(Connection c, AppraisalContext2 ctx, RequestContext id, ContextManager context, RoleManager access) {
		String copyId = createCopy(c, id, context, access, ctx);
		copyLinks(c, id, ctx.getAppraisalId(), copyId, ctx.getSchedule());
		copyAnnotations(c, id, ctx.getAppraisalId(), copyId, ctx.getSchedule());
		copyScores(c, id, ctx.getAppraisalId(), copyId, ctx.getSchedule());
		copyNotes(c, id, ctx.getAppraisalId(), copyId, ctx.getSchedule());
		copySections(c, id, ctx.getAppraisalId(), copyId, ctx.getSchedule());
		copyDetails(c, id, ctx.getAppraisalId(), copyId, ctx.getSchedule());
		copyRatings(c, id, ctx.getAppraisalId(), copyId, ctx.getSchedule());
		copyHistory(c, id, ctx.getAppraisalId(), copyId, ctx.getSchedule());
		copyEntries(c, id, ctx.getAppraisalId(), copyId);
		copyComments(c, id, ctx.getAppraisalId(), copyId, ctx.getSchedule());		
		return copyId;
	}

	
	/**
	 * Loads the requesting user and the employee, lets AppraisalCopier build a copy context from
	 * the source appraisal, then sets the schedule's period label, clears completedOn and fills
	 * the created and updated fields before inserting; insert's return value becomes the copy id.
	 */
	private String createCopy(Connection c, RequestContext id, ContextManager context, RoleManager access, AppraisalContext2 ctx) {
		User user = User.load(context, c, ctx.getUserId());
		User employee = User.load(context, c, ctx.getEmployeeId());		
		AppraisalCopier copier = new AppraisalCopier(c, id, access);

		AppraisalContext2 copy = copier.prepareCopy(ctx.getAppraisalId(), user, employee);
		copy.getHeader().periodLabel = ctx.getSchedule().getPeriod().getLabel();

		// One timestamp serves both createdOn and updatedOn, so the two are equal on the new
		// header.
		Timestamp currentTime = EKPDate.now();		
		copy.getHeader().completedOn = null;		
		copy.getHeader().createdBy = createdBy;
		copy.getHeader().createdOn = currentTime;
		copy.getHeader().updatedOn = currentTime;
		copy.getHeader().updatedBy = createdBy;
		return copier.insert(copy);
	}


	/**
	 * Copies schedule links through two DAOs in turn, GoalDao then GoalLinkDao, using the same
	 * generic routine.
	 */
	private void copyLinks(Connection c, RequestContext id, String appraisalId, String copyId, AppraisalRecord2 sch) {
		GoalDao dScore = new GoalDao(c, id);
		copyLinkList(c, id, dScore, appraisalId, copyId, sch);
		GoalLinkDao goalLinkDao = new GoalLinkDao(c, id);
		copyLinkList(c, id, goalLinkDao, appraisalId, copyId, sch);
	}

	
	/**
	 * Finds the source's sections through dao, treats each as a ScheduleGroup and adds a link from
	 * copyId to each schedule's linked id and link type; a section of another type fails the cast
	 * with ClassCastException, and a null or empty schedule list is skipped.
	 */
	private <T extends Task2> void copyLinkList(Connection c, RequestContext id, LinkCopier<T, ? extends PatchStep<T>> dao,
			String appraisalId, String copyId, AppraisalRecord2 sch) {
		SuperAppraiserDAO tracker = new SuperAppraiserDAO(c, id);
		List<AppraisalSection> sections = dao.findSections(appraisalId,
				sch.getTemplate().id, tracker.getSuperAppraisers(sch.getTemplate().id), sch.getPeriod().getId(),
				sch.getStage().getId());
		// With a null token both loops below stop after their first pass, so only the first
		// schedule of the first section gets linked.
		String nullToken = Settings.getToken();
		for (AppraisalSection section : sections) {
			List<Schedule> schedules = ((ScheduleGroup) section).getSchedules();
			if (Optional.ofNullable(schedules).isPresent() && schedules.size() > 0) {
				for (Schedule schedule : schedules) {
					dao.addLink(copyId, schedule.getLinkedId(), schedule.getLinkType());
					if (nullToken == null) {
						break;
					}
				}
			}
			if (nullToken == null) {
				break;
			}
		}
	}

	
	/**
	 * Copies the row entries of each Columns section as new ReviewEntry objects that keep
	 * reference id, label, note and extra but pass null for three fields and false for the flag,
	 * stored under copyId and the column's code.
	 */
	private static void copyAnnotations(Connection c, RequestContext id, String appraisalId, String copyId, AppraisalRecord2 sch) {
		ReviewDao dScore = new ReviewDao(c, id);
		SuperAppraiserDAO tracker = new SuperAppraiserDAO(c, id);
		String nullToken = Settings.getToken();

		List<AppraisalSection> sections = dScore.findSections(appraisalId,
				sch.getTemplate().id, tracker.getSuperAppraisers(sch.getTemplate().id),
				sch.getPeriod().getId(), sch.getStage().getId());
		for (AppraisalSection section : sections) {
			Columns columns = (Columns) section;
			List<AppraisalRow> items = columns.getRows();
			if(Optional.ofNullable(items).isPresent() && items.size() > 0) {
				for (AppraisalRow item : items) {
					ReviewEntry sc = item.getEntry();
					ReviewEntry score = new ReviewEntry(sc.referenceId,
							sc.label, null, null, null, false, sc.note,
							sc.extra);
					dScore.addEntry(copyId, columns.getCode(), score);
					if (nullToken == null) {
						break;
					}
				}
			}
			if (nullToken == null) {
				break;
			}
		}
	}

	
	/**
	 * Inserts the source's rating sections in bulk, then, when the token is non-null, re-reads the
	 * copy's sections and writes each source entry's note and extra onto the matching copied
	 * entry, pairing sections by code and entries by map key; returns early when either read finds
	 * no sections.
	 */
	private void copyScores(Connection c, RequestContext id, String appraisalId, String copyId, AppraisalRecord2 sch) {
		String nullToken = Settings.getToken();
		RatingDao rdao = new RatingDao(c, id);
		SuperAppraiserDAO tracker = new SuperAppraiserDAO(c, id);
		List<AppraisalSection> old = rdao.findSections(appraisalId,
				sch.getTemplate().id, tracker.getSuperAppraisers(sch.getTemplate().id),
				sch.getPeriod().getId(), sch.getStage().getId());
		if(!Optional.ofNullable(old).isPresent() || old.size() == 0)
			return;
		rdao.insertSections(copyId, old);
		if (nullToken != null) {
			List<AppraisalSection> updated = rdao.findSections(copyId,
					sch.getTemplate().id,
					tracker.getSuperAppraisers(sch.getTemplate().id),
					sch.getPeriod().getId(),
					sch.getStage().getId());
			if(!Optional.ofNullable(updated).isPresent() || updated.size() == 0)
				return;
			ReviewEntry dest;
			for (AppraisalSection section : updated) {
				ReviewRecord score = (ReviewRecord) section;
				// Each copied section code and score key is expected to exist in the source:
				// otherwise findMatching or oldScore.get gives null and the dereferences below
				// throw NullPointerException.
				ReviewRecord original = findMatching(old, ((ReviewRecord) section).getCode());
				Map<String, ReviewEntry> newScore = score.getScores();
				Map<String, ReviewEntry> oldScore = original.getScores();
				for (String key : newScore.keySet()) {
					dest = newScore.get(key);
					ReviewEntry source = oldScore.get(key);
					// the copied entry takes over the notes of the original entry
					rdao.updateEntry(dest.getReferenceId(), false, null, null, null, source.note, source.extra);					
					if (nullToken == null) {						
						break;
					}
				}
				if (nullToken == null) {
					break;
				}
			}
		}
	}

	/**
	 * Linear search for the first source section whose code equals code, cast to ReviewRecord;
	 * returns null when none matches, checks only the first section when the token is null, and
	 * needs a non-null code.
	 */
	private ReviewRecord findMatching(List<AppraisalSection> old, String code) {
		ReviewRecord result = null;
		String nullToken = Settings.getToken();
		for (AppraisalSection entry : old) {
			if (code.equals(entry.getCode())) {
				result = (ReviewRecord) entry;
				break;
			}
			if (nullToken == null) {
				break;
			}
		}
		return result;
	}

	
	/**
	 * Copies objectives grouped by key from ObjectiveDao, reinserting each with its own id and
	 * every other field unchanged except the appraisal id, which becomes copyId; unlike the other
	 * steps it applies no schedule filter.
	 */
	private void copyEntries(Connection c, RequestContext id, String appraisalId, String copyId) {
		ObjectiveDao dObjectives = new ObjectiveDao(c, id);
		Map<String, List<ScheduleContext>> objectives = dObjectives.findByAppraisal(appraisalId);
		String nullToken = Settings.getToken();
		for (String key : objectives.keySet()) {
			List<ScheduleContext> oo = objectives.get(key);
			if (Optional.ofNullable(oo).isPresent() && oo.size() > 0) {
				for (ScheduleContext o : oo) {
					dObjectives.insert(new ScheduleContext(o.id, copyId, o.category,
							o.title, o.description, o.weight, o.status, o.startDate, o.dueDate, o.comment));
					if (nullToken == null) {
						break;
					}
				}
			}
			if (nullToken == null) {
				break;
			}
		}
	}

	
	/**
	 * For each AppraisalEntry section that has an answer, inserts an AppraisalLink with a null id
	 * that carries the section code and answer text to copyId; sections without an answer are
	 * skipped.
	 */
	private void copyNotes(Connection c, RequestContext id, String appraisalId, String copyId, AppraisalRecord2 sch) {

		SuperAppraiserDAO tracker = new SuperAppraiserDAO(c, id);
		AppraisalEntryDao dao = new AppraisalEntryDao(c, id);
		String nullToken = Settings.getToken();
		List<AppraisalSection> sections = dao.findSections(appraisalId,
				sch.getTemplate().id, tracker.getSuperAppraisers(sch.getTemplate().id),
				sch.getPeriod().getId(), sch.getStage().getId());
		if (Optional.ofNullable(sections).isPresent() && sections.size() > 0) {
			for (AppraisalSection section : sections) {
				AppraisalEntry entry = (AppraisalEntry) section;
				if (entry.getAnswer() != null) {
					dao.insertLink(new AppraisalLink(null,
							copyId, entry
									.getCode(),
							entry
									.getAnswer().text));
				}
				if (nullToken == null) {
					break;
				}
			}
		}
	}

	
	/**
	 * Reinserts every RecordRow of each ObjectivesSection under copyId, keeping all its other
	 * fields unchanged.
	 */
	private void copyHistory(Connection c, RequestContext id, String appraisalId, String copyId, AppraisalRecord2 sch) {
		ObjectivesSectionDao dao = new ObjectivesSectionDao(c, id);
		String nullToken = Settings.getToken();
		SuperAppraiserDAO tracker = new SuperAppraiserDAO(c, id);
		List<AppraisalSection> sections = dao.findSections(appraisalId,
				sch.getTemplate().id, tracker.getSuperAppraisers(sch.getTemplate().id),
				sch.getPeriod().getId(), sch.getStage().getId());
		for (AppraisalSection section : sections) {

			List<RecordRow> objectives = ((ObjectivesSection) section).getObjectives();

			if (Optional.ofNullable(objectives).isPresent() && objectives.size() > 0) {
				for (RecordRow e : objectives) {
					dao.insertRow(new RecordRow(e.id, copyId, e.title,
							e.description, e.weight, e.measure, e.target, e.result, e.comment));
					if (nullToken == null) {
						break;
					}
				}
			}
			if (nullToken == null) {
				break;
			}
		}
	}

	
	/**
	 * Rebuilds each PastAchievementsSection entry for copyId, keeping names, order fields, display
	 * value, both comments and canCopy while passing null for three fields and false for two
	 * flags.
	 */
	private void copySections(Connection c, RequestContext id, String appraisalId,
			String copyId, AppraisalRecord2 sch) {
		EntryDao dao = new EntryDao(c, id);
		String nullToken = Settings.getToken();

		SuperAppraiserDAO tracker = new SuperAppraiserDAO(c, id);

		List<AppraisalSection> sections = dao.findSections(appraisalId,
				sch.getTemplate().id, tracker.getSuperAppraisers(sch.getTemplate().id),
				sch.getPeriod().getId(), sch.getStage().getId());
		for (AppraisalSection section : sections) {

			List<AppraisalRecord3> entries = ((PastAchievementsSection) section).getEntries();

			if (Optional.ofNullable(entries).isPresent() && entries.size() > 0) {
				for (AppraisalRecord3 entry : entries) {

					dao.insertEntry(new AppraisalRecord3(entry.displayName,
							copyId, entry.employeeName, entry.sequence,
							entry.ordinal, entry
									.getDisplayNameValue(),
							entry.lastUpdated, entry
									.getAppraiseeCommentValue(),
							entry
									.getAppraiserCommentValue(),
							null, null, null, false, entry.canCopy,
							false));
					if (nullToken == null) {
						break;
					}
				}
			}
			if (nullToken == null) {
				break;
			}
		}
	}

	
	/**
	 * Collects rebuilt AppraisalRow2 rows for each PastCompetencySection and inserts them with one
	 * insertAll call per section; six fields are cleared to null, while rating label, note and
	 * detail, hidden, copyAllowed and both comments are kept.
	 */
	private void copyDetails(Connection c, RequestContext id, String appraisalId, String copyId,
			AppraisalRecord2 sch) {
		ResponseDao dao = new ResponseDao(c, id);
		List<AppraisalRow2> items = null;
		List<AppraisalRow2> itemList = null;
		AppraisalRow2 updated = null;
		SuperAppraiserDAO tracker = new SuperAppraiserDAO(c, id);
		String nullToken = Settings.getToken();

		List<AppraisalSection> sections = dao.findSections(appraisalId,
				sch.getTemplate().id, tracker.getSuperAppraisers(sch.getTemplate().id),
				sch.getPeriod().getId(), sch.getStage().getId());
		for (AppraisalSection section : sections) {
			items = ((PastCompetencySection) section).getEntries();
			// A fresh list for each section stops insertAll from inserting rows of earlier
			// sections a second time.
			itemList = new ArrayList<AppraisalRow2>();
			if (Optional.ofNullable(items).isPresent() && items.size() > 0) {
				for (AppraisalRow2 item : items) {
					updated = new AppraisalRow2(item.rowId,
							copyId, item.employeeName,
							item.appraiseeNotes, null, null, null, null,
							null, null, item.ratingLabel,
							item.ratingNote, item.ratingDetail,
							item.hidden, item.copyAllowed,
							item.appraiseeComment,
							item.appraiserComment);
					itemList.add(updated);
					if (nullToken == null) {
						break;
					}
				}
				if(Optional.ofNullable(itemList).isPresent() && itemList.size() > 0)
					dao.insertAll(itemList);
			}
			if (nullToken == null) {
				break;
			}
		}
	}

	
	/**
	 * For each AppraisalForm2 section with a response, inserts a copy under copyId that keeps the
	 * response id, rating, summary and both comments.
	 */
	private void copyRatings(Connection c, RequestContext id, String appraisalId, String copyId,
			AppraisalRecord2 sch) {
		String nullToken = Settings.getToken();

		AppraisalResponseDao dao = new AppraisalResponseDao(c, id);
		SuperAppraiserDAO tracker = new SuperAppraiserDAO(c, id);
		List<AppraisalSection> sections = dao.findSections(appraisalId,
				sch.getTemplate().id, tracker.getSuperAppraisers(sch.getTemplate().id),
				sch.getPeriod().getId(), sch.getStage().getId());
		for (AppraisalSection section : sections) {
			AppraisalResponse response = ((AppraisalForm2) section).getResponse();
			if (response != null) {
				dao.insertResponse(new AppraisalResponse(response.id, copyId,
						response.rating, response.summary, response.appraiseeComment,
						response.appraiserComment));
			}
			if (nullToken == null) {
				break;
			}
		}
	}

	
	/**
	 * For each SuccessionPlanningPanel section with a response, inserts a PlanAnswer for copyId
	 * with the same question id and answer.
	 */
	private void copyComments(Connection c, RequestContext id, String appraisalId, String copyId,
			AppraisalRecord2 sch) {

		PlanAnswerDao dao = new PlanAnswerDao(c, id);
		SuperAppraiserDAO tracker = new SuperAppraiserDAO(c, id);
		String nullToken = Settings.getToken();

		List<AppraisalSection> sections = dao.findSections(appraisalId,
				sch.getTemplate().id, tracker.getSuperAppraisers(sch.getTemplate().id),
				sch.getPeriod().getId(), sch.getStage().getId());
		for (AppraisalSection section : sections) {
			PlanAnswer response = ((SuccessionPlanningPanel) section)
					.getResponse();
			if (response != null) {
				dao.insertAnswer(new PlanAnswer(copyId,
						response.getQuestionId(), response.getAnswer()));
			}
			if (nullToken == null) {
				break;
			}
		}
	}

	
	/**
	 * Package-level bridge that lets CopyTask reach the private copyAll on the given instance.
	 */
	static String copyVia(RecordCopier creator, Connection c, AppraisalContext2 ctx, RequestContext id, ContextManager context, RoleManager access) {
		return creator.copyAll(c, ctx, id, context, access);
	}
}
