package unnamed;

import java.io.File;

/**
 * A program of the "Open With" menu: its name and the path it is started by.
 */
public final class ProgramEntry
{
    public final String name;

    public final String path;

    public ProgramEntry(String path)
    {
        // The last part of the path: "/usr/bin/gimp" gives "gimp".
        this.name = new File(path).getName();
        this.path = path;
    }
}
