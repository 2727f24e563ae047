/*
 * Creates, refreshes, deletes, registers, updates and looks up connector records on an LMS host
 * over HTTP. Each public operation reads LMS credentials from the ContextManager singleton, builds
 * a URL from the host plus path pieces taken from the string table, adds authentication headers
 * through addAuthHeaders, and sends the request with a new default HttpClient that
 * try-with-resources closes. Create, register and update serialize a DTO with getGson and pass it
 * to sendRequest, which turns the status code and JSON body into a ConnectorResponse. Most literal
 * text comes from decodeString, which fills a shared static cache on demand from the table
 * unpackStrings builds at class load. When credentials are absent or an exception occurs, the
 * methods log and return null or nothing.
 */
package com.lorlator.appl.lti;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.Course;
import com.lorlator.appl.lti.LTICourse.ConnectorReferenceRequestDTO;
import com.lorlator.appl.lti.LTICourse.ContextIdDTO;
import com.lorlator.appl.lti.LTICourse.CustomParameterDTO;
import com.lorlator.appl.lti.LTICourse.Lti11LinkReferenceRequestDTO;
import com.lorlator.appl.lti.LTICourse.LtiLinkMetadataDTO;
import com.lorlator.appl.lti.LTICourse.LtiMetadataDTO;
import com.lorlator.appl.lti.LTICourse.MetadataForConnectorDTO;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.content.CourseQuery;
import com.lorlator.lms.credentials.LmsCredentials;
import com.lorlator.util.logging.LoggerFactory;

import java.io.IOException;
import java.sql.Connection;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;

public class LtiConnectorClient {
	
	/**
	 * Sends a DELETE for the connector and content pair and logs only the status code. Nothing is
	 * returned, so callers cannot tell whether the delete worked. An IOException is logged and
	 * swallowed.
	 */
	public void deleteConnector(int contentId, String connectorId)
	{
		ContextManager cm = ContextManager.getInstance();
		Optional<LmsCredentials> lmsProperties = cm.getIntegrationSettings().getLmsCredentials();
		if(lmsProperties.isPresent())
		{
			// The host is put into the shared base pattern that every request in this class uses.
			// A path piece, connectorId and contentId are then appended to it.
			String url = String.format(decodeString(-3252, 17372), lmsProperties.get().getHost()) +  decodeString(-3244, -8412) + "" + connectorId + "" + contentId;
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				HttpDelete httpDelete = new HttpDelete(url);
				addAuthHeaders(httpDelete,lmsProperties.get());
				HttpResponse response =	httpClient.execute(httpDelete);
				LoggerFactory.getLogger().debug(decodeString(-3257, 10158)+response.getStatusLine().getStatusCode());
				
			} catch(IOException e) {
				LoggerFactory.getLogger().logException(decodeString(-3233, 23943), e);
				
			}
		}
	}
	
	
	/**
	 * When this is called through a Spring proxy with async support enabled, it runs off the
	 * caller's thread. A call from inside this class bypasses the proxy and runs synchronously.
	 */
	@Async
	public void refreshConnector(int contentId, String connectorId, ContentItem2 contentItem, Connection conn, Locale locale, String title, String customParameters)
	{
		// The delete is sent with 0 as its content id, not contentId. The create that follows runs
		// whatever the delete did, because deleteConnector reports no outcome.
		this.deleteConnector(0, connectorId);
		this.createConnector(contentId, connectorId, contentItem, conn, locale, title, customParameters);
	}
	
	/**
	 * Returns null when credentials are missing, contentItem is null, or its connector id is
	 * blank. Otherwise it posts an LTICourse and returns sendRequest's result with a blank
	 * jsonKey, so a 200 object reply comes back as the whole JSON text.
	 */
	public ConnectorResponse createConnector(int contentId, String connectorId, ContentItem2 contentItem, Connection conn, Locale locale, String title, String customParameters)
	{
		LoggerFactory.getLogger().debug(String.format(decodeString(-3248, -31621),connectorId));
		Optional<LmsCredentials> lmsProperties = ContextManager.getInstance().getIntegrationSettings().getLmsCredentials();
		if(lmsProperties.isPresent() && contentItem != null && StringUtils.isNotBlank(contentItem.getConnectorId()))
		{
			// Finds the course by using connectorId as its course code; its description in the
			// given locale goes into the metadata. This line and the metadata building run outside
			// the try block, so exceptions here reach the caller instead of being logged.
			Course course = ContextManager.getInstance().getDaoFactory().getCourseDao().findCourse(conn, new CourseQuery(conn).byCode(connectorId).findId());
			String url = String.format(decodeString(-3252, 17372), lmsProperties.get().getHost()) +  decodeString(-3244, -8412) + decodeString(-3250, -9746) + connectorId + "" + contentId;
			// The context id is built from connectorId followed by contentId, so it is the same
			// for a given connector and content pair.
			MetadataForConnectorDTO metadata = MetadataForConnectorDTO.builder().title(title).description(course.getDescription(locale)).ltiMetadata(LtiMetadataDTO.builder().contextId(new ContextIdDTO(connectorId + "" + contentId)).build()).build();

			// Stays null unless customParameters is non-blank. Only in that case is the LTI 1.1
			// link reference attached after the course is built.
			Lti11LinkReferenceRequestDTO lti11LinkReferenceRequestDTO = null;
			if(StringUtils.isNotBlank(customParameters))
			{
				// Parsing runs outside the try block, so a malformed parameter string throws
				// straight to the caller.
				CustomParameterDTO[] customParametersDTO = parseCustomParameters(customParameters);
			    lti11LinkReferenceRequestDTO = Lti11LinkReferenceRequestDTO.builder().ltiLinkMetadata(LtiLinkMetadataDTO.builder().customParameters(customParametersDTO).build()).build();
			}

			
			LTICourse lti = LTICourse.builder()
				.connectorReferenceRequest(ConnectorReferenceRequestDTO.builder().connectorId(contentItem.getConnectorId()).metadataForConnector(metadata).build()).build();
			if(lti11LinkReferenceRequestDTO != null)
				lti.setLti11LinkReferenceRequest(lti11LinkReferenceRequestDTO);
			// Logs the body with the same Gson settings that sendRequest later uses to serialize
			// it.
			LoggerFactory.getLogger().debug(decodeString(-3234, 27692)+getGson().toJson(lti));
			
			HttpPost  httpPost = new HttpPost(url);
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				addAuthHeaders(httpPost,lmsProperties.get());
				ConnectorResponse response =  sendRequest(lti, httpPost, httpClient, "");
				LoggerFactory.getLogger().debug(String.format(decodeString(-3246, 8224),connectorId));
				return response;
			} catch(Exception e)
			{
				LoggerFactory.getLogger().logException(decodeString(-3236, 27138), e);
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Splits the input into entries, then splits each entry into parts: the first part is the key
	 * and the second the value. The result has one DTO per entry, in input order. Parts after the
	 * second are ignored. An entry with fewer than two parts throws
	 * ArrayIndexOutOfBoundsException, and null input throws NullPointerException.
	 */
	public static CustomParameterDTO[] parseCustomParameters(String customParameters)
	{
		String[] parameters = customParameters.split("");
		CustomParameterDTO[] customParametersDTO = new CustomParameterDTO[parameters.length];
		for(int i = 0; i < parameters.length ; i++)
		{
			String[] keyValueString = parameters[i].split("");
			String key= keyValueString[0];
			String value = keyValueString[1];
			customParametersDTO[i] = new CustomParameterDTO(key, value);
		}
		return customParametersDTO;
	}
	
	/**
	 * POSTs the connector to connectorsPath and returns sendRequest's result through the
	 * three-argument overload. On a 200 object reply, that result holds only the field named by
	 * the overload's fixed key. Returns null after logging when credentials are missing or any
	 * exception occurs.
	 */
	public ConnectorResponse registerConnector(LTIContentConnector ltiContentConnector)
	{
		ContextManager cm = ContextManager.getInstance();
		Optional<LmsCredentials> lmsProperties = cm.getIntegrationSettings().getLmsCredentials();
		if(lmsProperties.isPresent())
		{
			String url = String.format(decodeString(-3252, 17372), lmsProperties.get().getHost()) + connectorsPath;
			HttpPost  httpPost = new HttpPost(url);
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				addAuthHeaders(httpPost,lmsProperties.get());
				return sendRequest(ltiContentConnector, httpPost, httpClient);
				
			} catch(Exception e) {
				LoggerFactory.getLogger().logException(decodeString(-3236, 27138), e);
			}
		}
		else
		{
			LoggerFactory.getLogger().error(decodeString(-3235, -5598));
		}
		return null;
	}
	
	public ConnectorResponse updateConnector(LTIContentConnector ltiContentConnector,String connectorId)
	{
		ContextManager cm = ContextManager.getInstance();
		Optional<LmsCredentials> lmsProperties = cm.getIntegrationSettings().getLmsCredentials();
		if(lmsProperties.isPresent())
		{
			// The target URL is connectorsPath followed by connectorId, so the PUT addresses one
			// existing connector.
			String url = String.format(decodeString(-3252, 17372), lmsProperties.get().getHost()) + connectorsPath + "" +connectorId;
			HttpPut  httpPut = new HttpPut(url);
			String json = null;
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				addAuthHeaders(httpPut,lmsProperties.get());
				LoggerFactory.getLogger().debug(decodeString(-3245, -2738)+connectorId);
				return sendRequest(ltiContentConnector, httpPut, httpClient);
			} catch(Exception e) {
				LoggerFactory.getLogger().logException(decodeString(-3251, -8195),e );
				LoggerFactory.getLogger().error(decodeString(-3239, 9227)+json);
			}
		}
		else
		{
			LoggerFactory.getLogger().error(decodeString(-3235, -5598));
		}
		return null;
	}
	
	/**
	 * GETs the whole connector list, since the URL does not contain connectorId, and filters on
	 * the client for the first entry whose id equals connectorId exactly. Returns null when
	 * nothing matches, credentials are missing, or any step fails. The status code is not checked
	 * before the body is parsed.
	 */
	public ConnectorEntry findConnector(String connectorId)
	{
		ContextManager cm = ContextManager.getInstance();
		Optional<LmsCredentials> lmsProperties = cm.getIntegrationSettings().getLmsCredentials();
		// Declared outside the try block so the catch can log whatever raw body was read before
		// the failure.
		String json = null;
		if(lmsProperties.isPresent())
		{
			String url = String.format(decodeString(-3252, 17372), lmsProperties.get().getHost()) + connectorsPath + decodeString(-3240, -6429);
			LoggerFactory.getLogger().debug(decodeString(-3243, 23448)+url);
			HttpGet  httpGet = new HttpGet(url);
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				addAuthHeaders(httpGet,lmsProperties.get());
				HttpResponse response =	httpClient.execute(httpGet);
				json = EntityUtils.toString(response.getEntity());
				Gson gson = new GsonBuilder().create();
				JsonObject Obj = gson.fromJson(json, JsonObject.class);
				// The list sits under one key of the top-level object. If that key is missing,
				// Gson returns null for a null element and items.size() throws. The catch below
				// logs that exception.
				List<ConnectorEntry> items = gson.fromJson(Obj.get(decodeString(-3260, -23238)), new TypeToken<List<ConnectorEntry>>(){}.getType());
				LoggerFactory.getLogger().debug(decodeString(-3263, -4288)+items.size());
				return items.stream()
						.filter( dto -> matchesConnectorId(connectorId, dto))
						.findFirst().orElse(null);
			} catch(Exception e) {
				LoggerFactory.getLogger().logException(decodeString(-3262, -21242),e );
				LoggerFactory.getLogger().error(decodeString(-3264, 19014)+json);
			}
		}
		else
		{
			LoggerFactory.getLogger().error(decodeString(-3235, -5598));
		}
		return null;
	}
	
	/**
	 * StringUtils.equals accepts nulls: two nulls match, and a null against a non-null never
	 * matches.
	 */
	private static boolean matchesConnectorId(String connectorId, ConnectorEntry dto) {
		return StringUtils.equals(dto.getConnectorId(), connectorId);
	}	
	
	/**
	 * Static fields are initialized in textual order. This array and decodedStrings are declared
	 * above linkPath and connectorsPath, whose initializers call decodeString, so both arrays
	 * already exist when those run. Moving these two below the constants would leave them null
	 * during class initialization.
	 */
	private static final String[] encodedStrings = unpackStrings();
	/**
	 * One cache slot per table entry, filled on demand by decodeString.
	 */
	private static final String[] decodedStrings = new String[31];
	
	/**
	 * Passes a fixed key from the table as jsonKey, so a 200 object reply yields only that one
	 * field's string value.
	 */
	private ConnectorResponse sendRequest(Object ltiContentConnector,HttpEntityEnclosingRequestBase httpPost, HttpClient httpClient ) throws IOException {
		return sendRequest(ltiContentConnector, httpPost, httpClient, decodeString(-3242, -12203));
	}
	/**
	 * Builds a new instance on each call. HTML escaping is off, so characters such as < and & stay
	 * literal in request bodies. IDENTITY keeps Java field names unchanged as JSON keys.
	 */
	public static Gson getGson()
	{
		Gson gson = new GsonBuilder().disableHtmlEscaping().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
		
		return gson;
	}
	/**
	 * Branches are tried in this order: 400 with an object body gives the value under a fixed key;
	 * 200 with an object body gives the jsonKey field when jsonKey is non-blank, otherwise the
	 * whole object text; 204 gives an empty message. Anything else falls to the last return with
	 * the raw element text, including a 200 with a non-object body. For example, status 201 with
	 * body {"id":1} returns message {"id":1}.
	 */
	private ConnectorResponse sendRequest(Object ltiContentConnector,HttpEntityEnclosingRequestBase httpPost, HttpClient httpClient, String jsonKey ) throws IOException {
		String json = getGson().toJson(ltiContentConnector);
		LoggerFactory.getLogger().debug(decodeString(-3249, 15473)+json);
		// This StringEntity constructor uses HttpCore's default plain-text content type and
		// ISO-8859-1 charset.
		httpPost.setEntity(new StringEntity(json));
		HttpResponse response =	httpClient.execute(httpPost);
		String jsonResponse = EntityUtils.toString(response.getEntity());
		LoggerFactory.getLogger().debug(decodeString(-3259, -4513)+jsonResponse);
		Gson gson1 = new Gson();
		JsonElement returnedObj = gson1.fromJson(jsonResponse, JsonElement.class);
		// Each condition tests the status first, so isJsonObject runs only for 400 and 200
		// replies.
		if(response.getStatusLine().getStatusCode() == HttpStatus.BAD_REQUEST.value() && returnedObj.isJsonObject() ) {
			return new ConnectorResponse(response.getStatusLine().getStatusCode(), returnedObj.getAsJsonObject().get(decodeString(-3237, -30144)).getAsString());
		} else if(response.getStatusLine().getStatusCode() == HttpStatus.OK.value() && returnedObj.isJsonObject() ) {
			if(StringUtils.isNotBlank(jsonKey))
				return new ConnectorResponse(response.getStatusLine().getStatusCode(), returnedObj.getAsJsonObject().get(jsonKey).getAsString());
			else if(returnedObj.isJsonObject()) {
				return new ConnectorResponse(response.getStatusLine().getStatusCode(), returnedObj.getAsJsonObject().toString());
			}
		}else if(response.getStatusLine().getStatusCode() == HttpStatus.NO_CONTENT.value() ) {
			return new ConnectorResponse(response.getStatusLine().getStatusCode(), "");
		}
		
		return new ConnectorResponse(response.getStatusLine().getStatusCode(), returnedObj.toString());
	}
	
	/**
	 * Joins username and password, Base64-encodes them using the platform default charset from
	 * getBytes, and puts the result after a fixed prefix in the first header. A second header
	 * carries the client id and a third a fixed value. addHeader appends, so calling this twice on
	 * one request duplicates the headers.
	 */
	private void addAuthHeaders(HttpRequestBase httpRequest, LmsCredentials lmsProperties)
	{
		String authStr = lmsProperties.getUsername()+""+lmsProperties.getPassword();
        byte[] authEncBytes = Base64.getEncoder().encode(authStr.getBytes());
		httpRequest.addHeader(decodeString(-3261, 20336),decodeString(-3254, -28735)+new String(authEncBytes));
		httpRequest.addHeader(decodeString(-3238, -10963),lmsProperties.getClientId());
		httpRequest.addHeader(decodeString(-3255, 27561), decodeString(-3258, 11385));
	}
	


	
	public static final String linkPath=decodeString(-3247, -9006);
	
	/**
	 * Base path for register, update and find. It is resolved during class initialization, which
	 * depends on the tables declared above already existing.
	 */
	public static final String connectorsPath=decodeString(-3253, -19017);
	
	// Builds the encoded string table from the packed chunks; each chunk is XOR-masked with a seed and a 7-entry pattern.
	private static String[] unpackStrings()
	{
		String[] table = new String[31];
		int count = 0;
		String data = "";
		int length = data.length();
		// The first chunk's length is fixed. Each later chunk's length is read from the character
		// right after the previous chunk. With length 18, the first chunk covers positions 0 to
		// 17, its successor's length sits at 18, and the pre-increment at the top of the loop
		// starts that chunk at 19.
		int chunkLength = 18;
		int pos = -1;
		int seed = 227;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] cs = data.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				// The XOR key for position i is seed ^ pattern[i % 7]. In the first section, i = 0
				// uses 227 ^ 62 = 221, and i = 7 repeats that key.
				switch (i % 7) {
					case 0:mask = 62;
						break;
					case 1:mask = 173;
						break;
					case 2:mask = 202;
						break;
					case 3:mask = 181;
						break;
					case 4:mask = 95;
						break;
					case 5:mask = 6;
						break;
					default: mask = 14;
						break;
				}
				cs[i] = (char) (cs[i] ^ (seed ^ mask));
				i++;
			} while (i < cs.length);
			// Chunks fill the table in order; a total above 31 would overflow the array.
			table[count++] = new String(cs).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// There are two sections. When the first runs out, the second starts with chunk length
			// 25 and seed 103, and the method returns once that section is also used up.
			if (lastPart) {
				return table;
			}
			data = "";
			length = data.length();
			chunkLength = 25;
			pos = -1;
			seed = 103;
			lastPart = true;
		}
	}

	// Decodes one entry of the string table and caches the result.
	private static String decodeString(int p1, int p2) {
		// The index is the low 16 bits of p1 XOR 0xFFFFF348. For example, p1 = -3252 (0xFFFFF34C)
		// gives 4, and p1 = -3264 gives 8.
		int idx = (p1 ^ 0xFFFFF348) & 0xFFFF;
		String s = decodedStrings[idx];
		if (s == null) {
			char[] cs = encodedStrings[idx].toCharArray();
			int key;
			// The base key is chosen by the low 8 bits of the first encoded character from a fixed
			// 256-entry table, with the default case covering 255.
			switch((((char)cs[0]))&0xFF) {
				case 0:key = 213;
					break;
				case 1:key = 14;
					break;
				case 2:key = 16;
					break;
				case 3:key = 125;
					break;
				case 4:key = 221;
					break;
				case 5:key = 205;
					break;
				case 6:key = 198;
					break;
				case 7:key = 45;
					break;
				case 8:key = 62;
					break;
				case 9:key = 51;
					break;
				case 10:key = 4;
					break;
				case 11:key = 132;
					break;
				case 12:key = 115;
					break;
				case 13:key = 116;
					break;
				case 14:key = 7;
					break;
				case 15:key = 107;
					break;
				case 16:key = 166;
					break;
				case 17:key = 188;
					break;
				case 18:key = 95;
					break;
				case 19:key = 96;
					break;
				case 20:key = 233;
					break;
				case 21:key = 53;
					break;
				case 22:key = 163;
					break;
				case 23:key = 235;
					break;
				case 24:key = 172;
					break;
				case 25:key = 48;
					break;
				case 26:key = 33;
					break;
				case 27:key = 21;
					break;
				case 28:key = 212;
					break;
				case 29:key = 88;
					break;
				case 30:key = 42;
					break;
				case 31:key = 126;
					break;
				case 32:key = 15;
					break;
				case 33:key = 146;
					break;
				case 34:key = 119;
					break;
				case 35:key = 186;
					break;
				case 36:key = 207;
					break;
				case 37:key = 201;
					break;
				case 38:key = 216;
					break;
				case 39:key = 97;
					break;
				case 40:key = 165;
					break;
				case 41:key = 85;
					break;
				case 42:key = 117;
					break;
				case 43:key = 98;
					break;
				case 44:key = 225;
					break;
				case 45:key = 243;
					break;
				case 46:key = 128;
					break;
				case 47:key = 193;
					break;
				case 48:key = 226;
					break;
				case 49:key = 13;
					break;
				case 50:key = 65;
					break;
				case 51:key = 8;
					break;
				case 52:key = 199;
					break;
				case 53:key = 228;
					break;
				case 54:key = 167;
					break;
				case 55:key = 44;
					break;
				case 56:key = 59;
					break;
				case 57:key = 173;
					break;
				case 58:key = 253;
					break;
				case 59:key = 133;
					break;
				case 60:key = 143;
					break;
				case 61:key = 177;
					break;
				case 62:key = 102;
					break;
				case 63:key = 9;
					break;
				case 64:key = 142;
					break;
				case 65:key = 71;
					break;
				case 66:key = 68;
					break;
				case 67:key = 180;
					break;
				case 68:key = 2;
					break;
				case 69:key = 56;
					break;
				case 70:key = 43;
					break;
				case 71:key = 17;
					break;
				case 72:key = 209;
					break;
				case 73:key = 145;
					break;
				case 74:key = 159;
					break;
				case 75:key = 232;
					break;
				case 76:key = 40;
					break;
				case 77:key = 169;
					break;
				case 78:key = 130;
					break;
				case 79:key = 0;
					break;
				case 80:key = 246;
					break;
				case 81:key = 179;
					break;
				case 82:key = 75;
					break;
				case 83:key = 93;
					break;
				case 84:key = 47;
					break;
				case 85:key = 108;
					break;
				case 86:key = 129;
					break;
				case 87:key = 6;
					break;
				case 88:key = 174;
					break;
				case 89:key = 32;
					break;
				case 90:key = 222;
					break;
				case 91:key = 38;
					break;
				case 92:key = 19;
					break;
				case 93:key = 227;
					break;
				case 94:key = 189;
					break;
				case 95:key = 46;
					break;
				case 96:key = 219;
					break;
				case 97:key = 84;
					break;
				case 98:key = 61;
					break;
				case 99:key = 251;
					break;
				case 100:key = 113;
					break;
				case 101:key = 139;
					break;
				case 102:key = 255;
					break;
				case 103:key = 37;
					break;
				case 104:key = 184;
					break;
				case 105:key = 252;
					break;
				case 106:key = 134;
					break;
				case 107:key = 224;
					break;
				case 108:key = 26;
					break;
				case 109:key = 114;
					break;
				case 110:key = 149;
					break;
				case 111:key = 151;
					break;
				case 112:key = 99;
					break;
				case 113:key = 124;
					break;
				case 114:key = 101;
					break;
				case 115:key = 250;
					break;
				case 116:key = 69;
					break;
				case 117:key = 140;
					break;
				case 118:key = 254;
					break;
				case 119:key = 90;
					break;
				case 120:key = 91;
					break;
				case 121:key = 28;
					break;
				case 122:key = 123;
					break;
				case 123:key = 178;
					break;
				case 124:key = 194;
					break;
				case 125:key = 79;
					break;
				case 126:key = 78;
					break;
				case 127:key = 203;
					break;
				case 128:key = 183;
					break;
				case 129:key = 120;
					break;
				case 130:key = 248;
					break;
				case 131:key = 164;
					break;
				case 132:key = 161;
					break;
				case 133:key = 168;
					break;
				case 134:key = 150;
					break;
				case 135:key = 49;
					break;
				case 136:key = 70;
					break;
				case 137:key = 77;
					break;
				case 138:key = 217;
					break;
				case 139:key = 55;
					break;
				case 140:key = 249;
					break;
				case 141:key = 25;
					break;
				case 142:key = 50;
					break;
				case 143:key = 1;
					break;
				case 144:key = 162;
					break;
				case 145:key = 81;
					break;
				case 146:key = 154;
					break;
				case 147:key = 197;
					break;
				case 148:key = 66;
					break;
				case 149:key = 5;
					break;
				case 150:key = 148;
					break;
				case 151:key = 242;
					break;
				case 152:key = 41;
					break;
				case 153:key = 57;
					break;
				case 154:key = 170;
					break;
				case 155:key = 18;
					break;
				case 156:key = 36;
					break;
				case 157:key = 204;
					break;
				case 158:key = 136;
					break;
				case 159:key = 181;
					break;
				case 160:key = 111;
					break;
				case 161:key = 73;
					break;
				case 162:key = 121;
					break;
				case 163:key = 83;
					break;
				case 164:key = 202;
					break;
				case 165:key = 72;
					break;
				case 166:key = 220;
					break;
				case 167:key = 82;
					break;
				case 168:key = 22;
					break;
				case 169:key = 138;
					break;
				case 170:key = 122;
					break;
				case 171:key = 175;
					break;
				case 172:key = 223;
					break;
				case 173:key = 152;
					break;
				case 174:key = 135;
					break;
				case 175:key = 237;
					break;
				case 176:key = 156;
					break;
				case 177:key = 153;
					break;
				case 178:key = 215;
					break;
				case 179:key = 182;
					break;
				case 180:key = 105;
					break;
				case 181:key = 23;
					break;
				case 182:key = 157;
					break;
				case 183:key = 131;
					break;
				case 184:key = 27;
					break;
				case 185:key = 234;
					break;
				case 186:key = 239;
					break;
				case 187:key = 54;
					break;
				case 188:key = 94;
					break;
				case 189:key = 190;
					break;
				case 190:key = 200;
					break;
				case 191:key = 92;
					break;
				case 192:key = 195;
					break;
				case 193:key = 240;
					break;
				case 194:key = 106;
					break;
				case 195:key = 104;
					break;
				case 196:key = 12;
					break;
				case 197:key = 158;
					break;
				case 198:key = 210;
					break;
				case 199:key = 208;
					break;
				case 200:key = 110;
					break;
				case 201:key = 155;
					break;
				case 202:key = 52;
					break;
				case 203:key = 211;
					break;
				case 204:key = 171;
					break;
				case 205:key = 64;
					break;
				case 206:key = 238;
					break;
				case 207:key = 67;
					break;
				case 208:key = 76;
					break;
				case 209:key = 191;
					break;
				case 210:key = 214;
					break;
				case 211:key = 185;
					break;
				case 212:key = 231;
					break;
				case 213:key = 247;
					break;
				case 214:key = 112;
					break;
				case 215:key = 137;
					break;
				case 216:key = 80;
					break;
				case 217:key = 206;
					break;
				case 218:key = 103;
					break;
				case 219:key = 160;
					break;
				case 220:key = 89;
					break;
				case 221:key = 58;
					break;
				case 222:key = 127;
					break;
				case 223:key = 39;
					break;
				case 224:key = 118;
					break;
				case 225:key = 196;
					break;
				case 226:key = 74;
					break;
				case 227:key = 245;
					break;
				case 228:key = 218;
					break;
				case 229:key = 10;
					break;
				case 230:key = 144;
					break;
				case 231:key = 60;
					break;
				case 232:key = 109;
					break;
				case 233:key = 86;
					break;
				case 234:key = 87;
					break;
				case 235:key = 229;
					break;
				case 236:key = 11;
					break;
				case 237:key = 187;
					break;
				case 238:key = 3;
					break;
				case 239:key = 20;
					break;
				case 240:key = 192;
					break;
				case 241:key = 230;
					break;
				case 242:key = 141;
					break;
				case 243:key = 100;
					break;
				case 244:key = 176;
					break;
				case 245:key = 34;
					break;
				case 246:key = 244;
					break;
				case 247:key = 241;
					break;
				case 248:key = 35;
					break;
				case 249:key = 30;
					break;
				case 250:key = 63;
					break;
				case 251:key = 236;
					break;
				case 252:key = 147;
					break;
				case 253:key = 29;
					break;
				case 254:key = 24;
					break;
				default: key = 31;
			}
			// Two running keys come from p2's low and high bytes, each minus the base key and
			// wrapped into 0 to 255. For example, p2 = 17372 (0x43DC) starts from 220 and 67
			// before the subtraction. The & 0xFFFF mask lets negative p2 values work the same way.
			int k1 = (((int)p2) & 0xFF) - key;
			if(k1 < 0) k1 += 0x100;
			int k2 = ((((int)p2) & 0xFFFF) >>> 8) - key;
			if(k2 < 0) k2 += 0x100;
			// Even positions use k1 and odd positions k2. After each XOR, that key rotates right
			// by 3 within 8 bits and mixes in the decoded character, so every output depends on
			// all earlier characters of the same parity.
			for (int i = 0; i < cs.length; ++i) {
				if (i % 2 == 0) {
					cs[i] ^= k1;
					k1 = ((k1 >>> 3) | (k1 << 5))^((int)cs[i]);
					k1&=0xFF;
				} else {
					cs[i] ^= k2;
					k2 = ((k2 >>> 3) | (k2 << 5))^((int)cs[i]);
					k2&=0xFF;
				}
			}
			// The cached value is what every later call with the same p1 returns, whatever p2
			// those calls pass.
			s = new String(cs).intern();
			decodedStrings[idx] = s;
		}
		return s;
	}
}
