/*
 * Turns option questions and stored pricing records into form entries, and turns submitted request
 * values back into stored estimate items. It also condenses stored items into a price index keyed
 * by group. buildPageMap loads the stored items for a source and type and groups them by GroupKey,
 * then builds one FormEntry per question option, dispatching on the option's field format.
 * storeRecords deletes the old rows, flattens the page map and builds items from the request
 * parameters, then saves each one with the session user's id. buildIndex and computeAverage turn
 * grouped items either into count-weighted averages or into quote results. Each constructor fills
 * a different subset of fields, so only the methods that use those fields work on an instance.
 */
package com.lorlator.custom.porsche.estimate;

import com.google.common.base.Optional;
import com.lorlator.appl.advert.OptionChoice;
import com.lorlator.appl.advert.ScoreFormat;
import com.lorlator.appl.advert.format.FieldFormat;
import com.lorlator.appl.advert.grading.ConditionOperator;
import com.lorlator.appl.advert.grading.ConditionTerm;
import com.lorlator.appl.advert.grading.ConditionTypeMap;
import com.lorlator.appl.advert.grading.RatingCondition;
import com.lorlator.appl.advert.grading.RuleAction;
import com.lorlator.appl.advert.grading.StatsCondition;
import com.lorlator.appl.advert.grading.TermEntity;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.review.assessment.QuestionOption;
import com.lorlator.core.ContentContext;
import com.lorlator.custom.porsche.data.pricing.store.PricingStore;
import com.lorlator.custom.porsche.form.entry.ChoiceEntry;
import com.lorlator.custom.porsche.form.entry.CodedEntry;
import com.lorlator.custom.porsche.form.entry.EntryParameter;
import com.lorlator.custom.porsche.form.entry.FormEntry;
import com.lorlator.custom.porsche.form.entry.IndexedParameter;
import com.lorlator.custom.porsche.form.entry.LabelEntry;
import com.lorlator.custom.porsche.form.entry.RatedEntry;
import com.lorlator.custom.porsche.form.entry.StatsEntry;
import com.lorlator.dao.appl.pricing.options.PricingDao;
import com.lorlator.dao.appl.pricing.options.RatingDefinition;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class EstimateBuilder {

  /**
   * Record sets read by buildIndex; the list constructor copies the caller's list into a new
   * ArrayList.
   */
  private List<RecordSet> records;
  private PricingStore pricingStore;
  private PricingDao pricingDao;

  private ResourceBundle bundle;
  private Connection connection;

  private String code;
  private List<Question> sections;
  private String make;
  private String model;

  private static final String lookupKey = "";

  /**
   * Shared format whose getLabel supplies the caption for every label entry built by
   * newLabelEntry.
   */
  final RuleAction lock = new RuleAction(4);

  private ContentContext session;
  private SignatureContext signer;

  /**
   * Request parameters by name, as arrays of values; buildItems reads only the first value of
   * each.
   */
  private Map<String, String[]> parameters;

  public EstimateBuilder() {
  }

  /**
   * Only records is set, which is enough for buildIndex and computeAverage.
   */
  public EstimateBuilder(List<RecordSet> records) {
    this.records = new ArrayList<>(records);
  }

  /**
   * Sets the make, model and sections that getCandidateMap passes to buildPageMap.
   */
  public EstimateBuilder(ResourceBundle bundle, Connection connection, String code, List<Question> sections,
      String make, String model) {
    this.pricingDao = new PricingDao(connection);
    this.pricingStore = new PricingStore(connection);
    this.bundle = bundle;

    this.connection = connection;
    this.code = code;
    this.sections = sections;
    this.make = make;
    this.model = model;
  }

  /**
   * Sets only the two data-access objects, enough for findRecord, removeRecords and
   * loadGroupedRecords.
   */
  public EstimateBuilder(Connection connection) {
    this.pricingDao = new PricingDao(connection);
    this.pricingStore = new PricingStore(connection);
  }

  /**
   * storeRecords needs this constructor, because it reads session, signer and parameters.
   */
  public EstimateBuilder(ResourceBundle bundle, Connection connection, ContentContext session,
      Map<String, String[]> parameters, SignatureContext signer) {
    this.bundle = bundle;
    this.connection = connection;
    this.session = session;

    this.pricingDao = new PricingDao(connection);
    this.pricingStore = new PricingStore(connection);

    this.signer = signer;
    this.parameters = parameters;
  }

  /**
   * Concatenates the entries of every page. Pages come from HashMap values, so neither page order
   * nor position order is guaranteed.
   */
  private List<FormEntry> flattenPages(String make, String model, List<Question> sections) {

    final List<FormEntry> fields = new ArrayList<>();

    final Map<Integer, Map<Integer, FormEntry>> map = this.buildPageMap(make, model, sections);
    final Iterator<Map<Integer, FormEntry>> pageIter = map.values().iterator();
    while (pageIter.hasNext()) {
      final Map<Integer, FormEntry> item = pageIter.next();
      final Collection<FormEntry> items = item.values();
      fields.addAll(items);
    }

    return fields;
  }

  public void removeRecords(String source, String type, String serialNumber) {
    this.pricingStore.deleteItems(source, type, serialNumber);
  }

  /**
   * Deleting first makes a repeated submission replace the stored rows instead of adding to them.
   * The source and type also serve as make and model when the pages are built.
   */
  public void storeRecords(String source, String type, String serialNumber, List<Question> sections) {
    removeRecords(source, type, serialNumber);

    List<FormEntry> fields = flattenPages(source, type, sections);
    List<EstimateItem> items = this.buildItems(source, type, serialNumber, this.parameters, fields);

    for (EstimateItem item : items) {
      // Each saved item is stamped with the id of the current session user.
      item.setUserId(this.session.getUser().getId());
      this.pricingStore.saveItem(item, this.signer);
    }
  }

  /**
   * For each set, averages go in first and candidates are put over them. A key that gets both
   * keeps the candidate, and a key repeated in a later set replaces the earlier result.
   */
  public Map<GroupKey, PriceResult> buildIndex() {
    final Map<GroupKey, PriceResult> priceIndex = new HashMap<>();
    Iterator<RecordSet> setIter = records.iterator();
    while (setIter.hasNext()) {
      RecordSet set = (RecordSet) setIter.next();
      Map<GroupKey, Map<String, EstimateItem>> grouped = groupByKey(set);

      Map<GroupKey, PriceResult> optionalMap = toOptionalMap(grouped);

      priceIndex.putAll(optionalMap);

      Map<GroupKey, PriceResult> candidateMap = toCandidates(grouped);
      priceIndex.putAll(candidateMap);
    }

    return priceIndex;
  }

  /**
   * Walks each group's items until the first counted item. A SpecialItem with condition id 4
   * yields a DirectEstimate and the walk goes on, so a later item can replace it. Any other item
   * yields a ListedQuote over the whole group and ends the walk. For example, for the items
   * [special 4, plain], the DirectEstimate is replaced by the ListedQuote. A group that begins
   * with a counted item gets no entry here.
   */
  private Map<GroupKey, PriceResult> toCandidates(Map<GroupKey, Map<String, EstimateItem>> grouped) {
    final Map<GroupKey, PriceResult> candidateMap = new HashMap<>();

    final Iterator<GroupKey> keyIter = grouped.keySet().iterator();
    while (keyIter.hasNext()) {
      final GroupKey key = keyIter.next();
      final Map<String, EstimateItem> group = grouped.get(key);
      final List<EstimateItem> listed = new ArrayList<>(group.values());
      if ((listed == null) || listed.isEmpty()) {
        continue;
      }

      for (EstimateItem next : listed) {
        if (next instanceof CountedItem) {
          break;
        }

        final PriceResult result;
        boolean isCandidate = false;
        if ((next instanceof SpecialItem) && (4 == next.getConditionId())) {
          result = new DirectEstimate(next);
        } else {
          result = new ListedQuote(key.getSource(), key.getFormId(), listed);
          isCandidate = true;
        }
        candidateMap.put(key, result);
        if (isCandidate) {
          break;
        }
      }
    }

    return candidateMap;
  }

  /**
   * Keeps only the groups in which computeAverage finds every item counted; each one is stored as
   * its AveragePrice.
   */
  private Map<GroupKey, PriceResult> toOptionalMap(Map<GroupKey, Map<String, EstimateItem>> grouped) {
    Map<GroupKey, PriceResult> map = new HashMap<>();

    final Iterator<GroupKey> keyIter = grouped.keySet().iterator();
    while (keyIter.hasNext()) {
      final GroupKey key = keyIter.next();
      final Map<String, EstimateItem> item = grouped.get(key);
      final ArrayList<EstimateItem> itemList = new ArrayList<>(item.values());
      Optional<AveragePrice> optional = computeAverage(key.getSource(), key.getFormId(), itemList);
      if (!optional.isPresent()) {
        continue;
      }
      map.put(key, optional.get());
    }

    return map;
  }

  /**
   * Example: counts 2 and 3 at prices 100 and 200 give a total of 2*100+3*200=800 over a count of
   * 5, so 160. An empty list, or a zero total or count, yields a present average of 0.0.
   */
  public Optional<AveragePrice> computeAverage(String year, String sourceCode, List<EstimateItem> items) {
    // Count-weighted average of the prices; absent as soon as one item is not a counted item.
    double count = 0.0D;
    double totalPrice = 0.0D;
    boolean isCountedItem = true;
    for (EstimateItem item : items) {
      if (!(item instanceof CountedItem)) {
        isCountedItem = false;
        break;
      }
      final CountedItem countedItem = (CountedItem) item;

      int i = countedItem.getCount();
      int p = countedItem.getPrice();
      count += i;
      totalPrice += i * p;

    }

    if (!isCountedItem) {
      return Optional.absent();
    }

    double avgPrice = 0.0D;
    if ((totalPrice > 0.0D) && (count > 0.0D)) {
      avgPrice = totalPrice / count;
    }

    return Optional.of(new AveragePrice(year, sourceCode, avgPrice));
  }

  /**
   * Groups items by source, form id, option code and page. Inside a group they are keyed by
   * parameter name, so a later item with the same parameter name replaces an earlier one.
   */
  private Map<GroupKey, Map<String, EstimateItem>> groupByKey(RecordSet set) {
    Map<GroupKey, Map<String, EstimateItem>> grouped = new HashMap<>();
    Iterator<EstimateItem> itemIter = set.getItems().iterator();
    while (itemIter.hasNext()) {
      EstimateItem item = (EstimateItem) itemIter.next();
      final GroupKey key =
          new GroupKey(item.getSource(), item.getFormId(), item.getOptionCode(), item.getPage());
      Map<String, EstimateItem> map = grouped.get(key);
      if (map == null) {
        map = new HashMap<>();
        map.put(item.getParameterName(), item);
        grouped.put(key, map);
      } else {
        map.put(item.getParameterName(), item);
        grouped.put(key, map);
      }
    }

    return grouped;
  }

  /**
   * Makes one item for each entry parameter that has a request value, and skips parameters that
   * have none.
   */
  private List<EstimateItem> buildItems(String source, String type, String serialNumber, Map<String, String[]> params, List<FormEntry> fields) {
    final List<EstimateItem> work = new ArrayList<>();
    for (FormEntry field : fields) {
      final List<EntryParameter> representations = field.getParameters();
      Map<Integer, OptionChoice> labels = null;
      if (field instanceof ChoiceEntry) {
        labels = ((ChoiceEntry) field).getChoices();
      }

      final Iterator<EntryParameter> entryIter = representations.iterator();
      while (entryIter.hasNext()) {
        final EntryParameter entry = entryIter.next();
        String code = entry.getName();

        Optional<String> optional = firstValue(params.get(code));

        if (!optional.isPresent()) {
          continue;
        }

        int qty = 1;
        String value;
        String label = null;
        // Every entry except a label entry must have a numeric first value, because it becomes the
        // quantity; a non-numeric value makes Integer.valueOf throw NumberFormatException. A label
        // entry keeps quantity 1 and stores the raw text.
        if (!(field instanceof LabelEntry)) {
          qty = Integer.valueOf(optional.get());
          value = optional.get();
        } else {
          value = (String) optional.get();
        }

        // The index stays -1 for parameters that are not indexed.
        int ssi = -1;
        if ((entry instanceof IndexedParameter)) {
          IndexedParameter ssic = (IndexedParameter) entry;
          ssi = ssic.getIndex();
        }

        // Stats, rated and coded entries store the parameter's index as the value instead of the
        // submitted text.
        if (((field instanceof StatsEntry))
            || ((field instanceof RatedEntry)) || ((field instanceof CodedEntry))) {
          value = String.valueOf(ssi);
        }

        // For choice entries, the index selects the option choice. Its label and value replace the
        // submitted text, and with no match the earlier value stays.
        if (((field instanceof ChoiceEntry))
            && (labels != null)
            && (!labels.isEmpty())) {

          final OptionChoice it = labels.get(ssi);
          if (it != null) {
            label = it.getLabel();
            value = it.getValue();
          }
        }

        final EstimateItem rec = new EstimateItem(null,  source,
            type, serialNumber, field
            .getOptionCode(),  field
            .getPosition(),  field
            .getPage(), field
            .getConditionId(),
            qty, label, value, code);

        work.add(rec);
      }
    }
    return work;
  }

  /**
   * Returns absent when nothing is stored, and never an empty set.
   */
  public Optional<RecordSet> findRecord(String source, String type) {
    final List<EstimateItem> items = this.pricingStore.loadItems(source, type);
    if ((items == null) || (items.isEmpty())) {
      return Optional.absent();
    }

    // The set takes its year from the form id of the first loaded item.
    final String year = ((EstimateItem) items.get(0)).getFormId();
    final RecordSet set = new RecordSet(source, year);
    set.setItems(items);

    return Optional.of(set);
  }

  /**
   * Builds a temporary rated entry whose points come from the lookupKey request value and whose
   * position is value parsed as an int. One item is made for each of its parameters that has a
   * numeric request value, which becomes the quantity.
   */
  public Optional<AveragePrice> buildAverageFor(String key, String sourceCode, int pageNum, String value, String code, Map<String, String[]> params) {
    List<EstimateItem> items = new ArrayList<>();
    Optional<String> optional = firstValue(params.get(lookupKey));
    if (!optional.isPresent()) {
      return Optional.absent();
    }

    // A missing lookupKey value returns absent; a non-numeric one throws NumberFormatException.
    int item = Integer.valueOf((String) optional.get()).intValue();

    FormEntry entry =
        new RatedEntry(null,  item, "", "", code,
            Integer.valueOf(value).intValue(), "", pageNum, 6, null, Optional.absent());
    List<EntryParameter> representations = entry.getParameters();

    Iterator<EntryParameter> entryIter = representations.iterator();
    while (entryIter.hasNext()) {
      EntryParameter next = entryIter.next();
      String itemKey = next.getName();
      optional = firstValue(params.get(itemKey));

      if (!optional.isPresent()) {
        continue;
      }

      items.add(new EstimateItem(key, null, sourceCode, code,
          Integer.valueOf(value).intValue(), pageNum, 6,
          Integer.valueOf((String) optional.get()).intValue(), null, next.getValue(), next.getName()).toTypedItem());
    }


    // The result is absent unless every converted item is a CountedItem.
    return computeAverage(key, sourceCode, items);
  }

  /**
   * Takes Object so that a missing map entry (null) or a value of another type falls through to
   * absent. An empty array also gives absent; otherwise only the first element is returned.
   */
  private Optional<String> firstValue(Object params) {
    if (!(params instanceof String[])) {
      return Optional.absent();
    }

    String[] array = (String[]) params;
    if ((array == null) || (array.length == 0)) {
      return Optional.absent();
    }

    return Optional.of(array[0]);
  }

  /**
   * Relies on the make, model and sections set by the six-argument constructor.
   */
  public Map<Integer, Map<Integer, FormEntry>> getCandidateMap() {
    Map<Integer, Map<Integer, FormEntry>> map = this.buildPageMap(this.make, this.model, this.sections);
    return map;
  }

  /**
   * Keys the result by page number and then by option position. Two sections on one page, or two
   * options at one position, leave only the last one built. Options whose format yields no entry
   * are left out.
   */
  public Map<Integer, Map<Integer, FormEntry>> buildPageMap(String source, String type, List<Question> sections) {
    final Map<GroupKey, Map<String, EstimateItem>> grouped = this.loadGroupedRecords(source, type);
    final Map<Integer, Map<Integer, FormEntry>> map =
        new HashMap<>();
    Iterator<Question> sectionIter = sections.iterator();
    while (sectionIter.hasNext()) {
      Question section = (Question) sectionIter.next();
      final List<QuestionOption> options = section.getOptions();
      final Map<Integer, FormEntry> itemMap = new HashMap<>();
      final int page = section.getPage();
      Iterator<QuestionOption> itemIter = options.iterator();
      while (itemIter.hasNext()) {
        final QuestionOption optionItem = (QuestionOption) itemIter.next();
        final String code = optionItem.code;
        final int position = optionItem.position;
        final Map<Integer, OptionChoice> parameterList = this.pricingDao.findChoices(code);
        final GroupKey key = new GroupKey(source, section.getFormId(), code, page);

        Map<String, EstimateItem> entries = null;
        // grouped is null when nothing is stored for the source and type, and then every entry is
        // built without stored values.
        if ((grouped != null) && (!grouped.isEmpty())) {
          entries = (Map<String, EstimateItem>) grouped.get(key);
        }

        Optional<FormEntry> optional = Optional.absent();

        final FieldFormat conditionType = ScoreFormat.forType(optionItem.typeId);
        // Options without stored choices are built from their field type alone.
        if ((parameterList == null) || (parameterList.isEmpty())) {
          // Otherwise the stored choices decide, and the entry is built as a choice entry.
          optional = buildEntry(conditionType, optionItem.typeId, page, code, position, entries);
        } else {
          optional = buildPageEntry(conditionType, optionItem.typeId, page, code, position, parameterList, entries);
        }
        if (!optional.isPresent()) {
          continue;
        }

        itemMap.put(position, (FormEntry) optional.get());
      }

      map.put(page, itemMap);
    }

    return map;
  }

  private Optional<FormEntry> buildPageEntry(FieldFormat conditionType, int conditionId, int page, String optionCode, int position, Map<Integer, OptionChoice> parameterList,
      Map<String, EstimateItem> entries) {

    // Only these two format kinds can show choices; any other format drops the option even though
    // choices exist.
    if (((!(conditionType instanceof ConditionTypeMap)) && (!(conditionType instanceof ConditionOperator)))) {
      return Optional.absent();
    }

    String label = "";

    if ((conditionType instanceof ConditionTypeMap)) {
      ConditionTypeMap item = (ConditionTypeMap) conditionType;
      label = item.getLabel(this.connection, optionCode);
    }

    if ((conditionType instanceof ConditionOperator)) {
      ConditionOperator operator = (ConditionOperator) conditionType;
      label = operator.getLabel(this.connection, optionCode);
    }

    return Optional.of(new ChoiceEntry(this.bundle, parameterList, optionCode, position, label, page,
        conditionId, entries));
  }

  /**
   * The first matching format wins, and a format matching none of the four returns absent.
   */
  private Optional<FormEntry> buildEntry(FieldFormat conditionType, int conditionId, int page, String optionCode, int position, Map<String, EstimateItem> entries) {

    if ((conditionType instanceof RuleAction)) {

      return Optional.of(newLabelEntry(this.connection, this.bundle, page, conditionId, optionCode, position, entries));
    }

    if ((conditionType instanceof RatingCondition)) {

      return Optional.of(newRatedEntry(this.connection, this.bundle, this.make, this.code, page, conditionId, optionCode, position, entries));
    }

    if ((conditionType instanceof StatsCondition)) {
      return Optional.of(newStatsEntry(this.connection, this.bundle, page, conditionType, conditionId, optionCode, position, entries));
    }

    if ((conditionType instanceof ConditionTerm)) {
      return Optional.of(newCodedEntry(this.connection, this.bundle, page, conditionId, optionCode, position, entries));
    }


    return Optional.absent();
  }

  private FormEntry newCodedEntry(Connection connection, ResourceBundle bundle, int page, int conditionId, String optionCode, int position, Map<String, EstimateItem> entries) {
    // The caption comes from a fresh ConditionTerm with id 8 rather than from the format passed to
    // buildEntry.
    String quantityDesc = new ConditionTerm(8).getLabel(connection, optionCode);
    final TermEntity entity = TermEntity.load(connection, optionCode);
    final CodedEntry item =
        new CodedEntry(bundle, optionCode, position, quantityDesc, page, conditionId, entries,
            null, entity);
    return item;
  }

  private FormEntry newStatsEntry(Connection connection, ResourceBundle bundle, int page, FieldFormat conditionType, int conditionId, String optionCode, int position, Map<String, EstimateItem> entries) {
    String fieldName = ((StatsCondition) conditionType).getLabel(connection, optionCode);
    final StatsEntry entry =
        new StatsEntry(bundle, optionCode, position, fieldName, page, conditionId, entries);
    return entry;
  }

  /**
   * buildEntry passes the builder's make and code as source and type, so the AveragePrice carries
   * those values. With no stored entries, the average is computed over an empty list and is
   * present with 0.0. Any stored item that is not counted makes it absent.
   */
  private FormEntry newRatedEntry(Connection connection, ResourceBundle bundle, String source, String type, int page, int conditionId, String optionCode, int position, Map<String, EstimateItem> entries) {
    final RatingDefinition row = RatingDefinition.load(connection, optionCode);

    final int quotePoints = row.getPoints();
    final String prefix = row.getPrefix();
    final String label = row.getLabel();
    final String prompt = row.getPrompt();
    List<EstimateItem> items = new ArrayList<>();
    if ((entries != null) && (!entries.isEmpty())) {
      items = new ArrayList<>(entries.values());
    }
    final Optional<AveragePrice> optional = computeAverage(source, type, items);

    final RatedEntry entry =
        new RatedEntry(bundle, quotePoints, prefix, label, optionCode, position, prompt, page, conditionId, entries, optional);

    return entry;
  }

  private FormEntry newLabelEntry(Connection connection, ResourceBundle bundle, int page, int conditionId, String optionCode, int position, Map<String, EstimateItem> entries) {
    final String label = this.lock.getLabel(connection, optionCode);
    final LabelEntry entry =
        new LabelEntry(bundle, label, optionCode, position, page, conditionId, entries);

    return entry;
  }

  /**
   * Returns true only for the six type ids listed, and false for any other id.
   */
  public static boolean isSupportedType(int typeId) {
    if ((4 == typeId) || (6 == typeId)
        || (2 == typeId) || (1 == typeId) || (7 == typeId)
        || (8 == typeId)) {
      return true;
    }

    return false;
  }

  /**
   * Returns null instead of an empty map when no record set is stored, and callers must check for
   * it.
   */
  public Map<GroupKey, Map<String, EstimateItem>> loadGroupedRecords(String source, String type) {
    final Optional<RecordSet> optionalSet = findRecord(source, type);
    if (!optionalSet.isPresent()) {
      return null;
    }

    return groupByKey((RecordSet) optionalSet.get());
  }
}
