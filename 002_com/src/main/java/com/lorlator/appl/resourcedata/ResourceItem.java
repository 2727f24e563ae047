/*
 * Holds the descriptive data of one resource item: code, name, label, description, type, counts,
 * optional alternate names and dynamic attributes. It persists itself through ResourceDao and
 * looks up other records by name through RecordDao, and each of these calls builds a new DAO on
 * the connection the caller supplies. At class load, the static initializer fills the four key
 * constants by XOR-decoding chunks of packed text in two passes. It then creates the shared name
 * and label functions.
 */
package com.lorlator.appl.resourcedata;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.lorlator.appl.af.resource.Resource2;
import com.lorlator.appl.af.resource.ResourceType;
import com.lorlator.appl.resourcemanager.RecordLookup;
import com.lorlator.appl.resourcemanager.item.ItemSummary;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeHolder;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.dao.content.resource.ResourceDao;
import com.lorlator.dao.appl.resourcemanager.RecordDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class ResourceItem implements RecordLookup, DynamicAttributeHolder {
	/**
	 * These constants are assigned only in the static initializer, from entries of the decoded
	 * array.
	 */
	public static final String CODE_KEY;

	public static final String NAME_KEY;

	public static final String DESCRIPTION_KEY;

	public static final String LABEL_KEY;

	/**
	 * These are stateless shared instances, assigned after the key constants during class
	 * initialization.
	 */
	public static final Function<ResourceItem, String> nameFunction;

	public static final Function<ResourceItem, String> labelFunction;

	private String code;

	private String name;

	private String description;

	private String label;

	private String location = null;

	private String owner = null;

	private int count = 0;

	/**
	 * Stays null when an item is built with the name-only constructor, so callers of getResources
	 * must handle null.
	 */
	private List<? extends ItemSummary> resources;

	/**
	 * The name-only constructor keeps this default. The full constructor overwrites it with
	 * whatever value it is passed, including null.
	 */
	private ResourceType type = ResourceType.OTHER_RESOURCE_TYPE;

	private String remark;

	private Optional<String> alias = Optional.absent();

	private Optional<String> reference = Optional.absent();

	private String category;

	private int priority = 0;

	private int weight = 0;

	/**
	 * Starts as an empty HashMap. setAttributes replaces the reference without copying, so the
	 * item and the caller share the map. With the default map, an unknown key passed to
	 * attributeFor gives null.
	 */
	private Map<String, DynamicAttribute2> attributes = Maps.newHashMap();

	private String tag;

	private Optional<String> shortName = Optional.absent();

	private Optional<String> longName = Optional.absent();

	public ResourceItem(String name) {
		this.name = name;
		this.resources = null;
	}

	/**
	 * Optional names, alias, reference and attributes are not parameters and keep their defaults.
	 */
	public ResourceItem(String code, String name, String label, String description, ResourceType type, String location,
			String owner, int count, List<? extends ItemSummary> resources, String category, String remark,
			int priority, int weight, String tag) {
		this.code = code;
		this.name = name;
		this.description = description;
		this.label = label;
		this.type = type;
		this.location = location;
		this.owner = owner;
		this.count = count;
		this.resources = resources;
		this.category = category;
		this.remark = remark;
		this.priority = priority;
		this.weight = weight;
		this.tag = tag;
	}

	public final String getLocation() {
		return location;
	}

	public final void setLocation(String location) {
		this.location = location;
	}

	public final String getOwner() {
		return owner;
	}

	public final void setOwner(String owner) {
		this.owner = owner;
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

	public final int getCount() {
		return count;
	}

	/**
	 * Mutates this item and returns it, so calls can be chained, as in new
	 * ResourceItem(n).withCount(3).
	 */
	public final ResourceItem withCount(int count) {
		this.count = count;
		return this;
	}

	public final void setType(ResourceType type) {
		this.type = type;
	}

	public final ResourceType getType() {
		return type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public final boolean insert(Connection conn, boolean checkExisting) {
		ResourceDao dao = new ResourceDao(conn);
		return dao.insert(this, checkExisting);
	}

	public final boolean update(Connection conn, boolean checkExisting) {
		ResourceDao dao = new ResourceDao(conn);
		return dao.update(this, checkExisting);
	}

	public List<? extends ItemSummary> getResources() {
		return resources;
	}

	public void setResources(List<? extends ItemSummary> resources) {
		this.resources = resources;
	}

	/**
	 * Uses only the code argument and the connection, not this item's fields. An SQLException from
	 * the DAO propagates to the caller.
	 */
	@Override
	public Resource2 findByName(Connection connection, String code) throws SQLException {
		RecordDao dao = new RecordDao(connection);

		return dao.findByName(code);
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Optional<String> getReference() {
		return reference;
	}

	public void setReference(Optional<String> reference) {
		this.reference = reference;
	}

	public Optional<String> getAlias() {
		return alias;
	}

	public void setAlias(Optional<String> alias) {
		this.alias = alias;
	}

	public Optional<String> getShortName() {
		return shortName;
	}

	public void setShortName(Optional<String> shortName) {
		this.shortName = shortName;
	}

	public Optional<String> getLongName() {
		return longName;
	}

	public void setLongName(Optional<String> longName) {
		this.longName = longName;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public DynamicAttribute2 attributeFor(String key) {
		return attributes.get(key);
	}

	/**
	 * Has an empty body, so calling it leaves the item unchanged.
	 */
	@Override
	public void load(Connection conn) {
	}

	public void setAttributes(Map<String, DynamicAttribute2> attributes) {
		this.attributes = attributes;
	}

	public Map<String, DynamicAttribute2> getAttributes() {
		return attributes;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * This table is shared by all instances. The static initializer installs a new two-element
	 * array, and setStringTable replaces it for every caller.
	 */
	private static String[] stringTable;

	public static void setStringTable(String[] table) {
		ResourceItem.stringTable = table;
	}

	public static String[] getStringTable() {
		return stringTable;
	}

	/**
	 * Decodes the packed string constants.
	 */
	static {
		String[] decoded = new String[4];
		int decodedCount = 0;
		String[] table = new String[2];
		String packed = "";
		int packedLength = "".length();

		setStringTable(table);
		// The first chunk is five characters long. After that, the character that follows each
		// chunk in the packed text gives the next chunk's length.
		char chunkLength = '\005';
		// Position is incremented before each substring, which skips the length character that
		// precedes every chunk.
		int position = -1;
		// This XOR key applies to the first pass; the second pass switches to 180.
		int key = 5;
		boolean secondPass = false;

		position++;
		String chunk = packed.substring(position, position + chunkLength);

		while (true) {
			char[] cs = chunk.toCharArray();
			int charCount = cs.length;
			int index = 0;
			// a chunk of at most one character is decoded before the length check
			boolean decodeFirst = charCount <= 1;

			while (decodeFirst || index < charCount) {
				decodeFirst = false;
				// Each character is XORed with the pass key and with one of seven constants chosen
				// by index mod 7. For example, index 8 gives 8 % 7 = 1, so the character becomes c
				// ^ key ^ 250.
				cs[index] = (char) (cs[index] ^ key ^ (index % 7 == 0 ? 112
						: (index % 7 == 1 ? 250
								: (index % 7 == 2 ? 177
										: (index % 7 == 3 ? 136
												: (index % 7 == 4 ? 219 : (index % 7 == 5 ? 234 : 211)))))));
				index++;
			}

			decoded[decodedCount++] = new String(cs).intern();
			position += chunkLength;
			// While packed text remains, the next length is read. When the first pass runs out, it
			// restarts on new packed text with chunks of ten characters. Running out during the
			// second pass ends the loop.
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (secondPass) {
				break;
			} else {
				packed = "";
				packedLength = "".length();
				chunkLength = '\n';
				position = -1;
				key = 180;
				secondPass = true;
			}
			position++;
			chunk = packed.substring(position, position + chunkLength);
		}

		// Entries are taken out of decoding order, so reordering the chunks would change which
		// constant receives which string.
		NAME_KEY = decoded[3];
		LABEL_KEY = decoded[0];
		CODE_KEY = decoded[2];
		DESCRIPTION_KEY = decoded[1];
		nameFunction = new NameFunction();
		labelFunction = new LabelFunction();
	}
}
