package com.lorlator.appl.language;

import com.lorlator.dao.content.FieldDef;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Per-instance language overrides of string and string-list fields, keyed by field.
 */
public class LanguageTranslations<E extends FieldDef> implements Serializable {

    // --------------------------- STATICS ---------------------------
    private static final long serialVersionUID = 5454672114734338709L;

    // --------------------------- CONSTRUCTORS ---------------------------
    /**
     * Create a new translations object.
     * @param displayName the value returned by {@link #getLanguageId()}
     */
    public LanguageTranslations( String displayName )
    {
        stringsByEntity = new HashMap<>();
        listsByEntity = new HashMap<>();
        this.displayName = displayName;
    }

    protected LanguageTranslations()
    {
    }

    /** A collection of strings, mapped by field. */
    private HashMap<E, String> stringsByEntity;

    /** A collection of string lists, mapped by field. */
    private HashMap<E, List<String>> listsByEntity;

    private String displayName;

    private String description;

    private String displayName2;

    public String getDisplayName()
    {
        return displayName2;
    }

    public void setDisplayName( String displayName )
    {
        this.displayName2 = displayName;
    }

    public String getLanguageId()
    {
        return displayName;
    }

    public String getString( E item )
    {
        return stringsByEntity.get( item );
    }

    public List<String> getStrings( E item )
    {
        return listsByEntity.get( item );
    }

    public void putString( E item, String value )
    {
        stringsByEntity.put( item, value );
    }

    public void putStrings( E item, List<String> values )
    {
        listsByEntity.put( item, values );
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public HashMap<E, String> getStringMap()
    {
        return stringsByEntity;
    }

    public HashMap<E, List<String>> getListMap()
    {
        return listsByEntity;
    }

}
