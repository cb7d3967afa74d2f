/*
 * Stores 36 groups of four public ints, posN for shape N, as mutable instance fields, so each
 * instance has its own copy. Every value is in design-space units, so placing it on a view w
 * pixels wide means scaling by w / 493, and the same holds for heights with 700. For example, an
 * offset of 290 on a 986-wide view becomes 580.
 */
package app.forest.photocollagepipcascadeeffecteditor.pip;

/**
 * Where each of the 36 PIP shapes puts its window, in the 493x700 design space of the shape art
 * (maskN, pipN): the window's height and width, and the offset of its top-left corner.
 * PipFragment moves the photo by the offsets of the shape chosen.
 */
public class PipPositions {

    /**
     * Shape 0's window spans x 290 to 463 and y 266 to 327, inside the 493 by 700 space.
     */
    public int pos0Height = 61, pos0Width = 173, pos0OffsetX = 290, pos0OffsetY = 266;
    public int pos1Height = 213, pos1Width = 197, pos1OffsetX = 91, pos1OffsetY = 127;
    public int pos2Height = 266, pos2Width = 234, pos2OffsetX = 162, pos2OffsetY = 224;
    public int pos3Height = 319, pos3Width = 271, pos3OffsetX = 51, pos3OffsetY = 321;
    public int pos4Height = 372, pos4Width = 168, pos4OffsetX = 304, pos4OffsetY = 150;
    public int pos5Height = 165, pos5Width = 205, pos5OffsetX = 127, pos5OffsetY = 40;
    public int pos6Height = 218, pos6Width = 242, pos6OffsetX = 24, pos6OffsetY = 190;
    public int pos7Height = 271, pos7Width = 279, pos7OffsetX = 169, pos7OffsetY = 340;
    public int pos8Height = 324, pos8Width = 176, pos8OffsetX = 34, pos8OffsetY = 174;
    public int pos9Height = 377, pos9Width = 213, pos9OffsetX = 179, pos9OffsetY = 114;
    /**
     * Shape 10's window spans x 121 to 371 and y 60 to 230.
     */
    public int pos10Height = 170, pos10Width = 250, pos10OffsetX = 121, pos10OffsetY = 60;
    public int pos11Height = 223, pos11Width = 287, pos11OffsetX = 137, pos11OffsetY = 263;
    public int pos12Height = 276, pos12Width = 184, pos12OffsetX = 65, pos12OffsetY = 102;
    public int pos13Height = 329, pos13Width = 221, pos13OffsetX = 247, pos13OffsetY = 47;
    public int pos14Height = 382, pos14Width = 258, pos14OffsetX = 39, pos14OffsetY = 98;
    public int pos15Height = 175, pos15Width = 295, pos15OffsetX = 137, pos15OffsetY = 90;
    public int pos16Height = 228, pos16Width = 192, pos16OffsetX = 112, pos16OffsetY = 346;
    public int pos17Height = 281, pos17Width = 229, pos17OffsetX = 107, pos17OffsetY = 243;
    public int pos18Height = 334, pos18Width = 266, pos18OffsetX = 176, pos18OffsetY = 246;
    public int pos19Height = 387, pos19Width = 163, pos19OffsetX = 209, pos19OffsetY = 102;
    /**
     * Shape 20's window spans x 175 to 375 and y 130 to 310.
     */
    public int pos20Height = 180, pos20Width = 200, pos20OffsetX = 175, pos20OffsetY = 130;
    public int pos21Height = 233, pos21Width = 237, pos21OffsetX = 215, pos21OffsetY = 32;
    public int pos22Height = 286, pos22Width = 274, pos22OffsetX = 150, pos22OffsetY = 40;
    public int pos23Height = 339, pos23Width = 171, pos23OffsetX = 243, pos23OffsetY = 154;
    public int pos24Height = 392, pos24Width = 208, pos24OffsetX = 254, pos24OffsetY = 126;
    public int pos25Height = 185, pos25Width = 245, pos25OffsetX = 131, pos25OffsetY = 180;
    public int pos26Height = 238, pos26Width = 282, pos26OffsetX = 156, pos26OffsetY = 140;
    public int pos27Height = 291, pos27Width = 179, pos27OffsetX = 293, pos27OffsetY = 206;
    public int pos28Height = 344, pos28Width = 216, pos28OffsetX = 112, pos28OffsetY = 82;
    public int pos29Height = 397, pos29Width = 253, pos29OffsetX = 79, pos29OffsetY = 170;
    /**
     * Shape 30's window spans x 31 to 321 and y 240 to 430.
     */
    public int pos30Height = 190, pos30Width = 290, pos30OffsetX = 31, pos30OffsetY = 240;
    public int pos31Height = 243, pos31Width = 187, pos31OffsetX = 93, pos31OffsetY = 258;
    public int pos32Height = 296, pos32Width = 224, pos32OffsetX = 231, pos32OffsetY = 38;
    public int pos33Height = 349, pos33Width = 261, pos33OffsetX = 59, pos33OffsetY = 30;
    /**
     * Shape 34's window, the tallest at 402, spans x 109 to 407 and y 234 to 636.
     */
    public int pos34Height = 402, pos34Width = 298, pos34OffsetX = 109, pos34OffsetY = 234;
    /**
     * Shape 35's window is square, 195 on each side, spanning x 183 to 378 and y 310 to 505.
     */
    public int pos35Height = 195, pos35Width = 195, pos35OffsetX = 183, pos35OffsetY = 310;
}
