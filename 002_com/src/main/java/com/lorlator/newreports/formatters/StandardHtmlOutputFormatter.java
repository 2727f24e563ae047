package com.lorlator.newreports.formatters;

import com.lorlator.appl.user.User;
import com.lorlator.db.Clock2;
import com.lorlator.loader2.ReportCell;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.text.HtmlEscaper;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.table.HeaderCell;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.H1;
import org.apache.ecs.html.Input;

public final class StandardHtmlOutputFormatter implements OutputFormatter
{
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Builds the encoded string table from chunked character data.
    static
    {
        String[] strings = new String[127];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        outer: while (true) {
            int key = 91;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                int currentPhase = phase;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int chunkKey = key;
                boolean checkDone;
                if (charCount <= 1) {
                    checkDone = false;
                } else {
                    checkDone = true;
                }
                while (true) {
                    if (checkDone) {
                        if (charCount <= charIndex) {
                            String decoded = new String(chars).intern();
                            switch (currentPhase) {
                                case 0:
                                    strings[count++] = decoded;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        break;
                                    }
                                    encodedStrings = strings;
                                    decodedStrings = new String[127];
                                    break outer;
                                default:
                                    strings[count++] = decoded;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u0004';
                                    position = -1;
                                    break;
                            }
                            key = 76;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            phase = 0;
                            break;
                        }
                        checkDone = false;
                        continue;
                    }
                    int xorKey = chunkKey;
                    char[] target = chars;
                    int targetIndex = charIndex;
                    while (true) {
                        char current = target[targetIndex];
                        int mask;
                        switch (charIndex % 7) {
                            case 0:
                                mask = 201;
                                break;
                            case 1:
                                mask = 22;
                                break;
                            case 2:
                                mask = 237;
                                break;
                            case 3:
                                mask = 3;
                                break;
                            case 4:
                                mask = 205;
                                break;
                            case 5:
                                mask = 147;
                                break;
                            default:
                                mask = 242;
                                break;
                        }
                        target[targetIndex] = (char) (current ^ (xorKey ^ mask));
                        charIndex++;
                        if (chunkKey != 0) {
                            checkDone = true;
                            break;
                        }
                        xorKey = chunkKey;
                        target = chars;
                        targetIndex = chunkKey;
                    }
                }
            }
        }
    }

    private final PrintWriter writer;
    private final HtmlHelper options;
    private final String title;
    private final Locale locale;
    private final ResourceBundle messages;
    private final boolean compactMode;

    private int rowIndex = 0;
    private boolean tableOpen = false;
    private boolean writeFailed = false;

    private String[] columns;

    private CalendarFactory dateStyle;

    public CalendarFactory getDateStyle()
    {
        return this.dateStyle;
    }

    public StandardHtmlOutputFormatter(PrintWriter writer, User user, String title, HtmlHelper options, boolean compactMode)
    {
        this.writer = writer;
        this.title = title;
        this.messages = LocaleMessages.getBundle(user.getLocale());
        this.dateStyle = user.getCalendarFactory();
        this.locale = user.getLocale();
        this.options = options;
        this.compactMode = compactMode;
    }

    @Override
    public final void writeHeader(String reportTitle, String clientName, String... columns)
    {
        writeHeader(reportTitle, clientName, null, columns);
    }

    @Override
    public final void writeHeader(String reportTitle, String clientName, String context, String... columns)
    {
        this.columns = columns.clone();

        escapeCells(this.columns);

        writer.print(title);
        writer.println(new StringBuilder().toString());
        writer.println(new H1().addElement(reportTitle));
        writer.println(decode(-25795, -10625));
        writer.println(decode(-25763, 27040) + StringEscapeUtils.escapeHtml4(clientName) + decode(-25849, 16777)
                + EKPDate.showDate(Clock2.now(), true, messages.getLocale(), dateStyle) + decode(-25834, 15148));

        if (context != null)
        {
            writer.println(decode(-25763, 27040) + StringEscapeUtils.escapeHtml4(context) + decode(-25834, 15148));
        }

    }

    @Override
    public final void writeCriteria(String[][] keyValues) {
        writeKeyValues(keyValues, decode(-25742, 9642));
    }

    private final void writeKeyValues(String[][] keyValues, String keyValuesTag) {
        if (keyValues != null) {
            for (String[] keyValue : keyValues) {
                if (Validate.isBlank(keyValue[0])) {
                    writer.println(decode(-25829, -8620) + StringEscapeUtils.escapeHtml4(keyValue[1]) + decode(-25752, 6566));
                } else {
                    writer.println(decode(-25829, -8620) + StringEscapeUtils.escapeHtml4(keyValue[0]) + decode(-25747, -17292) + decode(-25849, 16777) + decode(-25782, -14862) + StringEscapeUtils.escapeHtml4(keyValue[1]) + decode(-25752, 6566));
                }
            }
        }
    }

    @Override
    public final void finish() {
        finish((String[][]) null);
    }

    @Override
    public final void finish(String operations) {
        if (operations == null || operations.isEmpty()) {
            finish((String[][]) null);
            return;
        }
        int length = sizeOf((Object[]) columns);
        writer.println(decode(-25833, 8479));
        if (rowIndex == 0) {
            writer.println(decode(-25749, 2541));
            writer.println(decode(-25844, 31055) + length + decode(-25777, 6150) + decode(-25843, -31538) + decode(-25816, -27502));
            writer.print(operations);
            writer.println(decode(-25806, 16252));
        }

        writer.println(decode(-25799, 26794) + length + decode(-25776, -8756));

        Input button1 = FormFields.createButton(decode(-25753, -13588), messages.getString(decode(-25756, -715)));
        button1.setOnClick(decode(-25745, 27206));
        writer.print(button1);

        if (!options.isReadOnly() && !options.isEmbedded()) {
            writer.print(decode(-25761, 29521));
            Input button2 = FormFields.createButton(decode(-25750, -32591), messages.getString(decode(-25808, -375)));
            button2.setOnClick(decode(-25740, -4486));
            writer.print(button2);
        }

        writer.print(decode(-25761, 29521));
        Input button3 = FormFields.createButton(decode(-25853, -10609), messages.getString(decode(-25845, 19229)));
        button3.setOnClick(decode(-25778, 5006));
        writer.print(button3);

        writer.println(decode(-25850, 29268));

        writer.println(decode(-25784, -6000));

        writer.println(decode(-25748, 7971));

        writer.println(HtmlWriter.PAGE_SCRIPT);

        if (this.tableOpen)
        {
            writer.println(decode(-25751, 21287));
        }

        writer.println(decode(-25848, -4206));

        writer.println(decode(-25737, -14757));

        writer.flush();
    }

    @Override
    public final void finish(String[][] keyValues) {

        if (keyValues != null) {
            writeKeyValues(keyValues, decode(-25838, -4429));
        }
        int length = sizeOf((Object[]) columns);
        writer.println(decode(-25833, 8479));
        if (rowIndex == 0) {
            writer.println(decode(-25749, 2541));
            writer.println(decode(-25844, 31055) + length + decode(-25777, 6150) + decode(-25843, -31538) + decode(-25816, -27502));
            writer.print(messages.getString(decode(-25826, 16599)));
            writer.println(decode(-25806, 16252));
        }

        writer.println(decode(-25799, 26794) + length + decode(-25776, -8756));

        Input button1 = FormFields.createButton(decode(-25753, -13588), messages.getString(decode(-25756, -715)));
        button1.setOnClick(decode(-25745, 27206));
        writer.print(button1);

        if (!options.isReadOnly() && !options.isEmbedded()) {
            writer.print(decode(-25761, 29521));
            Input button2 = FormFields.createButton(decode(-25750, -32591), messages.getString(decode(-25808, -375)));
            button2.setOnClick(decode(-25740, -4486));
            writer.print(button2);
        }

        writer.print(decode(-25761, 29521));
        Input button3 = FormFields.createButton(decode(-25853, -10609), messages.getString(decode(-25845, 19229)));
        button3.setOnClick(decode(-25778, 5006));
        writer.print(button3);

        writer.println(decode(-25850, 29268));

        writer.println(decode(-25784, -6000));

        writer.println(decode(-25748, 7971));

        writer.println(HtmlWriter.PAGE_SCRIPT);

        if (this.tableOpen)
        {
            writer.println(decode(-25751, 21287));
        }

        writer.println(decode(-25848, -4206));

        writer.println(decode(-25737, -14757));

        writer.flush();
    }

    @Override
    public final void writeHeadings()
    {
        writeColumnHeaders(new CellValue[0]);
    }

    @Override
    public final void writeTotals(String[] cellValues, String[] columnHeaders)
    {
        this.tableOpen = true;

        escapeCells(cellValues);
        escapeCells(columnHeaders);

        int length = sizeOf((Object[]) columnHeaders);

        writer.println(decode(-25799, 26794) + length + "");

        writer.println(decode(-25733, 3978));

        for (int i = 0; i < sizeOf((Object[]) columnHeaders); i++) {

            if (Validate.isBlank(cellValues[i])) {
                cellValues[i] = decode(-25849, 16777);
            }

            writer.println(decode(-25749, 2541) + new HeaderCell(columnHeaders[i]).setClass(decode(-25825, -26099)));
            writer.println(decode(-25780, -4318) + cellValues[i] + decode(-25850, 29268));
            writer.println(decode(-25784, -6000));
        }

        writer.println(decode(-25748, 7971));
        writer.println(decode(-25801, -30527));
        ++rowIndex;
    }

    @Override
    public final void writeSubHeaders(String... headerValues)
    {
        this.tableOpen = true;
        int length = sizeOf((Object[]) headerValues);
        writer.println(decode(-25799, 26794) + length + "");

        writer.println(decode(-25823, -15895));

        for (int i = 0; i < sizeOf((Object[]) headerValues); i++) {
            writer.println(new HeaderCell(StringEscapeUtils.escapeHtml4(headerValues[i])).setClass(decode(-25815, 28099)));
        }

        writer.println(decode(-25769, 27865));
    }

    @Override
    public final void writeSeparator()
    {
        this.tableOpen = true;

        writer.println(decode(-25804, 24970));
        writer.println(decode(-25801, -30527));
    }

    @Override
    public final void writeGroupTitle(String title)
    {
        this.tableOpen = true;

        writer.println(decode(-25749, 2541) + new HeaderCell(StringEscapeUtils.escapeHtml4(title)).setColSpan(sizeOf((Object[]) columns)).setClass(decode(-25842, -22433)) + decode(-25784, -6000));
    }

    @Override
    public final void writeEmptyRow()
    {
        this.tableOpen = true;

        int length = sizeOf((Object[]) columns);
        writer.println(decode(-25837, 17446) + length + "" + decode(-25849, 16777) + decode(-25801, -30527));
    }

    @Override
    public final void writeLegend(String[][] values)
    {
        this.tableOpen = true;

        escapeRows(values);

        int rows = values.length;
        int columns = sizeOf((Object[]) this.columns);
        writer.println(decode(-25837, 17446) + columns + "");
        writer.println(decode(-25772, -18439));

        for (int i = 0; i < rows; ++i) {
            writer.println(decode(-25796, -6422) + values[i][0] + decode(-25771, 14426) + decode(-25849, 16777) + decode(-25849, 16777) + decode(-25849, 16777) + "" + decode(-25849, 16777) + decode(-25849, 16777) + decode(-25849, 16777) + decode(-25771, 14426) + values[i][1] + decode(-25801, -30527));
        }

        writer.println(decode(-25748, 7971));
        writer.println(decode(-25735, -30497));
    }

    @Override
    public final void writeIndentedLegend(String[][] values, int totalColumns)
    {
        this.tableOpen = true;

        escapeRows(values);

        int rows = values.length;
        int columns = sizeOf((Object[]) this.columns);

        for (int i = 0; i < rows; ++i) {
            writer.println(decode(-25814, 23074) + (totalColumns - 2) + ""
                    + values[i][0]
                    + decode(-25771, 14426)
                    + decode(-25849, 16777)
                    + decode(-25849, 16777)
                    + decode(-25849, 16777) + "" + decode(-25849, 16777) + decode(-25849, 16777) + decode(-25849, 16777) + decode(-25779, 19387) + (columns - totalColumns) + "" + values[i][1] + decode(-25801, -30527));
        }

        writer.println(decode(-25799, 26794) + columns + "" + decode(-25849, 16777) + decode(-25801, -30527));
    }

    private final void writeColumnHeaders(CellValue... subHeadings)
    {
        writer.println(decode(-25835, -1025));

        if (subHeadings != null)
        {
            for (CellValue eachCell : subHeadings) {
                writeRow(eachCell);
            }
        }

        writer.println(decode(-25749, 2541));

        for (int i = 0; i < sizeOf((Object[]) columns); i++) {
            writer.println(options.createSortableHeader(columns[i], null, messages));
        }

        writer.println(decode(-25784, -6000));
    }

    private static final int sizeOf(Object[] array) {
        if (array == null) return 0;
        else return array.length;
    }

    @Override
    public final void writeSingleChoice(ReportCell reportAnswer, int questionNumber, boolean showKey)
    {
        writeReportInfo(reportAnswer, questionNumber, true);

        String[][] choices = reportAnswer.getChoices();
        String selectedPossibleAnswer = reportAnswer.getSelectedAnswer();
        boolean multipleChoices = false;
        try
        {
            multipleChoices = Integer.parseInt(selectedPossibleAnswer) == 1;
        } catch (Exception e) {/*Do Nothing*/}

        for (int choice = 0; choice < choices[0].length; choice++)
        {
            writer.println(decode(-25822, 15615));
            writer.println(choices[0][choice]);

            writer.println(decode(-25788, 27566));

            writer.println(decode(-25832, 4767));
            writer.println(choices[1][choice]);

            writer.println(decode(-25788, 27566));

            writer.println(decode(-25832, 4767));
            writer.println(choices[2][choice]);

            if (showKey)
            {
                if (choice == 0 && multipleChoices) writer.println(decode(-25743, 15161) + messages.getString(decode(-25766, 16305)) + "");
                if (choice == 1 && !multipleChoices) writer.println(decode(-25743, 15161) + messages.getString(decode(-25766, 16305)) + "");
            }
            writer.println(decode(-25757, 15058));
        }

        writeFooter(reportAnswer.getQuestionText());
    }

    @Override
    public final void writeMultipleChoice(ReportCell reportAnswer, int questionNumber, boolean showKey)
    {
        writeReportInfo(reportAnswer, questionNumber, true);

        String[][] choices = reportAnswer.getChoices();
        boolean[] isAnswer = new boolean[choices[0].length];
        String selectedAnswers = reportAnswer.getSelectedAnswer();

        for (int i=1; i <= choices[0].length; i++)
        {
            isAnswer[i-1] = false;
            try
            {
                if (selectedAnswers.indexOf(i+"") > -1) isAnswer[i-1] = true;
            } catch (Exception e) {/*Do Nothing*/}
        }

        for (int choice = 0; choice < choices[0].length; choice++)
        {
            writer.println(decode(-25822, 15615));
            writer.println(choices[0][choice]);
            writer.println(decode(-25788, 27566));
            writer.println(decode(-25832, 4767));
            writer.println(choices[1][choice]);
            writer.println(decode(-25788, 27566));
            writer.println(decode(-25832, 4767));
            writer.println(choices[2][choice]);
            if (showKey && isAnswer[choice]) writer.println(decode(-25743, 15161) + messages.getString(decode(-25766, 16305)) + "");
            writer.println(decode(-25757, 15058));
        }

        writeFooter(reportAnswer.getQuestionText());
    }

    @Override
    public final void writeGrid(ReportCell reportAnswer, int questionNumber)
    {
        writeReportInfo(reportAnswer, questionNumber, false);

        List gridData = reportAnswer.getGridData();
        String[] rowLabels = (String[]) gridData.get(0);
        String[] columnLabels = (String[]) gridData.get(1);
        String[][] answers = (String[][]) gridData.get(2);
        String[][] counts = (String[][]) gridData.get(3);
        int length = rowLabels.length;

        writer.println(decode(-25770, -6652));
        writer.println(messages.getString(decode(-25818, 25477)));
        writer.println(decode(-25787, -20001));
        writer.println(decode(-25810, -26555));
        writer.println(decode(-25836, -32041));

        for (int column = 0; column < length; column++)
        {
            writer.println(decode(-25754, 12296));
            writer.println(columnLabels[column]);
            writer.println(decode(-25789, 19098));
        }

        writer.println(decode(-25812, -819));

        for (int row = 0; row < length; row++)
        {
            writer.println(decode(-25786, 18005));
            writer.println(rowLabels[row]);
            writer.println(decode(-25789, 19098));

            for (int column = 0; column < length; column++)
            {
                writer.println(decode(-25729, -23937));
                writer.println(answers[row][column]);
                writer.println("");
                writer.println(counts[row][column]);
                writer.println(decode(-25820, -12046));
            }

            writer.println(decode(-25812, -819));
        }

        writer.println(decode(-25819, -22780));
        writeFooter(reportAnswer.getQuestionText());
    }

    @Override
    public final void writeTextAnswers(ReportCell reportAnswer, int questionNumber)
    {
        writeReportInfo(reportAnswer, questionNumber, false);

        String[][] choices = reportAnswer.getChoices();

        for (int choice = 0; choice < choices[1].length; choice++)
        {
            writer.println(decode(-25770, -6652));
            writer.println(messages.getString(decode(-25818, 25477)));
            writer.println(decode(-25800, -13855));
            writer.println(choices[1][choice]);
            writer.println(decode(-25765, -21683));
            writer.println(decode(-25805, -9133));
        }

        writeFooter(reportAnswer.getQuestionText());
    }

    @Override
    public final void writeSelectedAnswers(ReportCell reportAnswer, int questionNumber)
    {
        writeReportInfo(reportAnswer, questionNumber, false);

        String selectedAnswer = reportAnswer.getSelectedAnswer();
        String[][] choices = reportAnswer.getChoices();

        for (int choice = 0; choice < choices[1].length; choice++)
        {
            writer.println(decode(-25770, -6652));
            writer.println(messages.getString(decode(-25818, 25477)));
            writer.println(decode(-25800, -13855));
            writer.println(choices[1][choice]);
            writer.println(decode(-25732, 15133));

            if (selectedAnswer != null && selectedAnswer.equalsIgnoreCase(choices[1][choice]))
            {
                writer.println(decode(-25743, 15161) + messages.getString(decode(-25766, 16305)) + "");
            }

            writer.println(decode(-25765, -21683));
            writer.println(decode(-25805, -9133));
        }

        writeFooter(reportAnswer.getQuestionText());
    }

    @Override
    public final void writeScale(ReportCell reportAnswer, int questionNumber)
    {
        writeReportInfo(reportAnswer, questionNumber, true);
        String[][] choices = reportAnswer.getChoices();
        int lastRow = choices[0].length - 1;

        for(int choice = 0; choice < choices[0].length; choice++)
        {
            String preString;

            if (choice == 0) preString = "" + reportAnswer.getMinLabel() + "";
            else if (choice == lastRow) preString = "" + reportAnswer.getMaxLabel() + "";
            else preString = "";

            writer.println(decode(-25822, 15615));
            writer.println(choices[0][choice]);
            writer.println(preString);
            writer.println(decode(-25788, 27566));
            writer.println(decode(-25832, 4767));
            writer.println(choices[1][choice]);
            writer.println(decode(-25788, 27566));
            writer.println(decode(-25832, 4767));
            writer.println(choices[2][choice]);
            writer.println(decode(-25757, 15058));
        }

        writeFooter(reportAnswer.getQuestionText() + decode(-25762, -27029) + messages.getString(decode(-25741, -17364)) + decode(-25755, 20374) + reportAnswer.getNote());
    }

    @Override
    public final void writePairedMatrix(ReportCell ru, int qn)
    {
        this.writeReportInfo(ru, qn, false);
        String[][][] answers = ru.getMatrixAnswers();
        String[] lAxisVals = ru.getLeftAxisValues();
        String[] tAxisVals = ru.getTopAxisValues();
        String[][] totalLabels = ru.getTotalLabels();
        int[][] counts = ru.getCounts();
        int colSpan = answers[0][0].length;

        writer.println(decode(-25770, -6652));
        writer.println(messages.getString(decode(-25818, 25477)));
        writer.println(decode(-25774, 1251));
        writer.println(decode(-25770, -6652));
        writer.println(messages.getString(decode(-25781, 8264)) + decode(-25773, 26763));
        writer.println(ru.getMinLabel());
        writer.println("");
        writer.println(1);
        writer.println(messages.getString(decode(-25739, -18212)) + decode(-25773, 26763));
        writer.println(ru.getMaxLabel());
        writer.println("");
        writer.println(colSpan);
        writer.println(decode(-25758, -26792));

        for (int rowNum = 0; rowNum < tAxisVals.length; rowNum++)
        {
            writer.println(decode(-25807, 3412));
            writer.println(decode(-25764, 418));
            writer.println(tAxisVals[rowNum]);
            writer.println(decode(-25758, -26792));
            writer.println(decode(-25855, -9817));
            writer.println(colSpan + 2);
            writer.println(decode(-25794, 17725));
            writer.println(decode(-25803, 27875));
            writer.println(lAxisVals[0]);
            writer.println(decode(-25817, -12448));
            writer.println(decode(-25803, 27875));
            writer.println(lAxisVals[1]);
            writer.println(decode(-25817, -12448));
            writer.println(decode(-25803, 27875));
            writer.println(lAxisVals[2]);
            writer.println(decode(-25817, -12448));
            writer.println(decode(-25811, 18655));
            writer.println(decode(-25852, 16735));
            writer.println(decode(-25759, -13682));
            writer.println(messages.getString(decode(-25840, 10449)));
            writer.println(decode(-25817, -12448));
            writer.println(decode(-25759, -13682));
            writer.println(messages.getString(decode(-25824, -26601)));
            writer.println(decode(-25817, -12448));
            writer.println(decode(-25759, -13682));
            writer.println(messages.getString(decode(-25840, 10449)));
            writer.println(decode(-25817, -12448));
            writer.println(decode(-25759, -13682));
            writer.println(messages.getString(decode(-25824, -26601)));
            writer.println(decode(-25817, -12448));
            writer.println(decode(-25759, -13682));
            writer.println(messages.getString(decode(-25840, 10449)));
            writer.println(decode(-25817, -12448));
            writer.println(decode(-25759, -13682));
            writer.println(messages.getString(decode(-25824, -26601)));
            writer.println(decode(-25817, -12448));
            writer.println(decode(-25811, 18655));

            for (int q = 0; q < colSpan; q++)
            {
                writer.println(decode(-25746, 17730));
                writer.println(decode(-25846, -9973));
                writer.println(q + 1);
                writer.println(decode(-25817, -12448));
                writer.println(decode(-25846, -9973));
                writer.println(answers[0][rowNum][q]);
                writer.println(decode(-25817, -12448));
                writer.println(decode(-25846, -9973));
                writer.println(q + 1);
                writer.println(decode(-25817, -12448));
                writer.println(decode(-25846, -9973));
                writer.println(answers[1][rowNum][q]);
                writer.println(decode(-25817, -12448));
                writer.println(decode(-25846, -9973));
                writer.println(q + 1);
                writer.println(decode(-25817, -12448));
                writer.println(decode(-25846, -9973));
                writer.println(answers[2][rowNum][q]);
                writer.println(decode(-25817, -12448));
                writer.println(decode(-25744, 16275));
            }

            writer.println(decode(-25736, -3806));
            writer.println(messages.getString(decode(-25827, -20484)));
            writer.println(decode(-25813, 857));
            writer.println(decode(-25803, 27875));
            writer.println(totalLabels[0][rowNum]);
            writer.println("");
            writer.println(counts[0][rowNum]);
            writer.println(decode(-25817, -12448));
            writer.println(decode(-25803, 27875));
            writer.println(totalLabels[1][rowNum]);
            writer.println("");
            writer.println(counts[1][rowNum]);
            writer.println(decode(-25817, -12448));
            writer.println(decode(-25803, 27875));
            writer.println(totalLabels[2][rowNum]);
            writer.println("");
            writer.println(counts[2][rowNum]);
            writer.println(decode(-25817, -12448));
            writer.println(decode(-25811, 18655));
            writer.println(decode(-25841, 20973));
        }
    }

    private void writeReportInfo(ReportCell reportAnswer, int questionNumber, boolean includeKey)
    {
        writer.println(decode(-25847, -17136));
        writer.println(new HeaderCell(messages.getString(decode(-25790, 13967)) + decode(-25797, -14156) + reportAnswer.getPage() + decode(-25856, 14796) + questionNumber
                + decode(-25762, -27029) + messages.getString(decode(-25768, -5323)) + reportAnswer.getSubPage()).setColSpan(3));

        writer.println(decode(-25731, -11568));
        writer.println(new HeaderCell(messages.getString(decode(-25798, -10943)) + decode(-25767, -6859) + reportAnswer.getQuestion()).setColSpan(3));
        writer.println(decode(-25812, -819));

        if (includeKey)
        {
            writer.println(decode(-25847, -17136));
            writer.println(new HeaderCell(messages.getString(decode(-25840, 10449))));
            writer.println(new HeaderCell(messages.getString(decode(-25824, -26601))));
            writer.println(new HeaderCell(messages.getString(decode(-25821, 30259))));
            writer.println(decode(-25812, -819));
        }
    }

    private void writeFooter(String questionText)
    {
        writer.println(decode(-25760, 23486));
        writer.println(messages.getString(decode(-25734, -28109)));
        writer.println(decode(-25755, 20374));
        writer.println(questionText);
        writer.println(decode(-25839, 8216));
        writer.println(decode(-25738, -26493));
    }

    public void writeNewSection(CellValue... cells)
    {
        writeSection(cells, true);
    }

    @Override
    public final void writeRow(CellValue... cells) {
        writeSection(cells, false);
    }

    private void writeSection(CellValue[] cells, boolean newSection)
    {
        if(writeFailed) {
            return;
        }
        ++rowIndex;
        String sectionTag = ((rowIndex % 2 == 0) ? decode(-25775, 30761) : decode(-25830, -22029));
        if(newSection) {
            sectionTag += decode(-25783, 31120);
        }
        writer.println(decode(-25854, -10183) + sectionTag + decode(-25792, -3874));
        if (cells != null)
        {
            String cellTag = (compactMode ? decode(-25838, -4429) : decode(-25742, 9642));
            for(CellValue value: cells) {
                String text = StringEscapeUtils.escapeHtml4(value.getLabel() + value.getValue(locale));
                StringBuilder buffer = new StringBuilder(decode(-25828, -1955));
                if (value.isHeader()) {
                    buffer.append(decode(-25730, 13401)).append(cellTag);
                }
                buffer.append("");
                buffer.append(StringUtils.isBlank(text) ? decode(-25849, 16777) : text);
                buffer.append(decode(-25788, 27566));
                writer.println(buffer);
            }
        }
        writer.println(decode(-25784, -6000));

        if(writer.checkError()) writeFailed = true;
    }

    @Override
    public final void writeSelectionSummary(int columns, int selectedColumns)
    {
        if (columns == 0)
        {
            writer.println(decode(-25809, -7286) + messages.getString(decode(-25802, -27809)) + decode(-25831, -12702));

            return;
        }

        writer.println(decode(-25791, -21139));
        writer.println(MessageFormat.format(messages.getString(decode(-25851, 17255)), "" + selectedColumns, "" + (columns - selectedColumns)));
        writer.println(decode(-25785, -13656));
    }

    @Override
    public int getRowCount()
    {
        return rowIndex;
    }

    private static final void escapeRows(String[][] values) {
        for (String[] row : values) {
            escapeCells(row);
        }
    }

    static final void escapeCells(String[] cellValues) {
        for (int i = 0; i < cellValues.length; ++i) {
            cellValues[i] = StringEscapeUtils.escapeHtml4(HtmlEscaper.getInstance(true).clean(cellValues[i]));
        }
    }

    @Override
    public ReportFormat getFormat()
    {
        return ReportFormat.HTML;
    }

    @Override
    public void writeHeadings(CellValue... cells)
    {
        writeColumnHeaders(cells);
    }

    // Decodes and caches the string table entry selected by the index.
    private static String decode(int index, int seed) {
        int slot = (index ^ 0xffff9b40) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int key;
            switch (chars[0] & 0xff) {
                case 0: key = 138; break;
                case 1: key = 135; break;
                case 2: key = 191; break;
                case 3: key = 86; break;
                case 4: key = 43; break;
                case 5: key = 10; break;
                case 6: key = 173; break;
                case 7: key = 85; break;
                case 8: key = 188; break;
                case 9: key = 53; break;
                case 10: key = 206; break;
                case 11: key = 141; break;
                case 12: key = 57; break;
                case 13: key = 89; break;
                case 14: key = 64; break;
                case 15: key = 5; break;
                case 16: key = 205; break;
                case 17: key = 137; break;
                case 18: key = 203; break;
                case 19: key = 234; break;
                case 20: key = 87; break;
                case 21: key = 239; break;
                case 22: key = 150; break;
                case 23: key = 180; break;
                case 24: key = 152; break;
                case 25: key = 175; break;
                case 26: key = 167; break;
                case 27: key = 155; break;
                case 28: key = 163; break;
                case 29: key = 28; break;
                case 30: key = 26; break;
                case 31: key = 153; break;
                case 32: key = 128; break;
                case 33: key = 42; break;
                case 34: key = 242; break;
                case 35: key = 11; break;
                case 36: key = 56; break;
                case 37: key = 67; break;
                case 38: key = 37; break;
                case 39: key = 66; break;
                case 40: key = 142; break;
                case 41: key = 90; break;
                case 42: key = 241; break;
                case 43: key = 17; break;
                case 44: key = 231; break;
                case 45: key = 55; break;
                case 46: key = 220; break;
                case 47: key = 100; break;
                case 48: key = 115; break;
                case 49: key = 70; break;
                case 50: key = 166; break;
                case 51: key = 232; break;
                case 52: key = 221; break;
                case 53: key = 161; break;
                case 54: key = 214; break;
                case 55: key = 235; break;
                case 56: key = 20; break;
                case 57: key = 94; break;
                case 58: key = 49; break;
                case 59: key = 50; break;
                case 60: key = 185; break;
                case 61: key = 68; break;
                case 62: key = 4; break;
                case 63: key = 148; break;
                case 64: key = 96; break;
                case 65: key = 112; break;
                case 66: key = 107; break;
                case 67: key = 236; break;
                case 68: key = 195; break;
                case 69: key = 121; break;
                case 70: key = 207; break;
                case 71: key = 80; break;
                case 72: key = 130; break;
                case 73: key = 44; break;
                case 74: key = 131; break;
                case 75: key = 21; break;
                case 76: key = 237; break;
                case 77: key = 47; break;
                case 78: key = 145; break;
                case 79: key = 8; break;
                case 80: key = 133; break;
                case 81: key = 177; break;
                case 82: key = 105; break;
                case 83: key = 51; break;
                case 84: key = 24; break;
                case 85: key = 245; break;
                case 86: key = 27; break;
                case 87: key = 126; break;
                case 88: key = 194; break;
                case 89: key = 46; break;
                case 90: key = 125; break;
                case 91: key = 71; break;
                case 92: key = 34; break;
                case 93: key = 158; break;
                case 94: key = 149; break;
                case 95: key = 186; break;
                case 96: key = 31; break;
                case 97: key = 73; break;
                case 98: key = 181; break;
                case 99: key = 136; break;
                case 100: key = 226; break;
                case 101: key = 19; break;
                case 102: key = 103; break;
                case 103: key = 223; break;
                case 104: key = 124; break;
                case 105: key = 202; break;
                case 106: key = 178; break;
                case 107: key = 15; break;
                case 108: key = 81; break;
                case 109: key = 65; break;
                case 110: key = 254; break;
                case 111: key = 33; break;
                case 112: key = 129; break;
                case 113: key = 249; break;
                case 114: key = 246; break;
                case 115: key = 59; break;
                case 116: key = 255; break;
                case 117: key = 104; break;
                case 118: key = 162; break;
                case 119: key = 134; break;
                case 120: key = 16; break;
                case 121: key = 30; break;
                case 122: key = 230; break;
                case 123: key = 116; break;
                case 124: key = 146; break;
                case 125: key = 22; break;
                case 126: key = 193; break;
                case 127: key = 2; break;
                case 128: key = 192; break;
                case 129: key = 139; break;
                case 130: key = 252; break;
                case 131: key = 144; break;
                case 132: key = 106; break;
                case 133: key = 61; break;
                case 134: key = 147; break;
                case 135: key = 212; break;
                case 136: key = 102; break;
                case 137: key = 25; break;
                case 138: key = 168; break;
                case 139: key = 176; break;
                case 140: key = 41; break;
                case 141: key = 3; break;
                case 142: key = 219; break;
                case 143: key = 157; break;
                case 144: key = 101; break;
                case 145: key = 233; break;
                case 146: key = 160; break;
                case 147: key = 172; break;
                case 148: key = 92; break;
                case 149: key = 248; break;
                case 150: key = 217; break;
                case 151: key = 120; break;
                case 152: key = 40; break;
                case 153: key = 250; break;
                case 154: key = 182; break;
                case 155: key = 84; break;
                case 156: key = 91; break;
                case 157: key = 211; break;
                case 158: key = 114; break;
                case 159: key = 189; break;
                case 160: key = 204; break;
                case 161: key = 222; break;
                case 162: key = 183; break;
                case 163: key = 82; break;
                case 164: key = 58; break;
                case 165: key = 6; break;
                case 166: key = 151; break;
                case 167: key = 140; break;
                case 168: key = 179; break;
                case 169: key = 88; break;
                case 170: key = 7; break;
                case 171: key = 110; break;
                case 172: key = 184; break;
                case 173: key = 1; break;
                case 174: key = 156; break;
                case 175: key = 251; break;
                case 176: key = 122; break;
                case 177: key = 62; break;
                case 178: key = 109; break;
                case 179: key = 118; break;
                case 180: key = 32; break;
                case 181: key = 209; break;
                case 182: key = 23; break;
                case 183: key = 213; break;
                case 184: key = 108; break;
                case 185: key = 13; break;
                case 186: key = 225; break;
                case 187: key = 164; break;
                case 188: key = 229; break;
                case 189: key = 215; break;
                case 190: key = 123; break;
                case 191: key = 12; break;
                case 192: key = 9; break;
                case 193: key = 224; break;
                case 194: key = 97; break;
                case 195: key = 18; break;
                case 196: key = 201; break;
                case 197: key = 93; break;
                case 198: key = 78; break;
                case 199: key = 216; break;
                case 200: key = 247; break;
                case 201: key = 240; break;
                case 202: key = 69; break;
                case 203: key = 200; break;
                case 204: key = 187; break;
                case 205: key = 169; break;
                case 206: key = 113; break;
                case 207: key = 75; break;
                case 208: key = 238; break;
                case 209: key = 253; break;
                case 210: key = 199; break;
                case 211: key = 119; break;
                case 212: key = 35; break;
                case 213: key = 132; break;
                case 214: key = 36; break;
                case 215: key = 171; break;
                case 216: key = 74; break;
                case 217: key = 127; break;
                case 218: key = 159; break;
                case 219: key = 79; break;
                case 220: key = 244; break;
                case 221: key = 14; break;
                case 222: key = 29; break;
                case 223: key = 228; break;
                case 224: key = 52; break;
                case 225: key = 210; break;
                case 226: key = 196; break;
                case 227: key = 117; break;
                case 228: key = 77; break;
                case 229: key = 165; break;
                case 230: key = 197; break;
                case 231: key = 227; break;
                case 232: key = 243; break;
                case 233: key = 154; break;
                case 234: key = 99; break;
                case 235: key = 72; break;
                case 236: key = 45; break;
                case 237: key = 76; break;
                case 238: key = 198; break;
                case 239: key = 48; break;
                case 240: key = 0; break;
                case 241: key = 174; break;
                case 242: key = 60; break;
                case 243: key = 98; break;
                case 244: key = 54; break;
                case 245: key = 95; break;
                case 246: key = 190; break;
                case 247: key = 83; break;
                case 248: key = 63; break;
                case 249: key = 111; break;
                case 250: key = 39; break;
                case 251: key = 38; break;
                case 252: key = 218; break;
                case 253: key = 170; break;
                case 254: key = 143; break;
                default: key = 208; break;
            }
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                char current = chars[i];
                if (i % 2 == 0) {
                    chars[i] = (char) (current ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (current ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
}
