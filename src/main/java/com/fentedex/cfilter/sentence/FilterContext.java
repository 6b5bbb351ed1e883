/*
 * Mutable state shared between FilterProgram and its sentences. Sentences add tasks and size
 * listeners to the lists and fill the maps, keyed by parameter name; FilterProgram runs the lists
 * from its hooks and serves the maps through its accessors. programId is set just before the
 * sentences are scheduled.
 */
package com.fentedex.cfilter.sentence;

import com.fentedex.cfilter.gl.node.UniformType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterContext
{
	public List<Runnable> startTasks=new ArrayList<Runnable>();
	public List<Runnable> frameTasks=new ArrayList<Runnable>();
	public List<Runnable> endTasks=new ArrayList<Runnable>();
	public List<SizeListener> sizeListeners=new ArrayList<SizeListener>();
	public Map<String,Object> values=new HashMap<String,Object>();
	public Map<String, UniformType> parameterMap=new HashMap<String,UniformType>();
	public Map<String, Object> minValues=new HashMap<String,Object>();
	public Map<String, Object> maxValues=new HashMap<String,Object>();
	public int programId;
}
