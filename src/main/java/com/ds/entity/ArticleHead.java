package com.ds.entity;

/**
 * 文章头部对象
 */
public class ArticleHead {
}
