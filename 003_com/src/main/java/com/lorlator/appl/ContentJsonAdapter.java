/*
 * Gson adapter for Enrollment values: reading looks up a marker property in the JSON object, maps
 * it through Module to a concrete Enrollment class, lets Gson build that class and then attaches
 * each item of the result to it. Writing hands the value straight to the serialization context.
 * The marker's property name is computed once, at class load, by the private decode helper.
 */
package com.lorlator.appl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.SectionItem;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.StandardEnrollment;
import com.lorlator.appl.enrollment.CourseContainer;

import java.lang.reflect.Type;

public class ContentJsonAdapter implements JsonSerializer<Enrollment>, JsonDeserializer<Enrollment> {
    private static final String typeKey = decode("");

    @Override
    public Enrollment deserialize(final JsonElement value, final Type type,
                                     final JsonDeserializationContext context) throws JsonParseException {
        String marker = value.getAsJsonObject().get(typeKey).getAsString();
        final Class<?> entity;
        Module module = Module.fromLabel(marker);
        // Branch order matters: a module passing isValid is resolved here before the CONTAINER and
        // isAppliedTo checks, so those two apply only to modules that isValid rejects.
        if (Module.isValid(module)) {
            if (module == Module.COMPOSITE) {
                entity = CompositeEnrollment.class;
            } else {
                entity = StandardEnrollment.class;
            }
        } else if (module == Module.CONTAINER) {
            entity = CourseContainer.class;
        } else if (module.isAppliedTo()) {
            entity = SectionItem.class;
        } else {
            // An unrecognised marker yields null rather than an exception, so the caller receives
            // a null Enrollment.
            return null;
        }
        Enrollment output = context.deserialize(value, entity);
        // Each item in the deserialized map is attached to the new enrollment before it is
        // returned; a null map is skipped.
        if (output.getItemMap() != null) {
            for (final CourseItem item : output.getItemMap().values()) {
                item.attachTo(output);
            }
        }
        return output;
    }

    @Override
    public JsonElement serialize(Enrollment value, Type type, JsonSerializationContext context) {
        return context.serialize(value);
    }

    /**
     * Builds a string of the same length by XOR-ing each character with a mask chosen by its index
     * modulo 7, combined with a fixed constant, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 213;
                    break;
                case 1:
                    mask = 188;
                    break;
                case 2:
                    mask = 103;
                    break;
                case 3:
                    mask = 90;
                    break;
                case 4:
                    mask = 105;
                    break;
                case 5:
                    mask = 163;
                    break;
                default:
                    mask = 236;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (46 ^ mask));
        }
        return new String(chars).intern();
    }
}
