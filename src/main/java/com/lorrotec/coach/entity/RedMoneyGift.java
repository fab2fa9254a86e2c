/*
 * Record linking an operating party and a receiving party, each given as an id plus an ident, with
 * an integer amount, a type, a time and a description.
 */
package com.lorrotec.coach.entity;

import org.droidparts.model.Model;

public class RedMoneyGift extends Model {
    private static final long serialVersionUID = 1L;

    public int oper_id;
    public int oper_ident;
    public int receive_id;
    public int receive_ident;
    public int amount;
    public String oper_time;
    public String description;
    public String sendUser;
    public String receiveUser;
    public int type;
}
