package countdown.app.models;

public class FBPhoto {
	private String mPhotoId, mPhotoUrl, mPhotoSource;
	
	/**
	 * The second argument is stored as the URL; the source stays null until set.
	 */
	public FBPhoto(String photoId, String photoName){
		this.mPhotoId = photoId;
		this.mPhotoUrl = photoName;
	}
	
	public FBPhoto(){
		
	}
	
	public String getId(){
		return this.mPhotoId;
	}
	
	public void setId(String id){
		this.mPhotoId = id;
	}
	
	public String getUrl(){
		return this.mPhotoUrl;
	}
	
	public void setUrl(String url){
		this.mPhotoUrl = url;
	}	
	
	public String getSource(){
		return this.mPhotoSource;
	}
	
	public void setSource(String source){
		this.mPhotoSource = source;
	}
	
	/**
	 * Two photos are equal when their ids match, so list lookups such as contains or remove match
	 * on id alone; anything else, or a photo without an id, is not equal.
	 */
	@Override
	public boolean equals(Object obj){
		if (!(obj instanceof FBPhoto)) return false;
		FBPhoto pic = (FBPhoto)obj;
		return (pic.getId() != null && pic.getId().equals(this.mPhotoId))?true:false;
	}

	@Override
	public int hashCode(){
		return mPhotoId != null ? mPhotoId.hashCode() : 0;
	}
}
