/*
 * Holds one song entry that Gson reads from JSON: song id, song name, album logo, artist name and
 * listen file link, each with a getter. It gives value equality, hashing and a text form over all
 * five fields. equals and hashCode use the same fields, so equal entries always hash alike.
 */
package com.zendarix.payalnik.api.servers.xiami;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class XS {
	@SerializedName("song_id")
	public final String songId;
	@SerializedName("song_name")
	public final String songName;
	@SerializedName("album_logo")
	public final String albumLogo;
	@SerializedName("artist_name")
	public final String artistName;
	@SerializedName("listen_file")
	public final String listenFile;

	/**
	 * Sets every field to an empty string. Gson builds objects through this no-argument
	 * constructor and only overwrites keys it finds, so absent keys keep these defaults instead of
	 * null.
	 */
	public XS()
	{
		songId = "";
		songName = "";
		albumLogo = "";
		artistName = "";
		listenFile = "";
	}

	public final String getArtistName()
	{
		return artistName;
	}

	public final String getSongId()
	{
		return songId;
	}

	public final String getListenFile()
	{
		return listenFile;
	}

	public final String getAlbumLogo()
	{
		return albumLogo;
	}

	public final String getSongName()
	{
		return songName;
	}

	/**
	 * Fields are compared in declaration order, and the first mismatch returns false.
	 * Intrinsics.areEqual treats two null strings as equal.
	 */
	public boolean equals(Object paramObject)
	{
		boolean res = true;

		if (this != paramObject)
		{
			if (!(paramObject instanceof XS))
				return false;
			paramObject = (XS)paramObject;
			if (!Intrinsics.areEqual(songId, ((XS) paramObject).songId))
				return false;
			if (!Intrinsics.areEqual(songName, ((XS) paramObject).songName))
				return false;
			if (!Intrinsics.areEqual(albumLogo, ((XS) paramObject).albumLogo))
				return false;
			if (!Intrinsics.areEqual(artistName, ((XS) paramObject).artistName))
				return false;
			if (!Intrinsics.areEqual(listenFile, ((XS) paramObject).listenFile))
				return false;
		}

		return res;
	}

	/**
	 * Combines songId, songName, albumLogo, artistName and listenFile in that order, multiplying
	 * by 31 between fields and counting null as 0. With the constructor defaults every "" hashes
	 * to 0, so the result is 0.
	 */
	public int hashCode()
	{
		int j = 0;
		String localString = songId;
		int k;
		if (localString != null) {
			k = localString.hashCode();
		}
		else {
			k = 0;
		}
		k *= 31;

		localString = songName;
		int m;
		if (localString != null) {
			m = localString.hashCode();
		}
		else {
			m = 0;
		}
		k = (k + m) * 31;

		localString = albumLogo;
		if (localString != null) {
			m = localString.hashCode();
		}
		else {
			m = 0;
		}
		k = (k + m) * 31;

		localString = artistName;
		if (localString != null) {
			m = localString.hashCode();
		}
		else {
			m = 0;
		}
		k = (k + m) * 31;

		localString = listenFile;
		if (localString != null) {
			j = localString.hashCode();
		}
		k += j;

		return k;
	}

	/**
	 * The labels are short forms, not the JSON key names.
	 */
	public String toString()
	{
		StringBuilder localStringBuilder = new StringBuilder("XS(id=");
		localStringBuilder.append(songId);
		localStringBuilder.append(", name=");
		localStringBuilder.append(songName);
		localStringBuilder.append(", logo=");
		localStringBuilder.append(albumLogo);
		localStringBuilder.append(", artist=");
		localStringBuilder.append(artistName);
		localStringBuilder.append(", link=");
		return localStringBuilder.append(listenFile).append(")").toString();
	}
}
