/*
 * Holds the list of Invitation records carried inside an OrderListData.
 */
package com.lorrotec.coach.entity;

import java.util.ArrayList;

import org.droidparts.model.Model;

public class OrderListResult extends Model {
    private static final long serialVersionUID = 1L;

    public ArrayList<Invitation> list;
}
