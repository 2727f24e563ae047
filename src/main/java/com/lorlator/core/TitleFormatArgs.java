package com.lorlator.core;

/**
 * The launch context a course's launcher stores its settings under (003's copy: the LanguageContext / ImportAction
 * passed to ExportHandler.saveRecord); LanguageBundleService only passes it on, so no member of it is read here.
 */
public interface TitleFormatArgs
{
}
