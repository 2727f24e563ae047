package com.lorlator.tx.exam;

import com.google.common.base.Strings;
import com.google.common.html.HtmlEscapers;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.attributes.QuestionPoolHelper;
import com.lorlator.appl.permission.PermissionMaps;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.quiz.AppInfo;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.quiz.ItemRecord;
import com.lorlator.appl.ap.assessment.PageSection;
import com.lorlator.util.CouponCodes;
import com.lorlator.core.ContextManager;
import com.lorlator.core.ItemRegistry;
import com.lorlator.dao.appl.records.SectionInserter;
import com.lorlator.db.params.IntParam;
import com.lorlator.exception.ApiException2;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.html.HtmlHelper;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Messages;
import com.lorlator.util.Validate;
import com.lorlator.util.page.ListBuilder;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.component.panel.Panel;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public final class ExamManagerFront implements Transaction
{

	private static final String[] strings;

	private static final String[] decodedStrings;

	// unpacks the encoded string table
	static
	{
		String[] table = new String[102];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\n';
		int pos = -1;
		outer:
		while (true)
		{
			int key = 103;
			String part = data.substring(++pos, pos + partLength);
			int stage = -1;
			while (true)
			{
				char[] chars = part.toCharArray();
				int index = 0;
				do
				{
					int mask;
					switch (index % 7)
					{
					case 0:
						mask = 49;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 137;
						break;
					case 3:
						mask = 133;
						break;
					case 4:
						mask = 109;
						break;
					case 5:
						mask = 217;
						break;
					default:
						mask = 160;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
				while (index < chars.length);

				String decoded = new String(chars).intern();
				switch (stage)
				{
				case 0:
					table[count++] = decoded;
					if ((pos += partLength) < dataLength)
					{
						partLength = data.charAt(pos);
						break;
					}
					strings = table;
					decodedStrings = new String[102];
					break outer;
				default:
					table[count++] = decoded;
					if ((pos += partLength) < dataLength)
					{
						partLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = data.length();
					partLength = '\u0003';
					pos = -1;
					break;
				}
				key = 255;
				part = data.substring(++pos, pos + partLength);
				stage = 0;
			}
		}
	}

	@Override
	public final void execute(TransactionContext rqs) 
	{
		boolean simple = rqs.getContextManager().getConfig().isSimple(); 
		
		// if criteria editor permission redirect to the criteria editor
		if ( rqs.getAccessControl().hasPermission(Permission.EXAM_CRITERIA_EDITOR) ) 
			rqs.setRedirectQueryString(decodeString(6179, -15891));
		
		// if generator permission redirect to the generator
		else if (rqs.getAccessControl().hasPermission(Permission.EXAM_GENERATOR)) 
			rqs.setRedirectQueryString(decodeString(6251, 2957));
		
		else
		{
	  		ListBuilder.show(rqs,
	  						 ListBuilder.build(rqs.getBundle(),
		    		   						   rqs.getUserSession().getUserId(),
		    		   						   7,
		    		   						   rqs.getBaseUrl(),
		    		   						   simple),
	  						 null);
		}
	}
	

	private static boolean isFeatureEnabled(TransactionContext rqs)
	{
		return rqs.getContextManager().getSecuritySettings().isStrict();
	}

	/**
	 * This method builds the Exam Manager front end
	 * 
     * @param rqs - TransactionContext
     * @return - Element
     */
	public static final Element buildExamManagerForm(TransactionContext rqs)
    {
    	final AccessRights accessControl = rqs.getAccessControl(); 
		CalendarFactory calendar = rqs.calendarFactory();
    	ResourceBundle rb = rqs.getBundle();
    	ContextManager ctx = rqs.getContextManager();
    	boolean enforceHierarchy = ctx.getSettings().examSettings.isEnabled();
    	
    	PermissionMaps rights = rqs.getUserSession().getPermissionResolver()
    			.resolve(rqs.getPermittedObjectPool(), rqs.getConnection(), ObjectType.TEST_POOL, true);
		boolean displayPreview = rqs.getYnParameter(decodeString(6171, -20758));
		String scopeId = rqs.getStringParameter(decodeString(6158, 19256), "");

    	ItemRegistry items = rqs.getContextManager().getItemRegistry()
    			.lookup(rqs.getConnection(), rqs.assignmentId().orNull());
    	
    	boolean logMode = ctx.getConfig().isSimple();

    	Panel ul = Panel.create(decodeString(6270, 5304), rqs.getBaseUrl(), rb);
    	
    	int level1Default;
    	if ( isFeatureEnabled(rqs) )
    		level1Default = -997;
    	else
    		level1Default = items.get(1);
    	
    	int level1IdParam = rqs.getIntParameter(decodeString(6193, -28906), level1Default);
    	boolean levelMissing = false;
    	
    	if ( ! enforceHierarchy ) 
    	{    	
    		//If more then one level1 exists then provide user selection criteria
    		Select select = new Select().setName(decodeString(6193, -28906));
    		select.setOnChange(decodeString(6183, -26166));
    		int level1Id = items.populate(rqs.getConnection(), rights, select, level1IdParam, -1, false, (logMode) ? rb.getString(decodeString(6202, 9811)) : "", rb.getString(decodeString(6271, -22923)),
    							              isFeatureEnabled(rqs));
    		items.set(1, level1Id);
    		level1IdParam = level1Id;
    		
    		ul.add( new Label().setTagText(rb.getString(decodeString(6191, 3156))) );   
    		ul.addBreak();

    		ul.add( select );    

    		levelMissing = hasSingleOption(select);
    	}

		// level2IdParam logic
		
    	int level2IdParam = rqs.getIntParameter(decodeString(6234, 8359), items.get(2));
    	Select select = new Select().setName(decodeString(6234, 8359));
		select.setOnChange(decodeString(6145, 15722));
		int level2Id = items.populate(rqs.getConnection(), rights, select, level2IdParam, level1IdParam, true, (logMode) ? rb.getString(decodeString(6202, 9811)) : "", null,  
							              isFeatureEnabled(rqs));
		items.set(2, level2Id);
		
		if ( enforceHierarchy ) 
		{    	
			ul.add( new Label().setTagText(rb.getString(decodeString(6191, 3156))) );
			
			ul.addBreak();
		}
		
		ul.add( select );

		// level3IdParam logic
		
		int level3IdParam = rqs.getIntParameter(decodeString(6235, 17782), items.get(3));
		Select select3 = new Select().setName(decodeString(6235, 17782));
		select3.setOnChange(decodeString(6161, -27491));
		int level3Id = items.populate(rqs.getConnection(), rights, select3, level3IdParam, level2Id, true, (logMode) ? rb.getString(decodeString(6149, 16445)) : "", 
				                  null, 
							      isFeatureEnabled(rqs));
		items.set(3, level3Id);
		ul.add( select3 );
		ul.addBreak();
		ul.end(false);
		
		decodeString(6206, -31865);

		Table table = new Table();
		TR row = new TR();
		TR row1 = new TR();
		
		if ( !(level1IdParam == -998 || level1IdParam == -997 || level1IdParam == -999 || !enforceHierarchy && levelMissing) )
		{
			if ( ItemRecord.isReady(rqs, items) )
			{
				TD scopeCell = new TD().setColSpan(2).addElement(rb.getString(decodeString(6148, 8701))).addElement(new BR());
				
				Select scopeSelect = new Select().setName(decodeString(6158, 19256));
				boolean skills = accessControl.getAccessLevel(Permission.SKILLS.getId()) > AccessLevel.NO_ACCESS.ordinal();
				populateSelectOptions(rqs.getContextManager().getPermittedObjectPool(rqs.assignmentId().get(), rqs.getConnection()),
									  scopeSelect, scopeId, level1IdParam, level2Id, level3Id, rb.getString(decodeString(6253, -16144)), skills);
				scopeCell.addElement(scopeSelect);
				row.addElement(scopeCell);
				table.addElement(row);

				String title = rqs.getStringParameter(decodeString(6181, 28773), "");

				if ( rqs.getContextManager().getSecuritySettings().isFilterEnabled() )
				{
					TR titleRow = new TR();
					titleRow.addElement(new TD().addElement(rb.getString(decodeString(6165, 9829))).addElement(new BR())
							.addElement(new Input().setType(decodeString(6257, -22599)).setName(decodeString(6181, 28773)).setValue(HtmlEscapers.htmlEscaper().escape(title))));
					table.addElement(titleRow);
				}

				table.addElement(new TR(new TD(new BR())));
				table.addElement(new TR(new TD(buildOptionsPanel(rb, logMode, ctx.getSettings().pageSettings.isEnabled()))));
				table.addElement(new TR(new TD(new BR())));

		        //Determine date range
		        StringBuilder dd = new StringBuilder();
		        
		        //Set start
	            String ts = rqs.getStringParameter(decodeString(6261, 18831));
	            Timestamp start = null;
	            
	            if ( ! Validate.isBlank(ts) ) 
	            	start = Timestamp.valueOf(ts);
	    	    
	            //Set end
	            ts = rqs.getStringParameter(decodeString(6169, -23295));
	            Timestamp end = null;
	    			
	            if ( ! Validate.isBlank(ts) ) 
	            	end = Timestamp.valueOf(ts);
		        
		        //Populate filter row
	            dd.append(decodeString(6194, 30786));
	            dd.append(FormFields.dateField(rb, 
	            		 						 ctx.getConfig().getDateFormat(), 
	            		 						 start, 
	            		 						 decodeString(6206, -31865), 
	            		 						 decodeString(6180, 14696), 
	            		 						 calendar, 
	            		 						 9,
	            		 						 rqs.timeZone()));
	    
	    		dd.append(new Span(rb.getString(decodeString(6164, 15997))).setClass(decodeString(6241, -4771)));
	    		dd.append(FormFields.dateRangeField(rb, 
	    										 ctx.getConfig().getDateFormat(), 
	    										 end, 
	    										 decodeString(6206, -31865), 
	    										 decodeString(6237, 26283), 
	    										 calendar,
	    										 18,
	    										 decodeString(6180, 14696),
	    										 rqs.timeZone()));
	    		
	    		dd.append(decodeString(6243, -10434));
	    		
	    		row1.addElement(new TD().addElement(rb.getString(decodeString(6151, -1934))).addElement(new BR()).addElement(dd.toString()).setNoWrap(true).setColSpan("")); 
	    		table.addElement(row1);

			    if ( displayPreview )
			    {
			    	TR previewRow = new TR();
			    	
			    	TD c1 = new TD().setColSpan(99);
			    	
			    	c1.addElement(buildQuestionList(rqs, scopeId));
			    	
			    	previewRow.addElement(c1);
			    	table.addElement(previewRow);
			    }
			        
		        TR buttonRow = new TR();

				if ( accessControl.hasPermission(Permission.RO_ALLOW_EXAM_GENERATION) )
				{
					Input button = FormFields.button(decodeString(6159, 18681), rb.getString(decodeString(6163, 681)));
					button.setOnClick(decodeString(6246, -17180));
					buttonRow.addElement(new TD().setAlign(decodeString(6187, -4284)).addElement(new BR()).addElement(button));
				}
				
				table.addElement(buttonRow);
			}
			else
			{
				TD cell = new TD().setColSpan(2).addElement(new BR());
				
				TR messageRow = new TR();
				
				cell.addElement(decodeString(6173, -22274) + rqs.getBundle().getString(decodeString(6182, -30398)) + decodeString(6266, 9604));
			
				messageRow.addElement(cell);
				table.addElement(messageRow);
			}
	    }

    	return new Div().addElement(ul.generate())
    			.addElement(new Form().setName(decodeString(6206, -31865)).setMethod(decodeString(6156, 25070))
    					.setAction(rqs.getBaseUrl())
    					.addElement(FormFields.hiddenInput(decodeString(6152, -13809), decodeString(6154, -6758)))
    					.addElement(FormFields.hiddenInput(decodeString(6193, -28906), ""))
    					.addElement(FormFields.hiddenInput(decodeString(6234, 8359), ""))
    					.addElement(FormFields.hiddenInput(decodeString(6235, 17782), ""))
    					.addElement(table));
    }

	/**
	 * <p>CreateSelectField</p>
	 * @param selectName String
	 * @param onChange String
	 * @return CellPair
	 */
	public static CellPair createSelectField(String selectName, String onChange)
	{
		CellPair pair = FormFields.createPair(decodeString(6196, -30701), decodeString(6248, 29442),
										decodeString(6175, -11913), true, selectName);
		
		pair.getLabel().setStyle(decodeString(6153, -12460));
		
		pair.getField().setOnChange( onChange );
		
		return pair;
	}

	/**
	 * <p>CreateLabeledSelect</p>
	 * @param rb ResourceBundle
	 * @param onChange String
	 * @return CellPair
	 */
	public static CellPair createLabeledSelect(ResourceBundle rb, String onChange)
	{
		CellPair pair = FormFields.createPair(decodeString(6147, -241), decodeString(6248, 29442),
												decodeString(6195, -26173), false,
												rb.getString(decodeString(6176, -2261))
												);	
		pair.getField().setOnChange( onChange );
		
		return pair;
	}

		public static Div buildOptionsPanel( ResourceBundle rb, 
											  boolean hideConfidentialInfo,
											  boolean eks2pp )
		{	
			Div list = new Div();
			list.addElement(rb.getString(decodeString(6265, -26357))).addElement(new BR());
			String name = decodeString(6249, -27591);
			String value = decodeString(6249, -27591);
			String codeSource = (eks2pp) ? decodeString(6259, -30974) : decodeString(6186, 10568);
			String coupon = CouponCodes.generate(6, codeSource);
			String label;
			if ( hideConfidentialInfo )
				label = rb.getString(decodeString(6263, 30328)) + decodeString(6157, -6285);
			else
				label = rb.getString(decodeString(6192, -31894)) + decodeString(6157, -6285);
			CellPair pair = FormFields.createPairWithLabel(name, value, coupon, label);
			pair.getLabel().setStyle(decodeString(6153, -12460));
			pair.getField().setMaxlength(20);
			
			list.addElement( createSelectField( pair.getElement().toString(), decodeString(6256, -25109) ).getElement() ).addElement( new BR() );
			
			list.addElement( createLabeledSelect(rb, decodeString(6260, 6201) ).getElement() );
			
			return list;
		}
	
		/**
		 * <p>HasSingleOption</p>
		 * @param select Select
		 * @return boolean
		 */
		private static final boolean hasSingleOption(Select select)
		{
			Enumeration<?> options = select.elements();
			options.nextElement();
			return !(options.hasMoreElements());
		}
	
		/**
		 * <p>BuildReport</p>
		 * @param rqs TransactionContext
		 * @return String
		 */
		public static final String buildReport(TransactionContext rqs) throws ApiException2
		{
			StringBuilder body =  new StringBuilder();
			
			ExamStatus status = ExamManagerFront.getStatus(rqs);
			String examId = rqs.getStringParameter(decodeString(6250, -26993));
	
			String ts = rqs.getStringParameter(decodeString(6169, -23295));
			Timestamp end = null;
			
			if ( ! Validate.isBlank(ts) ) 
				end = Timestamp.valueOf(ts);
			
			MessageBundle mb = rqs.getBundle();
			
			if ( status != null )
			{
			  	if ( status.equals(ExamStatus.SUCCESS) )
			      	body.append(decodeString(6146, 32079));
			  	else    
			      	body.append(decodeString(6232, 23349));
			  	
			  	body.append(mb.getString(status.getKey()));
			  	
			  	if ( status.equals(ExamStatus.EXPIRED_QUESTIONS) )
			  	{
			  		Connection con = rqs.getConnection();
			  		List<PageSection> list = SectionInserter.findExpired(con, examId, end);
			  		
			  		Table table = new Table();
			  		
			  		table.setBorder(0);
			  		table.setCellPadding(3);
			  		table.setWidth(decodeString(6258, -23015));
			  		
			  		TR row = new TR();
			  		
			  		row.addElement(new HeaderCell(mb.getString(decodeString(6245, -30062))));
			  		row.addElement(new HeaderCell(mb.getString(decodeString(6168, 15300))));
			  		row.addElement(new HeaderCell(mb.getString(decodeString(6185, -15523))));
			  		
			  		table.addElement(row);
			  		
			  		for (PageSection section : list)
			  		{
			  			TR item = new TR();
			  			
		 				item.addElement(new TD().addElement(section.key));
		 				item.addElement(new TD().addElement(QuestionPoolHelper.resolveTitle(rqs.getContextManager().getItemRegistry(), con, section.type)));
		 				item.addElement(new TD().addElement(EKPDate.showDate(section.timestamp, true, false, rqs.getLocale(), rqs.calendarFactory(), true)));
		 				
			  			table.addElement(item);
	
			  		}
			  		
			  		body.append(table);
			  	}
			  	else if ( status.equals(ExamStatus.TOO_FEW_QUESTIONS) || examId == null )
			  	{
			  		// nothing more to show
			  	}
			  	else 
			  	{
			  		Exam exam = Exam.load(rqs.getConnection(), examId);
			
			  		
			  		body.append(decodeString(6236, -30791));
			  	
			  		if ( ! rqs.getContextManager().getConfig().isSimple() )
			  		{
			  			body.append(decodeString(6262, 21473)).append(new HeaderCell(decodeString(6267, -32198)).setVAlign(decodeString(6233, -27400)));
			  			body.append(new HeaderCell(mb.getString(decodeString(6201, 29762))).setVAlign(decodeString(6233, -27400)));
			  			body.append(new HeaderCell(mb.getString(decodeString(6172, -31037))).setVAlign(decodeString(6233, -27400)));
			  			body.append(new HeaderCell(mb.getString(decodeString(6189, 16784))).setVAlign(decodeString(6233, -27400)));		
			  			body.append(decodeString(6144, 19721));
			  		}
			  		else
			  		{
			  			body.append(decodeString(6262, 21473));
			  			body.append(new HeaderCell(mb.getString(decodeString(6188, 18105))).setVAlign(decodeString(6233, -27400)));
			  			body.append(new HeaderCell(mb.getString(decodeString(6254, -18453))).setVAlign(decodeString(6233, -27400)));
			  			body.append(new HeaderCell(mb.getString(decodeString(6242, 9143))).setVAlign(decodeString(6233, -27400)));
			  			body.append(new HeaderCell(mb.getString(decodeString(6198, -8509))).setVAlign(decodeString(6233, -27400)));		
			  			body.append(decodeString(6144, 19721));
			  		}
			
			  		boolean authorized = rqs.getAccessControl().hasPermission(Permission.EXAM_CRITERIA_EDITOR);
			  		String superTitle = (authorized) ? AppInfo.link(examId, rqs.getBaseUrl(), examId) : HtmlEscapers.htmlEscaper().escape(examId);
			  		
			  		body.append(decodeString(6264, -26019)).append(decodeString(6252, -1702)).append(decodeString(6204, 24716)).append(decodeString(6252, -1702)).append(decodeString(6178, -26721)).append(superTitle);
			  		body.append(decodeString(6177, 11652)).append(decodeString(6252, -1702)).append(decodeString(6269, -32033)).append(HtmlEscapers.htmlEscaper().escape(Strings.nullToEmpty(exam.getTitle())));
			  		body.append(decodeString(6177, 11652)).append(decodeString(6252, -1702)).append(decodeString(6207, -10521)).append(EKPDate.showDate(exam.getStartDate(), true, false, rqs.getLocale(), rqs.calendarFactory(), true));
			  		body.append(decodeString(6177, 11652)).append(decodeString(6252, -1702)).append(decodeString(6207, -10521)).append(EKPDate.showDate(exam.getEndDate(), true, false, rqs.getLocale(), rqs.calendarFactory(), true));
			  		body.append(decodeString(6166, -3155));
			
			  		body.append(decodeString(6203, 19497));
		    	
			  		body.append(decodeString(6150, 20569));
	          
			  		Input input = HtmlHelper.createOnClickInput(decodeString(6167, 4008) + rqs.getBaseUrl() + decodeString(6174, 18497) + 
			  									 UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(examId)) + 
			  									 decodeString(6240, 4878), Messages.getMessage(decodeString(6199, 14627), rqs.getLocale()));
			  		
				  	body.append(HtmlHelper.wrapInDiv(new Form(input)));
			  	}
			}
			
			return body.toString();
		}
		
		/**
		 * getStatus
		 * @param rqs
		 * @return the status named by the request, or null if missing or unknown
		 */
		private static ExamStatus getStatus(TransactionContext rqs) 
		{
			String error = rqs.getStringParameter(decodeString(6197, -11666));
			
			if ( error == null ) return null;
			
			ExamStatus status = null;
			
			try
			{
				status = ExamStatus.valueOf(error);
			}
			catch(IllegalArgumentException ix)
			{
				// unknown status name
			}
			
			return status;
		}

		/**
		 * <p>PopulateSelect</p>
		 * @param ppool PermittedObjectPool
		 * @param select Select
		 */
		public static final void populateSelectOptions(PermittedObjectPool ppool, 
	    											   Select select,
	                                                    String scopeId, 
	                                                    int typeFilter,
	                                                    int filter1,
	                                                    int filter2,
	                                                    String emptyOption,
	                                                    boolean skills)
	    {
			int levelFilter = typeFilter;
			
			StringBuilder query = new StringBuilder(100);
			
			query.append(decodeString(6170, 12028));
			
			if ( ! skills )
				query.append(decodeString(6244, -11064) + ExamType.SKILLS_EXAM.id + " ");
			
	    	query.append(decodeString(6247, -15945) + ExamType.SUPERVISOR_ASSESSMENT.id + " ");
	    	
	    	// the deepest selected level is used as the filter
	        if ( filter1 != -999 )
	        {
	        	levelFilter = filter1;
	        	
	        	if ( filter2 != -999 )
	        		levelFilter = filter2;
	        }
	        
	        query.append(decodeString(6255, -6237));
	        
	        select.addElement(new Option().setValue("").addElement(emptyOption).setSelected(true));
	    
		Set permitted = ppool.getPermitted(ObjectType.TEST);
		
	    QueryRunner.run(decodeString(6268, -16784),
	    					ppool.getConnection(),
	    					query.toString(),
	    					new OptionCollector(permitted, scopeId, select),
	    					new IntParam(levelFilter));
	    }

		/**
		 * <p>BuildQuestionPoolList</p>
		 * @param rqs TransactionContext
		 * @param scopeId String
		 * @return String
		 */
		 public static final String buildQuestionList(TransactionContext rqs, String scopeId)
		 {
			decodeString(6190, -30417);
			StringBuilder qlist = new StringBuilder(500);
			StringBuilder qlist1 = new StringBuilder(500);

			QueryRunner.run(decodeString(6205, -18404),
								rqs.getConnection(),
								decodeString(6190, -30417),
								new Scope(rqs, qlist1),
								new StringParam(scopeId));

			qlist.append(decodeString(6155, 8799));
		
			if (qlist1.length() > 0)
			    qlist.append(decodeString(6160, 21658)).append(rqs.getBundle().getString(decodeString(6184, -13229))).append(decodeString(6200, -29286)).append(qlist1).append(decodeString(6203, 19497));
			else
			    qlist.append(rqs.getBundle().getString(decodeString(6162, -29705)));
			
			return qlist.toString();
		 }
	    
	    private static IllegalArgumentException passThrough(IllegalArgumentException e)
	    {
	    	return e;
	    }

		// lazily decodes and caches an entry of the string table
		private static String decodeString(final int id, final int seed) 
		{
			final int decoderId = (id ^ 0x1839) & 0xFFFF;
			
			if (decodedStrings[decoderId] == null) 
			{
				final char[] chars = strings[decoderId].toCharArray();
				
                int mask;
                switch (chars[0] & 0xFF) {
                case 0:
                    mask = 145;
                    break;

                case 1:
                    mask = 204;
                    break;

                case 2:
                    mask = 230;
                    break;

                case 3:
                    mask = 118;
                    break;

                case 4:
                    mask = 159;
                    break;

                case 5:
                    mask = 138;
                    break;

                case 6:
                    mask = 139;
                    break;

                case 7:
                    mask = 239;
                    break;

                case 8:
                    mask = 116;
                    break;

                case 9:
                    mask = 210;
                    break;

                case 10:
                    mask = 8;
                    break;

                case 11:
                    mask = 120;
                    break;

                case 12:
                    mask = 81;
                    break;

                case 13:
                    mask = 97;
                    break;

                case 14:
                    mask = 170;
                    break;

                case 15:
                    mask = 244;
                    break;

                case 16:
                    mask = 250;
                    break;

                case 17:
                    mask = 245;
                    break;

                case 18:
                    mask = 134;
                    break;

                case 19:
                    mask = 185;
                    break;

                case 20:
                    mask = 42;
                    break;

                case 21:
                    mask = 18;
                    break;

                case 22:
                    mask = 51;
                    break;

                case 23:
                    mask = 115;
                    break;

                case 24:
                    mask = 24;
                    break;

                case 25:
                    mask = 4;
                    break;

                case 26:
                    mask = 180;
                    break;

                case 27:
                    mask = 187;
                    break;

                case 28:
                    mask = 83;
                    break;

                case 29:
                    mask = 231;
                    break;

                case 30:
                    mask = 220;
                    break;

                case 31:
                    mask = 167;
                    break;

                case 32:
                    mask = 157;
                    break;

                case 33:
                    mask = 95;
                    break;

                case 34:
                    mask = 57;
                    break;

                case 35:
                    mask = 248;
                    break;

                case 36:
                    mask = 33;
                    break;

                case 37:
                    mask = 227;
                    break;

                case 38:
                    mask = 131;
                    break;

                case 39:
                    mask = 178;
                    break;

                case 40:
                    mask = 161;
                    break;

                case 41:
                    mask = 184;
                    break;

                case 42:
                    mask = 73;
                    break;

                case 43:
                    mask = 3;
                    break;

                case 44:
                    mask = 22;
                    break;

                case 45:
                    mask = 96;
                    break;

                case 46:
                    mask = 117;
                    break;

                case 47:
                    mask = 58;
                    break;

                case 48:
                    mask = 50;
                    break;

                case 49:
                    mask = 143;
                    break;

                case 50:
                    mask = 112;
                    break;

                case 51:
                    mask = 41;
                    break;

                case 52:
                    mask = 175;
                    break;

                case 53:
                    mask = 19;
                    break;

                case 54:
                    mask = 110;
                    break;

                case 55:
                    mask = 84;
                    break;

                case 56:
                    mask = 21;
                    break;

                case 57:
                    mask = 127;
                    break;

                case 58:
                    mask = 179;
                    break;

                case 59:
                    mask = 69;
                    break;

                case 60:
                    mask = 201;
                    break;

                case 61:
                    mask = 241;
                    break;

                case 62:
                    mask = 94;
                    break;

                case 63:
                    mask = 237;
                    break;

                case 64:
                    mask = 160;
                    break;

                case 65:
                    mask = 67;
                    break;

                case 66:
                    mask = 9;
                    break;

                case 67:
                    mask = 104;
                    break;

                case 68:
                    mask = 155;
                    break;

                case 69:
                    mask = 140;
                    break;

                case 70:
                    mask = 147;
                    break;

                case 71:
                    mask = 60;
                    break;

                case 72:
                    mask = 252;
                    break;

                case 73:
                    mask = 17;
                    break;

                case 74:
                    mask = 10;
                    break;

                case 75:
                    mask = 216;
                    break;

                case 76:
                    mask = 37;
                    break;

                case 77:
                    mask = 190;
                    break;

                case 78:
                    mask = 217;
                    break;

                case 79:
                    mask = 142;
                    break;

                case 80:
                    mask = 53;
                    break;

                case 81:
                    mask = 100;
                    break;

                case 82:
                    mask = 234;
                    break;

                case 83:
                    mask = 240;
                    break;

                case 84:
                    mask = 25;
                    break;

                case 85:
                    mask = 35;
                    break;

                case 86:
                    mask = 7;
                    break;

                case 87:
                    mask = 236;
                    break;

                case 88:
                    mask = 78;
                    break;

                case 89:
                    mask = 144;
                    break;

                case 90:
                    mask = 87;
                    break;

                case 91:
                    mask = 141;
                    break;

                case 92:
                    mask = 198;
                    break;

                case 93:
                    mask = 203;
                    break;

                case 94:
                    mask = 169;
                    break;

                case 95:
                    mask = 223;
                    break;

                case 96:
                    mask = 253;
                    break;

                case 97:
                    mask = 70;
                    break;

                case 98:
                    mask = 182;
                    break;

                case 99:
                    mask = 32;
                    break;

                case 100:
                    mask = 6;
                    break;

                case 101:
                    mask = 205;
                    break;

                case 102:
                    mask = 66;
                    break;

                case 103:
                    mask = 48;
                    break;

                case 104:
                    mask = 30;
                    break;

                case 105:
                    mask = 90;
                    break;

                case 106:
                    mask = 43;
                    break;

                case 107:
                    mask = 219;
                    break;

                case 108:
                    mask = 62;
                    break;

                case 109:
                    mask = 26;
                    break;

                case 110:
                    mask = 251;
                    break;

                case 111:
                    mask = 1;
                    break;

                case 112:
                    mask = 13;
                    break;

                case 113:
                    mask = 189;
                    break;

                case 114:
                    mask = 235;
                    break;

                case 115:
                    mask = 89;
                    break;

                case 116:
                    mask = 111;
                    break;

                case 117:
                    mask = 137;
                    break;

                case 118:
                    mask = 254;
                    break;

                case 119:
                    mask = 55;
                    break;

                case 120:
                    mask = 44;
                    break;

                case 121:
                    mask = 86;
                    break;

                case 122:
                    mask = 149;
                    break;

                case 123:
                    mask = 247;
                    break;

                case 124:
                    mask = 136;
                    break;

                case 125:
                    mask = 173;
                    break;

                case 126:
                    mask = 65;
                    break;

                case 127:
                    mask = 46;
                    break;

                case 128:
                    mask = 101;
                    break;

                case 129:
                    mask = 54;
                    break;

                case 130:
                    mask = 29;
                    break;

                case 131:
                    mask = 106;
                    break;

                case 132:
                    mask = 214;
                    break;

                case 133:
                    mask = 176;
                    break;

                case 134:
                    mask = 126;
                    break;

                case 135:
                    mask = 150;
                    break;

                case 136:
                    mask = 146;
                    break;

                case 137:
                    mask = 113;
                    break;

                case 138:
                    mask = 177;
                    break;

                case 139:
                    mask = 91;
                    break;

                case 140:
                    mask = 68;
                    break;

                case 141:
                    mask = 92;
                    break;

                case 142:
                    mask = 168;
                    break;

                case 143:
                    mask = 238;
                    break;

                case 144:
                    mask = 52;
                    break;

                case 145:
                    mask = 208;
                    break;

                case 146:
                    mask = 209;
                    break;

                case 147:
                    mask = 16;
                    break;

                case 148:
                    mask = 162;
                    break;

                case 149:
                    mask = 99;
                    break;

                case 150:
                    mask = 218;
                    break;

                case 151:
                    mask = 183;
                    break;

                case 152:
                    mask = 80;
                    break;

                case 153:
                    mask = 194;
                    break;

                case 154:
                    mask = 105;
                    break;

                case 155:
                    mask = 186;
                    break;

                case 156:
                    mask = 249;
                    break;

                case 157:
                    mask = 36;
                    break;

                case 158:
                    mask = 195;
                    break;

                case 159:
                    mask = 14;
                    break;

                case 160:
                    mask = 114;
                    break;

                case 161:
                    mask = 222;
                    break;

                case 162:
                    mask = 79;
                    break;

                case 163:
                    mask = 49;
                    break;

                case 164:
                    mask = 197;
                    break;

                case 165:
                    mask = 28;
                    break;

                case 166:
                    mask = 166;
                    break;

                case 167:
                    mask = 45;
                    break;

                case 168:
                    mask = 12;
                    break;

                case 169:
                    mask = 20;
                    break;

                case 170:
                    mask = 196;
                    break;

                case 171:
                    mask = 224;
                    break;

                case 172:
                    mask = 61;
                    break;

                case 173:
                    mask = 243;
                    break;

                case 174:
                    mask = 76;
                    break;

                case 175:
                    mask = 40;
                    break;

                case 176:
                    mask = 171;
                    break;

                case 177:
                    mask = 154;
                    break;

                case 178:
                    mask = 135;
                    break;

                case 179:
                    mask = 133;
                    break;

                case 180:
                    mask = 77;
                    break;

                case 181:
                    mask = 165;
                    break;

                case 182:
                    mask = 56;
                    break;

                case 183:
                    mask = 193;
                    break;

                case 184:
                    mask = 229;
                    break;

                case 185:
                    mask = 122;
                    break;

                case 186:
                    mask = 125;
                    break;

                case 187:
                    mask = 148;
                    break;

                case 188:
                    mask = 207;
                    break;

                case 189:
                    mask = 31;
                    break;

                case 190:
                    mask = 38;
                    break;

                case 191:
                    mask = 34;
                    break;

                case 192:
                    mask = 212;
                    break;

                case 193:
                    mask = 74;
                    break;

                case 194:
                    mask = 85;
                    break;

                case 195:
                    mask = 202;
                    break;

                case 196:
                    mask = 130;
                    break;

                case 197:
                    mask = 27;
                    break;

                case 198:
                    mask = 108;
                    break;

                case 199:
                    mask = 63;
                    break;

                case 200:
                    mask = 158;
                    break;

                case 201:
                    mask = 211;
                    break;

                case 202:
                    mask = 225;
                    break;

                case 203:
                    mask = 0;
                    break;

                case 204:
                    mask = 11;
                    break;

                case 205:
                    mask = 172;
                    break;

                case 206:
                    mask = 93;
                    break;

                case 207:
                    mask = 129;
                    break;

                case 208:
                    mask = 109;
                    break;

                case 209:
                    mask = 82;
                    break;

                case 210:
                    mask = 191;
                    break;

                case 211:
                    mask = 124;
                    break;

                case 212:
                    mask = 75;
                    break;

                case 213:
                    mask = 132;
                    break;

                case 214:
                    mask = 5;
                    break;

                case 215:
                    mask = 213;
                    break;

                case 216:
                    mask = 119;
                    break;

                case 217:
                    mask = 181;
                    break;

                case 218:
                    mask = 102;
                    break;

                case 219:
                    mask = 163;
                    break;

                case 220:
                    mask = 123;
                    break;

                case 221:
                    mask = 59;
                    break;

                case 222:
                    mask = 15;
                    break;

                case 223:
                    mask = 226;
                    break;

                case 224:
                    mask = 156;
                    break;

                case 225:
                    mask = 47;
                    break;

                case 226:
                    mask = 71;
                    break;

                case 227:
                    mask = 2;
                    break;

                case 228:
                    mask = 23;
                    break;

                case 229:
                    mask = 103;
                    break;

                case 230:
                    mask = 221;
                    break;

                case 231:
                    mask = 152;
                    break;

                case 232:
                    mask = 200;
                    break;

                case 233:
                    mask = 255;
                    break;

                case 234:
                    mask = 215;
                    break;

                case 235:
                    mask = 174;
                    break;

                case 236:
                    mask = 128;
                    break;

                case 237:
                    mask = 153;
                    break;

                case 238:
                    mask = 188;
                    break;

                case 239:
                    mask = 233;
                    break;

                case 240:
                    mask = 206;
                    break;

                case 241:
                    mask = 232;
                    break;

                case 242:
                    mask = 192;
                    break;

                case 243:
                    mask = 228;
                    break;

                case 244:
                    mask = 246;
                    break;

                case 245:
                    mask = 151;
                    break;

                case 246:
                    mask = 107;
                    break;

                case 247:
                    mask = 164;
                    break;

                case 248:
                    mask = 121;
                    break;

                case 249:
                    mask = 98;
                    break;

                case 250:
                    mask = 64;
                    break;

                case 251:
                    mask = 72;
                    break;

                case 252:
                    mask = 88;
                    break;

                case 253:
                    mask = 39;
                    break;

                case 254:
                    mask = 199;
                    break;

                default:
                    mask = 242;
                    break;
                }
				
				int evenKey = (seed & 0xFF) - mask;
				if (evenKey < 0) evenKey += 256;
				
				int oddKey = ((seed & 0xFFFF) >>> 8) - mask;
				if (oddKey < 0) oddKey += 256;
				
				for (int index = 0; index < chars.length; index++) 
				{
					if (index % 2 == 0) 
					{
						chars[index] = (char)(chars[index] ^ evenKey);
						
						evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xFF;
					} 
					else 
					{
						chars[index] = (char)(chars[index] ^ oddKey);
						
						oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xFF;
					}
				}
				
				decodedStrings[decoderId] = new String(chars).intern();
			}
			
			return decodedStrings[decoderId];
		}
	    
}
