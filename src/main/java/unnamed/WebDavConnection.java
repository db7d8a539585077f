package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

import com.github.sardine.DavResource;
import com.github.sardine.impl.SardineException;
import com.github.sardine.impl.handler.VoidResponseHandler;
import com.github.sardine.impl.methods.HttpMkCol;
import com.github.sardine.impl.SardineImpl;

import resources.bundle.StringUtil;

/**
 * A WebDAV site, through Sardine: http for protocol 6, https for 7 with the program's trust and
 * key managers. The paths are those of the server, so the site's path is the collection it starts
 * in; the account field is the domain of the login.
 */
public class WebDavConnection implements Connection
{
    /**
     * The tokens of the locks this program holds, by URL; its writes to a locked file send them.
     */
    private static final Map tokens = new ConcurrentHashMap();

    private final Client sardine;

    /**
     * Sardine, also sending the PUT and MKCOL requests that carry the tokens of the program's locks.
     */
    private static final class Client extends SardineImpl
    {
        Client(HttpClientBuilder builder)
        {
            super(builder);
        }

        /**
         * Runs the request through Sardine's client, with its credentials and error handling; a
         * bad status is thrown as an exception.
         */
        void send(HttpRequestBase request) throws IOException
        {
            execute(request, new VoidResponseHandler());
        }
    }

    private final String scheme, host;

    private final int port;

    public WebDavConnection(Site site) throws IOException
    {
        scheme = site.protocol == 7 ? "https" : "http"; //NOI18N
        host = site.getHost();
        // A port of 0 or below means the default port: 443 for protocol 7, otherwise 80.
        port = site.getPort() > 0 ? site.getPort() : site.protocol == 7 ? 443 : 80;

        HttpClientBuilder builder = HttpClientBuilder.create();
        if (site.protocol == 7)
            builder.setSSLContext(MainController.getInstance().actions.sslContext("TLS")); //NOI18N
        sardine = new Client(builder);
        if (!site.anonymous)
            sardine.setCredentials(site.getLoginName(), site.getPassword(), site.account, null);

        try
        {
            // The login is checked by asking for the start folder.
            sardine.exists(url(site.remotePath == null || site.remotePath.isEmpty() ? "/" : site.remotePath)); //NOI18N
        }
        catch (IOException e)
        {
            // Releases the HTTP client of a connection that is never returned.
            close();
            throw e;
        }
    }

    private String url(String path) throws IOException
    {
        try
        {
            // The multi-argument URI constructor quotes illegal characters and toASCIIString
            // encodes non-ASCII ones, so "/my docs" becomes "/my%20docs". Lock tokens are keyed by
            // this exact string, so every URL must be built here.
            return new URI(scheme, null, host, port, path, null, null).toASCIIString();
        }
        catch (URISyntaxException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    private String url(TreeNode node) throws IOException
    {
        return url(node.getPath());
    }

    /**
     * The request with an If header of the tokens of the locks that the program holds on the URL
     * and on the folders above it, which a server asks for before it changes a locked file.
     */
    private static HttpRequestBase withTokens(HttpRequestBase request, String url)
    {
        StringBuilder header = new StringBuilder();
        tokens.forEach((locked, token) -> {
            if (url.equals(locked) || url.startsWith(locked + "/")) //NOI18N
                header.append(" <").append(locked).append("> (<").append(token).append(">)"); //NOI18N
        });

        // Without matching tokens no If header is set, so an unlocked write stays a plain request.
        if (header.length() > 0)
            request.setHeader("If", header.toString().trim()); //NOI18N
        return request;
    }

    @Override
    public List list(TreeNode folder) throws IOException
    {
        BucketInfo parent = (BucketInfo) folder;
        // "/docs/" and "/docs" both become "/docs", which the request gets back with one trailing
        // slash and the self entry is matched against.
        String self = parent.getPath().replaceAll("/$", ""); //NOI18N
        List resources = sardine.list(url(self + "/")); //NOI18N
        Vector children = new Vector();

        for (int i = 0; i < resources.size(); i++)
        {
            DavResource resource = (DavResource) resources.get(i);

            // The answer starts with the folder itself.
            if (resource.getPath().replaceAll("/$", "").equals(self)) //NOI18N
                continue;

            TreeNode node = BucketInfo.withPath(parent, parent.childPath(resource.getName()));
            node.directory = resource.isDirectory();
            node.size = resource.getContentLength();
            // A missing date becomes 0.
            node.modified = resource.getModified() == null ? 0 : resource.getModified().getTime();
            children.add(node);
        }

        children.sort(TreeNode.LISTING_ORDER);
        return children;
    }

    @Override
    public InputStream read(TreeNode file) throws IOException
    {
        return sardine.get(url(file));
    }

    @Override
    public OutputStream write(TreeNode folder, String name) throws IOException
    {
        return upload(((BucketInfo) folder).childPath(name), false);
    }

    /**
     * WebDAV has no append: the file is sent again whole.
     */
    @Override
    public OutputStream append(TreeNode file) throws IOException
    {
        return upload(file.getPath(), true);
    }

    /**
     * A stream that is sent when it is closed, with the tokens of the program's locks on the file
     * and the folders above it.
     */
    private OutputStream upload(String path, boolean append) throws IOException
    {
        String target = url(path);

        // For append the current content is fetched first and handed over together with the new
        // bytes.
        return Connection.upload(append ? sardine.get(target) : null, temporary -> {
            HttpPut put = new HttpPut(target);
            put.setEntity(new FileEntity(temporary, ContentType.APPLICATION_OCTET_STREAM));
            // The upload happens only when the stream is closed, so its errors come from close().
            sardine.send(withTokens(put, target));
        });
    }

    @Override
    public TreeNode mkdir(TreeNode folder, String name) throws IOException
    {
        TreeNode node = BucketInfo.withPath((BucketInfo) folder, ((BucketInfo) folder).childPath(name));

        try
        {
            // Sends the tokens too, in case a folder above is locked.
            sardine.send(withTokens(new HttpMkCol(url(node)), url(node)));
        }
        catch (SardineException e)
        {
            // 405: the folder is there already.
            if (e.getStatusCode() != 405)
                throw e;
        }

        return node;
    }

    @Override
    public void delete(TreeNode node) throws IOException
    {
        sardine.delete(url(node));
    }

    @Override
    public void rename(TreeNode node, String name) throws IOException
    {
        // The last argument refuses to overwrite an existing target.
        sardine.move(url(node), url(((BucketInfo) node.getParentNode()).childPath(name)), false);
    }

    @Override
    public void move(TreeNode node, TreeNode folder) throws IOException
    {
        sardine.move(url(node), url(((BucketInfo) folder).childPath(node.getName())), false);
    }

    /**
     * Locks the file and keeps the token.
     */
    public void lock(TreeNode node) throws IOException
    {
        // A new lock on the same URL replaces the stored token.
        tokens.put(url(node), sardine.lock(url(node)));
    }

    /**
     * Releases the lock that the program holds on the file.
     */
    public void unlock(TreeNode node) throws IOException
    {
        String token = (String) tokens.get(url(node));

        if (token == null)
            throw new IOException(StringUtil.tran("Not locked") + ": " + node); //NOI18N

        // The token is removed only after the server accepts the unlock, so a failed unlock keeps
        // it and can be tried again.
        sardine.unlock(url(node), token);
        tokens.remove(url(node));
    }

    @Override
    public void close()
    {
        try
        {
            // Closes the HTTP client; called also by the constructor when the login check fails.
            sardine.shutdown();
        }
        catch (IOException e)
        {
            // Nothing is left to release.
        }
    }
}
