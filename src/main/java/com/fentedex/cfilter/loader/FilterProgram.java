/*
 * A GlFilter whose behaviour comes from sentences parsed from JSON at construction and applied to
 * a shared FilterContext in onInit, once the program id is known. The sentences fill the context
 * with tasks, size listeners and typed parameter values, and the draw, size and destroy hooks
 * replay those lists. Public accessors block in awaitReady until onInit has run.
 */
package com.fentedex.cfilter.loader;

import com.fentedex.cfilter.filter.gpu.GlFilter;
import com.fentedex.cfilter.gl.node.UniformType;
import com.fentedex.cfilter.sentence.FilterContext;
import com.fentedex.cfilter.sentence.SentenceList;
import com.fentedex.cfilter.sentence.SizeListener;

import java.util.HashMap;
import java.util.Map;

public class FilterProgram extends GlFilter
{
	private SentenceList sentences;
	private FilterContext context=new FilterContext();
	private Map<String,UniformType> parameters=new HashMap<String,UniformType>();
	private boolean ready=false;
	
	public FilterProgram(FilterConfig config)
	{
		this(config.sentencesJson,config.vertexSource,config.fragmentSource);
	}
	public FilterProgram(String json,String vertex,String fragment)
	{
		super(vertex,fragment);
		sentences=new SentenceList(json);
	}
	
	private boolean hasTypedValue(String key,Class<?> type)
	{
		awaitReady();
		// True only when key is a declared parameter and its stored value's class equals type
		// exactly: a Float value matches Float.class but not Number.class. A key present in
		// parameterMap but absent from values throws NullPointerException here.
		return context.parameterMap.get(key)!=null&&type.equals(context.values.get(key).getClass());
	}
	
	private void awaitReady()
	{
		// Waits on this object's monitor until onInit sets ready and calls notifyAll. Calling an
		// accessor before onInit, on the same thread that will run onInit, would therefore never
		// return.
		synchronized (this)
		{
			if(!ready)
			{
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public <T> T getMinValue(String key,Class<T> type)
	{
		awaitReady();
		if(!hasTypedValue(key, type))
		{
			return null;
		}
		return type.cast(context.minValues.get(key));
	}
	
	public Map<String,UniformType> getParameters()
	{
		awaitReady();
		return context.parameterMap;
	}
	
	@Override
	public void setFrameSize(int w,int h)
	{
		super.setFrameSize(w, h);
		for(SizeListener listener:context.sizeListeners)
		{
			listener.onSizeChanged(w, h);
		}
	}
	
	public <T> void putValue(String key,T value,Class<T> type)
	{
		awaitReady();
		// Unknown keys and mismatched types are dropped silently, leaving the earlier value in
		// place.
		if(!hasTypedValue(key, type))
		{
			return; 
		}
		context.values.put(key, value);
	}
	
	public <T> T getMaxValue(String key,Class<T> type)
	{
		awaitReady();
		if(!hasTypedValue(key, type))
		{
			return null;
		}
		return type.cast(context.maxValues.get(key));
	}
	
	@Override
	public void onInit()
	{
		super.onInit();
		// Set before the sentences are scheduled so they find the linked program's id in the
		// context.
		context.programId=getProgram();
		sentences.schedule(context);
		synchronized (this)
		{
			ready=true;
			notifyAll();
		}
	}
	@Override
	public void onDrawArraysAfter() {
		super.onDrawArraysAfter();
		for(Runnable task:context.frameTasks)
		{
			task.run();
		}
	}
	@Override
	public void onDrawArraysPre() {
		super.onDrawArraysPre();
		for(Runnable task:context.startTasks)
		{
			task.run();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		for(Runnable task:context.endTasks)
		{
			task.run();
		}
	}

}
