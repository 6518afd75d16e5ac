// Stand-in for the meter script on the applet's web server (/cgi-bin/meter.cgi), which is not
// available, built on the JDK's own HTTP server. It answers the pump's round trips and serves the
// files the host loads the applet from, so that both come from the one host the sandbox allows.
//   POST /cgi-bin/meter.cgi  <THRUPUT><REQUEST=n>seq</REQUEST>...<BYTES=m>...</BYTES></THRUPUT>
//                            is answered with the n bytes REQUEST asks for, and logged
//   GET  /name               the file name of the folder it was given
// Start: java stubs/MeterServer.java 8080 target

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeterServer
{
	private static final Pattern REQUEST = Pattern.compile("<REQUEST=(\\d+)>(\\d*)</REQUEST>");
	private static final Pattern BYTES = Pattern.compile("<BYTES=\\d+>");

/*************************************************************************************************/

public static void main(String[] args) throws IOException
{
	HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), System.out);
	System.out.println("meter server on port " + server.getAddress().getPort() + ", serving " + args[1]);
}

/*************************************************************************************************/

public static HttpServer start(int port, File folder, PrintStream log) throws IOException
{
	HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
	server.createContext("/", exchange ->
	{
		try
		{
			if ("POST".equals(exchange.getRequestMethod()))
			{
				meter(exchange, log);
			}
			else
			{
				serve(exchange, folder);
			}
		}
		finally
		{
			exchange.close();
		}
	});
	server.start();
	return server;
}

/*************************************************************************************************/

private static void meter(HttpExchange exchange, PrintStream log) throws IOException
{
	String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
	Matcher request = REQUEST.matcher(body);
	if (!exchange.getRequestURI().getPath().equals("/cgi-bin/meter.cgi") || !request.find())
	{
		exchange.sendResponseHeaders(400, -1);
		return;
	}
	int size = Integer.parseInt(request.group(1));

	// the upload is what stands between <BYTES=m> and </BYTES>
	int uploaded = 0;
	Matcher bytes = BYTES.matcher(body);
	if (bytes.find(request.end()))
	{
		uploaded = Math.max(0, body.lastIndexOf("</BYTES>") - bytes.end());
	}

	exchange.sendResponseHeaders(200, size > 0 ? size : -1);
	if (size > 0)
	{
		OutputStream out = exchange.getResponseBody();
		out.write(new byte[size]);
		out.close();
	}
	log.println("request " + request.group(2) + ": " + uploaded + " bytes up, " + size + " bytes down");
}

/*************************************************************************************************/

private static void serve(HttpExchange exchange, File folder) throws IOException
{
	File file = new File(folder, exchange.getRequestURI().getPath());
	if (!file.isFile())
	{
		exchange.sendResponseHeaders(404, -1);
		return;
	}
	String type = URLConnection.guessContentTypeFromName(file.getName());
	exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
	if ("HEAD".equals(exchange.getRequestMethod()))
	{
		exchange.getResponseHeaders().set("Content-Length", Long.toString(file.length()));
		exchange.sendResponseHeaders(200, -1);
		return;
	}
	exchange.sendResponseHeaders(200, file.length());
	OutputStream out = exchange.getResponseBody();
	Files.copy(file.toPath(), out);
	out.close();
}

/*************************************************************************************************/

}  // end of MeterServer class
