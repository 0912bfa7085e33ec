/*
 * STAND-IN: the state of the stand-in server (StubServer) and what each endpoint does with it. It
 * starts as a copy of stubs/server/data.json, where a date written "today", "today+N" or "today-N"
 * becomes that day (yyyy-MM-dd); POSTs change the copy in memory, GETs answer from it, joining the
 * lists (vehicles into appointments, customers into tickets and contracts, names into movements).
 */
package mercury.stub;

import mercury.stub.StubServer.Call;
import mercury.stub.StubServer.HttpError;
import mercury.stub.StubServer.Upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubState {

	/** Report paths by movement code: 3, 4, 5, 6 (InviaPeriziaRequest). */
	static final String[] REPORT_PATHS = {"/deliveryReport", "/withdrawalReport", "/withdrawalContractReport", "/deliveryContractReport"};
	private static final String[] FUEL = {"NrOttaviPienoCarburanteInizio", "CostoCarburante", "NrOttaviPienoCarburanteFine", "CostoCarburanteDaAddebitare"};
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern DAY = Pattern.compile("today([+-]\\d+)?(.*)");
	private static final Pattern SLOT = Pattern.compile("(\\d+)$");

	/** The lists and objects of data.json as they stand now. */
	public final JSONObject data;
	/** The reports received, with their fields and files (signatures, signed PDF). */
	public final List<Call> reports = new ArrayList<>();
	public final List<Call> rapidPhotos = new ArrayList<>();
	/** Vehicle photos by IdVeicolo, then by slot index. */
	public final Map<String, Map<Integer, Upload>> photos = new HashMap<>();
	private int lastId;

	StubState(Path file) throws IOException {
		try {
			data = (JSONObject) resolveDays(new JSONObject(Files.readString(file)));
		} catch (JSONException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
	}

	private static Object resolveDays(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			for (String key : keys(object))
				object.put(key, resolveDays(object.get(key)));
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++)
				array.put(i, resolveDays(array.get(i)));
		} else if (value instanceof String) {
			Matcher day = DAY.matcher((String) value);
			if (day.matches())
				return LocalDate.now().plusDays(day.group(1) == null ? 0 : Integer.parseInt(day.group(1))) + day.group(2);
		}
		return value;
	}

	// ---- look-ups

	private static List<String> keys(JSONObject object) {
		List<String> keys = new ArrayList<>();
		object.keys().forEachRemaining(keys::add);
		return keys;
	}

	private static JSONObject copy(JSONObject object) throws JSONException {
		return new JSONObject(object.toString());
	}

	/** The list under key, made when missing. */
	private JSONArray array(String key) throws JSONException {
		if (!data.has(key))
			data.put(key, new JSONArray());
		return data.getJSONArray(key);
	}

	private List<JSONObject> objects(String key) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = array(key);
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private JSONObject find(String list, String key, String value) throws JSONException {
		for (JSONObject object : objects(list))
			if (value != null && value.equals(object.optString(key, null)))
				return object;
		return null;
	}

	/** Like find, but an unknown value answers 404. */
	private JSONObject need(String list, String key, String value, String what) throws JSONException {
		JSONObject found = find(list, key, value);
		if (found == null)
			throw new HttpError(404, what + " inesistente: " + value);
		return found;
	}

	private JSONObject vehicle(String idVeicolo) throws JSONException {
		return need("veicoli", "IdVeicolo", idVeicolo, "Veicolo");
	}

	private JSONObject plate(String plate) throws JSONException {
		for (JSONObject vehicle : objects("veicoli"))
			if (plate.trim().equalsIgnoreCase(vehicle.getString("Targa")))
				return vehicle;
		throw new HttpError(404, "Targa sconosciuta: " + plate);
	}

	private String nextId(String prefix) {
		return prefix + "-" + (++lastId);
	}

	private static String now() {
		return LocalDateTime.now().format(DATE_TIME);
	}

	/** A date-time as the app sends it; anything else answers 400. */
	private static String dateTime(String value) {
		LocalDateTime.parse(value, DATE_TIME);
		return value;
	}

	private static void removeWhere(JSONArray array, String key, String value, String what) throws JSONException {
		for (int i = 0; i < array.length(); i++)
			if (value.equals(array.getJSONObject(i).optString(key, null))) {
				array.remove(i);
				return;
			}
		throw new HttpError(404, what + " inesistente: " + value);
	}

	/** The user named in a Basic Authorization header when its password matches and the user is active, else null. */
	JSONObject login(String authorization) throws JSONException {
		String[] credentials = StubServer.basicCredentials(authorization);
		if (credentials == null || !credentials[1].equals(data.getJSONObject("credenziali").optString(credentials[0], null)))
			return null;
		JSONObject user = find("utenti", "Username", credentials[0]);
		return user != null && user.optBoolean("Attivo", true) ? user : null;
	}

	// ---- views: stored objects joined with the lists they refer to

	private JSONObject vehicleView(JSONObject vehicle) throws JSONException {
		JSONObject view = copy(vehicle);
		view.remove("Pneumatici");
		JSONObject perizia = view.optJSONObject("Perizia");
		JSONArray danni = perizia == null ? null : perizia.optJSONArray("Danni");
		for (int i = 0; danni != null && i < danni.length(); i++) {
			JSONObject point = danni.getJSONObject(i);
			JSONObject position = find("posizioni", "IdTipoPosizioneDanno", point.optString("IdTipoPosizioneDanno", null));
			JSONObject type = find("tipiDanno", "IdTipoDanno", point.optString("IdTipoDanno", null));
			JSONObject gravity = find("importanze", "IdTipoImportanzaDanno", point.optString("IdTipoImportanzaDanno", null));
			if (position != null)
				point.put("CodPosizione", position.opt("CodPosizione")).put("PosizioneDanno", position.opt("Descrizione"));
			if (type != null)
				point.put("TipoDanno", type.opt("Descrizione"));
			if (gravity != null)
				point.put("CodiceImportanzaDanno", gravity.opt("Codice")).put("RGBImportanzaDanno", gravity.opt("RGB"))
						.put("ImportanzaDanno", gravity.opt("Descrizione"));
		}
		return view;
	}

	/** Adds the flat keys of the customer (IdCliente) and of the vehicle's user (UtilizzatoreCodUtilizzatore). */
	private JSONObject withPeople(JSONObject object) throws JSONException {
		for (String[] join : new String[][] {{"clienti", "IdCliente"}, {"utilizzatori", "UtilizzatoreCodUtilizzatore"}}) {
			JSONObject person = find(join[0], join[1], object.optString(join[1], null));
			for (String key : person == null ? new ArrayList<String>() : keys(person))
				if (!object.has(key))
					object.put(key, person.get(key));
		}
		return object;
	}

	private JSONObject appointmentView(JSONObject appointment) throws JSONException {
		JSONObject view = copy(appointment);
		int code = view.optInt("CodTipoMovimento", -1);
		if (!view.has("TipoMovimento"))
			view.put("TipoMovimento", data.getJSONObject("codiciMovimento").optString(String.valueOf(code), null));
		JSONObject vehicle = find("veicoli", "IdVeicolo", view.optString("IdVeicolo", null));
		if (vehicle != null) {
			view.put("Veicolo", vehicleView(vehicle)).put("Targa", vehicle.get("Targa"));
			view.put("Perizia", view.getJSONObject("Veicolo").opt("Perizia"));
		}
		JSONObject replacement = find("veicoli", "IdVeicolo", view.optString("IdVeicoloSostitutivo", null));
		if (replacement != null) {
			view.put("VeicoloSostitutivo", vehicleView(replacement)).put("TargaSostitutiva", replacement.get("Targa"));
			view.put("PeriziaSostitutivo", view.getJSONObject("VeicoloSostitutivo").opt("Perizia"));
		}
		JSONObject ticket = find("ticket", "IdTicket", view.optString("IdTicket", null));
		if (ticket != null)
			view.put("Ticket", withPeople(copy(ticket)));
		for (String contract : new String[] {"ConsegnaVeicoloContratto", "RitiroVeicoloContratto"})
			if (view.has(contract))
				withPeople(view.getJSONObject(contract));
		JSONArray questions = new JSONArray();
		for (JSONObject question : objects("domande"))
			if (question.getInt("CodTipoMovimento") == code)
				questions.put(question);
		if (questions.length() > 0)
			view.put("LogisticaDomandeQuestionario", questions);
		return view;
	}

	private JSONObject movementView(JSONObject movement) throws JSONException {
		JSONObject view = copy(movement);
		JSONObject type = find("tipiMovimentoVeicolo", "IdTipoMovimentoVeicolo", view.optString("IdTipoMovimentoVeicolo", null));
		JSONObject user = find("utenti", "IdUtente", view.optString("IdUtente", null));
		JSONObject companion = find("utenti", "IdUtente", view.optString("IdUtenteAccompagnatore", null));
		JSONObject request = find("richiesteAcquisto", "IdRichiestaAcquisto", view.optString("IdRichiestaAcquisto", null));
		JSONObject appointment = find("appuntamenti", "IdAppuntamento", view.optString("IdAppuntamento", null));
		view.put("TipoMovimentoVeicolo", type == null ? null : type.opt("Nome"));
		view.put("Utente", user == null ? null : user.opt("Denominazione"));
		view.put("UtenteAccompagnatore", companion == null ? null : companion.opt("Denominazione"));
		view.put("Targa", request == null ? null : request.opt("Targa"));
		if (appointment != null && appointment.optInt("VerbaleBloccato") == 1)
			view.put("EsisteVerbale", 1);
		return view;
	}

	private static JSONObject fields(Call call) throws JSONException {
		JSONObject fields = new JSONObject();
		for (Map.Entry<String, List<String>> field : call.fields.entrySet())
			fields.put(field.getKey(), field.getValue().get(0));
		return fields;
	}

	private static JSONObject list(String name, JSONArray items) throws JSONException {
		return new JSONObject().put(name, items);
	}

	// ---- GET

	JSONObject list(String name, String key) throws JSONException {
		return list(name, array(key));
	}

	JSONObject checkVersion(Call call) throws JSONException {
		int current = data.getJSONObject("versioni").getInt(call.need("platform"));
		return new JSONObject().put("result", Integer.parseInt(call.need("version")) >= current ? "OK" : "KO");
	}

	/** all=false leaves out the users no longer active. */
	JSONObject users(Call call) throws JSONException {
		JSONArray users = new JSONArray();
		for (JSONObject user : objects("utenti"))
			if ("true".equals(call.get("all")) || user.optBoolean("Attivo", true))
				users.put(user);
		return list("utente", users);
	}

	JSONObject plates(Call call) throws JSONException {
		JSONArray plates = new JSONArray();
		for (JSONObject vehicle : objects("veicoli"))
			plates.put(vehicle.getString("Targa"));
		return list("plate", plates);
	}

	JSONObject vehicle(Call call) throws JSONException {
		return new JSONObject().put("veicolo", vehicleView(plate(call.need("plate"))));
	}

	JSONObject tires(Call call) throws JSONException {
		JSONObject vehicle = vehicle(call.need("IdVeicolo"));
		JSONObject tires = vehicle.has("Pneumatici") ? copy(vehicle.getJSONObject("Pneumatici")) : new JSONObject();
		return new JSONObject().put("veicoliPneumatici", tires.put("IdVeicolo", vehicle.get("IdVeicolo")));
	}

	/** The JPEG of one photo slot of a vehicle: /photo?IdVeicolo=..&Index=.. */
	byte[] photo(Call call) throws JSONException {
		vehicle(call.need("IdVeicolo"));
		Upload upload = photos.getOrDefault(call.need("IdVeicolo"), new HashMap<>()).get(Integer.parseInt(call.need("Index")));
		if (upload == null)
			throw new HttpError(404, "Nessuna foto in posizione " + call.need("Index"));
		return upload.data;
	}

	/** The appointments whose StartDate falls on the day asked, in time order. */
	JSONObject appointments(Call call) throws JSONException {
		String day = LocalDate.parse(call.need("day")).toString();
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject appointment : objects("appuntamenti"))
			if (appointment.optString("StartDate").startsWith(day))
				found.add(appointmentView(appointment));
		found.sort(Comparator.comparing(a -> a.optString("StartDate")));
		return list("appointment", new JSONArray(found));
	}

	JSONObject movements(Call call) throws JSONException {
		String request = need("richiesteAcquisto", "IdRichiestaAcquisto", call.need("IdRichiestaAcquisto"), "Richiesta d'acquisto").getString("IdRichiestaAcquisto");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject movement : objects("movimenti"))
			if (request.equals(movement.optString("IdRichiestaAcquisto")))
				found.add(movementView(movement));
		found.sort(Comparator.comparing(m -> m.optString("DtAppuntamento")));
		return list("movimenti", new JSONArray(found));
	}

	/** A movement not yet created, filled from its purchase request and type, starting at the next hour. */
	JSONObject initMovement(Call call) throws JSONException {
		JSONObject request = need("richiesteAcquisto", "IdRichiestaAcquisto", call.need("IdRichiestaAcquisto"), "Richiesta d'acquisto");
		JSONObject type = need("tipiMovimentoVeicolo", "IdTipoMovimentoVeicolo", call.need("IdTipoMovimentoVeicolo"), "Tipo di movimento");
		LocalDateTime start = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(1);
		JSONObject movement = new JSONObject().put("IdRichiestaAcquisto", request.get("IdRichiestaAcquisto"))
				.put("IdTipoMovimentoVeicolo", type.get("IdTipoMovimentoVeicolo")).put("IdUtente", call.user.get("IdUtente"))
				.put("FlgCliente", false).put("Titolo", type.getString("Nome") + " " + request.getString("Targa"))
				.put("LuogoAppuntamento", request.opt("LuogoAppuntamento")).put("Descrizione", request.opt("Descrizione"))
				.put("DtAppuntamento", start.format(DATE_TIME)).put("DtFineAppuntamento", start.plusHours(1).format(DATE_TIME));
		return new JSONObject().put("movement", movementView(movement));
	}

	// ---- POST: vehicle

	private void checkKm(JSONObject vehicle, int km) throws JSONException {
		int last = Integer.parseInt(vehicle.optString("UltimoKm", "0"));
		if (km < last)
			throw new HttpError(400, "Chilometraggio " + km + " minore dell'ultimo registrato (" + last + ")");
	}

	private static void setKm(JSONObject vehicle, int km, String date) throws JSONException {
		vehicle.put("UltimoKm", String.valueOf(km)).put("DtUltimoKm", date);
	}

	private void moveToYard(JSONObject vehicle, String idPiazzale) throws JSONException {
		JSONObject yard = need("piazzali", "IdPiazzale", idPiazzale, "Piazzale");
		for (String key : keys(yard))
			vehicle.put(key, yard.get(key));
	}

	JSONObject km(Call call) throws JSONException {
		JSONObject vehicle = vehicle(call.need("idVehicle"));
		int km = Integer.parseInt(call.need("km"));
		checkKm(vehicle, km);
		setKm(vehicle, km, dateTime(call.need("dateKm")));
		return new JSONObject();
	}

	JSONObject square(Call call) throws JSONException {
		moveToYard(vehicle(call.need("IdVeicolo")), call.need("IdPiazzale"));
		return new JSONObject();
	}

	/** Notes and survey of a vehicle; the survey sent is the vehicle's whole survey (PostDamageRequest sends every point). */
	JSONObject survey(Call call) throws JSONException {
		JSONObject vehicle = vehicle(call.need("IdVeicolo"));
		JSONArray sent = call.get("survey") == null ? null : new JSONArray(call.get("survey"));
		for (String note : new String[] {"NotePeriziaAziendali", "NotePeriziaVeicolo"})
			if (call.get(note) != null)
				vehicle.put(note, call.get(note));
		if (sent == null)
			return new JSONObject();
		JSONArray danni = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject point = sent.getJSONObject(i), kept = new JSONObject();
			if ("D".equals(point.optString("TipoOperazione")))
				continue;
			for (String key : new String[] {"IdPeriziaDanno", "Nr", "IdTipoPosizioneDanno", "IdTipoDanno", "IdTipoImportanzaDanno", "XPerc", "YPerc", "IdPeriziaTemplate", "DtCreazione"})
				if (!point.isNull(key))
					kept.put(key, point.get(key));
			if (!point.isNull("Descrizione"))
				kept.put("DescrizioneDanno", point.get("Descrizione"));
			if (!kept.has("IdPeriziaDanno"))
				kept.put("IdPeriziaDanno", nextId("PD"));
			if (!kept.has("DtCreazione"))
				kept.put("DtCreazione", now());
			danni.put(kept);
		}
		if (!vehicle.has("Perizia"))
			vehicle.put("Perizia", new JSONObject().put("IdPerizia", nextId("PZ")).put("FromVeicolo", true));
		vehicle.getJSONObject("Perizia").put("Danni", danni);
		vehicle.put("IdPerizia", vehicle.getJSONObject("Perizia").get("IdPerizia"));
		return new JSONObject();
	}

	/** Photo parts are named after their slot and end with its index (e.g. "foto_3"); photoDelete lists slots to empty. */
	JSONObject photos(Call call) throws JSONException {
		vehicle(call.need("IdVeicolo"));
		Map<Integer, Upload> slots = new HashMap<>();
		for (Map.Entry<String, List<Upload>> part : call.files.entrySet()) {
			Matcher slot = SLOT.matcher(part.getKey());
			if (!slot.find())
				throw new HttpError(400, "Foto senza numero di posizione: " + part.getKey());
			slots.put(Integer.valueOf(slot.group(1)), part.getValue().get(part.getValue().size() - 1));
		}
		Map<Integer, Upload> stored = photos.computeIfAbsent(call.need("IdVeicolo"), k -> new HashMap<>());
		for (String slot : call.get("photoDelete") == null ? new String[0] : call.get("photoDelete").split(","))
			if (!slot.trim().isEmpty())
				stored.remove(Integer.valueOf(slot.trim()));
		stored.putAll(slots);
		return new JSONObject();
	}

	JSONObject rapidPhoto(Call call) throws JSONException {
		plate(call.need("Targa"));
		call.need("Codice");
		call.need("IsConsegna");
		if (call.file("photo") == null)
			throw new HttpError(400, "Campo mancante: photo");
		rapidPhotos.add(call);
		return new JSONObject();
	}

	JSONObject saveTires(Call call) throws JSONException {
		vehicle(call.need("IdVeicolo")).put("Pneumatici", fields(call));
		return new JSONObject();
	}

	JSONObject documents(Call call) throws JSONException {
		vehicle(call.need("IdVeicolo"))
				.put("FlgLibrettoOriginaleABordo", Boolean.parseBoolean(call.need("FlgLibrettoOriginaleABordo")))
				.put("FlgDocUnicoCopiaConformeABordo", Boolean.parseBoolean(call.need("FlgDocUnicoCopiaConformeABordo")));
		return new JSONObject();
	}

	/**
	 * With idUsage: closes that open usage. Without: opens a usage of idVehicle, closed at once when
	 * kmEnd is sent. A km lower than the vehicle's last (or an end lower than the start) answers 400.
	 */
	JSONObject usage(Call call) throws JSONException {
		String idUsage = call.get("idUsage");
		JSONObject vehicle = null;
		if (idUsage != null) {
			for (JSONObject candidate : objects("veicoli"))
				if (candidate.has("Usage") && idUsage.equals(candidate.getJSONObject("Usage").optString("IdVeicoloStatoVeicolo")))
					vehicle = candidate;
			if (vehicle == null)
				throw new HttpError(404, "Uso sconosciuto: " + idUsage);
		} else {
			vehicle = vehicle(call.need("idVehicle"));
			if (vehicle.has("Usage"))
				throw new HttpError(409, "Il veicolo ha già un uso aperto");
		}
		int start = idUsage != null ? vehicle.getJSONObject("Usage").getInt("KmInizioUsoInterno") : Integer.parseInt(call.need("kmStart"));
		Integer end = call.get("kmEnd") == null ? null : Integer.valueOf(call.get("kmEnd"));
		checkKm(vehicle, end != null ? end : start);
		if (end != null && end < start)
			throw new HttpError(400, "Chilometraggio finale " + end + " minore di quello iniziale (" + start + ")");
		JSONObject usage = idUsage != null ? vehicle.getJSONObject("Usage") : new JSONObject().put("IdVeicoloStatoVeicolo", nextId("US"))
				.put("IdVeicolo", vehicle.get("IdVeicolo")).put("Targa", vehicle.get("Targa"))
				.put("DtInizio", dateTime(call.need("startDate"))).put("KmInizioUsoInterno", start);
		int type = Integer.parseInt(call.need("type"));
		JSONObject sent = fields(call);
		for (String fuel : FUEL)
			if (sent.has(fuel))
				sent.put(fuel, Double.parseDouble(sent.getString(fuel)));
		if (end != null)
			sent.put("DtFineEffettiva", dateTime(call.need("endDate")));
		if (call.get("IdPiazzale") != null)
			moveToYard(vehicle, call.get("IdPiazzale"));
		usage.put("Tipo", type).put("Fornitore", call.get("usageSupplier")).put("IdUtente", call.get("idUser"));
		if (call.get("Note") != null)
			usage.put("UtilizzatoreUsoInterno", call.get("Note"));
		for (String key : FUEL)
			if (sent.has(key))
				usage.put(key, sent.get(key));
		if (end == null) {
			setKm(vehicle, start, usage.getString("DtInizio"));
			vehicle.put("Usage", usage);
			return new JSONObject();
		}
		usage.put("KmFineUsoInterno", end).put("DtFineEffettiva", sent.get("DtFineEffettiva"));
		setKm(vehicle, end, usage.getString("DtFineEffettiva"));
		vehicle.remove("Usage");
		array("usiChiusi").put(usage);
		return new JSONObject();
	}

	// ---- POST: appointments, movements, notices, fuel, reports

	/** Creates a personal commitment (code 7) of the caller, or updates the one named by IdAppuntamento. */
	JSONObject saveAppointment(Call call) throws JSONException {
		String start = dateTime(call.need("DtAppuntamento")), end = dateTime(call.need("DtFineAppuntamento")), title = call.need("Titolo");
		JSONObject appointment;
		if (call.get("IdAppuntamento") != null)
			appointment = need("appuntamenti", "IdAppuntamento", call.get("IdAppuntamento"), "Appuntamento");
		else {
			appointment = new JSONObject().put("IdAppuntamento", nextId("AP")).put("CodTipoMovimento", 7).put("IdUtente", call.user.get("IdUtente"));
			array("appuntamenti").put(appointment);
		}
		appointment.put("StartDate", start).put("EndDate", end).put("Subject", title)
				.put("Location", call.get("LuogoAppuntamento")).put("Descrizione", call.get("Descrizione"));
		return new JSONObject().put("IdAppuntamento", appointment.get("IdAppuntamento"));
	}

	JSONObject deleteAppointment(Call call) throws JSONException {
		String id = call.need("IdMovimentoVeicolo");
		JSONObject byMovement = find("appuntamenti", "IdMovimentoVeicolo", id);
		removeWhere(array("appuntamenti"), "IdAppuntamento", byMovement == null ? id : byMovement.getString("IdAppuntamento"), "Appuntamento");
		return new JSONObject();
	}

	/** Creates a movement (no IdMovimentoVeicolo) or updates one; an end before the start answers 400 with a message. */
	JSONObject saveMovement(Call call) throws JSONException {
		String start = dateTime(call.need("DtAppuntamento")), end = dateTime(call.need("DtFineAppuntamento"));
		if (end.compareTo(start) < 0)
			throw new HttpError(400, "La fine dell'appuntamento precede il suo inizio");
		if (call.get("IdTipoMovimentoVeicolo") != null)
			need("tipiMovimentoVeicolo", "IdTipoMovimentoVeicolo", call.get("IdTipoMovimentoVeicolo"), "Tipo di movimento");
		JSONObject movement;
		if (call.get("IdMovimentoVeicolo") != null)
			movement = need("movimenti", "IdMovimentoVeicolo", call.get("IdMovimentoVeicolo"), "Movimento");
		else {
			need("richiesteAcquisto", "IdRichiestaAcquisto", call.need("IdRichiestaAcquisto"), "Richiesta d'acquisto");
			movement = new JSONObject().put("IdMovimentoVeicolo", nextId("MV")).put("EsisteVerbale", 0);
			array("movimenti").put(movement);
		}
		for (String key : new String[] {"IdTipoMovimentoVeicolo", "IdRichiestaAcquisto"})
			if (call.get(key) != null)
				movement.put(key, call.get(key));
		for (String key : new String[] {"IdUtente", "IdUtenteAccompagnatore", "LuogoAppuntamento", "Titolo", "Descrizione"})
			movement.put(key, call.get(key));
		movement.put("FlgCliente", Boolean.parseBoolean(call.get("FlgCliente"))).put("DtAppuntamento", start).put("DtFineAppuntamento", end);
		return new JSONObject().put("IdMovimentoVeicolo", movement.get("IdMovimentoVeicolo"));
	}

	JSONObject deleteMovement(Call call) throws JSONException {
		removeWhere(array("movimenti"), "IdMovimentoVeicolo", call.need("IdMovimentoVeicolo"), "Movimento");
		return new JSONObject();
	}

	JSONObject notice(Call call) throws JSONException {
		for (String field : new String[] {"idReceiver", "idTicket", "title", "message"})
			call.need(field);
		array("notifiche").put(fields(call).put("IdMittente", call.user.get("IdUtente")).put("DtInvio", now()));
		return new JSONObject();
	}

	/** Fuel costs of a purchase request, kept with the path they came by (/fuel or /fuel/client). */
	JSONObject fuel(Call call) throws JSONException {
		need("richiesteAcquisto", "IdRichiestaAcquisto", call.need("IdRichiestaAcquisto"), "Richiesta d'acquisto");
		for (String field : new String[] {"IsConsegna", "CostoCarburante", "CostoCarburanteDaAddebitare"})
			Double.parseDouble(call.need(field));
		array("spese").put(fields(call).put("Percorso", call.path));
		return new JSONObject();
	}

	/**
	 * A report of the appointment it names (by purchase request for codes 3/4, by contract pick-up or
	 * delivery id for 5/6): kept with its files, the appointment then locked. Its answer warns when
	 * the customer has no e-mail address to send it to.
	 */
	JSONObject report(Call call) throws JSONException {
		int code = Arrays.asList(REPORT_PATHS).indexOf(call.path) + 3;
		String[] key = code <= 4 ? new String[] {null, "IdRichiestaAcquisto"}
				: code == 5 ? new String[] {"RitiroVeicoloContratto", "IdRitiroVeicolo"} : new String[] {"ConsegnaVeicoloContratto", "IdConsegnaVeicolo"};
		String id = call.need(key[1]);
		dateTime(call.need("DtPerizia"));
		JSONObject appointment = null;
		for (JSONObject candidate : objects("appuntamenti")) {
			JSONObject holder = key[0] == null ? candidate : candidate.optJSONObject(key[0]);
			if (candidate.optInt("CodTipoMovimento") == code && holder != null && id.equals(holder.optString(key[1], null)))
				appointment = candidate;
		}
		if (appointment == null)
			throw new HttpError(404, "Appuntamento del verbale sconosciuto: " + id);
		reports.add(call);
		appointment.put("VerbaleBloccato", 1);
		JSONObject view = appointmentView(appointment);
		JSONObject customer = key[0] == null ? view.optJSONObject("Ticket") : view.getJSONObject(key[0]);
		JSONObject report = new JSONObject().put("IdAppuntamento", appointment.get("IdAppuntamento"));
		if (customer == null || customer.optString("ClienteEmailAmministrazione").trim().isEmpty())
			report.put("warning", "Il cliente non ha un indirizzo e-mail: il verbale non gli è stato inviato");
		return new JSONObject().put("report", report);
	}
}
