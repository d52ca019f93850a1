/*
 * Models a grouped-order response shaped like DingDan: an envelope with status, message and a list
 * of InfoBean entries, each owning a list of RideBean riders. The one structural difference is the
 * ismark string on each entry. Every value is a String or List set through plain accessors with no
 * checks, so all start null; callers walk info, then each entry's ride list, null-checking both.
 */
package dorbedor.myapplication.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * renaming a field here or in the nested classes makes earlier serialized instances fail to load.
 */
public class GroupBean implements Serializable {

    private String status;
    private String message;
    private List<InfoBean> info;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<InfoBean> getInfo() {
        // Hands back the stored list itself; changes made through it alter this envelope.
        return info;
    }

    public void setInfo(List<InfoBean> info) {
        this.info = info;
    }

    /**
     * Static nested class, referenced as GroupBean.InfoBean; it is not a subtype of
     * DingDan.InfoBean, so values must be copied field by field to move between them.
     */
    public static class InfoBean implements Serializable {

        /**
         * amount, Price, integral and people are strings, so sums need parsing first; compared as
         * text, "9" sorts after "10".
         */
        private String amount;
        private String id;
        private String Date;
        private String time;
        private String Remark;
        private String Userid;
        /**
         * ismark is the one field DingDan.InfoBean lacks; copying a GroupBean entry into a DingDan
         * entry drops it.
         */
        private String ismark;
        private String OrderNumber;
        private String Ordertime;
        private String Payment;
        private String integral;
        private String people;
        /**
         * state, StateFlag and Refund are independent fields; setting one never updates another.
         */
        private String state;
        private String LineNameID;
        private String Base;
        private String Destination;
        private String LineID;
        private String Refund;
        private String StateFlag;
        private String Price;
        private List<RideBean> ride;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLineNameID() {
            return LineNameID;
        }

        public void setLineNameID(String LineNameID) {
            this.LineNameID = LineNameID;
        }

        public String getBase() {
            return Base;
        }

        public void setBase(String Base) {
            this.Base = Base;
        }

        public String getDestination() {
            return Destination;
        }

        public void setDestination(String Destination) {
            this.Destination = Destination;
        }

        public String getLineID() {
            return LineID;
        }

        public void setLineID(String LineID) {
            this.LineID = LineID;
        }

        public String getDate() {
            return Date;
        }

        public void setDate(String Date) {
            this.Date = Date;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String Remark) {
            this.Remark = Remark;
        }

        public String getUserid() {
            return Userid;
        }

        public void setUserid(String Userid) {
            this.Userid = Userid;
        }

        public String getIsmark() {
            return ismark;
        }

        /**
         * Stores whatever string is passed, including null; no default applies.
         */
        public void setIsmark(String ismark) {
            this.ismark = ismark;
        }

        public String getOrderNumber() {
            return OrderNumber;
        }

        public void setOrderNumber(String OrderNumber) {
            this.OrderNumber = OrderNumber;
        }

        public String getPayment() {
            return Payment;
        }

        public void setPayment(String Payment) {
            this.Payment = Payment;
        }

        public String getOrdertime() {
            return Ordertime;
        }

        public void setOrdertime(String Ordertime) {
            this.Ordertime = Ordertime;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getPeople() {
            return people;
        }

        public void setPeople(String people) {
            this.people = people;
        }

        public String getRefund() {
            return Refund;
        }

        public void setRefund(String Refund) {
            this.Refund = Refund;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
        public String getStateFlag() {
            return StateFlag;
        }

        public void setStateFlag(String StateFlag) {
            this.StateFlag = StateFlag;
        }

        public String getPrice() {
            return Price;
        }

        public void setPrice(String Price) {
            this.Price = Price;
        }

        public List<RideBean> getRide() {
            // Returns null until setRide is called; an entry with no riders set gives null rather
            // than an empty list.
            return ride;
        }

        public void setRide(List<RideBean> ride) {
            this.ride = ride;
        }

        /**
         * One rider inside an entry, with the same seven fields as DingDan's RideBean but a
         * separate type.
         */
        public static class RideBean implements Serializable {

            private String rideid;
            /**
             * Passengerid, PassengerName and PassengerPhone are stored as given; nothing here
             * checks format or presence.
             */
            private String Passengerid;
            private String PassengerName;
            private String PassengerPhone;
            private String isrefund;
            /**
             * Isride, isrefund and IsHalf are string flags, so tests should call equals on a
             * constant, which also copes with a null field.
             */
            private String Isride;
            private String IsHalf;

            public String getPassengerid() {
                return Passengerid;
            }

            public void setPassengerid(String Passengerid) {
                this.Passengerid = Passengerid;
            }

            public String getPassengerName() {
                return PassengerName;
            }

            public void setPassengerName(String PassengerName) {
                this.PassengerName = PassengerName;
            }

            public String getPassengerPhone() {
                return PassengerPhone;
            }

            public void setPassengerPhone(String PassengerPhone) {
                this.PassengerPhone = PassengerPhone;
            }

            public String getRideid() {
                return rideid;
            }

            public void setRideid(String rideid) {
                this.rideid = rideid;
            }

            public String getIsride() {
                return Isride;
            }

            public void setIsride(String Isride) {
                this.Isride = Isride;
            }

            public String getIsHalf() {
                return IsHalf;
            }

            public void setIsHalf(String IsHalf) {
                this.IsHalf = IsHalf;
            }

            public String getIsrefund() {
                return isrefund;
            }

            public void setIsrefund(String isrefund) {
                // Plain setter like the others; isrefund keeps its lower-case spelling while
                // Isride and IsHalf are capitalised, and serialized data records these exact
                // names.
                this.isrefund = isrefund;
            }
        }
    }
}
