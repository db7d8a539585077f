/*
 * Holds one line of the message log; toString gives the same text, so lists show the line
 * directly.
 */
package unnamed;

/**
 * One entry of the message log.
 */
public class LogEvent
{
    private final String value;

    public LogEvent(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
