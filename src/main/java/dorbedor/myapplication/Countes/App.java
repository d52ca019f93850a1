/*
 * Shares one static String-to-Long map process-wide; it stays null until some code assigns it.
 */
package dorbedor.myapplication.Countes;

import java.util.Map;

public class App {
    public static Map<String,Long> map;
}
