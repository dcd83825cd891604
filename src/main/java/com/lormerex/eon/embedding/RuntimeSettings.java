/*
 * Loads key-value settings from a properties file in the assets and pushes each one into the
 * native bridge with a type inferred from its text.
 */
package com.lormerex.eon.embedding;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class RuntimeSettings
{
	private Properties properties = new Properties();
	
	/**
	 * Loads into the instance's Properties, so repeated calls merge files with later values
	 * winning; on IOException it logs and returns the properties as they stand.
	 */
	public Properties readFromAssetStore(AssetManager assetManager, String fileName)
	{
		try (InputStream inputStream = assetManager.open(fileName))
		{
			properties.load(inputStream);
		}
		catch (IOException e)
		{
		    Log.e("AssetsPropertyReader", e.toString());
		}
		
		return this.properties;
	}
	
	public void transferToNative(Properties properties, NativeAndroidBridge nativeAndroidBridge)
	{
		for (String key:properties.stringPropertyNames())
		{
			String value = properties.getProperty(key);
			
			// Example: 'TRUE' becomes bool true, '42' becomes int 42, and '4.2' or 'abc' fail
			// parseInt and are sent as strings.
			boolean isBool = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
			
			if (isBool)
			{
				nativeAndroidBridge.setRuntimeSettingBool(key, value.equalsIgnoreCase("true"));
			}
			else
			{
				try
				{
					nativeAndroidBridge.setRuntimeSettingInt(key, Integer.parseInt(value));
				}
				catch(NumberFormatException e)
				{
					nativeAndroidBridge.setRuntimeSettingString(key, value);
				}
			}
		}
	}
	
    private static native void set(String key, boolean value);
    private static native void set(String key, String value);
    private static native void set(String key, int value);
}
