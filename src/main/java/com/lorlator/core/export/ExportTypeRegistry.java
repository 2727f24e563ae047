package com.lorlator.core.export;

import com.lorlator.appl.allocation.Module;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binding.ContentRevision;
import com.lorlator.export.ExportHandlerFactory;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The export (launch) types a kind of module offers for its content: the factory of each, by its
 * type number.
 */
public class ExportTypeRegistry {

	/**
	 * One registry per module kind, shared across threads; computeIfAbsent creates each one once.
	 */
	private static final Map<Module, ExportTypeRegistry> REGISTRIES = new ConcurrentHashMap<Module, ExportTypeRegistry>();

	private final Module type;
	/**
	 * A TreeMap, so options come out in ascending type number. It is not synchronized.
	 */
	private final Map<Integer, ExportHandlerFactory> factories = new TreeMap<Integer, ExportHandlerFactory>();

	private ExportTypeRegistry(Module type) {
		this.type = type;
	}

	/** The registry of the kind of module. */
	public static ExportTypeRegistry forType(Module type) {
		return REGISTRIES.computeIfAbsent(type, ExportTypeRegistry::new);
	}

	/** The factory of the export type of that number. */
	public ExportHandlerFactory getFactory(int exportType) {
		ExportHandlerFactory factory = factories.get(Integer.valueOf(exportType));
		if (factory == null) {
			// An unknown type number fails rather than returning null.
			throw new IllegalArgumentException("No export type " + exportType + " for modules of type " + type.key);
		}
		return factory;
	}

	/**
	 * Writes the launch options of the content: a choice of the active export types the module's
	 * kind offers, the content's own one selected.
	 */
	public void appendLaunchOptions(StringBuilder buffer, Locale locale, ContextManager context, ContentRevision content,
			Object assignment, Module moduleType, String objectList) {
		// Null when the content has no export record, and then no option is selected.
		Integer selected = content.getExportRecord() == null ? null : content.getExportRecord().version;
		buffer.append("<tr><td colspan=\"2\"><select name=\"exportType\">");
		for (Map.Entry<Integer, ExportHandlerFactory> entry : factories.entrySet()) {
			if (!entry.getValue().isActive()) {
				continue;
			}
			buffer.append("<option value=\"").append(entry.getKey()).append('"');
			// equals rather than ==, since boxed Integers outside -128..127 are distinct objects.
			if (entry.getKey().equals(selected)) {
				buffer.append(" selected");
			}
			// Display names are HTML-escaped; the integer keys need no escaping.
			buffer.append('>').append(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(entry.getValue().getDisplayName(locale)))
					.append("</option>");
		}
		buffer.append("</select></td></tr>");
	}
}
