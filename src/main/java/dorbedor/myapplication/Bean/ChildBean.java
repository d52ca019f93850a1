/*
 * Declares an empty class with no fields, methods or explicit constructor.
 */
package dorbedor.myapplication.Bean;

public class ChildBean {
}
