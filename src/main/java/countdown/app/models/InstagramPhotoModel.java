/*
 * Holds two links to one photo, a thumbnail and a standard size, set once in the constructor, with
 * no setters.
 */
package countdown.app.models;

public class InstagramPhotoModel {
	private String mThumbnailURL, mStandardURL;
	
	public InstagramPhotoModel(String thumbnailURL, String standardURL){
		mThumbnailURL = thumbnailURL;
		mStandardURL = standardURL;
	}
	
	public String getThumbnailURL(){
		return mThumbnailURL;
	}
	
	public String getStandardURL(){
		return mStandardURL;
	}
	
}
