/*
 * Sends stdout and stderr to pdfocrx.log in the Logs folder under the LibraryDirectory system
 * property. It then logs startup details and runs PDF2TXT.main with the same arguments on the
 * Swing event thread.
 */
package pelredex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import pdfocrx.PDF2TXT;

public class Main {

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) throws IOException {
        PrintStream ps = null;
        
        File log = new File(System.getProperty("LibraryDirectory") + "/Logs", "pdfocrx.log");

        try {
            // A failure here is only printed, so the stream opened below may still fail.
            log.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        }


    	try {
	        // FileOutputStream without append truncates the log, so each run starts a fresh file.
	        ps = new PrintStream(new FileOutputStream(log));  
	        System.setErr(ps);
	        System.setOut(ps);
    	}
        catch (Exception e) {
        	// If the redirect fails, later output stays on the original console streams.
        	Logger.getLogger(PDF2TXT.class.getName()).log(Level.SEVERE, null, e);
        }

        System.out.println("Starting PDF OCR X");
        System.out.println("Working directory: " + new File(".").getCanonicalPath());
        System.out.println("Java Library Path: "
                           + System.getProperty("java.library.path"));
        
        SwingUtilities.invokeLater(new Runnable() {
            
            public void run() {
                PDF2TXT.main(args);
            }
        });
        
    }
}
