/*
 * Renders the user self-registration form as HTML text appended to the page buffer of a
 * ViewContext, on top of the BasePage2 page skeleton. formatMainContent fixes the order of the
 * output: the banner, then the heading with its script block and counters, then formatBody.
 * formatBody writes the account, personal, extended address, contact and organization sections,
 * followed by the disclaimer and the submit button. Which fields appear, and which are flagged as
 * required, is decided field by field by the AccessPolicy taken from the ContextSettings, and
 * prefilled values come from the UserAssignment. Fixed markup fragments and resource keys are
 * fetched through decode, which reads a static table built once and caches each entry. A static
 * mode value, shared by all instances, changes the row layout, the option output and the column
 * offset.
 */
package com.lorlator.custom.registration.view;

import com.lorlator.appl.organization.OrganizationLevelNames;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.custom.form.script.CustomLoader;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.settings.site.policy.AccessPolicy;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.ContextBundleUtil;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.LocaleCache;
import com.lorlator.util.SelectOptions;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.CountryLists;
import com.lorlator.util.FieldDefaults;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.view.BasePage2;
import com.lorlator.view.PageType;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.widget.LabeledField;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Em;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;

/**
 * This class is responsible for formatting the user self-registration page.
 */
public final class SelfRegistrationPage 
		extends BasePage2{

	/**
	 * Assigned at the end of the static initializer from decode id -29137, which maps to slot 164.
	 * appendWidthRow and appendRoleFields pass that same id for cell widths, so they read the same
	 * cached string.
	 */
	private static final String defaultWidth;
	/**
	 * Also assigned from decode at the end of the static initializer. It must come after
	 * encodedStrings and decodedStrings are set, because decode reads both arrays.
	 */
	private static final String defaultAlign;
	private static final int ROW_SPAN = 5;
	
	/**
	 * Layout settings. They supply the access policy, the minimum length shown by
	 * buildCounterHtml, and the per-level drop-down switches read in appendRoleFields.
	 */
	private final ContextSettings config;
	/**
	 * Read once from config in the constructor and used for almost every show and require decision
	 * on the page. formatBody also calls config.getAccessPolicy() again for the default user id.
	 */
	private final AccessPolicy permissions;
    /**
     * Appended into the page exactly as given when it is non-null. A null value omits the whole
     * notice row.
     */
    private final String notice;
	/**
	 * One map of option name to display text per organization position. Indexes 0 to 3 stand for
	 * levels 1 to 4 and index 4 for level 8. Entries past index 4 are never rendered, because
	 * isFieldEnabled returns false for them.
	 */
	private final List<Map<String, String>> rows;
	private final UserAssignment user;
	/**
	 * When true, switches the title and heading keys and adds the hidden login inputs. It also
	 * drops the locale selector and the whole login and password block.
	 */
	private final boolean adminMode;
	private final String dateKey;
    private final MessageBundle bundle;
	private final String hint;
	/**
	 * Prefills the required field at the top of appendDateSection. A null value is written as an
	 * empty value.
	 */
	final String email;
	/**
	 * Resource keys whose bundle texts become the options of the select built by appendOptionRow.
	 * In mode 0 every key is listed; in any other mode only the first is listed.
	 */
	final List<String> optionKeys;
	/**
	 * Rendering mode shared by every instance through setMode and getMode. The static initializer
	 * sets it to 0 before any page is built. Any nonzero value changes the output of
	 * formatTopBanner, appendRoleFields and appendOptionRow.
	 */
	private static int mode;
	/**
	 * Raw table entries, indexed by the slot that decode computes. The static initializer sets
	 * this once, and the shown code never reassigns it afterwards.
	 */
	private static final String[] encodedStrings;
	/**
	 * Lazily filled cache that runs parallel to encodedStrings, with 210 slots. A null slot means
	 * that entry has not been decoded yet.
	 */
	private static final String[] decodedStrings;

	// Builds the encoded string table used by decode()
	static{
		// Entries are stored at 0, 1, 2 and so on, in the order the chunks are read, and count
		// always holds the next free slot.
		String[] table = new String[210];
		int count = 0;
		// Resets the shared mode to 0 while the class initializes, so pages use the default layout
		// until setMode is called.
		setMode(0);
		String data = "";
		int dataLength = ""
				.length();
		// Length of the first chunk. After each chunk, the char that follows it in data gives the
		// length of the next chunk (see the charAt calls below).
		char chunkLength = '\t';
		int position = -1;
		readChunks: while( true ){
			// First-pass key. Each char is XORed with this key combined with a mask picked by the
			// char's index. readChunks resets the key to this value on each restart.
			int key = 196;
			position++;
			// position is advanced past the length char before the chunk is cut, so the chunk
			// covers the chunkLength chars that follow it.
			String chunk = data.substring(position, position + chunkLength);
			int pass = -1;
			while( true ){
				int currentPass = pass;
				int previousPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int limit = charCount;
				char[] buffer = chars;
				int keyCopy = key;
				int checkEnd;
				// The starting value of checkEnd only decides whether the end check or the first
				// XOR step runs first. After that the loop alternates between one XOR step and one
				// end check.
				if( charCount <= 1 ){
					checkEnd = 0;
				}else{
					checkEnd = 1;
				}
				while( true ){
					if( checkEnd != 0 ){
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int keyCopy2 = keyCopy;
						limit = limitCopy;
						// Once charIndex reaches the chunk length, every char has been XORed in
						// place and buffer holds the finished entry, which is interned before it
						// is stored.
						if( limitCopy <= charIndex ){
							String decoded = new String(buffer).intern();
							int remaining = limit;
							// pass starts at -1, so entries from the first data source take the
							// default branch. After the switch to the second source, pass is 0 and
							// entries take case 0.
							switch( currentPass ){
								case 0:
									table[count++] = decoded;
									// While more data remains, the next chunk length is read and
									// control falls out of the switch. The lines below then cut
									// the next chunk, still with the second-pass key.
									if( (position += chunkLength) < dataLength ){
										chunkLength = data.charAt(position);
										break;
									}
									// When the second source is exhausted, the table is published
									// and the empty cache allocated. Only then are the two static
									// constants decoded, because decode needs both arrays.
									encodedStrings = table;
									decodedStrings = new String[210];
									defaultWidth = decode(-29137, -13534);
									defaultAlign = decode(-28999, -20344);
									break readChunks;
								default:
									table[count++] = decoded;
									// While more first-pass data remains, readChunks restarts.
									// That resets key to 196 and pass to -1, so every first-pass
									// entry uses the same key.
									if( (position += chunkLength) < dataLength ){
										chunkLength = data.charAt(position);
										continue readChunks;
									}
									// The first source is exhausted, so the loop switches to the
									// second source. The next length becomes 10 (the newline
									// char), and position is reset to -1 so the increment below
									// lands on index 0.
									data = "";
									dataLength = ""
											.length();
									chunkLength = '\n';
									position = -1;
									break;
							}
							// Second-pass key. With pass set to 0, the outer loop repeats with
							// case 0 handling every later entry.
							key = 179;
							position++;
							chunk = data.substring(position, position + chunkLength);
							pass = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					// Transforms one char of buffer in place and advances charIndex. keyCopy is
					// 196 or 179 here, never 0, so the loop always exits after one char and hands
					// control back to the end check.
					int xorKey = keyCopy;
					char[] target = buffer;
					int targetIndex = charIndex;
					while( true ){
						char[] out = target;
						int outIndex = targetIndex;
						int outKey = xorKey;
						char ch = target[targetIndex];
						int mask;
						// The mask repeats every 7 chars. For example, index 9 gives 9 % 7 = 2, so
						// the mask is 2; with key 196 that char is XORed with 196 ^ 2 = 198.
						switch( charIndex % 7 ){
							case 0: mask = 246; break;
							case 1: mask = 228; break;
							case 2: mask = 2; break;
							case 3: mask = 182; break;
							case 4: mask = 14; break;
							case 5: mask = 130; break;
							default: mask = 71; break;
						}
						out[outIndex] = (char) (ch ^ (outKey ^ mask));
						charIndex++;
						if( keyCopy != 0 ){
							checkEnd = 1;
							break;
						}
						xorKey = keyCopy;
						target = buffer;
						targetIndex = keyCopy;
					}
				}
			}
		}
	}
    
	/**
	 * Instantiates a new self registration page.
	 *
	 * @param config the layout config to use
	 * @param rows the option lists of the organization fields
	 * @param user the user object
	 * @param notice the optional notice for the page, or null
	 * @param adminMode if true, the page is shown to an administrator
	 * @param dateKey the date key
	 * @param bundle the message bundle to use
	 * @param hint the optional hint
	 * @param email the email
	 * @param optionKeys the option keys
	 */
	public SelfRegistrationPage( 
			final ContextSettings config, 
			final List<Map<String, String>> rows, 
			final UserAssignment user,
			final String notice, 
			final boolean adminMode, 
			final String dateKey, 
			final MessageBundle bundle, 
			final String hint, 
			final String email, 
			final List<String> optionKeys){
		
		// Passes a decoded string as the third argument of the base constructor. decode can
		// already be used here because the static initializer has run by the time any instance is
		// created.
		super(null, null, decode(-29147, -14820));
		this.rows = rows;
		this.user = user;
		this.notice = notice;
		this.config = config;
		// config must be non-null. The policy is fetched once and kept for the life of the page.
		this.permissions = config.getAccessPolicy();
		this.adminMode = adminMode;
		this.dateKey = dateKey;
		this.bundle = bundle;
		this.hint = hint;
		this.email = email;
		this.optionKeys = optionKeys;
	}	
	
	/**
	 * Writes the page content in a fixed order: an opening fragment, the top banner, the heading,
	 * a separator, the form body and a closing fragment. Each helper appends directly to the same
	 * page buffer, so reordering these calls reorders the HTML.
	 */
	@Override
    public final void formatMainContent(final ViewContext view){
		final StringBuilder html = view.getPageBuffer();
		
		html.append(decode(-29139, 16923));
		
		formatTopBanner( view );
		
		formatHeading( view );
		html.append(decode(-29038, 22471));
		
		formatBody( view );
		
		html.append(decode(-29008, 9564));
    }
        
	/**
	 * Calls datePicker on the jquery helper first, then lets the base class continue its own date
	 * picker setup with the same object.
	 */
	@Override
	protected void initDatePicker( final JQuery jquery, final ViewContext view ){
		jquery.datePicker();
		super.initDatePicker(jquery, view);
	}
	
	/**
	 * In portal mode, a container holding two child divs is written first. A portal page in mode 0
	 * stops there. Non-portal pages, and portal pages in any other mode, then also get the final
	 * banner div; for example, portal mode with mode 1 writes both the container and the banner.
	 */
	@Override
    protected final void formatTopBanner( final ViewContext view ){
		
        final int mode = getMode();
    	
    	if( view.getContextManager().getConfigContext().getSettings().isPortalMode() ){
			final Div div = new Div();
			div.setID(decode(-28945, -1503));
			div.addElement( new Div().setClass(decode(-28960, -18499)) );
			div.addElement( new Div().setClass(decode(-29026, -12650)) );
			view.getPageBuffer().append(div);

			if( mode == 0 ){
				return;
			}
    	}
    	view.getPageBuffer().append( new Div().setClass(decode(-29153, 15210)) );
    }

	/**
	 * Appends the heading: the level header, the length counter and the label row from the helper
	 * methods, then fixed fragments. Two bundle texts go through escapeEcmaScript before they are
	 * placed between fragments, so quotes, backslashes and line breaks in translations are escaped
	 * as inside a JavaScript string literal. The same dividing fragment (id -28982) repeats
	 * between entries.
	 */
	@Override
    protected final void formatHeading( final ViewContext view ){
		final StringBuilder html = view.getPageBuffer();
		html.append(decode(-29159, 4116));
		html.append(decode(-29158, 19117));
		html.append( buildLevelHeader( view ));
		html.append( buildCounterHtml());
		html.append( buildLabelRow());
		html.append(decode(-29118, 22392));
		html.append(decode(-28938, -9379));
		html.append(decode(-28982, 30628));
		html.append(decode(-29125, -29451));
		html.append(decode(-29130, -18960));
		html.append(decode(-28982, 30628));
		html.append(decode(-29001, 28962));
		html.append(decode(-29170, -3223));
		html.append(decode(-28982, 30628));
		html.append(decode(-28933, -19596)
				+ StringEscapeUtils.escapeEcmaScript(view.getBundle().getString(decode(-29021, -32338))) + decode(-29056, -14414));
		html.append(decode(-28982, 30628));
		html.append(decode(-29143, 3307)
				+ StringEscapeUtils.escapeEcmaScript(view.getBundle().getString(decode(-29047, 3124))) + decode(-29056, -14414));
		html.append(decode(-28982, 30628));
		html.append(decode(-29042, 9825));
		html.append("");
		html.append(decode(-29006, -2372));
    }

    @Override
    protected String getTitle(ViewContext view){
    	// Picks the administrator or the self-service resource key. formatBody uses the same pair
    	// of keys for its H2 heading, so the title and the heading always show the same text.
    	return bundle.getString( adminMode ? decode(-29134, -4788) : decode(-29157, 18786));
    }

    /**
     * Builds counter html.
     *
     * @return the HTML
     */
    protected final String buildCounterHtml(){
		// The minimum length is written twice: once as a raw number and once inside the localized
		// text. It is passed to MessageFormat as a String, so it is not number-formatted; a value
		// of 1000 stays 1000 rather than a grouped form such as 1,000.
		final int count = config.getMinimumLength();
	    return  decode(-28993, 4458) + count + decode(-28944, 195) +
	    			MessageFormat.format( bundle.getText(decode(-29041, -6767)), "" + count ) +
					decode(-29030, 18707);
    }

    /**
     * Builds label row.
     *
     * @return the HTML
     */
    protected final String buildLabelRow(){
		// Joins two localized sentences between fixed fragments. Each sentence formats the same
		// pattern key with a different field label as argument {0}.
		return decode(-28971, 23799) + 
				MessageFormat.format( bundle.getText(decode(-28950, 11110)), bundle.getString(decode(-28946, -28558)) ) +
				decode(-28972, -21598) + 
				MessageFormat.format( bundle.getString(decode(-28950, 11110)), bundle.getText(decode(-29146, -4702)) ) +
				decode(-28958, -9311);
    }

    /**
     * Builds level header.
     *
     * @param view the view
     * @return the HTML
     */
    protected final String buildLevelHeader( final ViewContext view ){
        // The level is 9 in author mode and 1 otherwise. It appears both in the wrapper markup and
        // as the argument of the localized text; author mode yields 9 in both places. Passing it
        // as an Integer lets MessageFormat format it as a number, which for single digits shows no
        // grouping.
        final int level = view.getContextManager().getConfigContext().getSettings().isAuthorMode() ? 9 : 1;
        final StringBuilder inner = new StringBuilder();
	    inner.append( MessageFormat.format( 
	    		bundle.getText(decode(-28950, 11110)), 
	    		bundle.getString(decode(-29027, 23081))) );
	    inner.append( decode(-28929, 2442) + MessageFormat.format( bundle.getText(decode(-28975, 25107)), Integer.valueOf(level) ) + "" );
	    return decode(-28969, 25340) + level + decode(-29181, -10068) +
	    		inner + decode(-29030, 18707);
    }
    
    /**
     * Formats the body of the page, including the form.
     *
     * @param view the view
     */
    @Override
    protected final void formatBody( final ViewContext view ){
		// Builds the form top to bottom: hidden inputs, account section, personal fields, extended
		// fields, contact section, organization fields, disclaimer and submit button. Each block
		// opens and closes its rows with fixed fragments around its fields, so a new field belongs
		// between the opening and closing appends of its block.
		final StringBuilder html = view.getPageBuffer();
		final String action = view.getBaseUrl();
		// 4 in mode 0 and 0 otherwise. It is only used below, to decide whether author mode skips
		// the organization fields.
		final int col_offset = getColumnOffset();
		
    	final ContextSettings configContext = view.getContextManager().getConfigContext();
		// Chooses which of two help texts follows the login field.
		final boolean fullEntry = view.getContextManager().getConfigContext().isFullEntry();
		final String heading = bundle.getString( adminMode ? decode(-29134, -4788) : decode(-29157, 18786) );
		
		// Begin the form
		html.append( new H2( heading ));
		html.append(decode(-29113, 2372));
		html.append( action );
		html.append(decode(-29019, 12608));
		// Two fixed hidden inputs are always written first, before any optional hidden input.
		html.append( FormFields.hiddenInput(decode(-28981, 12614), decode(-29032, -31931)));
		html.append( FormFields.hiddenInput(decode(-29055, -17535), decode(-28970, -9922)));

		// The hint is forwarded as a hidden input only when Validate.isBlank rejects it as blank.
		// Otherwise no input is written for it.
		if( !Validate.isBlank( hint ) ){
			html.append( FormFields.hiddenInput( decode(-29114, -198), hint ));
		}
		// Administrators get an extra empty hidden input plus the user's login id as a hidden
		// value with maxlength 15. defaultString turns a null login id into an empty string.
		if( adminMode ){
			html.append( FormFields.hiddenInput(decode(-29036, -25798), "" ));
			html.append( FormFields.hiddenInput(decode(-29184, 10773), StringUtils.defaultString(user.getLoginId())).setMaxlength(15));
		}

		/*----------- Account fields -----------*/
		
		html.append(decode(-29121, 31946));
		html.append(decode(-29109, -22503));
		html.append(decode(-29111, 18290));
		html.append( bundle.getString( adminMode ? decode(-29034, 18326) : decode(-28935, 14165) ));
		html.append(new BR());
		html.append(new BR());
		html.append(decode(-29105, 1651));
		html.append(decode(-29168, 9134));
		
        // The notice row, with its surrounding fragments, is written only when a notice was
        // supplied.
        if( notice != null ){
			html.append(decode(-29109, -22503));
			html.append(decode(-29012, -15673));
			html.append(decode(-28966, -23363));
			html.append(notice);
			html.append(decode(-29014, 16445));
			html.append(decode(-29105, 1651));
			html.append(decode(-29168, 9134));
		}

		html.append(decode(-29109, -22503));
		html.append(decode(-29133, -17340)).append( bundle.getString(decode(-29115, 19681))).append(decode(-29050, -13564));
		// The locale selector is shown only to self-registering users outside portal mode. Its
		// options are built from the locales loaded for the bundle's locale.
		if( !adminMode && !configContext.getSettings().isPortalMode() ){
			html.append(decode(-29154, -27307));
	
			final Select select = ContextBundleUtil.createSelect(
					LocaleCache.toOptions(BundleLoader.load(bundle.getLocale())),
					decode(-28970, -9922),
					decode(-28986, -32087)
				);
			select.setClass(decode(-28984, -24748));
			html.append( select );
	
			html.append(decode(-28937, -3644));
		}
		
		html.append(decode(-29037, -12568)).append(decode(-29044, -30899)).append(decode(-29124, 4128))
			.append( bundle.getString(decode(-29040, -427))).append(decode(-28937, -3644));
		// Self-registering users get the login field and the two password fields. Administrators
		// skip this whole block, since their login id already went out as a hidden input.
		if( !adminMode ){
			String login_value = StringUtils.defaultString(user.getLoginId());
			// A login id equal to the policy's default user id, or equal to a fixed name compared
			// without case, is shown as an empty field instead of being prefilled.
			if( login_value.equals( config.getAccessPolicy().getDefaultUserId() ) ||
				login_value.equalsIgnoreCase( decode(-29045, -31882) ))
			{
				login_value = "";
			}
			// Label and input are built together: maxlength 85, size 30. The label goes into the
			// first cell; the input, after receiving a fixed id, a blur handler and alt text, goes
			// into the next cell.
			final CellPair pair = FormFields.labeledTextField(
					decode(-29184, 10773),
					login_value, 
					85, 
					30, 
					bundle.getString(decode(-29053, 20212))
				);
			
			html.append(decode(-29109, -22503)).append(decode(-29164, -28894)).append(pair.getLabel()).append(decode(-29105, 1651))
				.append(decode(-29000, 11803));
			final Input input = pair.getInput();
			input.setID(decode(-29184, 10773));
			input.setOnBlur( decode(-28987, -31952) );
			input.setAlt( bundle.getString(decode(-29027, 23081)) );
			html.append( input );
			html.append(decode(-29105, 1651));
			html.append( spacerCell());
			html.append(decode(-29016, -7810))
				.append(fullEntry ? bundle.getString(decode(-29002, 28173)) : bundle.getString(decode(-28947, 9349)))
				.append(decode(-29052, 9296))
				.append(decode(-29156, -18239));
		
			// The password minimum comes from the security settings, not from
			// config.getMinimumLength as in buildCounterHtml. It is formatted as an Integer, and
			// the finished hint is written twice, under each password column.
			final String minimum_hint = decode(-29178, -28382) + MessageFormat.format( 
					bundle.getString(decode(-28951, -3912)), 
					Integer.valueOf(view.getContextManager().getSecuritySettings().getMinimumLength()));
			
			final LabeledField first_field = HtmlUtil.labeledField(
					decode(-29135, 25296),
					"",
					bundle.getString(decode(-28955, -12627))
					);
			
			html.append(decode(-29108, 24118)).append(decode(-28995, 2916))
				.append( first_field.getLabel() )
				.append(decode(-29050, -13564))
				.append(decode(-29169, 13124));		
			// Both password inputs use maxlength 85, size 30 and an id equal to their field name.
			// The first takes its alt text from a separate key; the confirm field reuses its label
			// text as alt.
			html.append( first_field.getInput().setMaxlength(85).setSize(30).setAlt( bundle.getString(decode(-29003, 436)) ).setID(decode(-29135, 25296)));
			
			html.append(decode(-29050, -13564));
			html.append( spacerCell() );
			
			final LabeledField confirm_field = HtmlUtil.labeledField(
					decode(-29167, -2673),
					"",
					bundle.getString(decode(-29132, -31684))
					);
			
			html.append(decode(-29141, -24415))
				.append( confirm_field.getLabel() )
				.append(decode(-29050, -13564))
				.append(decode(-28979, -25492));
			html.append( confirm_field.getInput().setMaxlength(85).setSize(30).setAlt( bundle.getString(decode(-29132, -31684)) ).setID(decode(-29167, -2673)));
			html.append(decode(-29050, -13564)).append(decode(-28940, 11052));
			html.append(decode(-28943, -7884)).append(minimum_hint).append(decode(-29050, -13564)).append( spacerCell() )
				.append(decode(-28988, -31237)).append(minimum_hint).append(decode(-28937, -3644));
		}

		/*----------- User information fields -----------*/
		
		html.append(decode(-29109, -22503));
		// First and last name are always shown and passed as required. The fields below depend on
		// the policy's show and require flags instead.
		appendTextRow( 
				/* html */ html, 
				/* title */ bundle.getString(decode(-28946, -28558)),
				/* required */ true, 
				/* value */ user.getFirstName(), 
				/* field */ decode(-28964, 28016), 
				/* size */ 30,
				/* maxlength */ 50
				);
		
		html.append( spacerCell());
		appendTextRow( 
				/* html */ html, 
				/* title */ bundle.getString(decode(-29146, -4702)),
				/* required */ true, 
				/* value */ user.getLastName(), 
				/* field */ decode(-29142, -24954), 
				/* size */ 30,
				/* maxlength */ 50
				);
		
		html.append(decode(-29156, -18239));
		html.append(decode(-29109, -22503));

		// Each optional field follows the same pattern: it is shown only when its show flag is
		// set, and its required argument comes from the matching require method. A spacer cell
		// follows the first field of a pair only when that field is shown.
		if( permissions.showPhone() ){
			appendTextRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-28952, -22964)),
					/* required */ permissions.requirePhone(), 
					/* value */ user.getPhone(), 
					/* field */ decode(-29013, -9736), 
					/* size */ 4, 
					/* maxlength */ 4 
					);			
			html.append( spacerCell());
		}
		
		if( permissions.showPhoneExtension() ){
			appendTextRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-28957, 29585)),
					/* required */ permissions.requirePhoneExtension(), 
					/* value */ user.getMiddleName(), 
					/* field */ decode(-29180, -16703), 
					/* size */ 30,
					/* maxlength */ 50
					);			
		}
		
		html.append(decode(-29156, -18239));
		html.append(decode(-29109, -22503));

		// The birth date uses HtmlUtil.dateInput with required passed as false, whatever
		// requireBirthDate returns.
		if( permissions.showBirthDate() ){
			html.append(decode(-28985, 1566));
			if( permissions.requireBirthDate() ){
				html.append("");
			}
			html.append(decode(-29162, 29375));
			html.append( bundle.getString(decode(-28942, 15393)) ).append(decode(-29149, -8689)).append(decode(-29105, 1651));
			
			html.append(decode(-29000, 11803));
			html.append( HtmlUtil.dateInput(
				/* bundle */ bundle, 
				/* field */ decode(-28963, -31189),
				/* value */ user.getBirthDate(),
				/* required */ false, 
				/* title */ bundle.getString(decode(-28942, 15393))
			));
			html.append(decode(-29105, 1651));
			html.append( spacerCell());
		}
		if( permissions.showHireDate() ){
			html.append(decode(-28985, 1566));
			if( permissions.requireHireDate() ){
				html.append("");
			}
			html.append(decode(-28967, -30862));
			html.append( bundle.getString(decode(-29021, -32338)) ).append(decode(-29149, -8689)).append(decode(-29105, 1651));
			
			html.append(decode(-29000, 11803));
			// Of the fifteen arguments, only the key, size, converted timestamp, enabled flag,
			// calendar factory, the two show flags and the null trigger, title and image values
			// reach the builder.
			html.append( buildDateElement(
				/* blank */ bundle, 
				/* field */ decode(-28986, -32087), 
				/* key */ decode(-29005, 6863), 
				/* value */ dateKey, 
				/* size */ 12, 
				/* timestamp */ EKPDate.toTimestamp( user.getHireDate() ),
				/* enabled */ true,
				/* calendar */ view.calendarFactory(),
				/* show_date */ true,
				/* show_time */ false,
				/* near_period */ null,
				/* submit */ null,
				/* submit_title */ null,
				/* reset_title */ null,
				/* zone */ view.timeZone()
				));
			html.append(decode(-29105, 1651));
		}
		
		html.append(decode(-29156, -18239));
		html.append(decode(-29109, -22503));

		if( permissions.showEmployer() ){
			appendTextRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-29161, 20908)),
					/* required */ permissions.requireEmployer(), 
					/* value */ user.getEmail(), 
					/* field */ decode(-29093, 201), 
					/* size */ 30,
					/* maxlength */ 85
				);
			html.append( spacerCell());
		}
		
		if( permissions.showEmployeeNumber() ){
			appendTextRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-28980, 10256)),
					/* required */ permissions.requireEmployeeNumber(), 
					/* value */ user.getEmployeeNumber(), 
					/* field */ decode(-29179, 25250), 
					/* size */ 15,
					/* maxlength */ 15
				);
		}
		
		html.append(decode(-29156, -18239));
		html.append(decode(-29109, -22503));

		if( permissions.showAffiliation() ){
			appendTextRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-29046, 3407)), 
					/* required */ permissions.requireAffiliation(), 
					/* value */ user.getDisplayName(), 
					/* field */ decode(-29015, -2984), 
					/* size */ 30,
					/* maxlength */ 85
				);
		}
		
		html.append(decode(-29156, -18239));

		/*----------- User extended information fields -----------*/
		
		formatExtendedFields( view );

		/*----------- User contact information fields -----------*/

		appendDateSection( html, view.calendarFactory(), view.timeZone() );
		
		/*----------- Organization fields -----------*/
		
		final StringBuilder additional_click_actions = new StringBuilder();
		
		// In author mode with a column offset the organization fields are skipped
		groups: {
			// Author mode loads the custom form scripts and starts the click actions. In mode 0,
			// col_offset is 4, so the labelled block is left and no organization fields are
			// written. In any other mode, col_offset is 0, so a log entry is written and the
			// organization fields follow.
			if( view.getContextManager().getConfigContext().getSettings().isAuthorMode() ){
				CustomLoader.load( view );
				additional_click_actions.append(decode(-28996, -20214));
				if( col_offset != 0 ){
					break groups;
				}
				ViewContext.log(decode(-29031, -17360));
			}
			html.append(decode(-28973, 8615));
			appendRoleFields( html, configContext );
			html.append(decode(-29110, -19365));
			
			// Appended after the organization rows, so in author mode this action comes after the
			// author action in the submit handler.
			additional_click_actions.append(decode(-29128, -30523));
		}
		
		// Form disclaimer and submit button
		html.append(decode(-29051, -14321));
		html.append(decode(-29016, -7810)).append(bundle.getString(decode(-29029, 10166))).append(decode(-29050, -13564));
		html.append(decode(-28983, 10144)).append(decode(-29011, 10238)).append(bundle.getString(decode(-29117, 29660)))
				.append(decode(-28959, -24045)).append(decode(-29177, 18378)).append(bundle.getString(decode(-29004, 23388)))
				.append(decode(-28959, -24045)).append(decode(-28948, -17990)).append(decode(-29156, -18239));
		
		// The policy picks which of two resource keys labels the submit button.
		final String button_key = 
				permissions.useAlternateSubmitText() ? 
						decode(-28974, -994) :
						decode(-29165, 13089);

		html.append(decode(-28937, -3644));
		html.append(decode(-28941, -14842));
		final Input button = FormFields.buttonInput(decode(-29127, 15941), bundle.getString( button_key ));
		// The handler is the collected actions followed by a fixed suffix. With no author mode and
		// no organization block, only the suffix remains.
		button.setOnClick( additional_click_actions.toString() + decode(-29094, -15186) );
		button.setType(decode(-29140, 3825));
		html.append( button );
		html.append(decode(-28937, -3644));
		html.append(decode(-29010, 8556));
		html.append(decode(-29173, -19579));
		html.append(decode(-29018, 29507));
    } 
	
	/**
	 * Writes the company, department and address rows. Nothing is written when the user has no
	 * address, and that early return covers every getAddress() call below. The section heading
	 * appears only when at least one of eight address-related fields is shown. Company and
	 * department use appendWidthRow; the other fields use appendTextRow.
	 */
	private final void formatExtendedFields( final ViewContext view ){
		if( user.getAddress() == null ){
			return;
		}
		final StringBuilder html = view.getPageBuffer();

		if(	permissions.showAddressLine1() ||
				permissions.showAddressLine2() ||
				permissions.showCity() ||
				permissions.showCounty() ||
				permissions.showState() ||
				permissions.showPostalCode() ||
				permissions.showAddressPhone() ||
				permissions.showFax() )
		{
			html.append(decode(-29009, 14370)).append(decode(-29044, -30899)).append(decode(-29124, 4128)).append(
				bundle.getString(decode(-29129, -3992))).append(decode(-29110, -19365));
		}

		if( permissions.showCompany() ){
			html.append(decode(-29109, -22503));
			appendWidthRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-29025, 14489)),
					/* required */ permissions.requireCompany(), 
					/* value */ user.getAddress().getCompany(), 
					/* field */ decode(-28934, -21375), 
					/* size */ 30,
					/* maxlength */ 50
				);
			
			html.append( spacerCell());
			html.append(decode(-29168, 9134));
		}
		if( permissions.showDepartment() ){
			html.append(decode(-29109, -22503));
			appendWidthRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-29049, 32491)),
					/* required */ permissions.requireDepartment(), 
					/* value */ user.getAddress().getDepartment(), 
					/* field */ decode(-29022, 25427), 
					/* size */ 30,
					/* maxlength */ 50
				);

			html.append(decode(-29168, 9134));
		}
		html.append(decode(-29109, -22503));
		if( permissions.showAddressLine1() ){
			appendTextRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-28998, 17258)),
					/* required */ permissions.requireAddressLine1(), 
					/* value */ user.getAddress().getLine1(), 
					/* field */ decode(-29175, -4906), 
					/* size */ 30,
					/* maxlength */ 50
				);

			html.append( spacerCell());
		}
		if( permissions.showAddressLine2() ){
			appendTextRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-28954, -23902)),
					/* required */ permissions.requireAddressLine2(), 
					/* value */ user.getAddress().getLine2(), 
					/* field */ decode(-29182, -13408), 
					/* size */ 30,
					/* maxlength */ 50
				);
		}
		html.append(decode(-29168, 9134));
		html.append(decode(-29109, -22503));

		// The state is a select whose options come from SelectOptions for the view locale, with
		// the user's current state passed in as the selection. The same field name serves as both
		// name and id.
		if( permissions.showState() ){
			html.append(decode(-28962, 2146));
			if( permissions.requireState() ){
				html.append("");
			}

			final SelectField select = new SelectField(
				decode(-28931, 24166),
				bundle.getString(decode(-29107, 9314)),
				decode(-28931, 24166),
				SelectOptions.build(
						view.getLocale(),
						user.getAddress().getState(),
						bundle
					),
				view.getLocale()
			);
					
			html.append( select.getLabel() ).append(decode(-29106, 13318));
			html.append( select.getSelect().setID( decode(-28931, 24166) ) );
			html.append(decode(-29050, -13564));
			html.append( spacerCell());
		}

		if( permissions.showCity() ){
			appendTextRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-29145, -14885)),
					/* required */ permissions.requireCity(), 
					/* value */ user.getAddress().getCity(), 
					/* field */ decode(-28956, -4038), 
					/* size */ 10,
					/* maxlength */ 10
				);
		}
		html.append(decode(-29168, 9134));
		html.append(decode(-29109, -22503));
				
		if( permissions.showPostalCode() ){
			appendTextRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-28961, 32764)),
					/* required */ permissions.requirePostalCode(), 
					/* value */ user.getAddress().getPostalCode(), 
					/* field */ decode(-28978, -2638), 
					/* size */ 15,
					/* maxlength */ 15
				);

			html.append( spacerCell());
		}
		if( permissions.showPoBox() ){
			appendTextRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-29112, 2166)),
					/* required */ permissions.requirePoBox(), 
					/* value */ user.getAddress().getFax(), 
					/* field */ decode(-29163, -27659), 
					/* size */ 15,
					/* maxlength */ 15
					);
		}
		html.append(decode(-29168, 9134));
		html.append(decode(-29109, -22503));
		if( permissions.showResume() ){
			appendTextRow( 
					/* html */ html, 
					/* title */ bundle.getString(decode(-28989, 22087)),
					/* required */ permissions.requireResume(), 
					/* value */ user.getAddress().getMobile(), 
					/* field */ decode(-29155, -30831), 
					/* size */ 15,
					/* maxlength */ 15
					);
		}
		html.append(decode(-29168, 9134));
	}
	
    /**
     * Append text row.
     *
     * @param builder the string builder, used to build the HTML
     * @param title the title
     * @param required if the tag is marked as required
     * @param value the value
     * @param field the field
     * @param size the size 
     * @param maxlength the maxlength
     */
	private static final void appendTextRow( 
			final StringBuilder builder, 
			final String title,
			final boolean required,
			final String value,
			final String field,
			final int size,
			final int maxlength )
	{
		// Produces two cells, a label cell and an input cell, both using the same alignment value;
		// the input cell also gets a fixed width. The input's id is set to the field name and its
		// alt to the title, so one string both labels and identifies the control. The
		// labeledTextField call receives maxlength before size.
		final TD inner = new TD().setAlign( decode(-29151, -14360) );
		if( required ){
			inner.addElement("");
		}

		final CellPair pair = FormFields.labeledTextField(
				field,
				/* value */ value,
				/* maxlength */ maxlength,
				/* size */ size,
				/* tip */ title
		);
		
		inner.addElement( pair.getLabel() );
		
		final TD outer = new TD().setAlign( decode(-29151, -14360) );
		outer.setWidth( decode(-29152, -13963) );
		
		final Input input = pair.getInput();
		input.setID( field );
		input.setAlt( title );
		outer.addElement( input );
		
		builder.append( inner );
		builder.append( outer );
	}
	
    /**
     * Append width row.
     *
     * @param builder the string builder, used to build the HTML
     * @param title the title
     * @param required if the tag is marked as required
     * @param value the value
     * @param field the field
     * @param size the size 
     * @param maxlength the maxlength
     */
	private static final void appendWidthRow( 
			final StringBuilder builder, 
			final String title,
			final boolean required,
			final String value,
			final String field,
			final int size,
			final int maxlength )
	{
		final TD inner = new TD().setAlign( decode(-29151, -14360) );
		// Differs from appendTextRow only in giving the label cell a width and letting the input
		// cell span 4 columns. A full two-field row is label, input, spacer, label, input, so 1 +
		// 4 cells keep a single wide field aligned with that grid.
		inner.setWidth( decode(-29137, -13534) );
		if( required ){
			inner.addElement("");
		}

		final CellPair pair = FormFields.labeledTextField(
				field,
				/* value */ value,
				/* maxlength */ maxlength,
				/* size */ size,
				/* tip */ title
		);
		
		inner.addElement( pair.getLabel() );
		
		final TD outer = new TD().setAlign( decode(-29151, -14360) );
		outer.setColSpan( 4 );
		outer.setWidth( decode(-29152, -13963) );
		
		final Input input = pair.getInput();
		input.setID( field );
		input.setAlt( title );
		outer.addElement( input );
		
		builder.append( inner );
		builder.append( outer );
	}
	
    /**
     * Append the contact information section.
     *
     * @param builder the string builder, used to build the HTML
     * @param factory the factory
     * @param zone the zone
     */
	private final void appendDateSection( final StringBuilder builder, final CalendarFactory factory, final TimeZone zone ){
		// Writes the contact section: the required first field, then optional secondary email,
		// business id, contact method, offline email, two address lines, two office fields and the
		// contact date. When showSecondaryEmail is set, user.getAddress() must be non-null,
		// because its value is read from the address without a check.
		builder.append(decode(-29037, -12568)).append(decode(-29044, -30899)).append(decode(-29124, 4128))
			.append( bundle.getString(decode(-29131, -1784)))
			.append(decode(-28937, -3644));

		builder.append(decode(-29109, -22503));

		// Always shown and passed as required. The value comes from the email field, not from the
		// user object.
		appendTextRow( 
				/* html */ builder, 
				/* title */ bundle.getString(decode(-28991, -1412)),
				/* required */ true, 
				/* value */ email == null ? "" : email, 
				/* field */ decode(-29136, -12794), 
				/* size */ 30,
				/* maxlength */ 50
			);
		
		builder.append( spacerCell() );
		builder.append(decode(-28953, 4804)).append(bundle.getString(decode(-28965, -26268))).append(decode(-28937, -3644));

		builder.append(decode(-29109, -22503));

		if( permissions.showSecondaryEmail() ){
			appendTextRow( 
					/* html */ builder, 
					/* title */ bundle.getString(decode(-28932, -24535)), 
					/* required */ permissions.isSecondaryEmailRequired(), 
					/* value */ user.getAddress().getSecondaryEmail(), 
					/* field */ decode(-29017, 5579), 
					/* size */ 30,
					/* maxlength */ 50
				);
			builder.append( spacerCell() );
		}
		
		if( permissions.showBusinessId() ){
			appendTextRow( 
					/* html */ builder, 
					/* title */ bundle.getString(decode(-29172, 11898)), 
					/* required */ permissions.requireBusinessId(), 
					/* value */ user.getEmployeeNumber(), 
					/* field */ decode(-29033, -14606), 
					/* size */ 15,
					/* maxlength */ 15
				);
		}
		
		builder.append(decode(-29168, 9134));
		builder.append(decode(-29109, -22503));
		
		// The contact method uses appendOptionRow, whose options are the bundle texts of
		// optionKeys. The user's job title is compared with those texts to mark the selected
		// option.
		if( permissions.showContactMethod() ){
			appendOptionRow( 
					/* html */ builder,
					/* title */ bundle.getString(decode(-29174, -5303)),
					/* required */ permissions.requireContactMethod(),
					/* value */ user.getJobTitle(), 
					/* field */ decode(-29043, 2260),
					/* flags_bundle */ bundle,
					/* optionKeys */ optionKeys
				);
			
			builder.append( spacerCell() );
		}
		
		if( permissions.showOfflineEmail() ){
			appendTextRow( 
					/* html */ builder, 
					/* title */ bundle.getString(decode(-28990, 22630)), 
					/* required */ permissions.requireOfflineEmail(), 
					/* value */ user.getDepartment(), 
					/* field */ decode(-29171, -30678), 
					/* size */ 30,
					/* maxlength */ 85
				);
		}
		
		builder.append(decode(-29156, -18239));
		builder.append(decode(-29109, -22503));

		if( permissions.showStreetAddress() ){
			appendTextRow( 
					/* html */ builder, 
					/* title */ bundle.getString(decode(-28997, 22784)),
					/* required */ permissions.requireStreetAddress(), 
					/* value */ user.getManagerName(), 
					/* field */ decode(-29138, -9353), 
					/* size */ 30,
					/* maxlength */ 85
				);			
			builder.append( spacerCell() );
		}
		
		if( permissions.showRegAddress2() ){
			appendTextRow( 
					/* html */ builder, 
					/* title */ bundle.getString(decode(-29023, -24528)),
					/* required */ permissions.requireRegAddress2(), 
					/* value */ user.getAddress2(), 
					/* field */ decode(-29116, -1984), 
					/* size */ 30,
					/* maxlength */ 85
				);
		}
		
		builder.append(decode(-29156, -18239));
		builder.append(decode(-29109, -22503));

		if( permissions.showOfficeCountry() ){
			appendTextRow( 
					/* html */ builder, 
					/* title */ bundle.getString(decode(-29183, 6949)), 
					/* required */ permissions.requireOfficeCountry(), 
					/* value */ user.getSupervisorName(), 
					/* field */ decode(-29039, -26426), 
					/* size */ 30,
					/* maxlength */ 85
				);
			
			builder.append( spacerCell() );
		}
		
		if( permissions.showOfficeCity() ){
			appendTextRow( 
					/* html */ builder, 
					/* title */ bundle.getString(decode(-28968, 11557)), 
					/* required */ permissions.requireOfficeCity(), 
					/* value */ user.getSupervisorEmail(), 
					/* field */ decode(-29048, -21828), 
					/* size */ 30,
					/* maxlength */ 85
				);
		}
			
		builder.append(decode(-29156, -18239));
		builder.append(decode(-29109, -22503));

		// Uses the same date builder as the hire date but with its own picker key. The user's hire
		// date is passed directly as the timestamp, without EKPDate.toTimestamp.
		if( permissions.showContactDate() ){

			builder.append(decode(-28985, 1566));
			if( permissions.requireContactDate() ){
				builder.append("");
			}

			builder.append(decode(-29035, -21233));
			builder.append( bundle.getString(decode(-29047, 3124)) ).append(decode(-29149, -8689)).append(decode(-29105, 1651));

			builder.append(decode(-29166, -188));
			builder.append( buildDateElement(
					/* blank */ bundle, 
					/* field */ decode(-28986, -32087), 
					/* key */ decode(-29119, -13838), 
					/* value */ dateKey, 
					/* size */ 12, 
					/* timestamp */ user.getHireDate(),
					/* enabled */ true,
					/* calendar */ factory,
					/* show_date */ true,
					/* show_time */ false,
					/* near_period */ null,
					/* submit */ null,
					/* submit_title */ null,
					/* reset_title */ null,
					/* zone */ zone
					));
			
			builder.append(decode(-29105, 1651));
			builder.append( spacerCell() );
		}
	}

	/**
	 * Append the organization fields, two to a row.
	 *
	 * @param html the html to append to
	 * @param configContext the context
	 */
    private final void appendRoleFields( final StringBuilder html, final ContextSettings configContext ){
    	// Writes up to five organization fields, two per row. The section heading appears when any
    	// of levels 1 to 4 is shown, or level 8 in portal mode. Each shown field is a select of
    	// its rows entries, or a plain text field when its drop-down is disabled or the mode is
    	// not 0.
    	final int mode = getMode();
    	if( 
    		permissions.showOrgLevel1() ||
    		permissions.showOrgLevel2() ||
    		permissions.showOrgLevel3() ||
    		permissions.showOrgLevel4() ||
    		( configContext.getSettings().isPortalMode() && permissions.showOrgLevel8() ))
    	{
			html.append(decode(-29037, -12568)).append(decode(-29044, -30899)).append(decode(-29124, 4128))
					.append( bundle.getString(decode(-28994, 316)) )
					.append(decode(-28937, -3644));
			
			final String header = bundle.getString(decode(-29028, -9628));
			// The extra header is skipped when the lookup is blank or returns the lookup key
			// itself, so a bundle holding only the key text adds nothing.
			if( !Validate.isBlank( header ) && !header.equals(decode(-29028, -9628)) ){
				html.append(decode(-28930, -22556)).append( new Em( header ) ).append(decode(-28937, -3644));
			}
		}
		
		// count numbers only the fields that are shown, so row pairing skips hidden levels. For
		// example, with levels 1, 2 and 4 shown: level 1 opens a row (count 0), level 2 joins it
		// after a spacer (count 1), and level 4 opens the next row (count 2).
		int count = 0;
		for( int ii = 0; ii < rows.size(); ++ii ){
			if( isFieldEnabled(ii) ){
				if( count % 2 == 0 ){
					html.append(decode(-29120, 11447))
						.append(decode(-29137, -13534)).append(decode(-29124, 4128));
					
					// Outside mode 0, even a field that opens a row also gets the spacer and
					// second-cell markup.
					if( mode != 0 ){
						html.append( spacerCell() );
						html.append(decode(-29007, 17493)).append(decode(-29137, -13534)).append(decode(-29124, 4128));
					}
				}else{
					html.append( spacerCell() );
					html.append(decode(-29007, 17493)).append(decode(-29137, -13534)).append(decode(-29124, 4128));
				}

				// Maps the index to a level number: indexes 0 to 3 become 1 to 4, and index 4
				// becomes 8. These match the label codes 101 to 104 and 108 used below.
				html.append(decode(-28936, -29943)).append(ii == 4 ? 8 : ii + 1).append(decode(-29124, 4128));
				String key = null;
				switch( ii ){
				case 0:
					if( permissions.requireOrgLevel1() ){
						html.append("");
					}
					// The label is fetched twice: once kept in key, for the select title and the
					// text field's alt, and once written into the label cell.
					key = OrganizationLevelNames.label(bundle.getLocale(), 101);
					html.append( OrganizationLevelNames.label(bundle.getLocale(), 101));
					break;
				case 1:
					if( permissions.requireOrgLevel2() ){
						html.append("");
					}
					key = OrganizationLevelNames.label(bundle.getLocale(), 102);
					html.append( OrganizationLevelNames.label(bundle.getLocale(), 102));
					break;
				case 2:
					if( permissions.requireOrgLevel3() ){
						html.append("");
					}
					key = OrganizationLevelNames.label(bundle.getLocale(), 103);
					html.append( OrganizationLevelNames.label(bundle.getLocale(), 103));
					break;
				case 3:
					if( permissions.requireOrgLevel4() ){
						html.append("");
					}
					key = OrganizationLevelNames.label(bundle.getLocale(), 104);
					html.append( OrganizationLevelNames.label(bundle.getLocale(), 104));
					break;
				case 4:
					if( permissions.requireOrgLevel8() ){
						html.append("");
					}
					key = OrganizationLevelNames.label(bundle.getLocale(), 108);
					html.append( OrganizationLevelNames.label(bundle.getLocale(), 108));
					break;
				default:
					break;
				}

				html.append(decode(-29149, -8689));
				html.append(decode(-29126, 27873)).append(decode(-29152, -13963)).append(decode(-29124, 4128));

				// In mode 0, each case stops at its own level. In any other mode the cases fall
				// through, so every index ends on level 8's drop-down switch and value; for
				// example, index 1 reads levels 2, 3, 4 and 8 and keeps level 8's values.
				boolean enabled = true;
				String selected = "";
				// Outside mode 0 the cases fall through to the last level
				switch( ii ){
				case 0: 
					enabled = config.orgLevel1DropDown.isEnabled();
					selected = user.getOrgLevelValue(1);
					if( mode == 0 ){
						break;
					}
				case 1:
					enabled = config.orgLevel2DropDown.isEnabled();
					selected = user.getOrgLevelValue(2);
					if( mode == 0 ){
						break;
					}
				case 2: 
					enabled = config.orgLevel3DropDown.isEnabled();
					selected = user.getOrgLevelValue(3);
					if( mode == 0 ){
						break;
					}
				case 3: 
					enabled = config.orgLevel4DropDown.isEnabled();
					selected = user.getOrgLevelValue(4);
					if( mode == 0 ){
						break;
					}
				case 4: 
					enabled = config.orgLevel8DropDown.isEnabled();
					selected = user.getOrgLevelValue(8);
					break;
				default:
					break;
				}

				// The select's name and id both carry the level number, and its title is the level
				// label when one was found.
				if( enabled ){	
					html.append(decode(-28976, 12256)).append( ii == 4 ? 8 : ii + 1).append(decode(-28939, 4968))
						.append( ii == 4 ? 8 : ii + 1).append(" ");
					if( key != null ){
						html.append(decode(-29176, -13178)).append( key ).append("");
					}
					html.append("");

					// Each map entry becomes an option. When the user has no value (selected is
					// null), the entry with an empty name is marked; otherwise the entry whose
					// name equals selected is marked. Outside mode 0, a matched entry is written
					// twice and the loop stops after the first entry.
					for( final Map.Entry<String,String> entry : rows.get( ii ).entrySet() ){
						final String name = entry.getKey();
						final String value = entry.getValue();
						option: {
							if( selected == null && name.equals("") ){
								html.append(decode(-28977, -1671)).append( name ).append( decode(-29160, -24537) ).append( value );
								if( mode == 0 ){
									break option;
								}
							}
							if( name.equals( selected ) ){
								html.append(decode(-28977, -1671)).append( name ).append( decode(-29160, -24537) ).append( value );
								if( mode != 0 ){
									html.append(decode(-28977, -1671)).append( name ).append( decode(-29124, 4128) ).append( value );
								}
							}else{
								html.append(decode(-28977, -1671)).append( name ).append( decode(-29124, 4128) ).append( value );
							}
						}
						if( mode != 0 ){
							break;
						}
					}
					html.append(decode(-29144, -28685));
				}
				// A text input is added when the drop-down is disabled, and in modes other than 0
				// also after an enabled select. It carries the selected value, maxlength 1000, and
				// the level number in both its name and id.
				if( !enabled || mode != 0 ){
					html.append(HtmlUtil.plainTextField(decode(-29148, -21460) + (ii==4?8:ii+1), selected, ""
							).getInput()
							.setMaxlength(1000).setAlt( key == null ? "" : key ).setID( decode(-29148, -21460) + (ii==4?8:ii+1)
							));
				}
				// The closing markup depends on whether this field was the first or the second of
				// its row. Outside mode 0, a first field also closes its own row.
				if( count % 2 == 0 ){
					html.append(decode(-29050, -13564));
					if( mode != 0 ){
						html.append(decode(-28937, -3644));
					}
				}else{
					html.append(decode(-28937, -3644));
				}
				++count;
			}
			// Outside mode 0, the loop stops after index 0, so at most the level 1 field is
			// rendered.
			if( mode != 0 ){
				break;
			}
		}
	}

	/**
	 * Maps positions 0 to 4 onto the show flags for levels 1 to 4 and 8. Any other index is
	 * treated as hidden.
	 */
	private final boolean isFieldEnabled( final int index ){
		final boolean result;
		switch( index ){
		case 0: result = permissions.showOrgLevel1(); break;
		case 1: result = permissions.showOrgLevel2(); break;
		case 2: result = permissions.showOrgLevel3(); break;
		case 3: result = permissions.showOrgLevel4(); break;
		case 4: result = permissions.showOrgLevel8(); break;
		default: result = false; break;
		}
		return result;
	}
	
    /**
     * Spacer cell.
     *
     * @return the cell
     */
    private static final TD spacerCell(){
		// Empty cell with a fixed width, placed between the two fields of a row.
		return new TD().setWidth(decode(-29122, -25692));
    }
    
    /**
     * Builds a date element with a date picker.
     *
     * @param blank the bundle providing the locale
     * @param field unused
     * @param key the name of the picker
     * @param value unused
     * @param size the size to render the date field
     * @param timestamp the timestamp to render
     * @param enabled if the field should be user-editable
     * @param calendar the calendar factory to use
     * @param show_date passed to the picker
     * @param show_time passed to the picker
     * @param near_period unused
     * @param submit the optional submission script
     * @param submit_title the optional submission script title
     * @param reset_title the optional reset title
     * @param zone the time zone, unused
     * @return the element
     */
	private static Element buildDateElement(
			final ResourceBundle blank,
			final String field,
			final String key,
			final String value,
			final int size,
			final Timestamp timestamp,
			final boolean enabled,
			final CalendarFactory calendar,
			final boolean show_date,
			final boolean show_time,
			final String near_period,
			final String submit,
			final String submit_title,
			final String reset_title,
			final TimeZone zone )
	{
		// Only the key, size, timestamp, enabled flag, trigger id, image title and image URL are
		// set on FieldDefaults. The locale for build comes from the passed bundle.
		final FieldDefaults builder = new FieldDefaults(key);
		builder.setMaxLength( size );
		builder.setTimestamp( timestamp );
		builder.setParseValue( enabled );
		builder.setTriggerId( submit );
		builder.setImageTitle( submit_title );
		builder.setImageUrl( reset_title );
		return builder.build( calendar, blank.getLocale(), show_date, show_time, null );
	}
	
	/**
	 * Tells the base page which page type it renders.
	 */
	@Override
	protected PageType getPageType(){
		return PageType.SELF_REG;
	}
    
    /**
     * Append select rows.
     *
     * @param html the html to append to
     * @param title the title
     * @param required if the field is required
     * @param key the selected value
     * @param field the field
     * @param flags_bundle the flags bundle
     * @param list the list
     */
	private static final void appendOptionRow( 
			final StringBuilder html, 
			final String title,
			final boolean required,
			final String key,
			final String field,
			final ResourceBundle flags_bundle,
			final List<String> list ){	
		
		// offset is 4 in mode 0 and 0 otherwise, so mode 0 lists every key in list while other
		// modes stop after the first. Each key is looked up in flags_bundle, and the text found
		// serves as both option value and visible text. ResourceBundle.getString throws
		// MissingResourceException for a missing key.
		final int offset = getColumnOffset();
		
		html.append(decode(-29169, 13124));
		html.append( title ).append( required ? "" : "" );
		html.append(decode(-29169, 13124));
		html.append(decode(-29024, -25994) + field + "");
		html.append(decode(-29150, -22187) + flags_bundle.getString(decode(-29020, 26806)) + decode(-28959, -24045));

		for( final String flag : list ){
			final String value = flags_bundle.getString( flag );
			html.append(decode(-28992, -30423) + value + decode(-29123, -29137));
			// Marks the option whose bundle text equals the passed key, so matching is done on the
			// translated text.
			if( value.equals( key ) ){
				html.append(decode(-28949, 14316));
			}
			html.append( "" + value + decode(-28959, -24045) );
			if( offset == 0 ){
				break;
			}
		}
		
		html.append(decode(-29144, -28685));	
		html.append(decode(-29050, -13564));
	}
	
	/**
	 * Sets the rendering mode shared by all pages.
	 *
	 * @param x the mode
	 */
	public static void setMode( final int x ){
		// The value lives in a static field, so it affects every page rendered afterwards, not
		// only one instance.
		SelfRegistrationPage.mode = x;
	}
	
	/**
	 * Returns the shared mode that the layout decisions in this class read.
	 */
	public static int getMode(){
		return mode;
	}
	
	/**
	 * Derives the column offset from the shared mode: 4 for mode 0 and 0 for any other value.
	 */
	public static int getColumnOffset(){
		if( getMode() == 0 ){
			return 4;
		}
		return 0;
	}

	// Decodes and caches an entry of the string table
	private static String decode( final int id, final int seed ){
		// The id is XORed with a fixed mask and cut to 16 bits to give the slot. For example,
		// -29137 is 0xFFFF8E2F, and XOR with 0xFFFF8E8B gives 0xA4, which is slot 164.
		int slot = (id ^ 0xffff8e8b) & 0xffff;
		// The cache is keyed by slot only, so the seed matters only on the first call for a slot.
		// Every call with the same id must therefore pass the same seed, as this class does.
		if( decodedStrings[slot] == null ){
			char[] chars = encodedStrings[slot].toCharArray();
			int keyByte;
			// The low byte of the entry's first char selects a base value from a 256-way switch,
			// which both keys below then start from.
			switch( chars[0] & 0xff ){
				case 0: keyByte = 231; break;
				case 1: keyByte = 236; break;
				case 2: keyByte = 65; break;
				case 3: keyByte = 157; break;
				case 4: keyByte = 115; break;
				case 5: keyByte = 98; break;
				case 6: keyByte = 238; break;
				case 7: keyByte = 119; break;
				case 8: keyByte = 172; break;
				case 9: keyByte = 76; break;
				case 10: keyByte = 246; break;
				case 11: keyByte = 96; break;
				case 12: keyByte = 60; break;
				case 13: keyByte = 41; break;
				case 14: keyByte = 53; break;
				case 15: keyByte = 10; break;
				case 16: keyByte = 147; break;
				case 17: keyByte = 156; break;
				case 18: keyByte = 46; break;
				case 19: keyByte = 205; break;
				case 20: keyByte = 251; break;
				case 21: keyByte = 187; break;
				case 22: keyByte = 59; break;
				case 23: keyByte = 42; break;
				case 24: keyByte = 141; break;
				case 25: keyByte = 155; break;
				case 26: keyByte = 70; break;
				case 27: keyByte = 79; break;
				case 28: keyByte = 132; break;
				case 29: keyByte = 82; break;
				case 30: keyByte = 118; break;
				case 31: keyByte = 142; break;
				case 32: keyByte = 40; break;
				case 33: keyByte = 36; break;
				case 34: keyByte = 30; break;
				case 35: keyByte = 171; break;
				case 36: keyByte = 52; break;
				case 37: keyByte = 112; break;
				case 38: keyByte = 33; break;
				case 39: keyByte = 174; break;
				case 40: keyByte = 44; break;
				case 41: keyByte = 140; break;
				case 42: keyByte = 3; break;
				case 43: keyByte = 18; break;
				case 44: keyByte = 244; break;
				case 45: keyByte = 222; break;
				case 46: keyByte = 250; break;
				case 47: keyByte = 245; break;
				case 48: keyByte = 186; break;
				case 49: keyByte = 117; break;
				case 50: keyByte = 188; break;
				case 51: keyByte = 173; break;
				case 52: keyByte = 152; break;
				case 53: keyByte = 14; break;
				case 54: keyByte = 217; break;
				case 55: keyByte = 105; break;
				case 56: keyByte = 164; break;
				case 57: keyByte = 61; break;
				case 58: keyByte = 189; break;
				case 59: keyByte = 27; break;
				case 60: keyByte = 110; break;
				case 61: keyByte = 7; break;
				case 62: keyByte = 50; break;
				case 63: keyByte = 161; break;
				case 64: keyByte = 162; break;
				case 65: keyByte = 210; break;
				case 66: keyByte = 178; break;
				case 67: keyByte = 253; break;
				case 68: keyByte = 203; break;
				case 69: keyByte = 81; break;
				case 70: keyByte = 221; break;
				case 71: keyByte = 128; break;
				case 72: keyByte = 176; break;
				case 73: keyByte = 72; break;
				case 74: keyByte = 202; break;
				case 75: keyByte = 114; break;
				case 76: keyByte = 87; break;
				case 77: keyByte = 34; break;
				case 78: keyByte = 148; break;
				case 79: keyByte = 232; break;
				case 80: keyByte = 66; break;
				case 81: keyByte = 138; break;
				case 82: keyByte = 133; break;
				case 83: keyByte = 241; break;
				case 84: keyByte = 177; break;
				case 85: keyByte = 230; break;
				case 86: keyByte = 35; break;
				case 87: keyByte = 121; break;
				case 88: keyByte = 224; break;
				case 89: keyByte = 13; break;
				case 90: keyByte = 94; break;
				case 91: keyByte = 100; break;
				case 92: keyByte = 212; break;
				case 93: keyByte = 193; break;
				case 94: keyByte = 12; break;
				case 95: keyByte = 180; break;
				case 96: keyByte = 146; break;
				case 97: keyByte = 28; break;
				case 98: keyByte = 113; break;
				case 99: keyByte = 1; break;
				case 100: keyByte = 29; break;
				case 101: keyByte = 165; break;
				case 102: keyByte = 249; break;
				case 103: keyByte = 239; break;
				case 104: keyByte = 56; break;
				case 105: keyByte = 73; break;
				case 106: keyByte = 24; break;
				case 107: keyByte = 136; break;
				case 108: keyByte = 106; break;
				case 109: keyByte = 80; break;
				case 110: keyByte = 38; break;
				case 111: keyByte = 37; break;
				case 112: keyByte = 240; break;
				case 113: keyByte = 47; break;
				case 114: keyByte = 5; break;
				case 115: keyByte = 8; break;
				case 116: keyByte = 91; break;
				case 117: keyByte = 151; break;
				case 118: keyByte = 67; break;
				case 119: keyByte = 69; break;
				case 120: keyByte = 254; break;
				case 121: keyByte = 126; break;
				case 122: keyByte = 92; break;
				case 123: keyByte = 84; break;
				case 124: keyByte = 63; break;
				case 125: keyByte = 54; break;
				case 126: keyByte = 108; break;
				case 127: keyByte = 195; break;
				case 128: keyByte = 102; break;
				case 129: keyByte = 209; break;
				case 130: keyByte = 0; break;
				case 131: keyByte = 200; break;
				case 132: keyByte = 99; break;
				case 133: keyByte = 58; break;
				case 134: keyByte = 74; break;
				case 135: keyByte = 227; break;
				case 136: keyByte = 223; break;
				case 137: keyByte = 62; break;
				case 138: keyByte = 145; break;
				case 139: keyByte = 22; break;
				case 140: keyByte = 213; break;
				case 141: keyByte = 77; break;
				case 142: keyByte = 9; break;
				case 143: keyByte = 191; break;
				case 144: keyByte = 182; break;
				case 145: keyByte = 78; break;
				case 146: keyByte = 16; break;
				case 147: keyByte = 101; break;
				case 148: keyByte = 17; break;
				case 149: keyByte = 204; break;
				case 150: keyByte = 43; break;
				case 151: keyByte = 104; break;
				case 152: keyByte = 184; break;
				case 153: keyByte = 103; break;
				case 154: keyByte = 235; break;
				case 155: keyByte = 19; break;
				case 156: keyByte = 111; break;
				case 157: keyByte = 228; break;
				case 158: keyByte = 243; break;
				case 159: keyByte = 129; break;
				case 160: keyByte = 130; break;
				case 161: keyByte = 51; break;
				case 162: keyByte = 125; break;
				case 163: keyByte = 197; break;
				case 164: keyByte = 25; break;
				case 165: keyByte = 168; break;
				case 166: keyByte = 211; break;
				case 167: keyByte = 214; break;
				case 168: keyByte = 149; break;
				case 169: keyByte = 225; break;
				case 170: keyByte = 206; break;
				case 171: keyByte = 179; break;
				case 172: keyByte = 39; break;
				case 173: keyByte = 247; break;
				case 174: keyByte = 194; break;
				case 175: keyByte = 134; break;
				case 176: keyByte = 124; break;
				case 177: keyByte = 23; break;
				case 178: keyByte = 83; break;
				case 179: keyByte = 198; break;
				case 180: keyByte = 181; break;
				case 181: keyByte = 144; break;
				case 182: keyByte = 90; break;
				case 183: keyByte = 131; break;
				case 184: keyByte = 196; break;
				case 185: keyByte = 95; break;
				case 186: keyByte = 137; break;
				case 187: keyByte = 208; break;
				case 188: keyByte = 26; break;
				case 189: keyByte = 169; break;
				case 190: keyByte = 234; break;
				case 191: keyByte = 89; break;
				case 192: keyByte = 116; break;
				case 193: keyByte = 2; break;
				case 194: keyByte = 201; break;
				case 195: keyByte = 167; break;
				case 196: keyByte = 122; break;
				case 197: keyByte = 31; break;
				case 198: keyByte = 68; break;
				case 199: keyByte = 127; break;
				case 200: keyByte = 71; break;
				case 201: keyByte = 20; break;
				case 202: keyByte = 88; break;
				case 203: keyByte = 120; break;
				case 204: keyByte = 215; break;
				case 205: keyByte = 166; break;
				case 206: keyByte = 192; break;
				case 207: keyByte = 57; break;
				case 208: keyByte = 11; break;
				case 209: keyByte = 159; break;
				case 210: keyByte = 252; break;
				case 211: keyByte = 248; break;
				case 212: keyByte = 150; break;
				case 213: keyByte = 143; break;
				case 214: keyByte = 48; break;
				case 215: keyByte = 75; break;
				case 216: keyByte = 4; break;
				case 217: keyByte = 123; break;
				case 218: keyByte = 135; break;
				case 219: keyByte = 199; break;
				case 220: keyByte = 153; break;
				case 221: keyByte = 233; break;
				case 222: keyByte = 190; break;
				case 223: keyByte = 6; break;
				case 224: keyByte = 218; break;
				case 225: keyByte = 237; break;
				case 226: keyByte = 85; break;
				case 227: keyByte = 207; break;
				case 228: keyByte = 97; break;
				case 229: keyByte = 170; break;
				case 230: keyByte = 226; break;
				case 231: keyByte = 55; break;
				case 232: keyByte = 160; break;
				case 233: keyByte = 49; break;
				case 234: keyByte = 21; break;
				case 235: keyByte = 154; break;
				case 236: keyByte = 175; break;
				case 237: keyByte = 216; break;
				case 238: keyByte = 32; break;
				case 239: keyByte = 158; break;
				case 240: keyByte = 219; break;
				case 241: keyByte = 185; break;
				case 242: keyByte = 45; break;
				case 243: keyByte = 242; break;
				case 244: keyByte = 15; break;
				case 245: keyByte = 109; break;
				case 246: keyByte = 139; break;
				case 247: keyByte = 220; break;
				case 248: keyByte = 64; break;
				case 249: keyByte = 163; break;
				case 250: keyByte = 255; break;
				case 251: keyByte = 107; break;
				case 252: keyByte = 86; break;
				case 253: keyByte = 183; break;
				case 254: keyByte = 229; break;
				default: keyByte = 93; break;
			}
			int base = keyByte;
			// The even key is the seed's low byte minus the base, wrapped into 0 to 255. For
			// example, seed -13534 is 0xCB22, so the low byte is 34; with a base of 231 this gives
			// 34 - 231 + 256 = 59.
			int evenKey = (seed & 0xff) - base;
			if( evenKey < 0 ){
				evenKey += 256;
			}
			// The odd key uses bits 8 to 15 of the seed in the same way. For -13534 that byte is
			// 0xCB, which is 203.
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if( oddKey < 0 ){
				oddKey += 256;
			}
			// Even and odd positions use separate rolling keys. Each key is updated from the char
			// just produced, so an entry must be read from its start.
			for( int pos = 0; pos < chars.length; pos++ ){
				int parity = pos % 2;
				int index = pos;
				char ch = chars[index];
				if( parity == 0 ){
					chars[index] = (char) (ch ^ evenKey);
					// Rotates the key right by 3 bits within a byte, then XORs it with the
					// produced char. For example, 59 rotated becomes 103 before the XOR.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				}else{
					chars[index] = (char) (ch ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			// The interned result is stored so later calls return the same String instance.
			decodedStrings[slot] = new String(chars).intern();
		}
		return decodedStrings[slot];
	}
}
