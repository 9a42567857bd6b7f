/*
 * Reads the offlines file and adds every element of its results node, as a long, to an Offlines
 * list. Failures to open or parse the file, or a missing node, are logged and give null, which
 * JsonDataCache turns into an empty list.
 */
package com.ixriro.scanner911.data.json.scanner.offlines;

import android.util.Log;

import com.ixriro.scanner911.data.json.JSONFile;
import com.ixriro.scanner911.data.json.scanner.offlines.value.Offlines;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class OfflinesJSONFile extends JSONFile<Offlines> {

    public OfflinesJSONFile(File file) {
        super(file);
    }

    @Override
    public Offlines readJSON() {
        try {
            FileInputStream in = new FileInputStream(file);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readTree(in);
            JsonNode results = rootNode.get("results");
            Offlines offlines = new Offlines();
            // For {"results":[12,34]} this builds [12, 34]; without a results node the loop throws
            // a NullPointerException, which is caught below.
            for (JsonNode jsonNode : results) {
                offlines.add(jsonNode.getLongValue());
            }
            return offlines;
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
