package unnamed;

/**
 * What the distributions window does not list of a distribution: its access logging.
 */
public final class DistributionSummary
{
    public final Credentials logging;

    /**
     * A null logging means access logging is off.
     */
    public DistributionSummary(Credentials logging)
    {
        this.logging = logging;
    }
}
