package com.lorlator.appl.catalog.policy;

import com.lorlator.appl.catalog.CatalogItem2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.DataSource;
import com.lorlator.dao.appl.catalog.CatalogDao2;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.error.AppException;
import com.lorlator.hierarchy.ResultSetReader;
import com.lorlator.util.BooleanStrings;
import com.lorlator.view.course.CourseService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CatalogSettings {

	public static final String sharedText;
	public static final String exportedText;
	public static final String publishedText;
	
	private Map<String, String> settings = new HashMap<String, String>();
	private String key;
	
	private boolean listed = false;
	private boolean featured = false;
	private boolean hidden = false;
	private boolean locked = false;
	private boolean archived = false;
	private boolean publicAccess = false;
	private boolean restricted = false;
	private boolean approved = false;
	private boolean privateFlag = false;
	private boolean draft = false;
	private boolean expired = false;
	private boolean pinned = false;
	private boolean sealed = false;
	private boolean visible = false;
	private boolean enrollOpen = false;
	private boolean trial = false;
	private boolean submitted = false;
	private boolean reviewed = false;
	private boolean mandatory = false;
	private boolean hosted = false;
	private boolean legacy = false;
	private boolean optional = false;
	private boolean graded = false;
	private boolean sponsored = false;
	private boolean certified = false;
	private boolean readOnly = false;
	private boolean template = false;
	private boolean secured = false;
	
	private String owner;
	private String label;
	private String notes;
	private Map<String,String> extras;
	private Map<String,String> changes;
	
	private List<CatalogItem2> items;
	
	private static final String[] stringTable;
	private static final String[] stringCache;
	
	// Builds the encoded string table read by decode.
	static {
		
		String[] table = new String[43];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0006';
		int position = -1;
		int seed = 56;
		boolean lastPart = false;
		
		while (true) {
			
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 146; break;
					case 1: mask = 100; break;
					case 2: mask = 141; break;
					case 3: mask = 181; break;
					case 4: mask = 113; break;
					case 5: mask = 150; break;
					default: mask = 189; break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			
			table[count++] = new String(chars).intern();
			
			if ((position += partLength) < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			
			if (lastPart) {
				break;
			}
			
			data = "";
			dataLength = data.length();
			partLength = '=';
			position = -1;
			seed = 32;
			lastPart = true;
		}
		
		stringTable = table;
		stringCache = new String[43];
		publishedText = decode(27548, 18840);
		exportedText = decode(27539, 6833);
		sharedText = decode(27551, -32608);
	}
	
	public CatalogSettings(String key) {
		
		this.key = key;
		this.settings = this.defaultSettings();
		
	}

	public final void setKey( String key ){
		
		this.key = key;
		
	}
	
	public final boolean isListed() {
		return this.listed;
	}

	public final boolean isFeatured() {
		return this.featured;
	}

	public final boolean isHidden() {
		return this.hidden;
	}

	public final boolean isLocked() {
		return this.locked;
	}

	public final boolean isArchived() {
		return this.archived;
	}

	public final boolean isPublicAccess() {
		return this.publicAccess;
	}

	public final boolean isRestricted() {
		return this.restricted;
	}

	public final boolean isApproved() {
		return this.approved;
	}

	public final boolean isPrivate() {
		return this.privateFlag;
	}

	public final boolean isDraft() {
		return this.draft;
	}

	public final boolean isExpired() {
		return this.expired;
	}

	public final boolean isPinned() {
		return this.pinned;
	}

	public final boolean isSealed() {
		return this.sealed;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final boolean isEnrollOpen() {
		return this.enrollOpen;
	}

	public final boolean isTrial() {
		return this.trial;
	}

	public boolean isCertified() {
		return this.certified;
	}

	public boolean isReviewed() {
		return this.reviewed;
	}

	public boolean isMandatory() {
		return this.mandatory;
	}

	public boolean isOptional() {
		return this.optional;
	}

	public boolean isGraded() {
		return this.graded;
	}

	public boolean isReadOnly() {
		return this.readOnly;
	}
	
	public boolean isLegacy() {
		return this.legacy;
	}

	public boolean isHosted() {
		return this.hosted;
	}
	
	public boolean isTemplate() {
		return this.template;
	}

	public boolean isSecured() {
		return this.secured;
	}

	public boolean isSponsored() {
		return this.sponsored;
	}

	public final Map<String, String> getSettings() {
		return settings;
	}
	
	public final boolean isActive() {

		Map<String, String> nCatalogSettings = new HashMap<String, String>();
		nCatalogSettings.putAll(this.settings);
		nCatalogSettings.remove(decode(27580, 9326));
		nCatalogSettings.remove(decode(27576, 13998));
		if (!nCatalogSettings.containsValue(BooleanStrings.toText(true)) && !this.hasFlaggedItems()) {
			return false;
		} else {
			return true;
		} 

	}
	
	private boolean hasFlaggedItems() {
		
		
		if (this.items != null){
			for(CatalogItem2 item : this.items){
				if (item.isEnabled() || item.isOverridden()){
					return true;
				}
			}
		}
		
		return false;
	}	
	public final boolean isSubmitted() {
		return this.submitted;
	}
	
	public final void setSubmitted( boolean submitted ){
		this.submitted = submitted;
	}

	public final String getOwner() {
		return (this.owner == null)? "" : this.owner;
	}

	public final void setOwner(String owner) {
		this.owner = owner;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}
	
	public final String getNotes() {
		return notes;
	}

	public final void setNotes(String notes) {
		this.notes = notes;
	}
	
	public final Map<String, String> getExtras() {
		return this.extras;
	}
	
	public final Map<String, String> getChanges() {
		return this.changes;
	}
	
	public final boolean hasEnabledOverride() {
		boolean enabled = false;
		for (String key:this.settings.keySet()){
			if(key.startsWith(decode(27543, 20130))){
				String orig = key.replace(decode(27543, 20130), "");
				
				if(BooleanStrings.isTrue(this.settings.get(orig)) && BooleanStrings.isTrue(this.settings.get(key))){
					enabled = true;
					break;
				}
			}
		}
		
		if (!enabled){
			enabled = this.hasEnabledItem();
		}
		
		return enabled; 
	}
	
	private boolean hasEnabledItem() {
		
		
		if (this.items != null){
			for(CatalogItem2 item : this.items){
				if(item.isOverridden()){
					return true;
				}
			}
		}
		
		return false;
	}

	public final int insert( Connection conn) {
		
		return QueryExecutor.execute(
				decode(27583, -5527),
				conn, 
				decode(27550, -2539),
				new StringParam(this.key),
				new StringParam(BooleanStrings.toText(this.listed)),
				new StringParam(BooleanStrings.toText(this.featured)), 
				new StringParam(BooleanStrings.toText(this.hidden)), 
				new StringParam(BooleanStrings.toText(this.locked)), 
				new StringParam(BooleanStrings.toText(this.archived)),
				new StringParam(BooleanStrings.toText(this.publicAccess)), 
				new StringParam(BooleanStrings.toText(this.restricted)), 
				new StringParam(BooleanStrings.toText(this.approved)), 
				new StringParam(BooleanStrings.toText(this.privateFlag)), 
				new StringParam(BooleanStrings.toText(this.draft)),
				new StringParam(BooleanStrings.toText(this.expired)), 
				new StringParam(BooleanStrings.toText(this.pinned)), 
				new StringParam(BooleanStrings.toText(this.sealed)), 
				new StringParam(BooleanStrings.toText(this.visible)), 
				new StringParam(BooleanStrings.toText(this.enrollOpen)), 
				new StringParam(BooleanStrings.toText(this.trial)), 
				new StringParam(BooleanStrings.toText(this.reviewed)), 
				new StringParam(BooleanStrings.toText(this.mandatory)), 
				new StringParam(BooleanStrings.toText(this.hosted)), 
				new StringParam(BooleanStrings.toText(this.legacy)), 
				new StringParam(BooleanStrings.toText(this.optional)), 
				new StringParam(BooleanStrings.toText(this.graded)), 
				new StringParam(BooleanStrings.toText(this.sponsored)),
				new StringParam(BooleanStrings.toText(this.certified)), 
				new StringParam(BooleanStrings.toText(this.readOnly)),
				new StringParam(BooleanStrings.toText(template)), 
				new StringParam(BooleanStrings.toText(secured)),
				new StringParam(BooleanStrings.toText(this.submitted)),
				new StringParam(this.owner),
				new StringParam(this.label));
	}
	
	public void load(Connection conn) throws SQLException {
		
		PreparedStatement pstmt = conn.prepareStatement(decode(27531, -16595));
		
		try {

			pstmt.setString(1, this.key);
			ResultSet r = pstmt.executeQuery();
			
			try {
				
				if (r.next()) {

					this.settings.put(decode(27529, -7587), r.getString(1));
					this.settings.put(decode(27541, -10973), r.getString(2));
					this.settings.put(decode(27544, 5411), r.getString(3));
					this.settings.put(decode(27574, -360), r.getString(4));
					this.settings.put(decode(27547, 13861), r.getString(5));
					this.settings.put(decode(27527, -22849), r.getString(6));
					this.settings.put(decode(27542, 25741), r.getString(7));
					this.settings.put(decode(27536, 10270), r.getString(8));
					this.settings.put(decode(27546, 1602), r.getString(9));
					this.settings.put(decode(27572, -23400), r.getString(10));
					this.settings.put(decode(27577, -1560), r.getString(11));
					this.settings.put(decode(27549, -2818), r.getString(12));
					this.settings.put(decode(27533, -3980), r.getString(13));
					this.settings.put(decode(27530, 1334), r.getString(14));
					this.settings.put(decode(27538, 9572), r.getString(15));
					this.settings.put(decode(27523, -9337), r.getString(16));
					this.settings.put(decode(27520, -12071), r.getString(17));
					this.settings.put(decode(27540, 2728), r.getString(18));
					this.settings.put(decode(27579, 12256), r.getString(19));
					this.settings.put(decode(27534, 24867), r.getString(20));
					this.settings.put(decode(27582, 6715), r.getString(21));
					this.settings.put(decode(27537, 12997), r.getString(22));
					this.settings.put(decode(27535, 18014), r.getString(23));
					this.settings.put(decode(27578, -25983), r.getString(24));
					this.settings.put(decode(27526, 11471), r.getString(25));
					this.settings.put(decode(27524, -15430), r.getString(26));
					this.settings.put(decode(27528, -17817), r.getString(27));
					this.settings.put(decode(27580, 9326), r.getString(28));
					this.settings.put(decode(27576, 13998), r.getString(29));
					this.label = ResultSetReader.readString(r, 30);

				} else {

					throw new AppException();

				}
			} finally {
				
				r.close();
			}
		} finally {
			
			pstmt.close();
		}
		
		this.refreshFlags();
	}
	
	public final int update( Connection conn) {
		
		int update = QueryExecutor.execute(decode(27522, 28064), conn, 
						decode(27545, 14737),
								
						new StringParam(BooleanStrings.toText(this.listed)),
						new StringParam(BooleanStrings.toText(this.featured)),
						new StringParam(BooleanStrings.toText(this.hidden)),
						new StringParam(BooleanStrings.toText(this.locked)),
						new StringParam(BooleanStrings.toText(this.archived)),
						new StringParam(BooleanStrings.toText(this.publicAccess)),
						new StringParam(BooleanStrings.toText(this.restricted)),
						new StringParam(BooleanStrings.toText(this.approved)),
						new StringParam(BooleanStrings.toText(this.privateFlag)), 
						new StringParam(BooleanStrings.toText(this.draft)),
						new StringParam(BooleanStrings.toText(this.expired)),
						new StringParam(BooleanStrings.toText(this.pinned)),
						new StringParam(BooleanStrings.toText(this.sealed)),
						new StringParam(BooleanStrings.toText(this.visible)),
						new StringParam(BooleanStrings.toText(this.enrollOpen)), 
						new StringParam(BooleanStrings.toText(this.trial)), 
						new StringParam(BooleanStrings.toText(this.reviewed)), 
						new StringParam(BooleanStrings.toText(this.mandatory)), 
						new StringParam(BooleanStrings.toText(this.hosted)), 
						new StringParam(BooleanStrings.toText(this.legacy)), 
						new StringParam(BooleanStrings.toText(this.optional)), 
						new StringParam(BooleanStrings.toText(this.graded)), 
						new StringParam(BooleanStrings.toText(this.sponsored)), 
						new StringParam(BooleanStrings.toText(this.certified)), 
						new StringParam(BooleanStrings.toText(this.readOnly)), 
						new StringParam(BooleanStrings.toText(template)), 
						new StringParam(BooleanStrings.toText(secured)),
						new StringParam(BooleanStrings.toText(this.submitted)),
						new StringParam(this.owner),
						new StringParam(this.label),
						new StringParam(this.key));
	
		return update;
	}

	public void stampActiveItems( Connection conn, DataSource source, String key ){
		
		CatalogDao2 dao = new CatalogDao2(conn);
	
		if (this.items != null){
			for(CatalogItem2 item : this.items){
				if (item.isEnabled()){
					item.setKey(key);
					item.setModifiedBy( source.getSession().getUserId() );
					dao.insert(item);
				}
			}
		}
	}
	
	public void syncItems(Connection conn, DataSource source, Set<String> enabled, Set<String> override ){
		
		CatalogDao2 dao = new CatalogDao2(conn);
		
		if (this.items != null){
			for(CatalogItem2 item : this.items){
				
				boolean send = enabled.contains(item.getId());
				boolean protect = override.contains(decode(27543, 20130) + item.getId());
				
				if(send){
					if (!item.isEnabled()){
						item.setEnabled(send);
						item.setOverridden(protect);
						item.setModifiedBy( source.getSession().getUserId());
						dao.insert(item);
					}else{
						item.setOverridden(protect);
						dao.update(item);
					}
				}else{
					if (item.isEnabled()){
						item.setEnabled(false);
						item.setOverridden(false);
						dao.delete(item);
					}
				}
			}
		}
	}
	
	public final int remove(Connection conn) {

		return QueryExecutor.execute(
				decode(27521, 4881),
				conn,
				decode(27573, 520),
				new StringParam(this.key));
	}

	public final void reset() {

		this.settings.putAll(this.defaultSettings());
		this.refreshFlags();
	}

	public final void enableKeys(String[] keys) {
		
		for (int i = 0; i < keys.length; i++) {
			
			this.settings.put(keys[i], BooleanStrings.toText(true));
		}

		this.refreshFlags();
		
	}

	public final void setSetting( String setting, String value ){

		this.settings.put(setting, value);
		this.refreshFlags();
	}
	
	private final void refreshFlags(){
		
		this.listed = BooleanStrings.isTrue(this.settings.get(decode(27529, -7587)));
		this.featured = BooleanStrings.isTrue(this.settings.get(decode(27541, -10973)));
		this.hidden = BooleanStrings.isTrue(this.settings.get(decode(27544, 5411)));
		this.locked = BooleanStrings.isTrue(this.settings.get(decode(27574, -360)));
		this.archived = BooleanStrings.isTrue(this.settings.get(decode(27547, 13861)));
		this.publicAccess = BooleanStrings.isTrue(this.settings.get(decode(27527, -22849)));
		this.restricted = BooleanStrings.isTrue(this.settings.get(decode(27542, 25741)));
		this.approved = BooleanStrings.isTrue(this.settings.get(decode(27536, 10270)));
		this.privateFlag = BooleanStrings.isTrue(this.settings.get(decode(27546, 1602)));
		this.draft = BooleanStrings.isTrue(this.settings.get(decode(27572, -23400)));
		this.expired = BooleanStrings.isTrue(this.settings.get(decode(27577, -1560)));
		this.pinned = BooleanStrings.isTrue(this.settings.get(decode(27549, -2818)));
		this.sealed = BooleanStrings.isTrue(this.settings.get(decode(27533, -3980)));
		this.visible = BooleanStrings.isTrue(this.settings.get(decode(27530, 1334)));
		this.enrollOpen = BooleanStrings.isTrue(this.settings.get(decode(27538, 9572)));
		this.trial = BooleanStrings.isTrue(this.settings.get(decode(27523, -9337)));
		this.certified = BooleanStrings.isTrue(this.settings.get(decode(27578, -25983)));
		this.reviewed = BooleanStrings.isTrue(this.settings.get(decode(27520, -12071)));
		this.mandatory = BooleanStrings.isTrue(this.settings.get(decode(27540, 2728)));
		this.hosted = BooleanStrings.isTrue(this.settings.get(decode(27579, 12256)));
		this.optional = BooleanStrings.isTrue(this.settings.get(decode(27582, 6715)));
		this.submitted = BooleanStrings.isTrue(this.settings.get(decode(27580, 9326)));
		this.legacy = BooleanStrings.isTrue(this.settings.get(decode(27534, 24867)));
		this.graded = BooleanStrings.isTrue(this.settings.get(decode(27537, 12997)));
		this.template = BooleanStrings.isTrue(this.settings.get(decode(27524, -15430)));
		this.secured = BooleanStrings.isTrue(this.settings.get(decode(27528, -17817)));
		this.sponsored = BooleanStrings.isTrue(this.settings.get(decode(27535, 18014)));
		this.readOnly = BooleanStrings.isTrue(this.settings.get(decode(27526, 11471)));
		this.owner = this.settings.get(decode(27576, 13998));
	}
	
	public final static CatalogSettings fetch(Connection conn, String key) {
		
		return fetch(conn, key, null);
	}

	public final static CatalogSettings fetch(Connection conn, String key, PermittedObjectPool permittedVideos) {

		if (key == null){
			throw new NullPointerException(decode(27525, 25894));
		}

		CatalogSettings catalogSettings = new CatalogSettings(key);
		
		try {
			
			catalogSettings.load(conn);
			catalogSettings.loadItems(conn, permittedVideos);
			
		} catch (SQLException e) {
			
			throw new RuntimeException(e);
		}

		return catalogSettings;
	}

	public final static void create(Connection conn, String key) {
		
		new CatalogSettings(key).insert(conn);
	}

	public final static void erase(Connection conn, String key) {
		
		new CatalogSettings(key).remove(conn);
		new CatalogDao2(conn).deleteByKey(key);
	}

	// *********************************
	// PRIVATE HELPER METHOD
	// *********************************
	private final Map<String, String> defaultSettings() {

		Map<String, String> settings = new HashMap<String, String>();
		settings.put(decode(27529, -7587), BooleanStrings.toText(false));
		settings.put(decode(27541, -10973), BooleanStrings.toText(false));
		settings.put(decode(27544, 5411), BooleanStrings.toText(false));
		settings.put(decode(27574, -360), BooleanStrings.toText(false));
		settings.put(decode(27547, 13861), BooleanStrings.toText(false));
		settings.put(decode(27527, -22849), BooleanStrings.toText(false));
		settings.put(decode(27542, 25741), BooleanStrings.toText(false));
		settings.put(decode(27536, 10270), BooleanStrings.toText(false));

		settings.put(decode(27546, 1602), BooleanStrings.toText(false));
		settings.put(decode(27572, -23400), BooleanStrings.toText(false));
		settings.put(decode(27577, -1560), BooleanStrings.toText(false));
		settings.put(decode(27549, -2818), BooleanStrings.toText(false));
		settings.put(decode(27533, -3980), BooleanStrings.toText(false));
		settings.put(decode(27530, 1334), BooleanStrings.toText(false));
		settings.put(decode(27538, 9572), BooleanStrings.toText(false));
		settings.put(decode(27523, -9337), BooleanStrings.toText(false));

		settings.put(decode(27520, -12071), BooleanStrings.toText(false));
		settings.put(decode(27540, 2728), BooleanStrings.toText(false));
		settings.put(decode(27579, 12256), BooleanStrings.toText(false));
		settings.put(decode(27534, 24867), BooleanStrings.toText(false));
		settings.put(decode(27582, 6715), BooleanStrings.toText(false));
		settings.put(decode(27537, 12997), BooleanStrings.toText(false));
		settings.put(decode(27578, -25983), BooleanStrings.toText(false));
		settings.put(decode(27535, 18014), BooleanStrings.toText(false));

		settings.put(decode(27526, 11471), BooleanStrings.toText(false));
		settings.put(decode(27524, -15430), BooleanStrings.toText(false));
		settings.put(decode(27528, -17817), BooleanStrings.toText(false));
		settings.put(decode(27580, 9326), BooleanStrings.toText(false));
		settings.put(decode(27581, 10326), "");

		return settings;
	}
	
	@Override
	public boolean equals(Object obj){
		if (obj instanceof CatalogSettings){
			CatalogSettings other = (CatalogSettings)obj;
			return this.settings.equals(other.settings);
		}
		
		return false;
	}

	public void loadItems( Connection con, PermittedObjectPool permittedVideos ) {
	
		this.items  = CourseService.getInstance().getCatalogItems(con, this.key, permittedVideos);
	}
	
	public final CatalogRecord toRecord( CatalogUpdate update ){
		
		if (this.isActive()){
			
			CatalogRecord catalogRec = new CatalogRecord();
			if (this.isVisible()) catalogRec.setVisible(update.visible);
			if (this.isEnrollOpen()) catalogRec.setEnrollOpen(update.enrollOpen);
			if (this.isPinned()) catalogRec.setPinned(update.pinned);
			if (this.isExpired()) catalogRec.setExpired(update.expired);
			if (this.isSealed()) catalogRec.setSealed(update.sealed);

			if (this.isListed()) catalogRec.setListed(update.listed);
			if (this.isArchived()) catalogRec.setArchived(update.archived);
			if (this.isFeatured()) catalogRec.setFeatured(update.featured);
			if (this.isHidden()) catalogRec.setHidden(update.hidden);
			if (this.isDraft()) catalogRec.setDraft(update.draft);
			if (this.isLocked()) catalogRec.setLocked(update.locked);
			if (this.isApproved()) catalogRec.setApproved(update.approved);
			
			if (this.isPrivate()) catalogRec.setPrivate(update.privateFlag);
			if (this.isTrial()) catalogRec.setTrial(update.trial);
			if (this.isPublicAccess()) catalogRec.setPublicAccess(update.publicAccess);
			if (this.isRestricted()) catalogRec.setRestricted(update.restricted);
			
			catalogRec.setId(update.id);
							
			return catalogRec;
			
		}else{
			return null;
		}
	}
	
	/**
	 * @return the items
	 */
	public List<CatalogItem2> getItems() {
		return this.items;
	}
	
	// Decodes an entry of the string table and caches the result.
	private static String decode(int id, int key) {
		
		int index = (id ^ 0x6b9c) & 0xffff;
		if (stringCache[index] == null) {
			
			char[] chars = stringTable[index].toCharArray();
			int mask;
			switch (chars[0] & 0xff) {
				case 0: mask = 212; break;
				case 1: mask = 122; break;
				case 2: mask = 60; break;
				case 3: mask = 133; break;
				case 4: mask = 242; break;
				case 5: mask = 103; break;
				case 6: mask = 198; break;
				case 7: mask = 182; break;
				case 8: mask = 44; break;
				case 9: mask = 225; break;
				case 10: mask = 112; break;
				case 11: mask = 26; break;
				case 12: mask = 136; break;
				case 13: mask = 234; break;
				case 14: mask = 52; break;
				case 15: mask = 206; break;
				case 16: mask = 45; break;
				case 17: mask = 181; break;
				case 18: mask = 88; break;
				case 19: mask = 134; break;
				case 20: mask = 27; break;
				case 21: mask = 163; break;
				case 22: mask = 176; break;
				case 23: mask = 91; break;
				case 24: mask = 201; break;
				case 25: mask = 190; break;
				case 26: mask = 110; break;
				case 27: mask = 232; break;
				case 28: mask = 108; break;
				case 29: mask = 51; break;
				case 30: mask = 70; break;
				case 31: mask = 229; break;
				case 32: mask = 129; break;
				case 33: mask = 65; break;
				case 34: mask = 254; break;
				case 35: mask = 58; break;
				case 36: mask = 194; break;
				case 37: mask = 90; break;
				case 38: mask = 208; break;
				case 39: mask = 7; break;
				case 40: mask = 18; break;
				case 41: mask = 67; break;
				case 42: mask = 233; break;
				case 43: mask = 161; break;
				case 44: mask = 97; break;
				case 45: mask = 13; break;
				case 46: mask = 243; break;
				case 47: mask = 20; break;
				case 48: mask = 155; break;
				case 49: mask = 160; break;
				case 50: mask = 186; break;
				case 51: mask = 48; break;
				case 52: mask = 86; break;
				case 53: mask = 162; break;
				case 54: mask = 180; break;
				case 55: mask = 189; break;
				case 56: mask = 114; break;
				case 57: mask = 23; break;
				case 58: mask = 42; break;
				case 59: mask = 83; break;
				case 60: mask = 111; break;
				case 61: mask = 131; break;
				case 62: mask = 245; break;
				case 63: mask = 147; break;
				case 64: mask = 33; break;
				case 65: mask = 75; break;
				case 66: mask = 36; break;
				case 67: mask = 81; break;
				case 68: mask = 169; break;
				case 69: mask = 3; break;
				case 70: mask = 141; break;
				case 71: mask = 125; break;
				case 72: mask = 4; break;
				case 73: mask = 59; break;
				case 74: mask = 172; break;
				case 75: mask = 183; break;
				case 76: mask = 148; break;
				case 77: mask = 92; break;
				case 78: mask = 159; break;
				case 79: mask = 101; break;
				case 80: mask = 237; break;
				case 81: mask = 135; break;
				case 82: mask = 139; break;
				case 83: mask = 102; break;
				case 84: mask = 199; break;
				case 85: mask = 1; break;
				case 86: mask = 150; break;
				case 87: mask = 146; break;
				case 88: mask = 118; break;
				case 89: mask = 35; break;
				case 90: mask = 143; break;
				case 91: mask = 38; break;
				case 92: mask = 24; break;
				case 93: mask = 71; break;
				case 94: mask = 50; break;
				case 95: mask = 56; break;
				case 96: mask = 168; break;
				case 97: mask = 219; break;
				case 98: mask = 40; break;
				case 99: mask = 41; break;
				case 100: mask = 191; break;
				case 101: mask = 210; break;
				case 102: mask = 105; break;
				case 103: mask = 73; break;
				case 104: mask = 10; break;
				case 105: mask = 193; break;
				case 106: mask = 119; break;
				case 107: mask = 211; break;
				case 108: mask = 164; break;
				case 109: mask = 19; break;
				case 110: mask = 117; break;
				case 111: mask = 29; break;
				case 112: mask = 115; break;
				case 113: mask = 113; break;
				case 114: mask = 228; break;
				case 115: mask = 165; break;
				case 116: mask = 72; break;
				case 117: mask = 95; break;
				case 118: mask = 62; break;
				case 119: mask = 213; break;
				case 120: mask = 238; break;
				case 121: mask = 123; break;
				case 122: mask = 94; break;
				case 123: mask = 244; break;
				case 124: mask = 132; break;
				case 125: mask = 170; break;
				case 126: mask = 37; break;
				case 127: mask = 8; break;
				case 128: mask = 200; break;
				case 129: mask = 153; break;
				case 130: mask = 178; break;
				case 131: mask = 202; break;
				case 132: mask = 32; break;
				case 133: mask = 184; break;
				case 134: mask = 53; break;
				case 135: mask = 167; break;
				case 136: mask = 230; break;
				case 137: mask = 209; break;
				case 138: mask = 207; break;
				case 139: mask = 49; break;
				case 140: mask = 221; break;
				case 141: mask = 246; break;
				case 142: mask = 151; break;
				case 143: mask = 137; break;
				case 144: mask = 130; break;
				case 145: mask = 252; break;
				case 146: mask = 107; break;
				case 147: mask = 6; break;
				case 148: mask = 205; break;
				case 149: mask = 149; break;
				case 150: mask = 196; break;
				case 151: mask = 214; break;
				case 152: mask = 158; break;
				case 153: mask = 236; break;
				case 154: mask = 144; break;
				case 155: mask = 76; break;
				case 156: mask = 69; break;
				case 157: mask = 142; break;
				case 158: mask = 31; break;
				case 159: mask = 79; break;
				case 160: mask = 251; break;
				case 161: mask = 128; break;
				case 162: mask = 126; break;
				case 163: mask = 120; break;
				case 164: mask = 47; break;
				case 165: mask = 154; break;
				case 166: mask = 99; break;
				case 167: mask = 250; break;
				case 168: mask = 96; break;
				case 169: mask = 226; break;
				case 170: mask = 25; break;
				case 171: mask = 231; break;
				case 172: mask = 175; break;
				case 173: mask = 220; break;
				case 174: mask = 217; break;
				case 175: mask = 9; break;
				case 176: mask = 89; break;
				case 177: mask = 5; break;
				case 178: mask = 80; break;
				case 179: mask = 0; break;
				case 180: mask = 17; break;
				case 181: mask = 64; break;
				case 182: mask = 116; break;
				case 183: mask = 203; break;
				case 184: mask = 249; break;
				case 185: mask = 61; break;
				case 186: mask = 204; break;
				case 187: mask = 241; break;
				case 188: mask = 74; break;
				case 189: mask = 224; break;
				case 190: mask = 98; break;
				case 191: mask = 104; break;
				case 192: mask = 185; break;
				case 193: mask = 22; break;
				case 194: mask = 223; break;
				case 195: mask = 21; break;
				case 196: mask = 222; break;
				case 197: mask = 78; break;
				case 198: mask = 14; break;
				case 199: mask = 85; break;
				case 200: mask = 84; break;
				case 201: mask = 156; break;
				case 202: mask = 82; break;
				case 203: mask = 216; break;
				case 204: mask = 152; break;
				case 205: mask = 173; break;
				case 206: mask = 77; break;
				case 207: mask = 187; break;
				case 208: mask = 240; break;
				case 209: mask = 140; break;
				case 210: mask = 100; break;
				case 211: mask = 179; break;
				case 212: mask = 127; break;
				case 213: mask = 93; break;
				case 214: mask = 166; break;
				case 215: mask = 197; break;
				case 216: mask = 68; break;
				case 217: mask = 121; break;
				case 218: mask = 28; break;
				case 219: mask = 195; break;
				case 220: mask = 54; break;
				case 221: mask = 174; break;
				case 222: mask = 39; break;
				case 223: mask = 16; break;
				case 224: mask = 46; break;
				case 225: mask = 247; break;
				case 226: mask = 218; break;
				case 227: mask = 248; break;
				case 228: mask = 15; break;
				case 229: mask = 124; break;
				case 230: mask = 34; break;
				case 231: mask = 12; break;
				case 232: mask = 106; break;
				case 233: mask = 227; break;
				case 234: mask = 255; break;
				case 235: mask = 239; break;
				case 236: mask = 30; break;
				case 237: mask = 192; break;
				case 238: mask = 63; break;
				case 239: mask = 57; break;
				case 240: mask = 253; break;
				case 241: mask = 215; break;
				case 242: mask = 66; break;
				case 243: mask = 138; break;
				case 244: mask = 109; break;
				case 245: mask = 2; break;
				case 246: mask = 188; break;
				case 247: mask = 145; break;
				case 248: mask = 235; break;
				case 249: mask = 43; break;
				case 250: mask = 11; break;
				case 251: mask = 55; break;
				case 252: mask = 87; break;
				case 253: mask = 171; break;
				case 254: mask = 177; break;
				default: mask = 157; break;
			}
			
			int even = (key & 0xff) - mask;
			if (even < 0) {
				even += 256;
			}
			int odd = ((key & 0xffff) >>> 8) - mask;
			if (odd < 0) {
				odd += 256;
			}
			
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ even);
					even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ odd);
					odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
				}
			}
			
			stringCache[index] = new String(chars).intern();
		}
		
		return stringCache[index];
	}
}
