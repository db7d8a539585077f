package unnamed;

/**
 * A remote pane, shown as a tab: bound to one site at a time.
 */
public class SiteQueue extends Session
{
    public SiteQueue()
    {
        super(true);
    }
}
