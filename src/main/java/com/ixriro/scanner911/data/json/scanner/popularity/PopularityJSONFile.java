/*
 * Builds a PopularityMap from two parallel arrays under results, ids and popularities, pairing
 * their entries by position. Failures to open or parse the file, or missing nodes, are logged and
 * produce null.
 */
package com.ixriro.scanner911.data.json.scanner.popularity;

import android.util.Log;

import com.ixriro.scanner911.data.json.JSONFile;
import com.ixriro.scanner911.data.json.scanner.popularity.value.PopularityMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class PopularityJSONFile extends JSONFile<PopularityMap> {

    public PopularityJSONFile(File file) {
        super(file);
    }

    @Override
    public PopularityMap readJSON() {
        try {
            FileInputStream in = new FileInputStream(file);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readTree(in);
            JsonNode results = rootNode.get("results");
            JsonNode ids = results.get("ids");
            JsonNode popularities = results.get("popularities");
            PopularityMap popularityMap = new PopularityMap();
            // The loop is bounded by ids, so extra popularities are ignored, and a shorter
            // popularities array makes get(i) return null, throwing a NullPointerException that
            // discards the whole map; for example, ids [5,7] with popularities [3,9] maps 5 to 3
            // and 7 to 9.
            for (int i = 0; i < ids.size(); i++) {
                popularityMap.put(ids.get(i).getLongValue(), popularities.get(i).getIntValue());
            }
            return popularityMap;
        } catch (FileNotFoundException e) {
            Log.e(getClass().getSimpleName(), e.toString());
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.toString());
        } catch (NullPointerException e) {
            Log.e(getClass().getSimpleName(), e.toString());
        }
        return null;
    }

}
