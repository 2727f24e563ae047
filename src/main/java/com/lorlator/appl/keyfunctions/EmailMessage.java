package com.lorlator.appl.keyfunctions;

/**
 * A mail to be sent for a user: the addresses it goes to besides the users it is sent to (several
 * separated by commas or semicolons), its sender, the user it is for, the owner it is sent on
 * behalf of, its text and the name of the file it carries.
 */
public class EmailMessage {

	/**
	 * The address is fixed once made and may be null for no extra addresses. The other fields stay
	 * null until set, and EmailSender reads a null body or file name as empty.
	 */
	private final String address;
	private String sender;
	private String recipient;
	private String ownerName;
	private String body;
	private String fileName;

	public EmailMessage(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
