/*
 * Holds the version number read from results.version in the boot information file.
 */
package com.ixriro.scanner911.data.json.scanner.bootinformation.value;

public class BootInformation {

    Integer version;

    public BootInformation(Integer version) {
        this.version = version;
    }

    public Integer getVersion() {
        return version;
    }
}
