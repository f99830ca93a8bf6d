/*
 * Holds fixed lookup data built only from literals: int arrays named STYLEABLE_ and int constants
 * named ATTR_, with no methods. Each array lists its values in ascending order. Each constant
 * holds a small int from 0 to 64. Nothing in the shown code links a constant to a particular
 * array, so any pairing of a constant with an array happens in the calling code. The int constants
 * are compile-time constants that the compiler copies into each class that uses them. The arrays
 * are built once, when the class is first loaded.
 */
package app.ui.resources;

/**
 * Declares no constructor, so Java gives it a public no-argument one; all members are static, so
 * an instance adds nothing.
 */
public final class Styleables {
    /**
     * Has eight entries, so only positions 0 to 7 exist and index 8 throws
     * ArrayIndexOutOfBoundsException. The three smaller values stay at the front because every
     * array here is sorted ascending. That order lets Arrays.binarySearch find a value, and an
     * entry inserted out of order would make that search unreliable. The final keyword fixes only
     * the reference, so writing an element changes it for every reader.
     */
    public static final int[] STYLEABLE_LC_A = {16842964, 16843919, 16844096, 2130969030, 2130969055, 2130969316, 2130969317, 2130969694};
    /**
     * Starts the series ending in 0, which rises by exactly one from 8 here to 33 at ATTR_LC_Z0
     * and continues at ATTR_A0 = 34.
     */
    public static final int ATTR_LC_A0 = 8;
    public static final int ATTR_LC_A2 = 20;
    /**
     * Holds 8, the same as ATTR_LC_A0. At run time two equal ints cannot be told apart, and using
     * both as case labels in one switch fails to compile as a duplicate label.
     */
    public static final int ATTR_LC_A4 = 8;
    /**
     * Starts the series ending in 5, which climbs one at a time from 24 to 49 at ATTR_LC_Z5. It
     * then goes on from ATTR_A5 = 50 to ATTR_M5 = 64, skipping 55 and 56.
     */
    public static final int ATTR_LC_A5 = 24;
    /**
     * The letter-only series runs 0 to 7 from here to ATTR_LC_I. It restarts at ATTR_LC_K,
     * ATTR_LC_O and ATTR_LC_X, so the value alone never identifies a constant, and code must refer
     * to these by name.
     */
    public static final int ATTR_LC_B = 0;
    public static final int ATTR_LC_B0 = 9;
    public static final int ATTR_LC_B1 = 0;
    /**
     * Starts the series ending in 3, which reaches 2 at ATTR_LC_D3, restarts at 0 with ATTR_LC_F3
     * and then climbs to 20 at ATTR_LC_Z3.
     */
    public static final int ATTR_LC_B3 = 0;
    public static final int ATTR_LC_B4 = 9;
    public static final int ATTR_LC_B5 = 25;
    public static final int ATTR_LC_C = 1;
    public static final int ATTR_LC_C0 = 10;
    public static final int ATTR_LC_C1 = 1;
    public static final int ATTR_LC_C2 = 0;
    public static final int ATTR_LC_C3 = 1;
    public static final int ATTR_LC_C5 = 26;
    public static final int ATTR_LC_D = 2;
    public static final int ATTR_LC_D0 = 11;
    public static final int ATTR_LC_D2 = 1;
    public static final int ATTR_LC_D3 = 2;
    public static final int ATTR_LC_D4 = 0;
    public static final int ATTR_LC_D5 = 27;
    public static final int ATTR_LC_E = 3;
    public static final int ATTR_LC_E0 = 12;
    public static final int ATTR_LC_E1 = 0;
    public static final int ATTR_LC_E2 = 2;
    public static final int ATTR_LC_E4 = 1;
    public static final int ATTR_LC_E5 = 28;
    public static final int ATTR_LC_F = 4;
    public static final int ATTR_LC_F0 = 13;
    public static final int ATTR_LC_F1 = 1;
    public static final int ATTR_LC_F3 = 0;
    public static final int ATTR_LC_F4 = 2;
    public static final int ATTR_LC_F5 = 29;
    public static final int ATTR_LC_G = 5;
    public static final int ATTR_LC_G0 = 14;
    public static final int ATTR_LC_G1 = 2;
    public static final int ATTR_LC_G2 = 1;
    public static final int ATTR_LC_G3 = 1;
    public static final int ATTR_LC_G4 = 3;
    public static final int ATTR_LC_G5 = 30;
    public static final int ATTR_LC_H = 6;
    public static final int ATTR_LC_H0 = 15;
    public static final int ATTR_LC_H1 = 3;
    public static final int ATTR_LC_H2 = 2;
    public static final int ATTR_LC_H3 = 2;
    public static final int ATTR_LC_H4 = 4;
    public static final int ATTR_LC_H5 = 31;
    public static final int ATTR_LC_I = 7;
    public static final int ATTR_LC_I0 = 16;
    public static final int ATTR_LC_I1 = 4;
    public static final int ATTR_LC_I2 = 3;
    public static final int ATTR_LC_I3 = 3;
    public static final int ATTR_LC_I4 = 5;
    public static final int ATTR_LC_I5 = 32;
    public static final int ATTR_LC_J0 = 17;
    public static final int ATTR_LC_J1 = 5;
    public static final int ATTR_LC_J2 = 4;
    public static final int ATTR_LC_J3 = 4;
    public static final int ATTR_LC_J4 = 6;
    public static final int ATTR_LC_J5 = 33;
    public static final int ATTR_LC_K = 0;
    public static final int ATTR_LC_K0 = 18;
    public static final int ATTR_LC_K1 = 6;
    public static final int ATTR_LC_K2 = 6;
    public static final int ATTR_LC_K3 = 5;
    public static final int ATTR_LC_K4 = 7;
    public static final int ATTR_LC_K5 = 34;
    public static final int ATTR_LC_L = 1;
    public static final int ATTR_LC_L0 = 19;
    public static final int ATTR_LC_L1 = 7;
    public static final int ATTR_LC_L2 = 7;
    public static final int ATTR_LC_L3 = 6;
    public static final int ATTR_LC_L5 = 35;
    public static final int ATTR_LC_M = 2;
    public static final int ATTR_LC_M0 = 20;
    public static final int ATTR_LC_M1 = 8;
    public static final int ATTR_LC_M2 = 8;
    public static final int ATTR_LC_M3 = 7;
    public static final int ATTR_LC_M4 = 0;
    public static final int ATTR_LC_M5 = 36;
    public static final int ATTR_LC_N0 = 21;
    public static final int ATTR_LC_N1 = 9;
    public static final int ATTR_LC_N2 = 9;
    public static final int ATTR_LC_N3 = 8;
    public static final int ATTR_LC_N4 = 1;
    public static final int ATTR_LC_N5 = 37;
    public static final int ATTR_LC_O = 1;
    public static final int ATTR_LC_O0 = 22;
    public static final int ATTR_LC_O1 = 10;
    public static final int ATTR_LC_O3 = 9;
    public static final int ATTR_LC_O4 = 2;
    public static final int ATTR_LC_O5 = 38;
    public static final int ATTR_LC_P = 2;
    public static final int ATTR_LC_P0 = 23;
    public static final int ATTR_LC_P1 = 11;
    public static final int ATTR_LC_P2 = 0;
    public static final int ATTR_LC_P3 = 10;
    public static final int ATTR_LC_P4 = 3;
    public static final int ATTR_LC_P5 = 39;
    public static final int ATTR_LC_Q = 3;
    public static final int ATTR_LC_Q0 = 24;
    public static final int ATTR_LC_Q1 = 12;
    public static final int ATTR_LC_Q2 = 1;
    public static final int ATTR_LC_Q3 = 11;
    public static final int ATTR_LC_Q4 = 4;
    public static final int ATTR_LC_Q5 = 40;
    public static final int ATTR_LC_R = 4;
    public static final int ATTR_LC_R0 = 25;
    /**
     * Jumps from 12 at ATTR_LC_Q1 to 15, so 13 and 14 have no name in the series ending in 1.
     */
    public static final int ATTR_LC_R1 = 15;
    public static final int ATTR_LC_R2 = 2;
    public static final int ATTR_LC_R3 = 12;
    public static final int ATTR_LC_R4 = 5;
    public static final int ATTR_LC_R5 = 41;
    public static final int ATTR_LC_S = 5;
    public static final int ATTR_LC_S0 = 26;
    public static final int ATTR_LC_S1 = 16;
    public static final int ATTR_LC_S2 = 3;
    public static final int ATTR_LC_S3 = 13;
    public static final int ATTR_LC_S4 = 6;
    public static final int ATTR_LC_S5 = 42;
    public static final int ATTR_LC_T = 6;
    public static final int ATTR_LC_T0 = 27;
    public static final int ATTR_LC_T2 = 4;
    public static final int ATTR_LC_T3 = 14;
    public static final int ATTR_LC_T4 = 7;
    public static final int ATTR_LC_T5 = 43;
    public static final int ATTR_LC_U = 7;
    public static final int ATTR_LC_U0 = 28;
    public static final int ATTR_LC_U1 = 0;
    public static final int ATTR_LC_U2 = 5;
    public static final int ATTR_LC_U3 = 15;
    public static final int ATTR_LC_U4 = 8;
    public static final int ATTR_LC_U5 = 44;
    public static final int ATTR_LC_V = 8;
    public static final int ATTR_LC_V0 = 29;
    public static final int ATTR_LC_V2 = 6;
    public static final int ATTR_LC_V3 = 16;
    public static final int ATTR_LC_V4 = 9;
    public static final int ATTR_LC_V5 = 45;
    public static final int ATTR_LC_W0 = 30;
    public static final int ATTR_LC_W1 = 0;
    public static final int ATTR_LC_W2 = 7;
    public static final int ATTR_LC_W3 = 17;
    public static final int ATTR_LC_W4 = 10;
    public static final int ATTR_LC_W5 = 46;
    public static final int ATTR_LC_X = 0;
    public static final int ATTR_LC_X0 = 31;
    public static final int ATTR_LC_X1 = 1;
    public static final int ATTR_LC_X2 = 8;
    public static final int ATTR_LC_X3 = 18;
    /**
     * Holds 12, leaving 11 unnamed between ATTR_LC_W4 = 10 and this constant. Likewise, ATTR_LC_Y4
     * = 14 leaves 13 unnamed.
     */
    public static final int ATTR_LC_X4 = 12;
    public static final int ATTR_LC_X5 = 47;
    public static final int ATTR_LC_Y = 1;
    public static final int ATTR_LC_Y0 = 32;
    public static final int ATTR_LC_Y2 = 9;
    public static final int ATTR_LC_Y3 = 19;
    public static final int ATTR_LC_Y4 = 14;
    public static final int ATTR_LC_Y5 = 48;
    public static final int ATTR_LC_Z = 2;
    public static final int ATTR_LC_Z0 = 33;
    public static final int ATTR_LC_Z1 = 0;
    public static final int ATTR_LC_Z3 = 20;
    public static final int ATTR_LC_Z5 = 49;
    /**
     * Shares its first value with STYLEABLE_LC_T1, so a search for that value finds it in both
     * arrays. A value is not unique to one array.
     */
    public static final int[] STYLEABLE_LC_A1 = {2130968675, 2130968676};
    public static final int[] STYLEABLE_LC_A3 = {2130969478, 2130969705, 2130969870};
    /**
     * Holds two of the values found in STYLEABLE_H0, 2130969616 and 2130969643. Each lies at a
     * different position there: 4 and 6 instead of 1 and 2.
     */
    public static final int[] STYLEABLE_LC_B2 = {2130968790, 2130969616, 2130969643};
    public static final int[] STYLEABLE_LC_C4 = {16843039, 2130968612, 2130968636, 2130968660, 2130968663, 2130968664, 2130969030, 2130969399};
    /**
     * Holds 17 entries, at positions 0 to 16. Its values 2130969621 and 2130969624 sit next to
     * each other here, as they do in several other arrays and in STYLEABLE_P2.
     */
    public static final int[] STYLEABLE_LC_D1 = {16842766, 2130968663, 2130968664, 2130968689, 2130969030, 2130969045, 2130969077, 2130969078, 2130969148, 2130969159, 2130969404, 2130969554, 2130969583, 2130969621, 2130969624, 2130969634, 2130969926};
    public static final int[] STYLEABLE_LC_J = {2130969312, 2130969313, 2130969314};
    /**
     * Changing this or any other int constant has no effect on already-compiled callers until they
     * are recompiled, because they hold a copy of the value and not a reference.
     */
    public static final int ATTR_K = 13;
    public static final int ATTR_K0 = 2;
    public static final int ATTR_K1 = 2;
    public static final int ATTR_K2 = 0;
    public static final int ATTR_K3 = 33;
    public static final int ATTR_K4 = 8;
    public static final int ATTR_K5 = 62;
    /**
     * Holds 16 entries. The first twelve are the smaller values, and the last four are the larger
     * ones, at positions 12 to 15.
     */
    public static final int[] STYLEABLE_LC_L4 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969118, 2130969127, 2130969767, 2130969822};
    public static final int[] STYLEABLE_LC_N = {16843065, 2130969146, 2130969180, 2130969434, 2130969630, 2130969632, 2130969897, 2130969900, 2130969902};
    public static final int ATTR_N = 16;
    public static final int ATTR_N0 = 5;
    public static final int ATTR_N1 = 5;
    public static final int ATTR_N2 = 0;
    public static final int ATTR_N4 = 11;
    /**
     * Its first four values, 16843191 to 16843194, also appear at positions 1 to 4 of
     * STYLEABLE_H1. Because the two arrays are separate, editing one does not change the other.
     */
    public static final int[] STYLEABLE_LC_O2 = {16843191, 16843192, 16843193, 16843194, 2130969204, 2130969216, 2130969217, 2130969224, 2130969225, 2130969229};
    public static final int[] STYLEABLE_LC_T1 = {2130968675};
    public static final int[] STYLEABLE_LC_V1 = {2130969223, 2130969320};
    public static final int[] STYLEABLE_LC_W = {16843039, 16843040, 16843840, 2130968663, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968683, 2130968684, 2130968685, 2130969135, 2130969498, 2130969500, 2130969501, 2130969504, 2130969621, 2130969624};
    public static final int[] STYLEABLE_LC_Y1 = {16843017, 16843264, 2130969130};
    /**
     * Has a single entry, so only index 0 is valid.
     */
    public static final int[] STYLEABLE_LC_Z4 = {2130969817};
    /**
     * Begins a series that rises by one through ATTR_DRAWABLE = 6 and reaches 17 at ATTR_O. ATTR_K
     * = 13 and ATTR_N = 16 are declared higher up, so declaration order is not value order.
     */
    public static final int ATTR_A = 3;
    public static final int ATTR_A0 = 34;
    public static final int ATTR_A1 = 1;
    public static final int ATTR_A2 = 0;
    public static final int ATTR_A3 = 21;
    public static final int ATTR_A4 = 0;
    public static final int ATTR_A5 = 50;
    public static final int ATTR_B = 4;
    public static final int ATTR_B0 = 35;
    public static final int ATTR_B1 = 2;
    public static final int ATTR_B2 = 1;
    public static final int ATTR_B3 = 22;
    /**
     * Holds 65 entries, at positions 0 to 64, making it the longest array here. Its values form
     * short runs of consecutive numbers, such as 2130968696 to 2130968706, that keep the ascending
     * order.
     */
    public static final int[] STYLEABLE_B4 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969056, 2130969142, 2130969143, 2130969144, 2130969145, 2130969151, 2130969152, 2130969153, 2130969154, 2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969539, 2130969540, 2130969541, 2130969549, 2130969550, 2130969551, 2130969621, 2130969624, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969726, 2130969727, 2130969728};
    public static final int ATTR_B5 = 51;
    public static final int ATTR_C = 5;
    public static final int ATTR_C0 = 36;
    public static final int[] STYLEABLE_C1 = {2130969178, 2130969182};
    public static final int ATTR_C2 = 2;
    public static final int ATTR_C3 = 23;
    public static final int ATTR_C4 = 0;
    public static final int ATTR_C5 = 52;
    /**
     * Fits the ATTR_ series at 6, between ATTR_C = 5 and ATTR_E = 7.
     */
    public static final int ATTR_DRAWABLE = 6;
    public static final int ATTR_D0 = 37;
    public static final int ATTR_D1 = 0;
    public static final int ATTR_D2 = 3;
    public static final int ATTR_D3 = 24;
    public static final int ATTR_D4 = 1;
    public static final int ATTR_D5 = 53;
    public static final int ATTR_E = 7;
    /**
     * Holds 39, so 38 is skipped after ATTR_D0 = 37 in the series ending in 0.
     */
    public static final int ATTR_E0 = 39;
    public static final int ATTR_E1 = 1;
    public static final int ATTR_E2 = 4;
    /**
     * Holds 34 entries, at positions 0 to 33, sorted ascending like the rest.
     */
    public static final int[] STYLEABLE_E3 = {16842931, 16842964, 16842973, 16843039, 2130968692, 2130969002, 2130969003, 2130969021, 2130969030, 2130969140, 2130969203, 2130969205, 2130969207, 2130969208, 2130969209, 2130969210, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969226, 2130969229, 2130969230, 2130969428, 2130969621, 2130969624, 2130969699, 2130969700, 2130969701, 2130969702, 2130969892};
    public static final int ATTR_E3 = 25;
    public static final int ATTR_E4 = 2;
    public static final int ATTR_E5 = 54;
    public static final int ATTR_F = 8;
    public static final int ATTR_F0 = 40;
    public static final int[] STYLEABLE_F1 = {16843296};
    /**
     * Its last entry, 2130969962, is the largest value in the file. Adding more than 16513685 to
     * it exceeds Integer.MAX_VALUE 2147483647 and wraps to a negative int.
     */
    public static final int[] STYLEABLE_F2 = {16843277, 2130968982, 2130968983, 2130968984, 2130968985, 2130969484, 2130969567, 2130969960, 2130969961, 2130969962};
    public static final int ATTR_F2 = 5;
    public static final int ATTR_F3 = 26;
    public static final int ATTR_F4 = 3;
    public static final int ATTR_F5 = 57;
    public static final int ATTR_G = 9;
    public static final int ATTR_G0 = 41;
    public static final int ATTR_G1 = 0;
    public static final int ATTR_G2 = 6;
    /**
     * Holds 29, so 27 and 28 go unnamed after ATTR_F3 = 26.
     */
    public static final int ATTR_G3 = 29;
    public static final int ATTR_G4 = 4;
    public static final int ATTR_G5 = 58;
    public static final int ATTR_H = 10;
    public static final int[] STYLEABLE_H0 = {2130968791, 2130968810, 2130968811, 2130968812, 2130969616, 2130969642, 2130969643};
    /**
     * Holds 21 entries, at positions 0 to 20.
     */
    public static final int[] STYLEABLE_H1 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968663, 2130968664, 2130968946, 2130969030, 2130969160, 2130969162, 2130969163, 2130969164, 2130969166, 2130969167, 2130969583, 2130969621, 2130969624, 2130969696, 2130969697};
    public static final int ATTR_H2 = 10;
    public static final int ATTR_H3 = 30;
    public static final int ATTR_H4 = 5;
    public static final int ATTR_H5 = 59;
    public static final int ATTR_I = 11;
    public static final int ATTR_I0 = 0;
    public static final int ATTR_I1 = 0;
    public static final int ATTR_I2 = 11;
    public static final int ATTR_I3 = 31;
    public static final int ATTR_I4 = 6;
    public static final int ATTR_I5 = 60;
    public static final int ATTR_J = 12;
    public static final int ATTR_J0 = 1;
    public static final int ATTR_J1 = 1;
    /**
     * Has the same two values as STYLEABLE_M2, but each initializer creates its own array. So ==
     * between the two is false while Arrays.equals is true, and a change to one is not seen
     * through the other.
     */
    public static final int[] STYLEABLE_J2 = {2130968750, 2130969927};
    public static final int ATTR_J3 = 32;
    public static final int ATTR_J4 = 7;
    public static final int ATTR_J5 = 61;
    public static final int ATTR_L = 14;
    public static final int ATTR_L0 = 3;
    public static final int ATTR_L1 = 3;
    public static final int ATTR_L2 = 1;
    public static final int[] STYLEABLE_L3 = {2130969389};
    public static final int ATTR_L4 = 9;
    public static final int ATTR_L5 = 63;
    public static final int ATTR_M = 15;
    public static final int ATTR_M0 = 4;
    public static final int ATTR_M1 = 4;
    public static final int[] STYLEABLE_M2 = {2130968750, 2130969927};
    public static final int ATTR_M3 = 0;
    public static final int ATTR_M4 = 10;
    public static final int ATTR_M5 = 64;
    public static final int[] STYLEABLE_N3 = {2130969186};
    public static final int[] STYLEABLE_N5 = {16842804, 2130969043, 2130969044};
    public static final int ATTR_O = 17;
    public static final int ATTR_O0 = 6;
    public static final int ATTR_O1 = 6;
    public static final int ATTR_O2 = 1;
    public static final int ATTR_O3 = 0;
    public static final int ATTR_O4 = 12;
    /**
     * Restarts the series ending in 5 at 0, followed by ATTR_P5 = 1 and ATTR_Q5 = 2, after it
     * reached 64 at ATTR_M5.
     */
    public static final int ATTR_O5 = 0;
    /**
     * Holds 13 entries, at positions 0 to 12.
     */
    public static final int[] STYLEABLE_P = {16843071, 16843072, 2130968763, 2130968764, 2130968765, 2130968769, 2130968770, 2130968773, 2130968930, 2130968931, 2130968933, 2130968934, 2130968936};
    public static final int[] STYLEABLE_P0 = {2130969181, 2130969183, 2130969184};
    public static final int ATTR_P1 = 7;
    /**
     * Both of its values also appear in STYLEABLE_LC_D1, STYLEABLE_LC_W, STYLEABLE_B4,
     * STYLEABLE_E3, STYLEABLE_H1, STYLEABLE_R and STYLEABLE_Z2. In each of them the two sit side
     * by side.
     */
    public static final int[] STYLEABLE_P2 = {2130969621, 2130969624};
    public static final int[] STYLEABLE_P3 = {2130968682};
    public static final int ATTR_P4 = 13;
    public static final int ATTR_P5 = 1;
    public static final int ATTR_Q = 3;
    public static final int ATTR_Q0 = 0;
    public static final int ATTR_Q1 = 8;
    public static final int ATTR_Q2 = 0;
    public static final int ATTR_Q3 = 0;
    public static final int ATTR_Q4 = 14;
    public static final int ATTR_Q5 = 2;
    /**
     * Holds 42 entries, at positions 0 to 41. Its first value, 16842804, is also the first value
     * of STYLEABLE_N5 and STYLEABLE_W2.
     */
    public static final int[] STYLEABLE_R = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968792, 2130968793, 2130968796, 2130968797, 2130968799, 2130968800, 2130968801, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968814, 2130968815, 2130968816, 2130968818, 2130968837, 2130968838, 2130968839, 2130968840, 2130968841, 2130968842, 2130968843, 2130969045, 2130969148, 2130969161, 2130969165, 2130969583, 2130969621, 2130969624, 2130969634, 2130969812, 2130969827};
    public static final int ATTR_R0 = 1;
    public static final int ATTR_R1 = 9;
    public static final int ATTR_R2 = 1;
    public static final int[] STYLEABLE_R3 = {2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951};
    public static final int ATTR_R4 = 15;
    public static final int ATTR_S = 0;
    public static final int ATTR_S0 = 2;
    public static final int ATTR_S1 = 10;
    /**
     * Matches STYLEABLE_W2 in its last two values and differs only at position 0.
     */
    public static final int[] STYLEABLE_S2 = {16843958, 16844159, 2130969319};
    public static final int ATTR_S3 = 0;
    public static final int ATTR_S4 = 16;
    public static final int ATTR_T = 1;
    public static final int[] STYLEABLE_T0 = {2130968833, 2130968836};
    public static final int ATTR_T1 = 11;
    public static final int ATTR_T2 = 0;
    public static final int ATTR_T3 = 1;
    public static final int ATTR_T4 = 17;
    public static final int ATTR_U = 2;
    public static final int ATTR_U0 = 0;
    public static final int ATTR_U1 = 12;
    public static final int ATTR_U2 = 1;
    public static final int ATTR_U3 = 2;
    public static final int ATTR_U4 = 18;
    public static final int ATTR_V = 3;
    public static final int ATTR_V0 = 1;
    public static final int ATTR_V1 = 13;
    public static final int ATTR_V2 = 2;
    public static final int ATTR_V3 = 3;
    public static final int ATTR_V4 = 19;
    public static final int ATTR_W = 4;
    /**
     * Contains 2130969389, the only value of STYLEABLE_L3, at position 1.
     */
    public static final int[] STYLEABLE_W0 = {2130968834, 2130969389, 2130969617};
    public static final int ATTR_W1 = 14;
    public static final int[] STYLEABLE_W2 = {16842804, 16844159, 2130969319};
    public static final int ATTR_W3 = 4;
    public static final int ATTR_W4 = 20;
    public static final int ATTR_X = 5;
    public static final int ATTR_X0 = 0;
    public static final int ATTR_X1 = 15;
    public static final int ATTR_X2 = 0;
    public static final int ATTR_X3 = 5;
    public static final int ATTR_X4 = 21;
    public static final int ATTR_Y = 6;
    public static final int ATTR_Y0 = 1;
    public static final int ATTR_Y1 = 16;
    public static final int ATTR_Y2 = 1;
    public static final int ATTR_Y3 = 6;
    public static final int ATTR_Y4 = 22;
    public static final int ATTR_Z = 7;
    public static final int ATTR_Z0 = 2;
    public static final int ATTR_Z1 = 19;
    /**
     * Holds 12 entries, at positions 0 to 11. It shares 2130968792 and 2130968796 with
     * STYLEABLE_R.
     */
    public static final int[] STYLEABLE_Z2 = {16843237, 2130968766, 2130968792, 2130968794, 2130968795, 2130968796, 2130969583, 2130969621, 2130969624, 2130969690, 2130969696, 2130969697};
    public static final int ATTR_Z2 = 2;
    public static final int ATTR_Z3 = 7;
    /**
     * Ends the series ending in 4, which climbs without a gap from 0 at ATTR_C4 to 23 here.
     * ATTR_A4 also holds 0.
     */
    public static final int ATTR_Z4 = 23;
}
