/*
 * Stores a w-by-h grid as one flat array of cells, each created up front with four height fields.
 */
package dalvavio.wanggeqinshi;

public class MAP {
	public int w,h;
	public CELL[] cells;

	public MAP(int w,int h){
		this.w=w;
		this.h=h;
		cells=new CELL[w*h];
		for(int i=0;i<w*h;i++) cells[i]=new CELL();
	}
	public static class CELL{
		public float water_h,sedi_h,soil_h,stone_h;
	}
}
