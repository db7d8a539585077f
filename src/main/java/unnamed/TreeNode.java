package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * A file or folder, on the local disk or on a server.
 */
public class TreeNode
{
    /**
     * The order of a folder's listing: folders first, each group by name.
     */
    public static final Comparator LISTING_ORDER = (a, b) -> ((TreeNode) b).directory != ((TreeNode) a).directory
        ? Boolean.compare(((TreeNode) b).directory, ((TreeNode) a).directory)
        : ((TreeNode) a).getName().compareTo(((TreeNode) b).getName());

    /**
     * True for a node on a server.
     */
    public boolean remote;

    /**
     * Full path of the node.
     */
    protected final String path;

    /**
     * What the listing tells of the node: a folder or a file, its size in bytes, its last change
     * (milliseconds) and its permissions as "rwxr-xr-x" ("" when unknown).
     */
    public boolean directory;

    /**
     * For folders and missing files this is whatever File.length() gives.
     */
    public long size;

    public long modified;

    public String permissions = ""; //NOI18N

    protected TreeNode(String path, boolean remote)
    {
        this.path = path;
        this.remote = remote;
    }

    /**
     * A .zip file is an ArchiveNode.
     */
    public static TreeNode fromFile(File file)
    {
        // Only regular files whose names end in .zip, in any case ("DATA.ZIP" too), become
        // archives; a folder named x.zip stays a TreeNode.
        TreeNode node = file.isFile() && file.getName().toLowerCase().endsWith(".zip") //NOI18N
            ? new ArchiveNode(file.getAbsolutePath(), false) : new TreeNode(file.getAbsolutePath(), false);
        node.directory = file.isDirectory();
        node.size = file.length();
        // lastModified() gives 0 when the file is missing.
        node.modified = file.lastModified();

        try
        {
            node.permissions = PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
        }
        catch (Exception e)
        {
            // Not a POSIX file system, or the file is gone: the permissions stay unknown.
        }

        return node;
    }

    public static TreeNode parse(String path)
    {
        return fromFile(new File(path));
    }

    public boolean isDirectory()
    {
        return directory;
    }

    public boolean isFile()
    {
        return !directory;
    }

    public boolean isLocal()
    {
        return !remote;
    }

    public File toFile()
    {
        return new File(path);
    }

    public long getSize()
    {
        return size;
    }

    /**
     * The files and folders in this folder, folders first, each group by name.
     */
    public List getChildren()
    {
        // listFiles() gives null when the path is not a readable folder; the result is then an
        // empty list, not an error.
        File[] files = new File(path).listFiles();
        Vector children = new Vector();

        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
                children.add(fromFile(files[i]));
        }

        // String.compareTo is case-sensitive, so "B.txt" sorts before "a.txt".
        children.sort(LISTING_ORDER);
        return children;
    }

    public String getPath()
    {
        return path;
    }

    public String getName()
    {
        return new File(path).getName();
    }

    /**
     * The path or URL that history and navigation use.
     */
    public String getLabel() throws IOException
    {
        // Resolves "." and "..", so two spellings of one folder get the same label; may throw when
        // the path cannot be resolved.
        return toFile().getCanonicalPath();
    }

    /**
     * The name, or the whole path for a root.
     */
    public String getDisplayName()
    {
        String name = getName();
        // A root such as "/" has the empty name, so the whole path is shown.
        return name.equals("") ? path : name; //NOI18N
    }

    /**
     * The folder that holds this node, or null at a root.
     */
    public TreeNode getParentNode()
    {
        File parent = new File(path).getParentFile();
        // The parent is built with fromFile, so it always has remote false.
        return parent == null ? null : fromFile(parent);
    }

    public TreeNode getParent()
    {
        return getParentNode();
    }

    @Override
    public boolean equals(Object o)
    {
        // The classes must match exactly: an ArchiveNode and a TreeNode on the same path are not
        // equal. The remote flag is not compared.
        return o != null && o.getClass() == getClass() && path.equals(((TreeNode) o).path);
    }

    @Override
    public int hashCode()
    {
        // Uses the path alone, the same field that equals compares.
        return path.hashCode();
    }

    @Override
    public String toString()
    {
        return path;
    }
}
