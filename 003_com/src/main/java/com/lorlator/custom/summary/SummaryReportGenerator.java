package com.lorlator.custom.summary;

import com.lorlator.hierarchy.LookupMode;
import com.lorlator.db.RowMapper;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.progress.CodeEntry;
import com.lorlator.custom.progress.CodeRowMapper;
import com.lorlator.custom.progress.EntityEntry;
import com.lorlator.custom.progress.EntityRowMapper;
import com.lorlator.dao.competency.CompetencyDao2;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.dao.competency.JobProfileCompetencyRow;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.model.profile.JobProfile;
import com.lorlator.model.profile.ModuleRecord;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public final class SummaryReportGenerator implements ReportGenerator {
	
	
    public static final String ALL_VALUE;
	
	
	
    private static final String[] encryptedStrings;
	
    private static final String[] decryptedCache;
	private static final int COLUMN_COUNT=24;

	// substitution table for the first character of an encoded string
	private static final int[] SUBSTITUTION = {
		130, 209, 19, 145, 206, 118, 136, 168, 84, 96,
		236, 60, 241, 22, 175, 106, 93, 220, 43, 57,
		127, 143, 95, 21, 191, 179, 105, 240, 180, 226,
		132, 187, 42, 156, 53, 77, 64, 15, 161, 233,
		198, 169, 66, 250, 157, 13, 18, 91, 162, 55,
		131, 151, 63, 47, 139, 163, 183, 253, 103, 244,
		196, 107, 124, 189, 82, 234, 213, 147, 129, 40,
		102, 48, 58, 89, 31, 235, 207, 201, 137, 112,
		81, 62, 16, 76, 100, 117, 188, 177, 115, 195,
		24, 85, 122, 78, 164, 11, 217, 166, 35, 254,
		239, 138, 7, 44, 86, 181, 0, 26, 243, 211,
		208, 252, 6, 158, 173, 186, 171, 232, 120, 101,
		152, 2, 33, 237, 72, 225, 215, 108, 98, 148,
		159, 110, 10, 90, 111, 248, 45, 204, 88, 182,
		202, 20, 216, 34, 83, 197, 37, 249, 141, 27,
		121, 109, 104, 190, 75, 251, 214, 150, 28, 9,
		30, 46, 65, 140, 172, 80, 52, 218, 247, 70,
		154, 1, 8, 229, 194, 167, 99, 123, 165, 71,
		192, 245, 133, 61, 238, 116, 4, 59, 41, 227,
		97, 212, 242, 23, 67, 29, 92, 199, 74, 224,
		176, 25, 69, 128, 68, 223, 203, 125, 155, 222,
		170, 50, 185, 114, 39, 135, 210, 87, 32, 54,
		230, 200, 134, 79, 231, 17, 3, 228, 126, 119,
		149, 56, 219, 255, 146, 246, 174, 205, 12, 94,
		221, 73, 160, 51, 153, 36, 14, 144, 38, 184,
		5, 49, 178, 142, 193, 113
	};

	// masks applied by character position when unpacking the string table
	private static final int[] CHUNK_MASKS = { 208, 107, 109, 44, 181, 116, 88 };
	
    private final OutputFormatter formatter;
    private Set<String> primarySelection;
    private Set<String> secondarySelection;
    private Set<String> requestSelection;
	
    public SummaryReportGenerator(OutputFormatter formatter) {
        this.formatter = formatter;
    }
    
	
    @Override
    public final void generate(ReportContext ctx) throws SQLException, ReportWizardException {
        Connection conn = ctx.getConnection();
        HttpServletRequest req = ctx.getRequest();
        ContextManager userout = ctx.getAppContext();
        ResourceBundle bundle = ctx.getResourceBundle();
        this.primarySelection = ReportOptionsKey.PRIMARY_FILTER.getValues(ctx);
        this.secondarySelection = ReportOptionsKey.SECONDARY_FILTER.getValues(ctx);
        this.requestSelection = Utility.getRequestValues(ReportOptionsKey.REQUEST_FILTER.toString(), req);
        this.formatter.writeHeader(
                bundle.getString(decodeString(28100,-4769)),
                bundle.getString(decodeString(28158,32599)),
                bundle.getString(decodeString(28114,1047)),
                buildColumnHeaders(conn, bundle));
        if (userout != null) {
            this.formatter.writeCriteria(ctx.getParameterSummary(decodeString(28102,9113)));
        }
        this.formatter.beginBody();
        Utility.ExtendedParams opts = Utility.buildExtendedParams(ctx);
        String query = buildQuery(opts);
        PreparedStatement st = conn.prepareStatement(query);
        try {
            int primSize = this.primarySelection.contains(decodeString(28145,2446)) ? 0 : countItems(this.primarySelection);
            if (primSize > 0 && !this.primarySelection.contains(decodeString(28145,2446))) {
                Iterator<String> it = this.primarySelection.iterator();
                for (int i = 1; i <= this.primarySelection.size() && it.hasNext(); i++) {
                    st.setString(i, it.next());

                }

            }
            int secSize = countItems(this.secondarySelection);
            if (secSize > 0) {
                int start = primSize + 1;
                Iterator<String> it = this.secondarySelection.iterator();
                for (int i = start; i < start + secSize && it.hasNext(); i++) {
                    st.setString(i, it.next());

                }

            }
            int reqSize = countItems(this.requestSelection);
            if (reqSize > 0) {
                int start = primSize + secSize + 1;
                Iterator<String> it = this.requestSelection.iterator();
                for (int i = start; i < start + reqSize && it.hasNext(); i++) {
                    st.setString(i, it.next());

                }

            }
            writeRows(conn, st, ctx.getResourceBundle());
        }
        finally {
            ResourceUtil.close(st);
			this.formatter.finish();

        }
        if( ViewContext.getCurrent() != null ){
        	setStrings( new String[3] );
        }
		
    }
    
	private final <T> int countItems(Set<T> set) {
        return set != null && !set.isEmpty() ? set.size() : 0;
    }
	
    private final String[] buildColumnHeaders(Connection conn, ResourceBundle bundle) {
        String[] labels = new String[COLUMN_COUNT];
        int idx = -1;
        labels[++idx] = bundle.getString(decodeString(28120,-29149));
        labels[++idx] = bundle.getString(decodeString(28151,-3205));
        labels[++idx] = bundle.getString(decodeString(28132,13907));
        labels[++idx] = bundle.getString(decodeString(28097,-632));
        labels[++idx] = bundle.getString(decodeString(28121,-5415));
        labels[++idx] = bundle.getString(decodeString(28140,18371));
        labels[++idx] = bundle.getString(decodeString(28096,-25308));
        labels[++idx] = bundle.getString(decodeString(28147,-4335));
        labels[++idx] = bundle.getString(decodeString(28159,32442));
        labels[++idx] = bundle.getString(decodeString(28103,31590));
        labels[++idx] = bundle.getString(decodeString(28148,-369));
        labels[++idx] = bundle.getString(decodeString(28153,-69));
        labels[++idx] = bundle.getString(decodeString(28150,-24333));
        labels[++idx] = bundle.getString(decodeString(28107,-8438));
        labels[++idx] = bundle.getString(decodeString(28123,16272));
        labels[++idx] = bundle.getString(decodeString(28146,-22590));
        labels[++idx] = bundle.getString(decodeString(28154,9241));
        labels[++idx] = bundle.getString(decodeString(28134,13298));
        labels[++idx] = bundle.getString(decodeString(28118,-21683));
        labels[++idx] = bundle.getString(decodeString(28142,-25688));
        labels[++idx] = bundle.getString(decodeString(28108,-5811));
        labels[++idx] = bundle.getString(decodeString(28115,19700));
        labels[++idx] = bundle.getString(decodeString(28157,-4042));
        labels[++idx] = bundle.getString(decodeString(28149,-29725));
        return labels;
    }
    private final String buildQuery(Utility.ExtendedParams opts) {
        StringBuilder query = new StringBuilder();

        query.append(decodeString(28117,2002));
        query.append(decodeString(28152,27251));
        query.append(decodeString(28101,29564));
        query.append(decodeString(28126,498));
        query.append(decodeString(28112,-22297));
        query.append(decodeString(28099,23794));
        query.append(decodeString(28155,20665));
        query.append(decodeString(28111,-22223));
        query.append(decodeString(28127,1264));
        query.append(decodeString(28109,26574));
        query.append(decodeString(28110,-18228));
        if (countItems(this.primarySelection) > 0 && !this.primarySelection.contains(decodeString(28145,2446))) {
            Utility.appendCollectionList(query, decodeString(28106,6658), this.primarySelection);
            query.append(decodeString(28131,23938));

        };
        int secSize = countItems(this.secondarySelection);
        if (secSize > 0) {
            query.append(decodeString(28119,14082));
            for (int i = 0; i < secSize; i++) {
                query.append(i == 0 ? decodeString(28156,-4402) : decodeString(28105,-6968));

            }

            query.append(decodeString(28131,23938));

        };
        int reqSize = countItems(this.requestSelection);
        if (reqSize > 0) {
            query.append(decodeString(28119,14082));
            for (int i = 0; i < reqSize; i++) {
                query.append(i == 0 ? decodeString(28130,4949) : decodeString(28104,16720));

            }

            query.append(decodeString(28131,23938));

        }
        Utility.appendExtendedParams(query, decodeString(28129,-2944), opts);
        query.append(decodeString(28144,27165));
        return query.toString();
    }
	
    private final Timestamp findTimestamp(Connection conn, String personId, String groupId) {
        return QueryRunner.queryForObject(decodeString(28098,-28510), conn, 
				               decodeString(28133,-2064), LookupMode.TIMESTAMP,
				               new StringParam(personId),
				               new StringParam(groupId));

    }
	
	public static final Map<String, String> findLabels(Connection conn) {
	    Map<String, String> labels = new HashMap<>();
	    List<CodeEntry> list = QueryRunner.queryForList(decodeString(28125,8305), conn, 

					       decodeString(28122,-30224), createStringRowMapper());

	    for (CodeEntry e : list) {
	        labels.put(e.code, e.label);

	    }
	    return labels;

	}
    private final static RowMapper<CodeEntry> createStringRowMapper() {
        return new CodeRowMapper();

    }
	
    public static final Map<String, EntityEntry> findColumns(Connection conn) {
        Map<String, EntityEntry> result = new HashMap<>();
        List<EntityEntry> list = QueryRunner.queryForList(decodeString(28116,14040), conn, 
				decodeString(28113,8045),
				createEntityRowMapper());

        for (EntityEntry e : list) {
            result.put(e.code, e);

        }
        return result;
    }
    private final static RowMapper<EntityEntry> createEntityRowMapper() {
        return new EntityRowMapper();

    }
    private final void writeRows(Connection conn, PreparedStatement st, ResourceBundle bundle) throws SQLException {
        Map<String, String> acTypes = findLabels(conn);
        Map<String, EntityEntry> entities = findColumns(conn);
        Locale locale = bundle.getLocale();
        String completed = bundle.getString(decodeString(28141,-13184));
        String inProgress = bundle.getString(decodeString(28128,-19933));
        try (ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
                String endTitle = rs.getString(1);
                String endNo = rs.getString(2);
                String startTitle = rs.getString(3);
                String startNo = rs.getString(4);
                String employeeNo = rs.getString(5);
                EntityEntry empType = entities.get(rs.getString(6));
                String lastName = rs.getString(7);
                String firstName = rs.getString(8);
                String dept = rs.getString(9);
                String section = rs.getString(10);
                String distributor = rs.getString(11);
                String region = rs.getString(12);
                String jobCode = rs.getString(13);
                String jobPos = rs.getString(14);
                String groupNo = rs.getString(15);
                String personno = rs.getString( 16 );
                Timestamp time = findTimestamp( conn, personno, groupNo );
                JobProfile cp = JobProfileDao.getProfile(
						conn, JobProfileDao.findProfileId(conn, jobCode));
				List<JobProfileCompetencyRow> cjob = JobProfileDao.getCompetencies(conn, cp.getId());
				float assigned = cjob.size();
				float complete = 0;
                float bonus = 0;
                float percentage = 0;
                boolean isMandateAssignmentPending = false;
				int desiredCount = cp.requiredCount;
				int mandateCount = 0;
				if( assigned != 0){
                    for (JobProfileCompetencyRow column : cjob) {
                    	if( column.mandatory ){
                        	mandateCount += 1;
                    	}
						float currentPercentage = 0;
						int reqCount =0;	 
                        String competency_item_code = column.competencyId;
                        boolean isPR = false ;
						ModuleRecord competency = CompetencyDao2.getRecord(conn, competency_item_code);
						// a match counts the competency as fully complete
						isPR = CompetencyDao2.isCompleted(conn,personno,competency_item_code );
						if( isPR ){
							currentPercentage =1;
						}else{
							if(competency.usesModuleCount()){
								reqCount +=  CompetencyDao2.countModules( conn, competency_item_code );	
							}else{
								reqCount +=competency.getTargetCount(); 
							}
							if( reqCount > 0){
								float itemCount =   CompetencyDao2.countCompleted( conn, personno, competency_item_code );
								float count = Math.min( itemCount/reqCount, 1 );
								currentPercentage = count;
							}	
						}
						if( column.mandatory && currentPercentage!=1){//Mandate Assignment still pending
							isMandateAssignmentPending = true;	
						}	
						if (!cp.allRequired && currentPercentage != 1) continue;
						if( column.mandatory ){
							complete+=currentPercentage;
						}else{	
							bonus+=currentPercentage;
						}
					}
                    if(!cp.allRequired)
                    	bonus = Math.min( bonus, desiredCount-mandateCount );
                    assigned = cp.allRequired ? assigned : desiredCount;
					percentage = Math.min(1,(complete+bonus)/assigned);
				}
                CellValue[] row = new CellValue[COLUMN_COUNT];
                int i = -1;
                row[++i] = CellFactory.text(endTitle);
                row[++i] = CellFactory.text(endNo);
                row[++i] = CellFactory.text(startTitle);
                row[++i] = CellFactory.text(startNo);
                row[++i] = CellFactory.text(employeeNo);
                row[++i] = empType != null ? CellFactory.text(empType.name) : CellFactory.EMPTY;
                row[++i] = empType != null ? CellFactory.text(empType.code) : CellFactory.EMPTY;
                row[++i] = empType != null ? CellFactory.text(empType.description) : CellFactory.EMPTY;
                row[++i] = CellFactory.text(lastName);
                row[++i] = CellFactory.text(acTypes.get(lastName));
                row[++i] = CellFactory.text(firstName);
                row[++i] = CellFactory.text(acTypes.get(firstName));
                row[++i] = CellFactory.text(dept);
                row[++i] = CellFactory.text(acTypes.get(dept));
                row[++i] = CellFactory.text(section);
                row[++i] = CellFactory.text(acTypes.get(section));
                row[++i] = CellFactory.text(distributor);
                row[++i] = CellFactory.text(acTypes.get(distributor));
                row[++i] = CellFactory.text(region);
                row[++i] = CellFactory.text(jobCode);
                StringBuilder sb = new StringBuilder();
				sb.append( NumberFormat.getPercentInstance(locale).format( percentage ) );
				if( isMandateAssignmentPending && !cp.allRequired){
					sb.append(decodeString(28135,25420));
				}
                row[++i] = CellFactory.text(sb.toString());
                row[++i] = CellFactory.text(percentage == 1 ? completed : inProgress);
                row[++i] = CellFactory.text(jobPos);
                row[++i] = percentage == 1 && time != null ? CellFactory.date(
						new Date(time.getTime())) : CellFactory.EMPTY;
                this.formatter.writeRow(row);

            }

        }

    }



	
    public static void setStrings(final String[] value) {
    	SummaryReportGenerator.strings = value;
    }
	
	private static String[] strings;
    public static String[] getStrings() {
    	String[] s = strings; return s;
    }
	

// Unpacks the encoded string table read by decodeString
static {
	String[] decoded = new String[59];
	int count = 0;
	String data = "";
	int dataLength = "".length();
	char chunkLength = '#';
	setStrings( new String[2] );
	int pos = -1;

	workloop: while(true){
		int key = 193;
		pos++;
		String chunk = data.substring( pos, pos + chunkLength );
		int block = -1;
		while( true ){
			char[] chars = chunk.toCharArray();
			int j = 0;
			do {
				chars[j] = ( char )( chars[j] ^ ( key ^ CHUNK_MASKS[j % 7] ) );
				j++;
			} while( j < chars.length );
			String value = new String( chars ).intern();
			if( block == 0 ){
				decoded[count++] = value;
				if( ( pos += chunkLength ) < dataLength ){
					chunkLength = data.charAt( pos );
				}else{
					encryptedStrings = decoded;
					decryptedCache = new String[59];
					ALL_VALUE = decodeString(28145,2446);
					break workloop;
				}
			}else{
				decoded[count++] = value;
				if( ( pos += chunkLength ) < dataLength ){
					chunkLength = data.charAt( pos );
					continue workloop;
				}
				data = "";
				dataLength = "".length();
				chunkLength = '\u000f';
				pos = -1;
			}
			key = 3;
			pos++;
			chunk = data.substring( pos, pos + chunkLength );
			block = 0;
		}
	}
}

	// Decodes and caches the table entry selected by key, using seed for the byte masks
	private static String decodeString(int key, int seed) {
		int k = (key ^ 0x6DD4) & 0xFFFF;
		if (decryptedCache[k] == null) {
			char[] cs = encryptedStrings[k].toCharArray();
			int shift = SUBSTITUTION[cs[0] & 0xFF];
			int loByte = (seed & 0xFF) - shift;
			if (loByte < 0) loByte += 256;
			int hiByte = ((seed & 0xFFFF)>>>8) - shift;
			if (hiByte < 0) hiByte += 256;
			for (int j = 0; j < cs.length; j++) {
				if (j % 2 == 0) {
					cs[j] ^= loByte;
					loByte = (cs[j] ^ (loByte >>> 3 | loByte << 5)) & 0xFF;
				} else {
					cs[j] ^= hiByte;
					hiByte = (cs[j] ^ (hiByte >>> 3 | hiByte << 5)) & 0xFF;
				}
			}
			decryptedCache[k] = new String(cs).intern();
		}
		return decryptedCache[k];
	}

}
