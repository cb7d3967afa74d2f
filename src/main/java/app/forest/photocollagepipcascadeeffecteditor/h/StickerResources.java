/*
 * Holds the sticker drawable ids as five Integer arrays, one per tab. A tab's index picks the
 * array and a grid position picks the id within it. The element type matches adapters such as
 * GridAdapter, which take Integer[]. The arrays are public, mutable instance fields, so each
 * instance builds its own set and a change made through one instance never shows in another.
 */
package app.forest.photocollagepipcascadeeffecteditor.h;

import app.forest.photocollagepipcascadeeffecteditor.R;

/**
 * The sticker drawables of the five sticker tabs, in tab order: Food, Love, Text, Smile, Fun.
 */
public class StickerResources {

    /**
     * Food tab: 12 ids, food_sticker1 to food_sticker12 at positions 0 to 11.
     */
    public Integer[] foodStickers = {
            R.drawable.food_sticker1, R.drawable.food_sticker2, R.drawable.food_sticker3, R.drawable.food_sticker4,
            R.drawable.food_sticker5, R.drawable.food_sticker6, R.drawable.food_sticker7, R.drawable.food_sticker8,
            R.drawable.food_sticker9, R.drawable.food_sticker10, R.drawable.food_sticker11, R.drawable.food_sticker12};

    /**
     * Love tab: 21 ids, the longest of the five arrays.
     */
    public Integer[] loveStickers = {
            R.drawable.love_sticker1, R.drawable.love_sticker2, R.drawable.love_sticker3, R.drawable.love_sticker4,
            R.drawable.love_sticker5, R.drawable.love_sticker6, R.drawable.love_sticker7, R.drawable.love_sticker8,
            R.drawable.love_sticker9, R.drawable.love_sticker10, R.drawable.love_sticker11, R.drawable.love_sticker12,
            R.drawable.love_sticker13, R.drawable.love_sticker14, R.drawable.love_sticker15, R.drawable.love_sticker16,
            R.drawable.love_sticker17, R.drawable.love_sticker18, R.drawable.love_sticker19, R.drawable.love_sticker20,
            R.drawable.love_sticker21};

    /**
     * Text tab: 19 ids.
     */
    public Integer[] textStickers = {
            R.drawable.text_sticker1, R.drawable.text_sticker2, R.drawable.text_sticker3, R.drawable.text_sticker4,
            R.drawable.text_sticker5, R.drawable.text_sticker6, R.drawable.text_sticker7, R.drawable.text_sticker8,
            R.drawable.text_sticker9, R.drawable.text_sticker10, R.drawable.text_sticker11, R.drawable.text_sticker12,
            R.drawable.text_sticker13, R.drawable.text_sticker14, R.drawable.text_sticker15, R.drawable.text_sticker16,
            R.drawable.text_sticker17, R.drawable.text_sticker18, R.drawable.text_sticker19};

    /**
     * Smile tab: 12 ids taken from the smiley_sticker drawables.
     */
    public Integer[] smileStickers = {
            R.drawable.smiley_sticker1, R.drawable.smiley_sticker2, R.drawable.smiley_sticker3, R.drawable.smiley_sticker4,
            R.drawable.smiley_sticker5, R.drawable.smiley_sticker6, R.drawable.smiley_sticker7, R.drawable.smiley_sticker8,
            R.drawable.smiley_sticker9, R.drawable.smiley_sticker10, R.drawable.smiley_sticker11, R.drawable.smiley_sticker12};

    /**
     * Fun tab: 19 ids taken from the animal_sticker drawables.
     */
    public Integer[] funStickers = {
            R.drawable.animal_sticker1, R.drawable.animal_sticker2, R.drawable.animal_sticker3, R.drawable.animal_sticker4,
            R.drawable.animal_sticker5, R.drawable.animal_sticker6, R.drawable.animal_sticker7, R.drawable.animal_sticker8,
            R.drawable.animal_sticker9, R.drawable.animal_sticker10, R.drawable.animal_sticker11, R.drawable.animal_sticker12,
            R.drawable.animal_sticker13, R.drawable.animal_sticker14, R.drawable.animal_sticker15, R.drawable.animal_sticker16,
            R.drawable.animal_sticker17, R.drawable.animal_sticker18, R.drawable.animal_sticker19};
}
