/*
 * Wrapper whose data field holds an OrderListResult of Invitation records.
 */
package com.lorrotec.coach.entity;

import org.droidparts.model.Model;

public class OrderListData extends Model {
    private static final long serialVersionUID = 1L;

    public OrderListResult data;
}
