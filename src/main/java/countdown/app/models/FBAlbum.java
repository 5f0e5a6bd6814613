/*
 * Mutable holder for an album's name, cover photo link, count and photo list.
 */
package countdown.app.models;

import java.util.ArrayList;
import java.util.List;

public class FBAlbum {
	private String mAlbumName = null, mAlbumCoverPhoto = null;
	/**
	 * The count is set on its own and is not kept in step with the photo list size.
	 */
	private int mCount;
	/**
	 * Starts as an empty list, so it is null only if setPhotos is given null; the getter returns
	 * this same list, so callers who change it change the album.
	 */
	private List<FBPhoto> mAlbumPhots = new ArrayList<FBPhoto>();

	public String getName(){
		return this.mAlbumName;
	}

	public void setName(String mAlbumName){
		this.mAlbumName = mAlbumName;
	}

	public String getCoverPhoto(){
		return this.mAlbumCoverPhoto;
	}

	public void setCoverPhoto(String coverPhotoUrl){
		this.mAlbumCoverPhoto = coverPhotoUrl;
	}

	public int getCount(){
		return this.mCount;
	}		

	public void setCount(int mCount){
		this.mCount = mCount;
	}

	public List<FBPhoto> getPhotos(){
		return this.mAlbumPhots;
	}	

	public void setPhotos(List<FBPhoto> albumPhotos){
		this.mAlbumPhots = albumPhotos;
	}	
}
