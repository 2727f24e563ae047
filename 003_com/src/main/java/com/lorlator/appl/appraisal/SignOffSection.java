/*
 * Builds the sign-off section of an appraisal with a fixed title and kind, then prunes it: if its
 * groups hold a sign-off form with reply disabled, the right-to-reply item is taken out of its
 * group. Both lookups share one scan over groups and items, and the static block sets the title
 * before any constructor runs.
 */
package com.lorlator.appl.appraisal;

import java.util.Iterator;
import java.util.List;

public class SignOffSection extends BaseSection
{

    public SignOffSection(List<ItemGroup> list)
    {
        // The base constructor must run first so that getGroups holds the groups the two lookups
        // search.
        super(list, SECTION_TITLE, RecordKind.SIGN_OFF, true);
        AppraisalForm appraisalform = findSignOff();
        // With no sign-off form, or with reply enabled, the groups are left as given.
        if(appraisalform != null && !appraisalform.isReplyEnabled())
        {
            RightToReplyItem righttoreplyitem = findRightToReply();
            // The item is removed from the list returned by the group named by its own group id.
            if(righttoreplyitem != null)
                getGroup(righttoreplyitem.getGroupId()).getItems().remove(righttoreplyitem);
        }
    }

    /**
     * Returns the first RIGHT_TO_REPLY item in group then item order, or null; when getToken
     * returns null, both loops stop after one pass, so only the first item of the first group is
     * checked.
     */
    public RightToReplyItem findRightToReply()
    {
        String token = AppraisalSection.getToken();
        Iterator groupIterator = getGroups().iterator();
        while(groupIterator.hasNext())
        {
            ItemGroup itemgroup = (ItemGroup)groupIterator.next();
            if(itemgroup.getItems() != null)
            {
                Iterator itemIterator = itemgroup.getItems().iterator();
                do
                {
                    if(!itemIterator.hasNext())
                        break;
                    AppraisalSection appraisalsection = (AppraisalSection)itemIterator.next();
                    if(appraisalsection.getType() == SectionType.RIGHT_TO_REPLY)
                        return (RightToReplyItem)appraisalsection;
                } while(token != null);
            }
            if(token == null)
                break;
        }
        return null;
    }

    /**
     * Same scan as findRightToReply, matching SIGN_OFF and casting the match to AppraisalForm.
     */
    public AppraisalForm findSignOff()
    {
        String token = AppraisalSection.getToken();
        Iterator groupIterator = getGroups().iterator();
        while(groupIterator.hasNext())
        {
            ItemGroup itemgroup = (ItemGroup)groupIterator.next();
            if(itemgroup.getItems() != null)
            {
                Iterator itemIterator = itemgroup.getItems().iterator();
                do
                {
                    if(!itemIterator.hasNext())
                        break;
                    AppraisalSection appraisalsection = (AppraisalSection)itemIterator.next();
                    if(appraisalsection.getType() == SectionType.SIGN_OFF)
                        return (AppraisalForm)appraisalsection;
                } while(token != null);
            }
            if(token == null)
                break;
        }
        return null;
    }

    private static final String SECTION_TITLE;

    // Decodes the obfuscated section title at class load.
    static 
    {
        char[] chars = "".toCharArray();
        int index = 0;
        do
        {
            int key;
            // Keys repeat every seven characters: position 8 gives 8 % 7 = 1, so key 219.
            switch(index % 7)
            {
            case 0:
                key = 103;
                break;
            case 1:
                key = 219;
                break;
            case 2:
                key = 212;
                break;
            case 3:
                key = 6;
                break;
            case 4:
                key = 165;
                break;
            case 5:
                key = 91;
                break;
            default:
                key = 241;
                break;
            }
            // Each char is XORed with 149 ^ key; for key 219 that mask is 78.
            chars[index] = (char)(chars[index] ^ (149 ^ key));
            index++;
        } while(index < chars.length);
        SECTION_TITLE = new String(chars).intern();
    }
}
