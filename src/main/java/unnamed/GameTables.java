/*
 * Holds static byte tables named by stage, plus two integer helpers. The first three spawn arrays
 * are final references, while stage4SpawnPoints and every quota array can be reassigned; the
 * contents of all of them can be changed.
 */
package unnamed;

public final class GameTables {
    public static final byte[] stage1SpawnPoints = {10, 7, 20, 7, 28, 5, 39, 6, 48, 6, 46, 22, 31, 22, 16, 28, 17, 35, 26, 35, 40, 35};
    public static final byte[] stage2SpawnPoints = {10, 8, 18, 8, 28, 8, 40, 8, 50, 8};
    public static final byte[] stage3SpawnPoints = {12, 60, 25, 60, 38, 60, 52, 60, 61, 45, 45, 45, 32, 45, 16, 44, 19, 27, 29, 30, 42, 30, 53, 30, 21, 11, 36, 11, 50, 11};
    public static byte[] stage4SpawnPoints = {9, 12, 22, 12, 32, 12, 42, 12, 52, 12};

    public static byte[] stage1DayQuotas = {0, 1, 0, 0, -1, 0, 0, 1, 0};
    public static byte[] stage1NightQuotas = {0, 0, 2, 2, -1, 0, 0, 2, 0};
    public static byte[] stage2DayQuotas = {0, 2, 0, 0, -1, 0, 0, 2, 0};
    public static byte[] stage2NightQuotas = {0, 0, 4, 4, -1, 4, 4, 4, 0};

    public static byte[] stage3NightQuotas = {0, 0, 6, 6, -1, 6, 6, 6, 6};
    public static byte[] stage4NightQuotas = {0, 0, 8, 8, -1, 8, 8, 8, 8};

   

    /**
     * abs(Integer.MIN_VALUE) stays negative because the negation overflows.
     */
    public static final int abs(int v) {return v > 0 ? v : -v;}
    /**
     * Zero counts as negative here: sign(0) returns -1 and sign(5) returns 1.
     */
    public static final byte sign(int v) {return v > 0 ? (byte)1 : (byte)-1;}
}
