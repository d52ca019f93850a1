/*
 * Carries one route record as twelve strings, each exposed through a plain getter and setter with
 * no validation, conversion or default, so every field starts null. It shares most field names
 * with Route1.InfoBean but holds LineDetails and halfPriceDetails instead of passenger data, and
 * it is not wrapped in a status envelope.
 */
package dorbedor.myapplication.Bean;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the JVM derives one from the class shape;
 * adding, removing or renaming a field makes earlier serialized instances unreadable.
 */
public class Route implements Serializable {

    private String id;
    private String LineNameId;
    private String Date;
    private String time;
    private String DriverQuasiride;
    private String Driver;
    /**
     * Price and halfPrice are strings, so arithmetic or ordering needs parsing first; compared as
     * text, "9" sorts after "10".
     */
    private String Price;
    private String LineDetails;
    private String halfPriceDetails;
    private String halfPrice;
    private String Destination;
    private String Base;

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

    public String getDriverQuasiride() {
        return DriverQuasiride;
    }

    public void setDriverQuasiride(String DriverQuasiride) {
        this.DriverQuasiride = DriverQuasiride;
    }

    public String getDriver() {
        return Driver;
    }

    public void setDriver(String Driver) {
        this.Driver = Driver;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String Price) {
        this.Price = Price;
    }

    public String getLineDetails() {
        return LineDetails;
    }

    public void setLineDetails(String LineDetails) {
        this.LineDetails = LineDetails;
    }

    public String getHalfPriceDetails() {
        return halfPriceDetails;
    }

    public void setHalfPriceDetails(String halfPriceDetails) {
        this.halfPriceDetails = halfPriceDetails;
    }

    public String getHalfPrice() {
        return halfPrice;
    }

    public void setHalfPrice(String halfPrice) {
        this.halfPrice = halfPrice;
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
}
