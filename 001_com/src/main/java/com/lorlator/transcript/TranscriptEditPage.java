package com.lorlator.transcript;

import com.bamboo.util.Validate;
import com.google.common.collect.Lists;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.esignature.ESignatureBuilder;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.appl.transcript.TranscriptLabel;
import com.lorlator.appl.transcript.ExternalTranscriptRecord;
import com.lorlator.appl.transcript.MeasureUnit;
import com.lorlator.core.ContextManager;
import com.lorlator.content.ContentSink;
import com.lorlator.html.HtmlFactory;
import com.lorlator.html.HtmlHelper;
import com.lorlator.ui.NewsTargetsHelp;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.training.transcript.ApprovalSelects;
import com.lorlator.training.transcript.ApprovalStatus;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.EKPDate;
import com.lorlator.util.DateField;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.JQuery;
import com.lorlator.util.PageWriter;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.page.PageRenderer;
import com.lorlator.view.PageTarget;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentAccessChecker;
import com.lorlator.view.ag.assignment.PageComponent;
import com.lorlator.view.ag.assignment.PageContext;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.ButtonModel;
import com.lorlator.view.widget.FormField;
import com.lorlator.view.form.SelectField;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

/***
 * Add/edit transcript (external training record)
 * 
 */
public final class TranscriptEditPage 
    extends PageTarget 
    implements PageComponent
{
    public static final String DEFAULT_TITLE;

    final boolean isViewer;
    
    final AssignmentAccessChecker viewHandler;
        
    final boolean isTrainingRecord;
    
    final ExternalTranscriptRecord transcriptRecord;
    private final Permissions.AccessRight permission;
    private final String formName;
    
    private final boolean isFinalView;
    private final String ownerName;
    private final boolean showHistory;
    private final boolean showAdditional;
    private final boolean readOnly;
    private final Set<String> allowedKeys;
    
    // form id
    private final String defaultId = decodeString(-1853, -24924);

    /**
     * Creates an instance of TranscriptEditPage
     */
    public TranscriptEditPage(AssignmentAccessChecker viewHandler, boolean isViewer, boolean isTrainingRecord, ExternalTranscriptRecord transcriptRecord, boolean isFinalView, Permissions.AccessRight permission, String formName, String ownerName, boolean showHistory, boolean showAdditional, boolean readOnly, Set<String> allowedKeys)
    {
        this.isViewer = isViewer;
        this.viewHandler = viewHandler;
        this.isTrainingRecord = isTrainingRecord;
        this.transcriptRecord = transcriptRecord;
        this.isFinalView = isFinalView;
        this.permission = permission;
        this.formName = formName;
        this.ownerName = ownerName;
        this.showHistory = showHistory;
        this.showAdditional = showAdditional;
        this.readOnly = readOnly;
        this.allowedKeys = allowedKeys;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void appendCssFileNames(List<String> stylesheets)
    {
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void appendJavaScriptFileNames(List<String> scripts)
    {
        scripts.add(decodeString(-1936, 13984));
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public void bind(ContentSink headContent)
    {
    }


    @Override
    public String getTitle14()
    {
        return null;
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public void decorate(JQuery jq, ViewContext context)
    {
        jq.jMessage(context);
        jq.ui()
            .sortable()
            .keyboardSortable()
            .messageBar(context)
            .eSign(context)
            .datePicker();
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isEditable()
    {
        return isFinalView ? true : !isViewer;
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getStyleSheet()
    {
        return isEditable() ? super.getStyleSheet() : decodeString(-1878, 23696);
    }
    
    
    @Override
    public Element renderElement(PageContext request)
    {
        ContextManager contextManager = request.getContextManager();
        ContextSettings contextLinks = contextManager.getContextLinks();
        ContextSettings layout = contextManager.getLayoutConfig();
        ResourceBundle bundle = request.getBundle();
        boolean isLms = contextLinks.getSettings().isEnabled();
        
        boolean isLabelEnabled = !isLms;        // Enable labels for non-lms
        StringBuilder buf = new StringBuilder();
        
        if (transcriptRecord != null)
        {
            PageWriter.begin(buf);
            
            appendFormScript(buf, bundle, 
            		(transcriptRecord.getSource() == ApprovalStatus.APPROVED),
            		isLabelEnabled, layout);
             
            PageWriter.end(buf);
            
            // get the title
            String title = transcriptRecord.getLabel();
            
            // form
            Form form = request.newForm(formName);
            
            form.setEncType(decodeString(-1969, 26233));
            form.setMethod(decodeString(-1865, -19333));
            form.setName(decodeString(-1819, -22449));
            form.setID(defaultId);
            
            form.addElement(HtmlUtil.hidden(decodeString(-1975, -4715), BooleanStrings.of(isFinalView)));
            form.addElement(HtmlUtil.hidden(decodeString(-1921, -1427), ""));
            form.addElement(HtmlUtil.hidden(decodeString(-1860, -4992), ""));
            
            form.addElement(HtmlUtil.hidden(decodeString(-1863, -10262), title));
            form.addElement(HtmlUtil.hidden(decodeString(-1831, -18222), BooleanStrings.of(isViewer)));
            form.addElement(HtmlUtil.hiddenValue(decodeString(-1800, 19318), request.getIdFromSession(title)));
            form.addElement(HtmlUtil.hidden(decodeString(-1899, -10326), ownerName));
            form.addElement(HtmlUtil.hidden(decodeString(-1908, 5749), BooleanStrings.of(showHistory)));
            form.addElement(HtmlUtil.hidden(decodeString(-1830, -22794), BooleanStrings.of(showAdditional)));
            
            if (isTrainingRecord)
            {
                form.addElement(HtmlUtil.hidden(decodeString(-1825, 29481), decodeString(-1838, 23430)));
            }
            else
            {
                form.addElement(HtmlUtil.hidden(decodeString(-1961, 13369), request.encrypt(transcriptRecord.getIdentifier())));
                form.addElement(HtmlUtil.hidden(decodeString(-1825, 29481), decodeString(-1973, -14625)));
            }

            Table table = new Table();
            TR tr = null;
            TD td = null;
            
            tr = new TR(new TD(bundle.getString(decodeString(-1890, 9596))).setColSpan(3));
            table.addElement(tr);
            
            tr = new TR(new TD(new BR()));
            table.addElement(tr);
            
            // remarks
            AttributeWidget remarksWidget = HtmlUtil.textField(false, transcriptRecord.getRemarks(), 80, 50, decodeString(-1892, 18488), decodeString(-1892, 18488), bundle.getString(decodeString(-1862, 31072)));
            
            table.addElement(new TR()
                .addElement(new TD(new org.apache.ecs.html.B(remarksWidget.getLabel() + decodeString(-1968, -17222))))
                .addElement(new TD(remarksWidget.getInput().setReadOnly(readOnly)).setColSpan(2)));
            
            if (isLabelEnabled)
            {
                List<String> labelValues = Lists.newLinkedList();
                List<String> labelNames = Lists.newLinkedList();
                
                labelValues.add(decodeString(-1845, 4625));
                labelNames.add(bundle.getString(decodeString(-1909, 22250)));
                
                for (TranscriptLabel label : TranscriptLabel.getLabelsFor(contextLinks))
                {
                    labelValues.add(label.getKey());
                    labelNames.add(label.getLocalizedName(bundle.getLocale()));
                }
                
                List options = HtmlUtil.options(
                    labelValues.toArray(new String[]{}), 
                    labelNames.toArray(new String[]{}), 
                    transcriptRecord.getLevel());
                
                SelectField levelSelector = new SelectField(decodeString(-1843, -3147), bundle.getString(decodeString(-1808, -13188)), decodeString(-1843, -3147), options, bundle);
                
                table.addElement(
                    new TR()
                        .addElement(new TD(new org.apache.ecs.html.B(levelSelector.getLabel() + "" )))
                        .addElement(new TD(levelSelector.getSelect().setDisabled(readOnly)).setColSpan(2)));
                
                // Show the hidden field only if disabled (most values come from preselected lists)
                if (readOnly)
                {
                    table.addElement(HtmlUtil.hidden(decodeString(-1843, -3147), transcriptRecord.getLevel()));
                }

                List scoreOptions = HtmlHelper.createFilteredOptions(
                        contextManager.getSystemConfig().getGradeConfig().getGradeScaleMap(), 
                        transcriptRecord.getScore(), 
                        request.getBundle(),
                        allowedKeys);
                
                SelectField scoreSelector = new SelectField(decodeString(-1805, -21022), bundle.getString(decodeString(-1953, -10388)), decodeString(-1805, -21022), scoreOptions, bundle);
                
                table.addElement(
                    new TR()
                        .addElement(new TD(new org.apache.ecs.html.B(scoreSelector.getLabel() + "" )))
                        .addElement(new TD(scoreSelector.getSelect().setDisabled(readOnly)).setColSpan(2)));
                
                // Show the hidden field only if disabled (most values come from preselected lists)
                if (readOnly)
                {
                    table.addElement(HtmlUtil.hidden(decodeString(-1805, -21022), transcriptRecord.getScore()));
                }
            } //if isLabelsEnabled 
      
            // start date
            Timestamp startDate = transcriptRecord.getStartDate();
            Element startDateLabel = new Label().addElement(bundle.getString(decodeString(-1821, 27356))).setID(decodeString(-1869, -27897));
       
            table.addElement(
                new TR()
                    .addElement(new TD(new org.apache.ecs.html.B(startDateLabel + decodeString(-1968, -17222))))
                    .addElement(new TD(EKPDate.dateSelectorAllowClear(
                        bundle, 
                        decodeString(-1873, -18546),
                        decodeString(-1819, -22449),
                        12,
                        startDate,
                        contextManager.getUserSettings().getLocale(),
                        request.getContextManager().getCalendarFactory(),
                        !readOnly,
                        request.getTimeZone()))
                    .setColSpan(2)));
            
            // submit the start date through hidden fields while the selector is disabled
            if (readOnly)
            {
                final Calendar calendar = request.getContextManager().getCalendarFactory().get();
                
                table.addElement(buildDateSelectors(decodeString(-1873, -18546), startDate, calendar));
            }
            
            // end date
            Timestamp endDate = transcriptRecord.getEndDate();
            Element endDateLabel = new Label().addElement(bundle.getString(decodeString(-1886, -27992))).setID(decodeString(-1885, -28710));
            
            Input clearDatesB = HtmlUtil.button("", bundle.getString(decodeString(-1794, 6158)));
            clearDatesB.setOnClick(decodeString(-1879, -17925));
            clearDatesB.setDisabled(readOnly);
            clearDatesB.addAttribute(decodeString(-1822, 26977), bundle.getString(decodeString(-1917, -30272)));
            
            table.addElement(
                new TR()
                    .addElement(new TD(new org.apache.ecs.html.B(endDateLabel + decodeString(-1968, -17222))))
                    .addElement(new TD(EKPDate.dateSelectorAllowClear(bundle, decodeString(-1868, -17423), decodeString(-1819, -22449), 12, endDate, contextManager.getUserSettings().getLocale(), request.getContextManager().getCalendarFactory(), !readOnly, request.getTimeZone())
                        + decodeString(-1844, -2280) + clearDatesB).setColSpan(2)));
            
            if (readOnly)
            {
                // submit the end date through hidden fields while the selector is disabled
                final Calendar calendar = request.getContextManager().getCalendarFactory().get();
                
                table.addElement(buildDateSelectors(decodeString(-1868, -17423), endDate, calendar));
            }
            
            if (isLabelEnabled)
            {
                // training note
                AttributeWidget noteWidget = HtmlUtil.textField(false, transcriptRecord.getComment(), 80, 50, decodeString(-1930, 13391), decodeString(-1930, 13391), bundle.getString(decodeString(-1954, 22175)));
                table.addElement(new TR(
                    ).addElement(new TD(new org.apache.ecs.html.B(noteWidget.getLabel() + "" ))
                    ).addElement(new TD(noteWidget.getInput().setReadOnly(readOnly)).setColSpan(2)));
                
                // rank
                Element rankWidget = BundleLookup.buildSelect(transcriptRecord.getPosition(), bundle.getLocale(), readOnly, false, true, false);
                table.addElement(
                    new TR(
                    ).addElement(
                        new TD(
                            new org.apache.ecs.html.B(new Label(decodeString(-1795, -14906)).addElement(bundle.getString(decodeString(-1811, -13621))) + "")
                        )
                    ).addElement(new TD(rankWidget).setColSpan(2)));
            
                // Show the hidden field only if disabled (most values come from preselected lists)
                if (readOnly)
                {
                    table.addElement(HtmlUtil.hiddenValue(decodeString(-1795, -14906), transcriptRecord.getPosition()));
                }
            }
            
            // weight and units
            AttributeWidget weightWidget = HtmlUtil.textField(false, Float.toString(transcriptRecord.getWeight()), 10, 10, decodeString(-1870, 1343), decodeString(-1870, 1343), bundle.getString(decodeString(-1898, -25323)));
            
            List types = HtmlUtil.options(MeasureUnit.getCodes(), MeasureUnit.getLabels(bundle), transcriptRecord.getUnitCode());
            SelectField unitsSelector = new SelectField(decodeString(-1897, 1492), "", decodeString(-1897, 1492), types, bundle);
            
            table.addElement(
                new TR(
                ).addElement(
                    new TD(new org.apache.ecs.html.B(weightWidget.getLabel() + "" ))
                ).addElement(
                    new TD()
                        .addElement(weightWidget.getInput().setReadOnly(readOnly))
                        .addElement(decodeString(-1844, -2280))
                        .addElement(unitsSelector.getSelect().setDisabled(readOnly)).setColSpan(2)));
            
            // Show the hidden field only if disabled (most values come from preselected lists)
            if (readOnly)
            {
                table.addElement(HtmlUtil.hidden(decodeString(-1897, 1492), transcriptRecord.getUnitCode()));
            }
            
            // hours and location
            AttributeWidget hoursWidget = HtmlUtil.textField(false, Float.toString(transcriptRecord.getHours()), 10, 10, decodeString(-1935, -29899), decodeString(-1935, -29899), bundle.getString(decodeString(-1914, -21824)));
            
            String selectedLocationKey = transcriptRecord.getLocation();
            selectedLocationKey = StringUtils.defaultIfBlank(selectedLocationKey, layout.getCategorySettings().getDefaultCategory());
            
            List locations = InvoiceKey.options(bundle.getLocale(), new InvoiceKey(selectedLocationKey));
            
            SelectField locationSelector = new SelectField(decodeString(-1966, 11561), "", decodeString(-1966, 11561), locations, bundle);
            
            table.addElement(
                new TR(
                ).addElement(
                    new TD(new org.apache.ecs.html.B(hoursWidget.getLabel() + "" ))
                ).addElement(
                    new TD()
                        .addElement(hoursWidget.getInput().setReadOnly(readOnly))
                        .addElement(decodeString(-1844, -2280))
                        .addElement(locationSelector.getSelect().setDisabled(readOnly)).setColSpan(2)));
            
            // Show the hidden field only if disabled (most values come from preselected lists)
            if (readOnly)
            {
                table.addElement(HtmlUtil.hidden(decodeString(-1966, 11561), transcriptRecord.getLocation()));
            }
            
            // term
            AttributeWidget termWidget = HtmlUtil.textField(false, transcriptRecord.getTerm(), 30, 30, decodeString(-1977, -28975), decodeString(-1977, -28975), bundle.getString(decodeString(-1799, -14525)));

            table.addElement(
                new TR(
                ).addElement(
                    new TD(new org.apache.ecs.html.B(termWidget.getLabel() + "" ))
                ).addElement(
                    new TD(termWidget.getInput().setReadOnly(readOnly)).setColSpan(2)));
           
            // year
            AttributeWidget yearWidget = HtmlUtil.textField(false, transcriptRecord.getYear(), 30, 30, decodeString(-1891, -25103), decodeString(-1891, -25103), bundle.getString(decodeString(-1880, -21651)));
     
            table.addElement(
                new TR(
                ).addElement(
                    new TD(new org.apache.ecs.html.B(yearWidget.getLabel() + "" ))
                ).addElement(
                    new TD(yearWidget.getInput().setReadOnly(readOnly)).setColSpan(2)));
           
            // instructor
            FormField instructorWidget = HtmlUtil.textArea(decodeString(-1960, -25896), transcriptRecord.getInstructor(), 4, 50, bundle.getString(decodeString(-1974, 4364)));
            
            TextArea instructorInput = instructorWidget.getTextArea();
            instructorInput.setWrap(decodeString(-1920, -16055));
            instructorInput.setReadOnly(readOnly);
        
            table.addElement(
                new TR(
                ).addElement(
                    new TD(new org.apache.ecs.html.B(instructorWidget.getLabel() + "" + decodeString(-1844, -2280)))
                ).addElement(
                    new TD(instructorInput).setColSpan(2)));
            
            // grade
            FormField gradeWidget = HtmlUtil.textArea(decodeString(-1847, -2662), transcriptRecord.getGrade(), 4, 50, bundle.getString(decodeString(-1907, 10472)));
            
            TextArea gradeInput = gradeWidget.getTextArea();
            gradeInput.setWrap(decodeString(-1920, -16055));
            gradeInput.setReadOnly(readOnly);
            
            table.addElement(
                new TR(
                ).addElement(
                    new TD(new org.apache.ecs.html.B(gradeWidget.getLabel() + "" ))
                ).addElement(
                    new TD(gradeInput).setColSpan(2)));
           
            ButtonModel btnModel = HtmlUtil.buttonField(decodeString(-1866, -5964), bundle.getString(decodeString(-1982, -30179)));
            
            if (! Validate.isBlank(transcriptRecord.getCategory()))
            {
                org.apache.ecs.html.A catLink = HtmlHelper.createAnchorTarget(
                    decodeString(-1925, 24247) + transcriptRecord.getIdentifier() + decodeString(-1956, 29459),
                    decodeString(-1884, -281), 
                    transcriptRecord.getStatus());
      
                Button manageCourseBtn = new Button();
                manageCourseBtn.setClass(decodeString(-1872, 26873));
                manageCourseBtn.addElement(decodeString(-1855, -24061));
                manageCourseBtn.setDisabled(readOnly);
                TD mgmtCat = new TD();
                mgmtCat.setColSpan(2);
          
                mgmtCat = mgmtCat.addElement(
                    new org.apache.ecs.html.I("" + bundle.getString(decodeString(-1854, 27473)) + " " + catLink + decodeString(-1840, 23334))
                        .addElement(manageCourseBtn)
                        .setID(decodeString(-1962, -24314)))
                    .addElement(new BR())
                    .addElement(btnModel.getInput().setDisabled(readOnly));
                
                mgmtCat
                    .addElement(HtmlUtil
                        .hiddenWithId(decodeString(-1928, -18596), decodeString(-1928, -18596), ""));
                
                table.addElement(new TR()
                    .addElement(new TD(new org.apache.ecs.html.B(btnModel.getLabel())))
                    .addElement(mgmtCat)); 
            }
            else
            {
                table.addElement(
                    new TR(
                    ).addElement(
                        new TD(new org.apache.ecs.html.B(btnModel.getLabel() + "" ))
                    ).addElement(
                        new TD(btnModel.getInput().setDisabled(readOnly)).setColSpan(2)));
            }
              
            // training history status
            
            if (isLabelEnabled)
            {            
                SelectField statusSelector = ApprovalSelects.createApprovalSelect(
                    bundle, 
                    transcriptRecord.getSource(),
                    isViewer || request.getAssignment().isAdministrator(), 
                    isTrainingRecord,
                    layout);
               
                statusSelector.getSelect().setOnChange(
                    decodeString(-1957, -24705) +
                    ApprovalStatus.PENDING_APPROVAL.ordinal() 
                    + decodeString(-1851, 10507) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1915, 15085)))
                    + decodeString(-1956, 29459));
              
                td = new TD();
                td.addElement(statusSelector.getSelect());
                td.setColSpan(2).setWidth(decodeString(-1861, -24877));
                td.addElement(NewsTargetsHelp.EXT_TRAINING_HIST_STAT_HELP.helpLink(request.getBaseUrl(), contextManager.getUserSettings().getLocale(), decodeString(-1813, 1802)));
              
                tr = new TR();
                tr.addElement(new TD(new org.apache.ecs.html.B(statusSelector.getLabel() + "" )));
                tr.addElement(td);
                table.addElement(tr);
            }
            else
            {
                ApprovalStatus programType = transcriptRecord.getSource() == null ? ApprovalStatus.OPEN_FOR_EDITING : transcriptRecord.getSource();
                
                table.addElement(HtmlUtil.hiddenValue(decodeString(-1820, 28532), programType.ordinal() ) );
            }

            tr = new TR();
            table.addElement(tr.addElement(new TD(new BR())));
            
            tr = new TR();
            table.addElement(tr.addElement(new TD(bundle.getString(decodeString(-1876, 15883))).setColSpan(1)));
           
            form.addElement(table);

            // end form
            form.addElement(HtmlUtil.hidden(decodeString(-1860, -4992), ""));
            
            buf.append(new BR());
            buf.append(form);
            buf.append(new BR());

            buf.append(decodeString(-1901, 26263));

            // create esignature
            if (request.getPermissions().has(permission))
            {
                if (isTrainingRecord)
                {
                    Input eSignB = HtmlUtil.button(decodeString(-1838, 23430), bundle.getString(decodeString(-1817, -26178)));
                    String esigId = decodeString(-1971, 21777);
                    ESignatureBuilder eSign = new ESignatureBuilder(eSignB);
                    eSign.setSigners(new String[] {title});
                    eSign.setConfig(ESignatureConfig.EXTERNAL_TRAINING_RECORD);
                    eSign.setPrompt(null, bundle.getString(decodeString(-1810, 11863)));
                    eSign.setFormId(defaultId);
                    eSign.setOptions(esigId, new String[] {});
                    eSignB.setAttributeQuoteChar('\'');
                    buf.append(new TD(eSign.build()));
                }
                else
                {
                    Input eSignB = HtmlUtil.button(decodeString(-1973, -14625), bundle.getString(decodeString(-1926, -7319)));
                    String esigId = decodeString(-1887, -396);
                    ESignatureBuilder eSign = new ESignatureBuilder(eSignB);
                    eSign.setSigners(new String[] {title});
                    eSign.setConfig(ESignatureConfig.EXTERNAL_TRAINING_RECORD);
                    eSign.setOptions(esigId, new String[] {});
                    eSign.setPrompt(null, bundle.getString(decodeString(-1922, -21938)));
                    eSign.setFormId(defaultId);
                    eSignB.setAttributeQuoteChar('\'');
                    eSignB.setDisabled(readOnly && (transcriptRecord.getSource() == ApprovalStatus.PENDING_APPROVAL) );
                    
                    buf.append(new TD(eSign.build()));
                
                    if (request.getAssignment().isAdministrator())
                    {
                        Input eSignB2 =  HtmlUtil.button(decodeString(-1888, 25766), bundle.getString(decodeString(-1976, 19210)));
                        eSignB2.setDisabled(readOnly && (transcriptRecord.getSource() == ApprovalStatus.PENDING_APPROVAL) );
                        
                        ESignatureBuilder eSign2 = new ESignatureBuilder(eSignB2);
                        eSign2.setConfig(ESignatureConfig.EXTERNAL_TRAINING_RECORD);
                        eSign2.setTitle(decodeString(-1848, 13796));
                        eSign2.setSigners(new String[] {transcriptRecord.getLabel()});
                        eSign2.setOptions(decodeString(-1904, -7323), new String[] {});
                        eSign2.setFormId(defaultId);
                        
                        buf.append(new TD(eSign2.build()));
                    }
                }
            }
                
            buf.append(decodeString(-1902, 15866));
            
            buf.append(decodeString(-1826, -20586));

            Form cancelForm = new Form(request.getBaseUrl() + decodeString(-1834, -3958));
            cancelForm.setName(decodeString(-1836, -31847));
            cancelForm.addElement(HtmlUtil.hiddenWithId(decodeString(-1959, -3040), decodeString(-1959, -3040), ""));
            buf.append(cancelForm);
           
            buf.append(buildScript(bundle));
        }
        else
        { // if record is null, display a message table
            
            buf.append(new BR());
            buf.append(request.getBundle().getString(decodeString(-1934, -24123)));
            buf.append(new BR());    
            
            Table table = new Table();
            table.setClass(decodeString(-1842, -26903));
      
            TR tr = new TR();
            table.addElement(tr);
            
            TD td = new TD();
            tr.addElement(td);
      
            td.addElement(HtmlUtil.message(bundle.getString(decodeString(-1883, -5613))));
              
            buf.append(table);
        }
        
        return new ElementContainer().addElement(buf.toString());
    }
    
    
    /**
     * Build hidden date selectors that have the values set to the passed-in date
     * @param prefix prefix of the selector names
     * @param date timestamp to use for the select values 
     * @param calendar calendar to use to set the selector values
     * @return date selectors
     */
    private ElementContainer buildDateSelectors(String prefix, Timestamp date, Calendar calendar)
    {
        ElementContainer container = new ElementContainer();
        
        if (date != null)
        {
            calendar.setTimeInMillis(date.getTime());

            // add hidden selectors to hold and submit the dates
            container
                .addElement(
                    HtmlUtil.hiddenValue(prefix + decodeString(-1931, -4422), calendar.get(Calendar.YEAR)));
            
            container
                .addElement(
                    HtmlUtil.hiddenValue(prefix + decodeString(-1828, -3748), calendar.get(Calendar.MONTH)));
            
            container
                .addElement(
                    HtmlUtil.hiddenValue(prefix + decodeString(-1905, 2710), calendar.get(Calendar.DAY_OF_MONTH)));
        }
        else
        {
            container
                .addElement(
                    HtmlUtil.hiddenValue(prefix + decodeString(-1931, -4422), DateField.UNSET));
            
            container
                .addElement(
                    HtmlUtil.hiddenValue(prefix + decodeString(-1828, -3748), DateField.UNSET));
            
            container
                .addElement(
                    HtmlUtil.hiddenValue(prefix + decodeString(-1905, 2710), DateField.UNSET));
        }

        return container;
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    protected final void writeContent(ViewContext context)
    {
        context.getPageBuffer().append(renderElement(new PageContext(context)));
    }
    
    
    /**
     * Append client side scripts
     * @param buf 
     * @param bundle
     * @param isApproved 
     * @param isLabelEnabled 
     * @param layout
     */
    private static final void appendFormScript(StringBuilder buf, ResourceBundle bundle, boolean isApproved, boolean isLabelEnabled, ContextSettings layout)
    {
        String descFormat = MessageFormat.format(
            bundle.getString(decodeString(-1827, 23873)), 
            bundle.getString(decodeString(-1882, -31441)),
            1024);	
            
        String nameFormat = MessageFormat.format(
                bundle.getString(decodeString(-1827, 23873)), 
                bundle.getString(decodeString(-1974, 4364)),
                255); 
        
        buf.append(decodeString(-1981, 23344))
            .append(decodeString(-1980, -6691))
            .append(decodeString(-1816, -8914))
            .append(decodeString(-1895, -19926))
            .append(decodeString(-1877, 30533))
            .append(decodeString(-1881, -515))
            .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1874, -15762))))
            .append(decodeString(-1965, 3910))
            .append(decodeString(-1970, 11471))
            .append(decodeString(-1846, 880))
            .append(decodeString(-1802, 31611));
        
        buf.append(decodeString(-1910, -19690))
            .append(decodeString(-1903, 17359))
            .append(decodeString(-1972, -5896) + StringEscapeUtils.escapeEcmaScript(descFormat) + decodeString(-1956, 29459))
            .append(decodeString(-1927, 2561))
            .append(decodeString(-1864, 29811));
        
        buf.append(decodeString(-1832, 8573))
            .append(decodeString(-1804, 15107))
            .append(decodeString(-1809, 7423) + StringEscapeUtils.escapeEcmaScript(nameFormat) + decodeString(-1956, 29459))
            .append(decodeString(-1856, 16011))
            .append(decodeString(-1864, 29811));
        
        buf.append(decodeString(-1893, -23126))
            .append(decodeString(-1804, 15107))
            .append(decodeString(-1809, 7423) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1938, -2866))) + decodeString(-1956, 29459))
            .append(decodeString(-1856, 16011))
            .append(decodeString(-1864, 29811));
        
        buf.append(decodeString(-1900, -14568))
            .append(decodeString(-1804, 15107))
            .append(decodeString(-1809, 7423) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1984, 27761))) + decodeString(-1956, 29459))
            .append(decodeString(-1856, 16011))
            .append(decodeString(-1864, 29811));
        
        if (isLabelEnabled)
        {
            buf.append(decodeString(-1918, 1847))
                .append(999)
                .append(decodeString(-1798, -4678))
                .append(decodeString(-1809, 7423))
                .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1803, -12579))))
                .append(decodeString(-1796, 14919))
                .append(decodeString(-1846, 880))
                .append(decodeString(-1802, 31611));
        }
        
        buf.append(decodeString(-1933, 13706))
            .append(decodeString(-1923, 25226))
            .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1821, 27356))))
            .append(" " + StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1932, 31259))))
            .append(decodeString(-1796, 14919))
            .append(decodeString(-1867, -30606))
            .append(decodeString(-1833, 10470));
       
        buf.append(decodeString(-1963, -28800))
            .append(decodeString(-1923, 25226))
            .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1886, -27992))))
            .append(" " + StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1932, 31259))))
            .append(decodeString(-1796, 14919))
            .append(decodeString(-1867, -30606))
            .append(decodeString(-1833, 10470));
        
        buf.append(decodeString(-1814, -13284))
            .append(decodeString(-1809, 7423))
            .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1875, -29831))))
            .append(decodeString(-1796, 14919))
            .append(decodeString(-1846, 880))
            .append(decodeString(-1802, 31611))
            .append(decodeString(-1871, -25434))
            .append(decodeString(-1809, 7423))
            .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1967, 19988))))
            .append(decodeString(-1796, 14919))
            .append(decodeString(-1846, 880))
            .append(decodeString(-1802, 31611))
            .append(decodeString(-1979, -21974))
            .append(decodeString(-1824, 14549))
            .append(decodeString(-1958, 11226))
            .append(decodeString(-1809, 7423))
            .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1983, 14213))))
            .append(decodeString(-1797, -8325))
            .append(decodeString(-1929, -18572) + ApprovalStatus.COMPLETED.ordinal() + decodeString(-1841, -32200))
            .append(decodeString(-1806, -5804) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1835, -29128))) + decodeString(-1796, 14919))
            .append(decodeString(-1912, -17614))
            .append(decodeString(-1858, -9357));
           
        if (isApproved && isLabelEnabled)
        {
            buf.append(decodeString(-1815, -790) + ApprovalStatus.APPROVED.ordinal() + decodeString(-1916, -6847));
        }
            
        buf.append(decodeString(-1849, 31386))
            .append(ApprovalStatus.PENDING_APPROVAL.ordinal() + decodeString(-1823, -24237))
            .append(decodeString(-1889, 15736) + StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-1919, 19180))))           
            .append(decodeString(-1850, 20950))
            .append(decodeString(-1839, -18655))
            .append(decodeString(-1894, 21770));
       
        buf.append(decodeString(-1896, 30367));
        
        buf.append(decodeString(-1829, -24553));
        buf.append(decodeString(-1864, 29811));
    
    }
    
    
    private static Script buildScript(ResourceBundle bundle)
    {
        StringBuilder buf = new StringBuilder();

        buf.append(decodeString(-1924, 9796)).append(decodeString(-1801, -2674)).append(decodeString(-1807, -12678)).append(decodeString(-1852, -14569)).append(decodeString(-1978, 10381)).append(decodeString(-1906, -30172)).append(decodeString(-1964, -4477))
                .append(decodeString(-1911, -4397)).append(decodeString(-1812, 12275)).append(decodeString(-1793, -7156));

        buf.append(decodeString(-1857, 2466)).append(decodeString(-1818, 5067)).append(decodeString(-1859, -25351)).append(decodeString(-1913, -9680));

        return new Script(buf.toString());
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean checkAccess(ViewContext context, String action)
    {
        return isViewer ? PageRenderer.renderStringList(context, action, false, false) : viewHandler.canAccess(context, action);
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isNavigationVisible(ViewContext context)
    {
        if ((transcriptRecord == null) || (context.getLayout().getNavigations(context.getContextManager()).isConfiguredMenuExist() && !isViewer))
        {
            return false;
        }
        
        if (!showHistory)
        {
            return false;
        }
        
        return super.isNavigationVisible(context);
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getPageTitle(ViewContext context)
    {
        if (transcriptRecord == null)
        {
            return null;
        }
        
        return context.getResourceString(decodeString(-1837, -15615));
    }


private static final String[] encodedStrings;
private static final String[] decodedStrings;
private static String decodeString(final int id, final int seed) {
  final int index = (id ^ 0xfffff8de) & 0xffff;
  if (decodedStrings[index] == null) {
    final char[] chars = encodedStrings[index].toCharArray();
    final int offset;
    switch (0xFF & chars[0]) {
      case 0:
        offset = 45;
        break;
      case 1:
        offset = 176;
        break;
      case 2:
        offset = 101;
        break;
      case 3:
        offset = 241;
        break;
      case 4:
        offset = 128;
        break;
      case 5:
        offset = 152;
        break;
      case 6:
        offset = 61;
        break;
      case 7:
        offset = 82;
        break;
      case 8:
        offset = 153;
        break;
      case 9:
        offset = 88;
        break;
      case 10:
        offset = 191;
        break;
      case 11:
        offset = 108;
        break;
      case 12:
        offset = 202;
        break;
      case 13:
        offset = 34;
        break;
      case 14:
        offset = 246;
        break;
      case 15:
        offset = 179;
        break;
      case 16:
        offset = 140;
        break;
      case 17:
        offset = 146;
        break;
      case 18:
        offset = 187;
        break;
      case 19:
        offset = 10;
        break;
      case 20:
        offset = 39;
        break;
      case 21:
        offset = 226;
        break;
      case 22:
        offset = 22;
        break;
      case 23:
        offset = 249;
        break;
      case 24:
        offset = 229;
        break;
      case 25:
        offset = 12;
        break;
      case 26:
        offset = 234;
        break;
      case 27:
        offset = 141;
        break;
      case 28:
        offset = 91;
        break;
      case 29:
        offset = 33;
        break;
      case 30:
        offset = 189;
        break;
      case 31:
        offset = 216;
        break;
      case 32:
        offset = 137;
        break;
      case 33:
        offset = 148;
        break;
      case 34:
        offset = 63;
        break;
      case 35:
        offset = 131;
        break;
      case 36:
        offset = 119;
        break;
      case 37:
        offset = 106;
        break;
      case 38:
        offset = 6;
        break;
      case 39:
        offset = 130;
        break;
      case 40:
        offset = 251;
        break;
      case 41:
        offset = 24;
        break;
      case 42:
        offset = 14;
        break;
      case 43:
        offset = 214;
        break;
      case 44:
        offset = 193;
        break;
      case 45:
        offset = 103;
        break;
      case 46:
        offset = 86;
        break;
      case 47:
        offset = 188;
        break;
      case 48:
        offset = 233;
        break;
      case 49:
        offset = 26;
        break;
      case 50:
        offset = 113;
        break;
      case 51:
        offset = 195;
        break;
      case 52:
        offset = 27;
        break;
      case 53:
        offset = 16;
        break;
      case 54:
        offset = 172;
        break;
      case 55:
        offset = 42;
        break;
      case 56:
        offset = 20;
        break;
      case 57:
        offset = 129;
        break;
      case 58:
        offset = 115;
        break;
      case 59:
        offset = 254;
        break;
      case 60:
        offset = 35;
        break;
      case 61:
        offset = 138;
        break;
      case 62:
        offset = 92;
        break;
      case 63:
        offset = 67;
        break;
      case 64:
        offset = 66;
        break;
      case 65:
        offset = 104;
        break;
      case 66:
        offset = 162;
        break;
      case 67:
        offset = 53;
        break;
      case 68:
        offset = 107;
        break;
      case 69:
        offset = 223;
        break;
      case 70:
        offset = 151;
        break;
      case 71:
        offset = 58;
        break;
      case 72:
        offset = 75;
        break;
      case 73:
        offset = 170;
        break;
      case 74:
        offset = 87;
        break;
      case 75:
        offset = 132;
        break;
      case 76:
        offset = 242;
        break;
      case 77:
        offset = 206;
        break;
      case 78:
        offset = 56;
        break;
      case 79:
        offset = 41;
        break;
      case 80:
        offset = 54;
        break;
      case 81:
        offset = 109;
        break;
      case 82:
        offset = 218;
        break;
      case 83:
        offset = 211;
        break;
      case 84:
        offset = 192;
        break;
      case 85:
        offset = 149;
        break;
      case 86:
        offset = 155;
        break;
      case 87:
        offset = 51;
        break;
      case 88:
        offset = 78;
        break;
      case 89:
        offset = 139;
        break;
      case 90:
        offset = 212;
        break;
      case 91:
        offset = 32;
        break;
      case 92:
        offset = 183;
        break;
      case 93:
        offset = 252;
        break;
      case 94:
        offset = 40;
        break;
      case 95:
        offset = 21;
        break;
      case 96:
        offset = 161;
        break;
      case 97:
        offset = 157;
        break;
      case 98:
        offset = 48;
        break;
      case 99:
        offset = 125;
        break;
      case 100:
        offset = 208;
        break;
      case 101:
        offset = 99;
        break;
      case 102:
        offset = 110;
        break;
      case 103:
        offset = 74;
        break;
      case 104:
        offset = 43;
        break;
      case 105:
        offset = 105;
        break;
      case 106:
        offset = 0;
        break;
      case 107:
        offset = 231;
        break;
      case 108:
        offset = 117;
        break;
      case 109:
        offset = 52;
        break;
      case 110:
        offset = 17;
        break;
      case 111:
        offset = 18;
        break;
      case 112:
        offset = 1;
        break;
      case 113:
        offset = 55;
        break;
      case 114:
        offset = 197;
        break;
      case 115:
        offset = 237;
        break;
      case 116:
        offset = 158;
        break;
      case 117:
        offset = 142;
        break;
      case 118:
        offset = 11;
        break;
      case 119:
        offset = 199;
        break;
      case 120:
        offset = 171;
        break;
      case 121:
        offset = 114;
        break;
      case 122:
        offset = 4;
        break;
      case 123:
        offset = 80;
        break;
      case 124:
        offset = 47;
        break;
      case 125:
        offset = 49;
        break;
      case 126:
        offset = 169;
        break;
      case 127:
        offset = 72;
        break;
      case 128:
        offset = 224;
        break;
      case 129:
        offset = 31;
        break;
      case 130:
        offset = 95;
        break;
      case 131:
        offset = 232;
        break;
      case 132:
        offset = 65;
        break;
      case 133:
        offset = 217;
        break;
      case 134:
        offset = 221;
        break;
      case 135:
        offset = 71;
        break;
      case 136:
        offset = 7;
        break;
      case 137:
        offset = 134;
        break;
      case 138:
        offset = 167;
        break;
      case 139:
        offset = 127;
        break;
      case 140:
        offset = 96;
        break;
      case 141:
        offset = 13;
        break;
      case 142:
        offset = 144;
        break;
      case 143:
        offset = 36;
        break;
      case 144:
        offset = 175;
        break;
      case 145:
        offset = 38;
        break;
      case 146:
        offset = 121;
        break;
      case 147:
        offset = 205;
        break;
      case 148:
        offset = 160;
        break;
      case 149:
        offset = 79;
        break;
      case 150:
        offset = 209;
        break;
      case 151:
        offset = 120;
        break;
      case 152:
        offset = 219;
        break;
      case 153:
        offset = 19;
        break;
      case 154:
        offset = 227;
        break;
      case 155:
        offset = 239;
        break;
      case 156:
        offset = 2;
        break;
      case 157:
        offset = 213;
        break;
      case 158:
        offset = 123;
        break;
      case 159:
        offset = 147;
        break;
      case 160:
        offset = 210;
        break;
      case 161:
        offset = 83;
        break;
      case 162:
        offset = 180;
        break;
      case 163:
        offset = 60;
        break;
      case 164:
        offset = 255;
        break;
      case 165:
        offset = 126;
        break;
      case 166:
        offset = 84;
        break;
      case 167:
        offset = 118;
        break;
      case 168:
        offset = 207;
        break;
      case 169:
        offset = 247;
        break;
      case 170:
        offset = 28;
        break;
      case 171:
        offset = 173;
        break;
      case 172:
        offset = 23;
        break;
      case 173:
        offset = 68;
        break;
      case 174:
        offset = 236;
        break;
      case 175:
        offset = 122;
        break;
      case 176:
        offset = 77;
        break;
      case 177:
        offset = 64;
        break;
      case 178:
        offset = 250;
        break;
      case 179:
        offset = 222;
        break;
      case 180:
        offset = 57;
        break;
      case 181:
        offset = 215;
        break;
      case 182:
        offset = 89;
        break;
      case 183:
        offset = 69;
        break;
      case 184:
        offset = 243;
        break;
      case 185:
        offset = 177;
        break;
      case 186:
        offset = 198;
        break;
      case 187:
        offset = 136;
        break;
      case 188:
        offset = 59;
        break;
      case 189:
        offset = 240;
        break;
      case 190:
        offset = 182;
        break;
      case 191:
        offset = 85;
        break;
      case 192:
        offset = 235;
        break;
      case 193:
        offset = 102;
        break;
      case 194:
        offset = 46;
        break;
      case 195:
        offset = 200;
        break;
      case 196:
        offset = 228;
        break;
      case 197:
        offset = 3;
        break;
      case 198:
        offset = 30;
        break;
      case 199:
        offset = 163;
        break;
      case 200:
        offset = 150;
        break;
      case 201:
        offset = 15;
        break;
      case 202:
        offset = 94;
        break;
      case 203:
        offset = 168;
        break;
      case 204:
        offset = 253;
        break;
      case 205:
        offset = 62;
        break;
      case 206:
        offset = 178;
        break;
      case 207:
        offset = 145;
        break;
      case 208:
        offset = 111;
        break;
      case 209:
        offset = 245;
        break;
      case 210:
        offset = 201;
        break;
      case 211:
        offset = 37;
        break;
      case 212:
        offset = 5;
        break;
      case 213:
        offset = 90;
        break;
      case 214:
        offset = 190;
        break;
      case 215:
        offset = 165;
        break;
      case 216:
        offset = 93;
        break;
      case 217:
        offset = 98;
        break;
      case 218:
        offset = 133;
        break;
      case 219:
        offset = 248;
        break;
      case 220:
        offset = 203;
        break;
      case 221:
        offset = 185;
        break;
      case 222:
        offset = 116;
        break;
      case 223:
        offset = 29;
        break;
      case 224:
        offset = 9;
        break;
      case 225:
        offset = 81;
        break;
      case 226:
        offset = 50;
        break;
      case 227:
        offset = 112;
        break;
      case 228:
        offset = 174;
        break;
      case 229:
        offset = 186;
        break;
      case 230:
        offset = 196;
        break;
      case 231:
        offset = 194;
        break;
      case 232:
        offset = 244;
        break;
      case 233:
        offset = 25;
        break;
      case 234:
        offset = 44;
        break;
      case 235:
        offset = 143;
        break;
      case 236:
        offset = 220;
        break;
      case 237:
        offset = 135;
        break;
      case 238:
        offset = 166;
        break;
      case 239:
        offset = 230;
        break;
      case 240:
        offset = 225;
        break;
      case 241:
        offset = 154;
        break;
      case 242:
        offset = 76;
        break;
      case 243:
        offset = 156;
        break;
      case 244:
        offset = 159;
        break;
      case 245:
        offset = 184;
        break;
      case 246:
        offset = 8;
        break;
      case 247:
        offset = 238;
        break;
      case 248:
        offset = 124;
        break;
      case 249:
        offset = 97;
        break;
      case 250:
        offset = 204;
        break;
      case 251:
        offset = 181;
        break;
      case 252:
        offset = 100;
        break;
      case 253:
        offset = 164;
        break;
      case 254:
        offset = 70;
        break;
      default:
        offset = 73;
        break;
    }
    final int lowStart = (seed & 0xff) - offset;
    int low = lowStart < 0 ? lowStart + 256 : lowStart;
    final int highStart = ((seed & 0xffff) >>> 8) - offset;
    int high = highStart < 0 ? highStart + 256 : highStart;
    for (int pos = 0; pos < chars.length; pos++) {
      if (pos % 2 == 0) {
        chars[pos] = (char) (chars[pos] ^ low);
        low = (((low >>> 3) | (low << 5)) ^ chars[pos]) & 0xff;
      } else {
        chars[pos] = (char) (chars[pos] ^ high);
        high = (((high >>> 3) | (high << 5)) ^ chars[pos]) & 0xff;
      }
    }
    decodedStrings[index] = new String(chars).intern();
  }
  return decodedStrings[index];
}

  // builds the encoded string table from two blocks of length-prefixed chunks
  static {
    final String[] strings = new String[177];
    int count = 0;
    String data = "";
    int length = data.length();
    char chunkLength = '\u0012';
    int position = -1;
    int key = 199;
    boolean lastBlock = false;
    while (true) {
      position++;
      final char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int pos = 0;
      do {
        final int mask;
        switch (pos % 7) {
          case 0:
            mask = 56;
            break;
          case 1:
            mask = 148;
            break;
          case 2:
            mask = 187;
            break;
          case 3:
            mask = 47;
            break;
          case 4:
            mask = 106;
            break;
          case 5:
            mask = 82;
            break;
          default:
            mask = 149;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        pos++;
      } while (pos < chars.length);
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < length) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      data = "";
      length = data.length();
      chunkLength = '\u0004';
      position = -1;
      key = 193;
      lastBlock = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[177];
    DEFAULT_TITLE = decodeString(-1955, 12143);
  }
}
