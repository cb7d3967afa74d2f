/*
 * Turns a single letter into a bitmap decoded from the app's drawable resources. loadPinkLetter
 * has one picture per letter and returns null for anything outside a to z. loadSetLetter adds a
 * style index that picks one of five alphabets, and falls back to the first alphabet and its 'a'
 * for unknown input. Both methods are static, hold no state and use the activity only to reach its
 * resources, so they can be called in any order. Each case has its own hard-coded branch, so
 * adding a letter or a style means editing the branches by hand.
 */
package app.forest.photocollagepipcascadeeffecteditor.h;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.forest.photocollagepipcascadeeffecteditor.R;

/**
 * Matching ignores case and covers only the 26 ASCII letters. Each matched case decodes a fresh
 * bitmap; nothing is cached between calls.
 */
public class LetterBitmapLoader {

    /**
     * The annotation only silences lint warnings about API level and changes nothing at run time.
     * Returns null for digits, spaces, punctuation or accented letters, so callers must check the
     * result before drawing it.
     */
    @SuppressLint("NewApi")
    public static Bitmap loadPinkLetter(Activity activity, char letter) {
        // Stays null unless one of the letter tests below matches. BitmapFactory can also return
        // null if a resource fails to decode.
        Bitmap bm = null;
        // The 'a' test stands on its own rather than heading the chain below. No branch of that
        // chain matches 'a', so the a_pink bitmap survives to the return.
        if (letter == 'a' || letter == 'A') {
            // Uses default decode options, so the bitmap is scaled to the density the system picks
            // for this drawable.
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.a_pink);
        }

        // From here a single else-if chain tests b to z in order, so at most one of its branches
        // runs. 'z' is reached only after the twenty-four tests for b to y fail.
        if (letter == 'b' || letter == 'B') {
            // Example: both 'b' and 'B' arrive here and decode b_pink; case never selects a
            // different image.
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.b_pink);
        } else if (letter == 'c' || letter == 'C') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.c_pink);
        } else if (letter == 'd' || letter == 'D') {
            // The chain follows alphabetical order, so each later letter costs one more test. 'd'
            // is found on the third test of the chain.
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.d_pink);
        } else if (letter == 'e' || letter == 'E') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.e_pink);
        } else if (letter == 'f' || letter == 'F') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.f_pink);
        } else if (letter == 'g' || letter == 'G') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.g_pink);
        } else if (letter == 'h' || letter == 'H') {
            // 'H' reaches this branch after the separate a test and six chain tests fail, then
            // decodes h_pink.
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.h_pink);
        } else if (letter == 'i' || letter == 'I') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.i_pink);
        } else if (letter == 'j' || letter == 'J') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.j_pink);
        } else if (letter == 'k' || letter == 'K') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.k_pink);
        } else if (letter == 'l' || letter == 'L') {
            // Only one decode happens per call even though many conditions are checked, because
            // decoding runs inside the matching branch alone.
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.l_pink);
        } else if (letter == 'm' || letter == 'M') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.m_pink);
        } else if (letter == 'n' || letter == 'N') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.n_pink);
        } else if (letter == 'o' || letter == 'O') {
            // Uppercase 'O' matches here. The digit '0' does not, and it ends with bm still null.
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.o_pink);
        } else if (letter == 'p' || letter == 'P') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.p_pink);
        } else if (letter == 'q' || letter == 'Q') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.q_pink);
        } else if (letter == 'r' || letter == 'R') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.r_pink);
        } else if (letter == 's' || letter == 'S') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.s_pink);
        } else if (letter == 't' || letter == 'T') {
            // For 't' and 'T' this branch returns t_pink, whereas the same letter in loadSetLetter
            // also depends on id.
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.t_pink);
        } else if (letter == 'u' || letter == 'U') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.u_pink);
        } else if (letter == 'v' || letter == 'V') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.v_pink);
        } else if (letter == 'w' || letter == 'W') {
            // 'w' decodes w_pink. There is no style index here, so every caller gets the same pink
            // glyph for a letter.
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.w_pink);
        } else if (letter == 'x' || letter == 'X') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.x_pink);
        } else if (letter == 'y' || letter == 'Y') {
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.y_pink);
        } else if (letter == 'z' || letter == 'Z') {
            // 'z' is the final test. A character such as '7' or '-' fails all twenty-six tests and
            // leaves bm null.
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.z_pink);
        }
        // The bitmap is not stored anywhere here, so the caller holds the only reference.
        return bm;
    }

    /**
     * Picks the glyph for a letter from one of five styled alphabets, set1 to set5, chosen by id.
     * Ids 0 to 4 map to set number id plus one. Any other id, negative or too large, uses set1.
     * Unlike loadPinkLetter, this never leaves unmatched characters empty, though the decode
     * itself may still yield null. The activity is used only for its resources.
     */
    @SuppressLint("NewApi")
    public static Bitmap loadSetLetter(Activity activity, char letter, int id) {

        // Every branch below assigns bm, so the initial null survives only if a decode fails.
        Bitmap bm = null;

        // The letter is tested first and the id second: the outer chain picks the letter block and
        // the inner chain inside it picks the style. Example: ('A', 2) matches here, then id == 2
        // gives set3a.
        if (letter == 'a' || letter == 'A') {

            // Within each letter block the same five-way test on id repeats. Id 0 gives set1a and
            // the final else also gives set1a, so id 0 and out-of-range ids decode the same image.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1a);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2a);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3a);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4a);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5a);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1a);

        }

        else if (letter == 'b' || letter == 'B') {

            // For 'b', id 4 reaches the fifth branch and decodes set5b. Id 5 is one past the range
            // and falls back to set1b.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1b);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2b);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3b);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4b);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5b);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1b);

        }

        else if (letter == 'c' || letter == 'C') {
            // For 'c' with id -1 no numbered test matches, so the else branch loads set1c rather
            // than failing.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1c);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2c);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3c);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4c);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5c);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1c);
        }

        else if (letter == 'd' || letter == 'D') {
            // A sixth style would need a new id == 5 branch in this block and in each of the other
            // twenty-five letter blocks. Until then, id 5 keeps mapping to set1.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1d);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2d);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3d);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4d);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5d);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1d);
        }

        else if (letter == 'e' || letter == 'E') {
            // 'e' follows the same layout: id 1 decodes set2e. For ids 0 to 4 the set number is
            // one more than the id.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1e);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2e);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3e);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4e);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5e);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1e);
        }

        else if (letter == 'f' || letter == 'F') {
            // The id tests use exact equality, so the style index must arrive as a plain 0-based
            // position. For 'f', id 3 selects set4f.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1f);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2f);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3f);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4f);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5f);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1f);
        }

        else if (letter == 'g' || letter == 'G') {
            // Both cases of the letter reach this block, so 'G' with id 0 and 'g' with id 0 decode
            // the same set1g image.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1g);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2g);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3g);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4g);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5g);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1g);
        }

        else if (letter == 'h' || letter == 'H') {
            // Each decode reads the resource afresh, so calling twice with ('h', 2) produces two
            // separate set3h bitmaps.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1h);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2h);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3h);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4h);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5h);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1h);
        }

        else if (letter == 'i' || letter == 'I') {
            // For 'i', the eight earlier letter tests must fail before this block is tried; only
            // then is id examined.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1i);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2i);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3i);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4i);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5i);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1i);
        }

        else if (letter == 'j' || letter == 'J') {
            // Example for 'j': id 2 fails the id 0 and id 1 tests and decodes set3j.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1j);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2j);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3j);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4j);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5j);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1j);
        }

        else if (letter == 'k' || letter == 'K') {
            // 'k' with an id of 10 passes through all five numbered tests without a match and ends
            // at set1k.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1k);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2k);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3k);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4k);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5k);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1k);
        }

        else if (letter == 'l' || letter == 'L') {
            // Lowercase 'l' and uppercase 'L' are checked together here, and id 4 gives set5l.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1l);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2l);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3l);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4l);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5l);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1l);
        }

        else if (letter == 'm' || letter == 'M') {
            // For 'm', twelve letter blocks have already been ruled out, and id 1 selects set2m.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1m);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2m);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3m);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4m);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5m);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1m);
        }

        else if (letter == 'n' || letter == 'N') {
            // 'n' mirrors the other blocks: the id picks among set1n to set5n, defaulting to
            // set1n.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1n);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2n);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3n);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4n);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5n);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1n);
        }

        else if (letter == 'o' || letter == 'O') {
            // Uppercase 'O' is the letter, not the digit zero. A '0' character skips every letter
            // block and lands on the final fallback to set1a.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1o);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2o);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3o);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4o);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5o);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1o);
        }

        else if (letter == 'p' || letter == 'P') {
            // For 'p', id 3 decodes set4p. A resource that fails to decode leaves bm null even
            // though a branch matched.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1p);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2p);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3p);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4p);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5p);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1p);
        }

        else if (letter == 'q' || letter == 'Q') {
            // Only the plain letters q and Q reach this block, and id 2 gives set3q.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1q);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2q);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3q);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4q);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5q);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1q);
        }

        else if (letter == 'r' || letter == 'R') {
            // For 'r', any id outside 0 to 4 decodes set1r, the same image as id 0.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1r);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2r);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3r);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4r);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5r);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1r);
        }

        else if (letter == 's' || letter == 'S') {
            // 's' with id 1 decodes set2s. The result is returned to the caller, which keeps the
            // only reference.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1s);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2s);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3s);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4s);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5s);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1s);
        }

        else if (letter == 't' || letter == 'T') {
            // For 't', the inner chain stops at the first equal id, so exactly one decode runs per
            // call.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1t);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2t);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3t);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4t);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5t);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1t);
        }

        else if (letter == 'u' || letter == 'U') {
            // 'U' and 'u' share this block, and id 4 selects set5u, the last of the five styles.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1u);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2u);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3u);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4u);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5u);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1u);
        }

        else if (letter == 'v' || letter == 'V') {
            // For 'v', id 2 decodes set3v. Ids above 4 do not cycle through the styles, so 7 gives
            // set1v rather than set3v.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1v);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2v);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3v);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4v);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5v);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1v);
        }

        else if (letter == 'w' || letter == 'W') {
            // 'w' with id -3 reaches the final else and decodes set1w.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1w);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2w);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3w);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4w);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5w);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1w);
        }

        else if (letter == 'x' || letter == 'X') {
            // For 'x', id 1 selects set2x. The letter test is evaluated once, before any id test.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1x);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2x);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3x);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4x);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5x);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1x);
        }

        else if (letter == 'y' || letter == 'Y') {
            // 'y' is the second-to-last letter tested, and id 3 decodes set4y.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1y);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2y);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3y);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4y);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5y);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1y);
        }

        else if (letter == 'z' || letter == 'Z') {
            // 'z' is the last letter block. Any character that fails this test goes on to the
            // fallback below, where id is ignored.
            if (id == 0)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1z);
            else if (id == 1)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set2z);
            else if (id == 2)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set3z);
            else if (id == 3)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set4z);
            else if (id == 4)
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set5z);
            else
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1z);
        }

        // Any other character falls back to the first set's 'a'
        else {
            // The id is not consulted here, so ('?', 3) still decodes set1a rather than a set4
            // image.
            bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.set1a);
        }
        // bm is non-null here unless the chosen resource failed to decode.
        return bm;
    }
}
