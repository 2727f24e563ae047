/*
 * Turns a cached object into a display string by wrapping its title and id in an AttributeValue
 * and formatting that with the held TitleFormat.
 */
package com.lorlator.appl.display2;

import com.lorlator.format.TitleFormat;
import com.lorlator.appl.CachedObject;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.ParameterFactory;

final class NameKeyMapper implements ParameterFactory<CachedObject, String>
{
    final TitleFormat formatter;

    
    NameKeyMapper(final TitleFormat formatter) {
        this.formatter = formatter;
    }
    
    @Override
    public final String apply(final CachedObject obj) {
        return this.formatter.format(new AttributeValue(obj.getTitle(), obj.getId()));
    }
}
