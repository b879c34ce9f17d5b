/*
 * Loads seven PNG icons from the application resources when the class is first used and keeps each
 * one in a shared static field.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Icons loaded from the application resources.
 */
public final class Icons {
	public static Image awayIcon = null;
	public static Image infoIcon = null;
	public static Image inIcon = null;
	public static Image messageIcon = null;
	public static Image offlineIcon = null;
	public static Image onlineIcon = null;
	public static Image outIcon = null;
	
	static {
		// One IOException ends the whole block, so a missing /away.png leaves it and every icon
		// loaded after it null, while the two loaded earlier stay set.
		try {
			if(onlineIcon == null) onlineIcon = Image.createImage("/online.png");
			if(offlineIcon == null) offlineIcon = Image.createImage("/offline.png");
			if(awayIcon == null) awayIcon = Image.createImage("/away.png");
			if(messageIcon == null) messageIcon 
				= Image.createImage("/message.png");
			if(inIcon == null) inIcon = Image.createImage("/in.png");
			if(outIcon == null) outIcon = Image.createImage("/out.png");
			if(infoIcon == null) infoIcon = Image.createImage("/info.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
