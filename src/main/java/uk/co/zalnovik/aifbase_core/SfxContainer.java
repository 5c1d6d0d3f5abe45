package uk.co.zalnovik.aifbase_core;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The game's sound effects, read from the assets folder sfx/ by file name.
 */
public class SfxContainer
{
	private static final String SFX_FOLDER = "sfx";
	
	private final AssetManager mAssets;
	private final List<String> mNames;
	
	/**
	 * Throws when the folder holds no sounds, so the caller can turn sound off.
	 */
	public SfxContainer(Context context) throws IOException
	{
		mAssets = context.getAssets();
		String[] names = mAssets.list(SFX_FOLDER);
		if (names == null || names.length == 0)
		{
			throw new IOException("No sounds in assets/" + SFX_FOLDER);
		}
		mNames = Arrays.asList(names);
	}
	
	/**
	 * Returns the bytes of the named sound, or null when there is no such sound.
	 */
	public byte[] getSound(String name) throws IOException
	{
		if (!mNames.contains(name))
		{
			return null;
		}
		try (InputStream in = mAssets.open(SFX_FOLDER + "/" + name))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, length);
			}
			return out.toByteArray();
		}
	}
}
