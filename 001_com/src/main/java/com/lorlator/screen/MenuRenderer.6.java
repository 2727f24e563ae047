package com.lorlator.screen;

import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.assessment.OrganizationIndex;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.util.PageWriter;
import com.lorlator.view.PageContext;

/**
 * A final class with only static members. Rendering depends entirely on the arguments passed in.
 */
public final class MenuRenderer {
    
    /**
     * This constant and the two below it are not read by renderPage.
     */
    public static final int MAX_MENU_ENTRIES = 100;
    public static final int DEFAULT_CAPACITY = 100;
    public static final int ALL_VALUE = 101;
    
    /**
     * Appends the menu page to the caller's builder and returns nothing. Only mode 5 produces
     * output; any other mode leaves the builder untouched. The builder is written to in place, so
     * whatever the caller put there before stays in front of the menu.
     */
    public static final void renderPage(StringBuilder stringBuilderReference, UserSession userSessionReference, int mode, ContextManager contextManagerReference, PageContext pageContextReference) {
        
        // Read once before the switch and used only after PageWriter.end in mode 5.
        String menuValue = contextManagerReference.getConfig().getValue(userSessionReference.getProfile(), "");
        // Every access test below compares a level with the ordinal of AccessLevel.NO_ACCESS using
        // a strict greater-than. Any level above none therefore shows the item, and the level
        // reached beyond that makes no difference here. This relies on NO_ACCESS's position in the
        // enum, so reordering AccessLevel changes what is shown.
        AccessRights accessRightsRef = userSessionReference.getAccessRights();
        // The context path is placed in front of almost every link in this page. If it is empty,
        // the links start with whatever follows it.
        String attributeValue = contextManagerReference.getContextPath();
        
        switch (mode) {
            
            case 5:
                
                // begin must come before any other append in this mode, and the matching
                // PageWriter.end call after the last section closes the block.
                PageWriter.begin(stringBuilderReference);
                stringBuilderReference.append(decodeText(-18131, 27627));
                stringBuilderReference.append(decodeText(-17804, -8231));
                stringBuilderReference.append(decodeText(-18173, 27867));
                stringBuilderReference.append(decodeText(-17849, 20400));
                stringBuilderReference.append(decodeText(-17678, -20156));
                stringBuilderReference.append(decodeText(-17985, -28999));
                // The configured title is concatenated between two fixed fragments and inserted as
                // is. This method does no escaping of it.
                stringBuilderReference.append(decodeText(-18100, 22042)+contextManagerReference.getConfig().getTitle()+decodeText(-18118, -5902));
                stringBuilderReference.append(decodeText(-17937, 16638));
                stringBuilderReference.append(decodeText(-17796, 32649));
                stringBuilderReference.append(decodeText(-18128, 32690));
                stringBuilderReference.append(decodeText(-17545, -21661));
                stringBuilderReference.append(decodeText(-18034, 5956));
                stringBuilderReference.append(decodeText(-17895, -6931));
                stringBuilderReference.append(decodeText(-18082, -8722));
                stringBuilderReference.append(decodeText(-18038, -13072));
                stringBuilderReference.append(decodeText(-17911, -23096));
                stringBuilderReference.append(decodeText(-18106, -21099));
                
                stringBuilderReference.append(decodeText(-17602, -10307));
                stringBuilderReference.append(decodeText(-17425, 25533));
                stringBuilderReference.append(decodeText(-17418, 26205));
                stringBuilderReference.append(decodeText(-17763, 31507));    
                stringBuilderReference.append(decodeText(-17930, 3734));
                stringBuilderReference.append(decodeText(-18123, -4548));
                stringBuilderReference.append(decodeText(-17897, -25101));
                
                stringBuilderReference.append(decodeText(-17892, -27998));
                stringBuilderReference.append(decodeText(-17745, 14495));
                stringBuilderReference.append(decodeText(-17727, 11734));
                stringBuilderReference.append(decodeText(-18101, 23040));
                stringBuilderReference.append(decodeText(-17634, -31512));
                
                
                stringBuilderReference.append(decodeText(-17787, 1860));
                stringBuilderReference.append(decodeText(-17429, -16119));
                stringBuilderReference.append(decodeText(-17818, 14425));
                stringBuilderReference.append(decodeText(-17902, -22842));
                stringBuilderReference.append(decodeText(-17939, 21292));
                stringBuilderReference.append(decodeText(-17752, -11215));
                stringBuilderReference.append(decodeText(-18096, -20762));
                stringBuilderReference.append(decodeText(-17738, 22867));
                stringBuilderReference.append(decodeText(-17774, 2985));
                stringBuilderReference.append(decodeText(-17891, -20007));
                stringBuilderReference.append(decodeText(-17615, 711));
                stringBuilderReference.append(decodeText(-18122, 23134));
                
                // This is the same call as the first append after begin, so the same text appears
                // twice in the output.
                stringBuilderReference.append(decodeText(-18131, 27627));
                stringBuilderReference.append(decodeText(-17464, 16783));
                stringBuilderReference.append(decodeText(-17603, 11408));
                stringBuilderReference.append(decodeText(-17581, -12932));
                stringBuilderReference.append(decodeText(-17539, 25968));
                stringBuilderReference.append(decodeText(-17931, -19309));
                stringBuilderReference.append(decodeText(-17894, 12243));
                stringBuilderReference.append(decodeText(-17409, 30746));
                
                stringBuilderReference.append(decodeText(-17665, -22355));
                stringBuilderReference.append(decodeText(-18073, 30355));

                stringBuilderReference.append(decodeText(-18361, -6421));
                stringBuilderReference.append(decodeText(-18120, -16508));
                stringBuilderReference.append(decodeText(-17522, -986));
                stringBuilderReference.append(decodeText(-17812, -26794));
                stringBuilderReference.append(decodeText(-18170, -7198));
                stringBuilderReference.append(decodeText(-17814, 30060));
                stringBuilderReference.append(decodeText(-17794, -29784));
                stringBuilderReference.append(decodeText(-17882, 11652));
                stringBuilderReference.append(decodeText(-17456, 21353));
                stringBuilderReference.append(decodeText(-17954, 24382));
                stringBuilderReference.append(decodeText(-17491, 20172));
                stringBuilderReference.append(decodeText(-17596, 30315));
                stringBuilderReference.append(decodeText(-17946, -3967));
                
                stringBuilderReference.append(decodeText(-17431, -3145));
                stringBuilderReference.append(decodeText(-17643, 6855));
                stringBuilderReference.append(decodeText(-17450, -13002));
                stringBuilderReference.append(decodeText(-17866, 4424));
                
                // Read from the profile each time the page renders.
                String userHomeTx = userSessionReference.getProfile().getHomeTx();
                // The home link comes from the transaction named by the profile's home setting,
                // resolved through the page context rather than built from the context path.
                stringBuilderReference.append(decodeText(-18059, -29788)).append(pageContextReference.getTransactionUrl(userHomeTx)).append(decodeText(-17490, -24918));
                stringBuilderReference.append(decodeText(-17561, 17043)).append(attributeValue).append(decodeText(-18141, -17220)); 
                
                stringBuilderReference.append(decodeText(-17980, 30211)).append(attributeValue).append(decodeText(-17821, 31470)).append(decodeText(-17784, -8354));
                stringBuilderReference.append(decodeText(-17942, -18223)).append(attributeValue).append(decodeText(-17872, 5351)).append(decodeText(-17784, -8354));
                stringBuilderReference.append(decodeText(-18368, 23562)).append(attributeValue).append(decodeText(-17994, 11176)).append(decodeText(-17784, -8354));
                
                stringBuilderReference.append(decodeText(-17943, 28820)).append(attributeValue).append(decodeText(-17887, -29460));
                
                // Review and manage links depend on the user's menu access levels
                if (accessRightsRef.getLevel(Permissions.AccessRight.REVIEW_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                	stringBuilderReference.append(decodeText(-18029, 7824)).append(attributeValue).append(decodeText(-17970, 19257));
                }
                if (accessRightsRef.getLevel(Permissions.AccessRight.MANAGE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {                
                	stringBuilderReference.append(decodeText(-17969, -32666)).append(attributeValue).append(decodeText(-17684, -22660));
                }
                
                // The config render result is built on every call for this session and context and
                // placed between two fixed fragments. Its output is not cached here.
                stringBuilderReference.append(decodeText(-18146, 10392)+contextManagerReference.getConfig().render(userSessionReference, contextManagerReference)+decodeText(-17507, 14345)).append(decodeText(-17784, -8354));
                stringBuilderReference.append(decodeText(-18175, 1546)).append(decodeText(-17805, 3121));
                
                stringBuilderReference.append(decodeText(-17606, 11287));
                stringBuilderReference.append(decodeText(-17521, 8149));
                stringBuilderReference.append(decodeText(-18060, 17159));
                
                stringBuilderReference.append(decodeText(-17460, 10839)).append(attributeValue).append(decodeText(-18097, -16308));
                stringBuilderReference.append(decodeText(-18344, -17573)).append(attributeValue).append(decodeText(-17550, -14503));
                stringBuilderReference.append(decodeText(-17858, -22339)).append(attributeValue).append(decodeText(-17448, 1926));
                stringBuilderReference.append(decodeText(-17822, 14484)).append(attributeValue).append(decodeText(-18018, -15745));
                stringBuilderReference.append(decodeText(-17578, 23089)).append(attributeValue).append(decodeText(-17838, -13414));
                stringBuilderReference.append(decodeText(-18047, 416)).append(attributeValue).append(decodeText(-18135, 3790));
                stringBuilderReference.append(decodeText(-17995, -16753)).append(attributeValue).append(decodeText(-17635, 6215));
                
                stringBuilderReference.append(decodeText(-17606, 11287));
                stringBuilderReference.append(decodeText(-17704, -16759));
                stringBuilderReference.append(decodeText(-17880, -24471));
                
                stringBuilderReference.append(decodeText(-18169, -10264)).append(attributeValue).append(decodeText(-17747, -24107));
                stringBuilderReference.append(decodeText(-17557, 14679)).append(attributeValue).append(decodeText(-17662, -19800));
                
                stringBuilderReference.append(decodeText(-17606, 11287));
                
                // Reviews section - shown only with REVIEW_MENU access
            	if (accessRightsRef.getLevel(Permissions.AccessRight.REVIEW_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {                	
            		// Every section follows the same layout: a heading, the shared opening
            		// fragment, the links, then the shared closing fragment. A new section should
            		// keep that sequence so the pairs stay balanced.
            		stringBuilderReference.append(decodeText(-18024, 25773));
            		stringBuilderReference.append(decodeText(-17880, -24471));
            		if (accessRightsRef.getLevel(Permissions.AccessRight.ORGANIZATION_REVIEW.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17960, -18509)).append(attributeValue).append(decodeText(-18136, 10584));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.GROUP_REVIEW.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {            		
            			stringBuilderReference.append(decodeText(-17765, 6376)).append(attributeValue).append(decodeText(-17965, -4998));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.DIRECT_APPRAISER_REVIEW.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17992, -25689)).append(attributeValue).append(decodeText(-18002, 16868));            		
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.ENROLLMENT_APPROVAL.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17809, -24269)).append(attributeValue).append(decodeText(-17915, 27500));
            		}
                    // The instructor link needs two things: the INSTRUCTOR right and a true result
                    // from InstructorMenuItem.isAvailable for this session and the current
                    // settings. Having the right alone is not enough.
                    if (accessRightsRef.getLevel(Permissions.AccessRight.INSTRUCTOR.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                    	if (InstructorMenuItem.isAvailable(userSessionReference, contextManagerReference.getSettings())) {
                    		stringBuilderReference.append(decodeText(-17593, -5533)).append(attributeValue).append(decodeText(-17780, -213));                    	
                    	}
                    }
            		// This closes the reviews section. It sits inside the REVIEW_MENU check, so it
            		// is written only when the matching opening fragment was.
            		stringBuilderReference.append(decodeText(-17606, 11287));
            	}
            	
            	// Everything up to the closing brace of this block, including the later sections
            	// whose links have no checks of their own, appears only when MANAGE_MENU is above
            	// no access. A user without it gets none of those sections, even though those
            	// inner links are not gated individually.
            	if (accessRightsRef.getLevel(Permissions.AccessRight.MANAGE_MENU.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {            		
            		stringBuilderReference.append(decodeText(-17687, 12145));
            		stringBuilderReference.append(decodeText(-17880, -24471));
            		if (accessRightsRef.getLevel(Permissions.AccessRight.CATALOG_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-18140, 8680)).append(attributeValue).append(decodeText(-18074, -16515));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.EXAM_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17982, -316)).append(attributeValue).append(decodeText(-18057, -5374));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.USER_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-18149, 5446)).append(attributeValue).append(decodeText(-17421, -3847));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.NEWS_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
                    	stringBuilderReference.append(decodeText(-18129, -11319)).append(attributeValue).append(decodeText(-17443, 26482));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.COMMUNITY_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17467, 25232)).append(attributeValue).append(decodeText(-17637, 11426));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.COMPETENCY_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17764, 25735)).append(attributeValue).append(decodeText(-18075, -14008));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.REPORT_MANAGER.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17447, 14831)).append(attributeValue).append(decodeText(-18351, 13317));
            		}
            		if (accessRightsRef.getLevel(Permissions.AccessRight.SYSTEM_ADMINISTRATION.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
            			stringBuilderReference.append(decodeText(-17810, -22778)).append(attributeValue).append(decodeText(-18042, -10110));
            		}
            		// This closes the management links list. The sections after it still sit
            		// inside the MANAGE_MENU block.
            		stringBuilderReference.append(decodeText(-17606, 11287));
            		
            		// This section and the five that follow it have no access check of their own
            		// beyond MANAGE_MENU.
            		stringBuilderReference.append(decodeText(-17422, 27588));
            		stringBuilderReference.append(decodeText(-17880, -24471));
					stringBuilderReference.append(decodeText(-18108, -17945)).append(attributeValue).append(decodeText(-17714, 13025));
					stringBuilderReference.append(decodeText(-17823, 14945)).append(attributeValue).append(decodeText(-17799, -28597));
					stringBuilderReference.append(decodeText(-17672, -46)).append(attributeValue).append(decodeText(-17559, 14264));
					stringBuilderReference.append(decodeText(-17606, 11287));
					
					stringBuilderReference.append(decodeText(-17514, -31782));
					stringBuilderReference.append(decodeText(-17880, -24471));
					// Unlike the other links, this one adds a "?" and the OrganizationIndex query
					// string between the context path and the closing fragment. The fragment that
					// follows is appended after that query string.
					stringBuilderReference.append(decodeText(-18048, -9593)).append(attributeValue).append("?" + OrganizationIndex.queryString() + decodeText(-17619, 6630));
					stringBuilderReference.append(decodeText(-17598, 14224)).append(attributeValue).append(decodeText(-17544, -28694));
					stringBuilderReference.append(decodeText(-17617, 25672)).append(attributeValue).append(decodeText(-17519, -15525));
					stringBuilderReference.append(decodeText(-18347, -10210)).append(attributeValue).append(decodeText(-17530, 15813));
					stringBuilderReference.append(decodeText(-17606, 11287));
					
					stringBuilderReference.append(decodeText(-17435, 15466));
					stringBuilderReference.append(decodeText(-17880, -24471));
					stringBuilderReference.append(decodeText(-18091, -377)).append(attributeValue).append(decodeText(-17547, -14468));
					stringBuilderReference.append(decodeText(-17441, 6386)).append(attributeValue).append(decodeText(-17875, -25137));
					stringBuilderReference.append(decodeText(-18119, -7939)).append(attributeValue).append(decodeText(-18023, -9223));
					stringBuilderReference.append(decodeText(-17671, -8967)).append(attributeValue).append(decodeText(-17638, -7859));
					stringBuilderReference.append(decodeText(-18130, 22150)).append(attributeValue).append(decodeText(-18081, -27352));
					stringBuilderReference.append(decodeText(-18107, -23512)).append(attributeValue).append(decodeText(-17675, 22708));
					stringBuilderReference.append(decodeText(-17606, 11287));

            		stringBuilderReference.append(decodeText(-18338, 4913));
            		stringBuilderReference.append(decodeText(-17880, -24471));
            		stringBuilderReference.append(decodeText(-17778, -17451)).append(attributeValue).append(decodeText(-17841, -2768));
            		stringBuilderReference.append(decodeText(-17607, -1845)).append(attributeValue).append(decodeText(-17412, -32259));
            		stringBuilderReference.append(decodeText(-17542, 15567)).append(attributeValue).append(decodeText(-17505, -28459));
            		stringBuilderReference.append(decodeText(-17606, 11287));
            		
            		stringBuilderReference.append(decodeText(-17703, 3527));
            		stringBuilderReference.append(decodeText(-17880, -24471));
            		stringBuilderReference.append(decodeText(-17827, -7317)).append(attributeValue).append(decodeText(-18054, -15033));
					stringBuilderReference.append(decodeText(-17578, 23089)).append(attributeValue).append(decodeText(-17912, 13982));
					stringBuilderReference.append(decodeText(-17606, 11287));
					
					stringBuilderReference.append(decodeText(-18033, -6454));
					stringBuilderReference.append(decodeText(-17880, -24471));
					stringBuilderReference.append(decodeText(-18360, -20867)).append(attributeValue).append(decodeText(-17695, -4139));
					stringBuilderReference.append(decodeText(-18153, 12506)).append(attributeValue).append(decodeText(-17457, -4184));
					stringBuilderReference.append(decodeText(-17473, -20385)).append(attributeValue).append(decodeText(-17623, -16469));
					stringBuilderReference.append(decodeText(-17783, -12202)).append(attributeValue).append(decodeText(-17855, -6580));
					stringBuilderReference.append(decodeText(-17496, 11870)).append(attributeValue).append(decodeText(-17585, -717));
					stringBuilderReference.append(decodeText(-17512, -18501)).append(attributeValue).append(decodeText(-17850, 23930));
					stringBuilderReference.append(decodeText(-17606, 11287));

					stringBuilderReference.append(decodeText(-17925, 14617));
					stringBuilderReference.append(decodeText(-17880, -24471));
					stringBuilderReference.append(decodeText(-17458, 22940)).append(attributeValue).append(decodeText(-18086, 13519));
					stringBuilderReference.append(decodeText(-17463, -23721)).append(attributeValue).append(decodeText(-17830, 14150));
					stringBuilderReference.append(decodeText(-17606, 11287));
					
					stringBuilderReference.append(decodeText(-17628, 23561));
					stringBuilderReference.append(decodeText(-17880, -24471));
					stringBuilderReference.append(decodeText(-17945, 25091)).append(attributeValue).append(decodeText(-18115, -12432));
					stringBuilderReference.append(decodeText(-17845, 2020)).append(attributeValue).append(decodeText(-17414, 31941));
					stringBuilderReference.append(decodeText(-17959, 25101)).append(attributeValue).append(decodeText(-17917, -2846));
					stringBuilderReference.append(decodeText(-18076, 31899)).append(attributeValue).append(decodeText(-17486, -2845));
					stringBuilderReference.append(decodeText(-18102, 6597)).append(attributeValue).append(decodeText(-18339, 27909));
					stringBuilderReference.append(decodeText(-18013, -30426)).append(attributeValue).append(decodeText(-17691, 10351));
					stringBuilderReference.append(decodeText(-17606, 11287));
            		
            	}
                
                // end closes the block opened by begin. It runs whether or not the review or
                // manage sections were written.
                PageWriter.end(stringBuilderReference);                
                
                // The configured value read at the start is appended here, after PageWriter.end,
                // so it lands outside the block that begin and end enclose. Moving this above the
                // end call would put it inside the page body instead.
                stringBuilderReference.append(PageWriter.wrap(menuValue+decodeText(-18088, 24759))); 
                
                // A plain line break separates the wrapped config value from the hidden form.
                stringBuilderReference.append("\n");
                
				// The hidden form goes last, after the wrapped config value and the newline. It is
				// therefore also outside the begin/end block, and changing this order changes
				// where the form lands in the output.
				appendHiddenCsrfForm(stringBuilderReference, decodeText(-17916, -25808), pageContextReference);
                break;
                
            // Unknown modes are silently ignored. No exception is raised and nothing is appended.
            default:
                break;
        }
    }
}
