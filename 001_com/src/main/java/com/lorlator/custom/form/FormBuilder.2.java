package com.lorlator.custom.form;

import com.lorlator.logic.business.access.AccessPolicy;
import com.lorlator.util.HtmlUtil;
import com.lorlator.view.BaseView;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TD;

/**
 * Builds HTML fragments for a form: label and input cell pairs, drop-down fields, and a fixed
 * header block. Every method appends to or returns new objects and keeps no state between calls.
 */
public final class FormBuilder extends BaseView {
    private final AccessPolicy model;

    /**
     * Appends two table cells to the builder, the label cell first and then the input cell, so
     * each call adds one label-and-input pair to the current row. The caller must open and close
     * the surrounding row.
     */
    private final void appendCell(StringBuilder builder, String key, boolean required, String name, String value,
            int maxlength, int size) {
        // A null name becomes an empty string through defaultString, so the widget never receives
        // null for it. Value and key are passed through unchanged.
        AttributeWidget widget = HtmlUtil.createWidget(value, StringUtils
                .defaultString(name), size, maxlength, key);

        // The label cell and the input cell get the same alignment and width, so the pair lines
        // up. Change both cells together.
        TD td = new TD().setAlign(decodeString(3050, 13343));
        td.setWidth(decodeString(2812, -17243));
        // required fields are marked with an asterisk before the label
        if (required) td.addElement("*");
        td.addElement(widget.getLabel());

        TD td3 = new TD().setAlign(decodeString(3050, 13343));
        td3.setWidth(decodeString(2812, -17243));
        td3.addElement(widget.getInput());

        // The order of these two appends sets the on-screen order, so swapping them puts the input
        // before its label.
        builder.append(td);
        builder.append(td3);
    }

    /**
     * Builds the type drop-down with a blank first entry followed by five fixed entries. Each
     * fixed entry is marked selected only when its value equals key exactly. A null or unmatched
     * key leaves no entry marked, and the blank one is never marked explicitly.
     */
    private static final SelectField createTypeSelect(ResourceBundle res, String key, String value) {
        // Raw List, as the SelectField constructor receives it. Only Option elements are added
        // here.
        List options = new ArrayList();
        // The blank entry has an empty value, so choosing it submits an empty string.
        options.add(new Option().setValue("").addElement(decodeString(2744, 26280)));
        // The visible labels come from the resource bundle, so they follow the bundle's locale. A
        // missing bundle key makes getString throw MissingResourceException, and the whole select
        // fails to build.
        options.add(new Option().setValue(decodeString(2594, 31749)).setSelected(decodeString(2594, 31749).equals(key)).addElement(res.getString(decodeString(2566, 30812))));
        options.add(new Option().setValue(decodeString(2601, -20822)).setSelected(decodeString(2601, -20822).equals(key)).addElement(res.getString(decodeString(2664, 24930))));
        options.add(new Option().setValue(decodeString(2920, -11905)).setSelected(decodeString(2920, -11905).equals(key)).addElement(res.getString(decodeString(2890, -2508))));
        options.add(new Option().setValue(decodeString(2596, -2951)).setSelected(decodeString(2596, -2951).equals(key)).addElement(res.getString(decodeString(2833, -17704))));
        options.add(new Option().setValue(decodeString(3058, -23813)).setSelected(decodeString(3058, -23813).equals(key)).addElement(res.getString(decodeString(2714, 15104))));

        // The same string is passed in both identifier positions, so the field's name and
        // identifier stay equal. The bundle's locale is handed on, so the field is rendered in the
        // same locale as the labels.
        SelectField select = new SelectField(decodeString(2748, -9687), value, decodeString(2748, -9687), options, res.getLocale());
        // Attaches a fixed change handler to the underlying select element. Every type drop-down
        // gets the same handler.
        select.getSelect().setOnChange(decodeString(2753, 2134));
        return select;
    }

    /**
     * Builds a drop-down that holds only the blank entry, so nothing but an empty string can be
     * submitted from it until other code adds options.
     */
    private static SelectField createEmptySelect(String name, Locale locale) {
        List options = new ArrayList();
        options.add(new Option().setValue("").addElement(decodeString(2744, 26280)));
        // The name parameter is passed in the value position, and the field's name and identifier
        // come from one fixed string.
        SelectField select = new SelectField(decodeString(2719, -10721), name, decodeString(2719, -10721), options, locale);
        // Sets the element id to the same fixed string, so there is exactly one element with this
        // id per page. Rendering two of these selects on one page would duplicate the id.
        select.getSelect().setID(decodeString(2719, -10721));
        return select;
    }

    /**
     * Appends a fixed header block piece by piece. It takes no input, so the output is always the
     * same. The pieces are concatenated in call order, so inserting, removing or reordering a line
     * changes the resulting markup.
     */
    private static final void appendHeader(StringBuilder sb) {
        // Nothing is added between pieces. Any separators must already be part of the appended
        // strings.
        sb.append(decodeString(2790, 28948));
        sb.append(decodeString(2991, -4176));
        sb.append(decodeString(2617, -26500));
        sb.append(decodeString(2971, -31106));
        sb.append(decodeString(2922, 21345));
        sb.append(decodeString(2953, -4955));
        sb.append(decodeString(2721, 10237));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2665, -5512));
        sb.append(decodeString(2700, -30973));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2999, -14079));
        sb.append(decodeString(3067, 23431));
        sb.append(decodeString(2826, -9725));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2814, 10645));
        sb.append(decodeString(2793, 26390));
        sb.append(decodeString(2834, -1088));
        sb.append(decodeString(2902, -9250));
        sb.append(decodeString(2593, 4638));
        sb.append(decodeString(2948, -19570));
        sb.append(decodeString(2996, -13231));
        sb.append(decodeString(2570, 29479));
        sb.append(decodeString(2970, 10332));
        sb.append(decodeString(2908, -6546));
        sb.append(decodeString(2724, -32226));
        sb.append(decodeString(2575, 26408));
        sb.append(decodeString(3015, -23618));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3010, 30413));
        sb.append(decodeString(2793, 26390));
        sb.append(decodeString(2834, -1088));
        sb.append(decodeString(2778, -27532));
        sb.append(decodeString(2893, 6785));
        sb.append(decodeString(2993, -16856));
        sb.append(decodeString(3045, -1267));
        sb.append(decodeString(2926, -6456));
        sb.append(decodeString(3069, 19421));
        sb.append(decodeString(2870, -5144));
        sb.append(decodeString(2813, 15284));
        sb.append(decodeString(3019, -20879));
        sb.append(decodeString(2588, 27665));
        sb.append(decodeString(2598, -29020));
        sb.append(decodeString(2579, 19597));
        sb.append(decodeString(2877, -24851));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2875, 16616));
        sb.append(decodeString(2793, 26390));
        sb.append(decodeString(2834, -1088));
        sb.append(decodeString(2975, 16653));
        sb.append(decodeString(2672, -22537));
        sb.append(decodeString(2747, 17984));
        sb.append(decodeString(2670, 3151));
        sb.append(decodeString(2873, 22215));
        sb.append(decodeString(2613, 8821));
        sb.append(decodeString(2716, 31375));
        sb.append(decodeString(3007, -6718));
        sb.append(decodeString(3065, 30934));
        sb.append(decodeString(2582, -7117));
        sb.append(decodeString(2966, 8512));
        sb.append(decodeString(2695, -24563));
        sb.append(decodeString(2689, 19320));
        sb.append(decodeString(2785, -7492));
        sb.append(decodeString(2989, -18635));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3042, 6623));
        sb.append(decodeString(2793, 26390));
        sb.append(decodeString(2834, -1088));
        sb.append(decodeString(2874, 25278));
        sb.append(decodeString(3071, -31166));
        sb.append(decodeString(3054, 9958));
        sb.append(decodeString(2666, 21123));
        sb.append(decodeString(2746, 27801));
        sb.append(decodeString(3006, -15798));
        sb.append(decodeString(2607, -8058));
        sb.append(decodeString(3057, 17655));
        sb.append(decodeString(2729, -8980));
        sb.append(decodeString(2646, -23756));
        sb.append(decodeString(3009, 14477));
        sb.append(decodeString(2571, 655));
        sb.append(decodeString(2898, -11712));
        sb.append(decodeString(2604, 23038));
        sb.append(decodeString(2906, -11912));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2910, 31171));
        sb.append(decodeString(2913, -30135));
        sb.append(decodeString(2764, -20728));
        sb.append(decodeString(2793, 26390));
        sb.append(decodeString(2713, 7955));
        sb.append(decodeString(3061, -17858));
        sb.append(decodeString(2619, 22994));
        sb.append(decodeString(2852, -7150));
        sb.append(decodeString(3003, 15469));
        sb.append(decodeString(2740, -29085));
        sb.append(decodeString(2677, 8252));
        sb.append(decodeString(2878, 8009));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2737, -16084));
        sb.append(decodeString(2694, 29917));
        sb.append(decodeString(2956, 6646));
        sb.append(decodeString(2840, 30794));
        sb.append(decodeString(2561, -18992));
        sb.append(decodeString(2933, 23725));
        sb.append(decodeString(2763, -13092));
        sb.append(decodeString(2794, 5228));
        sb.append(decodeString(3044, -14416));
        sb.append(decodeString(2781, 3302));
        sb.append(decodeString(2597, 24399));
        sb.append(decodeString(3002, 21099));
        sb.append(decodeString(2772, -26772));
        sb.append(decodeString(2914, -19273));
        sb.append(decodeString(2572, -27620));
        sb.append(decodeString(2574, 21284));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2562, 28492));
        sb.append(decodeString(2576, 22035));
        sb.append(decodeString(2951, -5359));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2857, -6777));
        sb.append(decodeString(2569, -21422));
        sb.append(decodeString(2731, -11330));
        sb.append(decodeString(2945, -17651));
        sb.append(decodeString(2841, -20445));
        sb.append(decodeString(2722, 342));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2905, -12634));
        sb.append(decodeString(3032, -18446));
        sb.append(decodeString(2925, -9311));
        sb.append(decodeString(2602, -4881));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2871, -30914));
        sb.append(decodeString(3011, -7752));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2853, -5885));
        sb.append(decodeString(2815, 15197));
        sb.append(decodeString(2927, 16942));
        sb.append(decodeString(2796, -26854));
        sb.append(decodeString(3027, 26501));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2609, -2392));
        sb.append(decodeString(2802, -7325));
        sb.append(decodeString(2723, -13604));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2917, 12234));
        sb.append(decodeString(2711, -13092));
        sb.append(decodeString(2856, -14826));
        sb.append(decodeString(2755, 20505));
        sb.append(decodeString(2807, -19749));
        sb.append(decodeString(2603, 6798));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3063, -11334));
        sb.append(decodeString(2769, -9503));
        sb.append(decodeString(3034, 12235));
        sb.append(decodeString(2732, -4522));
        sb.append(decodeString(2879, -30303));
        sb.append(decodeString(3022, -14195));
        sb.append(decodeString(2882, 12437));
        sb.append(decodeString(2964, -30060));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3031, 568));
        sb.append(decodeString(2577, 8809));
        sb.append(decodeString(2846, -26675));
        sb.append(decodeString(2703, -2334));
        sb.append(decodeString(3028, 9324));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2799, -23541));
        sb.append(decodeString(3055, -21854));
        sb.append(decodeString(2600, 1779));
        sb.append(decodeString(2892, -29688));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3025, -6293));
        sb.append(decodeString(2957, -25953));
        sb.append(decodeString(2642, 12492));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2705, 7460));
        sb.append(decodeString(2864, 25303));
        sb.append(decodeString(2992, -3950));
        sb.append(decodeString(2973, 24213));
        sb.append(decodeString(2760, 6217));
        sb.append(decodeString(2730, -15597));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2674, -15803));
        sb.append(decodeString(2934, 9046));
        sb.append(decodeString(3070, 1706));
        sb.append(decodeString(2931, -8685));
        sb.append(decodeString(2822, 6910));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2983, -24479));
        sb.append(decodeString(2585, 20698));
        sb.append(decodeString(2616, 16476));
        sb.append(decodeString(2830, -5580));
        sb.append(decodeString(2788, 20583));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3001, -17587));
        sb.append(decodeString(2969, 30367));
        sb.append(decodeString(2692, -20142));
        sb.append(decodeString(2842, -21557));
        sb.append(decodeString(2683, -20249));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2663, 10678));
        sb.append(decodeString(2895, 7394));
        sb.append(decodeString(3018, 20689));
        sb.append(decodeString(2686, 6768));
        sb.append(decodeString(2643, -24851));
        sb.append(decodeString(2863, 27696));
        sb.append(decodeString(2682, -17957));
        sb.append(decodeString(2835, 28850));
        sb.append(decodeString(2789, -26114));
        sb.append(decodeString(2620, -11000));
        sb.append(decodeString(2727, -23214));
        sb.append(decodeString(2710, 11068));
        sb.append(decodeString(2717, 12321));
        sb.append(decodeString(2867, 13043));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2821, -25230));
        sb.append(decodeString(2606, 8684));
        sb.append(decodeString(2783, 7602));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2843, -3010));
        sb.append(decodeString(3017, -23669));
        sb.append(decodeString(2985, -10903));
        sb.append(decodeString(2932, -23210));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3026, -23914));
        sb.append(decodeString(3043, -13654));
        sb.append(decodeString(2709, 324));
        sb.append(decodeString(2806, -26655));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2924, 27850));
        sb.append(decodeString(2739, -22285));
        sb.append(decodeString(2784, -16478));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2949, 3949));
        sb.append(decodeString(2997, 10405));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2972, 3211));
        sb.append(decodeString(2935, -11425));
        sb.append(decodeString(2578, -19528));
        sb.append(decodeString(2811, -10004));
        sb.append(decodeString(2667, -17739));
        sb.append(decodeString(3012, -8586));
        sb.append(decodeString(2881, -5926));
        sb.append(decodeString(3035, 15878));
        sb.append(decodeString(2708, -18034));
        sb.append(decodeString(2563, -1706));
        sb.append(decodeString(2832, 16533));
        sb.append(decodeString(3066, 8328));
        sb.append(decodeString(2756, -11300));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3049, -16615));
        sb.append(decodeString(2718, 28338));
        sb.append(decodeString(2976, 9417));
        sb.append(decodeString(2791, 23835));
        sb.append(decodeString(3064, -13034));
        sb.append(decodeString(2959, 20091));
        sb.append(decodeString(3029, 5272));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(2590, 11673));
        sb.append(decodeString(2706, 25167));
        sb.append(decodeString(2767, 3779));
        sb.append(decodeString(2860, -4134));
        sb.append(decodeString(2848, -27221));
        sb.append(decodeString(2937, 4318));
        sb.append(decodeString(3024, -14173));
        sb.append(decodeString(2965, -3230));
        sb.append(decodeString(3051, 19109));
        sb.append(decodeString(2937, 4318));
        // The last piece is appended twice in a row, and the output ends with two copies of it.
        sb.append(decodeString(2937, 4318));
    }

    /**
     * Builds a drop-down with a blank entry plus a long fixed list. Unlike the type select, the
     * labels here are fixed strings, not bundle lookups, so they do not change with the locale.
     * The locale is still passed to SelectField.
     */
    private static final SelectField createOptionSelect(String key, String value, String onchangeEvent, Locale locale) {
        // Raw List of Option elements, in display order.
        List options = new ArrayList();
        // The blank entry submits an empty string and is never marked selected explicitly.
        options.add(new Option().setValue("").addElement(decodeString(2744, 26280)));
        // An entry is selected when its value equals the value argument, compared with equals on
        // the constant. A null value matches nothing and does not throw. Duplicate option values
        // would mark more than one entry.
        options.add(new Option().setValue(decodeString(2701, 23644)).setSelected(decodeString(2701, 23644).equals(value)).addElement(decodeString(2608, -21469)));
        options.add(new Option().setValue(decodeString(2839, -26117)).setSelected(decodeString(2839, -26117).equals(value)).addElement(decodeString(2573, 25706)));
        options.add(new Option().setValue(decodeString(2691, 27973)).setSelected(decodeString(2691, 27973).equals(value)).addElement(decodeString(2888, -24846)));
        options.add(new Option().setValue(decodeString(2978, -27206)).setSelected(decodeString(2978, -27206).equals(value)).addElement(decodeString(2936, 19765)));
        options.add(new Option().setValue(decodeString(2823, 8251)).setSelected(decodeString(2823, 8251).equals(value)).addElement(decodeString(3004, 25324)));
        options.add(new Option().setValue(decodeString(2918, 25976)).setSelected(decodeString(2918, 25976).equals(value)).addElement(decodeString(2560, 27645)));
        options.add(new Option().setValue(decodeString(2801, 11278)).setSelected(decodeString(2801, 11278).equals(value)).addElement(decodeString(2690, 11896)));
        options.add(new Option().setValue(decodeString(2567, -14860)).setSelected(decodeString(2567, -14860).equals(value)).addElement(decodeString(2736, 470)));
        options.add(new Option().setValue(decodeString(2726, 19645)).setSelected(decodeString(2726, 19645).equals(value)).addElement(decodeString(2804, -14083)));
        options.add(new Option().setValue(decodeString(2916, -25907)).setSelected(decodeString(2916, -25907).equals(value)).addElement(decodeString(3036, -25813)));
        options.add(new Option().setValue(decodeString(2861, -27120)).setSelected(decodeString(2861, -27120).equals(value)).addElement(decodeString(2580, -7654)));
        options.add(new Option().setValue(decodeString(2734, -1232)).setSelected(decodeString(2734, -1232).equals(value)).addElement(decodeString(3005, 3591)));
        options.add(new Option().setValue(decodeString(2869, 12705)).setSelected(decodeString(2869, 12705).equals(value)).addElement(decodeString(2939, 14490)));
        options.add(new Option().setValue(decodeString(2787, -1456)).setSelected(decodeString(2787, -1456).equals(value)).addElement(decodeString(3021, -15228)));
        options.add(new Option().setValue(decodeString(2618, 16347)).setSelected(decodeString(2618, 16347).equals(value)).addElement(decodeString(2829, -14706)));
        options.add(new Option().setValue(decodeString(2777, 28618)).setSelected(decodeString(2777, 28618).equals(value)).addElement(decodeString(2919, -19697)));
        options.add(new Option().setValue(decodeString(3000, -6281)).setSelected(decodeString(3000, -6281).equals(value)).addElement(decodeString(2741, 4141)));
        options.add(new Option().setValue(decodeString(2954, 21451)).setSelected(decodeString(2954, 21451).equals(value)).addElement(decodeString(2850, 22224)));
        options.add(new Option().setValue(decodeString(2800, -32584)).setSelected(decodeString(2800, -32584).equals(value)).addElement(decodeString(2990, -30443)));
        options.add(new Option().setValue(decodeString(2661, -13695)).setSelected(decodeString(2661, -13695).equals(value)).addElement(decodeString(2610, 26868)));
        options.add(new Option().setValue(decodeString(2565, -4784)).setSelected(decodeString(2565, -4784).equals(value)).addElement(decodeString(2605, -17312)));
        options.add(new Option().setValue(decodeString(3038, 9302)).setSelected(decodeString(3038, 9302).equals(value)).addElement(decodeString(2847, 17726)));
        options.add(new Option().setValue(decodeString(2657, 24803)).setSelected(decodeString(2657, 24803).equals(value)).addElement(decodeString(2688, 13534)));
        options.add(new Option().setValue(decodeString(2929, 17195)).setSelected(decodeString(2929, 17195).equals(value)).addElement(decodeString(2887, -1358)));
        options.add(new Option().setValue(decodeString(2645, 28025)).setSelected(decodeString(2645, 28025).equals(value)).addElement(decodeString(2988, -29767)));
        options.add(new Option().setValue(decodeString(2614, 16578)).setSelected(decodeString(2614, 16578).equals(value)).addElement(decodeString(2696, -28177)));
        options.add(new Option().setValue(decodeString(2681, 11098)).setSelected(decodeString(2681, 11098).equals(value)).addElement(decodeString(2693, 11454)));

        // key is passed where the other selects pass value, and the fixed string serves as both
        // the field's name and its identifier.
        SelectField select = new SelectField(decodeString(2640, -4489), key, decodeString(2640, -4489), options, locale);
        // The change handler is optional. A null onchangeEvent leaves the select without one,
        // while an empty string is still set.
        if (onchangeEvent != null) select.getSelect().setOnChange(onchangeEvent);
        return select;
    }
}
