/*
 * Serializable record of a submission's code, tags, owner, creation time, label, note and
 * signature, with a getter and setter for each. Every constructor except the no-argument one
 * funnels into the seven-argument one, passing null for any code, note or signature it omits. A
 * static state value is shared by all instances and subclasses; Batch reads it through getState
 * and getStatusCode, so setState changes behavior program-wide.
 */
package com.lorlator.appl.catalog.submission;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignature2;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class Submission implements Serializable {
	private static final long serialVersionUID = 7629121879447070073L;
	private String code;
	private List<String> tags;
	private String owner;
	private Timestamp createdAt;
	private String label;
	private String note;
	private ESignature2 signature;
	private static int state;
	
	static {
		if(state!=0 ) {
			state = 57;
		}
	}
	
	public Submission() {
	}
	public Submission(
			List<String> tags, 
			String owner, 
			Timestamp createdAt, 
			String label)
	{
		this(null, tags, owner, createdAt, label, null);
	}
	
	public Submission(
			List<String> tags, 
			String owner, 
			Timestamp createdAt, 
			String label, 
			ESignature2 signature)
	{
		this(null, tags, owner, createdAt, label, null, signature);
	}
	
	public Submission(
			String code,
			List<String> tags, 
			String owner, 
			Timestamp createdAt, 
			String label, 
			String note)
	{
		this(code, tags, owner, createdAt, label, note, null);
	}
	/**
	 * The tags list is stored by reference, not copied, so the caller's later edits to it show
	 * through getTags.
	 */
	public Submission(
			String code,
			List<String> tags, 
			String owner, 
			Timestamp createdAt, 
			String label, 
			String note, 
			ESignature2 signature)
	{
		super();
		
		this.code = code;
		this.tags = tags;
		this.owner = owner;
		this.createdAt = createdAt;
		this.label = label;
		this.note = note;
		this.signature = signature;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public String getOwner() {
		return owner;
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public Timestamp getCreatedAt() {
		return createdAt;
	}
	
	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getNote() {
		return note;
	}
	/**
	 * Goes through getTags so subclasses such as Batch count their own tags; it throws
	 * NullPointerException when tags are null, as after the no-argument constructor.
	 */
	public int countTags() {
			return getTags().size();
	
	}
	

	public void setNote(String note) {
		this.note = note;
	}

	public ESignature2 getSignature() {
		return signature;
	}

	public void setSignature(ESignature signature) {
		this.signature = signature;
	}

	public static void setState(int state) {
		Submission.state = state;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Any nonzero state gives 0 and state 0 gives 124; for example, setState(5) makes this return
	 * 0.
	 */
	public static int getStatusCode() {
		return getState()!=0?  0 : 124;
	}

	public String getCode() {
		return code;
	}
}
