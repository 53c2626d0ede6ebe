package com.lorvelix.entity;

/** The right title button a web page asks for: text, its colour and the page function it calls. */
public class RightBarInfo {
    public String btnTxt;
    public String btnTxtColor;
    public String btnFun;
}
