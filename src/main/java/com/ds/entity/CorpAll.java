/*
 * Holds one row of the list of all corporations. Every field except corpLocation starts as an
 * empty string.
 */
package com.ds.entity;

/**
 * 所有商社列表Item
 */
public class CorpAll {
    public String Id = "";//商社ID
    public String corpImg = "";//商社Logo
    public String corpName = "";//商社名称
    public String  corpLocation;
    public String corpAdmin = "";
    public String corpAdminID = "";//管理员ID
    public String corpManger = "";
    public String createTime = "";
    public String jianjie = "";
}
