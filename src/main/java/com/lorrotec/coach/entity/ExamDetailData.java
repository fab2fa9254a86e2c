/*
 * Wrapper whose single data field holds one ExamResult.
 */
package com.lorrotec.coach.entity;

import org.droidparts.model.Model;

public class ExamDetailData extends Model {
    private static final long serialVersionUID = 1L;

    public ExamResult data;
}
