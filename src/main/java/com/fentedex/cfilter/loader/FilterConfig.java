package com.fentedex.cfilter.loader;

public class FilterConfig
{
	String filterName,vertexSource,fragmentSource;
}
