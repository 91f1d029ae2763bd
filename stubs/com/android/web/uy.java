// Stand-in for the code's own string hider, which is not part of this source.
// It decodes nothing: ye hands back its argument unchanged, so every hidden string stays blank.
package com.android.web;

public final class uy {
    public static String ye(String value) {
        return value;
    }
}
