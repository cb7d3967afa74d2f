package app.forest.photocollagepipcascadeeffecteditor.h;

/**
 * The photo paths one screen hands to the next: each is set just before the screen that reads it
 * is shown.
 */
public class ImagePaths {

    /** Read by the cascade, photo text and image edit screens. */
    public static String imagePath;
    /** Read by the fancy text screen. */
    public static String mainPath;
    /** Read by the PIP frame editor. */
    public static String currentPath;
    /** Read by the collage editor. */
    public static String originalPath;
    /** The photo last picked in the PIP frame editor. */
    public static String sourcePath;
    /** Read by TextImageDialog. */
    public static String squareImagePath;
}
