package com.lorlator.appl.review;

import com.lorlator.newreports.ReportContext;
import com.lorlator.tx.instructor.TeachRecord;
import com.lorlator.tx.instructor.TeachRequest;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.util.ResourceBundle;

/**
 * The columns of the teach review report: each has its caption under a message key and reads
 * its cell from the record.
 */
public enum ReviewColumn
{
	/**
	 * Each constant supplies its own toCell, and a new column must do the same, since toCell is
	 * abstract.
	 */
	TITLE("review.column.title")
	{
		@Override
		public CellValue toCell(TeachRecord record, ReportContext reportContext, TeachRequest request)
		{
			return CellFactory.text(record.title);
		}
	},
	ID("review.column.id")
	{
		@Override
		public CellValue toCell(TeachRecord record, ReportContext reportContext, TeachRequest request)
		{
			return CellFactory.text(record.displayId);
		}
	},
	LANGUAGE("review.column.language")
	{
		@Override
		public CellValue toCell(TeachRecord record, ReportContext reportContext, TeachRequest request)
		{
			return CellFactory.text(record.language);
		}
	},
	AUTHOR("review.column.author")
	{
		@Override
		public CellValue toCell(TeachRecord record, ReportContext reportContext, TeachRequest request)
		{
			return CellFactory.text(record.author);
		}
	},
	OWNER("review.column.owner")
	{
		@Override
		public CellValue toCell(TeachRecord record, ReportContext reportContext, TeachRequest request)
		{
			return CellFactory.text(record.ownerName);
		}
	},
	SCORE("review.column.score")
	{
		@Override
		public CellValue toCell(TeachRecord record, ReportContext reportContext, TeachRequest request)
		{
			// The score goes in as its value rather than as text, unlike the other columns.
			return CellFactory.of(record.score);
		}
	};

	private final String headerKey;

	ReviewColumn(String headerKey)
	{
		this.headerKey = headerKey;
	}

	/** The caption of the column in the given bundle. */
	public String getHeader(ResourceBundle bundle)
	{
		// ResourceBundle.getString throws MissingResourceException when the bundle lacks the key.
		return bundle.getString(headerKey);
	}

	/** The cell of the column for one record. */
	public abstract CellValue toCell(TeachRecord record, ReportContext reportContext, TeachRequest request);
}
