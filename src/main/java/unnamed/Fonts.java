/*
 * Sets the two shared fonts once. The first construction fixes boldFont as bold monospace medium
 * and picks textFont by size 0, 1 or 2. Later constructions change neither font, and any other
 * size leaves textFont null.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared fonts.
 */
public final class Fonts {
	public static Font boldFont = null;
	public static Font textFont = null;

	public Fonts(byte size) {
		if (boldFont == null) boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		if (textFont == null) {
			switch (size) {
				case 0: // small
					textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
											Font.SIZE_SMALL);
					break;

				case 1: // medium
					textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
											Font.SIZE_MEDIUM);
					break;

				case 2: // large
					textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
											Font.SIZE_LARGE);
					break;

				default:
					break;
			}
		}

	}

}
