// Stand-in written for running this mod here; not the real game code.
package net.minecraft;

import java.net.URI;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() { }

    public static OS m_137581_() { return PLATFORM; }

    // Opens nothing here: the address is only printed.
    public static final class OS {
        public void m_137648_(URI uri) { System.out.println("[open link] " + uri); }
    }
}
