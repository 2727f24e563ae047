package com.lorlator.appl.tincan;

/**
 * How a Tin Can participant is identified: by mailbox, hashed mailbox, OpenID or account.
 */
public enum ParticipantKind {
    /**
     * Each constant is an identifying property of TincanJsonActor in upper case, e.g. mbox_sha1sum
     * is MBOX_SHA1SUM.
     */
    MBOX,
    MBOX_SHA1SUM,
    OPENID,
    ACCOUNT
}
