/*
 * Holds the song entries that Gson reads from a JSON "songs" key nested inside XL's data.
 * Equality, hashing and the text form rest on that list alone.
 */
package com.zendarix.payalnik.api.servers.xiami;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class XD {
	@SerializedName("songs")
	public List<XS> songs;

	/**
	 * Returns the field itself, so callers and this object share one list.
	 */
	public final List<XS> getSongs()
	{
		return songs;
	}

	public boolean equals(Object paramObject)
	{
		if (this == paramObject)
			return true;
		if (!(paramObject instanceof XD))
			return false;
		if (!Intrinsics.areEqual(songs, ((XD) paramObject).songs))
			return false;

		return true;
	}

	public int hashCode()
	{
		List<XS> localList = songs;
		return localList != null ? localList.hashCode() : 0;
	}

	public String toString()
	{
		StringBuilder localStringBuilder = new StringBuilder("XD(songs=");
		localStringBuilder.append(songs);
		localStringBuilder.append(")");
		return localStringBuilder.toString();
	}
}
