/*
 * Holds one job profile page in memory for the callers that fill and read it. The id, name and
 * basic flags are public fields, and the other settings sit behind getters and setters. The
 * gauges, references and user references are created along with the page and never replaced, so
 * callers fill them in place through the objects the getters return. Language bundles are kept by
 * language id in the order they were first added. TO_ID and toRequestParam both read the id field
 * at call time.
 */
package com.lorlator.s.compare;

import com.google.common.base.Function;
import com.lorlator.api.request.RequestParam;
import com.lorlator.dao.binders.ContentItem2;
import com.lorlator.model.page.UserRef;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A job profile page: its own settings, its six gauges, its six references and the people who
 * worked on it, with its language bundles by language id.
 */
public class Page {

	/** The page's id, the key its language bundles are stored under. */
	public static final Function<Page, String> TO_ID = new Function<Page, String>() {
		@Override
		public String apply(Page page) {
			// Reads the id field when applied, not when the page was made, so a page whose id was
			// changed afterwards is keyed under its new id; a null id yields a null key.
			return page.getId();
		}
	};

	/**
	 * These fields are public and can be changed freely; getId, getObjectId, TO_ID and
	 * toRequestParam all read id directly, so a new value shows in each of them at once.
	 */
	public String id;
	public String name;
	public int intId;
	public String label;
	public String description;
	public boolean active;
	public boolean restricted;
	public int categoryId;
	public boolean conversion;
	public boolean merge;
	public boolean hidden;
	public boolean multiSkill;
	public int minSkillCount;
	public boolean showHistory;
	public boolean showNumber;
	public boolean listKeyFactors;
	public String oldId;

	/**
	 * Until a setter runs, these hold the Java defaults: null, 0 or false.
	 */
	private String title;
	private int typeId;
	private String number;
	private String groupId;
	private boolean publicPage;
	private String language;
	private String summary;
	private String revision;
	private String currency;
	private double agencyHour;
	private double agencyProfit;
	/**
	 * The three parts are set only together through setEvaluationPeriod and are stored without
	 * being normalised, so 0 years and 18 months stays 18 months rather than becoming 1 year and 6
	 * months.
	 */
	private int evaluationYears;
	private int evaluationMonths;
	private int evaluationDays;
	/**
	 * Each getter returns this same Gauge for the life of the page, never null, so a caller sets
	 * its level and scale id on the returned object itself.
	 */
	private final Gauge competencyGauge = new Gauge();
	private final Gauge growthGauge = new Gauge();
	private final Gauge marketGauge = new Gauge();
	private final Gauge cultureGauge = new Gauge();
	private final Gauge coachGauge = new Gauge();
	private final Gauge bonusGauge = new Gauge();
	/**
	 * The array always holds six entries; getReference1 to getReference6 read index 0 to 5, so
	 * getReference3 returns references[2]. Each entry starts with a null value and
	 * OverrideMode.NONE.
	 */
	private final Reference[] references = {new Reference(), new Reference(), new Reference(), new Reference(),
			new Reference(), new Reference()};
	/**
	 * Like the gauges, these are never replaced; callers fill in the returned UserRef.
	 */
	private final UserRef createdBy = new UserRef();
	private final UserRef updatedBy = new UserRef();
	private final UserRef owner = new UserRef();
	private final UserRef author = new UserRef();
	private final UserRef reviewer = new UserRef();
	private final UserRef approver = new UserRef();
	/**
	 * A LinkedHashMap keeps the order bundles were first added in, and putting a bundle under an
	 * id that is already present replaces it without moving it.
	 */
	private final Map<String, ContentItem2> languageBundles = new LinkedHashMap<String, ContentItem2>();

	public Page(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	/** The id the page's permissions and language bundles are kept under. */
	public String getObjectId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public boolean isPublic() {
		return publicPage;
	}

	public void setPublic(boolean publicPage) {
		this.publicPage = publicPage;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Returns the same field as getLanguage; the two are interchangeable.
	 */
	public String getLanguageId() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getAgencyHour() {
		return agencyHour;
	}

	public void setAgencyHour(double agencyHour) {
		this.agencyHour = agencyHour;
	}

	public double getAgencyProfit() {
		return agencyProfit;
	}

	public void setAgencyProfit(double agencyProfit) {
		this.agencyProfit = agencyProfit;
	}

	public int getEvaluationYears() {
		return evaluationYears;
	}

	public int getEvaluationMonths() {
		return evaluationMonths;
	}

	public int getEvaluationDays() {
		return evaluationDays;
	}

	/** The evaluation period: years, months and days. */
	public void setEvaluationPeriod(int years, int months, int days) {
		this.evaluationYears = years;
		this.evaluationMonths = months;
		this.evaluationDays = days;
	}

	public Gauge getCompetencyGauge() {
		return competencyGauge;
	}

	public Gauge getGrowthGauge() {
		return growthGauge;
	}

	public Gauge getMarketGauge() {
		return marketGauge;
	}

	public Gauge getCultureGauge() {
		return cultureGauge;
	}

	public Gauge getCoachGauge() {
		return coachGauge;
	}

	public Gauge getBonusGauge() {
		return bonusGauge;
	}

	public Reference getReference1() {
		return references[0];
	}

	public Reference getReference2() {
		return references[1];
	}

	public Reference getReference3() {
		return references[2];
	}

	public Reference getReference4() {
		return references[3];
	}

	public Reference getReference5() {
		return references[4];
	}

	public Reference getReference6() {
		return references[5];
	}

	public UserRef getCreatedBy() {
		return createdBy;
	}

	public UserRef getUpdatedBy() {
		return updatedBy;
	}

	public UserRef getOwner() {
		return owner;
	}

	public UserRef getAuthor() {
		return author;
	}

	public UserRef getReviewer() {
		return reviewer;
	}

	public UserRef getApprover() {
		return approver;
	}

	/**
	 * This is the page's own map, not a copy, so adding or removing entries through it changes the
	 * page.
	 */
	public Map<String, ContentItem2> getLanguageBundles() {
		return languageBundles;
	}

	/**
	 * A second call with the same language id replaces the earlier bundle; a LinkedHashMap also
	 * accepts a null id or bundle.
	 */
	public void setLanguageBundle(String languageId, ContentItem2 bundle) {
		languageBundles.put(languageId, bundle);
	}

	/** The page as a request parameter: its id, named by the page's name. */
	public RequestParam toRequestParam() {
		return new RequestParam(name, id);
	}

	/** A gauge of the page: its level on a scale. */
	public static class Gauge {

		/**
		 * Defaults to 0 until set; the scale below is created with the gauge and has a null id
		 * until one is set.
		 */
		private int level;
		private final Scale scale = new Scale();

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public Scale getScale() {
			return scale;
		}
	}

	/** The scale a gauge is read on. */
	public static class Scale {

		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	/** A reference value of the page and how it overrides the inherited one. */
	public static class Reference {

		private String value;
		/**
		 * NONE is the starting mode, so a reference that never had an override set reports NONE,
		 * not null.
		 */
		private OverrideMode override = OverrideMode.NONE;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public OverrideMode getOverride() {
			return override;
		}

		public void setOverride(OverrideMode override) {
			this.override = override;
		}
	}

	/** Whether a reference value replaces the inherited value, and its stored code. */
	public enum OverrideMode {
		/**
		 * getCode returns N or R, the code kept in storage for each mode.
		 */
		NONE("N"), REPLACE("R");

		private final String code;

		OverrideMode(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}
}
