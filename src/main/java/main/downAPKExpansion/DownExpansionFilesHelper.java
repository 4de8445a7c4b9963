/*
 * Declares an empty public class with no fields or methods.
 */
package main.downAPKExpansion;

public class DownExpansionFilesHelper {

}
