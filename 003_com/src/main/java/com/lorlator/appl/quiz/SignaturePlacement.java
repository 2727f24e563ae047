/*
 * Holds where signatures go for one label and type, as two parallel lists of page numbers and
 * offsets, and stores them through Allocation. Loading refills the lists in place, inserting
 * writes one entry per list position, replacing deletes and then inserts, and copyTo writes the
 * same positions under a new label.
 */
package com.lorlator.appl.quiz;

import com.lorlator.appl.ap.dao.Allocation;
import com.lorlator.appl.esignature.ESignature2;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public final class SignaturePlacement {

	private int type;
	private String label;
	
	private List<Integer> offsets;
	private List<Integer> pageNumbers;

	
	public SignaturePlacement(String label, int type) {

		this.label = label;
		this.type = type;

	}

	
	public void replaceSignatures(Connection conn, ESignature2 sig)
	{
		deleteSignatures(conn);
		
		insertSignatures(conn, sig);
	}
	
	public void insertSignatures(Connection conn, ESignature2 sig)
	{
		// If either list was never set there is nothing to write, and no error is raised.
		if (offsets == null || pageNumbers == null)
			return;
		
		if (offsets.size() != pageNumbers.size())
			throw new RuntimeException(mismatchMessage);
		
		// insert signatures
		int i = 1;
		// The counter i is 1-based and is passed on as the position. For example, pages [3,5] and
		// offsets [10,20] give the calls (3,10,1) and (5,20,2).
		while (i <= pageNumbers.size())
		{
			int pageNumber = pageNumbers.get(i - 1);
			int offset = offsets.get(i - 1);

			Allocation.insertSignature(conn, pageNumber, offset, i, label, type, sig);
			
			++i;
		}
	}

	public SignaturePlacement copyTo(Connection conn, String label, ESignature2 sig) {
				
		SignaturePlacement result = new SignaturePlacement(label, this.type);
		// The copy gets the same list objects, not new ones, so a later change to either list
		// shows in both placements.
		result.setOffsets(this.offsets);
		result.setPageNumbers(this.pageNumbers);
		
		result.insertSignatures(conn, sig);
		
		return result;
	}

	public void deleteSignatures(Connection conn)
	{
		Allocation.deleteSignatures(conn, label, type);
	}
	
	public void loadSignatures(Connection conn)
	{
		SignaturePlacement x = Allocation.loadPlacement(conn, label, type);
		
		// Clearing in place rather than making new lists keeps any list already handed out by a
		// getter or shared through copyTo in step with the reloaded data.
		if(offsets != null)
			offsets.clear();
		else
			offsets = new ArrayList<Integer>();
		
		if(pageNumbers != null)
			pageNumbers.clear();
		else
			pageNumbers = new ArrayList<Integer>();
		
		// Both lists of the loaded placement must be non-null, because addAll throws on null.
		offsets.addAll(x.getOffsets());
		pageNumbers.addAll(x.getPageNumbers());
	}
	
	public List<Integer> getOffsets() {
		return offsets;
	}

	public void setOffsets(List<Integer> offsets) {
		this.offsets = offsets;
	}

	public List<Integer> getPageNumbers() {
		return pageNumbers;
	}

	public void setPageNumbers(List<Integer> pageNumbers) {
		this.pageNumbers = pageNumbers;
	}

	public int getType() {
		return type;
	}
	
	public String getLabel() {
		return label;
	}

	private static final String mismatchMessage;

	// the message is stored obfuscated; each char is XORed with a rotating key
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 10;
					break;
				case 1:
					key = 80;
					break;
				case 2:
					key = 132;
					break;
				case 3:
					key = 234;
					break;
				case 4:
					key = 13;
					break;
				case 5:
					key = 196;
					break;
				default:
					key = 19;
					break;
			}
			chars[i] = (char) (chars[i] ^ (4 ^ key));
			i++;
		} while (i < chars.length);
		mismatchMessage = new String(chars).intern();
	}
}
