/*
 * Gson target for the server's WeChat payment answer: a status plus the appid, partnerid,
 * prepayid, noncestr, timestamp, package and sign values, all kept as strings with getters only.
 */
package dorbedor.myapplication.Bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WeiXin implements Serializable {

    private String status;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * "package" is a Java keyword and cannot be a field name, so this annotation maps that JSON
     * key onto packageX for reading and writing.
     */
    @SerializedName("package")
    private String packageX;
    private String sign;

    public String getStatus() {
        return status;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}
