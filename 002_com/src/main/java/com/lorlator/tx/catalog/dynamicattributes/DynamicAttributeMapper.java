package com.lorlator.tx.catalog.dynamicattributes;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.access.AccessTarget;
import com.lorlator.appl.advert.search.CriteriaBuilder;
import com.lorlator.appl.catalog.AttributeCallback;
import com.lorlator.appl.catalog.AttributeErrorEvent;
import com.lorlator.appl.catalog.InvalidAttributeValueEvent;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeHolder;
import com.lorlator.appl.catalog.dynamicattributes.AttributeManager;
import com.lorlator.appl.catalog.dynamicattributes.AttributeIdList;
import com.lorlator.appl.catalog.dynamicattributes.AttributeTargetType;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.catalog.dynamicattributes.DropDownValue;
import com.lorlator.appl.catalog.dynamicattributes.FileValue;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.permission.PermissionRecord;
import com.lorlator.appl.search.criteria.CriteriaMap;
import com.lorlator.appl.search.criteria.DynamicAttributeCriteria;
import com.lorlator.appl.user.User;
import com.lorlator.appl.search.criteria.SearchCriteria;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.SessionValueDao;
import com.lorlator.dao.appl.search.SearchOptions;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.loader.CatalogDataLoader;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DynamicAttributeMapper {

    private final AttributeManager appContext;
    private final AttributeScope category;
    private static String marker;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    static {
        final String[] strings = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        setMarker(null);
        char chunkLength = '\u0006';
        int position = -1;
        while (true) {
            position++;
            strings[count++] = unpack(packed.substring(position, position + chunkLength), 190);
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = '\u0003';
        position = -1;
        while (true) {
            position++;
            strings[count++] = unpack(packed.substring(position, position + chunkLength), 135);
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        encryptedStrings = strings;
        decryptedStrings = new String[7];
    }
	
    public DynamicAttributeMapper(AttributeManager appContext, AttributeScope category) {
        this.appContext = appContext;
        this.category = category;
    }

    public AttributeIdList attributeIds(Connection connection, boolean loadSelectable) {
        return appContext.getAttributeIds(category, connection, loadSelectable);
    }

    public Map<DynamicAttribute, String> readValues(TransactionContext context) {
        Map<DynamicAttribute, String> values = Maps.newHashMap();
        AttributeIdList attributes = attributeIds(context.getConnection(), false);
		for (final DynamicAttribute attribute : attributes.getAttributes()) {
			final String parameterName = decryptString(20891, 11162) + attribute.getAttributeId();

			String parameter = context.getStringParameter(parameterName, "");
			if (AttributeType.DATE == attribute.getType()) {
				final Date dateParameter = context.getTimestampParameter(parameterName);
				if (dateParameter != null) {
					parameter = String.valueOf(dateParameter.getTime());
				}
			}
			else if (AttributeType.FILE == attribute.getType() && StringUtils.isNotBlank(parameter)) {
				// For file attributes the value is read from a second, prefixed parameter.
				parameter = context.getStringParameter(decryptString(20893, -2211) + parameterName, "");
			}

			values.put(attribute, parameter);
		}
		return values;
    }

    public Map<String, DynamicAttribute2> buildAttributeConditions(final TransactionContext context, final DynamicAttributeHolder attributeHolder, AttributeCallback callback) {
        final String decode = context.getStringParameter(decryptString(20892, 20851), decryptString(20890, 17570));
        final String attributeObjectOwner = context.getStringParameter(decryptString(20888, 10482), "");
        return this.buildAttributeConditions(context.getContextManager(), context.getConnection(), context.assignmentOrNull(), attributeHolder, this.readValues(context), attributeObjectOwner, decode, callback);
    }

    public Map<String, DynamicAttribute2> buildAttributeConditions(final ContextManager context, final Connection conn, final User authenticatedUser, final DynamicAttributeHolder attributeHolder, final Map<DynamicAttribute, String> values, final String attributeObjectOwner, final String attributeActionType, AttributeCallback callback) {
        return this.buildAttributeConditions(context, conn, authenticatedUser, attributeHolder, values, false, attributeObjectOwner, attributeActionType, callback);
    }

	public Map<String, DynamicAttribute2> buildAttributeConditions(final ContextManager context, final Connection conn, final User authenticatedUser, final DynamicAttributeHolder attributeHolder, final Map<DynamicAttribute, String> values,
            final boolean loadSelectable, final String attributeObjectOwner, final String attributeActionType, AttributeCallback callback) {
      final Map<String, DynamicAttribute2> map = Maps.newHashMap();
      final Map<String, PermissionRecord> permissions = CatalogDataLoader.loadPermissions(conn,
            context, authenticatedUser, values.keySet(), this.category);
      if (this.category != AttributeScope.CERTIFICATE_AWARD) {
         attributeHolder.load(conn);
      }
      SessionValueDao sessDao = new SessionValueDao(conn);
      Map<String, String> sessionValues = sessDao.loadValues(attributeObjectOwner, attributeActionType);
		for (final Map.Entry<DynamicAttribute, String> entry : values.entrySet()) {
			final DynamicAttribute attribute = entry.getKey();
			final String value = entry.getValue();
			try {
				final PermissionRecord permission = permissions.get(attribute.getAttributeId());
				if ((!loadSelectable || permission.canSelect()) && (loadSelectable || permission.canModify())) {
					attribute.checkType(value);
					if ( attribute.getType() == AttributeType.DROP_DOWN) {
						map.put(attribute.getAttributeId(), new DropDownValue(attribute, value));
					}
					else {
						map.put(attribute.getAttributeId(), new DynamicAttribute2(attribute.getAttributeId(), value, attribute.getType()));
					}
				}
				else if (this.category == AttributeScope.TRANSCRIPT) {
					map.put(attribute.getAttributeId(), new DynamicAttribute2(
							attribute.getAttributeId(), attributeHolder.attributeFor(attribute.getAttributeId()).getValue(),
							attribute.getType()));
				}
				else if (this.category == AttributeScope.SESSION) {
					map.put(attribute.getAttributeId(), new DynamicAttribute2(
							attribute.getAttributeId(), sessionValues.get(attribute.getAttributeId()),
							attribute.getType()));
				}
				else if (this.category == AttributeScope.MODULE) {
					map.put(attribute.getAttributeId(), new DynamicAttribute2(
							attribute.getAttributeId(), attributeHolder.attributeFor(attribute.getAttributeId()).getValue(),
							attribute.getType()));
				}
				else if (this.category == AttributeScope.ORGANIZATION) {
					map.put(attribute.getAttributeId(), new DynamicAttribute2(
							attribute.getAttributeId(), attributeHolder.attributeFor(attribute.getAttributeId()).getValue(),
							attribute.getType()));
				}
			}
			catch (NumberFormatException e) {
				if (this.category == AttributeScope.ORGANIZATION || this.category == AttributeScope.QUESTION || this.category == AttributeScope.CERTIFICATE_AWARD) {
					map.put(attribute.getAttributeId(), new DynamicAttribute2(attribute.getAttributeId(), value, attribute.getType()));
				}
				else {
					map.put(attribute.getAttributeId(), new DynamicAttribute2(attribute.getAttributeId(), attributeHolder
							.attributeFor(attribute.getAttributeId()).getValue(), attribute.getType()));
				}
				if (callback != null) {
					callback.onEvent(new InvalidAttributeValueEvent(attribute));
				}
			}
			catch (RuntimeException e) {
				if (this.category == AttributeScope.CERTIFICATE_AWARD) {
					map.put(attribute.getAttributeId(), new DynamicAttribute2(attribute.getAttributeId(), value, attribute.getType()));
				}
				else {
					map.put(attribute.getAttributeId(), new DynamicAttribute2(attribute.getAttributeId(), attributeHolder
							.attributeFor(attribute.getAttributeId()).getValue(), attribute.getType()));
				}
				if (callback != null) {
					callback.onEvent(new AttributeErrorEvent(attribute));
				}
			}
		}
      if (ViewContext.getCurrent() == null) {
         DynamicAttributeMapper.setMarker(decryptString(20889, -22834));
      }
      return map;
   }
    
 public Map<String,String> buildAttributeValues(final TransactionContext context, final DynamicAttributeHolder attributeHolder, AttributeCallback callback) {
        final String decode = context.getStringParameter(decryptString(20892, 20851), decryptString(20890, 17570));
        final String attributeObjectOwner = context.getStringParameter(decryptString(20888, 10482), "");
        return this.buildAttributeValues(context.getContextManager(), context.getConnection(), context.assignmentOrNull(), attributeHolder, this.readValues(context), attributeObjectOwner, decode, callback);
    }
 
   public Map<String, String> buildAttributeValues(final ContextManager context, final Connection conn, final User authenticatedUser, final DynamicAttributeHolder attributeHolder, final Map<DynamicAttribute, String> values, final String attributeObjectOwner, final String attributeActionType, AttributeCallback callback) {
       return buildAttributeValues(context, conn, authenticatedUser, attributeHolder, values, false, attributeObjectOwner, attributeActionType, callback);
   }

   public Map<String, String> buildAttributeValues(final ContextManager context, final Connection conn, final User authenticatedUser, final DynamicAttributeHolder attributeHolder, final Map<DynamicAttribute, String> values,
         final boolean loadSelectable, final String attributeObjectOwner, final String attributeActionType, AttributeCallback callback) {
      Map<String, String> parameters = Maps.newHashMap();
		for (final Map.Entry<String, DynamicAttribute2> dynamicValue : this.buildAttributeConditions(context, conn,
				authenticatedUser, attributeHolder, values, loadSelectable, attributeObjectOwner, attributeActionType,
				callback).entrySet()) {
			parameters.put(dynamicValue.getKey(), dynamicValue.getValue().getValue());
		}
      return parameters;
   }

   public CriteriaMap buildCriteria(final TransactionContext context, final AttributeScope attributeCategory, final ObjectType objectType, final AttributeTargetType attributeTarget) {
      return this.buildCriteria(context, attributeCategory, objectType, attributeTarget, null);
   }

	public CriteriaMap buildCriteria(final TransactionContext context,
			final AttributeScope attributeCategory, final ObjectType objectType,
			final AttributeTargetType attributeTarget, final SearchOptions filter) {
		final CriteriaMap defaultCriteriaFactory = new CriteriaMap();
		for (final SearchCriteria criteria : CriteriaBuilder.build(defaultCriteriaFactory,
				context.getContextManager(), context.getConnection(), context.assignmentOrNull(),
				context.getTitleAndIdFormat(), true, decryptString(20895, -29109), attributeCategory, objectType,
				attributeTarget, filter, context.getPermittedObjectPool())) {
			criteria.applyTransaction(context);
			if (criteria instanceof DynamicAttributeCriteria) {
				defaultCriteriaFactory.add(((DynamicAttributeCriteria) criteria).getCriteriaData());
			}
		}
		return defaultCriteriaFactory;
	}

   public static void resolveFileAttributes(final ImmutableMap<String, DynamicAttribute> allAttributes, final Map<String, DynamicAttribute2> attributesOfCategory, final Map<String, AccessTarget> files) {
      for (final String attributeId : attributesOfCategory.keySet()) {
         if (allAttributes.get(attributeId).getType() == AttributeType.FILE) {
            final DynamicAttribute2 dynamicAttribute = attributesOfCategory.get(attributeId);
            if (dynamicAttribute != null && StringUtils.isNotBlank(dynamicAttribute.getValue())) {
               attributesOfCategory.put(attributeId, new FileValue(attributeId, files.get(dynamicAttribute.getValue())));
            }
         }
      }
   }
   
   public static void setMarker(String marker) {
	   DynamicAttributeMapper.marker = marker;
   }

   public static String getMarker() {
	   return DynamicAttributeMapper.marker;
   }

   // Decodes one packed chunk of the string table with the given block key.
   private static String unpack(final String chunk, final int key) {
      final char[] chars = chunk.toCharArray();
      int index = 0;
      do {
         final int mask;
         switch (index % 7) {
            case 0: mask = 184; break;
            case 1: mask = 33; break;
            case 2: mask = 255; break;
            case 3: mask = 36; break;
            case 4: mask = 71; break;
            case 5: mask = 165; break;
            default: mask = 82; break;
         }
         chars[index] = (char) (chars[index] ^ (key ^ mask));
         index++;
      } while (index < chars.length);
      return new String(chars).intern();
   }

   // Decodes the string in the given slot once and caches the result.
   private static String decryptString(final int id, final int seed) {
      final int index = (id ^ 0x5199) & 0xffff;
      if (decryptedStrings[index] == null) {
         final char[] chars = encryptedStrings[index].toCharArray();
         final int shift;
         switch (chars[0] & 0xff) {
            case 0: shift = 159; break;
            case 1: shift = 203; break;
            case 2: shift = 6; break;
            case 3: shift = 219; break;
            case 4: shift = 41; break;
            case 5: shift = 217; break;
            case 6: shift = 246; break;
            case 7: shift = 216; break;
            case 8: shift = 16; break;
            case 9: shift = 204; break;
            case 10: shift = 1; break;
            case 11: shift = 173; break;
            case 12: shift = 129; break;
            case 13: shift = 195; break;
            case 14: shift = 44; break;
            case 15: shift = 114; break;
            case 16: shift = 247; break;
            case 17: shift = 49; break;
            case 18: shift = 243; break;
            case 19: shift = 100; break;
            case 20: shift = 238; break;
            case 21: shift = 177; break;
            case 22: shift = 4; break;
            case 23: shift = 252; break;
            case 24: shift = 248; break;
            case 25: shift = 253; break;
            case 26: shift = 63; break;
            case 27: shift = 208; break;
            case 28: shift = 25; break;
            case 29: shift = 22; break;
            case 30: shift = 153; break;
            case 31: shift = 236; break;
            case 32: shift = 13; break;
            case 33: shift = 94; break;
            case 34: shift = 98; break;
            case 35: shift = 119; break;
            case 36: shift = 232; break;
            case 37: shift = 31; break;
            case 38: shift = 109; break;
            case 39: shift = 225; break;
            case 40: shift = 196; break;
            case 41: shift = 47; break;
            case 42: shift = 28; break;
            case 43: shift = 113; break;
            case 44: shift = 211; break;
            case 45: shift = 223; break;
            case 46: shift = 214; break;
            case 47: shift = 249; break;
            case 48: shift = 84; break;
            case 49: shift = 139; break;
            case 50: shift = 124; break;
            case 51: shift = 125; break;
            case 52: shift = 233; break;
            case 53: shift = 9; break;
            case 54: shift = 99; break;
            case 55: shift = 147; break;
            case 56: shift = 162; break;
            case 57: shift = 34; break;
            case 58: shift = 112; break;
            case 59: shift = 128; break;
            case 60: shift = 121; break;
            case 61: shift = 68; break;
            case 62: shift = 186; break;
            case 63: shift = 97; break;
            case 64: shift = 43; break;
            case 65: shift = 160; break;
            case 66: shift = 227; break;
            case 67: shift = 163; break;
            case 68: shift = 197; break;
            case 69: shift = 21; break;
            case 70: shift = 60; break;
            case 71: shift = 64; break;
            case 72: shift = 74; break;
            case 73: shift = 130; break;
            case 74: shift = 201; break;
            case 75: shift = 51; break;
            case 76: shift = 131; break;
            case 77: shift = 67; break;
            case 78: shift = 207; break;
            case 79: shift = 149; break;
            case 80: shift = 78; break;
            case 81: shift = 75; break;
            case 82: shift = 206; break;
            case 83: shift = 111; break;
            case 84: shift = 72; break;
            case 85: shift = 18; break;
            case 86: shift = 179; break;
            case 87: shift = 192; break;
            case 88: shift = 65; break;
            case 89: shift = 5; break;
            case 90: shift = 91; break;
            case 91: shift = 242; break;
            case 92: shift = 70; break;
            case 93: shift = 133; break;
            case 94: shift = 116; break;
            case 95: shift = 15; break;
            case 96: shift = 122; break;
            case 97: shift = 184; break;
            case 98: shift = 193; break;
            case 99: shift = 90; break;
            case 100: shift = 241; break;
            case 101: shift = 144; break;
            case 102: shift = 123; break;
            case 103: shift = 85; break;
            case 104: shift = 0; break;
            case 105: shift = 150; break;
            case 106: shift = 104; break;
            case 107: shift = 35; break;
            case 108: shift = 155; break;
            case 109: shift = 175; break;
            case 110: shift = 167; break;
            case 111: shift = 174; break;
            case 112: shift = 224; break;
            case 113: shift = 101; break;
            case 114: shift = 161; break;
            case 115: shift = 158; break;
            case 116: shift = 127; break;
            case 117: shift = 87; break;
            case 118: shift = 48; break;
            case 119: shift = 157; break;
            case 120: shift = 194; break;
            case 121: shift = 52; break;
            case 122: shift = 132; break;
            case 123: shift = 200; break;
            case 124: shift = 73; break;
            case 125: shift = 185; break;
            case 126: shift = 55; break;
            case 127: shift = 245; break;
            case 128: shift = 156; break;
            case 129: shift = 92; break;
            case 130: shift = 82; break;
            case 131: shift = 14; break;
            case 132: shift = 32; break;
            case 133: shift = 137; break;
            case 134: shift = 235; break;
            case 135: shift = 40; break;
            case 136: shift = 108; break;
            case 137: shift = 226; break;
            case 138: shift = 188; break;
            case 139: shift = 24; break;
            case 140: shift = 143; break;
            case 141: shift = 170; break;
            case 142: shift = 141; break;
            case 143: shift = 27; break;
            case 144: shift = 118; break;
            case 145: shift = 164; break;
            case 146: shift = 12; break;
            case 147: shift = 37; break;
            case 148: shift = 250; break;
            case 149: shift = 145; break;
            case 150: shift = 102; break;
            case 151: shift = 105; break;
            case 152: shift = 181; break;
            case 153: shift = 38; break;
            case 154: shift = 96; break;
            case 155: shift = 88; break;
            case 156: shift = 220; break;
            case 157: shift = 106; break;
            case 158: shift = 79; break;
            case 159: shift = 180; break;
            case 160: shift = 7; break;
            case 161: shift = 205; break;
            case 162: shift = 228; break;
            case 163: shift = 80; break;
            case 164: shift = 50; break;
            case 165: shift = 140; break;
            case 166: shift = 231; break;
            case 167: shift = 135; break;
            case 168: shift = 151; break;
            case 169: shift = 3; break;
            case 170: shift = 202; break;
            case 171: shift = 183; break;
            case 172: shift = 95; break;
            case 173: shift = 176; break;
            case 174: shift = 110; break;
            case 175: shift = 234; break;
            case 176: shift = 187; break;
            case 177: shift = 136; break;
            case 178: shift = 198; break;
            case 179: shift = 251; break;
            case 180: shift = 76; break;
            case 181: shift = 168; break;
            case 182: shift = 61; break;
            case 183: shift = 210; break;
            case 184: shift = 11; break;
            case 185: shift = 29; break;
            case 186: shift = 23; break;
            case 187: shift = 77; break;
            case 188: shift = 191; break;
            case 189: shift = 69; break;
            case 190: shift = 189; break;
            case 191: shift = 255; break;
            case 192: shift = 209; break;
            case 193: shift = 221; break;
            case 194: shift = 33; break;
            case 195: shift = 213; break;
            case 196: shift = 83; break;
            case 197: shift = 166; break;
            case 198: shift = 215; break;
            case 199: shift = 20; break;
            case 200: shift = 212; break;
            case 201: shift = 57; break;
            case 202: shift = 165; break;
            case 203: shift = 230; break;
            case 204: shift = 115; break;
            case 205: shift = 172; break;
            case 206: shift = 222; break;
            case 207: shift = 10; break;
            case 208: shift = 36; break;
            case 209: shift = 117; break;
            case 210: shift = 17; break;
            case 211: shift = 26; break;
            case 212: shift = 89; break;
            case 213: shift = 19; break;
            case 214: shift = 178; break;
            case 215: shift = 218; break;
            case 216: shift = 53; break;
            case 217: shift = 182; break;
            case 218: shift = 126; break;
            case 219: shift = 93; break;
            case 220: shift = 199; break;
            case 221: shift = 62; break;
            case 222: shift = 190; break;
            case 223: shift = 152; break;
            case 224: shift = 45; break;
            case 225: shift = 138; break;
            case 226: shift = 103; break;
            case 227: shift = 107; break;
            case 228: shift = 86; break;
            case 229: shift = 240; break;
            case 230: shift = 46; break;
            case 231: shift = 237; break;
            case 232: shift = 54; break;
            case 233: shift = 8; break;
            case 234: shift = 134; break;
            case 235: shift = 56; break;
            case 236: shift = 120; break;
            case 237: shift = 59; break;
            case 238: shift = 146; break;
            case 239: shift = 229; break;
            case 240: shift = 2; break;
            case 241: shift = 154; break;
            case 242: shift = 142; break;
            case 243: shift = 169; break;
            case 244: shift = 30; break;
            case 245: shift = 66; break;
            case 246: shift = 171; break;
            case 247: shift = 244; break;
            case 248: shift = 148; break;
            case 249: shift = 81; break;
            case 250: shift = 39; break;
            case 251: shift = 239; break;
            case 252: shift = 71; break;
            case 253: shift = 254; break;
            case 254: shift = 42; break;
            default: shift = 58; break;
         }
         int evenKey = (seed & 0xff) - shift;
         if (evenKey < 0) {
            evenKey += 256;
         }
         int oddKey = ((seed & 0xffff) >>> 8) - shift;
         if (oddKey < 0) {
            oddKey += 256;
         }
         for (int i = 0; i < chars.length; i++) {
            if (i % 2 == 0) {
               chars[i] = (char) (chars[i] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
            } else {
               chars[i] = (char) (chars[i] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
            }
         }
         decryptedStrings[index] = new String(chars).intern();
      }
      return decryptedStrings[index];
   }
}
