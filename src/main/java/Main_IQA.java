/*
 * Reads a bitmap from the Windows clipboard, runs the recoiqa native image analysis on it and
 * shows every reported flag and measure in a message dialog. main first adds the jar's folder to
 * the JNA library path and copies the bundled DLL into the working directory. Only then does it
 * touch RecoIQAAPI.INSTANCE, whose first use loads the library. One session from IQA_Init serves
 * all later calls and is released by IQA_Done.
 */
import com.sun.jna.Memory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.CodeSource;

import javax.swing.JOptionPane;

public class Main_IQA {
	/**
	 * Windows clipboard format number for a device-independent bitmap.
	 */
	private static final int CF_DIB = 8;
	/**
	 * Cached class, filled by whichever of extractDLL or main needs it first.
	 */
	static Class mainClass;

	/**
	 * Copies the bundled /recoiqa.dll resource to ./recoiqa.dll byte by byte, only when that file
	 * is absent; any exception is printed and true is still returned.
	 */
	private static boolean extractDLL() {
		try {
			Class c = Main_IQA.mainClass;
			if (c == null) {
				try {
					c = mainClass = Class.forName("Main_IQA");
				} catch (java.lang.ClassNotFoundException x) {
					throw new java.lang.NoClassDefFoundError(
							x.getMessage());
				}
			}
			InputStream in = c.getResourceAsStream("/recoiqa.dll");
			File fileOut = new File("./recoiqa.dll");
			if (!fileOut.exists()) {
				DataOutputStream writer =
					new DataOutputStream(new FileOutputStream(fileOut));
				int oneChar = 0;
				while ((oneChar = in.read()) != -1)
					writer.write(oneChar);
				writer.close();
			} else
				System.out.println("RECOIQA.dll --> exported");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public static void main(String[] args) {
		Class c = Main_IQA.mainClass;
		if (c == null) {
			try {
				c = mainClass = Class.forName("Main_IQA");
			} catch (java.lang.ClassNotFoundException x) {
				throw new java.lang.NoClassDefFoundError(
						x.getMessage());
			}
		}
		CodeSource codeSource = c.getProtectionDomain().getCodeSource();

		// Failures while building the library path are ignored and the program goes on.
		try {
			String libpath = System.getProperty("jna.library.path");

			// The folder holding the running jar or class directory is placed before the old path
			// value.
			File jarFile = new File(codeSource.getLocation().toURI().getPath());
			String jarDir = jarFile.getParentFile().getPath();

			jarDir = jarDir + ";" + libpath;
			System.setProperty("jna.library.path", jarDir);
			libpath = System.getProperty("jna.library.path");

			System.out.println("jna library path --> " + libpath);
			System.out.println("jar         path --> " + jarDir);
		} catch (Exception e) {
		}
		extractDLL();
		// Must follow extractDLL, since this first access loads the library.
		RecoIQAAPI dlltest = RecoIQAAPI.INSTANCE;
		Clpbrd dllClpbrd = Clpbrd.INSTANCE;
		// One 512-byte native buffer is reused for every name; getString(0) reads it up to its
		// terminating NUL.
		Memory buffer = new Memory(512);
		int IQAsession = dlltest.IQA_Init("demo", "demo");
		com.sun.jna.Pointer hBitmap = null;
		String report;
		if (dllClpbrd.IsClipboardFormatAvailable(CF_DIB)) {
			dllClpbrd.OpenClipboard(0);
			// The handle stays owned by the clipboard, so it is analysed before CloseClipboard.
			hBitmap = dllClpbrd.GetClipboardData(CF_DIB);
			dlltest.IQA_Execute(IQAsession, hBitmap, 0, null);
			dllClpbrd.CloseClipboard();

			report = "*** FLAGS ***\n";
			// Flags use ids 1 to 16 with entry index 0.
			for (int measureId = 1; measureId <= 16; measureId++) {
				dlltest.IQA_GetMeasureName(IQAsession, measureId, 0, buffer);
				String MeasureName = buffer.getString(0);
				int MeasureValue = dlltest.IQA_GetMeasure(IQAsession, measureId, 0);
				report += MeasureName + " = " + MeasureValue + "\n";
			}
			report += "\n *** MEASURES ***\n";
			for (int measureId = 100; measureId <= 139; measureId++) {
				dlltest.IQA_GetMeasureName(IQAsession, measureId, 0, buffer);
				String MeasureName = buffer.getString(0);
				int MeasureValue = dlltest.IQA_GetMeasure(IQAsession, measureId, 0);
				report += MeasureName + " = " + MeasureValue + "\n";
				// Entries are read at indexes 0 to count-1. For example, at 114 the entries use
				// 115 to 118, then measureId becomes 118 and the loop's increment moves on to 119,
				// the next count.
				if (measureId == 114 || measureId == 119 || measureId == 124 || measureId == 129) {
					// These measures hold an entry count; each entry has the next four measures
					int Counter = MeasureValue;
					for (int j = 0; j < Counter; j++) {
						dlltest.IQA_GetMeasureName(IQAsession, measureId + 1,
								j, buffer);
						MeasureName = buffer.getString(0);
						MeasureValue = dlltest.IQA_GetMeasure(IQAsession,
								measureId + 1, j);

						report += MeasureName + " = " + MeasureValue + "\n";

						dlltest.IQA_GetMeasureName(IQAsession, measureId + 2,
								j, buffer);
						MeasureName = buffer.getString(0);
						MeasureValue = dlltest.IQA_GetMeasure(IQAsession,
								measureId + 2, j);
						report += MeasureName + " = " + MeasureValue + "\n";

						dlltest.IQA_GetMeasureName(IQAsession, measureId + 3,
								j, buffer);
						MeasureName = buffer.getString(0);
						MeasureValue = dlltest.IQA_GetMeasure(IQAsession,
								measureId + 3, j);
						report += MeasureName + " = " + MeasureValue + "\n";

						dlltest.IQA_GetMeasureName(IQAsession, measureId + 4,
								j, buffer);
						MeasureName = buffer.getString(0);
						MeasureValue = dlltest.IQA_GetMeasure(IQAsession,
								measureId + 4, j);
						report += MeasureName + " = " + MeasureValue + "\n";
					}
					measureId += 4;
				}
			}
		} else
			report = "Unable to paste DIB from clipboard ";
		// The dialog is modal, so the session is released only after the user closes it.
		JOptionPane.showMessageDialog(null, report);
		dlltest.IQA_Done(IQAsession);
	}
}
