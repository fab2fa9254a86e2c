/*
 * Groups students into three lists by their invitation answer, like ExamlistResult but under
 * different field names.
 */
package com.lorrotec.coach.entity;

import java.util.ArrayList;

import org.droidparts.model.Model;

public class OrderResult extends Model {
    private static final long serialVersionUID = 1L;

    public ArrayList<Student> unknown;//未答复的学员列表
    public ArrayList<Student> accept;//接受邀请的学员列表
    public ArrayList<Student> reject;//拒绝邀请的学员列表
}
