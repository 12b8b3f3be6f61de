package com.welritec.mojie.model.dao;

/**
 * AI film sections; each FilmSection groups Gallery entries shown by their flat image.
 */
public class FilmSectionBean {

    public static class FilmSection {

        public static class Gallery {

            public String flat_img;

            public String getFlat_img() {
                return flat_img;
            }
        }
    }
}
