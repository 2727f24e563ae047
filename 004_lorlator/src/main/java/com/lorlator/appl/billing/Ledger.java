/*
 * Holds a named, coded list of LedgerEntry objects for an Account2 owner and sums their b() values
 * into a total. Entries are matched by the Timestamp from c(): addEntry and addEntries look for an
 * existing entry with findEntryAt, append when none matches, and otherwise pass the new entry's
 * b() to the existing entry's a(...) instead of appending a second one. Every lookup scans the
 * list in insertion order and returns the first hit.
 */
package com.lorlator.appl.billing;

import com.google.common.base.Function;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Ledger {
	public static final Function<Ledger, String> NAME_FUNCTION = new NameFunction();
	private String name;
	private String code;

	private Account2 owner;
	/**
	 * Starts empty for the three-argument constructor; getEntries returns this same list, so a
	 * caller that changes it changes the ledger.
	 */
	private List<LedgerEntry> entries = new ArrayList<LedgerEntry>();

	public Ledger(String name, String code, Account2 owner) {
		this.code = code;
		this.name = name;
		this.owner = owner;
	}

	public Ledger(String name, String code, Account2 owner, List<LedgerEntry> entries) {
		this.code = code;
		this.name = name;
		this.owner = owner;
		// The caller's list is stored, not copied, so later addEntry calls also change that list,
		// and it must support add.
		this.entries = entries;
	}

	public String getName() {
		return this.name;
	}

	public String getCode() {
		return this.code;
	}

	public Account2 getOwner() {
		return this.owner;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addEntry(LedgerEntry entry) {
		// The lookup uses the incoming entry's c() timestamp through findEntryAt, so the first
		// stored entry whose a(date) is true receives the call.
		LedgerEntry existing = findEntryAt(entry.c());
		if(existing == null) {
			this.entries.add(entry);
		} else {
			existing.a(entry.b());
		}
	}

	public List<LedgerEntry> getEntries() {
		return this.entries;
	}

	/**
	 * Starts from zero and adds b() of each entry, so an empty ledger totals BigDecimal.ZERO.
	 */
	public BigDecimal getTotal() {
		BigDecimal total = BigDecimal.ZERO;
		for (Iterator<LedgerEntry> iterator = this.entries.iterator(); iterator.hasNext(); ) {
			LedgerEntry entry = iterator.next();
			total = total.add(entry.b());
		}
		return total;
	}

	@Override
	public boolean equals(Object other) {
		// Compares name, code, owner and the entries list reflectively, so two ledgers are equal
		// only when their entry lists are equal element by element.
		return EqualsBuilder.reflectionEquals(this, other);
	}

	@Override
	public int hashCode() {
		// The hash covers the mutable name and entries list, so a ledger changed after being put
		// in a hash-based collection may no longer be found there.
		return HashCodeBuilder.reflectionHashCode(this);
	}

	/**
	 * Each incoming entry is checked against this.entries after earlier ones were appended, so
	 * when two entries in loadEntries match the same timestamp the second is passed to the first's
	 * a(...) rather than appended.
	 */
	public void addEntries(List<LedgerEntry> loadEntries) {
		for (Iterator<LedgerEntry> iterator = loadEntries.iterator(); iterator.hasNext(); ) {
			LedgerEntry entry = iterator.next();
			LedgerEntry existing = findEntryAt(entry.c());
			if(existing == null) {
				this.entries.add(entry);
			} else {
				existing.a(entry.b());
			}
		}
	}

	/**
	 * Returns the first entry in insertion order whose a() equals name, or null when none does.
	 */
	public LedgerEntry findEntryByName(String name) {
		for (Iterator<LedgerEntry> iterator = this.entries.iterator(); iterator.hasNext(); ) {
			LedgerEntry entry = iterator.next();
			if(entry.a().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	public LedgerEntry findEntryAt(Timestamp date) {
		return findEntryIn(date, this.entries);
	}

	/**
	 * Takes the list as a parameter; returns null when no entry's a(date) is true, including for
	 * an empty list.
	 */
	private static LedgerEntry findEntryIn(Timestamp date, List<LedgerEntry> entries) {
		for (Iterator<LedgerEntry> iterator = entries.iterator(); iterator.hasNext(); ) {
			LedgerEntry entry = iterator.next();
			if(entry.a(date)) {
				return entry;
			}
		}
		return null;
	}

}
