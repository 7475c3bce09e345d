/*
 * Serializable holder for a promo banner's link, icon, title, description, two colour strings and
 * pakage.
 */
package com.model;

import java.io.Serializable;

public class PromoBannerModel implements Serializable {
    public String link;
    public String icon;
    public String title;
    public String desc;
    public String leftColor;
    public String rightColor;
    public String pakage;

}
