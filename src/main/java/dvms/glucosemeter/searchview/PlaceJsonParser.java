package dvms.glucosemeter.searchview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dvms.glucosemeter.http.AppUtils;

public class PlaceJsonParser {

    /**
     * Receives a JSONObject and returns a list
     */
    public List<HashMap<String, String>> parseResults(JSONObject jObject) {

        // If "results" is missing, jPlaces stays empty and no place is returned.
        JSONArray jPlaces = new JSONArray();
        try {
            /** Retrieves all the elements in the 'results' array */
            jPlaces = jObject.getJSONArray("results");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /**
         * Invoking parsePlaceList with the array of json object
         * where each json object represent a place
         */
        return parsePlaceList(jPlaces);
    }

    /**
     * Parse the JSON result of Place API
     *
     * @param jplaces Array contains json result
     * */
    private List<HashMap<String, String>> parsePlaceList(JSONArray jplaces) {
        int placesCount = jplaces.length();
        List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> place = null;

        /** Taking each place, parses and adds to list object */
        for (int i = 0; i < placesCount; i++) {
            // The try is per entry, so a bad entry is skipped and the rest are still parsed.
            try {
                /** Call parsePlace with place JSON object to parse the place */
                place = parsePlace((JSONObject) jplaces.get(i));
                placesList.add(place);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return placesList;
    }

    /**
     * Parsing the Place JSON object
     */
    private HashMap<String, String> parsePlace(JSONObject jPlace) {

        // Missing or null text fields fall back to "-NA-"; coordinates fall back to an empty
        // string.
        String placeName = "-NA-";
        String vicinity = "-NA-";
        String latitude = "";
        String longitude = "";
        String reference = "-NA-";

        HashMap<String, String> place = new HashMap<>();

        try {

            // Extracting Place name, if available
            if (!jPlace.isNull("name")) {
                placeName = jPlace.getString("name");
            }

            // Extracting Place Vicinity, if available
            if (!jPlace.isNull("formatted_address")) {
                vicinity = jPlace.getString("formatted_address");
            }
            if (!jPlace.isNull("place_id")) {
                reference = jPlace.getString("place_id");
            }

            // Coordinates are read without null checks; if geometry or location is missing, the
            // exception skips every put below and an empty map is returned and still added to the
            // list.
            latitude = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lat");
            longitude = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lng");

            // The map keys are fixed names that callers look up, and "place_name" differs from the
            // JSON key "name".
            place.put("place_name", placeName);
            place.put("formatted_address", vicinity);
            place.put("lat", latitude);
            place.put("lng", longitude);
            place.put("place_id", reference);
            AppUtils.logError("Place ID [" + reference + "]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return place;
    }
}
