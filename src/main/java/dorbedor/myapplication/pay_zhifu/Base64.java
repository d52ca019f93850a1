/*
 * Thin wrapper that decodes Base64 text into bytes with the platform decoder and its DEFAULT
 * flags.
 */
package dorbedor.myapplication.pay_zhifu;

/**
 * 服务器发来的文字是 Base64 编码
 */
public final class Base64 {

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
