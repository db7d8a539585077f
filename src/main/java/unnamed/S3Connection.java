package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.function.Supplier;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.AccessControlList;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.CanonicalGrantee;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Owner;
import com.amazonaws.services.s3.model.S3ObjectSummary;

/**
 * An Amazon S3 site, through the AWS SDK: the user name is the access key and the password the
 * secret key; the endpoint is the site's host and port, over http for protocol 8 and https for 9
 * with the program's trust and key managers. The first element of a path is the bucket, the rest
 * the key; folders are the key prefixes up to a "/", and the root holds the account's buckets and
 * those mounted on the site.
 */
public class S3Connection implements Connection
{
    private final AmazonS3 s3;

    public S3Connection(Site site) throws IOException
    {
        ClientConfiguration configuration = new ClientConfiguration();
        // Protocol 9 uses the program's TLS context, keeping the standard host name check;
        // protocol 8 keeps the SDK's plain http setup.
        if (site.protocol == 9)
            configuration.getApacheHttpClientConfig().setSslSocketFactory(new SSLConnectionSocketFactory(
                MainController.getInstance().actions.sslContext("TLS"), SSLConnectionSocketFactory.getDefaultHostnameVerifier())); //NOI18N

        String endpoint = (site.protocol == 9 ? "https://" : "http://") + site.getHost() + ":" //NOI18N
            + (site.getPort() > 0 ? site.getPort() : site.protocol == 9 ? 443 : 80);
        // With an explicit endpoint the region only signs the requests; path-style access puts the
        // bucket in the path, not the host name, so hosts without per-bucket names work.
        s3 = AmazonS3ClientBuilder.standard()
            .withEndpointConfiguration(new EndpointConfiguration(endpoint, "us-east-1")) //NOI18N
            .withPathStyleAccessEnabled(true)
            .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(site.getLoginName(), site.getPassword())))
            .withClientConfiguration(configuration)
            .build();

        try
        {
            // The keys are checked by listing the buckets.
            call(s3::listBuckets);
        }
        catch (IOException e)
        {
            // The caller never gets the object, so the client is shut down here before the error
            // leaves.
            close();
            throw e;
        }
    }

    /**
     * A call to the SDK, whose exceptions become IOExceptions with their message.
     */
    private static <T> T call(Supplier<T> call) throws IOException
    {
        try
        {
            // Only AmazonClientException, which includes service errors, is converted; other
            // runtime exceptions pass through.
            return call.get();
        }
        catch (AmazonClientException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * The bucket of a path: its first element.
     */
    static String bucket(String path)
    {
        // The path must start with "/": "/photos/2020/a.jpg" gives "photos", and "/" gives the
        // empty string.
        return path.substring(1).split("/")[0]; //NOI18N
    }

    /**
     * The key of a path in its bucket; empty for the bucket itself.
     */
    private static String key(String path)
    {
        // The search starts at 1 to skip the leading slash: "/photos/2020/a.jpg" gives
        // "2020/a.jpg", "/photos" gives "".
        int slash = path.indexOf('/', 1);
        return slash < 0 ? "" : path.substring(slash + 1); //NOI18N
    }

    /**
     * What the keys in the folder of a path start with.
     */
    private static String prefix(String path)
    {
        // "/photos/2020" gives "2020/"; a bucket gives "", which lists the whole bucket.
        return key(path).isEmpty() ? "" : key(path) + "/"; //NOI18N
    }

    /**
     * The listing of the folder of a path, page by page: with the delimiter "/" its keys and the
     * prefixes of its folders, with none every key below it.
     */
    private List<ObjectListing> pages(String path, String delimiter)
    {
        // Every page is kept in memory; the loop stops at the first page that is not truncated.
        List<ObjectListing> pages = new Vector<>();
        pages.add(s3.listObjects(new ListObjectsRequest(bucket(path), prefix(path), null, delimiter, null)));

        while (pages.get(pages.size() - 1).isTruncated())
            pages.add(s3.listNextBatchOfObjects(pages.get(pages.size() - 1)));
        return pages;
    }

    private static TreeNode child(BucketInfo parent, String name, boolean directory, long size, Date modified)
    {
        TreeNode node = BucketInfo.withPath(parent, parent.childPath(name));
        node.directory = directory;
        node.size = size;
        // An object without a date gets 0.
        node.modified = modified == null ? 0 : modified.getTime();
        return node;
    }

    @Override
    public List list(TreeNode folder) throws IOException
    {
        BucketInfo parent = (BucketInfo) folder;
        String path = parent.getPath();
        String prefix = prefix(path);
        Vector children = new Vector();

        call(() -> {
            if (path.equals("/")) //NOI18N
            {
                // A mounted bucket is added only when no listed node equals it, so node equality
                // decides the duplicates.
                for (Bucket bucket : s3.listBuckets())
                    children.add(child(parent, bucket.getName(), true, 0, bucket.getCreationDate()));
                for (Object mounted : parent.getSite().getBuckets())
                    if (!children.contains(mounted))
                        children.add(mounted);
                return null;
            }

            for (ObjectListing page : pages(path, "/")) //NOI18N
            {
                // "2020/sub/" under the prefix "2020/" gives the name "sub": the prefix and the
                // trailing slash are cut.
                for (String folderPrefix : page.getCommonPrefixes())
                    children.add(child(parent, folderPrefix.substring(prefix.length(), folderPrefix.length() - 1), true, 0, null));
                // The empty object named after the folder marks the folder itself; one named after a
                // subfolder, as some servers list it, is that folder, unless its prefix is listed.
                for (S3ObjectSummary object : page.getObjectSummaries())
                {
                    // The name is empty for the key equal to the prefix, the folder's own marker.
                    String name = object.getKey().substring(prefix.length());
                    boolean marker = name.endsWith("/"); //NOI18N
                    TreeNode node = child(parent, marker ? name.substring(0, name.length() - 1) : name, marker, object.getSize(), object.getLastModified());

                    // The contains check relies on a marker node being equal to the node made from
                    // the same common prefix.
                    if (!name.isEmpty() && !(marker && children.contains(node)))
                        children.add(node);
                }
            }
            return null;
        });

        children.sort(TreeNode.LISTING_ORDER);
        return children;
    }

    @Override
    public InputStream read(TreeNode file) throws IOException
    {
        String path = file.getPath();
        // The caller closes the stream; it holds one of the client's HTTP connections until then.
        return call(() -> s3.getObject(bucket(path), key(path)).getObjectContent());
    }

    @Override
    public OutputStream write(TreeNode folder, String name) throws IOException
    {
        return upload(((BucketInfo) folder).childPath(name), null);
    }

    /**
     * S3 has no append: the object is sent again whole.
     */
    @Override
    public OutputStream append(TreeNode file) throws IOException
    {
        return upload(file.getPath(), read(file));
    }

    private OutputStream upload(String path, InputStream existing) throws IOException
    {
        return Connection.upload(existing, file -> call(() -> s3.putObject(bucket(path), key(path), file)));
    }

    /**
     * A folder is an empty object named after it with a "/" at the end; a folder in the root is a
     * bucket.
     */
    @Override
    public TreeNode mkdir(TreeNode folder, String name) throws IOException
    {
        TreeNode node = BucketInfo.withPath((BucketInfo) folder, ((BucketInfo) folder).childPath(name));
        String path = node.getPath();

        call(() -> {
            // A folder in the root is a bucket named name; one that exists already is left as it
            // is.
            if (key(path).isEmpty())
                return s3.doesBucketExistV2(name) ? null : s3.createBucket(name);

            ObjectMetadata empty = new ObjectMetadata();
            // Set explicitly so the SDK knows the empty body's length in advance.
            empty.setContentLength(0);
            // mkdir "new" in "/photos/2020" puts the empty key "2020/new/".
            return s3.putObject(bucket(path), prefix(path), new ByteArrayInputStream(new byte[0]), empty);
        });
        return node;
    }

    /**
     * A folder goes with every key below it; a bucket is deleted once it is empty.
     */
    @Override
    public void delete(TreeNode node) throws IOException
    {
        String path = node.getPath();

        call(() -> {
            if (!node.isDirectory())
            {
                s3.deleteObject(bucket(path), key(path));
                return null;
            }

            // Without a delimiter the listing holds every key below the folder, subfolders and
            // markers included; each is deleted by a request of its own.
            for (ObjectListing page : pages(path, null))
                for (S3ObjectSummary object : page.getObjectSummaries())
                    s3.deleteObject(bucket(path), object.getKey());
            // S3 refuses to delete a bucket that still holds keys, so the bucket goes last.
            if (key(path).isEmpty())
                s3.deleteBucket(bucket(path));
            return null;
        });
    }

    @Override
    public void rename(TreeNode node, String name) throws IOException
    {
        // A rename keeps the parent folder and changes only the last name.
        relocate(node, ((BucketInfo) node.getParentNode()).childPath(name));
    }

    @Override
    public void move(TreeNode node, TreeNode folder) throws IOException
    {
        relocate(node, ((BucketInfo) folder).childPath(node.getName()));
    }

    /**
     * Copies the object, or every key below the folder, to the new path, then deletes the old.
     */
    private void relocate(TreeNode node, String target) throws IOException
    {
        String path = node.getPath();
        String prefix = prefix(path);

        call(() -> {
            if (!node.isDirectory())
                return s3.copyObject(bucket(path), key(path), bucket(target), key(target));

            // Each key keeps its part after the old prefix: moving "/b/a" to "/b/c" copies
            // "a/sub/f" to "c/sub/f" and the marker "a/" to "c/".
            for (ObjectListing page : pages(path, null))
                for (S3ObjectSummary object : page.getObjectSummaries())
                    s3.copyObject(bucket(path), object.getKey(), bucket(target), prefix(target) + object.getKey().substring(prefix.length()));
            return null;
        });
        // The old node is deleted only after every copy succeeded; a failed copy leaves it in
        // place.
        delete(node);
    }

    /**
     * The owner and the grants of the bucket or the object.
     */
    public AclPolicy getAcl(TreeNode node) throws IOException
    {
        String path = node.getPath();
        // An empty key means the path is a bucket, whose ACL is read instead of an object's.
        AccessControlList acl = call(() -> key(path).isEmpty() ? s3.getBucketAcl(bucket(path)) : s3.getObjectAcl(bucket(path), key(path)));
        CanonicalUser owner = new CanonicalUser(acl.getOwner().getId());
        AclPolicy policy = new AclPolicy(owner);

        for (com.amazonaws.services.s3.model.Grant grant : acl.getGrantsAsList())
        {
            String grantee = grant.getGrantee().getIdentifier();
            // Any grantee that is not canonical becomes a GroupGrantee with its identifier;
            // Permission.valueOf throws unless the SDK's permission name matches a constant.
            policy.grants.add(new Grant(grant.getGrantee() instanceof CanonicalGrantee ? new CanonicalUser(grantee) : new GroupGrantee(grantee),
                Permission.valueOf(grant.getPermission().toString())));
        }

        return policy;
    }

    /**
     * Gives the bucket or the object the owner and the grants of the policy, in place of its own.
     */
    public void setAcl(TreeNode node, AclPolicy policy) throws IOException
    {
        String path = node.getPath();
        AccessControlList acl = new AccessControlList();
        // The new list replaces the old one whole; grants left out of the policy are removed.
        acl.setOwner(new Owner(policy.owner.id, policy.owner.displayName));

        for (Object each : policy.grants)
        {
            Grant grant = (Grant) each;
            acl.grantPermission(grant.grantee instanceof GroupGrantee
                ? com.amazonaws.services.s3.model.GroupGrantee.parseGroupGrantee(((GroupGrantee) grant.grantee).uri)
                : new CanonicalGrantee(((CanonicalUser) grant.grantee).id),
                com.amazonaws.services.s3.model.Permission.parsePermission(grant.permission.name()));
        }

        call(() -> {
            if (key(path).isEmpty())
                s3.setBucketAcl(bucket(path), acl);
            else
                s3.setObjectAcl(bucket(path), key(path), acl);
            return null;
        });
    }

    /**
     * The address of the object's torrent.
     */
    public String torrentUrl(TreeNode file)
    {
        // S3 answers with the object's torrent when "?torrent" is added to its address.
        return s3.getUrl(bucket(file.getPath()), key(file.getPath())) + "?torrent"; //NOI18N
    }

    /**
     * An address that downloads the object without the keys until the expiry.
     */
    public String signedUrl(TreeNode file, Date expiry)
    {
        // The SDK signs the address locally with the keys; no request is made.
        return s3.generatePresignedUrl(bucket(file.getPath()), key(file.getPath()), expiry).toString();
    }

    @Override
    public void close()
    {
        s3.shutdown();
    }
}
