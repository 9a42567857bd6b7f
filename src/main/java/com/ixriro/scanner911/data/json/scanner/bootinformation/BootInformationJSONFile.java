/*
 * Parses the boot information file with Jackson's tree model and wraps its results.version value
 * in a BootInformation. Any failure to open or parse the file, or to find those fields, is logged
 * and turns into a null result.
 */
package com.ixriro.scanner911.data.json.scanner.bootinformation;

import android.util.Log;

import com.ixriro.scanner911.data.json.JSONFile;
import com.ixriro.scanner911.data.json.scanner.bootinformation.value.BootInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class BootInformationJSONFile extends JSONFile<BootInformation> {

    public BootInformationJSONFile(File file) {
        super(file);
    }

    @Override
    public BootInformation readJSON() {
        try {
            FileInputStream in = new FileInputStream(file);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readTree(in);
            // A missing results or version node makes get return null, and the next dereference
            // throws the NullPointerException caught below; for example, {"results":{}} yields
            // null.
            JsonNode version = rootNode.get("results").get("version");
            return new BootInformation(version.getValueAsInt());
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
