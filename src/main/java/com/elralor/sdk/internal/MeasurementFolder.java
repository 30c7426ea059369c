/*
 * Names a measurement's recording folder as a directory plus a name; getFullPath joins them with
 * the platform separator.
 */
package com.elralor.sdk.internal;

import java.io.File;

public class MeasurementFolder {
    private final String directory;
    private final String name;

    public MeasurementFolder(String directory, String name) {
        this.directory = directory;
        this.name = name;
    }

    public String getFullPath() {
        return new File(directory, name).getPath();
    }
}
