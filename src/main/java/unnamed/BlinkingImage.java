/*
 * Keeps an image, its position and a timer that tick steps; isBlinking is true when the timer is
 * even and not zero.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BlinkingImage {
	public int x = 0;
	public int y = 0;
	public int timer;
	public Image image = null;
	
	public BlinkingImage(Image image, int x, int y, int time){
		this.image = image;
		this.x = x;
		this.y = y;
		timer = time;
	}
	
	public final void setPosition(int _x, int _y){
		x = _x;
		y = _y;
	}
	
	public final boolean isBlinking(){
		return (timer % 2 == 0) && timer!=0;
	}
	
	/**
	 * Below 1000 the timer counts down to 0 and stops, or swaps between -1 and -2 forever; above
	 * 1000 it counts down to 1000 and stays there.
	 */
	public final void tick(){
		if(timer<1000){
			if(timer>0) timer--;
			else if(timer == -1) timer--;
			else if(timer == -2) timer++;
		}else{
			if(timer>1000) timer--;
		}
	}
}
