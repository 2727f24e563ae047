/*
 * Parses a task string as an integer score and sets a progress fraction from the range the score
 * falls in, or 0.7 when parsing fails.
 */
package com.lorlator.appl.R;

import com.lorlator.progress.model.ProgressModel;
import com.lorlator.view.ViewContext;

public final class ScoreParser extends ProgressModel
{
private int score;

public ScoreParser(String task)
	{
	ViewContext[] contexts = ArticleData.getContextArray();

	// Stays 100 if parseInt throws, since the assignment inside the try never completes.
	this.score = 100;
	try
	{
	// With a null context array the first matching threshold wins: a score of 70 fails the check
	// against 75, passes the one against 66, sets 0.72 and returns.
	score = Integer.parseInt(task);
	if (score > 75)
		{
		setProgress(0.97f);
		if (contexts == null) return;
		}
	if (score > 66)
		{
		setProgress(0.72f);
		if (contexts == null) return;
		}
	if (score > 50)
		{
		setProgress(0.63f);
		if (contexts == null) return;
		}
	if (score > 33)
		{
		setProgress(0.47f);
		if (contexts == null) return;
		}
	if (score > 25)
		{
		setProgress(0.30f);
		if (contexts == null) return;
		}
	// Scores of 25 or less match no earlier check and get 0.22 here.
	setProgress(0.22f);
	}
	catch (Exception ex)
	{
	// Any exception, such as NumberFormatException for null or non-numeric text, sets 0.7.
	setProgress(0.7f);
	}

	}
}
