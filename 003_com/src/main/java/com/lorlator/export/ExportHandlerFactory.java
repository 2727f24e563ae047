package com.lorlator.export;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.util.Locale;

/**
 * Factory for creating ExportHandler instances.
 */
public interface ExportHandlerFactory
{
	boolean isActive();

    boolean isReadOnly();

	boolean supportsBulk();

    boolean isDefault();

    default boolean isLegacy()
    {
        return false;
    }

    /** Whether the type is one of the standard types every module offers. */
    boolean isStandard();

    /** Whether the type is an optional one, offered where a content server is set up. */
    boolean isOptional();

    /** Whether content of the type may be downloaded. */
    boolean supportsDownload();

    /**
     * A localized name for this type of handler
     *
     * @param pLocale
     * @return
     */
    String getDisplayName(Locale pLocale);

	/**
	 * Initialize an ExportHandler
	 *
     * @param dbConnection database conection
     * @param cookieValue cookie value
	 * @param pExportRecord the export record
	 *
	 * @return an exportHandler
	 */
    ExportHandler createHandler(Connection dbConnection,
                                   String cookieValue, ExportRecord pExportRecord);

    /**
     * @param pContext
     * @param pBaseFormat
     * @return
     */
    ExportHandler createHandlerFor(TransactionContext pContext, String pBaseFormat);

    ExportHandler lookupHandler(String pFormat);

    /**
     * @param dbConnection database conection
     * @param cookieValue cookie value
     * @param pESignature the e-signature
     */
    void updateRecord(Connection dbConnection,
			   String fullPathclearTextName, String cookieValue, ESignature2 pESignature);

}
