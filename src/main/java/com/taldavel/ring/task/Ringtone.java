/*
 * A plain, mutable record passed between the tasks and the screens. Each producer fills only the
 * fields it reads from its JSON, so the other fields can stay null or 0.
 */
package com.taldavel.ring.task;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * One ringtone as the server describes it; mBmp holds its thumbnail once ThumbnailTask has it.
 */
public class Ringtone {
	public String mKey;
	public String mTitle;
	public String mArtist;
	public String mAuthor;
	public String mCategory;
	public int mRating;
	public int mDownloads;
	public int mSize;
	public String mLink;
	public String mThumbnail;
	public Date mDate;
	public Bitmap mBmp;
}
