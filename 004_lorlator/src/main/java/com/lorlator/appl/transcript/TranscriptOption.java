package com.lorlator.appl.transcript;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.lorlator.appl.allocation.Module;
import com.lorlator.config.app.AppSettings;
import com.lorlator.util.LocaleMessages;

import java.util.Arrays;
import java.util.Locale;

/**
 * Options for the level code of a transcript entry.
 */
public class TranscriptOption
{
  /**
   * Decode the option texts and build the option constants
   */
  static 
  {
    final String[] labelKeys = new String[ 16 ];
    
    int count = unpackTexts( "", 15, 152, labelKeys, 0 );
    unpackTexts( "", 3, 171, labelKeys, count );
    
    int ndx = 0;
    
    DEFAULT_CODE = labelKeys[ ndx + 2 ];
    
    UNSPECIFIED = new TranscriptOption( labelKeys[ ndx + 14 ],
        labelKeys[ ndx + 14 ], labelKeys[ ndx + 10 ] );

    PRIMARY = new TranscriptOption( Module.ROOT,
                                            labelKeys[ ndx + 0 ] );
    
    SECONDARY = new TranscriptOption( Module.PRIMARY,
                                              labelKeys[ ndx + 7 ] );

    TERTIARY = new TranscriptOption( Module.LEFT,
                                              labelKeys[ ndx + 6 ] );

    QUATERNARY = new TranscriptOption( Module.SPECIAL,
                                      labelKeys[ ndx + 3 ] );
    
    SPECIAL_A = new TranscriptOption( labelKeys[ ndx + 11 ],
                                      labelKeys[ ndx + 1 ],
                                      labelKeys[ ndx + 4 ] );

    SPECIAL_B = new TranscriptOption( labelKeys[ ndx + 8 ],
                                      labelKeys[ ndx + 13 ],
                                      labelKeys[ ndx + 12 ] );
    
    SPECIAL_C = new TranscriptOption( labelKeys[ ndx + 15 ],
                                      labelKeys[ ndx + 9 ],
                                      labelKeys[ ndx + 5 ] );

  } // static initializer
  
  
  
  public static final String DEFAULT_CODE;

  
  /**
   * Option whose code and label are the same text
   */
  public static TranscriptOption UNSPECIFIED;
  
  /**
   * Four categories of options (to be localized) to choose from.
   */
  public static TranscriptOption PRIMARY;
  public static TranscriptOption SECONDARY;
  public static TranscriptOption TERTIARY;
  public static TranscriptOption QUATERNARY;

  
  /**
   * Additional options only available in the full list
   */
  private static TranscriptOption SPECIAL_A;

  private static TranscriptOption SPECIAL_B;

  private static TranscriptOption SPECIAL_C;
  
  
  /**
   * Collection of transcript options aligned with settings.
   */
  public static Iterable< TranscriptOption > baseOptions = 
            Iterables.unmodifiableIterable( Arrays.asList( PRIMARY,
                                                           SECONDARY,
                                                           TERTIARY,
                                                           QUATERNARY ) );
  
  public static Iterable< TranscriptOption > extendedOptions = 
            Iterables.unmodifiableIterable( Arrays.asList( UNSPECIFIED,
                                                           PRIMARY,
                                                           SECONDARY,
                                                           TERTIARY,
                                                           QUATERNARY ) );
  
  /**
   * Iterable collection of transcript options used when the full option list is enabled.
   */
  public static Iterable< TranscriptOption > fullOptions =
                    Iterables.unmodifiableIterable(
                                Iterables.concat( baseOptions,
                                  Arrays.asList( SPECIAL_A, SPECIAL_B, SPECIAL_C ) ) );
  
  
  /**
   * Unpack texts stored one after another, each one after the first
   * preceded by a character holding its length.
   * @param packed packed texts
   * @param firstLength length of the first text
   * @param key decoding key
   * @param target array receiving the texts
   * @param index first position to fill in the array
   * @return next free position in the array
   */
  private static int unpackTexts( final String packed,
                                  final int firstLength,
                                  final int key,
                                  final String[] target,
                                  int index )
  {
    int length = firstLength;
    int position = 0;
    
    while ( true )
    {
      target[ index++ ] = decodeText( packed.substring( position, position + length ), key );
      position += length;
      
      if ( position >= packed.length() )
      {
        return index;
      }
      
      length = packed.charAt( position );
      position += 1;
    }
  } // unpackTexts
  
  
  /**
   * Decode a single packed text
   * @param text packed text
   * @param key decoding key
   * @return decoded text
   */
  private static String decodeText( final String text, final int key )
  {
    final char[] chars = text.toCharArray();
    for ( int ndx = 0; ndx < chars.length; ndx++ )
    {
      final int mask;
      switch ( ndx % 7 )
      {
        case 0:
          mask = 116;
          break;
        case 1:
          mask = 111;
          break;
        case 2:
          mask = 143;
          break;
        case 3:
          mask = 36;
          break;
        case 4:
          mask = 10;
          break;
        case 5:
          mask = 185;
          break;
        default:
          mask = 60;
          break;
      }
      chars[ ndx ] = (char) ( chars[ ndx ] ^ ( key ^ mask ) );
    }
    return new String( chars ).intern();
  } // decodeText
  
  
  /**
   * Associate code to label
   * @param code text as passed from caller
   * @param label native text referring to code
   * @param defaultKey resource key for the localized text
   */
  private TranscriptOption( final String code,
                            final String label,
                            final String defaultKey )
  {
    this.code = code;
    this.label = label;
    this.key = defaultKey;
  } // Constructor
  
  
  /**
   * Prepare option based on session mode
   * @param sesState
   */
  private TranscriptOption( final Module sesState, final String label )
  {
    this( sesState.getCode(), label, sesState.getMessageKey() );
  }
  
  
  /**
   * Provide the code for this transcript option
   * @return option code requested
   */
  public String getCode()
  {
    return this.code;
  }
  private final String code;
  
  
  /**
   * Provide the label value for this instance
   * @return label working
   */
  public String getLabel()
  {
    return this.label;
  }
  private final String label;
  
  
  /**
   * Provide the base or resource key for this type
   * @return localized key value for labels
   */
  public String getKey()
  {
    return this.key;
  }
  private final String key;

  
  /**
   * Provide the native text translated for the locale
   * @param locale
   * @return native text
   */
  public String getLocalizedText( final Locale locale )
  {
    return LocaleMessages.getString( this.getKey(), locale );
  } // getLocalizedText
  
  
  
  /**
   * Provide the most basic collection of transcript options to be sanity checked
   * @param settings
   * @return collection of basic options
   */
  public static Iterable< TranscriptOption > optionsFor( final AppSettings settings )
  {
    Iterable< TranscriptOption > options = null;
    
    if ( settings != null && settings.getConfig().isFullOptionListEnabled() )
    {
      options = fullOptions;
    }
    else
    {
      options = baseOptions;
    }
    
    return options;
  } // optionsFor

  
  /**
   * Provide the simplistic collection of transcript options to be sanity checked
   * @param settings
   * @return collection of basic options
   */
  public static Iterable< TranscriptOption > optionsForAll( final AppSettings settings )
  {
    Iterable< TranscriptOption > options = null;
    
    if ( settings != null && settings.getConfig().isFullOptionListEnabled() )
    {
      options = fullOptions;
    }
    else
    {
      options = extendedOptions;
    }
    
    return options;
  } // optionsForAll

  
  /**
   * Find a transcript option based on a code and optional list for lookup
   * @param settings settings that choose the option list
   * @param codeText source text
   * @return filtered options to get the code
   */
  public static Optional< TranscriptOption > findByCode( final AppSettings settings,
                                                         final String codeText )
  {
    Optional< TranscriptOption > optionFind = Optional.absent();
    
    
    // Pick the list (simplistic or full based on configuraiton)
    Iterable< TranscriptOption > options = null;
    if ( settings.getConfig().isFullOptionListEnabled() )
    {
      options = fullOptions;
    }
    else
    {
      options = baseOptions;
    }
    
    for ( TranscriptOption option : options )
    {
      if ( option.getCode().equalsIgnoreCase( codeText ) )
      {
        optionFind = Optional.of( option ); 
        break;
      } // if codeText matches transcript option code
    } // for options
    
    
    return optionFind;
  } // findByCode

  
  /**
   * Find a transcript option based on a label and optional list for lookup
   * @param settings settings that choose the option list
   * @param labelText native text source
   * @return filtered options to get the code
   */
  public static java.util.Optional< TranscriptOption > findByLabel( final AppSettings settings,
                                                                    final String labelText )
  {
    java.util.Optional< TranscriptOption > optionFind =
                                                    java.util.Optional.empty();

    // Pick the list (simplistic or full based on configuration)
    Iterable< TranscriptOption > options = null;
    if ( settings.getConfig().isFullOptionListEnabled() )
    {
      options = fullOptions;
    }
    else
    {
      options = extendedOptions;
    }
    
    for ( TranscriptOption option : options )
    {
      if ( option.getLabel().equalsIgnoreCase( labelText ) )
      {
        optionFind = java.util.Optional.of( option );
        break;
      } // if labelText matches transcript option label
    } // for options
    
    
    return optionFind;
  } // findByLabel  
} // TranscriptOption
