/*
 * Models a response envelope: a status string, a message string and a list of InfoBean entries,
 * each a flat record of line, date and time, passenger, driver and price strings. Callers read
 * getStatus and getMessage, then iterate getInfo; until setInfo is called getInfo returns null,
 * not an empty list. Nothing here checks or converts any value, and unlike DingDan and GroupBean
 * the entries hold no nested rider list.
 */
package dorbedor.myapplication.Bean;

import java.io.Serializable;
import java.util.List;

public class Route1 implements Serializable{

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
        // Returns the stored list itself, not a copy, so adding or removing entries through the
        // result changes this object.
        return info;
    }

    /**
     * Stores the reference as given; for Java serialization of the envelope to succeed, the list
     * implementation and every entry must be serializable.
     */
    public void setInfo(List<InfoBean> info) {
        this.info = info;
    }

    /**
     * Declared static so entries can be built without an outer Route1 instance; it is referenced
     * as Route1.InfoBean and is a different type from the same-named nested classes in DingDan and
     * GroupBean.
     */
    public static class InfoBean implements Serializable {

        private String id;
        private String LineNameId;
        private String Date;
        private String time;
        private String PassengerName;
        private String PassengerIdcard;
        private String Passengerid;
        private String Driver;
        private String integral;
        private String DriverQuasiride;
        private String Price;
        private String halfPrice;
        /**
         * Price1, halfPrice1 and Price1Details1 are kept independent of Price and halfPrice; no
         * method here derives one set from the other.
         */
        private String Price1;
        private String halfPrice1;
        private String Price1Details1;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLineNameId() {
            return LineNameId;
        }

        public void setLineNameId(String LineNameId) {
            this.LineNameId = LineNameId;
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

        public String getPassengerName() {
            return PassengerName;
        }

        public void setPassengerName(String PassengerName) {
            this.PassengerName = PassengerName;
        }

        public String getPassengerIdcard() {
            return PassengerIdcard;
        }

        public void setPassengerIdcard(String PassengerIdcard) {
            this.PassengerIdcard = PassengerIdcard;
        }

        public String getPassengerPhone() {
            return PassengerPhone;
        }

        public void setPassengerPhone(String PassengerPhone) {
            this.PassengerPhone = PassengerPhone;
        }

        public String getPassengerid() {
            return Passengerid;
        }

        public void setPassengerid(String Passengerid) {
            this.Passengerid = Passengerid;
        }

        public String getDriver() {
            return Driver;
        }

        public void setDriver(String Driver) {
            this.Driver = Driver;
        }
        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getDriverQuasiride() {
            return DriverQuasiride;
        }

        public void setDriverQuasiride(String DriverQuasiride) {
            this.DriverQuasiride = DriverQuasiride;
        }

        public String getPrice() {
            return Price;
        }

        public void setPrice(String Price) {
            this.Price = Price;
        }

        public String getHalfPrice() {
            return halfPrice;
        }

        public void setHalfPrice(String halfPrice) {
            this.halfPrice = halfPrice;
        }

        public String getPrice1() {
            return Price1;
        }

        public void setPrice1(String Price1) {
            this.Price1 = Price1;
        }

        public String getHalfPrice1() {
            return halfPrice1;
        }

        public void setHalfPrice1(String halfPrice1) {
            this.halfPrice1 = halfPrice1;
        }

        public String getPrice1Details1() {
            return Price1Details1;
        }

        public void setPrice1Details1(String Price1Details1) {
            this.Price1Details1 = Price1Details1;
        }

        public String getDestination() {
            return Destination;
        }

        public void setDestination(String Destination) {
            this.Destination = Destination;
        }

        public String getBase() {
            return Base;
        }

        public void setBase(String Base) {
            this.Base = Base;
        }

        /**
         * These three fields sit after the accessors that use them; Java lets methods refer to
         * fields declared anywhere in the class, and none of them has an initializer whose order
         * would matter.
         */
        private String PassengerPhone;
        private String Destination;
        private String Base;
    }
}
