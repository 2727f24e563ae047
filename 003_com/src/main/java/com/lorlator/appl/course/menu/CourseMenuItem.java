/*
 * Builds one menu action entry for a course offering. The constructor stores the request's
 * collaborators, then loads the transcript and, from it, the program profile. Subclasses supply
 * the label key, visibility, action name and attributes. createActionItem combines these into a
 * ComponentActionItem, and resolveCourseItem walks from the transcript to the curriculum item.
 */
package com.lorlator.appl.course.menu;

import com.google.common.collect.Lists;
import com.lorlator.appl.ProgramProfile;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.Curriculum;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.core.ServiceContext;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.component.ComponentActionItem;

import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

public abstract class CourseMenuItem {

	/**
	 * Assigned once in the static initializer; withPrefix prepends it to every action name.
	 */
	private static final String PREFIX;
	protected Connection connection;
	protected ServiceContext services;
	protected ResourceBundle messages;
	protected RequestContext context;
	protected User user;
	protected MenuParams params;	
	
	
	/**
	 * Stays null when the offering id is blank or when the lookup throws, so subclasses must check
	 * it.
	 */
	protected Transcript transcript = null;
	protected ProgramProfile profile = null;

	
	public CourseMenuItem(Connection connection, ServiceContext services, ResourceBundle messages, RequestContext context,
			User user, MenuParams params) {
		this.connection = connection;
		this.services = services;		
		this.messages = messages;
		this.context = context;
		this.user = user;
		this.params = params;
		
		
		// The transcript must load first, because loadProfile takes the program code from it when
		// it exists.
		loadTranscript();				
		loadProfile();
	}

	protected abstract String getMessageKey();
	protected abstract boolean isVisible();
	
	protected void configure(MenuConfig item) {

	}

	protected abstract String getActionName();

	
	protected List<Pair<String, String>> getAttributes() {
		return Lists.<Pair<String, String>>newArrayList();
	}

	public ComponentActionItem createActionItem() {

		String key = getCurrentKey();

		// Returns null when the subclass reports the item as hidden.
		if (isVisible()) {
			ComponentActionItem actionItem = new ComponentActionItem(
					messages.getString(this.getMessageKey()), withPrefix(getActionName()));
			for (Pair<String, String> attribute : getAttributes()) {
				actionItem.addAttribute(attribute.getFirst(), attribute.getSecond());

				if (key == null) {
					break;
				}
			}
			return actionItem;
		}
		return null;
	}

	
	public static final String withPrefix(String action) {
		return PREFIX + action;
	}
	
	
	/*
	 * Methods to load common items
	 */
	
	private void loadTranscript() {
		String offeringId = params.getOfferingId();
		
		if (!Validate.isBlank(offeringId)) {
			// Any failure during lookup is swallowed and leaves transcript null instead of failing
			// construction.
			try {
				TranscriptDao transcriptDao = new TranscriptDao(connection, services.getDataManager());
				
				transcript = transcriptDao.findTranscript(offeringId);
				
			} catch (Exception e) {
				//ignore
			}
		}	
	}
	
	private void loadProfile() {
		// The transcript's program code takes precedence over the request's program id.
		String programId = transcript != null ? transcript.getProgramCode() : params.getProgramId();
		if (!Validate.isBlank(programId)) {
			profile = services.getDataManager().findProgramProfile(connection, programId);
		}
	}
	
	/**
	 * Returns null if there is no transcript, no offering user or no curriculum item; a found item
	 * is resolved against its curriculum.
	 */
	protected CourseItem resolveCourseItem() {
		CourseItem item = null;
		
		if (transcript != null) {
			User offering = services.getDataManager().findUser(connection, transcript.getOfferingCode());
			if (offering != null) {
				Curriculum curriculum = offering.getCurriculum(services, services.getConfiguration());
				item = curriculum.findItem(connection, transcript.getItemCode());
				if (item != null) {
					item = item.resolve(connection, curriculum);
				}
			}
		}
		
		return item;
	}
	

	
	
	/**
	 * Current menu key shared by all menu items
	 */

	private static String currentKey = null;
	
	/**
	 * Static state shared by every instance, so setting it affects all menu items.
	 */
	public static void setCurrentKey(String key) {
		currentKey = key;
	}

	public static String getCurrentKey() {
		return currentKey;
	}

	static {
		// Start with an empty current key
		setCurrentKey("");

		// Decode the action prefix
		char[] key = "".toCharArray();
		// Each character is XORed with a mask chosen by its position modulo 7.
		for (int i = 0 ; i < key.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 253;
					break;
				case 1:
					mask = 235;
					break;
				case 2:
					mask = 144;
					break;
				case 3:
					mask = 90;
					break;
				case 4:
					mask = 208;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 245;
					break;
			}
			key[i] = (char)(key[i]^(53^mask));
		}
		PREFIX = new String(key).intern();
	}

}
