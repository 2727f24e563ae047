package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.core.Feature;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.JdbcExecutor;
import com.lorlator.html.HtmlFactory;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.error.AppException;
import com.lorlator.servlet.xml.ResourcesXmlService;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.LabelValue;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Messages;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.api.criteria.Expression;
import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.view.ViewContext;
import com.lorlator.form.SelectItem;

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

public abstract class Module implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String[] stringTable;
	private static final String[] stringCache;
	private static int guardState;

	// decodes the encoded string blocks into the string table
	static {
		String[] decoded = new String[26];
		int decodedCount = 0;
		setGuardState(0);
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\f';
		int offset = -1;
		int xorKey = 243;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 14; break;
				case 1: mask = 60; break;
				case 2: mask = 210; break;
				case 3: mask = 5; break;
				case 4: mask = 84; break;
				case 5: mask = 119; break;
				default: mask = 24; break;
				}
				chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
				index++;
			} while (index < chars.length);
			decoded[decodedCount++] = new String(chars).intern();
			offset += segmentLength;
			if (offset < encodedLength) {
				segmentLength = encoded.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// switch to the second block
			encoded = "";
			encodedLength = "".length();
			segmentLength = '\u001d';
			offset = -1;
			xorKey = 135;
			lastBlock = true;
		}
		stringTable = decoded;
		stringCache = new String[26];
	}

	public static final String keyPrefix = decryptString(25431, -22090);
	private static final List<Module> orderedModules= new ArrayList<Module>();
	public static final Set<Module> enabledModules= Collections.synchronizedSet(new HashSet<Module>());
	public static final Set<Module> secureModules= Collections.synchronizedSet(new HashSet<Module>());

	private final Set<Feature> requiredFeatures;
	public final String key;
	public final boolean fixed;
	private final boolean alwaysDisabled;

	public static final Module ROOT= new RootModule();

	public final static Module ACCOUNT= new AccountModule();
	public final static Module DASHBOARD= new DashboardModule();
	public final static Module SCHEDULE= new ScheduleModule();
	public final static Module OVERVIEW= new OverviewModule();
	public final static Module COURSES= new CoursesModule();
	public final static Module PROGRESS= new ProgressModule();
	public final static Module PRIMARY= new PrimaryModule();
	public final static Module SECONDARY= new SecondaryModule();
	public final static Module PAIRED= new PairedModule();
	public final static Module SPECIAL= new SpecialModule();
	public final static Module EXTRA= new ExtraModule();
	public final static Module LEFT= new LeftModule();
	public final static Module RIGHT= new RightModule();
	public final static Module OPTION= new OptionModule();
	public final static Module OPTIONAL= new OptionalModule();
	public final static Module SIDE= new SideModule();
	public final static Module ITEM= new ItemModule();
	public final static Module LIST= new ListModule();
	public final static Module TAIL= new TailModule();
	public final static Module LAST= new LastModule();
	/** The module of course items whose enrollment makes the transcript record at once. */
	public final static Module TRANSCRIPT_ON_ENROLL= new TranscriptOnEnrollModule();

	public static final String[] defaultPageKeys= new String[] {
		PRIMARY.getCode(),
		COURSES.getCode(),
		SECONDARY.getCode(),
		SPECIAL.getCode(),
		TAIL.getCode()
	};

	static {
		orderedModules.add(OVERVIEW);
		orderedModules.add(ACCOUNT);
		orderedModules.add(SCHEDULE);
		orderedModules.add(COURSES);
		orderedModules.add(PROGRESS);
		orderedModules.add(DASHBOARD);

		Module[] modules= Module.values();
		for (Module m: modules) {
			if (m.isAllowed()) {
				enabledModules.add(m);
			}
		}

		secureModules.add(PRIMARY);
		secureModules.add(SPECIAL);
		secureModules.add(SECONDARY);

	}

	public static Function<Module, Pair<String, LabelValue>> labelFunction = new Searchable();
	public static Function<Module, String> keyFunction = new ModuleKeyFunction();

	protected Module(String key, boolean fixed, boolean alwaysDisabled) {
		requiredFeatures= EnumSet.of(Feature.LEARNING_PLUS);
		this.key= key;
		this.fixed= fixed;
		this.alwaysDisabled= alwaysDisabled;
	}

	protected abstract boolean isAllowed();

	/** Whether the times of this module are kept in a time zone (its calendar is zoned): the allowed modules. */
	public boolean isZoneAware() {
		return isAllowed();
	}

	// overridden by modules whose feature requirement differs from the default one
	protected Set<Feature> getFeatures() {
		return requiredFeatures;
	}

	public abstract boolean isSpecial();

	public abstract boolean isOptional();

	public final boolean isAvailableFor(Set<Feature> features) {
		EnumSet<Feature> set= EnumSet.copyOf(features);
		set.retainAll(getFeatures());
		return !set.isEmpty();
	}

	public boolean isDisabled()
	{
		return false;
	}

	public abstract boolean isDefaultEnabled();

	public abstract boolean isEnabled();

	public abstract boolean isRestricted();

	public abstract boolean isAvailableIn(ContextSettings layout);

	public abstract boolean isSelfContained();

	public abstract boolean isDeprecated();

	public abstract Enrollment enrollmentFor(String userId, ContextSettings layoutConfig);

	public Enrollment loadEnrollment(Connection conn, String userNo) {
		return Enrollment.loadAll(conn, Lists.newArrayList(userNo)).get(userNo);
	}

	public abstract String getMessageKey();

	public abstract String getCode();

	public abstract String getName();

	abstract String getSuffix();

	public abstract boolean isCollapsible();

	public abstract boolean isExpandable();

	public  String getAlias() {
		return null;
	}

	public final String getLabel(Locale locale) {
		return Messages.getMessage(getMessageKey(), locale);
	}

	public static final List<SelectItem> buildItems(Locale locale, List<String> keys,
	                                                Set<Feature> features,
	                                                ContextSettings config) {

		Module[] modules= Module.filterFor(config, features);

		List<SelectItem> items= new ArrayList<SelectItem>(modules.length);
		Arrays.sort(modules, new NameOrder(locale));

		for (Module module: modules) {

			if (module.isAvailableFor(features)
				&& (keys == null || keys.indexOf(module.getCode()) != -1)) {
				SelectItem item= new SelectItem();
				item.key= module.getCode();
				item.label= Module.fromLabel(module.getCode()).getLabel(locale);
				items.add(item);
			}
		}
		return items;
	}

	public static final Optional<Module> find(Connection conn, String code) {

		String res= (String) QueryRunner.queryForObject(decryptString(25412, -20032), conn, decryptString(25411, -17324), LookupMode.BY_KEY, new StringParam(code));
		if (res == null) {
			return Optional.<Module>absent();
		}
		return Optional.fromNullable(Module.fromLabel(res));
	}

	public static final Module get(Connection conn, String code) {
		Optional<Module> module= find(conn, code);
		if (module.isPresent()) {
			return module.get();
		} else {
			throw new AppException(decryptString(25439, 32034) + code + "");
		}
	}

	public final String decorate(String tag) {
		return decorate(tag, false);
	}

	public final String getQualifiedKey() {
		return decryptString(25424, -8387) + getSuffix();
	}

	public final Span createSpan(Locale locale, String elExpr, boolean expanded) {

		String msg= getLabel(locale);
		Span span= new Span();
		if (elExpr.isEmpty()) {
			span.setClass(decryptString(25438, -739) + getQualifiedKey());
		} else {
			span.setClass(decryptString(25438, -739) + elExpr + " " + getQualifiedKey());
		}

		if (expanded) {
			Span container= new Span();
			container.setClass(decryptString(25408, 26858));
			container.addElement(span);
			container.addElement(msg);
			return container;
		} else {
			span.setTitle(msg);
			span.addAttribute(decryptString(25429, -9422), msg);
		}

		return span;
	}

	public final String decorate(String tag, boolean expanded) {
		return decorate(tag, getSuffix(), expanded);
	}

	public static final String decorateDefault(String tag) {
		return decorate(tag, decryptString(25430, 23182));
	}

	public static final String decorate(String tag, String moduleCode) {
		return decorate(tag, moduleCode, false);
	}

	public static final String decorate(String tag, String moduleCode, boolean expanded) {
		String classes= decryptString(25410, -31636) + moduleCode + (expanded ? decryptString(25435, 0) : "");
		String inline= expanded ? decryptString(25425, 8910) : decryptString(25426, 27997);

		return joinParts(tag, classes, inline);
	}

	public static final String joinParts(String tag, String classes, String inlineStyle) {
		return tag + decryptString(25433, 10034) + classes + "" + inlineStyle;
	}

	@Override
	public final String toString() {
		return getCode();
	}

	@Override
	public final boolean equals(Object that) {
		return super.equals(that);
	}

	@Override
	public final int hashCode() {
		return super.hashCode();
	}

	public static final Module fromLabel(String label) {
		// requires the 'code' as argument
		if (label == null) {
			throw new NullPointerException(decryptString(25428, 20221));
		}
		Module[] modules= Module.values();
		for (Module module : modules) {
			if (module.getCode().equals(label)) {
				return module;
			}
		}
		throw new IllegalArgumentException(decryptString(25420, -31484) + label + "");
	}

	public static final Module fromKey(String k) {
		Module[] modules= Module.values();
		for (Module module : modules) {
			if (module.key.equals(k)) {
				return module;
			}
		}
		throw new IllegalArgumentException(decryptString(25434, -24489) + k + "");
	}

	public final CalendarFactory createCalendar(CalendarFactory current, TimeZone tz, Locale locale) {
		if (isAllowed()) {
			return new ModuleCalendar(this, tz, locale);
		}
		return current;
	}

	public static final Element createSelect(ContextSettings layout, Module selected, Locale locale, boolean local, Set<Feature> features) {
		return createSelect(layout, selected, locale, local, features, false);
	}

	public static final Element createSelect(ContextSettings layout, Module selected, Locale locale, Set<Feature> features, boolean appendEmptyOption) {
		return createSelect(layout, selected, locale, false, features, appendEmptyOption);
	}

	private static final Element createSelect(ContextSettings layout, Module selected, Locale locale, boolean local, Set<Feature> features, boolean appendEmptyOption) {
		Module[] modules= Module.filterFor(layout, features);
		Arrays.sort(modules, new SelectOrder(locale));
		Select select= new Select(decryptString(25421, -21029));
		select.setID(decryptString(25409, 27998));
		if (appendEmptyOption) {
			select.addElement(HtmlFactory.option(
				decryptString(25436, 24308),
				Messages.getMessage(decryptString(25414, 22320), locale),
				selected == null
			));
		}
		if (local ) {
			select.addElement(HtmlFactory.option(PRIMARY.getCode(), PRIMARY.getLabel(locale), true));
			return select;
		}

		for (Module module : modules) {
			if (module.isAvailableIn(layout)) {
				select.addElement(HtmlFactory.option(
					module.getCode(),
					module.getLabel(locale),
					module == selected
				));
			}
		}
		return select;
	}

	public static final Module[] filterFor(ContextSettings caller, Set<Feature> features) {
		List<Module> list= CollectionUtil.filter(Arrays.asList(Module.values()), new AvailablePredicate(features, caller));
		return list.toArray(new Module[list.size()]);
	}

	public final boolean isAppliedTo()
	{
		return  this instanceof ViewContext;
	}

	public final boolean isDefaultPage()
	{
		for (String key: defaultPageKeys)
			if (getCode().equals(key)) {
				return true;
			}

		return false;
	}

	public final boolean isEnabledIn(ResourceBundle myResources)
	{
		boolean enabled= false;
		String value= myResources.getString(decryptString(25432, -10428));
		if (Validate.isBlank(value) || value.equals(decryptString(25432, -10428)))
		{
			return enabled;
		}
		Integer int_value= null;
		try {
			int_value= Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			BaseLogger.getDefaultLogger().log(LogLevel.ERROR, decryptString(25415, -8363), nfe);
		}
		if (int_value != null && !int_value.equals(0)) {
			enabled= true;
		}
		return enabled;

	}

	public static final List<String> listVisibleKeys()
	{
		List<String> keys = Lists.newArrayList();
		for (Module m : Module.values())
			if (m.isDisabled()) {
				keys.add(m.getCode());
			}

		return keys;
	}

	public static final Module[] values() {
		return new Module[] { OVERVIEW, ACCOUNT, SCHEDULE, PRIMARY, ITEM, RIGHT, EXTRA, COURSES, LIST, PROGRESS, LEFT, TAIL, ROOT, OPTION, OPTIONAL, SIDE, LAST, DASHBOARD, SECONDARY, PAIRED, SPECIAL };
	}

	public static final Module[] forLayout(ContextSettings layout) {
		List<Module> values= CollectionUtil.filter(Arrays.asList(Module.values()), new LayoutPredicate(layout));
		return values.toArray(new Module[values.size()]);
	}

	public static final List<Option> createOptions(ResourceBundle labels, ContextSettings allowed, Set<Feature> features, String selected) {
		List<Option> array= new ArrayList<Option>();
		for (Module module: Module.filterFor(allowed, features)) {
			Option element= new Option();
			element.setValue(module.getCode());
			element.setSelected(module.getCode().equals(selected));
			element.addElement(labels.getString(module.getMessageKey()));
			array.add(element);
		}
		return array;
	}

	public static final boolean isFeatured(Module module) {
		if (LEFT == module || RIGHT == module || OPTION == module || OPTIONAL == module || SIDE == module || SECONDARY == module || PAIRED == module || ITEM == module || LIST == module || TAIL == module) {
			return true;
		}
		return false;
	}

	public static final String joinEnabledKeys() {
		List<String> keys= new ArrayList<String>();
		for (Module m: Module.values()) {
			if (m.isEnabled()) {
				keys.add(m.getCode());
			}
		}
		return "" + CollectionUtil.join(keys) + "";
	}

	public static final String joinVisibleKeys() {
		List<String> namedIds= new ArrayList<String>();
		for (Module m: Module.values()) {
			if (m.isDefaultEnabled()) {
				namedIds.add(m.getCode());
			}
		}
		return "" + CollectionUtil.join(namedIds) + "";
	}

	public static final boolean isExtra(Module module) {
		if (LEFT == module || RIGHT == module || OPTION == module || OPTIONAL == module || SIDE == module || PAIRED == module || ITEM == module || LIST == module || TAIL == module || LAST == module) {
			return true;
		}
		return false;
	}

	public static final boolean isStandard(Module module) {
		if (LEFT == module || RIGHT == module || PRIMARY == module || SECONDARY == module || PAIRED == module || SPECIAL == module || OPTION == module || OPTIONAL == module || SIDE == module || ITEM == module || LIST == module || TAIL == module || LAST == module || EXTRA == module) {
			return true;
		}
		return false;
	}

	public static final boolean isBlocked(Module module) {
		if (ROOT == module || LEFT == module || RIGHT == module || PRIMARY == module || SECONDARY == module || PAIRED == module || SPECIAL == module || OPTION == module || OPTIONAL == module || SIDE == module || ITEM == module || LIST == module || TAIL == module || LAST == module) {
			return true;
		}
		return false;
	}

	public static boolean isRemovable(Module module) {
		if (module == ROOT) {
			return false;
		}
		if (!isBlocked(module)) {
			return false;
		}
		return true;
	}

	public static final boolean isRootOrHome(Module module) {
		if (ROOT == module || PRIMARY == module || SECONDARY == module || SPECIAL == module) {
			return true;
		}
		return false;
	}

	public static final Module[] forView(ContextSettings layout) {
		List<Module> values= CollectionUtil.filter(Arrays.asList(Module.values()), new ForViewPredicate(layout));
		return values.toArray(new Module[values.size()]);
	}

	public static final List<Module> getHomeModules() {
		return Arrays.asList(new Module[] { Module.PRIMARY, Module.SPECIAL, Module.SECONDARY });
	}

	public boolean isPrimaryModule() {
		return getHomeModules().contains(this);
	}

	public static final boolean isSecure(Module module) {
		if (module != null) {
			return secureModules.contains(module);
		}
		return false;
	}

	public abstract ElementContainer render(ViewContext context, Connection conn, Enrollment enrollment, String module, String getCode, String head, String def, String courseId, JdbcExecutor executor);

	public boolean isOrdered() {
		return orderedModules.contains(this);
	}

	public boolean isHidden() {
		return false;
	}

	public final boolean isStrictlyRestricted() {
		if (isEnabled()
			|| this == SECONDARY || this == PAIRED

			|| this == PRIMARY
			) {
			return true;
		}
		return false;
	}

	public boolean isLevelEnabled(int level) {

		if (level == 0) {
			return false;
		}
		if (!isEnabled() && this != PAIRED) {
			return false;
		}
		return true;

	}

	public static boolean isPrimary(Module module) {
		if (PRIMARY == module || SECONDARY == module || SPECIAL == module) {
			return true;
		}
		return false;
	}

	public final Expression toCriteria(Locale locale)
	{
		return Expression.ofTerms(
			new SingleCondition(decryptString(25437, -18416), ResourcesXmlService.type(getCode()).value()),
			new SingleCondition(decryptString(25427, 25342), getLabel(locale))
			);
	}

	public static final boolean isNotPlainSpecial(Module module) {
		if (LAST != module && PRIMARY != module) {
			return true;
		}
		return false;
	}

	public static void main(String[] args) {

		for (Module m : Module.values()) {
			System.out.println(m.key + decryptString(25413, -28839) + ResourcesXmlService.type(m.getCode()).value());
		}
	}

	public static final boolean isSecondaryPair(Module module) {
		if (module == SECONDARY || module == PAIRED) {
			return true;
		}
		return false;
	}

	public final Visibility getVisibility(boolean check) {

		if (alwaysDisabled) {
			return Visibility.ALWAYS_DISABLED;
		}

		if (fixed || (isEnabled() && check)) {
			return Visibility.DYNAMIC;
		}
		return Visibility.HIDDEN;

	}

	public boolean isSelectable() {
		return true;
	}

	public String getKey() {
		return key;
	}

	public static final boolean isSpecialSet(Module module) {
		if (isStandard(module) || PROGRESS.equals(module)) {
			return true;
		} else {
			return false;
		}
	}

	public static void setGuardState(int state) {
		guardState = state;
	}

	public static int getGuardState() {
		return guardState;
	}

	public static int getGuardLevel() {
		int state = getGuardState();
		if (state == 0) {
			return 56;
		}
		return 0;
	}

	// decodes (and caches) an entry of the string table
	private static String decryptString(int index, int key) {
		index = (index ^ 0x6354) & 0xffff;
		if (stringCache[index] == null) {
			char[] ca = stringTable[index].toCharArray();
			int boff = (int) ca[0] & 0xff;
			switch (boff) {
			case 0: boff = 18; break;
			case 1: boff = 98; break;
			case 2: boff = 9; break;
			case 3: boff = 91; break;
			case 4: boff = 150; break;
			case 5: boff = 235; break;
			case 6: boff = 206; break;
			case 7: boff = 137; break;
			case 8: boff = 204; break;
			case 9: boff = 203; break;
			case 10: boff = 213; break;
			case 11: boff = 20; break;
			case 12: boff = 242; break;
			case 13: boff = 25; break;
			case 14: boff = 76; break;
			case 15: boff = 88; break;
			case 16: boff = 108; break;
			case 17: boff = 124; break;
			case 18: boff = 65; break;
			case 19: boff = 73; break;
			case 20: boff = 227; break;
			case 21: boff = 77; break;
			case 22: boff = 86; break;
			case 23: boff = 225; break;
			case 24: boff = 112; break;
			case 25: boff = 99; break;
			case 26: boff = 37; break;
			case 27: boff = 178; break;
			case 28: boff = 32; break;
			case 29: boff = 201; break;
			case 30: boff = 179; break;
			case 31: boff = 171; break;
			case 32: boff = 167; break;
			case 33: boff = 236; break;
			case 34: boff = 12; break;
			case 35: boff = 142; break;
			case 36: boff = 85; break;
			case 37: boff = 154; break;
			case 38: boff = 230; break;
			case 39: boff = 8; break;
			case 40: boff = 110; break;
			case 41: boff = 23; break;
			case 42: boff = 153; break;
			case 43: boff = 15; break;
			case 44: boff = 155; break;
			case 45: boff = 48; break;
			case 46: boff = 156; break;
			case 47: boff = 74; break;
			case 48: boff = 63; break;
			case 49: boff = 194; break;
			case 50: boff = 159; break;
			case 51: boff = 192; break;
			case 52: boff = 26; break;
			case 53: boff = 136; break;
			case 54: boff = 70; break;
			case 55: boff = 174; break;
			case 56: boff = 193; break;
			case 57: boff = 22; break;
			case 58: boff = 7; break;
			case 59: boff = 122; break;
			case 60: boff = 158; break;
			case 61: boff = 92; break;
			case 62: boff = 231; break;
			case 63: boff = 219; break;
			case 64: boff = 3; break;
			case 65: boff = 107; break;
			case 66: boff = 31; break;
			case 67: boff = 228; break;
			case 68: boff = 113; break;
			case 69: boff = 160; break;
			case 70: boff = 232; break;
			case 71: boff = 253; break;
			case 72: boff = 38; break;
			case 73: boff = 57; break;
			case 74: boff = 10; break;
			case 75: boff = 186; break;
			case 76: boff = 104; break;
			case 77: boff = 79; break;
			case 78: boff = 143; break;
			case 79: boff = 43; break;
			case 80: boff = 173; break;
			case 81: boff = 141; break;
			case 82: boff = 233; break;
			case 83: boff = 97; break;
			case 84: boff = 172; break;
			case 85: boff = 200; break;
			case 86: boff = 47; break;
			case 87: boff = 89; break;
			case 88: boff = 252; break;
			case 89: boff = 211; break;
			case 90: boff = 197; break;
			case 91: boff = 29; break;
			case 92: boff = 163; break;
			case 93: boff = 119; break;
			case 94: boff = 245; break;
			case 95: boff = 180; break;
			case 96: boff = 45; break;
			case 97: boff = 254; break;
			case 98: boff = 27; break;
			case 99: boff = 220; break;
			case 100: boff = 52; break;
			case 101: boff = 176; break;
			case 102: boff = 183; break;
			case 103: boff = 90; break;
			case 104: boff = 132; break;
			case 105: boff = 185; break;
			case 106: boff = 191; break;
			case 107: boff = 17; break;
			case 108: boff = 238; break;
			case 109: boff = 60; break;
			case 110: boff = 78; break;
			case 111: boff = 246; break;
			case 112: boff = 114; break;
			case 113: boff = 129; break;
			case 114: boff = 35; break;
			case 115: boff = 148; break;
			case 116: boff = 72; break;
			case 117: boff = 229; break;
			case 118: boff = 84; break;
			case 119: boff = 131; break;
			case 120: boff = 164; break;
			case 121: boff = 184; break;
			case 122: boff = 209; break;
			case 123: boff = 248; break;
			case 124: boff = 251; break;
			case 125: boff = 11; break;
			case 126: boff = 189; break;
			case 127: boff = 130; break;
			case 128: boff = 195; break;
			case 129: boff = 177; break;
			case 130: boff = 138; break;
			case 131: boff = 146; break;
			case 132: boff = 215; break;
			case 133: boff = 170; break;
			case 134: boff = 244; break;
			case 135: boff = 169; break;
			case 136: boff = 216; break;
			case 137: boff = 166; break;
			case 138: boff = 6; break;
			case 139: boff = 152; break;
			case 140: boff = 68; break;
			case 141: boff = 64; break;
			case 142: boff = 69; break;
			case 143: boff = 243; break;
			case 144: boff = 162; break;
			case 145: boff = 100; break;
			case 146: boff = 217; break;
			case 147: boff = 58; break;
			case 148: boff = 30; break;
			case 149: boff = 94; break;
			case 150: boff = 151; break;
			case 151: boff = 71; break;
			case 152: boff = 147; break;
			case 153: boff = 81; break;
			case 154: boff = 55; break;
			case 155: boff = 49; break;
			case 156: boff = 28; break;
			case 157: boff = 224; break;
			case 158: boff = 135; break;
			case 159: boff = 223; break;
			case 160: boff = 202; break;
			case 161: boff = 103; break;
			case 162: boff = 36; break;
			case 163: boff = 50; break;
			case 164: boff = 109; break;
			case 165: boff = 241; break;
			case 166: boff = 249; break;
			case 167: boff = 181; break;
			case 168: boff = 83; break;
			case 169: boff = 218; break;
			case 170: boff = 95; break;
			case 171: boff = 62; break;
			case 172: boff = 82; break;
			case 173: boff = 116; break;
			case 174: boff = 75; break;
			case 175: boff = 118; break;
			case 176: boff = 111; break;
			case 177: boff = 24; break;
			case 178: boff = 165; break;
			case 179: boff = 250; break;
			case 180: boff = 239; break;
			case 181: boff = 182; break;
			case 182: boff = 101; break;
			case 183: boff = 247; break;
			case 184: boff = 207; break;
			case 185: boff = 188; break;
			case 186: boff = 133; break;
			case 187: boff = 80; break;
			case 188: boff = 139; break;
			case 189: boff = 226; break;
			case 190: boff = 149; break;
			case 191: boff = 59; break;
			case 192: boff = 2; break;
			case 193: boff = 0; break;
			case 194: boff = 120; break;
			case 195: boff = 54; break;
			case 196: boff = 4; break;
			case 197: boff = 190; break;
			case 198: boff = 16; break;
			case 199: boff = 221; break;
			case 200: boff = 67; break;
			case 201: boff = 40; break;
			case 202: boff = 87; break;
			case 203: boff = 46; break;
			case 204: boff = 56; break;
			case 205: boff = 51; break;
			case 206: boff = 42; break;
			case 207: boff = 123; break;
			case 208: boff = 212; break;
			case 209: boff = 93; break;
			case 210: boff = 53; break;
			case 211: boff = 161; break;
			case 212: boff = 39; break;
			case 213: boff = 237; break;
			case 214: boff = 187; break;
			case 215: boff = 1; break;
			case 216: boff = 14; break;
			case 217: boff = 102; break;
			case 218: boff = 115; break;
			case 219: boff = 44; break;
			case 220: boff = 19; break;
			case 221: boff = 66; break;
			case 222: boff = 127; break;
			case 223: boff = 144; break;
			case 224: boff = 105; break;
			case 225: boff = 234; break;
			case 226: boff = 210; break;
			case 227: boff = 175; break;
			case 228: boff = 140; break;
			case 229: boff = 21; break;
			case 230: boff = 125; break;
			case 231: boff = 199; break;
			case 232: boff = 96; break;
			case 233: boff = 128; break;
			case 234: boff = 33; break;
			case 235: boff = 117; break;
			case 236: boff = 168; break;
			case 237: boff = 205; break;
			case 238: boff = 126; break;
			case 239: boff = 134; break;
			case 240: boff = 121; break;
			case 241: boff = 214; break;
			case 242: boff = 145; break;
			case 243: boff = 13; break;
			case 244: boff = 196; break;
			case 245: boff = 222; break;
			case 246: boff = 34; break;
			case 247: boff = 208; break;
			case 248: boff = 255; break;
			case 249: boff = 106; break;
			case 250: boff = 198; break;
			case 251: boff = 157; break;
			case 252: boff = 240; break;
			case 253: boff = 61; break;
			case 254: boff = 5; break;
			default: boff = 41; break;
			}
			int seed1 = boff;
			int seed2 = (key & 0xff) - seed1;
			if (seed2 < 0) {
				seed2 += 256;
			}
			int seed3 = ((key & 0xffff)>>>8) - seed1;
			if (seed3 < 0) {
				seed3 += 256;
			}
			for (int dic=0; dic<ca.length; dic++) {

				if (dic % 2 == 0) {
					ca[dic+0] ^= seed2;

					seed2 = ((seed2>>>3 | seed2<<5) ^ (int) ca[dic]) & 0xff;
				}

				else {
					ca[dic+0] ^= seed3;

					seed3 = ((seed3>>>3 | seed3<<5) ^ (int) ca[dic]) & 0xff;
				}
			}
			stringCache[index] = new String(ca).intern();
		}
		return stringCache[index];
	}

	/** The icon of this learning type, among the images under the given folder. */
	public final String getIcon(String imageRoot) {
		return imageRoot + key + ".gif";
	}

	/** Whether a session of this learning type may start on a date still to be confirmed: the scheduled types, not the self-contained ones. */
	public boolean hasTentativeDate() {
		return !isSelfContained();
	}

	/** The learning type of the modules that hold courses (programs and learning paths). */
	public final static Module LEARNING_PATH= new LearningPathModule();

	/** The learning type of a transcript entry the user is enrolled in as it stands. */
	public final static Module ENROLLED= new BasicModule("enrolled", false, false) {
		private static final long serialVersionUID = 1L;
	};

	/** Whether entries of this learning type record attempts: the self-contained (online) types. */
	public boolean hasAttempts() {
		return isSelfContained();
	}

	/** Whether sessions of this learning type are held in classrooms: the scheduled types, not the self-contained ones. */
	public boolean isClassroomBased() {
		return !isSelfContained();
	}

	/** Whether this learning type is taken outside the application: the extra types. */
	public boolean isExternal() {
		return isExtra(this);
	}

	/** The code of this learning type in links. */
	public String getUrlCode() {
		return key;
	}

	/** The basic kinds of an external training record (TranscriptKind takes their codes and message keys). */
	public final static Module OFFICIAL= new BasicModule("official", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module UNOFFICIAL= new BasicModule("unofficial", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module PROVISIONAL= new BasicModule("provisional", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module DRAFT= new BasicModule("draft", false, false) {
		private static final long serialVersionUID = 1L;
	};

	/** The learning type of a grade-book row that refers to another course session (SessionCache follows it). */
	public final static Module SESSION_REFERENCE= new BasicModule("sessionReference", false, false) {
		private static final long serialVersionUID = 1L;
	};

	/** The learning type of an entry that has no enrollment of its own (a roster entry without one takes it). */
	public final static Module DEFAULT= new BasicModule("default", false, false) {
		private static final long serialVersionUID = 1L;
	};

	/** The guard value the allocation classes read before their loops: the guard state (zero when unset). */
	public static int getDepth() {
		return getGuardState();
	}

	/** Whether entries of this learning type are taken online: the self-contained types. */
	public boolean supportsOnline() {
		return isSelfContained();
	}

	/** Whether entries of this learning type have one date only, their start, and no end: the types taken online. */
	public boolean isSingleDate() {
		return supportsOnline();
	}

	/** The learning type of a dependency row whose target's own rows count (TransitiveDependencyIndex follows it): a session reference. */
	public final static Module NESTED= SESSION_REFERENCE;

	/** The learning type of a row that stands for no learning (SlotAllocator leaves it out). */
	public final static Module NONE= new BasicModule("none", false, false) {
		private static final long serialVersionUID = 1L;
	};

	/** The learning types the transcript resolver tells apart: active, pending and scheduled entries count as current; a composite one is made of the sections of its grade book. */
	public final static Module ACTIVE= new BasicModule("active", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module PENDING= new BasicModule("pending", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module SCHEDULED= new BasicModule("scheduled", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module COMPOSITE= new BasicModule("composite", false, false) {
		private static final long serialVersionUID = 1L;
	};

	/** Whether the learning type is in use: one of the enabled modules. */
	public boolean isActive() {
		return isEnabled();
	}

	/** The learning types of the catalog's items: a container of courses, a course, a section of one, a session, a group. */
	public final static Module CONTAINER= new SelectableModule("container", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module COURSE= new SelectableModule("course", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module SECTION= new SelectableModule("section", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module SESSION= new SelectableModule("session", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module GROUP= new SelectableModule("group", false, false) {
		private static final long serialVersionUID = 1L;
	};

	/** Whether entries of this learning type hold the rows of another session (Module.NESTED). */
	public boolean isNested() {
		return this == NESTED;
	}

	/** Whether entries of this learning type are held as scheduled sessions: the types that are not self-contained. */
	public boolean isScheduled() {
		return !isSelfContained();
	}

	/** Whether an enrollment of this learning type is made of several sessions (a CompositeEnrollment). */
	public boolean isComposite() {
		return this == COURSE || this == SECTION || this == GROUP || this == COMPOSITE;
	}

	/** Whether items of this learning type are folders of other items (Module.CONTAINER). */
	public boolean isFolder() {
		return this == CONTAINER;
	}

	/** The learning type of an item that only supports a course (its language bundles may be removed while no learner has progress in them). */
	public final static Module AUXILIARY= new BasicModule("auxiliary", false, false) {
		private static final long serialVersionUID = 1L;
	};

	/** Whether items of the learning type are courses with launchable content (Module.COURSE). */
	public static boolean isCourse(Module module) {
		return module == COURSE;
	}

	/** Whether items of the learning type are made of sessions. */
	public static boolean hasSessions(Module module) {
		return module != null && module.isComposite();
	}

	/** Whether the content of items of the learning type is held in the application (a self-contained course). */
	public static boolean isIntegrated(Module module) {
		return isCourse(module) && module.isSelfContained();
	}
	/** The learning type of a target (a goal made of other courses): its training is reported with the records of its related courses. */
	public final static Module TARGET_MODULE= new BasicModule("target", false, false) {
		private static final long serialVersionUID = 1L;
	};
	/** The learning type of a course included in a program or path as one of its parts. */
	public final static Module INCLUDED= new BasicModule("included", false, false) {
		private static final long serialVersionUID = 1L;
	};
	/** The learning type of a course held as one session, whose records name that session by its code. */
	public final static Module SINGLE_SESSION= new BasicModule("singleSession", false, false) {
		private static final long serialVersionUID = 1L;
	};
	/** The learning type of a program: a module that holds courses (a learning path). */
	public final static Module PROGRAM= LEARNING_PATH;
	/** The learning types of a catalog's resources, each one item of its own: a web link, a video, a document, an audio recording, a reference (a book or article) and an exam. */
	public final static Module WEB_LINK= new BasicModule("webLink", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module VIDEO= new BasicModule("video", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module DOCUMENT= new BasicModule("document", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module AUDIO= new BasicModule("audio", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module REFERENCE= new BasicModule("reference", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module EXAM= new BasicModule("exam", false, false) {
		private static final long serialVersionUID = 1L;
	};

	/** Whether items of this learning type are resources (a SectionItem): a web link, video, document, audio recording, reference or exam. */
	public boolean isSectionType() {
		return this == WEB_LINK || this == VIDEO || this == DOCUMENT || this == AUDIO || this == REFERENCE || this == EXAM;
	}

	/** Whether items of this learning type may carry a price: the courses and programs, not the resources. */
	public boolean isPriced() {
		return !isSectionType();
	}

	/** Whether items of this learning type carry tags: the courses and programs, not the resources. */
	public boolean hasTags() {
		return !isSectionType();
	}

	/** Whether a manager may enroll users in every language of an item of this learning type at once: a program. */
	public boolean allowsAllLanguages() {
		return this == PROGRAM;
	}

	/** Whether learners may post requests for items of this learning type: the scheduled types. */
	public boolean allowsPosts() {
		return isScheduled();
	}

	/**
	 * More learning types of the catalog's items: a course selector (a course the learner picks from a list), items
	 * and groups taken in sequence, items and groups filed in no category, items, groups and entries without dates,
	 * and the sections of a page (one with a date, a short one).
	 */
	public final static Module COURSE_SELECTOR= new SelectableModule("courseSelector", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module SEQUENCED_ITEM= new SelectableModule("sequencedItem", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module SEQUENCED_GROUP= new SelectableModule("sequencedGroup", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module UNCATEGORIZED_ITEM= new SelectableModule("uncategorizedItem", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module UNCATEGORIZED_GROUP= new SelectableModule("uncategorizedGroup", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module UNDATED_ITEM= new SelectableModule("undatedItem", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module UNDATED_GROUP= new SelectableModule("undatedGroup", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module UNDATED_ENTRY= new SelectableModule("undatedEntry", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module DATED_SECTION= new SelectableModule("datedSection", false, false) {
		private static final long serialVersionUID = 1L;
	};
	public final static Module SHORT_SECTION= new SelectableModule("shortSection", false, false) {
		private static final long serialVersionUID = 1L;
	};

	/** Whether the items of this learning type are fixed (not removable from their container). */
	public boolean isFixed() {
		return fixed;
	}

	/** Whether the items of this learning type must carry a note: a course selector tells the learner what to pick. */
	public boolean isNoteRequired() {
		return this == COURSE_SELECTOR;
	}
}
