/*
 * Holds three process-wide static strings, each null until something sets it.
 */
package dorbedor.myapplication.Bean;

public class LocaltionAddress {
    public static String Address=null;
    //纬度
    public static  String lat=null;
    //经度
    public static  String lon=null;
}
