package com.lorlator.appl.transcript;

import com.google.common.base.Optional;
import com.lorlator.hierarchy.Clock;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.config.app.AppSettings;
import com.lorlator.training.transcript.ApprovalStatus;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 
 * Wrapper class for a transcript entry.
 * 
 */
public class TranscriptEntry2
{
  /** Maximum text length */
  public static final int MAX_TEXT_LENGTH = 1024;


  /** Maximum name length */
  public static final int MAX_NAME_LENGTH = 255;
  
  
  private ApprovalStatus source;
  
  
  /**
   * Provides the source code of the transcript entry
   * @return control flag
   */
  public ApprovalStatus getSource()
  {
    return source;
  }
  
  
  /**
   * Modifies the source code of the transcript entry
   * @param source control flag
   */
  public void setSource( ApprovalStatus source )
  {
    this.source = source;
  }
  

  /**
   * Constructor
   */
  public TranscriptEntry2()
  {
    this.term = "";
    this.qualifier = "";
    this.gradeLetter = "";
    this.startDate = null;
    this.endDate = null;
    this.courseName = "";
    this.credits = 0;
    this.weight = 0;
    this.unitCode = MeasureUnit.defaultUnit.code;
    this.category = "";
    this.sequence = 0;
    this.grade = "";
    this.levelCode = "";
    this.note = "";
    this.section = "";
    
    this.source = ApprovalStatus.getDefault();
    
    this.reference = "";
    this.batch = "";
    this.classCode = "";
    this.examDate = null;
  }


 /**
  * Test a flag on the basis of whether the internal code is empty.
  * @return blank status
  */
  public boolean isCodeBlank()
  {
    return Validate.isBlank( code );
  }
  
  /**
   * Modifies code of internal course attached to this transcript entry.
   * @param code internal course code 
   */
  public final void setCode( final String code )
  {
    this.code = code;
  }
  
  
  /**
   * Provides code of internal course attached to this transcript entry.
   * @return internal course code
   */
  public final String getCode()
  {
    return this.code;
  }
  private String code;
  
  
  /**
   * Modifies subject code of this transcript entry.
   * @param subject subject code 
   */
  public final void setSubject( final String subject )
  {
    this.subject = subject;
  }
  
  
  /**
   * Provides subject code of this transcript entry.
   * @return subject code
   */
  public final String getSubject()
  {
    return this.subject;
  }
  private String subject;

  
  /**
   * Return the notes for this entry.
   * @return descriptive comment
   */
  public String getComment()
  {
    return this.comment;
  }


  /**
   * Change or set the comment of this entry.
   * @param comment new or alternative text
   */
  public void setComment( final String comment )
  {
    this.comment = comment;
  }
  
  
  /** Internal comment for this entry */
  private String comment;
  
  
  /**
   * Modifies the name of the course listed in this transcript entry.
   * @param courseName name of internal course 
   */
  public final void setCourseName( final String courseName )
  {
    this.courseName = courseName;
  }
  
  
  /**
   * Provides name of internal course attached to this transcript entry.
   * @return name of internal course
   */
  public final String getCourseName()
  {
    return this.courseName;
  }
  private String courseName;

  
  /**
   * Modifies term code of this transcript entry.
   * @param term transcript entry term code 
   */
  public final void setTerm( final String term )
  {
    this.term = term;
  }
  
  
  /**
   * Provides term code of this transcript entry.
   * @return transcript entry term code
   */
  public final String getTerm()
  {
    return this.term;
  }
  private String term;
  
  
  /**
   * Modifies term date of this transcript entry.
   * @param startDate transcript term date 
   */
  public final void setStartDate( final Timestamp startDate )
  {
    this.startDate = startDate;
  }
  
  
  /**
   * Provides term date of this transcript entry.
   * @return transcript term date
   */
  public final Timestamp getStartDate()
  {
    return this.startDate;
  }
  private Timestamp startDate;

  
  /**
   * Provides end term date of this transcript entry.
   * @param endDate ending term date
   */
  public final void setEndDate( final Timestamp endDate )
  {
    this.endDate = endDate;
  }
  
  
  /** Internal end date */
  private Timestamp endDate;
  
  
  /**
   * Retrieve ending term date of this transcript entry
   * @return ending term date
   */
  public final Timestamp getEndDate()
  {
    return this.endDate;
  }
  

  /**
   * Modifies qualifier code of this transcript entry.
   * @param qualifier qualifier code string
   */
  public final void setQualifier( final String qualifier )
  {
    this.qualifier = qualifier;
  }
  
  
  /**
   * Provides qualifier code of this transcript entry.
   * @return qualifier code for this transcript entry
   */
  public final String getQualifier()
  {
    return this.qualifier;
  }
  private String qualifier;

  
  /**
   * Modifies grade letter of this transcript entry.
   * @param gradeLetter letter grade code for this entry 
   */
  public final void setGradeLetter( final String gradeLetter )
  {
    this.gradeLetter = gradeLetter;
  }
  
  
  /**
   * Provides grade letter of this transcript entry.
   * @return letter grade for this entry
   */
  public final String getGradeLetter()
  {
    return this.gradeLetter;
  }
  private String gradeLetter;

  
  /**
   * Retrieve the primary credit representative for this entry
   * @return credit value
   */
  public float getCredits()
  {
    return this.credits;
  }
  
  
  /**
   * Modify the the basic credit value for this entry
   * @param credits new credit value
   */
  public void setCredits(float credits)
  {
    this.credits = credits;
  }
  private float credits = 0;
  
  
  /**
   * Retrieve the associated unit code for this entry
   * @return unit code
   */
  public String getUnitCode()
  {
    return this.unitCode;
  }


  /**
   * Modifies the associated unit code for this entry
   * @param unit unit report limits
   */
  public void setUnitCode( final MeasureUnit unit )
  {
    this.unitCode = unit.code;
  }
  private String unitCode;

  
  /**
   * Retrieve the level code for this entry
   * @return transcript level code
   */
  public String getLevelCode()
  {
    return this.levelCode;
  }


  /**
   * Locate option for this transcript entry
   * @param settings
   * @return option
   */
  public Optional< TranscriptOption > findOption( final AppSettings settings )
  {
    return TranscriptOption.findByCode( settings, this.levelCode );
  } // findOption
  
  
  /**
   * Retrieve the text aligned with the option associated with this item
   * @param settings
   * @return descriptive text in locale
   */
  public String getOptionText( final AppSettings settings, Locale inLocale )
  {
    final Optional< TranscriptOption > optionFind = findOption( settings );
    
    return optionFind.isPresent() ?
             optionFind.get().getLocalizedText( inLocale ) : "";
  } // getOptionText
  
  
  /**
   * Modifies the level code for this entry
   * @param degreeLevel the degree level to set
   */
  public void setLevelCode(String degreeLevel)
  {
    this.levelCode = degreeLevel;
  }
  private String levelCode;


  /**
   * Rerieve the grade for this entry
   * @return numeric grade
   */
  public String getGrade()
  {
    return this.grade;
  }


  /**
   * Modifies the grade for this entry; a blank grade is stored as "0".
   * @param grade the grade to set
   */
  public void setGrade(final String grade)
  {
    if (StringUtils.isBlank( grade ))
    {
      this.grade = String.valueOf( 0 );
    }
    else
    {
      this.grade = grade;
    }
  }
  private String grade;
  
  
  /**
   * Retrieve the section attribute
   * @return section code
   */
  public String getSection()
  {
    return this.section;
  }


  /**
   * Change the section code
   * @param section code
   */
  public void setSection(String section)
  {
    this.section = section;
  }
  private String section;


  /**
   * Return the entry sequence code
   * @return sequence representative
   */
  public int getSequence()
  {
    return this.sequence;
  }


  /**
   * Modifies the entry sequence code
   * @param sequence the sequence to set
   */
  public void setSequence( final int sequence )
  {
    this.sequence = sequence;
  }
  private int sequence;
  
  
  /**
   * Provide the contribution weight for this entry
   * @return weight value
   */
  public float getWeight()
  {
    return this.weight;
  }


  /**
   * Modifies the contribution weight for this entry
   * @param weight the weight to set
   */
  public void setWeight( final float weight )
  {
    this.weight = weight;
  }
  private float weight;
  
  
  /**
   * Retrieve the category for this entry
   * @return category label
   */
  public String getCategory()
  {
    return this.category;
  }
  
  
  /**
   * Modify the category fir this entry
   * @param category category label
   */
  public void setCategory(String category)
  {
    this.category = category;
  }
  private String category;

  
  /**
   * Return the note for this entry
   * @return note string
   */
  public String getNote()
  {
    return this.note;
  }


  /**
   * Modify the note for this entry
   * @param note new note
   */
  public void setNote(String note)
  {
    this.note = note;
  }
  private String note;


  /**
   * Provide the reference identifier
   * @return reference number string
   */
  public String getReference()
  {
    return this.reference;
  }


  /**
   * Modify the reference number
   * @param reference
   */
  public void setReference( final String reference )
  {
    this.reference = reference;
  }
  private String reference;
  
  
  /**
   * Provides the batch association for this transcript entry
   * @return the batch identifier
   */
  public String getBatch()
  {
    return this.batch;
  }


  /**
   * Modifies the batch attached to this transcript entry
   * @param batch the batch identifier
   */
  public void setBatch( final String batch )
  {
    this.batch = batch;
  }
  private String batch;
  
  
  /**
   * Collect the class code attached to this transcript entry
   * @return class code
   */
  public String getClassCode()
  {
    return this.classCode;
  }


  /**
   * Establish the class code attached to this transcript entry
   * @param classCode
   */
  public void setClassCode(String classCode)
  {
    this.classCode = classCode;
  }
  private String classCode;
  
  
  /**
   * Provides timestamp of the related exam
   * @return exam timestamp
   */
  public Timestamp getExamDate()
  {
    return this.examDate;
  }


  /**
   * Modifies the exam timestamp
   * @param examDate
   */
  public void setExamDate(Timestamp examDate)
  {
    this.examDate = examDate;
  }
  private Timestamp examDate;

  
  /**
   * Provide the control flag for usage with this entry
   * @param flagged new flag state
   */
  public void setFlagged( final boolean flagged )
  {
    this.flagged = flagged;
  }
  
  
  /**
   * Check the current state of the local flag.
   * @return true if flagged
   */
  public boolean isFlagged()
  {
    return this.flagged;
  }
  
  
  /**
   * Status of a transcript entry
   */
  private boolean flagged;


  /** Free text attached to this entry */
  public String extraText = null;

  
  /**
   * Look up the localized label for a unit code; a blank code gives the first label.
   * @param messages resource bundle for the labels
   * @param codeText unit code
   * @return localized label, or an empty string if the code is unknown
   */
  public static final String findLocalizedLabel( final ResourceBundle messages,
                                                 final String codeText )
  {
    String labelText = "";
    
    if ( Validate.isBlank( codeText ) )
    {
      labelText = MeasureUnit.getLabels( messages )[ 0 ];
    }

    else
    {
      int ndx = 0;
      while ( ndx < MeasureUnit.getCodes().length )
      {
        if ( codeText.equalsIgnoreCase( MeasureUnit.getCodes()[ ndx ] ) )
        {
          labelText = MeasureUnit.getLabels( messages )[ ndx ];
          break; 
        }
        ndx += 1;
      }
    }

    return labelText;
  } // findLocalizedLabel
  
  
  /**
   * Text used in place of a blank qualifier or grade letter when comparing entries
   */
  private static final String DEFAULT_TEXT           = decodeText( "" ); 


  /**
   * Decodes a packed text constant.
   * @param text packed text
   * @return decoded text
   */
  private static String decodeText( final String text )
  {
    final char[] chars = text.toCharArray();
    for ( int ndx = 0; ndx < chars.length; ndx++ )
    {
      final int mask;
      switch ( ndx % 7 )
      {
        case 0:
          mask = 78;
          break;
        case 1:
          mask = 20;
          break;
        case 2:
          mask = 238;
          break;
        case 3:
          mask = 42;
          break;
        case 4:
          mask = 102;
          break;
        case 5:
          mask = 185;
          break;
        default:
          mask = 197;
          break;
      }
      chars[ ndx ] = (char) ( chars[ ndx ] ^ ( 83 ^ mask ) );
    }
    return new String( chars ).intern();
  } // decodeText

  
  /**
   * Compare one entry to another based on column values and available service.
   * @param transcriptEntry other input
   * @param connection datbase connection
   * @return true if two entry objects are the same
   */
  public boolean isSameRecord( final TranscriptEntry2 transcriptEntry,
                               final Connection connection )
  {
    //--------------------------------------------------------------------
    // Assume the edge cases
    //-------------------------------------------------------------------- 
    if ( transcriptEntry == null )
    {
      return false;
    }
    
    // Build up the equality conditions for the entry object
    EqualsBuilder equality =  buildComparison( transcriptEntry );
    
    if ( equality.isEquals() == false )
    {
      return false;
    }
    
    // The subjects must match in the database
    if (matchesInDatabase( transcriptEntry, connection ) == false )
    {
      return false;
    }
    
    // Entries whose references conflict are different
    if ( isSourceDifferent( transcriptEntry ) )
    {
      return false;
    }
    
    // Presume master equality
    return true;
  } // isSameRecord
  

  /**
   * Compare the references of two entries
   * @param transcriptEntry
   * @return true if the references differ
   */
  private boolean isSourceDifferent( final TranscriptEntry2 transcriptEntry )
  {
    // Retrieve current reference and that to compare
    String reference      = getReference();
    String otherReference = transcriptEntry.getReference();
    
    
    if ( Validate.isBlank( reference ) == false &&
         Validate.isBlank( otherReference ) == false )
    {
      if ( reference.equals( otherReference ) == false )
      {
        return true;
      }
    }
    
    else if ( Validate.isBlank( reference ) == false &&
              Validate.isBlank( otherReference ) == true )
    {
      if ( transcriptEntry.isFlagged() )
      {
        return true;
      }
    }
    
    else if ( Validate.isBlank( reference ) == true &&
              Validate.isBlank( otherReference ) == false )
    {
      return true;
    }
    
    return false;
  } // isSourceDifferent

  
  /**
   * Check the subjects of two entries against the database.
   * @param transcriptEntry other input
   * @param connection datbase connection
   * @return true if the subjects match in the database
   */
  private boolean matchesInDatabase( final TranscriptEntry2 transcriptEntry,
                              final Connection connection )
  {
    // DAO for the subject check
    AccessDao acceptedTermsDao = new AccessDao( connection );
    
    
    // Check the other subject against this subject
    boolean existsInDrb =
              acceptedTermsDao.matches( transcriptEntry.getSubject(),
                                        this.getSubject() );
    
    
    if ( !existsInDrb ) { return false; }
    
    
    // Presume master equality
    return true;
  } // matchesInDatabase
  
  
  /**
   * Create the equality object for entry comparison.
   * @param transcriptEntry other transcript entry
   * @return equality builder
   */
  private EqualsBuilder buildComparison( final TranscriptEntry2 transcriptEntry )
  {
    EqualsBuilder equality = new EqualsBuilder();
  
    equality.append( this.getCode(),
                           transcriptEntry.getCode() );
    
    equality.append( Clock.normalize( this.getStartDate() ),
                           Clock.normalize( transcriptEntry.getStartDate() ) );

    equality.append( Clock.normalize( this.getEndDate() ),
                           Clock.normalize( transcriptEntry.getEndDate() ) );

    equality.append( this.getCredits(),
                           transcriptEntry.getCredits() );
    
    equality.append( this.getSequence(),
                           transcriptEntry.getSequence() );
    
    equality.append( this.getWeight(),
                           transcriptEntry.getWeight() );

    appendStringPair( equality, getCourseName(), transcriptEntry.getCourseName() );
    appendStringPair( equality, getTerm(), transcriptEntry.getTerm() );
    appendStringPair( equality,
          StringUtils.defaultIfBlank( getQualifier(), DEFAULT_TEXT ),
          StringUtils.defaultIfBlank( transcriptEntry.getQualifier(), DEFAULT_TEXT ) );
    appendStringPair( equality,
          StringUtils.defaultIfBlank( getGradeLetter(), DEFAULT_TEXT ),
          StringUtils.defaultIfBlank( transcriptEntry.getGradeLetter(), DEFAULT_TEXT ) );
    appendStringPair( equality, getLevelCode(), transcriptEntry.getLevelCode() );
    appendStringPair( equality, getGrade(), transcriptEntry.getGrade() );
    appendStringPair( equality, getSection(), transcriptEntry.getSection() );
    appendStringPair( equality, getUnitCode(), transcriptEntry.getUnitCode() );
    appendStringPair( equality, getCategory(), transcriptEntry.getCategory() );
    appendStringPair( equality, getNote(), transcriptEntry.getNote() );
    
    return equality;
  } // buildComparison


  /**
   * Generalize the equality establishment on the string pairs
   * @param equality equality validator
   * @param stringOne .. first in pair
   * @param stringTwo .. second in pair
   */
  private void appendStringPair( final EqualsBuilder equality,
                                 final String stringOne,
                                 final String stringTwo )
  {
    equality.append( StringUtils.defaultString( stringOne ),
                     StringUtils.defaultString( stringTwo ) );
    return;
  } // appendStringPair
  
  
  /**
   * Provide the alias for this transcript entry.
   * @return alias
   */
  public String getAlias()
  {
    return this.alias;
  }


  /**
   * Modify the alias for this entry
   * @param alias new alias
   */
  public void setAlias( final String alias )
  {
    this.alias = alias;
  }
  
  
  private String alias;


  /**
   * Retrieve the short name attached to this entry.
   * @return the shortName
   */
  public String getShortName()
  {
    return this.shortName;
  }


  /**
   * Modifies short name for this transcript entry.
   * @param shortName short name attached to this transcript entry
   */
  public void setShortName( final String shortName )
  {
    this.shortName = shortName;
  }


  /** Item short name */
  private String shortName;


  /**
   * Retrieve the full name attached to this entry.
   * @return the full string variation
   */
  public String getFullName()
  {
    return this.fullName;
  }


  /**
   * Modifies full name for this trancsript entry.
   * @param fullName full name for entry details
   */
  public void setFullName( final String fullName )
  {
    this.fullName = fullName;
  }
  
  
  /** Item full name */
  private String fullName;
} // TranscriptEntry2
