/*
 * Declares a utility class with no fields or methods.
 */
package hu.obteren.facereview.common.util;

public class ImageUtils {
}
