/*
 * Registers a new Grooveshark account by posting a hand-built JSON request. CreateRequest fills a
 * registration request with the password and email address. It then opens and configures the
 * connection in SetHttpHeaders, fetches the request content through reflection, writes the JSON
 * body with WriteRequestContent and parses the reply with deserializer. The client passed to
 * CreateRequest is kept in a field and supplies session id, token, country and revision to the
 * other methods, so CreateRequest has to run first. myWebRequest is shared in the same way across
 * setup, write and read.
 */
package com.app.groovemobile.connection;

import com.app.groovemobile.methods.UserRegister;
import com.google.gson.Gson;
import com.galvetro.grooveshark.API.Base.GrooveFix;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkCountry;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.HashHelper;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.zip.GZIPInputStream;

public class GsRegister {

	protected GroovesharkClient groovesharkClient;
	/**
	 * Counts reconnects after "invalid token" faults. deserializer allows a reconnect while this
	 * is 0 or 1, and nothing resets it, so one instance reconnects at most twice over its
	 * lifetime.
	 */
	private int fixCount = 0;
	protected boolean isHttps = false;
	/**
	 * Opened by SetHttpHeaders, written by WriteRequestContent and read by deserializer, in that
	 * order.
	 */
	public URLConnection myWebRequest;
	public Type type;
	private String TAG = "GsRegister";
	
	UserRegister.UserRegisterRequest request;

	protected GrooveFix GetClientFix() {
		return groovesharkClient.HtmlShark;
	}
	
	/**
	 * Returns six lowercase hex characters from a fresh Random, e.g. "3fa09c".
	 */
	private String GetRandomHexStr() {
		String C = "0123456789abcdef";
		char[] Output = new char[6];
		Random r = new Random();
		for (int i = 0, ii = Output.length; i < ii; i++) {
			Output[i] = C.toCharArray()[r.nextInt(16)];
		}

		return new String(Output);
	}

	/**
	 * The token is the random salt followed by the SHA-1 of method + ":" + communication token +
	 * static randomizer + salt. With salt "3fa09c", the result is "3fa09c" immediately followed by
	 * that hash, so the salt travels in clear ahead of it.
	 */
	private String GetRequestToken(String method) {
		String Rnd = GetRandomHexStr();
		String Combined = method + ":" + groovesharkClient.CommunicationToken()
				+ GetClientFix().GrooveStaticRandomizer() + Rnd;
		Combined = HashHelper.GetSHA1Hash(Combined);
		return Rnd + (Combined);
	}

	public IJsonResponse CreateRequest(String username, String password,
			GroovesharkClient gsClient) {
		// Set first because GetRequestToken, SetHttpHeaders and WriteRequestContent all read
		// groovesharkClient and request.
		groovesharkClient = gsClient;
		request = new UserRegister.UserRegisterRequest(
				groovesharkClient);

		request.Parameter = new UserRegister.UserRegisterParams();
		request.Parameter.username = "";
		request.Parameter.password = password;
		request.Parameter.firstName = "";
		request.Parameter.lastName = "";
		request.Parameter.emailAddress = username;
		request.Parameter.sex = null;
		request.Parameter.birthDate = null;
		request.Parameter.flags = 0;
		request.Parameter.inviteID = null;
		request.Parameter.savePassword = false;

		// Must come before the write, since it opens myWebRequest and sets the cookie and headers
		// that go out with the POST.
		SetHttpHeaders();
		try {
			// GetRequestContent is not accessible from here, so it is invoked via reflection
			Method method = GroovesharkRequestBuilder.class.getDeclaredMethod("GetRequestContent");

			method.setAccessible(true);
			// content supplies the method name used for the token, and the parameters whose
			// password and email are copied into the body.
			GroovesharkRequestBuilder.GroovesharkRequest content = (GroovesharkRequestBuilder.GroovesharkRequest) method.invoke(request);
			
			
			WriteRequestContent(content);

			return deserializer(myWebRequest);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (IllegalAccessException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when any step throws; the caller gets null and the stack trace is only printed.
		return null;

	}

	private IJsonResponse deserializer(URLConnection httpWebResponse) {
		InputStream contentStream = null;
		IJsonResponse Result = null;

		try {
			Gson serializer = new Gson();

			// The stream is decompressed only when the server labels the reply gzip; otherwise it
			// is read raw.
			if ("gzip".equals(httpWebResponse.getContentEncoding()))
				contentStream = new GZIPInputStream(httpWebResponse
						.getInputStream());
			else
				contentStream = httpWebResponse.getInputStream();

			final Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(
						contentStream, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {

			}

			// The whole body is buffered as UTF-8 text before parsing, so Gson works on a complete
			// string.
			String responseString = writer.toString();

			try {
				// Parsed into request.type. If parsing fails, Result stays null; the next check
				// turns that into an exception, which is caught and printed, so the method returns
				// null.
				Result = serializer.fromJson(new BufferedReader(new StringReader(responseString)), request.type);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			if (Result == null)
				throw new Exception("Unexpected response format");

			// Any fault other than a retryable "invalid token" throws, is caught below, and the
			// faulted Result is still returned.
			if (Result.fault != null) {
				// an invalid token is answered with a reconnect, at most twice
				if (Result.fault.message.equals("invalid token")
						&& fixCount <= 1) {
					fixCount++;
					groovesharkClient.Reconnect();

					// After reconnecting, the faulted result is returned as is; the request is not
					// resent here.
					return Result;

				} else
					throw new Exception("Response Error: "
							+ Result.fault.message);
			}

			return Result;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return Result;
	}

	
	private void WriteRequestContent(Object SendObject) throws Exception {
		OutputStreamWriter wr;
		Gson gson = new Gson();
		GroovesharkRequestBuilder.GroovesharkRequest temp = (GroovesharkRequestBuilder.GroovesharkRequest) SendObject; 

		String data = "";
		GrooveFix gf = groovesharkClient.HtmlShark;
		GroovesharkCountry c = groovesharkClient.Country();
		
			// Country ID and codes are inserted unquoted as bare values, while the token and
			// session id go inside quotes.
			data += "{\"header\":{\"client\":\"" + "htmlshark" + "\",\"clientRevision\":\""
					+ gf.GrooveClientRevision();
			data += "\",\"privacy\":0,\"country\":{\"ID\":" + c.ID + ",\"CC1\":"
					+ c.CC1 + ",\"CC2\":" + c.CC2 + ",\"CC3\":" + c.CC3;
			data += ",\"CC4\":" + c.CC4 + ",\"DMA\":0,\"IPR\":" + c.IPR
					+ "},\"uuid\":\"";

			data += groovesharkClient.UserId() + "\",\"session\":\""
			 + groovesharkClient.SessionID() + "\",\"token\":\""
						+ GetRequestToken(temp.method)
						+ "\"},\"method\":\"registerUser\",\"parameters\":{\"username\":\"";
		
		// username, firstName and lastName are always written as empty strings here. Only the
		// password and email pass through escapeJson, so quotes or backslashes in them stay inside
		// their JSON strings.
		data += "\",\"password\":\"" + escapeJson(gson, ((UserRegister.UserRegisterParams)temp.parameters).password)
				+ "\",\"firstName\":\"";
		data += "\",\"lastName\":\"";
		data += "\",\"emailAddress\":\"" + escapeJson(gson, ((UserRegister.UserRegisterParams)temp.parameters).emailAddress)
				+ "\",\"sex\":null,\"birthDate\":null,\"flags\":0,"
				+ "\"inviteID\":null,\"savePassword\":false}}";

		// The body is written and the stream closed before deserializer asks the same connection
		// for its response.
		wr = new OutputStreamWriter(myWebRequest.getOutputStream(),"UTF-8");
		wr.write(data);
		wr.flush();
		wr.close();
	}

	// escapes a value for use inside a JSON string literal
	private static String escapeJson(Gson gson, String value) {
		if (value == null)
			return "null";
		// Gson quotes and escapes the value; dropping the first and last characters removes the
		// quotes, e.g. a"b becomes a\"b.
		String quoted = gson.toJson(value);
		return quoted.substring(1, quoted.length() - 1);
	}
	
	private String gsonQuickFix(String header, String method, String parameters) {
		return "{\"header\":" + header + ",\"method\":" + method
				+ ",\"parameters\":\"" + parameters + "\"}";
	}

	protected void SetHttpHeaders() {
		try {
			// The URL passes through GroovesharkClient.HostUrl, with the request's method name as
			// the query string.
			myWebRequest = new URL(GroovesharkClient.HostUrl(
					"https://grooveshark.com/more.php?" + request.GetMethodName())).openConnection();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Connecting gives up after 5 seconds.
		myWebRequest.setConnectTimeout(5000);

		myWebRequest.setDoOutput(true);

		// The PHPSESSID cookie is added only when the client reports a session id.
		if (groovesharkClient.SessionID() != null
				&& (groovesharkClient.SessionID() != ""))
			myWebRequest.setRequestProperty("Cookie",
					"PHPSESSID=" + groovesharkClient.SessionID());
		SetBaseHeaders(myWebRequest, groovesharkClient);
	}

	/**
	 * Static, so any connection can receive the same browser-like headers. gzip is requested only
	 * when UseGZip is set, which pairs with the content-encoding check in deserializer.
	 */
	public static void SetBaseHeaders(URLConnection request,
			GroovesharkClient groovesharkClient) {

		request.setRequestProperty(
				"User-Agent",
				"Mozilla/5.0 (Windows; U; Windows NT 5.1; de; rv:1.9.0.19) Gecko/2010031422 Firefox/3.0.19 GTB7.0 (.NET CLR 3.5.30729)");

		request.setRequestProperty(
				"Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		request.setRequestProperty("Content-Type", "text/html; charset=UTF-8");

		request.setRequestProperty("Accept-Language", "de-de,de;q=0.8,en-us;q=0.5,en;q=0.3");
		request.setRequestProperty("Accept-Charset", "utf-8;q=0.7,*;q=0.7");

		if (groovesharkClient.UseGZip)
			request.setRequestProperty("Accept-Encoding", "gzip,deflate");
	}

}
