/*
 * Builds request URLs for the ringtone service: fixed endpoints for the category list and the hot,
 * top-download and newest lists, plus category, artist, author and keyword searches whose values
 * are URL-encoded as UTF-8. Every API URL already ends in a query string, so getPage can append
 * paging parameters with an ampersand.
 */
package com.taldavel.ring.task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WoraraHelper {
	public static final String getThumbnailURL(String imgPath) {
		return "http://s.ringtones.example/" + imgPath;
	}
	
	public static final String getCategoryListURL() {
		return "http://api.ringtones.example/category/list/?json=1";
	}
	
	/**
	 * 注意，cateName请从上方catelist获得
	 */
	public static final String getCategoryURL(String cateName) {
		return "http://api.ringtones.example/ringtone/search/?category=" + encURLString(cateName) + "&json=1";
	}
	
	public static final String getHotMusicURL() {
		return "http://api.ringtones.example/ringtone/hot/bb100/?json=1";
	}
	
	public static final String getWeeklyTopDownload() {
		return "http://api.ringtones.example/ringtone/hot/topdl/?json=1";
	}
	
	public static final String getLatestAdded() {
		return "http://api.ringtones.example/ringtone/hot/newest/?json=1";
	}
	
	// 分页：每页10条，start为页码
	public static final String getPage(String reqURL, int start) {
		// start is a zero-based page index: page 0 gives start=0 and page 2 gives start=20, each
		// with count=10.
		return reqURL + "&count=10&start=" + (start * 10);
	}
	
	// @param 写的是歌手名称
	public static final String getByArtistURL(String artist) {
		// Uses the same q parameter as getSearchURL, so an artist lookup is a keyword search on
		// the artist name.
		return "http://api.ringtones.example/ringtone/search/?q=" + encURLString(artist) + "&json=1";
	}
	
	// @param author 传作者名字
	public static final String getByAuthor(String author) {
		return "http://api.ringtones.example/ringtone/search/?author=" + encURLString(author) + "&json=1";
	}
	
	// @param 搜索关键字 比如 “Colder”
	public static final String getSearchURL(String keyword) {
		return "http://api.ringtones.example/ringtone/search/?q=" + encURLString(keyword) + "&json=1";
	}
	
	public static final String getRingtoneURL(String key) {
		// Unlike the search builders, the key is placed into the path without encoding, so it must
		// already be valid in a URL path.
		return "http://api.ringtones.example/ringtone/show/" + key + "?json=1";
	}
	
	// URL编码，失败时返回原字符串
	private final static String encURLString(String s) {
		// Every Java platform must support UTF-8, so the fallback to the raw string is not reached
		// in practice.
		String retval = s;
		try {
			retval = URLEncoder.encode(s,"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return retval;
	}
}
