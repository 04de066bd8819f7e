/*
 * Turns a JSON array of deal objects into a list of Deal models, reading thirteen fixed keys from
 * each entry into the matching setters. Failed entries are dropped, so the returned list can be
 * shorter than the array, but it is never null.
 */
package dvms.glucosemeter.searchview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import dvms.glucosemeter.model.Deal;

public class DealJsonParser {
    public List<Deal> parseDeals(JSONArray jsonArray) {
        List<Deal> dealModels = new ArrayList<Deal>();
        // An empty array skips the loop and returns an empty list.
        if (jsonArray.length() > 0) {
            // The try is per entry, so an entry with a missing or mistyped key is skipped and the
            // rest are still parsed.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Deal dealModel = new Deal();
                    // A Deal is added only after every key is read, so one failing key (for
                    // example a non-numeric "iddeal") discards the whole entry rather than adding
                    // a half-filled model.
                    dealModel.setId(jsonObject.getInt("iddeal"));
                    dealModel.setTitle(jsonObject.getString("title"));
                    dealModel.setHotDescription(jsonObject.getString("hotdescription"));
                    dealModel.setDescription(jsonObject.getString("description"));
                    dealModel.setHot(jsonObject.getString("hot"));
                    dealModel.setLatitude(jsonObject.getDouble("latitude"));
                    dealModel.setLongitude(jsonObject.getDouble("longitude"));
                    dealModel.setImage(jsonObject.getString("image"));
                    dealModel.setContact(jsonObject.getString("contact"));
                    dealModel.setAddress(jsonObject.getString("address"));
                    dealModel.setPhone(jsonObject.getString("phone"));
                    dealModel.setLink(jsonObject.getString("link"));
                    dealModel.setAvatar(jsonObject.getString("avatar"));
                    dealModels.add(dealModel);
                } catch (Exception e) {
                    // the malformed entry is skipped
                }
            }
        }
        return dealModels;
    }
}
