package com.lorlator.custom.tcc.newreports.weekly;

import com.lorlator.Z.m;
import com.lorlator.appl.organization.av;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.core.af;
import com.lorlator.custom.tcc.queries.ReportQueries;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.n.d;
import com.lorlator.util.n.e;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Generates a report of weekly rates per organization level.
 */
public class WeeklyReportGenerator implements ReportGenerator {

	private final OutputFormatter outputFormatter;
	private final int numberOfWeeks = 13;
	private final Timestamp currentTime = EKPDate.now();
	private int year = 0;
	private int week = 0;
	private Set<String> orgSelection;
	private Set<String> filteredOrgs;
	private Set<String> users;
	
	/**
	 * Constructor
	 * @param outputFormatter an expected {@link OutputFormatter} interface implementation
	 */
	public WeeklyReportGenerator(final OutputFormatter outputFormatter) {
		this.outputFormatter = outputFormatter;
	}
	
	/**
	 * {@inheritDoc}
	 * Prints data using the {@link OutputFormatter} implementation supplied to the constructor.
	 */
	@Override
	public void a(
			final ReportContext reportContext) 
					throws SQLException, ReportWizardException {
	
		final ResourceBundle resourceBundle = reportContext.e();
		final Connection connection = reportContext.b();
		final HttpServletRequest request = reportContext.a();
		
		final Calendar calendar = reportContext.g().get();
		final af contextManager = reportContext.d();
		
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(4);
		
		// Current Date
		int currentDateYear = calendar.get(Calendar.YEAR);
		int currentDateWeek = calendar.get(Calendar.WEEK_OF_YEAR);

		List<String> columnNames = new ArrayList<String>();
		int[][] timePeriodTable = new int[2][this.numberOfWeeks];
		List<av> upDownOrgs = new ArrayList<av>();
		List<av> orgs2 = new ArrayList<av>();
		List<av> orgs3 = new ArrayList<av>();
		Set<String> setOfTopOrgs = new HashSet<String>();
		Set<String> setOfWingSqd = new HashSet<String>();
		Set<String> setOfSqdFlt = new HashSet<String>();
		Set<String> setOfFltHq = new HashSet<String>();
		int mode = getMode();
		
		this.orgSelection = ReportOptionsKey.c_2.b(reportContext);
		this.filteredOrgs = Utility.b(ReportOptionsKey.G_2.toString(), request);
		
		if (Utility.a(ReportOptionsKey.bd.toString(), request) == "")	{
			this.year = currentDateYear;
		} else {
			this.year = Integer.valueOf(Utility.a(ReportOptionsKey.bd.toString(), request));
		}

		if (Utility.a(ReportOptionsKey.bc.toString(), request) == "") {
			this.week = Integer.valueOf("");
		} else {
			this.week = Integer.valueOf(Utility.a(ReportOptionsKey.bc.toString(), request));
		}
		
		if (this.filteredOrgs == null || this.filteredOrgs.isEmpty()) {
			if (Utility.a(ReportOptionsKey.bd.toString(), request) == "") {
				this.year = currentDateYear;
			} else {
				this.year = Integer.valueOf(Utility.a(ReportOptionsKey.bd.toString(), request));
			}
			
			if (Utility.a(ReportOptionsKey.bc.toString(), request) == "") {
				this.week = Integer.valueOf("");
			} else {
				this.week = Integer.valueOf(Utility.a(ReportOptionsKey.bc.toString(), request));
			}
		}

		this.users = new HashSet<String>();
		
		if (this.orgSelection == null || this.orgSelection.isEmpty() || this.orgSelection.contains(decode(3531, -14957))) {
			this.users.addAll(reportContext.j().a(
					reportContext.d(), 
					connection, 
					reportContext.d().m()));
			
			Set<String> extSubIds = ReportQueries.getAdditionalOrgIds(reportContext.l(), connection);
			
			if (extSubIds != null && extSubIds.isEmpty() == false) {
				this.users.addAll(extSubIds);
			}
			
			if (mode != 0){					
				this.users.addAll(orgSelection);
			}				
		} else {				
			this.users.addAll(orgSelection); // Apply chart options
		}
		
		// Sort the selected orgs by their level
		for (String org_id : this.users) {
			av org = contextManager.aQ().a(connection, org_id);
			
			if (org.f(contextManager, connection) == 1) { 
				setOfTopOrgs.add(org.i());
				upDownOrgs.add(org);
			}
			if (org.f(contextManager, connection) == 2) { 
				setOfWingSqd.add(org.i());
				orgs2.add(org);
			}
			if (org.f(contextManager, connection) == 3) { 
				setOfSqdFlt.add(org.i());
				orgs3.add(org);
			}
			if (org.f(contextManager, connection) == 4) {  
				setOfFltHq.add(org.i());
			}
			
			if (mode != 0) {
				break;
			}
		}
		
		upDownOrgs = av.b(upDownOrgs, contextManager, connection);
		orgs2 = av.b(orgs2, contextManager, connection);
		orgs3 = av.b(orgs3, contextManager, connection);
		
		for (av org1 : upDownOrgs) {
			
			if (org1.f(contextManager, connection) == 2) { 
				setOfWingSqd.add(org1.i());
			}
			if (org1.f(contextManager, connection) == 3) {
				setOfSqdFlt.add(org1.i());
			}
			if (org1.f(contextManager, connection) == 4) {
				setOfFltHq.add(org1.i());
			}
			
			if (mode != 0) {
				break;
			}
		} // for
		
		for (av org2 : orgs2) {
			if (org2.f(contextManager, connection) == 3) { 
				setOfSqdFlt.add(org2.i());
			}
			if (org2.f(contextManager, connection) == 4) {
				setOfFltHq.add(org2.i());
			}
			
			if (mode != 0) {
				break;
			}
		} // for
		
		for (av org3 : orgs3) {
			if (org3.f(contextManager, connection) == 4) {
				setOfFltHq.add(org3.i());
			}
			
			if (mode != 0) {
				break;
			}
		} // for
		
		// Add the level 2 and level 3 ancestors of the selected orgs
		for (String org_id : this.users) {
			av org = contextManager.aQ().a(connection, org_id);
			av wingOrg = null;
			av sqdOrg = null;
			
			if (org.f(contextManager, connection) == 3) { 
				wingOrg = org.a(contextManager, connection, 2);
			}
			if (org.f(contextManager, connection) == 4) {
				sqdOrg = org.a(contextManager, connection, 3);
				wingOrg = org.a(contextManager, connection, 2);
			}
			
			if (wingOrg != null && !setOfWingSqd.contains(wingOrg.i())) { 
				setOfWingSqd.add(wingOrg.i());
			}
			if (sqdOrg != null && !setOfSqdFlt.contains(sqdOrg.i())) { 
				setOfSqdFlt.add(sqdOrg.i());
			}
			
			if (mode != 0) {
				break;
			}
		} // for

		// Add the column names to the List String	
		columnNames.add(resourceBundle.getString(decode(3561, -32235)));
		columnNames.add(resourceBundle.getString(decode(3565, -27357)));
		columnNames.add(resourceBundle.getString(decode(3568, 19685)));
		columnNames.add(resourceBundle.getString(decode(3535, -16598)));
		
		int i = 0;
		int j = this.week;
		
		// Fill the periods, four weeks apart, starting at the selected week
		while (i < this.numberOfWeeks) {
			
			// Stop at weeks after the current one in the current year, unless it is December
			if (j > currentDateWeek && this.year == currentDateYear){
				if (calendar.get(Calendar.MONTH) != 11) { // 11 = December, since it starts at 0
					break;
				}
			}
			
			if (i > this.numberOfWeeks || (this.year > currentDateYear && mode == 0)){
				break;
			}
			
			timePeriodTable[0][i] = j;
			timePeriodTable[1][i] = this.year;
							
			if (j == 52) {
				j = 4;
				year++;
			} else {
				j += 4;
				if (mode != 0) {
					j = 4;
					year++;
				}
			}

			i++;
			if (mode != 0) {
				break;
			}
		}
		
		int numberOfColumns = i;
		
		for (int k = numberOfColumns - 1; k >= 0; k--) {
			columnNames.add(resourceBundle.getString(decode(3560, -32606) + timePeriodTable[0][k]) + decode(3554, 30053) + timePeriodTable[1][k] + "");
			if (mode != 0) {
				break;
			}
		}
		
		// Make columnNames into an Array
		String[] columns = (String[])columnNames.toArray(new String[columnNames.size()]);

		// Heading
		this.outputFormatter.a(
				resourceBundle.getString(decode(3520, -9187)), 
				resourceBundle.getString(decode(3570, -17424)), 
				columns);
					
		if(reportContext.d() != null)
		{
			 this.outputFormatter.b(reportContext.a(decode(3525, -24714)));
		}
		
		// Start table
		this.outputFormatter.b();
		
		for(String org2_id : setOfWingSqd) 
		{
			// one row array per top entry, reused for the rows below it
			d[] array = new d[columns.length];
			
			av org = contextManager.aQ().a(connection, org2_id);
			boolean hasCertData = ReportQueries.hasCertificationData(null, null, org2_id, 2, this.filteredOrgs, connection);
			
			if (hasCertData || ReportQueries.hasPeriodData(null, null, org2_id, 2, timePeriodTable, numberOfColumns, this.filteredOrgs, connection))
			{
				int column = 0;
				Double wingCertPercent = 0.0;
		
				array[column++] = e.a(org.l());
				array[column++] = e.a(""); // fill blank
				array[column++] = e.a(""); // fill blank

				if (hasCertData) {
					wingCertPercent = ReportQueries.getPercent(
							connection, 
							wingCertPercent, 
							ReportQueries.buildPercentQuery(false, false, true, false, false, this.filteredOrgs, connection), 
							null, 
							null, 
							org2_id, 
							null, 
							null,
							this.filteredOrgs,
							this.currentTime);
				
					array[column++] = e.a((int) Math.round(wingCertPercent.doubleValue()) + "");
					if (mode != 0) {
						array[column++] = e.a(decode(3523, -11033));
					}
				} else {
					array[column++] = e.a(decode(3523, -11033));
				}
				
				appendWeekRateSimple(connection, timePeriodTable, numberOfColumns, column, array, org2_id);
				
				this.outputFormatter.b(array);
			}
				
			// Next level down... 
			for(String org3_id : setOfSqdFlt) 
			{						
				av org2 = contextManager.aQ().a(connection, org3_id);
				
				if (org2.k().equals(org2_id))
				{
					hasCertData = ReportQueries.hasCertificationData(null, null, org3_id, 3, this.filteredOrgs, connection);
					org2.j();
					
					if (hasCertData || ReportQueries.hasPeriodData(null, null, org3_id, 3, timePeriodTable, numberOfColumns, this.filteredOrgs, connection))
					{						
						int col2 = 0;
						Double sqdLvlPercent = 0.0;
								
						array[col2++] = e.a(org.l());
						array[col2++] = e.a(org2.l());
						array[col2++] = e.a(""); // fill blank
						
						if (hasCertData)
						{
							sqdLvlPercent = ReportQueries.getPercent(
									connection, 
									sqdLvlPercent, 
									ReportQueries.buildPercentQuery(false, false, true, true, false, this.filteredOrgs, connection), 
									null, 
									null, 
									org2_id, 
									org3_id, 
									null,
									this.filteredOrgs,
									this.currentTime);			
													
							array[col2++] = e.a((int) Math.round(sqdLvlPercent.doubleValue()) + "");
							if (mode != 0) {
								array[col2++] = e.a(decode(3523, -11033));
							}
						} else {
							array[col2++] = e.a(decode(3523, -11033));
						}
													
						appendWeekRateAlt(connection, timePeriodTable, numberOfColumns, col2, array, org3_id);
						
						this.outputFormatter.b(array);
					}
				}
					
				// Next level down...
				for (String org4_id : setOfFltHq) 
				{											
					av org3 = contextManager.aQ().a(connection, org4_id);

					if (org3.k().equals(org3_id) && org2.k().equals(org2_id))
					{
						hasCertData = ReportQueries.hasCertificationData(null, null, org4_id, 4, this.filteredOrgs, connection);
						
						if (hasCertData || ReportQueries.hasPeriodData(null, null, org4_id, 4, timePeriodTable, numberOfColumns, this.filteredOrgs, connection))
						{						
							int col3 = 0;
							Double fltLvlPercent = 0.0;
										
							array[col3++] = e.a(org.l());
							array[col3++] = e.a(org2.l());
							array[col3++] = e.a(org3.l());									
							
							if (hasCertData)
							{
								fltLvlPercent = ReportQueries.getPercent(
										connection, 
										fltLvlPercent, 
										ReportQueries.buildPercentQuery(false, false, true, true, true, this.filteredOrgs, connection), 
										null, 
										null, 
										org2_id, 
										org3_id, 
										org4_id,
										this.filteredOrgs,
										this.currentTime);											
								
								array[col3++] = e.a((int) Math.round(fltLvlPercent.doubleValue()) + "");
								if (mode != 0) {
									array[col3++] = e.a(decode(3523, -11033));
								}
							} else {
								array[col3++] = e.a(decode(3523, -11033));
							}
							appendWeekRate(connection, timePeriodTable, numberOfColumns, col3, array, org4_id);
							
							this.outputFormatter.b(array);
						}
					}
					
					if (mode != 0) {
						break;
					}					
				} // for
				
				if (mode != 0) {
					break;
				}
			} // for
			
			if (mode != 0) {
				break;
			}
		} // for

		this.outputFormatter.a();
	}
	
	/**
	 * Appends one rate cell per period, from the last period back to the first,
	 * using {@link #buildCountQuery(Connection)}.
	 * 
	 * @return The next column index
	 */
	private final int appendWeekRate(Connection connection, int[][] timePeriodTable, int numberOfWeeks, int column, d[] array, String org) throws SQLException 
	{
		int mode = getMode();
		
		for(int wk=numberOfWeeks-1;wk>=0;wk--) 
		{
			Double wkPercent = 0.0D;
			Double passedValue = 0.0D;
			Double totalAmount = 0.0D;
			
			try (PreparedStatement pstmt = connection.prepareStatement(buildCountQuery(connection))) {
				
				int paramIndex = 1;
				pstmt.setInt(paramIndex++, timePeriodTable[0][wk]);
				pstmt.setInt(paramIndex++, timePeriodTable[1][wk]);
				pstmt.setString(paramIndex++, org);
				paramIndex = Utility.a(paramIndex, pstmt, this.filteredOrgs, true);
				
				pstmt.setInt(paramIndex++, timePeriodTable[0][wk]);
				pstmt.setInt(paramIndex++, timePeriodTable[1][wk]);
				pstmt.setString(paramIndex++, org);
				Utility.a(paramIndex, pstmt, this.filteredOrgs, true);
				
				try (ResultSet rs = pstmt.executeQuery()) {
					if (rs.next()) {
						
						passedValue = new Double(rs.getDouble(decode(3552, -9630)));
						totalAmount = new Double(rs.getDouble(decode(3524, 26720)));
						
						if (totalAmount.doubleValue() == 0.0) {
							wkPercent = 0.0;
							
							if(mode != 0) {
								wkPercent = (passedValue / totalAmount) * 100;
							}
						} else {
							
							// Get the percentage...
							wkPercent = (passedValue / totalAmount) * 100;
						}
					}
				}
			}
			
			array[column++] = e.a((int) Math.round(wkPercent.doubleValue()) + "");
			
			if (mode != 0) {
				break;
			}
		} // For

		return column;
	}
	
	/**
	 * Appends one rate cell per period, from the last period back to the first,
	 * using {@link #buildRateQueryAlt(Connection)}.
	 * 
	 * @return Column Index
	 */
	private final int appendWeekRateAlt(Connection connection, int[][] timePeriodTable, int numberOfWeeks, int column, d[] array, String org) throws SQLException 
	{
		int mode = getMode();
		
		for(int wk = numberOfWeeks - 1; wk >= 0; wk--) 
		{
				Double wkPercent = 0.0D;
				Double passedValue = 0.0D;
				Double totalAmount = 0.0D;
				
				try (PreparedStatement pstmt = connection.prepareStatement(buildRateQueryAlt(connection))) {
					
					int paramIndex = 1;
					pstmt.setInt(paramIndex++, timePeriodTable[0][wk]);
					pstmt.setInt(paramIndex++, timePeriodTable[1][wk]);
					pstmt.setString(paramIndex++, org);
					paramIndex = Utility.a(paramIndex, pstmt, this.filteredOrgs, true);
					
					pstmt.setInt(paramIndex++, timePeriodTable[0][wk]);
					pstmt.setInt(paramIndex++, timePeriodTable[1][wk]);
					pstmt.setString(paramIndex++, org);
					Utility.a(paramIndex, pstmt, this.filteredOrgs, true);
					
					try (ResultSet rs = pstmt.executeQuery()) {
						if (rs.next()) {
							
							passedValue = new Double(rs.getDouble(decode(3552, -9630)));
							totalAmount = new Double(rs.getDouble(decode(3524, 26720)));
							
							if (totalAmount.doubleValue() == 0.0) {
								wkPercent = 0.0;
								
								if(mode != 0) {
									wkPercent = (passedValue / totalAmount) * 100;
								}
							} else {
								
								// Get the percentage...
								wkPercent = (passedValue / totalAmount) * 100;
							}
						}
					}
				}
				
				array[column++] = e.a((int) Math.round(wkPercent.doubleValue()) + "");
				
				if (mode != 0) {
					break;
				}
			} // For

			return column;
	}	
	
	
	/**
	 * Appends one rate cell per period, from the last period back to the first,
	 * using {@link #buildRateQuery(Connection)}.
	 * 
	 * @return Column Index
	 */
	private final int appendWeekRateSimple(Connection connection, int[][] timePeriodTable, int numberOfWeeks, int column, d[] array, String org) throws SQLException 
	{
		int rowLimit = getRowLimit();
		
		for(int wk=numberOfWeeks-1;wk>=0;wk--) 
		{
				Double wkPercent = 0.0D;
				Double passedValue = 0.0D;
				Double totalAmount = 0.0D;
				
				PreparedStatement pstmt = connection.prepareStatement(buildRateQuery(connection));
				try {
					int paramIndex = 1;
					pstmt.setInt(paramIndex++, timePeriodTable[0][wk]);
					pstmt.setInt(paramIndex++, timePeriodTable[1][wk]);
					pstmt.setString(paramIndex++, org);
					paramIndex = Utility.a(paramIndex, pstmt, this.filteredOrgs, true);
					
					pstmt.setInt(paramIndex++, timePeriodTable[0][wk]);
					pstmt.setInt(paramIndex++, timePeriodTable[1][wk]);
					pstmt.setString(paramIndex++, org);
					Utility.a(paramIndex, pstmt, this.filteredOrgs, true);
					
					ResultSet rs = pstmt.executeQuery();
					
					if (rs.next()) {
						
						passedValue = new Double(rs.getDouble(decode(3552, -9630)));
						totalAmount = new Double(rs.getDouble(decode(3524, 26720)));
						
						if (totalAmount.doubleValue() == 0.0) {
							wkPercent = 0.0;
							
							if(rowLimit == 0) {
								wkPercent = (passedValue / totalAmount) * 100;
							}
						} else {
							
							// Get the percentage...
							wkPercent = (passedValue / totalAmount) * 100;
						}
					}
				} finally {
					pstmt.close();
				}
				
				array[column++] = e.a((int) Math.round(wkPercent.doubleValue()) + "");
				
				if (rowLimit == 0) {
					break;
				}
		} // For

		return column;
	}
	
	/**
	 * Builds the query used by {@link #appendWeekRateSimple}.
	 * @param connection a {@link Connection}
	 * @return a <code>string</code> containing the query
	 */
	private final String buildRateQuery(Connection connection) {
		
		StringBuilder sbSql = new StringBuilder();
		String part = m.a(connection).e(decode(3559, 2730), decode(3582, 28804));
		String part2 = m.a(connection).e(decode(3581, -21197), decode(3563, 19410));
		
		sbSql.append(decode(3573, 8952));
		sbSql.append(decode(3553, 6050) + part + decode(3579, -1247));
		sbSql.append(decode(3521, 3596));
		sbSql.append(decode(3575, 32553));
		sbSql.append(decode(3567, -11091));
		sbSql.append(decode(3555, -25655));
		sbSql.append(decode(3528, -2093));
		sbSql.append(decode(3562, 17985));
		sbSql.append(decode(3558, 12578));
		sbSql.append(decode(3556, -751));
		Utility.a(sbSql, decode(3576, 17798), this.filteredOrgs);
		sbSql.append(decode(3534, 83));
		sbSql.append(decode(3583, -5041) + part2 + decode(3580, 26299));
		sbSql.append(decode(3578, -14755));
		sbSql.append(decode(3557, 13773));
		sbSql.append(decode(3529, 7665));
		sbSql.append(decode(3564, -12426));
		sbSql.append(decode(3569, 23115));
		sbSql.append(decode(3572, 29850));
		sbSql.append(decode(3566, 7521));
		sbSql.append(decode(3571, -8204));
		Utility.a(sbSql, decode(3522, -30253), this.filteredOrgs);
		sbSql.append(decode(3577, -19414));
		
		return sbSql.toString();
	}

	/**
	 * Builds the query used by {@link #appendWeekRateAlt}.
	 * @param connection a {@link Connection}
	 * @return a <code>string</code> containing the query
	 */
	private final String buildRateQueryAlt(Connection connection) {
		
		StringBuilder sbSql = new StringBuilder();
		String part = m.a(connection).e(decode(3559, 2730), decode(3582, 28804));
		String part2 = m.a(connection).e(decode(3581, -21197), decode(3563, 19410));
		
		sbSql.append(decode(3573, 8952));
		sbSql.append(decode(3553, 6050) + part + decode(3579, -1247));
		sbSql.append(decode(3521, 3596));
		sbSql.append(decode(3575, 32553));
		sbSql.append(decode(3567, -11091));
		sbSql.append(decode(3555, -25655));
		sbSql.append(decode(3528, -2093));
		sbSql.append(decode(3533, -23255));
		sbSql.append(decode(3556, -751));
		Utility.a(sbSql, decode(3576, 17798), this.filteredOrgs);
		sbSql.append(decode(3534, 83));
		sbSql.append(decode(3583, -5041) + part2 + decode(3580, 26299));
		sbSql.append(decode(3578, -14755));
		sbSql.append(decode(3557, 13773));
		sbSql.append(decode(3529, 7665));
		sbSql.append(decode(3564, -12426));
		sbSql.append(decode(3569, 23115));
		sbSql.append(decode(3530, 8314));
		sbSql.append(decode(3571, -8204));
		Utility.a(sbSql, decode(3522, -30253), this.filteredOrgs);
		sbSql.append(decode(3577, -19414));
		
		return sbSql.toString();
	}

	/**
	 * Builds the query used by {@link #appendWeekRate}.
	 * @param connection a {@link Connection}
	 * @return a <code>string</code> containing the query
	 */
	private final String buildCountQuery(Connection connection)
	{
		StringBuilder sbSql = new StringBuilder();
		String part = m.a(connection).e(decode(3559, 2730), decode(3582, 28804));
		String part2 = m.a(connection).e(decode(3581, -21197), decode(3563, 19410));
		
		sbSql.append(decode(3573, 8952));
		sbSql.append(decode(3553, 6050) + part + decode(3579, -1247));
		sbSql.append(decode(3521, 3596));
		sbSql.append(decode(3575, 32553));
		sbSql.append(decode(3567, -11091));
		sbSql.append(decode(3555, -25655));
		sbSql.append(decode(3528, -2093));
		sbSql.append(decode(3574, -31596));
		Utility.a(sbSql, decode(3576, 17798), this.filteredOrgs);
		sbSql.append(decode(3534, 83));
		sbSql.append(decode(3583, -5041) + part2 + decode(3580, 26299));
		sbSql.append(decode(3578, -14755));
		sbSql.append(decode(3557, 13773));
		sbSql.append(decode(3529, 7665));
		sbSql.append(decode(3564, -12426));
		sbSql.append(decode(3569, 23115));
		sbSql.append(decode(3532, 32072));
		Utility.a(sbSql, decode(3522, -30253), this.filteredOrgs);
		sbSql.append(decode(3577, -19414));
		
		return sbSql.toString();
	}	
	
	private static int mode = 0;

	// sets the mode checked while the report is generated
	public static void setMode(int outputType)
	{
		mode = outputType;
	}
	
	// returns the mode
	public static int getMode()
	{
		return mode;
	}
	
	public static int getRowLimit()
	{
		if(getMode() == 0)
		{
			return 50;
		} else {
			return 0;
		}
	}
	
	private static final String[] encryptedStrings; 
	private static final String[] decodedStrings;
	
	// Unpacks the string table; each entry is decoded later by decode(int, int)
	static {
		String[] strings = new String[46];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setMode(0);
		char partLength = '\u0013';
		int position = -1;
		int key = 233;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 147; break;
					case 1: mask = 199; break;
					case 2: mask = 228; break;
					case 3: mask = 160; break;
					case 4: mask = 184; break;
					case 5: mask = 23; break;
					default: mask = 151; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// switch to the second block
			packed = "";
			packedLength = "".length();
			partLength = '\u000f';
			position = -1;
			key = 202;
			lastBlock = true;
		}
		encryptedStrings = strings;
		decodedStrings = new String[46];
	}

	private static String decode(final int id, final int seed) {
		int index = (id ^ 0xde9) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encryptedStrings[index].toCharArray();
			int offset;
			switch (chars[0] & 0xff) {
				case 0: offset = 244; break;
				case 1: offset = 62; break;
				case 2: offset = 52; break;
				case 3: offset = 43; break;
				case 4: offset = 36; break;
				case 5: offset = 130; break;
				case 6: offset = 207; break;
				case 7: offset = 30; break;
				case 8: offset = 234; break;
				case 9: offset = 105; break;
				case 10: offset = 152; break;
				case 11: offset = 19; break;
				case 12: offset = 27; break;
				case 13: offset = 203; break;
				case 14: offset = 6; break;
				case 15: offset = 46; break;
				case 16: offset = 180; break;
				case 17: offset = 35; break;
				case 18: offset = 51; break;
				case 19: offset = 67; break;
				case 20: offset = 31; break;
				case 21: offset = 117; break;
				case 22: offset = 252; break;
				case 23: offset = 107; break;
				case 24: offset = 159; break;
				case 25: offset = 183; break;
				case 26: offset = 93; break;
				case 27: offset = 231; break;
				case 28: offset = 74; break;
				case 29: offset = 140; break;
				case 30: offset = 24; break;
				case 31: offset = 98; break;
				case 32: offset = 108; break;
				case 33: offset = 240; break;
				case 34: offset = 48; break;
				case 35: offset = 212; break;
				case 36: offset = 97; break;
				case 37: offset = 132; break;
				case 38: offset = 142; break;
				case 39: offset = 123; break;
				case 40: offset = 251; break;
				case 41: offset = 34; break;
				case 42: offset = 171; break;
				case 43: offset = 7; break;
				case 44: offset = 206; break;
				case 45: offset = 2; break;
				case 46: offset = 163; break;
				case 47: offset = 199; break;
				case 48: offset = 157; break;
				case 49: offset = 191; break;
				case 50: offset = 147; break;
				case 51: offset = 138; break;
				case 52: offset = 50; break;
				case 53: offset = 254; break;
				case 54: offset = 211; break;
				case 55: offset = 239; break;
				case 56: offset = 185; break;
				case 57: offset = 193; break;
				case 58: offset = 225; break;
				case 59: offset = 144; break;
				case 60: offset = 8; break;
				case 61: offset = 224; break;
				case 62: offset = 29; break;
				case 63: offset = 118; break;
				case 64: offset = 53; break;
				case 65: offset = 243; break;
				case 66: offset = 237; break;
				case 67: offset = 47; break;
				case 68: offset = 210; break;
				case 69: offset = 33; break;
				case 70: offset = 238; break;
				case 71: offset = 249; break;
				case 72: offset = 228; break;
				case 73: offset = 26; break;
				case 74: offset = 92; break;
				case 75: offset = 104; break;
				case 76: offset = 220; break;
				case 77: offset = 172; break;
				case 78: offset = 214; break;
				case 79: offset = 5; break;
				case 80: offset = 25; break;
				case 81: offset = 233; break;
				case 82: offset = 0; break;
				case 83: offset = 66; break;
				case 84: offset = 205; break;
				case 85: offset = 89; break;
				case 86: offset = 136; break;
				case 87: offset = 16; break;
				case 88: offset = 38; break;
				case 89: offset = 167; break;
				case 90: offset = 121; break;
				case 91: offset = 110; break;
				case 92: offset = 82; break;
				case 93: offset = 229; break;
				case 94: offset = 202; break;
				case 95: offset = 204; break;
				case 96: offset = 143; break;
				case 97: offset = 245; break;
				case 98: offset = 58; break;
				case 99: offset = 181; break;
				case 100: offset = 187; break;
				case 101: offset = 81; break;
				case 102: offset = 85; break;
				case 103: offset = 151; break;
				case 104: offset = 236; break;
				case 105: offset = 101; break;
				case 106: offset = 174; break;
				case 107: offset = 253; break;
				case 108: offset = 146; break;
				case 109: offset = 248; break;
				case 110: offset = 166; break;
				case 111: offset = 255; break;
				case 112: offset = 208; break;
				case 113: offset = 149; break;
				case 114: offset = 84; break;
				case 115: offset = 60; break;
				case 116: offset = 15; break;
				case 117: offset = 242; break;
				case 118: offset = 116; break;
				case 119: offset = 86; break;
				case 120: offset = 232; break;
				case 121: offset = 184; break;
				case 122: offset = 87; break;
				case 123: offset = 4; break;
				case 124: offset = 139; break;
				case 125: offset = 32; break;
				case 126: offset = 127; break;
				case 127: offset = 56; break;
				case 128: offset = 164; break;
				case 129: offset = 65; break;
				case 130: offset = 162; break;
				case 131: offset = 76; break;
				case 132: offset = 201; break;
				case 133: offset = 150; break;
				case 134: offset = 217; break;
				case 135: offset = 189; break;
				case 136: offset = 54; break;
				case 137: offset = 250; break;
				case 138: offset = 10; break;
				case 139: offset = 126; break;
				case 140: offset = 83; break;
				case 141: offset = 41; break;
				case 142: offset = 99; break;
				case 143: offset = 72; break;
				case 144: offset = 96; break;
				case 145: offset = 195; break;
				case 146: offset = 23; break;
				case 147: offset = 173; break;
				case 148: offset = 122; break;
				case 149: offset = 77; break;
				case 150: offset = 124; break;
				case 151: offset = 71; break;
				case 152: offset = 21; break;
				case 153: offset = 190; break;
				case 154: offset = 28; break;
				case 155: offset = 223; break;
				case 156: offset = 13; break;
				case 157: offset = 73; break;
				case 158: offset = 119; break;
				case 159: offset = 80; break;
				case 160: offset = 112; break;
				case 161: offset = 129; break;
				case 162: offset = 100; break;
				case 163: offset = 37; break;
				case 164: offset = 20; break;
				case 165: offset = 156; break;
				case 166: offset = 175; break;
				case 167: offset = 12; break;
				case 168: offset = 106; break;
				case 169: offset = 17; break;
				case 170: offset = 133; break;
				case 171: offset = 69; break;
				case 172: offset = 197; break;
				case 173: offset = 198; break;
				case 174: offset = 134; break;
				case 175: offset = 213; break;
				case 176: offset = 226; break;
				case 177: offset = 200; break;
				case 178: offset = 59; break;
				case 179: offset = 68; break;
				case 180: offset = 113; break;
				case 181: offset = 235; break;
				case 182: offset = 55; break;
				case 183: offset = 227; break;
				case 184: offset = 169; break;
				case 185: offset = 95; break;
				case 186: offset = 63; break;
				case 187: offset = 137; break;
				case 188: offset = 219; break;
				case 189: offset = 70; break;
				case 190: offset = 218; break;
				case 191: offset = 22; break;
				case 192: offset = 135; break;
				case 193: offset = 241; break;
				case 194: offset = 120; break;
				case 195: offset = 192; break;
				case 196: offset = 40; break;
				case 197: offset = 78; break;
				case 198: offset = 49; break;
				case 199: offset = 14; break;
				case 200: offset = 9; break;
				case 201: offset = 161; break;
				case 202: offset = 128; break;
				case 203: offset = 178; break;
				case 204: offset = 75; break;
				case 205: offset = 125; break;
				case 206: offset = 42; break;
				case 207: offset = 168; break;
				case 208: offset = 115; break;
				case 209: offset = 57; break;
				case 210: offset = 141; break;
				case 211: offset = 39; break;
				case 212: offset = 216; break;
				case 213: offset = 44; break;
				case 214: offset = 221; break;
				case 215: offset = 111; break;
				case 216: offset = 196; break;
				case 217: offset = 94; break;
				case 218: offset = 45; break;
				case 219: offset = 79; break;
				case 220: offset = 102; break;
				case 221: offset = 88; break;
				case 222: offset = 103; break;
				case 223: offset = 90; break;
				case 224: offset = 165; break;
				case 225: offset = 91; break;
				case 226: offset = 114; break;
				case 227: offset = 158; break;
				case 228: offset = 194; break;
				case 229: offset = 160; break;
				case 230: offset = 170; break;
				case 231: offset = 177; break;
				case 232: offset = 247; break;
				case 233: offset = 215; break;
				case 234: offset = 11; break;
				case 235: offset = 145; break;
				case 236: offset = 153; break;
				case 237: offset = 148; break;
				case 238: offset = 176; break;
				case 239: offset = 182; break;
				case 240: offset = 230; break;
				case 241: offset = 109; break;
				case 242: offset = 3; break;
				case 243: offset = 179; break;
				case 244: offset = 246; break;
				case 245: offset = 61; break;
				case 246: offset = 155; break;
				case 247: offset = 222; break;
				case 248: offset = 18; break;
				case 249: offset = 188; break;
				case 250: offset = 131; break;
				case 251: offset = 209; break;
				case 252: offset = 154; break;
				case 253: offset = 1; break;
				case 254: offset = 64; break;
				default: offset = 186; break;
			}
			int lowKey = (seed & 0xff) - offset;
			if (lowKey < 0) {
				lowKey += 256;
			}
			int highKey = ((seed & 0xffff) >>> 8) - offset;
			if (highKey < 0) {
				highKey += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ lowKey);
					lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ highKey);
					highKey = ((highKey >>> 3 | highKey << 5) ^ chars[i]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
