/*
 * Describes one configured report as a tree of mutable holders that carry the Jackson and
 * view-binding JSON annotations: a top-level filter, display flags, a list of dimensions and lists
 * of measures. Instances come from Lombok builders generated from package-private constructors.
 * The dimension subclasses fix their own DimensionType. A single static key is shared by the whole
 * class, set when the class loads and replaceable through setKey. With NON_NULL, Jackson leaves
 * out every null property when it writes the object, so an unset option does not appear in the
 * JSON.
 */
package com.lorlator.watershed.reporting.namedreports;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.lorlator.view.ViewSupport;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import org.joda.time.DateTime;

import java.util.List;

@Getter
@Setter
@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ReportConfig {
	/**
	 * Static, so one value serves every ReportConfig, and Lombok's instance getters and setters do
	 * not cover it; it is reached only through getKey and setKey.
	 */
	private static String key;

	private Filter filter;
	private Integer version;
	private Integer cachingMinutes;
	private Boolean includePeopleWithoutStatements;
	private Boolean displayAxisDecimals;
	private Boolean hideDimension;
	private List<ReportConfig.Measure> hiddenMeasures;
	private String defaultSort;
	private Boolean singleGraph;
	private Boolean showDataLabels;
	private Boolean showSentence;
	private Boolean showValues;
	private Boolean scaleColorsGlobaly;
	// getDataLabelRotation/setDataLabelRotation work on this capitalised field
	private Integer DataLabelRotation;
	private Boolean vertical;
	private Boolean actualDate;
	private String type;
	// only set through the constructor, has no accessors
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	private Integer dataLabelRotation;
	private ReportConfig.QuickFilters quickFilters;
	private List<String> colors;
	private List<ReportConfig.BaseDimension> dimensions;
	private List<ReportConfig.Measure> measures;

	static {
		// The static field has no initializer, so it is still null when this block runs and the
		// literal is assigned on first load; a later setKey call replaces it for all users.
		if (getKey() == null) {
			setKey("YDcsl");
		}
	}

	/**
	 * Lombok generates ReportConfigBuilder from this constructor's parameters; since the
	 * constructor is package-private, code outside the package must use builder().
	 */
	@Builder
	ReportConfig(Filter filter, Integer version, Integer cachingMinutes,
			Boolean includePeopleWithoutStatements, Boolean displayAxisDecimals, Boolean hideDimension,
			List<ReportConfig.Measure> hiddenMeasures, String defaultSort, Boolean singleGraph,
			Boolean showDataLabels, Boolean showSentence, Boolean showValues, Boolean scaleColorsGlobaly,
			Integer dataLabelRotation, Boolean vertical, Boolean actualDate, String type,
			Integer dataLabelRotation2, ReportConfig.QuickFilters quickFilters, List<String> colors,
			List<ReportConfig.BaseDimension> dimensions, List<ReportConfig.Measure> measures) {
		this.filter = filter;
		this.version = version;
		this.cachingMinutes = cachingMinutes;
		this.includePeopleWithoutStatements = includePeopleWithoutStatements;
		this.displayAxisDecimals = displayAxisDecimals;
		this.hideDimension = hideDimension;
		this.hiddenMeasures = hiddenMeasures;
		this.defaultSort = defaultSort;
		this.singleGraph = singleGraph;
		this.showDataLabels = showDataLabels;
		this.showSentence = showSentence;
		this.showValues = showValues;
		this.scaleColorsGlobaly = scaleColorsGlobaly;
		this.DataLabelRotation = dataLabelRotation;
		this.vertical = vertical;
		this.actualDate = actualDate;
		this.type = type;
		// The builder's dataLabelRotation goes into the capitalised field above, while
		// dataLabelRotation2 feeds this lowercase one; swapping the two parameters would change
		// which value the getter returns.
		this.dataLabelRotation = dataLabelRotation2;
		this.quickFilters = quickFilters;
		this.colors = colors;
		this.dimensions = dimensions;
		this.measures = measures;
	}

	/**
	 * Written by hand as the entry point to the Lombok-generated builder; each call returns a
	 * fresh builder with every field unset.
	 */
	public static ReportConfigBuilder builder() {
		return new ReportConfigBuilder();
	}

	/**
	 * The type is given only through the constructor and has no setter, so each subclass decides
	 * it once at construction.
	 */
	@Getter
	@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
	public static abstract class BaseDimension {
		private DimensionType type;

		public BaseDimension(DimensionType type) {
			this.type = type;
		}
	}

	/**
	 * Restricts the data a report or a single measure covers; each list holds string ids, and a
	 * null field is left out of the JSON.
	 */
	@Getter
	@Setter
	@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
	public static class Filter {
		private List<String> activityIds;
		private List<String> personIds;
		private List<String> groupIds;
		private List<String> groupCustomIds;
		private DateFilter dateFilter;
		private Boolean includeRelatedActivities;
		private VerbIds verbIds;
		private List<Filter.Equal> equals;

		/**
		 * Package-private like the outer constructor, so callers elsewhere use Filter.builder().
		 */
		@Builder()
		Filter(List<String> activityIds, List<String> personIds, List<String> groupIds,
				List<String> groupCustomIds, DateFilter dateFilter, Boolean includeRelatedActivities, VerbIds verbIds,
				List<Equal> equals) {
			this.activityIds = activityIds;
			this.personIds = personIds;
			this.groupIds = groupIds;
			this.groupCustomIds = groupCustomIds;
			this.dateFilter = dateFilter;
			this.includeRelatedActivities = includeRelatedActivities;
			this.verbIds = verbIds;
			this.equals = equals;
		}

		/**
		 * Wraps the id list in its own object, so it appears in the JSON as an object with an ids
		 * array, not a bare array.
		 */
		@AllArgsConstructor(access = AccessLevel.PACKAGE)
		@Getter
		@Setter
		@Builder
		@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
		public static class VerbIds {
			private List<String> ids;
		}

		/**
		 * Pairs a field name with a Values wrapper of ids and an exclude flag; several of these
		 * can sit in one Filter's equals list.
		 */
		@AllArgsConstructor(access = AccessLevel.PACKAGE)
		@Getter
		@Setter
		@Builder
		@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
		public static class Equal {
			private String fieldName;
			private Values values;
			private Boolean exclude;

			@AllArgsConstructor(access = AccessLevel.PACKAGE)
			@Getter
			@Setter
			@Builder
			@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
			public static class Values {
				private List<String> ids;
			}
		}

		/**
		 * Holds both relative settings (an amount with a type string for trailing and older-than)
		 * and explicit Joda DateTime bounds; this class does not check which combination is set.
		 */
		@AllArgsConstructor(access = AccessLevel.PACKAGE)
		@Getter
		@Setter
		@Builder
		@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
		public static class DateFilter {
			private String dateType;
			private Integer trailingAmount;
			private Integer olderThanAmount;
			private String trailingType;
			private String olderThanType;
			private String fieldName;
			private DateTime customDateFrom;
			private DateTime customDateTo;
		}
	}

	/**
	 * One series in the report; hiddenMeasures in the outer class holds objects of this same type.
	 */
	@Getter
	@Setter
	@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
	public static class Measure {
		private Integer id;
		private String name;
		private Aggregation aggregation;
		private ValueProducer valueProducer;
		/**
		 * Uses the same Filter type as the report level, so a measure can carry its own id lists,
		 * dates and equals conditions.
		 */
		private Filter filter;
		private String color;
		private Boolean isTimeline;

		@Builder()
		Measure(Integer id, String name, Aggregation aggregation, ValueProducer valueProducer, Filter filter,
				String color, Boolean isTimeline) {
			this.id = id;
			this.name = name;
			this.aggregation = aggregation;
			this.valueProducer = valueProducer;
			this.filter = filter;
			this.color = color;
			this.isTimeline = isTimeline;
		}

		/**
		 * Its statementProperty, caseSensitive and displayId fields match those of
		 * StatementPropertyDimension, but the two classes are separate and share no code.
		 */
		@Getter
		@Setter
		@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
		public static class ValueProducer {
			private String type;
			private String statementProperty;
			private Boolean caseSensitive;
			private Boolean displayId;

			@Builder()
			ValueProducer(String type, String statementProperty, Boolean caseSensitive, Boolean displayId) {
				this.type = type;
				this.statementProperty = statementProperty;
				this.caseSensitive = caseSensitive;
				this.displayId = displayId;
			}
		}

		@AllArgsConstructor(access = AccessLevel.PACKAGE)
		@Getter
		@Setter
		@Builder
		@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
		public static class Aggregation {
			private String type;
		}
	}

	/**
	 * Each of the four parts wraps just a type string, so each shows up in the JSON as an object
	 * with one type field.
	 */
	@AllArgsConstructor(access = AccessLevel.PACKAGE)
	@Getter
	@Setter
	@Builder()
	@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
	public static class QuickFilters {
		private Activities activities;
		private People people;
		private Verbs verbs;
		private Dates dates;

		/**
		 * Written by hand like ReportConfig.builder() and returns a new builder for each call.
		 */
		public static QuickFiltersBuilder builder() {
			return new QuickFiltersBuilder();
		}

		@AllArgsConstructor(access = AccessLevel.PACKAGE)
		@Getter
		@Setter
		@Builder()
		@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
		public static class Activities {
			private String type;
		}

		@AllArgsConstructor(access = AccessLevel.PACKAGE)
		@Getter
		@Setter
		@Builder()
		@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
		public static class People {
			private String type;
		}

		@AllArgsConstructor(access = AccessLevel.PACKAGE)
		@Getter
		@Setter
		@Builder()
		@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
		public static class Verbs {
			private String type;
		}

		@AllArgsConstructor(access = AccessLevel.PACKAGE)
		@Getter
		@Setter
		@Builder()
		@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
		public static class Dates {
			private String type;
		}

	}

	/**
	 * Has only a getter, so the time period cannot be changed once the builder has created the
	 * dimension.
	 */
	@Getter
	@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
	public static class TimeDimension extends BaseDimension {
		private TimePeriod timePeriod;

		@Builder
		public TimeDimension(TimePeriod timePeriod) {
			// Always sets TIME, so the builder cannot make a time dimension with any other type.
			super(DimensionType.TIME);
			this.timePeriod = timePeriod;
		}

	}

	/**
	 * Unlike TimeDimension it has setters for its own fields, but its type stays fixed because the
	 * base class has no setter.
	 */
	@Getter
	@Setter
	@ViewSupport.FormatBinding(format = ViewSupport.BindingFormat.JSON)
	public static class StatementPropertyDimension extends BaseDimension {
		private String statementProperty;
		private Boolean caseSensitive;
		private Boolean displayId;

		@Builder
		public StatementPropertyDimension(String statementProperty, Boolean caseSensitive, Boolean displayId) {
			// Always sets STATEMENT_PROPERTY, whatever arguments the builder is given.
			super(DimensionType.STATEMENT_PROPERTY);
			this.statementProperty = statementProperty;
			this.caseSensitive = caseSensitive;
			this.displayId = displayId;
		}

	}

	/**
	 * @return the key
	 */
	public static String getKey() {
		// Returns the class-wide value, which is the literal set at load time unless setKey has
		// been called since.
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public static void setKey(String key) {
		// Assigns the static field directly, so the new value is seen by every caller of getKey in
		// this class loader; null is accepted and is not replaced again, because the static block
		// runs only once.
		ReportConfig.key = key;
	}

}
