/*
 * Shows a small Swing dialog with a label and a 0–100 percent bar, driven by text lines read from
 * one TCP client on port 4433. The constructor builds the dialog and shows it on the event thread.
 * Main then accepts a single connection and, for each "percent|text" line, posts a bar and label
 * update back to the event thread.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class Progress {

    public JProgressBar progressBar;
    public JLabel label;
    public static ServerSocket socket;
    public JDialog dialog = new JDialog();

    public Progress() {

		dialog.setSize(400, 160);
		label = new JLabel("Converting PDF to Text");
		label.putClientProperty("html.disable", Boolean.TRUE);
		label.setBounds(20, 20, 360, 20);
		progressBar = new JProgressBar(0, 100);
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				progressBar.setValue(0);

				progressBar.setStringPainted(true);
				progressBar.setBounds(20, 60, 360, 20);

				// A null layout lets the setBounds calls on the label and bar place them directly.
				dialog.getContentPane().setLayout(null);
				dialog.getContentPane().add(label);
				dialog.getContentPane().add(progressBar);

				dialog.setVisible(true);
			}
		});
    }

    public static void main(String[] args) throws Exception {

		Progress p = new Progress();

		try {
			socket = new ServerSocket(4433);
			Socket server = socket.accept();

			String line = "";
			DataInputStream in = new DataInputStream(server.getInputStream());
			// Each line is "<percent>|<label text>"; "." ends the stream, a percent of -1 quits
			while ((line = in.readLine()) != null && !line.equals(".")) {
				System.out.println(line);
				String[] parts = line.split("\\|");
				// A first field of exactly "-1" exits at once, even when no text part follows.
				if("-1".equals(parts[0])) System.exit(0);
				System.out.println(parts[0]);
				if (parts.length < 2) continue;
				int percent;
				try {
					percent = Integer.parseInt(parts[0].trim());
				} catch (NumberFormatException e) {
					// A percent that is not an integer skips the line without changing the
					// display.
					continue;
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The value is clamped to the bar's range, so 150 shows as 100 and -5 as
						// 0.
						p.progressBar.setValue(Math.max(0, Math.min(100, percent)));
						p.label.setText(parts[1]);
					}
				});
			}
			server.close();
		} catch(IOException e) {
			System.out.println("Could not listen on 4433");
			System.exit(-1);
		}
		System.exit(0);
    }
}
