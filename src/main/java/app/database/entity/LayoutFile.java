/*
 * Pairs a File with a name and index; the no-argument constructor leaves file and name null and
 * index 0.
 */
package app.database.entity;

import java.io.File;

public final class LayoutFile {
    public int index;
    public String name;
    public File file;

    public LayoutFile(File file, String name, int index) {
        this.file = file;
        this.index = index;
        this.name = name;
    }

    public LayoutFile() {}
}
