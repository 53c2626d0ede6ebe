/*
 * Honor or achievement entry with its id, name, description text, three icon addresses and a
 * count.
 */
package com.lorvelix.network.http.data.result;

import java.io.Serializable;

public class Hornor implements Serializable {
    public int hornor_id;//荣誉id
    public String name;//荣誉名称
    public String description;//即将完成的
    public String icon;//图标地址
    public String icon_gray;// 置灰状态的图标地址
    public String icon_hint;//获取荣誉/成就提示所用图标地址
    public int count;
}
