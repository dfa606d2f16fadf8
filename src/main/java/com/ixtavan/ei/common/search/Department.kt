/*
 * Organization-unit model that Gson reads from JSON and that passes between Android components as
 * a Parcelable. Its identity rests on number alone.
 */
package com.ixtavan.ei.common.search

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Department(@SerializedName("number") val number:String,
                      @SerializedName("name") val name:String,
                      @SerializedName("employeeCount") val employeeCount:Int):ModelType, Parcelable{
    /**
     * Reads fields in the same order writeToParcel writes them. A null string read back becomes
     * empty, so a round trip never yields a null name or number.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt()) {
    }

    override fun getModelType(): Int {
        return ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION
    }

    /**
     * Two departments with the same number are equal even if name or employeeCount differ, so a
     * set keeps only one of them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Department

        if (number != other.number) return false

        return true
    }

    /**
     * Hashes number only, matching equals.
     */
    override fun hashCode(): Int {
        return number.hashCode()
    }

    override fun toString(): String {
        return "Department(number='$number', name='$name', employeeCount=$employeeCount)"
    }

    /**
     * The order must match the parcel constructor: number, name, employeeCount. Reordering these
     * writes would mix up the fields when they are read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(number)
        parcel.writeString(name)
        parcel.writeInt(employeeCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Department> {
        override fun createFromParcel(parcel: Parcel): Department {
            return Department(parcel)
        }

        override fun newArray(size: Int): Array<Department?> {
            return arrayOfNulls(size)
        }
    }
}
