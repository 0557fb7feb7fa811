/*
 * Fills averages from the first count values with a trailing mean: before the window fills, each
 * point averages everything so far, and after that the last window points, kept as a running long
 * sum.
 */
package unnamed;

public final class AverageSeries
{

   private int window;
   public int count;
   public int[] values = new int[241];
   public int[] averages = new int[241];

   /**
    * A window of the whole capacity, so every average runs from the first point.
    */
   public AverageSeries() {
		this(241);
	}

	public AverageSeries(int windowSize) {
		this.window = windowSize;
	}

   public final boolean computeAverages()
   {
      long sum = 0L;
      for(int i = 0; i < (this.window < this.count ? this.window : this.count); ++i)
      {
         sum += (long)this.values[i];
         this.averages[i] = (int)(sum / (i + 1));
      }
      for(int i = this.window; i < this.count; ++i)
      {
         sum += (long)(this.values[i] - this.values[i - this.window]);
         this.averages[i] = (int)(sum / this.window);
      }
      return true;
   }
   
}
