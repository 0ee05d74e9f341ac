/*
 * Pairs a tag's name with its ID; both start empty.
 */
package com.ds.entity;

/**
 * 标签名称与ID的参数容器
 */
public class TagNameAndId {
    public String Name = "";
    public String Id = "";
}
