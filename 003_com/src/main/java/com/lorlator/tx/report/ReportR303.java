/*
 * Renders one report page into a single text buffer and writes it back through the transaction
 * context. execute loads a ReportData cursor through ReportFlags, then sends each section to a
 * renderer chosen by its type code. Each renderer builds its markup from the shared header, label
 * and footer helpers. The option flags array from ReportParameters is read in several places;
 * whether it is null decides whether loops run to the end and whether switch cases fall through.
 * Every fixed string comes from decode, which looks an id up in a static table and caches the
 * result.
 */
package com.lorlator.tx.report;

import com.lorlator.loader2.ReportData;
import com.lorlator.loader2.ReportMarkup;
import com.lorlator.newreports.ReportContextImpl;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.report.helper.Flags;
import com.lorlator.util.PageWriter;
import com.lorlator.util.Range;
import com.lorlator.view.table.HeaderCell;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public final class ReportR303 extends BStageReport {
	/**
	 * Title and subtitle are decoded once per instance and passed as they are, not looked up in
	 * the resource bundle.
	 */
	public ReportR303() {
		setTitle(decode(28389,-2840));
		setSubtitle(decode(28392,-19738));
	}
	/**
	 * Writes the page header, then the localized title, then either a message (when no mode is
	 * given) or the data sections, then the legend, and finally hands the whole buffer to
	 * writeResponse. The mode request option selects what ReportFlags loads, and it is shown again
	 * in each section's header.
	 */
	@Override
	public final void execute(TransactionContext ctxt) throws IOException, SQLException {
		HttpServletRequest req = ctxt.getRequest();
		ResourceBundle rb = ctxt.getBundle();
		// This is only a starting capacity; the builder grows as sections are appended.
		StringBuilder buf = new StringBuilder(3072);
		PageWriter.appendHeader(buf,ctxt.getContextManager(), ctxt);
		String mode=getOption(ReportOptionsKey.MODE.toString(),req);
		int outputRows=0;
		Connection connection=ctxt.getConnection();
		// Runs before this.reportConfig is read when ReportFlags is built below, and before any
		// markup other than the page header.
		initialize(ctxt);
		buf.append(ReportMarkup.title(1,rb.getLocale(),ctxt.calendarFactory(),rb));
		// Read once for execute. A non-null array lets every loop run in full and keeps switch
		// cases apart; null makes loops stop after their first pass.
		String[] flags=ReportParameters.getOptionFlags();
		// The label lets the no-mode branch jump past the data table straight to the legend.
		table:{
		// With a null or empty mode the message is added. With flags present the table is skipped;
		// with null flags execution carries on and loads data using that same null or empty mode.
		if(mode==null||"".equals(mode)){
		buf.append(ReportMarkup.message(rb.getString(decode(28397,-30862)),rb.getString(decode(28406,-30564))));
		if(flags!=null)
		{
		break table;
		}
		}
		buf.append(decode(28377,15943)).append(rb.getString(decode(28411,-17607))).append(decode(28379,8292));
		// ReportFlags gets the connection, the mode, extended parameters built from a
		// ReportContextImpl over ctxt and reportConfig, and the permitted object pool. load()
		// returns a cursor that is read with next().
		ReportData data=new ReportFlags(connection,mode,Utility.buildExtendedParams(new ReportContextImpl(ctxt, this.reportConfig)),ctxt.getPermittedObjectPool()).load();
		buf.append(decode(28384,602));
		// Each next() moves to one section, and getType picks its renderer. Every section,
		// including one with an unknown type, is followed by the same closing string.
		while(data.next()){
		int tp=data.getType();
		// each case falls through to the next one only when no option flags are present
		switch(tp){
		// Worked case for type 2. With flags present, only renderSummaryRows runs. With null
		// flags, control falls through, so summary, selected, cross table, single column, totals
		// and detail renderers all run in that order on the same section.
		case 2:
		renderSummaryRows(data, mode, buf, rb);
		if(flags!=null){
			break;}
		case 7:
		renderSelectedRows(data, mode, buf, rb);
		if(flags!=null){
			break;}
		case 3:
		renderCrossTable(data, mode, buf, rb);
		if(flags!=null){
			break;}
		// Types 4, 5, 10 and 11 all render as a single column.
		case 4://$FALL-THROUGH$
		case 5:
		case 10:
		case 11:
		renderSingleColumnRows(data, mode, buf, rb);
		if(flags!=null){
			break;}
		case 6:
		renderTotalsRows(data, mode, buf, rb);
		if(flags!=null){
			break;}
		case 8:
		renderDetailBlocks(data, mode, buf, rb);
		break;
		// Unknown types add no body, only the closing string below.
		default:
			break;
		}
		buf.append(decode(28362,14083));
		// With null flags only the first section is rendered.
		if(flags == null){
			break;}
	}
		}
		buf.append(decode(28387,25930));
		// The legend lists four bundle strings in this fixed order.
		buf.append(ReportMarkup.legend(new String[]{rb.getString(decode(28353,-20337)),rb.getString(decode(28325,-29890)),rb.getString(decode(28324,58)),rb.getString(decode(28369,2202))}));
		buf.append(decode(28383,-20417));
		this.setEmpty(outputRows==0);
		this.writeResponse(ctxt,buf); }
		/**
		 * Writes the three-column header, then one line per index of getRows()[0]. Each line shows
		 * entries 0, 1 and 2 at that index, so arrays 1 and 2 must be at least as long as array 0.
		 * A selection that parses to 1 marks row 0; any other number, or text that does not parse,
		 * marks row 1. For example, "1" marks the first row, while "3" or "x" marks the second.
		 * The summary follows as a labeled value.
		 */
		private static final void renderSummaryRows(ReportData data,String mode,StringBuilder textbuffer,ResourceBundle bundle){
		appendHeaderRows(data, mode, textbuffer,bundle);
		String[] optionFlags=ReportParameters.getOptionFlags();
		String[][] nameNumberReturnCode=data.getRows();
		boolean append=false;
		String str = data.getSelection();
		// A null or non-numeric selection throws here; the exception is swallowed and append stays
		// false.
		try{ append=(Integer.parseInt(str)==1); }
	catch(Exception e){}
		for(int row:Range.of(0,nameNumberReturnCode[0].length)){	
		textbuffer.append(decode(28352,-18614)).append(nameNumberReturnCode[0][row]);
		textbuffer.append(decode(28385,11466));
		textbuffer.append(decode(28404,-6270)).append(nameNumberReturnCode[1][row]);
		textbuffer.append(decode(28385,11466));
		textbuffer.append(decode(28404,-6270)).append(nameNumberReturnCode[2][row]);
		if(row==0&&append){
		textbuffer.append(decode(28356,-11470) + bundle.getString(decode(28357,5028)) + "");}
		if(row==1&&!append){
		textbuffer.append(decode(28356,-11470) + bundle.getString(decode(28357,5028)) + "");}
		textbuffer.append(decode(28362,14083));
		if(optionFlags == null){
			break;}}
		appendLabeledValue(data.getSummary(), textbuffer,bundle);
		return;
	}	
	/**
	 * Same layout as the summary rows, but the marker appears on every row whose 1-based number is
	 * in the selection list. For example, a list holding "2" and "3" marks rows at index 1 and 2.
	 */
	private static final void renderSelectedRows(ReportData data,String mode,StringBuilder textbuffer,ResourceBundle bundle){
		appendHeaderRows(data, mode, textbuffer,bundle);
		String[][] nameNumberReturnCode=data.getRows();
		String[] optionFlags=ReportParameters.getOptionFlags();
		boolean[] selectedColumns=new boolean[nameNumberReturnCode[0].length];
		String str = data.getSelection();
		String[] strlist = optionFlags;
		List s = Flags.toList(str);
		// Numbers start at 1 so they match the strings in the selection list; i-1 maps each one
		// back to its array slot.
		for(int i:Range.of(1,nameNumberReturnCode[0].length+1)){
		selectedColumns[i-1]=false;
		try{
		// Any exception from contains leaves that slot unmarked.
		if(s.contains(String.valueOf(i)))selectedColumns[i-1]=true;}
	catch(Exception e){}
		// With null flags only slot 0 is checked; the others keep the array default of false.
		if(strlist == null){
			break;}}
		for(int row:Range.of(0,nameNumberReturnCode[0].length)){	
		textbuffer.append(decode(28352,-18614)).append(nameNumberReturnCode[0][row]);
		textbuffer.append(decode(28385,11466));
		textbuffer.append(decode(28404,-6270)).append(nameNumberReturnCode[1][row]);
		textbuffer.append(decode(28385,11466));
		textbuffer.append(decode(28404,-6270)).append(nameNumberReturnCode[2][row]);	
		// Indexed by row, which works because selectedColumns has one slot per entry of array 0.
		if(selectedColumns[row]){
		textbuffer.append(decode(28356,-11470) + bundle.getString(decode(28357,5028)) + "");}
		textbuffer.append(decode(28362,14083));
		if(strlist == null){
			break;}
	}
		appendLabeledValue(data.getSummary(), textbuffer,bundle);
		return;
	}
	/**
	 * Expects getCrossTable to return four entries: column headings, row headings, a value grid
	 * and a matching highlight grid. Both loops are bounded by the number of column headings, so
	 * row headings and both grids need at least that many entries in each dimension. The top line
	 * lists rowheadings; each following line starts with a columnheadings entry and then its
	 * cells.
	 */
	private static final void renderCrossTable(ReportData data,String mode,StringBuilder textbuffer,ResourceBundle bundle){
		appendInfoHeader(data, mode, textbuffer,bundle);
		List list=data.getCrossTable();
		String[] columnheadings=(String[])list.get(0);
		String[] optionFlags=ReportParameters.getOptionFlags();
		String[] rowheadings=(String[])list.get(1);
		String[][] values=(String[][])list.get(2);
		String[][] hightlighting=(String[][])list.get(3);
		int columnheadinglength=columnheadings.length;
		textbuffer.append(decode(28326,2716)).append(bundle.getString(decode(28403,-27596))).append(decode(28361,30574));
		textbuffer.append(decode(28415,25081));
		textbuffer.append(decode(28328,1642));
		for(int i:Range.of(0,columnheadinglength)){
		textbuffer.append(decode(28375,31311)).append(rowheadings[i]).append(decode(28373,24915));
		if(optionFlags == null){
			break;}}
		textbuffer.append(decode(28414,-22151));
		for(int i:Range.of(0,columnheadinglength)){
		textbuffer.append(decode(28332,24727)).append(columnheadings[i]).append(decode(28373,24915));
		for(int c=0;c<columnheadinglength;c++){
		// Each cell writes its value followed by the highlight entry at the same position.
		textbuffer.append(decode(28410,29656)).append(values[i][c]).append("").append(hightlighting[i][c]).append(decode(28333,-26894));
		if(optionFlags == null){
			break;}}
		textbuffer.append(decode(28414,-22151));
		// With null flags the grid shrinks to its first line, which holds only its first cell,
		// because of the inner break above.
		if(optionFlags == null){
			break;}}
		textbuffer.append(decode(28413,4470));
		appendFooter(data.getSummary(), textbuffer,bundle);
		return;
	}
	/**
	 * Uses only getRows()[1]. Each entry becomes its own line, and each line carries the same
	 * bundle label before the value.
	 */
	private static final void renderSingleColumnRows(ReportData data,String mode,StringBuilder textbuffer,ResourceBundle bundle){
		String[] optionFlags=ReportParameters.getOptionFlags();
		appendInfoHeader(data, mode, textbuffer,bundle);
		String[][] nameNumberReturnCode=data.getRows();						
		for(int i:Range.of(0,nameNumberReturnCode[1].length)){
		textbuffer.append(decode(28326,2716)).append(bundle.getString(decode(28403,-27596))).append(decode(28396,-13813))
		.append(nameNumberReturnCode[1][i]);
		textbuffer.append(decode(28365,-32175));
		if(optionFlags == null){
			break;}	
		}
		appendFooter(data.getSummary(), textbuffer,bundle);
		return;
	}
	/**
	 * Three-column rows like the summary, but the first row gets getFirstLabel and the last row
	 * gets getLastLabel. With three rows, row 0 gets the first label, row 2 the last, and row 1
	 * neither. The closing line joins the summary, a bundle label and getTotal.
	 */
	private static final void renderTotalsRows(ReportData data,String mode,StringBuilder textbuffer,ResourceBundle bundle){
		appendHeaderRows(data, mode, textbuffer,bundle);
		String[] optionFlags=ReportParameters.getOptionFlags();
		String[][] nameNumberReturnCode=data.getRows();
		// For empty arrays this is -1, which no index matches.
		int lastitem=nameNumberReturnCode[0].length-1;
		for(int i:Range.of(0,nameNumberReturnCode[0].length)){
		textbuffer.append(decode(28352,-18614)).append(nameNumberReturnCode[0][i]);
		// When there is one row and flags are present, the break gives that row only the first
		// label. With null flags the same row gets both labels.
		firstOrLast:{
		if(i==0){
		textbuffer.append("").append(data.getFirstLabel()).append("");
		if(optionFlags != null){
			break firstOrLast;}}
		if(i==lastitem){
		textbuffer.append("").append(data.getLastLabel()).append("");}
		}
		textbuffer.append(decode(28385,11466));
		textbuffer.append(decode(28404,-6270)).append(nameNumberReturnCode[1][i]);
		textbuffer.append(decode(28385,11466));
		textbuffer.append(decode(28404,-6270)).append(nameNumberReturnCode[2][i]);
		textbuffer.append(decode(28362,14083));
		if(optionFlags == null){
			break;}
	}
		appendLabeledValue(data.getSummary()+decode(28366,16341)+bundle.getString(decode(28409,32110))+decode(28378,16103)+data.getTotal(),textbuffer,bundle);
		return;
	}
	/**
	 * Writes one block per description. Each block has a line of the three questions, a line of
	 * six headings alternating two bundle labels, dataRows numbered reply lines, and a footer of
	 * titles with counts. The replies array is indexed [set 0..2][block][line].
	 */
	private static final void renderDetailBlocks(ReportData data,String mode,StringBuilder textbuffer,ResourceBundle bundle){
		appendInfoHeader(data, mode, textbuffer,bundle);
		String[][][] replies=data.getReplies();
		String[] questions=data.getQuestions();
		String[] descriptions=data.getDescriptions();
		String[][] titles=data.getTitles();
		int[][] isns=data.getCounts();
		// The line count comes from set 0 of block 0, so every replies[k][i] must hold at least
		// this many entries.
		int dataRows=replies[0][0].length;
		textbuffer.append(decode(28326,2716)).append(bundle.getString(decode(28403,-27596))).append(decode(28400,-11465));
		textbuffer.append(decode(28326,2716));
		// The range shown is 1 to dataRows, with the first and last labels in front of the two
		// numbers.
		textbuffer.append(decode(28367,15973)).append(data.getFirstLabel()).append("").append(1);
		textbuffer.append(decode(28370,-19102)).append(data.getLastLabel()).append("").append(dataRows);
		String[] optionFlags=ReportParameters.getOptionFlags();
		textbuffer.append(decode(28381,-31141));
		for(int i:Range.of(0,descriptions.length)){
		textbuffer.append(decode(28399,-13434));
		textbuffer.append(decode(28371,29190)).append(descriptions[i]).append(decode(28381,-31141));
		textbuffer.append(decode(28391,21355)).append(dataRows+2).append(decode(28330,-16657));
		textbuffer.append(decode(28382,26831)).append(questions[0]).append(decode(28374,30839));
		textbuffer.append(decode(28382,26831)).append(questions[1]).append(decode(28374,30839));
		textbuffer.append(decode(28382,26831)).append(questions[2]).append(decode(28374,30839));
		textbuffer.append(decode(28334,15192));
		textbuffer.append(decode(28335,-757));
		textbuffer.append(decode(28322,-27202)).append(bundle.getString(decode(28390,-4961))).append(decode(28374,30839));
		textbuffer.append(decode(28322,-27202)).append(bundle.getString(decode(28355,32190))).append(decode(28374,30839));
		textbuffer.append(decode(28322,-27202)).append(bundle.getString(decode(28390,-4961))).append(decode(28374,30839));
		textbuffer.append(decode(28322,-27202)).append(bundle.getString(decode(28355,32190))).append(decode(28374,30839));
		textbuffer.append(decode(28322,-27202)).append(bundle.getString(decode(28390,-4961))).append(decode(28374,30839));
		textbuffer.append(decode(28322,-27202)).append(bundle.getString(decode(28355,32190))).append(decode(28374,30839));
		textbuffer.append(decode(28334,15192));
		// Each reply is preceded by the same 1-based line number c+1, once for each of the three
		// sets.
		for(int c:Range.of(0,dataRows)){
		textbuffer.append(decode(28327,-15984));
		textbuffer.append(decode(28359,30303)).append(c+1).append(decode(28374,30839));
		textbuffer.append(decode(28359,30303)).append(replies[0][i][c]).append(decode(28374,30839));
		textbuffer.append(decode(28359,30303)).append(c+1).append(decode(28374,30839));
		textbuffer.append(decode(28359,30303)).append(replies[1][i][c]).append(decode(28374,30839));
		textbuffer.append(decode(28359,30303)).append(c+1).append(decode(28374,30839));
		textbuffer.append(decode(28359,30303)).append(replies[2][i][c]).append(decode(28374,30839));
		textbuffer.append(decode(28368,-9302));
		// With null flags each block shows one reply line.
		if(optionFlags == null){
			break;}}
		textbuffer.append(decode(28407,20727)).append(bundle.getString(decode(28360,-14026))).append(decode(28331,-31637));
		// Each footer cell joins a title with its count at the same block index.
		textbuffer.append(decode(28382,26831)).append(titles[0][i]).append("").append(isns[0][i]).append(decode(28374,30839));
		textbuffer.append(decode(28382,26831)).append(titles[1][i]).append("").append(isns[1][i]).append(decode(28374,30839));
		textbuffer.append(decode(28382,26831)).append(titles[2][i]).append("").append(isns[2][i]).append(decode(28374,30839));
		textbuffer.append(decode(28334,15192));
		textbuffer.append(decode(28394,-21488));
		// With null flags only the first description's block is written.
		if(optionFlags == null){
			break;}}
		textbuffer.append(decode(28363,-3783));
		return;
	}
	/**
	 * Adds three header lines: a 3-column-wide cell with a label, the escaped mode and a second
	 * label; a 3-column-wide cell with a label and the data heading; and three single column
	 * heading cells.
	 */
	private static final void appendHeaderRows(ReportData data,String mode,StringBuilder textbuffer,ResourceBundle bundle){
		textbuffer.append(decode(28398,124));
		textbuffer.append(new HeaderCell(bundle.getString(decode(28320,3058)) + decode(28396,-13813)+escapeHtml(mode)+decode(28366,16341)+bundle.getString(decode(28388,-19406)))
		.setColSpan(3));
		textbuffer.append(decode(28372,-19797))
		.append(new HeaderCell(bundle.getString(decode(28395,-16459)) + decode(28405,-1146) + data.getHeading())
		.setColSpan(3));
		textbuffer.append(decode(28414,-22151));
		textbuffer.append(decode(28408,-31943)).append(new HeaderCell(bundle.getString(decode(28390,-4961))));
		textbuffer.append(new HeaderCell(decode(28364,22812) + bundle.getString(decode(28355,32190))));
		textbuffer.append(new HeaderCell(decode(28376,27116) + bundle.getString(decode(28402,-32732))));
		textbuffer.append(decode(28414,-22151));
		return;
	}
	/**
	 * Wraps the given text after a bundle label inside fixed opening and closing strings, then
	 * appends one more fixed string.
	 */
	private static final void appendLabeledValue(String value,StringBuilder textbuffer,ResourceBundle bundle){
		textbuffer.append(decode(28380,7019)).append(bundle.getString(decode(28354,26827))).append(decode(28378,16103)).append(value)
		.append(decode(28323,30984));
		textbuffer.append(decode(28329,-32572));
		}
	/**
	 * Single-cell header used by the cross table, single column and detail renderers. The first
	 * line joins the escaped mode, a label and the data subtitle; the second joins a label and the
	 * heading.
	 */
	private static final void appendInfoHeader(ReportData data,String mode,StringBuilder textbuffer,ResourceBundle bundle){
		textbuffer.append(decode(28398,124))
		.append(new HeaderCell(decode(28393,10861) + escapeHtml(mode)+decode(28366,16341)+bundle.getString(decode(28388,-19406))+decode(28358,-19026)+data.getSubtitle()))
		.append(decode(28414,-22151));
		textbuffer.append(decode(28401,18905))
		.append(new HeaderCell(bundle.getString(decode(28395,-16459)) + decode(28396,-13813) + data.getHeading()));
		textbuffer.append(decode(28414,-22151));
		}
	/**
	 * Footer used by the cross table and single column renderers. It uses the same label as
	 * appendLabeledValue but different surrounding strings.
	 */
	private static final void appendFooter(String value,StringBuilder textbuffer,ResourceBundle bundle){
		textbuffer.append(decode(28386,-7952)).append(bundle.getString(decode(28354,26827))).append(decode(28378,16103)).append(value);
		textbuffer.append(decode(28412,12640));
		}
	private static Exception wrapException(Exception e){
		return e;
	}
	/**
	 * Replaces the five markup-special characters with entities and copies every other character
	 * as is. For example, a<b becomes a&lt;b. A null input is returned as null, which the string
	 * concatenations in the header helpers then render as the text null.
	 */
	private static String escapeHtml(String s){
		if(s==null){
			return null;}
		// The extra 16 chars leave room for a few entities before the builder must grow.
		StringBuilder sb=new StringBuilder(s.length()+16);
		for(int i=0;i<s.length();i++){
		char c=s.charAt(i);
		switch(c){
		case '<': sb.append("&lt;"); break;
		case '>': sb.append("&gt;"); break;
		case '&': sb.append("&amp;"); break;
		case '"': sb.append("&quot;"); break;
		case '\'': sb.append("&#39;"); break;
		default: sb.append(c); break;
		}}
		return sb.toString();
	}
	
	 /**
	  * Filled once by the static initializer and read only by decode, using slot indexes 0 to 78.
	  */
	 private static final String[] encodedStrings;
	
	
	 /**
	  * Same length as encodedStrings; each slot stays null until decode first fills it.
	  */
	 private static final String[] decodedCache;
	
	
	 // Builds the table of encoded strings that decode works on.
	 static { 
	 // Blocks are stored in the order they are read, so their position is the slot number that
	 // decode looks up.
	 String[] encodedBlocks = new String[79];
	 int blockIndex = 0;
	 String data = "";
	 int length = "".length();
	 int size = '!';
	 int offset = -1;
	 int key = 130;
	 boolean lastPart = false;
	 // Each pass reads blocks laid out as a length char followed by that many chars. The first
	 // block's length comes from the starting size instead. After the first data string is used
	 // up, a second string with its own key and first length is read, and then the loop ends.
	 while(true){
	 offset++;
	 // offset starts at -1, so this increment puts the first block at 0. Later it steps past the
	 // length char that the previous block left offset pointing at.
	 char[] decodedChars=data.substring(offset,offset+size).toCharArray();
	 int index=0;
	 do{
	 int mask;
	 // The mask cycles through seven values by position, so characters 0, 7, 14 and so on share a
	 // mask.
	 switch(index%7){
	 case 0 :mask=155;
	 break;
	 case 1 :mask=55;
	 break;
	 case 2 :mask=147;
	 break;
	 case 3 :mask=1;
	 break;
	 case 4 :mask=129;
	 break;
	 case 5 :mask=152;
	 break;
	 default  :mask=102;
	 break;
	 }
	 // Each char is XORed with the pass key combined with its position mask.
	 decodedChars[index]=( char)(decodedChars[index]^(key^mask));
	 index++;
	 }while(index<decodedChars.length);
	 // The decoded block is interned and stored at the next slot.
	 encodedBlocks[blockIndex++]=new String(decodedChars).intern();
	 offset+=size;
	 // When more data remains, the char at offset gives the next block's length.
	 if(offset<length){
	 size = data.charAt(offset);
	 continue;
	 }
	 if(lastPart){
	 break;
	 }
	 data = "";
	 length = "".length();
	 size = 4;
	 offset = -1;
	 key = 251;
	 lastPart = true;
	 }
	 encodedStrings=encodedBlocks;
	 decodedCache = new String[79];
	 }
	
	/** Lookup and return a decrypted string */
	private static final String decode(int id, int key){
	char k;
	 int e = (id ^ 0x6eee) & 0xFFFF;
	 if(decodedCache[e]==null){
	 String v = encodedStrings[e];
	 char[] block = v.toCharArray();
	 // The low byte of the block's first char selects k from a 256-entry table; 255 falls to the
	 // default.
	 switch(block[0]&0x00ff){
	 case 0 :k=3;
	 break;
	 case 1 :k=18;
	 break;
	 case 2 :k=94;
	 break;
	 case 3 :k=203;
	 break;
	 case 4 :k=149;
	 break;
	 case 5 :k=104;
	 break;
	 case 6 :k=142;
	 break;
	 case 7 :k=129;
	 break;
	 case 8 :k=206;
	 break;
	 case 9 :k=93;
	 break;
	 case 10 :k=16;
	 break;
	 case 11 :k=212;
	 break;
	 case 12 :k=5;
	 break;
	 case 13 :k=174;
	 break;
	 case 14 :k=9;
	 break;
	 case 15 :k=236;
	 break;
	 case 16 :k=61;
	 break;
	 case 17 :k=82;
	 break;
	 case 18 :k=246;
	 break;
	 case 19 :k=119;
	 break;
	 case 20 :k=252;
	 break;
	 case 21 :k=176;
	 break;
	 case 22 :k=43;
	 break;
	 case 23 :k=27;
	 break;
	 case 24 :k=39;
	 break;
	 case 25 :k=140;
	 break;
	 case 26 :k=146;
	 break;
	 case 27 :k=106;
	 break;
	 case 28 :k=102;
	 break;
	 case 29 :k=73;
	 break;
	 case 30 :k=22;
	 break;
	 case 31 :k=159;
	 break;
	 case 32 :k=33;
	 break;
	 case 33 :k=111;
	 break;
	 case 34 :k=182;
	 break;
	 case 35 :k=126;
	 break;
	 case 36 :k=8;
	 break;
	 case 37 :k=228;
	 break;
	 case 38 :k=31;
	 break;
	 case 39 :k=245;
	 break;
	 case 40 :k=197;
	 break;
	 case 41 :k=79;
	 break;
	 case 42 :k=78;
	 break;
	 case 43 :k=215;
	 break;
	 case 44 :k=136;
	 break;
	 case 45 :k=194;
	 break;
	 case 46 :k=233;
	 break;
	 case 47 :k=217;
	 break;
	 case 48 :k=65;
	 break;
	 case 49 :k=179;
	 break;
	 case 50 :k=202;
	 break;
	 case 51 :k=68;
	 break;
	 case 52 :k=141;
	 break;
	 case 53 :k=47;
	 break;
	 case 54 :k=184;
	 break;
	 case 55 :k=157;
	 break;
	 case 56 :k=216;
	 break;
	 case 57 :k=127;
	 break;
	 case 58 :k=23;
	 break;
	 case 59 :k=186;
	 break;
	 case 60 :k=6;
	 break;
	 case 61 :k=185;
	 break;
	 case 62 :k=227;
	 break;
	 case 63 :k=66;
	 break;
	 case 64 :k=97;
	 break;
	 case 65 :k=205;
	 break;
	 case 66 :k=118;
	 break;
	 case 67 :k=137;
	 break;
	 case 68 :k=109;
	 break;
	 case 69 :k=95;
	 break;
	 case 70 :k=17;
	 break;
	 case 71 :k=2;
	 break;
	 case 72 :k=32;
	 break;
	 case 73 :k=99;
	 break;
	 case 74 :k=138;
	 break;
	 case 75 :k=48;
	 break;
	 case 76 :k=51;
	 break;
	 case 77 :k=11;
	 break;
	 case 78 :k=173;
	 break;
	 case 79 :k=226;
	 break;
	 case 80 :k=112;
	 break;
	 case 81 :k=143;
	 break;
	 case 82 :k=188;
	 break;
	 case 83 :k=19;
	 break;
	 case 84 :k=211;
	 break;
	 case 85 :k=86;
	 break;
	 case 86 :k=26;
	 break;
	 case 87 :k=60;
	 break;
	 case 88 :k=255;
	 break;
	 case 89 :k=69;
	 break;
	 case 90 :k=171;
	 break;
	 case 91 :k=170;
	 break;
	 case 92 :k=125;
	 break;
	 case 93 :k=56;
	 break;
	 case 94 :k=96;
	 break;
	 case 95 :k=144;
	 break;
	 case 96 :k=183;
	 break;
	 case 97 :k=239;
	 break;
	 case 98 :k=35;
	 break;
	 case 99 :k=85;
	 break;
	 case 100 :k=98;
	 break;
	 case 101 :k=214;
	 break;
	 case 102 :k=223;
	 break;
	 case 103 :k=67;
	 break;
	 case 104 :k=209;
	 break;
	 case 105 :k=254;
	 break;
	 case 106 :k=218;
	 break;
	 case 107 :k=234;
	 break;
	 case 108 :k=114;
	 break;
	 case 109 :k=151;
	 break;
	 case 110 :k=120;
	 break;
	 case 111 :k=54;
	 break;
	 case 112 :k=75;
	 break;
	 case 113 :k=253;
	 break;
	 case 114 :k=70;
	 break;
	 case 115 :k=80;
	 break;
	 case 116 :k=89;
	 break;
	 case 117 :k=29;
	 break;
	 case 118 :k=200;
	 break;
	 case 119 :k=244;
	 break;
	 case 120 :k=128;
	 break;
	 case 121 :k=46;
	 break;
	 case 122 :k=178;
	 break;
	 case 123 :k=148;
	 break;
	 case 124 :k=249;
	 break;
	 case 125 :k=42;
	 break;
	 case 126 :k=25;
	 break;
	 case 127 :k=124;
	 break;
	 case 128 :k=14;
	 break;
	 case 129 :k=164;
	 break;
	 case 130 :k=243;
	 break;
	 case 131 :k=220;
	 break;
	 case 132 :k=163;
	 break;
	 case 133 :k=84;
	 break;
	 case 134 :k=13;
	 break;
	 case 135 :k=180;
	 break;
	 case 136 :k=193;
	 break;
	 case 137 :k=224;
	 break;
	 case 138 :k=160;
	 break;
	 case 139 :k=28;
	 break;
	 case 140 :k=76;
	 break;
	 case 141 :k=15;
	 break;
	 case 142 :k=34;
	 break;
	 case 143 :k=198;
	 break;
	 case 144 :k=240;
	 break;
	 case 145 :k=110;
	 break;
	 case 146 :k=20;
	 break;
	 case 147 :k=71;
	 break;
	 case 148 :k=62;
	 break;
	 case 149 :k=168;
	 break;
	 case 150 :k=195;
	 break;
	 case 151 :k=156;
	 break;
	 case 152 :k=132;
	 break;
	 case 153 :k=4;
	 break;
	 case 154 :k=50;
	 break;
	 case 155 :k=154;
	 break;
	 case 156 :k=74;
	 break;
	 case 157 :k=235;
	 break;
	 case 158 :k=165;
	 break;
	 case 159 :k=199;
	 break;
	 case 160 :k=172;
	 break;
	 case 161 :k=107;
	 break;
	 case 162 :k=101;
	 break;
	 case 163 :k=121;
	 break;
	 case 164 :k=55;
	 break;
	 case 165 :k=72;
	 break;
	 case 166 :k=49;
	 break;
	 case 167 :k=189;
	 break;
	 case 168 :k=169;
	 break;
	 case 169 :k=1;
	 break;
	 case 170 :k=21;
	 break;
	 case 171 :k=167;
	 break;
	 case 172 :k=242;
	 break;
	 case 173 :k=238;
	 break;
	 case 174 :k=145;
	 break;
	 case 175 :k=230;
	 break;
	 case 176 :k=88;
	 break;
	 case 177 :k=77;
	 break;
	 case 178 :k=190;
	 break;
	 case 179 :k=232;
	 break;
	 case 180 :k=175;
	 break;
	 case 181 :k=213;
	 break;
	 case 182 :k=105;
	 break;
	 case 183 :k=115;
	 break;
	 case 184 :k=108;
	 break;
	 case 185 :k=237;
	 break;
	 case 186 :k=196;
	 break;
	 case 187 :k=135;
	 break;
	 case 188 :k=207;
	 break;
	 case 189 :k=36;
	 break;
	 case 190 :k=162;
	 break;
	 case 191 :k=91;
	 break;
	 case 192 :k=38;
	 break;
	 case 193 :k=133;
	 break;
	 case 194 :k=58;
	 break;
	 case 195 :k=40;
	 break;
	 case 196 :k=221;
	 break;
	 case 197 :k=103;
	 break;
	 case 198 :k=208;
	 break;
	 case 199 :k=123;
	 break;
	 case 200 :k=24;
	 break;
	 case 201 :k=139;
	 break;
	 case 202 :k=210;
	 break;
	 case 203 :k=41;
	 break;
	 case 204 :k=251;
	 break;
	 case 205 :k=12;
	 break;
	 case 206 :k=122;
	 break;
	 case 207 :k=222;
	 break;
	 case 208 :k=130;
	 break;
	 case 209 :k=44;
	 break;
	 case 210 :k=100;
	 break;
	 case 211 :k=155;
	 break;
	 case 212 :k=201;
	 break;
	 case 213 :k=134;
	 break;
	 case 214 :k=250;
	 break;
	 case 215 :k=187;
	 break;
	 case 216 :k=92;
	 break;
	 case 217 :k=117;
	 break;
	 case 218 :k=247;
	 break;
	 case 219 :k=52;
	 break;
	 case 220 :k=166;
	 break;
	 case 221 :k=81;
	 break;
	 case 222 :k=219;
	 break;
	 case 223 :k=204;
	 break;
	 case 224 :k=0;
	 break;
	 case 225 :k=87;
	 break;
	 case 226 :k=30;
	 break;
	 case 227 :k=231;
	 break;
	 case 228 :k=37;
	 break;
	 case 229 :k=181;
	 break;
	 case 230 :k=177;
	 break;
	 case 231 :k=158;
	 break;
	 case 232 :k=192;
	 break;
	 case 233 :k=161;
	 break;
	 case 234 :k=191;
	 break;
	 case 235 :k=152;
	 break;
	 case 236 :k=153;
	 break;
	 case 237 :k=225;
	 break;
	 case 238 :k=113;
	 break;
	 case 239 :k=241;
	 break;
	 case 240 :k=64;
	 break;
	 case 241 :k=147;
	 break;
	 case 242 :k=10;
	 break;
	 case 243 :k=45;
	 break;
	 case 244 :k=83;
	 break;
	 case 245 :k=131;
	 break;
	 case 246 :k=248;
	 break;
	 case 247 :k=150;
	 break;
	 case 248 :k=53;
	 break;
	 case 249 :k=59;
	 break;
	 case 250 :k=63;
	 break;
	 case 251 :k=90;
	 break;
	 case 252 :k=7;
	 break;
	 case 253 :k=57;
	 break;
	 case 254 :k=229;
	 break;
	 default :k= 116;
	 break;}
	 // Two 8-bit seeds are taken from key: j from its high byte and m from its low byte, each
	 // minus k, wrapped into 0 to 255. For example, key 0x1234 with k 0x40 gives j 0xD2 and m
	 // 0xF4.
	 int j=(key&0xffff)>>>8;
	 j=j-k;
	 if(j<0)j=j+256;
	 int m=(key&0xff)-k;
	 if(m<0)m=m+256;
	 int n=0;
	 // Even positions use m and odd positions use j. After each char is processed, its seed is
	 // rotated left by five bits within 8 bits and XORed with the low byte of the decoded char, so
	 // each char depends on the ones before it at the same parity.
	 while(n<block.length){
	 if(n%2==0){
	 block[n]=( char)(block[n]^m);
	 m=m<<5|m>>>3;
	 m=(m^block[n])&0xff;
	 }else {
	 block[n]=( char)(block[n]^j);
	 j=j<<5|j>>>3;
	 j=(j^block[n])&0xff;}
	 n++;
	 }
	// Interning means repeated lookups of one id return the same String instance.
	decodedCache[e] =new String(block).intern();
	}
	return decodedCache[e];}
}
