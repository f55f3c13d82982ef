/*
 * Plain holder whose string fields mirror one object of the JSON array shown in the class comment,
 * with no logic.
 */
package com.wellatro.lanmall.entity;

/**
 * info ={@code [{"id":"4","content":"yiiguig","dateline":"1432440213","nickname":null,"header":"","sex":"0"}]}
 */
public class InspectTalk {
    public String id;
    public String content;
    public String dateline;
    public String nickname;
    public String header;
    public String sex;
}
