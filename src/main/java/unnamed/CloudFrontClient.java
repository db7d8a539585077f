/*
 * Wraps one AmazonCloudFront client, made per S3 site by create and released by close, and turns
 * the program's distribution operations into SDK requests. Each request goes through call, which
 * first shows the step's translated text on an optional ProgressDialog and turns SDK failures into
 * a CloudFrontException or an IOException. Listing merges download and streaming distributions
 * into one list of Distribution objects. Creating builds a full config from the bucket, aliases,
 * comment and logging. Updating reads the current config with its ETag, edits a few fields and
 * writes it back under that ETag.
 */
package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.function.Supplier;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.cloudfront.AmazonCloudFront;
import com.amazonaws.services.cloudfront.AmazonCloudFrontClientBuilder;
import com.amazonaws.services.cloudfront.model.Aliases;
import com.amazonaws.services.cloudfront.model.CookiePreference;
import com.amazonaws.services.cloudfront.model.CreateDistributionRequest;
import com.amazonaws.services.cloudfront.model.CreateStreamingDistributionRequest;
import com.amazonaws.services.cloudfront.model.DefaultCacheBehavior;
import com.amazonaws.services.cloudfront.model.DistributionConfig;
import com.amazonaws.services.cloudfront.model.ForwardedValues;
import com.amazonaws.services.cloudfront.model.GetDistributionConfigRequest;
import com.amazonaws.services.cloudfront.model.GetDistributionConfigResult;
import com.amazonaws.services.cloudfront.model.GetStreamingDistributionConfigRequest;
import com.amazonaws.services.cloudfront.model.GetStreamingDistributionConfigResult;
import com.amazonaws.services.cloudfront.model.ItemSelection;
import com.amazonaws.services.cloudfront.model.ListDistributionsRequest;
import com.amazonaws.services.cloudfront.model.ListStreamingDistributionsRequest;
import com.amazonaws.services.cloudfront.model.LoggingConfig;
import com.amazonaws.services.cloudfront.model.Origin;
import com.amazonaws.services.cloudfront.model.Origins;
import com.amazonaws.services.cloudfront.model.S3Origin;
import com.amazonaws.services.cloudfront.model.S3OriginConfig;
import com.amazonaws.services.cloudfront.model.StreamingDistributionConfig;
import com.amazonaws.services.cloudfront.model.StreamingDistributionSummary;
import com.amazonaws.services.cloudfront.model.StreamingLoggingConfig;
import com.amazonaws.services.cloudfront.model.TrustedSigners;
import com.amazonaws.services.cloudfront.model.UpdateDistributionRequest;
import com.amazonaws.services.cloudfront.model.UpdateStreamingDistributionRequest;
import com.amazonaws.services.cloudfront.model.ViewerProtocolPolicy;

import resources.bundle.StringUtil;

/**
 * The CloudFront distributions of an S3 site's account, through the AWS SDK with the site's access
 * and secret keys, at the endpoint of the cloudFrontEndpoint setting. Download distributions serve
 * their origin bucket over http and https, streaming ones over RTMP; logging applies to download
 * distributions only.
 */
public final class CloudFrontClient
{
    /**
     * Shared by every request of this object until close.
     */
    private final AmazonCloudFront cloudFront;

    private ProgressDialog listener;

    private CloudFrontClient(Site site)
    {
        // us-east-1 is only the signing region; the host comes from the cloudFrontEndpoint
        // setting. Retries are off (maxErrorRetry 0), so the first failure reaches call straight
        // away.
        cloudFront = AmazonCloudFrontClientBuilder.standard()
            .withEndpointConfiguration(new EndpointConfiguration(FormatSettings.getInstance().cloudFrontEndpoint, "us-east-1")) //NOI18N
            .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(site.getLoginName(), site.getPassword())))
            .withClientConfiguration(new ClientConfiguration().withMaxErrorRetry(0))
            .build();
    }

    /**
     * A client for the account of the pane's S3 site; null when the pane shows no S3 site.
     */
    public static CloudFrontClient create(BucketInfo bucket, Session session)
    {
        // The tests run in order, so the cast and the site calls happen only after the instanceof
        // test passes.
        if (!(session instanceof SiteQueue) || ((SiteQueue) session).site == null || !((SiteQueue) session).site.isS3())
            return null;
        return new CloudFrontClient(((SiteQueue) session).site);
    }

    /**
     * Where the steps of the requests are told; null: nowhere.
     */
    public void setListener(ProgressDialog listener)
    {
        this.listener = listener;
    }

    public void close()
    {
        cloudFront.shutdown();
    }

    /**
     * A request to the service, told to the listener first: error answers become
     * CloudFrontExceptions, failures to reach it IOExceptions, each with its message.
     */
    private <T> T call(String step, Supplier<T> call) throws IOException, CloudFrontException
    {
        // Shown as the translated step followed by "...", for example "Listing distributions...".
        if (listener != null)
            listener.setMessage(StringUtil.tran(step) + "..."); //NOI18N
        try
        {
            return call.get();
        }
        catch (AmazonServiceException e)
        {
            // AmazonServiceException extends AmazonClientException, so it must be caught first, or
            // service error answers would come out as IOExceptions.
            throw new CloudFrontException(e.getMessage(), e);
        }
        catch (AmazonClientException e)
        {
            // Other client failures, such as no network or a timeout, mean no readable answer came
            // back.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * The download and streaming distributions of the account.
     */
    public List listDistributions() throws IOException, CloudFrontException
    {
        // Download distributions come first, then streaming ones, each in the order the service
        // returns them.
        List distributions = new Vector();

        // The origin of each summary is taken from the first item of its origin list, so a
        // distribution with several origins shows only that one.
        for (com.amazonaws.services.cloudfront.model.DistributionSummary summary : call("Listing distributions", //NOI18N
            () -> cloudFront.listDistributions(new ListDistributionsRequest().withMaxItems("1000"))).getDistributionList().getItems()) //NOI18N
            distributions.add(new Distribution(summary.getId(), summary.getStatus(), summary.getLastModifiedTime(), summary.getDomainName(),
                summary.getOrigins().getItems().get(0).getDomainName(), summary.getAliases().getItems().toArray(new String[0]),
                summary.getComment(), summary.getEnabled()));

        // Streaming summaries carry a single S3Origin instead of an origin list.
        for (StreamingDistributionSummary summary : call("Listing distributions", //NOI18N
            () -> cloudFront.listStreamingDistributions(new ListStreamingDistributionsRequest().withMaxItems("1000"))).getStreamingDistributionList().getItems()) //NOI18N
            distributions.add(new Distribution(summary.getId(), summary.getStatus(), summary.getLastModifiedTime(), summary.getDomainName(),
                summary.getS3Origin().getDomainName(), summary.getAliases().getItems().toArray(new String[0]), summary.getComment(),
                summary.getEnabled()));
        return distributions;
    }

    /**
     * The access logging of the download distribution of that id.
     */
    public DistributionSummary getDistributionInfo(String id) throws IOException, CloudFrontException
    {
        // Only the config of a download distribution is read here; its ETag is not needed because
        // nothing is written back.
        LoggingConfig logging = call("Reading distribution", //NOI18N
            () -> cloudFront.getDistributionConfig(new GetDistributionConfigRequest(id))).getDistributionConfig().getLogging();

        // Missing or disabled logging gives a summary with null credentials, the same value that
        // logging() treats as logging off when creating or updating.
        if (logging == null || !logging.isEnabled())
            return new DistributionSummary(null);
        return new DistributionSummary(new Credentials(HostNames.getBucketName(logging.getBucket()), logging.getPrefix()));
    }

    private static Aliases aliases(String[] aliases)
    {
        // The API expects Quantity to equal the number of items; an empty array gives quantity 0
        // and no CNAMEs.
        return new Aliases().withQuantity(aliases.length).withItems(aliases);
    }

    /**
     * The access logging of the config set on or off; what else it has stays.
     */
    private static LoggingConfig logging(LoggingConfig config, Credentials logging)
    {
        // The SDK's with-methods edit and return the object they are called on, so a given config
        // is changed in place. With logging null, an existing config keeps its IncludeCookies but
        // is disabled with bucket and prefix "". With no config, IncludeCookies is set to false
        // first. With logging given, the bucket becomes logging.bucket + S3_SUFFIX and the prefix
        // logging.prefix.
        return (config == null ? new LoggingConfig().withIncludeCookies(false) : config).withEnabled(logging != null)
            .withBucket(logging == null ? "" : logging.bucket + HostNames.S3_SUFFIX).withPrefix(logging == null ? "" : logging.prefix); //NOI18N
    }

    /**
     * A new distribution of the bucket, deployed as soon as the service has done so if enabled.
     */
    public Distribution createDistribution(boolean streaming, boolean enabled, String bucketName, String[] aliases, String comment,
        Credentials logging) throws IOException, CloudFrontException
    {
        // The origin host also serves as the origin id and as the cache behaviour's target id, and
        // the two must match for the service to accept the config.
        String origin = bucketName + HostNames.S3_SUFFIX;
        // The caller reference has to differ between creations; the millisecond clock provides it.
        String reference = String.valueOf(System.currentTimeMillis());
        // With no trusted signers, viewers need no signed URLs.
        TrustedSigners signers = new TrustedSigners().withEnabled(false).withQuantity(0);

        if (streaming)
        {
            // A streaming config gets an empty origin access identity and a logging block that is
            // off, with an empty bucket and prefix, because the API wants all three logging
            // fields.
            StreamingDistributionConfig config = new StreamingDistributionConfig().withCallerReference(reference)
                .withS3Origin(new S3Origin(origin, "")).withAliases(aliases(aliases)).withComment(comment).withTrustedSigners(signers) //NOI18N
                .withLogging(new StreamingLoggingConfig().withEnabled(false).withBucket("").withPrefix("")).withEnabled(enabled); //NOI18N
            com.amazonaws.services.cloudfront.model.StreamingDistribution created = call("Creating distribution", //NOI18N
                () -> cloudFront.createStreamingDistribution(new CreateStreamingDistributionRequest(config))).getStreamingDistribution();
            // Only the id, status, time and domain name come from the service's answer; the rest
            // echoes the arguments.
            return new Distribution(created.getId(), created.getStatus(), created.getLastModifiedTime(), created.getDomainName(), origin,
                aliases, comment, enabled);
        }

        // A download config has one S3 origin, a viewer policy of AllowAll, no query strings or
        // cookies forwarded, and a minimum TTL of 0.
        DistributionConfig config = new DistributionConfig().withCallerReference(reference)
            .withOrigins(new Origins().withQuantity(1).withItems(new Origin().withId(origin).withDomainName(origin)
                .withS3OriginConfig(new S3OriginConfig().withOriginAccessIdentity("")))) //NOI18N
            .withDefaultCacheBehavior(new DefaultCacheBehavior().withTargetOriginId(origin).withViewerProtocolPolicy(ViewerProtocolPolicy.AllowAll)
                .withForwardedValues(new ForwardedValues().withQueryString(false).withCookies(new CookiePreference().withForward(ItemSelection.None)))
                .withTrustedSigners(signers).withMinTTL(0L))
            .withAliases(aliases(aliases)).withComment(comment).withLogging(logging(null, logging)).withEnabled(enabled);
        com.amazonaws.services.cloudfront.model.Distribution created = call("Creating distribution", //NOI18N
            () -> cloudFront.createDistribution(new CreateDistributionRequest(config))).getDistribution();
        return new Distribution(created.getId(), created.getStatus(), created.getLastModifiedTime(), created.getDomainName(), origin,
            aliases, comment, enabled);
    }

    /**
     * Reads the distribution's config and writes it back, if it is the same version still, with
     * these enabled flag, CNAMEs, comment and (for download distributions) access logging; the rest
     * of it stays.
     */
    public void updateDistribution(boolean streaming, boolean enabled, Distribution original, String[] aliases, String comment,
        Credentials logging) throws IOException, CloudFrontException
    {
        // The caller must say which kind of distribution the id names, because each kind is read
        // and updated through its own API calls.
        if (streaming)
        {
            // The update sends this read's ETag back; if the distribution changed in between, the
            // service refuses the write and call raises a CloudFrontException.
            GetStreamingDistributionConfigResult read = call("Reading distribution", //NOI18N
                () -> cloudFront.getStreamingDistributionConfig(new GetStreamingDistributionConfigRequest(original.id)));
            // The config is edited in place, so its caller reference and every other field are
            // sent back unchanged.
            StreamingDistributionConfig config = read.getStreamingDistributionConfig().withEnabled(enabled).withAliases(aliases(aliases))
                .withComment(comment);
            call("Updating distribution", () -> cloudFront.updateStreamingDistribution( //NOI18N
                new UpdateStreamingDistributionRequest(config, original.id, read.getETag())));
            // Returns here so that the download path below does not run as well.
            return;
        }

        GetDistributionConfigResult read = call("Reading distribution", //NOI18N
            () -> cloudFront.getDistributionConfig(new GetDistributionConfigRequest(original.id)));
        DistributionConfig config = read.getDistributionConfig().withEnabled(enabled).withAliases(aliases(aliases)).withComment(comment);
        // The existing logging block is passed in, so its IncludeCookies setting is kept.
        config.setLogging(logging(config.getLogging(), logging));
        call("Updating distribution", //NOI18N
            () -> cloudFront.updateDistribution(new UpdateDistributionRequest(config, original.id, read.getETag())));
    }
}
