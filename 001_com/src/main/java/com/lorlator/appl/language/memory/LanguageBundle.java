/*
 * Immutable, serializable snapshot of one translation context: its owner, a titled context, the
 * primary and secondary locales, and an ordered map from string keys to string pairs. The
 * constructor copies the map into an ImmutableMap, which keeps the LinkedHashMap's order and
 * rejects null keys or values. A null map stays null. getTransformedValues exposes the pairs
 * through BundleValueFunction as a lazy view. PAIR_FUNCTION maps bundles to a key pair for Guava
 * transforms.
 */
package com.lorlator.appl.language.memory;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.lorlator.appl.LocalizedException;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;
import com.lorlator.util.TitleAndId;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageBundle implements Serializable {

    private static final long serialVersionUID = -9114677704714901847L;
    
    public LanguageBundle(Owner<?,?> owner, TitleAndId context, LinkedHashMap<String, Pair<String, String>> bundles, Locale primaryLocale, Locale secondaryLocale) {
        this.owner = owner;
        this.context = context;
        this.bundles = bundles == null ? null : ImmutableMap.copyOf(bundles);
        this.primaryLocale = primaryLocale;
        this.secondaryLocale = secondaryLocale;
    }
    
    public Map<String, Pair<String,String>> getBundles() {
        return bundles;
    }
    
    public Locale getPrimaryLocale() {
        return primaryLocale;
    }
    
    public Locale getSecondaryLocale() {
        return secondaryLocale;
    }
    
    public Owner<?,?> getOwner() {
        return owner;
    }
    
    public ObjectType getOwnerType() {
        // A missing owner reports UNKNOWN rather than failing.
        if (owner == null)
            return ObjectType.UNKNOWN;
        return owner.getObjectType();
    }
    
    public TitleAndId getContext() {
        return context;
    }
    
    public Pair<String, Locale> getLocalePair() {
        // context must be non-null here, since its id is read directly.
        return Pair.of(context.id, secondaryLocale);
    }
    
    public Map<String, String> getTransformedValues() {        
        // The view recomputes values on each access. bundles must not be null here, because Guava
        // rejects a null source map.
        return Maps.transformValues(this.bundles, new BundleValueFunction(this));        
    }
    
    /**
     * Factory that builds the LanguageBundleImpl subtype from an owner, a context and a
     * LocalizedException.
     */
    public static LanguageBundle create(Owner<?,?> owner, TitleAndId context, LocalizedException exception) {
        return new LanguageBundleImpl(owner, context, exception);
    }
    
    private final Map<String, Pair<String,String>> bundles;
       
    private final Locale primaryLocale, secondaryLocale;
    
    private final Owner<?,?> owner;
    
    private final TitleAndId context;
    
    public static Function<LanguageBundle, Pair<String,Locale>> PAIR_FUNCTION = new BundleKeyFunction(); 
}
