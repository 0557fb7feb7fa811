/*
 * Turns the closes of a price sample into three smoothed series, using the formulas in the
 * comments below. The first series scales each close between the lowest low and highest high seen
 * so far, the second smooths the first, and the third is derived from both. Each weighted term is
 * built by calling divide on the FixedDecimal coder and then scaledValue, so those two calls must
 * stay paired and in that order.
 */
package unnamed;

/*
 * ╮
 * 
 * 由报价数据计算三条平滑序列
 * 
 * ╯
 * 
 */

public final class PredictiveEncoder {

	/**
	 * Three series of 120 slots each, reused by every encode call; slots at and past cnt keep
	 * values from earlier calls.
	 */
	private int[][] series = new int[3][120];
	
	private int min, max;
	
	//*==============================================================*

	private FixedDecimal coder;
	
	public PredictiveEncoder() {
		
		coder = new FixedDecimal();
		
		coder.decimals = 4;
		
	}
	
	//*==============================================================*

	public final void encode(Sample sample, int cnt) {
		
		// Precondition: cnt is at most 120 and at most the number of bars in the sample.
		if (cnt < 1) return;
		
		//编码第一个数据系列:
		//ser1[i] = 2/3 * ser1[i-1] + 1/3 * 100 * (close[i] - min) / (max - min);
		//其中ser1[-1] = 50, max与min为到第i根为止的最高价与最低价
		max = sample.bars[0].high;
		min = sample.bars[0].low;
		
		coder.divide(2, 3);				//2/3
		
		series[0][0] = coder.scaledValue(50);
		
		// On the first bar max equals min only when high equals low; as in the loop, the midpoint
		// 50 is used then.
		int val = 50;
		
		if (max != min) {
			
			coder.divide((sample.bars[0].close - min), (max - min));
			
			val = coder.scaledValue(100);
			
		}
		
		coder.divide(1, 3);            //(x*2/3+x*1/3)=x
		
		series[0][0] += coder.scaledValue(val);
		
		for (int i = 1; i < cnt; ++i) {
			
			coder.divide(2, 3);				//2/3
			
			// The older term is computed before max and min are widened with bar i, so bar i
			// counts in its own range.
			series[0][i] = coder.scaledValue(series[0][i - 1]);
			
			updateMaxPrice(sample, i);
			updateMinPrice(sample, i);
			
			// A flat range up to bar i gives the midpoint 50 in place of dividing by zero.
			if (max == min) {
				
				val = 50;
				
			}
			else {
				
				coder.divide((sample.bars[i].close - min), (max - min));
					
				val = coder.scaledValue(100);
					
			}
			
			coder.divide(1, 3);           //(x*2/3+x*1/3)=x
			
			series[0][i] += coder.scaledValue(val);
			
		}
		
		//编码第二个数据系列:
		//ser2[i] = 2/3 * ser2[i-1] + 1/3 * ser1[i]; 其中ser2[-1] = 50
		
		coder.divide(2, 3);
		
		series[1][0] = coder.scaledValue(50);
		
		coder.divide(1, 3);
		
		series[1][0] += coder.scaledValue(series[0][0]);
		
		for (int i=1; i<cnt; ++i) {
			
			coder.divide(2, 3);				//2/3
			
			series[1][i] = coder.scaledValue(series[1][i - 1]);
			
			coder.divide(1, 3);           //(x*2/3+x*1/3)=x
			
			series[1][i] += coder.scaledValue(series[0][i]);
			
		}
		
		//编码第三个数据系列:
		//ser3[i] = 3 * ser1[i] - 2 * ser2[i];
		
		for (int i=0; i<cnt; ++i) {
			
			// Worked example: first series 60 and second 55 give 3*60 - 2*55 = 70.
			series[2][i] = 3 * series[0][i] - 2 * series[1][i];
			
		}
		
	}

	//*==============================================================*
	
	private void updateMaxPrice(Sample sample, int index) {
		if (max < sample.bars[index].high) max = sample.bars[index].high;
	}
	
	///*==============================================================*
	
	private void updateMinPrice(Sample sample, int index) {
		if (min > sample.bars[index].low) min = sample.bars[index].low;
	}
	
	//*==============================================================*
	
	public final int[] getFirstSeries() {
		
		// Returns the encoder's own array, so a later encode overwrites what the caller holds.
		return series[0];
		
	}
	
	//*==============================================================*
	
	public final int[] getSecondSeries() {
		
		return series[1];
		
	}

	//*==============================================================*
	
	public final int[] getThirdSeries() {
		
		return series[2];
		
	}

	//*==============================================================*
	
}
