/*
 * Holds shared static data for the game: named constants, a quarter-wave sine table with cos and
 * sin lookups scaled by 10000, a table of text entries, stage tables, and a helper that saves or
 * loads one byte array in a MIDP record store. Bullet uses cos and sin to turn an angle and speed
 * into a fixed-point velocity, and Effect reads PICKUP_BOUNCES. All fields and methods are static,
 * and the constructor is empty, so nothing needs setting up before use.
 */
import javax.microedition.rms.RecordStore;

public class GameData {
    public static final boolean FLAG_A = false;
    public static final boolean FLAG_B = false;
    public static final boolean FLAG_C = false;
    public static final boolean FLAG_D = false;
    public static final boolean FLAG_E = true;
    public static final boolean FLAG_F = false;
    public static final byte KEY_0 = 0;
    public static final byte KEY_1 = 1;
    public static final byte KEY_2 = 2;
    public static final byte KEY_3 = 3;
    public static final byte KEY_4 = 4;
    public static final byte KEY_5 = 5;
    public static final byte KEY_6 = 6;
    public static final byte KEY_7 = 7;
    public static final byte KEY_8 = 8;
    public static final byte KEY_9 = 9;
    public static final byte KEY_10 = 10;
    public static final byte KEY_11 = 11;
    public static final byte KEY_POUND = 11;
    public static final byte CODE_10 = 10;
    public static final byte LIVES = 1;
    public static final byte KIND_0 = 0;
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_4 = 4;
    public static final byte KIND_5 = 5;
    public static final byte KIND_6 = 6;
    public static final byte STATE_INIT = 0;
    public static final byte STATE_INTRO = 0;
    public static final byte STATE_PLAYING = 1;
    public static final byte STATE_DEAD = 4;
    public static final byte KEY_12 = 12;
    public static final byte KEY_13 = 13;
    public static final byte BOSS_SCORE = 50;
    public static final byte MENU_START = 0;
    public static final byte MENU_CONTINUE = 1;
    public static final short MENU_ROWS = 5;
    public static final byte MENU_EXIT = 5;
    public static final byte MAX_LEVEL = 8;
    public static final byte MODE_SINGLE = 1;
    public static final int TARGET_SCORE = 100;
    public static final int SCREEN_WIDTH = 320;
    public static final int SCREEN_HEIGHT = 240;
    public static final byte MAX_ITEMS = 15;
    public static final byte MAX_CHAIN = 12;
    public static final byte RANK_LIMIT = 100;
    /**
     * The only static field not declared final, so it can change at runtime; getStageData itself
     * has cases only for stages 1 to 3.
     */
    public static byte stageCount = 3;
    /**
     * Indexes into STRINGS; getStrings(MENU_ITEMS) returns the first six entries in order.
     */
    public static final short[] MENU_ITEMS = new short[] { 0, 1, 2, 3, 4, 5 };
    public static final short ID_17 = 17;
    public static final short ID_26 = 26;
    public static final short ID_21 = 21;
    public static final short ID_4 = 4;
    public static final short ID_19 = 19;
    public static final short ID_25 = 25;
    public static final short ID_6 = 6;
    public static final short ID_16 = 16;
    public static final short ID_3 = 3;
    public static final short ID_18 = 18;
    public static final short ID_12 = 12;
    public static final short ID_20 = 20;
    public static final short[] ROW_ONE_IDS = new short[] { 8, 9, 10, 11 };
    public static final short[] ROW_TWO_IDS = new short[] { 12, 13, 14, 15 };
    public static final short[] ROW_THREE_IDS = new short[] { 17, 28 };
    /**
     * Starting bounce budget for every pickup except type 4, which Effect sets to 0.
     */
    public static final byte PICKUP_BOUNCES = 6;
    public static final byte FIRST_INDEX = 0;
    // Sine of 0..90 degrees, scaled by 10000
    private static final short[] SIN_TABLE = new short[] { 0, 175, 349, 524, 698, 872, 1045, 1219, 1392, 1564, 1736,
            1908, 2079, 2249, 2419, 2588, 2756, 2924, 3090, 3255, 3420,
            3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000,
            5150, 5299, 5446, 5592, 5736, 5878, 6018, 6156, 6293, 6428,
            6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660,
            7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660,
            8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397,
            9455, 9511, 9563, 9612, 9659, 9703, 9744, 9781, 9816, 9848,
            9877, 9902, 9925, 9945, 9962, 9976, 9986, 9994, 9998,
            10000 };
    public static final byte LEVEL_TWO = 2;
    public static final byte LEVEL_THREE = 3;
    public static final byte LEVEL_FIVE = 5;
    public static final boolean DEBUG = false;
    public static final short[][] STAGE_DATA = new short[][] { new short[] { 1, 35, 1, 0, 2, 171, 3 },
            new short[] { 1, 0, 0, 130, 2, 172, 3 }, new short[] { 0, 0, 1, 29, 2, 0, 3 } };
    /**
     * Read by index through getString and getStrings, so the blank entries hold positions and keep
     * the later indices where they are.
     */
    private static final String[] STRINGS = new String[] { "Start", "Continue", "Rank", "Option", "Help", "Exit",
            "Press any key to continue", "", "", "", "", "",
            "Instruction:\nKey2: up\nKey8: down\nKey4: left\nKey6: right\nkey9: bomb\n\nPocketplay is a professional company which deals in mobile games and other mobile products, you can find the best and cheapest games here which can make your game experience much more wonderful, each game is selected carefully by our professional staffs in order to make you satisfied. If you have any questions or suggestions, please login our website www.pocketplay.example to find the answers or email us at support@pocketplay.example, we will be always there and waiting for you!",
            "", "", " ", "Return", "Sound", "Loading...", "OK", "Victory", "Input name", "", "", "", "On", "Off", "", "" };

    public GameData() {
    }

    /**
     * Builds cosine from the 0..90 sine table by quadrant: below 90 it uses SIN_TABLE[90 - angle],
     * from 90 to 180 the negated SIN_TABLE[angle - 90], from 180 to 270 the negated SIN_TABLE[270
     * - angle], and from 270 up SIN_TABLE[angle - 270]. For example, cos(120) = -SIN_TABLE[30] =
     * -5000 and cos(300) = SIN_TABLE[30] = 5000.
     */
    public static final short cos(int angle) {
        // Only angles above 360 are reduced. So 360 stays as it is and reaches SIN_TABLE[90],
        // which is 10000, while 720 reduces to 0 and gives the same 10000.
        if (angle > 360) {
            angle %= 360;
        }

        if (angle < 180) {
            return (short) (angle < 90 ? SIN_TABLE[90 - angle] : -SIN_TABLE[angle - 90]);
        } else {
            return (short) (angle < 270 ? -SIN_TABLE[270 - angle] : SIN_TABLE[angle - 270]);
        }
    }

    /**
     * An index outside the table throws ArrayIndexOutOfBoundsException.
     */
    public static final String getString(int index) {
        return STRINGS[index];
    }

    /**
     * Maps each index to its string in order. A null array gives null rather than an empty array,
     * while an empty array gives an empty result.
     */
    public static final String[] getStrings(short[] indices) {
        if (indices == null) {
            return null;
        } else {
            String[] result = new String[indices.length];

            for (int i = 0; i < indices.length; ++i) {
                result[i] = STRINGS[indices[i]];
            }

            return result;
        }
    }

    /**
     * Builds a new nested array on each call, so callers can change the result without affecting
     * later calls; stages other than 1, 2 and 3 give null. Each stage is a list of groups whose
     * first row holds one value, followed by rows of three or four bytes.
     */
    public static byte[][][] getStageData(int stage) {
        switch (stage) {
            case 1:

                return new byte[][][]{{{30}, {1, 4, 0}}, {{20}, {2, 4, 1}}, {{20}, {3, 4, 2}}, {{20}, {1, 4, 1}, {3, 4, 2, 3}, {8, 1, 8, 5}}, {{20}, {2, 3, 7}}, {{20}, {2, 5, 2}}, {{20}, {1, 4, 1}, {3, 4, 2, 2}}, {{20}, {4, 4, 0}, {5, 4, 2, 3}, {2, 4, 5, 6}}, {{20}, {2, 4, 6}}, {{20}, {4, 6, 2}, {5, 6, 1, 4}, {8, 1, 8, 7}}, {{50}, {9, 1, 10}}};
            case 2:

                return new byte[][][]{{{30}, {1, 5, 0}}, {{20}, {2, 5, 1}}, {{20}, {3, 5, 2}}, {{20}, {1, 5, 2}, {3, 5, 2, 3}, {8, 1, 8, 5}}, {{20}, {2, 4, 7}}, {{20}, {1, 5, 2}, {2, 5, 3, 3}}, {{20}, {2, 5, 1}, {3, 5, 4, 3}}, {{20}, {1, 5, 3}, {3, 5, 4, 3}}, {{20}, {4, 4, 3}, {5, 4, 4, 3}, {2, 3, 5, 6}}, {{20}, {2, 4, 7}}, {{20}, {4, 6, 4}, {5, 6, 3, 4}, {8, 1, 8, 7}}, {{20}, {2, 5, 6}}, {{50}, {9, 1, 9}}};
            case 3:

                return new byte[][][]{{{30}, {1, 5, 3}}, {{20}, {3, 5, 4}}, {{20}, {2, 4, 7}}, {{20}, {1, 5, 3}, {3, 5, 4, 3}, {8, 1, 8, 5}}, {{20}, {1, 6, 2}, {2, 6, 3, 3}}, {{20}, {2, 6, 1}, {3, 6, 4, 3}}, {{20}, {1, 6, 3}, {3, 6, 4, 3}}, {{20}, {4, 5, 3}, {5, 5, 4, 3}, {2, 3, 5, 6}}, {{20}, {1, 6, 3}}, {{20}, {3, 6, 4}}, {{20}, {2, 4, 5}}, {{20}, {2, 4, 7}}, {{20}, {4, 6, 4}, {5, 6, 3, 4}, {8, 1, 8, 7}}, {{20}, {2, 5, 6}}, {{50}, {13, 1, 13}, {12, 1, 12}}};

            default:

                return null;
        }
    }

    public static final void log(String message) {
        System.out.println(message);
    }

    // Loads record 1 when load is true, otherwise replaces the store's content with data
    public static final byte[] accessRecord(boolean load, byte[] data, String storeName) {
        // Returns the loaded bytes. It returns null when saving, when nothing is stored, or when
        // any record store call throws, because every exception is swallowed.
        byte[] result = null;
        // Saving null data returns at once and leaves the existing store untouched.
        if (data == null && !load) {
            return null;
        }
        if (!load) {
            try {
                // Saving deletes the whole store first, so the new store is normally empty and the
                // data is added as its first record, which MIDP numbers 1. The setRecord branch is
                // reached only if the delete failed and records remain.
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
                // the store may not exist yet
            }
        }
        RecordStore store = null;
        try {
            // The store is opened with create set to true, so loading from a missing store creates
            // an empty one and returns null.
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0) {
                if (!load) {
                    store.addRecord(data, 0, data.length);
                }
            } else if (load) {
                result = store.getRecord(1);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    // Closing in finally releases the store even after a failed read or write.
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Folds the angle into the 0..90 table: below 90 it reads the table directly, from 90 to 180
     * it uses 180 - angle, and from 180 up it negates the value at angle - 180 or at 360 - angle.
     * For example, sin(150) = SIN_TABLE[30] = 5000 and sin(210) = -SIN_TABLE[30] = -5000. Angles
     * above 360 are reduced the same way as in cos.
     */
    public static final short sin(int angle) {
        if (angle > 360) {
            angle %= 360;
        }

        if (angle < 180) {
            return SIN_TABLE[angle < 90 ? angle : 180 - angle];
        } else {
            return (short) (angle < 270 ? -SIN_TABLE[angle - 180] : -SIN_TABLE[360 - angle]);
        }
    }
}
