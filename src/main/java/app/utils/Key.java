/*
 * Holds the key codes the app names, as longs made by Key_androidKt.Key, with a stable marker of
 * 0. Every field is final and is assigned only in the static block, which runs the Key and
 * KeyBatch.define calls in the listed order. Because none of the fields is a compile-time
 * constant, reading any of them, even $stable, forces that block to run first. Callers compare the
 * values with areEqual.
 */
package app.utils;

import androidx.compose.ui.input.key.Key_androidKt;

import keys.KeyBatch;

/**
 * Keys are plain longs produced by Key_androidKt.Key from an integer code. Compare them by value, as
 * areEqual does.
 */
public abstract class Key {
    public static final int $stable;
    public static final long Back;
    public static final long NavigatePrevious;
    public static final long NavigateNext;
    public static final long DirectionUp;
    public static final long DirectionDown;
    public static final long DirectionLeft;
    public static final long DirectionRight;
    public static final long DirectionCenter;
    public static final long Tab;
    public static final long Spacebar;
    public static final long Enter;
    public static final long Escape;
    public static final long PageUp;
    public static final long PageDown;
    public static final long NumPadEnter;

    static {
        // The JVM runs this block once, on first use of the class. If any Key or define call
        // throws, class initialization fails with ExceptionInInitializerError. Every later use of
        // Key then fails with NoClassDefFoundError.
        $stable = 0;
        // Each named field takes the Key result for the code on its own line. The other Key
        // calls and every KeyBatch.define call have their results dropped, so removing them
        // changes no field of this class.
        Key_androidKt.Key(0);
        Key_androidKt.Key(1);
        Key_androidKt.Key(2);
        Key_androidKt.Key(3);
        Back = Key_androidKt.Key(4);
        Key_androidKt.Key(259);
        NavigatePrevious = Key_androidKt.Key(260);
        NavigateNext = Key_androidKt.Key(261);
        // Each define call takes five codes. Its place in the sequence only sets when it runs and
        // has no effect on which code any named field receives.
        KeyBatch.define(262, 263, 280, 281, 282);
        Key_androidKt.Key(283);
        Key_androidKt.Key(5);
        Key_androidKt.Key(6);
        DirectionUp = Key_androidKt.Key(19);
        DirectionDown = Key_androidKt.Key(20);
        DirectionLeft = Key_androidKt.Key(21);
        DirectionRight = Key_androidKt.Key(22);
        DirectionCenter = Key_androidKt.Key(23);
        KeyBatch.define(268, 269, 270, 271, 24);
        KeyBatch.define(25, 26, 27, 28, 7);
        KeyBatch.define(8, 9, 10, 11, 12);
        KeyBatch.define(13, 14, 15, 16, 81);
        KeyBatch.define(69, 17, 70, 18, 29);
        KeyBatch.define(30, 31, 32, 33, 34);
        KeyBatch.define(35, 36, 37, 38, 39);
        KeyBatch.define(40, 41, 42, 43, 44);
        KeyBatch.define(45, 46, 47, 48, 49);
        KeyBatch.define(50, 51, 52, 53, 54);
        KeyBatch.define(55, 56, 57, 58, 59);
        Key_androidKt.Key(60);
        Tab = Key_androidKt.Key(61);
        Spacebar = Key_androidKt.Key(62);
        Key_androidKt.Key(63);
        Key_androidKt.Key(64);
        Key_androidKt.Key(65);
        Enter = Key_androidKt.Key(66);
        Key_androidKt.Key(67);
        Key_androidKt.Key(112);
        // Escape gets code 111 even though it comes after the Key(112) call. A field's value
        // depends on the code in its own call, not on its position.
        Escape = Key_androidKt.Key(111);
        KeyBatch.define(113, 114, 115, 116, 117);
        KeyBatch.define(118, 119, 120, 121, 122);
        KeyBatch.define(123, 124, 277, 278, 279);
        KeyBatch.define(68, 71, 72, 76, 73);
        KeyBatch.define(74, 75, 77, 78, 79);
        Key_androidKt.Key(80);
        Key_androidKt.Key(82);
        Key_androidKt.Key(83);
        Key_androidKt.Key(84);
        PageUp = Key_androidKt.Key(92);
        PageDown = Key_androidKt.Key(93);
        KeyBatch.define(94, 95, 96, 97, 98);
        KeyBatch.define(99, 100, 101, 102, 103);
        KeyBatch.define(104, 105, 106, 107, 108);
        KeyBatch.define(109, 110, 188, 189, 190);
        KeyBatch.define(191, 192, 193, 194, 195);
        KeyBatch.define(196, 197, 198, 199, 200);
        KeyBatch.define(201, 202, 203, 125, 131);
        KeyBatch.define(132, 133, 134, 135, 136);
        KeyBatch.define(137, 138, 139, 140, 141);
        KeyBatch.define(142, 143, 144, 145, 146);
        KeyBatch.define(147, 148, 149, 150, 151);
        KeyBatch.define(152, 153, 154, 155, 156);
        Key_androidKt.Key(157);
        Key_androidKt.Key(158);
        Key_androidKt.Key(159);
        // NumPadEnter and Enter come from different codes, 160 and 66. Code that must treat both
        // alike has to test each one.
        NumPadEnter = Key_androidKt.Key(160);
        KeyBatch.define(161, 162, 163, 126, 127);
        KeyBatch.define(85, 86, 130, 87, 88);
        KeyBatch.define(89, 90, 128, 222, 129);
        KeyBatch.define(226, 272, 273, 274, 275);
        KeyBatch.define(91, 164, 165, 166, 167);
        KeyBatch.define(168, 169, 170, 171, 172);
        KeyBatch.define(173, 174, 175, 176, 177);
        KeyBatch.define(178, 179, 180, 181, 182);
        KeyBatch.define(183, 184, 185, 186, 187);
        KeyBatch.define(204, 205, 206, 207, 208);
        KeyBatch.define(209, 210, 211, 212, 213);
        KeyBatch.define(214, 215, 216, 217, 218);
        KeyBatch.define(219, 220, 221, 223, 224);
        KeyBatch.define(276, 225, 229, 230, 231);
        KeyBatch.define(232, 233, 234, 235, 236);
        KeyBatch.define(237, 238, 239, 240, 241);
        KeyBatch.define(242, 243, 244, 245, 246);
        KeyBatch.define(247, 248, 249, 250, 251);
        KeyBatch.define(252, 253, 254, 255, 256);
        KeyBatch.define(257, 258, 264, 265, 266);
        KeyBatch.define(267, 284, 285, 286, 287);
        Key_androidKt.Key(288);
    }

    /**
     * This is a plain numeric comparison. For example, areEqual(Enter, NumPadEnter) is true only
     * if Key maps 66 and 160 to the same long.
     */
    public static final boolean areEqual(long l, long l1) {
        return l == l1;
    }
}
