/*
 * Runs an HTTP server whose one context hands each request to handle, which parses the SOAP
 * envelope namespace-aware, takes the first element under Body as the method and its first child
 * element as the parameter, and dispatches through answer to store; an unknown method or any
 * exception, a failed file write included, becomes a soap:Client fault with status 500, and any
 * other result is wrapped in a methodResponse element with status 200.
 */
package platform;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the platform's SOAP web service, which cannot be had here. It answers
 * POST /Vehicle.asmx as the .NET service would, reading the SOAP header (companyId, deviceId,
 * simId, installType) and the method's one parameter:
 * activeDevice always refuses with "2" (software not registered: this stand-in registers no device);
 * syncDateTime answers its own time as yyyy-MM-dd HH:mm:ss;
 * uploadCar, uploadWorker, uploadTake and uploadLeave answer "2" without a companyId, "1" when the
 * parameter is not Base64 of a JSON object holding its record's key, and otherwise store the JSON
 * as data/&lt;kind&gt;/&lt;key&gt;.json and answer "0".
 * Run: VehicleService [port, default 7026] [data folder, default server-data]
 */
public class VehicleService implements HttpHandler {

	private static final String NS = "HDTY.Phone.Vehicle.WebService";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final File dir;
	private final HttpServer server;

	private VehicleService(int port, File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/Vehicle.asmx", this);
		server.start();
	}

	public static VehicleService start(int port, File dir) throws IOException {
		return new VehicleService(port, dir);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7026;
		File dir = new File(args.length > 1 ? args[1] : "server-data");
		start(port, dir);
		System.out.println("Vehicle.asmx on port " + port + ", data in " + dir.getAbsolutePath());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = null;
		String result = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			Element call = firstElement(request.getElementsByTagNameNS(ENV, "Body").item(0));
			method = call.getLocalName();
			Element parameter = firstElement(call);
			String companyId = text(request.getElementsByTagNameNS(NS, "companyId").item(0));
			result = answer(method, companyId, parameter == null ? null : parameter.getTextContent());
		} catch (Exception x) {
			result = null;
		}
		String body = result == null
				? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>bad request</faultstring></soap:Fault>"
				: "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + result + "</" + method
						+ "Result></" + method + "Response>";
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(result == null ? 500 : 200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private String answer(String method, String companyId, String parameter) throws IOException {
		switch (method) {
		case "activeDevice":
			return "2";
		case "syncDateTime":
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		case "uploadCar":
			return store("car", companyId, parameter, "car", "regId");
		case "uploadWorker":
			return store("worker", companyId, parameter, null, "workerId");
		case "uploadTake":
			return store("take", companyId, parameter, "car", "regId");
		case "uploadLeave":
			return store("leave", companyId, parameter, null, "cardId");
		default:
			return null;
		}
	}

	private String store(String kind, String companyId, String parameter, String part, String key) throws IOException {
		if (companyId == null || companyId.trim().isEmpty()) {
			return "2";
		}
		String json;
		String id;
		try {
			json = new String(Base64.getDecoder().decode(parameter), StandardCharsets.UTF_8);
			JsonObject record = JsonParser.parseString(json).getAsJsonObject();
			id = (part == null ? record : record.getAsJsonObject(part)).get(key).getAsString();
		} catch (RuntimeException x) {
			return "1";
		}
		File file = new File(new File(dir, kind), id + ".json");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
		return "0";
	}

	private static Element firstElement(Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				return (Element) child;
			}
		}
		return null;
	}

	private static String text(Node node) {
		return node == null ? null : node.getTextContent();
	}
}
