/*
 * Wrapper whose data field holds one OrderResult of students grouped by answer.
 */
package com.lorrotec.coach.entity;

import org.droidparts.model.Model;

public class OrderDetailData extends Model {
    private static final long serialVersionUID = 1L;

    public OrderResult data;
}
