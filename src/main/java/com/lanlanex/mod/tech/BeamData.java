/*
 * Immutable beam description that round-trips through a pipe-separated text form. encode joins the
 * prefix and fifteen values, and decode checks the prefix, length and field count before it parses
 * and range-checks each value. The colour helpers delegate to BeamPalette.
 */
package com.lanlanex.mod.tech;

public record BeamData(String kind, int color, String owner, int hand, int target, long expires, int life, float width, boolean hit, BeamMath.V from, BeamMath.V to) {
    public static final String PREFIX = "OFSB1|";
    public String encode() { return PREFIX + kind + "|" + color + "|" + owner + "|" + hand + "|" + target + "|" + expires + "|" + life + "|" + width + "|" + (hit ? 1 : 0) + "|" + from.x() + "|" + from.y() + "|" + from.z() + "|" + to.x() + "|" + to.y() + "|" + to.z(); }
    public static BeamData decode(String raw) {
        // Null input, text without the prefix and strings over 1024 characters are all rejected
        // before any splitting.
        if (raw == null || !raw.startsWith(PREFIX) || raw.length() > 1024) return null;
        // Limit -1 keeps trailing empty fields, so an empty last value still counts toward the
        // sixteen parts.
        String[] p; try { p = raw.split("\\|", -1); } catch (RuntimeException ignored) { return null; }
        // Sixteen parts are the prefix tag, kind, color, owner, hand, target, expires, life,
        // width, hit and six coordinates; a kind or owner containing a pipe adds parts and fails
        // this check.
        if (p.length != 16) return null;
        try {
            // hit is true only for the exact text 1; any number parse error falls to the catch and
            // yields null.
            BeamData d = new BeamData(p[1], Integer.parseInt(p[2]), p[3], Integer.parseInt(p[4]), Integer.parseInt(p[5]), Long.parseLong(p[6]), Integer.parseInt(p[7]), Float.parseFloat(p[8]), p[9].equals("1"), new BeamMath.V(Double.parseDouble(p[10]), Double.parseDouble(p[11]), Double.parseDouble(p[12])), new BeamMath.V(Double.parseDouble(p[13]), Double.parseDouble(p[14]), Double.parseDouble(p[15])));
            // Summing both vector lengths catches any NaN or infinite coordinate in one test;
            // width must lie in (0, 8] and life must be at least 1.
            if (!Double.isFinite(d.from.length() + d.to.length()) || !Float.isFinite(d.width) || d.width <= 0 || d.width > 8 || d.life < 1) return null;
            return d;
        } catch (RuntimeException ignored) { return null; }
    }
    public static int color(Object s) { return BeamPalette.material(s); }
    public static float[] rgb(int c) { return BeamPalette.rgb(c); }
}
