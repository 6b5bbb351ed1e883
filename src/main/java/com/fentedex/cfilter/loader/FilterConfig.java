/*
 * Holder for a filter's sentence JSON and its vertex and fragment sources, filled by FilterLoader.
 */
package com.fentedex.cfilter.loader;

public class FilterConfig
{
	String sentencesJson,vertexSource,fragmentSource;
}
