package resources.bundle;

import java.util.ResourceBundle;

/**
 * Translation of the labels shown in the program.
 */
public final class StringUtil
{
    /**
     * Loaded once when the class is first used, so a change to the bundle file needs a restart.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");

    private StringUtil()
    {
    }

    /**
     * The bundle's text for the key, or the key itself with '_' shown as ' ' when the bundle
     * has no such key.
     */
    public static String tran(String key)
    {
        if (bundle.containsKey(key))
            return bundle.getString(key);

        // A missing key is shown as its own text, so "Add_to" comes out as "Add to".
        return key.replace('_', ' ');
    }
}
