/*
 * A closed set of reply codes, built as static instances that register themselves on construction.
 * This lets a lookup by number return the shared objects.
 */
package com.lorrotec.coach.enums;

/**
 * Result code from the "code" of a server reply. Each instance is registered in
 * EnumsRestApiCode._enumArray, and valueOf returns the registered instance, so codes can be compared
 * with ==.
 */
public class RestApiCode {
    public static final RestApiCode RestApi_OK = new RestApiCode(0);
    public static final RestApiCode RestApi_Failed = new RestApiCode(-1);

    private final int value;

    private RestApiCode(int value) {
        this.value = value;
        // Registration happens in the constructor, so both constants are in the list as soon as
        // the class is initialized.
        EnumsRestApiCode._enumArray.add(this);
    }

    /**
     * A code no instance is registered for gives RestApi_Failed.
     */
    public static RestApiCode valueOf(int value) {
        for (RestApiCode code : EnumsRestApiCode._enumArray) {
            if (code.value == value) {
                return code;
            }
        }
        // For example, valueOf(5) gives RestApi_Failed, the same object that valueOf(-1) returns.
        return RestApi_Failed;
    }
}
