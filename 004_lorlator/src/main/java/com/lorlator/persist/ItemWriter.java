/*
 * Writes one assessment item and its type-specific settings through a single JDBC connection, and
 * mirrors the saved values into caller-supplied archive records. insertRecord builds and runs the
 * main row statement, then hands off to RecordSaver and QuestionLoader. Each save* method follows
 * one pattern: when isInsert is true it loads the stored settings and overwrites only the fields
 * that record.isSet reports, otherwise it fills a fresh settings object from every field; then it
 * saves or updates and copies the result into the archive. SQL text and field-flag names come from
 * a static string table that decode fills on first use and caches.
 */
package com.lorlator.persist;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.A.jdbc.IntValue;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.hierarchy.Clock;
import com.lorlator.graph.SqlQuery;
import com.lorlator.appl.item.AnswerValue;
import com.lorlator.appl.item.ChoiceValue;
import com.lorlator.appl.ad.FilterOption;
import com.lorlator.appl.ad.LayoutSpec;
import com.lorlator.appl.item.NameFormatter;
import com.lorlator.appl.ad.QuestionLoader;
import com.lorlator.appl.item.answer.AnswerRecord;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.appl.question.settings.ChoiceSet;
import com.lorlator.dao.appl.question.settings.CountSet;
import com.lorlator.dao.appl.question.settings.ListSet;
import com.lorlator.dao.appl.question.settings.NoteSet;
import com.lorlator.dao.appl.question.settings.OptionSet;
import com.lorlator.dao.appl.question.settings.ScoreSet;
import com.lorlator.dao.appl.question.settings.StatusSet;
import com.lorlator.dao.content.ArchiveRecord;
import com.lorlator.dao.content.CountEntry;
import com.lorlator.dao.content.DetailEntry;
import com.lorlator.dao.content.EntryStatus;
import com.lorlator.dao.content.ItemListSettings;
import com.lorlator.dao.content.KeyPairSettings;
import com.lorlator.dao.content.OwnerSettings;
import com.lorlator.dao.content.ScoreEntry;
import com.lorlator.dao.content.ScoreRecord;
import com.lorlator.dao.content.TranscriptEntry;
import com.lorlator.dao.content.ValueEntry;
import com.lorlator.dao.record.PairLoader;
import com.lorlator.dao.record.RecordSaver;
import com.lorlator.objects.ObjectType;
import com.lorlator.question.ItemException;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Locale;

public final class ItemWriter {

    /**
     * Upper bound for the answer-slot loop in saveAnswerRecord. That loop runs MAX_SLOTS * 2 = 10
     * times and offsets its flag suffixes by MAX_SLOTS.
     */
    public static final int MAX_SLOTS = 5;

    /**
     * Every instance write goes through this one connection. Nothing in this class commits it or
     * closes it; the caller owns its lifetime and its transaction.
     */
    private final Connection connection;
    /**
     * Passed unchanged to the ListSet, ChoiceSet and AnswerRecord writers and to RecordSaver,
     * which take a context argument; the other settings writers do not.
     */
    private final AssessmentContext context;

    // Encoded string table; entries are decoded lazily by decode(int, int).
    private static final String[] STRINGS;
    /**
     * One slot per STRINGS entry, both of length 30. A slot stays null until decode first resolves
     * that index; later calls return the cached interned string.
     */
    private static final String[] STRING_CACHE;

    static {
        // Fills the encoded table by walking length-prefixed chunks of two blobs in turn. Each
        // chunk becomes one entry in order, so the table index of a string is its position in the
        // blobs.
        String[] strings = new String[30];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // The first chunk length comes from this char literal. Each later length is read from the
        // char just before its chunk, which is why position is advanced past the chunk and then
        // used to read the next length.
        char chunkLength = ';';
        int position = -1;
        int key = 114;
        boolean lastBlob = false;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the character index and is combined with the
                // per-blob key. The same character position in two chunks therefore uses the same
                // mask whenever the key is unchanged.
                switch (index % 7) {
                    case 0:
                        mask = 225;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 223;
                        break;
                    case 4:
                        mask = 182;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Entries are interned so that equal strings decoded elsewhere share one instance;
            // count advances once per chunk.
            strings[count++] = new String(chars).intern();
            // If more of the current blob remains, the char at the new position is the next
            // chunk's length and the loop continues inside the same blob.
            if ((position += chunkLength) < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            // Once the second blob is consumed the table is complete. Otherwise the state is reset
            // for the second blob, with a new key, a new first length and lastBlob set so the next
            // exhaustion ends the loop.
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = 'J';
            position = -1;
            key = 152;
            lastBlob = true;
        }
        STRINGS = strings;
        // The cache starts empty and is filled lazily by decode, so the second-stage
        // transformation runs at most once per index.
        STRING_CACHE = new String[30];
    }

    /**
     * Package-private construction: callers in the persist package supply an open connection and
     * the assessment context that some settings writers need.
     */
    ItemWriter(Connection connection, AssessmentContext context) {
        this.connection = connection;
        this.context = context;
    }

    /**
     * Writes the main item row with a statement whose shape depends on the record's state check.
     * It then records the e-signature through RecordSaver and links question ids. Placeholders are
     * bound with a running ++param counter, so the order of the set* calls below must match the
     * order of the fragments appended to the query.
     */
    final void insertRecord(ItemRecord record, String setId, Locale locale,
        SignatureContext esignature) throws SQLException {
        StringBuilder query = new StringBuilder();
        // Picks between two statement layouts. The first layout takes an extra fragment when a
        // weight is present, and it later binds e-signature and level columns. The second layout
        // binds the id and score up front instead.
        if (record.getState().equalsIgnoreCase("")) {
            query.append(decode(-10824, 6277)).append(decode(-10820, 1828));
            if (record.getWeight() != null) {
                query.append(decode(-10840, 24573));
            }
            query.append(decode(-10831, 1748)).append(decode(-10821, 25975));
        } else {
            query.append(decode(-10830, -4541)).append(decode(-10832, 23507)).append(decode(-10837, 16631))
                    .append(decode(-10833, -11210));
        }

        // Formats the current time once as a locale-dependent string. The same text is bound to as
        // many as three timestamp columns below, so all of them match exactly.
        String timestamp = EKPDate.showDate(Clock.now(), true, locale, new LocaleDateHandler(this, locale));
        PreparedStatement statement = connection.prepareStatement(query.toString());
        try {
            // Builds a combined search name from id, set id and name. It is cut to 1000 characters
            // and lowercased before binding, so a long name loses its tail rather than failing the
            // insert.
            StringBuilder name = new StringBuilder(record.getId())
                    .append("")
                    .append(setId)
                    .append("")
                    .append(record.getName());
            if (name.length() > 1000) {
                name.setLength(1000);
            }

            // Maps the filter option to a cumulative level: NOTE is 1, SUMMARY is 2, DESCRIPTION
            // is 3, and any other option leaves 0. Each text column below is filled only when the
            // level reaches its threshold. For example, SUMMARY binds note and summary but leaves
            // description null.
            FilterOption filterOption = FilterOption.from(record.getFilterType());
            int filter = 0;
            switch (filterOption) {
                case NOTE:
                    filter = 1;
                    break;
                case SUMMARY:
                    filter = 2;
                    break;
                case DESCRIPTION:
                    filter = 3;
                    break;
            }

            // Running placeholder index, pre-incremented before every bind so the first parameter
            // is 1. For the first layout without a weight this reaches 28, or 29 with a weight;
            // the second layout without a weight reaches 17.
            int param = 0;

            if (!record.getState().equalsIgnoreCase("")) {
                statement.setString(++param, record.getId());
            }

            statement.setInt(++param, record.getSequence());

            if (!record.getState().equalsIgnoreCase("")) {
                statement.setFloat(++param, record.getScore());
            }

            statement.setString(++param, setId);
            statement.setInt(++param, 2);
            statement.setString(++param, name.toString().toLowerCase());
            statement.setInt(++param, filterOption.getCode());
            statement.setInt(++param, record.getStatusCode());

            // A missing note, summary or description falls back to setId whenever its level is
            // active, so an active text column never receives SQL NULL. Inactive columns are bound
            // as VARCHAR NULL to keep their placeholder positions.
            if (filter >= 1) {
                statement.setString(++param, record.getNote() == null ? setId : record.getNote());
            } else {
                statement.setNull(++param, Types.VARCHAR);
            }

            if (filter >= 2) {
                statement.setString(++param, record.getSummary() == null ? setId : record.getSummary());
            } else {
                statement.setNull(++param, Types.VARCHAR);
            }

            if (filter >= 3) {
                statement.setString(++param, record.getDescription() == null ? setId : record.getDescription());
            } else {
                statement.setNull(++param, Types.VARCHAR);
            }

            if (record.getWeight() != null) {
                statement.setFloat(++param, record.getWeight());
            }

            statement.setString(++param, record.getTitle());
            statement.setInt(++param, record.getOrder());
            statement.setString(++param, record.getCode());

            // These three columns follow the same thresholds as note, summary and description.
            // Each active text column gets the shared formatted timestamp and each inactive one
            // gets NULL.
            if (filter >= 1) {
                statement.setString(++param, timestamp);
            } else {
                statement.setNull(++param, Types.VARCHAR);
            }

            if (filter >= 2) {
                statement.setString(++param, timestamp);
            } else {
                statement.setNull(++param, Types.VARCHAR);
            }

            if (filter >= 3) {
                statement.setString(++param, timestamp);
            } else {
                statement.setNull(++param, Types.VARCHAR);
            }

            // A null date binds SQL NULL typed as DATE. Otherwise the calendar's millisecond value
            // becomes a JDBC Timestamp.
            if (record.getDate() == null) {
                statement.setNull(++param, Types.DATE);
            } else {
                statement.setTimestamp(++param, new Timestamp(record.getDate().getTimeInMillis()));
            }

            // Only in the first layout: binds the e-signature audit values and the record id. The
            // order here is fixed by the query fragments appended earlier.
            if (record.getState().equalsIgnoreCase("")) {
                statement.setString(++param, esignature.getLastUpdatedByUid());
                statement.setTimestamp(++param, esignature.getLastUpdatedDate());
                statement.setString(++param, esignature.getUpdateMeaning());
                statement.setString(++param, esignature.getUpdaterLegalName());
                statement.setString(++param, record.getId());
            }

            // Also only in the first layout: binds the level, then one more e-signature block
            // whose user id and date appear twice. This follows the placeholder layout of that
            // query.
            if (record.getState().equalsIgnoreCase("")) {
                statement.setInt(++param, record.getLevel());
                statement.setString(++param, esignature.getLastUpdatedByUid());
                statement.setTimestamp(++param, esignature.getLastUpdatedDate());
                statement.setString(++param, esignature.getUpdateMeaning());
                statement.setString(++param, esignature.getUpdaterLegalName());
                statement.setString(++param, esignature.getLastUpdatedByUid());
                statement.setTimestamp(++param, esignature.getLastUpdatedDate());
            }

            // RecordSaver runs only after executeUpdate succeeds. If the update throws, the
            // finally block still closes the statement and no e-signature save happens.
            statement.executeUpdate();
            new RecordSaver(connection).save(record.getSetId(), record.getId(), context,
                                             esignature);
        } finally {
            statement.close();
        }

        // Question links are written after the statement is closed, and only when the record
        // carries at least one id. A null or empty array skips QuestionLoader entirely.
        int[] ids = record.getIds();
        if (ids != null && ids.length > 0) {
            QuestionLoader.link(connection, record.getId(), ids);
        }
    }

    /**
     * Routes the sequence and layout to insertDetails or updateDetails, depending on the record's
     * state check.
     */
    final void saveRecords(ItemRecord record, SignatureContext esignature) {
        if (record.getState().equalsIgnoreCase("")) {
            insertDetails(record.getId(), record.getSequence(), record.getLayout(),
                          connection, esignature);
        } else if (record.getState().equalsIgnoreCase("")) {
            updateDetails(record.getId(), record.getSequence(), record.getLayout(),
                          connection, esignature);
        }
    }

    /**
     * Saves list-type settings and mirrors them into the archive's status entry and the
     * per-archive choice values. When isInsert is true, the stored ListSet is loaded and only
     * flagged fields change; otherwise every field is set.
     */
    final void savePrimary(ItemRecord record, ArchiveRecord archive,
        List<ArchiveRecord> archives, SignatureContext esignature)
        throws ItemException {
        boolean isInsert = record.getState().equalsIgnoreCase("");
        ListSet set = isInsert ? ListSet.load(connection, record.getId()) : new ListSet();

        if (record.isSet(decode(-10838, 3701)) || !isInsert) {
            // Integer.parseInt throws NumberFormatException on null or non-numeric number text.
            // This runs whenever the flag is set or isInsert is false.
            set.setNumber(Integer.parseInt(record.getNumberText()));
        }

        if (record.isSet(decode(-10818, -5010)) || !isInsert) {
            set.setFirst(record.getName());
        }

        if (record.isSet(decode(-10829, -15367)) || !isInsert) {
            set.setSecond(record.getSection());
        }

        // Captures the ninth value before fillAnswers can replace the choice list. fillFromList
        // later uses it as the minimum answer count for multiple-answer records.
        int itemCount = set.getNinth();
        // For updates, or for multiple-answer inserts, this replaces the set's choice list with
        // one ChoiceValue per record item. Inserts of single-answer records keep the loaded list.
        fillAnswers(record, isInsert, set.getFifth());

        if (record.isSet(decode(-10828, -27353)) || !isInsert) {
            set.setThird(record.getCategory());
        }

        if (record.isSet(decode(-10845, -2046)) || !isInsert) {
            set.setFourth(record.getGroup());
        }

        if (record.isSet(decode(-10827, 12168)) || !isInsert) {
            set.setExtraBlank(record.getExtraText().equalsIgnoreCase(""));
        }

        if (record.isSet(decode(-10847, -5299)) || !isInsert) {
            // Counts the choice texts that are non-null and not whitespace-only, after fillAnswers
            // may have rebuilt the list.
            set.setFilledCount(countNonBlank(
                    FluentIterable.from(set.getFifth()).transform(ChoiceValue.TEXT).toList()));
        }

        // Writes the merged set, then copies its first through fifth values into the status entry.
        // The archive therefore reflects what was saved, not the raw record.
        if (isInsert) {
            ListSet.save(connection, context, set, record.getId(), esignature);
        } else {
            ListSet.update(connection, context, set, record.getId(), esignature);
        }

        EntryStatus status = archive.getStatusEntry();
        status.setFirst(set.getFirst());
        status.setSecond(set.getSecond());
        status.setThird(set.getThird());
        status.setFourth(set.getFourth());
        status.setFifth(set.getFifth());

        // Pushes the choice values into the CHOICES entries of every archive record, converting
        // each ChoiceValue with ChoiceValue.VALUE.
        fillFromList(archives, itemCount, record, set.getFifth(), ChoiceValue.VALUE,
                     ScoreRecord.CHOICES);
    }

    /**
     * Overwrites, position by position, the value entries of one score type in every archive
     * record. It acts only when the record's state check fails and the archive list is non-empty;
     * otherwise it does nothing.
     */
    private <T> void fillFromList(List<ArchiveRecord> archives, int itemCount,
        ItemRecord record, List<T> values, Function<T, String> mapper,
        ScoreRecord scoreType)
        throws ItemException {
        if (!record.getState().equalsIgnoreCase("")) {
            if (!archives.isEmpty()) {
                // ANSWERS compares against the record's answers, and any other score type compares
                // against its items.
                List<String> items = scoreType == ScoreRecord.ANSWERS ? record.getAnswers() : record.getItems();
                int count = items.size();
                // A multiple-answer record with fewer entries than itemCount is rejected before
                // any archive is touched. For example, 2 items against an itemCount of 3 throws
                // ItemException; archives stay unchanged.
                if (record.isMultiple() && count < itemCount) {
                    throw new ItemException(decode(-10844, -4886));
                }

                for (ArchiveRecord archive : archives) {
                    List<ValueEntry> values2 = archive.getValueMap().get(scoreType);
                    int index = 0;
                    for (ValueEntry value : values2) {
                        // Entries past the end of the value list get null text, and the index
                        // advances only while values remain. With 3 values and 5 entries, entries
                        // 4 and 5 get null. Every entry's first field is cleared either way.
                        String text = values.size() > index ? mapper.apply(values.get(index++)) : null;
                        value.setFourth(text);
                        value.setFirst((String) null);
                    }
                }
            }
        }
    }

    /**
     * Saves score settings with the same load-and-merge or fresh-and-set rule as the other
     * writers, then copies the first four values into the archive's score entry.
     */
    final void saveQuestion(ItemRecord record, ArchiveRecord archive,
        SignatureContext esignature) {
        boolean isInsert = record.getState().equalsIgnoreCase("");
        ScoreSet set = isInsert ? ScoreSet.load(connection, record.getId()) : new ScoreSet();

        if (record.isSet(decode(-10838, 3701)) || !isInsert) {
            set.setNumber(Integer.parseInt(record.getNumberText()));
        }

        if (record.isSet(decode(-10818, -5010)) || !isInsert) {
            set.setFirst(record.getName());
        }

        if (record.isSet(decode(-10829, -15367)) || !isInsert) {
            set.setSecond(record.getSection());
        }

        if (record.isSet(decode(-10828, -27353)) || !isInsert) {
            set.setThird(record.getCategory());
        }

        if (record.isSet(decode(-10845, -2046)) || !isInsert) {
            set.setFourth(record.getGroup());
        }

        if (isInsert) {
            ScoreSet.save(connection, set, record.getId(), esignature);
        } else {
            ScoreSet.update(connection, set, record.getId(), esignature);
        }

        ScoreEntry score = archive.getScoreEntry();
        score.setFirst(set.getFirst());
        score.setSecond(set.getSecond());
        score.setThird(set.getThird());
        score.setFourth(set.getFourth());
    }

    /**
     * Saves option settings, including per-slot primary and secondary values. It then copies the
     * name, section, category and group, plus both value arrays, into the archive's key-pair
     * settings under those setters' names.
     */
    final void saveAnswers(ItemRecord record, ArchiveRecord archive,
        SignatureContext esignature) {
        boolean isInsert = record.getState().equalsIgnoreCase("");
        List<String> items = record.getItems();
        String[] values = record.getSecondaryItems();
        OptionSet set = isInsert ? OptionSet.load(connection, record.getId()) : new OptionSet();

        // Flag checks come after !isInsert here, so in update mode record.isSet is never consulted
        // and every field is written.
        if (!isInsert || record.isSet(decode(-10818, -5010))) {
            set.setFirst(record.getName());
        }

        if (!isInsert || record.isSet(decode(-10829, -15367))) {
            set.setSecond(record.getSection());
        }

        // Field flags alternate between the primary and the secondary value of each slot.
        int fieldIndex = 0;
        int answerIndex = 0;
        // Each slot has two consecutive flag numbers, first for the primary value and then for the
        // secondary. Slot 0 uses suffixes 1 and 2, slot 1 uses 3 and 4, and so on up to 2 *
        // SLOT_COUNT. Items and the secondary array must both hold SLOT_COUNT entries for every
        // slot that is written, or get and array access throw.
        while (fieldIndex < OptionSet.SLOT_COUNT * 2) {
            if (!isInsert || record.isSet(decode(-10822, 788) + (fieldIndex + 1))) {
                set.getSixth()[answerIndex] = items.get(answerIndex);
            }
            fieldIndex++;

            if (!isInsert || record.isSet(decode(-10822, 788) + (fieldIndex + 1))) {
                set.getSeventh()[answerIndex] = values[answerIndex];
            }
            fieldIndex++;

            answerIndex++;
        }

        if (!isInsert || record.isSet(decode(-10828, -27353))) {
            set.setThird(record.getCategory());
        }

        if (!isInsert || record.isSet(decode(-10845, -2046))) {
            set.setFourth(record.getGroup());
        }

        if (!isInsert || record.isSet(decode(-10847, -5299))) {
            // The filled count covers only the primary values in the sixth array; secondary values
            // do not count.
            set.setFilledCount(countNonBlank(Lists.newArrayList(set.getSixth())));
        }

        if (isInsert) {
            OptionSet.save(connection, set, record.getId(), esignature);
        } else {
            OptionSet.update(connection, set, record.getId(), esignature);
        }

        KeyPairSettings settings = archive.getKeyPairSettings();
        settings.setHost(set.getFirst());
        settings.setPort(set.getSecond());
        settings.setUser(set.getThird());
        settings.setPassword(set.getFourth());
        // The archive receives the record's full item list and secondary array as given, not the
        // merged arrays from the set.
        settings.setPrimaryValues(items.toArray(new String[items.size()]));
        settings.setSecondaryValues(values);
    }

    /**
     * Saves count settings using the shared merge rule and mirrors the first four values into the
     * archive's count entry.
     */
    final void saveItems(ItemRecord record, ArchiveRecord archive,
        SignatureContext esignature) {
        boolean isInsert = record.getState().equalsIgnoreCase("");
        CountSet set = isInsert ? CountSet.load(connection, record.getId()) : new CountSet();

        if (!isInsert || record.isSet(decode(-10818, -5010))) {
            set.setFirst(record.getName());
        }

        if (!isInsert || record.isSet(decode(-10829, -15367))) {
            set.setSecond(record.getSection());
        }

        if (!isInsert || record.isSet(decode(-10828, -27353))) {
            set.setThird(record.getCategory());
        }

        if (!isInsert || record.isSet(decode(-10845, -2046))) {
            set.setFourth(record.getGroup());
        }

        if (isInsert) {
            CountSet.save(connection, set, record.getId(), esignature);
        } else {
            CountSet.update(connection, set, record.getId(), esignature);
        }

        CountEntry count = archive.getCountEntry();
        count.setFirst(set.getFirst());
        count.setSecond(set.getSecond());
        count.setThird(set.getThird());
        count.setFourth(set.getFourth());
    }

    /**
     * Saves status settings and mirrors them into the archive's detail entry. The fifth value
     * holds the raw number text, so nothing is parsed here.
     */
    final void saveScores(ItemRecord record, ArchiveRecord archive,
        SignatureContext esignature) {
        boolean isInsert = record.getState().equalsIgnoreCase("");
        StatusSet set = isInsert ? StatusSet.load(connection, record.getId()) : new StatusSet();

        // Status is reset to 0 on every call, before any flag checks. A loaded set never keeps its
        // stored status.
        set.setStatus(0);

        if (!isInsert || record.isSet(decode(-10818, -5010))) {
            set.setFirst(record.getName());
        }

        if (!isInsert || record.isSet(decode(-10838, 3701))) {
            set.setFifth(record.getNumberText());
        }

        if (!isInsert || record.isSet(decode(-10829, -15367))) {
            set.setSecond(record.getSection());
        }

        if (!isInsert || record.isSet(decode(-10828, -27353))) {
            set.setThird(record.getCategory());
        }

        if (!isInsert || record.isSet(decode(-10845, -2046))) {
            set.setFourth(record.getGroup());
        }

        if (isInsert) {
            StatusSet.save(connection, set, record.getId(), esignature);
        } else {
            StatusSet.update(connection, set, record.getId(), esignature);
        }

        DetailEntry detail = archive.getDetailEntry();
        detail.setFirst(set.getFirst());
        detail.setSecond(set.getSecond());
        detail.setThird(set.getThird());
        detail.setFourth(set.getFourth());
        detail.setSixth(set.getFifth());
    }

    /**
     * Saves note settings plus owner and region, and mirrors them into the archive's owner
     * settings. Owner and region go to the archive even when they were not flagged for the set.
     */
    final void saveRecordInfo(ItemRecord record, ArchiveRecord archive,
        SignatureContext esignature) {
        boolean isInsert = record.getState().equalsIgnoreCase("");

        String owner = record.getOwner();
        String region = record.getRegion();
        // Null number text becomes 0 instead of throwing. Non-numeric text still throws
        // NumberFormatException before anything is loaded or saved.
        int number = record.getNumberText() == null ? 0 : Integer.parseInt(record.getNumberText());

        NoteSet note = isInsert ? NoteSet.load(connection, record.getId()) : new NoteSet();

        if (!isInsert || record.isSet(decode(-10818, -5010))) {
            note.setFirst(record.getName());
        }

        if (!isInsert || record.isSet(decode(-10836, -15252))) {
            note.setSeventh(owner);
        }

        if (!isInsert || record.isSet(decode(-10823, -926))) {
            note.setSixth(region);
        }

        if (!isInsert || record.isSet(decode(-10829, -15367))) {
            note.setSecond(record.getSection());
        }

        if (!isInsert || record.isSet(decode(-10828, -27353))) {
            note.setThird(record.getCategory());
        }

        if (!isInsert || record.isSet(decode(-10845, -2046))) {
            note.setFourth(record.getGroup());
        }

        if (!isInsert || record.isSet(decode(-10838, 3701))) {
            note.setNumber(number);
        }

        if (isInsert) {
            NoteSet.save(connection, note, record.getId(), esignature);
        } else {
            NoteSet.update(connection, note, record.getId(), esignature);
        }

        OwnerSettings settings = archive.getOwnerSettings();
        settings.setFirst(note.getFirst());
        settings.setSecond(note.getSecond());
        settings.setThird(note.getThird());
        settings.setFourth(note.getFourth());
        settings.setSeventh(owner);
        settings.setSixth(region);
    }

    /**
     * Saves choice settings, mirrors them into the archive's item-list settings, then pushes
     * choice values into every archive's CHOICES entries.
     */
    final void saveOptions(ItemRecord record, ArchiveRecord archive,
        List<ArchiveRecord> archives, SignatureContext esignature) throws ItemException {
        boolean isInsert = record.getState().equalsIgnoreCase("");
        ChoiceSet set = isInsert ? ChoiceSet.load(connection, record.getId()) : new ChoiceSet();

        if (!isInsert || record.isSet(decode(-10838, 3701))) {
            // The fifth value stores the number text after it passes through
            // NameFormatter.displayName.
            set.setFifth(NameFormatter.displayName(record.getNumberText()));
        }

        if (!isInsert || record.isSet(decode(-10827, 12168))) {
            set.setExtraBlank(record.getExtraText().equalsIgnoreCase(""));
        }

        set.setActive("".equalsIgnoreCase(""));

        if (!isInsert || record.isSet(decode(-10818, -5010))) {
            set.setFirst(record.getName());
        }

        if (!isInsert || record.isSet(decode(-10829, -15367))) {
            set.setSecond(record.getSection());
        }

        // Runs after name and section are merged but before category and group; fillAnswers only
        // touches the choice list, so this order has no effect on those fields.
        fillAnswers(record, isInsert, set.getFifth());

        if (!isInsert || record.isSet(decode(-10828, -27353))) {
            set.setThird(record.getCategory());
        }

        if (!isInsert || record.isSet(decode(-10845, -2046))) {
            set.setFourth(record.getGroup());
        }

        // Read after fillAnswers. When the list was rebuilt, this count reflects the set's state
        // at this point and becomes the minimum for the multiple-answer check in fillFromList.
        int itemCount = set.getEighth();

        if (record.isSet(decode(-10847, -5299)) || !isInsert) {
            set.setFilledCount(countNonBlank(
                    FluentIterable.from(set.getFifth()).transform(ChoiceValue.TEXT).toList()));
        }

        if (record.getState().equalsIgnoreCase("")) {
            ChoiceSet.save(connection, context, set, record.getId(), esignature);
        } else {
            ChoiceSet.update(connection, context, set, record.getId(), esignature);
        }

        // Copies the saved set, not the record, into the archive's list settings, including the
        // possibly rebuilt choice list.
        ItemListSettings listSettings = archive.getItemListSettings();
        listSettings.setName(set.getFirst());
        listSettings.setLabel(set.getSecond());
        listSettings.setTitle(set.getThird());
        listSettings.setDescription(set.getFourth());
        listSettings.setItems(set.getFifth());

        fillFromList(archives, itemCount, record, set.getFifth(), ChoiceValue.VALUE,
                     ScoreRecord.CHOICES);
    }

    /**
     * Replaces the given list in place with one ChoiceValue per record item, for updates or for
     * multiple-answer inserts. Because it clears the caller's list, the set that owns it sees the
     * new items directly. An empty item list leaves the list empty.
     */
    private void fillAnswers(ItemRecord record, boolean isInsert, List<ChoiceValue> items) {
        if (!isInsert || record.isMultiple()) {
            List<String> answers = record.getItems();
            items.clear();
            for (String answer : answers) {
                ChoiceValue item = new ChoiceValue(answer);
                items.add(item);
            }
        }
    }

    /**
     * Saves a transcript-style answer record and mirrors it into the archive's transcript entry,
     * then pushes answer texts into every archive's ANSWERS entries. Unlike the other writers,
     * isInsert here comes from isCustom: when it is true, the stored record is loaded, merged
     * field by field and updated; otherwise a full record is built from the request and saved.
     */
    final void saveAnswerRecord(ItemRecord record, ArchiveRecord archive,
        List<ArchiveRecord> archives, SignatureContext esignature)
        throws SQLException, ItemException {
        boolean isInsert = record.isCustom();
        String owner = record.getOwner();
        String region = record.getRegion();
        String course = record.getCourse();
        String unit = record.getUnit();
        String level = record.getLevelName();

        // Building the new record parses the number text eagerly, so null or non-numeric text
        // throws before anything is written.
        AnswerRecord values = isInsert ? AnswerRecord.load(connection, record.getId()) : new AnswerRecord(
                record.getName(), owner, region, Integer.parseInt(record.getNumberText()),
                course, unit, level, record.getAnswers(),
                record.getSection(), record.getCategory(), record.getGroup());

        // Captured before answers are merged; this is the minimum answer count used by
        // fillFromList for multiple-answer records.
        int itemCount = values.getEighth();

        if (isInsert) {
            if (record.isSet(decode(-10818, -5010))) {
                values.setName(record.getName());
            }

            if (record.isSet(decode(-10836, -15252))) {
                values.setOwner(owner);
            }

            if (record.isSet(decode(-10823, -926))) {
                values.setRegion(region);
            }

            if (record.isSet(decode(-10838, 3701))) {
                values.setNumber(Integer.parseInt(record.getNumberText()));
            }

            if (record.isSet(decode(-10835, 6867))) {
                values.setCourse(course);
            }

            if (record.isSet(decode(-10839, 1577))) {
                values.setUnit(unit);
            }

            if (record.isSet(decode(-10843, 27028))) {
                values.setLevelName(level);
            }

            // Checks 10 answer flags, with suffixes MAX_SLOTS + 1 through MAX_SLOTS * 2 +
            // MAX_SLOTS, that is 6 to 15. A flagged index replaces the existing answer at i when
            // there is one. Otherwise it appends, so it lands at the list's current size rather
            // than at i. For example, with 2 stored answers and only i = 4 flagged, the new answer
            // becomes element 2. Record items must reach every flagged index.
            for (int i = 0; i < MAX_SLOTS * 2; i++) {
                if (record.isSet(decode(-10822, 788) + (i + 1 + MAX_SLOTS))) {
                    if (values.getAnswers().size() > i) {
                        values.getAnswers().set(i, new AnswerValue(record.getItems().get(i)));
                    } else {
                        values.getAnswers().add(new AnswerValue(record.getItems().get(i)));
                    }
                }
            }

            if (record.isSet(decode(-10829, -15367))) {
                values.setSection(record.getSection());
            }

            if (record.isSet(decode(-10828, -27353))) {
                values.setCategory(record.getCategory());
            }

            if (record.isSet(decode(-10845, -2046))) {
                values.setGroup(record.getGroup());
            }

            // The merged record is written as an update; the freshly built record in the else
            // branch is written as a new save.
            values.update(connection, context, record.getId(), esignature);
        } else {
            values.save(connection, context, record.getId(), esignature);
        }

        // Owner, region, course, unit and level come from the request, while the first four values
        // and the answers come from the saved record.
        TranscriptEntry transcript = archive.getTranscriptEntry();
        transcript.setFirst(values.getFirst());
        transcript.setSecond(values.getSecond());
        transcript.setThird(values.getThird());
        transcript.setFourth(values.getFourth());
        transcript.setOwner(owner);
        transcript.setRegion(region);
        transcript.setCourse(course);
        transcript.setUnit(unit);
        transcript.setLevelName(level);
        transcript.setAnswers(values.getAnswers());

        fillFromList(archives, itemCount, record, values.getAnswers(), AnswerValue.TEXT,
                     ScoreRecord.ANSWERS);
    }

    /**
     * Counts entries that are non-null and contain at least one non-whitespace character. For
     * example, "a", "  ", null and "b" give 2; an empty list gives 0.
     */
    private final int countNonBlank(List<String> answers) {
        int count = 0;
        for (String answer : answers) {
            if ((answer != null) && (answer.trim().length() > 0)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs a named query with the id as its only string parameter and reads the outcome as a
     * Boolean through the shared boolean handler. A null result from the handler would throw on
     * booleanValue.
     */
    public static final boolean exists(Connection connection, String id) {
        String queryName = decode(-10834, 8752);
        return new SqlQuery(decode(-10819, 21858), queryName, new StringParameter(id)).queryList(connection,
                                                                      ConnectionSource.BOOLEAN_HANDLER).booleanValue();
    }

    /**
     * Runs a named query keyed by id and pool id. InsertIdHandler receives the context,
     * connection, pool, id and name, so it can act on the result, and the call returns its
     * integer.
     */
    public static final int insertAndGetId(Connection connection, int poolId, String id,
        String name, AssessmentContext context) {
        String queryName = decode(-10846, -14836);
        return new SqlQuery(decode(-10825, -6781), queryName, new StringParameter(id), new IntValue(poolId)).queryList(
                connection, new InsertIdHandler(context, connection, poolId, id, name)).intValue();
    }

    /**
     * Removes the item from the pool with an update keyed by item id, pool id and set id. It then
     * deletes the permissions stored under the question-pool object key for that item id. The two
     * steps run in this order on the same connection, with no rollback here if the second fails.
     */
    private static final void removeFromPool(Connection connection, int itemId, int poolId,
        String setId, String poolName) {
        String queryName = decode(-10817, 4366);
        new SqlQuery(decode(-10826, -17691), queryName, new IntValue(itemId), new IntValue(poolId),
                     new StringParameter(setId)).update(connection);

        PermissionManager.deletePermissions(connection,
                                            PermissionManager.objectKey(ObjectType.QUESTION_POOL.getCode(),
                                                                        itemId),
                                            ObjectType.QUESTION_POOL, poolName);
    }

    /**
     * For new items: saves the sequence, then inserts the full layout exactly as given, nulls
     * included.
     */
    private static void insertDetails(String itemId, int sequence, LayoutSpec layout,
        Connection connection, SignatureContext esignature) {
        PairLoader pairLoader = new PairLoader(connection);
        pairLoader.saveSequence(itemId, sequence, esignature);
        pairLoader.insertLayout(itemId, layout, esignature);
    }

    /**
     * For existing items: merges the incoming layout over the stored one field by field, where a
     * null incoming field keeps the stored value. For example, incoming (null, x, null, null) over
     * stored (a, b, c, d) saves (a, x, c, d). If the stored layout is null, any null incoming
     * field throws.
     */
    private static void updateDetails(String itemId, int sequence, LayoutSpec layout,
        Connection connection, SignatureContext esignature) {
        PairLoader pairLoader = new PairLoader(connection);
        LayoutSpec existingLayout = pairLoader.loadLayout(itemId);

        String display = layout.getFirst() == null ? existingLayout.getFirst() : layout.getFirst();
        String answer = layout.getSecond() == null ? existingLayout.getSecond() : layout.getSecond();
        String resource = layout.getThird() == null ? existingLayout.getThird() : layout.getThird();
        String scoring = layout.getFourth() == null ? existingLayout.getFourth() : layout.getFourth();

        LayoutSpec updatedLayout = new LayoutSpec(display, answer, resource, scoring);

        pairLoader = new PairLoader(connection);
        pairLoader.saveSequence(itemId, sequence, esignature);
        pairLoader.updateLayout(itemId, updatedLayout, esignature);
    }

    /**
     * Package-level entry point that delegates straight to removeFromPool.
     */
    static void deleteFromPool(Connection connection, int itemId, int poolId,
        String setId, String poolName) {
        removeFromPool(connection, itemId, poolId, setId, poolName);
    }

    /**
     * Maps an id to a table slot and decodes that entry once, caching the interned result. The
     * slot is the low 16 bits of id XOR 0xffffd5b8; for example, -10824 is 0xffffd5b8 itself, so
     * it maps to slot 0. The slot must fall within the 30-entry table, or array access throws.
     */
    private static String decode(int id, int seed) {
        int index = (id ^ 0xffffd5b8) & 0xffff;
        if (STRING_CACHE[index] == null) {
            char[] chars = STRINGS[index].toCharArray();
            int shift;
            // The first character's low byte selects a shift from a fixed 256-entry table. This
            // ties the key to each entry's own content as well as to the seed.
            switch (chars[0] & 0xff) {
                case 0: shift = 175; break;
                case 1: shift = 153; break;
                case 2: shift = 201; break;
                case 3: shift = 112; break;
                case 4: shift = 60; break;
                case 5: shift = 145; break;
                case 6: shift = 94; break;
                case 7: shift = 56; break;
                case 8: shift = 26; break;
                case 9: shift = 139; break;
                case 10: shift = 162; break;
                case 11: shift = 62; break;
                case 12: shift = 83; break;
                case 13: shift = 220; break;
                case 14: shift = 152; break;
                case 15: shift = 200; break;
                case 16: shift = 90; break;
                case 17: shift = 14; break;
                case 18: shift = 223; break;
                case 19: shift = 70; break;
                case 20: shift = 6; break;
                case 21: shift = 77; break;
                case 22: shift = 57; break;
                case 23: shift = 79; break;
                case 24: shift = 143; break;
                case 25: shift = 85; break;
                case 26: shift = 54; break;
                case 27: shift = 234; break;
                case 28: shift = 142; break;
                case 29: shift = 81; break;
                case 30: shift = 103; break;
                case 31: shift = 228; break;
                case 32: shift = 177; break;
                case 33: shift = 117; break;
                case 34: shift = 66; break;
                case 35: shift = 187; break;
                case 36: shift = 170; break;
                case 37: shift = 230; break;
                case 38: shift = 29; break;
                case 39: shift = 49; break;
                case 40: shift = 98; break;
                case 41: shift = 159; break;
                case 42: shift = 46; break;
                case 43: shift = 186; break;
                case 44: shift = 243; break;
                case 45: shift = 0; break;
                case 46: shift = 251; break;
                case 47: shift = 25; break;
                case 48: shift = 188; break;
                case 49: shift = 165; break;
                case 50: shift = 74; break;
                case 51: shift = 172; break;
                case 52: shift = 68; break;
                case 53: shift = 17; break;
                case 54: shift = 16; break;
                case 55: shift = 134; break;
                case 56: shift = 209; break;
                case 57: shift = 249; break;
                case 58: shift = 84; break;
                case 59: shift = 18; break;
                case 60: shift = 110; break;
                case 61: shift = 11; break;
                case 62: shift = 24; break;
                case 63: shift = 50; break;
                case 64: shift = 190; break;
                case 65: shift = 205; break;
                case 66: shift = 233; break;
                case 67: shift = 221; break;
                case 68: shift = 28; break;
                case 69: shift = 27; break;
                case 70: shift = 237; break;
                case 71: shift = 222; break;
                case 72: shift = 91; break;
                case 73: shift = 82; break;
                case 74: shift = 235; break;
                case 75: shift = 108; break;
                case 76: shift = 87; break;
                case 77: shift = 167; break;
                case 78: shift = 213; break;
                case 79: shift = 197; break;
                case 80: shift = 148; break;
                case 81: shift = 41; break;
                case 82: shift = 23; break;
                case 83: shift = 136; break;
                case 84: shift = 102; break;
                case 85: shift = 154; break;
                case 86: shift = 30; break;
                case 87: shift = 206; break;
                case 88: shift = 164; break;
                case 89: shift = 146; break;
                case 90: shift = 20; break;
                case 91: shift = 105; break;
                case 92: shift = 45; break;
                case 93: shift = 19; break;
                case 94: shift = 132; break;
                case 95: shift = 55; break;
                case 96: shift = 147; break;
                case 97: shift = 80; break;
                case 98: shift = 52; break;
                case 99: shift = 181; break;
                case 100: shift = 48; break;
                case 101: shift = 193; break;
                case 102: shift = 115; break;
                case 103: shift = 216; break;
                case 104: shift = 215; break;
                case 105: shift = 161; break;
                case 106: shift = 58; break;
                case 107: shift = 65; break;
                case 108: shift = 78; break;
                case 109: shift = 106; break;
                case 110: shift = 207; break;
                case 111: shift = 9; break;
                case 112: shift = 133; break;
                case 113: shift = 151; break;
                case 114: shift = 210; break;
                case 115: shift = 15; break;
                case 116: shift = 36; break;
                case 117: shift = 199; break;
                case 118: shift = 59; break;
                case 119: shift = 192; break;
                case 120: shift = 88; break;
                case 121: shift = 86; break;
                case 122: shift = 212; break;
                case 123: shift = 242; break;
                case 124: shift = 158; break;
                case 125: shift = 180; break;
                case 126: shift = 160; break;
                case 127: shift = 13; break;
                case 128: shift = 92; break;
                case 129: shift = 121; break;
                case 130: shift = 217; break;
                case 131: shift = 4; break;
                case 132: shift = 144; break;
                case 133: shift = 185; break;
                case 134: shift = 255; break;
                case 135: shift = 226; break;
                case 136: shift = 254; break;
                case 137: shift = 128; break;
                case 138: shift = 99; break;
                case 139: shift = 127; break;
                case 140: shift = 246; break;
                case 141: shift = 130; break;
                case 142: shift = 250; break;
                case 143: shift = 238; break;
                case 144: shift = 189; break;
                case 145: shift = 71; break;
                case 146: shift = 240; break;
                case 147: shift = 219; break;
                case 148: shift = 253; break;
                case 149: shift = 33; break;
                case 150: shift = 47; break;
                case 151: shift = 8; break;
                case 152: shift = 118; break;
                case 153: shift = 204; break;
                case 154: shift = 174; break;
                case 155: shift = 43; break;
                case 156: shift = 53; break;
                case 157: shift = 208; break;
                case 158: shift = 100; break;
                case 159: shift = 248; break;
                case 160: shift = 138; break;
                case 161: shift = 114; break;
                case 162: shift = 3; break;
                case 163: shift = 203; break;
                case 164: shift = 101; break;
                case 165: shift = 173; break;
                case 166: shift = 122; break;
                case 167: shift = 39; break;
                case 168: shift = 239; break;
                case 169: shift = 171; break;
                case 170: shift = 214; break;
                case 171: shift = 116; break;
                case 172: shift = 163; break;
                case 173: shift = 31; break;
                case 174: shift = 21; break;
                case 175: shift = 131; break;
                case 176: shift = 166; break;
                case 177: shift = 107; break;
                case 178: shift = 191; break;
                case 179: shift = 184; break;
                case 180: shift = 38; break;
                case 181: shift = 179; break;
                case 182: shift = 35; break;
                case 183: shift = 95; break;
                case 184: shift = 149; break;
                case 185: shift = 196; break;
                case 186: shift = 75; break;
                case 187: shift = 245; break;
                case 188: shift = 182; break;
                case 189: shift = 51; break;
                case 190: shift = 72; break;
                case 191: shift = 176; break;
                case 192: shift = 34; break;
                case 193: shift = 63; break;
                case 194: shift = 129; break;
                case 195: shift = 44; break;
                case 196: shift = 224; break;
                case 197: shift = 178; break;
                case 198: shift = 232; break;
                case 199: shift = 157; break;
                case 200: shift = 126; break;
                case 201: shift = 195; break;
                case 202: shift = 125; break;
                case 203: shift = 229; break;
                case 204: shift = 64; break;
                case 205: shift = 61; break;
                case 206: shift = 140; break;
                case 207: shift = 32; break;
                case 208: shift = 120; break;
                case 209: shift = 124; break;
                case 210: shift = 97; break;
                case 211: shift = 123; break;
                case 212: shift = 169; break;
                case 213: shift = 22; break;
                case 214: shift = 2; break;
                case 215: shift = 12; break;
                case 216: shift = 137; break;
                case 217: shift = 202; break;
                case 218: shift = 89; break;
                case 219: shift = 194; break;
                case 220: shift = 37; break;
                case 221: shift = 247; break;
                case 222: shift = 241; break;
                case 223: shift = 227; break;
                case 224: shift = 218; break;
                case 225: shift = 5; break;
                case 226: shift = 119; break;
                case 227: shift = 183; break;
                case 228: shift = 168; break;
                case 229: shift = 156; break;
                case 230: shift = 109; break;
                case 231: shift = 244; break;
                case 232: shift = 96; break;
                case 233: shift = 73; break;
                case 234: shift = 141; break;
                case 235: shift = 231; break;
                case 236: shift = 113; break;
                case 237: shift = 1; break;
                case 238: shift = 225; break;
                case 239: shift = 135; break;
                case 240: shift = 104; break;
                case 241: shift = 236; break;
                case 242: shift = 111; break;
                case 243: shift = 40; break;
                case 244: shift = 7; break;
                case 245: shift = 76; break;
                case 246: shift = 252; break;
                case 247: shift = 211; break;
                case 248: shift = 150; break;
                case 249: shift = 93; break;
                case 250: shift = 67; break;
                case 251: shift = 10; break;
                case 252: shift = 42; break;
                case 253: shift = 198; break;
                case 254: shift = 155; break;
                default: shift = 69; break;
            }
            // The seed's low byte feeds the even-position key and its second byte feeds the
            // odd-position key, each reduced by the shift and wrapped into 0 to 255. For example,
            // seed 6277 is 0x1885, giving low byte 133 and high byte 24; with a shift of 200, the
            // even key is 133 - 200 + 256 = 189.
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions keep separate rolling keys. After each character, its key is
            // rotated right by 3 within 8 bits and XORed with the decoded character. Each output
            // therefore depends on all earlier characters of the same parity, so an entry must be
            // decoded from the start.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Caches the interned string so later calls with any id that maps to this slot skip
            // the decoding and return the same instance, whatever seed they pass.
            STRING_CACHE[index] = new String(chars).intern();
        }
        return STRING_CACHE[index];
    }
}
