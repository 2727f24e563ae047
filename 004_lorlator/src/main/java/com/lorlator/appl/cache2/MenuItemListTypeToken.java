/*
 * Gson type token capturing List<DeliveryItem> for generic deserialization.
 */
package com.lorlator.appl.cache2;

import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.transcriptdelivery.DeliveryItem;

import java.util.List;

final class MenuItemListTypeToken extends TypeToken<List<DeliveryItem>> {}
