/*
 * Fixed string keys plus two distinct request codes, 0 for camera and 1 for gallery, shared across
 * the image filter code.
 */
package countdown.app.imagefilter;

public class Constants {
	public static final String KEY_BITMAP = "a1";
	public static final String KEY_URL = "a2";
	public static final String KEY_EFFECTS_LIST = "a3";
	public static final String KEY_SOURCE_ID = "a5";
	
	public static final String EXTRA_KEY_IMAGE_SOURCE = "e1";
	public static final String EXTRA_KEY_EFFECT = "e2";
	
	
	
	/**
	 * The codes differ so a result handler can tell which request it answers.
	 */
	public static final int REQUEST_CAMERA = 0;
	public static final int REQUEST_GALLERY = 1;
}
