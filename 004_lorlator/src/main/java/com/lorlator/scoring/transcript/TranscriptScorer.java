package com.lorlator.scoring.transcript;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.DisplayRow;
import com.lorlator.appl.transcript.EntryDetail;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.EntryMap;
import com.lorlator.appl.transcript.ItemScore;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.jlr.rounding.DecimalRounder;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.dao.transcript.EntryQuery;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.math.NumberUtils;

/**
 * A TranscriptScorer calculates the total score for a
 * user's transcript and provides pass/fail capabilities.
 */
public final class TranscriptScorer {
    private final Connection connection;
    private final EntryMap sheet;
    private final float passingScore;
    private final TranscriptIndex source;
    private final ContextManager context;
    private boolean dryRun = false;
    private boolean changed = false;
    private Map<String, TranscriptEntry> overrides;
	private static final String defaultText = "".intern();

    /**
     * Constructor.
     *
     * @param context the context
     * @param connection the database connection
     * @param sheet the transcript entries
     * @param index the transcript index, or null to load it
     */
    public TranscriptScorer(ContextManager context,
            Connection connection,
            EntryMap sheet,
            TranscriptIndex index) {

        this.connection = connection;
        this.sheet = sheet;
        this.context = context;

        // Get the TranscriptIndex if one was not supplied
        EntryQuery entryQuery = new EntryQuery(context, connection);
        source = index == null
            ? entryQuery.loadIndex(sheet.getMainEntry().getUserId())
            : index;

        passingScore = source.getPassingScore(sheet.getMainEntry().getId());
    }

    /**
     * Constructor.
     * <pre>
     * TranscriptScorer scorer = new TranscriptScorer(context, connection, sheet)
     * if (scorer.isPassing()) {
     *
     * }
     * </pre>
     * @param context the context
     * @param connection the database connection
     * @param sheet the transcript entries
     */
    public TranscriptScorer(ContextManager context,
            Connection connection,
            EntryMap sheet) {

        this(context, connection, sheet, null);
    }

    /**
     * Set temporary scores as potential overrides.
     *
     * @param overrides the Map of TranscriptEntry instances.
     * @return a reference to this TranscriptScorer
     */
    public TranscriptScorer setOverrides(Map<String, TranscriptEntry> overrides) {
        this.overrides = overrides;
        return this;
    }

    /**
     * Set to do a dry run.
     *
     * @param dryRun true to skip persisting changes
     * @return a reference to this TranscriptScorer
     */
    public TranscriptScorer setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
        return this;
    }

    /**
     * Checks to see if a user's transcript is passing.
     *
     * @return true if the score reaches the passing score or no passing score is set
     */
    public final boolean isPassing() {
        return passingScore > 0
            ? refreshScore() >= passingScore
            : true;
    }

    private final float refreshScore() {
        if (passingScore > 0) {
            TranscriptEntry3 entry = sheet.getMainEntry();

            // Determine if the score needs to be updated
            String current = entry.getScore() == null
                ? defaultText
                : entry.getScore();

            float score = totalScore(distributeScores().values());
            String expected = String.valueOf(score);
            if (!Objects.equal(current, expected)) {
                // Update the stored score
                persistScore(entry, expected);
            }

            if (context.getConfig().getTranscriptConfig().isPrecisionEnabled() && CourseStatus.isGraded(entry.getStatus())) {
                int precision = entry.getPrecision();
                int current_precision = DecimalRounder.round(expected, precision).getPrecision();
                if (precision != current_precision) {
                    persistPrecision(entry, current_precision);
                }
            }

            return score;

        } else {
            return 0.0F;
        }
    }

    /**
     * Determines if the score was updated.
     *
     * @return true if a score was changed
     */
    public boolean hasChanges() {
        refreshScore();
        return changed;
    }

    // Gets the item scores
    private Map<String, ItemScore> loadItemScores(Set<String> keys) {
        // Check for overrides
        if (overrides != null) {
            Map<String, ItemScore> itemScores = Maps.newHashMap();
            for (String itemKey: keys) {
                if (overrides.containsKey(itemKey)) {
                    TranscriptEntry override = overrides.get(itemKey);
                    itemScores.put(itemKey, new ItemScore(itemKey, override.getPossiblePoints(), override.getPoints()));
                } else {
                    itemScores.put(itemKey, new ItemScore(itemKey, null, null));
                }
            }
            return itemScores;

        } else {
            Map<String, ItemScore> itemScores = Maps.newHashMap();
            for (String itemKey: keys) {
                TranscriptEntry3 detail = source.getDetail(itemKey);
                itemScores.put(itemKey, transform(itemKey, detail));
            }
            return itemScores;
        }
    }

    private ItemScore transform(String itemKey, TranscriptEntry3 detail) {
        Double maxScore = NumberUtils.isNumber(detail.getMaxScore())
            ? Double.parseDouble(detail.getMaxScore()) : 0.0;
        Double score = NumberUtils.isNumber(detail.getScore())
            ? Double.parseDouble(detail.getScore()) : 0.0;

        return new ItemScore(itemKey, maxScore, score);
    }

    // Distributes the scores to the upper level
    private final Map<String, TranscriptEntry> distributeScores() {

        Map<String, TranscriptEntry> entries = overrides != null
            ? overrides
            : source.buildTranscriptEntries(sheet.keySet());

        for (Map.Entry<String, DisplayRow> entry: sheet.entrySet()) {

            DisplayRow sht = entry.getValue();
            if (sht != null) {

                TranscriptEntry te = entries.get(sht.getId());
                if (te != null) {

                    // Load the child data
                    Map<String, ItemScore> itemScores = loadItemScores(
                        Sets.newHashSet(sht.getItemIds()));

                    double score = 0.0F;
                    double total = 0.0F;
                    for (EntryDetail data: sht.getDetails()) {
                        ItemScore itemScore = itemScores.get(data.getId());
                        total += itemScore.getPossiblePoints();

                        if (itemScore.getPoints() > 0) {
                            score += itemScore.getPoints(); // Get the score value
                        } else {
                            if (sht.isFullCredit()) {
                                score += itemScore.getPossiblePoints(); // Get the maxPointsPossible
                            }
                        }
                    }

                    // If there are siblings, average them
                    if (score > 0) {
                        te.setScore(score / sht.getDetails().size());
                    } else {
                        te.setScore(score);
                    }

                    // Average of the possible points over the items
                    te.setAveragePossible(total / sht.getItemIds().size());
                }
            }
        }

        return entries;
    }

    // Calculates the total score
    private float totalScore(Collection<TranscriptEntry> entries) {
        float totalScore = 0;
        for (TranscriptEntry itemScore: entries) {
            final double score;
            if (itemScore.getPoints() > 0) {
                score = itemScore.getPoints();
            } else {
                score = itemScore.getPossiblePoints();
            }


            BigDecimal bd = new BigDecimal(itemScore.getPercentSatisfied().doubleValue());
            Double percSatisfied = itemScore == null
                ? null
                : Double.valueOf(bd
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue());

            Double gralScore = null;
            DisplayRow info = sheet.get(itemScore.getId());

            // Check to see if the gradeable is the master
            if (info != null && info.isMaster()) {
                gralScore = percSatisfied == null
                    ? null
                    : Double.valueOf(score * percSatisfied.doubleValue());

                // Shared entries also update their parent entry
                if (CourseStatus.SHARED.equals(itemScore.getStatus())) {
                    String shareId = source.getDetail(itemScore.getId()).getParentId();

                    TranscriptEntry3 detail = source.getDetail(shareId);

                    if (detail != null) {
                        if (!Objects.equal(
                            new BigDecimal(detail.getWeightedScore())
                                .setScale(3, RoundingMode.HALF_UP),
                            new BigDecimal(gralScore.doubleValue())
                                .setScale(3, RoundingMode.HALF_UP))) {

                            persistGrade(shareId, gralScore, percSatisfied);
                        }

                    }

                }

                if (!Objects.equal(
                    new BigDecimal(source.getDetail(itemScore.getId()).getWeightedScore())
                        .setScale(3, RoundingMode.HALF_UP),
                    new BigDecimal(gralScore.doubleValue())
                        .setScale(3, RoundingMode.HALF_UP))) {

                    persistGrade(itemScore.getId(), gralScore, percSatisfied);

                }


            }

            totalScore += gralScore == null
                ? 0.0
                : gralScore.doubleValue();
        }
        return totalScore;
    }

    // Takes a score and percent satisfied and
    // invokes the ApprovalDao to persist the calculated score.
    private void persistGrade(String recordId,
            Double score,
            Double percSatisfied) {

        changed = true;
        if (!dryRun) {
            new ApprovalDao(connection, context.getUser()).updateGrade(recordId, score, percSatisfied);
        }
    }

    // Saves the score
    private void persistScore(TranscriptEntry3 entry, String score) {
        changed = true;
        if (!dryRun) {
            // Reset the value
            entry.setScore(score);

            // Persist this score
            new ApprovalDao(connection, context.getUser()).updateScore(entry.getId(), score);

            // Save to override
            if (overrides != null && overrides.containsKey(entry.getId())) {
                overrides.get(entry.getId()).setScore(Double.valueOf(score));
            }
        }
    }

    private void persistPrecision(TranscriptEntry3 entry, int precision) {
        changed = true;
        if (!dryRun) {
            // Persist the precision
            new ApprovalDao(connection, context.getUser()).updatePrecision(entry.getId(), precision);
        }
    }
}
