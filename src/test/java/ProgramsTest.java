/*
 * Runs the programs as separate JVMs on this test's classpath, with LibraryDirectory set to the
 * temporary folder, and checks what they leave behind: the log, the text file, progress lines on
 * port 4433 and standard output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Process start(String main, String arg) throws IOException {
        return new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "-DLibraryDirectory=" + tmp.getRoot(), main, arg).start();
    }

    static String read(InputStream in) {
        // The "\A" delimiter makes the whole stream a single token, so this returns everything up
        // to end of stream.
        return new Scanner(in).useDelimiter("\\A").next();
    }

    String ocr(File pdf) throws Exception {
        // Creates Logs before the child runs so it has somewhere to log; newFolder fails if Logs
        // exists, so each test may call ocr only once.
        File log = new File(tmp.newFolder("Logs"), "pdfocrx.log");
        // Exit code 0 is expected even when the PDF is missing.
        assertEquals(0, start("pelredex.Main", pdf.getPath()).waitFor());
        return new String(Files.readAllBytes(log.toPath()));
    }

    @Test
    public void convertsScannedPagesInOrderAndReportsProgress() throws Exception {
        File pdf = tmp.newFile("scan.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (String word : new String[] {"First", "Second"}) {
                // 850 by 1100 pixels is drawn onto a 612 by 792 point page, so rendering at 300
                // DPI gives 2550 by 3300 pixels, with large text OCR can read.
                BufferedImage image = new BufferedImage(850, 1100, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, 850, 1100);
                g.setColor(Color.BLACK);
                g.setFont(g.getFont().deriveFont(60f));
                g.drawString(word + " page", 100, 200);
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.drawImage(LosslessFactory.createFromImage(doc, image), 0, 0, 612, 792);
                }
            }
            doc.save(pdf);
        }
        // Listening before the run lets the child's connection wait in the backlog until accept
        // after it exits; two pages give 100*1/2 = 50 and 100*2/2 = 100.
        try (ServerSocket listener = new ServerSocket(4433)) {
            assertTrue(ocr(pdf).contains("Java Library Path: "));
            assertEquals("50|Page 1 of 2\n100|Page 2 of 2\n", read(listener.accept().getInputStream()));
        }
        String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "scan.txt").toPath()));
        // (?s) lets .* cross line breaks, so this checks page order.
        assertTrue(text, text.matches("(?s).*First page.*Second page.*"));
    }

    @Test
    public void missingPdfIsLoggedAndLeavesNoText() throws Exception {
        assertTrue(ocr(new File(tmp.getRoot(), "missing.pdf")).contains("missing.pdf"));
        assertFalse(new File(tmp.getRoot(), "missing.txt").exists());
    }

    @Test
    public void progressEchoesLinesUntilMinusOne() throws Exception {
        Process p = start("Progress", "");
        Socket socket = null;
        // Polls every 100 ms until Progress listens or exits.
        while (socket == null && p.isAlive()) {
            try {
                socket = new Socket("localhost", 4433);
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        socket.getOutputStream().write("40|Page 2 of 5\n70\nx|not a number\n-1\nafter\n".getBytes());
        socket.close();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        // Each line is echoed, then its text before "|" again; "-1" is echoed once and ends the
        // run, so "after" never appears.
        assertEquals("40|Page 2 of 5\n40\n70\n70\nx|not a number\nx\n-1\n", read(p.getInputStream()));
    }
}
