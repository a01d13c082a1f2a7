/*
 * Holds one track entry that Gson reads from JSON: artist name, album image, duration, audio
 * download link, track name and id. It gives value equality, hashing and a text form over all six
 * fields. equals and hashCode use the same fields, so equal entries always hash alike.
 */
package com.zendarix.payalnik.api.servers.jamendo;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class JMSObject {
	@SerializedName("artist_name")
	public final String artistName;
	@SerializedName("album_image")
	public final String albumImage;
	@SerializedName("duration")
	public final int duration;
	@SerializedName("audiodownload")
	public final String audioDownload;
	@SerializedName("name")
	public final String name;
	@SerializedName("id")
	public final String id;

	/**
	 * Sets every string to empty and duration to zero. Gson builds objects through this
	 * no-argument constructor and only overwrites keys it finds, so absent keys keep these
	 * defaults instead of null.
	 */
	public JMSObject()
	{
		artistName = "";
		albumImage = "";
		duration = 0;
		audioDownload = "";
		name = "";
		id = "";
	}

	/**
	 * Fields are compared in declaration order, and the first mismatch returns false. Strings go
	 * through Intrinsics.areEqual, so two nulls count as equal.
	 */
	public boolean equals(Object paramObject)
	{
		boolean res = true;

		if (this != paramObject)
		{
			if (!(paramObject instanceof JMSObject)) {
				return false;
			}
			paramObject = (JMSObject)paramObject;
			if (!Intrinsics.areEqual(artistName, ((JMSObject) paramObject).artistName))
				return false;
			if (!Intrinsics.areEqual(albumImage, ((JMSObject) paramObject).albumImage)) {
				return false;
			}
			if (duration != ((JMSObject) paramObject).duration)
				return false;
			if (!Intrinsics.areEqual(audioDownload, ((JMSObject) paramObject).audioDownload))
				return false;
			if (!Intrinsics.areEqual(name, ((JMSObject) paramObject).name))
				return false;
			if (!Intrinsics.areEqual(id, ((JMSObject) paramObject).id))
				return false;
		}

		return res;
	}

	/**
	 * Combines the fields in declaration order with the multiply-by-31 scheme, counting a null
	 * string as 0. With the constructor defaults every string hashes to 0 and duration is 0, so
	 * each step gives 0 and the result is 0.
	 */
	public int hashCode()
	{
		int j = 0;
		String localString = artistName;
		int k;
		if (localString != null) {
			k = localString.hashCode();
		}
		else {
			k = 0;
		}
		k *= 31;

		localString = albumImage;
		int m;
		if (localString != null) {
			m = localString.hashCode();
		}
		else {
			m = 0;
		}
		k = ((k + m) * 31 + duration) * 31;

		localString = audioDownload;
		if (localString != null) {
			m = localString.hashCode();
		}
		else {
			m = 0;
		}
		k = (k + m) * 31;

		localString = name;
		if (localString != null) {
			m = localString.hashCode();
		}
		else {
			m = 0;
		}
		k = (k + m) * 31;

		localString = id;
		if (localString != null) {
			j = localString.hashCode();
		}
		k += j;

		return k;
	}

	/**
	 * The labels are short forms, not the JSON key names, so this text cannot be fed back to Gson.
	 */
	public String toString()
	{
		StringBuilder localStringBuilder = new StringBuilder("JMSObject(artist=");
		localStringBuilder.append(artistName);
		localStringBuilder.append(", image=");
		localStringBuilder.append(albumImage);
		localStringBuilder.append(", duration=");
		localStringBuilder.append(duration);
		localStringBuilder.append(", audiodownload=");
		localStringBuilder.append(audioDownload);
		localStringBuilder.append(", name=");
		localStringBuilder.append(name);
		localStringBuilder.append(", id=");
		return localStringBuilder.append(id).append(")").toString();
	}
}
