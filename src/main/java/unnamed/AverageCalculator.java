/*
 * Computes smoothed series into caller-supplied int arrays: two filters that blend each new point
 * with the previous output through one shared FixedDecimal, a trailing moving average, and a
 * percentage helper.
 */
package unnamed;

public final class AverageCalculator
{

   public FixedDecimal filter = new FixedDecimal();

   public AverageCalculator()
   {
      this.filter.decimals = 4;
   }

   public final boolean applyFilter(Sample sample, int[] out, int count, int period, int weight)
   {
      if(count < 1)
         return true;
      out[0] = sample.bars[0].close;
      for(int i = 1; i < count; i++)
      {
         // The filter is loaded with weight over period+1 and applied to the new point, then with
         // the remaining period+1-weight and applied to the previous output; the two scaled parts
         // are summed, and out[0] seeds the chain.
         this.filter.divide(weight, period + 1);
         out[i] = this.filter.scaledValue(sample.bars[i].close);
         this.filter.divide(period + 1 - weight, period + 1);
         out[i] += this.filter.scaledValue(out[i - 1]);
      }
      return true;
   }

   public final boolean filterValues(int[] input, int[] out, int count, int period, int weight)
   {
      if(count < 1)
         return true;
      out[0] = input[0];
      for(int i = 1; i < count; i++)
      {
         this.filter.divide(weight, period + 1);
         out[i] = this.filter.scaledValue(input[i]);
         this.filter.divide(period + 1 - weight, period + 1);
         out[i] += this.filter.scaledValue(out[i - 1]);
      }
      return true;
   }

   public static void movingAverage(int[] input, int[] out, int count, int period)
   {
      int sum = 0;
      // Example, period 3 and input 3,6,9,12: the first three outputs average what has been seen
      // so far (3, 4, 6), then the window slides (27/3 = 9).
      for(int i = 0; i < Math.min(period, count); i++)
      {
         sum += input[i];
         out[i] = sum / (i + 1);
      }
      for(int i = period; i < count; i++)
      {
         sum += input[i] - input[i - period];
         out[i] = sum / period;
      }
   }

   public static int percentOf(int value, int total, int fallback)
   {
      if(total == 0)
         return value == 0 ? 100 : fallback;
      else
         return 100 * value / total;
   }
}
