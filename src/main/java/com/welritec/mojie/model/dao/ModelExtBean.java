/*
 * Holds one model's extension data, including a list of Pressure entries, as public fields with
 * getters and setters. Both this class and the nested Pressure implement Serializable, so the
 * entries themselves do not block Java serialization of the list.
 */
package com.welritec.mojie.model.dao;

import java.io.Serializable;
import java.util.List;

public class ModelExtBean implements Serializable {
    public String model_name;
    public int ext_type;
    /**
     * Null until set. getPressure returns the stored reference, so changes made through it reach
     * this object's list.
     */
    public List<Pressure> pressure;
    /**
     * Unset doubles read 0.0, so a real zero cannot be told from a missing value.
     */
    public double plt_x;
    public double plt_y;
    public String ext_name;
    public String plt_img;

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public int getExt_type() {
        return ext_type;
    }

    public void setExt_type(int ext_type) {
        this.ext_type = ext_type;
    }

    public List<Pressure> getPressure() {
        return pressure;
    }

    public void setPressure(List<Pressure> pressure) {
        this.pressure = pressure;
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

    public String getExt_name() {
        return ext_name;
    }

    public void setExt_name(String ext_name) {
        this.ext_name = ext_name;
    }

    public String getPlt_img() {
        return plt_img;
    }

    public void setPlt_img(String plt_img) {
        this.plt_img = plt_img;
    }

    /**
     * id is an int and reads 0 when unset, the same as a real id of 0.
     */
    public static class Pressure implements Serializable {

        public int id;
        /**
         * Null when not set; nothing here checks that names are unique across entries.
         */
        public String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
