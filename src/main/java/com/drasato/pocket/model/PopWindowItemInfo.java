/*
 * Holds an image resource id and an int title, both given to the constructor.
 */
package com.drasato.pocket.model;

public class PopWindowItemInfo {
	public int ImgResId;
	public int title;
    public PopWindowItemInfo(int ImgResId,int title){
    	this.ImgResId = ImgResId;
		this.title = title;
    }
}
