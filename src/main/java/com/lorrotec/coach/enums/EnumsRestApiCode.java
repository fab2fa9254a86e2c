/*
 * Static holder for a base code value and a shared list of RestApiCode entries.
 */
package com.lorrotec.coach.enums;

import java.util.ArrayList;
import java.util.List;

class EnumsRestApiCode {
    public static int _basecode = 0;
    public static List<RestApiCode> _enumArray = new ArrayList<RestApiCode>();							// 所有的枚举
}
