/*
 * A link message body with two public fields: the link url and its title.
 */
package com.lorvelix.entity;

public class UrlMsgBody {
    public String url;
    public String title;
}
