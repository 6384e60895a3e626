/*
 * Runs Main_IQA end to end under X: each test puts data on the clipboard with xclip, starts main
 * on its own thread, and reads the message of the first dialog shown. One test checks the reported
 * measurements of a drawn bitmap and that recoiqa.dll is rewritten; the other checks the text-only
 * case.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

public class Main_IQATest {
	/** Puts the file on the X clipboard as the given type. */
	private static void clip(File file, String type) throws Exception {
		// waitFor blocks until xclip exits; its exit status is ignored.
		new ProcessBuilder("xclip", "-selection", "clipboard", "-t", type, "-i", file.getPath()).start().waitFor();
	}

	/** Runs the program, and gives the message of the dialog that it opens, once closed. */
	private static String report() throws Exception {
		Thread main = new Thread(() -> Main_IQA.main(new String[0]));
		main.start();
		while (true) {
			// The only exit is the return, so a missing dialog is caught by the test timeout.
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()) {
					JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					window.dispose();
					main.join();
					return (String) pane.getMessage();
				}
		}
	}

	@Test(timeout = 60000)
	public void reportsTheClipboardImage() throws Exception {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		// White bars on black leave rows 40–44 dark: 5×200 of 20000 pixels is 50 per mille.
		image.getGraphics().fillRect(0, 0, 200, 40);
		image.getGraphics().fillRect(0, 45, 200, 55);
		File bmp = File.createTempFile("picture", ".bmp");
		ImageIO.write(image, "bmp", bmp);
		clip(bmp, "image/bmp");
		File dll = new File("recoiqa.dll");
		// Deleting first makes the length check show the program wrote the file.
		dll.delete();
		String report = report();
		assertTrue(report, report.contains("Dark pixels per mille = 50\nTop margin = 40\nBottom margin = 55\nLeft margin = 0\n"
				+ "Right margin = 0\nHorizontal streaks = 1\nLeft = 0\nTop = 40\nRight = 199\nBottom = 44\nVertical streaks = 0\n"));
		assertTrue(report, report.endsWith("Blank rows = 95\nBlank columns = 0\nDarkest row = 40\nDarkest column = 0\n"));
		assertEquals(new File("stubs/recoiqa.dll").length(), dll.length());
	}

	@Test(timeout = 60000)
	public void saysWhenNoImageIsOnTheClipboard() throws Exception {
		clip(new File("README.md"), "text/plain");
		assertEquals("Unable to paste DIB from clipboard ", report());
	}
}
