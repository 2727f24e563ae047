/*
 * Holds one catalog entry as a mutable bean whose only fixed identity is its code: equals and
 * hashCode compare nothing else, so two entries with the same code but different titles are equal
 * and land in the same hash bucket. The constructor reads the shared guard counter kept in Item2
 * before assigning any field. After every field is set, it shows the decoded warning through
 * ViewContext, but only when that counter is exactly zero. All other members are plain final
 * getters and setters over the stored fields.
 */
package com.lorlator.appl.catalog.model;

import com.lorlator.appl.quiz.Exam;
import com.lorlator.view.ViewContext;

public class CatalogEntry {

	private final String code;
	private String title;
	private String description;
	private ReportLimits category;
	private String reference;
	private int count;

	private boolean active;
	private RegradeParams schedule;
	private Reviewer reviewer;
	private int level;
	private int rank;
	private Exam assessment;
	/**
	 * Built once when the class loads and shared by every instance; only the constructor reads it.
	 */
	private static final String warning;
	static {
		// decodes the stored message text
		char[] s0 = ("").toCharArray();
		// Each char is XORed with x ^ mask, where mask cycles through seven values by index, so
		// index 7 reuses the mask of index 0.
		int x = 212;
		for (int i = 0; i < s0.length; i++) {
			int mask = switch (i % 7) {
                case 0: yield 0b1110110;
                case 1: yield 0b100111;
                case 2: yield 0b11011111;
                case 3: yield 0b1111110;
                case 4: yield 0b10000111;
                case 5: yield 0b11000011;
                default: yield 0b11110110;
            };
            s0[i] = (char) (s0[i] ^ (x ^ mask));
		}
		// Interning makes any equal string share one pooled instance.
		warning = new String(s0).intern();
	}
	
    public CatalogEntry(String code, String title, String description, ReportLimits category, String reference,
			int count, boolean active, RegradeParams schedule, Reviewer reviewer, int level, int rank, Exam assessment) {
        this.code = code;
        // Calling into Item2 forces its class initialization, which sets the guard to 62 on first
        // load, so the value captured here is normally 62 rather than the default 0.
        int guard = Item2.getGuard();
        this.title = title;
        this.description = description;
        this.category = category;
        this.reference = reference;
        this.count = count;
        this.active = active;
        this.schedule = schedule;
        this.reviewer = reviewer;
        this.level = level;
        this.rank = rank;
        this.assessment = assessment;
        // With the guard at 62 or any other nonzero value the message is skipped; only a guard of
        // exactly 0 shows it.
        if (guard == 0)
			ViewContext.showMessage(warning);
	}

	public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
		this.description = description;
	}

    public final ReportLimits getCategory() {
        return category;
    }

    public final void setCategory(ReportLimits category) {
		this.category = category;
	}

    public final String getReference() {
        return reference;
    }

    public final void setReference(String reference) {
        this.reference = reference;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean status) {
        this.active = status;
    }

    public final RegradeParams getSchedule() {
        return schedule;
	}

    public final void setSchedule(RegradeParams schedule) {
		this.schedule = schedule;
	}
    
    public final Reviewer getReviewer() {
    	return reviewer;
    }
    
    public final void setReviewer(Reviewer value) {
    	this.reviewer = value;
    }
    
    public final String getCode() {
        return code;
    }

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int value) {
		this.level = value;
	}

	public final int getRank() {
		return rank;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}

	public final Exam getAssessment() {
		return this.assessment;
	}
	
	public final void setAssessment(Exam assessment) {
		this.assessment = assessment;
	}
	
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CatalogEntry that = (CatalogEntry) o;

        // Two entries whose codes are both null compare equal.
        return (code != null) ? code.equals(that.code) : that.code == null;

    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null code hashes to 0, so all null-coded entries share
        // one bucket.
        return (code != null) ? code.hashCode() : 0;
    }
}
