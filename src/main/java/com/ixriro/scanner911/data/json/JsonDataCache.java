/*
 * Keeps the last parsed contents of four downloaded data files in memory and loads each one
 * lazily. A getter reads its file through the matching reader from JSONFileFactory whenever its
 * field is still null, so a missing or broken file is tried again on every get until a read
 * succeeds. The loader services call the reload methods after writing a new file, and the held
 * value is replaced with whatever the fresh read returns, null included. The offlines and
 * popularity getters return empty containers in place of null, while the system message and boot
 * information getters can return null.
 */
package com.ixriro.scanner911.data.json;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixriro.scanner911.data.json.scanner.bootinformation.BootInformationJSONFile;
import com.ixriro.scanner911.data.json.scanner.bootinformation.BootInformationLoaderService;
import com.ixriro.scanner911.data.json.scanner.bootinformation.value.BootInformation;
import com.ixriro.scanner911.data.json.scanner.offlines.OfflinesJSONFile;
import com.ixriro.scanner911.data.json.scanner.offlines.OfflinesLoaderService;
import com.ixriro.scanner911.data.json.scanner.offlines.value.Offlines;
import com.ixriro.scanner911.data.json.scanner.popularity.PopularityJSONFile;
import com.ixriro.scanner911.data.json.scanner.popularity.PopularityLoaderService;
import com.ixriro.scanner911.data.json.scanner.popularity.value.PopularityMap;
import com.ixriro.scanner911.data.json.scanner.systemmessage.SystemMessageJSONFile;
import com.ixriro.scanner911.data.json.scanner.systemmessage.SystemMessageLoaderService;
import com.ixriro.scanner911.data.json.scanner.systemmessage.value.SystemMessage;
import com.ixriro.scanner911.data.json.service.FileService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Guice hands out one instance per injector, so the loader services and other users that get it
 * from the same injector share these cached values.
 */
@Singleton
public class JsonDataCache {

    private JSONFileFactory jsonFileFactory;

    private Offlines offlines;
    private PopularityMap popularity;
    private SystemMessage systemMessage;
    private BootInformation bootInformation;

    private FileService fileService;

    @Inject
    public JsonDataCache(FileService fileService, JSONFileFactory jsonFileFactory) {
        this.fileService = fileService;
        this.jsonFileFactory = jsonFileFactory;
    }

    /**
     * Takes its file name from OfflinesLoaderService so the writer and this reader use the same
     * file; because readJSON returns null on failure, a failed read clears the cached list.
     */
    public void reloadOfflines() {
        File file = fileService.openDataFile(OfflinesLoaderService.FILENAME);
        OfflinesJSONFile offlinesJSONFile = jsonFileFactory.createOfflines(file);
        offlines = offlinesJSONFile.readJSON();
    }

    public List<Long> getOfflines() {
        if (offlines == null) {
            reloadOfflines();
        }
        // If the file is still missing or unreadable, callers get an empty list instead of null. The
        // field is read once, since another thread's reload may set it to null meanwhile.
        Offlines current = offlines;
        return current == null ? new ArrayList<Long>() : current;
    }

    public void reloadPopularity() {
        File file = fileService.openDataFile(PopularityLoaderService.FILENAME);
        PopularityJSONFile popularityJSONFile = jsonFileFactory.createPopularity(file);
        popularity = popularityJSONFile.readJSON();
    }

    public PopularityMap getPopularity() {
        if (popularity == null) {
            reloadPopularity();
        }
        PopularityMap current = popularity;
        return current == null ? new PopularityMap() : current;
    }

    public void reloadSystemMessage() {
        File file = fileService.openDataFile(SystemMessageLoaderService.FILENAME);
        SystemMessageJSONFile systemMessageJSONFile = jsonFileFactory.createSystemMessage(file);
        systemMessage = systemMessageJSONFile.readJSON();
    }

    /**
     * Unlike the two getters above, this returns null when the file is missing or cannot be
     * parsed.
     */
    public SystemMessage getSystemMessage() {
        if (systemMessage == null) {
            reloadSystemMessage();
        }
        return systemMessage;
    }

    public void reloadBootInformation() {
        File file = fileService.openDataFile(BootInformationLoaderService.FILENAME);
        BootInformationJSONFile bootInformationJSONFile = jsonFileFactory.createBootInformation(file);
        bootInformation = bootInformationJSONFile.readJSON();
    }

    /**
     * Can also return null for the same reason, so callers need to check the result before calling
     * getVersion.
     */
    public BootInformation getBootInformation() {
        if (bootInformation == null) {
            reloadBootInformation();
        }
        return bootInformation;
    }

}
