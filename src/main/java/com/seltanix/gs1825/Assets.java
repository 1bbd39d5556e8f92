/*
 * Holds the game's static resources and their loading: a definition file that sizes the screen and
 * item image caches, per-language text, music, saved games and downloads. InAssets selects the
 * source, with 0 reading bundled assets and other values reading files in the app's files
 * directory prefixed by that number. LoadGameData must succeed before GetImage or DisposeAll,
 * since it allocates scrs and itms. Images are loaded lazily and cached until DisposeAll.
 */
package com.seltanix.gs1825;

import android.content.res.AssetFileDescriptor;

import com.seltanix.androidgames.framework.Game;
import com.seltanix.androidgames.framework.Graphics;
import com.seltanix.androidgames.framework.Pixelmap;
import com.seltanix.androidgames.framework.SndMusic;
import com.seltanix.androidgames.framework.impl.SndMusicIm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Assets {

	public static int gameNumber = 1825;
	public static String webGames = "http://www.arcade.example/";
	
	/**
	 * Item images, indexed by image number minus one and sized by LoadGameData.
	 */
	public static Pixelmap[] itms;
	/**
	 * Screen images, indexed the same way.
	 */
	public static Pixelmap[] scrs;
	public static Pixelmap menubuttons;
	public static Pixelmap menugames;
	public static Pixelmap moregames;
	public static Pixelmap menu_left;
	public static SndMusic[] music;
	/**
	 * Top-level fields of the decoded definition text, split on DIVIDER1.
	 */
	public static String[] gamedef;
	
	public static int nomenu = 15;
	public static int adloc = 16;
	public static int sharloc = 14;
	
	public static int appType = 0x01;
	static String spcx1code = "";
	static String allgcode = "";
	public static String dwlGames = "http://www.arcade.example/gamedownload/1640";
	static String spcgcode = "";
	static String spcx2code = "";
	
	
	public static boolean HiResAlways = false;
	
	public static boolean noitems = false;
	
	
	public static String[] uiLangs = {"","","","","","","","","",""};
	public static boolean nosound = false;
	public static boolean nomusic = false;
	
	public static boolean superhelp = true;
	
	/**
	 * Single control-byte strings used as separators in the definition text; DIVIDER1 splits
	 * top-level fields and DIVIDER3 splits the image lists.
	 */
	public static String DIVIDER1 = new String(new byte[] {0x11});
	public static String DIVIDER2 = new String(new byte[] {0x12});
	public static String DIVIDER3 = new String(new byte[] {0x13});
	public static String DIVIDER4 = new String(new byte[] {0x14});
	
	public static int InAssets = 0x00;  // 0x00 - loaded from Assets, 0x01 and over - loaded from the files directory
	
	/**
	 * Counts read from the definition file; they size scrs and itms and bound DisposeAll.
	 */
	static int scmaxval;
	static int pnmaxval;
	
	/**
	 * Streams kept across DownLoadGame calls so a chunked copy can continue where the previous
	 * call stopped.
	 */
	static InputStream input;	
	static OutputStream output;
	static byte[] data = new byte[4096];
	
	public static Pixelmap GetMoreGames(Game owner)
	{
		return owner.getGraphics().newPixelmap("moregames.jpg", Graphics.PixelmapFormat.ARGB8888, null);
	}
	
	/**
	 * A null language and any unmatched language fall back to the default download page.
	 */
	public static String GetwwwGames(String lang)
	{
		if(lang == null) return webGames + "games-download-1-45";
		else if(lang.equals("")) return webGames + "hry-download-2-46";
		else if(lang.equals("")) return webGames + "games-download-1-45";
		else if(lang.equals("")) return webGames + "juego-descargar-6-88";
		else if(lang.equals("")) return webGames + "transferir-jogos-7-93";
		else if(lang.equals("")) return webGames + "spiele-herunterladen-4-101";
		else if(lang.equals("")) return webGames + "jeux-telecharger-5-102";
		else if(lang.equals("")) return webGames + "igry-skacat-8-92";
		else if(lang.equals("")) return webGames + "games-download-zh-9-100";
		
		return webGames + "games-download-1-45";
	}
	
	public static String GetwwwGame(String lang)
	{
		if(lang.equals("")) return webGames + "";
		
		return webGames + "link-from-game";
	}
	
	// with a file name, copies one chunk per call (nextData continues the open streams) and returns "";
	// without one, reads the whole response into the returned string
	public static String DownLoadGame(Game owner, String srcURL, String fName, int langCode, boolean nextData)
	{
		String result = null;
		try
		{
			URL url = null;
			int count = 0;
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			// A new transfer opens the source and, with a file name, a target named langCode,
			// underscore, fName in the files directory, e.g. code 3 and "a.txt" give "3_a.txt"; a
			// continued call reuses both streams.
			if(!nextData)
			{
				url = new URL(srcURL);
				URLConnection connection = url.openConnection();
				connection.connect();	
				input = new BufferedInputStream(url.openStream());
				output = null;
				if(fName != null)
				{
					output = new FileOutputStream(owner.getFilesDir() + "/" + langCode + "_" + fName);
				}
			}
			result = "";
			// With a file name, one read of up to 4096 bytes is copied and the loop breaks, so
			// each call moves one chunk; without one, continue repeats until end of stream. At end
			// of stream the file is flushed and closed along with the input.
			while (true) 
			{				
				count = input.read(data);
				if(count != -1)
				{
					if(fName != null)
					    output.write(data, 0, count);
					else
					    text.write(data, 0, count);
					if(fName == null) continue;
				}
				if(count == -1)
				{
					if(fName != null)
					{
						output.flush();
						output.close();
					}
					input.close();
				}
				break;
			}
			if(fName != null)
				result = "";
			else
				result = new String(text.toByteArray());
					
		}
		catch (Exception e)
		{
			// Any failure closes whichever shared streams are open and reports null, which callers
			// can tell apart from the "" of success.
			try
			{
				if(input != null) input.close();
				if(output != null) output.close();
			}
			catch (IOException e2)
			{
				;
			}
			return null;
		}
		return result;
	}
	
	
	static int[] randc = new int[3];
	static int randx;
	static int randxx;
	static int randxy;
	/**
	 * Pseudo-random generator: init seeds the state from the first nine characters of codex, and
	 * every later call advances randx and returns six bits, mixed with one of the three seed
	 * products chosen by the range randx falls in.
	 */
	static byte RandomCode(boolean init, String codex) //program for generate random 0..63 (0x3f), and some functionality for decode text
	{
		if(init)
		{
			randx = (codex.charAt(0) * codex.charAt(1) + codex.charAt(2))%65535;
			randc[0] = codex.charAt(3) * codex.charAt(4);
			randc[1] = codex.charAt(5) * codex.charAt(6);
			randc[2] = codex.charAt(7) * codex.charAt(8);
			// randxx lies between 1 and 5 and adds a step-dependent term to each advance.
			randxx = (codex.charAt(3) + codex.charAt(8))%5 + 1; 
			randxy = 0;
			return 0;
		}
		randxy++;
		randx = (randx*11213 + 691 + randxy*randxx)%65535;
		if(randx < 15000)
			return (byte)((randc[0] ^ randx) & 0x3f);
		if(randx < 30000)
			return (byte)((randc[1] ^ randx) & 0x3f);
		if(randx < 45000)
			return (byte)(randx & 0x3f);
		else
			return (byte)((randc[2] ^ randx) & 0x3f);
	}
	
	static String DtDecode(String fstr, String codex)
	{
		byte[] bfstr = fstr.getBytes();
		RandomCode(true, codex);
		int datlen = bfstr.length;
		for(int i = 0; i < datlen; i++)
		{
			// Bytes with both top bits set are left untouched and consume no generator value;
			// every other byte is XORed with the next six-bit value, so only its low six bits
			// change.
			if((bfstr[i] & 0xc0) == 0xc0) continue;
			bfstr[i] = (byte)(bfstr[i] ^ RandomCode(false, ""));
			bfstr[i] &= 0xff;
		}
		return new String(bfstr);
	}
	
	public static boolean LoadGameData(Game owner)
	{
		String dataStr = "";
		InputStream input = null;
		try 
	    {
			if(InAssets == 0x00)
	    		input = owner.getAssetMng().open("deftexts/gamedef.txt");
	    	else
	    	{
	    		input = new FileInputStream(owner.getFilesDir() + "/" + InAssets + "_gamedef.txt");
	    	}
	    	
	    	// Bundled and downloaded definitions use keys built from different parts of two codes.
	    	if(InAssets == 0x00)
	    		dataStr = DtDecode(loadTextFile(input),spcgcode.substring(0,4) + spcgcode.substring(9));
	    	else
	    		dataStr = DtDecode(loadTextFile(input),allgcode.substring(0,3) + allgcode.substring(7));
	    	input.close();
	 	} 
	    catch(IOException e)
	    {
	    	;
	    }		
	    // The -1 limit keeps trailing empty fields; if reading failed, dataStr stays "" and the
	    // split yields one field, so gamedef[1] throws and false is returned.
	    gamedef = dataStr.split(DIVIDER1,-1);
	    String[] snapshotfnms;
	    String[] pictfnms;
	    try
	    {
	    	// An empty image list means unusable data: a downloaded set is abandoned by switching
	    	// InAssets to 0 and reloading from the bundled assets, while empty bundled data
	    	// returns false.
	    	snapshotfnms = gamedef[1].split(DIVIDER3,-1);
		    if(snapshotfnms.length < 2 && snapshotfnms[0].equals(""))
		    {
		    	if(InAssets == 0x00)
		    		return false;
		    	InAssets = 0x00;
		    	return LoadGameData(owner);
		    }
		    // The last entry of each list is the image count; e.g. a list ending in 12 gives 12
		    // cache slots.
		    scmaxval = Integer.parseInt(snapshotfnms[snapshotfnms.length - 1]);
		    scrs = new Pixelmap[scmaxval];
		    pictfnms = gamedef[2].split(DIVIDER3,-1);
		    if(pictfnms.length < 2 && pictfnms[0].equals(""))
		    {
		    	if(InAssets == 0x00)
		    		return false;
		    	InAssets = 0x00;
		    	return LoadGameData(owner);
		    }
		    pnmaxval = Integer.parseInt(pictfnms[pictfnms.length - 1]);
		    itms = new Pixelmap[pnmaxval];
	    }
	    catch(ArrayIndexOutOfBoundsException e)
	    {
	    	return false;
	    }	    
	    return true;
	}
	
	/**
	 * Missing or unreadable text yields an empty string rather than an error.
	 */
	public static String LoadLangData(Game owner, String langcode)
	{
		String dataStr = "";
		InputStream input = null;
		try 
	    {
			if(InAssets == 0x00)
				input = owner.getAssetMng().open("" + langcode + ".txt");
			else
			{
				input = new FileInputStream(owner.getFilesDir() + "/" + InAssets + "" + langcode + ".txt");
			}
		    dataStr = loadTextFile(input);
		    input.close();
		                
	    } 
	    catch(IOException e)
	    {
	    	;
	    }	  
	    
	    return dataStr;
	   
	}
	
	public static String LoadUILangData(Game owner, String langcode)
	{
		String dataStr = "";
		InputStream input = null;
		try 
	    {
			for(int i=0; i< uiLangs.length; i++)
			{
				// Languages listed in uiLangs are read from bundled assets; any other falls back
				// to a file in the files directory.
				if(langcode.equals(uiLangs[i]))
				{
					input = owner.getAssetMng().open("deftexts/lngui_" + langcode + ".txt");		
					break;
				}
			}
			if(input == null)
			{
				input = new FileInputStream(owner.getFilesDir() + "/" + InAssets + "" + langcode + ".txt");
			}
		    dataStr = loadTextFile(input);
		    input.close();
		                
	    } 
	    catch(IOException e)
	    {
	    	;
	    }	  
	    
	    return dataStr;
	   
	}
	
	public static String LoadSavedGame(Game owner, String filename)
	{
		String dataStr = "";
		try 
	    {
		    InputStream input = new FileInputStream(owner.getFilesDir() + "/" + filename);
		    dataStr = loadTextFile(input);
		    input.close();
		                
	    } 
	    catch(IOException e)
	    {
	    	;
	    }	  
	    
	    return dataStr;
	   
	}	
	
	
	/**
	 * Reads until read reports no bytes and decodes the whole content as UTF-8.
	 */
	public static String loadTextFile(InputStream input) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) 
        {
            int readBytes = input.read(buffer);
            if (readBytes <= 0) break;
            output.write(buffer, 0, readBytes);
        }
        return new String(output.toByteArray(),"UTF8");
    }
	
	/**
	 * Any failure is swallowed after closing the stream, so callers get no sign of it.
	 */
	public static void saveTextFile(Game owner, String filename, String text)
	{
		FileOutputStream fOut = null;
		try 
	    {
	            fOut = new FileOutputStream(owner.getFilesDir() + "/" + filename);
	            fOut.write(text.getBytes());
	            fOut.flush();
	            fOut.close();
	    }
		catch (Exception e) 
	    {
	            try
	            {
	                if(fOut != null) fOut.close();
	            }
	            catch (IOException e2)
	            {
	                ;
	            }
	    }
		
	}
	
	public static SndMusic GetMusic(Game owner, int musicId)
	{
		String strext;
		// Even ids are MIDI files and odd ids Ogg files; downloaded ones are named InAssets then
		// id with no separator, e.g. InAssets 2 and id 3 give "23.ogg".
		if(musicId % 2 == 0) strext = ".mid"; else strext = ".ogg";
		if(InAssets == 0x00)
			return newMusic(owner, musicId + strext, true);
		return newMusic(owner, owner.getFilesDir() + "/" + InAssets + musicId + strext, false);
	}
			
    /**
     * Returns null when the asset or file cannot be opened.
     */
    public static SndMusic newMusic(Game owner, String filename, boolean inAssets)
    {
    	try
        {    		
    		if(inAssets)
    		{
    			AssetFileDescriptor afd = owner.getAssetMng().openFd(filename);    	
				return new SndMusicIm(afd);
    		}
    		else
    		{
    			FileInputStream input = new FileInputStream(filename);
				return new SndMusicIm(input.getFD());
    		}
		}
    	catch (IOException e)
        {
        	return null;
        }        
    }
    
    /**
     * imgtype 1 selects screens (JPEG, RGB565, cached in scrs); any other value selects items
     * (PNG, ARGB4444, cached in itms). imgnumber is 1-based, and an out-of-range number yields
     * null.
     */
    public static Pixelmap GetImage(Game owner, int imgtype, int imgnumber)
    {
    	Graphics graphics = owner.getGraphics();
    	if(imgtype == 1)
    	{
    		try
    		{
    			String pict = "";
    			if(scrs[imgnumber-1] == null)
        		{
    				if(InAssets == 0x00)
    				{
    					pict = "" + imgnumber + ".jpg";
        				scrs[imgnumber-1] = graphics.newPixelmap(pict, Graphics.PixelmapFormat.RGB565,null);
    				}
    				else
    				{
    					pict = "" + imgnumber + ".jpg";
    					// Downloaded images pass their full path as well as the plain name.
    					String nfile = owner.getFilesDir() + "/" + InAssets + "" + imgnumber + ".jpg";
        				scrs[imgnumber-1] = graphics.newPixelmap(pict, Graphics.PixelmapFormat.RGB565, nfile);
    				}
        		}
        		return scrs[imgnumber-1];
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				;
			}
    		
		}
    	else
    	{
    		try
			{
    			String pict;
		    	if(itms[imgnumber-1] == null)
        		{
        			if(InAssets == 0x00)
        			{
        				pict = "" + imgnumber + ".png";
            			itms[imgnumber-1] = graphics.newPixelmap(pict, Graphics.PixelmapFormat.ARGB4444, null);
        			}
        			else
        			{
        				pict = "" + imgnumber + ".png";
        				String nfile = owner.getFilesDir() + "/" + InAssets + "" + imgnumber + ".png";
            			itms[imgnumber-1] = graphics.newPixelmap(pict, Graphics.PixelmapFormat.ARGB4444, nfile);
        			}
        		}
           		return itms[imgnumber-1];
			}
			catch (Exception e)
			{
				;
			}
    	}
    	return null;
    		
    }
    
    /**
     * Disposes and clears every cached image so later GetImage calls reload them; relies on
     * LoadGameData having set the arrays and counts.
     */
    public static void DisposeAll()
    {
    	for(int i=0; i<scmaxval; i++)
	    {
	    	if(scrs[i] != null)
	    	{
	    		scrs[i].dispose();
	    		scrs[i] = null;
	    	}	    
	    }
	    for(int i=0; i<pnmaxval; i++)
	    {
	    	if(itms[i] != null)
	    	{
	    		itms[i].dispose();
	    		itms[i] = null;
	    	}	    
	    }
    }

    
    
}
