/*
 * STAND-IN: a small replacement for the app's REST server, which can't be had here. It serves every
 * endpoint of it.app3.mercury.network.api under /app/api on loopback (JDK HTTP server), checks Basic
 * authentication against its users and answers from the state in StubState. Start it with
 * `StubServer.start(port)` (0 = a free port) in tests, or from the command line as the README says.
 */
package mercury.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	public static final String BASE_PATH = "/app/api";
	public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "data.json");

	/** One endpoint: answers a call with a JSONObject (sent as JSON) or a byte[] (sent as an image). */
	interface Endpoint {
		Object answer(Call call) throws Exception;
	}

	/** An error answer: its status and the message put in {"error":{"code":..,"message":..}}. */
	public static class HttpError extends RuntimeException {
		final int status;

		public HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A file part of a multipart body. */
	public static class Upload {
		public final String filename, contentType;
		public final byte[] data;

		public Upload(String filename, String contentType, byte[] data) {
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	/** One request as the endpoints see it: its user, path, fields (query or body) and files. */
	public static class Call {
		public final String method, path;
		public final JSONObject user;
		public final Map<String, List<String>> fields = new LinkedHashMap<>();
		public final Map<String, List<Upload>> files = new LinkedHashMap<>();

		Call(String method, String path, JSONObject user) {
			this.method = method;
			this.path = path;
			this.user = user;
		}

		/** The field's first value, or null when it was not sent. */
		public String get(String name) {
			List<String> values = fields.get(name);
			return values == null ? null : values.get(0);
		}

		/** The field's first value; a missing field answers 400. */
		public String need(String name) {
			String value = get(name);
			if (value == null)
				throw new HttpError(400, "Campo mancante: " + name);
			return value;
		}

		public Upload file(String name) {
			List<Upload> uploads = files.get(name);
			return uploads == null ? null : uploads.get(0);
		}

		void add(String name, String value) {
			fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
	}

	private final HttpServer http;
	private final StubState state;
	private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();

	private StubServer(int port, Path data) throws IOException {
		state = new StubState(data);
		StubState s = state;
		endpoints.put("GET /checkVersion", s::checkVersion);
		endpoints.put("GET /user/current", c -> new JSONObject().put("utente", c.user));
		endpoints.put("GET /user", s::users);
		endpoints.put("GET /plate", s::plates);
		endpoints.put("GET /square", c -> s.list("square", "piazzali"));
		endpoints.put("GET /position", c -> s.list("position", "posizioni"));
		endpoints.put("GET /damage", c -> s.list("damage", "tipiDanno"));
		endpoints.put("GET /gravity", c -> s.list("gravity", "importanze"));
		endpoints.put("GET /delegate", c -> s.list("delegate", "delegati"));
		endpoints.put("GET /movement/type", c -> s.list("tipoMovimentoVeicolo", "tipiMovimentoVeicolo"));
		endpoints.put("GET /appointment", s::appointments);
		endpoints.put("GET /vehicle", s::vehicle);
		endpoints.put("GET /tire", s::tires);
		endpoints.put("GET /photo", s::photo);
		endpoints.put("GET /movement", s::movements);
		endpoints.put("GET /movement/init", s::initMovement);
		endpoints.put("POST /km", s::km);
		endpoints.put("POST /square", s::square);
		endpoints.put("POST /damage", s::survey);
		endpoints.put("POST /photo", s::photos);
		endpoints.put("POST /photo/rapid", s::rapidPhoto);
		endpoints.put("POST /tire", s::saveTires);
		endpoints.put("POST /vehicle", s::documents);
		endpoints.put("POST /usage", s::usage);
		endpoints.put("POST /appointment", s::saveAppointment);
		endpoints.put("POST /appointment/delete", s::deleteAppointment);
		endpoints.put("POST /movement", s::saveMovement);
		endpoints.put("POST /movement/delete", s::deleteMovement);
		endpoints.put("POST /notice", s::notice);
		endpoints.put("POST /fuel", s::fuel);
		endpoints.put("POST /fuel/client", s::fuel);
		for (String report : StubState.REPORT_PATHS)
			endpoints.put("POST " + report, s::report);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(BASE_PATH, this::handle);
		http.start();
	}

	/** Starts a server on loopback with the state of stubs/server/data.json; port 0 takes a free one. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port, DEFAULT_DATA);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The live state; read it inside synchronized (state) while the app may be calling. */
	public StubState state() {
		return state;
	}

	/** Points the app at this server through the settings MercuryApplication reads. */
	public StubServer pointApp() {
		System.setProperty("mercury.host", "127.0.0.1");
		System.setProperty("mercury.port", Integer.toString(port()));
		System.setProperty("mercury.scheme", "http");
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** Command line: StubServer [port [data file]]; the port defaults to the mercury.port property, else 8080. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("mercury.port", 8080);
		StubServer server = new StubServer(port, args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
		System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + BASE_PATH);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object answer;
		try {
			String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
			Endpoint endpoint = endpoints.get(exchange.getRequestMethod() + " " + path);
			if (endpoint == null && endpoints.keySet().stream().anyMatch(k -> k.endsWith(" " + path)))
				throw new HttpError(405, "Metodo non consentito: " + exchange.getRequestMethod() + " " + path);
			if (endpoint == null)
				throw new HttpError(404, "Risorsa non trovata: " + path);
			JSONObject user = state.login(exchange.getRequestHeaders().getFirst("Authorization"));
			if (user == null)
				throw new HttpError(401, "Credenziali non valide");
			Call call = new Call(exchange.getRequestMethod(), path, user);
			parseForm(exchange.getRequestURI().getRawQuery(), call);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/"))
				parseMultipart(body, type, call);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), call);
			synchronized (state) {
				answer = endpoint.answer(call);
			}
		} catch (HttpError e) {
			status = e.status;
			answer = error(e.status, e.getMessage());
		} catch (Exception e) {
			// Bad input (a number that isn't one, a JSON field that isn't JSON) is the client's fault.
			status = 400;
			answer = error(400, String.valueOf(e.getMessage()));
		}
		byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JSONObject error(int status, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("code", status).put("message", message));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user name and password of a Basic Authorization header, or null. */
	static String[] basicCredentials(String header) {
		if (header == null || !header.startsWith("Basic "))
			return null;
		String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = decoded.indexOf(':');
		return colon < 0 ? null : new String[] {decoded.substring(0, colon), decoded.substring(colon + 1)};
	}

	/** Adds the fields of a k=v&k=v string (query or url-encoded body). */
	private static void parseForm(String form, Call call) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			call.add(URLDecoder.decode(name, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern PART_TYPE = Pattern.compile("^Content-Type:\\s*(.+)$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

	/** Adds the parts of a multipart/form-data body: text parts as fields, parts with a filename as files. */
	private static void parseMultipart(byte[] body, String contentType, Call call) {
		Matcher boundary = BOUNDARY.matcher(contentType);
		if (!boundary.find())
			throw new HttpError(400, "Multipart senza boundary");
		byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				return;
			start += 2;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, blankLine, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next)
				throw new HttpError(400, "Multipart malformato");
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			Matcher name = NAME.matcher(headers), filename = FILENAME.matcher(headers), type = PART_TYPE.matcher(headers);
			if (!name.find())
				throw new HttpError(400, "Parte senza nome");
			if (filename.find())
				call.files.computeIfAbsent(name.group(1), k -> new ArrayList<>())
						.add(new Upload(filename.group(1), type.find() ? type.group(1).trim() : null, content));
			else
				call.add(name.group(1), new String(content, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
