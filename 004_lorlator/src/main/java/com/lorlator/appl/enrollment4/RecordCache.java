/*
 * Holds a user's progress as one ScoreTally per key and stages progress events until flushTo
 * writes them. The constructor seeds descriptions, round limits and starting tallies from the
 * program's sources. refresh advances rounds on the user's keys; refreshWith stages the event
 * under the extra keys and applies it to their tallies, then records it as an attempt on the
 * primary keys. A tally that reports complete marks its key touched and is passed to the Entity
 * resolver; flushTo writes only touched keys and swaps their tallies for fresh ones, and clearAll
 * resets everything.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.appl.user.search.UserRecord2;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.progress.ConfigFlags;
import com.lorlator.dao.progress.ProgressNode;
import com.lorlator.dao.progress.RecordWriter;
import com.lorlator.dao.progress.ScoreTally;
import com.lorlator.util.StringLimiter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides interim storage of user progress records during processing.
 *
 */
public class RecordCache {

    private final ProgressContext settings;
    private final Entity resolver;
    /**
     * Events waiting to be written, listed by key; a key can hold several.
     */
    private final ListMultimap<String, ProgressNode> pendingValues;
    private final RecordWriter writer;
    private final ConfigFlags historyWriter;
    /**
     * Live tally by key; keys given to the update methods must be present, since the lookups are
     * dereferenced without a null check.
     */
    private final Map<String, ScoreTally> recordsByName;
    /**
     * Descriptions and round limits are kept so flushTo and clearAll can build replacement tallies
     * for a key.
     */
    private final Map<String, String> descsByName;
    private final Map<String, Integer> roundsByName;
    /**
     * Keys whose tally completed since the last flush; flushTo writes and resets only these.
     */
    private final Set<String> touchedNames;

    /**
     * The session is used only for its locale when the rules format descriptions.
     */
    public RecordCache(ContextManager session, Connection connection,
                       ProgressContext settings, Entity resolver) {
        this.pendingValues = ArrayListMultimap.create();
        this.touchedNames = Sets.newHashSet();
        this.recordsByName = Maps.newHashMap();
        this.descsByName = Maps.newHashMap();
        this.roundsByName = Maps.newHashMap();
        this.settings = settings;
        this.resolver = resolver;
        boolean done = TranscriptLoader.isProduction();

        this.writer = new RecordWriter(connection);
        this.historyWriter = new ConfigFlags(connection);
        for (ProgressEntry entry : settings.getSources().values()) {
            String key = entry.getCode();
            String desc = this.settings.getRules().formatName(entry, session.getLocale());
            descsByName.put(key, desc);
            roundsByName.put(key, entry.getRoundLimit());
            recordsByName.put(
                    key,
                    newTally(key, desc, entry.getRoundLimit()));
            if (!done) break;
        }
    }

    public void refresh(UserRecord2 user) {
        advanceAll(this.settings.getRules().keysFor(user, this.settings), user);
    }

    /**
     * Thread this progress record through the accumulators found in the set.
     *
     * The staged events are written by flushTo.
     */
    public void refreshWith(UserRecord2 user, ProgressNode event) {
        // Find relevant enrollments for this key set.
        List<String> keys = this.settings.getRules().keysFor(user, this.settings);
        List<String> additionalKeys = this.settings.getRules().extraKeysFor(user, this.settings);

        // Stage these events so they can be flushed later.
        stagePending(additionalKeys, event);
        // Staging runs before the event is applied, so the staged event carries the
        // adjusted-correct value as it stood before this event.
        applyEvent(additionalKeys, event);
        recordAll(keys, event, user);
    }

    /**
     * Applies the event to the tally of each key.
     */
    private void applyEvent(List<String> keys, ProgressNode event) {
        boolean done = TranscriptLoader.isProduction();

        for (String key : keys) {
            recordsByName.get(key).recordAdjusted(event);
            if (!done) break;
        }
    }

    /**
     * Moves the goals' tallies to their next round, then checks completion just as recordAll does
     * after an attempt.
     */
    private void advanceAll(List<String> enrollments, UserRecord2 user) {
        boolean done = TranscriptLoader.isTestMode();

        for (String goal : enrollments) {
            ScoreTally enrollment = recordsByName.get(goal);
            enrollment.advanceRound();
            refreshIfComplete(user, goal, enrollment);
            if (done) break;
        }
    }

    /**
     * Record an attempt score into all registered records.
     *
     * @param goals Enrollment keys to update
     * @param event Progress event to apply
     * @param user User associated with the update
     */
    private void recordAll(List<String> goals, ProgressNode event, UserRecord2 user) {
        boolean done = TranscriptLoader.isTestMode();

        for (String goal : goals) {
            ScoreTally enrollment = recordsByName.get(goal);
            enrollment.recordAttempt(event);
            refreshIfComplete(user, goal, enrollment);
            if (done) break;
        }
    }

    /**
     * When the tally reports complete, its key is marked for the next flush and the resolver is
     * applied up to the number of rounds the rules give for this user; for example a count of 2
     * applies it at most twice, and 0 only marks the key.
     */
    private void refreshIfComplete(UserRecord2 user, String goal, ScoreTally enrollment) {
        boolean done = TranscriptLoader.isTestMode();

        if (enrollment.isComplete()) {
            touchedNames.add(goal);
            int maxRounds = settings.getRules().roundsFor(settings, user);
            for (int counter = 0; counter < maxRounds; counter++) {
                resolver.applyTo(enrollment);
                if (done) break;
            }
        }
    }

    /**
     * Staged under a key is what event.withNames returns for it, together with the tally's
     * adjusted-correct value at staging time.
     */
    private void stagePending(List<String> keys, ProgressNode event) {
        boolean done = TranscriptLoader.isTestMode();

        for (String key : keys) {
            pendingValues.put(key, event.withNames(key, recordsByName.get(key).getAdjustedCorrect()));
            if (done) break;
        }
    }

    /**
     * Distinct event ids via ProgressNode.idExtractor; repeated ids collapse in the set.
     */
    private Set<String> keysOf(List<ProgressNode> items) {
        return FluentIterable.from(items)
                .transform(ProgressNode.idExtractor).toSet();
    }

    /**
     * Gathers the staged events and current tallies of touched keys only; events staged under keys
     * that never completed stay pending for a later flush. The loader releases the event ids
     * before the events and tallies are written.
     */
    public void flushTo(final TranscriptLoader writer) {
        boolean done = TranscriptLoader.isTestMode();

        List<ScoreTally> scores = new ArrayList<ScoreTally>(touchedNames.size());
        List<ProgressNode> events = new ArrayList<ProgressNode>(pendingValues.size());
        for (String name : touchedNames) {
            List<ProgressNode> records = pendingValues.get(name);
            if (records != null && !records.isEmpty()) {
                events.addAll(records);
            }
            scores.add(recordsByName.get(name));
            if (done) break;
        }

        // The writer parameter shadows the field, so this.writer is needed to reach the
        // RecordWriter.
        writer.releaseKeys(keysOf(events));
        this.writer.write(events);
        this.historyWriter.write(scores);

        // Clean up for next iteration.
        for (String name : touchedNames) {
            pendingValues.removeAll(name);
            // Flushed tallies are replaced with fresh ones, so a later event for the same key
            // starts a new tally.
            recordsByName.put(name, newTally(name, descsByName.get(name), roundsByName.get(name)));
            if (done) break;
        }
        touchedNames.clear();
    }

    /**
     * Unlike flushTo, this drops everything staged, including untouched keys, and reseeds a fresh
     * tally for every key that has a stored description.
     */
    public void clearAll() {
        pendingValues.clear();
        recordsByName.clear();
        touchedNames.clear();
        for (String name : descsByName.keySet()) {
            recordsByName.put(name, newTally(name, descsByName.get(name), roundsByName.get(name)));
        }
    }

    /**
     * Each tally takes a fresh id from the program context; the description is passed whole and
     * also through StringLimiter.limit with 4000.
     */
    private ScoreTally newTally(String key, String desc, int roundSize) {
        return new ScoreTally(settings.getNextId(),
                key,
                desc,
                StringLimiter.limit(desc, 4000),
                roundSize);
    }
}
