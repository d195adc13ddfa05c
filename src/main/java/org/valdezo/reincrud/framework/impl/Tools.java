/*
 * Small string helpers for joining strings with a delimiter and for splitting a delimited path at
 * its last delimiter.
 */
package org.valdezo.reincrud.framework.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class Tools
{
	public static String implode(Collection<String> strings, String delimiter)
	{
		// A null or empty collection gives null, not an empty string.
		if(strings == null || strings.size() < 1) return null;
		
		StringBuilder sb = new StringBuilder();
		delimiter = (delimiter == null?"":delimiter);
		
		for(String string:strings)
		{
			sb.append(string);
			sb.append(delimiter);
		}
		
		// Removes the delimiter appended after the last element: with ["a","b"] and "," the
		// builder holds "a,b," and becomes "a,b".
		sb.delete(sb.length()-delimiter.length(), sb.length());
		
		return sb.toString();
	}
	
	public static String removeLastElement(String path, String delimiter)
	{
		// A null path, a null or empty delimiter, or a path without the delimiter comes back
		// unchanged.
		if(path == null || delimiter == null || delimiter.length() < 1 || !path.contains(delimiter)) return path;
		
		// The delimiter is quoted, so "." splits at dots. For "a/b/c" with "/" the result is "a/b".
		List<String> asList = new ArrayList<String>(Arrays.asList(path.split(Pattern.quote(delimiter))));
		
		asList.remove(asList.size() -1);
		
		return implode(asList, delimiter);
	}
	
	public static String getLastElement(String path, String delimiter)
	{
		if(path == null || delimiter == null || delimiter.length() < 1 || !path.contains(delimiter)) return path;
		
		String[] asList = path.split(Pattern.quote(delimiter));
		
		// For "a/b/c" and "/" this returns "c"; split drops trailing empty strings, so "a/b/" also
		// gives "b".
		return asList[asList.length -1];
	}
}
