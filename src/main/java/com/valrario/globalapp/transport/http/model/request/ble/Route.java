/*
 * Value object for one BLE track point, with a getter and a setter for each field. equals and
 * hashCode both cover all nine fields, so a point read twice compares equal and gives the same
 * hash. toString prints every field on one line.
 */
package com.valrario.globalapp.transport.http.model.request.ble;

/**
 * One track point read from the bike over BLE (X3 packet): time, position, altitude, speed and
 * mileage, with the phone's time zone and the device it came from.
 */
public class Route {

    private int version;
    private String timestamp;
    private double latitude;
    private double longitude;
    private double altitude;
    private double speed;
    private int mileage;
    private String timezone;
    private String sn;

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

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Two points are the same when every field matches, so a point the bike sends again is
     * recognised.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null and any object that is not a Route.
        if (!(o instanceof Route)) {
            return false;
        }
        // Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
        // This is the same rule doubleToLongBits follows in hashCode, which keeps equal points
        // hashing alike.
        Route other = (Route) o;
        return version == other.version
                && Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0
                && Double.compare(altitude, other.altitude) == 0
                && Double.compare(speed, other.speed) == 0
                && mileage == other.mileage
                && same(timestamp, other.timestamp)
                && same(timezone, other.timezone)
                && same(sn, other.sn);
    }

    /**
     * Null-safe string equality: two nulls match, while a null and a non-null do not.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier hash over exactly the fields that equals compares.
        int result = version;
        long bits = Double.doubleToLongBits(latitude);
        // Folds the 64-bit pattern into an int by XOR of its high and low halves.
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(altitude);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(speed);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        result = 31 * result + mileage;
        // Null strings add 0, in line with same() treating two nulls as equal.
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        result = 31 * result + (sn != null ? sn.hashCode() : 0);
        return result;
    }

    /** One line of the sync log. */
    @Override
    public String toString() {
        // Null strings are printed as "null".
        return "Route{version=" + version + ", timestamp=" + timestamp + ", latitude=" + latitude
                + ", longitude=" + longitude + ", altitude=" + altitude + ", speed=" + speed
                + ", mileage=" + mileage + ", timezone=" + timezone + ", sn=" + sn + "}";
    }
}
