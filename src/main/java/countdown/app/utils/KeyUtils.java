/*
 * Holds the string keys used to read image and Facebook response fields, such as image sizes and
 * URLs, albums, photos and their counts, sources, pictures and start times. Some constants share a
 * value, such as ID and FACEBOOK_ID or DATA and FACEBOOK_ALBUM_DATA, so they read the same field.
 */
package countdown.app.utils;

public class KeyUtils {

    public static final String DATA = "data";
    public static final String ID = "id";

    // Images
    public static final String IMAGES = "images";
    public static final String THUMBNAIL_RESOLUTION = "thumbnail";
    public static final String STANDARD_RESOLUTION = "standard_resolution";
    public static final String IMAGE_URL = "url";

    // Facebook
    public static final String FACEBOOK_ID = "id";
    public static final String FACEBOOK_NAME = "name";
    public static final String FACEBOOK_ALBUM = "albums";
    public static final String FACEBOOK_ALBUM_NAME = "name";
    public static final String FACEBOOK_ALBUM_COVER_PHOTO = "cover_photo";
    public static final String FACEBOOK_ALBUM_DATA = "data";

    // Photo
    public static final String FACEBOOK_PHOTOS = "photos";
    public static final String FACEBOOK_PHOTOS_COUNT = "count";


    public static final String FACEBOOK_SOURCE = "source";
    public static final String FACEBOOK_PICTURE = "picture";
    public static final String FACEBOOK_START_TIME = "start_time";
}
