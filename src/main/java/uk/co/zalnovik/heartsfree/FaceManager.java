/*
 * Animates the faces of seats 1 to 3 of a four-seat table by putting an eyes image and a mouth
 * image over each seat's base face picture. Each face has parallel tables of drawables, layer
 * types, subtypes, odds and durations, and the constructor copies them into the shared
 * faceAnimations grid. initPlayerAnimations must run first: it binds the views and creates one
 * PlayerFaceState per seat. startAnimateFacesTimer then posts a Handler task that calls
 * updateFaces about every 200 ms, and stopAnimateFacesTimer cancels that task and unbinds the
 * views. On each tick a seat either rolls odds over its whole list or, after a blink-like entry,
 * takes a forced follow-up change.
 */
package uk.co.zalnovik.heartsfree;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

import java.util.Random;

/**
 * The Handler is built with the no-argument constructor, so it posts to the Looper of the thread
 * that creates this object. Every view change in updateFaces runs on that thread, which must
 * therefore have a Looper.
 */
public class FaceManager {

    /**
     * Layer selector: entries of this type write their image to the first overlay array
     * (m_faceAnims), and ANIM_MOUTH entries write to the second (m_faceAnims2).
     */
    private static final int ANIM_EYES = 0;
    private static final int ANIM_MOUTH = 1;

    /**
     * Subtype decides what follows an entry. After a NORMAL entry the next change is rolled by
     * odds across the whole list. After a BLINK entry the next change is forced to a same-layer
     * entry with a different subtype, so a blink never lasts past the seat's next eligible tick.
     */
    private static final int ANIM_SUBTYPE_NORMAL = 0;
    private static final int ANIM_SUBTYPE_BLINK = 1;

    /**
     * Face 1's table. All eighteen faces use the same seven-slot layout, and a face's Images,
     * Type, Subtype, Freq and Duration arrays are read in parallel by index. Slots 0 to 4 are
     * eyes-layer entries with slot 1 the blink, slots 5 and 6 are mouth-layer entries, and slots 0
     * and 5 put the transparent drawable on their layer.
     */
    public static final int[] faceAnimImages01 = new int[] {
            R.drawable.transparent,
            R.drawable.face_01_blink,
            R.drawable.face_01_eyes_left,
            R.drawable.face_01_eyes_right,
            R.drawable.face_01_eyes_down,
            R.drawable.transparent,
            R.drawable.face_01_smile_small
    };
    /**
     * Must match faceAnimImages01 in length and order, because the constructor indexes every
     * parallel array with the Images array's indices.
     */
    public static final int[] faceAnimType01 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype01 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    /**
     * Per-roll odds as a divisor: an entry fires when nextInt(freq) returns 0, a 1 in freq chance,
     * so every value must be positive or nextInt throws. Slots are tried in order and the first
     * hit wins, so slot 0 at 50 fires on 2% of rolls and slot 1 at 30 on about 0.98 × 1/30 ≈ 3.3%.
     */
    public static final int[] faceAnimFreq01 = new int[] { 50, 30, 75,75, 100, 150, 150 };
    /**
     * Milliseconds. A nonzero duration d holds the entry for d/2 plus a random 0 to d-1 ms before
     * the next change is allowed, and 0 allows a change on the very next tick.
     */
    public static final int[] faceAnimDuration01 = new int[] { 0, 25, 0, 0, 0, 0, 0 };

    public static final int[] faceAnimImages02 = new int[] {
            R.drawable.transparent,
            R.drawable.face_02_blink,
            R.drawable.face_02_eyes_left,
            R.drawable.face_02_eyes_right,
            R.drawable.face_02_eyes_crossed,
            R.drawable.transparent,
            R.drawable.face_02_smile_small
    };
    public static final int[] faceAnimType02 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype02 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq02 = new int[] { 50, 30, 75,75, 500, 150, 150 };
    public static final int[] faceAnimDuration02 = new int[] { 0, 25, 0, 0, 0, 0, 0 };

    public static final int [] faceAnimImages03 = new int [] {
        R.drawable.transparent,
                R.drawable.face_03_blink,
                R.drawable.face_03_eyes_left,
                R.drawable.face_03_eyes_right,
                R.drawable.face_03_wink,
                R.drawable.transparent,
                R.drawable.face_03_smile_small
    };
    public static final int[] faceAnimType03 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    /**
     * Here slot 4, the wink, is also a BLINK subtype, as in faces 6, 11 and 14, so a wink is
     * followed by a forced return to a normal eyes entry just like a blink.
     */
    public static final int[] faceAnimSubtype03 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    /**
     * Blinks are rarer for this face: slot 1 at 500 fires on about 0.2% of rolls, and only when
     * slot 0 has missed.
     */
    public static final int[] faceAnimFreq03 = new int[] { 50, 500, 110, 110, 500, 150, 150 };
    public static final int[] faceAnimDuration03 = new int[] { 0, 50, 0, 0, 80, 0, 0 };

    public static final int [] faceAnimImages04 = new int [] {
        R.drawable.transparent,
                R.drawable.face_04_blink,
                R.drawable.face_04_eyes_left,
                R.drawable.face_04_eyes_right,
                R.drawable.face_04_eyes_down,
                R.drawable.transparent,
                R.drawable.face_04_smile_small
    };
    public static final int[] faceAnimType04 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype04 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq04 = new int[] { 50, 40, 150, 150, 150, 150, 150 };
    public static final int[] faceAnimDuration04 = new int[] { 0, 30, 0, 0, 0, 0, 0 };

    public static final int [] faceAnimImages05 = new int [] {
        R.drawable.transparent,
                R.drawable.face_05_blink,
                R.drawable.face_05_eyes_left,
                R.drawable.face_05_eyes_right,
                R.drawable.face_05_eyes_down,
                R.drawable.transparent,
                R.drawable.face_05_smile_small
    };
    public static final int[] faceAnimType05 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype05 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq05 = new int[] { 50, 40, 100, 300, 100, 150, 150 };
    public static final int[] faceAnimDuration05 = new int[] { 0, 30, 0, 0, 0, 0, 0 };

    public static final int [] faceAnimImages06 = new int [] {
        R.drawable.transparent,
                R.drawable.face_06_blink,
                R.drawable.face_06_eyes_left,
                R.drawable.face_06_eyes_right,
                R.drawable.face_06_wink,
                R.drawable.transparent,
                R.drawable.face_06_smile_small
    };
    public static final int[] faceAnimType06 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype06 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq06 = new int[] { 50, 500, 150, 250, 500, 150, 150 };
    public static final int[] faceAnimDuration06 = new int[] { 0, 40, 0, 0, 80, 0, 0 };

    public static final int [] faceAnimImages07 = new int [] {
        R.drawable.transparent,
                R.drawable.face_07_blink,
                R.drawable.face_07_eyes_left,
                R.drawable.face_07_eyes_right,
                R.drawable.face_07_squint,
                R.drawable.transparent,
                R.drawable.face_07_smile_small
    };
    public static final int[] faceAnimType07 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype07 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq07 = new int[] { 50, 40, 120, 250, 120, 150, 150 };
    public static final int[] faceAnimDuration07 = new int[] { 0, 30, 0, 0, 0, 0, 0 };

    public static final int [] faceAnimImages08 = new int [] {
        R.drawable.transparent,
                R.drawable.face_08_blink,
                R.drawable.face_08_eyes_left,
                R.drawable.face_08_eyes_right,
                R.drawable.face_08_eyes_down,
                R.drawable.transparent,
                R.drawable.face_08_smile_small
    };
    public static final int[] faceAnimType08 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype08 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq08 = new int[] { 50, 40, 120, 250, 120, 150, 150 };
    public static final int[] faceAnimDuration08 = new int[] { 0, 30, 0, 0, 0, 0, 0 };

    public static final int [] faceAnimImages09 = new int [] {
        R.drawable.transparent,
                R.drawable.face_09_blink,
                R.drawable.face_09_eyes_left,
                R.drawable.face_09_eyes_right,
                R.drawable.face_09_eyes_down,
                R.drawable.transparent,
                R.drawable.face_09_smile_small
    };
    public static final int[] faceAnimType09 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype09 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq09 = new int[] { 50, 40, 150, 150, 150, 150, 150 };
    public static final int[] faceAnimDuration09 = new int[] { 0, 30, 0, 0, 0, 0, 0 };

    public static final int [] faceAnimImages10 = new int [] {
        R.drawable.transparent,
                R.drawable.face_10_blink,
                R.drawable.face_10_eyes_left,
                R.drawable.face_10_eyes_right,
                R.drawable.face_10_eyes_down,
                R.drawable.transparent,
                R.drawable.face_10_smile_small
    };
    public static final int[] faceAnimType10 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype10 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq10 = new int[] { 50, 40, 150, 150, 100, 150, 150 };
    public static final int[] faceAnimDuration10 = new int[] { 0, 30, 0, 0, 0, 0, 0 };

    public static final int [] faceAnimImages11 = new int [] {
            R.drawable.transparent,
            R.drawable.face_11_blink,
            R.drawable.face_11_eyes_left,
            R.drawable.face_11_eyes_right,
            R.drawable.face_11_wink,
            R.drawable.transparent,
            R.drawable.face_11_smile_small
    };
    public static final int[] faceAnimType11 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype11 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq11 = new int[] { 50, 40, 150, 150, 500, 150, 150 };
    public static final int[] faceAnimDuration11 = new int[] { 0, 30, 0, 0, 80, 0, 0 };

    public static final int [] faceAnimImages12 = new int [] {
        R.drawable.transparent,
                R.drawable.face_12_blink,
                R.drawable.face_12_eyes_left,
                R.drawable.face_12_eyes_right,
                R.drawable.face_12_eyes_down,
                R.drawable.transparent,
                R.drawable.face_12_smile_small
    };
    public static final int[] faceAnimType12 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype12 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq12 = new int[] { 50, 40, 150, 150, 150, 150, 150 };
    public static final int[] faceAnimDuration12 = new int[] { 0, 30, 0, 0, 0, 0, 0 };

    public static final int [] faceAnimImages13 = new int [] {
        R.drawable.transparent,
                R.drawable.face_13_blink,
                R.drawable.face_13_eyes_left,
                R.drawable.face_13_eyes_right,
                R.drawable.face_13_eyes_down,
                R.drawable.transparent,
                R.drawable.face_13_smile_small
    };
    public static final int[] faceAnimType13 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype13 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq13 = new int[] { 50, 40, 150, 150, 150, 150, 150 };
    public static final int[] faceAnimDuration13 = new int[] { 0, 30, 0, 0, 0, 0, 0 };

    public static final int [] faceAnimImages14 = new int [] {
        R.drawable.transparent,
                R.drawable.face_14_blink,
                R.drawable.face_14_eyes_left,
                R.drawable.face_14_eyes_right,
                R.drawable.face_14_wink,
                R.drawable.transparent,
                R.drawable.face_14_smile_small
    };
    public static final int[] faceAnimType14 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype14 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq14 = new int[] { 50, 30, 150,150, 500, 150, 150 };
    public static final int[] faceAnimDuration14 = new int[] { 0, 30, 0, 0, 80, 0, 0 };

    public static final int [] faceAnimImages15 = new int [] {
            R.drawable.transparent,
            R.drawable.face_15_blink,
            R.drawable.face_15_eyes_left,
            R.drawable.face_15_eyes_right,
            R.drawable.face_15_eyes_down,
            R.drawable.transparent,
            R.drawable.face_15_smile_small
    };
    public static final int[] faceAnimType15 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype15 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq15 = new int[] { 50, 40, 150, 150, 150, 150, 150 };
    public static final int[] faceAnimDuration15 = new int[] { 0, 30, 0, 0, 0, 0, 0 };

    public static final int [] faceAnimImages16 = new int [] {
        R.drawable.transparent,
                R.drawable.face_16_blink,
                R.drawable.face_16_eyes_left,
                R.drawable.face_16_eyes_right,
                R.drawable.face_16_eyes_down,
                R.drawable.transparent,
                R.drawable.face_16_smile_small
    };
    public static final int[] faceAnimType16 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype16 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq16 = new int[] { 50, 40, 120, 250, 120, 150, 150 };
    public static final int[] faceAnimDuration16 = new int[] { 0, 30, 0, 0, 0, 0, 0 };

    public static final int [] faceAnimImages17 = new int [] {
            R.drawable.transparent,
            R.drawable.face_17_blink,
            R.drawable.face_17_eyes_left,
            R.drawable.face_17_eyes_right,
            R.drawable.face_17_eyebrow_raise,
            R.drawable.transparent,
            R.drawable.face_17_smile_small
    };
    public static final int[] faceAnimType17 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype17 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq17 = new int[] { 50, 40, 120, 250, 120, 150, 150 };
    public static final int[] faceAnimDuration17 = new int[] { 0, 30, 0, 0, 0, 0, 0 };

    public static final int [] faceAnimImages18 = new int [] {
            R.drawable.transparent,
            R.drawable.face_18_blink,
            R.drawable.face_18_eyes_left,
            R.drawable.face_18_eyes_right,
            R.drawable.face_18_eyes_down,
            R.drawable.transparent,
            R.drawable.face_18_smile_small
    };
    public static final int[] faceAnimType18 = new int[] { ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_MOUTH, ANIM_MOUTH };
    public static final int[] faceAnimSubtype18 =  new int[] { ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_BLINK,  ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL,  ANIM_SUBTYPE_NORMAL };
    public static final int[] faceAnimFreq18 = new int[] { 50, 40, 200, 170, 130, 150, 150 };
    public static final int[] faceAnimDuration18 = new int[] { 0, 30, 0, 0, 0, 0, 0 };

    /**
     * Row k holds face k+1's images. All five allFace_ grids must list the faces in the same
     * order, because one face number indexes all of them through faceAnimations.
     */
    public static final int [] [] allFace_Images = {
            faceAnimImages01,
            faceAnimImages02,
            faceAnimImages03,
            faceAnimImages04,
            faceAnimImages05,
            faceAnimImages06,
            faceAnimImages07,
            faceAnimImages08,
            faceAnimImages09,
            faceAnimImages10,
            faceAnimImages11,
            faceAnimImages12,
            faceAnimImages13,
            faceAnimImages14,
            faceAnimImages15,
            faceAnimImages16,
            faceAnimImages17,
            faceAnimImages18
    };

    public static final int [] [] allFace_Types = {
            faceAnimType01,
            faceAnimType02,
            faceAnimType03,
            faceAnimType04,
            faceAnimType05,
            faceAnimType06,
            faceAnimType07,
            faceAnimType08,
            faceAnimType09,
            faceAnimType10,
            faceAnimType11,
            faceAnimType12,
            faceAnimType13,
            faceAnimType14,
            faceAnimType15,
            faceAnimType16,
            faceAnimType17,
            faceAnimType18
    };

    public static final int [] [] allFace_Subtypes = {
            faceAnimSubtype01,
            faceAnimSubtype02,
            faceAnimSubtype03,
            faceAnimSubtype04,
            faceAnimSubtype05,
            faceAnimSubtype06,
            faceAnimSubtype07,
            faceAnimSubtype08,
            faceAnimSubtype09,
            faceAnimSubtype10,
            faceAnimSubtype11,
            faceAnimSubtype12,
            faceAnimSubtype13,
            faceAnimSubtype14,
            faceAnimSubtype15,
            faceAnimSubtype16,
            faceAnimSubtype17,
            faceAnimSubtype18
    };

    public static final int [] [] allFace_Freq = {
            faceAnimFreq01,
            faceAnimFreq02,
            faceAnimFreq03,
            faceAnimFreq04,
            faceAnimFreq05,
            faceAnimFreq06,
            faceAnimFreq07,
            faceAnimFreq08,
            faceAnimFreq09,
            faceAnimFreq10,
            faceAnimFreq11,
            faceAnimFreq12,
            faceAnimFreq13,
            faceAnimFreq14,
            faceAnimFreq15,
            faceAnimFreq16,
            faceAnimFreq17,
            faceAnimFreq18
    };

    public static final int [] [] allFace_Duration = {
            faceAnimDuration01,
            faceAnimDuration02,
            faceAnimDuration03,
            faceAnimDuration04,
            faceAnimDuration05,
            faceAnimDuration06,
            faceAnimDuration07,
            faceAnimDuration08,
            faceAnimDuration09,
            faceAnimDuration10,
            faceAnimDuration11,
            faceAnimDuration12,
            faceAnimDuration13,
            faceAnimDuration14,
            faceAnimDuration15,
            faceAnimDuration16,
            faceAnimDuration17,
            faceAnimDuration18
    };

    /**
     * One slot of a face's table as an object. mID is the slot index within its face, and mImage
     * is a drawable resource id passed to setImageResource.
     */
    public static class FaceAnimation {
        public int mID;
        public int mType;
        public int mSubType;
        public int mFrequency;
        public int mImage;
        public int mDuration;

        FaceAnimation(int ID, int type, int subType, int frequency, int image, int duration) {
            mID = ID;
            mType = type;
            mSubType = subType;
            mFrequency = frequency;
            mImage = image;
            mDuration = duration;
        }
    }

    /**
     * Shared by all instances, with an outer length of eighteen taken from allFace_Images. Each
     * row stays null until the constructor fills it, and a seat's mAIPlayerID selects the row.
     */
    public static  final FaceAnimation[][] faceAnimations = new FaceAnimation[allFace_Images.length][];

    /**
     * Each construction fills every row of the static grid with fresh objects, replacing any rows
     * built by an earlier instance.
     */
    public FaceManager()
    {
        for(int face_number=0; face_number<allFace_Images.length; face_number++)
        {
            // Row length comes from the Images array, so that face's Type, Subtype, Freq and
            // Duration arrays must be at least as long, or the inner loop throws
            // ArrayIndexOutOfBoundsException.
            faceAnimations[face_number] = new FaceAnimation[allFace_Images[face_number].length];

            for (int id = 0; id < allFace_Images[face_number].length; id++)
                faceAnimations[face_number][id] = new FaceAnimation(id, allFace_Types[face_number][id],
                        allFace_Subtypes[face_number][id], allFace_Freq[face_number][id],
                        allFace_Images[face_number][id], allFace_Duration[face_number][id]);
        }
    }

    /**
     * Per-seat view arrays indexed 0 to 3: the base face picture, the eyes overlay and the mouth
     * overlay. A null m_faces means unbound, which makes startAnimateFacesTimer and updateFaces
     * return at once.
     */
    private ImageView[] m_faces = null;
    private ImageView[] m_faceAnims = null;
    private ImageView[] m_faceAnims2 = null;

    /**
     * One state per seat, created by initPlayerAnimations; updateFaces reads only seats 1 to 3.
     */
    public PlayerFaceState[] playerFaces = new PlayerFaceState[4];

    /**
     * Animation progress for one seat, measured on the mTimeIntoGame clock.
     */
    public static class PlayerFaceState {
        /**
         * Face number used as the row index into faceAnimations, so it must be 0 to 17.
         */
        public int mAIPlayerID;
        /**
         * mTimeIntoGame value when the current entry was applied; it starts at 0.
         */
        public long mLastUpdateTime;
        /**
         * Last entry applied to either layer. One slot covers both layers, so a mouth change
         * replaces the eyes entry here while the eyes view keeps its image.
         */
        public FaceAnimation mCurrentAnimation;
        /**
         * Random extra milliseconds, 0 to duration-1, added to the hold time of the current entry.
         */
        public int mAddedDelay;

        PlayerFaceState(int playerID) {
            mAIPlayerID = playerID;
            mLastUpdateTime = 0;
            mCurrentAnimation = null;
            mAddedDelay = 0;
        }
    }

    /**
     * Binds views and builds fresh seat states for a new table. playerIds and all three view
     * arrays need at least four elements; the views at index 0 are stored but never changed here
     * or in updateFaces.
     */
    void initPlayerAnimations(int[] playerIds, ImageView images[], ImageView anims[], ImageView anims2[]) {

        // Stopping first cancels any pending tick and unbinds the old views before they are
        // replaced. As a result, a null images argument leaves the manager unbound.
        stopAnimateFacesTimer();

        // Returning here skips building new seat states, but with m_faces null no tick will read
        // them.
        if(images == null)
            return;

        m_faces = images;
        m_faceAnims = anims;
        m_faceAnims2 = anims2;
        // Clears both overlays and restores full opacity on seats 1 to 3, so each seat starts with
        // no overlay image.
        for (int n=1; n<4; n++)
        {
            m_faceAnims[n].setImageDrawable(null);
            m_faceAnims2[n].setImageDrawable(null);
            m_faces[n].setAlpha(1.0f);
            m_faceAnims[n].setAlpha(1.0f);
            m_faceAnims2[n].setAlpha(1.0f);
        }

        // Every seat, seat 0 included, gets a state with no current entry, so the first tick for
        // seats 1 to 3 rolls from the full list.
        for (int n=0; n<4; n++)
        {
            playerFaces[n] = new PlayerFaceState(playerIds[n]);
        }
    }


    /**
     * Bound to the creating thread's Looper; the update task is posted to it and runs on it.
     */
    private final Handler mTimerHandler = new Handler();
    /**
     * uptimeMillis value at start, the origin of mTimeIntoGame.
     */
    public long mStartTime = 0;
    /**
     * Milliseconds since startAnimateFacesTimer, refreshed at the top of every tick and compared
     * with each seat's mLastUpdateTime.
     */
    public long mTimeIntoGame = 0;

    /**
     * One generator shared by all seats for the odds rolls, the forced follow-up draws and the
     * delays.
     */
    public Random randomGenerator = new Random();


    /**
     * Does nothing until initPlayerAnimations has bound views. After stopAnimateFacesTimer it does
     * nothing until views are bound again.
     */
    public void startAnimateFacesTimer() {

        if(m_faces == null)
            return;

        mStartTime = SystemClock.uptimeMillis();
        mTimeIntoGame = 0;
        // Removing before posting keeps a single repeating chain; a second start without this
        // would run two chains and double the tick rate.
        mTimerHandler.removeCallbacks(mUpdateFacesTask);
        // First tick after 100 ms; after that the task reposts itself every 200 ms.
        mTimerHandler.postDelayed(mUpdateFacesTask, 100);

    }

    /**
     * Nulling the views makes startAnimateFacesTimer a no-op until initPlayerAnimations rebinds
     * them.
     */
    public void stopAnimateFacesTimer() {
        m_faces = null;
        m_faceAnims = null;
        m_faceAnims2 = null;
        // The chain continues only by reposting itself, so removing the pending post ends it.
        mTimerHandler.removeCallbacks(mUpdateFacesTask);
    }

    /**
     * Repeating tick: refreshes the clock, advances every seat, then reposts itself. It stops only
     * when start or stop calls removeCallbacks.
     */
    private final Runnable mUpdateFacesTask = new Runnable() {
        public void run() {
            // uptimeMillis does not advance during deep sleep, so time spent asleep is not counted
            // toward any seat's hold time.
            long millis = SystemClock.uptimeMillis() - mStartTime;

            mTimeIntoGame = millis;

            updateFaces();

            // postDelayed waits at least 200 ms, so consecutive mTimeIntoGame values differ by
            // about 200 ms or more.
            mTimerHandler.postDelayed(this, 200);

        }
    };

    /**
     * Advances each of seats 1 to 3 by at most one change per call. A seat is eligible once the
     * time since its last change reaches mAddedDelay plus half the current entry's duration. An
     * eligible seat either rolls odds or takes a forced follow-up, and a view changes only when an
     * entry is chosen.
     */
    public void updateFaces() {

        // Unbound before init or after stop.
        if(m_faces==null)
            return;

        for (int n=1; n<4; n++)
        {
            // A missing base view skips the seat. When the base view is present, both overlay
            // views at that index must be non-null.
            if (m_faces != null && m_faces[n] !=null)
            {
                // Opacity is set again on every tick, so an alpha change made to these views
                // between ticks lasts only until the next tick.
                m_faces[n].setAlpha(1.0f);
                m_faceAnims[n].setAlpha(1.0f);
                m_faceAnims2[n].setAlpha(1.0f);
            }
            else {
                continue;
            }

            // check per player/computer animation state

            PlayerFaceState playerFace = playerFaces[n];


            // Stays null when no roll hits; the seat then keeps its entry and timing unchanged and
            // is rolled again on the next tick.
            FaceAnimation newAnim = null;

            // The null test comes first so the duration is never read from a missing entry.
            // Integer division applies: a 25 ms blink with mAddedDelay 10 is eligible after 10 +
            // 12 = 22 ms. With the shown durations the largest threshold is 79 + 40 = 119 ms,
            // below the tick spacing, so every seat is eligible again on its next tick.
            if (playerFace.mCurrentAnimation == null ||
                    (mTimeIntoGame - playerFace.mLastUpdateTime) >=
                            playerFace.mAddedDelay +
                                    (playerFace.mCurrentAnimation.mDuration / 2))
            {
                // A NORMAL entry or no entry at all leads to an open roll over the list.
                if (playerFace.mCurrentAnimation == null ||
                        playerFace.mCurrentAnimation.mSubType ==ANIM_SUBTYPE_NORMAL)
                {
                    // Check all possible animations for this player

                    for (int i = 0; i < faceAnimations[playerFace.mAIPlayerID].length; i++)
                    {
                        // Slots are tried in table order and the loop stops at the first hit, so a
                        // later slot only gets a chance when all earlier ones miss. For face 1 the
                        // chance of no change in a tick is 0.98 × 0.967 × 0.987 × 0.987 × 0.99 ×
                        // 0.993 × 0.993 ≈ 0.90. A hit can also reselect the entry already showing.
                        FaceAnimation testanim = faceAnimations[playerFace.mAIPlayerID][i];
                        // if this animation happens
                        if (randomGenerator.nextInt(testanim.mFrequency) == 0)
                        {
                            newAnim = testanim;
                            break;
                        }

                    }
                }
                else
                { // pick an animation of the same type with a different subtype
                    do {
                        // Uniform draw over all slots, repeated until a candidate passes both
                        // checks. For each BLINK entry the tables must hold another entry of the
                        // same layer with a different subtype, or this loop never ends. For face 1
                        // after slot 1, slots 0, 2, 3 and 4 are accepted with a 1/4 chance each;
                        // for face 3 after the wink, only slots 0, 2 and 3 are accepted.
                        FaceAnimation testanim = faceAnimations[playerFace.mAIPlayerID][randomGenerator.nextInt(faceAnimations[playerFace.mAIPlayerID].length)];

                        // In a do-while(true), continue jumps to the always-true test, so this
                        // simply draws again.
                        if (testanim.mSubType == playerFace.mCurrentAnimation.mSubType)
                            continue; // not if same
                        if (testanim.mType != playerFace.mCurrentAnimation.mType)
                            continue; // not if other type

                        // if we get here... we can use this
                        newAnim = testanim;
                        break;

                    } while (true);

                }

                if(newAnim != null)
                {
                    // remember when this anim changed
                    playerFace.mCurrentAnimation = newAnim;

                    // Timing restarts from this tick, even when the roll picked the entry that was
                    // already showing.
                    playerFace.mLastUpdateTime = mTimeIntoGame;
                    // random extra delay before the next change
                    if(newAnim.mDuration > 0)
                        playerFace.mAddedDelay = randomGenerator.nextInt(newAnim.mDuration);
                    else
                        playerFace.mAddedDelay = 0;

                    // Each layer keeps its last image until an entry of its own layer replaces it.
                    // Slots 0 and 5 clear a layer by setting the transparent drawable.
                    if(newAnim.mType==ANIM_EYES)
                    {
                        m_faceAnims[n].setImageResource(newAnim.mImage);
                    }
                    else
                    {
                        m_faceAnims2[n].setImageResource(newAnim.mImage);
                    }

                }
            }

        }
    }
}
