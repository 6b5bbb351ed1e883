/*
 * Turns an encrypted filter bundle into a FilterConfig, and optionally a FilterProgram. The bundle
 * is read from a given file, from /sdcard/<name>.filter (downloading it first when absent), or
 * from the app's assets. Every path ends in fromStream, which decrypts the bundle with a fixed
 * key, and then fromParameters, which hands each Bitmap entry to GlUtils.BitmapCache under its key
 * and copies the "filter", "vertex" and "fragment" strings into the config. Failures are printed
 * and become a null result, which the createProgram methods pass on instead of building a program.
 */
package com.fentedex.cfilter.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.fentedex.cfilter.utils.BundleLoader;
import com.fentedex.cfilter.utils.GlUtils;
import com.fentedex.cfilter.utils.HttpUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class FilterLoader
{
	public static FilterConfig loadFromFile(Context context,File file)
	{
		try
		{
			Log.d("filter_dev","filter exists");
			return fromStream(new FileInputStream(file));
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	public static FilterConfig loadFromSdcard(Context context,String effect)
	{
		try
		{
			File filterFile=new File("/sdcard/"+effect+".filter");
        	Log.d("filter_dev","adjustFilter: "+filterFile.getAbsolutePath()+"; "+filterFile.exists());
            if(filterFile.exists())//是否存在
            {
            	return fromStream(new FileInputStream(filterFile));
            }
            
            
            Log.d("filter_dev","download start");
            // HttpUtils.openUrlStream is given only the effect name; a null stream ends the load
            // with null before any file is created.
            BufferedInputStream bis=HttpUtils.openUrlStream(effect);
            if(bis==null)return null;
            
            // createNewFile returns false if the file appeared after the exists check; the load
            // then returns null rather than writing into it.
            if(!filterFile.createNewFile())return null;
            Log.d("filter_dev","download end");
            BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(filterFile));
            int c=0;
            // Copies one byte at a time until read returns -1; the buffered wrappers group these
            // into larger reads and writes underneath.
            while((c=bis.read())!=-1)
            {
            	bos.write(c);
            }
            bis.close();
            bos.close();
            return fromStream(new FileInputStream(filterFile));
		}
		catch(FileNotFoundException e)
		{
			// FileNotFoundException is a subclass of IOException and is caught first, so it skips
			// the delete in the IOException branch.
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// a download broken partway leaves no truncated file for later loads to take
			new File("/sdcard/"+effect+".filter").delete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static FilterConfig fromParameters(BundleLoader.Bundle bundle)
	{
		Map<String, BundleLoader.ValueType> types = bundle.getTypes();
		for (String k : types.keySet())
		{
			// Bitmap entries are not kept in the config; they are handed to GlUtils.BitmapCache
			// under their bundle key.
			if (types.get(k) == BundleLoader.ValueType.Bitmap)
			{
				Bitmap bitmap = bundle.get(k, Bitmap.class);
				GlUtils.BitmapCache.putBitmap(k, bitmap);
			}
		}
		FilterConfig config = new FilterConfig();
		config.sentencesJson = bundle.get("filter", String.class);
		config.vertexSource = bundle.get("vertex", String.class);
		config.fragmentSource = bundle.get("fragment", String.class);

		return config;
	}
	
	
	public static FilterConfig fromStream(InputStream fis)
	{
		BundleLoader.Bundle bundle = BundleLoader.readEncryptedBundle(fis, "FILTER_KEY_PLACEHOLDER");
		return fromParameters(bundle);
	}
	
	public static FilterProgram createProgram(Context context,File file)
	{
		FilterConfig config=loadFromFile(context, file);
		if(config!=null)
		{
		return new FilterProgram(config);
		}
		return null;
	}
	
	// loads assets/adjust_filter/<name>.filter
	public static FilterConfig loadFromAssets(Context context,String name)
	{
		try
		{
            File filterFile=new File("/sdcard/"+name+".filter");
        	Log.d("filter_dev","adjustFilter: "+filterFile.getAbsolutePath()+"; "+filterFile.exists());
            InputStream ins=null;
            String entryName="adjust_filter/"+name+".filter";
            	ins=context.getResources().getAssets().open(entryName);
            	
            	// Without braces each if guards only the next statement, so the log and the return
            	// are separate checks. AssetManager.open throws an IOException for a missing entry
            	// rather than returning null, and the catch below then returns null.
            	if(ins!=null)
                Log.d("filter_dev","load from res");
            	  if(ins!=null)
            return fromStream(ins);
            
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static FilterProgram createProgramFromAssets(Context context,String name)
	{
		FilterConfig config=loadFromAssets(context, name);
		if(config!=null)
		{
		return new FilterProgram(config);
		}
		return null;
	}
	
	public static FilterProgram createProgramFromSdcard(Context context,String name)
	{
		FilterConfig config=loadFromSdcard(context, name);
		if(config!=null)
		{
		return new FilterProgram(config);
		}
		return null;
	}
}
