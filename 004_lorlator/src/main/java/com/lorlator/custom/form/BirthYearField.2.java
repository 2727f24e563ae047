package com.lorlator.custom.form;

import com.lorlator.lib.base.core.Registry;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewBase;
import com.lorlator.view.widget.CellPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TD;

/**
 * View helper that builds table cells and drop-down fields for a form. Every visible string,
 * attribute value and option value comes from decode(...), so renaming or reordering those calls
 * changes the rendered markup.
 */
public final class BirthYearField extends ViewBase {
    private final Registry registry;

    /**
     * Appends exactly two table cells to value, the label cell and then the field cell. The caller
     * supplies the surrounding row markup, so both cells must stay in this order.
     */
    private final void appendRow(StringBuilder value, String label, boolean required, String year_id, String _select,
            int header_width, int field_width) {
        // A null year_id becomes "" through defaultString, so buildCells never receives null for
        // the field value.
        final CellPair cp = FormFields.buildCells(_select, StringUtils.defaultString(year_id), field_width, header_width, label);

        // Both cells take their alignment and width from the same decode calls, so changing one
        // pair without the other makes the columns differ.
        TD firstCell = new TD().setAlign(decode(-24010, 8141));
        firstCell.setWidth(decode(-23958, 26842));
        // The "*" is added before the label, so a required field shows the marker ahead of its
        // text. When required is false the label appears alone.
        if (required) {
            firstCell.addElement("*");
        }
        firstCell.addElement(cp.getLabel());

        TD secondCell = new TD().setAlign(decode(-24010, 8141));
        secondCell.setWidth(decode(-23958, 26842));
        secondCell.addElement(cp.getField());
        // append uses each TD's string form, so the cells must be fully built before this point.
        // Elements added after appending would not appear in value.
        value.append(firstCell);
        value.append(secondCell);
    }

    /**
     * Builds a select whose option labels come from the bundle b and whose value and id come from
     * decode. An option is preselected only when its value equals month_id exactly.
     */
    private static final com.lorlator.view.widget.SelectField buildBundleSelect(final ResourceBundle b, final String month_id,
            final String month_select) {
        final List<Option> months = new ArrayList<>();
        // The placeholder option has an empty value and is never marked selected, so when no
        // option value matches month_id, nothing is explicitly selected.
        months.add(new Option().setValue("").addElement(decode(-23914, 12332)));

        // equals is called on the decoded value rather than on month_id, so a null month_id just
        // matches nothing instead of throwing.
        months.add(new Option().setValue(decode(-23740, 31208)).setSelected(decode(-23740, 31208).equals(month_id))
                .addElement(b.getString(decode(-24039, -26069))));
        months.add(new Option().setValue(decode(-23631, 18279)).setSelected(decode(-23631, 18279).equals(month_id))
                .addElement(b.getString(decode(-23827, -25723))));
        months.add(new Option().setValue(decode(-23580, -5719)).setSelected(decode(-23580, -5719).equals(month_id))
                .addElement(b.getString(decode(-23915, -28936))));
        months.add(new Option().setValue(decode(-23934, 9492)).setSelected(decode(-23934, 9492).equals(month_id))
                .addElement(b.getString(decode(-23872, -32024))));
        months.add(new Option().setValue(decode(-23956, -15648)).setSelected(decode(-23956, -15648).equals(month_id))
                .addElement(b.getString(decode(-24053, 26182))));

        // The same decoded string is passed as the first and third constructor arguments, so both
        // always carry one value.
        final com.lorlator.view.widget.SelectField _select = new com.lorlator.view.widget.SelectField(decode(-23924, 30965), month_select,
                decode(-23924, 30965), months, b.getLocale());
        // The change handler is always attached here, unlike buildChoiceSelect, where it is
        // optional.
        _select.getSelect().setOnChange(decode(-23921, -29394));
        return _select;
    }

    /**
     * Builds a select that holds only the placeholder option, so month_id cannot match any listed
     * value here. Any further options must come from outside this method.
     */
    private static com.lorlator.view.widget.SelectField buildLocaleSelect(final String month_id, final Locale locale) {
        final List<Option> months = new ArrayList<>();
        months.add(new Option().setValue("").addElement(decode(-23914, 12332)));

        final com.lorlator.view.widget.SelectField _select = new com.lorlator.view.widget.SelectField(decode(-23793, -16730), month_id, decode(-23793, -16730),
                months, locale);
        // The element id is set to the same decoded string given to the constructor, which keeps
        // the name and id aligned for any code that looks the element up.
        _select.getSelect().setID(decode(-23793, -16730));
        return _select;
    }

    // Appends a fixed sequence of decoded text fragments.
    private static final void appendScript(final StringBuilder s) {
        // Fragments are appended strictly in sequence with no separators added, so every fragment,
        // including the repeated decode(-23886, -6724), is part of the output. Moving, dropping or
        // duplicating one changes the resulting text.
        s.append(decode(-23643, -6874));
            s.append(decode(-23669, -4050));
                s.append(decode(-23574, -24293));
                s.append(decode(-23617, -26646));
                s.append(decode(-23634, 22150));
                
                    s.append(decode(-23865, 31871));
                    s.append(decode(-24062, 27991));
                    s.append(decode(-23886, -6724));
                    s.append(decode(-23953, 19148));
                    s.append(decode(-23759, 4559));
                    s.append(decode(-23886, -6724));
                    s.append(decode(-23938, -17764));
                    s.append(decode(-23811, -26563));
                    s.append(decode(-23875, 17098));
                    s.append(decode(-23886, -6724));
                    s.append(decode(-23883, 19981));
                    s.append(decode(-23997, 30072));
                    s.append(decode(-23656, -10948));
                    s.append(decode(-23556, -9602));
                s.append(decode(-23817, 16830));
                s.append(decode(-23739, -326));
                s.append(decode(-23993, -20595));
                s.append(decode(-23947, -19390));
                s.append(decode(-23627, 2211));
            s.append(decode(-23623, -28455));
            s.append(decode(-24059, -18613));
            s.append(decode(-23943, -8614));
            s.append(decode(-23721, -4026));
        s.append(decode(-23886, -6724));
        s.append(decode(-23696, 18670));
        s.append(decode(-23997, 30072));
        s.append(decode(-23656, -10948));
        s.append(decode(-23818, -15607));
        s.append(decode(-23837, 8650));
        s.append(decode(-23734, 4599));
        s.append(decode(-23705, 25039));
        s.append(decode(-23640, 15278));
        s.append(decode(-23832, -3021));
        s.append(decode(-23657, -18446));
        s.append(decode(-24045, -29287));
        s.append(decode(-23704, -26746));
        s.append(decode(-23852, -7549));
        s.append(decode(-23567, -11035));
        s.append(decode(-23674, 28595));
        s.append(decode(-24061, -30530));
        s.append(decode(-23886, -6724));
        s.append(decode(-23666, -21487));
        s.append(decode(-23997, 30072));
        s.append(decode(-23656, -10948));
        s.append(decode(-23689, 1938));
        s.append(decode(-23619, 30002));
            s.append(decode(-23979, -18423));
            s.append(decode(-23819, 5459));
            s.append(decode(-23841, 31557));
    
                s.append(decode(-23949, 20095));
                s.append(decode(-23977, 14017));
                s.append(decode(-23974, -13555));
                s.append(decode(-23581, 30689));
                s.append(decode(-23860, 8760));
                s.append(decode(-23757, -29466));
                s.append(decode(-23999, -24217));
                s.append(decode(-23950, -13803));
                s.append(decode(-23869, 22425));
                s.append(decode(-23611, -31469));
                s.append(decode(-23886, -6724));
                s.append(decode(-24027, 31590));
                s.append(decode(-23997, 30072));
                s.append(decode(-23656, -10948));
                s.append(decode(-23758, -22286));
                s.append(decode(-23996, -13780));
             s.append(decode(-23916, -14829));
            s.append(decode(-23692, 30882));
            s.append(decode(-23620, 22204));
            s.append(decode(-23855, -10411));
            s.append(decode(-23895, -5068));
            s.append(decode(-23867, 28140));
        s.append(decode(-24049, -909));
        s.append(decode(-23959, -16336));
        s.append(decode(-23965, 5994));
        s.append(decode(-23750, 18157));
        s.append(decode(-23784, -12324));
        s.append(decode(-23731, 13397));
        s.append(decode(-23615, -7809));
        s.append(decode(-23886, -6724));
        s.append(decode(-23988, 16215));
        s.append(decode(-24022, -6753));
        s.append(decode(-23970, -8769));
        s.append(decode(-23997, 30072));
        s.append(decode(-23847, -26389));
        s.append(decode(-23854, 20953));
        s.append(decode(-23573, -12622));
    
            s.append(decode(-23745, 28894));
            s.append(decode(-23963, -2120));
            s.append(decode(-23714, -22671));
            s.append(decode(-23680, 24283));
            s.append(decode(-23948, -2006));
            s.append(decode(-23886, -6724));
            s.append(decode(-24025, -12794));
            s.append(decode(-23779, -24061));
            s.append(decode(-23684, 13458));
            s.append(decode(-23648, 31457));
            s.append(decode(-23710, -13633));
            s.append(decode(-24021, -32497));
            s.append(decode(-23983, 14748));
        s.append(decode(-23992, -31909));
        s.append(decode(-23971, 13988));
        s.append(decode(-23725, -2783));
        s.append(decode(-24041, -28617));
        s.append(decode(-23766, 11874));
        s.append(decode(-23568, -22114));

            s.append(decode(-23553, -7050));
            s.append(decode(-23945, 21404));
            s.append(decode(-23812, -30188));
            s.append(decode(-23886, -6724));
            s.append(decode(-23952, -14462));
            s.append(decode(-23989, 22402));
            s.append(decode(-24057, -9151));
            s.append(decode(-23886, -6724));
            s.append(decode(-23561, -18673));
            s.append(decode(-23908, 13578));
            s.append(decode(-23760, -14235));
            s.append(decode(-23845, -105));
            s.append(decode(-23768, -13020));
            s.append(decode(-23729, 1150));
            s.append(decode(-23886, -6724));
            s.append(decode(-23733, 14498));
                s.append(decode(-23670, 239));
                s.append(decode(-23665, 15909));
                s.append(decode(-23678, -16688));
                s.append(decode(-23886, -6724));
                    s.append(decode(-23700, -7769));
            s.append(decode(-23891, -21517));
            s.append(decode(-23886, -6724));
            s.append(decode(-23728, 2783));
    
                s.append(decode(-23708, -19625));
                s.append(decode(-23767, -26705));
                s.append(decode(-23828, -29724));
                s.append(decode(-23843, 6220));
                s.append(decode(-23886, -6724));
                s.append(decode(-23903, 17502));
                s.append(decode(-23672, 7767));
                s.append(decode(-24028, 2843));
            s.append(decode(-23886, -6724));
        s.append(decode(-23851, -16085));
        s.append(decode(-23835, 10288));
        s.append(decode(-23918, 18468));
        s.append(decode(-23655, 20480));
        s.append(decode(-23795, -4362));
        s.append(decode(-24046, 16500));
        s.append(decode(-23886, -6724));
        s.append(decode(-23806, 26863));
         s.append(decode(-24006, -28483));
        s.append(decode(-24017, -29879));
        s.append(decode(-23564, 31565));
    
            s.append(decode(-23719, -17136));
            s.append(decode(-23990, 1245));
            s.append(decode(-23834, -912));
            s.append(decode(-23879, -32650));
            s.append(decode(-23886, -6724));
            s.append(decode(-24020, 31359));
        s.append(decode(-23807, -24129));
        s.append(decode(-23955, -27133));
        s.append(decode(-23856, -12749));
        s.append(decode(-23985, -9103));
        s.append(decode(-23886, -6724));
        s.append(decode(-23618, -11298));
        s.append(decode(-23635, 6096));
        s.append(decode(-24019, -3937));
        s.append(decode(-23954, 29177));
    
                s.append(decode(-23886, -6724));
                s.append(decode(-23661, -15074));
                s.append(decode(-23676, 1850));
                s.append(decode(-23870, -31701));
                s.append(decode(-23886, -6724));
                s.append(decode(-23973, 1650));
                s.append(decode(-23765, -802));
                s.append(decode(-23840, -23843));
                s.append(decode(-23923, -19822));
                s.append(decode(-24031, -30464));
                s.append(decode(-23889, 27379));
                s.append(decode(-23886, -6724));
                s.append(decode(-24018, 30692));
                s.append(decode(-23636, -23074));
                s.append(decode(-23702, -20297));
                s.append(decode(-23831, -29020));
                s.append(decode(-23698, 20161));
            s.append(decode(-23886, -6724));
            s.append(decode(-23713, 20164));
            s.append(decode(-24043, -26644));
            s.append(decode(-23962, 24213));
            s.append(decode(-23920, -25488));
            s.append(decode(-23679, 6663));
            s.append(decode(-23886, -6724));
        s.append(decode(-23888, -7110));
    s.append(decode(-23960, 28788));
    s.append(decode(-23712, -16636));
    s.append(decode(-23844, 16267));
    s.append(decode(-23850, 9782));
    s.append(decode(-23886, -6724));
    s.append(decode(-23937, -17350));
    s.append(decode(-24015, -22474));
    s.append(decode(-24047, -16979));
    s.append(decode(-23609, 7609));
    s.append(decode(-23626, -17288));
    s.append(decode(-23732, -22158));
    s.append(decode(-23933, 6660));
        s.append(decode(-23935, -16353));
    s.append(decode(-24033, -13910));
    s.append(decode(-23842, -27391));
            s.append(decode(-23754, -18422));
    s.append(decode(-24014, 25593));
    s.append(decode(-23751, 25495));
            s.append(decode(-23735, 23261));
        s.append(decode(-23886, -6724));
        s.append(decode(-23644, -22723));
        s.append(decode(-24037, 28570));
        s.append(decode(-23746, -6358));
        s.append(decode(-23886, -6724));
        s.append(decode(-23906, 26631));
        s.append(decode(-23658, -24650));
        s.append(decode(-24048, 8297));
        s.append(decode(-23660, 5875));
        s.append(decode(-23886, -6724));
        s.append(decode(-23632, 5036));
        s.append(decode(-23866, -4509));
        s.append(decode(-23917, 24890));
        s.append(decode(-23930, 27648));
        s.append(decode(-23886, -6724));
        s.append(decode(-23650, -16807));
        s.append(decode(-23612, -6130));
    
            s.append(decode(-23641, 10227));
            s.append(decode(-23886, -6724));
            s.append(decode(-23859, -22595));
            s.append(decode(-23787, -26146));
            s.append(decode(-23886, -6724));
            s.append(decode(-23804, -29963));
            s.append(decode(-23904, -23269));
            s.append(decode(-23936, -20725));
            s.append(decode(-23911, -14605));
            s.append(decode(-23929, -2472));
        s.append(decode(-23664, -21341));
    s.append(decode(-23905, -30812));
s.append(decode(-23926, -3810));
s.append(decode(-23790, -21229));
s.append(decode(-23697, 23688));
s.append(decode(-24001, 19487));
s.append(decode(-23720, 32208));
s.append(decode(-23659, 6643));
s.append(decode(-23886, -6724));
s.append(decode(-24052, -3970));
s.append(decode(-24060, -19213));
s.append(decode(-23829, 31923));

	s.append(decode(-23671, 25399));
	s.append(decode(-23893, -9198));
	s.append(decode(-23673, -911));
	s.append(decode(-23653, -25923));
	s.append(decode(-23886, -6724));
	s.append(decode(-23967, -20949));

	s.append(decode(-23910, 21296));
	s.append(decode(-23752, -6796));
	s.append(decode(-24009, 22463));
	s.append(decode(-24051, 920));
	s.append(decode(-23886, -6724));

	s.append(decode(-23770, -32498));
	s.append(decode(-23876, 1607));
	s.append(decode(-24005, 21969));
	s.append(decode(-23886, -6724));

// The sequence ends with the same fragment that recurs throughout, and s is left holding the full
// text with nothing trimmed.
s.append(decode(-23886, -6724)); 

    }

    /**
     * Builds a select with the empty placeholder followed by 27 fixed options. Each option's value
     * and label are decoded separately, so a value and the text shown beside it are independent
     * strings.
     */
    private static final com.lorlator.view.widget.SelectField buildChoiceSelect(final String day_select, final String day_id,
            final String _onChange, final Locale l) {
        final List<Option> choices = new ArrayList<>();
        // The placeholder keeps an empty value, so submitting without choosing sends "" rather
        // than one of the fixed values.
        choices.add(new Option().setValue("").addElement(decode(-23914, 12332)));
        // Selection compares each decoded value to day_id with equals on the decoded side, so a
        // null day_id leaves every option unselected. If two values were equal, both would be
        // marked selected.
        choices.add(new Option().setValue(decode(-23968, -3827)).setSelected(decode(-23968, -3827).equals(day_id))
                .addElement(decode(-23871, 8950)));
        choices.add(new Option().setValue(decode(-23951, -13378)).setSelected(decode(-23951, -13378).equals(day_id))
                .addElement(decode(-23858, -2754)));
        choices.add(new Option().setValue(decode(-23801, 18674)).setSelected(decode(-23801, 18674).equals(day_id))
                .addElement(decode(-23723, 2879)));
        choices.add(new Option().setValue(decode(-23981, 23581)).setSelected(decode(-23981, 23581).equals(day_id))
                .addElement(decode(-23769, 21662)));
        choices.add(new Option().setValue(decode(-23998, 6661)).setSelected(decode(-23998, 6661).equals(day_id))
                .addElement(decode(-23776, 27888)));
        choices.add(new Option().setValue(decode(-23896, -2957)).setSelected(decode(-23896, -2957).equals(day_id))
                .addElement(decode(-23638, -25428)));
        choices.add(new Option().setValue(decode(-23862, 5293)).setSelected(decode(-23862, 5293).equals(day_id))
                .addElement(decode(-23913, 31299)));
        choices.add(new Option().setValue(decode(-23800, 3592)).setSelected(decode(-23800, 3592).equals(day_id))
                .addElement(decode(-23982, 12196)));
        choices.add(new Option().setValue(decode(-23668, -25565)).setSelected(decode(-23668, -25565).equals(day_id))
                .addElement(decode(-23743, -32599)));
        choices.add(new Option().setValue(decode(-23764, 16619)).setSelected(decode(-23764, 16619).equals(day_id))
                .addElement(decode(-24003, -13626)));
        choices.add(new Option().setValue(decode(-23995, -3170)).setSelected(decode(-23995, -3170).equals(day_id))
                .addElement(decode(-23848, 9891)));
        choices.add(new Option().setValue(decode(-23919, -24763)).setSelected(decode(-23919, -24763).equals(day_id))
                .addElement(decode(-23681, -10976)));
        choices.add(new Option().setValue(decode(-23803, 20234)).setSelected(decode(-23803, 20234).equals(day_id))
                .addElement(decode(-23579, -9331)));
        choices.add(new Option().setValue(decode(-24063, 13073)).setSelected(decode(-24063, 13073).equals(day_id))
                .addElement(decode(-23925, -7341)));
        choices.add(new Option().setValue(decode(-23683, 12170)).setSelected(decode(-23683, 12170).equals(day_id))
                .addElement(decode(-24000, 12445)));
        choices.add(new Option().setValue(decode(-23874, -23221)).setSelected(decode(-23874, -23221).equals(day_id))
                .addElement(decode(-23833, -4138)));
        choices.add(new Option().setValue(decode(-23922, 22466)).setSelected(decode(-23922, 22466).equals(day_id))
                .addElement(decode(-23816, 22147)));
        choices.add(new Option().setValue(decode(-23794, -10123)).setSelected(decode(-23794, -10123).equals(day_id))
                .addElement(decode(-23783, 25346)));
        choices.add(new Option().setValue(decode(-24035, -20440)).setSelected(decode(-24035, -20440).equals(day_id))
                .addElement(decode(-24026, -755)));
        choices.add(new Option().setValue(decode(-23624, 426)).setSelected(decode(-23624, 426).equals(day_id))
                .addElement(decode(-23727, 8872)));
        choices.add(new Option().setValue(decode(-23707, -28252)).setSelected(decode(-23707, -28252).equals(day_id))
                .addElement(decode(-23972, 8813)));
        choices.add(new Option().setValue(decode(-24004, -19269)).setSelected(decode(-24004, -19269).equals(day_id))
                .addElement(decode(-23569, -11051)));
        choices.add(new Option().setValue(decode(-23830, -3596)).setSelected(decode(-23830, -3596).equals(day_id))
                .addElement(decode(-24054, 19522)));
        choices.add(new Option().setValue(decode(-24064, 5949)).setSelected(decode(-24064, 5949).equals(day_id))
                .addElement(decode(-23566, 23742)));
        choices.add(new Option().setValue(decode(-24008, -11717)).setSelected(decode(-24008, -11717).equals(day_id))
                .addElement(decode(-23628, -9090)));
        choices.add(new Option().setValue(decode(-23763, -27899)).setSelected(decode(-23763, -27899).equals(day_id))
                .addElement(decode(-24023, 5461)));
        choices.add(new Option().setValue(decode(-23559, -10362)).setSelected(decode(-23559, -10362).equals(day_id))
                .addElement(decode(-23630, -24259)));

        // As in the other builders, the same decoded string serves as both first and third
        // constructor argument. day_select is passed in the second position.
        final com.lorlator.view.widget.SelectField _select = new com.lorlator.view.widget.SelectField(decode(-23863, -22701), day_select,
                decode(-23863, -22701), choices, l);

        // A null _onChange leaves the select with no change handler. Any other value, including
        // "", is set as given.
        if (_onChange != null) {
            _select.getSelect().setOnChange(_onChange);
        }
        return _select;
    }

}
