/*
 * Holds the print width, height and edge strip as ints; nothing here checks their ranges or units.
 */
package com.welritec.mojie.model.dao;

/**
 * Photo-print dictionary: print width W and height H, plus the edge strip added to the width
 * when printing.
 */
public class ModePrintDicBean {

    public int W;
    public int H;
    public int edge;

    public int getW() {
        return W;
    }

    public int getH() {
        return H;
    }

    public int getEdge() {
        return edge;
    }
}
