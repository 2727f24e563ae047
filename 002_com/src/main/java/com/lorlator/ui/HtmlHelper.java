package com.lorlator.ui;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.CourseRecord;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.html.DefaultDoctype;
import com.lorlator.html.LinkWrapper;
import com.lorlator.html.ValueComparator;
import com.lorlator.net.UrlBuilder;
import com.lorlator.screen.Layout;
import com.lorlator.util.Callback;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewComponent;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.widget.ColumnCell;
import com.lorlator.view.widget.HeaderCell;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.ClearElement;
import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Meta;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;

public final class HtmlHelper
{

	private final Info info;

	private final Layout layout;

	private final ResourceBundle messages;

	private final ContextSettings labels;

	private ContextManager request;

	private final String contextPath;

	private boolean simpleMode;
	
	private boolean popup;

	private static final String defaultTarget;

	public static final String EMPTY_TEXT;

	public static final String SPACER_IMAGE;

	private static final String[] encodedStrings;

	private static final String[] decodedStrings;

	public static UL createParagraphList( final String text )
	{

		final UL list = createList( ImmutableList.of( createListItem( new Element[] { createTextParagraph( text ) } ) ) );

		list.setClass( decodeString( -3644, -15539 ) );

		return list;
	}

	public static final Button createButton( final String label, final String onClick )
	{

		final Button i = new Button();

		i.setClass( decodeString( -3704, -546 ) );

		if ( onClick != null )
			i.setOnClick( onClick );

		if ( label != null )
			i.addElement( label );

		return i;
	}

	public HtmlHelper( final ContextManager m, final Layout layout,
			final ResourceBundle messages, final String contextPath, final boolean simpleMode )
	{

		super();

		this.request = m;

		this.info = m.getInfo();

		this.layout = layout;

		this.labels = m.getContextSettings();

		this.messages = messages;

		this.contextPath = contextPath;

		this.simpleMode = simpleMode;
	}

	public final Table createLabeledTable( final Element tagName )
	{

		TR tablerow = new TR();
		
		addSpacer( tablerow, 18 );
		
		addCell( tablerow, true, new Span().addElement( tagName ).setClass( decodeString( -3655, -4434 ) ) );

		addSpacer( tablerow, 1 );

		tablerow.addElement( new TD( new ColumnCell( layout.getEditorImage( decodeString( -3622, 9317 ) ), 0, "" ).setWidth( 26 ).setHeight( 18 ) ).setNoWrap( true ).setClass( decodeString( -3626, 27656 ) ) );

		tablerow.addElement( new TD( decodeString( -3664, 1071 ) ).setWidth( decodeString( -3659, -23378 ) ).setClass( decodeString( -3621, 20800 ) ) );

		return new Table( 0 ).setWidth( decodeString( -3659, -23378 ) ).setCellSpacing( 0 ).setCellPadding( 0 ).addElement( tablerow );
	}

	private final void addSpacer( TR tablerow, int height )
	{

		final String spacerImage = layout.getEditorImage( decodeString( -3697, 24395 ) );

		addCell( tablerow, false, new ColumnCell( spacerImage, "" ).setWidth( 10 ).setHeight( height ) );
	}

	private final void addCell( final TR tablerow, final boolean lastCell, final Element tagName )
	{

		final TD cell = new TD().setBackground( layout.getEditorImage( decodeString( -3701, -19525 ) ) ).addElement(
			tagName );

		cell.setClass( decodeString( -3626, 27656 ) );

		if ( lastCell )
			cell.setNoWrap( lastCell );

		tablerow.addElement( cell );
	}

	public final Table createTextTable( final String label )
	{

		return createLabeledTable( new StringElement( label ) );
	}

	public final Input createSubmitInput()
	{

		final Input createSubmitInput = FormFields.button( decodeString( -3712, 13754 ), messages.getString( decodeString( -3709, 20775 ) ) );
		createSubmitInput.setOnClick( decodeString( -3665, -3834 ) );
		return createSubmitInput;
	}

	public static final Input createClickInput( final String onClick, final String label )
	{

		final Input i = FormFields.button( decodeString( -3633, -23922 ), label );

		i.setOnClick( StringEscapeUtils.escapeHtml4( onClick ) );

		return i;
	}

	public static Input createIdInput( String id, final String value, final String label )
	{

		final Input i = createClickInput( value, label );
		i.setID( id );
		return i;
	}

	public static final Input createNamedInput( final String name, final String label, boolean disabled )
	{

		final Input i = FormFields.textField( name, "" );

		if ( label != null )
		{

			i.setName( StringEscapeUtils.escapeHtml4( label ) );
		}
		if ( disabled )
			i.setDisabled( disabled );

		return i;
	}

	public static final Input createTextInput( final String name, final String label )
	{

		return createNamedInput( name, label, false );
	}

	public static final Input createDefaultTextInput( final String label )
	{

		return createTextInput( label, defaultTarget );
	}

	public static final LabelledCheck createAccessibleRow( final String text,
			final boolean checked, final boolean disabled, final String name )
	{

		final LabelledCheck accessibleRow = FormFields.checkbox( text, "", checked, name );

		accessibleRow.getInput().setDisabled( disabled );

		return accessibleRow;
	}

	public static final LabelledCheck createAccessibleRow( final String name,
			final boolean checked, final String text )
	{

		return createAccessibleRow( name, checked, false, text );
	}

	public static final LabelledCheck createPlainAccessibleRow( final String name,
			final String text )
	{

		return createAccessibleRow( name, false, text );
	}

	public static final Select createSelect( final Map<?, ?> options, final String name,
			final Object selected )
	{

		final Select select = new Select( name );
		
		final Iterator<?> iterator = options.entrySet().iterator();

		while ( iterator.hasNext() )
		{

			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();

			Option option = new Option();
			
			option.addElement( String.valueOf( entry.getValue() ) );
			
			option.setTitle( String.valueOf( entry.getValue() ) );
			
			option.setValue( String.valueOf( entry.getKey() ) );
			
			option.addAttribute( decodeString( -3629, 169 ), String.valueOf( entry.getValue() ) );			

			boolean isSelected;

			if ( ObjectUtils.equals( entry.getKey(), selected ) )
				isSelected = true;
			else
				isSelected = false;

			option.setSelected( isSelected );			

			select.addElement( option );
		}
		
		return select;
	}

	public static final Select createSelectWithPrompt( final Map<?, ?> mainOptions,
			final String name, final String promptValue, final String promptText,
			final Object selected )
	{

		final Select select = new Select( name );

		select.setID( name );

		select.addElement( createOption( promptText, promptValue, false ) );

		for ( Map.Entry<?, ?> entry : mainOptions.entrySet() )
		{

			boolean isSelected;

			if ( ObjectUtils.equals( entry.getKey(), selected ) )
				isSelected = true;
			else
				isSelected = false;

			Option option = createOption( String.valueOf( entry.getKey() ), String.valueOf( entry
				.getValue() ), isSelected );

			select.addElement( option );
		}

		return select;
	}

	public static final Select createSelect( final Map<?, ?> options, final String name )
	{

		return createSelect( options, name, null );
	}

	public static final Body createBody( final ViewContext view, final String title, final Element content )
	{

		return createBody( view, title, content, false );
	}

	public static final Body createBody( final ViewContext view, final String title,
			final Element content, boolean layoutOff )
	{

		final Body body = new Body();

		if ( layoutOff )
			body.setClass( decodeString( -3639, 25357 ) );

		final Div innerBody = new Div();

		innerBody.setID( decodeString( -3650, 5987 ) );

		if ( layoutOff )
		{

			innerBody.addElement( createTitleParagraph( view.getBundle() ) );

			innerBody.addElement( view.getLayout().getDecoration( view ) );

			final Div page = new Div();

			page.setID( decodeString( -3634, -19279 ) );

			if ( title != null )
			{

				page.addElement( new TR( new TD( new H2( StringEscapeUtils.escapeHtml4( title ) ) ) ) );
			}

			page.addElement( content );

			innerBody.addElement( page ).addElement( decodeString( -3654, -18544 ) );
		}
		else
		{

			if ( title != null )
			{

				innerBody.addElement( new TR( new TD( new H2( StringEscapeUtils.escapeHtml4( title ) ) ) ) );
			}

			innerBody.addElement( content );
		}

		body.addElement( innerBody );

		return body;
	}

	public static final Option createOption( final String text, final String value,
			final boolean selected )
	{

		Option option = new Option( value, text ).addElement( value );

		if ( selected )
			option.setSelected( true );

		return option;
	}

	public static final Option createOption( final int value, final String text,
			final boolean selected )
	{

		Option option = new Option( text, value ).addElement( text );

		if ( selected )
			option.setSelected( true );

		return option;
	}

	public static final <K> List<Option> createOptions( final String selected,
			final ResourceBundle messages, final boolean sortValues, final Map<K, String> options )
	{

		final List<Option> list = new ArrayList<Option>();

		Map<K, String> valueMap = options;

		if ( sortValues )
		{

			Map<K, String> unsortedMap = new HashMap<K, String>();

			unsortedMap.putAll( options );

			Iterator<Map.Entry<K, String>> unsortedIterator = unsortedMap.entrySet().iterator();

			while ( unsortedIterator.hasNext() )
			{

				Map.Entry<K, String> entry = unsortedIterator.next();

				entry
					.setValue( messages == null ? entry.getValue() : messages.getString( entry
						.getValue() ) );
			}

			ValueComparator<K> ascendingValues = new ValueComparator<K>( unsortedMap );

			Map<K, String> map = new TreeMap<K, String>( ascendingValues );

			map.putAll( unsortedMap );

			valueMap = map;
		}

		Iterator<Map.Entry<K, String>> iterator = valueMap.entrySet().iterator();

		while ( iterator.hasNext() )
		{

			Map.Entry<K, String> entry = iterator.next();

			String value;
			if ( messages == null || sortValues )
				value = entry.getValue();
			else
				value = messages.getString( entry.getValue() );

			list.add( new Option().setSelected( entry.getKey().toString().equals( selected ) )
				.setValue( entry.getKey().toString() ).addElement( value ) );
		}

		return list;
	}

	public static List<Option> createOptions( final Map<String, String> map,
			final String selected, final ResourceBundle bundle, final Set<String> ids )
	{

		List<Option> options = new ArrayList<Option>( map.size() );

		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();

		while ( iterator.hasNext() )
		{

			Map.Entry<String, String> entry = iterator.next();

			String id = entry.getKey();

			if ( StringUtils.equalsIgnoreCase( selected, id ) || ( ids != null && ids.contains( id ) ) )
			{

				String value = bundle == null ? entry.getValue() : bundle.getString( entry.getValue() );

				options.add( new Option().setSelected( id.equals( selected ) ).setValue( id ).addElement( value ) );
			}
		}

		return options;
	}

	public static final Script createScript( final String scriptCode )
	{

		return HtmlBuffer.createScript( scriptCode );
	}

	public static final org.apache.ecs.html.P createLinkCell( final Element link )
	{

		final org.apache.ecs.html.P p = createParagraph();

		p.addElement( link );

		return p;
	}

	public static final org.apache.ecs.html.P createParagraph()
	{

		final org.apache.ecs.html.P p = new org.apache.ecs.html.P();

		p.setNeedClosingTag( true );

		return p;
	}

	public static org.apache.ecs.html.P createStyledParagraph( final String text )
	{

		org.apache.ecs.html.P p = createTextParagraph( text );

		p.setClass( decodeString( -3660, -18978 ) );

		return p;
	}

	public static final org.apache.ecs.html.P createTextParagraph( final String text )
	{

		return createLinkCell( new StringElement( text ) );
	}

	public static final HeaderCell createLink( final String linkText )
	{

		HeaderCell link = new HeaderCell( linkText );

		applyHeaderClass( link );

		return link;
	}

	public static final HeaderCell createLink( final Element link )
	{

		HeaderCell linkText = new HeaderCell( link );

		applyHeaderClass( linkText );

		return linkText;
	}

	private static final void applyHeaderClass( HeaderCell h )
	{

		h.setClass( decodeString( -3638, -620 ) );
	}

	public static final TR createStyledRow( final boolean highlight )
	{

		final TR tr = new TR();

		tr.setClass( rowClassFor( highlight ) );

		return tr;
	}

	private static final String rowClassFor( final boolean highlight )
	{

		return highlight ? decodeString( -3673, -9818 ) : decodeString( -3662, -1473 );
	}

	public static final TD createCell( final Element value, final boolean highlight )
	{

		final TD cell = new TD( value );

		applyCellClass( cell, highlight );

		return cell;
	}

	public static final void applyCellClass( final TD cell, final boolean highlight )
	{

		cell.setClass( rowClassFor( highlight ) );
	}

	public static final LabelledCheck createAccessibleRowWithTitle( final String title,
			final String name, final boolean checked, final String value )
	{

		return FormFields.checkbox( title, name, checked, value );
	}

	public static final Element createStyledSpan( final String spanText )
	{

		return createClassSpan( decodeString( -3699, -18688 ), spanText );
	}

	public static final Element createLabelSpan( final String spanText )
	{

		return createClassSpan( decodeString( -3658, 8596 ), spanText );
	}

	private static final Element createClassSpan( final String styleClass, final String spanText )
	{

		return new Span( spanText ).setClass( styleClass );
	}
	
	public static final Element createFormFromUrl( final UrlBuilder urlBuilder,
			final String submitLabel )
	{

		Form form = new Form( urlBuilder.url, decodeString( -3669, 2890 ) );

		Iterator<Map.Entry<String, String[]>> iterator = urlBuilder.getParameters().entrySet().iterator();

		while ( iterator.hasNext() )
		{

			Map.Entry<String, String[]> entry = iterator.next();

			String[] values = entry.getValue();
			int n = values.length;

			for ( int i = 0; i < n; i++ )
			{

				String v = values[ i ];
				form.addElement( FormFields.createHiddenInput( entry.getKey(), v ) );
			}
		}

		form.addElement( createTextInput( submitLabel, decodeString( -3710, 32736 ) ) );

		return form;
	}

	public static final Element createUrlForm( final String message, final String link )
	{

		return createFormFromUrl( UrlBuilder.parse( message ), link );
	}

	public static final Input createTextInputFor( final ResourceBundle messages )
	{

		return createTextInput( messages.getString( decodeString( -3620, -25166 ) ), decodeString( -3690, 29201 ) );
	}

	public final Element createErrorList( final List<ErrorMessage> result )
	{

		return createErrorList( result.toArray( new ErrorMessage[ result.size() ] ) );
	}

	public final Element createErrorList( ErrorMessage... settings )
	{

		return createErrorList( messages, settings );
	}

	public static final Element createErrorList( ResourceBundle m, ErrorMessage... settings )
	{

		final UL newError = new UL();

		newError.setClass( decodeString( -3699, -18688 ) );

		for ( ErrorMessage e : settings )
		{

			newError.addElement( new LI( e.localize( m.getLocale() ) ) );
		}

		return newError;
	}

	public final Element createNamedInputRow( final boolean checked )
	{

		final Div inputRow = new Div();

		inputRow.addElement( createNamedInput( messages.getString( decodeString( -3640, -4984 ) ), decodeString( -3630, 31734 ), checked ) );

		return inputRow;
	}
	
	public static final Input createLocaleInput( final Locale locale )
	{

		return createTextInput( LocaleMessages.getString( decodeString( -3636, 6388 ), locale ), decodeString( -3687, -29449 ) );
	}

	public static final Element createDivWrapper( final Element element )
	{

		final Div outer = createDiv();

		outer.addElement( element );

		return outer;
	}

	public static final Div createDiv()
	{

		final Div outer = new Div();

		outer.setClass( decodeString( -3671, 16698 ) );

		return outer;
	}

	public final Element createMessageLink( final String message )
	{

		return createUrlForm( message, messages.getString( decodeString( -3653, -13324 ) ) );
	}

	public static final Link createStylesheetLink( final String href )
	{

		final Link link = new Link();
		
		link.setHref( StringEscapeUtils.escapeHtml4( StringUtils.defaultString( href ) ) );
		
		link.setRel( decodeString( -3683, 24518 ) );
		
		link.setType( decodeString( -3672, 5641 ) );

		return link;
	}

	public final Link createContextStylesheetLink( final String href )
	{

		final Link link = new Link();
		link.setHref( contextPath + StringUtils.defaultString( href ) );
		link.setRel( decodeString( -3683, 24518 ) );
		link.setType( decodeString( -3672, 5641 ) );

		return link;
	}

	public static final IMG createImage( final ViewContext m, final String imageTitle,
			final String imagePath )
	{

		final IMG img = new IMG();

		img.setAlt( m.getBundle().getString( decodeString( -3676, 30807 ) ) );

		img.setClass( decodeString( -3646, 6563 ) );

		img.setTitle( imageTitle );

		img.setSrc( User.resolveImageUrl( m, imagePath ) );

		return img;
	}

	public static final ColumnCell createImageLink( final String altText,
			final String linkImage )
	{

		return createImageWithSize( altText, linkImage, null, null );
	}

	public static final ColumnCell createImageWithSize( final String linkImage,
			final String altText, final String width, final String height )
	{

		final ColumnCell ic = new ColumnCell( altText, linkImage );

		if ( width != null )
			ic.setWidth( width );

		if ( height != null )
			ic.setHeight( height );

		ic.setClass( decodeString( -3702, -22259 ) );

		return ic;
	}

	public final HeaderCell createSortableHeader( final String message,
			final String sortOrder, final ResourceBundle messages )
	{

		return createSortableHeader( message, sortOrder, true, messages );
	}

	public final HeaderCell createSortableHeader( final String message,
			final String sortOrder, final boolean shouldSort, final ResourceBundle messages )
	{

		return createSortableHeader( message, sortOrder, true, messages, false );
	}

	public final HeaderCell createSortableHeader( final String message,
			final String sortOrder, final boolean shouldSort, final ResourceBundle messages,
			final boolean hasFilter )
	{

		if ( labels.getDisplaySettings().isSortingEnabled() && !simpleMode )
		{

			final A link = createSortLink( message, sortOrder, shouldSort, messages, hasFilter );

			final HeaderCell headerLinkCell = new HeaderCell( link );
			
			if ( sortOrder != null )
			{

				if ( sortOrder.equalsIgnoreCase( decodeString( -3689, -20144 ) ) )
				{

					headerLinkCell.addAttribute( decodeString( -3645, 2544 ), ColumnSorting.ASC.getAriaSort() );
				}
				else if ( sortOrder.equalsIgnoreCase( decodeString( -3651, 28427 ) ) )
				{

					headerLinkCell.addAttribute( decodeString( -3645, 2544 ), ColumnSorting.DESC.getAriaSort() );
				}
				else
				{

					headerLinkCell.addAttribute( decodeString( -3645, 2544 ), ColumnSorting.SORTABLE.getAriaSort() );
				}
			}
			else
			{

				headerLinkCell.addAttribute( decodeString( -3645, 2544 ), ColumnSorting.SORTABLE.getAriaSort() );
			}
			headerLinkCell.setScope( decodeString( -3700, -14335 ) );

			return headerLinkCell;

		}
		else
		{

			final HeaderCell headerTextCell = new HeaderCell( message );

			headerTextCell.setScope( decodeString( -3700, -14335 ) );

			return headerTextCell;
		}
	}

	public final A createSortLink( final String message, final String sortOrder,
			final ResourceBundle messages )
	{

		return createSortLink( message, sortOrder, true, messages );
	}

	public final A createSortLink( final String message, final String sortOrder,
			final boolean shouldSort, final ResourceBundle messages )
	{

		return createSortLink( message, sortOrder, shouldSort, messages, false );
	}

	public final A createSortLink( final String message, final String sortOrder,
			final boolean shouldSort, final ResourceBundle messages, final boolean hasFilter )
	{

		final A link = new A( "" );

		if ( sortOrder != null )
		{

			if ( sortOrder.equalsIgnoreCase( decodeString( -3689, -20144 ) ) )
			{

				link.setOnClick( decodeString( -3643, -11772 ) + layout.decoratePath(
					request, decodeString( -3680, -1557 ) ) + decodeString( -3647, 13244 ) );
			}
			else if ( sortOrder.equalsIgnoreCase( decodeString( -3651, 28427 ) ) )
			{

				link.setOnClick( decodeString( -3643, -11772 ) + layout.decoratePath(
					request, decodeString( -3707, 30500 ) ) + decodeString( -3647, 13244 ) );
			}
			else
			{

				link.setOnClick( decodeString( -3643, -11772 ) + layout.decoratePath(
					request, decodeString( -3625, 21307 ) ) + decodeString( -3647, 13244 ) );
			}

		}
		else
		{

			link.setOnClick( decodeString( -3643, -11772 ) + layout.decoratePath(
				request, decodeString( -3625, 21307 ) ) + decodeString( -3647, 13244 ) );
		}

		if ( !Validate.isBlank( message ) )
			addSortAttributes( link, message, sortOrder, messages, hasFilter );

		if ( hasFilter )
			link.setClass( decodeString( -3681, -7157 ) );

		return link;
	}

	private final void addSortAttributes( final MultiPartElement link, final String textMessage,
			final String sortOrder, final ResourceBundle messages, final boolean hasFilter )
	{

		link.addElementToRegistry( createSortSpan( sortOrder ) );
		link.addElementToRegistry( textMessage );

		if ( messages != null )
		{

			if ( hasFilter )
				link.addElementToRegistry( createFilterSpan( textMessage ) );

			link.addAttribute( decodeString( -3679, 11122 ), textMessage );
			link.addAttribute( decodeString( -3706, 25343 ), decodeString( -3712, 13754 ) );
			link.addAttribute( decodeString( -3694, 22845 ), decodeString( -3623, -2090 ) );
		}
	}

	private final Element createSortSpan( final String sortOrder )
	{

		final Span sortSpan = new Span();
		sortSpan.setClass( decodeString( -3652, -8868 ) );

		sortSpan.addElement( decodeString( -3664, 1071 ) );
		sortSpan.addElement( createSortIcon( sortIconFor( sortOrder ) ) );

		return sortSpan;
	}

	private final Element createFilterSpan( final String textMessage )
	{

		final Span spanTextElement = new Span();
		spanTextElement.setClass( decodeString( -3686, -25430 ) );

		spanTextElement.addElement( MessageFormat.format( messages.getString( decodeString( -3632, 25486 ) ), textMessage ) );

		return spanTextElement;
	}

	private static final String sortIconFor( final String sortOrder )
	{

		if ( decodeString( -3689, -20144 ).equalsIgnoreCase( sortOrder ) )
			return decodeString( -3680, -1557 );
		else if ( decodeString( -3651, 28427 ).equalsIgnoreCase( sortOrder ) )
			return decodeString( -3707, 30500 );
		else
			return decodeString( -3625, 21307 );
	}

	private final Element createSortIcon( final String sortIcon )
	{

		return new ColumnCell( layout.decoratePath( request, sortIcon ) + sortIcon, 0, decodeString( -3688, 3758 ) ).setWidth( 9 ).setHeight( 18 );
	}

	public static final TR createRow( final String heading, final String value )
	{

		return createRow( heading, value, 1 );
	}

	public static final TR createRow( final String heading, final String value, final int columnSpan )
	{

		final TR row = createStyledRow( false );

		row.addElement( new TD( heading ) );

		row.addElement( new TD( StringUtils.defaultString( value ) ).setColSpan( columnSpan ) );

		return row;
	}

	public static final TR createRow( final String heading, final String[] values )
	{

		return createRow( heading, values, 1 );
	}

	public static final TR createRow( final String heading, final String[] values,
			final int columnSpan )
	{

		StringBuilder buffer = new StringBuilder( 100 );

		if ( values == null || values.length == 0 )
			buffer.append( " " );
		else
			for ( String v : values )
			{

				if ( v != null && v.length() > 0 )
				{

					buffer.append( decodeString( -3674, -8793 ) );
					buffer.append( v );
					buffer.append( decodeString( -3666, -3503 ) );
				}
			}

		return createRow( heading, buffer.toString(), columnSpan );
	}

	public final Input createCancelInput()
	{

		final Input createCancelInput = FormFields.button( decodeString( -3693, 9473 ), messages.getString( decodeString( -3678, -18549 ) ) );
		createCancelInput.setOnClick( decodeString( -3684, -9801 ) );
		return createCancelInput;
	}

	public static final Table createTable()
	{

		final Table table = new Table();

		table.setClass( decodeString( -3657, -19314 ) );

		return table;
	}

	@Deprecated
	public static final ColumnCell createMessageImage( String path )
	{

		return createImageLink( null, path );
	}

	public final String getContextPath()
	{

		return contextPath;
	}
	
	public static final Link createHomeLink( String baseUrl )
	{

		return LinkWrapper.wrap( createStylesheetLink( baseUrl + decodeString( -3682, 16124 ) + decodeString( -3635, -17906 ) ) );
	}

	public final Link createHomeLink()
	{

		return createHomeLink( false );
	}

	public final Link createHomeLink( final boolean appContextNeeded )
	{

		return appContextNeeded ? LinkWrapper.wrap( createStylesheetLink( contextPath + info.getResourcePath() + decodeString( -3641, 1362 ) ) ) : LinkWrapper.wrap( createStylesheetLink( info.getResourcePath() + decodeString( -3641, 1362 ) ) );
	}

	public final Link createLoginLink()
	{

		return createStylesheetLink( info.getResourcePath() + decodeString( -3648, 12290 ) );
	}

	public final Link createLogoutLink()
	{

		return createPlainLink( info.getSharedPath() );
	}

	public static Link createPlainLink( final String path )
	{

		return createStylesheetLink( path + decodeString( -3682, 16124 ) + decodeString( -3670, -29323 ) );
	}

	public final boolean isSimpleMode()
	{

		return this.simpleMode;
	}

	public void setSimpleMode( boolean simpleMode )
	{

		this.simpleMode = simpleMode;
	}
	
	public final boolean isPopup()
	{
		return popup;
	}

	public final void setPopup( boolean popup )
	{
		this.popup = popup;
	}
	
	public static TD createColumn(final int colspan, final Element content) {
		final TD column = new TD(content);
		column.setColSpan(colspan);
		return column;
	}
	
	public static ViewComponent createMessageBox(final String label,
			final Iterable<Element> elements) {
		return new MessageBox(label, elements);
	}
	
	public static Input createCheckbox(final String name, final boolean checked) {
		final Input checkboxInput = new Input(decodeString(-3685, 10255), name, Boolean.toString(true));
		checkboxInput.setChecked(checked);
		return checkboxInput;
	}
	
	public static Element createForm(final String action, final String method, final Element... elements) {
		final Form form = new Form(action, method);
		for (final Element element : elements) {
			form.addElement(element);
		}
		return form;
	}
	
	public static Label createLabel(final Element... elements) {
		final Label label = new Label();
		
		for (final Element element : elements) {
			label.addElement(element);
		}
		
		return label;
	}
	
	public static final LI createListItem(final Element... elements) {
		final LI listItem = new LI();
		for (final Element element : elements) {
			listItem.addElement(element);
		}
		return listItem;
	}
	
	public static Body createBody(final Element... bodyElements) {
		return createBody(Arrays.asList(bodyElements));
	}
	
	public static Body createBody(final Iterable<Element> bodyElements) {
		final Body body = new Body();
		for (final Element bodyElement : bodyElements) {
			body.addElement(bodyElement);
		}
		return body;
	}
	
	public static UL createList(final Iterable<LI> listItems) {
		return new UL(Iterables.toArray(listItems, LI.class));
	}
	
	public static A createTargetLink(final String url, final String target, final String label) {
		return new A(url, label).setTarget(target);
	}
	
	public static final Element createClearElement(final Callback<StringBuilder> builderConsumer) {
		final StringBuilder outputBuffer = new StringBuilder();
		builderConsumer.invoke(outputBuffer);
		return new ClearElement(outputBuffer.toString());
	}
	
	public final Element createSubmitRow(final boolean isDefault) {
		return createSubmitRow(messages, isDefault);
	}
	
	public static final Element createSubmitRow(final ResourceBundle messages, final boolean isDefault) {
		final Div submitRow = new Div();
		
		submitRow.addElement(createNamedInput(messages.getString(decodeString(-3640, -4984)), decodeString(-3630, 31734), isDefault))
						.addElement(" ");
		submitRow.addElement(createTextInput(messages.getString(decodeString(-3636, 6388)), decodeString(-3687, -29449)));
		
		return submitRow;
	}
	
	public static final Document createDocument(final Html rootElement) {
		return createDocument(new Doctype.Html401Transitional(), rootElement);
	}
	
	public static Document createDocument(final Doctype documentType, final Html rootElement) {
		return new Document().setDoctype(documentType).setHtml(rootElement);
	}
	
	public static final Element createRowDiv(final Element[] cells) {
		final TR tr = new TR();
		
		for (Element cell : cells) {
			tr.addElement(new TD(cell));
		}
		
		return new Div().addElement(new Table().addElement(tr).setClass(decodeString(-3671, 16698))).setClass(decodeString(-3671, 16698));
	}
	
	public static final Element createLocaleRow(final Locale locale) {
		final Div div = new Div();
		
		div.addElement(createTextInput(LocaleMessages.getString(decodeString(-3620, -25166), locale), decodeString(-3690, 29201)));
		
		div.addElement(createLocaleInput(locale, false));
		
		return div.setClass(decodeString(-3671, 16698));
	}
	
	public static final Element createLocaleRow(final Locale locale, final boolean isDefault, final String name) {
		final Div div = new Div();
		
		div.addElement(FormFields.createLabel(decodeString(-3690, 29201), LocaleMessages.getString(decodeString(-3620, -25166), locale), decodeString(-3691, -2102) + name + ""));
		
		div.addElement(createLocaleInput(locale, isDefault));
		
		return div.setClass(decodeString(-3671, 16698));
	}
	
	public static final Input createSubmitInput(final ResourceBundle messages, final boolean isDefault) {
		return createNamedInput(messages.getString(decodeString(-3661, 19155)),
						decodeString(-3675, 28174),
						isDefault);
	}
	
	public static final Input createHiddenInput(final String name, final String value) {
		return new Input(decodeString(-3663, 6322), name, value);
	}
	
	public static final Input createValueInput(final String value) {
		return new Input(decodeString(-3618, 398), value);
	}
	
	public static final Input createTextInputFor(final Locale locale) {
		return createTextInput(LocaleMessages.getString(decodeString(-3620, -25166), locale), decodeString(-3690, 29201));
	}
	
	private static final Input createLocaleInput(final Locale locale, final boolean isDefault) {
		return createNamedInput(LocaleMessages.getString(decodeString(-3661, 19155), locale), decodeString(-3649, -20280), isDefault);
	}
	
	public static final Input createCheckboxLocale(final Locale locale) {
		return createLocaleInput(locale, false);
	}
	
	public static final Element createTable(final Iterable<String> headers, final Iterable<? extends Iterable<String>> rows) {
		final Table table = new Table();
		table.addElement(createHeaderRow(headers));
		
		boolean highlightRow = false;
		
		for (final Iterable<String> dataRow : rows) {
			table.addElement(createDataRow(dataRow, highlightRow));
			highlightRow = !highlightRow;
		}
		
		return table;
	}
	
	private static final TR createDataRow(final Iterable<String> cells, final boolean highlight) {
		final TR tr = createStyledRow(highlight);
		
		for (final String cell : cells) {
			tr.addElement(new TD(cell));
		}
		
		return tr;
	}
	
	private static final TR createHeaderRow(final Iterable<String> headers) {
		final TR tr = new TR();
		
		for (final String header : headers) {
			tr.addElement(new TH(header));
		}
		
		return tr;
	}
	
	public static final Element createNamedInputRow(final Locale locale) {
		return createTextInput(LocaleMessages.getString(decodeString(-3653, -13324), locale), decodeString(-3656, 5558));
	}
	
	public static Doctype createDoctype() {
		return new DefaultDoctype();
	}
	
	public static Meta createMeta(final CourseRecord title) {
		return createMeta(title.getTitle());
	}
	
	public static Meta createMeta(final String title) {
		final Meta meta = new Meta();
		meta.addAttribute(decodeString(-3698, -31754), decodeString(-3642, -12764));
		meta.addAttribute(decodeString(-3692, 8250), decodeString(-3619, -18823) + title);
		return meta;
	}
	
	public static org.apache.ecs.html.P createTitleParagraph(final ResourceBundle messages) {
		final org.apache.ecs.html.A titleLinkElement = new org.apache.ecs.html.A(decodeString(-3677, 32307), messages.getString(decodeString(-3708, 27314)));
		titleLinkElement.setID(decodeString(-3631, 25647));
		org.apache.ecs.html.P paragraph = createLinkCell(titleLinkElement);
		paragraph.setID(decodeString(-3667, 12964));
		return paragraph;
	}
	
	public static org.apache.ecs.html.P createTitleParagraph(final ResourceBundle messages,
					final String title) {
		final org.apache.ecs.html.A titleLinkElement = new org.apache.ecs.html.A("", "");
		titleLinkElement.addAttribute(decodeString(-3703, 15774), title);
		org.apache.ecs.html.P paragraph = createLinkCell(titleLinkElement);
		paragraph.setID(decodeString(-3667, 12964));
		return paragraph;
	}
	
	public static Span createSpan(final String title) {
		final Span span = new Span(title);
		span.setClass(decodeString(-3711, 6293));
		return span;
	}
	
	public static Span createSpan(final ResourceBundle messages) {
		return createSpan(messages.getString(decodeString(-3668, 8796)));
	}
	
	public static Meta createMeta() {
		final Meta keywords = new Meta();
		keywords.setName(decodeString(-3696, 12553));
		keywords.setContent(decodeString(-3624, 21504));
		return keywords;
	}

	// Unpacks the encoded string table; entries are decoded lazily by decodeString.
	static {
		final String[] table = new String[94];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		unpack:
		while (true) {
			int key = 156;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				final char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 154;
							break;
						case 1:
							mask = 148;
							break;
						case 2:
							mask = 88;
							break;
						case 3:
							mask = 81;
							break;
						case 4:
							mask = 54;
							break;
						case 5:
							mask = 123;
							break;
						default:
							mask = 78;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				final String decoded = new String(chars).intern();
				switch (stage) {
					case 0:
						table[count++] = decoded;
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							break;
						}
						break unpack;
					default:
						table[count++] = decoded;
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							continue unpack;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\t';
						position = -1;
						break;
				}
				key = 18;
				position++;
				chunk = data.substring(position, position + chunkLength);
				stage = 0;
			}
		}
		encodedStrings = table;
		decodedStrings = new String[94];
		EMPTY_TEXT = decodeString(-3667, 12964);
		SPACER_IMAGE = decodeString(-3637, 11223);
		defaultTarget = decodeString(-3617, -14297);
	}

	// Decodes the table entry selected by id with the given key and caches the result.
	private static String decodeString(int id, int key) {
		int index = (id ^ 0xfffff18a) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int seed;
			switch (chars[0] & 0xff) {
				case 0: seed = 145; break;
				case 1: seed = 216; break;
				case 2: seed = 149; break;
				case 3: seed = 123; break;
				case 4: seed = 152; break;
				case 5: seed = 242; break;
				case 6: seed = 146; break;
				case 7: seed = 6; break;
				case 8: seed = 189; break;
				case 9: seed = 209; break;
				case 10: seed = 139; break;
				case 11: seed = 82; break;
				case 12: seed = 251; break;
				case 13: seed = 164; break;
				case 14: seed = 165; break;
				case 15: seed = 159; break;
				case 16: seed = 243; break;
				case 17: seed = 99; break;
				case 18: seed = 246; break;
				case 19: seed = 27; break;
				case 20: seed = 11; break;
				case 21: seed = 207; break;
				case 22: seed = 153; break;
				case 23: seed = 15; break;
				case 24: seed = 42; break;
				case 25: seed = 169; break;
				case 26: seed = 126; break;
				case 27: seed = 225; break;
				case 28: seed = 245; break;
				case 29: seed = 135; break;
				case 30: seed = 61; break;
				case 31: seed = 76; break;
				case 32: seed = 41; break;
				case 33: seed = 194; break;
				case 34: seed = 36; break;
				case 35: seed = 222; break;
				case 36: seed = 100; break;
				case 37: seed = 190; break;
				case 38: seed = 25; break;
				case 39: seed = 113; break;
				case 40: seed = 24; break;
				case 41: seed = 172; break;
				case 42: seed = 184; break;
				case 43: seed = 47; break;
				case 44: seed = 143; break;
				case 45: seed = 70; break;
				case 46: seed = 38; break;
				case 47: seed = 144; break;
				case 48: seed = 162; break;
				case 49: seed = 132; break;
				case 50: seed = 94; break;
				case 51: seed = 78; break;
				case 52: seed = 238; break;
				case 53: seed = 156; break;
				case 54: seed = 79; break;
				case 55: seed = 217; break;
				case 56: seed = 71; break;
				case 57: seed = 176; break;
				case 58: seed = 29; break;
				case 59: seed = 137; break;
				case 60: seed = 4; break;
				case 61: seed = 60; break;
				case 62: seed = 104; break;
				case 63: seed = 210; break;
				case 64: seed = 105; break;
				case 65: seed = 92; break;
				case 66: seed = 83; break;
				case 67: seed = 196; break;
				case 68: seed = 154; break;
				case 69: seed = 9; break;
				case 70: seed = 56; break;
				case 71: seed = 232; break;
				case 72: seed = 160; break;
				case 73: seed = 177; break;
				case 74: seed = 125; break;
				case 75: seed = 101; break;
				case 76: seed = 106; break;
				case 77: seed = 89; break;
				case 78: seed = 138; break;
				case 79: seed = 227; break;
				case 80: seed = 2; break;
				case 81: seed = 75; break;
				case 82: seed = 187; break;
				case 83: seed = 148; break;
				case 84: seed = 142; break;
				case 85: seed = 215; break;
				case 86: seed = 206; break;
				case 87: seed = 7; break;
				case 88: seed = 86; break;
				case 89: seed = 250; break;
				case 90: seed = 120; break;
				case 91: seed = 171; break;
				case 92: seed = 0; break;
				case 93: seed = 208; break;
				case 94: seed = 54; break;
				case 95: seed = 128; break;
				case 96: seed = 122; break;
				case 97: seed = 130; break;
				case 98: seed = 77; break;
				case 99: seed = 185; break;
				case 100: seed = 183; break;
				case 101: seed = 58; break;
				case 102: seed = 220; break;
				case 103: seed = 230; break;
				case 104: seed = 102; break;
				case 105: seed = 16; break;
				case 106: seed = 224; break;
				case 107: seed = 141; break;
				case 108: seed = 236; break;
				case 109: seed = 62; break;
				case 110: seed = 163; break;
				case 111: seed = 157; break;
				case 112: seed = 44; break;
				case 113: seed = 51; break;
				case 114: seed = 199; break;
				case 115: seed = 45; break;
				case 116: seed = 39; break;
				case 117: seed = 72; break;
				case 118: seed = 231; break;
				case 119: seed = 37; break;
				case 120: seed = 255; break;
				case 121: seed = 12; break;
				case 122: seed = 91; break;
				case 123: seed = 74; break;
				case 124: seed = 191; break;
				case 125: seed = 3; break;
				case 126: seed = 69; break;
				case 127: seed = 63; break;
				case 128: seed = 180; break;
				case 129: seed = 111; break;
				case 130: seed = 84; break;
				case 131: seed = 14; break;
				case 132: seed = 80; break;
				case 133: seed = 150; break;
				case 134: seed = 1; break;
				case 135: seed = 179; break;
				case 136: seed = 50; break;
				case 137: seed = 182; break;
				case 138: seed = 155; break;
				case 139: seed = 136; break;
				case 140: seed = 48; break;
				case 141: seed = 213; break;
				case 142: seed = 81; break;
				case 143: seed = 254; break;
				case 144: seed = 13; break;
				case 145: seed = 108; break;
				case 146: seed = 167; break;
				case 147: seed = 103; break;
				case 148: seed = 219; break;
				case 149: seed = 181; break;
				case 150: seed = 124; break;
				case 151: seed = 57; break;
				case 152: seed = 205; break;
				case 153: seed = 249; break;
				case 154: seed = 59; break;
				case 155: seed = 90; break;
				case 156: seed = 211; break;
				case 157: seed = 116; break;
				case 158: seed = 23; break;
				case 159: seed = 221; break;
				case 160: seed = 234; break;
				case 161: seed = 110; break;
				case 162: seed = 226; break;
				case 163: seed = 34; break;
				case 164: seed = 166; break;
				case 165: seed = 46; break;
				case 166: seed = 174; break;
				case 167: seed = 33; break;
				case 168: seed = 68; break;
				case 169: seed = 22; break;
				case 170: seed = 49; break;
				case 171: seed = 214; break;
				case 172: seed = 67; break;
				case 173: seed = 241; break;
				case 174: seed = 88; break;
				case 175: seed = 237; break;
				case 176: seed = 85; break;
				case 177: seed = 240; break;
				case 178: seed = 131; break;
				case 179: seed = 43; break;
				case 180: seed = 218; break;
				case 181: seed = 235; break;
				case 182: seed = 17; break;
				case 183: seed = 64; break;
				case 184: seed = 114; break;
				case 185: seed = 117; break;
				case 186: seed = 32; break;
				case 187: seed = 8; break;
				case 188: seed = 21; break;
				case 189: seed = 118; break;
				case 190: seed = 253; break;
				case 191: seed = 223; break;
				case 192: seed = 173; break;
				case 193: seed = 52; break;
				case 194: seed = 26; break;
				case 195: seed = 98; break;
				case 196: seed = 229; break;
				case 197: seed = 247; break;
				case 198: seed = 134; break;
				case 199: seed = 112; break;
				case 200: seed = 244; break;
				case 201: seed = 200; break;
				case 202: seed = 73; break;
				case 203: seed = 18; break;
				case 204: seed = 170; break;
				case 205: seed = 252; break;
				case 206: seed = 93; break;
				case 207: seed = 188; break;
				case 208: seed = 10; break;
				case 209: seed = 140; break;
				case 210: seed = 40; break;
				case 211: seed = 127; break;
				case 212: seed = 97; break;
				case 213: seed = 31; break;
				case 214: seed = 228; break;
				case 215: seed = 5; break;
				case 216: seed = 87; break;
				case 217: seed = 95; break;
				case 218: seed = 28; break;
				case 219: seed = 19; break;
				case 220: seed = 193; break;
				case 221: seed = 119; break;
				case 222: seed = 204; break;
				case 223: seed = 121; break;
				case 224: seed = 161; break;
				case 225: seed = 239; break;
				case 226: seed = 96; break;
				case 227: seed = 168; break;
				case 228: seed = 202; break;
				case 229: seed = 175; break;
				case 230: seed = 195; break;
				case 231: seed = 107; break;
				case 232: seed = 201; break;
				case 233: seed = 133; break;
				case 234: seed = 30; break;
				case 235: seed = 115; break;
				case 236: seed = 109; break;
				case 237: seed = 158; break;
				case 238: seed = 178; break;
				case 239: seed = 20; break;
				case 240: seed = 203; break;
				case 241: seed = 212; break;
				case 242: seed = 248; break;
				case 243: seed = 129; break;
				case 244: seed = 151; break;
				case 245: seed = 35; break;
				case 246: seed = 233; break;
				case 247: seed = 53; break;
				case 248: seed = 66; break;
				case 249: seed = 186; break;
				case 250: seed = 192; break;
				case 251: seed = 197; break;
				case 252: seed = 198; break;
				case 253: seed = 147; break;
				case 254: seed = 65; break;
				default: seed = 55; break;
			}
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int position = 0; position < chars.length; position++) {
				char current = chars[position];
				if (position % 2 == 0) {
					chars[position] = (char) (current ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
				} else {
					chars[position] = (char) (current ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
