/*
 * Holds two mutable static path strings shared across the app.
 */
package com.ds.utils;

public class CircleURL {

    public static  String toppicContent="/";
    public static  String topicComment="";
}
