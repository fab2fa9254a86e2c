/*
 * Splits an exam's students into three lists: accepted, rejected and unknown.
 */
package com.lorrotec.coach.entity;

import java.util.ArrayList;

import org.droidparts.model.Model;

public class ExamlistResult extends Model {
    private static final long serialVersionUID = 1L;

    public ArrayList<Student> accepted;
    public ArrayList<Student> rejected;
    public ArrayList<Student> unknown;
}
