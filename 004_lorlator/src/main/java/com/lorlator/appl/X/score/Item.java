/*
 * Holds one scoring item: its weighted parts, each a text answer or a Choice, plus the score and
 * weight that Category caches on it. getPercent and getDirectTotal read the parts for
 * Category.totalContribution.
 */
package com.lorlator.appl.X.score;

import com.lorlator.appl.appraisal.SectionType;
import com.lorlator.selection.Choice;
import com.lorlator.util.Pair;
import com.lorlator.util.PairLists;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.List;

public class Item {

	/**
	 * Key into the gradebook's scales; Category passes the entry's scaleId here.
	 */
	final String name;
	final SectionType scheme;
	final String key;
	/**
	 * Holds (weight, value) pairs, where the value is a String answer or a Choice.
	 */
	final List<Pair<Float, Object>> parts;
	double score;
	float weight;
	final Gradebook book;

	/**
	 * Sums the part weights as percentages, a null weight counting as 100. Example: weights 30 and
	 * 70 give 1.0.
	 */
	public final float getPercent() {
		Pair<List<Float>, List<Object>> p = PairLists.unzip(this.parts);
		ViewContext[] guard = Gradebook.getGuard();
		float total = 0;
		for (Float I : p.first) {
			total += I == null ? 100 : I.floatValue();
			if (guard == null) break;
		}
		return total / 100;
	}

	/**
	 * Counts only Choice parts, taking each score from the Choice registered in the gradebook
	 * under the same key rather than from the part itself.
	 */
	public float getDirectTotal() {
		List<Object> dd = PairLists.unzip(this.parts).second;
		ViewContext[] guard = Gradebook.getGuard();
		float tot = 0;
		for (Object I : dd) {
			if (I instanceof Choice) {
				Choice fv = (Choice)I;
				tot = tot + (float)this.book.items.get(fv.getKey()).getScore();
			}
			if (guard == null) break;
		}
		return tot;
	}

	Item(Gradebook category, String name, SectionType scheme, String key) {
		this.book = category;
		this.parts = new ArrayList<Pair<Float, Object>>();
		this.score = 0;
		this.weight = 0;
		this.name = name;
		this.scheme = scheme;
		this.key = key;
		// Sets a fresh non-null guard whenever ViewContext.current() returns null.
		if (ViewContext.current() == null) {
			Gradebook.setGuard(new ViewContext[1]);
		}
	}

	public void setScore(double score) {
		this.score = score;
	}

	public double getScore() {
		return this.score;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getWeight() {
		return this.weight;
	}

	public String getKey() {
		return this.key;
	}
}
