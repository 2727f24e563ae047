/*
 * Holds one transcript entry as a mutable bean and converts loaded records into such entries.
 * fromRecords walks the records in order, creates a fresh entry for each and copies record values
 * into it through the setters; the resulting list can then go to sortEntries, which runs it
 * through FilterUtil.filter with a predicate wrapped around SortComparator. Three shared
 * constants, exposed as Guava Functions, extract trimmed remarks, name and term from an entry.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.util.FilterUtil;
import com.lorlator.util.Predicates2;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TranscriptEntry4 {

	private Timestamp recordDate;
	private GradeScale gradeScale;
	private String title;
	private String number;
	private String name;
	private CourseStatus entryType;
	private Timestamp startDate;
	private Timestamp endDate;
	private Timestamp completionDate;
	private String grade;
	private String remarks;
	private TranscriptSource credits;
	private Module institution;
	private String term;

	/**
	 * TRIMMED_REMARKS trims through StringUtils.trimToEmpty, so null or whitespace-only remarks
	 * come out as an empty string rather than null.
	 */
	public static final Function<TranscriptEntry4, String> TRIMMED_REMARKS = new TrimmedRemarksFunction();

	public static final Function<TranscriptEntry4, String> NAME_EXTRACTOR = new NameFunction();

	public static final Function<TranscriptEntry4, String> TERM_EXTRACTOR = new TermFunction();

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return this.number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Timestamp getRecordDate() {
		return this.recordDate;
	}

	public void setRecordDate(Timestamp recordDate) {
		this.recordDate = recordDate;
	}

	public GradeScale getGradeScale() {
		return this.gradeScale;
	}

	public void setGradeScale(GradeScale gradeScale) {
		this.gradeScale = gradeScale;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public CourseStatus getEntryType() {
		return this.entryType;
	}

	public void setEntryType(CourseStatus entryType) {
		this.entryType = entryType;
	}

	public Timestamp getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return this.endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public Timestamp getCompletionDate() {
		return this.completionDate;
	}

	public void setCompletionDate(Timestamp completionDate) {
		this.completionDate = completionDate;
	}

	public String getGrade() {
		return this.grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getRemarks() {
		return this.remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public TranscriptSource getCredits() {
		return this.credits;
	}

	public void setCredits(TranscriptSource credits) {
		this.credits = credits;
	}

	public Module getInstitution() {
		return this.institution;
	}

	public void setInstitution(Module institution) {
		this.institution = institution;
	}

	public String getTerm() {
		return this.term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	/**
	 * Returns a new list with one entry per record in input order; an empty list gives an empty
	 * result, and a null list throws when the loop starts. Title, grade and term are left unset
	 * here, so they stay null.
	 */
	public static List<TranscriptEntry4> fromRecords(List<TranscriptRecord2> records) {
		String[] stringTable = Transcript.getStringTable();
		List list = new ArrayList();
		for (TranscriptRecord2 r : records) {
			TranscriptEntry4 te = new TranscriptEntry4();
			te.setRecordDate(r.getLoadedAt());
			te.setGradeScale(r.getScope());
			// Source and target differ by name: the record's grade fills number, subject fills
			// name, course section fills entry type, grade date fills completion date, term code
			// fills remarks, policy fills credits and level fills institution.
			te.setNumber(r.getGrade());
			te.setName(r.getSubject());
			te.setEntryType(r.getCourseSection());
			te.setStartDate(r.getStartDate());
			te.setEndDate(r.getEndDate());
			te.setCompletionDate(r.getGradeDate());
			te.setRemarks(r.getTermCode());
			te.setCredits(r.getPolicy());
			te.setInstitution(r.getLevel());
			// The entry is added before the string-table check, so it lands in the list whether or
			// not a table exists.
			list.add(te);
			// moves on to the next record when no string table is available
			if (stringTable == null) {
				continue;
			}
		}
		return list;
	}

	public static List<TranscriptEntry4> sortEntries(List<TranscriptEntry4> entries) {
		return FilterUtil.filter(entries, Predicates2.of(new SortComparator()));
	}
}
