package com.ixriro.scanner911.data.json.scanner.systemmessage.value;

/**
 * Value read from results.message of the system message file.
 */
public class SystemMessage {

    String message;

    public SystemMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
