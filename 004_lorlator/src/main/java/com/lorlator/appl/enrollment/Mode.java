/*
 * Builds a fixed registry of Mode singletons once, in the static initializer, and offers static
 * lookups by name or code, membership tests for named groups of modes, and builders for select
 * elements, option lists, select items and styled spans. The static block first fills a 26-entry
 * string pool, then creates every mode instance. It records six modes as listed, collects those
 * whose isEnabled returns true into enabledModes, and marks three as protected. Every later static
 * method reads these fields, so they depend on that block having finished. Literal texts such as
 * style classes, query text and messages come from decodeString, which turns a pool slot into a
 * string and caches it.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.lorlator.api.criteria.Expression;
import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.Visibility;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.db.params.JdbcExecutor;
import com.lorlator.form.SelectItem;
import com.lorlator.core.Feature;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.error.AppException;
import com.lorlator.graph.ParamType;
import com.lorlator.servlet.xml.ResourcesXmlService;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;

/**
 * Subclasses supply the name, label key, suffix, category and the abstract predicates. This base
 * class holds the code and the two visibility flags, and supplies equality, rendering and the
 * shared static lookups.
 */
public abstract class Mode implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The six modes added in the static block, in that order; isListed answers by membership here.
	 */
	private static final List<Mode> orderedModes;
	/**
	 * Filled once at class initialization with every mode whose isEnabled returned true then;
	 * later changes in isEnabled are not reflected.
	 */
	public static final Set<Mode> enabledModes;
	/**
	 * Holds systemMode, anonymousMode and superUserMode; isProtected checks membership here, so
	 * equals decides matches.
	 */
	public static final Set<Mode> protectedModes;
	public final static String tag;
	/**
	 * Each instance gets its own mutable set containing only LEARNING_PLUS; getFeatures returns
	 * this set itself, so a caller that changes it changes this mode's answer to hasFeature.
	 */
	private final Set<Feature> features = EnumSet.of(Feature.LEARNING_PLUS);
	/**
	 * Matched by fromKey and compared in equals.
	 */
	public final String code;
	/**
	 * Read by getVisibility and compared in equals, together with disabled.
	 */
	public final boolean enabledByDefault;
	private final boolean disabled;
	public static final Mode guestMode;
	public static final Mode userMode;
	public static final Mode adminMode;
	public static final Mode editorMode;
	public static final Mode viewerMode;
	public static final Mode auditorMode;
	public static final Mode reviewerMode;
	public static final Mode systemMode;
	public static final Mode superUserMode;
	public static final Mode operatorMode;
	public static final Mode anonymousMode;
	public static final Mode lockedMode;
	public static final Mode readOnlyMode;
	public static final Mode contributorMode;
	public static final Mode publisherMode;
	public static final Mode translatorMode;
	public static final Mode reporterMode;
	public static final Mode developerMode;
	public static final Mode approverMode;
	public static final Mode trialMode;
	public static final Mode demoMode;
	/**
	 * Names of systemMode, auditorMode, superUserMode, anonymousMode and trialMode, fixed at class
	 * initialization; isDefaultNameType matches getName against them.
	 */
	public static final String[] protectedNames;
	/**
	 * Both function objects are public and non-final, and they are assigned only at the end of the
	 * static block.
	 */
	public static Function<Mode, Pair<String, com.lorlator.util.Descriptor>> toPair;
	public static Function<Mode, String> toName;

	/**
	 * Set to 0 by the static block before anything reads it. getFlag and getCounter derive the
	 * loop guards from it, so changing it through setFlag alters how far the lookups and builders
	 * scan.
	 */
	private static int flag;
	/**
	 * The 26 strings produced by the static block; decodeString reads a slot here only on a cache
	 * miss.
	 */
	private static final String[] stringPool;
	/**
	 * Parallel to stringPool; a slot stays null until decodeString first resolves that index.
	 */
	private static final String[] decodedCache;

	static {
		// decodes the encrypted string pool in two blocks
		String[] decoded = new String[26];
		// Next free slot in decoded; each decoded chunk is appended here in order across both
		// blocks.
		int decodedCount = 0;

		// Runs before any lookup so that every guard computed later sees a flag of 0.
		setFlag(0);

		String encoded = "";
		int encodedLength = encoded.length();
		char chunkSize = 8;
		// Starts one before the first character because the loop pre-increments. After each chunk,
		// offset lands on the character that holds the next chunk's length, and the increment
		// skips it.
		int offset = -1;
		// Each character is XORed with this seed combined with a position-dependent mask; the
		// second block replaces it with a different seed.
		int seed = 174;
		boolean lastBlock = false;

		for (;;) {
			++offset;
			String chunk = encoded.substring(offset, offset + chunkSize);
			char[] chars = chunk.toCharArray();
			int pos = 0;

			do {
				int mask;
				// The mask cycles through seven constants by position modulo 7. Character 7 of a
				// chunk therefore reuses the mask of character 0.
				switch (pos % 7) {
				case 0:
					mask = 21;
					break;
				case 1:
					mask = 47;
					break;
				case 2:
					mask = 254;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 76;
					break;
				case 5:
					mask = 162;
					break;
				default:
					mask = 9;
					break;
				}

				chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
				pos++;
			} while (pos < chars.length);

			// Interning makes equal decoded strings share one instance.
			String value = new String(chars).intern();

			decoded[decodedCount++] = value;
			// Moves past the chunk just read. If input remains, the character there gives the
			// length of the next chunk, and the loop continues with it.
			if ((offset += chunkSize) < encodedLength) {
				chunkSize = encoded.charAt(offset);
				continue;
			}
			// The second pass ends the loop; after the first pass, control falls through to load
			// the second block.
			if (lastBlock) {
				break;
			}

			// Second block: fresh input, first chunk length 12 and seed 212. Decoded values keep
			// appending after the first block's entries in the same array.
			encoded = "";
			encodedLength = encoded.length();
			chunkSize = 12;
			offset = -1;
			seed = 212;
			lastBlock = true;
		}

		stringPool = decoded;
		decodedCache = new String[26];
		// Must follow the two array assignments above, since decodeString reads both stringPool
		// and decodedCache.
		tag = decodeString(27350, 31647);
		// The collections are created before any mode instance, so each one already exists when
		// construction runs.
		orderedModes = new ArrayList<Mode>();
		enabledModes = Collections
				.synchronizedSet(new HashSet<Mode>());
		protectedModes = Collections
				.synchronizedSet(new HashSet<Mode>());
		guestMode = new GuestModeImpl();
		userMode = new UserModeImpl();
		adminMode = new AdminModeImpl();
		editorMode = new EditorModeImpl();
		viewerMode = new ViewerModeImpl();
		auditorMode = new AuditorModeImpl();
		reviewerMode = new ReviewerModeImpl();
		systemMode = new SystemModeImpl();
		superUserMode = new SuperUserModeImpl();
		operatorMode = new OperatorModeImpl();
		anonymousMode = new AnonymousModeImpl();
		lockedMode = new LockedModeImpl();
		readOnlyMode = new ReadOnlyModeImpl();
		contributorMode = new ContributorModeImpl();
		publisherMode = new PublisherModeImpl();
		translatorMode = new TranslatorModeImpl();
		reporterMode = new ReporterModeImpl();
		developerMode = new DeveloperModeImpl();
		approverMode = new ApproverModeImpl();
		trialMode = new TrialModeImpl();
		demoMode = new DemoModeImpl();
		// Calls getName on instances, so it must come after all of them are constructed.
		protectedNames = new String[] { systemMode.getName(),
				auditorMode.getName(),
				superUserMode.getName(),
				anonymousMode.getName(),
				trialMode.getName() };

		orderedModes.add(viewerMode);
		orderedModes.add(userMode);
		orderedModes.add(editorMode);
		orderedModes.add(auditorMode);
		orderedModes.add(reviewerMode);
		orderedModes.add(adminMode);

		// Runs only after every mode field is assigned, because allModes places each field into
		// its array, and a field still unassigned would be null here.
		for (Mode mode : allModes()) {
			if (mode.isEnabled()) {
				enabledModes.add(mode);
			}
		}

		protectedModes.add(systemMode);
		protectedModes.add(anonymousMode);
		protectedModes.add(superUserMode);

		// Assigned last, once every mode exists.
		toPair = new ModeLabeler();
		toName = new ModeNamer();
	}

	/**
	 * Only stores the three values. Name, label and suffix come from the subclass overrides, not
	 * from these arguments.
	 */
	protected Mode(String code, boolean enabledByDefault, boolean disabled) {
		this.code = code;
		this.enabledByDefault = enabledByDefault;
		this.disabled = disabled;
	}

	/**
	 * Consulted once per mode at class initialization to fill enabledModes, and again on each
	 * decorateFormat call.
	 */
	protected abstract boolean isEnabled();

	protected Set<Feature> getFeatures() {
		return features;
	}

	public abstract boolean isInternal();

	public abstract boolean isExternal();

	/**
	 * True when flags and getFeatures share at least one member. EnumSet.copyOf throws on a null
	 * flags, and on an empty collection that is not an EnumSet. With the default features, a set
	 * containing LEARNING_PLUS gives true, and a set without it gives false.
	 */
	public final boolean hasFeature(Set<Feature> flags) {
		EnumSet<Feature> buffer = EnumSet.copyOf(flags);
		buffer.retainAll(getFeatures());
		return buffer.isEmpty() ? false : true;
	}

	public boolean isCollapsible() {
		return false;
	}

	public abstract boolean isVisibleToAll();

	public abstract boolean isManaged();

	public abstract boolean isLocked();

	public abstract boolean isPermittedFor(ContextSettings context);

	public abstract boolean isAdmin();

	public abstract boolean isReadOnly();

	public abstract Course findRecord(String recordId,
			ContextSettings context);

	/**
	 * Loads a one-element batch through Course.loadAll and returns the entry for that case number
	 * from the result.
	 */
	public Course loadRecord(Connection connection, String caseNumber) {
		return Course.loadAll(connection, Lists.newArrayList(caseNumber))
				.get(caseNumber);
	}

	public abstract String getLabelKey();

	public abstract String getName();

	public abstract String getCategory();

	abstract String getSuffix();

	public abstract boolean isAdministrative();

	public abstract boolean isDefaultName();

	public String getExtra() {
		return null;
	}

	/**
	 * Resolves getLabelKey through LocaleMessages, so the text depends on the locale's message
	 * bundle.
	 */
	public final String getLabel(Locale locale) {
		return LocaleMessages.getString(getLabelKey(), locale);
	}

	/**
	 * Filters modes by context and flags, sorts them by LocaleComparator, and keeps those whose
	 * name appears in names; a null names keeps all. With the flag at 0, i is 35, so a mode
	 * lacking every feature in flags is skipped and the loop runs to the end. A nonzero flag makes
	 * i 0, which admits the first sorted mode unfiltered and stops there. Each label is taken from
	 * fromName(name), so it comes from the first mode in allModes order with that name.
	 */
	public static final List<SelectItem> buildList(Locale locale,
			List<String> names, Set<Feature> flags, ContextSettings context) {
		int i = 0;
		Mode[] modes = filterTypes(context, flags);
		i = getCounter();
		List<SelectItem> items = new ArrayList(modes.length);
		Arrays.sort(modes, new LocaleComparator(locale));
		Mode[] arrMode;
		int m = (arrMode = modes).length;
		for (int k = 0; k < m; k++) {
			Mode mode = arrMode[k];
			if (!mode.hasFeature(flags) && i != 0) {
				continue;
			}
			String name = mode.getName();
			if (names == null || names.indexOf(name) != -1
					|| i == 0) {
				SelectItem bean = new SelectItem();
				bean.key = name;
				bean.label = fromName(name).getLabel(locale);
				items.add(bean);
			}
			if (i == 0) {
				break;
			}
		}
		return items;
	}

	/**
	 * Runs one string query with recordId as a string parameter. A null result gives absent. A
	 * non-null name goes through fromName, which throws IllegalArgumentException rather than
	 * returning absent when no mode carries that name.
	 */
	public static final Optional<Mode> lookup(Connection connection,
			String recordId) {
		String userMode = QueryRunner.queryForString(decodeString(27336, 27124),
				connection,
				decodeString(27335, -17919), ParamType.STRING,
				new StringParameter(recordId));
		return null == userMode ? Optional.<Mode> absent() : Optional
				.fromNullable(fromName(userMode));
	}

	/**
	 * Passes its argument to lookup as the record id. An absent result raises AppException with
	 * the argument appended to the message.
	 */
	public static final Mode getByName(Connection connection, String name) {
		Optional<Mode> mode = lookup(connection, name);
		if (mode.isPresent()) {
			return mode.get();
		}
		throw new AppException(decodeString(27356, -27845) + name + "");
	}

	public final String decorate(String text) {
		return wrapWith(text, false);
	}

	/**
	 * A fixed prefix followed by the subclass suffix. wrapWith uses the same suffix, so both forms
	 * stay in step.
	 */
	public final String getStyleClass() {
		return decodeString(27342, -388) + getSuffix();
	}

	/**
	 * Builds a span carrying the style class, prefixed by a fixed class and, when non-empty, by
	 * action. action must be non-null, since isEmpty is called on it. With the flag at 0, exactly
	 * one of the two setClass calls applies. When collapsed, the span goes inside an outer caption
	 * span followed by the label text. Otherwise, the label is set as the title and as one more
	 * attribute.
	 */
	public final Span renderSpan(Locale locale, String action, boolean collapsed) {
		int j = 0;
		j = getCounter();
		String label = getLabel(locale);
		Span qbe = new Span();
		if (action.isEmpty()) {
			qbe.setClass(decodeString(27337, 10283)
					+ getStyleClass());
		}
		if (!action.isEmpty() || j == 0) {
			qbe.setClass(decodeString(27337, 10283) + action
					+ " " + getStyleClass());
		}
		if (collapsed) {
			Span caption = new Span();
			caption.setClass(decodeString(27353, -13060));
			caption.addElement(qbe);
			caption.addElement(label);
			return caption;
		}
		qbe.setTitle(label);
		qbe.addAttribute(decodeString(27352, -27696), label);
		return qbe;
	}

	/**
	 * Delegates to the static wrap with this mode's suffix, so instance and static forms produce
	 * the same markup.
	 */
	public final String wrapWith(String text, boolean enabled) {
		return wrap(text, getSuffix(), enabled);
	}

	public static final String wrapDefault(String text) {
		return wrap(text, decodeString(27346, -17790));
	}

	public static final String wrap(String text, String suffix) {
		return wrap(text, suffix, false);
	}

	/**
	 * The class spec is a fixed prefix plus suffix, plus an extra fixed part when is is true; is
	 * also chooses between two fixed closing strings. With is false, the result matches wrap(text,
	 * suffix).
	 */
	public static final String wrap(String text, String suffix, boolean is) {
		boolean bool = is;
		String tag = suffix;
		String classSpec = decodeString(27358, -9741) + tag
				+ (bool ? decodeString(27344, 23255) : "");
		String enclosing = bool ? decodeString(27339, 2840)
				: decodeString(27354, -11013);
		return buildTag(text, classSpec, enclosing);
	}

	/**
	 * Concatenates in the order text, fixed separator, classSpec, enclosing. The caller's text
	 * comes first, and the empty-string literal adds nothing.
	 */
	public static final String buildTag(String text, String classSpec,
			String enclosing) {
		return text + decodeString(27351, -26515) + classSpec
				+ "" + enclosing;
	}

	@Override
	public final String toString() {
		return getName();
	}

	/**
	 * Two modes are equal when name, code, disabled and enabledByDefault all match, so a separate
	 * instance with the same values counts as equal. The static group predicates match through
	 * this method.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof Mode)) {
			return false;
		}
		Mode m = (Mode) o;
		if (!getName().equals(m.getName())) {
			return false;
		}
		if (!code.equals(m.getCode())) {
			return false;
		}
		if (disabled != m.disabled) {
			return false;
		}
		if (enabledByDefault != m.enabledByDefault) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the name alone; equal modes always share a name, so this agrees with equals.
	 */
	@Override
	public final int hashCode() {
		return getName().hashCode();
	}

	/**
	 * A null name throws NullPointerException; an unknown one throws IllegalArgumentException with
	 * the name appended. With the flag at 0, every mode is compared in allModes order, and the
	 * first match wins. A nonzero flag stops after the first mode.
	 */
	public static final Mode fromName(String name) {
		int j = getFlag();
		if (name == null) {
			throw new NullPointerException(decodeString(27334,
					-18053));
		}
		Mode[] arrMode;
		int m = (arrMode = allModes()).length;
		for (int k = 0; k < m; k++) {
			Mode mode = arrMode[k];
			if (mode.getName().equals(name)) {
				return mode;
			}
			if (j != 0) {
				break;
			}
		}
		throw new IllegalArgumentException(decodeString(27340,
				-2839) + name + "");
	}

	/**
	 * Same scan as fromName but on the code field. A null key matches nothing, since equals(null)
	 * is false, and so ends in IllegalArgumentException.
	 */
	public static final Mode fromKey(String key) {
		int i = 0;
		i = getFlag();
		int j = i;
		Mode[] modes = allModes();
		Mode[] arrMode = modes;
		int m = modes.length;
		for (int k = 0; k < m; k++) {
			Mode mode = arrMode[k];
			if (mode.code.equals(key)) {
				return mode;
			}
			if (j != 0) {
				break;
			}
		}
		throw new IllegalArgumentException(decodeString(27338,
				16230) + key + "");
	}

	/**
	 * Wraps the format in a TimeZoneFormat for this mode only while isEnabled is true; otherwise
	 * df is returned untouched.
	 */
	public final CalendarFactory decorateFormat(CalendarFactory df,
			TimeZone zone, Locale locale) {
		return isEnabled() ? new TimeZoneFormat(this, zone, locale) : df;
	}

	/**
	 * The disabled argument is passed on as the none flag. A disabled select therefore holds only
	 * the preselected systemMode option while the flag is 0.
	 */
	public static final Element buildSelectWithDefault(ContextSettings context,
			Mode def, Locale locale, boolean disabled, Set<Feature> flags) {
		return buildSelectInternal(context, def, locale, disabled, flags, false);
	}

	public static final Element buildSelect(ContextSettings context, Mode def,
			Locale locale, Set<Feature> flags, boolean optGroup) {
		return buildSelectInternal(context, def, locale, false, flags, optGroup);
	}

	/**
	 * Modes are filtered by context and flags, then sorted with LocaleOrder before the options are
	 * added, so the option order follows the locale rather than allModes.
	 */
	private static final Element buildSelectInternal(ContextSettings context,
			Mode def, Locale locale, boolean none, Set<Feature> flags,
			boolean optGroup) {
		int j = 0;
		j = getCounter();
		Mode[] modes = filterTypes(context, flags);
		Arrays.sort(modes, new LocaleOrder(locale));
		int k = j;
		Select select = new Select(decodeString(27341, -6860));
		select.setID(decodeString(27359, -1985));
		// Adds a leading option with a fixed value and a localized text; it is preselected only
		// when no default mode is given.
		if (optGroup) {
			select
					.addElement(HtmlFactory.option(decodeString(27343,
							4533), LocaleMessages.getString(
							decodeString(27355, 15543), locale), def == null));
		}
		// With the flag at 0, k is 35, so the select returns here with systemMode selected and no
		// other modes.
		if (none) {
			select.addElement(HtmlFactory.option(systemMode
					.getName(), systemMode.getLabel(locale), true));
			if (k != 0) {
				return select;
			}
		}
		Mode[] arrMode;
		int m = (arrMode = modes).length;
		for (int n = 0; n < m; n++) {
			Mode mode = arrMode[n];
			// Modes not permitted for the context are left out. Selection tests identity with def,
			// not equals.
			if (mode.isPermittedFor(context)) {
				select.addElement(HtmlFactory.option(mode.getName(),
						mode.getLabel(locale), mode == def));
			}
			if (k == 0) {
				break;
			}
		}
		return select;
	}

	/**
	 * Returns a new array, so callers such as buildList may sort it in place without touching
	 * allModes.
	 */
	public static final Mode[] filterTypes(ContextSettings c, Set<Feature> flags) {
		List<Mode> filtered = CollectionUtil.filter(Arrays
				.<Mode> asList(allModes()), new ModeFilter(flags, c));
		return filtered.toArray(new Mode[filtered.size()]);
	}

	/**
	 * True only for subclasses that also implement ViewContext.
	 */
	public final boolean isAdministrativeType() {
		return this instanceof ViewContext;
	}

	/**
	 * With the flag at 0, k is 35, so every protected name is checked before returning false.
	 */
	public final boolean isDefaultNameType() {
		int j = 0;
		j = getCounter();
		int k = j;
		String[] arrString;
		int m = (arrString = protectedNames).length;
		for (int n = 0; n < m; n++) {
			String name = arrString[n];
			if (getName().equals(name)) {
				return true;
			}
			if (k == 0) {
				break;
			}
		}
		return false;
	}

	/**
	 * Reads one fixed key from the bundle; ResourceBundle.getString throws if the key is missing.
	 * A blank value, or one equal to the key itself, gives false. Non-numeric text is logged at
	 * error level and gives false. Otherwise any integer but 0 counts: "2" gives true, "0" gives
	 * false.
	 */
	public final boolean isEnabledInBundle(ResourceBundle bundle) {
		String s = bundle.getString(decodeString(27349, 8677));
		if (Validate.isBlank(s)
				|| s.equals(decodeString(27349, 8677))) {
			return false;
		}
		Integer i = null;
		try {
			i = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			LoggerFactory.getLogger()
					.log(LogLevel.ERROR, decodeString(27357, -15980),
							e);
		}
		return i != null && !i.equals(0);
	}

	/**
	 * Collects names of collapsible modes. isCollapsible returns false in this class, so only
	 * subclass overrides add names.
	 */
	public static final List<String> getRestrictedNames() {
		int j = 0;
		List<String> results = Lists.newArrayList();
		j = getFlag();
		int k = j;
		Mode[] arrMode;
		int m = (arrMode = allModes()).length;
		for (int n = 0; n < m; n++) {
			Mode mode = arrMode[n];
			if (mode.isCollapsible()) {
				results.add(mode.getName());
			}
			if (k != 0) {
				break;
			}
		}
		return results;
	}

	/**
	 * Builds a new 21-element array on each call. Its order decides which mode fromName and
	 * fromKey find first, and the order of unsorted outputs such as buildOptions.
	 */
	public static final Mode[] allModes() {
		return new Mode[] { viewerMode, userMode, editorMode,
				systemMode, developerMode, contributorMode, lockedMode,
				auditorMode, approverMode, reviewerMode, readOnlyMode,
				trialMode, guestMode, publisherMode, translatorMode,
				reporterMode, demoMode, adminMode, superUserMode,
				operatorMode, anonymousMode };
	}

	/**
	 * Filters with a ContextFilter over allModes and returns a new array.
	 */
	public static final Mode[] filterEnabled(final ContextSettings c) {
		List<Mode> filtered = CollectionUtil.filter(Arrays
				.<Mode> asList(allModes()), new ContextFilter(c));
		return filtered.toArray(new Mode[filtered.size()]);
	}

	/**
	 * Options follow filterTypes order, unsorted. An option is selected when its name equals
	 * methodName. Its text comes from rb, which throws if a label key is missing.
	 */
	public static final List<Option> buildOptions(ResourceBundle rb,
			ContextSettings c, Set<Feature> flags, String methodName) {
		List<Option> options = new ArrayList();
		int j = 0;
		j = getCounter();
		Mode[] arrMode;
		int m = (arrMode = filterTypes(c, flags)).length;
		for (int k = 0; k < m; k++) {
			Mode mode = arrMode[k];
			options.add(new Option().setValue(mode.getName())
					.setSelected(mode.getName().equals(methodName))
					.addElement(rb.getString(mode.getLabelKey())));
			if (j == 0) {
				break;
			}
		}
		return options;
	}

	/**
	 * Matches ten modes through equals; a null argument matches none and gives false.
	 */
	public static final boolean isCoreGroup(Mode m) {
		if (readOnlyMode.equals(m)) {
			return true;
		}
		if (contributorMode.equals(m)) {
			return true;
		}
		if (publisherMode.equals(m)) {
			return true;
		}
		if (translatorMode.equals(m)) {
			return true;
		}
		if (reporterMode.equals(m)) {
			return true;
		}
		if (superUserMode.equals(m)) {
			return true;
		}
		if (operatorMode.equals(m)) {
			return true;
		}
		if (developerMode.equals(m)) {
			return true;
		}
		if (approverMode.equals(m)) {
			return true;
		}
		if (trialMode.equals(m)) {
			return true;
		}
		return false;
	}

	/**
	 * Joins the names of managed modes through CollectionUtil.join; the surrounding empty strings
	 * add nothing.
	 */
	public static final String getGroupNames() {
		int i = 0;
		List<String> names = new ArrayList();
		i = getFlag();
		int j = i;
		Mode[] arrMode;
		int m = (arrMode = allModes()).length;
		for (int k = 0; k < m; k++) {
			Mode mode = arrMode[k];
			if (mode.isManaged()) {
				names.add(mode.getName());
			}
			if (j != 0) {
				break;
			}
		}
		return "" + CollectionUtil.join(names)
				+ "";
	}

	/**
	 * Same as getGroupNames but selects modes visible to all.
	 */
	public static final String getOtherNames() {
		int i = 0;
		i = getCounter();
		List<String> names = new ArrayList();
		int j = i;
		Mode[] arrMode;
		int m = (arrMode = allModes()).length;
		for (int k = 0; k < m; k++) {
			Mode mode = arrMode[k];
			if (mode.isVisibleToAll()) {
				names.add(mode.getName());
			}
			if (j == 0) {
				break;
			}
		}
		return "" + CollectionUtil.join(names)
				+ "";
	}

	/**
	 * Differs from isCoreGroup only in leaving out superUserMode and adding demoMode.
	 */
	public static final boolean isGroupB(Mode m) {
		if (readOnlyMode.equals(m)) {
			return true;
		}
		if (contributorMode.equals(m)) {
			return true;
		}
		if (publisherMode.equals(m)) {
			return true;
		}
		if (translatorMode.equals(m)) {
			return true;
		}
		if (reporterMode.equals(m)) {
			return true;
		}
		if (operatorMode.equals(m)) {
			return true;
		}
		if (developerMode.equals(m)) {
			return true;
		}
		if (approverMode.equals(m)) {
			return true;
		}
		if (trialMode.equals(m)) {
			return true;
		}
		if (demoMode.equals(m)) {
			return true;
		}
		return false;
	}

	/**
	 * Fourteen modes: isCoreGroup's set minus superUserMode, plus systemMode, superUserMode,
	 * anonymousMode, demoMode and lockedMode.
	 */
	public static final boolean isSecondary(Mode m) {
		if (readOnlyMode.equals(m)) {
			return true;
		}
		if (contributorMode.equals(m)) {
			return true;
		}
		if (systemMode.equals(m)) {
			return true;
		}
		if (superUserMode.equals(m)) {
			return true;
		}
		if (operatorMode.equals(m)) {
			return true;
		}
		if (anonymousMode.equals(m)) {
			return true;
		}
		if (publisherMode.equals(m)) {
			return true;
		}
		if (translatorMode.equals(m)) {
			return true;
		}
		if (reporterMode.equals(m)) {
			return true;
		}
		if (developerMode.equals(m)) {
			return true;
		}
		if (approverMode.equals(m)) {
			return true;
		}
		if (trialMode.equals(m)) {
			return true;
		}
		if (demoMode.equals(m)) {
			return true;
		}
		if (lockedMode.equals(m)) {
			return true;
		}
		return false;
	}

	/**
	 * Same fourteen as isSecondary except that guestMode replaces lockedMode.
	 */
	public static final boolean isTertiary(Mode m) {
		if (guestMode.equals(m)) {
			return true;
		}
		if (readOnlyMode.equals(m)) {
			return true;
		}
		if (contributorMode.equals(m)) {
			return true;
		}
		if (systemMode.equals(m)) {
			return true;
		}
		if (superUserMode.equals(m)) {
			return true;
		}
		if (operatorMode.equals(m)) {
			return true;
		}
		if (anonymousMode.equals(m)) {
			return true;
		}
		if (publisherMode.equals(m)) {
			return true;
		}
		if (translatorMode.equals(m)) {
			return true;
		}
		if (reporterMode.equals(m)) {
			return true;
		}
		if (developerMode.equals(m)) {
			return true;
		}
		if (approverMode.equals(m)) {
			return true;
		}
		if (trialMode.equals(m)) {
			return true;
		}
		if (demoMode.equals(m)) {
			return true;
		}
		return false;
	}

	/**
	 * Equivalent to isTertiary without guestMode. The explicit guestMode check runs first because
	 * isTertiary would accept it.
	 */
	public static boolean isOptionalMode(Mode m) {
		if (guestMode.equals(m)) {
			return false;
		}
		if (isTertiary(m)) {
			return true;
		}
		return false;
	}

	/**
	 * Four modes; a null argument gives false.
	 */
	public static final boolean isPrivileged(Mode m) {
		if (guestMode.equals(m)) {
			return true;
		}
		if (systemMode.equals(m)) {
			return true;
		}
		if (superUserMode.equals(m)) {
			return true;
		}
		if (anonymousMode.equals(m)) {
			return true;
		}
		return false;
	}

	/**
	 * Filters with a ContextPredicate over allModes into a new array.
	 */
	public static final Mode[] filterAll(final ContextSettings c) {
		List<Mode> filtered = CollectionUtil.filter(Arrays
				.<Mode> asList(allModes()), new ContextPredicate(c));
		return filtered.toArray(new Mode[filtered.size()]);
	}

	/**
	 * Returns a new fixed-size list on each call; isCore tests membership in it through equals.
	 */
	public static final List<Mode> getCoreModes() {
		return Arrays.asList(new Mode[] { systemMode,
				anonymousMode, superUserMode });
	}

	public boolean isCore() {
		return getCoreModes().contains(this);
	}

	/**
	 * Null-safe; membership uses equals and hashCode, so a value-equal copy of a protected mode
	 * also counts.
	 */
	public static final boolean isProtected(Mode mode) {
		return mode != null && protectedModes.contains(mode);
	}

	public abstract ElementContainer createElement(ViewContext viewContext,
			Connection connection, Course course, String entityId,
			String tab, String type, String method, String signature,
			JdbcExecutor renderContext);

	/**
	 * True only for the six modes placed in orderedModes.
	 */
	public boolean isListed() {
		return orderedModes.contains(this);
	}

	public boolean isDeprecated() {
		return false;
	}

	/**
	 * Managed modes always qualify; superUserMode, operatorMode and systemMode qualify even when
	 * unmanaged.
	 */
	public final boolean isPrimary() {
		if (isManaged())
			return true;
		else if (superUserMode.equals(this))
			return true;
		else if (operatorMode.equals(this))
			return true;
		else if (systemMode.equals(this))
			return true;
		else
			return false;
	}

	/**
	 * A userId of 0 always gives false; otherwise managed modes and operatorMode qualify.
	 */
	public boolean isAvailableFor(int userId) {
		if (userId == 0)
			return false;
		else if (isManaged())
			return true;
		else if (operatorMode.equals(this))
			return true;
		else
			return false;
	}

	/**
	 * The same three modes that make up protectedModes and getCoreModes.
	 */
	public static boolean isAlias(Mode m) {
		if (systemMode.equals(m))
			return true;
		if (superUserMode.equals(m))
			return true;
		if (anonymousMode.equals(m)) {
			return true;
		} else
			return false;
	}

	/**
	 * Combines two single conditions: one on the value that ResourcesXmlService gives for this
	 * mode's name, one on the localized label.
	 */
	public final Expression toDescriptor(Locale locale) {
		return Expression.ofTerms(new SingleCondition(decodeString(27347, -17524),
				ResourcesXmlService.type(getName()).value()), new SingleCondition(decodeString(27348,
				-23228),
				getLabel(locale)));
	}

	/**
	 * The inverse test: every mode but demoMode and systemMode gives true, and so does a null
	 * argument, since equals(null) is false.
	 */
	public static final boolean isNonDefault(Mode m) {
		if (demoMode.equals(m)) {
			return false;
		}
		if (systemMode.equals(m)) {
			return false;
		}
		return true;
	}

	/**
	 * Prints each mode's code, a fixed separator and the ResourcesXmlService value for its name,
	 * in allModes order.
	 */
	public static void main(String[] args) {
		int i = 0;
		i = getCounter();
		int j = i;
		Mode[] arrMode;
		int m = (arrMode = allModes()).length;
		for (int k = 0; k < m; k++) {
			Mode mode = arrMode[k];
			System.out.println(mode.code + decodeString(27345, 2201)
					+ ResourcesXmlService.type(mode.getName()).value());
			if (j == 0) {
				break;
			}
		}
	}

	public static final boolean isPair(Mode m) {
		if (superUserMode.equals(m)) {
			return true;
		}
		if (operatorMode.equals(m)) {
			return true;
		}
		return false;
	}

	/**
	 * A disabled mode is ALWAYS_DISABLED. Otherwise, a mode not enabled by default is HIDDEN
	 * unless it is managed and showAll is true. For example, enabledByDefault false, managed true
	 * and showAll true gives DYNAMIC; with showAll false, the same mode is HIDDEN.
	 */
	public final Visibility getVisibility(boolean showAll) {
		if (disabled) {
			return Visibility.ALWAYS_DISABLED;
		}
		if ((!enabledByDefault) && (!isManaged() || !showAll)) {
			return Visibility.HIDDEN;
		}
		return Visibility.DYNAMIC;
	}

	public boolean isSelectable() {
		return true;
	}

	public String getCode() {
		return code;
	}

	/**
	 * isSecondary's fourteen modes plus reviewerMode.
	 */
	public static final boolean isSpecialK(Mode m) {
		if (isSecondary(m)) {
			return true;
		}
		if (reviewerMode.equals(m)) {
			return true;
		}
		return false;
	}

	/**
	 * Affects every guard computed after the call, including those in fromName and fromKey.
	 */
	public static void setFlag(int flag) {
		Mode.flag = flag;
	}

	public static int getFlag() {
		return flag;
	}

	// 35 while the flag is unset, 0 otherwise; drives the loop guards
	public static int getCounter() {
		return getFlag() == 0 ? 35 : 0;
	}

	/**
	 * The index is i XORed with a constant and masked to 16 bits, so callers must pass values that
	 * land in 0..25. A filled cache slot is returned at once. Otherwise, the first character of
	 * the pool entry selects a key byte from the table below. The two bytes of j, each reduced by
	 * that key, seed the alternating per-character keys.
	 */
	private static String decodeString(int i, int j) {
		int index = (i ^ 27358) & 65535;

		if (decodedCache[index] != null) {
			return decodedCache[index];
		}
		char[] chars = stringPool[index].toCharArray();
		// Only the low byte of the first character selects the key; any higher bits are ignored.
		int ch = 0xff & chars[0];
		int key;
		switch (ch) {
		case 0: {
			key = 62;
			break;
		}
		case 1: {
			key = 243;
			break;
		}
		case 2: {
			key = 153;
			break;
		}
		case 3: {
			key = 118;
			break;
		}
		case 4: {
			key = 91;
			break;
		}
		case 5: {
			key = 66;
			break;
		}
		case 6: {
			key = 236;
			break;
		}
		case 7: {
			key = 241;
			break;
		}
		case 8: {
			key = 167;
			break;
		}
		case 9: {
			key = 252;
			break;
		}
		case 10: {
			key = 17;
			break;
		}
		case 11: {
			key = 141;
			break;
		}
		case 12: {
			key = 53;
			break;
		}
		case 13: {
			key = 202;
			break;
		}
		case 14: {
			key = 203;
			break;
		}
		case 15: {
			key = 0;
			break;
		}
		case 16: {
			key = 6;
			break;
		}
		case 17: {
			key = 227;
			break;
		}
		case 18: {
			key = 176;
			break;
		}
		case 19: {
			key = 37;
			break;
		}
		case 20: {
			key = 151;
			break;
		}
		case 21: {
			key = 20;
			break;
		}
		case 22: {
			key = 21;
			break;
		}
		case 23: {
			key = 191;
			break;
		}
		case 24: {
			key = 168;
			break;
		}
		case 25: {
			key = 25;
			break;
		}
		case 26: {
			key = 111;
			break;
		}
		case 27: {
			key = 105;
			break;
		}
		case 28: {
			key = 185;
			break;
		}
		case 29: {
			key = 149;
			break;
		}
		case 30: {
			key = 237;
			break;
		}
		case 31: {
			key = 125;
			break;
		}
		case 32: {
			key = 242;
			break;
		}
		case 33: {
			key = 81;
			break;
		}
		case 34: {
			key = 254;
			break;
		}
		case 35: {
			key = 119;
			break;
		}
		case 36: {
			key = 59;
			break;
		}
		case 37: {
			key = 161;
			break;
		}
		case 38: {
			key = 110;
			break;
		}
		case 39: {
			key = 194;
			break;
		}
		case 40: {
			key = 228;
			break;
		}
		case 41: {
			key = 54;
			break;
		}
		case 42: {
			key = 142;
			break;
		}
		case 43: {
			key = 205;
			break;
		}
		case 44: {
			key = 197;
			break;
		}
		case 45: {
			key = 255;
			break;
		}
		case 46: {
			key = 186;
			break;
		}
		case 47: {
			key = 140;
			break;
		}
		case 48: {
			key = 2;
			break;
		}
		case 49: {
			key = 200;
			break;
		}
		case 50: {
			key = 157;
			break;
		}
		case 51: {
			key = 174;
			break;
		}
		case 52: {
			key = 206;
			break;
		}
		case 53: {
			key = 65;
			break;
		}
		case 54: {
			key = 156;
			break;
		}
		case 55: {
			key = 179;
			break;
		}
		case 56: {
			key = 84;
			break;
		}
		case 57: {
			key = 195;
			break;
		}
		case 58: {
			key = 183;
			break;
		}
		case 59: {
			key = 106;
			break;
		}
		case 60: {
			key = 211;
			break;
		}
		case 61: {
			key = 72;
			break;
		}
		case 62: {
			key = 150;
			break;
		}
		case 63: {
			key = 244;
			break;
		}
		case 64: {
			key = 107;
			break;
		}
		case 65: {
			key = 82;
			break;
		}
		case 66: {
			key = 7;
			break;
		}
		case 67: {
			key = 221;
			break;
		}
		case 68: {
			key = 24;
			break;
		}
		case 69: {
			key = 51;
			break;
		}
		case 70: {
			key = 40;
			break;
		}
		case 71: {
			key = 56;
			break;
		}
		case 72: {
			key = 229;
			break;
		}
		case 73: {
			key = 67;
			break;
		}
		case 74: {
			key = 130;
			break;
		}
		case 75: {
			key = 190;
			break;
		}
		case 76: {
			key = 60;
			break;
		}
		case 77: {
			key = 43;
			break;
		}
		case 78: {
			key = 134;
			break;
		}
		case 79: {
			key = 80;
			break;
		}
		case 80: {
			key = 108;
			break;
		}
		case 81: {
			key = 41;
			break;
		}
		case 82: {
			key = 232;
			break;
		}
		case 83: {
			key = 63;
			break;
		}
		case 84: {
			key = 70;
			break;
		}
		case 85: {
			key = 129;
			break;
		}
		case 86: {
			key = 146;
			break;
		}
		case 87: {
			key = 13;
			break;
		}
		case 88: {
			key = 93;
			break;
		}
		case 89: {
			key = 188;
			break;
		}
		case 90: {
			key = 182;
			break;
		}
		case 91: {
			key = 85;
			break;
		}
		case 92: {
			key = 4;
			break;
		}
		case 93: {
			key = 109;
			break;
		}
		case 94: {
			key = 138;
			break;
		}
		case 95: {
			key = 171;
			break;
		}
		case 96: {
			key = 23;
			break;
		}
		case 97: {
			key = 163;
			break;
		}
		case 98: {
			key = 55;
			break;
		}
		case 99: {
			key = 148;
			break;
		}
		case 100: {
			key = 152;
			break;
		}
		case 101: {
			key = 213;
			break;
		}
		case 102: {
			key = 189;
			break;
		}
		case 103: {
			key = 120;
			break;
		}
		case 104: {
			key = 164;
			break;
		}
		case 105: {
			key = 170;
			break;
		}
		case 106: {
			key = 201;
			break;
		}
		case 107: {
			key = 26;
			break;
		}
		case 108: {
			key = 1;
			break;
		}
		case 109: {
			key = 86;
			break;
		}
		case 110: {
			key = 71;
			break;
		}
		case 111: {
			key = 116;
			break;
		}
		case 112: {
			key = 158;
			break;
		}
		case 113: {
			key = 5;
			break;
		}
		case 114: {
			key = 155;
			break;
		}
		case 115: {
			key = 48;
			break;
		}
		case 116: {
			key = 89;
			break;
		}
		case 117: {
			key = 102;
			break;
		}
		case 118: {
			key = 52;
			break;
		}
		case 119: {
			key = 173;
			break;
		}
		case 120: {
			key = 99;
			break;
		}
		case 121: {
			key = 199;
			break;
		}
		case 122: {
			key = 39;
			break;
		}
		case 123: {
			key = 218;
			break;
		}
		case 124: {
			key = 9;
			break;
		}
		case 125: {
			key = 3;
			break;
		}
		case 126: {
			key = 215;
			break;
		}
		case 127: {
			key = 226;
			break;
		}
		case 128: {
			key = 28;
			break;
		}
		case 129: {
			key = 250;
			break;
		}
		case 130: {
			key = 196;
			break;
		}
		case 131: {
			key = 115;
			break;
		}
		case 132: {
			key = 181;
			break;
		}
		case 133: {
			key = 46;
			break;
		}
		case 134: {
			key = 208;
			break;
		}
		case 135: {
			key = 126;
			break;
		}
		case 136: {
			key = 239;
			break;
		}
		case 137: {
			key = 207;
			break;
		}
		case 138: {
			key = 100;
			break;
		}
		case 139: {
			key = 83;
			break;
		}
		case 140: {
			key = 166;
			break;
		}
		case 141: {
			key = 113;
			break;
		}
		case 142: {
			key = 18;
			break;
		}
		case 143: {
			key = 136;
			break;
		}
		case 144: {
			key = 223;
			break;
		}
		case 145: {
			key = 29;
			break;
		}
		case 146: {
			key = 204;
			break;
		}
		case 147: {
			key = 133;
			break;
		}
		case 148: {
			key = 219;
			break;
		}
		case 149: {
			key = 175;
			break;
		}
		case 150: {
			key = 225;
			break;
		}
		case 151: {
			key = 162;
			break;
		}
		case 152: {
			key = 90;
			break;
		}
		case 153: {
			key = 33;
			break;
		}
		case 154: {
			key = 49;
			break;
		}
		case 155: {
			key = 61;
			break;
		}
		case 156: {
			key = 131;
			break;
		}
		case 157: {
			key = 87;
			break;
		}
		case 158: {
			key = 117;
			break;
		}
		case 159: {
			key = 127;
			break;
		}
		case 160: {
			key = 95;
			break;
		}
		case 161: {
			key = 160;
			break;
		}
		case 162: {
			key = 42;
			break;
		}
		case 163: {
			key = 187;
			break;
		}
		case 164: {
			key = 248;
			break;
		}
		case 165: {
			key = 16;
			break;
		}
		case 166: {
			key = 36;
			break;
		}
		case 167: {
			key = 69;
			break;
		}
		case 168: {
			key = 233;
			break;
		}
		case 169: {
			key = 96;
			break;
		}
		case 170: {
			key = 177;
			break;
		}
		case 171: {
			key = 159;
			break;
		}
		case 172: {
			key = 235;
			break;
		}
		case 173: {
			key = 76;
			break;
		}
		case 174: {
			key = 92;
			break;
		}
		case 175: {
			key = 253;
			break;
		}
		case 176: {
			key = 135;
			break;
		}
		case 177: {
			key = 47;
			break;
		}
		case 178: {
			key = 74;
			break;
		}
		case 179: {
			key = 238;
			break;
		}
		case 180: {
			key = 35;
			break;
		}
		case 181: {
			key = 165;
			break;
		}
		case 182: {
			key = 32;
			break;
		}
		case 183: {
			key = 98;
			break;
		}
		case 184: {
			key = 22;
			break;
		}
		case 185: {
			key = 193;
			break;
		}
		case 186: {
			key = 209;
			break;
		}
		case 187: {
			key = 58;
			break;
		}
		case 188: {
			key = 34;
			break;
		}
		case 189: {
			key = 169;
			break;
		}
		case 190: {
			key = 10;
			break;
		}
		case 191: {
			key = 31;
			break;
		}
		case 192: {
			key = 222;
			break;
		}
		case 193: {
			key = 180;
			break;
		}
		case 194: {
			key = 144;
			break;
		}
		case 195: {
			key = 247;
			break;
		}
		case 196: {
			key = 8;
			break;
		}
		case 197: {
			key = 68;
			break;
		}
		case 198: {
			key = 77;
			break;
		}
		case 199: {
			key = 101;
			break;
		}
		case 200: {
			key = 12;
			break;
		}
		case 201: {
			key = 50;
			break;
		}
		case 202: {
			key = 217;
			break;
		}
		case 203: {
			key = 184;
			break;
		}
		case 204: {
			key = 192;
			break;
		}
		case 205: {
			key = 147;
			break;
		}
		case 206: {
			key = 64;
			break;
		}
		case 207: {
			key = 45;
			break;
		}
		case 208: {
			key = 73;
			break;
		}
		case 209: {
			key = 246;
			break;
		}
		case 210: {
			key = 123;
			break;
		}
		case 211: {
			key = 124;
			break;
		}
		case 212: {
			key = 145;
			break;
		}
		case 213: {
			key = 249;
			break;
		}
		case 214: {
			key = 212;
			break;
		}
		case 215: {
			key = 137;
			break;
		}
		case 216: {
			key = 214;
			break;
		}
		case 217: {
			key = 172;
			break;
		}
		case 218: {
			key = 30;
			break;
		}
		case 219: {
			key = 121;
			break;
		}
		case 220: {
			key = 79;
			break;
		}
		case 221: {
			key = 224;
			break;
		}
		case 222: {
			key = 19;
			break;
		}
		case 223: {
			key = 11;
			break;
		}
		case 224: {
			key = 230;
			break;
		}
		case 225: {
			key = 216;
			break;
		}
		case 226: {
			key = 103;
			break;
		}
		case 227: {
			key = 143;
			break;
		}
		case 228: {
			key = 44;
			break;
		}
		case 229: {
			key = 128;
			break;
		}
		case 230: {
			key = 220;
			break;
		}
		case 231: {
			key = 122;
			break;
		}
		case 232: {
			key = 88;
			break;
		}
		case 233: {
			key = 231;
			break;
		}
		case 234: {
			key = 27;
			break;
		}
		case 235: {
			key = 112;
			break;
		}
		case 236: {
			key = 14;
			break;
		}
		case 237: {
			key = 78;
			break;
		}
		case 238: {
			key = 57;
			break;
		}
		case 239: {
			key = 139;
			break;
		}
		case 240: {
			key = 94;
			break;
		}
		case 241: {
			key = 234;
			break;
		}
		case 242: {
			key = 178;
			break;
		}
		case 243: {
			key = 114;
			break;
		}
		case 244: {
			key = 38;
			break;
		}
		case 245: {
			key = 132;
			break;
		}
		case 246: {
			key = 75;
			break;
		}
		case 247: {
			key = 154;
			break;
		}
		case 248: {
			key = 97;
			break;
		}
		case 249: {
			key = 104;
			break;
		}
		case 250: {
			key = 251;
			break;
		}
		case 251: {
			key = 198;
			break;
		}
		case 252: {
			key = 245;
			break;
		}
		case 253: {
			key = 210;
			break;
		}
		case 254: {
			key = 15;
			break;
		}
		default: {
			key = 240;
			break;
		}
		}
		int idx = key;

		// Subtraction wraps into 0..255; for example, a low byte of 10 with a key of 20 gives -10,
		// which becomes 246.
		int x = ((j & 0xff) - (idx));
		if (x < 0) {
			x += 256;
		}
		// The second byte of j gets the same wraparound and drives the odd positions.
		int y = (((j & 0xffff) >>> 8) - (idx));
		if (y < 0) {
			y += 256;
		}

		// Even positions use x and odd positions use y, so each key advances every second
		// character.
		for (int k = 0; k < chars.length; ++k) {
			int flag = k % 2;
			switch (flag) {
			case 0: {
				chars[k] = (char) (chars[k] ^ x);
				// After each character, the key is rotated right by three bits within one byte and
				// XORed with the character just decoded. Each output therefore depends on all
				// earlier ones of the same parity.
				x = (((x >>> 3) | (x << 5)) ^ chars[k]) & 0xff;
				break;
			}
			default: {
				chars[k] = (char) (chars[k] ^ y);
				y = (((y >>> 3) | (y << 5)) ^ chars[k]) & 0xff;

			}
			}
		}
		// Caching the interned result means each slot is decoded at most once per successful
		// store; later calls return the same instance.
		decodedCache[index] = new String(chars).intern();
		return decodedCache[index];
	}
}
