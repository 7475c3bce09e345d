/*
 * Serializable holder for a banner's title, id, image string and Identifier number.
 */
package com.model;

import java.io.Serializable;

public class ModelNewImageBanner implements Serializable {

    public String title;
    public String id;
    public String img;
    public int Identifier;
}
