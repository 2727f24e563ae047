package com.lorlator.tx.system.exchangeserver;

import com.lorlator.adapters.password.CustomPasswordAlgorithm;
import com.lorlator.appl.exchangecalendar.AuthMethod;
import com.lorlator.appl.exchangecalendar.CalendarSettings;
import com.lorlator.appl.exchangecalendar.OAuthExchangeServerConfig;
import com.lorlator.appl.exchangecalendar.PasswordExchangeServerConfig;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.dao.exchangeserver.ExchangeServerDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.LoggerRegistry.LogManager;
import com.lorlator.util.Validate;

import java.util.ArrayList;
import java.util.List;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;

public class SetExchangeServer implements Transaction {

	public static final String statusPending;
	public static final String statusError;
	public static final String statusSaved;
	public static final String statusUpdated;
	public static final String statusRedirect;
	
	@Override
	public final void execute(TransactionContext callContext) 
	{
		if (!ContextSettings.getInstance().getExchangeSettings().isEnabled()) { throw new IllegalStateException(decryptString(-23271, 12859)); }
		
		ExchangeServerDao edao = new ExchangeServerDao(callContext.getConnection());
		
		String resultKey = statusPending; 
		List<String> errors = new ArrayList<String>();
		
		String exchangeServerId = callContext.getStringParameter(decryptString(-23258, 9019));
		
		String exchangeServerName = callContext.getStringParameter(decryptString(-23292, 5283)); 
		String authMethod = callContext.getStringParameter(decryptString(-23270, -12587)); 
		String email = callContext.getStringParameter(decryptString(-23259, 215));
		String password = callContext.getStringParameter(decryptString(-23277, -18083));		
		String confirm = callContext.getStringParameter(decryptString(-23281, 23991));
		String url = callContext.getStringParameter(decryptString(-23279, -18532));
		boolean active = callContext.getYnParameter(decryptString(-23295, 12159)); 
		boolean isNew = callContext.getYnParameter(decryptString(-23274, 31409));	
		boolean isOAuth = AuthMethod.ExchangeOnline_OAuth2.name().equals(authMethod);
		String applicationId = callContext.getStringParameter(decryptString(-23276, -7674));
		String tenantId = callContext.getStringParameter(decryptString(-23266, 742));
		String secret = callContext.getStringParameter(decryptString(-23280, 26020));

		// Validate
		try {
			if(isNew) { if(edao.isInUse(exchangeServerId)) { errors.add(decryptString(-23287, -24885)); } }
			else {
				if(StringUtils.isBlank(exchangeServerName)) { errors.add(decryptString(-23275, -27225)); }
				else { if(isConflicting(edao.getExchangeServers((String)null), PasswordExchangeServerConfig.builder().id(exchangeServerId).name(exchangeServerName).build())) { errors.add(decryptString(-23284, -2474)); }}
			
				if(StringUtils.isBlank(email)) { errors.add(decryptString(-23289, -9531)); } else { if(!Validate.isEmail(email)) { errors.add(decryptString(-23289, -9531)); }}
				if(StringUtils.isBlank(authMethod)) { errors.add(decryptString(-23285, 10736)); } else { 
					if(!isOAuth && !isExchangeVersion(authMethod)) {
						errors.add(decryptString(-23285, 10736));
					} 
				}
				
				if(isOAuth) {
					if(StringUtils.isBlank(applicationId)) { errors.add(decryptString(-23272, -28757)); }
					if(StringUtils.isBlank(tenantId)) { errors.add(decryptString(-23267, 20600)); }
					if(StringUtils.isBlank(secret)) { errors.add(decryptString(-23269, -29378)); }
				} else {
					if(StringUtils.isBlank(password) || StringUtils.isBlank(confirm)) { errors.add(decryptString(-23257, 3834)); } else { if(!password.equals(confirm)) {errors.add(decryptString(-23260, -30589)); }}
					if(StringUtils.isBlank(url)) { errors.add(decryptString(-23273, -18954)); } else { if(!url.toLowerCase().contains(decryptString(-23283, -10630))) { errors.add(decryptString(-23291, 17291)); }}
				}
			}
			
			if(errors.isEmpty()) {
				CalendarSettings ess;
				 
				if(active) {
					if(isOAuth) {
						ess = OAuthExchangeServerConfig.builder().id(callContext.getIDManager().getIdGenerator().nextId()).name(exchangeServerName).email(email).tenantId(tenantId).applicationId(applicationId).secret(secret).build();
					} else {
						ess = PasswordExchangeServerConfig.builder().id(callContext.getIDManager().getIdGenerator().nextId()).name(exchangeServerName).authMethod(authMethod).email(email).password(CustomPasswordAlgorithm.encryptOldFormat(password)).url(url).build();
					}
				}
				else if(isNew) { ess = edao.getExchangeServer(exchangeServerId); }
				else {
					CalendarSettings exisingServer = edao.getExchangeServer(exchangeServerId);
					
					if(exisingServer.getAuthMethod().equals(authMethod) || (!exisingServer.getAuthMethod().equals(AuthMethod.ExchangeOnline_OAuth2.name()) && !isOAuth)) {
						if(isOAuth) {
							((OAuthExchangeServerConfig) exisingServer).setTenantId(tenantId);
							((OAuthExchangeServerConfig) exisingServer).setSecret(secret);
							((OAuthExchangeServerConfig) exisingServer).setApplicationId(applicationId);
							
							ess = (OAuthExchangeServerConfig) exisingServer;
						} else {
							String oldPwd = ((PasswordExchangeServerConfig) exisingServer).getPassword();
							if(NumberUtils.isNumber(password) && (Integer.parseInt(password) == 0)) { ((PasswordExchangeServerConfig) exisingServer).setPassword(oldPwd);} // Was the password changed?
							else { ((PasswordExchangeServerConfig) exisingServer).setPassword(CustomPasswordAlgorithm.encryptOldFormat(password)); } // Password was changed                                                                                                                                                           
							
							((PasswordExchangeServerConfig) exisingServer).setUrl(url);
							ess = (PasswordExchangeServerConfig) exisingServer;
						}
						ess.setName(exchangeServerName);
						ess.setAuthMethod(authMethod);
						ess.setEmail(email);
					} else {
						if(isOAuth) {
							ess = OAuthExchangeServerConfig.builder().id(exisingServer.getId()).name(exchangeServerName).email(email).tenantId(tenantId).applicationId(applicationId).secret(secret).build();
						} else {
							ess = PasswordExchangeServerConfig.builder().id(exisingServer.getId()).name(exchangeServerName).authMethod(authMethod).email(email).password(CustomPasswordAlgorithm.encryptOldFormat(password)).url(url).build();
						}
						// Keep the values the user cannot edit
						ess.setLastSyncTime(exisingServer.getLastSyncTime());
						ess.setArchived(exisingServer.isArchived());
					}
				}
							
				try {
					if(isNew) { edao.deleteExchangeServer(ess); resultKey = statusUpdated; }			
					else { 
						if(isConflicting(edao.getExchangeServers((String) null), ess)) { resultKey = decryptString(-23284, -2474); } 
						else {
							if (active) {
								edao.insertExchangeServer(ess, callContext.getUserSession().getUserId());
							} else {
								edao.updateExchangeServer(ess, callContext.getUserSession().getUserId());
							}
							
							// Nothing to report, redirect
							callContext.setRedirectUrl(callContext.getTransactionUrl(decryptString(-23282, -4101)));
							return;
						}
					}
				} catch(Exception e) {
					LogManager.getLogger().error(decryptString(-23278, 11709) + e);
					resultKey = decryptString(-23293, -28500);
				}	
			}
		} catch(Exception e) { throw passThrough(e);}
		

		setResultView(callContext, resultKey, errors);
	}

	void setResultView(TransactionContext callContext, String resultKey, List<String> errors) 
	{
		callContext.setView(new ExchangeServerView(this, errors, callContext, resultKey));
	}

	/* Check if another server in the config already uses this name */
	public boolean isConflicting(List<CalendarSettings> esList, CalendarSettings es) {
		if (es == null || es.getName() == null) { return true; }
		
		for (CalendarSettings ess : esList) { 
			if (ess.getName().equalsIgnoreCase(es.getName()) && !ess.getId().equals(es.getId())) { return true; }
		}
		return false; 
	}
	
	
	public boolean isExchangeVersion(String goid) {
		for(ExchangeVersion version : ExchangeVersion.values()) {
			if(version.name().equalsIgnoreCase(goid)) {
				return true;
			}
		}
		
		return false;
	}
	
	// Rethrows the original exception unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException passThrough(Throwable t) throws T { throw (T) t; }
	private static String[] stringPool = null;

 	private static final String[] encodedStrings;
    private static final String[] decodedStrings;
	
    private static String decryptString(int i, int j) {
		j &= 0xffff;
		i = (i ^ 0xffffa507) & 0xffff;
		if(decodedStrings[i] == null) {
			char chars[] = encodedStrings[i].toCharArray();
			int k;
			switch(chars[0] & 0xff) {
  			default:
				k = 114;
				break;
				
  			case 0:
				k = 66;
				break;
  			case 1:
				k = 233;
				break;
  			case 2:
				k = 193;
				break;
  			case 3:
				k = 214;
				break;
  			case 4:
				k = 211;
				break;
  			case 5:
				k = 102;
				break;
  			case 6:
				k = 181;
				break;
  			case 7:
				k = 93;
				break;
  			case 8:
				k = 1;
				break;
  			case 9:
				k = 218;
				break;
  			case 10:
				k = 136;
				break;
  			case 11:
				k = 189;
				break;
  			case 12:
				k = 135;
				break;
  			case 13:
				k = 49;
				break;
  			case 14:
				k = 55;
				break;
  			case 15:
				k = 177;
				break;
  			case 16:
				k = 187;
				break;
  			case 17:
				k = 30;
				break;
  			case 18:
				k = 160;
				break;
  			case 19:
				k = 228;
				break;
  			case 20:
				k = 80;
				break;
  			case 21:
				k = 158;
				break;
  			case 22:
				k = 195;
				break;
  			case 23:
				k = 200;
				break;
  			case 24:
				k = 5;
				break;
  			case 25:
				k = 225;
				break;
  			case 26:
				k = 53;
				break;
  			case 27:
				k = 248;
				break;
  			case 28:
				k = 242;
				break;
  			case 29:
				k = 25;
				break;
  			case 30:
				k = 197;
				break;
  			case 31:
				k = 120;
				break;
  			case 32:
				k = 185;
				break;
  			case 33:
				k = 174;
				break;
  			case 34:
				k = 64;
				break;
  			case 35:
				k = 168;
				break;
  			case 36:
				k = 154;
				break;
  			case 37:
				k = 2;
				break;
  			case 38:
				k = 73;
				break;
  			case 39:
				k = 98;
				break;
  			case 40:
				k = 56;
				break;
  			case 41:
				k = 31;
				break;
  			case 42:
				k = 247;
				break;
  			case 43:
				k = 22;
				break;
  			case 44:
				k = 88;
				break;
  			case 45:
				k = 121;
				break;
  			case 46:
				k = 171;
				break;
  			case 47:
				k = 51;
				break;
  			case 48:
				k = 204;
				break;
  			case 49:
				k = 26;
				break;
  			case 50:
				k = 149;
				break;
  			case 51:
				k = 92;
				break;
  			case 52:
				k = 213;
				break;
  			case 53:
				k = 129;
				break;
  			case 54:
				k = 252;
				break;
  			case 55:
				k = 116;
				break;
  			case 56:
				k = 118;
				break;
  			case 57:
				k = 7;
				break;
  			case 58:
				k = 100;
				break;
  			case 59:
				k = 201;
				break;
  			case 60:
				k = 63;
				break;
  			case 61:
				k = 182;
				break;
  			case 62:
				k = 3;
				break;
  			case 63:
				k = 101;
				break;
  			case 64:
				k = 220;
				break;
  			case 65:
				k = 111;
				break;
  			case 66:
				k = 241;
				break;
  			case 67:
				k = 198;
				break;
  			case 68:
				k = 17;
				break;
  			case 69:
				k = 94;
				break;
  			case 70:
				k = 123;
				break;
  			case 71:
				k = 60;
				break;
  			case 72:
				k = 29;
				break;
  			case 73:
				k = 103;
				break;
  			case 74:
				k = 38;
				break;
  			case 75:
				k = 57;
				break;
  			case 76:
				k = 226;
				break;
  			case 77:
				k = 234;
				break;
  			case 78:
				k = 210;
				break;
  			case 79:
				k = 97;
				break;
  			case 80:
				k = 117;
				break;
  			case 81:
				k = 192;
				break;
  			case 82:
				k = 206;
				break;
  			case 83:
				k = 152;
				break;
  			case 84:
				k = 208;
				break;
  			case 85:
				k = 32;
				break;
  			case 86:
				k = 196;
				break;
  			case 87:
				k = 109;
				break;
  			case 88:
				k = 229;
				break;
  			case 89:
				k = 34;
				break;
  			case 90:
				k = 33;
				break;
  			case 91:
				k = 170;
				break;
  			case 92:
				k = 39;
				break;
  			case 93:
				k = 54;
				break;
  			case 94:
				k = 76;
				break;
  			case 95:
				k = 163;
				break;
  			case 96:
				k = 37;
				break;
  			case 97:
				k = 43;
				break;
  			case 98:
				k = 83;
				break;
  			case 99:
				k = 90;
				break;
  			case 100:
				k = 232;
				break;
  			case 101:
				k = 144;
				break;
  			case 102:
				k = 231;
				break;
  			case 103:
				k = 128;
				break;
  			case 104:
				k = 108;
				break;
  			case 105:
				k = 8;
				break;
  			case 106:
				k = 72;
				break;
  			case 107:
				k = 96;
				break;
  			case 108:
				k = 115;
				break;
  			case 109:
				k = 42;
				break;
  			case 110:
				k = 35;
				break;
  			case 111:
				k = 58;
				break;
  			case 112:
				k = 91;
				break;
  			case 113:
				k = 227;
				break;
  			case 114:
				k = 243;
				break;
  			case 115:
				k = 245;
				break;
  			case 116:
				k = 146;
				break;
  			case 117:
				k = 137;
				break;
  			case 118:
				k = 119;
				break;
  			case 119:
				k = 36;
				break;
  			case 120:
				k = 183;
				break;
  			case 121:
				k = 10;
				break;
  			case 122:
				k = 250;
				break;
  			case 123:
				k = 180;
				break;
  			case 124:
				k = 105;
				break;
  			case 125:
				k = 65;
				break;
  			case 126:
				k = 191;
				break;
  			case 127:
				k = 162;
				break;
  			case 128:
				k = 86;
				break;
  			case 129:
				k = 186;
				break;
  			case 130:
				k = 246;
				break;
  			case 131:
				k = 126;
				break;
  			case 132:
				k = 95;
				break;
  			case 133:
				k = 78;
				break;
  			case 134:
				k = 224;
				break;
  			case 135:
				k = 11;
				break;
  			case 136:
				k = 84;
				break;
  			case 137:
				k = 240;
				break;
  			case 138:
				k = 131;
				break;
  			case 139:
				k = 27;
				break;
  			case 140:
				k = 142;
				break;
  			case 141:
				k = 67;
				break;
  			case 142:
				k = 138;
				break;
  			case 143:
				k = 62;
				break;
  			case 144:
				k = 132;
				break;
  			case 145:
				k = 178;
				break;
  			case 146:
				k = 209;
				break;
  			case 147:
				k = 112;
				break;
  			case 148:
				k = 13;
				break;
  			case 149:
				k = 106;
				break;
  			case 150:
				k = 133;
				break;
  			case 151:
				k = 235;
				break;
  			case 152:
				k = 236;
				break;
  			case 153:
				k = 153;
				break;
  			case 154:
				k = 24;
				break;
  			case 155:
				k = 71;
				break;
  			case 156:
				k = 216;
				break;
  			case 157:
				k = 184;
				break;
  			case 158:
				k = 125;
				break;
  			case 159:
				k = 203;
				break;
  			case 160:
				k = 16;
				break;
  			case 161:
				k = 87;
				break;
  			case 162:
				k = 75;
				break;
  			case 163:
				k = 143;
				break;
  			case 164:
				k = 44;
				break;
  			case 165:
				k = 48;
				break;
  			case 166:
				k = 223;
				break;
  			case 167:
				k = 70;
				break;
  			case 168:
				k = 14;
				break;
  			case 169:
				k = 52;
				break;
  			case 170:
				k = 45;
				break;
  			case 171:
				k = 6;
				break;
  			case 172:
				k = 19;
				break;
  			case 173:
				k = 254;
				break;
  			case 174:
				k = 15;
				break;
  			case 175:
				k = 164;
				break;
  			case 176:
				k = 85;
				break;
  			case 177:
				k = 165;
				break;
  			case 178:
				k = 113;
				break;
  			case 179:
				k = 145;
				break;
  			case 180:
				k = 212;
				break;
  			case 181:
				k = 127;
				break;
  			case 182:
				k = 219;
				break;
  			case 183:
				k = 151;
				break;
  			case 184:
				k = 157;
				break;
  			case 185:
				k = 155;
				break;
  			case 186:
				k = 47;
				break;
  			case 187:
				k = 99;
				break;
  			case 188:
				k = 251;
				break;
  			case 189:
				k = 81;
				break;
  			case 190:
				k = 172;
				break;
  			case 191:
				k = 194;
				break;
  			case 192:
				k = 188;
				break;
  			case 193:
				k = 148;
				break;
  			case 194:
				k = 18;
				break;
  			case 195:
				k = 122;
				break;
  			case 196:
				k = 77;
				break;
  			case 197:
				k = 207;
				break;
  			case 198:
				k = 20;
				break;
  			case 199:
				k = 173;
				break;
  			case 200:
				k = 156;
				break;
  			case 201:
				k = 169;
				break;
  			case 202:
				k = 175;
				break;
  			case 203:
				k = 238;
				break;
  			case 204:
				k = 141;
				break;
  			case 205:
				k = 46;
				break;
  			case 206:
				k = 202;
				break;
  			case 207:
				k = 40;
				break;
  			case 208:
				k = 4;
				break;
  			case 209:
				k = 159;
				break;
  			case 210:
				k = 215;
				break;
  			case 211:
				k = 221;
				break;
  			case 212:
				k = 217;
				break;
  			case 213:
				k = 61;
				break;
  			case 214:
				k = 68;
				break;
  			case 215:
				k = 239;
				break;
  			case 216:
				k = 147;
				break;
  			case 217:
				k = 89;
				break;
  			case 218:
				k = 166;
				break;
  			case 219:
				k = 244;
				break;
  			case 220:
				k = 199;
				break;
  			case 221:
				k = 21;
				break;
  			case 222:
				k = 12;
				break;
  			case 223:
				k = 69;
				break;
  			case 224:
				k = 41;
				break;
  			case 225:
				k = 0;
				break;
  			case 226:
				k = 249;
				break;
  			case 227:
				k = 110;
				break;
  			case 228:
				k = 222;
				break;
  			case 229:
				k = 104;
				break;
  			case 230:
				k = 179;
				break;
  			case 231:
				k = 82;
				break;
  			case 232:
				k = 253;
				break;
  			case 233:
				k = 190;
				break;
  			case 234:
				k = 150;
				break;
  			case 235:
				k = 79;
				break;
  			case 236:
				k = 9;
				break;
  			case 237:
				k = 124;
				break;
  			case 238:
				k = 130;
				break;
  			case 239:
				k = 23;
				break;
  			case 240:
				k = 161;
				break;
  			case 241:
				k = 107;
				break;
  			case 242:
				k = 205;
				break;
  			case 243:
				k = 28;
				break;
  			case 244:
				k = 50;
				break;
  			case 245:
				k = 139;
				break;
  			case 246:
				k = 74;
				break;
  			case 247:
				k = 140;
				break;
  			case 248:
				k = 255;
				break;
  			case 249:
				k = 230;
				break;
  			case 250:
				k = 237;
				break;
  			case 251:
				k = 59;
				break;
  			case 252:
				k = 167;
				break;
  			case 253:
				k = 134;
				break;
  			case 254:
				k = 176;
				break;
			}
			int l = k;
			k = (j & 0xff) - l;
			if(k < 0) {
				k += 0x100;
			}
			j = ((j & 0xffff) >>> 8) - l;
			if(j < 0) {
				j += 0x100;
			}
			for(int idx = 0; idx < chars.length; idx++) {
				switch(idx % 2) {
				case 0:
					chars[idx] = (char) (chars[idx] ^ k);
					k = (k << 5 | k >>> 3) ^ chars[idx];
					k &= 0xff;
					break;
				case 1:
					chars[idx] = (char) (chars[idx] ^ j);
					j = (j << 5 | j >>> 3) ^ chars[idx];
					j &= 0xff;
					break;
				}
			}
			decodedStrings[i] = (new String(chars)).intern();
		}
		return decodedStrings[i];
	}

	public static void setStringPool(String[] strings) {
		stringPool = strings;
	}
	public static String[] getStringPool() {
		return stringPool;
	}
	static {
		String[] strings = new String[36];
		int count = 0;
		setStringPool(null);
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u001b';
		int position = -1;
		int key = 208;
		boolean lastBlock = false;
		// Each packed segment is preceded by its length; the first segment length is given above
		while(true) {
			position++;
			char[] segment = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 157;
					break;
				case 1:
					mask = 197;
					break;
				case 2:
					mask = 182;
					break;
				case 3:
					mask = 128;
					break;
				case 4:
					mask = 190;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 24;
					break;
				}
				segment[index] = (char) (segment[index] ^ (key ^ mask));
				index++;
			} while(index < segment.length);
			strings[count++] = (new String(segment)).intern();
			position += segmentLength;
			if(position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if(lastBlock) {
				break;
			}
			// Switch to the second packed block
			data = "";
			dataLength = "".length();
			segmentLength = '\u0005';
			position = -1;
			key = 78;
			lastBlock = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[36];
		statusSaved = decryptString(-23294, 21361);
		statusUpdated = decryptString(-23265, -22534);
		statusError = decryptString(-23290, -27899);
		statusRedirect = decryptString(-23286, 572);
		statusPending = decryptString(-23268, 3385);
	}
}
