/*
 * Holds shared static names for the image folder, image extension and user-mail key.
 */
package com.syvinix.civitas;

public class AppConstants {

    //Conjunto de variables globales
    public static String
            IMAGE_FOLDER = "img",
            IMAGE_EXTENSION = ".jpg",
            USER_MAIL = "usermail";

}
