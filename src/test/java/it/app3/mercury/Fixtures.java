/*
 * Builds JSON appointments shaped like the server's and passes them through the app's own
 * Appuntamento and Verbale constructors. It also splits multipart request bodies back into named
 * parts. appuntamentoJson puts one damage point from punto into each survey and copies one block
 * of customer fields into both the ticket and the contract. parts writes a TypedOutput to bytes
 * and picks its parts out with a regular expression.
 */
package it.app3.mercury;

import it.app3.android.blowfish.mime.TypedOutput;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.local.Verbale;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** Appointments as the server sends them, and a reader of the bodies the app sends. */
public final class Fixtures {

    /**
     * Only static factories; the class is never instantiated.
     */
    private Fixtures() {
    }

    /** A damage point as the server sends it. */
    public static JSONObject punto(String id, int nr) throws Exception {
        // Every field but IdPeriziaDanno and Nr is fixed, so points built here differ only in
        // those two.
        return new JSONObject().put("IdPeriziaDanno", id).put("Nr", nr).put("IdTipoPosizioneDanno", "POS")
                .put("IdTipoDanno", "TD").put("CodiceTipoDanno", "GR").put("IdTipoImportanzaDanno", "IMP").put("CodiceImportanzaDanno", "Rosso").put("RGBImportanzaDanno", "#FF0000")
                .put("XPerc", 0.25).put("YPerc", 0.5).put("DescrizioneDanno", "graffio");
    }

    /**
     * An appointment of the given movement code starting at start ("yyyy-MM-dd HH:mm:ss"): customer
     * vehicle and replacement vehicle, one point on each survey, a ticket with customer, user and a note,
     * a delivery contract for code 6 (else a pick-up one) and a yes/no question.
     */
    public static JSONObject appuntamentoJson(String id, int code, String start) throws Exception {
        // The customer fields go to both the ticket and the contract. Each use copies them through
        // toString into a new JSONObject, so later puts on one copy do not show in the other.
        JSONObject persone = new JSONObject().put("Cliente", "Rossi SpA").put("IdCliente", "CL1")
                .put("ClienteIndirizzo", "Via Roma 1").put("ClienteEmailAmministrazione", "a@rossi.it;b@rossi.it")
                .put("Utilizzatore", "Mario Bianchi").put("Patente", "PA123").put("DtScadenzaPatente", "2030-01-31 00:00:00");
        JSONObject contratto = new JSONObject(persone.toString()).put("CodContratto", "K-9").put("CodCliente", "C-7").put("ContrattoNBT", true)
                .put("NrOttaviPienoCarburante", 4).put("CostoCarburante", 30.5).put("CostoCarburanteDaAddebitare", -1)
                .put("LegaleRappresentante", "Luca Verdi");
        // Code 6 picks the key ConsegnaVeicoloContratto and any other code RitiroVeicoloContratto.
        // Both contract ids are set either way, and the question carries the same movement code.
        return new JSONObject().put("IdAppuntamento", id).put("CodTipoMovimento", code).put("StartDate", start)
                .put("IdRichiestaAcquisto", "RA1").put("CodRichiestaAcquisto", "CRA1").put("IdVeicolo", "V1")
                .put("Targa", "AB123CD").put("TargaSostitutiva", "ZZ999ZZ")
                .put("Ticket", new JSONObject(persone.toString()).put("IdTicket", "T1"))
                .put("NoteTicket", new JSONArray().put(new JSONObject().put("Nota", "richiamare")))
                .put("Veicolo", new JSONObject().put("IdVeicolo", "V1").put("Targa", "AB123CD").put("DescrizioneVeicolo", "Panda").put("NotePeriziaVeicolo", "note cliente"))
                .put("VeicoloSostitutivo", new JSONObject().put("IdVeicolo", "V2").put("Targa", "ZZ999ZZ").put("DescrizioneVeicolo", "Golf")
                        .put("UltimoKm", "1200").put("NotePeriziaVeicolo", " "))
                .put("Perizia", new JSONObject().put("IdPerizia", "P1").put("FromVeicolo", false)
                        .put("Danni", new JSONArray().put(punto("D1", 1))))
                .put("PeriziaSostitutivo", new JSONObject().put("Danni", new JSONArray().put(punto("D2", 1))))
                .put(code == 6 ? "ConsegnaVeicoloContratto" : "RitiroVeicoloContratto", contratto
                        .put("IdConsegnaVeicolo", "CV1").put("IdRitiroVeicolo", "RV1"))
                .put("LogisticaDomandeQuestionario", new JSONArray().put(new JSONObject()
                        .put("IdLogisticaDomandaQuestionario", "Q1").put("Domanda", "Soddisfatto?")
                        .put("LivelloMax", 2).put("CodTipoMovimento", code)));
    }

    public static Verbale verbale(String id, int code, String start, Appuntamento.STATUS status) throws Exception {
        // Parsing goes through the model's own constructor, so tests exercise the app's reading of
        // the JSON; the given status is set after parsing.
        Appuntamento appuntamento = new Appuntamento(appuntamentoJson(id, code, start));
        appuntamento.setStatus(status);
        Verbale verbale = new Verbale(appuntamento);
        // Every verbale built here has Milano as the customer vehicle's place.
        verbale.setLuogoVeicoloCliente("Milano");
        return verbale;
    }

    /** The parts of a multipart body, by name: the text of a text part, "file:<name>" for a file part. */
    public static Map<String, List<String>> parts(TypedOutput body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.writeTo(bytes);
        // ISO-8859-1 maps each byte to one char and back, so binary file content survives the
        // regex pass and text parts can be turned back into their exact bytes below.
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        // Matches each part's Content-Disposition and Content-Type headers in that order, then its
        // body lazily up to the next CRLF and boundary start. DOTALL lets a body span lines. A
        // part without a Content-Type line is not matched.
        Matcher m = Pattern.compile("Content-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\r\n"
                + "Content-Type: [^\r]*\r\n\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(text);
        Map<String, List<String>> parts = new LinkedHashMap<>();
        while (m.find()) {
            // A file part yields "file:" plus its filename, not its bytes; for example
            // filename="a.jpg" gives file:a.jpg. A text part is decoded as UTF-8.
            String value = m.group(2) != null ? "file:" + m.group(2)
                    : new String(m.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            // Repeated names keep every value in order of arrival, and LinkedHashMap keeps the
            // names in the order first seen.
            parts.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(value);
        }
        return parts;
    }
}
