package com.ixriro.scanner911.model;

/**
 * A station pack; the identifier is the packId of its stations and the product of its updates.
 */
public class Pack {

    String identifier;
    String name;

    public Pack(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}
