/*
 * Base type for JSON values that render themselves through an IndentingWriter. Static factories
 * turn null inputs into the shared NULL element and otherwise build array, object, string or
 * number elements, while booleans reuse the TRUE and FALSE instances built in the static
 * initializer. Output goes either to a String through toJson with a chosen Indenter, or to a
 * Writer through writeTo with a default indenter. A static styles array is shared by all elements
 * and is read by the array and object writers.
 */
package com.lorlator.json;

import com.lorlator.io.Renderable;
import com.lorlator.net.JsonResponse;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

abstract public class JsonElement2 extends Renderable
{
	public final static JsonElement2	TRUE;
	public final static JsonElement2	FALSE;
	public final static JsonElement2	NULL;
	
	private static ViewContext[] styles = null;
	/**
	 * Because this constructor is private, every subclass must call the package-private
	 * constructor, which limits subclasses to this package.
	 */
	private JsonElement2()
	{
	}
	
	// Constructor used by the element subclasses of this package.
	JsonElement2(NullElement unused)
	{
		this();
	}
	
	abstract void write(IndentingWriter writer) throws IOException;
	
	/**
	 * Indenter spec used by writeTo, which takes no indenter from its caller.
	 */
	private final static String	defaultIndent	= "F1á¹¾ñIaiÊÎAkcrke¼×Dßr";
	
	private final void writeTo(Appendable appendable) throws IOException
	{
		write(new IndentingWriter(appendable, 0, Indenter.of(defaultIndent)));
	}
	
	public final String toJson(Indenter indenter)
	{
		try
		{
			StringBuilder builder = new StringBuilder();
			write(new IndentingWriter(builder, 0, indenter));
			return builder.toString();
		}
		catch (IOException e)
		{
			// StringBuilder appends never throw IOException, so this branch only covers write
			// implementations that throw it themselves.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public final void writeTo(Writer writer) throws IOException
	{
		// The cast selects the private Appendable overload instead of recursing into this method.
		writeTo((Appendable)writer);
	}
	
	static
	{
		// Runs once at class load: styles is reset to null, and the three constants are built so
		// that ofBoolean and the null branches of the factories hand out shared instances.
		setStyles((ViewContext[])null);
		TRUE = create(true);
		FALSE = create(false);
		NULL = new NullElement();		
	}
	/**
	 * Returns a JSON representation of a boolean value.
	 */
	public static JsonElement2 ofBoolean(boolean value)
	{
		try
		{
			// Returns the shared constants, so equal booleans always give the identical element.
			if (value)
			{
				return TRUE;
			}
			return FALSE;
		}
		catch (RuntimeException e)
		{
			throw wrap(e);
		}
	}
	/**
	 * Creates a JSON representation of a boolean value.
	 */
	private static JsonElement2 create(boolean value)
	{
		return new JsonBoolean(value);
	}
	
	/**
	 * Writes an indent, then the JSON element.
	 */
	private static void writeValue(JsonElement2 value, IndentingWriter writer) throws IOException
	{
		// The indent is written before the value, so each nested child starts at the writer's
		// indent position.
		writer.appendIndent();
		value.write(writer);
	}
	
	public static JsonElement2 ofElements(JsonElement2... elements)
	{
		return ofIterable(Arrays.asList(elements));
	}
	/**
	 * Returns a JSON array of JSON elements from an iterable.
	 */
	public static JsonElement2 ofIterable(Iterable<JsonElement2> elements)
	{
		try
		{
			// A null iterable yields the JSON null element rather than an empty array. The
			// iterable is kept by reference, so later changes to it appear in the output.
			return ((elements == null) ? NULL : new ArrayElement(elements));
		}
		catch (RuntimeException e)
		{
			throw wrap(e);
		}
	}
	
	public static JsonElement2 ofEntries(JsonEntry... entries)
	{
		return ofEntryIterable(Arrays.asList(entries));
	}
	/**
	 * Returns a JSON object containing JSON entries from some iterable.
	 */
	public static JsonElement2 ofEntryIterable(Iterable<JsonEntry> iterable)
	{
		try
		{
			// As with arrays, null maps to NULL and the entries are kept by reference.
			return ((iterable == null) ? NULL : new ObjectElement(iterable));
		}
		catch (RuntimeException e)
		{
			throw wrap(e);
		}
	}

	public final JsonResponse appendIndent()
	{
		return new JsonReader(this);
	}

	public final JsonResponse toStreamReader()
	{
		return new JsonStreamReader(this);
	}
	
	public static JsonElement2 appendText(CharSequence value)
	{
		try
		{
			// Null text becomes the JSON null element, not an empty string.
			return ((value == null) ? NULL : new JsonString(value));
		}
		catch (RuntimeException e)
		{
			throw wrap(e);
		}
	}

	public static JsonElement2 ofNumber(Number value)
	{
		try
		{
			return ((value == null) ? NULL : new JsonNumber(value));
		}
		catch (RuntimeException e)
		{
			throw wrap(e);
		}
	}

	static void writeNested(JsonElement2 element, IndentingWriter writer) throws IOException
	{
		writeValue(element, writer);
	}

	static void writeElementTo(JsonElement2 element, Appendable appendable) throws IOException
	{
		element.writeTo(appendable);
	}
	
	public static void setStyles(ViewContext[] styles) {
		// Shared by every element; ArrayElement and ObjectElement read it once at the start of
		// each write.
		JsonElement2.styles = styles;
	}

	public static ViewContext[] getStyles() {
		return styles;
	}
	
	private static RuntimeException wrap(RuntimeException e) {
		return e;
	}
}
