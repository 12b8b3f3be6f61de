/*
 * Stores one model's dimensions, type code, pressure id and image references as public fields with
 * getters and setters. Field declarations are scattered between the accessors instead of grouped
 * at the top. That has no effect on behaviour, because each accessor reads or writes only its own
 * field.
 */
package com.welritec.mojie.model.dao;

public class FilmBean {

    public String model_name;
    /**
     * Each double defaults to 0.0 when unset, so a real zero and a missing value look the same,
     * and no accessor checks range or sign.
     */
    public double plt_x;
    public double plt_y;
    public double area_x;

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public double getPlt_x() {
        return plt_x;
    }

    public void setPlt_x(double plt_x) {
        this.plt_x = plt_x;
    }

    public double getPlt_y() {
        return plt_y;
    }

    public void setPlt_y(double plt_y) {
        this.plt_y = plt_y;
    }

    public double getArea_x() {
        return area_x;
    }

    public void setArea_x(double area_x) {
        this.area_x = area_x;
    }

    public double getArea_y() {
        return area_y;
    }

    public void setArea_y(double area_y) {
        this.area_y = area_y;
    }

    public String getExt_name() {
        return ext_name;
    }

    public void setExt_name(String ext_name) {
        this.ext_name = ext_name;
    }

    public int getExt_type() {
        return ext_type;
    }

    public void setExt_type(int ext_type) {
        this.ext_type = ext_type;
    }
    public double getSize_x() {
        return size_x;
    }

    public void setSize_x(double size_x) {
        this.size_x = size_x;
    }

    public double getSize_y() {
        return size_y;
    }

    public void setSize_y(double size_y) {
        this.size_y = size_y;
    }

    public double getValid_x() {
        return valid_x;
    }

    public void setValid_x(double valid_x) {
        this.valid_x = valid_x;
    }

    public double getValid_y() {
        return valid_y;
    }

    public void setValid_y(double valid_y) {
        this.valid_y = valid_y;
    }

    /**
     * Declared after the accessors that use it. Java lets methods refer to fields declared later
     * in the class body, so this order compiles and behaves normally.
     */
    public double area_y;
    public String ext_name;
    /**
     * An int code with no constants or checks here; unset reads 0.
     */
    public int ext_type;

    public double size_x;
    public double size_y;
    public double valid_x;
    public double valid_y;

    public String getPlt_img() {
        return plt_img;
    }

    public void setPlt_img(String plt_img) {
        this.plt_img = plt_img;
    }

    public String plt_img;
    public String flat_img;

    public String getFlat_img() {
        return flat_img;
    }

    public void setFlat_img(String flat_img) {
        this.flat_img = flat_img;
    }

    public int getPressure_id() {
        return pressure_id;
    }

    public void setPressure_id(int pressure_id) {
        this.pressure_id = pressure_id;
    }

    /**
     * Unset reads 0, which cannot be told apart from an explicit id of 0.
     */
    public int pressure_id;


}
