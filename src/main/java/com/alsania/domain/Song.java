/*
 * Builds Song objects from the "songlist" array of a reply; fields are set only in parseList,
 * which reads id, name and author per entry.
 */
package com.alsania.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可点的歌曲或舞蹈
 */
public class Song {
	private int id;
	private String name;
	private String author;

	/**
	 * Reads the "songlist" array of the reply's data; a missing array gives an empty list.
	 */
	public static ArrayList<Song> parseList(JSONObject jsonObject) {
		ArrayList<Song> songs = new ArrayList<Song>();
		JSONArray array = jsonObject.optJSONArray("songlist");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				// Entries that are not objects are skipped, so the list can be shorter than the
				// array.
				if (obj == null) {
					continue;
				}
				Song song = new Song();
				song.id = obj.optInt("id");
				// optString turns a missing name or author into an empty string, not null.
				song.name = obj.optString("name");
				song.author = obj.optString("author");
				songs.add(song);
			}
		}
		return songs;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}
}
