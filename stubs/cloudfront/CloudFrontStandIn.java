package cloudfront;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the Amazon CloudFront service, which can't be had here; it is not the service. An
 * HTTP server on 127.0.0.1 answers the requests of the 2020-05-31 API that the AWS SDK sends for
 * download and streaming distributions: create, get, get the config, update the config (If-Match its
 * ETag) and list. It keeps the distributions in memory, makes up their ids and domain names (d... for
 * download, s... for streaming), gives a distribution a new ETag on every change and shows it
 * InProgress for a few seconds after one. A CNAME belongs to one distribution only. Requests must be
 * signed with its access key; the signature itself is not checked.
 */
public final class CloudFrontStandIn implements HttpHandler
{
    private static final String API = "/2020-05-31/";

    private static final String XMLNS = "http://cloudfront.amazonaws.com/doc/2020-05-31/";

    private static final long DEPLOY_MILLIS = 5000;

    private final SecureRandom random = new SecureRandom();

    private final String accessKey;

    private final HttpServer server;

    private final Map<String, Entry> distributions = new LinkedHashMap<>();

    /**
     * A distribution of a kind: "distribution" or "streaming-distribution".
     */
    private static final class Entry
    {
        String kind, id, domain, etag;

        Element config;

        long modified;
    }

    /**
     * A refusal of the service: the HTTP status, its error code and message.
     */
    private static final class Failure extends Exception
    {
        final int status;

        final String code;

        Failure(int status, String code, String message)
        {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /**
     * Serves on that port of 127.0.0.1 (0: a free one) the requests signed with the access key.
     */
    public CloudFrontStandIn(int port, String accessKey) throws IOException
    {
        this.accessKey = accessKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API, this);
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            Document document = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
            try
            {
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization == null || !authorization.contains("Credential=" + accessKey + "/"))
                    throw new Failure(403, "InvalidClientTokenId", "The security token included in the request is invalid.");
                Entry entry = serve(exchange, document);
                answer(exchange, "POST".equals(exchange.getRequestMethod()) ? 201 : 200, document, entry);
            }
            catch (Failure failure)
            {
                Element error = element(document, document, "ErrorResponse", null);
                Element detail = element(document, error, "Error", null);
                element(document, detail, "Type", "Sender");
                element(document, detail, "Code", failure.code);
                element(document, detail, "Message", failure.getMessage());
                element(document, error, "RequestId", random(20));
                answer(exchange, failure.status, document, null);
            }
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
    }

    /**
     * Answers the request into the document; the distribution whose ETag goes with the answer, or
     * null.
     */
    private Entry serve(HttpExchange exchange, Document document) throws Exception
    {
        String[] path = exchange.getRequestURI().getPath().substring(API.length()).split("/");
        String method = exchange.getRequestMethod();
        String kind = path[0];
        String name = "distribution".equals(kind) ? "Distribution" : "StreamingDistribution";

        if (!"distribution".equals(kind) && !"streaming-distribution".equals(kind))
            throw new Failure(400, "InvalidArgument", "Unknown resource: " + kind);

        if (path.length == 1 && "GET".equals(method))
        {
            Element list = element(document, document, name + "List", null);
            // Marker and MaxItems are ignored here and the list is never truncated, unlike the
            // service, which returns a limited page and a marker for the next one.
            element(document, list, "Marker", "");
            element(document, list, "MaxItems", String.valueOf(Integer.MAX_VALUE));
            element(document, list, "IsTruncated", "false");
            Element items = element(document, list, "Items", null);
            for (Entry entry : distributions.values())
            {
                if (entry.kind.equals(kind))
                {
                    Element summary = describe(document, items, name + "Summary", entry);
                    for (Node child = entry.config.getFirstChild(); child != null; child = child.getNextSibling())
                        if (!"CallerReference".equals(child.getLocalName()))
                            summary.appendChild(document.importNode(child, true));
                }
            }
            list.insertBefore(element(document, list, "Quantity", String.valueOf(items.getChildNodes().getLength())), items);
            return null;
        }

        // A CallerReference sent before still makes a new distribution here. The service does not
        // create a second distribution for a reused one.
        if (path.length == 1 && "POST".equals(method))
        {
            Entry entry = new Entry();
            entry.kind = kind;
            entry.id = "E" + random(13).toUpperCase();
            entry.domain = kind.charAt(0) + random(13) + ".cloudfront.net";
            change(entry, read(exchange));
            distributions.put(entry.id, entry);
            exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host") + API + kind + "/" + entry.id);
            distribution(document, name, entry);
            return entry;
        }

        Entry entry = distributions.get(path[1]);
        if (entry == null || !entry.kind.equals(kind))
            throw new Failure(404, "NoSuch" + name, "The specified distribution does not exist.");

        if (path.length == 2 && "GET".equals(method))
            distribution(document, name, entry);
        else if (path.length == 3 && "GET".equals(method))
            document.appendChild(document.importNode(entry.config, true));
        else if (path.length == 3 && "PUT".equals(method))
        {
            String match = exchange.getRequestHeaders().getFirst("If-Match");
            if (match == null)
                throw new Failure(400, "InvalidIfMatchVersion", "The If-Match version is missing or not valid for the resource.");
            if (!match.equals(entry.etag))
                throw new Failure(412, "PreconditionFailed", "The precondition given in one or more of the request-header fields evaluated to false.");
            change(entry, read(exchange));
            distribution(document, name, entry);
        }
        else
            throw new Failure(400, "InvalidArgument", "Unsupported request: " + method + " " + exchange.getRequestURI());
        return entry;
    }

    private static Element read(HttpExchange exchange) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
    }

    /**
     * Gives the distribution the config, unless one of its CNAMEs belongs to another distribution.
     */
    private void change(Entry entry, Element config) throws Failure
    {
        NodeList aliases = config.getElementsByTagNameNS(XMLNS, "CNAME");
        for (Entry other : distributions.values())
        {
            NodeList taken = other.config.getElementsByTagNameNS(XMLNS, "CNAME");
            for (int i = 0; other != entry && i < taken.getLength(); i++)
                for (int j = 0; j < aliases.getLength(); j++)
                    if (taken.item(i).getTextContent().equalsIgnoreCase(aliases.item(j).getTextContent()))
                        throw new Failure(409, "CNAMEAlreadyExists",
                            "One or more of the CNAMEs you provided are already associated with a different resource.");
        }
        entry.config = config;
        entry.etag = "E" + random(13).toUpperCase();
        entry.modified = System.currentTimeMillis();
    }

    /**
     * Adds to the parent an element of that name with the distribution's id, ARN, status, time and
     * domain name.
     */
    private static Element describe(Document document, Node parent, String name, Entry entry)
    {
        Element described = element(document, parent, name, null);
        element(document, described, "Id", entry.id);
        element(document, described, "ARN", "arn:aws:cloudfront::000000000000:" + entry.kind + "/" + entry.id);
        element(document, described, "Status", System.currentTimeMillis() - entry.modified < DEPLOY_MILLIS ? "InProgress" : "Deployed");
        element(document, described, "LastModifiedTime", Instant.ofEpochMilli(entry.modified).toString());
        element(document, described, "DomainName", entry.domain);
        return described;
    }

    /**
     * Makes the document the distribution with its config.
     */
    private static void distribution(Document document, String name, Entry entry)
    {
        describe(document, document, name, entry).appendChild(document.importNode(entry.config, true));
    }

    private static Element element(Document document, Node parent, String name, String text)
    {
        Element element = document.createElementNS(XMLNS, name);
        if (text != null)
            element.setTextContent(text);
        parent.appendChild(element);
        return element;
    }

    private static void answer(HttpExchange exchange, int status, Document document, Entry entry) throws Exception
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(document), new StreamResult(body));
        if (entry != null)
            exchange.getResponseHeaders().set("ETag", entry.etag);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, body.size());
        exchange.getResponseBody().write(body.toByteArray());
        exchange.close();
    }

    /**
     * Letters and digits, lower case, made up.
     */
    private String random(int length)
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++)
            text.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        return text.toString();
    }
}
