/*
 * Computes a transcript's weighted grade total from its component entries, saves totals and
 * per-component values that differ, and judges pass or fail against a minimum read from the grade
 * index. Component entries come from caller-supplied overrides or from the index. distributeScores
 * averages assignment scores into each entry, sumWeightedScores multiplies them by rounded
 * weights, and updateTotal stores the sum and, when grade sync is on, a converted points value.
 * Set overrides and dry-run before calling isPassing or isChanged, because each call reruns the
 * whole calculation. In dry-run mode changes are only flagged and no DAO write happens.
 */
package com.lorlator.training.transcript;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.CourseValue;
import com.lorlator.appl.transcript.EvaluatedRecord;
import com.lorlator.appl.transcript.Assignment;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.ResultCollector;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.PersonTranscriptMapping;
import com.lorlator.dao.transcript.TranscriptDao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.math.NumberUtils;

public final class TranscriptGradeCalculator {
	private final Connection connection;
	private final ResultCollector transcript;
	/**
	 * Read once by the transcript key. At zero or below, updateTotal returns 0 without touching
	 * anything and isPassing returns true.
	 */
	private final float minimumGrade;
	private final TranscriptIndex gradeRules;
	private final ContextManager context;
	/**
	 * changed becomes true at the first stored difference and is never reset, so it covers every
	 * run so far, dry runs included.
	 */
	private boolean dryRun = false, changed = false;
	/**
	 * When set, these entries replace the index both as the component list and as the source of
	 * course values, and distributeScores writes into them in place.
	 */
	private Map<String, CourseGradeEntry> gradeOverrides;

	public TranscriptGradeCalculator(final ContextManager context, final Connection connection, final ResultCollector transcript, final TranscriptIndex index) {
		this.connection = connection;
		this.transcript = transcript;
		this.context = context;
		final PersonTranscriptMapping finder = new PersonTranscriptMapping(context, connection);
		// With no index supplied, one is loaded for the transcript's offering code.
		this.gradeRules = index == null ? finder.loadIndex(transcript.getTranscript().getOfferingCode()) : index;
		this.minimumGrade = this.gradeRules.getPoints(transcript.getTranscript().getKey());
	}

	public TranscriptGradeCalculator(final ContextManager context, final Connection connection, final ResultCollector transcript) {
		this(context, connection, transcript, null);
	}

	public TranscriptGradeCalculator setOverrides(final Map<String, CourseGradeEntry> grades) {
		this.gradeOverrides = grades;
		return this;
	}

	public TranscriptGradeCalculator setDryRun(final boolean value) {
		this.dryRun = value;
		return this;
	}

	public final boolean isPassing() {
		final float total = this.updateTotal();
		if (this.minimumGrade > 0f) {
			return total >= this.minimumGrade;
		}
		return true;
	}

	private final float updateTotal() {
		if (this.minimumGrade > 0f) {
			float eval = 0.f;
			final Transcript bean = this.transcript.getTranscript();
			// The transcript's course-code value, or blankValue when that is null, is compared as
			// a string with the new sum. Any textual difference triggers storeTotal, even a
			// formatting one such as "34" against "34.0".
			final String total = bean.getCourseCode() == null ? blankValue : bean.getCourseCode();
			eval = this.sumWeightedScores(this.distributeScores().values());
			if (!Objects.equal(total, String.valueOf(eval))) {
				this.storeTotal(bean, String.valueOf(eval));
			}

			// With grade sync on and a countable completion status, the sum is converted together
			// with the current credits. A points result that differs from those credits is saved
			// as the rounded total.
			if (this.context.getConfig().getFeatures().isGradeSync() && CourseStatus.isCountable(bean.getCompletionStatus())) {
				final int value = bean.getCredits();
				final int grade = com.lorlator.custom.jlr.points.PointsConverter.convert(String.valueOf(eval), value).getPoints();
				if (value != grade) {
					this.storeRoundedTotal(bean, grade);
				}
			}
			return eval;
		}
		return 0f;
	}

	public boolean isChanged() {
		// Runs the full calculation, which writes changes unless dry-run is set.
		this.updateTotal();
		return this.changed;
	}

	private Map<String, CourseValue> loadCourseValues(final Set<String> bin) {
		// Override path: a code with no override entry gets a CourseValue whose score and adjusted
		// score are both null.
		if (this.gradeOverrides != null) {
			final Map<String, CourseValue> entries = Maps.newHashMap();
			for (final String code : bin) {
				if (this.gradeOverrides.containsKey(code)) {
					final CourseGradeEntry rule = this.gradeOverrides.get(code);
					entries.put(code, new CourseValue(code, rule.getScore(), rule.getAdjustedScore()));
				} else {
					entries.put(code, new CourseValue(code, null, null));
				}
			}
			return entries;
		} else {
			final Map<String, CourseValue> entries = Maps.newHashMap();
			for (final String code : bin) {
				final Transcript rule = this.gradeRules.getDetail(code);
				// Index path: the detail's notes supply the score and its course code supplies the
				// adjusted score. Non-numeric or null text becomes 0.
				final Double points = NumberUtils.isNumber(rule.getNotes()) ? Double.parseDouble(rule.getNotes()) : 0d;
				final Double adjusted = NumberUtils.isNumber(rule.getCourseCode())
						? Double.parseDouble(rule.getCourseCode())
						: 0d;
				entries.put(code, new CourseValue(code, points, adjusted));
			}
			return entries;
		}
	}

	private final Map<String, CourseGradeEntry> distributeScores() {
		final Map<String, CourseGradeEntry> components = this.gradeOverrides != null ? this.gradeOverrides
				: this.gradeRules.loadByKeys(this.transcript.keySet());
		for (final Map.Entry<String, EvaluatedRecord> pkg : this.transcript.entrySet()) {
			final EvaluatedRecord result = pkg.getValue();
			if (result != null) {
				// Only records whose key matches a component entry are recalculated. The other
				// entries keep their current scores.
				final CourseGradeEntry entry = components.get(result.getKey());
				if (entry != null) {
					final Map<String, CourseValue> linkedGrades = this.loadCourseValues(Sets.newHashSet(result.getCodes()));
					double score = 0d, adjusted = 0d;
					for (final Assignment course : result.getAssignments()) {
						final CourseValue nodes = linkedGrades.get(course.getKey());
						score += nodes.getScore();
						// A positive adjusted score counts as it is. Otherwise the raw score
						// stands in, but only when the record allows overrides. Example: scores 80
						// and 60 with adjusted 0 and 90 under overrides give a score sum of 140
						// and an adjusted sum of 80 + 90 = 170.
						if (nodes.getAdjustedScore() > 0d) {
							adjusted += nodes.getAdjustedScore();
						} else {
							if (result.isOverrideAllowed()) {
								adjusted += nodes.getScore();
							}
						}
					}

					// The adjusted sum is divided by the number of assignments, while the score
					// sum below is divided by the number of codes. With two of each, the example
					// gives adjusted 85 and score 70. A zero adjusted sum is stored as 0 without
					// dividing.
					if (adjusted > 0d) {
						entry.setAdjustedScore(adjusted / result.getAssignments().size());
					} else {
						entry.setAdjustedScore(adjusted);
					}
					entry.setScore(score / result.getCodes().size());
				}
			}
		}
		return components;
	}

	private float sumWeightedScores(final Collection<CourseGradeEntry> refs) {
		float point = 0.f;
		for (final CourseGradeEntry entry : refs) {
			// The adjusted score wins when positive; otherwise the raw score is used.
			final double courseScore = entry.getAdjustedScore() > 0d ? entry.getAdjustedScore()
					: entry.getScore();

			final BigDecimal refPoint = new BigDecimal(entry.getWeight().doubleValue());
			// The weight is rounded half-up to two decimals before it multiplies the score.
			final Double setPoint = entry == null ? null : refPoint.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			Double objectPoint = null;

			final EvaluatedRecord crs = this.transcript.get(entry.getTitle());
			// Only linked records contribute; an unlinked or missing record adds 0 and writes
			// nothing. Example: a course score of 85 with weight 0.4 gives 34.0.
			if (crs != null && crs.isLinked()) {
				objectPoint = setPoint == null ? null : courseScore * setPoint;
				// For a shared course, the weight stored on the linked component is compared with
				// the new value at three decimals and rewritten when they differ.
				if (CourseStatus.SHARED.equals(entry.getCourse())) {
					final String linkedRef = this.gradeRules.getDetail(entry.getTitle()).getLinkedCode();
					final Transcript linkedUpdate = this.gradeRules.getDetail(linkedRef);
					if (linkedUpdate != null && !Objects.equal(
							new BigDecimal(linkedUpdate.getWeight()).setScale(3, RoundingMode.HALF_UP),
							new BigDecimal(objectPoint.doubleValue()).setScale(3, RoundingMode.HALF_UP))) {
						this.storeScores(linkedRef, objectPoint, setPoint);
					}
				}
				// The component's own stored weight is compared with the weighted value at three
				// decimals. On a difference, the new value is stored together with the rounded
				// weight.
				if (!Objects.equal(
						new BigDecimal(this.gradeRules.getDetail(entry.getTitle()).getWeight()).setScale(3, RoundingMode.HALF_UP),
						new BigDecimal(objectPoint.doubleValue()).setScale(3, RoundingMode.HALF_UP))) {
					this.storeScores(entry.getTitle(), objectPoint, setPoint);
				}
			}
			point += objectPoint == null ? 0d : objectPoint.doubleValue();
		}
		return point;
	}

	private void storeScores(final String ref, final Double objectPoint, final Double setPoint) {
		// The change is flagged before the dry-run check, so dry runs still report it.
		this.changed = true;
		if (!this.dryRun) {
			new TranscriptDao(this.connection, this.context.getSession()).saveScores(ref, objectPoint, setPoint);
		}
	}

	private void storeTotal(final Transcript transcript, final String total) {
		this.changed = true;
		if (!this.dryRun) {
			new TranscriptDao(this.connection, this.context.getSession()).saveTotal(transcript.getKey(), total);
			// After saving, any override entry under the transcript key takes the total as its
			// adjusted score. This is skipped in dry-run mode.
			if (this.gradeOverrides != null && this.gradeOverrides.containsKey(transcript.getKey())) {
				this.gradeOverrides.get(transcript.getKey()).setAdjustedScore(Double.valueOf(total));
			}
		}
	}

	private void storeRoundedTotal(final Transcript transcript, final int total) {
		this.changed = true;
		if (!this.dryRun) {
			new TranscriptDao(this.connection, this.context.getSession()).saveRoundedTotal(transcript.getKey(),
					total);
		}
	}

	private static final String blankValue;
	static {
		// XOR-decoded at class load
		final char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key = i % 7 == 0 ? 121 : i % 7 == 1 ? 61 : i % 7 == 2 ? 177 : i % 7 == 3 ? 242 : i % 7 == 4 ? 84 : i % 7 == 5 ? 7 : 36;
			chars[i] = (char) (chars[i] ^ (89 ^ key));
		}
		blankValue = new String(chars).intern();
	}
}
