/*
 * Describes one caption file by language, type string and URL, and maps the type string to a
 * CaptionFileType and a MIME type. getFileType parses the string on every call and falls back to
 * UNKNOWN when parsing fails. getMimeType switches on that result, so an unrecognised type ends up
 * as text/plain. The three strings go into a Parcel in a fixed order, and the Parcel constructor
 * reads them in that order.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Caption implements Parcelable {

    private String fileLang;
    private String fileType;
    private String fileUrl;

    public CaptionFileType getFileType() {
        // Starts as UNKNOWN, so an IllegalArgumentException from fromValue, including the one for
        // a null type string, leaves UNKNOWN as the result.
        CaptionFileType rc = CaptionFileType.UNKNOWN;
        try {
            rc = CaptionFileType.fromValue(getFileTypeString());
        }
        catch (Exception e) {
            // unrecognised types stay UNKNOWN
        }
        return rc;
    }

    public String getFileTypeString(){ return fileType; }

    public String getFileUrl() { return fileUrl; }

    public String getFileLang() { return fileLang; }


    /**
     * Example: a type string of ttml parses to XML and gives application/ttaf+xml. A string that
     * matches no type, such as srt, gives text/plain.
     */
    public String getMimeType() {
        switch (getFileType()) {
            case SCC:
                return "text/scc";
            case VTT:
                return "text/vtt";
            case XML:
                return "application/ttaf+xml";
            default:
                return "text/plain";
        }
    }

    public Caption() {
        super();
    }

    protected Caption(Parcel in) {
        fileLang = in.readString();
        fileType = in.readString();
        fileUrl = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileLang);
        dest.writeString(fileType);
        dest.writeString(fileUrl);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<Caption> CREATOR = new Creator<Caption>() {
        @Override
        public Caption createFromParcel(Parcel in) {
            return new Caption(in);
        }

        @Override
        public Caption[] newArray(int size) {
            return new Caption[size];
        }
    };

    /**
     * Each constant's value is a pipe-delimited list of accepted names, with a pipe at both ends.
     * A search for |name| therefore matches only whole names.
     */
    public enum CaptionFileType {
        UNKNOWN(""),
        SCC("|scc|"),
        VTT("|vtt|"),
        XML("|xml|ttml|dfxp|");

        private String mValue;

        CaptionFileType(String value) {
            mValue = value;
        }

        public final String getValue() {
            return mValue;
        }

        /**
         * Matches the exact stored value string or one name from its pipe-delimited list,
         * case included. Anything else throws IllegalArgumentException.
         */
        public static CaptionFileType fromValue(String value) {
            for (CaptionFileType type : CaptionFileType.values()) {
                // Example: fromValue("dfxp") finds |dfxp| inside |xml|ttml|dfxp| and returns XML.
                // Uppercase "VTT" matches no constant and throws, and null skips the contains test
                // and also reaches the throw.
                if (type.getValue().equals(value)
                        || (value != null && type.getValue().contains("|" + value + "|"))) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Cannot get Type from '" + value + "'");
        }
    }
}
