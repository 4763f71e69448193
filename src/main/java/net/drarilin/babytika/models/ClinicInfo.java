/*
 * Holds the five values passed to its constructor and exposes each through a getter. No method
 * changes them afterwards, so one instance describes one clinic for its whole life.
 */
package net.drarilin.babytika.models;

/**
 * Read-only holder for one vaccination clinic: name, address, phone number and map coordinates.
 * A clinic without a location has latitude and longitude 0.
 */
public class ClinicInfo {
    String name;
    String address;
    String number;
    /**
     * A clinic with no location has 0 in both fields, so a caller must check for it before
     * offering directions.
     */
    double latitude;
    double longitude;

    public ClinicInfo(String name, String address, String number, double latitude, double longitude){
        this.name = name;
        this.address = address;
        this.number = number;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName(){return this.name;}
    public String getAddress(){return this.address;}
    public String getNumber(){return this.number;}
    public double getLatitude(){return this.latitude;}
    public double getLongitude(){return this.longitude;}

}
