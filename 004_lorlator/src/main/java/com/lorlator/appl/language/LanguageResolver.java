package com.lorlator.appl.language;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Descriptor;
import com.lorlator.util.LabelValue;
import com.lorlator.util.StringDescriptor;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * Helper methods for dealing with common logic when resolving the display text to pair with a given set of IDs.
 */
public class LanguageResolver
{
    
    /**
     * Resolve the language descriptor for a particular object based on its description or position.
     * @param ctx the context manager
     * @param obj the object to be resolved
     * @return the language descriptor for the provided description/position.
     */
    public static Descriptor resolveBundle( ContextManager ctx, LocalizedItem<?> obj )
    {
        String desc = obj.getDescription();
        Integer position = obj.getPosition();
        
        if ( desc != null )
        {
            return CatalogQuery.lookup( desc );
        }
        else if ( obj instanceof LearningObjectContent && position != null )
        {
            String locale = ctx.getAccessContext().getLanguageCache().getLanguageNames().get( position );
            return new StringDescriptor( locale );
        }
        
        return StringDescriptor.DEFAULT;
    }
    
    /**
     * Resolve the language descriptor for a localized entity based on its language tag or index.
     * @param ctx the context manager
     * @param obj the entity to be resolved
     * @return the language descriptor for the provided language tag/index.
     */
    public static LabelValue resolveBundle( ContextManager ctx, LocalizedEntity<?> obj )
    {
        String tag = obj.getLanguageTag();
        Integer index = obj.getIndex();
        
        if ( tag != null )
        {
            return CatalogQuery.forId( tag );
        }
        else if ( obj.getType() == ObjectType.LEARNING_OBJECT && index != null )
        {
            String locale = ctx.getAccessContext().getLanguageCache().getLanguageNames().get( index );
            return new StringDescriptor( locale );
        }
        
        return StringDescriptor.DEFAULT;
    }
    
    /**
     * Convert language descriptor into a human-readable string using the given resource bundle
     * 
     * @param ctx
     *            App context
     * @param resources
     *            Resource bundle to use for the localized string
     * @param localizedDescription
     *            The language descriptor to localize with the resource bundle
     * @param languageId
     *            The language id, looked up when no descriptor is given
     * @return Localized text
     */
    public static String localize( ContextManager ctx, ResourceBundle resources, String localizedDescription,
            String languageId )
    {
        return localize( ctx, resources, localizedDescription, languageId, false );
    }
    
    /**
     * Convert language descriptor into a human-readable string using the given resource bundle
     * 
     * @param ctx
     *            App context
     * @param resources
     *            Resource bundle to use for the localized string
     * @param localizedDescription
     *            The language descriptor to localize with the resource bundle
     * @param languageId
     *            The language id, looked up when no descriptor is given
     * @param nameOnly
     *            Output display language without region code.
     * @return Localized text
     */
    public static String localize( ContextManager ctx, ResourceBundle resources, String localizedDescription,
            String languageId, boolean nameOnly )
    {
        
        String localizedName = null;
        
        if ( localizedDescription != null )
        {
            // Localize using resource bundles
            localizedName = localize( resources, localizedDescription, nameOnly );
        }
        else if ( languageId != null )
        {
            // Look up language by ID and localize name
            localizedName = lookupById( ctx.getAccessContext().getLanguageCache().getLanguageNames(), languageId );
        }
        
        return localizedName;
    }
    
    public static String localize( ContextManager ctx, ResourceBundle bundle, String id )
    {
        
        if ( id == null )
            return null;
        
        /* Try to localize using id or display name. */
        String displayString = localize( bundle, id );

        if ( displayString != null )
            return displayString;
        
        /* Try to lookup as an id. */
        displayString = lookupById( ctx.getAccessContext().getLanguageCache().getLanguageNames(), id );
        
        return displayString;
    }

    /**
     * Try to get a clean display name to give back to the user.
     * 
     * @param bundle the resource bundle whose locale is used for the display name
     * @param id the language id
     * @return the localized display name, or <code>null</code> if the language is unknown
     */
    public static String localize( ResourceBundle bundle, String id )
    {
        return localize( bundle, id, false );
    }

    /**
     * Try to get a clean display name to give back to the user.
     * 
     * @param bundle the resource bundle whose locale is used for the display name
     * @param id the language id
     * @param nameOnly output display language without region code
     * @return the localized display name, or <code>null</code> if the language is unknown
     */
    public static String localize( ResourceBundle bundle, String id, boolean nameOnly )
    {
        SystemLanguage language = CatalogQuery.lookup( id );
        if ( language == null )
            return null;
        
        return nameOnly ? language.getDisplayLanguageOnly( bundle.getLocale() ) : language.localize( bundle.getLocale() );
    }
    
    /**
     * Try to lookup the given string by map (of ID to display name).
     * @param ids the map of IDs to display text
     * @param key the ID being looked up.
     * @return the display text, or the key itself if it is not a numeric ID.
     */
    public static String lookupById( Map<Integer, String> ids, String key )
    {
        try {
            return ids.get( Integer.parseInt( key ) );
        } catch ( NumberFormatException e ) {
            return key;
        }
    }
}
