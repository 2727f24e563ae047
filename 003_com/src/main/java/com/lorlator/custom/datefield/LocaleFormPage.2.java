package com.lorlator.custom.datefield;

import com.lorlator.logic.business.access.FieldPolicy;
import com.lorlator.util.HtmlFactory;
import com.lorlator.view.BaseViewPage;
import com.lorlator.view.widget.CellPair;
import com.lorlator.view.widget.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TD;

// Builds form cells, select fields and the fixed header markup of this page.
public final class LocaleFormPage extends BaseViewPage {
  private final FieldPolicy layout;

  /**
   * Appends one label cell and one input cell to the buffer; the caller supplies any surrounding
   * row markup. A null value renders as an empty input, because it is passed through
   * StringUtils.defaultString first.
   */
  private final void appendFieldRow(StringBuilder html, String labelText, boolean mandatory, String value, String key, int maxChars, int inputSize) {
    // The factory takes the input size before the maximum length, which is the reverse of this
    // method's parameter order, so the two ints are swapped on purpose here.
    CellPair pair = HtmlFactory.createTextFieldPair(key, StringUtils.defaultString(value), inputSize, maxChars, labelText);
    // The label cell and the field cell are built with the same alignment and width calls so the
    // two columns of a row line up.
    TD labelCell = new TD().setAlign(decode(-2634, 25379));
    labelCell.setWidth(decode(-2682, -31595));
    // The marker is added before the label, so a mandatory field shows "*" in front of its label
    // text rather than after it.
    if (mandatory) {
      labelCell.addElement("*");
    }

    labelCell.addElement(pair.getLabel());
    TD fieldCell = new TD().setAlign(decode(-2634, 25379));
    fieldCell.setWidth(decode(-2682, -31595));
    fieldCell.addElement(pair.getInput());
    // The label cell is appended before the field cell; swapping these two lines would put inputs
    // to the left of their labels.
    html.append(labelCell);
    html.append(fieldCell);
  }

  /**
   * Builds a select whose option texts come from the bundle, so the bundle must hold every key
   * looked up here. A missing key makes getString throw MissingResourceException and no field is
   * returned.
   */
  private static final SelectField createBundleSelect(ResourceBundle bundle, String selected, String defaultLabel) {
    List<Option> options = new ArrayList<>();
    // The first option has an empty value and is never marked selected. A null or unmatched
    // selection therefore leaves this blank entry as the browser's default.
    options.add((new Option()).setValue("").addElement(decode(-2884, -3405)));
    // Each option is marked selected only when its value equals the selection exactly. The
    // comparison is case-sensitive and is called on the constant, so a null selection is harmless.
    options.add((new Option()).setValue(decode(-3041, 25610)).setSelected(decode(-3041, 25610).equals(selected)).addElement(bundle.getString(decode(-2588, -7093))));
    options.add((new Option()).setValue(decode(-3046, -3544)).setSelected(decode(-3046, -3544).equals(selected)).addElement(bundle.getString(decode(-2611, -2939))));
    options.add((new Option()).setValue(decode(-2756, 25907)).setSelected(decode(-2756, 25907).equals(selected)).addElement(bundle.getString(decode(-2901, 28114))));
    options.add((new Option()).setValue(decode(-2841, -17800)).setSelected(decode(-2841, -17800).equals(selected)).addElement(bundle.getString(decode(-2954, 10052))));
    options.add((new Option()).setValue(decode(-2933, 2510)).setSelected(decode(-2933, 2510).equals(selected)).addElement(bundle.getString(decode(-3008, -7287))));
    // The field's name and id argument are the same decoded value, and the field takes its locale
    // from the bundle rather than from a separate parameter.
    SelectField field = new SelectField(decode(-2846, 19424), defaultLabel, decode(-2846, 19424), options, bundle.getLocale());
    // A change handler is always attached here, unlike createChoiceSelect, where the handler is
    // optional.
    field.getSelect().setOnChange(decode(-2645, -12581));
    return field;
  }

  /**
   * Builds a select that holds only the blank placeholder option, so nothing can be chosen in it
   * until other code fills it.
   */
  private static SelectField createEmptySelect(String defaultLabel, Locale locale) {
    List<Option> options = new ArrayList<>();
    options.add((new Option()).setValue("").addElement(decode(-2884, -3405)));
    SelectField field = new SelectField(decode(-2595, -21524), defaultLabel, decode(-2595, -21524), options, locale);
    // The element id is set to the same value as the field name, so anything that looks the select
    // up by id relies on that shared value.
    field.getSelect().setID(decode(-2595, -21524));
    return field;
  }

  /**
   * Appends a fixed block of markup. The pieces must stay in this order because they are
   * concatenated without separators, and together they form one document fragment.
   */
  private static final void appendHeaderMarkup(StringBuilder html) {
    // The same decode arguments recur throughout this block, for example (-2664, 23936) and
    // (-3071, -11811), so one fragment is repeated verbatim between sections.
    html.append(decode(-3038, 4858));
    html.append(decode(-3042, -27108));
    html.append(decode(-2718, -455));
    html.append(decode(-2711, -29587));
    html.append(decode(-2683, 12734));
    html.append(decode(-2659, -2164));
    html.append(decode(-2702, 5727));
    html.append(decode(-2664, 23936));
    html.append(decode(-2570, 20236));
    html.append(decode(-2880, -20590));
    html.append(decode(-2664, 23936));
    html.append(decode(-2896, -10384));
    html.append(decode(-2770, -4632));
    html.append(decode(-2690, -28932));
    html.append(decode(-2664, 23936));
    html.append(decode(-3034, -11109));
    html.append(decode(-3071, -11811));
    html.append(decode(-2900, -1939));
    html.append(decode(-2815, 9530));
    html.append(decode(-2586, -15784));
    html.append(decode(-2945, -6739));
    html.append(decode(-2817, 12558));
    html.append(decode(-3052, 6168));
    html.append(decode(-2688, -5681));
    html.append(decode(-2982, -25230));
    html.append(decode(-2620, 3092));
    html.append(decode(-3009, -19340));
    html.append(decode(-2847, 29095));
    html.append(decode(-2664, 23936));
    html.append(decode(-3033, 27701));
    html.append(decode(-3071, -11811));
    html.append(decode(-2900, -1939));
    html.append(decode(-2648, 276));
    html.append(decode(-2997, 5037));
    html.append(decode(-2708, -26076));
    html.append(decode(-3059, 22118));
    html.append(decode(-2863, -25349));
    html.append(decode(-2626, 31770));
    html.append(decode(-3048, 23247));
    html.append(decode(-2642, -11077));
    html.append(decode(-2796, -12460));
    html.append(decode(-3045, 2614));
    html.append(decode(-2960, -2524));
    html.append(decode(-2868, 15747));
    html.append(decode(-2927, 3001));
    html.append(decode(-2664, 23936));
    html.append(decode(-2661, -18851));
    html.append(decode(-3071, -11811));
    html.append(decode(-2900, -1939));
    html.append(decode(-2675, -31251));
    html.append(decode(-2714, 30772));
    html.append(decode(-2995, -20656));
    html.append(decode(-2897, 26458));
    html.append(decode(-3056, -14984));
    html.append(decode(-2824, 28655));
    html.append(decode(-2909, 11521));
    html.append(decode(-2698, 4090));
    html.append(decode(-2639, 1934));
    html.append(decode(-2678, -12650));
    html.append(decode(-2907, 26139));
    html.append(decode(-2834, -11389));
    html.append(decode(-2988, 30091));
    html.append(decode(-2810, -29417));
    html.append(decode(-2632, 7282));
    html.append(decode(-2664, 23936));
    html.append(decode(-2920, -21716));
    html.append(decode(-3071, -11811));
    html.append(decode(-2900, -1939));
    html.append(decode(-3070, -4839));
    html.append(decode(-2681, 8474));
    html.append(decode(-2715, 15881));
    html.append(decode(-2873, -27925));
    html.append(decode(-2910, 15925));
    html.append(decode(-2932, 7847));
    html.append(decode(-2613, -32317));
    html.append(decode(-2669, -5045));
    html.append(decode(-2786, -28975));
    html.append(decode(-2792, 11833));
    html.append(decode(-3072, 3656));
    html.append(decode(-2964, -9732));
    html.append(decode(-2835, -23669));
    html.append(decode(-2663, 4164));
    html.append(decode(-2623, 5543));
    html.append(decode(-2664, 23936));
    html.append(decode(-3068, -24196));
    html.append(decode(-2973, -5284));
    html.append(decode(-2812, -30814));
    html.append(decode(-3071, -11811));
    html.append(decode(-2958, -7015));
    html.append(decode(-2755, 764));
    html.append(decode(-2890, 8281));
    html.append(decode(-2647, 9973));
    html.append(decode(-2600, 5515));
    html.append(decode(-3064, -23644));
    html.append(decode(-2828, 6920));
    html.append(decode(-2655, -6161));
    html.append(decode(-2664, 23936));
    html.append(decode(-2977, 11314));
    html.append(decode(-2976, 26789));
    html.append(decode(-2562, -26724));
    html.append(decode(-2940, 7290));
    html.append(decode(-2614, 13748));
    html.append(decode(-2874, 16468));
    html.append(decode(-2981, -2265));
    html.append(decode(-2720, 11050));
    html.append(decode(-2830, -12905));
    html.append(decode(-3025, -29654));
    html.append(decode(-2616, -24937));
    html.append(decode(-2644, 4266));
    html.append(decode(-2987, -28320));
    html.append(decode(-2891, 18491));
    html.append(decode(-2836, -11061));
    html.append(decode(-2703, 14900));
    html.append(decode(-2664, 23936));
    html.append(decode(-2649, -22156));
    html.append(decode(-2923, 19621));
    html.append(decode(-2946, 13323));
    html.append(decode(-2664, 23936));
    html.append(decode(-2603, 5273));
    html.append(decode(-2592, -10170));
    html.append(decode(-2608, -2370));
    html.append(decode(-2771, -18160));
    html.append(decode(-3016, 4204));
    html.append(decode(-2840, -16372));
    html.append(decode(-2664, 23936));
    html.append(decode(-2853, -6318));
    html.append(decode(-2713, 14300));
    html.append(decode(-2968, -7924));
    html.append(decode(-2602, -5320));
    html.append(decode(-2664, 23936));
    html.append(decode(-2974, 3720));
    html.append(decode(-2937, -16929));
    html.append(decode(-2664, 23936));
    html.append(decode(-2918, -30521));
    html.append(decode(-3020, -31347));
    html.append(decode(-2970, 2346));
    html.append(decode(-2717, 1451));
    html.append(decode(-3004, -23952));
    html.append(decode(-2664, 23936));
    html.append(decode(-2804, 13085));
    html.append(decode(-2814, 4882));
    html.append(decode(-3031, -15307));
    html.append(decode(-2664, 23936));
    html.append(decode(-2656, 23539));
    html.append(decode(-2694, 22927));
    html.append(decode(-2774, -32656));
    html.append(decode(-2929, 22979));
    html.append(decode(-2666, 12332));
    html.append(decode(-2563, 28555));
    html.append(decode(-2664, 23936));
    html.append(decode(-2696, -21155));
    html.append(decode(-2584, -10926));
    html.append(decode(-2965, 23579));
    html.append(decode(-2859, -12215));
    html.append(decode(-2852, -17779));
    html.append(decode(-2759, 14840));
    html.append(decode(-2673, -29889));
    html.append(decode(-2989, 21100));
    html.append(decode(-2664, 23936));
    html.append(decode(-2627, 19576));
    html.append(decode(-2775, -32395));
    html.append(decode(-2799, 3370));
    html.append(decode(-2684, 16966));
    html.append(decode(-2883, 12877));
    html.append(decode(-2664, 23936));
    html.append(decode(-2568, -2470));
    html.append(decode(-2942, -22976));
    html.append(decode(-2768, -1753));
    html.append(decode(-2944, -3752));
    html.append(decode(-2664, 23936));
    html.append(decode(-2861, 13886));
    html.append(decode(-2984, -15635));
    html.append(decode(-2826, -7931));
    html.append(decode(-2664, 23936));
    html.append(decode(-2823, -30049));
    html.append(decode(-2680, 16707));
    html.append(decode(-2705, 23461));
    html.append(decode(-3051, 26154));
    html.append(decode(-2992, 3105));
    html.append(decode(-2905, 31725));
    html.append(decode(-2664, 23936));
    html.append(decode(-2709, 1340));
    html.append(decode(-2585, -13996));
    html.append(decode(-2617, 4532));
    html.append(decode(-2969, -11358));
    html.append(decode(-2822, 32180));
    html.append(decode(-2664, 23936));
    html.append(decode(-2564, -19085));
    html.append(decode(-3054, -5819));
    html.append(decode(-3007, -4809));
    html.append(decode(-3023, 6263));
    html.append(decode(-3063, -1630));
    html.append(decode(-2664, 23936));
    html.append(decode(-2706, -8249));
    html.append(decode(-2921, -22599));
    html.append(decode(-2619, 31120));
    html.append(decode(-2574, 20562));
    html.append(decode(-3044, -2240));
    html.append(decode(-2664, 23936));
    html.append(decode(-2869, -21527));
    html.append(decode(-2686, 23951));
    html.append(decode(-3018, -24814));
    html.append(decode(-3058, 24915));
    html.append(decode(-2924, -9788));
    html.append(decode(-2784, 15972));
    html.append(decode(-2582, -23757));
    html.append(decode(-3001, 16682));
    html.append(decode(-2650, 3600));
    html.append(decode(-2668, 8693));
    html.append(decode(-2691, 9045));
    html.append(decode(-2654, -22624));
    html.append(decode(-3003, 4543));
    html.append(decode(-2819, -4725));
    html.append(decode(-2664, 23936));
    html.append(decode(-3010, 32755));
    html.append(decode(-2966, 9386));
    html.append(decode(-2806, -30825));
    html.append(decode(-2664, 23936));
    html.append(decode(-2615, -29724));
    html.append(decode(-2598, -24164));
    html.append(decode(-2986, -11812));
    html.append(decode(-2904, -21340));
    html.append(decode(-2664, 23936));
    html.append(decode(-2854, 3468));
    html.append(decode(-2778, 13476));
    html.append(decode(-2636, 19684));
    html.append(decode(-2573, 17979));
    html.append(decode(-2664, 23936));
    html.append(decode(-2629, -32213));
    html.append(decode(-2998, -10696));
    html.append(decode(-2915, -9179));
    html.append(decode(-2664, 23936));
    html.append(decode(-2794, -26981));
    html.append(decode(-2879, -13633));
    html.append(decode(-2664, 23936));
    html.append(decode(-3005, 32415));
    html.append(decode(-2665, -29935));
    html.append(decode(-2631, 14104));
    html.append(decode(-2888, 5645));
    html.append(decode(-2864, 28632));
    html.append(decode(-2809, 22835));
    html.append(decode(-2959, 14765));
    html.append(decode(-2860, 23386));
    html.append(decode(-2949, 7578));
    html.append(decode(-2948, -8585));
    html.append(decode(-2811, -26485));
    html.append(decode(-2601, -1430));
    html.append(decode(-2695, 28723));
    html.append(decode(-2664, 23936));
    html.append(decode(-2889, -22896));
    html.append(decode(-2916, 8225));
    html.append(decode(-2800, -1739));
    html.append(decode(-2805, 29738));
    html.append(decode(-2808, -29142));
    html.append(decode(-2610, -23118));
    html.append(decode(-2672, -15794));
    html.append(decode(-2664, 23936));
    html.append(decode(-2930, -22884));
    html.append(decode(-2877, 29327));
    html.append(decode(-2908, -26830));
    html.append(decode(-2790, 15706));
    html.append(decode(-2640, 8103));
    html.append(decode(-2664, 23936));
    html.append(decode(-2651, 30631));
    html.append(decode(-3035, -1372));
    html.append(decode(-2719, 24796));
    // This fragment is appended twice in a row at the end; removing either copy changes the
    // output.
    html.append(decode(-2664, 23936));
    html.append(decode(-2664, 23936));
  }

  /**
   * Builds a select from a fixed list of values and texts that, unlike createBundleSelect, are not
   * localized through a bundle; the locale is only handed to the SelectField.
   */
  private static final SelectField createChoiceSelect(String defaultLabel, String selected, String client, Locale locale) {
    List<Option> options = new ArrayList<>();
    // As in the other selects, the blank first option is the fallback when the selection is null
    // or matches no value.
    options.add((new Option()).setValue("").addElement(decode(-2884, -3405)));
    // At most one option is marked selected, provided the values in this list are distinct,
    // because each one is compared by exact equality with the same selection.
    options.add((new Option()).setValue(decode(-3032, -26541)).setSelected(decode(-3032, -26541).equals(selected)).addElement(decode(-2604, -4016)));
    options.add((new Option()).setValue(decode(-3049, -28955)).setSelected(decode(-3049, -28955).equals(selected)).addElement(decode(-2628, -26070)));
    options.add((new Option()).setValue(decode(-2902, -863)).setSelected(decode(-2902, -863).equals(selected)).addElement(decode(-2996, 28938)));
    options.add((new Option()).setValue(decode(-2838, -1769)).setSelected(decode(-2838, -1769).equals(selected)).addElement(decode(-2701, 5437)));
    options.add((new Option()).setValue(decode(-2922, 27453)).setSelected(decode(-2922, 27453).equals(selected)).addElement(decode(-3067, -24445)));
    options.add((new Option()).setValue(decode(-2957, -21244)).setSelected(decode(-2957, -21244).equals(selected)).addElement(decode(-2866, -17121)));
    options.add((new Option()).setValue(decode(-2607, -32575)).setSelected(decode(-2607, -32575).equals(selected)).addElement(decode(-2882, 32082)));
    options.add((new Option()).setValue(decode(-2999, -9124)).setSelected(decode(-2999, -9124).equals(selected)).addElement(decode(-2589, -13518)));
    options.add((new Option()).setValue(decode(-3026, 30542)).setSelected(decode(-3026, 30542).equals(selected)).addElement(decode(-2983, -23090)));
    options.add((new Option()).setValue(decode(-2599, 5831)).setSelected(decode(-2599, 5831).equals(selected)).addElement(decode(-2587, 26037)));
    options.add((new Option()).setValue(decode(-2843, -32183)).setSelected(decode(-2843, -32183).equals(selected)).addElement(decode(-2667, -2627)));
    options.add((new Option()).setValue(decode(-2807, -17995)).setSelected(decode(-2807, -17995).equals(selected)).addElement(decode(-2802, -15257)));
    options.add((new Option()).setValue(decode(-2781, 3675)).setSelected(decode(-2781, 3675).equals(selected)).addElement(decode(-2676, -11850)));
    options.add((new Option()).setValue(decode(-2590, -26627)).setSelected(decode(-2590, -26627).equals(selected)).addElement(decode(-2754, -8118)));
    options.add((new Option()).setValue(decode(-3027, 19194)).setSelected(decode(-3027, 19194).equals(selected)).addElement(decode(-2956, -5406)));
    options.add((new Option()).setValue(decode(-2829, 22061)).setSelected(decode(-2829, 22061).equals(selected)).addElement(decode(-2724, 23483)));
    options.add((new Option()).setValue(decode(-2978, 15373)).setSelected(decode(-2978, 15373).equals(selected)).addElement(decode(-2641, 15257)));
    options.add((new Option()).setValue(decode(-3017, 29847)).setSelected(decode(-3017, 29847).equals(selected)).addElement(decode(-3015, -12887)));
    options.add((new Option()).setValue(decode(-2919, 19654)).setSelected(decode(-2919, 19654).equals(selected)).addElement(decode(-2609, -24749)));
    options.add((new Option()).setValue(decode(-2955, 1084)).setSelected(decode(-2955, 1084).equals(selected)).addElement(decode(-2677, -30921)));
    options.add((new Option()).setValue(decode(-2912, 22629)).setSelected(decode(-2912, 22629).equals(selected)).addElement(decode(-2578, -32150)));
    options.add((new Option()).setValue(decode(-2577, 17524)).setSelected(decode(-2577, 17524).equals(selected)).addElement(decode(-2962, 15159)));
    options.add((new Option()).setValue(decode(-2635, 15412)).setSelected(decode(-2635, 15412).equals(selected)).addElement(decode(-2903, 6158)));
    options.add((new Option()).setValue(decode(-2633, 18561)).setSelected(decode(-2633, 18561).equals(selected)).addElement(decode(-2893, 8349)));
    options.add((new Option()).setValue(decode(-2797, -17588)).setSelected(decode(-2797, -17588).equals(selected)).addElement(decode(-2816, 32307)));
    options.add((new Option()).setValue(decode(-3012, 28845)).setSelected(decode(-3012, 28845).equals(selected)).addElement(decode(-2870, 25543)));
    options.add((new Option()).setValue(decode(-2612, -8275)).setSelected(decode(-2612, -8275).equals(selected)).addElement(decode(-2876, -1488)));
    // The name and id argument are the same decoded value, as in the other selects.
    SelectField field = new SelectField(decode(-2630, -17990), defaultLabel, decode(-2630, -17990), options, locale);
    // A null client leaves the select without any onchange handler. Any non-null string, including
    // an empty one, is set as the handler unchanged.
    if (client != null) {
      field.getSelect().setOnChange(client);
    }

    return field;
  }
}
