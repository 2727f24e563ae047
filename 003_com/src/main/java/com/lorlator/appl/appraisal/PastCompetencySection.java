package com.lorlator.appl.appraisal;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.appl.reminder.model.AppraisalParticipant;
import com.lorlator.dao.competency.CodeDao;
import com.lorlator.dao.entries.ResponseDao;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;
import com.lorlator.view.appraisal.ParticipantWidgets;
import com.lorlator.view.catalogpage.list.ItemListMode;
import com.lorlator.view.catalogpage.list.ListEditor;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.ChoiceControl;
import com.lorlator.view.form.HeaderCell;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.reminder.PageStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class PastCompetencySection extends AppraisalSection {

	public static final String ITEM_ID_PARAM;
	static final String VALUE_PARAM;
	private static final String FIELD_KEY;
	static final String ALLOW_COPY_PARAM;
	static final String SECTION_KEY;
	private String description;
	private FieldValue ratingScale;
	private final List<AppraisalRow2> items;
	private AccessScope audience;
	private Map<Column, String> fieldValues;
	private boolean appraiseeRatingEnabled;
	private boolean appraiserRatingEnabled;
	private NaOption allowNa;
	private RatingBasis ratingBasis;
	private String ratingBasisNote;
	private boolean dualRating;
	private boolean allowNotes;
	private boolean allowCopy;
	private List<AppraisalParticipant> extraFields;
	private Participant appraiseeOwner;
	private Participant appraiserOwner;
	private Participant agreedOwner;
	private boolean appraiseeVisible;
	private boolean appraiserVisible;
	private boolean hasAppraiseeComments;
	private boolean hasAppraiserComments;
	private static final String[] ENCODED_STRINGS;
	private static final String[] DECODED_STRINGS;

	// Builds the encoded string table read by decode(int, int).
	static {
		String[] strings = new String[67];
		int count = 0;
		String blob = "";
		int blobLength = ""
				.length();
		char partLength = '\u0015';
		int offset = -1;
		parts: while (true) {
			int seed = 248;
			offset++;
			String part = blob.substring(offset, offset + partLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				int stageCopy = stage;
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int key = seed;
				int pending;
				if (charCount <= 1) {
					pending = 0;
				} else {
					pending = 1;
				}
				while (true) {
					if (pending != 0) {
						int remaining = limit;
						char[] bufferCopy = buffer;
						int keyCopy = key;
						limit = remaining;
						if (remaining <= index) {
							String value = new String(buffer).intern();
							int remainingCopy = limit;
							switch (currentStage) {
								case 0:
									strings[count++] = value;
									if ((offset += partLength) < blobLength) {
										partLength = blob.charAt(offset);
										break;
									}
									ENCODED_STRINGS = strings;
									DECODED_STRINGS = new String[67];
									ITEM_ID_PARAM = decode(18577, 25952);
									ALLOW_COPY_PARAM = decode(18613, -7749);
									SECTION_KEY = decode(18580, 30384);
									FIELD_KEY = decode(18621, -9232);
									VALUE_PARAM = decode(18609, 17342);
									break parts;
								default:
									strings[count++] = value;
									if ((offset += partLength) < blobLength) {
										partLength = blob.charAt(offset);
										continue parts;
									}
									blob = "";
									blobLength = ""
											.length();
									partLength = '\u0003';
									offset = -1;
									break;
							}
							seed = 251;
							offset++;
							part = blob.substring(offset, offset + partLength);
							stage = 0;
							break;
						}
						pending = 0;
						continue;
					}
					int mixSeed = key;
					char[] source = buffer;
					int position = index;
					while (true) {
						char[] destination = source;
						int destIndex = position;
						int mixKey = mixSeed;
						char original = source[position];
						int salt;
						switch (index % 7) {
							case 0:
								salt = 21;
								break;
							case 1:
								salt = 140;
								break;
							case 2:
								salt = 241;
								break;
							case 3:
								salt = 173;
								break;
							case 4:
								salt = 1;
								break;
							case 5:
								salt = 101;
								break;
							default:
								salt = 1;
								break;
						}
						destination[destIndex] = (char) (original ^ (mixKey ^ salt));
						index++;
						if (key != 0) {
							pending = 1;
							break;
						}
						mixSeed = key;
						source = buffer;
						position = key;
					}
				}
			}
		}
	}

	public static PastCompetencySection create(String title, int timelineSeq, List<Participant> participants) {
		return new PastCompetencySection(null, title, "", "", timelineSeq, participants,
				AccessScope.ALL, true, true, true, false, "", RatingBasis.NONE, true, true, true,
				"", null, "", null, "", true, true, null, null, null, true, true, true, true,
				true, false, false);
	}

	public PastCompetencySection(String code, String title, String subtitle, String description, int timelineSeq,
			List<Participant> participants, AccessScope audience, boolean showAppraiseeRating,
			boolean showAppraiserRating, boolean showAgreedRating, boolean showAllowCopy, String allowCopyLabel,
			RatingBasis ratingBasis, boolean allowNa, boolean appraiseeRatingEnabled, boolean appraiserRatingEnabled,
			String ratingBasisNote, List<AppraisalRow2> items, String descriptionText, FieldValue ratingScale,
			String dataRestrictions, boolean dualRating, boolean allowNotes, Participant appraiseeOwner,
			Participant appraiserOwner, Participant agreedOwner, boolean appraiseeVisible, boolean appraiserVisible,
			boolean appraiseeComments, boolean appraiserComments, boolean naColumn, boolean hasAppraiseeComments,
			boolean hasAppraiserComments) {
		super(code, SectionType.PAST_COMPETENCY, title, subtitle, description, timelineSeq, participants,
				dataRestrictions);
		this.description = descriptionText;
		this.ratingScale = ratingScale;
		this.dualRating = dualRating;
		this.allowNotes = allowNotes;
		fieldValues = new LinkedHashMap<>();
		if (naColumn) {
			fieldValues.put(Column.RATING_NA, decode(18571, 444));
		}
		if (appraiseeComments) {
			fieldValues.put(Column.APPRAISEE_COMMENTS, decode(18581, -19526));
		}
		if (appraiserComments) {
			fieldValues.put(Column.APPRAISER_COMMENTS, decode(18586, 29260));
		}
		if (showAppraiseeRating) {
			fieldValues.put(Column.APPRAISEE_RATING, decode(18622, -14909));
		}
		if (showAppraiserRating) {
			fieldValues.put(Column.APPRAISER_RATING, decode(18604, -18422));
		}
		if (showAgreedRating) {
			fieldValues.put(Column.AGREED_RATING, decode(18594, -14086));
		}
		if (showAllowCopy) {
			fieldValues.put(Column.ALLOW_COPY, allowCopyLabel);
		}
		this.allowNa = new NaOption(allowNa);
		this.appraiseeRatingEnabled = appraiseeRatingEnabled;
		this.appraiserRatingEnabled = appraiserRatingEnabled;
		this.ratingBasis = ratingBasis;
		this.ratingBasisNote = ratingBasisNote;
		this.appraiseeOwner = appraiseeOwner;
		this.appraiserOwner = appraiserOwner;
		this.agreedOwner = agreedOwner;
		this.appraiseeVisible = appraiseeVisible;
		this.appraiserVisible = appraiserVisible;
		this.items = items;
		this.audience = audience;
		this.extraFields = new ArrayList<>();
		this.hasAppraiseeComments = hasAppraiseeComments;
		this.hasAppraiserComments = hasAppraiserComments;
	}

	public List<AppraisalRow2> getItems() {
		return items;
	}

	public List<Column> getFieldKeys() {
		List<Column> result = new ArrayList<>();
		result.addAll(fieldValues.keySet());
		return result;
	}

	@Override
	public Element renderElement(ViewContext viewContext, String space, AppraisalContext2 context, boolean printMode,
			boolean schedule, boolean skip) {
		Div div = createSectionDiv(viewContext, ratingScale == null ? null
				: dualRating ? null : ratingScale.createLegend(viewContext, getFieldKeys()));
		if (items == null || items.isEmpty()) {
			return div.addElement(new org.apache.ecs.html.P()
					.addElement(viewContext.getBundle().getString(decode(18568, -14653))));
		}
		boolean hasNotes = false;
		List<AppraisalRow2> subset = null;
		if (printMode) {
			subset = filterItems(context.getParticipant(), ratingScale, context.getRoles());
			hasNotes = !subset.isEmpty();
		}
		Map<String, List<AppraisalRow2>> results = new HashMap<>();
		for (AppraisalRow2 item : items) {
			String bucket = item.competency == null ? "" : item.competency.getGroupName();
			if (results.containsKey(bucket)) {
				results.get(bucket).add(item);
			} else {
				List<AppraisalRow2> inner = new ArrayList<>();
				inner.add(item);
				results.put(bucket, inner);
			}
		}
		Table table = buildRatingTable(sortByKey(results), subset, hasNotes, viewContext, context, space,
				schedule);
		if (dualRating) {
			addBasisRowAbove(viewContext, context, hasNotes, table);
		} else {
			addBasisRowBelow(viewContext, context, hasNotes, table);
		}
		return div.addElement(new org.apache.ecs.html.P().addElement(table));
	}

	private Table buildRatingTable(Map<String, List<AppraisalRow2>> blocks, List<AppraisalRow2> subset,
			boolean hasNotes, ViewContext viewContext, AppraisalContext2 context, String namespace, boolean schedule) {
		boolean notAppraisee = !AppraisalRole.APPRAISEE.isIn(context.getRoles());
		Table table = new Table().setWidth(decode(18599, 30196));
		int colspan = getFieldKeys().size() + 1 + (hasNotes ? 1 : 0);
		for (Map.Entry<String, List<AppraisalRow2>> entry : blocks.entrySet()) {
			TR row = new TR();
			row.addElement(new HeaderCell(entry.getKey()).setWidth(decode(18660, -32162)));
			for (Column key : getFieldKeys()) {
				row.addElement(new HeaderCell(viewContext.getResourceString(fieldValues.get(key))));
			}
			table.addElement(row);
			for (AppraisalRow2 item : entry.getValue()) {
				TR entryRow = new TR();
				org.apache.ecs.html.A link = new org.apache.ecs.html.A().setHref("");
				link.setTagText(item.competency != null ? item.competency.getName() : "");
				link.setOnClick(decode(18583, -12547) + viewContext.getBaseUrl() + decode(18602, -31287)
						+ decode(18577, 25952) + "" + item.appraiseeNotes + decode(18566, 20575));
				entryRow.addElement(new TD(link));
				Map<Column, Boolean> flags = getVisibilityFlags();
				for (Column key : getFieldKeys()) {
					boolean flagMissing = hasNotes && Boolean.TRUE == flags.get(key) && subset.contains(item);
					if (dualRating) {
						if (key.name().equals(Column.APPRAISEE_RATING.name())) {
							entryRow.addElement(renderRatingCell(viewContext, key, item, item.appraiseeValue,
									item.appraiseeDualRating, schedule, context, appraiseeOwner,
									flagMissing && !notAppraisee));
						} else if (key.name().equals(Column.APPRAISER_RATING.name())) {
							entryRow.addElement(renderRatingCell(viewContext, key, item, item.appraiserValue,
									item.appraiserDualRating, schedule, context, appraiserOwner,
									flagMissing && notAppraisee));
						} else if (key.name().equals(Column.AGREED_RATING.name())) {
							entryRow.addElement(renderRatingCell(viewContext, key, item, item.agreedValue,
									item.agreedDualRating, schedule, context, agreedOwner, flagMissing));
						} else {
							entryRow.addElement(renderCell(viewContext, namespace, key, item, context, notAppraisee,
									schedule, flagMissing));
						}
					} else {
						entryRow.addElement(renderCell(viewContext, namespace, key, item, context, notAppraisee,
								schedule, flagMissing));
					}
				}
				table.addElement(entryRow);
			}
			table.addElement(new TR().addElement(new TD(decode(18617, -9635)).setColSpan(colspan)));
		}
		return table;
	}

	private void addBasisRowAbove(ViewContext viewContext, AppraisalContext2 context, boolean hasNotes, Table table) {
		if (ratingBasis != RatingBasis.NONE && allowNotes) {
			int columnPosition = getFieldKeys().indexOf(ratingBasis.getColumn());
			if (columnPosition >= 0) {
				int total = context.getAppraisal().getTemplate().getPrecision();
				String basisLink = ratingBasis.describe(viewContext.getBundle(), total, items, ratingBasisNote);
				TR row = new TR();
				row.addElement(new TD(decode(18617, -9635)).setColSpan(columnPosition + 1));
				row.addElement(new TD(new org.apache.ecs.html.B(basisLink))
						.setColSpan(getFieldKeys().size() - columnPosition));
				table.addElement(row);
			}
		}
	}

	private void addBasisRowBelow(ViewContext viewContext, AppraisalContext2 context, boolean hasNotes, Table table) {
		if (ratingBasis != RatingBasis.NONE && ratingScale != null) {
			int columnPosition = getFieldKeys().indexOf(ratingBasis.getColumn());
			if (columnPosition >= 1) {
				int total = context.getAppraisal().getTemplate().getPrecision();
				String basisLink = ratingBasis.describeWithScale(viewContext.getBundle(), ratingScale, total, items,
						ratingBasisNote);
				TR row = new TR();
				row.addElement(new TD(decode(18617, -9635))
						.setColSpan(columnPosition + (hasNotes ? 1 : 0) + (dualRating ? 0 : 1)));
				row.addElement(new TD(new org.apache.ecs.html.B(basisLink))
						.setColSpan(getFieldKeys().size() - columnPosition));
				table.addElement(row);
			}
		}
	}

	private Map<String, List<AppraisalRow2>> sortByKey(Map<String, List<AppraisalRow2>> previousItems2) {
		List<String> keys = new ArrayList<>(previousItems2.keySet());
		Collections.sort(keys);
		Map<String, List<AppraisalRow2>> result = new LinkedHashMap<>();
		for (String key : keys) {
			List<AppraisalRow2> items = previousItems2.get(key);
			Collections.sort(items);
			result.put(key, items);
		}
		return result;
	}

	public Map<Column, String> getFieldValues() {
		return fieldValues;
	}

	@Override
	public void saveResponses(TransactionContext txContext, AppraisalContext2 context, boolean schedule) {
		if (items != null && !items.isEmpty()) {
			ResponseDao dao = new ResponseDao(txContext.getConnection(), txContext.getIDManager());
			CodeDao codeDao = new CodeDao(txContext.getConnection());
			Set<String> codes = Sets.newHashSet();
			for (AppraisalRow2 row : items) {
				codes.add(row.getCompetencyCode());
			}
			Map<String, List<MailMessage>> codeValues = codeDao
					.findRatingsByCodes(codes.toArray(new String[codes.size()]));
			List<AppraisalRow2> results = Lists.newArrayList();
			for (AppraisalRow2 row : items) {
				String itemPath = dualRating ? decode(18616, -28088) : "";
				String phase = "" + getSectionId() + "" + row.appraiseeNotes;
				String appraiseeRatingCode = txContext.getStringParameter(Column.APPRAISEE_RATING.name() + phase);
				String appraiserRatingCode = txContext.getStringParameter(Column.APPRAISER_RATING.name() + phase);
				String agreedRatingCode = txContext.getStringParameter(Column.AGREED_RATING.name() + phase);
				String appraiseeRatingCodeInner = readStringParameter(txContext, itemPath, Column.APPRAISEE_RATING,
						phase);
				String appraiserRatingCodeInner = readStringParameter(txContext, itemPath, Column.APPRAISER_RATING,
						phase);
				String agreedRatingCodeInner = readStringParameter(txContext, itemPath, Column.AGREED_RATING, phase);
				List<MailMessage> best = codeValues.get(row.getCompetencyCode());
				MailMessage innerValue = findMatchingRating(best, appraiseeRatingCodeInner, row.appraiseeValue);
				MailMessage appraiserValue = findMatchingRating(best, appraiserRatingCodeInner, row.appraiserValue);
				MailMessage agreedValue = findMatchingRating(best, agreedRatingCodeInner, row.agreedValue);
				String appraiseeComments = txContext.getStringParameter(Column.APPRAISEE_COMMENTS.name() + phase);
				String appraiserComments = txContext.getStringParameter(Column.APPRAISER_COMMENTS.name() + phase);
				String allowCopy;
				String naSelected;
				if (context.getParticipant().hasAnyRole(context.getRoles())) {
					allowCopy = txContext.getStringParameter(Column.ALLOW_COPY.name() + phase);
					naSelected = txContext.getStringParameter(Column.RATING_NA.name() + phase);
				} else {
					allowCopy = Values.booleanToText(row.allowCopy);
					naSelected = Values.booleanToText(row.notApplicable);
				}
				boolean naSelectedInner = Values.isEmpty(naSelected);
				appraiseeRatingCode = resolveValue(appraiseeRatingCode, row.appraiseeRating, Column.APPRAISEE_RATING,
						context, ratingScale);
				appraiserRatingCode = resolveValue(appraiserRatingCode, row.appraiserRating, Column.APPRAISER_RATING,
						context, ratingScale);
				agreedRatingCode = resolveValue(agreedRatingCode, row.agreedRating, Column.AGREED_RATING, context,
						ratingScale);
				appraiseeRatingCodeInner = resolveValue(appraiseeRatingCodeInner, row.appraiseeDualRating,
						Column.APPRAISEE_RATING, context, ratingScale);
				appraiserRatingCodeInner = resolveValue(appraiserRatingCodeInner, row.appraiserDualRating,
						Column.APPRAISER_RATING, context, ratingScale);
				agreedRatingCodeInner = resolveValue(agreedRatingCodeInner, row.agreedDualRating,
						Column.AGREED_RATING, context, ratingScale);
				appraiseeComments = resolveValue(appraiseeComments, row.appraiseeComments, Column.APPRAISEE_COMMENTS,
						context, ratingScale);
				appraiserComments = resolveValue(appraiserComments, row.appraiserComments, Column.APPRAISER_COMMENTS,
						context, ratingScale);
				results.add(new AppraisalRow2(row.recordId, context.getAppraisalId(), getSectionId(),
						row.appraiseeNotes,
						(String) StringUtils.defaultIfEmpty(appraiseeRatingCode, row.appraiseeRating),
						(String) StringUtils.defaultIfEmpty(appraiserRatingCode, row.appraiserRating),
						(String) StringUtils.defaultIfEmpty(agreedRatingCode, row.agreedRating), innerValue,
						appraiserValue, agreedValue,
						(String) StringUtils.defaultIfEmpty(appraiseeRatingCodeInner, row.appraiseeDualRating),
						(String) StringUtils.defaultIfEmpty(appraiserRatingCodeInner, row.appraiserDualRating),
						(String) StringUtils.defaultIfEmpty(agreedRatingCodeInner, row.agreedDualRating),
						naSelectedInner, Values.isEmpty(allowCopy), appraiseeComments, appraiserComments));
			}
			dao.saveAll(results);
		}
	}

	private String readStringParameter(TransactionContext txContext, String itemPath, Column column, String phase) {
		String appraiseeRatingCodeInner;
		if (dualRating) {
			appraiseeRatingCodeInner = txContext.getStringParameter(itemPath + column.name() + phase);
			appraiseeRatingCodeInner = (String) StringUtils.defaultIfBlank(appraiseeRatingCodeInner, null);
		} else {
			appraiseeRatingCodeInner = null;
		}
		return appraiseeRatingCodeInner;
	}

	private MailMessage findMatchingRating(Collection<MailMessage> best, String code, MailMessage ratingValue) {
		MailMessage innerValue = null;
		for (MailMessage value : best) {
			if (value.getCode().equals(code)) {
				innerValue = value;
			}
		}
		if (innerValue == null) {
			innerValue = ratingValue;
		}
		return innerValue;
	}

	@Override
	public boolean shouldSkip(AppraisalContext2 context, boolean printMode, boolean schedule, boolean skip) {
		if (!skip && schedule) {
			return true;
		}
		if (isAudienceExcluded(context)) {
			return true;
		}
		return filterItems(context.getParticipant(), ratingScale, context.getRoles()).isEmpty();
	}

	public String getDescription() {
		return description;
	}

	public FieldValue getRatingScale() {
		return ratingScale;
	}

	public boolean isDualRating() {
		return dualRating;
	}

	public Participant getAgreedOwner() {
		return agreedOwner;
	}

	public Participant getAppraiseeOwner() {
		return appraiseeOwner;
	}

	public Participant getAppraiserOwner() {
		return appraiserOwner;
	}

	public boolean getAppraiseeVisible() {
		return appraiseeVisible;
	}

	public boolean getAppraiserVisible() {
		return appraiserVisible;
	}

	@Override
	public boolean isAudienceExcluded(AppraisalContext2 context) {
		return !audience.includes(context.getRoles());
	}

	public AccessScope getAudience() {
		return audience;
	}

	@Override
	public Element renderSummary(ViewContext viewContext, AppraisalContext2 context, boolean inProcess) {
		Div div = createSectionDiv(viewContext,
				ratingScale == null ? null : dualRating ? null : ratingScale.createLegend(viewContext, getFieldKeys()));
		if (items == null || items.isEmpty()) {
			return div.addElement(new org.apache.ecs.html.P()
					.addElement(viewContext.getBundle().getString(decode(18568, -14653))));
		}
		Map<String, List<AppraisalRow2>> results = new HashMap<>();
		for (AppraisalRow2 item : items) {
			String bucket = item.competency == null ? "" : item.competency.getGroupName();
			if (results.containsKey(bucket)) {
				results.get(bucket).add(item);
			} else {
				List<AppraisalRow2> inner = new ArrayList<>();
				inner.add(item);
				results.put(bucket, inner);
			}
		}
		Table table = buildSummaryTable(sortByKey(results), viewContext, context);
		if (dualRating) {
			addBasisRowAbove(viewContext, context, false, table);
		} else {
			addBasisRowBelow(viewContext, context, false, table);
		}
		return div.addElement(new org.apache.ecs.html.P().addElement(table));
	}

	private Table buildSummaryTable(Map<String, List<AppraisalRow2>> blocks, ViewContext viewContext,
			AppraisalContext2 context) {
		Table table = new Table().setWidth(decode(18599, 30196));
		int colspan = getFieldKeys().size() + 1;
		for (Map.Entry<String, List<AppraisalRow2>> entry : blocks.entrySet()) {
			TR row = new TR();
			row.addElement(new HeaderCell(entry.getKey()));
			for (Column key : getFieldKeys()) {
				row.addElement(new HeaderCell(viewContext.getResourceString(fieldValues.get(key))));
			}
			table.addElement(row);
			for (AppraisalRow2 item : entry.getValue()) {
				TR entryRow = new TR();
				entryRow.addElement(new TD(item.competency != null ? item.competency.getName() : ""));
				for (Column key : getFieldKeys()) {
					if (dualRating) {
						if (key.name().equals(Column.APPRAISEE_RATING.name())) {
							entryRow.addElement(renderRatingCell(viewContext, key, item, item.appraiseeValue,
									item.appraiseeDualRating, true, context, appraiseeOwner, false));
						} else if (key.name().equals(Column.APPRAISER_RATING.name())) {
							entryRow.addElement(renderRatingCell(viewContext, key, item, item.appraiserValue,
									item.appraiserDualRating, true, context, appraiserOwner, false));
						} else if (key.name().equals(Column.AGREED_RATING.name())) {
							entryRow.addElement(renderRatingCell(viewContext, key, item, item.agreedValue,
									item.agreedDualRating, true, context, agreedOwner, false));
						} else {
							entryRow.addElement(key.renderValue(viewContext, ratingScale, item.getValue(key)));
						}
					} else {
						entryRow.addElement(key.renderValue(viewContext, ratingScale, item.getValue(key)));
					}
				}
				table.addElement(entryRow);
			}
			table.addElement(new TR().addElement(new TD(decode(18617, -9635)).setColSpan(colspan)));
		}
		return table;
	}

	public boolean getAppraiseeRatingEnabled() {
		return appraiseeRatingEnabled;
	}

	public boolean getAppraiserRatingEnabled() {
		return appraiserRatingEnabled;
	}

	public boolean isAllowNa() {
		return allowNa.isEnabled();
	}

	public RatingBasis getRatingBasis() {
		return ratingBasis;
	}

	public String getRatingBasisNote() {
		return ratingBasisNote;
	}

	private void addDescriptionFieldSet(ViewContext viewContext, Div flexContainer,
			ApproverChain chain) {
		FieldSet fieldSet = FormFields
				.createFieldSet(viewContext.getBundle().getString(decode(18605, 17770)));
		fieldSet.addElement(createBasicFields(viewContext, this, chain));
		fieldSet.addElement(createAudienceField(viewContext, audience, false));
		flexContainer.addElement(fieldSet);
	}

	private void addRatingFieldSet(ViewContext viewContext, Div div,
			ActionPolicy policy, Map<String, FieldValue> ratings,
			ApproverChain chain) {
		FieldSet fieldSet = FormFields
				.createFieldSet(viewContext.getBundle().getString(decode(18593, 16065)));
		fieldSet.addElement(createColumnFields(viewContext,
				new Column[] { Column.APPRAISEE_COMMENTS, Column.APPRAISER_COMMENTS, Column.RATING_NA,
						Column.APPRAISEE_RATING, Column.APPRAISER_RATING, Column.AGREED_RATING,
						Column.ALLOW_COPY },
				getFieldKeys(), fieldValues, policy.getColumnSettings()));
		addBasisFields(fieldSet, viewContext, policy);
		addSelectorFields(fieldSet, viewContext, ratings, chain, policy);
		CellPair cell = FormFields.createCheckbox(decode(18619, -31371), "",
				allowNa.isEnabled(), viewContext.getResourceString(decode(18572, -28593)));
		if (policy.submissionCount > 0) {
			cell.getInput().setDisabled(true);
			fieldSet.addElement(
					FormFields.createHidden(decode(18619, -31371), Values.booleanToText(allowNa.isEnabled())));
		}
		fieldSet.addElement(cell.toElement());
		addScoreToggles(fieldSet, viewContext, policy);
		div.addElement(fieldSet);
	}

	private void addOptionFieldSet(ViewContext viewContext, Div div,
			ActionPolicy policy, Map<String, FieldValue> ratings) {
		FieldSet fieldSet = FormFields
				.createFieldSet(viewContext.getBundle().getString(decode(18567, -24102)));
		addCheckboxes(fieldSet, viewContext, policy);
		div.addElement(fieldSet);
	}

	private void addBasisFields(FieldSet fieldSet, ViewContext viewContext,
			ActionPolicy policy) {
		Div flexContainer = new Div();
		SelectField select = RatingBasis.createSelect(viewContext.getLocale(), ratingBasis);
		flexContainer.addElement(select.toElement());
		CellPair noteField = FormFields.createTextField(decode(18607, 18355), ratingBasisNote,
				255, 50, viewContext.getResourceString(decode(18565, 6681)));
		flexContainer.addElement(noteField.toElement());
		if (policy.submissionCount > 0) {
			select.setDisabled(true);
			flexContainer.addElement(
					FormFields.createHidden(decode(18578, 30115), ratingBasis.code));
			noteField.getInput().setDisabled(true);
			flexContainer.addElement(
					FormFields.createHidden(decode(18607, 18355), ratingBasisNote));
		}
		fieldSet.addElement(flexContainer);
	}

	@Override
	public void layoutSections(Div flexContainer, ViewContext viewContext,
			ActionPolicy policy, Map<String, FieldValue> ratings,
			ApproverChain chain) {
		addDescriptionFieldSet(viewContext, flexContainer, chain);
		addOptionFieldSet(viewContext, flexContainer, policy, ratings);
		addRatingFieldSet(viewContext, flexContainer, policy, ratings, chain);
		addDescriptionFieldSetText(viewContext, flexContainer);
	}

	private void addDescriptionFieldSetText(ViewContext viewContext, Div flexContainer) {
		FieldSet fieldSet = FormFields
				.createFieldSet(viewContext.getBundle().getString(decode(18584, -18198)));
		CellPair desc = createDescriptionField(viewContext, description);
		fieldSet.addElement(desc.toElement());
		flexContainer.addElement(fieldSet);
	}

	private void addScoreToggles(FieldSet fieldSet, ViewContext viewContext, ActionPolicy policy) {
		Div view = new Div();
		CellPair appraiseeViewCell = FormFields.createCheckbox(decode(18610, 17850), "",
				appraiseeVisible, viewContext.getResourceString(decode(18585, 20756)));
		appraiseeViewCell.getInput().setDisabled(policy.submissionCount > 0).setClass(decode(18564, -8403));
		view.addElement(appraiseeViewCell.toElement());
		fieldSet.addElement(view);
		if (policy.submissionCount > 0) {
			fieldSet.addElement(
					FormFields.createHidden(decode(18610, 17850), Values.booleanToText(appraiseeVisible)));
		}
		Div view2 = new Div();
		CellPair appraiserViewCell = FormFields.createCheckbox(decode(18598, -26810), "",
				appraiserVisible, viewContext.getResourceString(decode(18608, -22302)));
		appraiserViewCell.getInput().setDisabled(policy.submissionCount > 0).setClass(decode(18564, -8403));
		view2.addElement(appraiserViewCell.toElement());
		fieldSet.addElement(view2);
		if (policy.submissionCount > 0) {
			fieldSet.addElement(
					FormFields.createHidden(decode(18598, -26810), Values.booleanToText(appraiserVisible)));
		}
	}

	private void addCheckboxes(FieldSet fieldSet, ViewContext viewContext, ActionPolicy policy) {
		fieldSet.addElement(new Label()
				.setTagText(viewContext.getResourceString(decode(18661, 5568))));
		CellPair appraiseeRatingEnabledCell = FormFields.createCheckbox(decode(18588, -27455), "",
				appraiseeRatingEnabled, viewContext.getResourceString(decode(18620, 27287)));
		appraiseeRatingEnabledCell.getInput().setDisabled(policy.submissionCount > 0)
				.setClass(decode(18564, -8403));
		fieldSet.addElement(appraiseeRatingEnabledCell.toElement());
		if (policy.submissionCount > 0) {
			fieldSet.addElement(
					FormFields.createHidden(decode(18588, -27455),
							Values.booleanToText(appraiseeRatingEnabled)));
		}
		CellPair appraiserRatingEnabledCell = FormFields.createCheckbox(decode(18596, -31474), "",
				appraiserRatingEnabled, viewContext.getResourceString(decode(18623, -16233)));
		appraiserRatingEnabledCell.getInput().setDisabled(policy.submissionCount > 0)
				.setClass(decode(18564, -8403));
		fieldSet.addElement(appraiserRatingEnabledCell.toElement());
		if (policy.submissionCount > 0) {
			fieldSet.addElement(
					FormFields.createHidden(decode(18596, -31474),
							Values.booleanToText(appraiserRatingEnabled)));
		}
		CellPair cell1 = FormFields.createCheckbox(decode(18613, -7749), "",
				allowCopy, viewContext.getResourceString(decode(18570, -17751)));
		cell1.getInput().setDisabled(policy.submissionCount > 0).setClass(decode(18564, -8403));
		fieldSet.addElement(cell1.toElement());
		if (policy.submissionCount > 0) {
			fieldSet.addElement(
					FormFields.createHidden(decode(18613, -7749), Values.booleanToText(allowCopy)));
		}
		ListEditor listEditor = new ListEditor<>(extraFields);
		fieldSet.addElement(
				listEditor.createHiddenInput());
		fieldSet.addElement(
				listEditor.render(viewContext.getBundle(),
						ItemListMode.WITH_DELETE, viewContext.getTitleAndIdFormat()));
	}

	private void addSelectorFields(FieldSet fieldSet, ViewContext viewContext,
			Map<String, FieldValue> scales, ApproverChain approverChain, ActionPolicy policy) {
		Div flexContainer = new Div();
		boolean appraisalScored = policy.getScoredCount() > 0;
		flexContainer.addElement(new Label()
				.setTagText(viewContext.getResourceString(decode(18601, -8194))));
		ChoiceControl cell = FormFields.createRadioPair(decode(18575, -2399), decode(18562, 31248),
				decode(18575, -2399), !dualRating,
				viewContext.getResourceString(decode(18561, -27037)),
				viewContext.getResourceString(decode(18612, -19629)));
		cell.getInput().setDisabled(scales.isEmpty() || policy.getScoredCount() > 0);
		flexContainer.addElement(cell.toElement());
		if (!scales.isEmpty()) {
			Select select = new Select().setName(decode(18590, -9422));
			for (Map.Entry<String, FieldValue> entry : scales.entrySet()) {
				String code = (String) entry.getKey();
				if (ratingScale == null) {
					ratingScale = (FieldValue) entry.getValue();
				}
				select.addElement(
						new Option().setSelected(code.equals(ratingScale.getCode()))
								.setValue(code)
								.setTagText(((FieldValue) entry.getValue()).getName()));
			}
			Div main = new Div();
			main.setClass(decode(18591, -27373));
			main.addElement(select);
			if (appraisalScored) {
				select.setDisabled(true);
				flexContainer.addElement(FormFields.createHidden(decode(18590, -9422),
						ratingScale.getCode()));
			}
			flexContainer.addElement(main);
		}
		ChoiceControl cell1 = FormFields.createRadioPair(decode(18563, 5138), decode(18562, 31248),
				decode(18563, 5138), dualRating, viewContext.getBundle()
						.getString(decode(18587, 28731)),
				viewContext.getResourceString(decode(18606, -14499)));
		flexContainer.addElement(cell1.toElement());
		if (appraisalScored) {
			cell1.getInput().setDisabled(true);
			flexContainer.addElement(
					FormFields.createHidden(decode(18562, 31248),
							dualRating ? decode(18563, 5138) : decode(18575, -2399)));
		}
		Div main = new Div();
		main.setID(decode(18589, 13886));
		main.setClass(decode(18591, -27373)
				+ (dualRating ? "" : decode(18614, 14666)));
		ParticipantWidgets.addOwnerSelectors(main, viewContext.getBundle(),
				new ParticipantHolder(approverChain), appraiseeOwner, appraiserOwner,
				agreedOwner, appraisalScored);
		flexContainer.addElement(main);
		Div extraFieldsDiv = new Div();
		CellPair cell2 = FormFields.createCheckbox(decode(18663, 4405), "",
				allowNotes, viewContext.getResourceString(decode(18579, 1787)));
		extraFieldsDiv.addElement(cell2.toElement());
		if (appraisalScored) {
			cell2.getInput().setDisabled(true);
			flexContainer.addElement(
					FormFields.createHidden(decode(18663, 4405), Values.booleanToText(allowNotes)));
		}
		extraFieldsDiv.setClass(decode(18591, -27373));
		flexContainer.addElement(extraFieldsDiv);
		fieldSet.addElement(flexContainer);
	}

	public void setAllowCopy(boolean value) {
		allowCopy = value;
	}

	private List<AppraisalRow2> filterItems(Participant appraisee, FieldValue ratingScale,
			List<AppraisalRole> participantRoles) {
		List<AppraisalRow2> subset = new ArrayList<>();
		if (items == null || items.isEmpty()) {
			return subset;
		}
		for (AppraisalRow2 item : items) {
			if (item.isExcluded()) {
				continue;
			}
			if (dualRating) {
				if (!new MatchFilter(getFieldKeys(), appraiseeOwner, appraiserOwner,
						agreedOwner, appraisee, participantRoles, getVisibilityFlags()).isComplete(
								item.getAppraiseeResult(), item.getAppraiserResult(), item.getAgreedResult(),
								item.getAppraiseeText(), item.getAppraiserText())) {
					subset.add(item);
				}
			} else {
				EntryFilter filter = new EntryFilter(getFieldKeys(),
						getVisibilityFlags(), ratingScale, appraisee, participantRoles);
				if (!filter.isComplete(item)) {
					subset.add(item);
				}
			}
		}
		return subset;
	}

	private Element renderCell(ViewContext viewContext, String prefix, Column key, AppraisalRow2 item,
			AppraisalContext2 context, boolean notAppraisee, boolean schedule, boolean master) {
		if (ratingScale != null
				&& allowNa.appliesTo(key, item, context.getRoles(),
						context.getParticipant().matches(ratingScale.getOwner()))) {
			String suffix = key.name() + "" + getSectionId() + "" + item.competency.getCode();
			Input na = FormFields.createInput(suffix, suffix,
					StringUtils.defaultString(String.valueOf(item.getValue(key))));
			return new TD(allowNa.createLabel(viewContext.getBundle())).addElement(na);
		}
		return key.renderInput(viewContext, prefix, getSectionId() + "" + item.competency.getCode(),
				ratingScale, item.getValue(key),
				prefix == null || isAudienceExcluded(context) || key.isReadOnly(ratingScale,
						context.getParticipant(), context.getRoles(), schedule),
				master, notAppraisee);
	}

	private Element renderRatingCell(ViewContext viewContext, Column key,
			AppraisalRow2 item, MailMessage value, String entryId, boolean printMode,
			AppraisalContext2 context, Participant owner, boolean display) {
		String id = key.name() + "" + getSectionId() + "" + item.competency.getCode();
		TD cell = new TD();
		if (display && StringUtils.isBlank(entryId)
				&& owner != null && owner.equals(context.getParticipant())) {
			cell.addElement(AppraisalSection
					.createMissingValueMarker(viewContext.getBundle()));
		}
		if (allowNa.appliesToValues(key, item.getAppraiserResult(), item.getAppraiseeResult(),
				context.getRoles(), context.getParticipant().matches(getAgreedOwner()))) {
			id = decode(18616, -28088) + id;
			Input input = FormFields.createInput(id, id,
					StringUtils.defaultString(entryId));
			cell.addElement(allowNa
					.createLabel(viewContext.getBundle()))
					.addElement(input);
			return cell;
		}
		Select select = new PageStack(viewContext.getBundle(), id,
				item.competency.getCode(), entryId, value, item.ratingOptions, null, true, false,
				false, decode(18569, 3083), item.mandatory, context.getDisplaySettings());
		select.setDisabled(isAudienceExcluded(context)
				|| isNotOwner(owner, context.getParticipant(), printMode)
				|| key.isReadOnly(null, context.getParticipant(),
						context.getRoles(), printMode));
		cell.addElement(select);
		return cell;
	}

	private boolean isNotOwner(Participant owner, Participant appraisee, boolean printMode) {
		if (printMode) {
			return true;
		}
		if (owner == null) {
			return false;
		}
		return !owner.equals(appraisee);
	}

	public void setRatingScale(FieldValue ratingScale) {
		this.ratingScale = ratingScale;
	}

	@Override
	public void addScripts(JQuery query, Set<String> scripts) {
		query.dialog();
		scripts.add(decode(18576, 8849));
		scripts.add(decode(18574, 16285));
	}

	public boolean isAllowCopyValue() {
		return allowCopy;
	}

	public boolean isAllowNotesValue() {
		return allowNotes;
	}

	public List<AppraisalParticipant> getExtraFields() {
		return extraFields;
	}

	public void addExtraFields(List<AppraisalParticipant> extraFields) {
		if (extraFields != null) {
			this.extraFields.addAll(extraFields);
		}
	}

	public List<String> getExtraFieldLabels() {
		return Lists.transform(extraFields, new OwnerNameFunction(this));
	}

	@Override
	public List<String> getScriptNames() {
		return Arrays.asList(new String[] { decode(18618, 22309), decode(18592, -11485) });
	}

	@Override
	public AppraisalSection load(TransactionContext txContext, ActionTarget target, ApproverChain chain) {
		fieldValues.clear();
		List<Column> destinationColumns = getFieldKeysForLoad(txContext);
		boolean fixed;
		for (Column key : destinationColumns) {
			fixed = key.isFixed();
			String value = fixed ? key.getLabel() : txContext.getStringParameter(key.name() + decode(18573, -18017));
			fieldValues.put(key, value);
		}
		List<AppraisalParticipant> extraFields = new ArrayList<>();
		String value2 = txContext.getStringParameter(decode(18560, 21416));
		for (String label : value2.split("")) {
			if (!StringUtils.isBlank(label)) {
				AppraisalParticipant participant = new AppraisalParticipant();
				participant.setName(label);
				extraFields.add(participant);
			}
		}
		String radioValue = txContext.getStringParameter(decode(18562, 31248));
		dualRating = radioValue.equals(decode(18563, 5138));
		String appraiseeRating = dualRating ? txContext.getStringParameter(decode(18615, 15215)) : null;
		String appraiserRating = dualRating ? txContext.getStringParameter(decode(18597, 20074)) : null;
		String agreedRating = dualRating ? txContext.getStringParameter(decode(18611, -26406)) : null;
		agreedOwner = chain.findParticipant(agreedRating);
		appraiseeOwner = chain.findParticipant(appraiseeRating);
		appraiserOwner = chain.findParticipant(appraiserRating);
		ratingBasis = RatingBasis.fromCode(txContext.getStringParameter(decode(18578, 30115)));
		ratingBasisNote = txContext.getStringParameter(decode(18607, 18355));
		this.extraFields = extraFields;
		description = txContext.getStringParameter(decode(18600, 6561));
		audience = AccessScope.fromCode(txContext.getStringParameter(decode(18595, -28386)));
		ratingScale = (FieldValue) target.getRatingScales().get(txContext.getStringParameter(decode(18590, -9422)));
		allowNa = new NaOption(
				txContext.getYnParameter(decode(18619, -31371)));
		appraiserRatingEnabled = txContext.getYnParameter(decode(18596, -31474));
		appraiseeRatingEnabled = txContext.getYnParameter(decode(18588, -27455));
		allowCopy = txContext.getYnParameter(decode(18613, -7749));
		allowNotes = txContext.getYnParameter(decode(18663, 4405));
		appraiseeVisible = txContext.getYnParameter(decode(18610, 17850));
		appraiserVisible = txContext.getYnParameter(decode(18598, -26810));
		List<Column> loadedColumns = getColumnsForLoad(txContext);
		hasAppraiseeComments = filterColumns(destinationColumns, loadedColumns, Column.APPRAISEE_COMMENTS);
		hasAppraiserComments = filterColumns(destinationColumns, loadedColumns, Column.APPRAISER_COMMENTS);
		return this;
	}

	@Override
	public Map<Column, Boolean> getVisibilityFlags() {
		Map<Column, Boolean> sharedFlags = super.getVisibilityFlags();
		List<Column> columnSet = getFieldKeys();
		sharedFlags.put(Column.APPRAISEE_COMMENTS,
				hasAppraiseeComments && columnSet.contains(Column.APPRAISEE_COMMENTS));
		sharedFlags.put(Column.APPRAISER_COMMENTS,
				hasAppraiserComments && columnSet.contains(Column.APPRAISER_COMMENTS));
		return sharedFlags;
	}

	// Decodes an entry of the string table on first use and caches it.
	private static String decode(int id, int seed) {
		int index = (id ^ 0x48a5) & 0xffff;
		if (DECODED_STRINGS[index] == null) {
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			int key;
			switch (chars[0] & 0xff) {
				case 0:
					key = 118;
					break;
				case 1:
					key = 210;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 53;
					break;
				case 4:
					key = 221;
					break;
				case 5:
					key = 190;
					break;
				case 6:
					key = 58;
					break;
				case 7:
					key = 109;
					break;
				case 8:
					key = 230;
					break;
				case 9:
					key = 172;
					break;
				case 10:
					key = 124;
					break;
				case 11:
					key = 225;
					break;
				case 12:
					key = 18;
					break;
				case 13:
					key = 130;
					break;
				case 14:
					key = 203;
					break;
				case 15:
					key = 34;
					break;
				case 16:
					key = 80;
					break;
				case 17:
					key = 51;
					break;
				case 18:
					key = 179;
					break;
				case 19:
					key = 56;
					break;
				case 20:
					key = 61;
					break;
				case 21:
					key = 47;
					break;
				case 22:
					key = 95;
					break;
				case 23:
					key = 113;
					break;
				case 24:
					key = 77;
					break;
				case 25:
					key = 246;
					break;
				case 26:
					key = 232;
					break;
				case 27:
					key = 75;
					break;
				case 28:
					key = 214;
					break;
				case 29:
					key = 162;
					break;
				case 30:
					key = 154;
					break;
				case 31:
					key = 25;
					break;
				case 32:
					key = 128;
					break;
				case 33:
					key = 212;
					break;
				case 34:
					key = 37;
					break;
				case 35:
					key = 88;
					break;
				case 36:
					key = 13;
					break;
				case 37:
					key = 242;
					break;
				case 38:
					key = 69;
					break;
				case 39:
					key = 107;
					break;
				case 40:
					key = 60;
					break;
				case 41:
					key = 181;
					break;
				case 42:
					key = 166;
					break;
				case 43:
					key = 191;
					break;
				case 44:
					key = 183;
					break;
				case 45:
					key = 198;
					break;
				case 46:
					key = 76;
					break;
				case 47:
					key = 104;
					break;
				case 48:
					key = 43;
					break;
				case 49:
					key = 167;
					break;
				case 50:
					key = 226;
					break;
				case 51:
					key = 233;
					break;
				case 52:
					key = 35;
					break;
				case 53:
					key = 247;
					break;
				case 54:
					key = 67;
					break;
				case 55:
					key = 84;
					break;
				case 56:
					key = 7;
					break;
				case 57:
					key = 202;
					break;
				case 58:
					key = 125;
					break;
				case 59:
					key = 208;
					break;
				case 60:
					key = 81;
					break;
				case 61:
					key = 244;
					break;
				case 62:
					key = 86;
					break;
				case 63:
					key = 40;
					break;
				case 64:
					key = 59;
					break;
				case 65:
					key = 168;
					break;
				case 66:
					key = 49;
					break;
				case 67:
					key = 85;
					break;
				case 68:
					key = 23;
					break;
				case 69:
					key = 143;
					break;
				case 70:
					key = 178;
					break;
				case 71:
					key = 100;
					break;
				case 72:
					key = 174;
					break;
				case 73:
					key = 26;
					break;
				case 74:
					key = 150;
					break;
				case 75:
					key = 11;
					break;
				case 76:
					key = 17;
					break;
				case 77:
					key = 176;
					break;
				case 78:
					key = 8;
					break;
				case 79:
					key = 165;
					break;
				case 80:
					key = 48;
					break;
				case 81:
					key = 147;
					break;
				case 82:
					key = 204;
					break;
				case 83:
					key = 152;
					break;
				case 84:
					key = 108;
					break;
				case 85:
					key = 228;
					break;
				case 86:
					key = 119;
					break;
				case 87:
					key = 160;
					break;
				case 88:
					key = 148;
					break;
				case 89:
					key = 169;
					break;
				case 90:
					key = 216;
					break;
				case 91:
					key = 218;
					break;
				case 92:
					key = 205;
					break;
				case 93:
					key = 103;
					break;
				case 94:
					key = 4;
					break;
				case 95:
					key = 188;
					break;
				case 96:
					key = 28;
					break;
				case 97:
					key = 250;
					break;
				case 98:
					key = 223;
					break;
				case 99:
					key = 158;
					break;
				case 100:
					key = 211;
					break;
				case 101:
					key = 57;
					break;
				case 102:
					key = 38;
					break;
				case 103:
					key = 78;
					break;
				case 104:
					key = 54;
					break;
				case 105:
					key = 231;
					break;
				case 106:
					key = 116;
					break;
				case 107:
					key = 220;
					break;
				case 108:
					key = 184;
					break;
				case 109:
					key = 177;
					break;
				case 110:
					key = 89;
					break;
				case 111:
					key = 222;
					break;
				case 112:
					key = 186;
					break;
				case 113:
					key = 219;
					break;
				case 114:
					key = 235;
					break;
				case 115:
					key = 137;
					break;
				case 116:
					key = 121;
					break;
				case 117:
					key = 252;
					break;
				case 118:
					key = 163;
					break;
				case 119:
					key = 6;
					break;
				case 120:
					key = 171;
					break;
				case 121:
					key = 82;
					break;
				case 122:
					key = 129;
					break;
				case 123:
					key = 122;
					break;
				case 124:
					key = 149;
					break;
				case 125:
					key = 134;
					break;
				case 126:
					key = 170;
					break;
				case 127:
					key = 120;
					break;
				case 128:
					key = 139;
					break;
				case 129:
					key = 99;
					break;
				case 130:
					key = 9;
					break;
				case 131:
					key = 91;
					break;
				case 132:
					key = 185;
					break;
				case 133:
					key = 27;
					break;
				case 134:
					key = 196;
					break;
				case 135:
					key = 156;
					break;
				case 136:
					key = 227;
					break;
				case 137:
					key = 52;
					break;
				case 138:
					key = 114;
					break;
				case 139:
					key = 199;
					break;
				case 140:
					key = 96;
					break;
				case 141:
					key = 50;
					break;
				case 142:
					key = 145;
					break;
				case 143:
					key = 71;
					break;
				case 144:
					key = 46;
					break;
				case 145:
					key = 65;
					break;
				case 146:
					key = 90;
					break;
				case 147:
					key = 194;
					break;
				case 148:
					key = 73;
					break;
				case 149:
					key = 224;
					break;
				case 150:
					key = 101;
					break;
				case 151:
					key = 140;
					break;
				case 152:
					key = 187;
					break;
				case 153:
					key = 22;
					break;
				case 154:
					key = 197;
					break;
				case 155:
					key = 254;
					break;
				case 156:
					key = 105;
					break;
				case 157:
					key = 63;
					break;
				case 158:
					key = 215;
					break;
				case 159:
					key = 213;
					break;
				case 160:
					key = 41;
					break;
				case 161:
					key = 161;
					break;
				case 162:
					key = 12;
					break;
				case 163:
					key = 138;
					break;
				case 164:
					key = 112;
					break;
				case 165:
					key = 153;
					break;
				case 166:
					key = 245;
					break;
				case 167:
					key = 68;
					break;
				case 168:
					key = 141;
					break;
				case 169:
					key = 64;
					break;
				case 170:
					key = 248;
					break;
				case 171:
					key = 251;
					break;
				case 172:
					key = 115;
					break;
				case 173:
					key = 131;
					break;
				case 174:
					key = 189;
					break;
				case 175:
					key = 32;
					break;
				case 176:
					key = 42;
					break;
				case 177:
					key = 157;
					break;
				case 178:
					key = 253;
					break;
				case 179:
					key = 10;
					break;
				case 180:
					key = 111;
					break;
				case 181:
					key = 249;
					break;
				case 182:
					key = 159;
					break;
				case 183:
					key = 192;
					break;
				case 184:
					key = 1;
					break;
				case 185:
					key = 151;
					break;
				case 186:
					key = 175;
					break;
				case 187:
					key = 16;
					break;
				case 188:
					key = 155;
					break;
				case 189:
					key = 74;
					break;
				case 190:
					key = 21;
					break;
				case 191:
					key = 3;
					break;
				case 192:
					key = 30;
					break;
				case 193:
					key = 66;
					break;
				case 194:
					key = 92;
					break;
				case 195:
					key = 142;
					break;
				case 196:
					key = 102;
					break;
				case 197:
					key = 45;
					break;
				case 198:
					key = 31;
					break;
				case 199:
					key = 243;
					break;
				case 200:
					key = 144;
					break;
				case 201:
					key = 83;
					break;
				case 202:
					key = 201;
					break;
				case 203:
					key = 29;
					break;
				case 204:
					key = 123;
					break;
				case 205:
					key = 93;
					break;
				case 206:
					key = 238;
					break;
				case 207:
					key = 110;
					break;
				case 208:
					key = 70;
					break;
				case 209:
					key = 62;
					break;
				case 210:
					key = 135;
					break;
				case 211:
					key = 36;
					break;
				case 212:
					key = 240;
					break;
				case 213:
					key = 229;
					break;
				case 214:
					key = 241;
					break;
				case 215:
					key = 72;
					break;
				case 216:
					key = 87;
					break;
				case 217:
					key = 136;
					break;
				case 218:
					key = 2;
					break;
				case 219:
					key = 234;
					break;
				case 220:
					key = 236;
					break;
				case 221:
					key = 44;
					break;
				case 222:
					key = 24;
					break;
				case 223:
					key = 5;
					break;
				case 224:
					key = 14;
					break;
				case 225:
					key = 133;
					break;
				case 226:
					key = 97;
					break;
				case 227:
					key = 180;
					break;
				case 228:
					key = 209;
					break;
				case 229:
					key = 94;
					break;
				case 230:
					key = 207;
					break;
				case 231:
					key = 19;
					break;
				case 232:
					key = 182;
					break;
				case 233:
					key = 79;
					break;
				case 234:
					key = 146;
					break;
				case 235:
					key = 217;
					break;
				case 236:
					key = 255;
					break;
				case 237:
					key = 98;
					break;
				case 238:
					key = 193;
					break;
				case 239:
					key = 173;
					break;
				case 240:
					key = 237;
					break;
				case 241:
					key = 117;
					break;
				case 242:
					key = 195;
					break;
				case 243:
					key = 200;
					break;
				case 244:
					key = 33;
					break;
				case 245:
					key = 106;
					break;
				case 246:
					key = 239;
					break;
				case 247:
					key = 39;
					break;
				case 248:
					key = 164;
					break;
				case 249:
					key = 0;
					break;
				case 250:
					key = 126;
					break;
				case 251:
					key = 206;
					break;
				case 252:
					key = 127;
					break;
				case 253:
					key = 132;
					break;
				case 254:
					key = 20;
					break;
				default:
					key = 55;
					break;
			}
			int base = key;
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int pos = 0; pos < chars.length; pos++) {
				int parity = pos % 2;
				int at = pos;
				char ch = chars[at];
				if (parity == 0) {
					chars[at] = (char) (ch ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[at] = (char) (ch ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}
}
