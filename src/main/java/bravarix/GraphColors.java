/*
 * Shared palette of ColorFactory constants. As interface fields they are implicitly public, static
 * and final, so code can refer to them as GraphColors.lightRed and so on without an instance.
 */
package bravarix;

public interface GraphColors {
	static final ColorFactory lightRed = new ColorFactory(255, 128, 128);
	static final ColorFactory lightGreen = new ColorFactory(128, 192, 128);
	static final ColorFactory lightBlue = new ColorFactory(128, 128, 255);
	static final ColorFactory white = ColorFactory.WHITE;
	static final ColorFactory lightMagenta = new ColorFactory(255, 128, 255);
	static final ColorFactory dimGray = ColorFactory.gray(64);
	static final ColorFactory lightGray = ColorFactory.gray(240);
	static final ColorFactory black = ColorFactory.BLACK;
	static final ColorFactory silver = ColorFactory.gray(192);
}
