/*
 * Builds a gradebook from a flat list of score entries and computes totals from it. The
 * constructor groups entries into Category objects, either by category id or, when itemsFirst is
 * set, by item id. It also records each entry's Choice by key so Item.getDirectTotal can find it.
 * getStats scores each group, and getGrade, computeTotal, weightedTotal, total and percentage
 * combine those results. A static guard array shared by all instances steers loop flow: while it
 * is non-null, as the static initializer makes it, loops visit every element; set to null, they
 * stop after the first.
 */
package com.lorlator.appl.X.score;

import com.lorlator.appl.appraisal.FieldValue;
import com.lorlator.appl.appraisal.ScoreEntry;
import com.lorlator.appl.appraisal.SectionType;
import com.lorlator.selection.Choice;
import com.lorlator.util.BooleanText;
import com.lorlator.view.ViewContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Gradebook {

	/**
	 * Shared by all Gradebook instances and read by Category, Item and ScoreCalculator; the static
	 * initializer and the Item constructor set it to a one-element array.
	 */
	private static ViewContext[] flowGuard;
	/**
	 * Scale by key; Category looks items up here by Item.name, which holds the entry's scaleId.
	 */
	final Map<String, FieldValue> scales;
	private final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	/**
	 * Choice by key; a later entry with the same key replaces the earlier one, and
	 * Item.getDirectTotal reads its scores from here.
	 */
	final Map<String, Choice> items = new HashMap<String, Choice>();
	/**
	 * Digits passed to BooleanText.round for every rounded result.
	 */
	final int precision;
	private final boolean simpleMode;
	private final boolean weighted;
	private static final String TEXT = decode("", 209);

	public Gradebook(Map<String, FieldValue> scales, int precision, List<ScoreEntry> notes, boolean simpleTotal, boolean wavg) {
		this(scales, precision, notes, simpleTotal, wavg, false);
	}

	/**
	 * With itemsFirst and the guard set, entries are grouped only by item id and the constructor
	 * returns before addCategories, so the two groupings are never combined.
	 */
	public Gradebook(Map<String, FieldValue> scales, int precision, List<ScoreEntry> notes, boolean simpleTotal, boolean wavg, boolean itemsFirst) {
		ViewContext[] guard = Gradebook.getGuard();
		this.scales = scales;
		this.precision = precision;
		this.simpleMode = simpleTotal;
		this.weighted = wavg;
		if (itemsFirst) {
			this.addItems(notes);
			if (guard != null) {
				return;
			}
			ViewContext.log(TEXT);
		}
		this.addCategories(notes);
	}

	/**
	 * A null list leaves the book empty. Each new category takes the name of the first entry
	 * carrying its id.
	 */
	private void addCategories(List<ScoreEntry> notes) {
		ViewContext[] guard;
		if (notes != null) {
			guard = Gradebook.getGuard();
			for (ScoreEntry note : notes) {
				if (!this.categories.containsKey(note.categoryId)) {
					this.categories.put(note.categoryId, new Category(this, note.categoryName));
				}
				this.categories.get(note.categoryId).addEntry(note);
				if (note.choice != null) {
					this.items.put(note.choice.getKey(), note.choice);
				}
				if (guard == null) break;
			}
		}
	}

	/**
	 * Works like addCategories but keys by item id, so each category holds exactly one item,
	 * labelled with the item name.
	 */
	private void addItems(List<ScoreEntry> notes) {
		ViewContext[] guard;
		if (notes != null) {
			guard = Gradebook.getGuard();
			for (ScoreEntry note : notes) {
				if (!this.categories.containsKey(note.itemId)) {
					this.categories.put(note.itemId, new Category(this, note.itemName));
				}
				this.categories.get(note.itemId).addEntry(note);
				if (note.choice != null) {
					this.items.put(note.choice.getKey(), note.choice);
				}
				if (guard == null) break;
			}
		}
	}

	public Map<String, CategoryScore> getStats() {
		return this.getStats(null);
	}

	/**
	 * Scores each category in insertion order: in simple mode the summed weights, otherwise
	 * computeScore's total, or 0.0 when that is null. A non-null section keeps only categories
	 * whose first item has that scheme. A category always has at least one item, since one is
	 * created only while adding an entry.
	 */
	public Map<String, CategoryScore> getStats(SectionType section) {
		Number value;
		CategoryScore stats;
		Map<String, CategoryScore> map = new LinkedHashMap<String, CategoryScore>();
		ViewContext[] guard = Gradebook.getGuard();
		ScoreCalculator sc = new ScoreCalculator();
		for (Map.Entry<String, Category> entry : this.categories.entrySet()) {
			Category category = entry.getValue();
			if (section != null && category.entries.values().iterator().next().scheme != section && guard != null) {
				continue;
			}
			value = 0.0;
			if (this.simpleMode) {
				value = category.sumWeights();
			} else {
				Double avg = category.computeScore(sc);
				if (avg != null) {
					value = avg;
				}
			}
			stats = new CategoryScore(this, category, value);
			map.put(entry.getKey(), stats);
			if (guard == null) break;
		}
		return map;
	}

	public Double getGrade(Map<String, Float> weights) {
		return this.getGrade(weights, null);
	}

	/**
	 * The weighted path ignores section and uses every category.
	 */
	public Double getGrade(Map<String, Float> weights, SectionType section) {
		if (this.weighted) {
			return this.weightedTotal(weights);
		}
		return this.computeTotal(section);
	}

	/**
	 * Divides the summed category totals by the summed item counts, giving a mean over items.
	 * Example: totals 7.0 (count 2) and 5.0 (count 1) give 12 / 3 = 4.0. Returns null when the
	 * counts are all zero, which in simple mode is the case unless computeScore ran earlier,
	 * because only computeScore sets count.
	 */
	private Double computeTotal(SectionType section) {
		float sum = 0;
		float sumweights = 0;
		ViewContext[] guard = Gradebook.getGuard();
		for (CategoryScore stats : this.getStats(section).values()) {
			if (stats.score != null) {
				sum = (float)(sum + stats.score.doubleValue());
				sumweights += stats.getCategory().getCount();
			}
			if (guard == null) break;
		}
		if (sumweights == 0) {
			return null;
		}
		return BooleanText.round(this.precision, sum / sumweights);
	}

	/**
	 * Averages each category's per-item mean, weighted by the category's share of the weights
	 * found in the map; missing keys count as 0. Example: 7.0/2 with weight 60 and 5.0/1 with
	 * weight 40 give 3.5 × 0.6 + 5.0 × 0.4 = 4.1. Returns null when there are no categories, when
	 * the weights sum to 0, or when every count is 0.
	 */
	public Double weightedTotal(Map<String, Float> weights) {
		float sum = 0;
		boolean sumIsZero = true;
		Map<String, CategoryScore> categoryStats = this.getStats();
		ViewContext[] guard = Gradebook.getGuard();
		if (categoryStats.isEmpty()) {
			return null;
		}
		Float weightTotal = new Float(0);
		for (Map.Entry<String, CategoryScore> entry : categoryStats.entrySet()) {
			Float weight = weights.get(entry.getKey());
			weightTotal = Float.valueOf(weightTotal.floatValue() + (weight == null ? 0 : weight.floatValue()));
			if (guard == null) break;
		}
		// A zero weight total would divide by zero in the loop below, so the loop is skipped and
		// the result falls through to null.
		if (weightTotal.floatValue() != 0) {
			Iterator<Map.Entry<String, CategoryScore>> iterator = categoryStats.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, CategoryScore> entry = iterator.next();
				double catTotal = entry.getValue().score.doubleValue();
				int catCount = entry.getValue().getCategory().count;
				Float weight = weights.get(entry.getKey());
				if (weight == null) {
					weight = new Float(0);
				}
				if (catCount > 0) {
					sum = (float)(sum + catTotal / catCount * weight.floatValue() / weightTotal.floatValue());
					sumIsZero = false;
				}
				if (guard == null) break;
			}
		}
		if (sumIsZero) {
			return null;
		}
		return BooleanText.round(this.precision, sum);
	}

	/**
	 * Sums every category's sumWeights, which also refreshes each item's weight; returns null when
	 * there are no categories.
	 */
	public Double total() {
		float sum = 0;
		ViewContext[] guard = Gradebook.getGuard();
		if (this.categories.isEmpty()) {
			return null;
		}
		Collection<Category> values = this.categories.values();
		for (Category category : values) {
			sum = (float)((double)sum + (double)category.sumWeights());
			if (guard == null) break;
		}
		return BooleanText.round(this.precision, sum);
	}

	/**
	 * Expresses earned points over possible points as a percentage. Example: sumWeights 3.0
	 * against totalContribution 4.0 gives 75.0. Returns null without categories or items, and 0.0
	 * when nothing could be earned.
	 */
	public Double percentage() {
		boolean entriesEmpty = true;
		float sumweights = 0;
		float totalweights = 0;
		ViewContext[] guard = Gradebook.getGuard();
		if (this.categories.isEmpty()) {
			return null;
		}
		Collection<Category> values = this.categories.values();
		for (Category category : values) {
			if (!category.getEntries().isEmpty()) {
				entriesEmpty = false;
			}
			sumweights = (float)((double)sumweights + (double)category.sumWeights());
			totalweights = (float)((double)totalweights + (double)category.totalContribution());
			if (guard == null) break;
		}
		if (entriesEmpty) {
			return null;
		}
		if (totalweights == 0) {
			return 0.0;
		}
		return BooleanText.round(this.precision, sumweights * 100 / totalweights);
	}

	public boolean isEmpty() {
		return this.categories.isEmpty();
	}

	public static void setGuard(ViewContext[] vec) {
		flowGuard = vec;
	}

	public static ViewContext[] getGuard() {
		return flowGuard;
	}

	static {
		// Makes the guard non-null at class load so loops run over all elements by default.
		Gradebook.setGuard(new ViewContext[1]);
	}

	// Each character is XOR-ed with the key and a mask that depends on its position.
	private static String decode(String text, int key) {
		// The mask repeats every seven positions, and the result is interned so equal results
		// share one instance.
		char[] b = text.toCharArray();
		int i = 0;
		while (i < b.length) {
			int mi = i % 7;
			int mask;
			switch (mi) {
			case 0: {
				mask = 150;
				break;
			}
			case 1: {
				mask = 224;
				break;
			}
			case 2: {
				mask = 73;
				break;
			}
			case 3: {
				mask = 73;
				break;
			}
			case 4: {
				mask = 118;
				break;
			}
			case 5: {
				mask = 19;
				break;
			}
			default: {
				mask = 244;
				break;
			}
			}
			b[i] = (char)(b[i] ^ key ^ mask);
			++i;
		}
		return new String(b).intern();
	}

}
