/*
 * Reads the stored system message file, which the JSONFile base holds as file, into a single
 * SystemMessage.
 */
package com.ixriro.scanner911.data.json.scanner.systemmessage;

import android.util.Log;

import com.ixriro.scanner911.data.json.JSONFile;
import com.ixriro.scanner911.data.json.scanner.systemmessage.value.SystemMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class SystemMessageJSONFile extends JSONFile<SystemMessage> {

    public SystemMessageJSONFile(File file) {
        super(file);
    }

    /**
     * Expects {"results": {"message": "..."}}. A missing key causes a NullPointerException, which is
     * caught here. Any failure is logged and the method returns null.
     */
    @Override
    public SystemMessage readJSON() {
        try {
            FileInputStream in = new FileInputStream(file);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readTree(in);
            // A missing "results" key gives null, so the second get throws the
            // NullPointerException caught below.
            JsonNode message = rootNode.get("results").get("message");
            // If "message" is present but is not a string, getTextValue gives null and the
            // SystemMessage holds a null message.
            return new SystemMessage(message.getTextValue());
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
