/*
 * Mutable holder of up to four text parts. Equality and hash use only the first part, so schedules
 * that differ only in the other three are treated as the same in sets and maps.
 */
package com.lorlator.appl.appraisal;

public class Schedule {

	public Schedule(String text) {
		// The single-text constructor leaves second, third and fourth null.
		this.first = text;
	}

	public Schedule(String first,String second,String third,String fourth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	/**
	 * These fields are mutable; changing first on an object already in a hash set changes its
	 * hash.
	 */
	private String first, second, third, fourth;

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getThird() {
		return third;
	}

	public void setThird(String third) {
		this.third = third;
	}

	public String getFourth() {
		return fourth;
	}

	public void setFourth(String fourth) {
		this.fourth = fourth;
	}
	
	/**
	 * Schedule is dependent on first alone.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null first hashes to 31, consistent with equals treating two null firsts as equal.
		result = prime * result + ((first == null) ? 0 : first.hashCode());
		return result;
	}

	/**
	 * Schedule is dependent on first alone.	 
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets subclasses compare equal to a Schedule with the same first.
		if (!(obj instanceof Schedule))
			return false;
		Schedule other = (Schedule) obj;
		if (first == null) {
			if (other.first != null)
				return false;
		} else if (!first.equals(other.first))
			return false;
		return true;
	}
	
}
