/*
 * Holds the version-control image, loaded once by load; getSafe returns null until then, and a
 * second load trips the assertion.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;

public final class VcsImages
{
    private static Image safeImage;
    
    public static void load()
    {
        Assertions.assertTrue(safeImage == null);
        safeImage = loadImage("safe");
    }
    
    public static Image getSafe()
    {
        return safeImage;
    }
    
    private static Image loadImage(String file)
    {
        return Context.getInstance().getImage("/images/vcs/" + file);
    }
}
