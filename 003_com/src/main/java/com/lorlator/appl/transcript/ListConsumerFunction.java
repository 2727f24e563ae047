/*
 * Localizes a list of entries for one user in place and returns the same list. It suits load's
 * processor argument, which ignores the returned value.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.appl.language.LocaleMapper;
import com.lorlator.appl.user.UserAccount;

import java.util.List;

final class ListConsumerFunction implements Function<List<TranscriptEntry>, List<TranscriptEntry>>
{
    final LocaleMapper language;
    final UserAccount user;

    ListConsumerFunction(LocaleMapper language, UserAccount user)
    {
        this.language = language;
        this.user = user;
    }

    @Override
    public List<TranscriptEntry> apply(List<TranscriptEntry> from)
    {
        language.localize(user, from);
        return from;
    }
}
