/*
 * Holds the track entries that Gson reads from a JSON "results" array. Equality, hashing and the
 * text form all rest on that one list, and a null list is handled by each.
 */
package com.zendarix.payalnik.api.servers.jamendo;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class JMSList {
	@SerializedName("results")
	public ArrayList<JMSObject> results;

	public boolean equals(Object paramObject)
	{
		if (this == paramObject)
			return true;
		if (!(paramObject instanceof JMSList))
			return false;
		if (!Intrinsics.areEqual(results, ((JMSList) paramObject).results))
			return false;

		return true;
	}

	public int hashCode()
	{
		ArrayList<JMSObject> localArrayList = results;
		// A null list hashes to 0, which fits equals, where Intrinsics.areEqual treats two null
		// lists as equal.
		return localArrayList != null ? localArrayList.hashCode() : 0;
	}

	public String toString()
	{
		StringBuilder localStringBuilder = new StringBuilder("JMSList(result=");
		localStringBuilder.append(results);
		localStringBuilder.append(")");
		return localStringBuilder.toString();
	}
}
