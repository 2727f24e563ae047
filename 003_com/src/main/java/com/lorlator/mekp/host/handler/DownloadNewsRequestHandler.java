/*
 * Answers a news download request by sending the articles updated since the client's user last
 * synced. The request data is parsed with the shared bundle. The client id is resolved to a user
 * id, and that user's last sync time is read. For a valid request, the articles updated since that
 * time are listed and copied field by field into NewsMessages on the response. Errors raised while
 * listing or copying set FAILURE and are logged. Errors raised while resolving the user or reading
 * the sync time are not caught here and leave the method.
 */
package com.lorlator.mekp.host.handler;

import com.lorlator.appl.article.ArticleData;
import com.lorlator.appl.article.ArticleManager;
import com.lorlator.appl.user.UserHelper;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.client.MekpClientSyncManager;
import com.lorlator.mekp.common.messages.DownloadNewsMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.NewsMessage;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class DownloadNewsRequestHandler extends AbstractAuthenticatedRequestHandler
{
	private static final String logPrefix = "".intern();

	DownloadNewsRequestHandler(Connection connection, ContextManager mekpContext, ResourceBundle router, boolean nonWeb)
	{
		super(connection, mekpContext, router, nonWeb);
	}

	@Override
	protected ResponseMessage processRequest(MekpRequest request, ContextManager session)
	{
		DownloadNewsMessage reqMessage = DownloadNewsMessage.parse(request.getData(),
				bundle);
		ResponseMessage respMessage = new ResponseMessage();

		/*
		 * Get the last sync time for the client
		 */
		String removeMe = UserHelper.DEFAULT.resolveUserId(connection,
				reqMessage.getClientId(), session);
		// This lookup runs outside the try block, so an exception here propagates to the caller
		// instead of producing a FAILURE response.
		Timestamp userSyncTime = MekpClientSyncManager.getLastSyncTime(connection, removeMe);
		try
		{
			if (reqMessage.isValid())
			{
				// An invalid request skips the article lookup but still gets SUCCESSFUL below, so
				// the client receives a successful response with no news set.
				addNewsMessages(respMessage, ArticleManager.listUpdatedSince(connection, userSyncTime));
			}
			respMessage.setResponseCode(MekpResponseCode.SUCCESSFUL);
		}catch (Exception ex)
		{
			respMessage.setResponseCode(MekpResponseCode.FAILURE);
			BaseLogger.getDefaultLogger().error(logPrefix+ex.toString());
		}
		return respMessage;
	}

	private void addNewsMessages(ResponseMessage respMessage, List<ArticleData> newsList)
	{
		// A null or empty list returns before setNews is called, so the response keeps whatever
		// news value ResponseMessage starts with.
		if (newsList == null || newsList.isEmpty()) return;
		List<NewsMessage> newsMessages = new ArrayList<NewsMessage>();
		NewsMessage newsMessage;
		for (ArticleData news : newsList)
		{
			// Each article gets a new instance, so the entries in the list are distinct objects,
			// one per article in list order; three articles yield three messages.
			newsMessage = new NewsMessage();
			newsMessage.setArticleId(news.getArticleId());
			newsMessage.setTitle(news.getTitle());
			newsMessage.setTeaser(news.getTeaser());
			newsMessage.setText(news.getText());
			newsMessage.setAutoDelete(news.getAutoDelete());
			newsMessage.setDeleteDate(news.getDeleteDate());
			newsMessage.setExpireDate(news.getExpireDate());
			newsMessage.setReplaceNewLinesWithHTML(news.isReplaceNewLinesWithHTML());

			newsMessages.add(newsMessage);
		}
		respMessage.setNews(newsMessages);
	}
}
