/*
 * Loads icons, images and UTF-8 text from resources that sit at paths relative to this class, and
 * gives windows the application icon as a one-element list.
 */
package com.rennelor.vna.ui.res;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Loads the images and texts kept beside this class, by their path relative to this package.
 */
public final class Resources {

	private Resources() {
	}

	public static ImageIcon loadIcon(String name) {
		return new ImageIcon(Resources.class.getResource(name));
	}

	public static BufferedImage loadImage(String name) throws IOException {
		return ImageIO.read(Resources.class.getResource(name));
	}

	public static String loadText(String name) {
		// An IOException is printed and an empty string is returned instead of being thrown,
		// whereas loadImage lets its IOException reach the caller.
		try (InputStream in = Resources.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			ex.printStackTrace();
			return "";
		}
	}

	public static List<Image> getAppIcon() {
		// The list holds one image, taken from the 128-pixel icon loaded through loadIcon.
		return Collections.singletonList(loadIcon("appicon/App128.png").getImage());
	}
}
