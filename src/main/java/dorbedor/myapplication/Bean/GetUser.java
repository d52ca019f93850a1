/*
 * Holds a server reply with a status, a message and a list of user entries that carry Money,
 * Integral, NickName, Telephone and Sex. Every value is kept as a String, and the fields have only
 * getters, so a reflective JSON mapper fills them.
 */
package dorbedor.myapplication.Bean;

import java.io.Serializable;
import java.util.List;

public class GetUser implements Serializable {

    private String status;
    private String message;
    private List<InfoBean> info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {

        /**
         * Numbers arrive as text, so any arithmetic or two-decimal display needs parsing first; a
         * field stays null until something sets it.
         */
        private String Money;
        private String Integral;
        private String NickName;
        private String Telephone;
        private String Sex;

        public String getMoney() {
            return Money;
        }

        public String getIntegral() {
            return Integral;
        }

        public String getNickName() {
            return NickName;
        }

        public String getTelephone() {
            return Telephone;
        }

        public String getSex() {
            return Sex;
        }
    }
}
