/*
 * Holds three fixed int constants that the compiler copies into each class using them.
 */
package app.ui.resources;

public final class ResourceIds {
    public static final int ID_A = 2131361795;
    public static final int ID_B = 2131361819;
    public static final int ID_C = 2131361831;
}
