// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.check;

public class SOCheckUtil {

    /** Whether the text is an 11-digit mainland mobile number (1, then 3-9, then 9 digits). */
    public static boolean isMobileNO(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
