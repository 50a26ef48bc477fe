/*
 * A lazily created singleton Observable that holds the latest user photo bitmap.
 * notifyPhotoChanged stores the bitmap, marks the state changed, then pushes the bitmap to each
 * registered Observer.
 */
package com.atm.idea.util;

import android.graphics.Bitmap;

import java.util.Observable;

public class UserPhotoObservable extends Observable{
	private static UserPhotoObservable sPhotoObservable;
	
	private Bitmap mNewPhoto;
	
	public static synchronized UserPhotoObservable getInstance(){
		if(sPhotoObservable==null){
			sPhotoObservable = new UserPhotoObservable();
		}
		return sPhotoObservable;
	}
	
	private UserPhotoObservable(){
		
	}
	
	public Bitmap getNewPhoto(){
		return mNewPhoto;
	}
	
	public void setNewPhoto(Bitmap bitmap){
		this.mNewPhoto = bitmap;
	}
	
	public void notifyPhotoChanged(Bitmap bitmap){
		setNewPhoto(bitmap);
		// setChanged must come first, because Observable.notifyObservers does nothing unless the
		// changed flag is set.
		setChanged();
		notifyObservers(bitmap);
	}
	
}
