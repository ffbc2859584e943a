/*
 * Serializable record of one school location: city id, code, name, address, coordinates, contact
 * and travel details, and a distance, each in a field with a getter and setter.
 */
package com.drasato.pocket.model;

import java.io.Serializable;

public class NearSchoolItemBean implements Serializable {

    /**
     * CityId is an int that defaults to 0 when never set, so a 0 cannot be told apart from a
     * missing value.
     */
    private int CityId;
    private String Code;
    private String Name;
    private String Address;
    /**
     * Longitude and Latitude are strings, unlike Distance, so they must be parsed before any
     * distance math.
     */
    private String Longitude;
    private String Latitude;
    private String Telephone;
    private String WorkTime;
    private String BusLine;
    private String SubwayLine;
    private String SelfDriveLine;
    private String BusinessDistrictCode;
    private String BusinessDistrictName;
    /**
     * Distance is a double that defaults to 0.0; nothing here computes it from the coordinates, so
     * it holds only what a setter put there.
     */
    private double Distance;

    /**
     * Setters store their arguments as given, with no check; field and accessor names keep the
     * capitalized form, so setCityId writes CityId.
     */
    public void setCityId(int CityId) {
        this.CityId = CityId;
    }

    public int getCityId() {
        return CityId;
    }

    /**
     * Code is text, so codes such as "01" and "1" stay distinct.
     */
    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getCode() {
        return Code;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getAddress() {
        return Address;
    }

    public void setLongitude(String Longitude) {
        this.Longitude = Longitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLatitude(String Latitude) {
        this.Latitude = Latitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setTelephone(String Telephone) {
        this.Telephone = Telephone;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setWorkTime(String WorkTime) {
        this.WorkTime = WorkTime;
    }

    public String getWorkTime() {
        return WorkTime;
    }

    public void setBusLine(String BusLine) {
        this.BusLine = BusLine;
    }

    public String getBusLine() {
        return BusLine;
    }

    public void setSubwayLine(String SubwayLine) {
        this.SubwayLine = SubwayLine;
    }

    public String getSubwayLine() {
        return SubwayLine;
    }

    public void setSelfDriveLine(String SelfDriveLine) {
        this.SelfDriveLine = SelfDriveLine;
    }

    public String getSelfDriveLine() {
        return SelfDriveLine;
    }

    public void setBusinessDistrictCode(String BusinessDistrictCode) {
        this.BusinessDistrictCode = BusinessDistrictCode;
    }

    public String getBusinessDistrictCode() {
        return BusinessDistrictCode;
    }

    public void setBusinessDistrictName(String BusinessDistrictName) {
        this.BusinessDistrictName = BusinessDistrictName;
    }

    public String getBusinessDistrictName() {
        return BusinessDistrictName;
    }

    /**
     * Any double is accepted here, including negative values and NaN.
     */
    public void setDistance(double Distance) {
        this.Distance = Distance;
    }

    public double getDistance() {
        return Distance;
    }
}
