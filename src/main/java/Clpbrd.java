import com.sun.jna.Library;
import com.sun.jna.Native;

/** JNA binding for the clipboard calls of user32. */
public interface Clpbrd extends Library {
	/**
	 * Loaded once, when the interface is first used, from user32.
	 */
	static Clpbrd INSTANCE = Native.loadLibrary("user32", Clpbrd.class);

	boolean IsClipboardFormatAvailable(int Format);

	boolean OpenClipboard(int hWndNewOwner);

	com.sun.jna.Pointer GetClipboardData(int Format);

	boolean CloseClipboard();
}
