/*
 * Declares the JNA mapping of the recoiqa library's session, execute, parameter and measure calls;
 * each call after IQA_Init takes the session number it returned.
 */
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;

/** JNA binding for the recoiqa native library. */
public interface RecoIQAAPI extends Library {
	/**
	 * Loaded once, when the interface is first used.
	 */
	static RecoIQAAPI INSTANCE = loadInstance();

	static RecoIQAAPI loadInstance() {
		return Native.loadLibrary("recoiqa", RecoIQAAPI.class);
	}

	int IQA_Init(String User, String Password);

	void IQA_Done(int Session);

	int IQA_Execute(int Session, com.sun.jna.Pointer hBitmap, int FormatNumber, String Options);

	int IQA_SetParameter(int Session, int ParameterId, int NewValue);

	int IQA_GetParameter(int Session, int ParameterId);

	int IQA_GetMeasure(int Session, int MeasureId, int Counter);

	/**
	 * Writes the name into the caller's buffer, which must be large enough.
	 */
	int IQA_GetMeasureName(int Session, int MeasureId, int Counter,
			Memory MeasureName);
}
