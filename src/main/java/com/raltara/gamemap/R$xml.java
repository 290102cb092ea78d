/*
 * Holds integer identifiers for the app's XML resources: six consecutive values, 2132082689 to
 * 2132082694, all above every id in R$string, so the two tables never share a value.
 */
package com.raltara.gamemap;

public final class R$xml {
    public static final int image_share_filepaths = 2132082689;
    public static final int network_security_config = 2132082690;
    public static final int standalone_badge = 2132082691;
    public static final int standalone_badge_gravity_bottom_end = 2132082692;
    public static final int standalone_badge_gravity_bottom_start = 2132082693;
    public static final int standalone_badge_gravity_top_start = 2132082694;

    private R$xml() {
    }
}
