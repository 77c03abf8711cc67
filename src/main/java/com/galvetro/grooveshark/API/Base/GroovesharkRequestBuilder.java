/*
 * Sends one call to the more.php endpoint and turns the JSON reply into a typed response object. A
 * subclass supplies the method name, and it passes the concrete response Type to the constructor.
 * The caller sets Parameter and then calls MakeRequest. MakeRequest opens the connection and sets
 * headers, picks one of three header shapes by method name, and writes the body. CreateResponse
 * then reads the body, gunzips it when needed and deserializes it with Gson. If the server reports
 * an "invalid token" fault, it reconnects through the shared GroovesharkClient and repeats
 * MakeRequest; fixCount caps those retries per builder instance.
 */
package com.galvetro.grooveshark.API.Base;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.zip.GZIPInputStream;

/**
 * TParameter is serialized as the body's "parameters" object, and TResponse is what Gson builds
 * from the reply; TResponse must extend IJsonResponse so that the fault field can be checked.
 */
public abstract class GroovesharkRequestBuilder<TParameter, TResponse extends IJsonResponse> {

    /**
     * Counts reconnect retries for this instance and is never reset, so the check fixCount <= 1
     * lets values 0 and 1 through: at most two reconnects over the builder's whole lifetime.
     */
    private int fixCount = 0;

    protected GroovesharkClient groovesharkClient;

    /**
     * Must be set before MakeRequest; it is sent as-is in every header variant.
     */
    public TParameter Parameter;
    /**
     * Created anew by each SetHttpHeaders call; WriteRequestContent writes to this same connection
     * and CreateResponse reads from it, so all three must act on one connection in that order.
     */
    public URLConnection myWebRequest;
    /**
     * Gson target for the reply, given explicitly because the generic TResponse is erased at run
     * time.
     */
    public Type type;

    /**
     * Chooses the URL scheme in GetRequestUrl; subclasses can switch it off.
     */
    protected boolean isHttps = true;

    public GroovesharkRequestBuilder(GroovesharkClient myGroovesharkClient, Type type) {
        groovesharkClient = myGroovesharkClient;
        this.type = type;
    }

    /**
     * Holds the three parts of the request body; WriteRequestContent serializes header and
     * parameters separately rather than this object as a whole.
     */
    public class GroovesharkRequest {
        public GroovesharkHeaderBase header;
        public TParameter parameters;
        public String method;

        public GroovesharkRequest(GroovesharkHeaderBase myHeader, TParameter myParameter, String myMethod) {
            header = myHeader;
            parameters = myParameter;
            method = myMethod;
        }
    }

    /**
     * Reads the whole body into responseText first, so that every error message, including one
     * from a retried request, can carry the raw reply text in parentheses.
     */
    private TResponse CreateResponse(URLConnection httpWebResponse) throws Exception {
        String responseText = "";

        try {
            Gson serializer = new Gson();

            // We decompress if gzipped
            InputStream stream;
            // Putting the literal first keeps this test from failing when no Content-Encoding
            // header is present.
            if ("gzip".equals(httpWebResponse.getContentEncoding()))
                stream = new GZIPInputStream(httpWebResponse.getInputStream());
            else
                stream = httpWebResponse.getInputStream();

            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1)                writer.write(buffer, 0, n);
            responseText = writer.toString();

            TResponse response;
            try {
                response = serializer.fromJson(new BufferedReader(new StringReader(responseText)), type);
            } catch (Exception e) {
                throw new Exception("Response serialisation Error: " + e.getMessage());
            }
            // Gson yields null for an empty body, which lands here.
            if (response == null)
                throw new Exception("Unexpected response format");

            // Reconnect in case of expired ID.
            if (response.fault != null) {
                // Example: the first "invalid token" fault moves fixCount from 0 to 1 and retries,
                // and the second moves it from 1 to 2 and retries; a third one throws "Response
                // Error".
                if (response.fault.message.equals("invalid token") && fixCount <= 1) // Limits the number of reconnect attempts
                {
                    fixCount++;
                    groovesharkClient.Reconnect();
                    // The retry rebuilds the URL, headers and token from the client's refreshed
                    // state, and its result replaces this response.
                    response = MakeRequest();
                } else
                    throw new Exception("Response Error: " + response.fault.message);
            }
            return response;

        } catch (Exception e) {
            throw new Exception("Create Response Error: " + e.getMessage() + " (" + responseText + ")");
        }
    }

    /**
     * Header for getCommunicationToken: it carries the session ID but no request token, since no
     * communication token exists yet to derive one from.
     */
    private GroovesharkRequest GetConnectRequestContent() {
        ConnectGroovesharkHeader myHeader = new ConnectGroovesharkHeader(groovesharkClient.UserId(), groovesharkClient.SessionID(),
                GetClientFix().GrooveClient(), GetClientFix().GrooveClientRevision(), groovesharkClient.Country());

        return new GroovesharkRequest(myHeader, Parameter, GetMethodName());
    }

    /**
     * Header for initiateSession, which carries neither a session ID nor a token.
     */
    private GroovesharkRequest GetSessionRequestContent() {
        SessionGroovesharkHeader myHeader = new SessionGroovesharkHeader(groovesharkClient.UserId(), GetClientFix().GrooveClient(),
                GetClientFix().GrooveClientRevision(), groovesharkClient.Country());

        return new GroovesharkRequest(myHeader, Parameter, GetMethodName());
    }

    protected String GetRequestUrl() {
        return GroovesharkClient.HostUrl(isHttps ?
                "https://grooveshark.com/more.php?" + GetMethodName()
                : "http://grooveshark.com/more.php?" + GetMethodName());
    }

    /**
     * Source of the client name, client revision and static randomizer used in headers and tokens;
     * subclasses may override it to use other values.
     */
    protected GrooveFix GetClientFix() {
        return groovesharkClient.HtmlShark;
    }

    /**
     * Builds six lowercase hex chars, since the loop runs for i = 0 through 5; a new Random is
     * made on each call.
     */
    private String GetRandomHexStr() {
        String charList = "0123456789abcdef";
        char[] chArray = new char[6];

        Random random = new Random();
        int i = 0;
        do {
            chArray[i] = charList.toCharArray()[random.nextInt(16)];
        } while (++i <= 5);
        return new String(chArray);
    }

    /**
     * Header used by every method except the two connection calls, and the only one that carries a
     * request token.
     */
    private GroovesharkRequest GetRequestContent() {
        GroovesharkHeader myHeader = new GroovesharkHeader(
                groovesharkClient.UserId(), groovesharkClient.SessionID(),
                GetClientFix().GrooveClient(), GetClientFix().GrooveClientRevision(),
                GetRequestToken(GetMethodName()), groovesharkClient.Country());

        return new GroovesharkRequest(myHeader, Parameter, GetMethodName());
    }

    /**
     * The token is the six random hex chars followed by the SHA-1 of "method:" + communication
     * token + static randomizer + those same chars. With random part "a1b2c3", the result starts
     * with "a1b2c3", so the server can redo the hash.
     */
    private String GetRequestToken(String method) {
        String randomHexStr = GetRandomHexStr();

        String payload = method + ":"
                + groovesharkClient.CommunicationToken()
                + GetClientFix().GrooveStaticRandomizer() + randomHexStr;
        payload = HashHelper.GetSHA1Hash(payload);
        payload = randomHexStr + payload;

        return payload;
    }

    /**
     * Used for the URL query, the body's "method" value and the choice of header in MakeRequest.
     */
    protected abstract String GetMethodName();

    /**
     * SetHttpHeaders must run first because it creates myWebRequest; the body is written and
     * closed before CreateResponse reads the reply.
     */
    public TResponse MakeRequest() throws Exception {
        SetHttpHeaders();

        if (GetMethodName() == "getCommunicationToken")
            WriteRequestContent(GetConnectRequestContent());
        else if (GetMethodName() == "initiateSession")
            WriteRequestContent(GetSessionRequestContent());
        else
            WriteRequestContent(GetRequestContent());

        return CreateResponse(myWebRequest);
    }

    protected void SetHttpHeaders() {
        try {
            myWebRequest = new URL(GetRequestUrl()).openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the connect phase is limited to 5 seconds; no read timeout is set.
        myWebRequest.setConnectTimeout(5000);
        // Enables writing a request body; for an HttpURLConnection, writing one makes the request
        // a POST.
        myWebRequest.setDoOutput(true);

        // If SessionID is set include it in header too
        if (groovesharkClient.SessionID() != null && groovesharkClient.SessionID() != "")
            myWebRequest.setRequestProperty("Cookie", "PHPSESSID=" + groovesharkClient.SessionID());

        SetBaseHeaders(myWebRequest, groovesharkClient);
    }

    /**
     * Static so that other code can put the same browser-like headers on its own connections.
     * Accept-Encoding is added only when UseGZip is set, which pairs with the gzip branch in
     * CreateResponse.
     */
    public static void SetBaseHeaders(URLConnection request, GroovesharkClient myGrooveClient) {
        request.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; de; rv:1.9.0.19) Gecko/2010031422 Firefox/3.0.19 GTB7.0 (.NET CLR 3.5.30729)");
        request.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        request.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
        request.setRequestProperty("Accept-Language", "de-de,de;q=0.8,en-us;q=0.5,en;q=0.3");
        request.setRequestProperty("Accept-Charset", "utf-8;q=0.7,*;q=0.7");
        if (myGrooveClient.UseGZip)
            request.setRequestProperty("Accept-Encoding", "gzip,deflate");
    }

    /**
     * Closing the writer ends the request body; the reply is read afterwards through the same
     * connection.
     */
    private void WriteRequestContent(Object SendObject) throws Exception {
        Gson serializer = new Gson();
        GroovesharkRequest temp = (GroovesharkRequest) SendObject;
        String data = gsonQuickFix(serializer.toJson(temp.header), temp.method, serializer.toJson(temp.parameters));
        OutputStreamWriter wr = new OutputStreamWriter(myWebRequest.getOutputStream(),"UTF-8");
        wr.write(data);
        wr.flush();
        wr.close();
    }

    /**
     * Joins the pieces into one object in the order parameters, header, method. The method string
     * is inserted without escaping. Example:
     * {"parameters":{},"header":{...},"method":"getTopLevelTags"}.
     */
    private String gsonQuickFix(String header, String method, String parameters) {
        return "{\"parameters\":" + parameters +
                ",\"header\":" + header +
                ",\"method\":\"" + method + "\"}";
    }
}
