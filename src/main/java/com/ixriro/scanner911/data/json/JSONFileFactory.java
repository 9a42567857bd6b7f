/*
 * Creates the four JSON file readers, each bound to the file passed in. JsonDataCache asks this
 * factory for a new reader on every reload instead of keeping one, so each reload reads the file
 * from scratch.
 */
package com.ixriro.scanner911.data.json;

import com.ixriro.scanner911.data.json.scanner.bootinformation.BootInformationJSONFile;
import com.ixriro.scanner911.data.json.scanner.offlines.OfflinesJSONFile;
import com.ixriro.scanner911.data.json.scanner.popularity.PopularityJSONFile;
import com.ixriro.scanner911.data.json.scanner.systemmessage.SystemMessageJSONFile;

import java.io.File;

public class JSONFileFactory {

    public OfflinesJSONFile createOfflines(File file) {
        return new OfflinesJSONFile(file);
    }

    public PopularityJSONFile createPopularity(File file) {
        return new PopularityJSONFile(file);
    }

    public SystemMessageJSONFile createSystemMessage(File file) {
        return new SystemMessageJSONFile(file);
    }

    public BootInformationJSONFile createBootInformation(File file) {
        return new BootInformationJSONFile(file);
    }

}
