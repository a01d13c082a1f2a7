/*
 * Wraps the XD object that Gson reads from a JSON "data" key, which in turn holds the songs.
 * Equality, hashing and the text form all defer to that nested object.
 */
package com.zendarix.payalnik.api.servers.xiami;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class XL {
	@SerializedName("data")
	public XD data;

	public final XD getData()
	{
		return data;
	}

	public boolean equals(Object paramObject)
	{
		if (this == paramObject)
			return true;
		if (!(paramObject instanceof XL))
			return false;
		if (!Intrinsics.areEqual(data, ((XL) paramObject).data))
			return false;

		return true;
	}

	public int hashCode()
	{
		XD localXD = data;
		// A null data object hashes to 0, in line with equals treating two nulls as equal.
		return localXD != null ? localXD.hashCode() : 0;
	}

	public String toString()
	{
		StringBuilder localStringBuilder = new StringBuilder("XL(data=");
		localStringBuilder.append(data);
		localStringBuilder.append(")");
		return localStringBuilder.toString();
	}
}
