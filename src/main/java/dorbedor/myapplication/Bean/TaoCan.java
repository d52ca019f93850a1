/*
 * Holds the server's list of recharge packages, each with an id, an Amount and a Remark;
 * TaoCanAdapter shows the Amount followed by 元, with the Remark beside it.
 */
package dorbedor.myapplication.Bean;

import java.io.Serializable;
import java.util.List;

public class TaoCan implements Serializable {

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
         * The id is what tells packages apart; Amount is text, so it is shown exactly as received,
         * e.g. "100.00" displays as "100.00元".
         */
        private String id;
        private String Amount;
        private String Remark;

        public String getId() {
            return id;
        }

        public String getAmount() {
            return Amount;
        }

        public String getRemark() {
            return Remark;
        }
    }
}
