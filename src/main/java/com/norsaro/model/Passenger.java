package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 乘客信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Passenger implements Parcelable {

    /** 乘客ID */
    private String passengerId;
    /** 乘客姓名 */
    private String passengerName;
    /** 身份证号 */
    private String certificateNo;
    /** 手机号 */
    private String mobilePhone;
    /** 票种：0 全价票，1 半价票 */
    private int userType;
    /** 购买保险份数 */
    private int instancenum;
    /** 是否在乘客列表中选中 */
    private boolean checked;

    public Passenger() {
    }

    public String getPassengerId() {
        return passengerId;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getInstancenum() {
        return instancenum;
    }

    public void setInstancenum(int instancenum) {
        this.instancenum = instancenum;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * 下单时的乘客记录：URL编码的姓名,手机号,身份证号,保险单价,保险份数;
     *
     * The order request joins these records with nothing between them, so each ends with ";"; the
     * order detail splits them again on ";" and "," and reads the name, phone, certificate number
     * and insurance count back. A passenger insured by the city's free insurance counts one unit,
     * otherwise the units chosen for him; a missing phone is written empty.
     *
     * @param insured 是否享受赠送保险
     * @param fee     每份保险费，单位元
     */
    public String toString(boolean insured, int fee) throws UnsupportedEncodingException {
        // passengerName must not be null, because URLEncoder.encode fails on null. Encoding turns
        // "," and ";" in the name into %2C and %3B, so a name cannot break the split; phone and
        // certificateNo are not encoded. Example: name "A B", no phone, certificateNo "X1", fee 2,
        // not insured, instancenum 3 gives "A+B,,X1,2,3;". UTF-8 is always supported, but the
        // checked exception must still be declared.
        return URLEncoder.encode(passengerName, "UTF-8") + "," + (mobilePhone == null ? "" : mobilePhone) + ","
                + certificateNo + "," + fee + "," + (insured ? 1 : instancenum) + ";";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.passengerId);
        dest.writeString(this.passengerName);
        dest.writeString(this.certificateNo);
        dest.writeString(this.mobilePhone);
        dest.writeInt(this.userType);
        dest.writeInt(this.instancenum);
        // checked is written as the byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<Passenger> CREATOR = new Parcelable.Creator<Passenger>() {
        @Override
        public Passenger createFromParcel(Parcel source) {
            return new Passenger(source);
        }

        @Override
        public Passenger[] newArray(int size) {
            return new Passenger[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes.
     */
    private Passenger(Parcel in) {
        // Reads the fields back in the order writeToParcel wrote them.
        this.passengerId = in.readString();
        this.passengerName = in.readString();
        this.certificateNo = in.readString();
        this.mobilePhone = in.readString();
        this.userType = in.readInt();
        this.instancenum = in.readInt();
        this.checked = in.readByte() != 0;
    }
}
