/*
 * Streams one pack's update file and applies its actions to the stations table without building
 * the whole document in memory. Every action goes through StationTableHelper inside a single
 * transaction, which is committed only after the whole stream has been read. Any read or runtime
 * failure rolls back every action applied so far.
 */
package com.ixriro.scanner911.data.json.scanner.versioning;

import android.util.Log;

import com.ixriro.scanner911.data.sql.tables.helper.StationTableHelper;
import com.ixriro.scanner911.model.StationAction;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reads an update stream {"timestamp": n, "actions": [action, ...]} one action at a time and
 * applies the actions to the stations table in one transaction.
 */
public class VersionStreamParser {

    /**
     * Returns the stream's timestamp, or null when the stream is unreadable; then none of its
     * actions stay applied.
     */
    public Long parse(InputStream is, StationTableHelper stationTableHelper, String product) {
        // Stays null if the stream has no timestamp field, so a readable stream without one still
        // commits its actions but returns null.
        Long timestamp = null;
        // Begun before parsing, so a revert also undoes actions that were already applied.
        stationTableHelper.beginTransaction();
        try {
            JsonParser parser = new ObjectMapper().getJsonFactory().createJsonParser(is);
            // An empty stream gives null here and is reverted like any malformed one.
            if (parser.nextToken() != JsonToken.START_OBJECT) {
                throw new IOException("Update stream is not an object");
            }
            // Fields may come in any order, and the loop ends at the closing END_OBJECT.
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String field = parser.getCurrentName();
                // The parser now sits on the value token of this field.
                JsonToken token = parser.nextToken();
                if ("timestamp".equals(field)) {
                    // A non-numeric value throws a parse error, which is an IOException, and the
                    // transaction is reverted.
                    timestamp = parser.getLongValue();
                } else if ("actions".equals(field) && token == JsonToken.START_ARRAY) {
                    while (parser.nextToken() == JsonToken.START_OBJECT) {
                        // Reads the whole action object, leaving the parser on its END_OBJECT so
                        // the next nextToken reaches the following element or END_ARRAY.
                        JsonNode action = parser.readValueAsTree();
                        // The product is the pack identifier passed on to each action.
                        stationTableHelper.applyAction(product, new StationAction(action));
                    }
                } else {
                    // Skips an object or array value whole; for a scalar there is nothing to skip.
                    parser.skipChildren();
                }
            }
            parser.close();
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.toString());
            stationTableHelper.revertTransaction();
            return null;
        } catch (RuntimeException e) {
            Log.e(getClass().getSimpleName(), e.toString());
            stationTableHelper.revertTransaction();
            return null;
        }
        // Commits only after the last field has been read.
        stationTableHelper.applyTransaction();
        return timestamp;
    }
}
