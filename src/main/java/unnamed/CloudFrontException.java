package unnamed;

/**
 * An error answer of the CloudFront service, with its message.
 */
public final class CloudFrontException extends Exception
{
    public CloudFrontException(String message, Throwable cause)
    {
        // The SDK exception stays as the cause, with its error code.
        super(message, cause);
    }
}
