package it.app3.mercury.helper.mercury;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.widget.Toast;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import it.app3.mercury.R;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.ConsegnaVeicoloContratto;
import it.app3.mercury.models.Perizia;
import it.app3.mercury.models.Punto;
import it.app3.mercury.models.RitiroVeicoloContratto;
import it.app3.mercury.models.local.Utilizzatore;
import it.app3.mercury.models.local.Verbale;
import it.app3.mercury.storage.MercuryStorageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helper per creare, in maniera pi&ugrave; semplice, file PDF
 */
public class PdfHelper {

    /**
     * Also sets the frame bottom: 2 * RECTANGLE_MARGIN = 40 points from the page bottom.
     */
    public static final int RECTANGLE_MARGIN = 20;
    /**
     * Padding on all sides of cells styled by setCustomLayout.
     */
    public static final int INNER_PADDING = 5;
    /** log tag for this class */
    protected static final String TAG = "PdfHelper";
    /**
     * Radius in bitmap pixels of the dot drawn for each perizia point.
     */
    private static final int RAGGIO_PUNTO = 6;
    /**
     * Fill of the label cells in the customer table.
     */
    private static final BaseColor backgroundColor = new BaseColor(230, 230, 230);
    /**
     * Colour for cell borders, the frame and the separator band.
     */
    private static final BaseColor lineColor = new BaseColor(210, 210, 210);
    /**
     * These fonts are shared by every table builder and reassigned by createFonts on each
     * createPdf call. Until createFonts has run they are null, so it must run before any Phrase or
     * Chunk is built.
     */
    private static Font bfTableHeader;
    private static Font bfTableHeaderRed;
    private static Font bfTableHeaderCyan;
    private static Font bfTableHeaderGreen;
    private static Font bfTablePayload;
    private static Font bfTablePayloadSmall;
    private static Font bfTablePayloadItalic;
    private static Font bfHeading;
    private static Font bfTitle;

    /**
     * Crea un file PDF.
     *
     * <p> Se il file gi&agrave; &egrave; stato
     * creato, lo sovrascrive
     *
     * @param ctx                       Il context dell'applicazione
     * @param fileNamePath              Il path o il nome del file
     * @param verbale                   Il verbale
     * @param isVuoto                   Se true, non inserisce le firme
     * @return                          true se il pdf è stato creato con successo
     */
    public static boolean createPdf(      Context ctx,
                                          File    fileNamePath,
                                          Verbale verbale,
                                          boolean isVuoto
    ) {

        // create path and file
        createPathAndFile(fileNamePath);

        // crea i font da utilizzare
        createFonts();

        // Directories are created and fonts set before either builder runs, because both open a
        // FileOutputStream on the path and read the static fonts. Codes 3 and 4 give the two-page
        // replacement-vehicle document. Every other code, including unrecognised ones, gives the
        // contract document.
        if (isVerbaleForConsegnaORitiroSostitutiva(verbale))
            // cre il pdf solo se il verbale riguarda la consegna o il ritiro del veicolo sostitutivo
            return creaPdfPerConsegnaRitiroSostitutiva(ctx, fileNamePath, verbale, isVuoto);
        else
            // cre il pdf sia per la consegna che per il ritiro
            return creaPdfPerConsegnaInizioContratto(ctx, fileNamePath, verbale, isVuoto);

    }


    /**
     *  Creaa il path del file.
     *
     *  <p> Le directory del path vengono create se non esistono
     *
     * @param fileNamePath  Il path del file
     */
    private static void createPathAndFile(File fileNamePath) {

        // Only the parent directories are made here; the FileOutputStream in the builders creates
        // or truncates the file itself. A failed mkdirs is only logged, so the failure surfaces
        // there as an exception and createPdf returns false.
        Log.d(TAG, "fileNamePath: " + fileNamePath.getAbsolutePath());

        String filePath = fileNamePath.getParent();

        // A bare file name has no parent, and then nothing is created.
        if (filePath != null) {
            File path = new File(filePath);

            // create path, se sono presenti directory sicorrelate
            // vengono create automaticamente dal metodo mkdirs
            if (path.exists())
                Log.d(TAG, "Path del file già esistente. Non è necessario crearlo");
            else if (!path.mkdirs())
                Log.e(TAG, "Impossibile creare il path del file");

        }

        Log.d(TAG, "filePath: " + filePath);

    }


    /**
     * Crea i font utilizzati per sui scrive.
     *
     * <p> Incapsula un po' di codice che ci serve per questo
     *
     */
    private static void createFonts() {

        // If any construction throws, the exception is only printed and the fields keep their
        // earlier values, which are null on the first call.
        try {
            // font di base
            bfTableHeader        = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
            bfTablePayload       = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);
            bfTablePayloadSmall  = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);
            bfTablePayloadItalic = new Font(Font.FontFamily.HELVETICA, 8, Font.ITALIC);
            bfHeading            = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD);
            bfTitle              = new Font(Font.FontFamily.HELVETICA, 14, Font.BOLD);
            // The coloured variants copy the bold 10-point Helvetica header font, so only their
            // colour differs. The footer uses them.
            bfTableHeaderRed     = new Font(bfTableHeader);
            bfTableHeaderCyan    = new Font(bfTableHeader);
            bfTableHeaderGreen   = new Font(bfTableHeader);

            // set (also) alternate colors
            bfTableHeaderRed.setColor(BaseColor.RED);
            bfTableHeaderCyan.setColor(new BaseColor(0, 185, 255));
            bfTableHeaderGreen.setColor(BaseColor.GREEN);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Crea il pdf per la consegna /ritiro del veicolo sostitutivo
     *
     * @param ctx                       Il context dell'applicazione
     * @param fileNamePath              Il path o il nome del file
     * @param verbale                   Il verbale
     * @param isVuoto                   Se true, non inserisce le firme
     * @return                          true se il pdf è stato creato con successo
     */
    private static boolean creaPdfPerConsegnaRitiroSostitutiva(Context ctx,
                                                               File    fileNamePath,
                                                               Verbale verbale,
                                                               boolean isVuoto
    ) {

        try {

            Document doc = new Document();

            // B4 page with 5-point margins. Everything is drawn at absolute coordinates on the
            // direct content, so the margins only set doc.top(), left() and right().
            doc.setPageSize(PageSize.B4);

            doc.setMargins(5, 5, 5, 5);

            PdfWriter docWriter = PdfWriter.getInstance(doc, new FileOutputStream(fileNamePath));

            doc.open();

            PdfContentByte   cb    = docWriter.getDirectContent();

            // get the posizioni di partenza/fine del PDF
            float yPosTop   = doc.top();
            // Content starts 20 points inside each margin. The page builders narrow it by another
            // 10 per side so tables sit inside the frame.
            float xPosLeft  = doc.left() + RECTANGLE_MARGIN;
            float xPosRight = doc.right() - RECTANGLE_MARGIN;

            // crea la prima parte del pdf, contenente tutto il necessario
            creaPdfPerConsegnaRitiroSostitutivaVettura(doc, ctx, verbale, isVuoto, cb, yPosTop, xPosLeft, xPosRight, true);

            // The second page repeats header, frame, title and customer table, then shows the
            // customer vehicle and the persona diversa block instead of the replacement vehicle.
            doc.newPage();

            // crea la seconda parte del pdf con il valoro del veicolo
            creaPdfPerConsegnaRitiroSostitutivaVettura(doc, ctx, verbale, isVuoto, cb,
                    // vado direttamente in cima alla pagina
                    doc.top(), xPosLeft, xPosRight, false);

            doc.close();

            return true;

        }
            catch (Exception e) {
                // Any exception from building or writing ends here. The user gets a toast, the
                // method returns false, and the output file may already exist with partial
                // content.
                Toast.makeText(ctx, "Errore nel creare il file PDF", Toast.LENGTH_LONG)
                        .show();
                e.printStackTrace();
                return false;
            }

    }


    /**
     * Crea un pagina contenente tutti i dati
     *
     * @param doc               Il documento PDF
     * @param ctx               Il Context
     * @param verbale           Il verbale
     * @param isVuoto           Se true, non inserisce le firme
     * @param cb                Il cb
     * @param yPosTop           la lunghezza occupata dal pdf
     * @param xPosLeft          la larghezza occumata dal pdf
     * @param xPosRight         La posizione finale della larghezza occupata dal pdf
     * @param prima             Se true crea la pagina del veicolo sostitutivo,
     *                          altrimenti quella del veicolo cliente
     *
     * @throws BadElementException
     * @throws IOException
     */
    private static void creaPdfPerConsegnaRitiroSostitutivaVettura(Document doc,
                                                                   Context ctx,
                                                                   Verbale verbale,
                                                                            boolean isVuoto,
                                                                   PdfContentByte cb,
                                                                            float yPosTop,
                                                                            float xPosLeft,
                                                                            float xPosRight,
                                                                            boolean prima
    ) throws BadElementException, IOException {

        // create the header
        yPosTop = creaHeader(cb, yPosTop, xPosLeft, xPosRight, ctx );

        // The frame starts 5 points below the y returned by creaHeader and runs down to y 40.
        yPosTop -= 5;
        // crea un rettangolo da impiegare come cornice
        creaCornice(cb, yPosTop, xPosLeft, xPosRight);

        // incermenta di propri margini
        xPosLeft  += 10;
        xPosRight -= 10;

        // The -= inside the argument only lowers the value passed. The returned y then replaces
        // yPosTop, so each block starts that many points below the previous one.
        yPosTop = creaTitolo(cb, yPosTop -= 10, xPosLeft, xPosRight, verbale);
        yPosTop = creaTabellaCliente(cb, yPosTop -= 5, xPosLeft, xPosRight, verbale);

        yPosTop -= 5;

        if (prima) {
            yPosTop = creaTabellaVeicoloSostitutivo(cb, yPosTop, xPosLeft, xPosRight, ctx, verbale);
        } else {
            yPosTop = creaTabellaVeicoloCliente(cb, yPosTop, xPosLeft, xPosRight, ctx, verbale);
        }

        yPosTop = creaSeparatore(cb, yPosTop -= 15, xPosLeft, xPosRight);

        // controlla se siamo arrivati a fine pagina
        yPosTop = creaNuovaPaginaSeNecessario(doc, ctx, cb, yPosTop -= 10, xPosLeft, xPosRight);

        // The page check above may have opened a new page; yPosTop is then just below the new
        // frame top.
        if (!prima) {
            // The persona diversa block appears only on the customer-vehicle page, followed by a
            // 15-point gap.
            yPosTop = creaTabellaPersonaDiversaCheRitira(cb, yPosTop, xPosLeft, xPosRight, verbale);
            yPosTop -= 15;
        }

        // controlla se siamo arrivati a fine pagina
        yPosTop = creaNuovaPaginaSeNecessario(doc, ctx, cb, yPosTop, xPosLeft, xPosRight);

        // The return value is not needed, because the message and footer below use fixed
        // positions.
        creaTabellaLuogoDataOraEFirma(cb, yPosTop, xPosLeft, xPosRight, ctx, verbale, isVuoto);

        // Message at y 85 and footer at y 30 are measured from the page bottom, so they land on
        // whichever page is current. The message starts inside the frame, whose bottom edge is at
        // 40; the footer starts below that edge.
        creaMessaggioFinale(ctx, cb, 85, xPosLeft, xPosRight);
        creaFooter(ctx, cb, 30, xPosLeft, xPosRight);

    }


    /**
     * Crea l'header del pdf
     *
     * @param cb                Il cb
     * @param yPosTop           la lunghezza occupata dal pdf
     * @param xPosLeft          la larghezza occumata dal pdf
     * @param xPosRight         La posizione finale della larghezza occupata dal pdf
     * @param ctx               Il context
     *
     * @return                  La posizione inizializzale per il prossimo step
     */
    private static float creaHeader(PdfContentByte cb, float yPosTop,
                                            float xPosLeft, float xPosRight,
                                            Context ctx
    ) {

        // Three equal columns: logo, empty spacer, and a nested table with the company lines. No
        // header rows are repeated.
        PdfPTable headerTable = new PdfPTable(new float[] { 4, 4, 4});
        headerTable.setTotalWidth(xPosRight - xPosLeft);
        headerTable.setHeaderRows(0);

        // If the logo asset cannot be loaded, logo stays null and the exception is only printed.
        Image logo = null;
        try {
            logo = loadImageFromAssets(ctx, "logo.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        PdfPCell cell4 = new PdfPCell(logo);
        cell4.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell4.setBorder(Rectangle.NO_BORDER);
        cell4.setBackgroundColor(BaseColor.WHITE);

        headerTable.addCell(cell4);

        PdfPCell cell1 = new PdfPCell();
        cell1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell1.setBorder(Rectangle.NO_BORDER);
        cell1.setBackgroundColor(BaseColor.WHITE);

        headerTable.addCell(cell1);


        // struttura nidificata per informazioni sulla ditta
        PdfPTable headerNestedTable = new PdfPTable(1);
        headerNestedTable.setWidthPercentage(100f);

        PdfPCell cell5 = new PdfPCell(new Phrase(ctx.getString(R.string.pdf_header_customer_name), bfHeading));
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        cell5.setPadding(1);

        headerNestedTable.addCell(cell5);

        cell5 = new PdfPCell(new Phrase(ctx.getString(R.string.pdf_header_customer_address), bfHeading));
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        cell5.setPadding(1);

        headerNestedTable.addCell(cell5);

        cell5 = new PdfPCell(new Phrase(ctx.getString(R.string.pdf_header_customer_company_info), bfHeading));
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        cell5.setPadding(1);

        headerNestedTable.addCell(cell5);

        cell5 = new PdfPCell(new Phrase(ctx.getString(R.string.pdf_header_customer_fiscal_info), bfHeading));
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        cell5.setPadding(1);

        headerNestedTable.addCell(cell5);

        cell5 = new PdfPCell(new Phrase(ctx.getString(R.string.pdf_header_customer_coord_info), bfHeading));
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        cell5.setPadding(1);

        headerNestedTable.addCell(cell5);

        cell5 = new PdfPCell(new Phrase(ctx.getString(R.string.pdf_header_customer_website), bfHeading));
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        cell5.setPadding(1);

        headerNestedTable.addCell(cell5);


        PdfPCell cell2 = new PdfPCell(headerNestedTable);
        cell2.setBorder(Rectangle.NO_BORDER);
        cell2.setBackgroundColor(BaseColor.WHITE);
        cell2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

        headerTable.addCell(cell2);


        // Rows 0 to -1 means every row, written at the absolute point (xPosLeft, yPosTop) on the
        // direct content. The returned y is just below the last row, and every crea* method hands
        // it back. This needs the setTotalWidth call; percent widths serve only tables nested in
        // cells.
        return headerTable.writeSelectedRows(0, -1, xPosLeft, yPosTop, cb);

    }


    /**
     * Crea una cornice all'interno del documento
     *
     * @param cb                Il cb
     * @param yPosTop           la lunghezza occupata dal pdf
     * @param xPosLeft          la larghezza occumata dal pdf
     * @param xPosRight         La posizione finale della larghezza occupata dal pdf
     *
     */
    private static void creaCornice(PdfContentByte cb, float yPosTop, float xPosLeft, float xPosRight) {

        // The frame goes from y 40 (2 * RECTANGLE_MARGIN) up to yPosTop. For yPosTop 900 the
        // rectangle is 860 points high.
        cb.rectangle(xPosLeft, RECTANGLE_MARGIN * 2, xPosRight - xPosLeft, yPosTop - (RECTANGLE_MARGIN * 2));
        cb.setColorStroke(lineColor);
        cb.stroke();

    }


    /**
     * Crea la tabella( una riga) con il titolo del documento
     *
     * @param cb                Il cb
     * @param yPosTop           la lunghezza occupata dal pdf
     * @param xPosLeft          la larghezza occumata dal pdf
     * @param xPosRight         La posizione finale della larghezza occupata dal pdf
     * @param verbale           Il verbale
     *
     * @return                  La posizione inizializzale per il prossimo step
     */
    private static float creaTitolo(PdfContentByte cb, float yPosTop,
                                    float xPosLeft, float xPosRight,
                                    Verbale verbale
    ) {

        PdfPTable customerTable = new PdfPTable(1);
        customerTable.setTotalWidth(xPosRight - xPosLeft);
        customerTable.setHeaderRows(0);

        String title = null;

        // Titles by movement code: 3 and 4 are replacement-vehicle consegna and ritiro, 6 and 5
        // are customer consegna and ritiro. Any other code leaves title unset.
        if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE)
            title = "CONSEGNA VEICOLO SOSTITUTIVO";
        else if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE)
            title = "RITIRO VEICOLO SOSTITUTIVO";
        else if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO)
            // consegna cliente
            title = "VERBALE DI CONSEGNA";
        else if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.RITIRO_PER_FINE_CONTRATTO)
            // ritiro cliente
            title = "VERBALE DI RITIRO";


        // crea la cella con il titolo
        PdfPCell cell = new PdfPCell(new Phrase(title, bfTitle));

        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(BaseColor.WHITE);
        customerTable.addCell(cell);

        return customerTable.writeSelectedRows(0, -1, xPosLeft, yPosTop, cb);

    }


    /**
     * Creata la tabella( 3 righe, una per colonna) con i daticontenenti le informazioni
     * generali dellocatario
     *
     * @param cb                Il cb
     * @param yPosTop           la lunghezza occupata dal pdf
     * @param xPosLeft          la larghezza occumata dal pdf
     * @param xPosRight         La posizione finale della larghezza occupata dal pdf
     * @param verbale            Il verbale con la perizia del veicalo cliente
     *
     * @return                  La posizione inizializzale per il prossimo step
     */
    private static float creaTabellaCliente(PdfContentByte cb, float yPosTop,
                                            float xPosLeft, float xPosRight,
                                            Verbale verbale
    ) {

        PdfPTable dataTable = new PdfPTable(new float[] { 3, 3, 3 });
        dataTable.setTotalWidth(xPosRight - xPosLeft);

        Phrase phrase = null;

        // Labels switch between the replacement-vehicle form (codes 3 and 4) and the contract
        // form. The body row below switches the same way and column by column.
        if(isVerbaleForConsegnaORitiroSostitutiva(verbale))
            phrase = new Phrase("Cliente/Contratto", bfTableHeader);
        else
            phrase = new Phrase("Cliente", bfTableHeader);

        PdfPCell cell1 = new PdfPCell(phrase);
        cell1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell1.setBackgroundColor(backgroundColor);
        cell1.setBorderColor(lineColor);
        dataTable.addCell(cell1);


        if(isVerbaleForConsegnaORitiroSostitutiva(verbale))
            phrase = new Phrase("Utilizzatore", bfTableHeader);
        else
            phrase = new Phrase("Contraente/Utilizzatore", bfTableHeader);

        PdfPCell cell2 = new PdfPCell(phrase);
        cell2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell2.setBackgroundColor(backgroundColor);
        cell2.setBorderColor(lineColor);
        dataTable.addCell(cell2);


        if(isVerbaleForConsegnaORitiroSostitutiva(verbale))
            phrase = new Phrase("Ticket", bfTableHeader);
        else
            phrase = new Phrase("Veicolo", bfTableHeader);

        PdfPCell cell3 = new PdfPCell(phrase);
        cell3.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell3.setBackgroundColor(backgroundColor);
        cell3.setBorderColor(lineColor);
        dataTable.addCell(cell3);


        // Marks the label row as a header row. writeSelectedRows still writes it, because all rows
        // are requested.
        dataTable.setHeaderRows(1);

        PdfPCell cell4 = null;

        if(isVerbaleForConsegnaORitiroSostitutiva(verbale))
            cell4 = new PdfPCell(getClientePdfTable(verbale));
        else
            cell4 = new PdfPCell(getClienteContrattoPdfTable(verbale));

        cell4.setBorderColor(lineColor);
        dataTable.addCell(cell4);


        if(isVerbaleForConsegnaORitiroSostitutiva(verbale))
            cell4 = new PdfPCell(getUtilizzatorePdfTable(verbale));
        else
            cell4 = new PdfPCell(getUtilizzatoreContrattoPdfTable(verbale));

        cell4.setBorderColor(lineColor);
        dataTable.addCell(cell4);


        if(isVerbaleForConsegnaORitiroSostitutiva(verbale))
            cell4 = new PdfPCell(getTicketPdfTable(verbale));
        else
            cell4 = new PdfPCell(getVeicoloPdfTable(verbale));

        cell4.setBorderColor(lineColor);
        dataTable.addCell(cell4);


        return dataTable.writeSelectedRows(0, -1, xPosLeft, yPosTop, cb);

    }


    /**
     * Creata una tabella contenente i dati del cliente
     *
     * @param verbale   Il verbale con l'appuntamento
     *
     * @return          La tabella che contiene le informazioni del cliente
     */
    private static PdfPTable getClientePdfTable(Verbale verbale) {

        PdfPTable dataTable = new PdfPTable(new float[] { 3 });
        dataTable.setWidthPercentage(100f);

        // Reads the ticket and client of the appointment; this table is built only for codes 3 and
        // 4.
        String contrattoCode =
                "Contratto:\t" + verbale.getAppuntamento().getTicket().getCodiceContratto();

        PdfPCell column = new PdfPCell(new Phrase(contrattoCode, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        String codiceClienteCode =
                "Codice cliente:\t" + verbale.getAppuntamento().getTicket().getCodiceCliente();

        column = new PdfPCell(new Phrase(codiceClienteCode, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        String clienteDescription = verbale.getAppuntamento().getNomeCliente();

        column = new PdfPCell(new Phrase(clienteDescription, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        String indirizzo = verbale.getAppuntamento().getCliente().getIndirizzo() + ", " +
                verbale.getAppuntamento().getCliente().getCap() + ", " +
                verbale.getAppuntamento().getCliente().getComune() + " (" +
                verbale.getAppuntamento().getCliente().getProvincia() + ")";

        column = new PdfPCell(new Phrase(indirizzo, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        return dataTable;

    }

    /**
     * Creata una tabella contenente i dati del contratto
     *
     * @param verbale   Il verbale con l'appuntamento
     *
     * @return          La tabella che contiene le informazioni del contratto
     */
    private static PdfPTable getClienteContrattoPdfTable(Verbale verbale) {

        PdfPTable dataTable = new PdfPTable(new float[] { 3 });
        dataTable.setWidthPercentage(100f);

        String codiceCliente = "";

        // Code 6 reads the consegna contract and code 5 the ritiro contract. Any other code leaves
        // the customer code as an empty string.
        if(verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO)
            codiceCliente =  verbale.getAppuntamento().getConsegnaVeicoloContratto().getCodiceCliente();
        else if(verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.RITIRO_PER_FINE_CONTRATTO)
            codiceCliente =  verbale.getAppuntamento().getRitiroVeicoloContratto().getCodiceCliente();


        // Label in the regular payload font and value in the bold header font, both in one cell
        // through chunks.
        Chunk chunk1 = new Chunk("Codice cliente: ", bfTablePayload);
        Chunk chunk2 = new Chunk(codiceCliente, bfTableHeader);

        Phrase phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        PdfPCell column = new PdfPCell(phrase);
        setCustomLayout(column);
        dataTable.addCell(column);


        String contrattoCode = "";

        if(verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO)
            contrattoCode =  verbale.getAppuntamento().getConsegnaVeicoloContratto().getCodiceContratto();
        else if(verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.RITIRO_PER_FINE_CONTRATTO)
            contrattoCode =  verbale.getAppuntamento().getRitiroVeicoloContratto().getCodiceContratto();

        chunk1 = new Chunk("Contratto: ", bfTablePayload);
        chunk2 = new Chunk(contrattoCode, bfTableHeader);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        column = new PdfPCell(phrase);
        setCustomLayout(column);
        dataTable.addCell(column);

        String clienteDescription = verbale.getAppuntamento().getNomeCliente();

        column = new PdfPCell(new Phrase(clienteDescription, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        return dataTable;

    }

    /**
     * A borderless white cell with INNER_PADDING, 5 points on every side, used for plain payload
     * rows.
     */
    private static void setCustomLayout(PdfPCell column) {

        column.setBorder(Rectangle.NO_BORDER);
        column.setBackgroundColor(BaseColor.WHITE);
        column.setPadding(INNER_PADDING);

    }


    /**
     * Crea la tabella contenente i dati dell'utilizzatore
     *
     * @param verbale   Il verbale con l'appuntamento
     *
     * @return          La tabella contenente i dati dell'utilizzatore
     */
    private static PdfPTable getUtilizzatorePdfTable(Verbale verbale) {

        PdfPTable dataTable = new PdfPTable(new float[] { 3 });
        dataTable.setWidthPercentage(100f);

        // %d needs an integral id; any other type makes String.format throw
        // IllegalFormatConversionException.
        String sigCode = String.format(Locale.getDefault(), "Sig.\t%s - %d",
                        verbale.getAppuntamento().getUtilizzatore().getNome(),
                        verbale.getAppuntamento().getUtilizzatore().getId()
        );

        PdfPCell column = new PdfPCell(new Phrase(sigCode, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        String stringaTelefono = getStringaTelefono(verbale);

        column = new PdfPCell(new Phrase(stringaTelefono, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        String email = verbale.getAppuntamento().getUtilizzatore().getEmail();

        // A missing email prints as "-".
        if (email == null)
            email = "-";

        String stringaEmail = String.format("email:\t %s", email);

        column = new PdfPCell(new Phrase(stringaEmail, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        String indirizzo = getIndirizzoUtilizzatore(verbale);

        column = new PdfPCell(new Phrase(indirizzo, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        String expireDate = "Patente nr. " + verbale.getAppuntamento().getUtilizzatore().getNumeroPatente() +
                "\t, Scad. " + (verbale.getAppuntamento().getUtilizzatore().getDataScadenzaPatente() == null ? "" :
                SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(verbale.getAppuntamento().getUtilizzatore().getDataScadenzaPatente()));

        column = new PdfPCell(new Phrase(expireDate, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        return dataTable;

    }


    /**
     * Crea una stringa che contiene l'indirizzo dell'utilizzatore, nel formato:
     *
     * <p> indirizzo, cap, comune (provincia)
     *     le parti mancanti vengono omesse
     *
     * @param verbale   Il verbale con l'appuntamento
     *
     * @return          String contenente l'indirizzo
     */
    private static String getIndirizzoUtilizzatore(Verbale verbale) {

        // inizializza la stringa
        final String spacer = ", ";

        String indirizzo = "";

        // Each part is added only when not null; indirizzo and cap carry the ", " separator. All
        // present gives "A, 00100, B (C)". With a null cap it gives "A, B (C)". An empty but
        // non-null part is still added with its separator.
        if (verbale.getAppuntamento().getUtilizzatore().getIndirizzo() != null)
            indirizzo = verbale.getAppuntamento().getUtilizzatore().getIndirizzo() + spacer;
        else
            indirizzo = "";

        if (verbale.getAppuntamento().getUtilizzatore().getCap() != null)
            indirizzo += verbale.getAppuntamento().getUtilizzatore().getCap() + spacer;

        if (verbale.getAppuntamento().getUtilizzatore().getComune() != null)
            indirizzo += verbale.getAppuntamento().getUtilizzatore().getComune();

        if (verbale.getAppuntamento().getUtilizzatore().getProvincia() != null)
            indirizzo += " (" + verbale.getAppuntamento().getUtilizzatore().getProvincia() + ")";

        return indirizzo;

    }


    /**
     * Creata la tabella con i dati relativi all'utilizzatore
     *
     * @param verbale   Il verbale con l'appuntamento
     *
     * @return          Tabella
     */
    private static PdfPTable getUtilizzatoreContrattoPdfTable(Verbale verbale) {

        // inizializza la tabella
        PdfPTable dataTable = new PdfPTable(new float[] { 3 });
        dataTable.setWidthPercentage(100f);

        String sigString = "Sig.";

        // Name and id appear only when hasUtilizzatore is true; otherwise the cell reads just
        // "Sig.".
        if (verbale.getAppuntamento().hasUtilizzatore())
            sigString =  String.format(Locale.getDefault(), "Sig.\t%s - %d",
                                verbale.getAppuntamento().getNomeUtilizzatore(),
                                verbale.getAppuntamento().getUtilizzatore().getId()
                                );

        PdfPCell column = new PdfPCell(new Phrase(sigString, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        String stringaTelefono = getStringaTelefono(verbale);

        column = new PdfPCell(new Phrase(stringaTelefono, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        String email = verbale.getAppuntamento().hasUtilizzatore() ? verbale.getAppuntamento().getUtilizzatore().getEmail() : null;

        if (email == null)
            email = "-";

        String stringaEmail = String.format("email:\t %s", email);

        column = new PdfPCell(new Phrase(stringaEmail, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        // Licence number, expiry and issuer also depend on hasUtilizzatore. Missing values leave
        // the label alone or a blank line to fill by hand.
        sigString = "Patente nr. ";

        if (verbale.getAppuntamento().hasUtilizzatore())
            sigString += verbale.getAppuntamento().getNumeroPatenteUtilizzatore();

        column = new PdfPCell(new Phrase(sigString, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        // imposta la data
        if (verbale.getAppuntamento().getDataScadenzaPatente() != null)
            sigString = "Scadenza: " + SystemConstant.DATE_ONLY_ITALIAN_FORMATTER
                .format(verbale.getAppuntamento().getDataScadenzaPatente());
        else
            sigString = "Scadenza:";

        column = new PdfPCell(new Phrase(sigString, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        String rilascioData = "Rilasciata da: ";

        // The issuer is printed only when both checks pass; otherwise a blank line is left for it.
        if (verbale.getAppuntamento().hasUtilizzatore() &&
                verbale.getAppuntamento().getUtilizzatore().hasEnteRilascioPatente())
            rilascioData += verbale.getAppuntamento().getUtilizzatore().getEnteRilascioPatente();
        else
            rilascioData += "_________________";

        column = new PdfPCell(new Phrase(rilascioData, bfTablePayload));
        setCustomLayout(column);
        dataTable.addCell(column);

        return dataTable;

    }


    /**
     * Ritorna il numero di telefono dell'utilizzatore, eventulamente
     * con il prefisso utilizzatore nella stringa finale
     *
     * @param verbale       Il verbale con l'utilizzatore
     *
     * @return              Il numero di telefono
     */
    private static String getStringaTelefono(Verbale verbale) {
        Utilizzatore utilizzatore = verbale.getAppuntamento().getUtilizzatore();
        // With no utilizzatore the result is "Tel. ". With both numbers it is "Tel. F\t, Cel. M",
        // otherwise only the one present.
        if (utilizzatore == null) {
            return "Tel. ";
        }
        if (utilizzatore.hasTelefonoFisso() && utilizzatore.hasTelefonoCellulare()) {
            return "Tel. " + utilizzatore.getTelefonoFisso() + "\t, Cel. " + utilizzatore.getTelefonoCellulare();
        }
        if (utilizzatore.hasTelefonoFisso()) {
            return "Tel. " + utilizzatore.getTelefonoFisso();
        }

        if (utilizzatore.hasTelefonoCellulare()) {
            return "Cel. " + utilizzatore.getTelefonoCellulare();
        }
        // Neither number gives a single space, unlike the "Tel. " returned when there is no
        // utilizzatore.
        return " ";
    }


    /**
     * Crea la table con i dati del ticket
     *
     * @param verbale   Il verbale con appuntamento
     *
     * @return          La tabella del ticket
     */
    private static PdfPTable getTicketPdfTable(Verbale verbale) {

        PdfPTable dataTable = new PdfPTable(1);
        dataTable.setWidthPercentage(100f);

        // A two-column row holds the ticket code label and value. Object label and object text
        // follow as full-width rows.
        PdfPTable clienteTable = new PdfPTable(2);
        clienteTable.setWidthPercentage(100f);

        PdfPCell cell4 = new PdfPCell(new Phrase("Codice ticket:", bfTableHeader));
        setCustomLayout(cell4);
        clienteTable.addCell(cell4);

        cell4 = new PdfPCell(new Phrase(verbale.getAppuntamento().getTicket().getCodiceTicket(), bfTablePayload));
        setCustomLayout(cell4);
        clienteTable.addCell(cell4);

        cell4 = new PdfPCell(clienteTable);
        cell4.setBorder(Rectangle.NO_BORDER);
        dataTable.addCell(cell4);

        cell4 = new PdfPCell(new Phrase("Oggetto:", bfTableHeader));
        setCustomLayout(cell4);
        dataTable.addCell(cell4);

        cell4 = new PdfPCell(new Phrase(verbale.getAppuntamento().getTicket().getOggetto(), bfTablePayload));
        setCustomLayout(cell4);
        dataTable.addCell(cell4);

        return dataTable;

    }

    /**
     * Ritorna la table contenente i dati relativi al veicolo
     *
     * @param verbale   Il verbale con l'appuntamento
     *
     * @return          La tabella
     */
    private static PdfPTable getVeicoloPdfTable(Verbale verbale) {

        PdfPTable veicoloTable = new PdfPTable(1);
        veicoloTable.setWidthPercentage(100f);

        // The plate and the other values come from getVeicoloSostitutivo of the appointment, and
        // this column appears only in the contract form.
        Chunk chunk1 = new Chunk("Targa: ", bfTablePayload);
        Chunk chunk2 = new Chunk(verbale.getAppuntamento().getVeicoloSostitutivo().getTarga(), bfTableHeader);

        Phrase phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        PdfPCell clienteColumn = new PdfPCell(phrase);
        setCustomLayout(clienteColumn);
        veicoloTable.addCell(clienteColumn);

        clienteColumn = new PdfPCell(new Phrase(verbale.getAppuntamento().getVeicoloSostitutivo().getDescrizione(), bfTablePayload));
        setCustomLayout(clienteColumn);
        veicoloTable.addCell(clienteColumn);

        // A missing colour or rim size becomes a blank line. A size of 17 prints as "17'".
        String stringa = "Colore carrozzeria:\t" +
                         (verbale.getAppuntamento().getVeicoloSostitutivo().getColore() != null ? verbale.getAppuntamento().getVeicoloSostitutivo().getColore() : "__________");

        clienteColumn = new PdfPCell(new Phrase(stringa, bfTablePayload));
        setCustomLayout(clienteColumn);
        veicoloTable.addCell(clienteColumn);

        stringa = "Misura pneumatici:\t" +
                  (verbale.getAppuntamento().getVeicoloSostitutivo().getDiametroCerchi() != null ? verbale.getAppuntamento().getVeicoloSostitutivo().getDiametroCerchi() + "'" : "__________");

        clienteColumn = new PdfPCell(new Phrase(stringa, bfTablePayload));
        setCustomLayout(clienteColumn);
        veicoloTable.addCell(clienteColumn);

        return veicoloTable;

    }

    /**
     * Creata la tabella contenente le informazioni generali del veicolo sostitutivo
     *
     * @param cb                Il cb
     * @param yPosTop           la lunghezza occupata dal pdf
     * @param xPosLeft          la larghezza occumata dal pdf
     * @param xPosRight         La posizione finale della larghezza occupata dal pdf
     * @param ctx               Il context
     * @param verbale           Il verbale con la perizia del veicalo cliente
     *
     * @return                  La posizione inizializzale per il prossimo step
     */
    private static float creaTabellaVeicoloSostitutivo(PdfContentByte cb, float yPosTop,
                                                       float xPosLeft, float xPosRight,
                                                       Context ctx,
                                                       Verbale verbale
    ) {

        // A single borderless cell wraps the nested table, so it can be placed at an absolute
        // position with a total width.
        PdfPTable dataTable = new PdfPTable(1);
        dataTable.setTotalWidth(xPosRight - xPosLeft);
        dataTable.setHeaderRows(0);

        PdfPCell cell1 = new PdfPCell(getVeicoloSostitutivoPdfTable(ctx, verbale));
        cell1.setBorder(Rectangle.NO_BORDER);
        dataTable.addCell(cell1);

        return dataTable.writeSelectedRows(0, -1, xPosLeft, yPosTop, cb);

    }


    /**
     * Ritorna una tabella con alcuni dati fondamenteli ai fini del consegna
     * del veicolo sostitutivo
     *
     * @param cb        il cb
     * @param yPosTop   la lunghezza occupata dal pdf
     * @param xPosLeft  la larghezza occumata dal pdf
     * @param xPosRight La posizione finale della larghezza occupata dal pdf
     * @param ctx       Il context
     * @param verbale   Il verbale
     *
     * @return          La posizione inizializzale per il prossimo step
     */
    private static float creaTabellaRiassuntivaDati(Context ctx, PdfContentByte cb, float yPosTop, float xPosLeft, float xPosRight, Verbale verbale) {

        PdfPTable dataTable = new PdfPTable(1);
        dataTable.setTotalWidth(xPosRight - xPosLeft);
        dataTable.setHeaderRows(0);

        String stringa = "Si attesta che in data " +
                SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(verbale.getDataPerizia());

        String nomeDitta = ctx.getString(R.string.pdf_header_short_customer_name);

        // Code 6 is worded as a consegna. Every other code reaches the else and is worded as a
        // ritiro.
        if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO) {
            // consegna cliente
            stringa += " è avvenuta da parte di " + nomeDitta + " la consegna del veicolo: ";

            Chunk chunk1 = new Chunk(stringa, bfTablePayload);
            Chunk chunk2 = new Chunk(verbale.getAppuntamento().getVeicoloSostitutivo().getTarga(), bfTableHeader);

            Phrase phrase = new Phrase();
            phrase.add(chunk1);
            phrase.add(chunk2);

            PdfPCell clienteColumn = new PdfPCell(phrase);
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setPaddingTop(10);
            dataTable.addCell(clienteColumn);
        } else {
            // ritiro cliente
            stringa += " è avvenuto da parte di "+nomeDitta+" il ritiro del veicolo: ";

            Chunk chunk1 = new Chunk(stringa, bfTablePayload);
            Chunk chunk2 = new Chunk(verbale.getAppuntamento().getVeicoloSostitutivo().getTarga(), bfTableHeader);

            Phrase phrase = new Phrase();
            phrase.add(chunk1);
            phrase.add(chunk2);

            PdfPCell clienteColumn = new PdfPCell(phrase);
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setPaddingTop(10);
            dataTable.addCell(clienteColumn);
        }

        stringa = "Km ";
        if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO)
            stringa += "alla consegna: ";
        else
            stringa += "al ritiro: ";
        // The fuel level is added only for NBT contracts; the nested if/else below is the whole
        // body of the isNBT check. The ritiro contract wins over the consegna one, and a NaN
        // counts as missing and gives "__/8".
        stringa += SystemConstant.INTEGER_DECIMAL_FORMAT.format(verbale.getPercorrenzaVeicoloSostitutivo());

        // per i contratti NBT riporta anche il livello del serbatoio
        if(isNBT(verbale))
            if (verbale.getAppuntamento().hasRitiroVeicoloContratto() && !Double.isNaN(verbale.getAppuntamento().getRitiroVeicoloContratto().getNumeroOttaviCarburante()))
                stringa += "         Pieno Serbatoio: " + verbale.getAppuntamento().getRitiroVeicoloContratto().getNumeroOttaviCarburante() + "/8 ";
            else if (verbale.getAppuntamento().hasConsegnaVeicoloContratto() && !Double.isNaN(verbale.getAppuntamento().getConsegnaVeicoloContratto().getNumeroOttaviCarburante()))
                stringa += "         Pieno Serbatoio: " + verbale.getAppuntamento().getConsegnaVeicoloContratto().getNumeroOttaviCarburante() + "/8 ";
            else
                stringa += "         Pieno Serbatoio: __/8 ";

        // Example for an NBT contract with 6 eighths on the ritiro contract: "Km al ritiro: <km>
        // Pieno Serbatoio: 6.0/8 ". Non-NBT contracts show only the km.
        PdfPCell clienteColumn = new PdfPCell(new Phrase(stringa, bfTablePayload));
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setPaddingTop(5);
        dataTable.addCell(clienteColumn);

        // Code 6 takes the contract code from the consegna contract. Every other code takes it
        // from the ritiro contract and adds the legale rappresentante sentence.
        if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO) {
            // consegna cliente
            Chunk chunk1 = new Chunk("riferimento ", bfTablePayload);
            Chunk chunk2 = new Chunk(verbale.getAppuntamento().getConsegnaVeicoloContratto().getCodiceContratto(), bfTableHeader);
            Chunk chunk3 = new Chunk(" sottoscritto con il Cliente: " + verbale.getAppuntamento().getNomeCliente(), bfTablePayload);

            Phrase phrase = new Phrase();
            phrase.add(chunk1);
            phrase.add(chunk2);
            phrase.add(chunk3);

            clienteColumn = new PdfPCell(phrase);
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setPaddingTop(5);
            dataTable.addCell(clienteColumn);

            // The persona diversa block sits between the contract reference and the declaration
            // text in both branches.
            PdfPTable personaDiversaCheRitira = getPersonaDiversaCheRitiraForContrattoTable(verbale);
            clienteColumn = new PdfPCell(personaDiversaCheRitira);
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setPaddingTop(10);
            dataTable.addCell(clienteColumn);

            stringa = "sottoscrive la presente e dichiara di prendere in consegna detto veicolo sopra descritto, ";
            stringa += "dopo aver esaminato, provato e trovato di Sua piena soddisfazione, ";
            stringa += "dichiara di accettarlo nello stato in cui si trova. L’utilizzatore della vettura dichiara altresì di assumere a Suo carico le responsabilità ";
            stringa += "penali e civili per danni alle persone alle cose (salve le coperture assicurative previste dal contratto e per contravvenzioni cha a partire da questo momento fossero causate dalla circolazione, uso e custodia del detto autoveicolo, ";
            stringa += "esonerando " + ctx.getString(R.string.pdf_header_short_customer_name) + " da ogni responsabilità a riguardo e, comunque secondo quanto previsto all’Art.4 del contratto.";

            clienteColumn = new PdfPCell(new Phrase(stringa, bfTablePayloadSmall));
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setBackgroundColor(BaseColor.WHITE);
            clienteColumn.setPaddingTop(10);
            dataTable.addCell(clienteColumn);



        } else {
            // ritiro cliente
            Chunk chunk1 = new Chunk("riferimento ", bfTablePayload);
            Chunk chunk2 = new Chunk(verbale.getAppuntamento().getRitiroVeicoloContratto().getCodiceContratto(), bfTableHeader);
            Chunk chunk3 = new Chunk(" con il Sig. " + verbale.getAppuntamento().getLegaleRappresentante() + " in qualità di legale rappresentante del Cliente: ", bfTablePayload);
            Chunk chunk4 = new Chunk(verbale.getAppuntamento().getNomeCliente(), bfTableHeader);

            Phrase phrase = new Phrase();
            phrase.add(chunk1);
            phrase.add(chunk2);
            phrase.add(chunk3);
            phrase.add(chunk4);

            clienteColumn = new PdfPCell(phrase);
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setPaddingTop(5);
            dataTable.addCell(clienteColumn);

            PdfPTable personaDiversaCheRitira = getPersonaDiversaCheRitiraForContrattoTable(verbale);
            clienteColumn = new PdfPCell(personaDiversaCheRitira);
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setPaddingTop(10);
            dataTable.addCell(clienteColumn);

            stringa = "Con il presente si attesta, ex art 15 delle Condizioni Generali" +
                    " di contratto che l'autoveicolo di cui sotto," +
                    " presenta i seguenti danni: ";

            clienteColumn = new PdfPCell(new Phrase(stringa, bfTablePayload));
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setPaddingTop(5);
            dataTable.addCell(clienteColumn);

        }

        return dataTable.writeSelectedRows(0, -1, xPosLeft, yPosTop, cb);

    }


    /**
     * Creata una tabella contenente le informazioni riguardanti al veicolo
     * sostitutivo
     *
     * @param ctx           Il Context
     * @param verbale       Il verbale con appuntamento
     *
     * @return              La tabella
     */
    private static PdfPTable getVeicoloSostitutivoPdfTable(Context ctx, Verbale verbale) {

        PdfPTable veicoloTable = new PdfPTable(1);
        veicoloTable.setWidthPercentage(100f);

        // Two columns, 8:2: the sentence with the plate, then the consegna date.
        float twoColumns[] = {8, 2};


        // Plate, date, model, km and fuel rows appear only for codes 3 and 4. The contract flow
        // shows only the image, the perizia and the checklist.
        if(isVerbaleForConsegnaORitiroSostitutiva(verbale)) {

            // struttura nidificata per contenere la prima parte del documento, contenente targa
            PdfPTable firstTable = new PdfPTable(twoColumns);
            firstTable.setWidthPercentage(100f);


            String stringa;

            String nomeDitta = ctx.getString(R.string.pdf_header_short_customer_name);

            if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE) {


                stringa = "Si attesta che è avvenuto da parte di " + nomeDitta +
                        " il ritiro del veicolo: ";

            } else {
                stringa = "Si attesta che è avvenuta da parte di " + nomeDitta +
                        " la consegna del veicolo: ";

            }


            String valore = verbale.getAppuntamento().getVeicoloSostitutivo().getTarga();

            Chunk chunk1 = new Chunk(stringa, bfTablePayload);
            Chunk chunk2 = new Chunk(valore, bfTableHeader);

            Phrase phrase = new Phrase();
            phrase.add(chunk1);
            phrase.add(chunk2);

            PdfPCell clienteColumn = new PdfPCell(phrase);
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            clienteColumn.setPaddingTop(5);

            firstTable.addCell(clienteColumn);

            // For code 3 the date cell is still added, with an empty string. iText writes only
            // complete rows, so the plate sentence would be lost without it.
            String dataConsegna = "";
            if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE) {
                dataConsegna = "Data consegna: ";

                if (verbale.getAppuntamento().hasConsegnaVeicoloSostitutivo() &&
                        verbale.getAppuntamento().getConsegnaVeicoloSostitutivo().getDataPerizia() != null
                ) {
                    dataConsegna += SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(verbale
                            .getAppuntamento()
                            .getConsegnaVeicoloSostitutivo()
                            .getDataPerizia());
                } else {
                    dataConsegna += "________";
                }

            }

            clienteColumn = new PdfPCell(new Phrase(dataConsegna));
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            clienteColumn.setPaddingTop(5);
            firstTable.addCell(clienteColumn);


            clienteColumn = new PdfPCell(firstTable);
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            clienteColumn.setPaddingTop(5);
            veicoloTable.addCell(clienteColumn);


            // Three columns, 28:16:10. Code 3 fills one row: model, km, fuel. Code 4 fills two:
            // model, km and fuel at delivery; then an empty cell under the model, km at return and
            // fuel at return.
            float veicoloColumns[] = {28, 16, 10};
            PdfPTable tableTwo = new PdfPTable(veicoloColumns);
            tableTwo.setWidthPercentage(100f);

            stringa = verbale.getAppuntamento().getVeicoloSostitutivo().getDescrizione();

            chunk1 = new Chunk("MODELLO: ", bfTablePayload);
            chunk2 = new Chunk(stringa, bfTableHeader);

            phrase = new Phrase();
            phrase.add(chunk1);
            phrase.add(chunk2);

            clienteColumn = new PdfPCell(phrase);
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setBackgroundColor(BaseColor.WHITE);
            tableTwo.addCell(clienteColumn);


            if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE) {

                stringa = SystemConstant.INTEGER_DECIMAL_FORMAT
                        .format(verbale.getPercorrenzaVeicoloSostitutivo());

                chunk1 = new Chunk("Km: ", bfTablePayload);
                chunk2 = new Chunk(stringa, bfTablePayload);

                phrase = new Phrase();
                phrase.add(chunk1);
                phrase.add(chunk2);

                clienteColumn = new PdfPCell(phrase);
                clienteColumn.setBorder(Rectangle.NO_BORDER);
                clienteColumn.setBackgroundColor(BaseColor.WHITE);
                tableTwo.addCell(clienteColumn);


                // imposta il livello del carburante
                stringa = SystemConstant.TWO_DECIMAL_DOUBLE_FORMATTER
                        .format(verbale.getCarburanteVeicoloSostitutivo()) + "/8";

                chunk1 = new Chunk("Serbatoio: ", bfTablePayload);
                chunk2 = new Chunk(stringa, bfTablePayload);

                phrase = new Phrase();
                phrase.add(chunk1);
                phrase.add(chunk2);

                clienteColumn = new PdfPCell(phrase);
                clienteColumn.setBorder(Rectangle.NO_BORDER);
                clienteColumn.setBackgroundColor(BaseColor.WHITE);
                tableTwo.addCell(clienteColumn);


            } else if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE) {

                // usa i dati della consegna del veicolo sostitutivo se presente,
                // altrimenti lascia uno spazio da compilare
                if (verbale.getAppuntamento().hasConsegnaVeicoloSostitutivo()) {
                    // Without a consegna record the km at delivery becomes a blank line and a
                    // warning is logged. The fuel cell below does the same with "__".
                    stringa = SystemConstant.INTEGER_DECIMAL_FORMAT
                            .format(verbale.getAppuntamento().getConsegnaVeicoloSostitutivo().getPercorrenza());
                } else {
                    Log.w(TAG, "ConsegnaVeicoloSostitutivo is missing");
                    stringa = "__________";
                }

                chunk1 = new Chunk("Km alla consegna: ", bfTablePayload);
                chunk2 = new Chunk(stringa, bfTablePayload);

                phrase = new Phrase();
                phrase.add(chunk1);
                phrase.add(chunk2);

                clienteColumn = new PdfPCell(phrase);
                clienteColumn.setBorder(Rectangle.NO_BORDER);
                clienteColumn.setBackgroundColor(BaseColor.WHITE);
                tableTwo.addCell(clienteColumn);


                // usa i dati della consegna del veicolo sostitutivo se presente,
                // altrimenti lascia uno spazio da compilare
                if (verbale.getAppuntamento().hasConsegnaVeicoloSostitutivo()) {
                    stringa = SystemConstant.TWO_DECIMAL_DOUBLE_FORMATTER
                            .format(verbale.getAppuntamento().getConsegnaVeicoloSostitutivo().getNumeroOttaviPienoCarburante());
                } else {
                    Log.w(TAG, "ConsegnaVeicoloSostitutivo is missing");
                    stringa = "__";
                }

                stringa += "/8";

                chunk1 = new Chunk("Serbatoio consegna: ", bfTablePayload);
                chunk2 = new Chunk(stringa, bfTablePayload);

                phrase = new Phrase();
                phrase.add(chunk1);
                phrase.add(chunk2);

                clienteColumn = new PdfPCell(phrase);
                clienteColumn.setBorder(Rectangle.NO_BORDER);
                clienteColumn.setBackgroundColor(BaseColor.WHITE);
                tableTwo.addCell(clienteColumn);

                // The empty cell keeps the return values aligned under the delivery values and
                // completes the second row.
                clienteColumn = new PdfPCell();
                clienteColumn.setBorder(Rectangle.NO_BORDER);
                clienteColumn.setBackgroundColor(BaseColor.WHITE);
                tableTwo.addCell(clienteColumn);


                stringa = SystemConstant.INTEGER_DECIMAL_FORMAT
                        .format(verbale.getPercorrenzaVeicoloSostitutivo());

                chunk1 = new Chunk("KM AL RITIRO ", bfTablePayload);
                chunk2 = new Chunk(stringa, bfTablePayload);

                phrase = new Phrase();
                phrase.add(chunk1);
                phrase.add(chunk2);

                clienteColumn = new PdfPCell(phrase);
                clienteColumn.setBorder(Rectangle.NO_BORDER);
                clienteColumn.setBackgroundColor(BaseColor.WHITE);
                tableTwo.addCell(clienteColumn);


                stringa = SystemConstant.TWO_DECIMAL_DOUBLE_FORMATTER
                        .format(verbale.getCarburanteVeicoloSostitutivo()) + "/8";

                chunk1 = new Chunk("Pieno Serbatoio: ", bfTablePayload);
                chunk2 = new Chunk(stringa, bfTablePayload);

                phrase = new Phrase();
                phrase.add(chunk1);
                phrase.add(chunk2);

                clienteColumn = new PdfPCell(phrase);
                clienteColumn.setBorder(Rectangle.NO_BORDER);
                clienteColumn.setBackgroundColor(BaseColor.WHITE);
                tableTwo.addCell(clienteColumn);


            }


            clienteColumn = new PdfPCell(tableTwo);
            clienteColumn.setBorder(Rectangle.NO_BORDER);
            clienteColumn.setPaddingTop(5);
            veicoloTable.addCell(clienteColumn);

        }



        // struttura nidificata per contenere l'immagine del veicolo e la perizia
        float columnWidths[] = {45, 55};
        PdfPTable tableThree = new PdfPTable(columnWidths);
        tableThree.setWidthPercentage(100f);

        // If the image cannot be built, img2 stays null and the exception is only printed.
        Image img2 = null;
        try {
            img2 = caricaImmagineEDisegnaSopraPuntiPerizia(
                    ctx,
                    "veicolo.png",
                    verbale.getAppuntamento().getPeriziaVeicoloSostitutivo()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // struttura nidificata per contenere l'immagine
        PdfPTable middleTable = new PdfPTable(1);
        middleTable.setWidthPercentage(100f);

        // fit = true scales the image to the width of the cell.
        PdfPCell veicoloImmagineColumn = new PdfPCell(img2, true);

        veicoloImmagineColumn.setPadding(1);
        veicoloImmagineColumn.setBackgroundColor(BaseColor.WHITE);
        veicoloImmagineColumn.setBorderColor(lineColor);
        middleTable.addCell(veicoloImmagineColumn);


        veicoloImmagineColumn = new PdfPCell(middleTable);
        veicoloImmagineColumn.setBorder(Rectangle.NO_BORDER);
        veicoloImmagineColumn.setBackgroundColor(BaseColor.WHITE);
        tableThree.addCell(veicoloImmagineColumn);


        // struttura nidificata per contenere la perizia vera e propria
        PdfPTable periziaTable = new PdfPTable(1);
        periziaTable.setWidthPercentage(100f);

        String periziaDescription = "";

        // Codes 3 and 4 get the replacement-vehicle heading, code 6 "STATO VETTURA:", every other
        // code "DESCRIZIONE DEI DANNI:". The points and notes always come from the replacement
        // vehicle.
        if(isVerbaleForConsegnaORitiroSostitutiva(verbale))
            periziaDescription =  "PERIZIA VEICOLO SOSTITUTIVO:";
        else if(verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO)
            periziaDescription =  "STATO VETTURA:";
        else
            periziaDescription =  "DESCRIZIONE DEI DANNI:";


        PdfPCell periziaImmagineColumn = new PdfPCell(new Phrase(periziaDescription, bfTableHeader));
        setCustomLayout(periziaImmagineColumn);

        periziaTable.addCell(periziaImmagineColumn);

        String periziaVeicoloForPdf = getPeriziaVeicoloForPdf(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo(),
                                                              verbale.getAppuntamento().getVeicoloSostitutivo().getNotePeriziaVeicolo()
        );

        periziaImmagineColumn = new PdfPCell(new Phrase(periziaVeicoloForPdf, bfTablePayloadSmall));
        periziaImmagineColumn.setBorder(Rectangle.NO_BORDER);
        periziaImmagineColumn.setBackgroundColor(BaseColor.WHITE);

        periziaTable.addCell(periziaImmagineColumn);


        periziaImmagineColumn = new PdfPCell(periziaTable);
        periziaImmagineColumn.setPaddingLeft(3);
        periziaImmagineColumn.setBorder(Rectangle.NO_BORDER);
        periziaImmagineColumn.setBackgroundColor(BaseColor.WHITE);
        tableThree.addCell(periziaImmagineColumn);


        PdfPCell clienteColumn = new PdfPCell(tableThree);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setPaddingTop(10);
        veicoloTable.addCell(clienteColumn);


        PdfPTable checklistTable = getChecklistTable(verbale);
        PdfPCell checklistCell = new PdfPCell(checklistTable);
        checklistCell.setBorder(Rectangle.NO_BORDER);
        checklistCell.setPaddingTop(10);
        veicoloTable.addCell(checklistCell);


        return veicoloTable;

    }


    /**
     * Ritorna una tabella con le informazioni della check list dell'operatore ai fini
     * della perizia del veicolo sostitutivo
     *
     * @param verbale   Il verbale con perizia del veicolo sostitutivo
     *
     * @return          La tabella della checklist
     */
    private static PdfPTable getChecklistTable(Verbale verbale) {

        PdfPTable checklistTable = new PdfPTable(1);
        checklistTable.setWidthPercentage(100f);

        Chunk chunk1 = null;
        PdfPCell cell4 = null;

        Phrase phrase = new Phrase();

        // Codes 3 and 6 read as items handed over, 4 and 5 as items taken back. Any other code has
        // no heading row.
        if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE ||
                verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO
        ) {
            chunk1 = new Chunk("Si consegnano:", bfTableHeader);

        } else if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE ||
                verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.RITIRO_PER_FINE_CONTRATTO
        ) {
            chunk1 = new Chunk("Si ritirano:", bfTableHeader);
        }

        if (chunk1 != null) {
            phrase.add(chunk1);
            cell4 = new PdfPCell(phrase);
            cell4.setBorder(Rectangle.NO_BORDER);
            checklistTable.addCell(cell4);
        }



        // Three columns; the items fill the grid left to right, three per row.
        PdfPTable checklistTableHorizontal = new PdfPTable(3);
        checklistTable.setWidthPercentage(100f);

        // All counts and flags come from the replacement-vehicle perizia, in both flows.
        String stringa = Integer.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getNumeroChiaviDistanza());

        phrase = getNumberPhrase(stringa, " chiavi a distanza");
        cell4 = new PdfPCell(phrase);
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);


        stringa = Integer.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getNumeroChiaviNonADistanza());
        phrase = getNumberPhrase(stringa, " chiavi non a distanza");
        cell4 = new PdfPCell(phrase);
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);


        stringa = Integer.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getNumeroCarteRicaricaElettrica());
        phrase = getNumberPhrase(stringa, " carte ricarica");
        cell4 = new PdfPCell(phrase);
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);


        stringa = Integer.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getNumeroCaviRicarica());
        phrase = getNumberPhrase(stringa, " cavi ricarica");
        cell4 = new PdfPCell(phrase);
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);

        stringa = "- documenti veicolo: ";
        boolean value = verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getPresenzaDocumentiVeicoloAsBoolean();

        phrase = getBooleanPhrase(value, stringa);
        cell4 = new PdfPCell(phrase);
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);


        stringa = "- restituzione auto sporca: ";
        value = verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getIsVehicleDirtyAsBoolean();

        phrase = getBooleanPhrase(value, stringa);
        cell4 = new PdfPCell(phrase);
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);


        stringa = "- presenza navigatore: ";
        value = verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getHasNavigatorAsBoolean();

        phrase = getBooleanPhrase(value, stringa);
        cell4 = new PdfPCell(phrase);
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);


        stringa = "- tendalino bagagliaio: ";
        value = verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getPresenzaTendalinoBagagliaioAsBoolean();

        phrase = getBooleanPhrase(value, stringa);
        cell4 = new PdfPCell(phrase);
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);


        stringa = "- presenza dotazioni: ";
        value = verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getPresenzaDotazioniAsBoolean();

        phrase = getBooleanPhrase(value, stringa);
        cell4 = new PdfPCell(phrase);
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);

        stringa = "- presenza libretto originale: ";
        value = verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getPresenzaLibrettoOriginaleAsBoolean();

        phrase = getBooleanPhrase(value, stringa);
        cell4 = new PdfPCell(phrase);
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);


        stringa = "- presenza doc. unico copia conforme: ";
        value = verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getIsDocCompliantAsBoolean();

        phrase = getBooleanPhrase(value, stringa);
        cell4 = new PdfPCell(phrase);
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);


        // Two empty cells follow the items as filler.
        cell4 = new PdfPCell(new Paragraph(""));
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);


        cell4 = new PdfPCell(new Paragraph(""));
        cell4.setBorder(Rectangle.NO_BORDER);
        checklistTableHorizontal.addCell(cell4);

        cell4 = new PdfPCell(checklistTableHorizontal);
        cell4.setBorder(Rectangle.NO_BORDER);
        cell4.setBackgroundColor(BaseColor.WHITE);
        checklistTable.addCell(cell4);


        return checklistTable;

    }


    /**
     * Crea una frase indicante il numero di un item
     *
     * @param stringa           Il numero
     * @param afterStringa      La stringa da inserire dopo il numero
     *
     * @return                 La frase
     */
    private static Phrase getNumberPhrase(String stringa, String afterStringa) {

        Chunk chunk1 = null;
        Chunk chunk2 = null;

        Phrase phrase = new Phrase();

        // Example: ("2", " chiavi a distanza") gives "- numero 2 chiavi a distanza", with the
        // number in bold.
        chunk1 = new Chunk("- numero ", bfTablePayload);
        chunk2 = new Chunk(stringa, bfTableHeader);

        phrase.add(chunk1);
        phrase.add(chunk2);


        chunk1 = new Chunk(afterStringa, bfTablePayload);
        phrase.add(chunk1);

        return phrase;

    }

    /**
     * Crea una frase contenete il valore di una booleana
     *
     * @param value      Il boolean
     * @param stringa   La stringa con descrizione
     *
     * @return          La frase
     */
    private static Phrase getBooleanPhrase(boolean value, String stringa) {

        Chunk chunk1 = null;
        Chunk chunk2 = null;

        Phrase phrase = new Phrase();

        chunk1 = new Chunk(stringa, bfTablePayload);

        // true prints "Sì" and false prints "No", in bold after the label.
        stringa = value?"Sì":"No";

        chunk2 = new Chunk(stringa, bfTableHeader);

        phrase.add(chunk1);
        phrase.add(chunk2);

        return phrase;

    }


    /**
     * Crea un separatore (solo una linea, alta 1) per dividere la
     * parte in alto dalla parte i basso
     *
     * @param cb         Il cb
     * @param yPosTop   la lunghezza occupata dal pdf
     * @param xPosLeft  la larghezza occumata dal pdf
     * @param xPosRight La posizione finale della larghezza occupata dal pdf
     *
     * @return          La posizione inizializzale per il prossimo step
     */
    private static float creaSeparatore(PdfContentByte cb, float yPosTop,
                                        float xPosLeft, float xPosRight
    ) {

        // A filled band 1 point high just above yPosTop. y comes back unchanged, so the spacing is
        // left to the caller.
        Rectangle rect = new Rectangle(xPosLeft, yPosTop+1, xPosRight, yPosTop);
        rect.setBackgroundColor(lineColor);
        cb.rectangle(rect);

        return yPosTop;

    }


    /**
     * Creata la tabella indicante il veicolo del cliente
     *
     * @param cb                Il cb
     * @param yPosTop           la lunghezza occupata dal pdf
     * @param xPosLeft          la larghezza occumata dal pdf
     * @param xPosRight         La posizione finale della larghezza occupata dal pdf
     * @param ctx               Il context
     * @param verbale           Il verbale con la perizia del veicalo cliente
     *
     * @return                  La posizione inizializzale per il prossimo step
     */
    private static float creaTabellaVeicoloCliente(PdfContentByte cb, float yPosTop,
                                                   float xPosLeft, float xPosRight,
                                                   Context ctx, Verbale verbale) {

        PdfPTable dataTable = new PdfPTable(1);
        dataTable.setTotalWidth(xPosRight - xPosLeft);
        dataTable.setHeaderRows(0);

        PdfPCell cell1 = new PdfPCell(getVeicoloClientePdfTable(ctx, verbale));
        cell1.setBorder(Rectangle.NO_BORDER);
        dataTable.addCell(cell1);

        return dataTable.writeSelectedRows(0, -1, xPosLeft, yPosTop, cb);

    }


    /**
     * Ritorna una tabella contenente i dati del veicolo del cliente
     *
     * @param ctx           Il Context con accesso alle risorse
     * @param verbale       Il verbale con la perizia del veicolo del cliente
     *
     * @return La tabella contenente le informazioni del veicolo
     */
    private static PdfPTable getVeicoloClientePdfTable(Context ctx, Verbale verbale) {

        PdfPTable veicoloTable = new PdfPTable(1);
        veicoloTable.setWidthPercentage(100f);

        String stringa;

        String nomeDitta = ctx.getString(R.string.pdf_header_short_customer_name);

        // Code 4 reads as the vehicle delivered, every other code as the vehicle taken in charge.
        // The plate comes from getVeicolo, the customer vehicle.
        if (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE) {


            stringa = "Contestualmente " + nomeDitta + " ha consegnato il veicolo: ";

        } else {

            stringa = "Contestualmente " + nomeDitta + " ha preso in carico il veicolo: ";

        }


        String valore = verbale.getAppuntamento().getVeicolo().getTarga();

        Chunk chunk1 = new Chunk(stringa, bfTablePayload);
        Chunk chunk2 = new Chunk(valore, bfTableHeader);

        Phrase phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        PdfPCell clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        clienteColumn.setPaddingTop(5);
        veicoloTable.addCell(clienteColumn);


        // struttura nidificata
        float columnWidthHorizontal[] = {70, 30};
        PdfPTable secondTable = new PdfPTable(columnWidthHorizontal);
        secondTable.setWidthPercentage(100f);

        stringa = verbale.getAppuntamento().getVeicolo().getDescrizione();

        chunk1 = new Chunk("MODELLO: ", bfTablePayload);
        chunk2 = new Chunk(stringa, bfTableHeader);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        secondTable.addCell(clienteColumn);

        // An empty right cell completes the 70:30 row with the model.
        clienteColumn = new PdfPCell();
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        secondTable.addCell(clienteColumn);

        clienteColumn = new PdfPCell(secondTable);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        clienteColumn.setPaddingTop(5);
        veicoloTable.addCell(clienteColumn);


        // struttura nidificata per contenere l'immagine del veicolo e la perizia
        float columnWidths[] = {45, 55};
        PdfPTable tableThree = new PdfPTable(columnWidths);
        tableThree.setWidthPercentage(100f);

        Image img2 = null;
        try {
            img2 = caricaImmagineEDisegnaSopraPuntiPerizia(
                    ctx,
                    "veicolo.png",
                    verbale.getAppuntamento().getPerizia()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // struttura nidificata per contenere l'immagine
        PdfPTable middleTable = new PdfPTable(1);
        middleTable.setWidthPercentage(100f);

        PdfPCell veicoloImmagineColumn = new PdfPCell(img2, true);

        veicoloImmagineColumn.setPadding(1);
        veicoloImmagineColumn.setBackgroundColor(BaseColor.WHITE);
        veicoloImmagineColumn.setBorderColor(lineColor);
        middleTable.addCell(veicoloImmagineColumn);


        // An empty cell with 10-point top padding adds space under the vehicle image.
        veicoloImmagineColumn = new PdfPCell();
        veicoloImmagineColumn.setBorder(Rectangle.NO_BORDER);
        veicoloImmagineColumn.setPaddingTop(10);
        middleTable.addCell(veicoloImmagineColumn);


        veicoloImmagineColumn = new PdfPCell(middleTable);
        veicoloImmagineColumn.setBorder(Rectangle.NO_BORDER);
        veicoloImmagineColumn.setBackgroundColor(BaseColor.WHITE);
        tableThree.addCell(veicoloImmagineColumn);


        // struttura nidificata per contenere la perizia vera e propria
        PdfPTable periziaTable = new PdfPTable(1);
        periziaTable.setWidthPercentage(100f);

        PdfPCell periziaImmagineColumn = new PdfPCell(new Phrase("PERIZIA VEICOLO CLIENTE:", bfTableHeader));
        setCustomLayout(periziaImmagineColumn);

        periziaTable.addCell(periziaImmagineColumn);

        // The points and notes here are the customer vehicle's, unlike the replacement-vehicle
        // table.
        String periziaVeicoloForPdf = getPeriziaVeicoloForPdf(verbale.getAppuntamento().getPerizia(),
                verbale.getAppuntamento().getVeicolo().getNotePeriziaVeicolo()
        );

        periziaImmagineColumn = new PdfPCell(new Phrase(periziaVeicoloForPdf, bfTablePayload));
        periziaImmagineColumn.setBorder(Rectangle.NO_BORDER);
        periziaImmagineColumn.setBackgroundColor(BaseColor.WHITE);
        periziaTable.addCell(periziaImmagineColumn);


        periziaImmagineColumn = new PdfPCell(periziaTable);
        periziaImmagineColumn.setPaddingLeft(3);
        periziaImmagineColumn.setBorder(Rectangle.NO_BORDER);
        periziaImmagineColumn.setBackgroundColor(BaseColor.WHITE);
        tableThree.addCell(periziaImmagineColumn);


        clienteColumn = new PdfPCell(tableThree);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setPaddingTop(10);
        veicoloTable.addCell(clienteColumn);



        return veicoloTable;

    }


    /**
     * Crea una tabella contenente appunto il possibile persona diversa dall'utilizzatore
     * che ritira il veicolo
     *
     * @param cb          Il cb
     * @param yPosTop    la lunghezza occupata dal pdf
     * @param xPosLeft   la larghezza occumata dal pdf
     * @param xPosRight  La posizione finale della larghezza occupata dal pdf
     * @param verbale    Il verbale con perizia del veicolo cliente
     *
     * @return           La posizione inizializzale per il prossimo step
     */
    private static float creaTabellaPersonaDiversaCheRitira(PdfContentByte cb, float yPosTop,
                                                            float xPosLeft, float xPosRight,
                                                            Verbale verbale) {

        PdfPTable dataTable = new PdfPTable(1);
        dataTable.setTotalWidth(xPosRight - xPosLeft);
        dataTable.setHeaderRows(0);

        PdfPCell cell1 = new PdfPCell(new Phrase("COMPILARE SE IL VEICOLO E' RITIRATO DA PERSONA DIVERSA DALL'UTILIZZATORE", bfTableHeader));
        cell1.setBorder(Rectangle.NO_BORDER);
        cell1.setPaddingTop(10);
        dataTable.addCell(cell1);


        // struttura nidificata per inserire lato icorto i vari campi
        float columnWidth[] = {70, 30};
        PdfPTable nameTable = new PdfPTable(columnWidth);
        nameTable.setWidthPercentage(100f);

        // The name depends only on hasPersonaDiversaCheRitira. Phone and licence number also need
        // a non-empty value; otherwise a blank line is printed.
        String stringaPrimaParte = (verbale.hasPersonaDiversaCheRitira())?verbale.getPersonaDiversaCheRitira().getNomeECognome():"____________________________";

        Chunk chunk1 = new Chunk("IL VEICOLO VIENE RITIRATO DA: ", bfTablePayload);
        Chunk chunk2 = new Chunk(stringaPrimaParte, bfTablePayload);

        Phrase phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        PdfPCell clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        nameTable.addCell(clienteColumn);


        stringaPrimaParte = (verbale.hasPersonaDiversaCheRitira()
                && verbale.getPersonaDiversaCheRitira().getTelefono() != null
                && verbale.getPersonaDiversaCheRitira().getTelefono().length() > 0)?verbale.getPersonaDiversaCheRitira().getTelefono():"____________________";

        chunk1 = new Chunk("TEL.: ", bfTablePayload);
        chunk2 = new Chunk(stringaPrimaParte, bfTablePayload);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        nameTable.addCell(clienteColumn);



        clienteColumn = new PdfPCell(nameTable);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setPaddingTop(10);
        dataTable.addCell(clienteColumn);


        // struttura nidificata per inserire lato corto i vari campi relative alla patente
        float columnWidthPatente[] = {40, 40, 20};
        PdfPTable patenteTable = new PdfPTable(columnWidthPatente);
        patenteTable.setWidthPercentage(100f);


        stringaPrimaParte = (verbale.hasPersonaDiversaCheRitira()
                && verbale.getPersonaDiversaCheRitira().getNumeroPatente() != null
                && verbale.getPersonaDiversaCheRitira().getNumeroPatente().length() > 0)?verbale.getPersonaDiversaCheRitira().getNumeroPatente():"_________________";

        chunk1 = new Chunk("NR PATENTE: ", bfTablePayload);
        chunk2 = new Chunk(stringaPrimaParte, bfTablePayload);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        patenteTable.addCell(clienteColumn);


        stringaPrimaParte = (verbale.hasPersonaDiversaCheRitira()
                && verbale.getPersonaDiversaCheRitira().getScadenzaPatente() != null)?SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(verbale.getPersonaDiversaCheRitira().getScadenzaPatente()):"_________________";

        chunk1 = new Chunk("DATA SCAD. PATENTE: ", bfTablePayload);
        chunk2 = new Chunk(stringaPrimaParte, bfTablePayload);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        patenteTable.addCell(clienteColumn);


        // An empty 20% cell completes the 40:40:20 row.
        clienteColumn = new PdfPCell();
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        patenteTable.addCell(clienteColumn);


        clienteColumn = new PdfPCell(patenteTable);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        clienteColumn.setPaddingTop(10);
        dataTable.addCell(clienteColumn);


        return dataTable.writeSelectedRows(0, -1, xPosLeft, yPosTop, cb);

    }


    /**
     * Creata la tabella con il luogo, data, ora e firma del verbale
     *
     * <p> L'ordine sar&agrave;:
     *      - Luogo
     *      - Data
     *      - Ora (senza secondi)
     *      - riferimenti contrazente/utilizzatore
     *      - riferimenti all'operatore
     *      - firma contraente/utilizzatore
     *      - firma dell'operatore
     *
     * @param cb                Il cb
     * @param yPosTop           la lunghezza occupata dal pdf
     * @param xPosLeft          la larghezza occumata dal pdf
     * @param xPosRight         La posizione finale della larghezza occupata dal pdf
     * @param ctx               Il Context
     * @param verbale           Il verbale con l'autofferente
     * @param isVuoto           Se true, non mette le firme
     *
     * @return                  La posizione inizializzale per il prossimo step
     *
     * @throws BadElementException
     * @throws IOException
     */
    private static float creaTabellaLuogoDataOraEFirma(PdfContentByte cb, float yPosTop,
                                                       float xPosLeft, float xPosRight,
                                                       Context ctx, Verbale verbale,
                                                       boolean isVuoto) throws BadElementException, IOException {

        PdfPTable dataTable = new PdfPTable(1);
        dataTable.setTotalWidth(xPosRight - xPosLeft);
        dataTable.setHeaderRows(0);

        // abbassa la posizione di partenza
        yPosTop -= 20;

        // Drawing starts 20 points below the given y. The fourth, empty cell completes the 3:2:2:2
        // row of place, date and time.
        float widths[] = {3, 2, 2, 2};
        PdfPTable utilizzatoreTable = new PdfPTable(widths);

        utilizzatoreTable.setWidthPercentage(100f);

        Chunk chunk1 = new Chunk("Luogo: ", bfTablePayload);
        Chunk chunk2 = new Chunk(verbale.getLuogoVeicoloCliente(), bfTablePayload);

        Phrase phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        PdfPCell cell5 = new PdfPCell(phrase);

        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        utilizzatoreTable.addCell(cell5);

        Log.d(TAG, "data perizia: " +
                (verbale.getDataPerizia() == null ? "null " : SystemConstant.DATE_TIME_NO_SEC_ITALIAN_FORMATTER.format(verbale.getDataPerizia()))
        );

        Date dataPerizia;
        // Without a perizia date the current time is used, and the same instant feeds both the
        // date and the time cells.
        if(verbale.getDataPerizia() == null)
            dataPerizia = new Date();
        else
            dataPerizia = verbale.getDataPerizia();

        String stringa = SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(dataPerizia);

        chunk1 = new Chunk("Data: ", bfTablePayload);
        chunk2 = new Chunk(stringa, bfTablePayload);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        cell5 = new PdfPCell(phrase);
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        utilizzatoreTable.addCell(cell5);

        stringa = SystemConstant.TIME_ONLY_FORMAT.format(dataPerizia);

        chunk1 = new Chunk("Ora: ", bfTablePayload);
        chunk2 = new Chunk(stringa, bfTablePayload);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);


        cell5 = new PdfPCell(phrase);
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        utilizzatoreTable.addCell(cell5);


        cell5 = new PdfPCell();
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        utilizzatoreTable.addCell(cell5);


        cell5 = new PdfPCell(utilizzatoreTable);
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setPaddingTop(10);
        dataTable.addCell(cell5);


        // struttura per etichette generali
        float widthEmptyTable[] = {2, 6, 2, 6, 2};
        PdfPTable signEmptyTable = new PdfPTable(widthEmptyTable);
        signEmptyTable.setWidthPercentage(100f);

        cell5 = new PdfPCell();
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        signEmptyTable.addCell(cell5);


        cell5 = new PdfPCell(new Phrase("    Il Contraente/L'utilizzatore", bfTablePayload));
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        signEmptyTable.addCell(cell5);


        cell5 = new PdfPCell();
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        signEmptyTable.addCell(cell5);


        cell5 = new PdfPCell(new Phrase("    L'operatore", bfTablePayload));
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        signEmptyTable.addCell(cell5);


        cell5 = new PdfPCell();
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        signEmptyTable.addCell(cell5);


        cell5 = new PdfPCell(signEmptyTable);
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setPaddingTop(30);
        dataTable.addCell(cell5);


        // struttura per firme
        PdfPTable signTable = new PdfPTable(widthEmptyTable);
        signTable.setWidthPercentage(100f);

        cell5 = new PdfPCell();
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);

        signTable.addCell(cell5);

        // With isVuoto, blank lines replace the signatures and nothing is read from storage.
        if (isVuoto)
            cell5 = new PdfPCell(new Phrase("_______________________", bfTablePayload));
        else {
            Image imgSign =
                    loadFirmaCliente(ctx, verbale.getAppuntamento().getIdAppuntamento());

            // scaleToFit keeps the aspect ratio: the customer signature is at most 140 by 90
            // points, the operator's at most 180 by 90.
            imgSign.scaleToFit(140, 90);
            cell5 = new PdfPCell(imgSign);
        }

        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        signTable.addCell(cell5);

        cell5 = new PdfPCell();
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        signTable.addCell(cell5);


        if (isVuoto)
            cell5 = new PdfPCell(new Phrase("_____________________", bfTablePayload));
        else {
            Image imgSign =
                    loadFirmaOperatore(ctx);

            imgSign.scaleToFit(180, 90);
            cell5 = new PdfPCell(imgSign);
        }

        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        signTable.addCell(cell5);

        cell5 = new PdfPCell();
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setBackgroundColor(BaseColor.WHITE);
        signTable.addCell(cell5);


        cell5 = new PdfPCell(signTable);
        cell5.setBorder(Rectangle.NO_BORDER);
        // Extra top padding only for the blank lines.
        if(isVuoto)
            // margin top
            cell5.setPaddingTop(10);
        dataTable.addCell(cell5);


        return dataTable.writeSelectedRows(0, -1, xPosLeft, yPosTop, cb);

    }


    /**
     * Crea il messaggio finale
     *
     * @param cb         Il cb
     * @param yPosTop   la lunghezza occupata dal pdf
     * @param xPosLeft  la larghezza occumata dal pdf
     * @param xPosRight La posizione finale della larghezza occupata dal pdf
     * @param ctx       Il Context
     *
     * @return          La posizione inizializzale per il prossimo step
     */
    private static float creaMessaggioFinale(Context ctx, PdfContentByte cb, float yPosTop, float xPosLeft, float xPosRight) {

        // Callers place this text at y 85 from the page bottom, in the italic 8-point font.
        PdfPTable messageTable = new PdfPTable(1);
        messageTable.setTotalWidth(xPosRight - xPosLeft);
        messageTable.setHeaderRows(0);

        String stringa = "Il Veicolo deve essere restituito pulito per un chiaro accertamento dei danni. " +
                "In caso contrario " + ctx.getString(R.string.pdf_header_short_customer_name) +
                " accetta il veicolo con riserva, constatata l’impossibilità di poter verificare eventuali danneggiamenti e/o ammanchi a causa dell’eccessiva presenza di fango/neve/sporcizia ecc, e si riserva nel prossimo futuro di integrare tale stato d’uso, " +
                "mantenendone la medesima legittimità, in condizioni ideali anche in sede ed assenza dell’utilizzatore.";

        PdfPCell cell1 = new PdfPCell(new Phrase(stringa, bfTablePayloadItalic));
        cell1.setBorder(Rectangle.NO_BORDER);
        cell1.setPaddingTop(10);
        messageTable.addCell(cell1);

        return messageTable.writeSelectedRows(0, -1, xPosLeft, yPosTop, cb);

    }


    /**
     * Crea il footer
     *
     * @param cb                Il cb
     * @param yPosTop           la lunghezza occupata dal pdf
     * @param xPosLeft          la larghezza occumata dal pdf
     * @param xPosRight         La posizione finale della larghezza occupata dal pdf
     * @param ctx               Il Context
     *
     * @return                  La posizione inizializzale per il prossimo step
     */
    private static float creaFooter(Context ctx, PdfContentByte cb, float yPosTop, float xPosLeft, float xPosRight) {

        // Three columns, 20:20:25, in red, green and cyan header fonts. Callers place the footer
        // at y 30.
        float width[] = {20, 20, 25};
        PdfPTable footerTable = new PdfPTable(width);
        footerTable.setTotalWidth(xPosRight - xPosLeft);
        footerTable.setHeaderRows(0);

        PdfPCell cell1 = new PdfPCell(new Phrase(ctx.getString(R.string.long_term_rental), bfTableHeaderRed));
        cell1.setBorder(Rectangle.NO_BORDER);
        cell1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

        footerTable.addCell(cell1);


        cell1 = new PdfPCell(new Phrase(ctx.getString(R.string.short_term_rental), bfTableHeaderGreen));
        cell1.setBorder(Rectangle.NO_BORDER);
        cell1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

        footerTable.addCell(cell1);


        cell1 = new PdfPCell(new Phrase(ctx.getString(R.string.long_term_rental_used_vehicle), bfTableHeaderCyan));
        cell1.setBorder(Rectangle.NO_BORDER);
        cell1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

        footerTable.addCell(cell1);


        return footerTable.writeSelectedRows(0, -1, xPosLeft, yPosTop, cb);

    }



    /**
     * Ritorna la stringa rappresentanto la perizia del veicolo
     *
     * @param perizia           La perizia del veicolo
     * @param notePerizia       Le note della perizia
     *
     * @return                  La stringa rappresentante laperizia
     */
    private static String getPeriziaVeicoloForPdf(Perizia perizia, String notePerizia) {

        // Collections.sort below reorders in place the list that getPuntiNonEliminati returns.
        List<Punto> puntiNoneliminati = perizia.getPuntiNonEliminati();

        // ordino la lista
        Collections.sort(puntiNoneliminati, new Comparator<Punto>() {
            @Override
            public int compare(Punto o1, Punto o2) {
                // Subtraction sorts by reference number ascending. It is correct only while two
                // numbers differ by less than the int range; a larger difference overflows and
                // flips the sign.
                return o1.getNumeroRiferimento() - o2.getNumeroRiferimento();
            }
        });

        String output = "";

        for (Punto punto : puntiNoneliminati) {
            output += getDannoString(punto);
        }

        output += "\nNote aggiuntive:\n";

        // Null, empty or whitespace-only notes print as "-". With points "1. A - B" and "2. C - D
        // (E)" and no notes, the output is "1. A - B\n2. C - D (E)\n\nNote aggiuntive:\n-". With
        // no points it is "\nNote aggiuntive:\n-".
        if ((notePerizia != null) && (notePerizia.trim().length() != 0))
            output += notePerizia;
        else
            output += "-";

        return output;

    }


    /**
     * Ritorna la stringa rappresentamte il danno
     *
     * <p> La stringa sar&agrave; cos&igrave; composta:
     *     numero riferimento + . + posizionament danno + spacer + tipologia danno +
     *     " (" + descrizione + ")" + "\n"
     *
     * @param punto         Il punto riferiente al danno
     *
     * @return              La stringa rappresentaNte il danno
     */
    private static String getDannoString(Punto punto) {

        final String spacer = " - ";

        // Example: reference 3, position P, type T, description D gives "3. P - T (D)\n". Without
        // a description the part in brackets is left out.
        String temp = punto.getNumeroRiferimento() + ". " +
                punto.getPosizioneDanno() + spacer +
                punto.getTipologiaDanno();

        if (punto.hasDescrizione())
            temp += " (" + punto.getDescrizione() + ")";

        temp += "\n";

        return temp;

    }


    /**
     * Crea una Image (itextpdf) a partire da un bitmao disponibile
     * nel asset
     *
     * @param ctx           Il Context
     * @param assetImgName  Il path del bitmap
     * @return              L'immagine
     */
    private static Image loadImageFromAssets(Context ctx, String assetImgName)
            throws BadElementException, IOException {

        // take inputStream
        InputStream imgStream = ctx.getAssets().open(assetImgName);

        // decode the strenat in a bitmap
        Bitmap bm = BitmapFactory.decodeStream(imgStream);
        imgStream.close();

        // convert to image
        return bitmapToImage(bm);

    }


    /**
     * Converte un bitmap in un immagine di itextpdf
     *
     * @param bitmap        Il bitmap
     *
     * @return              L'immagine contenente il bitmap
     *
     * @throws BadElementException
     * @throws IOException
     */
    private static Image bitmapToImage(Bitmap bitmap) throws BadElementException, IOException {

        // create a bytearray output stream to save the strem
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // save the bitamop in a strentm
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // create image from bytearray
        return Image.getInstance(baos.toByteArray());

    }


    /**
     * Cerca e ricostruisce la firma dell'operatore contenuta
     * nello storage dell'applicazione
     *
     * @return                      L'immagine della firma dell'operatore
     * @throws IOException          in caso di errore in maniera cache path
     * @throws BadElementException  in caso di errore per impedimenti strutturali
     */
    private static Image loadFirmaOperatore(Context ctx)
            throws BadElementException, IOException {

        // Read only when isVuoto is false. The stored bitmap is re-encoded as PNG by
        // bitmapToImage.
        Bitmap signatureBitmap = new MercuryStorageManager(ctx).loadFirmaOperatore();

        // create image from bitamp
        return bitmapToImage(signatureBitmap);

    }


    /**
     * Cerca e ricostruisce la firma del cliente contenuta
     * nello storage dell'applicazione
     *
     * @param   ctx             Il Context
     * @param   idAppuntamento  L'id dell'appuntamento
     *
     * @return                  L'immagine della firma del cliente
     *
     * @throws IOException          in caso di errore in maniera cache path
     * @throws BadElementException  in caso di errore per impedimenti strutturali
     */
    private static Image loadFirmaCliente(Context ctx, String idAppuntamento)
            throws BadElementException, IOException {

        // The signature is looked up by appointment id and read only when isVuoto is false.
        Bitmap signatureBitmap =
                new MercuryStorageManager(ctx).loadFirmaCliente(idAppuntamento);

        // create image from bitamp
        return bitmapToImage(signatureBitmap);

    }


    /**
     * Carica l'immagine della vettura da asset e disegna
     * sopra tutti i punti della perzia del veicolo, ritornandola
     * al chiamante
     *
     *
     * @param ctx               Il Context con accesso alle risorse
     * @param assetImgName      Folder dell'immagine della vettura
     * @param perizia           Perizia del veicolo
     *
     * @return                  L'immagine della vettura con i punti disegnati sopra
     *
     * @throws BadElementException
     * @throws IOException
     */
    private static Image caricaImmagineEDisegnaSopraPuntiPerizia(
                                                                 Context ctx,
                                                                 String assetImgName,
                                                                 Perizia perizia)
            throws BadElementException, IOException {

        // get the image and convert in bitmap to operate upon it
        InputStream imgStream = ctx.getAssets().open(assetImgName);
        Bitmap bm = BitmapFactory.decodeStream(imgStream)
                .copy(Bitmap.Config.ARGB_8888, true);
        imgStream.close();


        // Canvas needs a mutable bitmap. BitmapFactory.decodeStream returns an immutable one, so
        // the asset above is copied to a mutable ARGB_8888 bitmap before drawing. Without the
        // copy, the Canvas constructor throws.
        Canvas cv = new Canvas(bm);
        Paint p = new Paint();


        for (Punto punto : perizia.getPuntiNonEliminati()) {
            // disegna sopra il bitmap
            drawPuntoOnBitmap(punto, cv, p, bm);
        }

        // salva il canvas come file
        File f = new File(ctx.getExternalFilesDir(null) + "/sign.png");
        // Each call overwrites the same sign.png in the app's external files directory, so after a
        // two-page document the file holds the last perizia drawn. The PDF uses the in-memory
        // bitmap returned below, not this file.
        FileOutputStream out = new FileOutputStream(f);
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        return bitmapToImage(bm);

    }


    /**
     * Disegna il punto nel canvas con lo stecco colore della tipologia
     * di danno associato al punto
     *
     *
     * <p> Le coordinate x e y del punto rappresentano
     * la percentuale sulla grandezza del canvas (della relativa x e y)
     * dove &egrave; stao preso in considerazioen il punto
     *
     * @param punto         Il punto generante il punto sul canvas
     * @param cv            Il canvas
     * @param p             La Paint
     * @param src           Il bitmap su cui si disegna
     *
     */
    private static void drawPuntoOnBitmap(Punto punto,
                                          Canvas cv,
                                          Paint p,
                                          Bitmap src
    ) {

        // width and height of the canvas
        int width  = cv.getWidth();
        int height = cv.getHeight();

        // conver the relative coords of the point
        // in absolute on the canvas
        int x = (int)((punto.getPercX()*width)/100);
        // Percent coordinates become pixels, truncated toward zero. On a canvas 400 pixels wide,
        // percX 25 gives x = 25 * 400 / 100 = 100.
        int y = (int)((punto.getPercY()*height)/100);



        // define the cooerds in which the cirlce will be inscribed
        int x1 = (x-RAGGIO_PUNTO)+2;
        // The oval's bounding box is 2 * RAGGIO_PUNTO wide and shifted 2 pixels right and down.
        // For x = 100 it spans 96 to 108, so the dot is centred on 102, not on x.
        int x2 = (x+RAGGIO_PUNTO)+2;

        int y1 = (y-RAGGIO_PUNTO)+2;
        int y2 = (y+RAGGIO_PUNTO)+2;



        Log.d(TAG, "X: " + x + "\t Y: " + y);
        Log.d(TAG, "xStart: " + x1 + ",\txEnd: " + x2 + ",\tyStart: " + y1 + ",\tyEnd: " + y2 + "]");


        // define style
        p.setStyle(Paint.Style.FILL);
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known colour name and throws
        // IllegalArgumentException for anything else. That exception leaves this method and stops
        // the drawing loop of the caller.
        p.setColor(Color.parseColor(punto.getRgbImportanzaDanno()));


        RectF rectf = new RectF(x1, y1, x2, y2);


        cv.drawOval(rectf, p);


        Paint paintText = new Paint();
        paintText.setColor(Color.BLACK);
        paintText.setTextSize(8);
        // The reference number is drawn in black at 8 pixels, starting 1 pixel left of x, with its
        // baseline 3 pixels above the bottom of the oval box, so it sits over the dot.
        cv.drawText(Integer.toString(punto.getNumeroRiferimento()), x-1, y2-3, paintText);

    }


    /**
     * Controlla che il verbale faccia riferimento per la consegna o
     * ritiro del sostitutivo
     *
     * @param verbale   Il verbale
     * @return          true se il verbale riguarda il veicolo sostitutivo
     */
    private static boolean isVerbaleForConsegnaORitiroSostitutiva(Verbale verbale) {
        // Codes 3 and 4 choose the two-page flow in createPdf and the replacement-vehicle labels
        // in the shared builders.
        return (verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE ||
                verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE);
    }


    /**
     * Crea il pdf nel caso in cui si stia trattando di consegna/ritiro
     * cliente
     *
     * <p> La consegna/ritiro viene gestita con una normale vettura,
     * ma con un set di informazioni pi&ugrave; relative alla consegna/ritiro
     *
     * @param ctx                       Il context dell'applicazione
     * @param fileNamePath              Il path o il nome del file
     * @param verbale                   Il verbale contenete peraltro la perizia del veicolo
     * @param isVuoto                   Flag -> se utilizzato il pdf non avr&agrave; riferimenti
     *                                  per le firme
     * @return                          true se il file &egrave; stato creao
     */
    private static boolean creaPdfPerConsegnaInizioContratto(Context ctx,
                                                      File    fileNamePath,
                                                      Verbale verbale,
                                                      boolean isVuoto
    ) {

        try {

            // Same page setup as the two-page flow, built in one pass. Extra pages come only from
            // creaNuovaPaginaSeNecessario.
            Document doc = new Document();

            doc.setPageSize(PageSize.B4);

            doc.setMargins(5, 5, 5, 5);

            PdfWriter docWriter = PdfWriter.getInstance(doc, new FileOutputStream(fileNamePath));

            doc.open();

            PdfContentByte   cb    = docWriter.getDirectContent();

            // get the posizioni di partenza/fine del PDF
            float yPosTop   = doc.top();
            float xPosLeft  = doc.left() + RECTANGLE_MARGIN;
            float xPosRight = doc.right() - RECTANGLE_MARGIN;

            // crea la prima parte del pdf, contenente tutto il necessario
            creaPdfInizioContratto(doc, ctx, verbale, isVuoto, cb, yPosTop, xPosLeft, xPosRight, true);

            doc.close();

            return true;

        }
        catch (Exception e) {
            Toast.makeText(ctx, "Errore nel creare il file PDF", Toast.LENGTH_LONG)
                    .show();
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Cr Crea un pagina contenente tutti i dati nella forma
     * di un normale verbale applicato poi
     * alla vettura
     *
     * @param doc               Il documento PDF
     * @param ctx               Il Context
     * @param verbale           Il verbale
     * @param isVuoto           Se true, non inserisce le firme
     * @param cb                Il cb
     * @param yPosTop           la lunghezza occupata dal pdf
     * @param xPosLeft          la larghezza occumata dal pdf
     * @param xPosRight         La posizione finale della larghezza occupata dal pdf
     *
     * @throws BadElementException
     * @throws IOException
     */
    private static void creaPdfInizioContratto(Document doc,
                                               Context ctx,
                                               Verbale verbale,
                                                         boolean isVuoto,
                                               PdfContentByte cb,
                                                        float yPosTop,
                                                        float xPosLeft,
                                                        float xPosRight,
                                                        boolean prima
    ) throws BadElementException, IOException {

        // create the header
        yPosTop = creaHeader(cb, yPosTop, xPosLeft, xPosRight, ctx );


        yPosTop -= 5;
        // crea un rettangolo da impiegare come cornice
        creaCornice(cb, yPosTop, xPosLeft, xPosRight);


        // incermenta di propri margini
        xPosLeft  += 10;
        xPosRight -= 10;

        yPosTop = creaTitolo(cb, yPosTop -= 10, xPosLeft, xPosRight, verbale);
        yPosTop = creaTabellaCliente(cb, yPosTop -= 5, xPosLeft, xPosRight, verbale);

        // The summary sentence, km, contract reference and persona diversa block sit between the
        // customer table and the vehicle table.
        yPosTop = creaTabellaRiassuntivaDati(ctx, cb, yPosTop -= 5, xPosLeft, xPosRight, verbale);


        // For codes other than 3 and 4 this builder renders only the image, perizia and checklist.
        yPosTop = creaTabellaVeicoloSostitutivo(cb, yPosTop -= 5, xPosLeft, xPosRight, ctx, verbale);


        // controlla se siamo arrivati a fine pagina
        yPosTop = creaNuovaPaginaSeNecessario(doc, ctx, cb, yPosTop -= 15, xPosLeft, xPosRight);


        // Signatures start 5 points below the page check, plus the 20 the method itself subtracts.
        creaTabellaLuogoDataOraEFirma(cb, yPosTop -= 5, xPosLeft, xPosRight, ctx, verbale, isVuoto);

        creaMessaggioFinale(ctx, cb, 85, xPosLeft, xPosRight);
        creaFooter(ctx, cb, 30, xPosLeft, xPosRight);

    }


    /**
     * Crea una nuova pagina se il valore della posizione y &egrave;
     * minore di un certo limite
     *
     * @param doc           Il documento
     * @param ctx           Il Context
     * @param cb            Il cb
     * @param yPosTop       La posizione y da controllare
     * @param xPosLeft      La posizioen x sinistra
     * @param xPosRight     La posizione x destra
     *
     * @return              Ritorn la posizione y modificata se necessario
     */
    private static float creaNuovaPaginaSeNecessario(Document doc,
                                                     Context ctx,
                                                     PdfContentByte cb,
                                                                      float  yPosTop,
                                                                      float  xPosLeft,
                                                                      float  xPosRight
    ) {

        // stai per finira la pagina? le informazioni contenute nella sopravveniate
        // verranno riportate in cima
        if (yPosTop < 200) {

            // prima di creae la nuova pagina, controlla se la precedente necessita
            // di un banner/messagio finale
            if (yPosTop > 80)
                creaMessaggioFinale(ctx, cb, 85, xPosLeft, xPosRight);

            // crea il footer
            creaFooter(ctx, cb, 30, xPosLeft, xPosRight);

            // crea una nuova pagina
            doc.newPage();

            // rextovery le posizioni xLeft e xRight
            xPosLeft  -= 10;
            // Reached only when y fell below 200. Widening by 10 per side undoes the inner margins
            // the page builders apply, so the new header and frame use the same outer bounds as
            // the first page. The caller's own xPosLeft and xPosRight are copies and keep the
            // inner margins.
            xPosRight += 10;


            // imposta la posizioen iniziale
            yPosTop = creaHeader(cb, doc.top(), xPosLeft, xPosRight, ctx);


            // decernemta ulteriormente la coordinata y
            yPosTop -= 5;
            creaCornice(cb, yPosTop, xPosLeft, xPosRight);

            // Content resumes 10 points below the top of the new frame, the same gap the first
            // page leaves before the title.
            return yPosTop -= 10;

        }

        // At 200 points or more from the page bottom nothing is drawn and y comes back unchanged.
        // Below 200, the old page gets the footer at 30 and, only while y is still above 80, the
        // final message at 85. Then a new page gets a header and frame.
        return yPosTop;

    }


    /**
     * Ritorna la table contenente i dati relati alla persona diversa dall'utilizzatore
     * che ritira il veicolo
     *
     * @param verbale   Il verbale
     *
     * @return La tabella
     */
    private static PdfPTable getPersonaDiversaCheRitiraForContrattoTable(Verbale verbale) {

        PdfPTable personaDiversaCheRitiraTable = new PdfPTable(1);
        personaDiversaCheRitiraTable.setWidthPercentage(100f);
        personaDiversaCheRitiraTable.setHeaderRows(0);

        PdfPCell cell1 = new PdfPCell(new Phrase("Ritira la vettura la persona (solo se diversa da utilizzatore):", bfTablePayload));
        cell1.setBorder(Rectangle.NO_BORDER);
        cell1.setPaddingTop(5);
        personaDiversaCheRitiraTable.addCell(cell1);


        float columnWidth[] = {50, 50};
        PdfPTable nameTable = new PdfPTable(columnWidth);
        nameTable.setWidthPercentage(100f);

        String stringaPrimaParte = (verbale.hasPersonaDiversaCheRitira())?
                verbale.getPersonaDiversaCheRitira()
                        .getNomeECognome() : "____________________________";

        Chunk chunk1 = new Chunk("Sig. ", bfTablePayload);
        Chunk chunk2 = new Chunk(stringaPrimaParte, bfTablePayload);

        Phrase phrase = new Phrase();

        phrase.add(chunk1);
        phrase.add(chunk2);


        PdfPCell clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        nameTable.addCell(clienteColumn);


        stringaPrimaParte = (verbale.hasPersonaDiversaCheRitira() && verbale.getPersonaDiversaCheRitira().getNumeroPatente() != null
                && verbale.getPersonaDiversaCheRitira().getNumeroPatente().length() > 0)?verbale.getPersonaDiversaCheRitira().getNumeroPatente():"_________________";

        chunk1 = new Chunk("Patente nr. ", bfTablePayload);
        chunk2 = new Chunk(stringaPrimaParte, bfTablePayload);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        nameTable.addCell(clienteColumn);



        clienteColumn = new PdfPCell(nameTable);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setPaddingTop(2);
        // Each row is indented 15 points under the heading sentence.
        clienteColumn.setPaddingLeft(15);
        personaDiversaCheRitiraTable.addCell(clienteColumn);

        nameTable = new PdfPTable(columnWidth);
        nameTable.setWidthPercentage(100f);


        stringaPrimaParte = (verbale.hasPersonaDiversaCheRitira()
                && verbale.getPersonaDiversaCheRitira().getScadenzaPatente() != null)?
                SystemConstant.DATE_ONLY_ITALIAN_FORMATTER
                        .format(verbale.getPersonaDiversaCheRitira().getScadenzaPatente())
                        : "_________________";

        chunk1 = new Chunk("Scadenza: ", bfTablePayload);
        chunk2 = new Chunk(stringaPrimaParte, bfTablePayload);

        phrase = new Phrase();


        phrase.add(chunk1);
        phrase.add(chunk2);

        clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        nameTable.addCell(clienteColumn);

        // Issuer, domicile, comune and mobile are always blank lines to fill by hand. Only name,
        // licence number, expiry and phone come from the data.
        chunk1 = new Chunk("Rilasciata da: ", bfTablePayload);
        chunk2 = new Chunk("_________________", bfTablePayload);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        nameTable.addCell(clienteColumn);

        clienteColumn = new PdfPCell(nameTable);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setPaddingTop(2);
        clienteColumn.setPaddingLeft(15);
        personaDiversaCheRitiraTable.addCell(clienteColumn);



        nameTable  = new PdfPTable(columnWidth);
        nameTable.setWidthPercentage(100f);

        chunk1 = new Chunk("Domiciliato in: ", bfTablePayload);
        chunk2 = new Chunk("_________________", bfTablePayload);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        nameTable.addCell(clienteColumn);

        chunk1 = new Chunk("Comune: ", bfTablePayload);
        chunk2 = new Chunk("_________________", bfTablePayload);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        nameTable.addCell(clienteColumn);

        clienteColumn = new PdfPCell(nameTable);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setPaddingTop(2);
        clienteColumn.setPaddingLeft(15);
        personaDiversaCheRitiraTable.addCell(clienteColumn);


        nameTable  = new PdfPTable(columnWidth);
        nameTable.setWidthPercentage(100f);

        String telefono = (verbale.hasPersonaDiversaCheRitira() && verbale.getPersonaDiversaCheRitira().getTelefono() != null
                && verbale.getPersonaDiversaCheRitira().getTelefono().length() > 0) ? verbale.getPersonaDiversaCheRitira().getTelefono():"____________________";

        chunk1 = new Chunk("Tel.: ", bfTablePayload);
        chunk2 = new Chunk(telefono, bfTablePayload);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        nameTable.addCell(clienteColumn);

        chunk1 = new Chunk("Cel.: ", bfTablePayload);
        chunk2 = new Chunk("_________________", bfTablePayload);

        phrase = new Phrase();
        phrase.add(chunk1);
        phrase.add(chunk2);

        clienteColumn = new PdfPCell(phrase);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setBackgroundColor(BaseColor.WHITE);
        nameTable.addCell(clienteColumn);

        clienteColumn = new PdfPCell(nameTable);
        clienteColumn.setBorder(Rectangle.NO_BORDER);
        clienteColumn.setPaddingTop(2);
        clienteColumn.setPaddingLeft(15);
        personaDiversaCheRitiraTable.addCell(clienteColumn);


        return personaDiversaCheRitiraTable;

    }


    /**
     * Verifica se il contratto di ritiro o di consegna è di tipo NBT
     *
     * @param verbale   Il verbale
     */
    private static boolean isNBT(Verbale verbale) {
        RitiroVeicoloContratto rit = verbale.getAppuntamento().getRitiroVeicoloContratto();
        ConsegnaVeicoloContratto cons = verbale.getAppuntamento().getConsegnaVeicoloContratto();

        // A missing contract counts as not NBT, so either contract alone can make the result true.
        return (rit != null && rit.isContrattoNBT()) || (cons != null && cons.isContrattoNBT());
    }

}
