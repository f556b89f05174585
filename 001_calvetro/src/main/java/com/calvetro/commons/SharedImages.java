/*
 * Builds every icon once, as static fields that run in declaration order when the class is first
 * used. Drawn icons pass a painting callback to draw, which paints it twice through paint, on
 * black and on white, and turns the difference between the two into per-pixel alpha. The resulting
 * ImageData becomes either an Image or, through descriptor, an ImageDescriptor. The colour
 * swatches skip that pass and are painted opaque straight into their Image. The fill, line, tick,
 * page and magnifier helpers set colours or draw shared shapes on the GC of the current pass.
 */
package com.calvetro.commons;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Images shared by the views and dialogs. Icons with a platform counterpart come from the
 * workbench shared images and the field decoration registry; the others and the colour swatches
 * are drawn here. The images are created when the class loads (on the UI thread, with the
 * workbench running) and live for the whole application; they must not be disposed.
 */
public class SharedImages {
	/**
	 * Width and height of every drawn icon and swatch in pixels. These constants sit above the
	 * image fields because static initialisers run in textual order, and draw reads BLACK and
	 * WHITE while the icon fields are being created.
	 */
	private static final int SIZE = 16;
	private static final RGB BLACK = new RGB(0, 0, 0);
	private static final RGB DARK_BLUE = new RGB(40, 90, 170);
	private static final RGB GREEN = new RGB(30, 150, 30);
	private static final RGB RED = new RGB(210, 40, 40);
	private static final RGB GRAY = new RGB(110, 110, 110);
	private static final RGB WHITE = new RGB(255, 255, 255);

	/*************** Platform images ***************/
	public static final Image FILE = platformImage(ISharedImages.IMG_OBJ_FILE);
	public static final Image CANCEL = platformImage(ISharedImages.IMG_ELCL_REMOVE);
	public static final ImageDescriptor ARROWLEFT_DESC = platformDescriptor(ISharedImages.IMG_TOOL_BACK);
	public static final ImageDescriptor ARROWRIGHT_DESC = platformDescriptor(ISharedImages.IMG_TOOL_FORWARD);
	public static final ImageDescriptor WARNNING_YELLOW_DESC = platformDescriptor(ISharedImages.IMG_OBJS_WARN_TSK);
	/** The grey version of WARNNING_YELLOW_DESC, for the off state of a toggle. */
	public static final ImageDescriptor LOG_WARNNING_DESC = ImageDescriptor.createWithFlags(WARNNING_YELLOW_DESC, SWT.IMAGE_GRAY);

	/** Control decoration images */
	public static final Image ERROR = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
	public static final Image WARNNING_YELLOW = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage();

	/*************** Drawn icons ***************/
	public static final Image ACCEPT = new Image(Display.getDefault(), draw(gc -> tick(gc, GREEN)));

	public static final Image ARROWUP = new Image(Display.getDefault(), draw(gc -> {
		fill(gc, DARK_BLUE);
		// Arrow tip at (8,1), head corners at (15,8) and (1,8), shaft between x 5 and 11 running
		// down to y 14.
		gc.fillPolygon(new int[] { 8, 1, 15, 8, 11, 8, 11, 14, 5, 14, 5, 8, 1, 8 });
	}));

	public static final Image ARROWDOWN = new Image(Display.getDefault(), draw(gc -> {
		fill(gc, DARK_BLUE);
		// The same outline mirrored vertically: the tip is at (8,15) and the shaft rises to y 2.
		gc.fillPolygon(new int[] { 8, 15, 15, 8, 11, 8, 11, 2, 5, 2, 5, 8, 1, 8 });
	}));

	/** Aligned sequences: bars shifted against each other */
	public static final Image ALIGNMENT = new Image(Display.getDefault(), draw(gc -> {
		fill(gc, DARK_BLUE);
		// Three bars, each 3 pixels tall, at rows 2, 7 and 12, starting at x 1, 4 and 2 so they
		// look offset.
		gc.fillRectangle(1, 2, 11, 3);
		fill(gc, GREEN);
		gc.fillRectangle(4, 7, 11, 3);
		fill(gc, RED);
		gc.fillRectangle(2, 12, 9, 3);
	}));

	/** Code brackets: < / > */
	public static final Image CODE = new Image(Display.getDefault(), draw(gc -> {
		line(gc, DARK_BLUE, 2);
		gc.drawPolyline(new int[] { 5, 3, 1, 8, 5, 13 });
		gc.drawPolyline(new int[] { 10, 3, 14, 8, 10, 13 });
		// The slash runs from (9,2) to (7,14), between the two brackets.
		gc.drawLine(9, 2, 7, 14);
	}));

	/** A sequence record: a page with coloured sequence lines */
	public static final Image GENBANK = new Image(Display.getDefault(), draw(gc -> {
		page(gc);
		RGB[] colours = { GREEN, DARK_BLUE, RED, GREEN, DARK_BLUE };
		// Five one-pixel lines at y 3, 5, 7, 9 and 11, inside the sheet that page draws from y 1
		// to 15.
		for (int i = 0; i < colours.length; i++) {
			line(gc, colours[i], 1);
			gc.drawLine(4, 3 + 2 * i, 11, 3 + 2 * i);
		}
	}));

	public static final Image TABLE = new Image(Display.getDefault(), draw(gc -> {
		fill(gc, WHITE);
		gc.fillRectangle(1, 2, 14, 12);
		fill(gc, DARK_BLUE);
		gc.fillRectangle(1, 2, 14, 3);
		line(gc, GRAY, 1);
		gc.drawRectangle(1, 2, 14, 12);
		gc.drawLine(1, 8, 15, 8);
		gc.drawLine(1, 11, 15, 11);
		// Column lines at x 6 and 10 and row lines at y 8 and 11 split the area below the 3-pixel
		// blue header band into cells.
		gc.drawLine(6, 2, 6, 14);
		gc.drawLine(10, 2, 10, 14);
	}));

	/** A picture: sky, sun and a hill */
	public static final Image IMAGEFILE = new Image(Display.getDefault(), draw(gc -> {
		fill(gc, new RGB(170, 210, 245));
		gc.fillRectangle(1, 2, 14, 12);
		fill(gc, new RGB(245, 200, 40));
		gc.fillOval(9, 4, 4, 4);
		fill(gc, GREEN);
		gc.fillPolygon(new int[] { 1, 14, 6, 7, 11, 14 });
		line(gc, GRAY, 1);
		gc.drawRectangle(1, 2, 14, 12);
	}));

	/** A magnifying glass */
	public static final Image SEARCH = new Image(Display.getDefault(), draw(SharedImages::magnifier));
	/**
	 * The magnifier is painted a second time here, so this descriptor gets its own ImageData
	 * separate from SEARCH.
	 */
	public static final ImageDescriptor FIND_DESC = descriptor(draw(SharedImages::magnifier));

	/** An hourglass */
	public static final Image RUNNING = new Image(Display.getDefault(), draw(gc -> {
		fill(gc, new RGB(230, 190, 90));
		gc.fillPolygon(new int[] { 4, 3, 12, 3, 8, 8 });
		gc.fillPolygon(new int[] { 8, 9, 13, 14, 3, 14 });
		line(gc, GRAY, 1);
		gc.drawPolygon(new int[] { 3, 1, 13, 1, 8, 8, 13, 15, 3, 15, 8, 8 });
	}));

	/** A circular arrow */
	public static final ImageDescriptor REFRESH_DESC = descriptor(draw(gc -> {
		line(gc, GREEN, 2);
		// SWT angles run counterclockwise from the 3 o'clock position, so starting at 90 and
		// sweeping 270 degrees leaves the upper-right quarter open; the arrowhead sits at the top
		// of the gap.
		gc.drawArc(2, 2, 11, 11, 90, 270);
		fill(gc, GREEN);
		gc.fillPolygon(new int[] { 7, 0, 12, 3, 7, 6 });
	}));

	public static final ImageDescriptor SQUARERED_DESC = descriptor(draw(gc -> {
		fill(gc, RED);
		gc.fillRectangle(3, 3, 10, 10);
		line(gc, new RGB(120, 20, 20), 1);
		gc.drawRectangle(3, 3, 10, 10);
	}));

	/** A ticked check box */
	public static final ImageDescriptor CHECKENABLED_DESC = descriptor(draw(gc -> {
		fill(gc, WHITE);
		gc.fillRectangle(1, 1, 13, 13);
		line(gc, GRAY, 1);
		gc.drawRectangle(1, 1, 13, 13);
		tick(gc, GREEN);
	}));

	/** Four colour squares, for colouring */
	public static final ImageDescriptor DEFAULT_DESC = descriptor(draw(gc -> {
		fill(gc, RED);
		gc.fillRectangle(1, 1, 7, 7);
		fill(gc, new RGB(245, 200, 40));
		gc.fillRectangle(8, 1, 7, 7);
		fill(gc, GREEN);
		gc.fillRectangle(1, 8, 7, 7);
		fill(gc, DARK_BLUE);
		gc.fillRectangle(8, 8, 7, 7);
	}));

	/*************** Colour swatches (the colours of CustomColorDialog.rgbArray, in its order) ***************/
	public static final Image COLOR_WHITE = swatch(255, 255, 255);
	public static final Image COLOR_GRAY77 = swatch(77, 77, 77);
	public static final Image COLOR_GRAY127 = swatch(191, 191, 191);
	public static final Image COLOR_GRAY191 = swatch(227, 223, 223);
	public static final Image COLOR_BLACK = swatch(0, 0, 0);
	public static final Image COLOR_YELLOW = swatch(248, 248, 186);
	public static final Image COLOR_ORANGE = swatch(251, 219, 160);
	public static final Image COLOR_PINK = swatch(255, 192, 203);
	public static final Image COLOR_RED = swatch(247, 124, 124);
	public static final Image COLOR_MAGENTA = swatch(213, 155, 155);
	public static final Image COLOR_BROWN = swatch(217, 200, 159);
	public static final Image COLOR_PURPLE = swatch(217, 195, 221);
	public static final Image COLOR_BLUE_LIGHT = swatch(212, 232, 239);
	public static final Image COLOR_BLUE = swatch(173, 216, 230);
	public static final Image COLOR_GREEN_LIGHT = swatch(201, 233, 201);
	public static final Image COLOR_GREEN = swatch(144, 238, 144);

	/**
	 * Draws one icon on a GC that paint has already filled. draw calls it once per background, so
	 * it must draw the same shapes both times.
	 */
	private interface Painter {
		void paint(GC gc);
	}

	private static Image platformImage(String name) {
		return PlatformUI.getWorkbench().getSharedImages().getImage(name);
	}

	private static ImageDescriptor platformDescriptor(String name) {
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(name);
	}

	/**
	 * The provider returns the data only for 100% zoom.
	 */
	private static ImageDescriptor descriptor(ImageData data) {
		// Other zoom levels are scaled from the 100% data.
		return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null);
	}

	/**
	 * Paints a SIZE x SIZE icon on a transparent background. The icon is painted on black and on
	 * white; how much a pixel changes between the two gives its transparency.
	 */
	private static ImageData draw(Painter painter) {
		ImageData onBlack = paint(painter, BLACK);
		ImageData onWhite = paint(painter, WHITE);
		// A 24-bit direct palette with red, green and blue masks; its getPixel packs an RGB into
		// one pixel value.
		ImageData data = new ImageData(SIZE, SIZE, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				RGB black = onBlack.palette.getRGB(onBlack.getPixel(x, y));
				RGB white = onWhite.palette.getRGB(onWhite.getPixel(x, y));
				// A pixel of colour C at alpha a shows as C*a/255 on black and as C*a/255 + 255 -
				// a on white, so white minus black equals 255 - a. Example: an edge pixel of GREEN
				// at half coverage reads green 75 on black and 202 on white, which gives alpha 255
				// - 127 = 128. A pixel left untouched reads 0 and 255, so its alpha is 0. The
				// clamp keeps rounding within 0 to 255.
				int alpha = Math.max(0, Math.min(255, 255 - (white.green - black.green)));
				// At alpha 0 the colour stays at the array's initial zero value, and unblend is
				// never called with a zero divisor.
				if (alpha > 0)
					data.setPixel(x, y, data.palette.getPixel(new RGB(unblend(black.red, alpha), unblend(black.green, alpha), unblend(black.blue, alpha))));
				data.setAlpha(x, y, alpha);
			}
		}

		return data;
	}

	/**
	 * On black a channel holds colour*alpha/255, so multiplying by 255/alpha recovers the colour.
	 * Example: 75 * 255 / 128 = 149, close to GREEN's 150. The cap stops rounding from going past
	 * 255.
	 */
	private static int unblend(int value, int alpha) {
		return Math.min(255, value * 255 / alpha);
	}

	private static ImageData paint(Painter painter, RGB background) {
		Image image = new Image(Display.getDefault(), SIZE, SIZE);
		GC gc = new GC(image);
		try {
			// Antialiasing produces partly covered edge pixels, which the comparison in draw turns
			// into partial alpha.
			gc.setAntialias(SWT.ON);
			fill(gc, background);
			// The whole square is filled first, so every pixel the painter leaves alone shows the
			// pure background.
			gc.fillRectangle(0, 0, SIZE, SIZE);
			painter.paint(gc);
		} finally {
			gc.dispose();
		}

		// Only the copied pixel data is kept. The temporary image is disposed here and never
		// escapes this method.
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	/**
	 * Swatches carry no alpha: the colour covers the full 16x16 square, drawn directly into the
	 * Image that is returned.
	 */
	private static Image swatch(int red, int green, int blue) {
		Image image = new Image(Display.getDefault(), SIZE, SIZE);
		GC gc = new GC(image);
		fill(gc, new RGB(red, green, blue));
		gc.fillRectangle(0, 0, SIZE, SIZE);
		gc.dispose();
		return image;
	}

	/**
	 * fill sets the background colour used by the fill calls. line sets the foreground colour and
	 * width used by the draw calls, and each one lasts until the next call.
	 */
	private static void fill(GC gc, RGB rgb) {
		gc.setBackground(new Color(gc.getDevice(), rgb));
	}

	private static void line(GC gc, RGB rgb, int width) {
		gc.setForeground(new Color(gc.getDevice(), rgb));
		gc.setLineWidth(width);
	}

	private static void tick(GC gc, RGB rgb) {
		line(gc, rgb, 3);
		// A 3-pixel-wide check mark from (3,8) down to (6,11), then up to (12,4).
		gc.drawPolyline(new int[] { 3, 8, 6, 11, 12, 4 });
	}

	/**
	 * A white sheet 11 pixels wide and 14 tall from (2,1) with a grey border, used as the backdrop
	 * of GENBANK.
	 */
	private static void page(GC gc) {
		fill(gc, WHITE);
		gc.fillRectangle(2, 1, 11, 14);
		line(gc, GRAY, 1);
		gc.drawRectangle(2, 1, 11, 14);
	}

	private static void magnifier(GC gc) {
		fill(gc, new RGB(225, 240, 250));
		gc.fillOval(2, 2, 8, 8);
		line(gc, GRAY, 2);
		gc.drawOval(2, 2, 8, 8);
		line(gc, new RGB(120, 80, 40), 3);
		// The handle leaves the lens at (10,10), its lower-right edge, and ends at the icon corner
		// (14,14).
		gc.drawLine(10, 10, 14, 14);
	}
}
