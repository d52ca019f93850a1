/*
 * Holds a server reply listing account history entries. Each entry has a Datetime, Remark, Amount
 * and Type, all kept as text with getters only.
 */
package dorbedor.myapplication.Bean;

import java.io.Serializable;
import java.util.List;

public class MoneyMX implements Serializable {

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
         * Datetime is kept exactly as received; nothing here parses or orders it, so any list
         * order comes from the server's array.
         */
        private String Datetime;
        private String Remark;
        private String Amount;
        private String Type;

        public String getDatetime() {
            return Datetime;
        }

        public String getRemark() {
            return Remark;
        }

        public String getAmount() {
            return Amount;
        }

        public String getType() {
            return Type;
        }
    }
}
