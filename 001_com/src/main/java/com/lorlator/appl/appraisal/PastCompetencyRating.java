/*
 * Models one past-competency section of an appraisal form: its column set and labels, rating
 * scale, raters, flags and the list of rating entries. loadFrom rebuilds that configuration from
 * request parameters whose names match the settings form that renderSettings emits. renderTable
 * and renderReadOnly group entries by competency category into an HTML table, and saveRatings
 * turns submitted cell values back into entries for CompetencyRatingDao. The appraisalOpen flag
 * picks one of two modes throughout: rater-bound rating dropdowns with a summary row, or
 * scale-based cells with a note row. Every parameter name and label key comes from decode, backed
 * by tables that the static initializer fills.
 */
package com.lorlator.appl.appraisal;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.appraisal.role.Role;
import com.lorlator.appl.attachment.model.Attachment;
import com.lorlator.dao.appraisal.CompetencyRatingDao;
import com.lorlator.dao.competency.CompetencyDataLoader;
import com.lorlator.skill.model.CompetencyItem;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormHelper;
import com.lorlator.util.JQuery;
import com.lorlator.util.YnUtil;
import com.lorlator.view.ViewContext;
import com.lorlator.view.appraisal.RaterSelector;
import com.lorlator.view.attachment.list.AttachmentList;
import com.lorlator.view.attachment.list.AttachmentListMode;
import com.lorlator.view.rating.RatingSelect;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.widget.LabeledInput;
import com.lorlator.view.widget.LabeledRadio;
import com.lorlator.view.widget.LabeledSelect;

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
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Entries can be null, and ratingScale and the three raters can be null too, so the render and
 * save paths guard against an empty entry list before they touch any entry.
 */
public class PastCompetencyRating extends AppraisalComponent {

	public static final String LINK_PARAMETER;

	static final String SECTION_PREFIX;

	private static final String SECTION_KEY;

	static final String ITEM_KEY;

	static final String COMPONENT_KEY;

	/**
	 * Seven per-position masks that unpack cycles through by position modulo 7, each XORed with
	 * the seed passed to that unpack call.
	 */
	private static final int[] CHUNK_MASKS = { 232, 38, 174, 90, 189, 233, 100 };

	/**
	 * 256-entry lookup indexed by the low byte of an encoded string's first character; decode
	 * subtracts the value it finds from both bytes of its key argument.
	 */
	private static final int[] KEY_TABLE = { 213, 67, 84, 166, 25, 180, 175, 236, 159, 26, 85, 96, 167, 156, 77,
			95, 32, 4, 66, 153, 216, 238, 196, 33, 201, 130, 71, 16, 163, 83, 17, 108, 195, 55, 158, 60, 75, 40, 20,
			28, 234, 247, 197, 102, 243, 231, 10, 240, 114, 0, 164, 187, 134, 174, 220, 252, 82, 126, 86, 72, 65, 202,
			115, 235, 184, 133, 198, 250, 232, 183, 24, 176, 37, 5, 170, 69, 124, 22, 209, 205, 190, 191, 218, 99, 128,
			120, 79, 30, 223, 199, 45, 122, 173, 145, 249, 50, 56, 203, 135, 181, 104, 119, 189, 127, 179, 245, 246,
			123, 237, 131, 74, 147, 58, 244, 9, 229, 141, 254, 18, 165, 177, 233, 155, 54, 111, 137, 207, 140, 219, 35,
			89, 13, 210, 129, 80, 136, 41, 53, 94, 107, 225, 168, 186, 132, 34, 178, 70, 46, 148, 160, 230, 59, 212, 49,
			81, 217, 68, 194, 52, 192, 241, 87, 106, 36, 161, 215, 239, 206, 6, 118, 255, 248, 11, 3, 42, 117, 204, 43,
			76, 92, 228, 143, 144, 185, 242, 149, 251, 98, 73, 31, 1, 138, 29, 151, 27, 90, 103, 101, 146, 109, 105, 2,
			64, 110, 193, 88, 23, 172, 154, 97, 51, 91, 14, 61, 116, 182, 139, 157, 121, 169, 224, 112, 39, 171, 152,
			227, 62, 226, 48, 44, 63, 7, 93, 142, 150, 21, 211, 57, 113, 214, 100, 19, 15, 221, 8, 47, 208, 200, 222,
			78, 188, 162, 125, 12, 253, 38 };

	/**
	 * Filled once by the static initializer through unpack; decode reads it by slot and never
	 * writes to it.
	 */
	private static final String[] ENCODED_STRINGS;

	/**
	 * Lazy cache parallel to ENCODED_STRINGS; a null slot means that string has not been decoded
	 * yet, and later calls for the same slot return the interned result.
	 */
	private static final String[] DECODED_STRINGS;

	// Unpacks the encoded string table and resolves the constants.
	static {
		// Both unpack calls write into this one table, so its size of 67 has to cover every chunk
		// from both calls.
		String[] table = new String[67];
		// The returned count is the next free index, and the second call starts writing there
		// instead of overwriting the first call's strings.
		int count = unpack(table, 0, "", 33, 100);
		unpack(table, count, "", 17, 109);
		// Both arrays must be assigned before the decode calls below, because decode reads
		// ENCODED_STRINGS and writes DECODED_STRINGS. CHUNK_MASKS and KEY_TABLE are initialized
		// earlier in textual order, so unpack and decode already see them.
		ENCODED_STRINGS = table;
		DECODED_STRINGS = new String[67];
		// These constants are decoded once here, and any later decode call with the same index is
		// served from the cache.
		COMPONENT_KEY = decode(20762, -347);
		SECTION_KEY = decode(20799, -30951);
		ITEM_KEY = decode(20741, 29168);
		LINK_PARAMETER = decode(20737, -4061);
		SECTION_PREFIX = decode(20794, -16081);
	}

	private String note;

	/**
	 * Set by the constructor, by loadFrom from the submitted scale id, by setRatingScale, and also
	 * during addSwitches, which picks the first available scale when none is set.
	 */
	private Appraisal ratingScale;

	/**
	 * Final, but it may hold null, as create passes it. saveRatings, both render methods and
	 * filterEntries each check for null or empty before iterating.
	 */
	private final List<RatingEntry> entries;

	/**
	 * Kept as a LinkedHashMap, so insertion order becomes the column order of every table, of
	 * getRatingKeys and of the summary position lookup.
	 */
	private Map<ColumnKey, String> ratingLabels;

	private boolean allowRatingChange;

	private boolean allowCommentChange;

	@Override
	public List<String> getRequiredScripts() {
		return Arrays.asList(decode(20773, -1684), decode(20797, 6551));
	}

	public boolean isAllowCommentChangeFlag() {
		return requiresConfirmation;
	}

	/**
	 * The constructor never sets this field, so it starts false; only loadFrom and
	 * setRequiresConfirmation change it.
	 */
	private boolean requiresConfirmation;

	/**
	 * When false, addSummaryRow emits nothing even if a summary type is chosen.
	 */
	private boolean summaryVisible;

	/**
	 * Computed in loadFrom by comparing the new and previous column sets, then combined in
	 * getVisibilityMap with whether the column is still shown.
	 */
	private boolean appraiseeCommentsChanged;

	private boolean appraiserCommentsChanged;

	/**
	 * @see AppraisalComponent#loadFrom(TransactionContext, ComponentContext, ParticipantChain)
	 */
	@Override
	public AppraisalComponent loadFrom(final TransactionContext ctx,
			final ComponentContext componentCtx, final ParticipantChain chain) {

		// 清空原列标签
		ratingLabels.clear();

		// 获取所有显示的列
		List<ColumnKey> columns = getColumns(ctx);
		// The labels are rebuilt in the order getColumns returns, which becomes the new display
		// order. A column with a default label ignores whatever label was submitted for it.
		for (ColumnKey column : columns) {
			// 默认列标题取默认值，否则取从页面上得到的值
			String ratingKey = column.isDefaultLabel() ? column.getDefaultLabel() : ctx
					.getStringParameter(column.name() + decode(20757, 25821));
			// ratingLabels was cleared above, so a column that getColumns no longer returns drops
			// out of every table.
			ratingLabels.put(column, ratingKey);
		}

		// A new list replaces the current attachments wholesale at the assignment below, rather
		// than being merged into them.
		List<Attachment> attachments = new ArrayList<Attachment>();
		String value = ctx.getStringParameter(decode(20798, 26201));
		for (String fileName : value.split("")) {
			// 如果得到了一个空的附件文件名，则跳过
			if (StringUtils.isBlank(fileName)) {
				continue;
			}
			Attachment attachment = new Attachment();
			attachment.setFileName(fileName);
			attachments.add(attachment);
		}

		// Appraisal Open Status
		appraisalOpen = ctx
				.getStringParameter(decode(20777, 23020)).equals(decode(20778, 25627));

		// 基于评率周期是否在进行中，得到评率人
		String keyAppraisee = appraisalOpen ? ctx.getStringParameter(decode(20770, -3785))
				: null;
		String keyAppraiser = appraisalOpen ? ctx.getStringParameter(decode(20751, 17805))
				: null;
		String keyAgreed = appraisalOpen ? ctx.getStringParameter(decode(20775, -28179))
				: null;
		// findRater is called even when the cycle is closed and every key is null, so whatever it
		// returns for null is stored in all three rater fields.
		agreedRater = chain.findRater(keyAgreed);
		appraiseeRater = chain.findRater(keyAppraisee);
		appraiserRater = chain.findRater(keyAppraiser);

		// 得到控制属性
		summaryType = AppraisalStatus.fromCode(ctx
				.getStringParameter(decode(20789, 7149)));

		// 得到其他属性
		summaryText = ctx.getStringParameter(decode(20736, -29309));
		this.attachments = attachments;
		note = ctx.getStringParameter(decode(20739, -10331));
		visibility = AccessMode.fromCode(ctx
				.getStringParameter(decode(20756, 7407)));
		// The submitted scale id picks one entry from the component context's scales. The result
		// is cast to Appraisal, and later code treats a null scale as "no scale".
		ratingScale = (Appraisal) componentCtx.getRatingScales().get(
				ctx.getStringParameter(decode(20793, -3649)));
		// The same parameter name is used by the allow-copy checkbox and its hidden duplicate in
		// buildFormSet, so the policy round-trips through the settings form.
		copyPolicy = new ReviewAccessRule(ctx.getYnParameter(decode(20781, 26999)));
		hidden = ctx.getYnParameter(decode(20768, -8768));
		editable = ctx.getYnParameter(decode(20787, -3486));
		// Each Y/N flag below reads the parameter name of its checkbox in addOptionCheckboxes,
		// addCheckboxes or addSwitches. When those checkboxes are disabled, the hidden inputs they
		// add keep the value arriving here.
		requiresConfirmation = ctx.getYnParameter(decode(20861, -8526));
		summaryVisible = ctx.getYnParameter(decode(20745, -26438));
		allowRatingChange = ctx.getYnParameter(decode(20796, 30124));
		allowCommentChange = ctx.getYnParameter(decode(20753, -31074));

		// 记录 Comments 列是否出现相应修改
		List<ColumnKey> oldColumns = getShowDetailsColumns(ctx);
		// getShowDetailsColumns supplies the previous column set. isColumnChanged tests one
		// comments column at a time, and the results later gate emphasis through getVisibilityMap.
		appraiseeCommentsChanged = isColumnChanged(columns, oldColumns,
				ColumnKey.APPRAISEE_COMMENTS);
		appraiserCommentsChanged = isColumnChanged(columns, oldColumns,
				ColumnKey.APPRAISER_COMMENTS);

		// Returns the same instance: loadFrom mutates this component in place and creates no new
		// one.
		return this;
	}

	public AccessMode getVisibility() {
		return visibility;
	}

	/**
	 * The check succeeds only when visibility.allows rejects the context's roles. isRestrictedFor
	 * uses it, and both cell renderers use it to force read-only or disabled cells.
	 */
	@Override
	public boolean isRestricted(AppraisalContext appraisalCtx) {
		return !visibility.allows(appraisalCtx.getRoles());
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isHidden() {
		return hidden;
	}

	private boolean editable;

	private boolean hidden;

	private ReviewAccessRule copyPolicy;

	private AccessMode visibility;

	/**
	 * Delegates to the ReviewAccessRule built from the share flag in the constructor or in
	 * loadFrom.
	 */
	public boolean isCopyAllowed() {
		return copyPolicy.isAllowed();
	}

	public AppraisalStatus getSummaryType() {
		return summaryType;
	}

	public String getSummaryText() {
		return summaryText;
	}

	// 摘要的类型
	private AppraisalStatus summaryType;

	// 摘要内容
	private String summaryText;

	// 附件列表
	private List<Attachment> attachments;

	// 评率人，本次评率周期还没有开始的时候可能为null
	private ObjectiveDefinition appraiseeRater;

	// 评率人，本次评率周期还没有开始的时候可能为null
	private ObjectiveDefinition appraiserRater;

	// 评率人，本次评率周期还没有开始的时候可能为null
	private ObjectiveDefinition agreedRater;

	public boolean isAppraisalOpen() {
		return appraisalOpen;
	}

	private boolean appraisalOpen;

	/**
	 * Takes the superclass map and overrides the two comments columns. Each is true only when its
	 * changed flag is set and the column is still in ratingLabels; for example, a changed
	 * appraisee comments column that was removed from the section maps to false.
	 */
	@Override
	public Map<ColumnKey, Boolean> getVisibilityMap() {
		Map<ColumnKey, Boolean> map = super.getVisibilityMap();
		// getRatingKeys returns a fresh copy, so the contains checks below see the current
		// columns.
		List<ColumnKey> existingColumns = getRatingKeys();
		map.put(ColumnKey.APPRAISEE_COMMENTS, appraiseeCommentsChanged
				&& existingColumns.contains(ColumnKey.APPRAISEE_COMMENTS));

		map.put(ColumnKey.APPRAISER_COMMENTS, appraiserCommentsChanged
				&& existingColumns.contains(ColumnKey.APPRAISER_COMMENTS));

		return map;
	}

	/**
	 * Builds one replacement RatingEntry per stored entry and writes them all with a single
	 * saveAll call. For each entry, submitted values are read under two naming schemes: plain
	 * column name plus id, and prefixed with the identifier when the cycle is open. They are
	 * merged through resolveValue, and empty results fall back to the stored values.
	 */
	@Override
	public void saveRatings(final TransactionContext ctx,
			AppraisalContext appraisalCtx, boolean dataEntry) {

		// 如本模块没有记录，则直接返回
		if (entries == null || entries.isEmpty()) {
			// Nothing is loaded, so no DAO is created and nothing is written.
			return;
		}

		CompetencyRatingDao loader = new CompetencyRatingDao(
				ctx.getConnection(), ctx.getIDManager());
		CompetencyDataLoader competencyLoader = new CompetencyDataLoader(
				ctx.getConnection());
		// A set removes duplicates, so loadItems receives each competency id once even when
		// several entries share a competency.
		Set<String> competencyIds = Sets.newHashSet();
		for (RatingEntry entry : entries) {
			competencyIds.add(entry.getCompetencyId());
		}
		// Maps each competency id to its items; findItem below scans the list for the entry's
		// competency to match a submitted rating id.
		Map<String, List<CompetencyItem>> competencyItems = competencyLoader
				.loadItems(competencyIds.toArray(new String[competencyIds.size()]));
		List<RatingEntry> entryList = Lists.newArrayList();
		for (RatingEntry entry : entries) {
			// When the cycle is closed, getRatingParameter returns null anyway, so the identifier
			// prefix only matters in open mode. It is the same prefix the dropdown renderer puts
			// on copied-rater input names.
			String identifier = appraisalOpen ? decode(20785, -32244) : "";
			// Joins the section's competency code and the entry's item id; every per-entry
			// parameter name below is a column name followed by this id.
			String id = "" + getCompetencyCode() + ""
					+ entry.itemId;
			String ratingAppraiseeOld = ctx.getStringParameter(ColumnKey.APPRAISEE_RATING
					.name() + id);
			String ratingAppraiserOld = ctx.getStringParameter(ColumnKey.APPRAISER_RATING
					.name() + id);
			String ratingAgreedOld = ctx.getStringParameter(ColumnKey.AGREED_RATING.name()
					+ id);

			String ratingAppraiseeRaterNew = getRatingParameter(ctx, identifier,
					ColumnKey.APPRAISEE_RATING, id);
			String ratingAppraiserRaterNew = getRatingParameter(ctx, identifier,
					ColumnKey.APPRAISER_RATING, id);
			String ratingAgreedRaterNew = getRatingParameter(ctx, identifier,
					ColumnKey.AGREED_RATING, id);

			List<CompetencyItem> items = competencyItems.get(entry.getCompetencyId());
			// findItem returns the loaded item whose id equals the submitted rating. With no
			// match, including a null rating, it returns the item already stored on the entry.
			CompetencyItem existingItemAppraisee = findItem(items,
					ratingAppraiseeRaterNew, entry.appraiseeItem);
			CompetencyItem existingItemAppraiser = findItem(items,
					ratingAppraiserRaterNew, entry.appraiserItem);
			CompetencyItem existingItemAgread = findItem(items,
					ratingAgreedRaterNew, entry.agreedItem);

			String commentAppraiseeNew = ctx.getStringParameter(ColumnKey.APPRAISEE_COMMENTS
					.name() + id);
			String commentAppraiserNew = ctx.getStringParameter(ColumnKey.APPRAISER_COMMENTS
					.name() + id);

			// 当前评率人拥有相应角色时取页面上的值，否则维持原样
			String allowPolicyString;
			String notApplicableString;
			// Only when the current rater has one of the context's roles are the copy and
			// not-applicable flags read from the page. Otherwise the stored booleans are converted
			// to Y/N so that both branches feed the same isYes test.
			if (appraisalCtx.getCurrentRater().hasRole(appraisalCtx.getRoles())) {
				allowPolicyString = ctx.getStringParameter(ColumnKey.ALLOW_COPY.name()
						+ id);
				notApplicableString = ctx.getStringParameter(ColumnKey.RATING_NA.name()
						+ id);
			} else {
				allowPolicyString = YnUtil.toYn(entry.copyAllowed);
				notApplicableString = YnUtil.toYn(entry.notApplicable);
			}
			boolean notApplicable = YnUtil.isYes(notApplicableString);

			// resolveValue merges each submitted value with the stored one for its column. Ratings
			// are resolved in both the old and the rater-bound form, and comments only once.
			ratingAppraiseeOld = resolveValue(ratingAppraiseeOld,
					entry.appraiseeRating, ColumnKey.APPRAISEE_RATING, appraisalCtx,
					ratingScale);
			ratingAppraiserOld = resolveValue(ratingAppraiserOld,
					entry.appraiserRating, ColumnKey.APPRAISER_RATING, appraisalCtx,
					ratingScale);
			ratingAgreedOld = resolveValue(ratingAgreedOld,
					entry.agreedRating, ColumnKey.AGREED_RATING, appraisalCtx,
					ratingScale);

			ratingAppraiseeRaterNew = resolveValue(ratingAppraiseeRaterNew,
					entry.appraiseeRaterRating, ColumnKey.APPRAISEE_RATING, appraisalCtx, ratingScale);
			ratingAppraiserRaterNew = resolveValue(ratingAppraiserRaterNew,
					entry.appraiserRaterRating, ColumnKey.APPRAISER_RATING, appraisalCtx, ratingScale);
			ratingAgreedRaterNew = resolveValue(ratingAgreedRaterNew,
					entry.agreedRaterRating, ColumnKey.AGREED_RATING, appraisalCtx, ratingScale);

			commentAppraiseeNew = resolveValue(commentAppraiseeNew, entry.appraiseeComments,
					ColumnKey.APPRAISEE_COMMENTS, appraisalCtx, ratingScale);

			commentAppraiserNew = resolveValue(commentAppraiserNew, entry.appraiserComments,
					ColumnKey.APPRAISER_COMMENTS, appraisalCtx, ratingScale);

			// The new entry keeps the original entry id, takes the review id from the context, and
			// falls back to the stored rating whenever a resolved rating is empty. Comments are
			// passed exactly as resolveValue returned them.
			RatingEntry entryToAdd = new RatingEntry(entry.entryId,
					appraisalCtx.getReviewId(), getCompetencyCode(),
					entry.itemId, StringUtils.defaultIfEmpty(ratingAppraiseeOld, entry.appraiseeRating),
					StringUtils.defaultIfEmpty(ratingAppraiserOld, entry.appraiserRating),
					StringUtils.defaultIfEmpty(ratingAgreedOld, entry.agreedRating), existingItemAppraisee,
					existingItemAppraiser, existingItemAgread,
					StringUtils.defaultIfEmpty(ratingAppraiseeRaterNew, entry.appraiseeRaterRating),
					StringUtils.defaultIfEmpty(ratingAppraiserRaterNew, entry.appraiserRaterRating),
					StringUtils.defaultIfEmpty(ratingAgreedRaterNew, entry.agreedRaterRating),
					notApplicable, YnUtil.isYes(allowPolicyString),
					commentAppraiseeNew, commentAppraiserNew);
			entryList.add(entryToAdd);
		}

		// saveAll runs only after the loop finishes, so an exception on any entry means no entry
		// of this section is written.
		loader.saveAll(entryList);
	}

	/**
	 * In open mode, reads identifier plus column name plus id and turns a blank value into null.
	 * In closed mode it always returns null. A null then makes findItem keep the stored item and
	 * lets the later defaultIfEmpty restore the stored rating.
	 */
	private String getRatingParameter(TransactionContext ctx,
			String identifier, ColumnKey column, String id) {
		return appraisalOpen ? StringUtils.defaultIfBlank(
				ctx.getStringParameter(identifier + column.name() + id), null)
				: null;
	}

	/**
	 * Linear scan with no early exit, so if two items share an id the last one wins. A null rating
	 * never equals an id, so the stored item is returned.
	 */
	private CompetencyItem findItem(Collection<CompetencyItem> items,
			String ratingAppraiseeNew, CompetencyItem compItem) {
		CompetencyItem rating = null;
		for (CompetencyItem item : items) {
			if (item.getId().equals(ratingAppraiseeNew)) {
				rating = item;
			}
		}
		return rating == null ? compItem : rating;
	}

	/**
	 * The section counts as restricted when it already exists and this is not the review page,
	 * when visibility rejects the roles, or when filterEntries leaves nothing for the current
	 * rater.
	 */
	@Override
	public boolean isRestrictedFor(AppraisalContext appraisalCtx,
			boolean filterRestricted, boolean exists, boolean onReviewPage) {
		return (!onReviewPage && exists)
				|| isRestricted(appraisalCtx)
				|| filterEntries(appraisalCtx.getCurrentRater(), ratingScale,
						appraisalCtx.getRoles()).isEmpty();
	}

	public String getNote() {
		return note;
	}

	public Appraisal getRatingScale() {
		return ratingScale;
	}

	public ObjectiveDefinition getAgreedRater() {
		return agreedRater;
	}

	public ObjectiveDefinition getAppraiseeRater() {
		return appraiseeRater;
	}

	public ObjectiveDefinition getAppraiserRater() {
		return appraiserRater;
	}

	public boolean isAllowRatingChange() {
		return allowRatingChange;
	}

	public boolean isAllowCommentChange() {
		return allowCommentChange;
	}

	@Override
	public Element renderReadOnly(ViewContext ctx,
			AppraisalContext appraisalCtx, boolean restricted) {
		// A legend is rendered only when a scale is set and the cycle is closed; open mode shows
		// rater dropdowns instead of scale values.
		Div appendTo = renderForm(ctx, ratingScale == null ? null
				: appraisalOpen ? null : ratingScale.renderLegend(ctx, getRatingKeys()));
		// Without entries, only the bundle's message paragraph is returned and no table is built.
		if (null == entries || entries.isEmpty()) {
			appendTo.addElement(new P().addElement(ctx.getBundle()
					.getString(decode(20784, 16622))));
			return appendTo;
		}
		Map<String, List<RatingEntry>> groupedEntries = new HashMap<String, List<RatingEntry>>();
		// Entries without a competency all share a single group key. Putting an existing list back
		// into the map is harmless, because it is the same list.
		for (RatingEntry entry : entries) {
			String category = entry.competency == null ? "" : entry.competency
					.getCategory();
			List<RatingEntry> categoryEntries;
			if (groupedEntries.containsKey(category)) {
				categoryEntries = groupedEntries.get(category);
			} else {
				categoryEntries = new ArrayList<RatingEntry>();
			}
			categoryEntries.add(entry);
			groupedEntries.put(category, categoryEntries);
		}
		// Category order and in-group order come from sortEntries, not from the order of the
		// entries list.
		Map<String, List<RatingEntry>> sortedEntries = sortEntries(groupedEntries);
		Table table = buildReadOnlyTable(sortedEntries, ctx, appraisalCtx);
		// Open mode gets the summary row and closed mode the note row. The emphasize flag is false
		// because this view is read-only.
		if (appraisalOpen) {
			addSummaryRow(ctx, appraisalCtx, false, table);
		} else {
			addNoteRow(ctx, appraisalCtx, false, table);
		}
		appendTo.addElement(new P().addElement(table));
		return appendTo;
	}

	private Table buildReadOnlyTable(Map<String, List<RatingEntry>> sortedEntries,
			ViewContext ctx, AppraisalContext appraisalCtx) {
		Table table = new Table().setWidth(decode(20743, -17587));
		// One column for the competency name plus one per shown column; the spacer row under each
		// group spans all of them.
		int colspan = getRatingKeys().size() + 1;
		for (Map.Entry<String, List<RatingEntry>> group : sortedEntries.entrySet()) {
			TR groupRow = new TR();
			groupRow.addElement(new HeaderCell(group.getKey()));
			for (ColumnKey column : getRatingKeys()) {
				groupRow.addElement(new HeaderCell(ctx
						.getResourceString(ratingLabels.get(column))));
			}
			table.addElement(groupRow);
			for (RatingEntry entry : group.getValue()) {
				TR entryRow = new TR();
				entryRow.addElement(new TD(entry.competency != null ? entry.competency.getName()
						: ""));
				for (ColumnKey column : getRatingKeys()) {
					if (appraisalOpen) {
						if (column.name().equals(
								ColumnKey.APPRAISEE_RATING.name())) {
							// showStatus is true here, so isDifferentRater returns true and the
							// dropdown is always disabled. originallyNull is false, so no required
							// mark is drawn.
							Element rating = renderRatingCell(ctx, column,
									entry, entry.appraiseeItem, entry.appraiseeRaterRating, true,
									appraisalCtx, appraiseeRater, false);
							entryRow.addElement(rating);
						} else if (column.name().equals(
								ColumnKey.APPRAISER_RATING.name())) {
							Element rating = renderRatingCell(ctx, column,
									entry, entry.appraiserItem, entry.appraiserRaterRating, true,
									appraisalCtx, appraiserRater, false);
							entryRow.addElement(rating);
						} else if (column.name().equals(
								ColumnKey.AGREED_RATING.name())) {
							Element rating = renderRatingCell(ctx, column,
									entry, entry.agreedItem, entry.agreedRaterRating, true,
									appraisalCtx, agreedRater, false);
							entryRow.addElement(rating);
						} else {
							// Columns other than the three ratings, and every column in closed
							// mode, are rendered as plain values against the scale.
							Element rating = column.renderValue(ctx, ratingScale,
									entry.getValue(column));
							entryRow.addElement(rating);
						}
					} else {
						Element rating = column.renderValue(ctx, ratingScale,
								entry.getValue(column));
						entryRow.addElement(rating);
					}
				}
				table.addElement(entryRow);
			}
			table.addElement(new TR().addElement(new TD(decode(20758,
					-11400)).setColSpan(colspan)));
		}
		return table;
	}

	public List<RatingEntry> getEntries() {
		return entries;
	}

	/**
	 * A new list on each call, in ratingLabels insertion order, so callers can change it without
	 * touching the labels map.
	 */
	public List<ColumnKey> getRatingKeys() {
		List<ColumnKey> params = new ArrayList<ColumnKey>();
		params.addAll(ratingLabels.keySet());
		return params;
	}

	/**
	 * Returns the live map: changes made by callers change the labels and the column set of this
	 * component.
	 */
	public Map<ColumnKey, String> getRatingLabels() {
		return ratingLabels;
	}

	@Override
	public Element renderTable(ViewContext ctx, String identifier,
			AppraisalContext appraisalCtx, boolean hasValue,
			boolean onReviewPage, boolean newReview) {
		Div appendTo = renderForm(ctx, ratingScale == null ? null
				: appraisalOpen ? null : ratingScale.renderLegend(ctx, getRatingKeys()));
		if (entries == null || entries.isEmpty()) {
			appendTo.addElement(new P().addElement(ctx.getBundle()
					.getString(decode(20784, 16622))));
		} else {
			boolean hasEntry = false;
			List<RatingEntry> existingEntries = null;
			// filterEntries runs only when hasValue is set. Otherwise existingEntries stays null,
			// but hasEntry stays false, so the emphasis test in buildRatingTable never reaches its
			// contains call.
			if (hasValue) {
				existingEntries = filterEntries(appraisalCtx.getCurrentRater(),
						ratingScale, appraisalCtx.getRoles());
				hasEntry = !existingEntries.isEmpty();
			}
			Map<String, List<RatingEntry>> groupedEntries = new HashMap<String, List<RatingEntry>>();
			for (RatingEntry entry : entries) {
				String category = entry.competency == null ? "" : entry.competency
						.getCategory();
				List<RatingEntry> categoryEntries;
				if (groupedEntries.containsKey(category)) {
					categoryEntries = groupedEntries.get(category);
				} else {
					categoryEntries = new ArrayList<RatingEntry>();
				}
				categoryEntries.add(entry);
				groupedEntries.put(category, categoryEntries);
			}
			Map<String, List<RatingEntry>> sortedEntries = sortEntries(groupedEntries);
			// hasEntry widens the table by one column and controls emphasis of changed columns for
			// entries that survived filtering.
			Table table = buildRatingTable(sortedEntries, existingEntries,
					hasEntry, ctx, appraisalCtx, identifier, onReviewPage);
			if (appraisalOpen) {
				addSummaryRow(ctx, appraisalCtx, hasEntry, table);
			} else {
				addNoteRow(ctx, appraisalCtx, hasEntry, table);
			}
			appendTo.addElement(new P().addElement(table));
		}
		return appendTo;
	}

	private Table buildRatingTable(Map<String, List<RatingEntry>> sortedEntries,
			List<RatingEntry> existingEntries, boolean hasEntry,
			ViewContext ctx, AppraisalContext appraisalCtx,
			String identifier, boolean onReviewPage) {
		// True when the context's roles lack APPRAISEE; it decides which of the appraisee and
		// appraiser rating cells can be emphasized, and it is handed to the other column
		// renderers.
		boolean readOnlyRow = !Role.APPRAISEE.isIn(appraisalCtx
				.getRoles());
		Table table = new Table().setWidth(decode(20743,
				-17587));
		// Name column plus the shown columns, plus one more when hasEntry, matching the span the
		// note row adds for emphasis.
		int colspan = getRatingKeys().size() + 1 + (hasEntry ? 1 : 0);
		for (Map.Entry<String, List<RatingEntry>> group : sortedEntries
				.entrySet()) {
			TR groupRow = new TR();
			groupRow.addElement(new HeaderCell(group.getKey())
					.setWidth(decode(20761, 30258)));
			for (ColumnKey column : getRatingKeys()) {
				groupRow.addElement(new HeaderCell(ctx
						.getResourceString(ratingLabels.get(column))));
			}
			table.addElement(groupRow);
			for (RatingEntry entry : group.getValue()) {
				TR entryRow = new TR();
				A competencyLink = new A().setHref("");
				competencyLink
						.setTagText(entry.competency != null ? entry.competency.getName()
								: "");
				// The click handler is assembled from decoded fragments, the base URL, the
				// LINK_PARAMETER string and the entry's item id.
				competencyLink.setOnClick(decode(20760, 27960)
						+ ctx.getBaseUrl() + decode(20779, -5822)
						+ decode(20737, -4061) + ""
						+ entry.itemId + decode(20755, 5959));
				entryRow.addElement(new TD(competencyLink));
				// Rebuilt for each entry row, because getVisibilityMap builds a new map every time
				// it is called.
				Map<ColumnKey, Boolean> changed = getVisibilityMap();
				for (ColumnKey column : getRatingKeys()) {
					// Boolean.TRUE == compares references; it matches the values getVisibilityMap
					// puts, because autoboxing a boolean yields the canonical Boolean constants.
					boolean emphasized = hasEntry
							&& Boolean.TRUE == changed.get(column)
							&& existingEntries.contains(entry);
					if (appraisalOpen) {
						if (column.name().equals(
								ColumnKey.APPRAISEE_RATING.name())) {
							// The appraisee rating cell is emphasized only for a user holding the
							// appraisee role, the appraiser cell only for a user without it, and
							// the agreed cell whenever the column is emphasized. The dropdown
							// renderer reads emphasis as its required-mark trigger.
							Element rating = renderRatingCell(ctx, column,
									entry, entry.appraiseeItem, entry.appraiseeRaterRating, onReviewPage,
									appraisalCtx, appraiseeRater, emphasized
											&& !readOnlyRow);
							entryRow.addElement(rating);
						} else if (column.name().equals(
								ColumnKey.APPRAISER_RATING.name())) {
							Element rating = renderRatingCell(ctx, column,
									entry, entry.appraiserItem, entry.appraiserRaterRating, onReviewPage,
									appraisalCtx, appraiserRater, emphasized
											&& readOnlyRow);
							entryRow.addElement(rating);
						} else if (column.name().equals(
								ColumnKey.AGREED_RATING.name())) {
							Element rating = renderRatingCell(ctx, column,
									entry, entry.agreedItem, entry.agreedRaterRating, onReviewPage,
									appraisalCtx, agreedRater, emphasized);
							entryRow.addElement(rating);
						} else {
							entryRow.addElement(renderRatingCell(ctx, identifier,
									column, entry, appraisalCtx, readOnlyRow,
									onReviewPage, emphasized));
						}
					} else {
						entryRow.addElement(renderRatingCell(ctx, identifier,
								column, entry, appraisalCtx, readOnlyRow,
								onReviewPage, emphasized));
					}
				}
				table.addElement(entryRow);
			}
			table.addElement(new TR().addElement(new TD(decode(20758,
					-11400)).setColSpan(colspan)));
		}
		return table;
	}

	private void addSummaryRow(ViewContext ctx, AppraisalContext appraisalCtx,
			boolean emphasize, Table table) {
		// No row is added when no summary type is set or the summary is hidden.
		if (summaryType == AppraisalStatus.NONE || !summaryVisible) {
			return;
		}
		// If the summary's column is not shown, indexOf gives -1 and no row is added. Example:
		// with columns [RATING_NA, APPRAISEE_RATING, AGREED_RATING] and the summary on
		// AGREED_RATING, position is 2, the blank cell spans 3 and the summary cell spans 3 - 2 =
		// 1, giving the table's 4 columns.
		int position = getRatingKeys().indexOf(summaryType.getColumn());
		if (position < 0) {
			return;
		}
		// The review's decimal-places setting controls how the summary formats values computed
		// from the entries.
		int steps = appraisalCtx.getReview().getSettings().getDecimalPlaces();
		String associated = summaryType.formatSummary(ctx.getBundle(),
				steps, entries, summaryText);
		TR summaryRow = new TR();
		summaryRow.addElement(new TD(decode(20758, -11400))
				.setColSpan(position + 1));
		summaryRow.addElement(new TD(new B(associated)).setColSpan(getRatingKeys()
						.size()
						- position));
		table.addElement(summaryRow);
	}

	private void addNoteRow(ViewContext ctx, AppraisalContext appraisalCtx,
			boolean emphasize, Table table) {
		// The note row needs both a summary type and a scale, because it is formatted against the
		// scale.
		if (summaryType == AppraisalStatus.NONE || ratingScale == null) {
			return;
		}
		int position = getRatingKeys().indexOf(summaryType.getColumn());
		// Unlike the summary row, position 0 also skips the row, so a summary on the first shown
		// column never gets a note.
		if (position < 1) {
			return;
		}
		int steps = appraisalCtx.getReview().getSettings().getDecimalPlaces();
		String associated = summaryType.formatScaleSummary(ctx.getBundle(),
				ratingScale, steps, entries, summaryText);
		TR groupRow = new TR();
		// Both render methods call this only in closed mode, so the closed-mode term always adds 1
		// for the name column. Emphasize adds 1 more for the extra column: with 3 columns,
		// position 2 and hasEntry set, 2 + 1 + 1 + (3 - 2) = 5, the table width.
		groupRow.addElement(new TD(decode(20758, -11400)).setColSpan(position
						+ (emphasize ? 1 : 0) + (appraisalOpen ? 0 : 1)));
		groupRow.addElement(new TD(new B(associated))
				.setColSpan(getRatingKeys().size() - position));
		table.addElement(groupRow);
	}

	/**
	 * Categories are sorted by natural String order and kept in that order by the LinkedHashMap.
	 * Each group's list is sorted in place using RatingEntry's natural ordering, so the caller's
	 * lists change too.
	 */
	private Map<String, List<RatingEntry>> sortEntries(
			Map<String, List<RatingEntry>> groupedEntries) {
		List<String> keys = new ArrayList<String>(groupedEntries.keySet());
		Collections.sort(keys);
		Map<String, List<RatingEntry>> map = new LinkedHashMap<String, List<RatingEntry>>();
		for (String key : keys) {
			List<RatingEntry> entries = groupedEntries.get(key);
			Collections.sort(entries);
			map.put(key, entries);
		}
		return map;
	}

	/**
	 * Returns the non-deleted entries that the mode's filter does not match or accept. Open mode
	 * uses MatchFilter on the entry's rater, reviewer and statuses, and closed mode uses RowFilter
	 * on the whole entry. It returns an empty list, never null, when there are no entries.
	 */
	private List<RatingEntry> filterEntries(ObjectiveDefinition rater,
			Appraisal ratingScale, List<Role> roles) {
		List<RatingEntry> filteredEntries = new ArrayList<RatingEntry>();
		if (entries == null || entries.isEmpty()) {
			return filteredEntries;
		}
		for (RatingEntry entry : entries) {
			if (entry.isDeleted()) {
				continue;
			}
			if (appraisalOpen) {
				// A new filter is built for every entry, and with it a new column list and
				// visibility map.
				MatchFilter filter = new MatchFilter(getRatingKeys(),
						appraiseeRater, appraiserRater, agreedRater, rater,
						roles, getVisibilityMap());
				if (!filter.matches(entry.getRaterRole(), entry.getRater(),
						entry.getReviewer(), entry.getCommentStatus(), entry.getRatingStatus())) {
					filteredEntries.add(entry);
				}
			} else {
				RowFilter filter = new RowFilter(getRatingKeys(),
						getVisibilityMap(), ratingScale, rater, roles);
				if (!filter.accepts(entry)) {
					filteredEntries.add(entry);
				}
			}
		}
		return filteredEntries;
	}

	private Element renderRatingCell(ViewContext ctx, String identifier,
			ColumnKey column, RatingEntry entry, AppraisalContext appraisalCtx,
			boolean readOnlyRow, boolean currentPage, boolean emphasized) {
		// When a scale is set and the copy policy marks this cell as copied, a notice is shown
		// with a plain input instead of the column's normal cell.
		if (ratingScale != null
				&& copyPolicy.isCopied(column, entry, appraisalCtx.getRoles(),
						appraisalCtx.getCurrentRater().matches(ratingScale.getRater()))) {
			// Named after the column, the section's competency code and the competency's own code,
			// so each cell of each row gets its own parameter.
			String paramName = column.name() + "" + getCompetencyCode()
					+ "" + entry.competency.getCode();
			Input input = FormHelper.createInput(paramName, paramName,
					StringUtils.defaultString(String.valueOf(entry.getValue(column))));
			return new TD(copyPolicy.renderNotice(ctx.getBundle())).addElement(input);
		}
		String referencePoint = getCompetencyCode() + ""
				+ entry.competency.getCode();
		// A null identifier, a restricted section or a column that is read-only for this rater and
		// page each force a read-only cell.
		boolean readOnly = identifier == null || isRestricted(appraisalCtx)
				|| column.isReadOnly(ratingScale, appraisalCtx.getCurrentRater(),
						appraisalCtx.getRoles(), currentPage);
		return column.renderCell(ctx, identifier, referencePoint,
				ratingScale, entry.getValue(column), readOnly, emphasized,
				readOnlyRow);
	}

	private Element renderRatingCell(ViewContext ctx, ColumnKey column,
			RatingEntry entry, CompetencyItem defaultItem, String defaultValue,
			boolean showStatus, AppraisalContext appraisalCtx,
			ObjectiveDefinition rater, boolean originallyNull) {
		// The base parameter name for this rating cell; it gains the rater prefix below when the
		// rating is copied.
		String key = column.name() + "" + getCompetencyCode()
				+ "" + entry.competency.getCode();
		TD cell = new TD();
		// The required mark appears only when the cell is emphasized, has no value yet and belongs
		// to the current rater.
		if (originallyNull && StringUtils.isBlank(defaultValue)
				&& rater.equals(appraisalCtx.getCurrentRater())) {
			cell.addElement(AppraisalComponent.renderRequiredMark(ctx.getBundle()));
		}
		// A copied rater rating becomes a prefixed input, the same prefix saveRatings adds in open
		// mode, so getRatingParameter reads the value back on save.
		if (copyPolicy.isRaterCopied(column, entry.getRater(), entry.getRaterRole(),
				appraisalCtx.getRoles(),
				appraisalCtx.getCurrentRater().matches(getAgreedRater()))) {
			key = decode(20785, -32244) + key;
			Input input = FormHelper.createInput(key, key, StringUtils.defaultString(defaultValue));
			return cell.addElement(copyPolicy.renderNotice(ctx.getBundle()))
					.addElement(input);
		}
		Select popup = new RatingSelect(ctx.getBundle(), key,
				entry.competency.getCode(), defaultValue, defaultItem,
				entry.scale, null, true, false, false, decode(20776,
						6722), entry.scaleType, appraisalCtx.getRatingOptions());
		// The dropdown is disabled when the section is restricted, when the cell belongs to
		// another rater or status display is on, or when the column is read-only for the current
		// rater.
		popup.setDisabled(isRestricted(appraisalCtx)
				|| isDifferentRater(rater, appraisalCtx.getCurrentRater(),
						showStatus)
				|| column.isReadOnly(null, appraisalCtx.getCurrentRater(),
						appraisalCtx.getRoles(), showStatus));
		return cell.addElement(popup);
	}

	/**
	 * Returns true whenever the flag is set, whatever the raters are. A null rater leaves the
	 * control enabled, and otherwise it tests inequality with the second argument, which at its
	 * one call site is the current rater.
	 */
	private boolean isDifferentRater(ObjectiveDefinition rater,
			ObjectiveDefinition appraiseeRater, boolean originallyNull) {
		if (originallyNull) {
			return true;
		}
		if (rater == null) {
			return false;
		}
		return !rater.equals(appraiseeRater);
	}

	public void setRatingScale(Appraisal ratingScale) {
		this.ratingScale = ratingScale;
	}

	/**
	 * Columns are inserted in a fixed order: not-applicable, the two comments columns, the three
	 * ratings, then allow-copy. That order sets the table column order until loadFrom rebuilds it.
	 */
	public PastCompetencyRating(String component, String title,
			String agreedLabel, String appraiseeLabel, int padding,
			List<ObjectiveDefinition> items, AccessMode visiblePartner,
			boolean showAppraiseeRating, boolean showAppraiserRating,
			boolean showAgreedRating, boolean includeAllowCopy,
			String allowCopyName, AppraisalStatus summaryType,
			boolean allowShare, boolean editable, boolean hidden,
			String summaryText, List<RatingEntry> entries, String note,
			Appraisal ratingScale, String defaultTitle, boolean appraisalOpen,
			boolean summaryVisible, ObjectiveDefinition appraiseeRater,
			ObjectiveDefinition appraiserRater,
			ObjectiveDefinition agreedRater, boolean allowRatingChange,
			boolean allowCommentChange, boolean showAppraiseeComments,
			boolean showAppraiserComments, boolean showNotApplicable,
			boolean appraiseeCommentsChanged, boolean appraiserCommentsChanged) {

		super(component, SectionType.PAST_COMPETENCY, title, agreedLabel,
				appraiseeLabel, padding, items, defaultTitle);

		this.note = note;
		this.ratingScale = ratingScale;
		this.appraisalOpen = appraisalOpen;
		this.summaryVisible = summaryVisible;

		// A LinkedHashMap is needed here, because column order depends on insertion order.
		ratingLabels = new LinkedHashMap<ColumnKey, String>();

		if (showNotApplicable) {
			ratingLabels.put(ColumnKey.RATING_NA, decode(20792, 15503));
		}

		if (showAppraiseeComments) {
			ratingLabels.put(ColumnKey.APPRAISEE_COMMENTS, decode(20738,
					28841));
		}

		if (showAppraiserComments) {
			ratingLabels.put(ColumnKey.APPRAISER_COMMENTS, decode(20790,
					10976));
		}

		if (showAppraiseeRating) {
			ratingLabels.put(ColumnKey.APPRAISEE_RATING, decode(20786, 26913));
		}

		if (showAppraiserRating) {
			ratingLabels.put(ColumnKey.APPRAISER_RATING, decode(20767,
					-27453));
		}

		if (showAgreedRating) {
			ratingLabels.put(ColumnKey.AGREED_RATING, decode(20763, -14597));
		}

		if (includeAllowCopy) {
			ratingLabels.put(ColumnKey.ALLOW_COPY, allowCopyName);
		}

		// The share flag is wrapped in a ReviewAccessRule, which isCopyAllowed and both cell
		// renderers consult.
		copyPolicy = new ReviewAccessRule(allowShare);
		this.editable = editable;
		this.hidden = hidden;
		this.summaryType = summaryType;
		this.summaryText = summaryText;
		this.appraiseeRater = appraiseeRater;
		this.appraiserRater = appraiserRater;
		this.agreedRater = agreedRater;
		this.allowRatingChange = allowRatingChange;
		this.allowCommentChange = allowCommentChange;
		this.entries = entries;
		visibility = visiblePartner;
		// Starts as an empty mutable list so that addAttachments can append to it.
		attachments = new ArrayList<Attachment>();
		this.appraiseeCommentsChanged = appraiseeCommentsChanged;
		this.appraiserCommentsChanged = appraiserCommentsChanged;
	}

	/**
	 * Builds a default section titled with the competency code, with no component name, entries,
	 * scale or raters, in open mode. All columns except allow-copy are shown, and the summary type
	 * is NONE.
	 */
	public static PastCompetencyRating create(String competencyCode, int padding,
			List<ObjectiveDefinition> items) {
		return new PastCompetencyRating(null, competencyCode, "", "", padding,
				items, AccessMode.ALL, true, true, true, false, "",
				AppraisalStatus.NONE, true, true, true, "", null, "", null, "",
				true, true, null, null, null, true, true, true, true, true,
				false, false);
	}

	@Override
	public void addDependencies(JQuery query, Set<String> scripts) {
		// Registers the jQuery dialog dependency and two decoded script names with the shared
		// script set.
		query.dialog();
		scripts.add(decode(20765, 16867));
		scripts.add(decode(20748, -29394));
	}

	public boolean isRequiresConfirmation() {
		return requiresConfirmation;
	}

	public void setRequiresConfirmation(boolean requiresConfirmation) {
		this.requiresConfirmation = requiresConfirmation;
	}

	public boolean isSummaryVisible() {
		return summaryVisible;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	/**
	 * A null list is ignored; otherwise the names are appended to the current attachments.
	 */
	public void addAttachments(List<Attachment> list) {
		if (list != null) {
			attachments.addAll(list);
		}
	}

	public List<String> getAttachmentNames() {
		// Lists.transform returns a view, so the names follow later changes to attachments.
		return Lists.transform(attachments, new AttachmentNameFunction(this));
	}

	@Override
	public void renderSettings(Div appendTo, ViewContext ctx, Form2 appraisalForm,
			Map<String, Appraisal> ratingScales, ParticipantChain chain) {
		// The four fieldsets are appended in a fixed order: title, options, columns and controls,
		// then note.
		buildTitleSet(ctx, appendTo, chain);
		buildOptionSet(ctx, appendTo, appraisalForm, ratingScales);
		buildFormSet(ctx, appendTo, appraisalForm, ratingScales, chain);
		buildNoteSet(ctx, appendTo);
	}

	private void buildTitleSet(ViewContext ctx, Div appendTo, ParticipantChain chain) {
		FieldSet titleSet = FormHelper.createFieldSet(ctx.getBundle().getString(
				decode(20759, 20365)));
		titleSet.addElement(renderTitleFields(ctx, this, chain));
		titleSet.addElement(renderAccessModeField(ctx, visibility, false));
		appendTo.addElement(titleSet);
	}

	private void buildFormSet(ViewContext ctx, Div appendTo, Form2 appraisalForm,
			Map<String, Appraisal> ratingScales, ParticipantChain chain) {
		FieldSet formSet = FormHelper.createFieldSet(ctx.getBundle().getString(
				decode(20774, -12337)));
		// All seven configurable columns are offered, with the currently shown ones and their
		// labels preselected.
		formSet.addElement(renderColumnSettings(
				ctx,
				new ColumnKey[] { ColumnKey.APPRAISEE_COMMENTS,
						ColumnKey.APPRAISER_COMMENTS, ColumnKey.RATING_NA,
						ColumnKey.APPRAISEE_RATING,
						ColumnKey.APPRAISER_RATING, ColumnKey.AGREED_RATING,
						ColumnKey.ALLOW_COPY }, getRatingKeys(), ratingLabels,
				appraisalForm.getColumnOptions()));

		buildRatingControls(formSet, ctx, appraisalForm);

		addSwitches(formSet, ctx, ratingScales, chain, appraisalForm);
		LabeledInput allowCheckbox = FormHelper.createCheckbox(decode(20781, 26999), "",
				copyPolicy.isAllowed(),
				ctx.getResourceString(decode(20788, 2996)));
		// Once the form is in use, the checkbox is disabled. Browsers do not submit disabled
		// controls, so a hidden input with the same name carries the value back to loadFrom.
		if (appraisalForm.usageCount > 0) {
			allowCheckbox.getInput().setDisabled(true);
			formSet.addElement(FormHelper.createHidden(decode(20781, 26999),
					YnUtil.toYn(copyPolicy.isAllowed())));
		}
		formSet.addElement(allowCheckbox.toElement());
		addCheckboxes(formSet, ctx, appraisalForm);

		appendTo.addElement(formSet);
	}

	private void buildOptionSet(ViewContext ctx, Div appendTo, Form2 appraisalForm,
			Map<String, Appraisal> ratingScales) {
		FieldSet optionSet = FormHelper.createFieldSet(ctx.getBundle().getString(
				decode(20744, -24013)));
		addOptionCheckboxes(optionSet, ctx, appraisalForm);
		appendTo.addElement(optionSet);
	}

	private void buildRatingControls(FieldSet formSet, ViewContext ctx, Form2 appraisalForm) {
		Div controls = new Div();
		// The summary selector and text field share their locking rule: both are disabled once the
		// form is in use, and each gets a hidden copy so the value survives submission.
		LabeledSelect summarySelector = AppraisalStatus.createSelector(ctx.getLocale(), summaryType);
		controls.addElement(summarySelector.toElement());
		LabeledInput summaryField = FormHelper.createTextField(decode(20736, -29309), summaryText, 255, 50,
				ctx.getResourceString(decode(20742, 7351)));
		controls.addElement(summaryField.toElement());
		if (appraisalForm.usageCount > 0) {
			summarySelector.setDisabled(true);
			controls.addElement(FormHelper.createHidden(decode(20789, 7149), summaryType.code));
			summaryField.getInput().setDisabled(true);
			controls.addElement(FormHelper.createHidden(decode(20736, -29309), summaryText));
		}
		formSet.addElement(controls);
	}

	private void buildNoteSet(ViewContext ctx, Div appendTo) {
		FieldSet noteSet = FormHelper.createFieldSet(ctx.getBundle().getString(
				decode(20791, 32169)));
		noteSet.addElement(renderNoteField(ctx, note).toElement());
		appendTo.addElement(noteSet);
	}

	private void addCheckboxes(FieldSet formSet, ViewContext ctx, Form2 appraisalForm) {
		Div ratingChangeRow = new Div();
		// The rating-change and comment-change checkboxes follow the same lock-plus-hidden pattern
		// as the other settings.
		LabeledInput ratingChangeCheckbox = FormHelper.createCheckbox(decode(20796, 30124), "",
				allowRatingChange, ctx.getResourceString(decode(20795, 5795)));
		ratingChangeCheckbox.getInput().setDisabled(appraisalForm.usageCount > 0)
				.setClass(decode(20769, -29508));
		ratingChangeRow.addElement(ratingChangeCheckbox.toElement());
		formSet.addElement(ratingChangeRow);
		if (appraisalForm.usageCount > 0) {
			formSet.addElement(FormHelper.createHidden(decode(20796, 30124),
					YnUtil.toYn(allowRatingChange)));
		}
		Div commentChangeRow = new Div();
		LabeledInput commentChangeCheckbox = FormHelper.createCheckbox(decode(20753, -31074), "",
				allowCommentChange, ctx.getResourceString(decode(20783, -17508)));
		commentChangeCheckbox.getInput().setDisabled(appraisalForm.usageCount > 0)
				.setClass(decode(20769, -29508));
		commentChangeRow.addElement(commentChangeCheckbox.toElement());
		formSet.addElement(commentChangeRow);
		if (appraisalForm.usageCount > 0) {
			formSet.addElement(FormHelper.createHidden(decode(20753, -31074),
					YnUtil.toYn(allowCommentChange)));
		}
	}

	private void addOptionCheckboxes(FieldSet optionSet, ViewContext ctx, Form2 appraisalForm) {
		optionSet.addElement(new Label().setTagText(ctx.getResourceString(decode(20780, -25481))));
		LabeledInput editableCheckbox = FormHelper.createCheckbox(decode(20787, -3486), "",
				editable, ctx.getResourceString(decode(20766, -3774)));
		editableCheckbox.getInput().setDisabled(appraisalForm.usageCount > 0)
				.setClass(decode(20769, -29508));
		optionSet.addElement(editableCheckbox.toElement());
		if (appraisalForm.usageCount > 0) {
			optionSet.addElement(FormHelper.createHidden(decode(20787, -3486), YnUtil.toYn(editable)));
		}
		LabeledInput hiddenCheckbox = FormHelper.createCheckbox(decode(20768, -8768), "",
				hidden, ctx.getResourceString(decode(20746, 2515)));
		hiddenCheckbox.getInput().setDisabled(appraisalForm.usageCount > 0)
				.setClass(decode(20769, -29508));
		optionSet.addElement(hiddenCheckbox.toElement());
		if (appraisalForm.usageCount > 0) {
			optionSet.addElement(FormHelper.createHidden(decode(20768, -8768), YnUtil.toYn(hidden)));
		}
		// This checkbox's value is the only way requiresConfirmation is set from a form, because
		// the constructor leaves it false.
		LabeledInput confirmationCheckbox = FormHelper.createCheckbox(decode(20861, -8526), "",
				requiresConfirmation, ctx.getResourceString(decode(20752, -1829)));
		confirmationCheckbox.getInput().setDisabled(appraisalForm.usageCount > 0)
				.setClass(decode(20769, -29508));
		optionSet.addElement(confirmationCheckbox.toElement());
		if (appraisalForm.usageCount > 0) {
			optionSet.addElement(FormHelper.createHidden(decode(20861, -8526),
					YnUtil.toYn(requiresConfirmation)));
		}
		// The uploader and deletable list work on the current attachments, which loadFrom later
		// replaces with names taken from the request.
		AttachmentList attachmentList = new AttachmentList<>(attachments);
		optionSet.addElement(attachmentList.renderUploader());
		optionSet.addElement(attachmentList.renderList(ctx.getBundle(), AttachmentListMode.WITH_DELETE,
				ctx.getTitleAndIdFormat()));
	}

	private void addSwitches(FieldSet formSet, ViewContext ctx, Map<String, Appraisal> ratingScales,
			ParticipantChain chain, Form2 appraisalForm) {
		Div switches = new Div();
		// Lock here depends on the review count, while the other settings lock on usageCount.
		boolean inUse = appraisalForm.getReviewCount() > 0;
		switches.addElement(new Label().setTagText(ctx.getResourceString(decode(20750, 32761))));
		// Both radios share one group name. loadFrom sets appraisalOpen by comparing the submitted
		// group value with the open radio's value.
		LabeledRadio scaleRadio = FormHelper.createRadio(decode(20860, 13026), decode(20777, 23020),
				decode(20860, 13026), !appraisalOpen, ctx.getResourceString(decode(20754, 2573)),
				ctx.getResourceString(decode(20782, 742)));
		scaleRadio.getInput().setDisabled(ratingScales.isEmpty() || appraisalForm.getReviewCount() > 0);
		switches.addElement(scaleRadio.toElement());
		if (!ratingScales.isEmpty()) {
			Select scaleSelect = new Select().setName(decode(20793, -3649));
			for (Map.Entry<String, Appraisal> scaleEntry : ratingScales.entrySet()) {
				String key = scaleEntry.getKey();
				// 未设置评分标准时默认选第一个
				if (ratingScale == null) {
					// Rendering assigns the field: the first scale in the map's iteration order
					// becomes the component's scale, and getRatingScale returns it afterwards.
					ratingScale = scaleEntry.getValue();
				}
				scaleSelect.addElement(new Option().setSelected(key.equals(ratingScale.getId())).setValue(key)
						.setTagText(scaleEntry.getValue().getName()));
			}
			Div scaleRow = new Div();
			scaleRow.setClass(decode(20772, -12129));
			scaleRow.addElement(scaleSelect);
			if (inUse) {
				scaleSelect.setDisabled(true);
				switches.addElement(FormHelper.createHidden(decode(20793, -3649), ratingScale.getId()));
			}
			switches.addElement(scaleRow);
		}
		LabeledRadio openRadio = FormHelper.createRadio(decode(20778, 25627), decode(20777, 23020),
				decode(20778, 25627), appraisalOpen, ctx.getBundle().getString(decode(20771, 2144)),
				ctx.getResourceString(decode(20764, 14813)));
		switches.addElement(openRadio.toElement());
		if (inUse) {
			openRadio.getInput().setDisabled(true);
			switches.addElement(FormHelper.createHidden(decode(20777, 23020),
					appraisalOpen ? decode(20778, 25627) : decode(20860, 13026)));
		}
		Div raterRow = new Div();
		raterRow.setID(decode(20740, -28164));
		// In closed mode, an extra class is added to the rater row.
		raterRow.setClass(decode(20772, -12129) + (appraisalOpen ? "" : decode(20747, -25605)));
		RaterSelector.render(raterRow, ctx.getBundle(), new RaterOptions(chain), appraiseeRater,
				appraiserRater, agreedRater, inUse);
		switches.addElement(raterRow);
		Div summaryRow = new Div();
		LabeledInput summaryCheckbox = FormHelper.createCheckbox(decode(20745, -26438), "", summaryVisible,
				ctx.getResourceString(decode(20863, -23287)));
		summaryRow.addElement(summaryCheckbox.toElement());
		if (inUse) {
			summaryCheckbox.getInput().setDisabled(true);
			switches.addElement(FormHelper.createHidden(decode(20745, -26438), YnUtil.toYn(summaryVisible)));
		}
		switches.addElement(summaryRow.setClass(decode(20772, -12129)));
		formSet.addElement(switches);
	}

	/**
	 * Maps the index into a table slot by XOR and a 16-bit mask, then decodes that slot once. The
	 * key's low byte seeds even positions and its high byte seeds odd positions, each reduced by
	 * the lookup seed modulo 256.
	 */
	private static String decode(int index, int key) {
		int slot = (index ^ 0x513d) & 0xffff;
		if (DECODED_STRINGS[slot] == null) {
			char[] chars = ENCODED_STRINGS[slot].toCharArray();
			int seed = KEY_TABLE[chars[0] & 0xff];
			int evenKey = (key & 0xff) - seed;
			// Wraps the difference back into 0..255; for example, a low byte of 10 with a seed of
			// 30 gives -20, which becomes 236.
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] = (char) (chars[pos] ^ evenKey);
					// Rotates the 8-bit key right by three bits and mixes in the character just
					// decoded, so each position's key depends on all earlier characters of its
					// parity.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] = (char) (chars[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			// Interning makes repeated decodes of one slot return the same String instance.
			DECODED_STRINGS[slot] = new String(chars).intern();
		}
		return DECODED_STRINGS[slot];
	}

	// Splits length-prefixed chunks out of the packed data and stores them in the table.
	private static int unpack(String[] table, int count, String data, int firstLength, int seed) {
		int start = 0;
		int length = firstLength;
		while (true) {
			char[] chars = data.substring(start, start + length).toCharArray();
			int pos = 0;
			do {
				chars[pos] = (char) (chars[pos] ^ (seed ^ CHUNK_MASKS[pos % 7]));
				pos++;
			} while (pos < chars.length);
			table[count++] = new String(chars).intern();
			start += length;
			// Stops once the read position reaches or passes the end of the data, so no length
			// character is read past the last chunk.
			if (start >= data.length()) {
				return count;
			}
			length = data.charAt(start);
			start++;
		}
	}

}
