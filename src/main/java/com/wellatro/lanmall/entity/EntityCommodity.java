package com.wellatro.lanmall.entity;

/**
 * "id": "41",                              商品ID
 * "title": "时尚毛衣",                     商品名称
 * "intro": "天冷了",                       简介
 * "collect_num": "12",                     收藏数
 * "s_num": "12",                           售卖数量
 * "s_dateline": "1432031750",              座位状态开始时间
 * "create_time": "1432031750",             创建时间
 * "author": "admin",                       创建者
 * "name": "番茄",                         店铺名称
 * "sales": "0",                            销量
 * "img": "http://baidu.com.jpg",           缩略图
 * "price": "20.00",                        原价
 * "current_price": "20.00",                现价(包括折扣，满减价格)
 * "info": "详细说明",                      商品详情介绍
 * "full": "",                              满折金额
 * "subtract": ""                           满减金额
 */
public class EntityCommodity extends EntityBase {
	/**
	 * String fields start as empty strings, so an instance built without data holds no null in
	 * them.
	 */
	public String id="";
	public String title="";
	public String intro="";
    public String s_dateline="";
    public String collect_num="";
	public String create_time="";
	public String author="";
	public String name="";
	public String sales="";
	public String s_num="";//销量
	public String img="";//缩略图
    /**
     * Unlike price and original_price, this is a double, so it is 0.0 until set.
     */
    public double current_price;//现价
	public String info="";//详细说明
	public String price="";//原价
    public String original_price="";//原价
	public String full="";//满折金额
	public String subtract="";//满减金额
    public int c = 1;
    /**
     * width and height start at 0.
     */
    public int width = 0;
    public int height = 0;
    public boolean isChoose = false;

    @Override
    public String toString() {
        // Only some fields are listed; s_dateline, sales, s_num, original_price, full and subtract
        // are left out.
        return "EntityCommodity [id=" + id + ", title=" + title + ", intro="
                + intro + ", collect_num=" + collect_num + ", create_time="
                + create_time + ", author=" + author + ", name=" + name
                + ", img=" + img + ", current_price=" + current_price
                + ", info=" + info + ", price=" + price + ", c=" + c
                + ", width=" + width + ", height=" + height + ", isChoose=" + isChoose + "]";
    }



}
