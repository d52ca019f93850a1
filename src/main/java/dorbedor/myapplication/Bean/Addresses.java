/*
 * Holds two process-wide mutable strings, both null until something assigns them.
 */
package dorbedor.myapplication.Bean;

public class Addresses {
    public static String start_txt = null;
    public static String end_txt = null;
}
