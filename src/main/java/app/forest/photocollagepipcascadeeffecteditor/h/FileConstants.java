/*
 * Holds the fixed list of lowercase image extensions shared by the file scanner and the editors.
 */
package app.forest.photocollagepipcascadeeffecteditor.h;

import java.util.Arrays;
import java.util.List;

public class FileConstants {

    /** The lowercased extensions ImageFileScanner lists; the editors save "png". */
    public static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png");
}
