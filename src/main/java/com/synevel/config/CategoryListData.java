/*
 * One list entry; CategoryListAdapter displays only its name.
 */
package com.synevel.config;

/**
 * 品牌车系列表
 */
public class CategoryListData {
	public int id;
	// 名称
	public String name;
}
