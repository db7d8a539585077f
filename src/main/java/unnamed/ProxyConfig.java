package unnamed;

/**
 * A named proxy: the one named "None" means a direct connection.
 */
public class ProxyConfig implements Cloneable
{
    public String name;

    public String host;

    public int port;

    public ProxyConfig(String name, String host, int port)
    {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    /**
     * A shallow copy; the fields are strings and an int, so assigning to the copy leaves the
     * original as it was.
     */
    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            // Cannot be thrown, as the class implements Cloneable.
            throw new AssertionError(ex);
        }
    }
}
