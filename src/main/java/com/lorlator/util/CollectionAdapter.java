package com.lorlator.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * A Gson deserializer that reads a json array into a new collection of the class it was made
 * with (a HashSet for sets, say), each element read as the declared element type.
 */
public class CollectionAdapter<E> implements JsonDeserializer<Collection<E>> {

	@SuppressWarnings("rawtypes")
	private final Class<? extends Collection> collectionClass;

	@SuppressWarnings("rawtypes")
	public CollectionAdapter(final Class<? extends Collection> collectionClass) {
		this.collectionClass = collectionClass;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<E> deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
		final Collection<E> collection;
		try {
			// Needs a concrete class with an accessible no-argument constructor. An interface such
			// as Set, or an abstract class, fails here as a JsonParseException.
			collection = collectionClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new JsonParseException("Cannot create a " + collectionClass.getName(), e);
		}
		// The collection is made first, so a missing or json null value gives an empty collection,
		// never null.
		if (json == null || json.isJsonNull()) {
			return collection;
		}
		// A raw type carries no element type, so each element is read as Gson reads Object.
		final Type elementType = type instanceof ParameterizedType
				? ((ParameterizedType) type).getActualTypeArguments()[0]
				: Object.class;
		// getAsJsonArray throws IllegalStateException when the json is an object or a primitive
		// rather than an array.
		for (final JsonElement element : json.getAsJsonArray()) {
			collection.add((E) context.deserialize(element, elementType));
		}
		return collection;
	}
}
