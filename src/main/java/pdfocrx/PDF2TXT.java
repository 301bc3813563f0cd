package pdfocrx;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import net.sourceforge.tess4j.Tesseract;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDF2TXT {

    public static void main(String[] args) {
        File pdf = null;
        if (args.length > 0) {
            pdf = new File(args[0]);
        } else {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) pdf = chooser.getSelectedFile();
        }
        if (pdf != null) convert(pdf);
        System.exit(0);
    }

    // Reads every page by OCR and writes the text beside the PDF, reporting each page to the
    // Progress dialog on port 4433 when one listens.
    static void convert(File pdf) {
        File txt = new File(pdf.getParentFile(), pdf.getName().replaceFirst("(?i)\\.pdf$", "") + ".txt");
        PrintStream progress = null;
        try {
            progress = new PrintStream(new Socket("localhost", 4433).getOutputStream(), true);
        } catch (IOException e) {
            // No dialog: convert without progress.
        }
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            PDFRenderer renderer = new PDFRenderer(doc);
            Tesseract tesseract = new Tesseract();
            StringBuilder text = new StringBuilder();
            int n = doc.getNumberOfPages();
            for (int i = 1; i <= n; i++) {
                text.append(tesseract.doOCR(renderer.renderImageWithDPI(i - 1, 300)));
                if (progress != null) progress.println(100 * i / n + "|Page " + i + " of " + n);
            }
            // Written only once every page is read, so a failure leaves no text file.
            Files.write(txt.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progress != null) progress.close();
    }
}
