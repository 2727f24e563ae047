package com.lorlator.screen;

import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.permission.Permission;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserContext;
import com.lorlator.util.HtmlFactory;
import com.lorlator.util.HtmlWriter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.tag.ContentTag;

/**
 * Static navigation-menu builders; every output string comes from decodeText, so the markup is
 * fixed per call pair and only access rights, profile and URL helpers vary the result.
 */
public final class MenuRenderer
{
	public static final int DEFAULT_PAGE_SIZE = 100;

	public static final int FLAG_ON = 1;

	public static final int ANY_VALUE = 100;

	/**
	 * Builds the navigation menu, showing each entry only when the user has access to it.
	 * 
	 * @param sbHtml bufferul HTML in care se scrie meniul
	 * @param uctx contextul utilizatorului curent
	 * @param vctx contextul de afisare curent
	 */
	public static final void appendNavigation(final StringBuilder sbHtml, final UserContext uctx, final ViewContext vctx)
	{
		// The context manager is taken from the view context here, while appendLayoutNavigation
		// receives it as a separate argument.
		ContextManager contextManager = vctx.getContextManager();
		AccessRights accessRights = uctx.getAccessRights();
		decodeText(-21629, -2292);
		
		// All icon and image paths below are built by prefixing this web path, so a profile with a
		// different web path changes every icon URL.
		String webLink = contextManager.getUrlHelper().getWebPath(uctx.getProfile(), decodeText(-21904, 13888)); 

		// The begin/end block registers each label with its two icon paths; the menu items below
		// reuse the same label and second path, so the pairs must stay in step.
		HtmlWriter.begin(sbHtml);
		
		HtmlWriter.addEntry(sbHtml, decodeText(-21692, 31726) , webLink + decodeText(-22106, 20613) , webLink + decodeText(-21614, 20175)   );
		HtmlWriter.addEntry(sbHtml, decodeText(-21690, -26214) , webLink + decodeText(-22133, -22169) , webLink + decodeText(-22070, -15674)    );
		HtmlWriter.addEntry(sbHtml, decodeText(-21636, 24408) , webLink + decodeText(-21720, 4230) , webLink + decodeText(-21905, -31255) );
		HtmlWriter.addEntry(sbHtml, decodeText(-21626, 8317) , webLink + decodeText(-21971, -32614) , webLink + decodeText(-22019, 20088));
		HtmlWriter.addEntry(sbHtml, decodeText(-22033, 11935) , webLink + decodeText(-21685, -28579) , webLink + decodeText(-21874, 21777) );
		HtmlWriter.addEntry(sbHtml, decodeText(-21949, -28514) , webLink + decodeText(-21818, -3388) , webLink + decodeText(-21598, -31687) );
		HtmlWriter.addEntry(sbHtml, decodeText(-21802, 14157) , webLink + decodeText(-21590, 24216) , webLink + decodeText(-21556, 10133) );
		HtmlWriter.addEntry(sbHtml, decodeText(-22210, 24821) , webLink + decodeText(-21815, -2902) , webLink + decodeText(-22101, -9040));
		
		HtmlWriter.end(sbHtml);

		sbHtml.append(decodeText(-21735, -10588));
		sbHtml.append(decodeText(-21982, -21164));
		sbHtml.append(decodeText(-21735, -10588));
		
		// navigation
		sbHtml.append(decodeText(-21893, -340));
		sbHtml.append(new ContentTag(webLink + decodeText(-22169, 27286) , 0 , decodeText(-21585, -24369) ));
		sbHtml.append(decodeText(-22048, -8778));
		sbHtml.append(decodeText(-21893, -340));
		// Home
		
		if (accessRights.getLevel(Permission.HOME_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) 
		{
			// The Home link points at the profile's own home transaction, resolved through the
			// view context, rather than at a fixed URL as the other items do.
			final String homeTx = uctx.getProfile().getHomeTx();
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-22367, -31333) , decodeText(-21692, 31726) , webLink +decodeText(-21614, 20175), vctx.getTransactionUrl(homeTx), decodeText(-21629, -2292));
	
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// Catalog 
		if (accessRights.getLevel(Permission.CATALOG_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) 
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-22237, 10602) , decodeText(-21690, -26214) , webLink + decodeText(-22070, -15674)  ,  contextManager.getUrl(decodeText(-22103, 24531)) , decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}


		
		// CURRENT_LEARNING_MODULES
		if (accessRights.getLevel(Permission.CURRENT_LEARNING_MODULES.getCode()) > AccessLevel.NO_ACCESS.ordinal()) 
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-22271, 10431) , decodeText(-21636, 24408) , webLink + decodeText(-21905, -31255), contextManager.getUrl(decodeText(-21891, -18981)), decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// MY_APPRAISAL
		if (accessRights.getLevel(Permission.MY_APPRAISAL.getCode()) > AccessLevel.NO_ACCESS.ordinal())
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-21541, -30043) , decodeText(-22210, 24821) , webLink + decodeText(-22101, -9040),  contextManager.getUrl(decodeText(-21770, -16346)) , decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// COMMUNICATE_MENU
		if (accessRights.getLevel(Permission.COMMUNICATE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal())
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-22137, -19163) , decodeText(-21626, 8317) , webLink + decodeText(-22019, 20088) , contextManager.getUrl(decodeText(-22122, -24314)), decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// PREFERENCES_MENU
		if (accessRights.getLevel(Permission.PREFERENCES_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal())
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-21654, -2668) , decodeText(-22033, 11935) , webLink + decodeText(-21874, 21777) , contextManager.getUrl(decodeText(-21811, 14305)), decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// REVIEW_MENU
		if (accessRights.getLevel(Permission.REVIEW_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal())
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-22069, -29789) , decodeText(-21949, -28514) , webLink + decodeText(-21598, -31687) , contextManager.getUrl(decodeText(-21884, 13436)), decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}

		// Manage
		if (accessRights.getLevel(Permission.MANAGE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal())
		{
			// Manage is the last item, so it is followed by the block's closing markup instead of
			// the per-item separator used by the others.
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-21593, -1617) , decodeText(-21802, 14157) , webLink + decodeText(-21556, 10133) ,   contextManager.getUrl(decodeText(-22090, -816)) , decodeText(-21629, -2292));
			sbHtml.append(decodeText(-22048, -8778));
		}
		
		// The trailing content tag and closing markup are always written, whatever access the user
		// has, so the block is balanced even when no item appears.
		sbHtml.append(decodeText(-21893, -340));
		sbHtml.append(new ContentTag(webLink + decodeText(-22046, -18951) , 0 , decodeText(-22265, -14362)));
		sbHtml.append(decodeText(-22048, -8778));
		sbHtml.append(decodeText(-22063, -10004));
	}
	
	/**
	 * Builds the layout navigation menu, showing each entry only when the user has access to it.
	 * 
	 * @param sbHtml bufferul HTML in care se scrie meniul
	 * @param uctx contextul utilizatorului curent
	 * @param contextManager managerul de context
	 * @param viewCtx contextul de afisare curent
	 */
	public static final void appendLayoutNavigation(final StringBuilder sbHtml, final UserContext uctx, final ContextManager contextManager, ViewContext viewCtx)
	{
		// Access rights are read once at the start, so every menu check in this method sees the
		// same rights object even if they change while the HTML is built.
		AccessRights accessRights = uctx.getAccessRights();
		decodeText(-21629, -2292);
		
		// Every icon path below is webLink plus a fixed suffix; if getWebPath returns a path
		// without a trailing separator, the suffixes must supply it.
		String webLink = contextManager.getUrlHelper().getWebPath(uctx.getProfile(), decodeText(-21904, 13888));

		// The entries written between begin and end pair a label with two icon paths; the same
		// label/icon pairs are reused by the menu items below, so changing one side alone makes
		// them disagree.
		HtmlWriter.begin(sbHtml);
		
		HtmlWriter.addEntry(sbHtml, decodeText(-21692, 31726) , webLink + decodeText(-22106, 20613) , webLink + decodeText(-21614, 20175)   );
		HtmlWriter.addEntry(sbHtml, decodeText(-21690, -26214) , webLink + decodeText(-22133, -22169) , webLink + decodeText(-22070, -15674)   );
		HtmlWriter.addEntry(sbHtml, decodeText(-21636, 24408) , webLink + decodeText(-22141, -14815) , webLink + decodeText(-21537, -29661) );
		HtmlWriter.addEntry(sbHtml, decodeText(-21626, 8317) ,webLink + decodeText(-21571, 14229) , webLink + decodeText(-21539, 11692));
		
		final int displayedMail = Layout.getState();
		
		HtmlWriter.addEntry(sbHtml, decodeText(-22033, 11935) , webLink + decodeText(-22174, 23289) , webLink + decodeText(-21563, -7412)  );
		HtmlWriter.addEntry(sbHtml, decodeText(-21949, -28514) ,webLink + decodeText(-21937, -20353), webLink + decodeText(-21725, -29778) );
		HtmlWriter.addEntry(sbHtml, decodeText(-21802, 14157) , webLink + decodeText(-21685, -28579) , webLink + decodeText(-21874, 21777) );
		HtmlWriter.addEntry(sbHtml, decodeText(-22210, 24821) , webLink + decodeText(-21818, -3388) , webLink + decodeText(-21598, -31687) );
		HtmlWriter.addEntry(sbHtml, decodeText(-22058, 30434) ,webLink + decodeText(-21518, -13554), webLink + decodeText(-22184, -7744) );
		HtmlWriter.addEntry(sbHtml, decodeText(-22163, 10151) ,webLink + decodeText(-21870, -2651),webLink + decodeText(-22249, 14057) );
		HtmlWriter.addEntry(sbHtml, decodeText(-21791, -32715) , webLink + decodeText(-21590, 24216) , webLink + decodeText(-21556, 10133) );
		HtmlWriter.addEntry(sbHtml, decodeText(-22194, 17014) ,webLink + decodeText(-21661, -27052)  ,webLink + decodeText(-21727, 20585));
		HtmlWriter.addEntry(sbHtml, decodeText(-21694, -9115) , webLink + decodeText(-21951, -16362) , webLink + decodeText(-21533, 2641)  );
		
		HtmlWriter.end(sbHtml);

		sbHtml.append(decodeText(-21735, -10588));
		sbHtml.append(decodeText(-21982, -21164));
		sbHtml.append(decodeText(-21735, -10588));
		
		// navigation
		sbHtml.append(decodeText(-21893, -340));
		sbHtml.append(new ContentTag(webLink + decodeText(-22169, 27286) , 0 , decodeText(-21585, -24369) ));
		sbHtml.append(decodeText(-22048, -8778));
		sbHtml.append(decodeText(-21893, -340));
		
		// Home
		if (accessRights.getLevel(Permission.HOME_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal())
		{
			final String homeTx = uctx.getProfile().getHomeTx();
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-22367, -31333) , decodeText(-21692, 31726) , webLink + decodeText(-21614, 20175), viewCtx.getTransactionUrl(homeTx), decodeText(-21629, -2292));
			
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// Catalog 
		if (accessRights.getLevel(Permission.CATALOG_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) 
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-22237, 10602) , decodeText(-21690, -26214) , webLink + decodeText(-22070, -15674)  , contextManager.getUrl(decodeText(-22091, -1979)), decodeText(-22155, -7508));
			sbHtml.append(decodeText(-21670, 3944));
		}

		
		// CURRENT_LEARNING_MODULES
		if (accessRights.getLevel(Permission.CURRENT_LEARNING_MODULES.getCode()) > AccessLevel.NO_ACCESS.ordinal())
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-22271, 10431) , decodeText(-21636, 24408) , webLink + decodeText(-21537, -29661), contextManager.getUrl(decodeText(-21891, -18981)), decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// COMMUNICATE_MENU
		if (accessRights.getLevel(Permission.COMMUNICATE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal())
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-21993, 17384) , decodeText(-21626, 8317), webLink +  decodeText(-21539, 11692) , contextManager.getUrl(decodeText(-21958, -29920)), decodeText(-21797, 28432));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// This entry and the next are gated on COMMUNICATE_MENU, not on a permission of their own,
		// so they show and hide together with the communicate item.
		if (accessRights.getLevel(Permission.COMMUNICATE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) 
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-21634, -2705), decodeText(-22033, 11935),   webLink + decodeText(-21563, -7412), contextManager.getUrl(decodeText(-21823, -9576)), decodeText(-21883, 9082));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		if (accessRights.getLevel(Permission.COMMUNICATE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal())
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-21851, -25555) , decodeText(-21949, -28514) , webLink + decodeText(-21725, -29778) ,contextManager.getUrl(decodeText(-21574, 6521)), decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// PREFERENCES_MENU
		if (accessRights.getLevel(Permission.PREFERENCES_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal())
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-21654, -2668) , decodeText(-21802, 14157) , webLink + decodeText(-21874, 21777) , contextManager.getUrl(decodeText(-21811, 14305)), decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// REVIEW_MENU
		if (accessRights.getLevel(Permission.REVIEW_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal())
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-22069, -29789) , decodeText(-22210, 24821), webLink + decodeText(-21598, -31687) ,contextManager.getUrl(decodeText(-21884, 13436)), decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// These two entries are gated on HOME_MENU and both link to the profile's home
		// transaction, so they appear exactly when the Home item does.
		if (accessRights.getLevel(Permission.HOME_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) 
		{
			final String homeTx = uctx.getProfile().getHomeTx();
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-21820, 192) , decodeText(-22058, 30434) , webLink + decodeText(-22184, -7744), viewCtx.getTransactionUrl(homeTx), decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		if (accessRights.getLevel(Permission.HOME_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) 
		{
			final String homeTx = uctx.getProfile().getHomeTx();
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-22269, -19321) ,decodeText(-22163, 10151) , webLink + decodeText(-22249, 14057)  ,viewCtx.getTransactionUrl(homeTx), decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// Manage
		if (accessRights.getLevel(Permission.MANAGE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal())
		{
			HtmlFactory.appendMenuItem(sbHtml, decodeText(-21593, -1617) , decodeText(-21791, -32715) , webLink + decodeText(-21556, 10133)  , contextManager.getUrl(decodeText(-22090, -816)), decodeText(-21629, -2292));
			sbHtml.append(decodeText(-21670, 3944));
		}
		
		// This item has no access check and always renders; its target comes from buildUrl on the
		// current user and context manager.
		HtmlFactory.appendMenuItem(sbHtml,decodeText(-21741, -8104) ,decodeText(-22194, 17014) ,webLink + decodeText(-21727, 20585) , contextManager.getUrlHelper().buildUrl(uctx, contextManager) , decodeText(-21853, 15303));
		sbHtml.append(decodeText(-21670, 3944));
		
		// The link target is "#", so the action relies on the hidden CSRF form appended right
		// after it; keep the two together and in this order.
		HtmlFactory.appendMenuLink(sbHtml,decodeText(-21576, 22935) ,decodeText(-21694, -9115) ,webLink + decodeText(-21533, 2641) ,"#" ,decodeText(-22168, -10903) ,decodeText(-21917, -25608));
		appendCsrfHiddenForm(sbHtml, decodeText(-21684, -15089) , viewCtx);
		// Closes the block opened before the Home item; every item inside is followed by its own
		// separator, unlike appendNavigation, where Manage closes the block itself.
		sbHtml.append(decodeText(-22048, -8778));
		
		sbHtml.append(decodeText(-21893, -340));
		sbHtml.append(new ContentTag(webLink + decodeText(-22046, -18951) , 0 , decodeText(-22265, -14362)));
		sbHtml.append(decodeText(-22048, -8778));
		sbHtml.append(decodeText(-22063, -10004));
		
		// Any non-zero state from Layout.getState() triggers the call below; the state is read
		// once, partway through the method, and that value is used here after all markup has been
		// appended.
		if(displayedMail != 0)
		{
			ViewContext.processArgs(new String[2]);
		}
	}
	
}
