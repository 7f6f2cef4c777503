/*
 * ORMLite maps this class to the ble_spots table, one column per field under the names given, with
 * BleSpotsDao as its DAO class. ORMLite builds objects through the implicit no-argument
 * constructor and sets the private fields directly by reflection, so a field without a getter or
 * setter is still stored and loaded.
 */
package com.valrario.globalapp.persistence.db.spots;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A track point read from the bike over BLE and kept until it is uploaded. user_id is the owner,
 * sn the device it came from.
 */
@DatabaseTable(tableName = "ble_spots", daoClass = BleSpotsDao.class)
public class BleSpotsEntity {

    /**
     * The database assigns the id when the row is created and ORMLite writes it back into the
     * object, so getId reads 0 on a point not yet created; there is no setter.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private long id;
    /**
     * Indexed, so looking up points by owner doesn't need to scan the whole table.
     */
    @DatabaseField(columnName = "user_id", index = true)
    private String user_id;
    @DatabaseField(columnName = "version")
    private int version;
    /**
     * Stored as text, so ORMLite does no date conversion, and sorting by this column compares
     * strings.
     */
    @DatabaseField(columnName = "timestamp")
    private String timestamp;
    @DatabaseField(columnName = "latitude")
    private double latitude;
    @DatabaseField(columnName = "longitude")
    private double longitude;
    @DatabaseField(columnName = "altitude")
    private double altitude;
    @DatabaseField(columnName = "speed")
    private double speed;
    @DatabaseField(columnName = "mileage")
    private int mileage;
    @DatabaseField(columnName = "timezone")
    private String timezone;
    @DatabaseField(columnName = "sn")
    private String sn;

    public long getId() {
        return id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
