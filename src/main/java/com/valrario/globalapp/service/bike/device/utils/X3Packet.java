/*
 * Reassembles a device record from chunks that each arrive wrapped in 0x5B and 0x5D. Those outer
 * bytes are removed and the rest goes through the Packet framing, with 0x7B as start and 0x7D as
 * end. Once a frame is complete, getRoute decodes its bytes into a Route unless the content is
 * exactly "rf". The format2Time and format helpers convert between the device's time fields and
 * "yyyy-MM-dd HH:mm:ss" text.
 */
package com.valrario.globalapp.service.bike.device.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import com.valrario.globalapp.transport.http.model.request.ble.Route;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class X3Packet extends Packet {
	Packet packet = new Packet((byte)0x5B,(byte)0x5D);

	/**
	 * This factory is the only way to build an X3Packet, since the constructor is private, and it
	 * fixes the inner frame bytes.
	 */
	public static X3Packet create(){
		return new X3Packet((byte)0x7B,(byte)0x7D);
	}

	private X3Packet(byte start, byte end) {
		super(start, end);
	}

	@Override
	public boolean parse(byte[] buff, int len) {
		//定位包头和包尾不在考虑数据的有效性
		// Chunks without both brackets are rejected and leave the packet state untouched. len must
		// be at least 3, because Packet.parse reads the first and last byte of what remains.
		if(buff[0] != 0x5B || buff[len-1] != 0x5D){
			return false;
		}
		byte[] sBuff = new byte[len-2];
		System.arraycopy(buff,1,sBuff,0,len-2);
		return super.parse(sBuff, len-2);
	}

	public boolean isFinish(){
		return "rf".equals(getContent());
	}

	public String getString() throws UnsupportedEncodingException {
		// ISO-8859-1 maps each byte to one char, so the string length equals the byte count.
		return new String(getBuffer(),"ISO-8859-1");
	}

	// Converts a "ddmm.mmmm" style coordinate into decimal degrees
	private static double getCoor(String coor) {
		// For "3015.5000", index is 2 and degree is 30, and 15.5/60 is added to give 30.25833333
		// after rounding to 8 places.
		int index = coor.indexOf('.') - 2;
		double degree = Integer.parseInt(coor.substring(0, index));
		double value = Double.parseDouble(coor.substring(index)) / 60.0 + degree;
		return new BigDecimal(value).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public Route getRoute() {
		// An "rf" frame yields null, as does a failed decode.
		if (!isFinish()) {
			Route route = new Route();
			byte[] buff = getBuffer();
			Log.i("miaojx","length"+buff.length);
			BytesUtils.printf(buff);
			// Layout: byte 0 is the version, 1-6 the time, 7-14 latitude, 15-22 longitude, 23-24
			// altitude, 25-26 speed and 27-30 mileage, with numbers stored lowest byte first. A
			// buffer under 31 bytes throws here, and null is returned.
			try {
				int version = (buff[0]&0x000000ff);
				String time = format2Time(buff, 1);
				double latitu = BytesUtils.bytesToDouble(buff, 7);
				double longti = BytesUtils.bytesToDouble(buff, 15);
				double altitu = BytesUtils.bytesToShort(buff, 23);
				double speed = BytesUtils.bytesToShort(buff, 25);
				int distance = BytesUtils.bytesToInt(buff, 27);
				route.setVersion(version);
				route.setTimestamp(time);
				route.setLatitude(latitu);
				route.setLongitude(longti);
				route.setAltitude(altitu);
				route.setSpeed(speed);
				route.setMileage(distance);
				route.setTimezone(TimeZone.getDefault().getID());
				return route;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Like {@link #getRoute()}, with the point marked as coming from the device sn.
	 */
	public Route getRoute(String sn) {
		Route route = getRoute();
		if (route != null) {
			route.setSn(sn);
		}
		return route;
	}



	public String format2Time(byte[] datas,int offset)throws IndexOutOfBoundsException{
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The year byte holds two digits that are added to the current century; if that lands
		// after the current year, the previous century is used instead, for example for a year
		// byte of 99 read in a year ending below 99.
		int YY = Calendar.getInstance().get(Calendar.YEAR)/100*100+(datas[offset]&0x000000ff);
		if(YY > year){
			YY = (Calendar.getInstance().get(Calendar.YEAR)/100-1)*100+(datas[offset]&0x000000ff);
		}
		offset+=1;
		int MM = datas[offset]&0x000000ff;
		offset+=1;
		int DD = datas[offset]&0x000000ff;
		offset+=1;
		int hh = datas[offset]&0x000000ff;
		offset+=1;
		int mm = datas[offset]&0x000000ff;
		offset+=1;
		int ss = datas[offset]&0x000000ff;
		// The month, day and time bytes are read unsigned and zero padded to two digits.
		return String.format("%d-%02d-%02d %02d:%02d:%02d",YY,MM,DD,hh,mm,ss);
	}

	@NonNull
	public String format2Time(String datas) throws IndexOutOfBoundsException {
		StringBuilder timeBuilder = new StringBuilder();
		// Expects at least 12 characters as YYMMDDhhmmss and always prefixes the current century,
		// with no step back as in the byte version.
		timeBuilder.append(Calendar.getInstance().get(Calendar.YEAR)/100).append(datas.substring(0,2)).append("-");
		timeBuilder.append(datas.substring(2,4)).append("-");
		timeBuilder.append(datas.substring(4,6)).append(" ");
		timeBuilder.append(datas.substring(6,8)).append(":");
		timeBuilder.append(datas.substring(8,10)).append(":");
		timeBuilder.append(datas.substring(10,12));
		return timeBuilder.toString();
	}

	/**
	 * Its pattern matches the text that both format2Time methods build, and it is read in the
	 * default time zone.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static  Date format(String datas) throws ParseException {

		return format.parse(datas);
	}

}
