/*
 * Defines f2, a plain pair of float coordinates with package-visible fields.
 */
package dalvavio.eroutil;

public class Point {
    public static class f2{
        float x,y;
        public f2(float x,float y) {
            this.x=x;this.y=y;
        }
    }
    
}
