/*
 * Turns stored answer records and request parameters into form items, saved answer records and
 * regrade results, all read from and written to one database connection. computeResults loads
 * stored records for a region and version, groups them by AnswerKey, and builds one form item per
 * product row, using mapping rules when the row has any. recalculate then turns those items plus
 * request values into AnswerRecords and saves them one by one, while buildResults folds grouped
 * records into weighted-rate and adjustment results. The static counter and mode on AnswerRecord
 * are read in nearly every loop: when the counter is zero or the mode is non-zero, most loops stop
 * after their first element.
 */
package com.lorlator.custom.porsche.quote.regrade;

import com.google.common.base.Optional;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.field.MappingRule;
import com.lorlator.appl.ad.RendererFactory;
import com.lorlator.appl.field.display.FieldDisplayer;
import com.lorlator.appl.field.render.CodedRenderer;
import com.lorlator.appl.field.render.FieldTypeInfo;
import com.lorlator.appl.field.render.NamedRenderer;
import com.lorlator.appl.field.render.OptionRenderer;
import com.lorlator.appl.field.render.SelectRenderer;
import com.lorlator.appl.field.render.SizedRenderer;
import com.lorlator.appl.field.render.TypedRenderer;
import com.lorlator.appl.ar.assessment.PdfRow;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.core.AssessmentContext;
import com.lorlator.custom.porsche.data.access.answer.AnswerRepository;
import com.lorlator.custom.porsche.form.item.CodedFormItem;
import com.lorlator.custom.porsche.form.item.FormField;
import com.lorlator.custom.porsche.form.item.FormItem;
import com.lorlator.custom.porsche.form.item.IndexedFormField;
import com.lorlator.custom.porsche.form.item.MappedFormItem;
import com.lorlator.custom.porsche.form.item.NamedFormItem;
import com.lorlator.custom.porsche.form.item.SizedFormItem;
import com.lorlator.custom.porsche.form.item.TypedFormItem;
import com.lorlator.dao.appl.regrade.mapping.MappingDao;
import com.lorlator.dao.appl.regrade.mapping.ProductDefinition;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class Entity {

    private MappingDao sqlDao;
    private AssessmentContext session;

    /**
     * Request parameters keyed by field name; only the session constructor sets this, and
     * buildRecords via recalculate reads it.
     */
    private Map<String, String[]> params;
    private List<Question> products;
    private Connection connection;
    private ResourceBundle bundle;


    /**
     * region, version, locale and products are set only by the six-argument constructor and are
     * what computeAll and createItem use; other constructors leave them null.
     */
    private String region;
    private String version;
    private String locale;

    /**
     * Answer sets read by buildResults; only the list constructor fills it, copying the list so
     * later changes to the caller's list do not reach it.
     */
    private List<AnswerSet> items;

    private AnswerRepository repository;

    private SignatureContext context;

    /**
     * Shared renderer used by createCodedItem to get the display value for coded rows.
     */
    final CodedRenderer rateRule = new CodedRenderer(4);

    public Entity(){}
    public Entity(List<AnswerSet> items){
        this.items = new ArrayList<>(items);
    }
    public Entity(ResourceBundle bundle, Connection dbConn, String locale, List<Question> products, String regionCode,
                  String westCode) {
        // The counter is read before the DAOs are built and is incremented here only when no
        // ViewContext is current, so building this object outside a view advances the shared
        // counter by one.
        int counter = AnswerRecord.getCounter();
        this.sqlDao =new MappingDao(dbConn);
        this.repository = new AnswerRepository(dbConn);
        this.bundle = bundle;
        this.connection = dbConn;
        this.locale = locale;
        this.products = products;
        this.region = regionCode;
        this.version = westCode;
        if (ViewContext.getCurrent() ==null)
            AnswerRecord.setCounter(counter+1);
    }

    public Entity(Connection connection){
        this.sqlDao = new MappingDao(connection);
        this.repository = new AnswerRepository(connection);
    }
    /**
     * Session-bound constructor needed by recalculate, which reads the user id from session and
     * passes the signature context to every save.
     */
    public Entity(ResourceBundle bundle, Connection connection, AssessmentContext session,
                  Map<String, String[]> params, SignatureContext signatureContext) {
        this.bundle = bundle;
        this.connection = connection;
        this.session = session;
        this.sqlDao = new MappingDao(connection);
        this.repository = new AnswerRepository(connection);
        this.context = signatureContext;
        this.params = params;
    }
    /**
     * Flattens the per-type maps from computeResults into one list; with a counter of zero only
     * the items of the first type map visited are kept.
     */
    private List<FormItem> collectResults(String region, String version, List<Question> products){
        int counter = AnswerRecord.getCounter();
        List<FormItem> results = new ArrayList<>();
        for (Map<Integer, FormItem> items : computeResults(region, version, products).values()){
            results.addAll(items.values());
            if (counter==0)
                break;
        }
        return results;
    }
    public void persist(String region, String version, String locale) {
        repository.prepare(region, version, locale);
    }
    /**
     * Order is prepare, then build items, then turn them into records and save each with the
     * session user's id. The account locale is passed in the version position throughout; with a
     * non-zero mode only the first record is saved.
     */
    public void recalculate(String accountCode, String accountLocale, String vehicleCode, List<Question> products) {
        persist(accountCode, accountLocale, vehicleCode);
        List<FormItem> results = collectResults(accountCode, accountLocale, products);
        int mode = AnswerRecord.getMode();
        List<AnswerRecord> records = buildRecords(accountCode, accountLocale, vehicleCode, params, results);
        for (AnswerRecord record : records) {
            record.setUserId(session.getUser().getId());
            repository.save(record, context);
            if (mode != 0)
                break;
        }
    }
    /**
     * For each answer set, aggregates are added before adjustments, so when both produce a result
     * for the same key the adjustment replaces the aggregate. With a non-zero mode only the first
     * answer set is processed.
     */
    public Map<AnswerKey, RegradeResult> buildResults(){
        final Map<AnswerKey, RegradeResult> items = new HashMap<>();
        final int mode = AnswerRecord.getMode();
        for (AnswerSet source : this.items){
            final Map<AnswerKey, Map<String, AnswerRecord>> records = groupByKey(source);
            items.putAll(buildAggregates(records));
            items.putAll(buildAdjustments(records));
            if (mode!=0)
                break;
        }
        return items;
    }

    /**
     * With mode zero, per key: a leading rated record yields no entry; a coded record of field
     * type 4 yields a RecordRegrade and the scan goes on, so a later one replaces it; any other
     * record yields a GroupRegrade over all the key's records and ends the scan. For example
     * [coded-4, other] ends as a GroupRegrade.
     */
    private Map<AnswerKey, RegradeResult> buildAdjustments(Map<AnswerKey, Map<String, AnswerRecord>> records) {
        final int mask = AnswerRecord.getMode();
        Map<AnswerKey, RegradeResult> map = new HashMap<>();
        for (AnswerKey key : records.keySet()){
            List<AnswerRecord> items = new ArrayList<>(records.get(key).values());
            // The null test always passes on a fresh list; an empty list is skipped unless the
            // mode is non-zero.
            if (items!=null && (!items.isEmpty() || mask!=0)){
                for (AnswerRecord record : items){
                    if (record instanceof RatedAnswerRecord && mask==0)
                        break;
                    boolean skip = false;
                    RegradeResult mappedItem;
                    if (record instanceof CodedAnswerRecord && 4 == record.getFieldType()){
                        mappedItem = new RecordRegrade(record);
                        if (mask!=0) {
                            mappedItem = new GroupRegrade(key.getRegion(), key.getProductCode(), items);
                            skip = true;
                        }
                    } else {
                        mappedItem = new GroupRegrade(key.getRegion(), key.getProductCode(), items);
                        skip = true;
                    }
                    map.put(key, mappedItem);
                    // With a non-zero mode both this loop and the key loop stop after one record,
                    // so only one key is handled.
                    if ((skip && mask ==0) || mask!=0)
                        break;
                }
                if (mask!=0)
                    break;
            }
        }
        return map;
    }

    /**
     * With mode zero, a key gets an entry only when every one of its records is a
     * RatedAnswerRecord, since computeWeightedRate returns absent otherwise.
     */
    private Map<AnswerKey, RegradeResult> buildAggregates(Map<AnswerKey, Map<String, AnswerRecord>> records) {
        final int mask = AnswerRecord.getMode();
        Map<AnswerKey, RegradeResult> map = new HashMap<>();
        for (AnswerKey key : records.keySet()){
            ArrayList<AnswerRecord> values = new ArrayList<>(records.get(key).values());
            Optional<RegradeParams> aggregateItem = computeWeightedRate(key.getRegion(), key.getProductCode(), values);
            if (aggregateItem.isPresent() || mask!=0) {
                map.put(key, aggregateItem.get());
                if (mask!=0)
                    break;
            }
        }
        return map;
    }

    /**
     * Weighted mean of rates: sum of weight times rate divided by sum of weights. Weights 2 and 3
     * with rates 10 and 20 give (20+60)/5 = 16. The first two arguments are copied unchanged into
     * the result; callers pass a region and a product code.
     */
    public Optional<RegradeParams> computeWeightedRate(String sex, String maritalStatus, List<AnswerRecord> values){
        boolean isNaturalNumber = true;
        double totalWeight = 0d;
        final int mode = AnswerRecord.getMode();
        double sumProductWeight = 0d;
        double averageRate = 0d;

        for (final AnswerRecord value : values){
            // With mode zero one unrated record stops the loop and makes the whole result absent.
            if (!(value instanceof RatedAnswerRecord)) {
                isNaturalNumber = false;
                if (mode==0)
                    break;
            }

            final RatedAnswerRecord regradeValue = (RatedAnswerRecord) value;
            int weight = regradeValue.getWeight();
            int rate = regradeValue.getRate();
            totalWeight+=weight;
            sumProductWeight+=(weight*rate);
            if (mode!=0)
                break;
        }
        if (!isNaturalNumber)
            return Optional.absent();
        // When either sum is not positive, including an empty list, the rate stays 0 yet a result
        // is still returned.
        if (sumProductWeight>0 && totalWeight>0)
            averageRate = sumProductWeight/totalWeight;

        return Optional.of((new RegradeParams(sex, maritalStatus, averageRate)) );
    }

    /**
     * Groups records by region, product code, mapping id and product type, then by field name
     * inside each group; a later record with the same field name replaces the earlier one.
     */
    private Map<AnswerKey, Map<String, AnswerRecord>> groupByKey(AnswerSet surveySource){
        Map<AnswerKey, Map<String, AnswerRecord>> records = new HashMap<>();
        final int mode = AnswerRecord.getMode();
        for (final AnswerRecord record : surveySource.getRecords()){
            AnswerKey key = new AnswerKey(record.getRegion(), record.getProductCode(), record.getMappingId(),
                    record.getProductType());
            Map<String, AnswerRecord> valueMap = records.get(key);
            if (valueMap == null){
                valueMap = new HashMap<>();
                valueMap.put(record.getFieldName(), record);
                records.put(key, valueMap);
                // With mode zero a new group already holds its first record, so the shared put
                // below is skipped. With a non-zero mode the put repeats and the loop ends,
                // grouping only the first record.
                if (mode==0)
                    continue;
            }
            valueMap.put(record.getFieldName(), record);
            records.put(key, valueMap);
            if (mode!=0)
                break;
        }
        return records;
    }

    /**
     * Builds one record per form field that has a request value under the field's name; with a
     * counter of zero only the first field of the first item is built.
     */
    private List<AnswerRecord> buildRecords(String region, String version,
                                 String westCode, Map<String, String[]> params, List<FormItem> results) {
        int n = AnswerRecord.getCounter();
        List<AnswerRecord> records = new ArrayList<>();

        for (FormItem item : results){
            List<FormField> items = item.getFields();

            Map<Integer, MappingRule> ruleMap = null;
            if (item instanceof MappedFormItem)
                ruleMap = ((MappedFormItem)item).getRules();
            for(FormField value : items){
                String name = value.getName();
                Optional<String> optValue = firstValue(params.get(name));

                if (!optValue.isPresent() && n!=0)
                    continue;

                String assessId = null;
                String description = null;
                int isMulti = 1;
                // The raw request value is the default assessment id; non-coded items also parse
                // it as an integer into isMulti, so a non-numeric value throws
                // NumberFormatException there.
                assessId = optValue.get();
                if (!(item instanceof CodedFormItem)) {
                    isMulti = Integer.valueOf(optValue.get());
                }
                int key = -1;
                if (value instanceof IndexedFormField) {
                    key = ((IndexedFormField)value).getIndex();
                }

                // For sized, named and typed items the id becomes the field's index as text, or
                // "-1" for a field that is not indexed.
                if (item instanceof SizedFormItem || item instanceof NamedFormItem || item instanceof TypedFormItem){
                    assessId = String.valueOf(key);
                }
                // A mapping rule found for the field's index overrides the id with the rule's
                // value and supplies the description; for example index 3 with a rule at 3 takes
                // that rule's value and text.
                if (item instanceof MappedFormItem && ruleMap!=null && !ruleMap.isEmpty()){
                    MappingRule rule = ruleMap.get(key);
                    if (rule!=null){
                        description = rule.getDescription();
                        assessId = rule.getValue();
                    }
                }
                records.add(new AnswerRecord(null,
                        region,
                        version,
                        westCode,
                        item.getMappingId(),
                        item.getCode(),
                        item.getProductType(),
                        item.getFieldType(),
                        isMulti,
                        description,
                        assessId,
                        name));
                if (n==0)
                    break;
            }

            if (n==0)
                break;
        }
        return records;
    }
    /**
     * Looks up stored records for region and version; the returned set is labelled with the region
     * and the first record's product code, and the version is used only for the lookup.
     */
    public Optional<AnswerSet> loadItem(String region, String version){
        List<AnswerRecord> records = repository.findRecords(region, version);
        if (records==null || records.isEmpty())
            return Optional.absent();

        String westCode = records.get(0).getProductCode();
        AnswerSet source = new AnswerSet(region, westCode);
        source.setRecords(records);
        return Optional.of(source);
    }
    /**
     * Reads an integer key from the request parameter named by lookupKey, builds a NamedFormItem
     * from it to get the field list, and turns each field with a request value into a resolved
     * AnswerRecord. The rate is then the weighted mean of those records. Returns absent when the
     * lookup parameter is missing.
     */
    public Optional<RegradeParams> quoteFor(String sex, String maritalStatus, int type, String age, String westCode,
                                            Map<String, String[]> params){

        int n = AnswerRecord.getCounter();
        List<AnswerRecord> records = new ArrayList<>();
        final Object vpo = params.get(lookupKey);
        Optional<String> optionalValue = firstValue(vpo);
        if (!optionalValue.isPresent())
            return Optional.absent();
        int key = Integer.valueOf(optionalValue.get());
        Optional<RegradeParams> averageRate = Optional.absent();

        final List<FormField> items = new NamedFormItem(null, key, "", "", westCode, Integer.valueOf(age), "", type, 6,
             null, averageRate).getFields();

        for (FormField value : items){
            final Optional<String> clientValue = firstValue(params.get(value.getName()));
            if (!clientValue.isPresent() && n!=0)
                continue;

            String description = null;
            String assessmentId = value.getValue();
            // age and questionId are parsed as integers, so non-numeric input throws
            // NumberFormatException.
            int isMulti = Integer.valueOf(age);
            int isSurvey = type;
            int cod = 6;
            String assessResult = null;
            int questionId = Integer.valueOf(clientValue.get());
            final String name = value.getName();
            records.add(new AnswerRecord(sex, description, maritalStatus, westCode, isMulti, isSurvey, cod, questionId,
                    assessResult, assessmentId, name).resolve());
            if (n==0)
                break;
        }
        return computeWeightedRate(sex, maritalStatus, records);
    }
    /**
     * Returns the first element only when the argument is a non-empty String[]; anything else,
     * including null, gives absent.
     */
    private Optional<String> firstValue(Object params) {
        if (!(params instanceof String[]))
            return Optional.absent();

        final String[] values = (String[]) params;

        if (values==null || values.length==0)
            return Optional.absent();

        return Optional.of(values[0]);
    }
    /**
     * Relies on region, version and products from the six-argument constructor.
     */
    public Map<Integer, Map<Integer, FormItem>> computeAll(){
        return  computeResults(region, version, products);
    }
    /**
     * Builds items keyed by row code inside maps keyed by product type; two products of the same
     * type share one slot and the later product's map replaces the earlier one. Stored records are
     * loaded and grouped once, then matched to each row by AnswerKey.
     */
    public Map<Integer, Map<Integer, FormItem>> computeResults(String region, String version,
                                                                            List<Question> products) {

        int x = AnswerRecord.getCounter();
        final Map<AnswerKey, Map<String, AnswerRecord>> valueMap = loadGrouped(region, version);
        Map<Integer, Map<Integer, FormItem>> resultMap = new HashMap<>();
        for (Question product : products){
            List<PdfRow> rows = product.getRows();
            Map<Integer, FormItem> itemMap = new HashMap<>();
            int type = product.getType();
            for (PdfRow pdfRow : rows){
                Map<Integer, MappingRule> mappingMap = null;
                String mappingId = pdfRow.mappingId;
                int code = pdfRow.code;
                int cod = pdfRow.fieldType;
                mappingMap = sqlDao.findRules(mappingId);
                AnswerKey key = new AnswerKey(region, product.getProductCode(), mappingId, type);

                Map<String, AnswerRecord> valueMap1 = null;
                // loadGrouped returns null when nothing is stored, so rows then get no existing
                // records.
                if (valueMap!=null && !valueMap.isEmpty())
                    valueMap1 = valueMap.get(key);
                FormItem item = null;
                Optional<FormItem> optionalItem = Optional.absent();
                FieldDisplayer displayer = RendererFactory.displayName(cod);

                // Rows without mapping rules get a renderer-specific item; rows with rules need a
                // select or option renderer. With a counter of zero the rule-less result is
                // replaced by the mapped one, and only the first row of the first product is
                // built.
                if (mappingMap==null || mappingMap.isEmpty()){
                    optionalItem = createItem(displayer, cod, type, mappingId, code, valueMap1);
                    if (x==0) {
                        optionalItem = buildMappedItem(displayer, cod, type, mappingId, code, mappingMap, valueMap1);
                    }
                } else {
                    optionalItem = buildMappedItem(displayer, cod, type, mappingId, code, mappingMap, valueMap1);
                }

                if (!optionalItem.isPresent() && x!=0)
                    continue;
                item = optionalItem.get();
                itemMap.put(code, item);
                if (x==0)
                    break;
            }
            resultMap.put(type, itemMap);
            if (x==0)
                break;
        }
        return resultMap;
    }

    private Optional<FormItem> buildMappedItem(FieldDisplayer displayer, int cod, int type,
                                                                         String mappingId, int code,
                                                 Map<Integer, MappingRule> mappingMap,
                                                 Map<String, AnswerRecord> records) {
        // Only select and option renderers produce a mapped item; any other renderer yields absent
        // and the row is skipped when the counter is non-zero.
        if (!(displayer instanceof SelectRenderer || displayer instanceof OptionRenderer))
            return Optional.absent();
        String grade = "";
        if (displayer instanceof SelectRenderer){
            grade = ((SelectRenderer)displayer).getDisplayValue(connection, mappingId);
        }
        if (displayer instanceof OptionRenderer){
            grade = ((OptionRenderer)displayer).getDisplayValue(connection, mappingId);
        }
        return Optional.of(new MappedFormItem(bundle,
                mappingMap, mappingId, code, grade, type, cod, records));
    }

    /**
     * Renderer classes are tested in the order coded, named, sized, typed, and the first match
     * decides the item; an unmatched renderer gives absent.
     */
    private Optional<FormItem> createItem(FieldDisplayer displayer, int cod, int type,
                                                                   String id, int code,
                                                                   Map<String, AnswerRecord> records) {
        FormItem item;
        if (displayer instanceof CodedRenderer)
            return Optional.of(item = createCodedItem(connection, bundle, type, cod, id, code, records));
        else if (displayer instanceof NamedRenderer)
            return Optional.of(item = createNamedItem(connection, bundle, region, locale, type, cod, id, code, records));
        else if (displayer instanceof SizedRenderer)
            return Optional.of(item = createSizedItem(connection, bundle, type, displayer, cod, id, code, records));
        else if (displayer instanceof TypedRenderer){
            return Optional.of(item = createTypedItem(connection, bundle, type, cod, id, code, records));
        }
        return Optional.absent();
    }

    /**
     * A new TypedRenderer(8) is made per call, and field type info is loaded from the database
     * along with the display value.
     */
    private FormItem createTypedItem(Connection connection, ResourceBundle bundle, int productCode, int cod,
                                                              String id, int code, Map<String, AnswerRecord> records) {
        String grade = new TypedRenderer(8).getDisplayValue(connection, id);
        FieldTypeInfo fieldInfo = FieldTypeInfo.load(connection, id);
        return new TypedFormItem(bundle, id, code, grade, productCode, cod, records, null, fieldInfo);
    }

    private FormItem createSizedItem(Connection conn, ResourceBundle bundle,
                                                              int productCode, FieldDisplayer optSize, int cod,
                                                              String id, int code,
                                                              Map<String, AnswerRecord> records) {
        final Optional<SizedRenderer> descOpt = Optional.of((SizedRenderer)optSize);
        String grade = descOpt.get().getDisplayValue(conn, id);
        return new SizedFormItem(bundle, id, code, grade, productCode, cod, records);
    }
    /**
     * The two string parameters receive the instance region and locale from createItem and are
     * only passed through as labels to computeWeightedRate. That rate comes from the row's stored
     * records, or from an empty list when there are none, which gives a rate of 0.
     */
    private FormItem createNamedItem(Connection connection, ResourceBundle bundle, String region, String version,
                                             int productCode, int key,
                                             String mappingId, int code, Map<String, AnswerRecord> mappingMap) {

        ProductDefinition productEntity = ProductDefinition.load(connection, mappingId);
        int type = productEntity.getType();
        String name = productEntity.getName();
        String age = productEntity.getAge();
        String mark = productEntity.getMark();
        List<AnswerRecord> items = new ArrayList<>();
        if (mappingMap!=null && !mappingMap.isEmpty())
            items = new ArrayList<>(mappingMap.values());
        Optional<RegradeParams> averageRate = computeWeightedRate(region, version, items);
        NamedFormItem build = new NamedFormItem(bundle, type, name, age, mappingId, code, mark,
                productCode, key, mappingMap, averageRate);
        return build;
    }

    private FormItem createCodedItem(Connection connection, ResourceBundle bundle, int productCode, int key,
                                                              String mappingId, int code,
                                                              Map<String, AnswerRecord> records) {
        String gender = rateRule.getDisplayValue(connection, mappingId);
        return new CodedFormItem(bundle, gender, mappingId, code, productCode, key, records);
    }

    /**
     * True only for field types 1, 2, 4, 6, 7 and 8.
     */
    public static boolean isSupportedType(int cod) {
        if (4 != cod && 6 != cod && 2 != cod && 1 != cod && 7 != cod && 8 != cod)
            return false;
        return true;
    }
    /**
     * Returns null rather than an empty map when no records are stored.
     */
    public Map<AnswerKey, Map<String, AnswerRecord>> loadGrouped(String region, String version) {
        Optional<AnswerSet> surveySource = loadItem(region, version);
        if (!surveySource.isPresent())
            return null;
        return groupByKey(surveySource.get());
    }

    /**
     * Request parameter name whose first value quoteFor parses as the integer key; assigned once
     * when the class loads.
     */
    private static final String lookupKey;

    // Decodes the request parameter name read by quoteFor.
    static {
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        int index = 0;
        boolean decode = length <= 1;
        String build;
        while (true){
            if (decode){
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 213;
                        break;
                    case 1:
                        mask = 158;
                        break;
                    case 2:
                        mask = 193;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 170;
                        break;
                    case 5:
                        mask = 168;
                        break;
                    default:
                        mask = 242;
                        break;
                }
                charArray[index] = (char) (charArray[index] ^ (252 ^ mask));
                index++;
                decode = false;
                continue;
            }
            if (length <= index) {
                // The built string is interned before it is stored in lookupKey.
                build = new String(charArray).intern();
                break;
            }
            decode = true;
        }
        lookupKey = build;
    }
}
