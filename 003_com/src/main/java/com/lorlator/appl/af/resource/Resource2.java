package com.lorlator.appl.af.resource;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeHolder;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.resourcemanager.RecordLookup;
import com.lorlator.appl.resourcemanager.item.ItemSummary;
import com.lorlator.dao.appl.resourcemanager.RecordDao;
import com.lorlator.dao.content.resource.ResourceDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class Resource2 implements RecordLookup, DynamicAttributeHolder {
	
	public static final String RESOURCE_TAG;
	public static final String RESOURCE_KEY;
	public static final String RESOURCE_TOKEN;
	public static final String RESOURCE_TEXT;
	public static final Function<Resource2, String> nameOf;
	public static final Function<Resource2, String> labelOf;
	
	private String code;
	private String name;
	private String description;
	
	private String label;
	private String parentId=null,parentName=null;
	private int position=0;
	private List<? extends ItemSummary> attributes;
	private ResourceType type=ResourceType.OTHER_RESOURCE_TYPE;
	private String url;
	private Optional<String> title = Optional.absent();
	private Optional<String> alias = Optional.absent();
	private String path;
	private int width = 0, height = 0;
	private Map<String, DynamicAttribute2> dynamicAttributes =  Maps.newHashMap();
	private String content;
	private Optional<String> subtitle=Optional.absent();
	private Optional<String> summary=Optional.absent();
	
	static{
		// decodes the packed string table into the constants above
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		
		Resource2.setResourceCache((ViewContext[])null);
		
		tables:
		while (true) {
			int key = 112;
			String chunk = packed.substring(++position, position + chunkLength);
			int table = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 246;
						break;
					case 1:
						mask = 237;
						break;
					case 2:
						mask = 220;
						break;
					case 3:
						mask = 238;
						break;
					case 4:
						mask = 64;
						break;
					case 5:
						mask = 217;
						break;
					default:
						mask = 33;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				switch (table) {
				case 0:
					decoded[count++] = value;
					if ((position += chunkLength) < packedLength) {
						chunkLength = packed.charAt(position);
						break;
					}
					break tables;
				default:
					decoded[count++] = value;
					if ((position += chunkLength) < packedLength) {
						chunkLength = packed.charAt(position);
						continue tables;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\n';
					position = -1;
					break;
				}
				key = 36;
				chunk = packed.substring(++position, position + chunkLength);
				table = 0;
			}
		}
		
		RESOURCE_TOKEN = decoded[1];
		RESOURCE_TEXT = decoded[3];
		RESOURCE_KEY = decoded[0];
		RESOURCE_TAG = decoded[2];
		nameOf = new NameFunction();
		labelOf = new LabelFunction();
	}
	
	private static ViewContext[] resourceCache;
	
	public Resource2(String name) {
		this.name = name;
		attributes = null;
	}
	
	public Resource2(String code, String name, String label, String description, ResourceType type,String parentId,String parentName, int position,List<? extends ItemSummary> attributes,String path,String url, int width, int height, String content){
		this.code = code;
		this.name = name;
		this.description = description;
		this.label = label;
		this.type=type;
		this.parentId = parentId;
		this.parentName = parentName;
		this.position = position;
		this.attributes = attributes;
		this.path = path;
		this.url = url;
		this.width = width;
		this.height = height;
		this.content = content;
	}
	
	public final String getParentId() {
		return parentId;
	}
	
	public final void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public final String getParentName() {
		return parentName;
	}
	
	public final void setParentName(String parentName) {
		this.parentName = parentName;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setDescription(String description) {
		this.description = description;
	}
	
	public final String getDescription() {
		return description;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public final String getCode() {
		return code;
	}
	
	public final void setCode(String code) {
		this.code = code;
	}
	
	public final int getPosition() {
		return position;
	}
	
	public final Resource2 setPosition(int position) {
		this.position = position;
		return this;
	}
	
	public final void setType(ResourceType type){
		this.type=type;
	}
	
	public final ResourceType getType(){
		return type;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public final boolean save(Connection con, boolean includeInsertedAt) {
		ResourceDao dao = new ResourceDao(con);
		return dao.insert(this, includeInsertedAt);
	}
	
	public final boolean update(Connection con, boolean includeUpdatedAt) {
		ResourceDao dao = new ResourceDao(con);
		return dao.update(this, includeUpdatedAt);
	}
	
	public List<? extends ItemSummary> getAttributes() {
		return attributes;
	}
	
	public void setAttributes(List<? extends ItemSummary> attributes) {
		this.attributes = attributes;
	}
	
	@Override
	public Resource2 findByName(Connection con, String name) throws SQLException {
		RecordDao dao = new RecordDao(con);
		return dao.findByName(name);
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public Optional<String> getTitle() {
		return title;
	}
	
	public void setTitle(Optional<String> title) {
		this.title = title;
	}
	
	public Optional<String> getAlias() {
		return alias;
	}
	
	public void setAlias(Optional<String> alias) {
		this.alias = alias;
	}
	
	public Optional<String> getSubtitle(){
		return subtitle;
	}

	public void setSubtitle(Optional<String> subtitle) {
		this.subtitle=subtitle;
	}

	public Optional<String> getSummary() {
		return summary;
	}

	public void setSummary(Optional<String> summary){
		this.summary=summary;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	@Override
	public DynamicAttribute2 attributeFor(String alias) {
		return dynamicAttributes.get(alias);
	}
	
	@Override
	public void load(Connection con) {
	}
	
	public void setDynamicAttributes(Map<String, DynamicAttribute2> dynamicAttributes) {
		this.dynamicAttributes = dynamicAttributes;
	}
	
	public Map<String, DynamicAttribute2> getDynamicAttributes() {
		return dynamicAttributes;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public static void setResourceCache(ViewContext[] resourceCache) {
		Resource2.resourceCache = resourceCache;
	}
	
	public static ViewContext[] getResourceCache(){
		return resourceCache;
	}
	
}
