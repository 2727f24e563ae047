/*
 * Abstract page base whose protected helpers each pass their arguments to one ElementFactory and
 * return its result unchanged, so subclasses build ECS elements and encoded strings without
 * handling the factory. The static joinWithBang builds a bang-terminated string whose length
 * depends on the current ViewState mode, and subclasses render content through formatBody.
 */
package com.lorlator.view;

import com.lorlator.view.util.ElementFactory;

import org.apache.ecs.Element;
import org.apache.ecs.html.Option;

/**
 * Base view that forwards the construction of ECS elements to an
 * {@link ElementFactory}.
 */
public abstract class ElementView extends BasePage2 {

    /**
     * Created with each view and never reassigned; every make, format and encode helper below goes
     * through this one instance.
     */
    private final ElementFactory elements = new ElementFactory();

    public ElementView( ) { }

    public ElementView( ViewContext req )
    {
        // The URL string is built from the context alone, with null as the builder's second
        // argument, then handed to the BasePage2 constructor.
        super( new PageUrlBuilder( req, null ).toString( ) );
    }

    protected Element makeElement( String classname )
    {
        return elements.createElement( classname );
    }

    protected final Element makeNamedElement( String classname, String tag )
    {
        return elements.createLabeledElement( classname, tag );
    }

    protected Element makeTextElement( String text )
    {
        return elements.createTextElement( text );
    }

    protected String formatValue( String val, boolean colorcoded )
    {
        return elements.encodeFlag( val, colorcoded );
    }

    protected String encodeText( String val )
    {
        return elements.escapeText( val );
    }

    protected final Element makeInputElement( String type )
    {
        return elements.createHiddenElement( type );
    }

    protected Element makeElementFor( String type, ViewContext pc )
    {
        return elements.createElementWith( type, pc );
    }

    protected Element makeSizedElement(
        String type,
        String name,
        String value,
        int size,
        int maxlen )
    {
        // The factory takes name before type, the reverse of this method's parameter order.
        return elements.createInputElement( name, type, value, size, maxlen );
    }

    protected Element makeSizedFlaggedElement(
        String type,
        String name,
        String value,
        int size,
        int maxlen,
        boolean flagshow )
    {
        return elements.createCheckedInputElement( name, type, value, size, maxlen, flagshow );
    }

    protected Element makePairElement( String type, String name )
    {
        return elements.createLinkElement( type, name );
    }

    protected Element makeDataElement( String type )
    {
        return elements.createButtonElement( type );
    }

    protected Element makeSelectElement( String name, Option[] options, String value )
    {
        return elements.createSelectElement( name, options, value );
    }

    protected Element makeListElement( String name )
    {
        return elements.createSpanElement( name );
    }

    public static final String joinWithBang( String[] items )
    {
        // Read once, so one mode value governs the whole loop.
        String mode = ViewState.getMode( );
        StringBuilder result = new StringBuilder( );
        for ( String item : items )
        {
            // Each item gets a trailing bang: with a mode set, {"a","b"} gives "a!b!"; without one
            // it gives "a!"; an empty array gives "".
            result.append( item ).append( "!" );
            // without a mode only the first item is appended
            if ( mode == null )
            {
                break;
            }
        }
        return result.toString( );
    }

    /**
     * Redeclared abstract, so every concrete subclass must implement it.
     */
    @Override
    public abstract void formatBody( ViewContext context );
}
