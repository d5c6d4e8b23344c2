/*
 * Declares an empty public class with no fields or methods.
 */
package dalvavio.wanggeqinshi;

public class GridErosionMT {

}
