package com.lorlator.custom.form;

import com.lorlator.lib.beans.access.SettingsRecord;
import com.lorlator.util.HtmlFactory;
import com.lorlator.view.ComponentBase;
import com.lorlator.view.field.LabeledField;
import com.lorlator.view.field.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TD;

// Builds form table cells and select fields, and appends fixed script text to a builder.
public final class SettingsForm extends ComponentBase {

	/**
	 * Emits two table cells, label then field, into sb; callers supply the enclosing row tags. The
	 * field is built with caption_en and caption passed in swapped positions relative to the
	 * parameter order here, and rows and cols are passed as cols then rows, so keep that order if
	 * the signature changes.
	 */
	private final void appendRow(StringBuilder sb, String caption, boolean required, String value, String caption_en, int rows, int cols) {
		// A null value becomes an empty string so the text area never renders the text "null".
		LabeledField vf = HtmlFactory.createTextArea(caption_en, StringUtils.defaultString(value), cols, rows, caption);

		// Both cells use the same alignment and width pair, so changing one without the other
		// makes label and field columns differ.
		TD e = new TD().setAlign(decodeString(-18379, -11288));
		e.setWidth(decodeString(-18342, -30961));
		// A required field gets its asterisk before the label, inside the same cell, so the marker
		// sits left of the caption text.
		if (required) {
			e.addElement("*");
		}
		e.addElement(vf.getLabel());
		// The label cell must be appended before the field cell; swapping these two appends swaps
		// the columns in the rendered row.
		sb.append(e);

		// A fresh cell is needed here; reusing e would append the field into the label cell a
		// second time.
		TD e2 = new TD().setAlign(decodeString(-18379, -11288));
		e2.setWidth(decodeString(-18342, -30961));
		e2.addElement(vf.getField());
		sb.append(e2);

	}

	/**
	 * Appends a fixed script one fragment at a time. The fragments only make sense concatenated in
	 * exactly this order, so new text must be inserted at the right point and no line may be
	 * reordered or dropped. Nothing here depends on input, so every call adds identical text, and
	 * calling it twice on one builder duplicates the script.
	 */
	private static final void appendScript(StringBuilder sb) {

		// The first fragment begins the script text; everything up to the final append belongs to
		// the same block.
		sb.append(decodeString(-18069, 25443));
		sb.append(decodeString(-18299, 24408));
		sb.append(decodeString(-17944, -2589));
		sb.append(decodeString(-18422, -29159));
		sb.append(decodeString(-18158, 17270));
		sb.append(decodeString(-18324, -29164));
		sb.append(decodeString(-18071, 27267));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-17949, -12830));
		sb.append(decodeString(-18055, 22672));
		// The fragment decoded from (-18030, 26525) recurs throughout as a separator between
		// groups of fragments; it is repeated by design, not by mistake.
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18076, -726));
		sb.append(decodeString(-18398, 5826));
		sb.append(decodeString(-18118, 2820));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18317, 1741));
		sb.append(decodeString(-18040, 31951));
		sb.append(decodeString(-18296, 17586));
		sb.append(decodeString(-17942, 22571));
		sb.append(decodeString(-18169, 11234));
		sb.append(decodeString(-17925, 20905));
		sb.append(decodeString(-18245, 92));
		sb.append(decodeString(-18199, -21026));
		sb.append(decodeString(-17999, 1700));
		sb.append(decodeString(-18415, -27582));
		sb.append(decodeString(-18050, 4569));
		sb.append(decodeString(-18122, 6506));
		sb.append(decodeString(-18298, -28959));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18407, 9171));
		sb.append(decodeString(-18040, 31951));
		sb.append(decodeString(-18296, 17586));
		sb.append(decodeString(-18413, -27264));
		sb.append(decodeString(-18323, -20794));
		sb.append(decodeString(-18209, -22429));
		sb.append(decodeString(-18170, 166));
		sb.append(decodeString(-18282, -2088));
		sb.append(decodeString(-18276, 31529));
		sb.append(decodeString(-18007, 9760));
		sb.append(decodeString(-18024, 6934));
		sb.append(decodeString(-18328, -14212));
		sb.append(decodeString(-18185, 8751));
		sb.append(decodeString(-17936, 17143));
		sb.append(decodeString(-18387, -11727));
		sb.append(decodeString(-18019, 9720));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18378, 3635));
		sb.append(decodeString(-18040, 31951));
		sb.append(decodeString(-18296, 17586));
		sb.append(decodeString(-17937, 27874));
		sb.append(decodeString(-18408, -8389));
		sb.append(decodeString(-17997, -10681));
		sb.append(decodeString(-18026, -28917));
		sb.append(decodeString(-18230, 9322));
		sb.append(decodeString(-18403, 28694));
		sb.append(decodeString(-18244, 8203));
		sb.append(decodeString(-17938, 21574));
		sb.append(decodeString(-17972, -8955));
		sb.append(decodeString(-17968, 16699));
		sb.append(decodeString(-18127, 24535));
		sb.append(decodeString(-18277, 1937));
		sb.append(decodeString(-18404, -31258));
		sb.append(decodeString(-18288, 8585));
		sb.append(decodeString(-17934, 25446));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18064, -3879));
		sb.append(decodeString(-18040, 31951));
		sb.append(decodeString(-18296, 17586));
		sb.append(decodeString(-18347, 24889));
		sb.append(decodeString(-18033, -54));
		sb.append(decodeString(-18132, 20424));
		sb.append(decodeString(-18138, 26286));
		sb.append(decodeString(-18176, 32172));
		sb.append(decodeString(-18313, 1539));
		sb.append(decodeString(-18077, -12391));
		sb.append(decodeString(-18258, 25263));
		sb.append(decodeString(-18338, 25779));
		sb.append(decodeString(-17984, 13032));
		sb.append(decodeString(-18385, -28753));
		sb.append(decodeString(-18238, -15597));
		sb.append(decodeString(-18186, 25136));
		sb.append(decodeString(-18036, -948));
		sb.append(decodeString(-18035, -26423));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18080, 28378));
		sb.append(decodeString(-18320, -27657));
		sb.append(decodeString(-18002, 10899));
		sb.append(decodeString(-18040, 31951));
		sb.append(decodeString(-18152, -23418));
		sb.append(decodeString(-18236, -20047));
		sb.append(decodeString(-18291, 2771));
		sb.append(decodeString(-18194, 30342));
		sb.append(decodeString(-18399, -30529));
		sb.append(decodeString(-18025, 12411));
		sb.append(decodeString(-18319, 32530));
		sb.append(decodeString(-17927, 18799));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-17922, 15592));
		sb.append(decodeString(-18226, 6466));
		sb.append(decodeString(-18150, -13674));
		sb.append(decodeString(-18273, 29447));
		sb.append(decodeString(-18200, 3138));
		sb.append(decodeString(-18161, 26097));
		sb.append(decodeString(-18231, -7759));
		sb.append(decodeString(-18427, 21453));
		sb.append(decodeString(-18128, 2565));
		sb.append(decodeString(-18406, 18290));
		sb.append(decodeString(-17996, 19363));
		sb.append(decodeString(-18215, -26701));
		sb.append(decodeString(-17928, -11480));
		sb.append(decodeString(-18409, 27636));
		sb.append(decodeString(-18242, -22422));
		sb.append(decodeString(-18146, -1724));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18129, 23845));
		sb.append(decodeString(-17955, -1409));
		sb.append(decodeString(-18038, -23358));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18391, -2181));
		sb.append(decodeString(-18305, 13869));
		sb.append(decodeString(-18256, 28706));
		sb.append(decodeString(-18229, 27546));
		sb.append(decodeString(-18045, -22693));
		sb.append(decodeString(-18264, -26995));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18289, 32531));
		sb.append(decodeString(-18307, 20654));
		sb.append(decodeString(-18001, 10485));
		sb.append(decodeString(-18322, 30709));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18188, 10494));
		sb.append(decodeString(-18420, 18686));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18187, 17443));
		sb.append(decodeString(-17978, -14643));
		sb.append(decodeString(-18373, -57));
		sb.append(decodeString(-18134, -28211));
		sb.append(decodeString(-18394, 28223));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-17931, -30341));
		sb.append(decodeString(-18227, 15808));
		sb.append(decodeString(-18267, 19242));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18225, -28968));
		sb.append(decodeString(-18175, -2361));
		sb.append(decodeString(-18374, 21220));
		sb.append(decodeString(-17980, -24522));
		sb.append(decodeString(-17973, 32731));
		sb.append(decodeString(-18432, -30941));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18164, 14699));
		sb.append(decodeString(-18233, -797));
		sb.append(decodeString(-18247, 23467));
		sb.append(decodeString(-18316, 25025));
		sb.append(decodeString(-18261, -15307));
		sb.append(decodeString(-18193, 10183));
		sb.append(decodeString(-18157, 27959));
		sb.append(decodeString(-18239, -5168));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18075, -11061));
		sb.append(decodeString(-18341, 11560));
		sb.append(decodeString(-18345, -17045));
		sb.append(decodeString(-18052, 31053));
		sb.append(decodeString(-18147, -12099));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18429, 15199));
		sb.append(decodeString(-18336, 28097));
		sb.append(decodeString(-18197, -28387));
		sb.append(decodeString(-18148, -31246));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18326, 4902));
		sb.append(decodeString(-18003, -4590));
		sb.append(decodeString(-18028, 20784));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18126, 21422));
		sb.append(decodeString(-18380, -32563));
		sb.append(decodeString(-18383, -2856));
		sb.append(decodeString(-18356, -31214));
		sb.append(decodeString(-17987, 9261));
		sb.append(decodeString(-18177, -16384));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18205, -31555));
		sb.append(decodeString(-18343, -25316));
		sb.append(decodeString(-18059, 12560));
		sb.append(decodeString(-18165, -16279));
		sb.append(decodeString(-18211, 12398));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18182, -19510));
		sb.append(decodeString(-18425, 6569));
		sb.append(decodeString(-18371, -6608));
		sb.append(decodeString(-18377, 16049));
		sb.append(decodeString(-18061, 11332));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18410, -9265));
		sb.append(decodeString(-18056, 11349));
		sb.append(decodeString(-17923, 24809));
		sb.append(decodeString(-18027, -15489));
		sb.append(decodeString(-18344, 12306));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18220, 9595));
		sb.append(decodeString(-18065, 18678));
		sb.append(decodeString(-18141, -27733));
		sb.append(decodeString(-18416, -4089));
		sb.append(decodeString(-18272, 11249));
		sb.append(decodeString(-18144, 14995));
		sb.append(decodeString(-18246, -30731));
		sb.append(decodeString(-18254, 7439));
		sb.append(decodeString(-18262, 24567));
		sb.append(decodeString(-18044, 23044));
		sb.append(decodeString(-18014, -29005));
		sb.append(decodeString(-18219, 8624));
		sb.append(decodeString(-18346, 16064));
		sb.append(decodeString(-17964, -18029));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-17963, -11994));
		sb.append(decodeString(-18393, 4033));
		sb.append(decodeString(-17929, 11307));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18360, -8095));
		sb.append(decodeString(-17976, -8346));
		sb.append(decodeString(-18340, -11456));
		sb.append(decodeString(-18160, 3602));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18078, -12862));
		sb.append(decodeString(-18204, 7210));
		sb.append(decodeString(-18375, -2731));
		sb.append(decodeString(-18362, -17768));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18043, -22364));
		sb.append(decodeString(-17947, 24656));
		sb.append(decodeString(-18240, -13478));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18053, -26595));
		sb.append(decodeString(-17977, 23702));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18401, -10576));
		sb.append(decodeString(-18173, -30512));
		sb.append(decodeString(-18402, -17456));
		sb.append(decodeString(-18125, 22536));
		sb.append(decodeString(-18041, 28269));
		sb.append(decodeString(-18418, 6295));
		sb.append(decodeString(-18018, 8179));
		sb.append(decodeString(-18058, -5528));
		sb.append(decodeString(-18013, 20242));
		sb.append(decodeString(-17991, -2124));
		sb.append(decodeString(-18274, 1479));
		sb.append(decodeString(-18359, -6764));
		sb.append(decodeString(-18203, -14165));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18321, -8203));
		sb.append(decodeString(-17969, -21255));
		sb.append(decodeString(-18281, -28992));
		sb.append(decodeString(-18222, -32464));
		sb.append(decodeString(-18139, 308));
		sb.append(decodeString(-18133, -26180));
		sb.append(decodeString(-18290, 16449));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18214, -12597));
		sb.append(decodeString(-18304, -14157));
		sb.append(decodeString(-17950, -17673));
		sb.append(decodeString(-18063, -21951));
		sb.append(decodeString(-18308, 877));
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-17961, -24042));
		sb.append(decodeString(-18048, 2549));
		sb.append(decodeString(-17933, -32124));
		// The separator fragment is appended twice in a row at the end, so the output ends with
		// two copies of it.
		sb.append(decodeString(-18030, 26525));
		sb.append(decodeString(-18030, 26525));
	}

	/**
	 * Builds the language drop-down. The first option has an empty value, so a form posted with no
	 * choice sends an empty string. An option is marked selected only when its value string-equals
	 * optional; a null or unknown optional leaves none selected and the browser shows the first,
	 * empty option.
	 */
	private static final SelectField createLanguageSelect(ResourceBundle bundle, String optional, String tp) {
		List<Option> local_options = new ArrayList<Option>();
		local_options.add(new Option().setValue(StringUtils.EMPTY).addElement(decodeString(-18331, -32672)));
		// Option labels come from the bundle, so a missing key makes getString throw
		// MissingResourceException and the whole select fails to build. Values stay fixed and do
		// not depend on locale.
		local_options.add(new Option().setValue(decodeString(-18015, -11587)).setSelected(decodeString(-18015, -11587).equals(optional)).addElement(bundle.getString(decodeString(-18293, 1561))));
		local_options.add(new Option().setValue(decodeString(-18142, -14398)).setSelected(decodeString(-18142, -14398).equals(optional)).addElement(bundle.getString(decodeString(-18388, -16171))));
		local_options.add(new Option().setValue(decodeString(-18426, -6922)).setSelected(decodeString(-18426, -6922).equals(optional)).addElement(bundle.getString(decodeString(-18149, -15699))));
		local_options.add(new Option().setValue(decodeString(-18190, 4320)).setSelected(decodeString(-18190, 4320).equals(optional)).addElement(bundle.getString(decodeString(-17986, -27707))));
		local_options.add(new Option().setValue(decodeString(-18029, -19482)).setSelected(decodeString(-18029, -19482).equals(optional)).addElement(bundle.getString(decodeString(-18166, -220))));
		// The same decoded string is passed as both the first and third constructor argument, and
		// tp as the second. The select's locale follows the bundle's locale, not a separate
		// parameter.
		final SelectField nn = new SelectField(decodeString(-18271, -9937), tp, decodeString(-18271, -9937), local_options, bundle.getLocale());
		// A change handler is always attached here, unlike createOptionSelect, where it is
		// optional.
		nn.getSelect().setOnChange(decodeString(-17995, -14366));
		return nn;
	}

	/**
	 * Builds a select from a fixed list of value and label pairs; labels are literal text, not
	 * bundle lookups, so they do not change with loc. Selection works as in createLanguageSelect:
	 * exact string equality with optional, and none selected for null or no match.
	 */
	private static final SelectField createOptionSelect(String fld_name, String optional, String opt_js, Locale loc) {
		List<Option> local_options = new ArrayList<Option>();
		// Leading empty-value entry; keep it first so an untouched select submits an empty string.
		local_options.add(new Option().setValue(StringUtils.EMPTY).addElement(decodeString(-18331, -32672)));
		// Each option repeats its value string twice, once for setValue and once for the equality
		// test. Both must be edited together, or the option will no longer show as selected when
		// optional holds its value.
		local_options.add(new Option().setValue(decodeString(-18224, 15692)).setSelected(decodeString(-18224, 15692).equals(optional)).addElement(decodeString(-18349, -27938)));
		local_options.add(new Option().setValue(decodeString(-18136, -7781)).setSelected(decodeString(-18136, -7781).equals(optional)).addElement(decodeString(-18303, -12230)));
		local_options.add(new Option().setValue(decodeString(-18060, 26628)).setSelected(decodeString(-18060, 26628).equals(optional)).addElement(decodeString(-18339, 16166)));
		local_options.add(new Option().setValue(decodeString(-17983, -28469)).setSelected(decodeString(-17983, -28469).equals(optional)).addElement(decodeString(-18114, -838)));
		local_options.add(new Option().setValue(decodeString(-18021, 12910)).setSelected(decodeString(-18021, 12910).equals(optional)).addElement(decodeString(-18070, 20207)));
		local_options.add(new Option().setValue(decodeString(-18016, -5636)).setSelected(decodeString(-18016, -5636).equals(optional)).addElement(decodeString(-18179, 12583)));
		local_options.add(new Option().setValue(decodeString(-17988, -12353)).setSelected(decodeString(-17988, -12353).equals(optional)).addElement(decodeString(-18124, 7758)));
		local_options.add(new Option().setValue(decodeString(-18202, 22740)).setSelected(decodeString(-18202, 22740).equals(optional)).addElement(decodeString(-17994, 11209)));
		local_options.add(new Option().setValue(decodeString(-18355, -12567)).setSelected(decodeString(-18355, -12567).equals(optional)).addElement(decodeString(-18376, -31510)));
		local_options.add(new Option().setValue(decodeString(-18314, -23071)).setSelected(decodeString(-18314, -23071).equals(optional)).addElement(decodeString(-18115, 12385)));
		local_options.add(new Option().setValue(decodeString(-18085, 30830)).setSelected(decodeString(-18085, 30830).equals(optional)).addElement(decodeString(-18119, 13384)));
		local_options.add(new Option().setValue(decodeString(-18361, 16802)).setSelected(decodeString(-18361, 16802).equals(optional)).addElement(decodeString(-17935, 5538)));
		local_options.add(new Option().setValue(decodeString(-17943, -11843)).setSelected(decodeString(-17943, -11843).equals(optional)).addElement(decodeString(-18421, 22812)));
		local_options.add(new Option().setValue(decodeString(-18159, -24290)).setSelected(decodeString(-18159, -24290).equals(optional)).addElement(decodeString(-18390, -18921)));
		local_options.add(new Option().setValue(decodeString(-18366, -20201)).setSelected(decodeString(-18366, -20201).equals(optional)).addElement(decodeString(-18087, 22626)));
		local_options.add(new Option().setValue(decodeString(-18358, -9647)).setSelected(decodeString(-18358, -9647).equals(optional)).addElement(decodeString(-17974, 2592)));
		local_options.add(new Option().setValue(decodeString(-18263, -26217)).setSelected(decodeString(-18263, -26217).equals(optional)).addElement(decodeString(-18278, -32485)));
		local_options.add(new Option().setValue(decodeString(-18057, 26848)).setSelected(decodeString(-18057, 26848).equals(optional)).addElement(decodeString(-18350, 8632)));
		local_options.add(new Option().setValue(decodeString(-18143, 28184)).setSelected(decodeString(-18143, 28184).equals(optional)).addElement(decodeString(-18154, -27474)));
		local_options.add(new Option().setValue(decodeString(-18311, 17121)).setSelected(decodeString(-18311, 17121).equals(optional)).addElement(decodeString(-18163, 24789)));
		local_options.add(new Option().setValue(decodeString(-18083, -12777)).setSelected(decodeString(-18083, -12777).equals(optional)).addElement(decodeString(-18330, 31097)));
		local_options.add(new Option().setValue(decodeString(-18196, -16601)).setSelected(decodeString(-18196, -16601).equals(optional)).addElement(decodeString(-18397, 23880)));
		local_options.add(new Option().setValue(decodeString(-18234, -4045)).setSelected(decodeString(-18234, -4045).equals(optional)).addElement(decodeString(-18412, -10174)));
		local_options.add(new Option().setValue(decodeString(-18017, 31757)).setSelected(decodeString(-18017, 31757).equals(optional)).addElement(decodeString(-17952, -20335)));
		local_options.add(new Option().setValue(decodeString(-18283, 9348)).setSelected(decodeString(-18283, 9348).equals(optional)).addElement(decodeString(-17940, -3792)));
		local_options.add(new Option().setValue(decodeString(-18300, 11329)).setSelected(decodeString(-18300, 11329).equals(optional)).addElement(decodeString(-18174, -24132)));
		local_options.add(new Option().setValue(decodeString(-18295, -20785)).setSelected(decodeString(-18295, -20785).equals(optional)).addElement(decodeString(-18368, 6777)));
		// fld_name goes in the second argument; the first and third are the same fixed string, as
		// in the other builders.
		final SelectField nn = new SelectField(decodeString(-17970, 30167), fld_name, decodeString(-17970, 30167), local_options, loc);
		// A null opt_js leaves the select without any change handler.
		if (opt_js != null) {
			nn.getSelect().setOnChange(opt_js);
		}
		return nn;
	}

	/**
	 * Builds a select holding only the empty placeholder option; it always submits an empty string
	 * until other options are added after creation.
	 */
	private static SelectField createEmptySelect(String fld_name, Locale loc) {
		List<Option> local_options = new ArrayList<Option>();
		local_options.add(new Option().setValue(StringUtils.EMPTY).addElement(decodeString(-18331, -32672)));
		final SelectField nn = new SelectField(decodeString(-18047, 16570), fld_name, decodeString(-18047, 16570), local_options, loc);
		// The element id is set to the same string used as the field's first and third arguments,
		// so any script that finds this select by id relies on that value staying the same in all
		// three places.
		nn.getSelect().setID(decodeString(-18047, 16570));
		return nn;
	}

	private final SettingsRecord settings;
}
