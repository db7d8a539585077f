package unnamed;

/**
 * Reads the text values of records and form fields, with a default for anything missing or
 * malformed.
 */
public final class IntParser
{
    private IntParser()
    {
    }

    public static int parse(String text, int defaultValue)
    {
        return parseInt(text, defaultValue);
    }

    /**
     * Surrounding blanks are ignored: " 42 " gives 42, while "4.2", "" and null give the default.
     */
    public static int parseInt(String text, int defaultValue)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (RuntimeException ex)
        {
            // Null or not a number.
            return defaultValue;
        }
    }

    /**
     * A number outside -32768..32767, such as "40000", also gives the default.
     */
    public static short parseShort(String text, short defaultValue)
    {
        try
        {
            return Short.parseShort(text.trim());
        }
        catch (RuntimeException ex)
        {
            return defaultValue;
        }
    }

    public static String parseString(String text, String defaultValue)
    {
        return text == null ? defaultValue : text;
    }

    /**
     * "T" is true and "F" is false; anything else gives the default.
     */
    public static boolean parseBoolean(String text, boolean defaultValue)
    {
        // equalsIgnoreCase is false for null, so null gives the default; "t" and "f" count too.
        if ("T".equalsIgnoreCase(text)) //NOI18N
            return true;
        if ("F".equalsIgnoreCase(text)) //NOI18N
            return false;
        return defaultValue;
    }
}
