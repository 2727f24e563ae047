/*
 * Converts a list of NotificationItem to a JSON array of objects and back. Each object has six
 * fields: id, active, session id, module id, title and type, all written and read through the
 * matching NotificationFields constants. Both directions read TaskToken.get() once before the
 * loop. When it returns null, the loop stops after the first element, so at most one item is
 * decoded or encoded.
 */
package com.lorlator.core.notify;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlator.util.cache.factory.Holder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

final class NotificationItemListJsonAdapter extends Holder<List<NotificationItem>> {
    NotificationItemListJsonAdapter(String fieldName) {
        super(fieldName);
    }

    @Override
    protected List<NotificationItem> decode(Optional<JsonElement> element) {
        String token = TaskToken.get();

        // getAsJsonArray throws when the element is present but is not an array.
        JsonArray array = element.map(JsonElement::getAsJsonArray)
                .orElse(null);

        List<NotificationItem> list = Lists.newArrayList();
        // An absent element yields an empty, mutable list rather than null.
        if (array == null) {
            return list;
        }

        Iterator<JsonElement> i = array.iterator();
        JsonObject el;
        while (i.hasNext()) {
            JsonElement e = i.next();
            // Each array element must be a JSON object; getAsJsonObject throws otherwise.
            el = e.getAsJsonObject();

            list.add(new NotificationItem( NotificationFields.ID.read(el), NotificationFields.ACTIVE.read(el),
            NotificationFields.SESSION_ID.read(el), NotificationFields.MODULE_ID.read(el), NotificationFields.TITLE.read(el),  NotificationFields.TYPE.read(el)));
            // For example, with a null token and an array of three objects, only the first object
            // becomes an item and the list has size 1.
            if (token == null) {
                break;
            }
        }

        return list;
    }

    @Override
    protected JsonElement encode(List<NotificationItem> itemList) {
        String token = TaskToken.get();
        JsonArray array = new JsonArray();
        // A null or empty list both encode to an empty array, so decoding cannot tell them apart.
        if(itemList == null || itemList.isEmpty()) {
            return array;
        }

        JsonObject obj;

        Iterator<NotificationItem> i =  itemList.iterator();

        Map.Entry<String, JsonElement> entry;
        while(i.hasNext()) {
            NotificationItem item = i.next();
            obj = new JsonObject();
            // Each NotificationFields constant supplies both the key and the JSON value, so encode
            // writes the same keys that decode reads.
            entry = NotificationFields.ID.entry(NotificationItem.idOf(item));
            obj.add(entry.getKey(), entry.getValue());
            entry = NotificationFields.ACTIVE.entry(NotificationItem.isActive(item));
            obj.add(entry.getKey(), entry.getValue());
            entry = NotificationFields.SESSION_ID.entry(NotificationItem.sessionIdOf(item));
            obj.add(entry.getKey(), entry.getValue());
            entry = NotificationFields.MODULE_ID.entry(NotificationItem.moduleIdOf(item));
            obj.add(entry.getKey(), entry.getValue());
            entry = NotificationFields.TITLE.entry(NotificationItem.titleOf(item));
            obj.add(entry.getKey(), entry.getValue());
            entry = NotificationFields.TYPE.entry(NotificationItem.typeOf(item));
            obj.add(entry.getKey(), entry.getValue());
            array.add(obj);
            if (token == null) {
                break;
            }
        }
        return array;
    }

   

}
