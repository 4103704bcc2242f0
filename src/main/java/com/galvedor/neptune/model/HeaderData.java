package com.galvedor.neptune.model;

/**
 * One response header, as sent in ResponseParameters' header list.
 */
public class HeaderData {

    private String name;

    private String value;

    public HeaderData(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
